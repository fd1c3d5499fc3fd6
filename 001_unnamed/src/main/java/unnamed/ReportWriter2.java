/*
 * Appends the collected field data to a text file as tab-separated lines. writeReport walks the
 * map from FileDataReader.getFileData and prints one line of field values per file, while
 * writeRecord prints the keys of one map as a single line. Both open the target in append mode and
 * close it before returning, so the order of calls decides the order of lines. Calling writeRecord
 * first, for example, puts a line of names above the value lines. Log texts come from the labels
 * table built in the static initialiser.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportWriter2 {
    /**
     * Only its nullness is read. When non-null, both write loops run their first pass without a
     * hasNext check, and writeReport sets FlagStore's flags to a four-element array.
     */
    private static int[] pendingIds;

    private static final String[] labels;

    // decodes the string table
    static {
        String[] labelsTmp = new String[5];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char step = '\b';
        // Called while the class initialises, so pendingIds is null until a caller sets it.
        setPendingIds(null);
        int pos = -1;
        // Same chunked XOR scheme as the other string tables, with this class's own keys, masks
        // and chunk lengths.
        l1: while (true) {
            int key = 109;
            pos++;
            if (encoded.isEmpty()) { labels = labelsTmp; break; }
            String chunk = encoded.substring(pos, pos + step);
            int state = -1;
            while (true) {
                int mode = state;
                int prevState = state;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int charIndex = 0;
                int chunkLength = charsLength;
                char[] chars1 = chars;
                int key1 = key;
                int more;
                if (charsLength <= 1) {
                    more = 0;
                } else {
                    more = 1;
                }
                while (true) {
                    if (more != 0) {
                        int keyCopy = chunkLength;
                        char[] cur = chars1;
                        int key2 = key1;
                        chunkLength = keyCopy;
                        if (keyCopy <= charIndex) {
                            String value = new String(chars1).intern();
                            int idx2 = chunkLength;
                            switch (mode) {
                                case 0:
                                    labelsTmp[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        break;
                                    }
                                    labels = labelsTmp;
                                    break l1;
                                default:
                                    labelsTmp[index++] = value;
                                    if ((pos += step) < encodedLength) {
                                        step = encoded.charAt(pos);
                                        continue l1;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    step = '\u001b';
                                    pos = -1;
                                    break;
                            }
                            key = 12;
                            pos++;
                            chunk = encoded.substring(pos, pos + step);
                            state = 0;
                            break;
                        }
                        more = 0;
                        continue;
                    }
                    int keyCopy = key1;
                    char[] cur = chars1;
                    int idx = charIndex;
                    while (true) {
                        char[] out = cur;
                        int idx2 = idx;
                        int keyPart = keyCopy;
                        char ch = cur[idx];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 60;
                                break;
                            case 2:
                                mask = 55;
                                break;
                            case 3:
                                mask = 90;
                                break;
                            case 4:
                                mask = 111;
                                break;
                            case 5:
                                mask = 125;
                                break;
                            default:
                                mask = 15;
                                break;
                        }
                        out[idx2] = (char) (ch ^ (keyPart ^ mask));
                        charIndex++;
                        if (key1 != 0) {
                            more = 1;
                            break;
                        }
                        keyCopy = key1;
                        cur = chars1;
                        idx = key1;
                    }
                }
            }
        }
    }

    public static void writeReport(File targetFile) {
        int[] keys = getPendingIds();
        // extractValues must run first: before it this is null, and entrySet throws a
        // NullPointerException that the IOException handler does not catch.
        HashMap<File, HashMap<String, String>> allData = FileDataReader.getFileData();

        try {
            // The true flag appends, so existing content is kept and each call adds lines instead
            // of replacing the file.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(targetFile, true)));

            Iterator<Map.Entry<File, HashMap<String, String>>> entries = allData.entrySet().iterator();
            boolean skipCheck = keys != null;
            if (skipCheck) {
                FlagStore.setFlags(new int[4]);
            }

            while (skipCheck || entries.hasNext()) {
                skipCheck = false;
                // Only the field values are written, not the File key, so a path appears only if
                // extractValues stored it as a value.
                HashMap<String, String> row = entries.next().getValue();

                // labels[4] is used as a field key here, so the log shows that field's value for
                // the row, or null if the row lacks it.
                AppLog.logger.info(labels[1] + row.get(labels[4]) + "");

                // Column order is the HashMap's own iteration order, which nothing here sorts.
                // Every value, the last one included, is followed by a tab, and a null value
                // prints as "null".
                Iterator<String> columns = row.keySet().iterator();
                boolean skipColumnCheck = keys != null;
                while (skipColumnCheck || columns.hasNext()) {
                    skipColumnCheck = false;
                    out.print(row.get(columns.next()) + "\t");
                }

                out.println();
            }

            // Closing the PrintWriter also closes the BufferedWriter and FileWriter beneath it.
            out.flush();
            out.close();
        } catch (IOException e) {
            AppLog.logger.error(labels[3]);
            e.printStackTrace();
        }
    }

    public static void writeRecord(HashMap<String, String> record, File targetFile) {
        int[] keys = getPendingIds();

        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(targetFile, true)));

            // Writes only names, never values: one line in this map's iteration order, with each
            // name also logged.
            Iterator<String> names = record.keySet().iterator();
            boolean skipCheck = keys != null;
            while (skipCheck || names.hasNext()) {
                skipCheck = false;
                String k = names.next();
                out.print(k + "\t");
                AppLog.logger.info(labels[2] + k + labels[0]);
            }

            out.println();
            out.flush();
            out.close();
        } catch (IOException e) {
            // Unlike writeReport, a failure to open the file here prints the stack trace without a
            // log entry.
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next writeReport or writeRecord call.
     */
    public static void setPendingIds(int[] ids) {
        pendingIds = ids;
    }

    public static int[] getPendingIds() {
        return pendingIds;
    }
}
