package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu: its pages, options (the language too), help and about, and quit; each test starts and ends there, and
 * quitting comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();
	}

	@Test
	public void a_eachMainMenuEntryOpensItsPage() throws Exception {
		// Quick match, tournament, options, high scores, help; no catalog address, so no "more games".
		assertNull(MenuPages.find(MainCanvas.game, MenuPages.ITEM, 6));
		int[] pages = {12, 38, 10, 44, 15};
		for (int row = 0; row < pages.length; row++) {
			MenuPages.pick(row);
			MenuPages.waitOpen(MenuPages.PAGE, pages[row]);
			MenuPages.back(0);
		}
		// A phone whose soft keys send 6 and 7: the right one goes back, and is let go.
		MenuPages.pick(0);
		MenuPages.waitOpen(MenuPages.PAGE, 12);
		Phone.press(7);
		MenuPages.waitOpen(MenuPages.PAGE, 0);
		assertEquals(0, MainCanvas.heldKeys);
	}

	@Test
	public void b_optionsSwitchSoundAndGuideAndResetOnlyAfterYes() throws Exception {
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.PAGE, 10);
		boolean sound = BattleScreen.autoPlay;
		Phone.press(Phone.FIRE);
		assertEquals(!sound, BattleScreen.autoPlay);
		// The switched row shows its new text at once.
		final TextInput soundText = ((BattleScreen) MenuPages.find(MainCanvas.game, MenuPages.ITEM, 13)).label;
		Phone.waitFor("the sound row's new text", new Phone.Condition() {
			public boolean holds() {
				return soundText.isCollidable() && soundText.isPaintable();
			}
		}, 3000);
		assertTrue(BattleScreen.debugView);
		MenuPages.pick(1);
		assertFalse(BattleScreen.debugView);

		// Reset saved data: "no" (right soft) leaves the settings, "yes" (left soft) resets them.
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.POPUP, 19);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 19);
		assertFalse(BattleScreen.debugView);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.POPUP, 19);
		Phone.press(Phone.LEFT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 19);
		assertTrue(BattleScreen.debugView);
		assertFalse(BattleScreen.autoPlay);
		// The reset record is what the next start reads.
		BattleScreen.debugView = false;
		SaveStore.loadState();
		assertTrue(BattleScreen.debugView);
		MenuPages.back(0);
	}

	@Test
	public void c_optionsLanguageAsksThenReloadsTheText() throws Exception {
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.PAGE, 10);
		// The language row reads its own text id (negative: counted from the end of the text).
		assertEquals(SceneNode.getString(SceneNode.resolveTextId(-112)),
				line(((BattleScreen) MenuPages.find(MainCanvas.game, MenuPages.ITEM, 16)).label, 0));
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.PAGE, 6);
		// Italian, then "no": the saved language comes back and the text stays English.
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.POPUP, 0);
		assertEquals(2, WCP2010.language);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 0);
		assertEquals(0, WCP2010.language);
		assertEquals("EN 47", SceneNode.getString(47));

		// Italian, then "yes": the text reloads, the choice is saved, and Options is back on top.
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.POPUP, 0);
		Phone.press(Phone.LEFT_SOFT);
		MenuPages.waitOpen(MenuPages.PAGE, 10);
		assertEquals("IT 47", SceneNode.getString(47));
		assertEquals(2, BattleScreen.savedLanguage);
		BattleScreen.savedLanguage = -1;
		SaveStore.loadState();
		assertEquals(2, BattleScreen.savedLanguage);
		MenuPages.back(0);
	}

	@Test
	public void d_helpRulesAndAboutPages() throws Exception {
		MenuPages.pick(4);
		MenuPages.waitOpen(MenuPages.PAGE, 15);
		MenuPages.pick(0);
		MenuPages.waitOpen(MenuPages.PAGE, 16);
		MenuPages.back(15);

		// Rules: one page for each of the three game types.
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 17);
		int[] rules = {54, 55, 56};
		for (int row = 0; row < rules.length; row++) {
			MenuPages.pick(row);
			MenuPages.waitOpen(MenuPages.PAGE, rules[row]);
			MenuPages.back(17);
		}
		MenuPages.back(15);

		// About: the MIDlet's name, vendor and version from the JAD, then its own lines.
		MenuPages.pick(4);
		MenuPages.waitOpen(MenuPages.PAGE, 22);
		SceneNode about = MenuPages.find(MainCanvas.game, MenuPages.PAGE, 22);
		assertEquals("WCP2010", line(about.firstChild, 0));
		assertEquals("Ixtatec", line(about.firstChild, 1));
		assertEquals("1.0.0", line(about.firstChild, 2));
		MenuPages.back(15);
		MenuPages.back(0);
	}

	/** Line n of the text a TextInput shows. */
	private static String line(SceneNode text, int n) throws Exception {
		Field field = TextInput.class.getDeclaredField("lines");
		field.setAccessible(true);
		return new String(((char[][]) field.get(text))[n]).trim();
	}

	@Test
	public void z_quitAsksFirstThenSavesAndEnds() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitOpen(MenuPages.POPUP, 20);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 20);
		assertEquals(2, WCP2010.state);

		BattleScreen.debugView = false;
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitOpen(MenuPages.POPUP, 20);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return WCP2010.canvas == null;
			}
		}, 10000);
		BattleScreen.debugView = true;
		SaveStore.loadState();
		assertFalse(BattleScreen.debugView);
	}
}
