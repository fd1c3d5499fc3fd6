package util.components;

import unnamed.Messages;

import java.awt.event.ActionListener;

/**
 * What a button of a list of buttons shows and does, for the panel that builds them.
 */
public class ButtonFeatures
{
	public final Messages caption;
	public final String icon;
	public final ActionListener action;

	public ButtonFeatures(Messages caption, String icon, ActionListener action)
	{
		this.caption = caption;
		this.icon = icon;
		this.action = action;
	}
}
