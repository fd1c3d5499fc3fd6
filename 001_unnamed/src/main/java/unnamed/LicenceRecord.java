/*
 * Parses one licence data file into a list of field maps and formats them as delimiter-separated
 * lines. The constructor checks the file's type and suffix; loadRecords then takes two codes and a
 * base name from the file name and passes each non-empty line to parseRecord. toString joins those
 * per-file values with each line's fields. A static message table supplies suffixes, separators
 * and log texts.
 */
package unnamed;

import annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LicenceRecord
{

    /**
     * One map per accepted line of the file.
     */
    private ArrayList<Map<RecordKey, String>> records;
    private String baseName;
    private File file;
    private char delimiter;
    /**
     * firstCode and secondCode hold the first two characters of the file name; baseName holds the
     * rest without its extension, or stays null.
     */
    private String firstCode;
    private String secondCode;
    private static final String[] messages;

    static {
        // The message table is stored in two encoded blobs; every chunk after the first one is preceded by its length.
        final String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 25;
        int offset = -1;
        int key = 40;
        boolean secondBlob = false;
        while (true) {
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
                chunkLength = 23;
                offset = -1;
                key = 22;
                secondBlob = true;
            }
            else {
                break;
            }
        }
        messages = decoded;
    }

    /**
     * Same positional XOR as in LicenceLogUpdater, with its own seven masks; the chunk must not be
     * empty.
     */
    private static String decodeChunk(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    /**
     * Rejects anything that is not a regular file whose lower-cased name ends with messages[3],
     * throwing IllegalArgumentException so callers such as collectRecords can log and skip it. The
     * whole file is parsed here.
     */
    public LicenceRecord(final File file, final char delimiter) {
        final String[] keys = RecordKey.keys();
        this.delimiter = ';';
        if (!file.isFile() || !file.getName().toLowerCase().endsWith(LicenceRecord.messages[3])) {
            throw new IllegalArgumentException(LicenceRecord.messages[2] + file);
        }
        AppLog.log.info(LicenceRecord.messages[4] + file.getName());
        this.file = file;
        this.records = new ArrayList<Map<RecordKey, String>>();
        this.firstCode = null;
        this.secondCode = null;
        this.baseName = null;
        // The parameter replaces the ';' set above and is used for every field that toString
        // writes.
        this.delimiter = delimiter;
        this.loadRecords();
        if (keys == null) {
            Diagnostics.check(new int[5]);
            throw new IllegalArgumentException(LicenceRecord.messages[2] + file);
        }
    }
    
    @Override
    public String toString() {
        // Emits one line per stored map with eight fields, each followed by the delimiter. Missing
        // map values and unset codes print as the text null through String.valueOf; with keys and
        // no records the result is empty.
        final String[] keys = RecordKey.keys();
        final StringBuilder sb = new StringBuilder();
        final Iterator<Map<RecordKey, String>> iterator = this.records.iterator();
        // without keys the first record is taken before checking for one
        if (keys == null || iterator.hasNext()) {
            do {
                final Map<RecordKey, String> map = iterator.next();
                sb.append(String.valueOf(this.firstCode) + this.delimiter);
                sb.append(String.valueOf(this.secondCode) + this.delimiter);
                sb.append(String.valueOf(map.get(RecordKey.LICENCE)) + this.delimiter);
                sb.append(String.valueOf(map.get(RecordKey.DATE_STARTED)) + this.delimiter);
                sb.append(String.valueOf(map.get(RecordKey.DATE_ENDED)) + this.delimiter);
                sb.append(String.valueOf(map.get(RecordKey.DURATION)) + this.delimiter);
                sb.append(String.valueOf(this.baseName) + this.delimiter);
                sb.append(String.valueOf(this.file.getAbsolutePath()) + this.delimiter);
                sb.append('\n');
            } while (iterator.hasNext());
        }
        return sb.toString();
    }
    
    private void loadRecords() {
        final String name = this.file.getName();
        final String[] keys = RecordKey.keys();
        // An empty pattern splits into one-character strings, so XYreport.log gives firstCode X
        // and secondCode Y; a one-character name makes split[1] throw
        // ArrayIndexOutOfBoundsException.
        final String[] split = name.split("");
        this.firstCode = split[0];
        this.secondCode = split[1];
        // The base name is set only when a third character exists and does not contain
        // messages[1]; otherwise messages[7] is logged.
        if (split.length > 2 && !split[2].trim().contains(LicenceRecord.messages[1])) {
            final StringBuilder sb = new StringBuilder();
            for (int j = 2; j < split.length; ++j) {
                sb.append(split[j] + ((j == split.length - 1) ? "" : ""));
            }
            this.baseName = sb.toString();
            // 46 is '.', so characters from index 2 of XYreport.log join to report.log and are cut
            // to report; a name with no dot makes substring throw.
            this.baseName = this.baseName.substring(0, this.baseName.lastIndexOf(46));
            if (keys == null) {
                AppLog.log.info(LicenceRecord.messages[7]);
            }
        }
        else {
            AppLog.log.info(LicenceRecord.messages[7]);
        }
        try {
            // The file is decoded with the platform default charset and split on \n; empty lines
            // and lines that parse to an empty map are dropped.
            final String[] split2 = new String(Files.readAllBytes(this.file.toPath())).split("\n");
            for (int length = split2.length, k = 0; k < length; ++k) {
                final String s = split2[k];
                if (!s.isEmpty()) {
                    final Map<RecordKey, String> record = this.parseRecord(s);
                    if (!record.isEmpty()) {
                        this.records.add(record);
                    }
                }
            }
        }
        catch (IOException ex) {
            // readAllBytes fails before any line is added, so records stays empty after a read
            // error.
            AppLog.log.error(LicenceRecord.messages[0] + this.file.getAbsolutePath());
            ex.printStackTrace();
        }
    }
    
    /**
     * Branches on the piece count. Four or five pieces set DURATION from the last piece and fall
     * through to the three-piece case. That case sets DATE_STARTED from piece 0 and splits piece 2
     * on the regex in messages[5] into LICENCE and, when present, DATE_ENDED. Any other count is
     * logged and returns an empty map.
     */
    private @NotNull Map<RecordKey, String> parseRecord(final String s) {
        final Map<RecordKey, String> map = new HashMap<RecordKey, String>();
        final String[] keys = RecordKey.keys();
        // Each character is one piece, so a four-character line takes the duration branch.
        final String[] split = s.split("");
        switch (split.length) {
            case 4:
            case 5: {
                map.put(RecordKey.DURATION, split[split.length - 1].trim());
            }
            // records with a duration share the remaining fields
            case 3: {
                map.put(RecordKey.DATE_STARTED, split[0].trim());
                final String[] split2 = split[2].split(LicenceRecord.messages[5]);
                map.put(RecordKey.LICENCE, split2[0].trim());
                // Without a second part, DATE_ENDED is absent and toString prints null for it.
                if (split2.length <= 1) {
                    return map;
                }
                map.put(RecordKey.DATE_ENDED, split2[1].trim());
                // Without keys a full record also reaches the default branch and is logged as an
                // error, though its filled map is still returned.
                if (keys != null) {
                    return map;
                }
            }
            default: {
                AppLog.log.error(LicenceRecord.messages[6] + s);
                return map;
            }
        }
    }
}
