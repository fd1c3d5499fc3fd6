/*
 * Starts a docking page editor. The constructor puts the log file next to the code source
 * location, sets the system look and feel, and asks the user to pick a page file. A yes/no
 * question then sets autoLoad, the file opens in a PageEditor, and ApplyWorkspaceTask is queued on
 * the event thread with this window and the page. buildUi lays out the file view on a left split
 * station and two stacked image panes on a right one, attaches action guards, and hands the views
 * back to the page. It then shows the frame later through WindowShower. All user-facing text and
 * dock keys come from the strings table filled in the static block.
 */
package unnamed;

import bibliothek.extension.gui.dock.theme.FlatTheme;
import bibliothek.gui.DockController;
import bibliothek.gui.DockFrontend;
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

public class AppWindow2
{

    /**
     * Stays true only when the user answers yes in the confirm dialog; it is passed as the third
     * argument of page.open.
     */
    private boolean autoLoad = true;
    JFrame frame;
    public BenchSupport secondaryGuard; // action guard of the top pane.
    public BenchSupport primaryGuard; // action guard of the file view.
    /**
     * Assigned only near the end of buildUi, so it is null until the UI exists.
     */
    public PageEditor workspace = null;
    /**
     * All construction, including the dialogs, is deferred to the event dispatch thread through
     * AppStarter.
     */
    public static void main(String[] arguments) {
        EventQueue.invokeLater(new AppStarter());
    }

