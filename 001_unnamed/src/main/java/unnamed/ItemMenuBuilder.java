/*
 * Builds context-menu entries for a selection made through a sub-row marker; any other selection
 * target gives an empty list. For a marker, view menus are added only when every selected model is
 * writable and none is a group contained in the recycle bin. A single processing command follows
 * when at least one model passes shouldShowAction. When run, that command hands the marker to
 * ItemFactory; its label and tooltip come from the ITEM_LABELS table.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ItemMenuBuilder {
    public static List<MenuEntry> buildItems(@NotNull ActionContext actionContext, @NotNull AppContext3 appState) {
        List<MenuEntry> itemEntries = new ArrayList<>();
        SelectionTarget selection;

        if ((selection = actionContext.getSelectionTarget()) instanceof SubRowMarker rowMarker) {
            List<Document2> models = rowMarker.getModels();

            // allMatch is true for an empty model list, so a marker with no models still gets the
            // view menus.
            if (models.stream().allMatch(model -> !model.isReadOnly()
                    && !(model instanceof Group group && DocumentKind.RecycleBin.contains(group)))) {
                ViewMenuAction.buildMenus(itemEntries, models, actionContext, null);
            }

            boolean actionVisible = shouldShowAction(models);
            if (actionVisible) {
                // The command captures the marker itself, not the model list read above.
                itemEntries.add(new MenuCommand(
                        new Messages(ITEM_LABELS[0]),
                        false,
                        ITEM_LABELS[1],
                        () -> ItemFactory.process(rowMarker)
                ));
            }
        }


        return itemEntries;
    }

    /**
     * True when any model qualifies; an empty list gives false, and null models never qualify.
     */
    private static boolean shouldShowAction(List<Document2> models) {
        return models.stream()
                .anyMatch(nodeModel -> {
                    if (nodeModel == null) return false;

                    boolean quickBinSelected = false;
                    boolean importedMode = false;
                    boolean modeOfImportedCards = false;

                    // Only groups can be quick bins or belong to the two kinds, so for other
                    // models all three flags stay false. importedMode holds recycle-bin
                    // membership.
                    if (nodeModel instanceof Group group) {
                        quickBinSelected = group.isQuickBin();
                        modeOfImportedCards = DocumentKind.ImportedFiles.contains(group);
                        importedMode = DocumentKind.RecycleBin.contains(group);
                    }

                    // A model is rejected only when all five tests hold. A persistent, writable,
                    // non-group model with an ImportedFiles count other than 1 is rejected. The
                    // same model made read-only qualifies, and a non-persistent non-group model
                    // always qualifies.
                    if (nodeModel.countIn(DocumentKind.ImportedFiles) != 1 && !modeOfImportedCards &&
                            (nodeModel.isPersistent() || quickBinSelected) &&
                            (!nodeModel.isPersistent() || !nodeModel.isReadOnly()) &&
                            !importedMode) {
                        return false;
                    }

                    return true;
                });
    }


    /**
     * Two entries: the command's label and its tooltip.
     */
    private static final String ITEM_LABELS[];

    // Decodes the string table: each chunk is XOR-ed with a key and a 7-step mask
    static {
        final String decoded[] = new String[2];
        int count = 0;
        final String source = "";
        int sourceLength = source.length();
        int chunkLength = 32;
        int position = -1;
        int key = 18;
        while (true) {
            position++;
            if (source.isEmpty()) break;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // There is only one source here, so the loop ends as soon as it is used up.
            break;
        }
        ITEM_LABELS = decoded;
    }
}
