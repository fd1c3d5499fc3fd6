/*
 * Watches every key event: pressing the space key marks the current page of the owner's PageTree
 * and tells each selection listener about its model node. The dispatcher always returns false, so
 * the key event still reaches its normal target.
 */
package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

class SelectionDispatcher implements KeyEventDispatcher{
	final KeyController owner;
	private static final String logPrefix;

	static {
		// Builds the log prefix with the same scheme as DockLayoutLauncher.decode, using its own
		// mask cycle and key 46.
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 114;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 8;
				break;
			case 3:
				mask = 126;
				break;
			case 4:
				mask = 44;
				break;
			case 5:
				mask = 46;
				break;
			default:
				mask = 96;
				break;
			}
			chars[index] = (char) (chars[index] ^ (46 ^ mask));
		} while (++index < chars.length);
		logPrefix = new String(chars).intern();
	}

	SelectionDispatcher(KeyController owner) {
		this.owner = owner;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			switch (e.getKeyCode()) {
			case KeyEvent.VK_SPACE:
				Page page = owner.pageTree.currentPage;

				if (page != null) {
					System.out.println(logPrefix + page.name);
					page.marked = true;
					ModelNode node = owner.pageTree.controller.findNode(page.nodeId);
					// One event object is created lazily on the first listener and shared by all
					// of them, so none is made when no listener is registered.
					SelectionEvent2 selection = null;
					for(SelectionListener sl: owner.pageTree.controller.getSelectionListeners()) {
						if(selection == null)
							selection = new SelectionEvent2(node, null);

						sl.selectionChanged(selection);						
					}
				}
				break;
			default:
				break;
			}
		}

		return false;
	}
	
}
