package unnamed;

import java.util.EnumMap;
import java.util.Map;

/** A named set of camera settings that the settings page applies at once. */
public class ViewMode {

	private final String name;
	private final Map<CameraOption, String> values = new EnumMap<>(CameraOption.class);

	public ViewMode(String name) {
		this.name = name;
	}

	public Map<CameraOption, String> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return name;
	}
}
