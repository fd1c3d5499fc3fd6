/*
 * Handles space-key presses for the whole application before they reach the focused component. On
 * a press it marks the workspace's current page as modified, logs its title, and hands a view of
 * that page's data node to every listener registered on the workspace controller. It reaches the
 * workspace only through the owning KeyShortcutInstaller, so the owner's workspace must be set
 * before a key is pressed.
 */
package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

class SpaceKeyDispatcher implements KeyEventDispatcher {
    final KeyShortcutInstaller owner;

    SpaceKeyDispatcher(KeyShortcutInstaller owner) {
        this.owner = owner;
    }

    private final static String logPrefix;

    // decodes the log prefix
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 122;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (82 ^ mask));
            j++;
        } while (j < chars.length);
        logPrefix = new String(chars).intern();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean result = false;
        // Only KEY_PRESSED counts; key-typed and key-released events for the same key fall through
        // unchanged.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_SPACE:
                    Page currentPage = owner.workspace.currentPage;
                    if (currentPage != null) {
                        System.out.println(logPrefix + currentPage.title);
                        currentPage.modified = true;
                        DataNode node = owner.workspace.controller.findNode(currentPage.nodeKey);
                        NodeView view = null;
                        for (NodeListener listener : owner.workspace.controller.getListeners()) {
                            // One NodeView is created lazily on the first listener and shared by
                            // all the rest; with no listeners, none is built.
                            if (view == null) {
                                view = new NodeView(node, null);
                            }
                            listener.accept(view);
                        }
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }
        // This stays false on every path, so the key event is never consumed and still reaches the
        // focused component.
        return result;
    }
}
