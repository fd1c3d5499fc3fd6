package unnamed;

import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The main window's timeline: the time of the project's clock above the project's items, one row each, in the
 * order of the controller's slots.
 */
public class LayoutPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int SLOT_ONE = 0, SLOT_TWO = 1, SLOT_THREE = 2, SLOT_FOUR = 3, SLOT_FIVE = 4, SLOT_SIX = 5;

	private static final int ROW_HEIGHT = 20;

	private final MainFrame frame;
	private final Calendar calendar = Calendar.getInstance();
	private JScrollPane scrollPane;

	public LayoutPanel(MainFrame frame) {
		this.frame = frame;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/**
	 * @return the height that shows all rows
	 */
	public int computeHeight() {
		return (frame.getController().getTreeSource().getRootNode().getChildCount() + 2) * ROW_HEIGHT;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawString(DateFormat.getDateTimeInstance().format(calendar.getTime()), 4, ROW_HEIGHT - 4);
		FileNode root = frame.getController().getTreeSource().getRootNode();
		for (int i = 0; i < root.getChildCount(); i++) {
			g.drawString(String.valueOf(root.getChildAt(i).getSource()), 4, (i + 2) * ROW_HEIGHT - 4);
		}
	}
}
