package core;

import unnamed.Messages;

/** Category of a published project; NONE when none is chosen. */
public enum Category {
	NONE, GENERAL;

	public String getDisplayName() {
		return Messages.get(name().toLowerCase());
	}
}
