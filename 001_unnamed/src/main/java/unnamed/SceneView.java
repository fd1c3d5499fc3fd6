package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.DoubleSummaryStatistics;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the view of the point renderer of a 3D view, which is not part of this program: it keeps the
 * settings that {@link RenderSettingsHandler} reads and sets (how nodes are tested and walked, the range of levels,
 * the frame time) and draws no frame.
 */
public class SceneView {

	/** Whether the views keep their nodes as they are. */
	public static final AtomicBoolean freezeUpdates = new AtomicBoolean();
	private static volatile boolean showFrustum, colorizeNodes;

	private BoundingMode boundingMode = BoundingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM;
	private SortMode sortMode = SortMode.DEFAULT;
	private boolean oldSort;
	private int rangeStart, rangeEnd = 50;
	private final TimeSpan timeSpan = new TimeSpan();
	private final DoubleSummaryStatistics drawStatistics = new DoubleSummaryStatistics();
	private final DoubleSummaryStatistics transferStatistics = new DoubleSummaryStatistics();

	public static boolean isShowFrustum() {
		return showFrustum;
	}

	public static void setShowFrustum(boolean show) {
		showFrustum = show;
	}

	public static boolean isColorizeNodes() {
		return colorizeNodes;
	}

	public static void setColorizeNodes(boolean colorize) {
		colorizeNodes = colorize;
	}

	public BoundingMode getBoundingMode() {
		return boundingMode;
	}

	public void setBoundingMode(BoundingMode mode, boolean update) {
		boundingMode = mode;
	}

	public boolean isOldSort() {
		return oldSort;
	}

	public void setOldSort(boolean oldSort) {
		this.oldSort = oldSort;
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	public void setSortMode(SortMode mode) {
		sortMode = mode;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public void setRangeStart(int level) {
		rangeStart = level;
	}

	public Integer getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(int level) {
		rangeEnd = level;
	}

	public TimeSpan getTimeSpan() {
		return timeSpan;
	}

	/** @return the times the frames took to draw: none, no frame is drawn */
	public DoubleSummaryStatistics getDrawStatistics() {
		return drawStatistics;
	}

	public DoubleSummaryStatistics getTransferStatistics() {
		return transferStatistics;
	}

	public void update() {
	}

	public void requestRepaint() {
	}

	public FrameHistogram getHistogram() {
		return new FrameHistogram();
	}

	/** The chart of the frame times: an empty chart, no frame is drawn. */
	public static class FrameHistogram {

		public Image render(int width, Color color, boolean paused, int barWidth, double intensity, long from, long to,
				boolean logarithmic) {
			BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color != null ? color : paused ? Color.GRAY : Color.BLACK);
			g.drawLine(0, image.getHeight() - 1, width - 1, image.getHeight() - 1);
			g.dispose();
			return image;
		}
	}
}
