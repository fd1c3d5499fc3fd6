/*
 * Starts a Swing desktop viewer and builds its docking window. main queues a LaunchTask on the
 * event thread. The constructor finds the directory holding the running code, starts logging
 * there, asks the user for a file, loads it into a PageListManager and queues a LoadTask with this
 * instance and the document. buildLayout arranges a tree dockable on the left and two image
 * dockables stacked on the right inside a JSplitPane, then hands the views and dock titles back to
 * the document and shows its first page. Every user-visible text and dock key comes from the
 * strings table, which is filled once when the class loads.
 */
package unnamed;

import bibliothek.extension.gui.dock.theme.FlatTheme;
import bibliothek.gui.DockController;
import bibliothek.gui.DockFrontend;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.ScreenDockStation;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.station.split.SplitDockGrid;
import bibliothek.gui.dock.util.PropertyKey;
import bibliothek.util.Path;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Tela principal:
 * - JFrame grande
 * - Usa FrontEnd para docking
 */
public class MainApp {

    /**
     * The key is cycled by a character's position inside its own chunk, so the position wraps
     * every 7 characters.
     */
    private static final int[] KEY = new int[]{
        46,38,104,30,20,94,9
    };

    /**
     * Built once during class initialisation, so every later strings[i] lookup reads a fixed
     * table.
     */
    private static final String[] strings = decode();

    /**
     * The second blob continues at the slot count returned by the first and uses a different seed
     * (120 instead of 75).
     */
    private static String[] decode() {
        String[] result = new String[24];
        int count = decodeBlob("", '\u0011', 75, result, 0);
        decodeBlob("", '\u0011', 120, result, count);
        return result;
    }

