/*
 * Builds the property-panel fields for a selection of several elements. The header holds the
 * toggle fields, a collapsable section with read-only counts of selected and impacted elements,
 * and a delete button that appears only when the selection can be deleted. A separate localize
 * button finds the elements in the 3D view or through showElementsInPov. There are no body fields
 * and no footer. The header casts the provider to RvDEMultiElements, so it must be given that
 * type.
 */
package properties;

import unnamed.Messages;
import app.appstate.RvAppState;
import app.de.RvDEElement;
import app.de.RvDENode;
import app.project.RvProjectManager;
import app.site.RvSiteStructurePov;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTextField;

import object.misc.RvDEMultiElements;

import util.components.ButtonFeatures;
import util.components.RvUtilComponent;
import util.components.TextFeatures;

public class PM_RvDEElements extends PM_Base {

	@Override
	public PM_FieldSection getHeaderFields(IRvPropertyProvider prov) {

		// Both count fields share this DISABLED state, so they only display the values the
		// provider reports.
		IProperty.EditableState editable = IProperty.EditableState.DISABLED;
		
		Messages textSelectedElements = new Messages("PM_RvDEElements.ttc.selectedElements");
		
		List<IFieldDescriptor> subs = new ArrayList<>(25);

		subs.addAll(getHeaderToggleFields(prov));
		
		List<IFieldDescriptor> vPrinciple = new ArrayList<>();
		
		vPrinciple.add(new PM_TextFieldDescriptor(textSelectedElements, //
				RvDEMultiElements.ElementsProperty.COUNTSELECTED, prov, //
				new TextFeatures(null,textSelectedElements, editable, JTextField.class),//
				RvUtilComponent.getMigLabel()));

		RvUtilComponent.getTwoSideBySideInterior();

		Messages textImpactedElements = new Messages("PM_RvDEElements.ttc.impactedElements");
		
		vPrinciple.add(new PM_TextFieldDescriptor(textImpactedElements, RvDEMultiElements.ElementsProperty.COUNTIMPACTED,
				prov, new TextFeatures(textImpactedElements, textImpactedElements, editable,//
						JTextField.class), //
				RvUtilComponent.getMigLabel()));

		RvUtilComponent.getTwoSideBySideInterior();
		// The principle section is made collapsable, with its state held in a new AtomicBoolean
		// that starts false.
		subs.add(new PM_FieldSection(new Messages("PM_RvBase.ttc.principle"), vPrinciple).collapsable(new AtomicBoolean(false)));
		
		// The delete button's features are computed once, here, from the provider through
		// DELETE_ELEMENTS.
		if (((RvDEMultiElements) prov).selectedElementsDeleteable()) {
			subs.add(new PM_ButtonFieldDescriptor(Messages.NONE, DELETE_ELEMENTS, prov, //
					DELETE_ELEMENTS.getValue((RvDEMultiElements) prov), null));
		}
		
		IFieldDescriptor[] descriptors = subs.toArray(new IFieldDescriptor[subs.size()]);
		
		return new PM_FieldSection(null, 0, s_migHeader, descriptors);
	}

	/**
	 * The reader builds a size-32 delete button that is read-only when the item is locked. The
	 * writer performs the deletion. The last function maps a locked item to DISABLED and an
	 * unlocked one to ENABLED.
	 */
	private static final PropertyRW<RvDEMultiElements, ButtonFeatures> DELETE_ELEMENTS = IRvPropertyProvider.createSimpleReadWrite(//
			TypeField.BUTTON, "DELETE_ELEMENTS", //
			item -> {
				ButtonFeatures btnFeatures = new ButtonFeatures(new Messages("PM_RvDEElements.ttc.deleteElements"), //
						new Messages("PM_RvDEElements.ttc.deleteElements.tooltip"), //
						(String) null, //
						32, (item).isLocked() ? IProperty.EditableState.READ_ONLY : IProperty.EditableState.ENABLED,//
						true, JButton.class);
				return btnFeatures;
			}, //
			(prov, value) -> {
				// The written value is ignored; pressing the button hands the provider's orphan
				// items and groups to the shared helper.
				PM_Helper.deleteElements(prov.getOrphanItems(), prov.getOrphanGroups());

			}, //
			(item) -> (item.isLocked() ? IProperty.EditableState.DISABLED : IProperty.EditableState.ENABLED));

	@Override
	public PM_FieldDescriptor getLocalizeDescriptor(IRvPropertyProvider provider, IProperty.EditableState bEnabled) {

		// The action does nothing unless the provider is an RvDEMultiElements.
		Action actLocalize = new AbstractAction("") {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (provider instanceof RvDEMultiElements) {
				RvDEMultiElements provE = (RvDEMultiElements) provider;

				RvAppState appState = RvAppState.getCurrent();

				// With no project, or a project whose flat locator list is empty, the elements are
				// located in the main 3D panel. Otherwise they go to showElementsInPov with the
				// project related to the first element.
				if (RvAppState.ifCurrentTest(RvAppState::isNoProject) ||
							(RvProjectManager.getCurrent().getAllLocatorsFlatList(true).isEmpty()))
					appState.locateElementsOn3DView(appState.getMainPanel3D(), provE.getElements());
				else
					appState.showElementsInPov(provE.getElements(), provE.getElements().get(0).getRelatedProject());
							

			}
		}
	};
	List<String> vLocalizeIcons = ButtonFeatures.createIconStates( "localize", "localize_sel");


	Messages tr=Messages.NONE;
			
	Messages tooltip=new Messages("ContextualMenuManager.ttc.localizeElement");		

	// The button has the two localize icon states at toggle size, and its enabled state comes from
	// the caller's bEnabled.
	ButtonFeatures ftLocalize=new ButtonFeatures(tr, tooltip, null, vLocalizeIcons, s_sizeToggleIcon,bEnabled, false, JButton.class, null,null, actLocalize);
	
	// RvSiteStructurePov providers get the layout-specific label; all others get the generic one.
	String sKey = provider instanceof RvSiteStructurePov ? "ContextualMenuManager.ttc.localize3DOnLayout" : "ContextualMenuManager.ttc.localize";

	return new PM_ButtonFieldDescriptor(new Messages(sKey), RvDENode.NodeProperty.LOCALIZE, provider, ftLocalize,s_migToggle);

}

	/**
	 * All fields live in the header, so the body is an empty list.
	 */
	@Override
	public List<IFieldDescriptor> getBodyFields(IRvPropertyProvider provider) {

		List<IFieldDescriptor> subs = new ArrayList<>();

		return subs;
	}

	@Override
	public IFieldDescriptor getFooterFields(IRvPropertyProvider provider) {

		return null;
	}

}
