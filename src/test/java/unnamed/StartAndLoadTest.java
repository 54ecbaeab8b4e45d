package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtatec.wcp2010.WCP2010;

import org.junit.Test;

/** The MIDlet starts and loads its text, font, images and tables through its own loaders. */
public class StartAndLoadTest {
	@Test
	public void startsAndLoadsTextAndTables() throws Exception {
		Phone.start("/phone.jad");

		assertEquals(2, WCP2010.state);
		// /langs.utf8 lists several languages, so the choice is offered and English comes first.
		assertTrue(WCP2010.multiLanguage);
		assertEquals("EN 47", SceneNode.getString(47));
		// misc.bin: a quarter sine wave with 1.0 = 256, and isqrt giving 16 times the root.
		assertEquals(256, FixedMath.sin(1024));
		assertEquals(0, FixedMath.sin(0));
		assertEquals(16 * 12, FixedMath.isqrt(144));
		// /tableoverhead.png sized the table that MatchScreen built while loading.
		assertTrue(BilliardsScene.sizes[0] > 0);
	}
}
