package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The record WCP2010.rms holds settings, unlocks, match progress, the ladder and the high
 * scores; what is saved comes back after the next start's load, and saving it again writes the
 * same bytes.
 */
public class SaveStoreTest {
	@Test
	public void everyBlockComesBackFromTheRecord() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.waitOpen(MenuPages.PAGE, 11);

		// Settings block, with the language choice.
		BattleScreen.autoPlay = true;
		BattleScreen.debugView = false;
		BattleScreen.cheatEntered = true;
		BattleScreen.dirty2 = true;
		BattleScreen.enabled[3] = false;
		BattleScreen.endFrame = 7;
		BattleScreen.counter2 = 3;
		BattleScreen.pendingCount = 11;
		BattleScreen.savedLanguage = 4;
		// Match progress block.
		BattleScreen.gridSize = 2;
		BattleScreen.timer = 5;
		BattleScreen.pressCounts[1] = 6;
		BattleScreen.scoreBuffer[0] = 40;
		BattleScreen.keyStates[1] = 9;
		BattleScreen.menuIndex = 1;
		BattleScreen.newRandomGroup = 8;
		BattleScreen.savedStateFlags = 0x1234;
		BattleScreen.colorBuffer[5] = 77;
		BattleScreen.cellTimers[5] = 88;
		BattleScreen.deadFlags[5] = false;
		// Unlocks block: the #9900 code marks every opponent beaten.
		SaveStore.writeState();
		BattleScreen.flagH = 12;
		// Ladder block.
		BattleScreen.count = 2;
		BattleScreen.highlight = 1;
		BattleScreen.playerLevel = 3;
		// High scores.
		HighScores.slots[3].names[0] = "ZED";
		HighScores.slots[3].scores[0] = 999;
		assertTrue(SaveStore.saveState());
		byte[] saved = record();

		// The next start: every block back to its defaults, then the record read over them.
		SaveStore.loadState();
		assertTrue(BattleScreen.autoPlay);
		assertFalse(BattleScreen.debugView);
		assertTrue(BattleScreen.cheatEntered);
		assertTrue(BattleScreen.dirty2);
		assertFalse(BattleScreen.enabled[3]);
		assertEquals(7, BattleScreen.endFrame);
		assertEquals(3, BattleScreen.counter2);
		assertEquals(11, BattleScreen.pendingCount);
		assertEquals(4, BattleScreen.savedLanguage);
		assertEquals(2, BattleScreen.gridSize);
		assertEquals(5, BattleScreen.timer);
		assertEquals(6, BattleScreen.pressCounts[1]);
		assertEquals(40, BattleScreen.scoreBuffer[0]);
		assertEquals(9, BattleScreen.keyStates[1]);
		assertEquals(1, BattleScreen.menuIndex);
		assertEquals(8, BattleScreen.newRandomGroup);
		assertEquals(0x1234, BattleScreen.savedStateFlags);
		assertEquals(77, BattleScreen.colorBuffer[5]);
		assertEquals(88, BattleScreen.cellTimers[5]);
		assertFalse(BattleScreen.deadFlags[5]);
		assertEquals(12, BattleScreen.flagH);
		assertEquals(2, BattleScreen.count);
		assertEquals(1, BattleScreen.highlight);
		assertEquals(3, BattleScreen.playerLevel);
		assertEquals("ZED", HighScores.slots[3].names[0]);
		assertEquals(999, HighScores.slots[3].scores[0]);

		// Saving what was loaded writes the record unchanged, so the unlocks came back too.
		assertTrue(SaveStore.saveState());
		assertArrayEquals(saved, record());
	}

	private static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("WCP2010.rms", false);
		try {
			return store.getRecord(store.getNextRecordID() - 1);
		} finally {
			store.closeRecordStore();
		}
	}
}
