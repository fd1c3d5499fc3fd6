package unnamed;

import annotations.NotNull;

import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The tool bar for a project.
 */
public class ProjectToolBar extends BasePanel
{
	/**
	 * The current serial version UID for serializable classes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The button used for creating a new project.
	 */
	private JButton createButton;

	/**
	 * The button used for opening an existing project.
	 */
	private JButton openButton;

	/**
	 * The button used for opening the current configuration; also reused for the export button.
	 */
	private JButton scanButton;

	/**
	 * The button used for exporting selected data.
	 */
	private JButton exportButton;

	/**
	 * The button used for refreshing the project data.
	 */
	private JButton refreshButton;

	/**
	 * The button used to export to CSV.
	 */
	private JButton csvButton;

	/**
	 * The button used to open the project output folder.
	 */
	private JButton outputFolderButton;

	/**
	 * The button used to open the project source folder.
	 */
	private JButton inputFolderButton;

	/**
	 * The current project.
	 */
	@NotNull private App project;

	/**
	 * Creates a new tool bar for projects.
	 *
	 * @param mode    the application mode to use for style
	 * @param format  the application format to use for style
	 * @param project the current project
	 */
	public ProjectToolBar(AppMode mode, int format, App project)
	{
		super(mode, format);

		this.project = Objects.requireNonNull(project);

		initialize();
	}

	/**
	 * Initializes the tool bar.
	 *
	 * @return {@code true} if the tool bar was initialized successfully; or
	 * {@code false} otherwise
	 */
	@Override
	public final boolean initialize()
	{
		addCreateButton();
		addOpenButton();
		addScanButton();
		addExportButton();
		addRefreshButton();
		addCsvButton();
		addOutputFolderButton();
		addInputFolderButton();

		return true;
	}

	/**
	 * Adds the create buttons.
	 */
	private void addCreateButton()
	{
		List list = ButtonFactory.toList(new String[]{strings[2]});
		createButton = ButtonFactory.create(Messages.DEFAULT, list, buttonText(), null, null, new Messages(strings[20]), buttonIcon());
		createButton.addActionListener(in -> Actions.actionManager().execute(project, new Messages(strings[12])));
		add(createButton);
	}

	/**
	 * Adds the open buttons.
	 */
	private void addOpenButton()
	{
		List list = ButtonFactory.toList(new String[]{strings[5]});
		openButton = ButtonFactory.create(Messages.DEFAULT, list, buttonText(), null, null, new Messages(strings[4]), buttonIcon());
		openButton.addActionListener(in -> Actions.actionManager().closeProject(project));
		add(openButton);
	}

	/**
	 * Adds the scan button.
	 */
	private void addScanButton()
	{
		if (!Feature.MSCREATOR.isEnabled())
			return; // Command scanning is disabled

		List list = ButtonFactory.toList(new String[]{strings[19]});
		scanButton = ButtonFactory.create(Messages.DEFAULT, list, "", null, null, new Messages(strings[8]), buttonIcon());
		scanButton.addActionListener(in -> ExportSource.openConfig((GlobalConfig) project));
		add(scanButton);
	}

	/**
	 * Adds the export button.
	 */
	private void addExportButton()
	{
		// If there are no workspaces to export
		Application cache = Application.current();

		if (cache == null || (!cache.hasWorkspace() && !Feature.MSCREATOR.isEnabled()))
			return;

		List list = ButtonFactory.toList(new String[]{strings[10]});
		scanButton = ButtonFactory.create(Messages.DEFAULT, list, "", null, null, new Messages(strings[3]), buttonIcon());
		scanButton.addActionListener(in -> project.reload());
		add(scanButton);
	}

	/**
	 * Adds the refresh buttons.
	 */
	private void addRefreshButton()
	{
		add(new JToolBar.Separator());
		List list = ButtonFactory.toList(new String[]{strings[17]});
		refreshButton = ButtonFactory.create(Messages.DEFAULT, list, buttonText(), null, null, new Messages(strings[14]), buttonIcon());
		refreshButton.addActionListener(in -> {
			Selection selection = project.getSelection();
			selectionHandler().select(selection);
		});
		add(refreshButton);
	}

