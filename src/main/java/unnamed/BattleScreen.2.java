package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends SceneNode {
	private static final int[][] ROW_TABLES;
	private static final int[] EXTRA_ROWS;
	private static final int[] EXTRA_COLS;
	public static final int[] BASE_VALUES;
	public static final int[][] BLOCK_DEFS;
	public static final int[][] PAIR_TABLE;
	public static final int[] FLAG_TABLE;
	public static final int[][] WEIGHT_TABLE;
	public static final int[] STEP_TABLE;
	public static final int[] LIMIT_TABLE;
	public static final int[] SIZE_TABLE;
	public static final int TABLE_LENGTH;

	private static int activeIndex2;
	private static ScoreTracker[] slots;
	private static int stateFlags2;
	private static int lineCount;
	private static EventNode[] groups;
	private static boolean[] done;
	private static EventNode activeGroup;
	private static int[] getSelected;
	private static int cursor;
	private static int dropTimer;
	private static int mapHeight;
	private static int enableAll;
	private static int offsetY2;
	private static int radius;
	private static int counter;
	private static int groupCount;
	private static int enabledCount;
	private static int levelNumber;
	private static int nextSeed;
	public static boolean autoPlay;
	public static boolean initialized3;	public static int countGroups;
	public static boolean gameOver;
	public static int[] cellStates;	public static int newRandomGroup;	public static int[] pressCounts;	public static boolean debugView;	public static boolean paused;
	public static int[] scoreBuffer;
	public static boolean hasFlag32768;
	public static int gridSize;
	public static int formation;
	public static boolean dirty2;	public static int[] keyStates;	public static int[] colorBuffer;
	public static int menuIndex;	public static boolean countVisibleGroups = true;	public static boolean[] enabled = new boolean[12];	public static int[] cellTimers;	public static boolean[] deadFlags;	public static int comboCount;
	public static int getActiveGroup;	public static int bonus;	public static CellSnapshot[] loadState2;	public static int baseIndex;
	public static int lastIndex2;	public static int timer;	public static int highlight;	public static int loadSlots;
	public static int maxStage;
	public static int flagG;	public static int flagH;
	public static int flagJ;	public static int count;	public static int depth2;	public static int pendingCount;	public static int counter2;	public static int endFrame;

	private int pendingCode;
	private int drawFlags;
	private int opFlags;
	public Panel hud;

	public BattleScreen(int id, int variant, int drawFlags, int x, int y,
			int width, int height, int layer) {
		super(id, 4, x, y, width, height, layer);
		// The id must appear in column 0 of BLOCK_DEFS; a miss gives -1 and the array access
		// throws.
		int row = findTableIndex(id);
		// Keeps only the upper 16 bits of the definition's second column.
		opFlags = BLOCK_DEFS[row][1] & ~0xffff;
		this.variant = variant;
		style = -1073721312;
		int row2 = findTableIndex(id);
		// Keeps only the lower 24 bits of the definition's third column.
		pendingCode = BLOCK_DEFS[row2][2] & 0xffffff;
		setFlag(4613, true);
		this.drawFlags = drawFlags;
	}

	public final void handleChildEvent(SceneNode child) {
	}

	public final void handleChildSelect(SceneNode child) {
	}

	public final void paintOverlay(Graphics g) {
	}

	public final void onPrepare() {
	}

	public final void deactivateChildren(boolean isOut) {
		((ScrollableMenu) this.parent).unfocusItem(this);
	}

	public static final void setCurrentValue(int slot,
			int value) {
		slots[slot].mistakes = value;
	}

	public static final void setLevel(int slot, int level) {
		slots[slot].level = level;
	}

	public static final void setBit25() {
		stateFlags2 |= 33554432;
	}

	public static final void clearBit25() {
		// Clears the same bit 25 (0x02000000) that setBit25 sets.
		stateFlags2 &= 0xfdffffff;
	}

	// bits 26..28 of the state flags
	public static final void setMidBits(int value) {
		// Values above 7 spill into bits 29..31; 1 sets 0x04000000.
		stateFlags2 = stateFlags2 & 0xe3ffffff | value << 26;
	}

	// bits 29..31 of the state flags
	public static final void setTopBits(int value) {
		// Bits of value above the third are shifted out; 1 sets 0x20000000.
		stateFlags2 = stateFlags2 & 0x1fffffff | value << 29;
	}

	// clears bits 1..15 of the state flags and sets the given one
	public static final void selectStateBit(int bit) {
		stateFlags2 = stateFlags2 & ~0xfffe | 1 << bit;
	}

	public static final int getExtraFor(int key) {
		switch (key) {
			default:
				return 0;
		}
	}

	public final void onRemove() {
		this.hud = null;
		destroyChildren();
	}

	public static final ScoreTracker getSlot(int slot) {
		return slots[slot];
	}

	public static final int getMistakes(int i) {
		return slots[i].mistakes;
	}

	public static final int getLevel(int i) {
		return slots[i].level;
	}

	public static final int getGroupValue(int i) {
		return groups[i].getValue(1);
	}

	public static final boolean isDone(int i) {
		return done[i];
	}

	public static final void resetAll() {
		resetSlotOrder();
	}

	public static final void clearCount() {
		loadSlots = 0;
	}

	public static void resetCounts() {
		groupCount = 0;
		loadSlots = 0;
	}

	public static final void initLayout() {
		dropTimer = BilliardsScene.sizes[0];		mapHeight = BilliardsScene.sizes[1];
		enableAll = dropTimer >> 1;		offsetY2 = mapHeight >> 1;
		levelNumber = enableAll >> 1;		radius = offsetY2 >> 1;
		cellStates = new int[14];
		// Even entries scale with sizes[0] and odd ones with sizes[1]. Negation comes before
		// division, so results truncate toward zero; with sizes 240 and 320, entry 0 is -44, entry
		// 1 is -182 and entry 13 is 266.
		cellStates[0] = -(BilliardsScene.sizes[0] * 11) / 60;
		cellStates[1] = -(BilliardsScene.sizes[1] * 4) / 7;
		cellStates[2] = -(BilliardsScene.sizes[0] * 11) / 30;
		cellStates[3] = -(BilliardsScene.sizes[1] * 4) / 7;
		cellStates[4] = (BilliardsScene.sizes[0] * 11) / 30;
		cellStates[5] = cellStates[3];
		cellStates[6] = 0;
		cellStates[7] = cellStates[3];
		cellStates[8] = 0;
		cellStates[9] = 0;
		cellStates[10] = 0;
		cellStates[11] = BilliardsScene.sizes[1] / 2;
		cellStates[12] = 0;
		cellStates[13] = (BilliardsScene.sizes[1] * 5) / 6;

		setSlotCount(2);
	}

	public final void onEnter() {
		setFlagBits(0);
		setSecondaryPocketId(-1);
	}

	public static final void buildSlotOrder(int mapIndex) {
		count = mapIndex;
		int len = getSelected.length;
		int[] orders = new int[6];

		for (int i = 0; i < 6; i++) {
			orders[i] = i;
		}
		int prev = orders.length;
		// Swaps a random pick into the last unshuffled position, so each value 0..5 appears
		// exactly once.
		for (int i = 0; i < orders.length; i++) {
			int idx = FixedMath
					.randomInt(prev, false);
			prev--;
			int tmp = orders[prev];
			orders[prev] = orders[idx];
			orders[idx] = tmp;
		}
		int id = getLevel(0);
		int k = 0;
		lastIndex2 = id;
		// Only indexes below TABLE_LENGTH are read from the six-entry shuffle, so TABLE_LENGTH may
		// not exceed 6.
		for (; k < TABLE_LENGTH; k++) {
			getSelected[k] = orders[k] == id ? orders[len - 1]
					: orders[k];
		}
		k = 0;
		// Copies the shuffle in order but skips the value equal to slot 0's level, so that value
		// never lands ahead of the final entry.
		for (int i = 0; i < len - 1; i++) {
			if (orders[k] == lastIndex2) {
				k++;
			}
			getSelected[i] = orders[k++];
		}
		// The final entry is 6 + mapIndex, e.g. 6 for map 0 and 9 for map 3.
		getSelected[getSelected.length - 1] = 10 - (4 - mapIndex);

		// Blanks the leading entries that this map does not use; cursor is then left on the first
		// live one.
		for (int i = 0; i < TABLE_LENGTH
				- SIZE_TABLE[mapIndex]; i++) {
			getSelected[i] = -1;
		}

		if (mapIndex == 3) {
			for (int i = 0; i < 4; i++) {
				getSelected[getSelected.length - i - 1] = 10 - i - 1;
			}
		}
		cursor = TABLE_LENGTH - SIZE_TABLE[mapIndex];
	}

	public static final boolean isActionAllowed(
			int action, int priority, int mapIndex) {
		int row = findTableIndex(action);
		// A negative second column in the definition row refuses the action before any per-case
		// check; cases that break fall through to allowed.
		if (BLOCK_DEFS[row][1] >= 0) {
			switch (action) {
				case 6:
					if (WCP2010.optionalFeature == null) {
						return false;
					}
					break;
				case 9:
					if (!initialized3) {
						return false;
					}
					break;
				case 12:
					if (false && WCP2010.featureEnabled) {
						return false;
					}
					break;
				case 13:
					return priority == 4;
				case 14:
				case 20:
				case 23:
				case 25:
				case 36:
				case 40:
				case 41:
				case 57:
				case 70:
				case 89:
				case 101:
				case 103:
				case 108:
					return false;
				case 16:
					return WCP2010.featureEnabled;
				case 48:
					return false;
				case 59:
					return decodePriority(-1) == 2;
				case 64:
					return activeGroup != null
							&& decodePriority(-1) == 2
							&& !activeGroup.isStatic() && activeGroup.isDynamic();
				case 76:
					// Also requires a next formation below 15, so the formation index stays within
					// 0..14.
					return getCurrentSlot().score > WEIGHT_TABLE[formation][0]
							&& formation + 1 < 15;
				case 78:
					return hasFlag32768;
				case 79:
					return (getTopNode() != null)
							&& AppState.currentState == 1;
				case 80:
				case 81:
				case 82:
				case 83:
					if (getMiddleNode() == null) {
						return false;
					}
					break;
				case 84:
				case 85:
					if (activeGroup != null
							&& decodePriority(-1) == 2) {
						break;
					}
					return false;
				case 87:
					return (getTopNode() != null)
							&& (getMiddleNode() != null);
				case 99:
					// Map 1 reads done[6] and map 4 reads done[9].
					return done[6 + mapIndex - 1];
				default:
					break;
			}
			return true;
		}
		return false;
	}

	public final void clearPending() {
		clearChildren();
	}

	public static final void setSelected(int sel) {
		activeIndex2 = sel;
	}

	public static final int getCurrentValue() {
		// Only slot 0 is checked; activeIndex2 must still name an allocated slot.
		if (slots == null || slots[0] == null) {
			return 0;
		}
		return slots[activeIndex2].mistakes;
	}

	public static final void setMaxStage(int maxStage) {
		BattleScreen.maxStage = maxStage;
	}

	public static final int getCursor() {
		return cursor;
	}

	public static final int getSelectedIndex() {
		return activeIndex2;
	}

	public static final int getStateFlags() {
		return stateFlags2;
	}

	public static final void setStateFlags(int v) {
		stateFlags2 = v;
	}

	public static boolean hasFlag65536() {
		// With no active group, falls back to any group with flag 32768 set, 65536 clear and value
		// 8 in field 0.
		if (activeGroup != null) {
			return activeGroup.isFlagSet(65536);
		}
		if (findGroupWith(0,
				8) != -1) {
			return true;
		}
		return false;
	}

	public static boolean hasFlag131072() {
		if (activeGroup == null) {
			if (findGroupWith(0,
					0) != -1) {
				return true;
			}
			return false;
		}
		return activeGroup.isFlagSet(131072);
	}

	public static boolean hasFlag16384() {
		// This and the other hasFlag getters without a null check need an active group to be set.
		return activeGroup.isFlagSet(16384);
	}

	public static boolean hasFlag8192() {
		if (activeGroup == null) {
			if (findGroupWith(0,
					9) != -1) {
				return true;
			}
			return false;
		}
		return activeGroup.isFlagSet(8192);
	}

	public static boolean hasFlag2048() {
		if (AppState.currentState != 12) {
			return activeGroup.isFlagSet(2048);
		}
		return false;
	}

	public static boolean hasFlag4096() {
		return activeGroup.isFlagSet(4096);
	}

	public static boolean hasFlag524288() {
		return activeGroup.isFlagSet(524288);
	}

	public static boolean noSlotAvailable() {
		// 12288 is 8192 + 4096; true when no live group has both bits.
		if (findUnitSlot(12288, 0, 0) == -1) {
			return true;
		}
		return false;
	}

	public static boolean hasFlag32768() {
		return activeGroup.isFlagSet(32768);
	}

	public static boolean hasFlag134217728() {
		return activeGroup.isFlagSet(134217728);
	}

	public static boolean hasFlag262144() {
		return activeGroup.isFlagSet(262144);
	}

	public static final int getValueForFlag30() {
		return activeGroup.getFlagValue(1073741824, 0);
	}

	public static final int getValueForFlag29() {
		return activeGroup.getFlagValue(536870912, 0);
	}

	public static final int getValueForFlag27() {
		return activeGroup.getFlagValue(134217728, 0);
	}

	public static final EventNode getActiveGroup() {
		return activeGroup;
	}

	public static final void setActiveGroup(EventNode a) {
		activeGroup = a;
		// Selecting a group always moves the app state to 11.
		AppState.currentState = 11;
	}

	public static final EventNode findFlaggedGroup() {
		return activeGroup.findFlagged(134217728);
	}

	public static int findGroupByFlag131072(int offset) {
		return findMatchingGroup(131072, 0, 0, 0,
				offset);
	}

	private static int findGroupByMask(int offset) {
		return findMatchingGroup(65536 + 32768, 0,
				0, 0, offset);
	}

	public static int findGroupFrom(int start, int value) {
		// 34816 is 32768 + 2048, so both bits must be set.
		return findMatchingGroup(34816,
				65536, start, 0, value);
	}

	public static int findGroupWith(int start, int value) {
		return findMatchingGroup(32768, 65536,
				start, 0, value);
	}

	public static int findGroupStartingAt(int start) {
		return findUnitSlot(32768, 65536, start);
	}

	public static int countIdleGroups() {
		// Counts groups with 32768 set and both 65536 and 2048 clear.
		return computeCost(32768, 65536 + 2048,
				0);
	}

	public static int countActiveGroups() {
		// Counts groups with 32768 and 2048 set and 65536 clear.
		return computeCost(32768 + 2048,
				65536, 0);
	}

	public static final void saveFlags() {
		SaveStore.writeBoolean(autoPlay, false);
		SaveStore.writeBoolean(initialized3, false);
		SaveStore.writeBoolean(debugView, false);
		SaveStore.writeBoolean(paused, false);
		SaveStore.writeBoolean(hasFlag32768, false);
		SaveStore.writeBoolean(dirty2, false);
		SaveStore.writeBoolean(gameOver, false);
		for (int i = 0; i < 12; i++) {
			SaveStore.writeBoolean(enabled[i], false);
		}
		SaveStore.writeInt(endFrame, false);
		SaveStore.writeInt(counter2, false);
		SaveStore.writeInt(pendingCount, false);
	}

	public static final void saveDoneFlags() {
		for (int i = 0; i < 10; i++) {
			SaveStore.writeBoolean(done[i], false);
		}
		SaveStore.writeInt(flagG, false);
		SaveStore.writeInt(flagJ, false);
		SaveStore.writeInt(flagH, false);
	}

	public static final void saveProgress() {
		SaveStore.writeByte((byte) gridSize, false);
		SaveStore.writeByte((byte) timer, false);
		SaveStore.writeInt(pressCounts[0], false);
		SaveStore.writeInt(pressCounts[1], false);
		SaveStore.writeInt(scoreBuffer[0], false);
		SaveStore.writeInt(scoreBuffer[1], false);
		SaveStore.writeInt(keyStates[0], false);
		SaveStore.writeInt(keyStates[1], false);
		SaveStore.writeByte((byte) menuIndex, false);
		SaveStore.writeInt(newRandomGroup, false);
		SaveStore.writeInt(countGroups, false);
		for (int i = 0; i < 16; i++) {
			SaveStore.writeInt(colorBuffer[i], false);
			SaveStore.writeInt(cellTimers[i], false);
			SaveStore.writeBoolean(deadFlags[i], false);
		}
	}

	public static final void resetProgress() {
		initialized3 = false;
		for (int i = 0; i < 16; i++) {
			colorBuffer[i] = 0;
			cellTimers[i] = 0;
			deadFlags[i] = true;
		}
		setTopBits(0);
		setMidBits(1);
		// Takes the whole flag word just after the top bits were cleared and the middle bits set
		// to 1.
		countGroups = stateFlags2;
		gridSize = 0;
		timer = 0;
		pressCounts[0] = 0;
		pressCounts[1] = 0;
		scoreBuffer[0] = 0;
		scoreBuffer[1] = 0;
		keyStates[0] = 0;
		keyStates[1] = 0;
		SaveStore.commit();
	}

	// resets the progress data and returns its size in bytes when saved
	public static final int resetProgressData() {
		lineCount = 0;
		int i = 0;
		// Each of the 16 entries counts 4 + 4 + 1, 144 in all, before the single fields are added.
		while (i < 16) {
			colorBuffer[i] = 0;
			lineCount += 4;
			cellTimers[i] = 0;
			lineCount += 4;
			deadFlags[i] = true;
			i++;
			lineCount++;
		}
		gridSize = 0;
		lineCount++;
		timer = 0;
		lineCount++;
		lineCount++;
		pressCounts[0] = 0;
		lineCount += 4;
		pressCounts[1] = 0;
		lineCount += 4;
		scoreBuffer[0] = 0;
		lineCount += 4;
		scoreBuffer[1] = 0;
		lineCount += 4;
		keyStates[0] = 0;
		lineCount += 4;
		keyStates[1] = 0;
		lineCount += 4;
		menuIndex = 4;
		lineCount++;
		newRandomGroup = -1;
		lineCount += 4;
		countGroups = 0;
		lineCount += 4;
		lineCount += 4;
		return lineCount;
	}

	/**
	 * Must read fields in exactly the order and widths saveProgress writes them.
	 */
	public static final void loadProgress() {
		gridSize = SaveStore.readByte();
		timer = SaveStore.readByte();
		pressCounts[0] = SaveStore.readInt();
		pressCounts[1] = SaveStore.readInt();
		scoreBuffer[0] = SaveStore.readInt();
		scoreBuffer[1] = SaveStore.readInt();
		keyStates[0] = SaveStore.readInt();
		keyStates[1] = SaveStore.readInt();
		menuIndex = SaveStore.readByte();
		newRandomGroup = SaveStore.readInt();
		countGroups = SaveStore.readInt();
		for (int i = 0; i < 16; i++) {
			colorBuffer[i] = SaveStore.readInt();
			cellTimers[i] = SaveStore.readInt();
			deadFlags[i] = SaveStore.readBoolean();
		}
	}

	/**
	 * Order must match saveDoneFlags: ten booleans, then flagG, flagJ, flagH.
	 */
	public static final void loadDoneFlags() {
		for (int i = 0; i < 10; i++) {
			done[i] = SaveStore.readBoolean();
		}
		flagG = SaveStore.readInt();
		flagJ = SaveStore.readInt();
		flagH = SaveStore.readInt();
	}

	/**
	 * Order must match saveFlags; twelve enabled entries sit between the booleans and the three
	 * ints.
	 */
	public static final void loadFlags() {
		autoPlay = SaveStore.readBoolean();
		initialized3 = SaveStore.readBoolean();
		debugView = SaveStore.readBoolean();
		paused = SaveStore.readBoolean();
		hasFlag32768 = SaveStore.readBoolean();
		dirty2 = SaveStore.readBoolean();
		gameOver = SaveStore.readBoolean();
		for (int i = 0; i < 12; i++) {
			enabled[i] = SaveStore.readBoolean();
		}
		endFrame = SaveStore.readInt();
		counter2 = SaveStore.readInt();
		pendingCount = SaveStore.readInt();
	}

	// resets the flags and returns how many entries they take
	public static final int resetFlags() {
		// hasFlag32768 is left as it is, while debugView and every enabled entry go back to true.
		nextSeed = 0;
		autoPlay = false;
		nextSeed++;
		initialized3 = false;
		nextSeed++;
		debugView = true;
		nextSeed++;
		paused = false;
		nextSeed++;
		nextSeed++;
		dirty2 = false;
		nextSeed++;
		gameOver = false;
		nextSeed++;
		nextSeed++;
		countVisibleGroups = true;
		for (int i = 0; i < 12; i++) {
			nextSeed++;
			enabled[i] = true;
		}
		nextSeed++;
		endFrame = 0;
		nextSeed++;
		counter2 = 0;
		nextSeed++;
		pendingCount = 0;
		return nextSeed;
	}

	public static final int resetSlotOrder() {
		counter = 0;
		// Allocates the order table this class indexes; buildSlotOrder and loadSlotOrder need this
		// to have run first.
		getSelected = new int[TABLE_LENGTH];
		for (int i = 0; i < getSelected.length; i++) {
			getSelected[i] = -1;
		}
		cursor = 0;
		lastIndex2 = 0;
		// Always returns 1.
		counter++;
		initialized3 = false;
		return counter;
	}

	public static final void saveSlotOrder() {
		SaveStore.writeByte((byte) count, false);
		SaveStore.writeByte((byte) highlight, false);
		SaveStore.writeByte((byte) cursor, false);
		SaveStore.writeByte((byte) lastIndex2, false);
		// Each entry is written as a single byte, so stored values must fit in a byte.
		for (int i = 0; i < TABLE_LENGTH; i++) {
			SaveStore.writeByte((byte) getSelected[i], false);
		}
	}

	public static final void loadSlotOrder() {
		count = SaveStore.readByte();
		highlight = SaveStore.readByte();
		cursor = SaveStore.readByte();
		lastIndex2 = SaveStore.readByte();
		for (int i = 0; i < TABLE_LENGTH; i++) {
			getSelected[i] = SaveStore.readByte();
		}
	}

	public static final void startSlots() {
		for (int i = 0; i < depth2; i++) {
			slots[i].begin();
		}
	}

	public static final void endSlots() {
		for (int i = 0; i < depth2; i++) {
			slots[i].end();
		}
	}

	public static final void enableAllDone() {
		for (int i = 0; i < 10; i++) {
			done[i] = true;
		}
	}

	// the first six entries start out done
	public static final int initDone() {
		enabledCount = 0;
		// Returns 10, one per entry.
		done = new boolean[10];
		for (int i = 0; i < 10; i++) {
			if (i >= 6) {
				done[i] = false;
			} else {
				done[i] = true;
			}
			enabledCount++;
		}
		flagG = 0;
		flagJ = 0;
		flagH = 0;
		return enabledCount;
	}

	public static void setSlotCount(int slotCount) {
		depth2 = slotCount;
		if (slots == null) {
			// The array always holds two trackers, so a slotCount above 2 runs past its end.
			slots = new ScoreTracker[2];
		}
		for (int i = 0; i < depth2; i++) {
			if (slots[i] == null) {
				slots[i] = new ScoreTracker(0, i);
			}
			// Existing trackers are reused and only their mistakes are zeroed.
			slots[i].mistakes = 0;
		}
	}

	public static final int[] getScores() {
		int[] scores = new int[depth2];
		for (int i = 0; i < depth2; i++) {
			scores[i] = slots[i].score;
		}
		return scores;
	}

	public static final int[] getSecondaryScores() {
		int[] scores = new int[depth2];
		for (int i = 0; i < depth2; i++) {
			scores[i] = slots[i].secondaryScore;
		}
		return scores;
	}

	public static final EventNode createMatch() {
		EventNode node = new EventNode(2);
		node.flags = Integer.MIN_VALUE;
		setTopBits(0);
		setSlotCount(2);
		// Slot 0 starts with 0 and slot 1 with 1, and the levels are set the same way.
		setCurrentValue(0, 0);
		setCurrentValue(1, 1);
		setLevel(0, 0);
		setLevel(1, 1);
		SceneNode.resetStats();
		for (int i = 0; i < 2; i++) {
			SceneNode.setEntryMode(i, 1);
			SceneNode.setEntryScore(i, 0);
			SceneNode.setEntryCount(i, 0);
		}
		startSlots();
		return node;
	}

	public static final EventNode createRandomMatch(int first, int second) {
		EventNode node = new EventNode(2);
		node.flags = Integer.MIN_VALUE;
		setTopBits(1);
		comboCount = 1;
		if (first == -1) {
			first = FixedMath.randomInt(10, false);
		}
		if (second == -1) {
			second = FixedMath.randomInt(10, false);
		}
		// pick a done entry that differs from the first one
		for (; first == second || !done[second]; second = FixedMath.randomInt(10, false)) {
		}
		for (int i = 0; i < 2; i++) {
			SceneNode.setEntryMode(i, 1);
			SceneNode.setEntryScore(i, 0);
			SceneNode.setEntryCount(i, 0);
		}
		setLevel(1, second);
		SceneNode.resetStats();
		return node;
	}

	public static final EventNode createLevelGroup(int level, int combo) {
		EventNode node = new EventNode(2);
		node.flags = 1073741824;
		node.setValue(0, -1);
		setLevel(1, level);
		startSlots();
		comboCount = combo;
		return node;
	}

	public static final EventNode createFlaggedGroup() {
		EventNode node = new EventNode(2);
		node.flags = 134217728;
		node.setValue(0, -1);
		return node;
	}

	public static final EventNode createGroupWithValue(int value) {
		EventNode node = new EventNode(2);
		node.flags = 269484032;
		node.setValue(0, value);
		return node;
	}

	public static final EventNode createBonusGroup(int bonusValue) {
		clearBit25();
		SceneNode.resetState();
		EventNode node = new EventNode(2);
		node.flags = 536870912;
		bonus = bonusValue;
		node.setValue(0, -1);
		showEffect(BilliardsScene.effectSprite, 2, false);
		return node;
	}

	public static final void initGroups() {
		// The pool of 80 is built once and reused; later calls only empty it.
		if (groups == null) {
			groups = new EventNode[80];
			for (int i = 0; i < 80; i++) {
				groups[i] = new EventNode(1);
			}
		}
		groupCount = 0;
	}

	/**
	 * Moves the node to the end of the live range instead of dropping it, so the pool keeps every
	 * object for reuse and the other live groups keep their order.
	 */
	private static void demoteUnit(int index) {
		EventNode tmp = groups[index];
		for (; index < groupCount - 1; index++) {
			groups[index] = groups[index + 1];
		}
		groups[groupCount - 1] = tmp;
		groupCount--;
	}
	private static EventNode addGroup(int flags,
			int what, int who, int value, int value2,
			int value3, int value4, int group1,
			int group2, Point p) {

		// A full pool of 80 gets one slot back only by evicting a childless group; if none
		// qualifies, nothing is added and null is returned.
		if (groupCount >= 80
				&& !isUnitFull(group2)) {
			return null;
		}
		groups[groupCount].set(1, flags, what,
				who, value, value2, value3, group2, p);
		groupCount++;
		return groups[groupCount - 1];
	}

	public final void updateHints(int i) {
	}

	public static final int countVisibleGroups(
			int filter) {
		int count = 0;
		for (int i = groupCount - 1; i >= 0; i--) {
			EventNode unit = groups[i];
			// Only groups with bit 0x1000 count.
			if ((unit.flags & 0x1000) != 0
					&& unit.matchesAny(filter)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isUnitFull(int mask) {
		boolean removed = false;

		for (int i = 0; !removed && i <= mask; i++) {
			// Scans codes from 0 up to mask and evicts the first group with that code and no
			// child, so lower codes are given up first; at most one group is evicted per call.
			for (int j = 0; j < groupCount - 1; j++) {
				if (groups[j].code == i
						&& groups[j].child == null) {
					demoteUnit(j);
					removed = true;
					break;
				}
			}
		}
		return removed;
	}

	// values above 32767 encode negative numbers
	public static int[] decodeIntArray(int start,
			String str) {
		int size = str.charAt(start);
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			int c = str.charAt(++start);
			// A char of 32768 decodes to -1 and 65535 to -32768; the char at start gives the
			// count, so the string must hold start + size further chars.
			if (c > 32767) {
				c = 32767 - c;
			}
			arr[i] = c;
		}
		return arr;
	}

	/**
	 * Returns the first index from start on with every bit of flags set, no bit of flags2 set and
	 * the field equal to value, or -1.
	 */
	private static int findMatchingGroup(int flags,
			int flags2, int start, int field, int value) {
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & flags2) == 0
					&& groups[start].getValue(field) == value) {
				return start;
			}
		}
		return -1;
	}

	private static int findUnitSlot(int flags,
			int flags2, int start) {
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & flags2) == 0) {
				return start;
			}
		}
		return -1;
	}

	private static int computeCost(int flags,
			int flags2, int start) {
		int count = 0;
		for (; start < groupCount; start++) {
			if (groups[start].hasAllFlags(flags)
					&& (groups[start].flags & flags2) == 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Yields -1 when the key is absent.
	 */
	private static final int findTableValue(int key) {
		for (int i = 0; i < ROW_TABLES.length; i++) {
			if (ROW_TABLES[i][0] == key) {
				return ROW_TABLES[i][1];
			}
		}
		return -1;
	}

	private static int findTableIndex(int key) {
		for (int i = 0; i < BLOCK_DEFS.length; i++) {
			if (BLOCK_DEFS[i][0] == key) {
				return i;
			}
		}
		return -1;
	}
}
