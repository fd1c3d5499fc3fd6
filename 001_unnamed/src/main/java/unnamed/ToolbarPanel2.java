/*
 * A dockable properties panel whose constructor builds its components, a toolbar, a device buffer
 * and its action offers in a fixed sequence. The toolbar extends the inherited one with a
 * separator and two buttons, wired to PrimaryButtonAction and SecondaryButtonAction, each given
 * this panel. Title, description, storage path and button texts all come from the static string
 * table, and settings are read from SettingsStore on every call.
 */
package unnamed;

import bibliothek.util.Path;

import annotations.NotNull;

import java.nio.file.Paths;
import java.util.List;

import javax.swing.JToolBar;

public class ToolbarPanel2 extends AbstractPropertiesDockable {
    /**
     * Setup runs in initialize only after the super constructor returns, so the superclass never
     * sees a half-built toolbar from this class.
     */
    public ToolbarPanel2(@NotNull AppContext4 context, @NotNull Path iconDir, @NotNull PropertyMap properties) {
        super(context, iconDir, properties);
        initialize(properties);
    }

    /**
     * The order matters: imaging and deviceBuffer are assigned before layoutComponents runs, and
     * action offers are set only after the layout step.
     */
    protected final void initialize(PropertyMap properties) {
        createComponents();
        configureComponents();
        imaging = createToolBar();
        deviceBuffer = createDeviceBuffer(properties);
        layoutComponents();
        setActionOffers(createActionSource());
    }

    @Override
    protected java.nio.file.Path getStoragePath() {
        return Paths.get(strings[1]);
    }

    @Override
    public String getTitleText() {
        return Messages.format(strings[10]);
    }

    @Override
    public String getDescription() {
        return Messages.format(strings[9]);
    }

    /**
     * Final, so the buttons added here cannot be replaced by a subclass; the separator comes
     * first, then the primary button, then the secondary one, which fixes their order on the
     * toolbar.
     */
    @Override
    protected final JToolBar createToolBar() {
        JToolBar toolBar = super.createToolBar();
        toolBar.add(new JToolBar.Separator());
        addPrimaryButtons(toolBar);
        addSecondaryButtons(toolBar);
        return toolBar;
    }

    public void addPrimaryButtons(JToolBar toolBar) {
        // The action holds a reference to this panel; its second argument is passed as null.
        PrimaryButtonAction resetAction = new PrimaryButtonAction(this, null);
        Messages message = new Messages(strings[5]);
        List step1 = ButtonFactory.toList(strings[0], strings[7]);
        toolBar.add(ButtonFactory.createButton(Messages.DEFAULT, step1, strings[3], null, resetAction, message, 32));
    }

    public void addSecondaryButtons(JToolBar toolBar) {
        List step1 = ButtonFactory.toList(new String[] { strings[2] });
        Messages message = new Messages(strings[8]);
        SecondaryButtonAction listener = new SecondaryButtonAction(this, null);
        // This uses the JToolBar add overload that takes a constraints object, here a table entry,
        // unlike the primary button.
        toolBar.add(ButtonFactory.createButton(Messages.DEFAULT, step1, strings[4], null, listener, message, 32), strings[6]);
    }

    protected settings.SettingsModel getSettings() {
        return SettingsStore.getSettings();
    }

    public void onReset() {
    }

    /**
     * Filled once by the static initializer, before any constructor or getter can read it.
     */
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table in two passes
        String[] strarray = new String[11];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0011';
        int offset = -1;
        int key = 33;
        boolean secondPass = false;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            String chunk = data.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strarray[index++] = new String(chars).intern();

            // After each chunk the offset moves past it and the character there gives the next
            // chunk length; when the data runs out the loop starts a second pass with a new key
            // and length, and stops after that pass.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = ' ';
            offset = -1;
            key = 127;
        }
        strings = strarray;
    }
}
