package unnamed;

import annotations.NotNull;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

abstract class ComponentBinding<T> implements Consumer<T>, Supplier<T> {

    private AtomicBoolean busy = new AtomicBoolean(false);

    /** Indicates if being busy. */
    protected boolean isBusy() {return busy.get();}

    /** Sets the state. */
    protected void setBusy(boolean busy) {this.busy.set(busy);}

    /** Returns the accessor of the context. */
    public final RowContext getAccessor() {return context.getContext();}

    /** The binding context, never {@code null}. */
    @NotNull
    protected final FieldItem context;

    /** Returns the context. */
    protected FieldItem getContext() {return context;}

    /** Plain Constructor */
    protected ComponentBinding(final @NotNull FieldItem context) {
        if (context == null) throw new IllegalArgumentException(messages[9]);
        this.context = context;
    }

    /**
     * Triggers update of the component's tool tip and enabled state.
     */
    @Deprecated
    protected void refresh(final UpdateReason callback) {
        final String preset = getDisplayText();
        final JComponent component = getComponent();
        component.setToolTipText(CollectionUtils.isEmpty(preset)?null:preset);
        final AccessState state = getState();
        final boolean enabled = state == AccessState.ENABLED;
        component.setEnabled(enabled);
    }

    /**
     * Returns the component, creating it and triggering a refresh when called for the first time.
     */
    public JComponent getComponent() {
        if (component == null) {
            component = createComponent();
            final ComponentWatcher watcher = new ComponentWatcher(this);
            component.addAncestorListener(watcher);
            component.addComponentListener(watcher);
            refresh(null);
        }
        return component;
    }

    /** Holder of the component. */
    private JComponent component;

    protected JComponent view;

    /**
     * Invoked to create and return the associated component.
     */
    protected abstract JComponent createComponent();

    public static final String title, description;

    /**
     * Describes the specified index.
     * @param i The index.
     */
    String describeIndex(final int i) {return messages[11] + i;}

    /**
     * Creates a new specification.
     */
    protected ComponentSpec createSpec() {return new MigConstraints();}

    /**
     * Returns the action type as declared by the context.
     */
    protected final FieldKind getActionType() {return context.getKind();}

    /**
     * Returns the action, the component and model is related with.
     */
    protected final EntrySource getTarget() {return context.getSource();}

    /**
     * Returns the messages of the context, or a named value of the target's name if they are missing.
     */
    @NotNull
    protected Messages getValue() {
        final Messages preset = getContext().getCaption();
        if (CollectionUtils.isMissing(preset, true)) return new NamedValue(getTarget().name());
        return preset;
    }

    /**
     * Returns the text shown as tool tip, taken from the context's fallback messages or derived from the target.
     */
    protected String getDisplayText() {
        final String preset = getContext().getToolTip();
        if (CollectionUtils.isMissing(preset, true)) {
            String current = "".intern();
            final EntrySource target = getTarget();
            if (target instanceof NamedBinding) {
                final NamedBinding binding = (NamedBinding)target;
                current = binding.getElement().getName();
                if (CollectionUtils.isEmpty(current)) {
                    final Object value = getAccessor().read(binding);
                    if (value == null || value.toString().isEmpty()) return binding.getDefault().toString();
                    current = getAccessor().read(binding).toString();
                }
            }
            return CollectionUtils.isEmpty(current)?getTarget().name():current;
        }
        return preset;
    }

    /**
     * Sets the value to the display.
     * @param value The value.
     */
    protected abstract void update(T value);

    /**
     * Does just forward to the {@code commit} method and is used to implement the {@code Consumer} interface.
     */
    @Override
    public final void accept(final T value) {commit(value);}

    /**
     * Converts the specified value and sets it to the display unless busy.
     * @param value The value.
     */
    public final synchronized void commit(final T value) {
        if (isBusy()) return;
        try {
            setBusy(true);
            final T model = toModel(value);
            update(model);
        } finally {
            setBusy(false);
        }
    }

    /**
     * Returns the value of the component as of its current state and implements the {@code get} method required by
     * the {@code Supplier} interface.
     */
    @Override
    public final T get() {return createValue();}

    /**
     * Reads the display and returns the value it expresses.
     */
    protected abstract T createValue();

    /**
     * Returns the value to be applied by {@code applyCurrent()}.
     */
    public abstract T readValue();

    /**
     * Returns the raw value of the current target as read by the accessor.
     */
    protected final Object getRawValue() {return getAccessor().read(getTarget());}

    /**
     * Converts the given value before it is passed to {@code update(T)}.
     * Default implementation does not do any transformation.
     * @param value The value.
     */
    T toModel(final T value) {return value;}

    /**
     * Converts the given value to a value to be written by the accessor.
     * Default implementation does not do any transformation.
     * @param value The value.
     */
    Object toStorage(final T value) {return value;}

