/*
 * Identifies a layer by projection, name and style so instances can act as map keys. A key flagged
 * hidden never equals any key, itself included.
 */
package unnamed;

import java.util.Objects;

public class LayerKey {
   final ImageItem projection;
   final String name;
   final ImageSlot style;
   final boolean hidden;

   public LayerKey(ImageItem projection, String name, ImageSlot style, boolean hidden) {
      this.projection = projection;
      this.name = name;
      this.style = style;
      this.hidden = hidden;
   }

   @Override
   public boolean equals(Object obj) {
	   if (!(obj instanceof LayerKey)) {
         return false;
      } else {
         LayerKey key = (LayerKey)obj;
         // Checks run in order: hidden flags, style, name, then projection through sameAs plus a
         // matching polar flag.
         return (this.hidden || key.hidden)?false:(this.style.equals(key.style)?(this.name.equals(key.name)?(this.projection.sameAs(key.projection)?this.projection.isPolar() == key.projection.isPolar():false):false):false);
      }
   }

   @Override
   public int hashCode() {
      // The hidden flag and polarity are left out of the hash, so equal keys still hash alike.
      return Objects.hash(new Object[]{this.projection, this.name, this.style});
   }
}
