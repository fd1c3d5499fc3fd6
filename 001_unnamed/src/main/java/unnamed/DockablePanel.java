package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DockablePanel extends DockableBase {
    private static final String[] strings;

    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0015';
        int position = -1;
        int key = 7;
        boolean lastPart = false;
        // The packed text holds length-prefixed segments; a second packed text follows with another key.
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            String segment = packed.substring(position, position + segmentLength);
            decoded[count++] = decode(segment, key);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0005';
            position = -1;
            key = 106;
            lastPart = true;
        }
        strings = decoded;
    }

    // Each character is XOR-ed with the key and a mask that repeats every seven characters.
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @NotNull public ContentModel getContent() {
        return getContext().getContentModel();
    }

    @NotNull
    public ContentModel getView() {
        return getContent();
    }

    //These are the default position and actions of the dockable component.

    @Override
    protected final DefaultDockActionSource createActionSource()
    {
        DefaultDockActionSource actions =
                new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT_OF_ALL));
        return actions;
    }

    public DockablePanel(@NotNull AppContext4 context, Path dragDockPath) {
        super(context, dragDockPath);
        setLayout(new BorderLayout());
        initialize();
        buildLayout();
        DefaultDockActionSource actions = createActionSource();
        if (!Feature.TOUCH_SCREEN.isEnabled()) {
            addOpenAction(actions);
        }
        setActionOffers(actions);
    }

    private void buildLayout() {
        JPanel panel = new JPanel(new BorderLayout());
        //The search panel is only shown when not in touch-screen mode.
        if (!Feature.TOUCH_SCREEN.isEnabled()) {
            SearchPanel sc = new SearchPanel(getContext().getEventBus(), getContext().getSearchIndex());
            sc.setTable(getContext().getContentModel());
            getView().setSearchPanel(sc);
            panel.add(sc, strings[6]);
        }
        JScrollPane scrollPane = new JScrollPane(getView());
        getView().setHorizontalScrollEnabled(true);
        panel.add(scrollPane, strings[4]);
        add(panel);
        setTitleText(Messages.get(strings[7]));
    }

    private void addOpenAction(DefaultDockActionSource actions) {
        SimpleButtonAction send = new SimpleButtonAction();
        send.setText(Messages.get(strings[0]));
        send.setIcon(IconLoader.load(strings[3], strings[2], 14));
        ActionListener sendListener = (ev) -> {
            ProjectState state = getContent().getSelectedProject();
            if (state == null) return;
            state.openSource(AppContext.getInstance().getDefaultTarget(), null, null, true);
        };
        send.addActionListener(sendListener);
        actions.add(send);
    }

    @Override
    protected java.nio.file.Path getStoragePath() {
        return Paths.get(strings[5], strings[1]);
    }

    @NotNull @Override
    public Component getViewComponent() {
        return getContent();
    }
}
