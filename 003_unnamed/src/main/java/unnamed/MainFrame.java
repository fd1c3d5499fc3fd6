/*
 * The application's main window. A static initializer first rebuilds a table of strings, and the
 * rest of the class reads that table by fixed index for titles, setting keys, layout constraints
 * and file filters. The constructor claims the single instance and creates a Project3 controller
 * over the given AppContext3. It then builds up to eight tree tables, each with a search panel,
 * plus a scrolling LayoutPanel and PagePanel, a toolbar of actions, and a tabbed pane whose tab
 * positions are kept in tabIndexes. After that, clock callbacks from the controller copy its
 * calendar into the layout panel and resize it, and file-selection callbacks load a project file.
 * Row context menus come from a menu source that the constructor installs and that is fed by the
 * static helpers below.
 */
package unnamed;

import app.dialog.ClassNames;
import app.dialog.CoordinateDialog;
import g.d_2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;
import pov.RvMslPackAction;
import view.gen.RvPointCloudWindow;

/**
 * Main application window: a tool bar above a tabbed pane of tree tables.
 */
public class MainFrame extends JFrame implements ClockListener, ViewListener {

    public static final boolean ENABLED = true;
	
    public static final String configPath;
    /**
     * Vertical scroll unit, set to 30 in the static initializer. Both scroll panes use it, and
     * onClockTick and onClockSync apply it again, so a new value takes effect on the next tick.
     */
    public static int scrollUnitIncrement;

    /**
     * These file filters are built in the static initializer as
     * FileNameExtensionFilter(description, extensions...). The first table entry is the
     * description and the rest are accepted extensions; secondaryFilter is the only one that gets
     * two extensions.
     */
    public static final FileFilter primaryFilter;

    public static final FileFilter secondaryFilter;

    public static final FileFilter tertiaryFilter;

    public static final FileFilter quaternaryFilter;

    public static final FileFilter quinaryFilter;

    public static final FileFilter senaryFilter;

    /** The filter of an item group's export file (LayoutCommands): which of the six it is, the hidden texts don't say. */
    public static final FileFilter exportFilter;

    /** The filter of a day's export file (DialogActions): as for {@link #exportFilter}, the hidden texts don't say which. */
    public static final FileFilter documentFilter;

    /**
     * Column names that the first table's search panel uses when no stored setting overrides them.
     * fallbackColumns plays the same role for every other table.
     */
    protected static final String[] defaultColumns;
    protected static final String[] fallbackColumns;

    /**
     * Filled once by the static initializer and then read by fixed index everywhere in this class.
     * The order of entries is set by the encoded data, so an index only has meaning against that
     * data.
     */
    private static final String[] strings;

    // Decodes the string table used throughout this class.
    static {
        // Room for exactly 206 results. decodedCount is incremented once per finished segment, so
        // data with more segments would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[206];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first segment, fixed here at 17. Every later segment's length is read from
        // the character that sits just before it, so the data is a run of length-prefixed segments
        // after an unprefixed first one.
        char chunkLength = '\u0011';
        // Starts one before the data because the top of the outer loop increments offset before
        // taking a substring. After each segment, offset moves onto the next length character, and
        // the increment then steps past it to the segment's first character.
        int offset = -1;
        outer: while (true) {
            int seed = 37;
            offset++;
            if (encoded.isEmpty()) break;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // Mode -1 marks the first block, and the default branch of the switch below handles
            // it. Mode 0 marks the second block, whose case ends the whole loop once its data runs
            // out.
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                int modeCopy = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int cursor = 0;
                int bound = charCount;
                char[] buffer = chars;
                int key = seed;
                int scanning;
                // Both settings end up in the same place. With scanning 0 the first character is
                // transformed right away; with scanning 1 the bound check runs first, finds cursor
                // 0 below the bound, clears scanning, and then transforms.
                if (charCount <= 1) {
                    scanning = 0;
                } else {
                    scanning = 1;
                }
                while (true) {
                    if (scanning != 0) {
                        int boundCopy = bound;
                        char[] bufferAlias = buffer;
                        int keyCopy = key;
                        bound = boundCopy;
                        // The cursor has reached the chunk's length, so every character has been
                        // transformed in place and the buffer holds the finished value. Interning
                        // makes equal results share one String instance.
                        if (boundCopy <= cursor) {
                            String value = new String(buffer).intern();
                            int boundAgain = bound;
                            // Both branches store the value and advance offset past the segment to
                            // the next length character. They differ only when the data runs out:
                            // mode 0 leaves the outer loop, and the default branch swaps in the
                            // second block.
                            switch (mode) {
                                case 0:
                                    {
                                        decoded[decodedCount++] = value;
                                        if ((offset += chunkLength) < encodedLength) {
                                            chunkLength = encoded.charAt(offset);
                                            break;
                                        }
                                        break outer;
                                    }
                                default:
                                    decoded[decodedCount++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\t';
                                    offset = -1;
                                    break;
                            }
                            // The second block uses key 96 and mode 0, so when its data runs out,
                            // case 0 ends decoding through break outer.
                            seed = 96;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        scanning = 0;
                        continue;
                    }
                    int mixKey = key;
                    char[] source = buffer;
                    int index = cursor;
                    while (true) {
                        char[] target = source;
                        int targetIndex = index;
                        int keyValue = mixKey;
                        char original = source[index];
                        int salt;
                        // Salt depends on the position inside the segment, cycling every 7
                        // characters. For example, position 8 gives 8 % 7 = 1, so the salt is 77;
                        // with the first key 37 the mask is 37 ^ 77 = 104, and that character is
                        // XORed with 104.
                        switch (cursor % 7) {
                            case 0:
                                salt = 22;
                                break;
                            case 1:
                                salt = 77;
                                break;
                            case 2:
                                salt = 92;
                                break;
                            case 3:
                                salt = 115;
                                break;
                            case 4:
                                salt = 87;
                                break;
                            case 5:
                                salt = 28;
                                break;
                            default:
                                salt = 54;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ salt));
                        cursor++;
                        // key is always the seed (37 or 96), so this test always passes. Each
                        // character is transformed exactly once before control returns to the
                        // bound check at the top of the inner loop.
                        if (key != 0) {
                            scanning = 1;
                            break;
                        }
                        mixKey = key;
                        source = buffer;
                        index = key;
                    }
                }
            }
        }
        // strings must be assigned before any of the lines below, because every later static field
        // is read out of this table.
        strings = decoded;
        // Taken from a fixed table entry. Nothing else in this class reads it.
        configPath = MainFrame.strings[28];
        MainFrame.scrollUnitIncrement = 30;
        String[] table = MainFrame.strings;
        // Argument order matters: the first entry becomes the filter's description and the
        // remaining entries are the extensions it accepts.
        primaryFilter = new FileNameExtensionFilter(table[25], table[103]);
        secondaryFilter = new FileNameExtensionFilter(table[73], table[89], table[51]);
        tertiaryFilter = new FileNameExtensionFilter(table[8], table[6]);
        quaternaryFilter = new FileNameExtensionFilter(table[131], table[46]);
        quinaryFilter = new FileNameExtensionFilter(table[90], table[81]);
        senaryFilter = new FileNameExtensionFilter(table[30], table[89]);
        // Both names refer to the same object as primaryFilter, not a copy, so all three always
        // accept the same files.
        exportFilter = primaryFilter;
        documentFilter = primaryFilter;
        defaultColumns = new String[]{table[101], table[50]};
        fallbackColumns = new String[]{table[142]};
    }
    
    /**
     * Created in createToolBar. Its initial selection mirrors the frame's always-on-top state at
     * the moment the toolbar is built.
     */
    JRadioButton alwaysOnTopButton;
    /**
     * Set once, inside the constructor's synchronized block. A second construction throws
     * IllegalStateException even if the first constructor failed partway, because the field is
     * assigned before any other setup.
     */
    private static MainFrame instance;
    /**
     * Starts as an empty PropertyMap and is replaced by the constructor's properties argument.
     * lastSegment and joinSegmentsExceptLast look up their keys here, and both return an empty
     * result only when this is null.
     */
    private PropertyMap settings = new PropertyMap();
    private JScrollPane scrollPane;
    /**
     * Holds the controller's result from the last loadProjectFile call. It stays false when no
     * load reached the controller.
     */
    boolean loaded = false;
    private JTabbedPane tabbedPane;
    /**
     * Maps a tab title to its position in tabbedPane. Positions depend on the ColumnRegistry flags
     * checked in the constructor, so code must look a tab up here rather than assume a fixed
     * index.
     */
    private HashMap< String, Integer > tabIndexes = new HashMap<>();
    private LayerTable tableOne;
    private ItemTable tableTwo;
    private RangeTable tableThree;
    private PathTreeTable tableFour;
    private ViewController tableFive;
    private DocumentTable tableSix;
    private NodeTable tableSeven;
    /**
     * Built only when ColumnRegistry.isExtended() is true, otherwise null. The loop that attaches
     * context menus skips null tables for that reason.
     */
    private SubmenuHost tableEight;
    JButton toggleButton;
    /**
     * Default delay between frames, about 1/60 s in nanoseconds. The constructor overwrites it
     * through setFrameRate(30) before IntervalController is created from it.
     */
    private long frameDelayNanos = 16666667L;

    /**
     * contentPanel, project, controller, secondaryPanel and session are all filled during the
     * constructor. Callers that run before construction finishes see null.
     */
    public LayoutPanel getContentPanel() {
        return contentPanel;
    }

