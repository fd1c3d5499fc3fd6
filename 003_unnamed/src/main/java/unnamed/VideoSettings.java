/*
 * Holds the renderer's video settings as static fields and converts them to and from a key/value
 * settings map. `store` writes the current static values into the instance's `PropertyMap`, mostly
 * as strings. `load` fills the same map from up to three layered files, or from a caller-supplied
 * stream, then parses the entries back into these statics and into `Application`, `ShadowConfig`,
 * `CameraConfig`, `LightingConfig`, `PowerProfile` and other shared static state. Slider values in
 * -100..100 are mapped to scale, gamma and brightness floats by paired `to`/`from` helpers, and
 * three snapshot arrays let `restoreDefaults` return those floats to their last loaded values.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class VideoSettings
{
	/**
	 * When true, `getShadowDistance` and `getShadowCascades` return the `Alt` pair (100/20 by
	 * default) instead of 50/12.
	 */
	public static boolean useAltSize = false;
	public static boolean vsync = false;
	public static boolean fullscreenEnabled = false;
	public static boolean windowed = false;
	public static boolean ready = true;
	/**
	 * These flags copy `Application`'s value once, when this class is initialised; afterwards
	 * `load` assigns both this field and the matching `Application` field in one chained
	 * statement, so the two stay equal only through `load`.
	 */
	public static boolean textures = Application.textures;
	public static boolean lighting = Application.lighting;
	public static boolean reflections = Application.reflections;
	public static boolean motionBlurEnabled = Application.motionBlur;
	public static boolean bloom = Application.bloom;
	public static boolean ssao = Application.ssao;
	public static boolean hdr = Application.hdr;
	public static boolean shadows = Application.shadows;
	public static boolean antialias = Application.antialias;
	public static boolean particlesEnabled = Application.particles;
	public static boolean depthOfField = Application.depthOfField;
	public static boolean ambientOcclusion = Application.ambientOcclusion;
	public static boolean softShadows = Application.softShadows;
	public static boolean anisotropicEnabled = Application.anisotropic;
	public static boolean tessellation = Application.tessellation;
	public static boolean tonemap = Application.tonemap;
	public static boolean sharpenEnabled = Application.sharpen;
	public static boolean ssr = Application.ssr;
	public static boolean lensFlare = Application.lensFlare;
	public static boolean grass = Application.grass;
	public static boolean foliage = Application.foliage;
	public static boolean decals = true;
	public static boolean mipmaps = true;
	public static boolean tripleBuffer = true;
	/**
	 * Starts at `HIGH`. It is written only through `setQuality`, which rejects null, so
	 * `getQuality` can return it without a check.
	 */
	@NotNull
	private static QualityLevel quality = QualityLevel.HIGH;
	public static boolean vignette = true;
	public static boolean filtering = true;
	/**
	 * Mirrors `ShadowConfig.enabled` at class init; `load` writes both at once.
	 */
	public static boolean shadowSoft = ShadowConfig.enabled;
	public static boolean pcss = true;
	public static boolean autoExposure = false;
	public static boolean taa = true;
	public static boolean fxaa = true;
	public static boolean smaa = true;
	public static boolean ssaoOn = true;
	public static boolean nightMode = false;
	public static boolean lowPower = false;
	public static boolean vsyncAdaptive = true;
	/**
	 * Primary and alternate shadow distance/cascade values; `useAltSize` picks which pair the
	 * getters return.
	 */
	public static int shadowDistance = 50;
	public static int shadowCascades = 12;
	public static int shadowDistanceAlt = 100;
	public static int shadowCascadesAlt = 20;
	public static boolean highDpi = false;
	public static boolean debugHud = false;
	public static boolean widescreen = true;
	public static boolean mirror = true;
	public static boolean hideUi = false;
	public static float gamma = 0.0F;
	public static Color tint = Color.GREEN;
	public static boolean showFps = false;
	/**
	 * Two colour ranges, each defaulting to the full 0..255 span; their values are copied into
	 * `colorState` by `load`.
	 */
	public static int colorMin0 = 0;
	public static int colorMax0 = 255;
	public static int colorMin1 = 0;
	public static int colorMax1 = 255;
	/**
	 * Slider-backed floats: the `scale`/`offset` A values use `toScale` (slider/100), the B values
	 * and `brightness` use `toGamma`/`toBrightness`, so 0/1/1 all correspond to slider position 0.
	 */
	public static float scaleA = 0.0F;
	public static float offsetA = 0.0F;
	public static float scaleB = 1.0F;
	public static float offsetB = 1.0F;
	/**
	 * Same 2.0 that `toScale` and `fromScale` use as a literal.
	 */
	public static final float SCALE_FACTOR = 2.0F;
	public static float brightness = 1.0F;
	/**
	 * Same 5.0 that `toBrightness` returns at slider 100 and `fromBrightness` treats as its upper
	 * bound.
	 */
	public static final float MAX_SCALE = 5.0F;
	public static CameraMode lookMode = CameraMode.LOOKAT;
	/**
	 * Snapshot arrays built from the field values at class init, because the fields above are
	 * initialised first in textual order: colours {0,255,0,255}, scales {0,1,1}, offsets {0,1}.
	 * `load` overwrites them with the parsed values and `restoreDefaults` copies them back into
	 * the fields.
	 */
	private static final int[] colorState = new int[] {colorMin0, colorMax0, colorMin1, colorMax1};
	private static final float[] scaleState = new float[] {scaleA, scaleB, brightness};
	private static final float[] offsetState = new float[] {offsetA, offsetB};
	private static final int MODE_ONE = 1;
	private static final int MODE_THREE = 3;
	public static final boolean DEBUG_MODE = false;
	public static boolean dirty = false;
	public static int frameCap = 500;
	public static float lodBias = 1.6F;
	public static float viewDistance = 25.0F;
	public static boolean useAdvanced = false;
	/**
	 * Per-instance map shared by `store`, `load` and `readFile`; all three write into it, and
	 * `load` reads from it afterwards.
	 */
	private PropertyMap settings = new PropertyMap();
	/**
	 * Reset at the start of each `readFile` call, so it only reports whether the most recently
	 * tried path existed.
	 */
	private boolean hasFile = false;
	private boolean fileLoaded = false;
	/**
	 * Assigned at the end of the static block from the same table entry that `load` and
	 * `saveToFile` resolve as the user-level settings file name.
	 */
	public static final String configFileName;
	private static final String[] strTable;

	/**
	 * Calls `store` so the map already holds the current static values before any `load`.
	 */
	public VideoSettings(Application app) {
		this.store(app);
	}

	/**
	 * Puts each current setting into the map under its table key. Most values are turned into
	 * strings with `String.valueOf`, a few go in as boxed `Boolean`, `Double`, `Integer` or
	 * `Float`, and float sliders are saved as integer positions via `fromScale`/`fromGamma`.
	 */
	public void store(Application app) {
		this.settings.put(strTable[165], "");
		this.settings.put(strTable[58], String.valueOf(vsync));
		this.settings.put(strTable[28], String.valueOf(decals));
		this.settings.put(strTable[106], String.valueOf(vignette));
		this.settings.put(strTable[105], String.valueOf(tripleBuffer));
		this.settings.put(strTable[8], String.valueOf(textures));
		this.settings.put(strTable[76], String.valueOf(lighting));
		this.settings.put(strTable[190], String.valueOf(reflections));
		this.settings.put(strTable[80], String.valueOf(motionBlurEnabled));
		this.settings.put(strTable[60], String.valueOf(bloom));
		this.settings.put(strTable[6], String.valueOf(ssao));
		this.settings.put(strTable[175], String.valueOf(hdr));
		this.settings.put(strTable[150], String.valueOf(shadows));
		this.settings.put(strTable[187], String.valueOf(filtering));
		this.settings.put(strTable[166], String.valueOf(antialias));
		this.settings.put(strTable[103], String.valueOf(particlesEnabled));
		this.settings.put(strTable[197], String.valueOf(depthOfField));
		this.settings.put(strTable[132], String.valueOf(ambientOcclusion));
		this.settings.put(strTable[32], String.valueOf(softShadows));
		this.settings.put(strTable[19], String.valueOf(anisotropicEnabled));
		this.settings.put(strTable[93], String.valueOf(tessellation));
		this.settings.put(strTable[131], String.valueOf(tonemap));
		this.settings.put(strTable[37], String.valueOf(sharpenEnabled));
		this.settings.put(strTable[146], String.valueOf(grass));
		this.settings.put(strTable[56], String.valueOf(foliage));
		this.settings.put(strTable[26], String.valueOf(ssr));
		this.settings.put(strTable[142], String.valueOf(lensFlare));
		Diagnostics[] diagnostics = Constants.getDiagnostics();
		this.settings.put(strTable[108], String.valueOf(shadowSoft));
		this.settings.put(strTable[88], String.valueOf(autoExposure));
		this.settings.put(strTable[143], String.valueOf(nightMode));
		this.settings.put(strTable[95], String.valueOf(lowPower));
		this.settings.put(strTable[24], String.valueOf(vsyncAdaptive));
		this.settings.put(strTable[130], String.valueOf(mipmaps));
		// The quality level is saved by enum name; `load` turns a name back into a `QualityLevel`
		// through `Converters.toEnum`.
		this.settings.put(strTable[51], String.valueOf(getQuality().name()));
		this.settings.put(strTable[23], String.valueOf(taa));
		this.settings.put(strTable[47], String.valueOf(fxaa));
		this.settings.put(strTable[161], String.valueOf(smaa));
		this.settings.put(strTable[128], String.valueOf(ssaoOn));
		this.settings.put(strTable[91], String.valueOf(ShadowConfig.mapSize));
		this.settings.put(strTable[144], String.valueOf(ShadowQuality.get(false)));
		this.settings.put(strTable[85], String.valueOf(ShadowQuality.get(true)));
		this.settings.put(strTable[81], String.valueOf(shadowDistance));
		this.settings.put(strTable[75], String.valueOf(shadowCascades));
		this.settings.put(strTable[83], String.valueOf(shadowDistanceAlt));
		this.settings.put(strTable[43], String.valueOf(shadowCascadesAlt));
		this.settings.put(strTable[184], String.valueOf(colorMin0));
		this.settings.put(strTable[86], String.valueOf(colorMax0));
		// Saved as slider integers: with the defaults, `offsetA` 0.0 gives `fromScale` 0 and
		// `offsetB` 1.0 gives `fromGamma` round(100*(1-1)) = 0.
		this.settings.put(strTable[42], String.valueOf(fromScale(offsetA)));
		this.settings.put(strTable[173], String.valueOf(fromGamma(offsetB)));
		this.settings.put(strTable[154], String.valueOf(colorMin1));
		this.settings.put(strTable[30], String.valueOf(colorMax1));
		this.settings.put(strTable[14], String.valueOf(fromScale(scaleA)));
		this.settings.put(strTable[183], String.valueOf(fromGamma(scaleB)));
		this.settings.put(strTable[168], String.valueOf(fromGamma(brightness)));
		this.settings.put(strTable[109], Boolean.valueOf(highDpi));
		this.settings.put(strTable[159], Boolean.valueOf(debugHud));
		this.settings.put(strTable[208], ScreenConfig.setting);
		this.settings.put(strTable[174], String.valueOf(mirror));
		// These four values come from the application's preferences with fallbacks of 0.1 or 10.0
		// when the preference is absent.
		this.settings.put(strTable[48], Double.valueOf(app.getPrefs().getDouble(strTable[102], 0.1D)));
		this.settings.put(strTable[188], Double.valueOf(app.getPrefs().getDouble(strTable[64], 0.1D)));
		this.settings.put(strTable[118], Double.valueOf(app.getPrefs().getDouble(strTable[9], 10.0D)));
		this.settings.put(strTable[191], Double.valueOf(app.getPrefs().getDouble(strTable[21], 10.0D)));
		this.settings.put(strTable[123], Integer.valueOf(EditableItem.savedValue));
		this.settings.put(strTable[29], Float.valueOf(CameraConfig.speed));
		this.settings.put(strTable[194], Integer.valueOf(CameraConfig.minDistance));
		this.settings.put(strTable[151], Integer.valueOf(CameraConfig.maxDistance));
		this.settings.put(strTable[124], Integer.valueOf(LightingConfig.samples));
		this.settings.put(strTable[156], Integer.valueOf(LightingConfig.resolution));
		this.settings.put(strTable[111], Double.valueOf(LightingConfig.bias));
		this.settings.put(strTable[182], Boolean.valueOf(GroupItem2.enabled));
		this.settings.put(strTable[38], String.valueOf(widescreen));
		this.settings.put(strTable[98], String.valueOf(hideUi));
		this.settings.put(strTable[113], String.valueOf(gamma));
		// stored as "red green blue", split on spaces when loading
		this.settings.put(strTable[87], String.valueOf(tint.getRed() + " " + tint.getGreen() + " " + tint.getBlue()));
		this.settings.put(strTable[202], String.valueOf(showFps));
		if(diagnostics == null) {
			Diagnostics.reset(new int[5]);
		}

	}

	/**
	 * Reads settings into the map in order: the config-root file, then the workspace settings
	 * file, then either the user-root file (when `stream` is null) or the given stream. It then
	 * parses map entries back into static state. Any exception while parsing stops the remaining
	 * assignments, shows an error dialog and logs the path and stack trace; fields already
	 * assigned before the failure keep their new values.
	 */
	public void load(Application app, @Nullable InputStream stream) {
		Diagnostics[] diagnostics = Constants.getDiagnostics();
		String failedLine = null;
		int failedLineNumber = 0;
		// `path` is reassigned before each read, so the error message names the last path that was
		// attempted.
		Path path = AppPaths2.instance().getConfigRoot().resolve(strTable[72]);

		try {
			// A missing file is only logged by `readFile`, so absent layers do not abort the load.
			this.readFile(path, strTable[206], strTable[82]);
			path = Workspace.get().getSettings().getDirectory().resolve(strTable[3]);
			Log.debug(strTable[172] + path, new Object[0]);
			this.readFile(path, strTable[192], strTable[79]);
			// With no stream, the user-level file under the user root is read; a supplied stream
			// replaces that file as the last source.
			if(stream == null) {
				path = AppPaths2.instance().getUserRoot().resolve(strTable[3]);
				Log.logger.info(strTable[141] + path);
				this.readFile(path, strTable[193], strTable[179]);
				if(diagnostics == null) {
					Log.debug(strTable[152], new Object[0]);
					NumberParser.readStream(stream, this.settings, strTable[133]);
				}
			} else {
				Log.debug(strTable[152], new Object[0]);
				NumberParser.readStream(stream, this.settings, strTable[133]);
			}

			// An unrecognised name falls back to `MEDIUM` through the `toEnum` default; a missing
			// name leaves the current quality in place for the legacy branch below.
			String qualityName = Converters.convert(this.settings.get(strTable[68]), String.class, false);
			if(qualityName != null) {
				setQuality(Converters.toEnum(QualityLevel.class, qualityName, QualityLevel.MEDIUM));
			}

			// older files only carry the two quality flags
			if(qualityName == null || diagnostics == null) {
				Log.info(strTable[104]);
				// `setHighQuality` runs after `setMediumQuality` and always sets `HIGH` or `NONE`,
				// so the result of this block depends on the second flag.
				setMediumQuality(Boolean.parseBoolean((String)this.settings.get(strTable[13])));
				setHighQuality(Boolean.parseBoolean((String)this.settings.get(strTable[145])));
				Object legacyValue = this.settings.get(strTable[185]);
				if(legacyValue instanceof String) {
					Log.warn(strTable[46] + (String)legacyValue);
				}
			}

			// `Boolean.parseBoolean` returns false for a missing (null) entry. A non-string value
			// fails the `(String)` cast with `ClassCastException`, which lands in the catch below.
			vsync = Boolean.parseBoolean((String)this.settings.get(strTable[62]));
			decals = Boolean.parseBoolean((String)this.settings.get(strTable[169]));
			vignette = Boolean.parseBoolean((String)this.settings.get(strTable[186]));
			tripleBuffer = Boolean.parseBoolean((String)this.settings.get(strTable[57]));
			filtering = Boolean.parseBoolean((String)this.settings.get(strTable[147]));
			vsync = Boolean.parseBoolean((String)this.settings.get(strTable[62]));
			// Each chained assignment sets the local mirror and the `Application` field to the
			// same parsed value.
			textures = Application.textures = Boolean.parseBoolean((String)this.settings.get(strTable[84]));
			lighting = Application.lighting = Boolean.parseBoolean((String)this.settings.get(strTable[5]));
			reflections = Application.reflections = Boolean.parseBoolean((String)this.settings.get(strTable[121]));
			motionBlurEnabled = Application.motionBlur = Boolean.parseBoolean((String)this.settings.get(strTable[55]));
			bloom = Application.bloom = Boolean.parseBoolean((String)this.settings.get(strTable[137]));
			ssao = Application.ssao = Boolean.parseBoolean((String)this.settings.get(strTable[120]));
			hdr = Application.hdr = Boolean.parseBoolean((String)this.settings.get(strTable[107]));
			// Shadows are switched on regardless of any stored value.
			Application.shadows = true;
			shadows = true;
			antialias = Application.antialias = Boolean.parseBoolean((String)this.settings.get(strTable[44]));
			particlesEnabled = Application.particles = Boolean.parseBoolean((String)this.settings.get(strTable[52]));
			depthOfField = Application.depthOfField = Boolean.parseBoolean((String)this.settings.get(strTable[70]));
			ambientOcclusion = Application.ambientOcclusion = Boolean.parseBoolean((String)this.settings.get(strTable[181]));
			softShadows = Application.softShadows = Boolean.parseBoolean((String)this.settings.get(strTable[97]));
			anisotropicEnabled = Application.anisotropic = Boolean.parseBoolean((String)this.settings.get(strTable[139]));
			tessellation = Application.tessellation = Boolean.parseBoolean((String)this.settings.get(strTable[153]));
			tonemap = Application.tonemap = Boolean.parseBoolean((String)this.settings.get(strTable[189]));
			sharpenEnabled = Application.sharpen = Boolean.parseBoolean((String)this.settings.get(strTable[54]));
			grass = Application.grass = Boolean.parseBoolean((String)this.settings.get(strTable[170]));
			foliage = Application.foliage = Boolean.parseBoolean((String)this.settings.get(strTable[163]));
			ssr = Application.ssr = Boolean.parseBoolean((String)this.settings.get(strTable[73]));
			lensFlare = Application.lensFlare = Boolean.parseBoolean((String)this.settings.get(strTable[199]));
			shadowSoft = ShadowConfig.enabled = Boolean.parseBoolean((String)this.settings.get(strTable[100]));
			autoExposure = Boolean.parseBoolean((String)this.settings.get(strTable[167]));
			nightMode = Boolean.parseBoolean((String)this.settings.get(strTable[59]));
			lowPower = Boolean.parseBoolean((String)this.settings.get(strTable[45]));
			vsyncAdaptive = Boolean.parseBoolean((String)this.settings.get(strTable[125]));
			highDpi = Boolean.parseBoolean((String)this.settings.get(strTable[4]));
			// Only overwritten when the key exists, so a file without it keeps the current
			// `debugHud`.
			if(this.settings.contains(strTable[136])) {
				debugHud = Boolean.parseBoolean((String)this.settings.get(strTable[136]));
			}

			mipmaps = Boolean.parseBoolean((String)this.settings.get(strTable[201]));
			// These four use the map's two-argument `get`, so an absent key parses the given
			// default string instead of yielding false.
			taa = Boolean.parseBoolean(this.settings.get(strTable[180], strTable[135]));
			fxaa = Boolean.parseBoolean(this.settings.get(strTable[17], strTable[160]));
			smaa = Boolean.parseBoolean(this.settings.get(strTable[148], strTable[160]));
			ssaoOn = Boolean.parseBoolean(this.settings.get(strTable[92], strTable[50]));
			// The current value is passed as the default, so a missing key leaves the distance or
			// cascade count unchanged. A present but non-numeric value throws
			// `NumberFormatException` into the catch.
			shadowDistance = Integer.parseInt(this.settings.get(strTable[39], String.valueOf(shadowDistance)));
			shadowCascades = Integer.parseInt(this.settings.get(strTable[78], String.valueOf(shadowCascades)));
			shadowDistanceAlt = Integer.parseInt(this.settings.get(strTable[101], String.valueOf(shadowDistanceAlt)));
			shadowCascadesAlt = Integer.parseInt(this.settings.get(strTable[71], String.valueOf(shadowCascadesAlt)));
			// Unlike the lines above, these have no default: a missing key passes null to
			// `Integer.parseInt`, which throws and ends the load at this point.
			ShadowConfig.mapSize = Integer.parseInt((String)this.settings.get(strTable[96]));
			ShadowQuality.set(false, Integer.parseInt((String)this.settings.get(strTable[36])));
			ShadowQuality.set(true, Integer.parseInt((String)this.settings.get(strTable[116])));
			// `CameraMode.valueOf` throws `IllegalArgumentException` for an unknown name, which is
			// handled by the catch; a missing key skips the block and keeps `lookMode`.
			String modeName = this.settings.get(strTable[0], (String)null);
			if(modeName != null) {
				CameraMode mode = CameraMode.valueOf(modeName);
				Log.info(strTable[94], modeName);
				// The stored mode is used only when `Platform.isAvailable()` and the mode is not
				// `NOP`; otherwise the mode falls back to `LOOKAT`.
				if(Platform.isAvailable() && mode != CameraMode.NOP) {
					Log.debug(strTable[11], new Object[0]);
					lookMode = mode;
					if(diagnostics == null) {
						Log.debug(strTable[164], new Object[0]);
						lookMode = CameraMode.LOOKAT;
					}
				} else {
					Log.debug(strTable[164], new Object[0]);
					lookMode = CameraMode.LOOKAT;
				}
			}

			ScreenConfig.setting = this.settings.get(strTable[196], ScreenConfig.setting);
			mirror = Boolean.parseBoolean((String)this.settings.get(strTable[31]));
			colorMin0 = Integer.parseInt((String)this.settings.get(strTable[77]));
			colorMax0 = Integer.parseInt((String)this.settings.get(strTable[204]));
			// The file stores integer slider positions. For example, 50 becomes `toScale` 0.5 for
			// `offsetA` and `toGamma` 1.5 for `offsetB`.
			int offsetASlider = Integer.parseInt((String)this.settings.get(strTable[65]));
			int offsetBSlider = Integer.parseInt((String)this.settings.get(strTable[12]));
			offsetA = toScale(offsetASlider);
			offsetB = toGamma(offsetBSlider);
			colorMin1 = Integer.parseInt((String)this.settings.get(strTable[134]));
			colorMax1 = Integer.parseInt((String)this.settings.get(strTable[25]));
			int scaleASlider = Integer.parseInt((String)this.settings.get(strTable[40]));
			int scaleBSlider = Integer.parseInt((String)this.settings.get(strTable[205]));
			int brightnessSlider = Integer.parseInt((String)this.settings.get(strTable[110]));
			scaleA = toScale(scaleASlider);
			scaleB = toGamma(scaleBSlider);
			// Brightness uses its own asymmetric curve: slider 50 gives 1 + 4*0.5 = 3.0, and -50
			// gives 0.5.
			brightness = toBrightness(brightnessSlider);
			// Refreshes the snapshots so a later `restoreDefaults` returns to the values just
			// loaded, not to the class-init defaults.
			colorState[0] = colorMin0;
			colorState[1] = colorMax0;
			colorState[2] = colorMin1;
			colorState[3] = colorMax1;
			scaleState[0] = scaleA;
			scaleState[1] = scaleB;
			scaleState[2] = brightness;
			offsetState[0] = offsetA;
			offsetState[1] = offsetB;
			// These keys and the widescreen key match the lines `writeEntries` emits, so a saved
			// file round-trips through these setters.
			app.setFirstLimit(this.settings.get(strTable[33], 10.0D), false);
			app.setSecondLimit(this.settings.get(strTable[53], 10.0D), false);
			app.setFirstStep(this.settings.get(strTable[61], 0.1D), false);
			app.setSecondStep(this.settings.get(strTable[127], 0.1D), false);
			EditableItem.savedValue = this.settings.get(strTable[22], EditableItem.savedValue);
			CameraConfig.speed = this.settings.get(strTable[115], CameraConfig.speed);
			CameraConfig.minDistance = this.settings.get(strTable[171], CameraConfig.minDistance);
			CameraConfig.maxDistance = this.settings.get(strTable[140], CameraConfig.maxDistance);
			LightingConfig.samples = this.settings.get(strTable[10], LightingConfig.samples);
			LightingConfig.resolution = this.settings.get(strTable[90], LightingConfig.resolution);
			LightingConfig.bias = this.settings.get(strTable[157], LightingConfig.bias);
			// Each profile value keeps its current setting when its key is absent.
			PowerProfile.POWERFUL.setFirst(this.settings.get(strTable[177], PowerProfile.POWERFUL.getFirst()));
			PowerProfile.POWERFUL.setSecond(this.settings.get(strTable[178], PowerProfile.POWERFUL.getSecond()));
			PowerProfile.POWERFUL.setThird(this.settings.get(strTable[99], PowerProfile.POWERFUL.getThird()));
			PowerProfile.MEDIUM.setFirst(this.settings.get(strTable[200], PowerProfile.MEDIUM.getFirst()));
			PowerProfile.MEDIUM.setSecond(this.settings.get(strTable[15], PowerProfile.MEDIUM.getSecond()));
			PowerProfile.MEDIUM.setThird(this.settings.get(strTable[67], PowerProfile.MEDIUM.getThird()));
			PowerProfile.SMALL.setFirst(this.settings.get(strTable[129], PowerProfile.SMALL.getFirst()));
			PowerProfile.SMALL.setSecond(this.settings.get(strTable[198], PowerProfile.SMALL.getSecond()));
			PowerProfile.SMALL.setThird(this.settings.get(strTable[119], PowerProfile.SMALL.getThird()));
			GroupItem2.enabled = this.settings.get(strTable[63], GroupItem2.enabled);
			widescreen = this.settings.get(strTable[69], widescreen);
			hideUi = Boolean.parseBoolean((String)this.settings.get(strTable[126]));
			gamma = NumberParser.toFloat(this.settings.get(strTable[114], "")).floatValue();
			// Expects "red green blue". An empty value or one that does not split into exactly
			// three space-separated parts leaves `tint` unchanged, and an unparsable part becomes
			// 0.
			String tintText = this.settings.getString(strTable[41]);
			if(!Converters.isEmpty(tintText)) {
				String[] parts = tintText.trim().split(" ");
				if(parts.length == 3) {
					int red = NumberParser.parseInt(parts[0].trim(), Integer.valueOf(0)).intValue();
					int green = NumberParser.parseInt(parts[1].trim(), Integer.valueOf(0)).intValue();
					int blue = NumberParser.parseInt(parts[2].trim(), Integer.valueOf(0)).intValue();
					// `java.awt.Color` throws `IllegalArgumentException` for components outside
					// 0..255, which ends the load in the catch below.
					tint = new Color(red, green, blue);
				}
			}

			frameCap = this.settings.get(strTable[18], frameCap);
			lodBias = this.settings.get(strTable[162], lodBias);
			viewDistance = this.settings.get(strTable[16], viewDistance);
			useAdvanced = this.settings.get(strTable[138], false);
			showFps = Boolean.parseBoolean((String)this.settings.get(strTable[158]));
			// The refresh interval defaults to 250 when the key is missing.
			RefreshConfig.setInterval(this.settings.get(strTable[34], 250));
		} catch (Exception e) {
			// `failedLine` and `failedLineNumber` are never updated inside the try, so the message
			// carries their initial values.
			String message = Messages.get(strTable[7], new Object[0]) + path + strTable[195] + failedLineNumber + strTable[27] + failedLine + "";
			String title = Messages.get(strTable[112], new Object[0]);
			JFrame frame = null;
			if(Application.current() != null) {
				frame = Application.current().getFrame();
			}

			// Message type 0 is `JOptionPane.ERROR_MESSAGE`; the parent frame is null when there
			// is no current application.
			JOptionPane.showMessageDialog(frame, message, title, 0);
			Log.warn(strTable[203] + path + strTable[155] + failedLineNumber + strTable[89] + failedLine + "");
			Log.warn(Log.stackTrace(e));
		}

		Log.debug(strTable[49], new Object[0]);
		Log.debug(strTable[35], new Object[0]);
		// Logs every key and value in the map at debug level after loading, whether or not the
		// load failed.
		Object[] keys = this.settings.keys();
		int index = 0;
		boolean skipCheck = diagnostics == null;

		while(skipCheck || index < keys.length) {
			Object key = keys[index];
			Log.debug(String.format(strTable[2], key, this.settings.get(key)), new Object[0]);
			if(key.equals(strTable[149]) && this.settings.get(key).equals(strTable[160])) {
				Log.debug(strTable[1], new Object[0]);
			}

			index++;
			skipCheck = false;
		}

		if(Diagnostics.isActive() != null) {
			Constants.setDiagnostics(new Diagnostics[5]);
		}
	}

	/**
	 * Reads one file into the shared map if it exists, logging `foundMessage` or `missingMessage`
	 * followed by the path. It returns `NumberParser.read`'s result, or null for a missing file.
	 */
	private String readFile(Path path, String foundMessage, String missingMessage) {
		String result = null;
		this.hasFile = false;
		File file = path.toFile();
		if(file.exists()) {
			this.hasFile = true;
			Log.debug(foundMessage + path, new Object[0]);
			result = NumberParser.read(file, this.settings);
		} else {
			Log.warn(missingMessage + path);
		}

		return result;
	}

	/**
	 * Closing the `PrintWriter` also closes the caller's stream. `PrintWriter` reports write
	 * failures only through `checkError`, so none surface here.
	 */
	public static void save(Application app, OutputStream stream) {
		try(PrintWriter writer = new PrintWriter(stream)) {
			writeEntries(app, writer);
		}
	}

	/**
	 * Writes to the same user-root file that `load` reads when no stream is given. Failing to open
	 * it is logged rather than thrown.
	 */
	public static void saveToFile(Application app) {
		Path path = AppPaths2.instance().getUserRoot().resolve(strTable[3]);

		try(FileWriter fileWriter = new FileWriter(path.toFile());
			PrintWriter writer = new PrintWriter(fileWriter)) {
			writeEntries(app, writer);
		} catch (IOException e) {
			String trace = Log.stackTrace(e);
			Log.warn(strTable[122] + trace);
		}
	}

	/**
	 * Emits five "key<separator>value" lines: the two limits (default 10.0), the two steps
	 * (default 0.1) and the widescreen flag (default true), all read from the application's
	 * preferences.
	 */
	public static void writeEntries(Application app, PrintWriter writer) {
		String separator = strTable[117];
		double firstLimit = app.getPrefs().getDouble(strTable[20], 10.0D);
		writer.println(strTable[33] + separator + firstLimit);
		double secondLimit = app.getPrefs().getDouble(strTable[66], 10.0D);
		writer.println(strTable[53] + separator + secondLimit);
		double firstStep = app.getPrefs().getDouble(strTable[74], 0.1D);
		writer.println(strTable[61] + separator + firstStep);
		double secondStep = app.getPrefs().getDouble(strTable[176], 0.1D);
		writer.println(strTable[127] + separator + secondStep);
		boolean widescreenPref = app.getPrefs().getBoolean(strTable[69], true);
		writer.println(strTable[69] + separator + widescreenPref);
		// Closes the writer, and with it the underlying stream or file writer, before the caller's
		// try-with-resources closes it again.
		writer.close();
	}

	/**
	 * Copies the snapshot arrays back into the colour, scale, brightness and offset fields. Before
	 * any `load`, these are the class-init values such as 0/255 and 0/1/1.
	 */
	public static void restoreDefaults() {
		colorMin0 = colorState[0];
		colorMax0 = colorState[1];
		colorMin1 = colorState[2];
		colorMax1 = colorState[3];
		scaleA = scaleState[0];
		scaleB = scaleState[1];
		brightness = scaleState[2];
		offsetA = offsetState[0];
		offsetB = offsetState[1];
	}

	/**
	 * Moves a scale slider one step and shifts its gamma partner by the same step. With a non-null
	 * diagnostics array, `first` selects `scaleA`/`scaleB`, otherwise `offsetA`/`offsetB`.
	 * Example: `scaleA` 0.5 is slider 50, increasing gives 51 (0.51), delta is 1, and `scaleB` 1.0
	 * (slider 0) becomes slider 1, or 1.01.
	 */
	public static void adjustScale(boolean increase, boolean first) {
		Diagnostics[] diagnostics = Constants.getDiagnostics();
		int previous;
		if(first) {
			previous = fromScale(scaleA);
			if(diagnostics == null) {
				previous = fromScale(offsetA);
			}
		} else {
			previous = fromScale(offsetA);
		}

		int value = previous;
		if(increase) {
			value++;
			if(diagnostics == null) {
				value--;
			}
		} else {
			value--;
		}

		// Clamp to the slider range -100..100; at a bound the step has no effect, so `delta` ends
		// up 0.
		if(value < -100) {
			value = -100;
		}

		if(value > 100) {
			value = 100;
		}

		if(first) {
			scaleA = toScale(value);
			if(diagnostics == null) {
				offsetA = toScale(value);
			}
		} else {
			offsetA = toScale(value);
		}

		int delta = value - previous;
		// The gamma partner only moves when the scale actually changed.
		if(delta != 0) {
			int gammaValue = (first ? fromGamma(scaleB) : fromGamma(offsetB)) + delta;
			if(gammaValue < -100) {
				gammaValue = -100;
			}

			if(gammaValue > 100) {
				gammaValue = 100;
			}

			// Gamma slider 0 is skipped: moving from 1 with delta -1 gives 0, which is replaced by
			// -1 (0.99 after `toGamma`).
			if(gammaValue == 0.0F) {
				gammaValue = delta;
			}

			if(first) {
				scaleB = toGamma(gammaValue);
				if(diagnostics != null) {
					return;
				}
			}

			offsetB = toGamma(gammaValue);
		}

	}

	/**
	 * Steps the brightness slider by 3 and clamps it to -100..100. For example, 1.0 is slider 0,
	 * increasing gives 3, and `toBrightness` returns 1 + 4*0.03 = 1.12, while decreasing gives
	 * 0.97.
	 */
	public static void adjustBrightness(boolean increase) {
		Diagnostics[] diagnostics = Constants.getDiagnostics();
		int value = fromBrightness(brightness);
		if(increase) {
			value += 3;
			if(diagnostics == null) {
				value -= 3;
			}
		} else {
			value -= 3;
		}

		if(value > 100) {
			value = 100;
		}

		if(value < -100) {
			value = -100;
		}

		brightness = toBrightness(value);
	}

	/**
	 * Returns the alternate distance when `useAltSize` is set: 100 instead of 50 by default.
	 */
	public static int getShadowDistance() {
		if(useAltSize) {
			return shadowDistanceAlt;
		}

		return shadowDistance;
	}

	/**
	 * Same selection as `getShadowDistance`, for the cascade count: 20 instead of 12 by default.
	 */
	public static int getShadowCascades() {
		if(useAltSize) {
			return shadowCascadesAlt;
		}

		return shadowCascades;
	}

	/**
	 * slider*2/200 equals slider/100, so -100..100 maps to -1.0..1.0; for example, 25 gives 0.25.
	 */
	public static float toScale(int slider) {
		return (float)slider * 2.0F / 200.0F;
	}

	/**
	 * Inverse of `toScale` with `Math.round`, so 0.25 gives round(25.0) = 25.
	 */
	public static int fromScale(float scale) {
		return Math.round(scale * 200.0F / 2.0F);
	}

	/**
	 * Maps -100..100 linearly to 0..2 around 1.0 at slider 0. An exact 0 result (slider -100) is
	 * replaced by 0.001, so the value is never zero.
	 */
	public static float toGamma(int slider) {
		float result = 1.0F * ((float)slider / 100.0F) + 1.0F;
		return result == 0.0F?0.001F:result;
	}

	/**
	 * Inverse of `toGamma`; 0.001 gives round(-99.9) = -100, so the substituted minimum
	 * round-trips to slider -100.
	 */
	public static int fromGamma(float value) {
		return Math.round(100.0F * (value - 1.0F) / 1.0F);
	}

	/**
	 * Piecewise curve: sliders at or below -100 give 0, negatives scale linearly to 0..1, 0 gives
	 * 1.0, positives scale 1..5, and 100 or above gives 5. For example, -50 gives 0.5 and 50 gives
	 * 3.0.
	 */
	public static float toBrightness(int slider) {
		if(slider >= 100) {
			return 5.0F;
		}

		if(slider <= -100) {
			return 0.0F;
		}

		if(slider == 0) {
			return 1.0F;
		}

		if(slider < 0) {
			return 1.0F + (float)slider / 100.0F;
		}

		return 1.0F + 4.0F * ((float)slider / 100.0F);
	}

	/**
	 * Inverse of `toBrightness`, using the lower segment below 1.0 and the upper one at or above
	 * it. For example, 0.5 gives -50, 3.0 gives round(200/4) = 50, and values at or past 0 or 5
	 * clamp to ±100.
	 */
	public static int fromBrightness(float value) {
		if(value >= 5.0F) {
			return 100;
		}

		if(value <= 0.0F) {
			return -100;
		}

		if(value < 1.0F) {
			return Math.round(100.0F * (value - 1.0F));
		}

		return Math.round(100.0F * (value - 1.0F) / 4.0F);
	}

	/**
	 * Delegates to `QualityLevel.matches` against `NONE` for the current level.
	 */
	public static boolean usesNoQuality() {
		return getQuality().matches(QualityLevel.NONE);
	}

	/**
	 * Maps true to `HIGH` and false to `NONE`.
	 */
	@Deprecated
	public static void setHighQuality(boolean enabled) {
		setQuality(enabled ? QualityLevel.HIGH : QualityLevel.NONE);
	}

	/**
	 * Maps true to `MEDIUM` and false to `HIGH`.
	 */
	@Deprecated
	public static void setMediumQuality(boolean enabled) {
		setQuality(enabled ? QualityLevel.MEDIUM : QualityLevel.HIGH);
	}

	@NotNull
	public static QualityLevel getQuality() {
		return quality;
	}

	/**
	 * A null level throws `NullPointerException` from `requireNonNull` and leaves the current
	 * level unchanged; otherwise the method always returns true.
	 */
	public static boolean setQuality(@NotNull QualityLevel level) {
		quality = Objects.requireNonNull(level, strTable[207]);
		return true;
	}

	/**
	 * Compares the level's base origin, whereas `isZPatch` compares `getOrigin()`.
	 */
	public static boolean isOriginalPatch() {
		return getQuality().getBaseOrigin() == PatchOrigin.ORIG;
	}

	public static boolean isZPatch() {
		return getQuality().getOrigin() == PatchOrigin.Z;
	}

	// Decodes the string table.
	static {
		// Builds the 209-entry key table that every settings key and log message in this class
		// indexes into; it runs once at class initialisation, after the field initialisers above.
		String[] table = new String[209];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0015';
		int position = -1;
		int key = 22;
		boolean lastBlock = false;

		while(true) {
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 62;
					break;
				}

				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);

			table[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}

			if(lastBlock) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			segmentLength = '\u001a';
			position = -1;
			key = 71;
			lastBlock = true;
		}

		strTable = table;
		// Exposes the same entry `load` and `saveToFile` use as the user-level file name.
		configFileName = strTable[3];
	}
}
