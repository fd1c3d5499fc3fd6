/*
 * Builds a window that edits or creates a time entry for a Bond. It shows a job text field, a
 * button that opens a date-time picker, and OK, Cancel and help buttons. When the Bond has exactly
 * one selection, that entry fills the job field and its start time seeds the picker; otherwise OK
 * creates a new TimeEntry. OK copies the field text and any picked date into the entry and passes
 * it to saver.save. Every label and layout constraint comes from the strings table, which the
 * static initializer fills once at class load, before any constructor runs.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class TimeEntryDialog extends JFrame implements KeyHandler, MouseListener
{
    private JPanel       contentPanel;

    @SuppressWarnings("unused")
	private Project3      store = null;
    /**
     * Set only when the time button is pressed, so OK leaves start and end untouched if the picker
     * was never opened.
     */
    private DateTimePickerDialog pickedTime;

    /**
     * Supplies the selection and receives the saved entry; when it is null the constructor stops
     * early.
     */
    Bond                 saver = null;
    /**
     * Null until the constructor finds a single selection or the first OK creates an entry.
     */
    private TimeEntry           entry = null;

    /**
     * Launch the application.
     */    
    
    public static void main(final String[] args)
    {
        // Queues AppLauncher3 on the Swing event thread instead of building any window here.
        EventQueue.invokeLater(new AppLauncher3());
    }

    /**
     * Create the dialog.
     */
    public TimeEntryDialog(Project3 store2, final Bond selected)
    {
        setTitle(strings[10]);
        contentPanel = new JPanel();
        store = store2;
        saver = selected;

        // Returning here leaves a titled but empty frame that is never made visible.
        if (saver == null) return;  // Nothing to do

        final JPanel buttonPane = new JPanel();
        
        contentPanel.setLayout(new MigLayout("", strings[7], strings[19]));
        contentPanel.add(buttonPane, strings[35]);
        setContentPane(contentPanel);
        addWindowFocusListener(new WindowFocusHandler(this, store2));

        // Edit the single selected entry, otherwise a new one is created on OK
        if (saver.getSelectedCount() == 1)
            entry = (TimeEntry)saver.getSelected();

        buttonPane.setLayout(new MigLayout("", strings[11], strings[6]));
        buttonPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[36], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        final JLabel jobLabel = new JLabel(strings[21]);
        buttonPane.add(jobLabel, strings[8]);

        final JTextField jobField = new JTextField();
        jobField.setText(entry!=null ? entry.getJob() : "");
        jobField.setColumns(10);

        buttonPane.add(jobField, strings[33]);

        final JLabel lblTime = new JLabel(strings[26]);
        buttonPane.add(lblTime, strings[17]);

        final JButton timeButton = new JButton(strings[5]);
        timeButton.addActionListener((ActionEvent arg0) -> {
            // The entry is read when the button is pressed, so after an earlier OK created one,
            // its start time seeds the picker.
            final Date startTime = entry != null ? entry.getStart().getTime() : new Date();

            // Each press replaces the previous picker, and OK reads only the latest one's date.
            pickedTime = new DateTimePickerDialog(2, startTime);

        });
        buttonPane.add(timeButton, strings[14]);


        JPanel panel = new JPanel();
        contentPanel.add(panel, strings[24]);


        final JButton okButton = new JButton(strings[12]);
        okButton.addActionListener((ActionEvent arg0) -> {
            final String jobString = jobField.getText();
            // Created only once, so a second OK saves the same object again instead of a new one.
            if (entry == null)
                entry = new TimeEntry();

            entry.setJob((jobString));
            if (pickedTime != null) {
                // Start and end are both set from the picker's date.
                entry.getStart().setTime(pickedTime.getDate());
                entry.getEnd().setTime(pickedTime.getDate());
            }

            saver.save(entry);
            // OK hides the frame; DISPOSE_ON_CLOSE applies only when the window itself is closed.
            setVisible(false);
        });
        panel.setLayout(new MigLayout("", strings[18], strings[0]));
        panel.add(okButton, strings[4]);

        final JButton cancelButton = new JButton(strings[23]);
        // Cancel hides the frame without touching the entry; text typed into the field is not
        // saved.
        cancelButton.addActionListener((ActionEvent arg0) -> setVisible(false));
        panel.add(cancelButton, strings[15]);
        
        // The help button's message is the text built by describe().
        final JButton helpButton = ButtonFactory.create(null, strings[22], strings[22], strings[22], strings[22], strings[28], null, new CallbackListener(this ,""), new Messages(describe()), 32);

        helpButton.setSelected(false);
        panel.add(helpButton, strings[3]);

        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        this.setPreferredSize(new Dimension(400, 200));
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The frame is shown before pack(), so it can first appear at the setBounds size and then
        // resize.
        this.setVisible(true);

        pack();
    }

    public String describe()
    {
        final String line = strings[34];

        String info = strings[30] + strings[32];

        // Adds strings[34] between two surrounding table entries only when that slot is not null.
        if(line!=null)
            info += strings[27] + line + strings[1];

        info += strings[31];
        info += strings[29];
        info += strings[9];
        info += strings[25];
        info += strings[16];
        info += strings[20];
        info += strings[13];
        info += strings[2];

        return info;
    }

    @Override
    public boolean handleKey(final KeyEvent ke)
    {
        // Both branches break, so every key returns true.
        switch(ke.getKeyCode())
        {
            case KeyEvent.VK_CONTROL:
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void mouseClicked(final MouseEvent me) {}

    @Override
    public void mousePressed(final MouseEvent me) {}

    @Override
    public void mouseReleased(final MouseEvent me) {}

    @Override
    public void mouseEntered(final MouseEvent me) {}

    @Override
    public void mouseExited(final MouseEvent me) {}
    
    /**
     * Holds 37 slots; every index used above must stay below 37.
     */
    private static final String[] strings;

    static {
        final String[] tmpStrings = new String[37];
        int count = 0;
        String str = "";
        int length = str.length();
        int key = 6;
        int startIndex = -1;
        int seed = 63;
        boolean secondPart = false;

        // Each chunk is prefixed by its length; its characters are XOR-decoded
        while (true) {
            // Starting at -1 puts the first chunk at index 0. Later, this increment steps past the
            // length character read at the end of the previous chunk.
            startIndex += 1;

            if (str.isEmpty()) break;
            char[] letters = str.substring(startIndex, startIndex + key).toCharArray();

            int idx = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is combined with the current block's
                // seed.
                switch (idx % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 108;
                    break;
                default:
                    mask = 36;
                    break;
                }
                // The first character of the first block is XORed with 63 ^ 110, which is 81.
                letters[idx] = (char) (letters[idx] ^ (seed ^ mask));
                idx++;
            } while (idx < letters.length);

            // Interning makes equal decoded strings share one instance.
            String decoded = new String(letters).intern();

            // The blocks must yield at most 37 chunks, or this store throws
            // ArrayIndexOutOfBoundsException.
            tmpStrings[(count++)] = decoded;
            startIndex += key;
            if (startIndex < length) {
                // The character after a chunk gives the length of the next chunk.
                key = str.charAt(startIndex);
                continue;
            }

            // Finishing the second block ends decoding.
            if (secondPart) {
                break;
            }

            // Switch over to the second encoded block
            str = "";
            length = str.length();
            // The second block starts with its own first-chunk length, 13, and its own seed, 119.
            key = 13;
            startIndex = -1;
            seed = 119;
            secondPart = true;
        }

        strings = tmpStrings;
    }
}
