/*
 * A Swing frame base class that builds a MigLayout content pane and, depending on bit flags given
 * to the constructor, adds up to three sub-panels in top, middle, bottom order. The bottom panel
 * gets OK, Cancel and a toggle button. Subclasses hook in through the empty afterTopPanel,
 * afterMiddlePanel, onOk and onCancel methods. Callers must call initLayout themselves after
 * construction, because the constructor only stores the flags. Layout constraints and texts come
 * from a static string table built in the static initializer, and a static sharedText value is
 * shared by every instance.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class BaseDialogFrame 
            extends JFrame 
                implements  KeyHandler,
                         MouseListener {

    public static void main(String[] args) {
        // invokeLater takes a Runnable, so the AppStarter2 instance runs later on the Swing event
        // dispatch thread, not on the main thread.
        EventQueue.invokeLater( new AppStarter2()     );
    }
    



    /**
     * Only the flags and the focus listener are set up here; no panel exists in the content pane
     * until initLayout is called.
     */
    public BaseDialogFrame(String title, byte flags) {
        setTitle(title);
        setBounds(100, 100, 450, 300);
        // The preferred size only matters if pack is called later; until then the 450x300 bounds
        // set just above decide the window size.
        setPreferredSize(new Dimension(700, 700));
        this.flags = flags;
        registerFocusListener();
    }
    protected   JPanel contentPanel;
    public void initLayout() {
            contentPanel = new JPanel();
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            setContentPane(contentPanel);
            // The first MigLayout argument holds the layout constraints and is left empty; the
            // column and row constraints come from the table.
            contentPanel.setLayout(new MigLayout("", strings[19], strings[9]));

            // Each section is added only when its bit is set, so flags 5 (FLAG_TOP | FLAG_BOTTOM)
            // build the top and bottom panels and skip the middle one.
            if (hasFlag(FLAG_TOP)) {
                initTopPanel();
            }
            if (hasFlag(FLAG_MIDDLE)) {
                initMiddlePanel();
            }
            if (hasFlag(FLAG_BOTTOM)) {
                initBottomPanel();
            }
    }
    
    public Application getModel() {
        return model;
    }
    protected void afterTopPanel() {
    }
    protected void initTopPanel() {
            // topPanel is not null here because instance field initializers run before any
            // constructor body, whatever their position in the class.
            topPanel.setLayout(new MigLayout("", strings[7], strings[16]));
            contentPanel.add(topPanel, strings[10]);
            afterTopPanel();
    }

    protected Application model = null;
    public JPanel getTopPanel(){return topPanel;}
    public JPanel getMiddlePanel(){return middlePanel;}
    public JPanel getBottomPanel(){return bottomPanel;}
    protected JPanel topPanel = new JPanel();
    protected JPanel middlePanel = new JPanel();
    protected JPanel bottomPanel = new JPanel();
    /**
     * Distinct bits that callers combine with OR; for example, FLAG_TOP | FLAG_MIDDLE |
     * FLAG_BOTTOM gives 7.
     */
    public static final byte FLAG_TOP = 1;
    public static final byte FLAG_MIDDLE = 2;
    public static final byte FLAG_BOTTOM = 4;
    protected byte flags = 0;
    /**
     * Returns true when any bit of the argument is set in flags; with flags 6, hasFlag(FLAG_TOP)
     * computes 6 & 1 = 0 and returns false.
     */
    protected boolean hasFlag(byte flag) {
        if((flags & flag) != 0) {
            return true;
        } else {
            return false;
        }
    }

    protected void afterMiddlePanel() {
    }
    protected void initMiddlePanel() {
            middlePanel.setLayout(new MigLayout("", strings[7], strings[22]));
            contentPanel.add(middlePanel, strings[21]);
            afterMiddlePanel();
    }

    protected void initBottomPanel() {
            // The order in which the buttons are added sets their order in the MigLayout flow: OK,
            // then Cancel, then the toggle button.
            bottomPanel.setLayout(new MigLayout("", strings[20], strings[0]));
            contentPanel.add(bottomPanel, strings[4]);
            addButtons();
            addSelectionButton();
    }

    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Adds the two buttons of the bottom panel.
     */
    protected void addButtons() {
        addOkButton();
        addCancelButton();
    }

    private void addOkButton() {
            okButton = new JButton(strings[1]);
            // onOk runs while the frame is still visible. The frame is then only hidden, not
            // disposed, so it can be shown again with its state kept.
            okButton.addActionListener( evt -> {
                onOk();
                setVisible(false);
            });
            bottomPanel.add(okButton, strings[12]);
    }

    protected  void onOk(){
        
    };

    protected void addCancelButton() {
            // Unlike addOkButton this method is protected, so subclasses can replace the Cancel
            // button.
            cancelButton = new JButton(strings[14]);
            cancelButton.addActionListener( evt -> {
                onCancel();
                setVisible(false);
            }
              );
            bottomPanel.add(cancelButton, strings[18]);
    }
    /**
     * can  be redefined by subclasses; called before the window is hidden
     */
    protected  void onCancel(){
    }
    /**
     * Adds a button to the bottom panel.
     */
    private void addSelectionButton() {
         String command = "";
         String text = "";
         // The toggle button gets an empty command string, the table entry at index 13 for all
         // four texts, and no icon.
         int shortcutAccelerator = 32;
            String text1 = strings[13];
            String text2 = strings[13];
            String text3 = strings[13];
            String text4 = strings[13];
            String toggleButtonToolTip = strings[11];
            Messages iconPath = null;
            // The button description carries the text built by buildTitle.
            ButtonDescription buttonDescription = new ButtonDescription(null, buildTitle());

           JToggleButton toggleButton = ButtonFactory.createToggleButton(iconPath,
                                                                     text1, 
                                                                     text2, 
                                                                     text3, 
                                                                     text4, 
                                                                     toggleButtonToolTip, 
                                                                     null,
                                                                     new CommandAction(this, command),
                                                                     buttonDescription,
                                                                     shortcutAccelerator
                                                                    );
            toggleButton.setSelected(false);

        
        bottomPanel.add(toggleButton, strings[6]);
    }


    /**
     * Concatenates table entries. The strings[5] part, wrapped by strings[8] and strings[3], is
     * inserted only when strings[5] is not null, and strings[15] always ends the result.
     */
    public String buildTitle() {
              String result;
              String completion = strings[5];
              result = strings[17] + strings[2];
              if(completion!=null) {
                  result = result + strings[8] + completion + strings[3];
              } 
              return result + strings[15];
    }



    private void registerFocusListener() {
        // FocusHandler2 receives this frame, so it can reach the frame's state when the window
        // gains or loses focus.
        addWindowFocusListener(new FocusHandler2(this));
    }


    @Override
    public void mouseClicked(MouseEvent e) {
        
    }

    @Override
    public void mousePressed(MouseEvent e) {
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
        
    }

    @Override
    public boolean onKeyPressed(KeyEvent evt) {

        // Every key, VK_CONTROL included, ends with true, so the switch does not change the
        // result.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_CONTROL:
                   return true;
            default:
                break;
        }
        return true;
    }

    /**
     * The value is static, so it is shared by all instances; the static initializer sets it to
     * null before the table is built.
     */
    public static void setSharedText(String sharedText) {
        BaseDialogFrame.sharedText = sharedText;
    }

    public static String getSharedText() {
        return sharedText;
    }
    private static String sharedText;

    // All string constants for class are presented in the array below
    private static final String[] strings;

    // Decodes the class's string table from length-prefixed, XOR-masked chunks
    static { 
        // The loop reads a segment of chunkKey characters that starts just after chunkIndex, then
        // decodes it and stores it in the next slot. The character after each segment gives the
        // length of the next one. Segments of the first source use key 19, and later ones use key
        // 45.
        String[] decoded = new String[23];
        int count = 0;
        String chunk = "";
        int chunkSize = chunk.length();
        setSharedText(null);
        int chunkKey = 6;
        int chunkIndex = -1;
        outer:
        while (true) {
            int key = 19;
            // This emptiness check is the only way out of the loop before any substring is taken.
            if (chunk.isEmpty()) { strings = decoded; break; }
            String data = chunk.substring(++chunkIndex, chunkIndex + chunkKey);
            int state = -1;
            while (true) {
                char[] dataChars = data.toCharArray();
                int i = 0;
                do {
                    int mask;
                    // The mask cycles with the character position; for example, position 8 gives 8
                    // % 7 = 1, so mask 102, and with key 19 each such character is XORed with 19 ^
                    // 102 = 117.
                    switch (i % 7) {
                        case 0: mask = 84; break;
                        case 1: mask = 102; break;
                        case 2: mask = 23; break;
                        case 3: mask = 28; break;
                        case 4: mask = 98; break;
                        case 5: mask = 86; break;
                        default: mask = 66; break;
                    }
                    dataChars[i] = (char) (dataChars[i] ^ (key ^ mask));
                    i++;
                } while (i < dataChars.length);
                // Interning makes equal decoded values share one String instance.
                String value = new String(dataChars).intern();
                // State -1 marks the first source: after each store it either continues the outer
                // loop to read the next segment, or switches to the second source with segment
                // length 13. State 0 handles the segments that follow and ends the loop once its
                // source runs out.
                switch (state) {
                    case 0:
                        decoded[count++] = value;
                        if ((chunkIndex += chunkKey) < chunkSize) {
                            chunkKey = chunk.charAt(chunkIndex);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((chunkIndex += chunkKey) < chunkSize) {
                            chunkKey = chunk.charAt(chunkIndex);
                            continue outer;
                        }
                        chunk = "";
                        chunkSize = chunk.length();
                        chunkKey = 13;
                        chunkIndex = -1;
                        break;
                }
                key = 45;
                data = chunk.substring(++chunkIndex, chunkIndex + chunkKey);
                state = 0;
            }
        }
    }

}
