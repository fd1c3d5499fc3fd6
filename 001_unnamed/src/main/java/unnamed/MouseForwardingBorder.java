/*
 * Border that wraps an inner border and paints a target component in its top area, then forwards
 * mouse events landing there to that component. paintBorder records the target's rectangle in
 * bounds and forwardMouseEvent hit-tests against it, so nothing is forwarded before the first
 * paint. The constructor registers the border as a mouse listener on owner.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class MouseForwardingBorder implements Border,
        MouseListener,
        SwingConstants {
    int offsetX = 5;
    Component target;
    JComponent owner;
    Rectangle bounds;

    Border innerBorder;

    public MouseForwardingBorder(Component target, JComponent owner, Border innerBorder) {
        this.target = target;
        this.owner = owner;
        this.innerBorder = innerBorder;
        owner.addMouseListener(this);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(Component c, Graphics g,
                            int x, int y,
                            int w, int h) {
        Insets ins = innerBorder.getBorderInsets(c);
        String header = BaseDialogFrame.getSharedText();
        // Centres the inner border in the extra top space: target height 20 and inner top 4 give
        // insets top 20, so the inner border shifts down by 8.
        int yOffset = (getBorderInsets(c).top - ins.top) / 2;
        String oldHeader = header;
        innerBorder.paintBorder(c, g, x, y + yOffset, w, h - yOffset);

        g.setColor(owner.getBackground());
        Dimension size = target.getPreferredSize();

        // Stored for hit-testing in forwardMouseEvent; the target is drawn offsetX pixels from the
        // left at the top edge.
        bounds = new Rectangle(offsetX, 0, size.width, size.height);
        SwingUtilities.paintComponent(g, target, (Container) c, bounds);

        if (DebugSink.getDebugSink() != null) {
            BaseDialogFrame.setSharedText("");
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Dimension size = target.getPreferredSize();
        Insets inner = innerBorder.getBorderInsets(c);
        // The top inset grows to the target's preferred height so the target fits above the
        // content.
        inner.top = Math.max(inner.top, size.height);
        return inner;
    }

    /**
     * Forwards this event to the target if its bounds contain the event point
     *
     * @param e the MouseEvent to forward
     */
    private void forwardMouseEvent(MouseEvent e) {
        if (bounds == null) {
            return;
        }

        if (!bounds.contains(e.getX(), e.getY())) {
            return;
        }

        Point target_pt = e.getPoint();
        // Converts owner coordinates to target coordinates, since the target is painted offsetX
        // pixels to the right.
        target_pt.translate(-offsetX, 0);
        target.setBounds(bounds);

        target.dispatchEvent(new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiers(),
                target_pt.x, target_pt.y, e.getClickCount(), e.isPopupTrigger(),
                e.getButton()));
        // An invalid target after dispatch triggers an owner repaint so the painted copy reflects
        // any change.
        if (!target.isValid()) {
            owner.repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        forwardMouseEvent(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        forwardMouseEvent(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        forwardMouseEvent(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        forwardMouseEvent(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        forwardMouseEvent(e);
    }
}
