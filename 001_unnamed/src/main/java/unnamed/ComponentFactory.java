/*
 * Builds Swing form rows and fills result tables for the rest of the program. Most row builders
 * make a GridBagLayout panel with a label in column 0, an editor in column 1 and sometimes a
 * fixed-size hidden button in column 2. Each builder registers its pieces in the caller's
 * PropertyMap under keys formed from an entry of the static string table plus the caller's key, so
 * other code can look them up later. fillResultTable reads the scroll pane and panel it resizes
 * back out of that map. The string table is filled during class initialization, and the default
 * font name is taken from it.
 */
package unnamed;

import geometry.Point2;
import geometry.Point33;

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

public class ComponentFactory {

   /**
    * Must stay the first static field that other fields read, because defaultFontName is
    * initialized from strings[3] in declaration order. Indexes 0 to 26 are read below, matching
    * the array length of 27 set in decodeStrings.
    */
   private static final String[] strings = decodeStrings();
   public static int gap = 5;
   /**
    * Computed once at class initialization from gap's value then (2 × 5 = 10). Assigning gap later
    * does not update it.
    */
   public static int doubleGap = 2 * gap;
   public static Dimension smallSize = new Dimension(150, 200);
   public static Dimension windowSize = new Dimension(600, 500);
   public static Dimension dialogSize = new Dimension(315, 445);
   public static Dimension minSize = null;
   public static Dimension maxSize = null;
   /**
    * Derived from dialogSize at class load: 315 wide and 445 − 5 = 440 high. Later changes to
    * dialogSize or gap are not reflected.
    */
   public static Dimension contentSize = new Dimension(dialogSize.width, dialogSize.height - gap);
   public static int mode = 0;
   public static int columnWidth = 55;
   public static int rowHeight = 23;
   public static int iconSize = 22;
   public static int padding = 8;
   /**
    * Column 0 (the label) gets 2 pixels on the left and 5 on the right. gridConstraints picks
    * between this and zeroInsets.
    */
   private static final Insets labelInsets = new Insets(0, 2, 0, 5);
   private static final Insets zeroInsets = new Insets(0, 0, 0, 0);
   private static final Insets topInsets = new Insets(5, 0, 5, 5);
   private static final Insets rightInsets = new Insets(5, 5, 5, 0);
   private static final int fieldWidth = 58;
   /**
    * Taken from the string table. Most builders create their fonts from this name;
    * buildReadOnlyFieldButtonRow uses strings[4] instead.
    */
   private static final String defaultFontName = strings[3];
   private static final int smallFontSize = 11;
   static Color background = null;

   /**
    * Fills a 27-slot table one chunk at a time, reading up to two data passes. The first pass uses
    * key 7 and the second uses key 68. Each decoded chunk is interned and stored at the next
    * index. The method returns as soon as the current data is empty, or after the second pass
    * ends.
    */
   private static String[] decodeStrings() {
      String[] local = new String[27];
      int ix = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 3;
      int position = -1;
      int key = 7;
      boolean secondPart = false;

      // decodes the string table chunk by chunk, the second part with another key
      while (true) {
         // Moves past the length character read on the previous step. On the first pass through
         // the loop this moves from -1 to 0. For example, the first chunk is chars 0 to 2,
         // position becomes 3, and the char at 3 sets the next length; that chunk then starts at
         // 4.
         position++;
         if (data.isEmpty()) return local;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int n = 0;
         do {
            // Each char is XORed with the key XORed with a constant chosen by n % 7, where n is
            // the index inside the chunk. The constant pattern therefore restarts at the start of
            // every chunk.
            chars[n] = (char) (chars[n] ^ (key ^ switch (n % 7) {
               case 0 -> 11;
               case 1 -> 16;
               case 2 -> 118;
               case 3 -> 122;
               case 4 -> 104;
               case 5 -> 44;
               default -> 11;
            }));
            n++;
         } while (n < chars.length);
         // ix only grows, so more than 27 chunks across both passes would throw
         // ArrayIndexOutOfBoundsException.
         local[ix++] = new String(chars).intern();

         position += chunkLength;
         if (position < dataLength) {
            // The character right after a chunk is read as a number, and that number is the length
            // of the next chunk.
            chunkLength = data.charAt(position);
            continue;
         }
         // After the second pass ends, the table is complete. After the first pass, the state is
         // reset to read the second data with key 68.
         if (secondPart) {
            return local;
         }
         data = "";
         dataLength = "".length();
         chunkLength = 3;
         position = -1;
         key = 68;
         secondPart = true;
      }
   }

