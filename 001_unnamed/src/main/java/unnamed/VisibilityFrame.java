/*
 * Ties its own visibility to the owning MainWindow. Showing it refreshes the owner's tool bar,
 * registers the owner with the application and brings the owner's frame to the front, and hiding
 * it saves its size, clears owner.frame and unregisters the owner.
 */
package unnamed;

import java.awt.HeadlessException;

import javax.swing.JFrame;

    class VisibilityFrame extends JFrame {
		private static final long serialVersionUID = 1L;
		final MainWindow owner;

        VisibilityFrame(MainWindow owner) throws HeadlessException {
            super();
            this.owner = owner;
		}

		@Override
        public void setVisible(boolean aFlag) {
            // The key is read before the visibility changes, so its value at that moment decides
            // whether showing returns early.
            String currentKey = MainWindow.getSessionKey();
            super.setVisible(aFlag);

            try {
                if (aFlag) {
                    // Frame displayed
                    owner.refreshToolBar();
                    Application.getInstance().register(owner);
                    owner.frame.toFront();
                    if (currentKey != null) {
                        return;
                    }
                }

                // Closure path, also reached after showing when no session key is set
                MainWindow.windowSize = getSize();
                // A later show calls owner.frame.toFront(), so owner.frame must be set again
                // before that happens.
                owner.frame = null;
                Application.getInstance().unregister(owner);

            } catch (HeadlessException e) {
                throw e;
            }
        }

    }
