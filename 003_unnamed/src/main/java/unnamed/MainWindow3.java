/*
 * Builds a Swing window where the user picks a source directory and a target directory, compares
 * an estimate of the space needed with the usable space on the target volume, and then processes
 * each scanned item into the target. Picking a source through the chooser or by drag-and-drop runs
 * validateSource, which starts a FileScanner and proposes a target next to the source.
 * validateTarget reads the usable space of the target's root, and updateSpaceStatus compares it
 * with an estimate built from baseCount, totalCount and three factors. The start button runs
 * startProcessing off the event thread, and startProcessing hands the scanner's list and the
 * option states to processFiles. All labels, layout constraints and property keys come from the
 * lang table filled by the static initializer, so that block must finish before the constructor or
 * main reads an index.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import geometry.Point2d2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MainWindow3 extends JFrame {
    private static final long serialVersionUID = 1L;
    
    /**
     * Set only in main; confirmExit and both choosers use it as the parent of their dialogs.
     */
    private static MainWindow3 instance;
   
    /**
     * Replaced by a fresh scanner on every successful validateSource. The start button's lambda
     * reads getScans from it when clicked. The button is enabled only while sourceValid is true,
     * and sourceValid becomes true only in the branch that creates a scanner.
     */
    private FileScanner fileScanner = null;

    private static JButton browseSourceButton;
    private static JButton startButton;
    private static JButton exitButton;

    private ProgressBar sourceProgress;
    private ProgressBar targetProgress;
	private static JTextField sourcePathField;
	/**
	 * Created at the end of main, after the window is built; chooseSource and chooseTarget call
	 * it, so both need main to have run first.
	 */
	private static FileChooser directoryChooser;
	private static String lastSourceDir = "";

    private static JLabel volumeLabel;

	private static JPanel targetPanel;
    
	static JLabel statusLabel;
	private JScrollPane logScrollPane;
    private LogArea logArea;
    private JPanel logPanel;
    private static final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	private JPanel sourcePanel;
	private JLabel sourceLabel;
	private JLabel targetLabel;
	private JSpinner threadSpinner;
	private JLabel threadLabel;
	private JRadioButton sourceRadio;
	private JRadioButton targetRadio;
	private final ButtonGroup sourceGroup = new ButtonGroup();
	private JTextField targetPathField;
	private JLabel targetPathLabel;
	private JLabel requiredSpaceLabel;
	private JButton browseTargetButton;
	private JPanel optionsPanel;
	private ProgressBar sourceBar;
        OptionCheckBox optionOne;
	private OptionCheckBox optionTwo;
	 OptionCheckBox optionThree;
	OptionCheckBox optionFour;
	OptionCheckBox optionFive;
	OptionCheckBox optionSix;
	 OptionCheckBox optionSeven;
	private JLabel availableSpaceLabel;
	private JPanel sizePanel;

	/**
	 * Each flag is reset to false at the start of its validate method and set to true only when
	 * the path and its root resolve; chooseSource and chooseTarget read them to pick the chooser's
	 * starting folder.
	 */
	private boolean	sourceValid  = false;
	private boolean targetValid = false;
	/**
	 * availableBytes is filled by validateTarget from the target root's usable space, and
	 * requiredBytes by updateSpaceStatus.
	 */
	private long availableBytes = 0;
	private long requiredBytes = 0;
	/**
	 * sizeFactor scales baseCount, while secondFactor and thirdFactor scale totalCount in
	 * updateSpaceStatus's estimate.
	 */
	private float sizeFactor = 1.5f;
	private float secondFactor = 28;
	private float thirdFactor = 1;
	
	/**
	 * Read by updateSpaceStatus. Nothing in this class assigns them, so the estimate stays zero
	 * until other code sets them.
	 */
	int baseCount =0;
	long totalCount=0;
	/**
	 * While false, every successful validateSource overwrites the target field with a folder
	 * placed next to the source.
	 */
	private boolean targetFromSource = false;
	private final ButtonGroup modeGroup = new ButtonGroup();
	/**
	 * True only for the span of startProcessing; confirmExit asks for confirmation only while it
	 * is set.
	 */
	boolean running = false;
	private JSpinner sizeSpinner;
    
    private JLabel sizeLabel;
	private JCheckBox limitCheckBox;
	private JCheckBox threadCheckBox;
	private JPanel threadPanel;

	/**
	 * Powers of ten that formatSize compares the fractional remainder against to decide how many
	 * leading zeros to write.
	 */
	private static final int[] multipliers = {
	    1, 10, 100, 1000, 10000, 100000, 1000000
	};
	private JCheckBox extraCheckBox;
	private JPanel advancedPanel;
	JCheckBox	includeBox; 
	JCheckBox		verifyBox;
	JCheckBox		modeCheckBox;
	private JCheckBox flagCheckBox;
	private JRadioButton typeRadioOne;
	private JRadioButton typeRadioTwo;
	private final ButtonGroup typeGroup = new ButtonGroup();
	private JComboBox modeCombo;
	JPanel modePanel;
	/**
	 * Filled once by the static initializer below; every index used in this class must be below
	 * the table's 160 entries.
	 */
	private static final String[] lang;

	// Decodes the encrypted string table
	static {
		// The capacity of 160 covers the highest index read anywhere in this class, which is 159.
		String[] strings = new String[160];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk's length comes from this constant; the length of each later chunk
		// is read from the data character that follows the chunk before it.
		int partLength = '\u0019';
		int key = 112;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			// Copies the next chunk, starting just past the length character that the pos++ at the
			// loop head skipped.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the chunk, and each
				// character is XORed with the current key combined with that mask.
				switch (index % 7) {
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 42;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			strings[count++] = new String(chars).intern();
			// Moves pos to the length character of the next chunk; when pos reaches the end of the
			// current data, the loop either switches data or stops.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			// The second pass gets its own data, first length and key, and runs the same loop;
			// when that data runs out, the loop ends.
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			partLength = '\b';
			key = 60;
			pos = -1;
		}
		lang = strings;
	}

	public MainWindow3() {
		 // The window listener receives this instance so it can act on the frame's state when the
		 // window closes.
		 addWindowListener(new WindowCloseListener2(this));
		
		setIconImage(ImageFiles.loadImage(MainWindow3.class, lang[123]));
		setTitle(lang[33]);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		getContentPane().setLayout(new MigLayout("", lang[68], lang[159]));
		sourcePanel = new JPanel();
		String sourceTitle = lang[144];
		TitledBorder tb_SourcePanel = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), sourceTitle, TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
		tb_SourcePanel.setTitleFont(tb_SourcePanel.getTitleFont().deriveFont(Font.BOLD | Font.ITALIC));
		sourcePanel.setBorder(tb_SourcePanel);
		getContentPane().add(sourcePanel, lang[62]);
		sourcePanel.setLayout(new MigLayout("", lang[31], lang[37]));
		// A drop on the source panel goes through setSourceFromFiles, which keeps only the first
		// dropped file.
		new FileDropTarget(sourcePanel, ComponentUtil.colorize(Color.BLUE, sourceTitle), true, files -> setSourceFromFiles(files));

        JLabel lblSourcePath = new JLabel(lang[109]);
        sourcePanel.add(lblSourcePath, lang[120]);
        
        sourceBar = new ProgressBar();
        sourcePanel.add(sourceBar, lang[64]);
        
		statusLabel = new JLabel(lang[147]);
		sourcePanel.add(statusLabel, lang[145]);
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        
        sourcePathField = new JTextField();
        sourcePanel.add(sourcePathField, lang[16]);
        sourcePathField.setFont(new Font(lang[122], Font.PLAIN, 10));
        sourcePathField.addKeyListener(new SourceKeyListener(this));
        sourcePathField.setColumns(10);
        new FileDropTarget(sourcePathField, files -> setSourceFromFiles(files));
        browseSourceButton = new JButton(lang[104]);
        sourcePanel.add(browseSourceButton, lang[48]);
        browseSourceButton.addActionListener(e -> chooseSource());

        sourceRadio = new JRadioButton(lang[42]);
        sourceRadio.setSelected(true);
        sourceGroup.add(sourceRadio);
        sourcePanel.add(sourceRadio, lang[130]);
        sourceRadio.addActionListener(e -> updateOptions(sourceRadio));
        
        optionsPanel = new JPanel();
        optionsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        sourcePanel.add(optionsPanel, lang[74]);
        
        optionOne = new OptionCheckBox(lang[75]);
        optionsPanel.add(optionOne, lang[151]);
		
        optionTwo = new OptionCheckBox(lang[139]);
		optionsPanel.add(optionTwo, lang[10]);
		
        optionThree = new OptionCheckBox(lang[80]);
		optionsPanel.add(optionThree, lang[152]);

		optionFour = new OptionCheckBox(lang[113]);
		optionsPanel.add(optionFour, lang[69]);
		
        optionFive = new OptionCheckBox(lang[121]);
		optionsPanel.add(optionFive, lang[90]);

        optionSix = new OptionCheckBox(lang[156]);
		optionsPanel.add(optionSix, lang[89]);
	
		optionSeven = new OptionCheckBox(lang[134]);
		optionsPanel.add(optionSeven, lang[46]);
		
		optionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        
		targetPanel = new JPanel();
	
		JLabel targetTitleLabel = new JLabel(lang[0]);       
        targetTitleLabel.setOpaque(true);
        targetTitleLabel.setFont(targetTitleLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        
        TitledEtchedBorder targetBorder = new TitledEtchedBorder(targetTitleLabel, targetPanel, BorderFactory.createEtchedBorder());
        targetPanel.setBorder(targetBorder);
        
        new FileDropTarget(targetPanel, ComponentUtil.colorize(Color.BLUE, targetTitleLabel.getText()), true, files -> setTargetFromFiles(files));
        getContentPane().add(targetPanel, lang[6]);
        
        targetPanel.setLayout(new MigLayout("", lang[50], lang[102]));

        targetPathLabel = new JLabel(lang[101]);
        targetPanel.add(targetPathLabel, lang[106]);

        targetPathField = new JTextField();
        targetPathField.setFont(new Font(lang[122], Font.PLAIN, 10));
        targetPathField.setColumns(10);
        targetPathField.addKeyListener(new TargetKeyListener(this));
        targetPanel.add(targetPathField, lang[28]);

		browseTargetButton = new JButton(lang[92]);
		browseTargetButton.addActionListener(e -> chooseTarget());
		targetPanel.add(browseTargetButton, lang[153]);
		
		threadPanel = new JPanel();
		targetPanel.add(threadPanel, lang[107]);
		threadPanel.setLayout(new MigLayout("", lang[54], lang[114]));
		
		threadCheckBox = new JCheckBox(lang[97]);
		threadCheckBox.addActionListener(e -> updateOptions(threadCheckBox));
		threadPanel.add(threadCheckBox, lang[45]);
		threadCheckBox.setSelected(true);
		threadSpinner = new JSpinner();
		threadSpinner.setFont(new Font(lang[122], Font.BOLD, 11));
		threadPanel.add(threadSpinner, lang[43]);
		// Starts at 40 with a minimum of 0, no upper bound and steps of 10. startProcessing reads
		// this value only while threadCheckBox is selected.
		threadSpinner.setModel(new SpinnerNumberModel(new Integer(40), new Integer(0), null, new Integer(10)));
		threadSpinner.setMinimumSize(new Dimension(50, 20));
		
		threadLabel = new JLabel("");
		threadLabel.setFont(new Font(lang[122], Font.BOLD, 11));
		threadPanel.add(threadLabel, lang[82]);
		
		limitCheckBox = new JCheckBox(lang[58]);
		limitCheckBox.setEnabled(false);
		limitCheckBox.addActionListener(e -> updateOptions(limitCheckBox));
		threadPanel.add(limitCheckBox, lang[137]);
		
		sizeSpinner = new JSpinner();
		sizeSpinner.setFont(new Font(lang[122], Font.BOLD, 11));
		sizeSpinner.setEnabled(false);
		threadPanel.add(sizeSpinner, lang[78]);
		// Limit in the range 1 to 50, starting at 3. startProcessing divides it by 1000, so 3
		// becomes 0.003.
		sizeSpinner.setModel(new SpinnerNumberModel(3, 1, 50, 1));
		sizeSpinner.setMinimumSize(new Dimension(50, 20));
		
		sizeLabel = new JLabel(lang[99]);
		sizeLabel.setFont(new Font(lang[122], Font.BOLD, 11));
		threadPanel.add(sizeLabel, lang[18]);

        logPanel = new JPanel();
        getContentPane().add(logPanel, lang[133]);
        logPanel.setLayout(new MigLayout(lang[146], lang[84], lang[15]));
        
        logArea = new LogArea();
		logArea.setFont(new Font(lang[59], Font.PLAIN, 11));
		logArea.setLineWrap(true);
        logScrollPane = new JScrollPane(logArea);
        logPanel.add(logScrollPane, lang[91]);

		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, lang[22]);
		buttonPanel.setLayout(new MigLayout(lang[66], lang[32], lang[154]));
        
        JPanel panel_6 = new JPanel();
		buttonPanel.add(panel_6, lang[24]);
        panel_6.setLayout(new MigLayout("", lang[51], lang[87]));
        
        volumeLabel = new JLabel("");
        panel_6.add(volumeLabel, lang[117]);
        
        targetLabel = new JLabel(lang[4]);
        panel_6.add(targetLabel, lang[12]);
        
        targetProgress = new ProgressBar();
        panel_6.add(targetProgress, lang[138]);
		
        sourceLabel = new JLabel(lang[103]);
		panel_6.add(sourceLabel, lang[76]);
		
        sourceProgress = new ProgressBar();
		panel_6.add(sourceProgress, lang[119]);

        exitButton = new JButton(lang[85]);
        exitButton.addActionListener(e -> confirmExit());
		startButton = new JButton(lang[35]);
		// Stays disabled until a source passes validateSource.
		startButton.setEnabled(false);
		// runAsync without an executor runs on the common ForkJoinPool, so a long run does not
		// block the event thread. The scan list is read at click time.
		startButton.addActionListener(e -> CompletableFuture.runAsync(() -> startProcessing(fileScanner.getScans())));
		buttonPanel.add(startButton, lang[23]);
		startButton.setEnabled(false);
		buttonPanel.add(exitButton, lang[30]);

		sizePanel = new JPanel();
		targetPanel.add(sizePanel, lang[79]);
		sizePanel.setLayout(new MigLayout(lang[66], lang[116], lang[149]));
		
		requiredSpaceLabel = new JLabel(lang[3]);
		sizePanel.add(requiredSpaceLabel, lang[10]);
		availableSpaceLabel = new JLabel(lang[88]);
		sizePanel.add(availableSpaceLabel, lang[13]);
		sourceBar.setVisible(false);
		// targetRadio is still null here; updateButtonFont returns at once for a null button, and
		// this call depends on that.
		updateOptions(sourceRadio);
		
		typeRadioOne = new JRadioButton(lang[60]);
		typeRadioOne.setSelected(true);
		typeGroup.add(typeRadioOne);
		sourcePanel.add(typeRadioOne, lang[131]);
		targetRadio = new JRadioButton(lang[157]);
		targetRadio.setEnabled(false);
		targetRadio.setSelected(true);
		sourceGroup.add(targetRadio);
		sourcePanel.add(targetRadio, lang[142]);

		typeRadioTwo = new JRadioButton(lang[44]);
		typeGroup.add(typeRadioTwo);
		sourcePanel.add(typeRadioTwo, lang[110]);
		
		targetRadio.addActionListener(e -> {
			updateOptions(targetRadio); 
		});
		
		// The minimum size is fixed from the packed size at this point, before advancedPanel is
		// added.
		this.pack();
		setMinimumSize(this.getSize());
		setLocationRelativeTo(null);
		// The target panel stays disabled until validateSource enables it.
		setPanelEnabled(targetPanel, false);
		
		advancedPanel = new JPanel();
		targetPanel.add(advancedPanel, lang[34]);
		advancedPanel.setLayout(new MigLayout("", lang[128], lang[87]));
		
		includeBox = new JCheckBox(lang[93]);
		includeBox.addActionListener(new IncludeOptionListener(this));
		includeBox.setSelected(true);
		advancedPanel.add(includeBox, lang[45]);
		
		verifyBox = new JCheckBox(lang[111]);
		verifyBox.addActionListener(new SecondOptionListener(this));
		advancedPanel.add(verifyBox, lang[129]);

		modePanel = new JPanel();
		advancedPanel.add(modePanel, lang[81]);
		modePanel.setLayout(new MigLayout(lang[66], lang[26], lang[100]));
		
		modeCheckBox = new JCheckBox(lang[140]);
        modePanel.add(modeCheckBox, lang[55]);
		
		flagCheckBox = new JCheckBox(lang[21]);
		modePanel.add(flagCheckBox, lang[12]);
		
		modeCombo = new JComboBox();
		modePanel.add(modeCombo, lang[118]);
		modeCombo.addActionListener(new ModeComboListener(this));
		modeCombo.setModel(new DefaultComboBoxModel(new String[] {lang[143], lang[72]}));
		modeCombo.setSelectedIndex(0);
		modeCombo.setMaximumRowCount(2);
		modeCombo.setEditable(false);
		modeCheckBox.addActionListener(new ModeCheckListener(this));
		
		extraCheckBox = new JCheckBox(lang[70]);
		advancedPanel.add(extraCheckBox, lang[52]);

		// verifyBox starts unselected, so the mode checkbox, flag and combo start disabled.
		ComponentUtil.setContainerEnabled(modePanel, verifyBox.isSelected());
	
		revalidate();
        setVisible(true);
	}

	/**
	 * Exits with status 2. confirm starts at 0, which equals JOptionPane.YES_OPTION, so when
	 * nothing is running the program exits without asking.
	 */
	public void confirmExit() {
        int confirm = 0;
        if(running) {
        	String confirmMessage = lang[11];
        	confirm = JOptionPane.showConfirmDialog(instance, confirmMessage, lang[9], JOptionPane.YES_NO_OPTION);
        }
        if (confirm == JOptionPane.YES_OPTION) {
        	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            System.exit(2);
        }
	}
	
	/**
	 * Applies the Aluminium theme properties and the look and feel before any component exists, so
	 * the window is built with them. If either step fails, the exception is only logged and Swing
	 * keeps its current look and feel.
	 */
	public static void main(String[] args) {
		Properties props = new Properties();
        props.put(lang[8], "");
        props.put(lang[38], lang[155]);
        props.put(lang[1], lang[77]);
        props.put(lang[2], lang[77]);
        props.put(lang[86], lang[108]);
        props.put(lang[36], lang[40]);
        props.put(lang[57], lang[124]);
        try {
            AluminiumLookAndFeel.setTheme(props);
    		UIManager.setLookAndFeel(lang[105]);
        } catch (Exception e) {
            Log.logger.debug(Log.stackTrace(e));
        }
        Log.log(lang[132]);
		instance = new MainWindow3();
        instance.setVisible(true);
       	// Created after the window is visible; a chooser opened before this line would find the
       	// field null.
       	directoryChooser = new FileChooser();
	}
	// Helper Functions
    private void updateOptions(AbstractButton button) {
    	updateButtonFont(sourceRadio);
    	updateButtonFont(targetRadio);
    	updateButtonFont(limitCheckBox);
    	sizeSpinner.setVisible(limitCheckBox.isSelected());
    	sizeLabel.setVisible(limitCheckBox.isSelected());

    	updateButtonFont(threadCheckBox);
    	threadSpinner.setVisible(threadCheckBox.isSelected());
    	threadLabel.setVisible(threadCheckBox.isSelected());
    }

	/**
	 * A null button is skipped. When RuntimeInfo.getPid() returns null, a selected button keeps
	 * FontStyles.selectedFont; in every other case the method ends by setting
	 * FontStyles.defaultFont.
	 */
	private void updateButtonFont(AbstractButton button) {
		String pid = RuntimeInfo.getPid();
		if (button == null)
    		return;
		if (button.isSelected()) {
			button.setFont(FontStyles.selectedFont);
			if (pid == null)
				return;
		}
    	button.setFont(FontStyles.defaultFont);
	}

	/**
	 * The source counts as valid only if the path exists and its real path has a root. toRealPath
	 * can throw IOException; the exception is logged and root stays null, which leaves the source
	 * invalid.
	 */
	final boolean validateSource() {
		sourceValid = false;
		String path = sourcePathField.getText();
        File sourceFile = new File(path);
		if (sourceFile.exists()) {
			Path root = null;
			try {
				root = Paths.get(path).toRealPath().getRoot();
			} catch (IOException e) {
				Log.logger.debug(Log.stackTrace(e));
			}
	        if (root != null) {
	            System.out.println(root);
	            sourceValid = true;
				if (fileScanner != null) {
					fileScanner = null;
				} 
	            // Every valid source gets a new scanner and a new scan, so getScans on the start
	            // button always reflects the latest source.
	            fileScanner = new FileScanner(this, sourceFile, statusLabel, sourceBar);
	            fileScanner.scan(sourceFile);

	            if (!targetFromSource) {
	                String parentPath = sourceFile.getParent();
	                // Proposes a target next to the source, for example /data/photos gives /data
	                // plus the separator plus lang[61], and then validates it at once so the space
	                // labels update.
	                String newTarget = parentPath.toString() + File.separator + lang[61];
	        		targetPathField.setText(newTarget);
	        		validateTarget();
	            }
	        }
		}
        // Both the start button and the whole target panel follow sourceValid.
        startButton.setEnabled(sourceValid);
		setPanelEnabled(targetPanel, sourceValid);
		return sourceValid;
	}

