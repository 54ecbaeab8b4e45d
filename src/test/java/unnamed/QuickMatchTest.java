package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A quick match is set up from the main menu (game type, one player against the CPU, a character,
 * the versus page), the lag shot is played with the fire key, and the table is then racked for the game type.
 */
public class QuickMatchTest {
	@Test
	public void setsUpAQuickMatchAndRacksTheTableAfterTheLag() throws Exception {
		Phone.start("/phone.jad");
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // quick match
		Phone.waitPage(12);
		Phone.press(Phone.FIRE); // the first game type
		Phone.waitPage(7);
		Phone.press(Phone.FIRE); // one player against the CPU
		Phone.waitPage(40);
		assertEquals(1, BattleScreen.getLives(1));
		Phone.press(Phone.FIRE); // a character; against the CPU the versus page follows at once
		Phone.waitPage(13);
		Thread.sleep(3000); // the versus page takes keys once its names have slid in
		Phone.press(Phone.FIRE);
		// The match opens with its intro popup, which a key closes.
		Phone.waitFor("the match screen", new Phone.Condition() {
			public boolean holds() {
				return GameField.matchScreen.isCollidable();
			}
		}, 20000);
		Thread.sleep(3000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", new Phone.Condition() {
			public boolean holds() {
				return MatchScreen.mode == 1;
			}
		}, 20000);
		// The lag: the cue ball alone on the table, shot up it with the fire key.
		assertEquals(1, BattleScreen.ballCount);
		Phone.shootLag();
		// Then the frame opens with the table racked: nine balls for this game type, the rest off the table.
		Phone.waitFor("the rack", new Phone.Condition() {
			public boolean holds() {
				return BattleScreen.ballCount == 10;
			}
		}, 30000);
		for (int index = 1; index < 16; index++) {
			Ball ball = BilliardsScene.sprites[index];
			assertEquals("ball " + index, index < 10 ? 0 : 14, ball.flags & 0xe);
			assertTrue("ball " + index, index < 10 ? ball.position.y > 0 : ball.position.z == 5000);
		}
		// The table view: the table (its shape taken from /tableoverhead.png) is longer than wide and drawn inside the
		// screen, and the rack's touching balls 1 and 2 are drawn a ball's width (8 px) apart.
		int[] bounds = BilliardsScene.bounds;
		assertTrue(BilliardsScene.sizes[0] < BilliardsScene.sizes[1] && bounds[0] >= 0 && bounds[1] >= 0
				&& bounds[2] <= MainCanvas.screenWidth && bounds[3] <= MainCanvas.screenHeight);
		Point one = new Point();
		Point two = new Point();
		BilliardsScene.projectPoint(BilliardsScene.sprites[1].position, one, -1);
		BilliardsScene.projectPoint(BilliardsScene.sprites[2].position, two, -1);
		assertTrue((one.x - two.x) * (one.x - two.x) + (one.y - two.y) * (one.y - two.y) >= 7 * 7);
	}
}
