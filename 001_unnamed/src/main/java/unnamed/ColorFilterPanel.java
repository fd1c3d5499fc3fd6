/*
 * Shows a row of three colour toggle buttons with matching read-only text fields, plus an icon
 * button that opens a modal dialog and a combo box of file formats. The toggles read and write the
 * red, green and blue flags of the shared Settings2 instance. Each toggle is enabled only while
 * the other two are not both selected, so at most two colours can be active. The selected colours'
 * fields are drawn bold with a 2-pixel coloured border. The combo box holds the formats that are
 * not trashed and is kept in step through initItems, reloadItems, selectCurrentItem and onEvent. A
 * static flag, set in the static block, chooses between alternative exits in several loops and
 * branches.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 *  Set colour filter for the Main Window. Handles item selection.
 *  
 */
public class ColorFilterPanel extends JPanel implements KeyHandler3	{

	private static final long serialVersionUID = 1L;
	
	private static final Color colorRed = Color.RED;
	private static final Color colorGreen = Color.GREEN;
	private static final Color colorBlue = Color.BLUE;
	private static final Color colorGray = Color.GRAY;

	/**
	 * Shared 1-pixel gray outline for fields whose colour is off; selected fields swap it for a
	 * 2-pixel border in their colour.
	 */
	private static final Border normalBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, colorGray);
	private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);

	/**
	 * Assigned in the static block after the string table is filled, because the font family names
	 * come from that table.
	 */
	private static final Font normalFont;
	private static final Font boldFont;

	/**
	 * May be null; updateFromSettings and onToggleChanged then return without touching the toggles
	 * or settings.
	 */
	private AppContext3 model = null;
	private AppContext handler = AppContext.getInstance();

	private JToggleButton redToggle;
	private JToggleButton greenToggle;
	private JToggleButton blueToggle;

	/**
	 * @return the handler
	 */
	public AppContext getHandler()	{
		
		return handler;
	}

	/**
	 * @param handler the handler to set
	 */
	public void setHandler(AppContext handler)	{
		
		this.handler = handler;
	}

	/**
	 * @return the redToggle
	 */
	public JToggleButton getRedToggle()	{
		
		return redToggle;
	}

	/**
	 * @return the greenToggle
	 */
	public JToggleButton getGreenToggle()	{
		
		return greenToggle;
	}

	/**
	 * @return the blueToggle
	 */
	public JToggleButton getBlueToggle()	{
		
		return blueToggle;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(AppContext3 model)	{
		
		this.model = model;
	}

	/**
	 * @return the redField
	 */
	public JTextField getRedField()	{
		
		return redField;
	}

	/**
	 * @return the greenField
	 */
	public JTextField getGreenField()	{
		
		return greenField;
	}

	/**
	 * @return the blueField
	 */
	public JTextField getBlueField()	{
		
		return blueField;
	}

	/**
	 * @return the grayField
	 */
	public JTextField getGrayField()	{
		
		return grayField;
	}

	/**
	 * Method to toggle the red button.
	 */
	public void toggleRed()	{
		
		if (redToggle.isEnabled()) {
			redToggle.setSelected(!redToggle.isSelected());
		}
	}

	/**
	 * Method to toggle the green button.
	 */
	public void toggleGreen()	{
		
		if (greenToggle.isEnabled()) {
			greenToggle.setSelected(!greenToggle.isSelected());
		}
	}

	/**
	 * Method to toggle the blue button.
	 */
	public void toggleBlue()	{
		
		if (blueToggle.isEnabled()) {
			blueToggle.setSelected(!blueToggle.isSelected());
		}
	}
	
	/**
	 * @param text the button text
	 */
	public void setRedText(String text)	{
		
		redToggle.setText(text);
		
	}

	/**
	 * @param text the button text
	 */
	public void setGreenText(String text)	{
		
		greenToggle.setText(text);
		
	}
	
	/**
	 * @param text the button text
	 */
	public void setBlueText(String text)	{
		
		blueToggle.setText(text);
		
	}
	
	public ColorFilterPanel(AppContext3 model)	{

		// The local array shadows the static field of the same name; every layout constraint,
		// tooltip and icon name below is indexed from it.
		final String[] strings = ColorFilterPanel.strings;

		this.model = model;

		// Any exception while building the panel is logged by the outer catch rather than thrown,
		// so a failure leaves a partly built panel.
		try {

			setLayout(new MigLayout(strings[11], strings[18], strings[28]));

			setPreferredSize(new Dimension(465, 48));

			fieldPanel = new JPanel();
			fieldPanel.setLayout(new MigLayout(strings[12], strings[30], strings[35]));

			String tooltip = strings[8];
			// Each colour's toggle is created from its own list of two table entries, with the
			// shared tooltip, size 20 and final argument true.
			List list = ButtonFactory.create(strings[22], strings[16]);
			redToggle = ButtonFactory.create(
							Messages.DEFAULT, list, tooltip,
						    new Messages(strings[33], ""),
						    20,
						    true);
			redToggle.addActionListener(e -> { onToggleChanged(redToggle); });
			fieldPanel.add(redToggle, strings[7]);

			list = ButtonFactory.create(strings[17], strings[24]);
			greenToggle = ButtonFactory.create(
							Messages.DEFAULT, list, tooltip,
							new Messages(strings[25], ""),
							20,
							true);
			greenToggle.addActionListener(e -> { onToggleChanged(greenToggle); });
			fieldPanel.add(greenToggle, strings[31]);

			list = ButtonFactory.create(strings[34], strings[5]);
			blueToggle = ButtonFactory.create(
							Messages.DEFAULT, list, tooltip,
							new Messages(strings[25], ""),
							20,
							true);
			blueToggle.addActionListener(e -> { onToggleChanged(blueToggle); });
			fieldPanel.add(blueToggle, strings[15]);

			buttonPanel = new JPanel();
			add(buttonPanel, strings[20]);
			buttonPanel.setLayout(new MigLayout(
											"",
											strings[0], strings[29]));

			String path = strings[26];
			iconButton = new JButton();
			iconButton.addActionListener(e -> { openDialog(); });
			iconButton.setIcon(IconLoader.load(path, strings[32], 20));
			iconButton.setSelectedIcon(IconLoader.load(path, strings[19], 20));
			iconButton.setRolloverIcon(IconLoader.load(path, strings[4], 20));
			buttonPanel.add(iconButton, strings[21]);

			itemCombo = new JComboBox<>();
			itemCombo.setEditable(false);
			buttonPanel.add(itemCombo, strings[6]);
			itemCombo.setRenderer(new ItemRenderer());

			String text = strings[27];
			try {

				// All four fields are created before any of them is made read-only below. The gray
				// field starts without text and is added to the layout only when DebugFlags is
				// enabled.
				redField = new  JTextField(text);
				styleField(redField);
				fieldPanel.add(redField, strings[13]);

				greenField = new  JTextField(text);
				styleField(greenField);
				fieldPanel.add(greenField, strings[10]);

				blueField = new  JTextField(text);
				styleField(blueField);
				fieldPanel.add(blueField, strings[3]);

				grayField = new  JTextField();
				styleField(grayField);
				if(DebugFlags.isEnabled())	{

					fieldPanel.add(grayField, strings[1]);
				}

			} catch (Exception e) {

				// wrapException returns the same exception, so it reaches the outer catch and is
				// logged there.
				throw wrapException(e);
			}

			redField.setEditable(false);
			greenField.setEditable(false);
			blueField.setEditable(false);
			grayField.setEditable(false);

			add(fieldPanel, strings[23]);
			// Registers the panel with the Application singleton once it is fully built. A failure
			// earlier in the constructor skips this step.
			Application.getInstance().register(this);

		} catch (Exception e) {

			AppLog.logger.error(e);
		}

	}
	
	/**
	 * Keeps the dialog in the field from its creation until show() returns, so a reloadItems call
	 * in that time also refreshes the dialog. Requires a non-null model.
	 */
	private void openDialog()	{
		
		MainFrame host = model.getMainFrame();
		dialog = new ModalDialog(host, Messages.format(strings[14]), true);
		dialog.show();
		dialog = null;
	}
	
	private void styleField(JTextField field)	{
		
		field.setFont(normalFont);
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		field.setMargin(new Insets(20, 0, 0, 30));
		field.setBorder(new CompoundBorder(emptyBorder, normalBorder));
	}
	
	/**
	 * Copies the colour flags from Settings2 into the toggles and field styles. When the settings
	 * are disabled, every toggle is cleared and disabled, and the fields keep their current style.
	 */
	public void updateFromSettings()	{
		
		if(model == null)	{

			return;
		}

		Settings2 settings = Settings2.getInstance();
		
		if(settings.isDisabled())	{

			redToggle.setSelected(false);
			greenToggle.setSelected(false);
			blueToggle.setSelected(false);

			redToggle.setEnabled(false);
			greenToggle.setEnabled(false);
			blueToggle.setEnabled(false);
			
			return;
		}
		
		redToggle.setSelected(settings.isRed());
		greenToggle.setSelected(settings.isGreen());
		blueToggle.setSelected(settings.isBlue());

		applyFieldStyle(redField, redToggle.isSelected(), colorRed);
		applyFieldStyle(greenField, greenToggle.isSelected(), colorGreen);		
		applyFieldStyle(blueField, blueToggle.isSelected(), colorBlue);

		// Example: with red and green selected, blue is disabled because neither operand is true,
		// while red and green stay enabled so either can be turned off.
		redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());
		greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());
		blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
	}
	
	/**
	 * Handles a click on one toggle. It updates the enabled state of the other two, writes the new
	 * value to Settings2 and restyles that colour's field. The mask is read first, so the static
	 * flag decides whether the method returns after the matching branch or goes on to test the
	 * remaining branches.
	 */
	private void onToggleChanged(JToggleButton src)	{
		
		int flag = getFlagMask();
		
		if(model == null)	{

			return;
		}

		Settings2 settings = Settings2.getInstance();
		
		// Disabled settings override the click: every toggle is cleared and disabled, and all
		// three colours are written back as false.
		if(settings.isDisabled())	{

			redToggle.setSelected(false);
			greenToggle.setSelected(false);
			blueToggle.setSelected(false);

			redToggle.setEnabled(false);
			greenToggle.setEnabled(false);
			blueToggle.setEnabled(false);
			
			settings.setRed(false);
			settings.setBlue(false);
			settings.setGreen(false);

			return;
		}
		
		if(src == redToggle)	{

			blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
			greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());

			settings.setRed(redToggle.isSelected());

			applyFieldStyle(redField, redToggle.isSelected(), colorRed);
			
			if(flag == 0)	{
				return;
			}

		}
		
		if(src == greenToggle)	{

			blueToggle.setEnabled(!greenToggle.isSelected() || !redToggle.isSelected());
			redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());

			settings.setGreen(greenToggle.isSelected());

			applyFieldStyle(greenField, greenToggle.isSelected(), colorGreen);
			
			if(flag == 0)	{
				return;
			}
		}
		
		if(src == blueToggle)	{

			redToggle.setEnabled(!blueToggle.isSelected() || !greenToggle.isSelected());
			greenToggle.setEnabled(!blueToggle.isSelected() || !redToggle.isSelected());

			settings.setBlue(blueToggle.isSelected());

			applyFieldStyle(blueField, blueToggle.isSelected(), colorBlue);

		}
	}
	
	/**
	 * Styles a field for a selected or unselected colour. With a nonzero static flag, a selected
	 * field keeps the bold font and coloured border. With the flag at 0, the code falls through
	 * and the normal font and gray border are applied afterwards.
	 */
	private void applyFieldStyle(JTextField field, boolean b, Color color)	{
		
		int flag = getFlag();

		if(b)	{
			
			field.setFont(boldFont);
			field.setBorder(new CompoundBorder(emptyBorder, BorderFactory.createMatteBorder(2, 2, 2, 2, color)));
			
			if(flag != 0)	{
				return;
			}
		}

		field.setFont(normalFont);
		field.setBorder(new CompoundBorder(emptyBorder, normalBorder));
	}

	/**
	 * Fills the item combo and selects the item matching its own configured format.
	 * @param bus the event bus
	 */
	public void initItems(Application bus)	{
		
		int flag = getFlagMask();
		itemCombo.addActionListener(new ComboActionListener(this));
		
		FileFormat[] items = filteredItems();
		itemCombo.setModel(new DefaultComboBoxModel<>(items));

		FileFormat item;
		FileFormat wh;

		int sel = 0;
		// with the flag mask set, the first item is read before the bounds check
		boolean checkBounds = flag == 0;
		for(int i = 0;;i++)	{

			if(checkBounds && i >= itemCombo.getItemCount())	{

				break;
			}
			checkBounds = true;

			item = itemCombo.getItemAt(i);

			if ((wh = item.getConfig() != null ? item.getConfig().getFormat()
					: null) != null && item.equals(wh)) {

				sel = i;
			}
		}

		itemCombo.setSelectedIndex(sel);
	}
	
	/**
	 * Rebuilds the combo model from the current formats, refreshes the dialog if one is showing,
	 * then reselects the current format.
	 */
	public void reloadItems()	{
		
		FileFormat[] items = filteredItems();
		itemCombo.setModel(new DefaultComboBoxModel<>(items));
		if(dialog != null)	{
			
			dialog.refresh();
		}
		selectCurrentItem();
	}
	
	/**
	 * Removes FormatDescriptor entries marked as trashed. Other FileFormat types always pass, and
	 * an input that CollectionUtils treats as empty is returned unchanged.
	 */
	private FileFormat[] filteredItems()	{
		
		FileFormat[] items = AppContext.getFormats(true);

		if(CollectionUtils.isEmpty(items))	{
			
			return items;
		} else {
			
			return Arrays.stream(items)
					 	   .filter(s -> !((s instanceof FormatDescriptor) && ((FormatDescriptor) s).isTrashed()))
					 	   .toArray(FileFormat[]::new);
		}
	}

	/**
	 * Selects the first combo item that the current format matches. It does nothing if that item
	 * is already selected. With the static flag at 0 (mask 31) the scan goes on, so a later match
	 * would replace the selection.
	 */
	public void selectCurrentItem()	{
		
		int flag = getFlagMask();
		FileFormat fmt = AppContext.getCurrentFormat();
		int current = itemCombo.getSelectedIndex();

		// with the flag mask set, the first item is read before the bounds check
		boolean checkBounds = flag == 0;
		for(int index = 0;;index++)	{

			if(checkBounds && index >= itemCombo.getItemCount())	{

				return;
			}
			checkBounds = true;

			if(fmt.matches(itemCombo.getItemAt(index)))	{

				if(current == index)	{
					return;
				}
				itemCombo.setSelectedIndex(index);
				if(flag == 0)	{
					return;
				}
			}
		}
	}

	/**
	 * Reacts only to trash events whose source is a FormatDescriptor. A newly trashed item is
	 * removed from the combo, and the selection moves to the configured format or, if that is
	 * null, the fallback. An item that is not trashed is added back if it is absent.
	 */
	@Override
	public void onEvent(ModelEvent2 event)	{
		
		int flag = getFlag();
		Object src;

		if(	(src = event.getSource()) instanceof FormatDescriptor)	{

			FormatDescriptor item = (FormatDescriptor)src;
			if(event.getType() == ModelEvent.ITEM_MOVED_TO_OR_FROM_TRASH)	{

	            // This local holds the combo box model and shadows the AppContext3 field of the
	            // same name.
	            @SuppressWarnings({"rawtypes", "unchecked"}) DefaultComboBoxModel model =
	            		(DefaultComboBoxModel)itemCombo.getModel();

	            if(model == null)	{

	            	return;
	            }

				if(item.isTrashed()) {

		            model.removeElement(item);
		            AppContext config = AppContext.getInstance();

		            if(config == null)	{
		            	
		            	return;
		            }
		            
		            FileFormat format = config.getFormat();

		            if(format == null)	{
		            	
		            	format = config.getFallback();
		            }

		            if(format == null)	{
		            	
		            	return;
		            }
		            
		            // with the flag cleared, the first item is read before the bounds check
		            boolean checkBounds = flag != 0;
		            // With a nonzero flag the first match is selected and the method returns,
		            // which skips the re-add check below. With the flag at 0 the loop ends at the
		            // end of the list.
		            for(int i = 0;;i++)	{

			            if(checkBounds && i >= itemCombo.getItemCount()) {

			            	if(flag != 0)	{
			            		return;
			            	}
			            	break;
			            }
			            checkBounds = true;

			            if(format.matches(itemCombo.getItemAt(i))) {

			            	itemCombo.setSelectedIndex(i);
			            	if(flag != 0)	{
			            		return;
			            	}
			            }
		            }
	            }

	            // Minimum 'contains' check
	            if(model.getIndexOf(item) < 0) {

	            	model.addElement(item);
	            }
			}
		}
	}
	
	private JTextField redField;
	private JTextField greenField;
	private JTextField blueField;
	private JTextField grayField;
	JComboBox<FileFormat> itemCombo;
	private JPanel fieldPanel;	

	private JButton iconButton;
	private JPanel buttonPanel;	
	
	/**
	 * Non-null only while openDialog is between creating the dialog and the return of show().
	 */
	private ModalDialog dialog;

	/**
	 * Shared by every instance. The static block sets it to 9, and MainOptionsPanel may change it.
	 * getFlagMask maps 0 to 31 and any other value to 0.
	 */
	private static int flag; 
	
	/**
	 * Set a flag mask
	 * @param mask the flag mask
	 */
	public static void setFlag(int mask)	{
		
		flag = mask;
	}
	
	/**
	 * @return the flag mask
	 */
	public static int getFlag()	{
		
		return flag;
	}

	/**
	 * @return 31 when no flag is set, otherwise 0
	 */
	public static int getFlagMask()	{
		
		if(getFlag() == 0)	{

			return 31;
		} else {

			return 0;
		}
		
	}

    private static Exception wrapException(Exception e) {

    	return (e);
    }

	private static final String[] strings;

	static {

		// Runs before the string table is filled, so all class users see a nonzero flag unless
		// setFlag is called later.
		setFlag(9);

		String[] tmpStrings = new String[36];

		// The second call continues at the index returned by the first, so both tables end up in
		// one array of 36 slots.
		int count = decodeStrings("", 106, tmpStrings, 0);
		decodeStrings("", 56, tmpStrings, count);
		strings = tmpStrings;

		normalFont = new Font(strings[2], Font.PLAIN, 11);
		boldFont = new Font(strings[9], Font.BOLD, 11);
	}

	/**
	 * Decodes an encoded table of length-prefixed segments into out, starting at index.
	 * @return the next free index in out
	 */
	private static int decodeStrings(String data, int mask, String[] out, int index)	{

		int length = 14;
		int pos = -1;

		while(true)	{

			pos++;
			if (data.isEmpty()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();

			int j = 0;
			do {

				int keyPart;
				switch(j % 7)	{
					case 0:
						keyPart = 108;
						break;
					case 1:
						keyPart = 52;
						break;
					case 2:
						keyPart = 89;
						break;
					case 3:
						keyPart = 91;
						break;
					case 4:
						keyPart = 59;
						break;
					case 5:
						keyPart = 52;
						break;
					default:
						keyPart = 105;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ keyPart));
				j++;
			} while(j < chars.length);

			out[index++] = new String(chars).intern();

			pos += length;
			if(pos >= data.length())	{

				return index;
			}
			length = data.charAt(pos);
		}
	}

}
