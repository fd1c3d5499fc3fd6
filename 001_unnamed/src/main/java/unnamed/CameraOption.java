package unnamed;

/** The camera and mouse settings of the 2D and 3D views, each with the kind of value it takes. */
public enum CameraOption
{
	MOUSE_ROTATION_IN_PANEL_MODE(FieldKind.ENUMERATION),
	MOUSE_ROTATION_DIRECTION_SPEED(FieldKind.INTEGER),
	MOUSE_ZOOM_CONTROL_INVERT(FieldKind.BOOLEAN),
	MOUSE_ZOOM_SPEED(FieldKind.INTEGER),
	MOUSE_ROTATION_DIRECTION_SPEED_IN_3D(FieldKind.INTEGER),
	MOUSE_ZOOM_CONTROL_INVERT_IN_3D(FieldKind.BOOLEAN),
	MOUSE_ZOOM_SPEED_IN_3D(FieldKind.INTEGER),
	LINEAR_SPEED_3D(FieldKind.SCALE),
	HEIGHT_HUMAN_METERS(FieldKind.SCALE);

	private final FieldKind kind;

	CameraOption(FieldKind kind)
	{
		this.kind = kind;
	}

	public FieldKind getKind()
	{
		return kind;
	}
}
