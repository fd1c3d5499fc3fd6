/*
 * Shows a status summary for one selected shape in a Swing panel: a block of labelled name,
 * description, property and icon rows, then a five-column section of detail rows, and for some
 * paired shapes a further section of status rows. Each rebuild clears contentPanel, reads the mode
 * from the SecondaryView controller, derives five status icons from the target's state, and picks
 * a row set by the target's kind name before appending the detail section. Rebuilds come from the
 * constructor, refresh, setTarget (deferred through SwingUtilities.invokeLater) and chosen model
 * change events. Labels, property keys and layout constraints are looked up by fixed index in the
 * static stringTable, which is filled once at class load; some are passed through Messages.get
 * first.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Implements ModelListener so the constructor can add it to the controller's listeners;
 * onModelChanged then decides which event types cause a rebuild.
 */
public class ItemStatusPanel extends JPanel implements ModelListener {

    /**
     * Assigned in the static block only after stringTable has been filled, so the table must be
     * built before this entry is read.
     */
    private static final String headerText;

    /**
     * The status icons are loaded in the constructor at size 16, in the order pending, neutral,
     * success, warning, error, unknown; if one load throws, that one and the ones after it stay
     * null. blankIcon is not loaded there. addIconRow compares icons by identity, so the status
     * fields must hold these same instances.
     */
    private ImageIcon neutralIcon = null;
    private ImageIcon successIcon = null;
    private ImageIcon warningIcon = null;
    private ImageIcon errorIcon = null;
    private ImageIcon pendingIcon = null;
    private ImageIcon unknownIcon = null;
    private ImageIcon blankIcon = null;
    /**
     * Receives every row; it is added once to this panel in the constructor, and rebuild empties
     * it and gives it a fresh MigLayout before adding new rows.
     */
    private JPanel contentPanel = new JPanel();
    /**
     * Null until setTarget is called; with a null target rebuild clears the content and stops, so
     * the panel shows nothing.
     */
    private AbstractShape target = null;

    private HTMLEditorKit htmlKit = new HTMLEditorKit();
    /**
     * When null, rebuild returns at once, so no rows are ever built.
     */
    private SecondaryView controller = null;

    /**
     * Written by rebuild and read by the row-builder methods. rebuild overwrites some of them only
     * in certain branches, so a value set for an earlier target can remain for the next one.
     */
    private ImageIcon firstStatusIcon = errorIcon;
    private ImageIcon secondStatusIcon = errorIcon;
    private ImageIcon thirdStatusIcon = neutralIcon;
    private ImageIcon fourthStatusIcon = neutralIcon;
    private ImageIcon fifthStatusIcon = neutralIcon;
    /**
     * Set by rebuild from the current mode before any row set is built; addDetailRows shows it as
     * a row value.
     */
    private String modeLabel;

    /**
     * Filled once by the static initializer; every use reads a fixed index, so the position of
     * each entry matters.
     */
    private static final String[] stringTable;

    static {
        // Sized for 172 entries; count grows by one per decoded chunk, so a 173rd chunk would
        // throw ArrayIndexOutOfBoundsException during class loading.
        String[] table = new String[172];
        int count = 0;
        // Two encoded blocks of length-prefixed chunks, each block XORed with its own key
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk, given as a char constant whose value is 8; every later chunk
        // length is read from the character that follows the previous chunk.
        int chunkLength = '\b';
        // Starts at -1 because each pass increments offset first, skipping the length character.
        // Trace: -1 becomes 0, the chunk is [0, 8), offset moves to 8 and the next length is
        // charAt(8); the next pass moves to 9, so the next chunk starts at 9.
        int offset = -1;
        int key = 117;
        boolean secondBlock = false;
        // Each pass decodes one chunk; at the end of a block it switches once to the second block
        // with a new key, and at the end of the second block it stops.
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            table[count++] = decode(data.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            // More data remains in this block, so the character at offset is the length of the
            // next chunk.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // The second block has been consumed, so decoding is finished.
            if (secondBlock) {
                break;
            }
            // Sets up the second block: fresh data, first chunk length 10 and key 3, with offset
            // reset to -1 for the same skip-first step.
            secondBlock = true;
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\n';
            offset = -1;
            key = 3;
        }
        stringTable = table;
        headerText = stringTable[15];
    }

