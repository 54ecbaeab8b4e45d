package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each game type racks its own balls when it is chosen; in a two-player nine-ball match the snap key
 * aims at the one ball the rules let the shooter hit first (the ball tray shows it), and a shot that hits another ball
 * first, or no ball at all, is a foul that hands the opponent the turn with the cue ball in hand.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTypesTest {
	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();
		Phone.press(Phone.FIRE); // quick match
		Phone.waitPage(12);
	}

	/** Picks a game type on page 12 and checks the balls its rack puts on the table. */
	private static void pickType(int row, int kind, int onTable) throws Exception {
		MenuPages.pick(row);
		Phone.waitPage(7);
		assertEquals(kind, BattleScreen.decodeKind(-1));
		for (int n = 1; n < 16; n++) {
			assertEquals("ball " + n, n < onTable, (BilliardsScene.sprites[n].flags & 0xe) == 0);
		}
	}

	@Test
	public void a_eachGameTypeRacksItsBalls() throws Exception {
		// Eight-ball: all fifteen, the stripes (above 8) in group 1, the solids and the 8 in group 2.
		pickType(1, 1, 16);
		for (int n = 1; n < 16; n++) {
			assertEquals("ball " + n, n > 8 ? 1 : 2, BilliardsScene.sprites[n].type);
		}
		MenuPages.back(12);
		// The third type: fifteen plain balls, reds below the black 8 and yellows above it.
		pickType(2, 2, 16);
		for (int n = 1; n < 16; n++) {
			assertEquals("ball " + n, n < 8 ? 3 : n > 8 ? 1 : 8, BilliardsScene.sprites[n].spriteIndex);
			assertEquals(0, BilliardsScene.sprites[n].type);
		}
		MenuPages.back(12);
		// Nine-ball: balls 1 to 9, the 9 striped.
		pickType(0, 0, 10);
		assertEquals(1, BilliardsScene.sprites[9].type);
	}

	@Test
	public void b_theSnapKeyAimsAtTheLowestBall() throws Exception {
		MenuPages.pick(1); // two players
		Phone.waitPage(40);
		Phone.press(Phone.FIRE);
		Phone.toSecondCharacter();
		Phone.waitPage(13);
		Thread.sleep(3000);
		Phone.press(Phone.FIRE);
		Thread.sleep(6000);
		Phone.press(Phone.FIRE); // the intro
		// The lag, then the rack and the break with the cue ball in hand; popups close with fire.
		long end = System.currentTimeMillis() + 40000;
		while (BattleScreen.ballCount != 10 || MatchScreen.mode != 6 || Phone.popupOpen()) {
			assertTrue("the break", System.currentTimeMillis() < end);
			if (BattleScreen.ballCount != 10 && MatchScreen.mode == 1 || Phone.popupOpen()) {
				Phone.press(Phone.FIRE);
			}
			Thread.sleep(500);
		}
		while (MatchScreen.mode == 6) {
			Phone.press(Phone.FIRE); // places the cue ball (a press as the turn opens may be lost)
		}
		Phone.press(48); // '0' snaps the aim
		assertEquals(2, BattleScreen.getFlags() & 0xfffe); // ball 1 alone may be hit first
		assertEquals(aim(1, 0), BilliardsScene.angle);
		// The aim's preview finds the ball it reaches first, which the ball tray shows blinking.
		Phone.waitFor("the tray's focus", new Phone.Condition() {
			public boolean holds() {
				return MatchScreen.focusBall == 1;
			}
		}, 5000);
	}

	@Test
	public void c_hittingAnotherBallFirstIsAFoul() throws Exception {
		// Past the edge of ball 4 or 5 (on the cue ball's side), where the line clears balls 1 to 3.
		while (MatchScreen.mode != 1 || Phone.popupOpen()) {
			Phone.press(Phone.FIRE); // closes a hint, or goes from the turn of the aim to its power
		}
		int side = BilliardsScene.sprites[0].position.x < 0 ? -1 : 1;
		BilliardsScene.setAngle(aim(side < 0 ? 4 : 5, side * 1500));
		final int shooter = BattleScreen.getSelected();
		while (MatchScreen.mode == 1) {
			Phone.press(Phone.FIRE);
		}
		// The shot's result: a foul for the wrong ball first, told in a popup.
		Phone.waitFor("the foul", new Phone.Condition() {
			public boolean holds() {
				return Phone.popupOpen() && BattleScreen.isFoul();
			}
		}, 30000);
		assertTrue(BattleScreen.isWrongBallFirst());
		// The popups closed, the opponent's turn opens with the cue ball in hand.
		long end = System.currentTimeMillis() + 20000;
		while (BattleScreen.getSelected() == shooter || MatchScreen.mode != 6 || Phone.popupOpen()) {
			assertTrue("the opponent's turn", System.currentTimeMillis() < end);
			if (Phone.popupOpen()) {
				Phone.press(Phone.FIRE);
			}
			Thread.sleep(300);
		}
		assertEquals(1, MatchScreen.playPhase);
	}

	@Test
	public void d_aShotThatTouchesNoBallIsAFoulToo() throws Exception {
		final int shooter = BattleScreen.getSelected();
		while (MatchScreen.mode != 1 || Phone.popupOpen()) {
			Phone.nameHighScore(); // a pot of the foul shot may have made one
			Phone.press(Phone.FIRE); // places the cue ball in hand, then on to the power
		}
		// A soft shot along a line that no ball is near.
		WCP2010.canvas.keyPressed(Phone.DOWN);
		Thread.sleep(1500);
		WCP2010.canvas.keyReleased(Phone.DOWN);
		Point cue = BilliardsScene.sprites[0].position;
		for (int a = -2048; a < 2048; a += 256) {
			double sin = Math.sin(a * Math.PI / 2048), cos = Math.cos(a * Math.PI / 2048);
			boolean clear = true;
			for (int n = 1; n < 10; n++) {
				Point ball = BilliardsScene.sprites[n].position;
				double along = (ball.x - cue.x) * sin + (ball.y - cue.y) * cos;
				double side = (ball.x - cue.x) * cos - (ball.y - cue.y) * sin;
				clear &= (BilliardsScene.sprites[n].flags & 0xe) != 0 || along < 0 || Math.abs(side) > 3000;
			}
			if (clear) {
				BilliardsScene.setAngle(a);
				break;
			}
		}
		while (MatchScreen.mode == 1) {
			Phone.press(Phone.FIRE);
		}
		// Not the lag's ending: the foul is told, and the other player has the cue ball in hand.
		long end = System.currentTimeMillis() + 30000;
		boolean told = false;
		while (BattleScreen.getSelected() == shooter || MatchScreen.mode != 6 || Phone.popupOpen()) {
			assertTrue("the opponent's turn", System.currentTimeMillis() < end);
			told |= BattleScreen.isFoul() && BattleScreen.isNoRail();
			if (Phone.popupOpen()) {
				Phone.press(Phone.FIRE);
			}
			Thread.sleep(300);
		}
		assertTrue(told);
	}

	/** The aim angle from the cue ball to ball n, shifted dx sideways, as BilliardsScene.pickNearest works it out. */
	private static int aim(int n, int dx) {
		Point cue = BilliardsScene.sprites[0].position;
		Point ball = BilliardsScene.sprites[n].position;
		return FixedMath.phase((ball.x + dx) / 2 - cue.x / 2, ball.y / 2 - cue.y / 2);
	}
}
