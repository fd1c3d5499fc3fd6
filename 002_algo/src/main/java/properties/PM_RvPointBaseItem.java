/*
 * Supplies PM_Base with the property panel of a point item. The header holds the toggles of
 * getHeaderToggleFields, which by default is the localize button built here. The body has three
 * read-only text fields for the centre coordinates, and the footer is null. The localize action
 * casts the provider to RvDEElement and asks the current app state to locate it in the main 3D
 * panel.
 */
package properties;

import unnamed.Messages;
import app.appstate.RvAppState;
import app.de.RvDEElement;
import app.de.RvDENode;
import app.deitem.RvDEItem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTextField;

import util.components.ButtonFeatures;
import util.components.RvUtilComponent;
import util.components.TextFeatures;

/**
 * Property panel of a point item: the button that shows it in the 3D view, then the coordinates
 * of its centre.
 */
public class PM_RvPointBaseItem extends PM_Base {

	@Override
	public PM_FieldSection getHeaderFields(IRvPropertyProvider provider) {
		List<IFieldDescriptor> subs = getHeaderToggleFields(provider);
		return new PM_FieldSection(null, 0, s_migHeader, subs.toArray(new IFieldDescriptor[subs.size()]));
	}

	@Override
	public List<IFieldDescriptor> getBodyFields(IRvPropertyProvider provider) {
		List<IFieldDescriptor> subs = new ArrayList<>();
		// keys and props are parallel arrays: index i pairs a caption key with its centre
		// property, so both must keep the same order and a length of three to match the loop
		// bound.
		String[] keys = {"Items.ttc.PtX", "Items.ttc.PtY", "Items.ttc.PtZ"};
		IProperty[] props = {RvDEItem.ItemProperty.CENTER_X, RvDEItem.ItemProperty.CENTER_Y, RvDEItem.ItemProperty.CENTER_Z};
		for (int i = 0; i < 3; i++) {
			Messages caption = new Messages(keys[i]);
			// The READ_ONLY state in the text features takes precedence over the provider's
			// editable state in PM_TextFieldDescriptor, so the field is enabled but not editable.
			subs.add(new PM_TextFieldDescriptor(caption, props[i], provider,
					new TextFeatures(caption, caption, IProperty.EditableState.READ_ONLY, JTextField.class), RvUtilComponent.getMigLabel()));
		}
		return subs;
	}

	@Override
	public IFieldDescriptor getFooterFields(IRvPropertyProvider provider) {
		return null;
	}

	@Override
	public PM_FieldDescriptor getLocalizeDescriptor(IRvPropertyProvider provider, IProperty.EditableState bEnabled) {
		AbstractAction actLocalize = new AbstractAction("") {
			@Override
			public void actionPerformed(ActionEvent e) {
				RvAppState appState = RvAppState.getCurrent();
				// The cast requires the provider to be an RvDEElement; any other provider throws
				// ClassCastException only when the button is pressed, not when the panel is built.
				appState.locateElementsOn3DView(appState.getMainPanel3D(), List.of((RvDEElement) provider));
			}
		};
		// bEnabled passes into the button features; the default header toggles ask for ENABLED.
		ButtonFeatures ftLocalize = new ButtonFeatures(Messages.NONE, new Messages("ContextualMenuManager.ttc.localizeElement"), null,
				ButtonFeatures.createIconStates("localize", "localize_sel"), s_sizeToggleIcon, bEnabled, false, JButton.class, null, null, actLocalize);
		return new PM_ButtonFieldDescriptor(new Messages("ContextualMenuManager.ttc.localize"), RvDENode.NodeProperty.LOCALIZE, provider, ftLocalize,
				s_migToggle);
	}
}
