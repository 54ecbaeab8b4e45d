/*
 * Base node of a scene tree plus the static services every node shares: image tables with
 * reference counts, sound players ranked by priority, a clip-rectangle stack, a bitmap font, and a
 * string table loaded from a per-language file. Nodes link to a parent, a first child and doubly
 * linked siblings. tick and paint recurse into the first child and then the next sibling, so one
 * call on a root covers its whole tree. enterState and leaveState start show and hide transitions;
 * tick advances their timer and alpha, and a finished transition reports to the parent. The static
 * panel helpers such as setRackCount need createSprites to have run, and createSprites needs
 * loadImages and the font loaded first.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SceneNode
{
	/**
	 * The index in this array is the sound id used by players, soundPriorities and the bits of
	 * loadedFlags and soundLoadedMask. isSoundLoaded appends each extension from
	 * ResourceStrings.soundExtensions to the name to find the file.
	 */
	public static final String[] soundNames = {"music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft", "potmedium", "pothard", "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium", "cushhard", "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2", "crowdooh", "standingovation"};
	/**
	 * Parallel to soundNames. playSound lets a new sound cut in only when its priority is strictly
	 * higher than the one playing. So music (0) is not interrupted by a cushion sound (0), but a
	 * ball sound (2) interrupts it.
	 */
	public static final int[] soundPriorities = {0, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4};
	/**
	 * Sprite table, used for image ids carrying bit 1<<30 and indexed by the low bits. loadImages
	 * measures each entry once and keeps its size in imageSizes.
	 */
	public static final String[] imagePaths = {"/helpercueangle.png", "/powerbar.png", "/helperspot.png", "/whiteballmoveicon.png", "/nowhiteicon.png", "/powerbarinside.png", "/nominatebarfront.png", "/nominatebarback.png", "/background.png", "/cueangledown.png", "/cueangleup.png", "/status.png", "/leftarrow.png", "/rightarrow.png", "/locks.png", "/faceselector.png", "/hudballs.png", "/targetball.png", "/tableoverhead.png", "/nominatebarpot.png", "/nominatebarhole.png", "/nominatebarfront9.png", "/nominatebarback9.png", "/framecount.png", "/backsliver.png", "/wincount.png"};
	/**
	 * Icon table, used for image ids carrying bit 1<<28. getImageWidth and getImageHeight give
	 * every icon the size of the first entry, measured in loadImages.
	 */
	public static final String[] iconPaths = {"/select.png", "/cancel.png", "/select.png", "/select.png", "/back.png", "none", "/pause.png", "none", "/skip.png", "/cancel.png", "none", "none", "none"};
	private static Image[] iconImages;
	private static Image[] spriteImages;
	private static Image[] faceImages;
	/**
	 * Width and height of each sprite slot. They are kept after the image itself is dropped, so
	 * layout code can ask for the size of a sprite that is not in memory.
	 */
	private static int[][] imageSizes;
	private static int iconHeight;
	private static int iconWidth;
	public static int uiScale = 1;
	public static int renderMode;
	public static boolean resourcesFailed;
	public static int lineHeight;
	public static int faceHeight;
	public static int ballRadius;
	public static int frameSpeed;
	public static int clipDepth;
	/**
	 * Clip stack of 10 levels. Level clipDepth holds the current rectangle, already intersected
	 * with every level below it, and popClip goes back to the level underneath.
	 */
	public static int[] clipX;
	public static int[] clipY;
	public static int[] clipW;
	public static int[] clipH;
	/**
	 * Number of nodes holding each sprite (A), face (B) and icon (C) slot. The array sizes match
	 * the three tables: 26, 22 and 13.
	 */
	private static byte[] imageRefCountA;
	private static byte[] imageRefCountB;
	private static byte[] imageRefCountC;
	/**
	 * One bit per sprite slot whose Image is actually in memory. loadedMaskA holds the slots that
	 * some node wants, and reloadDirtyImages brings the two masks into line.
	 */
	private static int imageLoadedMask;
	/**
	 * Loaded bits for the face table, paired with loadedMaskB.
	 */
	private static int faceImageMask;
	/**
	 * Loaded bits for the icon table, paired with loadedMaskC.
	 */
	private static int cornerImageMask;
	/**
	 * Slots whose reference count is above zero. acquireBits and releaseSlot keep these masks up
	 * to date.
	 */
	private static int loadedMaskA;
	private static int loadedMaskB;
	private static int loadedMaskC;
	/**
	 * Loading progress bits: 1 for the font glyphs, 2 for the string index, 4 for all string
	 * chunks. isLoaded needs all three.
	 */
	private static int initFlags;
	public static Image[] fontImages;
	public static boolean canPlay;
	/**
	 * Maps a character below 256 to its glyph number, or to -1 when the font has no glyph. Slots
	 * 0, 1 and 2 hold the glyphs read for codes 8220, 8222 and 8364.
	 */
	private static short[] glyphIndexMap;
	private static short[] glyphOffsetX;
	private static short[] glyphOffsetY;
	/**
	 * These int arrays replace the short offset arrays when the font file sets fontWide to false.
	 */
	private static int[] glyphOffsetXPacked;
	private static int[] glyphOffsetYPacked;
	private static short[] glyphWidths;
	/**
	 * Half the width of the glyph for 'A', set by loadFontStep.
	 */
	public static int spaceWidth;
	private static boolean fontWide;
	public static boolean lineHeightFound;
	/**
	 * lineCount and textPos together are the point where wrapText resumes across calls.
	 * resetLineState clears both.
	 */
	public static int lineCount;
	public static int textPos;
	/**
	 * True from the moment flushLine ends a line until appendWord adds a word. wrapText may only
	 * pause while it is true.
	 */
	private static boolean wrapOverflow;
	private static short stringCount;
	/**
	 * Byte offset of the first string record, just past the index header that loadFontData reads.
	 */
	private static int dataOffset;
	/**
	 * Number of string chunks decoded so far. Each loadFontStep call decodes one chunk.
	 */
	private static int loadedCount;
	/**
	 * Decoded characters of each string id. loadFontStep fills it one chunk at a time.
	 */
	private static char[][] glyphTable;
	/**
	 * Two entries per chunk: chunk k covers string ids stringIndex[2k] to stringIndex[2k+1]-1.
	 */
	private static int[] stringIndex;
	private static short[] stringLengths;
	private static int[] stringWidths;
	/**
	 * Bytes of string records read so far. The next chunk skips to dataOffset plus this value.
	 */
	private static int streamOffset;
	/**
	 * Asks updateHints to hide meterSprite once it has finished showing.
	 */
	private static boolean pendingRelease;
	/**
	 * One player per sound id, null until isSoundLoaded creates it.
	 */
	private static Player[] players;
	private static VolumeControl volumeControl;
	/**
	 * Sound last started by playSound, or -1 before any. New sounds are compared with it by
	 * priority.
	 */
	private static int currentTrack = -1;
	public static int soundsLoaded;
	/**
	 * 0 after reloadAllSounds, 1 after loadMusic, 2 after loadCrowdSounds, and 3 once
	 * isSoundLoaded() finds nothing left to load.
	 */
	public static int soundState;
	public static boolean musicPaused;
	/**
	 * Bits of the sounds that isSoundLoaded() should load.
	 */
	public static int loadedFlags;
	/**
	 * Bits of the sounds already tried. The bit is set even when creating the player fails, so
	 * that sound is not tried again.
	 */
	public static int soundLoadedMask;
	private static MenuScreen leftPlayerSprite;
	private static MenuScreen rightPlayerSprite;
	public static BladeAimScreen targetPanel;
	public static StatusBar hud;
	private static BallTray meterSprite;
	private static DigitCounter menuSprite;
	/**
	 * Asks updateHints to show meterSprite with fresh BattleScreen flags.
	 */
	private static boolean needsRefresh;
	public static boolean dirty;
	/**
	 * Position among siblings, counted from 0 at the first child. activeIndex is the index of the
	 * focused child, or -1 when no child has focus.
	 */
	public int index = -1;
	public int activeIndex = -1;
	/**
	 * Two flag words. flagsA is written by setStateBit and read by hasFlags; flagsB is written by
	 * setAeFlag and read by hasStateFlags. In flagsB, 1 marks a hidden node, 2 a shown node, 4 a
	 * running show and 8 a running hide.
	 */
	private int flagsA;
	private int flagsB;
	/**
	 * Transition effect bits set by setImage. The low 16 bits hold the distance that getOffset
	 * returns, and bits 1<<20 and 1<<27 hold the direction picked on entry or exit.
	 */
	private int extraFlags;
	public int offsetX;
	public int offsetY;
	public int drawWidth;
	public int drawHeight;
	public int width;
	public int height;
	public int anchor;
	public int shadowOffset;
	/**
	 * Two ids, each stored as value+1, in the low and high 16 bits, so 0 in a half means unset.
	 */
	public int packedIndex;
	/**
	 * Bit 1<<key enables that key for computeScore. The top four bits select the remapKey rules.
	 */
	public int modeFlags;
	/**
	 * Compared with minPriority when tryChangeState decides whether a locked node may give up
	 * focus.
	 */
	public int depth;
	public int number;
	public int kind;
	public int state;
	/**
	 * Transition clock. timer counts down to 0 while the node shows and up to maxTimer while it
	 * hides. alpha follows it: 0 means fully shown and 256 means fully hidden.
	 */
	public int maxTimer;
	public int timer;
	public int alpha;
	/**
	 * Image id drawn for this node, or -1 for none. setActiveSlot keeps the reference counts in
	 * step with it.
	 */
	public int animId;
	public int activeSlot;
	public int screenX;
	public int screenY;
	/**
	 * Slots of each image table that this node holds. Each mask starts as just its table bit
	 * (1<<30, 1<<29, 1<<28), so releaseSlot(maskFlagsA) releases everything the node holds in that
	 * table.
	 */
	public int maskFlagsA;
	public int maskFlagsB;
	public int maskFlagsC;
	/**
	 * Makes this node and its children repaint; it is set again each frame while flagsA 2048 is
	 * set.
	 */
	public boolean drawnThisFrame;
	/**
	 * -1 turns the countdown off. Otherwise tick counts it down and stops at 0.
	 */
	public int countdown;
	public SceneNode parent;
	public SceneNode nextSibling;
	public SceneNode prevSibling;
	public SceneNode firstChild;
	
	/**
	 * The clip arrays give 10 levels, the depth that pushClip stays within. The reference-count
	 * arrays match the 26 sprite, 22 face and 13 icon slots.
	 */
	static
	{
		fontImages = new Image[2];
		renderMode = 1;
		fontWide = true;
		int[] keyCodes = new int[]{188, 189, 190, 191, 192};
		clipX = new int[10];
		clipY = new int[10];
		clipW = new int[10];
		clipH = new int[10];
		canPlay = true;
		imageSizes = null;
		imageRefCountA = new byte[26];
		imageRefCountB = new byte[22];
		imageRefCountC = new byte[13];
		ballRadius = 45;
		faceHeight = 100;
		frameSpeed = 1;
		int[] colors = new int[]{0, 5796532, 4210943};
	}
	
	public static final void collectGarbage()
	{
		System.gc();
	}
	
	/**
	 * Unlinks this node and tears down its subtree. releaseAll first drops the image references,
	 * then the sibling links are joined around the node; a first child hands the parent's
	 * firstChild to its successor. The links are nulled before destroy, because destroy follows
	 * nextSibling and must only reach this node's own children.
	 */
	public final void detach()
	{
		this.releaseAll();
		if(this.nextSibling != null)
		{
			if(this.prevSibling == null)
			{
				if(this.parent != null)
				{
					this.nextSibling.parent = this.parent;
					this.nextSibling.prevSibling = null;
					this.parent.firstChild = this.nextSibling;
				}
			}
			else
			{
				this.prevSibling.nextSibling = this.nextSibling;
				if(this.nextSibling != null)
				{
					this.nextSibling.prevSibling = this.prevSibling;
				}
			}
		}
		else if(this.prevSibling == null)
		{
			if(this.parent != null)
			{
				this.parent.firstChild = null;
			}
		}
		else
		{
			this.prevSibling.nextSibling = null;
		}
		
		this.parent = null;
		this.prevSibling = null;
		this.nextSibling = null;
		this.destroy();
		System.gc();
	}
	
	/**
	 * Runs from tick when a hide (flagsB 8) has reached maxTimer. The node becomes hidden (flagsB
	 * 1). If it began the hide itself (flagsB 1<<24), prepareTree finishes it and the parent
	 * repairs focus. Otherwise the parent, which is waiting with flagsB 1<<19, is asked to check
	 * its children again.
	 */
	public final void advanceSelection()
	{
		if(this.hasStateFlags(8))
		{
			this.setAeFlag(1, true);
			this.setAeFlag(8, false);
			// This node is not the top of the hide, so the parent is the one waiting; control
			// passes up to it.
			if(!this.hasStateFlags(16777216))
			{
				this.parent.advanceSelection();
				return;
			}
			
			SceneNode myParent = this.parent;
			this.prepareTree();
			if(myParent != null)
			{
				int savedFocus = myParent.activeIndex;
				// A child flagged with flagsA 1024 that has settled (state 0 or 1) and is no
				// longer paintable is removed before the parent handles the event.
				if(this.hasFlags(1024) && this.state <= 1 && !this.isPaintable())
				{
					myParent.removeChild(this);
				}
				
				myParent.handleChildEvent(this);
				// Focus moves only when the hidden node held the parent's focus. It goes, through
				// tryChangeState(true), to the descendant with the highest state.
				if(myParent.isFocusable() && savedFocus == this.index)
				{
					if(myParent.activeIndex != -1)
					{
						int targetIndex = myParent.activeIndex;
						SceneNode target;
						
						for(target = myParent.firstChild; target != null && target.index != targetIndex; target = target.nextSibling)
						{
							;
						}
						
						if(target != null && target.state == 1)
						{
							SceneNode activeChild = myParent.findActiveDescendant(false);
							if(activeChild != null)
							{
								activeChild.tryChangeState(true, activeChild.depth);
							}
						}
					}
					else
					{
						SceneNode target = myParent.findActiveDescendant(false);
						if(target != null)
						{
							target.tryChangeState(true, target.depth);
							return;
						}
					}
				}
			}
		}
		else if(this.hasStateFlags(524288))
		{
			// A parent waiting on its children stays waiting while any child lacks flagsB 1. When
			// every child is hidden, it starts its own hide.
			this.setAeFlag(524288, false);
			SceneNode child = this.firstChild;
			
			while(child != null)
			{
				if(!child.hasStateFlags(1))
				{
					this.setAeFlag(524288, true);
				}
				
				child = child.nextSibling;
			}
			
			if(!this.hasStateFlags(524288))
			{
				this.setAeFlag(8, true);
				return;
			}
		}
	}
	
	/**
	 * Base value that sumPendingValues adds for a marked node; subclasses override it.
	 */
	public int getBonus()
	{
		return 0;
	}
	
	/**
	 * Resets a subtree after it hides. Each node gets flagsB 1, loses 2, and loses the paintable
	 * flagsB 64 unless flagsA 64 keeps it. Children flagged for removal are unlinked during the
	 * walk. flagsB 4096 makes the root request an update, and flagsB 16 runs
	 * MenuItem.executePending.
	 */
	public final void prepareTree()
	{
		this.setAeFlag(1, true);
		this.setAeFlag(2, false);
		// The test reads flagsA 64, while the bit cleared is flagsB 64, the paintable bit.
		if(!this.hasFlags(64))
		{
			this.setAeFlag(64, false);
		}
		
		SceneNode child = this.firstChild;
		while(child != null)
		{
			child.prepareTree();
			if(child.hasFlags(1024) && child.state <= 1 && !child.isPaintable())
			{
				// removeChild returns the removed node's next sibling, so the loop never steps
				// from a node that was just detached.
				child = this.removeChild(child);
				continue;
			}
			
			child = child.nextSibling;
		}
		
		if((this.flagsB & 4096) != 0)
		{
			this.requestTop();
		}
		
		this.clearPending();
		if(this.hasStateFlags(16))
		{
			this.setAeFlag(16, false);
			MenuItem.executePending();
		}
		
		if(this.hasStateFlags(16777216))
		{
			this.setAeFlag(16777216, false);
		}
	}
	
	/**
	 * Climbs to the root and marks it with flagsB 8192, which sumPendingValues later collects.
	 */
	public final void requestTop()
	{
		if(this.parent == null)
		{
			this.setAeFlag(8192, true);
		}
		else
		{
			this.parent.requestTop();
		}
	}
	
	/**
	 * States 0 and 1 drop to 0; higher states are kept.
	 */
	public void clearPending()
	{
		if(this.state <= 1)
		{
			this.state = 0;
		}
		
		needsRefresh = false;
	}
	
	/**
	 * Hook called by onChildRemoved with the child whose show has ended; the base does nothing.
	 */
	public void onAttach(SceneNode child)
	{
	}
	
	/**
	 * Starts a hide on this node and its subtree, unless the node is already hidden (flagsB 1) or
	 * waiting on children. flagsB 1<<24 marks the node that begins the hide because its parent is
	 * not hiding; only that node gives up focus through tryChangeState. A node whose children are
	 * still hiding switches from flagsB 8 to waiting (1<<19), so tick completes the hide from the
	 * bottom up.
	 */
	public final void leaveState(int flags)
	{
		if(!this.isLocked() && !this.hasStateFlags(524288))
		{
			if(this.parent != null && !this.parent.isMenuOpen() || this.parent == null)
			{
				this.setAeFlag(16777216, true);
			}
			else
			{
				this.setAeFlag(16777216, false);
			}
			
			// With a two-way effect (extraFlags 1<<22), the caller's flags pick the exit
			// direction: 1<<28 sets bit 1<<20 and 1<<29 sets bit 1<<27. enterState maps the two
			// flags the opposite way round.
			if(this.isQueued() && (this.extraFlags & 4194304) != 0)
			{
				if((flags & 268435456) == 0)
				{
					if((flags & 536870912) != 0)
					{
						this.extraFlags = this.extraFlags & 0xf7efffff | 134217728;
					}
				}
				else
				{
					this.extraFlags = this.extraFlags & 0xf7efffff | 1048576;
				}
			}
			
			// Clearing 6 removes both the shown bit (2) and the showing bit (4).
			this.setAeFlag(6, false);
			SceneNode child = this.firstChild;
			// The onPrepare hook runs before any child starts to hide.
			this.onPrepare();
			this.setAeFlag(8, true);
			
			while(child != null)
			{
				child.leaveState(flags);
				if(child.hasStateFlags(8) || child.hasStateFlags(524288))
				{
					this.setAeFlag(524288, true);
				}
				
				child = child.nextSibling;
			}
			
			if(this.hasStateFlags(524288))
			{
				this.setAeFlag(8, false);
			}
			
			if(this.hasStateFlags(16777216))
			{
				this.tryChangeState(false, this.depth);
			}
			
			dirty = true;
		}
		
	}
	
	/**
	 * Starts a new show on every child whose state is above 0 and then sets that child to state 1.
	 * Children at state 0 are left alone.
	 */
	public void deactivateChildren(boolean keepFocus)
	{
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			if(child.state > 0)
			{
				child.enterState(0);
				child.state = 1;
			}
		}
	}
	
	/**
	 * flagsA 2056 is 8 and 2048: bit 8 lets tick run the countdown and updateHints while the node
	 * is shown, and bit 2048 makes paint set drawnThisFrame every frame. flagsB 1 starts the node
	 * hidden, with a 500-unit transition and alpha 256.
	 */
	public SceneNode(int number, int kind, int offsetX, int offsetY, int width, int height, int anchor)
	{
		this.depth = 1;
		this.flagsA = 2056;
		this.flagsB = 1;
		this.maxTimer = 500;
		this.timer = 500;
		this.alpha = 256;
		this.animId = -1;
		this.maskFlagsA = 1073741824;
		this.maskFlagsB = 536870912;
		this.maskFlagsC = 268435456;
		this.countdown = -1;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.kind = kind;
		this.number = number;
		this.anchor = anchor;
	}
	
	/**
	 * Node with number -1 and kind 8. flagsA 4 lets queryAction pass keys to computeScore.
	 */
	public SceneNode(int offsetX, int offsetY, int width, int height, int anchor)
	{
		this(-1, 8, offsetX, offsetY, width, height, anchor);
		this.setStateBit(4, true);
	}
	
	public final void tick(int elapsed)
	{
		// Hide transition: timer rises to maxTimer. Without an effect (flagsA 32) it jumps
		// straight to maxTimer, so advanceSelection runs in the same call. With an effect,
		// advanceSelection runs on the first tick after the timer reaches maxTimer.
		if(this.isMenuOpen())
		{
			if(!this.isQueued())
			{
				this.timer = this.maxTimer;
				this.alpha = 256;
			}
			
			if(this.timer >= this.maxTimer)
			{
				this.advanceSelection();
			}
			
			this.timer += elapsed;
			if(this.timer >= this.maxTimer)
			{
				this.timer = this.maxTimer;
				this.alpha = 256;
			}
		}
		
		// Show transition: timer falls to 0, and without an effect it starts at 0. At 0 the node
		// becomes shown (flagsB 2, with 4 and 256 cleared) and tells its parent, or settles itself
		// when it is the root.
		if(this.isTimed())
		{
			if(!this.isQueued())
			{
				this.timer = 0;
				this.alpha = 0;
			}
			
			if(this.timer <= 0)
			{
				this.alpha = 0;
				this.timer = 0;
				this.setAeFlag(260, false);
				this.setAeFlag(2, true);
				SceneNode child = this.firstChild;
				// flagsB 1<<20 means children are queued behind this node's show. Those marked 256
				// now start their own show.
				if(!this.hasStateFlags(1048576))
				{
					if(this.parent != null)
					{
						this.parent.onChildRemoved(this);
					}
					else
					{
						this.updateChildren(true);
					}
				}
				else
				{
					while(child != null)
					{
						if(child.hasStateFlags(256))
						{
							child.setAeFlag(257, false);
							child.setAeFlag(4, true);
						}
						
						child = child.nextSibling;
					}
				}
			}
			
			this.timer -= elapsed;
			if(this.timer <= 0)
			{
				this.timer = 0;
				this.alpha = 0;
			}
		}
		
		if(this.isQueued() && (this.isTimed() || this.isMenuOpen()))
		{
			// smoothstep easing of the timer progress
			int phase = this.timer * 256 / this.maxTimer * 77 >> 8;
			// phase runs from 0 to 77. At timer = maxTimer, phase is 77 and alpha is 256. At half
			// of maxTimer, phase is 38 and alpha is 68. At 0, alpha is 0.
			this.alpha = ((3 * (phase * phase) >> 8) - (2 * (phase * phase * phase) >> 16) << 8) / 56;
		}
		
		boolean ticking = false;
		// The countdown and updateHints run when the node has flagsA 8 and is shown, or has flagsA
		// 256 on its own.
		if((this.flagsA & 8) != 0)
		{
			ticking = true;
		}
		
		if(ticking && this.isCollidable() || this.hasFlags(256))
		{
			if(this.countdown != -1)
			{
				this.countdown -= elapsed;
				if(this.countdown < 0)
				{
					this.countdown = 0;
				}
			}
			
			this.updateHints(elapsed);
		}
		
		// Recursion into the first child and then into the next sibling reaches every later
		// sibling, so the stack grows with the length of a sibling chain.
		if(this.firstChild != null)
		{
			this.firstChild.tick(elapsed);
		}
		
		if(this.nextSibling != null)
		{
			this.nextSibling.tick(elapsed);
		}
		
	}
	
	/**
	 * Stops the music, then loads sounds 17 to 23 unless everything is already loaded (state 3). A
	 * sound that has already been tried returns at once from isSoundLoaded.
	 */
	public static final void loadCrowdSounds()
	{
		stopSound(0);
		if(soundState != 3)
		{
			isSoundLoaded(17);
			isSoundLoaded(18);
			isSoundLoaded(19);
			isSoundLoaded(20);
			isSoundLoaded(21);
			isSoundLoaded(22);
			isSoundLoaded(23);
			soundState = 2;
		}
	}
	
	/**
	 * Loads the music once; it does nothing in state 1 or 3.
	 */
	public static final void loadMusic()
	{
		if(soundState != 1 && soundState != 3)
		{
			musicPaused = false;
			isSoundLoaded(0);
			soundState = 1;
		}
	}
	
	/**
	 * Restarts the music only when BattleScreen.autoPlay is on and the music is not already
	 * playing.
	 */
	public static final void startMusic()
	{
		if(BattleScreen.autoPlay && !isSoundPlaying(0))
		{
			musicPaused = false;
			playSound(0);
		}
	}
	
	/**
	 * Allocates the player table once and marks sounds 0 and 17 to 23 in loadedFlags, for
	 * isSoundLoaded() to load on later calls.
	 */
	public static final void initSoundPlayers()
	{
		if(players == null)
		{
			players = new Player[24];
			loadedFlags |= 1;
			loadedFlags |= 0x20000;
			loadedFlags |= 0x40000;
			loadedFlags |= 0x80000;
			loadedFlags |= 0x100000;
			loadedFlags |= 0x200000;
			loadedFlags |= 0x400000;
			loadedFlags |= 0x800000;
		}
	}
	
	/**
	 * Shows the first child queued with flagsB 256, if there is one.
	 */
	public void activateTarget()
	{
		SceneNode child = this.findActiveChild(-1);
		if(child != null)
		{
			child.enterState(0);
		}
	}
	
	/**
	 * Runs when a child ends its hide. A child numbered 2 makes the static hud show, 0 does
	 * nothing, and any other number re-shows every child left at state 2.
	 */
	public void handleChildEvent(SceneNode child)
	{
		switch(child.number)
		{
			case 0:
				break;
			case 2:
				hud.enterState(0);
				break;
			default:
				for(SceneNode node = this.firstChild; node != null; node = node.nextSibling)
				{
					if(node.state == 2)
					{
						node.enterState(0);
					}
				}
				break;
		}
	}
	
	/**
	 * Collects getBonus from each node that requestTop marked, and clears the mark. A marked node
	 * without flagsB 1<<23 also gets flagsB 1024, and its ancestors get flagsB 2048; finishRemoval
	 * and refreshBusyFlag clear these busy bits later.
	 */
	public final int sumPendingValues()
	{
		int total = 0;
		if(this.hasStateFlags(8192))
		{
			this.setAeFlag(8192, false);
			total += this.getBonus();
			if(!this.hasStateFlags(8388608))
			{
				this.setAeFlag(1024, true);
				if(this.parent != null)
				{
					this.parent.setFlagRecursive(2048, true);
				}
			}
		}
		
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			total += child.sumPendingValues();
		}
		
		return total;
	}
	
	/**
	 * First child queued to show (flagsB 256) whose kind matches; -1 matches any kind. Returns
	 * null when there is none.
	 */
	public final SceneNode findActiveChild(int childId)
	{
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			if(child.hasStateFlags(256) && (childId == -1 || childId == child.kind))
			{
				return child;
			}
		}
		
		return null;
	}
	
	/**
	 * First child that is not hidden (no flagsB 1) with a matching kind, or null.
	 */
	public final SceneNode findChildById(int childId)
	{
		SceneNode child;
		for(child = this.firstChild; child != null; child = child.nextSibling)
		{
			if(!child.hasStateFlags(1) && (childId == -1 || childId == child.kind))
			{
				break;
			}
		}
		
		return child;
	}
	
	/**
	 * Same test as findChildById, applied to the siblings after this node.
	 */
	public final SceneNode findNextSibling(int siblingId)
	{
		SceneNode sibling;
		for(sibling = this.nextSibling; sibling != null; sibling = sibling.nextSibling)
		{
			if(!sibling.hasStateFlags(1) && (siblingId == -1 || siblingId == sibling.kind))
			{
				break;
			}
		}
		
		return sibling;
	}
	
	/**
	 * Example: with siblings 0, 1, 2 and 3, removing 1 renumbers the old 2 and 3 to 1 and 2. If
	 * the removed child held focus, focus moves to the first alive (flagsA 1) child, or to -1 when
	 * none is alive.
	 */
	public final SceneNode removeChild(SceneNode child)
	{
		SceneNode next = child.nextSibling;
		// Renumbering is done before detach, because detach clears the removed node's next link.
		int newIndex = child.index;
		SceneNode node = child.nextSibling;
		
		while(node != null)
		{
			node.index = newIndex++;
			node = node.nextSibling;
		}
		
		child.detach();
		if(child.index == this.activeIndex)
		{
			this.activeIndex = -1;
			
			for(node = this.firstChild; node != null; node = node.nextSibling)
			{
				if(node.isAlive())
				{
					this.activeIndex = node.index;
					break;
				}
			}
		}
		
		return next;
	}
	
	/**
	 * Depth-first search for the node that should get focus. Among the results from the children
	 * it keeps the one with the highest state, the earliest one on a tie. With no result, a node
	 * offers itself only if it is its parent's focused child, alive and shown.
	 */
	private SceneNode findActiveDescendant(boolean focused)
	{
		SceneNode child = this.firstChild;
		SceneNode best = null;
		
		while(true)
		{
			while(child != null)
			{
				boolean childFocused;
				if(child.index == this.activeIndex)
				{
					childFocused = true;
				}
				else
				{
					childFocused = false;
				}
				
				SceneNode found = child.findActiveDescendant(childFocused);
				if(found == null)
				{
					child = child.nextSibling;
				}
				else if(best != null)
				{
					if(found.state > best.state)
					{
						best = found;
						child = child.nextSibling;
					}
					else
					{
						child = child.nextSibling;
					}
				}
				else
				{
					best = found;
					child = child.nextSibling;
				}
			}
			
			if(best == null)
			{
				return focused && this.isAlive() && this.isCollidable() ? this : null;
			}
			
			return best;
		}
	}
	
	/**
	 * Pre-order search of this node, its subtree and then its later siblings, for kind nodeId and
	 * number nodeType. nodeType -1 compares a node's number with itself, so any number matches;
	 * e.g. findByNumber(12, -1) finds the first kind-12 node. Returns null when nothing matches.
	 */
	public final SceneNode findByNumber(int nodeId, int nodeType)
	{
		int wantedType;
		if(nodeType == -1)
		{
			wantedType = this.number;
		}
		else
		{
			wantedType = nodeType;
		}
		
		if(this.kind == nodeId && this.number == wantedType)
		{
			return this;
		}
		else
		{
			SceneNode found = null;
			if(this.firstChild != null)
			{
				found = this.firstChild.findByNumber(nodeId, nodeType);
			}
			
			if(found == null && this.nextSibling != null)
			{
				return this.nextSibling.findByNumber(nodeId, nodeType);
			}
			else
			{
				return found;
			}
		}
	}
	
	/**
	 * Appending walks to the last sibling and numbers the new node one past it; a first child gets
	 * index 0. focus moves activeIndex to the child only when the child is alive (flagsA 1).
	 */
	public final void addChild(SceneNode child, boolean atFront, boolean focus)
	{
		if(this.firstChild != null)
		{
			if(atFront)
			{
				child.nextSibling = this.firstChild;
				child.parent = this;
				this.firstChild.prevSibling = child;
				this.firstChild = child;
			}
			else
			{
				this.firstChild.insertSibling(child, false);
			}
		}
		else
		{
			child.parent = this;
			this.firstChild = child;
			this.firstChild.index = 0;
		}
		
		if(focus && child.isAlive())
		{
			this.activeIndex = child.index;
		}
		
	}
	
	/**
	 * With here false the call recurses to the end of the chain and appends there; with here true
	 * it inserts the node right after this one.
	 */
	private void insertSibling(SceneNode sibling, boolean here)
	{
		if(this.nextSibling != null)
		{
			if(here)
			{
				sibling.nextSibling = this.nextSibling;
				sibling.prevSibling = this;
				sibling.parent = this.parent;
				this.nextSibling.prevSibling = sibling;
				this.nextSibling = sibling;
			}
			else
			{
				this.nextSibling.insertSibling(sibling, false);
			}
		}
		else
		{
			sibling.prevSibling = this;
			sibling.parent = this.parent;
			this.nextSibling = sibling;
			this.nextSibling.index = this.index + 1;
		}
		
	}
	
	/**
	 * Ends a line: raises lineCount and sets wrapOverflow. Unless it is only measuring, it stores
	 * the buffered text and its width in slot line and empties the buffer. One trailing space is
	 * trimmed along with its width, so "ab " of width 25 with spaceWidth 5 is stored as "ab" with
	 * width 20.
	 */
	private static void flushLine(int line, int lineWidth, char[][] lines, int[] widths, StringBuffer text, boolean measureOnly)
	{
		++lineCount;
		wrapOverflow = true;
		if(!measureOnly)
		{
			char[][] targetLines;
			int[] targetWidths;
			if(line >= lines.length)
			{
				targetLines = new char[line + 1][];
				targetWidths = new int[line + 1];
				System.arraycopy(lines, 0, targetLines, 0, lines.length);
				System.arraycopy(widths, 0, targetWidths, 0, widths.length);
			}
			else
			{
				targetWidths = widths;
				targetLines = lines;
			}
			
			if(text.length() > 0 && text.charAt(text.length() - 1) == ' ')
			{
				text.setLength(text.length() - 1);
				lineWidth -= spaceWidth;
			}
			
			targetLines[line] = new char[text.length()];
			targetWidths[line] = lineWidth;
			text.getChars(0, text.length(), targetLines[line], 0);
			text.setLength(0);
		}
	}
	
	/**
	 * Moves the scanned word into the line and returns the new width. It adds spaceWidth when the
	 * word ended at a space (class 1); in measure-only mode it only computes the width. Clearing
	 * wrapOverflow marks the line as holding content.
	 */
	private static int appendWord(int charType, StringBuffer line, StringBuffer word, int width, boolean measureOnly)
	{
		wrapOverflow = false;
		if(!measureOnly)
		{
			line.append(word.toString());
			if(charType == 1)
			{
				line.append(' ');
				width += measureGlyph(' ');
			}
			
			word.setLength(0);
			return width;
		}
		else
		{
			return charType == 1 ? width + measureGlyph(' ') : width;
		}
	}
	
	/**
	 * Consumes bit 1<<28 of a key result by swapping focus between the two static panels. If hud
	 * is not shown but targetPanel is, hud takes focus and targetPanel hides. If hud is shown,
	 * deactivateAdvance hides it. Any other result passes through unchanged.
	 */
	public int resolveFlag(int flags)
	{
		if((flags & 268435456) != 0)
		{
			if(!hud.hasStateFlags(2))
			{
				if(targetPanel.hasStateFlags(2))
				{
					hud.state = 2;
					this.activeIndex = hud.index;
					targetPanel.leaveState(0);
					targetPanel.state = 0;
				}
			}
			else
			{
				deactivateAdvance();
			}
			
			return flags & 0xefffffff;
		}
		
		return flags;
	}
	
	/**
	 * Key 5 with modeFlags bit 30, key 12 with the sign bit, or key 15 with bit 28 all become 14.
	 * With bit 29, keys 2, 4, 6 and 8 become 17, 16, 18 and 19. Any other key is returned
	 * unchanged.
	 */
	public final int remapKey(int key)
	{
		if((this.modeFlags & 1073741824) == 0 || key != 5)
		{
			if((this.modeFlags & 536870912) != 0)
			{
				switch(key)
				{
					case 2:
						return 17;
					case 4:
						return 16;
					case 6:
						return 18;
					case 8:
						return 19;
					default:
						break;
				}
			}
			
			if(((this.modeFlags & -2147483648) == 0 || key != 12) && ((this.modeFlags & 268435456) == 0 || key != 15))
			{
				return key;
			}
		}
		
		return 14;
	}
	
	/**
	 * Builds a packed pair from the tree. The sibling chain answers first, then the subtree of a
	 * focusable node, and finally this node's own ids for halves that are still empty. Since only
	 * empty halves are filled, later siblings take precedence over children and children over this
	 * node.
	 */
	public final int combineFlags(int flags)
	{
		if(this.nextSibling != null)
		{
			flags |= this.nextSibling.combineFlags(flags);
		}
		
		if(this.isFocusable())
		{
			if(this.firstChild != null)
			{
				flags |= this.firstChild.combineFlags(flags);
			}
			
			if(this.getPrimaryIndex(this.packedIndex) != -1 && this.getPrimaryIndex(flags) == -1)
			{
				flags |= this.packedIndex & '\uffff';
			}
			
			if(this.getSecondaryIndex(this.packedIndex) != -1 && this.getSecondaryIndex(flags) == -1)
			{
				return flags | this.packedIndex & -65536;
			}
		}
		
		return flags;
	}
	
	/**
	 * Values are stored as value+1, so an empty half gives -1. Passing -1 reads this node's own
	 * packedIndex. Example: 0x00050003 gives secondary 4 and primary 2.
	 */
	public final int getSecondaryIndex(int packed)
	{
		if(packed == -1)
		{
			packed = this.packedIndex;
		}
		
		return (packed >> 16 & '\uffff') - 1;
	}
	
	public final int getPrimaryIndex(int packed)
	{
		if(packed == -1)
		{
			packed = this.packedIndex;
		}
		
		return (packed & '\uffff') - 1;
	}
	
	/**
	 * Face slots come in pairs: value*2 is the full image and value*2+1 the small one, which
	 * loadImage reads as /face<value>small.png. Example: encodeIndex(3, true) is 7.
	 */
	public static final int encodeIndex(int value, boolean small)
	{
		int encoded = value * 2;
		if(!small)
		{
			return encoded;
		}
		else
		{
			return encoded + 1;
		}
	}
	
	/**
	 * Writes "x" followed by the count, e.g. "x3", into the kind 7, number 13 node of the side's
	 * panel. Side 0 means the left panel and any other value the right.
	 */
	public static void setRackCount(int side, int count)
	{
		if(side == 0)
		{
			((TextInput)leftPlayerSprite.findByNumber(7, 13)).setText((new String((new StringBuffer()).append("x").append(Integer.toString(count)).toString())).toCharArray(), true);
		}
		else
		{
			((TextInput)rightPlayerSprite.findByNumber(7, 13)).setText((new String((new StringBuffer()).append("x").append(Integer.toString(count)).toString())).toCharArray(), true);
		}
		
	}
	
	/**
	 * Passes value to the side's kind 12 counter with true as the second argument;
	 * setOverlayValueOff passes false.
	 */
	public static void setOverlayValue(int side, int value)
	{
		if(side == 0)
		{
			((DigitCounter)leftPlayerSprite.findByNumber(12, -1)).adjustValue(value, true);
		}
		else
		{
			((DigitCounter)rightPlayerSprite.findByNumber(12, -1)).adjustValue(value, true);
		}
		
	}
	
	public static void setOverlayValueOff(int side, int value)
	{
		if(side == 0)
		{
			((DigitCounter)leftPlayerSprite.findByNumber(12, -1)).adjustValue(value, false);
		}
		else
		{
			((DigitCounter)rightPlayerSprite.findByNumber(12, -1)).adjustValue(value, false);
		}
		
	}
	
	/**
	 * The width is count units of the height of sprite slot 23, which is bit 30 plus 23. Count 2
	 * with a height of 12 gives 24.
	 */
	public static void setSlotWidth(int side, int count)
	{
		if(side != 0)
		{
			rightPlayerSprite.findByNumber(7, 12).width = count * getImageHeight(1073741847);
		}
		else
		{
			leftPlayerSprite.findByNumber(7, 12).width = count * getImageHeight(1073741847);
		}
		
	}
	
	/**
	 * Shows each side's level as a small face image (face bit 1<<29 plus encodeIndex). The kind 7,
	 * number 11 strips become (comboCount>>1)+1 units wide, so comboCount 5 gives 3 units, and the
	 * number 12 strips become empty.
	 */
	public static void resetBoard()
	{
		leftPlayerSprite.findByNumber(7, 3).setActiveSlot(536870912 | encodeIndex(BattleScreen.getLevel(0), true), 0, 0);
		rightPlayerSprite.findByNumber(7, 3).setActiveSlot(536870912 | encodeIndex(BattleScreen.getLevel(1), true), 0, 0);
		leftPlayerSprite.findByNumber(7, 11).width = ((BattleScreen.comboCount >> 1) + 1) * getImageHeight(1073741847);
		rightPlayerSprite.findByNumber(7, 11).width = ((BattleScreen.comboCount >> 1) + 1) * getImageHeight(1073741847);
		leftPlayerSprite.findByNumber(7, 12).width = 0;
		rightPlayerSprite.findByNumber(7, 12).width = 0;
	}
	
	/**
	 * Only the left side's level image is refreshed here; every strip is emptied, and the left
	 * counters are reset through the side-0 helpers.
	 */
	public static void clearBoard()
	{
		leftPlayerSprite.findByNumber(7, 3).setActiveSlot(536870912 | encodeIndex(BattleScreen.getLevel(0), true), 0, 0);
		leftPlayerSprite.findByNumber(7, 11).width = 0;
		rightPlayerSprite.findByNumber(7, 11).width = 0;
		leftPlayerSprite.findByNumber(7, 12).width = 0;
		rightPlayerSprite.findByNumber(7, 12).width = 0;
		setRackCount(0, 1);
		setSlotWidth(0, 0);
		setOverlayValueOff(0, 0);
	}
	
	/**
	 * Drops every image reference held in this subtree, children first: the drawn image through
	 * setActiveSlot(-1), then each whole mask. Clearing flagsB 1<<23 lets sumPendingValues flag
	 * the node again later.
	 */
	public final void releaseAll()
	{
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			child.releaseAll();
		}
		
		this.onRemove();
		this.setActiveSlot(-1, 0, 0);
		this.releaseSlot(this.maskFlagsA);
		this.releaseSlot(this.maskFlagsB);
		this.releaseSlot(this.maskFlagsC);
		this.setAeFlag(8388608, false);
	}
	
	/**
	 * Called when a child's show ends. If this node has children queued behind it (flagsB 1<<20),
	 * it checks whether any child is still showing (flagsB 4); once none is, it reports up the
	 * tree, or the root settles itself with updateChildren. Otherwise the child settles its own
	 * subtree, focused when it is the active index.
	 */
	public final void onChildRemoved(SceneNode child)
	{
		this.onAttach(child);
		if(this.hasStateFlags(1048576))
		{
			this.setAeFlag(1048576, false);
			for(SceneNode node = this.firstChild; node != null; node = node.nextSibling)
			{
				if(node.hasStateFlags(4))
				{
					this.setAeFlag(1048576, true);
				}
			}
			
			if(!this.hasStateFlags(1048576))
			{
				if(this.parent == null)
				{
					this.updateChildren(true);
					return;
				}
				
				this.parent.onChildRemoved(this);
			}
			
			return;
		}
		
		boolean focused;
		if(child.index == this.activeIndex)
		{
			focused = true;
		}
		else
		{
			focused = false;
		}
		
		child.updateChildren(focused);
	}
	
	/**
	 * Recomputes flagsB 2048 from the children's 1024 and 2048 bits. It climbs to the parent only
	 * while the bit ends up clear, so a busy ancestor keeps its mark.
	 */
	public final void refreshBusyFlag()
	{
		this.setAeFlag(2048, false);
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			if(child.hasStateFlags(1024) || child.hasStateFlags(2048))
			{
				this.setAeFlag(2048, true);
			}
		}
		
		if(!this.hasStateFlags(2048) && this.parent != null)
		{
			this.parent.refreshBusyFlag();
		}
	}
	
	/**
	 * Returns true once nothing in the subtree blocks. Each node with flagsB 1024 clears it,
	 * refreshes its ancestors' busy bits and gets flagsB 1<<23. A kind-1 node first pushes
	 * MainCanvas.loadProgress to loadTotal and returns false, so it finishes on the next call.
	 * isInteractable returning false holds a flagged node back.
	 */
	public final boolean finishRemoval()
	{
		if(!this.hasStateFlags(1024) || this.isDisabled() || this.isInteractable())
		{
			for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
			{
				if(!child.finishRemoval())
				{
					return false;
				}
			}
			
			if(this.hasStateFlags(1024) && this.isDisabled() && !this.isInteractable())
			{
				return false;
			}
			
			if(this.hasStateFlags(1024))
			{
				if(this.kind == 1 && MainCanvas.loadProgress < MainCanvas.loadTotal)
				{
					MainCanvas.loadProgress = MainCanvas.loadTotal;
					return false;
				}
				
				this.setAeFlag(1024, false);
				this.refreshBusyFlag();
				this.setAeFlag(8388608, true);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Settles a subtree after a show. deactivateChildren restarts shows on children that have a
	 * state, then every shown child (flagsB 2) settles in turn. If nothing below took focus, this
	 * node is focused and no child is active, the node takes focus with tryChangeState(true).
	 * Returns whether focus was set anywhere.
	 */
	public final boolean updateChildren(boolean focused)
	{
		if(this.hasStateFlags(16777216))
		{
			this.setAeFlag(16777216, false);
		}
		
		boolean keepFocus;
		if(focused && this.isAlive())
		{
			keepFocus = true;
		}
		else
		{
			keepFocus = false;
		}
		
		boolean changed = false;
		this.deactivateChildren(keepFocus);
		for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
		{
			if(child.hasStateFlags(2))
			{
				boolean childFocused;
				if(child.index == this.activeIndex)
				{
					childFocused = true;
				}
				else
				{
					childFocused = false;
				}
				
				if(child.updateChildren(childFocused))
				{
					changed = true;
				}
			}
		}
		
		if(this.activeIndex == -1 && focused && !changed)
		{
			this.tryChangeState(true, this.depth);
			return true;
		}
		
		return changed;
	}
	
	/**
	 * Moves focus, which flagsB 32 marks. Releasing it from a focused node first releases its
	 * subtree, and fails if any node there refuses; a node refuses while it has flagsA 2, is shown
	 * and its depth exceeds minPriority. Taking focus on an unfocused node first asks the parent;
	 * a focused parent releases its focused children, so focus stays on one branch.
	 */
	public final boolean tryChangeState(boolean activate, int minPriority)
	{
		if(this.isFocusable() && !activate)
		{
			int locked;
			if((this.flagsA & 2) != 0)
			{
				locked = 1;
			}
			else
			{
				locked = 0;
			}
			
			if(locked == 0 || !this.isCollidable() || this.depth <= minPriority)
			{
				for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
				{
					if(!child.tryChangeState(false, minPriority))
					{
						return false;
					}
				}
				
				this.onEnter();
				this.setAeFlag(32, activate);
				return true;
			}
		}
		else
		{
			if(this.isFocusable() || !activate)
			{
				if(this.isFocusable() && activate)
				{
					for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
					{
						if(child.isFocusable() && !child.tryChangeState(false, minPriority))
						{
							return false;
						}
					}
					
					return true;
				}
				
				return true;
			}
			
			if(this.parent == null || this.parent.tryChangeState(activate, minPriority))
			{
				this.activateTarget();
				this.setAeFlag(32, activate);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Base answer for an accepted key; subclasses return a nonzero value to claim it.
	 */
	public int computeScore(int key, int param, boolean repeat)
	{
		return 0;
	}
	
	/**
	 * Routes a key through the tree. A node in transition (flagsB 4, 8 or 3072) answers 1<<26 at
	 * once. A shown node that is focused or has flagsA 32768 lets its children answer first. Then
	 * it scores the key itself if flagsA 4 and modeFlags bit 1<<key are set, and the event is not
	 * a repeat unless flagsA 128 allows repeats. A result without bit 1<<24 passes on to the next
	 * sibling.
	 */
	public final int queryAction(int key, int param, boolean repeat)
	{
		// Keys 12 and 13 are dropped while the matching GameField panel has number -1.
		if(key == 12 && GameField.leftPanel.number == -1 || key == 13 && GameField.rightPanel.number == -1)
		{
			return 0;
		}
		else
		{
			int result = 0;
			if(this.isTimed() || this.isMenuOpen() || this.isAnimating())
			{
				return 67108864;
			}
			else
			{
				if(this.isCollidable() && (this.isFocusable() || this.hasFlags(32768)))
				{
					if(this.firstChild != null)
					{
						result = this.firstChild.queryAction(key, param, repeat);
					}
					
					if(result == 0 && (!repeat || this.hasFlags(128)) && this.hasFlags(4))
					{
						int mappedKey = this.remapKey(key);
						boolean accepted;
						if((this.modeFlags & 1 << key) != 0)
						{
							accepted = true;
						}
						else
						{
							accepted = false;
						}
						
						if(accepted)
						{
							result = this.computeScore(mappedKey, param, repeat);
						}
					}
					
					// flagsA 131072 adds bit 1<<24, which stops the search at this node, for every
					// key except 13.
					if(this.hasFlags(131072) && key != 13)
					{
						result |= 16777216;
					}
					
					if(result != 0)
					{
						result = this.resolveFlag(result);
					}
				}
				
				if((result & 16777216) == 0 && this.nextSibling != null)
				{
					return this.nextSibling.queryAction(key, param, repeat);
				}
				
				return result;
			}
		}
	}
	
	/**
	 * Breaks text into lines at most maxWidth wide, word by word, and returns the line count, or
	 * -1 when it pauses. With measureOnly it only counts lines in lineCount. With resume it
	 * restarts from lineCount and textPos, reports progress, and after 30 characters pauses at the
	 * next finished line. Example, with glyphs 10 wide, spaceWidth 5 and maxWidth 50: "ab cdef"
	 * gives "ab" (width 20) and "cdef" (width 40), and the call returns 2.
	 */
	public static int wrapText(char[][] lines, int[] widths, char[] text, int length, int maxWidth, boolean measureOnly, boolean resume)
	{
		int charType = 0;
		StringBuffer line = null;
		int pos = 0;
		int wordLen = 0;
		int lineIndex = 0;
		int lineWidth = 0;
		int processed = 0;
		StringBuffer word = null;
		if(!measureOnly)
		{
			word = new StringBuffer(0);
			line = new StringBuffer(0);
		}
		
		if(resume)
		{
			lineIndex = lineCount;
			pos = textPos;
		}
		
		while(pos < length)
		{
			textPos = pos;
			if(resume)
			{
				int progress;
				if(!measureOnly)
				{
					// Progress counts the measuring pass as the first text.length positions and
					// the layout pass as the positions after them.
					progress = text.length + pos;
				}
				else
				{
					progress = pos;
				}
				
				MainCanvas.loadProgress = progress;
			}
			
			// yield after a chunk of work so the caller can continue later
			if(resume && processed >= 30 && wrapOverflow)
			{
				wrapOverflow = false;
				textPos -= wordLen;
				return -1;
			}
			
			int hyphenPos = 0;
			wordLen = 0;
			char ch = text[pos];
			int breakPos = 0;
			int wordWidth = 0;
			if(!measureOnly)
			{
				word.setLength(0);
			}
			
			boolean scanning = true;
			while(scanning)
			{
				charType = charClass(ch);
				// A space or a newline ends the word. Only an empty word takes the delimiter
				// itself, so repeated spaces are not lost.
				if(charType == 1 || charType == 10)
				{
					if(!measureOnly && word.length() == 0)
					{
						word.append(ch);
					}
					
					scanning = false;
				}
				else
				{
					int glyphWidth = measureGlyph(ch);
					if(wordWidth + glyphWidth <= maxWidth)
					{
						// Break characters (class 2) and soft hyphens (class 3) are not drawn;
						// only their positions are kept as possible cut points.
						if(charType == 2)
						{
							breakPos = wordLen;
						}
						else if(charType == 3)
						{
							hyphenPos = wordLen;
						}
						else
						{
							if(!measureOnly)
							{
								word.append(ch);
							}
							
							wordWidth += glyphWidth;
						}
						
						++wordLen;
						if(pos + wordLen < length)
						{
							ch = text[pos + wordLen];
						}
						else
						{
							charType = 10;
							scanning = false;
						}
					}
					else
					{
						// The word alone is wider than maxWidth. It is cut at the last soft
						// hyphen, with a visible '-' added, else at the last break point, else
						// just before the character that overflowed.
						if(hyphenPos != 0)
						{
							if(!measureOnly)
							{
								wordLen = hyphenPos;
								word.setLength(hyphenPos);
								word.append('-');
							}
							else
							{
								wordLen = hyphenPos;
							}
						}
						else if(breakPos != 0)
						{
							if(!measureOnly)
							{
								word.setLength(breakPos);
								wordLen = breakPos;
							}
							else
							{
								wordLen = breakPos;
							}
						}
						else
						{
							// This decrement cancels the ++wordLen below, which normally steps
							// over the delimiter, so the character that did not fit begins the
							// next word.
							--wordLen;
						}
						
						scanning = false;
					}
				}
			}
			
			int nextLine;
			// The word does not fit on the current line. On an empty line it becomes a line of its
			// own; otherwise the current line is flushed and the word starts the next one.
			if(lineWidth + wordWidth >= maxWidth)
			{
				if(lineWidth <= 0)
				{
					flushLine(lineIndex, appendWord(charType, line, word, wordWidth, measureOnly), lines, widths, line, measureOnly);
					lineWidth = 0;
					nextLine = lineIndex + 1;
				}
				else
				{
					nextLine = lineIndex + 1;
					flushLine(lineIndex, lineWidth, lines, widths, line, measureOnly);
					lineWidth = appendWord(charType, line, word, wordWidth, measureOnly);
				}
			}
			else
			{
				nextLine = lineIndex;
				lineWidth = appendWord(charType, line, word, lineWidth + wordWidth, measureOnly);
			}
			
			++wordLen;
			pos += wordLen;
			processed += wordLen;
			// A newline, or the end of the text, closes the current line.
			if(charType == 10)
			{
				flushLine(nextLine, lineWidth, lines, widths, line, measureOnly);
				lineWidth = 0;
				lineIndex = nextLine + 1;
				wordLen = 0;
			}
			else
			{
				lineIndex = nextLine;
			}
		}
		
		return lineIndex;
	}
	
	/**
	 * Paints this node, its subtree and its later siblings. The position is the parent origin plus
	 * the offsets, moved by the transition effect and then by anchor, which uses the MIDP Graphics
	 * bits (1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM). Children are painted only when the node is
	 * paintable (flagsB 64) and its rectangle survives pushClip. Any Throwable is printed and ends
	 * the rest of this chain.
	 */
	public final void paint(Graphics graphics, int parentX, int parentY, int parentWidth, int parentHeight, boolean forceRepaint)
	{
		try
		{
			int baseX = parentX + this.offsetX;
			int baseY = parentY + this.offsetY;
			this.drawWidth = this.width;
			this.drawHeight = this.height;
			int siblingWidth = MainCanvas.screenWidth;
			this.screenX = baseX;
			this.screenY = baseY;
			int alwaysRepaint;
			if((this.flagsA & 2048) == 0)
			{
				alwaysRepaint = 0;
			}
			else
			{
				alwaysRepaint = 1;
			}
			
			if(alwaysRepaint != 0)
			{
				this.drawnThisFrame = true;
			}
			
			if(this.isPaintable())
			{
				// Effects scale with alpha, where 0 is shown and 256 is hidden. 1<<29 slides by
				// the getOffset distance (1<<25 across, 1<<26 down, reversed by 1<<20). 1<<30
				// squashes toward the vertical centre: height 40 at alpha 128 draws 20 rows,
				// starting 10 below baseY. 1<<28 shifts the node diagonally while it is not shown.
				if(this.isQueued())
				{
					int effect = this.extraFlags;
					if((effect & 536870912) == 0)
					{
						if((effect & 1073741824) == 0)
						{
							if((effect & -2147483648) == 0)
							{
								if((effect & 268435456) != 0 && !this.hasStateFlags(2))
								{
									this.screenY = baseY + this.getOffset();
									this.screenX = baseX + this.getOffset();
								}
							}
							else
							{
								this.drawHeight = this.height;
								this.screenY = baseY;
								this.screenX = baseX;
							}
						}
						else
						{
							this.drawHeight = this.height - (this.height * this.alpha >> 8);
							this.screenY = baseY + (this.height >> 1) - (this.drawHeight >> 1);
							this.screenX = baseX;
						}
					}
					else
					{
						if((effect & 33554432) == 0)
						{
							if((effect & 67108864) != 0)
							{
								// Example: a distance of 60 at alpha 128 moves baseY by 30.
								// paintExtra then receives the moved origin.
								int distance = this.getOffset();
								if((this.extraFlags & 1048576) == 0)
								{
									baseY += distance * this.alpha >> 8;
								}
								else
								{
									baseY -= distance * this.alpha >> 8;
								}
							}
						}
						else
						{
							int distance = this.getOffset();
							if((this.extraFlags & 1048576) != 0)
							{
								baseX -= distance * this.alpha >> 8;
							}
							else
							{
								baseX += distance * this.alpha >> 8;
							}
						}
						
						this.screenY = baseY;
						this.screenX = baseX;
					}
				}
				
				// Anchor offsets use the full width and height, even while the squash effect
				// shrinks drawHeight.
				if((this.anchor & 1) == 0)
				{
					if((this.anchor & 8) != 0)
					{
						this.screenX -= this.width;
					}
				}
				else
				{
					this.screenX -= this.width >> 1;
				}
				
				if((this.anchor & 2) == 0)
				{
					if((this.anchor & 32) != 0)
					{
						this.screenY -= this.height;
					}
				}
				else
				{
					this.screenY -= this.height >> 1;
				}
				
				if(this.isPaintable())
				{
					if(this.isInteractive())
					{
						drawWithClip(graphics, this.screenX, this.screenY, this.drawWidth, this.drawHeight);
						drawWithClip(graphics, this.screenX, this.screenY, this.drawWidth, this.drawHeight);
					}
					
					// Children are placed from this node's screen position minus shadowOffset. The
					// shift is vertical, except for a kind-2 ScrollableMenu with flags bit 16,
					// where it is horizontal.
					if(pushClip(graphics, this.screenX, this.screenY, this.drawWidth, this.drawHeight))
					{
						// paintExtra draws before the children and paintOverlay after them, both
						// inside this node's clip. popClip then goes back to the parent's clip.
						this.paintExtra(graphics, baseX, baseY, this.drawnThisFrame | forceRepaint);
						if(this.firstChild != null)
						{
							int shiftX = 0;
							int shiftY = this.shadowOffset;
							if(this.kind == 2 && (((ScrollableMenu)this).flags & 16) != 0)
							{
								shiftY = 0;
								shiftX = this.shadowOffset;
							}
							
							this.firstChild.paint(graphics, this.screenX - shiftX, this.screenY - shiftY, this.width, this.height, forceRepaint | this.drawnThisFrame);
						}
						
						this.paintOverlay(graphics);
						popClip(graphics);
					}
				}
			}
			
			// drawnThisFrame lasts for one paint only.
			this.drawnThisFrame = false;
			if(this.nextSibling != null)
			{
				// Siblings get the same parent origin, not this node's position.
				this.nextSibling.paint(graphics, parentX, parentY, siblingWidth, parentHeight, forceRepaint);
			}
		}
		catch(Throwable error)
		{
			error.printStackTrace();
		}
	}
	
	/**
	 * Swaps the node's image. The old id's slot is released and the new one acquired, each id
	 * being turned into its table bit plus 1 << index. The node grows to fit the image but never
	 * shrinks. An id of -1 only releases.
	 */
	public final void setActiveSlot(int id, int index, int flags)
	{
		if(id != this.animId)
		{
			if(this.animId != -1 || id == -1)
			{
				this.releaseSlot(this.animId & 1879048192 | 1 << (this.animId & 0x8fffffff));
			}
			
			this.animId = id;
			this.activeSlot = index;
			if(id != -1)
			{
				this.acquireBits(id & 1879048192 | 1 << (id & 0x8fffffff));
				if(this.width < getImageWidth(id))
				{
					this.width = getImageWidth(id);
				}
				
				if(this.height < getImageHeight(id))
				{
					this.height = getImageHeight(id);
				}
			}
		}
		
	}
	
	/**
	 * Releases the slots named by a table bit plus a slot mask, but only those this node holds, so
	 * releasing twice never takes a count below its holders. A count that reaches 0 removes the
	 * slot from the wanted mask, and reloadDirtyImages frees the image later. Example: a node
	 * holding sprite slots 3 and 5, given (1<<30)|(1<<3), still holds slot 5.
	 */
	public final void releaseSlot(int slots)
	{
		if((slots & 1879048192) != 0)
		{
			int bits = slots & 0x8fffffff;
			int slot;
			if((slots & 1073741824) == 0)
			{
				if((slots & 536870912) != 0)
				{
					if((this.maskFlagsB & 0x8fffffff) != 0)
					{
						for(slot = 0; slot < 22; ++slot)
						{
							if((this.maskFlagsB & 1 << slot) != 0 && (bits & 1 << slot) != 0 && imageRefCountB[slot] > 0)
							{
								--imageRefCountB[slot];
								if(imageRefCountB[slot] == 0)
								{
									loadedMaskB &= ~(1 << slot);
								}
							}
						}
						
						this.maskFlagsB &= ~bits;
					}
				}
				else if((this.maskFlagsC & 0x8fffffff) != 0)
				{
					for(slot = 0; slot < 13; ++slot)
					{
						if((this.maskFlagsC & 1 << slot) != 0 && (bits & 1 << slot) != 0 && imageRefCountC[slot] > 0)
						{
							--imageRefCountC[slot];
							if(imageRefCountC[slot] == 0)
							{
								loadedMaskC &= ~(1 << slot);
							}
						}
					}
					
					this.maskFlagsC &= ~bits;
				}
			}
			else if((this.maskFlagsA & 0x8fffffff) != 0)
			{
				for(slot = 0; slot < 32; ++slot)
				{
					if((this.maskFlagsA & 1 << slot) != 0 && (bits & 1 << slot) != 0 && imageRefCountA[slot] > 0)
					{
						--imageRefCountA[slot];
						if(imageRefCountA[slot] == 0)
						{
							loadedMaskA &= ~(1 << slot);
						}
					}
				}
				
				this.maskFlagsA &= ~bits;
			}
		}
		
	}
	
	/**
	 * Builds the shared panels once and appends them to this node, so the first caller becomes
	 * their parent. Each gets flagsA 512, which enterState skips, so showing this node does not
	 * show them; the static helpers show and hide them one by one. It uses image sizes, ballRadius
	 * and lineHeight, so loadImages and the font must already be loaded.
	 */
	public void createSprites()
	{
		if(leftPlayerSprite == null)
		{
			leftPlayerSprite = new MenuScreen(14, 0, 0, this.width >> 1, 0, 20, false, false);
			leftPlayerSprite.setImage(571473920, this.width >> 1);
			leftPlayerSprite.setStateBit(512, true);
			leftPlayerSprite.buildItems();
			this.addChild(leftPlayerSprite, false, false);
		}
		
		if(rightPlayerSprite == null)
		{
			rightPlayerSprite = new MenuScreen(15, 0, 0, this.width >> 1, 0, 20, false, false);
			rightPlayerSprite.setImage(571473920, this.width >> 1);
			rightPlayerSprite.setStateBit(512, true);
			rightPlayerSprite.buildItems();
			this.addChild(rightPlayerSprite, false, false);
		}
		
		if(targetPanel == null)
		{
			targetPanel = new BladeAimScreen(this.width >> 1, this.height >> 1);
			targetPanel.setStateBit(512, true);
			this.addChild(targetPanel, false, false);
		}
		
		if(hud == null)
		{
			hud = new StatusBar(this.width, this.height >> 1);
			hud.setStateBit(512, true);
			this.addChild(hud, false, false);
		}
		
		if(meterSprite == null)
		{
			meterSprite = new BallTray(0, ballRadius + lineHeight * 2 - 0, getImageWidth(1073741830), getImageHeight(1073741830), 20);
			meterSprite.setStateBit(512, true);
			this.addChild(meterSprite, false, false);
		}
		
		if(menuSprite == null)
		{
			menuSprite = new DigitCounter(1, this.width >> 1, 0, 17, 3, true);
			menuSprite.setStateBit(512, true);
			menuSprite.setMeterValue(2, 10);
			menuSprite.reset();
			this.addChild(menuSprite, false, false);
		}
		
	}
	
	/**
	 * Tears down the sibling chain after this node and every subtree below it, calling onRemove on
	 * each node. On a node that is still linked, it also cuts the link from the previous sibling.
	 */
	public final void destroy()
	{
		if(this.nextSibling != null)
		{
			this.nextSibling.destroy();
			this.nextSibling = null;
		}
		
		this.nextSibling = null;
		if(this.prevSibling != null)
		{
			this.prevSibling.nextSibling = null;
			this.prevSibling = null;
		}
		
		this.onRemove();
		if(this.firstChild != null)
		{
			this.firstChild.destroy();
			this.firstChild = null;
		}
		
		this.firstChild = null;
		this.parent = null;
	}
	
	/**
	 * Destroys every child and leaves this node in place.
	 */
	public final void destroyChildren()
	{
		if(this.firstChild != null)
		{
			this.firstChild.destroy();
			this.firstChild = null;
		}
		
	}
	
	/**
	 * Destroys every later sibling and leaves this node and its children in place.
	 */
	public final void destroySiblings()
	{
		if(this.nextSibling != null)
		{
			this.nextSibling.destroy();
			this.nextSibling = null;
		}
		
		System.gc();
	}
	
	/**
	 * On the first call it allocates the three image tables with zeroed reference counts. Each
	 * sprite is then loaded only to record its size and dropped again; reloadDirtyImages loads
	 * sprites when nodes ask for them. It then derives the shared sizes: the StatusBar meter from
	 * slot 1, the BladeAimScreen values from slots 0, 9 and 10, faceHeight from /face0.png,
	 * ballRadius from /face0small.png, and the icon size from the first icon.
	 */
	public static final void loadImages()
	{
		if(spriteImages == null)
		{
			spriteImages = new Image[26];
			imageSizes = new int[26][2];
			
			for(int slot = 0; slot < 26; ++slot)
			{
				imageSizes[slot][0] = 0;
				imageSizes[slot][1] = 0;
				imageRefCountA[slot] = 0;
			}
		}
		
		if(faceImages == null)
		{
			faceImages = new Image[22];
			
			for(int slot = 0; slot < 22; ++slot)
			{
				imageRefCountB[slot] = 0;
			}
		}
		
		if(iconImages == null)
		{
			iconImages = new Image[13];
			
			for(int slot = 0; slot < 13; ++slot)
			{
				imageRefCountC[slot] = 0;
			}
		}
		
		loadImage(1073741842);
		imageSizes[18][0] = spriteImages[18].getWidth();
		imageSizes[18][1] = spriteImages[18].getHeight();
		loadImage(1073741842);
		
		for(int slot = 0; slot < 26; ++slot)
		{
			if(loadImage(1073741824 | slot))
			{
				imageSizes[slot][0] = spriteImages[slot].getWidth();
				imageSizes[slot][1] = spriteImages[slot].getHeight();
				// The id built here carries bit 30, so only the sprite branch runs and the image
				// just measured is released.
				int imageId = 1073741824 | slot;
				int imageIndex = imageId & 0x8fffffff;
				if((imageId & 1073741824) == 0)
				{
					if((imageId & 536870912) == 0)
					{
						if((imageId & 268435456) != 0)
						{
							iconImages[imageIndex] = null;
						}
					}
					else
					{
						faceImages[imageIndex] = null;
					}
				}
				else
				{
					spriteImages[imageIndex] = null;
				}
				
				System.gc();
			}
		}
		
		StatusBar.meterWidth = getImageWidth(1073741825);
		StatusBar.meterHeight = getImageHeight(1073741825);
		BladeAimScreen.modeIconHeight = getImageHeight(1073741833);
		BladeAimScreen.modeIconWidth = getImageWidth(1073741833);
		if(BladeAimScreen.modeIconHeight < getImageHeight(1073741834))
		{
			BladeAimScreen.modeIconHeight = getImageHeight(1073741834);
		}
		
		if(BladeAimScreen.modeIconWidth < getImageWidth(1073741834))
		{
			BladeAimScreen.modeIconWidth = getImageWidth(1073741834);
		}
		
		BladeAimScreen.discSize = getImageHeight(1073741824);
		// markerTravel is two fifths of discSize; e.g. 50 gives 20.
		BladeAimScreen.markerTravel = BladeAimScreen.discSize * 2 / 5;
		DigitCounter.loadStringTable();
		
		try
		{
			faceHeight = BoundedInputStream.loadImage("/face0.png").getHeight();
			System.gc();
			ballRadius = BoundedInputStream.loadImage("/face0small.png").getHeight();
			System.gc();
			Image icon = BoundedInputStream.loadImage(iconPaths[0]);
			iconHeight = icon.getHeight();
			iconWidth = icon.getWidth();
			System.gc();
		}
		catch(Throwable error)
		{
			System.gc();
			resourcesFailed = true;
			return;
		}
		
		System.gc();
		resourcesFailed = true;
	}
	
	/**
	 * Adds references for the slots named by a table bit plus a slot mask, counting only slots
	 * this node does not already hold, so asking twice adds one reference. Example: a node holding
	 * face slot 2, given (1<<29)|0b110, raises only slot 1's count.
	 */
	public final void acquireBits(int slots)
	{
		if((slots & 1879048192) != 0)
		{
			int bits = slots & 0x8fffffff;
			int added;
			if((slots & 1073741824) == 0)
			{
				if((slots & 536870912) != 0)
				{
					added = bits & ~this.maskFlagsB;
					if(added != 0)
					{
						for(int slot = 0; slot < 22; ++slot)
						{
							if((added & 1 << slot) != 0 && (this.maskFlagsB & 1 << slot) == 0)
							{
								++imageRefCountB[slot];
							}
						}
						
						loadedMaskB |= added;
						this.maskFlagsB |= added;
					}
				}
			}
			else
			{
				added = bits & ~this.maskFlagsA;
				if(added != 0)
				{
					for(int slot = 0; slot < 26; ++slot)
					{
						if((added & 1 << slot) != 0 && (this.maskFlagsA & 1 << slot) == 0)
						{
							++imageRefCountA[slot];
							loadedMaskA |= 1 << slot;
							this.maskFlagsA |= 1 << slot;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * flagsB 32, which tryChangeState sets and clears.
	 */
	public final boolean isFocusable()
	{
		return (this.flagsB & 32) != 0;
	}
	
	/**
	 * flagsA 32, set by setImage when an effect is given. Without it a transition finishes in a
	 * single tick.
	 */
	public boolean isQueued()
	{
		return (this.flagsA & 32) != 0;
	}
	
	/**
	 * flagsA 8192: paint fills the background through drawWithClip, and enterState takes a
	 * reference on sprite slot 8.
	 */
	public final boolean isInteractive()
	{
		return (this.flagsA & 8192) != 0;
	}
	
	public final boolean isDisabled()
	{
		return (this.flagsA & 4096) != 0;
	}
	
	/**
	 * True when either flagsB 1024 or 2048, the busy bits of sumPendingValues, is set.
	 */
	public final boolean isAnimating()
	{
		return (this.flagsB & 3072) != 0;
	}
	
	/**
	 * For each table, loads every wanted image that is absent and frees every loaded image that no
	 * node references, then returns the milliseconds spent. A sprite that fails to load is removed
	 * from loadedMaskA.
	 */
	public static final int reloadDirtyImages()
	{
		System.gc();
		long start = System.currentTimeMillis();
		if(spriteImages == null)
		{
			spriteImages = new Image[26];
		}
		
		if(faceImages == null)
		{
			faceImages = new Image[20];
		}
		
		if(iconImages == null)
		{
			iconImages = new Image[13];
		}
		
		// The two tests together hold exactly when the wanted mask and the loaded mask differ.
		if((loadedMaskA & imageLoadedMask) != loadedMaskA || (loadedMaskA & imageLoadedMask) != imageLoadedMask)
		{
			for(int slot = 0; slot < 26; ++slot)
			{
				if((imageLoadedMask & 1 << slot) == 0 && imageRefCountA[slot] > 0)
				{
					if(loadImage(1073741824 | slot))
					{
						imageLoadedMask |= 1 << slot;
					}
					else
					{
						loadedMaskA &= ~(1 << slot);
					}
				}
				else if((imageLoadedMask & 1 << slot) != 0 && imageRefCountA[slot] == 0)
				{
					if(spriteImages == null)
					{
						break;
					}
					
					spriteImages[slot] = null;
					System.gc();
					imageLoadedMask &= ~(1 << slot);
				}
			}
		}
		
		if((loadedMaskB & faceImageMask) != loadedMaskB || (loadedMaskB & faceImageMask) != faceImageMask)
		{
			for(int slot = 0; slot < 22; ++slot)
			{
				if((faceImageMask & 1 << slot) == 0 && imageRefCountB[slot] > 0)
				{
					if(loadImage(536870912 | slot))
					{
						faceImageMask |= 1 << slot;
					}
					else
					{
						faceImageMask &= ~(1 << slot);
					}
				}
				else if((faceImageMask & 1 << slot) != 0 && imageRefCountB[slot] == 0)
				{
					if(faceImages == null)
					{
						break;
					}
					
					faceImages[slot] = null;
					System.gc();
					faceImageMask &= ~(1 << slot);
				}
			}
		}
		
		if((loadedMaskC & cornerImageMask) != loadedMaskC || (loadedMaskC & cornerImageMask) != cornerImageMask)
		{
			for(int slot = 0; slot < 13; ++slot)
			{
				if((cornerImageMask & 1 << slot) == 0 && imageRefCountC[slot] > 0)
				{
					if(!loadImage(268435456 | slot))
					{
						cornerImageMask &= ~(1 << slot);
					}
					else
					{
						cornerImageMask |= 1 << slot;
					}
				}
				else if((cornerImageMask & 1 << slot) != 0 && imageRefCountC[slot] == 0)
				{
					if(iconImages == null)
					{
						break;
					}
					
					iconImages[slot] = null;
					System.gc();
					cornerImageMask &= ~(1 << slot);
				}
			}
		}
		
		return (int)(System.currentTimeMillis() - start);
	}
	
	/**
	 * True when any table's wanted and loaded masks differ. drawWithClip checks it so that images
	 * reload just before painting.
	 */
	public static final boolean hasDirtyImages()
	{
		return (loadedMaskA & imageLoadedMask) != loadedMaskA || (loadedMaskA & imageLoadedMask) != imageLoadedMask || (loadedMaskB & faceImageMask) != loadedMaskB || (loadedMaskB & faceImageMask) != faceImageMask || (loadedMaskC & cornerImageMask) != loadedMaskC || (loadedMaskC & cornerImageMask) != cornerImageMask;
	}
	
	/**
	 * Drives the static meter node. needsRefresh shows it with the current BattleScreen flags once
	 * it is fully hidden (flagsB 1). pendingRelease hides it once it is shown and BallTray is not
	 * animating. Within one call, showing is checked first.
	 */
	public void updateHints(int elapsed)
	{
		if(needsRefresh && meterSprite.hasStateFlags(1))
		{
			BallTray.setSelectedBall(BattleScreen.getFlags());
			needsRefresh = false;
			meterSprite.enterState(0);
			meterSprite.state = 1;
			return;
		}
		
		if(pendingRelease && meterSprite.isCollidable() && !BallTray.animating)
		{
			pendingRelease = false;
			meterSprite.leaveState(0);
			meterSprite.state = 0;
		}
		
	}
	
	/**
	 * While this node is shown, the chosen side's panel starts showing at state 1. Otherwise only
	 * its state is set to 2, which handleChildEvent later uses to re-show children.
	 */
	public void setSideState(int side)
	{
		if(this.isCollidable())
		{
			if(side != 0)
			{
				rightPlayerSprite.enterState(0);
				rightPlayerSprite.state = 1;
				return;
			}
			
			leftPlayerSprite.enterState(0);
			leftPlayerSprite.state = 1;
			return;
		}
		
		if(side != 0)
		{
			rightPlayerSprite.state = 2;
			return;
		}
		
		leftPlayerSprite.state = 2;
	}
	
	/**
	 * Focuses hud. It shows at once while this node is shown; otherwise it is left at state 2.
	 */
	public void selectFirst()
	{
		this.activeIndex = hud.index;
		if(this.isCollidable())
		{
			hud.enterState(0);
			hud.state = 1;
		}
		else
		{
			hud.state = 2;
		}
	}
	
	/**
	 * Focuses targetPanel. When hud is not hidden, hud hides and targetPanel waits at state 2;
	 * otherwise targetPanel shows at state 1.
	 */
	public void selectSecond()
	{
		this.activeIndex = targetPanel.index;
		if(!hud.hasStateFlags(1))
		{
			hud.leaveState(0);
			hud.state = 0;
			targetPanel.state = 2;
		}
		else
		{
			targetPanel.enterState(0);
			targetPanel.state = 1;
		}
	}
	
	/**
	 * Sets the state of every shared panel to zero and drops the meter requests, without touching
	 * any flags. It does nothing before createSprites.
	 */
	public static void resetHud()
	{
		if(targetPanel != null)
		{
			needsRefresh = false;
			pendingRelease = false;
			targetPanel.state = 0;
			leftPlayerSprite.state = 0;
			rightPlayerSprite.state = 0;
			meterSprite.state = 0;
			hud.state = 0;
			menuSprite.state = 0;
		}
		
	}
	
	/**
	 * Hides every shared panel; the meter goes through updateMeter, which may put its hide off
	 * until it is shown.
	 */
	public static void hideSprites()
	{
		if(targetPanel != null)
		{
			targetPanel.leaveState(0);
			leftPlayerSprite.leaveState(0);
			rightPlayerSprite.leaveState(0);
			updateMeter();
			hud.leaveState(0);
			menuSprite.leaveState(0);
		}
		
	}
	
	/**
	 * flagsB 8, the hide transition that tick advances.
	 */
	public final boolean isMenuOpen()
	{
		return (this.flagsB & 8) != 0;
	}
	
	/**
	 * flagsB 64, set by enterState and setPaintable and cleared by prepareTree.
	 */
	public final boolean isPaintable()
	{
		return (this.flagsB & 64) != 0;
	}
	
	/**
	 * flagsB 1, the hidden state that advanceSelection and prepareTree set.
	 */
	public final boolean isLocked()
	{
		return (this.flagsB & 1) != 0;
	}
	
	/**
	 * flagsA 1. Only alive children can take focus through addChild or removeChild.
	 */
	public final boolean isAlive()
	{
		return (this.flagsA & 1) != 0;
	}
	
	/**
	 * flagsB 4, the show transition that tick advances.
	 */
	public final boolean isTimed()
	{
		return (this.flagsB & 4) != 0;
	}
	
	public static final boolean isLoaded()
	{
		return (initFlags & 7) == 7;
	}
	
	/**
	 * Loads at most one pending sound per call. It returns false right after a sound from
	 * loadedFlags loads, and true, with soundState 3, once a pass loads none. A sound with no file
	 * found stays pending and is tried again on each call.
	 */
	public static final boolean isSoundLoaded()
	{
		for(int sound = 0; sound < 24; ++sound)
		{
			if((loadedFlags & 1 << sound) != 0 && (soundLoadedMask & 1 << sound) == 0 && isSoundLoaded(sound))
			{
				return false;
			}
		}
		
		soundState = 3;
		return true;
	}
	
	/**
	 * Draws the image only if its table's loaded mask has it; otherwise nothing appears this
	 * frame. canPlay is set true on each call and false when a face image is drawn.
	 */
	public static final void drawSprite(Graphics graphics, int imageId, int x, int y, int imageAnchor)
	{
		canPlay = true;
		int imageIndex = imageId & 0x8fffffff;
		if((imageId & 1073741824) == 0)
		{
			if((imageId & 536870912) == 0)
			{
				if((imageId & 268435456) != 0 && (cornerImageMask & 1 << imageIndex) != 0)
				{
					graphics.drawImage(iconImages[imageIndex], x, y, imageAnchor);
					return;
				}
			}
			else if((faceImageMask & 1 << imageIndex) != 0)
			{
				canPlay = false;
				graphics.drawImage(faceImages[imageIndex], x, y, imageAnchor);
			}
		}
		else if((imageLoadedMask & 1 << imageIndex) != 0)
		{
			graphics.drawImage(spriteImages[imageIndex], x, y, imageAnchor);
			return;
		}
		
	}
	
	/**
	 * Reloads changed images, then fills the rectangle with a fixed colour, clipped to the current
	 * level without pushing a new one.
	 */
	public static final void drawWithClip(Graphics graphics, int x, int y, int w, int h)
	{
		if(hasDirtyImages())
		{
			reloadDirtyImages();
		}
		
		setClipRect(graphics, x, y, w, h);
		graphics.setColor(4210752);
		graphics.fillRect(x, y, w, h);
	}
	
	/**
	 * Enters a new clip level, intersected with the current one. When nothing is left it undoes
	 * the depth step and returns false, and the caller must then skip popClip. The depth stops
	 * growing at 9.
	 */
	public static boolean pushClip(Graphics graphics, int x, int y, int w, int h)
	{
		if(clipDepth < 9)
		{
			++clipDepth;
		}
		
		if(!applyClipRect(graphics, x, y, w, h))
		{
			if(clipDepth < 10)
			{
				--clipDepth;
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clips to the current level without storing a new level, for one-off clips such as a single
	 * glyph. Returns whether any area is still visible.
	 */
	public static boolean setClipRect(Graphics graphics, int x, int y, int w, int h)
	{
		if(x < clipX[clipDepth])
		{
			w = x + w - clipX[clipDepth];
			x = clipX[clipDepth];
		}
		
		if(x + w > clipX[clipDepth] + clipW[clipDepth])
		{
			w = clipX[clipDepth] + clipW[clipDepth] - x;
		}
		
		if(w < 0)
		{
			w = 0;
		}
		
		if(y < clipY[clipDepth])
		{
			h = y + h - clipY[clipDepth];
			y = clipY[clipDepth];
		}
		
		if(y + h > clipY[clipDepth] + clipH[clipDepth])
		{
			h = clipY[clipDepth] + clipH[clipDepth] - y;
		}
		
		if(h < 0)
		{
			h = 0;
		}
		
		graphics.setClip(x, y, w, h);
		return w > 0 && h > 0;
	}
	
	/**
	 * Intersects the rectangle with level clipDepth-1 and stores the result at clipDepth. Example:
	 * below 0,0,240,320 the rectangle -10,300,50,40 becomes 0,300,40,20.
	 */
	private static boolean applyClipRect(Graphics graphics, int x, int y, int w, int h)
	{
		if(clipDepth > 0)
		{
			if(x < clipX[clipDepth - 1])
			{
				w = x + w - clipX[clipDepth - 1];
				x = clipX[clipDepth - 1];
			}
			
			if(x + w > clipX[clipDepth - 1] + clipW[clipDepth - 1])
			{
				w = clipX[clipDepth - 1] + clipW[clipDepth - 1] - x;
			}
			
			if(w < 0)
			{
				w = 0;
			}
			
			if(y < clipY[clipDepth - 1])
			{
				h = y + h - clipY[clipDepth - 1];
				y = clipY[clipDepth - 1];
			}
			
			if(y + h > clipY[clipDepth - 1] + clipH[clipDepth - 1])
			{
				h = clipY[clipDepth - 1] + clipH[clipDepth - 1] - y;
			}
			
			if(h < 0)
			{
				h = 0;
			}
		}
		
		if(w > 0 && h > 0)
		{
			clipX[clipDepth] = x;
			clipY[clipDepth] = y;
			clipW[clipDepth] = w;
			clipH[clipDepth] = h;
			graphics.setClip(x, y, w, h);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Sprite ids read imageSizes, which loadImages fills even for sprites that are not in memory.
	 * Faces share faceHeight for even slots and ballRadius for the odd, small slots. Icons share
	 * the first icon's height, and -1 gives 0.
	 */
	public static final int getImageHeight(int imageId)
	{
		if(imageId != -1)
		{
			int imageIndex = imageId & 0x8fffffff;
			if((imageId & 536870912) == 0)
			{
				if((imageId & 268435456) == 0)
				{
					return imageSizes[imageIndex][1];
				}
				
				return iconHeight;
			}
			
			if(imageIndex % 2 == 0)
			{
				return faceHeight;
			}
			
			return ballRadius;
		}
		
		return 0;
	}
	
	/**
	 * Uses the same layout as getImageHeight. Face widths reuse the face heights, so face images
	 * are treated as square.
	 */
	public static final int getImageWidth(int imageId)
	{
		if(imageId != -1)
		{
			int imageIndex = imageId & 0x8fffffff;
			if((imageId & 536870912) == 0)
			{
				if((imageId & 268435456) == 0)
				{
					return imageSizes[imageIndex][0];
				}
				
				return iconWidth;
			}
			
			if(imageIndex % 2 != 0)
			{
				return ballRadius;
			}
			
			return faceHeight;
		}
		
		return 0;
	}
	
	/**
	 * Loads one image into its table by id. Bit 30 uses the sprite path from imagePaths, bit 29 a
	 * face path built from /face, slot/2 and "small" for odd slots (slot 7 reads /face3small.png),
	 * and bit 28 the icon path. Returns false on any failure, and true for an id with no table
	 * bit, which loads nothing.
	 */
	public static final boolean loadImage(int imageId)
	{
		int imageIndex = imageId & 0x8fffffff;
		if((imageId & 1073741824) == 0)
		{
			if((imageId & 536870912) == 0)
			{
				if((imageId & 268435456) == 0)
				{
					return true;
				}
				else
				{
					try
					{
						iconImages[imageIndex] = BoundedInputStream.loadImage(iconPaths[imageIndex]);
						System.gc();
						return true;
					}
					catch(Throwable error)
					{
						return false;
					}
				}
			}
			else
			{
				try
				{
					String path = (new StringBuffer()).append("/face").append(Integer.toString(imageIndex / 2)).toString();
					if(imageIndex % 2 != 0)
					{
						path = path.concat("small");
					}
					
					faceImages[imageIndex] = BoundedInputStream.loadImage(path.concat(".png"));
					System.gc();
					return true;
				}
				catch(Throwable error)
				{
					return false;
				}
			}
		}
		else
		{
			try
			{
				spriteImages[imageIndex] = BoundedInputStream.loadImage(imagePaths[imageIndex]);
				System.gc();
				return true;
			}
			catch(Throwable error)
			{
				return false;
			}
		}
	}
	
	/**
	 * Deallocates and closes every player and clears its soundLoadedMask bit and its share of
	 * soundsLoaded, so isSoundLoaded can load it again. A player whose close throws still counts
	 * as released.
	 */
	public static final void reloadAllSounds()
	{
		for(int sound = 23; sound >= 0; --sound)
		{
			if(players != null && sound >= 0 && players[sound] != null && players != null && players[sound] != null)
			{
				try
				{
					players[sound].deallocate();
					players[sound].close();
					players[sound] = null;
				}
				catch(Throwable error)
				{
					soundLoadedMask ^= 1 << sound;
					--soundsLoaded;
					continue;
				}
				
				soundLoadedMask ^= 1 << sound;
				--soundsLoaded;
			}
		}
		
		soundState = 0;
	}
	
	public static final void stopAllSounds()
	{
		for(int sound = 23; sound >= 0; --sound)
		{
			stopSound(sound);
		}
		
	}
	
	/**
	 * Character classes for wrapText: 10 for newline, 1 for space, 2 for the break points 130 and
	 * 8203, 3 for the soft hyphen 173, and -1 for anything else.
	 */
	private static int charClass(int ch)
	{
		switch(ch)
		{
			case 10:
				return 10;
			case 32:
				return 1;
			case 130:
			case 8203:
				return 2;
			case 173:
				return 3;
			default:
				return -1;
		}
	}
	
	/**
	 * Starts a sound when sound is enabled and its player is not closed (state 0 is
	 * Player.CLOSED). A playing sound of equal or higher priority wins and its id is returned
	 * instead, and so does one that cannot be stopped. Example: a crowd sound (4) cuts off a cue
	 * sound (1). Returns the started id, or -1.
	 */
	public static final int playSound(int sound)
	{
		if(BattleScreen.autoPlay && players != null && players[sound] != null && players[sound].getState() != 0)
		{
			if(isSoundPlaying(currentTrack))
			{
				if(soundPriorities[sound] <= soundPriorities[currentTrack])
				{
					return currentTrack;
				}
				
				if(!stopSound(currentTrack))
				{
					return currentTrack;
				}
			}
			
			try
			{
				currentTrack = sound;
				players[sound].start();
				return sound;
			}
			catch(Throwable error)
			{
				;
			}
		}
		
		return -1;
	}
	
	/**
	 * True when there is no player to stop or stop succeeds. False when there is no player table
	 * or stop throws.
	 */
	public static final boolean stopSound(int sound)
	{
		if(players != null)
		{
			if(players[sound] == null)
			{
				return true;
			}
			
			try
			{
				players[sound].stop();
				return true;
			}
			catch(Throwable error)
			{
				;
			}
		}
		
		return false;
	}
	
	/**
	 * 400 is Player.STARTED. A negative id, such as currentTrack before any sound, counts as not
	 * playing.
	 */
	public static final boolean isSoundPlaying(int sound)
	{
		return players != null && sound >= 0 && players[sound] != null && players[sound].getState() == 400;
	}
	
	/**
	 * True only when every bit of flags is set in flagsA.
	 */
	public final boolean hasFlags(int flags)
	{
		return (this.flagsA & flags) == flags;
	}
	
	/**
	 * True only when every bit of flags is set in flagsB.
	 */
	public final boolean hasStateFlags(int flags)
	{
		return (this.flagsB & flags) == flags;
	}
	
	/**
	 * flagsB 2, the shown state that a finished show sets.
	 */
	public final boolean isCollidable()
	{
		return (this.flagsB & 2) != 0;
	}
	
	public static final boolean isBeyondLimit(int value)
	{
		return value > 200;
	}
	
	/**
	 * Hides the chosen side's panel and sets its state to 0.
	 */
	public static void stopMeter(int side)
	{
		if(side == 0)
		{
			leftPlayerSprite.leaveState(0);
			leftPlayerSprite.state = 0;
		}
		else
		{
			rightPlayerSprite.leaveState(0);
			rightPlayerSprite.state = 0;
		}
		
	}
	
	/**
	 * Reports whether that side's panel is shown (flagsB 2).
	 */
	public static boolean isMeterActive(int side)
	{
		return side == 0 ? leftPlayerSprite.isCollidable() : rightPlayerSprite.isCollidable();
	}
	
	public static final int remapKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 216:
				return 123;
			default:
				return keyCode;
		}
	}
	
	/**
	 * Loads the string index if it is missing, then returns the work left: 1 while the glyphs are
	 * not loaded, plus the total number of string chunks while the strings are not decoded.
	 * Example: 4 chunks and no glyphs give 5.
	 */
	public static final int ensureFontLoaded()
	{
		int pending = 0;
		if((initFlags & 1) == 0)
		{
			++pending;
		}
		
		if((initFlags & 2) == 0)
		{
			loadFontData();
			initFlags |= 2;
		}
		
		if((initFlags & 4) == 0)
		{
			return pending + stringIndex.length / 2;
		}
		
		return pending;
	}
	
	/**
	 * Sum of measureGlyph over every character; 0 before the font is loaded.
	 */
	public static int measureText(char[] text)
	{
		int total = 0;
		
		for(int i = 0; i < text.length; ++i)
		{
			total += measureGlyph(text[i]);
		}
		
		return total;
	}
	
	/**
	 * Stores the effect bits together with the distance in the low 16 bits, which getOffset reads
	 * back. An effect of 0 removes the effect and flagsA 32, so transitions finish at once.
	 */
	public final void setImage(int effect, int distance)
	{
		if(effect != 0)
		{
			this.setStateBit(32, true);
			this.extraFlags = effect | distance;
		}
		else
		{
			this.setStateBit(32, false);
			this.extraFlags = 0;
		}
		
	}
	
	public final void setStateBit(int flags, boolean enabled)
	{
		if(!enabled)
		{
			this.flagsA &= ~flags;
		}
		else
		{
			this.flagsA |= flags;
		}
		
	}
	
	public final void setAeFlag(int flags, boolean enabled)
	{
		if(!enabled)
		{
			this.flagsB &= ~flags;
		}
		else
		{
			this.flagsB |= flags;
		}
		
	}
	
	/**
	 * Sets or clears the flagsB bits on this node and on every ancestor up to the root.
	 */
	public final void setFlagRecursive(int flags, boolean enabled)
	{
		if(enabled)
		{
			this.flagsB |= flags;
		}
		else
		{
			this.flagsB &= ~flags;
		}
		
		if(this.parent != null)
		{
			this.parent.setFlagRecursive(flags, enabled);
		}
		
	}
	
	/**
	 * flagsB 4096 makes prepareTree call requestTop.
	 */
	public final void markPendingFlag()
	{
		this.flagsB |= 4096;
	}
	
	public final void setPaintable()
	{
		this.setAeFlag(64, true);
	}
	
	/**
	 * Sets flagsB 16384 on the shared counter; hideOverlay clears it.
	 */
	public static void showOverlay()
	{
		menuSprite.setAeFlag(16384, true);
	}
	
	public static void hideOverlay()
	{
		menuSprite.setAeFlag(16384, false);
	}
	
	/**
	 * Clearing bit 4, with loadedCount and streamOffset back at 0, makes loadFontStep decode every
	 * string chunk again from the first record. It also clears flagsB 1<<23 on MainCanvas.game.
	 */
	public static final void resetGame()
	{
		MainCanvas.game.setAeFlag(8388608, false);
		loadedCount = 0;
		streamOffset = 0;
		initFlags &= -5;
	}
	
	/**
	 * Makes level 0 the whole w by h area. It must run at the start of a frame, before any
	 * pushClip.
	 */
	public static void setupClip(Graphics graphics, int w, int h)
	{
		graphics.setClip(0, 0, w, h);
		clipDepth = 0;
		clipX[clipDepth] = 0;
		clipY[clipDepth] = 0;
		clipW[clipDepth] = w;
		clipH[clipDepth] = h;
	}
	
	/**
	 * Applies the current level to graphics again; the stored values do not change.
	 */
	public static void reapplyClip(Graphics graphics)
	{
		applyClipRect(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
	}
	
	/**
	 * Goes back to the previous level and applies it to graphics. Level 0 is never popped.
	 */
	public static void popClip(Graphics graphics)
	{
		if(clipDepth > 0)
		{
			--clipDepth;
		}
		
		applyClipRect(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
	}
	
	/**
	 * A negative id reads string 0 here, unlike getStringChars, which counts back from the end. An
	 * id outside the table gives an empty string.
	 */
	public static final String getString(int stringId)
	{
		try
		{
			if(stringId < 0)
			{
				stringId = 0;
			}
			
			return new String(glyphTable[stringId], 0, glyphTable[stringId].length);
		}
		catch(Exception error)
		{
			return "";
		}
	}
	
	public static final char[] getStringChars(int stringId)
	{
		return glyphTable[resolveTextId(stringId)];
	}
	
	/**
	 * A negative text id counts back from the end of the string table.
	 */
	public static final int resolveTextId(int id)
	{
		return id < 0 ? stringCount + id : id;
	}
	
	/**
	 * Width measured when the string's chunk was decoded, using the font loaded at that time.
	 */
	public static int getStringWidth(int stringId)
	{
		return stringWidths[stringId];
	}
	
	/**
	 * Overridable step of enterState; the base sets state 1.
	 */
	public void setPendingState()
	{
		this.state = 1;
	}
	
	/**
	 * Hides hud and sets its state to 0.
	 */
	public static void deactivateAdvance()
	{
		hud.leaveState(0);
		hud.state = 0;
	}
	
	/**
	 * Hides the meter at once when it is shown. While it is still showing, pendingRelease makes
	 * updateHints hide it once the show ends. A meter that is already hidden is left alone.
	 */
	public static void updateMeter()
	{
		if(!meterSprite.isCollidable())
		{
			if(!meterSprite.isLocked())
			{
				pendingRelease = true;
			}
		}
		else
		{
			meterSprite.leaveState(0);
			meterSprite.state = 0;
		}
		
	}
	
	/**
	 * Asks updateHints to show the meter unless the BattleScreen checks rule it out.
	 * decodePriority(-1) equal to 2 asks for it in every case.
	 */
	public static void requestRefresh()
	{
		if(!BattleScreen.isBadFirstContact() && (!BattleScreen.hasNoUnits() || BattleScreen.decodeKind(-1) != 2 && BattleScreen.decodeKind(-1) != 1) && (BattleScreen.decodeKind(-1) != 2 && BattleScreen.decodeKind(-1) != 1 || !BattleScreen.isModeB(-1)) || BattleScreen.decodePriority(-1) == 2)
		{
			needsRefresh = true;
		}
		
	}
	
	/**
	 * Starts a show on this subtree unless it is already shown or showing. A node whose parent is
	 * showing or queued waits (flagsB 256) and marks the parent with 1<<20, so it starts only when
	 * tick ends the parent's show; other nodes start at once (flagsB 4). Children with flagsA 512
	 * are skipped. A flagsA 8192 node takes a reference on sprite slot 8.
	 */
	public final void enterState(int flags)
	{
		if(!this.isCollidable() && !this.isTimed())
		{
			// flagsB 1<<24 marks a node that starts showing on its own: it has no parent, or its
			// parent is neither showing (flagsB 4) nor queued (256).
			if(this.parent != null && !this.parent.isTimed() && !this.parent.hasStateFlags(256) || this.parent == null)
			{
				this.setAeFlag(16777216, true);
			}
			else
			{
				this.setAeFlag(16777216, false);
			}
			
			this.setAeFlag(64, true);
			if(this.isQueued() && (this.extraFlags & 4194304) != 0)
			{
				if((flags & 268435456) == 0)
				{
					if((flags & 536870912) != 0)
					{
						this.extraFlags = this.extraFlags & 0xf7efffff | 1048576;
					}
				}
				else
				{
					this.extraFlags = this.extraFlags & 0xf7efffff | 134217728;
				}
			}
			
			this.setAeFlag(524296, false);
			if(!this.hasStateFlags(16777216))
			{
				this.parent.setAeFlag(1048576, true);
				this.setAeFlag(256, true);
			}
			else
			{
				this.setAeFlag(257, false);
				this.setAeFlag(4, true);
			}
			
			if(this.isInteractive())
			{
				this.acquireBits(1073742080);
			}
			
			this.setPendingState();
			
			for(SceneNode child = this.firstChild; child != null; child = child.nextSibling)
			{
				if(!child.hasFlags(512))
				{
					child.enterState(flags);
				}
			}
		}
		
	}
	
	/**
	 * Passes message to the shared counter's adjustValue with true.
	 */
	public static void showMessage(int message)
	{
		menuSprite.adjustValue(message, true);
	}
	
	/**
	 * Hook run by tryChangeState while this node gives up focus.
	 */
	public void onEnter()
	{
	}
	
	/**
	 * Hook run by releaseAll and destroy.
	 */
	public void onRemove()
	{
	}
	
	/**
	 * Hook run by leaveState before the children start to hide.
	 */
	public void onPrepare()
	{
	}
	
	/**
	 * Hook painted after the children, inside this node's clip.
	 */
	public void paintOverlay(Graphics graphics)
	{
	}
	
	/**
	 * Hook painted before the children, given the origin after the effect shift.
	 */
	public void paintExtra(Graphics graphics, int x, int y, boolean forceRepaint)
	{
	}
	
	/**
	 * Call this before wrapping a new text; otherwise wrapText with resume continues from the old
	 * position.
	 */
	public static void resetLineState()
	{
		lineCount = 0;
		textPos = 0;
	}
	
	/**
	 * Read by finishRemoval. Returning false holds back a node flagged with flagsB 1024 unless
	 * flagsA 4096 is set.
	 */
	public boolean isInteractable()
	{
		return true;
	}
	
	public static int charWidthOf(char ch)
	{
		return measureGlyph(ch);
	}
	
	/**
	 * The distance given to setImage, in the low 16 bits of extraFlags.
	 */
	public final int getOffset()
	{
		return this.extraFlags & '\uffff';
	}
	
	/**
	 * Uses screenX, which paint sets, so the value matches the last frame drawn.
	 */
	public final int getCenterX()
	{
		return this.screenX + (this.width >> 1);
	}
	
	/**
	 * Stores value+1 in the high half, so -1 clears it; value 4 is stored as 5.
	 */
	public final void setSecondaryPocketId(int value)
	{
		this.packedIndex = this.packedIndex & '\uffff' | value + 1 << 16;
		dirty = true;
	}
	
	public final void setPrimaryPocketId(int value)
	{
		// Stores value+1 in the low half and keeps the high half.
		this.packedIndex = this.packedIndex & -65536 | value + 1;
		dirty = true;
	}
	
	public static final void touchTime()
	{
		System.currentTimeMillis();
	}
	
	/**
	 * Characters 1, space and 160 count as spaceWidth. Newline, 8203, 130 and a character the font
	 * lacks have zero width, as drawText skips it. After the remapping below, the character must be
	 * below 256, the size of glyphIndexMap.
	 */
	public static int measureGlyph(char ch)
	{
		// Returns 0 until loadFontStep has filled glyphWidths.
		if(glyphWidths != null)
		{
			if(ch == 1 || ch == ' ' || ch == 160)
			{
				return spaceWidth;
			}
			
			if(ch != 8203 && ch != 10 && ch != 130)
			{
				// typographic quotes and the euro sign are stored in the low slots of the font
				if(ch == 8220)
				{
					ch = 0;
				}
				else if(ch == 8222)
				{
					ch = 1;
				}
				else if(ch == 8364)
				{
					ch = 2;
				}
				else if(ch == 173)
				{
					ch = '-';
				}
				
				if(glyphIndexMap[ch] != -1)
				{
					return glyphWidths[glyphIndexMap[ch]];
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Draws text with the bitmap font. For each glyph it clips to a cell one glyph wide and
	 * lineHeight tall, then draws the whole font image shifted by the glyph's offsets, so only
	 * that glyph shows. textWidth -1 measures the text first, and textAnchor uses the same bits as
	 * paint. Mode 2 fills each cell with a colour first. Returns 1.
	 */
	public static int drawText(Graphics graphics, char[] text, int textWidth, int x, int y, int textAnchor, int mode)
	{
		if(textWidth == -1)
		{
			textWidth = measureText(text);
		}
		
		if((textAnchor & 1) == 0)
		{
			if((textAnchor & 8) != 0)
			{
				x -= textWidth;
			}
		}
		else
		{
			x -= textWidth >> 1;
		}
		
		if((textAnchor & 2) == 0)
		{
			if((textAnchor & 32) != 0)
			{
				y -= lineHeight;
			}
		}
		else
		{
			y -= lineHeight >> 1;
		}
		
		// A text made of just a carriage return or a newline draws nothing.
		if(text.length != 1 || text[0] != 13 && text[0] != 10)
		{
			for(int i = 0; i < text.length; ++i)
			{
				char ch = text[i];
				if(ch != 1 && ch != ' ' && ch != 160)
				{
					if(ch != 8203 && ch != 10)
					{
						if(ch == 8220)
						{
							ch = 0;
						}
						else if(ch == 8222)
						{
							ch = 1;
						}
						else if(ch == 8364)
						{
							ch = 2;
						}
						else if(ch == 173)
						{
							ch = '-';
						}
						
						short glyph = glyphIndexMap[ch];
						if(ch < 255 && glyph != -1)
						{
							int glyphX;
							int glyphY;
							if(fontWide)
							{
								glyphX = glyphOffsetX[glyph];
								glyphY = glyphOffsetY[glyph];
							}
							else
							{
								glyphX = glyphOffsetXPacked[glyph];
								glyphY = glyphOffsetYPacked[glyph];
							}
							
							short glyphWidth = glyphWidths[glyph];
							setClipRect(graphics, x, y, glyphWidth, lineHeight);
							if(mode == 2)
							{
								graphics.setColor(16719904);
								graphics.fillRect(x, y, glyphWidth, lineHeight);
							}
							
							graphics.drawImage(fontImages[0], x - glyphX, y - glyphY, 20);
							x += glyphWidth;
						}
					}
				}
				else
				{
					x += spaceWidth;
				}
			}
			
			// Restores the clip of the current stack level, which the per-glyph clipping replaced.
			setClipRect(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
		}
		
		return 1;
	}
	
	/**
	 * Loads one sound that has not been tried yet. It tries each extension in order, picks the
	 * content type from the file's suffix, then creates, realizes and prefetches the player at
	 * full volume. The soundLoadedMask bit is set even when this fails, and the method returns
	 * whether a player now exists. It returns false when the sound was tried before, there is no
	 * player table, or no file is found.
	 */
	public static final boolean isSoundLoaded(int sound)
	{
		if(players != null && (soundLoadedMask & 1 << sound) == 0)
		{
			players[sound] = null;
			String contentType = null;
			int format = 0;
			InputStream stream = null;
			boolean loaded = true;
			
			while(format < ResourceStrings.soundExtensions.length)
			{
				stream = BoundedInputStream.openResource(WCP2010.instance.getClass(), (new StringBuffer()).append("/").append(soundNames[sound]).append(ResourceStrings.soundExtensions[format]).toString());
				if(stream != null)
				{
					break;
				}
				
				++format;
			}
			
			if(stream != null)
			{
				if(!ResourceStrings.soundExtensions[format].endsWith("wav"))
				{
					if(!ResourceStrings.soundExtensions[format].endsWith("mid"))
					{
						if(ResourceStrings.soundExtensions[format].endsWith("amr"))
						{
							contentType = "audio/amr";
						}
					}
					else
					{
						contentType = "audio/midi";
					}
				}
				else
				{
					contentType = "audio/x-wav";
				}
				
				new String((new StringBuffer()).append("/").append(soundNames[sound]).append(ResourceStrings.soundExtensions[format]).toString());
				
				try
				{
					players[sound] = Manager.createPlayer(stream, contentType);
					players[sound].realize();
					players[sound].prefetch();
					volumeControl = (VolumeControl)((Controllable)players[sound]).getControl("VolumeControl");
					if(volumeControl != null)
					{
						volumeControl.setLevel(100);
					}
				}
				catch(Throwable error)
				{
					loaded = false;
					players[sound] = null;
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch(Throwable closeError)
					{
						closeError.printStackTrace();
					}
				}
				
				soundLoadedMask |= 1 << sound;
				++soundsLoaded;
				System.gc();
				return loaded;
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Reads the index header of the language file: a chunk count, two ints per chunk, then the
	 * total string count. dataOffset, 4 + 4 * entries, covers the two shorts and the ints; 3
	 * chunks give 6 ints and 28 bytes. Then it allocates the arrays for each string.
	 */
	private static void loadFontData()
	{
		InputStream stream = null;
		Class resourceClass = WCP2010.instance.getClass();
		
		try
		{
			stream = BoundedInputStream.openResource(resourceClass, (new StringBuffer()).append("/").append(WCP2010.languageCodes[WCP2010.language]).append(".utf8").toString());
			DataInputStream data = new DataInputStream(stream);
			stringIndex = new int[data.readShort() * 2];
			
			for(int i = 0; i < stringIndex.length; ++i)
			{
				stringIndex[i] = data.readInt();
			}
			
			stringCount = data.readShort();
			dataOffset = 4 + 4 * stringIndex.length;
			glyphTable = new char[stringCount][];
			stringLengths = new short[stringCount];
			stringWidths = new int[stringCount];
		}
		catch(Throwable error)
		{
			;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch(IOException closeError)
			{
				;
			}
		}
		
	}
	
	/**
	 * One step of loading, to be called until it returns true. The steps are: the font image and
	 * glyph table, then the string index, then one string chunk per call, and finally a call that
	 * updates the orientation and returns true. Each step sets its initFlags bit even when reading
	 * fails.
	 */
	public static final boolean loadFontStep()
	{
		if((initFlags & 1) != 0)
		{
			if((initFlags & 2) == 0)
			{
				loadFontData();
				initFlags |= 2;
			}
			else
			{
				if((initFlags & 4) != 0)
				{
					MainCanvas.updateOrientation();
					return true;
				}
				
				// Chunk loadedCount covers ids stringIndex[2k] to stringIndex[2k+1]-1. With the
				// entries 0 and 40, the first chunk is ids 0 to 39.
				int startEntry = loadedCount * 2;
				int endEntry = startEntry + 1;
				String path = (new StringBuffer()).append("/").append(WCP2010.languageCodes[WCP2010.language]).append(".utf8").toString();
				int first = stringIndex[startEntry];
				int last = stringIndex[endEntry] - 1;
				int count = stringIndex[endEntry] - stringIndex[startEntry];
				short[] lengths = new short[count];
				int[] widths = new int[count];
				char[][] texts = new char[count][];
				// The file is opened again at each step and skipped forward. Each record is a
				// short length followed by that many UTF-8 bytes.
				long skip = dataOffset + streamOffset;
				InputStream stream = null;
				Class resourceClass = WCP2010.instance.getClass();
				
				try
				{
					stream = BoundedInputStream.openResource(resourceClass, path);
					DataInputStream data = new DataInputStream(stream);
					data.skip(skip);
					byte[] buffer = new byte[1024];
					
					for(int entry = first; entry <= last; ++entry)
					{
						short length = data.readShort();
						streamOffset += 2;
						// The buffer is replaced by a larger one for a string of 1024 bytes or
						// more.
						if(length >= buffer.length)
						{
							buffer = new byte[length];
						}
						
						lengths[entry - first] = length;
						
						for(int i = 0; i < length; ++i)
						{
							buffer[i] = data.readByte();
							++streamOffset;
						}
						
						byte[] bytes = new byte[length];
						System.arraycopy(buffer, 0, bytes, 0, length);
						
						try
						{
							// decode UTF-8 (one to three byte sequences)
							char[] decoded = new char[bytes.length];
							int bytePos = 0;
							int charCount = 0;
							
							while(bytePos < bytes.length)
							{
								// Example: the bytes E2 82 AC decode to 8364, which measureGlyph
								// maps to glyph slot 2.
								int code = bytes[bytePos] & 255;
								++bytePos;
								if(code >= 128)
								{
									if(code >= 224)
									{
										int high = (code & 15) << 12 | (bytes[bytePos] & 63) << 6;
										int lowPos = bytePos + 1;
										bytePos = lowPos + 1;
										code = high | bytes[lowPos] & 63;
									}
									else
									{
										code = (code & 31) << 6 | bytes[bytePos] & 63;
										++bytePos;
									}
								}
								
								decoded[charCount++] = (char)code;
							}
							
							char[] text = new char[charCount];
							System.arraycopy(decoded, 0, text, 0, charCount);
							texts[entry - first] = text;
							widths[entry - first] = measureText(texts[entry - first]);
						}
						catch(Throwable error)
						{
							;
						}
					}
				}
				catch(Throwable error)
				{
					;
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch(IOException closeError)
					{
						;
					}
				}
				
				// A string that failed to decode leaves a null entry and a width of 0.
				System.arraycopy(texts, 0, glyphTable, first, count);
				System.arraycopy(lengths, 0, stringLengths, first, count);
				System.arraycopy(widths, 0, stringWidths, first, count);
				System.gc();
				++loadedCount;
				if(loadedCount >= stringIndex.length / 2)
				{
					initFlags |= 4;
					if(0 == 0)
					{
						HighScores.initNames();
						return false;
					}
				}
			}
			
			return false;
		}
		
		try
		{
			// Font header: a short that is skipped, the glyph count, the number of glyph rows in
			// font.png and whether offsets are shorts. Each glyph record that follows holds a
			// code, x and y offsets and a width.
			DataInputStream fontStream = null;
			readFont:
			{
				short glyphCount;
				try
				{
					System.gc();
					fontImages[0] = BoundedInputStream.loadImage("/font.png");
					System.gc();
					InputStream fontInput = BoundedInputStream.openResource(WCP2010.instance.getClass(), "/font.fif");
					fontStream = new DataInputStream(fontInput);
					fontStream.readShort();
					glyphCount = fontStream.readShort();
					// Example: a 160-pixel image with 10 rows gives lineHeight 16, until the first
					// nonzero glyph Y offset replaces it.
					lineHeight = fontImages[0].getHeight() / fontStream.readShort();
					fontWide = fontStream.readBoolean();
					glyphIndexMap = new short[256];
					if(fontWide)
					{
						glyphOffsetX = new short[glyphCount];
						glyphOffsetY = new short[glyphCount];
					}
					else
					{
						glyphOffsetXPacked = new int[glyphCount];
						glyphOffsetYPacked = new int[glyphCount];
					}
					
					glyphWidths = new short[glyphCount];
				}
				catch(IOException error)
				{
					try
					{
						fontStream.close();
					}
					catch(Exception closeError)
					{
						;
					}
					
					break readFont;
				}
				catch(Throwable error)
				{
					try
					{
						fontStream.close();
					}
					catch(Exception closeError)
					{
						;
					}
					
					throw error;
				}
				
				for(int i = 0; i < 256; ++i)
				{
					glyphIndexMap[i] = -1;
				}
				
				try
				{
					for(int glyph = 0; glyph < glyphCount; ++glyph)
					{
						short code = fontStream.readShort();
						// Of the codes 256 and above, only 8220, 8222 and 8364 are kept, in map
						// slots 0, 1 and 2. The records of other high codes are read but not
						// mapped.
						if(code >= 256)
						{
							if(code != 8220)
							{
								if(code != 8222)
								{
									if(code == 8364)
									{
										glyphIndexMap[2] = (short)glyph;
									}
								}
								else
								{
									glyphIndexMap[1] = (short)glyph;
								}
							}
							else
							{
								glyphIndexMap[0] = (short)glyph;
							}
						}
						else
						{
							glyphIndexMap[code] = (short)glyph;
						}
						
						if(fontWide)
						{
							glyphOffsetX[glyph] = fontStream.readShort();
							glyphOffsetY[glyph] = fontStream.readShort();
						}
						else
						{
							glyphOffsetXPacked[glyph] = fontStream.readInt();
							glyphOffsetYPacked[glyph] = fontStream.readInt();
						}
						
						if(!lineHeightFound)
						{
							if(fontWide)
							{
								if(glyphOffsetY[glyph] != 0)
								{
									lineHeightFound = true;
									lineHeight = glyphOffsetY[glyph];
								}
							}
							else if(glyphOffsetYPacked[glyph] != 0)
							{
								lineHeightFound = true;
								lineHeight = glyphOffsetYPacked[glyph];
							}
						}
						
						glyphWidths[glyph] = fontStream.readShort();
					}
				}
				catch(Throwable error)
				{
					;
				}
				
				try
				{
					fontStream.close();
				}
				catch(Exception closeError)
				{
					;
				}
			}
			
			// spaceWidth is half the width of 'A'; an 'A' 9 pixels wide gives 4.
			spaceWidth = glyphWidths[glyphIndexMap[65]] >> 1;
			System.gc();
		}
		catch(Throwable error)
		{
			;
		}
		
		initFlags |= 1;
		return false;
	}
	
	/**
	 * Fills a string-table template. Each "$s" or "$S" is replaced by the next argument, and any
	 * other character after '$' is dropped together with the '$'. Once the arguments run out,
	 * later '$' signs stay as text. Example: "Hi $s!" with "Bo" gives "Hi Bo!". A '$' as the last
	 * character makes the lookup past the end throw, which gives an empty result.
	 */
	public static final char[] formatStringArgs(int id, char[][] args)
	{
		try
		{
			char[] template = glyphTable[resolveTextId(id)];
			StringBuffer stringbuffer = new StringBuffer(0);
			int start = 0;
			int end = 0;
			int argIdx = 0;
			
			for(end = 0; end < template.length; ++end)
			{
				if(template[end] == '$' && argIdx != args.length)
				{
					stringbuffer.append(template, start, end - start);
					if(template[end + 1] == 's' || template[end + 1] == 'S')
					{
						char[] subtext = args[argIdx];
						stringbuffer.append(subtext);
						++argIdx;
					}
					
					++end;
					start = end + 1;
				}
			}
			
			stringbuffer.append(template, start, end - start);
			char[] line = new char[stringbuffer.length()];
			stringbuffer.getChars(0, stringbuffer.length(), line, 0);
			return line;
		}
		catch(Exception exception)
		{
			return "".toCharArray();
		}
	}
	
	/**
	 * Works like formatStringArgs, but the values are numbers: "$s" inserts the string-table entry
	 * with that id, and "$d" inserts the value as decimal text. Example: "Frame $d of $d" with 3
	 * and 5 gives "Frame 3 of 5".
	 */
	public static final char[] formatString(int id, int[] values)
	{
		try
		{
			char[] template = glyphTable[resolveTextId(id)];
			StringBuffer stringbuffer = new StringBuffer(0);
			int i = 0;
			int start = 0;
			int argIdx = 0;
			
			for(i = 0; i < template.length; ++i)
			{
				if(template[i] == '$' && argIdx != values.length)
				{
					stringbuffer.append(template, start, i - start);
					if(template[i + 1] == 's' || template[i + 1] == 'S')
					{
						char[] subtext = glyphTable[values[argIdx++]];
						stringbuffer.append(subtext);
					}
					else if(template[i + 1] == 'd')
					{
						stringbuffer.append(Integer.toString(values[argIdx++]));
					}
					
					++i;
					start = i + 1;
				}
			}
			
			stringbuffer.append(template, start, i - start);
			char[] line = new char[stringbuffer.length()];
			stringbuffer.getChars(0, stringbuffer.length(), line, 0);
			return line;
		}
		catch(Throwable throwable)
		{
			return "".toCharArray();
		}
	}
}
