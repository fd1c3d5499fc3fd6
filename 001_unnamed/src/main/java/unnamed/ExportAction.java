/*
 * Configures and runs an export task as a set of editable rows (path, source folder, target
 * folder, include-subfolders flag, a read-only status log and an export button), each bound to a
 * getter and setter here. Each setter re-runs refreshIssues, so the status row always describes
 * the current settings. copyFiles collects pending files and rejects them if the project's batch
 * already holds any of them. It then queues them, starts the batch and registers a completion
 * callback that hands each finished entry a matching PNG or JPG image. exportAndOpen saves a copy
 * of the temporary data file and opens it. All text and dataPath come from the strings table built
 * by the static initializer.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.stage.FileChooser;

import javax.swing.JButton;

import lombok.SneakyThrows;

public class ExportAction extends AbstractTask {
    /**
     * Location of the task's data file, assembled from four strings-table entries in the static
     * initializer; the constructor points the inherited dataFile at it.
     */
    private static final Path dataPath;
    /**
     * Null when built with the no-argument constructor; exportAndOpen then opens its chooser
     * without a starting folder.
     */
    @Nullable
    private final App project;
    /**
     * When null, copyFiles falls back to the parent folder of the selected path.
     */
    private Path sourceFolder;
    /**
     * When null, the completion callback looks for images in the source folder instead.
     */
    private Path targetFolder;
    /**
     * Defaults to true; passed to ExportWriter.collect and picks which hint refreshIssues shows.
     */
    private boolean includeSubfolders = true;
    /**
     * Order matters: the constructor takes index 4, the log row, as statusItem.
     */
    private EntrySource[] items;
    /**
     * The read-only log row; setStatus refreshes its text after every status change.
     */
    @NotNull
    private EntrySource statusItem;

    ExportAction(@Nullable App project) {
        // Each row pairs a kind and label with a getter, a setter and an access rule. Only the log
        // row is read-only, and its setter routes to setStatus; the button row's getter builds the
        // button and its setter runs exportAndOpen.
        items = new EntrySource[]{RowContext.create(FieldKind.PATH, strings[14], AbstractTask::getPath, AbstractTask::setPath, (row) -> AccessState.ENABLED), RowContext.create(FieldKind.FOLDER_PATH, strings[19], ExportAction::getSourceFolder, ExportAction::setSourceFolder, (row) -> AccessState.ENABLED), RowContext.create(FieldKind.FOLDER_PATH, strings[6], ExportAction::getTargetFolder, ExportAction::setTargetFolder, (row) -> AccessState.ENABLED), RowContext.create(FieldKind.BOOLEAN, strings[4], ExportAction::getIncludeSubfolders, ExportAction::setIncludeSubfolders, (row) -> AccessState.ENABLED), RowContext.create(FieldKind.STRING_LOG, strings[18], AbstractTask::getLogText, ExportAction::setStatus, (row) -> AccessState.READ_ONLY), RowContext.create(FieldKind.BUTTON, strings[12], (o) -> new ButtonFactory(new Messages(strings[32]), new Messages(strings[30]), null, 32, AccessState.ENABLED, true, JButton.class), (o, arg) -> exportAndOpen(), (row) -> AccessState.ENABLED)};
        this.project = project;
        refreshIssues();
        this.statusItem = this.items[4];
        dataFile = dataPath.toFile();
    }

    public ExportAction() {
        this(null);
    }

    public Path getSourceFolder() {
        return sourceFolder;
    }

    /**
     * Each setter stores the value, re-runs refreshIssues so the status row updates, and returns
     * true to accept the edit.
     */
    public boolean setSourceFolder(Path sourceFolder) {
        this.sourceFolder = sourceFolder;
        refreshIssues();
        return true;
    }

    public Path getTargetFolder() {
        return targetFolder;
    }

    public boolean setTargetFolder(Path targetFolder) {
        this.targetFolder = targetFolder;
        refreshIssues();
        return true;
    }

    public boolean getIncludeSubfolders() {
        return includeSubfolders;
    }

    public boolean setIncludeSubfolders(boolean includeSubfolders) {
        this.includeSubfolders = includeSubfolders;
        refreshIssues();
        return true;
    }

    @Override
    public boolean setStatus(String status) {
        // Capture the previous text before the superclass replaces it, so updateItemText receives
        // both the item and the earlier text.
        String old = this.status;
        super.setStatus(status);
        updateItemText(statusItem, old);
        return true;
    }

    /**
     * Asks for a save location, copies the task's data file there, makes
     * it the current path and opens it with the default application.
     *
     * @return false when no file was chosen
     */
    @SneakyThrows
    public boolean exportAndOpen() {
        File data = getTempFile();
        // Start the dialog in the folder holding the project's file, or with no starting folder
        // when there is no project.
        File folder = project != null ? project.getFile().getParent().toFile() : null;
        List<FileChooser.ExtensionFilter> extensionFilters = new ArrayList<>();
        extensionFilters.add(new FileChooser.ExtensionFilter(strings[21], strings[11]));
        // The suggested name is a fixed prefix followed by the current date in a pattern from the
        // strings table.
        String date = DateFormatter.format(new Date(), strings[29]);
        File file = FileChoosers.saveDialog(ChooserMode.SAVE_ONE, folder, strings[28] + date, extensionFilters).pick();
        // No usable choice: nothing is copied and the current path stays as it was.
        if (Checks.isMissing(file)) return false;
        AppPaths.copy(file, data);
        // Reached only after the copy returned, so a failing copy leaves the path unchanged.
        setPath(file.toPath());
        // A failure to open is logged and shown as status but still returns true, because the copy
        // has already been made.
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            AppLog.logger.warn(strings[0], file.toPath());
            setStatus(e.getMessage());
        }
        return true;
    }

    /**
     * Queues the collected files in the project's batch and starts it.
     *
     * @return false when collecting or checking the files failed
     */
    @Override
    protected boolean copyFiles() {
        try {
            Path selected = getPath();
            // Example: selected /a/b/list.csv with no source folder set gives /a/b.
            Path source = Checks.firstNonNull(getSourceFolder(), selected.getParent());
            List<PendingFile> files = ExportWriter.collect(selected, getIncludeSubfolders(), source);
            Batch project = this.project.getBatch();
            // Runs before anything is queued, so a conflict leaves the batch untouched.
            verifyWritable(files, project);
            for (PendingFile task : files) {
                ExportSource entry = project.findItem(task.key);
                project.add(task.entry, entry, false, LoggingReporter.INSTANCE);
            }
            // The batch is started, then the per-entry completion callback is installed.
            project.setRunning(true);
            project.getFinisher().setCompletion((entry -> {
                // Resolve the entry's file name in the target folder, or the source folder when no
                // target is set, and look for a PNG or JPG there. The exporter writes only when an
                // image is found; the callback returns true either way.
                File file = AppPaths.findImageFile((Checks.isNull(targetFolder) ? source : targetFolder).resolve(entry.getFileName()).toFile(), false, ImageFormat.PNG, ImageFormat.JPG);
                if (file != null)
                    entry.getExporter().write(file.toPath(), entry);
                return true;
            }));
            return true;
        } catch (IOException e) {
            AppLog.instance.error(e.getMessage());
            setStatus(e.getMessage());
            return false;
        }
    }

    /**
     * Fails when the batch reports any of the files as already present.
     *
     * @throws IOException With one line per such file
     */
    @SneakyThrows
    private void verifyWritable(List<PendingFile> files, Batch project) throws IOException {
        // One message per file whose entry name the batch already contains, made of a prefix, the
        // name and a suffix.
        List<String> nonWritable = files.stream()
                .filter(m -> project.contains(m.entry.getName()))
                .map(m -> strings[20] + m.entry.getName() + strings[10])
                .collect(Collectors.toList());
        // An empty list means no conflicts; otherwise all messages go into one exception, one per
        // line.
        if (!Checks.isEmpty(nonWritable)) throw new IOException(String.join("\n", nonWritable));
    }

    @Override
    protected void refreshIssues() {
        // The status is rebuilt from scratch on each call, so earlier messages never pile up.
        Path selectedFile = getPath();
        List<Messages> issues = new ArrayList<>();
        // When a source folder is needed, explain the subfolder mode and validate the folder;
        // otherwise validate the selected file itself.
        if (isSourceRequired()) {
            if (getIncludeSubfolders()) {
                issues.add(new Messages(strings[26]));
            } else {
                issues.add(new Messages(strings[27]));
            }
            // Each folder problem adds a description plus a suggestion naming another folder: the
            // selected file's parent when unset or missing, the folder's own parent when it is not
            // a directory.
            if (sourceFolder == null) {
                issues.add(new Messages(strings[13], sourceFolder));
                issues.add(new Messages(strings[31], selectedFile.getParent()));
            } else if (!sourceFolder.toFile().exists()) {
                issues.add(new Messages(strings[7], sourceFolder));
                issues.add(new Messages(strings[1], selectedFile.getParent()));
            } else if (!sourceFolder.toFile().isDirectory()) {
                issues.add(new Messages(strings[2], sourceFolder));
                issues.add(new Messages(strings[1], sourceFolder.getParent()));
            }
            issues.add(new Messages(strings[25]));
        } else {
            // A missing file is reported first; only an existing file is checked against the type
            // filter.
            if (!targetExists()) {
                issues.add(new Messages(strings[3], selectedFile));
            } else if (!ExportUtil.TYPE_COLUMN.accept(selectedFile.toFile())) {
                issues.add(new Messages(strings[9], selectedFile));
            }
            issues.add(new Messages(strings[8]));
        }
        // Messages are joined one per line and replace the previous status.
        this.setStatus(issues.stream().map(Messages::toString).collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<EntrySource> streamItems() {
        // Streams the rows in the order the constructor built them.
        return Stream.of(items);
    }

    @Override
    public String getTitle() {
        // Title, description and help text are fixed entries of the strings table.
        return strings[23];
    }

    @Override
    protected String getDescription() {
        return strings[15];
    }

    @Override
    protected String getHelpText() {
        return strings[17];
    }

    /**
     * Filled once by the static initializer; every index used in this class refers to this
     * 33-entry table.
     */
    private static final String[] strings;

    static {
        // Reads the source as a run of chunks and stores each decoded chunk in order. The first
        // chunk's length is fixed; each later length is read from the character just after the
        // previous chunk.
        String[] decoded = new String[33];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char shift = '\u001b';
        int pos = -1;
        l1:
        while (true) {
            int key = 91;
            pos++;
            if (source.isEmpty()) break;
            String chunk = source.substring(pos, pos + shift);
            int mode = -1;
            while (true) {
                int caseMode = mode;
                char[] chars = chunk.toCharArray();
                // chunks of at most one character are decoded before the bounds check
                boolean checkBounds = chars.length > 1;
                for (int k = 0; !checkBounds || k < chars.length; k++) {
                    checkBounds = true;
                    // Each character is XORed with the current key combined with one of seven
                    // constants, chosen by its position modulo 7.
                    switch (k % 7) {
                        case 0:
                            chars[k] ^= key ^ 47;
                            break;
                        case 1:
                            chars[k] ^= key ^ 99;
                            break;
                        case 2:
                            chars[k] ^= key ^ 94;
                            break;
                        case 3:
                            chars[k] ^= key ^ 124;
                            break;
                        case 4:
                            chars[k] ^= key ^ 70;
                            break;
                        case 5:
                            chars[k] ^= key ^ 2;
                            break;
                        default:
                            chars[k] ^= key ^ 85;
                            break;
                    }
                }
                String str = new String(chars).intern();
                // Mode -1 keeps reading the first block with key 91. When that block runs out, the
                // second block is loaded and read with key 39 in mode 0, and running out of that
                // block ends decoding.
                switch (caseMode) {
                    case 0:
                        decoded[index++] = str;
                        {
                            if ((pos += shift) < sourceLength) {
                                shift = source.charAt(pos);
                                break;
                            }
                            // Finished processing input
                            break l1;
                        }
                    default:
                        decoded[index++] = str;
                        {
                            if ((pos += shift) < sourceLength) {
                                shift = source.charAt(pos);
                                continue l1;
                            }
                            // Switch to the second encoded block
                            source = "";
                            sourceLength = "".length();
                            shift = (char) 34;
                            pos = -1;
                            break;
                        }
                }
                key = 39;
                pos++;
                chunk = source.substring(pos, pos + shift);
                mode = 0;
            }
        }
        strings = decoded;
        // Built only after the table exists, since it is made from four of its entries.
        dataPath = Paths.get(strings[24], strings[5], strings[22], strings[16]);
    }
}
