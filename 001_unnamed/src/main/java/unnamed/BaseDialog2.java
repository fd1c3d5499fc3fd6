package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A frame of the main window that edits part of its session: a content section and, with
 * {@link #FLAG_BOTTOM}, OK and Cancel buttons that hand over to {@link #confirmSave()} and
 * {@link #confirmCancel()} (which hide the frame when they are done). The scene listeners registered
 * with it are told of the edits. It hears the mouse on its tables; it does nothing with it unless a frame
 * says otherwise.
 */
public abstract class BaseDialog2 extends JFrame implements MouseListener {

	private static final long serialVersionUID = 1L;

	public static final byte FLAG_MIDDLE = 2;
	public static final byte FLAG_BOTTOM = 4;

	/** The main window, its session and the application the frame edits for. */
	protected final MainFrame owner;
	protected final Project3 controller;
	protected final Application selectionSource;

	protected JPanel tabs;
	protected JPanel sectionPanel = new JPanel();
	protected JButton okButton;
	protected JButton cancelButton;

	private final byte flags;
	private final List<SceneListener> sceneListeners = new CopyOnWriteArrayList<>();

	protected BaseDialog2(String title, MainFrame owner, byte flags) {
		this.owner = owner;
		this.controller = owner != null ? owner.getController() : null;
		this.selectionSource = Application.getInstance();
		this.flags = flags;
		setTitle(title);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
	}

	protected boolean hasFlag(byte flag) {
		return (flags & flag) != 0;
	}

	public MainFrame getRegistry() {
		return owner;
	}

	public Project3 getStore() {
		return controller;
	}

	public Application getSettings() {
		return selectionSource;
	}

	/** Builds the content of the frame. */
	public void buildLayout() {
		tabs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill][]"));
		tabs.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(new JScrollPane(tabs));
		if (hasFlag(FLAG_MIDDLE))
			initContent();
		else
			buildButtons();
		tabs.setToolTipText(describe());
		validate();
	}

	/** Adds the content section, then the buttons. */
	protected void initContent() {
		tabs.add(sectionPanel, "wrap");
		buildButtons();
	}

	/** Adds the OK and Cancel buttons when the frame has them. */
	protected void buildButtons() {
		if (!hasFlag(FLAG_BOTTOM))
			return;
		JPanel buttons = new JPanel(new MigLayout("", "[grow][][]", "[]"));
		okButton = new JButton(Messages.get("OK"));
		okButton.addActionListener(e -> confirmSave());
		cancelButton = new JButton(Messages.get("Cancel"));
		cancelButton.addActionListener(e -> confirmCancel());
		buttons.add(okButton, "cell 1 0");
		buttons.add(cancelButton, "cell 2 0");
		tabs.add(buttons, "growx");
		getRootPane().setDefaultButton(okButton);
	}

	protected void confirmSave() {
		setVisible(false);
	}

	protected void confirmCancel() {
		setVisible(false);
	}

	/** @return the text that tells what the frame does */
	public String describe() {
		return getTitle();
	}

	public void addSceneListener(SceneListener listener) {
		sceneListeners.add(listener);
	}

	/** @return the scene listeners told of the edits */
	public SceneListener[] getSelection() {
		return sceneListeners.toArray(new SceneListener[0]);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
