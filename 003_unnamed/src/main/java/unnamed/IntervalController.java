package unnamed;

import java.util.Calendar;
import java.util.Map;

import javax.swing.Timer;

/**
 * Runs the project's clock: while the controller runs, it advances the clock by the step chosen in its window at
 * each interval and repaints the timeline and the pages.
 */
public class IntervalController implements TimerListener {

	private final Timer timer;
	private final Map<String, String> labels;
	private final Map<String, String> tooltips;
	private PropertyMap filters;
	private PropertyMap sorting;
	private PropertyMap grouping;
	private LayoutPanel layout;
	private PagePanel pagePanel;
	private DeviceRegistry devices;
	private AttributeTableDialog groupDialog;
	private TimerSettingsFrame frame;
	private int stepValue = 1;
	private LengthUnit2 stepUnit = LengthUnit2.SECONDS;
	private Bond day;

	/**
	 * @param delayMs the interval of the clock
	 * @param labels the labels of the clock's buttons
	 * @param tooltips the tips of the clock's buttons
	 */
	public IntervalController(long delayMs, Map<String, String> labels, Map<String, String> tooltips) {
		this.labels = labels;
		this.tooltips = tooltips;
		timer = new Timer((int) delayMs, e -> tick());
		timer.start();
	}

	private void tick() {
		MainFrame main = MainFrame.getInstance();
		if (main != null && main.getController().isRunning()) {
			main.getController().tick((long) LengthUnit2.toMillis(stepValue, stepUnit));
			refresh();
		}
	}

	public void setFilters(PropertyMap filters, PropertyMap sorting, PropertyMap grouping) {
		this.filters = filters;
		this.sorting = sorting;
		this.grouping = grouping;
	}

	public void setLayout(LayoutPanel layout) {
		this.layout = layout;
	}

	public void setPagePanel(PagePanel pagePanel) {
		this.pagePanel = pagePanel;
	}

	public void setDeviceRegistry(DeviceRegistry devices) {
		this.devices = devices;
	}

	public void setGroupDialog(AttributeTableDialog groupDialog) {
		this.groupDialog = groupDialog;
	}

	/**
	 * @return the window that sets the clock's step, made on first use
	 */
	public TimerSettingsFrame getFrame() {
		if (frame == null) {
			frame = new TimerSettingsFrame(this, "", labels, tooltips);
		}
		return frame;
	}

	/** Stops the clock. */
	public void close() {
		MainFrame main = MainFrame.getInstance();
		if (main != null) {
			main.getController().setRunning(false);
		}
	}

	/** @return whether the clock runs */
	public boolean isShown() {
		MainFrame main = MainFrame.getInstance();
		return main != null && main.getController().isRunning();
	}

	/** Makes the day the current one (none with null). */
	public void setDay(Bond day) {
		this.day = day;
	}

	/** Drops the day; the timeline goes back to the clock's time if it was the current one. */
	public void unsetDay(Bond day) {
		if (day != null && day.equals(this.day)) {
			this.day = null;
			MainFrame main = MainFrame.getInstance();
			if (main != null && layout != null) {
				layout.getCalendar().setTime(main.getController().getCalendar().getTime());
			}
		}
	}

	/**
	 * Shows the day on the timeline, or the start of the range when the day is not to be shown.
	 */
	public void showDay(Bond day, boolean shown, Calendar start, Calendar end, int zoom) {
		setDay(day);
		setRange(shown ? day.getStart() : start, end, zoom);
	}

	/**
	 * Shows the day on the timeline and makes it active, or drops it.
	 *
	 * @return a message for the user, or null when there is none
	 */
	public String evaluate(Bond day, boolean shown, Calendar start, Calendar end, int zoom) {
		day.active = shown;
		if (shown)
			showDay(day, true, start, end, zoom);
		else
			unsetDay(day);
		refresh();
		return null;
	}

	/** Lets the timeline begin at the start. */
	public void setRange(Calendar start, Calendar end, int zoom) {
		if (layout != null && start != null) {
			layout.getCalendar().setTime(start.getTime());
		}
	}

	/** Repaints the timeline and the pages. */
	public void refresh() {
		if (layout != null) {
			layout.repaint();
		}
		if (pagePanel != null) {
			pagePanel.repaint();
		}
	}

	@Override
	public void onValueChanged(int value) {
		stepValue = value;
	}

	@Override
	public void onUnitChanged(LengthUnit2 unit) {
		stepUnit = unit;
	}
}
