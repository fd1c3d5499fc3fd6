package util.components;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Window showing a tree table of check boxes, with toggle buttons below it.
 */
public class RvLinkagePanel extends JDialog
{
	private final JXTreeTable m_treeTable;
	private final javax.swing.JPanel m_buttons = new javax.swing.JPanel();

	public RvLinkagePanel(Window parent, RvAlternateTableModel model, String title)
	{
		super(parent, title);
		m_treeTable = new JXTreeTable(model);
		m_treeTable.setRootVisible(false);
		m_treeTable.expandAll();
		getContentPane().add(new JScrollPane(m_treeTable), BorderLayout.CENTER);
		getContentPane().add(m_buttons, BorderLayout.SOUTH);
		setSize(400, 500);
		setLocationRelativeTo(parent);
	}

	public JXTreeTable getTreeTable()
	{
		return m_treeTable;
	}

	/** Adds a toggle button, captioned textOn while off and textOff while on, that calls toggler with its state */
	public void addToggler(Consumer<Boolean> toggler, String textOn, String textOff, boolean bSelected)
	{
		JToggleButton b = new JToggleButton(bSelected ? textOff : textOn, bSelected);
		b.addActionListener(e -> {
			b.setText(b.isSelected() ? textOff : textOn);
			toggler.accept(b.isSelected());
		});
		m_buttons.add(b);
	}
}
