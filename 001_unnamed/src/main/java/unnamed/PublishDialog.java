/*
 * A modal dialog that edits a project's publishing details (name, description, date, category,
 * demo mode), saves them to the project, and runs compile and then publish. Every form field calls
 * markEdited, which sets the changed and pending flags. refreshControls reads those flags to
 * enable Save and disable Publish until the edits are saved. syncForm copies values between the
 * form and the ProjectData in either direction, and setState keeps the dialog's state, the
 * project's state and the status label in step. publish chooses its next step from the project
 * state: a design project is compiled in the background through AppSettings, and the results come
 * back on the event dispatch thread, which then offers to copy the build output into a folder the
 * user picks.
 */
package unnamed;

import core.AppSettings;
import core.Category;
import core.DemoType;
import core.ProjectData;
import core.ProjectState;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXDatePicker;

public class PublishDialog extends JDialog implements KeyHandler {
	/**
	 * Set in the static initializer from decoded entry 26, the same entry chooseOutputPath appends
	 * when the chosen destination equals the output directory.
	 */
	private static final String SUBFOLDER_NAME;
	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient, so it is left out when the dialog is serialized. Every save, state change
	 * and publish goes through this object.
	 */
	private transient ProjectData project;

	private JTextField nameField;
	private JTextArea descriptionArea;
	private JXDatePicker datePicker;
	private JComboBox<String> categoryCombo;
	private JButton closeButton;
	private JButton saveButton;
	private JButton publishButton;

	/**
	 * Returned by showModal. saveChanges sets it to whether any edit was pending or changed, and
	 * promptPublish clears it.
	 */
	private boolean confirmed = false;
	/**
	 * The last state passed to setState, which updateButtons reads to pick the Publish label and
	 * icon.
	 */
	private ProjectState state;

	private JComboBox<String> modeCombo;
	/**
	 * Cached demo type, written by selectedMode and setMode. checkButton is enabled only while
	 * this is not DISABLED.
	 */
	private DemoType mode;
	/**
	 * compileAsync sets this to 1 while a compile runs. promptPublish, publishBuild and
	 * markCompiled set it to 2. switchToDesign, revertToDesign and cancel reset it to 0. Phase 1
	 * disables most controls and makes publishBuild and markCompiled return false.
	 */
	private int phase = 0;
	private JLabel statusLabel;
	/**
	 * True while there are edits not yet saved. While true, refreshControls keeps Publish disabled
	 * and Save enabled.
	 */
	private boolean pending = false;
	/**
	 * True for edits made since the last save. While set, the Close button stays disabled when no
	 * compile is running.
	 */
	private boolean changed = false;
	private JButton checkButton;
	/**
	 * The AppSettings enabled flag captured before compileAsync forces it on. restoreProject puts
	 * it back.
	 */
	private boolean wasEnabled;

	/**
	 * Table of positional entries used as message keys, layout constraints, icon names and log
	 * text, filled by the static initializer.
	 */
	private static final String[] strings;

	public ProjectData getProject() {
		return project;
	}

	/**
	 * Each form listener calls this. Because refreshControls enables Publish only when pending is
	 * false, an edit blocks publishing until saveChanges has run.
	 */
	private void markEdited() {
		changed = true;
		pending = true;
		saveButton.setEnabled(true);
		publishButton.setEnabled(false);
		checkButton.setEnabled(mode != DemoType.DISABLED);
	}

