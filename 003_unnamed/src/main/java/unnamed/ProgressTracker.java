/*
 * Holds an integer position measured against a total that each subclass supplies, and reports
 * progress as a percentage to an optional listener. reset, advance and complete all go through
 * advanceTo, which checks the upper bound, stores the position and then passes the new percentage
 * and a message to the listener. notifyListener sends a message without a percentage. getChild
 * reaches a nested tracker through the subclass's getChildSource. The toString format is built in
 * the static initializer.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.function.BiConsumer;

public abstract class ProgressTracker {
   /**
    * Starts at 0 and is changed only by advanceTo.
    */
   protected int position;
   @Nullable
   protected BiConsumer<Float, Messages> listener;
   private static final String toStringFormat;
   public abstract int getTotal();

   public void reset() {
      // Going through advanceTo means a listener is told 0 percent along with the default message.
      this.advanceTo(0, NamedValue.DEFAULT);
   }

   public boolean advance(@Nullable Messages message) {
      // Moves one step. At position 10 of 10, the move to 11 is refused and false is returned.
      return this.advanceTo(this.getPosition() + 1, message);
   }

   public int getPosition() {
      return this.position;
   }

   public float getPercent() {
      // Position 3 of total 8 gives 100 * 3 / 8 = 37.5, computed in float.
      return 100.0F * (float)this.getPosition() / (float)this.getTotal();
   }

   @Override
   public String toString() {
      // Fills the format with position, total and percentage, in that order.
      return String.format(toStringFormat, this.getPosition(), this.getTotal(), this.getPercent());
   }

   public void setProgressListener(@Nullable BiConsumer<Float, Messages> listener) {
      this.listener = listener;
   }

   @Nullable
   public BiConsumer<Float, Messages> getProgressListener() {
      return this.listener;
   }

   public ProgressTracker() {
      this.listener = null;
      this.position = 0;
   }

   public boolean notifyListener(@Nullable Messages message) {
      if (this.getProgressListener() == null) {
         return false;
      } else {
         // The percentage argument is null here, so listeners must accept a null Float.
         this.getProgressListener().accept(null, message);
         return true;
      }
   }

   public boolean advanceTo(int position, @Nullable Messages message) {
      // Only the upper bound is checked. A refused move leaves the position unchanged and sends
      // nothing to the listener.
      if (position > this.getTotal()) {
         return false;
      } else {
         this.position = position;
         if (this.getProgressListener() != null) {
            this.getProgressListener().accept(this.getPercent(), message);
         }

         return true;
      }
   }

   public abstract boolean setTotal(int total);

   public boolean isComplete() {
      // Uses >=, so a position that has reached or passed the total counts as complete.
      return this.getPosition() >= this.getTotal();
   }

   @Nullable
   public ProgressTracker getChild() {
      GradeRange source = this.getChildSource();
      // Returns the child source's tracker, or null when the subclass reports no source.
      return source == null ? null : source.getTracker();
   }

   @Nullable
   public abstract GradeRange getChildSource();

   public void complete(@Nullable Messages message) {
      // Jumps straight to the total, so the listener sees 100 percent.
      this.advanceTo(this.getTotal(), message);
   }

   @NotNull
   public ProgressTracker self() {
      return this;
   }

   // Decodes the format string used by toString().
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      int limit = length;
      char[] buffer = chars;
      int key = 23;
      int state;
      if (length <= 1) {
         state = 0;
      } else {
         state = 1;
      }
      while (true) {
         if (state == 0) {
            int xorKey = key;
            char[] target = buffer;
            int slot = index;
            while (true) {
               char[] targetCopy = target;
               int slotCopy = slot;
               int xorKeyCopy = xorKey;
               char current = target[slot];
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 110;
                     break;
                  case 1:
                     mask = 88;
                     break;
                  case 2:
                     mask = 41;
                     break;
                  case 3:
                     mask = 92;
                     break;
                  case 4:
                     mask = 62;
                     break;
                  case 5:
                     mask = 40;
                     break;
                  default:
                     mask = 20;
                     break;
               }
               // Same scheme as the other decoders: each character is XORed with the key combined
               // with an index-mod-7 mask.
               targetCopy[slotCopy] = (char) (current ^ (xorKeyCopy ^ mask));
               index++;
               if (key != 0) {
                  break;
               }
               xorKey = key;
               target = buffer;
               slot = key;
            }
            state = 1;
            continue;
         }
         int limitCopy = limit;
         char[] bufferCopy = buffer;
         int keyCopy = key;
         limit = limitCopy;
         // Once every character is processed, the interned result becomes the format string.
         if (limitCopy <= index) {
            String value = new String(buffer).intern();
            int limitSnapshot = limit;
            toStringFormat = value;
            break;
         }
         state = 0;
      }
   }
}
