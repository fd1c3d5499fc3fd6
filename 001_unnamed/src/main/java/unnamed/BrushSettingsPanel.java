/*
 * Builds a Swing panel that edits a brush's two colors, its size, opacity and auto-exposure, and
 * its shape radius, softness and spacing. Every slider, checkbox and preset combo routes into one
 * setter per value, tagged with an UpdateSource. The setter writes the value into the local state
 * and working model, then by origin reselects the matching combo preset, pushes the value to the
 * application context, or moves the slider. Colors live in two selection models and a dual-color
 * toggle and are saved to the brush state from AppPaths2. The constructor loads colors, builds the
 * panels, loads settings, and only then attaches the color listeners.
 */
package unnamed;

import static unnamed.UpdateSource.ComboUpdate;
import static unnamed.UpdateSource.GUIUpdate;
import static unnamed.UpdateSource.SpinnerUpdate;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class BrushSettingsPanel extends JPanel {
	private static final long serialVersionUID = -6616527905946889856L;

	/**
	 * Source and sink of the brush values: setters push to it for slider and combo origins, and
	 * loadSettings reads from it.
	 */
	private AppContext3 context;

	/** Represents the current state of the brush. */
	private BrushState state = new BrushState();

	/** Default brush width and height. */
	private ThemeSettings brush = new DefaultBrushModel();

	/** The current brush shape. */
	private ShapeModel shape = new ConfigPreset();

	/**
	 * Guards against re-entrant updates while a value is being applied.
	 */
	@Deprecated
	private boolean updating = true;

	private JSlider opacitySlider, sizeSlider, softnessSlider, radiusSlider,
			spacingSlider;
	private JCheckBox autoExposureBox;
	private JComboBox<ThemeSettings> brushCombo;
	private JComboBox<ShapeModel> shapeCombo;

	/**
	 * Upper bounds of the size, radius, softness and spacing sliders, whose lower bounds are 2, 1,
	 * 1 and 1.
	 */
	public static final int SIZE_MAX = 50, RADIUS_MAX = 20, SOFTNESS_MAX = 50,
			SPACING_MAX = 50;

	public static final double DEFAULT_RATIO = .2;

	public static final Color PRIMARY_COLOR = new Color(0, 102, 255), SECONDARY_COLOR = Color.WHITE;

	private final ColorSelectionModel primaryColor = new DefaultColorSelectionModel(
			PRIMARY_COLOR), secondaryColor = new DefaultColorSelectionModel(
			SECONDARY_COLOR);

	/**
	 * Model shared with the dual-color checkbox; selected means a separate secondary color is
	 * used.
	 */
	private final JToggleButton.ToggleButtonModel dualColorToggle = new JToggleButton.ToggleButtonModel();

	/**
	 * Combo entries: the live working model first, then the fixed presets.
	 */
	private List<ThemeSettings> brushItems = CollectionUtils.asList(new ThemeSettings[] { brush,
			BrushPreset.SMALL, BrushPreset.MEDIUM, BrushPreset.POWERFUL });
	private List<ShapeModel> shapeItems = CollectionUtils.asList(new ShapeModel[] { shape,
			QualityPresets.SMALL, QualityPresets.MEDIUM, QualityPresets.POWERFUL });

	
	/**
	 * Strings.
	 */
	private static final String[] STRINGS;
	static {
		// Fills a 65-slot table. Each segment of key k is XORed char by char with m ^ mask, where
		// mask cycles through seven constants by index modulo 7. The char after a segment gives
		// the next segment's length. When k runs out, one more pass starts with a new key, length
		// and m, and last ends the loop.
		String[] s = new String[65];
		int x = 0;
		String k = "";
		int t = k.length();
		int y = 46;
		int l = -1;
		int m = 90;
		boolean last = false;

		// Decodes the string table; the second part uses a different key.
		while (true) {
			l++;
			if (k.isEmpty()) break;
			char[] c = k.substring(l, l + y).toCharArray();
			int i = 0;

			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 27;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 117;
					break;
				}
				c[i] = (char) (c[i] ^ (m ^ mask));
			} while (++i < c.length);

			s[x++] = new String(c).intern();

			// Advances l past the segment just read; if the key has more chars, the char at l
			// becomes the next segment length.
			if ((l += y) < t) {
				y = k.charAt(l);
				continue;
			}

			if (last) {
				break;
			}

			k = "";
			t = k.length();
			y = 58;
			l = -1;
			m = 91;
			last = true;
		}

		STRINGS = s;
	}
	
	public BrushSettingsPanel(AppContext4 p) {
		// Captures the model once; every setter and loadSettings work through this reference.
		context = p.getModel();

		ItemStyle itemStyle = new ItemStyle();
		setLayout(itemStyle.layout(STRINGS[22]).columns(STRINGS[12]).rows(STRINGS[42]).build());

		// Loaded before the color panel is built, so setButtons first runs against the stored dual
		// state.
		loadColors();

		add(createColorPanel());
		add(createBrushPanel());
		add(createShapePanel());

		// Runs after all three panels exist, since the setters touch the sliders, combos and
		// checkbox they create.
		loadSettings();

		// Attached after loadColors, so loading the stored colors does not write them straight
		// back.
		primaryColor.addChangeListener(e -> applyColors());
		secondaryColor.addChangeListener(e -> applyColors());
		dualColorToggle.addChangeListener(e -> applyColors());
	}

	/**
	 * Applies changes to the color selections in each of the color buttons.
	 */
	private void applyColors() {
		// Without dual color the primary is stored twice. An equal pair later makes loadColors
		// leave the toggle off, so the round trip keeps its state.
		boolean dual = dualColorToggle.isSelected();
		Color primary = primaryColor.getSelectedColor();
		storeColors(primary, dual ? secondaryColor.getSelectedColor() : primary);
	}

	/**
	 * Loads brush colors into the selection models.
	 */
	private void loadColors() {
		BrushState current = AppPaths2.getInstance().getBrushState();

		primaryColor.setSelectedColor(current.getPrimaryColor());
		secondaryColor.setSelectedColor(current.getSecondaryColor());
		// Dual mode is inferred from the stored pair: on only when the two colors differ.
		dualColorToggle.setSelected(!primaryColor.getSelectedColor().equals(
				secondaryColor.getSelectedColor()));

	}

	/**
	 * Creates and returns the palette panel, which controls brush colors.
	 * 
	 * @return The palette panel.
	 */
	private JPanel createColorPanel() {
		JPanel palettePanel = new JPanel();
		palettePanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED, null, null), Messages.getString(STRINGS[6]),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		JButton switchButton = new JButton(Messages.getString(STRINGS[31]));

		palettePanel.setLayout(new ItemStyle().layout(STRINGS[49]).columns(STRINGS[9]).rows(STRINGS[59]).build());

		JCheckBox cbDualColor = new JCheckBox(Messages.getString(STRINGS[7]));
		cbDualColor.setModel(dualColorToggle);
		cbDualColor.setToolTipText(Messages.getString(STRINGS[16]));
		palettePanel.add(cbDualColor);

		// Swaps the two colors. Each setSelectedColor fires applyColors. The first store briefly
		// holds the old primary in both slots, and the second stores the swapped pair.
		switchButton.addActionListener(e -> {
			Color previous = secondaryColor.getSelectedColor();
			secondaryColor.setSelectedColor(primaryColor.getSelectedColor());
			primaryColor.setSelectedColor(previous);
		});

		palettePanel.add(switchButton, STRINGS[51]);

		// Primary swatch

		JButton primaryToggle = createColorButton(primaryColor);

		primaryToggle.setToolTipText(Messages.getString(STRINGS[62]));
		palettePanel.add(new JLabel(Messages.getString(STRINGS[43])));
		palettePanel.add(primaryToggle, STRINGS[56]);

		// Secondary swatch

		JLabel label = new JLabel(Messages.getString(STRINGS[23]));

		JButton secondaryToggle = createColorButton(secondaryColor);

		palettePanel.add(label);
		secondaryToggle.setToolTipText(Messages.getString(STRINGS[8]));
		palettePanel.add(secondaryToggle, STRINGS[56]);

		// Enables the secondary swatch, its label and the swap button only in dual mode. It runs
		// once now and again on each toggle change.
		Runnable setButtons = () -> {
			boolean dual = dualColorToggle.isSelected();

			secondaryToggle.setEnabled(dual);
			switchButton.setEnabled(dual);
			label.setEnabled(dual);
		};

		dualColorToggle.addChangeListener(e -> setButtons.run());

		setButtons.run();

		return palettePanel;
	}

	/**
	 * Creates a color-selection button.
	 */
	private JButton createColorButton(
			@NotNull final ColorSelectionModel selectionModel) {

		final JButton result = ColorButtons.createButton(null,
				selectionModel, getRootPane(), null);

		// Fixed 60x25 swatch with no margin or focus ring, so the button face shows the selected
		// color.
		result.setPreferredSize(new Dimension(60, 25));
		result.setVisible(true);
		result.setMargin(new Insets(0, 0, 0, 0));
		result.setFocusPainted(false);
		result.setCursor(new Cursor(Cursor.HAND_CURSOR));

		return result;
	}

	/**
	 * Creates the panel for layout of the opacity, size, and exposure
	 * parameters.
	 * 
	 * @return A new JPanel with brush options.
	 */
	private JPanel createBrushPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
				null, null), Messages.getString(STRINGS[14]), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		panel.setLayout(new MigLayout("", STRINGS[2], STRINGS[20]));

		// Preset drop down combo
		JLabel lblPresets = new JLabel(Messages.getString(STRINGS[58]));

		lblPresets.setToolTipText(Messages.getString(STRINGS[5]));
		lblPresets.setHorizontalAlignment(SwingConstants.LEFT);

		panel.add(lblPresets, STRINGS[19]);

		brushCombo = new JComboBox<ThemeSettings>(
				new DefaultComboBoxModel<ThemeSettings>(new Vector<ThemeSettings>(
						brushItems)));

		brushCombo.setToolTipText(Messages.getString(STRINGS[36]));
		panel.add(brushCombo, STRINGS[50]);

		// Preset matching the current settings
		ThemeSettings brushModel = new DefaultBrushModel(context.getBrushSize(),
				(int) (context.getOpacity() * 100.0F), context.isAutoExposure()).findMatchingPreset();

		state.setBrush(brushModel);
		brushCombo.setSelectedItem(brushModel);
		brushCombo.addActionListener(this::onBrushChanged);

		JLabel lblSize = new JLabel(Messages.getString(STRINGS[0]));

		lblSize.setToolTipText(Messages.getString(STRINGS[46]));

		panel.add(lblSize, STRINGS[3]);

		// Size runs from 2 to SIZE_MAX. Slider moves arrive as SpinnerUpdate: they reselect the
		// combo preset and push to the context without setting the slider back.
		final JSlider cbSize = (sizeSlider = new JSlider(2, SIZE_MAX));
		FormFactory.installSliderUiWithLabels(sizeSlider, val -> String.format(STRINGS[30], val));
		cbSize.addChangeListener(e -> setSize(cbSize.getValue(), SpinnerUpdate));

		cbSize.setToolTipText(Messages.getString(STRINGS[41]));
		panel.add(cbSize, STRINGS[29]);

		JLabel lblOpacity = new JLabel(Messages.getString(STRINGS[48]));
		lblOpacity.setToolTipText(Messages.getString(STRINGS[47]));
		lblOpacity.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(lblOpacity, STRINGS[35]);

		// Opacity slider spans -100 to 100 in hundredths; setOpacity divides by 100, so 45 becomes
		// 0.45F in the context.
		JSlider cbOpacity = (opacitySlider = new JSlider(-100, 100));
		opacitySlider.setValue(0);

		FormFactory.installSliderUiWithLabels(opacitySlider,
				v -> String.format(STRINGS[54], v));
		opacitySlider.addChangeListener(e -> setOpacity(opacitySlider.getValue(),
				SpinnerUpdate));

		opacitySlider.setToolTipText(Messages.getString(STRINGS[21]));
		panel.add(cbOpacity, STRINGS[15]);

		autoExposureBox = new JCheckBox(Messages.getString(STRINGS[10]), context.isAutoExposure());
		autoExposureBox.addActionListener(e -> setAutoExposure(
				autoExposureBox.isSelected(), SpinnerUpdate));

		panel.add(autoExposureBox, STRINGS[11]);

		return panel;
	}

	/**
	 * Creates the shape panel.
	 * 
	 * @return The shape panel.
	 */
	private JPanel createShapePanel() {
		JPanel pan = new JPanel();
		pan.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
				null, null), Messages.getString(STRINGS[52]), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		pan.setLayout(new MigLayout("", STRINGS[60], STRINGS[55]));

		JLabel lblShapePresets = new JLabel(Messages.getString(STRINGS[40]));

		lblShapePresets.setToolTipText(Messages.getString(STRINGS[25]));
		lblShapePresets.setHorizontalAlignment(SwingConstants.LEFT);

		pan.add(lblShapePresets, STRINGS[18]);

		shapeCombo = new JComboBox<ShapeModel>(new DefaultComboBoxModel<ShapeModel>(
				new Vector<ShapeModel>(shapeItems)));

		shapeCombo.setToolTipText(Messages.getString(STRINGS[63]));
		pan.add(shapeCombo, STRINGS[24]);

		// Same preselection as the brush combo, built from the context's radius, softness and
		// spacing before the action listener is attached.
		ShapeModel shapeModel = new ConfigPreset(context.getRadius(),
				context.getSoftness(), context.getSpacing()).findMatchingPreset();

		state.setShape(shapeModel);
		shapeCombo.setSelectedItem(shapeModel);
		shapeCombo.addActionListener(this::onShapeChanged);

		JLabel lblRadius = new JLabel(Messages.getString(STRINGS[37]));

		lblRadius.setToolTipText(Messages.getString(STRINGS[61]));

		pan.add(lblRadius, STRINGS[13]);

		JSlider cbRadius = (radiusSlider = new JSlider(1, RADIUS_MAX));
		FormFactory.installSliderUiWithLabels(cbRadius, v -> String.format(STRINGS[1], v));
		cbRadius.addChangeListener(e -> setRadius(cbRadius.getValue(), SpinnerUpdate));

		cbRadius.setToolTipText(Messages.getString(STRINGS[27]));
		pan.add(cbRadius, STRINGS[4]);

		JLabel lblSoftness = new JLabel(Messages.getString(STRINGS[34]));

		lblSoftness.setToolTipText(Messages.getString(STRINGS[26]));
		lblSoftness.setHorizontalAlignment(SwingConstants.LEFT);

		pan.add(lblSoftness, STRINGS[38]);

		JSlider cbSoftness = (softnessSlider = new JSlider(1, SOFTNESS_MAX));
		FormFactory.installSliderUiWithLabels(cbSoftness, v -> String.format(STRINGS[44], v));
		cbSoftness.addChangeListener(e -> setSoftness(cbSoftness.getValue(),
				SpinnerUpdate));

		cbSoftness.setToolTipText(Messages.getString(STRINGS[53]));
		pan.add(cbSoftness, STRINGS[17]);

		JLabel lblSpacing = new JLabel(Messages.getString(STRINGS[32]));

		lblSpacing.setToolTipText(Messages.getString(STRINGS[64]));

		pan.add(lblSpacing, STRINGS[28]);

		JSlider cbSpacing = (spacingSlider = new JSlider(1, SPACING_MAX));
		FormFactory.installSliderUiWithLabels(cbSpacing, v -> String.format(STRINGS[57], v));
		cbSpacing.addChangeListener(e -> setSpacing(cbSpacing.getValue(),
				SpinnerUpdate));

		cbSpacing.setToolTipText(Messages.getString(STRINGS[39]));
		pan.add(cbSpacing, STRINGS[45]);
		return pan;
	}

	/**
	 * Called when the brush combo is changed.
	 * 
	 * @param e Ignored.
	 */
	private void onBrushChanged(ActionEvent e) {
		// Also reached when a setter reselects the combo; that call is dropped because updating is
		// false during the setter.
		ThemeSettings model = brushCombo.getItemAt(brushCombo
				.getSelectedIndex());
		applyBrush(model);
	}

	/**
	 * Called when the shape model is changed.
	 * 
	 * @param e Ignored.
	 */
	private void onShapeChanged(ActionEvent e) {
		ShapeModel model = shapeCombo.getItemAt(shapeCombo.getSelectedIndex());
		applyShape(model);
	}

	/**
	 * Applies the passed model to the brush.
	 * 
	 * @param model The model to apply.
	 */
	private void applyBrush(ThemeSettings model) {
		// Maps the preset onto brush values: isVisible gives auto-exposure, getHeight opacity and
		// getWidth size, each applied as ComboUpdate so the combo is not reselected from inside
		// its own handler.
		setAutoExposure(model.isVisible(), ComboUpdate);
		setOpacity(model.getHeight(), ComboUpdate);
		setSize((double) model.getWidth(), ComboUpdate);
		state.getBrushSettings().findMatchingPreset();
	}

	/**
	 * Applies the passed shape model to the brush.
	 * 
	 * @param model The model to apply.
	 */
	private void applyShape(ShapeModel model) {
		// Maps getStepSize to spacing, getMaxValue to softness and getMinValue to radius, again as
		// ComboUpdate.
		setSpacing(model.getStepSize(), ComboUpdate);
		setSoftness(model.getMaxValue(), ComboUpdate);
		setRadius(model.getMinValue(), ComboUpdate);
		state.getShapeSettings().findMatchingPreset();
	}

	/**
	 * Sets the brush's opacity value.
	 * 
	 * @param value The value.
	 */
	private void setOpacity(int value, UpdateSource origin) {
		// Skipped entirely while another setter is running, which is what drops the slider change
		// fired by the setValue below.
		if (updating) {
			updating = false;

			float floatValue = value / 100.0F;

			state.setOpacity(value);
			brush.setHeight(value);

			// Routing by origin: SpinnerUpdate reselects the preset and pushes to the context.
			// GUIUpdate reselects the preset and moves the slider. ComboUpdate pushes to the
			// context and moves the slider.
			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				brushCombo.setSelectedItem(brush.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				context.setOpacity(floatValue, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				opacitySlider.setValue(value);
			}

			// Restored only on normal exit; loadSettings resets it in finally in case a setter
			// throws.
			updating = true;
		}
	}

	/**
	 * Sets the brush's size value.
	 * 
	 * @param value The value.
	 */
	private void setSize(double value, UpdateSource origin) {
		if (updating) {
			updating = false;

			// Truncates toward zero, so a size of 7.9 becomes 7.
			int intValue = Double.valueOf(value).intValue();

			brush.setWidth(intValue);
			state.setSize(intValue);

			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				brushCombo.setSelectedItem(brush.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				context.setBrushSize(intValue, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				sizeSlider.setValue(intValue);
			}

			updating = true;
		}
	}

	/**
	 * Toggles the brush's autoexposure value.
	 * 
	 * @param value The value.
	 */
	private void setAutoExposure(boolean value, UpdateSource origin) {
		if (updating) {

			updating = false;

			state.setAutoExposure(value);
			brush.setVisible(value);

			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				brushCombo.setSelectedItem(brush.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				// The context takes auto-exposure as 1 or 0 rather than a boolean.
				context.setAutoExposure(value ? 1 : 0, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				autoExposureBox.setSelected(value);
			}

			updating = true;
		}
	}

	/**
	 * Sets the brush shape radius.
	 * 
	 * @param value The value.
	 */
	private void setRadius(int value, UpdateSource origin) {
		if (updating) {
			updating = false;

			state.setRadius(value);
			// Radius is stored on the shape model through setMinValue and softness through
			// setMaxValue, matching how applyShape reads presets back.
			shape.setMinValue(value);

			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				shapeCombo.setSelectedItem(shape.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				context.setRadius(value, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				radiusSlider.setValue(value);
			}

			updating = true;
		}
	}

	/**
	 * Sets the softness of the brush.
	 * 
	 * @param value The value.
	 */
	private void setSoftness(int value, UpdateSource origin) {
		if (updating) {

			updating = false;

			state.setSoftness(value);
			shape.setMaxValue(value);

			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				shapeCombo.setSelectedItem(shape.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				context.setSoftness(value, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				softnessSlider.setValue(value);
			}

			updating = true;
		}
	}

	/**
	 * Sets the brush shape spacing.
	 * 
	 * @param value The value.
	 */
	private void setSpacing(int value, UpdateSource origin) {
		if (updating) {

			updating = false;

			state.setSpacing(value);
			shape.setStepSize(value);

			if (origin == SpinnerUpdate || origin == GUIUpdate) {
				shapeCombo.setSelectedItem(shape.findMatchingPreset());
			}

			if (origin == SpinnerUpdate || origin == ComboUpdate) {
				context.setSpacing(value, true);
			}

			if (origin == GUIUpdate || origin == ComboUpdate) {
				spacingSlider.setValue(value);
			}

			updating = true;
		}
	}

	/**
	 * Stores colors in the brush state.
	 * 
	 * @param primaryColor The primary color selection.
	 * @param secondaryColor The secondary color selection.
	 */
	private void storeColors(Color primaryColor, Color secondaryColor) {
		// Writes straight to the shared brush state, not to the local state field.
		AppPaths2.getInstance().getBrushState().setColors(primaryColor, secondaryColor);
	}

	/**
	 * Checks the given arguments; never reports any value as altered.
	 * 
	 * @param args An array of strings.
	 * @return Always false.
	 */
	public static boolean checkArgs(String[] args) {
		boolean valuesAltered = false;

		return valuesAltered;
	}

	/**
	 * Loads the settings from the active session. Failures are logged.
	 */
	public void loadSettings() {
		try {
			// Forces the flag to the free state so each setter below runs even if an earlier
			// failure left it false.
			updating = true;

			// The cast fails if the property is missing or not a Double. The exception goes to the
			// catch, and every setting after it is left unloaded.
			double zoom = (Double) context.properties().getValue(
					STRINGS[33]);

			context.setZoom(zoom, false);
			// GUIUpdate moves the controls and reselects presets without writing the values back
			// to the context they came from.
			setSize((double) context.getBrushSize(), GUIUpdate);
			setAutoExposure(context.isAutoExposure(), GUIUpdate);
			setSoftness(context.getSoftness(), GUIUpdate);
			setRadius(context.getRadius(), GUIUpdate);
			setSpacing(context.getSpacing(), GUIUpdate);

			int o = (int) (context.getOpacity() * 100.0);
			// Opacity goes through the slider rather than setOpacity. If the value changes, the
			// slider listener handles it as SpinnerUpdate, which also writes it back to the
			// context; 0.3 becomes 30.
			opacitySlider.setValue(o);
		} catch (Exception e) {
			// Errors are logged only at debug level, and the panel keeps whatever values were
			// applied before the failure.
			AppLog.logger.debug(AppLog.getStackTrace(e));
		} finally {
			this.updating = true;
		}
	}
}
