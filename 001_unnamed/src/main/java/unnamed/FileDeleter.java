package unnamed;

import javax.swing.JDialog;

/** The dialog that lists files to delete; its list is brought up to date each time it is shown. */
class FileDeleter extends JDialog {
    FileDeleter() {
        addComponentListener(new WindowShowListener(this));
    }

    void refresh() {
        revalidate();
        repaint();
    }
}
