/*
 * A Swing window lets the user pick an input folder, load its entries, optionally narrow them by
 * name, choose one of four processing modes and start that mode on a background thread. A path
 * reaches loadInputPath in one of three ways: typing in the path field, dropping files, or the
 * folder chooser. loadInputPath fills sourceEntries and, when a filter is active, also fills
 * filteredEntries. Each mode radio button uses a shared ActionOption model placed in one
 * ButtonGroup, and runSelectedAction reads the selected model back to get its Action. main must
 * build the window before it creates the file chooser, because chooseFile and the exit button rely
 * on the static instance and fileChooser fields.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class MainWindow2 extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Starting values for the rows and columns spinners: 10 rows and 1 column.
	 */
	private int rowsDefault = 10, columnsDefault = 1;

	/**
	 * currentStep is the initial value of the scale spinner, which ranges from 0 to 1 in steps of
	 * 0.01.
	 */
	private float minStep = .0002f, currentStep = .1f;

	/**
	 * Set by main after the constructor returns; the exit button and the chooser dialog use it as
	 * the window, so they need the window to have been created through main.
	 */
	private static MainWindow2 instance;

	/**
	 * Every entry loaded from the current path; it stays null until a path that exists has been
	 * loaded.
	 */
	private List<PreviewExporter> sourceEntries = null;
	/**
	 * The entries from sourceEntries whose name starts with the filter text; run uses it instead
	 * of sourceEntries only while the filter box is ticked and the apply button is disabled.
	 */
	private List<PreviewExporter> filteredEntries = null;
	private File lastDirectory = null;

	/**
	 * The static fields without private are visible to other classes in the package without a
	 * window reference.
	 */
	static String statusText;

	private static JButton searchButton;
	static JButton runButton;
	private static JButton exitButton;
	static JProgressBar progressBar;

	private static JTextField pathField;

	/**
	 * Created in main only after the window exists, so chooseFile relies on the window having been
	 * started through main.
	 */
	private static FileChooser fileChooser = null;

	private static final String pathTitle;

	private static final String pathHint;
	
	/**
	 * The four mode models are ActionOption instances, each holding one Action, so a selection in
	 * modeGroup can be cast back to find the chosen mode.
	 */
	private static final ButtonModel adjustModel,
									reinitModel,
									 correctModel,
									 rotateModel;
	
	private static String lastInputPath = "";

	private static JLabel  countLabel;

	static JLabel progressLabel;

	private static JPanel leftPanel;
	private static JRadioButton adjustRadio;
	private static JRadioButton reinitRadio;
	private static JLabel resultLabel;
	private static JLabel unitLabel;
	private static JLabel scaleLabel;
	static JSpinner sizeSpinner;
	private static JLabel scaleValueLabel;

	JCheckBox autoSelectCheck;

	private JPanel optionsPanel;
	private JLabel rowsLabel;
	JSpinner rowsSpinner;
	private JLabel columnsLabel;
	JSpinner columnsSpinner;

	private JScrollPane logScrollPane;
	JTextArea logArea;

	private JPanel radioPanel;
	private JPanel reinitPanel;
	
	private final ButtonGroup modeGroup = new ButtonGroup();

	private JPanel logPanel;

	/**
	 * The value field's validation result; Run is enabled only when this is true and the path
	 * loads.
	 */
	boolean pathValid = false;

	/**
	 * Read once when the class loads; the thread spinner uses it to set its upper bound.
	 */
	private static final int processors = Runtime.getRuntime().availableProcessors();

	JTextField valueField;
	private JPanel inputPanel;
	private JCheckBox filterCheckBox;
	private JTextField filterField;
	JButton filterApplyButton;
	JLabel filterCountLabel;
	private JLabel filterLabel;
	JSpinner maxSizeSpinner;
	private JLabel maxSizeLabel;
	private JLabel minSizeLabel;
	JSpinner minSizeSpinner;

	private JRadioButton rotateRadio;
	private JPanel correctPanel;

	private JPanel rotatePanel;
	private JPanel rotateOptionsPanel;
	private JRadioButton horizontalAxisRadio;

	private JRadioButton verticalAxisRadio;
	private JSpinner optionSpinner;
	private JPanel rotateOuterPanel;
	private final ButtonGroup optionGroup = new ButtonGroup();

	private JSpinner threadsSpinner;

	private JPanel threadsPanel;

	private JLabel titleLabel;
	
	// @formatter:off
	public MainWindow2() {
	    // The theme properties are applied before the look and feel is installed; if either step
	    // fails, the error goes to the debug log and the default look stays in place.
	    setIconImage(ImageUtils.loadIcon(MainWindow2.class, strings[84]));
		
		Properties props = new Properties();
	    props.put(strings[22], "");
	    props.put(strings[98], strings[126]);
	    props.put(strings[21], strings[53]);
	    props.put(strings[12], strings[53]);
	    props.put(strings[99], strings[108]);
	    props.put(strings[72], strings[25]);
	    props.put(strings[15], strings[45]);
	    try {
			AluminiumLookAndFeel.setTheme(props);
	    	UIManager.setLookAndFeel(strings[124]);
		} catch (Exception e1) {
			AppLog.logger.debug(AppLog.stackTraceOf(e1));
		}

		setTitle(strings[114]);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new MigLayout("", strings[102], strings[62]));
		
		inputPanel = new JPanel();
		inputPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(inputPanel, strings[131]);
		inputPanel.setLayout(new MigLayout("", strings[10], strings[103]));
		
		// Drops on the input panel and drops on the path field both go to onFilesDropped.
		new DropSupport(inputPanel, this::onFilesDropped);
		
		JLabel lblPath = new JLabel(strings[120]);
		inputPanel.add(lblPath, strings[50]);
		
		pathField = new JTextField();
		inputPanel.add(pathField, strings[24]);
		pathField.setFont(new Font(strings[85], Font.PLAIN, 10));
		// The listener's callback reloads whatever path was typed and recomputes whether Run may
		// be enabled.
		pathField.addKeyListener(new PathKeyListener(() -> runButton.setEnabled(loadInputPath() && pathValid)));
		pathField.setColumns(10);
		new DropSupport(pathField, this::onFilesDropped);

		searchButton = new JButton(strings[47]);
		inputPanel.add(searchButton, strings[100]);
		
		filterCheckBox = new JCheckBox(strings[109]);
		// Ticking or unticking the box only shows or hides the four filter controls; it does not
		// rebuild filteredEntries.
		filterCheckBox.addActionListener(e -> 
			{
				filterField.setVisible(filterCheckBox.isSelected());
				filterApplyButton.setVisible(filterCheckBox.isSelected());
				filterCountLabel.setVisible(filterCheckBox.isSelected());
				filterLabel.setVisible(filterCheckBox.isSelected());
			});
		// filter checkbox
		inputPanel.add(filterCheckBox, strings[104]);

		resultLabel = new JLabel(strings[97]);
		inputPanel.add(resultLabel, strings[95]);
		resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		filterLabel = new JLabel(strings[101]);
		inputPanel.add(filterLabel, strings[17]);
		
		filterField = new JTextField();
		filterField.addKeyListener(new FilterKeyListener(this));
		filterField.setFont(new Font(strings[82], Font.BOLD, 12));
		filterField.setHorizontalAlignment(SwingConstants.CENTER);
		inputPanel.add(filterField, strings[66]);
		filterField.setColumns(10);
		
		filterCountLabel = new JLabel(strings[83]);
		filterCountLabel.setFont(new Font(strings[82], Font.PLAIN, 11));
		inputPanel.add(filterCountLabel, strings[86]);
		
		filterApplyButton = new JButton(strings[93]);
		// Filters sourceEntries by the current text and shows the match count; disabling the
		// button marks filteredEntries as the list that run will use.
		filterApplyButton.addActionListener(e ->
			{
				filteredEntries = filterByName(sourceEntries);
				filterApplyButton.setEnabled(false);
				filterCountLabel.setText(strings[20] + filteredEntries.size());
				filterCountLabel.setFont(new Font(strings[82], Font.BOLD, 11));
			});
		inputPanel.add(filterApplyButton, strings[116]);
		
		// The filter controls start out matching the checkbox state, which is unticked, so they
		// are hidden.
		filterApplyButton.setVisible(filterCheckBox.isSelected());
		filterCountLabel.setVisible(filterCheckBox.isSelected());
		filterField.setVisible(filterCheckBox.isSelected());
		filterLabel.setVisible(filterCheckBox.isSelected());
		searchButton.addActionListener(e -> chooseFile());
		
		leftPanel = new JPanel();
		leftPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		getContentPane().add(leftPanel, strings[67]);
		leftPanel.setLayout(new MigLayout("", strings[64], strings[69]));
		
		new SpinnerNumberModel(minStep, .0, 1.0, 1e-4f);
		SpinnerNumberModel mdlSpinnerSizeSpinner = new SpinnerNumberModel(currentStep, .0, 1.0, 1e-2f);

		radioPanel = new JPanel();
		radioPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		leftPanel.add(radioPanel, strings[122]);
		radioPanel.setLayout(new MigLayout(strings[113], strings[13], strings[52]));
		adjustRadio = new JRadioButton(strings[78]);
		
		// In this handler and the other mode handlers, the options tree is enabled only while
		// Adjust is selected, so choosing any other mode greys it out.
		adjustRadio.addActionListener(e ->
		{
			ComponentStyler.setEnabledTree(optionsPanel, adjustRadio.isSelected());
		});
		
		adjustRadio.setModel(adjustModel);
		modeGroup.add(adjustRadio);
		radioPanel.add(adjustRadio, strings[80]);
		// Adjust is the default mode; setSelected fires no action event, so the options tree is
		// switched explicitly further down.
		adjustRadio.setSelected(true);
		
		optionsPanel = new JPanel();
		
		radioPanel.add(optionsPanel, strings[74]);
		optionsPanel.setLayout(new MigLayout(strings[16], strings[36], strings[28]));
		
		rowsLabel = new JLabel(strings[106]);
		optionsPanel.add(rowsLabel, strings[75]);

		rowsSpinner = new JSpinner();
		// The rows and columns spinners have no bounds and step by 1; they start disabled until
		// the options tree is switched for the current mode.
		rowsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(rowsDefault), null, null, new Integer(1)));
		rowsSpinner.setEnabled(false);
		optionsPanel.add(rowsSpinner, strings[94]);
		
		columnsLabel = new JLabel(strings[40]);
		optionsPanel.add(columnsLabel, strings[38]);
		
		columnsSpinner = new JSpinner();
		columnsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(columnsDefault), null, null, new Integer(1)));
		columnsSpinner.setEnabled(false);
		optionsPanel.add(columnsSpinner, strings[128]);
		
		unitLabel = new JLabel(strings[3]);
		optionsPanel.add(unitLabel, strings[90]);
		
		valueField = new JTextField();
		valueField.addKeyListener(new ValueKeyListener(this));
		valueField.addActionListener(e -> {
			});
		
		valueField.setText(strings[70]);
		valueField.setHorizontalAlignment(SwingConstants.RIGHT);
		optionsPanel.add(valueField, strings[54]);
		valueField.setColumns(10);
 
		countLabel = new JLabel("");
		optionsPanel.add(countLabel, strings[43]);
		
		scaleLabel = new JLabel(strings[48]);
		optionsPanel.add(scaleLabel, strings[41]);
				
		sizeSpinner = new JSpinner();
		optionsPanel.add(sizeSpinner, strings[37]);
		sizeSpinner.setModel(mdlSpinnerSizeSpinner);
		sizeSpinner.setEnabled(false);
		
		scaleValueLabel = new JLabel("");
		optionsPanel.add(scaleValueLabel, strings[58]);
		
		maxSizeLabel = new JLabel(strings[110]);
		optionsPanel.add(maxSizeLabel, strings[91]);
		
		minSizeSpinner = new JSpinner();
		minSizeSpinner.setToolTipText(strings[63]);
		// The minimum spinner spans 1 to 150 and the maximum spinner spans 150 to 255, both in
		// steps of 10, so the two ranges meet only at 150.
		minSizeSpinner.setModel(new SpinnerNumberModel(120, 1, 150, 10));
		minSizeSpinner.setEnabled(false);
		optionsPanel.add(minSizeSpinner, strings[117]);
		
		minSizeLabel = new JLabel(strings[42]);
		optionsPanel.add(minSizeLabel, strings[132]);
		
		maxSizeSpinner = new JSpinner();
		maxSizeSpinner.setToolTipText(strings[60]);
		maxSizeSpinner.setModel(new SpinnerNumberModel(150, 150, 255, 10));
		maxSizeSpinner.setEnabled(false);
		optionsPanel.add(maxSizeSpinner, strings[65]);
		
		autoSelectCheck = new JCheckBox(strings[119]);
		optionsPanel.add(autoSelectCheck, strings[130]);
		autoSelectCheck.setSelected(true);
		// Value Controls enable and disable
		ComponentStyler.setEnabledTree(optionsPanel, adjustRadio.isSelected());
		// Checks the starting text in the value field, which also sets its colour, and stores the
		// result that gates Run.
		pathValid = validateNumberField(valueField);
		
		reinitPanel = new JPanel();
		reinitPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		leftPanel.add(reinitPanel, strings[112]);
		reinitRadio = new JRadioButton(strings[39]);		
		
		reinitRadio.addActionListener(e ->
		{
			ComponentStyler.setEnabledTree(optionsPanel, adjustRadio.isSelected());
		});
		
		reinitRadio.setModel(reinitModel);
		reinitPanel.setLayout(new MigLayout(strings[16], strings[76], strings[19]));
		
		modeGroup.add(reinitRadio);
		reinitPanel.add(reinitRadio, strings[6]);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		getContentPane().add(rightPanel, strings[11]);
		rightPanel.setLayout(new MigLayout("", strings[68], strings[71]));
		
		correctPanel = new JPanel();
		correctPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		rightPanel.add(correctPanel, strings[122]);
		correctPanel.setLayout(new MigLayout("", strings[68], strings[73]));

		JRadioButton correctRadio = new JRadioButton(strings[33]);
		correctPanel.add(correctRadio, strings[127]);
		correctRadio.setModel(correctModel);
		modeGroup.add(correctRadio);
		
		correctRadio.addActionListener(e ->
		{
			ComponentStyler.setEnabledTree(optionsPanel, adjustRadio.isSelected());
		});

		rotateOuterPanel = new JPanel();
		getContentPane().add(rotateOuterPanel, strings[129]);
		rotateOuterPanel.setLayout(new MigLayout("", strings[27], strings[73]));
		
		rotatePanel = new JPanel();
		rotateOuterPanel.add(rotatePanel, strings[107]);
		rotatePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		rotatePanel.setLayout(new MigLayout("", strings[7], strings[123]));
		
		rotateRadio = new JRadioButton(strings[49]);
		rotatePanel.add(rotateRadio, strings[121]);
		rotateRadio.setModel(rotateModel);
		modeGroup.add(rotateRadio);
		
		rotateOptionsPanel = new JPanel();
		rotateOptionsPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		rotatePanel.add(rotateOptionsPanel, strings[35]);
		
		rotateOptionsPanel.setLayout(new MigLayout("", strings[4], strings[29]));
		
		// Horizontal is the default axis; optionGroup is separate from modeGroup, so picking an
		// axis never changes the mode.
		horizontalAxisRadio = new JRadioButton(strings[55]);
		horizontalAxisRadio.setSelected(true);
		optionGroup.add(horizontalAxisRadio);
		rotateOptionsPanel.add(horizontalAxisRadio, strings[46]);
		
		verticalAxisRadio = new JRadioButton(strings[31]);
		

		optionGroup.add(verticalAxisRadio);
		
		rotateOptionsPanel.add(verticalAxisRadio, strings[87]);
		
		optionSpinner = new JSpinner();
		// The rotate option spinner moves between 0 and 100 in steps of 25.
		optionSpinner.setModel(new SpinnerNumberModel(0, 0, 100, 25));
		rotateOptionsPanel.add(optionSpinner, strings[77]);
		
		rotateRadio.addActionListener(e ->
		{
			ComponentStyler.setEnabledTree(optionsPanel, adjustRadio.isSelected());
		});

		JPanel progresPanel = new JPanel();
		getContentPane().add(progresPanel, strings[18]);
		progresPanel.setLayout(new MigLayout("", strings[32], strings[92]));
		
		progressLabel = new JLabel("");
		progresPanel.add(progressLabel, strings[75]);
		
		progressBar = new JProgressBar();
		progresPanel.add(progressBar, strings[112]);
		
		logPanel = new JPanel();
		getContentPane().add(logPanel, strings[56]);
		logPanel.setLayout(new MigLayout(strings[16], strings[51], strings[44]));
		
		logArea = new JTextArea();
		logArea.setFont(new Font(strings[125], Font.PLAIN, 11));
		logArea.setLineWrap(true);
		
		logScrollPane = new JScrollPane(logArea);
		logPanel.add(logScrollPane, strings[122]);
		
		// bottom panel
		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, strings[88]);
		bottomPanel.setLayout(new MigLayout(strings[16], strings[79], strings[89]));
		
		threadsPanel = new JPanel();
		bottomPanel.add(threadsPanel, strings[34]);
		threadsPanel.setLayout(new MigLayout("", strings[23], strings[96]));
		
		titleLabel = new JLabel(strings[2]);
		titleLabel.setFont(new Font(strings[82], Font.PLAIN, 14));
		threadsPanel.add(titleLabel, strings[57]);
		
		threadsSpinner = new JSpinner();
		// Leaves two cores free but never goes below 1: 8 cores give a maximum and default of 6
		// threads, and 2 cores give 1 thread.
		int maxThreads = Math.max(processors - 2, 1);
		threadsSpinner.setModel(new SpinnerNumberModel(new Integer(maxThreads), new Integer(1), new Integer(maxThreads), new Integer(1)));
		threadsSpinner.setFont(new Font(strings[82], Font.PLAIN, 14));
		threadsPanel.add(threadsSpinner, strings[30]);
		
		exitButton = new JButton(strings[14]);
		exitButton.setFont(new Font(strings[82], Font.PLAIN, 14));
		// Hides and disposes the window through the static instance, then ends the JVM.
		exitButton.addActionListener(e -> {
					instance.setVisible(false);
					instance.dispose();
					System.exit(0);
				});

		runButton = new JButton(strings[59]);
		runButton.setFont(new Font(strings[82], Font.PLAIN, 14));
		runButton.setEnabled(false);
		runButton.addActionListener(this::runSelectedAction);	

		
		bottomPanel.add(runButton, strings[105]);
		// Run is enabled at startup only if the path field already loads and the value field is
		// valid.
		runButton.setEnabled(loadInputPath() && pathValid);
		bottomPanel.add(exitButton, strings[81]);

		pack();
		// The packed size becomes the minimum, so the window cannot shrink below the size its
		// layout prefers.
		this.setMinimumSize(this.getSize());
		setLocationRelativeTo(null);
		setVisible(true);
		
		if (Diagnostics.getStatus() != null)
		{
			Config2.setValue("");
		}
	}// @formatter:on
	
	/**
	 * Finds the chosen mode through its ActionOption model and reads the thread count from the
	 * spinner. It runs filteredEntries only when the filter box is ticked and the apply button is
	 * disabled; otherwise it runs sourceEntries. Each of the four known actions goes to
	 * startWorker, and any other action is logged as an error.
	 */
	private void runSelectedAction(ActionEvent e)
	{
		ActionOption option = (ActionOption) modeGroup.getSelection();
		Action type = option.action;
		int threads = (Integer) threadsSpinner.getValue();
		List<PreviewExporter> list;
		list = this.sourceEntries;
		if (this.filterCheckBox.isSelected() && this.filterApplyButton.isEnabled() == false)
		{
			list = this.filteredEntries;
		}
		switch (type)
		{
		case ADJUST:
		case REINIT:
		case CORRECT:
		case ROTATE:
			startWorker(list, type, threads);
			break;
		default:
			AppLog.logger.error(strings[115]);
			break;
		}
	}

	/**
	 * Configures logging, builds and shows the window, then creates the chooser that chooseFile
	 * needs.
	 */
	public static void main(String[] args)
	{
		AppLog.configure(strings[5]);
		instance = new MainWindow2();
		MainWindow2.instance.setVisible(true);
		fileChooser = new FileChooser();
	}
	
	/**
	 * Returns whether the field's text parses as a float, for example "3.5" is valid and "abc" is
	 * not. The colour change is always applied to valueField, turning it black when valid and red
	 * when not.
	 */
	boolean validateNumberField(JTextField field)
	{
		boolean isValid = false;
		try
		{
			if (field.getText().indexOf("") > -1)
			{
				field.setText(field.getText().replace("", ""));
			}

			Float.parseFloat(field.getText());
			isValid = true;
		}
		catch (NumberFormatException nfe)
		{
			isValid = false;
		}
		if (isValid)
		{
			valueField.setForeground(Color.BLACK);
		}
		else
		{
			valueField.setForeground(Color.RED);
		}
		return isValid;
	}

	/**
	 * If the path field names an existing file or folder, reloads sourceEntries from it and
	 * records it as lastDirectory. If the filter is in its applied state, it also rebuilds
	 * filteredEntries so they match the new entries. If the path does not exist, it returns false
	 * and leaves both lists as they were. The path field key listener, drops and the chooser all
	 * call it.
	 */
	final boolean loadInputPath()
	{
		boolean result = false;
		File path;

		path = new File(pathField.getText());
		
		if (path.exists())
		{
			result = true;
			sourceEntries = loadEntries(path);
			lastDirectory = path;
			
			if (this.filterCheckBox.isSelected()
					&& !filterApplyButton.isEnabled())
			{
				this.filteredEntries = filterByName(this.sourceEntries);
			}
		}

		return result;
	}

	/**
	 * Shows an orange loading status, then maps each entry collected from the path to a
	 * PreviewExporter, using null for an entry without a config. The status then turns green with
	 * the count, for example 12 entries shows 12 followed by the suffix, or red when the list is
	 * empty or null.
	 */
	private List<PreviewExporter> loadEntries(File path)
	{
		resultLabel.setText(strings[9]);
		resultLabel.setFont(new Font(strings[82], Font.BOLD, 12));
		resultLabel.setForeground(Color.ORANGE);
		List<PreviewExporter> list =
			CollectionUtils.mapAll(
				FileVerifier.collect(path, SearchMode.BOTH), 
				entry -> entry.getConfig() != null ? new PreviewExporter(MainWindow2.this, entry.getConfig()) : null, 
				true);
		
		if (path != null && path.isDirectory())
		{
			lastDirectory = path;
		}

		if (!CollectionUtils.isEmpty(list))
		{
			resultLabel.setText(list.size() + strings[0]);
			resultLabel.setFont(new Font(strings[82], Font.BOLD, 12));
			resultLabel.setForeground(new Color(0, 120, 0));
		}
		else
		{
			resultLabel.setText(strings[1]);
			resultLabel.setFont(new Font(strings[82], Font.BOLD, 12));
			resultLabel.setForeground(Color.RED);
		}
		return list;
	}

	/**
	 * Matches names by prefix without regard to case by upper-casing both sides: "ab" matches
	 * "Abc" but not "xab". By Java's startsWith rules, an empty filter text keeps every entry.
	 * Returns a new list and leaves the input list unchanged.
	 */
	private List<PreviewExporter> filterByName(List<PreviewExporter> list)
	{
		ArrayList<PreviewExporter> selection = new ArrayList<PreviewExporter>();
		String filter = this.filterField.getText().toUpperCase();
		for (PreviewExporter previewPanel : list)
		{
			if (previewPanel.session.getName().toUpperCase().startsWith(filter))
			{
				selection.add(previewPanel);
			}
		}
		return selection;
	}
	
	/**
	 * Only the first dropped file is used, and it is ignored if it does not exist; otherwise it is
	 * loaded exactly as if it had been typed in.
	 */
	private void onFilesDropped(File[] files)
	{
		if (files.length > 0)
		{
			File file = files[0];
			
			if (file.exists())
			{
				String str = file.getAbsolutePath();
				pathField.setText(str);
				runButton.setEnabled(loadInputPath() && pathValid);
			}
		}
	}

	/**
	 * Opens the folder chooser at the current path when that path loads. On approval, a selection
	 * that does not exist falls back to its parent folder, which is then loaded and re-checked for
	 * Run. Cancelling changes nothing.
	 */
	private void chooseFile()
	{
		if (loadInputPath())
		{
			lastInputPath = pathField.getText();
			File f = new File(lastInputPath);
			fileChooser.setCurrentDirectory(f);
		}
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setDialogTitle(strings[61]);
		File fileOrDirectory = null;
		int returnVal = fileChooser.showOpenDialog(instance);
		// Gives focus back to the main window once the modal dialog closes.
		instance.requestFocus();
		switch (returnVal)
		{
		case JFileChooser.APPROVE_OPTION:
			if (fileChooser.getSelectedFile() == null)
			{
				return;
			}

			if (fileChooser.getSelectedFile().exists())
			{
				fileOrDirectory = fileChooser.getSelectedFile();
			}
			else
			{
				fileOrDirectory = new File(fileChooser.getSelectedFile().getParent());
			}		
			
			pathField.setText(fileOrDirectory.getAbsolutePath());

			runButton.setEnabled(loadInputPath() && pathValid);

			break;
		}
	}
	
	/**
	 * Logs a fixed message and then the stack trace; it returns null typed as Void so it can serve
	 * as a function that returns a value.
	 */
	@SuppressWarnings("unused")
	Void logError(Throwable e)
	{
		AppLog.logger.error(strings[118]);
		AppLog.logger.error(AppLog.stackTraceOf(e));
		return null;
	}
		
	/**
	 * Each call starts a new thread for a ParallelTask with the chosen list, mode and thread
	 * count; the caller returns at once without waiting for the task.
	 */
	private void startWorker(List<PreviewExporter> list, Action type, int numThreads)
	{
		ParallelTask worker = new ParallelTask(this, numThreads, type, list);
		Thread t = new Thread(worker);
		t.start();
	}

	/**
	 * The labels, font names, layout constraints and messages used throughout this class are read
	 * from this table by index, so each index used above must stay in step with the table's
	 * contents.
	 */
	private static final String[] strings;

	static 
	{
		// The table has 133 slots, which covers the highest index used above, 132.
		String[] decoded = new String[133];
		int count = 0;
		String pack = "";
		int size = pack.length();
		char delim = 19;
		int position = -1;
		int key = 68;
		boolean lastPack = false;
		while (true)
		{
			position += 1;
			if (pack.isEmpty()) break;
			char[] chars = pack.substring(position, position + delim).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:    mask = 22;   break;
				case 1:    mask = 3;    break;
				case 2:    mask = 61;   break;
				case 3:    mask = 1;    break;
				case 4:    mask = 109;  break;
				case 5:    mask = 40;   break;
				default:   mask = 82;   break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += delim) < size)
			{
				// each further item is preceded by its length
				delim = pack.charAt(position);
				continue;
			}
			if (lastPack)
			{
				break;
			}
			// the remaining items come from a second pack with its own key
			pack = "";
			size = pack.length();
			delim = 13;
			position = -1;
			key = 8;
			lastPack = true;
		}
		// The derived texts and the four mode models are built here, in the static initializer, so
		// they exist before any constructor passes them to the radio buttons.
		strings = decoded;
		pathHint = strings[111];
		pathTitle = strings[8];
		statusText = strings[26];
		adjustModel = new ActionOption(Action.ADJUST);
		reinitModel = new ActionOption(Action.REINIT);
		correctModel = new ActionOption(Action.CORRECT);
		rotateModel = new ActionOption(Action.ROTATE);
	}
}
