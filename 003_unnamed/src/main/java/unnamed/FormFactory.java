/*
 * Builds the Swing rows that make up the application's property forms, each a GridBagLayout panel
 * with a fixed-width caption in column 0, a stretching input control in column 1 and sometimes a
 * small side button in column 2. Every row builder registers its parts in the caller's PropertyMap
 * under keys formed as a prefix string from stringTable plus the row's tag, so callers can look up
 * the same controls later by that combination. The prefixes, item texts and font name come from
 * stringTable, which is decoded once when the class is initialised. The remaining methods refill
 * two JTables from the current shape or the document registry, scroll a table row into view and
 * install CustomSliderUI on sliders.
 */
package unnamed;

import geometry.Point33;
import geometry.Point2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class FormFactory
{

    /**
     * Filled when the class is initialised; it must be declared before fontName and every other
     * static field that indexes it, because static initialisers run in source order.
     */
    private static final String[] stringTable = xorStringTable();

    /**
     * Shared layout measures in pixels; they are public, non-final and mutable, so any code that
     * changes them affects every row built afterwards.
     */
    public static int gap = 5;
    public static int largeGap = 10;
    public static Dimension smallSize = new Dimension(150, 200);
    public static Dimension windowSize = new Dimension(600, 500);
    public static Dimension panelSize = new Dimension(315, 445);
    /**
     * Neither dialogSize nor compactSize is given a value in this class.
     */
    public static Dimension dialogSize;
    public static Dimension compactSize;
    /**
     * Derived once at class initialisation, so it is 315 by 440 (445 minus gap 5) and does not
     * follow later changes to panelSize or gap.
     */
    public static Dimension panelInnerSize = new Dimension(panelSize.width, panelSize.height - gap);
    public static int defaultIndex = 0;
    public static int wideRowHeight = 55;
    public static int rowHeight = 23;
    public static int buttonSize = 22;
    public static int smallGap = 8;
    /**
     * labelInsets is applied only to column 0 by createConstraints, which gives the caption 2
     * pixels on the left and 5 pixels before the input.
     */
    private static final Insets labelInsets = new Insets(0, 2, 0, 5);
    private static final Insets noInsets = new Insets(0, 0, 0, 0);
    private static final Insets rowInsets = new Insets(5, 0, 5, 5);
    private static final Insets fieldInsets = new Insets(5, 5, 5, 0);
    /**
     * Base caption width; the titled and editable rows scale it by 1.5 and 3, and the text area
     * row also uses it as the scroll pane's preferred width.
     */
    private static final int labelWidth = 58;
    /**
     * Resolved from the decoded table, so it reads stringTable only after xorStringTable has
     * returned.
     */
    private static final String fontName = stringTable[0];
    private static final int smallFontSize = 11;
    static Color highlightColor = null;

    // Decodes the XOR-encoded string table; the length of each chunk after the first is stored in the data
    private static String[] xorStringTable()
    {
        // Part of the key for the first block; it is combined with a seven-step cycle of
        // per-position values inside the loop.
        int XOR_KEY = 38;
        String sep = "";
        int sepLen = sep.length();

        int start = -1;
        // Length of the first chunk; every later chunk length is read from the character stored
        // right after the previous chunk.
        int chunkSize = 6;
        boolean secondSegment = false;

        // Fixed capacity of 27 entries, which covers the indexes 0 to 26 used by this class;
        // decoding more chunks than that would overflow it.
        String[] result = new String[27];
        int resultIndex = 0;

        while (true)
        {
            // Because start begins at -1 and each chunk ends by leaving start on the stored length
            // character, this increment moves past that character to the first character of the
            // next chunk.
            start++;
            if (sep.isEmpty()) break;
            // Takes chunkSize characters from start; if a stored length ran past the end of the
            // source, substring would throw.
            String encryptedSegment = sep.substring(start, start + chunkSize);
            char[] charArray = encryptedSegment.toCharArray();

            int i = 0;
            do
            {
                // Cycles through seven values by character position within the chunk, so position
                // 0 and position 7 use the same value, and the cycle restarts at the start of
                // every chunk.
                int key = (i % 7) == 0 ? 93
                        : (i % 7) == 1 ? 103
                        : (i % 7) == 2 ? 5
                        : (i % 7) == 3 ? 90
                        : (i % 7) == 4 ? 48
                        : (i % 7) == 5 ? 89
                        : 105;
                // Each character is XORed with the block key combined with the positional value;
                // applying the same XOR again would restore the original character.
                charArray[i] = (char) (charArray[i] ^ (XOR_KEY ^ key));
                i++;
            } while (i < charArray.length);

            // Interning makes equal decoded texts share one String instance with any matching
            // literal.
            String intern = new String(charArray).intern();
            // resultIndex keeps counting across both blocks, so the strings of the second block
            // are stored after those of the first.
            result[resultIndex++] = intern;
            start += chunkSize;

            // After the chunk, start points at the character that follows it. Example: the first
            // chunk covers 0 to 5, start becomes 6, the character at 6 gives the next length, and
            // the loop's increment moves on to 7.
            if (start < sepLen)
            {
                // The character value itself is used as the length of the next chunk.
                chunkSize = sep.charAt(start);
            } else if (!secondSegment)
            {
                // Continue with the second encoded block, which uses another key
                sep = "";
                // Resetting start to -1 and the chunk size to 4 makes the second block decode from
                // its own first character with key 53, using the same length-after-chunk scheme.
                sepLen = sep.length();
                chunkSize = 4;
                XOR_KEY = 53;
                start = -1;
                secondSegment = true;
            } else
            {
                // Ending the second block ends decoding; there is no third block.
                break;
            }
        }

        return result;
    }

    // Create a caption row (left-aligned caption)
    public static JPanel createCaptionRow(PropertyMap controlMap, String tag, String captionText)
    {
        // Unlike the other rows, this one uses a horizontal BoxLayout and holds only the caption,
        // with no input control.
        JPanel captionRow = new JPanel();
        captionRow.setLayout(new BoxLayout(captionRow, BoxLayout.X_AXIS));
        TitledLabel lbl = new TitledLabel(captionText, SwingConstants.LEFT);
        // The caption's title font is set through TitledLabel rather than setFont.
        lbl.setTitleFont(new Font(fontName, Font.PLAIN, smallFontSize));  // 11               
        lbl.setHorizontalTextPosition(SwingConstants.LEFT);
        captionRow.add(lbl);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        // Wrapping the existing border in a compound border keeps the look-and-feel border and
        // adds 5 pixels of empty space on the right; the content labels and text fields below do
        // the same.
        lbl.setBorder(BorderFactory.createCompoundBorder(lbl.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));

        // Registers the row panel and its caption under the same prefix-plus-tag keys that the
        // grid-based rows use for their panel and caption.
        controlMap.put(stringTable[2] + tag, captionRow);
        controlMap.put(stringTable[10] + tag, lbl);
        return captionRow;
    }

    /**
     * Caption in column 0 and an initially empty label in column 1; callers fill that label later
     * through the control map.
     */
    public static JPanel createLabeledCaption(PropertyMap controlMap, String tag, String captionText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // This GridBagConstraints instance is replaced before use; the placements come from
        // createConstraints.
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label
        TitledLabel captionLabel = new TitledLabel(captionText, SwingConstants.LEFT);
        captionLabel.setTitleFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // The caption takes its preferred size here; no width is forced on it, unlike the captions
        // of the fixed-width rows.
        panel.add(captionLabel, createConstraints(0));

        // Create the empty content label
        constraints = createConstraints(1);
        JLabel contentLabel = new JLabel("", SwingConstants.LEFT);
        contentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        contentLabel.setBorder(BorderFactory.createCompoundBorder(contentLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(contentLabel, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, contentLabel);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }        

    /**
     * Same layout as createLabeledCaption, but with a plain JLabel caption of fixed size instead
     * of a TitledLabel.
     */
    public static JPanel createTitledLabelRow(PropertyMap controlMap, String tag, String labelText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));  //11
        // Width is Math.round(58 * 1.5) = 87 and height is rowHeight 23; the minimum is set equal
        // so GridBagLayout does not shrink the caption below that when space is short.
        captionLabel.setPreferredSize(new Dimension((int) Math.round(labelWidth * 1.5), rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel, createConstraints(0));

        constraints = createConstraints(1);
        JLabel contentLabel = new JLabel("", SwingConstants.LEFT);
        contentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        contentLabel.setBorder(BorderFactory.createCompoundBorder(contentLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(contentLabel, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, contentLabel);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    /**
     * When cell is null a new Config is created, so the row always has a label, a control and a
     * button to place.
     */
    public static JPanel createEditableRow(PropertyMap controlMap, String tag, String labelText, Config cell)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        Config myEditor = null;
        GridBagConstraints constraints = new GridBagConstraints();
        // Create a new progress bar renderer if one was not provided.
        if (cell != null)
        {
            myEditor = cell;
        } else
        {
            myEditor = new Config();
        }
        
        // Create the caption label for the row.
        JLabel captionLabel = myEditor.getLabel();
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize)); //11               
        // 3 * labelWidth = 174 pixels wide, twice the titled-label row's width; Math.round here
        // only converts the int result back to an int.
        captionLabel.setPreferredSize(new Dimension(Math.round(3 * labelWidth), rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        captionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.add(captionLabel, createConstraints(0));

        // Add the editor's main component
        constraints = createConstraints(1);
        // The Config's control goes into column 1, the only column that receives extra width, so
        // it stretches with the row.
        panel.add(myEditor.getControl(), constraints);

        // Add the editor's button
        constraints = createConstraints(2);
        panel.add(myEditor.getButton(), constraints);

        controlMap.put(stringTable[2] + tag, panel);
        // The Config is stored whole, so callers reach its control through it rather than through
        // a separate control entry.
        controlMap.put(stringTable[15] + tag, myEditor);
        controlMap.put(stringTable[10] + tag, captionLabel);
        controlMap.put(stringTable[4] + tag, myEditor.getButton());
        return panel;
    }

    // Create a row with a text box   
    public static JPanel createTextFieldRow(Application application, PropertyMap controlMap, String tag, String labelText, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        // Only this row also caps the caption's maximum size, although GridBagLayout itself does
        // not consult maximum sizes.
        captionLabel.setMaximumSize(captionLabel.getPreferredSize());
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // Passes true for the focus listener and false for editable, so the field is read-only;
        // alignment 11 is SwingConstants.TRAILING, and isOptional decides whether a validation
        // hint is added.
        JTextField textField = createTextField(application, true, false, isOptional, 11, null);
        panel.add(textField, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    public static JPanel createCustomRow(Application application, PropertyMap controlMap, String tag, String labelText, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // The combo's settings are fixed here; none of the row's parameters change them.
        StyledComboBox valueTextField = new StyledComboBox(Messages.NONE, false, FieldKind.POSITION3, AccessState.ENABLED, null);
        panel.add(valueTextField, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        // Stored under its own prefix rather than the generic control prefix the text-based rows
        // use.
        controlMap.put(stringTable[19] + tag, valueTextField);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    /**
     * Builds the text fields shared by most rows; alignment is a SwingConstants value (10 is
     * LEADING, 11 is TRAILING) and the font is applied only when one is given.
     */
    public static JTextField createTextField(final Application application, boolean hasFocusListener, boolean isEditable, boolean hasHint, int alignment, Font font)
    {
        // Fifteen columns set the field's preferred width; inside a row, column 1's fill and
        // weight still stretch it.
        JTextField textField = new JTextField(15);
        if (hasFocusListener)
        {
            // The listener receives both the field and the application instance passed in by the
            // caller.
            textField.addFocusListener(new FieldFocusListener(textField, application));
        }
        textField.setHorizontalAlignment(alignment);
        if (font != null)
        {
            if (font == null)
            {
                font = new Font(stringTable[0], Font.BOLD, 12);
            }
            textField.setFont(font);
        }
        textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        // Callers choose editability; the plain text row and the hidden-button row pass false,
        // while the button and toggle caption rows pass true.
        textField.setEditable(isEditable);
        if (hasHint)
        {
            // The binder is built on the field with a message looked up by key through
            // Messages.get and an empty second text; the reference is not kept.
            ValidationBinder myHint = new ValidationBinder(textField, Messages.get(stringTable[3]), "");
        }
        return textField;
    }

    
    // Row with a text field and a hidden button on the side.
    public static JPanel createTextFieldWithButtonRow(PropertyMap controlMap, String tag, String labelText, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // The field gets no focus listener and is read-only; only its hint depends on isOptional.
        JTextField textField = createTextField(Application.getInstance(), false, false, isOptional, 11, null);
        panel.add(textField, constraints);

        // Create the button on the side.
        constraints = createConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        // The side button has a fixed 23 by 23 preferred, minimum and maximum size and stays
        // hidden until a caller looks it up through the control map and shows it.
        button.setVisible(false);
        panel.add(button, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        controlMap.put(stringTable[10] + tag, captionLabel);
        controlMap.put(stringTable[4] + tag, button);
        return panel;
    }

    public static JPanel createToggleFieldRow(PropertyMap controlMap, String tag, String labelText, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // isOptional controls both the focus listener and the hint here, while the field stays
        // read-only.
        JTextField textField = createTextField(Application.getInstance(), isOptional, false, isOptional, 11, null);
        panel.add(textField, constraints);

        // Create the button on the side.
        constraints = createConstraints(2);
        // Same layout as the button row above but with a JToggleButton, so the side control keeps
        // a selected state.
        JToggleButton button = new JToggleButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        panel.add(button, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        controlMap.put(stringTable[10] + tag, captionLabel);
        controlMap.put(stringTable[4] + tag, button);
        return panel;
    }

    // Row with a spinner input mechanism, e.g. for integer values. Provides a hidden toggle button.
    public static JPanel createSpinnerToggleRow(PropertyMap controlMap, String tag, String labelText, int defaultValue, int minValue, int maxValue, int stepValue)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        // This caption's font name comes from a different table entry than fontName.
        captionLabel.setFont(new Font(stringTable[21], Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(JTextField.CENTER);
        // SpinnerNumberModel requires minValue <= defaultValue <= maxValue and throws
        // IllegalArgumentException otherwise; stepValue is the amount added or removed per arrow
        // click.
        spinner.setModel(new SpinnerNumberModel(defaultValue, minValue, maxValue, stepValue));
        panel.add(spinner, constraints);

        // Create the button on the side.
        constraints = createConstraints(2);
        JToggleButton button = new JToggleButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        panel.add(button, constraints);

        // All four keys use prefixes that differ from those of the other spinner row, so lookups
        // for this row must use this set.
        controlMap.put(stringTable[9] + tag, panel);
        controlMap.put(stringTable[7] + tag, spinner);
        controlMap.put(stringTable[11] + tag, captionLabel);
        controlMap.put(stringTable[22] + tag, button);
        return panel;
    }

    // Row with a spinner input mechanism, e.g. for integer values.
    public static JPanel createSpinnerRow(PropertyMap controlMap, String tag, String labelText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // No model is set, so the spinner keeps JSpinner's default number model.
        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(JTextField.CENTER);
        panel.add(spinner, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, spinner);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    // Row with a slider
    public static JPanel createSliderRow(PropertyMap controlMap, String tag, String labelText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // Range 1 to 10 with JSlider's default starting value, the midpoint.
        JSlider slider = new JSlider(1, 10);

        panel.add(slider, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, slider);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    // Row with a slider using the custom slider UI; the initial value is stored in the control map
    public static JPanel createSliderRowWithValue(PropertyMap controlMap, String tag, String labelText, int initialValue)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        // Range 1 to 100; initialValue is not applied to the slider itself, only stored in the
        // map.
        JSlider slider = new JSlider(1, 100);
        slider.setUI(new CustomSliderUI(slider));
        panel.add(slider, constraints);

        // Unlike the other rows, this key's entry holds the int passed in rather than the row
        // panel.
        controlMap.put(stringTable[2] + tag, initialValue);
        controlMap.put(stringTable[5] + tag, slider);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    /**
     * The caption is a flat JToggleButton that holds a label in a BorderLayout, so the caption can
     * be clicked and keep a selected state.
     */
    public static JPanel createToggleButtonRow(PropertyMap controlMap, String tag, String labelText, String tooltip, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Any exception while building is logged and the panel is still returned, possibly with
        // only some of its parts and map entries in place.
        try
        {
            GridBagConstraints constraints = new GridBagConstraints();

            // Create the caption toggle button.
            JToggleButton fieldPanel = new JToggleButton("");
            fieldPanel.setIconTextGap(0);
            fieldPanel.setLayout(new BorderLayout());
            JLabel label = new JLabel(labelText);
            label.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
            // The label's BorderLayout position is taken from a table entry.
            fieldPanel.add(label, stringTable[20]);
            panel.add(fieldPanel, createConstraints(0));

            // Create the container for the field parts.
            constraints = createConstraints(1);
            fieldPanel.setHorizontalAlignment(SwingConstants.RIGHT);
            fieldPanel.setToolTipText(tooltip);
            fieldPanel.setMargin(new Insets(0, 0, 0, 0));
            fieldPanel.setBorderPainted(false);
            fieldPanel.setFocusPainted(false);
            // Turning off the border, focus ring and content fill makes the toggle look like a
            // plain caption.
            fieldPanel.setContentAreaFilled(false);
            fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            fieldPanel.setPreferredSize(new Dimension(labelWidth, rowHeight));
            fieldPanel.setMinimumSize(fieldPanel.getPreferredSize());
            // This field is editable, and isOptional controls both its focus listener and its
            // hint.
            JTextField textField = createTextField(Application.getInstance(), isOptional, true, isOptional, 11, null);
            panel.add(textField, constraints);

            controlMap.put(stringTable[2] + tag, panel);
            controlMap.put(stringTable[5] + tag, textField);
            // The caption button is registered under its own prefix; this row stores no separate
            // caption label entry.
            controlMap.put(stringTable[6] + tag, fieldPanel);
        } catch (Exception e)
        {
            AppLog.logger.error(e.getLocalizedMessage());
        }

        return panel;
    }

    /**
     * size is the grid height of the text area column, so the area can span more grid rows than
     * the one-row caption beside it.
     */
    public static JPanel createTextAreaRow(PropertyMap controlMap, String tag, String labelText, String tooltip, int size, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption toggle button.
        JToggleButton button = new JToggleButton("");
        button.setIconTextGap(0);
        button.setLayout(new BorderLayout());
        JLabel label = new JLabel(labelText);
        label.setFont(new Font(fontName, Font.PLAIN, smallFontSize));

        // As in createToggleButtonRow, the label's BorderLayout position comes from a table entry.
        button.add(label, stringTable[12]);

        button.setHorizontalAlignment(SwingConstants.RIGHT);
        // Vertical alignment and text position are set to top so the caption lines up with the top
        // of a multi-line area.
        button.setVerticalAlignment(SwingConstants.TOP);
        button.setVerticalTextPosition(SwingConstants.TOP);

        button.setToolTipText(tooltip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        // The 8-pixel top border lowers the caption toward the first line of the text area.
        button.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        button.setPreferredSize(new Dimension(labelWidth, rowHeight));
        button.setMinimumSize(button.getPreferredSize());

        // Height 1 keeps the caption in a single grid row while the area spans size rows.
        panel.add(button, createConstraintsWithHeight(0, 1));

        // Create the container for the text area
        constraints = createConstraintsWithHeight(1, size);
        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font(fontName, Font.PLAIN, 12));
        // Lines wrap at word boundaries, which together with the disabled horizontal scroll bar
        // keeps text inside the width.
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Preferred size is 58 by 46 (rowHeight 23 times 2); column 1's weight still stretches it
        // to the available width.
        scrollPane.setPreferredSize(new Dimension(labelWidth, rowHeight * 2));
        textArea.setEditable(true);
        panel.add(scrollPane, constraints);
        if (isOptional)
        {
            // The hint is attached to the text area itself, not the scroll pane, with a message
            // looked up from its own key.
            ValidationBinder myHint = new ValidationBinder(textArea, Messages.get(stringTable[14]), "");
        }

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[16] + tag, textArea);
        controlMap.put(stringTable[17] + tag, button);

        return panel;
    }

    /**
     * The caption is a flat JButton with text on the left and content aligned right, so the
     * caption can react to clicks.
     */
    public static JPanel createButtonFieldRow(PropertyMap controlMap, String tag, String labelText, String tooltip, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Caption button of the row.
        JButton fieldPanel = new JButton(labelText);
        fieldPanel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        fieldPanel.setHorizontalTextPosition(SwingConstants.LEFT);
        fieldPanel.setHorizontalAlignment(SwingConstants.RIGHT);
        fieldPanel.setToolTipText(tooltip);
        fieldPanel.setMargin(new Insets(0, 0, 0, 0));
        fieldPanel.setBorderPainted(false);
        fieldPanel.setFocusPainted(false);
        fieldPanel.setContentAreaFilled(false);
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fieldPanel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        fieldPanel.setMinimumSize(fieldPanel.getPreferredSize());
        constraints = createConstraints(0);
        panel.add(fieldPanel, constraints);

        // Create the container for the text box
        constraints = createConstraints(1);
        // Alignment 10 is SwingConstants.LEADING, unlike the TRAILING (11) used by the other
        // caption rows.
        JTextField textField = createTextField(Application.getInstance(), isOptional, true, isOptional, 10, null);
        panel.add(textField, constraints);

        // Create the button on the side.
        constraints = createConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        panel.add(button, constraints);
        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        controlMap.put(stringTable[6] + tag, fieldPanel);
        controlMap.put(stringTable[4] + tag, button);
        return panel;
    }

    /**
     * Same three columns as the button row, but with a plain caption label and a centered field.
     */
    public static JPanel createFieldButtonRow(PropertyMap controlMap, String tag, String labelText, String tooltip, boolean isOptional)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the field parts.
        constraints = createConstraints(1);
        JTextField textField = createTextField(Application.getInstance(), isOptional, true, isOptional, SwingConstants.CENTER, null);
        panel.add(textField, constraints);

        // Create the button on the side.
        constraints = createConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        panel.add(button, constraints);
        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        // No caption entry is stored for this row, so the label cannot be looked up through the
        // map.
        controlMap.put(stringTable[4] + tag, button);
        return panel;
    }

    // Creates a row with a combobox
    public static JPanel createComboRow(PropertyMap controlMap, String tag, String labelText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        //Create the container for the field parts.
        constraints = createConstraints(1);
        // The five choices come from table entries in this order, and the first is selected at
        // start.
        String itemsName[] = {stringTable[25], stringTable[8], stringTable[23], stringTable[18], stringTable[1]};
        // A raw JComboBox is built from the String array, so its items are those strings.
        JComboBox combo = new JComboBox(itemsName);
        combo.setSelectedIndex(0);

        combo.setFont(new Font(fontName, Font.BOLD, 12));
        panel.add(combo, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[26] + tag, combo);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    // Creates a row with a read-only text field
    public static JPanel createReadOnlyFieldRow(PropertyMap controlMap, String tag, String labelText)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the caption label for the row.
        JLabel captionLabel = new JLabel(labelText, SwingConstants.LEFT);
        captionLabel.setFont(new Font(fontName, Font.PLAIN, smallFontSize));
        captionLabel.setPreferredSize(new Dimension(labelWidth, rowHeight));
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        panel.add(captionLabel, createConstraints(0));

        // Create the container for the text
        constraints = createConstraints(1);
        JTextField textField = new JTextField();
        textField.setFont(new Font(fontName, Font.BOLD, 12));
        // The field is bold 12-point, centered and read-only.
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        textField.setEditable(false);
        panel.add(textField, constraints);

        controlMap.put(stringTable[2] + tag, panel);
        controlMap.put(stringTable[5] + tag, textField);
        controlMap.put(stringTable[10] + tag, captionLabel);
        return panel;
    }

    /**
     * Column 1 alone gets weightx 1, so it takes all extra width; columns 0 and 2 keep their
     * preferred widths. Column 0 also gets labelInsets and all others get no insets.
     */
    public static GridBagConstraints createConstraints(int column)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.ipady = 0;
        constraints.ipadx = 0;
        // Column 1 anchors EAST and every other column WEST; with fill BOTH the anchor only
        // matters when the cell cannot be filled.
        constraints.anchor = column == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
        constraints.fill = column == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH;
        constraints.insets = column == 0 ? labelInsets : noInsets;
        constraints.weightx = column == 1 ? 1 : 0;
        // weighty 1 for every column lets all cells share extra height equally.
        constraints.weighty = 1;
        return constraints;
    }

    /**
     * Same settings as createConstraints apart from gridheight, which lets one cell span several
     * grid rows, as in the text area row.
     */
    public static GridBagConstraints createConstraintsWithHeight(int column, int height)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = height;
        constraints.ipady = 0;
        constraints.ipadx = 0;
        constraints.anchor = column == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
        constraints.fill = column == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH;
        constraints.insets = column == 0 ? labelInsets : noInsets;
        constraints.weightx = column == 1 ? 1 : 0;
        constraints.weighty = 1;
        return constraints;
    }

    // Refills the comparison table with the item's first two measurements and resizes its panel.
    public static float fillComparisonTable(Shape pipelineItem, JTable comparisonTable, PropertyMap controlMap)
    {
        float anotherFoo = 0f;               // 'return' float
        float fooMeasurement = 0.0F;
        float offset = 0.0f;
        float height;
        DefaultTableModel comparisonTableModel = (DefaultTableModel) comparisonTable.getModel();
        // The result is used only as a flag for the row-removal loop below.
        Diagnostics[] epl = ComponentSpec.getModels();

        // Remove all rows; the first removal is unconditional when epl is set
        int row = comparisonTableModel.getRowCount() - 1;
        boolean removeFirst = epl != null;
        while (removeFirst || row >= 0)
        {
            removeFirst = false;
            // Removes from the last row down, so the indexes of rows not yet removed do not shift.
            comparisonTableModel.removeRow(row);
            row--;
        }

        int index = 0;
        Point33 foo = null;
        Point33 bar = null;
        fooMeasurement = 0;
        // Fixed sizes for the panel height: offset 34 plus two rows of 20 gives 74 pixels.
        height = 20;
        offset = 34;
        anotherFoo = 0;
        // The item is updated before its points are read, so the table shows the current values.
        pipelineItem.update();
        // Points are fetched by index with false as the second argument; a null first point leaves
        // the table empty.
        foo = pipelineItem.getPoint(index, false);
        if (foo != null)
        {
            AppContext3 myAppContext = AppContext3.getInstance();
            String fooName = Painter.format(foo, pipelineItem.getUnit(), myAppContext.getSettings());
            String marksCount = String.valueOf(index + 1);    // One-based for the comparison table
            // The first row's value is the formatted 0 from fooMeasurement.
            String value = CollectionUtils.format(fooMeasurement);
            comparisonTableModel.addRow(new Object[]{marksCount, fooName, value});

            index = 1;
            bar = pipelineItem.getPoint(index, false);
            if (bar != null)
            {
                fooName = Painter.format(bar, pipelineItem.getUnit(), myAppContext.getSettings());
                // The second row's value is the distance between the first and second points, cast
                // to float before formatting.
                value = CollectionUtils.format((float) MathUtil.distance(foo, bar));
                comparisonTableModel.addRow(new Object[]{marksCount, fooName, value});
            }
        }

        // Both components are looked up with fixed table keys and no tag; if either is missing,
        // the cast yields null and the calls below throw.
        JScrollPane scrollContainer = (JScrollPane) controlMap.get(stringTable[24]);
        JPanel annotationsPanel = (JPanel) controlMap.get(stringTable[13]);

        // Resize the annotations panel
        int neededSize = (int) offset + (2 * (int) height);
        Rectangle panelSize = annotationsPanel.getBounds();
        // Integer.MAX_VALUE width lets a box-style parent give the panel any width, while the
        // height is fixed at neededSize.
        annotationsPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, neededSize));
        annotationsPanel.setMaximumSize(new Dimension(annotationsPanel.getPreferredSize()));

        // Only the height changes: x, y and width are kept from the panel's current bounds, and
        // the scroll container gets the same rectangle.
        annotationsPanel.setBounds(panelSize.x, panelSize.y, panelSize.width, neededSize);
        scrollContainer.setBounds(panelSize.x, panelSize.y, panelSize.width, neededSize);

        // Highlight and scroll to the comparison table row of the current item
        index = pipelineItem.getSelectedIndex();
        // -1 means no selection; any other index is selected and scrolled into view, so it must be
        // a valid row of the refilled table.
        if (index > -1)
        {
            comparisonTable.setRowSelectionInterval(index, index);
            scrollCellToVisible(comparisonTable, index, 0);
        }
        return anotherFoo;
    }

    /**
     * Does nothing when the table is null; otherwise it replaces all rows with one row per
     * registry node that has content.
     */
    public static void fillTableFromProject(DocumentRegistry pPrefs, JTable comparisonTable)
    {
        int nRow = 0;
        Diagnostics[] epl = ComponentSpec.getModels();
        if (comparisonTable == null)
        {
            return;
        }
        DefaultTableModel myModel = (DefaultTableModel) comparisonTable.getModel();
        // setRowCount(0) removes every existing row at once.
        myModel.setRowCount(0);

        // The first entry is read without checking when epl is set
        Iterator<Map.Entry<String, RegistryNode>> it = pPrefs.getNodes().entrySet().iterator();
        boolean readFirst = epl != null;
        while (readFirst || it.hasNext())
        {
            readFirst = false;
            Map.Entry<String, RegistryNode> entry = it.next();
            // The counter goes up for every entry visited, including skipped ones, so numbers can
            // have gaps. Example: entries A with content, B with null content and C with content
            // give rows "1" for A and "3" for C.
            nRow++;

            String myName = entry.getKey();
            RegistryNode myEntry = entry.getValue();
            if (myEntry != null && myEntry.getContent() != null)
            {
                String mstrRow = String.valueOf(nRow);
                // Each row holds the counter, the entry key and an empty third column.
                myModel.addRow(new Object[]{mstrRow, myName, ""});
            }
        }
    }

    /**
     * Scrolls only when the table sits directly in a JViewport, as it does inside a JScrollPane;
     * otherwise it returns without scrolling.
     */
    public static void scrollCellToVisible(JTable table, int rowIndex, int vColIndex)
    {
        if (!(table.getParent() instanceof JViewport))
        {
            return;
        }
        // With true, the rectangle includes the cell's spacing, so the whole cell is brought into
        // view.
        Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
        rect.setLocation(rect.x, rect.y);
        table.scrollRectToVisible(rect);
    }

    /**
     * Installs the custom UI with a null formatter.
     */
    public static void installSliderUi(JSlider slider)
    {
        installSliderUiWithLabels(slider, null);
    }
    
    public static void installSliderUiWithLabels(JSlider slider, Function<Integer, String> olabels)
    {
        // The UI is installed on the slider before the formatter is passed to it, so the formatter
        // goes to the UI that is currently in use.
        CustomSliderUI myUI = new CustomSliderUI(slider);
        slider.setUI(myUI);
        myUI.setFormatter(olabels);
        
    }
}
