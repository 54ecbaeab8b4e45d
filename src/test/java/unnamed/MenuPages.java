package unnamed;

/** Finds the pages and popups the MIDlet shows, and walks its first-run pages to the main menu. */
final class MenuPages {
	static final int PAGE = 5;
	static final int POPUP = 6;
	static final int ITEM = 4;

	private MenuPages() {
	}

	static SceneNode find(SceneNode node, int kind, int number) {
		for (; node != null; node = node.nextSibling) {
			if (node.kind == kind && node.number == number && node.isCollidable()) {
				return node;
			}
			SceneNode found = find(node.firstChild, kind, number);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean isOpen(int kind, int number) {
		return find(MainCanvas.game, kind, number) != null;
	}

	/** Waits until the page or popup is open and has settled enough to take keys. */
	static void waitOpen(final int kind, final int number) throws InterruptedException {
		Phone.waitFor("node " + kind + "/" + number, new Phone.Condition() {
			public boolean holds() {
				return isOpen(kind, number);
			}
		}, 15000);
		Thread.sleep(600);
	}

	static void waitClosed(final int kind, final int number) throws InterruptedException {
		Phone.waitFor("node " + kind + "/" + number + " to close", new Phone.Condition() {
			public boolean holds() {
				return !isOpen(kind, number);
			}
		}, 15000);
		Thread.sleep(300);
	}

	/** Moves the list cursor down from the top row, then presses fire. */
	static void pick(int row) throws InterruptedException {
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** First run: English from the language list (page 11), the sound question (page 4), splash (page 3), main menu. */
	static void toMainMenu() throws InterruptedException {
		waitOpen(PAGE, 11);
		Phone.press(Phone.FIRE);
		waitOpen(PAGE, 4);
		Phone.press(Phone.FIRE);
		waitOpen(PAGE, 3);
		Phone.press(Phone.FIRE);
		waitOpen(PAGE, 0);
	}

	/** Goes back from a page with the right soft key, and waits for the page under it. */
	static void back(int under) throws InterruptedException {
		Phone.press(Phone.RIGHT_SOFT);
		waitOpen(PAGE, under);
	}
}
