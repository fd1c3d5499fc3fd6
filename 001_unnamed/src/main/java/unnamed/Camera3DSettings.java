package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import options.Option;

/**
 * The stored mouse settings of the 3D view: rotation speed (positive: vertical rotation inverted), zoom speed and
 * direction, walking speed and the eye height of the walker in meters.
 */
public final class Camera3DSettings {

	private static final Preferences STORE = Preferences.userNodeForPackage(Camera3DSettings.class);
	private static final List<Option> OPTIONS = new ArrayList<>();

	private Camera3DSettings() {
	}

	/** The cards of further settings of this group that the settings page shows. */
	public static List<Option> getOptions() {
		return OPTIONS;
	}

	public static String getTitle() {
		return "3D";
	}

	public static int getRotationSpeed() {
		return STORE.getInt(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D.name(), -5);
	}

	public static void setRotationSpeed(int speed) {
		STORE.putInt(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D.name(), speed);
	}

	public static int getZoomSpeed() {
		return STORE.getInt(CameraOption.MOUSE_ZOOM_SPEED_IN_3D.name(), 5);
	}

	public static void setZoomSpeed(int speed) {
		STORE.putInt(CameraOption.MOUSE_ZOOM_SPEED_IN_3D.name(), speed);
	}

	public static boolean isZoomInverted() {
		return STORE.getBoolean(CameraOption.MOUSE_ZOOM_CONTROL_INVERT_IN_3D.name(), false);
	}

	public static void setZoomInverted(boolean inverted) {
		STORE.putBoolean(CameraOption.MOUSE_ZOOM_CONTROL_INVERT_IN_3D.name(), inverted);
	}

	public static double getLinearSpeed() {
		return STORE.getDouble(CameraOption.LINEAR_SPEED_3D.name(), 1.0);
	}

	public static void setLinearSpeed(double speed) {
		STORE.putDouble(CameraOption.LINEAR_SPEED_3D.name(), speed);
	}

	public static double getEyeHeight() {
		return STORE.getFloat(CameraOption.HEIGHT_HUMAN_METERS.name(), 1.7f);
	}

	public static void setEyeHeight(float meters) {
		STORE.putFloat(CameraOption.HEIGHT_HUMAN_METERS.name(), meters);
	}
}
