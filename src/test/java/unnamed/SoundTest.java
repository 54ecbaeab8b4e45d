package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * With sound on, the menus play the music; the versus page stops it and keeps the sounds loaded for the match,
 * so the music plays again once the match is quit; switching the sound off in the options stops it. (Without an audio
 * device MicroEmulator's MIDI player stays started.)
 */
public class SoundTest {
	@Test
	public void musicPlaysInTheMenusAgainAfterAMatchAndStopsWithSoundOff() throws Exception {
		Phone.start("/phone.jad");
		MenuPages.waitOpen(MenuPages.PAGE, 11);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 4);
		Phone.press(Phone.UP); // sound on
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 3);
		Phone.press(Phone.FIRE);
		MenuPages.waitOpen(MenuPages.PAGE, 0);
		assertTrue(SceneNode.isSoundPlaying(0));

		Phone.toQuickMatch(false);
		assertFalse(SceneNode.isSoundPlaying(0));
		assertEquals(SceneNode.loadedFlags, SceneNode.soundLoadedMask); // music and crowd sounds stay loaded

		Phone.quitMatch();
		assertTrue(SceneNode.isSoundPlaying(0));

		MenuPages.pick(2); // options: the sound row
		MenuPages.waitOpen(MenuPages.PAGE, 10);
		Phone.press(Phone.FIRE);
		assertFalse(BattleScreen.autoPlay);
		assertFalse(SceneNode.isSoundPlaying(0));
	}
}
