package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import pointcloud.Point3ReadOnly;
import pointcloud.ResourceLoader.NativeLoader;

import geometry.Matrix4;
import geometry.Point3;
import geometry.Point32;
import geometry.Vec3;

import ToolRegistry.DemoType;
import ToolRegistry.Project;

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

public class ScanImportDialog extends JDialog implements KeyHandler
{
    private static final long serialVersionUID = 2980663771578329442L;

    private static final FileNameExtensionFilter imageFilter;
    private final JPanel contentPanel;
    @NonNull
    private final Project job;
    private int baseHeight;
    private int baseWidth;
    private int wideWidth;
    private double[] position;
    double angle;
    private JButton browseButton;
    private JButton chooseFolderButton;
    private JButton startButton;
    private JButton actionButton;
    private JComboBox<Path> fileCombo;
    private JPanel inputPanel;
    private JPanel outputPanel;
    JPanel optionsPanel;
    private JLabel outputLabel;
    private JLabel pathLabel;
    private JLabel statusLabel;
    JTextField pathField;
    private JTextField folderField, nameField;
    private JTextField[] valueFields;
    private JTextField destinationField;
    private JTextArea descriptionArea;
    private Settings previewPanel;
    @NonNull
    private RenderResult resultState;
    private File imageFile, lastDirectory;
    protected JButton addFileButton;
    private JButton previewButton;
    private JCheckBox checkBox;
    private int stage;
    private JComboBox<String> formatCombo;
    private MouseAdapter mouseListener;
    private boolean previewShown;
    private JButton reloadButton;
    private MapNode selectedScan;
    ImageLayer imageLayer;
    private int selectedIndex;
    private final DropTarget dropTarget;
    private final InputVerifier verifier;
    private JCheckBox selectCheckBox;
    private Item sourceItem;
    private static final String[] STRINGS;

    static {
        final String[] table = new String[115];
        final int count = unpack(table, 0, "", '"', 91);
        unpack(table, count, "", '\u0007', 31);
        STRINGS = table;
        imageFilter = new FileNameExtensionFilter(STRINGS[90], STRINGS[13], STRINGS[26], STRINGS[1], STRINGS[86], STRINGS[4]);
    }

