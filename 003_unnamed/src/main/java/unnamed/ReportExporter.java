/*
 * Builds a report export in two stages. runExport first resolves outputPath into a text of
 * property entries (key, value and separator), then runs performExport on another thread and
 * blocks until it returns a boolean. performExport creates a directory named after the source
 * file's base name, fills it with generated bytes or with preset content, copies attached files
 * into it, and passes the directory and the property text to moveFileWithExtension.
 * setPropertyValue and getPropertyValue edit and read the property text. Whenever a data source is
 * set, setOutputPath re-applies decorateWithStatus, so the status entry is rewritten after every
 * change.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ReportExporter {
    /**
     * Shared table filled by the static initializer; its entries serve as property keys,
     * separators, default values and listener or log messages.
     */
    private static final String[] strings;
    /**
     * Taken from one table entry at class load and handed to the data source when
     * collectPathMappings gathers files.
     */
    public static final Path basePath;
    public AppPaths2 settings;

    public ChangeEvent2 dataSource;
    public Calculator project;
    public String appVersion;
    public String label;
    public String userName;
    public Date date;
    public String deviceName;
    @Nullable
    public String title;
    @NotNull
    public File sourceFile;
    /**
     * Used only by performExport: when null it falls back to listener, and the result is passed on
     * to Exporter2.a.
     */
    @Deprecated
    public BiConsumer<Float, String> progressListener;
    /**
     * The no-argument constructor gives this a default from Notifier2.a, and every message from
     * runExport, performExport and moveFileWithExtension goes here when it is non-null.
     */
    @NotNull
    public ProgressTask listener;
    /**
     * Used only when non-null and its absolute path is not empty; the export directory then goes
     * under it instead of under the source file's folder.
     */
    @Nullable
    public File targetDir;
    /**
     * Holds the property text built by resolveOutputPath, not a file location in the code shown;
     * it is passed to FileLoader.a as the second argument.
     */
    private String outputPath;
    public boolean compress;
    public boolean verbose = false;
    /**
     * Set to true by the no-argument constructor and passed to the data source when files are
     * collected.
     */
    private boolean includeLogs;

    /**
     * Each key is a file to copy; only the parent of the value is used, as a subdirectory inside
     * the export directory.
     */
    private Map<Path, Path> pathMappings = new HashMap<>();
    /**
     * When null at export time, performExport fills it with generated bytes; otherwise these bytes
     * are written into the export directory.
     */
    private byte[] content;
    private boolean finished;
    /**
     * Set to true by the no-argument constructor; when false, performExport copies no attached
     * files at all.
     */
    private boolean attachFiles;

    public void setListener(ProgressTask listener) {
        this.listener = listener;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * A repeated key replaces the earlier mapping. For an ospath of logs/run.txt, the file lands
     * in exportDir/logs/ under its own name.
     */
    public void addPathMapping(@NotNull Path path, Path ospath) {
        pathMappings.put(path, ospath);
    }

    /**
     * Both other constructors call this first, so the listener default and the two flags stay,
     * while appVersion is then overwritten by their argument.
     */
    public ReportExporter() {
        appVersion = Columns.e();
        listener = Notifier2.a(null, strings[10], -1f);
        attachFiles = true;
        includeLogs = true;
    }

    public ReportExporter(ChangeEvent2 dataSource, AppPaths2 settings, File sourceFile, File targetDirectory, Calculator project,
                          BiConsumer<Float, String> progressListener, boolean compress, String title,
                          String appVersion, String label, String userName, Date userDate, String deviceName, boolean finished,
                          Transform report) {
        this();
        this.dataSource = dataSource;
        this.settings = settings;
        // A null source file fails here at construction rather than later inside the asynchronous
        // export.
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.targetDir = targetDirectory;
        this.project = project;
        this.progressListener = progressListener;
        this.compress = compress;
        this.title = title;
        this.appVersion = appVersion;
        this.label = label;
        this.userName = userName;
        this.date = userDate;
        this.deviceName = deviceName;
        setFinished(finished);
        this.report = report;
    }

    /**
     * Presets content, so performExport writes these bytes instead of calling Exporter2; label
     * stays null and finished stays false.
     */
    public ReportExporter(ChangeEvent2 dataSource, byte[] content, AppPaths2 settings, File sourceFile, File targetDirectory, Calculator project,
                          BiConsumer<Float, String> progressListener, boolean compress, String title,
                          String appVersion, String userName, Date userDate, String deviceName, Transform report) {
        this();
        this.dataSource = dataSource;
        this.content = content;
        this.settings = settings;
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.targetDir = targetDirectory;
        this.project = project;
        this.progressListener = progressListener;
        this.compress = compress;
        this.title = title;
        this.appVersion = appVersion;
        this.userName = userName;
        this.date = userDate;
        this.deviceName = deviceName;
        this.report = report;
    }

    /**
     * resolveOutputPath must run before the async step because performExport reads getOutputPath.
     * Returns false on interruption or when performExport throws, since both exceptions leave
     * success false.
     */
    @SneakyThrows
    public boolean runExport() {
        if (dataSource instanceof Group) {
            AtomicLong wait = new AtomicLong(0);
            ((Group) dataSource).a(wait, 1);
        }
        resolveOutputPath();
        CompletableFuture<Boolean> completableFuture = startAsyncExport();
        boolean success = false;
        try {
            success = completableFuture.get();
            if(listener != null) {
                if (success) {
                    listener.b(strings[13]);
                } else {
                    listener.b(strings[7]);
                }
            }
        } catch (InterruptedException ex) {
            String err = Arrays.toString(ex.getStackTrace());
            if(listener != null) {
                listener.f(err);
            }
            // Restores the interrupt flag that get cleared, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            if(listener != null) {
                listener.f(AppLog.stackTrace(ex));
            }
        }
        return success;
    }

    /**
     * Only the first run builds the header and metadata. Once outputPath is set, by an earlier run
     * or by setOutputPath, only the status entry is refreshed.
     */
    private void resolveOutputPath() {
        if (outputPath == null) {
            outputPath = generateReport();
            // Appends through setOutputPath, so the status decoration is applied again after the
            // metadata is added.
            addReportMetadata();
        } else {
            outputPath = decorateWithStatus(outputPath, dataSource);
        }
    }

    /**
     * Writes the strings[20] entry with a status picked by whether the source is, or contains, an
     * AbstractShapeObject. setPropertyValue replaces an existing entry, so repeated calls keep a
     * single status entry.
     */
    public static String decorateWithStatus(@NotNull String outputPath, ChangeEvent2 dataSource) {
        String result = outputPath;
        MutableFlag flag = new MutableFlag(false);

        if (dataSource instanceof Group) {
            ((Group) dataSource).e(
                    obj -> {
                        // Once a shape has been seen, later callbacks return at once without
                        // changing the flag.
                        if (flag.a()) {
                            return;
                        }
                        if (obj instanceof AbstractShapeObject) {
                            flag.a(true);
                        }
                    });

        } else if (dataSource instanceof AbstractShapeObject) {
            flag.a(true);
        }
        String status = flag.a() ? "" : "";
        result = setPropertyValue(result, strings[20], status);

        return result;
    }

    /**
     * Appends up to two entries: the project's Transform and the report field, each serialized by
     * ArrayCombiner.k. It appends rather than replaces, so every call adds them again.
     */
    public void addReportMetadata() {
        Transform pinfo = project != null ? project.j(false) : null;
        if (pinfo != null) {
            String str = ArrayCombiner.k(pinfo);
            appendToOutputPath(strings[38] + str + strings[3]);
        }
        if (report != null) {
            String str = ArrayCombiner.k(report);
            appendToOutputPath(strings[0] + str + strings[3]);
        }
    }

    @NotNull
    private String generateReport() {
        // Fetches default settings when none were given, because buildReportHeader dereferences
        // settings right away.
        if (settings == null) {
            settings = AppPaths2.a();
        }
        return decorateWithStatus(buildReportHeader(), dataSource);
    }

    /**
     * Each entry is a key from the table, a value and the strings[3] separator. When
     * Environment.h() holds, the device and user values come from the environment and settings
     * instead of the fields. dataSource must be non-null here, since al, am, cw and cq are called
     * on it unconditionally.
     */
    protected String buildReportHeader() {
        StringBuilder header = new StringBuilder();
        String defaultUser = settings.G();

        String name = Environment.h() ? defaultUser : settings.R();
        // A null date falls back to the current time before it is formatted with the strings[26]
        // pattern.
        Date gdate = date == null ? new Date() : date;
        String formatted = DateFormatter.a(gdate, strings[26]);

        //add metadata
        header.append(strings[36]).append(Environment.h() ? getDeviceInfo() : deviceName)
                .append(strings[21]).append(Columns.d()).append(strings[19]);

        header.append(strings[15]).append(ColumnRegistry.c().a()).append(strings[3]);
        header.append(strings[8]).append(defaultUser).append(strings[3]);
        header.append(strings[18]).append(Environment.h() ? defaultUser : userName)
                .append(strings[3]);
        header.append(strings[35]).append(name).append(strings[3]);
        header.append(strings[4]).append(formatted).append(strings[3]);

        if (project != null) {
            header.append(strings[2]).append(project.ay()).append(strings[3]);
            header.append(strings[5]).append(project.b(true)).append(strings[3]);
        }

        header.append(strings[30]).append(dataSource.al()).append(strings[3]);
        header.append(strings[28]).append(dataSource.am()).append(strings[3]);

        // Both missing bounds fall back to the same instant, so a source with no dates records
        // equal start and end values, in epoch milliseconds.
        Date now = new Date();
        Date start = dataSource.cw();
        //set start date as now by default
        Date startDate = start != null ? start : now;
        //record start time
        header.append(strings[11]).append(startDate.getTime()).append(strings[3]);

        //set end date as now by default
        Date endDate = dataSource.cq() != null ? dataSource.cq() : now;
        //record end time
        header.append(strings[25]).append(endDate.getTime()).append(strings[3]);

        header.append(strings[27]).append(Feature.Sharing2All.d()).append(strings[3]);

        // A null title is replaced by a default taken from the table.
        header.append(strings[37]).append((title != null ? title : strings[33])).append(strings[3]);
        header.append(strings[9]).append(appVersion).append(strings[3]);


        if (Diagnostics.current() != null) {
            E57Reader.setDecodeKey("");
        }

        return header.toString();
    }

    /**
     * Used only when Environment.h() holds; it joins a table prefix with Environment.i().
     */
    private String getDeviceInfo() {
        return strings[14].concat(Environment.i());
    }

    // Exporting main code
    private CompletableFuture<Boolean> startAsyncExport() {
        // supplyAsync without an executor runs on the common fork-join pool; anything
        // performExport throws reaches runExport as an ExecutionException.
        return CompletableFuture.supplyAsync(this::performExport);
    }

    @SneakyThrows
    private boolean performExport() {
        // Without a data source nothing is created and the export reports failure.
        if (dataSource == null) {
            return false;
        }

        Application app = Application.ba();
        if (progressListener == null) {
            // The ProgressTask is assigned as the BiConsumer, so Exporter2 always receives a
            // progress callback.
            progressListener = listener;
        }

        FileFilter2 filter = ReportFormat.aa;
        // For scan.rpt, baseName is scan and ext is rpt, so the export directory becomes a folder
        // named scan beside the file or under targetDir.
        String baseName = FilenameUtils.getBaseName(sourceFile.getName());
        String ext = FilenameUtils.getExtension(sourceFile.getName());
        if (CollectionUtils.e(ext)) {
            ReportFormat.X.a();
        }

        File parentFile = sourceFile.getParentFile();
        if (targetDir != null && !targetDir.getAbsolutePath().equals("")) {
            parentFile = targetDir;
        }

        File exportDir = new File(parentFile, baseName);
        AppPaths.b(exportDir.toPath(), false);

        if (content == null) {
            // Sources that are AudioSettings pass true in this position to Exporter2.a.
            boolean multziples = dataSource instanceof AudioSettings;
            byte[] zipData;
            zipData = Exporter2.a(dataSource, true, multziples, app != null ? app.Y() : "",
                        exportDir.toPath(), baseName, filter, appVersion, label, app, compress, progressListener, verbose, getFinished(), false);

            // Null bytes abort the export before any file is copied or moved.
            if (zipData == null) {
                if (listener != null) {
                    listener.f(strings[22]);
                }
                AppLog.logger.error(strings[32]);
                return false;
            }
            // Storing the bytes lets getContent return them afterwards, and a later run on this
            // instance takes the write branch instead.
            content = zipData;
        } else {
            // Save the content to a file
            File file = new File(exportDir, filter.a(baseName, false));

            // Write errors are reported and logged but do not stop the export: copying and the
            // final move still run.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(content);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.f(strings[12]);
                }
                AppLog.logger.error(AppLog.stackTrace(e));
            } catch (IOException ex) {
                if (listener != null) {
                    listener.f(strings[16]);
                }
                AppLog.logger.error(AppLog.stackTrace(ex));
            }
        }

        try {
            if (attachFiles) {
                // Explicit mappings take precedence; only when there are none is the data source
                // asked to gather its own files.
                if (pathMappings.size() > 0) {
                    for (Map.Entry<Path, Path> e : pathMappings.entrySet()) {
                        Path frame = e.getKey();
                        // A value without a parent gives a null osPath, which copyFileInto treats
                        // as the export directory's root.
                        Path osPath = e.getValue().getParent();
                        copyFileInto(frame, exportDir.toPath(), osPath);
                    }
                } else {
                    collectPathMappings(dataSource, sourceFile, exportDir, includeLogs);
                }
            }
            Exporter2.a(dataSource, exportDir);
        } catch (Exception ex) {
            if (listener != null) {
                listener.f(strings[6]);
            }
            AppLog.logger.error(AppLog.stackTrace(ex));
            return false;
        }



        // The result of the move step becomes the result of the whole export.
        return moveFileWithExtension(sourceFile, getOutputPath(), exportDir, listener);
    }

    @SneakyThrows
    public static Path copyFileInto(@NotNull Path frame, @NotNull Path targetPath, Path osPath) {
        Path newPath = null;
        File f = frame.toFile();
        if (f.exists()) {
            String fname = f.getName();
            newPath = osPath != null ? osPath.resolve(fname) : Paths.get(fname);
            Path npath = osPath != null ? targetPath.resolve(osPath) : targetPath;
            Path newNewPath = targetPath.resolve(newPath);
            try {
                AppPaths.e(npath);
                FileUtils.copyFile(f, newNewPath.toFile());
            } catch (Exception ex) {
                AppLog.logger.error(strings[29] + frame + strings[24] + newNewPath);
            }
        }
        return newPath;
    }

    private static Map<Path, Path> collectPathMappings(@NotNull ChangeEvent2 dataSource, @NotNull File source,
                                                       @NotNull File targetDir, boolean includeLogs) {
        Map<Path, Path> mappings = new HashMap<>();
        if (dataSource instanceof AudioSettings) {
            (((AudioSettings) dataSource)).a(mappings, source, targetDir.toPath(), basePath, includeLogs);
        } else if (dataSource instanceof Group) {
            ((Group) dataSource).e(
                    ctree -> ctree.a(mappings, source, targetDir.toPath(), basePath, includeLogs)
            );
        }
        return mappings;
    }

    @SneakyThrows
    public static boolean moveFileWithExtension(@NotNull File sourceFile, String outputPath, @NotNull File newFile, ProgressTask listener) {

        ImportFile ext = new ImportFile(FilenameUtils.getExtension(sourceFile.getName()));
        if (CollectionUtils.a(ext)) {
            ext = ReportFormat.X;
        }

        // The final file is moved beside the source file, not into targetDir.
        File sourceDir = sourceFile.getParentFile();
        Boolean res = FileLoader.a(
                newFile.toPath().toAbsolutePath(),
                outputPath,
                ext,
                listener != null
        );
        if (newFile.exists()) {
            AppPaths.c(newFile.toPath(), true);
        }
        if (!res) {
            if (listener != null) {
                listener.f(strings[17] + newFile);
            }
            return false;
        }

        // The expected output is the directory's absolute path followed by ext's string form; for
        // /out/scan that is /out/scan plus the extension text.
        File finalFl = new File(newFile.getAbsolutePath() + ext);
        if (finalFl.exists()) {
            File dir = sourceDir;
            File targetFilePath = new File(dir, finalFl.getName());
            try {
                // REPLACE_EXISTING overwrites an earlier export of the same name in the source
                // folder.
                Files.move(
                        finalFl.toPath(),
                        targetFilePath.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } catch (IOException ex) {
                if (listener != null) {
                    listener.f(strings[1] + targetFilePath.toPath());
                }
                AppLog.logger.error(AppLog.stackTrace(ex));
                return false;
            }
        }
        return true;
    }

    /**
     * Passed to Exporter2.a when the bytes are generated.
     */
    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }


    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Without a data source the path is stored as given; otherwise the status entry is written
     * into it at once.
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
        if (dataSource != null) {
            this.outputPath = decorateWithStatus(this.outputPath, dataSource);
        }
    }

    @Nullable
    public Transform report;

    /**
     * Rebuilds the text line by line, using strings[3] as the line separator. A line whose key,
     * the trimmed part before strings[34] when it splits into exactly two parts, equals property
     * is replaced in place, and every such line is replaced. With no match, the new entry goes at
     * the end. Lines with more than one key separator have no key and are kept as they are.
     * String.split treats both separators as regular expressions and drops trailing empty parts.
     */
    public static String setPropertyValue(String context, @NotNull String property, @NotNull String value) {
        String sep = strings[3];

        String newContext = "";
        String newProperty = property + strings[31] + value + sep;

        // An empty context yields just the new entry.
        if (CollectionUtils.e(context)) {
            return newProperty;
        }
        String[] lines = context.split(sep);
        if (lines == null || lines.length == 0) {
            return context + newProperty;
        }

        boolean append = true;
        for (String line : lines) {
            String[] split = line.split(strings[34]);
            String key = split != null && split.length == 2 ? split[0].trim() : null;
            // Replacing keeps the entry's position, so header order survives a status update.
            if (property.equals(key)) {
                newContext += newProperty;
                append = false;
            } else {
                newContext += line + sep;
            }
        }

        if (append) {
            newContext += newProperty;
        }

        return newContext;
    }

    /**
     * Returns the trimmed value of the first line whose key matches, or null for null arguments or
     * no match.
     */
    public static String getPropertyValue(String context, String property) {
        if (context == null || property == null) {
            return null;
        }
        String sep = strings[3];
        String[] lines = context.split(sep);

        if (CollectionUtils.e(lines)) {
            return null;
        }

        for (String line : lines) {
            String[] split = line.split(strings[34]);
            if (CollectionUtils.e(split)) {
                continue;
            }
            String key = split[0].trim();
            if (property.equals(key)) {
                String value = split[1].trim();
                // Rejoins the remaining parts with the key separator, so a value that itself
                // contains that separator comes back whole; these parts are not trimmed.
                for (int i = 2; i < split.length; i++) {
                    String part = split[i];
                    value += strings[34] + part;
                }
                return value;
            }
        }

        return null;
    }

    /**
     * Goes through setOutputPath, so the status entry is refreshed after each append.
     */
    public void appendToOutputPath(String report) {
        setOutputPath(getOutputPath() + report);
    }

    static {
        // Fills the 39-entry table from character runs. Each run is XORed per position, the
        // character after a run gives the next run's length, and a second block with its own
        // starting length is read after the first.
        String[] stringsArray = new String[39];
        int index = 0;
        String data = "";
        int marker = "".length();
        char keyChar = 15;
        int offset = -1;
        boolean secondBlock = false;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            String part = data.substring(offset, offset + keyChar);
            char[] chars = part.toCharArray();
            int i = 0;
            // each character is xored with 79 and a key picked by its position
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 90;
                        break;
                    case 4:
                        key = 98;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (79 ^ key));
                i++;
            } while (i < chars.length);
            stringsArray[index++] = new String(chars).intern();
            offset += keyChar;
            if (offset < marker) {
                keyChar = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            marker = "".length();
            keyChar = 9;
            offset = -1;
            secondBlock = true;
        }

        strings = stringsArray;
        // basePath depends on the table, so it is assigned only after the table is complete.
        basePath = Paths.get(strings[23]);
    }
}
