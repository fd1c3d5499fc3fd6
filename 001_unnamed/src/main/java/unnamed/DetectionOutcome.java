/*
 * Builds a localized status line for a detection job's final outcome, carrying a score, and
 * publishes it as an event. showFailure and showSuccess each create an instance fixed to the
 * DETECT phase with a done status, and each fires a ReportTask through RvDetectionFactory; only
 * showSuccess sets the score. describe joins a phase part, a status part and an optional note,
 * taking every fragment from the labels table filled by the static initializer.
 */
package unnamed;

import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;

public class DetectionOutcome extends DetectionBase {
    /**
     * Score formatted into the text. It stays 0.0 unless setScore is called, which showFailure
     * never does.
     */
    private double score;
    private static final String[] labels;

    public DetectionOutcome(RvDetectionJob r) {
        super(r);
    }

    public void setScore(double n) {
        this.score = n;
    }

    /**
     * Only DETECT and TEXTURING add phase text; PROPAG and all other phases add none here. A null
     * TextUtil.getValue() adds the texturing fragment after the detect one.
     */
    @Override
    public String describe(boolean n) {
        String s = TextUtil.getValue();
        String r = new Messages(labels[4]).toString() + "";
        switch (phase) {
            case DETECT:
                r += new Messages(labels[6]).toString();
                if (s == null) {
                    r += new Messages(labels[12]).toString();
                }
                break;
            case TEXTURING:
                r += new Messages(labels[12]).toString();
                break;
            default:
                break;
        }
        switch (status) {
            case ONGOING:
                r += new Messages(labels[15]).toString();
                // While ongoing, a zero score prints no score fragment; the success branch prints
                // the score even when it is 0.0.
                if (score != 0.0) {
                    r = r + labels[5] + labels[14] + String.format(labels[2], score) + labels[1];
                }
                if (progress > 0.0) {
                    // The cast truncates, so a progress of 99.6 shows as 99.
                    int num = (int) progress;
                    r = r + labels[8] + num + labels[7];
                }
                break;
            case DONE_SUCCESS:
                r = r + new Messages(labels[10]).toString() + labels[9] + labels[11] + String.format(labels[0], score) + labels[13];
                break;
            case DONE_FAIL:
                r += new Messages(labels[16]).toString() + "";
                break;
            default:
                // other states have no description
                r = null;
                break;
        }
        if (n && note != null) {
            r = r + labels[3] + note;
        }
        return r;
    }

    /**
     * Fires a failure report with no score, so only the failure fragment follows the phase text.
     */
    public static void showFailure(RvDetectionJob r) {
        DetectionOutcome dr = new DetectionOutcome(r);
        dr.setPhase(Phase.DETECT);
        dr.setStatus(Status.DONE_FAIL);
        RvDetectionFactory.fireEvent(new ReportTask(dr));
    }

    /**
     * n becomes the score that the DONE_SUCCESS branch of describe formats.
     */
    public static void showSuccess(RvDetectionJob r, double n) {
        DetectionOutcome dr = new DetectionOutcome(r);
        dr.setPhase(Phase.DETECT);
        dr.setStatus(Status.DONE_SUCCESS);
        dr.setScore(n);
        RvDetectionFactory.fireEvent(new ReportTask(dr));
    }

    @Override
    public int getType() {
        // Fixed type code 3, distinct from the 1 returned by DetectionDetail.
        return 3;
    }

    // Decodes the label table from its two encoded parts.
    static {
        String[] strings = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = 4;
        int position = -1;
        int seed = 85;
        boolean secondPart = false;
        // Works like DetectionDetail's decoder but with its own seven masks, seeds and starting
        // lengths. Each chunk's chars are XORed with seed XOR the mask for index mod 7, and the
        // char after a chunk gives the next chunk's length.
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // The second part's end stops the loop; the first part's end instead switches to the
            // second part's data, length and seed.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 27;
            position = -1;
            seed = 56;
            secondPart = true;
        }
        labels = strings;
    }
}
