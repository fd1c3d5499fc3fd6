/*
 * Shows a modal Swing dialog that edits a project's release details (name, description, date,
 * target view and demo patch mode) and moves the project through the DESIGN, COMPILED and
 * PUBLISHED states. transferFields copies values between the widgets and the Project in either
 * direction. setState records the state on both the dialog and the project and refreshes the
 * status label. updateButtons and updateEnabled rebuild button labels and enablement from mode,
 * dirty, saved and patch. startCompile sets mode 1 and applies the asynchronous compile result on
 * the Swing event thread through onPublishSuccess or revertToDesign, both of which end in
 * finishSession.
 */
package unnamed;

import core.AppOptions;
import core.DemoType;
import core.Point3View;
import core.Project;
import core.ProjectState;

import java.awt.Container;
import java.awt.Dialog;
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
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXDatePicker;

public class ReleaseDialog extends JDialog implements KeyHandler {
   /**
    * Taken from entry 51 of the string table; resolveTargetPath appends it when the chosen folder
    * resolves to the workspace directory itself.
    */
   private static final String defaultName;
   private static final long serialVersionUID = 1L;
   private transient Project project;
   private JTextField nameField;
   private JTextArea descriptionArea;
   private JXDatePicker datePicker;
   private JComboBox<String> targetCombo;
   private JButton closeButton;
   private JButton saveButton;
   private JButton actionButton;
   /**
    * Returned by showAndWait; commitChanges sets it when there were edits, and onPublishSuccess
    * clears it.
    */
   private boolean result = false;
   /**
    * Mirror of the last state passed to setState, read by updateButtons to pick the action label.
    */
   private ProjectState state;
   private JComboBox<String> patchCombo;
   /**
    * Cached demo type; getSelectedPatch and setPatchMode rewrite it, and the start button is
    * enabled only while it is not DISABLED.
    */
   private DemoType patch;
   /**
    * 0 is idle, 1 is a compile in progress and 2 is set after compiling, publishing or marking
    * compiled; updateEnabled treats every value other than 1 as idle.
    */
   private int mode = 0;
   private JLabel statusLabel;
   /**
    * Unsaved edits exist; while true the save button is enabled and the action button is disabled.
    */
   private boolean dirty = false;
   /**
    * Set by field edits and patch acceptance and cleared by commitChanges and onPublishSuccess;
    * transferFields copies it into dirty, and while it is set the close button stays disabled.
    */
   private boolean saved = false;
   private JButton startButton;
   /**
    * Holds AppOptions.isBusy() as captured by startCompile, so that finishSession can restore the
    * busy flag afterwards.
    */
   private boolean wasPublished;
   /**
    * Filled once by the static block and indexed by position everywhere else, so the entry order
    * must not change.
    */
   private static final String[] strings;

   // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
   static {
      String[] decoded = new String[69];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      // Only the first chunk uses this length; each later length is read from the character that
      // follows the previous chunk.
      int chunkLength = '\n';
      int position = -1;
      int key = 25;
      boolean secondPart = false;

      while (true) {
         position++;
         if (encoded.isEmpty()) break;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 75;
                  break;
               case 1:
                  mask = 30;
                  break;
               case 2:
                  mask = 88;
                  break;
               case 3:
                  mask = 83;
                  break;
               case 4:
                  mask = 110;
                  break;
               case 5:
                  mask = 79;
                  break;
               default:
                  mask = 83;
                  break;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         // Chunks are stored in the order they are read, so count becomes the index of the next
         // table entry.
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         // Once the first source is used up, the same loop runs over a second source with its own
         // key and starting chunk length; after that second pass the loop stops.
         if (secondPart) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         chunkLength = '\r';
         position = -1;
         key = 59;
         secondPart = true;
      }

      strings = decoded;
      // Must run after strings is assigned, because defaultName reads from the finished table.
      defaultName = strings[51];
   }

   public Project getProject() {
      return this.project;
   }

