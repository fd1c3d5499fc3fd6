package unnamed;

/** The kinds of the view actions of a context menu: each gives a submenu of entries, one for each view. */
public enum ActionKind {
	UNKNOWN("Autre", null), LOCATE("Localiser", "Montre l'élément dans la vue"), SHOW("Afficher", "Affiche l'élément"),
	HIDE("Masquer", "Masque l'élément"), ISOLATE("Isoler", "N'affiche que l'élément");

	private final String label, help;

	ActionKind(String label, String help) {
		this.label = label;
		this.help = help;
	}

	/** @return the title of the submenu */
	public Messages getLabel() {
		return new Messages(label);
	}

	public String getHelp() {
		return help;
	}
}