	/**
	 * Builds the MigLayout form and then loads the project's values with syncForm(false). That
	 * load runs before bindListeners, so the setText, setDate and setSelectedIndex calls it makes
	 * do not trigger markEdited.
	 */
	public PublishDialog(Window p, ProjectData proj) {
		super(p, Messages.get(strings[35]), ModalityType.APPLICATION_MODAL);

		project = proj;
		getContentPane().setLayout(
				new MigLayout("", strings[36], strings[44]));
		JLabel lblName = new JLabel(Messages.get(strings[41]));
		getContentPane().add(lblName, strings[39]);

		nameField = new JTextField();
		getContentPane().add(nameField, strings[25]);

		boolean debug = SettingsDialog.isDebugEnabled();

		JLabel lblDescription = new JLabel(Messages.get(strings[27]));
		getContentPane().add(lblDescription, strings[40]);

		descriptionArea = new JTextArea();
		descriptionArea.setFont(lblDescription.getFont());
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(descriptionArea);
		getContentPane().add(scroll, strings[46]);

		final JLabel lblDate = new JLabel(Messages.get(strings[50]));
		getContentPane().add(lblDate, strings[14]);

		datePicker = new JXDatePicker();
		getContentPane().add(datePicker, strings[5]);

		JLabel lblCategory = new JLabel(Messages.get(strings[58]));
		getContentPane().add(lblCategory, strings[18]);

		// The combo box lists every category except NONE
		final Vector<String> categoryItems = new Vector<>(Category.values().length);
		for (Category c : Category.values()) {
			if (c == Category.NONE) {
				continue;
			}

			categoryItems.add(c.getDisplayName());
		}

		// The combo index equals the enum ordinal minus one, with NONE at ordinal 0. For example,
		// ordinal 3 shows at index 2. selectedCategory adds the one back and setCategory subtracts
		// it.
		categoryCombo = new JComboBox<>(categoryItems);
		getContentPane().add(categoryCombo, strings[24]);

		JLabel lblDemoType = new JLabel(Messages.get(strings[61]));
		getContentPane().add(lblDemoType, strings[47]);

		// The order of these options must match selectedMode and setMode: index 1 is DEMO_PATCH,
		// index 2 is DEMO_HQ_FLATTEN, and index 0 is handled by their default case (DISABLED).
		final Vector<String> options = new Vector<>();
		options.add(Messages.get(strings[4]));
		options.add(Messages.get(strings[64]));
		options.add(Messages.get(strings[28]));

		modeCombo = new JComboBox<>(options);
		getContentPane().add(modeCombo, strings[19]);

		JLabel lblStatus = new JLabel(Messages.get(strings[56]));
		getContentPane().add(lblStatus, strings[55]);

		statusLabel = new JLabel(strings[15]);
		getContentPane().add(statusLabel, strings[20]);

		checkButton = new JButton(Messages.get(strings[2]));
		getContentPane().add(checkButton, strings[11]);

		checkButton.addActionListener(click -> commit());

		saveButton = new JButton();
		saveButton.setIcon(IconLoader.load(strings[43], strings[30], 12));
		getContentPane().add(saveButton, strings[59]);

		publishButton = new JButton(Messages.get(strings[12]));
		getContentPane().add(publishButton, strings[37]);
		closeButton = new JButton();
		closeButton.setIcon(IconLoader.load(strings[29], strings[65], 12));
		getContentPane().add(closeButton, strings[21]);
		// pack runs first so that setLocationRelativeTo centres the dialog using its final size.
		pack();
		setLocationRelativeTo(p);
		syncForm(false);
		bindListeners();

		if (Diagnostics.current() != null) {
			SettingsDialog.setDebugEnabled(!debug);
		}
	}

