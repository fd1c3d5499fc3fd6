package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.Json;
import javax.json.JsonWriter;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class TreeTableDialog2 extends JDialog
    implements MouseListener, KeyHandler {
  private final AppContext3 session;
  private final ResourceLocator options;
  private final AppContext preferences;

  private static final String firstEntry;

  private JTextField pathField;
  private JLabel iconLabel, nameLabel, pathLabel;
  private JButton toggleButton;

  private boolean confirmed = false;

  private JRadioButton smallRadio, mediumRadio, largeRadio;

  private final ButtonGroup sizeGroup = new ButtonGroup();

  private static final long serialVersionUID = 1L;

  @Nullable
  protected TreeTable table = null;

  private JPanel tablePanel;

  ActionListener refreshListener = event -> exportDefault();

  private SearchPanel sidebar = null;

  @Nullable private Row selection;

  @NotNull private Path savedPath = AppPaths.EMPTY;

  private static final String[] strings;

  // Decodes the string table at class load time.
  static {
    String[] decoded = new String[80];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '#';
    int position = -1;
    outer:
    while (true) {
      int key = 82;
      position++;
      if (data.isEmpty()) {
        strings = decoded;
        firstEntry = strings[33];
        break;
      }
      String chunk = data.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int currentKey = key;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            if (limit <= index) {
              String value = new String(buffer).intern();
              switch (currentMode) {
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    break;
                  }
                  strings = decoded;
                  firstEntry = strings[33];
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u000e';
                  position = -1;
                  break;
              }
              key = 125;
              position++;
              chunk = data.substring(position, position + chunkLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int xorKey = currentKey;
          char[] target = buffer;
          int slot = index;
          while (true) {
            char original = target[slot];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 17;
                break;
              case 1:
                salt = 66;
                break;
              case 2:
                salt = 24;
                break;
              case 3:
                salt = 113;
                break;
              case 4:
                salt = 61;
                break;
              case 5:
                salt = 27;
                break;
              default:
                salt = 118;
                break;
            }
            target[slot] = (char) (original ^ (xorKey ^ salt));
            index++;
            if (currentKey != 0) {
              pending = 1;
              break;
            }
            xorKey = currentKey;
            target = buffer;
            slot = currentKey;
          }
        }
      }
    }
  }

  public TreeTableDialog2(@Nullable java.awt.Window owner, @NotNull AppContext3 session,
      @NotNull AppContext preferences, @NotNull ResourceLocator options,
      @Nullable Row selection) {
    super(owner, Dialog.ModalityType.APPLICATION_MODAL);
    this.options = Objects.requireNonNull(options);
    this.session = Objects.requireNonNull(session);
    this.preferences = Objects.requireNonNull(preferences);
    this.selection = selection;
  }

  public TreeTableDialog2 build() {
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setIconImage(Toolkit.getDefaultToolkit().getImage(TreeTableDialog2.class.getResource(strings[77])));
    this.setTitle(Messages.get(strings[67]));

    this.addWindowListener(new DialogWindowListener(this));

    final ProjectState2 reviewer = session.getCurrentState();

    TreeTableModel model = this.createTreeTable(reviewer);
    final KeyStroke keyStroke =
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // Esc
    this.getRootPane().registerKeyboardAction(refreshListener,
        keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.setBounds(100, 100, 700, 600);
    this.getContentPane().setLayout(new MigLayout(strings[3],
        strings[17],
        strings[29]));

    this.getContentPane().add(this.buildPathPanel(), strings[20]);

    TreeRoot root =
        model.findNode(
            reviewer.findNode(
                this.selection == null ? strings[78] : this.selection.getName()), null);
    this.table.setRoot(root);

    this.getContentPane().add(this.buildFooterPanel(),
        strings[55]);

    refreshInfo();

    return this;
  }

  private JPanel buildPathPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout(
        this.strings[3],
        this.strings[16],
        this.strings[14]));

    this.pathField = new JTextField();
    this.pathField.setEditable(false);
    panel.add(this.pathField, this.strings[56]);

    JButton button = new JButton();
    button.setIcon(
        IconLoader.load(this.strings[33],
            this.strings[43], 24));
    button
        .setMaximumSize(new Dimension(30, 30));
    button.addActionListener(
        event -> Clipboard2.copy(this.getSelectedPath()));
    button.setToolTipText(
        Messages.get(this.strings[6]));
    panel.add(button, strings[72]);

    return panel;
  }

  private JPanel buildFooterPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(
        new EtchedBorder(EtchedBorder.LOWERED, null, null));
    panel.setLayout(new MigLayout("",
        this.strings[68],
        this.strings[13]));

    panel.add(this.buildSidebarPanel(),
        this.strings[74]);

    this.buildTablePanel();
    panel.add(this.tablePanel, this.strings[7]);

    panel.add(this.buildInfoPanel(), this.strings[48]);

    panel.add(this.buildSizePanel(), this.strings[35]);

    return panel;
  }

  private JPanel buildSidebarPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout(
        this.strings[3],
        this.strings[45],
        this.strings[71]));

    this.sidebar = new SearchPanel(this.session,
        TreeTable.DEFAULT_OPTIONS);
    sidebar
        .setTable(this.table);
    panel.add(this.sidebar, strings[12]);
    return panel;
  }

  private void buildTablePanel() {
    this.tablePanel = new JPanel();
    this.tablePanel.setLayout(new MigLayout(
        this.strings[3],
        this.strings[50],
        this.strings[17]));

    JScrollPane pane = new JScrollPane(this.table);
    this.table.setHorizontalScrollEnabled(true);
    this.tablePanel.add(pane, strings[74]);

    this.table
        .addMouseListener(new TableMouseListener2(this));
  }

  private JPanel buildInfoPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(
        new EtchedBorder(EtchedBorder.LOWERED, null, null));
    panel.setLayout(new MigLayout(
        this.strings[51],
        this.strings[24],
        this.strings[37]));

    this.nameLabel = new JLabel("");
    this.nameLabel.setFont(
        new Font(this.strings[21], Font.BOLD, 11));
    this.toggleButton = new JButton("");
    this.toggleButton.setBorderPainted(false);
    this.toggleButton.setContentAreaFilled(false);
    this.toggleButton.setFocusPainted(false);
    this.toggleButton.setOpaque(false);

    this.toggleButton
        .setFont(this.toggleButton.getFont().deriveFont(25f));
    this.toggleButton.setForeground(
    (getResult().isMarked() ? Color.ORANGE : Color.GRAY));

    this.toggleButton.addActionListener(event -> {
      boolean isDebug = SettingsDialog.isDebugDisabled();

      if (getResult().isMarked()) {
        this.toggleButton
            .setForeground(Color.GRAY);

        getResult().setMarked(false);
        this.toggleButton.setSelected(false);
        this.toggleButton.setToolTipText(
                Messages.get(this.strings[64]));
        if (isDebug) {
          return;
        }

      }

      this.toggleButton.setForeground(
              Color.ORANGE);

      getResult().setMarked(true);
      this.toggleButton.setSelected(true);
      this.toggleButton.setToolTipText(
              Messages.get(this.strings[23]));
    });

    JPanel subpanel = new JPanel(
        new MigLayout(this.strings[8],
        this.strings[36],
        this.strings[11]));
    subpanel.add(this.nameLabel, strings[57]);
    subpanel.add(this.toggleButton);
    panel.add(subpanel, strings[32]);

    this.pathLabel = new JLabel("");
    this.pathLabel.setFont(
        new Font(this.strings[60], Font.ITALIC, 10));
    panel.add(this.pathLabel,
        this.strings[2]);
    this.iconLabel =
        new JLabel(
            Messages.get(this.strings[69]));

    this.iconLabel
        .setHorizontalAlignment(SwingConstants.CENTER);
    panel.add(this.iconLabel, strings[61]);
    panel.add(this.buildButtonPanel(), strings[66]);

    return panel;
  }

  private JPanel buildButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout(
        this.strings[42],
        this.strings[53],
        this.strings[18]));

    String string =
        Messages.get(
            this.hasSelection() ? this.strings[54] : this.strings[47]);
    final JButton exportButton = new JButton(string);
    if (this.hasSelection()) {
      exportButton.setIcon(
          IconLoader.load(this.strings[63],
              this.strings[62], 16));
    }
    panel.add(exportButton, strings[34]);
    exportButton.addActionListener(
    event -> this.exportDefault());
    exportButton.setActionCommand(this.strings[30]);

    if (this.hasSelection()) {
      JButton submitButton = new JButton(
          Messages.get(
              this.strings[5]));

      submitButton.setIcon(
          IconLoader.load(this.strings[33],
              this.strings[76], 16));
      panel.add(submitButton, strings[31]);
      submitButton.addActionListener(
      event -> this.confirm());
      submitButton.setActionCommand(this.strings[10]);
      this.getRootPane().setDefaultButton(submitButton);
    }

    return panel;
  }

  private JPanel buildSizePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout(
        this.strings[79],
        this.strings[9],
        this.strings[25]));
    panel.add(
        new JLabel(
            Messages.localize(this.strings[28])),
        this.strings[41]);

    smallRadio = new JRadioButton(
        Messages
            .localize(this.strings[59]));
    smallRadio.addActionListener(
    event -> this.updateRowHeight());

    smallRadio.setSelected(true);
    this.sizeGroup.add(smallRadio);
    panel.add(smallRadio, strings[1]);

    this.mediumRadio = new JRadioButton(
        Messages
            .localize(this.strings[49]));
    this.mediumRadio.addActionListener(
    event -> this.updateRowHeight());
    this.sizeGroup.add(mediumRadio);
    panel.add(mediumRadio, strings[22]);

    largeRadio = new JRadioButton(
        Messages.localize(
            this.strings[52]));
    largeRadio.addActionListener(
    event -> this.updateRowHeight());

    this.sizeGroup.add(largeRadio);
    panel.add(largeRadio, strings[75]);

    return panel;
  }

  final boolean hasSelection() {
    return this.selection != null;
  }

  public final DialogResult2 showDialog() {
    try {
      this.confirmed = false;

      this.initializeView();

      this.setLocationRelativeTo(this.getParent());

      Application.getInstance().register(this);

      this.tablePanel.requestFocus();
      this.setVisible(true);

    } catch (Exception exception) {
      AppLog.log.error(this.strings[0],
          exception.getMessage());
    }

    return this.confirmed ? this.getResult() : null;
  }

  public boolean isConfirmed() {
    return this.confirmed;
  }

  public DialogResult2 getResult() {
    return this.table.getSelectedResult();
  }

  @NotNull
  protected Path getSelectedPath() {
    return Paths.get(this.pathField.getText());
  }

  private boolean setPathText(@Nullable String targetPath) {
    if (targetPath == null) {
      return false;
    }
    this.pathField.setText(targetPath);
    return true;
  }

  public boolean tryLoadPath() {
    Path path = this.getSelectedPath();

    if (path.equals(savedPath)) {
      return true;
    }

    File file = path.toFile();
    if (file.exists()) {
      return this.loadPath(file.toPath());
    }

    return false;
  }

  public boolean loadPath(Path path) {
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    this.selectPath(path);
    this.setCursor(
        new Cursor(Cursor.DEFAULT_CURSOR));
    return true;
  }

  private void initializeView() {
    try {
      this.restoreState();
      this.updateRowHeight();

    } catch (Exception exception) {
      AppLog.log.error(this.strings[65],
          exception.getMessage());
    }
  }

  private String getSelectedSizeName() {
    boolean isDebug = SettingsDialog.isDebugEnabled();

    String sizeName = "";

    if (this.smallRadio.isSelected()) {
      sizeName = this.strings[58];

      if (!isDebug) {
        return sizeName;
      }
    }
    if (this.largeRadio.isSelected()) {
      sizeName = this.strings[39];

      if (!isDebug) {
        return sizeName;
      }
    }
    sizeName = this.strings[38];
    return sizeName;
  }

  private void saveSizeSelection() {
    String sizeName = this.getSelectedSizeName();

    this.preferences.setRowSize(
            sizeName);
  }

  private void updateRowHeight() {
    boolean isDebug = SettingsDialog.isDebugEnabled();

    int rowHeight = 20;

    if (this.smallRadio.isSelected()) {
      rowHeight = 16;

      if (!isDebug) {
        this.table
            .setRowHeight(rowHeight + rowHeight / 2);
        return;
      }
    }
    if (this.largeRadio.isSelected()) {
      rowHeight = 26;
    }
    this.table
        .setRowHeight(rowHeight + rowHeight / 2);
  }

  private void restoreState() {
    boolean isDebug = SettingsDialog.isDebugEnabled();

    ProfileStore key = AppContext4.getInstance().getConfigKey();
    Path path = this.preferences.getDataDir(key);

    this.setPathText(path.toString());

    String sizeValue =
        this.preferences.getRowSize();

    if (sizeValue.equals(this.strings[44])) {
      this.smallRadio.setSelected(true);
      if (!isDebug) {
        return;
      }
    }
    if (sizeValue.equals(this.strings[15])) {
      this.largeRadio.setSelected(true);
      if (!isDebug) {
        return;
      }
    }
    this.mediumRadio.setSelected(true);
  }

  @Override
  public void dispose() {
    Application.getInstance().unregister(this);
    super.dispose();
  }

  @Override
  public boolean handleKey(KeyEvent event) {
    return true;
  }

  final void confirm() {
    this.confirmed = true;

    this.saveSizeSelection();

    ProfileStore key = AppContext4.getInstance().getConfigKey();
    this.preferences.save(key);

    this.dispose();

    this.sidebar.refresh();

    this.refreshInfo();
  }

  public void selectPath(Path path) {
    this.setPathText(
            this.session.toDisplayPath(path));
  }

  private TreeTableModel createTreeTable(ProjectState2 reviewer) {
    String[] names = {
        this.strings[40]
    };

    List<String> nameList = Arrays.asList(names);

    String[] columnHeaders =
        {this.strings[70]};

    final Renderer renderer = reviewer.getRenderer();

    TreeTableModel model = new TreeTableModel(renderer,
        nameList, Arrays.asList(columnHeaders));

    boolean isDebug = SettingsDialog.isDebugEnabled();
    model.addTreeModelListener(new ModelListener());

    int rowHeight = 23;

    List<String> filteredNames = new ArrayList<>();
    filteredNames.add(
       this.strings[26]);

    final TreeCellRenderer cellRenderer =
        new TreeCellRenderer(filteredNames,
            this.strings[19], 500, rowHeight);

    if (this.table == null) {
      table = new TreeTable(model,
          cellRenderer, rowHeight);
      table.setSortable(true);
      table.getColumnModel().getColumn(0)
          .setPreferredWidth(200);
      table.setAutoResizeMode(
          JTable.AUTO_RESIZE_OFF);
      reviewer.bindTable(table);
      table.applySettings(this.session.properties());
      table.addMouseListener(this);

      if (!isDebug) {
        return model;
      }
    }
    this.table.setTreeTableModel(model);
    table.setTreeCellRenderer(cellRenderer);

    table.getColumnModel().getColumn(0)
        .setPreferredWidth(200);

    return model;
  }

  private boolean writeJsonFile(
      Map<String, Object> configMap, File file) {
    boolean isDebug = SettingsDialog.isDebugDisabled();

    try {
      try (OutputStream oStream =
          new FileOutputStream(file)) {
        try (JsonWriter writer =
            Json.createWriterFactory(configMap).createWriter(oStream)) {

          final ProjectState2 projectState =
              Application.getInstance().getCurrentState();
          projectState.write(writer);
          List jobItems =
              projectState.getItems();

          session.getWorkspace()
              .getController()
              .getItemStore()
              .update(jobItems);

          RadioPanel.getInstance().reset(RadioPanel.defaultState());
          RadioPanel.getInstance().apply(RadioPanel.defaultState());

        }

      }
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Save in configuration.
   */
  final void exportDefault() {
    this.confirmed = false;

    this.saveSizeSelection();

    ProfileStore defaultPathKey = AppContext4.getInstance().getConfigKey();
    Path fallbackPath = AppPaths2
        .getInstance().getConfigDir();

    Path outputPath = fallbackPath.resolve(
        this.strings[73]);

    Map<String, Object> preferenceMap =
        new HashMap<>(1);
    preferenceMap.put(this.strings[46], true);

    this.writeJsonFile(preferenceMap, outputPath.toFile());

    this.preferences.save(defaultPathKey);

    this.sidebar.refresh();

    this.dispose();

  }

  /**
   * Update info panel.
   */
  private void refreshInfo() {
    try {

      ProfileStore key =
          AppContext4.getInstance().getConfigKey();
      Path targetPath =
          this.preferences.getDataDir(key);

      boolean hasPath = !CollectionUtils.isEmpty(
              this.savedPath);
      if (!hasPath) {
        this.savedPath = targetPath;
      }

      DialogResult2 root = this.getResult();
      boolean hasInfo = root != null;

      this.nameLabel.setVisible(hasInfo);
      this.pathLabel.setVisible(hasInfo);
      this.iconLabel.setVisible(hasInfo);

      if (hasInfo) {
        String title = TextUtils
            .strip(root.getRelativePath().toString(),
                '\u2605')
            .trim();

        final String titleString =
            targetPath.resolve(
                title).toString();
        String string =
            TextUtils.strip(
                root.getTitle(),
                    '\u2605').trim();

        this.nameLabel.setText(string);
        this.pathLabel.setText(title);
        this.pathLabel.setToolTipText(titleString);
        this.iconLabel.setText("");
        this.iconLabel.setIcon(root.getIcon());
        this.iconLabel
            .setToolTipText(titleString);
        this.toggleButton.setForeground(
                this.getResult().isMarked() ? Color.ORANGE : Color.GRAY);

        this.toggleButton.setToolTipText(
                this.getResult().isMarked() ? Messages.get(this.strings[4]) : Messages.get(this.strings[27]));
        this.toggleButton.setSelected(
                !this.getResult().isMarked());
      }

    } catch (Exception exception) {
      AppLog.log.debug(
              AppLog.describe(exception));
      this.confirmed = false;
    }
  }

  @Override
  public void mouseClicked(MouseEvent event) {

  }

  @Override
  public void mousePressed(MouseEvent event) {

  }

  @Override
  public void mouseReleased(MouseEvent event) {
    refreshInfo();

  }

  @Override
  public void mouseEntered(MouseEvent event) {

  }

  @Override
  public void mouseExited(MouseEvent event) {

  }
}
