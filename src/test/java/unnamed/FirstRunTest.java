package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * A first run: the language list, the sound question, the phone's exit,
 * and what the record store gives back on the next start. The methods run in name order, as a
 * player meets the pages.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {
	@Test
	public void a_languageListReloadsTheTextInTheChosenLanguage() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.waitOpen(MenuPages.PAGE, 11);
		assertEquals(-1, BattleScreen.savedLanguage);
		assertEquals("EN 47", SceneNode.getString(47));

		// The second row of the list is French.
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 4);
		assertEquals(1, WCP2010.language);
		assertEquals(1, BattleScreen.savedLanguage);
		assertEquals("FR 47", SceneNode.getString(47));
	}

	@Test
	public void b_soundQuestionSetsTheSound() throws Exception {
		// The cursor starts on "off"; the row above it is "on".
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 3);
		assertTrue(BattleScreen.autoPlay);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 0);
	}

	@Test
	public void c_phonesExitSavesAndEndsTheMidlet() throws Exception {
		BattleScreen.debugView = false;
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertEquals(null, WCP2010.canvas);
		assertEquals(3, WCP2010.state);

		// The game loop ends on its own after destroyApp, with one more save that holds the store open; the next
		// start comes after it. The next start reads the record store first: the reset defaults, then the saved record.
		Thread.sleep(500);
		BattleScreen.savedLanguage = -1;
		SaveStore.loadState();
		assertEquals(1, BattleScreen.savedLanguage);
		assertTrue(BattleScreen.autoPlay);
		assertFalse(BattleScreen.debugView);
	}
}
