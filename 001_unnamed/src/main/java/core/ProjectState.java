package core;

import unnamed.Messages;

/** Where a published project stands: being designed, built into the output folder, or published. */
public enum ProjectState {
	DESIGN, COMPILED, PUBLISHED;

	public String getDisplayName() {
		return Messages.get(name().toLowerCase(java.util.Locale.ROOT));
	}
}
