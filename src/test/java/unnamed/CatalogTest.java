package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixtatec.wcp2010.WCP2010;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** With UNITYGAMECATALOGURL set, "more games" asks first, then hands the address to platformRequest. */
public class CatalogTest {
	@Test
	public void moreGamesAsksThenHandsTheAddressToThePhone() throws Exception {
		final Vector requests = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text.indexOf("URL") != -1) {
					requests.addElement(text);
				}
			}
		});
		Phone.start("/catalog.jad");
		MenuPages.toMainMenu();
		assertNotNull(MenuPages.find(MainCanvas.game, MenuPages.ITEM, 6));

		// "No" closes the question and nothing is requested.
		MenuPages.pick(3);
		MenuPages.waitOpen(MenuPages.POPUP, 29);
		Phone.press(Phone.RIGHT_SOFT);
		MenuPages.waitClosed(MenuPages.POPUP, 29);
		assertEquals(0, requests.size());
		assertEquals(2, WCP2010.state);

		// "Yes": platformRequest gets the address. MicroEmulator answers false (the MIDlet need not
		// end first), so loadCatalog leaves the loop idling in state 3 rather than ending it.
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.POPUP, 29);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the platform request", new Phone.Condition() {
			public boolean holds() {
				return requests.size() > 0;
			}
		}, 10000);
		assertEquals(1, requests.size());
		String request = (String) requests.elementAt(0);
		assertEquals("http://127.0.0.1:18766/", request.substring(request.indexOf("http")));
		assertEquals(3, WCP2010.state);
	}
}
