package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows the groups a choice field offers by the field's text of each, indented by their depth when asked. */
public class GroupListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final ComboBoxField<?> field;
	private final boolean indent;

	public GroupListRenderer(ComboBoxField<?> field, boolean indent) {
		this.field = field;
		this.indent = indent;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
		String text = ((ChoiceItem) field.getDescriptor()).format(value);
		if (indent && index >= 0 && value instanceof Group group)
			text = "  ".repeat(group.getLevel()) + text;
		return super.getListCellRendererComponent(list, text, index, selected, focused);
	}
}
