package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * After the lag the turns pass between the player and the CPU. The player's shots are taken with the
 * fire key (placing the cue ball first when it is in hand), popups are closed with it, and the CPU plans and plays
 * its own shots until the turn comes back to the player.
 */
public class CpuTurnTest {
	@Test
	public void theCpuPlaysItsTurnAndTheTurnComesBack() throws Exception {
		Phone.start("/phone.jad");
		Phone.toMainMenu();
		Phone.toQuickMatch(false);
		// A lag back to the near cushion is a foul, so the CPU breaks.
		MatchScreen.timeLeft = 1500;
		Phone.press(Phone.FIRE); // the lag shot
		Phone.waitFor("the rack", new Phone.Condition() {
			public boolean holds() {
				return BattleScreen.ballCount == 10;
			}
		}, 30000);
		int apex = BilliardsScene.sprites[1].position.y;
		boolean cpuShot = false;
		boolean backToPlayer = false;
		// The CPU keeps the table while it pots, and each of its shots is searched for some seconds.
		long end = System.currentTimeMillis() + 240000;
		while (!backToPlayer && System.currentTimeMillis() < end) {
			if (BattleScreen.getSelected() == 1) {
				// The CPU's turn: its keys are its own; wait until its shot is on the table.
				if (MatchScreen.mode == 4 || MatchScreen.mode == 5) {
					cpuShot = true;
				}
			} else if (cpuShot && (MatchScreen.mode == 1 || MatchScreen.mode == 6)) {
				backToPlayer = true;
			}
			if (!backToPlayer && (Phone.popupOpen() || BattleScreen.getSelected() == 0
					&& (MatchScreen.mode == 1 || MatchScreen.mode == 6))) {
				Thread.sleep(800);
				Phone.press(Phone.FIRE);
			}
			Thread.sleep(100);
		}
		assertTrue("the CPU took a shot", cpuShot);
		assertTrue("the CPU's break moved the rack", BilliardsScene.sprites[1].position.y != apex);
		assertTrue("the turn came back to the player", backToPlayer);
	}
}
