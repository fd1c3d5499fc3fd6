/*
 * Shows an undecorated, non-resizable utility dialog that holds one color chooser panel taken from
 * a JColorChooser, laid out with MigLayout inside a black three-pixel matte border. A static
 * initializer fills the string table before any instance exists. The constructor then reads that
 * table for its layout constraints, the wanted panel class name and the add constraint, and looks
 * the panel up through findChooserPanel. main opens the dialog on the event thread and logs
 * construction errors. isPointerOver is a standalone helper that tests the mouse against a
 * component's on-screen bounds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import net.miginfocom.swing.MigLayout;

public class ColorChooserDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    JPanel panel;
    private JFrame frame = null;

    /**
     * Filled once by the static initializer; the constructor reads entries 0 to 4 as layout
     * constraints, the chooser panel class name and the add constraint.
     */
    private final static String[] strings;

    // Decodes the embedded string table
    static
    {
	String[] decoded = new String[5];
	int count = 0;
	String blob = "";
	int blobLength = "".length();
	int chunkLength = 6;
	int pos = -1;
	int key = 92;
	boolean lastBlob = false;
	// Each chunk is XORed char by char with key ^ mask, where mask cycles through seven fixed
	// values by position j % 7. The char after a chunk gives the next chunk's length. When the
	// first blob runs out, the loop restarts on a second blob with its own key and starting
	// length.
	while (true)
	{
	    pos++;
	    if (blob.isEmpty()) break;
	    char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
	    int j = 0;
	    do
	    {
		int mask;
		switch (j % 7)
		{
		case 0:
		    mask = 78;
		    break;
		case 1:
		    mask = 9;
		    break;
		case 2:
		    mask = 83;
		    break;
		case 3:
		    mask = 80;
		    break;
		case 4:
		    mask = 31;
		    break;
		case 5:
		    mask = 93;
		    break;
		default:
		    mask = 57;
		    break;
		}
		chars[j] = (char) (chars[j] ^ (key ^ mask));
		j++;
	    } while (j < chars.length);
	    decoded[count++] = new String(chars).intern();
	    pos += chunkLength;
	    if (pos < blobLength)
	    {
		chunkLength = blob.charAt(pos);
		continue;
	    }
	    if (lastBlob)
		break;
	    // continue with the second blob
	    lastBlob = true;
	    blob = "";
	    blobLength = "".length();
	    chunkLength = 13;
	    pos = -1;
	    key = 109;
	}
	strings = decoded;
    }

    public static void main(String[] args) {
	// Swing components must be created on the event dispatch thread, so construction and display
	// are queued there, and any exception is logged there instead of escaping.
	EventQueue.invokeLater(() -> {
	    try {
		ColorChooserDialog frame = new ColorChooserDialog();
		
	frame.setVisible(true);
	    } catch (Exception f) {
		AppLog.logger.error(f);
	    }
	});
    }

    public static boolean isPointerOver(Component component)
    {
	Point pos = MouseInfo.getPointerInfo().getLocation();
	Rectangle compRect = component.getBounds();
	// getBounds is relative to the parent, so the location is replaced with screen coordinates to
	// compare against the pointer; getLocationOnScreen throws if the component is not showing.
	compRect.setLocation(component.getLocationOnScreen());
	return compRect.contains(pos);
    }

    public ColorChooserDialog()
    {
	setUndecorated(true);
	setResizable(false);
	setType(Type.UTILITY);
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	setBounds(100, 100, 421, 120);
	panel = new JPanel();
	final String buildInfo = ResourceUtil.getVersionString();
	panel.addMouseListener(new PanelMouseListener(this));
	panel.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, Color.black));
	setContentPane(panel);
	panel.setLayout(new MigLayout(strings[1], strings[0], strings[4]));
	final JColorChooser colorChooser = new JColorChooser();
	// The array has one slot per chooser panel, but only slot 0 is filled, with the panel whose
	// class name equals strings[2]; it stays null when none matches.
	final AbstractColorChooserPanel[] chooserPanels = new AbstractColorChooserPanel[colorChooser
		.getChooserPanels().length];
	chooserPanels[0] = findChooserPanel(colorChooser, strings[2]);
	colorChooser.getSelectionModel().addChangeListener((e) -> {
	});
	panel.add(chooserPanels[0], strings[3]);

	if (Diagnostics.current() != null)
	    ResourceUtil.update("");
    }

    /**
     * Compares each panel's fully qualified class name for exact equality and returns the first
     * match, or null when none matches.
     */
    public static AbstractColorChooserPanel findChooserPanel(JColorChooser colorChooser, String panelClass)
    {
	String versionString = ResourceUtil.getVersionString();
	AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
	String line = versionString;
	// without a version string the first panel is checked before any bounds check
	for (int i = 0; (line == null && i == 0) || i < panels.length; i++)
	    if (panels[i].getClass().getName().equals(panelClass))
		return panels[i];
	return null;
    }
}
