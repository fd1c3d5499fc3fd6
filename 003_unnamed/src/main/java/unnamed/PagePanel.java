package unnamed;

import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The pages of the project: the documents of the main window's document tab, one line each.
 */
public class PagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int LINE_HEIGHT = 20;

	private final MainFrame frame;
	private JScrollPane scrollPane;

	/**
	 * @param frame the main window
	 * @param source the source of the pages, or null for the controller's documents
	 */
	public PagePanel(MainFrame frame, ModelSource source) {
		this.frame = frame;
		this.source = source;
	}

	private final ModelSource source;

	private FileNode pages() {
		return (source != null ? source : frame.getController().getDocumentSource()).getRootNode();
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public int computeHeight() {
		return (pages().getChildCount() + 1) * LINE_HEIGHT;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FileNode pages = pages();
		for (int i = 0; i < pages.getChildCount(); i++) {
			g.drawString(String.valueOf(pages.getChildAt(i).getSource()), 4, (i + 1) * LINE_HEIGHT - 4);
		}
	}
}
