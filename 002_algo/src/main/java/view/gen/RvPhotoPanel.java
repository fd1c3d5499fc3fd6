/*
 * A modeless dialog that shows the photos and videos of one RvPhotoItem: a list on the left and a
 * viewer on the right. The viewer switches between an image card, a JavaFX video card and a
 * placeholder card. Files come in from a file chooser or by drag and drop, and go into the item as
 * paths. The list model is then rebuilt from the item's displayables, and the selection drives
 * updateViewer. Video playback runs on the JavaFX thread: setMediaFX posts itself there and owns
 * the single MediaPlayer. App selection events switch the shown item, or hide the dialog when no
 * single photo item is selected.
 */
package view.gen;

import unnamed.FileChooser;
import unnamed.ImagePanel;
import unnamed.Messages;
import unnamed.ResourceLocator;
import app.appstate.RvAppState;
import app.appstate.RvSelectionEvent;
import app.appstate.RvSelectionListener;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import object.obj3d.points.RvPhotoItem;

import util.components.ButtonFeatures;
import util.gen.RvUtil;
import util.logging.Rvlog;

@SuppressWarnings("unused")
public class RvPhotoPanel extends JDialog implements ListSelectionListener, RvDEItemListener, IEventConsumer, RvSelectionListener {

	private static final boolean VERBOSE_DEBUG = false;
	private JList<RvPhotoItem.Displayable> m_list;
	private JSplitPane splitPane;
	private JScrollPane listScrollPane;
	/**
	 * Mirrors whether the content pane currently has m_dropTarget, so setAllowedDrop only touches
	 * the drop target when the wanted state differs.
	 */
	private boolean m_bPhotoItemIsSelected = false;
	/**
	 * Item whose photo paths are listed; null means the panel is empty and add/delete/browse do
	 * nothing to the model.
	 */
	private RvPhotoItem m_photoItem;
	private String m_titleFrame = "";
	private JPanel m_rightPanel = new JPanel();

	private JToolBar m_toolbar;
	private JButton m_addImages, m_removeImage, m_scaleButton;
	private DefaultListModel<RvPhotoItem.Displayable> m_model;
	private JLabel lb_imagePath;

	BorderPane m_rootPane;
	private final ImagePanel m_picturePanel;
	final JFXPanel m_mediaContent;
	/**
	 * Current player, or null; created, replaced and disposed by setMediaFX on the JavaFX thread
	 * so at most one plays at a time.
	 */
	private MediaPlayer m_mediaPlayer;

	private final CardLayout m_cardLayout;
	private final JPanel m_cardContainer;

	private final MediaView m_mediaView;

	private static final String IMAGE_PANEL_CARD = "Image", VIDEO_PANEL_CARD = "Video", NO_PANEL_CARD = "NOTHING";

	/**
	 * Used both by the chooser and to filter dropped files; extensions are compared ignoring case.
	 */
	private static final FileNameExtensionFilter imagesFilter = new FileNameExtensionFilter("Image/Video", "bmp", "jpg", "jpeg", "png", "gif",
			"mp4");

	/**
	 * Each dropped file that passes imagesFilter goes through addFile, which selects the new
	 * index, so after a multi-file drop the last accepted file is the one shown. Any failure while
	 * reading the transfer is reported as an unsuccessful drop and logged at debug level.
	 */
	private final DropTarget m_dropTarget = new DropTarget() {

		@Override
		public synchronized void drop(final DropTargetDropEvent evt) {
			try {
				evt.acceptDrop(DnDConstants.ACTION_COPY);
				@SuppressWarnings("unchecked")
				List<File> droppedFiles = (List<File>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				for (File file : droppedFiles) {
					if (imagesFilter.accept(file)) {
						addFile(file);
					}
				}
				evt.dropComplete(true);
			} catch (Exception e) {
				evt.dropComplete(false);
				Rvlog.logger.debug(Rvlog.toString(e));
			}
		}
	};

	/**
	 * An empty name gives the generic viewer title; any other name is appended to a second message
	 * prefix.
	 */
	public void setFrameTitle(String name) {
		if (name.equals("")) {
			m_titleFrame = Messages.getString("RvPhotoPanel.visionneuse1", "");

		} else {
			m_titleFrame = Messages.getString("RvPhotoPanel.visionneuse2", "") + name;

		}
		setTitle(m_titleFrame);
	}

	/**
	 * addListPhotoPath returns the new entry's index; the model is rebuilt first so that index
	 * exists in the list before it is selected.
	 */
	private void addFile(File file) {
		final int idx = m_photoItem.addListPhotoPath(file.toPath(), false, true);
		onListChanged();
		m_list.setSelectedIndex(idx);
	}

	/**
	 * Builds the Swing parts first, then posts the JavaFX scene setup with Platform.runLater,
	 * because the Scene must be created on the FX thread. The card container starts on the
	 * placeholder card.
	 */
	public RvPhotoPanel(Window parent) {
		super(parent, Dialog.ModalityType.MODELESS);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveUrl("icons/dialogues/camerab.png")));

