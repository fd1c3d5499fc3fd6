package unnamed;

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
			if (layout != null) {
				layout.repaint();
			}
			if (pagePanel != null) {
				pagePanel.repaint();
			}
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

	@Override
	public void onValueChanged(int value) {
		stepValue = value;
	}

	@Override
	public void onUnitChanged(LengthUnit2 unit) {
		stepUnit = unit;
	}
}
