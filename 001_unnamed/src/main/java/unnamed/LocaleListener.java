package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/** Gives the preferences dialog a new language and refreshes its state. */
class LocaleListener implements Consumer<Locale> {

	final PreferencesDialog owner;

	LocaleListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Locale locale) {
		owner.setLocale(locale);
		owner.updateState();
	}
}
