package unnamed;

/** How the point renderer tells whether a node of the point tree is in view. */
public enum BoundingMode {
	BOUNDING_BOX_INTERSECTS_FRUSTUM, PROJECT_BB_BERNARD, EYE_BASED
}
