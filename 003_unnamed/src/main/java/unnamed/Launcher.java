package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import opencl.bench.ClContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;

/**
 * The application launcher.
 *
 * <p>Parses the command line, checks the licence and the lock file and starts the selected project.</p>
 */
public class Launcher extends LauncherBase {

	private static final String[] strings;

	// Decodes the string table from its two encoded blocks.
	static {
		String[] decoded = new String[195];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		int segmentLength = '\u000b';
		int key = 80;
		boolean lastBlock = false;
		int position = -1;
		while (true) {
			position++;
			if (block.isEmpty()) break;
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 84;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 39;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < blockLength) {
				segmentLength = block.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			block = "";
			blockLength = "".length();
			segmentLength = '\n';
			key = 85;
			position = -1;
		}
		strings = decoded;
	}

	public static final String projectArg = strings[47], optionB = strings[75], optionC = strings[169],
			optionD = strings[162], optionE = strings[183], optionF = strings[5],
			optionG = strings[24];
	public static final String optionH = strings[13], optionI = strings[1], optionJ = strings[105],
			optionK = strings[52], optionL = strings[49],
			optionM = strings[109], optionN = strings[46];

	public static final String optionO = strings[157], optionP = strings[154], optionQ = strings[193];
	private static final String optionR = strings[129];

	/**
	 * The name of the executable expected in the work directory.
	 */
	private static String javaCommand = ResourceLocator.getExecutableName();

	/**
	 * When set, no archive copy of the project is made.
	 */
	private static boolean skipCopy = false;

	/**
	 * The remote host interface implementation.
	 */
	protected static ViewerRemoteHost session;
	
	private static Launcher instance;

	private static boolean sessionMode = false;
	
	/**
	 * The file type of the lock files.
	 */
	public final static FileFilter2 fileType = new ImportFile(strings[57]);

	protected static File lockFile;
	

	/**
	 * Returns a {@code ViewerRemoteHost} instance.
	 *
	 * <p>This method lazily initializes a singleton instance if it doesn't already exist.</p>
	 *
	 * @return The {@code ViewerRemoteHost} instance.
	 */
	protected static ViewerRemoteHost getSession() {
		if (session == null) {
			session = new ViewerRemoteHost();
		}
		return session;
	}

	/**
	 * Instantiates the Launcher.
	 */
	protected Launcher() {
		instance = this;
	}

    /**
     * Launcher entry point.
     *
     * @param args the command line arguments
     */
	public static void main(final String[] args) {
		Launcher.execute(new Launcher(), args);
	}

	
	/**
	 * Exits the process with the result's ordinal unless the run succeeded; on abort or rejection the
	 * lock file is released first.
     *
	 * @param runResult the current run result
	 */
	@Override
	protected void handleResult(final RunResult runResult) {
		
		if (runResult != RunResult.SUCCESS) {
			
			if (runResult == RunResult.USER_ABORT || runResult == RunResult.LICENCE_REJECTED
					|| runResult == RunResult.NOTALLOAWED_BYADMIN) {
				releaseLock();
			}
			
			System.exit(runResult.ordinal());
			
		}
		
	}

	/**
	 * Creates a worker for the Application Context instance.
	 *
	 * @param arg program arguments
	 * @return The {@code AppContext3} instance.
	 */
	@Override
	protected AppContext3 createWorker(String[] arg) {
		
		prepareLogDirectory();
		
        if (SimpleWorker.isQuickMode(arg)) {
            
			return new SimpleWorker();
        }
		
        Supplier<AppContext3> worker = AppContext3::new;
        Supplier<AppContext3> created = WorkerFactory.createWorkerFor(arg);
        if (created != null) {
        	return created.get();
        }
		return worker.get();
	}
	
	/**
	 * Reads the build information, handles the early command line options and runs the application.
	 * Failures of the run are logged and shown to the user.
	 *
	 * @param arg the application
	 * @param args the command line arguments
	 * @return the result of the execution
	 */
	@Override
	protected RunResult execute(final Application arg, String[] args) {

		int eight = FileResolver.nextGate();

		arg.prepare();

		Path path = null;

		readBuildInfo: {
			if (Environment.isWindows()) {
				try {
					Properties build = new Properties();
					build.load(this.getClass().getClassLoader().getResourceAsStream(strings[186]));

					Properties ap = new Properties();
					ap.load(Application.class.getClassLoader().getResourceAsStream(strings[60]));

					Properties ld = new Properties();
					ld.load(this.getClass().getClassLoader().getResourceAsStream(strings[148]));

					BuildInfo.readAll(ap, build, ld);
					break readBuildInfo;
				} catch (IOException e) {
					AppLog.logger.debug(AppLog.stackTraceOf(e));
					if (eight == 0) {
						break readBuildInfo;
					}
				}
			}

			try {
				URI location = Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI();
				System.out.println(strings[114] + location);
				File f = Paths.get(location).toFile();
				System.out.println(strings[163] + f + "");
				try (JarFile jf = new JarFile(f)) {
					BuildInfo.readManifest(jf.getManifest());
				} catch (IOException e) {
					AppLog.logger.debug(AppLog.stackTraceOf(e));
				}
			} catch (URISyntaxException e) {
				AppLog.logger.debug(AppLog.stackTraceOf(e));
			}
		}

		System.out.println(strings[56] + String.join(strings[178], args));

		if (args != null && args.length > 0) {

			for (int i = 0; i < args.length; i++) {

				String command = args[i].toLowerCase();

				if (command.equals(strings[59]) || command.equals(strings[100])) {

					if (command.equals(strings[59])) {

						System.out.println(strings[33]);

						path = Paths.get(args[++i]).toAbsolutePath();
					}

					if (command.equals(strings[100])) {

						System.out
								.println(strings[103]
										+ BuildInfo.getBuildSummary() + strings[29]
										+ BuildInfo.getBuildDate());
						return RunResult.SUCCESS;
					}

				}
			}
		}

		System.out.println(strings[62]);
		
		AppLog.timer = AppLog.startTimer();

		try {
			return this.executeWithProject(arg, args, path);
		} catch (Exception t) {
			report: {
				if (AppLog.logger != null) {
					AppLog.logger.error(AppLog.stackTraceOf(t));
					if (eight == 0) {
						break report;
					}
				}
				System.err.println(AppLog.stackTraceOf(t));
			}

			arg.showDialog(new Messages(strings[155], AppLog.stackTraceOf(t)),
					new Messages(strings[32]), Severity.ERROR, null);

			return RunResult.FAILED;
		}

	}

