/*
 * Builds and runs a modal Swing dialog that lists pending import items in a table and lets the
 * user narrow them with checkboxes, a text filter and match-mode radios. Every control change goes
 * through refreshTable, which passes the chosen filters to the shared ImportModel from the
 * application context, reloads it and rewrites the status line from the model's per-change-type
 * counts. The dialog registers with the context at construction, receives import events through
 * onImportEvent, and unregisters in dispose. Static import settings on ImportModel are filled from
 * the session's import path before the first refresh. User-facing and layout strings come from a
 * table built once when the class loads.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that is also an import-event listener and key handler; the table it shows belongs
 * to the context's ImportModel, so the model outlives the dialog and commit on close writes the
 * user's choices back to it.
 */
public class ImportDialog extends JDialog implements ImportEventListener, KeyHandler {
  private static final long serialVersionUID = 2627537664082565699L;

  public final @NotNull AppContext3 appContext;
  /**
   * Re-entrancy guard: while true, refreshTable returns at once, so refreshes triggered during a
   * refresh or during loadInitialFile are dropped instead of nesting.
   */
  boolean refreshing = false;

  private JPanel filePanel;
  private JPanel optionsPanel;
  private JPanel extraPanel;
  private JTextField pathField;
  private JLabel iconLabel;
  private JCheckBox importCheckBox;
  private JCheckBox newCheckBox;
  private JCheckBox filterCheckBox;
  private JLabel statusLabel;
  private JTextField filterField;
  private JRadioButton exactRadio;
  private JRadioButton partialRadio;
  private JToggleButton collapseToggle;
  private JCheckBox autoRefreshBox;

