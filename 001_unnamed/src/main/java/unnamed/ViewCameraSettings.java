package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import options.Option;

/**
 * The stored mouse settings of the 2D views: how they rotate, the rotation speed (negative: right to left), zoom
 * speed and direction.
 */
public final class ViewCameraSettings {

	private static final Preferences STORE = Preferences.userNodeForPackage(ViewCameraSettings.class);
	private static final List<Option> OPTIONS = new ArrayList<>();

	private ViewCameraSettings() {
	}

	/** The cards of further settings of this group that the settings page shows. */
	public static List<Option> getOptions() {
		return OPTIONS;
	}

	public static String getTitle() {
		return "2D";
	}

	public static RotationMode getRotationMode() {
		return RotationMode.valueOf(STORE.get(CameraOption.MOUSE_ROTATION_IN_PANEL_MODE.name(), RotationMode.SMOOTH.name()));
	}

	public static void setRotationMode(RotationMode mode) {
		STORE.put(CameraOption.MOUSE_ROTATION_IN_PANEL_MODE.name(), mode.name());
	}

	public static int getRotationSpeed() {
		return STORE.getInt(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED.name(), 5);
	}

	public static void setRotationSpeed(int speed) {
		STORE.putInt(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED.name(), speed);
	}

	public static int getZoomSpeed() {
		return STORE.getInt(CameraOption.MOUSE_ZOOM_SPEED.name(), 5);
	}

	public static void setZoomSpeed(int speed) {
		STORE.putInt(CameraOption.MOUSE_ZOOM_SPEED.name(), speed);
	}

	public static boolean isZoomInverted() {
		return STORE.getBoolean(CameraOption.MOUSE_ZOOM_CONTROL_INVERT.name(), false);
	}

	public static void setZoomInverted(boolean inverted) {
		STORE.putBoolean(CameraOption.MOUSE_ZOOM_CONTROL_INVERT.name(), inverted);
	}
}
