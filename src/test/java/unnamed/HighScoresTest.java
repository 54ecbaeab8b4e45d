package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The high score tables, a new score taking its place, and the name entry's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresTest {
	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();
	}

	@Test
	public void a_theTableShowsItsDefaultEntriesBestFirst() throws Exception {
		// High scores (row 3) opens page 44; its entry opens table 0 on page 43, one row an entry.
		MenuPages.pick(3);
		MenuPages.waitOpen(MenuPages.PAGE, 44);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 43);
		ScoreSlot table = HighScores.currentSlot;
		assertEquals(HighScores.slots[0], table);
		assertArrayEquals(new int[] {250, 200, 150, 100, 50}, table.scores);
		for (int i = 0; i < 5; i++) {
			assertEquals(new String(SceneNode.getStringChars(66 - 2 * i)), table.names[i]);
			assertEquals(i + 1, table.ranks[i]);
		}
		MenuPages.back(44);
		MenuPages.back(0);
	}

	@Test
	public void b_aNewScoreTakesItsPlaceInFiveEntriesAndIsKeptAfterARestart() throws Exception {
		ScoreSlot table = HighScores.slots[0];
		String player = new String(HighScores.name);
		// A score that earns a place waits for its name; insertScore (the name entry's confirm) places it.
		assertTrue(HighScores.recordScore(175));
		assertTrue(HighScores.hasPending());
		HighScores.insertScore();
		assertArrayEquals(new int[] {250, 200, 175, 150, 100}, table.scores);
		assertEquals(player, table.names[2]);
		assertEquals(5, table.names.length);
		// A tie with the last place, or no score at all, takes no place.
		HighScores.recordScore(100);
		assertFalse(HighScores.recordScore(0));
		assertFalse(HighScores.hasPending());
		HighScores.recordScore(300);
		HighScores.insertScore();
		assertArrayEquals(new int[] {300, 250, 200, 175, 150}, table.scores);
		assertEquals(player, table.names[0]);
		assertFalse(HighScores.hasPending());

		// A restart reads the tables back from the record store.
		SaveStore.loadState();
		assertArrayEquals(new int[] {300, 250, 200, 175, 150}, HighScores.slots[0].scores);
		assertEquals(player, HighScores.slots[0].names[0]);
		assertArrayEquals(new int[] {250, 200, 150, 100, 50}, HighScores.slots[1].scores);
	}

	private static String text(TextInput input) throws Exception {
		Field field = TextInput.class.getDeclaredField("text");
		field.setAccessible(true);
		char[] text = (char[]) field.get(input);
		return text == null ? "" : new String(text);
	}

	@Test
	public void c_theNameEntryTakesKeypadLettersAndDeletes() throws Exception {
		// The name field as the new score page (MenuScreen 13) makes it.
		TextInput name = new TextInput(0, 2, 0, 0, 100, SceneNode.lineHeight, 17, true, false);
		name.setMode(2);
		// Key 2 cycles A, B, C; another key moves on to the next letter.
		name.computeScore(2, 0, false);
		assertEquals("A", text(name));
		name.computeScore(2, 0, false);
		assertEquals("B", text(name));
		name.computeScore(3, 0, false);
		assertEquals("BD", text(name));
		// Held keys (repeats) type nothing.
		name.computeScore(4, 0, true);
		assertEquals("BD", text(name));
		// Clear (key 13) deletes the letter being typed; once the letter's second has passed, the
		// one before it; on an empty name it does nothing.
		name.computeScore(13, 0, false);
		assertEquals("B", text(name));
		name.updateHints(1001);
		name.computeScore(13, 0, false);
		assertEquals("", text(name));
		name.computeScore(13, 0, false);
		assertEquals("", text(name));
		// At most ten letters.
		for (int i = 0; i < 12; i++) {
			name.computeScore(i % 2 == 0 ? 5 : 6, 0, false);
		}
		assertEquals(TextInput.maxLength, text(name).length());
	}

	@Test
	public void d_aScoreThatEarnsAPlaceAsksForANameInTheMatch() throws Exception {
		// A clean shot records the shooter's score (MatchScreen); the next turn opens the name entry (page 50), which
		// starts with the name of the character the player picked.
		Phone.toQuickMatch(false, 3);
		HighScores.recordScore(400);
		Phone.press(Phone.FIRE);
		Phone.waitPage(50);
		TextInput name = (TextInput) Phone.page(50).findByNumber(7, 0);
		assertEquals(3, BattleScreen.getLevel(0));
		assertEquals(new String(ScoreTracker.getCharsOdd(3)), text(name));
		// Clear (right soft) empties the name; an empty name is not confirmed.
		while (text(name).length() > 0) {
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.press(Phone.FIRE);
		assertTrue(HighScores.hasPending());
		Phone.press('5');
		Thread.sleep(1200);
		Phone.press('6');
		Phone.press('6');
		Phone.press('6');
		Phone.press(Phone.FIRE);
		MenuPages.waitClosed(MenuPages.PAGE, 50);
		assertEquals(400, HighScores.slots[0].scores[0]);
		assertEquals("JO", HighScores.slots[0].names[0]);
		SaveStore.loadState();
		assertEquals("JO", HighScores.slots[0].names[0]);
	}
}
