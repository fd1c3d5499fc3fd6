/*
 * Holds one tile ready for export: the item it came from, the slot carrying the tile's size, the
 * pixels, and the exporter that made it. BatchImageExporter builds one job per tile, takes the
 * file name from describe() and logs toString() when a write fails.
 */
package unnamed;

import java.awt.image.BufferedImage;

class ImageJob {

    final ImageItem item;
    final FileSlot format;
    final BufferedImage image;

    final BatchImageExporter exporter;

    private static final String descriptionFormat;

    public ImageJob(final BatchImageExporter exporter,
            final ImageItem item,
            final FileSlot slot,
            final BufferedImage bitmap) 
    {

        this.exporter = exporter;

        // An invalid slot aborts construction with IllegalArgumentException after exporter is set
        // but before item, format and image are.
        if (!slot.isValid()) {
            throw new IllegalArgumentException();
        }
        this.item = item;
        this.format = slot;
        this.image = bitmap;

    }

    public String describe() {
        // A slot built from only this slot's x and y supplies the size suffix appended to the
        // trimmed label.
        final FileSlot dimsSlot = FileSlot.of(format.getX(), format.getY());
        return CanvasRenderer.label(format, "", false).trim() + dimsSlot.getSuffix();
    }

    @Override public String toString() {
        // descriptionFormat is filled with three arguments in order: item name, slot and the
        // describe() text.
        return String.format(descriptionFormat, item.getName(), format, describe());
    }

    // decodes the format used by toString
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (125 ^ mask));
            i++;
        } while (i < chars.length);
        descriptionFormat = new String(chars).intern();
    }
}
