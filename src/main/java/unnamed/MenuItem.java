/*
 * Shows one labelled entry as a scene node and runs the menu's command codes. setIndicator picks a
 * label from the itemIds string table, sizes the node and its text child to fit, and enters or
 * leaves state 0. The static part packs up to three 8-bit command codes into pendingCommands:
 * queueCommands either queues each code or runs it at once, and executePending later runs the
 * queued codes in arrival order and clears the queue.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends SceneNode
{
	/**
	 * String ids of the labels, indexed by the code given to setIndicator, so valid codes run from
	 * 0 to 12.
	 */
	public static final int[] itemIds = new int[]
	   {
	      4, 5, 19, 9, 7, 14, 10, 8, 38, 12, 191, 11, 140
	   };

	/**
	 * pendingCommands holds queued codes one per byte, the first queued in the lowest byte;
	 * commandCount is how many bytes are in use, up to three.
	 */
	private static int pendingCommands, commandCount;

	private TextInput view;

	public static WCP2010 midlet;

	public static int startTime;

	public final void updateHints(int hint) { }

	public final void deactivateChildren(boolean flag) { }

	public final boolean isInteractable()
	{
		return true;
	}

	public final void paintOverlay(Graphics graphics) { }

	public final int resolveFlag(int flag)
	{
		return flag;
	}

	public final void clearPending() { }

	public final void onRemove() { }

	public final void setPendingState() { }

	/**
	 * Does nothing when the code is unchanged. A code of -1 or lower hides the entry by leaving
	 * state 0. Otherwise the text child is refilled with the label, and both it and this node get
	 * one line of height and the label's width plus 5 pixels, so a 40-pixel label gives 45.
	 */
	public final void setIndicator(int code)
	{
		if (code != number)
		{
			number = code;
			if (code > -1)
			{
				view.destroyChildren();
				int textWidth = SceneNode.getStringWidth(itemIds[code]);
				width = textWidth + 5;
				int viewWidth = textWidth + 5;
				height = SceneNode.lineHeight;
				view.height = SceneNode.lineHeight;
				view.width = viewWidth;
				view.setText(SceneNode.getStringChars(itemIds[code]), false);
				view.wrapLines();
				view.isInteractable();
				view.setFlagRecursive(64, true);
				enterState(0);
			}
			else leaveState(0);
		}
	}

	public final void onPrepare() { }

	public static final void setup(MainCanvas surface, WCP2010 runner)
	{
		midlet = runner;
		startTime = SceneNode.lineHeight;
	}

	public final void paintExtra(Graphics g, int ox, int oy, boolean anchor)
	{
		// The label is drawn only while a code is set and the parent has none of state flags 8192,
		// 1024 or 2048; debug flag 64 adds an outline.
		if (view != null && number != -1 && !parent.hasStateFlags(8192) && !parent.hasStateFlags(1024)
			&& !parent.hasStateFlags(2048)) view.paint(g, offsetX, offsetY, width, height, anchor);
		if ((MainCanvas.debugFlags & 64) != 0) TextInput.drawFrame(g, screenX, screenY, drawWidth, drawHeight,
			16763904);
	}

	public static final void executePending()
	{
		// Bytes run from low to high, which is the order queueCommands filled them.
		int high = pendingCommands >> 16 & 255;
		int mid = pendingCommands >> 8 & 255;
		int low = pendingCommands & 255;
		if (low != 0) runCommand(low);
		if (mid != 0) runCommand(mid);
		if (high != 0) runCommand(high);
		pendingCommands = 0;
		commandCount = 0;
	}

	public final void activateTarget() { }

	public final void onEnter()
	{
		view.highlight = 0;
	}

	/**
	 * Reads the bytes high, mid, then low and skips zero bytes. A byte with bit 128 set runs at
	 * once with that bit cleared; any other goes to the next free queue byte. Example: 0x00851E
	 * skips the high byte, runs command 5 at once from 0x85, and queues 30 into byte 0.
	 */
	public static final void queueCommands(int packed)
	{
		int low = packed & 255;
		commandCount = 0;
		int high = packed >> 16 & 255;
		int mid = packed >> 8 & 255;
		if (high != 0)
		{
			if ((high & 128) == 0) MenuItem.queueCommand(high);
			else runCommand(high & -129);
		}
		if (mid != 0)
		{
			if ((mid & 128) == 0) MenuItem.queueCommand(mid);
			else runCommand(mid & -129);
		}
		if (low != 0)
		{
			if ((low & 128) == 0) MenuItem.queueCommand(low);
			else runCommand(low & -129);
		}
	}

	public final boolean isQueued()
	{
		return false;
	}

	public final int getBonus()
	{
		return 0;
	}

	public final int computeScore(int first, int second, boolean flag)
	{
		return 0;
	}

	public static final void queueCommand(int code)
	{
		// Codes past the third are dropped; codes 7 then 9 make pendingCommands 0x0907.
		if (commandCount < 3)
		{
			pendingCommands |= code << 8 * commandCount;
			commandCount++;
		}
	}

	/**
	 * Codes without a case do nothing. Codes 23, 24, 27 and 30 set a canvas mode and put world
	 * node 10 into mode 8, so that node must be a MatchScreen for the cast to hold.
	 */
	public static final void runCommand(int code)
	{
		MatchScreen screen = GameField.matchScreen;
		switch (code)
		{
			case 5:
				{
					screen.startAim();
					break;
				}

			case 21:
				{
					SaveStore.saveState();
					break;
				}
			case 32:
				{
					BattleScreen.highlight = BattleScreen.decodeKind(-1);
					BattleScreen.playerLevel = BattleScreen.getLevel(0);
					BattleScreen.buildSlotOrder(BattleScreen.frameCount);
					BattleScreen.setLevel(1, BattleScreen.getCurrentHistory());
					SaveStore.saveState();
					break;
				}
			case 29:
				WCP2010.requestResume();
				break;
			case 30:
				MainCanvas.mode = 15;
				((MatchScreen) MainCanvas.getWorld().findByNumber(10, 0)).setMode(8);
				break;
			case 25:
				BattleScreen.setupFormation(BilliardsScene.sprites, 8, false);
				BattleScreen.getPlayer(0).mistakes = BattleScreen.getPlayer(1).mistakes = 0;
				MainCanvas.getWorld().findByNumber(5, 33).destroySiblings();
				break;
			case 13:
				BattleScreen.setTopIndex(0);
				break;
			case 26:
				SceneNode.resetHud();
				MainCanvas.game.focusFirst();
				SceneNode.stopAllSounds();
				SceneNode.loadCrowdSounds();
				BattleScreen.ballSnapshots = null;
				MatchScreen.matchState = 0;
				break;
			case 31:
				BattleScreen.buildSlotOrder(BattleScreen.frameCount);
				BattleScreen.setLevel(1, BattleScreen.getCurrentHistory());
				break;
			case 14:
				BattleScreen.setTopIndex(BattleScreen.getSelected() ^ 1);
				SceneNode node = MainCanvas.getWorld().findByNumber(5, 33);
				if (node != null) node.destroySiblings();
				break;
			case 2:
				MainCanvas.game.focusFirst();
				SceneNode.stopAllSounds();
				break;
			case 6:
				SceneNode.resetHud();
				BattleScreen.clearBit25();
				BattleScreen.setOverlay(BattleScreen.getSelected());
				break;
			case 27:
				MainCanvas.mode = 11;
				((MatchScreen) MainCanvas.getWorld().findByNumber(10, 0)).setMode(8);
				break;
			case 20:
				WCP2010.state = 4;
				MainCanvas.game.detach();
				break;
			case 22:
				SceneNode.stopAllSounds();
				midlet.loadCatalog();
				break;
			case 24:
				MainCanvas.mode = 14;
				((MatchScreen) MainCanvas.getWorld().findByNumber(10, 0)).setMode(8);
				break;
			case 15:
				// Plays the match out: each pass sets top index 0 and resolves one shot until a
				// winner exists; code 16 does the same with index 1.
				for (; BattleScreen.getMatchWinner() == -1; MatchScreen.resolveShot())
					BattleScreen.setTopIndex(0);
				break;
			case 16:
				for (; BattleScreen.getMatchWinner() == -1; MatchScreen.resolveShot())
					BattleScreen.setTopIndex(1);
				break;
			case 23:
				BilliardsScene.noneIndex = 0;
				MainCanvas.mode = 13;
				((MatchScreen) MainCanvas.getWorld().findByNumber(10, 0)).setMode(8);
				break;
			case 35:
				MatchScreen.loadSnapshot(BattleScreen.ballSnapshots, BattleScreen.snapshotFlags, BattleScreen.baseIndex);
				MatchScreen.matchState = 1;
				if (GameField.mode == 2) GameField.matchScreen.setMode(12);
				else GameField.matchScreen.setMode(13);
				MainCanvas.game.focusFirst();
				break;
			case 4:
				SceneNode.resetHud();
				// firstChild.nextSibling is reread after each removal, so every child but the
				// first is removed.
				for (SceneNode child = GameField.matchScreen.firstChild.nextSibling; child != null; child = GameField.matchScreen.firstChild.nextSibling)
					GameField.matchScreen.removeChild(child);
				GameField.pocketC.state = 0;
				GameField.pocketC.destroyChildren();
				BilliardsScene.clearPendingShot();
				MatchScreen.hiding = MatchScreen.aiActive = MatchScreen.dirty = MatchScreen.aiPending = false;
				BilliardsScene.setAngle(BilliardsScene.angle = 0);
				break;
			case 38:
				BattleScreen.respotBall(BilliardsScene.sprites[0]);
				MatchScreen.playPhase = 0;
				GameField.matchScreen.setMode(6);
				break;
		}
	}

	public MenuItem(int kind, int posX, int posY, int extent, int span)
	{
		super(-1, 9, posX, posY, extent, 0, span);
		view = new TextInput(-1, 1, 0, 0, 0, 0, span, false, false);
		setStateBit(66052, true);
	}
}
