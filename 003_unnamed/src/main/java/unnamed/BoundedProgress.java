/*
 * Tracks progress against a fixed, positive total that is set at construction and can later only
 * be raised above the current position. Position handling, percentages and listener calls come
 * from ProgressTracker, and this tracker has no nested child. The message used when the
 * constructor rejects a total is built once, in the static initializer, before any instance is
 * created.
 */
package unnamed;

public class BoundedProgress extends ProgressTracker {
   protected int total;
   private static final String invalidTotalMessage;

   public BoundedProgress(int total) {
      // A total of 0 or less throws, so the tracker never starts with a zero or negative
      // denominator for getPercent.
      if (total < 1) {
         throw new IllegalArgumentException(invalidTotalMessage);
      } else {
         this.total = total;
      }
   }

   @Override
   public int getTotal() {
      return this.total;
   }

   @Override
   public boolean setTotal(int total) {
      try {
         // The new total must exceed the current position: at position 5, setTotal(5) returns
         // false and keeps the old total, while setTotal(6) succeeds.
         if (total <= this.getPosition()) {
            return false;
         }
      } catch (IllegalArgumentException e) {
         // The caught exception is handed back unchanged and rethrown, so callers see the same
         // IllegalArgumentException.
         throw passThrough(e);
      }

      this.total = total;
      return true;
   }

   @Override
   public GradeRange getChildSource() {
      // No child source, so the inherited getChild always yields null.
      return null;
   }

   private static IllegalArgumentException passThrough(IllegalArgumentException e) {
      return e;
   }

   // Decodes the message for an invalid total.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      int limit = length;
      char[] buffer = chars;
      int key = 46;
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
                     mask = 92;
                     break;
                  case 1:
                     mask = 95;
                     break;
                  case 2:
                     mask = 118;
                     break;
                  case 3:
                     mask = 41;
                     break;
                  case 4:
                     mask = 6;
                     break;
                  case 5:
                     mask = 32;
                     break;
                  default:
                     mask = 58;
                     break;
               }
               // Each character is XORed with the key combined with a mask chosen by its index
               // modulo 7.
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
         // When the index reaches the length, the decoded buffer becomes the interned message and
         // the loop ends.
         if (limitCopy <= index) {
            String value = new String(buffer).intern();
            int limitSnapshot = limit;
            invalidTotalMessage = value;
            break;
         }
         state = 0;
      }
   }
}
