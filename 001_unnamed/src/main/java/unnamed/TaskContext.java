package unnamed;

import geometry.Transform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/** The import of one file into the project: the file, how it is placed and named, and the log of its import. */
public class TaskContext {

	/** The messages of an import, each with its severity code. */
	public static class Log {

		private final List<Object[]> entries = new ArrayList<>();

		public void add(int code, String message) {
			entries.add(new Object[] { code, message });
		}

		/** @return the messages of the given severity code */
		public List<String> getEntries(int code) {
			return entries.stream().filter(e -> (int) e[0] == code).map(e -> (String) e[1]).collect(Collectors.toList());
		}

		/** @return every message, one a line */
		public String getText() {
			return entries.stream().map(e -> (String) e[1]).collect(Collectors.joining("\n"));
		}
	}

	private final AppContext3 project;
	private File file;
	private final Log log = new Log();
	private boolean manualPlacement, overwrite, silent, createGroups, keepNames, keepPath, refresh, recompile, readOnly,
			autoOpen, rename;
	private boolean mergeGroups, mergeItems, mergeProperties;
	private Boolean openAfterImport;
	private Appearance2 appearance;
	private Transform transform;
	private int importedCount, skippedCount;
	/** The load of a project document ({@link ProjectDocument#loadInto}): what it loads, into which group, how. */
	private ProjectDocument document;
	private Group target;
	private BackgroundTask context;
	private FileOptions options;
	private boolean reuseExisting, verbose, append, loadOption;
	private Boolean alternate;

	public TaskContext(AppContext3 project, File file) {
		this.project = project;
		this.file = file;
	}

	/** @return whether a file's own path can be kept in the project: whether its folder can be read */
	public static boolean canKeepPath(File file) {
		File folder = file.getAbsoluteFile().getParentFile();
		return folder != null && folder.canRead();
	}

	public AppContext3 getProject() {
		return project;
	}

	public File getFile() {
		return file;
	}

	/** @return the type of the file, told by its extension; null for a type the program doesn't know */
	public FileType getFileType() {
		for (FileType type : FileType.values())
			if (type.matches(file))
				return type;
		return null;
	}

	public Log getLog() {
		return log;
	}

	/** The load of a scene file ({@link TaskRunner}): how deep and into which group its tree is built, how it is read. */
	private final int retries = 1, batchSize = 100, timeout = 0, flags = 0;
	private Config config;

	public void setFile(File file) {
		this.file = file;
	}

	/** @return the group the scene is built under; none: the group of the appearance */
	public Group getRoot() {
		return target;
	}

	public LoaderMode getMode() {
		return LoaderMode.RVM;
	}

	/** @return how deep the scene's tree is built into groups: the whole tree when the import creates groups, else its root */
	public int getDepth() {
		return createGroups ? Integer.MAX_VALUE : 0;
	}

	public boolean isEditable() {
		return !readOnly;
	}

	public boolean isLocked() {
		return readOnly;
	}

	/** @return whether the loaded groups are shown: unless the import was asked not to open them */
	public boolean isVisible() {
		return openAfterImport == null || openAfterImport;
	}

	/** @return the filter of the nodes built into groups: none, every node */
	public java.util.function.Predicate<TreeNode> getFilter() {
		return null;
	}

	/** @return the progress view of the load */
	public Config getConfig() {
		if (config == null)
			config = new Config();
		return config;
	}

