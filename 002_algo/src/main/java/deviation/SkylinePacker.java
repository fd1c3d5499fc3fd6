/*
 * Places rectangles into a fixed-size container with a greedy pass. packRectangles sorts a copy of
 * the input by longest side, largest first. For each rectangle it rebuilds a per-column height
 * profile (calculateSkyline) from everything already placed, asks findBestPosition for the start
 * column whose summed column heights (calculateScore) are lowest, and rests the rectangle on the
 * tallest column under that span. The only state shared between these steps is the list of packed
 * rectangles, from which the profile is rebuilt on every iteration. Packing stops at the first
 * rectangle that is too wide or would cross the top edge; that rectangle and all rectangles after
 * it are returned as remaining.
 */
package deviation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * Overview
 * The code implements a rectangle packing algorithm using the skyline method. It places rectangles 
 * into a container by considering the height of previously placed rectangles along the horizontal axis.
 * 
 *  This is a simple greedy algorithm. It is not optimal.  
 */
public class SkylinePacker {

    /**
     * Mutable holder used both as input and as output. Placement reads width, height and userData;
     * calculateScore also reads the incoming y. Packed copies carry the chosen x and y, with y
     * growing upward as rectangles stack on the profile.
     */
    public static class Rectangle {
        /**
         * x is the left column and y the lowest row, so a rectangle covers columns x to x+width-1
         * and its top edge is y+height, the value calculateSkyline records. For a packed rectangle
         * x+width never exceeds the container width, which keeps every column loop inside the
         * skyline list.
         */
        public int x, y, width, height;
        /**
         * Only passed along: the packed copy receives the same reference, so a caller can map each
         * placement back to its own item.
         */
        public Object userData;

