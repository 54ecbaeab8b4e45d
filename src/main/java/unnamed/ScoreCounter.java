package unnamed;

public final class ScoreCounter{
/**
 * Identifies this counter in every SceneNode call. It is set only by the constructor.
 */
private int slot;
public int peak;
public int count;
public int total;
public int level;
public int samples;
public int totalCount;
public int kind;
public int phase;
public long sum;
public int score;
public int pending;
/**
 * The streak sums flagged amounts within a round. bestStreak keeps its maximum and is cleared only
 * by reset, not by finishRound or clearRound.
 */
private int streak;
private int bestStreak;
public static final byte[][] tableData = { decodeBytes(30, ""), decodeBytes(12, ""), decodeBytes(18, ""), decodeBytes(6, ""), decodeBytes(36, ""), decodeBytes(0, ""), decodeBytes(42, ""), decodeBytes(48, ""), decodeBytes(54, ""), decodeBytes(24, "")  }  ;
   static{decodeInts(71, "");decodeInts(60, "");}public static final char[] getLowChars( int index ) {
      // Low and high entries interleave from 47: index 0 maps to 47 and 48, and index 1 maps to 49
      // and 50. highIndex gives the same odd entry for this counter's kind.
      return SceneNode.getChars(47 + index * 2);
   }
   public static final char[] getHighChars( int index ) {
      return SceneNode.getChars(47 + index * 2 + 1);
   }
   public final int highIndex() {
      return 47 + this.kind * 2 + 1;
   }
   public final int average() {
      // The quotient is truncated toward zero, so sum 10 over 4 samples gives 2. With no samples
      // the method returns 0 instead of dividing.
      return this.samples != 0?( int )( this.sum / this.samples ):0;
   }
   public static final int lookup( int row, int col ) {
      // A negative row or column yields 0. Other indexes go straight into tableData.
      return  ( row >= 0 && col >= 0 )?( tableData[row][col] ):0;
   }
   public final void add( int amount, boolean flag ) {
      this.total += amount;
      SceneNode.setOverlayValue(this.slot, amount);
      // Unflagged amounts still add to total and the overlay but leave the streak alone.
      if(flag) {
         this.streak += amount;
         if(this.streak > this.bestStreak) {
            this.bestStreak = this.streak;
         }
      }
   }
   public final int applyBonus( int x ) {
      // Division runs left to right after the multiply. For x=300 and a table value of 30: 9000,
      // then /3 gives 3000, then /100 gives 30, so the result is 330.
      return x + x * lookup( this.kind, 0 ) / 3 / 100;
   }
   // The char at start holds the length; the following chars are the values.
   public static byte[] decodeBytes( int start, String payload ) {
      // The byte cast keeps only the low 8 bits of each char.
      int i = start + 1, j = payload.charAt(start), k=0; byte[] z = new byte[j];
      while ( k < j ) {
         z[k++] =  ( byte )payload.charAt( i++ );
      }
      return z;
   }
   // The char at start holds the length; the following chars are the values.
   public static int[] decodeInts( int start, String payload ) {
      // Unlike decodeBytes, each char keeps its full 0 to 65535 value.
      int i = start + 1, j = payload.charAt(start), k=0; int[] z = new int[j];
      while ( k < j ) {
         z[k++ ] = payload.charAt( i++ );
      }
      return z;
   }
   public ScoreCounter( int k, int s ) {
      this.kind = k;
      this.slot = s;
   }
   public final void addSum( long v ) {
      this.sum += v;
   }
   public final void advanceLevel() {
      this.storeLevel( this.level + 1 );
   }
   public final void reset() {
      // Level, score, kind, phase and streak survive this. resetAll additionally zeroes level.
      this.samples = 0;
      this.totalCount = 0;
      this.count = 0;
      this.pending = 0;
      this.bestStreak = 0;
      this.total = 0;
      this.peak = 0;
      this.sum = 0L;
   }
   public final void finishRound() {
      // The round's count is folded into totalCount here, whereas clearRound discards it.
      this.totalCount += this.count;
      this.count = 0;
      this.streak = 0;
      SceneNode.setLabelText(this.slot, 1);
   }
   public final void clearRound() {
      this.count = 0;
      this.streak = 0;
      SceneNode.setLabelText(this.slot, 1);
   }
   public final void resetAll() {
      // Level is assigned directly rather than through storeLevel, so setSlotWidth is not called.
      this.level = 0;
      this.reset();
     SceneNode.resetBoard();
   }
   private final void storeLevel( int value ) {
      this.level = value;
      SceneNode.setSlotWidth( this.slot, this.level );
   }
   public final void setLevel( int value ) {
      if ( value < 0 ) {
         value = 0;
      }
      this.storeLevel( value );
   }
   public final void addScore( int x ) {
      this.score += x;
      // The triggers fire on every call while the score stays above 2000 or 4000, not just on
      // crossing.
      if( GameState.mode == 5 ) {
         if( this.score > 2000 ) {
            MainCanvas.game.setOverlayValueOff( 6, 0 );
         }
         if( this.score > 4000 ) {
            MainCanvas.game.setOverlayValueOff( 7, 0 );
         }
      }
   }
   public final void incrementPending() {
      ++this.pending;
      if( GameState.mode == 5 && this.phase == 0 ) {
            if( GameStatus.getStatusField( -1 ) != 1 ) {
               // Pending hits are counted ahead of commit: count 3 plus pending 2 reaches 5 and
               // triggers overlay 8.
               if( this.count + this.pending >= 10 ) {
                  MainCanvas.game.setOverlayValueOff( 9, 0 );
               }

               if( this.count + this.pending >= 5 ) {
                  MainCanvas.game.setOverlayValueOff( 8, 0 );
               }
            }
      }
   }
   public final void commit( boolean markCombo ) {
      // Without markCombo, pending is dropped without reaching count. Score is cleared either way.
      if( markCombo ) {
         this.count += this.pending;
         if( this.count < 15 ) {
            // Counts 8 to 14 trigger overlay 8, and 15 or more trigger overlay 9.
            if( this.count >= 8 ) {
               MainCanvas.game.setOverlayValueOff( 8, 0 );
            }
         } else {
            MainCanvas.game.setOverlayValueOff( 9, 0 );
         }

         // The label shows count+1, consistent with the 1 set when a round ends.
         SceneNode.setLabelText( this.slot, this.count + 1 );
         if( this.count > this.peak ) {
            this.peak = this.count;
         }
      }
      this.pending = 0;
      this.score = 0;
   }
}
