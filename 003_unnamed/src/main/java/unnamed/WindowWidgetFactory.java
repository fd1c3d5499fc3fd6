package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The widget factory of a desktop run: the progress widgets of the program's work and the message views, shown in
 * a panel at the foot of the main window. A widget writes its messages to the log too, and leaves the panel when
 * it is closed.
 */
public class WindowWidgetFactory extends WidgetFactory {

	private final JPanel panel = new JPanel();

	public WindowWidgetFactory() {
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	}

	/** @return the panel that shows the widgets, which the main window places */
	public JPanel getPanel() {
		return panel;
	}

	/** A progress widget: a bar that shows the work's last message and its progress, from 0 to 100. */
	class ProgressWidget extends LoggingReporter {

		private final JProgressBar bar = new JProgressBar(0, 100);
		private final String title;
		private float value;

		ProgressWidget(String title) {
			this.title = title;
			bar.setStringPainted(true);
			bar.setString(title);
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void log(String message) {
			super.log(message);
			bar.setString(message);
		}

		@Override
		public boolean accept(Float position) {
			if (position == null || position < 0) {
				return false;
			}
			value = Math.min(100, position);
			bar.setValue(Math.round(value));
			return true;
		}

		@Override
		public float getValue() {
			return value;
		}

		@Override
		public Component createComponent(ViewKind mode) {
			return bar;
		}

		@Override
		public void show() {
			SwingUtilities.invokeLater(() -> {
				panel.add(bar);
				refresh();
			});
		}

		@Override
		public void close() {
			SwingUtilities.invokeLater(() -> {
				panel.remove(bar);
				refresh();
			});
		}
	}

	/**
	 * @param parameters the widget's type, then its first progress value (a Float) if any
	 */
	@Override
	public ErrorReporter createTyped(Object... parameters) {
		ProgressWidget widget = new ProgressWidget(parameters.length > 0 ? String.valueOf(parameters[0]) : "");
		if (parameters.length > 1 && parameters[1] instanceof Float) {
			widget.accept((Float) parameters[1]);
		}
		return widget;
	}

	@Override
	public MessageView create(ComponentFactory2 parameters, Object... optional) {
		MessageView view = parameters.create(this, optional);
		attach(view);
		return view;
	}

	@Override
	public MessageView configure(MessageView parent, Object... flags) {
		return parent;
	}

	@Override
	public void setEnabled(MessageView holder, boolean enable) {
		holder.getIconButton().setEnabled(enable);
	}

	@Override
	public MessageView wrap(MessageView holder) {
		return holder;
	}

	@Override
	public MessageView link(MessageView base, MessageView linked) {
		return base;
	}

	@Override
	public void refresh() {
		panel.revalidate();
		panel.repaint();
	}

	/** The listener of a view's button: the view leaves the panel. */
	@Override
	public ActionListener createListener(MessageView callback) {
		return e -> detach(callback);
	}

	@Override
	public void attach(MessageView item) {
		panel.add(item.applyState(ViewKind.LIST));
		refresh();
	}

	@Override
	public void detach(MessageView item) {
		panel.remove(item.applyState(ViewKind.LIST));
		refresh();
	}

	@Override
	public Dimension getSize() {
		return panel.getSize();
	}
}
