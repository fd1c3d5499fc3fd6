/*
 * Builds a Swing dialog that gathers a coordinate transformation and applies it to a Document2
 * model. The transformation covers a target position, an absolute or relative offset, an origin, a
 * scale mode with unit conversion, and the start and end file formats. The constructor assembles
 * five sub-panels and a button row. The mode decides the modality, which controls are editable and
 * which buttons are shown. Apply runs commit, which builds a Transform through ReportFactory from
 * the field contents and passes it to model.applyTransform together with the stored property map.
 * exportData instead applies an identity Transform with the pending map. All labels and layout
 * constraints are read from the string table that the static initializer fills once.
 */
package app.dialog;

import geometry.Vector3;
import geometry.Transform;
import geometry.Point32;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import unnamed.IconLoader;
import unnamed.ComponentStyler;
import unnamed.MouseForwardingBorder;
import unnamed.Messages;
import unnamed.FileFormat;
import unnamed.MatrixFactory;
import unnamed.PropertyMap;
import unnamed.KeyHandler;
import unnamed.FormatDescriptor;
import unnamed.DialogWindowListener;
import unnamed.ImportDialog2;
import unnamed.StyledComboBox;
import unnamed.AccessState;
import unnamed.FieldKind;
import unnamed.LengthUnit;
import unnamed.Measurement2;
import unnamed.Document2;
import unnamed.AppContext;
import unnamed.Application;
import unnamed.App;
import unnamed.ReportFactory;
import unnamed.ConfigKey;

/**
 * Implements KeyHandler so that Application can route key events to the dialog; setVisible
 * registers and unregisters it.
 */
public class CoordinateDialog extends JDialog implements KeyHandler {

    private static final long serialVersionUID = -2448291289378697311L;

    /**
     * Holds the same table entry that serves as the message key for the scale, length and width
     * labels.
     */
    private static final String tag;
    private StyledComboBox positionPicker;

    private JRadioButton relativeButton;
    private JTextField xField;
    private JTextField yField;
    private JTextField zField;

    private JLabel xLabel;
    private JLabel yLabel;
    private JLabel zLabel;

    private JTextField originXField;
    private JTextField originYField;
    private JTextField originZField;

    private JRadioButton fixedButton;
    private JRadioButton lengthButton;
    private JRadioButton angleButton;

    private JTextField scaleField;
    private JTextField lengthField;
    private JTextField widthField;

    private JLabel scaleLabel;
    private JLabel lengthLabel;
    private JLabel widthLabel;

    private JComboBox<FileFormat> startCombo;
    private JComboBox<FileFormat> endCombo;

    private JComboBox<LengthUnit> fromUnitCombo;
    private JComboBox<LengthUnit> toUnitCombo;
    /**
     * Starts at 2. The OK action, commit and resetState set it to 0; callers read it through
     * getResult.
     */
    private int resultCode = 2;

    private JLabel fromUnitLabel;
    private JLabel toUnitLabel;

    private Document2 model;

    /**
     * The property map passed to applyTransform by commit and by the OK action; commit refreshes
     * it from model.getProperties() after each apply.
     */
    private PropertyMap currentValue;

    /**
     * The map that exportData applies before copying it into currentValue; resetState overwrites
     * it with currentValue.
     */
    private PropertyMap pendingValue;

    private App context;

    /**
     * FREE gives a modeless utility window with an editable position, relative offsets and the
     * Apply and extra buttons. IMPORT disables the end format and the to-unit. EXPORT disables the
     * start format, the from-unit and the whole origin panel.
     */
    private ClassNames mode;

    /**
     * Bound to Escape in the constructor, so Escape exports the pending values and closes the
     * dialog.
     */
    ActionListener escapeListener = e -> confirm();

    private JButton extraButton;

    private JButton okButton;

    private static final String[] strings;

