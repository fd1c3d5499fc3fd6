/*
 * Shows a point item with a photo-viewer button, bound to the provider's SHOW_PHOTO_VIEWER
 * property, above the point-item body fields it inherits.
 */
package properties;

import unnamed.Messages;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import object.obj3d.points.RvPhotoItem;

import util.components.ButtonFeatures;

public class PM_RvPhotoItem extends PM_RvPointBaseItem {

	@Override
	public List<IFieldDescriptor> getBodyFields(IRvPropertyProvider provider) {

		RvConstraints.Mig migButton = null;

		ButtonFeatures ftPhoto = new ButtonFeatures(new Messages("RvPhotoPanel.visionneuse1", "..."),//
				Messages.NONE, (String) null, 0, IProperty.EditableState.ENABLED, true, JButton.class);

		List<IFieldDescriptor> subs = new ArrayList<>();

		subs.add(new PM_ButtonFieldDescriptor(Messages.NONE, RvPhotoItem.PhotoProperty.SHOW_PHOTO_VIEWER, provider, ftPhoto, migButton));

		// The inherited fields are appended after the button, so the photo button is always listed
		// first.
		subs.addAll(super.getBodyFields(provider));

		return subs;

	}

}
