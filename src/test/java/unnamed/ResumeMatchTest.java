package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A ladder match saved at a turn goes on after the next start's load (continue on page 52);
 * leaving the app's window in a match opens the pause menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResumeMatchTest {
	private static boolean playerToAim() {
		return !Phone.popupOpen() && BattleScreen.getSelected() == 0 && (MatchScreen.mode == 1 || MatchScreen.mode == 6);
	}

	/** Fire; it does not place a cue ball in hand that overlaps a ball, so such a ball is moved on first. */
	private static void fire() throws InterruptedException {
		if (MatchScreen.mode == 6 && BattleScreen.getSelected() == 0 && !MatchScreen.isClearAt(BilliardsScene.sprites[0])) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_aSavedLadderMatchGoesOnAfterARestart() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();
		Phone.toLadderMatch();
		Thread.sleep(1500);
		Phone.press(Phone.FIRE);
		// Plays on (the lag, the break, the CPU) until a turn after the break is saved with points
		// on the board and the player aims.
		long end = System.currentTimeMillis() + 240000;
		while (!(playerToAim() && BattleScreen.getMiddleNode() != null && (BattleScreen.newRandomGroup & 0x8040000) == 0
				&& BattleScreen.getPlayer(0).score + BattleScreen.getPlayer(1).score > 0) && System.currentTimeMillis() < end) {
			fire();
			Thread.sleep(1200);
		}
		assertEquals("a turn of the frame was saved", 0, BattleScreen.newRandomGroup & 0x8040000);
		// Then a foul: the player aims at another ball than the lowest one, and the CPU's turn after it is saved.
		end = System.currentTimeMillis() + 120000;
		while (!(BattleScreen.gridSize == 1 && BattleScreen.isBadFirstContact()) && System.currentTimeMillis() < end) {
			if (playerToAim() && MatchScreen.mode == 1) {
				int lowest = 1, other = 9;
				while ((BilliardsScene.sprites[lowest].flags & 0xe) != 0) {
					lowest++;
				}
				while (other == lowest || (BilliardsScene.sprites[other].flags & 0xe) != 0) {
					other--;
				}
				synchronized (MainCanvas.game) {
					BilliardsScene.pickNearest(other);
				}
				Phone.press(Phone.FIRE);
			} else if (Phone.popupOpen() || MatchScreen.mode == 6) {
				fire();
			}
			Thread.sleep(500);
		}
		assertTrue("the CPU's turn after a foul was saved", BattleScreen.gridSize == 1 && BattleScreen.isBadFirstContact());
		Phone.quitMatch();
		int[] x = (int[]) BattleScreen.colorBuffer.clone();
		int[] y = (int[]) BattleScreen.cellTimers.clone();
		boolean[] off = (boolean[]) BattleScreen.deadFlags.clone();
		int shooter = BattleScreen.gridSize;
		int[] scores = {BattleScreen.getPlayer(0).score, BattleScreen.getPlayer(1).score};
		int[] frames = {BattleScreen.getPlayer(0).stage, BattleScreen.getPlayer(1).stage};
		int[] racks = {BattleScreen.getPlayer(0).confirmed, BattleScreen.getPlayer(1).confirmed};

		// The next start reads the record; tournament offers the saved ladder, continue plays on.
		SaveStore.loadState();
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 52);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 13);
		Thread.sleep(1500);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the saved turn", new Phone.Condition() {
			public boolean holds() {
				return GameField.mode == 0 && (MatchScreen.mode == 1 || MatchScreen.mode == 6);
			}
		}, 20000);
		assertEquals(shooter, BattleScreen.getSelected());
		for (int p = 0; p < 2; p++) {
			assertEquals(scores[p], BattleScreen.getPlayer(p).score);
			assertEquals("frames", frames[p], BattleScreen.getPlayer(p).stage);
			assertEquals("racks", racks[p], BattleScreen.getPlayer(p).confirmed);
		}
		for (int i = 1; i < 16; i++) {
			if (!off[i]) {
				assertEquals("ball " + i, x[i], BilliardsScene.sprites[i].position.x);
				assertEquals("ball " + i, y[i], BilliardsScene.sprites[i].position.y);
			} else {
				assertTrue("ball " + i + " off the table", (BilliardsScene.sprites[i].flags & 0xe) != 0);
			}
		}
	}

	@Test
	public void b_leavingTheWindowInAMatchOpensThePauseMenu() throws Exception {
		// As MicroEmulator does when its window is minimized and restored.
		WCP2010.instance.pauseApp();
		Thread.sleep(500);
		WCP2010.instance.startApp();
		MenuPages.waitOpen(MenuPages.PAGE, 14);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.PAGE, 14);
	}
}
