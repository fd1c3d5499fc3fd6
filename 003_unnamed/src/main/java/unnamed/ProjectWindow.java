package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.stage.FileChooser;

import javax.swing.Box;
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

public class ProjectWindow implements KeyHandler, Supplier<JFrame> {
    private static File lastDirectory;
    private AppContext3 project = null;
    JFrame frame;
    private FileRecord controller;
    private JToolBar toolBar;
    private boolean selectAllEnabled;
    JTextField inputField;
    boolean locked = false;
    static boolean alwaysOnTop;
    static Dimension windowSize;
    private static final String[] defaultTags;
    private static ProjectWindow instance;
    private static String language;
    private static final String[] strings;

    public AppContext3 getProject() {
        return this.project;
    }

    public static void open(Application context) {
        if (instance == null) {
            instance = new ProjectWindow(context);
        }
        instance.show();
    }

    private ProjectWindow(Application context) {
        this.inputField = new JTextField(20);
        final Project project = AppContext2.currentProject();
        final Item3 item3 = project.getItems();
        project.getLanguageService();
        project.getImageService();
        final JFrame f = context.getFrame();
        this.frame = new WindowFrame(this);
        this.project = (AppContext3)context;
        this.frame.addWindowFocusListener(new FocusHandler(this));
        this.controller = new FileRecord(this.project, project);

        final URL iconUrl = ResourceLocator.resolveUrl(ProjectWindow.strings[23]);
        final ArrayList list = new ArrayList();
        list.add(SvgRenderer.renderSvg(iconUrl, 10));
        list.add(SvgRenderer.renderSvg(iconUrl, 12));
        list.add(SvgRenderer.renderSvg(iconUrl, 14));
        list.add(SvgRenderer.renderSvg(iconUrl, 16));
        list.add(SvgRenderer.renderSvg(iconUrl, 18));
        list.add(SvgRenderer.renderSvg(iconUrl, 20));
        this.frame.setIconImages(list);
        final String tableTitle = Messages.format(ProjectWindow.strings[10], new Object[0]);
        final String description = ProjectWindow.strings[21];
        final Model model = item3.getModel();
        model.setActive(true);
        final FileNode rootNode = model.getRoot();
        final String[] columns = Config.getColumnIds();
        final boolean rootVisible = Config.isRootVisible();
        final int rowHeight = Config.getRowHeight();
        final PropertyMap widths = ColumnFactory.createWidths(columns);
        final PropertyMap titles = ColumnFactory.createTitles(columns);
        final ArrayList hidden = Config.getHiddenColumns();
        final PropertyMap order = Config.getColumnOrder();
        final ColumnTreeModel treeModel = new ColumnTreeModel(rootNode, columns);
        treeModel.addTreeModelListener(new TreeChangeListener());
        final SearchableTreeTable searchableTreeTable = new SearchableTreeTable(model, treeModel, Config.iconNames, rootVisible, rowHeight, widths, titles, hidden, order);
        AppContext2.getInstance().register(searchableTreeTable);
        AppContext4.getInstance().register(searchableTreeTable);
        searchableTreeTable.applySettings(this.project.getTableSettings());
        searchableTreeTable.setAutoCreateRowSorter(true);
        searchableTreeTable.setHorizontalScrollEnabled(true);
        searchableTreeTable.expandAll();
        String[] array = ProjectWindow.defaultTags;
        final String tagList = Config.getTagList();
        if (tagList != null) {
            array = tagList.split(",");
        }
        final SearchPanel panel = new SearchPanel(this.project, array);
        panel.attachTable(searchableTreeTable);
        final JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(panel, ProjectWindow.strings[89]);
        panel2.add(new JScrollPane(searchableTreeTable), ProjectWindow.strings[56]);
        final PropertyMap components = new PropertyMap();
        components.put(ProjectWindow.strings[75], model);
        components.put(ProjectWindow.strings[58], searchableTreeTable);
        components.put(ProjectWindow.strings[60], panel2);
        components.put((Object)ProjectWindow.strings[109], (Object)tableTitle);
        components.put((Object)ProjectWindow.strings[14], (Object)description);
        Config.windowComponents = components;
        model.setListener(null);
        final JToolBar bar = this.createToolBar();
        if (this.controller.getResults() == null) {
            for (final Component component : bar.getComponents()) {
                if (component.getName() == ProjectWindow.strings[81]) {
                    component.setEnabled(false);
                }
            }
        }
        this.frame.getContentPane().add(ProjectWindow.strings[89], bar);
        this.frame.getContentPane().add(ProjectWindow.strings[76], panel2);
        this.frame.setTitle(Messages.format(ProjectWindow.strings[71], new Object[0]));
        this.frame.setDefaultCloseOperation(2);
        this.frame.pack();
        this.frame.setSize(ProjectWindow.windowSize);
        this.frame.setLocationRelativeTo(f);
        this.frame.setAlwaysOnTop(ProjectWindow.alwaysOnTop);
        this.frame.toFront();
    }