   /**
    * Uses a BoxLayout row instead of a grid and holds only the titled label. The panel is
    * registered under the strings[8] prefix and the label under strings[17].
    */
   public static JPanel buildBoxedLabel(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel();
      rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
      TitledLabel toggleIconLabel = new TitledLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setTitleFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      rowPanel.add(toggleIconLabel);
      toggleIconLabel.setHorizontalAlignment(SwingConstants.LEFT);
      // Wraps the label's existing border in a compound border that adds 5 pixels of empty space
      // on the right.
      toggleIconLabel.setBorder(
              BorderFactory.createCompoundBorder(toggleIconLabel.getBorder(), BorderFactory.createEmptyBorder(0,
                      0, 0, 5)));
      props.put(strings[8] + key, rowPanel);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * Same row shape as buildFixedLabel, but the left cell is a TitledLabel with no fixed size. The
    * right cell is an empty JLabel to be filled in later. It registers three entries: the row, the
    * value label and the title label.
    */
   public static JPanel buildLabelledLabelPair(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      TitledLabel toggleIconLabel = new TitledLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setTitleFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JLabel toggleIcon = new JLabel("", javax.swing.SwingConstants.LEFT);
      toggleIcon.setHorizontalAlignment(SwingConstants.LEFT);
      toggleIcon.setBorder(
              BorderFactory.createCompoundBorder(toggleIcon.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * The title label is fixed at 87 pixels wide and rowHeight high. Its minimum size equals its
    * preferred size, so GridBagLayout will not shrink it below that.
    */
   public static JPanel buildFixedLabel(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension((int) Math.round(87), rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JLabel toggleIcon = new JLabel("", javax.swing.SwingConstants.LEFT);
      toggleIcon.setHorizontalAlignment(SwingConstants.LEFT);
      toggleIcon.setBorder(
              BorderFactory.createCompoundBorder(toggleIcon.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * A null config is replaced by a new Config. The label, control and button placed in columns 0
    * to 2 all come from that Config. The Config itself is registered under the strings[9] prefix,
    * so callers can reach the whole field through one key.
    */
   public static JPanel buildControlRow(PropertyMap props, String key, String title, Config config) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      Config field = null;
      if (config != null) {
         field = config;
      } else {
         field = new Config();
      }
      GridBagConstraints gbc = new GridBagConstraints();
      JLabel toggleIconLabel = field.getLabel();
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      // The label is 174 pixels wide here, twice the fixed label width used in buildFixedLabel.
      toggleIconLabel.setPreferredSize(new Dimension(Math.round(174), rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      rowPanel.add(field.getControl(), gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      rowPanel.add(field.getButton(), gbc3);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[9] + key, field);
      props.put(strings[17] + key, toggleIconLabel);
      props.put(strings[20] + key, field.getButton());
      return rowPanel;
   }

   /**
    * The text field gets a focus listener bound to the passed Application, is not editable, and
    * uses alignment 11 (SwingConstants.TRAILING). sx only controls whether validation is attached.
    */
   public static JPanel buildTextRow(Application i, PropertyMap props, String key, String title, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      // Unlike the other rows, the label's maximum size is pinned too, so its width stays at
      // fieldWidth (58) in every direction.
      toggleIconLabel.setMaximumSize(toggleIconLabel.getPreferredSize());
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = createTextField(i, true, false, sx, 11, (Font) null);
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * Column 1 holds a StyledComboBox rather than a text field. The combo is registered under the
    * strings[13] prefix, so callers must use that prefix, not strings[12], to find it.
    */
   public static JPanel buildStatusRow(Application i, PropertyMap witness, String key, String title, boolean x4) {
      JPanel toggleButton = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      JLabel deviationsPanel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      deviationsPanel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      deviationsPanel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      deviationsPanel.setMinimumSize(deviationsPanel.getPreferredSize());
      deviationsPanel.setHorizontalTextPosition(SwingConstants.LEFT);
      toggleButton.add(deviationsPanel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      StyledComboBox jDeviationScrollPane = new StyledComboBox(Messages.NONE, false, FieldKind.POSITION3,
                                                               AccessState.ENABLED, null);
      toggleButton.add(jDeviationScrollPane, gbc2);
      witness.put(strings[8] + key, toggleButton);
      witness.put(strings[13] + key, jDeviationScrollPane);
      witness.put(strings[17] + key, deviationsPanel);
      return toggleButton;
   }

   /**
    * Creates a 15-column field. The focus listener is added only when eventFocusListener is true.
    * alignment must be a valid JTextField constant: 0 is CENTER, 10 is LEADING and 11 is TRAILING.
    * Any other value makes setHorizontalAlignment throw IllegalArgumentException.
    */
   public static JTextField createTextField(Application i, boolean eventFocusListener, boolean editable, boolean sx,
                                            int alignment, Font font) {
      JTextField retval = new JTextField(15);
      if (eventFocusListener) {
         retval.addFocusListener(new FieldFocusListener(retval, i));
      }

      retval.setHorizontalAlignment(alignment);
      // Only a non-null font is applied. Callers in this class pass null, so their fields keep the
      // look-and-feel default font.
      if (font != null) {
         retval.setFont(font != null ? font : new Font(defaultFontName, Font.BOLD, 12));
      }

      retval.setBorder(BorderFactory.createCompoundBorder(retval.getBorder(), BorderFactory.createEmptyBorder(0, 0,
                                                                                                              0, 5)));
      retval.setEditable(editable);
      // When sx is true, a ValidationBinder is created around the field with a message looked up
      // from strings[2]. Its return value is not kept.
      if (sx) {
         new ValidationBinder(retval, Messages.get(strings[2]), "");
      }

      return retval;
   }

   /**
    * Uses its own key prefixes (15, 1, 10 and 6) instead of the 8/12/17/20 set used by the other
    * rows. Lookups for this row must use those prefixes. The field never gets a focus listener and
    * is not editable.
    */
   public static JPanel buildReadOnlyFieldButtonRow(PropertyMap props, String key, String title, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(strings[4], Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = createTextField(Application.getInstance(), false, false, sx, 11, (Font) null);
      rowPanel.add(toggleIcon, gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      JButton toggleIcon2 = new JButton("");
      // The column-2 button is square, rowHeight × rowHeight (23 × 23), fixed by matching minimum
      // and maximum sizes. It starts hidden, so the row shows only a label and a field until a
      // caller makes the button visible.
      toggleIcon2.setPreferredSize(new Dimension(rowHeight, rowHeight));
      toggleIcon2.setMinimumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setMaximumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setVisible(false);
      rowPanel.add(toggleIcon2, gbc3);
      props.put(strings[15] + key, rowPanel);
      props.put(strings[1] + key, toggleIcon);
      props.put(strings[10] + key, toggleIconLabel);
      props.put(strings[6] + key, toggleIcon2);
      return rowPanel;
   }

   /**
    * Here sx drives both the focus listener and the validation on the read-only field. The hidden
    * button in column 2 is a JToggleButton registered under strings[20].
    */
   public static JPanel buildToggleFieldRow(PropertyMap props, String key, String title, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = createTextField(Application.getInstance(), sx, false, sx, 11, (Font) null);
      rowPanel.add(toggleIcon, gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      JToggleButton toggleIcon2 = new JToggleButton("");
      toggleIcon2.setPreferredSize(new Dimension(rowHeight, rowHeight));
      toggleIcon2.setMinimumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setMaximumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setVisible(false);
      rowPanel.add(toggleIcon2, gbc3);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      props.put(strings[20] + key, toggleIcon2);
      return rowPanel;
   }

   /**
    * The four ints go straight to SpinnerNumberModel as (value, minimum, maximum, stepSize). For
    * example, (5, 0, 10, 1) starts at 5 and steps by 1 within 0 to 10. The model throws
    * IllegalArgumentException unless minimum ≤ value ≤ maximum.
    */
   public static JPanel buildSpinnerRow(PropertyMap registry, String id, String label, int minVal, int minVal2,
                                        int maxVal, int initial) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(label, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JSpinner toggleIcon = new JSpinner();
      ((JSpinner.DefaultEditor) toggleIcon.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
      toggleIcon.setModel(new SpinnerNumberModel(minVal, minVal2, maxVal, initial));
      rowPanel.add(toggleIcon, gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      JToggleButton toggleIcon2 = new JToggleButton("");
      toggleIcon2.setPreferredSize(new Dimension(rowHeight, rowHeight));
      toggleIcon2.setMinimumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setMaximumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setVisible(false);
      rowPanel.add(toggleIcon2, gbc3);
      registry.put(strings[8] + id, rowPanel);
      registry.put(strings[12] + id, toggleIcon);
      registry.put(strings[17] + id, toggleIconLabel);
      registry.put(strings[20] + id, toggleIcon2);
      return rowPanel;
   }

   /**
    * Same layout as buildSpinnerRow but keeps the JSpinner's default model and has no column-2
    * button.
    */
   public static JPanel buildSpinnerOnlyRow(PropertyMap registry, String id, String label) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(label, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JSpinner toggleIcon = new JSpinner();
      ((JSpinner.DefaultEditor) toggleIcon.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
      rowPanel.add(toggleIcon, gbc2);
      registry.put(strings[8] + id, rowPanel);
      registry.put(strings[12] + id, toggleIcon);
      registry.put(strings[17] + id, toggleIconLabel);
      return rowPanel;
   }

   public static JPanel buildSliderRow(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      // A slider from 1 to 10. JSlider starts at the midpoint, (1 + 10) / 2 = 5.
      JSlider toggleIcon = new JSlider(1, 10);
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * A 1 to 100 slider, starting at 50, drawn with CustomSliderUI. Under the strings[8] prefix
    * this method stores the int initial, not the row panel. Callers reading that key get an
    * Integer here.
    */
   public static JPanel buildStyledSliderRow(PropertyMap props, String key, String title, int initial) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JSlider toggleIcon = new JSlider(1, 100);
      toggleIcon.setUI(new CustomSliderUI(toggleIcon));
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, initial);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * The title is a flat JToggleButton holding a JLabel, so clicking the title toggles state. The
    * field next to it is editable. Both are registered under strings[12] and strings[21].
    */
   public static JPanel buildToggleButtonRow(PropertyMap props, String key, String title, String hint, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());

      // Any exception while building is logged, and the panel is still returned. In that case it
      // may be partly filled, and some or all map entries may be missing.
      try {
         GridBagConstraints GBC = new GridBagConstraints();
         JToggleButton toggleIconLabel = new JToggleButton("");
         toggleIconLabel.setIconTextGap(0);
         toggleIconLabel.setLayout(new BorderLayout());
         JLabel toggleIcon = new JLabel(title);
         toggleIcon.setFont(new Font(defaultFontName, Font.PLAIN, 11));
         toggleIconLabel.add(toggleIcon, strings[24]);
         rowPanel.add(toggleIconLabel, gridConstraints(0));
         GridBagConstraints gbc2 = gridConstraints(1);
         toggleIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
         toggleIconLabel.setToolTipText(hint);
         toggleIconLabel.setMargin(new Insets(0, 0, 0, 0));
         // These calls strip the border, focus ring and background so the toggle button looks like
         // a plain label.
         toggleIconLabel.setBorderPainted(false);
         toggleIconLabel.setFocusPainted(false);
         toggleIconLabel.setContentAreaFilled(false);
         toggleIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
         toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
         JTextField toggleIcon2 = createTextField(Application.getInstance(), sx, true, sx, 11, (Font) null);
         rowPanel.add(toggleIcon2, gbc2);
         props.put(strings[8] + key, rowPanel);
         props.put(strings[12] + key, toggleIcon2);
         props.put(strings[21] + key, toggleIconLabel);
      } catch (Exception e) {
         AppLog.logger.error(e.getLocalizedMessage());
      }

      return rowPanel;
   }

   /**
    * The title toggle spans one grid row, and the text area's scroll pane spans h rows (gridheight
    * = h). The area is registered under the strings[0] prefix rather than strings[12].
    */
   public static JPanel buildTextAreaRow(PropertyMap props, String key, String title, String hint, int h, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JToggleButton toggleIconLabel = new JToggleButton("");
      toggleIconLabel.setIconTextGap(0);
      toggleIconLabel.setLayout(new BorderLayout());
      JLabel toggleIcon = new JLabel(title);
      toggleIcon.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.add(toggleIcon, strings[16]);
      toggleIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      toggleIconLabel.setVerticalAlignment(SwingConstants.TOP);
      toggleIconLabel.setVerticalTextPosition(SwingConstants.TOP);
      toggleIconLabel.setToolTipText(hint);
      toggleIconLabel.setMargin(new Insets(0, 0, 0, 0));
      toggleIconLabel.setBorderPainted(false);
      toggleIconLabel.setFocusPainted(false);
      toggleIconLabel.setContentAreaFilled(false);
      // The 8-pixel top inset on the title pushes it down to line up with the first line of the
      // text area.
      toggleIconLabel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraintsWithHeight(0, 1));
      GridBagConstraints gbc2 = gridConstraintsWithHeight(1, h);
      JTextArea toggleIcon2 = new JTextArea();
      toggleIcon2.setFont(new Font(defaultFontName, Font.PLAIN, 12));
      toggleIcon2.setWrapStyleWord(true);
      toggleIcon2.setLineWrap(true);
      // Horizontal scrolling is turned off, and the area wraps at word boundaries. Long lines grow
      // vertically, inside a view whose preferred height is two rows (2 × 23 = 46).
      JScrollPane jcon = new JScrollPane(toggleIcon2);
      jcon.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      jcon.setPreferredSize(new Dimension(fieldWidth, rowHeight * 2));
      toggleIcon2.setEditable(true);
      rowPanel.add(jcon, gbc2);
      // Validation is attached to the text area itself, with the message from strings[19].
      if (sx) {
         new ValidationBinder(toggleIcon2, Messages.get(strings[19]), "");
      }

      props.put(strings[8] + key, rowPanel);
      props.put(strings[0] + key, toggleIcon2);
      props.put(strings[21] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * The title is a flat JButton registered under strings[23]. The editable field uses alignment
    * 10 (LEADING), and the hidden square button sits in column 2.
    */
   public static JPanel buildButtonFieldRow(PropertyMap props, String key, String title, String hint, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JButton toggleIconLabel = new JButton(title);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      toggleIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      toggleIconLabel.setToolTipText(hint);
      toggleIconLabel.setMargin(new Insets(0, 0, 0, 0));
      toggleIconLabel.setBorderPainted(false);
      toggleIconLabel.setFocusPainted(false);
      toggleIconLabel.setContentAreaFilled(false);
      toggleIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = createTextField(Application.getInstance(), sx, true, sx, 10, (Font) null);
      rowPanel.add(toggleIcon, gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      JButton toggleIcon2 = new JButton("");
      toggleIcon2.setPreferredSize(new Dimension(rowHeight, rowHeight));
      toggleIcon2.setMinimumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setMaximumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setVisible(false);
      rowPanel.add(toggleIcon2, gbc3);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[23] + key, toggleIconLabel);
      props.put(strings[20] + key, toggleIcon2);
      return rowPanel;
   }

   /**
    * No title label is registered for this row; only the panel, the editable field (alignment 0,
    * CENTER) and the hidden button go into the map.
    */
   public static JPanel buildLabelFieldButtonRow(PropertyMap props, String key, String title, String hint, boolean sx) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = createTextField(Application.getInstance(), sx, true, sx, 0, (Font) null);
      rowPanel.add(toggleIcon, gbc2);
      GridBagConstraints gbc3 = gridConstraints(2);
      JButton toggleIcon2 = new JButton("");
      toggleIcon2.setPreferredSize(new Dimension(rowHeight, rowHeight));
      toggleIcon2.setMinimumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setMaximumSize(toggleIcon2.getPreferredSize());
      toggleIcon2.setVisible(false);
      rowPanel.add(toggleIcon2, gbc3);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[20] + key, toggleIcon2);
      return rowPanel;
   }

   /**
    * The combo holds five entries from the string table, in the order listed, with the first
    * selected. It is registered under the strings[11] prefix.
    */
   public static JPanel buildComboRow(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      String[] temp = new String[]{strings[5], strings[18], strings[22], strings[7], strings[25]};
      JComboBox toggleIcon = new JComboBox(temp);
      toggleIcon.setSelectedIndex(0);
      toggleIcon.setFont(new Font(defaultFontName, Font.BOLD, 12));
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[11] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * A plain, non-editable JTextField with bold 12-point text, centered. No focus listener or
    * validation is attached.
    */
   public static JPanel buildReadOnlyRow(PropertyMap props, String key, String title) {
      JPanel rowPanel = new JPanel(new GridBagLayout());
      GridBagConstraints GBC = new GridBagConstraints();
      JLabel toggleIconLabel = new JLabel(title, javax.swing.SwingConstants.LEFT);
      toggleIconLabel.setFont(new Font(defaultFontName, Font.PLAIN, 11));
      toggleIconLabel.setPreferredSize(new Dimension(fieldWidth, rowHeight));
      toggleIconLabel.setMinimumSize(toggleIconLabel.getPreferredSize());
      rowPanel.add(toggleIconLabel, gridConstraints(0));
      GridBagConstraints gbc2 = gridConstraints(1);
      JTextField toggleIcon = new JTextField();
      toggleIcon.setFont(new Font(defaultFontName, Font.BOLD, 12));
      toggleIcon.setHorizontalAlignment(SwingConstants.CENTER);
      toggleIcon.setEditable(false);
      rowPanel.add(toggleIcon, gbc2);
      props.put(strings[8] + key, rowPanel);
      props.put(strings[12] + key, toggleIcon);
      props.put(strings[17] + key, toggleIconLabel);
      return rowPanel;
   }

   /**
    * Every cell is placed in grid row 0 with one column and one row of span.
    */
   public static GridBagConstraints gridConstraints(int col) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = col;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.ipady = 0;
      c.ipadx = 0;
      // 13 is GridBagConstraints.EAST and 17 is WEST. Column 1 is anchored right, and every other
      // column is anchored left.
      c.anchor = col == 1 ? 13 : 17;
      // Both branches yield 1 (GridBagConstraints.BOTH), so every column fills its cell in both
      // directions.
      c.fill = col != 0 && col == 1 ? 1 : 1;
      c.insets = col == 0 ? labelInsets : zeroInsets;
      // Only column 1 takes extra horizontal space, so the editor widens while the label and
      // button keep their sizes.
      c.weightx = col == 1 ? 1.0 : 0.0;
      c.weighty = 1.0;
      return c;
   }

   /**
    * Same as gridConstraints except gridheight is r. For example, r = 3 lets the cell span three
    * grid rows, as buildTextAreaRow does for its text area.
    */
   public static GridBagConstraints gridConstraintsWithHeight(int col, int r) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = col;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = r;
      c.ipady = 0;
      c.ipadx = 0;
      c.anchor = col == 1 ? 13 : 17;
      c.fill = col != 0 && col == 1 ? 1 : 1;
      c.insets = col == 0 ? labelInsets : zeroInsets;
      c.weightx = col == 1 ? 1.0 : 0.0;
      c.weighty = 1.0;
      return c;
   }

   /**
    * The table model must be a DefaultTableModel, or the cast throws ClassCastException. The table
    * is cleared, and then up to two rows are added from the shape's first two points. Next, the
    * panel and scroll pane stored in props under strings[14] and strings[26] are resized, and the
    * shape's selected row is selected and scrolled into view. It returns len, which stays 0.0F in
    * this code.
    */
   public static float fillResultTable(Shape shape, JTable resultTable, PropertyMap props) {
      float len = 0.0F;
      DefaultTableModel tableModel = (DefaultTableModel) resultTable.getModel();
      Diagnostics[] diagnostics = ThemeRegistry.getDiagnostics();

      JScrollPane propsResultsScrollPane2;
      JPanel propsResultsPanel2;
      int prefHeight;
      int redrawSfa = tableModel.getRowCount() - 1;
      // with diagnostics present the first row is removed without a bounds check
      if (diagnostics != null) {
         tableModel.removeRow(redrawSfa);
         --redrawSfa;
      }
      // Rows are removed from the last index down, so each removal leaves the lower indexes
      // unchanged.
      for (; redrawSfa >= 0; --redrawSfa) {
         tableModel.removeRow(redrawSfa);
      }

      propsResultsScrollPane2 = null;
      propsResultsPanel2 = null;
      int rh = 20;
      prefHeight = 34;
      float radiusValue = 0.0F;
      // update() runs before any point is read, so the points reflect the shape's current state.
      shape.update();

      Point33 p1 = shape.getPoint(0, false);
      if (p1 != null) {
         AppContext context = AppContext.getInstance();
         String v = Painter.format(p1, shape.getUnit(), context.getProject());
         // The first row shows point 0 with a radius column of 0. A second row appears only if
         // point 1 exists, showing the distance between the two points. Both rows carry "1" in the
         // first column.
         tableModel.addRow(new Object[]{String.valueOf(1), v, CollectionUtils.format(radiusValue)});
         Point33 p2 = shape.getPoint(1, false);
         if (p2 != null) {
            v = Painter.format(p2, shape.getUnit(), context.getProject());
            tableModel.addRow(new Object[]{String.valueOf(1), v,
                                                CollectionUtils.format((float) MathUtil.distance((Point2) p1, (Point2) p2))});
         }
      }

      propsResultsScrollPane2 = (JScrollPane) props.get((Object) strings[26]);
      propsResultsPanel2 = (JPanel) props.get((Object) strings[14]);
      // The height comes to 34 + 2 × 20 = 74, room for two 20-pixel rows plus 34 pixels. The panel
      // gets this height even when fewer rows were added.
      prefHeight = prefHeight + 2 * rh;
      // Both map lookups must return components; if the panel entry is missing, getBounds is
      // called on null and throws NullPointerException.
      Rectangle bounds = propsResultsPanel2.getBounds();
      // A preferred width of Integer.MAX_VALUE, with the maximum set to the same value, lets a
      // layout stretch the panel across while capping its height at 74.
      propsResultsPanel2.setPreferredSize(new Dimension(Integer.MAX_VALUE, prefHeight));
      propsResultsPanel2.setMaximumSize(new Dimension(propsResultsPanel2.getPreferredSize()));
      propsResultsPanel2.setBounds(bounds.x, bounds.y, bounds.width, prefHeight);
      propsResultsScrollPane2.setBounds(bounds.x, bounds.y, bounds.width, prefHeight);
      int selectedRowSfa = shape.getSelectedIndex();
      // A selected index of -1 means no selection. Any other index must be an existing row, or
      // setRowSelectionInterval throws IllegalArgumentException.
      if (selectedRowSfa > -1) {
         resultTable.setRowSelectionInterval(selectedRowSfa, selectedRowSfa);
         scrollCellIntoView(resultTable, selectedRowSfa, 0);
      }

      return len;
   }

   /**
    * Does nothing when resultTable is null. Otherwise it clears the model and adds one row per
    * registry node that has content, in the map's iteration order.
    */
   public static void fillTableFromMap(DocumentRegistry amr, JTable resultTable) {
      int ix = 0;
      Diagnostics[] diagnostics = ThemeRegistry.getDiagnostics();
      if (resultTable == null) {
         return;
      }
      DefaultTableModel tableModel = (DefaultTableModel) resultTable.getModel();
      tableModel.setRowCount(0);
      Iterator<Map.Entry<String, RegistryNode>> iterator = amr.getNodes().entrySet().iterator();
      // with diagnostics present the first entry is taken without a hasNext check
      boolean checkNext = diagnostics == null;
      while (!checkNext || iterator.hasNext()) {
         checkNext = true;
         Map.Entry<String, RegistryNode> name = iterator.next();

         // ix counts every entry, including skipped ones, so row numbers can have gaps. For
         // example, with entries A (content), B (null content) and C (content), the rows are
         // numbered 1 and 3.
         ++ix;
         String key = name.getKey();
         RegistryNode value = name.getValue();
         // Entries with a null node, or a node whose getContent() is null, are left out of the
         // table.
         if (value == null) {
            continue;
         }

         if (value.getContent() == null) {
            continue;
         }

         tableModel.addRow(new Object[]{String.valueOf(ix), key, ""});
      }
   }

   /**
    * Scrolls only when the table sits directly in a JViewport, as it does when placed in a
    * JScrollPane; otherwise the call is a no-op.
    */
   public static void scrollCellIntoView(JTable table, int row, int column) {
      if (!(table.getParent() instanceof JViewport)) {
         return;
      }

      // The cell rectangle includes intercell spacing. scrollRectToVisible asks the enclosing
      // viewport to scroll until that rectangle is shown.
      Rectangle rect = table.getCellRect(row, column, true);
      rect.setLocation(rect.x, rect.y);
      table.scrollRectToVisible(rect);
   }

   /**
    * Applies CustomSliderUI with a null formatter.
    */
   public static void styleSlider(JSlider slider) {
      applySliderStyle(slider, null);
   }

   /**
    * The UI is installed on the slider before the formatter is set on it, and the formatter may be
    * null.
    */
   public static void applySliderStyle(JSlider slider, Function<Integer, String> valueFormatter) {
      CustomSliderUI customUI = new CustomSliderUI(slider);
      slider.setUI(customUI);
      customUI.setFormatter(valueFormatter);
   }
}