	/**
	 * Shows the mode settings dialog for the selected mode. If the user accepts, it unloads the
	 * project, marks it changed, ignores the window close button until restoreProject sets
	 * HIDE_ON_CLOSE, resets the state to DESIGN with phase 0, and refreshes the buttons.
	 * compileAsync stops when this returns false.
	 */
	private boolean commit() {
		boolean r = ModeSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(PublishDialog.this),
				selectedMode
				        (), false);
		if (r) {
			unloadCurrent();
			changed = true;
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			switchToDesign();
			updateButtons();
			refreshControls();
		}
		return r;
	}

	/**
	 * Wraps the single project in a one-element list and passes it to AppSettings.unloadProjects
	 * with the flag false.
	 */
	public static void unloadProject(ProjectData project) {
		AppSettings r = AppSettings.getInstance();
		final boolean flag = false;
		r.unloadProjects(Arrays.asList(project), flag);
	}

	private void unloadCurrent() {
		unloadProject(project);
	}

	/**
	 * Sets pending so the project has to be saved again before refreshControls will enable
	 * Publish.
	 */
	private void switchToDesign() {
		pending = true;
		project.invalidate();
		setState(ProjectState.DESIGN, 0);
	}

	private void bindListeners() {
		ComponentStyler.addChangeListener(nameField, e -> markEdited());

		ComponentStyler.addChangeListener(descriptionArea, e -> markEdited());

		datePicker.addActionListener(e -> markEdited());

		categoryCombo.addActionListener(e -> markEdited());

		// selectedMode runs first so the mode field is current when markEdited uses it to enable
		// checkButton.
		modeCombo.addActionListener(e -> {
			selectedMode();
			markEdited();
		});

		saveButton.addActionListener(click -> saveChanges());
		publishButton.addActionListener(click -> publish());
		closeButton.addActionListener(click -> cancel());
	}

	/**
	 * confirmed is computed before changed is cleared. changed is cleared before syncForm(true),
	 * whose pending = changed then yields false, which lets Publish be enabled. The project is
	 * saved last, after the form values have been pushed into it.
	 */
	private void saveChanges() {
		confirmed = pending || changed;
		project.invalidate();
		changed = false;
		syncForm(true);
		unloadCurrent();
		project.save();
	}

	/**
	 * For a DESIGN project, compileAsync starts and returns without waiting. When debug is off,
	 * control falls into the COMPILED case, but compileAsync has normally set phase to 1 by then,
	 * so publishBuild and markCompiled return false at once. PUBLISHED moves the project back to
	 * COMPILED.
	 */
	private void publish() {
		boolean debug = SettingsDialog.isDebugEnabled();
		switch (project.getState()) {
			case DESIGN:
				compileAsync();
				if (debug) {
					refreshControls();
					return;
				}
				// falls through to the publish step
			case COMPILED:
				publishBuild();
				if (!debug) {
					markCompiled();
				}
				refreshControls();
				break;
			case PUBLISHED:
				markCompiled();
				refreshControls();
				break;
			default:
				refreshControls();
				break;
		}
	}

	/**
	 * While no compile runs, this hides the dialog, which also lets showModal's setVisible(true)
	 * call return. During a compile it asks AppSettings to cancel and resets phase to 0. Whether a
	 * hide is also followed by a cancel depends on SettingsDialog.isDebugDisabled.
	 */
	private void cancel() {
		boolean debug = SettingsDialog.isDebugDisabled();
		if (phase != 1) {
			setVisible(false);
			if (!debug) {
				return;
			}
		}
		AppSettings.getInstance().cancelCompilation();
		phase = 0;
	}

	/**
	 * Picks the Publish label and icon from phase and state. A break out of the labeled block ends
	 * the choice. Otherwise each case falls through to the next and overwrites the title and icon.
	 * The Close title uses a different message key while phase is 1.
	 */
	private void updateButtons() {
		boolean debug = SettingsDialog.isDebugEnabled();
		ProjectState state = getState();

		ImageIcon publishIcon;
		String publishTitle;
		String saveTitle = Messages.get(strings[52]);
		String closeTitle = Messages.get(phase != 1 ? strings[32] : strings[16]);
		int iconSize = 16;
		choice: {
			if (phase == 1) {
				publishTitle = Messages.get(strings[31]);
				publishIcon = IconLoader.load(strings[9], strings[60], iconSize);
				if (debug) {
					break choice;
				}
			}
			switch (state) {
				case DESIGN:
					publishTitle = Messages.get(strings[33]);
					publishIcon = IconLoader.load(strings[10], strings[53], iconSize);
					if (debug) {
						break choice;
					}
					// fall through
				case COMPILED:
					publishTitle = Messages.get(strings[13]);
					publishIcon = IconLoader.load(strings[29], strings[63], iconSize);
					if (debug) {
						break choice;
					}
					// fall through
				case PUBLISHED:
					publishTitle = Messages.get(strings[0]);
					publishIcon = IconLoader.load(strings[48], strings[34], iconSize);
					if (debug) {
						break choice;
					}
					// fall through
				default:
					publishTitle = "";
					publishIcon = IconLoader.load(strings[57], "", iconSize);
			}
		}
		publishButton.setText(publishTitle);
		publishButton.setIcon(publishIcon);
		saveButton.setText(saveTitle);
		closeButton.setText(closeTitle);
		checkButton.setIcon(IconLoader.load(strings[67], strings[45], iconSize));
	}

	/**
	 * For example, combo index 0 returns Category.values()[1], skipping NONE.
	 */
	private Category selectedCategory() {
		return Category.values()[categoryCombo.getSelectedIndex() + 1];
	}

	private ProjectState getState() {
		return state;
	}

	/**
	 * Also stores the result in mode. With debug on, index 1 gives DEMO_PATCH and index 2 gives
	 * DEMO_HQ_FLATTEN. With debug off, each case falls through to DISABLED.
	 */
	private DemoType selectedMode() {
		boolean debug = SettingsDialog.isDebugEnabled();

		switch (modeCombo.getSelectedIndex()) {
			case 1:
				mode = DemoType.DEMO_PATCH;
				if (debug) {
					break;
				}
			case 2:
				mode = DemoType.DEMO_HQ_FLATTEN;
				if (debug) {
					break;
				}
			default:
				mode = DemoType.DISABLED;
				break;
		}
		return mode;
	}

	/**
	 * If the mode really changes, the AppSettings build is invalidated first. Once bindListeners
	 * has run, setSelectedIndex fires modeCombo's listener, which calls markEdited.
	 */
	private void setMode(DemoType mode) {
		boolean debug = SettingsDialog.isDebugEnabled();

		if (this.mode != mode) {
			AppSettings.getInstance().invalidateBuild();
		}
		this.mode = mode;

		int index;
		switch (this.mode) {
			case DEMO_PATCH:
				index = 1;
				if (debug) {
					break;
				}
			case DEMO_HQ_FLATTEN:
				index = 2;
				if (debug) {
					break;
				}
			default:
				index = 0;
				break;
		}
		modeCombo.setSelectedIndex(index);
	}

	/**
	 * Reports every key event as consumed while the dialog is registered with KeyDispatcher.
	 */
	@Override
	public boolean consumeKeyEvent(KeyEvent e) {
		return true;
	}

	/**
	 * The dialog is application modal, so setVisible(true) blocks. unregister therefore runs only
	 * after the dialog is hidden.
	 */
	public boolean showModal() {
		KeyDispatcher.getInstance().register(this);
		setVisible(true);
		KeyDispatcher.getInstance().unregister(this);
		return confirmed;
	}

	/**
	 * With push true, it writes the fields into the project and, if the project reports itself
	 * modified, resets the state to DESIGN. Depending on isDebugDisabled, it then either refreshes
	 * the buttons and returns, or goes on to reload the fields. The reload keeps the current phase
	 * and sets pending from changed.
	 */
	private void syncForm(boolean push) {
		boolean debug = SettingsDialog.isDebugDisabled();
		if (push) {
			project.setName(nameField.getText());
			project.setDescription(descriptionArea.getText());
			project.setDate(datePicker.getDate());
			project.setCategory(selectedCategory());
			if (project.isModified()) {
				setState(ProjectState.DESIGN, 0);
			}

			project.setDemoType(selectedMode());
			if (!debug) {
				pending = changed;
				updateButtons();
				refreshControls();
				return;
			}
		}
		nameField.setText(project.getName());

		descriptionArea.setText(project.getDescription());

		datePicker.setDate(project.getDate());

		setCategory(project.getCategory());
		mode = project.getDemoType();
		setMode(mode);

		setState(project.getState(), phase);
		pending = changed;
		updateButtons();
		refreshControls();
	}

	/**
	 * Writes the category into the project as well. NONE would give index -1, which clears the
	 * combo's selection.
	 */
	private void setCategory(Category cat) {
		project.setCategory(cat);
		categoryCombo.setSelectedIndex(cat.ordinal() - 1);
	}

	/**
	 * The status label shows the state's display name only for AppSettings' current project.
	 * Unless debug is on and the project is current, it is then replaced by the message at entry
	 * 22.
	 */
	private void setState(ProjectState state, int phase) {
		this.phase = phase;
		boolean debug = SettingsDialog.isDebugEnabled();

		this.state = state;
		project.setState(this.state);

		if (project == AppSettings.getInstance().getCurrentProject()) {
			statusLabel.setText(this.state.getDisplayName());
			if (debug) {
				return;
			}
		}
		statusLabel.setText(Messages.get(strings[22]));
	}

	/**
	 * Enables or disables every child first, then overrides particular buttons. Close is enabled
	 * during a compile unless a cancel is in progress, or when idle with nothing changed. Publish
	 * is enabled only for the current project, when idle and with nothing pending.
	 */
	private void refreshControls() {
		boolean active = phase != 1;
		ComponentStyler.setChildrenEnabled(this, active);
		saveButton.setEnabled(active && pending);
		checkButton.setEnabled(active && mode != DemoType.DISABLED);

		publishButton.setEnabled(project == AppSettings.getInstance().getCurrentProject() && active && !pending);

		closeButton.setEnabled((phase == 1 && !AppSettings.getInstance().isCancelling())
		                       || (active
		                           && !changed));
	}

	/**
	 * Returns an already-skipped future if this dialog is compiling, and null if the user
	 * declines. It stops and resets any compile already running in AppSettings before asking. Only
	 * CANCEL_OPTION is checked, so closing the prompt lets the compile go ahead.
	 */
	private CompletableFuture<LoadStatus> compileAsync() {
		if (phase == 1) {
			return CompletableFuture.supplyAsync(() -> LoadStatus.SKIPPED);
		}

		AppSettings r = AppSettings.getInstance();
		if (r.isCompiling()) {
			AppLog.LOG.error(strings[1]);
			r.stopCompilation(true, true, PublishDialog.this);
			r.cancelCompilation();

			r.resetCompilation();
		}
		Set<?> selection = r.getSelection();
		if (JOptionPane.showConfirmDialog(PublishDialog.this,
				Messages.get(strings[42], selection.size()),
				Messages.get(strings[51], 3), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
			return null;
		}

		// Compiling requires DEMO_HQ_FLATTEN. If another mode is selected, the user must accept
		// commit before the changes are saved and the compile starts.
		if (selectedMode() != DemoType.DEMO_HQ_FLATTEN) {
			setMode(DemoType.DEMO_HQ_FLATTEN);
			if (!commit()) {
				return null;
			}
			saveChanges();
		}

		// phase 1 is set before syncForm(true), so the refresh inside it disables the controls for
		// the whole run.
		wasEnabled = r.isEnabled();
		r.setEnabled(true);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		phase = 1;
		syncForm(true);

		// Both continuations run through SwingUtilities.invokeLater, so they update Swing
		// components on the event dispatch thread. On success promptPublish runs. Any other status
		// leads to revertToDesign, and so does success when debug is off. Failures are logged and
		// reverted unless phase has already reached 2.
		return r.compile(null)
		         .thenApplyAsync(status -> {
			         boolean debug1 = SettingsDialog.isDebugEnabled();
			         if (status == LoadStatus.SUCCESS) {
				         promptPublish();
				         if (debug1) {
					         return status;
				         }
			         }
			         revertToDesign();
			         return status;
		         }, SwingUtilities::invokeLater)
		         .exceptionallyAsync(e -> {
			         AppLog.LOG.error(strings[49]);
			         AppLog.LOG.error(AppLog.stackTrace(e));
			         if (phase < 2) {
				         revertToDesign();
			         }

			         return LoadStatus.SKIPPED;
		         }, SwingUtilities::invokeLater);
	}

	/**
	 * Returns the project to DESIGN with phase 0 and undoes the compile-time settings.
	 */
	private void revertToDesign() {
		setState(ProjectState.DESIGN, 0);
		restoreProject();
	}

	/**
	 * Records a finished build: COMPILED at phase 2 with both flags cleared. If the user agrees,
	 * publishBuild is queued with invokeLater so it runs after this continuation ends.
	 */
	private void promptPublish() {
		setState(ProjectState.COMPILED, 2);
		changed = false;
		pending = false;
		project.markBuilt();
		restoreProject();
		confirmed = false;

		if (JOptionPane.showConfirmDialog(this,
				Messages.get(strings[38]),
				Messages
				        .get(strings[54]),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			SwingUtilities.invokeLater(() -> publishBuild());
		}
	}

	/**
	 * Restores the enabled flag saved in wasEnabled and makes the window close button hide the
	 * dialog again.
	 */
	private void restoreProject() {
		AppSettings.getInstance().setEnabled(wasEnabled);
		unloadCurrent();
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		updateButtons();
		refreshControls();
		AppSettings.getInstance().refresh();
	}

	/**
	 * Refuses to run during a compile. The state is set to PUBLISHED before the AppSettings output
	 * directory is copied into the destination. Any exception from the preparation or the copy
	 * sets it back to COMPILED, logs the error and shows an error dialog. On success it offers to
	 * open the folder.
	 */
	private boolean publishBuild() {
		if (phase == 1) {
			return false;
		}
		syncForm(true);

		Path compileDest = chooseOutputPath();
		if (compileDest == null) {
			return false;
		}

		AppSettings r = AppSettings.getInstance();
		Path outputDat = r.getOutputDirectory();

		try {
			if (!AppPaths.prepareTarget(compileDest, true)) {
				return false;
			}
			setState(ProjectState.PUBLISHED, 2);
			FileUtils.copyDirectory(outputDat.toFile(), compileDest.toFile());
			r.setPublishedPath(compileDest);
			project.setPublishPath(compileDest);
		} catch (Exception ex) {
			setState(ProjectState.COMPILED, 2);
			AppLog.LOG.error(strings[66] + outputDat + strings[3]
			               + compileDest);
			AppLog.LOG.error(AppLog.stackTrace(ex));
			unloadCurrent();
			JOptionPane.showMessageDialog(null, strings[62] + compileDest,
					"", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		updateButtons();

		String confirmMessage = Messages.get(strings[23], strings[8], strings[68],
				compileDest);
		if (JOptionPane.showConfirmDialog(null, confirmMessage, "", JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
			FolderOpener.open(compileDest);
		}
		return true;
	}

	/**
	 * Moves the project from PUBLISHED back to COMPILED at phase 2 and saves the form into it,
	 * unless a compile is running.
	 */
	private boolean markCompiled() {
		if (phase == 1) {
			return false;
		}
		setState(ProjectState.COMPILED, 2);
		syncForm(true);
		return true;
	}

	/**
	 * Returns null if the project has no slots, there is no current app, the user cancels the
	 * prompt, or the final path is not usable. The prompt starts in the app's publish directory,
	 * or in its output directory when that is empty. The project name is appended, and the entry 6
	 * name is used instead if resolving fails.
	 */
	public Path chooseOutputPath() {
		List<?> slots = project.getSlots();
		if (slots.isEmpty()) {
			return null;
		}

		App app = AppContext.getCurrentApp();
		if (app == null) {
			AppLog.LOG.error(strings[7]);
			return null;
		}

		Path deftDir = app.getPublishDirectory();
		Path outputDir = app.getOutputDirectory();
		if (PathHelper.isEmpty(deftDir)) {
			deftDir = outputDir;
		}

		Path dest = DirectoryPrompt.choose(Messages.get(strings[17]),
				deftDir, this);
		if (dest == null) {
			return null;
		}

		try {
			dest = dest.resolve(project.getName());
		} catch (Exception ex) {
			AppLog.LOG.error(AppLog.stackTrace(ex));
			dest = dest.resolve(strings[6]);
		}

		// Never publish straight into the output directory itself
		if (dest.equals(outputDir)) {
			try {
				dest = dest.resolve(strings[26]);
			} catch (Exception ex) {
				AppLog.LOG.error(AppLog.stackTrace(ex));
				return null;
			}
		}

		dest = PathNormalizer.normalize(dest);
		if (!AppPaths.isUsable(dest)) {
			dest = null;
		}

		return dest;
	}

	// Decodes the string table used by this dialog
	static {
		String[] decoded = new String[69];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001f';
		int offset = -1;
		// Each outer pass cuts one chunk of chunkLength characters. The character that follows a
		// chunk gives the next chunk's length. When the first source runs out, the loop switches
		// to a second source with key 12 and pass 0. Finishing that source, or reaching the
		// isEmpty check, stores the table in strings and SUBFOLDER_NAME.
		outer: while (true) {
			int key = 27;
			offset++;
			if (packed.isEmpty()) {
				strings = decoded;
				SUBFOLDER_NAME = strings[26];
				break;
			}
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int chunkKey = key;
				int decodedOnce;
				if (charCount <= 1) {
					decodedOnce = 0;
				} else {
					decodedOnce = 1;
				}
				while (true) {
					if (decodedOnce != 0) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentPass) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = decoded;
									SUBFOLDER_NAME = strings[26];
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\f';
									offset = -1;
									break;
							}
							key = 12;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							pass = 0;
							break;
						}
						decodedOnce = 0;
						continue;
					}
					int position = index;
					while (true) {
						char original = chars[position];
						int mask;
						// The mask repeats every seven characters, chosen by index % 7.
						switch (index % 7) {
							case 0:
								mask = 123;
								break;
							case 1:
								mask = 126;
								break;
							case 2:
								mask = 76;
								break;
							case 3:
								mask = 9;
								break;
							case 4:
								mask = 48;
								break;
							case 5:
								mask = 63;
								break;
							default:
								mask = 121;
								break;
						}
						// Each character is XORed with chunkKey ^ mask. Applying the same XOR a
						// second time restores the character.
						chars[position] = (char) (original ^ (chunkKey ^ mask));
						index++;
						if (chunkKey != 0) {
							decodedOnce = 1;
							break;
						}
						position = chunkKey;
					}
				}
			}
		}
	}
}
