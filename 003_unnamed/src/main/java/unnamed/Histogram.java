/*
 * Counts long values into equal-width buckets and prints them as text rows, or builds a grey-level
 * histogram of an image. The three-argument constructor sets a range for printAxis, printSums and
 * printCounts. Those methods share bucketize, which turns a list of longs into per-bucket sums or
 * tallies. The image constructor fills counts and total instead, and getCounts and write read
 * them.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ObjLongConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import imaging.ImageOps;

public class Histogram {
    private long min;
    private long upperBound;
    private int buckets;
    /**
     * The range is kept half-open as [min, max + 1), so max itself lands in the last bucket: with
     * 100 buckets, min 0 and max 99, upperBound is 100 and 99 maps to bucket 99.
     */
    public Histogram(int buckets, long max, long min) {
        this.buckets = buckets;
        this.min = min;
        this.upperBound = max + 1;
    }

    /**
     * Only the image constructor allocates counts; getCounts and write read it.
     */
    private int[] counts;
    private long total;

    /** The histogram of the grey levels of the canvas's pixels, those where the mask (if any) is not transparent. */
    public Histogram(ImageOps canvas, BufferedImage mask, int levels) {
        // One bucket per level over 0..levels-1, so min is 0 and upperBound is levels.
        this(levels, levels - 1, 0);
        counts = new int[levels];
        BufferedImage image = canvas.getImage();
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                // Pixels outside the mask's bounds are always counted; inside them, only a mask
                // pixel with alpha 0 excludes the canvas pixel.
                if (mask != null && x < mask.getWidth() && y < mask.getHeight() && (mask.getRGB(x, y) >>> 24) == 0)
                    continue;
                int rgb = image.getRGB(x, y);
                // The weights sum to 1000, so grey stays within 0..255; pure white gives 255.
                int grey = (299 * ((rgb >> 16) & 255) + 587 * ((rgb >> 8) & 255) + 114 * (rgb & 255)) / 1000;
                // Scales 0..255 onto 0..levels-1: with 16 levels, grey 255 gives 255*16/256 = 15
                // and grey 15 gives 0.
                counts[grey * levels / 256]++;
                total++;
            }
    }

    /**
     * Returns the live array, so a caller's changes show up in later calls and in write.
     */
    public int[] getCounts() {
        return counts;
    }

    public long getTotal() {
        return total;
    }

    /** Writes a line a level: the level and its count. */
    public void write(String path) throws IOException {
        try (PrintWriter writer = new PrintWriter(path)) {
            for (int i = 0; i < counts.length; i++)
                writer.println(i + "\t" + counts[i]);
        }
    }

    public void printAxis(PrintWriter writer) {
        // Width of one bucket: a range of 0..100 over 100 buckets gives 1.0.
        double step = (double)(upperBound - min) / buckets;
        // Starts at -1 to make one extra leading cell, which is then replaced by the header
        // strings[0]. Every other cell fills the strings[1] pattern with ceil(min + i*step) and
        // floor(min + (i+1)*step); for example, step 1.0 and i 5 give 5 and 6.
        List<String> buckets = IntStream.range(-1, this.buckets)
                .mapToObj(i -> MessageFormat.format(strings[1],
                        (int)Math.ceil(min + i * step),
                        (int)Math.floor(min + step + i * step)))
                .collect(Collectors.toList());

        buckets.set(0, strings[0]);
        writer.println(String.join("", buckets));
    }
    public void printSums(PrintWriter writer, List<Long> sizes, String label) {
        // Adding each value makes each cell the total of the sizes that fall in its bucket.
        List<String> counts = bucketize(sizes, AtomicLong::addAndGet);
        writer.println(MessageFormat.format(strings[3], label, String.join("", counts)));
    }
    public void printCounts(PrintWriter writer, List<Long> depthSizes, String label) {
        // Ignoring the value makes each cell the number of entries in its bucket.
        List<String> counts = bucketize(depthSizes, (al, e) -> al.incrementAndGet());
        writer.println(MessageFormat.format(strings[2], label, String.join("", counts)));
    }

    /**
     * Values must lie in min..upperBound-1. The index is (l - min) / (upperBound - min) * buckets,
     * so with min 0, upperBound 100 and 100 buckets, the value 42 lands in bucket 42. The cells
     * are AtomicLong because longStream walks the list in parallel.
     */
    private List<String> bucketize(List<Long> sizes, ObjLongConsumer<AtomicLong> consumer) {
        AtomicLong[] buckets = IntStream.range(0, this.buckets)
                .mapToObj(i -> new AtomicLong(0L))
                .toArray(AtomicLong[]::new);

        // Here step is the whole range, not the width of one bucket.
        double step = upperBound - min;

        TreeSizeHistogram.longStream(sizes)
                .forEach(l -> consumer.accept(buckets[(int)((l - min) / step * this.buckets)], l));

        return Stream.of(buckets)
                .map(AtomicLong::toString)
                .collect(Collectors.toList());
    }
    /**
     * Formats read by printAxis (0 header, 1 cell), printCounts (2) and printSums (3).
     */
    private final static String[] strings;
    // decodes the packed string table, two segments with their own keys
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 5;
        int pos = -1;
        int key = 93;
        boolean lastSegment = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] c = chunk.toCharArray();
            int i = 0;
            do {
                c[i] = (char) (c[i] ^ (key ^ (i % 7 == 0 ? 69 : i % 7 == 1 ? 39 : i % 7 == 2 ? 114 : i % 7 == 3 ? 97 : i % 7 == 4 ? 114 : i % 7 == 5 ? 55 : 110)));
                i++;
            } while (i < c.length);
            decoded[index++] = new String(c).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 7;
            pos = -1;
            key = 88;
            lastSegment = true;
        }
        strings = decoded;
    }
}
