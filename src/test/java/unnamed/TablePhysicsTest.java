package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a shot rests on: the simulation bodies MatchScreen built while loading, moved by MatchScreen.settle as the
 * game's own shot and prediction do. Angle 0 points up the table (+y), towards the foot rail.
 */
public class TablePhysicsTest {
	@BeforeClass
	public static void load() throws Exception {
		Phone.start("/phone.jad");
	}

	/** Parks every ball off the table, then puts the given ones on it at rest. */
	private static void place(int[][] spots) {
		for (int index = 15; index >= 0; index--) {
			Ball ball = BilliardsScene.bodies[index];
			ball.setSpin(0, 0);
			ball.setMotion(0, 0);
			ball.position.z = 5000;
			ball.flags = 14;
		}
		for (int i = 0; i < spots.length; i++) {
			Ball ball = BilliardsScene.bodies[spots[i][0]];
			ball.flags = 0;
			ball.setPosition(spots[i][1], spots[i][2], -1000);
			ball.refresh();
			ball.setWeight(1000);
		}
		MatchScreen.prepareRack();
	}

	/** Runs the simulation step by step until no ball moves; returns the steps taken. */
	private static int settle() {
		int steps = 0;
		while (MatchScreen.settle(BilliardsScene.bodies, 16, false) != 0) {
			assertTrue("the balls come to rest", ++steps < 20000);
		}
		return steps;
	}

	@Test
	public void theStruckBallTakesTheCueBallsMomentum() throws Exception {
		synchronized (MainCanvas.game) {
			place(new int[][] {{0, 0, -8000}, {1, 0, 0}});
			BilliardsScene.bodies[0].initFromAngle(600, 0, 0, 0, 0);
			settle();
			// A straight hit: the cue ball stops short of the struck ball's spot, which rolls on up the table.
			assertTrue(BilliardsScene.bodies[0].position.y < 0);
			assertTrue(BilliardsScene.bodies[1].position.y > 8000);
			assertEquals(0, BilliardsScene.bodies[1].position.x);
			assertEquals(0, BilliardsScene.bodies[1].flags & 0xe);
		}
	}

	@Test
	public void manyContactsAtOnceAreResolved() throws Exception {
		synchronized (MainCanvas.game) {
			// A 4 x 4 grid of balls closing in on its centre: its 24 neighbours touch at the same moment.
			BattleScreen.ballCount = 16;
			int[][] spots = new int[16][];
			for (int i = 0; i < 16; i++) {
				spots[i] = new int[] {i, -3600 + 2400 * (i % 4), -3600 + 2400 * (i / 4)};
			}
			place(spots);
			for (int i = 0; i < 16; i++) {
				BilliardsScene.bodies[i].setMotion(-spots[i][1] / 4, -spots[i][2] / 4);
			}
			settle();
			// They scatter and come to rest on the table.
			for (int i = 0; i < 16; i++) {
				assertEquals(0, BilliardsScene.bodies[i].flags & 0xe);
			}
		}
	}

	@Test
	public void aBallRolledIntoAPocketDropsAndTheShotRecordsIt() throws Exception {
		synchronized (MainCanvas.game) {
			// A match chain with a turn node, where the pocket events of the shot are recorded.
			BattleScreen.setActiveGroup(BattleScreen.createMatch());
			BattleScreen.placePiece(0);
			place(new int[][] {{0, 0, 0}});
			BilliardsScene.bodies[0].initFromAngle(1000, 1024, 0, 0, 0);
			settle();
			Ball cue = BilliardsScene.bodies[0];
			// Off the table (flags 0xe, the mark the rules read) and a pocket event for ball 0 in the shot.
			assertEquals(14, cue.flags & 0xe);
			assertTrue(BattleScreen.findGroupWith(0, 0) != -1);
		}
	}

	@Test
	public void aCushionReflectsTheVelocity() throws Exception {
		synchronized (MainCanvas.game) {
			place(new int[][] {{0, 0, 0}});
			BilliardsScene.bodies[0].initFromAngle(1000, 0, 0, 0, 0);
			int maxY = 0;
			boolean back = false;
			int steps = 0;
			while (MatchScreen.settle(BilliardsScene.bodies, 16, false) != 0 && steps++ < 20000) {
				maxY = Math.max(maxY, BilliardsScene.bodies[0].position.y);
				back |= BilliardsScene.bodies[0].velocity.y < 0;
			}
			// It reaches the foot rail (y = sizes[1] less a radius), turns back and ends in the lower half.
			assertTrue(maxY > BilliardsScene.sizes[1] - 2 * BilliardsScene.sizes[2]);
			assertTrue(maxY < BilliardsScene.sizes[1]);
			assertTrue(back);
			assertTrue(BilliardsScene.bodies[0].position.y < 0);
		}
	}

	@Test
	public void theCpuFindsAPotAndItsShotSinksTheBall() throws Exception {
		synchronized (MainCanvas.game) {
			BattleScreen.setActiveGroup(BattleScreen.createMatch());
			BattleScreen.placePiece(0);
			// Ball 1 straight between the cue ball and the pocket at the end of the x axis.
			place(new int[][] {{0, -BilliardsScene.sizes[0] / 2, 0}, {1, BilliardsScene.sizes[0] / 2, 0}});
			ShotPlanner.setup(16, 6, BilliardsScene.corners, BilliardsScene.normals, BilliardsScene.bodies, 1000);
			// Difficulty 119 leaves no aiming error; only ball 1 may be potted.
			ShotPlanner.adjustAim(1 << 1, 0, 119, 0);
			// A pot was found (foundShot is false then; true marks the fallback safety), aimed along +x.
			assertTrue(!ShotPlanner.foundShot);
			int angle = ShotPlanner.getAimAngle();
			assertTrue("angle " + angle, Math.abs(angle - 1024) < 16);
			ShotPlanner.sendShot(BilliardsScene.bodies[0]);
			settle();
			assertEquals(14, BilliardsScene.bodies[1].flags & 0xe);
			assertEquals(0, BilliardsScene.bodies[0].flags & 0xe);
		}
	}

	@Test
	public void withNoPotFromAnyPlaceTheCueBallInHandStaysWhereItWas() throws Exception {
		synchronized (MainCanvas.game) {
			BattleScreen.setActiveGroup(BattleScreen.createMatch());
			BattleScreen.placePiece(0);
			// Ball 1 walled in by a ring of six touching balls: no path reaches it.
			int[][] spots = new int[8][];
			spots[0] = new int[] {0, BilliardsScene.sizes[0] / 4, -BilliardsScene.sizes[1] * 3 / 4};
			spots[1] = new int[] {1, 0, BilliardsScene.sizes[1] / 4};
			for (int i = 0; i < 6; i++) {
				spots[2 + i] = new int[] {2 + i, 2000 * FixedMath.cos(i * 4096 / 6) / 256,
						BilliardsScene.sizes[1] / 4 + 2000 * FixedMath.sin(i * 4096 / 6) / 256};
			}
			place(spots);
			ShotPlanner.setup(16, 6, BilliardsScene.corners, BilliardsScene.normals, BilliardsScene.bodies, 1000);
			ShotPlanner.searchShot(1 << 1, 0, 119, 0);
			assertEquals(spots[0][1], BilliardsScene.bodies[0].position.x);
			assertEquals(spots[0][2], BilliardsScene.bodies[0].position.y);
		}
	}
}