		// Creation du toolBar.

		m_toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		m_toolbar.setFloatable(false);
		m_addImages = createAddPhotoButton();
		m_removeImage = createRemoveOnePhoto();
		m_scaleButton = createFitScaleButton();
		if (m_addImages != null)
			m_toolbar.add(m_addImages);
		if (m_removeImage != null)
			m_toolbar.add(m_removeImage);
		if (m_scaleButton != null)
			m_toolbar.add(m_scaleButton);

		// Creation des listes d'images.
		m_model = new DefaultListModel<>();
		m_list = new JList<>(m_model);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The model is still empty here, so this selects nothing; JList ignores an index at or
		// beyond the model size.
		m_list.setSelectedIndex(0);
		m_list.addListSelectionListener(this);
		m_list.setCellRenderer(new Renderer());

		// Ajout la liste a une pane.
		listScrollPane = new JScrollPane(m_list);
		m_picturePanel = new ImagePanel(null, "", "");

		// One growing column; the first row holds the path label and the second, growing row holds
		// the card container.
		m_rightPanel.setLayout(new MigLayout("ins 0", "[1px,grow]", "[][1px,grow]"));

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, m_rightPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);

		listScrollPane.setMinimumSize(new Dimension(100, 50));

		m_picturePanel.setMinimumSize(new Dimension(100, 200));

		lb_imagePath = new JLabel("Image :");

		// Construction de fenetre.
		splitPane.setPreferredSize(new Dimension(700, 500));
		setFrameTitle("");
		getContentPane().add(BorderLayout.NORTH, m_toolbar);
		getContentPane().add(splitPane);
		getContentPane().setDropTarget(m_dropTarget);
		pack();
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Hiding on close keeps the dialog reusable, but the player is stopped so audio does not
		// keep playing while hidden.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Platform.runLater(() -> {
					disposeVideoIfRunning();
				});
			}
		});

		// JavaFX Stuff
		// This panel will contain the media player
		m_mediaContent = new JFXPanel();
		// m_mediaPlayer is still null here, so the view starts empty until setMediaFX assigns a
		// player.
		m_mediaView = new MediaView(m_mediaPlayer);
		m_rootPane = new BorderPane(m_mediaView);

		Platform.runLater(() -> {

			// create Scene on JavaFX-Thread
			Scene scene = new Scene(m_rootPane);

			// Make the MediaView resize with its parent pane
			m_mediaView.fitWidthProperty().bind(m_rootPane.widthProperty());
			m_mediaView.fitHeightProperty().bind(m_rootPane.heightProperty());
			m_mediaView.setPreserveRatio(true);

			m_mediaContent.setScene(scene);
			m_mediaContent.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
				}
			});

		});
		m_cardLayout = new CardLayout();
		m_cardContainer = new JPanel(m_cardLayout);

		// Add the original image panel to the container
		m_cardContainer.add(m_picturePanel, IMAGE_PANEL_CARD);

		// Add the JavaFX panel to the container
		m_cardContainer.add(m_mediaContent, VIDEO_PANEL_CARD);

		// Placeholder shown when nothing is selected
		JPanel noSelectionPanel = new JPanel(new BorderLayout());
		noSelectionPanel.add(new JLabel("Please select an image or video.", SwingConstants.CENTER), BorderLayout.CENTER);
		m_cardContainer.add(noSelectionPanel, NO_PANEL_CARD);

		// Add the components to the right panel
		m_rightPanel.add(lb_imagePath, "cell 0 0,growx");
		m_rightPanel.add(m_cardContainer, "cell 0 1,grow");

		m_cardLayout.show(m_cardContainer, NO_PANEL_CARD);
	}

	private JButton createAddPhotoButton() {
		// Starts the chooser at "C:/" and uses the "adding" mode, the only mode
		// browserForImagesFile acts on.
		return createButton(new Messages("RvPhotoPanel.AjoutPhotos"),
				e -> browserForImagesFile(Messages.getString("RvPhotoPanel.SelectionnerDossier"), "C:/", "adding"));
	}

	/**
	 * Every button built here gets the plus icon; only the tooltip and the action vary.
	 */
	private JButton createButton(Messages tooltip, ActionListener action) {

		List<String> iconStates = ButtonFeatures.createIconStates("plus.png");
		JButton button = ButtonFeatures.createButton(Messages.NONE, iconStates, "icons/actionpane/", "", null, tooltip, 32);
		button.addActionListener(action);
		return button;
	}

	private JButton createRemoveOnePhoto() {
		List<String> iconStates = ButtonFeatures.createIconStates("pouby.png");
		JButton button = ButtonFeatures.createButton(Messages.NONE, iconStates, "icons/properties/", "", null,
				new Messages("RvPhotoPanel.SupprimerPhoto"), 32);
		button.addActionListener(e -> deleteSelectedPhoto());
		return button;
	}

	/**
	 * Prints the Swing side on the calling thread, then posts the JavaFX side to the FX thread, so
	 * the two halves may print apart. The visible card is taken as the first visible child, since
	 * CardLayout shows one child at a time.
	 */
	private void runSanityCheck() {

		System.out.println("\n============== RUNNING SANITY CHECK ==============");

		// --- Swing Thread Checks (current thread) ---
		System.out.println("--- [SWING EDT STATE] ---");
		System.out.println("Is JDialog visible?       " + this.isVisible());
		System.out.println("Is JFXPanel showing?      " + m_mediaContent.isShowing());
		System.out.println("JFXPanel parent:          " + m_mediaContent.getParent().getClass().getSimpleName());
		System.out.println("JFXPanel size (Swing):    " + m_mediaContent.getWidth() + "x" + m_mediaContent.getHeight());
		System.out.println("JFXPanel location on scr: " + m_mediaContent.getLocationOnScreen());

		// Which card is visible?
		for (Component comp : m_cardContainer.getComponents()) {
			if (comp.isVisible()) {
				if (comp == m_mediaContent) {
					System.out.println("Visible Card:             VIDEO_PANEL_CARD (Correct for video)");
				} else if (comp == m_picturePanel) {
					System.out.println("Visible Card:             IMAGE_PANEL_CARD");
				} else {
					System.out.println("Visible Card:             NO_PANEL_CARD");
				}
				break;
			}
		}

		Platform.runLater(() -> {
			System.out.println("\n--- [JAVA FX THREAD STATE] ---");

			// --- JavaFX Thread Checks ---
			if (m_mediaPlayer == null) {
				System.out.println("MediaPlayer:              NULL");
				System.out.println("MediaView's Player:       "
						+ (m_mediaView.getMediaPlayer() == null ? "NULL" : "NOT NULL (INCONSISTENT!)"));
			} else {
				System.out.println("MediaPlayer:              NOT NULL (Instance: " + m_mediaPlayer.hashCode() + ")");
				System.out.println("MediaPlayer Status:       " + m_mediaPlayer.getStatus());
				if (m_mediaPlayer.getError() != null) {
					System.out.println("MediaPlayer ERROR:    " + m_mediaPlayer.getError());
				}
				System.out.println("MediaView's Player:       "
						+ (m_mediaView.getMediaPlayer() == null ? "NULL (INCONSISTENT!)"
								: "Instance: " + m_mediaView.getMediaPlayer().hashCode()));
			}

			System.out.println("MediaView is visible:     " + m_mediaView.isVisible());
			System.out.println("MediaView parent:         "
					+ (m_mediaView.getParent() != null ? m_mediaView.getParent().getClass().getSimpleName() : "null"));
			System.out.println("MediaView scene:          " + m_mediaView.getScene());
			Bounds bounds = m_mediaView.getLayoutBounds();
			System.out.println("MediaView Layout Size:    " + bounds.getWidth() + "x" + bounds.getHeight());

			try {
				Bounds screenBounds = m_mediaView.localToScreen(bounds);
				if (screenBounds != null) {
					System.out.println("MediaView Screen Pos:     " + screenBounds.getMinX() + ", " + screenBounds.getMinY());
					System.out.println("MediaView Screen Size:    " + screenBounds.getWidth() + "x" + screenBounds.getHeight());
				} else {
					System.out.println("MediaView Screen Pos:     COULD NOT BE DETERMINED (likely not on a visible stage)");
				}
			} catch (Exception ex) {
				System.out.println("MediaView Screen Pos:     ERROR getting screen position: " + ex.getMessage());
			}

			System.out.println("FX Root Pane Size:        " + m_rootPane.getWidth() + "x" + m_rootPane.getHeight());
			System.out.println("==================== END CHECK ====================\n");
		});
	}

	private void deleteSelectedPhoto() {
		// Needs a selected row and a loaded item; the list index is passed straight to the item,
		// which relies on the model order matching allDisplayables.
		if (m_list != null && m_list.getSelectedIndex() != -1 && m_photoItem != null) {
			final int index = m_list.getSelectedIndex();
			m_photoItem.removeAnElementFromListPhotoPath(index, true);
			onListChanged();
		}
	}

	/**
	 * Reapplies the selected picture's image to the panel; videos and an empty selection are left
	 * as they are.
	 */
	private JButton createFitScaleButton() {

		List<String> iconStates = ButtonFeatures.createIconStates("extendedZoom.png");
		JButton button = ButtonFeatures.createButton(Messages.NONE, iconStates, "icons/actionpane/", "", null,
				new Messages("RvPhotoPanel.AjusterTaille"), 32);
		button.addActionListener(e -> {
			RvPhotoItem.Displayable val = selectedValue();
			if (val instanceof RvPhotoItem.Picture p) {
				m_picturePanel.setImage(p.image());
			}
		});
		return button;
	}

	private void browserForImagesFile(String title, String baseDir, String buttonType) {
		FileChooser fdialog = new FileChooser();
		fdialog.setCurrentDirectory(new File(baseDir));
		fdialog.setDialogTitle(title);
		fdialog.setMultiSelectionEnabled(true);
		fdialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fdialog.setAcceptAllFileFilterUsed(false);
		fdialog.addChoosableFileFilter(imagesFilter);
		int returnValue = fdialog.showDialog(this, Messages.getString("RvPhotoPanel.Lancer"));

		if (returnValue == JFileChooser.APPROVE_OPTION) {
			// With multi-selection the chooser may return several files; all are added and the
			// list is rebuilt once after the loop. Unlike addFile, the new files are not selected.
			List<File> selectedFile = Arrays.asList(fdialog.getSelectedFiles());

			if (buttonType.equals("adding") && m_photoItem != null) {
				for (int i = 0; i < selectedFile.size(); i++) {
					m_photoItem.addListPhotoPath(selectedFile.get(i).toPath(), false, true);
				}
				onListChanged();

			}
		}

	}

	/**
	 * Picks the card from the runtime type: Video shows the FX card, Picture the image card,
	 * anything else (including null) the placeholder. m stays null unless a video is chosen, so
	 * the trailing setMediaFX call also disposes any running player when switching to an image or
	 * to nothing.
	 */
	private void updateViewer(RvPhotoItem.Displayable value) {

		Media m = null;

		if (value instanceof RvPhotoItem.Video v) {
			m = v.video();
			lb_imagePath.setText("Video " + v.name());
			lb_imagePath.setToolTipText(v.path().toString());
			m_picturePanel.setImage(null);

			m_cardLayout.show(m_cardContainer, VIDEO_PANEL_CARD);
		} else if (value instanceof RvPhotoItem.Picture p) {
			lb_imagePath.setText("Image: " + p.name());
			lb_imagePath.setToolTipText(p.path().toString());
			m_picturePanel.setImage(p.image());
			m_cardLayout.show(m_cardContainer, IMAGE_PANEL_CARD);
		} else {
			m_picturePanel.setImage(null);
			lb_imagePath.setText(Messages.getString("RvPhotoPanel.SelectionInfo"));
			m_cardLayout.show(m_cardContainer, NO_PANEL_CARD);
		}

		setMediaFX(m, 5);
	}

	/**
	 * Re-posts itself to the FX thread when called from elsewhere, since MediaPlayer and MediaView
	 * must be used there. The old player is stopped and disposed before a new one is made. On
	 * error, the handler retries with the same media only while its player is still the current
	 * one, so a stale player never restarts playback. With retries 5, a failing media is tried at
	 * most six times: the first try plus five retries.
	 */
	private void setMediaFX(Media media, int retries) {

		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> setMediaFX(media, retries));
			return;
		}

		final String threadName = Thread.currentThread().getName();
		final String x = "[" + threadName + "] " + "setFxMedia called with: " + (media != null ? media.getSource() : "null");
		dbg(x);

		if (m_mediaPlayer != null) {
			dbg("[" + threadName + "] " + "Disposing old MediaPlayer: " + m_mediaPlayer.hashCode());
			m_mediaPlayer.stop();
			m_mediaPlayer.dispose();
			m_mediaPlayer = null;
		}

		if (media != null) {
			dbg("[" + threadName + "] " + "Creating new MediaPlayer for " + media.getSource());
			var mp = m_mediaPlayer = new MediaPlayer(media);
			// retry with the same media unless a newer player has replaced this one
			m_mediaPlayer.setOnError(() -> {
				if (mp == m_mediaPlayer) {
					System.err.println("!! MediaPlayer Error Occurred: " + m_mediaPlayer.getError());
					if (retries > 0) {
						setMediaFX(media, retries - 1);
					} else {
						System.err.println("too many retries. aborting");
					}
				}
			});
			m_mediaView.setMediaPlayer(m_mediaPlayer);
			m_mediaPlayer.play();
			dbg("[" + threadName + "] " + "New MediaPlayer created and playing: " + m_mediaPlayer.hashCode());
		} else {
			dbg("[" + threadName + "] " + "Clearing MediaView player.");
			m_mediaView.setMediaPlayer(null);
		}

	}

	/**
	 * Prints only when VERBOSE_DEBUG is set; with the constant false nothing is printed.
	 */
	private void dbg(String str) {
		if (VERBOSE_DEBUG)
			System.err.println(str);
	}

	/**
	 * The field is cleared at once on the calling thread, while stop and dispose run later on the
	 * FX thread against the captured local player.
	 */
	private void disposeVideoIfRunning() {
		final MediaPlayer mp = m_mediaPlayer;
		if (mp != null) {
			Platform.runLater(() -> {
				mp.stop();
				mp.dispose();
			});
			m_mediaPlayer = null;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events fired while a selection is still being adjusted, so the viewer
		// loads once per final selection.
		if (!e.getValueIsAdjusting()) {
			updateViewer(selectedValue());
		}
	}

	private RvPhotoItem.Displayable selectedValue() {
		return m_list.getSelectedValue();
	}

	/**
	 * Installs or removes the drop target only on a real change of the flag.
	 */
	private void setAllowedDrop(boolean val) {
		if (val != m_bPhotoItemIsSelected) {
			m_bPhotoItemIsSelected = val;
			if (val)
				getContentPane().setDropTarget(m_dropTarget);
			else
				getContentPane().setDropTarget(null);
		}
	}

	/**
	 * Rebuilds the whole model from the item. The previous selection is kept if an equal value is
	 * still present; otherwise the first row is selected, or nothing when the list is empty. The
	 * viewer is refreshed explicitly at the end, so it is current even if the selection did not
	 * change.
	 */
	private void onListChanged() {
		RvPhotoItem.Displayable prev = selectedValue();
		m_model.removeAllElements();
		if (m_photoItem == null) {
			updateViewer(null);
		} else {
			m_model.addAll(m_photoItem.allDisplayables());

			// must set it only if the number of elements are bigger than index.
			if (m_model.contains(prev)) {
				m_list.setSelectedValue(prev, true);
			} else if (!m_model.isEmpty()) {
				m_list.setSelectedIndex(0);
			}
			updateViewer(selectedValue());
		}
	}

	/**
	 * Clears the item before rebuilding, so the list empties and the viewer falls back to the
	 * placeholder.
	 */
	private void cleanPanel() {
		m_photoItem = null;
		onListChanged();
		setFrameTitle("");
	}

	/**
	 * Clears the panel only when the given item is the one being shown; the check is by identity.
	 */
	public void itemDeleted_PORKASS(RvDEItem item) {
		if (m_photoItem == item) {
			cleanPanel();
		}
	}

	/**
	 * Every key is reported as consumed, so none reaches the view. Delete acts only on
	 * KEY_PRESSED, so a press/release pair deletes once.
	 */
	@Override
	public boolean consumeKeyEvent(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT:
			return true; // do not pass to view. try to avoid native treatment.
		case KeyEvent.VK_DELETE:
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				deleteSelectedPhoto();
			}
			return true;
		}

		return true;
	}

	/**
	 * Cleans first so the previous item's media and list are dropped before the new item is
	 * loaded. Requires a non-null item because its name is read for the title.
	 */
	public void showWindow(RvPhotoItem itemPhoto) {
		if (!isVisible())
			setVisible(true);
		cleanPanel();
		m_photoItem = itemPhoto;
		onListChanged();
		setFrameTitle(m_photoItem.getName());
		toFront();
	}

	/**
	 * Registers as key event consumer while shown and unregisters when hidden, so consumeKeyEvent
	 * only runs for a visible dialog.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			RvAppState.getCurrent().pushConsumer(this);
		} else {
			RvAppState.getCurrent().removeConsumer(this);
		}
		super.setVisible(visible);
	}

	@Override
	public void onEventItem(RvDEItemEvent e) {
		switch (e.type()) {
		case ITEM_DELETED -> cleanPanel();
		default -> {
		}
		}
	}

	@Override
	public void onEventSelection(RvSelectionEvent event) {

		final RvSelectionEvent.SelectionEventType type = event.type();
		switch (type) {
		// Exactly one selected item that is an RvPhotoItem enables the buttons. It replaces the
		// shown item only if the dialog is showing and the item differs. Any other selection
		// (none, several, or not a photo item) clears, hides and disposes a visible dialog. The
		// buttons are only disabled in that visible case.
		case SELECTION_CHANGED -> {

			RvPhotoItem selectedPhoto = null;

			Set<RvDEItem> selectedItems = event.getCurrentlySelectedItems();
			if (!RvUtil.isNullOrEmpty(selectedItems) && selectedItems.size() == 1) {
				RvDEItem selectedItem = RvUtil.getFirst(selectedItems);
				selectedPhoto = (selectedItem instanceof RvPhotoItem) ? (RvPhotoItem) selectedItem : null;
			}

			if (selectedPhoto != null) // can only add data to visionneuse if one photo is selected.
			{
				m_addImages.setEnabled(true);
				m_removeImage.setEnabled(true);
				if (isShowing() && m_photoItem != selectedPhoto)
					showWindow(selectedPhoto);
			} else {
				if (isVisible()) {
					m_addImages.setEnabled(false);
					m_removeImage.setEnabled(false);
					setFrameTitle("");
					if (isVisible()) {
						cleanPanel();
						setVisible(false);
						dispose();
					}
				}
			}
		}
		default -> {
		}
		}

	}

	/**
	 * Draws each entry as a fresh label with its name; the selected row gets a one-pixel black
	 * border instead of a highlighted background.
	 */
	private static class Renderer implements ListCellRenderer<RvPhotoItem.Displayable> {

		@Override
		public Component getListCellRendererComponent(JList<? extends RvPhotoItem.Displayable> list, RvPhotoItem.Displayable value, int index,
				boolean isSelected, boolean cellHasFocus) {
			final JLabel jLabel = new JLabel(value.name());
			if (isSelected)
				jLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			return jLabel;
		}

	}
}
