/*
 * Builds a tabbed settings window whose controls read from and write to two places: the settings
 * store reached through the application context, and the HUD configuration of the export source of
 * the selected project's current site. Most general-tab controls lead to pushToSettings, which
 * walks from the context through the project, site and export source to the HUD configuration,
 * then hands it to writeSettings, which turns slider integers into metres. refreshControls and
 * loadSettings fill the controls in the other direction. The instance flag updatingUi surrounds
 * every programmatic fill, so listeners fired by that fill do not write back. The string table,
 * the debug flag and the last selected tab index are static and shared by every dialog instance,
 * and several tabs appear only when feature switches allow them.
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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Settings dialog with tabbed panels of sliders, check boxes and radio buttons.
 *
 * <p>Changes are written to the settings store and to the HUD configuration of
 * the current export source.
 */
public class SettingsDialog extends JDialog implements KeyHandler {

    /** Last selected tab index, kept across dialog instances. */
    private static int lastTabIndex;

    private static final long serialVersionUID = 1L;

    /** Application context. Non-null. */
    @NotNull
    private AppContext4 project;

    /** Main content panel containing the dialog UI. */
    private JPanel contentPanel;

    /** Tabbed pane containing the settings categories. */
    private JTabbedPane tabbedPane;

    /** Panel of the first tab. */
    private JPanel displayTab;

    /** Radio button for the first mode. */
    private JRadioButton firstModeButton;

    /** Radio button for the second mode. */
    private JRadioButton secondModeButton;

    /** Radio button for the third mode. */
    private JRadioButton thirdModeButton;

    /** Panel containing the mode radio buttons. */
    private JPanel modeButtonsPanel;

    /** Panel shown while the second mode is selected. */
    private JPanel secondModePanel;

    /** Titled panel holding the mode buttons and mode panels. */
    private JPanel scalePanel;

    /** Titled panel holding the width, depth and height sliders. */
    private JPanel sizePanel;

    /** Panel holding the scale and max distance sliders. */
    private JPanel distancePanel;

    /**
     * Component of the tab added by addThirdTab, built from the dialog's application context.
     */
    private JPanel thirdTabPanel;
    /**
     * Component of the tab added by addFourthTab, built from the current context registry entry
     * rather than the dialog's context.
     */
    private FourthTabPanel fourthTabPanel;

    /** Panel shown while the first mode is selected. */
    private JPanel firstModePanel;

    /** Combo box for choice selection. */
    private ChoiceCombo choiceCombo;

    /** Second check box of the second mode panel (flag value 2). */
    private JCheckBox secondCheckBox;

    /** First check box of the second mode panel (flag value 1). */
    private JCheckBox firstCheckBox;

    /** Combo box for unit selection. */
    private JComboBox<Object> unitComboBox;

    /** Slider for distance settings (cm). */
    private JSlider distanceSlider;

    /** Slider for width settings (cm). */
    private JSlider widthSlider;

    /** Slider for depth settings (cm). */
    private JSlider depthSlider;

    /** Slider for height settings (steps of 200 cm). */
    private JSlider heightSlider;

    /** Slider for spacing settings (steps of 10 cm). */
    private JSlider spacingSlider;

    /** Slider for scale settings (dm). */
    private JSlider scaleSlider;

    /** Slider for max distance settings (m). */
    private JSlider maxDistanceSlider;

    /**
     * Slider from 1 to 100 placed in the depth panel of the display tab, which is created hidden.
     */
    private JSlider minSlider;

    /**
     * Slider from 1 to 30 in the same hidden depth panel.
     */
    private JSlider maxSlider;

    /**
     * Slider from 1 to 10 in the same hidden depth panel.
     */
    private JSlider stepSlider;

    /** Opacity slider. */
    JSlider opacitySlider;

    /** Fade slider. */
    private JSlider fadeSlider;

    /** Blend slider. */
    private JSlider blendSlider;

    /** Alpha slider. */
    JSlider alphaSlider;

    /** Min distance slider (meters). */
    JSlider minDistanceSlider;

    /** Max distance slider (meters). */
    JSlider maxDistanceSliderTwo;

    /** Guard flag to prevent recursive updates. */
    private boolean updatingUi = false;

    /** Listener for escape key. */
    private ActionListener escapeListener = this::onEscape;

    /** Color and level adjustment panel of the POC tab. */
    private OverlayWindow overlayWindow;

    private JLabel statusLabel;

    /** Control-flow flag, set in the static initializer. */
    private static boolean debugEnabled;

    /**
     * Index-addressed string table holding message keys, MigLayout constraints, settings keys and
     * names used throughout the dialog; filled once by the static initializer and read by both
     * static and instance code.
     */
    private static final String[] STRINGS;

    static {
        // The table has 165 slots, filled in order at increasing indexes by the loop below.
        String[] strings = new String[165];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        // Sets the static debug flag before any instance exists, so every branch guarded by
        // isDebugEnabled or isDebugDisabled in this class starts with the flag set.
        setDebugEnabled(true);
        int key = 7;
        boolean secondBlob = false;
        // Each pass reads one chunk whose length is given by the character after the previous
        // chunk, transforms its characters and stores the interned result; after the first blob
        // the loop switches once to a second blob with its own start length and key, then stops.
        while (true) {
            position++;
            if (blob.isEmpty()) break;
            String chunk = blob.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // Seven masks rotate by character position, and each is combined with the current
                // key before the XOR with the character.
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // position now points just past the chunk, at the character that holds the next
            // chunk's length.
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '$';
            position = -1;
            key = 96;
            secondBlob = true;
        }

        STRINGS = strings;
        // Every run starts on the first tab until a tab change records another index.
        lastTabIndex = 0;
    }

    /**
     * Enforces a minimum size before laying out.
     */
    @Override
    public void doLayout() {
        // Set again on every layout pass, so the 430 by 450 minimum holds even though the dialog
        // is resizable and starts at 437 by 500.
        setMinimumSize(new Dimension(430, 450));
        super.doLayout();
    }

    /**
     * Get the settings store from the application context.
     * @return the settings store
     */
    @NotNull
    private AppContext3 getSettingsStore() {
        // Every read and write of stored settings in this dialog goes through this model.
        return project.getModel();
    }