    final void refreshToolBar() {
        if (this.toolBar != null) {
            this.frame.getContentPane().remove(this.toolBar);
        }
        this.toolBar = this.createToolBar();
        this.frame.getContentPane().add(ProjectWindow.strings[65], this.toolBar);
    }

    public void show() {
        this.frame.setVisible(true);
        this.frame.revalidate();
        this.frame.repaint();
    }

    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar(0);
        toolbar.setFloatable(false);
        final String s = ProjectWindow.strings[40];
        final String fallback = null;
        int iconSize = AppPaths2.getIconSize();
        if (iconSize <= 0) {
            iconSize = 32;
        }
        final String s2 = ProjectWindow.strings[29];
        final String s3 = ProjectWindow.strings[52];
        final String s4 = ProjectWindow.strings[5];
        final String s5 = ProjectWindow.strings[105];
        final Messages messages = new Messages(ProjectWindow.strings[54]);
        final ExportAction property = new ExportAction(this, "");
        final JRadioButton toolbarButton = ButtonFactory.createToggleButton(Messages.DEFAULT, s2, s3, s4, s5, s, fallback, property, messages, iconSize);
        toolbarButton.setSelected(ProjectWindow.alwaysOnTop);
        toolbar.add(toolbarButton);
        toolbar.add(this.createSeparator());
        final String s6 = ProjectWindow.strings[64];
        final String s7 = ProjectWindow.strings[101];
        final String s8 = ProjectWindow.strings[20];
        final String s9 = ProjectWindow.strings[30];
        final Messages messages2 = new Messages(ProjectWindow.strings[25]);
        toolbar.add(ButtonFactory.createButton(null, s6, s7, s8, s9, s, fallback, ButtonFactory.toAction(this::importFiles), messages2, iconSize));
        if (Environment.isAdvancedMode()) {
            final Messages messages3 = new Messages(ProjectWindow.strings[31]);
            toolbar.add(ButtonFactory.createButton(null, s6, s7, s8, s9, s, fallback, ButtonFactory.toAction(this::openFiles), messages3, iconSize));
        }
        toolbar.add(this.createSeparator());
        final String s10 = ProjectWindow.strings[96];
        final String s11 = ProjectWindow.strings[26];
        final String s12 = ProjectWindow.strings[6];
        final String s13 = ProjectWindow.strings[107];
        final Messages messages4 = new Messages(ProjectWindow.strings[37]);
        final JButton component4 = ButtonFactory.createButton(null, s10, s11, s12, s13, s, fallback, ButtonFactory.toAction(() -> { final ScanResultFrame scanResultFrame = new ScanResultFrame(this.frame, this.controller); scanResultFrame.show(); }), messages4, iconSize);
        component4.setName(ProjectWindow.strings[81]);
        if (this.controller.getResults() == null) {
            component4.setEnabled(false);
        }
        toolbar.add(component4);
        this.selectAllEnabled = false;
        final JCheckBox selector = new JCheckBox(ProjectWindow.strings[39]);
        selector.addActionListener(e -> this.selectAllEnabled = selector.isSelected());
        toolbar.add(selector);
        toolbar.add(Box.createHorizontalGlue());
        final double rightValue = Preferences.getRightValue();
        final SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel(rightValue, 1.0, 10.0, 1.0);
        spinnerModel2.addChangeListener(e -> this.applyRightValue(spinnerModel2.getValue().toString()));
        toolbar.add(new JLabel(ProjectWindow.strings[66]));
        final JSpinner spinner = new JSpinner(spinnerModel2);
        spinner.setMaximumSize(new Dimension(150, 25));
        toolbar.add(spinner);
        final double leftValue = Preferences.getLeftValue();
        final SpinnerNumberModel spinnerModel4 = new SpinnerNumberModel(leftValue, 1.0, 20.0, 1.0);
        spinnerModel4.addChangeListener(e -> this.applyLeftValue(spinnerModel4.getValue().toString()));
        toolbar.add(new JLabel(ProjectWindow.strings[17]));
        final JSpinner spinner2 = new JSpinner(spinnerModel4);
        spinner2.setMaximumSize(new Dimension(150, 25));
        toolbar.add(spinner2);
        final NamedValue namedValue = new NamedValue(this.buildReport());
        toolbar.add(ButtonFactory.createButton(Messages.DEFAULT, ProjectWindow.strings[34], ProjectWindow.strings[0], ProjectWindow.strings[0], ProjectWindow.strings[0], s, fallback, null, namedValue, iconSize));
        return toolbar;
    }

    private void applyLeftValue(final String valueString) {
        try {
            Preferences.setLeftValue(Double.parseDouble(valueString));
        }
        catch (NumberFormatException ex) {
            Log.LOGGER.error(ProjectWindow.strings[74] + valueString + ProjectWindow.strings[22]);
        }
    }

    private void applyRightValue(final String valueString) {
        try {
            Preferences.setRightValue(Double.parseDouble(valueString));
        }
        catch (NumberFormatException ex) {
            Log.LOGGER.error(ProjectWindow.strings[62] + valueString + ProjectWindow.strings[42]);
        }
    }

    private JToolBar.Separator createSeparator() {
        return new JToolBar.Separator(new Dimension(30, 10));
    }

    @Override
    public boolean consumesKey(final KeyEvent keyEvent) {
        if (this.locked) {
            switch (keyEvent.getKeyCode()) {
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        return this.inputField.hasFocus();
    }

    @Override
    public boolean isEditable() {
        return !this.locked;
    }

    @Override
    public JFrame get() {
        return this.frame;
    }

    private void openFiles() {
        final List list = new ArrayList();
        list.add(new FileChooser.ExtensionFilter(ProjectWindow.strings[93], ProjectWindow.strings[104], ProjectWindow.strings[45]));
        final FileSelection selection = FileChooserBuilder.show(ChooserMode.OPEN_ONE, lastDirectory, null, list, null, new Messages(ProjectWindow.strings[77]));
        if (!selection.isApproved()) {
            return;
        }
        final Project project = AppContext2.currentProject();
        final File file = selection.getFile();
        final String questionDialog = this.askInputText();
        if (file == null || !file.isFile() || !file.exists()) {
            return;
        }
        final List<FileEntry> entries = FileEntry.readAll(file.toPath());
        if (CollectionUtils.isEmpty(entries)) {
            Log.LOGGER.error(CollectionUtils.format(ProjectWindow.strings[8], new Object[] { file }));
            return;
        }
        final Map hashMap = new HashMap();
        final DocumentRef entity = this.resolveDocument(project, questionDialog);
        final List list2 = new ArrayList();
        int n = 0;
        for (final FileEntry fileEntry : entries) {
            if (fileEntry == null) {
                ++n;
            }
            else {
                final boolean imported = this.controller.importEntry(fileEntry, project, hashMap);
                if (imported) {
                    continue;
                }
                list2.add(fileEntry.getName());
            }
        }
        for (final ItemKind itemKind : ItemKind.values()) {
            final List list3 = (List)hashMap.get(itemKind);
            this.controller.applyImported(itemKind, entity, list3);
        }
        if (n > 0) {
            Log.LOGGER.warn(n + ProjectWindow.strings[78]);
        }
        final int size = list2.size();
        if (size > 0) {
            Log.LOGGER.warn(size + ProjectWindow.strings[47]);
            final String s = (String)list2.stream().limit(5L).collect(Collectors.joining(ProjectWindow.strings[63]));
            if (size > 5) {
                Log.LOGGER.warn(CollectionUtils.format(ProjectWindow.strings[92], new Object[] { s, size - 5 }));
            }
            else {
                Log.LOGGER.warn(ProjectWindow.strings[106] + s + "");
            }
        }
        Log.LOGGER.info(ProjectWindow.strings[7] + file.toString());
        entity.getNotifier().fireChange(ChangeType.STRUCTURE_MODIFIED, entity, false, null);
    }

    private String askInputText() {
        final JPanel panel = new JPanel();
        panel.add(new JLabel(Messages.format(ProjectWindow.strings[53], new Object[0])));
        this.inputField.setText("");
        panel.add(this.inputField);
        final int showConfirmDialog = JOptionPane.showConfirmDialog(this.frame, panel, Messages.format(ProjectWindow.strings[79], new Object[0]), 0);
        return (showConfirmDialog == 0) ? this.inputField.getText() : "";
    }

    private void importFiles() {
        final List list = new ArrayList();
        list.add(new FileChooser.ExtensionFilter(ProjectWindow.strings[24], ProjectWindow.strings[46]));
        final FileSelection selection = FileChooserBuilder.show(ChooserMode.OPEN_MULTIPLE, ProjectWindow.lastDirectory, null, list, null, new Messages(ProjectWindow.strings[99]));
        if (!selection.isApproved()) {
            return;
        }
        if (selection.getFile() == null) {
            return;
        }
        final Project project = AppContext2.currentProject();
        ProjectWindow.lastDirectory = selection.getFile().getParentFile();
        final String questionDialog = this.askInputText();
        final DocumentRef doc = this.resolveDocument(project, questionDialog);
        final Editor editor = (Editor)this.project.getEditor();
        final ProgressDialog progressDialog = new ProgressDialog(editor);
        progressDialog.setHeading(Messages.format(ProjectWindow.strings[94], new Object[0]));
        final Consumer<Float> progressConsumer = f -> {
            progressDialog.setProgress(f);
            progressDialog.setStatus(Messages.format(ProjectWindow.strings[15], new Object[0]));
        };
        if (this.controller == null) {
            return;
        }
        editor.showProgress(progressDialog);
        progressDialog.display();
        CompletableFuture.runAsync(() -> this.controller.importAll(selection.getFiles(), doc, this.selectAllEnabled, progressConsumer)).thenApplyAsync(ignored -> {
            final ScanResultFrame scanResultFrame = new ScanResultFrame(this.frame, this.controller);
            scanResultFrame.show();
            this.controller.getResults().update(this.controller.getAdded(), this.controller.getUpdated(), this.controller.getSkipped());
            for (final Component component : this.toolBar.getComponents()) {
                // Separators, labels and spinners carry no name
                if (ProjectWindow.strings[2].equals(component.getName())) {
                    if (!component.isEnabled()) {
                        component.setEnabled(true);
                    }
                }
            }
            progressDialog.setStatus(Messages.format(ProjectWindow.strings[16], new Object[0]));
            editor.hideProgress(progressDialog);
            return true;
        });
    }

    private DocumentRef resolveDocument(final Project project, final String s) {
        final ElementType tagElements = ElementType.TagElements;
        final PropertyMap columns = Columns.forType(tagElements);
        final Item3 items = project.getItems();
        final Balance balance = items.createElement(tagElements.getId(), tagElements.getName(), 0L, columns);
        if (CollectionUtils.isBlank(s)) {
            return balance.getDefaultDocument();
        }
        return balance.getDocuments().create(s, 0, balance.getKey(), null);
    }

    public String buildReport() {
        final String title = Messages.format(ProjectWindow.strings[80], new Object[0]);
        final String s = ProjectWindow.strings[87];
        final String string = s + ProjectWindow.strings[73];
        String report = ProjectWindow.strings[49] + ProjectWindow.strings[38] + ProjectWindow.strings[11] + ProjectWindow.strings[12] + ProjectWindow.strings[67] + ProjectWindow.strings[103] + ProjectWindow.strings[18] + ProjectWindow.strings[68] + ProjectWindow.strings[95] + title + ProjectWindow.strings[90] + ProjectWindow.strings[70] + ProjectWindow.strings[27] + Messages.format(ProjectWindow.strings[108], new Object[0]) + string + ProjectWindow.strings[55];
        final String primary = String.format(ProjectWindow.strings[41], Config.getPrimaryFactor());
        final String secondary = String.format(ProjectWindow.strings[36], Config.getSecondaryFactor());
        report = report + ProjectWindow.strings[3] + this.lookupDescription(ProjectWindow.strings[50]) + ProjectWindow.strings[35] + s + Messages.format(ProjectWindow.strings[59], new Object[] { ProjectWindow.strings[48], secondary }) + string + ProjectWindow.strings[84] + this.lookupDescription(ProjectWindow.strings[100]) + ProjectWindow.strings[69] + s + Messages.format(ProjectWindow.strings[57], new Object[] { ProjectWindow.strings[88], primary, secondary }) + string + ProjectWindow.strings[84] + this.lookupDescription(ProjectWindow.strings[102]) + ProjectWindow.strings[69] + s + Messages.format(ProjectWindow.strings[61], new Object[] { ProjectWindow.strings[28], primary }) + string;
        final String currentLanguage = getLanguage();
        report = report + ProjectWindow.strings[85] + ProjectWindow.strings[86] + ProjectWindow.strings[97] + ProjectWindow.strings[51] + Messages.format(ProjectWindow.strings[13], new Object[0]) + string + ProjectWindow.strings[98] + ProjectWindow.strings[84] + this.lookupDescription(ProjectWindow.strings[1]) + ProjectWindow.strings[69] + s + Messages.format(ProjectWindow.strings[43], new Object[] { ProjectWindow.strings[4] }) + string + ProjectWindow.strings[84] + this.lookupDescription(ProjectWindow.strings[32]) + ProjectWindow.strings[69] + s + Messages.format(ProjectWindow.strings[9], new Object[] { ProjectWindow.strings[72] }) + string + ProjectWindow.strings[86] + ProjectWindow.strings[86] + ProjectWindow.strings[97] + ProjectWindow.strings[51] + Messages.format(ProjectWindow.strings[19], new Object[0]) + ProjectWindow.strings[86] + Messages.format(ProjectWindow.strings[83], new Object[0]) + string + ProjectWindow.strings[111] + ProjectWindow.strings[91];
        if (currentLanguage == null) {
            Diagnostics.report(new int[1]);
        }
        return report;
    }

    private String lookupDescription(final String s) {
        final String iconName = (String)Config.iconNames.get((Object)s);
        final String description = IconLoader.load("", iconName, 32).getDescription();
        if (description != null) {
            return description.replace(ProjectWindow.strings[82], ProjectWindow.strings[110]);
        }
        Log.LOGGER.error(ProjectWindow.strings[44] + s);
        return "";
    }

    public static void setLanguage(final String language) {
        ProjectWindow.language = language;
    }

    public static String getLanguage() {
        return ProjectWindow.language;
    }

    static {
        // Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
        final String[] decoded = new String[112];
        int n = 0;
        setLanguage("");
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 60;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (encoded.isEmpty()) break;
            final char[] charArray = encoded.substring(position, position + chunkLength).toCharArray();
            int n6 = 0;
            do {
                final char c = charArray[n6];
                char c2;
                switch (n6 % 7) {
                case 0:
                    c2 = '3';
                    break;
                case 1:
                    c2 = 'o';
                    break;
                case 2:
                    c2 = '\u001f';
                    break;
                case 3:
                    c2 = '{';
                    break;
                case 4:
                    c2 = '.';
                    break;
                case 5:
                    c2 = '\'';
                    break;
                default:
                    c2 = '\u0016';
                    break;
                }
                charArray[n6] = (char)(c ^ (key ^ c2));
                ++n6;
            } while (n6 < charArray.length);
            decoded[n++] = new String(charArray).intern();
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 45;
            secondBlock = true;
        }
        strings = decoded;
        lastDirectory = null;
        alwaysOnTop = false;
        windowSize = new Dimension(1000, 800);
        defaultTags = new String[] {strings[33]};
    }
}
