/*
 * Tree-table dialog that records itself in its owner's activeDialog field while it is shown and
 * clears that field when it is hidden.
 */
package unnamed;

import java.awt.Window;

class OwnedTreeTableDialog extends TreeTableDialog {

    final DialogOwner owner;

    OwnedTreeTableDialog(DialogOwner owner, Window window, TreeModel model, String title) {
        super(window, model, title);
        this.owner = owner;
    }

    @Override
    public void setVisible(boolean visible) {
        final String flag = Loader.flag();
        // The superclass call must run first so that isVisible() reports the new state.
        super.setVisible(visible);
        if (isVisible()) {
            owner.activeDialog = this;
            if (flag != null)
                return;
        }
        owner.activeDialog = null;
    }

}
