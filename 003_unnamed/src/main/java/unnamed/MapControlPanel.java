package unnamed;

import annotations.NotNull;
import elements.Coordinate;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * MapControlPanel is a composite panel that shows a MapCanvas below a row of
 * four control buttons.
 *
 * <p>On construction, MapControlPanel creates a MapCanvas, registers it with
 * the application, sets an initial selection from the provided node, and
 * configures the canvas label and tooltip. The layout places the control row
 * above the canvas inside the panel.
 *
 * <p>Method categories:
 * <ul>
 *   <li><strong>Controls</strong>: actionPerformed steps the viewer's scale,
 *       moves the canvas to the viewer's current selection or refreshes the
 *       viewer.</li>
 *   <li><strong>Selection and rendering</strong>: drawScaled draws the supplied
 *       coordinate multiplied by the canvas zoom factor. applyNode hands the
 *       canvas and a node to the audio source's dispatcher.</li>
 *   <li><strong>Properties</strong>: getSelection, getScale, setSelection,
 *       setViewer, and canvas visibility accessors provide access to the
 *       underlying canvas state.</li>
 * </ul>
 */
public class MapControlPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private AudioSource audioSource;

	private JPanel panel;

	protected final MapCanvas canvas;

	/**
	 * Size passed to the button factory for each control button.
	 */
	private int buttonSize = 32;

	/* Scale bounds, current scale, step size and the step applied next */
	private int minScale = 200;
	private int maxScale = 400;
	private int scale = 200;
	private int scaleStep = 100;
	private int scaleDelta = 100;

	/**
	 * Returns the MapCanvas instance used by this panel.
	 *
	 * @return the MapCanvas owned by this panel
	 */
	@NotNull
	public MapCanvas getCanvas() {
		return canvas;
	}

	public void setCanvasVisible(boolean isVisible) {
		canvas.setViewVisible(isVisible);
	}

	public void setCanvasEnabled(boolean isEnabled) {
		canvas.setViewEnabled(isEnabled);
	}

	public void drawScaled(Coordinate coordinate, CoordinateConverter converter, float x, float y) {
		if (this.canvas == null) {
			return;
		}

		float scale = this.canvas.getZoomSettings().getFactor();
		float scaleX = x * scale;
		float scaleY = y * scale;
		this.canvas.drawAt(coordinate, converter, scaleX, scaleY);
	}

	public void setViewer(AudioSource viewerNode) {
		canvas.setViewer(viewerNode);
	}
	public AudioSource getViewer() {
		return canvas.getViewer();
	}

	public ItemMeta getSelection() {
		return canvas.getSelection();
	}

	public double getScale() {
		return canvas.getScale();
	}


	public void setSelection(ItemMeta selectNode) {
		canvas.setSelection(selectNode);
	}

	// hand the canvas and the node to the audio source's dispatcher
	public void applyNode(ItemMeta node) {
		boolean isEnabled = isNotDisabled();

		if (canvas != null) {
			Object reply = audioSource.getDispatcher().query(ActionKind.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, node);

			PropertyMap map = new PropertyMap();
			map.put(strings[26], canvas);
			map.put(strings[33], node);
			if (reply == Boolean.FALSE) {
				// run the dispatch on a background thread
				Executors.newSingleThreadExecutor().submit(() -> audioSource.getDispatcher().execute(ActionKind.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, map));
				if (isEnabled) {
					return;
				}
			}
			audioSource.getDispatcher().execute(ActionKind.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, map);
		}
	}

	public MapControlPanel(Application application, ItemMeta selectNode, AudioSource audioSource) {

		boolean isEnabled = isNotDisabled();


		// create map canvas
		this.canvas = new MapCanvas(application, ViewMode.AUTOMATIC, "");

		try {
			// assign a listener
			MapCanvas mapCanvas = new MapCanvas(application, ViewMode.AUTOMATIC, "");
			application.addChangeListener((ChangeListener2) mapCanvas);
			this.canvas.getCanvasView().reset();
			this.canvas.select(selectNode, null, null);
			String layerLabel, layerTooltip;
			if (audioSource != null) {
				layerLabel = audioSource.getLabel();
			} else {
				layerLabel = strings[0];
			}
			if (audioSource != null) {
				layerTooltip = audioSource.getTooltip();
			} else {
				layerTooltip = strings[37];
			}
			// label and tooltip of the canvas
			this.canvas.setLabel(strings[35] + layerLabel);
			this.canvas.setTooltip(strings[22] + layerTooltip);
			this.canvas.setActive(true);
			// add canvas to application
			application.addCanvas(this.canvas);
			this.audioSource = audioSource;
			panel = this;

			// font config
			new Font(strings[9], Font.PLAIN, 3);
			BorderLayout borderLayout = new BorderLayout();
			this.setLayout(borderLayout);

			// Group boxes for buttons
			JPanel buttonGroup = new JPanel();
			buttonGroup.setLayout(new BorderLayout(0, 0));

			// Button bars for placing buttons in a row
			JPanel buttonBar1 = new JPanel();
			{
				FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT, 5, 2);
				buttonBar1.setLayout(flowLayout1);
				buttonGroup.add(buttonBar1, strings[6]);
			}
			JPanel buttonBar2 = new JPanel();
			{
				FlowLayout flowLayout2 = new FlowLayout(FlowLayout.RIGHT, 5, 2);
				buttonBar2.setLayout(flowLayout2);
				buttonGroup.add(buttonBar2, strings[39]);
			}

			// Control buttons: two on the left bar, two on the right bar
			// 1. first left button
			List zoomInKeys = ButtonFactory.listOf(application.getProperties().getProperty((Object) strings[34], strings[25]), application.getProperties().getProperty((Object) strings[2], strings[3]));
			JButton zoomInButton = ButtonFactory.createButton(
				Messages.DEFAULT,
				zoomInKeys,
				"",
				strings[36],
				null,
				new Messages(strings[20]),
				buttonSize
			);
			zoomInButton.addMouseListener(new ZoomInHoverListener(this));
			zoomInButton.addActionListener(this);
			buttonBar1.add(zoomInButton);

			// 2. second left button
			List zoomOutKeys = ButtonFactory.listOf(application.getProperties().getProperty((Object) strings[4], strings[38]), application.getProperties().getProperty((Object) strings[18], strings[23]));
			JButton zoomOutButton = ButtonFactory.createButton(
				Messages.DEFAULT,
				zoomOutKeys,
				"",
				strings[7],
				null,
				new Messages(strings[32]),
				buttonSize
			);
			zoomOutButton.addMouseListener(new ZoomOutHoverListener(this));
			zoomOutButton.addActionListener(this);
			buttonBar1.add(zoomOutButton);

			// 3. first right button
			List panLeftKeys = ButtonFactory.listOf(application.getProperties().getProperty((Object) strings[5], strings[21]), application.getProperties().getProperty((Object) strings[16], strings[27]));
			JButton panLeftButton = ButtonFactory.createButton(
				Messages.DEFAULT,
				panLeftKeys,
				"",
				strings[28],
				null,
				new Messages(strings[24]),
				buttonSize
			);
			panLeftButton.addMouseListener(new PanLeftHoverListener(this));
			panLeftButton.addActionListener(this);
			buttonBar2.add(panLeftButton);

			// 4. second right button
			List panRightKeys = ButtonFactory.listOf(application.getProperties().getProperty((Object) strings[19], strings[31]), application.getProperties().getProperty((Object) strings[10], strings[17]));
			JButton panRightButton = ButtonFactory.createButton(
				Messages.DEFAULT,
				panRightKeys,
				"",
				strings[11],
				null,
				new Messages(strings[15]),
				buttonSize
			);
			panRightButton.addMouseListener(new PanRightHoverListener(this));
			panRightButton.addActionListener(this);
			buttonBar2.add(panRightButton);

			// 5. Add buttonGroup to panel
			this.add(buttonGroup, strings[8]);

			// 6. add canvas to panel
			this.add(canvas, strings[1]);

		} catch (Exception e) {
			Log.logger.error(strings[14]);
			Log.logger.debug(Log.stackTrace(e));
		}

		if (Diagnostics.current() == null) {
			return;
		}
		setDisabled(!isEnabled);
	}

	// Show the hand cursor on the viewer's component
	final void showWaitCursor() {
		Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
		audioSource.getEditorComponent().setCursor(cursor);
	}

	// reset status bar
	final void resetStatus() {
		audioSource.setStatus(StatusCode.DEFAULT);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean isEnabled = isNotDisabled();

		AudioSource viewerNode = canvas.getViewer();
		String command = e.getActionCommand();

		// determine which button was pressed
		boolean moveToSelection = false;
		boolean stepScale = false;
		if (command.equals(strings[13])) {
			stepScale = true;
		} else if (command.equals(strings[12])) {
			// only the refresh below
		} else if (command.equals(strings[29])) {
			canvas.resetView();
			if (isEnabled) {
				return;
			}
			Diagnostics.report(new int[3]);
			moveToSelection = true;
		} else if (command.equals(strings[30])) {
			moveToSelection = true;
		} else {
			return;
		}

		if (moveToSelection) {
			if (viewerNode == null) {
				return;
			}

			// get selection node
			Selection2 darrowNode = viewerNode.getEditorComponent().getCurrentSelection();

			if (darrowNode == null || darrowNode.getElement() == null
					|| !canvas.centerOn(darrowNode.getElement().getX(), darrowNode.getElement().getY(), canvas.getScale())) {
				return;
			}
			this.revalidate();
			canvas.refreshView();
			if (isEnabled) {
				return;
			}
			stepScale = true;
		}

		if (stepScale) {
			if (viewerNode == null) {
				return;
			}
			// change the drawing scale, reversing direction at the bounds
			boolean atMax = scale >= maxScale;
			if (atMax) {
				scaleDelta = -scaleStep;
			}
			if (!(atMax && isEnabled) && scale <= minScale) {
				scaleDelta = +scaleStep;
			}

			scale += scaleDelta;
			viewerNode.setScale(scale, scale);
			revalidate();
			if (isEnabled) {
				return;
			}
		}

		Log.logger.debug(command);
		if (viewerNode != null) {
			viewerNode.markDirty(true);
		}
		revalidate();
	}

	public static void setDisabled(boolean isDisabled) {
		MapControlPanel.disabled = isDisabled;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	private static boolean disabled;

	public static boolean isNotDisabled() {
		if (!isDisabled()) {
			return true;
		} else {
			return false;
		}
	}

	private static final String[] strings;

	static {
		setDisabled(false);
		// the pool is stored as length-prefixed chunks in two source strings
		String[] decoded = new String[40];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 4;
		int position = -1;
		int key = 58;
		boolean secondSource = false;
		while (true) {
			position++;
			if (source.isEmpty()) break;
			decoded[count++] = decode(source.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = 24;
			position = -1;
			key = 113;
			secondSource = true;
		}
		strings = decoded;
	}

	// Strings are stored XOR-masked; this restores one of them.
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 82;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