    // Blocos prefixados pelo tamanho; cada caractere é decifrado com XOR da semente e da chave
    private static int decodeBlob(String blob, char firstLength, int seed, String[] out, int count) {
        // offset starts at -1 so the first increment lands on 0; after each chunk, offset points
        // at the character holding the next chunk's length.
        int length = blob.length();
        char chunkLength = firstLength;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // For example, the character at index 8 with seed 75 is XORed with 75 ^ KEY[1] =
                // 75 ^ 38 = 109.
                chars[index] = (char) (chars[index] ^ (seed ^ KEY[index % KEY.length]));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            offset += chunkLength;
            // Reaching the end of the blob stops the loop, and the next free slot in out is
            // returned.
            if (offset >= length) {
                return count;
            }
            chunkLength = blob.charAt(offset);
        }
    }


    /**
     * Set only by buildLayout, so it is null until the layout is built.
     */
    JFrame frame;

    // Guardas / controllers
    public ToolGuard secondaryGuard;
    /**
     * Both guards are registered as action guards on the dock controller in buildLayout.
     */
    public DockGuard primaryGuard;

    // Documento atual
    public PageListManager document = null;
    
    /**
     * Stays true unless the user answers Yes to the confirmation dialog.
     */
    private boolean createNew = true;

    public static void main(String[] args) {
        EventQueue.invokeLater(new LaunchTask());
    }

    public MainApp() {
        // Takes the absolute filesystem path of the jar or class directory this class was loaded
        // from.
        String path = new File(getClass().getProtectionDomain()
                .getCodeSource().getLocation().getPath()).getAbsolutePath();
        // Every occurrence of the decoded token is replaced with a space before the path is cut
        // down.
        path = path.replace(strings[3], " ");
        // Drops the last path segment, so the log is placed in the directory that contains the
        // code.
        path = path.substring(0, path.lastIndexOf(File.separator));
        // Read before loading because it decides whether the error dialog still appears after a
        // successful load.
        boolean showError = ImagePanel.isFlagSet();
        Log.init(java.nio.file.Paths.get(path).resolve(strings[8]));
        try {
            // A failure is only logged; Swing keeps its default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Log.logger.debug(Log.stackTraceOf(e));
        }

        JFileChooser fileChooser = new JFileChooser(AppPaths.defaultDir.toAbsolutePath().toString());
        fileChooser.setDialogTitle(strings[1]);

        String selectedPath = null;
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
        }

        // Cancelling the chooser ends construction with no frame and no document.
        if (selectedPath == null) return;

        File file = new File(selectedPath);

        if (file.exists()) {
            int option = JOptionPane.showConfirmDialog(
                    null,
                    strings[20],
                    strings[13],
                    JOptionPane.YES_NO_OPTION
            );
            // 0 is YES_OPTION; answering No or closing the dialog keeps createNew true.
            if (option == 0) {
                createNew = false;
            }

            // Carrega documento via controller
            PageListManager doc = new PageListManager();
            // The load finishes on the calling thread before LoadTask is queued.
            doc.loadFile(selectedPath, true, createNew);
            // Constrói layout na EDT
            SwingUtilities.invokeLater(new LoadTask(this, doc));
            // When the flag is set, the error dialog below appears even after a successful load.
            if (!showError) return;
        }

        // Reached when the chosen file does not exist, or after a load when the flag is set.
        JOptionPane.showMessageDialog(
                null,
                strings[21] + selectedPath + strings[19],
                strings[17],
                JOptionPane.ERROR_MESSAGE
        );
    }

    private void buildLayout(PageListManager doc) {

        DockController.disableCoreWarning();

        frame = new JFrame(strings[22]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // ==============================
        // Tamanho inicial da janela
        // ==============================
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920x1080 screen this gives 1536x972 and an origin of (192,54); the frame takes
        // that origin with a fixed 822x513 size until its bounds are reset below.
        int width = (int) Math.round(screen.width * 0.8);
        int height = (int) Math.round((screen.height * 0.9));
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 2;
        frame.setBounds(x, y, 822, 513);
        frame.setLocation(x, y);

        // ==============================
        // Docking Front-end
        // ==============================
        DockFrontend front = new DockFrontend(frame);

        front.getController().setTheme(new FlatTheme());

        front.setShowHideAction(true);

        // Espaço flutuante
        ScreenDockStation floatStation = new ScreenDockStation(front.getOwner());

        front.getController().getProperties().set(PropertyKey.DOCK_STATION_TITLE, strings[0]);

        // ==============================
        // Painel lateral esquerdo
        // ==============================
        ModelDockable treePanel = new ModelDockable(new Path(strings[9]), null, doc);
        treePanel.setTreeTable(doc.treeTable);
        front.addDockable(strings[5], treePanel);
        // Not hideable, so the show/hide action enabled above cannot close this panel.
        front.setHideable(treePanel, false);
        primaryGuard = new DockGuard(treePanel, doc);
        front.getController().addActionGuard(primaryGuard);

        // ==============================
        // Painéis da direita
        // ==============================
        DockPanel imageDock = new DockPanel(new Path(strings[12]), null);
        front.addDockable(strings[23], imageDock);
        front.setHideable(imageDock, false);
        // Only the upper image dock gets a guard; the lower one is registered with the tree
        // controller without one.
        secondaryGuard = new ToolGuard(imageDock, doc, false);
        front.getController().addActionGuard(secondaryGuard);
        doc.treeController.addDockPanel(imageDock);

        DockPanel rightDock = new DockPanel(new Path(strings[14]), null);
        front.addDockable(strings[6], rightDock);
        front.setHideable(rightDock, false);
        doc.treeController.addDockPanel(rightDock);

        // ==============================
        // Componentes principais
        // ==============================

        ImagePanel leftView = new ImagePanel(null, strings[4], strings[7]);

        // Injeta controller no Pages
        leftView.setDocument(doc);
        leftView.setPreferredSize(new Dimension(800, 400));
        imageDock.setView(leftView);
        ImagePanel rightView = new ImagePanel(null, strings[11], strings[16]);
        rightView.setDocument(doc);
        rightView.setPreferredSize(new Dimension(800, 400));
        rightDock.setView(rightView);

        // ==============================
        // Layout inicial
        // ==============================

        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // Sized from the default device's display mode, which overrides the earlier bounds. At
        // 1920x1080: 1536x864 at (192,54), placed at a quarter of the spare height rather than
        // centred.
        int screenWidth = device.getDisplayMode().getWidth();
        int screenHeight = device.getDisplayMode().getHeight();

        width = (int)(screenWidth * 0.8);
        height = (int)(screenHeight * 0.8);
        x = (screenWidth - width) / 2;
        y = (screenHeight - height) / 4;

        frame.setBounds(x, y, width, height);
        
        //opções iniciais de layout

        SplitDockGrid modelGrid = new SplitDockGrid();
        SplitDockGrid panelGrid = new SplitDockGrid();
        // The tree is alone in its grid, so its 1x3 cell span fills the whole station.
        modelGrid.addDockable( 0, 0, 1, 3, treePanel ); // x, y, width, height
        
        // Two 1x1 cells in one column stack the image docks vertically in equal halves.
        panelGrid.addDockable( 0, 0, 1, 1, imageDock ); // x, y, width, height
        panelGrid.addDockable( 0, 1, 1, 1, rightDock ); // x, y, width, height

        SplitDockStation panels = new SplitDockStation();
        front.addRoot(strings[18], panels);
        panels.dropTree(panelGrid.toTree());

        SplitDockStation model = new SplitDockStation();
        model.setSideSnapSize(50);

        model.dropTree(modelGrid.toTree());
        front.addRoot(strings[15], model);
        front.addRoot(strings[2], floatStation);
        floatStation.setShowing(true);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, model, panels);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        // Weight 0 gives all extra width to the right-hand panels; the left side starts 350 pixels
        // wide.
        split.setResizeWeight(0);
        split.setDividerLocation(350);

        // strings[10] is used as the layout constraint for the content pane.
        frame.getContentPane().add(split, strings[10]);
        frame.setFocusable(true);
        frame.setFocusTraversalKeysEnabled(true);

        // The document needs these views and titles before showPage can render into them.
        doc.leftView = leftView;
        doc.rightView = rightView;
        doc.leftTitle = imageDock;
        doc.rightTitle = rightDock;

        // Requires at least one loaded page; an empty list makes get(0) throw.
        doc.showPage(doc.pages.get(0), false);

        // invokeLater runs InitTask after the current event, so if this method runs on the event
        // thread, document is already assigned when InitTask runs.
        SwingUtilities.invokeLater(new InitTask(this));

        this.document = doc;
        new StartupHelper(this);
    }

}