    public AppContext3 getProject() {
        return project;
    }

    public Project3 getController() {
        return controller;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public HashMap< String, Integer > getTabIndexes() {
        return tabIndexes;
    }

    public LayerTable getTableOne() {
        return tableOne;
    }

    public ItemTable getTableTwo() {
        return tableTwo;
    }

    public PathTreeTable getTableFour() {
        return tableFour;
    }

    public ViewController getTableFive() {
        return tableFive;
    }

    public PagePanel getSecondaryPanel() {
        return secondaryPanel;
    }

    public IntervalController getSession() {
        return session;
    }

    public NodeTable getTableSix() {
        return tableSeven;
    }

    public SubmenuHost getTableSeven() {
        return tableEight;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public boolean isLoaded() {
        return loaded;
    }
	
	/**
	 * Clamps the rate to 0.1–60 frames per second and stores one frame's length in nanoseconds.
	 * For example, 30 fps gives about 33,333,333 ns, 120 is clamped to 60 and gives about
	 * 16,666,667 ns, and 0.05 is clamped to 0.1 and gives 10,000,000,000 ns. Only the constructor
	 * calls it, before session is created, so a later call would not reach the IntervalController.
	 */
	private void setFrameRate(final float framesPerSecond) {
		final float clampedFps = CollectionUtils.clamp(framesPerSecond, 0.1F, 60.0F);
		final long delayNanos = (long)(1.0F / clampedFps * 1E09F);
		frameDelayNanos = delayNanos;
    }

    /**
     * Looks up a setting by key, splits its text with a table entry used as a regular expression,
     * and returns the last piece. String.split drops trailing empty pieces, so a value ending in
     * the separator yields the piece before it. A key that has no setting fails on the cast or
     * replace call.
     */
    public String lastSegment(final String input) {
		if (settings == null) {
			return "";
		}

		String normalized = ((String) settings.get(input)).replace("", "");

		// A single-piece value, with no separator, comes back whole.
		String[] parts = normalized.split(strings[ 130 ]);
		return parts[parts.length - 1];
	}

	/**
	 * Returns the same setting's pieces with the last one left out. It starts from piece 0 and the
	 * loop appends pieces 1 through length-2. For three pieces, pieces 0 and 1 are kept. For one
	 * piece the loop never runs and piece 0 is returned, so lastSegment and this method give the
	 * same text for values without a separator.
	 */
	public String joinSegmentsExceptLast(final String input) {
		if (settings == null) {
			return "";
		}

		String normalized = ((String) settings.get(input)).replace("", "");

		// Splits with a different table entry than lastSegment does.
		String[] parts = normalized.split(strings[ 135 ]);
		String result = parts[0];

		for (int i = 1; i < parts.length - 1; i++) {
			result += "" + parts[i];
		}

		return result + "";
	}
	
    public static MainFrame getInstance() {
        return instance; // returns null until constructor runs
    }

    /**
     * Builds the main toolbar. An always-on-top toggle comes first, then a disabled spacer, then
     * action buttons that are included or left out according to the ColumnRegistry flags, then
     * fixed-label buttons that open tools. Labels come from lastSegment and tooltips from
     * joinSegmentsExceptLast, so this must run after the constructor has assigned settings.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);

        
        // The lambdas and actions below receive self explicitly as the owner frame for their
        // dialogs.
        MainFrame self = this;
        
        String always = strings[ 200 ];
        String stayTip = strings[ 161 ];
        String stay = strings[ 158 ];
        String top = strings[ 70 ];
        String on = strings[ 47 ];
        Messages alwaysOnTopMessages = new Messages(strings[ 154 ]);
        AlwaysOnTopAction af = new AlwaysOnTopAction(this, "", self);
        alwaysOnTopButton = ButtonFactory.createToggle(null, stayTip, stay, top, on, always, null, af, alwaysOnTopMessages, 32);
        // Reads the frame's current state so that the toggle does not start out of step with the
        // window.
        alwaysOnTopButton.setSelected(self.isAlwaysOnTop());
        toolBar.add(alwaysOnTopButton);

        // A blank, disabled button that only adds space after the toggle.
        JButton spacer = ButtonFactory.create(Messages.DEFAULT, "", "", "", "", "", "", null, null, 32);
        spacer.setEnabled(false);
        toolBar.add(spacer);

        // Open, export, import, refresh and reset appear only when isPrimary() is true. Save,
        // validate and clear appear unless isLegacy() is true.
        if(ColumnRegistry.isPrimary()) {
            String open = lastSegment(strings[ 72 ]);
            String openTip = joinSegmentsExceptLast(strings[ 32 ]);
            Messages openMessages = new Messages(strings[ 201 ]);
            OpenAction act = new OpenAction(this, "", self);
            JButton btn = ButtonFactory.create(Messages.DEFAULT, open, open, open, open, openTip, null, act, openMessages, 32);
            toolBar.add(btn);
        }

        if(!ColumnRegistry.isLegacy()) {
            String save = lastSegment(strings[ 55 ]);
            String saveTip = joinSegmentsExceptLast(strings[ 82 ]);
            Messages saveMessages = new Messages(strings[ 9 ]);
            SaveAction act = new SaveAction(this, "", self);
            JButton btn = ButtonFactory.create(Messages.DEFAULT, save, save, save, save, saveTip, null, act, saveMessages, 32);
            toolBar.add(btn);
        }

        if(ColumnRegistry.isPrimary()) {
            String exportText = lastSegment(strings[ 21 ]);
            String exportTip = joinSegmentsExceptLast(strings[ 143 ]);
            Messages exportMessages = new Messages(strings[ 188 ]);
            TableExportAction ex = new TableExportAction(this, "", self);
            JButton exportBtn = ButtonFactory.create(Messages.DEFAULT, exportText, exportText, exportText, exportText, exportTip, null, ex, exportMessages, 32);
            toolBar.add(exportBtn);
        }

        if(ColumnRegistry.isPrimary()) {
            String importText = lastSegment(strings[ 0 ]);
            String importTip = joinSegmentsExceptLast(strings[ 167 ]);
            Messages exportLabel = new Messages(strings[ 170 ]);
            ImportAction importAction = new ImportAction(this, "", self);
            JButton importBtn = ButtonFactory.create(Messages.DEFAULT, importText, importText, importText, importText, importTip, null, importAction, exportLabel, 32);
            toolBar.add(importBtn);
        }

        if(!ColumnRegistry.isLegacy()) {
            String validateText = lastSegment(strings[ 92 ]);
            String validateTip = joinSegmentsExceptLast(strings[ 121 ]);
            Messages importLabel = new Messages(strings[ 40 ]);
            ValidateAction validateAction = new ValidateAction(this, "", self);
            JButton validateBtn = ButtonFactory.create(Messages.DEFAULT, validateText, validateText, validateText, validateText, validateTip, null, validateAction, importLabel, 32);
            toolBar.add(validateBtn);
        }

        if(ColumnRegistry.isPrimary()) {
            String refreshText = lastSegment(strings[ 196 ]);
            String refreshTip = joinSegmentsExceptLast(strings[ 162 ]);
            Messages refreshMessages = new Messages(strings[ 11 ]);
            // RefreshAction, UndoAction, RedoAction and HelpAction are built without the self
            // argument that most other actions receive.
            RefreshAction refreshAction = new RefreshAction(this, "");
            JButton refreshBtn = ButtonFactory.create(Messages.DEFAULT, refreshText, refreshText, refreshText, refreshText, refreshTip, null, refreshAction, refreshMessages, 32);
            toolBar.add(refreshBtn);

            String resetText = lastSegment(strings[ 159 ]);
            String resetTip = joinSegmentsExceptLast(strings[ 205 ]);
            Messages resetMessages = new Messages(strings[ 91 ]);
            ResetAction resetAction = new ResetAction(this, "", self);
            JButton resetBtn = ButtonFactory.create(Messages.DEFAULT, resetText, resetText, resetText, resetText, resetTip, null, resetAction, resetMessages, 32);
            toolBar.add(resetBtn);
        }

        // Copy and paste appear only in the extended configuration. They use the same table entry
        // (205) for label and tooltip, which is also the reset tooltip key.
        if(ColumnRegistry.isExtended()) {
            String copyText = lastSegment(strings[ 205 ]);
            String copyTip = joinSegmentsExceptLast(strings[ 205 ]);
            Messages copyMessages = new Messages(strings[ 180 ]);
            CopyAction act = new CopyAction(this, "", self);
            JButton btn = ButtonFactory.create(Messages.DEFAULT, copyText, copyText, copyText, copyText, copyTip, null, act, copyMessages, 32);
            toolBar.add(btn);

            String pasteText = lastSegment(strings[ 205 ]);
            String pasteTip = joinSegmentsExceptLast(strings[ 205 ]);
            Messages pasteMessages = new Messages(strings[ 2 ]);
            PasteAction paste = new PasteAction(this, "", self);
            JButton pasteBtn = ButtonFactory.create(Messages.DEFAULT, pasteText, pasteText, pasteText, pasteText, pasteTip, null, paste, pasteMessages, 32);
            toolBar.add(pasteBtn);
        }

        // Undo, redo and help are added in every configuration, whatever the ColumnRegistry flags.
        String undo = lastSegment(strings[ 4 ]);
        String undoTip = joinSegmentsExceptLast(strings[ 36 ]);
        Messages undoMessages = new Messages(strings[ 13 ]);
        UndoAction undoAction = new UndoAction(this, "");
        JButton undoBtn = ButtonFactory.create(Messages.DEFAULT, undo, undo, undo, undo, undoTip, null, undoAction, undoMessages, 32);
        toolBar.add(undoBtn);

        String redo = lastSegment(strings[ 14 ]);
        String redoTip = joinSegmentsExceptLast(strings[ 115 ]);
        Messages redoMessages = new Messages(strings[ 16 ]);
        RedoAction redoAction = new RedoAction(this, "");
        JButton redoBtn = ButtonFactory.create(Messages.DEFAULT, redo, redo, redo, redo, redoTip, null, redoAction, redoMessages, 32);
        toolBar.add(redoBtn);

        if(!ColumnRegistry.isLegacy()) {
            String clean = lastSegment(strings[ 148 ]);
            String cleanTip = joinSegmentsExceptLast(strings[ 80 ]);
            Messages clearMessages = new Messages(strings[ 87 ]);
            ClearAction clearAction = new ClearAction(this, "", self);
            JButton clearBtn = ButtonFactory.create(Messages.DEFAULT, clean, clean, clean, clean, cleanTip, null, clearAction, clearMessages, 32);
            toolBar.add(clearBtn);
        }

        String helpText = lastSegment(strings[ 204 ]);
        String helpTip = joinSegmentsExceptLast(strings[ 79 ]);
        Messages helpMessages = new Messages(strings[ 65 ]);
        HelpAction helpAction = new HelpAction(this, "");
        JButton helpBtn = ButtonFactory.create(Messages.DEFAULT, helpText, helpText, helpText, helpText, helpTip, null, helpAction, helpMessages, 32);
        toolBar.add(helpBtn);
        // From here on the buttons are plain JButtons made by createButton, with fixed French
        // labels and no tooltip.
        toolBar.add(createButton("Préférences", null, new PreferencesAction(this, "")));
        toolBar.add(createButton("Décalages", null, e -> new ObjectEditor(getController(), null).setVisible(true)));
        toolBar.add(createButton("Index de points", null, e -> EventQueue.invokeLater(new WindowLauncher())));

        toolBar.add(createButton("Ouvrir un nuage de points", null, e -> RvPointCloudWindow.open(self)));
        toolBar.add(createButton("Empaqueter / dépaqueter une station", null, e -> RvMslPackAction.open(self)));
        toolBar.add(createButton("Rapport HTML", null, e -> new ReportGenerator(AppContext3.getCurrent().getProject()).build()));
        toolBar.add(createButton("Enregistrer un son", null, e -> new RecordDialog(self)));
        toolBar.add(createButton("Éléments", null, e -> MainWindow.launch(AppContext3.getInstance())));
        // Reuses the existing MainWindow4 instance when there is one; otherwise it builds a new
        // one with empty property maps and the data directory from AppPaths2. Either way, the
        // window is then shown.
        toolBar.add(createButton("Résultats de détection", null, e -> (MainWindow4.getInstance() != null ? MainWindow4.getInstance() : new MainWindow4(AppContext3.getInstance(), new PropertyMap(), AppPaths2.getInstance().getDataDirectory(), new PropertyMap())).setShown(true)));
        toolBar.add(createButton("Bibliothèque d'objets", null, e -> new TreeTableDialog2(self, AppContext3.getCurrent(), AppContext.getInstance(), new ResourceLocator(), null).build().showDialog()));
        toolBar.add(createButton("Importer un scan", null, e -> new ScanImportDialog(self, MatrixFactory.compose(), FileType.PANO, "scan")));
        toolBar.add(createButton("Options d'affichage", null, e -> {
            JDialog dialog = new JDialog(self, false);
            dialog.add(new MainOptionsPanel(AppContext3.getCurrent()));
            dialog.pack();
            dialog.setVisible(true);
        }));
        toolBar.add(createButton("Outils de la vue 3D", null, e -> {
            JDialog dialog = new JDialog(self, false);
            dialog.setLayout(new javax.swing.BoxLayout(dialog.getContentPane(), javax.swing.BoxLayout.Y_AXIS));
            dialog.add(new RadioPanel(AppContext4.getContext(), 32));
            dialog.add(new ToolSelectorPanel(AppContext.getInstance(), 32));
            dialog.add(new ToolbarPanel(AppContext.getInstance(), 32));
            dialog.pack();
            dialog.setVisible(true);
        }));
        // Builds a non-modal form of editors for the render settings from RenderSettingsHandler's
        // options.
        toolBar.add(createButton("Options de rendu", null, e -> {
            RenderSettingsHandler handler = new RenderSettingsHandler();
            JPanel form = new JPanel(new java.awt.GridLayout(0, 1));
            // A group option is opened one level deep and any other option is taken on its own.
            // Only ItemAction rows get a field. GridLayout(0, 1) stacks the fields in one column,
            // with as many rows as needed.
            for (RowItem row : handler.getOptions())
                for (RowItem item : row instanceof GroupOption group ? group.getRows() : List.of(row))
                    if (item instanceof ItemAction action)
                        form.add(action.createField().getComponent());
            form.add(handler.label);
            JDialog dialog = new JDialog(self, false);
            dialog.add(new JScrollPane(form));
            dialog.pack();
            dialog.setVisible(true);
        }));
        // Asks for an image and cuts it into tiles in a sibling folder named after the file plus
        // "_tiles". For example, /data/pano.jpg goes to /data/pano.jpg_tiles.
        toolBar.add(createButton("Tuiles d'une image", null, e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(self) == JFileChooser.APPROVE_OPTION) {
                File image = chooser.getSelectedFile();
                TileRenderer renderer = new TileRenderer(0, image.getName(), FileType.PANO, image,
                        image.toPath().resolveSibling(image.getName() + "_tiles"));
                new BackgroundTask() {
                    // Tiling runs off the event thread. The task's result is 0 when generateTiles
                    // reports success and 1 otherwise.
                    @Override
                    public Integer doInBackground() {
                        super.doInBackground();
                        return renderer.generateTiles(this) ? 0 : 1;
                    }
                }.execute();
            }
        }));
        toolBar.add(createButton("Visionneuse d'images", null, e -> { JFileChooser chooser = new JFileChooser(); if (chooser.showOpenDialog(self) == JFileChooser.APPROVE_OPTION) ViewerWindow.open(chooser.getSelectedFile().toPath()); }));
        toolBar.add(createButton("Importer des fichiers", null, e -> ImportDialog2.showImport(self, AppContext3.getInstance(), AppContext.current())));
        // Copies the files of a chosen path into the current project through RowImporter.
        // Cancelling the chooser does nothing.
        toolBar.add(createButton("Importer des points", null, e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(self) == JFileChooser.APPROVE_OPTION) {
                RowImporter importer = new RowImporter(AppContext3.getCurrent().getProject(), null);
                importer.setPath(chooser.getSelectedFile().toPath());
                importer.copyFiles();
            }
        }));
        // Builds the license report from the current AppContext, copies it to the clipboard and
        // also saves it in the data directory.
        toolBar.add(createButton("Rapport de licence", null, e -> { AppContext c = AppContext.getInstance(); LicenseReport r = new LicenseReport(self, c, c.getSettings().getLicenseKeyText(), (AppInfo) c.getInfo()); r.copyToClipboard(); r.saveReport(c.getDataDir().toFile()); }));
        // Initializes the OpenCL engine before showing the device panel. Both steps run on the
        // event thread, so the UI waits for initialization.
        toolBar.add(createButton("Périphérique OpenCL", null, e -> { app.opencl.Engine.getInstance().initialize(); javax.swing.JOptionPane.showMessageDialog(self, new DeviceDemoPanel(), "OpenCL", javax.swing.JOptionPane.PLAIN_MESSAGE); }));
        toolBar.add(createButton("Paramètres", null, e -> new SettingsDialog(self, AppContext4.getInstance()).setVisible(true)));
        // The current project's file becomes the AppSettings current project before the publish
        // dialog opens on it modally.
        toolBar.add(createButton("Publier le projet", null, e -> {
            core.ProjectData data = new core.ProjectData(AppContext3.getInstance().getProject().getFile());
            core.AppSettings.getInstance().setCurrentProject(data);
            new PublishDialog(self, data).showModal();
        }));

        return toolBar;
    }

    /**
     * The context menu of a table row's item: the actions of a route, an activity, a day, a tree entry or the view
     * (ActionMenuFactory), and the stored transform entries of an item that holds them.
     */
    private static List<MenuEntry> createContextMenu(ActionContext context) {
        Object selection = context.getSelection();
        AppContext3 app = AppContext3.getCurrent();
        // The order of the instanceof tests matters: the first type that matches decides the menu.
        // Any selection that is not a ChangeEvent2, including null, falls through to the view
        // actions.
        if (selection instanceof ItemGroup2) {
            return ActionMenuFactory.createGroupActions(context, app);
        } else if (selection instanceof Schedule activity) {
            List<MenuEntry> contactActions = ActionMenuFactory.createContactActions(context, app);
            // A null contact-action list is passed on as null, and the menu source installed in
            // the constructor returns it unchanged.
            if (contactActions == null) {
                return null;
            }
            // A new ArrayList is made so that the Placement entry can be appended without changing
            // the list the factory returned.
            List<MenuEntry> actions = new ArrayList<>(contactActions);
            actions.add(MenuItemFactory.create("Placement", "", true, false,
                    () -> new PoseEditPanel((MainFrame) app.getFrame(), activity).setVisible(true)));
            return actions;
        } else if (selection instanceof Bond) {
            return ActionMenuFactory.createDirectoryActions(context, app);
        } else if (selection instanceof ItemNode) {
            return ActionMenuFactory.createItemNodeActions(context, app);
        } else if (!(selection instanceof ChangeEvent2)) {
            return ActionMenuFactory.createViewActions(context, app);
        }
        // From here the selection is known to be a ChangeEvent2, so the cast cannot fail.
        ChangeEvent2 item = (ChangeEvent2) context.getSelection();
        MenuEntry transforms = MenuItemFactory.create("Transformations", "", true, false, () -> AttributeTableDialog.showFor(item));
        // Group items get a fixed list of seven entries. List.of is immutable, which is why the
        // menu source copies a menu before adding to it.
        if (item instanceof Group group) {
            return List.of(transforms, MenuItemFactory.create("Déplacer / tourner", "", true, false, () -> showTransformPanels(app, group)),
                    MenuItemFactory.create("Supprimer", "", true, false, () -> new DeleteItemGroupTask(app, group.toKeyedList()).execute()),
                    MenuItemFactory.create("Paire", "", true, false, () -> new PairSelectionDialog(group, app.getFrame()).setVisible(true)),
                    MenuItemFactory.create("Placement", "", true, false,
                    () -> new CoordinateDialog(app.getFrame(), group, AppContext.getCurrentApp(), ClassNames.FREE).setVisible(true)),
                    MenuItemFactory.create("Partager", "", true, false,
                    () -> new DocumentDialog(app.getFrame(), AppContext.current(), group).showAndGetResult()),
                    MenuItemFactory.create("Document", "", true, false, () -> context.show(MenuItems.documentMenu(group, context))));
        }
        // AudioSettings items get transformations, point editing and planning, followed by
        // whatever ItemActions builds for the context.
        if (item instanceof AudioSettings points) {
            List<MenuEntry> entries = new ArrayList<>(List.of(transforms, MenuItemFactory.create("Points", "", true, false,
                    () -> new PointEditDialog(points, app.getFrame()).setVisible(true)),
                    MenuItemFactory.create("Planifier", "", true, false, () -> ItemBinder.attachItem(app.getMainFrame(), points))));
            entries.addAll(new ItemActions(AudioSettings::notifyChanged, points).buildMenuItems(context));
            return entries;
        }
        // Any other ChangeEvent2 gets only the transformations entry.
        return List.of(transforms);
    }

    /** Moves or turns the item by typed steps along the axes: a translation and a rotation panel (TransformPanel). */
    private static void showTransformPanels(AppContext3 app, Document2 item) {
        // The item is made the current document and the translate tool is started on it before the
        // panels open, so both panels act on this item. Both dialogs are non-modal.
        AppContext.setDocument(item);
        Context.instance().begin(ToolMode.TRANSLATE, item, null, null);
        Settings2.getInstance().toolMode = ToolMode.TRANSLATE;
        JDialog dialog = new JDialog(app.getFrame(), false);
        dialog.setLayout(new FlowLayout());
        dialog.add(new TransformPanel(app, "", 0, 0, ToolMode.TRANSLATE));
        dialog.add(new TransformPanel(app, "", 0, 0, ToolMode.ROTATE));
        dialog.pack();
        dialog.setVisible(true);
    }

    /** Asks for the context menu of the row under the mouse when the popup trigger comes. */
    private static void addContextMenu(ProjectTable table) {
        // The popup trigger is checked on both press and release because Swing reports it on press
        // on some platforms and on release on others.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }

            private void showContextMenu(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, and such clicks are ignored, as are
                // presses that are not popup triggers.
                if (!e.isPopupTrigger() || row < 0) {
                    return;
                }
                Object node = table.getPathForRow(row).getLastPathComponent();
                // File nodes are replaced by their source object, so the menu factories see the
                // underlying item rather than the tree node.
                Object selection = node instanceof FileNode ? ((FileNode) node).getSource() : node;
                // Right-clicking inside a selection of more than one row asks for the multi-row
                // menu through a SubRowMarker. The menu source routes that marker to
                // ItemMenuBuilder.
                if (table.isRowSelected(row) && table.getSelectedRowCount() > 1)
                    selection = SubRowMarker.of(table);
                // The menu is not built here. ActionContext.commit hands the context on, and the
                // menu source set in the constructor builds the entries.
                new ActionContext(table, selection, e.getX(), e.getY()).commit();
            }
        });
    }

