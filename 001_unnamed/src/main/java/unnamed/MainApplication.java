/*
 * Starts the application and carries it through startup to a running project. main passes a new
 * instance and the arguments to launch, and the overridden hooks createApplication, runApplication
 * and handleResult pick the context, run startup and turn the RunResult into an exit status.
 * runProject runs the steps in order: parse options, hand off to an already busy client, prepare a
 * per-process lock file, load settings and language, resolve a licence, open the project, pass
 * security and licence gates, then execute. State shared across these static and instance methods:
 * the decoded messages table, the remoteMode and remoteOnly flags, licenceFile, and the instance
 * recorded by the constructor.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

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

public class MainApplication extends BaseApplication {

    /**
     * Option keys, each taken from the messages table in the static initializer. Much of the code
     * reads the table by index instead, so messages[5] is the same string as projectPathKey,
     * messages[178] as logKey, messages[50] as modeKey and messages[80] as serverKey; renumbering
     * the table must keep both in step.
     */
    public static final String projectPathKey;
    public static final String homeKey;
    public static final String licenceKey;
    public static final String logKey;
    public static final String debugKey;
    public static final String modeKey;
    public static final String fileKey;
    public static final String listKey;
    public static final String pocKey;
    public static final String formatKey;
    public static final String serverKey;
    public static final String inputKey;
    private static final String sessionPrefix;
    public static final String localeKey;
    public static final String configKey;
    public static final String workspaceKey;
    public static final String sizeKey;
    public static final String outputKey;
    /**
     * Created on first use by getClientHolder; runRemoteClient, runProject and shutdown all go
     * through that getter instead of reading the field.
     */
    protected static ClientHolder clientHolder;
    /**
     * Set by the constructor and read by the static registerApplication and shutdown, so they see
     * the most recently constructed instance.
     */
    private static MainApplication instance;
    /**
     * Name appended to the base directory in checkProjectFile to find the application's own file.
     */
    private static String jarName;
    /**
     * Set only by one option in parseOptions; checkRemoteOnly tries the remote client only when it
     * is true.
     */
    private static boolean remoteMode;
    /**
     * Set from the modeKey argument in runProject; when true, parseExtraFiles skips the export
     * step.
     */
    private static boolean remoteOnly;
    /**
     * Per-process lock file set by prepareWorkspace and removed by deleteTempFile at exit or on
     * some failed results.
     */
    protected static File licenceFile;

    /**
     * Supplies the extension shared by getLicenceFile and cleanInvalidFiles, so lock files written
     * by one process are found by the stale-file scan of the next.
     */
    public static final FileMatcher fileFilter;

    /**
     * Table of 195 entries filled once in the static initializer; every key, label and log text in
     * this class is read from it by index.
     */
    private static final String[] messages;

    static {
        // Decodes the string table: two encoded parts, each a run of length-prefixed chunks.
        String[] strings = new String[195];
        // Index of the next free slot in strings; it grows by one per decoded chunk.
        int count = 0;
        String data = "";
        // Length of the current encoded part; a chunk whose end reaches this length closes the
        // part.
        int dataLength = "".length();
        // Length of the first chunk; each later length is read from the character just before its
        // chunk.
        char chunkLength = 4;
        // Starts at -1 because the loop increments pos before reading, so the first chunk begins
        // at index 0.
        int pos = -1;
        // Combined with the position-dependent mask below; the second part switches to a different
        // key.
        int key = 11;
        boolean lastPart = false;
        while (true) {
            pos++;
            // Ends decoding when the current part holds no data.
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the character's position in the chunk modulo 7, so the same
                // key gives seven different XOR values; positions 5 and 6 share one value.
                switch (index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // XOR with the same key and mask is its own inverse, so each character is restored
                // in place.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk fills the next slot, so table indexes follow the order of chunks
            // across both parts.
            strings[count++] = new String(chars).intern();

            // After a chunk, pos points at the length character of the next one; continue then
            // increments pos past it. For example, a first chunk at 0..3 leaves pos 4, the length
            // is read there, and the next chunk starts at 5.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second part is the last, so reaching its end finishes the table.
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own data, first chunk length and key, and
            // resets pos to -1 for the pre-increment.
            data = "";
            dataLength = "".length();
            chunkLength = 'P';
            pos = -1;
            key = 60;
            lastPart = true;
        }
        messages = strings;

        // The key constants are assigned only after the table is complete, because they index into
        // it.
        localeKey = messages[159];
        outputKey = messages[75];
        sizeKey = messages[72];
        workspaceKey = messages[110];
        configKey = messages[0];
        sessionPrefix = messages[164];
        pocKey = messages[76];
        formatKey = messages[175];
        inputKey = messages[20];
        serverKey = messages[80];
        listKey = messages[142];
        fileKey = messages[127];
        modeKey = messages[50];
        debugKey = messages[162];
        logKey = messages[178];
        licenceKey = messages[85];
        projectPathKey = messages[5];
        homeKey = messages[4];

        jarName = ResourceLocator.getBasePath();
        remoteOnly = false;

        // The file type built here supplies the lock-file extension used throughout this class.
        fileFilter = new LicenseFileType(messages[97]);
    }

    protected static ClientHolder getClientHolder() {
        if (clientHolder == null) {
            clientHolder = new ClientHolder();
        }
        return clientHolder;
    }

    /**
     * Records this object for the static entry points; only the most recently constructed instance
     * is reachable through them.
     */
    protected MainApplication() {
        instance = this;
    }

    public static void main(String[] args) {
        launch(new MainApplication(), args);
    }

    @Override
    protected void handleResult(RunResult result) {
        if (result != RunResult.SUCCESS) {
            if (result == RunResult.USER_ABORT
                    || result == RunResult.LICENCE_REJECTED
                    || result == RunResult.NOTALLOAWED_BYADMIN) {
                deleteTempFile();
            }

            System.exit(result.ordinal());
        }
    }

    @Override
    protected AppContext2 createApplication(String[] args) {
        initLogging();

        if (ConsoleApplication.isConsoleMode(args)) {
            return new ConsoleApplication();
        }

        Supplier<AppContext2> defaultSupplier = AppContext2::new;
        Supplier<AppContext2> selected = ApplicationSelector.select(args);

        if (selected != null) {
            return selected.get();
        }

        return defaultSupplier.get();
    }

    @Override
    protected RunResult runApplication(EventBus serviceDetails, String[] args) {
        Files2.modeFlag();

        serviceDetails.prepare();

        Path projectPath = null;

        {
            // Development runs read version data from three property resources on the class path;
            // packaged runs read it from the manifest of the JAR this class was loaded from. Read
            // failures are logged only at debug level and startup continues.
            if (Flags2.isDevelopmentMode()) {
                try {
                    Properties projectProperties = new Properties();
                    ClassLoader configLoader = getClass().getClassLoader();
                    projectProperties.load(configLoader.getResourceAsStream(messages[130]));

                    Properties coreProperties = new Properties();
                    ClassLoader coreLoader = EventBus.class.getClassLoader();
                    coreProperties.load(coreLoader.getResourceAsStream(messages[133]));

                    Properties textProperties = new Properties();
                    ClassLoader textLoader = getClass().getClassLoader();
                    textProperties.load(textLoader.getResourceAsStream(messages[9]));

                    BuildInfo.readVersionInfo(coreProperties, projectProperties, textProperties);
                } catch (IOException ex) {
                    AppLog.logger.debug(AppLog.stackTrace(ex));
                }

            } else {
                try {
                    // The code source location gives the running JAR, whose path is converted to a
                    // File to open it as a JarFile.
                    URI jar = MainApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI();

                    System.out.println(messages[90] + jar);
                    File current = Paths.get(jar).toFile();
                    System.out.println(messages[30] + current + "");

                    try (JarFile jarFile = new JarFile(current)) {
                        BuildInfo.readManifest(jarFile.getManifest());
                    } catch (IOException ex) {
                        AppLog.logger.debug(AppLog.stackTrace(ex));
                    }
                } catch (URISyntaxException ex) {
                    AppLog.logger.debug(AppLog.stackTrace(ex));
                }
            }

            System.out.println(messages[144] + String.join(messages[150], args));

            // Early pass over the options: one option takes the next argument as the project path,
            // made absolute; another prints version and timestamp and returns SUCCESS without
            // running any project.
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    String option = args[i].toLowerCase();

                    if (option.equals(messages[74])) {
                        System.out.println(messages[134]);
                        // The pre-increment consumes the path so the loop does not treat it as an
                        // option.
                        projectPath = Paths.get(args[++i]).toAbsolutePath();
                    } else if (option.equals(messages[93])) {
                        System.out.println(messages[42] + BuildInfo.getVersion()
                                + messages[46] + BuildInfo.getTimestamp());
                        return RunResult.SUCCESS;
                    }
                }
            }
        }

        System.out.println(messages[96]);

        // Starts the timer that runProject logs and restarts just before execution.
        AppLog.timer = AppLog.startTimer();

        try {
            return runProject(serviceDetails, args, projectPath);

        } catch (Exception ex) {
            if (AppLog.logger != null) {
                AppLog.logger.error(AppLog.stackTrace(ex));
            } else {
                System.err.println(AppLog.stackTrace(ex));
            }
            serviceDetails.showMessage(new Messages(messages[158], AppLog.stackTrace(ex)), new Messages(messages[16]), DialogType.ERROR, null);
        }
        return RunResult.FAILED;

    }

    /**
     * Runs startup in a fixed order; each failing check returns its own RunResult. Once a licence
     * exists, exits go through finishWith so a running licence is stopped. Reaching the end
     * without a valid licence gives LICENCE_REJECTED.
     */
    private RunResult runProject(EventBus serviceDetails, String[] args, Path projectPath) {
        Files2.modeFlag();

        // Parsing also sets static flags such as remoteMode, so it must happen before
        // checkRemoteOnly below.
        Map<String, String> argSettings = parseArgs(args);

        AppRegistry settings = AppRegistry.getInstance();

        // messages[164] is the same string as sessionPrefix; its value switches batch mode.
        if (argSettings.containsKey(messages[164])) {
            serviceDetails.setBatchMode(Boolean.parseBoolean(argSettings.get(messages[164])));
        }

        if (argSettings.containsKey(messages[178])) {
            settings.setName(argSettings.get(messages[178]));
        }

        // Both the pocKey and the project path must be present, and the project is opened directly
        // only in console mode.
        if (argSettings.containsKey(messages[76])
                && argSettings.containsKey(messages[5])) {
            if (ConsoleApplication.isConsoleMode(args)) {
                Path poc = Paths.get(argSettings.get(messages[5]));
                App.openProject(poc, ProductInfo.class, ProductInfo.DEFAULT);
            }

        }

        // Messages and shaders are initialised before any dialog below can be shown.
        Messages2.init();
        ShaderFactory.initialise();

        AppLog.logger.info(messages[156]);

        // False means the arguments were handed to a busy client or the wait was interrupted, and
        // this process stops with SUCCESS.
        if (!checkRemoteOnly(argSettings)) {
            AppLog.logger.info(messages[157]);
            return RunResult.SUCCESS;
        }

        // Clears stale lock files and creates this process's lock file; its boolean result is not
        // checked here.
        prepareWorkspace(settings, serviceDetails);

        LookAndFeelManager.setTheme(LookAndFeelManager.getThemeName());

        initProjectDir(projectPath, settings);

        // The work directory is stored under one setting, and development mode also stores it
        // under a second one.
        settings.setSetting(settings.getWorkDir(), messages[192]);
        if (Flags2.isDevelopmentMode()) {
            settings.setSetting(settings.getWorkDir(), messages[109]);
        }

        // A missing required path maps to the admin-denied result, which handleResult treats as
        // one that removes the lock file.
        if (!checkWorkPath(serviceDetails, settings)) {
            return RunResult.NOTALLOAWED_BYADMIN;
        }

        if (!checkProjectFile(serviceDetails, settings)) {
            return RunResult.FAILED;
        }

        // Settings are loaded before the language step so a saved language can be seen.
        settings.loadSettings();

        {
            // Asks for a language only when none is saved: on first run a dialog seeded with the
            // system language is shown, and a cancelled dialog saves nothing; otherwise the system
            // language is chosen without asking.
            if (StringUtils.isEmpty(AppPaths2.getSavedLanguage())) {
                String isoLanguageCode = Locale.getDefault().getLanguage();

                if (settings.isFirstRun()) {
                    WindowHandler chooser = new WindowHandler(null, null, isoLanguageCode);
                    chooser.setVisible(true);
                    if (chooser.confirmed) {
                        AppPaths2.setLanguage(chooser.selectedLanguage);
                    }
                } else {
                    LanguageChooser chooser = new LanguageChooser();
                    chooser.setLanguage(isoLanguageCode);
                    AppPaths2.setLanguage(chooser.getSelection());
                }
            }
        }

        // The chosen code becomes the JVM default locale and is pushed to the message bundles and
        // observers; the string cache is cleared between notify and apply so cached text is
        // rebuilt for the new locale.
        Locale locale = new Locale(AppRegistry.getLocaleCode());
        Locale.setDefault(locale);

        Messages2.setLocale(locale);
        Observers.notifyLocaleChanged(locale);
        StringUtils.clearCache();
        Observers.applyLocale(locale);

        System.out.println(messages[186] + locale.getLanguage());

        String userHome = settings.getUserHome();
        System.out.println(messages[77] + userHome);
        System.out.println(messages[15] + settings.getOsName());
        String editionName = settings.getEditionName();
        System.out.println(messages[7] + editionName);
        System.out.println(messages[163] + System.getenv(messages[78]));
        System.out.println(messages[194] + settings.getEditionName());

        String userId = settings.getMachineId();
        // Session entries are keyed by user home and machine id and are loaded by the
        // prepareSession hook.
        EntryRegistry sessionDetails = new EntryRegistry(userHome, userId);
        prepareSession(settings, sessionDetails);

        Helpers licence = resolveLicence(settings, argSettings);

        // A null or invalid licence skips the whole block and the method returns LICENCE_REJECTED.
        if (licence != null && licence.isValid()) {
            App project = null;
            ProductInfo product = null;

            // A new installation gets an empty DefaultProject; otherwise the context opens one,
            // and a null project counts as a user abort.
            if (EventBus.getSettings().isNew()) {
                project = new DefaultProject();
            } else {
                project = serviceDetails.openProject(argSettings, settings, sessionDetails);
            }

            if (project == null) {
                AppLog.logger.warn(messages[165]);
                return finishWith(RunResult.USER_ABORT, licence);
            }

            if (argSettings.containsKey(messages[50])) {
                // Boolean.valueOf gives true only for the text true in any letter case; the result
                // decides whether parseExtraFiles runs its export.
                remoteOnly = Boolean.valueOf(argSettings.get(messages[50]));
            }

            Object metrics = AppContext3.resolveProject(project, settings, sessionDetails);

            // resolveProject returns Object; any result that is not a ProductInfo ends startup
            // with NO_PROJECT.
            if (!(metrics instanceof ProductInfo)) {
                AppLog.logger.info(messages[69]);
                AppLog.logger.error(messages[25]);
                serviceDetails.showMessage(new Messages(messages[100]),
                        new Messages(messages[27]), DialogType.ERROR, null);
                return finishWith(RunResult.NO_PROJECT, licence);
            }
            product = (ProductInfo) metrics;

            ProjectSecurity security = product.getSecurity();

            // A project with no security data, or one that does not allow this machine id, is
            // rejected with PROJECT_SECURITY; the two cases differ only in text and icon.
            if (security == null) {
                serviceDetails.showMessage(new Messages(messages[161]),
                        new Messages(messages[152]),
                        DialogType.ERROR,
                        ResourceLocator.getDefaultIcon());
                return finishWith(RunResult.PROJECT_SECURITY, licence);

            } else if (!security.allows(settings.getMachineId())) {
                serviceDetails.showMessage(new Messages(messages[43]),
                        new Messages(messages[117]),
                        DialogType.ERROR,
                        ResourceLocator.getFallbackIcon());
                return finishWith(RunResult.PROJECT_SECURITY, licence);
            }

            // The security object and its user list are kept in settings for later stages.
            settings.putValue(messages[176], security);
            List<String> owners = security.getUsers();
            settings.putValue(messages[173], owners);

            settings.putValue(product.getId(), messages[14]);

            // A matching session entry is relabelled, refreshed, and its revision copied into the
            // product.
            ProjectEntry session = sessionDetails.find(editionName, product);
            if (session != null) {
                session.setLabel(product.getName());
                session.refresh();
                product.setRevision(session.getRevision());
            }

            Level logLevel = Level.INFO;

            // The entry under localeKey (messages[159]) selects the log level: it defaults to
            // messages[94] and turns on debug only when it equals messages[57].
            if (argSettings.getOrDefault(messages[159], messages[94])
                    .equals(messages[57])) {
                EventBus.debugMode = true;
                logLevel = Level.DEBUG;
            }

            EventBus.setLogLevel(logLevel);

            // The report path returned here is stored in settings by copyToOutput.
            Path report = SystemDiagnostics.writeReport(sessionDetails, settings, product, logLevel);
            AppLog.logger.info(messages[66] + String.join(messages[155], args));
            AppLog.logger.info(messages[35] + EventBus.getInstallDir().toString());

            // These three run in this order: release the engine context if asked, check the helper
            // process, then store and save settings before the export below.
            applyStartupOption(argSettings);

            ensureJavaCommand(argSettings);

            copyToOutput(settings, sessionDetails, product, report);

            Path statistics = settings.getStoragePath();

            sessionDetails.exportXml(product, false, settings.getEditionName(), statistics);

            FileChooser.addRecent(settings.getProjectPath(product, false).toFile());

            parseExtraFiles(args, settings, sessionDetails, product);

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(' ');

            // Another instance already using the same project path stops startup with
            // DUPLICATE_PROJECT.
            if (AppRegistry.isDuplicateProject(settings.getProjectPath(false))) {
                serviceDetails.showMessage(new Messages(messages[113]),
                        new Messages(messages[82]),
                        DialogType.ERROR,
                        ResourceLocator.getDefaultIcon());
                return finishWith(RunResult.DUPLICATE_PROJECT, licence);
            }

            // The licence gates run only after the project is loaded, because they depend on the
            // product's protected and expired flags.
            RunResult result = checkLicence(serviceDetails, settings, licence, product);
            if (result != RunResult.SUCCESS) {
                return finishWith(result, licence);
            }

            // Logs the startup time, then restarts the timer to measure the execution phase.
            AppLog.logger.info(messages[154]);

            AppLog.logTimer(messages[70], AppLog.timer);

            AppLog.timer = AppLog.startTimer();

            RunResult returnCode = serviceDetails.execute(settings, project, argSettings);

            // Only a successful run of an AppContext2 registers its model with the shared client
            // holder.
            if (returnCode == RunResult.SUCCESS && serviceDetails instanceof AppContext2) {
                AppContext2 ctx = (AppContext2) serviceDetails;
                getClientHolder().register(ctx.getModel());
            }
            return returnCode;
        }

        return RunResult.LICENCE_REJECTED;
    }

    /**
     * Tries three sources in order: the activation file, then the licence option or key file, then
     * a default licence. For example, with no activation file readActivationFile gives null, the
     * first step is skipped, and the key from the option or file decides.
     */
    private Helpers resolveLicence(AppRegistry settings, Map<String, String> argSettings) {
        Files2.modeFlag();

        String machineCode = null;

        Helpers licence = null;

        machineCode = readActivationFile(settings);

        if (!StringUtils.isEmpty(machineCode)) {
            licence = new Helpers(settings, machineCode);
            settings.setLicence(licence);
        }

        {
            // A valid licence from the activation file ends the search; an invalid one is replaced
            // by the next source.
            if (licence != null && licence.isValid()) {
                return licence;
            }

            machineCode = readLicenceOption(settings, argSettings);

            if (machineCode != null) {

                licence = createLicenceFromKey(settings, machineCode);

            } else {

                // May return null, which makes runProject return LICENCE_REJECTED.
                licence = createDefaultLicence(settings);

            }
        }
        return licence;

    }

    /**
     * Reads the activation file in the work directory through AppPaths.canonicalPath. An
     * IOException is logged at debug level and gives null, as does a null registry.
     */
    private String readActivationFile(AppRegistry settings) {
        Path path = null;

        if (settings != null) {
            Path workDir = settings.getWorkDir();

            path = workDir.resolve(messages[19]);

            try {
                String machineCode = AppPaths.canonicalPath(path);
                AppLog.logger.info(messages[170], machineCode);
                return machineCode;
            } catch (IOException ex) {
                AppLog.logger.debug(ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Every early exit after licence resolution passes through here, so a licence still marked
     * running is stopped; the result is returned unchanged.
     */
    private RunResult finishWith(RunResult result, Helpers licence) {
        if (licence != null && licence.isRunning()) {
            licence.setRunning(false);

        }
        return result;
    }

    /**
     * When the option key is present, the value is taken from the serverKey entry that
     * parseOutputOption fills, and may be null or empty. Otherwise a second file in the work
     * directory is read, and an IOException there gives null.
     */
    private String readLicenceOption(AppRegistry settings, Map<String, String> argSettings) {
        String machineCode = null;

        if (argSettings.containsKey(messages[108])) {
            machineCode = argSettings.get(messages[80]);
            return machineCode;
        }

        Path workDir = settings.getWorkDir();
        Path path = workDir.resolve(messages[92]);

        try {
            machineCode = AppPaths.canonicalPath(path);
            AppLog.logger.info(messages[185]);
            return machineCode;
        } catch (IOException ex) {
            AppLog.logger.debug(ex.getMessage());
        }

        return machineCode;
    }

    /**
     * The project path is stored as the parent directory of the given path, so a file passed by
     * the early project option selects the folder that contains it.
     */
    private void initProjectDir(@Nullable Path absolutePath, @NotNull AppRegistry settings) {
        settings.setBaseDir(MainApplication.class);

        if (absolutePath != null) {
            settings.setProjectPath(absolutePath.getParent().toString());
        }
    }

    /**
     * Checks that the application's own file exists; if not, it retries with a path rebuilt from a
     * system property, and shows an error dialog and returns false when both fail.
     */
    private boolean checkProjectFile(EventBus serviceDetails, AppRegistry settings) {

        // Base directory and jarName are concatenated directly, so any separator must come from
        // one of the two parts.
        final String baseFile = settings.getBaseDir() + jarName;

        File projectPath = new File(baseFile);

        boolean baseExists = projectPath.exists();

        if (!baseExists) {
            System.err.println(messages[32] + baseFile);

            String currentName = System.getProperty(messages[111]).replace(messages[148], " ");

            // The fallback keeps the property text up to the jarName, drops the single character
            // just before it, and appends jarName.
            if (currentName.contains(jarName)) {
                currentName = currentName.substring(0, currentName.indexOf(jarName) - 1) + "" + jarName;
                projectPath = new File(currentName);
                baseExists = projectPath.exists();
            }
        }

        if (!baseExists) {
            serviceDetails.showDialog(new Messages(messages[11], projectPath.getAbsolutePath()),
                    new Messages(messages[82]),
                    DialogType.ERROR,
                    null);

            return false;
        }

        return true;
    }

    private void applyStartupOption(Map<String, String> argSettings) {
        // Releases the current engine context whenever the inputKey argument differs from its
        // default messages[94].
        if (!argSettings.getOrDefault(messages[20], messages[94])
                .equals(messages[94])) {
            Engine.current.getContext().release();
        }
    }

    /**
     * Empty when the platform cannot report the command of the current process.
     */
    public static Optional<String> currentProcessCommand() {
        return ProcessHandle.current()
                .info()
                .command();
    }

    private void ensureJavaCommand(Map<String, String> argSettings) {
        String errorMessage = "";
        // Forcing is on only when the value under messages[129], default messages[131], equals
        // messages[94].
        boolean forceStart = argSettings.getOrDefault(messages[129], messages[131]).equals(messages[94]);
        // get() runs before the try, so an empty Optional throws NoSuchElementException out of
        // this method, and runApplication turns that into FAILED.
        String javaPath = currentProcessCommand().get();

        Files2.stateFlag();

        AppLog.logger.info(messages[174], javaPath);
        try {
            // An empty result means no matching process was found; the process is started only
            // when forcing is on. Exceptions from finding or starting it are logged and not
            // rethrown.
            String baseFile = ProcessFinder.findProcess(messages[95], javaPath);

            if (StringUtils.isEmpty(baseFile)) {
                AppLog.logger.info(messages[29]);
                if (!forceStart) {
                    return;
                }

                AppLog.logger.info(messages[177]);
                ProcessFinder.runProcess(messages[119], javaPath, messages[106]);
                AppLog.logger.info(messages[101], javaPath);

            } else {
                AppLog.logger.info(messages[191], baseFile);
            }
        } catch (Exception ex) {
            AppLog.logger.error(messages[38], AppLog.stackTrace(ex));
        }
    }

    /**
     * Fills the registry from the session and product, creates the directories, and saves settings
     * last so everything set here is stored.
     */
    private void copyToOutput(AppRegistry settings, EntryRegistry sessionDetails, ProductInfo productInfo, Path report) {
        settings.setEntries(sessionDetails);

        // Product info is set only when the registry has no product key yet, so an existing one is
        // kept.
        if (!settings.hasProductKey()) {
            settings.setProductInfo(productInfo);
        }

        settings.prepareDirs();

        settings.createDirs();

        LookAndFeelManager.setTheme(settings.getTheme());

        // The report path is stored only when a report was written.
        if (!StringUtils.isMissing(report)) {
            settings.setReportPath(report);
        }

        settings.setConfigKey(productInfo);
        settings.saveSettings();

    }

    /**
     * Runs licence gates in a fixed order, and the first to fail shows its dialog and returns
     * LICENCE_REJECTED: licence validity, the SMART_ONLY setting, protected projects, expired
     * projects and restricted contexts.
     */
    private RunResult checkLicence(EventBus serviceDetails, AppRegistry settings, Helpers licence, ProductInfo productInfo) {

        AppLog.logger.info(messages[121]);

        if (AppSettings.EVAL.isEnabled()) {
            AppSettings.EVAL.setEnabled(true);
        }

        if (!isLicenceValid(licence, productInfo, settings)) {

            serviceDetails.showDialog(new Messages(messages[61]),
                    new Messages(messages[104]),
                    DialogType.ERROR,
                    null);

            return RunResult.LICENCE_REJECTED;
        }

        if (AppSettings.SMART_ONLY.isEnabled()) {
            serviceDetails.showDialog(new Messages(messages[135]),
                    new Messages(messages[12]),
                    DialogType.ERROR,
                    null);

            return RunResult.LICENCE_REJECTED;
        }

        // Protected and expired projects are refused only while ProtectedProjectReading is off.
        if (!AppSettings.ProtectedProjectReading.isEnabled()
                && productInfo.isProtected()) {
            serviceDetails.showDialog(new Messages(messages[87]),
                    new Messages(messages[83]),
                    DialogType.ERROR,
                    ResourceLocator.getFallbackIcon());

            return RunResult.LICENCE_REJECTED;
        }

        if (!AppSettings.ProtectedProjectReading.isEnabled()
                && productInfo.isExpired()) {
            serviceDetails.showDialog(new Messages(messages[62]),
                    new Messages(messages[107]),
                    DialogType.ERROR,
                    ResourceLocator.getFallbackIcon());

            return RunResult.LICENCE_REJECTED;
        }

        if (!AppSettings.MSCREATOR.isEnabled() && serviceDetails.isRestricted()) {
            serviceDetails.showDialog(new Messages(messages[1]),
                    new Messages(messages[116]),
                    DialogType.ERROR,
                    ResourceLocator.getFallbackIcon());

            return RunResult.LICENCE_REJECTED;
        }

        return RunResult.SUCCESS;
    }

    /**
     * Overridable hook; this version checks only the licence itself and ignores the product and
     * settings.
     */
    protected boolean isLicenceValid(Helpers licence, ProductInfo productInfo, AppRegistry settings) {
        return licence.isLicensed();
    }

    /**
     * Builds an offline licence. If it is not licensed and is of one specific licence type, the
     * licence dialog gets a chance to activate it; a licence still unlicensed after that gives
     * null.
     */
    protected Helpers createDefaultLicence(AppRegistry settings) {
        Helpers licence = new Helpers(settings, ProductType.MYSURVEYAPPLICATION);
        settings.setLicence(licence);
        licence.setOnline(false);
        if (licence.isLicensed()) {
            return licence;
        }

        if (licence.getLicenseType() == LicenseType.CRYPTLEX) {
            LicenseDialogs.showLicenceDialog(null, settings);
        }
        if (licence.isLicensed()) {
            return licence;
        }

        return null;
    }

    /**
     * Stored in settings without a validity check; runProject checks validity after resolveLicence
     * returns.
     */
    private Helpers createLicenceFromKey(AppRegistry settings, String machineCode) {
        Helpers licence = new Helpers(settings, ProductType.MYSURVEYAPPLICATION, machineCode, true);
        settings.setLicence(licence);
        return licence;
    }

    /**
     * Hook that loads session entries for the registry; subclasses can override it.
     */
    protected void prepareSession(AppRegistry settings, EntryRegistry sessionDetails) {
        sessionDetails.load(settings);
    }

    /**
     * No required path returns true. An existing one is logged and returns true. A missing one
     * shows the registry's warning title and text and returns false, so runProject stops with the
     * admin-denied result.
     */
    private boolean checkWorkPath(EventBus serviceDetails, AppRegistry settings) {
        Files2.stateFlag();

        Path requiredPath = settings.getRequiredPath();

        if ((StringUtils.isMissing(requiredPath)
                || requiredPath.toFile().exists())) {
            if (StringUtils.isMissing(requiredPath)) {
                return true;
            }
            AppLog.logger.info(messages[41] + requiredPath);
        } else {
            AppLog.logger.info(messages[193] + requiredPath);
            serviceDetails.showDialog(new PlainText(settings.getWarningTitle()),
                    new PlainText(settings.getWarningText()), DialogType.WARNING, null);
            AppLog.logger.info(messages[21]);
            return false;
        }
        return true;
    }

    /**
     * Builds an archive from the export file and writes it into the output directory. Development
     * mode, remoteOnly and a disabled export setting each skip it. IO failures are logged and not
     * rethrown.
     */
    private void parseExtraFiles(String[] args, AppRegistry settings, EntryRegistry sessionDetails, ProductInfo productInfo) {
        Files2.modeFlag();

        if (Flags2.isDevelopmentMode()) {
            return;
        }

        if (remoteOnly) {
            AppLog.logger.info(messages[23]);
            return;
        }

        if (!settings.isExportEnabled()) {
            AppLog.logger.info(messages[132]);
            return;
        }

        String exportName = settings.getExportName();

        Path exportFile = Paths.get(settings.getBaseDir(), exportName);

        try {

            String suffix = productInfo.getFileSuffix();

            // The archive name is a fixed prefix, the product's file suffix and a fixed ending.
            String outputName = messages[49] + suffix + messages[105];
            Path fallbackDir = Paths.get(System.getProperty(messages[168]), messages[171]);
            Path outputDir = null;

            boolean dirOK = false;
            try {
                outputDir = Paths.get(settings.getOutputDir(productInfo));
            } catch (Exception ex) {
                AppLog.logger.error(messages[180] + settings.getOutputDir(productInfo));

            }
            // An output directory that cannot be resolved or created is replaced by a fallback
            // under a system-property directory.
            if (!StringUtils.isMissing(outputDir)) {
                dirOK = true;
                if (!outputDir.toFile().exists()) {
                    dirOK = outputDir.toFile().mkdirs();
                }
            }

            if (!dirOK) {
                AppLog.logger.error(messages[59] + outputDir + messages[22]);
                outputDir = fallbackDir;
            }

            // The last occurrence of the export option that has a value overrides the default
            // export file, and its value is consumed.
            for (int i = 0; i < args.length; i++) {
                if (messages[124].equals(args[i])) {
                    if (i < args.length - 1) {
                        exportFile = Paths.get(args[++i]);
                    }
                }
            }

            AppLog.logger.info(messages[181] + exportFile + messages[145] + outputDir);
            Path locatedFile = outputDir.resolve(outputName);
            ArchiveWriter archiver = ArchiveWriter.create(exportFile.toFile());
            // Rooting at the export file's parent means entries are added relative to its folder.
            archiver.setRoot(exportFile.getParent());

            String article = messages[136];

            archiver.addEntry(article, productInfo.getName().toString());
            archiver.addFile(exportFile);

            // Opening the existing target only feeds the log line below with its entry count and
            // size; a null result skips that line.
            ArchiveWriter wrapper = ArchiveWriter.open(locatedFile);

            AppLog.logger.info(messages[65] + exportFile + messages[114] + locatedFile);

            if (wrapper != null) {
                AppLog.logger.info(messages[188] + wrapper.getEntryCount() + messages[169] + wrapper.getTotalBytes());
            }

            // finish writes the archive to the target; false is logged and ends the method.
            if (!archiver.finish(locatedFile)) {
                AppLog.logger.error(messages[139]);
                return;
            }

            AppLog.logger.info(messages[71]);

        } catch (IOException ex) {
            AppLog.logger.error(messages[172]);
            AppLog.logger.error(AppLog.stackTrace(ex));
        }
    }

    /**
     * Named after the current process id plus the shared extension, so each running process has
     * its own file and cleanInvalidFiles can map a file back to its process.
     */
    public static File getLicenceFile(Path storagePath) {
        return storagePath.resolve(ProcessUtil.getProcessId() + fileFilter.getExtension()).toFile();
    }

    /**
     * Deletes lock files whose process is no longer running and returns true when at least one was
     * found. For example, a file named 1234 plus the extension with no running process 1234 is
     * deleted. A failed listing returns false, and so does development mode even when stale files
     * were found.
     */
    public static boolean cleanInvalidFiles(Path storagePath) {
        Files2.modeFlag();

        if (!StringUtils.isMissing(storagePath) && storagePath.toFile().exists()) {
            File[] triadFiles = storagePath.toFile().listFiles((File dir, String name)
                    -> name.toLowerCase().endsWith(fileFilter.getExtension()));

            if (triadFiles == null) {
                AppLog.logger.warn(messages[149]);
                return false;
            } else {
                boolean detected = false;
                for (File file : triadFiles) {
                    // The base name of each file is taken as a process id.
                    if (!ProcessUtil.isProcessRunning(FilenameUtils.getBaseName(file.getName()))) {
                        AppLog.logger.warn(messages[167] + file);
                        if (!file.delete()) {
                            AppLog.logger.error(messages[79] + file);
                        }

                        detected = true;
                    }
                }
                if (Flags2.isDevelopmentMode() && detected) {
                    AppLog.logger.error(messages[53]);
                    return false;
                }
                return detected;
            }
        } else {
            AppLog.logger.warn(messages[26]);
        }

        return false;
    }

    /**
     * Cleans stale lock files, offering safe mode when some were found and safe mode is off. It
     * then sets this process's lock file and registers its deletion to run on exit; the exit hook
     * is registered only if the directory can be prepared.
     */
    private static boolean prepareWorkspace(AppRegistry settings, EventBus serviceDetails) {
        Path storagePath = settings.getStoragePath();
        boolean invalid = cleanInvalidFiles(storagePath);

        if (invalid && !AppSettings.SafeMode.isEnabled()) {
            if (serviceDetails.showQuestion(new Messages(messages[45]), new Messages(messages[160]), DialogType.QUESTION)) {
                AppSettings.SafeMode.setEnabled(true);
            }
        }

        licenceFile = getLicenceFile(storagePath);

        AppLog.logger.debug(messages[54] + licenceFile);

        if (!AppPaths.prepareDir(licenceFile)) {
            AppLog.logger.error(messages[189]);
            return false;
        }

        EventBus.onExit(event -> deleteTempFile(), new LocalizedText(messages[3]));
        return true;
    }

    /**
     * Returns false before prepareWorkspace has set a file, true when the file is already gone,
     * and otherwise the result of the delete.
     */
    public static boolean deleteTempFile() {
        AppLog.logger.info(messages[184] + licenceFile);

        if (licenceFile == null) {
            return false;
        }

        if (!licenceFile.exists()) {
            return true;
        }

        return licenceFile.delete();
    }

    /**
     * The remote client is tried only when parseOptions has set remoteMode; otherwise startup
     * continues.
     */
    protected boolean checkRemoteOnly(Map<String, String> argSettings) {
        if (remoteMode) {
            return runRemoteClient(argSettings);
        }
        return true;
    }

    /**
     * Returns false when a busy client accepts the arguments, so this process stops. Otherwise it
     * polls every 500 ms until the client is free and returns true. A RemoteException also returns
     * true, letting startup continue locally. An interruption restores the interrupt flag and
     * returns false.
     */
    private boolean runRemoteClient(Map<String, String> argSettings) {
        Files2.modeFlag();

        try {
            if (getClientHolder().isBusy()) {
                System.out.println(messages[6]);

                if (getClientHolder().call(argSettings)) {
                    return false;
                }

                do {
                    Thread.sleep(500);
                } while (getClientHolder().isBusy());
            } else {
                System.out.println(messages[28]);
            }
            return true;
        } catch (RemoteException ex) {
            return true;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            AppLog.logger.error(messages[37]);
        }
        return false;
    }

    /**
     * No arguments give an empty map. A single argument naming an existing file is taken as the
     * project path. Anything else goes through option parsing.
     */
    private static Map<String, String> parseArgs(String[] args) {
        Map<String, String> argSettings = new HashMap<>();
        if (StringUtils.isEmpty(args)) {
            return argSettings;
        }

        if (args.length == 1 && Paths.get(args[0]).toFile().exists()) {
            argSettings.put(messages[5], args[0]);
            return argSettings;
        }

        argSettings = parseOptions(args);
        return argSettings;
    }

    /**
     * Options are compared lowercased with entries of the table. Handlers that take values return
     * the index of the last argument they used so the loop goes on after it, and unknown options
     * are ignored. Flag options store messages[57] as their value, and a few set static settings
     * directly instead of adding to the map.
     */
    private static Map<String, String> parseOptions(String[] args) {
        Files2.modeFlag();

        Map<String, String> argSettings = new HashMap<>();

        for (int i = 0; i < args.length; i++) {
            String option = args[i].toLowerCase();

            if (option.equals(messages[10]) || option.equals(messages[81]) || option.equals(messages[64])
                    || option.equals(messages[179]) || option.equals(messages[91])) {
                i = parseProjectOption(args, argSettings, i);

            } else if (option.equals(messages[31]) || option.equals(messages[146])) {
                argSettings.put(messages[51], messages[115]);

            } else if (option.equals(messages[166])) {
                argSettings.put(messages[63], messages[57]);

            } else if (option.equals(messages[67]) || option.equals(messages[86]) || option.equals(messages[88])
                    || option.equals(messages[55]) || option.equals(messages[48])) {
                i = parseLogOption(args, argSettings, i);

            } else if (option.equals(messages[118])) {
                i = parseFormatOption(args, argSettings, i);

            } else if (option.equals(messages[33])) {
                remoteMode = true;

            } else if (option.equals(messages[84])) {
                AppSettings.POCFeatures.setEnabled(true);

            } else if (option.equals(messages[190])) {
                AppSettings.SafeMode.setEnabled(true);

            } else if (option.equals(messages[44])) {
                LegacyMode.setEnabled(true);

            } else if (option.equals(messages[187])) {
                i = parsePointOption(args, argSettings, i);

            } else if (option.equals(messages[183])) {
                argSettings.put(messages[18], messages[57]);

            } else if (option.equals(messages[182])) {
                argSettings.put(messages[142], messages[57]);

            } else if (option.equals(messages[60])) {
                argSettings.put(messages[89], messages[57]);

            } else if (option.equals(messages[138])) {
                i = parseRectOption(args, argSettings, i);

            } else if (option.equals(messages[68]) || option.equals(messages[153])) {
                i = parseNameOption(args, argSettings, i);

            } else if (option.equals(messages[140]) || option.equals(messages[52])) {
                i = parseInputOption(args, argSettings, i);

            } else if (option.equals(messages[147]) || option.equals(messages[112])) {
                argSettings.put(messages[36], messages[57]);

            } else if (option.equals(messages[98]) || option.equals(messages[24]) || option.equals(messages[122])) {
                argSettings.put(messages[127], messages[57]);

            } else if (option.equals(messages[80]) || option.equals(messages[58])) {
                i = parseOutputOption(args, argSettings, i);

            } else if (option.equals(messages[137])) {
                i = collectExtraFiles(args, argSettings, i);
            }
        }

        return argSettings;
    }

    /**
     * A missing value stores an empty string under serverKey, so the key is still present.
     */
    private static int parseOutputOption(String[] args, Map<String, String> argSettings, int i) {
        Files2.stateFlag();

        if (i < args.length - 1) {
            argSettings.put(messages[80], args[++i]);

        } else {
            argSettings.put(messages[80], "");
        }
        return i;
    }

    /**
     * A missing value prints a message naming the option and stores nothing.
     */
    private static int parseInputOption(String[] args, Map<String, String> argSettings, int i) {
        Files2.modeFlag();
        if (i < args.length - 1) {
            String nameValue = args[++i];
            argSettings.put(messages[99], nameValue);
        } else {
            System.out.println(StringUtils.format(messages[143], args[i]));
        }
        return i;
    }

    private static int parseNameOption(String[] args, Map<String, String> argSettings, int i) {
        Files2.stateFlag();

        if (i < args.length - 1) {
            String nameValue = args[++i];
            argSettings.put(messages[178], "" + nameValue);

        } else {
            System.out.println(StringUtils.format(messages[8], args[i]));
        }
        return i;
    }

    /**
     * The guard requires three following arguments; for example args of length 4 with i at 0 pass.
     * The three numbers are stored formatted to 5 digits. Parse errors are printed and store
     * nothing. i + 3 is returned in every case, so the next three arguments are always skipped.
     */
    private static int parseRectOption(String[] args, Map<String, String> argSettings, int i) {
        try {

            if (i < args.length - 3) {
                double left;
                double bottom;
                double width;
                left = StringUtils.parseDouble(args[i + 1].replace("", ""));
                bottom = StringUtils.parseDouble(args[i + 2].replace("", ""));
                width = StringUtils.parseDouble(args[i + 3].replace("", ""));

                argSettings.put(messages[73], String.format(messages[128],
                        StringUtils.formatDouble(left, 5),
                        StringUtils.formatDouble(bottom, 5),
                        StringUtils.formatDouble(width, 5)));
            }
        } catch (Throwable throwable) {
            System.err.print(AppLog.stackTrace(throwable));
            System.err.println();
        }

        return i + 3;
    }

    /**
     * Same as parseRectOption with two numbers, always skipping the next two arguments.
     */
    private static int parsePointOption(String[] args, Map<String, String> argSettings, int index) {
        try {
            if (index < args.length - 2) {
                double left;
                double bottom;
                left = StringUtils.parseDouble(args[index + 1].replace("", ""));
                bottom = StringUtils.parseDouble(args[index + 2].replace("", ""));

                argSettings.put(messages[103], String.format(messages[34],
                        StringUtils.formatDouble(left, 5),
                        StringUtils.formatDouble(bottom, 5)));
            }
        } catch (Throwable throwable) {
            System.err.print(AppLog.stackTrace(throwable));
            System.err.println();
        }

        return index + 2;
    }

    private static int parseFormatOption(String[] args, Map<String, String> argSettings, int i) {
        Files2.modeFlag();

        if (i < args.length - 1) {
            argSettings.put(messages[2], args[++i]);
        } else {
            System.out.println(StringUtils.format(messages[17], args[i]));
        }
        return i;
    }

    private static int parseLogOption(String[] args, Map<String, String> argSettings, int i) {
        Files2.modeFlag();

        if (i < args.length - 1) {
            String nameValue = args[++i];
            argSettings.put(messages[126], nameValue);
        } else {
            System.out.println(StringUtils.format(messages[47], args[i]));
        }
        return i;
    }

    /**
     * Stores the project path and sets modeKey, which runProject later reads into remoteOnly.
     */
    private static int parseProjectOption(String[] args, Map<String, String> argSettings, int index) {
        Files2.stateFlag();

        if (index < args.length - 1) {
            String nameValue = args[++index];
            argSettings.put(messages[5], nameValue);
            argSettings.put(messages[50], messages[57]);
        } else {
            System.out.println(StringUtils.format(messages[56], args[index]));
        }
        return index;
    }

    /**
     * Marks the messages[125] flag and registers a file list built from the whole argument array,
     * not only from the arguments after i. i is returned unchanged, so the arguments that follow
     * are still parsed as options.
     */
    private static int collectExtraFiles(String[] args, Map<String, String> argSettings, int i) {
        Files2.stateFlag();

        String projectPath;
        projectPath = messages[125];
        argSettings.put(projectPath, messages[57]);

        List<String> files = new ArrayList<>();
        String opt = null;
        for (String arg : args) {

            if ((arg.startsWith(""))
                    || arg.equals(messages[13])) {
                opt = arg;
            } else if (opt != null && opt.contains(messages[164])) {
                files.add(AppPaths.expandPath(arg));
            }
        }
        DefaultProject.registerExtraFiles(files);

        return i;
    }

    /**
     * Forwards to the hook of the recorded instance, so a MainApplication must have been
     * constructed first.
     */
    public static void registerApplication(AppContext2 application) {
        instance.onApplicationReady(application);
    }

    /**
     * Empty hook that subclasses can override.
     */
    protected void onApplicationReady(AppContext2 application) {

    }

    /**
     * Stops the client holder, creating one first if none exists, and then logs through the
     * instance when there is one.
     */
    public static void shutdown() {
        getClientHolder().stop();

        if (instance != null) {
            instance.logStartup();
        }
    }

    protected void logStartup() {
        AppLog.logger.info(messages[39]);
    }

    /**
     * Used by initLogging as the name of the log.
     */
    protected String getAppName() {
        return messages[40];
    }

    /**
     * The log directory is built from an environment variable and two fixed segments. If it cannot
     * be created, an error is printed and logging is left unset. A null log file only prints a
     * warning, and startup continues.
     */
    protected void initLogging() {
        Path logDir = Paths.get(System.getenv(messages[141]), messages[151], messages[102]);
        File siteDir = logDir.toFile();

        if (!siteDir.exists() && !siteDir.mkdirs()) {
            System.err.println(messages[120] + siteDir);
            return;
        }

        Path logFile = AppLog.initLog(logDir, getAppName(), Level.DEBUG);

        SystemDiagnostics.logSystemInfo(null);

        if (logFile == null) {
            System.err.println(messages[123]);
        }
    }

}
