/*
 * Collects licence records from one file or from every regular file in a folder, and appends them
 * as delimiter-separated lines to a log file. main reads the source path and an optional
 * destination. collectRecords turns each file into text through LicenceRecord. appendRecords picks
 * or creates the output file and writes a header only when it creates that file. The message table
 * and the delimiter are static state, filled once by the class initialiser, and every method reads
 * them.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenceLogUpdater
{

    /**
     * Field separator, set to ';' in the static initialiser and passed to each LicenceRecord so
     * header and record lines use the same separator.
     */
    private static char delimiter;
    /**
     * Table of log texts, file-name parts and header fields, read by fixed index in the methods
     * below.
     */
    private static final String[] messages;

    static {
        // The message table is stored in two encoded blobs; every chunk after the first one is preceded by its length.
        final String[] decoded = new String[16];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 5;
        int offset = -1;
        int key = 25;
        boolean secondBlob = false;
        while (true) {
            // After the previous chunk, offset points at that chunk's length char, so this
            // increment moves past it to the chunk's text.
            ++offset;
            if (blob.isEmpty()) break;
            decoded[count++] = decodeChunk(blob.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            if (offset < blobLength) {
                chunkLength = blob.charAt(offset);
            }
            else if (!secondBlob) {
                blob = "";
                blobLength = blob.length();
                chunkLength = 12;
                offset = -1;
                key = 65;
                secondBlob = true;
            }
            else {
                break;
            }
        }
        messages = decoded;
        delimiter = ';';
    }

    /**
     * Applies a repeating XOR: each char is XORed with the key combined with one of seven masks,
     * chosen by its position mod 7, so the same call twice restores the input. The do-while
     * touches index 0 before testing the length, so the chunk must not be empty.
     */
    private static String decodeChunk(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static void main(String[] args) {
        final String[] keys = RecordKey.keys();
        AppLog.init(Paths.get(System.getProperty(LicenceLogUpdater.messages[3]) + LicenceLogUpdater.messages[0]));
        if (args.length < 1) {
            AppLog.log.error(LicenceLogUpdater.messages[9]);
        } else {
            final File override = new File(args[0]);
            // Output target is the second argument when given, otherwise the source's parent
            // folder; appendRecords decides whether it is a log file or a folder.
            final File override2 = new File((args.length > 1) ? args[1] : override.getParent());
            String records = "";
            // A folder with keys available keeps the text gathered from its files; every other
            // case falls through and builds one LicenceRecord from the path itself.
            chooseRecords: {
                if (override.isDirectory()) {
                    records = collectRecords(override);
                    if (keys != null) {
                        break chooseRecords;
                    }
                }
                records = new LicenceRecord(override, LicenceLogUpdater.delimiter).toString();
            }
            // Blank text means no records, so no log file is created or touched.
            if (!records.trim().equals("")) {
                appendRecords(override2, records);
                if (keys == null) {
                    AppLog.log.error(LicenceLogUpdater.messages[9]);
                }
            }
        }
        if (Diagnostics.current() != null) {
            RecordKey.setKeys(new String[2]);
        }
    }
    
    /**
     * Concatenates the record lines of the regular files directly inside the folder, without
     * visiting subfolders. A file that LicenceRecord rejects with IllegalArgumentException is
     * logged and skipped, so one bad file does not stop the rest.
     */
    private static String collectRecords(final File file) {
        final String[] keys = RecordKey.keys();
        final File[] files = file.listFiles();
        final StringBuilder sb = new StringBuilder();
        final File[] array = files;
        final int length = files.length;
        int i = 0;
        // without keys the first entry is read before the bounds check
        if (keys == null || length > 0) {
            do {
                final File file2 = array[i];
                if (file2.isFile()) {
                    try {
                        sb.append(new LicenceRecord(file2, LicenceLogUpdater.delimiter).toString());
                    }
                    catch (IllegalArgumentException ex) {
                        AppLog.log.error(ex.getMessage());
                    }
                }
                ++i;
            } while (i < length);
        }
        return sb.toString();
    }
    
    /**
     * Writes into file itself when its lower-cased name ends with messages[4]. Otherwise file is
     * treated as a folder, and the new name is messages[6] plus the current time formatted with
     * the pattern in messages[7].
     */
    private static void appendRecords(final File file, final String s) {
        File file2 = null;
        if (file.getName().toLowerCase().endsWith(LicenceLogUpdater.messages[4])) {
            file2 = file;
        }
        else {
            final String s2 = LicenceLogUpdater.messages[6] + new SimpleDateFormat(LicenceLogUpdater.messages[7]).format(new Date());
            file2 = Paths.get(file.getAbsolutePath(), s2).toFile();
        }
        try {
            String s3 = "";
            // Only a newly created file gets the eight-field header, matching the eight values per
            // line from LicenceRecord.toString; for an existing file s3 stays empty and println
            // writes just a blank line.
            if (file2.createNewFile()) {
                s3 = LicenceLogUpdater.messages[10] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[12] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[13] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[8] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[1] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[5] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[2] + LicenceLogUpdater.delimiter + LicenceLogUpdater.messages[11];
            }
            final PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file2, true)));
            printWriter.println(s3);
            printWriter.print(s);
            printWriter.flush();
            AppLog.log.info(LicenceLogUpdater.messages[14]);
        }
        catch (IOException ex) {
            // Failure to create or write the file is only logged with its path.
            AppLog.log.error(LicenceLogUpdater.messages[15] + file2.getAbsolutePath());
        }
    }
}