    // Decodes one chunk of the string table
    private static String decode(String chunk, int key) {
        // Each character is XORed with key ^ mask, where the mask cycles through seven constants
        // by index % 7, so characters 0 and 7 use the same mask. The do-while runs once before
        // testing the length, so a chunk must hold at least one character or chars[0] throws.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 34;
                    break;
            }
            // With key 117 at index 0 the character is XORed with 117 ^ 97 = 20. XOR is its own
            // inverse, so applying the same key and mask again gives back the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        } while (++index < chars.length);
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Registers with the application bus and, when a controller is given, as its model listener,
     * then loads icons, sets up the outer layout and runs a first rebuild. Icon load and first
     * rebuild failures are logged rather than thrown, so construction always completes.
     */
    public ItemStatusPanel(String frameTitle, ViewSettings viewSettings, SecondaryView controller) {
        this.controller = controller;
        Application.getBus().register(this);
        if (this.controller != null) {
            this.controller.addListener(this);
        }
        String resourcePath = stringTable[52];
        try {
            // A failure here skips the remaining loads in this try block; the logged text is the
            // table prefix plus the exception message.
            pendingIcon = IconLoader.load(resourcePath, stringTable[111], 16);
            neutralIcon = IconLoader.load(resourcePath, stringTable[67], 16);
            successIcon = IconLoader.load(resourcePath, stringTable[2], 16);
            warningIcon = IconLoader.load(resourcePath, stringTable[41], 16);
            errorIcon = IconLoader.load(resourcePath, stringTable[85], 16);
            unknownIcon = IconLoader.load(resourcePath, stringTable[109], 16);
        } catch (Exception e) {
            Log.logger.error(stringTable[57] + e.getMessage());
        }
        // The outer panel holds only contentPanel; all rows go into contentPanel itself.
        setLayout(new MigLayout(stringTable[154]));
        add(contentPanel, stringTable[103]);
        // Starts without a target, so the first rebuild leaves the content empty once it passes
        // the controller check.
        target = null;
        // The listener is built around this panel and is told of its resize events.
        this.addComponentListener(new PanelResizeListener(this));
        try {
            rebuild();
        } catch (Exception e) {
            Log.logger.error(Log.stackTraceOf(e));
        }
    }

    // Rebuilds the panel content
    public void refresh() {
        // Runs rebuild on the calling thread, unlike setTarget, so it should be called from the
        // Swing event dispatch thread.
        rebuild();
    }

    /**
     * The target is stored at once but the rebuild is queued on the event dispatch thread; rebuild
     * reads the field when it runs, so two quick calls both render the later target.
     */
    public void setTarget(AbstractShape target) {
        this.target = target;
        SwingUtilities.invokeLater(this::rebuild);
    }

    // --------- Private Methods ------------------------------

    //************************************************************
    //* Methods to Generate Content for Information Panel
    //************************************************************

    private void addDefaultRows() {
        // Adds name and description, then up to two property rows, each only when the property is
        // non-null (checked and read under the same key), then four icon rows, the last spanning 2
        // with indent. Any exception is logged, and rows added before it stay.
        try {
            addRow(stringTable[141], target.getName());
            addRow(stringTable[55], target.getDescription());
            if (target.getProperty(stringTable[33]) != null)
                addRow(Messages.get(stringTable[134]),
                        target.getProperty(stringTable[33]).toString());
            if (target.getProperty(stringTable[0]) != null)
                addRow(Messages.get(stringTable[87]),
                        target.getProperty(stringTable[0]).toString(), 2, true);
            addIconRow(Messages.get(stringTable[3]), firstStatusIcon);
            addIconRow(Messages.get(stringTable[80]), secondStatusIcon);
            addIconRow(Messages.get(stringTable[20]), thirdStatusIcon);
            addIconRow(Messages.get(stringTable[93]), fourthStatusIcon, 2, true);
        } catch (Exception e) {
            Log.logger.error(Log.stackTraceOf(e));
        }
    }

    /**
     * Same name, description and property rows as the default set but only two icon rows; there is
     * no try block, so an exception reaches rebuild's caller.
     */
    private void addCompactRows() {
        addRow(stringTable[141], target.getName());
        addRow(stringTable[55], target.getDescription());
        if (target.getProperty(stringTable[33]) != null)
            addRow(Messages.get(stringTable[134]),
                    target.getProperty(stringTable[33]).toString());
        if (target.getProperty(stringTable[0]) != null)
            addRow(Messages.get(stringTable[87]),
                    target.getProperty(stringTable[0]).toString(), 2, true);
        addIconRow(Messages.get(stringTable[3]), firstStatusIcon);
        addIconRow(Messages.get(stringTable[93]), fourthStatusIcon, true);
    }

