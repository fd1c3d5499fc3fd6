package util.components;

import javax.swing.JComponent;

import properties.IProperty;

import unnamed.Messages;

/**
 * What a text field of a panel of properties shows: caption, tooltip, editable state (null: that
 * of the property), the class of its component and, for numbers, the decimals and the unit.
 */
public class TextFeatures
{
	public final Messages caption;
	public final Messages tooltip;
	public final IProperty.EditableState editable;
	public final Class<? extends JComponent> componentClass;
	public final int decimals;
	public final String unit;

	public TextFeatures(Messages caption, Messages tooltip, IProperty.EditableState editable, Class<? extends JComponent> componentClass)
	{
		this(caption, tooltip, editable, componentClass, 0, null);
	}

	public TextFeatures(Messages caption, Messages tooltip, IProperty.EditableState editable, Class<? extends JComponent> componentClass, int decimals,
			String unit)
	{
		this.caption = caption;
		this.tooltip = tooltip;
		this.editable = editable;
		this.componentClass = componentClass;
		this.decimals = decimals;
		this.unit = unit;
	}
}
