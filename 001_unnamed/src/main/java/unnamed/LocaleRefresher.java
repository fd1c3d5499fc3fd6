package unnamed;

/** Lays the open windows out again in the program's current language. */
public class LocaleRefresher {

	public static void refresh() {
		Observers.applyLocale(Messages.getLocale());
	}
}