   /**
    * Called by every field listener; it sets saved as well as dirty, so the close button stays off
    * and the action button stays off until commitChanges runs.
    */
   private void enableSaveState() {
      this.saved = true;
      this.dirty = true;
      this.saveButton.setEnabled(true);
      this.actionButton.setEnabled(false);
      this.startButton.setEnabled(this.patch != DemoType.DISABLED);
   }

   /**
    * Builds all widgets, then loads values from the project with transferFields(false) before
    * bindListeners runs, so filling the fields does not fire enableSaveState and mark the dialog
    * dirty.
    */
   public ReleaseDialog(Window parent, Project itemToRelease) {
      super(parent, Messages.get(strings[24]), Dialog.ModalityType.APPLICATION_MODAL);
      this.project = itemToRelease;
      this.getContentPane().setLayout(new MigLayout("", strings[49], strings[47]));
      JLabel tlabel = new JLabel(Messages.get(strings[62]));
      boolean styleFlag = SettingsDialog.isNotStyleFlag();
      this.getContentPane().add(tlabel, strings[52]);
      this.nameField = new JTextField();
      this.getContentPane().add(this.nameField, strings[55]);
      JLabel tlabel1 = new JLabel(Messages.get(strings[20]));
      this.getContentPane().add(tlabel1, strings[32]);
      this.descriptionArea = new JTextArea();
      this.descriptionArea.setFont(tlabel1.getFont());
      this.descriptionArea.setLineWrap(true);
      this.descriptionArea.setWrapStyleWord(true);
      JScrollPane descriptionScroll = new JScrollPane(this.descriptionArea);
      this.getContentPane().add(descriptionScroll, strings[67]);
      JLabel dateLabel = new JLabel(Messages.get(strings[31]));
      this.getContentPane().add(dateLabel, strings[68]);
      this.datePicker = new JXDatePicker();
      this.getContentPane().add(this.datePicker, strings[33]);
      JLabel targetLabel = new JLabel(Messages.get(strings[14]));
      this.getContentPane().add(targetLabel, strings[58]);
      // NONE is left out, so combo index i stands for ordinal i + 1; getSelectedTarget and
      // setTarget only match if NONE is the first constant.
      Vector targets = new Vector(Point3View.values().length);
      Point3View[] views;
      int viewCount = (views = Point3View.values()).length;
      int index = 0;
      boolean checkBounds;
      if (styleFlag) {
         checkBounds = false;
      } else {
         checkBounds = true;
      }

      // The loop alternates a bounds check with processing one view; when the index reaches
      // viewCount, the exit branch creates the remaining widgets and returns.
      while(true) {
         if (checkBounds) {
            if (index < viewCount) {
               checkBounds = false;
               continue;
            }

            this.targetCombo = new JComboBox(targets);
            Container contentPane = this.getContentPane();
            JComboBox combo = this.targetCombo;
            contentPane.add(combo, strings[16]);
            JLabel patchLabel = new JLabel(Messages.get(strings[43]));
            this.getContentPane().add(patchLabel, strings[64]);
            // getSelectedPatch and setPatchMode map these three entries by index to DISABLED,
            // DEMO_PATCH and DEMO_HQ_FLATTEN.
            Vector patchOptions = new Vector();
            patchOptions.add(Messages.get(strings[28]));
            patchOptions.add(Messages.get(strings[17]));
            patchOptions.add(Messages.get(strings[61]));
            this.patchCombo = new JComboBox(patchOptions);
            this.getContentPane().add(this.patchCombo, strings[7]);
            JLabel statusTitle = new JLabel(Messages.get(strings[65]));
            this.getContentPane().add(statusTitle, strings[35]);
            this.statusLabel = new JLabel(strings[66]);
            this.getContentPane().add(this.statusLabel, strings[11]);
            this.startButton = new JButton(Messages.get(strings[22]));
            this.getContentPane().add(this.startButton, strings[37]);
            this.startButton.addActionListener((event) -> this.validateAndStart());
            this.saveButton = new JButton();
            this.saveButton.setIcon(IconLoader.load(strings[36], strings[26], 12));
            this.getContentPane().add(this.saveButton, strings[1]);
            this.actionButton = new JButton(Messages.get(strings[56]));
            this.getContentPane().add(this.actionButton, strings[38]);
            this.closeButton = new JButton();
            this.closeButton.setIcon(IconLoader.load(strings[57], strings[50], 12));
            this.getContentPane().add(this.closeButton, strings[45]);
            this.pack();
            this.setLocationRelativeTo(parent);
            this.transferFields(false);
            this.bindListeners();
            // When a diagnostics session exists, the shared style flag is set to the negation of
            // the value read at the start of construction.
            if (Diagnostics.current() != null) {
               SettingsDialog.setStyleFlag(!styleFlag);
            }

            return;
         }

         Point3View view = views[index];
         if (view != Point3View.NONE) {
            targets.add(view.getDisplayName());
         }

         ++index;
         checkBounds = true;
      }
   }

