/*
 * Swing panel that edits an effect's colours, strength and shape, and keeps three copies of those
 * values in step: the sliders and check box, the preset combo boxes, and the document's context.
 * The constructor builds three titled sub-panels, loads the stored values, and only then attaches
 * the colour listeners. Every strength and shape change runs through one setter per value. Each
 * setter uses the shared updating flag to drop the calls that its own control writes trigger, and
 * uses an UpdateSource to choose which of the combo, the context and the slider it writes. Colours
 * are read from and written to the application-wide PresetState from AppPaths2, not the context.
 */
package unnamed;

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

import net.miginfocom.swing.MigLayout;

public class EffectSettingsPanel extends JPanel
{
   private static final long serialVersionUID = -6616527905946889856L;
   /**
    * Context of the document passed to the constructor; strength and shape values are read from it
    * and pushed back to it with a second argument of true.
    */
   private AppContext3 context;
   private PresetState presetState = new PresetState();
   /**
    * Editable preset that the strength setters change in place; it is also the first entry of
    * strengthPresets, so that combo entry always carries the current slider values.
    */
   private StrengthPreset strengthPreset = new DefaultStrengthPreset();
   /**
    * Editable shape preset, changed in place by the shape setters and listed first in
    * shapePresets, in the same way as strengthPreset.
    */
   private ShapePreset shapePreset = new DefaultShapePreset();
   // guards against re-entrant updates while controls are being synchronised
   @Deprecated private boolean updating = true;
   private JSlider biasSlider;
   private JSlider radiusSlider;
   private JSlider sizeSlider;
   private JSlider levelSlider;
   private JSlider strengthSlider;
   private JCheckBox toggleBox;
   private JComboBox<StrengthPreset> strengthCombo;
   private JComboBox<ShapePreset> shapeCombo;
   /**
    * Upper bounds of the sliders; the lower bounds are set where each slider is built: 2 for
    * radius and 1 for level, size and strength.
    */
   public static final int RADIUS_MAX = 50, LEVEL_MAX = 20, SIZE_MAX = 50, STRENGTH_MAX = 50;
   public static final double RATIO = 0.2;
   public static final Color PRIMARY_COLOR, SECONDARY_COLOR;

   static
   {
      PRIMARY_COLOR = new Color(0x0066FF);
      SECONDARY_COLOR = Color.WHITE;
   }

   /**
    * Colour models shared by the colour buttons, the swap button and syncColors; loadColors seeds
    * them from the application preset state.
    */
   private final ColorSelectionModel primaryColorModel = new DefaultColorSelectionModel(PRIMARY_COLOR);
   private final ColorSelectionModel secondaryColorModel = new DefaultColorSelectionModel(SECONDARY_COLOR);
   /**
    * Selected when primary and secondary colours may differ; it enables the secondary controls and
    * decides whether syncColors stores the secondary colour.
    */
   private final JToggleButton.ToggleButtonModel differentColorsModel = new JToggleButton.ToggleButtonModel();
   /**
    * Combo contents, with the editable preset first and then the three fixed levels; the lists are
    * built before the constructor body runs because field initialisers run first.
    */
   private List<StrengthPreset> strengthPresets = CollectionUtils.toList(new StrengthPreset[]{strengthPreset,
         StrengthLevel.SMALL, StrengthLevel.MEDIUM, StrengthLevel.POWERFUL});
   private List<ShapePreset> shapePresets = CollectionUtils.toList(new ShapePreset[]{shapePreset, PresetLevel.SMALL,
         PresetLevel.MEDIUM, PresetLevel.POWERFUL});

   /**
    * Colours are loaded before createColorPanel so the enabled state it sets from
    * differentColorsModel is already correct. The change listeners are added last, after
    * loadColors and loadSettings, so loading does not write the same colours straight back through
    * storeColors.
    */
   public EffectSettingsPanel(Document3 currentDocument)
   {
      context = currentDocument.getContext();
      setLayout(new MigConstraints().setPrimary(stringTable[25]).setSecondary(stringTable[55])
            .setTertiary(stringTable[9]).createLayout());
      loadColors();
      add(createColorPanel());
      add(createStrengthPanel());
      add(createShapePanel());
      loadSettings();

      primaryColorModel.addChangeListener(event -> syncColors());
      secondaryColorModel.addChangeListener(event -> syncColors());
      differentColorsModel.addChangeListener(event -> syncColors());
   }