    /**
     * A plain button with one listener. The toolbar passes a null tooltip, which leaves the button
     * without one.
     */
    private static JButton createButton(String label, String toolTip, ActionListener action) {
        JButton button = new JButton(label);
        button.setToolTipText(toolTip);
        button.addActionListener(action);
        return button;
    }
	
    /**
     * Passes the flag to the controller and, once the layout panel exists, reapplies the layout
     * over its six slots. It returns whatever setFlag reported.
     */
    private boolean updateFlag(final String newFlag) {
		boolean applied = controller.setFlag(newFlag);

		if (contentPanel != null) {
			controller.applyLayout(LayoutPanel.SLOT_ONE, LayoutPanel.SLOT_TWO, LayoutPanel.SLOT_THREE, 
				LayoutPanel.SLOT_FOUR, LayoutPanel.SLOT_FIVE, LayoutPanel.SLOT_SIX);
		}

		return applied;
	}

    /**
     * Loads the project file found under the command's path, with a table entry as the file name.
     * A missing file is logged at debug level and gives false, and any exception while reading is
     * logged and also gives false. When contentPanel is still null, the file is opened but not
     * loaded, and the method still returns true.
     */
    public boolean loadProjectFile(@d_2 final Command command) {
        String filePath = command.getPath();
		Path resolvedPath = Paths.get(filePath, strings[ 69 ]);
		File targetFile = resolvedPath.toFile();
		if (!targetFile.exists()) {
			AppLog.logger.debug(strings[ 37 ] + targetFile.getAbsolutePath());
			return false;
		}
		// try-with-resources closes the stream whether loading succeeds or throws.
		try (FileInputStream inputStream = new FileInputStream(resolvedPath.toFile()))
		{
			ProjectReader reader = new ProjectReader(inputStream);
			if (contentPanel != null) {
				LayoutEditor editor = LayoutEditor.getInstance();
				// A stored layout is applied before the project is loaded into the controller.
				editor.apply(editor.lookup(strings[ 198 ]));
				// loaded takes the controller's result, while the method returns true whenever no
				// exception occurs, so the two can differ.
				loaded = controller.loadProject(reader, null, command.getOptions());
				// After loading, the layout is reapplied over all six slots so the panel reflects
				// the new project.
				controller.applyLayout(LayoutPanel.SLOT_ONE, LayoutPanel.SLOT_TWO, LayoutPanel.SLOT_THREE, 
					LayoutPanel.SLOT_FOUR, LayoutPanel.SLOT_FIVE, LayoutPanel.SLOT_SIX);
			}
		} catch (Exception e) {
			AppLog.logger.error(strings[ 178 ] + AppLog.describe(e));
			return false;
		}
		return true;
    }