//	-------------------------------- Targetpath -----------------------------------------
    final boolean validateTarget() {
    	targetValid = false;
		String path = targetPathField.getText();
		String matchString = lang[73];
        Path sourcePath = null;
        File targetFile = new File(path);
        if(path.endsWith(matchString)) {
        	path = targetFile.getParent();
        }
        targetFile = new File(path);
        if (targetFile.exists()) {
			sourcePath = targetFile.toPath();
			Path root = sourcePath.getRoot();	    	    
	        if (root != null) {
				availableBytes = root.toFile().getUsableSpace();
	            System.out.println(root);
	        	targetValid = updateSpaceStatus();
	        }
        }
		startButton.setEnabled(sourceValid);
		setPanelEnabled(targetPanel, sourceValid);
    	return sourceValid;
    }
    
    /**
     * The first two divisions are on long values and drop the remainder before the float step. For
     * example, 1,600,000,000 bytes become 1,562,500 KiB, then 1,525 MiB, then about 1.489 GiB.
     */
    private float bytesToGigabytes(long bytes) {
		return bytes / 1024 / 1024 / 1024.0f;
	}

	// Space-Status
    final boolean updateSpaceStatus() {
    	String pid = RuntimeInfo.getPid();
		long firstSpace =  (long)(baseCount * sizeFactor); 
		long advancedSpace = (pid != null) ? 0 : 0; 
		if (includeBox.isSelected()) {
        	advancedSpace = (long)(totalCount * secondFactor);
		}
		if (modeCheckBox.isSelected()) {
			String selectedItem = modeCombo.getSelectedItem().toString();
			if (selectedItem.equalsIgnoreCase(lang[96])) {
				advancedSpace += (long)(totalCount * secondFactor);
				if (pid != null) {
					advancedSpace += (long)(totalCount * thirdFactor);
				}
			} else {
        		advancedSpace += (long)(totalCount * thirdFactor);
			}
		}
        requiredBytes = Math.max(firstSpace, advancedSpace);
        // requiredSpaceLabel gets the text built from availableBytes, and availableSpaceLabel gets
        // the text built from requiredBytes.
        float space = bytesToGigabytes(availableBytes);
        String reqSpace = String.format(lang[67], space);
        String labelAvail = lang[65] + reqSpace + lang[39];
        requiredSpaceLabel.setText(labelAvail);
        space = bytesToGigabytes(requiredBytes);
        String availSpace = String.format(lang[53], space);
        String labelReq = lang[7] + availSpace + lang[148];
        availableSpaceLabel.setText(labelReq);
        // Allows 0.1 percent of slack. With 1,000,000 available bytes the limit is 1,001,000, so
        // 1,000,500 required bytes still pass and the labels keep the default color.
        if (requiredBytes > (availableBytes * 1.001)) {
        	requiredSpaceLabel.setForeground(Color.RED);
        	requiredSpaceLabel.setFont(new Font(lang[49], Font.BOLD, 12));
        	availableSpaceLabel.setForeground(Color.RED);
        	availableSpaceLabel.setFont(new Font(lang[122], Font.BOLD, 12));
        	return false;
        } 
    	requiredSpaceLabel.setForeground(FontStyles.defaultColor);
    	requiredSpaceLabel.setFont(new Font(lang[122], Font.BOLD, 12));
    	availableSpaceLabel.setForeground(FontStyles.defaultColor);
    	availableSpaceLabel.setFont(new Font(lang[122], Font.BOLD, 12));
    	return true;
	}

