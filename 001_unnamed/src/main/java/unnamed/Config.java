package unnamed;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A progress view: a message, a bar from 0 to 100 and, when it can be cancelled, a button that asks the
 * running work to stop. The static helpers take a view that may be null (work run without one).
 */
public class Config extends JPanel implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JButton button = new JButton("\u00d7");
    private volatile boolean cancelled;
    private double progress;

    public Config() {
        this(true);
    }

    public Config(boolean cancellable) {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(bar, BorderLayout.CENTER);
        button.setVisible(cancellable);
        button.addActionListener(e -> cancelled = true);
        add(button, BorderLayout.EAST);
    }

    public JProgressBar getBar() {
        return bar;
    }

    public JProgressBar getControl() {
        return bar;
    }

    public JLabel getLabel() {
        return label;
    }

    public JButton getButton() {
        return button;
    }

    /** Shows or hides the bar and the cancel button, and sets the indeterminate mode, message and value. */
    public void setup(boolean barVisible, boolean cancellable, boolean indeterminate, String message, int value) {
        bar.setVisible(barVisible);
        button.setVisible(cancellable);
        setIndeterminate(indeterminate);
        setMessage(message);
        setProgress(value);
    }

    public void setMessage(String message) {
        label.setText(message);
    }

    public void setStatus(String message) {
        setMessage(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        bar.setIndeterminate(indeterminate);
    }

    /** Shows the value as a percentage on the bar. */
    public void setTracking(boolean tracking) {
        bar.setStringPainted(tracking);
    }

    /** Active, the bar shows the running job's progress as a percentage (no longer indeterminate). */
    public void setActive(boolean active) {
        if (active)
            setIndeterminate(false);
        setTracking(active);
    }

    public void setProgress(double value) {
        progress = value;
        bar.setValue((int) Math.round(value));
    }

    public void setValue(double value) {
        setProgress(value);
    }

    public double getProgress() {
        return (int) Math.round(progress) == bar.getValue() ? progress : bar.getValue();
    }

    /** Shows the progress that a running worker reports. */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("progress".equals(event.getPropertyName()) && event.getNewValue() instanceof Number) {
            setProgress(((Number) event.getNewValue()).doubleValue());
        }
    }

    /** Starts a piece of work: clears the cancel request, shows {@code message} and {@code value}. */
    public static void start(Config view, String message, double value) {
        if (view != null) {
            view.cancelled = false;
            update(view, message, value);
        }
    }

    public static void begin(Config view, String message, double value) {
        start(view, message, value);
    }

    /** Shows {@code message} and {@code value}. */
    public static void update(Config view, String message, double value) {
        if (view != null) {
            view.setMessage(message);
            view.setProgress(value);
            view.setVisible(true);
        }
    }

    public static void setProgress(Config view, double value) {
        if (view != null) {
            view.setProgress(value);
        }
    }

    /** Ends the work shown by {@code view}. */
    public static void stop(Config view) {
        if (view != null) {
            view.setIndeterminate(false);
            view.setVisible(false);
        }
    }

    public static void close(Config view) {
        stop(view);
    }

    /** The value shown by {@code view}, 0 without a view. */
    public static double getProgress(Config view) {
        return view != null ? view.getProgress() : 0;
    }

    public static void incrementProgress(Config view, double step) {
        if (view != null) {
            view.setProgress(view.getProgress() + step);
        }
    }

    /** Shows or hides the bar and the cancel button, and sets the indeterminate mode. */
    public void setControls(boolean barVisible, boolean cancellable, boolean indeterminate) {
        bar.setVisible(barVisible);
        button.setVisible(cancellable);
        setIndeterminate(indeterminate);
    }

    /** Has the cancel button also run {@code action}. */
    public void setCancelAction(javax.swing.Action action) {
        button.addActionListener(action);
    }

    public static boolean isCancelled(Config view) {
        return view != null && view.cancelled;
    }
}
