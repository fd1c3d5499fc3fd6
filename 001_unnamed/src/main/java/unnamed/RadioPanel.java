/*
 * Builds and drives a Swing radio-button tool panel whose buttons pick the active command, in one
 * of two modes. When locked is true, initialize builds a fixed set through addAllButtons into a
 * ButtonGroup. Otherwise loadButtons builds buttons from configuration entries and records each
 * one in four parallel lists. Radio clicks go to actionPerformed, then to setSelectedCommand,
 * which checks isAllowed against the current settings class id and hands the final key to
 * updateEnablement. The preview row and its items are static, so every instance shares them, and
 * instance holds the panel constructed last.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

public class RadioPanel extends BasePanel implements ActionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Set in the static block to strings[59], the same command that makes updateEnablement
   * deactivate the preview row.
   */
  private static final String PREVIEW_RESET_COMMAND;

  /**
   * Chooses between the fixed button set (true) and the configuration-driven set (false);
   * initialize, the add*Button guards, updateVisibility and updateEnablement all read it.
   */
  protected boolean locked = false;
  
  /**
   * Keeps the buttons made by addButton mutually exclusive; addButton needs it non-null, so
   * initialize (when locked) or removeAll must have created it first.
   */
  @Nullable
  private ButtonGroup buttonGroup = null;
  
  /**
   * Set by addDefaultButton; selectDefault dereferences it, so that method must run first.
   */
  private JRadioButton defaultButton;
  
  /**
   * Index i in buttons, buttonNames, buttonCodes and buttonMemberIds refers to the same entry;
   * only loadButtons appends to them and reset clears them, so buttons made by addButton are not
   * in these lists.
   */
  @Deprecated
  private List<JRadioButton> buttons = new ArrayList<JRadioButton>();
  
  @Deprecated
  private List<String> buttonNames = new ArrayList<String>();
  
  /**
   * Holds -1 for configuration entries that give no code.
   */
  @Deprecated
  private List<Integer> buttonCodes = new ArrayList<Integer>();
  
  @Deprecated
  private List<String> buttonMemberIds = new ArrayList<String>();
  
  /**
   * Last non-default command accepted by setSelectedCommand; it starts as the default command
   * strings[12].
   */
  public String selectedCommand = strings[12];
  
  /**
   * Shared by all instances and replaced on every addPreview call; updateEnablement dereferences
   * it.
   */
  private static ToolRow previewPanel;
  
  private static List<ButtonFactory> items;

  private static final String[] strings;

  // Decodes the packed string table.
  static
  {
    String[] decoded = new String[72];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the current part; after the first part, each part's length is read from the
    // character just before it.
    char partLength = '\n';
    int pos = -1;
    int key = 32;
    boolean lastBlock = false;
    while (true)
    {
      pos++;
      if (packed.isEmpty()) break;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0: 
          mask = 89;
          break;
        case 1: 
          mask = 102;
          break;
        case 2: 
          mask = 74;
          break;
        case 3: 
          mask = 104;
          break;
        case 4: 
          mask = 103;
          break;
        case 5: 
          mask = 34;
          break;
        default: 
          mask = 35;
        }
        // Each character is XORed with the block key XORed with one of seven masks chosen by its
        // position modulo 7; the two blocks use different keys.
        chars[j] = (char)(chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      // Moves past the decoded part; if characters remain, that character is the next length, and
      // the pos++ at the loop top steps over it.
      if ((pos += partLength) < packedLength)
      {
        partLength = packed.charAt(pos);
        continue;
      }
      // The loop stops after the second block; otherwise it switches to the second block's data,
      // length and key.
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '\u0015';
      pos = -1;
      key = 88;
      lastBlock = true;
    }
    strings = decoded;
    PREVIEW_RESET_COMMAND = strings[59];
  }
  
  public boolean isLocked()
  {
    return this.locked;
  }
  
  public static ToolRow getPreviewPanel()
  {
    return previewPanel;
  }
  
  public static List<ButtonFactory> getItems()
  {
    return items;
  }
  
  /**
   * Overwritten by each constructor call.
   */
  private static RadioPanel instance;

  /** @return the tool panel made last, or null */
  public static RadioPanel getInstance()
  {
    return instance;
  }

  /** @return the mode the tool panel starts in: all its buttons when the program is locked */
  public static boolean defaultState()
  {
    return AppContext4.getContext().isLockedMode();
  }

  /** Drops the buttons, going to that mode. */
  public void reset(boolean locked)
  {
    // Clears the components and all four parallel lists; removeAll also gives a fresh ButtonGroup.
    // Call apply afterwards to rebuild.
    this.locked = locked;
    removeAll();
    buttons.clear();
    buttonNames.clear();
    buttonCodes.clear();
    buttonMemberIds.clear();
  }

  /** Makes the buttons of that mode again. */
  public void apply(boolean locked)
  {
    // Rebuilds through initialize, then revalidates and repaints so Swing lays out and draws the
    // new buttons.
    this.locked = locked;
    initialize();
    revalidate();
    repaint();
  }

  /**
   * Registers this object as instance before building. initialize runs with locked at its current
   * value, so the context's locked mode stored afterwards only affects a later initialize or
   * apply.
   */
  RadioPanel(AppContext4 context, int buttonLevels)
  {
    super(context, buttonLevels);
    instance = this;
    initialize();
    this.locked = getContext().isLockedMode();
    
    setLayout(new ToolLayout(0));
  }
  
  @Override
  public final boolean initialize()
  {
    // A fresh group keeps the new buttons from joining a group that still holds removed ones.
    if (this.locked) {
      buttonGroup = new ButtonGroup();
    }
    // The mode-class event is fired before any button is built.
    getContext().fireEvent(EventType.SET_ITEM_CREATE_MODE_CLASS, null);
    try
    {
      if (isLocked())
      {
        AppLog.LOG.info(strings[49]);
        addAllButtons();
      }
      else
      {
        loadButtons();
      }
    }
    catch (Exception e)
    {
      AppLog.LOG.error(strings[7]);
      AppLog.LOG.error(e.getLocalizedMessage());
    }
    return true;
  }
  
  @Deprecated
  private void loadButtons()
  {
    // Entries come as strings from ActionRouter under strings[22]. Each needs at least four fields
    // (name, command, icon key, tooltip), with an optional fifth integer code and an optional
    // sixth member id.
    for (Iterator configIterator = ((List)ActionRouter.getInstance().getValue((Object)strings[22])).iterator(); configIterator.hasNext();)
    {
      String button_config = (String)configIterator.next();
      String[] opts = button_config.split("");
      if ((opts != null) && (opts.length >= 4))
      {
        String name = opts[0].trim();
        String code = opts[1].trim();
        String msg = opts[2].trim();
        Messages tooltip = new Messages(null, opts[3].trim());
        int l_code = -1;
        if (opts.length >= 5) {
          try
          {
            l_code = Integer.parseInt(opts[4].trim());
          }
          catch (Exception e1)
          {
            // A fifth field that does not parse drops the whole entry, so it reaches none of the
            // lists.
            continue;
          }
        }
        String mem_id = "";
        if (opts.length >= 6) {
          mem_id = opts[5].trim();
        }
        // Icon keys are the base key plus two suffixed variants, the same pattern addButton uses.
        List neutral = ButtonFactory.iconList(new String[] { msg, 
          msg + strings[56], msg + strings[24] });
        // this code adds the preview panel instead of a button
        if (l_code == 3202)
        {
          // Nothing is appended to the lists here, so list indices still line up with the buttons.
          addPreview();
          continue;
        }
        JRadioButton button = ButtonFactory.createRadioButton(
          Messages.DEFAULT, neutral, 
          getButtonContext(), 
          code, 
          null, 
          tooltip, getIconSize());
        
        button.addActionListener(this);
        // Only the button whose command is the default strings[12] starts selected.
        button.setSelected(code.equals(strings[12]));
        buttons.add(button);
        // A 3425 button is always kept in the lists, keeping indices aligned, but is shown only
        // when RFTAG is enabled.
        if ((l_code != 3425) || (Feature.RFTAG.isEnabled())) {
          add(button);
        }
        buttonNames.add(name);
        buttonCodes.add(Integer.valueOf(l_code));
        buttonMemberIds.add(mem_id);
      }
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A non-radio source counts as enabled. A radio that became deselected re-shows the active
    // panel instead of changing the command.
    boolean enable = true;
    Object source = e.getSource();
    if ((source instanceof JRadioButton)) {
      enable = ((JRadioButton)source).isSelected();
    }
    if (enable)
    {
      setSelectedCommand(e.getActionCommand());
    }
    else
    {
      getContext().showPanel(getContext().getActivePanel());
    }
  }
  
  @Override
  public void removeAll()
  {
    // Replacing the group before removing components means later addButton calls never share a
    // group with the removed buttons.
    buttonGroup = new ButtonGroup();
    super.removeAll();
  }
  
  private void addAllButtons()
  {
    // The default button comes first so selectDefault has something to select. When initialize
    // calls this, locked is true, so only the default, 3201, first 3105 and 1005 buttons, plus
    // 1002 in extended mode, are actually added.
    addDefaultButton();
    
    selectDefault();
    addCode3202Button();
    addCode3204Button();
    addCode3203Button();
    addCode3201Button();
    addFirstCode3105Button();
    addSecondCode3105Button();
    addThirdCode3105Button();
    addFourthCode3105Button();
    addCode3306Button();
    addFirstCode3430Button();
    addSecondCode3430Button();
    addThirdCode3430Button();
    addCode3413Button();
    addFirstCode3408Button();
    addCode3424Button();
    addCode3425Button();
    addCode1005Button();
    addSecondCode3408Button();
    addCode1002Button();
  }
  
  public void addDefaultButton()
  {
    defaultButton = addButton(
      strings[63], 
      strings[12], 
      0);
  }
  
  public void addCode3202Button()
  {
    if (!locked) {
      addButton(
        strings[8], 
        strings[68], 
        3202);
    }
  }
  
  public void addCode3204Button()
  {
    if (!locked) {
      addButton(
        strings[42], 
        strings[17], 
        3204);
    }
  }
  
  public void addCode3203Button()
  {
    if (!locked) {
      addButton(
        strings[37], 
        strings[44], 
        3203);
    }
  }
  
  public void addCode3201Button()
  {
    addButton(
      strings[39], 
      strings[55], 
      3201);
  }
  
  public void addFirstCode3105Button()
  {
    addButton(
      strings[10], 
      strings[33], 
      3105, 
      strings[40]);
  }
  
  public void addSecondCode3105Button()
  {
    if (!locked) {
      addButton(
        strings[15], 
        strings[34], 
        3105);
    }
  }
  
  public void addThirdCode3105Button()
  {
    if (!locked) {
      addButton(
        strings[3], 
        strings[43], 
        3105, 
        strings[32]);
    }
  }
  
  public void addFourthCode3105Button()
  {
    if (!locked) {
      addButton(
        strings[1], 
        strings[69], 
        3105, 
        strings[18]);
    }
  }
  
  public void addCode3306Button()
  {
    if (!locked) {
      addButton(
        strings[50], 
        strings[11], 
        3306);
    }
  }
  
  public void addFirstCode3430Button()
  {
    // Like the 3413 button and the first 3408 button, this one also needs the VolumeObjectCreation
    // feature.
    if ((!locked) && 
      (Feature.VolumeObjectCreation.isEnabled())) {
      addButton(
        strings[62], 
        strings[70], 
        3430, 
        strings[13]);
    }
  }
  
  public void addSecondCode3430Button()
  {
    if (!locked) {
      addButton(
        strings[51], 
        strings[65], 
        3430, 
        strings[64]);
    }
  }
  
  public void addThirdCode3430Button()
  {
    if (!locked) {
      addButton(
        strings[14], 
        strings[41], 
        3430, 
        strings[71]);
    }
  }
  
  public void addCode3413Button()
  {
    if ((!locked) && 
      (Feature.VolumeObjectCreation.isEnabled())) {
      addButton(
        strings[58], 
        strings[4], 
        3413, 
        strings[30]);
    }
  }
  
  public void addFirstCode3408Button()
  {
    if ((!locked) && 
      (Feature.VolumeObjectCreation.isEnabled())) {
      addButton(
        strings[26], 
        strings[6], 
        3408);
    }
  }
  
  public void addCode3424Button()
  {
    if (!locked) {
      addButton(
        strings[38], 
        strings[45], 
        3424, 
        strings[0]);
    }
  }
  
  public void addCode3425Button()
  {
    if ((!locked) && 
      (Feature.RFTAG.isEnabled())) {
      addButton(
        strings[52], 
        strings[48], 
        3425, 
        strings[57]);
    }
  }
  
  public void addCode1005Button()
  {
    addButton(
      strings[61], 
      strings[31], 
      1005);
  }
  
  public void addSecondCode3408Button()
  {
    if ((!locked) && 
      (getContext().isExtended())) {
      addButton(
        strings[54], 
        strings[27], 
        3408, 
        strings[53]);
    }
  }
  
  public void addCode1002Button()
  {
    if (getContext().isExtended()) {
      addButton(
        strings[35], 
        strings[9], 
        1002);
    }
  }
  
  /**
   * Requires addDefaultButton to have set defaultButton.
   */
  public void selectDefault()
  {
    defaultButton.setSelected(true);
  }
  

  /**
   * Same as the four-argument form with no member id.
   */
  @NotNull
  public JRadioButton addButton(@NotNull String key, @NotNull String action, int code)
  {
    return addButton(key, action, code, null);
  }
  
  @NotNull
  public JRadioButton addButton(
    @NotNull String key, 
    @NotNull String action, 
    int code, 
    @Nullable String memberId)
  {
    // The tooltip is strings[19] followed by the action command.
    Messages tooltip = new Messages(strings[19] + action);
    List neutralIcons = ButtonFactory.iconList(new String[] { key, 
      key + strings[29], 
      key + strings[46] });
    

    JRadioButton button = 
      ButtonFactory.createRadioButton(
      Messages.DEFAULT, neutralIcons, 
      getButtonContext(), 
      action, 
      null, 
      tooltip, getIconSize());
    
    button.addActionListener(
      e -> 
    {
      AudioSettings settings = getContext().getSettings();
      int entity = settings != null ? settings.getClassId() : -1;
      boolean allow = isAllowed(entity, code, memberId);
    });
    
    // The button joins the current group and the panel, but not the parallel lists used by
    // setSelectedCommand and updateEnablement.
    buttonGroup.add(button);
    add(button);
    
    return button;
  }
  
  /**
   * The row's cell size is derived from the icon size: with 32 it is 56 wide and 40 high. It
   * replaces the shared items and previewPanel.
   */
  public void addPreview()
  {
    Integer iconSize = getIconSize();
    
    loadItems(Application.getInstance().getModel().getRecords());
    
    int width = iconSize.intValue() + 24;
    int height = iconSize.intValue() + 8;
    previewPanel = new ToolRow(items, new Dimension(width, height));
    add(previewPanel);
  }
  

  /**
   * Always replaces the shared items list, so callers holding the old list from getItems keep
   * stale data.
   */
  public void loadItems(List<PreviewRecord> newData)
  {
    items = new ArrayList();
    
    ProfileStore dbid = AppContext4.getInstance().getConfigKey();
    Path tablePath = AppContext.getInstance().getDataDir(dbid);
    // With no records, a single item pointing at the data directory plus strings[5] is added.
    if (newData.isEmpty())
    {
      addPathItem(tablePath);
      return;
    }
    dbid = AppContext4.getInstance().getConfigKey();
    Path newTableRoot = AppContext.getInstance().getDataDir(dbid);
    for (Iterator rowIterator = newData.iterator(); rowIterator.hasNext();)
    {
      PreviewRecord row = (PreviewRecord)rowIterator.next();
      
      // A record with directory "a" and name "b.png" resolves to <dataDir>/a/b.png.
      Path imageSource = newTableRoot
        .resolve(row.getDirectory())
        .resolve(row.getName());
      
      // Each item gets its own PreviewItemAction bound to this panel.
      ButtonFactory preview = new ButtonFactory(
        new NamedValue(row.getName()), 
        new Messages(strings[2]), "", 
        imageSource.toString(), 
        Integer.valueOf(getIconSize()), AccessState.ENABLED, 
        Boolean.valueOf(true), 
        JButton.class, null, null, createAction());
      items.add(preview);
    }
  }
  
  private void addPathItem(Path tableRoot)
  {
    ButtonFactory dftPreview = new ButtonFactory(
      new NamedValue(Messages.get(strings[16])), 
      new Messages(strings[25]), "", 
      tableRoot + strings[5], 
      Integer.valueOf(getIconSize()), AccessState.ENABLED, 
      Boolean.valueOf(true), 
      JButton.class, null, null, createAction());
    items.add(dftPreview);
  }
  
  private Action createAction()
  {
    return new PreviewItemAction(this, "");
  }
  
  @Override
  public boolean updateVisibility()
  {
    // Locked mode defers to refreshButtons and skips the feature checks.
    if (this.locked)
    {
      refreshButtons();
      return true;
    }
    for (JRadioButton button : this.buttons)
    {
      boolean is_visible = true;
      String action_cmd = button.getActionCommand();
      // Checks run in order and a later matching prefix overrides an earlier result; a command
      // matching none stays visible. Hidden buttons are also disabled.
      if (action_cmd.startsWith(strings[66])) {
        is_visible = Feature.CloudSegmentation.isEnabled();
      }
      if (action_cmd.startsWith(strings[47])) {
        is_visible = Feature.VolumeObjectCreation.isEnabled();
      }
      if (action_cmd.startsWith(strings[20])) {
        is_visible = Feature.VolumeObjectCreation.isEnabled();
      }
      if (action_cmd.startsWith(strings[60])) {
        is_visible = Feature.VolumeObjectCreation.isEnabled();
      }
      if (action_cmd.startsWith(strings[36])) {
        is_visible = Feature.VolumeObjectCreation.isEnabled();
      }
      if (action_cmd.startsWith(strings[67])) {
        is_visible = getContext().isExtended();
      }
      if (action_cmd.startsWith(strings[21])) {
        is_visible = getContext().isExtended();
      }
      button.setVisible(is_visible);
      button.setEnabled(is_visible);
    }
    return true;
  }

  @Deprecated
  public void setSelectedCommand(String selectedKey)
  {
    AudioSettings settings = getContext().getSettings();
    int entity = settings != null ? settings.getClassId() : -1;
    
    int i = 0;
    while (i < this.buttons.size())
    {
      JRadioButton button = this.buttons.get(i);
      // A matching button that is not allowed turns the key back into the default strings[12], and
      // the rest of the loop then compares against that default.
      if ((selectedKey.equals(button.getActionCommand())) && 
        (!selectIfAllowed(entity, i, button))) {
        selectedKey = strings[12];
      }
      i++;
    }
    updateEnablement(selectedKey);
    // The default command never overwrites selectedCommand, which keeps the last real tool.
    if ((selectedKey != null) && 
      (!selectedKey.equals(strings[12]))) {
      this.selectedCommand = selectedKey;
    }
  }

  /**
   * code is a list index into buttonCodes and buttonMemberIds, not a button code.
   */
  @Deprecated
  public boolean selectIfAllowed(int entity, int code, JRadioButton button)
  {
    boolean enable = isAllowed(
      entity, 
      this.buttonCodes.get(code).intValue(), 
      this.buttonMemberIds.get(code));
    if (enable) {
      button.setSelected(true);
    }
    return enable;
  }

  /**
   * Example: with class id 3105, a button coded 3105 is refused at once. Codes of 0 or -1 never
   * match because of the > 0 test, so the context's canSelect decides for them.
   */
  public boolean isAllowed(int entity, int button_entity, String memberId)
  {
    if ((button_entity > 0) && (button_entity == entity)) {
      return false;
    }
    return getContext().canSelect(button_entity, memberId);
  }
  
  public void updateEnablement(String selectedKey)
  {
    // Locked mode only handles strings[23], which reselects the default button; its buttons are
    // not in the lists.
    if (this.locked)
    {
      if (strings[23].equals(selectedKey)) {
        selectDefault();
      }
      return;
    }
    Settings2 settings = Settings2.getInstance();
    
    boolean volume_selected = AppContext.getDocument() != null;
    boolean is_view_scale = false;
    boolean is_edit_scale = false;
    if (settings != null) {
      // TRANSLATE marks view scaling and ROTATE marks edit scaling, each only when a document is
      // open.
      switch (settings.toolMode)
      {
      case TRANSLATE: 
        is_view_scale = volume_selected;
        break;
      case ROTATE: 
        is_edit_scale = volume_selected;
      }
    }
    // A null key changes nothing.
    if (selectedKey == null) {
      return;
    }
    // Pointer mode means no editing, no scaling, and the default command selected.
    boolean pointer_mode = (!getContext().isEditing()) && 
      (!is_edit_scale) && (!is_view_scale) && 
      (selectedKey.equals(strings[12]));
    for (JRadioButton button : this.buttons)
    {
      button.setSelected(button.getActionCommand().equals(
        selectedKey));
      // The default button stays enabled so the user can always return to it; every other button
      // is enabled only in pointer mode or when it is the selected one.
      if (button.getActionCommand().equals(strings[12]))
      {
        button.setEnabled(true);
      }
      else
      {
        button.setEnabled(
          (pointer_mode) || 
          (button.getActionCommand().equals(selectedKey)));
      }
    }
    // Requires addPreview to have created previewPanel. The row is usable in pointer mode or for
    // strings[28].
    previewPanel.setEnabled(
      (pointer_mode) || 
      (selectedKey.equals(strings[28])));
    if (selectedKey.equals(strings[59])) {
      previewPanel.setActive(false);
    }
  }

  /**
   * Selects each default-command button and deselects and enables the rest; the default button's
   * enabled state is left as it is.
   */
  @Deprecated
  public void resetButtons()
  {
    for (JRadioButton button : this.buttons) {
      if (button.getActionCommand().equals(strings[12]))
      {
        button.setSelected(true); continue;
      }
      button.setSelected(false);
      button.setEnabled(true);
    }
  }
}
