/*
 * Builds a non-modal Swing dialog that imports a scan image into a ScanProject, previews it, and
 * collects its position, name, processing type, scene and output settings. The constructor creates
 * the project, builds the panels in a fixed order and then syncs every control through
 * updateFromScene. Choosing a file goes through loadFile into setImage, and each edit passes
 * through validateInput, which decides whether the run button is enabled. The run button either
 * starts asynchronous processing (startProcess, then loadImageAsync, then onImageLoaded) or saves
 * through saveOrClose, and onSaveFinished disposes the dialog once the save succeeds. The position
 * array, the state stage counter, scanImage and the static strings table are shared by all of
 * these steps.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import core.DemoType;
import project.ScanProject;

import geometry.Point32;
import geometry.Point3;
import geometry.Transform;
import geometry.Vector3;

import imaging.FileLoaders.ImageKeys;
import imaging.ProcessType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Dialog for importing an image into a project. Previews the image, lets the user set
 * its processing type and file name, and sets its position in the model.
 */
public class ScanImportDialog extends JDialog implements KeyHandler
{
    private static final long serialVersionUID = 2980663771578329442L;
    /**
     * File-name filter for image choosers. The static initializer builds it from entries of the
     * strings table, and chooseFile adds it only in image-selection mode.
     */
    private static final FileNameExtensionFilter imageFilter;
    /**
     * Root panel with a MigLayout. Every section panel is added to it, and adjustSize measures its
     * layout.
     */
    private final JPanel contentPanel = new ContentPanel(this);
    /**
     * Project model behind the dialog. It supplies the name, directory, type, scenes and renderer,
     * and receives the edited name, transform, options and output settings.
     */
    @NotNull
    private final ScanProject scanProject;
    // window constants
    private int panelHeight = 450;
    /**
     * Width of the form column. setImage adds it to viewWidth to size the dialog once the preview
     * appears.
     */
    private int panelWidth = 400;
    private int viewWidth = 800;
    /**
     * The scan position
     */
    private double[] position = {0, 0, 0};
    /**
     * The pano rotation around Z
     */
    double rotation = Math.PI;
    private JButton browseFileButton;
    private JButton browseDirButton;
    private JButton runButton;
    private JButton cancelButton;
    private JComboBox<Path> sceneComboBox;
    private JPanel inputPanel;
    private JPanel outputPanel;
    JPanel infoPanel;
    private JLabel descriptionLabel;
    private JLabel outputLabel;
    private JLabel sizeLabel;
    /**
     * Stays null for POI imports, so code that reads it either checks for null or uses a fixed
     * table entry instead.
     */
    JTextField pathField;
    private JTextField dirField;
    private JTextField fileNameField;
    /**
     * Three coordinate editors in x, y, z order. updateFromScene writes position into them and
     * validateInput parses them back into position.
     */
    private JTextField[] coordFields = new JTextField[3];
    private JTextField outputDirField;
    private JTextArea descriptionArea;
    private ImagePanel viewPanel;
    /**
     * Holds the last loaded or chosen image. onImageLoaded replaces it and setImage writes into
     * it.
     */
    @NotNull
    private ScanImage scanImage;
    /**
     * The selected image file.
     */
    private File imageFile = null;
    /**
     * Created in initCoordinatePanel but enabled in initInfoPanel, so the coordinate panel must be
     * built first.
     */
    protected JButton addFilesButton;
    private JButton alignButton;
    private JCheckBox optionCheckBox;
    /**
     * Processing stage: 0 before any processing, 1 after an align preview, 2 after a full run. The
     * run button processes while the stage is below 2 and saves once it reaches 2.
     */
    private int state = 0;
    /**
     * Only created for non-POI imports and null otherwise, hence the null checks elsewhere.
     */
    private JComboBox<String> typeComboBox;
    private MouseAdapter mouseListener;
    /**
     * Set by the first valid image, so the preview panel is added to the content pane only once.
     */
    private boolean imageLoaded = false;
    /**
     * The last file chosen in a file chooser.
     */
    private File lastDirectory = Paths.get(strings[25]).toFile();
    private JButton virtualButton;
    private ExportSource selectedScene;
    /**
     * The position marker to be drawn in the image viewer.
     */
    Marker2 imageOverlay;
    /**
     * Index of the selected scene.
     */
    private int selectedIndex;
    /**
     * One drop handler shared by the path field.
     */
    private final DropTarget dropTarget = new DropHandler(this);
    /**
     * One verifier shared by the path, name, scene and coordinate fields.
     */
    private final InputVerifier inputVerifier = new PathVerifier(this);
    /**
     * Created only for POI imports. Its value decides how the referenced project is finished after
     * a successful save.
     */
    private JCheckBox cleanupCheckBox;
    /**
     * Set only by the constructor that takes a Project and null otherwise, in which case
     * finishProject does nothing.
     */
    private Project projectSource;
    /**
     * Text table filled once by the static initializer. Labels, layout constraints, message keys
     * and chooser modes in this dialog are all indexes into it.
     */
    private static final String[] strings;