    /**
     * Uses its own label entries for name and description and ends with three icon rows, the last
     * two passing the indent flag.
     */
    private void addRelaxedRows() {
        addRow(stringTable[101], target.getName());
        addRow(stringTable[34], target.getDescription());
        if (target.getProperty(stringTable[125]) != null)
            addRow(Messages.get(stringTable[167]),
                    target.getProperty(stringTable[33]).toString());
        if (target.getProperty(stringTable[4]) != null)
            addRow(Messages.get(stringTable[78]),
                    target.getProperty(stringTable[0]).toString(), 2, true);
        addIconRow(Messages.get(stringTable[153]), firstStatusIcon);
        addIconRow(Messages.get(stringTable[40]), fourthStatusIcon, true);
        addIconRow(Messages.get(stringTable[35]), fifthStatusIcon, true);
    }

    /**
     * Like the compact set with a third icon row for fifthStatusIcon; exceptions are not caught
     * here.
     */
    private void addSummaryRows() {
        addRow(stringTable[141], target.getName());
        addRow(stringTable[55], target.getDescription());
        if (target.getProperty(stringTable[33]) != null)
            addRow(Messages.get(stringTable[134]),
                    target.getProperty(stringTable[33]).toString());
        if (target.getProperty(stringTable[0]) != null)
            addRow(Messages.get(stringTable[87]),
                    target.getProperty(stringTable[0]).toString(), 2, true);
        addIconRow(Messages.get(stringTable[3]), firstStatusIcon);
        addIconRow(Messages.get(stringTable[93]), fourthStatusIcon, true);
        addIconRow(Messages.get(stringTable[46]), fifthStatusIcon, true);
    }

    /**
     * The three property values are cast to String rather than converted with toString, so a
     * non-String value raises ClassCastException, which this method does not catch. Adds the
     * modeLabel row before the icon rows, and the last two icon rows span 2.
     */
    private void addDetailRows() {
        addRow(stringTable[141], target.getName());
        addRow(stringTable[55], target.getDescription());
        if (target.getProperty(stringTable[32]) != null)
            addRow(Messages.get(stringTable[146]),
                    (String) target.getProperty(stringTable[147]));
        if (target.getProperty(stringTable[140]) != null)
            addRow(Messages.get(stringTable[135]),
                    (String) target.getProperty(stringTable[14]));
        if (target.getProperty(stringTable[65]) != null)
            addRow(Messages.get(stringTable[13]),
                    (String) target.getProperty(stringTable[44]), true);
        addRow(Messages.get(stringTable[127]), modeLabel);
        addIconRow(Messages.get(stringTable[3]), firstStatusIcon);
        addIconRow(Messages.get(stringTable[66]), secondStatusIcon, 2);
        addIconRow(Messages.get(stringTable[93]), fourthStatusIcon, 2, true);
    }

    /**
     * Same rows as the compact set, but inside a try block and with the last icon row spanning 2
     * with indent.
     */
    private void addMinimalRows() {
        try {
            addRow(stringTable[141], target.getName());
            addRow(stringTable[55], target.getDescription());
            if (target.getProperty(stringTable[33]) != null)
                addRow(Messages.get(stringTable[134]),
                        target.getProperty(stringTable[33]).toString());
            if (target.getProperty(stringTable[0]) != null)
                addRow(Messages.get(stringTable[87]),
                        target.getProperty(stringTable[0]).toString(), 2, true);
            addIconRow(Messages.get(stringTable[3]), firstStatusIcon);
            addIconRow(Messages.get(stringTable[93]), fourthStatusIcon, 2, true);
        } catch (Exception e) {
            Log.logger.error(Log.stackTraceOf(e));
        }
    }

    //************************************************************
    //* Methods to Generate Table Rows for Data Tables
    //************************************************************

    private void addRow(String first, String second, int span, boolean indent) {
        try {
            JLabel labelA = new JLabel("");
            JLabel labelB = new JLabel("");
            String constraint = "";
            // A null value is shown as an empty cell instead of the text null.
            String valueB = (second == null) ? "" : second;
            labelA.setText(first);
            labelA.setOpaque(true);
            labelA.setBackground(new Color(240, 240, 240));
            labelA.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
            labelA.setHorizontalAlignment(SwingConstants.RIGHT);
            boldLabel(labelA);
            contentPanel.add(labelA, stringTable[36]);
            // The value text always gets a leading space, so an empty value shows as a single
            // space.
            labelB.setText(" " + valueB);
            labelB.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
            labelB.setOpaque(true);
            labelB.setBackground(new Color(240, 240, 240));
            // The indent constraint is added before the span. Example: span 2 with indent gives
            // stringTable[5] + stringTable[56] + stringTable[169] + "2"; span 0 without indent
            // gives stringTable[5] alone.
            if (indent) {
                constraint = constraint + stringTable[56];
            }
            if (span > 0) {
                constraint = constraint + stringTable[169] + span;
            }
            contentPanel.add(labelB, stringTable[5] + constraint);

        } catch (Exception e) {
             Log.logger.error(Log.stackTraceOf(e));
        }
    }

