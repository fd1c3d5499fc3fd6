package unnamed;

import geometry.MousePoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The 4D timeline of the project's days (001 TimelineView): a row per day and per activity of the day, its name in
 * the left column and its bar on the time axis, and a bar for each span in which two activities overlap. The pointer
 * and the clicks pick the activity and the overlaps under it.
 */
public class PagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Pixels a day on the time axis. */
	private static final double DAY_WIDTH = 2400;

	private final MainFrame frame;
	private final Bond day;
	private final Calendar calendar = Calendar.getInstance();
	private final TimeScale scale = new TimeScale(DAY_WIDTH);
	private final TimelineSelection selection = new TimelineSelection();
	private MousePoint pointer;
	private JScrollPane scrollPane;

	/**
	 * @param frame the main window
	 * @param day the day shown, or null for all the days of the project
	 */
	public PagePanel(MainFrame frame, Bond day) {
		this.frame = frame;
		this.day = day;
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				pick(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				pick(e);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	private void pick(MouseEvent e) {
		pointer = new MousePoint(e.getX(), e.getY());
		selection.eventType = e.getID();
		selection.button = e.getButton();
		repaint();
	}

	private List<Bond> days() {
		return day != null ? List.of(day) : frame.getController().getDays();
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/** @return the time at the start of the time axis */
	public Calendar getCalendar() {
		return calendar;
	}

	public TimeScale getRenderContext() {
		return scale;
	}

	public TimelineSelection getSelection() {
		return selection;
	}

	/**
	 * Lets the time axis begin {@code offset} pixels after {@code time} (before it when negative), at a scale where one
	 * {@code unit} (a field of {@link Calendar}) takes half the visible width.
	 */
	public void showTime(Calendar time, int unit, int offset) {
		Calendar next = (Calendar) time.clone();
		next.add(unit, 1);
		if (scale.visibleWidth > 0)
			scale.resolution = scale.visibleWidth / 2.0 * 86400000.0 / (next.getTimeInMillis() - time.getTimeInMillis());
		calendar.setTimeInMillis(time.getTimeInMillis() + (long) (offset / scale.resolution * 86400000.0));
		repaint();
	}

	public int computeHeight() {
		int height = 0;
		for (Bond d : days()) {
			height += d.getLayout().height;
			for (Schedule task : d.<Schedule>getTasks())
				height += task.getLayout().height;
		}
		return height;
	}

	public int getContentHeight() {
		return computeHeight();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth(), y = 0;
		scale.visibleWidth = scrollPane != null ? scrollPane.getViewport().getWidth() : width;
		selection.hovered = null;
		selection.selected = null;
		for (Bond d : days()) {
			d.setY(y);
			y += d.getLayout().height;
			List<Schedule> tasks = new ArrayList<>(d.<Schedule>getTasks());
			Collections.sort(tasks);
			for (Schedule task : tasks) {
				task.setY(y);
				task.drawStructure(true, pointer, g2, calendar, scale, selection, width);
				task.drawTimeline(true, pointer, g2, calendar, scale, selection, width);
				y += task.getLayout().height;
			}
			for (TimeBlock block : TimeBlock.combineOverlapping(tasks))
				block.draw(true, pointer, g2, calendar, scale, selection, width);
		}
		selection.eventType = 0;
	}
}