  /**
   * Registration with the context happens before the try block, so the dialog is registered even
   * if building the UI throws; any exception there is only logged, leaving a partly built dialog
   * that is still positioned and returned.
   */
  public ImportDialog(@NotNull final AppContext3 appContext) {
    super(appContext.getFrame(), Messages.get(strings[57]), true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.appContext = Objects.requireNonNull(appContext);
    this.appContext.register(this);
    this.addWindowListener(new DialogWindowListener(this));
    this.addComponentListener(new DialogResizeListener(this));
    try {
      this.addWindowListener(new DialogCloseListener(this));

      {
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape goes through closeDialog, so the model is committed before disposal, the same as
        // the explicit close path.
        this.rootPane.registerKeyboardAction(e -> this.closeDialog(), escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      }

      this.setSize(883, 486);

      JPanel contentPanel = new JPanel();

      ButtonGroup filterSourceGroup = new ButtonGroup();

      {
        this.getContentPane()
            .setLayout(new MigLayout(strings[0], strings[61], strings[30]));
        {
          contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
          this.getContentPane()
              .add(contentPanel, strings[16]);
          contentPanel.setLayout(new MigLayout(strings[33], strings[30], strings[66]));
          {
            this.filePanel = new JPanel();
            contentPanel.add(filePanel, strings[42]);
            {
              filePanel.setLayout(new MigLayout("", strings[32], strings[22]));
              {
                this.iconLabel = new JLabel("");
                this.iconLabel.setIcon(IconLoader.load(strings[8], strings[27], 12));
                filePanel.add(iconLabel, strings[51]);
              }
              {
                this.pathField = new JTextField();
                pathField.setEnabled(false);
                pathField.setEditable(false);
                filePanel.add(pathField, strings[64]);
              }
              {
                JButton openImportAreaButton = new JButton("");
                // Opens the preferences dialog on tab index 1 using the static context from
                // AppContext4, not the context passed to this dialog.
                openImportAreaButton.addActionListener(e -> new PreferencesDialog(this, AppContext4.getContext()).selectTab(1).show());
                openImportAreaButton.setIcon(IconLoader.load(strings[21], strings[52], 12));
                filePanel.add(openImportAreaButton, strings[53]);
              }
            }
          }
          {
            this.optionsPanel = new JPanel();
            contentPanel.add(optionsPanel, strings[28]);
            optionsPanel.setLayout(new MigLayout(strings[33], strings[55], strings[58]));
            {
              JPanel filterPanel = new JPanel();
              filterPanel.setLayout(new MigLayout(strings[39], strings[37], strings[14]));
              filterPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
              optionsPanel.add(filterPanel, strings[3]);
              {

                // Auto-refresh starts ticked; its value is passed to the model on every refresh
                // and also gates the refresh after a filter file is confirmed.
                this.autoRefreshBox = new JCheckBox(Messages.get(strings[43]), true);
                filterPanel.add(autoRefreshBox, strings[1]);
                autoRefreshBox.addActionListener(e -> refreshTable());
              }
              {
                JButton filterFileButton = new JButton(Messages.get(strings[2]));
                // The chooser refreshes the table only if auto-refresh is ticked at the moment of
                // confirmation, not when the chooser was opened.
                filterFileButton.addActionListener(e -> {
                  FileChooserDialog dialog = new FileChooserDialog();
                  dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                  dialog.setLocationRelativeTo(this);
                  dialog.onConfirm(() -> {
                    if (this.autoRefreshBox.isSelected()) {
                      this.refreshTable();
                    }
                  });
                  dialog.setVisible(true);
                });
                filterPanel.add(filterFileButton, strings[47]);
              }
              {
                filterCheckBox = new JCheckBox(Messages.get(strings[49]));
                filterCheckBox.setToolTipText(Messages.get(strings[44]));
                filterPanel.add(filterCheckBox, strings[46]);
                // The text field and both match-mode radios follow the filter checkbox together,
                // so the match mode can only be changed while text filtering is on.
                filterCheckBox.addActionListener(e -> {
                  filterField.setEnabled(filterCheckBox.isSelected());
                  exactRadio.setEnabled(filterCheckBox.isSelected());
                  partialRadio.setEnabled(filterCheckBox.isSelected());
                  refreshTable();
                });
              }
              {
                filterField = new JTextField();
                filterField.setHorizontalAlignment(SwingConstants.LEFT);
                filterField.setEnabled(false);
                // Every edit to the filter text is reported to FilterListener, which receives this
                // dialog.
                filterField.getDocument()
                    .addDocumentListener(new FilterListener(this));
              }
              {
                exactRadio = new JRadioButton(Messages.get(strings[29]));
                exactRadio.setToolTipText(Messages.get(strings[19]));
                // Exact match is the default; the shared ButtonGroup keeps at most one of the two
                // radios selected.
                exactRadio.setSelected(true);
                exactRadio.addActionListener(e -> refreshTable());
                filterSourceGroup.add(exactRadio);
                filterPanel.add(exactRadio, strings[9]);
              }
              {
                partialRadio = new JRadioButton(Messages.get(strings[50]));
                partialRadio.setToolTipText(Messages.get(strings[23]));
                partialRadio.addActionListener(e -> refreshTable());
                filterSourceGroup.add(partialRadio);
                filterPanel.add(partialRadio, strings[24]);
              }

              filterPanel.add(filterField, strings[36]);
            }
            {
              // Created here but added to the table control panel further down; it must exist
              // before updateStatus runs at the end of the constructor.
              statusLabel = new JLabel(Messages.get(strings[35]));
            }
            {
              importCheckBox = new JCheckBox(Messages.get(strings[31]));
              importCheckBox.setToolTipText(Messages.get(strings[54]));
              optionsPanel.add(importCheckBox, strings[60]);
              importCheckBox.addActionListener(e -> refreshTable());
              // Starts unticked, which showPath turns into ignoreImported being true for the first
              // load.
              this.importCheckBox.setSelected(false);
            }
            {
              newCheckBox = new JCheckBox(Messages.get(strings[62]));
              newCheckBox.setToolTipText(Messages.get(strings[4]));
              optionsPanel.add(newCheckBox, strings[45]);
              newCheckBox.addActionListener(e -> refreshTable());
              this.newCheckBox.setSelected(true);
            }
          }
          {
            JPanel tablePanel = new JPanel();
            tablePanel.setBounds(0, 115, 584, 326);
            contentPanel.add(tablePanel, strings[65]);
            tablePanel.setLayout(new MigLayout(strings[33], strings[30], strings[48]));
            {
              {
                JPanel tableControlPanel = new JPanel();
                tableControlPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
                tablePanel.add(tableControlPanel, strings[6]);
                tableControlPanel.setLayout(new MigLayout(strings[33], strings[59], strings[30]));
                {
                  JButton reloadButton = new JButton("");
                  reloadButton.setIcon(IconLoader.load(strings[21], strings[7], 16));
                  reloadButton.addActionListener(e -> {
                    // The reload button only clears the model's loading flag; it does not call
                    // refreshTable.
                    this.setBusy(false);
                  });
                  reloadButton.setToolTipText(strings[26]);
                  tableControlPanel.add(reloadButton, strings[18]);
                }


                tableControlPanel.add(statusLabel, strings[10]);

              }
            }
            {
              JScrollPane tableScrollPane = new JScrollPane();
              tablePanel.add(tableScrollPane, strings[18]);
              {
                // The JTable comes from the shared model, so column setup here changes the same
                // table object that later dialogs on this context will show.
                ImportModel flags = this.getModel();
                JTable table = flags.table;
                tableScrollPane.setViewportView(table);

                flags.addColumn(ImportColumn.idColumn.getIndex());
                flags.addColumn(ImportColumn.chargeColumn.getIndex());
                flags.addColumn(ImportColumn.projectNameColumn.getIndex());
                flags.addColumn(ImportColumn.projectIdColumn.getIndex());
                flags.addColumn(ImportColumn.originUserColumn.getIndex());
                flags.addColumn(ImportColumn.importedIdColumn.getIndex());
                flags.addColumn(ImportColumn.filteredColumn.getIndex());
                flags.addColumn(ImportColumn.ignoredColumn.getIndex());

                table.getColumnModel().getColumn(ImportColumn.selectionColumn.getIndex()).setMaxWidth(25);
                table.getColumnModel().getColumn(ImportColumn.stateColumn.getIndex()).setPreferredWidth(90);
                table.getColumnModel().getColumn(ImportColumn.fileNameColumn.getIndex()).setPreferredWidth(130);
                table.getColumnModel().getColumn(ImportColumn.nameColumn.getIndex()).setPreferredWidth(130);
                table.getColumnModel().getColumn(ImportColumn.originColumn.getIndex()).setPreferredWidth(100);
                table.getColumnModel().getColumn(ImportColumn.dateColumn.getIndex()).setPreferredWidth(120);

                // Lets the user sort by clicking column headers, using the table's current model.
                table.setAutoCreateRowSorter(true);
              }
            }

            {
              JPanel collapsePanel = new JPanel();
              tablePanel.add(collapsePanel, strings[40]);
              collapsePanel.setLayout(new MigLayout(strings[33], strings[20], strings[30]));

              {
                this.collapseToggle = new JToggleButton("");
                collapseToggle.setIcon(IconLoader.load(strings[21], strings[38], 16));
                collapseToggle.setSelectedIcon(IconLoader.load(strings[21], strings[56], 16));
                collapseToggle.setFocusPainted(false);

                collapseToggle.addActionListener(e -> {
                  this.toggleCollapsed();
                });

                collapsePanel.add(collapseToggle, strings[18]);
              }

            }
          }
        }
      }


      // Brings the initial enabled state of the filter controls in line with the filter checkbox,
      // which starts unticked, since the checkbox listener only runs on user clicks.
      this.filterField.setEnabled(this.filterCheckBox.isSelected());
      this.exactRadio.setEnabled(this.filterCheckBox.isSelected());
      this.partialRadio.setEnabled(this.filterCheckBox.isSelected());

      // Order matters: loadInitialFile fills the static import settings (path, enabled flag) that
      // updateStatus and the model read, so it must run before the first status update and
      // refresh.
      this.loadInitialFile();
      updateStatus();
      refreshTable();

    } catch (Exception e) {
      AppLog.logger.error(AppLog.format(e));
    }
    setLocationRelativeTo(appContext.getFrame());
  }

  /**
   * Returns the static current session, not the context held in appContext.
   */
  public AppContext getSession() {
    return AppContext.current();
  }

  public final ImportModel getModel() {
    return appContext.getImportModel();
  }

  @Override
  public void doLayout() {
    this.getModel().table.revalidate();
    super.doLayout();
  }

  /**
   * Hides or shows the file and options panels and shrinks or grows the dialog height by the
   * panels' measured heights so the table area keeps its size.
   */
  private void toggleCollapsed() {
    if (collapseToggle.isSelected()) {
      this.filePanel.setVisible(false);
      this.optionsPanel.setVisible(false);
      if (extraPanel != null) this.extraPanel.setVisible(false);
      int reduction = this.filePanel.getHeight() + this.optionsPanel.getHeight() + this.optionsPanel.getHeight();
      this.setSize(this.getWidth(), this.getHeight() - reduction);
    } else {
      this.filePanel.setVisible(true);
      this.optionsPanel.setVisible(true);
      if (extraPanel != null) this.extraPanel.setVisible(true);
      int addition = this.filePanel.getHeight() + this.optionsPanel.getHeight() + this.optionsPanel.getHeight();
      this.setSize(this.getWidth(), this.getHeight() + addition);
    }
  }

  /**
   * When either of the two state checkboxes is unticked, the session root path is handed to the
   * model as the scope filter; with both ticked the scope is empty.
   */
  final void refreshTable() {
    if (this.refreshing) return;
    this.refreshing = true;

    String filter = "";
    if (!this.importCheckBox.isSelected() || !this.newCheckBox.isSelected()) {
      filter = this.getSession().getRootPath();
    }
    // Locks whichever box is the only one ticked so both can never be unticked: import off and new
    // on disables new, import on and new off disables import, and any other combination leaves
    // both enabled.
    this.newCheckBox.setEnabled(this.importCheckBox.isSelected() || !this.newCheckBox.isSelected());
    this.importCheckBox.setEnabled(!this.importCheckBox.isSelected() || this.newCheckBox.isSelected());

    ImportModel flags = this.getModel();
    String filterString = "";
    // The text filter applies only when it is switched on and its text is non-empty; otherwise an
    // empty filter string is sent.
    if (this.filterCheckBox.isSelected() && !this.filterField.getText()
        .isEmpty()) {
      filterString = this.filterField.getText();
      flags.applyFilter(filter, filterString, this.exactRadio.isSelected(), this.autoRefreshBox.isSelected());
    } else {
      flags.applyFilter(filter, filterString, this.newCheckBox.isSelected(), this.autoRefreshBox.isSelected());
    }
    // Reload runs after applyFilter so the table reflects the new filter before the status counts
    // are recomputed.
    flags.reload();
    this.updateStatus();

    this.refreshing = false;
  }

  private void updateStatus() {
    // Counts are indexed by ChangeType index and taken with the static enabled flag that showPath
    // sets.
    int[] counts = getModel().countsFor(ImportModel.importSettings.enabled);

    // Nothing new, outdated or deleted means a fixed message and an early return, so the substring
    // below never runs on an empty string.
    if (counts[ChangeType.NEW.getIndex()] + counts[ChangeType.OUTDATED.getIndex()] + counts[ChangeType.DELETED.getIndex()] == 0) {
      this.statusLabel.setText(Messages.get(strings[11]));
      return;
    }
    String elements = "";
    String modif = "";
    String delet = "";
    // Each non-empty part is the count followed by a plural suffix above 1 or a singular suffix at
    // exactly 1; for example 3 new and 1 deleted yields the count 3 with the plural new suffix
    // followed by 1 with the singular deleted suffix.
    if (counts[ChangeType.NEW.getIndex()] > 0)
      elements = counts[ChangeType.NEW.getIndex()] > 1 ? counts[ChangeType.NEW.getIndex()] + Messages.translate(strings[15]) : counts[ChangeType.NEW.getIndex()] + Messages
          .translate(strings[25]);

    if (counts[ChangeType.OUTDATED.getIndex()] > 0)
      modif = counts[ChangeType.OUTDATED.getIndex()] > 1 ? counts[ChangeType.OUTDATED.getIndex()] + Messages.translate(strings[41]) : counts[ChangeType.OUTDATED.getIndex()] + Messages
          .translate(strings[17]);

    if (counts[ChangeType.DELETED.getIndex()] > 0)
      delet = counts[ChangeType.DELETED.getIndex()] > 1 ? counts[ChangeType.DELETED.getIndex()] + Messages.translate(strings[5]) : counts[ChangeType.DELETED.getIndex()] + Messages
          .translate(strings[13]);
    String status = elements + modif + delet;
    // Drops the last two characters of the joined text; the zero check above guarantees at least
    // one part, so the text is never empty here.
    status = status.substring(0, status.length() - 2);
    this.statusLabel.setText(status);
  }

  private void setBusy(boolean busy) {
    this.getModel()
        .setLoading(busy);
  }

  /**
   * Sets the guard so any refresh triggered while settings are filled is ignored; if the import
   * path does not exist, the settings stay as they were and only a warning is logged.
   */
  final void loadInitialFile() {
    this.refreshing = true;
    if (getSession()
        .getImportPath()
        .toFile()
        .exists()) {
      this.showPath();
    } else {
      AppLog.logger.warn(strings[12] + getSession().getImportPath());
    }
    this.refreshing = false;
  }

  /**
   * Writes the path, the enabled flag and ignoreImported into ImportModel's static settings, which
   * every dialog sharing the model class sees; ignoreImported is the inverse of the imported
   * checkbox at this moment.
   */
  private void showPath() {
    Path path = getSession().getImportPath();
    ImportModel.importSettings.path = path;
    this.pathField.setText(path.toString());
    this.pathField.setToolTipText(path.toString());
    AppLog.logger.info(strings[63] + getSession().getImportPath());
    ImportModel.importSettings.enabled = true;
    ImportModel.importSettings.ignoreImported = !this.importCheckBox.isSelected();

  }

  /**
   * Commits the model before dispose, which also unregisters the dialog from the context.
   */
  public void closeDialog() {
    getModel().commit();
    this.dispose();
  }

  /**
   * Logs at error level and returns the model's import future; the future's Boolean comes from
   * startImport.
   */
  public CompletableFuture<Boolean> checkBeforeClose() {
    AppLog.logger.error(strings[34]);
    return appContext.getImportModel()
        .startImport();
  }

  @Override
  public void dispose() {
    // Unregistering first stops import events from reaching a dialog that is being torn down.
    appContext.unregister(this);
    super.dispose();
  }


  @Override
  public void onImportEvent(ImportEvent importEvent) {
    // If a refresh is already in progress, refreshTable returns at once, but refreshState still
    // runs.
    this.refreshTable();
    this.getModel().refreshState();
  }

  @Deprecated
  public void importItems(List<Group> groupList) {
    // Loads each group through DocumentFactory with this dialog, the current session and the held
    // context.
    groupList.forEach(g -> DocumentFactory.load(ImportDialog.this, g, this.getSession(), this.appContext));
  }

  @Override
  public boolean handleKey(KeyEvent e) {
    // Reports every key as handled without inspecting it.
    return true;
  }

  /**
   * Because the dialog is modal, setVisible blocks the caller until the dialog is closed.
   */
  public static void open(AppContext3 appContext) {
    new ImportDialog(appContext).setVisible(true);
  }


  /**
   * Indexed table of layout constraints, message keys and icon names used throughout the dialog;
   * filled by the static block below.
   */
  private static final String[] strings;

  static {
    // The string table is stored encoded in length-prefixed chunks and decoded once at class load.
    String[] decoded = new String[67];
    // Decoding state: count is the next slot in decoded, position walks the current source text,
    // and chunkLength and key are reset when switching to the second source.
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 5;
    int position = -1;
    int key = 10;
    boolean secondPart = false;
    while (true) {
      position++;
      if (data.isEmpty()) break;
      // Takes the next chunkLength characters starting just after the length character skipped by
      // position++.
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 4;
            break;
          case 1:
            mask = 16;
            break;
          case 2:
            mask = 87;
            break;
          case 3:
            mask = 81;
            break;
          case 4:
            mask = 59;
            break;
          case 5:
            mask = 105;
            break;
          default:
            mask = 73;
            break;
        }
        // Each character is XORed with the current key combined with a mask chosen by its index
        // modulo 7, so the mask pattern repeats every seven characters.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Decoded chunks are interned and stored in order, so a string's index is its position
      // across both sources.
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        // The character right after a chunk holds the next chunk's length; the increment at the
        // top of the loop then steps past it.
        chunkLength = data.charAt(position);
        continue;
      }
      // Only two sources are read; after the second is exhausted the loop ends.
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      // Switches to the second source with its own starting chunk length and key, keeping count so
      // its strings follow the first source's.
      chunkLength = 24;
      position = -1;
      key = 116;
      secondPart = true;
    }
    // Published only after decoding finishes, so every use of strings sees the full table.
    strings = decoded;
  }
}
