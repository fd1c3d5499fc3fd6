package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/** A border whose title is a component, such as a bold label, drawn over the top line of another border. */
public class LabelBorder implements Border
{
	private static final int INDENT = 5;
	private final Component title;
	private final JComponent owner;
	private final Border border;

	public LabelBorder(Component title, JComponent owner, Border border)
	{
		this.title = title;
		this.owner = owner;
		this.border = border;
	}

	@Override
	public boolean isBorderOpaque()
	{
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Dimension size = title.getPreferredSize();
		int line = size.height / 2;
		border.paintBorder(c, g, x, y + line, width, height - line);
		SwingUtilities.paintComponent(g, title, owner, x + INDENT, y, Math.min(size.width, width - 2 * INDENT), size.height);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		Insets insets = border.getBorderInsets(c);
		return new Insets(Math.max(insets.top, title.getPreferredSize().height) + insets.top, insets.left, insets.bottom, insets.right);
	}
}
