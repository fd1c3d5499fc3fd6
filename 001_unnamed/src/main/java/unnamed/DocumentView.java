package unnamed;

import javax.swing.JPanel;

/** The panel that shows a document in a dockable. */
public class DocumentView extends JPanel
{
}
