package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

import org.opencv.core.Mat;

import geometry.MousePoint;
import geometry.Point3;

/**
 * Shows an image scaled to fit, with markers drawn over it. A click on the image tells the bound handler
 * (properties {@code panel}, {@code position} as a {@link MousePoint} and {@code point} as a {@link Point3},
 * in image pixels) and moves the movable markers, whose overlay listeners are told.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The fixed switch the callers read: the primary state is on, the secondary off. */
	private static boolean primary = true;

	private final String title;
	private final String hint;
	private BufferedImage image;
	private final TreeMap<Integer, Marker2> markers = new TreeMap<>();
	private final Map<Integer, Boolean> movable = new TreeMap<>();
	private final List<OverlayListener> overlayListeners = new CopyOnWriteArrayList<>();
	private EventHandler2 handler;

	public ImagePanel() {
		this(null);
	}

	public ImagePanel(BufferedImage image) {
		this(image, null, null);
	}

	/** {@code title} names the view, {@code hint} is shown while there is no image. */
	public ImagePanel(BufferedImage image, String title, String hint) {
		this(image, title, hint, Color.DARK_GRAY);
	}

	public ImagePanel(BufferedImage image, String title, String hint, Color background) {
		this.image = image;
		this.title = title;
		this.hint = hint;
		setName(title);
		setBackground(background);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clicked(e.getX(), e.getY());
			}
		});
	}

	public static boolean isPrimaryFlag() {
		return primary;
	}

	public static boolean isDefault() {
		return primary;
	}

	public static boolean isSecondaryFlag() {
		return !primary;
	}

	public static boolean isAlternate() {
		return !primary;
	}

	/** Sends the clicks on this view to {@code handler}. */
	public void bind(EventHandler2 handler) {
		this.handler = handler;
	}

	public void bindEditor(EventHandler2 editor) {
		bind(editor);
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	public BufferedImage getImage() {
		return image;
	}

	/** The image of an 8-bit OpenCV matrix: grey for one channel, else blue-green-red as OpenCV reads frames. */
	public static BufferedImage matToBufferedImage(Mat mat) {
		BufferedImage image = new BufferedImage(mat.cols(), mat.rows(),
				mat.channels() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
		mat.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
		return image;
	}

	/** Shows the marker at {@code index}; with {@code movable}, a click moves it. */
	public void setMarker(int index, Marker2 marker, boolean movable) {
		if (marker == null) {
			markers.remove(index);
			this.movable.remove(index);
		} else {
			markers.put(index, marker);
			this.movable.put(index, movable);
		}
		repaint();
	}

	public void display(int index, Marker2 marker, boolean movable) {
		setMarker(index, marker, movable);
	}

	public void addMarker(int index, Marker2 marker, boolean movable) {
		setMarker(index, marker, movable);
	}

	/** Shows the marker after the ones shown already. */
	public void addMarker(Marker2 marker, boolean movable) {
		setMarker(markers.isEmpty() ? 0 : markers.lastKey() + 1, marker, movable);
	}

	public void clearMarkers() {
		markers.clear();
		movable.clear();
		repaint();
	}

	public void addOverlayListener(OverlayListener listener) {
		overlayListeners.add(listener);
	}

	public void removeOverlayListener(OverlayListener listener) {
		overlayListeners.remove(listener);
	}

	/** Drops the markers and the listeners. */
	public void reset() {
		overlayListeners.clear();
		clearMarkers();
	}

	/** Scale from image pixels to the view; 0 without an image. */
	private double scale() {
		if (image == null || image.getWidth() == 0 || image.getHeight() == 0)
			return 0;
		return Math.min(getWidth() / (double) image.getWidth(), getHeight() / (double) image.getHeight());
	}

	private void clicked(int x, int y) {
		double s = scale();
		if (s == 0)
			return;
		float px = (float) (x / s), py = (float) (y / s);
		if (px > image.getWidth() || py > image.getHeight())
			return;
		for (Map.Entry<Integer, Marker2> e : markers.entrySet()) {
			if (movable.get(e.getKey())) {
				e.getValue().setPoint(new MousePoint(px, py));
				overlayListeners.forEach(l -> l.overlayChanged(e.getValue()));
			}
		}
		repaint();
		if (handler != null) {
			PropertyMap props = new PropertyMap();
			props.put("panel", this);
			props.put("position", new MousePoint(px, py));
			props.put("point", new Point3(px, py));
			handler.handleEvent(new Event(props));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double s = scale();
		if (s == 0) {
			if (hint != null) {
				g.setColor(getForeground());
				g.drawString(hint, 10, 20);
			}
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(image, 0, 0, (int) (image.getWidth() * s), (int) (image.getHeight() * s), null);
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(2));
		for (Marker2 marker : markers.values()) {
			MousePoint p = marker.getPoint();
			if (p == null)
				continue;
			int x = (int) (p.x * s), y = (int) (p.y * s);
			g2.drawLine(x - 8, y, x + 8, y);
			g2.drawLine(x, y - 8, x, y + 8);
		}
	}

	@Override
	public String toString() {
		return title != null ? title : super.toString();
	}
}