   /**
    * Shows the PatchDialog for the selected patch. On acceptance it unloads the project, blocks
    * window closing (DO_NOTHING_ON_CLOSE) and forces the DESIGN state. It returns the answer so
    * startCompile can abort.
    */
   private boolean validateAndStart() {
      boolean accepted = PatchDialog.openDialog(SwingUtilities.getWindowAncestor(this), this.getSelectedPatch(), false);
      if (accepted) {
         this.releaseProject();
         this.saved = true;
         this.setDefaultCloseOperation(0);
         this.resetToDesign();
         this.updateButtons();
         this.updateEnabled();
      }

      return accepted;
   }

   /**
    * Wraps the single project in a list for the bulk unload call.
    */
   public static void unloadProject(Project project) {
      AppOptions.getInstance().unloadProjects(Arrays.asList(project), false);
   }

   private void releaseProject() {
      unloadProject(this.project);
   }

   /**
    * Setting dirty enables the save button and keeps the action button off, so the reset state has
    * to be saved before it can be acted on.
    */
   private void resetToDesign() {
      this.dirty = true;
      this.project.beginUpdate();
      this.setState(ProjectState.DESIGN, 0);
   }

   private void bindListeners() {
      ComponentUtil.onChange(this.nameField, (event) -> this.enableSaveState());
      ComponentUtil.onChange(this.descriptionArea, (event) -> this.enableSaveState());
      this.datePicker.addActionListener((event) -> this.enableSaveState());
      this.targetCombo.addActionListener((event) -> this.enableSaveState());
      // The patch is recomputed before enableSaveState runs, so the start button is enabled
      // according to the newly chosen entry rather than the old one.
      this.patchCombo
         .addActionListener(
            (event) -> {
               this.getSelectedPatch();
               this.enableSaveState();
            }
         );
      this.saveButton.addActionListener((event) -> this.commitChanges());
      this.actionButton.addActionListener((event) -> this.handleAction());
      this.closeButton.addActionListener((event) -> this.dismiss());
   }

   /**
    * result records whether anything was pending. saved is cleared before transferFields copies it
    * into dirty, so after a commit the save button turns off and the action button can turn on.
    */
   private void commitChanges() {
      this.result = this.dirty || this.saved;
      this.project.beginUpdate();
      this.saved = false;
      this.transferFields(true);
      this.releaseProject();
      this.project.endUpdate();
   }

   /**
    * Dispatches on the project's stored state. PUBLISHED steps back to COMPILED. When
    * isNotStyleFlag is false, DESIGN only starts a compile and COMPILED only publishes; otherwise
    * DESIGN falls through to publishing and then marking compiled.
    */
   private void handleAction() {
      boolean styleFlag = SettingsDialog.isNotStyleFlag();
      switch(this.project.getState()) {
         case PUBLISHED:
            this.markCompiled();
            this.updateEnabled();
            return;
         case DESIGN:
            this.startCompile();
            if (!styleFlag) {
               this.updateEnabled();
               return;
            }
         case COMPILED:
            this.publishToDirectory();
            if (!styleFlag) {
               this.updateEnabled();
               return;
            }

            this.markCompiled();
            this.updateEnabled();
            return;
         default:
            this.updateEnabled();
      }
   }

