package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** The dialog listing the coordinate systems positions can be shown in. */
public class ModalDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JList<FileFormat> list = new JList<>();

	public ModalDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		add(new JScrollPane(list), BorderLayout.CENTER);
		refresh();
		setSize(300, 250);
		setLocationRelativeTo(owner);
	}

	/** Lists the systems again. */
	public void refresh() {
		list.setListData(AppContext.getFormats(false));
	}
}
