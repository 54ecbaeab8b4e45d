package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tournament ladder, from the main menu's tournament entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LadderTest {
	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();
	}

	private static int[] ladder() throws Exception {
		Field field = BattleScreen.class.getDeclaredField("slotOrder");
		field.setAccessible(true);
		return (int[]) field.get(null);
	}

	@Test
	public void a_choosingTheOpenTierBuildsAndShowsItsLadder() throws Exception {
		// Tournament (row 1) opens the tier list; at first only tier 0 is open.
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 38);
		assertTrue(MenuPages.isOpen(MenuPages.ITEM, 99));
		assertTrue(BattleScreen.isActionAllowed(99, 32, 0));
		assertFalse(BattleScreen.isActionAllowed(99, 32, 1));
		Phone.press(Phone.FIRE);
		// The game type, then the ladder view.
		MenuPages.waitOpen(MenuPages.PAGE, 8);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 39);

		// The player picks a character there; the ladder is built again without it and saved, and
		// the first match is against the first opponent on it.
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 13);
		int[] ladder = ladder();
		assertEquals(-1, ladder[0]);
		assertEquals(-1, ladder[2]);
		assertEquals(6, ladder[5]);
		assertEquals(3, BattleScreen.getCursor());
		assertEquals(ladder[3], BattleScreen.getLevel(1));
		assertTrue(ladder[3] != BattleScreen.getLevel(0) && ladder[4] != BattleScreen.getLevel(0));
		assertTrue(BattleScreen.ladderInProgress);
	}

	@Test
	public void d_eachTierHasItsRoundCountAndEndsWithItsOwnOpponent() throws Exception {
		for (int tier = 0; tier < 4; tier++) {
			int player = BattleScreen.getLevel(0);
			BattleScreen.buildSlotOrder(tier);
			int[] ladder = ladder();
			int rounds = 3 + tier;
			assertEquals(6, ladder.length);
			assertEquals(6 - rounds, BattleScreen.getCursor());
			boolean[] seen = new boolean[10];
			for (int i = 0; i < 6; i++) {
				if (i < 6 - rounds) {
					assertEquals(-1, ladder[i]);
				} else {
					assertFalse("opponent met twice in tier " + tier, seen[ladder[i]]);
					seen[ladder[i]] = true;
					assertTrue(ladder[i] != player);
				}
			}
			assertEquals(6 + tier, ladder[5]);
			if (tier < 3) {
				for (int i = 6 - rounds; i < 5; i++) {
					assertTrue(ladder[i] < 6);
				}
			} else {
				// The last tier ends with opponents 6, 7, 8 and 9 in turn.
				assertEquals(6, ladder[2]);
				assertEquals(7, ladder[3]);
				assertEquals(8, ladder[4]);
			}
		}
	}

	/** Waits until the match shows and takes keys. */
	private static void toTheMatch() throws Exception {
		Phone.waitFor("the match", new Phone.Condition() {
			public boolean holds() {
				return GameField.mode == 0 && GameField.matchScreen.isCollidable();
			}
		}, 20000);
		Thread.sleep(1500);
	}

	/** From the match, the pause menu's quit entry ends it after its question (left soft: yes). */
	private static void quitTheMatch() throws Exception {
		toTheMatch();
		Phone.quitMatch();
	}

	@Test
	public void c_aSavedLadderIsContinuedOrStartedAnewAfterItsQuestion() throws Exception {
		// Page 13, the versus screen of the first round, leads to the match.
		Thread.sleep(1500);
		Phone.press(Phone.FIRE);
		quitTheMatch();
		int[] saved = (int[]) ladder().clone();
		int round = BattleScreen.getCursor();
		// The high scores first: opening them runs the commands the menus had queued.
		MenuPages.pick(3);
		MenuPages.waitOpen(MenuPages.PAGE, 44);
		MenuPages.back(0);

		// Tournament again offers the saved ladder (page 52): continue goes on with it, no popup over the table.
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 52);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 13);
		assertTrue(java.util.Arrays.equals(saved, ladder()));
		assertEquals(round, BattleScreen.getCursor());
		Thread.sleep(1500);
		Phone.press(Phone.FIRE);
		toTheMatch();
		assertFalse(Phone.popupOpen());
		Phone.quitMatch();

		// Start anew asks first: the right soft key keeps the ladder, any other key drops it.
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 52);
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.POPUP, 18);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 18);
		assertTrue(BattleScreen.ladderInProgress);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.POPUP, 18);
		Phone.press(Phone.LEFT_SOFT);
		MenuPages.waitOpen(MenuPages.PAGE, 38);
		assertFalse(BattleScreen.ladderInProgress);
	}
}
