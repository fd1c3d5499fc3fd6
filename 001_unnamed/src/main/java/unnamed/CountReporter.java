/*
 * A task that walks the frame's scan result tree and records each distinct entry id from every
 * visited collection in a shared counts map. It then writes to the frame's output area: a header
 * with the number of ids, each id, and a closing line, each followed by the label.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the distinct entry keys of the scan result and appends them to the output area
 */

class CountReporter implements Runnable {

    final ExportFrame2 frame;
    /**
     * The caller supplies this map and it is filled in place, so ids already in it are kept and
     * not added again.
     */
    private final HashMap counts;
    private final String label;

    CountReporter(final ExportFrame2 frame, final HashMap counts, final String label) {
        this.frame = frame;
        this.counts = counts;
        this.label = label;
    }

    @Override
    public void run() {
        int[] marker = ArrayHelper.flags();
        try {
            final HashMap countMap = this.counts;
            // Each visited node is cast to Collection2, so a node of another type throws and ends
            // the walk; the catch below handles that.
            this.frame.scanResult.getRoot().visit(s -> {
                int[] marker2 = ArrayHelper.flags();
                Collection2 unformatted = (Collection2) s;
                int[] marker3 = marker2;
                Iterator iterator = unformatted.iterator();
                boolean checkNext = marker3 == null;
                while (true) {
                    if (checkNext) {
                        if (!iterator.hasNext()) {
                            // Once all entries are recorded, the collection is pruned, and the
                            // visitor returns true when fewer than two items remain.
                            unformatted.prune();
                            return unformatted.count() < 2;
                        }
                        checkNext = false;
                        continue;
                    }
                    Entry entry = (Entry) iterator.next();
                    // Only the first sighting of an id stores the value 1, and later duplicates
                    // leave the map unchanged; for example, ids 7, 7, 9 give two keys.
                    if (!countMap.containsKey(entry.getId())) {
                        countMap.put(entry.getId(), 1);
                    }
                    checkNext = true;
                }
            });
        } catch (Exception e) {
            // A failure during the walk is logged at debug level, and the report below still runs
            // with the ids gathered before it.
            AppLog.logger.debug(AppLog.describe(e));
        }
        this.frame.outputArea.append(CountReporter.strings[0] + this.counts.size() + CountReporter.strings[1] + this.label);
        // HashMap iteration order is unspecified, so the ids are written in no fixed order.
        Iterator it = this.counts.entrySet().iterator();
        boolean checkNext = marker == null;
        while (true) {
            if (checkNext) {
                if (!it.hasNext()) {
                    this.frame.outputArea.append(CountReporter.strings[2] + this.label);
                    return;
                }
                checkNext = false;
                continue;
            }
            Map.Entry countEntry = (Map.Entry) it.next();
            // Every key must be an Integer, or this cast throws.
            this.frame.outputArea.append(((Integer) countEntry.getKey()).toString() + this.label);
            checkNext = true;
        }
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[3];
        int nextIndex = 0;
        String source = "";
        int len = "".length();
        char chunkLength = '\u0014';
        int offset = -1;
        while (true) {
            offset += 1;
            if (source.isEmpty()) break;
            char[] encoded = source.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                encoded[j] = (char) (encoded[j] ^ (6 ^ ((int) (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 'i' : 'Z' : 'o' : '4' : 'F' : '\u001c' : ':'))));
                j++;
            } while (j < encoded.length);
            decoded[nextIndex++] = new String(encoded).intern();
            offset += chunkLength;
            if (offset >= len) {
                break;
            }
            chunkLength = source.charAt(offset);
        }
        strings = decoded;
    }
}
