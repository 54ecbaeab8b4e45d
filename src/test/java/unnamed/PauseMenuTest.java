package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The right soft key in a match opens the pause menu (help, aim guide, quit); the right soft key closes it
 * again, and quitting asks first, then leaves the match for the main menu.
 */
public class PauseMenuTest {
	@Test
	public void pausesResumesAndQuitsAfterTheQuestion() throws Exception {
		Phone.start("/phone.jad");
		Phone.toMainMenu();
		Phone.toQuickMatch(false);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		Phone.press(Phone.RIGHT_SOFT); // resume
		Phone.waitFor("the match again", new Phone.Condition() {
			public boolean holds() {
				return Phone.page(14) == null && GameField.matchScreen.isCollidable();
			}
		}, 10000);
		assertEquals(1, MatchScreen.mode);
		Thread.sleep(1500);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitPage(14);
		Thread.sleep(500);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // help, aim guide, quit
		Phone.press(Phone.FIRE);
		Thread.sleep(1500);
		assertNotNull("the pause menu stays behind the question", Phone.page(14));
		Phone.press(Phone.LEFT_SOFT); // yes
		Phone.waitPage(0);
		assertNull(Phone.page(14));
	}
}
