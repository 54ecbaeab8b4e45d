/*
 * Runs the MIDlet lifecycle and one background game thread that drives a canvas through static
 * state shared with other classes. startApp creates the canvas and starts the thread the first
 * time it runs. run reads the application properties, loads saved state, picks a language from a
 * resource listing language codes, then loops at a 50 ms frame target. While state is 2 it steps
 * the canvas each frame, and in state 3 it idles at 200 ms per frame. When the loop ends, run
 * saves state and calls destroyApp.
 */
package com.ixtatec.wcp2010;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import unnamed.BattleScreen;
import unnamed.BoundedInputStream;
import unnamed.MainCanvas;
import unnamed.MenuItem;
import unnamed.SaveStore;
import unnamed.SceneNode;

public class WCP2010 extends MIDlet implements Runnable {

    /**
     * Entries line up by index with languageNames and languageAvailable, so index 3 is "de", "DE"
     * and languageAvailable[3].
     */
    public static final String[] languageCodes;
    public static final String[] languageNames;
    /**
     * The loop runs while this is true; destroyApp, state 4, a step result of 0 and a successful
     * catalog open all clear it.
     */
    private static boolean running;
    public static boolean[] languageAvailable;
    private static Thread thread;
    public static long lastFrameTime;
    public static int frameDelta;
    public static int frameTime;
    public static int fps;
    /**
     * 2 steps the canvas each frame, 3 idles at 200 ms per frame, 4 ends the loop, and any other
     * value only sleeps.
     */
    public static int state = 2;
    public static String midletName;
    public static String midletVendor;
    public static String midletVersion;
    public static String catalogUrl;
    public static boolean ready;
    public static boolean inputEnabled;
    public static boolean multiLanguage;
    /**
     * Index into languageCodes, or -1 until run resolves it.
     */
    public static int language;
    public static int activeLanguage;
    public static MainCanvas canvas;
    public static WCP2010 instance;
    /**
     * Cleared on the next frame that runs in state 2.
     */
    public static boolean resumeRequested;

    public void pauseApp() {
        // Switches the loop to the idle rate of 200 ms per frame; the canvas is hidden with the MIDlet.
        state = 3;
        WCP2010.canvas.hideNotify();
    }

    public static void requestResume() {
        WCP2010.resumeRequested = true;
    }

    public static final boolean isDemoMode(MIDlet midlet) {
        String s = midlet.getAppProperty("UNITYDEMOMODE");

        // Only the exact value "Y" counts, and a missing property gives false.
        return s != null && s.equals("Y");
    }

    public void startApp() {
        try {
            WCP2010.instance = this;
            // The canvas is null on first start and again after destroyApp, so it is rebuilt only
            // then.
            if (WCP2010.canvas == null) {
                WCP2010.canvas = new MainCanvas(false, this);
                WCP2010.canvas.showDisplay(this);
            } else {
                // A resumed MIDlet shows its canvas again.
                WCP2010.canvas.showNotify();
            }

            // The thread field is never cleared here, so repeated startApp calls never start a
            // second loop.
            if (WCP2010.thread == null) {
                WCP2010.thread = new Thread(this);
                WCP2010.thread.start();
            }
        } catch (Throwable throwable) {
            ;
        }

    }

    public void destroyApp(boolean flag) {
        try {
            // Clearing running first stops the game loop before state is saved and the canvas is
            // disposed.
            WCP2010.running = false;
            SceneNode.reloadAllSounds();
            SaveStore.saveState();
            WCP2010.state = 3;
            MainCanvas.disposeGame();
            WCP2010.canvas = null;
        } catch (Throwable throwable) {
            System.gc();
            this.notifyDestroyed();
            return;
        }

        System.gc();
        this.notifyDestroyed();
    }

    public final void loadCatalog() {
        WCP2010.state = 3;
        // Without a catalog URL the call only switches the loop to idle.
        if (WCP2010.catalogUrl != null) {
            System.gc();
            synchronized (this) {
                // Input stays off while openUrl runs and is turned back on whether it returns or
                // throws.
                WCP2010.inputEnabled = false;
            }

            boolean opened;

            try {
                opened = MainCanvas.openUrl(this);
            } catch (Throwable throwable) {
                synchronized (this) {
                    WCP2010.inputEnabled = true;
                }

                return;
            }

            synchronized (this) {
                WCP2010.inputEnabled = true;
            }

            // A true result ends the loop, so the application then saves and exits.
            if (opened) {
                WCP2010.running = false;
            }

        }
    }

