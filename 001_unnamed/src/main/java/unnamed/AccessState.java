package unnamed;

/** How the user may reach a property or control: shown and editable, shown only, greyed, hidden. */
public enum AccessState {
	UNKNOWN, ENABLED, READ_ONLY, DISABLED, HIDDEN
}