//    ----------------------------------------  Source & TargetFiles ----------------------------------    
	private void setSourceFromFiles(File[] files) {
        if (files.length > 0) {
            File sourceFile = files[0];
            if (sourceFile.exists()) {
                String sourcePath = sourceFile.getAbsolutePath();
                sourcePathField.setText(sourcePath);
                validateSource();
            }
        }
    }
    
    /**
     * Uses the first dropped file as the target and revalidates only if that file exists.
     */
    private void setTargetFromFiles(File[] files) {
        File destFile = files[0];
        if (destFile != null && destFile.exists()) {
        	String targetPath = destFile.getAbsolutePath();
        	targetPathField.setText(targetPath);
        	validateTarget();
        }
    }
	
//    ---------------------------------------- Source Options ----------------------------------    
    private void chooseSource() {
    	if(sourceValid) {
    		lastSourceDir = sourcePathField.getText();    		
    		File file = new File(lastSourceDir);
    		directoryChooser.setCurrentDirectory(file);
    	}
    	directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);    	
    	directoryChooser.setDialogTitle(lang[150]);
        int result = directoryChooser.showOpenDialog(instance);
        // Returns focus to the main window after the modal dialog closes.
        instance.requestFocus();
        switch (result) {
	        case JFileChooser.APPROVE_OPTION:
	        	if (directoryChooser.getSelectedFile() != null) {
        			File selectedFile = directoryChooser.getSelectedFile().exists() ? directoryChooser.getSelectedFile() : new File(directoryChooser.getSelectedFile().getParent());
	            	sourcePathField.setText(selectedFile.getAbsolutePath());
	            	validateSource();
	        	}
	        	break;
	        default:
	            break;
        }
    }
    