    @Override
    public void onClockTick(final SelectionEvent event) {
	    Calendar cal = controller.getCalendar();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed back unchanged, so no adjustment is
		// needed.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		Calendar target = contentPanel.getCalendar();
		target.set(year, month, day, hour, minute, second);

		// The height comes from the panel's content after the time change, and the width follows
		// the frame. revalidate then lets the scroll pane pick up the new preferred size.
		int newHeight = contentPanel.computeHeight();
		Dimension newDim = new Dimension(getWidth(), newHeight);
		
		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);

		contentPanel.setPreferredSize(newDim);
		contentPanel.revalidate();
	}

    @Override
    public void onClockStart(SelectionEvent event) {
	}

	@Override
    public void onClockStop( SelectionEvent event) {
	}

	@Override
    public void onClockPause( SelectionEvent event) {
	}

	@Override
    public void onClockResume( SelectionEvent event) {
	}

	@Override
    public void onClockSync(final SelectionEvent event) {
		Calendar cal = controller.getCalendar();

		if (cal == null) {
			cal = Calendar.getInstance();
		}

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		Calendar target = contentPanel.getCalendar();
		target.set(year, month, day, hour, minute, second);

		int newHeight = contentPanel.computeHeight();
		Dimension newDim = new Dimension(getWidth(), newHeight);

		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);

		contentPanel.setPreferredSize(newDim);
		contentPanel.revalidate();
	}

	@Override
    public void onClockReset( SelectionEvent event) {
	}

	@Override
    public void onClockRefresh( SelectionEvent event) {
	}

	@Override
    public void onClockChange( SelectionEvent event) {
	}

	@Override
    public void onClockBegin( SelectionEvent event) {
	}

	@Override
    public void onClockEnd( SelectionEvent event) {
	}

	@Override
    public void onClockLap( SelectionEvent event) {
	}

	@Override
    public void onClockMark( SelectionEvent event) {
	}

	@Override
    public void onClockAdvance( SelectionEvent event) {
	}

	@Override
    public void onClockRollover( SelectionEvent event) {
	}

	@Override
    public void onClockTrim( SelectionEvent event) {
	}

	@Override
    public void onClockPrepare( SelectionEvent event) {
	}

	@Override
    public void onClockRaise( SelectionEvent event) {
	}

	@Override
    public void onClockLower( SelectionEvent event) {
	}

	@Override
    public void onClockSave( SelectionEvent event) {
	}

	@Override
    public void onClockSnap( SelectionEvent event) {
	}

	@Override
    public void onClockStep( SelectionEvent event) {
	}

	@Override
    public void onClockFlush( SelectionEvent event) {
	}

	@Override
    public void onViewShow( ViewStateEvent event) {
	}

	@Override
    public void onViewHide( ViewStateEvent event) {
	}

	@Override
    public void onViewFocus( FileSelectedEvent event) {
	}

	@Override
    public void onViewBlur( ViewEvent event) {
	}

	@Override
    public void onFileSelected(final FileSelectedEvent event) {
		Command command = ( Command ) event.getProperties().get((Object)strings[ 149 ]);
		if ( command == null )
			return;
		
		loadProjectFile( command );
	}

	@Override
    public void onFileDeselected( FileSelectedEvent event) {
	}
	
    /**
     * Pushes an edited item to the current Application. A null Application, or a type other than
     * AudioSettings or Group, does nothing.
     */
    public static void dispatchChange(Document2 update) {
        Application app = Application.current();
        if ( app == null )
            return;

        if ( update instanceof AudioSettings ) {
            // AudioSettings changes always reach handleChange. They are applied to a group item
            // only when there is an active document.
            app.handleChange( ( ChangeEvent2 ) update );
        	if ( app.getActiveDocument() == null )
        		return;
        	
        	app.applyGroupItem( (AudioSettings) update, app.getActiveDocument(), null );
        } else if ( update instanceof Group ) {
        	// Group changes need an active document; without one they are dropped.
        	if ( app.getActiveDocument() == null )
        		return;
        	
        	app.applyBalance( (Group) update, app.getActiveDocument(), null );
        }
    }

    /**
     * Shared by the clock handlers, loadProjectFile and the layout button. A local variable of the
     * same name in the constructor does not replace it.
     */
    LayoutPanel contentPanel = null;
    private AppContext3 project = null;
    Project3 controller = null;

    /**
     * Reassigned for the range table and then for the item table, so after construction it holds
     * the item table's model.
     */
    private ColumnTreeModel treeModel;
    
    PagePanel secondaryPanel = null;
    /**
     * Created near the end of the constructor from the frame delay and the label and tooltip maps.
     */
    IntervalController session;


    /**
     * The order of steps matters. The instance is claimed first, then the controller is created
     * and registered, the window is set up, the tables are built, then the layout and page panels,
     * then the toolbar (which needs settings), then the tabs (which buildTabSummary reads), and
     * finally the session and the menu hooks.
     */
    public MainFrame(AppContext3 _project, PropertyMap properties) {
        super();
        
        // Locking on the class keeps two threads from both seeing a null instance and both passing
        // the check.
        synchronized (MainFrame.class) {
			if (instance != null) {
				throw new IllegalStateException(strings[ 168 ]);
			}
			instance = this;
		}
 
        this.settings = properties;
        this.project = _project;

        // The controller is created from the project and handed back to it, then registered with
        // AppContext4 together with this frame.
        controller = new Project3(project);
        project.setController(controller);
        AppContext4.getContext().registerController(controller);
        AppContext4.getContext().registerFrame(this);

        
        // Register this frame as a clock listener
        controller.addClockListener((ClockListener) this);

        // Window setup: size, icon, and default close operation
        setBounds(0, 0, 1000, 1000);
        setTitle(strings[ 83 ]);
        URL path = ResourceLocator.resolveUrl(strings[ 66 ]);
        setIconImage(Toolkit.getDefaultToolkit().getImage(path));
        // Closing the window disposes it instead of exiting the process directly.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    	// 30 fps gives a frame delay of about 33 ms, which is later passed to IntervalController.
    	this.setFrameRate(30.0F);
        
    	// Each table below is built the same way: root node from its source, column names and
    	// options from ConfigLoader, two column maps from ColumnFactory, a ColumnTreeModel, the
    	// table, an optional custom renderer, icons, a row sorter, and a search panel above a
    	// scroll pane.
    	ModelSource treeSource = controller.getTreeSource();
		FileNode treeRoot = treeSource.getRootNode();
		
		String[] charset = ConfigLoader.getFirstChars();
		
        boolean enabled = ConfigLoader.isFirstEnabled();
        int maxDepth = ConfigLoader.getFirstLimit();
        ConfigLoader.getFirstName();
        
		PropertyMap alignMap = ColumnFactory.createPrimaryMap(charset);
		PropertyMap thresholdMap = ColumnFactory.createSecondaryMap(charset);
		ArrayList<String> traces = ConfigLoader.getFirstEntries();
		PropertyMap options = ConfigLoader.getFirstOptions();

		ColumnTreeModel projectTreeModel = new ColumnTreeModel(treeRoot, charset);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		ProjectTable projectTable = new ProjectTable(treeSource, projectTreeModel, charset, ConfigLoader.settings, enabled, maxDepth, alignMap, thresholdMap, traces, options);

		// -1 means the table has no column to render specially. A failure to install the renderer
		// is only logged at debug level, so the table still works with the default renderer.
		int rendererCol = projectTable.getRendererColumn();
		if (rendererCol != -1) {
			ColumnRenderer renderer = new ColumnRenderer(projectTable);
			try {
				projectTable.getColumnModel().getColumn(rendererCol).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		// This table and the next two are registered through registerTable. The later ones are
		// attached through their source's setTable after registerSource.
		controller.registerTable( projectTable );
		
		projectTable.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 42 ])), 20 ) );
		projectTable.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 164 ])), 20 ) );
		
		// Clicking a header sorts the rows with an automatically created row sorter.
		projectTable.setAutoCreateRowSorter(true);
		String[] columnOrder = defaultColumns;
		// A stored setting replaces the default search columns. Without one, defaultColumns is
		// used.
		String existing = (String) ConfigLoader.settings.get(strings[ 52 ]);
		if (existing != null) {
			columnOrder = existing.split("");
		}

		SearchPanel filterPanel = new SearchPanel(project, columnOrder);
		filterPanel.setTable(projectTable);

		JPanel columnOnePanel = new JPanel(new BorderLayout());

		// BorderLayout accepts only its position names as constraints, so these table entries must
		// be such names or add throws IllegalArgumentException.
		columnOnePanel.add(filterPanel, strings[ 49 ]);

		columnOnePanel.add(new JScrollPane(projectTable), strings[ 128 ]);
        
        ModelSource rangeSource = controller.getRangeSource();
		FileNode rangeRoot = rangeSource.getRootNode();
		
		String[] wardrobe = ConfigLoader.getSecondChars();
		
        boolean visible = ConfigLoader.isSecondEnabled();
        int limit = ConfigLoader.getSecondLimit();
        ConfigLoader.getSecondName();
        
		PropertyMap selections = ColumnFactory.createPrimaryMap(wardrobe);
		PropertyMap layouts = ColumnFactory.createSecondaryMap(wardrobe);
		ConfigLoader.getSecondEntries();
		ConfigLoader.getFirstOptions();

		treeModel = new ColumnTreeModel(rangeRoot, wardrobe);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		// This table gets no entry list and no options map; both are passed as null.
		tableThree = new RangeTable(rangeSource, treeModel, wardrobe, ConfigLoader.settings, visible, limit, selections, layouts, null, null);

		int wardrobeIndex = tableThree.getRendererColumn();
		if (wardrobeIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableThree);
			try {
				tableThree.getColumnModel().getColumn(wardrobeIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		controller.registerTable( tableThree );
		
		tableThree.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableThree.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		
		tableThree.setAutoCreateRowSorter(true);
		
		String[] tagSet = fallbackColumns;
		String storedTags = (String) ConfigLoader.settings.get(strings[ 12 ]);
		if (storedTags != null) {
			tagSet = storedTags.split("");
		}

		SearchPanel viewSearch = new SearchPanel(project, tagSet);
		viewSearch.setTable(tableThree);
		
		JPanel columnTwoPanel = new JPanel(new BorderLayout());
		columnTwoPanel.add(viewSearch, strings[ 186 ]);
		columnTwoPanel.add(new JScrollPane(tableThree), strings[ 125 ]);
        
        ModelSource itemSource = controller.getItemSource();
		FileNode itemRoot = itemSource.getRootNode();
		
		String[] caption = ConfigLoader.getThirdChars();
		
        boolean offset = ConfigLoader.isThirdEnabled();
        int stride = ConfigLoader.getThirdLimit();
        ConfigLoader.getThirdName();
        
		PropertyMap scaleMap = ColumnFactory.createPrimaryMap(caption);
		PropertyMap rotationMap = ColumnFactory.createSecondaryMap(caption);
		ConfigLoader.getSecondEntries();
		ConfigLoader.getFirstOptions();

		treeModel = new ColumnTreeModel(itemRoot, caption);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableTwo = new ItemTable(itemSource, treeModel, caption, ConfigLoader.settings, offset, stride, scaleMap, rotationMap, null, null);

		int labelIndex = tableTwo.getRendererColumn();
		if (labelIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableTwo);
			try {
				tableTwo.getColumnModel().getColumn(labelIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		controller.registerTable( tableTwo );
		
		tableTwo.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableTwo.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		
		tableTwo.setAutoCreateRowSorter(true);
		
		String[] keywordSet = fallbackColumns;
		String storedKeywords = (String) ConfigLoader.settings.get(strings[ 172 ]);
		if (storedKeywords != null) {
			keywordSet = storedKeywords.split("");
		}

		SearchPanel visualsSearch = new SearchPanel(project, keywordSet);
		visualsSearch.setTable(tableTwo);

		JPanel columnThreePanel = new JPanel(new BorderLayout());
		columnThreePanel.add(visualsSearch, strings[ 186 ]);
		columnThreePanel.add(new JScrollPane(tableTwo), strings[ 125 ]);
		
        // Layer, path, shape, document, node and grid sources are registered with the controller
        // before their root node is read.
        ModelSource layerSource = controller.getLayerSource();
        controller.registerSource( layerSource );
		FileNode layerRoot = layerSource.getRootNode();
		
		String[] garments = ConfigLoader.getFourthChars();
		
        boolean flag = ConfigLoader.isFourthEnabled();
        int maximum = ConfigLoader.getFourthLimit();
        ConfigLoader.getFourthName();
        
		PropertyMap clothingMap = ColumnFactory.createPrimaryMap(garments);
		PropertyMap stylingMap = ColumnFactory.createSecondaryMap(garments);
		ArrayList<String> wearables = ConfigLoader.getFourthEntries();
		ConfigLoader.getFirstOptions();

		ColumnTreeModel layerTreeModel = new ColumnTreeModel(layerRoot, garments);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableOne = new LayerTable(layerSource, layerTreeModel, garments, ConfigLoader.settings, flag, maximum, clothingMap, stylingMap, wearables, null);

		int layerIndex = tableOne.getRendererColumn();
		if (layerIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableOne);
			try {
				tableOne.getColumnModel().getColumn(layerIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		// The source keeps a reference to its table, which takes the place of registerTable for
		// this table and the ones after it.
		layerSource.setTable( tableOne );

		tableOne.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableOne.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		
		tableOne.setAutoCreateRowSorter(true);
		
		String[] layerColumns = fallbackColumns;
		String layerSetting = (String) ConfigLoader.settings.get(strings[ 7 ]);
		if (layerSetting != null) {
			layerColumns = layerSetting.split("");
		}

		SearchPanel designerPanel = new SearchPanel(project, layerColumns);
		designerPanel.setTable(tableOne);

		JPanel columnFourPanel = new JPanel(new BorderLayout());

		columnFourPanel.add(designerPanel, strings[ 186 ]);
		columnFourPanel.add(new JScrollPane(tableOne), strings[ 125 ]);
		
		ModelSource pathSource = controller.getPathSource();
        controller.registerSource( pathSource ); 
		FileNode pathRoot = pathSource.getRootNode();
		
		String[] signatures = ConfigLoader.getFifthChars();
		
        boolean activation = ConfigLoader.isFifthEnabled();
        int capacity = ConfigLoader.getFifthLimit();
        ConfigLoader.getFifthName();
        
		PropertyMap primarySettings = ColumnFactory.createPrimaryMap(signatures);
		PropertyMap secondarySettings = ColumnFactory.createSecondaryMap(signatures);
		ArrayList<String> highlight = ConfigLoader.getFifthEntries();
		PropertyMap fifthOptions = ConfigLoader.getFifthOptions();

		ColumnTreeModel pathTreeModel = new ColumnTreeModel(pathRoot, signatures);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableFour = new PathTreeTable(pathSource, pathTreeModel, signatures, ConfigLoader.settings, activation, capacity, primarySettings, secondarySettings, highlight, fifthOptions);

		int pathIndex = tableFour.getRendererColumn();
		if (pathIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableFour);
			try {
				tableFour.getColumnModel().getColumn(pathIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}
		
		pathSource.setTable( tableFour );
		
		tableFour.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableFour.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		
		tableFour.setAutoCreateRowSorter(true);
		
		String[] defaultShapeSortColumns = fallbackColumns;
		String customShapeSortColumns = (String) ConfigLoader.settings.get(strings[ 150 ]);
		if (customShapeSortColumns != null) {
			defaultShapeSortColumns = customShapeSortColumns.split("");
		}

		SearchPanel shapeSearch = new SearchPanel(project, defaultShapeSortColumns);
		shapeSearch.setTable(tableFour);

		JPanel columnFivePanel = new JPanel(new BorderLayout());

		columnFivePanel.add(shapeSearch, strings[ 186 ]);
		columnFivePanel.add(new JScrollPane(tableFour), strings[ 125 ]);
		
		ModelSource shapeSource = controller.getShapeSource();
        controller.registerSource( shapeSource ); 
		FileNode shapeRoot = shapeSource.getRootNode();
		
		String[] signaturesSix = ConfigLoader.getSixthChars();
		
        boolean activationSix = ConfigLoader.isSixthEnabled();
        int sixTab = ConfigLoader.getSixthLimit();
        ConfigLoader.getSixthName();
        
		PropertyMap primarySettingsSix = ColumnFactory.createPrimaryMap(signaturesSix);
		PropertyMap secondarySettingsSix = ColumnFactory.createSecondaryMap(signaturesSix);
		ArrayList<String> highlightSix = ConfigLoader.getSixthEntries();
		ConfigLoader.getFirstOptions();

		ColumnTreeModel shapeTreeModel = new ColumnTreeModel(shapeRoot, signaturesSix);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableFive = new ViewController(shapeSource, shapeTreeModel, signaturesSix, ConfigLoader.settings, activationSix, sixTab, primarySettingsSix, secondarySettingsSix, highlightSix, null);

		int shapeIndex = tableFive.getRendererColumn();
		if (shapeIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableFive);
			try {
				tableFive.getColumnModel().getColumn(shapeIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}
		
		shapeSource.setTable(tableFive);
		
		tableFive.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableFive.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		
		tableFive.setAutoCreateRowSorter(true);
		
		String[] shapeColumns = fallbackColumns;
		String shapeSetting = (String) ConfigLoader.settings.get(strings[ 27 ]);
		if (shapeSetting != null) {
			shapeColumns = shapeSetting.split("");
		}

		SearchPanel shapeSearchSix = new SearchPanel(project, shapeColumns);
		shapeSearchSix.setTable(tableFive);

		JPanel columnSixPanel = new JPanel(new BorderLayout());
		columnSixPanel.add(shapeSearchSix, strings[ 186 ]);
		columnSixPanel.add(new JScrollPane(tableFive), strings[ 125 ]);
		
		ModelSource documentSource = controller.getDocumentSource();
        controller.registerSource( documentSource );
		FileNode documentRoot = documentSource.getRootNode();
		
		String[] characters = ConfigLoader.getSeventhChars();
		
        boolean characterFlag = ConfigLoader.isSeventhEnabled();
        int characterLimit = ConfigLoader.getSeventhLimit();
        ConfigLoader.getSeventhName();
        
		PropertyMap characterLayout = ColumnFactory.createPrimaryMap(characters);
		PropertyMap characterDynamics = ColumnFactory.createSecondaryMap(characters);
		ArrayList<String> characterTraits = ConfigLoader.getSeventhEntries();
		ConfigLoader.getFirstOptions();

		ColumnTreeModel documentTreeModel = new ColumnTreeModel(documentRoot, characters);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableSix = new DocumentTable(documentSource, documentTreeModel, characters, ConfigLoader.settings, characterFlag, characterLimit, characterLayout, characterDynamics, characterTraits, null);

		int characterIndex = tableSix.getRendererColumn();
		if (characterIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableSix);
			try {
				tableSix.getColumnModel().getColumn(characterIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		documentSource.setTable( tableSix );
		tableSix.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableSix.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		tableSix.setAutoCreateRowSorter(true);
		
		String[] characterColumns = fallbackColumns;
		String characterSetting = (String) ConfigLoader.settings.get(strings[ 54 ]);
		if (characterSetting != null) {
			characterColumns = characterSetting.split("");
		}

		SearchPanel characterSearch = new SearchPanel(project, characterColumns);
		characterSearch.setTable(tableSix);

		JPanel columnSevenPanel = new JPanel(new BorderLayout());
		columnSevenPanel.add(characterSearch, strings[ 186 ]);
		columnSevenPanel.add(new JScrollPane(tableSix), strings[ 125 ]);
		
		ModelSource nodeSource = controller.getNodeSource();
        controller.registerSource( nodeSource );
		FileNode nodeRoot = nodeSource.getRootNode();
		
		String[] highlights = ConfigLoader.getEighthChars();
		
        ConfigLoader.isEighthEnabled();
        int configLimit = ConfigLoader.getEighthLimit();
        ConfigLoader.getEighthName();
        
		PropertyMap configMap = ColumnFactory.createPrimaryMap(highlights);
		PropertyMap local = ColumnFactory.createSecondaryMap(highlights);
		ArrayList<String> segments = ConfigLoader.getEighthEntries();
		PropertyMap values = ConfigLoader.getEighthOptions();

		ColumnTreeModel nodeTreeModel = new ColumnTreeModel(nodeRoot, highlights);
		projectTreeModel.addTreeModelListener(new TreeChangeListener());
		
		tableSeven = new NodeTable(nodeSource, nodeTreeModel, highlights, ConfigLoader.settings, characterFlag, configLimit, configMap, local, segments, values);

		int configIndex = tableSeven.getRendererColumn();
		if (configIndex != -1) {
			ColumnRenderer renderer = new ColumnRenderer(tableSeven);
			try {
				tableSeven.getColumnModel().getColumn(configIndex).setCellRenderer(renderer);
			} catch (Exception e) {
				AppLog.logger.debug(AppLog.describe(e));
			}
		}

		nodeSource.setTable( tableSeven );
		tableSeven.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
		tableSeven.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
		tableSeven.setAutoCreateRowSorter(true);
		// Only the node table is given horizontal scrolling.
		tableSeven.setHorizontalScrollEnabled(true);
		String[] configColumns = fallbackColumns;
		String configSetting = (String) ConfigLoader.settings.get(strings[ 1 ]);
		if (configSetting != null) {
			configColumns = configSetting.split("");
		}

		SearchPanel configSearch = new SearchPanel(project, configColumns);
		configSearch.setTable(tableSeven);

		JPanel columnEightPanel = new JPanel(new BorderLayout());
		columnEightPanel.add(configSearch, strings[ 186 ]);
		columnEightPanel.add(new JScrollPane(tableSeven), strings[ 125 ]);

		// Stays null unless isExtended() is true. The tab that uses it is added under the same
		// test, so null is never added.
		JPanel columnNinePanel = null;
		if (ColumnRegistry.isExtended()) {
			ModelSource gridSource = controller.getGridSource();
	        controller.registerSource( gridSource );
			FileNode gridRoot = gridSource.getRootNode();
			
			String[] symbols = ConfigLoader.getNinthChars();
			
	        ConfigLoader.isNinthEnabled();
	        int settingsLimit = ConfigLoader.getNinthLimit();
	        ConfigLoader.getNinthName();
	        
			PropertyMap settingsMap = ColumnFactory.createPrimaryMap(symbols);
			PropertyMap settingsDynamics = ColumnFactory.createSecondaryMap(symbols);
			ArrayList<String> settingsTraits = ConfigLoader.getEighthEntries();
			PropertyMap settingsExtras = ConfigLoader.getNinthOptions();
			
			ColumnTreeModel gridTreeModel = new ColumnTreeModel(gridRoot, symbols);
			projectTreeModel.addTreeModelListener(new TreeChangeListener());
			
			tableEight = new SubmenuHost(gridSource, gridTreeModel, symbols, ConfigLoader.settings, characterFlag, settingsLimit, settingsMap, settingsDynamics, settingsTraits, settingsExtras);

			int settingsIndex = tableEight.getRendererColumn();
			if (settingsIndex != -1) {
				ColumnRenderer renderer = new ColumnRenderer(tableEight);
				try {
					tableEight.getColumnModel().getColumn(settingsIndex).setCellRenderer(renderer);
				} catch (Exception e) {
					AppLog.logger.debug(AppLog.describe(e));
				}
			}

			gridSource.setTable( tableEight );
			tableEight.setExpandedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 98 ])), 20 ) );
			tableEight.setCollapsedIcon( IconLoader.loadIcon( ResourceLocator.resolveUrl((String)project.getIconPaths().get(strings[ 63 ])), 20 ) );
			tableEight.setAutoCreateRowSorter(true);

			String[] settingsColumns = fallbackColumns;
			String settingsStored = (String) ConfigLoader.settings.get(strings[ 31 ]);
			if (settingsStored != null) {
				settingsColumns = settingsStored.split("");
			}

			SearchPanel settingsSearch = new SearchPanel(project, settingsColumns);
			settingsSearch.setTable(tableEight);

			columnNinePanel = new JPanel(new BorderLayout());
			columnNinePanel.add(settingsSearch, strings[ 186 ]);
			columnNinePanel.add(new JScrollPane(tableEight), strings[ 125 ]);
		}
		
		contentPanel = new LayoutPanel( this );

        JPanel optionsPanel = new JPanel();
        // MigLayout reads its column and row constraints from table entries. The layout
        // constraints are empty.
        optionsPanel.setLayout(new MigLayout("",strings[ 64 ],strings[ 181 ]));
		scrollPane = new JScrollPane( contentPanel );
		// The panel never scrolls sideways and always shows a vertical bar, so its width should
		// track the viewport while its height comes from computeHeight.
		scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		// The panel receives its scroll pane so that it can reach the viewport later.
		contentPanel.setScrollPane( scrollPane );
		
		contentPanel.computeHeight();
		
		Dimension scrollPanelDimension = new Dimension();
		// setBounds earlier made the frame 1000 by 1000, so both sizes are 1000 here.
		scrollPanelDimension.setSize( getWidth(), getHeight() );
		
		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollUnitIncrement);
		scrollPane.setSize( scrollPanelDimension );
		
		optionsPanel.add(scrollPane, strings[ 112 ]);
		JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
		JButton layoutButton = new JButton( strings[ 189 ] );
		// Toggles the controller between running and stopped, with the button text switching
		// between two table entries. Each click then reapplies the layout, resizes the panel to
		// its new content height and repaints.
		layoutButton.addActionListener((event) -> {
			if(getController().isRunning()) {
		        getController().setRunning(false);
		        layoutButton.setText( strings[ 174 ] );
			} else {
		        getController().setRunning(true);
		        layoutButton.setText( strings[ 100 ] );
			}
			controller.applyLayout(LayoutPanel.SLOT_ONE, LayoutPanel.SLOT_TWO, LayoutPanel.SLOT_THREE, LayoutPanel.SLOT_FOUR, LayoutPanel.SLOT_FIVE, LayoutPanel.SLOT_SIX);
			// Force panel size update after layout change
		    int contentHeight = contentPanel.computeHeight();
		    Dimension updatedDim = new Dimension(getWidth(), contentHeight);
		    contentPanel.setPreferredSize(updatedDim);
		    repaint();
		});		
		toolBar.add(layoutButton);
		
        optionsPanel.add(toolBar, strings[ 43 ]);
        
		contentPanel.setPreferredSize( scrollPanelDimension );
		secondaryPanel = null;
		
        // Clears the controller's flag source before PagePanel is created.
        controller.setFlagSource((FlagSource) null);
        
        secondaryPanel = new PagePanel(this, null);

		JScrollPane pagePanelScroll = new JScrollPane( secondaryPanel );
		pagePanelScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		pagePanelScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		secondaryPanel.setScrollPane( pagePanelScroll );

		int secondaryPanelHeight = secondaryPanel.computeHeight();

		Dimension secondaryPanelDimension = new Dimension();
		// Width follows the frame (1000 at this point), and height is the page panel's computed
		// content height.
		secondaryPanelDimension.setSize( getWidth(), secondaryPanelHeight );

		pagePanelScroll.getVerticalScrollBar().setUnitIncrement(MainFrame.scrollUnitIncrement);
        
		secondaryPanel.setPreferredSize( secondaryPanelDimension );
        
		// Built only now because its labels read settings, which was assigned above.
		JToolBar jToolBar = createToolBar();
        
        JPanel menuPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        
        menuPanel.setLayout( new MigLayout("",strings[ 133 ],strings[ 202 ]) );
        
        tabbedPane = new JTabbedPane();

        // Positions are handed out in addTab order and recorded in tabIndexes. With isPrimary()
        // true and isExtended() false there are nine tabs, at positions 0 to 8. With both flags
        // false there are four, and the node table's tab is at position 0.
        int counter = 0;
        if(ColumnRegistry.isPrimary()) {
	        tabbedPane.addTab(strings[ 35 ], null, optionsPanel, strings[ 84 ]);
			tabIndexes.put(strings[ 35 ], counter++);
        }
        if(ColumnRegistry.isPrimary()) {
	        tabbedPane.addTab(strings[ 136 ], null, columnOnePanel, strings[ 190 ]);
			tabIndexes.put(strings[ 136 ], counter++);
        }
        if(ColumnRegistry.isPrimary()) {
	        tabbedPane.addTab(strings[ 171 ], null, columnThreePanel, strings[ 156 ]);
			tabIndexes.put(strings[ 171 ], counter++);
			
	        tabbedPane.addTab(strings[ 96 ], null, columnFourPanel, strings[ 22 ]);
			tabIndexes.put(strings[ 96 ], counter++);

	        tabbedPane.addTab(strings[ 110 ], null, columnSixPanel, strings[ 185 ]);
			tabIndexes.put(strings[ 110 ], counter++);
        }
        
        tabbedPane.addTab(strings[ 104 ], null, columnEightPanel, strings[ 176 ]);
		tabIndexes.put(strings[ 104 ], counter++);
        if(ColumnRegistry.isExtended()) {
	        tabbedPane.addTab(strings[ 24 ], null, columnNinePanel, strings[ 94 ]);
			tabIndexes.put(strings[ 116 ], counter++);
		}
		
        tabbedPane.addTab(strings[ 197 ], null, columnSevenPanel, strings[ 34 ]);
		tabIndexes.put(strings[ 197 ], counter++);
        
        tabbedPane.addTab(strings[ 26 ], null, columnFivePanel, strings[ 57 ]);
		tabIndexes.put(strings[ 26 ], counter++);
		
        if(ColumnRegistry.isExtended()) {
        	tabbedPane.addTab(strings[ 119 ], null, pagePanelScroll, strings[ 58 ]);
			tabIndexes.put(strings[ 119 ], counter++);
        }
        
        tabbedPane.addTab(strings[ 153 ], null, columnTwoPanel, strings[ 118 ]);
		tabIndexes.put(strings[ 153 ], counter++);
		
        // TabChangeListener receives this frame so it can react when the user switches tabs.
        tabbedPane.addChangeListener(new TabChangeListener(this) );
        menuPanel.add(tabbedPane, strings[ 56 ]);
        
    	String label = strings[ 199 ];
    	String display = strings[ 3 ];
    	// The summary is built once, after all tabs exist, from the tab selected at that moment;
    	// JTabbedPane selects the first tab added.
    	Messages summaryMessages = new Messages(null, buildTabSummary());
        toggleButton = ButtonFactory.create( 
        	null,
        	label,
        	label,
        	label,
        	label,
        	display,
        	null, 
        	new ToggleAction(this, ""),
        	summaryMessages,
        	32
        );
        // The toggle always starts unselected, whatever the summary says.
        toggleButton.setSelected(false);
        
        menuPanel.add( toggleButton, strings[ 134 ] );

        
		// Six label and tooltip pairs for the session's controls, made with the same split helpers
		// the toolbar uses.
		Map<String, String> labelMap = new HashMap<String, String>();

		labelMap.put(strings[ 79 ], lastSegment(strings[ 79 ]));
		labelMap.put(strings[ 53 ], lastSegment(strings[ 114 ]));
		labelMap.put(strings[ 184 ], lastSegment(strings[ 76 ]));
		labelMap.put(strings[ 5 ], lastSegment(strings[ 113 ]));
		labelMap.put(strings[ 151 ], lastSegment(strings[ 144 ]));
		labelMap.put(strings[ 162 ], lastSegment(strings[ 162 ]));

		Map<String, String> tooltipMap = new HashMap<String, String>();

		tooltipMap.put(strings[ 79 ], joinSegmentsExceptLast(strings[ 79 ]));
		tooltipMap.put(strings[ 114 ], joinSegmentsExceptLast(strings[ 114 ]));
		tooltipMap.put(strings[ 76 ], joinSegmentsExceptLast(strings[ 76 ]));
		tooltipMap.put(strings[ 113 ], joinSegmentsExceptLast(strings[ 113 ]));
		tooltipMap.put(strings[ 144 ], joinSegmentsExceptLast(strings[ 144 ]));
		tooltipMap.put(strings[ 162 ], joinSegmentsExceptLast(strings[ 162 ]));

		// Integer division turns about 33,333,333 ns into 33 ms.
		long delayMs = frameDelayNanos / 1_000_000L;

		session = new IntervalController(delayMs, labelMap, tooltipMap);
		// The session shares the controller's filters, sorting and grouping, and works on the
		// layout and page panels from the getters.
		session.setFilters(getController().getFilters(), getController().getSorting(), getController().getGrouping() );
		session.setLayout(getContentPanel());
		session.setPagePanel(getSecondaryPanel());
		
        // The default device registry is attached only when the current context has a handler.
        if (AppContext3.getCurrent().getHandler() != null) {
			DeviceRegistry devices = DeviceRegistry.getDefault();
            session.setDeviceRegistry(devices);
        }
		
		AttributeTableDialog dialog = AttributeTableDialog.getInstance();

		session.setGroupDialog(dialog);
		// Creates a Registry only when getInstance returns null. The new object is not kept here.
		if (Registry.getInstance() == null) {
			new Registry();
		}
		// A multi-row marker gets ItemMenuBuilder's menu. Otherwise createContextMenu builds the
		// menu, and for a Document2 selection it is copied and ViewMenuAction adds its menus. A
		// null menu, or one for another selection type, is returned as is.
		ActionContext.setMenuSource(context -> {
			if (context.getSelection() instanceof SubRowMarker)
				return ItemMenuBuilder.buildItems(context, AppContext3.getCurrent());
			List<MenuEntry> menu = createContextMenu(context);
			if (menu == null || !(context.getSelection() instanceof Document2 item))
				return menu;
			List<MenuEntry> entries = new ArrayList<>(menu);
			ViewMenuAction.buildMenus(entries, List.of(item), context, AppContext4.getContext());
			return entries;
		});
		// Documents opened through the Application are shown in a DocumentDialog owned by this
		// frame.
		Application.getInstance().setDocumentOpener(document -> {
			DocumentDialog shareDialog = new DocumentDialog(this, AppContext.current(), document, true);
			shareDialog.initUi(this);
			shareDialog.showAndGetResult();
		});
		// projectTable exists only as a local variable, so it is listed here next to the fields.
		// tableEight is null outside the extended configuration.
		for (ProjectTable table : new ProjectTable[] { projectTable, tableOne, tableTwo, tableThree, tableFour, tableFive, tableSix, tableSeven, tableEight }) {
			if (table != null) {
				addContextMenu(table);
			}
		}
        // This local hides the contentPanel field for the rest of the constructor. The field keeps
        // the LayoutPanel, and this panel becomes the root content pane.
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BorderLayout() );
        // BorderLayout's add(String, Component) takes the position name first. The toolbar and
        // tabbed area go at table-named positions, and the widget factory's panel goes at the
        // bottom.
        contentPanel.add(strings[ 186 ], jToolBar );
        contentPanel.add(strings[ 125 ], menuPanel );
        contentPanel.add(project.getWidgetFactory().getPanel(), BorderLayout.SOUTH);
        
		setContentPane( contentPanel );
		tabbedPane.getSelectedIndex();
		
        Dimension dimension = new Dimension();
        
        // The width is the frame's 1000 and the preferred height is fixed at 4000.
        dimension.setSize( getWidth(), 4000);

		setPreferredSize(dimension);
		
        setFocusable(true);
        requestFocusInWindow(); // grab key focus at startup too
}

	/**
	 * Builds the toggle button's summary text. It starts with a fixed opening, adds a tracking
	 * part, then adds the text for the first branch whose key is present and whose tab is the one
	 * selected, and ends with a fixed closing. At most one branch contributes, and entry 127
	 * follows each group of entries.
	 */
	final String buildTabSummary() {
		String tracking = strings[ 85 ];
		String tab = strings[ 29 ] + strings[ 33 ];

		// The tracking part is inserted between two table entries, before any tab-specific text.
		if ( tracking != null ) {
			tab += strings[ 44 ] + tracking + strings[ 157 ];
		}
		
		if ( tabIndexes.containsKey( strings[ 61 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 35 ] ) )
		{
			tab += strings[ 67 ];
			tab += strings[ 145 ];
			tab += strings[ 124 ];
			tab += strings[ 109 ];
			
			tab += strings[ 74 ];
			tab += strings[ 191 ];
			tab += strings[ 127 ];
			
			tab += strings[ 68 ];
			tab += strings[ 99 ];
			tab += strings[ 191 ];
			tab += strings[ 127 ];

			tab += strings[ 182 ];
			tab += strings[ 122 ];
			tab += strings[ 160 ];
			tab += strings[ 127 ];
			
			tab += strings[ 195 ];
			tab += strings[ 169 ];
			tab += strings[ 127 ];

			tab += strings[ 165 ];
			tab += strings[ 38 ];
			tab += strings[ 107 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 137 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 119 ] ) )
		{
			tab += strings[ 146 ];
			tab += strings[ 191 ];
			tab += strings[ 127 ];
			
			tab += strings[ 120 ];
			tab += strings[ 179 ];
			tab += strings[ 191 ];
			tab += strings[ 127 ];

			tab += strings[ 183 ];
			tab += strings[ 23 ];
			tab += strings[ 129 ];
			tab += strings[ 127 ];
			
			tab += strings[ 126 ];
			tab += strings[ 86 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 105 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 136 ] ) )
		{
			tab += strings[ 117 ];
			tab += strings[ 75 ];
			tab += strings[ 127 ];
			
			tab += strings[ 138 ];
			tab += strings[ 78 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 123 ]  ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 153 ] ) )
		{
			tab += strings[ 71 ];
			tab += strings[ 15 ];
			tab += strings[ 127 ];
			
			tab += strings[ 175 ];
			tab += strings[ 62 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 17 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 171 ] ) )
		{
			tab += strings[ 147 ];
			tab += strings[ 106 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 152 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 96 ] ) )
		{
			tab += strings[ 166 ];
			tab += strings[ 59 ];
			tab += strings[ 127 ];
			
			tab += strings[ 45 ];
			tab += strings[ 203 ];
			tab += strings[ 127 ];
			
			tab += strings[ 192 ];
			tab += strings[ 194 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 93 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 110 ] ) )
		{
			tab += strings[ 132 ];
			tab += strings[ 193 ];
			tab += strings[ 127 ];
			
			tab += strings[ 102 ];
			tab += strings[ 39 ];
			tab += strings[ 127 ];

			tab += strings[ 19 ];
			tab += strings[ 173 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 18 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 26 ] ) )
		{
			tab += strings[ 139 ];
			tab += strings[ 10 ];
			tab += strings[ 127 ];
			
			tab += strings[ 95 ];
			tab += strings[ 108 ];
			tab += strings[ 127 ];
			
			tab += strings[ 88 ];
			tab += strings[ 41 ];
			tab += strings[ 127 ];
			
			tab += strings[ 77 ];
			tab += strings[ 60 ];
			tab += strings[ 127 ];

			tab += strings[ 97 ];
			tab += strings[ 177 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 20 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 197 ] ) )
		{
			tab += strings[ 111 ];
			tab += strings[ 187 ];
			tab += strings[ 127 ];
			
		} else if ( tabIndexes.containsKey( strings[ 140 ] ) && tabbedPane.getSelectedIndex() == tabIndexes.get( strings[ 104 ] ) )
		{
			tab += strings[ 141 ];
			tab += strings[ 155 ];
			tab += strings[ 127 ];
		}
	
		// Every summary ends with the same two entries, whichever branch ran.
		tab += strings[ 48 ];
		tab += strings[ 163 ];
	
		return tab;
	}
	
}
