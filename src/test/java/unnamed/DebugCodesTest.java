package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The '#' codes switch the overlays; the key sequence opens the debug page in a match's pause menu. */
public class DebugCodesTest {
	@Test
	public void hashCodesAndTheKeySequence() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.toMainMenu();

		int[][] codes = {{'9', '9', '0', '1'}, {'9', '9', '0', '4'}, {'9', '9', '1', '2'}};
		int[] overlays = {2, 0x10, 0x1000};
		for (int i = 0; i < codes.length; i++) {
			typeCode(codes[i]);
			assertEquals(overlays[i], MainCanvas.debugFlags & overlays[i]);
		}
		// The overlays draw over the menu: frame rate, free memory and the timing average.
		WCP2010.canvas.paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
		for (int i = 0; i < codes.length; i++) {
			typeCode(codes[i]);
		}
		assertEquals(0, MainCanvas.debugFlags);

		int[] sequence = {'7', '3', '9', '1', '7', '3', '9', '1', '0', '0', '0', '0'};
		for (int i = 0; i < sequence.length; i++) {
			Phone.press(sequence[i]);
		}
		assertTrue(BattleScreen.cheatEntered);

		// The digits moved the menu's cursor: open that row's page and come back to the top row.
		Phone.press(Phone.FIRE);
		Thread.sleep(1000);
		MenuPages.back(0);
		// A quick match with the first choices, then the pause menu: its third row is the debug page.
		int[] pages = {12, 7, 40, 13};
		for (int i = 0; i < pages.length; i++) {
			Phone.press(Phone.FIRE);
			MenuPages.waitOpen(MenuPages.PAGE, pages[i]);
		}
		// The versus page takes keys once its pictures are in.
		Thread.sleep(2000);
		Phone.press(Phone.FIRE);
		MenuPages.waitClosed(MenuPages.PAGE, 13);
		Thread.sleep(3000);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitOpen(MenuPages.PAGE, 14);
		MenuPages.pick(2);
		MenuPages.waitOpen(MenuPages.PAGE, 33);
	}

	private static void typeCode(int[] digits) throws InterruptedException {
		Phone.press('#');
		for (int i = 0; i < digits.length; i++) {
			Phone.press(digits[i]);
		}
	}
}