	private RunResult executeWithProject(Application arg, String[] args, final Path template) {

		int twelve = FileResolver.nextGate();

		Map<String, String> argv = parseArgs(args);

		AppContext context = AppContext.current();

		if (argv.containsKey(strings[159])) {

			arg.setDebug(Boolean.parseBoolean(argv.get(strings[129])));

		}
		if (argv.containsKey(strings[157])) {

			context.setOutputPath(argv.get(strings[157]));
		}
		if (argv.containsKey(strings[143])
				&& argv.containsKey(strings[147])
				&& SimpleWorker.isQuickMode(args)) {
			App.register(Paths.get(argv.get(strings[47])), AppInfo.class,
					AppInfo.defaultSettings);
		}
		Messages.init();
		
		Bootstrap.run();
		
		AppLog.logger.info(strings[165]);
		
		boolean run = shouldRun(argv);
		
		if (!run) {
			
			AppLog.logger.info(strings[97]);
			
			return RunResult.SUCCESS;
		}
		
		acquireLock(context, arg);

		LookAndFeelManager.setLookAndFeelByName(LookAndFeelManager.getThemeName());

		setupWorkspace(template, context);

		context.setPath(context.getProjectDir(), strings[0]);

		if (Environment.isWindows()) {

			context.setPath(context.getProjectDir(), strings[15]);
		}
		if (!checkProjectPath(arg, context)) {
			
			return RunResult.NOTALLOAWED_BYADMIN;
		}
		if (!checkOutputExists(arg, context)) {

			return RunResult.FAILED;
		}
		context.validate();

		chooseLanguage: {
			if (CollectionUtils.isEmpty(AppPaths2.getLanguage())) {

				String language = Locale.getDefault().getLanguage();

				if (context.isFirstRun()) {

					LanguageDialog laf = new LanguageDialog(null, null, language);
					laf.setVisible(true);

					if (!laf.accepted) {
						break chooseLanguage;
					}

					AppPaths2.storeLanguage(laf.selectedLanguage);

					if (twelve == 0) {
						break chooseLanguage;
					}
				}

				LanguageSelector choose = new LanguageSelector();
				choose.setLanguage(language);
				AppPaths2.storeLanguage(choose.getSelectedLanguage());
			}
		}
		
		Locale locale = new Locale(AppContext.getLanguageCode());

		Locale.setDefault(locale);

		Messages.setLocale(locale);

		Observers.notifyLocaleChanged(locale);

		CollectionUtils.clearCache();

		Observers.applyLocale(locale);

		System.out.println(strings[137] + locale.getLanguage());

		String home = context.getHomeDir();

		System.out.println(strings[21] + home);

		System.out.println(strings[175] + context.getTempDir());

		String osName = context.getOsName();

		System.out.println(strings[74] + osName);

		System.out.println(strings[81] + System.getenv(strings[131]));

		System.out.println(strings[150] + context.getOsName());

		String hostName = context.getHostName();
		
		ProfileStore store = new ProfileStore(home, hostName);

		bindSession(context, store);

		
		LicenceSettings stt = resolveLicence(context, argv);

		if (stt == null || !stt.isValid()) {
			
			return RunResult.LICENCE_REJECTED;
		}
		
		
		App project = Application.getMode().isHeadless() ? new EmptyProject()
				: arg.selectProject(argv, context,
						store);

		if (project == null) {

			AppLog.logger.warn(strings[104]);
			return finish(RunResult.USER_ABORT, stt);
		}

		if (argv.containsKey(strings[12])) {

			skipCopy = Boolean.valueOf(argv.get(strings[52]));
		}
		
		AppInfo calc = ProjectLoader.load(project, context, store) instanceof AppInfo loaded
				? loaded : null;
		
		if (calc == null) {
			
			AppLog.logger.info(strings[179]);
			AppLog.logger.error(strings[76]);

			arg.showDialog(new Messages(strings[141]),
					new Messages(strings[189]), Severity.ERROR, null);

			return finish(RunResult.NO_PROJECT, stt);
		}

		Localizer localizer = calc.getLocalizer();

		if (localizer == null) {

			arg.showDialog(new Messages(strings[126]),
					new Messages(strings[160]), Severity.ERROR, ResourceLocator.getDefaultIcon());

			return finish(RunResult.PROJECT_SECURITY, stt);
		}
		
		if (!localizer.accepts(context.getHostName())) {
			
			arg.showDialog(new Messages(strings[85]),
					new Messages(strings[164]), Severity.ERROR, ResourceLocator.getFallbackIcon());
			
			return finish(RunResult.PROJECT_SECURITY, stt);
		}

		context.put(strings[130], localizer);

		List<String> list = localizer.getList();

		context.put(strings[11], list);

		context.setPath(calc.getBaseDir(), strings[108]);

		ProfileEntry entry = store.findEntry(osName, calc);
		
		if (entry != null) {
			
			entry.setSafeName(calc.getUuid());
			
			entry.apply();
			
			calc.setEntryName(entry.getName());
		}

		Level logLevel = Level.INFO;

		if (argv.getOrDefault(strings[127], strings[7])
				.equals(strings[107])) {

			Application.debugEnabled = true;

			logLevel = Level.DEBUG;

		}

		Application.setLogLevel(logLevel);

		Path mode = SystemDiagnostics.writeReport(store, context, calc,
				logLevel);

		AppLog.logger.info(strings[153] + String.join(strings[38], args));

		AppLog.logger.info(strings[6]
				+ Application.getCommand().toString());

		applyDebugOption(argv);

		checkRuntime(argv);

		prepareProject(context, store, calc, mode);
		
		Path output = context.getOutputDir();

		store.exportXml(calc, false, context.getOsName(), output);

		FileChooser.prepare(context.getProjectFile(calc, false).toFile());

		archiveOutput(args, context, store, calc);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());

