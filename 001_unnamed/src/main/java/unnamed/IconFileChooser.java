package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * file chooser whose dialog carries the application icon
 */
public class IconFileChooser extends JFileChooser {
	
	/** serialization UID for Serializable interface */
	private static final long serialVersionUID = 1L;
	
	/** cache of modal owner dialog */
	private JDialog dialog = null;
	
	public IconFileChooser() {
		addComponentListener(new ComponentResizeHandler(this));
	}

	/** cache of graphics assets */
	static ResourceLocator icons = new ResourceLocator();
	
	/**
	 * dialog local to parent window
	 * @param parent parent window
	 */
	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);
		Toolkit kit = Toolkit.getDefaultToolkit();
		dialog.setIconImage(kit.getImage(ResourceLocator.getDefaultUrl()));
		this.dialog = dialog;
		return dialog;
	}

	/**
	 * shows the open dialog with the config defaults switched off meanwhile
	 * @param parent parent modal owner for dialog window
	 * @return popup dialog decision
	 */
	@Override
	public int showOpenDialog(Component parent) {
		ConfigDefaults.setActive(false);
		int decision = super.showOpenDialog(parent);
		ConfigDefaults.setActive(true);
		return decision;
	}
	
	/**
	 * set the dialog icon from an icon path
	 * @param location path to icon image
	 */
	public void setIconPath(String location) {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Image image = kit.getImage(ResourceLocator.resolveUrl(location));
		this.dialog.setIconImage(image);
	}

}