    // Decodes the length-prefixed segments of a packed string into the table, starting at the given slot.
    private static int unpack(final String[] table, int count, final String packed, char segmentLength, final int key) {
        int pos = 0;
        while (true) {
            final char[] data = packed.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 122; break;
                    case 1: mask = 116; break;
                    case 2: mask = 79; break;
                    case 3: mask = 123; break;
                    case 4: mask = 87; break;
                    case 5: mask = 37; break;
                    default: mask = 5; break;
                }
                data[i] = (char) (data[i] ^ (key ^ mask));
                i++;
            } while (i < data.length);
            table[count++] = new String(data).intern();
            pos += segmentLength;
            if (pos >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    @Override
    public boolean handleKey(final KeyEvent event) {
        if (!this.isActive()) {
            return false;
        }
        if (event.getKeyCode() == 27) {
            this.finish(false);
        }
        return true;
    }

    public Point32 getPosition() {
        return new Point32(this.position);
    }

    public ScanImportDialog(@Nullable final Frame parent, final Matrix4 origin, final FileScheme format, @Nullable final MapNode location, final String pathDefault) {
        super(parent, "", false);
        this.contentPanel = new ContentPanel2(this);
        this.baseHeight = 450;
        this.baseWidth = 400;
        this.wideWidth = 800;
        this.position = new double[] { 0.0, 0.0, 0.0 };
        this.angle = 3.141592653589793;
        this.valueFields = new JTextField[3];
        this.imageFile = null;
        this.stage = 0;
        this.previewShown = false;
        this.lastDirectory = Paths.get(STRINGS[21]).toFile();
        this.dropTarget = new InputDropHandler(this);
        this.verifier = new ValueVerifier(this);
        this.job = Project.create((location != null) ? location.getDirectory() : AppContext2.getInstance().getDirectory(), origin, format, Point3ReadOnly._8K, pathDefault, false, false);
        this.contentPanel.setPreferredSize(new Dimension(this.baseWidth, this.baseHeight));
        this.contentPanel.setMinimumSize(new Dimension(this.baseWidth, this.baseHeight));
        this.selectedScan = location;
        this.resultState = RenderResult.of(CompileResult.UNKNOWN);
        this.setMinimumSize(new Dimension(this.baseWidth + 10, this.baseHeight));
        this.setTitleFor(format);
        this.getContentPane().setLayout(new BorderLayout());
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(this.contentPanel, STRINGS[56]);
        this.contentPanel.setLayout(new MigLayout("", STRINGS[61], STRINGS[55]));
        this.buildInputPanel();
        this.buildOutputPanel();
        this.buildValueFields();
        this.previewPanel = new Settings(null, "", STRINGS[80], new Color(128, 128, 128));
        this.previewPanel.setPreferredSize(new Dimension(this.wideWidth, this.baseHeight));
        this.buildOptionsPanel();
        this.buildButtonPanel();
        this.updateFields(true);
        this.setDefaultCloseOperation(2);
        this.setLocationRelativeTo(this.getParent());
        this.setVisible(true);
    }

    public ScanImportDialog(final Frame parent, final Matrix4 origin, final FileScheme format, final String path) {
        this(parent, origin, format, null, path);
    }

    public ScanImportDialog(final Frame parent, final Matrix4 origin, final Item source) {
        this(parent, origin, FileScheme.POI, null, source.getPath());
        this.sourceItem = source;
    }

    @NonNull
    private Application getPreviewHost() {
        return Application.getInstance();
    }

    private void setTitleFor(final FileScheme format) {
        String title = null;
        switch (format) {
            case VIRTUAL: {
                title = STRINGS[40];
                break;
            }
            case POI: {
                title = STRINGS[107];
                break;
            }
            default: {
                title = STRINGS[98];
                break;
            }
        }
        this.setTitle(Translator.translate(title));
    }

    private void buildInputPanel() {
        this.inputPanel = new JPanel();
        final boolean dontCare = HostInfo.get() != null;
        this.inputPanel.setBorder(new TitledBorder(new EtchedBorder(1, null, null), Translator.translate(STRINGS[34]), 4, 2, null, null));
        this.contentPanel.add(this.inputPanel, STRINGS[54]);
        this.inputPanel.setLayout(new MigLayout("", STRINGS[10], STRINGS[16]));
        final String label = this.job.isExisting() ? STRINGS[75] : Translator.translate(STRINGS[35]);
        final FileScheme format = this.getFormat();
        if (format != FileScheme.POI) {
            final JLabel pathLabel = new JLabel(label);
            this.inputPanel.add(pathLabel, STRINGS[73]);
            (this.pathField = new JTextField()).setToolTipText(Translator.translate(STRINGS[76]));
            this.pathField.setDropTarget(this.dropTarget);
            this.pathField.setInputVerifier(this.verifier);
            this.pathField.setFont(new Font(STRINGS[106], 0, 11));
            this.pathField.setColumns(10);
            this.pathField.setEditable(false);
            this.inputPanel.add(this.pathField, STRINGS[31]);
            this.pathField.getDocument().addDocumentListener(new PathDocumentListener(this));
            this.browseButton = this.createPickButton();
            this.inputPanel.add(this.browseButton, STRINGS[45]);
        }
        final JLabel folderLabel = new JLabel(Translator.translate(STRINGS[66]));
        this.inputPanel.add(folderLabel, STRINGS[25]);
        (this.folderField = new JTextField(this.job.getDirectory().toString())).setToolTipText(Translator.translate(STRINGS[99]));
        this.folderField.setEditable(false);
        this.folderField.setFont(new Font(STRINGS[60], 0, 11));
        this.folderField.setColumns(10);
        this.inputPanel.add(this.folderField, STRINGS[81]);
        final JLabel nameLabel = new JLabel(Translator.translate(STRINGS[82]));
        this.inputPanel.add(nameLabel, STRINGS[11]);
        this.nameField = new JTextField("");
        this.inputPanel.add(this.nameField, STRINGS[53]);
        this.nameField.setInputVerifier(this.verifier);
        this.nameField.setFont(new Font(STRINGS[60], 0, 11));
        this.nameField.setColumns(10);
        if (format == FileScheme.POI) {
            this.selectCheckBox = new JCheckBox(Messages.format(STRINGS[6], new Object[0]));
            this.inputPanel.add(this.selectCheckBox, STRINGS[36]);
            this.selectCheckBox.setSelected(true);
            if (!dontCare) {
                return;
            }
        }
        this.inputPanel.add(new JLabel(STRINGS[68]), STRINGS[94]);
        this.formatCombo = new JComboBox<String>(Point3ReadOnly.labels());
        this.formatCombo.setToolTipText(Translator.translate(STRINGS[87]));
        this.inputPanel.add(this.formatCombo, STRINGS[5]);
    }

    private void buildOutputPanel() {
        this.outputPanel = new JPanel();
        this.outputPanel.setBorder(new TitledBorder(new EtchedBorder(1, null, null), Translator.translate(STRINGS[58]), 4, 2, null, null));
        this.contentPanel.add(this.outputPanel, STRINGS[7]);
        this.outputPanel.setLayout(new MigLayout("", STRINGS[41], STRINGS[100]));
        this.outputLabel = new JLabel(Translator.translate(STRINGS[88]));
        this.outputPanel.add(this.outputLabel, STRINGS[23]);
        this.descriptionArea = new JTextArea();
        this.outputPanel.add(this.descriptionArea, STRINGS[111]);
        this.pathLabel = new JLabel(Translator.translate(STRINGS[85]));
        this.outputPanel.add(this.pathLabel, STRINGS[46]);
        this.destinationField = new JTextField();
        this.outputPanel.add(this.destinationField, STRINGS[12]);
        this.destinationField.setColumns(10);
        this.chooseFolderButton = this.createBrowseButton();
        this.outputPanel.add(this.chooseFolderButton, STRINGS[8]);
    }

    private void buildValueFields() {
        final DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance(Locale.getDefault());
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        final boolean dontCare = HostInfo.get() != null;
        format.setDecimalFormatSymbols(symbols);
        for (int i = 0; i < 3; ++i) {
            this.valueFields[i] = new JFormattedTextField(format);
        }
        final JPanel offsetPanel = new JPanel();
        offsetPanel.setLayout(new MigLayout("", STRINGS[93], STRINGS[27]));
        offsetPanel.add(new JLabel(Translator.translate(STRINGS[28])), STRINGS[25]);
        offsetPanel.add(this.valueFields[0], STRINGS[69]);
        offsetPanel.add(new JLabel(Translator.translate(STRINGS[64])), STRINGS[11]);
        offsetPanel.add(this.valueFields[1], STRINGS[38]);
        offsetPanel.add(new JLabel(Translator.translate(STRINGS[57])), STRINGS[94]);
        offsetPanel.add(this.valueFields[2], STRINGS[32]);
        offsetPanel.setBorder(new TitledBorder(new EtchedBorder(1, null, null), Translator.translate(STRINGS[59]), 4, 2, null, null));
        offsetPanel.add(this.addFileButton = new JButton(Translator.translate(STRINGS[47])), STRINGS[62]);
        this.addFileButton.addActionListener(event -> this.chooseFiles());
        offsetPanel.setBorder(new TitledBorder(new EtchedBorder(1, null, null), Translator.translate(STRINGS[78]), 4, 2, null, null));
        this.contentPanel.add(offsetPanel, STRINGS[14]);
    }

    private void chooseFiles() {
        final List<ExtensionFilter> filters = new ArrayList<ExtensionFilter>();
        filters.add(new ExtensionFilter(STRINGS[65], new String[] { STRINGS[17] }));
        final FileSelection selection = FileDialogs.show(ChooserMode.OPEN_MULTIPLE, null, filters);
        if (selection == null || !selection.isAccepted()) {
            return;
        }
        final Path path = selection.getFile().toPath();
        if (CollectionUtil.isEmpty(path)) {
            return;
        }
        final Matrix4 pointsMatrix = MatrixUtils.read(path);
        final Matrix4 toGround = CoordinateConverter.getTransform(null, AppContext2.getReferenceSystem(), true);
        final Matrix4 toDocument = MatrixUtils.invert(toGround);
        final Matrix4 ix = MatrixUtils.multiply(new Matrix4[] { toGround, pointsMatrix, toDocument });
        this.job.setTransform(ix);
        this.updateFields(false);
        this.refreshState();
    }

    private void buildOptionsPanel() {
        final boolean existing = this.job.isExisting();
        this.optionsPanel = new JPanel();
        this.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(1, null, null), Translator.translate(STRINGS[49]), 4, 2, null, null));
        this.contentPanel.add(this.optionsPanel, STRINGS[43]);
        this.optionsPanel.setLayout(new MigLayout("", STRINGS[89], STRINGS[52]));
        final String infoText = existing ? "" : Translator.translate(STRINGS[0]);
        final JLabel validateLabel = new JLabel(infoText);
        validateLabel.setEnabled(!existing);
        this.optionsPanel.add(validateLabel, STRINGS[83]);
        (this.statusLabel = new JLabel("")).setEnabled(!existing);
        this.optionsPanel.add(this.statusLabel, STRINGS[114]);
        this.showScale(Angles.toDegrees(this.angle));
        this.optionsPanel.add(new JLabel(Translator.translate(STRINGS[77])), STRINGS[102]);
        (this.checkBox = new JCheckBox(Translator.translate(STRINGS[95]), true)).setToolTipText(Translator.translate(STRINGS[104]));
        this.checkBox.setEnabled(existing);
        this.checkBox.addActionListener(event -> this.refreshState());
        this.checkBox.setSelected(true);
        this.optionsPanel.add(this.checkBox, STRINGS[105]);
        (this.reloadButton = new JButton(Translator.translate(STRINGS[67]))).addActionListener(event -> {
            if (DemoLauncher.launch(SwingUtilities.getWindowAncestor(this), DemoType.VIRTUAL, false)) {
                this.refreshState();
            }
        });
        this.addFileButton.setEnabled(existing);
        this.reloadButton.setEnabled(existing);
        this.optionsPanel.add(this.reloadButton, STRINGS[44]);
        this.checkBox.addActionListener(event -> this.refreshState());
        this.setFileModel(new ScanComboModel(this, this.job.getPaths()));
        this.fileCombo.addActionListener(event -> {
            this.selectedIndex = ((JComboBox)event.getSource()).getSelectedIndex();
            this.validateInput();
        });
        this.optionsPanel.add(this.fileCombo, STRINGS[9]);
    }

    protected void setFileModel(final ScanComboModel model) {
        this.fileCombo = new JComboBox<Path>();
        this.fileCombo.setModel(model);
        this.fileCombo.setInputVerifier(this.verifier);
        if (model.getSize() == 0) {
            return;
        }
        if (this.selectedScan == null) {
            this.fileCombo.setSelectedIndex(0);
        }
        this.selectScan(this.selectedScan);
    }

    private void buildButtonPanel() {
        final boolean existing = this.job.isExisting();
        final JPanel buttonPanel = new JPanel();
        this.contentPanel.add(buttonPanel, STRINGS[2]);
        this.startButton = new JButton();
        this.startButton.setIcon(IconLoader.load(STRINGS[33], STRINGS[42], 12));
        this.updateStartButton();
        this.startButton.addActionListener(actionEvent -> {
            final boolean dontCare = HostInfo.get() != null;
            if (existing && this.stage < 2) {
                this.applyFormat(this.getSelectedFormat(), 2);
                if (!dontCare) {
                    return;
                }
            }
            this.finish(true);
        });
        buttonPanel.add(this.startButton, STRINGS[70]);
        this.actionButton = new JButton(Messages.format(STRINGS[71], new Object[0]));
        this.actionButton.setIcon(IconLoader.load(STRINGS[37], STRINGS[92], 12));
        this.actionButton.addActionListener(actionEvent -> this.finish(false));
        buttonPanel.add(this.actionButton, STRINGS[15]);
        (this.previewButton = new JButton(Messages.format(STRINGS[74], new Object[0]))).setToolTipText(Messages.format(STRINGS[50], new Object[0]));
        this.previewButton.setIcon(IconLoader.load(STRINGS[37], STRINGS[109], 16));
        this.previewButton.setEnabled(existing);
        this.previewButton.addActionListener(actionEvent -> this.applyFormat(Point3ReadOnly._2K, 1));
        buttonPanel.add(this.previewButton);
    }

    private void refreshState() {
        if (this.stage >= 2) {
            this.stage = 1;
        }
        this.updateStartButton();
    }

    private void updateStartButton() {
        final boolean dontCare = HostInfo.get() != null;
        if (!this.job.isExisting() || this.stage == 2) {
            this.startButton.setText(Translator.translate(STRINGS[97]));
            if (!dontCare) {
                this.job.setOption(this.checkBox.isSelected());
                return;
            }
        }
        if (this.stage < 2) {
            this.startButton.setText(STRINGS[101]);
        }
        this.job.setOption(this.checkBox.isSelected());
    }

    private void setBusy(final int mode) {
        this.setDefaultCloseOperation((mode == 0) ? 2 : 0);
        this.startButton.setEnabled(mode == 0);
        if (this.reloadButton != null) {
            this.reloadButton.setEnabled(mode == 0);
        }
        if (this.formatCombo != null) {
            this.formatCombo.setEnabled(mode == 0);
        }
        this.checkBox.setEnabled(mode == 0);
        this.previewButton.setEnabled(mode == 0);
        this.actionButton.setText(Messages.format((mode == 0) ? STRINGS[29] : STRINGS[19], new Object[0]));
    }

    private Point3ReadOnly getSelectedFormat() {
        return Point3ReadOnly.values()[this.formatCombo.getSelectedIndex()];
    }

    private void applyFormat(final Point3ReadOnly format, final int nextStage) {
        this.job.setResolution(format);
        this.loadFormat(format).thenAcceptAsync(result -> {
            if (this.job.getScanItem() == null) {
                return;
            }
            else {
                if (result.isSuccess()) {
                    this.stage = nextStage;
                }
                this.updateStartButton();
                return;
            }
        });
    }

    private CompletableFuture<RenderResult> loadFormat(final Point3ReadOnly format) {
        this.setBusy(1);
        return this.job.render().thenApplyAsync(this::onLoaded);
    }

    private RenderResult onLoaded(final RenderResult result) {
        this.setBusy(0);
        this.resultState = result;
        this.updateFields(false);
        return result;
    }

    private void updateFields(final boolean extra) {
        final boolean dontCare = HostInfo.get() != null;
        final boolean scanImport = this.job.isExisting();
        final boolean isPOI = this.getFormat() == FileScheme.POI;
        final String newName = this.job.getName();
        if (extra) {
            this.applyName(false, newName);
            final Path path = this.job.getDirectory().resolve(newName + ScanItem.format.getExtension());
            this.nameField.setText(newName);
            if (this.formatCombo != null) {
                if (scanImport) {
                    this.formatCombo.setSelectedItem(this.job.getResolution().getLabel());
                    this.formatCombo.addActionListener(event -> this.refreshState());
                    if (dontCare) {
                        this.formatCombo.setSelectedIndex(0);
                        this.formatCombo.setEnabled(false);
                    }
                }
                else {
                    this.formatCombo.setSelectedIndex(0);
                    this.formatCombo.setEnabled(false);
                }
            }
            if (this.pathField != null) {
                this.pathField.setText(scanImport ? path.toString() : "");
            }
        }
        if (this.browseButton != null) {
            this.browseButton.setEnabled(!scanImport);
        }
        final ScanItem scanItem = this.job.getScanItem();
        if (scanItem != null) {
            final Point32 origin = new Point32();
            scanItem.getTransform().transform(origin);
            final Point32 post = CoordinateConverter.toDisplay(origin, (CoordinateConverter)null, (FormatOption)null);
            this.position[0] = (float) post.x;
            this.position[1] = (float) post.y;
            this.position[2] = (float) post.z;
            BufferedImage thumbnail = null;
            if (this.resultState.isSuccess()) {
                thumbnail = this.resultState.getImage();
            }
            if (thumbnail != null) {
                this.showImage(thumbnail, null, false);
            }
            this.resolveScan(origin);
        }
        for (int i = 0; i < 3; ++i) {
            this.valueFields[i].setText(Double.toString(this.position[i]));
            this.valueFields[i].setInputVerifier(this.verifier);
            this.valueFields[i].setEnabled(!scanImport && !isPOI);
        }
        this.validateInput();
        this.pack();
    }

    public boolean resolveScan(final Point32 point) {
        MapNode scanUsed = this.job.getMapNode();
        if (scanUsed == null) {
            scanUsed = ScanResolver.find(point);
        }
        if (this.selectedScan == null && scanUsed != null) {
            this.selectedScan = scanUsed;
            this.fileCombo.setSelectedItem(scanUsed.getPath(false));
            return true;
        }
        return false;
    }

    final void fitToContent() {
        final Dimension suggested = this.contentPanel.getLayout().minimumLayoutSize(this.contentPanel);
        suggested.width = this.getSize().width;
        suggested.height += 35;
        SwingUtilities.invokeLater(() -> this.setSize(suggested));
    }

    final void validateInput() {
        final boolean dontCare = HostInfo.get() != null;
        boolean acceptable = true;
        for (int i = 0; i < 3; ++i) {
            final String currentStr = this.valueFields[i].getText();
            if (currentStr.isEmpty()) {
                acceptable = false;
                if (!dontCare) {
                    break;
                }
            }
            this.position[i] = IoUtil.parseNumber(currentStr).doubleValue();
        }
        final String newName = this.nameField.getText();
        final Path dir = Paths.get((this.pathField != null) ? this.pathField.getText() : STRINGS[20]);
        this.job.setName(newName);
        final boolean hasDirectory = this.getFormat() == FileScheme.VIRTUAL || this.getFormat() == FileScheme.POI;
        if (newName.isEmpty() || (!hasDirectory && this.statusLabel.getText().isEmpty()) || dir.toString().isEmpty() || CollectionUtil.isEmpty((Path)this.fileCombo.getSelectedItem())) {
            acceptable = false;
        }
        this.startButton.setEnabled(acceptable);
    }

    private JButton createPickButton() {
        final JButton button = new JButton(STRINGS[91]);
        button.setToolTipText(Translator.translate(STRINGS[103]));
        button.addActionListener(e -> this.showFileChooser(e, Translator.translate(STRINGS[51]), this.lastDirectory, STRINGS[112]));
        return button;
    }

    private JButton createBrowseButton() {
        final JButton button = new JButton(STRINGS[96]);
        button.setToolTipText(Translator.translate(STRINGS[39]));
        button.addActionListener(e -> this.showFileChooser(e, Translator.translate(STRINGS[18]), this.lastDirectory, STRINGS[108]));
        return button;
    }

    private boolean showFileChooser(final ActionEvent e, final String title, final File directory, final String action) {
        final FileChooser3 chooser = new FileChooser3(directory);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(0);
        if (action.equals(STRINGS[24])) {
            chooser.addChoosableFileFilter(ScanImportDialog.imageFilter);
        }
        chooser.setAcceptAllFileFilterUsed(true);
        if (chooser.showDialog(this, Translator.translate(STRINGS[22])) == 0) {
            final File file = chooser.getSelectedFile();
            if (action.equals(STRINGS[112])) {
                if (!this.loadImageFile(file.toPath())) {
                    return false;
                }
            }
            else if (action.equals(STRINGS[113])) {
                final String path = file.getAbsolutePath();
                this.destinationField.setText(path);
            }
            this.lastDirectory = file;
        }
        return true;
    }

    @Override
    public void setVisible(final boolean visible) {
        final boolean dontCare = HostInfo.get() != null;
        final Application app = this.getPreviewHost();
        if (visible) {
            app.register(this);
            if (dontCare) {
                app.unregister(this);
            }
        }
        else {
            app.unregister(this);
        }
        super.setVisible(visible);
    }

    private boolean loadImageFile(final Path path) {
        final boolean dontCare = HostInfo.get() != null;
        if (CollectionUtil.isEmpty(path)) {
            return false;
        }
        final BufferedImage hd = NativeLoader.load(path).getImage();
        if (hd.getWidth() < Options.getUhdWidth()) {
            this.job.setScheme(FileScheme.PANO);
        }
        else {
            if (!this.getPreviewHost().supportsLargeImages()) {
                JOptionPane.showMessageDialog(this, STRINGS[84], STRINGS[3], 1);
                return false;
            }
            this.job.setScheme(FileScheme.UHD);
            if (dontCare) {
                this.job.setScheme(FileScheme.PANO);
            }
        }
        return this.showImage(hd, path, true);
    }

    FileScheme getFormat() {
        return this.job.getScheme();
    }

    private boolean showImage(@Nullable final BufferedImage rawImage, @Nullable final Path path, final boolean updateFields) {
        final boolean dontCare = HostInfo.get() != null;
        if (rawImage == null) {
            return false;
        }
        if (path != null) {
            this.imageFile = path.toFile();
        }
        this.resultState.setImage(rawImage);
        if (!Project.isSupportedImage(rawImage)) {
            JOptionPane.showMessageDialog(this, STRINGS[110], STRINGS[63], 1);
            return false;
        }
        if (!this.previewShown) {
            this.previewPanel.setSize(this.wideWidth, this.getHeight());
            this.setMinimumSize(new Dimension(this.wideWidth + this.baseWidth, this.baseHeight));
            this.getContentPane().add(this.previewPanel, STRINGS[79]);
            this.previewShown = true;
        }
        this.previewPanel.setPreview(ColorUtil.toPreview(rawImage));
        if (updateFields) {
            if (this.imageLayer != null) {
                this.previewPanel.clearLayers();
            }
            this.imageLayer = new ImageLayer(rawImage);
            this.imageLayer.setCenter(new Point3(rawImage.getWidth() / 2, rawImage.getHeight() / 2));
            this.previewPanel.addLayer(0, this.imageLayer, true);
            if (this.mouseListener != null) {
                this.previewPanel.removeMouseListener(this.mouseListener);
            }
            this.mouseListener = new ImageMouseListener(this, rawImage);
            if (dontCare) {
                this.imageLayer = null;
                this.previewPanel.clearLayers();
                this.mouseListener = null;
            }
        }
        else {
            this.imageLayer = null;
            this.previewPanel.clearLayers();
            this.mouseListener = null;
        }
        this.previewPanel.addMouseListener(this.mouseListener);
        if (!this.job.isExisting()) {
            final String name = FilenameUtils.getBaseName(path.getFileName().toString());
            this.nameField.setText(name);
            this.formatCombo.setSelectedIndex(PatchOrigin.forHeight(this.resultState.getImage().getHeight()).ordinal() - 1);
            this.pathField.setText(path.toString());
        }
        this.validateInput();
        this.setLocationRelativeTo(this.getParent());
        this.revalidate();
        this.pack();
        return true;
    }

    private void showScale(final double scale) {
        if (this.getFormat() == FileScheme.VIRTUAL || this.getFormat() == FileScheme.POI) {
            return;
        }
        final DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setDecimalSeparatorAlwaysShown(true);
        final String formatted = format.format(scale);
        if (this.statusLabel != null) {
            this.statusLabel.setText(formatted + STRINGS[30]);
        }
    }

    private CompletableFuture<Void> finish(final boolean save) {
        final boolean dontCare = HostInfo.get() != null;
        final boolean active = this.job.getState() != 0;
        if (!save) {
            if (active) {
                this.setBusy(0);
                if (!dontCare) {
                    return CompletableFuture.completedFuture(null);
                }
            }
            if (this.previewPanel != null && this.mouseListener != null) {
                this.previewPanel.removeMouseListener(this.mouseListener);
            }
            this.dispose();
            return CompletableFuture.completedFuture(null);
        }
        final ExportListener task = ProgressFactory.create(STRINGS[48]);
        final MapNode scan = this.getSelectedScan();
        final CompletableFuture<Void> future = this.job.save(this.resultState, this.imageFile, scan, save, task);
        this.setBusy(2);
        this.applyTransform();
        if (future == null) {
            this.finishTask(task);
            if (!dontCare) {
                return future;
            }
        }
        future.thenRunAsync(() -> this.finishTask(task));
        return future;
    }

    private void applyTransform() {
        this.job.setDescription(this.descriptionArea.getText()).setDestination(this.destinationField.getText());
        if (this.job.isExisting()) {
            return;
        }
        final Matrix4 pointsMatrix = MatrixUtils.identity();
        pointsMatrix.rotZ(Angles.normalize(this.angle));
        final Matrix4 rotated = MatrixConverter.convert(pointsMatrix);
        final Point32 position = CoordinateConverter.fromDisplay(this.getPosition(), (FormatOption)null, (CoordinateConverter)null);
        rotated.setTranslation(new Vec3(position));
        this.job.setTransform(rotated);
    }

    protected void selectScan(final MapNode selectedScan) {
        this.selectedIndex = this.job.getMapNodes().indexOf(selectedScan);
        this.fileCombo.setSelectedIndex(this.selectedIndex);
    }

    protected MapNode getSelectedScan() {
        final List<MapNode> models = this.job.getMapNodes();
        if (this.selectedIndex >= models.size() || this.selectedIndex == -1) {
            return null;
        }
        return models.get(this.selectedIndex);
    }

    private void finishTask(@NonNull final ExportListener task) {
        final boolean success = this.job.getResult() == CompileResult.SUCCESS;
        this.setBusy(0);
        task.setActive(false);
        if (!success) {
            return;
        }
        if (this.previewPanel != null && this.mouseListener != null) {
            this.previewPanel.removeMouseListener(this.mouseListener);
        }
        this.dispose();
        saveItem(this.sourceItem, this.selectCheckBox != null && this.selectCheckBox.isSelected());
    }

    private static boolean saveItem(final Item record, final boolean add) {
        if (record == null) {
            return true;
        }
        final Application app = Application.getInstance();
        if (add && app != null) {
            app.addItem(record);
        }
        else {
            record.discard(false, true);
        }
        return true;
    }

    private boolean applyName(final boolean extra, final String newName) {
        if (this.job.checkName(extra, newName)) {
            return true;
        }
        JOptionPane.showMessageDialog(null, STRINGS[72]);
        return false;
    }
}