   /**
    * While no compile runs, hiding the dialog ends the modal wait in showAndWait. During a compile
    * (mode 1) it asks AppOptions to cancel and resets mode to 0; the cancel also runs after hiding
    * when getStyleFlag is false.
    */
   private void dismiss() {
      boolean styleFlag = SettingsDialog.getStyleFlag();
      if (this.mode != 1) {
         this.setVisible(false);
         if (styleFlag) {
            return;
         }
      }

      AppOptions.getInstance().cancelCompile();
      this.mode = 0;
   }

   /**
    * The labeled blocks act like a switch with fall-through. With getStyleFlag true, mode 1 takes
    * the compiling label and otherwise DESIGN, COMPILED and PUBLISHED each get their own label and
    * icon. Any other state gets empty text.
    */
   private void updateButtons() {
      boolean styleFlag = SettingsDialog.getStyleFlag();
      ProjectState currentState = this.getState();
      String saveText = Messages.get(strings[12]);
      String closeText = Messages.get(this.mode != 1 ? strings[0] : strings[5]);
      int iconSize = 16;
      String actionText;
      ImageIcon actionIcon;
      resolved: {
         if (this.mode == 1) {
            actionText = Messages.get(strings[60]);
            actionIcon = IconLoader.load(strings[21], strings[8], iconSize);
            if (styleFlag) {
               break resolved;
            }
         }

         beforeEmpty: {
            beforePublished: {
               switch(currentState) {
                  case DESIGN:
                     actionText = Messages.get(strings[10]);
                     actionIcon = IconLoader.load(strings[34], strings[63], iconSize);
                     if (!styleFlag) {
                        break;
                     }

                     break resolved;
                  case COMPILED:
                     break;
                  case PUBLISHED:
                     break beforePublished;
                  default:
                     break beforeEmpty;
               }

               actionText = Messages.get(strings[15]);
               actionIcon = IconLoader.load(strings[57], strings[13], iconSize);
               if (styleFlag) {
                  break resolved;
               }
            }

            actionText = Messages.get(strings[19]);
            actionIcon = IconLoader.load(strings[30], strings[46], iconSize);
            if (styleFlag) {
               break resolved;
            }
         }

         actionText = "";
         actionIcon = IconLoader.load(strings[2], "", iconSize);
      }

      this.actionButton.setText(actionText);
      this.actionButton.setIcon(actionIcon);
      this.saveButton.setText(saveText);
      this.closeButton.setText(closeText);
      this.startButton.setIcon(IconLoader.load(strings[54], strings[9], iconSize));
   }

   /**
    * Adds 1 to skip NONE; for example, the first entry (index 0) returns values()[1], and no
    * selection (-1) returns values()[0].
    */
   private Point3View getSelectedTarget() {
      return Point3View.values()[this.targetCombo.getSelectedIndex() + 1];
   }

   private ProjectState getState() {
      return this.state;
   }

   /**
    * With getStyleFlag true, index 1 yields DEMO_PATCH and index 2 yields DEMO_HQ_FLATTEN; index 0
    * or no selection yields DISABLED. Each call also stores the result in patch.
    */
   private DemoType getSelectedPatch() {
      boolean styleFlag = SettingsDialog.getStyleFlag();
      switch(this.patchCombo.getSelectedIndex()) {
         case 1:
            this.patch = DemoType.DEMO_PATCH;
            if (!styleFlag) {
               break;
            }

            return this.patch;
         case 2:
            break;
         default:
            this.patch = DemoType.DISABLED;
            return this.patch;
      }

      this.patch = DemoType.DEMO_HQ_FLATTEN;
      if (styleFlag) {
         return this.patch;
      }

      this.patch = DemoType.DISABLED;
      return this.patch;
   }