    /**
     * Constructor for SettingsDialog.
     * @param frame the main window frame
     * @param context the application context
     */
    public SettingsDialog(JFrame frame, @NotNull
    AppContext4 context) {
        super(frame);
        // Throws NullPointerException on a null context before any UI is built; the message comes
        // from the string table.
        project=Objects.requireNonNull(context,STRINGS[58]);
        // TOOLKIT_EXCLUDE keeps this window usable while a modal dialog of the application is
        // open.
        setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        // Escape anywhere in the focused window goes to onEscape, which disposes the dialog.
        getRootPane().registerKeyboardAction(escapeListener,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
        try
        {
            setSize(437,500);
            setLocationRelativeTo(context.getMainFrame());
            setTitle(Messages.get(STRINGS[148]));
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(true);
            contentPanel = new JPanel();
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            contentPanel.setLayout(new BorderLayout(0, 0));
            setContentPane(contentPanel);
            tabbedPane=new JTabbedPane(JTabbedPane.TOP);
            tabbedPane.setBorder(null);
            contentPanel.add(tabbedPane,STRINGS[155]);
            // The mode buttons must exist before buildGeneralTab, because that method places them
            // in the mode panel and wires their listeners.
            firstModeButton=new JRadioButton(Messages.get(STRINGS[112]));
            secondModeButton=new JRadioButton(Messages.get(STRINGS[152]));
            thirdModeButton=new JRadioButton(Messages.get(STRINGS[20]));
            modeButtonsPanel=new JPanel();
            modeButtonsPanel.setBorder(null);

            // buildGeneralTab must run first, because it creates the panels and sliders that
            // syncTabVisibility, refreshControls and writeSettings dereference.
            buildGeneralTab();
            buildDisplayTab();

            // These tabs are left out on touch screens
            if (!Feature.TOUCH_SCREEN.isEnabled()) {
                addThreeDTab();

                addCloudTab();

                addServiceTab();

                addPocTab();
            }

            addThirdTab();

            addFourthTab();
            // Registered only after all tabs are added, because adding the first tab selects it
            // and fires a change event that would otherwise overwrite the remembered lastTabIndex
            // with 0.
            tabbedPane.addChangeListener(this::onTabChanged);
            // Controls are filled from the defaults and the current HUD configuration first;
            // syncTabVisibility then shows the panel for the restored mode and reselects the
            // remembered tab.
            refreshControls();
            syncTabVisibility();
        }
        catch(Exception f)
        {
            // The exception is logged and does not leave the constructor, so the caller still gets
            // a dialog holding the tabs built before the failure.
            AppLog.LOG.error(AppLog.format(f));
        }
    }

    /**
     * Creates a color chooser with an empty preview panel and without the
     * chooser panels whose display names are listed in the string table.
     *
     * @return an instance of {@link JColorChooser}
     */
    public static JColorChooser createColorChooser() {
        JColorChooser chooser = new JColorChooser();

        // disable preview panel
        chooser.setPreviewPanel(new JPanel());

        // Removes each chooser panel whose display name equals one of five table entries; other
        // panels stay.
        for (AbstractColorChooserPanel panel : chooser.getChooserPanels()) {
            String name = panel.getDisplayName();
            if (name.equals(STRINGS[154])) {
                chooser.removeChooserPanel(panel);
            } else if (name.equals(STRINGS[145])) {
                chooser.removeChooserPanel(panel);
            } else if (name.equals(STRINGS[77])) {
                chooser.removeChooserPanel(panel);
            } else if (name.equals(STRINGS[59])) {
                chooser.removeChooserPanel(panel);
            } else if (name.equals(STRINGS[67])) {
                chooser.removeChooserPanel(panel);
            }
        }
        return chooser;
    }

    /**
     * Build the General tab with primary settings.
     */
    private void buildGeneralTab() {
        // Assigns the field displayTab; buildDisplayTab declares a local of the same name, so only
        // this first tab is kept in the field.
        displayTab = new JPanel();
        displayTab.setBorder(null);
        tabbedPane.addTab(Messages.get(STRINGS[98]), null, displayTab, null);
        displayTab.setLayout(new MigLayout(STRINGS[134],STRINGS[164],STRINGS[18]));
                scalePanel=new JPanel();
                scalePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,null,null),Messages.get(STRINGS[99]),TitledBorder.LEADING,TitledBorder.TOP,null));
                displayTab.add(scalePanel,STRINGS[26]);
                scalePanel.setLayout(new MigLayout("",STRINGS[14],STRINGS[29]));
                        scalePanel.add(modeButtonsPanel,STRINGS[133]);
                        // The group makes the three mode buttons exclusive; the first stays
                        // selected until refreshControls applies the stored mode.
                        ButtonGroup group=new ButtonGroup();
                        modeButtonsPanel.setLayout(new MigLayout(STRINGS[73],STRINGS[147],STRINGS[64]));
                        modeButtonsPanel.add(firstModeButton,STRINGS[79]);
                        firstModeButton.setSelected(true);
                        group.add(firstModeButton);
                        modeButtonsPanel.add(secondModeButton,STRINGS[72]);
                        group.add(secondModeButton);
                        modeButtonsPanel.add(thirdModeButton,STRINGS[153]);
                        group.add(thirdModeButton);
                        firstModePanel = new JPanel();
                        scalePanel.add(firstModePanel, STRINGS[140]);
                        firstModePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
                        firstModePanel.setLayout(new MigLayout("", STRINGS[88],STRINGS[55]));
                                final JLabel label=new JLabel(Messages.get(STRINGS[68]));
                                firstModePanel.add(label,STRINGS[123]);
                                label.setToolTipText(Messages.get(STRINGS[33]));
                                // The range comes from the HUD configuration limits and the value
                                // is in centimetres, so labels show cm and writeSettings divides
                                // by 100.
                                distanceSlider = new JSlider(HudConfig.getMinDistanceLimit(), HudConfig.getMaxDistanceLimit());
                                distanceSlider.addChangeListener(new PlacementSliderListener(this));
                                FormFactory.installSliderUiWithLabels(distanceSlider, (value) ->
                                        new Measurement2<>(LengthUnit.CENTIMETER, value).format(0));

                                firstModePanel.add(distanceSlider,STRINGS[121]);
                                final JLabel label2=new JLabel(Messages.get(STRINGS[86]));
                                firstModePanel.add(label2,STRINGS[141]);
                                unitComboBox=new JComboBox<>();
                                firstModePanel.add(unitComboBox,STRINGS[92]);
                                unitComboBox.addItem(Messages.get(STRINGS[11]));
                                unitComboBox.addItem(Messages.get(STRINGS[117]));
                                // Unit changes go straight to the HUD configuration through
                                // pushToSettings, which ignores them while updatingUi is set.
                                unitComboBox.addActionListener(e -> pushToSettings());
                        distancePanel = new JPanel();
                        scalePanel.add(distancePanel, STRINGS[0]);
                        distancePanel.setBorder(null);
                        distancePanel.setLayout(new MigLayout("", STRINGS[37],STRINGS[83]));
                                final JCheckBox checkBox=new JCheckBox(Messages.get(STRINGS[21]));
                                checkBox.setEnabled(false);
                                distancePanel.add(checkBox,STRINGS[45]);
                                final JCheckBox checkBoxOne=new JCheckBox(Messages.get(STRINGS[93]));
                                checkBoxOne.setEnabled(true);
                                checkBoxOne.setSelected(SelectionModel.isOptionSelected());
                                distancePanel.add(checkBoxOne,STRINGS[90]);
                                // This option skips pushToSettings and writes straight to
                                // SelectionModel, which also supplies its initial state.
                                checkBoxOne.addActionListener(e -> SelectionModel.setOptionSelected(checkBoxOne.isSelected()));
                        final JLabel label_1=new JLabel(Messages.get(STRINGS[41]));
                        label_1.setToolTipText(Messages.get(STRINGS[3]));
                        distancePanel.add(label_1,STRINGS[15]);
                        // Scale is held in decimetres from 10 to 300; the label multiplies by 0.1,
                        // so 25 shows as 2.5 m.
                        scaleSlider = new JSlider(10, 300);
                        scaleSlider.addChangeListener(new PlacementSliderListener(this));
                        FormFactory.installSliderUiWithLabels(scaleSlider, (value) ->
                                new Measurement2<>(LengthUnit.METRE, value * 0.1f).format(1));

                        distancePanel.add(scaleSlider,STRINGS[52]);
                final JLabel label_2=new JLabel(Messages.get(STRINGS[85]));
                label_2.setToolTipText(Messages.get(STRINGS[108]));
                distancePanel.add(label_2,STRINGS[128]);
                    // Whole metres from 0 to 40, which writeSettings passes on without conversion.
                    maxDistanceSlider = new JSlider(0, 40);
                    maxDistanceSlider.addChangeListener(new PlacementSliderListener(this));
                    FormFactory.installSliderUiWithLabels(maxDistanceSlider, (value) ->
                            new Measurement2<>(LengthUnit.METRE, value).format(1));

                    distancePanel.add(maxDistanceSlider,STRINGS[144]);
                    secondModePanel=new JPanel();
                    // Border type 1 is the same constant as EtchedBorder.LOWERED.
                    secondModePanel.setBorder(new EtchedBorder(1,null,null));
                    scalePanel.add(secondModePanel,STRINGS[8]);
                    secondModePanel.setLayout(new MigLayout("",STRINGS[103],STRINGS[135]));
                            choiceCombo=new ChoiceCombo();
                            choiceCombo.setEditable(false);
                            // Index 0 is selected before the combo box gets its listener, so this
                            // first choice triggers no write.
                            choiceCombo.loadItems(STRINGS[6]);
                            choiceCombo.setSelectedIndex(0);
                            choiceCombo.setFont(new Font(STRINGS[78],Font.BOLD,12));
                            choiceCombo.addActionListener(e -> pushToSettings());
                            secondModePanel.add(choiceCombo,STRINGS[62]);
                            firstCheckBox = new JCheckBox(Messages.get(STRINGS[130]));
                            // Both check boxes feed the flag value built in writeSettings: this
                            // one adds 1 and the second adds 2.
                            firstCheckBox.addChangeListener(new PlacementSliderListener(this));
                            secondModePanel.add(firstCheckBox,STRINGS[149]);
                            secondCheckBox = new JCheckBox(Messages.get(STRINGS[19]));
                            secondCheckBox.setHorizontalAlignment(SwingConstants.TRAILING);
                            secondCheckBox.addChangeListener(new PlacementSliderListener(this));
                            secondModePanel.add(secondCheckBox,STRINGS[156]);
                            final JCheckBox checkBoxTwo=new JCheckBox(Messages.get(STRINGS[160]));
                            secondModePanel.add(checkBoxTwo,STRINGS[24]);
                            checkBoxTwo.setVisible(false);
                    final JLabel label_3=new JLabel(Messages.get(STRINGS[28]));
                    label_3.setToolTipText(Messages.get(STRINGS[39]));
                    secondModePanel.add(label_3,STRINGS[122]);
                        // Spacing counts 10 cm steps from 1 to 100, so the label shows the value
                        // times 10 cm; 5 shows as 50 cm.
                        spacingSlider = new JSlider(1, 100);
                        spacingSlider.addChangeListener(new PlacementSliderListener(this));
                        FormFactory.installSliderUiWithLabels(spacingSlider, (value) ->
                                new Measurement2<>(LengthUnit.CENTIMETER, value * 10).format(0));

                        secondModePanel.add(spacingSlider,STRINGS[142]);

                        // The third mode passes false to the context and the first two pass true;
                        // each click also resyncs panel visibility and writes the HUD
                        // configuration.
                        thirdModeButton.addActionListener(e -> onModeChanged(false));
                        secondModeButton.addActionListener(e -> onModeChanged(true));
                        firstModeButton.addActionListener(e -> onModeChanged(true));

                        sizePanel = new JPanel();
                        sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.get(STRINGS[131]), TitledBorder.LEADING, TitledBorder.TOP, null));
                        displayTab.add(sizePanel, STRINGS[56]);
                        sizePanel.setLayout(new MigLayout("", STRINGS[146],STRINGS[80]));
                                final JLabel label_4=new JLabel(Messages.get(STRINGS[109]));
                                label_4.setToolTipText(Messages.get(STRINGS[97]));
                                sizePanel.add(label_4,STRINGS[82]);
                                final JLabel label_5=new JLabel(Messages.get(STRINGS[35]));
                                label_5.setHorizontalAlignment(SwingConstants.LEFT);
                                sizePanel.add(label_5,STRINGS[54]);
                                label_5.setToolTipText(Messages.get(STRINGS[125]));
                        // Width in centimetres from 20 to 250; writeSettings turns 120 into 1.2 m.
                        widthSlider = new JSlider(20, 250);
                        FormFactory.installSliderUiWithLabels(widthSlider, (value) ->
                                new Measurement2<>(LengthUnit.CENTIMETER, value).format(0));

                        sizePanel.add(widthSlider,STRINGS[127]);
                        widthSlider.addChangeListener(new PlacementSliderListener(this));
                        // Depth has no unit labels; writeSettings reads its 1 to 10 as
                        // centimetres.
                        depthSlider = new JSlider(1, 10);
                        FormFactory.installSliderUi(depthSlider);
                        sizePanel.add(depthSlider,STRINGS[61]);
                        depthSlider.addChangeListener(new PlacementSliderListener(this));
                final JLabel label_8=new JLabel(Messages.get(STRINGS[46]));
                label_8.setToolTipText(Messages.get(STRINGS[47]));
                sizePanel.add(label_8,STRINGS[95]);
                    // Height counts 200 cm steps, so writeSettings writes 3 as 6 m.
                    heightSlider = new JSlider(1, 10);
                    FormFactory.installSliderUi(heightSlider);
                    heightSlider.addChangeListener(new PlacementSliderListener(this));
                    sizePanel.add(heightSlider, STRINGS[101]);

        displayTab.setBounds(0, 0, 425, 500);
    }

    /**
     * Order matters: panel visibility is updated first, then both context calls get the flag, then
     * writeSettings reads the new button state.
     */
    private void onModeChanged(boolean bol) {
        syncTabVisibility();
        project.applyModeSelection(bol);
        project.updateModeSelection(bol);
        pushToSettings();
    }

    /**
     * Build the Display sub-tab.
     */
    private void buildDisplayTab() {
        // This local shadows the field of the same name and is not kept anywhere.
        JPanel displayTab = new JPanel();

        tabbedPane.addTab(Messages.get(STRINGS[22]), null, displayTab, null);
        displayTab.setLayout(new MigLayout(STRINGS[66], STRINGS[12],STRINGS[150]));

                final JPanel panel=new JPanel();
                displayTab.add(panel,STRINGS[138]);
        final JPanel panelOne=new JPanel();
        panelOne.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.get(STRINGS[126]), TitledBorder.LEADING, TitledBorder.TOP, null));
        displayTab.add(panelOne,STRINGS[9]);
        panelOne.setLayout(new MigLayout("", STRINGS[34],STRINGS[53]));
                final JLabel label=new JLabel(Messages.get(STRINGS[84]));
                label.setToolTipText(Messages.get(STRINGS[76]));
                panelOne.add(label,STRINGS[82]);
        final JLabel label_1=new JLabel(Messages.get(STRINGS[163]));
        label_1.setToolTipText(Messages.get(STRINGS[116]));
        label_1.setHorizontalAlignment(SwingConstants.LEFT);
        panelOne.add(label_1,STRINGS[54]);
                // Both distance sliders hold whole metres up to limits from GameOptions;
                // loadSettings caps stored values to the same limits before setting them.
                minDistanceSlider = new JSlider(1, GameOptions.getPrimaryLimit());
                FormFactory.installSliderUiWithLabels(minDistanceSlider, (value) ->
                        new Measurement2<>(LengthUnit.METRE, value).format(0));

                minDistanceSlider.addChangeListener(new MinDistanceListener(this));
                panelOne.add(minDistanceSlider,STRINGS[127]);
                maxDistanceSliderTwo = new JSlider(1, GameOptions.getSecondaryLimit());
                FormFactory.installSliderUiWithLabels(maxDistanceSliderTwo, (value) ->
                        new Measurement2<>(LengthUnit.METRE, value).format(0));

                maxDistanceSliderTwo.addChangeListener(new MaxDistanceListener(this));
                panelOne.add(maxDistanceSliderTwo,STRINGS[32]);
        final JPanel panelTwo=new JPanel();
        displayTab.add(panelTwo,STRINGS[136]);
        panelTwo.setLayout(new MigLayout("",STRINGS[40],STRINGS[74]));
                DisplayMode mode = DisplayMode.DEFAULT;
                // With a null settings map the mode stays DisplayMode.DEFAULT; otherwise the
                // stored text is parsed, with DEFAULT's text passed as the fallback.
                final PropertyMap config=getSettingsStore().getSettings();
                if ( config != null )
                {
                    String modeStr = config.getString(STRINGS[27], DisplayMode.DEFAULT.toString());
                    mode = Bundle.parseDisplayMode(modeStr);
                }

                boolean hasArea = false;
                // hasArea stays false when the batch has no site information.
                final Batch tracker=AppContext.getBatch();
                if ( tracker.getSiteInfo() != null )
                {
                    hasArea = tracker.getSiteInfo().hasLocalAreas();
                }
                // Without local areas, both local-area modes fall back to DEFAULT, and the
                // matching radio buttons below are disabled for the same condition.
                if ( ! hasArea )
                {
                    if (mode == DisplayMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS) {
                        mode=DisplayMode.DEFAULT;
                    } else if (mode == DisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS) {
                        mode=DisplayMode.DEFAULT;
                    }
                }
                final JLabel label_2=new JLabel(Messages.get(STRINGS[132]));
                panelTwo.add(label_2,STRINGS[48]);
                if ( ! hasArea )
                {
                    // Without local areas the label gets an alternative message.
                    label_2.setText(Messages.get(STRINGS[71]));
                }
                // Buttons are indexed so that mode index n selects modes[n - 1]; index 3 selects
                // the third button, and index 0 leaves the group with nothing selected.
                final JRadioButton[] modes=new JRadioButton[4];
                JRadioButton boveRadio=new JRadioButton(Messages.get(STRINGS[60]));
                panelTwo.add(boveRadio,STRINGS[158]);
                boveRadio.setEnabled(true);
                modes[0]=boveRadio;
                JRadioButton orthoRadio = new JRadioButton(Messages.get(STRINGS[44]));
                panelTwo.add(orthoRadio,STRINGS[151]);
                orthoRadio.setEnabled(true);
                modes[1]=orthoRadio;
                JRadioButton sphereRadio=new JRadioButton(Messages.get(STRINGS[104]));
                panelTwo.add(sphereRadio,STRINGS[38]);
                sphereRadio.setEnabled(hasArea);
                modes[2]=sphereRadio;
                final JRadioButton areaRadio=new JRadioButton(Messages.get(STRINGS[4]));
                panelTwo.add(areaRadio,STRINGS[111]);
                areaRadio.setEnabled(hasArea);
                modes[3]=areaRadio;
                ButtonGroup group=new ButtonGroup();
                group.add(boveRadio);
                group.add(orthoRadio);
                group.add(sphereRadio);
                group.add(areaRadio);
                if ( mode.getIndex() > 0 )
                {
                    modes[mode.getIndex() - 1].setSelected(true);
                }
                JPanel depthPanel = new JPanel();
                // Null layout, so every child below is placed with explicit bounds.
                depthPanel.setLayout( null );
                EtchedBorder border = new EtchedBorder(EtchedBorder.LOWERED, null, null);
                TitledBorder depthBorder = new TitledBorder( border, Messages.get(STRINGS[1]), TitledBorder.LEADING, TitledBorder.TOP, null);
                depthPanel.setBorder(depthBorder);
                displayTab.add( depthPanel, STRINGS[89]);
                // The depth panel is added but hidden, so none of its combo box, check boxes or
                // sliders appear.
                depthPanel.setVisible(false);

                JLabel lblNewLabel = new JLabel(Messages.get(STRINGS[63]));
                lblNewLabel.setToolTipText(Messages.get(STRINGS[13]));
                lblNewLabel.setBounds( 10, 77, 64, 14);
                depthPanel.add( lblNewLabel);

                ChoiceCombo comboBoxModes = new ChoiceCombo();
                comboBoxModes.setSelectedIndex( 0 );
                comboBoxModes.loadItems(STRINGS[137]);
                comboBoxModes.setFont(new Font(STRINGS[69], Font.BOLD, 12));
                comboBoxModes.setEditable(false);

                comboBoxModes.setBounds( 10, 20, 218, 20);
                depthPanel.add( comboBoxModes);

                JCheckBox chckbxLegend = new JCheckBox(Messages.get(STRINGS[157]));
                chckbxLegend.setBounds( 253, 20, 58, 23);
                depthPanel.add( chckbxLegend);

                JCheckBox chckbxHat = new JCheckBox(Messages.get(STRINGS[7]));
                chckbxHat.setHorizontalAlignment( SwingConstants.TRAILING );
                chckbxHat.setBounds( 313, 20, 70, 23);
                depthPanel.add( chckbxHat);

                JLabel lblGradient = new JLabel(Messages.get(STRINGS[118]));
                lblGradient.setToolTipText(Messages.get(STRINGS[25]));
                lblGradient.setBounds( 10, 54, 55, 14);
                depthPanel.add( lblGradient);

                minSlider = new JSlider(1, 100);
                minSlider.setBounds( 70, 51, 330, 20);
                FormFactory.installSliderUi(minSlider);
                depthPanel.add( minSlider);

                maxSlider = new JSlider(1, 30);
                maxSlider.setBounds( 70, 74, 330, 20);
                FormFactory.installSliderUi(maxSlider);
                depthPanel.add( maxSlider);

                stepSlider = new JSlider(1, 10);
                stepSlider.setBounds( 70, 97, 330, 20);
                FormFactory.installSliderUi(stepSlider);
                depthPanel.add( stepSlider);

                JLabel lblLottery = new JLabel(Messages.get(STRINGS[42]));
                lblLottery.setToolTipText(Messages.get(STRINGS[124]));
                lblLottery.setBounds( 10, 100, 64, 14);
                depthPanel.add( lblLottery);

                JSlider existingSlider = new JSlider(1, 100);
                existingSlider.setBounds( 70, 120, 330, 20);
                depthPanel.add( existingSlider);
                FormFactory.installSliderUi(existingSlider);

                JLabel lblExists = new JLabel(Messages.get(STRINGS[91]));
                lblExists.setBounds( 10, 123, 64, 14);
                depthPanel.add( lblExists);
                lblExists.setToolTipText(Messages.get(STRINGS[110]));

        JPanel operationOpacity = new JPanel();
        // Absolute positioning like the depth panel; the alpha slider sits above the opacity
        // slider (y 27 against 50).
        operationOpacity.setLayout(  null );
        operationOpacity.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.get(STRINGS[31]), TitledBorder.LEADING, TitledBorder.TOP, null));
        displayTab.add(operationOpacity,STRINGS[87]);

        JLabel percentLabel = new JLabel(Messages.get(STRINGS[2]));
        percentLabel.setToolTipText(Messages.get(STRINGS[96]));
        percentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        percentLabel.setBounds(10, 53, 58, 14);
        operationOpacity.add(percentLabel);

        // Percent from 1 to 100; loadSettings fills it from a stored multiplier times 100, so 0.75
        // shows as 75.
        opacitySlider = new JSlider(1, 100);
        opacitySlider.setBounds(70, 50, 330, 20);
        FormFactory.installSliderUi(opacitySlider);
        operationOpacity.add(opacitySlider);
        opacitySlider.addChangeListener(new OpacityListener(this));

        fadeSlider = new JSlider( 1, 10);
        // Fade and blend sliders are created disabled and end hidden; the later setVisible(false)
        // overrides the earlier setVisible(true).
        fadeSlider.setEnabled(false);
        fadeSlider.setVisible(true);
        fadeSlider.setBounds(70, 73, 330, 20);
        FormFactory.installSliderUi(fadeSlider);
        operationOpacity.add(fadeSlider);
        fadeSlider.setVisible(false);

        blendSlider = new JSlider(1, 10);
        blendSlider.setEnabled(false);
        blendSlider.setVisible(true);
        blendSlider.setBounds(70, 96, 330, 20);
        FormFactory.installSliderUi(blendSlider);
        operationOpacity.add(blendSlider);
        blendSlider.setVisible(false);

        JLabel alphaLabel = new JLabel(Messages.get(STRINGS[119]));
        alphaLabel.setToolTipText(Messages.get(STRINGS[23]));
        alphaLabel.setHorizontalAlignment(SwingConstants.LEFT);
        alphaLabel.setBounds(10, 30, 58, 14);
        operationOpacity.add(alphaLabel);

        // Percent like the opacity slider, filled by loadSettings the same way and watched by its
        // own listener.
        alphaSlider = new JSlider(1, 100);
        alphaSlider.setVisible(true);
        FormFactory.installSliderUi(alphaSlider);
        alphaSlider.setBounds(70, 27, 330, 20);
        operationOpacity.add(alphaSlider);
        alphaSlider.addChangeListener(new AlphaListener(this));

    }

    /**
     * Add the 3D tab when 3D view is available and the detail level allows it.
     */
    private void addThreeDTab() {
        // Added only when 3D view is available and the store's detail level is not VERY_LOW.
        if (Feature.view3D.isAvailable() && !DetailLevel.VERY_LOW.matches( getSettingsStore().getDetailLevel() )) {
            BrushSettingsPanel brushSettingsPanel = new BrushSettingsPanel(project);
            tabbedPane.addTab(Messages.get(STRINGS[50]), null, brushSettingsPanel, null);
        }
    }

    /**
     * Add the tab built by {@link #createThirdPanel()}.
     */
    private void addThirdTab() {
        thirdTabPanel = createThirdPanel();
        tabbedPane.addTab(Messages.get(STRINGS[115]), null, thirdTabPanel, null);
    }

    /**
     * Add the tab built by {@link #createFourthPanel()}.
     */
    private void addFourthTab() {
        fourthTabPanel = createFourthPanel();
        tabbedPane.addTab(Messages.get(STRINGS[162]), null, fourthTabPanel, null);
    }

    /**
     * Add the device demo tab when demo view or cloud segmentation is enabled.
     */
    private void addCloudTab() {
        // The if governs the whole try statement, so nothing is built when neither feature is on;
        // a failure while building is logged and the tab is skipped.
        if ( Feature.DEMOL_VIEW.isEnabled() || Feature.CloudSegmentation.isEnabled() )
        try {
            DeviceDemoPanel panel = new DeviceDemoPanel();
            JScrollPane scroll = wrapInScrollPane(panel);
            // This title is taken straight from the string table, not looked up through Messages.
            tabbedPane.addTab(STRINGS[65], null, scroll, null);
        } catch (Exception e) {
            AppLog.LOG.error(AppLog.format(e));
        }
    }

    /**
     * Add the service tab when any of its features is enabled.
     */
    private void addServiceTab() {
        // Returns when none of the three features is enabled.
        if (!Feature.anyEnabled(Feature.ObjectConstruction, Feature.DebugMode, Feature.AutoDetection))
            return;
        try
        {
            JComponent component=ServicePanels.createPanel(Registry.getInstance());
            JPanel panel = new JPanel();
            panel.setLayout(new MigLayout(STRINGS[139], STRINGS[100],STRINGS[81]));
            // A null component still yields the tab, only empty.
            if ( component != null )
            {
                panel.add(component);
            }
            tabbedPane.addTab(STRINGS[49], null, panel, null);
        } catch (Exception e) {
            AppLog.LOG.error(AppLog.format(e));
        }
    }

    /**
     * Add the POC tab when POC features or debug mode are enabled.
     */
    private void addPocTab() {
        // Built only when POC features or debug mode is on; otherwise overlayWindow stays null,
        // which hideOverlay checks.
        if (!Feature.POCFeatures.isEnabled() && !Feature.DebugMode.isEnabled())
            return;
        overlayWindow=createOverlayWindow();
        tabbedPane.addTab(Messages.get(STRINGS[102]), null, overlayWindow, null);
    }

    private void addStatusTab() {
        StatusTabPanel statusPanel = new StatusTabPanel();
        JScrollPane scroll = wrapInScrollPane(statusPanel);
        tabbedPane.addTab(Messages.get(STRINGS[106]), null, scroll, null);
    }

    /**
     * Handle tab change events.
     * @param event the tab change event
     */
    private void onTabChanged(ChangeEvent event) {
        // Stored in the static field, so the next dialog instance reopens on this tab through
        // syncTabVisibility.
        Component c = tabbedPane.getSelectedComponent();
        lastTabIndex = tabbedPane.getSelectedIndex();
        if ( c != null )
        {
            // Validates the newly shown component so its layout is current.
            c.validate();
        }
    }

    /**
     * Wrap a component in a scroll pane without horizontal scrollbar and with
     * a vertical scrollbar as needed.
     * @param component the component to wrap
     * @return scroll pane containing the component
     */
    private JScrollPane wrapInScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    /**
     * Creates the panel with color and level sliders for the two modes.
     * @return configured overlay window
     */
    private OverlayWindow createOverlayWindow() {
        // modeHolder carries an optional mode override that refreshMode prefers over the current
        // SelectionPanel2; it is also handed to ComponentSyncListener.
        StageHolder modeHolder=new StageHolder(this);
        // Red and green sliders start from the stored GameOptions levels; in the primary mode they
        // show and write blueLevel and alphaLevel instead.
        ColorSlider redSlider=new ColorSlider( Messages.get(STRINGS[129]), 0, 255, GameOptions.redLevel );
        ColorSlider greenSlider=new ColorSlider( Messages.get(STRINGS[159]), 0, 255, GameOptions.greenLevel );

        // Define notifyModels action for reuse
        final Runnable notifyModels = () -> {
            for (final Bundle bundle : getSettingsStore().getBundles(ViewMode2.ALL)) {
                bundle.setUpToDate(false);
            }
        };

        final JRadioButtonMenuItem primaryMode=new JRadioButtonMenuItem(Messages.get(STRINGS[5]));
        final JRadioButtonMenuItem secondaryMode=new JRadioButtonMenuItem(Messages.get(STRINGS[57]));
        final ButtonGroup modeGroup=new ButtonGroup();
        modeGroup.add(primaryMode);
        modeGroup.add(secondaryMode);
        // In the primary mode the colour sliders write blueLevel and alphaLevel, and also red and
        // green when the debug flag is cleared; in the secondary mode they write redLevel and
        // greenLevel.
        final ActionListener colorsActionListener=e -> {
            boolean dbg = isDebugEnabled();
            if ( primaryMode.isSelected() )
            {
                GameOptions.blueLevel = redSlider.getLevel();
                GameOptions.alphaLevel = greenSlider.getLevel();
                if ( ! dbg )
                {
                    GameOptions.redLevel = redSlider.getLevel();
                    GameOptions.greenLevel = greenSlider.getLevel();
                }
            }
            else
            {
                GameOptions.redLevel = redSlider.getLevel();
                GameOptions.greenLevel = greenSlider.getLevel();
            }
            Scheduler.schedule(notifyModels, 500_000_000L, 50L);
        };
        redSlider.setEnabled( true );
        greenSlider.setEnabled( true );
        redSlider.addLevelListener(colorsActionListener);
        greenSlider.addLevelListener(colorsActionListener);

        // Level sliders work on -100 to 100; GameOptions converts between slider positions and the
        // stored scale, distance and brightness values in both directions.
        int lowValue = GameOptions.fromScale(GameOptions.lowScale);
        final ColorSlider lowSlider=new ColorSlider( Messages.get(STRINGS[113]), -100, 100, lowValue );
        int midValue = GameOptions.fromDistance(GameOptions.midScale);
        final ColorSlider midSlider=new ColorSlider( Messages.get(STRINGS[10]), -100, 100, midValue );
        int scaleValue = GameOptions.fromBrightness(GameOptions.brightnessScale);
        final ColorSlider brightnessSlider=new ColorSlider( Messages.get(STRINGS[70]), -100, 100, scaleValue );
        // Primary mode shows the scale values plus blueLevel and alphaLevel, disables the colour
        // sliders and enables brightness, then stops while the flag is set; otherwise distances
        // and red and green levels are shown, colour sliders enabled and brightness disabled. The
        // event is never read, so direct calls pass null.
        final ChangeListener roleChangeListener=e -> {
            boolean dbg = isDebugEnabled();
            if ( primaryMode.isSelected() )
            {
                lowSlider.setLevel(GameOptions.fromScale(GameOptions.lowScale));
                midSlider.setLevel(GameOptions.fromDistance(GameOptions.midScale));
                brightnessSlider.setLevel(GameOptions.fromBrightness(GameOptions.brightnessScale));
                redSlider.setLevel(GameOptions.blueLevel);
                greenSlider.setLevel(GameOptions.alphaLevel);
                redSlider.setEnabled( false );
                greenSlider.setEnabled( false );
                brightnessSlider.setEnabled( true );
                if ( dbg )
                {
                    return;
                }
            }
            lowSlider.setLevel(GameOptions.fromScale(GameOptions.lowDistance));
            midSlider.setLevel(GameOptions.fromDistance(GameOptions.midDistance));
            brightnessSlider.setLevel(GameOptions.fromBrightness(GameOptions.brightnessScale));
            redSlider.setLevel(GameOptions.redLevel);
            greenSlider.setLevel(GameOptions.greenLevel);
            redSlider.setEnabled( true );
            greenSlider.setEnabled( true );
            brightnessSlider.setEnabled( false );
        };
        // modeHolder.value wins when present, and ends the lookup while the flag is set; otherwise
        // the current SelectionPanel2 picks primary for any colour mode other than GRAY, and with
        // neither source secondary is chosen.
        final Runnable refreshMode = () -> {
            boolean dbg = isDebugEnabled();
            boolean shouldBeColor = false;
            lookup:
            {
                if ( modeHolder.value != null )
                {
                    shouldBeColor = modeHolder.value;
                    if ( dbg )
                    {
                        break lookup;
                    }
                }
                SelectionPanel2 proj = SelectionPanel2.current();
                if ( proj != null )
                {
                    shouldBeColor = proj.getColorSettings().getColorMode() != ColorMode.GRAY;
                }
            }
            // Switching the pair changes primaryMode's state, which fires its change listener and
            // so already runs roleChangeListener; the early return while the flag is set avoids a
            // second run. When the selection is already right, the sliders are refreshed directly.
            if ( primaryMode.isSelected() != shouldBeColor )
            {
                primaryMode.setSelected(shouldBeColor);
                secondaryMode.setSelected(! shouldBeColor);
                if ( dbg )
                {
                    return;
                }
            }
            roleChangeListener.stateChanged(null);
        };
        // The overlay gets refreshMode, and its focus and component listeners get both the
        // stale-marking and refresh actions.
        final OverlayWindow result=new OverlayWindow(this, 1, refreshMode);
        result.addFocusListener(new FocusSyncListener(this, notifyModels, refreshMode));
        result.addComponentListener(new ComponentSyncListener(this, notifyModels, refreshMode, primaryMode, secondaryMode, modeHolder));
        // Slider positions are turned back into stored units; primary mode writes the scale
        // triple, and also the two distances when the flag is cleared, while secondary mode writes
        // only the two distances. Bundles are marked stale at once, not scheduled.
        final ActionListener actionListener=e -> {
            boolean dbg = isDebugDisabled();
            float lowValue1=GameOptions.toScale(lowSlider.getLevel().intValue());
            float midValue1=GameOptions.toDistance(midSlider.getLevel().intValue());
            float scaleValue1=GameOptions.toBrightness(brightnessSlider.getLevel().intValue());
            if ( primaryMode.isSelected() )
            {
                GameOptions.lowScale = lowValue1;
                GameOptions.midScale = midValue1;
                GameOptions.brightnessScale = scaleValue1;
                if ( dbg )
                {
                    GameOptions.lowDistance = lowValue1;
                    GameOptions.midDistance = midValue1;
                }
            }
            else
            {
                GameOptions.lowDistance = lowValue1;
                GameOptions.midDistance = midValue1;
            }
            notifyModels.run();
        };
        primaryMode.addChangeListener(roleChangeListener);
        lowSlider.addLevelListener(actionListener);
        midSlider.addLevelListener(actionListener);
        brightnessSlider.addLevelListener(actionListener);
        Box modeBox=Box.createHorizontalBox();
        modeBox.add(primaryMode);
        modeBox.add(secondaryMode);
        result.add(modeBox);
        Box colorsBox=Box.createHorizontalBox();
        colorsBox.add(redSlider);
        colorsBox.add(greenSlider);
        result.add(colorsBox);
        result.add(new JSeparator(SwingConstants.HORIZONTAL));
        Box levelsBox=Box.createHorizontalBox();
        levelsBox.add(lowSlider);
        levelsBox.add(midSlider);
        result.add(levelsBox);
        result.add(brightnessSlider);
        // Stretches the brightness slider to the dialog's maximum width while keeping its own
        // maximum height.
        brightnessSlider.setMaximumSize(new Dimension(this.getMaximumSize().width,brightnessSlider.getMaximumSize().height));
        result.add(new JSeparator(SwingConstants.HORIZONTAL));
        final JButton resetBtn=new JButton(STRINGS[107]);
        // Reset restores GameOptions values, marks bundles stale, then refreshes the sliders and
        // the mode selection.
        resetBtn.addActionListener(e -> {
            GameOptions.restoreValues();
            notifyModels.run();
            refreshMode.run();
        });
        result.add(resetBtn);
        return result;
    }

    /**
     * Close the overlay window if it is visible.
     */
    public void hideOverlay() {
        // overlayWindow is null when the POC tab was not created.
        if (overlayWindow != null && overlayWindow.isVisible()) {
            overlayWindow.closeOverlay();
        }
    }

    /**
     * Create the third tab panel.
     * @return the configured panel
     */
    private JPanel createThirdPanel() {
        return new ThirdTabPanel( project );
    }

    /**
     * Create the fourth tab panel.
     * @return the configured panel
     */
    private FourthTabPanel createFourthPanel() {
        // Built from ContextRegistry.current() rather than from the dialog's own context.
        return new FourthTabPanel( ContextRegistry.current() );
    }

    /**
     * Select a specific tab.
     * @param tabIndex the tab index to select
     */
    public void selectTab(int tabIndex) {
        // Indexes at or above the tab count are ignored; the count depends on the feature
        // switches.
        if ( tabIndex < tabbedPane.getTabCount() )
        {
            tabbedPane.setSelectedIndex( tabIndex );
            tabbedPane.getSelectedComponent().invalidate();
        }
    }

    /**
     * Synchronize visibility of panels based on mode selection.
     */
    private void syncTabVisibility() {
        // The third mode has no panel of its own, so selecting it hides both mode panels.
        boolean mode1Selected = firstModeButton.isSelected();
        boolean mode2Selected = secondModeButton.isSelected();

        firstModePanel.setVisible(mode1Selected);
        secondModePanel.setVisible(mode2Selected);

        // Force layout update
        firstModePanel.revalidate();
        secondModePanel.revalidate();
        scalePanel.revalidate();

        // Restore selected tab after layout changes
        tabbedPane.setSelectedIndex(lastTabIndex);

        // The remembered static tab index was reselected just above, so every mode click also
        // returns to lastTabIndex; the constructor relies on this to reopen the last tab.
        revalidate();
    }

    public static boolean isSupported( String[] formats )
    {
        return false;
    }

    /**
     * Forwards to the store with the updatingUi guard raised, so callbacks that reach the dialog
     * during the call are ignored; a call made during a fill does nothing.
     */
    final void applyDistance(double value, boolean commit) {
        if (!updatingUi) {
            updatingUi = true;
            getSettingsStore().setDistance(value, commit);
            updatingUi = false;
        }
    }

    /**
     * Same guard pattern as applyDistance, for the scale value.
     */
    final void applyScaleValue(double value, boolean commit) {
        if (!updatingUi) {
            updatingUi = true;
            getSettingsStore().setScaleValue(value, commit);
            updatingUi = false;
        }
    }

    /**
     * Same guard pattern as applyDistance, for the offset.
     */
    final void applyOffset(double value, boolean commit) {
        if (!updatingUi) {
            updatingUi = true;
            getSettingsStore().setOffset(value, commit);
            updatingUi = false;
        }
    }

    /**
     * Forwards only when no fill is in progress; unlike the three methods above, it does not raise
     * the guard itself.
     */
    final void applyAltitude(double value, boolean commit) {
        if (!updatingUi) {
            getSettingsStore().setAltitude(value, commit);
        }
    }

    /**
     * Entry point for control listeners; returns silently while updatingUi is set or when any link
     * from the context to the HUD configuration is missing, so edits without a current site are
     * dropped.
     */
    final void pushToSettings() {
        if (updatingUi) {
            return;
        }

        if (project == null) {
            return;
        }

        final ContentModel session = project.getContentModel();
        final ProjectState state = session != null ? session.getSelectedProject() : null;
        if (state == null) {
            return;
        }

        final SiteLayer layer = state.getCurrentSite();
        if (layer == null) {
            return;
        }

        final ExportSource source = layer.getExportSource();
        if (source == null) {
            return;
        }

        final HudConfig hud = source.getHudConfig();
        if (hud == null) {
            return;
        }

        writeSettings(source, hud);
    }

    /**
     * Writes every general-tab control into the HUD configuration, then refreshes linked sites;
     * any exception is logged at debug level and stops the remaining writes.
     */
    private void writeSettings(final ExportSource y, final HudConfig ir) {
        if (updatingUi) {
            return;
        }

        try {
            HudConfig im = ir;
            if (im != null) {
                boolean mode1Selected = firstModeButton.isSelected();
                boolean mode2Selected = secondModeButton.isSelected();

                im.setFirstMode(mode1Selected);
                im.setSecondMode(mode2Selected);
                // The third mode is not stored as true; refreshControls treats it as chosen when
                // neither of the first two is set.
                im.setThirdMode(false);
                im.setUnitIndex(unitComboBox.getSelectedIndex());

                {
                    // Convert slider int value (centimeters) to meters
                    float v = distanceSlider.getValue();
                    // For example 150 cm becomes 1.5 m.
                    im.setDistance(new Measurement2<>(LengthUnit.CENTIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                {
                    // Convert slider int value (decimeters) to meters
                    float v = scaleSlider.getValue();
                    // For example 25 dm becomes 2.5 m.
                    im.setScale(new Measurement2<>(LengthUnit.DECIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                {
                    // Slider int value is already in meters
                    float v = maxDistanceSlider.getValue();
                    im.setMaxDistance(new Measurement2<>(LengthUnit.METRE, v).floatValue());
                }

                {
                    // Convert slider int value (10 cm steps) to meters
                    float v = spacingSlider.getValue() * 10;
                    im.setSpacing(new Measurement2<>(LengthUnit.CENTIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                {
                    // The factor is written as 1.0 regardless of any control.
                    final float offset = 1.0f;
                    im.setFactor(offset);
                    // Convert slider int value (cm) to meters
                    float v = widthSlider.getValue();
                    im.setWidth(new Measurement2<>(LengthUnit.CENTIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                {
                    // Convert slider int value (cm) to meters
                    float v = depthSlider.getValue();
                    // For example depth 5 is read as 5 cm, giving 0.05 m.
                    im.setDepth(new Measurement2<>(LengthUnit.CENTIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                {
                    // Convert slider int value (200 cm steps) to meters
                    float v = heightSlider.getValue() * 200;
                    im.setHeight(new Measurement2<>(LengthUnit.CENTIMETER, v).to(LengthUnit.METRE).floatValue());
                }

                im.setChoice((String) choiceCombo.getSelectedValue());
                // The first box adds 1 and the second adds 2, so both checked gives 3 and neither
                // gives 0.
                int c = 0;
                if (firstCheckBox.isSelected()) {
                    c += 1;
                }
                if (secondCheckBox.isSelected()) {
                    c += 2;
                }
                im.setFlags(c);

                // Runs after all setters, so refreshed sites see the complete new configuration.
                refreshLinkedSites();
            }
        } catch (final Exception f) {
            AppLog.LOG.debug(AppLog.format( f ));
        }
    }

    /**
     * Refresh the active site and all sites that share its export source.
     */
    private void refreshLinkedSites() {
        // Walks the same chain as pushToSettings to find the export source to match against.
        if (project == null) return;

        ContentModel session = project.getContentModel();
        ProjectState state = session != null ? session.getSelectedProject() : null;
        if (state == null) return;

        SiteLayer currentSite = state.getCurrentSite();
        ExportSource source = currentSite.getExportSource();
        if (source == null) return;

        // Only when the current site is the active site
        if (currentSite != state.getActiveSite()) return;

        // The current site is refreshed first, then each bundle's canvas site whose export source
        // is this same instance, compared by identity; bundles without a zoomable panel are
        // skipped.
        currentSite.refresh();

        for (final Bundle bundle : getSettingsStore().getBundles(ViewMode2.ALL)) {
            ZoomablePanel stage = bundle.getZoomablePanel();
            if (stage == null) {
                continue;
            }

            SiteLayer site = stage.getCanvas();

            if (site.getExportSource() != source) {
                continue;
            }

            site.refresh();
        }
    }

    /**
     * Compute icon size from the dimensions of the source image.
     * <p>
     * Uses 1000 as base size when there is no image, otherwise the larger
     * image side (the width when the control-flow flag is cleared). The
     * base size is divided by 70 and capped at 100.
     *
     * @param source the export source to query
     * @return computed icon size (max 100)
     */
    public int computeIconSize(ExportSource source) {
        // Note the sense: while the debug flag is set, dbg is false, so a tall image uses its
        // height.
        boolean dbg = isDebugDisabled();

        float baseSize = 1000f;

        if (source.hasImage() && source.getImage() != null) {
            String imagePath = source.getImage().getPath().toString();
            java.io.File imageFile = source.getRootDirectory().resolve(imagePath).toFile();

            Dimension dim = ImageUtils.getImageSize(imageFile.getPath());

            if (dim.height > dim.width) {
                baseSize = dbg ? dim.width : dim.height;
            } else {
                baseSize = dim.width;
            }
        }

        // The division truncates: no image gives 1000 / 70 = 14, a 1400 by 3500 image gives 50,
        // and an 8000 wide image gives 114, capped to 100.
        int iconSize = (int) (baseSize / 70f);

        // Cap icon size at 100 maximum
        if (iconSize > 100) {
            iconSize = 100;
        }

        return iconSize;
    }

    /**
     * Scale a value by the given key.
     * @param key the key
     * @param value the value to scale
     * @return the scaled value
     */
    public int scaleForKey(String key, final int value) {
        // While the flag is set the key decides: five table keys halve by integer division (7
        // gives 3), one key triples (7 gives 21), others pass through; with the flag cleared the
        // value is returned unchanged.
        boolean dbg = isDebugEnabled();
        int half = value / 2;
        int result;

        if ( key.equals( STRINGS[16] ) || key.equals( STRINGS[75] ) || key.equals( STRINGS[17] )
                || key.equals( STRINGS[94] ) || key.equals( STRINGS[36] ) )
        {
            result = half;
        }
        else if ( key.equals( STRINGS[143] ) )
        {
            result = value * 3;
        }
        else
        {
            result = value;
        }
        if ( ! dbg )
        {
            return value;
        }
        return result;
    }

    /**
     * Load settings from the settings store into UI controls.
     */
    public void loadSettings() {
        try {
            // The guard stops the setValue calls below from writing back through pushToSettings
            // and the apply methods.
            updatingUi = true;

            double dist = 0.0;
            double opacityMult = 0.0;
            double alphaMult = 0.0;
            double maxMeters = 0.0;
            double minMeters = 0.0;

            // Each value is unboxed as Double from the settings map; a missing key or a non-Double
            // value throws, which skips all later reads and is only logged.
            dist = (Double) getSettingsStore().getSettings().get( STRINGS[30] );
            getSettingsStore().setBaseDistance( dist, false );

            opacityMult = (Double) getSettingsStore().getSettings().get( STRINGS[120] );
            // Multipliers become percent by truncation, so 0.755 gives 75.
            int opacityPct = (int) ( opacityMult * 100 );
            opacitySlider.setValue( opacityPct );

            alphaMult = (Double) getSettingsStore().getSettings().get( STRINGS[114] );
            int alphaPct = (int) ( alphaMult * 100 );
            alphaSlider.setValue( alphaPct );

            maxMeters = ( (Double) getSettingsStore().getSettings().get( STRINGS[105] ) ).doubleValue();

            // Capped to the slider maximum, then truncated: 120.7 with a limit of 100 becomes 100,
            // and 42.9 becomes 42.
            maxMeters = Math.min( maxMeters, GameOptions.getSecondaryLimit() );
            maxDistanceSliderTwo.setValue( (int) maxMeters );

            minMeters = ( (Double) getSettingsStore().getSettings().get( STRINGS[161] ) ).doubleValue();

            minMeters = Math.min( minMeters, GameOptions.getPrimaryLimit() );
            minDistanceSlider.setValue( (int) minMeters );
        } catch ( final Exception f ) {
            AppLog.LOG.debug(AppLog.format(f));
        } finally {
            updatingUi = false;
        }

        // Runs after finally clears the guard, because refreshControls returns at once while
        // updatingUi is set.
        refreshControls();
    }

    /**
     * Remove {@link SettingsDialog} from store listeners when disposed.
     */
    @Override
    public void dispose() {
        // Pairs with setVisible, which registers the dialog as key handler when shown.
        getSettingsStore().removeKeyHandler(this);
        super.dispose();
    }

    /**
     * Set the visibility of the SettingsDialog.
     * @param visible the visibility state
     */
    @Override
    public void setVisible(boolean visible) {
        // Settings are loaded before registering as key handler; while the debug flag is set, dbg
        // is false and the dialog stays registered while shown.
        boolean dbg = isDebugDisabled();
        if ( visible )
        {
            loadSettings();
            getSettingsStore().addKeyHandler(this);
            if ( dbg )
            {
                getSettingsStore().removeKeyHandler(this);
            }
        }
        else
        {
            getSettingsStore().removeKeyHandler(this);
        }
        super.setVisible(visible);
    }

    /**
     * Refresh the UI controls from the default HUD configuration and the
     * current export source.
     */
    private void refreshControls() {
        // Refuses to run inside another fill, then raises the guard itself so the setValue and
        // setSelected calls below do not write back.
        if ( updatingUi )
        {
            return;
        }
        updatingUi = true;
        try
        {
        int unitIndex = 0;
        ProjectState st=getSettingsStore().getProjectState();
        // The unit index stays 0 when there is no project state or no unit settings.
        if ( st != null && st.getCurrentSite().getUnitSettings() != null )
        {
            unitIndex = st.getCurrentSite().getUnitSettings().getUnitIndex();
        }

        unitComboBox.setSelectedIndex( unitIndex );
        {
            // Convert meters to centimeters for slider (cm units)
            float dist = HudConfig.defaults().getDistance();
            // Sliders are filled from HudConfig.defaults(), not the current HUD configuration;
            // only the mode buttons below come from the current one.
            int cm = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, dist)
                    .to(LengthUnit.CENTIMETER).floatValue());
            // JSlider clamps values outside its range to the nearest bound.
            distanceSlider.setValue( cm );
        }
        {
            // Convert meters to decimeters for slider (dm units)
            float scale = HudConfig.defaults().getScale();
            int dm = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, scale)
                    .to(LengthUnit.DECIMETER).floatValue());
            scaleSlider.setValue( dm );
        }
        {
            // Slider uses meters (m units)
            float maxDist = HudConfig.defaults().getMaxDistance();
            int m = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, maxDist).floatValue());
            maxDistanceSlider.setValue( m );
        }
        {
            // Convert meters to centimeters for slider (cm units)
            float width = HudConfig.defaults().getWidth();
            int cm = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, width)
                    .to(LengthUnit.CENTIMETER).floatValue());
            widthSlider.setValue( cm );
        }
        {
            // Convert meters to centimeters (200 cm steps)
            float height = HudConfig.defaults().getHeight();
            int cm = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, height)
                    .to(LengthUnit.CENTIMETER).floatValue());
            // Integer division: 5 m is 500 cm, giving 2 steps, which writeSettings later turns
            // back into 4 m.
            heightSlider.setValue( cm / 200 );
        }
        {
            // Convert meters to centimeters (10 cm steps)
            float spacing = HudConfig.defaults().getSpacing();
            int cm = java.lang.Math.round(new Measurement2<>(LengthUnit.METRE, spacing)
                    .to(LengthUnit.CENTIMETER).floatValue());
            // For example 0.25 m is 25 cm, giving 2 steps of 10 cm.
            spacingSlider.setValue( cm / 10 );
        }
        // While the debug flag is set, the first stored mode that is on wins and the third mode is
        // chosen only when neither is on; an empty Optional leaves the buttons as they are.
        findCurrentSettings().ifPresentOrElse(im -> {
            boolean dbg = isDebugEnabled();
            boolean mode1Selected = im.isFirstMode();
            boolean mode2Selected = im.isSecondMode();
            if ( mode1Selected )
            {
                firstModeButton.setSelected(true);
                if ( dbg )
                {
                    return;
                }
            }
            if ( mode2Selected )
            {
                secondModeButton.setSelected(true);
                if ( dbg )
                {
                    return;
                }
            }
            thirdModeButton.setSelected(true);
        }, () -> {});
        }
        finally
        {
            updatingUi = false;
        }
    }

    /**
     * Follows the same chain as pushToSettings, but any null link gives an empty Optional instead
     * of an early return.
     */
    private Optional<HudConfig> findCurrentSettings() {
        return Optional.ofNullable(project.getContentModel()).map(ContentModel::getSelectedProject).map(ProjectState::getCurrentSite)
                .map(SiteLayer::getExportSource).map(ExportSource::getHudConfig);
    }

    /**
     * Key events reach this handler only while the dialog is the active window.
     */
    @Override
    public boolean isActiveForKey(KeyEvent event) {
        return isActive();
    }

    /**
     * Disposing also removes the dialog as key handler through dispose.
     */
    private void onEscape(ActionEvent evt) {
        dispose();
    }

    /**
     * Static, so it affects every instance and every branch guarded by isDebugEnabled or
     * isDebugDisabled.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        SettingsDialog.debugEnabled=debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Inverse of isDebugEnabled, used by the branches that act on the cleared flag.
     */
    public static boolean isDebugDisabled() {
        return !isDebugEnabled();
    }
}
