/*
 * Builds the notification widget that matches a kind of item change for one document, with its
 * buttons wired to the context's widget factory and document store. The static create method binds
 * a new factory to a context, and createAction dispatches on the change to one of several
 * builders. Button listeners apply an operation to the document, delete its file or open a dialog,
 * and most of them then dismiss the panel. Texts come from a string table filled once by the
 * static initializer, some resolved through Messages.get. A share change with sharing disabled, or
 * a change the switch does not handle, yields null.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;

public class ItemActionFactory {
    /**
     * Filled once by the static initializer; the builders read indexes 0 to 20, so all 21 slots
     * are in use.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first segment's length is given here; each later length is the character stored
        // just before its segment.
        char segmentLength = '#';
        int position = -1;
        int key = 1;
        boolean lastPart = false;
        // The packed text holds length-prefixed segments; a second packed text follows with another key.
        while (true) {
            // Steps over the length character (or from -1 to 0 on the first pass) so the segment
            // starts right after it.
            position++;
            if (packed.isEmpty()) break;
            String segment = packed.substring(position, position + segmentLength);
            decoded[count++] = decode(segment, key);
            // Example: a segment of length 3 at position 0 covers characters 0 to 2, position
            // becomes 3, character 3 gives the next length, and the next pass starts the segment
            // at 4.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the second text is used up the loop ends; otherwise it switches to the second
            // text with its own first length and key.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '&';
            position = -1;
            key = 58;
            lastPart = true;
        }
        strings = decoded;
    }

    // Each character is XOR-ed with the key and a mask that repeats every seven characters.
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        // Segments must hold at least one character, because the do-while touches index 0 before
        // it checks the length.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning returns the pooled instance, so equal decoded texts share one object.
        return new String(chars).intern();
    }

    /**
     * Each call makes a new factory, so only the context is shared between calls.
     */
    public static MessageView create(AppContext3 context, ItemChange change, NameMapping document) {
        ItemActionFactory factory = new ItemActionFactory(context);
        return factory.createAction(change, document);
    }

    @NotNull
    private final AppContext3 context;

    private ItemActionFactory(@NotNull AppContext3 context) {
        this.context = context;
    }

    // In the following methods, the functionality and the display of all the documentsMessages in their containers are defined.

    public MessageView createAction(ItemChange change, NameMapping document)
    {
        // Read once per call; it matters only for the two share cases, which leave item null when
        // sharing is off.
        boolean shareEnabled = Flags.isShareEnabled();
        MessageView item = null;
        switch (change)
        {
            case CREATION:
                item = createValidationItem(document);
                break;
            case SHARE:
            case SHARE_WITH_VALIDATION:
                if (shareEnabled) item = createValidationItem(document);
                break;
            // MODIFICATION gets the panel whose prev button applies UPDATE; DELETION and both
            // FINALIZE cases reuse the panel whose prev button applies IGNORE; VALIDATION gets the
            // panel whose third button deletes the file.
            case MODIFICATION:
                item = createShareItem(document);
                break;
            case DELETION:
                item = createModificationItem(document);
                break;
            case VALIDATION:
                item = createDeletionItem(document);
                break;
            case REFUSAL:
                item = createRefusalItem(document);
                break;
            case REFUSAL_IS_SENT:
                item = createHeader(document);
                break;
            case ASK_FOR_VALIDATION:
                item = createPreviewItem(document);
                break;
            case FINALIZE_REFUSAL:
            {
                // Starts from the same panel as DELETION and keeps its listeners, then replaces
                // the title, the prev tooltip and the message, which becomes the account-and-time
                // text plus a fixed suffix instead of the notes.
                NotificationPanel panel = createModificationItem(document);
                panel.setTitle(strings[13]);
                panel.setMessage(document.getAccountAndTime() + strings[2]);
                panel.setPrevTooltip(strings[20]);
                item = panel;
                break;
            }
            case FINALIZE_VALIDATION:
            {
                NotificationPanel panel = createModificationItem(document);
                panel.setTitle(strings[11]);
                item = panel;
                break;
            }
            // Logs an error and leaves item null, so callers must handle a null view.
            default:
                AppLog.logger.error(strings[9]);
        }
        return item;
    }

    /**
     * A plain message panel with the document name between two fixed texts; no buttons are wired.
     */
    private MessagePanel createHeader(NameMapping document) {
        MessagePanel result = new MessagePanel(context.getWidgetFactory());
        String message = strings[4] + document.getName() + strings[18];
        result.setMessage(message);
        return result;
    }

    private NotificationPanel createPreviewItem(NameMapping document) {
        String title = strings[1];
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        // Both navigation buttons are hidden, so only the third button remains; it opens a
        // document dialog, and the dialog's result is discarded.
        result.getNextButton().setVisible(false);
        result.getPrevButton().setVisible(false);
        result.addThirdListener(e ->
        {
            DocumentDialog dialog = new DocumentDialog(context.getFrame(),
                    AppPaths2.getInstance(), document, true);
            dialog.showAndGetResult();
        });
        result.setMessage(message);
        return result;
    }

    private NotificationPanel createRefusalItem(NameMapping document) {
        String title = strings[16] + document.getName();
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        result.getNextButton().setVisible(false);
        result.setMessage(message);
        // The prev button gets the listener built by ItemTaskFactory, which is given a callback
        // that dismisses this panel; the lambda can use result because it is an effectively final
        // local.
        result.addPrevListener(ItemTaskFactory.createListener(document, context, () -> context.getWidgetFactory().dismiss(result, true)));
        result.setPrevTooltip(strings[7]);
        result.getNextButton().setVisible(false);
        result.getThirdButton().setVisible(false);
        return result;
    }

    private NotificationPanel createDeletionItem(NameMapping document) {
        String title = Messages.get(strings[12], document.getName());
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        result.getNextButton().setVisible(false);
        result.getPrevButton().setVisible(false);
        result.setMessage(message);
        // The third button deletes the document's file; a failed delete is logged with the file
        // name and the exception text.
        result.addThirdListener(e ->
        {
            try {
                Files.delete(document.getPath());
            } catch (IOException fe) {
                if (AppLog.logger != null) AppLog.logger.error(strings[19] + document.getPath().getFileName() + "\n" + fe.toString());
            }
            // Refresh and dismiss run after the delete attempt whether it succeeded or not, so the
            // document list always reloads and the panel always closes.
            context.getDocuments().refresh();
            context.getWidgetFactory().dismiss(result, true);
        });
        result.setThirdTooltip(Messages.get(strings[10]));
        result.getNextButton().setVisible(false);
        result.getPrevButton().setVisible(false);
        return result;
    }

    private NotificationPanel createValidationItem(@NotNull NameMapping document) {
        String title = Messages.get(strings[8]);
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        // Next applies IGNORE and prev applies SUBSCRIBE; each applies its operation and then
        // dismisses, so one click resolves the panel.
        ActionListener ignoreL = e ->
        {
            context.getDocuments().apply(document, ItemOperation.IGNORE);
            context.getWidgetFactory().dismiss(result, true);
        };
        result.setNextTooltip(Messages.get(strings[6]));
        result.addNextListener(ignoreL);
        ActionListener subscribeL = e ->
        {
            context.getDocuments().apply(document, ItemOperation.SUBSCRIBE);
            context.getWidgetFactory().dismiss(result, true);
        };
        result.setPrevTooltip(Messages.get(strings[5]));
        result.addPrevListener(subscribeL);
        result.setMessage(message);
        // The third button is hidden, so only the two choices above can be clicked.
        result.getThirdButton().setVisible(false);
        return result;
    }


    private NotificationPanel createShareItem(NameMapping document) {
        String title = Messages.get(strings[3]);
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        // Next only dismisses and leaves the document unchanged.
        ActionListener openL = e ->
        {
            context.getWidgetFactory().dismiss(result, true);
        };
        // This tooltip is set on the whole panel, not on a button.
        result.setToolTipText(Messages.get(strings[0]));
        result.addNextListener(openL);
        // The prev listener applies UPDATE to the document before dismissing.
        ActionListener ignoreL = e ->
        {
            context.getDocuments().apply(document, ItemOperation.UPDATE);
            context.getWidgetFactory().dismiss(result, true);
        };
        result.addPrevListener(ignoreL);
        // The third button is hidden, leaving next and prev as the only actions.
        result.getThirdButton().setVisible(false);
        result.setMessage(message);
        return result;
    }

    private NotificationPanel createModificationItem(@NotNull NameMapping document) {
        String title = Messages.get(strings[15]);
        String subTitle = document.getName();
        String accountAndTime = document.getAccountAndTime();
        String message = document.getNotes();
        NotificationPanel result = new NotificationPanel(context.getWidgetFactory());
        result.setTitle(title);
        result.setSubtitle(subTitle);
        result.setCount(accountAndTime);
        // Next dismisses without touching the document, and prev applies IGNORE first; both remove
        // the panel through the widget factory.
        ActionListener openL = e ->
        {
            context.getWidgetFactory().dismiss(result, true);
        };
        result.setNextTooltip(Messages.get(strings[14]));
        result.addNextListener(openL);
        ActionListener ignoreL = e ->
        {
            context.getDocuments().apply(document, ItemOperation.IGNORE);
            context.getWidgetFactory().dismiss(result, true);
        };
        result.setPrevTooltip(Messages.get(strings[17]));
        result.addPrevListener(ignoreL);
        result.setMessage(message);
        result.getThirdButton().setVisible(false);
        return result;
    }

}
