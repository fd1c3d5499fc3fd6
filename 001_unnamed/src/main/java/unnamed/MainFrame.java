package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class MainFrame extends JFrame {

	JTextField inputField;
	JTextField outputField;
	JButton runButton;

	private FileChooser inputChooser;
	private FileChooser outputChooser;

	private boolean outputChosen = false;

	private static final String[] strings;
	// Decodes the string table from two packed, length-prefixed parts.
	static {
		String[] decoded = new String[60];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setArgs(null);
		char segmentLength = '\r';
		int pos = -1;
		int key = 121;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int idx = 0;
			do
			{
				int mask;
				switch (idx % 7)
				{
					case 0: 
						mask = 126;
						break;
					case 1: 
						mask = 110;
						break;
					case 2: 
						mask = 32;
						break;
					case 3: 
						mask = 50;
						break;
					case 4: 
						mask = 20;
						break;
					case 5: 
						mask = 94;
						break;
					default: 
						mask = 121;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\u000b';
			pos = -1;
			key = 114;
			secondPart = true;
		}
		strings = decoded;
	}

	public static void main(String[] args) {
		try
		{
			getArgs();
			try
			{
				String input = "";
				String output = "";
				if (args.length > 0) {
					input = args[0];
					if (args.length > 1) {
						output = args[1];
					}
				}
				applyTheme();
				MainFrame gui = new MainFrame(input, output);
				gui.setLocationRelativeTo(null);
				gui.setVisible(true);
			}
			catch (Exception e)
			{
				AppLog.logger.error(strings[44]);
				e.printStackTrace();
			}
			if (Diagnostics.current() != null) {
				setArgs(new String[4]);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	private void loadInput(String inputText)
	{
		String input = inputText.endsWith("") ? inputText : inputText + "";
		if (new File(input).exists())
		{
			inputField.setText(input);
			AppLog.logger.info(strings[35] + 
				inputField.getText());

			setOutput(inputField.getText(), false);
			runButton.setEnabled(true);
		}
	}

	private void setOutput(String outputText, boolean overruled)
	{
		if ((!outputChosen) || (overruled))
		{
			String output = outputText.endsWith(strings[38]) ? outputText : outputText.endsWith("") ? outputText + strings[22] : outputText + strings[13];
			outputField.setText(output);

			AppLog.logger.info(strings[34] + 
				outputField.getText());

			outputChosen = (overruled ? overruled : outputChosen);
		}
	}

	private static void applyTheme()
	{
		Properties props = new Properties();

		props.put(strings[18], "");
		props.put(strings[53], strings[56]);
		props.put(strings[46], strings[12]);
		props.put(strings[31], strings[12]);

		props.put(strings[27], strings[1]);
		props.put(strings[6], strings[55]);
		props.put(strings[42], strings[39]);
		try
		{
			AluminiumLookAndFeel.setTheme(props);
			UIManager.setLookAndFeel(strings[17]);
		}
		catch (Exception e)
		{
			AppLog.logger.debug(AppLog.describe(e));
		}
	}

	public MainFrame(String inputText, String outputText)
	{
		setTitle(strings[51]);

		setDefaultCloseOperation(3);

		setBounds(100, 100, 724, 184);
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		inputField = new JTextField();
		inputField.setColumns(10);

		JButton inputChooserButton = new JButton(strings[28]);
		JLabel inputFieldLabel = new JLabel(strings[20]);
		JLabel outputFieldLabel = new JLabel(strings[15]);

		String[] ifSan = getArgs();

		outputField = new JTextField();
		outputField.setColumns(10);

		JButton outputChooserButton = new JButton(strings[16]);
		this.runButton = new JButton(strings[40]);
		this.runButton.setEnabled(false);
		JButton exitButton = new JButton(strings[57]);

		inputChooser = new FileChooser();
		inputChooser.setFileSelectionMode(1);
		inputChooser.setDialogTitle(strings[33]);

		outputChooser = new FileChooser();
		outputChooser.setFileSelectionMode(0);
		outputChooser.setDialogTitle(strings[30]);

		FileNameExtensionFilter outputFilter = new FileNameExtensionFilter(strings[23], 
			new String[] { strings[2] });
		outputChooser.setFileFilter(outputFilter);
		outputChooser.setSelectedFile(new File(strings[10]));

		contentPane.setLayout(new MigLayout("", strings[41], strings[25]));

		contentPane.add(inputFieldLabel, strings[36]);
		contentPane.add(outputFieldLabel, strings[37]);

		contentPane.add(inputField, strings[47]);
		contentPane.add(outputField, strings[21]);
		contentPane.add(inputChooserButton, strings[5]);
		contentPane.add(outputChooserButton, strings[24]);
		contentPane.add(this.runButton, strings[52]);
		contentPane.add(exitButton, strings[3]);

		inputChooserButton.addActionListener((e) -> chooseInput());

		outputChooserButton.addActionListener((e) -> chooseOutput());

		this.runButton.addActionListener((e) -> {
			AppLog.logger.info(strings[49]);
			if (new File(inputField.getText()).exists()) {
				generate(new File(inputField.getText()), new File(outputField.getText()));
			}
			AppLog.logger.info(strings[0]);

			ProgressDialog progress = new ProgressDialog(new File(outputField.getText()), this);
			progress.setLocationRelativeTo(this);
			progress.setVisible(true);
		});

		exitButton.addActionListener((e) -> {
			AppLog.logger.info(strings[8]);
			setVisible(false);
			System.exit(2);
		});

		if (!inputText.equals("")) {

			loadInput(inputText);
		}
		if (!outputText.equals("")) {
			setOutput(outputText, true);
		}

		inputField.setDropTarget(new InputDropTarget(this));

		outputField.setDragEnabled(true);
		outputField.setDropTarget(new OutputDropTarget(this));
		outputField.setDragEnabled(true);
		if (ifSan != null) {
			Diagnostics.record(new int[3]);
		}
	}

	private void generate(File import_folder, File export_file)
	{
		HashMap result_list = new HashMap();

		long start = System.currentTimeMillis();
		ArrayList<File> files = ImageFileCollector.collectFiles(import_folder);
		AppLog.logger.info(strings[19] + 
			files.size() + strings[45]);

		String[] san = getArgs();

		long files_done = System.currentTimeMillis();
		for (File pc_folder : files)
		{
			FolderAnalysis analysis = new FolderAnalysis(pc_folder);
			Object result = analysis.validate();
			result_list.put(pc_folder, result);
		}
		long analysis_done = System.currentTimeMillis();

		ReportWriter writer = new ReportWriter(export_file);
		writer.write(result_list);

		long writer_done = System.currentTimeMillis();
		long finished = writer_done;

		AppLog.logger.info(strings[32] + (finished 
			- start) + strings[48] + (files_done 
			- start) + strings[43] + (analysis_done 
			- files_done) + strings[50] + (writer_done 
			- analysis_done) + strings[4] + files.size() + strings[58] + (files.isEmpty() || (finished 
			- start) / files.size() == 0L ? strings[9] : String.valueOf((finished 
			- start) / files.size())) + strings[14]);
	}

	private void chooseInput()
	{
		String[] ifSan = getArgs();
		int diag = inputChooser.showOpenDialog(this);
		requestFocus();
		switch (diag)
		{
		case -1: 
			AppLog.logger.error(strings[7]);
			return;
		case 0: 
			if (inputChooser.getSelectedFile() != null)
			{
				loadInput(inputChooser.getSelectedFile().getAbsolutePath());
				if ((inputField.getText().equals("")) || (outputField.getText().equals(""))) {
					break;
				}
				runButton.setEnabled(true);
				if (ifSan != null) {
					AppLog.logger.info(strings[11]);
					AppLog.logger.error(strings[7]);
				}
			}
			break;
		case 1: 
			AppLog.logger.info(strings[11]);
			AppLog.logger.error(strings[7]);
		}
	}

	private void chooseOutput()
	{
		String[] ifSan = getArgs();
		AppLog.logger.info(strings[26]);
		int diag = outputChooser.showOpenDialog(this);
		requestFocus();
		switch (diag)
		{
		case -1: 
			AppLog.logger.error(strings[29]);
			return;
		case 0: 
			if (outputChooser.getSelectedFile() != null)
			{
				setOutput(outputChooser.getSelectedFile().getAbsolutePath(), true);
				if ((inputField.getText().equals("")) || (outputField.getText().equals(""))) {
					break;
				}
				runButton.setEnabled(true);
				AppLog.logger.info(strings[54]);
				if (ifSan != null) {
					AppLog.logger.info(strings[59]);
					AppLog.logger.error(strings[29]);
				}
			}
			break;
		case 1: 
			AppLog.logger.info(strings[59]);
			AppLog.logger.error(strings[29]);
		}
	}

	private static String[] args;

	public static void setArgs(String[] args) {
		MainFrame.args = args;
	}

	public static String[] getArgs() {
		return args;
	}
}
