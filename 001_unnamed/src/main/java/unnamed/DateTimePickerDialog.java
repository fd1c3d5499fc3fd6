/*
 * Shows a modal dialog where the user picks a date, a time of day, or both, and reports the choice
 * back to the caller. The constructor builds a date picker and three spinners from a Calendar
 * seeded with the given date. The OK button writes the picked values into that Calendar and marks
 * the dialog confirmed, and Cancel leaves it unchanged. Callers read isConfirmed and getDate once
 * the dialog closes. All visible text and layout constraints come from the labels array, which the
 * static initializer fills when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

public class DateTimePickerDialog extends JDialog {

	public static final int MODE_DATE_ONLY = 0;
	public static final int MODE_TIME_ONLY = 1;
	public static final int MODE_DATE_AND_TIME = 2;

	/**
	 * Set to true only by the OK button, so closing the window without OK leaves it false.
	 */
	private boolean confirmed;

	/**
	 * Holds the starting date until OK overwrites it, and getDate returns it either way.
	 */
	private Calendar calendar;

	private JSpinner hourSpinner;
	private JSpinner minuteSpinner;
	private JSpinner secondSpinner;

	private static final String[] labels;

	
	/**
	 * These convenience constructors default to the current time and to showing the dialog at
	 * once.
	 */
	public DateTimePickerDialog(int mode) {
		this(mode, new Date());
	}

	public DateTimePickerDialog(int mode, boolean visible) {
		this(mode, new Date(), visible);
	}

	public DateTimePickerDialog(int mode, Date date) {
		this(mode, date, true);
	}

	public DateTimePickerDialog(int mode, Date date, boolean visible) {
		
		// Read before the title is chosen, because a non-null name replaces the mode-specific
		// title with labels[0].
		String currentName = EventFrame.getCurrentName();
		
		confirmed = false;
		if(mode == MODE_DATE_ONLY) {
			setTitle(labels[21]);
			if (currentName != null) {setTitle(labels[0]);}
			}
		else if(mode == MODE_TIME_ONLY) {
			setTitle(labels[9]);
			if (currentName != null) {setTitle(labels[0]);}
			}
		else
			setTitle(labels[0]);
			// Everything from here runs in every mode, because only the setTitle call above
			// belongs to the else branch.
			setModal(true);

			JPanel dialogPanel = new JPanel();
			dialogPanel.setLayout(new MigLayout("", labels[7], labels[13]));
			this.setContentPane(dialogPanel);

			JPanel centerPanel = new JPanel();
			dialogPanel.add(centerPanel, labels[19]);

			JButton openButton = new JButton(labels[20]);
			centerPanel.setLayout(new MigLayout("", labels[2], labels[15]));
			centerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[3], TitledBorder.CENTER,
					TitledBorder.TOP, null, null));

			calendar = Calendar.getInstance();
			calendar.setTime(date);

			JPanel datePickerPanel = new JPanel();
			final JXDatePicker datePicker = new JXDatePicker();
			datePicker.setDate(calendar.getTime());
			datePicker.setFormats(new SimpleDateFormat(labels[4]));
			datePickerPanel.add(datePicker);
			// The date picker is built in every mode, so in time-only mode it keeps the initial
			// day and OK preserves that day.
			if(mode != MODE_TIME_ONLY)
				centerPanel.add(datePickerPanel, labels[10]);

			JPanel timePickerPanel = new JPanel();
			timePickerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			timePickerPanel.add(new JLabel(labels[14]));
			// Each spinner starts from the matching field of the starting date.
			hourSpinner = new JSpinner(new HourSpinnerModel(this, calendar.get(Calendar.HOUR_OF_DAY)));
			timePickerPanel.add(hourSpinner);
			timePickerPanel.add(new JLabel(labels[5]));
			minuteSpinner = new JSpinner(new MinuteSpinnerModel(this, calendar.get(Calendar.MINUTE)));
			timePickerPanel.add(minuteSpinner);
			timePickerPanel.add(new JLabel(labels[17]));
			secondSpinner = new JSpinner(new SecondSpinnerModel(this, calendar.get(Calendar.SECOND)));
			timePickerPanel.add(secondSpinner);
			if(mode != MODE_DATE_ONLY)
				centerPanel.add(timePickerPanel, labels[6]);

			JPanel southPanel = new JPanel();
			dialogPanel.add(southPanel, labels[18]);
			JButton okButton = new JButton(labels[1]);

			// OK merges year, month and day from the picker with the three spinner values into the
			// shared calendar.
			okButton.addActionListener(e -> {
				confirmed = true;
				Calendar tmp = Calendar.getInstance();
				tmp.setTime(datePicker.getDate());
				calendar.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH), 
				((Number)hourSpinner.getValue()).intValue(), ((Number)minuteSpinner.getValue()).intValue(),
				((Number)secondSpinner.getValue()).intValue());							
				dispose();
			});

			southPanel.setLayout(new MigLayout("", labels[22], labels[16]));
			southPanel.add(okButton, labels[8]);
			JButton cancelButton = new JButton(labels[11]);
			// Cancel leaves the calendar at its starting date.
			cancelButton.addActionListener(e -> {
				confirmed = false;
				dispose();
			});
			southPanel.add(cancelButton, labels[12]);


			pack();
			Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the dialog on screen, so a 400-pixel-wide dialog on a 1920-pixel screen gets
			// x = (1920 - 400) / 2 = 760.
			setLocation((screenSize.width- this.getWidth())/2, (screenSize.height-getHeight())/2);
			setAlwaysOnTop(true);
			// Because the dialog is modal, a visible dialog blocks here until OK or Cancel
			// disposes it, so the constructor returns with the result ready.
			setVisible(visible);
			if(Diagnostics.current() != null) {EventFrame.setCurrentName("");}
		}

	public boolean isConfirmed() {
		return confirmed;
	}

	public Date getDate() {
		return calendar.getTime();
	}

	// Decodes the label strings from two packed, length-prefixed, XOR-masked parts.
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Before each chunk the packed text holds one length character, and the first chunk's
		// length is set here instead.
		int chunkLength = 26;
		int position = -1;
		int key = 86;
		boolean secondPart = false;
		while (true) {
			// Steps past that length character, so the first chunk starts at index 0.
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 uses mask 48 and XORs with
				// 86 ^ 48 = 102.
				switch (index % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 1;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				// Reads the next chunk's length from the character that follows the chunk just
				// decoded.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Restarts the loop on the second part, which uses its own first length and key.
			packed = "";
			packedLength = "".length();
			chunkLength = 11;
			position = -1;
			key = 99;
			secondPart = true;
		}
		labels = decoded;
	}
}
