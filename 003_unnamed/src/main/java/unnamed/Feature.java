package unnamed;

/**
 * The program's features. A feature is enabled when the licence in use includes it or the run switches it on.
 */
public enum Feature {
	EVAL, SMART_ONLY, ProtectedProjectReading, MSCREATOR, SafeMode, POCFeatures,
	TOUCH_SCREEN, MSCREATOR_SCAN, PLATINE_DETECTION, DEMOL_VIEW, MY4D_EXTENDED, RFTAG, ExportFormat_STEP, DEMOL_EDIT, DebugMode,
	CloudSegmentation, VolumeObjectCreation, UHDMode, ObjectConstruction, AutoDetection, view3D;

	private boolean enabled;

	public boolean isEnabled() {
		return enabled || isIncluded();
	}

	public void set(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return whether the licence in use includes the feature
	 */
	public boolean isIncluded() {
		LicenceSettings licence = AppContext.current().getSettings();
		return licence != null && licence.hasFeature(this);
	}

	/** The feature as the export window lists it: available when it is enabled. */
	public boolean isAvailable() {
		return isEnabled();
	}

	/** @return whether one of the features is enabled */
	public static boolean anyEnabled(Feature... features) {
		for (Feature feature : features)
			if (feature.isEnabled())
				return true;
		return false;
	}

	public String getName() {
		return name();
	}

	/** The feature's name, as a status text. */
	public String getValue() {
		return name();
	}

	public String getDescription() {
		return name();
	}
}
