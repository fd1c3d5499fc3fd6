package util.appearance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jogamp.java3d.Appearance;

/**
 * The Java3D appearances of the items, one by name (such as "PHOTO ICON SELECTED"), shared by the
 * shapes that use it. Stand-in: the views of this program draw with Swing, so no canvas holds
 * its own appearances and the appearances keep their defaults.
 */
public class RvBasicAppearanceManager
{
	private static final Map<String, Appearance> s_appearances = new ConcurrentHashMap<>();

	/** The appearance named key for the shapes of canvas */
	public static Appearance getAppearance(String key, Object canvas)
	{
		return s_appearances.computeIfAbsent(key, k -> new Appearance());
	}
}
