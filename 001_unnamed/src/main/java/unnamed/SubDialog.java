package unnamed;

/**
 * The window of the offsets of a link of a links window: a row of check boxes and fields for each part the flags
 * name (two optional parts, the required one, the angle, the scale, the flip), kept in the links window.
 */
class SubDialog extends EventFrame {

	private static final long serialVersionUID = 1L;

	private final SelectionPanel owner;
	private final boolean[] parts;

	SubDialog(SelectionPanel owner, String title, MainFrame context, Schedule schedule, boolean optionalA, boolean optionalB,
			boolean required, boolean includeAngle, boolean includeScale, boolean includeFlip) {
		super(title, context, schedule);
		this.owner = owner;
		this.parts = new boolean[] { optionalA, optionalB, required, includeAngle, includeScale, includeFlip };
	}

	@Override
	protected void buildOptionsRow() {
		ActionButtonSet[] rows = new ActionButtonSet[parts.length];
		for (int i = 0; i < parts.length; i++)
			if (parts[i])
				rows[i] = TimeFormat.addCheckRow(optionsPanel, "", i + 1);
		owner.buttonSetA = rows[0];
		owner.buttonSetB = rows[1];
		owner.buttonSetC = rows[2];
		owner.buttonSetD = rows[3];
		owner.buttonSetE = rows[4];
		owner.buttonSetF = rows[5];
	}
}