	/**
	 * Adds the export to CSV button.
	 */
	private void addCsvButton()
	{
		// If there is no data source
		ExportSource source = project.getSession().getSource();
		if (source == null)
			return;

		Messages tooltip = new Messages(strings[6]);
		List list = ButtonFactory.toList(new String[]{strings[15]});
		csvButton = ButtonFactory.create(Messages.DEFAULT, list, buttonText(), null, null, tooltip, buttonIcon());
		csvButton.addActionListener(in -> exportCsv(source, tooltip));
		add(csvButton);
	}

	/**
	 * Adds the open input folder button.
	 */
	private void addInputFolderButton()
	{
		Messages tooltip = new Messages(strings[0]);
		List list = ButtonFactory.toList(new String[]{strings[13]});
		inputFolderButton = ButtonFactory.create(Messages.DEFAULT, list, "", null, null, tooltip, buttonIcon());

		// If there is an actual folder
		String inputText = "";
		String outputText = "";

		if (project != null)
		{
			inputText = project.getFolder(false).resolve(strings[16]).toAbsolutePath().toString();
			outputText = project.getFolder(false).resolve(strings[1]).toAbsolutePath().toString();
		}

		String inputFixed = inputText;
		String outputFixed = outputText;

		inputFolderButton.addActionListener(in -> Notifications.show(strings[11],
				new String[]{ParameterKey.FOLDER_INPUT_PATH.value(), inputFixed, ParameterKey.FOLDER_OUTPUT_PATH.value(), outputFixed}));

		inputFolderButton.setEnabled(!Flags.isLocked() && Feature.MSCREATOR_SCAN.isEnabled());

		add(inputFolderButton);
	}

	/**
	 * Adds the export open output folder button.
	 */
	private void addOutputFolderButton()
	{
		add(new JToolBar.Separator());

		Messages tooltip = new Messages(strings[7]);
		List list = ButtonFactory.toList(new String[]{strings[18]});
		outputFolderButton = ButtonFactory.create(Messages.DEFAULT, list, "", null, null, tooltip, buttonIcon());

		// If there is an actual folder
		String pathText = "";
		if (project != null)
			pathText = project.getFolder(true).toAbsolutePath().toString();

		String pathFixed = pathText;
		outputFolderButton.addActionListener(in -> Notifications.show(strings[9],
				new String[]{ParameterKey.FOLDER_OUTPUT_PATH.value(), pathFixed}));
		outputFolderButton.setEnabled(!Flags.isLocked() && Feature.MSCREATOR_SCAN.isEnabled());

		add(outputFolderButton);
	}

	/**
	 * Initiates a CSV export.
	 *
	 * @param source  the current exportation source
	 * @param tooltip the export tool tip
	 */
	public static void exportCsv(ExportSource source, Messages tooltip)
	{
		ExportActions.exportToFile(FileType.CSV, source, tooltip);
	}

	private static final String[] strings;

	static
	{
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '.';
		int index = -1;
		int key = 27;
		boolean secondPart = false;

		// Each chunk is prefixed by its length and XOR-decoded with the key and a rotating mask
		while (true)
		{
			index++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
					case 0:
						mask = 3;
						break;

					case 1:
						mask = 48;
						break;

					case 2:
						mask = 62;
						break;

					case 3:
						mask = 51;
						break;

					case 4:
						mask = 3;
						break;

					case 5:
						mask = 107;
						break;

					default:
						mask = 21;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);

			decoded[count++] = new String(chars).intern();

			index += chunkLength;
			if (index < length)
			{
				chunkLength = data.charAt(index);
				continue;
			}

			if (secondPart)
				break;

			// Continue with the second encoded block
			data = "";
			length = data.length();
			chunkLength = '#';
			index = -1;
			key = 70;
			secondPart = true;
		}

		strings = decoded;
	}
}
