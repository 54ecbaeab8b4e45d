/*
 * Builds and drives a one-axis menu of BattleScreen items whose item list and behaviour flags come
 * from a row of typeTable chosen by menu type. The constructor reads the flags and cursor.
 * setPendingState creates the items and isInteractable lays them out along one axis. After that,
 * computeScore turns key codes into cursor moves or pixel scrolling, updateHints advances the wrap
 * animation and auto-scroll over time, and paintExtra draws overflow arrows. The fields flags,
 * cursor, targetIndex, animStep and shadowOffset are shared by all of these, and setCursor is the
 * one place a selection is committed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A scrollable list of selectable items.
public final class ScrollableMenu extends SceneNode
{
	/**
	 * Head of the item chain, walked through nextSibling. It is set to the first item
	 * setPendingState creates and is released in onRemove.
	 */
	public BattleScreen firstItem;
	// -1 means nothing is selected.
	public int cursor = -1;
	/**
	 * Number of items built so far. Each new item receives the current value as its index, so
	 * indexes run from 0 to itemCount-1 with no gaps.
	 */
	public int itemCount;
	// Index the cursor is moving to.
	public int targetIndex;
	/**
	 * Behaviour bits copied from column 1 of the menu's typeTable row. Bit 32 makes the menu
	 * vertical, 16 horizontal, 0x40000 centres the selection, 64 makes keys move the cursor, and
	 * 0x100000/0x200000 mark a running forward/backward animation.
	 */
	public int flags;
	
	// Total length of all items and the gaps between them.
	private int totalExtent;
	// Progress of the wrap animation; also the auto-scroll direction.
	private int animStep;
	// Number of items around the cursor that are kept active; -1 when unset.
	private int focusRange;
	/**
	 * Pixels between neighbouring items. It is 5 when flag 0x20000 is set, otherwise 0.
	 */
	private int gap;
	
	// Each row: menu type, flags, then the item types it lists.
	public final static int[][] typeTable = {
		{0, 541282, 1, 3, 41, 5, 36, 6, 7, 8},
		{2, 541282, 9, 10},
		{4, 541282, 13, 108, 14, 15, 103, 16, 48, 17},
		{5, 541282, 18, 19, 22, 20, 21, 23, 24, 25},
		{6, 541282, 28, 26, 27},
		{13, 541282, 29, 30},
		{8, 541282, 39, 37, 38},
		{9, 541282, 40},
		{40, 533090, 40},
		{11, 9183448, 57},
		{12, 541282, 46, 47},
		{21, 541282, 101, 64, 89, 105, 59, 13, 14, 15, 78, 60},
		{24, 541282, 58, 61, 62},
		{25, 541282, 58, 63},
		{26, 541282, 58, 109},
		{26, 541282, 76, 74, 60},
		{20, 9183448, 65},
		{27, 546, 66},
		{28, 541282, 102, 70},
		{17, 541282, 71},
		{37, 16930, 104},
		{18, 16930, 72},
		{30, 541282, 80, 81, 82, 83, 84, 87, 79, 86, 88, 94},
		{32, 541282, 99},
		{35, 9314514, 97},
		{33, 9314514, 95},
		{34, 9314514, 96},
		{36, 9314514, 98},
		{38, 16781858, 49, 50, 51, 52, 53},
		{14, 9183448, 55},
		{16, 9183448, 56},
		{39, 541282, 9, 10},
		{41, 541282, 106, 107}
	};
	
	public final void onAttach(SceneNode aCaller) {}
	
	public final void handleChildEvent(SceneNode aEntry) {}
	
	public final void deactivateChildren(boolean aActive) {}
	
	public final void activateTarget() {}
	
	public final void onEnter() {}
	
	public final void onRemove() {
		if (firstChild != null) {
			firstChild.destroy();
			firstChild = null;
		}
		if (firstItem != null) {
			firstItem.destroy();
			firstItem = null;
		}
	}
	
	public final void onPrepare() {}
	
	public final int getBonus() {
		return 0;
	}
	
	public final int resolveFlag(int aMask) {
		return aMask;
	}
	
	public static final ScrollableMenu create(int aType, int aWidth, int aHeight, int aX, int aY, int aLayer) {
		return new ScrollableMenu(aType, aWidth, aHeight, aX, aY, aLayer);
	}
	
	/**
	 * Linear search on column 0 that returns the first matching row, so a duplicated type key
	 * always resolves to its earlier row. Callers index typeTable with the result directly, so an
	 * unknown type throws ArrayIndexOutOfBoundsException on the -1.
	 */
	private static int indexOfType(int aType) {
		for (int i = 0; i < typeTable.length; i++) {
			if (typeTable[i][0] == aType) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * True while any of bits 0x100000, 0x200000 or 0x400000 is set. computeScore sets the first
	 * two to start a wrap animation, and updateHints clears all three when it ends.
	 */
	private boolean isScrolling() {
		if ((flags & 0x700000) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reports flag 64. When it is set, up/down keys in computeScore move the cursor between items;
	 * when it is clear, they scroll the view by pixels.
	 */
	public final boolean loadStringTable() {
		if ((flags & 64) == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Flag 0x800000 selects animated wrap-around movement: moves are deferred to updateHints
	 * instead of being applied at once in computeScore.
	 */
	private boolean isWrapping() {
		if ((flags & 0x800000) == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Items other than the one at the cursor are ignored, so calling this for every item only
	 * turns off the focused one.
	 */
	public final void unfocusItem(BattleScreen aTarget) {
		// Only the focused item is updated.
		if (aTarget.index == cursor) {
			aTarget.tryChangeState(false, depth);
		}
	}
	
	/**
	 * Lays items out along the menu's axis and sizes the menu to fit. totalExtent grows from its
	 * current value rather than being reset, so this expects one call after the items exist.
	 */
	public final boolean isInteractable() {
		// Arrange items in chain (iterating forward).
		for (SceneNode i = firstItem; i != null; i = i.nextSibling) {
			int aOrigin = 0;
			// No position is written unless one of bits 2, 4 or 8 is set, but the gap below is
			// still added for each item.
			if ((flags & 0xE) != 0) {
				if ((flags & 32) == 0) {
					if ((flags & 16) != 0) {
						if ((flags & 0x40000) != 0) {
							aOrigin = width >> 1;
						}
						// Slot length is the item type's default size, falling back to the item's
						// height when that is zero or negative. Flag 128 overrides it with the
						// full menu width in horizontal layout.
						int aSlotWidth = BattleScreen.getDefaultSize(i.number);
						if (aSlotWidth <= 0) {
							aSlotWidth = i.height;
						}
						if ((flags & 128) != 0) {
							aSlotWidth = width;
						}
						// With centring the first slot starts at half the view. Example, vertical,
						// three 20-pixel items, gap 5: offsets 0, 25, 50 and a totalExtent of 70.
						i.offsetX = aOrigin + totalExtent;
						totalExtent += aSlotWidth;
					}
				} else {
					if ((flags & 0x40000) != 0) {
						aOrigin = height >> 1;
					}
					int aSlotHeight = BattleScreen.getDefaultSize(i.number);
					if (aSlotHeight <= 0) {
						aSlotHeight = i.height;
					}
					i.offsetY = aOrigin + totalExtent;
					totalExtent += aSlotHeight;
				}
			}
			// Gap between consecutive items.
			if (i.nextSibling != null) {
				totalExtent += gap;
			}
		}
		
		// Finalize.
		if ((flags & 32) != 0) {
			// When items overflow, a centred menu shows focusRange+1 slots; otherwise the view
			// shrinks by one border width at each end to leave room for the arrows drawn in
			// paintExtra.
			if (totalExtent > height) {
				if ((flags & 0x40000) != 0) {
					if ((flags & 0xC) != 0) {
						if (height == 0) {
							height = BattleScreen.getDefaultSize(firstItem.number);
						}
						// Example: 20-pixel slots, focusRange 2, gap 5 give 20*3 + 1*5 = 65 pixels
						// of height.
						height = height * (focusRange + 1);
						height += (focusRange >> 1) * gap;
					}
				} else {
					height -= FixedMath.getBorderWidth() * 2;
					offsetY += FixedMath.getBorderWidth();
				}
			} else {
				// Content that fits makes the menu exactly as tall as its items.
				height = totalExtent;
			}
			if ((flags & 0x40000) != 0) {
				// A centred menu starts with its scroll offset at minus half the height, so offset
				// 0 sits in the middle of the view.
				shadowOffset = -(height >> 1);
			}
			if ((flags & 0x1000000) != 0) {
				int aScrollOverflow = totalExtent - height;
				if (aScrollOverflow > 0) {
					animStep = 1;
					// maxTimer is the overflow times 100. Example: 30 pixels of overflow gives a
					// sweep time of 3000 in updateHints.
					maxTimer = (aScrollOverflow * 1000) / 10;
				}
			}
		} else if (totalExtent > width) {
			if ((flags & 0x40000) != 0) {
				if ((flags & 0xC) != 0) {
					if (width == 0) {
						width = BattleScreen.getDefaultSize(firstItem.number);
					}
					width = width * (focusRange + 1);
					width += focusRange * gap;
				}
			}
		} else {
			width = totalExtent;
		}
		
		// Flags 4 or 128 commit the initial cursor so its offsets and active items are set up
		// right after layout.
		if ((flags & 0x84) != 0) {
			setCursor(cursor);
		}
		
		return true;
	}
	
	/**
	 * Advances time-based motion by aTimeStep. The first part handles a pending wrap move, the
	 * second the auto-scroll of flag 0x1000000; both write shadowOffset.
	 */
	public final void updateHints(int aTimeStep) {
		if (isWrapping()) {
			if (!false) {
				if (((0 + 0) == 0)) {
					if (isScrolling()) {
						// The animation lasts 333 time units. At the end the move is committed
						// through setCursor and the direction bits are cleared, which stops the
						// interpolation below.
						animStep += aTimeStep;
						if (animStep >= 333) {
							setCursor(targetIndex);
							flags &= ~0x700000;
						}
					}
					if (isScrolling()) {
						// Both positions are item offsets shifted by half the view, the same form
						// setCursor uses for a centred selection.
						int aSourceY = -(height >> 1) + itemAt(cursor).offsetY;
						int aTargetY = -(height >> 1) + itemAt(targetIndex).offsetY;
						if ((flags & 16) != 0) {
							aSourceY = -(width >> 1) + itemAt(cursor).offsetX;
							aTargetY = -(width >> 1) + itemAt(targetIndex).offsetX;
						}
						// Linear interpolation. Example: height 100, offsets 0 and 30, animStep
						// 111 give -50 + 30*111/333 = -40.
						shadowOffset = aSourceY + (((aTargetY - aSourceY) * animStep) / 333);
					}
				}
			}
		}
		// animStep's sign is the direction here. Forward runs the timer to maxTimer+1000; the
		// scale is clamped at maxTimer, so the last 1000 units hold still at the far end.
		if ((flags & 0x1000000) != 0) {
			// Auto-scroll back and forth, pausing at each end.
			if (animStep > 0) {
				timer += aTimeStep;
				if (timer >= (maxTimer + 1000)) {
					// Reversing restarts from maxTimer, so the held stretch is not replayed on the
					// way back.
					timer = maxTimer;
					animStep = -1;
				}
			} else {
				timer -= aTimeStep;
				if (timer <= 0) {
					timer = 0;
					animStep = 1;
				}
			}
			if (totalExtent > height) {
				int aScale = timer;
				if (timer > maxTimer) {
					aScale = maxTimer;
				}
				// Maps the timer onto the overflow. Example: overflow 30, maxTimer 3000, timer
				// 1500 give an offset of 15.
				shadowOffset = ((totalExtent - height) * aScale) / maxTimer;
			}
		}
	}
	
	public final void paintExtra(Graphics aCanvas, int aX, int aY, boolean aFlag) {
		// Arrows are only drawn for menus that do not auto-scroll, and only when content is longer
		// than the view.
		if ((flags & 0x1000000) == 0) {
			if ((flags & 32) != 0) {
				if (totalExtent > height) {
					// An arrow shows when there is content beyond that end. Flag 0x80000 forces
					// both arrows, since a wrapping list has no end.
					if (shadowOffset > 0 || (flags & 0x80000) != 0) {
						FixedMath.drawArrowHead(aCanvas, screenX + (drawWidth >> 1), screenY - FixedMath.getBorderWidth(), 2, FixedMath.getBorderWidth(), 0xFFFFFF);
					}
					if (shadowOffset < (totalExtent - height) || (flags & 0x80000) != 0) {
						FixedMath.drawArrowHead(aCanvas, screenX + (drawWidth >> 1), screenY + drawHeight + FixedMath.getBorderWidth(), 4, FixedMath.getBorderWidth(), 0xFFFFFF);
					}
				}
			} else {
				int anOffset = FixedMath.getBorderWidth();
				if (totalExtent > width) {
					if (shadowOffset > 0 || (flags & 0x80000) != 0) {
						FixedMath.drawArrowHead(aCanvas, screenX - anOffset, screenY + (drawHeight >> 1), 1, FixedMath.getBorderWidth(), 0xFFFFFF);
					}
					if (shadowOffset < (totalExtent - width) || (flags & 0x80000) != 0) {
						FixedMath.drawArrowHead(aCanvas, screenX + drawWidth + + anOffset, screenY + (drawHeight >> 1), 3, FixedMath.getBorderWidth(), 0xFFFFFF);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the item chain, activates the items around the cursor and requests the top position.
	 * The build is skipped when hasFlags reports 0x800000.
	 */
	public final void setPendingState() {
		if (!hasFlags(0x800000)) {
			int aLimit;
			switch (number) {
				case 14:
					aLimit = 15;
					break;
				case 16:
					aLimit = 3;
					break;
				case 17:
					aLimit = 15;
					break;
				case 18:
				case 37:
					aLimit = HighScores.currentSlot.count;
					break;
				case 9:
				case 40:
					aLimit = 5;
					break;
				case 33:
				case 34:
				case 35:
				case 36:
					aLimit = 10;
					break;
				case 20:
					aLimit = 8;
					break;
				case 11:
					aLimit = 21;
					break;
				case 27:
					aLimit = 10;
					break;
				case 32:
					aLimit = 4;
					break;
				default:
					// Types without a fixed count list one item per entry after the type and flags
					// columns. Example: row {2, 541282, 9, 10} gives 2 items of types 9 and 10.
					aLimit = typeTable[indexOfType(number)].length - 2;
					break;
			}
			 for (int i = 0; i < aLimit; i++) {
				int aType;
				switch (number) {
					// Every slot uses the first listed item type.
					case 9:
					case 40:
					case 11:
					case 14:
					case 16:
					case 17:
					case 18:
					case 20:
					case 27:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
						aType = typeTable[indexOfType(number)][2];
						break;
					default:
						aType = typeTable[indexOfType(number)][i + 2];
						break;
				}
				// A slot that fails isActionAllowed is skipped without consuming an index, so
				// cursor values count only the items that were built.
				if (BattleScreen.isActionAllowed(aType, number, i)) {
					int anOffset = 0;
					int aY = 0;
					int someFlags = 0;
					int aWidth = 0;
					int aHeight = 0;
					// Vertical items take the menu width; horizontal items take the menu height.
					// The other dimension is 0 unless flag 128 makes every item full-size.
					if ((flags & 32) == 0) {
						if ((flags & 128) == 0) {
							aWidth = 0;
						} else {
							aWidth = width;
						}
					} else {
						aWidth = width;
					}
					if ((flags & 32) == 0) {
						aHeight = height;
					} else {
						if ((flags & 128) == 0) {
							aHeight = 0;
						} else {
							aHeight = height;
						}
					}
					// Flags 4096 and 8192 pick the item's horizontal anchor bit. The default sets
					// bit 8 and shifts the item by its full width; 8192 sets bit 1 and shifts by
					// half; 4096 sets bit 4 with no shift. Flag 32768 picks bit 2 over 16.
					if ((flags & 32) != 0) {
						if ((flags & 4096) == 0) {
							if ((flags & 8192) == 0) {
								someFlags |= 8;
								anOffset += aWidth;
							} else {
								someFlags |= 1;
								anOffset += aWidth >> 1;
							}
						} else {
							someFlags |= 4;
						}
						if ((flags & 32768) != 0) {
							someFlags |= 2;
						} else {
							someFlags |= 16;
						}
					} else {
						if ((flags & 4096) == 0) {
							if ((flags & 8192) == 0) {
								someFlags |= 8;
							} else {
								someFlags |= 1;
							}
						} else {
							someFlags |= 4;
						}
						if ((flags & 32768) == 0) {
							someFlags |= 16;
						} else {
							someFlags |= 2;
							aY += aHeight >> 1;
						}
					}
					BattleScreen aSlot;
					if ((flags & 32) == 0) {
						aSlot = new BattleScreen(aType, itemCount, flags, anOffset, aY, aWidth, aHeight, someFlags);
					} else {
						aSlot = new BattleScreen(aType, itemCount, flags, anOffset, aY, aWidth, aHeight, someFlags);
					}
					// Only the first built item becomes the head, and later items reach it through
					// the sibling chain.
					if (firstItem == null) {
						firstItem = aSlot;
					}
					if (!loadStringTable()) {
						aSlot.setStateBit(5, false);
					}
					// The item whose index equals the cursor is added with the last addChild
					// argument set to true.
					if (itemCount == cursor) {
						addChild(aSlot, false, true);
					} else {
						addChild(aSlot, false, false);
					}
					itemCount++;
					if ((flags & 512) != 0) {
						aSlot.setStateBit(512, false);
					}
				}
			}
			// Flag 512 leaves all items in their initial state; otherwise only focusRange+1 items
			// starting at cursor minus half the range are entered, wrapping past the end. Example:
			// 5 items, focusRange 2, cursor 0 enter items 4, 0 and 1.
			if ((flags & 512) == 0) {
				// Activate the items within the focus range around the cursor.
				int aCounter = 0;
				int anEntry = cursor;
				int aSubjectCount = focusRange + 1;
				anEntry -= (focusRange >> 1);
				if (anEntry < 0) {
					anEntry += itemCount;
				}
				for (SceneNode aScene = itemAt(anEntry); aScene != null; aScene = itemAt(anEntry)) {
					aScene.enterState(0);
					aCounter++;
					anEntry++;
					if (aCounter == aSubjectCount) {
						break;
					}
					if (anEntry >= itemCount) {
						anEntry = 0;
					}
				}
			}
		}
		// Flag 4 also takes a fixed set of bits through acquireBits before the node raises itself.
		if ((flags & 4) != 0) {
			acquireBits(1073774592);
		}
		setAeFlag(8192, true);
		requestTop();
	}
	
	public final void clearPending() {}
	
	/**
	 * Reads the menu's row from typeTable, derives gap, modeFlags and focusRange from it, and
	 * picks the start cursor. Items are not created here.
	 */
	private ScrollableMenu(int aType, int aWidth, int aHeight, int aX, int aY, int aLayer) {
		super(aType, 2, aWidth, aHeight, aX, aY, aLayer);
		
		focusRange = -1;
		shadowOffset = 0;
		cursor = 0;
		flags = typeTable[indexOfType(aType)][1];
		int aValue;
		if ((flags & 0x20000) != 0) {
			aValue = 5;
		} else {
			aValue = 0;
		}
		// focusRange is 0 with flag 128 (only the selection is active), 2 with flag 256, and stays
		// -1 otherwise.
		gap = aValue;
		modeFlags = 537547044;
		if ((flags & 0x10) != 0) {
			modeFlags = modeFlags ^ 0xF0154;
		}
		if ((flags & 128) == 0) {
			if ((flags & 256) != 0) {
				focusRange = 2;
			}
		} else {
			focusRange = 0;
		}
		setImage(708837376, MainCanvas.screenWidth);
		setStateBit(69764, true);
		if ((flags & 16777216) != 0) {
			setStateBit(65536, false);
		}
		itemCount = 0;
		// Some menu types start at a cursor kept in BattleScreen statics. Type 41 starts at 1,
		// unless BattleScreen.autoPlay is set, in which case construction returns early and leaves
		// the cursor at 0.
		switch (number) {
			case 33:
			case 35:
			case 36:
				cursor = BattleScreen.endFrame;
				break;
			case 14:
				cursor = BattleScreen.pendingCount;
				break;
			case 41:
				if (BattleScreen.autoPlay) {
					return;
				}
				cursor = 1;
				break;
			default:
				cursor = 0;
				break;
		}
	}
	
	/**
	 * Commits anEntry as both cursor and target, scrolls so it is visible, updates which items are
	 * active and focuses the new item. Passing -1 unfocuses the current item and clears both
	 * indexes.
	 */
	private void setCursor(int anEntry) {
		if (anEntry != -1) {
			BattleScreen aScene = itemAt(anEntry);
			cursor = anEntry;
			targetIndex = cursor;
			// Centred mode, flag 0x40000.
			if ((flags & 0x40000) != 0) {
				currentItem().offsetX = width >> 1;
				shadowOffset = 0;
				aScene = itemAt(cursor);
				if ((flags & 32) == 0) {
					if ((flags & 0x40000) != 0) {
						// Moves the view by the selected item's distance from the centre, then
						// places the selected item at half the width.
						shadowOffset = -(aScene.offsetX - shadowOffset) + (width >> 1);
						BattleScreen aBoundary = (BattleScreen) aScene.nextSibling;
						if (aBoundary == null) {
							aBoundary = firstItem;
						}
						aScene.offsetX = width >> 1;
						int aSlotWidth = BattleScreen.getDefaultSize(aScene.number);
						if (aSlotWidth <= 0) {
							aSlotWidth = aScene.width;
						}
						aSlotWidth += gap;
						// Lay out the other items after the centred one, wrapping around.
						int anOffset = aScene.offsetX + aSlotWidth;
						while (aBoundary.index != aScene.index) {
							aBoundary.offsetX = anOffset;
							anOffset += aSlotWidth;
							// An item placed more than half the total length past the selection is
							// moved back by totalExtent+gap, so the items before the selection
							// appear on its left. This keeps the row continuous in both
							// directions.
							if (((aBoundary.offsetX - aScene.offsetX) > (totalExtent >> 1))) {
								aBoundary.offsetX -= (totalExtent + gap);
							}
							aBoundary = (BattleScreen) aBoundary.nextSibling;
							if (aBoundary == null) {
								aBoundary = firstItem;
							}
						}
					} else {
						// Right-align only if the selected item is not already fully visible on the right. If so, left-align.
						if ((aScene.offsetY + aScene.width) <= (width + shadowOffset)) {
							if (aScene.offsetX < shadowOffset) {
								shadowOffset = aScene.offsetX;	
							}
						} else {
							shadowOffset = (aScene.offsetX + aScene.width) - width;
						}
					}
				} else {
					// Vertical wrap needs both bits 0x40000 and 0x80000. The selection is centred,
					// and each item whose simulated position falls outside ±totalExtent/2 moves by
					// totalExtent+5 to the other side.
					if ((flags & 786432) == 786432) {
						shadowOffset = -(height >> 1) + aScene.offsetY;
						BattleScreen aBoundary = firstItem;
						while (aBoundary != null) {
							int aSimulatedY = (height >> 1) - shadowOffset + aBoundary.offsetY;
							if (aSimulatedY <= (totalExtent >> 1)) {
								if (aSimulatedY <= -(totalExtent >> 1)) {
									aBoundary.offsetY += totalExtent + 5;
								}
							} else {
								aBoundary.offsetY -= (totalExtent + 5);
							}
							aBoundary = (BattleScreen) aBoundary.nextSibling;
						}
					} else {
						// Bottom-align only if the selected item is not already fully visible at the bottom. If so, top-align.
						if ((aScene.offsetY + aScene.height) <= (height + shadowOffset)) {
							if (aScene.offsetY < shadowOffset) {
								shadowOffset = aScene.offsetY;
							}
						} else {
							shadowOffset = (aScene.offsetY + aScene.height) - height;
						}
					}
				}
			}
			// Parents of kind 11 with numbers 9 to 12 are told the new cursor through
			// MenuScreen.setStatus.
			int aParentNumber = parent.number;
			if (parent.kind == 11) {
				if (aParentNumber == 12 || aParentNumber == 11 || aParentNumber == 9 || aParentNumber == 10) {
					((MenuScreen) parent).setStatus(cursor);
				}
			}
			if ((flags & 512) == 0) {
				int anIndex = cursor;
				// The range covers cursor ± focusRange/2. anEnd is the first index after it,
				// anIndex is its first index, and both are wrapped into 0..itemCount-1.
				int anEnd = anIndex + (focusRange >> 1) + 1;
				anIndex -= (focusRange >> 1);
				if (anEnd >= itemCount) {
					anEnd -= itemCount;
				}
				if (anIndex < 0) {
					anIndex += itemCount;
				}
				anEntry = anEnd;
				// Deactivate the items outside the focus range.
				BattleScreen anItem = itemAt(anEntry);
				// Walks from just past the range round to its start, leaving every item outside
				// it. Example: 5 items, focusRange 2, cursor 0 leave items 2 and 3.
				while (anEntry != anIndex) {
					anItem.leaveState(0);
					anEntry++;
					if (anEntry == anIndex) {
						break;
					}
					if (anEntry >= itemCount) {
						anEntry = 0;
					}
					anItem = itemAt(anEntry);
				}
			}
			activeIndex = cursor;
			aScene.tryChangeState(true, aScene.depth);
		} else {
			// Clearing is done only when something is selected, so repeated -1 calls do nothing.
			if (cursor != -1) {
				currentItem().tryChangeState(false, 0);
				cursor = -1;
				targetIndex = -1;
			}
		}
	}
	
	/**
	 * Wraps the index by one period only, so inputs from -itemCount to 2*itemCount-1 resolve (with
	 * 5 items, -1 gives 4 and 6 gives 1). Anything further out, or a missing index, returns null.
	 */
	private BattleScreen itemAt(int anEntry) {
		if (anEntry < itemCount) {
			if (anEntry < 0) {
				anEntry += itemCount;
			}
		} else {
			anEntry -= itemCount;
		}
		BattleScreen aScene = firstItem;
		while (aScene != null) {
			if (aScene.index == anEntry) {
				return aScene;
			}
			aScene = (BattleScreen)aScene.nextSibling;
		}
		return null;
	}
	
	// The item at the cursor, or null.
	public final BattleScreen currentItem() {
		if (cursor != -1) {
			BattleScreen aScene = firstItem;
			while (aScene != null) {
				if (aScene.index == cursor) {
					break;
				}
				aScene = (BattleScreen)aScene.nextSibling;
			}
			return aScene;
		}
		return null;
	}
	
	/**
	 * Calls dismiss on every item in chain order.
	 */
	public final void refreshItems() {
		BattleScreen aScene = firstItem;
		while (aScene != null) {
			aScene.dismiss();
			aScene = (BattleScreen)aScene.nextSibling;
		}
	}
	
	public final void paintOverlay(Graphics aCanvas) {
		// The clip is widened by 3 pixels on each side so the sprite drawn just above the menu is
		// not cut off; reapplyClip then restores the clip.
		aCanvas.setClip(screenX - 3, screenY - 3, drawWidth + 6, drawHeight + 6);
		if ((flags & 4) != 0) {
			if (isFocusable()) {
				SceneNode.drawSprite(aCanvas, 1073741839, parent.getCenterX(), screenY - 3, 17);
			}
		}
		SceneNode.reapplyClip(aCanvas);
	}
	
	/**
	 * Handles key codes 16/17 (previous) and 18/19 (next). The return value is 0x1000000 when the
	 * key is consumed, and 0 for other keys in a pixel-scrolling menu.
	 */
	public final int computeScore(int aKeyCode, int aValue, boolean aHeld) {
		int someFlags = 0;
		// While a wrap animation runs, all input is consumed and ignored.
		if (isScrolling()) {
			return 0 | 0x1000000;
		}
		switch (aKeyCode) {
			case 16:
			case 17:
				if (loadStringTable()) {
					// Held keys repeat only in wrapping menus; elsewhere a held key does not move
					// the cursor.
					if (!aHeld || isWrapping()) {
						activeIndex = -1;
						if (currentItem() != null) {
							targetIndex = cursor - 1;
							currentItem().tryChangeState(false, 0);
						} else {
							cursor = itemCount - 1;
							targetIndex = cursor;
						}
						// Stepping back from item 0 wraps the target to the last item.
						if (targetIndex < 0) {
							targetIndex += itemCount;
							if (!isWrapping()) {
								cursor = targetIndex;
								BattleScreen aScene = currentItem();
								// For a non-wrapping jump to the end, the view is scrolled first
								// so the last item's bottom is visible, and then the move is
								// committed.
								if (((aScene.offsetY + aScene.height) > (height + shadowOffset))) {
									shadowOffset = ((aScene.offsetY + aScene.height) - height);
								}
								setCursor(itemCount - 1);
							} else {
								// Start up an animation.
								currentItem().tryChangeState(false, state);
								// Clearing both direction bits before setting 0x200000 ensures
								// only the backward direction is active. updateHints commits the
								// move after 333 units.
								animStep = 0;
								flags = (flags &= ~0x300000);
								flags |= 0x200000;
							}
						} else {
							if (!isWrapping()) {
								cursor = targetIndex;
								BattleScreen aScene = currentItem();
								if (aScene.offsetY < shadowOffset) {
									shadowOffset = aScene.offsetY;
								}
								setCursor(targetIndex);
							} else {
								currentItem().tryChangeState(false, state);
								animStep = 0;
								flags = (flags &= ~0x300000);
								flags |= 0x200000;
							}
						}
						// The item entering the focus range is activated ahead of the move: the
						// target itself with flag 128, or the one at the range's leading edge with
						// flag 256.
						if ((flags & 0x80) == 0) {
							if ((flags & 0x100) != 0) {
								itemAt(targetIndex - (focusRange >> 1)).enterState(0);
							}
						} else {
							itemAt(targetIndex).enterState(0);
						}
					}
				} else {
					// Without flag 64 the key scrolls by aValue pixels, clamped at 0 at the top.
					shadowOffset -= aValue;
					if (shadowOffset < 0) {
						shadowOffset = 0;
					}
				}
				someFlags |= 0x1000000;
				break;
			case 18:
			case 19:
				if (loadStringTable()) {
					if (!aHeld || isWrapping()) {
						activeIndex = -1;
						if (currentItem() != null) {
							currentItem().tryChangeState(false, 0);
							targetIndex = cursor + 1;
						} else {
							cursor = 0;
							targetIndex = cursor;
						}
						// Stepping past the last item wraps the target to 0; without animation,
						// the view also resets to the top when flag 512 is set.
						if (targetIndex < itemCount) {
							if (!isWrapping()) {
								setCursor(targetIndex);
								if ((flags & 0x200) != 0) {
									BattleScreen aScene = currentItem();
									if (((aScene.offsetY + aScene.height) > (height + shadowOffset))) {
										shadowOffset = (aScene.offsetY + aScene.height) - height;
									}
								}
							} else {
								// Animate.
								flags = (flags &= ~0x300000);
								// 0x100000 marks forward movement for the animation in
								// updateHints.
								flags |= 0x100000;
								animStep = 0;
							}
						} else {
							targetIndex -= itemCount;
							if (!isWrapping()) {
								setCursor(0);
								if ((flags & 0x200) != 0) {
									shadowOffset = 0;
								}
							} else {
								flags = (flags &= ~0x300000);
								flags |= 0x100000;
								animStep = 0;
							}
						}
						if ((flags & 0x80) == 0) {
							if ((flags & 0x100) != 0) {
								itemAt(targetIndex + (focusRange >> 1)).enterState(0);
							}
						} else {
							itemAt(targetIndex).enterState(0);
						}
					}
				} else {
					// Pixel scroll down is clamped at totalExtent-height, the bottom of the
					// content.
					shadowOffset += aValue;
					if (shadowOffset > (totalExtent - height)) {
						shadowOffset = totalExtent - height;
					}
				}
				someFlags |= 0x1000000;
				break;
		}
		// Menus with flag 64 consume every key, including ones not handled above.
		if (!loadStringTable()) {
			someFlags |= 0;
		} else {
			someFlags |= 0x1000000;
		}
		return someFlags;
	}
}
