/*
 * Adapts one AudioSettings object, held in target, to several UI roles: property lookup for
 * display, a context menu, task-event handling and invocation by method name. The ItemOwner, held
 * in the field named item, is told through itemChanged whenever a removed, updated or closed task
 * event refers to the very same target instance. Menu commands capture the target, and the locate
 * command also captures the application's selection, at the moment buildMenuItems runs. Later
 * selection changes therefore do not reach commands already built. Keys, method names and format
 * strings come from the strings table that the static initializer fills.
 */
package unnamed;

import annotations.Displayed;

import java.util.ArrayList;
import java.util.List;

@Displayed
public class ItemActions implements EventHandler, SelectionTarget, MenuSource, Invoker, ItemView {

    /**
     * Returns the ItemOwner, which is kept in the field named item; the AudioSettings lives in
     * target.
     */
    public ItemOwner getOwner() {
        return item;
    }

    public AudioSettings getItem() {
        return target;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * A null target gives null; otherwise Evaluator resolves the name against the target.
     */
    @Displayed
    public Object lookupProperty(String propertyName) {
        if (target == null)
            return null;
        return Evaluator.evaluate(propertyName, target);
    }

    /**
     * Turns the looked-up value into text and gives a new empty string, not null, when nothing is
     * found.
     */
    public Object getPropertyString(String name) {
        Object value = lookupProperty(name);
        if (value != null)
            return value.toString();
        return new String("");
    }

    /**
     * A missing target and a missing property map both give null here, while getItemText gives an
     * empty string in the same cases.
     */
    public Object getItemProperty(String path) {
        if (target == null)
            return null;
        if (target.getProperties() == null)
            return null;
        return target.getProperties().getValue(path);
    }

    public String getItemText(String path) {
        if (target == null)
            return "";
        if (target.getProperties() == null)
            return "";
        return target.getProperties().getString(path);
    }

    private static final String EMPTY_TEXT = "";
    private ItemOwner item;
    private AudioSettings target;

    /**
     * The first argument becomes the owner and the second the wrapped settings; the parameter
     * named item is stored in target, not in the field item.
     */
    public ItemActions(ItemOwner prev, AudioSettings item) {
        this.item = prev;
        this.target = item;
    }

    @Override
    public List<MenuEntry> buildMenuItems(ActionContext mx) {
        List<MenuEntry> menu = new ArrayList<MenuEntry>();
        // Without a target no commands are offered, and an empty, mutable list is returned.
        if (target == null)
            return menu;
        Application renderer = target.getEventBus();
        // Read now and captured by the locate command below, so that command uses the selection
        // from the time the menu was built.
        SelectionModel selected = renderer.getSelection();
        MenuCommand removeItem;

        String label = strings[6];
        String tooltip = strings[2];

        PropertyMap props = new PropertyMap();
        props.put(strings[11], target);

        Runnable createAction = () -> {
            // GameOptions.cameraMode is read when the command runs, not when the menu is built.
            renderer.focus(target, null, false, GameOptions.cameraMode);
        };
        removeItem = new MenuCommand(new Messages(label), tooltip, createAction);
        menu.add(removeItem);

        SelectionHelper.addForElement(target, false, menu);

        // The locate command and its trailing separator appear only when there is a 3D view and
        // the selection is not null.
        if (renderer.has3dView() && selected != null) {
            String label2 = strings[5];
            String tooltip2 = strings[13];

            Runnable attachAction = () -> {
                renderer.locate(target, selected, null);
            };
            MenuCommand removeItem2 = new MenuCommand(new Messages(label2), tooltip2, attachAction);
            menu.add(removeItem2);

            menu.add(new SeparatorEntry());
        }

        if (target.isToolAvailable()) {
            String toolLabel = strings[10];

            Runnable toolAction = () -> {
                // A null result from the launcher means there is no window, so nothing is opened.
                ToolWindow centerTool = ToolLauncher.launch(target, 0.5);
                if (centerTool != null) {
                    centerTool.open();
                }
            };
            // This command is given no tooltip.
            MenuCommand removeItem4 = new MenuCommand(new Messages(toolLabel), (String) null, toolAction);

            menu.add(removeItem4);
        }

        return menu;
    }


    /**
     * Looks up the event subject in the event data, then the settings in the subject's property
     * map; any missing link ends the handler quietly. Only the identical target instance, compared
     * with !=, triggers itemChanged. The casts throw ClassCastException if the data holds values
     * of other types.
     */
    @Override
    public void onRemoved(TaskEvent e) {
        EventSubject c = (EventSubject) e.getData().get(strings[3]);
        if (c == null) return;
        PropertyMap props = c.getProperties();
        if (props == null) return;
        AudioSettings s = (AudioSettings) props.get(strings[15]);
        if (s != target) return;
        item.itemChanged(target);
    }

    @Override
    public void onCreated(TaskEvent e) {
    }

    /**
     * Same chain as onRemoved, but both lookups use different table keys than the removed and
     * closed handlers.
     */
    @Override
    public void onUpdated(TaskEvent e) {
        EventSubject c = (EventSubject) e.getData().get(strings[9]);
        if (c == null) return;
        PropertyMap props = c.getProperties();
        if (props == null) return;
        AudioSettings s = (AudioSettings) props.get(strings[16]);
        if (s != target) return;
        item.itemChanged(target);
    }

    @Override
    public void onFocused(TaskEvent e) {
    }

    /**
     * Uses the same keys as onRemoved and reacts the same way.
     */
    @Override
    public void onClosed(TaskEvent e) {
        EventSubject c = (EventSubject) e.getData().get(strings[3]);
        if (c == null) return;
        PropertyMap props = c.getProperties();
        if (props == null) return;
        AudioSettings s = (AudioSettings) props.get(strings[15]);
        if (s != target) return;
        item.itemChanged(target);
    }

    @Override
    public void onOpened(TaskEvent e) {
    }

    @Override
    public void onMoved(TaskEvent e) {
    }

    /**
     * An AudioSettings argument counts as equal only when it is the very instance wrapped here;
     * any other argument falls back to the inherited equals.
     */
    @Override
    public boolean equals(final Object b) {
        if (b instanceof AudioSettings) {
            AudioSettings t2 = (AudioSettings) b;
            if (target != t2) return false;
            return true;
        }
        return super.equals(b);
    }

    // ---- Invoker ----
    @Override
    public Object invoke(final String methodName, final String... args) {
        // With no target, every name gives an empty string and nothing is forwarded.
        if (target == null)
            return "";
        // The hash selects a candidate name, and each case still checks it with equals. On a
        // mismatch the case breaks out, so the call goes on to the target.
        switch (methodName.hashCode()) {
            case 3373707:
                if (!methodName.equals(strings[14]))
                    break;
                return target.getName();

            case 1319700408: {
                if (!methodName.equals(strings[12]))
                    break;
                double progressRatio = target.getProgressRatio();
                // Both -1 and 0 mean there is no value and give an empty string. Any other ratio
                // is scaled to a percentage, so 0.25 is formatted from 25.0.
                if (progressRatio != -1 && progressRatio != 0) {
                    // Progress uses its own format string, while share and completion use the same
                    // one.
                    return String.format(strings[1], 100 * progressRatio) + "";
                }
                return "";
            }
            case 3433509:
                if (!methodName.equals(strings[7]))
                    break;
                return target.getDisplayText(false);

            case 1600490637: {
                if (!methodName.equals(strings[4]))
                    break;
                double shareRatio = target.getShareRatio();
                if (shareRatio != -1 && shareRatio != 0) {
                    return String.format(strings[17], 100 * shareRatio) + "";
                }
                return "";
            }
            case -1715963411: {
                if (!methodName.equals(strings[0]))
                    break;
                double completionRatio = target.getCompletionRatio();
                if (completionRatio != -1 && completionRatio != 0) {
                    return String.format(strings[17], 100 * completionRatio) + "";
                }
                return "";
            }
            case 1074746414:
                if (!methodName.equals(strings[8]))
                    break;
                // Returns an Integer, 1 or 0, rather than a string like the other cases.
                return target.isToolAvailable() ? 1 : 0;
            default:
                break;
        }
        // Names with no case here, and hash matches that fail the equals check, are handled by the
        // target's own invoke.
        return target.invoke(methodName, args);
    }

    /**
     * Eighteen entries filled by the static initializer: event-data keys, method names and format
     * strings used above.
     */
    private static final String strings[];

    // Decodes the string table: each chunk is XOR-ed with a key and a 7-step mask
    static {
        final String decoded[] = new String[18];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 38;
        int position = -1;
        int key = 46;
        boolean secondSource = false;
        while (true) {
            position++;
            if (source.isEmpty()) break;
            // Every chunk after the first is preceded by a length character, which position++
            // skips.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 46;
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
            if (secondSource) {
                break;
            }
            // The second source gets a new first-chunk length and a new key before decoding
            // resumes.
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = 6;
            position = -1;
            key = 95;
        }
        strings = decoded;
    }

}