    public AppWindow2() {
        // initialize log file location.
        String contestPath = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath();
        // Every occurrence of strings[20] in the path is replaced with a space before the path is
        // cut.
        String launchPath = contestPath.replace(strings[20], " ");
        // Keeps the text before the last separator, which is the folder holding the code source,
        // and resolves the log name there; for example /opt/app/tool.jar gives /opt/app plus
        // strings[14].
        java.nio.file.Path logFile = Paths.get(launchPath.substring(0, launchPath.lastIndexOf(File.separator))).resolve(strings[14]);
        AppLog.setLogPath(logFile);
        try {
            // A look-and-feel failure is only logged at debug level, and startup goes on with the
            // default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception fault) {
            AppLog.logger.debug(AppLog.describe(fault));
        }

        String pageFile = null;
        String pathAbsolute = AppPaths.root.toAbsolutePath().toString();
        JFileChooser loader = new JFileChooser(pathAbsolute);
        loader.setDialogTitle(strings[15]);
        // A null parent centres the dialog; on cancel or error pageFile stays null, and the
        // constructor ends without building any window.
        int choice = loader.showOpenDialog(null);
        if (choice == JFileChooser.APPROVE_OPTION) {
            pageFile = loader.getSelectedFile().getAbsolutePath();
        }

        if (pageFile != null)
        {
            File pageInfo = new File(pageFile);

            if (pageInfo.exists())
            {
                // Yes keeps autoLoad true; No, or closing the dialog, which falls to default, sets
                // it false.
                int html = JOptionPane.showConfirmDialog(null,strings[2],strings[6] , JOptionPane.YES_NO_OPTION);
                switch(html)
                {
                    case JOptionPane.YES_OPTION:



                        break;
                    case JOptionPane.NO_OPTION:
                    default:
                        autoLoad = false;
                }

            }
            else
            {
                // A chosen file that no longer exists gets an error message, and the constructor
                // returns before any page is opened.
                JOptionPane.showMessageDialog(null,strings[22] + pageFile + strings[17],strings[3],JOptionPane.ERROR_MESSAGE);
                return;
            }


            PageEditor page = new PageEditor();
            page.open(pageFile, true, autoLoad);
            // The page is opened first, and the UI work is queued as a later event, so it runs
            // after this constructor returns.
            SwingUtilities.invokeLater(new ApplyWorkspaceTask(this,page));
        }
    }
    /** Builds the docking frame for the given page. */
    void buildUi(PageEditor page) {

        frame = new JFrame( strings[19]);
        // Closing this frame ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Dimension desktopSize =  Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920x1080 screen these give 1536x972 with left 192 and top 54. Only left and top
        // are used here, with a fixed size of 822x513, and the bounds set further down replace
        // them.
        int width = (int) Math.round(desktopSize.width * 0.8);
        int height = (int) Math.round(desktopSize.height * 0.9);
        int left = (desktopSize.width - width) / 2;
        int top = (desktopSize.height - height) /2;
        int defaultWidth = 822, defaultHeight = 513;
        frame.setBounds(left, top, defaultWidth, defaultHeight);
        frame.setLocation(left, top);

        DockFrontend frontend = new DockFrontend(frame);
        frontend.getController().setTheme(new FlatTheme());
        // Turns on the frontend's show/hide action; each of the three panes is then marked not
        // hideable.
        frontend.setShowHideAction(true);

        // Floating station owned by the frontend's window; it is added as a root and shown further
        // down.
        ScreenDockStation screen = new ScreenDockStation(frontend.getOwner());

        frontend.getController().getProperties().set( PropertyKey.DOCK_STATION_TITLE , strings[0]);

        // The file view is bound to the page's table and registered under strings[9].
        EditorDockable fileView = new EditorDockable(new Path(strings[16]),
                                    null,
                                    page);
        fileView.bindTable(page.table);
        frontend.addDockable(strings[9],fileView);
        frontend.setHideable(fileView, false);
        // primaryGuard gets true and secondaryGuard false; both go to the same controller, and the
        // bottom pane gets no guard.
        primaryGuard = new BenchSupport(fileView, page, true);
        frontend.getController().addActionGuard(primaryGuard);

        EditorDockable2 topPane = new EditorDockable2(new Path(strings[18]), null);
        frontend.addDockable(strings[10], topPane);
        frontend.setHideable(topPane, false);
        secondaryGuard = new BenchSupport(topPane, page, false);
        frontend.getController().addActionGuard(secondaryGuard);
        // Both image panes are registered with the page's controller so it can reach them.
        page.controller.register(topPane);

        EditorDockable2 bottomPane = new EditorDockable2(new Path(strings[1]), null);
        frontend.addDockable(strings[11], bottomPane);
        frontend.setHideable(bottomPane, false);
        page.controller.register(bottomPane);

        // Each pane's ImagePanel is bound to the same page and asks for 800x400.
        ImagePanel topContent = new ImagePanel(null, strings[4],strings[5]);
        topContent.bindEditor(page);
        topContent.setPreferredSize(new Dimension(800,400));
        topPane.setContent(topContent);

        ImagePanel bottomContent = new ImagePanel(null, strings[23], strings[12]);
        bottomContent.bindEditor(page);
        bottomContent.setPreferredSize(new Dimension(800,400));
        bottomPane.setContent(bottomContent);

        // size the frame from the display mode
        GraphicsDevice display =  GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // Sizes from the default device's display mode: 80% in each direction, centred
        // horizontally, top at a quarter of the spare height; on 1920x1080 that gives 1536x864 at
        // (192, 54).
        int itemWidth = display.getDisplayMode().getWidth();
        int itemHeight = display.getDisplayMode().getHeight();
        int finalWidth = (int)(itemWidth * 0.8);
        int finalHeight = (int)(itemHeight * 0.8);
        int finalLeft = (itemWidth - finalWidth) / 2;
        int finalTop = (itemHeight - finalHeight) / 4 ;
        frame.setBounds(finalLeft, finalTop, finalWidth, finalHeight);
        /* work area with two dock panels managed by split stations.
               First            Right
               fileView        topPane
                                bottomPane */

        SplitDockGrid leftContent = new SplitDockGrid();
        SplitDockGrid rightContent = new SplitDockGrid();
        // The file view fills a 1x3 cell on the left; on the right the top pane sits in row 0 and
        // the bottom pane in row 1, each one unit tall.
        leftContent.addDockable(0, 0, 1, 3, fileView);
        rightContent.addDockable(0, 0, 1, 1, topPane);
        rightContent.addDockable(0, 1, 1, 1, bottomPane);

        // right station
        SplitDockStation rightStation = new SplitDockStation();
        // The right station is added as a root before its tree is dropped, while the left one gets
        // its tree first; each is registered under its own key.
        frontend.addRoot(strings[8], rightStation);
        rightStation.dropTree( rightContent.toTree() );

        //left station
        SplitDockStation leftStation = new SplitDockStation();
        leftStation.setSideSnapSize(50f);
        leftStation.dropTree(leftContent.toTree());
        frontend.addRoot(strings[13], leftStation);
        //screen station

        frontend.addRoot( strings[7], screen );
        // Makes any floating windows on the screen station visible.
        screen.setShowing(true);

        // left and right dock dropped into split pane
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.setLeftComponent(leftStation);
        split.setRightComponent(rightStation);

        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        // A resize weight of 0 gives all extra width to the right station; the divider starts 350
        // pixels from the left.
        split.setResizeWeight(0);
        split.setDividerLocation(350);

        // Added to the content pane under the layout constraint strings[21].
        frame.getContentPane().add(split, strings[21]);

        frame.setFocusable(true);
        frame.setFocusTraversalKeysEnabled(true);

        // The page gets its view and title references before displayPage uses them; page.pages
        // must hold at least one entry.
        page.leftView = topContent;
        page.rightView = bottomContent;
        page.leftTitle = topPane;
        page.rightTitle = bottomPane;
        page.displayPage(page.pages.get(0), false);
        // show the frame on the event dispatch thread
        SwingUtilities.invokeLater(new WindowShower(this));

        workspace = page;
        // monitor workspace window
        new WindowMonitor(this);
    }
    /**
     * Holds the 24 texts and keys that this class uses by index; it is filled once in the static
     * block.
     */
    private static final String[] strings;

    static {
        // The two calls fill the array in order. The first starts at 0 with a first segment length
        // of 17 and key 49; the second continues at the returned count with a first length of 8
        // and key 1.
        String[] decoded = new String[24];
        int count = decodeSegments(decoded, 0, "", '\u0011', 49);
        decodeSegments(decoded, count, "", '\b', 1);
        strings = decoded;
    }

    /** Decodes the length-prefixed segments of {@code data} into {@code target}, starting at {@code count}; returns the new count. */
    private static int decodeSegments(String[] target, int count, String data, int firstLength, int key) {
        int length = data.length();
        // Position starts at -1 so the loop's increment lands on 0 at first, and later skips the
        // length character. With a first length of 3, the segment is [0,3), the length char is at
        // 3, and the next segment starts at 4.
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            // Empty data adds nothing and returns count unchanged.
            if (data.isEmpty()) return count;
            target[count++] = decodeSegment(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= length) {
                return count;
            }
            // The character after each segment gives the next segment's length as its char code.
            segmentLength = data.charAt(position);
        }
    }

    /**
     * Each character is XORed with key ^ mask, where mask cycles through seven values by index mod
     * 7. The result is interned so equal texts share one instance.
     */
    private static String decodeSegment(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
