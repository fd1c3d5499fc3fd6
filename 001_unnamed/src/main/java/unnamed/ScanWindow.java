package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.embed.swing.JFXPanel;
import javafx.stage.DirectoryChooser;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class ScanWindow {

  private boolean showTestButton = false;
  private static final String featureB;
  private static final String featureA;

  private static final int ICON_SIZE = 32;

  static DialogOptions dialogOptions;

  private JFrame frame;
  OptionsDialog2 settingsDialog = null;

  private int maxThreads = Runtime.getRuntime().availableProcessors();
  private int threadCount = 1;
  private FileTableModel2 tableModel;
  private Config progressBar;
  private JTextField outputPathField;
  private JLabel statusLabel;
  private JToggleButton startToggle;
  private File lastFile = null;
  private Path outputPath = null;
  private boolean outputPathAuto = true;
  private JButton browseButton;
  private int currentIndex = 0;
  private JTextField nameField;
  private JButton removeButton;
  private JCheckBox flagBox1;
  private JCheckBox flagBox2;
  private JCheckBox flagBox3;
  private JCheckBox flagBox4;
  private JSpinner offsetSpinner;
  private JLabel elapsedLabel;
  private long startTime;
  private JButton clearButton;
  private JButton refreshButton;
  private JSpinner threadSpinner;
  private long processedCount = 0;
  private int activeExports = 0;
  private JCheckBox keepStructureBox;

  private static final AppContext appRegistry;
  private JCheckBox flagBox5;
  private JCheckBox flagBox6;
  private static final String[] strings;

  /** Launch application */
  public static void main(String[] args) {
    System.out.println(
        ScanWindow.strings[49]
    );

    // workaround to initialize JavaFX toolkit on non-JavaFX thread
    @SuppressWarnings("unused") JFXPanel fxPanel = new JFXPanel();

    EventQueue.invokeLater(() -> {
      try {
        final String[] text = strings;

        final String basePath = System.getProperty(text[61]);
        final Path logFile = Paths.get(basePath, text[14]);
        AppLog.init(logFile, text[32]);

        Messages.init();

        appRegistry.setMainClass(ScanWindow.class);

        final Feature check = Feature.MSCREATOR_SCAN;

        final boolean licenseValid = LicenseNotifier.check(appRegistry, check);

        if (!licenseValid) {
          JOptionPane.showMessageDialog(null,
              text[93],
              text[56],
              JOptionPane.WARNING_MESSAGE);
          System.exit(0);
        }

        Map<ParameterKey, String> map = ParameterKey.parse(args);
        Path openExportPath = null;

        if (map.containsKey(ParameterKey.FOLDER_OUTPUT_PATH)) {
          openExportPath = Paths.get(map.get(ParameterKey.FOLDER_OUTPUT_PATH));
        }

        final ScanWindow window = new ScanWindow(openExportPath);

        // set icon from resources
        BufferedImage bufferedImage = IconLoader.loadImage(text[103]);
        if (bufferedImage != null) {
          window.frame.setIconImage(bufferedImage);
        }

        window.frame.setVisible(true);

        GcHelper.collect(false);
      } catch (Throwable ignored) {
        System.err.println(strings[146] + ignored);
        AppLog.logger.debug(AppLog.stackTrace(ignored));
      }
    });
  }

  /** Create the application with optional output path. */
  public ScanWindow(Path path) {
    outputPath = path;
    outputPathAuto = outputPath == null;
    initUi();
  }

  /** Create the application. */
  public ScanWindow() {
    this(null);
  }

  // Initialize the contents of the frame.
  private void initUi() {
    try {
      UIManager.setLookAndFeel(strings[28]);
    } catch (Exception ignored) {
      AppLog.logger.debug(AppLog.stackTrace(ignored));
    }
    frame = new JFrame();
    settingsDialog = new OptionsDialog2(frame);

    try {
      frame.setTitle(getTitle());
      frame.setBounds(100, 100, 874, 607);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      frame.getContentPane().setLayout(new MigLayout("", strings[4], strings[60]));
      frame.getContentPane().add(createButtonPanel(), strings[8]);
      frame.getContentPane().add(createTablePanel(), strings[94]);
      frame.getContentPane().add(createInputPanel(), strings[57]);

      if (showTestButton) {
        JButton testButton = new JButton(strings[84]);
        testButton.setEnabled(false);
        testButton.addActionListener(e -> {
        });
        frame.getContentPane().add(testButton, strings[106]);
      }

      JButton listButton = new JButton(strings[62]);
      listButton.setEnabled(true);
      listButton.addActionListener(e -> showItems());
      frame.getContentPane().add(listButton, strings[123]);

      frame.getContentPane().add(createStatusPanel(), strings[12]);

      new DropSupport(frame.getContentPane(), this::addFiles);
    } catch (Exception e) {
      AppLog.logger.error(strings[5], AppLog.stackTrace(e));
    }
  }

  private void showItems() {
    final JFrame frame = this.frame;
    final LicenceSettings licenseManager = appRegistry.getSettings();
    final ItemListDialog dialog = new ItemListDialog(frame, licenseManager, new String[]{strings[15], strings[20]});

    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setVisible(true);
  }

  private JPanel createStatusPanel() {
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new MigLayout(strings[137], strings[39], strings[41]));
    statusLabel = new JLabel(strings[134]);
    statusPanel.add(statusLabel, strings[35]);

    startToggle = new JToggleButton();
    TitledBorders.style(
        strings[108],
        strings[51],
        ICON_SIZE,
        strings[31],
        startToggle
    );
    statusPanel.add(startToggle, strings[47]);

    startToggle.setFont(new Font(strings[42], Font.BOLD, 11));

    startToggle.addActionListener(e -> runExports());
    startToggle.setEnabled(false);

    progressBar = new Config(false);
    progressBar.setup(true, false,
        false,
        "",
        0);
    statusPanel.add(progressBar, strings[98]);

    elapsedLabel = new JLabel(strings[139]);
    elapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    elapsedLabel.setVisible(false);
    statusPanel.add(elapsedLabel, strings[1]);

    return statusPanel;
  }

  private JPanel createInputPanel() {
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new MigLayout(strings[86], strings[143], strings[52]));

    nameField = new JTextField();
    nameField.setText("");
    inputPanel.add(nameField, strings[125]);
    nameField.setColumns(10);

    JPanel flagsPanel = createFlagsPanel();
    inputPanel.add(flagsPanel, strings[131]);

    JLabel offsetLabel = new JLabel(strings[101]);
    offsetLabel.setHorizontalAlignment(SwingConstants.LEFT);
    inputPanel.add(offsetLabel, strings[87]);

    offsetSpinner = new JSpinner();
    offsetSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
    offsetSpinner.addChangeListener(e -> onFlagsChanged(offsetSpinner));
    inputPanel.add(offsetSpinner, strings[120]);

    addThreadSpinner(inputPanel);

    inputPanel.add(new JLabel(strings[119]), strings[58]);
    keepStructureBox = new JCheckBox(strings[2]);
    inputPanel.add(keepStructureBox, strings[37]);
    outputPathField = new JTextField();
    inputPanel.add(outputPathField, strings[133]);
    outputPathField.setColumns(10);

    if (outputPath != null) {
      outputPathField.setText(outputPath.toString());
    }

    outputPathField.setEnabled(outputPathAuto);

    JLabel outputLabel = new JLabel(strings[34]);
    outputLabel.setHorizontalAlignment(SwingConstants.LEFT);
    inputPanel.add(outputLabel, strings[121]);

    browseButton = new JButton(strings[145]);
    browseButton.setEnabled(outputPathAuto);

    if (outputPathAuto) {
      browseButton.addActionListener(e -> {
        Path selected = chooseOutputPath();
        outputPathField.setText(selected == null ? "" : selected.toString());
      });
    }

    inputPanel.add(browseButton, strings[102]);
    return inputPanel;
  }

  private void addThreadSpinner(JPanel parent) {
    JPanel threadsPanel = new JPanel();
    parent.add(threadsPanel, strings[45]);
    threadsPanel.setLayout(new MigLayout(strings[86], strings[75], strings[141]));

    JLabel threadsLabel = new JLabel(strings[3]);
    threadsPanel.add(threadsLabel, strings[100]);

    threadSpinner = new JSpinner();
    threadSpinner.setModel(new SpinnerNumberModel(threadCount, 1, maxThreads, 1));
    threadsPanel.add(threadSpinner, strings[113]);
  }

  private JPanel createFlagsPanel() {
    JPanel flagsPanel = new JPanel();
    flagsPanel.setBorder(
        new TitledBorder(
            UIManager.getBorder(strings[126]),
            strings[38],
            TitledBorder.LEADING,
            TitledBorder.TOP, null, new Color(0, 0, 0)
        )
    );

    flagsPanel.setLayout(new MigLayout(strings[86], strings[21], strings[141]));

    flagBox1 = new JCheckBox(strings[73]);

    flagBox1.addActionListener(e -> onFlagsChanged(flagBox1));

    flagBox1.setSelected(true);
    flagsPanel.add(flagBox1, strings[127]);
    flagBox2 = new JCheckBox(strings[144]);

    flagBox2.addActionListener(e -> onFlagsChanged(flagBox2));

    flagsPanel.add(flagBox2, strings[7]);

    flagBox3 = new JCheckBox(strings[91]);

    flagBox3.addActionListener(e -> onFlagsChanged(flagBox3));

    flagsPanel.add(flagBox3, strings[72]);

    flagBox4 = new JCheckBox(strings[30]);

    flagBox4.addActionListener(e -> onFlagsChanged(flagBox4));

    flagsPanel.add(flagBox4, strings[109]);
    flagBox5 = new JCheckBox(strings[11]);
    flagBox5.setSelected(true);
    flagBox5.addActionListener(e -> onFlagsChanged(flagBox5));
    flagsPanel.add(flagBox5, strings[142]);
    flagBox6 = new JCheckBox(strings[97]);
    flagBox6.setSelected(true);
    flagBox6.addActionListener(e -> onFlagsChanged(flagBox6));
    flagsPanel.add(flagBox6, strings[16]);
    return flagsPanel;
  }

  private JPanel createTablePanel() {
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new MigLayout(strings[86], strings[107], strings[54]));
    tableModel = new FileTableModel2();

    tableModel.getTable().getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        updateRemoveTooltip(tableModel.getTable());
      }
    });

    JScrollPane scrollPane = new JScrollPane(tableModel.getTable());
    scrollPane.setViewportView(tableModel.getTable());

    tableModel.hideColumn(ColumnId.FILEPATH.getIndex());
    tableModel.hideColumn(ColumnId.FILEEXT.getIndex());
    tableModel.hideColumn(ColumnId.ID.getIndex());
    tableModel.hideColumn(ColumnId.STATE.getIndex());


    tableModel.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setPreferredWidth(40);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setMaxWidth(40);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setPreferredWidth(100);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setMaxWidth(400);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setPreferredWidth(150);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setMaxWidth(400);
    tableModel.getTable().getColumnModel().getColumn(ColumnId.COMMENT.getIndex()).setPreferredWidth(150);

    tablePanel.add(scrollPane, strings[89]);

    JPopupMenu popupMenu = new JPopupMenu();
    attachPopup(scrollPane, popupMenu);
    attachPopup(tableModel.getTable(), popupMenu);


    popupMenu.add(new JLabel(strings[132]));
    popupMenu.addSeparator();
    JMenuItem copyAll = new JMenuItem(strings[18]);
    popupMenu.add(copyAll);

    copyAll.addActionListener(e -> copySelectedRows(false));

    JMenuItem copyTable = new JMenuItem(strings[25]);
    popupMenu.add(copyTable);

    copyTable.addActionListener(e -> copySelectedRows(true));
    return tablePanel;
  }

  private JPanel createButtonPanel() {
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new MigLayout(strings[86], strings[130], strings[0]));
    JButton modeButton = new JButton();
    TitledBorders.style(
        "",
        strings[27],
        ICON_SIZE,
        strings[46],
        modeButton
    );
    modeButton.setEnabled(false);
    modeButton.addActionListener(e -> {
      Path selected = chooseDirectory(Paths.get(System.getProperty(strings[22])));

      if (selected != null) {
        collectFiles(selected, strings[6]);
      }
    });
    bottomPanel.add(modeButton, strings[66]);

    JButton searchButton = new JButton();
    TitledBorders.style(
        "",
        strings[116],
        ICON_SIZE,
        strings[23],
        searchButton
    );
    searchButton.setEnabled(false);
    bottomPanel.add(searchButton, strings[115]);

    removeButton = new JButton();
    TitledBorders.style("",
        strings[59],
        ICON_SIZE,
        strings[79],
        removeButton);
    removeButton.addActionListener(e -> removeSelectedRows());
    removeButton.setEnabled(false);
    bottomPanel.add(removeButton, strings[55]);

    JButton btnSettings = new JButton();
    TitledBorders.style(
        "",
        strings[83],
        ICON_SIZE,
        strings[9],
        btnSettings
    );
    btnSettings.addActionListener(e -> settingsDialog.setVisible(true));
    bottomPanel.add(btnSettings, strings[111]);

    refreshButton = new JButton();
    TitledBorders.style(
        "",
        strings[88],
        ICON_SIZE,
        strings[136],
        refreshButton
    );

    refreshButton.addActionListener(e -> refreshState());
    bottomPanel.add(refreshButton, strings[76]);

    clearButton = new JButton();
    TitledBorders.style(
        "",
        strings[40],
        ICON_SIZE,
        strings[81],
        clearButton
    );

    clearButton.addActionListener(e -> {
      tableModel.clear();
      resetOutputPath();
      if (startToggle != null) {
        startToggle.setEnabled(false);
      }
    });

    bottomPanel.add(clearButton, strings[85]);
    return bottomPanel;
  }

  private String getTitle() {
    return strings[118];
  }

  private void resetOutputPath() {
    if (outputPathAuto) {
      outputPath = null;
    }
  }

  private void updateRemoveTooltip(JTable table) {
    final String configProperties = Environment2.current();

    final int selectedRows = table.getSelectedRows().length;
    removeButton.setEnabled(false);

    if (selectedRows > 0) {
      removeButton.setEnabled(true);

      if (selectedRows > 1) {
        removeButton.setToolTipText(strings[63] + selectedRows + strings[129]);

        if (Objects.isNull(configProperties)) {
          return;
        }
      }

      removeButton.setToolTipText(strings[110]);

      if (Objects.isNull(configProperties)) {
        return;
      }
    }

    removeButton.setToolTipText(strings[64]);
  }

  private void removeSelectedRows() {
    removeButton.setEnabled(false);

    final int[] indexes = tableModel.getTable().getSelectedRows();

    if (tableModel.getTable().getSelectedRows().length > 0) {
      int k = 0;

      for (int i : indexes) {
        i -= k;
        tableModel.removeRow(i);
        k++;
      }
    }

    if (tableModel.getTable().getRowCount() == 0) {
      resetOutputPath();
      startToggle.setEnabled(false);
    }
  }

  private void copySelectedRows(boolean outputToTable) {
    final int[] indexes = tableModel.getTable().getSelectedRows();

    if (tableModel.getTable().getSelectedRows().length > 0) {
      StringBuilder s = new StringBuilder();
      Progress row;

      if (outputToTable) {
        s.append(strings[19] + strings[71]);
      }

      for (final int i : indexes) {
        row = tableModel.getRow(i);

        if (outputToTable) {
          s.append(row.getSourcePath()).append("\t").append(row.getName()).append("\t").append(row.getFileName())
              .append("\t").append(row.getType())
              .append("\t").append(row.getId())
              .append("\t").append(row.getMedia())
              .append("\t").append(row.getLabel())
              .append("\t").append(row.getSize());
        } else {
          s.append(row.getFileName());
        }

        s.append(strings[13]);
      }

      final StringSelection selection = new StringSelection(s.toString());

      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }
  }

  private void onFlagsChanged(Object src)
  {
    final String configProperties = Environment2.current();

    if (flagBox2.isSelected() || flagBox3.isSelected() || flagBox4.isSelected()) {
      flagBox1.setEnabled(true);
    } else {
      flagBox1.setSelected(true);
      flagBox1.setEnabled(false);

      if (Objects.nonNull(configProperties)) {
        flagBox1.setEnabled(true);
      }
    }

    updateRowFlags();
  }

  private void updateRowFlags() {
    int offset = ((Integer) offsetSpinner.getValue());

    for (int i = 0; i < tableModel.size(); i++) {
      tableModel.getRow(i).update(offset + i,
          flagBox2.isSelected(),
          flagBox3.isSelected(),
          flagBox1.isSelected(),
          flagBox4.isSelected(),
          flagBox5.isSelected(),
          flagBox6.isSelected()
      );
    }

    refreshState();
    tableModel.getTable().repaint();
  }

  private void refreshState() {
    updateStartEnabled();
    selectDuplicates();
  }

  private void setRunning(boolean running) {
    if (outputPathAuto) {
      outputPathField.setEnabled(!running);
      outputPathField.setEditable(!running);
      browseButton.setEnabled(!running);
    }

    clearButton.setEnabled(!running);
    refreshButton.setEnabled(!running);
  }

  private void collectFiles(Path path, String pattern) {
    try {
      path = path.toAbsolutePath();

      if (!pattern.startsWith(strings[24])) {
        pattern = strings[44] + pattern;
      }

      final FileCollector finder = new FileCollector(pattern);

      Files.walkFileTree(path, finder);

      finder.finish();

      outputPath = Paths.get(outputPathField.getText());

      final int startIdx = ((Integer) offsetSpinner.getValue()) + tableModel.size();
      int currOffset = 0;

      for (final String s : finder.found) {
        currOffset += addFile(new File(s), startIdx + currOffset);
      }

      startBatch();
    } catch (IOException e) {
      AppLog.logger.debug(AppLog.stackTrace(e));
    }
  }

  private void addFiles(File[] files) {
    final int startIdx = ((Integer) offsetSpinner.getValue()) + tableModel.size();
    int currOffset = 0;

    for (final File file : files) {
      currOffset += addFile(file, startIdx + currOffset);
    }

    startBatch();
  }

  private int addFile(File file, int startIdx) {
    final List<Progress> progress = Progress.scan(file,
        new Counter(startIdx), settingsDialog.getOptions(),
        tableModel, flagBox2.isSelected(),
        flagBox3.isSelected(),
        flagBox1.isSelected(),
        flagBox4.isSelected(),
        flagBox5.isSelected(),
        flagBox6.isSelected()
    );

    if (!Checks.isEmpty(progress)) {
      final Path sourcePath = file.toPath().getParent().toAbsolutePath();

      if (Objects.isNull(outputPath)) {
        outputPath = sourcePath;
        outputPathField.setText(outputPath.toString());
      }

      for (final Progress row : progress) {
        tableModel.addRow(row);
      }

      return progress.size();
    }

    return 0;
  }

  private void updateStartEnabled() {
    final List<Progress> dataList = new ArrayList<>();

    for (int i = 0; i < tableModel.size(); i++) {
      dataList.add(tableModel.getRow(i));
    }

    final List<Progress> invalid = Progress.selectExportable(dataList, null);
    startToggle.setEnabled(Checks.isEmpty(invalid) && tableModel.size() > 0);
  }

  private void selectDuplicates() {
    final List<Progress> dataList = new ArrayList<>();

    for (int i = 0; i < tableModel.size(); i++) {
      dataList.add(tableModel.getRow(i));
    }

    final List<Progress> duplicates = Progress.findDuplicates(dataList, null);

    if (!Checks.isEmpty(duplicates)) {
      tableModel.getTable().clearSelection();

      for (int i = 0; i < tableModel.size(); i++) {
        if (tableModel.getRow(i).getStatus() == RowStatus.DUPLICATEPOSITION.getValue()) {
          tableModel.getTable().addRowSelectionInterval(i, i);
        }
      }
    }
  }

  private Path chooseDirectory(Path parentDir) {
    final DirectoryChooser directoryChooser = new DirectoryChooser();
    directoryChooser.setTitle(Messages.get(strings[17]));

    if (Objects.nonNull(parentDir)) {
      File parentFile = parentDir.toFile();
      if (parentFile.exists()) {
        directoryChooser.setInitialDirectory(parentFile);
      }
    }

    final File selectedDir = new FileDialogs(directoryChooser).choose();

    if (Objects.nonNull(selectedDir)) {
      if (selectedDir.exists()) {
        return selectedDir.toPath();
      } else if (selectedDir
          .getParentFile().exists()) {
        return selectedDir.getParentFile().toPath();
      }
    }

    return null;
  }

  private Path chooseOutputPath() {
    outputPath = Paths.get(outputPathField.getText());

    Path result = outputPath;
    final Path selected = chooseDirectory(outputPath);

    if (Objects.nonNull(selected)) {
      result = selected.toAbsolutePath();
    }

    return result;
  }

  private void startBatch() {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    startToggle.setEnabled(false);
    startToggle.setText(strings[96]);

    final BatchTask batchTask;
    (batchTask = new BatchTask(
        settingsDialog.getOptions(),
        tableModel, progressBar)
    ).addPropertyChangeListener(progressBar);

    batchTask.setOnDone(this::onBatchFinished);
    batchTask.execute();
  }

  private void onBatchFinished() {
    System.out.println(strings[43]);
    tableModel.refresh();
    progressBar.setProgress(0);
    setStartState(true);

    refreshState();

    statusLabel.setText(strings[122] + Integer.valueOf(tableModel.size()));
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  private void runExports() {
    if (checkLicense()) {
      setRunning(true);
      elapsedLabel.setVisible(true);
      startTime = System.currentTimeMillis();

      outputPath = Paths.get(outputPathField.getText());
      String classDir = new File(getClass().getProtectionDomain().getCodeSource().getLocation().
          getPath()).getAbsolutePath();
      classDir = classDir.replace(strings[33], " ");
      classDir = classDir.substring(0,
          classDir
              .lastIndexOf(File.separator));

      setStartState(false);

      processedCount = 0;
      activeExports = 0;
      progressBar.setProgress(0);

      currentIndex = -1;
      threadCount = ((Integer) threadSpinner.getValue());

      AppLog.logger.info(strings[67], threadCount);

      for (int i = 1; i <= threadCount; i++) {
        final Progress row = tableModel.getRow(currentIndex + 1);

        if (Objects.nonNull(row)) {
          currentIndex++;
          statusLabel.setText(strings[53] + Integer.valueOf(currentIndex + 1) + strings[80] +
              Integer.valueOf(tableModel.size()));
          final Path target = resolveTarget(outputPath, row);

          final ExportTask exportTask = new ExportTask(settingsDialog.getOptions(), row,
              row.getListener(),
              false,
              target,
              nameField.getText());

          if (i == 1) {
            try {
              Progress.prepareDirectory(target);
            } catch (IOException ex) {
              ex.printStackTrace();
            }
          }

          exportTask.addPropertyChangeListener(row.getListener());
          exportTask.setOnDone(() -> onExported(row));
          activeExports++;
          exportTask.execute();

          GcHelper.collect(false);
        }
      }
    }
  }

  private boolean checkLicense() {
    final LicenceSettings lm = appRegistry.getSettings();

    if (lm == null) {
      return false;
    }

    if (lm.getEdition() == Edition.DISTRIB) {
      return true;
    }

    int primaryCount = tableModel.countType(FileType.getPrimaryType());

    if (primaryCount > 0 && !checkFeature(lm, strings[65], primaryCount)) {
      return false;
    }

    int secondaryCount = tableModel.countType(FileType.getSecondaryType());

    return !(secondaryCount > 0 && !checkFeature(lm,
        strings[140],
        secondaryCount));
  }

  private boolean checkFeature(final LicenceSettings lm,
                               final String name,
                               final int limit) {
    final LicenseEntry e = lm.findLicense(name);

    if (e == null) {
      showError(strings[112],
          Checks.isEnabled(name, strings[65]));

      return false;
    }

    final BigInteger needed = BigInteger.valueOf(limit);

    if (e.getLimit().compareTo(needed) < 0) {
      showError(strings[68], Checks.isEnabled(name, strings[65]));

      return false;
    }

    return true;
  }

  private void showError(String tag, boolean clause)
  {
    final String configProperties = Environment2.current();

    System.err.println(tag);

    StringBuilder message = new StringBuilder();
    String title = "";

    if (tag == strings[114]) {
      message.append(strings[10]);
      message.append(clause ? strings[26] : strings[105]);
      title = strings[124];

      if (Objects.isNull(configProperties)) {
        JOptionPane.showMessageDialog(frame, message.toString(), title, JOptionPane.ERROR_MESSAGE);

        return;
      }
    }

    if (tag == strings[50]) {
      message.append(strings[29]);
      message.append(clause ? strings[128] : strings[135]);
      title = strings[95];
    }

    JOptionPane.showMessageDialog(frame, message.toString(), title, JOptionPane.ERROR_MESSAGE);
  }

  private Path resolveTarget(Path target, Progress row) {
    if (keepStructureBox.isSelected()) {
      final Path sourcePath = row.getSourcePath();
      final String volume = FilenameUtils.getPrefix(sourcePath.toString());

      target = outputPath.resolve(sourcePath.toString().substring(volume.length()));
    }

    AppLog.logger.info(strings[82], row.getDisplayName(), target);

    if (!target.toFile().exists() && !target.toFile().mkdirs()) {
      AppLog.logger.error(strings[104], target);
    }
    return target;
  }

  private void onExported(Progress row) {
    final String configProperties = Environment2.current();

    processedCount++;
    activeExports--;

    if (row.getCode() == 1) {
      final LicenceSettings lm = appRegistry.getSettings();

      if (FileType.isPremium(row.getType())) {
        if (!lm.hasFeature(strings[140], 1)) {
          AppLog.logger.error(strings[74], strings[140]);

          if (Objects.nonNull(configProperties)
              && FileType.isProfessional(row.getType())
              && !lm.hasFeature(strings[65], 1)) {
            AppLog.logger.error(strings[48], strings[65]);
          }
        }
      } else if (FileType.isProfessional(row.getType())
          && !lm.hasFeature(strings[65], 1)) {
        AppLog.logger.error(strings[48], strings[65]);
      }
    }

    final int progress = (int) (100.0F * processedCount / tableModel.size());
    progressBar.setProgress(progress);

    AppLog.logger.info(strings[69], row.getName());

    GcHelper.collect(false);

    tableModel.refresh();

    currentIndex++;

    final Progress current = tableModel.getRow(currentIndex);

    if (Objects.nonNull(current) && current.getOrder() == -1) {
      statusLabel.setText(strings[77] + Integer.valueOf(currentIndex + 1) + strings[78] +
          Integer.valueOf(tableModel.size()));
      final Path target = resolveTarget(outputPath, current);

      final ExportTask exportTask2;
      (exportTask2 = new ExportTask(settingsDialog.getOptions(),
          current,
          current.getListener(),
          false,
          target, nameField.getText())).addPropertyChangeListener(current.getListener());

      exportTask2.setOnDone(() -> onExported(current));
      activeExports++;
      exportTask2.execute();

      if (Objects.isNull(configProperties)) {
        tableModel.refresh();

        return;
      }
    }

    if (activeExports > 0) {
      tableModel.refresh();

      return;
    }

    AppLog.logger.info(strings[99]);

    setRunning(false);
    setStartState(true);
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    statusLabel.setText(strings[138] + Integer.valueOf(tableModel.size()) + strings[90]);
    tableModel.refresh();
  }

  private static void attachPopup(Component comp, final JPopupMenu menu) {
    comp.addMouseListener(new PopupTriggerListener(menu));
  }

  private void setStartState(boolean toState) {
    if (startToggle == null) {
      return;
    }

    int size = tableModel != null ? tableModel.size() : 0;

    startToggle.setEnabled(toState && size > 0);
    startToggle.setSelected(false);
    String text = toState ? strings[117] : strings[36];
    startToggle.setText(text);

    String path = toState ? strings[92] : strings[70];
    startToggle.setIcon(IconLoader.loadIcon(path, ICON_SIZE));
    startToggle.setRolloverIcon(IconLoader.loadIcon(path, ICON_SIZE + 6));
  }

  static {
    // decode the string table
    final String[] decoded = new String[147];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char partLength = '\u0017';
    int position = -1;
    int key = 17;
    boolean lastBlock = false;

    while (true) {
      position++;
      if (encoded.isEmpty()) break;
      final char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;

      do {
        final int mask;
        switch (index % 7) {
          case 0:
            mask = 94;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 57;
            break;
          case 3:
            mask = 36;
            break;
          case 4:
            mask = 37;
            break;
          case 5:
            mask = 110;
            break;
          default:
            mask = 38;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      position += partLength;

      if (position < length) {
        partLength = encoded.charAt(position);
        continue;
      }

      if (lastBlock) {
        break;
      }

      encoded = "";
      length = encoded.length();
      partLength = '\u0003';
      position = -1;
      key = 82;
      lastBlock = true;
    }

    strings = decoded;
    featureB = decoded[140];
    featureA = decoded[65];
    dialogOptions = new DialogOptions();
    appRegistry = AppContext.getInstance();
  }

}