		symbols.setDecimalSeparator('.');

		symbols.setGroupingSeparator(' ');
			
			if (AppContext.isDuplicate(context.getProjectFile(false))) {
				
				arg.showDialog(new Messages(strings[167]),
						new Messages(strings[30]), Severity.ERROR, ResourceLocator.getDefaultIcon());
				
				return finish(RunResult.DUPLICATE_PROJECT, stt);
			}

		RunResult cecknice = checkLicence(arg, context, stt, calc);		

		if (cecknice != RunResult.SUCCESS) {

			return finish(cecknice, stt);
		}
		
		
		AppLog.logger.info(strings[121]);

		AppLog.logTimer(strings[194], AppLog.timer);

		AppLog.timer = AppLog.startTimer();

		RunResult result = arg.run(context, project, argv);
		
		if (result == RunResult.SUCCESS && arg instanceof AppContext3) {
		
			getSession().setHandler(
					((AppContext3) arg).getHandler());
		}

		return result;
	}
	
	/**
	 * Resolves the licence settings for the given application context and arguments.
	 *
	 * @param context The application context.
	 * @param argv The command-line arguments.
	 * @return The resolved licence settings.
	 */
	private LicenceSettings resolveLicence(AppContext context, Map<String, String> argv) {

		int key = FileResolver.currentGate();

		LicenceSettings stt = null;

		String ek = readStoredKey(context);

		if (!CollectionUtils.isEmpty(ek)) {
			stt = new LicenceSettings(context, ek);
			context.attach(stt);
		}

		if (stt == null || !stt.isValid()) {

			ek = resolveKeyFile(context, argv);

			if (ek != null) {
				stt = createLicenceWithKey(context, ek);
				if (0 != key)
					return stt;
			}

			stt = createLicence(context);
		}

		return stt;
	}
	
	/**
	 * Reads the stored licence key from a file in the project directory of the given context.
	 * If the file cannot be read, the exception message is logged at debug level.
	 *
	 * @param context the context from which to retrieve the project directory
	 * @return the stored key as a string, or null if it cannot be read
	 */
	private String readStoredKey(AppContext context) {
		if (context != null) {

			Path cns = context.getProjectDir().resolve(strings[89]);
			try {
				String ek = AppPaths.read(cns);
				// the key itself is not written to the log
				AppLog.logger.info(strings[72], "****");

				return ek;

			} catch (IOException iox) {
				AppLog.logger.debug(iox.getMessage());
				return null;
			}
		}

		return null;
	}
	
	/**
	 * Closes the licence if it is still open and returns the given result.
	 *
	 * @param result The result of the application run.
	 * @param stt The current licence settings.
	 * @return The result of the application run.
	 */
	private RunResult finish(final RunResult result, LicenceSettings stt) {

		if (stt != null && stt.isOpen()) {

			stt.close(false);
		}

		return result;
	}
	
	/**
	 * Returns the licence key given on the command line, or else the one read from the key file
	 * in the project directory.
	 *
	 * @param context The application context.
	 * @param argv The command-line arguments.
	 * @return The key, or null if there is none.
	 */
	private String resolveKeyFile(AppContext context, Map<String, String> argv) {

		if (argv.containsKey(strings[154])) {

			return argv.get(strings[154]);
		}

		try {

			Path cn = context.getProjectDir().resolve(strings[182]);

			String ek = AppPaths.read(cn);

			AppLog.logger.info(strings[20]);

			return ek;
		} catch (IOException iox) {

			AppLog.logger.debug(iox.getMessage());

		}

		return null;
	}

	/**
	 * Setups the workspace.
	 *
	 * @param project -  the project template
	 * @param context -  the current application context
	 */
	private void setupWorkspace(@Nullable Path project, @NotNull AppContext context) {

		context.setMainClass(Launcher.class);

		if (project != null) {

			Path parent = project.getParent();
			context.setRootPath(parent.toString());

		}
	}

	/**
	 * Validates the executor exists.
	 *
	 * @param arg the to be initialized application
	 * @param context the current application context
	 * @return true -  if all is fine
	 */
	private boolean checkOutputExists(Application arg, AppContext context) {

		final String AppfileName = context.getWorkDir() + javaCommand;

		File exec = new File(AppfileName);

		boolean valid = exec.exists();

		if (!valid) {
			
			System.err.println(strings[64]
					+ AppfileName);

			String property = System.getProperty(strings[26]);

			String bootDir = property.replace(strings[176], " ");

			if (bootDir.contains(javaCommand)) {

				String bootExec = bootDir
						.substring(
								0,
								bootDir.indexOf(javaCommand) - 1)
						+ "" + javaCommand;

				exec = new File(bootExec);

				valid = exec.exists();
			}
		}

		if (!valid) {

			arg.showMessage(
			
				new Messages(strings[177],
							exec.getAbsolutePath()), new Messages(strings[2]),
					Severity.ERROR, null);

			return false;
		}

		return true;
	}
	
	/**
	 * Applies the debug option.
	 *
	 * @param argv the command-line arguments
	 */
	private void applyDebugOption(Map<String, String> argv) {
		
		if (!argv.getOrDefault(strings[13], strings[7]).equals(strings[7])) {
			
			ClContext.getInstance().enableDebug();
		}
		
	}

	/**
	 * Gets the command name, if it is available.
	 *
	 * @return The command name.
	 */
	public static Optional<String> currentProcessCommand() {

		return ProcessHandle.current().info().command();
	}

	/**
	 * Looks for other processes running the same command. If there is none, the current process
	 * is registered when requested by the arguments.
	 *
	 * @param argv The command-line arguments.
	 */
	private void checkRuntime(final Map<String, String> argv) {

		String command = "";

		boolean eager = argv
				.getOrDefault(strings[152], strings[69])
				.equals(strings[7]);

		command = currentProcessCommand().get();

		int nine = FileResolver.nextGate();
		
		AppLog.logger.info(strings[91], command);

		try {

			String found = ProcessTools.query(strings[54], command);

			if (CollectionUtils.isEmpty(found)) {

				AppLog.logger.info(strings[146]);

				if (!eager) {

					return;
				}

				AppLog.logger.info(strings[55]);

				ProcessTools.register(strings[50], command,
						strings[188]);

				AppLog.logger.info(strings[66], command);

				if (nine == 0) {

					return;
				}
			}

			AppLog.logger.info(strings[83], found);

		} catch (Exception e) {
			AppLog.logger.error(strings[92], AppLog.stackTraceOf(e));
		}
	}

	/**
	 * Prepares the project.
	 *
	 * @param context - the current application context
	 * @param store - the profile store
	 * @param calc - the calculator
	 * @param mode - the mode path
	 */
	private void prepareProject(AppContext context, ProfileStore store, AppInfo calc,
			final Path mode) {

		context.attachStore(store);

		if (!context.hasProjectFile()) {

			context.attachCalculator((ProjectData) calc);
		}

		context.initialize();

		context.prepare();

		LookAndFeelManager.setLookAndFeelByName(context.getTheme());

		if (!CollectionUtils.isMissing(mode)) {

			context.setOutput(mode);
			
		}

		context.attachInfo((ProjectData) calc);
		
		context.commit();
	}
	
	/**
	 * Checks the licence for the given application context and project.
	 *
	 * @param arg The application.
	 * @param context The application context.
	 * @param stt The licence settings.
	 * @param calc The project information.
	 * @return The result of the licence check.
	 */
	private RunResult checkLicence(Application arg, AppContext context,
			LicenceSettings stt, AppInfo calc) {

		AppLog.logger.info(strings[116]);

		if (Feature.EVAL.isEnabled()) {

			Feature.EVAL.set(true);
		}
		if (!isLicenced(stt, calc, context)) {

			arg.showMessage(new Messages(strings[184]),
					new Messages(strings[16]), Severity.ERROR, null);

			return RunResult.LICENCE_REJECTED;
		}
		if (Feature.SMART_ONLY.isEnabled()) {

			arg.showMessage(
						new Messages(strings[111]),

						new Messages(strings[2]),
						Severity.ERROR, null);

			return RunResult.LICENCE_REJECTED;
		}
		if (!Feature.ProtectedProjectReading
				.isEnabled() && calc.isProtected()) {

			arg.showMessage(new Messages(strings[86]),
					new Messages(strings[95]),
					Severity.ERROR, ResourceLocator.getFallbackIcon());

			return RunResult.LICENCE_REJECTED;
		}
		if (!Feature.ProtectedProjectReading
				.isEnabled() && calc.isLocked()) {

			arg.showMessage(new Messages(strings[106]),
					new Messages(strings[14]), Severity.ERROR, ResourceLocator.getFallbackIcon());

			return RunResult.LICENCE_REJECTED;
		}
		if (!Feature.MSCREATOR.isEnabled() && arg.isTrial()) {

			arg.showMessage(new Messages(strings[34]),
					new Messages(strings[185]), Severity.ERROR, ResourceLocator.getFallbackIcon());

			return RunResult.LICENCE_REJECTED;
		}

		return RunResult.SUCCESS;
	}

	/**
	 * Returns whether the given licence settings are licensed.
	 *
	 * @param stt The licence settings.
	 * @param calc The project information.
	 * @param context The application context.
	 * @return True if licensed, false otherwise.
	 */
	protected boolean isLicenced(LicenceSettings stt,
			AppInfo calc, AppContext context) {

		return stt.isLicensed();
	}

	
	/**
	 * Creates a new LicenceSettings object for the given context and sets its enabled state to false.
	 * If the LicenceSettings object is already licensed, returns it.
	 * If the LicenceSettings object is a Cryptlex licence type, prompts the user.
	 * If the LicenceSettings object is licensed afterwards, returns it.
	 * Otherwise, returns null.
	 *
	 * @param context the application context
	 * @return the LicenceSettings object
	 */
	protected LicenceSettings createLicence(AppContext context) {

		LicenceSettings settings = new LicenceSettings(context, Product.MYSURVEYAPPLICATION);
		context.attach(settings);
		settings.setEnabled(false);

		if (settings.isLicensed()) {
			return settings;
		}

		if (settings.getLicenceType() == LicenceType.CRYPTLEX) {
			Dialogs.prompt(null, context);
		}

		if (settings.isLicensed()) {
			return settings;
		}

		return null;
	}

	/**
	 * Creates a new {@link LicenceSettings} instance for the given {@link AppContext} and key.
	 * The {@link LicenceSettings} instance is attached to the {@link AppContext} and returned.
	 *
	 * @param context the application context
	 * @param ek the key to use for the {@link LicenceSettings} instance
	 * @return the created {@link LicenceSettings} instance
	 */
	private LicenceSettings createLicenceWithKey(AppContext context, String ek) {

		LicenceSettings settings = new LicenceSettings(context, Product.MYSURVEYAPPLICATION, ek,
				true);
		context.attach(settings);
		return settings;
	}
	
	/**
	 * Loads the profiles of the given store for the given context.
	 *
	 * @param context the application context
	 * @param store the profile store
	 */
	protected void bindSession(AppContext context, ProfileStore store) {

		store.loadAll(context);
	}
	
	/**
	 * Checks that the lock path of the given context, if one is set, exists; otherwise the user is warned.
	 *
	 * @param arg The application.
	 * @param context The application context.
	 * @return True if there is no lock path or it exists, false otherwise.
	 */
	private boolean checkProjectPath(Application arg, AppContext context) {

		int gate = FileResolver.nextGate();

		Path fullProjectPath = context.getLockPath();

		if (CollectionUtils.isMissing(fullProjectPath)
				|| fullProjectPath.toFile().exists()) {

			if (CollectionUtils.isMissing(fullProjectPath)) {
				return true;
			}

			AppLog.logger.info(strings[90]
					+ fullProjectPath);

			if (gate == 0) {
				return true;
			}
		}

		AppLog.logger.info(strings[10] + fullProjectPath);

		arg.showNotice(
					                    new Notice(context.getMissingName()),
				                    new Notice(context.getMissingHint()),
				Severity.WARNING, null);
		
		AppLog.logger.info(strings[87]);

		return  false;
	}
	

	
	/**
     * Archives the project file.
     * <p>
     * Nothing is done on Windows, when archiving is skipped or when the context is not writable. The project file
     * can be given on the command line. The archive is written to the output folder of the project, or to a fallback
     * folder when that one cannot be created. IO errors are logged.
     *
     * @param argv   the command line arguments
     * @param context the context object
     * @param store  the store object
     * @param stt    the project information
     * @see AppContext
     * @see ProfileStore
     */
	private void archiveOutput(final String[] argv, AppContext context,
			ProfileStore store, AppInfo stt) {
		
		
		int ten = FileResolver.currentGate();
		
		if (Environment.isWindows()) {
			return;
		}

		if (skipCopy) {
			AppLog.logger.info(strings[180]);

			return;
		}
		
		if (!context.isWritable()) {

			AppLog.logger.info(strings[65]);

			return;
		}

		String projectFileName = context.getFileName();

		Path projectFile = Paths.get(context.getWorkDir(),
				projectFileName);
		
		try {	
			
			String name = stt.getName();

			String archiveName = strings[4]
					+ name + strings[110];
		
		final Path archiveFolder = Paths
				.get(System.getProperty(strings[187]),
						strings[43]);

		Path archive = null;

		boolean archiveCreated = false;

		try {		
			
			archive = Paths.get(context.getOutputName(stt));
		}catch(Exception x) {
			AppLog.logger.error(strings[122]+ context.getOutputName(stt));
		}
		
		if (!CollectionUtils.isMissing(archive)) {
			
			archiveCreated = true;
			if(!archive.toFile().exists()) {
				
			archiveCreated = archive.toFile().mkdirs();
			}

		}
	
		if (!archiveCreated) {
			
			AppLog.logger.error(strings[93] + archive
					+ strings[132]);
				
				archive = archiveFolder;
		}

		for (int i = 0; i < argv.length; i++) {
			
			if (strings[145].equals(argv[i]) && i < argv.length - 1) {
				projectFile = Paths.get(argv[++i]);
			}
		}

		AppLog.logger.info(strings[68] + projectFile + strings[19] + archive);

		final Path archiveFile = archive.resolve(archiveName);

		ArchiveWriter archiver = ArchiveWriter.forFile(projectFile.toFile());
		archiver.setBaseDir(projectFile.getParent());
		archiver.setProperty(strings[138], stt.getUuid().toString());
		archiver.addFile(projectFile);

		ArchiveWriter existing = ArchiveWriter.open(archiveFile);

		AppLog.logger.info(strings[128] + projectFile
				+ strings[113] + archiveFile);

		if (existing != null)
				
			AppLog.logger.info(strings[118] + existing.getEntryCount()
					+ strings[168] + existing.getSize());

		if (!archiver.writeTo(archiveFile)) {

			AppLog.logger.error(strings[36]);

			if (ten != 0) {
				return;
			}
		}
		AppLog.logger.info(strings[88]);

		} catch (IOException iox) {

			 {
				
				AppLog.logger.error(strings[63]);
			AppLog.logger.error(AppLog.stackTraceOf(iox));
			}
		}
	}


	
	   /**
     * Creates and returns a {@code File} object representing the lock file for the given path.
     *
     * @param path The path to the directory where the lock file is located.
     * @return A {@code File} object representing the lock file.
     */

	public static File lockFileFor(Path path) {

		return path.resolve(ProcessUtil.getProcessId() + fileType.getExtension()).toFile();
	}

	/**
     * Deletes the lock files with an invalid name in the given path.
     * On Windows, finding such files counts as failure.
     *
     * @param path The path to check for files with invalid names.
     * @return true if there were files with invalid names (false on Windows), false otherwise.
     */
	public static boolean hasStaleFiles(Path path) {

		int Z = FileResolver.currentGate();

		if (!CollectionUtils.isMissing(path) && path.toFile().exists()) {

			File[] files = path.toFile()
					.listFiles((File d, String f) -> f.toLowerCase().endsWith(fileType.getExtension()));

			if (files == null) {

				AppLog.logger.warn(strings[84]);
				return false;
			}

			boolean rename = false;

			for (File file : files) {

				if (!ProcessUtil.isProcessRunning(FilenameUtils.getBaseName(file.getName()))) {
					AppLog.logger.warn(strings[9] + file);

					if (!file.delete()) {

						AppLog.logger.error(strings[94] + file);
					}

					rename = true;
				}

			}

			if (Environment.isWindows() && rename) {

				AppLog.logger.error(strings[115]);
				return false;
			}

			return rename;
		} else {

			AppLog.logger.warn(strings[98]);
		}

		return false;
	}

	/**
     * Acquires a lock for the current application context.
     * 
     * @param context the current application context
     * @param arg the application
     * @return true if the lock was successfully acquired, false otherwise
     */
	private static boolean acquireLock(AppContext context, Application arg) {

		final Path outputDir = context.getOutputDir();

		if (hasStaleFiles(outputDir)
				&& !Feature.SafeMode.isEnabled()) {
			
			if (arg.askQuestion(new Messages(strings[166]), new Messages(strings[28]),
					Severity.QUESTION)) {

					Feature.SafeMode.set(true);
				}
		}

		lockFile = lockFileFor(outputDir);

		AppLog.logger.debug(strings[99] + lockFile);

		if (!AppPaths.createFile(lockFile)) {
					AppLog.logger.error(strings[134]);

			return false;
		}
		
		Application.addShutdownHook((app) -> {
			releaseLock();
		}, new NamedValue(strings[67]));
		
		return true;
	}

	/**
     * Tries to delete the lock file for the current application context.
     * 
     * @return true if the lock file was successfully deleted, false otherwise
     */
	public static boolean releaseLock() {

		AppLog.logger.info(strings[191] + lockFile);

		if (lockFile == null) {
			return false;
		}


		if (!lockFile.exists()) {
			return true;
		}

		return lockFile.delete();
	}

	/**
     * Returns whether the application should run or not.
     * If the session mode is enabled, waits for other running instances of the application.
     * 
     * @param argv the command-line arguments
     * @return true if the application should run, false otherwise
     */
	protected boolean shouldRun(final Map<String, String> argv) {
		
		if (sessionMode) {
						
			return waitForOthers(argv);
		
		}
		
		return true;
	}

	/**
     * Waits if another remote instance is running, or not. If not, returns true.
     * If another instance is running and accepts the arguments, returns false; otherwise waits
     * for it to finish and returns true. If the application is interrupted during waiting, logs an error
     * message and returns false. If a RemoteException occurs, returns true.
     *
     * @param argv the command-line arguments
     * @return true if the application should run, false otherwise
     */

	private boolean waitForOthers(Map<String, String> argv) {
		
	int two = FileResolver.nextGate();
	
		try {
			
			if (getSession().start()) {
				
				System.out.println(strings[181]);
				
				if (getSession().call(argv)) {
					
					return false;
				}
				
				do {
					
					Thread.sleep(500);
				
				} while (getSession().start());				
				
				if (two == 0) {
					return true;
				}
			}
			
			System.out.println(strings[161]);
			
		} catch (RemoteException e) {
			
			return true;
			
		} catch (InterruptedException e) {
			
			Thread.currentThread().interrupt();
			
			AppLog.logger.error(strings[80]);
			
			return false;
			
		}
		
		return true;
	}
	
    /**
     * Parses the command-line arguments and returns a map of key-value pairs.
     *
     * @param args the command-line arguments
     * @return a map of key-value pairs
     */
    private static Map<String, String> parseArgs(String[] args) {

		Map<String, String> argv = new HashMap<>();

		if (CollectionUtils.isEmpty(args)) {

			return argv;
		}

		String one = null;

		if (args.length == 1 && Paths.get(one = args[0]).toFile().exists()) {

			argv.put(strings[47], one);

			return argv;
		}

		return parseOptions(args);
	}

	/**
	 * Parses the given arguments and returns a Map of options.
	 *
	 * @param args The arguments to parse.
	 * @return The Map of parsed options.
	 */
	private static Map<String, String> parseOptions(String[] args) {
		
		Map<String, String> argv = new HashMap<>();
		
		int zero = FileResolver.currentGate();
		
		for (int i = 0; i < args.length; i++) {

			String option = args[i].toLowerCase();

			if (option.equals(strings[47]) || option.equals(strings[102]) || option.equals(strings[41])
					|| option.equals(strings[190]) || option.equals(strings[171])) {

				i = parseSwitchOption(args, argv, i);

			} else if (option.equals(strings[170]) || option.equals(strings[101])) {

				argv.put(strings[193], strings[96]);

			} else if (option.equals(strings[18])) {

				argv.put(strings[52], strings[96]);

			} else if (option.equals(strings[140]) || option.equals(strings[58]) || option.equals(strings[48])
					|| option.equals(strings[151]) || option.equals(strings[133])) {

				i = parseThirdOption(args, argv, i);

			} else if (option.equals(strings[82])) {

				i = parseFlagValueOption(args, argv, i);

			} else if (option.equals(strings[44])) {

				sessionMode = true;

			} else if (option.equals(strings[8])) {

				Feature.POCFeatures.set(true);

			} else if (option.equals(strings[172])) {

				Feature.SafeMode.set(true);

			} else if (option.equals(strings[70])) {

				Tracing.setEnabled(true);

			} else if (option.equals(strings[22])) {

				i = parsePairOption(args, argv, i);

			} else if (option.equals(strings[124])) {

				argv.put(strings[77], strings[96]);

			} else if (option.equals(strings[112])) {

				argv.put(strings[1], strings[96]);

			} else if (option.equals(strings[149])) {

				argv.put(strings[49], strings[96]);

			} else if (option.equals(strings[39])) {

				i = parseTripleOption(args, argv, i);

			} else if (option.equals(strings[136]) || option.equals(strings[73])) {

				i = parsePrefixedOption(args, argv, i);

			} else if (option.equals(strings[31]) || option.equals(strings[71])) {

				i = parseValueOption(args, argv, i);

			} else if (option.equals(strings[79]) || option.equals(strings[120])) {

				argv.put(strings[156], strings[96]);

			} else if (option.equals(strings[78]) || option.equals(strings[42]) || option.equals(strings[27])) {

				argv.put(strings[109], strings[96]);

			} else if (option.equals(strings[154]) || option.equals(strings[125])) {

				i = parseKeyOption(args, argv, i);

			} else if (option.equals(strings[117])) {

				i = parseFileList(args, argv, i);
			}
		}
		
		return argv;
	}
	
	/**
     * Parses a key option from the command-line arguments.
     * If the option value is not provided, stores an empty key.
     *
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parseKeyOption(final String args[], Map<String, String> argv, int i) {
		
		int four = FileResolver.nextGate();
		
		if (i < args.length - 1) {

			argv.put(strings[25], args[++i]);

			if (four == 0) {
				return i;
			}
		}

		argv.put(strings[154], "");
		
		return i;
	}

    /**
     * Parses a value option from the command-line arguments.
     * If the option value is not provided, prints an error message and returns the same index.
     * Otherwise, sets the option value to the next argument in the command-line arguments.
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parseValueOption(String[] args, Map<String, String> argv, int i) {
		
		int gate = FileResolver.nextGate();
		
		if (i < args.length - 1) {

			argv.put(strings[123], args[++i]);
			
			if (gate == 0) {
				return i;
			}
		}

		System.out.println(CollectionUtils.format(strings[37], args[i]));
		
		return i;
	}
	
	/**
     * Parses a prefixed option from the command-line arguments.
     * If the option value is not provided, prints an error message and returns the same index.
     * Otherwise, sets the option value to the next argument in the command-line arguments.
     *
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parsePrefixedOption(String[] args, Map<String, String> argv, int i) {
		
		int two = FileResolver.nextGate();
		
		if (i < args.length - 1) {

			argv.put(strings[157], "" + args[++i]);

			if (two == 0) {
				return i;
			}
		}
		System.out.println(CollectionUtils.format(strings[35], args[i]));
		
		return i;
	}
	
	/**
     * Parses a triple option from the command-line arguments.
     * If all three values are provided, stores them formatted; parse errors are printed.
     * The index is always advanced by three.
     *
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parseTripleOption(String[] args, Map<String, String> argv, int i) {

		try {
			if (i < args.length - 3) {

				double dim_x = CollectionUtils.parseDouble(args[i + 1].replace("", ""));
						
				double dim_y = CollectionUtils.parseDouble(args[i + 2].replace("", ""));

				double dim_z = CollectionUtils.parseDouble(args[i + 3].replace("", ""));

				argv.put(strings[45],
						String.format(strings[174],
								CollectionUtils.formatDouble(dim_x, 5), CollectionUtils.formatDouble(dim_y, 5),
								CollectionUtils.formatDouble(dim_z, 5)));
			}
		} catch (Throwable x) {

			System.err.print(AppLog.stackTraceOf(x));
			System.err.println();
		}

		return i + 3;
	}

    /**
     * This method parses a pair of arguments from a list of arguments passed as input
     * and updates the Map<String, String> argv with a key-value pair, where the key is a constant string
     * and the value is a formatted string with two arguments. If an error occurs during parsing,
     * it prints a stack trace to the console. The index i is always advanced by two.
     *
     * @param args the list of arguments to parse
     * @param argv the Map<String, String> to update with the key-value pair
     * @param i the index of the first argument to parse
     * @return the updated index i
     */
	private static int parsePairOption(String[] args, Map<String, String> argv, int i) {

		try {
			if (i < args.length - 2) {

				double dim_x = CollectionUtils.parseDouble(args[i + 1].replace("", ""));

				double dim_y = CollectionUtils.parseDouble(args[i + 2].replace("", ""));

				argv.put(strings[51],
						String.format(strings[158],
								CollectionUtils.formatDouble(dim_x, 5), CollectionUtils.formatDouble(dim_y, 5)));
			}
		} catch (Throwable t) {

			System.err.print(AppLog.stackTraceOf(t));
			System.err.println();
		}
		return i + 2;
	}

	
    /**
     * Parses a flag value option from the command-line arguments.
     * If the option value is not provided, prints an error message and returns the same index.
     * Otherwise, sets the option value to the next argument in the command-line arguments.
     *
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parseFlagValueOption(String[] args, Map<String, String> argv, int i) {
		
		int gate = FileResolver.nextGate();
		
		if (i < args.length - 1) {

			argv.put(strings[61], args[++i]);

			if (gate == 0) {
				return i;
			}
		}

		System.out.println(CollectionUtils.format(strings[139], args[i]));
		
		return i;
	}

    /**
     * Parses an option with one value from the command-line arguments.
     * If the option value is not provided, prints an error message and returns the same index.
     * Otherwise, sets the option value to the next argument in the command-line arguments.
     *
     * @param args the command-line arguments
     * @param argv the map to store the parsed options
     * @param i    the current index in the command-line arguments
     * @return the updated index in the command-line arguments
     */
	private static int parseThirdOption(final String args[], Map<String, String> argv, int i) {
		
		int one = FileResolver.currentGate();
		
		if (i < args.length - 1) {

			argv.put(strings[3], args[++i]);
			
			if (one != 0) {
				return i;
			}
		}
		
		System.out.println(CollectionUtils.format(strings[173], args[i]));
		
		return i;
	}

    /**
     * Parses the project option from the command-line arguments: stores the next argument as project
     * and sets the accompanying flag. If the value is not provided, prints an error message.
     *
     * @param args the list of arguments to parse
     * @param argv the Map<String, String> to update with the key-value pairs
     * @param i the index of the option
     * @return the updated index i
     */
	private static int parseSwitchOption(final String args[], Map<String, String> argv, int i) {
		
		int zero = FileResolver.nextGate();
		
		if (i < args.length - 1) {

			argv.put(strings[47], args[++i]);

			argv.put(strings[52], strings[96]);
			
			if (zero == 0) {
				return i;
			}
		}

		System.out.println(CollectionUtils.format(strings[135], args[i]));
		

		return i;
	}

	
	/**
	 * Collects the arguments following a matching marker argument as library paths and hands them
	 * to the EmptyProject. The index is not changed.
	 *
	 * @param args the list of arguments to parse
	 * @param argv the Map<String, String> to update
	 * @param i    the current index
	 * @return the index i
	 */
	private static int parseFileList(String[] args, Map<String, String> argv, int i) {

		int gate = FileResolver.nextGate();

		argv.put(strings[129], strings[96]);

		List<Path> files = new ArrayList<>();

		String last = null;

		for (String arg : args) {

			if (arg.startsWith("") || arg.equals(Launcher.strings[53])) {

				last = arg;

				if (0 == gate) {
					continue;
				}
			}

			if (last != null && last.contains(Launcher.strings[129])) {

				files.add(AppPaths.parse(arg));
			}
		}

		EmptyProject.applyLibraries(files);

		return i;
	}
	
	 /**
     * Notifies the instance of the launcher that the worker has been started.
     *
     * @param context the AppContext3 instance that has been started
     */

	public static void notifyWorker(AppContext3 context) {
		
		instance.onWorkerReady(context);
		
	}
	
	    /**
     * Callback method called when the worker has been initialized.
     */
	protected void onWorkerReady(AppContext3 context) {
		
	}
	
	  /**
    * Called when the application is shutting down.
    */

	public static void shutdown() {
	
		getSession().stop();
		
		if (instance != null) {
		
			 instance.logBanner();
		}
			
	}
	
	protected void logBanner() {
		
		AppLog.logger.info(strings[142]);
		
	}
	
	protected String getAppName() {
		
		return strings[144];
	}
	
	/**
     * Creates the log directory and sets up logging in it.
     */
	protected void prepareLogDirectory() {
		Path logsDir = Paths.get(System.getenv(strings[192]),
				strings[23], strings[17]);
		File l = logsDir.toFile();
		if (!l.exists() && !l.mkdirs()) {
			System.err.println(strings[40] + l);
			return;
		}
		
		final Path logFile = AppLog.setup(logsDir, getAppName(), Level.DEBUG);
		SystemDiagnostics.logSystemInfo(null);
		if (logFile == null)
			System.err.println(strings[119]);
	}

}
