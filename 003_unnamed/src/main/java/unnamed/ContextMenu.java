package unnamed;

import javax.swing.JPopupMenu;

/**
 * Popup menu that holds a reference to its owning {@link Editor} and keeps
 * the editor's reference to the shown context menu in sync.
 */
class ContextMenu extends JPopupMenu {

	final Editor owner;

	ContextMenu(Editor owner) {
		this.owner = owner;
	}
	/**
	 * Set the visible state of the popup and keep the editor's reference to the
	 * currently shown context menu in sync. When the popup is hidden the method
	 * clears the editor reference if it refers to this instance.
	 *
	 * @param show true to make the popup visible, false to hide it
	 */
	@Override
	public void setVisible(boolean show) {
		try {
			super.setVisible(show);
		} catch (Exception e) {
			Log.logger.error(errorMessage);
			Log.logger.error(Log.stackTrace(e));
		}

		if (!show && owner.contextMenu == this) {
			owner.contextMenu = null;
		}
	}

	private static final String errorMessage;

	static {
		// the message is stored XOR-masked
		char[] chars = "".toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 23;
					break;
				default:
					mask = 82;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (32 ^ mask));
		}
		errorMessage = new String(chars).intern();
	}

}
