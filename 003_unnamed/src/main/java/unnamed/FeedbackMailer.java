/*
 * Builds a plain-text feedback report from application, build, operating system, Java, processor
 * and renderer details, the current input and the shared report level, then asks the desktop to
 * open it as a formatted URI. All fixed text comes from a static string table that the static
 * initializer fills once through decode, which slices chunks and passes each to unmask. Report
 * level, title and note are static and shared by every instance, while each instance keeps its own
 * context for the current input.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class FeedbackMailer {
    public static final String sharedText;

    /**
     * Report level
     */
    private static ReportLevel reportLevel;

    private AppContext context = null;
    public PropertyMap collector;

    private static String reportTitle;
    private static String reportNote;

    /**
     * Methods read this table by fixed index, so entry positions must not shift.
     */
    private static final String[] strings;

    static {
        // The table is built first because sharedText is taken from entry 15; the report fields
        // then start empty with an UNDEFINED level.
        String[] holder = decode();
        strings = holder;
        sharedText = holder[15];
        reportTitle = "";
        reportNote = "";
        reportLevel = ReportLevel.UNDEFINED;
    }

    /*
     * Strings are stored masked in two blobs of length-prefixed chunks.
     */
    private static String[] decode() {
        String[] result = new String[25];
        int count = 0;
        String blob = "";
        // Position starts at -1 and is pre-incremented, so the first chunk is substring(0, 80) for
        // 'P'; position then lands on 80, whose char is the next chunk length, and the next pass
        // starts at 81.
        int chunkLength = 'P';
        int key = 1;
        boolean lastBlob = false;
        int position = -1;
        while (true) {
            ++position;
            if (blob.isEmpty()) break;
            result[count++] = unmask(blob.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < blob.length()) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                return result;
            }
            // Once the first blob runs out, the second is read from its start with chunk length 28
            // and key 89; lastBlob makes the next exhaustion return the table.
            blob = "";
            chunkLength = '\u001c';
            key = 89;
            position = -1;
            lastBlob = true;
        }
    }

    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask repeats every seven chars and is combined with the key, e.g. index 8 gives
            // 8 % 7 = 1, mask 106, and key 1 XORs that char with 1 ^ 106 = 107.
            switch (index % 7) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 44;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static ReportLevel getReportLevel() {
        return reportLevel;
    }

    public FeedbackMailer(AppContext context) {
        this.context = context;
        collector = new PropertyMap();
    }

    /**
     * A null calculator gives false; otherwise true when it is ready or Bundle.lookup yields a
     * result, and runtime exceptions from either check propagate unchanged.
     */
    public static boolean isReportable(Calculator calc) {
        if (calc != null) {
            try {
                if (calc.isReady()) return true;
                if (Bundle.lookup(calc, false) != null) return true;
            } catch (RuntimeException re) {
                throw re;
            }
        }
        return false;
    }

    /**
     * Any exception while gathering details or opening the URI is logged and turns into false;
     * true means openUri returned without throwing, whatever it returned.
     */
    private boolean sendReport() {
        AppInfo appInfo = AppServices.getInstance().get(AppInfo.class);

        String address = appInfo.getFeedbackAddress();
        String subject = strings[22];

        try {
            String body = "";

            body += strings[5] +
                    appInfo.getAppVersion() +
                    strings[20] +
                    "\n";

            body +=
                    strings[0] +
                            BuildInfo.getBuildSummary() +
                            strings[12] +
                            BuildInfo.getBuildDate() +
                            "\n";

            body += "\n";
            body +=
                    strings[21] +

                            strings[16] +
                            appInfo.getOsName() +
                            "\n" +

                            strings[7] +
                            appInfo.getOsVersion(true) +
                            "\n" +

                            strings[2] +
                            appInfo.getOsArchitecture() +
                            "\n" +

                            strings[8] +
                            appInfo.getJavaVersion() +
                            "\n" +

                            strings[10] +
                            appInfo.getJavaVendor() +
                            "\n" +

                            strings[9] +
                            appInfo.getProcessorCount() +
                            "\n" +

                            strings[11] +
                                    appInfo.getAppVersion() +
                                    strings[13] +
                                    appInfo.getBuildNumber() +
                                    "\n" +
                            strings[14] +
                                    appInfo.getRendererName() +
                                    strings[6] +
                                    appInfo.getRendererVersion() +
                                    "\n";

            body +=
                    strings[19] +
                            this.context.getCurrentInput() +
                            "\n";

            // Report level
            body +=
                    strings[3] +
                            FeedbackMailer.reportLevel.getCode() +
                            "\n";

            body +=
                    strings[17];
            body +=

                            "\n";

            body += strings[18];

            FeedbackMailer.openUri(address, subject, body + "\n");
        } catch (Exception ex) {
            Log.logger.error(strings[4] + ex.getMessage());

            return false;
        }

        return true;
    }

    public static boolean openUri(String address, String subject, String message)
            throws IOException, URISyntaxException {
        // Subject and body are percent-encoded before substitution; the address goes in as given.
        String uri = String.format(strings[23],
                address,
                urlEncode(subject),
                urlEncode(message));

        Desktop desktop = null;
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
        }

        // False without throwing when there is no desktop or it cannot browse; a malformed result
        // raises URISyntaxException from the URI constructor.
        if (desktop != null &&
                desktop.isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(uri));
            return true;
        }

        return false;
    }

    private static final String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, strings[24])
                    .replace("", strings[1]);
        } catch (UnsupportedEncodingException ex) {
            // The checked encoding exception is rethrown unchecked, which sendReport's catch then
            // logs.
            throw new RuntimeException(ex);
        }
    }
}
