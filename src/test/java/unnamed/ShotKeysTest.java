package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two players: a shot's keys on the first player's lag, then ball in hand for the second player's break,
 * where the arrows move the cue ball and fire places it only where it overlaps no ball.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShotKeysTest {
	@BeforeClass
	public static void toTheLag() throws Exception {
		Phone.start("/phone.jad");
		Phone.toMainMenu();
		Phone.toQuickMatch(true);
	}

	/** Waits for a popup (a hint) the last key may have opened, and closes it with one frame of fire. */
	private static void closePopup() throws InterruptedException {
		Thread.sleep(1500);
		if (Phone.popupOpen()) {
			WCP2010.canvas.keyPressed(Phone.FIRE);
			WCP2010.canvas.keyReleased(Phone.FIRE);
			Thread.sleep(800);
		}
	}

	@Test
	public void a_theAimPowerAndSpinKeysThenFireShoots() throws Exception {
		closePopup();
		// Left turns the aim, 9 turns it back by a finer step, 0 snaps it (no ball on the table: straight up it).
		Phone.press(Phone.LEFT);
		int coarse = BilliardsScene.angle;
		Phone.press('9');
		int fine = coarse - BilliardsScene.angle;
		assertTrue(coarse > 0 && fine > 0 && fine < coarse);
		Phone.press('0');
		assertEquals(0, BilliardsScene.angle);
		// Up and down set the power on the power bar.
		Phone.press(Phone.UP);
		int power = MatchScreen.timeLeft;
		assertTrue(power > 1000);
		Phone.press(Phone.DOWN);
		assertTrue(MatchScreen.timeLeft < power);
		power = MatchScreen.timeLeft;
		// * opens the spin disc: up moves the spin point, 0 switches the spin mode, the left soft key resets both
		// and gives the keys back to the power bar.
		Phone.press('*');
		closePopup();
		Phone.press(Phone.UP);
		assertTrue(BladeAimScreen.pointY > 0);
		// The spin follows the spin point across the disc's cells: 32 steps left of the centre line too.
		synchronized (MainCanvas.game) {
			BladeAimScreen.pointY = 0;
			SceneNode.targetPanel.computeScore(16, 32, false);
			assertEquals(-256, BladeAimScreen.pointX);
			assertEquals(BladeAimScreen.pointX, BladeAimScreen.spinX);
		}
		Phone.press('0');
		assertEquals(6, BladeAimScreen.mode);
		assertEquals(power, MatchScreen.timeLeft);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, BladeAimScreen.pointY + BladeAimScreen.mode);
		Thread.sleep(2000);
		// Full power: the lag runs up to the far cushion and back to the near one, a foul that gives the
		// other player the break.
		Phone.hold(Phone.UP, 3000);
		assertEquals(1500, MatchScreen.timeLeft);
		Phone.shootLag();
	}

	@Test
	public void b_ballInHandMovesWithTheArrowsAndIsPlacedOnlyOnFreeCloth() throws Exception {
		Phone.waitFor("ball in hand for the break", new Phone.Condition() {
			public boolean holds() {
				return MatchScreen.mode == 6 && BattleScreen.ballCount == 10 && BattleScreen.getSelected() == 1;
			}
		}, 30000);
		closePopup();
		Point cue = BilliardsScene.sprites[0].position;
		int x = cue.x;
		int y = cue.y;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP);
		assertTrue(cue.x != x && cue.y > y);
		// A nudge of amount 10 moves it by its step, 40, once.
		synchronized (MainCanvas.game) {
			x = cue.x;
			GameField.matchScreen.computeScore(16, 10, false);
			assertEquals(x + 40, cue.x);
		}
		// A ball put where the cue ball is: fire does not place it.
		Point ball = BilliardsScene.sprites[5].position;
		x = ball.x;
		y = ball.y;
		ball.x = cue.x;
		ball.y = cue.y;
		Phone.press(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(6, MatchScreen.mode);
		ball.x = x;
		ball.y = y;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the aim", new Phone.Condition() {
			public boolean holds() {
				return MatchScreen.mode == 1;
			}
		}, 5000);
	}
}