    @Override
    public boolean onKeyEvent(KeyEvent event)
    {
        // An inactive dialog reports the key as unhandled, so another registered handler can take
        // it.
        if (!isActive())
        {
            return false;
        }
        // Escape acts like Cancel. saveOrClose(false) keeps the dialog open while save tasks are
        // still running.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            saveOrClose(false);
        }
        // While the dialog is active, every other key is also reported as handled.
        return true;
    }

    /**
     * Gets the scan position.
     *
     * @return the position vector
     */
    public Point32 getPosition()
    {
        // Wraps the position array, which holds display coordinates taken from the renderer or the
        // coordinate fields.
        return new Point32(position);
    }

    /**
     * Creates a new import dialog.
     *
     * @param frame The parent frame.
     * @param id    The initial transform.
     * @param type  The {@link ScanProject} type.
     * @param scene The target scene.
     * @param name  The project name.
     */
    public ScanImportDialog(@Nullable Frame frame, Transform id, FileType type,
                            @Nullable ExportSource scene, String name)
    {
        // Non-modal with an empty title, because updateTitle sets the real title once the type is
        // known.
        super(frame, "", false);
        // The project comes from the given scene when there is one, otherwise from the
        // application's current project. It starts with the 8K processing type.
        scanProject = ScanProject.create(scene != null ? scene.getProject()
                : AppContext.getInstance().getProject(), id, type, ProcessType._8K, name, false,
                false);
        contentPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
        contentPanel.setMinimumSize(new Dimension(panelWidth, panelHeight));
        selectedScene = scene;
        scanImage = ScanImage.create(LoadStatus.UNKNOWN);
        setMinimumSize(new Dimension(panelWidth + 10, panelHeight));
        updateTitle(type);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, strings[49]);
        contentPanel.setLayout(
                new MigLayout("", strings[10], strings[79]));
        {
            initInputPanel();
            initOutputPanel();
        }
        // The coordinate panel must come before initInfoPanel, which enables addFilesButton
        // created here. The info panel must in turn come before initButtonPanel, whose
        // updateStartButton reads optionCheckBox.
        initCoordinatePanel();
        viewPanel = new ImagePanel(null, "", strings[66],
                new Color(128, 128, 128));
        viewPanel.setPreferredSize(new Dimension(viewWidth, panelHeight));
        initInfoPanel();
        initButtonPanel();
        // Runs only after all controls exist, because it fills the name, path, type and coordinate
        // fields and validates through runButton and sceneComboBox.
        updateFromScene(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        // Showing the dialog goes through the overridden setVisible, which registers it for key
        // events.
        setVisible(true);
    }

    public ScanImportDialog(Frame frame, Transform id, FileType type, String name)
    {
        this(frame, id, type, null, name);
    }

    /**
     * Creates a scan dialog from a model project.
     *
     * @param frame     The parent frame.
     * @param id        The initial transform.
     * @param reference The referenced model project.
     */
    public ScanImportDialog(Frame frame, Transform id, Project reference)
    {
        // Imports from a referenced project are always of POI type and take that project's name.
        this(frame, id, FileType.POI, null, reference.getName());
        // Assigned after the delegated constructor has already shown the dialog. It is read only
        // when a save finishes.
        this.projectSource = reference;
    }

    @NotNull
    private Application getController()
    {
        return Application.getInstance();
    }

    private void updateTitle(FileType type)
    {
        String title;
        // Virtual and POI imports each have their own title, and every other type shares a third
        // one.
        switch (type)
        {
            case VIRTUAL:
                title = strings[34];
                break;
            case POI:
                title = strings[38];
                break;
            default:
                title = strings[45];
                break;
        }
        setTitle(Messages.get(title));
    }

    /**
     * Creates the input panel.
     */
    private void initInputPanel()
    {
        inputPanel = new JPanel();
        inputPanel.setBorder(
                new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
                        Messages.get(strings[29]), TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        contentPanel.add(inputPanel, strings[112]);
        {
            inputPanel.setLayout(new MigLayout("", strings[17],
                    strings[44]));
            {
                // Existing projects use a table entry as it stands, while new ones look the label
                // up in Messages.
                String inputFileLabel = scanProject.isExisting()
                        ? strings[18]
                        : Messages.get(strings[95]);
                FileType type = getScanType();
                // POI imports have no source file, so they get neither a path field nor a browse
                // button.
                if (type != FileType.POI)
                {
                    JLabel inputFileLabelField = new JLabel(inputFileLabel);
                    inputPanel.add(inputFileLabelField, strings[82]);
                    {
                        pathField = new JTextField();
                        pathField.setToolTipText(
                                Messages.get(strings[114]));
                        pathField.setDropTarget(dropTarget);
                        pathField.setInputVerifier(inputVerifier);
                        pathField.setFont(new Font(strings[26], Font.PLAIN, 11));
                        pathField.setColumns(10);
                        // Read-only: its text comes from the file chooser, drag and drop or
                        // updateFromScene, and PathFieldSync reacts to every change.
                        pathField.setEditable(false);
                        inputPanel.add(pathField, strings[89]);
                        pathField.getDocument().addDocumentListener(new PathFieldSync(this));
                    }
                    {
                        browseFileButton = createBrowseFileButton();
                        inputPanel.add(browseFileButton, strings[54]);
                    }
                }
                {
                    JLabel fileLabel = new JLabel(Messages.get(strings[52]));
                    inputPanel.add(fileLabel, strings[57]);
                    {
                        // Shows the project directory and cannot be edited.
                        dirField = new JTextField(scanProject.getDirectory().toString());
                        dirField.setToolTipText(Messages.get(strings[107]));
                        dirField.setEditable(false);
                        dirField.setFont(new Font(strings[36], Font.PLAIN, 11));
                        dirField.setColumns(10);
                        inputPanel.add(dirField, strings[75]);
                    }
                }
                {
                    JLabel fileNameLabel = new JLabel(Messages.get(strings[11]));
                    inputPanel.add(fileNameLabel, strings[81]);
                    {
                        fileNameField = new JTextField("");
                        inputPanel.add(fileNameField, strings[41]);
                        fileNameField.setInputVerifier(inputVerifier);
                        fileNameField.setFont(new Font(strings[36], Font.PLAIN, 11));
                        fileNameField.setColumns(10);
                    }
                }
                // POI imports end the panel here with the cleanup box checked by default, so
                // typeComboBox is never created for them.
                if (type == FileType.POI)
                {
                    this.cleanupCheckBox = new JCheckBox(Messages.format(strings[20]));
                    inputPanel.add(cleanupCheckBox, strings[70]);
                    cleanupCheckBox.setSelected(true);
                    return;
                }
                {
                    JLabel typeLabel = new JLabel(strings[108]);
                    inputPanel.add(typeLabel, strings[70]);
                }
                {
                    // getSelectedType maps the selected index back into ProcessType.values(), so
                    // the labels must be listed in the same order as the enum constants.
                    typeComboBox = new JComboBox<>(ProcessType.labels());
                    typeComboBox.setToolTipText(
                            Messages.get(strings[102]));
                    inputPanel.add(typeComboBox, strings[13]);
                }
            }
        }
    }

    /**
     * Builds the output section. The description and output directory entered here are copied into
     * the project by applyTransform when saving.
     */
    private void initOutputPanel()
    {
        {
            this.outputPanel = new JPanel();
            this.outputPanel.setBorder(new TitledBorder(
                    new EtchedBorder(EtchedBorder.LOWERED, null, null),
                    Messages.get(strings[73]), TitledBorder.LEADING,
                    TitledBorder.TOP, null, null));
            contentPanel.add(outputPanel, strings[111]);
            {
                this.outputPanel.setLayout(new MigLayout("", strings[106],
                        strings[19]));
                {
                    this.descriptionLabel = new JLabel(Messages.get(strings[30]));
                    this.outputPanel.add(this.descriptionLabel, strings[83]);
                    {
                        descriptionArea = new JTextArea();
                        this.outputPanel.add(this.descriptionArea, strings[31]);
                    }
                }
                {
                    this.outputLabel = new JLabel(
                            Messages.get(strings[74]));
                    this.outputPanel.add(this.outputLabel, strings[3]);
                    {
                        outputDirField = new JTextField();
                        this.outputPanel.add(this.outputDirField, strings[109]);
                        this.outputDirField.setColumns(10);
                    }
                    {
                        this.browseDirButton = createBrowseDirButton();
                        this.outputPanel.add(this.browseDirButton, strings[16]);
                    }
                }
            }
        }
    }

    /**
     * Creates the coordinates panel.
     */
    private void initCoordinatePanel()
    {
        // Uses the default locale's number format but forces '.' as the decimal separator, so text
        // written with Double.toString in updateFromScene reads back the same way.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        ((DecimalFormat) format).setDecimalFormatSymbols(symbols);
        for (int i : new int[]{0, 1, 2})
        {
            coordFields[i] = new JFormattedTextField(format);
        }
        {
            JPanel coordPanel = new JPanel();
            {
                coordPanel.setLayout(new MigLayout("", strings[39],
                        strings[105]));
                {
                    coordPanel.add(new JLabel(Messages.get(strings[33])),
                            strings[2]);
                    {
                        coordPanel.add(coordFields[0],
                                strings[64]);
                    }
                }
                {
                    coordPanel.add(new JLabel(Messages.get(strings[32])),
                            strings[78]);
                    {
                        coordPanel.add(coordFields[1],
                                strings[65]);
                    }
                }
                {
                    coordPanel.add(new JLabel(Messages.get(strings[87])),
                            strings[101]);
                    {
                        coordPanel.add(coordFields[2],
                                strings[8]);
                    }
                }
            }
            coordPanel.setBorder(new TitledBorder(new EtchedBorder(
                    EtchedBorder.LOWERED, null, null), Messages.get(strings[85]),
                    TitledBorder.LEADING, TitledBorder.TOP, null, null));
            addFilesButton = new JButton(Messages.get(strings[62]));
            coordPanel.add(addFilesButton, strings[7]);
            // The button loads a transform from a file instead of entering coordinates by hand.
            addFilesButton.addActionListener(e -> chooseFiles());
            coordPanel.setBorder(
                    new TitledBorder(
                            new EtchedBorder(EtchedBorder.LOWERED, null, null),
                            Messages.get(strings[110]), TitledBorder.LEADING,
                            TitledBorder.TOP, null, null));
            contentPanel.add(coordPanel, strings[104]);
        }
    }

    private void chooseFiles()
    {
        // Offers a single filter. The chooser allows multiple selection, but only result.getFile()
        // is used.
        List<ExtensionFilter> filters = new ArrayList<>();
        filters.add(new ExtensionFilter(strings[80], strings[27]));
        ChooserResult result = FileChoosers.show(ChooserMode.OPEN_MULTIPLE, null, filters);
        if (result == null || !result.hasFile())
        {
            return;
        }
        Path path = result.getFile().toPath();
        if (CollectionUtils.isEmpty(path))
        {
            return;
        }
        // The loaded matrix is placed between the reference-frame transform and its inverse, and
        // the product becomes the project transform.
        Transform modelMatrix = MatrixFactory.load(path);
        Transform upperTransform = CoordinateSystem.createTransform(null,
                AppContext.getReferenceFrame(), true);
        Transform lowerTransform = MatrixFactory.invertTransform(upperTransform);
        Transform concat = MatrixFactory.multiply(
                new Transform[]{upperTransform, modelMatrix, lowerTransform});
        scanProject.setTransform(concat);
        // Resyncs the coordinate fields from the renderer, then drops a finished full run back to
        // stage 1 so the run button offers processing again.
        updateFromScene(false);
        refreshState();
    }

    private void initInfoPanel()
    {
        // New projects enable the info text and size label. Existing ones enable the option box
        // and the add-files and virtual buttons instead.
        boolean hasImages = scanProject.isExisting();
        {
            infoPanel = new JPanel();
            infoPanel.setBorder(new TitledBorder(
                    new EtchedBorder(EtchedBorder.LOWERED, null, null),
                    Messages.get(strings[68]), TitledBorder.LEADING,
                    TitledBorder.TOP, null, null));
            contentPanel.add(infoPanel, strings[98]);
            {
                infoPanel.setLayout(new MigLayout("", strings[4],
                        strings[71]));
                String text1 = hasImages ? ""
                        : Messages.get(strings[51]);
                JLabel infoLabel = new JLabel(text1);
                infoLabel.setEnabled(!hasImages);
                infoPanel.add(infoLabel, strings[96]);
                {
                    sizeLabel = new JLabel("");
                    sizeLabel.setEnabled(!hasImages);
                    infoPanel.add(sizeLabel, strings[43]);
                }
                {
                    // Shows the default rotation of π radians, converted to a display angle.
                    updateSizeLabel(MathUtil.toDisplayAngle(rotation));
                }
                {
                    JLabel optionLabel = new JLabel(
                            Messages.get(strings[12]));
                    infoPanel.add(optionLabel, strings[63]);
                    {
                        optionCheckBox = new JCheckBox(
                                Messages.get(strings[40]), true);
                        optionCheckBox.setToolTipText(
                                Messages.get(strings[55]));
                        optionCheckBox.setEnabled(hasImages);
                        optionCheckBox.addActionListener(e -> refreshState());
                        optionCheckBox.setSelected(true);
                        infoPanel.add(optionCheckBox, strings[47]);
                    }
                }
                {
                    virtualButton = new JButton(Messages.get(strings[14]));
                    virtualButton.addActionListener(e ->
                    {
                        // Opens the virtual-mode patch settings. Only a confirmed dialog drops the
                        // stage back through refreshState.
                        if (ModeSettingsDialog.showPatchDialog(SwingUtilities
                                .getWindowAncestor(ScanImportDialog.this), DemoType.VIRTUAL, false))
                        {
                            refreshState();
                        }
                    });
                    addFilesButton.setEnabled(hasImages);
                    virtualButton.setEnabled(hasImages);
                    infoPanel.add(virtualButton, strings[58]);
                }
                optionCheckBox.addActionListener(e ->
                {
                    refreshState();
                });
                // setSceneModel creates sceneComboBox, so the listener and the add call below must
                // come after it.
                setSceneModel(new SceneListModel(this,
                        scanProject.getScenePaths()));
                sceneComboBox.addActionListener(e ->
                {
                    // The index is kept for getSelectedScene, which resolves it against the
                    // project's scene list.
                    selectedIndex = ((JComboBox<?>) e.getSource())
                            .getSelectedIndex();
                    validateInput();
                });
                infoPanel.add(sceneComboBox, strings[94]);
            }
        }
    }

    /**
     * Each call replaces sceneComboBox with a new combo box, so listeners added to an earlier one
     * are not carried over.
     */
    protected void setSceneModel(SceneListModel model)
    {
        sceneComboBox = new JComboBox<>();
        sceneComboBox.setModel(model);
        sceneComboBox.setInputVerifier(inputVerifier);
        // An empty model leaves nothing selected, which validateInput treats as invalid.
        if (model.getSize() != 0)
        {
            if (selectedScene == null)
            {
                sceneComboBox.setSelectedIndex(0);
            }
            selectScene(selectedScene);
        }
    }

    private void initButtonPanel()
    {
        // Captured once at construction, so the run button's listener keeps this value even if the
        // project later becomes existing.
        boolean hasImages = scanProject.isExisting();
        JPanel buttonPanel = new JPanel();
        contentPanel.add(buttonPanel, strings[46]);
        {
            runButton = new JButton();
            runButton.setIcon(IconLoader.load(strings[90],
                    strings[76], 12));
            updateStartButton();
            runButton.addActionListener(e ->
            {
                // For existing projects, the first presses process with the chosen type and aim
                // for stage 2. Once that stage is reached, or for new projects, the button saves.
                if (hasImages && state < 2)
                {
                    startProcess(getSelectedType(), 2);
                    return;
                }
                saveOrClose(true);
            });
            buttonPanel.add(runButton,
                    strings[57]);
        }
        {
            cancelButton = new JButton(Messages.format(strings[99]));
            cancelButton.setIcon(IconLoader.load(strings[6],
                    strings[67], 12));
            cancelButton.addActionListener(e -> saveOrClose(false));
            buttonPanel.add(cancelButton,
                    strings[81]);
        }
        {
            alignButton = new JButton(Messages.format(strings[61]));
            alignButton.setToolTipText(
                    Messages.format(strings[35]));
            alignButton.setIcon(IconLoader.load(strings[6],
                    strings[9], 16));
            alignButton.setEnabled(hasImages);
            // Align runs a quick 2K pass and aims only for stage 1, so the run button still offers
            // full processing afterwards.
            alignButton.addActionListener(e -> startProcess(ProcessType._2K, 1));
            buttonPanel.add(alignButton);
        }
    }

    /**
     * A settings change after a full run invalidates it: stage 2 becomes 1 and the button label is
     * refreshed, while stages 0 and 1 stay as they are.
     */
    private void refreshState()
    {
        if (state >= 2)
        {
            state = 1;
        }
        updateStartButton();
    }

    private void updateStartButton()
    {
        // New projects and finished runs show the save label, and existing projects below stage 2
        // show the processing label. Both branches copy the option box into the project.
        boolean hasScans = scanProject.isExisting();
        if (!hasScans || state == 2)
        {
            runButton.setText(Messages.get(strings[1]));
            scanProject.setOption(optionCheckBox.isSelected());
        }
        else
        {
            if (state < 2)
            {
                runButton.setText(strings[113]);
            }
            scanProject.setOption(optionCheckBox.isSelected());
        }
    }

    /**
     * The parameter shadows the state field: 0 means idle and any other value means busy (1 while
     * loading, 2 while saving).
     */
    private void updateButtons(int state)
    {
        // if generation in progress, don't close dialog
        setDefaultCloseOperation(state == 0 ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
        runButton.setEnabled(state == 0);
        if (virtualButton != null)
        {
            virtualButton.setEnabled(state == 0);
        }
        if (typeComboBox != null)
        {
            typeComboBox.setEnabled(state == 0);
        }
        optionCheckBox.setEnabled(state == 0);
        alignButton.setEnabled(state == 0);
        // Cancel's label also switches between its idle and busy text.
        cancelButton.setText(Messages.format(state == 0 ? strings[84] : strings[103]));
    }

    private ProcessType getSelectedType()
    {
        // Treats the combo box index as the ProcessType ordinal.
        return ProcessType.values()[typeComboBox.getSelectedIndex()];
    }

    /**
     * Loads the image with the given process type and stores the new state once loaded.
     */
    @SuppressWarnings("SameParameterValue")
    private void startProcess(ProcessType type, int state)
    {
        // The type is stored in the project before loading starts, because loadImageAsync ignores
        // its own type argument.
        scanProject.setProcessType(type);
        loadImageAsync(type).thenAcceptAsync(s ->
        {
            // The stage advances only if a renderer exists and the image really loaded, so a
            // failed load leaves the stage unchanged.
            if (scanProject.getRenderer() != null)
            {
                if (s.isLoaded())
                {
                    this.state = state;
                }
                updateStartButton();
            }
        });
    }

    private CompletableFuture<ScanImage> loadImageAsync(@SuppressWarnings("unused") ProcessType type)
    {
        // Disables the controls and blocks closing until onImageLoaded resets them.
        updateButtons(1);
        CompletableFuture<ScanImage> future = scanProject.loadImage();
        // thenApplyAsync without an executor runs onImageLoaded on the common ForkJoinPool, not on
        // the calling thread.
        return future.thenApplyAsync(this::onImageLoaded);
    }

    private ScanImage onImageLoaded(ScanImage target)
    {
        // Returns the controls to idle, stores the loaded image and then resyncs coordinates and
        // preview from the renderer.
        updateButtons(0);
        scanImage = target;
        updateFromScene(false);
        return target;
    }

    /**
     * Updates the coordinate controls according to the scene position.
     *
     * @param isInitialUpdate If true, initialize controls.
     */
    private void updateFromScene(boolean isInitialUpdate)
    {
        boolean isWorking = scanProject.isExisting();
        boolean poi = getScanType() == FileType.POI;
        String label = scanProject.getName();
        if (isInitialUpdate)
        {
            checkName(false, label);
            // Output path is the project directory joined with the name plus the renderer format's
            // extension, e.g. name a in directory d gives d/a followed by that extension. It is
            // shown in pathField for existing projects.
            Path outputFile = scanProject.getDirectory().resolve(label
                    + OclImageRenderer.format.getExtension());
            fileNameField.setText(label);
            if (typeComboBox != null)
            {
                // Existing projects show their stored processing type and only then listen for
                // type changes. New ones are fixed to the first type until an image is chosen.
                if (isWorking)
                {
                    typeComboBox.setSelectedItem(scanProject.getProcessType().getLabel());
                    typeComboBox.addActionListener(e -> refreshState());
                }
                else
                {
                    typeComboBox.setSelectedIndex(0);
                    typeComboBox.setEnabled(false);
                }
            }
            if (pathField != null)
            {
                pathField.setText(isWorking ? outputFile.toString() : "");
            }
        }
        if (browseFileButton != null)
        {
            // A source image can be browsed for only while the project is new.
            browseFileButton.setEnabled(!isWorking);
        }
        OclImageRenderer scene = scanProject.getRenderer();
        if (scene != null)
        {
            // The origin, moved by the renderer's view transform and converted to display
            // coordinates, gives the scan position.
            Point32 point = new Point32();
            scene.getViewTransform().transform(point);
            Point32 point32 = CoordinateSystem.toDisplay(point, (CoordinateSystem) null,
                    (ConfigKey) null);
            position[0] = (float) point32.x;
            position[1] = (float) point32.y;
            position[2] = (float) point32.z;
            // A loaded image is shown without a position marker.
            BufferedImage image = scanImage.isLoaded() ? scanImage.getImage()
                    : null;
            if (image != null)
            {
                setImage(image, null, false);
            }
            findScene(point);
        }
        for (int i = 0; i < 3; i++)
        {
            coordFields[i].setText(Double.toString(position[i]));
            coordFields[i].setInputVerifier(inputVerifier);
            // Coordinates are editable only for new, non-POI scans.
            coordFields[i].setEnabled(!isWorking && poi == false);
        }
        // Revalidates the new coordinate text, which also writes it back into position.
        validateInput();
        pack();
    }

    /**
     * Finds a matching scene for a location within the current model.
     *
     * @param location The point to find a scene for.
     * @return True, if found.
     */
    public boolean findScene(Point32 location)
    {
        // The project's own scene wins, and only without one is a scene looked up by location.
        ExportSource scene = scanProject.getScene();
        if (scene == null)
        {
            scene = SceneFinder.find(location);
        }
        // Never overrides a scene that is already selected, so only the first match returns true.
        if (selectedScene == null && scene != null)
        {
            selectedScene = scene;
            sceneComboBox.setSelectedItem(scene.getPath(false));
            return true;
        }
        return false;
    }

    /**
     * Adjusts the window size to fit the content panel.
     */
    final void adjustSize()
    {
        // Keeps the current width and uses the layout's minimum height plus 35 pixels, e.g. a
        // 600-pixel minimum gives 635. The resize is deferred to the event thread.
        Dimension minimumSize = contentPanel.getLayout().minimumLayoutSize(contentPanel);
        minimumSize.width = getSize().width;
        minimumSize.height += 35;
        SwingUtilities.invokeLater(() -> setSize(minimumSize));
    }

    /**
     * Reads the input fields and enables the run button if they are valid.
     */
    final void validateInput()
    {
        boolean valid = true;
        int i = 0;
        // Stops at the first empty field and leaves later entries of position unchanged. Fields
        // before it have already overwritten their entries.
        while (i < 3)
        {
            {
                String text = coordFields[i].getText();
                if (text.isEmpty())
                {
                    valid = false;
                    break;
                }
                else
                {
                    Number parsed = NumberParser.parse(text);
                    position[i] = parsed.doubleValue();
                }
            }
            i++;
        }
        {
            String fileName = fileNameField.getText();
            // Without a path field (POI), a fixed table entry is used as the path.
            Path path = Paths.get(pathField != null ? pathField.getText() : strings[22]);
            // The name is copied to the project on every validation, not only on save.
            scanProject.setName(fileName);
            // Virtual and POI imports need no size label text. Because && binds tighter than ||,
            // the size check below applies only to other types.
            boolean dir = getScanType() == FileType.VIRTUAL
                    || getScanType() == FileType.POI;
            if (fileName.isEmpty() || !dir && sizeLabel.getText().isEmpty()
                    || path.toString().isEmpty()
                    || CollectionUtils.isEmpty((Path) sceneComboBox.getSelectedItem()))
            {
                valid = false;
            }
        }
        runButton.setEnabled(valid);
    }

    /**
     * Creates the button which opens the image chooser.
     */
    private JButton createBrowseFileButton()
    {
        // Opens the chooser in image mode, starting from the last used location.
        JButton browseFileButton = new JButton(strings[86]);
        browseFileButton.setToolTipText(Messages.get(strings[53]));
        browseFileButton.addActionListener(event ->
                chooseFile(event, Messages.get(strings[88]),
                        lastDirectory, strings[93]));
        return browseFileButton;
    }

    /**
     * Creates the button which opens the directory chooser.
     */
    private JButton createBrowseDirButton()
    {
        JButton browseDirButton = new JButton(strings[42]);
        browseDirButton.setToolTipText(Messages.get(strings[72]));
        // Opens the chooser in directory mode, where an approved choice fills the output directory
        // field.
        browseDirButton.addActionListener(event ->
                chooseFile(event, Messages.get(strings[21]),
                        lastDirectory, strings[91]));
        return browseDirButton;
    }

    /**
     * Opens a file chooser dialog.
     *
     * @param event          The event, if any.
     * @param title          The dialog title.
     * @param currentFile    The file chooser start location.
     * @param fileSelectMode File choose selection mode.
     * @return True, if the dialog was cancelled or a file was chosen successfully.
     */
    private boolean chooseFile(ActionEvent event, String title, File currentFile, String fileSelectMode)
    {
        FileChooser chooser = new FileChooser(currentFile);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(true);
        // Selection is limited to files in every mode.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (fileSelectMode.equals(strings[37]))
        {
            chooser.addChoosableFileFilter(imageFilter);
        }
        chooser.setAcceptAllFileFilterUsed(true);
        int result = chooser.showDialog(this, Messages.get(strings[50]));
        // If we didn't cancel, try file import.
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = chooser.getSelectedFile();
            // A failed load returns false and leaves lastDirectory unchanged.
            if (fileSelectMode.equals(strings[37]))
            {
                if (!loadFile(selectedFile.toPath()))
                {
                    return false;
                }
            }
            else if (fileSelectMode.equals(strings[60]))
            {
                String text = selectedFile.getAbsolutePath();
                outputDirField.setText(text);
            }
            // The next chooser opens from this selection.
            lastDirectory = selectedFile;
        }
        // Cancelling also returns true.
        return true;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Registering with the controller routes key events to onKeyEvent while the dialog is
        // shown.
        Application Controller = getController();
        if (visible)
        {
            Controller.register(this);
        }
        else
        {
            Controller.unregister(this);
        }
        super.setVisible(visible);
    }

    /**
     * Loads a pano file.
     */
    private boolean loadFile(Path path)
    {
        if (CollectionUtils.isEmpty(path))
        {
            return false;
        }
        BufferedImage image = ImageKeys.load(path).getImage();
        FileType type;
        // The width decides the type: strictly below the UHD minimum means PANO, so an image
        // exactly at the minimum counts as UHD.
        if (image.getWidth() < Options.getUhdMinWidth())
        {
            type = FileType.PANO;
        }
        else
        {
            // UHD images need high-resolution support. Without it the user is told and the project
            // stays unchanged.
            if (!getController().supportsHighResolution())
            {
                JOptionPane.showMessageDialog(this, strings[69],
                        strings[24],
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            type = FileType.UHD;
        }
        // The type is stored before the image is shown and validated.
        scanProject.setType(type);
        return setImage(image, path, true);
    }

    /**
     * Gets the scan type.
     *
     * @return The current scan type.
     */
    FileType getScanType()
    {
        return scanProject.getType();
    }

    /**
     * Displays a new image.
     *
     * @param image      The image to display. If null, the state isn't updated.
     * @param file       The image file path.
     * @param doPosition If true, places a position marker on the image.
     * @return True, if the image was loaded successfully.
     */
    private boolean setImage(@Nullable BufferedImage image, @Nullable Path file, boolean doPosition)
    {
        if (image == null)
        {
            return false;
        }
        if (file != null)
        {
            // A null file keeps the previously chosen file.
            this.imageFile = file.toFile();
        }
        // The image is stored before the validity check, so even an invalid image replaces the
        // previous one.
        scanImage.setImage(image);
        boolean valid = ScanProject.isValidImage(image);
        if (!valid)
        {
            // Inform the user.
            JOptionPane.showMessageDialog(this,
                    strings[92],
                    strings[0],
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // On the first valid image the preview is added and the minimum size grows to viewWidth
        // plus panelWidth by panelHeight: 800 + 400 = 1200 by 450 with the defaults.
        if (!imageLoaded)
        {
            viewPanel.setSize(viewWidth, getHeight());
            setMinimumSize(new Dimension(viewWidth + panelWidth, panelHeight));
            getContentPane().add(viewPanel, strings[77]);
            imageLoaded = true;
        }
        {
            viewPanel.setImage(ImageUtils.convert(image));
            if (doPosition)
            {
                if (imageOverlay != null)
                {
                    viewPanel.clearMarkers();
                }
                imageOverlay = new Marker2(image);
                // The marker starts at the image center using integer division, e.g. 4001 by 2000
                // gives (2000, 1000).
                imageOverlay.setPosition(new Point3(image.getWidth() / 2, image.getHeight() / 2));
                viewPanel.addMarker(0, imageOverlay, true);
                if (mouseListener != null)
                {
                    viewPanel.removeMouseListener(mouseListener);
                }
                // A new listener bound to this image replaces the old one, which is removed above
                // so clicks are not handled twice.
                mouseListener = new ImageMouseListener(this, image);
            }
            else
            {
                // Without a marker the overlay and listener are dropped, and addMouseListener
                // below ignores a null listener.
                imageOverlay = null;
                viewPanel.clearMarkers();
                mouseListener = null;
            }
            viewPanel.addMouseListener(mouseListener);
        }
        {
            // For new projects, the name, processing type and path follow the chosen file.
            if (!scanProject.isExisting())
            {
                String baseName = FilenameUtils.getBaseName(file.getFileName().toString());
                fileNameField.setText(baseName);
                // The type index is the resolution ordinal minus one, e.g. ordinal 3 selects index
                // 2.
                typeComboBox.setSelectedIndex((Resolution.forHeight(scanImage.getImage().getHeight())).ordinal()
                        - 1);
                pathField.setText(file.toString());
            }
            validateInput();
        }
        // Recentres and repacks, since the preview may have changed the dialog size.
        setLocationRelativeTo(getParent());
        revalidate();
        pack();
        return true;
    }

    /**
     * Updates the size label.
     *
     * @param angle The angle to display.
     */
    private void updateSizeLabel(double angle)
    {
        FileType type = getScanType();
        boolean isVector = type == FileType.VIRTUAL
                || type == FileType.POI;
        // Virtual and POI imports show no size text.
        if (isVector)
        {
            return;
        }
        // Always two fraction digits in the default locale's format, e.g. 180 becomes 180.00 where
        // the separator is a dot.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);
        String sizeString = df.format(angle);
        // Guards against calls made before the label exists.
        if (sizeLabel != null)
        {
            sizeLabel.setText(sizeString + strings[28]);
        }
    }

    private CompletableFuture<Void> saveOrClose(boolean save)
    {
        // Active project tasks mean a save is still running.
        boolean generating = scanProject.getActiveTaskCount() != 0;
        if (!save)
        {
            // Cancelling during a save only resets the buttons and keeps the dialog open.
            if (generating)
            {
                updateButtons(0);
                return CompletableFuture.completedFuture(null);
            }
            if (viewPanel != null && mouseListener != null)
            {
                viewPanel.removeMouseListener(mouseListener);
            }
            dispose();
            return CompletableFuture.completedFuture(null);
        }
        ErrorReporter reporter = ReporterFactory.create(strings[15]);
        ExportSource scene = getSelectedScene();
        CompletableFuture<Void> complete = scanProject.save(scanImage, imageFile, scene, save,
                reporter);
        // Buttons go busy and closing is blocked until onSaveFinished runs.
        updateButtons(2);
        // The description, output directory and transform are applied to the project after save
        // has been called.
        applyTransform();
        // A null future means there is no asynchronous work, so finishing happens immediately and
        // null is returned.
        if (complete == null)
        {
            onSaveFinished(reporter);
            return complete;
        }
        // Otherwise finishing runs on the common pool once the save completes.
        complete.thenRunAsync(() -> onSaveFinished(reporter));
        return complete;
    }

    private void applyTransform()
    {
        // Description and output directory are stored for every project, existing or not.
        scanProject.setDescription(descriptionArea.getText())
                .setOutputDirectory(outputDirField.getText());
        // Existing projects keep their current transform.
        if (scanProject.isExisting())
        {
            return;
        }
        // Builds a Z rotation from rotation (π by default) and moves it to the position converted
        // from display to model coordinates.
        Transform R = MatrixFactory.compose();
        R.rotZ(MathUtil.toRotationAngle(rotation));
        Transform report = ReportFactory.convert(R);
        Point32 point = getPosition();
        Point32 transformed = CoordinateSystem.toModel(point, (ConfigKey) null,
                (CoordinateSystem) null);
        Vector3 translation = new Vector3(transformed);
        report.setTranslation(translation);
        scanProject.setTransform(report);
    }

    /**
     * Selects a scene.
     *
     * @param scene A scene to select.
     */
    protected void selectScene(ExportSource scene)
    {
        List<ExportSource> scenes = scanProject.getScenes();
        // An absent scene gives -1, which clears the combo box selection and makes
        // getSelectedScene return null.
        selectedIndex = scenes.indexOf(scene);
        sceneComboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Gets the selected scene.
     *
     * @return The selected scene or null if none.
     */
    protected ExportSource getSelectedScene()
    {
        List<ExportSource> allScenes = scanProject.getScenes();
        // An index of -1, or one beyond the current list size, yields null.
        if (selectedIndex < allScenes.size() && selectedIndex != -1)
        {
            return allScenes.get(selectedIndex);
        }
        return null;
    }

    private void onSaveFinished(@NotNull ErrorReporter reporter)
    {
        // Only a SUCCESS status closes the dialog. Any other outcome resets the buttons and leaves
        // the dialog open for another try.
        boolean isTargetAddable = scanProject.getStatus() == LoadStatus.SUCCESS;
        updateButtons(0);
        reporter.finish(false);
        if (!isTargetAddable)
        {
            return;
        }
        if (viewPanel != null && mouseListener != null)
        {
            viewPanel.removeMouseListener(mouseListener);
        }
        dispose();
        // The cleanup check box only exists for POI imports.
        finishProject(projectSource, cleanupCheckBox != null && cleanupCheckBox.isSelected());
    }

    /**
     * Always returns true. A null project does nothing. With cleanup selected and a controller
     * present, the controller cleans the project up; otherwise the project is released.
     */
    private static boolean finishProject(Project project, boolean isProcessUpdate)
    {
        if (project == null)
        {
            return true;
        }
        Application controller = Application.getInstance();
        if (isProcessUpdate && controller != null)
        {
            controller.cleanUp(project);
        }
        else
        {
            project.release(false, true);
        }
        return true;
    }

    /**
     * Checks the validity of a name. If invalid, informs the user.
     *
     * @param overwrite Passed on to the project's name check.
     * @param name      The name to check.
     * @return True, if the name is valid.
     */
    private boolean checkName(boolean overwrite, String name)
    {
        if (scanProject.checkName(overwrite, name))
        {
            return true;
        }
        // Shown without a parent window.
        JOptionPane.showMessageDialog(null, strings[97]);
        return false;
    }

    /**
     * Runs once at class load and fills strings before any instance exists, then builds
     * imageFilter from six of its entries.
     */
    static
    {
        // Decodes two blobs of length-prefixed chunks, each with its own key.
        String[] decoded = new String[115];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first chunk uses this initial length, and each later chunk's length is the character
        // right after the previous chunk.
        char chunkLength = '\u0010';
        int index = -1;
        // Key for the first blob. The second blob gets its own key and starting chunk length
        // below.
        int key = 123;
        boolean secondBlob = false;
        while (true)
        {
            index++;
            // An empty blob ends decoding.
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                // Each character is XORed with key XOR a mask chosen by its position in the chunk
                // modulo 7, e.g. the ninth character (j = 8) uses the case 1 mask.
                switch (j % 7)
                {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // index now points at the length character of the next chunk.
            index += chunkLength;
            if (index < blobLength)
            {
                chunkLength = blob.charAt(index);
                continue;
            }
            // The loop exits after the second blob and otherwise resets its state for the second
            // one.
            if (secondBlob)
            {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\t';
            // Starts at -1 because the loop increments index before reading.
            index = -1;
            key = 11;
            secondBlob = true;
        }
        strings = decoded;
        imageFilter = new FileNameExtensionFilter(strings[5], strings[48],
                strings[100], strings[59],
                strings[23], strings[56]);
    }
}
