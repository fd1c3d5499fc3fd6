/*
 * A modeless Swing dialog that lists the items of one MediaCollection and previews the selected
 * item. Images show in an ImagePanel, media plays through a JavaFX MediaView inside a JFXPanel,
 * and anything else shows a blank card. A list selection runs showItem, which switches the
 * CardLayout card and always calls playMedia. playMedia moves to the FX thread and replaces the
 * single shared MediaPlayer. The toolbar, file chooser and Delete key add or remove paths through
 * the collection, and refreshList then rebuilds the list from it. Outside selection events choose
 * which collection is shown.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class MediaListDialog
extends JDialog
implements ListSelectionListener, KeyHandler3, KeyHandler, Lifecycle {

   private static final boolean DEBUG = false;
   /**
    * Items are copied in from collection.getItems() by refreshList, so a list index is used
    * directly as a collection index.
    */
   private JList<ListItem> list;
   private JSplitPane splitPane;
   private JScrollPane listScroll;
   /**
    * Compared with the requested state in setDropEnabled, so the drop target is only swapped when
    * the state changes.
    */
   private boolean dropEnabled;
   private String title;
   private MediaCollection collection;
   private JPanel contentPanel;
   private JToolBar toolBar;
   private JButton addButton;
   private DefaultListModel<ListItem> listModel;
   private JButton removeButton;
   private JButton mediaButton;
   private JLabel titleLabel;
   /**
    * Card shown for image items. Its image is cleared whenever a non-image item is shown.
    */
   private final ImagePanel imagePanel;
   private final MediaView mediaView;
   BorderPane borderPane;
   final JFXPanel fxPanel;
   private final CardLayout cardLayout;
   private final JPanel cardPanel;
   /**
    * The three card names are set in the static initializer from the decoded table, and showItem
    * passes them to cardLayout.show.
    */
   private static final String imageCard;
   private static final String mediaCard;
   private static final String blankCard;
   /**
    * Current player or null. playMedia replaces it on the FX thread, and stopPlayer clears it on
    * the calling thread.
    */
   private MediaPlayer mediaPlayer;
   private final DropTarget dropTarget;
   static final FileNameExtensionFilter mediaFileFilter;
   /**
    * Filled once by the static initializer. Every UI text, layout constraint and resource path
    * below is looked up here by fixed index.
    */
   private static final String[] strings;

   public MediaListDialog(Window owner) {
      super(owner, Dialog.ModalityType.MODELESS);

      dropEnabled = false;
      title = "";
      contentPanel = new JPanel();
      // Created before the content pane exists, so it can be installed after the toolbar and split
      // pane are added.
      dropTarget = new FileDropTarget(this);

      setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveUrl(strings[40])));

      toolBar = new JToolBar(JToolBar.HORIZONTAL);
      toolBar.setFloatable(false);
      addButton = createAddButton();
      removeButton = createRemoveButton();
      mediaButton = createOpenButton();
      if (addButton != null) {
         toolBar.add(addButton);
      }
      if (removeButton != null) {
         toolBar.add(removeButton);
      }
      if (mediaButton != null) {
         toolBar.add(mediaButton);
      }

      listModel = new DefaultListModel<ListItem>();
      list = new JList<ListItem>(listModel);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The model is still empty here, and JList ignores an index past the model size, so nothing
      // is selected yet.
      list.setSelectedIndex(0);
      list.addListSelectionListener(this);
      list.setCellRenderer(new ItemCellRenderer());
      listScroll = new JScrollPane(list);

      imagePanel = new ImagePanel(null, "", "");

      contentPanel.setLayout(new MigLayout(strings[31], strings[82], strings[24]));

      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, contentPanel);
      splitPane.setOneTouchExpandable(true);
      // The list pane starts 150 pixels wide. One-touch buttons let the user collapse either side.
      splitPane.setDividerLocation(150);

      listScroll.setMinimumSize(new Dimension(100, 50));
      imagePanel.setMinimumSize(new Dimension(100, 200));

      titleLabel = new JLabel(strings[78]);

      splitPane.setPreferredSize(new Dimension(700, 500));
      // An empty title selects the default window title rather than a prefixed collection name.
      updateTitle("");

      getContentPane().add(strings[35], toolBar);
      getContentPane().add(splitPane);
      getContentPane().setDropTarget(dropTarget);

      pack();
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      addWindowListener(new WindowCloser3(this));

      fxPanel = new JFXPanel();
      // mediaPlayer is still null here, so the view starts with no player until playMedia sets
      // one.
      mediaView = new MediaView(mediaPlayer);
      borderPane = new BorderPane(mediaView);

      // JavaFX scene objects must be built on the FX application thread, so the scene is created
      // later through runLater, not in this Swing constructor.
      Platform.runLater(() -> {
         Scene scene = new Scene(borderPane);

         // Binding the fit size to the pane makes the video follow the panel size, and
         // preserveRatio keeps its aspect ratio.
         mediaView.fitWidthProperty().bind(borderPane.widthProperty());
         mediaView.fitHeightProperty().bind(borderPane.heightProperty());
         mediaView.setPreserveRatio(true);
         fxPanel.setScene(scene);
         fxPanel.addComponentListener(new ResizeListener2(this));
      });

      cardLayout = new CardLayout();
      cardPanel = new JPanel(cardLayout);
      cardPanel.add(imagePanel, strings[71]);
      cardPanel.add(fxPanel, strings[0]);

      // build a dummy component to display for blank or invalid items
      JPanel blankPanel = new JPanel(new BorderLayout());
      JLabel blankLabel = new JLabel(strings[44], SwingConstants.CENTER);

      blankPanel.add(blankLabel, strings[54]);
      cardPanel.add(blankPanel, strings[68]);

      contentPanel.add(this.titleLabel, strings[76]);
      contentPanel.add(this.cardPanel, strings[70]);

      // Starts on the blank card because no item is selected yet.
      cardLayout.show(cardPanel, blankCard);
   }

   public void updateTitle(String displayTitle) {
      // displayTitle must not be null because equals is called on it. An empty value gives the
      // default title, and any other value is appended to a prefixed message.
      if (displayTitle.equals("")) {
         title = Messages.getString(strings[28], "");
         setTitle(title);
         return;
      }
      title = Messages.getString(strings[73], "") + displayTitle;
      setTitle(title);
   }

   /**
    * Add specified file into currently selected model.
    */
   private void addFile(File f) {
      // addPath returns the new item's position. The list is refreshed first so that the position
      // exists in the model before it is selected.
      int index = collection.addPath(f.toPath(), false, true);
      refreshList();
      list.setSelectedIndex(index);
   }

   /**
    * Create button and set text and tooltip.
    */
   private JButton createAddButton() {
      Messages messageFactory = new Messages(strings[66]);
      ActionListener action = (e) -> {
         // The action string is checked in showFileChooser, and files are added only when it
         // matches the expected value.
         showFileChooser(Messages.format(strings[19], new Object[0]),
         strings[74], strings[8]);
      };

      return createButton(messageFactory, action);
   }

   private JButton createButton(Messages messageFactory, ActionListener action) {
      // Shared builder for the add button. It sets the icon, the message source and the given
      // listener.
      List<String> iconPaths = ButtonFactory.listOf(new String[] { strings[43] });
      JButton button = ButtonFactory.createButton(Messages.DEFAULT, iconPaths, 
         strings[11], "", null, messageFactory, 
         32);

      button.addActionListener(action);
      return button;
   }

   private JButton createRemoveButton() {
      List<String> iconPaths = ButtonFactory.listOf(new String[] { strings[53] });
      JButton button = ButtonFactory.createButton(Messages.DEFAULT, iconPaths, 
         strings[12], "", null, new Messages(strings[60]), 
         32);
      // Deletes through removeSelected, the same path used by the Delete key.
      button.addActionListener((e) -> {
         removeSelected();
      });
      return button;
   }

   /**
    * Debug dump. Swing state is printed on the calling thread, and MediaView state is printed
    * later on the FX thread, where JavaFX nodes may be read.
    */
   private void logState() {
      System.out.println(strings[59]);
      System.out.println(strings[37]);
      System.out.println(strings[58] + this.isVisible());
      System.out.println(strings[23] + this.fxPanel.isShowing());
      System.out.println(strings[27] + this.fxPanel.getParent().getClass().getSimpleName());
      System.out.println(strings[67] + this.fxPanel.getWidth() + "" + this.fxPanel.getHeight());
      System.out.println(strings[46] + this.fxPanel.getLocationOnScreen());

      // CardLayout keeps only the shown card visible, so the first visible child is the current
      // card and the loop stops there.
      for (Component c : this.cardPanel.getComponents()) {
         if (c.isVisible()) {
            if (c == this.fxPanel) {
               System.out.println(strings[42]);
            } else if (c == this.imagePanel) {
               System.out.println(strings[47]);
            } else {
               System.out.println(strings[79]);
            }
            break;
         }
      }

      Platform.runLater(() -> {
         String statusMsg = null;

         System.out.println(strings[5]);

         if (this.mediaPlayer == null) {
            System.out.println(strings[26]);
            if (this.mediaView.getMediaPlayer() == null) {
               statusMsg = strings[48];
            } else {
               statusMsg = strings[72];
            }
            System.out.println(strings[25] + statusMsg);
         } else {
            System.out.println(strings[64] + this.mediaPlayer.hashCode() + "");
            System.out.println(strings[49] + this.mediaPlayer.getStatus());
            if (this.mediaPlayer.getError() != null) {
               System.out.println(strings[75] + this.mediaPlayer.getError());
            }
            String playerInfo = (this.mediaView.getMediaPlayer() == null) ? 
               strings[80] : strings[10] + 
               this.mediaView.getMediaPlayer().hashCode();

            System.out.println(strings[56] + playerInfo);
         }

         System.out.println(strings[7] + this.mediaView.isVisible());

         String parentName = (this.mediaView.getParent() != null) ? 
            this.mediaView.getParent().getClass().getSimpleName() : strings[1];
         System.out.println(strings[81] + parentName);

         System.out.println(strings[32] + this.mediaView.getScene());
         javafx.geometry.Bounds bounds = this.mediaView.getLayoutBounds();
         System.out.println(strings[33] + bounds.getWidth() + "" + bounds.getHeight());
         
         // localToScreen can return null when the view is not in a showing window. Both that case
         // and any exception are printed rather than propagated.
         try {
            javafx.geometry.Bounds screenBounds = this.mediaView.localToScreen(bounds);

            if (screenBounds != null) {
               System.out.println(strings[57] + screenBounds.getMinX() + strings[65] + 
                  screenBounds.getMinY());
               System.out.println(strings[55] + screenBounds.getWidth() + "" + 
                  screenBounds.getHeight());
            } else {
               System.out.println(strings[39]);
            }
         } catch (Exception ex) {
            System.out.println(strings[52] + ex.getMessage());
         }

         System.out.println(strings[34] + this.borderPane.getWidth() + 
            "" + this.borderPane.getHeight());
         
         System.out.println(strings[15]);
      });
   }

   private void removeSelected() {
      // Needs a selection and a loaded collection. The list position is passed straight to
      // removeAt because refreshList keeps both in the same order.
      if (list != null && list.getSelectedIndex() != -1 && 
         collection != null) {
         int index = list.getSelectedIndex();

         collection.removeAt(index, true);
         refreshList();
      }
   }

   private JButton createOpenButton() {
      List<String> iconPaths = ButtonFactory.listOf(new String[] { strings[38] });
      JButton button = ButtonFactory.createButton(Messages.DEFAULT, iconPaths, 
         strings[62], "", null, new Messages(strings[69]), 
         32);

      // Reloads the selected image into the image panel. For media items, blank items or no
      // selection, the instanceof check fails and nothing happens.
      button.addActionListener((e) -> {
      ListItem item = getSelectedItem();

      if (item instanceof ImageItem2) {
         ImageItem2 imageItem = (ImageItem2) item;
         imagePanel.setImage(imageItem.getImage());
      }
      });
      return button;
   }

   private void showFileChooser(String dialogTitle, String startDir, String action) {
      FileChooser fc = new FileChooser();

      fc.setCurrentDirectory(new File(startDir));
      fc.setDialogTitle(dialogTitle);
      // Several files may be picked, but only plain files, and only through the media filter,
      // because the accept-all filter is turned off.
      fc.setMultiSelectionEnabled(true);
      fc.setFileSelectionMode(FileChooser.FILES_ONLY);
      fc.setAcceptAllFileFilterUsed(false);

      fc.addChoosableFileFilter(mediaFileFilter);

      int returnValue = fc.showDialog(this, Messages.format(strings[51], new Object[0]));

      if ((returnValue == FileChooser.APPROVE_OPTION) && 
         action.equals(strings[77])) {
         List<File> files = Arrays.asList(fc.getSelectedFiles());

         // Every chosen file is added first, and the list is refreshed once at the end instead of
         // after each file.
         for (int i = 0; i < files.size(); i++) {
            collection.addPath((files.get(i)).toPath(), false, true);
         }
         refreshList();
      }
   }

   private void showItem(ListItem item) {
      // Stays null for image and blank items, so the playMedia call at the end stops any earlier
      // player without starting a new one.
      Media media = null;

      if (item instanceof MediaItem) {
         MediaItem mediaItem = (MediaItem) item;
         media = mediaItem.getMedia();
         titleLabel.setText(strings[17] + mediaItem.getName());
         titleLabel.setToolTipText(mediaItem.getLocation().toString());
         imagePanel.setImage((BufferedImage) null);
         cardLayout.show(cardPanel, mediaCard);
      } else if (item instanceof ImageItem2) {
         ImageItem2 imageItem = (ImageItem2) item;

         titleLabel.setText(strings[61] + imageItem.getName());
         titleLabel.setToolTipText(imageItem.getLocation().toString());
         imagePanel.setImage(imageItem.getImage());
         cardLayout.show(cardPanel, imageCard);
      } else {
         imagePanel.setImage((BufferedImage) null);
         titleLabel.setText(Messages.format(strings[2], new Object[0]));
         cardLayout.show(cardPanel, blankCard);
      }
      // Execute playMedia regardless of card type
      playMedia(media, 5);
   }

   private void playMedia(final Media media, final int maxRetryCount) {
      // Callers are on the Swing thread, so the call is posted again to the FX thread with the
      // same arguments and returns at once.
      if (!Platform.isFxApplicationThread()) {
         Platform.runLater(() -> {
            playMedia(media, maxRetryCount);
         });
         return;
      }

      String threadName = Thread.currentThread().getName();
      String sourceStr = "" + ((media != null) ? media.getSource() : strings[20]);

      log("" + threadName + strings[50] + sourceStr);

      // Only one player exists at a time. The old one is stopped and disposed before a new one is
      // made, so switching items does not leave audio playing.
      if (mediaPlayer != null) {
         log("" + threadName + strings[41] + mediaPlayer.hashCode());
         mediaPlayer.stop();
         mediaPlayer.dispose();
         mediaPlayer = null;
      }
      if (media != null) {
         log("" + threadName + strings[16] + media.getSource());
         mediaPlayer = new MediaPlayer(media);
         // Captures this player so the error handler can tell whether it is still current.
         final MediaPlayer player = mediaPlayer;

         mediaPlayer.setOnError(() -> {
            // Errors from a player that was already replaced are ignored. For the current one,
            // playback is rebuilt until the count reaches 0. showItem passes 5, so there are up to
            // six players in total, and each retry disposes the failed one first.
            if (player == mediaPlayer) {
               System.err.println(strings[9] + mediaPlayer.getError());
               if (maxRetryCount > 0) {
                  playMedia(media, maxRetryCount - 1);
                  return;
               }
               System.err.println(strings[13]);
            }
         });
         mediaView.setMediaPlayer(mediaPlayer);
         mediaPlayer.play();

         log("" + threadName + strings[4] + mediaPlayer.hashCode());
      } else {
         log("" + threadName + strings[18]);
         mediaView.setMediaPlayer(null);
      }
   }

   private void log(String message) {
      // Logging is disabled.
   }

   /**
    * The reference is copied before the field is cleared, because the posted stop and dispose run
    * later on the FX thread, when the field is already null.
    */
   final void stopPlayer() {
      if (this.mediaPlayer != null) {
         MediaPlayer currentPlayer = this.mediaPlayer;
         
         Platform.runLater(() -> {
            currentPlayer.stop();
            currentPlayer.dispose();
         });
         this.mediaPlayer = null;
      }
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      // Skips the events fired during a mouse drag, so media is loaded once per final selection.
      if (!e.getValueIsAdjusting()) {
         showItem(getSelectedItem());
      }
   }

   private ListItem getSelectedItem() {
      return list.getSelectedValue();
   }

   private void setDropEnabled(boolean enable) {
      if (enable != dropEnabled) {
         dropEnabled = enable;

         if (enable) {
            getContentPane().setDropTarget(dropTarget);
            return;
         }
         getContentPane().setDropTarget(null);
      }
   }

   private void refreshList() {
      // Read before the model is cleared, because removeAllElements also clears the selection.
      ListItem selectedItem = getSelectedItem();

      listModel.removeAllElements();
      
      if (collection == null) {
         showItem(null);
         return;
      }
      listModel.addAll(collection.getItems());
      // Uses equals. If the old item is still present it is selected again and scrolled into view.
      // Otherwise the first item is chosen, and an empty list stays unselected.
      if (listModel.contains(selectedItem)) {
         list.setSelectedValue(selectedItem, true);
         showItem(getSelectedItem());
         return;
      }
      if (!listModel.isEmpty()) {
         list.setSelectedIndex(0);
      }
      // Called directly because an empty list fires no selection event, and the view must still
      // reset to the blank card.
      showItem(getSelectedItem());
   }

   private void clearSelection() {
      // Dropping the collection makes refreshList empty the list and show the blank card.
      collection = null;
      refreshList();
      updateTitle("");
   }

   public void onEntityRemoved(AudioSettings entity) {
      // Uses an identity comparison, so the view clears only when the displayed collection itself
      // is removed.
      if (collection == entity) {
         clearSelection();
      }
   }

   @Override
   public boolean onKeyEvent(KeyEvent e) {
      // Every key returns true. Delete removes only on KEY_PRESSED, so the matching release does
      // not delete a second item.
      switch (e.getKeyCode()) {
         case KeyEvent.VK_DELETE:
            if (e.getID() == KeyEvent.KEY_PRESSED) {
               removeSelected();
            }
            return true;
         case KeyEvent.VK_UP:
         case KeyEvent.VK_LEFT:
         case KeyEvent.VK_RIGHT:
         case KeyEvent.VK_DOWN:
            return true;
         default:
            return true;
      }
   }

   public void showCollection(MediaCollection m) {
      if (!isVisible()) {
         setVisible(true);
      }
      // Resets first so the old items and title are gone before the new collection is loaded. m
      // must not be null because getName is called on it.
      clearSelection();
      collection = m;
      refreshList();
      updateTitle(collection.getName());
      toFront();
   }

   @Override
   public void setVisible(boolean show) {
      if (show) {
         // The cast picks the KeyHandler registration, so key events reach onKeyEvent while the
         // dialog is shown, and hiding removes it.
         EventBus.getInstance().register((KeyHandler) this);
      } else {
         EventBus.getInstance().unregister((KeyHandler) this);
      }
      super.setVisible(show);
   }

   @Override
   public void onModelEvent(ModelEvent2 event) {
      ModelEvent2Kind kind = event.getKind();

      switch (kind) {
         // Any item deletion clears the whole view, whichever item was deleted.
         case ITEM_DELETED:
            clearSelection();
            break;
         default:
            break;
      }
   }

   @Override
   public void onChangeEvent(ChangeEvent2 event) {
      ChangeKind kind = event.getKind();

      switch (kind) {
         case SELECTION_CHANGED: 
            MediaCollection selected = null;
            Set selection = event.getSelection();

            // A collection is chosen only when exactly one entity is selected and it is a
            // MediaCollection. Any other selection counts as none.
            if (!StringUtils.isEmpty(selection) && selection.size() == 1) {
               AudioSettings as = (AudioSettings) StringUtils.first(selection);

               selected = as instanceof MediaCollection ? (MediaCollection) as : null;
            }

            if (selected != null) {
               addButton.setEnabled(true);
               removeButton.setEnabled(true);

               // Switches the view only while the dialog is on screen and the collection differs,
               // which avoids reloading the same one.
               if (isShowing() && (collection != selected)) {
                  showCollection(selected);
               }
            } else if (isVisible()) {
               addButton.setEnabled(false);
               removeButton.setEnabled(false);

               updateTitle("");

               if (!isVisible()) {
                  return;
               }
               clearSelection();
               dispose();
            }
            break;
         default:
            break;
      }
   }

   // Decodes the string table.
   static {
      String[] decoded = new String[83];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int segmentLength = 5;
      int position = -1;
      int key = 16;
      boolean lastBlock = false;
      // The first segment has a fixed length. After each segment, the character at the next
      // position gives the following segment's length, and the position++ at the top of the loop
      // steps past it. When one block is used up, a second block is read with a new key and start
      // length, and lastBlock ends the loop after that block.
      while (true) {
         position++;
         if (data.isEmpty()) break;
         String segment = data.substring(position, position + segmentLength);
         decoded[count++] = decode(segment, key);
         if ((position += segmentLength) < dataLength) {
            segmentLength = data.charAt(position);
            continue;
         }
         if (lastBlock) {
            break;
         }
         data = "";
         dataLength = "".length();
         segmentLength = 26;
         position = -1;
         key = 7;
         lastBlock = true;
      }
      strings = decoded;
      // Card names and the file filter are taken from fixed slots of the decoded table.
      imageCard = decoded[3];
      blankCard = decoded[29];
      mediaCard = decoded[30];
      mediaFileFilter = new FileNameExtensionFilter(decoded[36], decoded[21], decoded[63], 
         decoded[45], decoded[6], decoded[14], decoded[22]);
   }

   private static String decode(String segment, int key) {
      char[] chars = segment.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         // Each character is XORed with the key combined with a mask that repeats every 7
         // positions. For example, with key 16 at i = 9, 9 % 7 = 2, so the mask is 4 and the
         // character is XORed with 16 ^ 4 = 20.
         chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
      }
      // Interned, so identical decoded strings share one instance.
      return new String(chars).intern();
   }

   private static int mask(int index) {
      // A fixed 7-entry cycle. Index 6 falls through to the default value.
      switch (index) {
         case 0:
            return 2;
         case 1:
            return 47;
         case 2:
            return 4;
         case 3:
            return 118;
         case 4:
            return 111;
         case 5:
            return 70;
         default:
            return 31;
      }
   }
}
