/*
 * A message or confirmation popup node whose text sits in a centred TextInput child. create picks
 * the text, mode, initial state, countdown, modality and anchor for a type, and the private
 * constructor turns mode and type into flag sets. onEnter clears the pocket ids by mode and
 * activateTarget assigns them, while computeScore reacts to keys. Most key paths close with
 * leaveState(0), after queuing MenuItem commands or changing BattleScreen and MatchScreen state.
 * setPendingState and clearPending bracket the open period, adding and removing ownerTag on owner.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.lcdui.Graphics;

/**
 * The text is held in the TextInput child textBox. number, which is the type passed to create,
 * selects the behaviour in most methods.
 */
public final class PopupMenu extends SceneNode {
   /**
    * The variant from create; it selects modeFlags in the constructor and pocket ids in onEnter
    * and activateTarget.
    */
   private int mode;
   private TextInput textBox;
   private EventNode owner;
   private int ownerTag = -1;

   /**
    * An ownerTag of -1 means no tag. setPendingState adds the tag to owner and clearPending
    * removes it, so the two stay paired.
    */
   public final void bind(EventNode owner, int index) {
      this.owner = owner;
      this.ownerTag = index;
   }

   public final void paintExtra(Graphics graphics, int x, int y, boolean selected) {}

   public final void paintOverlay(Graphics graphics) {}

   public final void handleChildEvent(SceneNode child) {}

   public final void onRemove() {}

   public final void onPrepare() {}

   public final int getBonus() {
      return 0;
   }

   public final int resolveFlag(int flag) {
      return flag;
   }

   public final void onAttach(SceneNode node) {}

   /**
    * The height becomes the tallest of the text extent, the icon at (7, 3) and the animation
    * image, plus the border width. It is never reduced here, and a zero height is always set: with
    * extent 30, border 10 and height 0 the popup becomes 40 tall. Half the height then centres the
    * text vertically.
    */
   public final boolean isInteractable() {
      int contentHeight = this.textBox.getTextExtent();
      SceneNode icon = this.findByNumber(7, 3);
      if(icon != null && contentHeight <= icon.height) {
         contentHeight = icon.height;
      }

      if(this.animId != -1 && SceneNode.getImageHeight(this.animId) > contentHeight) {
         contentHeight = SceneNode.getImageHeight(this.animId);
      }

      if(contentHeight >= this.height) {
         if(this.height == 0) {
            this.height = contentHeight + FixedMath.getBorderWidth();
         }
      } else {
         this.height = contentHeight + FixedMath.getBorderWidth();
      }

      if(this.textBox != null) {
         this.textBox.offsetY = this.height >> 1;
      }

      this.setAeFlag('@', true);
      return true;
   }

   /**
    * A countdown of -1 keeps the inherited one. The text box is centred at width/2, 2*frameSpeed
    * narrower and one border width shorter than the popup.
    */
   private PopupMenu(int x, int y, int width, int height, int layer, int type, int mode, int countdown, int state) {
      super(type, 6, x, y, width, height, layer);
      this.mode = mode;
      this.state = state;
      this.setStateBit(71175, true);
      this.setStateBit(8192, true);
      if(countdown != -1) {
         this.countdown = countdown;
      }

      // Type 5 clears bits 3, while every other type sets 131072.
      if(this.number == 5) {
         this.setStateBit(3, false);
      } else {
         this.setStateBit(131072, true);
      }

      this.modeFlags = 0;
      if(this.mode == 1 || this.mode == 3) {
         this.modeFlags = 12288;
      }

      if(this.mode == 2 || this.mode == 3) {
         this.modeFlags |= 0xc0005020;
      }

      if(this.mode == 4 && this.number != 33) {
         this.modeFlags |= 0x2000;
      }

      if(this.number == 25) {
         this.modeFlags |= 536879104;
      }

      this.textBox = new TextInput(-1, 1, this.width >> 1, 0, this.width - (SceneNode.frameSpeed << 1), this.height - FixedMath.getBorderWidth(), 3, false, false);
      if(this.number == 5 || this.number == 2) {
         this.textBox.loadStringTable();
      }

      this.depth = 2;
      this.addChild(this.textBox, false, false);
   }

