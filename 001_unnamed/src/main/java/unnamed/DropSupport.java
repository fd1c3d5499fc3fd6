/*
 * Installs a drop target on a component, and when recursive is set on each descendant present at
 * install time, that accepts only file-list drags as copies. Every target swaps the border of the
 * outer component, not its own, so dragging over a child still highlights the whole area; the
 * saved border is put back on exit or drop. Dropped files reach the listener as an array, and a
 * failure while reading them is logged and the drop reported as failed.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Lets files be dropped on a component (and, when asked, on all the components inside it): the listener gets
 * the dropped files. While files are dragged over it, a JComponent shows the given border.
 */
public class DropSupport {

    /** Gets the files dropped. */
    public interface Listener {
        void filesDropped(File[] files);
    }

    public DropSupport(Component component, Listener listener) {
        // With no border and no recursion, only the component itself takes drops.
        this(component, null, false, listener);
    }

    public DropSupport(Component component, boolean recursive, Listener listener) {
        this(component, null, recursive, listener);
    }

    public DropSupport(Component component, Border dragBorder, boolean recursive, Listener listener) {
        install(component, component, dragBorder, recursive, listener);
    }

    private static void install(Component component, Component shown, Border dragBorder, boolean recursive, Listener listener) {
        new DropTarget(component, new DropTargetAdapter() {
            // Each target keeps its own saved border and swap flag, so restore only undoes a swap
            // this target made.
            private Border normal;
            private boolean swapped;

            @Override
            public void dragEnter(DropTargetDragEvent event) {
                // Drags that carry no file list, such as plain text, are refused before the border
                // changes.
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.rejectDrag();
                    return;
                }
                event.acceptDrag(DnDConstants.ACTION_COPY);
                if (dragBorder != null && shown instanceof JComponent) {
                    normal = ((JComponent) shown).getBorder();
                    ((JComponent) shown).setBorder(dragBorder);
                    swapped = true;
                }
            }

            @Override
            public void dragExit(DropTargetEvent event) {
                restore();
            }

            @Override
            public void drop(DropTargetDropEvent event) {
                // The border is restored first, so it comes back even when the drop is then
                // rejected or fails.
                restore();
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.rejectDrop();
                    return;
                }
                event.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(files.toArray(new File[0]));
                    event.dropComplete(true);
                } catch (Exception e) {
                    AppLog.logger.error(AppLog.stackTrace(e));
                    event.dropComplete(false);
                }
            }

            private void restore() {
                if (swapped && dragBorder != null && shown instanceof JComponent) {
                    ((JComponent) shown).setBorder(normal);
                    swapped = false;
                }
            }
        });
        // Children are walked once, at install, so components added later get no target; the outer
        // component stays the one whose border changes.
        if (recursive && component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                install(child, shown, dragBorder, true, listener);
            }
        }
    }
}
