/*
 * Shows a three-component vector as x, y and z spinners inside an optional titled border, with an
 * optional toggle button beside them. Each spinner has an unbounded float model whose change
 * events call notifyListeners. That method reads all three spinners into a new Point32 and passes
 * it to every registered Consumer. setValue writes the components one at a time, so listeners can
 * receive intermediate vectors. Listeners sit in a CopyOnWriteArrayList, so they can be added or
 * removed during a notification.
 */
package unnamed;

import geometry.Point32;

import java.awt.Insets;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class VectorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Step for all three spinner models; both exit paths of the static initializer set it to 0.5,
     * before any instance builds a model.
     */
    private static float spinnerStep;

    /**
     * Starts at 0.0f with null minimum and maximum, so the spinner has no bounds; every value
     * change on this model calls notifyListeners.
     */
    private SpinnerNumberModel createModel() {
        Float initial = 0.0f;
        SpinnerNumberModel model = new SpinnerNumberModel(initial, null, null,
            spinnerStep);
        ChangeListener changeListener = this::notifyListeners;
        model.addChangeListener(changeListener);
        return model;
    }

    /**
     * Never null after setTitle runs, which treats a null title as empty.
     */
    private String title = "";
    /**
     * Five pixels of left padding, shared by all three labels through their compound borders.
     */
    private EmptyBorder padding;
    private TitledBorder titledBorder;
    private JSpinner xSpinner;
    private JSpinner ySpinner;
    private JSpinner zSpinner;
    private JToggleButton toggleButton;
    private JPanel spinnerPanel;
    private final List<Consumer<Point32>> listeners;
    private static final String[] strings;

    /**
     * Builds the nested spinnerPanel with each label followed by its spinner; the toggle is
     * configured and added only when createToggleButton is true.
     */
    public VectorPanel(String name, boolean createToggleButton) {
        this.padding = new EmptyBorder(0, 5, 0, 0);
        this.titledBorder = new TitledBorder(null, strings[12], TitledBorder.LEADING, TitledBorder.TOP, null,
            null);
        // A copy-on-write list lets a listener remove itself inside notifyListeners without a
        // ConcurrentModificationException.
        this.listeners = new CopyOnWriteArrayList<>();
        // setTitle uses titledBorder, so it has to run after that border is built.
        this.setTitle(name);

        MigLayout outerLayout = new MigLayout(strings[18], strings[4], "");
        this.setLayout(outerLayout);

        this.spinnerPanel = new JPanel();

        MigLayout innerLayout = new MigLayout(strings[3], strings[16],
            strings[13]);
        this.spinnerPanel.setLayout(innerLayout);
        this.add(this.spinnerPanel, strings[7]);

        JLabel xLabel = new JLabel("");

        this.spinnerPanel.add(xLabel, strings[1]);
        // Wraps the label's existing border with the left padding rather than replacing it.
        Border xBorder = xLabel.getBorder();
        CompoundBorder xCompound = new CompoundBorder(xBorder,
            this.padding);
        xLabel.setBorder(xCompound);

        this.xSpinner = new JSpinner();
        this.spinnerPanel.add(this.xSpinner, strings[5]);

        // Each spinner gets its own model and listener registration, and editing any one
        // coordinate notifies listeners with the full vector.
        SpinnerModel xModel = this.createModel();
        this.xSpinner.setModel(xModel);

        JLabel yLabel = new JLabel("");

        Border yBorder = yLabel.getBorder();
        CompoundBorder yCompound = new CompoundBorder(yBorder,
            this.padding);
        yLabel.setBorder(yCompound);
        this.spinnerPanel.add(yLabel, strings[2]);

        this.ySpinner = new JSpinner();
        this.spinnerPanel.add(this.ySpinner, strings[17]);

        SpinnerModel yModel = this.createModel();
        this.ySpinner.setModel(yModel);

        JLabel zLabel = new JLabel("");
        String[] names = ComponentStyler.getNames();
        CompoundBorder zCompound =
            new CompoundBorder(zLabel.getBorder(), this.padding);
        zLabel.setBorder(zCompound);

        this.spinnerPanel.add(zLabel, strings[0]);

        this.zSpinner = new JSpinner();
        this.spinnerPanel.add(this.zSpinner, strings[10]);

        SpinnerModel zModel = this.createModel();
        this.zSpinner.setModel(zModel);

        // Created even when it is not shown, so toggleButton is never null.
        this.toggleButton = new JToggleButton("");

        if (createToggleButton) {
            this.toggleButton.setToolTipText(strings[11]);

            int iconSize = 16;
            String container = strings[15];
            // All three icons come from the same resource container, for the normal, selected and
            // rollover states, each at size 16.
            URL iconUrl = ResourceLocator.resolveUrl(container + strings[6]);
            this.toggleButton.setIcon(IconLoader.loadIcon(iconUrl, iconSize));

            URL selectedUrl = ResourceLocator.resolveUrl(container + strings[9]);
            this.toggleButton.setSelectedIcon(IconLoader.loadIcon(selectedUrl, iconSize));

            URL rolloverUrl = ResourceLocator.resolveUrl(container + strings[8]);
            this.toggleButton.setRolloverIcon(IconLoader.loadIcon(rolloverUrl, iconSize));

            // Negative margins take 2 pixels off the button's top and bottom spacing.
            Insets margin = new Insets(-2, 0, -2, 0);
            this.toggleButton.setMargin(margin);

            this.spinnerPanel.add(this.toggleButton, strings[14]);
        }
        if (names == null) {
            Diagnostics.report(new int[5]);
        }
    }

    public boolean addListener(Consumer<Point32> listener) {
        return this.listeners.add(listener);
    }

    public boolean removeListener(Consumer<Point32> listener) {
        return this.listeners.remove(listener);
    }

    /**
     * getValue is called once per listener, so each listener receives its own new Point32 built
     * from the spinners' current values.
     */
    private void notifyListeners(ChangeEvent event) {
        String[] names = ComponentStyler.getNames();
        Iterator<Consumer<Point32>> itr = this.listeners.iterator();
        boolean check = names != null;
        while (true) {
            if (check) {
                if (!itr.hasNext()) {
                    return;
                }
                check = false;
                continue;
            }
            itr.next().accept(this.getValue());
            check = true;
        }
    }

    public VectorPanel(String name) {
        this(name, true);
    }

    /**
     * A non-empty title is set on the shared TitledBorder, which is then installed; revalidate
     * makes the layout account for the changed border.
     */
    private void setTitle(String newTitle) {
        String[] names = ComponentStyler.getNames();
        this.title = (newTitle == null) ? "" : newTitle;

        if (this.title.equals("")) {
            this.title = "";
            this.setBorder(null);
            if (names == null) {
                this.titledBorder.setTitle(this.title);
                this.setBorder(this.titledBorder);
            }

        }
        else {
            this.titledBorder.setTitle(this.title);
            this.setBorder(this.titledBorder);
        }

        this.revalidate();
    }

    /**
     * Returns 0 for a missing spinner; otherwise it converts whatever Number the model holds to
     * float.
     */
    private float readSpinner(JSpinner spinner) {
        if (spinner == null) {
            return 0.0f;
        }
        return ((Number) spinner.getValue()).floatValue();
    }

    /**
     * Spinners showing 1.5, 0 and -2 give Point32(1.5, 0, -2).
     */
    public Point32 getValue() {
        float x = this.readSpinner(this.xSpinner);
        float y = this.readSpinner(this.ySpinner);
        float z = this.readSpinner(this.zSpinner);
        return new Point32(x, y, z);
    }

    /**
     * A null point resets all three spinners to zero. Each setValue that changes a value fires a
     * change event, so going from (0,0,0) to (1,2,3) notifies listeners three times, with (1,0,0),
     * then (1,2,0), then (1,2,3).
     */
    public void setValue(Point32 point) {
        if (point == null) {
            point = new Point32(0.0, 0.0, 0.0);
        }
        this.xSpinner.setValue(point.getX());
        this.ySpinner.setValue(point.getY());
        this.zSpinner.setValue(point.getZ());
    }

    static {
        // Decodes the string table and sets the spinner step.
        String[] table = new String[19];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u001b';
        int offset = -1;
        outer: while (true) {
            int seed = 59;
            offset++;
            if (data.isEmpty()) {
                strings = table;
                spinnerStep = 0.5F;
                break;
            }
            // Each entry is a chunk of chunkLength characters; the character after it gives the
            // length of the next chunk.
            String chunk = data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= position) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings = table;
                                    spinnerStep = 0.5F;
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    // When the first data string runs out, decoding switches to a
                                    // second data string with its own seed and first chunk length.
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\r';
                                    offset = -1;
                                    break;
                            }
                            seed = 76;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int keyValue = key;
                    int slot = position;
                    while (true) {
                        char current = chars[slot];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 40;
                                break;
                            case 1:
                                mask = 23;
                                break;
                            case 2:
                                mask = 84;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            case 4:
                                mask = 63;
                                break;
                            case 5:
                                mask = 79;
                                break;
                            default:
                                mask = 14;
                                break;
                        }
                        // Each character is XORed with the key combined with a mask chosen by its
                        // position modulo 7, so the masks repeat every seven characters.
                        chars[slot] = (char) (current ^ (keyValue ^ mask));
                        position++;
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        keyValue = key;
                        slot = key;
                    }
                }
            }
        }
    }
}
