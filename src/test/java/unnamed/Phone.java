package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, as the phone does, and presses keys on its
 * canvas. One MIDlet a JVM: surefire gives each test class a JVM of its own.
 */
final class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;

	private Phone() {
	}

	/** Starts the MIDlet with the properties of the given test JAD, and waits until it has loaded. */
	static void start(String jad) throws Exception {
		String path = Phone.class.getResource(jad).getPath();
		Headless.main(new String[] {"--appclassloader", "system", WCP2010.class.getName(), "--propertiesjad", path});
		waitFor("the game to load", new Condition() {
			public boolean holds() {
				return MainCanvas.game != null && SceneNode.isLoaded() && FixedMath.isLoaded() && !MainCanvas.game.isAnimating();
			}
		}, 30000);
	}

	/** Presses and releases a key, holding it for a few frames of the game loop. */
	static void press(int keyCode) throws InterruptedException {
		WCP2010.canvas.keyPressed(keyCode);
		Thread.sleep(150);
		WCP2010.canvas.keyReleased(keyCode);
		Thread.sleep(200);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The open page numbered number (a MenuEntry, kind 5), or null. */
	static SceneNode page(int number) {
		return MenuPages.find(MainCanvas.game, MenuPages.PAGE, number);
	}

	/** Waits until page number is open and has settled. */
	static void waitPage(final int number) throws InterruptedException {
		waitFor("page " + number, new Condition() {
			public boolean holds() {
				return page(number) != null;
			}
		}, 20000);
		Thread.sleep(600);
	}

	/** From the start: the language list, the sound question and the splash, to the main menu. */
	static void toMainMenu() throws InterruptedException {
		waitPage(11);
		press(FIRE);
		Thread.sleep(1500);
		press(FIRE);
		Thread.sleep(3000);
		press(FIRE);
		waitPage(0);
	}

	/** From the main menu: tournament, tier 0, the game type, the player's character, up to the versus page. */
	static void toLadderMatch() throws InterruptedException {
		MenuPages.pick(1);
		waitPage(38);
		press(FIRE);
		waitPage(8);
		press(FIRE);
		waitPage(39);
		press(FIRE);
		waitPage(13);
	}

	/** From the main menu: a quick match of the first game type against the CPU or two players, up to the lag's aim. */
	static void toQuickMatch(boolean twoPlayers) throws InterruptedException {
		toQuickMatch(twoPlayers, 0);
	}

	/** The same, the player taking the character that many places right of the first one on page 40. */
	static void toQuickMatch(boolean twoPlayers, int character) throws InterruptedException {
		press(FIRE);
		waitPage(12);
		press(FIRE);
		waitPage(7);
		MenuPages.pick(twoPlayers ? 1 : 0);
		waitPage(40);
		for (int i = 0; i < character; i++) {
			press(RIGHT);
		}
		Thread.sleep(character * 500);
		press(FIRE);
		if (twoPlayers) {
			toSecondCharacter();
		}
		waitPage(13);
		Thread.sleep(3000);
		press(FIRE);
		waitFor("the match screen", new Condition() {
			public boolean holds() {
				return GameField.matchScreen.isCollidable();
			}
		}, 20000);
		Thread.sleep(3000);
		press(FIRE);
		waitFor("the aim", new Condition() {
			public boolean holds() {
				return MatchScreen.mode == 1;
			}
		}, 20000);
	}

	/** On page 41 the second player takes another character than the first one's (the same one is refused). */
	static void toSecondCharacter() throws InterruptedException {
		waitPage(41);
		Thread.sleep(1000);
		while (BattleScreen.getLevel(1) <= BattleScreen.getLevel(0)) {
			press(RIGHT);
		}
		Thread.sleep(1000); // the characters' scroll
		press(FIRE);
	}

	/** Names a new high score when page 50 asks for one: a letter, then fire takes the name. */
	static void nameHighScore() throws InterruptedException {
		if (page(50) != null) {
			press('5');
			Thread.sleep(1200);
			press(FIRE);
		}
	}

	/** Whether a popup (kind 6) is open over the match. */
	static boolean popupOpen() {
		for (SceneNode child = GameField.matchScreen.firstChild; child != null; child = child.nextSibling) {
			if (child.kind == 6 && child.state == 1) {
				return true;
			}
		}
		return false;
	}

	/** Shoots the lag with fire and waits until the cue ball rolls up the table. */
	static void shootLag() throws InterruptedException {
		final int start = BilliardsScene.sprites[0].position.y;
		press(FIRE);
		waitFor("the lag shot to roll", new Condition() {
			public boolean holds() {
				return BilliardsScene.sprites[0].position.y > start + 10000;
			}
		}, 10000);
	}

	/** In a match: pause, quit, and yes to the question, back to the main menu. */
	static void quitMatch() throws InterruptedException {
		pauseMatch();
		quitPausedMatch();
	}

	/** In a match: the right soft key opens the pause menu. */
	static void pauseMatch() throws InterruptedException {
		press(RIGHT_SOFT);
		MenuPages.waitOpen(MenuPages.PAGE, 14);
	}

	/** From the pause menu: quit, and yes to the question, back to the main menu. */
	static void quitPausedMatch() throws InterruptedException {
		MenuPages.pick(2); // resume, help, quit
		Thread.sleep(1000);
		press(LEFT_SOFT);
		MenuPages.waitOpen(MenuPages.PAGE, 0);
	}

	/** Holds a key down for the given time; held keys repeat and speed up in the game's loop. */
	static void hold(int keyCode, long millis) throws InterruptedException {
		WCP2010.canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		WCP2010.canvas.keyReleased(keyCode);
		Thread.sleep(200);
	}
}
