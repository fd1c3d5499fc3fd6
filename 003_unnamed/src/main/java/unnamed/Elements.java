package unnamed;

import geometry.Point32;

/** Small value types of the screen and of the exports. */
public class Elements {

    private Elements() {
    }

    /** A point on the screen. */
    public static class PointF {
        public final float x;
        public final float y;

        public PointF(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** The position of a tile in an image, in pixels. */
    public static class SizeF {
        public final int x;
        public final int y;

        public SizeF(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /** A point in the coordinates of a project. */
    public static class Coordinate extends Point32 {
        public Coordinate(double x, double y, double z) {
            super(x, y, z);
        }
    }

    /**
     * The text as a file name: the characters that file systems refuse become {@code _}; with
     * {@code withExtension} the PNG extension of the exported images follows.
     */
    public static String toFileName(String text, boolean withExtension) {
        String name = text.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        return withExtension ? name + ImageFormat.PNG.getExtension() : name;
    }
}