    /**
     * No span and no indent; the extra try block only logs what the full overload lets through.
     */
    private void addRow(String first, String second) {
        try {
            addRow(first, second, 0, false);
        } catch (Exception e) {
           Log.logger.error(Log.stackTraceOf(e));
        }
    }

    /**
     * Indent flag only, no span.
     */
    private void addRow(String first, String second, boolean indent) {
        addRow(first, second, 0, indent);
    }

    /**
     * Builds a label cell and an icon cell whose shared background shows the icon's meaning: pink
     * for errorIcon, green for successIcon, yellow for warningIcon, otherwise grey 240. Unlike
     * addRow, the span is added before the indent: wrapSpan 2 with indent gives stringTable[166] +
     * stringTable[6] + "2" + stringTable[114].
     */
    private void addIconRow(String firstCell, ImageIcon icon, int wrapSpan, boolean indent) {
        JLabel labelA = new JLabel();
        JLabel labelB = new JLabel();
        String wrapExpr = "";
        labelA.setText(firstCell);
        labelA.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
        labelA.setHorizontalAlignment(SwingConstants.RIGHT);
        labelA.setOpaque(true);
        Color cellColor = new Color(240, 240, 240);
        boldLabel(labelA);
        contentPanel.add(labelA, stringTable[117]);
        labelB.setIcon(icon);
        labelB.setOpaque(true);
        // Identity checks in order; a later match replaces an earlier colour, so the warning test
        // has the last word.
        if (icon == errorIcon)
            cellColor = new Color(255, 220, 220);
        if (icon == successIcon)
            cellColor = new Color(230, 255, 230);
        if (icon == warningIcon)
            cellColor = new Color(255, 255, 230);
        // Both cells get the same colour so the row reads as one band.
        labelA.setBackground(cellColor);
        labelB.setBackground(cellColor);
        labelB.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
        if (wrapSpan > 0) {
            wrapExpr = wrapExpr + stringTable[6] + wrapSpan;
        }
        if (indent) {
            wrapExpr = wrapExpr + stringTable[114];
        }
        contentPanel.add(labelB, stringTable[166] + wrapExpr);
    }

    /**
     * No span and no indent.
     */
    private void addIconRow(String firstCell, ImageIcon icon) {
        addIconRow(firstCell, icon, 0, false);
    }

    /**
     * Indent only.
     */
    private void addIconRow(String firstCell, ImageIcon icon, boolean indent) {
        addIconRow(firstCell, icon, 0, indent);
    }

    /**
     * Span only.
     */
    private void addIconRow(String firstCell, ImageIcon icon, int wrapSpan) {
        addIconRow(firstCell, icon, wrapSpan, false);
    }

    /**
     * Adds each rule to the style sheet of htmlKit; unless setStyleSheet has been called,
     * HTMLEditorKit returns the default sheet that its instances share, so rules added here can
     * reach other kits too. An empty array adds nothing and a null array throws
     * NullPointerException.
     */
    public void addStyleRules(String[] styleRuleArray) {
        StyleSheet styleSheet = htmlKit.getStyleSheet();
        for (String rule : styleRuleArray) {
            styleSheet.addRule(rule);
        }
    }

