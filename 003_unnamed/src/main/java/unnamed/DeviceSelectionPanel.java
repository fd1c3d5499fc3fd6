/*
 * Builds a Swing panel where the user picks an OpenCL device from the shared ClContext and opens
 * patch dialogs in several DemoType modes. The constructor gets the AppOptions, ClContext and
 * DeviceRegistry singletons, then builds the device selector and then the action panel. The action
 * panel reads the device list that the selector step fills, so that order matters. Choosing an
 * entry in the combo box hands that device to ClContext and then either refreshes the editor view
 * or shows a warning. Layout constraints and some texts come from a static string table that
 * rebuild fills when the class loads.
 */
package unnamed;

import com.jogamp.opencl.CLDevice;

import core.AppOptions;
import core.DemoType;
import opencl.bench.ClContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class DeviceSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    ClContext deviceManager;
    AppOptions appOptions;

    DeviceRegistry deviceRegistry;

    /**
     * Entries sit at the same index as their names in the combo box, which lets the listener map a
     * selected index back to a device. It stays an empty list when OpenCL is unavailable.
     */
    private transient List<CLDevice> devices;

    public DeviceSelectionPanel() {
        setLayout(new MigLayout(
            strings[3],
            strings[14],
            strings[27]
        ));
        appOptions = AppOptions.getInstance();
        deviceManager = ClContext.getInstance();
        deviceRegistry = DeviceRegistry.getInstance();
        // buildActionPanel checks devices.isEmpty(), so it must run after buildDeviceSelector has
        // set the field; called first, it would hit a null list.
        buildDeviceSelector();
        // ------- Actions
        buildActionPanel();
    }

    private void buildDeviceSelector() {
        // If no listed device is the selected one, the value stays -1, and setSelectedIndex(-1)
        // leaves the combo box with no selection.
        int devSelected = -1;
        /* Obtain list of OpenCL devices that can be selected from */
        devices = new ArrayList<>();
        if (deviceManager.isAvailable()) {
            devices = deviceManager.getDevices();
        }

        final Vector<String> solvers = new Vector<>();

            for (int i = 0; i < devices.size(); ++i) {
                solvers.add(devices.get(i).getName());
                // This compares references, so it matches only when getSelectedDevice returns the
                // same object that is held in the list.
                if (devices.get(i) == deviceManager.getSelectedDevice()) {
                    devSelected = i;
                }
            }
        JPanel selectPanel = new JPanel();
        selectPanel.setBorder(new TitledBorder(null, strings[12], TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(selectPanel, strings[8]);
        selectPanel.setLayout(new MigLayout("", strings[9], strings[1]));
        selectPanel.add(new JLabel(Messages.get(strings[25], new Object[0]) + ""), strings[17]);
        @SuppressWarnings({ "serial", "rawtypes" })
        JComboBox selector = new JComboBox(solvers);
        selectPanel.add(selector, strings[11]);
        // The index is set before the listener is attached, so setting it does not call
        // selectDevice.
        selector.setSelectedIndex(devSelected);
        selector.addActionListener(e -> {
            if (deviceManager.isAvailable()) {
                int idx = selector.getSelectedIndex();
                // getSelectedIndex returns -1 when nothing is chosen, and this range check skips
                // that case.
                if (idx >= 0 && idx < devices.size()) {
                    AppContext3 app = AppContext3.getInstance();
                    // Only a true result from selectDevice refreshes the editor view. A false
                    // result shows a warning over the application frame.
                    if (deviceManager.selectDevice(devices.get(idx))) {
                        app.getEditor().getView().refresh();
                    } else {
                        JFrame parent = app.getFrame();
                        JOptionPane.showMessageDialog(parent, strings[6], strings[16], JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        // With no devices the whole selector group is disabled, including its label.
        if (devices.isEmpty()) {
            ComponentUtil.setEnabledRecursive(selectPanel, false);
        }
    }

    private void buildActionPanel() {
        JPanel actionPanel = new JPanel();

        actionPanel.setBorder(new TitledBorder(null, Messages.get(strings[7], new Object[0]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(actionPanel, strings[2]);
        actionPanel.setLayout(
            new MigLayout("", strings[22], strings[1]));
        actionPanel.add(new JLabel(Messages.get(strings[23], new Object[0]) + ""), strings[18]);
        JButton evalPatchButton = new JButton(Messages.get(strings[5], new Object[0]) + strings[10]);
        actionPanel.add(evalPatchButton, strings[26]);
        // Each button opens PatchDialog owned by this panel's window, with a DemoType. The two
        // eval buttons pass true and the test and augment buttons pass false.
        evalPatchButton.addActionListener(e -> PatchDialog.openDialog(SwingUtilities.getWindowAncestor(this),
            DemoType.DEMO_PATCH, true));

        JButton evalHQFlattenPatchButton = new JButton(Messages.get(strings[15], new Object[0]) + strings[24]);
        actionPanel.add(evalHQFlattenPatchButton, strings[29]);
        evalHQFlattenPatchButton.addActionListener(e -> PatchDialog
            .openDialog(SwingUtilities.getWindowAncestor(this), DemoType.DEMO_HQ_FLATTEN, true));

        // Patch mode demol edit requires additional feature
        boolean enable = Feature.DEMOL_EDIT.isEnabled();
        // The DEMOL_EDIT flag controls three buttons: eval, HQ flatten and test. It does not
        // affect the augment button.
        evalPatchButton.setEnabled(enable);
        evalHQFlattenPatchButton.setEnabled(enable);

        actionPanel.add(new JLabel(Messages.get(strings[0], new Object[0]) + ""), strings[13]);
        JButton testPatchButton = new JButton(Messages.get(strings[30], new Object[0]) + strings[24]);
        testPatchButton.setEnabled(enable);
        actionPanel.add(testPatchButton, strings[19]);
        testPatchButton.addActionListener(e -> PatchDialog.openDialog(SwingUtilities.getWindowAncestor(this),
            DemoType.VIRTUAL, false));
        // ------ Augment mode
        JLabel vrPatchLabel = new JLabel(Messages.get(strings[21], new Object[0]) + "");
        actionPanel.add(vrPatchLabel, strings[20]);
        JButton vrPatchButton = new JButton(Messages.get(strings[28], new Object[0]) + strings[24]);
        actionPanel.add(vrPatchButton, strings[4]);
        vrPatchButton.addActionListener(e -> PatchDialog.openDialog(SwingUtilities.getWindowAncestor(this),
            DemoType.AUGMENT, false));
        // The augment label and button are disabled no matter what the feature flag or device list
        // say.
        vrPatchLabel.setEnabled(false);
        vrPatchButton.setEnabled(false);
        // A missing device list disables the whole action panel, overriding the per-button
        // settings above.
        if (devices.isEmpty()) {
            ComponentUtil.setEnabledRecursive(actionPanel, false);
        }
    }

    /**
     * The 31 slots are filled in order by rebuild during class initialisation, before any
     * constructor reads them.
     */
    private static final String[] strings = new String[31];

    static {
        String encoded = "";
        int size = encoded.length();

        String pool = "";
        rebuild(pool, size, encoded);
    }

    /*
     * Decodes the length-prefixed chunks of the first pool with key 98,
     * then those of the second pool with key 8.
     */
    private static void rebuild(String nextPool, int size, String encoded) {
        // The first chunk of each pool has a fixed length (36, then 14). Every later length is the
        // char that follows the previous chunk. For example, the first chunk is chars 0 to 35 and
        // its length char is at 36. The loop's pre-increment then skips that char, so the next
        // chunk starts at 37.
        int next = 0;

        int prefix = 36;
        int xorKey = 98;
        boolean secondPool = false;

        int index = -1;
        while (true) {
            index++;
            if (encoded.isEmpty()) break;
            char[] slice = encoded.substring(index, index + prefix).toCharArray();
            int pos = 0;
            do {
                // Each char is XORed with the pool key combined with a position mask. At position
                // 0 the combined value is 98^66 = 32 in the first pool and 8^66 = 74 in the
                // second.
                slice[pos] = (char) (slice[pos] ^ (xorKey ^ mask(pos)));
                pos++;
            } while (pos < slice.length);
            strings[next++] = new String(slice).intern();
            index += prefix;
            // When no length char remains, the first pool switches to the second pool, and the
            // second pool ends the method.
            if (index < size) {
                prefix = encoded.charAt(index);
                continue;
            }
            if (secondPool) {
                return;
            }
            encoded = nextPool;
            size = encoded.length();
            prefix = 14;
            index = -1;
            xorKey = 8;
            secondPool = true;
        }
    }

    private static int mask(int position) {
        // The mask repeats every seven positions, so position 7 uses the same value as position 0.
        switch (position % 7) {
            case 0:
                return 66;
            case 1:
                return 22;
            case 2:
                return 75;
            case 3:
                return 46;
            case 4:
                return 60;
            case 5:
                return 81;
            default:
                return 68;
        }
    }

}
