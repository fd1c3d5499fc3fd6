package unnamed;

import annotations.Nullable;

import org.apache.logging.log4j.Logger;

public class ElapsedTimer {
    protected long startTime;

    public long checkpoint(final @Nullable String name) {
        return this.checkpointAfter(name, 0L);
    }

    public long checkpointAfter(final @Nullable String name, final long thresholdMs) {
        final long currentTime = System.currentTimeMillis();
        final long elapsed = currentTime - this.startTime;
        if (elapsed >= thresholdMs) {
            this.logTiming(elapsed, name);
        }
        return currentTime;
    }

    public long elapsed() {
        final long currentTime = System.currentTimeMillis();
        return currentTime - this.startTime;
    }

    public long restart(final @Nullable String name) {
        return this.restartAfter(name, 0L);
    }

    public long restartAfter(final @Nullable String name, final long thresholdMs) {
        return this.startTime = this.checkpointAfter(name, thresholdMs);
    }

    protected void logTiming(final long elapsed, final @Nullable String name) {
        final String nonNull = (name == null) ? ElapsedTimer.strings[1] : name;
        final Logger logger = AppLog.LOGGER;
        logger.warn(nonNull + ElapsedTimer.strings[0] + AppLog.formatDuration(elapsed));
    }

    public ElapsedTimer() {
        this.startTime = System.currentTimeMillis();
    }

    private static int[] ordinals;
    private static final String[] strings;

    public static void setOrdinals(final int[] ordinals) {
        ElapsedTimer.ordinals = ordinals;
    }

    public static int[] getOrdinals() {
        return ElapsedTimer.ordinals;
    }

    // Decodes the string table.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final int[] initialOrdinals = new int[2];
        final String data = "";
        final int dataLength = "".length();
        setOrdinals(initialOrdinals);
        char segmentLength = '\u0002';
        int offset = -1;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            final char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (23 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
