package util.components;

import unnamed.Messages;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import properties.IProperty;

/**
 * What a button shows and does, for the panel that builds it: caption, tooltip, icon (and the
 * icons of its states), icon size, editable state, whether the caption is shown, its class, its
 * group of toggles, whether it starts selected, and its action.
 */
public class ButtonFeatures
{
	public final Messages caption;
	public final String icon;
	public final ActionListener action;
	public final Messages tooltip;
	public final List<String> iconStates;
	public final int size;
	public final IProperty.EditableState editable;
	public final boolean bWithText;
	public final Class<? extends AbstractButton> componentClass;
	public final ButtonGroup group;
	public final Boolean selected;

	public ButtonFeatures(Messages caption, String icon, ActionListener action)
	{
		this(caption, Messages.NONE, icon, null, 0, IProperty.EditableState.ENABLED, true, JButton.class, null, null, action);
	}

	public ButtonFeatures(Messages caption, Messages tooltip, String icon, int size, IProperty.EditableState editable, boolean bWithText,
			Class<? extends AbstractButton> componentClass)
	{
		this(caption, tooltip, icon, null, size, editable, bWithText, componentClass, null, null, null);
	}

	public ButtonFeatures(Messages caption, Messages tooltip, String icon, List<String> iconStates, int size, IProperty.EditableState editable,
			boolean bWithText, Class<? extends AbstractButton> componentClass, ButtonGroup group, Boolean selected, ActionListener action)
	{
		this.caption = caption;
		this.tooltip = tooltip;
		this.icon = icon != null || iconStates == null || iconStates.isEmpty() ? icon : iconStates.get(0);
		this.iconStates = iconStates;
		this.size = size;
		this.editable = editable;
		this.bWithText = bWithText;
		this.componentClass = componentClass;
		this.group = group;
		this.selected = selected;
		this.action = action;
	}

	/** The icons of the states of a button: normal, then selected */
	public static List<String> createIconStates(String... icons)
	{
		return List.of(icons);
	}

	/** The button these features describe, enabled when they are, with its action */
	public AbstractButton createComponent()
	{
		AbstractButton b;
		try
		{
			b = componentClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			b = new JButton();
		}
		decorate(b, caption, icon == null || icon.contains("/") ? icon : "icons/" + icon + ".png", tooltip, size, bWithText);
		b.setEnabled(editable == IProperty.EditableState.ENABLED);
		if (group != null)
			group.add(b);
		if (selected != null)
			b.setSelected(selected);
		if (action != null)
			b.addActionListener(action);
		return b;
	}

	/** A button showing the first of iconStates, found under folder with suffix */
	public static JButton createButton(Messages caption, List<String> iconStates, String folder, String suffix, ActionListener action,
			Messages tooltip, int size)
	{
		JButton b = new JButton();
		decorate(b, caption, iconStates.isEmpty() ? null : folder + iconStates.get(0) + suffix, tooltip, size, true);
		if (action != null)
			b.addActionListener(action);
		return b;
	}

	/** Sets the icon (at size pixels), text and tooltip; without its icon the button shows its caption, else its tooltip */
	private static void decorate(AbstractButton b, Messages caption, String iconPath, Messages tooltip, int size, boolean bWithText)
	{
		URL url = iconPath == null ? null : ButtonFeatures.class.getClassLoader().getResource(iconPath);
		if (url != null)
		{
			ImageIcon icon = new ImageIcon(url);
			b.setIcon(size > 0 ? new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH)) : icon);
		}
		String text = caption == null ? "" : caption.toString();
		String tip = tooltip == null ? "" : tooltip.toString();
		b.setText(url != null && !bWithText ? "" : text.isEmpty() && url == null ? tip : text);
		b.setToolTipText(tip.isEmpty() ? null : tip);
	}
}
