/*
 * Builds a tabbed Swing settings dialog whose controls edit the view settings of the active canvas
 * in the current document. The constructor builds the general and map tabs, adds several
 * feature-gated tabs, then fills the controls from defaults and the active view and sets panel
 * visibility. Slider and checkbox listeners call the package-private apply methods or
 * pushToDocument, which convert slider units into metres on the active canvas's ViewSettings. An
 * `updating` flag keeps the dialog from writing back while it fills its own controls. A static
 * styleFlag, set true by the static initializer, changes the result of several loops, early
 * returns and lookups.
 */
package unnamed;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog extends JDialog implements KeyHandler {
    /**
     * Static, so the last selected tab carries over to the next dialog instance. onTabChanged
     * writes it and updateVisibility restores it.
     */
    private static int selectedTabIndex;
    private static final long serialVersionUID = 1L;
    @NotNull
    private AppContext5 document;
    private JPanel mainPanel;
    private JTabbedPane tabs;
    private JPanel displayPanel;
    private JRadioButton pointModeRadio;
    private JRadioButton lineModeRadio;
    private JRadioButton noneModeRadio;
    private JPanel radioPanel;
    private JPanel linePanel;
    private JPanel groupPanel;
    private JPanel sizePanel;
    private JPanel lengthPanel;
    private JPanel otherPanel;
    private MapPanel mapPanel;
    private JPanel pointPanel;
    private ValueCombo selector;
    private JCheckBox option2Box;
    private JCheckBox option1Box;
    private JComboBox<Object> unitChoice;
    private JSlider distanceSlider;
    private JSlider widthSlider;
    private JSlider depthSlider;
    private JSlider countSlider;
    private JSlider sizeSlider;
    private JSlider lengthSlider;
    private JSlider heightSlider;
    private JSlider primarySlider;
    private JSlider secondarySlider;
    private JSlider tertiarySlider;
    /**
     * Package-private, like alphaSlider, nearSlider and farSlider. loadValues sets these sliders
     * from stored properties.
     */
    JSlider opacitySlider;
    private JSlider firstAuxSlider;
    private JSlider secondAuxSlider;
    JSlider alphaSlider;
    JSlider nearSlider;
    JSlider farSlider;
    /**
     * Re-entrancy guard. It is true while the dialog writes to its own controls or calls into
     * settings, so listener callbacks fired by those writes return early instead of pushing values
     * back.
     */
    private boolean updating = false;
    /**
     * Bound to the Escape key in the constructor. It disposes the dialog, which also unregisters
     * the key handler.
     */
    private ActionListener escapeAction = this::closeDialog;
    /**
     * Created only when addPocTab passes its feature check, so it may be null. refreshStyleWindow
     * tests for that.
     */
    private StyleWindow styleWindow;
    private JLabel styleLabel;
    /**
     * Shared by all instances. The static initializer sets it to true before the string table is
     * built.
     */
    private static boolean styleFlag;
    /**
     * Filled once by the static initializer. Entries serve as message keys, MigLayout constraints,
     * property keys and names to match, always looked up by index.
     */
    private static final String[] strings;

    public SettingsDialog(JFrame frame, @NotNull AppContext5 appContext) {
        super(frame);
        String[] texts = strings;
        // The null-check message comes from the string table. A null context fails here, before
        // any component is built.
        document = Objects.requireNonNull(appContext, texts[17]);
        // TOOLKIT_EXCLUDE keeps this dialog usable while a modal dialog elsewhere in the
        // application blocks other windows.
        setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child control has focus.
        getRootPane().registerKeyboardAction(escapeAction, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Any exception while building is only logged. The dialog then stays open with whatever
        // tabs were built before the failure.
        try {
            setSize(437, 500);
            setLocationRelativeTo(appContext.getMainWindow());
            setTitle(Messages2.get(texts[128]));
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setResizable(true);
            mainPanel = new JPanel();
            mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            mainPanel.setLayout(new BorderLayout(0, 0));
            setContentPane(mainPanel);
            tabs = new JTabbedPane(JTabbedPane.TOP);
            tabs.setBorder(null);
            mainPanel.add(tabs, texts[86]);
            // The three mode radios are created here because buildGeneralTab places them in
            // radioPanel and attaches listeners that call applyFlag.
            pointModeRadio = new JRadioButton(Messages2.get(texts[19]));
            lineModeRadio = new JRadioButton(Messages2.get(texts[33]));
            noneModeRadio = new JRadioButton(Messages2.get(texts[120]));
            radioPanel = new JPanel();
            radioPanel.setBorder(null);
            buildGeneralTab();
            buildMapTab();
            // On touch-screen builds the four optional tabs are skipped. The indices of the two
            // tabs added after them therefore differ between builds.
            if (!Feature.TOUCH_SCREEN.isEnabled()) {
                addView3dTab();
                addDemoTab();
                addCloudTab();
                addPocTab();
            }

            // These two tabs are added last, so their index depends on how many optional tabs came
            // first. Stored tab indices refer to positions, not to particular tabs.
            addPanelTab();
            addOtherTab();
            // The listener is registered only after all tabs exist. JTabbedPane selects and
            // reports the first tab when it is added, and that event would otherwise reset the
            // remembered static index to 0.
            tabs.addChangeListener(this::onTabChanged);
            // syncFromModel must run before updateVisibility, because visibility follows the radio
            // selection that syncFromModel sets.
            syncFromModel();
            updateVisibility();
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }

    }

    @Override
    public void doLayout() {
        // The minimum size is set again on each layout pass, so the window cannot be shrunk below
        // 430 by 450.
        setMinimumSize(new Dimension(430, 450));
        super.doLayout();
    }

    @NotNull
    private AppContext3 settings() {
        // Every settings read and write in the dialog goes through this accessor on the document.
        return document.getSettings();
    }

    /**
     * Builds a chooser with an empty preview panel in place of the default preview. It removes
     * each built-in chooser panel whose display name matches one of five table entries.
     */
    public static JColorChooser createColorChooser() {
        boolean firstUnchecked = isNotStyleFlag();
        JColorChooser chooser = new JColorChooser();
        chooser.setPreviewPanel(new JPanel());
        // getChooserPanels returns an array that is read here before any removal, so removing
        // panels inside the loop does not shift the indices still to be visited.
        AbstractColorChooserPanel[] panels = chooser.getChooserPanels();
        AbstractColorChooserPanel[] panels2 = panels;
        int cnt = panels.length;

        for(int i = 0; firstUnchecked || i < cnt; ++i) {
            firstUnchecked = false;
            AbstractColorChooserPanel panel = panels2[i];
            String name = panel.getDisplayName();
            String key = name;
            // The hashCode switch is only a quick pre-filter. Each case confirms with equals,
            // because different names can share a hash.
            switch (name.hashCode()) {
                case 71841:
                    if (!key.equals(strings[95])) {
                        break;
                    }
                    chooser.removeChooserPanel(panel);
                    break;
                case 71851:
                    if (!key.equals(strings[61])) {
                        break;
                    }
                    chooser.removeChooserPanel(panel);
                    break;
                case 83373:
                    if (!key.equals(strings[96])) {
                        break;
                    }
                    chooser.removeChooserPanel(panel);
                    break;
                case 83383:
                    if (!key.equals(strings[71])) {
                        break;
                    }
                    chooser.removeChooserPanel(panel);
                    break;
                case 2072828:
                    if (!key.equals(strings[84])) {
                        break;
                    }
                    chooser.removeChooserPanel(panel);
                    break;
                default:
            }
        }

        return chooser;
    }

    private void buildGeneralTab() {
        // Builds the first tab: a mode group with three radios, a point sub-panel, a length
        // sub-panel, a line sub-panel and a size panel. Slider listeners are separate classes that
        // take this dialog.
        displayPanel = new JPanel();
        displayPanel.setBorder(null);
        tabs.addTab(Messages2.get(strings[131]), null, displayPanel, null);
        displayPanel.setLayout(new MigLayout(strings[148], strings[149], strings[93]));
        groupPanel = new JPanel();
        groupPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages2.get(strings[57]), TitledBorder.LEADING, TitledBorder.TOP, null));
        displayPanel.add(groupPanel, strings[35]);
        groupPanel.setLayout(new MigLayout("", strings[151], strings[146]));
        groupPanel.add(radioPanel, strings[161]);
        ButtonGroup buttonGroup = new ButtonGroup();
        radioPanel.setLayout(new MigLayout(strings[132], strings[9], strings[83]));
        radioPanel.add(pointModeRadio, strings[60]);
        // Point mode starts selected, so updateVisibility has a defined state even if
        // syncFromModel finds no active view.
        pointModeRadio.setSelected(true);
        buttonGroup.add(pointModeRadio);
        radioPanel.add(lineModeRadio, strings[144]);
        buttonGroup.add(lineModeRadio);
        radioPanel.add(noneModeRadio, strings[123]);
        buttonGroup.add(noneModeRadio);
        pointPanel = new JPanel();
        groupPanel.add(pointPanel, strings[65]);
        pointPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        pointPanel.setLayout(new MigLayout("", strings[104], strings[34]));
        JLabel distanceLabel = new JLabel(Messages2.get(strings[140]));
        pointPanel.add(distanceLabel, strings[50]);
        distanceLabel.setToolTipText(Messages2.get(strings[87]));
        // The slider range comes from ViewSettings, and its values are centimetres.
        // pushViewSettings converts them, so 150 becomes 1.5 m.
        distanceSlider = new JSlider(ViewSettings.minDistance(), ViewSettings.maxDistance());
        distanceSlider.addChangeListener(new DistanceSliderListener(this));
        FormFactory.installSliderUiWithLabels(distanceSlider, value -> new Measure<>(Unit.CENTIMETER, value).format(0));
        pointPanel.add(distanceSlider, strings[56]);
        JLabel unitLabel = new JLabel(Messages2.get(strings[16]));
        pointPanel.add(unitLabel, strings[130]);
        unitChoice = new JComboBox<>();
        pointPanel.add(unitChoice, strings[136]);
        unitChoice.addItem(Messages2.get(strings[121]));
        unitChoice.addItem(Messages2.get(strings[145]));
        // Changing the unit entry pushes all settings at once. During syncFromModel the `updating`
        // guard stops this push.
        unitChoice.addActionListener(event -> pushToDocument());
        lengthPanel = new JPanel();
        groupPanel.add(lengthPanel, strings[49]);
        lengthPanel.setBorder(null);
        lengthPanel.setLayout(new MigLayout("", strings[3], strings[27]));
        JCheckBox disabledCheck = new JCheckBox(Messages2.get(strings[105]));
        disabledCheck.setEnabled(false);
        lengthPanel.add(disabledCheck, strings[125]);
        JCheckBox extraOptionCheck = new JCheckBox(Messages2.get(strings[100]));
        extraOptionCheck.setEnabled(true);
        // This checkbox bypasses pushToDocument. It reads and writes a static option on ViewPanel
        // directly.
        extraOptionCheck.setSelected(ViewPanel.isExtraOptionEnabled());
        lengthPanel.add(extraOptionCheck, strings[94]);
        extraOptionCheck.addActionListener(event -> ViewPanel.setExtraOptionEnabled(extraOptionCheck.isSelected()));
        JLabel lengthLabel = new JLabel(Messages2.get(strings[159]));
        lengthLabel.setToolTipText(Messages2.get(strings[134]));
        lengthPanel.add(lengthLabel, strings[101]);
        // Length is stored in tenths of a metre. The label shows value × 0.1 m, and the push
        // treats the value as decimetres, so 25 shows as 2.5 m and is written as 2.5 m.
        lengthSlider = new JSlider(10, 300);
        lengthSlider.addChangeListener(new LengthSliderListener(this));
        FormFactory.installSliderUiWithLabels(lengthSlider, value -> new Measure<>(Unit.METRE, value.intValue() * 0.1F).format(1));
        lengthPanel.add(lengthSlider, strings[127]);
        JLabel heightLabel = new JLabel(Messages2.get(strings[126]));
        heightLabel.setToolTipText(Messages2.get(strings[30]));
        lengthPanel.add(heightLabel, strings[109]);
        // Height is whole metres from 0 to 40, passed through unchanged when pushed.
        heightSlider = new JSlider(0, 40);
        heightSlider.addChangeListener(new HeightSliderListener(this));
        FormFactory.installSliderUiWithLabels(heightSlider, value -> new Measure<>(Unit.METRE, value).format(1));
        lengthPanel.add(heightSlider, strings[45]);
        linePanel = new JPanel();
        linePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        groupPanel.add(linePanel, strings[42]);
        linePanel.setLayout(new MigLayout("", strings[47], strings[164]));
        // Items are loaded from a table entry before index 0 is selected. Its selection is written
        // as a string by pushViewSettings.
        selector = new ValueCombo();
        selector.setEditable(false);
        selector.loadItems(strings[51]);
        selector.setSelectedIndex(0);
        selector.setFont(new Font(strings[69], Font.BOLD, 12));
        selector.addActionListener(event -> pushToDocument());
        linePanel.add(selector, strings[0]);
        option1Box = new JCheckBox(Messages2.get(strings[155]));
        option1Box.addChangeListener(new Option1BoxListener(this));
        linePanel.add(option1Box, strings[31]);
        option2Box = new JCheckBox(Messages2.get(strings[80]));
        option2Box.setHorizontalAlignment(SwingConstants.TRAILING);
        option2Box.addChangeListener(new Option2BoxListener(this));
        linePanel.add(option2Box, strings[82]);
        JCheckBox hiddenCheck = new JCheckBox(Messages2.get(strings[112]));
        linePanel.add(hiddenCheck, strings[10]);
        hiddenCheck.setVisible(false);
        JLabel sizeLabel = new JLabel(Messages2.get(strings[32]));
        sizeLabel.setToolTipText(Messages2.get(strings[43]));
        linePanel.add(sizeLabel, strings[122]);
        // Each size step is 10 cm. A value of 5 is labelled 50 cm and pushed as 0.5 m, and the
        // range 1..100 covers 10 cm to 10 m.
        sizeSlider = new JSlider(1, 100);
        sizeSlider.addChangeListener(new SizeSliderListener(this));
        FormFactory.installSliderUiWithLabels(sizeSlider, value -> new Measure<>(Unit.CENTIMETER, 10 * value.intValue()).format(0));
        linePanel.add(sizeSlider, strings[52]);
        // Choosing None turns the overlay off. Point and Line both turn it on, and each also
        // refreshes panel visibility and pushes settings.
        noneModeRadio.addActionListener(event -> applyFlag(false));
        lineModeRadio.addActionListener(event -> applyFlag(true));
        pointModeRadio.addActionListener(event -> applyFlag(true));
        sizePanel = new JPanel();
        sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages2.get(strings[66]), TitledBorder.LEADING, TitledBorder.TOP, null));
        displayPanel.add(sizePanel, strings[143]);
        sizePanel.setLayout(new MigLayout("", strings[141], strings[90]));
        JLabel widthLabel = new JLabel(Messages2.get(strings[138]));
        widthLabel.setToolTipText(Messages2.get(strings[110]));
        sizePanel.add(widthLabel, strings[18]);
        JLabel depthLabel = new JLabel(Messages2.get(strings[89]));
        depthLabel.setHorizontalAlignment(SwingConstants.LEFT);
        sizePanel.add(depthLabel, strings[8]);
        depthLabel.setToolTipText(Messages2.get(strings[114]));
        // Width is in centimetres from 20 to 250. For example, 120 is pushed as 1.2 m.
        widthSlider = new JSlider(20, 250);
        FormFactory.installSliderUiWithLabels(widthSlider, value -> new Measure<>(Unit.CENTIMETER, value).format(0));
        sizePanel.add(widthSlider, strings[21]);
        widthSlider.addChangeListener(new WidthSliderListener(this));
        // Depth has no value labels. Its value is treated as centimetres when pushed, so 3 becomes
        // 0.03 m.
        depthSlider = new JSlider(1, 10);
        FormFactory.installSliderUi(depthSlider);
        sizePanel.add(depthSlider, strings[23]);
        depthSlider.addChangeListener(new DepthSliderListener(this));
        JLabel countLabel = new JLabel(Messages2.get(strings[37]));
        countLabel.setToolTipText(Messages2.get(strings[156]));
        sizePanel.add(countLabel, strings[137]);
        // Each count step stands for a 200 cm interval. A value of 3 is pushed as 600 cm, which is
        // 6 m, and syncFromModel divides by 200 to go back.
        countSlider = new JSlider(1, 10);
        FormFactory.installSliderUi(countSlider);
        countSlider.addChangeListener(new CountSliderListener(this));
        sizePanel.add(countSlider, strings[14]);
        displayPanel.setBounds(0, 0, 425, 500);
    }

    /**
     * The call is skipped while the dialog fills its own controls. The flag is also held during
     * the call, so any callback re-entering through a listener returns early.
     */
    private void applyScale(double value, boolean commit) {
        if (!updating) {
            updating = true;
            settings().setScale(value, commit);
            updating = false;
        }

    }

    private void buildMapTab() {
        // Builds the map tab: near and far clip sliders, a four-way area display mode group, a
        // hidden absolute-layout panel, and a blend panel with opacity and alpha sliders.
        JPanel mapTab = new JPanel();
        tabs.addTab(Messages2.get(strings[53]), null, mapTab, null);
        mapTab.setLayout(new MigLayout(strings[108], strings[5], strings[12]));
        mapTab.add(new JPanel(), strings[20]);
        JPanel clipPanel = new JPanel();
        clipPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages2.get(strings[79]), TitledBorder.LEADING, TitledBorder.TOP, null));
        mapTab.add(clipPanel, strings[64]);
        clipPanel.setLayout(new MigLayout("", strings[40], strings[124]));
        JLabel nearLabel = new JLabel(Messages2.get(strings[81]));
        nearLabel.setToolTipText(Messages2.get(strings[85]));
        clipPanel.add(nearLabel, strings[18]);
        JLabel farLabel = new JLabel(Messages2.get(strings[68]));
        farLabel.setToolTipText(Messages2.get(strings[15]));
        farLabel.setHorizontalAlignment(SwingConstants.LEFT);
        clipPanel.add(farLabel, strings[8]);
        // Both clip slider maximums come from VideoSettings methods. loadValues clamps stored
        // values to the same maximums before setting them.
        nearSlider = new JSlider(1, VideoSettings.altPresetActive());
        FormFactory.installSliderUiWithLabels(nearSlider, value -> new Measure<>(Unit.METRE, value).format(0));
        nearSlider.addChangeListener(new NearSliderListener(this));
        clipPanel.add(nearSlider, strings[21]);
        farSlider = new JSlider(1, VideoSettings.verboseLogging());
        FormFactory.installSliderUiWithLabels(farSlider, value -> new Measure<>(Unit.METRE, value).format(0));
        farSlider.addChangeListener(new FarSliderListener(this));
        clipPanel.add(farSlider, strings[111]);
        JPanel modePanel = new JPanel();
        mapTab.add(modePanel, strings[102]);
        modePanel.setLayout(new MigLayout("", strings[72], strings[58]));
        // The stored display mode is parsed from the properties, with DEFAULT as the fallback
        // text. When there is no property map the mode stays DEFAULT.
        PropertyMap propertyMap = settings().getProperties();
        AreaDisplayMode displayMode = AreaDisplayMode.DEFAULT;
        if (propertyMap != null) {
            displayMode = AudioSource.parseDisplayMode(propertyMap.getString((Object) strings[103], AreaDisplayMode.DEFAULT.toString()));
        }

        boolean siteAreasAvailable = false;
        // Site-local areas count as available only when the current bundle has info and that info
        // reports active.
        Bundle bundle = AppContext2.current();
        if (bundle.getInfo() != null) {
            siteAreasAvailable = bundle.getInfo().isActive();
        }

        // The site-local area modes are only offered when they are available
        if (!siteAreasAvailable && (displayMode == AreaDisplayMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS || displayMode == AreaDisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS)) {
            displayMode = AreaDisplayMode.DEFAULT;
        }

        JLabel modeLabel = new JLabel(Messages2.get(strings[88]));
        modePanel.add(modeLabel, strings[152]);
        // When site areas are unavailable the heading uses a different message, and the last two
        // radios are disabled below.
        if (!siteAreasAvailable) {
            modeLabel.setText(Messages2.get(strings[54]));
        }

        JRadioButton[] modeRadios = new JRadioButton[4];
        JRadioButton firstModeRadio = new JRadioButton(Messages2.get(strings[55]));
        modePanel.add(firstModeRadio, strings[150]);
        firstModeRadio.setEnabled(true);
        modeRadios[0] = firstModeRadio;
        JRadioButton secondModeRadio = new JRadioButton(Messages2.get(strings[77]));
        modePanel.add(secondModeRadio, strings[46]);
        secondModeRadio.setEnabled(true);
        modeRadios[1] = secondModeRadio;
        JRadioButton thirdModeRadio = new JRadioButton(Messages2.get(strings[115]));
        modePanel.add(thirdModeRadio, strings[99]);
        thirdModeRadio.setEnabled(siteAreasAvailable);
        modeRadios[2] = thirdModeRadio;
        JRadioButton fourthModeRadio = new JRadioButton(Messages2.get(strings[147]));
        modePanel.add(fourthModeRadio, strings[91]);
        fourthModeRadio.setEnabled(siteAreasAvailable);
        modeRadios[3] = fourthModeRadio;
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(firstModeRadio);
        modeGroup.add(secondModeRadio);
        modeGroup.add(thirdModeRadio);
        modeGroup.add(fourthModeRadio);
        // The mode index is 1-based over the four radios: index 1 selects the first radio and
        // index 4 the fourth. An index of 0 or less leaves all four unselected.
        if (displayMode.getIndex() > 0) {
            modeRadios[displayMode.getIndex() - 1].setSelected(true);
        }

        // Uses absolute layout with fixed pixel bounds and is hidden.
        JPanel inactivePanel = new JPanel();
        inactivePanel.setLayout(null);
        EtchedBorder inactiveBorder = new EtchedBorder(EtchedBorder.LOWERED, null, null);
        inactivePanel.setBorder(new TitledBorder(inactiveBorder, Messages2.get(strings[24]), TitledBorder.LEADING, TitledBorder.TOP, null));
        mapTab.add(inactivePanel, strings[59]);
        inactivePanel.setVisible(false);
        JLabel secondaryLabel = new JLabel(Messages2.get(strings[142]));
        secondaryLabel.setToolTipText(Messages2.get(strings[153]));
        secondaryLabel.setBounds(10, 77, 64, 14);
        inactivePanel.add(secondaryLabel);
        ValueCombo inactiveCombo = new ValueCombo();
        inactiveCombo.setSelectedIndex(0);
        inactiveCombo.loadItems(strings[78]);
        inactiveCombo.setFont(new Font(strings[22], Font.BOLD, 12));
        inactiveCombo.setEditable(false);
        inactiveCombo.setBounds(10, 20, 218, 20);
        inactivePanel.add(inactiveCombo);
        JCheckBox leftCheck = new JCheckBox(Messages2.get(strings[139]));
        leftCheck.setBounds(253, 20, 58, 23);
        inactivePanel.add(leftCheck);
        JCheckBox rightCheck = new JCheckBox(Messages2.get(strings[1]));
        rightCheck.setHorizontalAlignment(SwingConstants.TRAILING);
        rightCheck.setBounds(313, 20, 70, 23);
        inactivePanel.add(rightCheck);
        JLabel primaryLabel = new JLabel(Messages2.get(strings[2]));
        primaryLabel.setToolTipText(Messages2.get(strings[113]));
        primaryLabel.setBounds(10, 54, 55, 14);
        inactivePanel.add(primaryLabel);
        primarySlider = new JSlider(1, 100);
        primarySlider.setBounds(70, 51, 330, 20);
        FormFactory.installSliderUi(primarySlider);
        inactivePanel.add(primarySlider);
        secondarySlider = new JSlider(1, 30);
        secondarySlider.setBounds(70, 74, 330, 20);
        FormFactory.installSliderUi(secondarySlider);
        inactivePanel.add(secondarySlider);
        tertiarySlider = new JSlider(1, 10);
        tertiarySlider.setBounds(70, 97, 330, 20);
        FormFactory.installSliderUi(tertiarySlider);
        inactivePanel.add(tertiarySlider);
        JLabel tertiaryLabel = new JLabel(Messages2.get(strings[70]));
        tertiaryLabel.setToolTipText(Messages2.get(strings[38]));
        tertiaryLabel.setBounds(10, 100, 64, 14);
        inactivePanel.add(tertiaryLabel);
        JSlider extraSlider = new JSlider(1, 100);
        extraSlider.setBounds(70, 120, 330, 20);
        inactivePanel.add(extraSlider);
        FormFactory.installSliderUi(extraSlider);
        JLabel extraLabel = new JLabel(Messages2.get(strings[154]));
        extraLabel.setBounds(10, 123, 64, 14);
        inactivePanel.add(extraLabel);
        extraLabel.setToolTipText(Messages2.get(strings[36]));
        // Also uses absolute layout. Only the opacity and alpha sliders get listeners, and the two
        // auxiliary sliders end up disabled and hidden.
        JPanel blendPanel = new JPanel();
        blendPanel.setLayout(null);
        blendPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages2.get(strings[75]), TitledBorder.LEADING, TitledBorder.TOP, null));
        mapTab.add(blendPanel, strings[28]);
        JLabel opacityLabel = new JLabel(Messages2.get(strings[7]));
        opacityLabel.setToolTipText(Messages2.get(strings[26]));
        opacityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        opacityLabel.setBounds(10, 53, 58, 14);
        blendPanel.add(opacityLabel);
        opacitySlider = new JSlider(1, 100);
        opacitySlider.setBounds(70, 50, 330, 20);
        FormFactory.installSliderUi(opacitySlider);
        blendPanel.add(opacitySlider);
        opacitySlider.addChangeListener(new OpacitySliderListener(this));
        firstAuxSlider = new JSlider(1, 10);
        firstAuxSlider.setEnabled(false);
        firstAuxSlider.setVisible(true);
        firstAuxSlider.setBounds(70, 73, 330, 20);
        FormFactory.installSliderUi(firstAuxSlider);
        blendPanel.add(firstAuxSlider);
        firstAuxSlider.setVisible(false);
        secondAuxSlider = new JSlider(1, 10);
        secondAuxSlider.setEnabled(false);
        secondAuxSlider.setVisible(true);
        secondAuxSlider.setBounds(70, 96, 330, 20);
        FormFactory.installSliderUi(secondAuxSlider);
        blendPanel.add(secondAuxSlider);
        secondAuxSlider.setVisible(false);
        JLabel alphaLabel = new JLabel(Messages2.get(strings[44]));
        alphaLabel.setToolTipText(Messages2.get(strings[73]));
        alphaLabel.setHorizontalAlignment(SwingConstants.LEFT);
        alphaLabel.setBounds(10, 30, 58, 14);
        blendPanel.add(alphaLabel);
        alphaSlider = new JSlider(1, 100);
        alphaSlider.setVisible(true);
        FormFactory.installSliderUi(alphaSlider);
        alphaSlider.setBounds(70, 27, 330, 20);
        blendPanel.add(alphaSlider);
        alphaSlider.addChangeListener(new AlphaSliderListener(this));
    }

    private void addView3dTab() {
        // The effects tab needs the 3D view feature, and it is omitted when the quality level
        // matches VERY_LOW.
        if (Feature.view3D.isAvailable() && !QualityLevel.VERY_LOW.matches(settings().getQualityLevel())) {
            EffectSettingsPanel effectsPanel = new EffectSettingsPanel(document);
            tabs.addTab(Messages2.get(strings[163]), null, effectsPanel, null);
        }
    }

    private void addPanelTab() {
        // Always added, whatever the feature flags. It wraps the document in its own panel.
        otherPanel = createDocumentPanel();
        tabs.addTab(Messages2.get(strings[158]), null, otherPanel, null);
    }

    private void addOtherTab() {
        // Always added as the last tab, with the map panel bound to the shared object selector
        // instance.
        mapPanel = createMapPanel();
        tabs.addTab(Messages2.get(strings[67]), null, mapPanel, null);
    }

    private void addDemoTab() {
        try {
            try {
                // The tab appears if either feature is on. passThrough rethrows any failure of the
                // check unchanged.
                if (!Feature.DEMOL_VIEW.isEnabled() && !Feature.CloudSegmentation.isEnabled()) {
                    return;
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            // A failure while building the device panel is logged and the tab is left out. The
            // rest of the dialog is unaffected.
            try {
                DeviceSelectionPanel devicePanel = new DeviceSelectionPanel();
                tabs.addTab(strings[63], null, wrapScroll(devicePanel), null);
            } catch (Exception e) {
                Log.logger.error(Log.describe(e));
            }
        } catch (Throwable thrown) {
            // Anything else, checked exceptions included, is rethrown without wrapping through
            // rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    private void addCloudTab() {
        try {
            // The tab appears when any one of the three features is enabled.
            boolean enabled = Feature.anyEnabled(Feature.ObjectConstruction, Feature.DebugMode, Feature.AutoDetection);
            try {
                if (!enabled) {
                    return;
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {
                JComponent component = ComponentFactory.create(Constants.getPanelId());
                JPanel panel = new JPanel();
                try {
                    panel.setLayout(new MigLayout(strings[62], strings[76], strings[39]));
                    // A null component from the factory still yields the tab, with an empty panel.
                    if (component != null) {
                        panel.add(component);
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }

                // The title comes straight from the string table, not through Messages2.
                tabs.addTab(strings[98], null, panel, null);
            } catch (Exception e) {
                Log.logger.error(Log.describe(e));
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private void addPocTab() {
        // The style window tab needs either the POC features or debug mode. Without it,
        // styleWindow stays null.
        if (!Feature.POCFeatures.isEnabled() && !Feature.DebugMode.isEnabled()) {
            return;
        }
        styleWindow = createStyleWindow();
        tabs.addTab(Messages2.get(strings[92]), null, styleWindow, null);
    }

    private void addAdvancedTab() {
        // Wraps the advanced panel in a scroll pane with the same scrollbar policy as the device
        // tab.
        AdvancedSettingsPanel panel = new AdvancedSettingsPanel();
        tabs.addTab(Messages2.get(strings[74]), null, wrapScroll(panel), null);
    }

    private void onTabChanged(ChangeEvent event) {
        Component panel = tabs.getSelectedComponent();
        // Stored statically so that updateVisibility in the next dialog instance reopens this tab.
        selectedTabIndex = tabs.getSelectedIndex();
        if (panel != null) {
            // Validating only the newly selected component lays it out before it is shown, without
            // revalidating every tab.
            panel.validate();
        }
    }

    private JScrollPane wrapScroll(Component component) {
        JScrollPane scroll = new JScrollPane(component);
        // 31 is HORIZONTAL_SCROLLBAR_NEVER and 20 is VERTICAL_SCROLLBAR_AS_NEEDED, so content
        // scrolls only vertically.
        scroll.setHorizontalScrollBarPolicy(31);
        scroll.setVerticalScrollBarPolicy(20);
        return scroll;
    }

    /**
     * Builds the color-tuning window. A highlight/shadow choice decides which set of static
     * VideoSettings values the selectors edit. Highlight edits blueValue, alphaValue, redScale,
     * blueScale and exposureScale. Shadow edits redValue, greenValue, greenScale and alphaScale.
     * When styleFlag is false, highlight edits are copied into the shadow values too.
     */
    private StyleWindow createStyleWindow() {
        HighlightState highlightState = new HighlightState(this);
        String[] text = strings;
        ValueSelector colors1 = new ValueSelector(Messages2.get(text[106]), 0, 255, VideoSettings.redValue);
        ValueSelector alpha = new ValueSelector(Messages2.get(text[25]), 0, 255, VideoSettings.greenValue);
        // Redraws each audio source without the argument's effect enabled. It runs after each
        // change so the new values become visible.
        Runnable update = () -> {
            boolean skipCheck = !getStyleFlag();
            Iterator styles = settings().getSources().iterator();

            while(skipCheck || styles.hasNext()) {
                skipCheck = false;
                ((AudioSource) styles.next()).redraw(false);
            }

        };
        JRadioButtonMenuItem highlight = new JRadioButtonMenuItem(Messages2.get(text[116]));
        JRadioButtonMenuItem shadow = new JRadioButtonMenuItem(Messages2.get(text[11]));
        ButtonGroup scope = new ButtonGroup();
        scope.add(highlight);
        scope.add(shadow);
        // Channel edits go to the slot chosen by the radio. The redraw is then handed to
        // Throttle.schedule, so a stream of selector events does not trigger a redraw for each
        // one.
        ActionListener colorHandler = (e) -> {
            boolean poc = isNotStyleFlag();
            if (highlight.isSelected()) {
                VideoSettings.blueValue = colors1.getValue();
                VideoSettings.alphaValue = alpha.getValue();
                if (poc) {
                    VideoSettings.redValue = colors1.getValue();
                    VideoSettings.greenValue = alpha.getValue();
                }
            } else {
                VideoSettings.redValue = colors1.getValue();
                VideoSettings.greenValue = alpha.getValue();
            }

            Throttle.schedule(update, 500000000L, 50L);
        };
        colors1.setEnabled(true);
        alpha.setEnabled(true);
        colors1.addValueListener(colorHandler);
        alpha.addValueListener(colorHandler);
        int v1 = VideoSettings.convertRed(VideoSettings.redScale);
        ValueSelector red = new ValueSelector(Messages2.get(text[29]), -100, 100, v1);
        int v2 = VideoSettings.convertBlue(VideoSettings.blueScale);
        ValueSelector blue = new ValueSelector(Messages2.get(text[13]), -100, 100, v2);
        int v3 = VideoSettings.convertExposure(VideoSettings.exposureScale);
        ValueSelector exposure = new ValueSelector(Messages2.get(text[118]), -100, 100, v3);
        // Copies the active slot's stored values back into all five selectors. In highlight mode
        // the two channel selectors are disabled and exposure is enabled. With styleFlag true it
        // stops there; otherwise it goes on to load the shadow slot.
        ChangeListener stateChanged = (e) -> {
            boolean poc = isNotStyleFlag();
            if (highlight.isSelected()) {
                red.setValue(VideoSettings.convertRed(VideoSettings.redScale));
                blue.setValue(VideoSettings.convertBlue(VideoSettings.blueScale));
                exposure.setValue(VideoSettings.convertExposure(VideoSettings.exposureScale));
                colors1.setValue(VideoSettings.blueValue);
                alpha.setValue(VideoSettings.alphaValue);
                colors1.setEnabled(false);
                alpha.setEnabled(false);
                exposure.setEnabled(true);
                if (!poc) {
                    return;
                }
            }

            // Shadow state: red and blue read greenScale and alphaScale, the channel selectors
            // show redValue and greenValue, and exposure is disabled.
            red.setValue(VideoSettings.convertRed(VideoSettings.greenScale));
            blue.setValue(VideoSettings.convertBlue(VideoSettings.alphaScale));
            exposure.setValue(VideoSettings.convertExposure(VideoSettings.exposureScale));
            colors1.setValue(VideoSettings.redValue);
            alpha.setValue(VideoSettings.greenValue);
            colors1.setEnabled(true);
            alpha.setEnabled(true);
            exposure.setEnabled(false);
        };
        // Decides whether highlight should be selected. It uses the stored highlight state if set,
        // and with styleFlag true that answer is final; otherwise it uses whether the viewer's
        // color mode is not GRAY.
        Runnable updateColors = () -> {
            boolean flag = getStyleFlag();
            boolean highlighted = false;
            resolve: {
                if (highlightState.highlight != null) {
                    highlighted = highlightState.highlight;
                    if (flag) {
                        break resolve;
                    }
                }

                ViewerPanel viewer = ViewerPanel.getInstance();
                if (viewer != null) {
                    highlighted = viewer.getRenderSettings().getColorMode() != ColorMode.GRAY;
                }
            }

            // Flipping the radios fires the highlight change listener, which already runs
            // stateChanged. With styleFlag true the method therefore returns instead of running
            // stateChanged a second time.
            if (highlight.isSelected() != highlighted) {
                highlight.setSelected(highlighted);
                shadow.setSelected(!highlighted);
                if (flag) {
                    return;
                }
            }

            stateChanged.stateChanged(null);
        };
        // updateColors is passed in and also used by the focus and component listeners. The
        // selectors resync whenever the window regains focus or changes visibility.
        StyleWindow frame = new StyleWindow(this, 1, updateColors);
        frame.addFocusListener(new StyleWindowFocusListener(this, update, updateColors));
        frame.addComponentListener(new StyleWindowComponentListener(this, update, updateColors, highlight, shadow, highlightState));
        // Converts the three −100..100 selector positions to scale floats through VideoSettings.
        // It writes them to the active slot and then redraws at once, with no throttle.
        ActionListener rangeChanged = (e) -> {
            float redValue = VideoSettings.convertRed(red.getValue().intValue());
            boolean flag = isNotStyleFlag();
            float blueValue = VideoSettings.convertBlue(blue.getValue().intValue());
            boolean newFlag = flag;
            float exposureValue = VideoSettings.convertExposure(exposure.getValue().intValue());
            if (highlight.isSelected()) {
                VideoSettings.redScale = redValue;
                VideoSettings.blueScale = blueValue;
                VideoSettings.exposureScale = exposureValue;
                if (newFlag) {
                    VideoSettings.greenScale = redValue;
                    VideoSettings.alphaScale = blueValue;
                }
            } else {
                VideoSettings.greenScale = redValue;
                VideoSettings.alphaScale = blueValue;
            }

            update.run();
        };
        highlight.addChangeListener(stateChanged);
        red.addValueListener(rangeChanged);
        blue.addValueListener(rangeChanged);
        exposure.addValueListener(rangeChanged);
        Box colorRow = Box.createHorizontalBox();
        colorRow.add(highlight);
        colorRow.add(shadow);
        frame.add(colorRow);
        Box channelRow = Box.createHorizontalBox();
        channelRow.add(colors1);
        channelRow.add(alpha);
        frame.add(channelRow);
        frame.add(new JSeparator(0));
        Box rangeRow = Box.createHorizontalBox();
        rangeRow.add(red);
        rangeRow.add(blue);
        frame.add(rangeRow);
        frame.add(exposure);
        // Caps exposure's maximum width at the dialog's maximum width while keeping its own
        // maximum height, so it spans the row without growing taller.
        exposure.setMaximumSize(new Dimension(getMaximumSize().width, exposure.getMaximumSize().height));
        frame.add(new JSeparator(0));
        JButton reset = new JButton(text[162]);
        // After the VideoSettings call, redraws the sources and reloads the selectors, so both
        // show the state that call leaves.
        reset.addActionListener((e) -> {
            VideoSettings.reflectionsEnabled();
            update.run();
            updateColors.run();
        });
        frame.add(reset);
        return frame;
    }

    public void refreshStyleWindow() {
        // Does nothing when the style tab was never built or its window is not showing.
        if (styleWindow != null && styleWindow.isVisible()) {
            styleWindow.refresh();
        }

    }

    private JPanel createDocumentPanel() {
        return new DocumentSettingsPanel(document);
    }

    private MapPanel createMapPanel() {
        return new MapPanel(ObjectSelector.getInstance());
    }

    public void selectTab(int index) {
        // Indices at or beyond the tab count are ignored. Invalidating the selected component
        // makes it lay out again on the next validation.
        if (index < tabs.getTabCount()) {
            tabs.setSelectedIndex(index);
            tabs.getSelectedComponent().invalidate();
        }

    }

    private void updateVisibility() {
        // Point mode shows only the point panel and line mode only the line panel. None hides
        // both. The revalidate calls let MigLayout reclaim the hidden panels' space.
        boolean pointMode = pointModeRadio.isSelected();
        boolean lineMode = lineModeRadio.isSelected();
        pointPanel.setVisible(pointMode);
        linePanel.setVisible(lineMode);
        pointPanel.revalidate();
        linePanel.revalidate();
        groupPanel.revalidate();
        // Restores the tab remembered from the last dialog. A stale index larger than the tab
        // count would make setSelectedIndex throw.
        tabs.setSelectedIndex(selectedTabIndex);
        revalidate();
    }

    public static boolean isUnsupported(String[] args) {
        // Returns false for any argument.
        return false;
    }

    /**
     * Package-private entry point for slider listeners, guarded by `updating` in the same way as
     * applyScale.
     */
    final void applyLevel(double value, boolean commit) {
        if (!updating) {
            updating = true;
            settings().setLevel(value, commit);
            updating = false;
        }

    }

    /**
     * Same guard pattern as applyLevel, writing the ratio instead.
     */
    final void applyRatio(double value, boolean commit) {
        if (!updating) {
            updating = true;
            settings().setRatio(value, commit);
            updating = false;
        }

    }

    /**
     * Checks the guard but does not set it, so callbacks triggered during the preview write are
     * not suppressed.
     */
    final void previewValue(double value, boolean commit) {
        if (!updating) {
            settings().setPreviewValue(value, commit);
        }

    }

    final void pushToDocument() {
        // Walks active view, canvas group, active canvas, item meta and view settings. A null at
        // any step ends the push silently. The guard stops pushes caused by syncFromModel setting
        // controls.
        if (!updating) {
            if (document == null) {
                return;
            }

            DocumentView view = document.getActiveView();
            CanvasGroup group = view != null ? view.getCanvasGroup() : null;
            if (group == null) {
                return;
            }

            MapCanvas canvas = group.getActiveCanvas();
            if (canvas == null) {
                return;
            }

            ItemMeta meta = canvas.getItemMeta();
            if (meta == null) {
                return;
            }

            ViewSettings viewSettings = meta.getViewSettings();
            if (viewSettings == null) {
                return;
            }

            pushViewSettings(meta, viewSettings);
        }

    }

    /**
     * Converts each slider from its display unit to metres on the target. For example, distance
     * 150 cm becomes 1.5, length 25 dm becomes 2.5, size 5 becomes 50 cm and then 0.5, and count 3
     * becomes 600 cm and then 6.
     */
    private void pushViewSettings(ItemMeta meta, ViewSettings viewSettings) {
        if (!updating) {
            try {
                if (viewSettings != null) {
                    boolean pointMode = pointModeRadio.isSelected();
                    boolean lineMode = lineModeRadio.isSelected();
                    viewSettings.setPointMode(pointMode);
                    viewSettings.setLineMode(lineMode);
                    // Area mode is always cleared here and the width factor is reset to 1. Only
                    // the width value itself comes from its slider.
                    viewSettings.setAreaMode(false);
                    viewSettings.setUnitIndex(unitChoice.getSelectedIndex());
                    float distance = distanceSlider.getValue();
                    viewSettings.setDistance(new Measure(Unit.CENTIMETER, distance).to(Unit.METRE).floatValue());
                    float length = lengthSlider.getValue();
                    viewSettings.setLength(new Measure(Unit.DECIMETER, length).to(Unit.METRE).floatValue());
                    float height = heightSlider.getValue();
                    viewSettings.setHeight(new Measure(Unit.METRE, height).floatValue());
                    float size = sizeSlider.getValue() * 10;
                    viewSettings.setSize(new Measure(Unit.CENTIMETER, size).to(Unit.METRE).floatValue());
                    float width = widthSlider.getValue();
                    viewSettings.setWidthFactor(1.0F);
                    viewSettings.setWidth(new Measure(Unit.CENTIMETER, width).to(Unit.METRE).floatValue());
                    float depth = depthSlider.getValue();
                    viewSettings.setDepth(new Measure(Unit.CENTIMETER, depth).to(Unit.METRE).floatValue());
                    float interval = countSlider.getValue() * 200;
                    viewSettings.setInterval(new Measure(Unit.CENTIMETER, interval).to(Unit.METRE).floatValue());
                    viewSettings.setSelection((String) selector.getSelectedValue());
                    // The option flags form a bit mask: option 1 adds 1 and option 2 adds 2, so
                    // both checked gives 3 and neither gives 0.
                    int flags = 0;

                    try {
                        if (option1Box.isSelected()) {
                            ++flags;
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }

                    try {
                        if (option2Box.isSelected()) {
                            flags += 2;
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }

                    viewSettings.setOptionFlags(flags);
                    pushCheckboxes();
                }

            } catch (Exception e) {
                // A failure part-way through is logged at debug level. Setters before the failure
                // have already been applied; later ones are skipped.
                Log.logger.debug(Log.describe(e));
            }
        }

    }

    /**
     * Refreshes only when the active canvas is the group's main canvas. It repaints that canvas
     * and every source's control-panel canvas whose item meta is the very same object.
     */
    private void pushCheckboxes() {
        boolean flag = getStyleFlag();
        if (document == null) {
            return;
        }

        DocumentView view = document.getActiveView();
        CanvasGroup group = view != null ? view.getCanvasGroup() : null;
        if (group == null) {
            return;
        }

        MapCanvas canvas = group.getActiveCanvas();
        ItemMeta meta = canvas.getItemMeta();
        if (meta == null) {
            return;
        }

        if (canvas == group.getMainCanvas()) {
            canvas.refresh();
            Iterator sources = settings().getSources().iterator();
            boolean skipCheck = !flag;

            // Refresh every other canvas that shows the same item
            while (skipCheck || sources.hasNext()) {
                skipCheck = false;
                MapControlPanel controlPanel = ((AudioSource) sources.next()).getControlPanel();
                if (controlPanel != null) {
                    MapCanvas otherCanvas = controlPanel.getCanvas();
                    // The check uses reference identity, so a canvas holding an equal but separate
                    // meta object is not refreshed.
                    if (otherCanvas.getItemMeta() == meta) {
                        otherCanvas.refresh();
                    }
                }
            }
        }

    }

    /**
     * Picks a sample size as the image's longest side divided by 70, capped at 100. With no image,
     * a side of 1000 gives 14. A side of 3500 gives 50, and 8000 gives 114, which is capped to
     * 100.
     */
    public int computeSampleSize(ItemMeta meta) {
        boolean flag = getStyleFlag();
        float longestSide = 1000.0F;
        if (meta.hasImage() && meta.getImageInfo() != null) {
            String fileName = meta.getImageInfo().getFileName();
            Dimension dimension = ImageFiles.readSize(meta.getDirectory().resolve(fileName).toFile());
            // With styleFlag false a portrait image uses its width instead of its height.
            // Landscape and square images always use the width.
            if (dimension.height > dimension.width) {
                longestSide = dimension.height;
                if (!flag) {
                    longestSide = dimension.width;
                }
            } else {
                longestSide = dimension.width;
            }
        }

        int sampleSize = (int) (longestSide / 70.0F);
        if (sampleSize > 100) {
            sampleSize = 100;
        }

        return sampleSize;
    }

    /**
     * Maps a key to a scaled value: three entries give value × 3 or value / 2 and two give value
     * unchanged. Five keys halve, one triples and two keep the value. Integer division means 7
     * halves to 3, and unknown keys keep the value.
     */
    public int scaleForKey(String key, int value) {
        boolean notFlag = isNotStyleFlag();
        int half = value / 2;
        int result = value;
        // The hash switch is a pre-filter. equals confirms each match, so a key with a colliding
        // hash but different text keeps the original value.
        switch (key.hashCode()) {
            case -844695162:
                if (key.equals(strings[135])) {
                    result = value;
                }
                break;
            case 70682265:
                if (key.equals(strings[48])) {
                    result = half;
                }
                break;
            case 240797179:
                if (key.equals(strings[41])) {
                    result = value * 3;
                }
                break;
            case 983090333:
                if (key.equals(strings[129])) {
                    result = half;
                }
                break;
            case 1535055818:
                if (key.equals(strings[4])) {
                    result = half;
                }
                break;
            case 1553671612:
                if (key.equals(strings[119])) {
                    result = half;
                }
                break;
            case 1764510356:
                if (key.equals(strings[117])) {
                    result = half;
                }
                break;
            case 2076649480:
                if (key.equals(strings[133])) {
                    result = value;
                }
                break;
            default:
                break;
        }

        // With styleFlag false the mapping is ignored and the input is returned for every key.
        if (notFlag) {
            return value;
        }
        return result;
    }

    public void loadValues() {
        try {
            // `updating` is set so the slider listeners fired by setValue below do not write back
            // into settings.
            updating = true;
            PropertyMap props = settings().getProperties();
            // Each property is cast to Double. A missing key or another type throws, the rest of
            // the block is skipped, and the failure is logged at debug level.
            double zoom = (Double) props.get((Object) strings[160]);
            settings().setZoom(zoom, false);
            // Stored fractions become percent positions. For example, 0.45 sets the slider to 45,
            // and the cast truncates 0.456 to 45.
            double opacity = (Double) settings().getProperties().get((Object) strings[157]) * 100.0;
            opacitySlider.setValue((int) opacity);
            double alpha = (Double) settings().getProperties().get((Object) strings[6]) * 100.0;
            alphaSlider.setValue((int) alpha);
            // Far and near are clamped to their slider maximums. A stored far beyond the
            // VideoSettings limit shows at the limit.
            double far = Math.min(((Double) settings().getProperties().get((Object) strings[107])).doubleValue(), VideoSettings.verboseLogging());
            farSlider.setValue((int) far);
            double near = Math.min(((Double) settings().getProperties().get((Object) strings[97])).doubleValue(), VideoSettings.altPresetActive());
            nearSlider.setValue((int) near);
        } catch (Exception e) {
            Log.logger.debug(Log.describe(e));
        } finally {
            updating = false;
        }

        // Called only after the finally resets `updating`, because syncFromModel does nothing
        // while the flag is set.
        syncFromModel();
    }

    @Override
    public void dispose() {
        // Unregisters the key handler before the window is released, so settings no longer routes
        // keys to a disposed dialog.
        settings().removeKeyHandler(this);
        super.dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        boolean notFlag = isNotStyleFlag();
        // Values are reloaded before the dialog appears, so it shows current settings each time it
        // opens. With styleFlag false the handler is added and then removed at once.
        if (visible) {
            loadValues();
            settings().addKeyHandler(this);
            if (notFlag) {
                settings().removeKeyHandler(this);
            }
        } else {
            settings().removeKeyHandler(this);
        }

        super.setVisible(visible);
    }

    private void syncFromModel() {
        if (!updating) {
            updating = true;

            try {
                int unitIndex = 0;
                // The unit index comes from the active canvas's display settings. It falls back to
                // index 0 when there is no group or no display settings.
                CanvasGroup group = settings().getActiveCanvasGroup();
                if (group != null && group.getActiveCanvas().getDisplaySettings() != null) {
                    unitIndex = group.getActiveCanvas().getDisplaySettings().getUnitIndex();
                }

                unitChoice.setSelectedIndex(unitIndex);
                // The sliders are filled from ViewSettings.defaults(), not from the active view.
                // Each value is converted to the slider's unit and rounded, so 1.5 m becomes 150
                // cm.
                float distance = ViewSettings.defaults().getDistance();
                int distanceValue = Math.round(new Measure(Unit.METRE, distance).to(Unit.CENTIMETER).floatValue());
                distanceSlider.setValue(distanceValue);
                float length = ViewSettings.defaults().getLength();
                int lengthValue = Math.round(new Measure(Unit.METRE, length).to(Unit.DECIMETER).floatValue());
                lengthSlider.setValue(lengthValue);
                float height = ViewSettings.defaults().getHeight();
                int heightValue = Math.round(new Measure(Unit.METRE, height).floatValue());
                heightSlider.setValue(heightValue);
                float width = ViewSettings.defaults().getWidth();
                int widthValue = Math.round(new Measure(Unit.METRE, width).to(Unit.CENTIMETER).floatValue());
                widthSlider.setValue(widthValue);
                float interval = ViewSettings.defaults().getInterval();
                int intervalValue = Math.round(new Measure(Unit.METRE, interval).to(Unit.CENTIMETER).floatValue());
                // Reverses the push scaling. A 6 m interval is 600 cm, giving position 3, and a
                // 0.5 m size is 50 cm, giving position 5.
                countSlider.setValue(intervalValue / 200);
                float size = ViewSettings.defaults().getSize();
                int sizeValue = Math.round(new Measure(Unit.METRE, size).to(Unit.CENTIMETER).floatValue());
                sizeSlider.setValue(sizeValue / 10);
                // Radio selection comes from the active view when there is one. With styleFlag
                // true point takes precedence over line, and none is chosen only when neither is
                // set. setSelected does not fire ActionEvents, so applyFlag is not triggered.
                currentViewSettings().ifPresent(viewSettings -> {
                    boolean flag = getStyleFlag();
                    boolean pointMode = viewSettings.isPointMode();
                    boolean lineMode = viewSettings.isLineMode();
                    if (pointMode) {
                        pointModeRadio.setSelected(true);
                        if (flag) {
                            return;
                        }
                    }

                    if (lineMode) {
                        lineModeRadio.setSelected(true);
                        if (flag) {
                            return;
                        }
                    }

                    noneModeRadio.setSelected(true);
                });
            } finally {
                updating = false;
            }
        }

    }

    private Optional<ViewSettings> currentViewSettings() {
        // Each map step turns a null into an empty Optional, so any missing link yields no view
        // settings instead of an exception.
        return Optional.ofNullable(document.getActiveView()).map(DocumentView::getCanvasGroup).map(CanvasGroup::getActiveCanvas).map(MapCanvas::getItemMeta).map(ItemMeta::getViewSettings);
    }

    @Override
    public boolean consumesKey(KeyEvent event) {
        // The dialog claims key events only while it is the active window.
        return isActive();
    }

    private void closeDialog(ActionEvent event) {
        // Used as the Escape action. It goes through dispose so the key handler is removed.
        dispose();
    }

    public static void setStyleFlag(boolean flag) {
        // Static and shared by every dialog and by the style window lambdas, so it changes
        // behaviour in all of them at once.
        styleFlag = flag;
    }

    public static boolean getStyleFlag() {
        return styleFlag;
    }

    public static boolean isNotStyleFlag() {
        return !getStyleFlag();
    }

    /**
     * Overlay visibility and activity are always set together. The push comes after the visibility
     * update, using the newly selected mode.
     */
    private void applyFlag(boolean enabled) {
        updateVisibility();
        document.setOverlayVisible(enabled);
        document.setOverlayActive(enabled);
        pushToDocument();
    }

    /**
     * Returns its argument unchanged, so `throw passThrough(e)` rethrows the same exception
     * object.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without a
     * throws clause. The RuntimeException return type lets callers write `throw
     * rethrowUnchecked(t)` so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes the string table
    static {
        // Holds 165 entries, written in the order the chunks are read. The array is published to
        // `strings` only at the end.
        String[] decoded = new String[165];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = ' ';
        int position = -1;
        // styleFlag is set before any entry is built, so code using it sees true from class
        // initialization on.
        setStyleFlag(true);
        outer:
        while (true) {
            int seed = 106;
            position++;
            if (data.isEmpty()) break;
            // Each chunk is the run of characters whose length was given by the character read
            // before it.
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The key for each character cycles through seven masks by position mod 7,
                    // each combined with the current seed.
                    switch (index % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 74;
                            break;
                        default:
                            mask = 15;
                            break;
                    }
                    // Each character is XORed with seed XOR mask. Applying the same step again
                    // with the same seed and position would restore the input.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                } while (index < chars.length);

                // Interning lets identical entries share one String instance.
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        // After the last chunk of the second pass the table is published and the
                        // remembered tab index starts at 0.
                        strings = decoded;
                        selectedTabIndex = 0;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0018';
                        position = -1;
                        break;
                }
                // The second pass uses a different seed and sets stage 0, so its chunks end the
                // initializer instead of starting another pass.
                seed = 20;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
