/*
 * Panel that hosts a SiteLayer canvas above a bar of four buttons. All the buttons send their
 * clicks to actionPerformed, which tells them apart by action command. Most public methods
 * delegate to the canvas, while zoom stepping keeps its own state in the nZoom fields and applies
 * it to the canvas's current model. Labels, property names and map keys come from a static string
 * table built when the class loads. A static disabled flag, shared by all instances, decides
 * whether an action falls through to the next step and whether dispatch also runs synchronously.
 */
package unnamed;

import annotations.NotNull;
import geometry.Point32;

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

public class ZoomablePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private SummaryResource parent;
	private JPanel host;

	/**
	 * Assigned before the constructor's try block, so it is set even when the rest of construction
	 * fails.
	 */
	protected final SiteLayer canvas;

	private int nSpecificPsfSize = 32;

	/**
	 * nZoom moves between nMinZoom and nMaxZoom by nZoomStep, while nZoomDelta holds the current
	 * direction and reverses at either end.
	 */
	private int nMinZoom = 200;
	private int nMaxZoom = 400;
	private int nZoom = 200;
	private int nZoomStep = 100;
	private int nZoomDelta = 100;

	@NotNull
	public SiteLayer getCanvas() {
		return canvas;
	}

	public void setLocked(boolean bValue) {
		canvas.setLocked(bValue);
	}

	public void setHidden(boolean bValue) {
		canvas.setHidden(bValue);
	}

	public void drawScaled(Point32 ptCenter, ConfigKey ek, float fRadius, float fWidth) {
		if (canvas == null)
			return;

		// Radius and width are multiplied by the view's scale factor, so radius 5 and width 1 at
		// factor 2.0 are passed on as 10 and 2.
		float fScaleFactor = canvas.getViewTransform().getScaleFactor();
		canvas.drawMarker(ptCenter, ek, fRadius * fScaleFactor, fWidth * fScaleFactor);
	}

	public void setModel(SummaryResource ctx) {
		canvas.setModel(ctx);
	}

	public SummaryResource getModel() {
		return canvas.getModel();
	}

	public ExportSource getSelectedItem() {
		return canvas.getSelectedItem();
	}

	public double getScale() {
		return canvas.getScale();
	}

	public void setSelectedItem(ExportSource selected) {
		canvas.setSelectedItem(selected);
	}

	public void applyNodeComponent(ExportSource selected) {
		boolean enabled = isNotDisabled();
		if (canvas != null) {
			Object oHandle = parent.getDispatcher().query(EventType.
					APPLY_NODE_IN_SITE_LEVEL_COMPONENT, selected);
			// The event payload carries the canvas and the selected node under two keys from the
			// string table.
			PropertyMap epData = new PropertyMap();
			epData.put(strings[28], canvas);
			epData.put(strings[6], selected);

			// Comparison is by reference, and Boolean.valueOf(false) returns the cached
			// Boolean.FALSE, so a query that returns Boolean.FALSE matches.
			if (oHandle == Boolean.valueOf(false)) {
				// Dispatch runs on a new single-thread executor. If the static flag was clear at
				// entry, this is the only dispatch; otherwise the synchronous dispatch below runs
				// as well.
				Executors.newSingleThreadExecutor().submit(() -> parent.getDispatcher()
						.dispatch(EventType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, epData));
				if (enabled)
					return;
			}

			parent.getDispatcher().dispatch(EventType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, epData);
		}
	}

	public ZoomablePanel(Application eb, ExportSource node, SummaryResource parentContext) {
		boolean enbl = isNotDisabled();

		// eb must be non-null. parentContext may be null, in which case title and subtitle fall
		// back to strings from the table.
		canvas = new SiteLayer(eb, LayoutMode.AUTOMATIC, "");

		// Any exception here is logged and swallowed, which can leave the panel partly built.
		// parent is assigned only if this block gets past the title setup, and setHandCursor,
		// resetTool and applyNodeComponent all need it.
		try {
			SiteLayer alternateCanvas = 
					new SiteLayer(eb, LayoutMode.AUTOMATIC, "");
			eb.register((KeyHandler3) alternateCanvas);
			canvas.getRenderer().reset();
			canvas.showNode(node, null, null);

			String zNodeName = parentContext != null ? parentContext.getNodeName() : strings[20];
			String zType = parentContext != null ? parentContext.getNodeType() : strings[10];
			canvas.setTitle(strings[25] + zNodeName);
			canvas.setSubtitle(strings[36] + zType);
			canvas.setInteractive(true);
			eb.register(canvas);
			parent = parentContext;
			host = this;

			new Font(strings[7], Font.PLAIN, 3);

			setLayout(new BorderLayout());

			// button_panel_top lays out left-aligned and button_panel_bottom right-aligned, each
			// with 5 px horizontal and 2 px vertical gaps, and both sit in button_panel under
			// constraints from the table.
			JPanel button_panel = new JPanel();
			button_panel.setLayout(new BorderLayout(0, 0));

			JPanel button_panel_top = new JPanel();
			button_panel_top.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			button_panel.add(button_panel_top, strings[24]);

			JPanel button_panel_bottom = new JPanel();
			button_panel_bottom.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
			button_panel.add(button_panel_bottom, strings[5]);

			// Each button gets two icon entries read from the application properties with defaults
			// from the table, its own hover listener, this panel as action listener and size
			// nSpecificPsfSize (32).
			List iconDatas = ButtonFactory.listOf(
					eb.properties().getString(strings[1], strings[11]),
					eb.properties().getString(strings[22], strings[26]));
			JButton btnRollover = ButtonFactory.create(
					Messages.DEFAULT,
					iconDatas,
					"",
					strings[35],
					null,
					new Messages(strings[31]),
					nSpecificPsfSize);

			btnRollover.addMouseListener(new PanelHoverListener(this));
			btnRollover.addActionListener(this);
			button_panel_top.add(btnRollover);

			iconDatas = ButtonFactory.listOf(
					eb.properties().getString(strings[21], strings[8]),
					eb.properties().getString(strings[32], strings[23]));
			JButton zoomIn = ButtonFactory.create(
					Messages.DEFAULT,
					iconDatas,
					"", 
					strings[13],
					null,
					new Messages(strings[38]),
					nSpecificPsfSize);

			zoomIn.addMouseListener(new PanelHoverListener2(this));
			zoomIn.addActionListener(this);
			button_panel_top.add(zoomIn);

			iconDatas = ButtonFactory.listOf(
					eb.properties().getString(strings[18], strings[34]),
					eb.properties().getString(strings[19], strings[2]));
			JButton zoomOut = ButtonFactory.create(
					Messages.DEFAULT,
					iconDatas,
					"", 
					strings[4], 
					null, 
					new Messages(strings[15]),
					nSpecificPsfSize);

			zoomOut.addMouseListener(new PanelHoverListener3(this));
			zoomOut.addActionListener(this);
			button_panel_bottom.add(zoomOut);

			iconDatas = ButtonFactory.listOf(
					eb.properties().getString(strings[16], strings[29]),
					eb.properties().getString(strings[0], strings[17]));

			JButton reset = ButtonFactory.create(
					Messages.DEFAULT,
					iconDatas,
					"", 
					strings[14],
					null,
					new Messages(strings[39]),
					nSpecificPsfSize);

			reset.addMouseListener(new PanelHoverListener4(this));
			reset.addActionListener(this);
			button_panel_bottom.add(reset);

			add(button_panel, strings[3]);
			add(canvas, strings[9]);
		} catch (Exception ex) {
			AppLog.log.error(strings[30]);
			AppLog.log.debug(AppLog.stackTrace(ex));
		}

		// enbl is the negation of the flag at entry, so this writes back the value the flag had
		// when the constructor started, but only while Diagnostics.current() is non-null.
		if (Diagnostics.current() == null)
			return;

		ZoomablePanel.setDisabled(!enbl);
	}

	/**
	 * Both helpers act on parent rather than on the canvas.
	 */
	final void setHandCursor() {
		this.parent.getView().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	final void resetTool() {
		this.parent.setTool(ToolMode.DEFAULT);
	}


	@Override
	public void actionPerformed(ActionEvent e) {

		SummaryResource activeModel = this.canvas.getModel();

		// Read once, so every case of the switch sees the same value.
		boolean disabledFlag = ZoomablePanel.isDisabled();

		String command = e.getActionCommand();
		int action;
		if (command.equals(strings[33]))
			action = 0;
		else if (command.equals(strings[37]))
			action = 1;
		else if (command.equals(strings[27]))
			action = 2;
		else if (command.equals(strings[12]))
			action = 3;
		else
			return;

		// Each step goes on to the next one only while the disabled flag is set
		switch (action) {
			case 0:
				canvas.resetView();
				if (!disabledFlag)
					return;
				// With the flag set, reset also reports a new one-element int array and falls
				// through into centering on the selection.
				Diagnostics.report(new int [1]);

			case 1:
				if (activeModel == null)
					return;

				Selection selected = activeModel.getView().getSelection();

				// Stops when there is no selection, when the selection has no node, or when
				// centerOn returns false; only a successful centering refreshes the canvas.
				if (selected == null || selected.getNode() == null
						|| !canvas.centerOn(selected.getNode().getAnchor(), selected.getNode().getExtent(),
								canvas.getScale()))
					return;

				revalidate();
				canvas.refresh();
				if (!disabledFlag)
					return;

			case 2:

				if (activeModel == null)
					return;

				// With min 200, max 400, step 100 and start 200, successive clicks give 300, 400,
				// 300, 200, 300: the delta turns negative at the maximum and positive again at the
				// minimum.
				if (nZoom >= nMaxZoom) {
					nZoomDelta = -nZoomStep;
					// This can hold only if nMinZoom is not below nMaxZoom.
					if (disabledFlag && nZoom <= nMinZoom)
						nZoomDelta = nZoomStep;
				} else if (nZoom <= nMinZoom) {
					nZoomDelta = nZoomStep;
				}

				nZoom += nZoomDelta;
				activeModel.setZoom(nZoom, nZoom);

				revalidate();

				if (!disabledFlag)
					return;
			case 3:
				// Reached either by its own command or by fall-through from case 2 when the flag
				// is set.
				AppLog.log.debug(command);
				if (activeModel != null)
					activeModel.setAutoFit(true);

				revalidate();

				break;
		}

	}

	private static boolean disabled;

	/**
	 * Shared by all instances, and set to false by the static initializer when the class loads.
	 */
	public static void setDisabled(boolean valueOf) {
		ZoomablePanel.disabled = valueOf;

	}

	public static boolean isDisabled() {

		return disabled;
	}

	public static boolean isNotDisabled() {

		return !isDisabled();
	}

	private static final String[] strings;

	// Decodes the string table from two encoded blocks of length-prefixed chunks
	static {
		// The table has 40 slots, filled in order from the first block and then the second.
		String[] decoded = new String[40];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0014';
		// index starts at -1 because it is incremented at the top of each pass. After a chunk it
		// lands on the next length char, and the increment then steps past it. For example, a
		// chunk of length 20 covers 0..19, the next length is read at 20 and the next chunk starts
		// at 21.
		int index = -1;
		int key = 3;
		boolean secondBlock = false;
		setDisabled(false);
		while (true) {
			index++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 50;
						break;
				}
				// Each char is XORed with key (3 in the first block, 13 in the second) combined
				// with a mask chosen by its position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();

			index += chunkLength;
			if (index < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			// When the first block runs out, the loop moves to the second block with a first chunk
			// length of 29 and key 13; when the second runs out, it stops.
			if (secondBlock)
				break;

			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u001d';
			index = -1;
			key = 13;
			secondBlock = true;
		}
		strings = decoded;
	}
}
