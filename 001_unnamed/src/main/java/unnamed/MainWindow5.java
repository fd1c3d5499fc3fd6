package unnamed;

import filter.ExclusionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainWindow5 extends JFrame implements StatusListener2, KeyHandler, Lifecycle, SelectionChangeListener {
	public static final double HALF_RATIO = 0.5;
	public static final int NONE = 0;
	private static MainWindow5 instance;

	/**
	 * @return instance
	 */
	public static MainWindow5 getInstance() {
		return instance;
	}

	AudioSettings selected;

	Config state;
	private AudioSettings related;
	private SelectionModel viewer;
	public MainController controller;
	Application app = null;
	Accessory options = new Accessory();
	private String title;
	private PropertyMap columnSettings;
	long timeStamp;

	private JRadioButton radioFirst, radioSecond, radioThird;
	// Booleans for the state of the JRadioButtons.
	private boolean includeSelected, flagTwo, includeRelated;

	boolean keysEnabled;

	/**
	 * Creates the window and registers it as the shared instance.
	 *
	 * @param eventBus
	 * @param mr
	 * @param selection
	 * @param columns
	 */
	public MainWindow5(final Application eventBus, final PropertyMap mr, final String selection,
		final PropertyMap columns) {

		this.state = new Config();
		this.keysEnabled = false;
		this.title = "";
		this.columnSettings = new PropertyMap();
		this.radioFirst = null;
		this.radioSecond = null;
		this.radioThird = null;
		this.includeSelected = true;
		this.flagTwo = true;
		this.includeRelated = true;

		final Entity current = AppContext.getCurrentApp().getSession();
		AppLog.LOG.info(MainWindow5.stringTable[26]);
		MainWindow5.instance = this;
		setAlwaysOnTop(false);

		this.app = eventBus;
		this.title = selection;
		this.columnSettings = columns;
		this.addWindowListener(new ActivationRefreshListener(this));

		this.addWindowFocusListener(new WindowFocusHandler(this, AppContext4.getInstance().getController()));

		final URL url = ResourceLocator.resolveUrl(MainWindow5.stringTable[23]);
		setIconImage(Toolkit.getDefaultToolkit().getImage(url));

		JSplitPane splitter;

		this.controller = new MainController(this.app, this);
		this.app.register(this.controller);
		AppContext3.getInstance().register((KeyHandler3) this.controller);
		this.controller.setWindow(this);
		this.controller.setEntity(current);

		final Renderer renderer = this.controller.getRenderer();

		final String[] select = Settings3.getNames();
		String joined = "";
		if (select != null) {
			for (final String part : select) {
				joined += part + "\n";
			}
		}

		AppLog.LOG.info(MainWindow5.stringTable[14] + joined);


		final boolean basedOnSong = Settings3.isActive();

		final int rating = Settings3.getDepth();

		final PropertyMap lowBonus = ConfigParser.getExtraTagNamesForToc(select);
		final PropertyMap highBonus = ConfigParser.getExtraTagNamesForDetails(select);
		final ArrayList genreIncludes = Settings3.getEntries();
		final PropertyMap genreExcludes = Settings3.getOptions();


		final TreeTableModel tableModel = new
				TreeTableModel(renderer, select);
		tableModel.addTreeModelListener(new ModelListener());


		final SearchableTreeTable table = new SearchableTreeTable(
				this.controller,
				tableModel,
				this.columnSettings,
				basedOnSong,
				rating,
				lowBonus,
				highBonus,
				genreIncludes,
				genreExcludes);

		this.controller.setTable(table);
		AppContext3.getInstance().register(table);

		table.applySettings(this.app.properties());
		table.setAutoCreateRowSorter(true);

		String[] init = this.app.getDefaultValues();
		final String initValues = Settings3.getTitle();

		if (initValues != null) {
			init = initValues.split(",");
		}

		final SearchPanel searchPanel = new SearchPanel(this.app, init);
		searchPanel.setTable(table);

		final JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(searchPanel, MainWindow5.stringTable[24]);
		final JScrollPane tableScrollPane = new JScrollPane(table);
		leftPanel.add(tableScrollPane, MainWindow5.stringTable[25]);
		final JToolBar tabBar = createToolBar();

		getContentPane().add(MainWindow5.stringTable[10], tabBar);
		if (Settings3.enabled) {
			// Create the screen representation.
			createTreePane();
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftPanel, this.viewer);
			splitter.setOneTouchExpandable(true);
			splitter.setDividerLocation(0.6);
			splitter.setResizeWeight(0.25);
			getContentPane().add(MainWindow5.stringTable[4], splitter);
		}
		else {
			getContentPane().add(MainWindow5.stringTable[4], leftPanel);
		}

		setTitle(Messages.format(MainWindow5.stringTable[6]));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		pack();
		setSize(1300, 800);
		setLocationRelativeTo(this.app.getFrame());

		if (Diagnostics.getContext() != null) {
			setStrings(new String[5]);
		}
	}

	private void createTreePane() {
		this.viewer = new ViewerPanel(this, this.app, RenderMode.MANUAL, true, null);

		this.viewer.setHeader(MainWindow5.stringTable[19]);
		this.viewer.setGridVisible(false);
		this.viewer.setQualityMode(Quality.SCAN, false, true);
		this.viewer.setQualityMode(Quality.UHD, false, true);

		this.viewer.setQualityMode(Quality.SCANUHD, false, true);
		this.viewer.setToolbarVisible(false);
		this.viewer.setStatusVisible(false);

		this.viewer.setAutoScale(true);
		this.viewer.setLegendVisible(false);

		this.viewer.setMinimumSize(new Dimension(20, 20));
		this.viewer.setCaption(MainWindow5.stringTable[18]);
		this.viewer.setSubtitle(MainWindow5.stringTable[1]);

		this.viewer.setAlignment(Alignment.TOP);
		this.app.register((ViewComponent) this.viewer);

		this.viewer.getCamera().setLighting(Lighting.ESON);
		this.app.register(this.viewer.getCamera().getListener());
		this.app.register(this.viewer);

		final SelectionListener listener = new SelectionListener(this.viewer);
		Application.getGlobal().addListener(listener);
	}

	private void refreshNode(final AudioSettings track) {
		if (this.viewer == null) {
			return;
		}

		if (track != null) {
			final Camera element = this.viewer.getCamera();
			final NodeItem workItem = element.getListener().findNode(track.getApp());
			if (workItem != null) {
				workItem.refresh();
			}
		}
	}

	private void isolateNode(final AudioSettings track) {
		if (this.viewer == null) {
			return;
		}

		if (track != null) {
            final Camera depiction = this.viewer.getCamera();
            final NodeItem map = depiction.getListener().findNode(track.getApp());
            if (map != null) {
                map.refresh();
                final ElementBuilder member = track.getBuilder();
                if (ElementBuilder.isValid(member)) {
                    member.setRatio(HALF_RATIO);
                    final BoxShape group = BoxShape.create(member, track.getApp());
                    if (group != null && group.hasContent()) {
                        final ExclusionNode node = new ExclusionNode(track.getApp().getSession(), null, true,
                                MainWindow5.stringTable[5]);
                        node.addShape(group, ExclusionType.ISOLATE);
                        map.addChild(node, true);
                    }
                }
            }
		}
	}

	/**
	 * Passes the index on to the tree view, if there is one.
	 *
	 * @param index
	 */
	public void updateIndex(final SampleIndex index) {
		if (this.viewer != null) {
			this.viewer.updateIndex(index);
		}
	}

	/**
	 * displays the widget.
	 *
	 * @param value true to show
	 */
	public void displayWindow(final boolean value) {
		final App app = AppContext.getCurrentApp();

		if (value && this.viewer != null) {
			this.viewer.setActive(value);
			this.viewer.setProject(app);
		}

		setVisible(value);
	}

	/**
	 * @return the tool bar with the selection buttons and the refresh button
	 */
	private JToolBar createToolBar() {
		final JToolBar tabBar = new JToolBar(JToolBar.HORIZONTAL);
		tabBar.setFloatable(false);

		final String desc1 = MainWindow5.stringTable[13];
		final int iconSize = 26;

		final JToolBar topBar = new JToolBar();
		topBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
			new EmptyBorder(0, 1, 0, 1)));

		JRadioButton button = ButtonFactory.createRadioButton(
			Messages.DEFAULT,
				MainWindow5.stringTable[9],
				MainWindow5.stringTable[2],
				MainWindow5.stringTable[2],
				MainWindow5.stringTable[2],
				desc1,
				null,
				new ActionSelectFirst(this, ""),
				null,
				iconSize);

		topBar.add(button);
		this.radioFirst = button;
		this.radioFirst.setSelected(getIncludeSelected());

		button = ButtonFactory.createRadioButton(
			Messages.DEFAULT,
				MainWindow5.stringTable[22],
				MainWindow5.stringTable[22],
				MainWindow5.stringTable[22],
				MainWindow5.stringTable[22],
				desc1,
				null,
				new ActionSelectSecond(this, ""),
				null,
				iconSize);

		topBar.add(button);
		this.radioSecond = button;
		this.radioSecond.setSelected(getFlagTwo());

		button = ButtonFactory
				.createRadioButton(Messages.DEFAULT,
						MainWindow5.stringTable[16],
						MainWindow5.stringTable[21],
						MainWindow5.stringTable[27],
						MainWindow5.stringTable[17],
						desc1,
						null,
						new ActionSelectThird(this, ""),
						null,
						iconSize);

		topBar.add(button);
		this.radioThird = button;
		this.radioThird.setSelected(getIncludeRelated());

		tabBar.add(topBar);
		tabBar.addSeparator();

		final JToolBar bottomBar = new JToolBar();
		bottomBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
			new EmptyBorder(0, 1, 0, 1)));

		final ActionRefresh action = new ActionRefresh(this, "");

		bottomBar.add(ButtonFactory.createButton(null,
				ButtonFactory.createIcon(new String[]{MainWindow5.stringTable[20]}), desc1, null, action, null,
				iconSize));
		tabBar.add(bottomBar);
		tabBar.addSeparator();

		tabBar.invalidate();

		return tabBar;
	}

	/**
	 * @see StatusListener2#statusChanged(EventData)
	 *
	 * @param evt
	 */
	@Override
	public void statusChanged(final EventData evt) {
		final PropertyMap map = evt.getProperties();
		final TaskScheduler monitor = (TaskScheduler) map.get(MainWindow5.stringTable[11]);
		final int total = ((Integer) map.get(MainWindow5.stringTable[3])).intValue();
		final int update = ((Integer) map.get(MainWindow5.stringTable[8])).intValue();
		final int code = ((Integer) map.get(MainWindow5.stringTable[0])).intValue();
		final double value = ((Double) map.get(MainWindow5.stringTable[12])).doubleValue();

		if (this.state != null) {
			if (update == 3) {
				SwingUtilities.invokeLater(new ShowWindowTask(this));
			}
			else {
				SwingUtilities.invokeLater(new ClearTask(this));
				SwingUtilities.invokeLater(new WindowProgressTask(this, (int) (100.0 * value)));
			}
		}
		map.put(MainWindow5.stringTable[7], Double.valueOf(value));
	}

	/**
	 * Registers with or unregisters from the global bus, then shows or hides the window.
	 *
	 * @param flagVisible true if visible
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	public void setVisible(final boolean flagVisible) {
		if (flagVisible) {
			Application.getGlobal().addListener(this);
		}
		else {
			Application.getGlobal().removeListener(this);
		}
		super.setVisible(flagVisible);
	}

	/**
	 * @see KeyHandler#handleKey(KeyEvent)
	 * @param evt
	 */
	@Override
	public boolean handleKey(final KeyEvent evt) {
		final int key;
		boolean flag = false;


        if (this.keysEnabled) {
            key = evt.getKeyCode();

            switch (key) {
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_END:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                    // Scroll key events.
                    flag = true;
                    break;
            }
        }
		return flag;
	}

	/**
	 *
	 * @param track
	 */
	public void setSelected(final AudioSettings track) {
		this.selected = (track != null && track.isPickingContributor()) ? track : null;
		this.related = (this.selected != null) ? this.selected.getRelated() : null;

		refreshTree(true);
	}

	/**
	 * Pushes the selected settings and, if enabled, the related ones to the tree view.
	 */
	public void refreshTree(final boolean clear) {
		if (this.viewer == null) {
			return;
		}

		final Set<AudioSettings> chosen = new HashSet<>();

		if (this.selected != null) {
			if (this.includeSelected) {
				chosen.add(this.selected);
			}

			if (this.includeRelated && this.related != null) {
				chosen.add(this.related);
			}
		}

		final App app = (this.selected != null) ? this.selected.getApp() : AppContext.getCurrentApp();
		this.viewer.applySelection(chosen, app, false);

		if (clear) {
			this.viewer.getCamera().resetView();
		}
	}

	@Override
	public void onChange(final SelectionChange evt) {
		final ChangeKind change = evt.getKind();

        switch (change) {
            case SELECTION_CHANGED:
                setSelected(evt.getSettings());
                break;

            // The following result in no change in selection
            case HOVER_CHANGED:
            case MULTI_SELECTION:
            case MULTI_SELECTION_LIGHT:
            case VIEW_CHANGED:
            case UNDEFINED:
                break;
        }
	}

	@Override
	public void stateReset(final StateListener w) {

	}

	@Override
	public void stateRemoved(final StateListener w) {

	}

	@Override
	public void stateAdded(final StateListener w) {

	}

	@Override
	public void stateStarted(final StateListener w) {

	}

	@Override
	public void stateStopped(final StateListener w) {

	}

	public boolean getFlagTwo() {
		return this.flagTwo;
	}

	public Application getApp() {
		return this.app;
	}

	public AudioSettings getSelected() {
		return this.selected;
	}

	public String getTitleText() {
		return this.title;
	}

	public boolean getIncludeSelected() {
		return this.includeSelected;
	}

	public boolean getIncludeRelated() {
		return this.includeRelated;
	}

	public void setIncludeSelected(boolean includeSelected) {
		this.includeSelected = includeSelected;
	}

	public void setFlagTwo(boolean flagTwo) {
		this.flagTwo = flagTwo;
	}

	public void setIncludeRelated(boolean includeRelated) {
		this.includeRelated = includeRelated;
	}

	public static final String label;
	private static String[] stringCache;
	private static final String[] stringTable;

	public static void setStrings(final String[] strings) {
		MainWindow5.stringCache = strings;
	}

	public static String[] getStrings() {
		return MainWindow5.stringCache;
	}

	static {
		final String[] table = new String[28];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		setStrings(new String[1]);
		char chunkLength = '\u000f';
		int position = -1;
		int key = 101;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (encoded.isEmpty()) break;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int offset = 0;
			// each char is XORed with the block key and a mask cycling over seven values
			do {
				final int mask;
				switch (offset % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 45;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 52;
						break;
				}
				chars[offset] = (char) (chars[offset] ^ (key ^ mask));
				offset++;
			} while (offset < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = ' ';
			position = -1;
			key = 15;
			secondBlock = true;
		}
		stringTable = table;
		label = MainWindow5.stringTable[15];
	}
}
