/*
 * Builds a Swing toolbar of project action buttons whose labels and message keys come from a
 * static string table that is filled once, when the class loads. The constructor stores the
 * project and then calls buildButtons, which adds the buttons in a fixed order. Some buttons are
 * skipped or disabled depending on feature flags, the application mode, the restricted
 * environment, or whether the project model has item metadata. Each listener passes the click on
 * to the app context, the project, the help viewer, the CSV export, or an external command that
 * gets folder paths worked out while the toolbar is being built.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Action Tool bar build action buttons.
 */
public class ActionToolBar extends PanelBase {

    private static final long serialVersionUID = 1L;
    private JButton importButton;
    private JButton editButton;

    private JButton scanButton;
    private JButton spareButton;

    private JButton helpButton;
    private JButton exportButton;

    private JButton openOutputButton;
    private JButton openFolderButton;
    /**
     * Enforced non-null by the constructor before any button is built, because buildButtons and
     * the listeners read it.
     */
    @NotNull
    private Project project;
    /**
     * Table of 21 strings, read by index 0 through 20 in the add methods below; it is assigned
     * only at the end of the static decoding loop.
     */
    private static final String[] labels;

    // Decodes the label table from two packed, XOR-masked chunk strings.
    static {
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk; each later chunk's length is read from the single character
        // that comes before it in the data.
        char chunkLength = '\u0015';
        int offset = -1;
        outer:
        while (true) {
            // XOR key for chunks of the first data string; chunks of the second use 65, set
            // further down.
            int key = 71;
            offset++;
            if (data.isEmpty()) break;
            String chunk = data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                do {
                    int mask;
                    // The mask repeats every 7 characters, so each character is XORed with key ^
                    // mask for its position; for example, position 8 uses mask 23.
                    switch (position % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 23;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 44;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);
                // Decoded values are interned so that equal labels share one String instance.
                String value = new String(chars).intern();
                // pass 0 marks the second data string; when its last chunk is consumed the
                // finished array is published to labels and decoding stops.
                if (pass == 0) {
                    decoded[count++] = value;
                    if ((offset += chunkLength) >= dataLength) {
                        labels = decoded;
                        break outer;
                    }
                    chunkLength = data.charAt(offset);
                } else {
                    decoded[count++] = value;
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue outer;
                    }
                    // First string exhausted: switch to the second data string, reset the offset
                    // and the first chunk length, and continue with key 65.
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = '\u0013';
                    offset = -1;
                }
                key = 65;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * The project is checked before buildButtons because building the export button already
     * dereferences it.
     */
    public ActionToolBar(Document3 doc, int cmdId, Project project) {
        super(doc, cmdId);
        this.project = Objects.requireNonNull(project);
        buildButtons();
    }

    @Override
    public final boolean buildButtons() {
        addImportButton();
        addEditButton();
        addScanButton();
        addConditionalButton();
        addHelpButton();
        addExportButton();
        addOpenOutputButton();
        addOpenFolderButton();
        return true;
    }

    private void addImportButton() {
        List items = ButtonFactory.toList(new String[]{labels[14]});
        importButton = ButtonFactory.createButton(Messages.DEFAULT,
                items, getMenuIcon(),
                null, null,
                new Messages(labels[7]), getButtonStyle());
        // A fresh import message is created on every click, not shared between clicks.
        importButton.addActionListener((ActionEvent ignored) -> {
            var importMessage = new Messages(labels[12]);
            AppContext4.current().importProject(project, importMessage);
        });
        add(importButton);
    }

    private void addEditButton() {
        List itemId = ButtonFactory.toList(new String[]{labels[20]});
        editButton = ButtonFactory.createButton(Messages.DEFAULT,
                itemId, getMenuIcon(),
                null,
                null, new Messages(labels[17]), getButtonStyle());
        editButton.addActionListener(ignored -> AppContext4.current().edit(project));
        add(editButton);
    }

    private void addScanButton() {
        // Hidden entirely, not just disabled, when the feature flag is off.
        if (!Feature.MSCREATOR.isEnabled()) {
            return;
        }

        List itemId = ButtonFactory.toList(new String[]{labels[13]});
        scanButton = ButtonFactory.createButton(Messages.DEFAULT,
                itemId,
                "",
                null,
                null, new Messages(labels[3]), getButtonStyle());
        scanButton.addActionListener(ignored -> ItemMeta.scan((Calculator) project));
        add(scanButton);
    }

    private void addConditionalButton() {
        var application = Application.getInstance();
        // Because && binds tighter than ||, the button is added only when an application instance
        // exists and either advanced mode is on or the feature flag is enabled.
        if (application == null || !application.isAdvancedMode()
                && !Feature.MSCREATOR.isEnabled()) {
            return;
        }
        List identifier = ButtonFactory.toList(new String[]{labels[18]});
        scanButton = ButtonFactory.createButton(
                Messages.DEFAULT, identifier, "",
                null, null,
                new Messages(labels[1]), getButtonStyle());
        scanButton.addActionListener(ignored -> project.runConditionalAction());
        add(scanButton);
    }

    private void addHelpButton() {
        add(new JToolBar.Separator());
        List helpId = ButtonFactory.toList(new String[]{labels[11]});
        helpButton = ButtonFactory.createButton(Messages.DEFAULT, helpId,
                getMenuIcon(),
                null,
                null, new Messages(labels[2]),
                getButtonStyle());
        helpButton.addActionListener(ignored -> {
            // The help topic is read from the project at click time, so it reflects the project's
            // current state.
            var articleId = project.getHelpTopic();
            getHelpViewer().showTopic(articleId);
        });
        add(helpButton);
    }

    private void addExportButton() {
        // Item metadata is taken once, at build time; if the model has none, no export button is
        // added, and later model changes are not picked up.
        var item = project.getModel().getItemMeta();
        if (item == null) {
            return;
        }

        var exportDownload = new Messages(labels[10]);
        List identifier = ButtonFactory.toList(new String[]{labels[5]});
        exportButton = ButtonFactory.createButton(Messages.DEFAULT, identifier, getMenuIcon(),
                null, null, exportDownload,
                getButtonStyle());
        // The listener exports the item captured above, not whatever the model holds at click
        // time.
        exportButton.addActionListener(ignored -> exportCsv(item, exportDownload));
        add(exportButton);
    }

    private void addOpenFolderButton() {
        var openFolder = new Messages(labels[6]);
        List identifier = ButtonFactory.toList(new String[]{labels[8]});
        openFolderButton = ButtonFactory.createButton(
                Messages.DEFAULT, identifier, "",
                null, null, openFolder,
                getButtonStyle());

        // Both folder paths are resolved once, when the button is built, from the work path
        // obtained with false, and they are passed to the command as key/value pairs.
        String inputPath = this.project != null ? this.project.getWorkPath(false).resolve(labels[15]).toAbsolutePath().toString() : "";
        String outputPath = this.project != null ? this.project.getWorkPath(false).resolve(labels[9]).toAbsolutePath().toString() : "";
        openFolderButton.addActionListener(ignored
                -> CollectionUtils.execute(labels[4],
                new String[]{PathKey.FOLDER_INPUT_PATH.key(), inputPath, PathKey.FOLDER_OUTPUT_PATH.key(), outputPath}));
        // The button is always added but is usable only outside a restricted environment and when
        // the scan feature is enabled.
        openFolderButton.setEnabled(!Environment.isRestricted() && Feature.MSCREATOR_SCAN.isEnabled());
        add(openFolderButton);
    }

    private void addOpenOutputButton() {
        add(new JToolBar.Separator());

        var openOutput = new Messages(labels[16]);
        List identifier = ButtonFactory.toList(new String[]{labels[0]});
        openOutputButton = ButtonFactory.createButton(
                Messages.DEFAULT, identifier, "",
                null, null, openOutput,
                getButtonStyle());

        // Unlike the open-folder button, this uses the work path obtained with true, without
        // resolving a sub-entry.
        String outputPath = this.project != null ? this.project.getWorkPath(true).toAbsolutePath().toString() : "";
        openOutputButton.addActionListener(
                ignored -> CollectionUtils.execute(labels[19],
                        new String[]{PathKey.FOLDER_OUTPUT_PATH.key(), outputPath}));

        // Same enabling rule as the open-folder button; the disabled button stays visible.
        openOutputButton.setEnabled(!Environment.isRestricted()
                && Feature.MSCREATOR_SCAN.isEnabled());
        add(openOutputButton);
    }

    /**
     * Public and static so the CSV export can be triggered without a toolbar instance; the format
     * is always CSV.
     */
    public static void exportCsv(ItemMeta metaReader, Messages exportDownload) {
        ItemBuilder.export(FileFormat.CSV, metaReader,
                exportDownload);
    }
}
