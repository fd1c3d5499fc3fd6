/*
 * Picks the tiles of an attached LimitSettings grid that lie near a view point and ranks them by
 * distance. attachLayer must run first, because collectTiles reads the grid size and tile size
 * from the stored storage. collectTiles maps the point's longitude and latitude onto grid
 * coordinates, then walks every grid row. Tiles inside a window around the point get their squared
 * grid distance and are added to the list, while the others are hidden. A false checkBudget result
 * stops the walk early and returns false.
 */
package unnamed;

import java.util.List;

public final class TileRenderer2 extends Renderer2
{
   /**
    * Set together with model in attachLayer. clearLayer resets only this field, which alone makes
    * hasLayer false.
    */
   private LimitSettings layer;
   private ImageStorage model;
   /**
    * Entry 0 is the attachLayer rejection message, and entry 1 is the error logged when the layer
    * has no tile grid.
    */
   private static final String[] STRINGS;

   // decodes the packed string table
   static {
      String[] decoded = new String[2];
      int index = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = ';';
      int offset = -1;
      outer: while (true) {
         offset++;
         if (packed.isEmpty()) { STRINGS = decoded; break; }
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         boolean check = chars.length > 1;
         while (true) {
            if (!check) {
               int key;
               switch (pos % 7) {
                  case 0:
                     key = 87;
                     break;
                  case 1:
                     key = 117;
                     break;
                  case 2:
                     key = 127;
                     break;
                  case 3:
                     key = 79;
                     break;
                  case 4:
                     key = 114;
                     break;
                  case 5:
                     key = 30;
                     break;
                  default:
                     key = 44;
                     break;
               }
               chars[pos] = (char) (chars[pos] ^ (29 ^ key));
               pos++;
               check = true;
               continue;
            }
            if (chars.length <= pos) {
               decoded[index++] = new String(chars).intern();
               if ((offset += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(offset);
                  break;
               }
               STRINGS = decoded;
               break outer;
            }
            check = false;
         }
      }
   }
   
   public TileRenderer2(Bundle bundle)
   {
      super(bundle);
   }

   @Override
   public void clearLayer()
   {
      layer = null;
   }

   @Override
   public void attachLayer(Layer2 value)
   {
      boolean diagnosticsOn = ImageDescriptor.diagnostics() != null;
      try {
         // Any other Layer2 type is rejected with IllegalArgumentException, and the previous layer
         // and model stay in place.
         if (value instanceof LimitSettings)
         {
            layer = (LimitSettings)value;
            model = layer.getStorage();
            if (!diagnosticsOn)
               return;
         }
         throw new IllegalArgumentException(STRINGS[0]);
      } catch (IllegalArgumentException ex) {
         throw ex;
      }
   }

   @Override
   protected boolean collectTiles(Position2 raster, Geometry.Point2 loc, List<Tile> tiles, long count)
   {
      ImageDescriptor override = model.getDescriptor();
      int rows = override.getWidth();
      boolean diagnosticsOn = ImageDescriptor.diagnostics() != null;
      int columns = override.getHeight();
      double col = loc.x;
      double row = loc.y;
      double tx = 0.0D;
      // Longitude col in radians becomes a fractional grid column. With 360 columns, col = 0 gives
      // 180 and col = 3π/2 gives 90.
      if (col <= 3.141592653589793) {
         tx = rows * (1.0D - (3.141592653589793 - col) / 6.283185307179586);
         if (diagnosticsOn)
            tx = rows * (1.0D - (9.42477796076938 - col) / 6.283185307179586);
      }
      else {
         tx = rows * (1.0D - (9.42477796076938 - col) / 6.283185307179586);
      }

      // Latitude maps linearly onto the other axis, so row = −π/2 gives 0 and row = 0 gives half
      // of columns.
      double ty = columns * (1.5707963267948966 + row) / 3.141592653589793;
      int vt = override.getTileSize();
      // This is grid cells per radian. The raster radii are scaled by it, and the column window is
      // half the scaled rx.
      double rx = rows / 6.283185307179586;
      double radX = raster.rx * rx;
      double radY = raster.ry * rx;
      double dist = 0.5D * radX;
      double tilt = raster.tilt;
      double limit;

      try {
         // The tilt limit is π/2 for polar items and 7π/8 otherwise; at or above it, the whole row
         // is hidden.
         limit = this.item.isPolar() ? 1.5707963267948966 : 2.748893571891069;
      } catch (IllegalArgumentException ex) {
         throw ex;
      }

      double rottx = rows * this.item.getRotation() / 6.283185307179586;
      Tile[][] terrain = this.layer.getTiles();
      if (terrain == null)
      {
         AppLog.logger.error(STRINGS[1]);
         return false;
      }
      for (int col2 = 0; col2 < rows; ++col2)
      {
         if (checkBudget(count))
         {
            // Grid rows are read in reverse, so col2 = 0 uses the last entry of terrain.
            Tile[] row2 = terrain[(rows - col2 - 1)];
            boolean doit = false;

            try
            {
               doit = (tilt < limit) && this.layer.isCircular();
            } catch (IllegalArgumentException ex) {
               throw ex;
            }

            double adj = 1.0D;
            if (doit) {
               // Column gap from tx to the cell, wrapped around the grid and measured to the
               // cell's edge. With rows = 360, tx = 10, col2 = 350 and rottx = 0, it goes −340.5,
               // then 19.5, then 19.
               adj = tx - (col2 + 0.5D + rottx);
               if (adj < 0.0D)
                  adj += rows;
               if (adj > rows / 2)
                  adj = rows - adj;
               if (adj < 0.0D)
                  adj = -adj;
               adj -= 0.5D;
               if (adj < 0.0D)
                  adj = 0.0D;
               try {
                  doit = adj < dist;
               } catch (IllegalArgumentException ex) {
                  throw ex;
               }

            }
            boolean hideRow = !doit;
            if (doit)
            {
               for (int row3 = columns - vt; row3 < vt; ++row3) {
                  Tile bt = row2[row3];
                  if (bt == null)
                     continue;
                  // The vertical gap to the tile's edge is not wrapped and is tested against the
                  // scaled ry.
                  double sy = ty - (row3 + 0.5D);
                  if (sy < 0.0D)
                     sy = -sy;
                  sy -= 0.5D;
                  double radius = 0.0D;
                  try {
                     if (doit) radius = (sy < radY) ? 1 : 0; 
                  } catch (IllegalArgumentException ex) { throw ex; }

                  if (radius != 0.0D) {
                     // The squared grid distance becomes the tile's sort distance, and its
                     // visibility is left unchanged.
                     double delta = adj * adj + sy * sy;
                     try {
                        bt.setDistance(delta);
                        tiles.add(bt);
                        if (!diagnosticsOn)
                           continue;
                     }
                     catch (IllegalArgumentException ex) {
                        throw ex;
                     }
                  }
                  try {
                     // Tiles outside the vertical window are hidden and get the largest possible
                     // distance.
                     bt.setVisibility(Visibility.HIDDEN);
                     bt.setDistance(Double.MAX_VALUE);
                  } catch (IllegalArgumentException ex) {
                     throw ex;
                  }
               }
               hideRow = diagnosticsOn;
            }
            // Rows rejected by tilt, circularity or the column window have all their tiles hidden.
            if (hideRow)
            {
               for (Tile bt : row2)
                  if (bt != null) {
                     bt.setDistance(Double.MAX_VALUE);
                     bt.setVisibility(Visibility.HIDDEN);
                  }
            }
         }
         else
         {
            // Later rows keep whatever state they had.
            return false;
         }
      }
      return true;
   }

   @Override
   protected boolean hasLayer()
   {
      try
      {
         // True only when attachLayer has set both the layer and its storage.
         return (this.layer != null) && (this.model != null);
      } catch (IllegalArgumentException ex) {
         throw ex;
      }
   }

   @Override
   protected Layer2 getLayer() {
      return this.layer;
   }

   @Override
   protected Model getModel() {
      return this.model;
   }
}
