/*
 * Turns one record file into rows of licence data and renders them as separator-joined text lines.
 * The constructor checks the file, then load takes two name parts and an optional title from the
 * file name and hands each non-empty line of the contents to parseLine. parseLine maps line
 * segments to RecordField keys. toString repeats the name-derived values on every row, so it gives
 * correct output only after load has filled the fields.
 */
package unnamed;

import static unnamed.RecordField.DATE_ENDED;
import static unnamed.RecordField.DATE_STARTED;
import static unnamed.RecordField.DURATION;
import static unnamed.RecordField.LICENCE;

import annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class LicenceRecord {
    private File file;
    private String firstPart;
    private String secondPart;
    private String title;
    /**
     * One map per accepted line, in file order; maps from malformed lines never reach this list.
     */
    private ArrayList<Map<RecordField, String>> entries;
    private char separator;
    /**
     * Mask values mixed with the per-call key by decodeTexts, cycled by position modulo its seven
     * entries.
     */
    private static final int[] KEY_TABLE = {15, 78, 5, 92, 53, 104, 108};
    private static final String[] TEXTS;

    static {
        String[] texts = new String[8];
        // The count returned by the first call is the start index of the second, so both calls
        // fill one shared array in sequence.
        int count = decodeTexts("", (char) 4, 80, texts, 0);
        decodeTexts("", (char) 2, 41, texts, count);
        TEXTS = texts;
    }

    // Decodes the length-prefixed chunks of an encoded blob into out, starting at count; returns the new count
    private static int decodeTexts(String blob, char chunkLength, int key, String[] out, int count) {
        int length = blob.length();
        int index = -1;
        // index begins at -1 so the first increment lands on 0; later increments step past the
        // length character read at the end of each pass.
        do {
            index++;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                // Each character is XORed with key ^ KEY_TABLE[pos % 7], so position 9 uses the
                // same mask entry as position 2.
                chars[pos] = (char) (chars[pos] ^ (key ^ KEY_TABLE[pos % 7]));
                pos++;
            } while (pos < chars.length);
            out[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < length) {
                // The character after a chunk holds the next chunk's length; for a first length of
                // 4, chars 0 to 3 are decoded, index becomes 4, the length is read there, and
                // decoding resumes at 5.
                chunkLength = blob.charAt(index);
            }
        } while (index < length);
        return count;
    }

    public LicenceRecord(File file, char separator) {
        String[] localTexts = TEXTS;
        // This assignment is overwritten by the parameter once validation passes.
        this.separator = ';';
        // Rejects directories, missing paths and names without the expected suffix;
        // RecordMerger.collectRecords catches this exception so one such file does not stop a
        // batch.
        if (!file.isFile() || !file.getName().toLowerCase().endsWith(localTexts[0]))
            throw new IllegalArgumentException(localTexts[4] + file);
        Log.logger.info(localTexts[2] + file.getName());
        this.file = file;
        entries = new ArrayList<>();
        this.secondPart = null;
        this.title = null;
        this.firstPart = null;
        this.separator = separator;
        load();
    }

    private void load() {
        String[] localTexts = TEXTS;
        String currLine = "";
        String nextLine = "";
        String outlet = "";
        String[] split = file.getName().split("");
        firstPart = split[0];
        secondPart = split[1];
        // A title is built only when there are more than two name parts and the third lacks a
        // marker text; otherwise title stays null and prints as "null" in toString.
        if (split.length > 2 && !split[2].trim().contains(localTexts[5])) {
            outlet = "";
            for (int i = 2; i < split.length; i++) {
                currLine = split[i];
                nextLine = i == split.length - 1 ? "" : "";
                outlet = outlet + currLine + nextLine;
            }
            title = outlet;
            // Drops everything from the last dot onward, removing the extension from the joined
            // title.
            title = title.substring(0, title.lastIndexOf('.'));
        } else {
            Log.logger.info(localTexts[1]);
        }
        try {
            // The whole file is read at once, decoded with the platform default charset and split
            // on line feeds.
            String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n");
            for (String line : lines) {
                if (!line.isEmpty()) {
                    Map<RecordField, String> entry = parseLine(line);
                    // parseLine returns an empty map for a rejected line, so this check keeps bad
                    // lines out of the output.
                    if (!entry.isEmpty()) entries.add(entry);
                }
            }
        } catch (IOException ioEx) {
            // readAllBytes fails before any line is parsed, so on this path entries stays empty
            // and toString returns an empty string.
            Logger log = Log.logger;
            nextLine = file.getAbsolutePath();
            log.error(localTexts[3] + nextLine);
            ioEx.printStackTrace();
        }
    }

    @NotNull
    private Map<RecordField, String> parseLine(String line) {
        String[] localTexts = TEXTS;
        Map<RecordField, String> entry = new HashMap<>();
        String[] segments = line.split("");
        // Only lines with three to five segments are accepted; any other count is logged and
        // yields an empty map.
        switch (segments.length) {
            case 3:
            case 4:
            case 5:
                String[] parts;
                entry.put(DATE_STARTED, segments[0].trim());
                // Segment 2 carries the licence and, after a delimiter text, an optional end date;
                // without the delimiter DATE_ENDED stays absent.
                parts = segments[2].split(localTexts[6]);
                entry.put(LICENCE, parts[0].trim());
                if (parts.length > 1) entry.put(DATE_ENDED, parts[1].trim());
                // The duration is always the last segment: index 3 for four segments, index 4 for
                // five, where segment 3 is then not stored.
                if (segments.length > 3) entry.put(DURATION, segments[segments.length - 1].trim());
                break;
            default:
                Log.logger.error(localTexts[7] + line);
        }
        return entry;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes one line of eight fields, each followed by the separator, in the
        // column order of RecordMerger's header.
        for (Map<RecordField, String> mp : entries) {
            sb.append(firstPart + separator);
            sb.append(secondPart + separator);
            // Keys never put by parseLine return null, which string concatenation writes as
            // "null".
            sb.append(mp.get(LICENCE) + separator);
            sb.append(mp.get(DATE_STARTED) + separator);
            sb.append(mp.get(DATE_ENDED) + separator);
            sb.append(mp.get(DURATION) + separator);
            sb.append(title + separator);
            sb.append(file.getAbsolutePath() + separator);
            sb.append('\n');
        }
        String output = sb.toString();
        return output;
    }
}
