package unnamed;

import geometry.Point33;
import geometry.SignedValue;

/** An item of the scene whose properties depend on where it stands. */
public interface Layer extends ChangeEvent2 {

	/** @return the properties as they stand at the position */
	PropertyMap resolveProperties(PropertyMap properties, Point33 position);

	/** @return the direction the layer faces */
	SignedValue getSignedValue();
}
