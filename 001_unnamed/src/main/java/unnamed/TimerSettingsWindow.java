/*
 * A dialog of six status labels in a single column. Each setter rewrites one label with a value
 * and, for most, its percentage; the setters only change text and compute nothing.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;

/** The point-cache tool's window of the builder's state: its buffers, queues, memory and time. */
class TimerSettingsWindow extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JLabel processedLabel = new JLabel();
	private final JLabel queuedLabel = new JLabel();
	private final JLabel pendingLabel = new JLabel();
	private final JLabel memoryLabel = new JLabel();
	private final JLabel totalLabel = new JLabel();
	private final JLabel elapsedLabel = new JLabel();

	TimerSettingsWindow(MainFrame2 owner)
	{
		super(owner);
		// With zero rows and one column, each label gets its own row, in the order the labels are
		// added.
		getContentPane().setLayout(new GridLayout(0, 1));
		for (JLabel label : new JLabel[] { processedLabel, queuedLabel, pendingLabel, memoryLabel, totalLabel, elapsedLabel })
			getContentPane().add(label);
		// Only the slot total gets text here; the other labels stay empty until their setters run,
		// and pack sizes the dialog to this state.
		setTotal(0);
		pack();
	}

	void setProcessed(int count, int percent)
	{
		processedLabel.setText("Buffers: " + count + " (" + percent + " %)");
	}

	void setQueued(int count, int percent)
	{
		queuedLabel.setText("Queued: " + count + " (" + percent + " %)");
	}

	void setPending(int count, int percent)
	{
		pendingLabel.setText("Pending: " + count + " (" + percent + " %)");
	}

	void setMemory(long gigabytes, int percent)
	{
		// Values are shown as given, e.g. setMemory(12, 40) reads "Memory: 12 GB (40 %)".
		memoryLabel.setText("Memory: " + gigabytes + " GB (" + percent + " %)");
	}

	void setTotal(int total)
	{
		totalLabel.setText("Slots: " + total);
	}

	void setElapsedMinutes(float minutes)
	{
		// Shows one decimal, e.g. 12 minutes reads "Time: 12.0 min".
		elapsedLabel.setText(String.format("Time: %.1f min", minutes));
	}
}
