package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.stage.FileChooser;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MainWindow implements KeyHandler, Supplier<JFrame> {
    
    private static File lastOpenDir;
    static boolean             alwaysOnTop;
    static Dimension       windowSize;
    private static final String[]      fallbackTags;
    private AppContext3 host = null;
    boolean locked = false;
    private static MainWindow instance;
    JFrame         frame;
    private Report controller;
    private JToolBar      toolBar;
    private boolean      filterEnabled;
    JTextField inputField = new JTextField(20);
    
    public AppContext3 getHost() {
        return this.host;
    }
    
    public static void launch(final Application hostApp) {
        if (instance == null) {
            instance = new MainWindow(hostApp);
        }
        instance.show();
    }
    
    private MainWindow(final Application hostApp) {
        final App controller = AppContext.getCurrentApp();
        final Entity sessionManager = controller.getSession();
        controller.getActionSupport();
        controller.getPropertyHighlighter();
        final JFrame parentFrame = hostApp.getFrame();
        this.frame = new VisibilityFrame(this);
        this.host = (AppContext3)hostApp;
        this.frame.addWindowFocusListener(new WindowFocusHandler(this.frame));
        this.controller = new Report(this.host, controller);
        final URL iconUrl = ResourceLocator.resolveUrl(MainWindow.strings[88]);
        final List<java.awt.Image> imgs = new ArrayList<java.awt.Image>();
        imgs.add(SvgRenderer.renderSvg(iconUrl, 10));
        imgs.add(SvgRenderer.renderSvg(iconUrl, 12));
        imgs.add(SvgRenderer.renderSvg(iconUrl, 14));
        imgs.add(SvgRenderer.renderSvg(iconUrl, 16));
        imgs.add(SvgRenderer.renderSvg(iconUrl, 18));
        imgs.add(SvgRenderer.renderSvg(iconUrl, 20));
        this.frame.setIconImages(imgs);
        final String panelTitle = Messages.format(MainWindow.strings[7]);
        final String panelTip = MainWindow.strings[36];
        final Document2 p = sessionManager.getDocumentModel();
        p.setActive(true);
        final Renderer d = p.getRenderer();
        final String[] requiredTagNames = Settings3.getNames();
        final boolean showDescForToc = Settings3.isActive();
        final int descLinesForToc = Settings3.getDepth();
        final PropertyMap tagNamesToExtraTagNamesForToc = ConfigParser.getExtraTagNamesForToc(requiredTagNames);
        final PropertyMap tagNamesToExtraTagNames4Details = ConfigParser.getExtraTagNamesForDetails(requiredTagNames);
        final List<PropertyMap> allTagNamesInProj = Settings3.getEntries();
        final PropertyMap propsToIncludeForDetails = Settings3.getOptions();
        final TreeTableModel model = new TreeTableModel(d, requiredTagNames);
        model.addTreeModelListener(new ModelListener());
        final SearchableTreeTable outlineTableComponent = new SearchableTreeTable(p, model, Settings3.contentTypeIcons, showDescForToc, descLinesForToc, tagNamesToExtraTagNamesForToc, tagNamesToExtraTagNames4Details, allTagNamesInProj, propsToIncludeForDetails);
        AppContext3.getInstance().register(outlineTableComponent);
        AppContext3.getInstance().register(outlineTableComponent);
        outlineTableComponent.applySettings(this.host.getSettings());
        outlineTableComponent.setAutoCreateRowSorter(true);
        outlineTableComponent.setHorizontalScrollEnabled(true);
        outlineTableComponent.expandAll();
        String[] filterTagNames = MainWindow.fallbackTags;
        final String splitFilterTagNamesByComma = Settings3.getTitle();
        if (splitFilterTagNamesByComma != null) {
            filterTagNames = splitFilterTagNamesByComma.split(",");
        }
        final SearchPanel searchPanel = new SearchPanel(this.host, filterTagNames);
        searchPanel.setTable(outlineTableComponent);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(searchPanel, MainWindow.strings[62]);
        mainPanel.add(new JScrollPane(outlineTableComponent), MainWindow.strings[22]);
        final PropertyMap appContext = new PropertyMap();
        appContext.put(MainWindow.strings[45], p);
        appContext.put(MainWindow.strings[63], outlineTableComponent);
        appContext.put(MainWindow.strings[31], mainPanel);
        appContext.put((Object)MainWindow.strings[110], (Object)panelTitle);
        appContext.put((Object)MainWindow.strings[55], (Object)panelTip);
        Settings3.sharedContext = appContext;
        p.setCallback((DocumentCallback)null);
        final JToolBar toolBar = this.createToolBar();
        if (this.controller.getView() == null) {
            final Component[] toolBarComponents = toolBar.getComponents();
            for (int i = 0; i < toolBarComponents.length; ++i) {
                final Component c = toolBarComponents[i];
                if (c.getName() == MainWindow.strings[59]) {
                    c.setEnabled(false);
                }
            }
        }
        final Container pane = this.frame.getContentPane();
        pane.add(MainWindow.strings[62], toolBar);
        this.frame.getContentPane().add(MainWindow.strings[39], mainPanel);
        this.frame.setTitle(Messages.format(MainWindow.strings[93]));
        this.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.frame.pack();
        this.frame.setSize(MainWindow.windowSize);
        this.frame.setLocationRelativeTo(parentFrame);
        this.frame.setAlwaysOnTop(MainWindow.alwaysOnTop);
        this.frame.toFront();
    }
    
    final void refreshToolBar() {
        if (this.toolBar != null) {
            this.frame.getContentPane().remove(this.toolBar);
        }
        this.toolBar = this.createToolBar();
        this.frame.getContentPane().add(MainWindow.strings[95], this.toolBar);
    }
    
    public void show() {
        this.frame.setVisible(true);
        this.frame.revalidate();
        this.frame.repaint();
    }
    
    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        final String iconSet = MainWindow.strings[30];
        final String iconOverlay = null;
        int iconSize = AppContext4.getInstance().getUiMode();
        if (iconSize <= 0) {
            iconSize = 32;
        }
        final Messages modeTooltip = new Messages(MainWindow.strings[11]);
        final ModeAction modeAction = new ModeAction(this, "");
        final JRadioButton btnTd = ButtonFactory.createToggle(Messages.DEFAULT, MainWindow.strings[102], MainWindow.strings[70], MainWindow.strings[111], MainWindow.strings[74], iconSet, iconOverlay, modeAction, modeTooltip, iconSize);
        btnTd.setSelected(MainWindow.alwaysOnTop);
        toolBar.add(btnTd);
        toolBar.add(this.createSeparator());
        final Messages importFilesTooltip = new Messages(MainWindow.strings[29]);
        toolBar.add(ButtonFactory.createButton(null, MainWindow.strings[8], MainWindow.strings[57], MainWindow.strings[10], MainWindow.strings[49], iconSet, iconOverlay, ButtonFactory.toAction(this::importFiles), importFilesTooltip, iconSize));
        if (DebugFlags.isEnabled()) {
            final Messages importFileTooltip = new Messages(MainWindow.strings[13]);
            toolBar.add(ButtonFactory.createButton(null, MainWindow.strings[8], MainWindow.strings[57], MainWindow.strings[10], MainWindow.strings[49], iconSet, iconOverlay, ButtonFactory.toAction(this::importFile), importFileTooltip, iconSize));
        }
        toolBar.add(this.createSeparator());
        final Messages refreshTooltip = new Messages(MainWindow.strings[94]);
        final JButton refreshBtn = ButtonFactory.createButton(null, MainWindow.strings[67], MainWindow.strings[108], MainWindow.strings[73], MainWindow.strings[91], iconSet, iconOverlay, ButtonFactory.toAction(() -> new PathDialog(this.frame, this.controller).show()), refreshTooltip, iconSize);
        refreshBtn.setName(MainWindow.strings[59]);
        if (this.controller.getView() == null) {
            refreshBtn.setEnabled(false);
        }
        toolBar.add(refreshBtn);
        this.filterEnabled = false;
        final JCheckBox filterChk = new JCheckBox(MainWindow.strings[98]);
        filterChk.addActionListener(e -> this.filterEnabled = filterChk.isSelected());
        toolBar.add(filterChk);
        toolBar.add(Box.createHorizontalGlue());
        final double initialValue = DocumentRegistry.PROPERTY_KEY_C();
        final SpinnerNumberModel zoomValue = new SpinnerNumberModel(initialValue, 1.0, 10.0, 1.0);
        zoomValue.addChangeListener(e -> this.applyScaleValue(zoomValue.getValue().toString()));
        toolBar.add(new JLabel(MainWindow.strings[50]));
        final JSpinner spinnr = new JSpinner(zoomValue);
        spinnr.setMaximumSize(new Dimension(150, 25));
        toolBar.add(spinnr);
        final double zoomValue2 = DocumentRegistry.getRadius();
        final SpinnerNumberModel val = new SpinnerNumberModel(zoomValue2, 1.0, 20.0, 1.0);
        val.addChangeListener(e -> this.applySpanValue(val.getValue().toString()));
        toolBar.add(new JLabel(MainWindow.strings[21]));
        final JSpinner sp = new JSpinner(val);
        sp.setMaximumSize(new Dimension(150, 25));
        toolBar.add(sp);
        final NamedValue aboutText = new NamedValue(this.buildAboutText());
        toolBar.add(ButtonFactory.createButton(Messages.DEFAULT, MainWindow.strings[69], MainWindow.strings[1], MainWindow.strings[1], MainWindow.strings[1], iconSet, iconOverlay, null, aboutText, iconSize));
        return toolBar;
    }
    
    private void applySpanValue(final String spanStr) {
        try {
            DocumentRegistry.onRadiusChanged(Double.parseDouble(spanStr));
        }
        catch (NumberFormatException ex) {
            AppLog.LOGGER.error(MainWindow.strings[44] + spanStr + MainWindow.strings[64]);
        }
    }
    
    private void applyScaleValue(final String scaleStr) {
        try {
            DocumentRegistry.imaging(Double.parseDouble(scaleStr));
        }
        catch (NumberFormatException ex) {
            AppLog.LOGGER.error(MainWindow.strings[12] + scaleStr + MainWindow.strings[25]);
        }
    }
    
    private JToolBar.Separator createSeparator() {
        return new JToolBar.Separator(new Dimension(30, 10));
    }
    
    // While locked only End, Home and the arrow keys are consumed
    @Override
    public boolean consumesKey(final KeyEvent k) {
        if (this.locked) {
            switch (k.getKeyCode()) {
                case 38:
                case 39:
                case 40:
                case 35:
                case 36:
                case 37: {
                    return true;
                }
            }
            return false;
        }
        return this.inputField.hasFocus();
    }
    
    @Override
    public boolean acceptsKeys() {
        return !this.locked;
    }
    
    @Override
    public JFrame get() {
        return this.frame;
    }
    
    private void importFile() {
        final List<FileChooser.ExtensionFilter> fileExtensions = new ArrayList<FileChooser.ExtensionFilter>();
        fileExtensions.add(new FileChooser.ExtensionFilter(MainWindow.strings[92], new String[] { MainWindow.strings[86], MainWindow.strings[5] }));
        final ChooserResult chosenPaths = FileChoosers.choose(ChooserMode.OPEN_ONE, MainWindow.lastOpenDir, null, fileExtensions, null, new Messages(MainWindow.strings[48]));
        if (!chosenPaths.isApproved()) {
            return;
        }
        final App controller = AppContext.getCurrentApp();
        final File selectedPath = chosenPaths.getFile();
        final String filterRegExp = this.promptText();
        if (selectedPath == null) {
            return;
        }
        if (!selectedPath.isFile()) {
            return;
        }
        if (!selectedPath.exists()) {
            return;
        }
        final List<CsvLine> lines = CsvLine.readAll(selectedPath.toPath());
        if (CollectionUtils.isEmpty(lines)) {
            AppLog.LOGGER.error(CollectionUtils.format(MainWindow.strings[68], selectedPath));
            return;
        }
        final Map<IssueCategory, List<String>> groupToItems = new HashMap<IssueCategory, List<String>>();
        final Appearance2 docPg = this.openDocument(controller, filterRegExp);
        final List<String> skippedLines = new ArrayList<String>();
        int cnt = 0;
        final Iterator<CsvLine> lineIterator = lines.iterator();
        while (lineIterator.hasNext()) {
            final CsvLine line = lineIterator.next();
            if (line == null) {
                ++cnt;
                continue;
            }
            if (!this.controller.processLine(line, controller, groupToItems)) {
                skippedLines.add(line.getText());
            }
        }
        final IssueCategory[] values = IssueCategory.values();
        for (int i = 0; i < values.length; ++i) {
            final IssueCategory type = values[i];
            final List<String> items = groupToItems.get(type);
            this.controller.addSection(type, docPg, items);
        }
        if (cnt > 0) {
            AppLog.LOGGER.warn(cnt + MainWindow.strings[76]);
        }
        final int incorrectCnt = skippedLines.size();
        if (incorrectCnt > 0) {
            AppLog.LOGGER.warn(incorrectCnt + MainWindow.strings[106]);
            final String shortList = skippedLines.stream().limit(5L).collect(Collectors.joining(MainWindow.strings[9]));
            if (incorrectCnt > 5) {
                AppLog.LOGGER.warn(CollectionUtils.format(MainWindow.strings[107], shortList, incorrectCnt - 5));
            }
            else {
                AppLog.LOGGER.warn(MainWindow.strings[40] + shortList + "");
            }
        }
        AppLog.LOGGER.info(MainWindow.strings[18] + selectedPath);
        docPg.getNotifier().fire(ModelEvent.STRUCTURE_MODIFIED, docPg, false, null);
    }
    
    private String promptText() {
        final JPanel knowledgePanel = new JPanel();
        knowledgePanel.add(new JLabel(Messages.format(MainWindow.strings[43])));
        this.inputField.setText("");
        knowledgePanel.add(this.inputField);
        return (JOptionPane.showConfirmDialog(this.frame, knowledgePanel, Messages.format(MainWindow.strings[99]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) ? this.inputField.getText() : "";
    }
    
    private void importFiles() {
        final List<FileChooser.ExtensionFilter> fl = new ArrayList<FileChooser.ExtensionFilter>();
        final String msg = MainWindow.strings[15];
        final String[] val = { MainWindow.strings[104] };
        final FileChooser.ExtensionFilter ef1 = new FileChooser.ExtensionFilter(msg, val);
        fl.add(ef1);
        final ChooserResult chosenPaths = FileChoosers.choose(ChooserMode.OPEN_MULTIPLE, MainWindow.lastOpenDir, null, fl, null, new Messages(MainWindow.strings[17]));
        if (!chosenPaths.isApproved()) {
            return;
        }
        if (chosenPaths.getFile() == null) {
            return;
        }
        final App appModel = AppContext.getCurrentApp();
        MainWindow.lastOpenDir = chosenPaths.getFile().getParentFile();
        final String previewText = this.promptText();
        final Appearance2 docPg = this.openDocument(appModel, previewText);
        final UiConstants mainWindow = this.host.getWindow();
        final ProgressDialog dlg = new ProgressDialog(SwingUtilities.getWindowAncestor(mainWindow));
        dlg.setTitle(Messages.format(MainWindow.strings[58]));
        final Consumer<Float> progressCallback = progress -> {
            dlg.setProgress(progress);
            dlg.setMessage(Messages.format(MainWindow.strings[14]));
        };
        final CompletableFuture<Void> importFuture;
        if (this.controller != null) {
            mainWindow.showDialog(dlg);
            dlg.start();
            importFuture = CompletableFuture.runAsync(() -> this.controller.importFiles(chosenPaths.getFiles(), docPg, this.filterEnabled, progressCallback));
            importFuture.thenApplyAsync(unused -> {
                new PathDialog(this.frame, this.controller).show();
                this.controller.getView().update(this.controller.getEntries(), this.controller.getIssues(), this.controller.getSummary());
                final Component[] components = this.toolBar.getComponents();
                for (int idx = 0; idx < components.length; ++idx) {
                    final Component component = components[idx];
                    // Components without a name are skipped
                    if (MainWindow.strings[87].equals(component.getName())) {
                        if (!component.isEnabled()) {
                            component.setEnabled(true);
                        }
                    }
                }
                dlg.setMessage(Messages.format(MainWindow.strings[51]));
                mainWindow.hideDialog(dlg);
                return true;
            });
        }
    }
    
    private Appearance2 openDocument(final App appModel, final String filterRegExp) {
        final DocumentKind iContentTypeId = DocumentKind.TagElements;
        final PropertyMap config = ConfigDefaults.buildSettings(iContentTypeId);
        final Group mapPg = appModel
                .getSession()
                .createGroup(iContentTypeId.getId(),
                        iContentTypeId.getName(),
                        0L,
                        config);

        if (CollectionUtils.isBlank(filterRegExp)) {
            return mapPg.getRootPage();
        }
        return mapPg.getPageFactory().createPage(filterRegExp, 0, mapPg.getDefaultParent(), null);
    }

    public String buildAboutText() {
        final String heading = Messages.format(MainWindow.strings[85]);
        final String segment = MainWindow.strings[71];
        final String segmentBreak = segment + MainWindow.strings[78];
        String text = MainWindow.strings[82] + MainWindow.strings[80];
        text += MainWindow.strings[24];
        text += MainWindow.strings[4];
        text += MainWindow.strings[83];
        text += MainWindow.strings[103];
        text += MainWindow.strings[38];
        text += MainWindow.strings[33];
        text += MainWindow.strings[34] + heading + MainWindow.strings[0];
        text += MainWindow.strings[75];
        text += MainWindow.strings[84];
        text += Messages.format(MainWindow.strings[6]);
        text += segmentBreak;
        text += MainWindow.strings[26];
        final String prpValMax = String.format(MainWindow.strings[66], Settings3.getMaxPropertyValueLength());
        final String szMax = String.format(MainWindow.strings[109], Settings3.getMaxSize());
        final String firstIcon = this.getIconLabel(MainWindow.strings[81]);
        text += MainWindow.strings[100] + firstIcon + MainWindow.strings[72] + segment;
        text += Messages.format(MainWindow.strings[27], MainWindow.strings[60], szMax);
        text += segmentBreak;
        final String secondIcon = this.getIconLabel(MainWindow.strings[101]);
        text += MainWindow.strings[46] + secondIcon + MainWindow.strings[41] + segment;
        text += Messages.format(MainWindow.strings[56], MainWindow.strings[61], prpValMax, szMax);
        text += segmentBreak;
        final String thirdIcon = this.getIconLabel(MainWindow.strings[23]);
        text += MainWindow.strings[46] + thirdIcon + MainWindow.strings[41] + segment;
        text += Messages.format(MainWindow.strings[89], MainWindow.strings[90], prpValMax);
        text += segmentBreak;
        text += MainWindow.strings[77];
        text += MainWindow.strings[47];
        text += MainWindow.strings[96];
        text += MainWindow.strings[52];
        text += Messages.format(MainWindow.strings[3]);
        text += segmentBreak;
        text += MainWindow.strings[35];
        final String fourthIcon = this.getIconLabel(MainWindow.strings[32]);
        text += MainWindow.strings[46] + fourthIcon + MainWindow.strings[41] + segment;
        text += Messages.format(MainWindow.strings[105], MainWindow.strings[79]);
        text += segmentBreak;
        final String fifthIcon = this.getIconLabel(MainWindow.strings[42]);
        text += MainWindow.strings[46] + fifthIcon + MainWindow.strings[41] + segment;
        text += Messages.format(MainWindow.strings[19], MainWindow.strings[37]);
        text += segmentBreak;
        text += MainWindow.strings[47];
        text += MainWindow.strings[47];
        text += MainWindow.strings[96];
        text += MainWindow.strings[52];
        text += Messages.format(MainWindow.strings[16]);
        text += MainWindow.strings[47];
        text += Messages.format(MainWindow.strings[28]);
        text += segmentBreak;
        text += MainWindow.strings[65];
        text += MainWindow.strings[2];
                
        return text;
    }
    
    private String getIconLabel(final String contentTypeKey) {
        final ImageIcon icon = IconLoader.load("", (String)Settings3.contentTypeIcons.get((Object)contentTypeKey), 32);
        final String type = icon.getDescription();
        if (type != null) {
            return type.replace(MainWindow.strings[53], MainWindow.strings[54]);
        }
        AppLog.LOGGER.error(MainWindow.strings[97] + contentTypeKey);
        return "";
    }

	public static void setSessionKey(String sessionKey) {
		MainWindow.sessionKey = sessionKey;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	private static String sessionKey;
	private static final String[] strings;
	// Decodes the string table from two encoded blocks
	static {
		final String[] decoded = new String[112];
		int count = 0;
		setSessionKey("");
		String blob = "";
		int blobLength = "".length();
		char chunkLen = '\f';
		int offset = -1;
		int xorKey = 29;
		boolean secondBlob = false;
		while (true) {
			++offset;
			if (blob.isEmpty()) break;
			final char[] chars = blob.substring(offset, offset + chunkLen).toCharArray();
			int cnt = 0;
			do {
				int key;
				switch (cnt % 7) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 70;
					break;
				case 4:
					key = 93;
					break;
				case 5:
					key = 10;
					break;
				default:
					key = 64;
					break;
				}
				chars[cnt] = (char) (chars[cnt] ^ (xorKey ^ key));
			} while (++cnt < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLen) < blobLength) {
				chunkLen = blob.charAt(offset);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLen = '\u0005';
			offset = -1;
			xorKey = 84;
		}
		strings = decoded;
		lastOpenDir = null;
		alwaysOnTop = false;
		windowSize = new Dimension(1000, 800);
		fallbackTags = new String[] { strings[20] };
	}
}
