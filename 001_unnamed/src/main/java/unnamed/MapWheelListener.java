/*
 * Listens to AWT events for a map view. A Control-held unit-step wheel scroll zooms the view by
 * ten percent, applies the new size, updates the view, and reopens its constraint editor at the
 * new centre and zoom. Press, drag and release events share the dragging field, so a release that
 * follows no drag refreshes the application and begins a constraint edit.
 */
package unnamed;

import geometry.Point32;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.apache.logging.log4j.Logger;

class MapWheelListener implements AWTEventListener {
    /**
     * This state lasts across events, so one listener instance must receive the whole press, drag
     * and release sequence.
     */
    private boolean dragging;
    final Sphere view;
    private final FileFormat inputHandler;

    MapWheelListener(Sphere view, FileFormat inputHandler) {
        this.view = view;
        this.inputHandler = inputHandler;
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // When flag is zero, each branch below returns early rather than falling through to the
        // code after the switch.
        int flag = ControlFlags.primary();
        if (event instanceof MouseWheelEvent) {
            MouseWheelEvent wheelEvent = (MouseWheelEvent) event;
            // Scroll type 0 is MouseWheelEvent.WHEEL_UNIT_SCROLL. Block scrolls and wheel moves
            // without Control fall through to the mouse branch, where the wheel event id matches
            // no case and returns.
            if (wheelEvent.getScrollType() == 0) {
                if (wheelEvent.isControlDown()) {
                    // Negative units mean scrolling up: a dimension of 100 becomes 110 when
                    // scrolling up and 90 when scrolling down.
                    double zoom = view.getDimensionZ(false) * (wheelEvent.getUnitsToScroll() < 0 ? 1.1 : 0.9);
                    Logger logger = AppLog.logger;
                    float level = view.getDimensionZ(false);
                    double zoomValue = zoom;
                    float levelValue = level;
                    String[] parts = MapWheelListener.strings;
                    logger.error(parts[0] + levelValue + parts[1] + zoomValue);
                    // The size is set and the view updated before the centre and dimension are
                    // read, so the editor opens with the new zoom.
                    view.setSize(zoom, true);
                    view.update();
                    ConstraintEditor distance = view.WindowCloser;
                    Point32 centre = new Point32(view.getCenter());
                    float zoomLevel = view.getDimensionZ(false);
                    // The radius comes from the dimension after the zoom, not the one from before
                    // it.
                    double adjustedZoom = ConstraintEditor.defaultRadius(view.getDimensionZ(false));
                    double layerData = Defaults.EDIT_STEP;
                    App gridLayer = view.getApp();
                    FileFormat fileFormat = inputHandler;
                    PropertyMap craftConfig = Settings2.getInstance().getProperties();
                    distance.open(centre, zoomLevel, adjustedZoom, layerData, gridLayer, fileFormat, craftConfig, view.linkMap, true);
                    // The event is consumed so later processing that checks isConsumed ignores
                    // this wheel step.
                    wheelEvent.consume();
                    if (flag == 0) {
                        return;
                    }
                }
            }
        }
        if (event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) event;
            // 501 pressed, 502 released, 503 moved, 506 dragged
            switch (mouseEvent.getID()) {
                // With flag zero, a press only clears dragging. Otherwise it sets dragging, and
                // the reset after the switch clears it with no click.
                case 501:
                    dragging = false;
                    if (flag == 0) {
                        return;
                    }
                    dragging = true;
                    if (flag == 0) {
                        return;
                    }
                    break;
                // A release reaches the click check with dragging as the preceding press and drag
                // left it.
                case 502:
                    break;
                // With flag zero, a move is ignored. Otherwise it marks dragging, which the reset
                // after the switch then clears.
                case 503:
                    if (flag == 0) {
                        return;
                    }
                    dragging = true;
                    if (flag == 0) {
                        return;
                    }
                    break;
                case 506:
                    // A drag marks dragging so that the next release is not treated as a click.
                    dragging = true;
                    if (flag == 0) {
                        return;
                    }
                    break;
                default:
                    // Any other id, including the wheel event id, returns and leaves the state
                    // unchanged.
                    return;
            }
            // a release without a drag counts as a click
            if (!dragging) {
                Application.getInstance().refresh(null);
                view.beginConstraintEdit(false);
            }
            // Dragging is cleared after each event that reaches here, so the next sequence starts
            // from false.
            dragging = false;
        }
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[2];
        int nextIndex = 0;
        String source = "";
        int len = "".length();
        char chunkLength = '&';
        int offset = -1;
        while (true) {
            offset += 1;
            if (source.isEmpty()) break;
            char[] encoded = source.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                encoded[j] = (char) (encoded[j] ^ (124 ^ ((int) (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 'K' : '~' : 'u' : '8' : 'q' : '\u0015' : '\b'))));
                j++;
            } while (j < encoded.length);
            decoded[nextIndex++] = new String(encoded).intern();
            offset += chunkLength;
            if (offset >= len) {
                break;
            }
            chunkLength = source.charAt(offset);
        }
        strings = decoded;
    }
}