   /**
    * Type 5 keeps its creation state 0, and other types move to state 1, which clearPending
    * returns to 0. The @ flag set by isInteractable is cleared unless state flag 8388608 is
    * present.
    */
   public final void setPendingState() {
      if(this.number != 5) {
         this.state = 1;
      }

      this.setAeFlag(8192, true);
      this.requestTop();
      if(this.isInteractive()) {
         this.acquireBits(1073742080);
      }

      if(!this.hasStateFlags(8388608)) {
         this.setAeFlag('@', false);
      }

      if(this.ownerTag != -1 && this.owner != null) {
         this.owner.addTags(this.ownerTag);
      }

   }

   /**
    * The popup closes once countdown reaches 0 and the text reports ready; create gives type 5 a
    * countdown of 2000, so it closes without a key. Without a text box, readiness counts as true.
    */
   public final void updateHints(int hint) {
      boolean ready = true;
      if(this.textBox != null) {
         ready = this.textBox.isReady();
      }

      if(this.countdown == 0 && ready) {
         this.leaveState(0);
      }

   }

   /**
    * Type 33 sets matchState 1 here and 2 in clearPending, and adds flag 16384 to the shot event;
    * type 36 resets its image anchor to 0 and closes.
    */
   public final void deactivateChildren(boolean all) {
      if(this.number == 33) {
         MatchScreen.matchState = 1;
      }

      switch(this.number) {
      case 33:
         BattleScreen.getShotEvent().addFlags(16384);
         break;
      case 36:
         this.setImage(0, 0);
         this.leaveState(0);
      }

   }

   public final void clearPending() {
      if(this.ownerTag != -1 && this.owner != null) {
         this.owner.clearTags(this.ownerTag);
      }

      if(this.number == 33) {
         MatchScreen.matchState = 2;
      }

      if(this.state == 1) {
         this.state = 0;
      }

   }

   /**
    * Modes 1 and 3 clear both pockets, mode 2 clears the secondary and, only for type 25, also the
    * primary, and other modes clear nothing.
    */
   public final void onEnter() {
      if(this.mode != 1) {
         if(this.mode != 2 && this.mode != 3) {
            return;
         }

         this.setSecondaryPocketId(-1);
         if(this.mode != 3 && this.number != 25) {
            return;
         }
      } else {
         this.setSecondaryPocketId(-1);
      }

      this.setPrimaryPocketId(-1);
   }

   /**
    * Mode 1 uses pockets 0 and 1, modes 2 and 3 secondary pocket 2, mode 3 also primary pocket 4,
    * and mode 4 outside type 33 primary pocket 9. Type 25 ends with primary pocket 9 whatever its
    * mode.
    */
   public final void activateTarget() {
      if(this.mode != 1) {
         if(this.mode != 2 && this.mode != 3) {
            if(this.mode == 4 && this.number != 33 || this.number == 25) {
               this.setPrimaryPocketId(9);
            }
         } else {
            this.setSecondaryPocketId(2);
            if(this.mode == 3) {
               this.setPrimaryPocketId(4);
            }
         }
      } else {
         this.setSecondaryPocketId(0);
         this.setPrimaryPocketId(1);
      }

      if(this.number == 25) {
         this.setPrimaryPocketId(9);
      }

   }

