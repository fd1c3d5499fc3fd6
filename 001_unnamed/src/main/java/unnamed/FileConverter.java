/*
 * Command-line entry point that converts every path given as an argument. Directories are walked
 * recursively with each entry passed to convertFile, and any other path goes straight to
 * convertFile. convertFile asks ImageFormat for the path's format, skips unknown or missing files,
 * picks the forward or reverse target, and has ImageUtils write the converted file. Console texts
 * are decrypted in the static initializer from length-prefixed packed strings with a
 * position-based XOR, and after all arguments the program waits for input and exits.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Command line, file based version of the converter
 */
public class FileConverter {

    public static void main(String... args) throws IOException {
        AppLog.init(Paths.get(""));
        //create the converter
        FileConverter converter = new FileConverter();
        //print off status
        System.out.printf(argumentCountFormat, args.length);
        for (String arg : args) {
            System.out.printf(processingFormat, arg);
            Path target = Paths.get(arg);
            // Anything that is not an existing directory, including a missing path, goes to
            // convertFile, which prints it as skipped.
            if (target.toFile().isDirectory())
                converter.convertDirectory(target);
            else
                converter.convertFile(target);
        }
        System.out.println(finishedMessage);
        FileOps.waitForInput(System.in, exitPrompt);
        // System.exit ends the JVM even if other non-daemon threads are still running.
        System.exit(0);
    }

    void convertDirectory(Path start) throws IOException {
        // Try-with-resources closes the walk's open directory handles, including when a conversion
        // throws.
        try (Stream<Path> tree = Files.walk(start)) {
            tree.forEach(CollectionUtils.rethrowConsumer(this::convertFile));
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * @param file the file or directory for converting
     * @throws IOException if the conversion fails
     */
    void convertFile(Path file) throws IOException {
        String path = file.toString();
        ImageFormat format = ImageFormat.fromPath(path);
        // Unknown formats and paths that no longer exist are reported and left untouched, with no
        // target file created.
        if (format == ImageFormat.UNKNOWN || !file.toFile().exists()) {
            System.out.printf(skippedFormat, path);
            return;
        } else if (format.isForward()) {
            System.out.printf(forwardFormat, path);
            format = format.forwardTarget();
        } else {
            System.out.printf(reverseFormat, path);
            format = format.reverseTarget();
        }
        File target = format.targetFile(file.toFile(), true);
        ImageUtils.convert(file.toFile(), target);
        System.out.println(convertedMessage);
    }


    /**
     * Encrypted messages; every entry after the first is prefixed by its length
     */
    private static final String PACKED_MESSAGES_1 = "";
    private static final String PACKED_MESSAGES_2 = "";

    private static final String forwardFormat;
    private static final String finishedMessage;
    private static final String convertedMessage;
    private static final String exitPrompt;
    private static final String skippedFormat;
    private static final String processingFormat;
    private static final String reverseFormat;
    private static final String argumentCountFormat;

    /**
     * Decrypts the messages used by this class
     */
    static {
        String[] messages = new String[8];
        // Each packed section is decrypted with its own key: 1 for the first and 115 for the
        // second. The second call starts at the index the first returns.
        int index = unpack(PACKED_MESSAGES_1, '\u001d', 1, messages, 0);
        unpack(PACKED_MESSAGES_2, '\u001b', 115, messages, index);
        forwardFormat = messages[0];
        finishedMessage = messages[1];
        convertedMessage = messages[2];
        exitPrompt = messages[3];
        skippedFormat = messages[4];
        processingFormat = messages[5];
        reverseFormat = messages[6];
        argumentCountFormat = messages[7];
    }

    /**
     * Decrypts the entries of a packed string into messages, starting at index.
     *
     * @return the index after the last stored message
     */
    private static int unpack(String packed, int firstLength, int key, String[] messages, int index) {
        int start = 0;
        int length = firstLength;
        while (true) {
            // An empty packed string stores nothing and returns the index unchanged.
            if (packed.isEmpty()) return index;
            messages[index++] = decrypt(packed.substring(start, start + length), key);
            start += length;
            if (start >= packed.length()) {
                return index;
            }
            // The length character is read and then skipped, so the next substring starts at the
            // entry text itself.
            length = packed.charAt(start++);
        }
    }

    /**
     * Masks repeat every seven positions, so position 7 reuses mask 103. For example, key 115 at
     * position 6 uses mask 9, giving 115 ^ 9 = 122.
     */
    private static String decrypt(String text, int key) {
        char[] chars = text.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        } while (++position < chars.length);
        return new String(chars).intern();
    }

}
