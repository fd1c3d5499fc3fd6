package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

public class MainWindow4 extends JFrame implements StatusListener2, KeyHandler
{
	private static MainWindow4 instance;
	public static MainWindow4 getInstance() { return instance; }

	Application app = null;
	private SelectionModel viewer;
	Controller treePanel = null;
	private ReplaceOptionsDialog selector;
	private PropertyMap initialOptions = null;
	private TaskScheduler activeJob = null;
	Accessory report = new Accessory();
	private String folder = "";
	Config progressDialog = new Config();
	DetailPanel previewPanel = null;
	private PropertyMap options = new PropertyMap();
	public AbstractShapeObject getCurrentItem() { return (treePanel != null) ? treePanel.getSelectedItem() : null; }
	public Application getApp() { return app; }
	public PropertyMap getOptions() { return options; }
	public String getFolder() { return folder; }

	boolean arrowKeyMode = false;

	private static final String[] stringTable;

	private final static String keyPrefix;
	private final static String buttonIcon;
	private final static int ICON_SIZE = 32;
	public final static String ROOT_NAME;
	public static final int DEFAULT_MODE = 0;

	private static final Predicate<AbstractShapeObject> matchesPrimary;
	private static final Predicate<AbstractShapeObject> matchesGroupA;
	private static final Predicate<AbstractShapeObject> matchesKindA;
	private static final Predicate<AbstractShapeObject> matchesKindB;
	private static final Predicate<AbstractShapeObject> matchesKindC;
	private static final Predicate<AbstractShapeObject> matchesTagged;
	private static final Predicate<AbstractShapeObject> matchesGroupB;
	private static final Predicate<AbstractShapeObject> matchesUntagged;

	static final FileFilter primaryFilter;
	static final FileFilter secondaryFilter;
	private static final String[] defaultColumns;

	private Map<App, Path> exportDirs = new HashMap<>();
	final AbstractShapeObject getSelection()
	{
		return (treePanel != null) ? treePanel.getSelectedItem() : null;
	}

	JRadioButton alwaysOnTopToggle = null;

	long startTime;

	/*****************************************************************/
	/* Service: Constructors Region                                  */
	/*****************************************************************/
	
	public MainWindow4(Application app, PropertyMap initialOptions,
			String assetFolder, PropertyMap options)
	{
		instance = this;
		this.options = options;
		setAlwaysOnTop(false);
		this.app = app;
		this.folder = assetFolder;
		this.initialOptions = initialOptions;
		addWindowListener(new WindowCloseHandler(this));
		addWindowFocusListener(new FocusTracker(this));
		setIconImage(Toolkit.getDefaultToolkit().
			getImage(ResourceLocator.resolveUrl(stringTable[106])));

		buildLayout(app);
		AppSettings.resetIndex();
		setTitle(buildTitle());
			
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		pack();
		setSize(1300, 800);
		setLocationRelativeTo(app.getFrame());
	}
	
	/*****************************************************************/
	/* Service: Build Region                                         */
	/*****************************************************************/

	private String buildTitle()
	{
		if( Feature.PLATINE_DETECTION.isEnabled() )
		{
			return Messages.format(stringTable[75]);
		}
		else
		{
			return Messages.format(stringTable[66]);
		}
	}
	
	private void buildLayout(Application app)
	{
		JPanel shapePanel = new JPanel(new BorderLayout(8, 8));
		shapePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		treePanel = new Controller(this, app, true);
		treePanel.setMinimumSize(new Dimension(20,20));
		app.register((ViewComponent) treePanel);
		app.register(treePanel.getCamera().getListener());
		app.register(treePanel);
		AppContext3.getInstance().register(treePanel);

		TaskFactory.register(treePanel);
		
		JSplitPane paneLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			buildTopTabs(), treePanel);
		paneLeft.setDividerLocation(0.3);
		paneLeft.setOneTouchExpandable(true);
		paneLeft.setResizeWeight(0.25);
		shapePanel.add(paneLeft, stringTable[116]);