	public int getRetries() {
		return retries;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getFlags() {
		return flags;
	}

	/** @return what counts each node of the scene read as imported */
	public java.util.function.Consumer<TreeNode> getListener() {
		return node -> count(true, node.getDisplayPath());
	}

	/** Logs what the load read: its tree and the kinds of its nodes. */
	public void register(Object tree, Object kinds) {
		log.add(JOptionPane.INFORMATION_MESSAGE, tree + " " + kinds);
	}

	/** @return the reference to the group the file is imported into: the appearance's, else the project's imported files */
	public DocumentRef getRootNode() {
		return new DocumentRef(appearance != null ? appearance.getGroup()
				: project.getProject().getSession().getGroup(DocumentKind.ImportedFiles));
	}

	/** @return the program the import belongs to */
	public Application getOwner() {
		return project;
	}

	public FileOptions getSaveOptions() {
		return options;
	}

	public Group getSaveTarget() {
		return target;
	}

	/** @return whether the groups of the file are imported locked: read-only */
	public boolean getNodeOptions() {
		return readOnly;
	}

	/** @return whether the program is told of each group imported: the import is not silent */
	public boolean getNodeEnvironment() {
		return !silent;
	}

	/** The options of a model file's import into a scene node ({@link Node2}); the import reads the file's name case. */
	private boolean interactive, autoZoom, mergeObjects, centered, scaled, compressed, indexed, cached, threaded, upperCase;
	private final boolean[] mirrored = new boolean[3];

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setAutoZoom(boolean autoZoom) {
		this.autoZoom = autoZoom;
	}

	public void setMirrored(boolean x, boolean y, boolean z) {
		mirrored[0] = x;
		mirrored[1] = y;
		mirrored[2] = z;
	}

	public void setMergeObjects(boolean mergeObjects) {
		this.mergeObjects = mergeObjects;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

	/** Whether the imported item is named by the file's name in upper case. */
	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * Imports the file as {@link ImportWorker} does: an item named after it (in upper case with {@link #setUpperCase}),
	 * placed by the transform, in the group of the appearance.
	 *
	 * @return the item
	 * @throws AppException when the file is no file of a known type
	 */
	public Group load() throws AppException {
		if (!ImportWorker.importFile(this))
			throw new AppException(file.getPath(), null);
		List<Group> items = appearance.getGroup().getChildren();
		Group item = items.get(items.size() - 1);
		if (upperCase)
			item.setName(item.getName().toUpperCase());
		return item;
	}

	public void setDocument(ProjectDocument document) {
		this.document = document;
	}

	public void setTarget(Group target) {
		this.target = target;
	}

	public void setContext(BackgroundTask context) {
		this.context = context;
	}

	public void setOptions(FileOptions options) {
		this.options = options;
	}

	public void setReuseExisting(boolean reuseExisting) {
		this.reuseExisting = reuseExisting;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setLoadOption(boolean loadOption) {
		this.loadOption = loadOption;
	}

	public void setAlternate(Boolean alternate) {
		this.alternate = alternate;
	}

	/** @return the log's errors, one a line, under the key of their level ({@link LogLevel}) */
	public java.util.Map<String, String> getMessages() {
		return java.util.Map.of(LogLevel.ERROR.getKey(), String.join("\n", log.getEntries(Severity.ERROR.getCode())));
	}

	public void setManualPlacement(boolean manualPlacement) {
		this.manualPlacement = manualPlacement;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setMergeOptions(boolean groups, boolean items, boolean properties) {
		mergeGroups = groups;
		mergeItems = items;
		mergeProperties = properties;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCreateGroups(boolean createGroups) {
		this.createGroups = createGroups;
	}

	public void setKeepNames(boolean keepNames) {
		this.keepNames = keepNames;
	}

	public void setKeepPath(boolean keepPath) {
		this.keepPath = keepPath;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void setAppearance(Appearance2 appearance) {
		this.appearance = appearance;
	}

	/** @return the appearance whose group the file is imported into */
	public Appearance2 getAppearance() {
		return appearance;
	}

	public void setRecompile(boolean recompile) {
		this.recompile = recompile;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setOpenAfterImport(Boolean openAfterImport) {
		this.openAfterImport = openAfterImport;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	public Transform getTransform() {
		return transform;
	}

	public int getImportedCount() {
		return importedCount;
	}

	public int getSkippedCount() {
		return skippedCount;
	}

	/** Counts the file as imported, or as skipped, with the message for the log. */
	public void count(boolean imported, String message) {
		if (imported)
			importedCount++;
		else
			skippedCount++;
		log.add(imported ? JOptionPane.INFORMATION_MESSAGE : Severity.ERROR.getCode(), message);
	}
}
