/*
 * Extends a value field with up to four buttons that set a direction: a click-handler button, a
 * button that starts an interactive point tool, a button that starts a spin tool, and a button
 * that applies the negated current point. An interactive session keeps its tool in the tool field
 * and registers a result callback with the AppContext3 singleton. Pointer clicks and drags then
 * arrive through handleClick and handleDrag. At step 1, a drag turns the vector from the first
 * picked point to the pointer into a normalized direction, and the tool's final result is applied
 * the same way. endSession runs before a new tool is created, and finish clears the session and
 * tells the optional ResizeListener.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Point2;
import geometry.Point32;
import geometry.Vec3;
import geometry.Vector3;

import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;

public class TransformToolPanel extends ValueField {

    private AbstractButton firstButton;
    private AbstractButton secondButton;
    private AbstractButton thirdButton;
    private AbstractButton fourthButton;
    /**
     * Non-null only from startTool or startSpinTool until finish; hasTool reports this, and
     * handleDrag returns false without it.
     */
    @Nullable
    protected ToolSession tool;
    /**
     * Passed to AppContext3.begin by startTool and reset to null by finish; the spin tool starts
     * with null instead.
     */
    protected Point32 startPoint;
    /**
     * Reported to the listener together with the clicked point once the tool reaches step 1; set
     * from outside through setAnchor.
     */
    protected Anchor anchor;
    /**
     * Optional; every use is null-checked, so a panel without a listener still works.
     */
    protected ResizeListener listener;
    /**
     * Filled by the static initializer; entries are looked up by index for layout constraints,
     * button items, tooltips and log messages.
     */
    private static final String[] strings;

    @Override
    public boolean hasTool() {
        return tool != null;
    }

    public TransformToolPanel(@NotNull Messages messages, boolean onlyAlternate, boolean isVector,
        FieldKind type, AccessState state, JPanel panel) {
        super(messages, state == AccessState.ENABLED, type, state, panel);
    }

    @Override
    protected void buildLayout() {
        String format = strings[13];
        // Splits 100 percent between count columns with integer division, so a count of 3 gives 33
        // per column and leaves 1 percent over; a count of zero throws ArithmeticException here.
        int share = 100 / this.count;
        String column = String.format(format, share);
        String[] names = ComponentStyler.getNames();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        boolean check = names != null;
        // Appends the formatted column constraint once per column until index reaches count, so a
        // count of 4 yields four copies, each formatted with 25.
        while (true) {
            if (check) {
                if (index >= this.count) {
                    break;
                }
                check = false;
            } else {
                builder.append(column);
                index++;
                check = true;
            }
        }
        layout = new MigConstraints(strings[11], builder.toString(), strings[9]);
        setLayout(layout.createLayout());
    }

    @Override
    protected void resetButtons() {
        // Rebuilds the inherited buttons first, then adds the four direction buttons, all enabled,
        // to buttonPanel, or to this panel when buttonPanel is null.
        super.resetButtons();
        this.createButtons(this.buttonPanel, AccessState.ENABLED, AccessState.ENABLED, AccessState.ENABLED, AccessState.ENABLED);
    }

    @Override
    public void updateButtonStates() {
        super.updateButtonStates();
        // All four buttons follow the panel's access state; the null checks cover buttons that
        // were never built because their state was HIDDEN.
        boolean enabled = this.state == AccessState.ENABLED;
        if(this.firstButton != null) {
            this.firstButton.setEnabled(enabled);
        }
        if(this.secondButton != null) {
            this.secondButton.setEnabled(enabled);
        }
        if(this.thirdButton != null) {
            this.thirdButton.setEnabled(enabled);
        }
        if(this.fourthButton != null) {
            this.fourthButton.setEnabled(enabled);
        }
    }

    /**
     * Builds one button per non-HIDDEN state, in order first to fourth, each of size 16 with the
     * same tooltip, and adds it to panel; a HIDDEN state leaves that button field null.
     */
    private void createButtons(JPanel panel, AccessState firstState, AccessState secondState, AccessState thirdState, AccessState fourthState) {
        if(panel == null) {
            panel = this;
        }
        String tooltip = strings[17];
        int iconSize = 16;
        boolean flag = true;
        if(firstState != AccessState.HIDDEN) {
            List items = ButtonFactory.createItems(strings[0], strings[4], strings[16]);
            // The first button runs a ClickHandler bound to this panel rather than a method
            // reference.
            ClickHandler clickHandler = new ClickHandler(this, "");
            firstButton = ((ButtonFactory) new ButtonFactory(Messages.DEFAULT, new Messages(strings[2]), items, iconSize, firstState, flag, JButton.class)
                    .setTooltip(tooltip).setAction(clickHandler)).build();
            panel.add(firstButton);
        }
        if(secondState != AccessState.HIDDEN) {
            List items = ButtonFactory.createItems(strings[5]);
            // The second button begins a point-picking session through startTool.
            Action action = ButtonFactory.createAction(this::startTool);
            secondButton = ((ButtonFactory) new ButtonFactory(Messages.DEFAULT, new Messages(strings[12]), items, iconSize, secondState, flag, JButton.class)
                    .setTooltip(tooltip).setAction(action)).build();
            panel.add(secondButton);
        }
        if(thirdState != AccessState.HIDDEN) {
            List items = ButtonFactory.createItems(strings[6]);
            Action action = ButtonFactory.createAction(this::startSpinTool);
            thirdButton = ((ButtonFactory) new ButtonFactory(Messages.DEFAULT, new Messages(strings[7]), items, iconSize, thirdState, flag, JButton.class)
                    .setTooltip(tooltip).setAction(action)).build();
            panel.add(thirdButton);
        }
        // The fourth button is handled last, so returning early for HIDDEN skips only that button.
        if(fourthState == AccessState.HIDDEN) {
            return;
        }
        List items = ButtonFactory.createItems(strings[15]);
        // The fourth button needs no tool session; it applies the negated current point at once.
        Action action = ButtonFactory.createAction(this::applyNegativeDirection);
        fourthButton = ((ButtonFactory) new ButtonFactory(Messages.DEFAULT, new Messages(strings[18]), items, iconSize, fourthState, flag, JButton.class)
                .setTooltip(tooltip).setAction(action)).build();
        panel.add(fourthButton);
    }

    /**
     * Stops a running tool with flag and reactivates the context; when no tool is running, the
     * context is reactivated only if it has a current session. Callers pass false before replacing
     * tool, so the old session is stopped first.
     */
    protected void endSession(boolean flag) {
        String[] names = ComponentStyler.getNames();
        AppContext3 ctx = AppContext3.getInstance();
        if(tool != null) {
            stop(flag);
            ctx.setActive(true);
            if(names != null) {
                return;
            }
        }
        if(ctx.getCurrent() != null) {
            ctx.setActive(true);
        }
    }

    @Override
    public void startTool() {
        // endSession must run before tool is reassigned, so that stop acts on the old session
        // while tool still refers to it.
        endSession(false);
        super.startTool();
        tool = new PointTool();
        // A Vec3 result is applied through applyDirection; when the style-name array is non-null,
        // this completes the session as SUCCESS. Any other result is logged with its simple class
        // name, and the session is completed as FAILED.
        Function<Object, ToolResult> function = (result) -> {
            String[] names = ComponentStyler.getNames();
            ToolResult toolResult;
            if(result instanceof Vec3) {
                this.applyDirection((Vec3) result);
                toolResult = ToolResult.SUCCESS;
                if(names != null) {
                    this.complete();
                    return toolResult;
                }
            }
            Logger logger = AppLog.logger;
            // A null result is logged with a fixed table entry instead of a class name, so no
            // NullPointerException is raised here.
            String typeName = result == null ? strings[10] : result.getClass().getSimpleName();
            logger.error(strings[8] + typeName);
            toolResult = ToolResult.FAILED;
            this.complete();
            return toolResult;
        };
        AppContext3 ctx = AppContext3.getInstance();
        ToolSession toolSession = tool;
        Point32 point0 = startPoint;
        ctx.begin(toolSession, point0, function);
    }

    @Override
    protected synchronized void finish(boolean flag) {
        super.finish(flag);
        startPoint = null;
        AppContext3 ctx = AppContext3.getInstance();
        ctx.setActive(flag);
        tool = null;
        if(listener == null) {
            return;
        }
        listener.onFinish();
    }

    /**
     * Applies the negation of the inherited point without normalizing it, unlike applyDirection; a
     * point of (1, -2, 0) is applied as (-1, 2, 0).
     */
    protected void applyNegativeDirection() {
        Point32 negated = new Point32(point);
        negated.negate();
        this.apply(Direction.DIR3, negated, true);
    }

    /**
     * A zero-length vector has no direction to normalize and is ignored. Otherwise a new Vec3
     * built from direction is sanitized and normalized, so (3, 0, 4) is applied as (0.6, 0, 0.8).
     */
    protected void applyDirection(Vec3 direction) {
        if(direction.lengthSquared() == 0.0) {
            return;
        }
        Vec3 normalized = new Vec3(direction);
        NullResult.sanitize(normalized);
        normalized.normalize();
        this.apply(Direction.DIR3, normalized, true);
    }

    @Override
    protected synchronized boolean handleClick(@Nullable PointerEvent event) {
        String[] names = ComponentStyler.getNames();
        if(tool == null) {
            AppLog.logger.error(strings[14]);
            if(names != null) {
                return false;
            }
        }
        if(event != null && event.getTarget() != null) {
            Point32 clicked = event.getTarget().getPoint();
            ClickEvent clickEvent = new ClickEvent(clicked, EventKind.MOUSE_CLICK);
            tool.handle((ToolEvent) clickEvent);
            if(tool.isDone()) {
                this.complete();
                if(names != null) {
                    return true;
                }
            }
            // Step 1 is the same step at which handleDrag reads the first picked point, so the
            // listener gets the anchor and origin before any onMove.
            if(tool.getStep() == 1 && listener != null) {
                listener.onAnchor(anchor);
                listener.onPoint(clicked);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean handleDrag(@Nullable PointerEvent event) {
        if(tool == null) {
            AppLog.logger.error(strings[3]);
            return false;
        }
        if(tool.getStep() == 1) {
            if(event != null && event.getTarget() != null) {
                // The cast requires the active tool to be the PointTool that startTool installs.
                PointTool pointTool = (PointTool) tool;
                Point32 first = pointTool.pointAt(0);
                Point32 current = event.getTarget().getPoint();
                if(listener != null) {
                    listener.onMove(current);
                }
                // The direction runs from the first picked point to the pointer; applyDirection
                // normalizes it and ignores it if it has zero length.
                this.applyDirection(MathUtil.directionBetween((Point2) first, (Point2) current));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Follows the startTool flow without calling super.startTool, using a SpinTool and no start
     * point; its callback expects a Vector3, wraps it in a Vec3 and applies it as a direction.
     */
    protected void startSpinTool() {
        endSession(false);
        tool = new SpinTool();
        Function<Object, ToolResult> function = (result) -> {
            String[] names = ComponentStyler.getNames();
            ToolResult toolResult;
            if(result instanceof Vector3) {
                this.applyDirection(new Vec3((Vector3) result));
                toolResult = ToolResult.SUCCESS;
                if(names != null) {
                    this.complete();
                    return toolResult;
                }
            }
            Logger logger = AppLog.logger;
            String simpleName = result.getClass().getSimpleName();
            logger.error(strings[1] + simpleName);
            toolResult = ToolResult.FAILED;
            this.complete();
            return toolResult;
        };
        AppContext3.getInstance().begin(tool, null, function);
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor0) {
        anchor = anchor0;
    }

    /**
     * Replaces any earlier listener; null stops notifications, since every use is null-checked.
     */
    public void setListener(ResizeListener listener0) {
        listener = listener0;
    }

    static {
        // Decodes the string table.
        String[] table = new String[19];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int offset = -1;
        outer: while (true) {
            int seed = 73;
            offset++;
            if (data.isEmpty()) break;
            // Each table entry is a chunk of chunkLength characters; after the chunk, the
            // character at the new offset gives the length of the next one.
            String chunk = data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= position) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings = table;
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    // When the first data string runs out, decoding moves to a
                                    // second data string with its own seed and starting chunk
                                    // length; mode 0 then stores strings once that one ends.
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u0011';
                                    offset = -1;
                                    break;
                            }
                            seed = 18;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int keyValue = key;
                    int slot = position;
                    while (true) {
                        char current = chars[slot];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 35;
                                break;
                            case 1:
                                mask = 52;
                                break;
                            case 2:
                                mask = 78;
                                break;
                            case 3:
                                mask = 30;
                                break;
                            case 4:
                                mask = 103;
                                break;
                            case 5:
                                mask = 32;
                                break;
                            default:
                                mask = 29;
                                break;
                        }
                        // Each character is XORed with the key combined with one of seven masks
                        // chosen by its position modulo 7, so position 7 reuses the mask of
                        // position 0.
                        chars[slot] = (char) (current ^ (keyValue ^ mask));
                        position++;
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        keyValue = key;
                        slot = key;
                    }
                }
            }
        }
    }
}