   /**
    * Stores the current colour pair. When the two-colour option is off, the primary colour is
    * stored for both: with blue primary and white secondary selected, blue is stored twice.
    */
   private void syncColors()
   {
      boolean useSeparateColors = differentColorsModel.isSelected();
      final Color primaryColor = primaryColorModel.getSelectedColor();
      Color secondaryColor = useSeparateColors ? secondaryColorModel.getSelectedColor() : primaryColor;
      storeColors(primaryColor, secondaryColor);
   }

   /**
    * The two-colour option is turned on exactly when the stored colours are unequal, so a preset
    * saved with equal colours reopens with the secondary controls disabled.
    */
   private void loadColors()
   {
      final PresetState appPreset = AppPaths2.getInstance().getPresetState();
      primaryColorModel.setSelectedColor(appPreset.getPrimaryColor());
      secondaryColorModel.setSelectedColor(appPreset.getSecondaryColor());
      differentColorsModel.setSelected(!primaryColorModel.getSelectedColor()
            .equals(secondaryColorModel.getSelectedColor()));
   }

   private JPanel createColorPanel()
   {
      final JPanel panel = new JPanel();
      panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.getString(stringTable[49], new Object[0]), TitledBorder.LEADING, TitledBorder.TOP, null,
            null));
      final JButton swapColorsButton = new JButton(Messages.getString(stringTable[35], new Object[0]));
      panel.setLayout(new MigConstraints().setPrimary(stringTable[2])
            .setSecondary(stringTable[39]).setTertiary(stringTable[53]).createLayout());
      final JCheckBox differentColors = new JCheckBox(Messages.getString(stringTable[28], new Object[0]));
      differentColors.setModel(differentColorsModel);
      differentColors.setToolTipText(Messages.getString(stringTable[61], new Object[0]));
      panel.add(differentColors);
      // Swaps the two models. Each setSelectedColor fires syncColors, so the pair is stored twice,
      // and after the first store both colours hold the old primary until the second set finishes.
      swapColorsButton.addActionListener(event -> {
         final Color color = secondaryColorModel.getSelectedColor();
         secondaryColorModel.setSelectedColor(primaryColorModel.getSelectedColor());
         primaryColorModel.setSelectedColor(color);
      });
      panel.add(swapColorsButton, stringTable[15]);
      final JButton primaryColorButton = createColorButton(primaryColorModel);
      primaryColorButton.setToolTipText(Messages.getString(stringTable[59], new Object[0]));
      panel.add(new JLabel(Messages.getString(stringTable[12], new Object[0])));
      panel.add(primaryColorButton, stringTable[36]);
      final JLabel secondaryColorLabel = new JLabel(Messages.getString(stringTable[8], new Object[0]));
      final JButton secondaryColorButton = createColorButton(secondaryColorModel);
      panel.add(secondaryColorLabel);
      secondaryColorButton.setToolTipText(Messages.getString(stringTable[17], new Object[0]));
      panel.add(secondaryColorButton, stringTable[36]);
      // Enables the secondary label, button and swap button only when separate colours are
      // allowed. It runs once right away and then on each change of the model.
      final Runnable updateColorEnabledStatus = () -> {
         final boolean selected = differentColorsModel.isSelected();
         secondaryColorButton.setEnabled(selected);
         swapColorsButton.setEnabled(selected);
         secondaryColorLabel.setEnabled(selected);
      };
      differentColorsModel.addChangeListener(e -> updateColorEnabledStatus.run());
      updateColorEnabledStatus.run();
      return panel;
   }

   /**
    * Builds one colour button bound to the given model. The parameter name aside, it is used for
    * both the primary and the secondary model.
    */
   private JButton createColorButton(@NotNull final ColorSelectionModel primaryColorModel)
   {
      final JButton primaryColorButton = ColorButtons.createButton(null, primaryColorModel, getRootPane(), null);
      primaryColorButton.setPreferredSize(new Dimension(60, 25));
      primaryColorButton.setVisible(true);
      primaryColorButton.setMargin(new Insets(0, 0, 0, 0));
      primaryColorButton.setFocusPainted(false);
      // Cursor type 12 is java.awt.Cursor.HAND_CURSOR.
      primaryColorButton.setCursor(new Cursor(12));
      return primaryColorButton;
   }

   private JPanel createStrengthPanel()
   {
      final JPanel strength = new JPanel();
      strength.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.getString(stringTable[43], new Object[0]), TitledBorder.LEADING, TitledBorder.TOP,
            null, null));
      strength.setLayout(new MigLayout("", stringTable[52], stringTable[1]));
      final JLabel strengthLabel = new JLabel(Messages.getString(stringTable[19], new Object[0]));
      strengthLabel.setToolTipText(Messages.getString(stringTable[45], new Object[0]));
      strengthLabel.setHorizontalAlignment(SwingConstants.LEFT);
      strength.add(strengthLabel, stringTable[20]);
      // The combo model is filled from a Vector copy of strengthPresets, so the combo holds the
      // same preset objects, including the editable one.
      final DefaultComboBoxModel<StrengthPreset> model = new DefaultComboBoxModel<>(new Vector<>(strengthPresets));
      strengthCombo = new JComboBox<>(model);
      strengthCombo.setToolTipText(Messages.getString(stringTable[56], new Object[0]));
      strength.add(strengthCombo, stringTable[23]);
      // Intensity is held in the context as a fraction and scaled by 100 for the preset, e.g. 0.35
      // becomes 35. The cast drops any fraction toward zero.
      StrengthPreset appStrengthPreset = new DefaultStrengthPreset(context.getStrengthRadius(), (int) (context.getStrengthIntensity() * 100), context
            .isStrengthFlag()).toMatchingPreset();
      presetState.setStrengthPreset(appStrengthPreset);
      strengthCombo.setSelectedItem(appStrengthPreset);
      // The listener is attached only after the initial selection, and the sliders do not exist
      // yet. Attached earlier, the initial setSelectedItem would run applyStrength, whose
      // ComboUpdate path writes to biasSlider while it is still null.
      strengthCombo.addActionListener(this::onStrengthSelected);
      final JLabel radiusLabel = new JLabel(Messages.getString(stringTable[57], new Object[0]));
      radiusLabel.setToolTipText(Messages.getString(stringTable[7], new Object[0]));
      strength.add(radiusLabel, stringTable[34]);
      // Radius runs from 2 to RADIUS_MAX; changes by the user arrive as SpinnerUpdate, which
      // reselects the combo and pushes the value to the context.
      radiusSlider = new JSlider(2, RADIUS_MAX);
      FormFactory.installSliderUiWithLabels(radiusSlider, integer -> String.format(stringTable[51], integer));
      radiusSlider.addChangeListener(event -> setStrengthRadius((double) radiusSlider.getValue(), UpdateSource
            .SpinnerUpdate));
      radiusSlider.setToolTipText(Messages.getString(stringTable[22], new Object[0]));
      strength.add(radiusSlider, stringTable[33]);
      final JLabel biasLabel = new JLabel(Messages.getString(stringTable[3], new Object[0]));
      biasLabel.setToolTipText(Messages.getString(stringTable[62], new Object[0]));
      biasLabel.setHorizontalAlignment(SwingConstants.LEFT);
      strength.add(biasLabel, stringTable[50]);
      // Bias covers -100 to 100, starting at 0; setStrengthIntensity divides by 100, so the
      // slider's ends map to -1.0 and 1.0 in the context.
      biasSlider = new JSlider(-100, 100);
      biasSlider.setValue(0);
      FormFactory.installSliderUiWithLabels(biasSlider, integer -> String.format(stringTable[26], integer));
      biasSlider.addChangeListener(event -> setStrengthIntensity(biasSlider.getValue(), UpdateSource.SpinnerUpdate));
      biasSlider.setToolTipText(Messages.getString(stringTable[21], new Object[0]));
      strength.add(biasSlider, stringTable[24]);
      toggleBox = new JCheckBox(Messages.getString(stringTable[30], new Object[0]), context.isStrengthFlag());
      // The check box uses an action listener, so only user clicks or doClick reach the setter;
      // setSelected from setStrengthFlag fires no action event.
      toggleBox.addActionListener(event -> setStrengthFlag(toggleBox.isSelected(), UpdateSource.SpinnerUpdate));
      strength.add(toggleBox, stringTable[41]);
      return strength;
   }

   private JPanel createShapePanel()
   {
      final JPanel shape = new JPanel();
      shape.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Messages.getString(stringTable[32], new Object[0]), TitledBorder.LEADING, TitledBorder.TOP,
            null, null));
      shape.setLayout(new MigLayout("", stringTable[44], stringTable[42]));
      final JLabel shapeLabel = new JLabel(Messages.getString(stringTable[46], new Object[0]));
      shapeLabel.setToolTipText(Messages.getString(stringTable[29], new Object[0]));
      shapeLabel.setHorizontalAlignment(SwingConstants.LEFT);
      shape.add(shapeLabel, stringTable[0]);

      final DefaultComboBoxModel<ShapePreset> model = new DefaultComboBoxModel<>(new Vector<>(shapePresets));
      shapeCombo = new JComboBox<>(model);
      shapeCombo.setToolTipText(Messages.getString(stringTable[27], new Object[0]));
      shape.add(shapeCombo, stringTable[11]);
      // Same seeding as the strength combo, but the shape strength is taken from
      // getPresetShapeStrength and truncated to int.
      ShapePreset appShapePreset = new DefaultShapePreset(context.getShapeLevel(),
            context.getShapeSize(), (int) context.getPresetShapeStrength()).toMatchingPreset();
      presetState.setShapePreset(appShapePreset);
      shapeCombo.setSelectedItem(appShapePreset);
      // Attached after the initial selection and before the sliders exist, for the same reason as
      // in createStrengthPanel.
      shapeCombo.addActionListener(this::onShapeSelected);
      final JLabel levelLabel = new JLabel(Messages.getString(stringTable[31], new Object[0]));
      levelLabel.setToolTipText(Messages.getString(stringTable[37], new Object[0]));
      shape.add(levelLabel, stringTable[6]);
      levelSlider = new JSlider(1, LEVEL_MAX);
      FormFactory.installSliderUiWithLabels(levelSlider, integer -> String.format(stringTable[58], integer));
      levelSlider.addChangeListener(event -> setShapeLevel(levelSlider.getValue(), UpdateSource.SpinnerUpdate));
      levelSlider.setToolTipText(Messages.getString(stringTable[10], new Object[0]));
      shape.add(levelSlider, stringTable[13]);
      final JLabel sizeLabel = new JLabel(Messages.getString(stringTable[63], new Object[0]));
      sizeLabel.setToolTipText(Messages.getString(stringTable[38], new Object[0]));
      sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
      shape.add(sizeLabel, stringTable[14]);
      sizeSlider = new JSlider(1, SIZE_MAX);
      FormFactory.installSliderUiWithLabels(sizeSlider, integer -> String.format(stringTable[48], integer));
      sizeSlider.addChangeListener(event -> setShapeSize(sizeSlider.getValue(), UpdateSource.SpinnerUpdate));
      sizeSlider.setToolTipText(Messages.getString(stringTable[60], new Object[0]));
      shape.add(sizeSlider, stringTable[47]);
      final JLabel strengthLabel = new JLabel(Messages.getString(stringTable[64], new Object[0]));
      strengthLabel.setToolTipText(Messages.getString(stringTable[4], new Object[0]));
      shape.add(strengthLabel, stringTable[16]);
      strengthSlider = new JSlider(1, STRENGTH_MAX);
      FormFactory.installSliderUiWithLabels(strengthSlider, integer -> String.format(stringTable[5], integer));
      strengthSlider.addChangeListener(event -> setShapeStrength(strengthSlider.getValue(), UpdateSource.SpinnerUpdate));
      strengthSlider.setToolTipText(Messages.getString(stringTable[40], new Object[0]));
      shape.add(strengthSlider, stringTable[54]);
      return shape;
   }

   /**
    * Reads the entry at the selected index and applies all its values. When a setter changes the
    * selection itself, this still runs, but each setter returns at once because updating is false.
    */
   private void onStrengthSelected(ActionEvent actionEvent)
   {
      final StrengthPreset preset = strengthCombo.getItemAt(strengthCombo.getSelectedIndex());
      applyStrength(preset);
   }

   private void onShapeSelected(ActionEvent actionEvent)
   {
      final ShapePreset preset = shapeCombo.getItemAt(shapeCombo.getSelectedIndex());
      applyShape(preset);
   }

   /**
    * Each setter restores updating to true before returning, so the three calls run one after
    * another. Each sends the value to the context and moves its slider without reselecting the
    * combo.
    */
   private void applyStrength(StrengthPreset preset)
   {
      setStrengthIntensity(preset.getIntensity(), UpdateSource.ComboUpdate);
      setStrengthFlag(preset.isFlagEnabled(), UpdateSource.ComboUpdate);
      setStrengthRadius((double) preset.getRadius(), UpdateSource.ComboUpdate);
      presetState.getStrengthPreset().toMatchingPreset();
   }

   private void applyShape(ShapePreset shape)
   {
      setShapeStrength(shape.getStrength(), UpdateSource.ComboUpdate);
      setShapeSize(shape.getSize(), UpdateSource.ComboUpdate);
      setShapeLevel(shape.getLevel(), UpdateSource.ComboUpdate);
      presetState.getShapePreset().toMatchingPreset();
   }

   /**
    * Shared pattern for the six setters. SpinnerUpdate reselects the combo and writes the context.
    * ComboUpdate writes the context and moves the slider. GUIUpdate reselects the combo and moves
    * the slider without writing the context.
    */
   private void setStrengthIntensity(int intensity, UpdateSource fromSource)
   {
      // While another setter is running, any call caused by its own slider, check box or combo
      // writes returns here; this is what stops the write loops.
      if (!updating) return;
      updating = false;
      float value = intensity / 100f;
      presetState.setStrengthIntensity(intensity);
      strengthPreset.setIntensity(intensity);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) strengthCombo
            .setSelectedItem(strengthPreset.toMatchingPreset());
      // The context gets the fraction, e.g. slider value -40 becomes -0.4f.
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context.setStrengthIntensity(value, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) biasSlider.setValue(intensity);
      updating = true;
   }

   /**
    * The radius arrives as a double and is truncated to int before use, e.g. 12.9 becomes 12. The
    * steps after that follow the same pattern as setStrengthIntensity.
    */
   private void setStrengthRadius(double strengthRadius, UpdateSource fromSource)
   {
      if (!updating) return;
      updating = false;
      final int updatedRadius = ((Double) strengthRadius).intValue();
      strengthPreset.setRadius(updatedRadius);
      presetState.setStrengthRadius(updatedRadius);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) strengthCombo
            .setSelectedItem(strengthPreset.toMatchingPreset());
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context
            .setStrengthRadius(updatedRadius, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) radiusSlider
            .setValue(updatedRadius);
      updating = true;
   }

   private void setStrengthFlag(boolean selected, UpdateSource fromSource)
   {
      if (!updating) return;
      updating = false;
      presetState.setStrengthFlag(selected);
      strengthPreset.setFlagEnabled(selected);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) strengthCombo
            .setSelectedItem(strengthPreset.toMatchingPreset());
      // The context takes the flag as 1 or 0 rather than a boolean.
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context
            .setStrengthFlag(selected ? 1 : 0, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) toggleBox.setSelected(selected);
      updating = true;
   }

   /**
    * Level, size and strength follow the same pattern but update shapePreset and the shape combo.
    */
   private void setShapeLevel(int currentLevel, UpdateSource fromSource)
   {
      if (!updating) return;
      updating = false;
      presetState.setShapeLevel(currentLevel);
      shapePreset.setLevel(currentLevel);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) shapeCombo
            .setSelectedItem(shapePreset.toMatchingPreset());
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context
            .setShapeLevel(currentLevel, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) levelSlider.setValue(currentLevel);
      updating = true;
   }

   private void setShapeSize(int size, UpdateSource fromSource)
   {
      if (!updating) return;
      updating = false;
      presetState.setShapeSize(size);
      shapePreset.setSize(size);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) shapeCombo
            .setSelectedItem(shapePreset.toMatchingPreset());
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context.setShapeSize(size, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) sizeSlider.setValue(size);
      updating = true;
   }

   private void setShapeStrength(int shapeStrength, UpdateSource fromSource)
   {
      if (!updating) return;
      updating = false;
      presetState.setShapeStrength(shapeStrength);
      shapePreset.setStrength(shapeStrength);
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.GUIUpdate) shapeCombo
            .setSelectedItem(shapePreset.toMatchingPreset());
      if (fromSource == UpdateSource.SpinnerUpdate || fromSource == UpdateSource.ComboUpdate) context
            .setShapeStrength(shapeStrength, true);
      if (fromSource == UpdateSource.GUIUpdate || fromSource == UpdateSource.ComboUpdate) strengthSlider
            .setValue(shapeStrength);
      updating = true;
   }

   /**
    * Colours go to the application-wide preset state, not the document context.
    */
   private void storeColors(Color primaryColor, Color secondaryColor)
   {
      final PresetState appPreset = AppPaths2.getInstance().getPresetState();
      appPreset.setColors(primaryColor, secondaryColor);
   }

   public static boolean verifyStrings(String[] tables)
   {
      return false;
   }

   /**
    * Re-reads the values from the context and shows them through the GUIUpdate path. An exception
    * in any step is logged at debug level, and the steps after it are skipped.
    */
   public void loadSettings()
   {
      try
      {
         // Set before the setters so none of them is skipped, and set again in finally because a
         // setter that throws leaves the flag false, which would block every later update.
         updating = true;
         // If the settings entry is absent, unboxing the null throws a NullPointerException, so
         // none of the controls is refreshed.
         double radius = (Double) context.getSettings().get((Object) stringTable[18]);
         context.setRadius(radius, false);
         setStrengthRadius(context.getStrengthRadius(), UpdateSource.GUIUpdate);
         setStrengthFlag(context.isStrengthFlag(), UpdateSource.GUIUpdate);
         setShapeSize(context.getShapeSize(), UpdateSource.GUIUpdate);
         setShapeLevel(context.getShapeLevel(), UpdateSource.GUIUpdate);
         setShapeStrength((int) context.getShapeStrength(), UpdateSource.GUIUpdate);
         // The cast drops the fraction toward zero, e.g. -0.355 becomes -35.
         final int intensity = (int) (context.getStrengthIntensity() * 100.0);
         // Intensity is not routed through a GUIUpdate setter. Setting the slider fires its
         // listener only if the value changes, and that call goes down the SpinnerUpdate path,
         // which also reselects the combo and writes the context.
         biasSlider.setValue(intensity);
      }
      catch (Exception e)
      {
         Log.logger.debug(Log.formatException(e));
      }
      finally
      {
         updating = true;
      }
   }

   /**
    * Filled by the static block at the end of the class before any instance exists; the
    * constructor and panel builders take layout constraints, message keys and format strings from
    * it by index.
    */
   private static final String[] stringTable;

   /**
    * Builds the table from two encoded parts with different keys and first lengths. Each entry is
    * a run of characters, and the character after each run gives the length of the next run.
    */
   private static String[] initStringTable()
   {
      // Holds 65 entries, matching the indices 0 to 64 used in the class.
      String[] strings = new String[65];
      int index = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int partLength = 8;
      // Starts at -1 because the loop increments the offset before reading each run; later that
      // same increment skips the length character.
      int offset = -1;
      int key = 108;
      boolean lastPart = false;

      while (true)
      {
         offset++;
         if (encoded.isEmpty()) break;
         char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
         // XOR every character with the part key and a 7-step mask
         int position = 0;
         do
         {
            int mask;
            switch (position % 7)
            {
               case 0:
                  mask = 24;
                  break;
               case 1:
                  mask = 56;
                  break;
               case 2:
                  mask = 3;
                  break;
               case 3:
                  mask = 41;
                  break;
               case 4:
                  mask = 100;
                  break;
               case 5:
                  mask = 84;
                  break;
               default:
                  mask = 40;
            }
            // XOR undoes itself, so applying key ^ mask restores each character; for the first
            // part at position 0 this is 108 ^ 24 = 116.
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
         }
         while (position < chars.length);
         strings[index++] = new String(chars).intern();

         // The offset now points at the character that holds the next run's length, or at the end
         // of the part.
         offset += partLength;
         if (offset < encodedLength)
         {
            // the character after an entry holds the length of the next one
            partLength = encoded.charAt(offset);
            continue;
         }
         // The second time a part runs out, the table is complete and is returned.
         if (lastPart)
         {
            return strings;
         }
         // Switches to the second part with key 113 and a first run of 58 characters, and restarts
         // the offset at -1.
         lastPart = true;
         encoded = "";
         encodedLength = encoded.length();
         partLength = 58;
         offset = -1;
         key = 113;
      }
   }

   static
   {
      stringTable = initStringTable();
   }
}
