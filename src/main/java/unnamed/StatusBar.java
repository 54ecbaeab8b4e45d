/*
 * A vertical meter node that paints MatchScreen.timeLeft as a partly clipped sprite and turns keys
 * into changes of timeLeft and of the match screen mode. computeScore raises or lowers timeLeft,
 * marks MatchScreen.dirty while aiActive, and requests a refresh whenever dirty is set. The pocket
 * methods show secondary pocket 4 only under control mode 0 outside play phase 2, and onPrepare
 * and clearPending reset it to -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical meter driven by MatchScreen.timeLeft, whose range is 16..1500.
 */
public final class StatusBar extends SceneNode {
   /**
    * The constructor reads both sizes, so meterHeight, which starts at 0, must be set before a
    * StatusBar is built.
    */
   public static int meterWidth = 16;
   public static int meterHeight;

   public final int resolveFlag(int flag) {
      return flag;
   }

   public final boolean isQueued() {
      return true;
   }

   public final void onEnter() {}

   public final void deactivateChildren(boolean all) {}

   public final void paintOverlay(Graphics graphics) {}

   public final void updateHints(int hint) {}

   public final boolean isInteractable() {
      return false;
   }

   public final int getBonus() {
      return 0;
   }

   public final void onRemove() {}

   public final void onPrepare() {
      this.setSecondaryPocketId(-1);
   }

   public final void clearPending() {
      this.setSecondaryPocketId(-1);
   }

   public StatusBar(int x, int y) {
      super(1, 8, x, y, 0, 0, 10);
      this.height = meterHeight;
      this.width = meterWidth;
      this.modeFlags = 1879758116;
      this.setImage(704643072, this.width * 2);
      this.maxTimer = 500;
      this.timer = this.maxTimer;
      this.setStateBit(66183, true);
   }

   /**
    * The fill covers timeLeft/1500 of the sprite height, clipped from the sprite's bottom
    * upward; 750 with a 40-pixel sprite shows the lower 20. popClip comes first, so the second
    * sprite is drawn whole.
    */
   public final void paintExtra(Graphics graphics, int x, int y, boolean selected) {
      int fillHeight = MatchScreen.timeLeft * SceneNode.getImageHeight(1073741829) / 1500;
      graphics.setClip(this.screenX, this.screenY + (this.height >> 1) + (SceneNode.getImageHeight(1073741829) >> 1) - fillHeight, this.width, fillHeight);
      SceneNode.drawSprite(graphics, 1073741829, x, y, this.anchor);
      SceneNode.popClip(graphics);
      SceneNode.drawSprite(graphics, 1073741825, x, y, this.anchor);
   }

   public final int computeScore(int key, int amount, boolean repeated) {
      // In match mode 1, key 10 first calls selectSecond on the ball field, and processing then
      // continues.
      switch(MatchScreen.mode) {
      case 1:
         switch(key) {
         case 10:
            MatchScreen.ballField.selectSecond();
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      int result = 16777216;
      if(key == 15) {
         key = 14;
      }

      // Keys 17 and 19 raise and lower timeLeft by amount, clamped to 16..1500. dirty is
      // set only while aiActive.
      if(key != 17) {
         if(key != 19) {
            // A first press of key 14 sets mode 11, queues command 5 and returns, while repeats do
            // nothing. Key 12 outside play phase 2 sets mode 6 and returns 0x11000000, and key 3
            // returns 0.
            if(key != 14) {
               if(key == 12) {
                  if(MatchScreen.playPhase != 2) {
                     result = 0x1000000 | 0x10000000;
                     GameField.matchScreen.setMode(6);
                  }
               } else if(key == 3) {
                  result = 0;
               }
            } else if(!repeated) {
               GameField.matchScreen.setMode(11);
               SceneNode.deactivateAdvance();
               MenuItem.queueCommand(5);
               this.setAeFlag(16, true);
               return 16777216;
            }
         } else {
            MatchScreen.timeLeft -= amount;
            if(MatchScreen.timeLeft < 16) {
               MatchScreen.timeLeft = 16;
            }

            if(MatchScreen.aiActive) {
               MatchScreen.dirty = true;
            }
         }
      } else {
         // With timeLeft 1490 and amount 20, the sum 1510 is clamped to 1500.
         MatchScreen.timeLeft += amount;
         if(MatchScreen.timeLeft > 1500) {
            MatchScreen.timeLeft = 1500;
         }

         if(MatchScreen.aiActive) {
            MatchScreen.dirty = true;
         }
      }

      // dirty may remain set from an earlier call, so any key then flags a refresh and
      // disarms.
      if(MatchScreen.dirty) {
         MatchScreen.needsRefresh = true;
         MatchScreen.aiPending = false;
      }

      return result;
   }

   /**
    * acquireBits runs on every call, whatever the control mode.
    */
   public final void setPendingState() {
      if(BattleScreen.getControlMode() == 0 && MatchScreen.playPhase != 2) {
         this.setSecondaryPocketId(4);
      }

      this.acquireBits(1073741858);
   }

   public final void activateTarget() {
      if(BattleScreen.getControlMode() == 0 && MatchScreen.playPhase != 2) {
         this.setSecondaryPocketId(4);
      }

   }
}