    public final void run() {
        try {
            // Starting from 0 makes the first frameDelta equal to the current clock value in
            // milliseconds.
            WCP2010.lastFrameTime = 0L;
            DataInputStream datainputstream;

            try {
                WCP2010.midletName = this.getAppProperty("MIDlet-Name");
                WCP2010.midletVendor = this.getAppProperty("MIDlet-Vendor");
                WCP2010.midletVersion = this.getAppProperty("MIDlet-Version");

                try {
                    WCP2010.catalogUrl = this.getAppProperty("UNITYGAMECATALOGURL");
                } catch (NullPointerException nullpointerexception) {
                    WCP2010.catalogUrl = null;
                }

                SaveStore.loadState();
                WCP2010.running = true;
            } catch (Throwable throwable) {
                ;
            }

            InputStream inputstream = null;

            WCP2010.languageAvailable = new boolean[5];
            String s = new String();

            // the language list is read from the resource; on a read error the first language is used
            languages:
            {
                try {
                    inputstream = BoundedInputStream.openResource(this.getClass(), "/langs.utf8");
                    datainputstream = new DataInputStream(inputstream);
                    // A short value precedes the UTF string and is skipped.
                    datainputstream.readShort();
                    s = datainputstream.readUTF();
                } catch (IOException ioexception) {
                    WCP2010.language = 0;
                    WCP2010.activeLanguage = 0;
                    break languages;
                } finally {
                    try {
                        inputstream.close();
                    } catch (Exception exception) {
                        ;
                    }

                }

                int lastFound = 0;
                int foundCount = 0;
                int firstFound = -1;

                for (int index = 0; index < WCP2010.languageCodes.length; ++index) {
                    // Codes are matched as substrings, so "en,de" marks indexes 0 and 3, with
                    // foundCount 2 and firstFound 0.
                    if (s.indexOf(WCP2010.languageCodes[index]) != -1) {
                        WCP2010.languageAvailable[index] = true;
                        if (foundCount == 0) {
                            firstFound = index;
                        }

                        ++foundCount;
                        lastFound = index;
                    }
                }

                // With one language it is used directly and stored as the saved choice.
                if (foundCount == 1) {
                    WCP2010.language = lastFound;
                    BattleScreen.savedLanguage = WCP2010.language;
                } else if (foundCount > 1) {
                    WCP2010.multiLanguage = true;
                    WCP2010.language = 0;
                    // -1 means no language was saved, so the first available one is chosen.
                    if (BattleScreen.savedLanguage == -1) {
                        WCP2010.language = firstFound;
                    } else if (!WCP2010.languageAvailable[BattleScreen.savedLanguage]) {
                        WCP2010.language = firstFound;
                    } else {
                        WCP2010.language = BattleScreen.savedLanguage;
                    }
                } else {
                    // With no known code in the resource, the first language is used.
                    WCP2010.language = 0;
                }

                // Persists the outcome, such as the saved language written above.
                SaveStore.saveState();
                WCP2010.activeLanguage = WCP2010.language;
            }

            MenuItem.setup(WCP2010.canvas, this);
            WCP2010.running = true;
            WCP2010.canvas.initGame();

            while (WCP2010.running) {
                int minSleep = 10;

                try {
                    long now = System.currentTimeMillis();

                    // Milliseconds since the previous frame began, passed to the canvas step.
                    WCP2010.frameDelta = (int) (now - WCP2010.lastFrameTime);
                    WCP2010.lastFrameTime = now;

                    stateSwitch:
                    switch (WCP2010.state) {
                        case 2:
                            if (WCP2010.resumeRequested) {
                                WCP2010.resumeRequested = false;
                            }

                            // The step's result picks the action: 0 quits, -1 opens the catalog, 2
                            // refreshes the canvas, and any other value does nothing.
                            int result = WCP2010.canvas.update(WCP2010.frameDelta);

                            switch (result) {
                                case 0:
                                    // a step result of 0 ends the game loop
                                    WCP2010.running = false;
                                    break stateSwitch;
                                case -1:
                                    this.loadCatalog();
                                    break stateSwitch;
                                case 2:
                                    WCP2010.canvas.refresh();
                                    break stateSwitch;
                                default:
                                    break stateSwitch;
                            }

                        case -1:
                        case 0:
                        case 1:
                        default:
                            break;
                        case 3:
                            // For example, a 3 ms idle frame sleeps 200 ms, giving frameTime 203
                            // and fps 4.
                            minSleep = 200;
                            break;
                        case 4:
                            // Falls through to the timing code, so this last frame still sleeps
                            // before the loop exits.
                            WCP2010.running = false;
                    }

                    WCP2010.frameTime = (int) (System.currentTimeMillis() - WCP2010.lastFrameTime);
                    // Targets 50 ms frames, but always sleeps at least minSleep ms. For example, with a
                    // 12 ms step the loop sleeps 38 ms, so frameTime is 50 and fps is 20.
                    int sleepTime = 50 - WCP2010.frameTime;

                    if (sleepTime < minSleep) {
                        sleepTime = minSleep;
                    }

                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Throwable ignored) {
                            ;
                        }

                        WCP2010.frameTime += sleepTime;
                    }

                    // Every frame sleeps at least 10 ms, so frameTime is at least 10 and the
                    // division cannot be by zero.
                    WCP2010.fps = 1000 / WCP2010.frameTime;
                    if (WCP2010.fps <= 0) {
                        WCP2010.fps = 1;
                    }
                } catch (Throwable throwable) {
                    // Any error inside a frame ends the loop, and the save-and-destroy path below
                    // still runs.
                    break;
                }
            }

            try {
                SaveStore.saveState();
                this.destroyApp(true);
            } catch (Throwable throwable) {
                return;
            }

            return;
        } catch (Throwable throwable) {
            // A failure outside the loop also tries to save and destroy before the thread ends.
            try {
                SaveStore.saveState();
                this.destroyApp(true);
            } catch (Throwable ignored) {
                return;
            }

        }
    }

    static {
        WCP2010.running = true;
        WCP2010.ready = true;
        WCP2010.inputEnabled = true;
        WCP2010.multiLanguage = false;
        // -1 marks both language fields as not yet chosen until run picks one.
        WCP2010.language = -1;
        WCP2010.activeLanguage = -1;
        languageCodes = new String[]{"en", "fr", "it", "de", "es"};
        languageNames = new String[]{"EN", "FR", "IT", "DE", "ES"};
    }
}
