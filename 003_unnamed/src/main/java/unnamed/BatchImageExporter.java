/*
 * Command-line entry point that collects image items from a path and, for each item, writes its
 * slot images as tiles into a subfolder beside that item, followed by a summary file. main calls
 * loadInput, which fills the shared items list and may set the overwrite flag, then exportAll,
 * which relies on that list and walks every item. exportItem splits one slot image into tiles and
 * hands each tile to a lambda that names and writes it. Caught failures of one item are counted
 * rather than stopping the batch, and the process exit code is 0 only when exportAll returns true.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BiFunction;

public class BatchImageExporter {

    /**
     * Slot lists shared by all instances: items whose isBasic is true get basicFormats, the rest
     * get fullFormats; both are assigned at the end of the static initializer.
     */
    private static final FileSlot[] fullFormats;
    private static final FileSlot[] basicFormats;
    /**
     * Null until loadInput succeeds; exportAll calls items.size() without a check, so loadInput
     * must run first.
     */
    private List<ImageItem> items;
    private boolean overwrite = false;
    /**
     * Output format used both for every tile write and for the summary file; PNG unless changed.
     */
    @NotNull private ImageFormat imageFormat = ImageFormat.PNG;

    private static final String[] messages;


    public static void main(final String... args) {

        final BatchImageExporter exporter = new BatchImageExporter();

        // Stays false if loadInput or exportAll throws, so the exit status becomes 1.
        boolean success = false;

        try {

            exporter.loadInput(args);
            success = exporter.exportAll(messages[8]);

        } catch (final Exception e) {

            AppLog.logger.error(AppLog.formatError(e));

        }

        // The wait for a key press happens only when the environment is not headless, so headless
        // runs exit at once.
        if (!Environment.isHeadless()) {
            Streams.waitForKey(System.in, messages[18]);
        }

        System.exit(success ? 0 : 1);
    }

    public void loadInput(final String... args) {

        // Without arguments there is no path to scan; arguments after the second are ignored.
        if (args.length < 1) {
            throw new InputException(messages[10]);
        }
        // Overwrite needs exactly two arguments, the second equal to messages[1]; with three or
        // more it stays false.
        if (args.length == 2 && messages[1].equals(args[1])) {
            overwrite = true;
        }

        final Path path = Paths.get(args[0]);
        if (!path.toFile().exists()) {
            throw new InputException(messages[16] + path);
        }

        // A result that CollectionUtils.isEmpty reports as empty is rejected below, so a normal
        // return leaves at least one item.
        items = FileVerifier.collect(path.toFile(), SearchMode.BOTH);

        if (CollectionUtils.isEmpty(items)) {
            throw new InputException(messages[2] + path);
        }
    }

    public boolean exportAll(final String fileName) {

        final int size = items.size();
        AppLog.logger.info(CollectionUtils.format(messages[6], size));

        // i is the 1-based position logged with the total, so the third of ten items logs 3 and
        // 10; errors counts items whose export hit a caught error.
        int i = 1;
        int errors = 0;

        for (final ImageItem scan : items) {

            // The output folder sits inside the item's own directory, under the name passed in;
            // main passes messages[8].
            final Path folder = scan.getDirectory().resolve(fileName);
            AppLog.logger.info(CollectionUtils.format(messages[7], i++, size, scan.getName()));

            final FileSlot[] formats = formatsFor(scan);

            try {

                if (overwrite) {
                    AppPaths.clearDirectory(folder, true);
                    AppLog.logger.info(messages[17]);
                    continue;
                }

                // Created before any tile is written, since the tile lambda in exportItem resolves
                // each file inside this folder.
                AppPaths.createDirectory(folder, false);

                for (final FileSlot format : formats) {
                    AppLog.logger.info(CollectionUtils.format(messages[15], format.toString()));
                    exportItem(scan, format, folder);
                    AppLog.logger.info(messages[9]);
                }

                // Reached only after every slot in formats exported without throwing.
                SummaryWriter.write(folder.resolve(messages[13]), scan, imageFormat);

            } catch (OutOfMemoryError|IOException err) {
                errors++;
                AppLog.logger.error(AppLog.formatError(err, messages[14]));

            }
        }

        AppLog.logger.info(CollectionUtils.format(messages[11], size));

        if (errors > 0) {
            AppLog.logger.error(CollectionUtils.format(messages[3], errors));
        }

        // True only when no item raised one of the caught errors.
        return errors == 0;
    }

    /**
     * The same shared array instance is returned to every caller.
     */
    private FileSlot[] formatsFor(final ImageItem scan) {
        return scan.isBasic() ? basicFormats : fullFormats;
    }

    public boolean hasItems() {
        return !CollectionUtils.isEmpty(items);
    }

    /**
     * Returns whatever splitTiles returns for this slot's image; with a null folder, tiles are
     * still wrapped and named, but nothing is written and each tile reports true.
     */
    boolean exportItem(final ImageItem scan,
            final FileSlot slot,
            @Nullable final Path folder) throws OutOfMemoryError, IOException {
        // Both checks run before any image is read, so an item without a configuration or without
        // support for the slot fails with IllegalArgumentException.
        @Nullable final ImageStorage p = scan.getConfig();
        if (p == null) {
            throw new IllegalArgumentException(messages[0] + scan.getName());
        }
        if (!scan.supports(slot)) {
            throw new IllegalArgumentException(messages[4] + scan.getName() + messages[5] + slot.toString());
        }

        final BufferedImage image = p.get(slot).getImage();

        // Called once per tile with its size and pixels; slot.at re-sizes the slot to the tile, so
        // describe(), and with it the file name, reflects the tile's dimensions.
        final BiFunction<Elements.SizeF, BufferedImage, Boolean> consumer = (size, bitmap) -> {
            final ImageJob job = new ImageJob(this, scan, slot.at(size.x, size.y), bitmap);
            final String fileName = Elements.toFileName(job.describe(), true);
            if (folder == null) {
                return true;
            }
            final Path dest = folder.resolve(fileName);
            // A failed write is logged with the job and returned to splitTiles rather than thrown.
            final boolean success = ImageUtils.write(job.image, dest, imageFormat);
            if (!success) {
                AppLog.logger.error(messages[12] + job);
            }
            return success;
        };

        // The tile size of 512 and the flag go to splitTiles, which decides how the consumer
        // results combine into the returned value.
        return ImageUtils.splitTiles(image, 512, true, consumer);
    }

    // decodes the message table from two packed blocks, each with its own key
    static {
        final String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u001a';
        int index = -1;
        int key = 10;
        boolean secondBlock = false;
        while (true) {
            index++;
            if (packed.isEmpty()) break;
            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\f';
            index = -1;
            key = 23;
            secondBlock = true;
        }
        messages = decoded;

        // Eight slots for full items, exported in this order; basic items export only the primary
        // slot.
        fullFormats = new FileSlot[] { FileSlot.PRIMARY, FileSlot.SECONDARY, FileSlot.TERTIARY, FileSlot.QUATERNARY, FileSlot.QUINARY, FileSlot.SENARY, FileSlot.SEPTENARY, FileSlot.OCTONARY };
        basicFormats = new FileSlot[] { FileSlot.PRIMARY };
    }
}
