/*
 * Builds a localized, human-readable progress line for a detection job and publishes it as an
 * event. The static show method creates an instance and sets its phase, status and result. It
 * derives the ratio and count from that result, then fires a ReportTask through
 * RvDetectionFactory. describe assembles the text from the phase, the status and the optional
 * note, taking every fragment from the labels table that the static initializer fills when the
 * class loads.
 */
package unnamed;

import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;

public class DetectionDetail extends DetectionBase {
    /**
     * Count printed beside the ratio. It is set only by show, appears while ongoing only when it
     * and the ratio are both non-zero, and is always printed on success.
     */
    private int count;
    private double ratio;
    private static final String[] labels;

    public DetectionDetail(RvDetectionJob r) {
        super(r);
    }

    public void setCount(int x) {
        this.count = x;
    }

    public void setRatio(double r) {
        this.ratio = r;
    }

    /**
     * Appends a phase part, then a status part, then the note when n is true. Any status other
     * than the three handled sets the result to null. A null TextUtil.getValue() adds the later
     * phase fragments, so DETECT then gets three phase fragments instead of one.
     */
    @Override
    public String describe(boolean n) {
        String s = TextUtil.getValue();
        String r = new Messages(labels[0]).toString() + "";
        switch (phase) {
            case DETECT:
                r += new Messages(labels[10]).toString();
                if (s == null) {
                    r += new Messages(labels[14]).toString();
                    r += new Messages(labels[6]).toString();
                }
                break;
            case PROPAG:
                r += new Messages(labels[14]).toString();
                if (s == null) {
                    r += new Messages(labels[6]).toString();
                }
                break;
            case TEXTURING:
                r += new Messages(labels[6]).toString();
                break;
            default:
                break;
        }
        switch (status) {
            case ONGOING:
                r += new Messages(labels[11]).toString();
                // Both values must be non-zero, so a ratio of 0.5 with a count of 0 prints no
                // figures.
                if (ratio != 0.0 && count != 0) {
                    r = r + labels[19] + labels[2] + String.format(labels[4], ratio) + labels[3] + count + labels[8];
                }
                if (progress > 0.0) {
                    // The cast truncates, so a progress of 42.9 shows as 42.
                    int num = (int) progress;
                    r = r + labels[16] + num + labels[9];
                }
                break;
            case DONE_SUCCESS:
                r = r + new Messages(labels[12]).toString() + labels[13] + labels[18] + String.format(labels[7], ratio) + labels[15] + count + labels[5];
                break;
            case DONE_FAIL:
                r += new Messages(labels[17]).toString() + "";
                break;
            default:
                // other states have no description
                r = null;
                break;
        }
        if (n && note != null) {
            r = r + labels[1] + note;
        }
        return r;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Ratio and count are read from a only when a is non-null. With a null result they stay at 0,
     * so an ongoing report prints no figures.
     */
    public static void show(RvDetectionJob r, Phase p, Status t, AudioSettings a, String s) {
        DetectionDetail dr = new DetectionDetail(r);
        dr.setPhase(p);
        dr.setStatus(t);
        dr.setResult(a);
        if (a != null) {
            // A result that is not a Mesh is cast to Shape, so it must be one or the cast throws
            // ClassCastException.
            double ratio = (a instanceof Mesh) ? ((Mesh) a).getRatio() : ((Shape) a).computeRatio(false);
            // A Mesh whose getCount() is 5 reports 4; any other result reports 1.
            int count = (a instanceof Mesh) ? ((Mesh) a).getCount() - 1 : 1;
            dr.setRatio(ratio);
            dr.setCount(count);
        }
        // The report reaches listeners only through this event; nothing else holds the instance.
        RvDetectionFactory.fireEvent(new ReportTask(dr));
    }

    // Decodes the label table from its two encoded parts.
    static {
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = 20;
        int position = -1;
        int seed = 115;
        boolean secondPart = false;
        // Each pass takes one chunk and XORs each char with seed XOR a mask chosen by the char's
        // index mod 7. It stores the chunk interned, then reads the char right after it as the
        // next chunk's length.
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 34;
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
            // When the first part is used up, the loop restarts on the second part with its own
            // starting length and seed; finishing the second part ends the loop.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 9;
            position = -1;
            seed = 38;
            secondPart = true;
        }
        labels = strings;
    }
}
