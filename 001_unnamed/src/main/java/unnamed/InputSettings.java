package unnamed;

import java.util.ArrayList;
import java.util.List;

import options.Option;

/** The mouse input settings group of the settings page: its cards of entries. */
public final class InputSettings {

	private static final List<Option> OPTIONS = new ArrayList<>();

	private InputSettings() {
	}

	public static List<Option> getOptions() {
		return OPTIONS;
	}

	public static String getTitle() {
		return "Input";
	}
}
