package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.DateFormat;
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

public class DateTimeDialog extends JDialog {

	public static final int MODE_DATE_ONLY = 0;
	public static final int MODE_TIME_ONLY = 1;
	public static final int MODE_DATE_TIME = 2;

	private boolean confirmed;
	private Calendar calendar;
	private JSpinner hourSpinner;
	private JSpinner minuteSpinner;
	private JSpinner secondSpinner;
	private static final String[] STRINGS;

	static {
		// Decodes the string table: length-prefixed segments, each XOR-masked with a key and a 7-step pattern
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 25;
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 88; break;
					case 1: mask = 60; break;
					case 2: mask = 22; break;
					case 3: mask = 95; break;
					case 4: mask = 48; break;
					case 5: mask = 49; break;
					default: mask = 28; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = '\u000b';
			position = -1;
			key = 124;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Create the dialog.
	 */
	public DateTimeDialog(int mode) {
		this(mode, new Date());
	}
	
	public DateTimeDialog(int mode, boolean visible) {
		this(mode, new Date(), visible);
	}
	
	public DateTimeDialog(int mode, Date date) {
		this(mode, date, true);
	}

	/**
	 * Create the dialog.
	 */
	public DateTimeDialog(int mode, Date date, boolean visible) {
		super();
		String root = LedgerFrame.getRootName();
		confirmed = false;
		if (mode == MODE_DATE_ONLY) {
			this.setTitle(STRINGS[21]);
			if (root != null)
				this.setTitle(STRINGS[15]);
		} else if (mode==MODE_TIME_ONLY) {
			this.setTitle(STRINGS[10]);
			if (root != null) {
				this.setTitle(STRINGS[15]);
			}
		} else
			this.setTitle(STRINGS[15]);
		this.setModal(true);
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new MigLayout("", STRINGS[19], STRINGS[4]));
		this.setContentPane(contentPane);

		JPanel buttonPane = new JPanel();
		contentPane.add(buttonPane, STRINGS[9]);
		new JButton(STRINGS[1]);
		buttonPane.setLayout(new MigLayout("", STRINGS[7], STRINGS[3]));
		buttonPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[6], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		calendar = Calendar.getInstance();
		calendar.setTime(date);

		JPanel datePickerPanel = new JPanel();
		JXDatePicker datePicker = new JXDatePicker();
		datePicker.setDate(calendar.getTime());
		datePicker.setFormats(new DateFormat[] { new SimpleDateFormat(STRINGS[16]) });
		datePickerPanel.add(datePicker);
		if (mode != MODE_TIME_ONLY)
			buttonPane.add(datePickerPanel, STRINGS[22]);

		JPanel spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		spinnerPanel.add(new JLabel(STRINGS[5]));
		HourModel hourModel = new HourModel(this, calendar.get(Calendar.HOUR_OF_DAY));
		hourSpinner = new JSpinner(hourModel);

		spinnerPanel.add(hourSpinner);
		spinnerPanel.add(new JLabel(STRINGS[13]));
		MinuteModel minuteModel = new MinuteModel(this, calendar.get(Calendar.MINUTE));
		minuteSpinner = new JSpinner(minuteModel);
		spinnerPanel.add(minuteSpinner);
		spinnerPanel.add(new JLabel(STRINGS[14]));
		SecondModel secondModel = new SecondModel(this, calendar.get(Calendar.SECOND));
		secondSpinner = new JSpinner(secondModel);
		spinnerPanel.add(secondSpinner);
		if (mode != MODE_DATE_ONLY)
			buttonPane.add(spinnerPanel, STRINGS[2]);

		JPanel panel = new JPanel();
		contentPane.add(panel, STRINGS[17]);
		JButton okButton = new JButton(STRINGS[20]);
		panel.setLayout(new MigLayout("", STRINGS[18], STRINGS[11]));
		okButton.addActionListener(ev -> {
			confirmed = true;
			Calendar c = Calendar.getInstance();
			c.setTime(datePicker.getDate());
			calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
					((Number) hourSpinner.getValue()).intValue(), ((Number) minuteSpinner.getValue()).intValue(),
					((Number) secondSpinner.getValue()).intValue());
			DateTimeDialog.this.dispose();
		});
		
	
		panel.add(okButton, STRINGS[12]);

		JButton cancelButton = new JButton(STRINGS[0]);
		cancelButton.addActionListener(e -> {
			confirmed = false;
			DateTimeDialog.this.dispose();
		});
		panel.add(cancelButton, STRINGS[8]);
		this.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setAlwaysOnTop(true);

		this.setVisible(visible);
		if (Diagnostics.current() != null) {
			LedgerFrame.setRootName("");
		}

	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public Date getDate() {
		return calendar.getTime();
	}

}
