package unnamed;

import annotations.Nullable;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A panel that shows a titled message and a list of items, and tells its presenter when they change.
 */
public interface MessageView {

    void setMessageIndex(int index);

    int getMessageIndex();

    MessageKind getType();

    void setMessage(String message);

    void setTitle(String title);

    String getTitle();

    JPanel applyState(ViewKind mode);

    void refresh();

    AbstractButton getIconButton();

    List<String> getItems();

    void addItem(String item);

    void addItems(String[] items);

    void removeItem(String item);

    void removeItems(String[] items);

    void notifyPresenter();

    void setDetails(String details, String caption);

    @Nullable
    Accessory getAccessory();

    /** Shows an information message (a {@link TextSink} reports through it). */
    default void info(@Nullable String message) {
        setMessage(message);
    }
}
