package settings;

/**
 * Display settings of the panoramic images: the intensity window of the grey images (0 to 255),
 * and the brightness, contrast and saturation applied to them.
 */
public class RvGraphicalSettings
{
	public static int SETTING_BWINTENSITY_MIN = 0;
	public static int SETTING_BWINTENSITY_MAX = 255;
	public static float SETTING_BWBRIGHTNESS = 0f;
	public static float SETTING_BWCONTRAST = 1f;
	public static float SETTING_BRIGHTNESS = 0f;
	public static float SETTING_CONTRAST = 1f;
	public static float SETTING_SATURATION = 1f;
}
