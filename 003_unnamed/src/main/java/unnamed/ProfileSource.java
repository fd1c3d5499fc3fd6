package unnamed;

/**
 * A store of the profile entries that tell where the projects of this host are.
 */
public interface ProfileSource {

	ProfileEntry findEntry(String name, AppInfo appInfo);

	ProfileEntry getOrCreateEntry(AppContext context, AppInfo appInfo);

	ProfileEntry putEntry(ProfileEntry entry);
}