   /**
    * AppOptions is marked modified only when the value actually changes. When isNotStyleFlag is
    * false, DEMO_HQ_FLATTEN selects index 2, DEMO_PATCH selects 1 and anything else selects 0.
    */
   private void setPatchMode(DemoType demoType) {
      boolean styleFlag = SettingsDialog.isNotStyleFlag();
      if (this.patch != demoType) {
         AppOptions.getInstance().markModified();
      }

      this.patch = demoType;
      switch(this.patch) {
         case DEMO_HQ_FLATTEN:
            int hqIndex = 2;
            if (styleFlag) {
               hqIndex = 0;
            }

            this.patchCombo.setSelectedIndex(hqIndex);
            return;
         case DEMO_PATCH:
            int patchIndex = 1;
            if (!styleFlag) {
               this.patchCombo.setSelectedIndex(patchIndex);
               return;
            }

            patchIndex = 0;
            this.patchCombo.setSelectedIndex(patchIndex);
            return;
         default:
            int noneIndex = 0;
            this.patchCombo.setSelectedIndex(noneIndex);
      }
   }

   /**
    * Claims every key event.
    */
   @Override
   public boolean acceptKey(KeyEvent event) {
      return true;
   }

   /**
    * setVisible(true) blocks because the dialog is application-modal, so the dialog stays
    * registered with Application exactly while it is shown.
    */
   public boolean showAndWait() {
      Application.getInstance().registerDialog(this);
      this.setVisible(true);
      Application.getInstance().unregisterDialog(this);
      return this.result;
   }

   /**
    * With toProject true, the widget values are written to the project, and a project that needs
    * recompiling drops back to DESIGN with mode 0. Otherwise the project is read into the widgets
    * and its state is reapplied with the current mode. Both directions finish by setting dirty to
    * saved and refreshing the buttons.
    */
   private void transferFields(boolean toProject) {
      boolean styleFlag = SettingsDialog.getStyleFlag();
      if (toProject) {
         this.project.setName(this.nameField.getText());
         this.project.setDescription(this.descriptionArea.getText());
         this.project.setDate(this.datePicker.getDate());
         this.project.setTarget(this.getSelectedTarget());
         if (this.project.needsRecompile()) {
            this.setState(ProjectState.DESIGN, 0);
         }

         this.project.setDemoType(this.getSelectedPatch());
         if (styleFlag) {
            this.dirty = this.saved;
            this.updateButtons();
            this.updateEnabled();
            return;
         }
      }

      this.nameField.setText(this.project.getName());
      this.descriptionArea.setText(this.project.getDescription());
      this.datePicker.setDate(this.project.getDate());
      this.setTarget(this.project.getTarget());
      this.patch = this.project.getDemoType();
      this.setPatchMode(this.patch);
      this.setState(this.project.getState(), this.mode);
      this.dirty = this.saved;
      this.updateButtons();
      this.updateEnabled();
   }

   /**
    * Also writes the target back to the project. Subtracting 1 undoes the skipped NONE entry, so
    * NONE gives index -1, which clears the combo selection.
    */
   private void setTarget(Point3View target) {
      this.project.setTarget(target);
      this.targetCombo.setSelectedIndex(target.ordinal() - 1);
   }

   /**
    * mode and state are always set together. The status label shows the state's display name only
    * for AppOptions' current project when isNotStyleFlag is false; otherwise it shows a fixed
    * message.
    */
   private void setState(ProjectState state, int mode) {
      this.mode = mode;
      this.state = state;
      boolean styleFlag = SettingsDialog.isNotStyleFlag();
      this.project.setState(state);
      if (this.project == AppOptions.getInstance().getCurrentProject()) {
         this.statusLabel.setText(this.state.getDisplayName());
         if (!styleFlag) {
            return;
         }
      }

      this.statusLabel.setText(Messages.get(strings[40]));
   }

   /**
    * Disables the whole dialog during a compile, then enables each button on its own rules. Close
    * stays on during a compile until cancelling begins, so it can act as cancel; when idle it
    * needs saved to be false. For example, after a field edit close is off until commitChanges.
    */
   private void updateEnabled() {
      boolean idle = this.mode != 1;
      ComponentUtil.setEnabledDeep(this, idle);
      this.saveButton.setEnabled(idle && this.dirty);
      this.startButton.setEnabled(idle && this.patch != DemoType.DISABLED);
      this.actionButton.setEnabled(this.project == AppOptions.getInstance().getCurrentProject() && idle && !this.dirty);
      this.closeButton.setEnabled(this.mode == 1 && !AppOptions.getInstance().isCancelling() || idle && !this.saved);
   }

