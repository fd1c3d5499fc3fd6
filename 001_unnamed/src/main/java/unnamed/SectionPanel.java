/*
 * A MigLayout panel made of up to three stacked sections (top, middle and bottom), each held in an
 * inner panel that is built only when its bit is set in the flags byte. The constructor builds the
 * sections at once. Each build step sets the inner panel's layout, adds the panel with its
 * constraint and then calls a hook that subclasses override to fill it. Layout strings come from a
 * table filled once in the static initializer.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SectionPanel extends JPanel
{

	protected JPanel topPanel;
	protected JPanel middlePanel;
	protected JPanel bottomPanel;
	/**
	 * The bits combine with |; for example, FLAG_TOP | FLAG_BOTTOM is 5, which builds the top and
	 * bottom sections and skips the middle one.
	 */
	public static final byte FLAG_TOP = 1;
	public static final byte FLAG_MIDDLE = 2;
	public static final byte FLAG_BOTTOM = 4;
	protected byte flags;
	
	protected boolean hasFlag(byte flag)
	{
		// The result is nonzero only when a bit of flag is also set in flags; for flags 5 and flag
		// 2, 5 & 2 is 0, so the method returns false.
		if (((byte)(flags & flag)) != 0) return true;
		return false;
	}
	public SectionPanel(byte sectionflags) {
		topPanel = new JPanel();
		middlePanel = new JPanel();
		bottomPanel = new JPanel();
		this.flags = 0;
		this.flags = sectionflags;

		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(700, 700));
		setLayout(new MigLayout("", layoutStrings[1], layoutStrings[4]));

		// This overridable call runs before any subclass fields are assigned, so overrides must
		// cope with that state.
		buildSections();
		
	}
	
	public void buildSections()
	{
		// The fixed order here decides the order in which the sections are added to the layout.
		if (this.hasFlag(FLAG_TOP)) buildTopSection();
		if (this.hasFlag(FLAG_MIDDLE))  buildMiddleSection();
		if (this.hasFlag(FLAG_BOTTOM)) buildBottomSection();
	}


	protected void buildTopSection() {
		topPanel.setLayout(new MigLayout("", layoutStrings[7], layoutStrings[5]));
		add(topPanel, layoutStrings[3]);
		onTopSectionBuilt();
	}

	protected void onTopSectionBuilt() {
	}

	protected void buildMiddleSection() {
		middlePanel.setLayout(new MigLayout("", layoutStrings[7], layoutStrings[5]));
		add(middlePanel, layoutStrings[6]);
		onMiddleSectionBuilt();
	}

	protected void onMiddleSectionBuilt() {
	}

	protected void buildBottomSection() {
		bottomPanel.setLayout(new MigLayout("", layoutStrings[7], layoutStrings[2]));
		add(bottomPanel, layoutStrings[0]);
		onBottomSectionBuilt();
	}
	protected void onBottomSectionBuilt() {
	}


	private static final String[] layoutStrings;
	// Decodes the string table used for the layout constraints
	static {
		String[] parts = new String[8];
		int partsIndex = 0;

		String raw = "";
		int rawLength = raw.length();
		char delim = '\r';
		int offset = -1;
		int seed = 9;
		boolean lastBlock = false;

		while (true) {
			offset++;
			if (raw.isEmpty()) break;
			String chunk = raw.substring(offset, offset + delim);
			char[] cb = chunk.toCharArray();
			int l = cb.length;
			int cbIndex = 0;
			// a chunk of at most one char is decoded once before the bounds check
			boolean checkBounds = l > 1;
			while (!checkBounds || cbIndex < l) {
				char key;
				switch (cbIndex % 7) {
					case 0:
						key = '[';
						break;
					case 1:
						key = 'w';
						break;
					case 2:
						key = '\u0012';
						break;
					case 3:
						key = '\u0017';
						break;
					case 4:
						key = '\u0011';
						break;
					case 5:
						key = 'M';
						break;
					default:
						key = '@';
				}
				// Each char is XORed with seed ^ key, where key cycles through seven values by
				// index mod 7; XORing again with the same value gives back the input.
				cb[cbIndex] = (char) (cb[cbIndex] ^ (seed ^ key));
				cbIndex++;
				checkBounds = true;
			}

			parts[partsIndex++] = new String(cb).intern();
			// delim holds the current chunk length; the char that follows a chunk gives the length
			// of the next chunk.
			offset += delim;
			if (offset < rawLength) {
				delim = raw.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// When the first block runs out, a second block is processed with its own seed and
			// starting length, and lastBlock ends the loop after it.
			raw = "";
			rawLength = ""
					.length();
			delim = '\u001b';
			offset = -1;
			seed = 123;
			lastBlock = true;
		}
		layoutStrings = parts;
	}
}
