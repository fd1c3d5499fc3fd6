/*
 * Holds one program-wide list of connected devices; getDefault returns the shared registry, and
 * getDevices hands out that mutable list itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices connected to the program.
 */
public class DeviceRegistry {

	private static final DeviceRegistry instance = new DeviceRegistry();

	private final List<Object> devices = new ArrayList<>();

	public static DeviceRegistry getDefault() {
		return instance;
	}

	public List<Object> getDevices() {
		return devices;
	}
}
