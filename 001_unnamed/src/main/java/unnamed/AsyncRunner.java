/*
 * Shows one page's front and back images in a window and lets the user confirm its rotation.
 * execute hands back a future at once and fills the window on the event thread. The Apply button
 * or closing the window ends the session through finish, which completes the future once and
 * detaches the views.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The window in which the user sets a page's rotation by hand: {@link #execute} shows the front
 * and back image of the page and completes when the rotation is applied (true) or the window is
 * closed (false).
 */
class AsyncRunner extends JFrame implements AsyncStep
{
	private final ImagePanel frontView = new ImagePanel();
	private final ImagePanel backView = new ImagePanel();
	private final JButton applyButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	private final JLabel angleLabel = new JLabel();
	private PageExporter page;
	private CompletableFuture<Boolean> result;

	AsyncRunner(String title)
	{
		super(title);
		JPanel views = new JPanel(new GridLayout(2, 1));
		views.add(frontView);
		views.add(backView);
		JPanel south = new JPanel();
		south.add(angleLabel);
		south.add(applyButton);
		getContentPane().add(views, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		applyButton.addActionListener(e -> finish(true));
		// The frame is only hidden, so the same window can be shown again by a later execute; the
		// listener below turns closing into a false result.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				finish(false);
			}
		});
		setSize(800, 800);
	}

	@Override
	public Future<Boolean> execute(PageExporter page)
	{
		CompletableFuture<Boolean> future = new CompletableFuture<>();
		// The page, the future and the preview are set on the event thread, because the caller's
		// thread may not touch Swing components.
		SwingUtilities.invokeLater(() -> {
			this.page = page;
			this.result = future;
			page.renderPreview(frontView, backView, applyButton, angleLabel);
			setVisible(true);
		});
		return future;
	}

	private void finish(boolean applied)
	{
		// A second finish, for example a close after Apply, finds no pending result and does
		// nothing.
		if (result == null)
			return;
		page.detachViews(frontView, backView);
		setVisible(false);
		// Apply yields true only if the page reports a rotation, so applying an unrotated page
		// still completes with false.
		result.complete(applied && page.hasRotation());
		result = null;
	}
}
