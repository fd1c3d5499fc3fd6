package unnamed;

import java.awt.FlowLayout;

/** Lays tool buttons out in a row from the leading edge, the given gap apart. */
public class ToolLayout extends FlowLayout {

	private static final long serialVersionUID = 1L;

	public ToolLayout(int gap) {
		super(LEADING, gap, gap);
	}
}
