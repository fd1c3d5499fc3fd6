/*
 * A Swing panel of radio buttons that ask the context to switch working mode. The constructor runs
 * init. init either builds a fixed set of buttons through the add methods, each gated by read-only
 * state, feature flags or extended context, or reads tool definitions from a service list into
 * parallel lists of buttons, commands, levels and extras. A click goes through trySelect, which
 * asks the context for the new level unless that level is already active. updateButtonStates then
 * syncs selection and enablement, including the slider, which is static and shared by every
 * instance along with its item list.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

public class ModeSelectionPanel extends PanelBase implements ActionListener {

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Returns null until addVolumeSlider has run on some instance.
	 */
	public static VolumeSlider getVolumeSlider() {
		return volumeSlider;
	}

	/**
	 * Returns null until rebuildItems has run; each rebuild replaces the list.
	 */
	public static List<ButtonFactory> getItems() {
		return items;
	}


	private static final long serialVersionUID = 1L;
	private static final String SLIDER_OFF_COMMAND;
	protected boolean readOnly = false;
	private @Nullable ButtonGroup buttonGroup = null;
	private JRadioButton defaultButton;
	/**
	 * These four lists are parallel: index j in buttons matches commands, levels and extras at j.
	 * Only loadButtons fills them, so buttons made by addRadioButton never appear here.
	 */
	@Deprecated private List<JRadioButton> buttons = new ArrayList<>();
	@Deprecated private List<String> commands = new ArrayList<>();
	@Deprecated private List<Integer> levels = new ArrayList<>();
	@Deprecated private List<String> extras = new ArrayList<>();
	/**
	 * The table entry at index 16 serves as the default command throughout the class; the static
	 * initializer has filled the table before any instance field runs.
	 */
	public String selectedCommand = stringTable[16];
	private static VolumeSlider volumeSlider;
	private static List<ButtonFactory> items;
	private static final String[] stringTable;

	// Decodes the string table from length-prefixed chunks.
	static {
		// Sized to 72 entries; the highest index read anywhere in the class is 71.
		String[] table = new String[72];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 8;
		// Starting at -1 lets the pre-increment in substring land on index 0 for the first chunk,
		// and later skip the length character that precedes each following chunk.
		int pos = -1;
		int key = 32;
		boolean secondBlock = false;
		while (true) {
			String chunk = data.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the chunk and is
				// combined with the current block key.
				switch (index % 7) {
					case 0: mask = 14; break;
					case 1: mask = 10; break;
					case 2: mask = 2; break;
					case 3: mask = 87; break;
					case 4: mask = 70; break;
					case 5: mask = 38; break;
					default: mask = 79; break;
				}
				// XOR with the same key and mask restores the character, so one routine serves
				// both directions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// After a chunk, pos points at the character holding the next chunk's length, which is
			// read as a number.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// The second block restarts the scan with its own key and first chunk length. The
			// secondBlock flag ensures the loop stops when that block is used up.
			data = "";
			dataLength = data.length();
			chunkLength = 18;
			pos = -1;
			key = 65;
			secondBlock = true;
		}
		stringTable = table;
		// Assigned only after the table is complete, since the final field depends on it.
		SLIDER_OFF_COMMAND = stringTable[22];
	}

	ModeSelectionPanel(final AppContext5 parent_, final int id_)
	{
		super(parent_, id_);

		// init runs before readOnly is copied from the context, so during this call the field
		// still holds the value it had before that copy.
		init();
		this.readOnly = getContext().isReadOnly();


		// The layout is installed after init, so it is set once all initial buttons have been
		// added.
		setLayout(new PanelLayout(0));
	}


	@Override
	public boolean init() 
	{
		final String f = getFlag();
		// The button group is created here only in read-only mode; removeAll also replaces it.
		if (readOnly) { buttonGroup = new ButtonGroup(); }
		getContext().dispatch(ActionKind.SET_ITEM_CREATE_MODE_CLASS, null);

		try {
			// Read-only mode builds the fixed button set. With a null flag it returns at once;
			// otherwise it goes on to load buttons from the service list as well.
			if (isReadOnly()) {
				Log.logger.info(stringTable[36]);
				addButtons(); if (f == null) { return true; }
			}

			loadButtons();
		} catch (Exception ex) {
			Log.logger.error(stringTable[13]);
			Log.logger.error(ex.getLocalizedMessage());
		}

		return true;
	}

	@Deprecated
	@SuppressWarnings("unchecked")
	private void loadButtons() {

		// Each entry is split into fields: command, display name, image file, tooltip, then an
		// optional level and an optional extra parameter.
		List<String> list = (List<String>) Services.getInstance().get((Object) stringTable[28]);
		final String f = getFlag();

		for (String tool : list) {
			String [] arr = tool.split("");

			if (arr == null) { continue; }
			else if ((arr.length < 4) && (f == null))  { continue; }

			String command = arr[0].trim();
			String prettyName = arr[1].trim();
			String imageFile = arr[2].trim();
			String tooltip = arr[3].trim();
			String keyName = null;
			String bgImage = null;
			int level = -1;
			if (arr.length >= 5) {
				try {
					// An unparsable level skips the entry when the flag is null; otherwise the
					// level stays at -1.
					level = Integer.parseInt(arr[4].trim());
				} catch (Exception ex) {
					if (f == null) { continue; }
				}
			}

			String extra = "";
			if (arr.length >= 6) {
				extra = arr[5].trim();
			}

			Messages tooltip_encoded = new Messages(keyName, tooltip);
			// Three image variants: the base file plus two suffixed forms.
			String[] imageURLs = { imageFile, imageFile + stringTable[55], imageFile + stringTable[53] };

			List createdItems = ButtonFactory.imageList(imageURLs);

			// An entry with level 3202 adds the shared volume slider, and with a null flag no
			// radio button is made for it.
			if (level == 3202) {
				addVolumeSlider();
				if (f == null) { continue; }
			}

			JRadioButton btn = ButtonFactory.createRadioButton(Messages.DEFAULT, createdItems, getVolumeSlider0(), prettyName, bgImage, tooltip_encoded, resourceKey0());
			btn.addActionListener(this);

			// Starts selected only when its display name equals the default command.
			btn.setSelected(prettyName.equals(stringTable[16]));
			buttons.add(btn);
			// RFTAG buttons are only shown when the feature is enabled
			if (level == 3425) {
				if (FeatureFlags.RFTAG.isEnabled()) {
					add(btn);
					if (f != null) { add(btn); }
				}
			} else {
				add(btn);
			}

			// Appended in the same order as buttons.add above, which keeps indices aligned for
			// applySelection. Buttons hidden by the feature check are still recorded.
			this.commands.add(command);
			this.levels.add(level);
			this.extras.add(extra);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String f = getFlag();
		boolean selected = true;
		Object item;

		// Sources other than radio buttons count as selected.
		if ((item = e.getSource()) instanceof JRadioButton) {
			selected = ((JRadioButton) item).isSelected();
		}

		if (selected) {
			// With a null flag, selection handling ends here and the context refresh below happens
			// only on deselection.
			setSelectedCommand(e.getActionCommand());
			if (f == null) { return; }
		}

		getContext().refresh(getContext().getState());
	}

	@Override
	public void removeAll() {
		// A fresh group keeps buttons added after clearing from sharing exclusivity with the
		// removed ones.
		buttonGroup = new ButtonGroup();
		super.removeAll();
	}

	private void addButtons() 
	{
		// The default button is added and selected first. The call order here is also the order in
		// which buttons are added to the panel.
		addDefaultButton();
		selectDefault();
		addPreviewButton();
		addSkinButton();
		addFlatButton();
		addAutoButton();
		addScaleButton();
		addGridButton();
		addLightButton();
		addShadowButton();
		addOutlineButton();
		addVolumeObjectButton();
		addVolumeObjectOptions();
		addCloudButton();
		addCloudOptions();
		addSegmentButton();
		addMeshButton();
		addRftagButton();
		addResetButton();
		addSetItemButton();
		addExtraButton();

	}

	public void addDefaultButton() {
		defaultButton = addRadioButton(stringTable[9], stringTable[16], 0);
	}

	public void addPreviewButton() {
		if (!readOnly) {
			addRadioButton(stringTable[29], stringTable[7], 3202);
		}
	}

	public void addSkinButton() {
		if (!readOnly) {
			addRadioButton(stringTable[27], stringTable[66], 3204);
		}
	}

	public void addFlatButton() {
		if (!readOnly) {
			addRadioButton(stringTable[0], stringTable[2], 3203);
		}
	}

	public void addAutoButton() {
			// Unlike most siblings, this button and the scale button are added even in read-only
			// mode.
			addRadioButton(stringTable[42], stringTable[1], 3201);
	}

	public void addScaleButton() {
			addRadioButtonWithAction(stringTable[10], stringTable[45], 3105, stringTable[40]);
	}

	public void addGridButton() {
		if (!readOnly) {
			addRadioButton(stringTable[18], stringTable[50], 3105);
		}
	}

	public void addLightButton() {
		if (!readOnly) {
			addRadioButtonWithAction(stringTable[15], stringTable[62], 3105, stringTable[21]);
		}
	}

	public void addShadowButton() {
		if (!readOnly) {
			addRadioButtonWithAction(stringTable[51], stringTable[39], 3105, stringTable[71]);
		}
	}

	public void addOutlineButton() {
		if (!readOnly) {
			addRadioButton(stringTable[41], stringTable[46], 3306);
		}
	}

	public void addVolumeObjectButton() {
		if (!readOnly && FeatureFlags.VolumeObjectCreation.isEnabled()) {
			addRadioButtonWithAction(stringTable[6], stringTable[47], 3430, stringTable[32]);
		}
	}

	public void addVolumeObjectOptions() {
		if (!readOnly) {
			addRadioButtonWithAction(stringTable[49], stringTable[68], 3430, stringTable[3]);
		}
	}

	public void addCloudButton() {
		if (!readOnly) {
			addRadioButtonWithAction(stringTable[64], stringTable[25], 3430, stringTable[58]);
		}
	}

	public void addCloudOptions() {
		if (!readOnly && FeatureFlags.VolumeObjectCreation.isEnabled()) {
			addRadioButtonWithAction(stringTable[17], stringTable[60], 3413, stringTable[20]);
		}
	}

	public void addSegmentButton() {
		if (!readOnly && FeatureFlags.VolumeObjectCreation.isEnabled()) {
			addRadioButton(stringTable[35], stringTable[23], 3408);
		}
	}

	public void addMeshButton() {
		if (!readOnly) {
			addRadioButtonWithAction(stringTable[61], stringTable[38], 3424, stringTable[59]);
		}
	}

	public void addRftagButton() {
		if (!readOnly && FeatureFlags.RFTAG.isEnabled()) {
			addRadioButtonWithAction(stringTable[31], stringTable[24], 3425, stringTable[37]);
		}
	}

	public void addResetButton() {
		addRadioButton(stringTable[54], stringTable[34], 1005);
	}

	public void addSetItemButton() {
		if (!readOnly && getContext().isExtended()) {
			addRadioButtonWithAction(stringTable[8], stringTable[26], 3408, stringTable[70]);
		}
	}

	public void addExtraButton() {
		if (getContext().isExtended()) {
			addRadioButton(stringTable[63], stringTable[69], 1002);
		}
	}

	public void selectDefault() {
		defaultButton.setSelected(true);
	}

	public @NotNull JRadioButton addRadioButton(
			final @NotNull String command_,
			final @NotNull String label_,
			final int level_
	)
	{
		return addRadioButtonWithAction(command_, label_, level_, null);
	}

	public @NotNull JRadioButton addRadioButtonWithAction(
			final @NotNull String command_,
			final @NotNull String label_,
			final int level_,
			final @Nullable String action_
	)
	{
		// The tooltip message is the table prefix joined with the label.
		final Messages label = new Messages(stringTable[33] + label_);

		List imageName = ButtonFactory.imageList(command_, (command_ + stringTable[65]), (command_ + stringTable[5]));
		final JRadioButton btn = ButtonFactory.createRadioButton(Messages.DEFAULT, imageName, getVolumeSlider0(), label_, null, label, resourceKey0());
		// At click time the listener reads the selected element's level, or -1 when none, and
		// calls trySelect directly, bypassing actionPerformed and the parallel lists.
		btn.addActionListener(
				new ActionListener() {
					@Override public void actionPerformed(ActionEvent e) {
						final Element2 element = getContext().getSelectedElement();
						final int currentLevel = element != null ? element.getLevel() : -1;
						trySelect(currentLevel, level_, action_);
					}
				}
		);
		// The group keeps only one of these buttons selected at a time.
		buttonGroup.add(btn);
		add(btn);
		return btn;
	}

	public void addVolumeSlider() {
		Integer resourceKey = resourceKey0();
		rebuildItems(Application.getInstance().getWorkspace().getModelEntries());

		// Size comes from the resource key: for a key of 16 the slider is 40 by 24.
		volumeSlider = new VolumeSlider(items, new Dimension(resourceKey + 24, resourceKey + 8));
		add(volumeSlider);
	}

	public void rebuildItems(List<ModelEntry> entries) {
		// Replaces the shared list on each call, so earlier factories are dropped.
		items = new ArrayList<>();
		Path volumePath = AppPaths.getInstance().getPath(AppContext4.getInstance().getCurrentProject());

		// With no model entries, the list holds a single item pointing at the current project's
		// volume path.
		if (entries.isEmpty()) {
			addPathItem(volumePath);
			return;
		}

		Path itemsPath = DirectoryLocator.getInstance().getPath(AppContext4.getInstance().getCurrentProject());
		for (ModelEntry item : entries) {
			// Image path is items root, then the entry's directory, then its file name.
			Path image = itemsPath.resolve(item.getDirectory()).resolve(item.getFileName());

			ButtonFactory btnFactory = new ButtonFactory(new NamedValue(item.getFileName()), new Messages(stringTable[44]), "", image.toString(), resourceKey0(), EnabledState.ENABLED, Boolean.TRUE, JButton.class, null, null, createAction());
			items.add(btnFactory);
		}
	}

	private void addPathItem(Path f) {
		ButtonFactory btnFactory = new ButtonFactory(new NamedValue(Labels.get(stringTable[52])), new Messages(stringTable[43]), "", f + stringTable[48], resourceKey0(), EnabledState.ENABLED, Boolean.TRUE, JButton.class, null, null, createAction());
		items.add(btnFactory);
	}

	private Action createAction() {
		return new ItemAction(this, "");
	}



	@Override
	public boolean refreshVisibility()
	{
		// Read-only mode just resets the panel and leaves loaded buttons untouched.
		if (readOnly) { resetPanel(); return true; }

		for (JRadioButton button : buttons) {
			boolean enabled = true;
			String command = button.getActionCommand();

			// Checks run in order, so when several prefixes match, the last matching check
			// decides.
			if (command.startsWith(stringTable[14])) { enabled = FeatureFlags.CloudSegmentation.isEnabled(); }
			if (command.startsWith(stringTable[11])) { enabled = FeatureFlags.VolumeObjectCreation.isEnabled(); }
			if (command.startsWith(stringTable[12])) { enabled = FeatureFlags.VolumeObjectCreation.isEnabled(); }
			if (command.startsWith(stringTable[67])) { enabled = FeatureFlags.VolumeObjectCreation.isEnabled(); }
			if (command.startsWith(stringTable[56])) { enabled = FeatureFlags.VolumeObjectCreation.isEnabled(); }

			if (command.startsWith(stringTable[4])) { enabled = getContext().isExtended(); }
			if (command.startsWith(stringTable[19])) { enabled = getContext().isExtended(); }


			// Hidden buttons are also disabled, so they cannot be triggered through the model.
			button.setVisible(enabled);
			button.setEnabled(enabled);
		}

		return true;
	}

	@Deprecated
	public void setSelectedCommand(String selectedCommand) {
		Element2 element = getContext().getSelectedElement();
		// -1 stands for no selected element.
		int elementLevel = element != null ? element.getLevel() : -1;

		for (int j = 0; j < buttons.size(); ++j) {
			final JRadioButton button = buttons.get(j);

			if (selectedCommand.equals(button.getActionCommand())) {
				// If the context refuses the mode, the command falls back to the default, and
				// updateButtonStates below selects that one instead.
				if (!applySelection(elementLevel, j, button)) {
					selectedCommand = stringTable[16];
				}
			}
		}

		updateButtonStates(selectedCommand);
		// Only non-default commands are stored. Choosing the default, or a refused mode, leaves
		// the previous stored value in place.
		if ((selectedCommand != null) && (!selectedCommand.equals(stringTable[16]))) {
			this.selectedCommand = selectedCommand;
		}
	}


	@Deprecated
	public boolean applySelection(int elementLevel, int j, JRadioButton button) {
		// j indexes the parallel lists built in loadButtons.
		int level = this.levels.get(j);
		String extra = this.extras.get(j);

		final boolean success = trySelect(elementLevel,level, extra);
		if (success) { button.setSelected(true); }

		return success;
	}

	public boolean trySelect(final int currentLevel, final int newLevel, final String paramValue) {
		// A positive level equal to the current one returns false without asking the context. With
		// 3105 current and 3105 requested, the result is false. Level 0 or -1 is always forwarded.
		if ((newLevel > 0) && (newLevel == currentLevel)) { return false; }
		return getContext().requestMode(newLevel, paramValue);
	}

	public void updateButtonStates(String selectedCommand_) {
		String fd = getFlag();
		if (readOnly) {
			// In read-only mode the only reaction is to reselect the default for the table entry
			// at index 30.
			if (stringTable[30].equals(selectedCommand_)) { selectDefault(); }
			return;
		}

		final SessionState session = SessionState.getCurrent();
		final boolean hasSelectedOriginal = AppContext2.getSelectedOriginal() != null;
		boolean rotateEnabled = false;
		boolean translateEnabled = false;

		if (session != null) {
			final TransformMode transformMode = session.transformMode;
			// Rotate or translate counts as active only when an original is selected.
			switch (transformMode) {
				case TRANSLATE: translateEnabled = hasSelectedOriginal; break;
				case ROTATE: rotateEnabled = hasSelectedOriginal; if (fd != null) { translateEnabled = hasSelectedOriginal; } break;
				case DEFAULT: break;
			}
		}

		// A null command stops here, before any button is touched.
		if (selectedCommand_ == null) { return; }

		boolean contextMenuHasCommands = !getContext().isLocked();
		// All buttons become enabled only when the context is unlocked, no transform is active and
		// the default command is chosen. Otherwise only the chosen button stays enabled.
		boolean enableAll = contextMenuHasCommands && !rotateEnabled && !translateEnabled && selectedCommand_.equals(stringTable[16]);

		for (JRadioButton button : buttons) {
			button.setSelected(button.getActionCommand().equals(selectedCommand_));

			// The default button stays enabled whatever the state, so the user can always return
			// to it.
			if (button.getActionCommand().equals(stringTable[16])) {
				button.setEnabled(true);
				if (fd == null) { continue; }
			}

			button.setEnabled(enableAll || button.getActionCommand().equals(selectedCommand_));
		}

		// The slider is shared and must already exist; it is enabled either with all buttons or
		// for its own command.
		volumeSlider.setEnabled(enableAll || selectedCommand_.equals(stringTable[57]));
		// This command is the same table entry as SLIDER_OFF_COMMAND.
		if (selectedCommand_.equals(stringTable[22])) { volumeSlider.setActive(false); }
	}

	@Deprecated
	public void clearSelection() {
		String fd = getFlag();
		for (JRadioButton button : buttons) {
			String command = button.getActionCommand();

			// With a null flag the default button ends selected and every other button is
			// deselected and re-enabled.
			if (command.equals(stringTable[16])) {
				button.setSelected(true);
				if (fd == null) { continue; }
			}

			button.setSelected(false);
			button.setEnabled(true);
		}
	}

}
