package unnamed;

/** Checks, at the start of a scan tool, that the licence in use includes the tool's feature. */
final class LicenseNotifier {
	private LicenseNotifier() {
	}

	static boolean check(AppContext context, Feature feature) {
		LicenceSettings licence = context.getSettings();
		return licence != null && licence.hasFeature(feature);
	}
}