   /**
    * Returns 0x1000000 unless noted. Most types clear state and leave on any key, and run their
    * action only for key 12. The number-4 group stays open on keys other than 14.
    */
   public final int computeScore(int key, int amount, boolean repeated) {
      int result = 16777216;
      switch(this.number) {
      case 0:
         SceneNode node = MainCanvas.game.findByNumber(5, 10);
         if(node != null) {
            node.setAeFlag(256, true);
         }

         // Key 12 keeps the language picked on page 6 and reloads the text; any other key puts the
         // saved one back.
         if(key == 12) {
            node = MainCanvas.game.findByNumber(5, 6);
            if(node != null) {
               node.leaveState(0x10000000);
            }

            MainCanvas.game.selectItem(GameField.mode, 51, true);
            MainCanvas.game.selectItem(GameField.mode, 10, false);
            // The chosen language becomes the saved one before SaveStore persists state, so a
            // later cancel restores this language.
            SceneNode.resetGame();
            BattleScreen.savedLanguage = WCP2010.language;
            SaveStore.saveState();
         } else {
            WCP2010.language = BattleScreen.savedLanguage;
         }

         this.state = 0;
         this.leaveState(0);
         break;
      case 1:
         // The popup is not closed here, and the returned value is 0x51000002.
         if(key == 12) {
            BattleScreen.autoPlay = true;
         } else {
            BattleScreen.autoPlay = false;
         }

         return 0x1000000 | 0x50000002;
      case 4:
      case 8:
      case 9:
      case 11:
      case 22:
      case 23:
      case 35:
         // Any key other than 14 breaks out and returns 0x1000000 with the popup still open.
         if(key == 14) {
            this.state = 0;
            this.leaveState(0);
            return 16777216;
         }
         break;
      case 18:
         if(key != 13) {
            // A new match group is made active before the counts and slot order are reset.
            // Key 13 only closes.
            BattleScreen.setActiveGroup(BattleScreen.createMatch());
            result = 0x1000000 | 0x50000026;
            BattleScreen.clearCount();
            BattleScreen.resetAll();
         }

         this.state = 0;
         this.leaveState(0);
         return result;
      case 19:
         if(key == 12) {
            // The node at (2, 4) must be a ScrollableMenu for the cast below.
            SceneNode.stopAllSounds();
            SaveStore.resetBuffer();
            ((ScrollableMenu)MainCanvas.game.findByNumber(2, 4)).refreshItems();
         }

         this.state = 0;
         this.leaveState(0);
         return 16777216;
      case 20:
         if(key == 12) {
            MenuItem.queueCommand(20);
            this.setAeFlag(16, true);
         }

         this.state = 0;
         this.leaveState(0);
         return 16777216;
      case 21:
         // Key 12 queues command 4 and calls selectItem(2, 0, true) but does not close the popup.
         if(key != 12) {
            this.state = 0;
            this.leaveState(0);
            return 16777216;
         }

         MenuItem.queueCommand(4);
         this.setAeFlag(16, true);
         MainCanvas.game.selectItem(2, 0, true);
         return 16777216;
      case 25:
         // Key 19 moves to the next page of the current message, wrapping to 0 after
         // messageTexts[i][1]-1, key 17 moves back and wraps from 0 to the last page, and key 14
         // moves to the next message, wrapping to the first, at page 0. With 3 pages, page 2 and
         // key 19 give page 0.
         if(key != 13) {
            if(key != 19) {
               if(key == 17) {
                  if(MainCanvas.messageSubIndex <= 0) {
                     MainCanvas.messageSubIndex = MainCanvas.messageTexts[MainCanvas.messageIndex][1] - 1;
                  } else {
                     MainCanvas.messageSubIndex--;
                  }
               } else if(key == 14) {
                  MainCanvas.messageSubIndex = 0;
                  if(MainCanvas.messageIndex >= MainCanvas.messageTexts.length - 1) {
                     MainCanvas.messageIndex = 0;
                  } else {
                     MainCanvas.messageIndex++;
                  }
               }
            } else if(MainCanvas.messageSubIndex < MainCanvas.messageTexts[MainCanvas.messageIndex][1] - 1) {
               MainCanvas.messageSubIndex++;
            } else {
               MainCanvas.messageSubIndex = 0;
            }

            // The parent must be a MatchScreen; it opens a fresh type-25 popup with the same owner
            // and tag, so create rebuilds the text from the new indices.
            this.leaveState(0);
            ((MatchScreen)this.parent).showMenu(25, null, this.owner, this.ownerTag, null);
            return 16777216;
         }

         this.leaveState(0);
         return 16777216;
      case 29:
         if(key == 12) {
            MenuItem.queueCommand(22);
            this.setAeFlag(16, true);
         }

         this.state = 0;
         this.leaveState(0);
         return 16777216;
      case 30:
         this.state = 0;
         this.leaveState(0);
         return 16777216;
      // Key 12 queues command 14 before command 2; every key closes.
      case 31:
         if(key == 12) {
            this.leaveState(0);
            MenuItem.queueCommand(14);
            MenuItem.queueCommand(2);
            this.setAeFlag(16, true);
         }

         this.state = 0;
         this.leaveState(0);
         return 16777216;
      case 32:
         if(key == 12) {
            MenuItem.queueCommand(6);
            MenuItem.queueCommand(26);
            this.setAeFlag(16, true);
         }

         this.state = 0;
         this.leaveState(0);
         break;
      case 34:
         if(key == 12) {
            MenuItem.queueCommand(29);
            this.setAeFlag(16, true);
         }

         this.state = 0;
         this.leaveState(0);
         return 16777216;
      default:
         this.state = 0;
         this.leaveState(0);
         return 16777216;
      }

      return 16777216;
   }