    /**
     * model may be null; the fields and maps then stay null, and commit and exportData skip every
     * model call.
     */
    public CoordinateDialog(final Window owner, final Document2 model,
	    App context, final ClassNames mode) {
	// The modality must be decided inside the super call: FREE is modeless, every other mode
	// blocks the whole application.
	super(
		owner,
		mode == ClassNames.FREE ? ModalityType.MODELESS
			: ModalityType.APPLICATION_MODAL);

	this.mode = mode;

	if (mode == ClassNames.FREE)
	    this.setType(Type.UTILITY);

	this.context = context;

	if (model != null)
	{
	    this.model = model;
	    this.currentValue = this.model.getProperties();
	    this.pendingValue = this.model.getProperties();
	}

	KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	this.rootPane.registerKeyboardAction(this.escapeListener, stroke,
		JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Prepends the model name and a separator from the table only when both the model and its name
	// exist.
	String prefix = this.model == null || this.model.getName() == null ? "" //$NON-NLS-1$
		: this.model.getName() + strings[75];

	this.setTitle(prefix + Messages.getString(strings[22]));
	this.setResizable(false);
	this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	this.addWindowListener(new DialogWindowListener(this));

	JPanel topPanel = new JPanel();
	getContentPane().setLayout(new BorderLayout());
	topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	getContentPane().add(topPanel, strings[14]);
	topPanel.setLayout(new MigLayout("", strings[56], strings[62])); //$NON-NLS-1$
	// Order matters: createModePanel calls updateVisibility when the mode is not FREE, and that
	// call reads relativeButton and xLabel, so the relative panel must be built first.
	topPanel.add(createPositionPanel(), strings[59]);
	topPanel.add(createRelativePanel(), strings[46]);
	topPanel.add(createOriginPanel(), strings[82]);
	topPanel.add(createModePanel(), strings[85]);
	topPanel.add(createConversionPanel(), strings[66]);

	// Built after the panels; setButtonsEnabled, which it calls, needs extraButton and okButton to
	// exist.
	JPanel buttonPane = createButtonPanel();
	getContentPane().add(buttonPane, strings[32]);

	// Runs once every radio button and label exists, so the visible fields match the selected
	// modes before pack sizes the window.
	this.updateVisibility();

	// Finish building the content
	this.pack();
    }

    private JPanel createConversionPanel() {
	JPanel conversionPanel = new JPanel();

	JLabel title = new JLabel(strings[31]);
	title.setOpaque(true);

	conversionPanel.setBorder(new MouseForwardingBorder(title, conversionPanel,
		BorderFactory.createEtchedBorder()));
	conversionPanel.setLayout(new MigLayout("", strings[24], strings[10])); //$NON-NLS-1$

	conversionPanel.add(new JLabel(Messages.getString(strings[52])),
		strings[19]);

	// Importing locks the end format and exporting locks the start format; FREE leaves both
	// editable.
	boolean isExport = mode == ClassNames.EXPORT;
	boolean isImport = mode == ClassNames.IMPORT;

	startCombo = ImportDialog2.createFormatCombo();
	startCombo.setEnabled(!isExport);
	conversionPanel.add(startCombo, strings[8]);
	conversionPanel.add(new JLabel(Messages.getString(strings[5])),
		strings[2]);
	this.endCombo = ImportDialog2.createFormatCombo();
	this.endCombo.setEnabled(!isImport);
	conversionPanel.add(endCombo, strings[89]);

	FileFormat format = context.getFileFormat();

	// Both combos are preselected with the context's current format. Without one, both are
	// disabled whatever the mode.
	if (format != null) {
	    setStartUnit(format);
	    setEndUnit(format);
	} else {
	    startCombo.setEnabled(false);
	    endCombo.setEnabled(false);
	}

	return conversionPanel;
    }

    private JPanel createButtonPanel() {
	JPanel otherPane = new JPanel();
	otherPane.setLayout(new MigLayout("", strings[64], strings[61])); //$NON-NLS-1$

	// The label depends on the mode, but in every mode the action is confirm.
	JButton btnCancel = new JButton(
		Messages.getString(mode == ClassNames.FREE ? strings[73] : strings[40]));

	if (mode != ClassNames.FREE)
	    btnCancel.setIcon(IconLoader.getIcon(strings[0], strings[87],
		    16));

	btnCancel.addActionListener(e -> confirm());

	otherPane.add(btnCancel, strings[63]);

	this.extraButton = new JButton(Messages.getString(strings[16]));
	this.extraButton.setIcon(IconLoader.getIcon(strings[12], strings[7],
		16));
	this.extraButton.addActionListener(e -> exportData());
	this.extraButton.setVisible(mode == ClassNames.FREE);
	otherPane.add(this.extraButton, strings[25]);

	JButton btnApply = new JButton(Messages.getString(strings[78]));
	btnApply.setIcon(IconLoader.getIcon(strings[12], strings[17], 24));
	btnApply.addActionListener(e -> apply());
	otherPane.add(btnApply, strings[71]);
	btnApply.setVisible(mode == ClassNames.FREE);

	this.okButton = new JButton(Messages.getString(mode == ClassNames.FREE ? strings[30]
		: strings[88]));
	this.okButton.setIcon(IconLoader.getIcon(strings[12], strings[76],
		16));

	// resultCode is set before the model call, so it is 0 even when applyTransform throws. Only
	// FREE mode applies the composed matrix with currentValue here. Errors go to stderr and the
	// dialog is disposed regardless.
	this.okButton.addActionListener(e -> {
	    try {
		this.resultCode = 0;
		if (mode == ClassNames.FREE && this.model != null) {
		    this.model
			    .applyTransform(MatrixFactory.compose(), this.currentValue, false,
				    true, false);
		}
	    } catch (Exception e1) {
		System.err.println(e1.getMessage());
	    }
	    this.dispose();
	});

	otherPane.add(this.okButton, strings[77]);

	// Enter triggers the OK action.
	this.getRootPane().setDefaultButton(this.okButton);
	// The buttons start disabled. In FREE mode OK and the extra button become enabled only after a
	// commit with set true. In other modes only the extra button is toggled and OK stays enabled.
	this.setButtonsEnabled(false);

	return otherPane;
    }

    private JPanel createPositionPanel() {
	JPanel positionPanel = new JPanel();

	String str = strings[53];

	JLabel title = new JLabel(Messages.getString(str));
	title.setOpaque(true);
	positionPanel.setToolTipText(Messages.getString(str + strings[6]));

	positionPanel.setLayout(new MigLayout(strings[83], strings[11], strings[69]));

	// The position can be edited only in FREE mode; otherwise the picker is read-only.
	AccessState state = this.mode == ClassNames.FREE ? AccessState.ENABLED
		: AccessState.READ_ONLY;

	this.positionPicker = new StyledComboBox(new Messages(str),
		true, FieldKind.POSITION3, state, null);

	this.loadPosition();

	positionPanel.add(this.positionPicker, strings[70]);

	return positionPanel;
    }

    /**
     * Outside FREE mode the picker shows a default Point32. In FREE mode it shows the model
     * geometry's position, or a default point without a model, converted by the context into
     * display coordinates with the global format descriptor.
     */
    private void loadPosition() {
	if (mode != ClassNames.FREE) {
	    this.positionPicker.setPosition(new Point32());
	    return;
	}
	Point32 poxInt = this.model == null ? new Point32() : this.model
		.getGeometry().getPosition();

	Point32 pos = this.context.toDisplayPosition(poxInt.x, poxInt.y, poxInt.z,
		AppContext.getInstance().getFormatDescriptor());

	this.positionPicker.setPosition(pos);
    }

    private JPanel createRelativePanel() {
	JPanel typePanel = new JPanel();

	JLabel title = new JLabel(Messages.getString(strings[36]));
	title.setOpaque(true);

	typePanel.setBorder(new MouseForwardingBorder(title, typePanel,
		BorderFactory.createEtchedBorder()));
	typePanel.setLayout(new MigLayout("", strings[34], strings[47]));

	ButtonGroup group = new ButtonGroup();

	// Absolute is preselected. Relative can be chosen only in FREE mode, and both buttons re-run
	// updateVisibility.
	JRadioButton btnAbsolute = new JRadioButton(
		Messages.getString(strings[55]));
	btnAbsolute.addActionListener(e -> updateVisibility());
	group.add(btnAbsolute);
	btnAbsolute.setSelected(true);
	typePanel.add(btnAbsolute, strings[68]);

	this.relativeButton = new JRadioButton(Messages.getString(strings[39]));
	this.relativeButton.addActionListener(e -> updateVisibility());
	this.relativeButton.setEnabled(mode == ClassNames.FREE);

	group.add(this.relativeButton);
	this.relativeButton.setSelected(false);
	typePanel.add(this.relativeButton, strings[37]);

	this.xLabel = new JLabel("");//$NON-NLS-1$
	typePanel.add(this.xLabel, strings[20]);

	this.xField = new JTextField("");//$NON-NLS-1$
	typePanel.add(this.xField, strings[90]);

	this.yLabel = new JLabel("");//$NON-NLS-1$
	typePanel.add(this.yLabel, strings[74]);

	this.yField = new JTextField("");//$NON-NLS-1$
	typePanel.add(this.yField, strings[1]);

	this.zLabel = new JLabel("");//$NON-NLS-1$
	typePanel.add(this.zLabel, strings[21]);

	this.zField = new JTextField("");//$NON-NLS-1$
	typePanel.add(this.zField, strings[91]);

	return typePanel;
    }

    private JPanel createOriginPanel() {
	JPanel originPanel = new JPanel();

	JLabel title = new JLabel(Messages.getString(strings[44]));
	title.setOpaque(true);

	// The title label is never added to the panel, only handed to the border, so it is disabled
	// separately from setEnabledDeep below.
	originPanel.setBorder(new MouseForwardingBorder(title, originPanel,
		BorderFactory.createEtchedBorder()));
	originPanel.setLayout(new MigLayout("", strings[48], strings[35])); //$NON-NLS-1$

	JLabel lblOffset2 = new JLabel(Messages.getString(strings[72]));
	lblOffset2.setHorizontalAlignment(SwingConstants.CENTER);
	originPanel.add(lblOffset2, strings[60]);

	JLabel lblOffset3 = new JLabel(strings[26]);
	lblOffset3.setHorizontalAlignment(SwingConstants.CENTER);
	originPanel.add(lblOffset3, strings[41]);

	originPanel.add(new JLabel(""), strings[50]); //$NON-NLS-1$

	this.originXField = new JTextField();
	this.originXField.setText(""); //$NON-NLS-1$
	originPanel.add(this.originXField, strings[15]);

	originPanel.add(new JLabel(""), strings[27]); //$NON-NLS-1$

	this.originYField = new JTextField();
	this.originYField.setText(""); //$NON-NLS-1$
	originPanel.add(this.originYField, strings[67]);

	originPanel.add(new JLabel(""), strings[13]); //$NON-NLS-1$

	this.originZField = new JTextField();
	this.originZField.setText(""); //$NON-NLS-1$
	originPanel.add(this.originZField, strings[81]);

	if (mode == ClassNames.EXPORT) {
	    title.setEnabled(false);
	    ComponentStyler.setEnabledDeep(originPanel, false);
	}

	return originPanel;
    }

    private JPanel createModePanel() {
	JPanel scalePanel = new JPanel();

	JLabel title = new JLabel(Messages.getString(strings[54]));
	title.setOpaque(true);
	scalePanel.setBorder(new MouseForwardingBorder(title, scalePanel,
		BorderFactory.createEtchedBorder()));
	scalePanel.setLayout(new MigLayout("", strings[33], strings[35]));

	// Fixed, length and angle scale modes are mutually exclusive through this group.
	ButtonGroup selectors = new ButtonGroup();

	this.fixedButton = new JRadioButton(Messages.getString(strings[79]));
	this.fixedButton.addActionListener(e -> updateVisibility());
	this.fixedButton.setSelected(true);
	scalePanel.add(this.fixedButton, strings[58]);
	selectors.add(this.fixedButton);

	this.lengthButton = new JRadioButton(
		Messages.getString(strings[45]));
	this.lengthButton.addActionListener(e -> updateVisibility());
	scalePanel.add(this.lengthButton, strings[23]);
	selectors.add(this.lengthButton);

	this.angleButton = new JRadioButton(Messages.getString(strings[43]));
	this.angleButton.addActionListener(e -> updateVisibility());
	scalePanel.add(this.angleButton, strings[23]);
	selectors.add(this.angleButton);

	this.scaleLabel = new JLabel(Messages.getString(strings[28], "")); //$NON-NLS-1$
	scalePanel.add(this.scaleLabel, strings[2]);

	this.scaleField = new JTextField(strings[80]);
	scalePanel.add(this.scaleField, strings[29]);

	this.lengthLabel = new JLabel(Messages.getString(strings[28], "")); //$NON-NLS-1$
	scalePanel.add(this.lengthLabel, strings[9]);

	this.lengthField = new JTextField(strings[4]);
	scalePanel.add(this.lengthField, strings[57]);

	this.widthLabel = new JLabel(Messages.getString(strings[28], "")); //$NON-NLS-1$
	scalePanel.add(this.widthLabel, strings[51]);

	this.widthField = new JTextField(strings[4]);
	scalePanel.add(this.widthField, strings[3]);

	this.fromUnitLabel = new JLabel(Messages.getString(strings[18]));
	scalePanel.add(this.fromUnitLabel, strings[42]);

	this.fromUnitCombo = new JComboBox<>();
	this.fromUnitCombo
		.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
	this.fromUnitCombo.setSelectedItem(LengthUnit.METRE);
	// Added after the initial selection, so selecting METRE does not call updateScale while
	// toUnitCombo is still null.
	this.fromUnitCombo.addActionListener(e -> updateScale());
	scalePanel.add(this.fromUnitCombo, strings[84]);

	this.toUnitLabel = new JLabel(Messages.getString(strings[49]));
	scalePanel.add(this.toUnitLabel, strings[65]);

	this.toUnitCombo = new JComboBox<>();
	this.toUnitCombo
		.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
	this.toUnitCombo.setSelectedItem(LengthUnit.METRE);
	// Same ordering as the from-unit combo, so setup never fires updateScale early.
	this.toUnitCombo.addActionListener(e -> updateScale());

	this.fromUnitLabel.setEnabled(mode != ClassNames.EXPORT);
	this.fromUnitCombo.setEnabled(mode != ClassNames.EXPORT);
	this.toUnitLabel.setEnabled(mode != ClassNames.IMPORT);
	this.toUnitCombo.setEnabled(mode != ClassNames.IMPORT);

	scalePanel.add(this.toUnitCombo, strings[38]);

	// Outside FREE mode only angle mode is usable. Selecting it shows the unit combos and fills
	// the scale field from the unit ratio.
	if (mode != ClassNames.FREE) {
	    this.fixedButton.setEnabled(false);
	    this.lengthButton.setEnabled(false);
	    this.angleButton.setSelected(true);
	    this.updateVisibility();
	}

	return scalePanel;
    }

    /**
     * Converts a quantity of 1 in the from-unit into the to-unit and writes it into the scale
     * field, so the field holds the conversion factor. If one from-unit equals 1000 to-units, the
     * field reads 1000.0.
     */
    private void updateScale() {
	LengthUnit fromUnit = (LengthUnit) fromUnitCombo
		.getSelectedItem();

	LengthUnit toUnit = (LengthUnit) toUnitCombo.getSelectedItem();

	Measurement2<LengthUnit> m = new Measurement2<>(fromUnit, 1.0);
	m = m.to(toUnit);
	this.scaleField.setText(Double.toString(m.doubleValue()));
    }

    /**
     * Angle mode disables the scale field because its value is derived, shows the unit combos and
     * recomputes the factor. Length mode shows the length and width fields and changes the scale
     * label's message key.
     */
    private void updateVisibility() {
	boolean relative = this.relativeButton.isSelected();
	boolean length = this.lengthButton.isSelected();
	boolean angle = this.angleButton.isSelected();

	final String prefix = relative ? "" : ""; //$NON-NLS-1$ //$NON-NLS-2$

	this.xLabel.setText(prefix + ""); //$NON-NLS-1$
	this.yLabel.setText(prefix + ""); //$NON-NLS-1$
	this.zLabel.setText(prefix + ""); //$NON-NLS-1$

	scaleField.setEnabled(!angle);
	this.scaleLabel.setEnabled(!angle);

	this.lengthField.setVisible(length);
	this.lengthLabel.setVisible(length);

	this.widthField.setVisible(length);
	this.widthLabel.setVisible(length);

	this.fromUnitLabel.setVisible(angle);
	this.fromUnitCombo.setVisible(angle);

	this.toUnitLabel.setVisible(angle);
	this.toUnitCombo.setVisible(angle);

	// Recomputes the factor on entering angle mode, replacing any value typed earlier.
	if (angle)
	    updateScale();

	if (!length)
	    this.scaleLabel.setText(Messages.getString(strings[86], "")); //$NON-NLS-1$
	else
	    this.scaleLabel.setText(Messages.getString(strings[28], "")); //$NON-NLS-1$
    }

    /**
     * When shown, registers with Application and centres over the main frame. When hidden,
     * unregisters.
     */
    @Override
    public void setVisible(boolean visible) {
	if (visible) {
	    Application.getInstance().register((KeyHandler) this);
	    setLocationRelativeTo(Application.getInstance().getFrame());
	} else
	    Application.getInstance().unregister(this);

	super.setVisible(visible);
    }

    /**
     * Returns 2 until the OK action, a commit or resetState sets it to 0.
     */
    public int getResult() {
	return this.resultCode;
    }

    protected void apply() {
	this.commit(true);
    }

    /**
     * Applies an identity Transform with pendingValue and the final flag true, then treats
     * pendingValue as current. If applyTransform throws, the rethrow skips setButtonsEnabled, the
     * buttons keep their state and the message goes to stderr.
     */
    protected void exportData() {
	try {
	    Transform m = new Transform();

	    try {
		m.setIdentity();
		if (this.model != null) {
		    model.applyTransform(m, this.pendingValue, false, true, true);
		    currentValue = pendingValue;
		}
	    } catch (Exception e2) {
		throw asException(e2);
	    }
	    this.setButtonsEnabled(false);
	} catch (Exception e1) {
	    System.err.println(e1.getMessage());
	}
    }

    /**
     * The extra button is always toggled; OK follows only in FREE mode.
     */
    private void setButtonsEnabled(boolean enabled) {
	this.extraButton.setEnabled(enabled);

	if (mode == ClassNames.FREE)
	    this.okButton.setEnabled(enabled);
    }

    /**
     * Shared by the Escape key and the first button.
     */
    protected void confirm() {
	// Applies the dialog values and closes it
	this.exportData();
	this.dispose();
    }

    protected void cancel() {
	// Commits with the final flag off and closes the dialog
	this.commit(false);
	this.dispose();
    }

    /**
     * resultCode becomes 0 even when there is no model. The Transform is built from the current
     * field contents and applied with currentValue, and the map is then reread. set true enables
     * the buttons. set false disables them through resetState.
     */
    private void commit(boolean set) {
	try {
	    this.resultCode = 0;

	    if (model == null) {
		return;
	    }

	    Transform m = buildRecord();

	    try {
		this.model.applyTransform(m, this.currentValue, false, true, set);
		this.currentValue = model.getProperties();
		setButtonsEnabled(set);

		if (!set)
		    this.resetState();

	    } catch (Exception e2) {
		throw asException(e2);
	    }

	    // A relative move changes the model's position, so the picker reloads it. The reload is
	    // skipped when applyTransform throws.
	    if (relativeButton.isSelected()) {
		loadPosition();
	    }

	} catch (Exception e1) {
	    System.err.println(e1.getMessage());
	}
    }

    /**
     * Discards pending edits by aligning pendingValue with the last applied map.
     */
    protected void resetState() {
	this.pendingValue = this.currentValue;
	this.resultCode = 0;
	this.setButtonsEnabled(false);
    }

    /**
     * The end format is passed before the start format; keep that order if
     * ReportFactory.createTransform changes.
     */
    protected Transform buildRecord() {
	return ReportFactory.createTransform(relativeButton.isSelected(),
		getPosition(), readRelativeValues(), readOriginValues(),
		computeScaledValue(), context, this.getEndUnit(),
		this.getStartUnit());
    }

    protected Point32 getPosition() {
	return this.positionPicker.getPosition();
    }

    public void setRelativeValues(final Vector3 values) {
	xField.setText(Double.toString(values.x));
	yField.setText(Double.toString(values.y));
	zField.setText(Double.toString(values.z));
    }

    /**
     * Any coordinate for which LengthUnit.parse returns null becomes 0, so a blank or unparsed
     * field means no offset on that axis.
     */
    public Vector3 readRelativeValues() {
	Vector3 values = new Vector3();

	Double value = LengthUnit.parse(xField.getText());
	values.x = value == null ? 0 : value;

	value = LengthUnit.parse(yField.getText());
	values.y = value == null ? 0 : value;

	value = LengthUnit.parse(zField.getText());
	values.z = value == null ? 0 : value;

	return values;
    }

    public void setOriginValues(final Vector3 values) {
	originXField.setText(Double.toString(values.x));
	originYField.setText(Double.toString(values.y));
	originZField.setText(Double.toString(values.z));
    }

    /**
     * Same rule as the relative offsets: an origin component that does not parse counts as 0.
     */
    public Vector3 readOriginValues() {
	Vector3 values = new Vector3();

	Double value = LengthUnit.parse(originXField.getText());
	values.x = value == null ? 0 : value;

	value = LengthUnit.parse(originYField.getText());
	values.y = value == null ? 0 : value;

	value = LengthUnit.parse(originZField.getText());
	values.z = value == null ? 0 : value;

	return values;
    }

    public FileFormat getStartUnit() {
	return (FileFormat) this.startCombo.getSelectedItem();
    }

    public FileFormat getEndUnit() {
	return (FileFormat) this.endCombo.getSelectedItem();
    }

    public void setStartUnit(FileFormat format) {
	this.startCombo.setSelectedItem(format);
    }

    public void setEndUnit(FileFormat format) {
	this.endCombo.setSelectedItem(format);
    }

    public LengthUnit getFromUnit() {
	return (LengthUnit) this.fromUnitCombo.getSelectedItem();
    }

    public LengthUnit getToUnit() {
	return (LengthUnit) this.toUnitCombo.getSelectedItem();
    }

    public void setFromUnit(LengthUnit unit) {
	this.fromUnitCombo.setSelectedItem(unit);
    }

    public void setToUnit(LengthUnit unit) {
	this.toUnitCombo.setSelectedItem(unit);
    }

    public Vector3 getScale() {
	return computeScaledValue();
    }

    /**
     * x goes to the scale field, y to length and z to width, the same mapping computeScaledValue
     * reads back.
     */
    public void setScale(final Vector3 values) {
	scaleField.setText(Double.toString(values.x));
	lengthField.setText(Double.toString(values.y));
	widthField.setText(Double.toString(values.z));
    }

    /**
     * x comes from the scale field and defaults to 1 when parsing fails. Outside length mode, y
     * and z copy x for uniform scaling; in length mode they come from the length and width fields,
     * each defaulting to 1. For example, scale "2" outside length mode gives (2,2,2) before
     * ConfigKey.convert. Each component is then made non-negative.
     */
    private Vector3 computeScaledValue() {
	Double value = LengthUnit.parse(this.scaleField.getText());
	double x = value != null ? value : 1;
	value = !lengthButton.isSelected() ? Double.valueOf(x) : LengthUnit.parse(lengthField
		.getText());

	double y = value != null ? value : 1;

	value = !lengthButton.isSelected() ? Double.valueOf(x) : LengthUnit.parse(widthField
		.getText());

	double z = value != null ? value : 1;

	FormatDescriptor descriptor = AppContext.getInstance().getFormatDescriptor();
	Vector3 d = new Vector3(x, y, z);
	d = ConfigKey.convert(d, descriptor, context);

	d.x = Math.abs(d.x);
	d.y = Math.abs(d.y);
	d.z = Math.abs(d.z);

	return d;
    }

    /**
     * Reports the event as handled only while this dialog is the active window; the key itself is
     * not acted on.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent e) {
	return this.isActive();
    }

    private static Exception asException(Exception e2) {
	return e2;
    }

    static {
	// Decodes the string table from two packed blobs; after the first
	// chunk, each chunk is preceded by a character holding its length
	String[] decoded = new String[92];
	// Runs across both blobs, so entries from the second blob continue the numbering of the first.
	int count = 0;
	String[] blobs = { "", "" };
	int[] firstLengths = { 16, 17 };
	int[] blobKeys = { 37, 66 };
	for (int blob = 0; blob < blobs.length; blob++) {
	    String packed = blobs[blob];
	    int chunkLength = firstLengths[blob];
	    int pos = 0;
	    while (true) {
		if (packed.isEmpty()) break;
		char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
		int index = 0;
		do {
		    int key;
		    switch (index % 7) {
		    case 0:
			key = 64;
			break;
		    case 1:
			key = 59;
			break;
		    case 2:
			key = 30;
			break;
		    case 3:
			key = 53;
			break;
		    case 4:
			key = 62;
			break;
		    case 5:
			key = 72;
			break;
		    default:
			key = 9;
			break;
		    }
		    // Each char is XORed with the blob key combined with a per-position key that cycles
		    // through seven values by index.
		    chars[index] = (char) (chars[index] ^ (blobKeys[blob] ^ key));
		} while (++index < chars.length);
		// Interning lets equal entries share one String instance.
		decoded[count++] = new String(chars).intern();
		pos += chunkLength;
		if (pos >= packed.length())
		    break;
		// After the first chunk, the length of each chunk is the code value of the char that
		// precedes it.
		chunkLength = packed.charAt(pos);
		pos++;
	    }
	}
	strings = decoded;
	// Assigned after the table is complete, since it reads one of its entries.
	tag = strings[28];
    }
}
