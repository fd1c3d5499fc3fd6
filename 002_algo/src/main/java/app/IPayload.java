package app;

import event.RvContextMenuEvent;

import java.util.Collection;
import java.util.stream.Stream;

import properties.IProperty;

import util.components.popup.IRvMenuItem;

/**
 * Content that the program can show: its properties, its type name, named actions and its
 * context menu.
 */
public interface IPayload
{
	Stream<IProperty> getAllPropertiesStream();

	String contextDependentType();

	/** Runs the named action; null when it has none */
	Object invoke(String sMethod, String... sParams);

	Collection<IRvMenuItem> getContextualMenuItems(RvContextMenuEvent e);
}