   /**
    * The defaults describe a modal popup in state 3 with no countdown and no mode, and each type
    * overrides some of them. Type 5 formats string 25 from args when text is null; other types
    * either keep the caller's text or replace it.
    */
   public static final PopupMenu create(int type, int x, int y, int areaWidth, int areaHeight, int width, int height, char[] text, int[] args) {
      int initialState = 3;
      int countdown = -1;
      int mode = -1;
      boolean modal = true;
      int anchorFlags = 0;
      int anchorPos = -1;
      switch(type) {
      case 0:
         text = SceneNode.formatString(-83, new int[]{((ScrollableMenu)GameField.pocketB.findByNumber(2, 9)).currentItem().index});
         mode = 1;
         break;
      case 1:
      case 31:
      case 32:
         if(type == 31 || type == 32) {
            text = SceneNode.getStringChars(41);
         }

         mode = 1;
         initialState = 3;
         break;
      case 2:
      case 3:
      case 6:
      case 7:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      default:
         break;
      case 4:
         mode = 2;
         if(FixedMath.randomInt(10, false) < 5) {
         }
         break;
      case 5:
         // Places the notice just above the panel, full width, non-modal and closing after
         // countdown 2000. 738197504 is 0x2C000000, holding both 0x4000000 and 0x8000000, so the
         // anchor below is areaHeight - y + height/2, which equals the panel width plus lineHeight
         // plus half the height.
         y = areaHeight - GameField.getMaxPanelWidth() - SceneNode.lineHeight;
         if(text == null) {
            text = SceneNode.formatString(25, args);
         }

         width = areaWidth;
         initialState = 0;
         modal = false;
         countdown = 2000;
         mode = -1;
         anchorFlags = 738197504;
         break;
      case 8:
         mode = 2;
         text = SceneNode.formatStringArgs(171, new char[][]{ScoreTracker.getCharsOdd(BattleScreen.getLevel(BattleScreen.getFrameWinner()))});
         break;
      case 9:
         mode = 2;
         text = SceneNode.formatStringArgs(170, new char[][]{ScoreTracker.getCharsOdd(BattleScreen.getLevel(BattleScreen.getMatchWinner()))});
         break;
      case 16: {
         int[] emptyArgs = new int[1];
         emptyArgs[0] = 0;
         String scores = new String();

         // Adds one line for each slot 0..16 with a nonzero score, using string 99 for slot 16
         // when the latest slot is 1; with no scores the text is empty.
         for(int slot = 0; slot <= 16; ++slot) {
            if(HighScores.getScore(slot) != 0) {
               int[] scoreArgs = new int[1];
               scoreArgs[0] = HighScores.getScore(slot);
               int stringId;
               if(slot == 16 && HighScores.getLatestSlot() == 1) {
                  stringId = 99;
               } else {
                  stringId = slot;
               }

               scores = scores.concat(new String(SceneNode.formatString(stringId, scoreArgs)));
               scores = scores.concat("\n");
            }
         }
         text = scores.toCharArray();
         break;
      }
      case 18:
         anchorFlags = 0;
         text = SceneNode.getStringChars(86);
         mode = 1;
         break;
      case 19:
         anchorFlags = 0;
         text = SceneNode.getStringChars(121);
         mode = 1;
         break;
      case 20:
         text = SceneNode.getStringChars(2);
         mode = 1;
         break;
      case 21:
         initialState = 3;
         text = SceneNode.getStringChars(41);
         mode = 1;
         break;
      case 22:
         mode = 2;
         // Level 6 of player 1 maps to string 90, and each level above it to the next string.
         text = SceneNode.formatStringArgs(146, new char[][]{SceneNode.getStringChars(90 + (BattleScreen.getLevel(1) - 6))});
         break;
      case 23:
         mode = 2;
         text = SceneNode.formatStringArgs(172, new char[][]{SceneNode.getStringChars(90 + BattleScreen.frameCount)});
         break;
      case 24:
         mode = 2;
         break;
      case 25:
         mode = 2;
         text = MainCanvas.buildMessageString();
         break;
      case 26:
         initialState = 3;
         mode = 2;
         text = SceneNode.getStringChars(190);
         break;
      case 27:
      case 37: {
         int stringId = 23;
         int[] unitArgs = new int[1];
         mode = 2;
         unitArgs[0] = BattleScreen.getPlayer(1).oddIndex();
         if(type == 37) {
            stringId = 24;
         }

         text = SceneNode.formatString(stringId, unitArgs);
         break;
      }
      case 28:
         mode = 2;
         text = SceneNode.formatString(-5, new int[]{BattleScreen.getPlayer(1).oddIndex()});
         break;
      case 29:
         mode = 1;
         text = SceneNode.getStringChars(186);
         break;
      case 30:
         text = SceneNode.getStringChars(22);
         mode = 2;
         BattleScreen.setupFormation(BilliardsScene.sprites, 8, false);
         break;
      case 33:
         mode = 4;
         initialState = 3;
         text = SceneNode.getStringChars(43);
         break;
      case 34:
         mode = 1;
         text = SceneNode.getStringChars(41);
         break;
      case 35:
         mode = 2;
         initialState = 3;
         text = SceneNode.formatString(179, new int[]{90 + BattleScreen.lastIndex});
         break;
      case 36:
         text = SceneNode.getStringChars(94);
         mode = -1;
         // Starts to the right of the screen at one and a half screen widths, with its anchor at
         // twice the screen width.
         x = MainCanvas.screenWidth + (MainCanvas.screenWidth >> 1);
         anchorPos = MainCanvas.screenWidth << 1;
         anchorFlags = 704643072;
         initialState = 0;
      }

      // Without a type-set anchor, it is the popup centre: x plus width/2, or y plus height/2 when
      // 0x4000000 is set, with 0x8000000 measuring the origin from the area's far edge. x 20 and
      // width 100 give 70; with 0x8000000 and an area 240 wide they give 270.
      if(anchorPos == -1) {
         int size;
         int origin;
         if((anchorFlags & 0x4000000) == 0) {
            size = width;
            origin = x;
         } else {
            size = height;
            origin = y;
            areaWidth = areaHeight;
         }

         int extent = size;
         if((anchorFlags & 0x8000000) == 0) {
            anchorPos = origin + (extent >> 1);
         } else {
            anchorPos = areaWidth - origin + (extent >> 1);
         }
      }

      if(mode == 1) {
         initialState = 3;
      }

      PopupMenu menu = new PopupMenu(x, y, width, height, 3, type, mode, countdown, initialState);
      menu.setStateBit(16384, modal);
      if(menu.textBox == null) {
         menu.textBox = new TextInput(-1, 1, menu.width >> 1, 0, menu.width - (SceneNode.frameSpeed << 1), menu.height, 17, false, false);
      }

      if(menu.textBox != null) {
         menu.textBox.setText(text, false);
      }

      menu.setImage(anchorFlags, anchorPos);
      return menu;
   }
}