//    ---------------------------------------- Target Options ----------------------------------
    private void chooseTarget() {
    	if(targetValid) {
    		String textPath = targetPathField.getText();
    		File file = new File(targetPathField.getText());
	    	file = new File(file.getParent());
	    	directoryChooser.setCurrentDirectory(file);
    	}
    	directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);    	
    	directoryChooser.setDialogTitle(lang[135]);
        int result = directoryChooser.showOpenDialog(instance);
        instance.requestFocus();
        switch (result) {
	        case JFileChooser.APPROVE_OPTION:
	        	if (directoryChooser.getSelectedFile() != null) {
	        		File selectedFile = directoryChooser.getSelectedFile().exists() ? directoryChooser.getSelectedFile() : new File(directoryChooser.getSelectedFile().getParent());
	            	targetPathField.setText(selectedFile.getAbsolutePath());
					validateTarget();
				}
	        	break;
	        default:
	            break;
        }
    }
 
    /**
     * After the enabled state changes, updateOptions(null) refreshes the button fonts and the
     * visibility of the spinners.
     */
    public void setPanelEnabled(Container c, boolean isEnabled) {
    	ComponentUtil.setEnabledRecursively(c, isEnabled);
    	updateOptions(null);
    }
    
    /**
     * On a system with '/' as the separator, /data/out becomes /data/out/; a path that already
     * ends with the separator is returned unchanged.
     */
    private static String withTrailingSeparator(String path) {
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

	/**
	 * Runs on a pool thread. It creates the target folder and writes a header to the log area. The
	 * thread count is 0 unless threadCheckBox is selected. Items are processed only when
	 * sourceRadio is selected, and the elapsed time since start is logged at the end.
	 */
	public void startProcessing(List<BaseScan> sourceFiles) {
		running = true;
		String sourceRoot = withTrailingSeparator(sourcePathField.getText()); 
		String targetRoot = withTrailingSeparator(targetPathField.getText());
		File file = new File(targetRoot);
		if (!file.exists()) {
			file.mkdirs();
		}
		Log.log(file.getPath() + lang[63]);
		
		int threadCount = 0;
    	int maxFileSize = 0;
    	double intialSpace = 0;
    	if(threadCheckBox.isSelected()) { 
        	threadCount = Integer.parseInt(threadSpinner.getValue().toString());
        }
    	if(limitCheckBox.isSelected()) {
        	maxFileSize = Integer.parseInt(sizeSpinner.getValue().toString());
        	// A spinner value of 3 gives an initial space of 0.003, and an unselected limit gives
        	// 0.
        	intialSpace = ((double)maxFileSize) / 1000;
        }
       	logArea.appendLine(lang[141]);
       	logArea.appendLine(lang[5]);
       	logArea.appendLine(lang[25] + targetRoot);
       	logArea.appendLine(lang[94] + sourceFiles.size());
       	logArea.appendLine(lang[17] + threadCount + lang[115]);
       	logArea.appendLine(lang[98]);
        long start = Calendar.getInstance().getTimeInMillis();
		if (sourceRadio.isSelected()) {
			String copyMode = (modeCheckBox.isSelected()) ? lang[47]: "";
			String modeOption = modeCombo.getSelectedItem().toString();
			processFiles(
					targetRoot, 
					sourceFiles, 
					new Point2d2(0.0, 0.0), 
					threadCount, 
					intialSpace, 
					includeBox.isSelected(),
					verifyBox.isSelected(),
					copyMode,
					modeOption,
					extraCheckBox.isSelected(),
					logArea,
					sourceLabel, 
					sourceProgress, 
					targetLabel,
					targetProgress
					);
		}
		// processFiles catches its own exceptions, so a failing item still lets the code reach
		// this reset.
		running = false;
        String duration = TimeFormatter.formatElapsed(lang[95], start);
       	logArea.appendLine("");
       	logArea.appendLine(duration);
    }

    /**
     * Processes the items in list order. For each one it updates the labels and the overall
     * progress, forwards per-item progress to sourceProgress through cbFactor, and logs the item's
     * duration. Any exception is logged and ends the loop, and the remaining items are skipped.
     */
    public void processFiles(
    				String targetRoot, 
    				List<BaseScan> sourceFiles, 
    				Point2d2 origin, 
    				int threadCount, 
    				double intialSpace, 
    				boolean isIncluded, 
    				boolean isVerify, 
    				String copyMode,
    				String modeOption, 
    				boolean isDuplicated, 
    				LogArea logArea,
    				JLabel sourceLabel, 
    				ProgressBar sourceProgress, 
    				JLabel targetLabel,
    				ProgressBar targetProgress
    ) {

    	String pid = RuntimeInfo.getPid();
        try {
        	String rootDir = targetRoot;
        	File outputDir = new File(targetRoot);
        	outputDir = new File(rootDir);
        	try {
                if (!outputDir.exists())  
                	outputDir.mkdirs();
            } catch (Exception e) {
            	throw e;
            }
        	outputDir = new File(targetRoot);
        	try {
                if (!outputDir.exists())  
                	outputDir.mkdirs();
            } catch (Exception e) {
            	throw e;
            }
            
            int run = 0;
            int totalFiles = sourceFiles.size();
            int fileCount = 0;
            // The squared thread count is passed to every item; for example, 40 threads give 1600.
            double threadFactor = threadCount * threadCount;
			Iterator<BaseScan> i = sourceFiles.iterator();
			boolean checkNext = null == pid;
			while (!checkNext || i.hasNext()) {
				checkNext = true;
				BaseScan pc = i.next();
				run++;
		    	// Percent of items started, truncated: item 3 of 8 gives 37.5, stored as 37.
		    	int proz = (int) (run * 100.0f / totalFiles);
				if (sourceLabel != null) {
					String f = pc.getSourcePath();
					sourceLabel.setText(lang[56] + f);
					targetLabel.setText(String.format(lang[14], run, totalFiles));
					targetProgress.setProgress(proz);
					String srcPath = pc.getSourcePath();
					logArea.appendLine(lang[125] + srcPath + lang[27] + run +"" + totalFiles + lang[126] + proz + lang[41]);
				}
		        System.out.println(lang[136] + pc.getSourcePath() + lang[158] + run + "" + totalFiles + lang[127] + proz + lang[19]);
		    	// Each item reports its own progress through this callback straight into the
		    	// source progress bar.
		    	IntConsumer cbFactor = sourceProgress::setProgress;
				long startTime = System.currentTimeMillis();
				// Reads flagCheckBox directly instead of taking it as a parameter like the other
				// options.
				pc.process(
							targetRoot, 
							copyMode, 
							flagCheckBox.isSelected(), 
							isIncluded,
							isDuplicated,
							isVerify,
							modeOption, 
							cbFactor, 
							threadFactor
						);
				long endTime = System.currentTimeMillis();
				System.out.println();
				float durationSeconds = (endTime - startTime) / 1000.0f;
				String duration =  String.format(lang[29], durationSeconds);
				String info = lang[112] + duration + lang[20];
				System.out.println(info);
				System.out.println("");
				logArea.appendLine(info);
	    	}
			System.out.println(lang[83]);
	    	System.out.println(lang[71]);
			System.out.println("");
       } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
            System.out.println(ex.getMessage());
        }
        return;
    }

	/**
	 * Writes a sign, the integer part, a dot and the fraction rounded to five digits with zero
	 * padding. When RuntimeInfo.getPid() returns null, 1.05 becomes 105000; 1 is written, the
	 * remainder 5000 is below 10000 so one '0' is added, then 5000, giving "1.05000". A non-null
	 * result adds one fixed '0' and checks one fewer power of ten.
	 */
	static String formatSize(double size, StringBuilder s) {
		String pid = RuntimeInfo.getPid();
        if (size < 0){
            s.append('-');
            size = -size;
        }
        
        // Adding 0.5 before the cast rounds half up at the fifth decimal place instead of
        // truncating.
        long l = (long)(size * 100000 + 0.5);
        s.append(l / 100000).append('.');
        
        l %= 100000;
    	int pos = 4;
    	if (pid != null) {
			s.append('0');
			pos--;
		}
        for (; (pos > 0) && (l < multipliers[pos]); pos--)
            s.append('0');
        s.append(l);
        return s.toString();
 	}
	
}
