package unnamed;

/**
 * The options of a scan export, as the toggles, spinners and fields of {@link OptionsDialog2} set them.
 */
public class Options {

    public boolean b, c, d, e, f, g, h, k, l, m, n, o, p, q, r, s, w, x, z, A;
    /** The text of the dialog's text field. */
    public String j = "";
    public int t = 512, u = 255, v, y, B = 74;
    /** The size limit, or -1 for none. */
    public int C = -1;
    /** Whether 001 MainFrame5 reads E57 scans as grey images; no control of the dialog sets it, so they are read in colour. */
    public boolean grayscale;
    /** The rotation chosen, in radians. */
    public double i;

    /** @return the width from which a panorama is imported as a high resolution (UHD) image: that of the 8K process */
    public static int getUhdMinWidth() {
        return imaging.ProcessType._8K.getWidth();
    }
}
