/*
 * Provides a settings panel where the user picks a report file, a source folder and a target
 * folder, then imports the files collected from the report into the project's bundle and loads PNG
 * or JPG images for the bundle's parameters. The actions array ties each setting to its getter and
 * setter for the BasePanel framework. Every setter re-runs refreshIssues, which rebuilds a status
 * text and passes it to setMessage, which fires a change on the log action. applyChanges rejects
 * the whole import if any entry's key is already in the bundle; exportLog hands a user-chosen file
 * and the log file to AppPaths.copy, then opens the chosen file.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import lombok.SneakyThrows;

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

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JButton;

public class ExportSettingsPanel extends BasePanel {

    /**
     * Built in the static block from four entries of the string table; the constructor uses it as
     * the initial directory.
     */
    private static final Path basePath;
    /**
     * Null when the panel is built with the no-argument constructor; exportLog then gives the
     * chooser no start folder.
     */
    private final @Nullable Project project;
    //Source and target folder
    private Path sourceFolder;
    /**
     * When null, applyChanges looks for images in the folder it collected entries from.
     */
    private Path targetFolder;
    private boolean enabled = true;
    /**
     * Order matters: the constructor takes index 4, the read-only log entry, as logAction. The
     * last entry is a button whose handler runs exportLog.
     */
    private Action2[] actions = new Action2[]{
            Accessor.of(ActionType.PATH, strings[13],
                    BasePanel::getReportPath, BasePanel::setReportPath, e -> ActionState.ENABLED),

            Accessor.of(ActionType.FOLDER_PATH, strings[10],
                    ExportSettingsPanel::getSourceFolder, ExportSettingsPanel::setSourceFolder,
                    e -> ActionState.ENABLED),

            Accessor.of(ActionType.FOLDER_PATH, strings[16],
                    ExportSettingsPanel::getTargetFolder, ExportSettingsPanel::setTargetFolder,
                    e -> ActionState.ENABLED),

            Accessor.of(ActionType.BOOLEAN, strings[9],
                    ExportSettingsPanel::isEnabled, ExportSettingsPanel::setEnabled,
                    e -> ActionState.ENABLED),

            Accessor.of(ActionType.STRING_LOG, strings[20],
                    BasePanel::getMessage, ExportSettingsPanel::setMessage,
                    e -> ActionState.READ_ONLY),

            Accessor.of(ActionType.BUTTON, strings[17],
                    e -> new ButtonFactory(new Messages(strings[1]), new Messages(strings[25]),
                            null, 32, ActionState.ENABLED, true, JButton.class),

                    (e, b) -> exportLog(),

                    e -> ActionState.ENABLED)
    };

    //Internal
    @NotNull
    private Action2 logAction;

    ExportSettingsPanel(@Nullable Project project) {
        super();
        this.project = project;
        refreshIssues();
        // setMessage fires its change events against this entry, so the log view updates whenever
        // the status text changes.
        this.logAction = actions[4];
        initialDirectory = basePath.toFile();
    }

    public ExportSettingsPanel() {
        this(null);
    }

    public Path getSourceFolder() {
        return sourceFolder;
    }

    /**
     * Each setter returns true and calls refreshIssues so the status text follows the new value.
     */
    public boolean setSourceFolder(Path path) {
        this.sourceFolder = path;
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

    public boolean isEnabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshIssues();
        return true;
    }

    @Override
    public boolean setMessage(String message) {
        // Read before the super call overwrites it, so listeners get the old value with the
        // change.
        String oldMessage = this.message;
        super.setMessage(message);
        fireChanged(logAction, oldMessage);
        return true;
    }

    /**
     * SneakyThrows lets checked exceptions from the copy escape without a throws clause.
     */
    @SneakyThrows
    public boolean exportLog() {
        var file = getLogFile();
        // The chooser starts in the parent of the project path, or with no folder when there is no
        // project.
        var folder = project != null ? project.getProjectPath().getParent().toFile() : null;
        List<ExtensionFilter> extensionFilters = new ArrayList<>();
        extensionFilters.add(new ExtensionFilter(strings[27], strings[0]));
        // The formatted current time is appended to the default file name so repeated exports get
        // distinct names.
        var timestamp = DateFormatter.format(new Date(), strings[22]);
        var selection = FileChooser.show(
                ChooserMode.SAVE_ONE, folder,
                strings[21] + timestamp, extensionFilters
        ).getFile();
        // Returns false, with nothing copied, when the chooser yields no selection.
        if (CollectionUtils.isMissing(selection)) return false;
        AppPaths.copy(selection, file);
        // The exported file becomes the panel's report path.
        setReportPath(selection.toPath());
        try {
            Desktop.getDesktop().open(selection);
        } catch (Exception e) {
            Notifier.instance.show(strings[11], selection.toPath());
            setMessage(e.getMessage());
        }
        return true;
    }

    @Override
    protected boolean applyChanges() {
        Path target = getReportPath();
        // Falls back to the report's folder: for a report at /data/r.xml and no source folder,
        // entries are collected under /data.
        Path internalTargetFolder = CollectionUtils.orDefault(getSourceFolder(), target.getParent());
        List<PathEntry> entries;
        try {
            entries = FileCollector2.collect(target, isEnabled(), internalTargetFolder);
            var bundle = project.getBundle();

            //Check if paths are free
            this.validateEntries(entries, bundle);

            //Import the paths
            for (var entry : entries) {
                var meta = bundle.getMeta(entry.target);
                bundle.add(entry.source, meta, false, ConflictMode.KEEP);
            }
            // Marked changed once, after all entries have been added.
            bundle.setChanged(true);

            //Look up a PNG or JPG file for each parameter
            var bundleParams = bundle.getParams();
            bundleParams.forEach((m) -> {
                // targetFolder wins when set; otherwise images are looked up where the entries
                // were collected.
                var folder = CollectionUtils.isNull(targetFolder) ? internalTargetFolder : targetFolder;
                var path = folder.resolve(m.getFileName());
                // Passes the parameter's file name with both image formats; a null result means
                // neither was found and the parameter is skipped.
                File newFile = AppPaths.findFile(
                        path.toFile(), false, ImageFormat.PNG, ImageFormat.JPG
                );
                if (newFile != null)
                    m.getImage().load(newFile.toPath(), m);
                return true;
            });
        } catch (IOException e) {
            Log.logger.error(e.getMessage());
            setMessage(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Builds one line per entry whose source key the bundle already holds, wrapping the name in
     * two table strings; an empty list throws nothing.
     */
    @SneakyThrows
    private void validateEntries(List<PathEntry> entries, Bundle bundle) throws IOException {
        List<String> names = entries.stream()
                .filter(entry -> bundle.containsKey(entry.source.getKey()))
                .map(entry -> strings[2] + entry.source.getName() + strings[15])
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(names)) {
            throw new IOException(String.join("\n", names));
        }
    }

    /**
     * Rebuilds the status text. When ready it reports the enabled state and checks the source
     * folder: if it is null or missing, the hint names the report's folder; if it is not a
     * directory, the hint names its parent. When not ready it reports a missing report or a wrong
     * suffix. Every line is joined with newlines into the message.
     */
    @Override
    protected void refreshIssues() {
        Path targetFile = getReportPath();
        List<Messages> messages = new ArrayList<>();
        if (isReady()) {
            if (isEnabled())
                messages.add(new Messages(strings[31]));
            else
                messages.add(new Messages(strings[19]));
            if (sourceFolder == null) {
                messages.add(new Messages(strings[12], sourceFolder));
                messages.add(new Messages(strings[3], targetFile.getParent()));
            } else if (!sourceFolder.toFile().exists()) {
                messages.add(new Messages(strings[23], sourceFolder));
                messages.add(new Messages(strings[32], targetFile.getParent()));
            } else if (!sourceFolder.toFile().isDirectory()) {
                messages.add(new Messages(strings[4], sourceFolder));
                messages.add(new Messages(strings[32], sourceFolder.getParent()));
            }
            messages.add(new Messages(strings[24]));
        } else {
            if (!reportExists()) {
                messages.add(new Messages(strings[28], targetFile));
            } else if (!ReportFormat.fileSuffixB.matches(targetFile)) {
                messages.add(new Messages(strings[6], targetFile));
            }
            messages.add(new Messages(strings[14]));
        }
        setMessage(messages.stream().map(Messages::toString).collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<Action2> getActions() {
        // Returns a new stream over the same array on each call.
        return Stream.of(actions);
    }

    @Override
    public String getTitle() {
        return strings[5];
    }

    @Override
    protected String getDescription() {
        return strings[26];
    }

    @Override
    protected String getHelpText() {
        return strings[18];
    }

    private static final String[] strings;

    //Decodes the string table: two blocks of length-prefixed, XOR-encoded chunks
    static {
        // count is the next free slot; both blocks fill one shared array of 33 entries.
        String[] decoded = new String[33];
        int count = 0;
        String[] blocks = {"", ""};
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            // Each block has its own key and its own fixed length for the first chunk.
            int key = block == 0 ? 117 : 54;
            int chunkLength = block == 0 ? 5 : ' ';
            int offset = -1;
            do {
                offset++;
                char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position in the chunk and is XORed
                    // with the block key before it is applied to each char.
                    switch (index % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                } while (++index < chars.length);
                // Interning lets equal table entries share one instance.
                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (offset < data.length()) {
                    // The char that follows a chunk gives the length of the next chunk, so offset
                    // moves past that length char before the next read.
                    chunkLength = data.charAt(offset);
                }
            } while (offset < data.length());
        }
        strings = decoded;
        // Four table entries form the path segments.
        basePath = Paths.get(decoded[7], decoded[30], decoded[8], decoded[29]);
    }

}
