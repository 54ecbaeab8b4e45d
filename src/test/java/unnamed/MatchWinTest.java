package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Frames are won by potting the nine ball as a shot does, the rules
 * count the frame, the match ends with its result popup, and a ladder match won leads to the next round's page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchWinTest {
	/**
	 * Clears the table but for the cue ball, the ball the rules let be hit first (the one, unless a break potted it) and
	 * the nine, in line with the side pocket (a combination), aimed along +x.
	 */
	private static void layNine() {
		int first = Integer.numberOfTrailingZeros(BattleScreen.getFlags() & 0xfffe);
		synchronized (MainCanvas.game) {
			for (int index = 0; index < 16; index++) {
				Ball ball = BilliardsScene.sprites[index];
				ball.setSpin(0, 0);
				ball.setMotion(0, 0);
				if (index == 0 || index == first || index == 9) {
					ball.flags = 0;
					ball.setPosition(index == 0 ? -6000 : index == first ? 0 : 6000, 0, -1000);
					ball.refresh();
				} else {
					ball.position.z = 5000;
					ball.flags |= 14;
				}
			}
			MatchScreen.syncBalls();
			BilliardsScene.setAngle(1024);
		}
	}

	/**
	 * Plays on (closing popups, naming a new high score, placing or shooting the player's own lag) until the player aims
	 * in a rack. The lag comes back to rest just short of the near cushion, nearer than any lag the CPU's random power
	 * gives. The CPU's turns are waited out: it keeps the table while it pots, and each of its shots is searched for
	 * some seconds.
	 */
	private static void toRack() throws InterruptedException {
		long end = System.currentTimeMillis() + 240000;
		while (!(BattleScreen.getSelected() == 0 && BattleScreen.ballCount > 1 && !Phone.popupOpen()
				&& (MatchScreen.mode == 1 || MatchScreen.mode == 6))) {
			assertTrue("the player's turn in a rack", System.currentTimeMillis() < end);
			Phone.nameHighScore();
			if (Phone.popupOpen() || BattleScreen.getSelected() == 0 && (MatchScreen.mode == 1 || MatchScreen.mode == 6)) {
				Thread.sleep(800);
				if (BattleScreen.ballCount == 1) {
					MatchScreen.timeLeft = 919;
				}
				Phone.press(Phone.FIRE);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * The player's shot: the cue ball in hand is placed where it lies, then the ball laid first is struck and pots the
	 * nine in the side pocket. Fire is pressed until each takes: a key can be lost while the turn opens, and a popup
	 * opened with the aim takes the press that closes it.
	 */
	private static void potTheNine() throws InterruptedException {
		toRack();
		for (int tries = 0; (MatchScreen.mode == 6 || MatchScreen.mode == 1) && tries < 10; tries++) {
			Thread.sleep(300);
			if (Phone.popupOpen()) {
				Phone.press(Phone.FIRE);
				continue;
			}
			layNine();
			Phone.press(Phone.FIRE);
		}
	}

	/** Frames given to the player as the rules give them (debug command 13, setTopIndex(0)) until the match is decided. */
	private static void winMatch() throws InterruptedException {
		do {
			toRack();
			synchronized (MainCanvas.game) {
				MenuItem.runCommand(13);
			}
			Thread.sleep(1500);
		} while (BattleScreen.getMatchWinner() == -1);
	}

	private static void waitPopup(final int number) throws InterruptedException {
		MenuPages.waitOpen(MenuPages.POPUP, number);
		Thread.sleep(800);
	}

	@Test
	public void a_aQuickMatchIsWonByPottingTheNine() throws Exception {
		Phone.start("/phone.jad");
		Phone.toMainMenu();
		Phone.toQuickMatch(false);
		potTheNine();
		// One frame wins a quick match: it is counted for the player, who is named the winner (popup 9).
		waitPopup(9);
		assertTrue(BattleScreen.getPlayer(0).score > 50); // the nine's 50 and the combination's points
		assertEquals(1, BattleScreen.getPlayer(0).stage);
		assertEquals(0, BattleScreen.getPlayer(1).stage);
		assertEquals(0, BattleScreen.getMatchWinner());
		assertEquals(14, BilliardsScene.sprites[9].flags & 0xe);
		Phone.press(Phone.FIRE);
		Phone.waitPage(0);
	}

	@Test
	public void b_aLadderMatchIsRacedToTwoFramesAndTheNextRoundFollows() throws Exception {
		Phone.toLadderMatch();
		int cursor = BattleScreen.getCursor(), kind = BattleScreen.decodeKind(-1);
		Thread.sleep(3000);
		Phone.press(Phone.FIRE);
		potTheNine();
		// A frame: popup 8 names its winner, and the match goes on with a new rack, broken by the other side.
		waitPopup(8);
		assertEquals(1, BattleScreen.getPlayer(0).stage);
		assertEquals(-1, BattleScreen.getMatchWinner());
		assertEquals(0, BattleScreen.currentPlayer); // the player broke the first rack
		Phone.press(Phone.FIRE);
		Phone.waitFor("the CPU's break", new Phone.Condition() {
			public boolean holds() {
				return BattleScreen.currentPlayer == 1;
			}
		}, 20000);
		winMatch();
		waitPopup(9);
		assertEquals(0, BattleScreen.getMatchWinner());
		// The round page, then the next match opens with its lag.
		Phone.press(Phone.FIRE);
		Phone.waitPage(24);
		assertEquals(cursor + 1, BattleScreen.getCursor()); // the ladder steps to the next round
		Thread.sleep(3000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the next match's lag", new Phone.Condition() {
			public boolean holds() {
				EventNode node = BattleScreen.getRootNode();
				return node != null && (node.flags & 0xf8000000) == 0x10000000 && BattleScreen.ballCount == 1;
			}
		}, 30000);
		assertEquals(BattleScreen.getCurrentHistory(), BattleScreen.getLevel(1)); // against the next opponent
		assertEquals(kind, BattleScreen.decodeKind(-1)); // in the ladder's game type
	}

	@Test
	public void c_theDebugCommandForPlayerTwoCountsTheFramesForPlayerTwo() throws Exception {
		// In the next ladder match, debug command 16 wins frames for player 1 until the match is decided.
		toRack();
		synchronized (MainCanvas.game) {
			MenuItem.runCommand(16);
			assertEquals(2, BattleScreen.getPlayer(1).stage);
			assertEquals(0, BattleScreen.getPlayer(0).stage);
			assertEquals(1, BattleScreen.getMatchWinner());
		}
		// Against the CPU in the ladder, a lost match shows popup 23 and drops the ladder, stored: nothing is left to
		// continue, so the boss comes no nearer, and the tier is neither won nor its boss unlocked.
		waitPopup(23);
		assertFalse(BattleScreen.ladderInProgress);
		Phone.press(Phone.FIRE);
		Phone.waitPage(0);
		assertFalse(BattleScreen.isDone(6));
		SaveStore.loadState();
		assertFalse(BattleScreen.ladderInProgress);
	}

	@Test
	public void d_winningTheLastRoundFinishesTheTier() throws Exception {
		Phone.toLadderMatch(); // a new ladder of tier 0: three rounds
		Thread.sleep(3000);
		Phone.press(Phone.FIRE);
		for (int round = 0; round < 2; round++) {
			winMatch();
			waitPopup(9);
			Phone.press(Phone.FIRE);
			Phone.waitPage(24);
			Thread.sleep(3000);
			Phone.press(Phone.FIRE);
		}
		// The final, against the tier's boss: the player pauses, the debug page's command 15 wins it (the boss's popup
		// shows) and the player quits before the match plays on. The tier is won, and the ladder is dropped and
		// stored: tournament offers the tiers, the next one open.
		Phone.waitFor("the final's lag", new Phone.Condition() {
			public boolean holds() {
				return BattleScreen.getMatchWinner() == -1 && BattleScreen.ballCount == 1;
			}
		}, 30000);
		toRack();
		assertEquals(6, BattleScreen.getLevel(1));
		Phone.pauseMatch();
		synchronized (MainCanvas.game) {
			MenuItem.runCommand(15);
		}
		MenuPages.waitOpen(MenuPages.POPUP, 5);
		Phone.quitPausedMatch();
		SaveStore.loadState();
		assertTrue(BattleScreen.isDone(6));
		assertFalse(BattleScreen.ladderInProgress);
		MenuPages.pick(1);
		MenuPages.waitOpen(MenuPages.PAGE, 38);
		assertTrue(BattleScreen.isActionAllowed(99, 32, 1));
	}
}