   /**
    * Returns null if the user cancels either confirmation. When mode is already 1, it returns a
    * future that completes with SKIPPED.
    */
   private CompletableFuture<LoadStatus> startCompile() {
      if (this.mode != 1) {
         AppOptions options = AppOptions.getInstance();
         // A compile already running elsewhere is stopped and the compiler is reset before a new
         // compile starts.
         if (options.isCompiling()) {
            Log.LOGGER.error(strings[42]);
            options.stopTasks(true, true, this);
            options.cancelCompile();
            options.resetCompiler();
         }

         Set targets = options.getCompileTargets();
         // The option type 2 is OK_CANCEL_OPTION, and a return of 2 means CANCEL_OPTION.
         if (JOptionPane.showConfirmDialog(this, Messages.get(strings[44], targets.size()), Messages.get(strings[18], 3), 2) == 2) {
            return null;
         }

         // Compiling requires DEMO_HQ_FLATTEN: the patch is switched, the user must accept the
         // PatchDialog, and the change is committed before compiling.
         if (this.getSelectedPatch() != DemoType.DEMO_HQ_FLATTEN) {
            this.setPatchMode(DemoType.DEMO_HQ_FLATTEN);
            if (!this.validateAndStart()) {
               return null;
            }

            this.commitChanges();
         }

         // The busy flag is saved before being forced on, so finishSession can restore it; mode 1
         // and DO_NOTHING_ON_CLOSE keep the dialog open and locked until the future completes.
         this.wasPublished = options.isBusy();
         options.setBusy(true);
         this.setDefaultCloseOperation(0);
         this.mode = 1;
         this.transferFields(true);
         // Both continuations run through SwingUtilities.invokeLater, so dialog state is changed
         // only on the event thread.
         return options.compile((Set)null)
            .thenApplyAsync((status) -> {
               boolean styleFlag = SettingsDialog.isNotStyleFlag();
               if (status == LoadStatus.SUCCESS) {
                  this.onPublishSuccess();
                  if (!styleFlag) {
                     return status;
                  }
               }

               this.revertToDesign();
               return status;
            }, SwingUtilities::invokeLater)
            .exceptionallyAsync((error) -> {
               Log.LOGGER.error(strings[41]);
               Log.LOGGER.error(Log.getStackTrace(error));
               // mode 2 means onPublishSuccess already ran, so a later failure does not undo the
               // COMPILED state.
               if (this.mode < 2) {
                  this.revertToDesign();
               }

               return LoadStatus.SKIPPED;
            }, SwingUtilities::invokeLater);
      } else {
         return CompletableFuture.supplyAsync(() -> {
            return LoadStatus.SKIPPED;
         });
      }
   }

   /**
    * Returns to DESIGN with mode 0, then restores the shared busy flag and the controls.
    */
   private void revertToDesign() {
      this.setState(ProjectState.DESIGN, 0);
      this.finishSession();
   }

   /**
    * Moves the project to COMPILED with mode 2 and clears the edit flags before asking, as a
    * YES_NO question, whether to publish now. A yes answer (0) defers publishToDirectory to a
    * later event.
    */
   private void onPublishSuccess() {
      this.setState(ProjectState.COMPILED, 2);
      this.saved = false;
      this.dirty = false;
      this.project.onCompiled();
      this.finishSession();
      this.result = false;
      int answer = JOptionPane.showConfirmDialog(
         this, Messages.get(strings[4]), Messages.get(strings[25]), 0
      );
      if (answer == 0) {
         SwingUtilities.invokeLater(() -> {
            this.publishToDirectory();
         });
      }
   }

   /**
    * Restores the busy flag captured by startCompile and allows closing again (HIDE_ON_CLOSE)
    * before refreshing this dialog and AppOptions.
    */
   private void finishSession() {
      AppOptions.getInstance().setBusy(this.wasPublished);
      this.releaseProject();
      this.setDefaultCloseOperation(1);
      this.updateButtons();
      this.updateEnabled();
      AppOptions.getInstance().refresh();
   }