        /**
         * Stores the arguments as given, with no checks. main builds every input with x and y of
         * 0, because placement writes the chosen coordinates into a new object rather than into
         * this one.
         */
        public Rectangle(int x, int y, int w, int h, Object userData) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.userData = userData;
        }
    }

    /**
     * Bundles the two output lists. The packed list holds new Rectangle objects with their chosen
     * positions. The remaining list holds the caller's original objects, untouched, in the order
     * left by the break paths in packRectangles.
     */
    public static class SkylineResult {
        public List<Rectangle> packedRectangles;  /** List of rectangles successfully placed within the container. */
        public List<Rectangle> remainingRectangles; /**  List of rectangles that couldn't be placed within the container. */
        /**
         * Keeps both lists by reference. packRectangles passes lists it created itself, so the
         * result does not alias the caller's input list.
         */
        public SkylineResult(List<Rectangle> packedRectangles, List<Rectangle> remainingRectangles) { 
    		this.packedRectangles = packedRectangles;
    		this.remainingRectangles = remainingRectangles;
    	}
    }

    /** 
     * Packs a list of rectangles into a container using the skyline algorithm.
     * Returns a SkylineResult object containing lists of packed and remaining rectangles.
     */
    public static SkylineResult packRectangles(List<Rectangle> rectangles, int containerWidth, int containerHeight) {
        // Copying into a fresh ArrayList lets the sort and the remove/add calls below reorder and
        // shrink this list without touching the caller's list. The Rectangle objects inside are
        // the same references.
        List<Rectangle> remainingRectangles = new ArrayList<>(rectangles);   //copy
        // Collects placed copies in placement order. It is both the returned packed list and the
        // only source from which calculateSkyline rebuilds the profile.
        List<Rectangle> packedRectangles = new ArrayList<>();
 
        // Negating the key sorts by the longer side in descending order. Collections.sort is
        // stable, so equal keys keep their input order: in main the 80x400 and 400x80 rectangles
        // both have key 400 and stay in that order. Width and height are copied as they are, so no
        // rectangle is rotated.
        Collections.sort(remainingRectangles, Comparator.comparingInt(rect -> -Math.max(rect.width, rect.height)));

        // Each pass either places the head of the list, shrinking it by one, or puts a rectangle
        // back and breaks. The loop therefore ends after at most as many passes as there are input
        // rectangles.
        while (!remainingRectangles.isEmpty()) {
            // The profile is rebuilt from scratch each pass, at a cost equal to the sum of the
            // packed widths. This keeps it consistent with packedRectangles without incremental
            // updates, so any change in how placements are stored must keep calculateSkyline in
            // step.
            List<Integer> skyline = calculateSkyline(packedRectangles, containerWidth);
            
            // Index 0 is the largest remaining rectangle by the sort above. On an ArrayList this
            // removal shifts every later element left, so it is linear in the list size.
            Rectangle rectToPack = remainingRectangles.remove(0);
            // The chosen column depends only on the width and the profile. Height plays no part in
            // choosing x and is checked against the container only after the resting row is known.
            int x = findBestPosition(rectToPack, skyline, containerWidth);

            if (x == -1) {    // No position found, rectangle is wider than the container
                // findBestPosition gives -1 when its candidate range is empty, that is when the
                // rectangle is wider than the container. Appending the rectangle and breaking ends
                // packing here. Every rectangle still in the list, even a narrower one that would
                // fit, is returned unplaced and untried, with this one placed last.
                remainingRectangles.add(rectToPack);
                break;
            }

            // Rest on the highest skyline point under the rectangle's span
            int y = 0;
            // The resting row is the maximum profile height across the span, so the rectangle sits
            // on its highest column. Lower columns under it keep empty space that the profile can
            // no longer reach. Example: with profile 6,0,4,4 and width 2, findBestPosition picks
            // x=1 (sum 4, against 6 and 8). This loop then gives y=max(0,4)=4, leaving column 1
            // open from 0 to 4.
            for (int i = x; i < x + rectToPack.width; i++) {
                y = Math.max(y, skyline.get(i));
            }

            // Uses > so a rectangle whose top lands exactly on containerHeight still fits. In a
            // 4096-high container, y=3996 with height 100 reaches 4096 and is placed.
            if (y + rectToPack.height > containerHeight) {    // Rectangle would stick out above the container
                // As in the width case, the break ends packing. This rectangle goes to the end of
                // remaining, behind the untried ones, even if smaller later rectangles could still
                // fit lower down in another column.
                remainingRectangles.add(rectToPack);
                break;
            }

            // A new object is built rather than setting x and y on rectToPack, so the caller's
            // input rectangles keep their original coordinates. userData is shared by reference.
            Rectangle packedRect = new Rectangle(x, y, rectToPack.width, rectToPack.height, rectToPack.userData);
            // Once added, this rectangle raises the profile that is rebuilt at the top of the next
            // pass.
            packedRectangles.add(packedRect);
        }
        // remaining is either empty, when every rectangle was placed, or holds the unprocessed
        // rectangles in sorted order followed by the one that failed.
        return new SkylineResult(packedRectangles,remainingRectangles);
    }

    /** Creates a list representing the "skyline" of the container, tracking the highest point occupied by rectangles for each horizontal position.    */
    private static List<Integer> calculateSkyline(List<Rectangle> rectangles, int containerWidth) {
        // One entry per unit column, starting at 0 for an empty container. A negative
        // containerWidth makes Collections.nCopies throw IllegalArgumentException. A zero width
        // gives an empty list, after which findBestPosition returns -1 for any rectangle of
        // positive width.
        List<Integer> skyline = new ArrayList<>(Collections.nCopies(containerWidth, 0));

        // The order of rectangles does not matter, because each column keeps the maximum top edge
        // seen.
        for (Rectangle rect : rectangles) {
            // Covers columns x to x+width-1; a zero-width rectangle changes no column.
            for (int i = rect.x; i < rect.x + rect.width; i++) {
                // Stores the rectangle's top edge y+height, not its height. Example: a 100-high
                // rectangle resting at y=250 sets its columns to 350 unless something higher
                // already covers them. Indices stay in range because packed rectangles only take x
                // values from findBestPosition, which keeps x+width within containerWidth.
                skyline.set(i, Math.max(skyline.get(i), rect.y + rect.height));
            }
        }

        // A fresh list on each call; packRectangles uses it for one placement and then drops it.
        return skyline;
    }

    /** Finds the leftmost position with the lowest score for a rectangle, or -1 if the rectangle is wider than the container.   */
    private static int findBestPosition(Rectangle rect, List<Integer> skyline, int containerWidth) {
        // When the candidate range below is empty, as for a rectangle wider than the container,
        // the loop body never runs and this -1 is returned unchanged. Starting bestScore at
        // Integer.MAX_VALUE lets the first ordinary candidate become the initial best.
        int bestX = -1;
        int bestScore = Integer.MAX_VALUE;

        // Candidates run from 0 to containerWidth-width inclusive, so the span never passes the
        // right edge. Example: a 4096-wide container and a 250-wide rectangle give 3847
        // candidates, 0 through 3846. Each candidate costs width additions, so one call takes
        // about (containerWidth-width+1) times width steps.
        for (int x = 0; x <= containerWidth - rect.width; x++) {
            int currentScore = calculateScore(x, rect, skyline);
            // The strict comparison keeps the first x that reaches the lowest score, so ties go to
            // the leftmost column. Example: on an empty profile every candidate scores 0 and x=0
            // wins. In main the 400x80 rectangle then lands at x=80, the first column past the
            // 80-wide one whose span sums to 0.
            if (currentScore < bestScore) {
                bestScore = currentScore;
                bestX = x;
            }
        }

        // The result is a start column; packRectangles then reads columns x to x+width-1 to find
        // the resting row.
        return bestX;
    }

    /** Calculates a score for a potential rectangle placement as the sum of the skyline heights under it, relative to the rectangle's y.  */
    private static int calculateScore(int x, Rectangle rect, List<Integer> skyline) {
        // The score is the summed profile height over the span, not the resting height, so a span
        // with a low sum can still contain a tall column that packRectangles then rests on.
        // Example: profile 2,2,0,5 with width 2 scores 4, 2 and 5 for x=0,1,2. x=1 wins, with
        // resting y=max(2,0)=2.
        int score = 0;
        for (int i = x; i < x + rect.width; i++) {
            // rect.y is the incoming rectangle's own y, not a candidate row. It is subtracted once
            // per column, width times y in total, at every candidate x. It lowers all scores by
            // the same amount and so does not change which x findBestPosition picks. In main every
            // input y is 0.
            score += skyline.get(i) - rect.y;
        }
        // Example: a 250-wide span over a flat profile of 80, with an incoming y of 0, returns
        // 250*80 = 20000.
        return score;
    }

    /**
     * Demo driver: builds the input list, packs it once and prints both lists. userData holds a
     * running index from 0, tagging each entry with its input position, though the printout shows
     * only geometry.
     */
    public static void main(String[] args) {
        // Square 4096 container. Its width also sets the profile length and the candidate range
        // for every placement.
        int containerWidth = 4096;
        int containerHeight = 4096;

        // Every input starts at x=0, y=0. packRectangles ignores the incoming x, and the incoming
        // y only shifts all scores equally, so these values do not affect the layout.
        List<Rectangle> rectangles = new ArrayList<>();
        // i++ hands out 0, 1, 2, and so on as each rectangle is added.
        int i = 0;
        
        // This 80x400 rectangle and the 400x80 one below share sort key 400 and come first. The
        // stable sort keeps this one ahead, and on the empty profile it is placed at (0,0).
        rectangles.add(new Rectangle(0, 0, 80, 400, new Integer(i++)));

        // This rectangle and the 250x100 one share key 250, so they follow the 400 group. Trace on
        // the empty floor: 80x400 at x=0, 400x80 at x=80, 250x250 at x=480 and 250x100 at x=730,
        // all at y=0. Each takes the first column past the previous one whose span sums to 0.
        rectangles.add(new Rectangle(0, 0, 250, 250, new Integer(i++)));
        // The 100x100 squares have key 100 and follow the key-250 pair, continuing along the floor
        // from x=980 at y=0, each 100 columns to the right of the last.
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 100, 100, new Integer(i++)));
        // Added after the squares, but its key of 250 sorts it right behind the 250x250 one, so it
        // is placed before any square.
        rectangles.add(new Rectangle(0, 0, 250, 100, new Integer(i++)));

        // Key 400 like the 80x400 one. It needs a 400-column run with a zero sum, and the first
        // such run starts at x=80.
        rectangles.add(new Rectangle(0, 0, 400, 80, new Integer(i++)));

        // Key 60 group, placed after every 100x100 square and before any key-50 entry.
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 60, 60, new Integer(i++)));

        // Key 50 group. The 50x20 entries further down share this key, and by the stable sort they
        // are placed only after all of these 20x50 ones.
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));

        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 20, 50, new Integer(i++)));

        
        // Wide 50x20 entries with key 50. They are packed after all 20x50 entries, and the short
        // 10x10 squares after them have key 10.
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 50, 20, new Integer(i++)));
        // 10x10 squares with key 10, placed after every key-50 entry and before the 5x5 ones.
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));

        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 10, 10, new Integer(i++)));

        // 5x5 squares have the smallest key and are packed last. If any earlier rectangle fails,
        // the loop stops and these remain unplaced.
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));

        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));
        rectangles.add(new Rectangle(0, 0, 5, 5, new Integer(i++)));

        // This call leaves the input list unchanged, because packRectangles sorts its own copy and
        // places new Rectangle objects.
        SkylineResult result = packRectangles(rectangles, containerWidth, containerHeight);

        System.out.println("Packed Rectangles:");
        // Packed entries print in placement order, which is the sorted order, with the coordinates
        // the packer assigned.
        for (Rectangle rect : result.packedRectangles) {
            System.out.println("x: " + rect.x + ", y: " + rect.y + ", w: " + rect.width + ", h: " + rect.height);
        }

        System.out.println("Remaining Rectangles:");
        // Remaining entries are the original inputs, whose x and y are still 0, so only their size
        // is printed.
        for (Rectangle rect : result.remainingRectangles) {
            System.out.println("w: " + rect.width + ", h: " + rect.height);
        }
    }
}
