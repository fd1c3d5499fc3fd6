package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ControlPanel extends JPanel implements ChangeListener2 {

  ////////////////////////////////////////////
  /////        Private constants         /////
  ////////////////////////////////////////////

  private static final long      serialVersionUID = 1L;
  private static final Color     colorRed         = Color.RED;
  private static final Color     colorGreen       = Color.GREEN;
  private static final Color     colorBlue        = Color.BLUE;
  private static final Color     colorGray        = Color.GRAY;
  private static final Border    matteBorder      = BorderFactory.createMatteBorder(1, 1, 1, 1, colorGray);
  private static final Border    emptyBorder      = new EmptyBorder(0, 0, 0, 0);
  // assigned in the static initializer once the strings are decoded
  private static final Font      normalFont;
  private static final Font      boldFont;

  ////////////////////////////////////////////
  /////                                  /////
  ////////////////////////////////////////////

  // application context structure;
  private AppContext3              controller = null;

  private ServiceProvider        service    = AppContext.getServiceProvider();


  public ServiceProvider getService() {
    return service;
  }

  public void setService(ServiceProvider service) {
    this.service = service;
  }

  // buttons
  private  JToggleButton     firstToggle;
  private  JToggleButton     secondToggle;
  private  JToggleButton     thirdToggle;
  JComboBox<FormatOption> itemCombo;
  private  JButton           playButton;

  // containers
  private  JPanel            buttonPanel;
  private  JTextField        firstField;
  private  JTextField        secondField;
  private  JTextField        thirdField;
  private  JTextField        fourthField;
  private  JPanel            fieldPanel;
  private  ModalDialog       dialog;

  public JToggleButton getFirstToggle() {
    return firstToggle;
  }

  public JToggleButton getSecondToggle() {
    return secondToggle;
  }

  public JToggleButton getThirdToggle() {
    return thirdToggle;
  }

  public void setController(AppContext3 controller) {
    this.controller = controller;
  }

  public JTextField getFirstField() {
    return firstField;
  }

  public JTextField getSecondField() {
    return secondField;
  }

  public JTextField getThirdField() {
    return thirdField;
  }

  public JTextField getFourthField() {
    return fourthField;
  }

  public void toggleFirst() {
    if ( firstToggle.isEnabled() )   firstToggle.setSelected( !firstToggle.isSelected() );
  }

  // Toggles the state of the second button
  public void toggleSecond() {
    if ( secondToggle.isEnabled() )   secondToggle.setSelected( !secondToggle.isSelected() );
  }

  // Toggles the state of the third button
  public void toggleThird() {
    if ( thirdToggle.isEnabled() )   thirdToggle.setSelected( !thirdToggle.isSelected() );
  }

  // Sets display text of first button
  public void setFirstText(String text) {
    firstToggle.setText(text);
  }

  // Sets display text of second button
  public void setSecondText(String text) {
    secondToggle.setText(text);
  }

  // Sets display text of third button
  public void setThirdText(String text) {
    thirdToggle.setText(text);
  }

  public ControlPanel(AppContext3 controller) {

    // get application context
    this.controller = controller;

    try {
      // set the layout
      setLayout(new MigLayout(strings[4], strings[33], strings[2]));
      setPreferredSize(new Dimension(465, 48));

      // initialize container to hold three primary task buttons
      fieldPanel = new JPanel();
      fieldPanel.setLayout(new MigLayout(strings[21], strings[6], strings[5]));

      final String buttonTooltipCitation = strings[24];

      // initialize first button
      List<String> buttonIconPathSequence  = ButtonFactory.iconPaths(strings[34], strings[32]);

      Messages tooltipText = new Messages(strings[7], "");
      firstToggle = ButtonFactory.createToggleButton(Messages.TITLE, buttonIconPathSequence, buttonTooltipCitation, tooltipText, 20, true);
      firstToggle.addActionListener(event -> onToggleChanged(firstToggle));

      // display first button
      fieldPanel.add(firstToggle, strings[20]);

      // initialize second button
      buttonIconPathSequence  = ButtonFactory.iconPaths(strings[15], strings[12]);

      tooltipText = new Messages(strings[10], "");
      secondToggle = ButtonFactory.createToggleButton(Messages.TITLE, buttonIconPathSequence, buttonTooltipCitation, tooltipText, 20, true);
      secondToggle.addActionListener(event -> onToggleChanged(secondToggle));

      // display second button
      fieldPanel.add(secondToggle, strings[11]);

      // initialize third button
      buttonIconPathSequence  = ButtonFactory.iconPaths(strings[17], strings[27]);

      tooltipText = new Messages(strings[10], "");
      thirdToggle = ButtonFactory.createToggleButton(Messages.TITLE, buttonIconPathSequence, buttonTooltipCitation, tooltipText, 20, true);
      thirdToggle.addActionListener(event -> onToggleChanged(thirdToggle));

      // display third button
      fieldPanel.add(thirdToggle, strings[3]);

      // initialize container to hold format selector dropdown box
      buttonPanel = new JPanel();
      add(buttonPanel, strings[9]);
      buttonPanel.setLayout(new MigLayout("", strings[30], strings[16]));

      final String tabIconPath = strings[28];

      // initialize button that opens the dialog
      playButton = new JButton();
      playButton.addActionListener(event -> openDialog());
      playButton.setIcon(IconLoader.loadIcon(tabIconPath, strings[23], 20));
      playButton.setSelectedIcon(IconLoader.loadIcon(tabIconPath, strings[19], 20));
      playButton.setRolloverIcon(IconLoader.loadIcon(tabIconPath, strings[13], 20));
      buttonPanel.add(playButton, strings[35]);

      // initialize format selector dropdown
      itemCombo = new JComboBox<>();
      itemCombo.setEditable(false);
      buttonPanel.add(itemCombo, strings[0]);
      itemCombo.setRenderer(new FormatCellRenderer());

      // initial text of the display fields
      final String textAdjusted = strings[26];
      try {
        firstField = new JTextField(textAdjusted);
        styleField(firstField);
        fieldPanel.add(firstField, strings[8]);

        secondField = new JTextField(textAdjusted);
        styleField(secondField);
        fieldPanel.add(secondField, strings[29]);

        thirdField = new JTextField(textAdjusted);
        styleField(thirdField);
        fieldPanel.add(thirdField, strings[22]);

        // extra field, only shown in debug mode
        fourthField = new JTextField();
        styleField(fourthField);
        if (Environment.isDebugMode()) fieldPanel.add(fourthField, strings[25]);
      } catch (Exception e) {
        throw e;
      }

      // don't allow user to edit inputFields
      firstField.setEditable(false);
      secondField.setEditable(false);
      thirdField.setEditable(false);
      fourthField.setEditable(false);

      // add input fields to fieldPanel
      add(fieldPanel, strings[1]);

      // register the controlPanel as a subscriber to application change events
      Application.getInstance().registerChangeListener(this);

    } catch (Exception e) {
      Log.logger.error(e);
    }
  }

  // Creates and opens a modal dialog
  private void openDialog() {
    // get a reference to a component that will be parent of modal dialog
    MainFrame parentComponent = controller.getWindowManager().getMainFrame();
    // create dialog object
    dialog = new ModalDialog(parentComponent, Messages.format(strings[31], new Object[0]), true);
    // open dialog
    dialog.open();
    // release object to GC
    dialog = null;
  }

  // Applies the default font and border to the field.
  private void styleField(final JTextField field) {
    // set the font
    field.setFont(normalFont);

    // set the text justification to right
    field.setHorizontalAlignment(JTextField.RIGHT);

    // set appearance
    field.setMargin(new Insets(20, 0, 0, 30));
    field.setBorder(new CompoundBorder(emptyBorder, matteBorder));
  }

  public void updateFromSettings() {
    if (controller == null) return;

    final ViewState state = ViewState.getInstance();
    if (state.isLocked()) {
      // initialize the buttons
      firstToggle.setSelected(false);
      secondToggle.setSelected(false);
      thirdToggle.setSelected(false);
      // not enabled
      firstToggle.setEnabled(false);
      secondToggle.setEnabled(false);
      thirdToggle.setEnabled(false);
      return;
    }

    // set the buttons to their stored settings.
    firstToggle.setSelected(state.isRedActive());
    secondToggle.setSelected(state.isGreenActive());
    thirdToggle.setSelected(state.isBlueActive());

    // display the appropriate descriptor if being used
    styleFieldState(firstField, firstToggle.isSelected(), colorRed);
    styleFieldState(secondField, secondToggle.isSelected(), colorGreen);
    styleFieldState(thirdField, thirdToggle.isSelected(), colorBlue);

    // A button is disabled while the other two are active.
    // For example, blue button is disabled when red and green are active.  If either red or green were turned off,
    // blue button would be re-enabled.
    firstToggle.setEnabled(!secondToggle.isSelected() || !thirdToggle.isSelected());
    secondToggle.setEnabled(!firstToggle.isSelected() || !thirdToggle.isSelected());
    thirdToggle.setEnabled(!firstToggle.isSelected() || !secondToggle.isSelected());
  }

  // Persists the current button state
  private void onToggleChanged(JToggleButton button) {
    int mode = getMode();
    if (controller == null) return;
    final ViewState state = ViewState.getInstance();

    if (state.isLocked()) {
      // initialize the buttons
      firstToggle.setSelected(false);
      secondToggle.setSelected(false);
      thirdToggle.setSelected(false);
      // not enabled
      firstToggle.setEnabled(false);
      secondToggle.setEnabled(false);
      thirdToggle.setEnabled(false);
      // persist to view state
      state.setRedActive(false);
      state.setBlueActive(false);
      state.setGreenActive(false);
      return;
    }
    if (button == firstToggle) {
      // A button is disabled while the other two are active.
      thirdToggle.setEnabled(!firstToggle.isSelected() || !secondToggle.isSelected());
      secondToggle.setEnabled(!firstToggle.isSelected() || !thirdToggle.isSelected());

      // persist to view state
      state.setRedActive(firstToggle.isSelected());

      // display the appropriate descriptor if being used
      styleFieldState(firstField, firstToggle.isSelected(), colorRed);
      if (mode != 0) return;
    }
    if (button == secondToggle) {
      // A button is disabled while the other two are active.
      thirdToggle.setEnabled(!secondToggle.isSelected() || !firstToggle.isSelected());
      firstToggle.setEnabled(!secondToggle.isSelected() || !thirdToggle.isSelected());

      // persist to view state
      state.setGreenActive(secondToggle.isSelected());

      // display the appropriate descriptor if being used
      styleFieldState(secondField, secondToggle.isSelected(), colorGreen);
      if (mode != 0) return;
    }
    if (button == thirdToggle) {
      // A button is disabled while the other two are active.
      firstToggle.setEnabled(!thirdToggle.isSelected() || !secondToggle.isSelected());
      secondToggle.setEnabled(!thirdToggle.isSelected() || !firstToggle.isSelected());

      // persist to view state
      state.setBlueActive(thirdToggle.isSelected());

      // display the appropriate descriptor if being used
      styleFieldState(thirdField, thirdToggle.isSelected(), colorBlue);
    }
  }

  // Styles the field font and color based on the given boolean state.
  private void styleFieldState(JTextField field, boolean fieldState, Color borderColor) {
    int mode = getMode();
    if (fieldState) {
      // set field font to bold typeface
      field.setFont(boldFont);
      field.setBorder(new CompoundBorder(emptyBorder, BorderFactory.createMatteBorder(2, 2, 2, 2, borderColor)));
      if (mode != 0) return;
    }
    field.setFont(normalFont);
    field.setBorder(new CompoundBorder(emptyBorder, matteBorder));
  }

  // Sets the item-selector drop down with format settings represented
  public void initSelection(Application application) {
    // set item selection listener
    itemCombo.addActionListener(new SelectionListener(this));

    // load selectable items
    FormatOption[] visibleItems = loadVisibleItems();

    // set ComboBoxModel
    itemCombo.setModel(new DefaultComboBoxModel<>(visibleItems));

    int mode = getMode();

    int selectedIndex = 0;
    int counter = 0;

    // in mode 0 the first item is examined before the bounds check
    boolean checkBound = mode != 0;

    while (true) {
      if (checkBound) {
        if (counter >= itemCombo.getItemCount()) {
          itemCombo.setSelectedIndex(selectedIndex);
          return;
        }
        checkBound = false;
        continue;
      }
      FormatOption selectedItem = itemCombo.getItemAt(counter);

      FormatOption declaredSelected = selectedItem.getSelectionModel() != null ? selectedItem.getSelectionModel().getSelectedOption() : null;

      // if the item is the one its selection model declares as selected
      if (declaredSelected != null && selectedItem.equals(declaredSelected)) {
        // remember its index
        selectedIndex = counter;
      }

      // increment counter
      counter++;
      checkBound = true;
    }
  }

  // Reloads the set of options to choose from.
  public void reloadItems() {
    FormatOption[] visibleItems = loadVisibleItems();

    // set ComboBoxModel
    itemCombo.setModel(new DefaultComboBoxModel<>(visibleItems));

    if (dialog != null)
      dialog.refresh();

    // update drop-down menu selector
    selectCurrentItem();
  }

  // Fetches the items and filters out trashed items to pass to the DefaultComboBoxModel
  private FormatOption[] loadVisibleItems() {
    FormatOption[] items = AppContext2.getItems(true);
    if (ArrayUtil.isEmpty(items))
      return items;
    else
      return Arrays.stream(items).filter(item -> {
        if (item instanceof TrashableItem) {
          return !((TrashableItem) item).isInTrash();
        }
        // keep by default
        return true;
      }).toArray(FormatOption[]::new);
  }

  public void selectCurrentItem() {
    int mode = getMode();
    FormatOption currentItem = AppContext2.getActiveView().getFormatOption();
    int selectedIndex = itemCombo.getSelectedIndex();
    int loopCount = 0;

    // in mode 0 the first item is examined before the bounds check
    boolean checkBound = mode != 0;

    while (true) {
      if (!checkBound) {
        if (currentItem.matches(itemCombo.getItemAt(loopCount))) {
          if (selectedIndex == loopCount) {
            return;
          }
          itemCombo.setSelectedIndex(loopCount);
          if (mode != 0) {
            return;
          }
        }
        loopCount++;
        checkBound = true;
        continue;
      }
      if (loopCount >= itemCombo.getItemCount()) {
        return;
      }
      checkBound = false;
    }
  }


  // Adds or removes a recently trashed or recovered item
  @Override
  public void onItemEvent(ChangeEvent3 event) {

    // obtain a reference to the changed item
    final int mode = getMode();
    GroupItem2 changedItem2 = event.getItem();
    if (!(changedItem2 instanceof TrashableItem))
      return;

    TrashableItem changedItem = (TrashableItem) changedItem2;
    if (event.getType() != ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH)
      return;

    DefaultComboBoxModel model = (DefaultComboBoxModel) itemCombo.getModel();
    if (model == null) return;

    if (changedItem.isInTrash()) {
      model.removeElement(changedItem);

      Calculator calculator = AppContext2.getCalculator();
      if (calculator == null) return;

      FormatOption selectedItem = calculator.getSelectedOption();
      if (selectedItem == null) selectedItem = calculator.getDefaultOption();
      if (selectedItem == null) return;

      int loopCount = 0;

      // in mode 0 the first item is examined before the bounds check
      boolean checkBound = mode != 0;

      while (true) {
        if (checkBound) {
          if (loopCount >= itemCombo.getItemCount()) {
            if (mode == 0) {
              break;
            }
            return;
          }
          checkBound = false;
        } else {
          if (selectedItem.matches(itemCombo.getItemAt(loopCount))) {
            itemCombo.setSelectedIndex(loopCount);
            if (mode != 0) {
              return;
            }
          }
          loopCount++;
          checkBound = true;
        }
      }
    }
    if (model.getIndexOf(changedItem) < 0)
      // add recently recovered changedItem item to drop-down menu
      model.addElement(changedItem);
  }

  private static int mode;

  public static void setMode(int mode) {
    ControlPanel.mode = mode;
  }

  public static int getMode() {
    return mode;
  }

  public static int getModeFlags() {
    if (getMode() == 0) {
      return 31;
    }
    return 0;
  }

  static {
    String[] decodedStrings = new String[36];
    int idx = 0;
    setMode(9);
    String source = "";
    int length = source.length();
    int chunkSize = 28;
    int offset = -1;
    int xorKey = 111;
    boolean secondSource = false;
    while (true) {
      offset++;
      if (source.isEmpty()) break;
      String chunk = source.substring(offset, offset + chunkSize);
      char[] chars = chunk.toCharArray();

      int mod = 0;
      do {
        chars[mod] = (char) (chars[mod] ^ (xorKey ^ switch (mod % 7) {
          case 0 -> 96;
          case 1 -> 119;
          case 2 -> 51;
          case 3 -> 117;
          case 4 -> 105;
          case 5 -> 71;
          default -> 126;
        }));
        mod++;
      } while (mod < chars.length);

      String decoded = new String(chars).intern();
      decodedStrings[idx++] = decoded;
      offset += chunkSize;
      if (offset < length) {
        chunkSize = source.charAt(offset);
        continue;
      }
      if (secondSource) {
        break;
      }
      // continue with the second encoded source
      source = "";
      length = source.length();
      chunkSize = 13;
      offset = -1;
      xorKey = 5;
      secondSource = true;
    }
    strings = decodedStrings;
    normalFont = new Font(decodedStrings[14], Font.PLAIN, 11);
    boldFont = new Font(decodedStrings[18], Font.BOLD, 11);
  }

  private static final String[] strings;

}