   /**
    * Refuses during a compile. It saves the fields and asks for a folder, then sets PUBLISHED
    * before copying the output directory. If the copy throws, the state goes back to COMPILED, the
    * error is logged and an error message is shown.
    */
   private boolean publishToDirectory() {
      if (this.mode == 1) {
         return false;
      } else {
         this.transferFields(true);
         Path targetPath = this.resolveTargetPath();
         if (targetPath == null) {
            return false;
         } else {
            AppOptions options = AppOptions.getInstance();
            Path outputPath = options.getOutputDirectory();
            try {
               if (!AppPaths.prepareDirectory(targetPath, true)) {
                  return false;
               }

               this.setState(ProjectState.PUBLISHED, 2);
               FileUtils.copyDirectory(outputPath.toFile(), targetPath.toFile());
               options.setPublishedPath(targetPath);
               this.project.setPublishPath(targetPath);
            } catch (Exception e) {
               this.setState(ProjectState.COMPILED, 2);
               Logger logger = Log.LOGGER;
               String source = String.valueOf(outputPath);
               String target = String.valueOf(targetPath);
               logger.error(strings[23] + source + strings[39] + target);
               Log.LOGGER.error(Log.getStackTrace(e));
               this.releaseProject();
               target = String.valueOf(targetPath);
               JOptionPane.showMessageDialog(null, strings[6] + target, "", 0);
               return false;
            }

            this.updateButtons();
            String firstArgument = strings[53];
            String secondArgument = strings[27];
            // Message type 1 is INFORMATION_MESSAGE; a yes answer (0) opens the publish folder.
            if (JOptionPane.showConfirmDialog(null, Messages.get(strings[3], firstArgument, secondArgument, targetPath), "", 0, 1) == 0) {
               Attribute.open(targetPath);
            }

            return true;
         }
      }
   }

   /**
    * Refuses during a compile; otherwise it sets COMPILED with mode 2 and writes the widget values
    * to the project.
    */
   private boolean markCompiled() {
      if (this.mode == 1) {
         return false;
      } else {
         this.setState(ProjectState.COMPILED, 2);
         this.transferFields(true);
         return true;
      }
   }

   /**
    * Returns null if the project has no files, no output locations exist, the user cancels the
    * chooser, or the final path is not a valid directory. The chooser starts in the publish
    * directory unless CollectionUtils.isEmpty reports it empty, in which case it starts in the
    * workspace directory.
    */
   public Path resolveTargetPath() {
      List files = this.project.getFiles();
      if (files.isEmpty()) {
         return null;
      } else {
         OutputLocations locations = (OutputLocations) AppContext4.getInstance().getOutputLocations();
         if (locations == null) {
            Log.LOGGER.error(strings[59]);
            return null;
         } else {
            Path publishDirectory = locations.getPublishDirectory();
            Path workspaceDirectory = locations.getWorkspaceDirectory();
            Path startDirectory = CollectionUtils.isEmpty(publishDirectory) ? workspaceDirectory : publishDirectory;
            Path chosen = FileChooser.chooseDirectory(Messages.get(strings[29]), startDirectory, this);
            if (chosen == null) {
               return null;
            } else {
               try {
                  // The project name becomes a subfolder, so choosing folder /out for project Demo
                  // yields /out/Demo; if resolving fails, a fixed table entry is used instead.
                  chosen = chosen.resolve(this.project.getName());
               } catch (Exception e) {
                  Log.LOGGER.error(Log.getStackTrace(e));
                  chosen = chosen.resolve(strings[48]);
               }

               // A result equal to the workspace directory gets defaultName appended, so
               // publishing never targets the workspace folder itself.
               if (chosen.equals(workspaceDirectory)) {
                  try {
                     chosen = chosen.resolve(defaultName);
                  } catch (Exception e) {
                     Log.LOGGER.error(Log.getStackTrace(e));
                     return null;
                  }
               }

               chosen = AppPaths2.normalize(chosen);
               if (!AppPaths.isValidDirectory(chosen)) {
                  chosen = null;
               }

               return chosen;
            }
         }
      }
   }
}
