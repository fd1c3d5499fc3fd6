package unnamed;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ValueTextField extends ValueField<Measurement2<NumberFormatter>> {
    private Slider editor;

    private DragHandler mouseHandler = null;

    private static final String[] STRINGS;

    static {
        // decodes the string table: each chunk is XORed with a key and a position-dependent mask
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int key = 26;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\t';
            key = 4;
            lastPart = true;
            offset = -1;
        }
        STRINGS = decoded;
    }

    public UnitKind getFormatter() {
        return this.getDescriptor().getUnitKind();
    }

    public ValueValidator getValidator() {
        return this.getDescriptor().getValidator();
    }

    public ValueTextField(SliderItem descriptor) {
        super(descriptor);
    }

    @Override
    protected Measurement2<NumberFormatter> getValue() {
        Object value = this.getRawValue();
        Measurement2<NumberFormatter> measure = Measurement2.from(value);

        if (measure == null) {
            AppLog.LOG.error(STRINGS[3] + this.getSource() + STRINGS[4] + value);
        }

        return measure;
    }

    @Override
    protected void setValue(Measurement2<NumberFormatter> f) {
        if (this.editor != null) {
            this.editor.setValue(f);
        }

    }

    void selectAllText() {
        if (this.editor != null) {
            this.editor.getEditor().selectAll();
        }

    }

    public void commitEdit() {
        this.editor.commitEdit();
    }

    public void acceptValue(Measurement2<NumberFormatter> f) {
        if (f.isCompatible(this.getFormatter())) {
            this.commitValue(f);
        }
    }

    @Override
    protected SliderItem getDescriptor() {
        return (SliderItem) this.descriptor;
    }

    @Override
    public JComponent getComponent() {
        AccessState access = this.getAccess();
        boolean isReadOnly = access == AccessState.READ_ONLY;
        if (this.readOnlyField == null && isReadOnly) {
            JTextField f = new JTextField();
            this.getDescriptor().settings.applyTo(f);
            f.setEditable(false);
            this.readOnlyField = f;
            this.configureComponent(this.readOnlyField);
            return this.readOnlyField;
        }

        if (this.editor == null) {
            this.editor = new Slider(this.getValidator(), this.getDescriptor().settings, this::getValue, this::acceptValue);
            if (access == AccessState.ENABLED) {
                this.setDragEnabled(true);
            }

            this.editor.setEnabled(this.getAccess() == AccessState.ENABLED && this.getDescriptor().settings.access == AccessState.ENABLED);
        }

        return isReadOnly ? this.readOnlyField : this.editor;
    }


    private void setDragEnabled(boolean on) {
        if (this.label != null) {
            if (on) {
                if (this.mouseHandler != null) {
                    return;
                }

                this.mouseHandler = new DragHandler(this.editor, this.label);
                this.label.addMouseListener(this.mouseHandler);
                this.label.addMouseMotionListener(this.mouseHandler);
            } else {
                if (this.mouseHandler == null) {
                    return;
                }

                this.label.removeMouseListener(this.mouseHandler);
                this.label.removeMouseMotionListener(this.mouseHandler);
                this.mouseHandler = null;
            }

        }
    }

    @Override
    @Deprecated
    protected void refresh(UpdateReason flag) {
        super.refresh(flag);
        AccessState access = this.getAccess();
        if (access != AccessState.READ_ONLY) {
            this.editor.refreshState();
            this.setDragEnabled(access == AccessState.ENABLED);
        } else if (this.readOnlyField != null) {
            Measurement2 measure = (Measurement2) this.get();
            String value = measure == null ? STRINGS[0] : measure.toDisplayString();
            ((JTextField) this.readOnlyField).setText(value);
            this.setDragEnabled(false);
        }

    }

    public void applyFont(Font font) {
        this.getView().setFont(font);
    }

    @Override
    public Measurement2<NumberFormatter> getEditorValue() {
        return this.editor.getMeasure();
    }

    @Override
    public List<MenuEntry> getMenuItems() {
        List<MenuEntry> list = super.getMenuItems();
        Messages message = new Messages(STRINGS[1], this.getDescriptor().getSource().name());
        list.add(new MenuCommand(message, true, STRINGS[2], () -> {
            this.reset(1);
        }));
        return list;
    }
}