		App shapeApp = AppContext.getCurrentApp();
		Entity entity = shapeApp.getSession();
		JSplitPane paneRight = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			buildTabs(entity), shapePanel);
		paneRight.setOneTouchExpandable(true);
		paneRight.setDividerLocation(0.6);
		paneRight.setResizeWeight(0.25);

		// Add components to the frame.
		Container content = getContentPane();
		content.add(stringTable[63], buildToolBar());
		content.add(stringTable[113], paneRight);
	}
	
	private JTabbedPane buildTabs(Entity entity)
	{
		List<Predicate<AbstractShapeObject>> predicates = new ArrayList<>();
		predicates.add(matchesKindA);
		predicates.add(matchesKindB);
		predicates.add(matchesUntagged);
		predicates.add(matchesTagged);
		predicates.add(matchesGroupB);
		predicates.add(matchesKindC);

		List<String> keys = new ArrayList<>();
		keys.add(stringTable[82]);
		keys.add(stringTable[1]);
		keys.add(stringTable[109]);
		keys.add(stringTable[129]);
		keys.add(stringTable[97]);
		keys.add(stringTable[27]);
		
		List<String> titles = new ArrayList<>();
		titles.add(Messages.format(stringTable[40]));
		titles.add(Messages.format(stringTable[35]));
		titles.add(Messages.format(stringTable[124]));
		titles.add(Messages.format(stringTable[88]));
		titles.add(Messages.format(stringTable[122]));
		titles.add(Messages.format(stringTable[28]));

		List<String> tooltips = new ArrayList<>();
		tooltips.add(Messages.format(stringTable[61]));
		tooltips.add(Messages.format(stringTable[99]));
		tooltips.add(Messages.format(stringTable[57]));
		tooltips.add(Messages.format(stringTable[79]));
		tooltips.add(Messages.format(stringTable[52]));
		tooltips.add(Messages.format(stringTable[125]));

		JTabbedPane tabs = new JTabbedPane();
		for(int i=0; i<predicates.size(); i++)
		{
			Predicate<AbstractShapeObject> predicate = predicates.get(i);
			String key = keys.get(i);

			ItemGroup group = new ItemGroup(app, this, predicate);
			app.register(group);

			AppContext3.getInstance().register((KeyHandler3) group);
			group.initialize(entity);

			Renderer renderer = group.getRenderer();

			String[] configKeys = AppSettings.keysFor(key);
			boolean configCondition = AppSettings.enabledFor(key);
			int configType = AppSettings.countFor(key);
			PropertyMap propertyKeys = ConfigParser.getExtraTagNamesForToc(configKeys);
			PropertyMap propertyValues = ConfigParser.getExtraTagNamesForDetails(configKeys);
			ArrayList<PropertyMap> configReferences = AppSettings.itemsFor(key);
			PropertyMap configTags = AppSettings.mapFor(key);

			TreeTableModel model = new TreeTableModel(
				renderer, configKeys);
			model.addTreeModelListener(new ModelListener());
			SearchableTreeTable table = new SearchableTreeTable(
				group,
				model,
				AppSettings.settings,
				configCondition,
				configType,
				propertyKeys,
				propertyValues,
				configReferences,
				configTags
			);
			group.bindTable(table);
			AppContext3.getInstance().register(table);
			table.applySettings(app.properties());
			table.setAutoCreateRowSorter(true);

			String[] columns = defaultColumns;
			String text = AppSettings.valueFor(key);
			if( text != null )
			{
				columns = text.split("");
			}

			SearchPanel search = new SearchPanel(app, columns);
			search.setTable(table);

			JPanel panel = new JPanel(new BorderLayout());
			panel.add(search, stringTable[33]);
			panel.add(new JScrollPane(table), stringTable[113]);

			// Register item group
			AppSettings.itemGroups.add(group);
			tabs.addTab(titles.get(i), null, panel, tooltips.get(i));
		}
		return tabs;
	}

	private JTabbedPane buildTopTabs()
	{
		JTabbedPane tabbedPane = new JTabbedPane();

		// Construct viewer
		initViewer();
		tabbedPane.addTab(Messages.format(stringTable[84]), null,
			viewer, Messages.format(stringTable[117]));

		previewPanel = new DetailPanel(null, this, treePanel);
		tabbedPane.addTab(Messages.format(stringTable[108]), null,
			new JScrollPane(previewPanel), Messages.format(stringTable[48]));
		tabbedPane.setSelectedIndex(1);

		return tabbedPane;
	}

	private void initViewer()
	{
		viewer = new ViewerPanel(this,
			app, RenderMode.MANUAL, true, null);

		viewer.setHeader(stringTable[47]);
		viewer.setGridVisible(false);
		viewer.setQualityMode(Quality.SCAN, false, true);
		viewer.setQualityMode(Quality.UHD, false, true);
		viewer.setQualityMode(Quality.SCANUHD, false, true);
		viewer.setToolbarVisible(false);
		viewer.setStatusVisible(false);
		viewer.setAutoScale(true);
		viewer.setLegendVisible(false);
		viewer.getCamera().setCameraLocked(false);
		viewer.setMinimumSize(new Dimension(20,20));
		viewer.setCaption(stringTable[112]);
		viewer.setSubtitle(stringTable[46]);
		viewer.setAlignment(Alignment.TOP);
		app.register((ViewComponent) viewer);

		Lighting lighting = Lighting.ESON;
		viewer.getCamera().setLighting(lighting);
		viewer.getCamera().setProjection(ProjectionType.ORTHOGRAPHIC);

		app.register(viewer.getCamera().getListener());
		app.register(viewer);
	}
	
	public void setShown(boolean shown)
	{
		App app = AppContext.getCurrentApp();
		viewer.setActive(shown);
		if( shown )
		{
			viewer.setProject(app);
		}
		setVisible(shown);
		if( treePanel != null )
		{
			treePanel.setActive(shown);
		}
	}

	private JToolBar buildToolBar()
	{
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		addPinButton(toolBar);

		toolBar.addSeparator(new Dimension(32, 32));
		addExportButton(toolBar);
		toolBar.add(new JToolBar.Separator());
		addRunButton(toolBar);
		toolBar.add(new JToolBar.Separator());
		addClearButton(toolBar);
		toolBar.add(new JToolBar.Separator());
		addConfigButton(toolBar);
		toolBar.add(new JToolBar.Separator());
		addSettingsButton(toolBar);
		toolBar.add(new JToolBar.Separator());

		// Add title
		JLabel title = new JLabel("");
		title.setBorder(new EmptyBorder(0, 20, 0, 10));
		title.setMinimumSize(new Dimension(200, 30));
		toolBar.add(title);
		toolBar.add(progressDialog);
		progressDialog.setVisible(false);
		
		String message = Messages.format(stringTable[34]);
		new DropSupport(toolBar, ComponentStyler.styleTitle(Color.BLUE, message),
			true, this::openFiles);
		return toolBar;
	}
	
	private void addSettingsButton(JToolBar toolBar)
	{
		Messages title = new Messages(stringTable[50]);
		SettingsAction action = new SettingsAction(this, "");
		JButton settings = ButtonFactory.createButton(null,
			ButtonFactory.loadIcon(new String[] { stringTable[107] }),
			buttonIcon, null, action, title, ICON_SIZE);
		settings.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
		toolBar.add(settings);
	}

	private void addConfigButton(JToolBar toolBar)
	{
		Messages title = new Messages(stringTable[69]);
		ConfigAction action = new ConfigAction(this, "");
		JButton settings = ButtonFactory.createButton(null,
			ButtonFactory.loadIcon(new String[] { stringTable[126] }),
			buttonIcon, null, action, title, ICON_SIZE);
		settings.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
		toolBar.add(settings);
	}

	private void addClearButton(JToolBar toolBar)
	{
		Messages title = new Messages(stringTable[93]);
		ResultsClearAction action = new ResultsClearAction(this, "");
		JButton settings = ButtonFactory.createButton(null,
			ButtonFactory.loadIcon(new String[] { stringTable[30] }),
			buttonIcon, null, action, title, ICON_SIZE);
		settings.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
		toolBar.add(settings);
	}

	private void addRunButton(JToolBar toolBar)
	{
		Messages title = new Messages(stringTable[20]);
		RunAction action = new RunAction(this, "");
		JButton settings = ButtonFactory.createButton(null,
			ButtonFactory.loadIcon(new String[] { stringTable[2] }),
			buttonIcon, null, action, title, ICON_SIZE);
		settings.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
		toolBar.add(settings);
	}

	private boolean askConfirm(String title, String message)
	{
		int ret = JOptionPane.showConfirmDialog(
			this, 
			message,
			title,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		if( ret == JOptionPane.YES_OPTION )
		{
			return true;
		}
		return false;
	}

	private void addExportButton(JToolBar toolBar)
	{
		App app = AppContext.getCurrentApp();
		Entity entity = app.getSession();
		Messages title = new Messages(stringTable[68]);
		ResultsExportAction action = new ResultsExportAction(this, "", entity);
		JButton fileButton = ButtonFactory.createButton(null,
			ButtonFactory.loadIcon(new String[] { stringTable[8] }),
			buttonIcon, null, action, title, ICON_SIZE);
		fileButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
		toolBar.add(fileButton);
	}

	private void addPinButton(JToolBar toolBar)
	{
		Messages title = new Messages(stringTable[54]);
		PinAction action = new PinAction(this, "");
		String text = stringTable[42];
		alwaysOnTopToggle =
			ButtonFactory.createToggleButton(null,
			ButtonFactory.loadIcon(stringTable[44], stringTable[110]), text,
			null, action, title, ICON_SIZE);
		alwaysOnTopToggle.setSelected(isAlwaysOnTop());
		toolBar.add(alwaysOnTopToggle);
	}
	
	final void exportResults()
	{
		App app = AppContext.getCurrentApp();
		if( selector == null )
		{
			selector = new ReplaceOptionsDialog(this);
		}
		List<String> selected = null;
		while( CollectionUtils.isEmpty(selected) )
		{
			if( selector.showDialog(this) == JOptionPane.CANCEL_OPTION )
			{
				return;
			}
			selected = selector.getSelectedOptions();
		}

		Path dir = getExportDir(app);
		File exportFile = dir.resolve(app.getTitle()).toFile();
		FileChooser xls = new FileChooser(dir.toFile());

		xls.setDialogTitle(Messages.format(stringTable[114]));
		xls.setMultiSelectionEnabled(false);
		xls.setAcceptAllFileFilterUsed(false);
		xls.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Message of a failed export, null or empty on success
		String errorMessage = "";
		if( selector.isReplaceChosen() )
		{
			Predicate<AbstractShapeObject> predicate = null;
			for(String option : selected)
			{
				if( option.equals(stringTable[85]) )
				{
					predicate = predicate == null ? 
						matchesPrimary : predicate.or(matchesPrimary);
				}
				else if( option.equals(stringTable[128]) )
				{
					predicate = predicate == null ? 
						matchesGroupA : predicate.or(matchesGroupA);
				}
				else if( option.equals(stringTable[95]) )
				{
					predicate = predicate == null ? 
						matchesKindC : predicate.or(matchesKindC);
				}
				else if( option.equals(stringTable[13]) )
				{
					predicate = predicate == null ? 
						matchesGroupB : predicate.or(matchesGroupB);
				}
			}
			if( predicate == null )
			{
				return;
			}

			xls.setDialogTitle(Messages.format(stringTable[115]));
			xls.setDialogType(JFileChooser.OPEN_DIALOG);
			if( xls.showSaveDialog(this) != JFileChooser.APPROVE_OPTION )
			{
				return;
			}

			exportFile = xls.getSelectedFile();
			exportDirs.put(app, exportFile.toPath().getParent());

			List<AbstractShapeObject> items =
				collectItems(predicate, false, null);
			if( CollectionUtils.isEmpty(items) )
			{
				JOptionPane.showMessageDialog(
					this,
					Messages.format(stringTable[26]));
				return;
			}

			// Second file name carrying a time stamp
			String filename = exportFile.getAbsolutePath();
			Date date = new Date();
			String stamp = new SimpleDateFormat(stringTable[76])
				.format(date);
			String extension = FilenameUtils.getExtension(filename);
			String sheetPrefix = FilenameUtils.removeExtension(filename);
			sheetPrefix += "";
			sheetPrefix += stamp;
			sheetPrefix += "";
			sheetPrefix += extension;
			if( !PathChecks.isValidPath(sheetPrefix) )
			{
				JOptionPane.showMessageDialog(
					this,
					stringTable[94] +
					sheetPrefix +
					stringTable[23] );
				return;
			}
			
			// Write out
			errorMessage = ReportWriter.writeReport(
				items, filename, sheetPrefix);
			if( errorMessage != null )
			{
				JOptionPane.showMessageDialog(this, errorMessage);
			}
		}
		else
		{
			// One file for each selected group
			xls.setDialogType(JFileChooser.SAVE_DIALOG);
			xls.setSelectedFile(exportFile);
			if( xls.showSaveDialog(this) != JFileChooser.APPROVE_OPTION )
			{
				return;
			}
			exportFile = xls.getSelectedFile();
			exportDirs.put(app, exportFile.toPath().getParent());
			String reportPath = xls.getSelectedFile().getAbsolutePath();
			String extension = stringTable[6];
			if( reportPath.endsWith(extension) )
			{
				reportPath = reportPath.substring(0,
					reportPath.length() - extension.length());
			}

			for(int i=0; i<selected.size(); i++)
			{
				String path;
				String [] cols = null;
				String sheetPrefix = stringTable[0];
				Predicate<AbstractShapeObject> predicate = null;
				String option = selected.get(i);
				if( option.equals(stringTable[128]) )
				{
					path = reportPath + stringTable[15] + extension;
					cols = AppSettings.colsA;
					predicate = matchesGroupA;
				}
				else if( option.equals(stringTable[95]) )
				{
					path = reportPath + stringTable[62] + extension;
					cols = AppSettings.colsB;
					predicate = matchesKindC;
				}
				else if( option.equals(stringTable[13]) )
				{
					path = reportPath + stringTable[39] + extension;
					cols = AppSettings.colsC;
					predicate = matchesGroupB;
				}
				else if( option.equals(stringTable[86]) )
				{
					path = reportPath + stringTable[51] + extension;
					cols = AppSettings.colsB;
					predicate = matchesPrimary;
				}
				else
				{
					path = "";
				}
				if( !path.equals("") )
				{
					if( !ReportWriter.writeSheet(collectItems(predicate, false, null),
						cols, path, sheetPrefix) )
					{
						JOptionPane.showMessageDialog(this,
							Messages.format(stringTable[104])
						);
						return;
					}
				}
			}
		}

		if( (exportFile == null) || !CollectionUtils.isEmpty(errorMessage) )
		{
			AppLog.logger.fatal(stringTable[118]);
		}
		else
		{
			AppLog.logger.info(stringTable[119] + exportFile);
			Path dirPath = exportFile.toPath().getParent();
			int result = JOptionPane.showConfirmDialog(
				this,
				Messages.format(stringTable[24]) +
				dirPath + "\n" +
				Messages.format(stringTable[70]),
				stringTable[90],
				JOptionPane.YES_NO_OPTION);
			if( result == JOptionPane.YES_OPTION )
			{
				Clipboard2.copy(dirPath);
			}
		}
	}

	private List<AbstractShapeObject> collectItems(Predicate<AbstractShapeObject> predicate,
		boolean includeExtracted, Counter counter)
	{
		List<AbstractShapeObject> items = new ArrayList<>();
		if( counter != null )
		{
			counter.setCount(0);
		}
		forEachItem((AbstractShapeObject item) ->
		{
			if( (predicate != null) && predicate.test(item) )
			{
				if( !includeExtracted || item.hasFlag((byte)2) )
				{
					items.add(item);
				}
				else
				{
					if( counter != null )
					{
						counter.increment();
					}
				}
			}
		});
		return items;
	}
	
	private void forEachItem(Consumer<AbstractShapeObject> callback)
	{
		for(ItemGroup group : AppSettings.itemGroups)
		{
			if( group != null )
			{
				group.forEachItem(callback);
			}
		}
	}

	private void openFiles(File[] files)
	{
		if( files.length > 0 )
		{
			App app = AppContext.getCurrentApp();
			Entity entity = app.getSession();
			for(File f : files)
			{
				String extension = FilenameUtils.getExtension(
					f.getAbsolutePath());
				extension = extension.toLowerCase();
				if( extension.equals(stringTable[16]) )
				{
					openFile(entity, f);
				}
			}
		}
	}

	private Path getExportDir(App key)
	{
		AppPaths2 paths = AppPaths2.getInstance();
		Path directory = exportDirs.computeIfAbsent(key, (name) ->
			resolveDir(key, paths));
		File file = directory.toFile();
		if( !file.exists() )
		{
			if( !file.mkdirs() )
			{
				AppLog.logger.warn(stringTable[11] +
					directory + stringTable[67]);
			}
		}
		return directory;
	}

	private Path resolveDir(App key, AppPaths2 paths)
	{
		Path directory = paths.getDirectory(key);
		Path result = null;
		File file = directory.toFile();
		if( !file.exists() )
		{
			if( !file.mkdirs() )
			{
				String message = stringTable[102] +
					file.getAbsolutePath();
				AppLog.logger.error(message);
				message = stringTable[78] +
					file.getAbsolutePath();
				JOptionPane.showMessageDialog(
					getInstance(),
					message,
					stringTable[31],
					JOptionPane.WARNING_MESSAGE);
				return paths.getFallback(key, false);
			}
			result = file.toPath();
		}
		else
		{
			result = file.toPath();
		}
		return result;
	}

	private void openFile(Entity diagram, File exportFile)
	{
		AppLog.logger.info(stringTable[73] +
			exportFile.getName() );
		Accessory acc = new Accessory();
		String filename = exportFile.getName();
		filename = filename.trim();
		String extension = filename.substring(
			filename.lastIndexOf("") + 1)
			.toLowerCase();
		if( !extension.equals(stringTable[55]) &&
			!extension.equals(stringTable[80]) )
		{
			return;
		}
		Group parentGroup = diagram.getGroup(DocumentKind.DacElements);
		Appearance2 forward = parentGroup.getAppearance();
		parentGroup.refresh();
		boolean ret = new FileImporter(app, acc).importFile(
			exportFile.getAbsolutePath(), forward, null);

		String title = Messages.format(stringTable[29]);
		String info1 = (ret) ? Messages.format(stringTable[49]) :
			Messages.format(stringTable[120]);
		String info2 = acc.getText();
		TextDialog dialog = new TextDialog(title, info1, info2, this);
		String info3 = stringTable[38];
		dialog.saveText(info3);
		dialog.setVisible(true);
	}

	@SuppressWarnings("unused")
	private void promptColumnSizes()
	{
		String [] fields =
		{
			Messages.format(stringTable[72]),
			Messages.format(stringTable[7])
		};
		Integer values[] =
		{
			AppSettings.columnWidth,
			AppSettings.columnHeight
		};
		Integer [] min =
		{
			0, 0
		};
		Integer [] max =
		{
			100, 100
		};
		ValueDialog config = new ValueDialog(
			Messages.format(stringTable[32]),
			true,
			"",
			this);

		Integer [] items = config.askValues(
			fields, values, min, max);
		if( items != null )
		{
			AppSettings.columnWidth = items[0];
			AppSettings.columnHeight = items[1];
		}
	}

	/*****************************************************************/
	/* Service: Callback                                             */
	/*****************************************************************/

	public void onItemSelected(AbstractShapeObject item)
	{
		if( item == null )
		{
			return;
		}
		if( item.canSelect() )
		{
			updateItem(item, true, true);
		}
	}

	public void onItemActivated(AbstractShapeObject item)
	{
		if( item == null )
		{
			return;
		}
		if( item.canActivate() )
		{
			updateItem(item, true, false);
		}
	}

	public void updateItem(AbstractShapeObject item, boolean updateTree,
		boolean fromSelection)
	{
		if( item != null )
		{
			item.invalidate();
			item.setTimestamp(new Date(), true);
			item.setDirty(false);
			item.notifyChange(ModelEvent.RECALCULATE_SHAPE, false);
		}
		
		if( treePanel != null )
		{
			if( treePanel.getSelectedItem() == item )
			{
				treePanel.refreshItem(updateTree, fromSelection);
			}
		}
		if( previewPanel != null )
		{
			previewPanel.reload();
		}
	}

	/*****************************************************************/
	/* Service: Jobs                                                 */
	/*****************************************************************/

	/**
	 * @param selected List of items to update
	 * @param properties List of property maps representing setter commands
	 */
	public void applyResults(List<AbstractShapeObject> selected,
			List<PropertyMap> properties)
	{
		if( report != null )
		{
			report.clear();
			report.put(stringTable[25],
				stringTable[87] +
				new Date().toString()
			);
		}

		int index = 0;
		for(AbstractShapeObject item : selected)
		{
			PropertyMap props = properties.get(index);
			PropertyMap setProperties =
				(PropertyMap)props.get((Object)stringTable[4]);
			boolean setLaf = props.getBoolean(stringTable[19],
				false);
			if( setLaf )
			{
				item.applyProperties(setProperties, setLaf);
			}
			index++;
		}

		if( activeJob != null )
		{
			activeJob.dispose();
		}
		activeJob = TaskFactory.create(selected, properties,
			folder,	options, report);
		if( activeJob != null )
		{
			activeJob.addListener(this);
			Messages buttonCaption = new Messages(stringTable[37]);
			app.post(buttonCaption, 0, Messages.DEFAULT_ARGS);

			activeJob.run();
		}
	}

	/**
	 * Extract items to update
	 * 
	 * @param shapes List of items to update
	 */
	public void prepareItems(List<AbstractShapeObject> shapes, boolean selectedOnly,
			boolean groupOnly)
	{
		List<AbstractShapeObject> filtered = new ArrayList<AbstractShapeObject>();
		List<PropertyMap> properties = new ArrayList<PropertyMap>();

		for(AbstractShapeObject shape : shapes)
		{
			boolean skipItem = false;

			boolean locked = shape.isLocked();
			if( selectedOnly && locked )
			{
				skipItem = true;
			}
			
			// Connectors are always kept, other shapes only below the top level
			if( !skipItem )
			{
				if( groupOnly && 
					!(shape instanceof ConnectorShape) &&
					(shape.getLevel() == 0) )
				{
					skipItem = true;
				}
			}
			if( skipItem )
			{
				continue;
			}
			filtered.add(shape);
			PropertyMap props = new PropertyMap();
			props.put(stringTable[74], Boolean.valueOf(false));
			props.put(stringTable[96], Boolean.valueOf(false));

			if( shape.hasChildren() )
			{
				for(int i=0; i<2; i++)
				{
					props.put(stringTable[59] + i, Boolean.valueOf(true));
				}
			}
			else
			{
				props.put(stringTable[71], Boolean.valueOf(true));
			}

			props.put(stringTable[89],
				Boolean.valueOf(shape.getType().equals(stringTable[86])));
			properties.add(props);
		}

		applyResults(filtered, properties);
	}

	public void updateItems(List<AbstractShapeObject> shapes)
	{
		startTime = System.currentTimeMillis();
		prepareItems(shapes, false, false);
	}

	public void processItems(List<AbstractShapeObject> shapes, boolean selectedOnly,
		boolean groupOnly)
	{
		progressDialog.setVisible(true);
		progressDialog.setMessage(stringTable[21]);
		progressDialog.setIndeterminate(true);
		AppLog.logger.info(stringTable[105]);
		int total = 0;
		for(AbstractShapeObject s : shapes)
		{
			boolean skipItem = false;

			boolean locked = s.isLocked();
			if( selectedOnly && locked )
			{
				skipItem = true;
			}

			// Connectors are always kept, other shapes only below the top level
			if( !skipItem )
			{
				if( groupOnly && 
					!(s instanceof ConnectorShape) &&
					(s.getLevel() == 0) )
				{
					skipItem = true;
				}
			}

			if( skipItem || !s.canActivate() )
			{
				continue;
			}
			total++;
			updateItem(s, true, false);
		}
		previewPanel.reload();
		AppLog.logger.info(stringTable[18]);
		progressDialog.setVisible(false);
		progressDialog.setMessage("");
		Messages message2 = new Messages(stringTable[130],
			Integer.valueOf(total));
		JOptionPane.showMessageDialog(
			this, message2, Messages.format(stringTable[10]),
				JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void statusChanged(EventData et)
	{
		PropertyMap props = et.getValues();
		TaskScheduler job = (TaskScheduler)props.get((Object)stringTable[121]);
		int count = (Integer)props.get((Object)stringTable[12]);
		int stage = (Integer)props.get((Object)stringTable[77]);
		int total = (Integer)props.get((Object)stringTable[65]);
		double progress = (Double)props.get((Object)stringTable[45]);

		if( progressDialog != null )
		{
			if( stage == 3 )
			{
				SwingUtilities.invokeLater(new HideProgressRunner(this));
				SwingUtilities.invokeLater(new ResetProgressRunner(this));
			}
			else
			{
				SwingUtilities.invokeLater(new LabelRunner(this));
				SwingUtilities.invokeLater(new ProgressRunner(this,
					(int)(100.0*progress)));
			}
		}

		props.put(stringTable[36], Double.valueOf(progress));
	}

	/*****************************************************************/
	/* Overwritten                                                   */
	/*****************************************************************/

	@Override
	public void setVisible(boolean visible)
	{
		if( visible )
		{
			Application.getInstance().register(this);
		}
		else
		{
			Application.getInstance().unregister(this);
		}
		super.setVisible(visible);
	}

	/*****************************************************************/
	/* Interface: KeyHandler                                         */
	/*****************************************************************/
	
	@Override
	public boolean handleKey(KeyEvent e)
	{
		if( arrowKeyMode )
		{
			switch(e.getKeyCode())
			{
				case KeyEvent.VK_END:
				case KeyEvent.VK_HOME:
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_DOWN:
				{
					return true;
				}
				default:
				{
					return false;
				}
			}
		}
		return false;
	}

	public void refreshViews()
	{
		AbstractShapeObject shape = getSelection();
		Set<Object> items = new HashSet<Object>();
		if( shape != null )
		{
			items.add(shape);
		}
		App parent = (shape != null) ? shape.getOwnerApp() :
			AppContext.getCurrentApp();

		viewer.applySelection(items, parent, false);
		viewer.getCamera().resetView();

		if( treePanel != null )
		{
			treePanel.applySelection(items, parent, false);
		}
	}
	
	public void lookAt(AbstractShapeObject shape)
	{
		viewer.getCamera().focus(shape, null, true, CameraMode.LOOKAT);
		if( treePanel != null )
		{
			treePanel.getCamera().focus(shape, null, true, CameraMode.LOOKAT);
		}
	}
	
	static
	{
		// Decode the string table
		String[] table = new String[131];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0007';
		int offset = -1;
		int key = 90;
		boolean lastBlock = false;
		while( true )
		{
			offset++;
			if (data.isEmpty()) break;
			String part = data.substring(offset, offset + partLength);
			char [] values = part.toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch( index % 7 )
				{
					case 0:
					{
						mask = 67;
						break;
					}
					case 1:
					{
						mask = 116;
						break;
					}
					case 2:
					{
						mask = 69;
						break;
					}
					case 3:
					{
						mask = 80;
						break;
					}
					case 4:
					{
						mask = 12;
						break;
					}
					case 5:
					{
						mask = 86;
						break;
					}
					default:
					{
						mask = 15;
						break;
					}
				}
				values[index] = (char)(values[index] ^ (key ^ mask));
				index++;
			}
			while( index < values.length );
			table[count++] = new String(values).intern();

			// Each further part is preceded by its length
			offset += partLength;
			if( offset < dataLength )
			{
				partLength = data.charAt(offset);
				continue;
			}
			if( lastBlock )
			{
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\r';
			offset = -1;
			key = 52;
			lastBlock = true;
		}

		stringTable = table;
		ROOT_NAME = stringTable[91];
		buttonIcon = stringTable[123];
		keyPrefix = stringTable[3];

		matchesPrimary =
			(AbstractShapeObject item) ->
			{
				if( !stringTable[86].equals(item.getType()) &&
					!stringTable[53].equals(item.getType()) )
				{
					return false;
				}
				return true;
			};

		matchesGroupA =
			(item) -> { return stringTable[83].equals(item.getGroup()); };

		matchesKindA =
			(item) -> { return stringTable[86].equals(item.getType()); };

		matchesKindB =
			(item) -> { return stringTable[22].equals(item.getType()); };

		matchesKindC =
			(item) -> { return stringTable[64].equals(item.getType()); };

		matchesTagged =
			(item) ->
			{
				if( stringTable[128].equals(item.getType()) &&
					stringTable[103].equals(item.getProperty(stringTable[92])) )
				{
					return true;
				}
				return false;
			};

		matchesGroupB =
			(item) -> { return stringTable[58].equals(item.getGroup()); };

		matchesUntagged =
			(item) ->
			{
				if( stringTable[128].equals(item.getType()) &&
					!stringTable[41].equals(item.getProperty(stringTable[101])) )
				{
					return true;
				}
				return false;
			};

		primaryFilter = new FileNameExtensionFilter(
			stringTable[5], stringTable[9]);
		secondaryFilter = new FileNameExtensionFilter(
			stringTable[127], stringTable[55]);
		defaultColumns = new String []
		{
			stringTable[43], stringTable[81], stringTable[98],
			stringTable[17], stringTable[100], stringTable[111],
			stringTable[56], stringTable[60], stringTable[14]
		};
	}
}