    /**
     * Adds five header cells to contentPanel, then one detail row for each key that StatusChecks
     * allows, in fixed order. Headers are added even when target is null. The panel returned is
     * contentPanel itself, and rebuild does not use it.
     */
    private JPanel createSection(int mode, int rowNum) {
        JLabel labelA = new JLabel();
        JLabel labelB = new JLabel();
        JLabel labelC = new JLabel();
        JLabel labelD = new JLabel();
        JLabel labelE = new JLabel();
        Font headingFont = labelA.getFont();
        // Each header text goes through Messages.get inside styleHeaderLabel.
        styleHeaderLabel(labelA, headingFont, stringTable[122]);
        styleHeaderLabel(labelB, headingFont, stringTable[21]);
        styleHeaderLabel(labelC, headingFont, stringTable[123]);
        styleHeaderLabel(labelD, headingFont, stringTable[131]);
        styleHeaderLabel(labelE, headingFont, stringTable[156]);
        contentPanel.add(labelA,stringTable[54]);
        contentPanel.add(labelB,stringTable[54]);
        contentPanel.add(labelC,stringTable[54]);
        contentPanel.add(labelD,stringTable[54]);
        // The fifth header uses the same constraint as the fifth cell in addDetailRow, so rows of
        // five cells line up under these headers.
        contentPanel.add(labelE,stringTable[171]);

        if (target == null) {           // return if no target object is defined
            return contentPanel;
        } else {
            // Read once here and compared with equalsIgnoreCase below, so the case of the kind
            // name does not matter for that test.
            String shapeKindName = target.getKindName();
            // Each test pairs a key checked by isAllowedFor with a field name, possibly a
            // different entry, passed to addDetailRow; that field name chooses the branch there.
            if (StatusChecks.isAllowedFor(stringTable[116], target))
                contentPanel = addDetailRow(stringTable[118],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[170], target))
                contentPanel = addDetailRow(stringTable[96],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[48], target))
                contentPanel = addDetailRow(stringTable[76],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[132], target))
                contentPanel = addDetailRow(stringTable[89],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[68], target))
                contentPanel = addDetailRow(stringTable[31],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[29], target))
                contentPanel = addDetailRow(stringTable[60],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[17], target))
                contentPanel = addDetailRow(stringTable[130],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[37], target))
                contentPanel = addDetailRow(stringTable[82],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[129], target))
                contentPanel = addDetailRow(stringTable[43],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[42], target))
                contentPanel = addDetailRow(stringTable[7],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[26], target))
                contentPanel = addDetailRow(stringTable[112],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[8], target))
                contentPanel = addDetailRow(stringTable[90],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[92], target))
                contentPanel = addDetailRow(stringTable[86],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[73], target))
                contentPanel = addDetailRow(stringTable[1],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[124], target))
                contentPanel = addDetailRow(stringTable[104],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[159], target))
                contentPanel = addDetailRow(stringTable[22],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[49], target))
                contentPanel = addDetailRow(stringTable[106],
                        mode, rowNum, contentPanel);
            // These two rows are added without an isAllowedFor check, only when the kind name
            // matches either entry ignoring case.
            if (shapeKindName.equalsIgnoreCase(stringTable[139]) ||
                    shapeKindName.equalsIgnoreCase(stringTable[162])) {
                contentPanel = addDetailRow(stringTable[11],
                        mode, rowNum, contentPanel);
                contentPanel = addDetailRow(stringTable[10],
                        mode, rowNum, contentPanel);
            }
            if (StatusChecks.isAllowedFor(stringTable[168], target))
                contentPanel = addDetailRow(stringTable[121],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[16], target))
                contentPanel = addDetailRow(stringTable[136],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[161], target))
                contentPanel = addDetailRow(stringTable[107],
                        mode, rowNum, contentPanel);
            if (StatusChecks.isAllowedFor(stringTable[58], target))
                contentPanel = addDetailRow(stringTable[50],
                        mode, rowNum, contentPanel);
            return contentPanel;
        }
    }

    /**
     * The style is XORed with BOLD, so the bold flag is toggled: a plain font (0) becomes bold
     * (1), a bold one becomes plain, and italic (2) becomes bold italic (3).
     */
    private void styleHeaderLabel(JLabel statusLabel, Font headingFont, String labelText ) {
        statusLabel.setText(Messages.get(labelText));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        statusLabel.setOpaque(true);
        statusLabel.setBackground(Color.white);
        statusLabel.setFont(headingFont.deriveFont(headingFont.getStyle() ^ Font.BOLD));
    }

    /**
     * Header cells go into contentPanel while status rows go into the panel argument; rebuild
     * passes contentPanel, so both land in the same grid. Up to six status rows follow, each gated
     * by isAllowedFor.
     */
    private JPanel addHeaderRows(JPanel panel) {
        JLabel labelA = new JLabel();
        JLabel labelB = new JLabel();
        JLabel labelC = new JLabel();
        JLabel labelD = new JLabel();
        JLabel labelE = new JLabel();
        Font labelAFont = labelA.getFont();
        styleHeaderLabel(labelA, labelAFont, stringTable[98]);
        styleHeaderLabel(labelB, labelAFont, stringTable[18]);
        styleHeaderLabel(labelC, labelAFont, stringTable[145]);
        styleHeaderLabel(labelD, labelAFont, stringTable[158]);
        styleHeaderLabel(labelE, labelAFont, stringTable[142]);

        contentPanel.add(labelA,stringTable[54]);
        contentPanel.add(labelB,stringTable[143]);
        contentPanel.add(labelD,stringTable[54]);
        contentPanel.add(labelE,stringTable[171]);
        if (target == null) {           // return if no target object is defined
            return panel;
        } else {
            target.getDescription();
            if (StatusChecks.isAllowedFor(stringTable[28], target))
                addStatusRow(panel, stringTable[28]);
            if (StatusChecks.isAllowedFor(stringTable[30], target))
                addStatusRow(panel, stringTable[30]);
            if (StatusChecks.isAllowedFor(stringTable[165], target))
                addStatusRow(panel, stringTable[165]);
            int indent = 1;
            if (StatusChecks.isAllowedFor(stringTable[100], target))
                addStatusRow(panel, stringTable[100]);
            if (StatusChecks.isAllowedFor(stringTable[47], target))
                addStatusRow(panel, stringTable[47]);
            if (StatusChecks.isAllowedFor(stringTable[137], target))
                addStatusRow(panel, stringTable[137]);
            return panel;
        }
    }

    /**
     * Adds one status row of four cells: bold name, limit value, status text and icon. A null
     * target or a field name that matches no branch returns the panel with nothing added. Each
     * branch takes the status text with range and index -1 and the status code with range 1 and
     * index -1; only the branch for stringTable[155] passes false as the last key flag.
     */
    private JPanel addStatusRow(JPanel panel, String fieldName) {
        if (target == null) return panel;
        String parameterName;
        String valueText;
        String statusText;
        int statusInd;
        int requestedRangeIndex = 1;
        int requestedValueIndex = -1;
        String angleUnits = Messages.get(stringTable[163]);
        String limitText;
        if (fieldName.equals(stringTable[62])) {
            parameterName = stringTable[157];
            limitText = StatusChecks.formatLimitC();
            // The limit is shown only when non-null and non-empty, prefixed by the translated unit
            // text; a null or empty limit gives an empty cell. The empty-string test comes first
            // and is itself null-safe.
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else if (fieldName.equals(stringTable[160])) {
            parameterName = stringTable[72];
            limitText = StatusChecks.formatLimitB();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else if (fieldName.equals(stringTable[155])) {
            parameterName = stringTable[108];
            limitText = StatusChecks.formatAngleDegrees();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, false));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else if (fieldName.equals(stringTable[113])) {
            parameterName = stringTable[61];
            limitText = StatusChecks.formatLimitC();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else if (fieldName.equals(stringTable[126])) {
            parameterName = stringTable[83];
            limitText = StatusChecks.formatLimitD();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else if (fieldName.equals(stringTable[144])) {
            parameterName = stringTable[59];
            limitText = StatusChecks.formatLimitC();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, -1, -1, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName,
                    requestedRangeIndex, requestedValueIndex));
        } else {
            return panel;
        }

        // Status 1 picks successIcon and 0 picks errorIcon; any other code, such as -1 or 2, picks
        // blankIcon.
        ImageIcon icon = statusInd == 1 ? successIcon : statusInd == 0 ? errorIcon : blankIcon;
        JLabel labelA = createCell(parameterName, true);
        panel.add(labelA, stringTable[75]);
        panel.add(createCell(valueText, false), stringTable[53]);
        panel.add(createCell(statusText, false), stringTable[54]);
        JLabel labelD = createCell("", false);
        // No icon is set when blankIcon was chosen, so the cell stays empty.
        if (icon != blankIcon) labelD.setIcon(icon);
        panel.add(labelD, stringTable[97]);
        return panel;
    }

    /**
     * Appends one five-cell detail row for fieldName and returns the same panel. The target must
     * be non-null, since every branch reads from it. A field name that matches no branch leaves
     * every text null and the status at -1, so a row of empty cells without an icon is still
     * appended.
     */
    public JPanel addDetailRow(String fieldName, int mode, int rowNum, JPanel panel) {
        String valueText = null;
        String parameterName = null;
        String statusText = null;
        int statusInd = -1;
        // This local headerText is not the static field of the same name.
        String headerText = null;
        String angleUnits = Messages.get(stringTable[24]);
        String currentText;
        String limitText;
        // Two-part value: the current text, read with the fourth key flag true, joined to the
        // limit by stringTable[105]; the parameter cell reads the same key with that flag false,
        // and the status text comes from a separate key name.
        if (fieldName.equals(stringTable[51])) {
            headerText = stringTable[148];
            currentText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, true,
                    false, false, false, true));
            limitText = StatusChecks.formatLimitA();
            valueText = currentText + stringTable[105] + limitText + "";
            parameterName = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[70], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[152])) {
            headerText = stringTable[39];
            currentText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, true,
                    false, false, false, true));
            limitText = StatusChecks.formatLimitA();
            valueText = currentText + stringTable[105] + limitText + "";
            parameterName = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[71], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[106])) {
            // Single-limit branches show the unit prefix plus one formatted limit and a blank
            // parameter cell; only this branch and the next pass false as the last key flag.
            headerText = Messages.get(stringTable[69]);
            limitText = StatusChecks.formatLimitE();
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, false));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[22])) {
            headerText = Messages.get(stringTable[138]);
            limitText = StatusChecks.formatKind(target.getShapeKind());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, false));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[112])) {
            // Some headers show the raw table entry, others go through Messages.get, as in the
            // branch above.
            headerText = stringTable[112];
            limitText = StatusChecks.formatRangeOf(target.getRangeKey());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[82])) {
            headerText = stringTable[82];
            limitText = StatusChecks.formatRange(stringTable[89], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[43])) {
            headerText = stringTable[43];
            limitText = StatusChecks.formatRange(stringTable[31], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[104])) {
            headerText = stringTable[104];
            limitText = StatusChecks.formatRangeOf(target.getRangeKey());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[90])) {
            headerText = stringTable[90];
            limitText = StatusChecks.formatRange(stringTable[89], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[86])) {
            headerText = stringTable[86];
            limitText = StatusChecks.formatRange(stringTable[31], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[7])) {
            headerText = Messages.get(stringTable[25]);
            limitText = StatusChecks.formatRange(stringTable[60], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[1])) {
            headerText = stringTable[1];
            limitText = StatusChecks.formatRange(stringTable[60], target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[121])) {
            headerText = stringTable[149];
            limitText = StatusChecks.formatDegrees(target.getAngle());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[136])) {
            headerText = Messages.get(stringTable[102]);
            limitText = StatusChecks.formatJoint(target);
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[107])) {
            headerText = Messages.get(stringTable[150]);
            limitText = StatusChecks.formatJoint(target);
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[50])) {
            headerText = Messages.get(stringTable[164]);
            limitText = StatusChecks.formatJoint(target);
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[130])) {
            // These three branches have an empty header; the status text is read under a different
            // key name than fieldName, while the status code still uses fieldName.
            headerText = "";
            limitText = StatusChecks.formatRangeOf(target.getRangeKey());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[119], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[89])) {
            headerText = "";
            limitText = StatusChecks.formatRange(fieldName, target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[77], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[31])) {
            headerText = "";
            limitText = StatusChecks.formatRange(fieldName, target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[38], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[118])) {
            headerText = "";
            currentText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, true,
                    false, false, false, true));
            limitText = target.lookupText(fieldName);
            valueText = currentText + stringTable[115] + limitText + "";
            parameterName = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[110], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[96])) {
            headerText = "";
            currentText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, true,
                    false, false, false, true));
            limitText = target.lookupText(fieldName);
            valueText = currentText + stringTable[105] + limitText + "";
            parameterName = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[79], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[76])) {
            headerText = "";
            currentText = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, true,
                    false, false, false, true));
            limitText = target.lookupText(fieldName);
            valueText = currentText + stringTable[105] + limitText + "";
            parameterName = target.getValueText(StatusKeys.buildKey(fieldName, mode, rowNum, false,
                    false, false, false, true));
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[9], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        } else if (fieldName.equals(stringTable[60])) {
            // Translated header with a single-limit value; its status text also uses a separate
            // key name.
            headerText = Messages.get(stringTable[19]);
            limitText = StatusChecks.formatRange(fieldName, target.getRangeSuffix());
            valueText = !"".equals(limitText) && limitText != null ? angleUnits + limitText + "" : "";
            parameterName = " ";
            statusText = target.getValueText(StatusKeys.buildKey(stringTable[74], mode, rowNum, false,
                    false, false, false, true));
            statusInd = target.getStatusCode(StatusKeys.buildBaseKey(fieldName, mode, rowNum));
        }

        // Same icon rule as addStatusRow: 1 is success, 0 is error, anything else is blank.
        ImageIcon icon = statusInd == 1 ? successIcon : statusInd == 0 ? errorIcon : blankIcon;
        // Cells go in the order header, value, parameter, status, icon; the first four share one
        // constraint and the last uses the same closing constraint as the fifth header in
        // createSection.
        JLabel labelA = createCell(headerText, true);
        panel.add(labelA, stringTable[54]);
        panel.add(createCell(valueText, false), stringTable[54]);
        panel.add(createCell(parameterName, false), stringTable[54]);
        panel.add(createCell(statusText, false), stringTable[54]);
        JLabel labelE = createCell("", false);
        if (icon != blankIcon) labelE.setIcon(icon);
        panel.add(labelE, stringTable[171]);
        return panel;
    }

    /**
     * Detail cells are white with a light gray line border and centred text, unlike the grey
     * matte-bordered cells that addRow builds.
     */
    private JLabel createCell(String cellText, boolean bold) {
        JLabel labelA = new JLabel();
        labelA.setText(cellText);
        labelA.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        labelA.setHorizontalAlignment(SwingConstants.CENTER);
        if (bold) boldLabel(labelA);
        labelA.setOpaque(true);
        labelA.setBackground(Color.white);
        return labelA;
    }
    /**
     * The style is ORed with BOLD, so any existing style is kept: italic (2) becomes bold italic
     * (3), and a bold font stays bold.
     */
    private void boldLabel(JLabel labelA) {
        Font labelAFont = labelA.getFont();
        labelA.setFont(labelAFont.deriveFont(labelAFont.getStyle() | Font.BOLD));
    }

    /**
     * Rebuilds the whole content: clears it, sets a new layout, derives the status icons from the
     * target, adds the row set for the target's kind, then the detail section and, for a matching
     * paired shape, the joint rows and status section.
     */
    final void rebuild() {
        if (controller == null) return;
        // Clearing happens before the target check, so a later early return leaves the panel empty
        // rather than showing the previous target.
        contentPanel.removeAll();
        contentPanel.revalidate();
        contentPanel.repaint();
        // MigLayout takes layout, column and row constraints, in that order.
        contentPanel.setLayout(new MigLayout(stringTable[91],
                stringTable[63], stringTable[12]));
        int mode = controller.getMode();
        // Mode 2 selects one label; every other mode selects the other.
        modeLabel = (mode == 2) ?
                stringTable[45] : stringTable[88];
        if (target == null) return;
        String shapeKindName = target.getKindName();
        // Success when the target is active in the current mode; otherwise blankIcon, which
        // addIconRow shows on a grey background.
        firstStatusIcon = (target.isActive(mode) ? successIcon : blankIcon);
        // State 1 sets pending and may set the third icon from the validation state (1 warning, 0
        // error); state 0 sets unknown. Any other state, or another validation value, leaves the
        // earlier icon in place.
        int primaryState = target.getPrimaryState();
        if (primaryState == 1) {
            secondStatusIcon = pendingIcon;
            if (target.validationState() == 1)
                thirdStatusIcon = warningIcon;
            else if (target.validationState() == 0) thirdStatusIcon = errorIcon;

        } else if (primaryState == 0) {
            secondStatusIcon = unknownIcon;
        }
        // Codes other than 1 or 0 leave fourthStatusIcon as it was.
        int modeCode = target.getModeCode(mode);
        if (modeCode == 1) fourthStatusIcon = successIcon;
        else if (modeCode == 0) fourthStatusIcon = errorIcon;
        // Any flag value other than 1, including -1, gives errorIcon.
        int flagValue = target.getFlagValue(stringTable[120]);
        if (flagValue == 1) fifthStatusIcon = successIcon;
        else if (flagValue == 0) fifthStatusIcon = errorIcon;
        else fifthStatusIcon = errorIcon;

        // Exact, case-sensitive matches choose the row set; a kind with no match gets a single row
        // with an empty label and a translated message.
        if (shapeKindName.equals(stringTable[99])) {
            addDefaultRows();
        } else if (shapeKindName.equals(stringTable[84])) {
            addMinimalRows();
        } else if (shapeKindName.equals(stringTable[27])
                || shapeKindName.equals(stringTable[133])) {
            addDetailRows();
        } else if (shapeKindName.equals(stringTable[128])) {
            addRelaxedRows();
        } else if (shapeKindName.equals(stringTable[151])) {
            addSummaryRows();
        } else if (shapeKindName.equals(stringTable[23])) {
            addCompactRows();
        } else {
            addRow("", Messages.get(stringTable[81]));
        }

        // The detail section always follows the row set; rowNum -1 is passed to every addDetailRow
        // call it makes.
        createSection(mode, -1);
        // Joint rows appear only when a paired shape exists, is a QuadPanel, and has a description
        // equal to stringTable[64].
        AbstractShape partner = StatusChecks.findPairedJoint(target);
        if (partner != null && partner instanceof QuadPanel &&
                stringTable[64].equals(partner.getDescription())) {
            String jointLabel = Messages.get(stringTable[94]);
            String coordSet1 = target.getLabelText();
            String coordSet2 = partner.getLabelText();
            // One indented row joins the two shapes' label texts with a separator, then the status
            // section is appended.
            addRow(jointLabel, coordSet1 + stringTable[95] + coordSet2, true);
            addHeaderRows(contentPanel);
        }
    }


    /**
     * Six event types rebuild at once; structure and matrix changes rebuild only when the event is
     * not active, and every other type is ignored. rebuild runs on whatever thread delivers the
     * event.
     */
    @Override
    public void onModelChanged(ModelChangeEvent event) {
        switch (event.getType()) {
            case SRC_LOCATOR_NAME_MODIFIED:
            case NAME_MODIFIED:
            case ITEM_GROUP_MODIFIED:
            case COMMENTS_MODIFIED:
            case HYPERLINK_MODIFIED:
            case CREATE_MODE_TERMINATED:
                rebuild();
                break;
            case STRUCTURE_MODIFIED:
            case MATRIX_MODIFIED:
                if (!event.isActive()) {
                    rebuild();
                }
                break;
        }
    }
}
