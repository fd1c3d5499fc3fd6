/*
 * Builds an always-on-top window for setting a timer: a value slider, a unit slider, a status
 * label, a toolbar of six playback-style buttons, and OK/Cancel buttons. Moving either slider
 * notifies the TimerListener and then rebuilds the status text from both sliders, so each handler
 * reads the other slider's current state. Changing the unit resets the value to 1 and rescales its
 * upper limit. Button labels and tooltips come from the two maps given to the constructor, while
 * layout constraints and fixed texts come from the static string table.
 */
package unnamed;

import annotations.NotNull;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TimerSettingsFrame
	extends JFrame
{
	/**
	 * Receives value and unit changes; it is also used inside the slider handlers, so it must be
	 * non-null before construction.
	 */
	final TimerListener listener;

	/**
	 * Looked up by key for toolbar button labels; a missing key yields a null label.
	 */
	private final Map<String, String> texts;

	private final Map<String, String> tooltips;

	private final JPanel contentPanel;
	
	private final JPanel toolbarPanel;

	JButton rewindButton;

	JButton pauseButton;

	private JButton stopButton;

	JButton skipButton;

	JButton loopButton;

	private JButton repeatButton;

	/**
	 * Taken from the same table entry that prefixes the status text when the value changes.
	 */
	final String labelPrefix;
	
	final String placeholder;

	private JLabel statusLabel;

	private ColorSlider unitSpinner;

	private ColorSlider valueSpinner;

	/**
	 * Filled once by the static initializer before any constructor runs; instance code reads
	 * entries only by fixed index.
	 */
	private final static String[] strings;


	/**
	 * Defers startup to the Swing event thread instead of building the UI on the main thread.
	 */
	public static void main(final String[] args)
	{
		EventQueue.invokeLater(new AppLauncher4());
	}

	public TimerSettingsFrame(@NotNull TimerListener listener,
		String title,
		final Map<String, String> texts,
		final Map<String, String> tooltips)
	{
		this.contentPanel = new JPanel();
		this.toolbarPanel = new JPanel();
		this.rewindButton = null;
		this.pauseButton = null;
		this.stopButton = null;
		this.skipButton = null;
		this.loopButton = null;
		this.repeatButton = null;
		this.labelPrefix = strings[4];
		this.placeholder = strings[22];
		this.listener = listener;
		this.texts = texts;
		this.tooltips = tooltips;

		setAlwaysOnTop(true);
		setTitle(title);
		installWindowListener();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		// MigLayout takes layout, column and row constraints in that order; each add call below
		// passes its cell constraint from the string table.
		contentPanel.setLayout(new MigLayout("", strings[40], strings[20]));
		JPanel timerPanel = new JPanel();
		contentPanel.add(timerPanel, strings[7]);
		timerPanel.setLayout(new MigLayout("", strings[27], strings[31]));
		JToolBar toolbar = createToolBar();
		toolbarPanel.add(toolbar);
		contentPanel.add(toolbarPanel, strings[23]);
		LengthUnit2[] unitValues = LengthUnit2.values();
		String[] unitList = new String[unitValues.length];

		// Collects the enum constant names in ordinal order, so a slider index maps directly to
		// unitValues[index].
		for (int v = 0; v < unitValues.length; v++)
			unitList[v] = unitValues[v].name();

		// The range is 1 to 60 with a start of 1, which matches the limit the unit handler sets
		// for seconds, the unit selected first.
		valueSpinner = new ColorSlider(strings[29], 1, 60, 1);
		valueSpinner.addValueListener(e -> {
			int value = valueSpinner.getCurrentValue();
			listener.onValueChanged(value);

			// At unit index 0 the value is shown divided by 1000, so a value of 500 is displayed
			// as 0.5.
			double widgetValue = unitSpinner.getCurrentValue() == 0 ? value / 1000d : value;
			String unit = getUnitText();
			String message =
				strings[4] +
					widgetValue +
					" " +
					unit +
					strings[49];
			statusLabel.setText(message);
		});
		contentPanel.add(valueSpinner, strings[17]);
		unitSpinner = new ColorSlider(strings[0], unitList, LengthUnit2.SECONDS.ordinal());
		// Tells the listener the starting unit, matching the unit slider's starting position.
		listener.onUnitChanged(LengthUnit2.SECONDS);
		unitSpinner.addValueListener(e -> {
			int newValue = unitSpinner.getCurrentValue();
			LengthUnit2 unit = unitValues[newValue];
			// The value is reset before the limit changes, so the value the listener receives
			// later is always 1.
			valueSpinner.setCurrentValue(1);

			// Limits are 1000 for milliseconds, 60 for seconds or minutes, 24 for hours and 31 for
			// days; any other unit keeps the previous limit.
			if (unit == LengthUnit2.MILLISECONDS)
				valueSpinner.setUpperLimit(1_000);
			if ((unit == LengthUnit2.SECONDS) || (unit == LengthUnit2.MINUTES))
				valueSpinner.setUpperLimit(60);
			if (unit == LengthUnit2.HOURS)
				valueSpinner.setUpperLimit(24);
			if (unit == LengthUnit2.DAY)
				valueSpinner.setUpperLimit(31);

			listener.onUnitChanged(unit);

			double widgetValue = unitSpinner.getCurrentValue() == 0 ? valueSpinner.getCurrentValue() / 1000d : valueSpinner.getCurrentValue();
			String unitText = getUnitText();
			String text = strings[25] + widgetValue + " " + unitText + strings[8];
			statusLabel.setText(text);
		});
		contentPanel.add(unitSpinner, strings[35]);
		String statusText = strings[36];
		statusLabel = new JLabel(statusText);
		contentPanel.add(statusLabel, strings[48]);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, strings[24]);
		JButton okButton = new JButton(strings[34]);
		okButton.setActionCommand(strings[32]);
		// OK and Cancel both only hide the window, so it can be shown again with its slider state
		// intact.
		okButton.addActionListener(e -> setVisible(false));
		buttonPane.add(okButton);
		// Pressing Enter in the window triggers OK.
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton(strings[10]);
		cancelButton.setActionCommand(strings[12]);
		cancelButton.addActionListener(e -> setVisible(false));
		buttonPane.add(cancelButton);
	}

	/**
	 * Protected so a subclass can install a different close listener; it runs during construction,
	 * before the content is built.
	 */
	protected void installWindowListener()
	{
		addWindowListener(new CloseListener(this));
	}

	/**
	 * Must run after texts and tooltips are assigned, because it reads both maps. Buttons are
	 * added in the order rewind, pause, stop, skip, loop, repeat.
	 */
	private JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		String pic = "";
		String pie = "";
		int buttonSize = 32;
		String buttonLabel = texts.get(strings[2]);
		String buttonTooltip = tooltips.get(strings[45]);
		rewindButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new RewindAction(this, pic),
				new Messages(strings[15]),
				buttonSize);
		rewindButton.setSelected(false);
		toolBar.add(rewindButton);
		buttonLabel = texts.get(strings[3]);
		buttonTooltip = tooltips.get(strings[26]);
		pauseButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new PauseAction(this, pie),
				new Messages(strings[43]),
				buttonSize);
		pauseButton.setSelected(false);
		toolBar.add(pauseButton);
		buttonLabel = texts.get(strings[38]);
		buttonTooltip = tooltips.get(strings[11]);
		stopButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new StopAction(this, ""),
				new Messages(strings[19]),
				buttonSize);
		stopButton.setSelected(false);
		toolBar.add(stopButton);
		buttonLabel = texts.get(strings[47]);
		buttonTooltip = tooltips.get(strings[13]);
		skipButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new SkipAction(this, ""),
				new Messages(strings[14]),
				buttonSize);
		skipButton.setSelected(false);
		toolBar.add(skipButton);
		buttonLabel = texts.get(strings[18]);
		buttonTooltip = tooltips.get(strings[41]);
		loopButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new LoopAction(this, ""),
				new Messages(strings[5]),
				buttonSize);
		// Loop is the only button that starts selected.
		loopButton.setSelected(true);
		toolBar.add(loopButton);
		buttonLabel = texts.get(strings[21]);
		buttonTooltip = tooltips.get(strings[16]);
		repeatButton =
			ButtonFactory.createButton(null,
				buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonTooltip, null,
				new RepeatAction(this, ""),
				new Messages(strings[9]),
				buttonSize);
		repeatButton.setSelected(false);
		toolBar.add(repeatButton);

		return toolBar;
	}

	/**
	 * Chooses between two texts by whether the value is exactly 1, for each unit index from 0 to
	 * 4. Any other index returns the empty string.
	 */
	public String getUnitText()
	{
		String result = "";

		if (unitSpinner.getCurrentValue() == 0)
			result = valueSpinner.getCurrentValue() == 1 ? strings[28] : strings[6];
		if (unitSpinner.getCurrentValue() == 1)
			result = valueSpinner.getCurrentValue() == 1 ? strings[42] : strings[37];
		if (unitSpinner.getCurrentValue() == 2)
			result = valueSpinner.getCurrentValue() == 1 ? strings[30] : strings[1];
		if (unitSpinner.getCurrentValue() == 3)
			result = valueSpinner.getCurrentValue() == 1 ? strings[39] : strings[33];
		if (unitSpinner.getCurrentValue() == 4)
			result = valueSpinner.getCurrentValue() == 1 ? strings[44] : strings[46];

		return result;
	}
	static
	{
		// decodes two length-prefixed encrypted blobs into the string table
		java.lang.String[] strs= new String[50];
		// Counts the filled entries; it also gives the next free slot in strs.
		int strc= 0;
		java.lang.String str= "";int strl= str.length();
		// Length of the first chunk; later lengths are read from the character that follows each
		// chunk.
		char dec= 0x0e;
		int key= 52;
		boolean lastBlob= false;
		int strp= -1;
		while(true){
			strp++;
			if (str.isEmpty()) break;
			java.lang.String tmp= str.substring(strp,strp+dec);
			char[] chr= tmp.toCharArray();
			int i= 0;
			do{
				// Each character is XORed with the key and with one of seven fixed characters,
				// chosen by its position modulo 7.
				chr[i]^= key ^ (i % 0x07 == 0x00 ? 'g' :
					i % 0x07 == 0x01 ? '/' : i % 0x07 == 0x02 ? '\b' :
						i % 0x07 == 0x03 ? 'y' : i % 0x07 == 0x04 ? 'b'
							: i % 0x07 == 0x05 ? 'F' : 'K');
				i++;
			}while(i < chr.length);
			strs[strc++]= new java.lang.String(chr).intern();
			// Moves past the chunk. If characters remain, the one at the new position becomes the
			// next chunk length, and the pre-increment at the top of the loop skips it.
			if((strp+= dec) < strl){
				dec= str.charAt(strp);
				continue;
			}
			// After the second blob the loop ends instead of resetting.
			if(lastBlob)
				break;
			// the second blob uses key 8 and starts with a chunk of 13 characters
			str= "";strl= str.length();
			dec= 0x0d;
			strp= -1;
			key= 8;
			lastBlob= true;
		}strings= strs;
	}
}