    /**
     * Applies the value returned by {@code readValue()}.
     */
    protected final void applyCurrent() {apply(readValue());}

    /**
     * Pushes the specified value to the underlying accessor.
     * @param value The value.
     */
    protected final synchronized void apply(final T value) {
        final Diagnostics[] notices = ComponentSpec.getModels();
        if (isBusy()) {
            return;
        }
        try {
            setBusy(true);
            if (getActionType().accepts(value)) {
                final EntrySource action = getTarget();
                final RowContext accessor = getAccessor();
                final Object current = accessor.read(action);
                if (CollectionUtils.equalValues(current, value)) return;
                final Object proxy = toStorage(value);
                accessor.write(getTarget(), proxy, true);
                if (notices == null) return;
            }
            if (getActionType() == FieldKind.HYPERPATH) return;
            AppLog.logger.error(messages[1] + context.getSource() + messages[7] + getActionType() + messages[3] + value);
        } catch (Exception | Error cause) {
            AppLog.logger.error(AppLog.withCause(cause, messages[4] + context.getSource() + messages[10]));
        } finally {
            setBusy(false);
        }
    }

    /** Returns the state as declared by the context. */
    protected AccessState getState() {return getAccessor().getAccessState(getTarget(), this);}

    protected void bindMouse(final Component component) {
        component.removeMouseListener(mouseHandler);
        component.addMouseListener(mouseHandler);
    }

    /** Refreshes the component when notified. */
    final Observer observer = (observable, arg) -> refresh(null);

    protected final MouseListener mouseHandler = new MouseHandler(this);

    /**
     * Collects the items of the group's members and commits them.
     * @return {@code false} if there are no items.
     */
    protected final boolean collect(final Group group) {
        AppLog.logger.debug(messages[8]);
        final Diagnostics[] notices = ComponentSpec.getModels();
        final List<ComponentBinding> requested = group.getMembers();
        final List<MenuEntry> store = new ArrayList<>();
        boolean skipCheck = notices != null;
        for (final Iterator<ComponentBinding> i = requested.iterator(); skipCheck || i.hasNext(); ) {
            skipCheck = false;
            final List<MenuEntry> list = i.next().getItems();
            if (list == null) continue;
            store.addAll(list);
        }
        if (store.isEmpty()) return false;
        final ActionContext committer = new ActionContext(Lists.copy(store), group);
        committer.execute();
        return true;
    }

    public List<MenuEntry> getItems() {return new ArrayList<>(0);}

    /** A group of bindings whose menu items are committed together. */
    public static class Group {
        private final List<ComponentBinding> members = new ArrayList<>();

        public List<ComponentBinding> getMembers() {return members;}
    }

    /** Shows the menu entries of a binding when its component is asked for its context menu. */
    static class MouseHandler extends MouseAdapter {
        private final ComponentBinding<?> binding;

        MouseHandler(final ComponentBinding<?> binding) {this.binding = binding;}

        @Override
        public void mousePressed(final MouseEvent e) {
            if (e.isPopupTrigger()) new ActionContext(e.getComponent(), binding, e.getX(), e.getY()).show(binding.getItems());
        }

        @Override
        public void mouseReleased(final MouseEvent e) {mousePressed(e);}
    }

    /**
     * Copies the formatted raw value to the system clipboard.
     */
    protected void copyToClipboard(final int key) {
        final Object value = getAccessor().read(getTarget());
        final StringSelection selection = new StringSelection(String.format(messages[6], value));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }

    protected boolean pasteFromClipboard() {
        final String raw = (String) Clipboard2.get(DataFlavor.stringFlavor);
        final boolean done = getAccessor().write(getTarget(), raw, true);
        if (!done) AppLog.logger.error(messages[5]);
        return done;
    }

    /** Splits a literal into length-prefixed parts, unmasks them and stores them from the given index on. */
    private static int unpack(final String raw, int size, final int key, final String[] target, int index) {
        int pos = 0;
        while (true) {
            if (raw.isEmpty()) return index;
            target[index++] = decode(raw.substring(pos, pos + size), key);
            pos += size;
            if (pos >= raw.length()) return index;
            size = raw.charAt(pos++);
        }
    }

    /** Unmasks a literal by XOR with the key and a rotating table. */
    private static String decode(final String raw, final int key) {
        final int[] masks = {78, 81, 19, 45, 20, 52, 18};
        final char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = (char)(chars[i] ^ (key ^ masks[i % 7]));
        return new String(chars).intern();
    }

    static {
        final String[] parts = new String[12];
        final int count = unpack("", 24, 57, parts, 0);
        unpack("", 3, 110, parts, count);
        messages = parts;
        description = parts[2];
        title = parts[0];
    }

    private final static String[] messages;

}
