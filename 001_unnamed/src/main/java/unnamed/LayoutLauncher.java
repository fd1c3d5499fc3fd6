package unnamed;

import bibliothek.extension.gui.dock.theme.FlatTheme;
import bibliothek.gui.DockController;
import bibliothek.gui.DockFrontend;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.ScreenDockStation;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.station.split.SplitDockGrid;
import bibliothek.gui.dock.util.PropertyKey;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LayoutLauncher {
    static private String outputFileName;

    public static void main(String[] args) {
        int propSeed = PageBrowser.getSeed();
        try {
            // Set System L&F
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
        ResourceLocator.setBasePath(_t(3));
        PageBrowser mainApp = null;
        // acquire the project file and root directory location
        String defaultProject = AppPaths.rootDir.toAbsolutePath().toString();
        String projectFile = INCOMING_PROJECT;
        // check if the project was set in an incoming parameter
        if (projectFile == null || projectFile.equals("")) {
            // we'll put up a dialog to input a project
            JFileChooser chooser = new JFileChooser(defaultProject);
            chooser.setDialogTitle(_t(9));
            int returnVal = chooser.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                projectFile = chooser.getSelectedFile().getAbsolutePath();
            }
        }
        // acquire a file name and create if it does not exist
        if (projectFile == null || projectFile.equals("")) {
            // build a project file from a chosen directory
            projectFile = exportFileList(defaultProject);
        }
        if (projectFile != null && !projectFile.equals("")) {
            File projFile = new File(projectFile);
            if (projFile.exists()) {
                mainApp = new PageBrowser();
                mainApp.open(projectFile, true);
                SwingUtilities.invokeLater(new OpenProjectTask(mainApp));
                if (propSeed != 0) {
                    return;
                }
            }
            // show a message that the project invalid
            JOptionPane.showMessageDialog(null,
                            _t(16) +
                            projectFile + _t(8),
                    _t(6),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String exportFileList(final String rootDir) {
        String retVal = "";
        boolean done = false;
        File selectedFile = null;
        int asked = PageBrowser.seedOffset();
        JFileChooser chooser = new JFileChooser(rootDir);
        chooser.setDialogTitle(_t(1));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        while (!done && selectedFile == null) {
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                selectedFile = chooser.getSelectedFile();
                if (asked != 0) {
                    done = true;
                }
            } else {
                done = true;
            }
        }
        if (selectedFile != null) {
            // create a FileCollector for that directory
            Path startingDir = Paths.get(selectedFile.getAbsolutePath());
            FileCollector walker = new FileCollector(_t(17));

            // induce the walker to walk
            try {
                Files.walkFileTree(startingDir, walker);
            } catch (IOException ex) {
                AppLog.logger.debug(AppLog.describe(ex));
            }
            walker.finish();
            int confirm = 0;
            if (walker.collected != null) {
                try {
                    retVal = selectedFile + File.separator + outputFileName;
                    File proj = new File(retVal);
                    if (proj.exists()) {

                        confirm = JOptionPane.showConfirmDialog (null, _t(19), _t(22), JOptionPane.OK_CANCEL_OPTION);
                        if (confirm == 0) {
                            // do backup old file
                            proj.renameTo(new File(retVal + _t(2)));
                        }
                    }
                    if (confirm == 0) {
                        FileWriter f = new FileWriter(retVal);
                        PrintWriter writer = new PrintWriter(f);
                        String prefix = _t(18);
                        Iterator<String> fileNames = walker.collected.iterator();
                        if (asked != 0) {
                            writer.println(_t(7) + prefix +  fileNames.next());
                        }
                        while (fileNames.hasNext()) {
                            writer.println(_t(7) + prefix +  fileNames.next());
                        }
                        writer.close();
                    }
                } catch (IOException ex) {
                    AppLog.logger.debug(AppLog.describe(ex));
                }
            }
        }
        return retVal;
    }

    static void createLayout(PageBrowser theWorkspace) {
        AppWindow frame = new AppWindow(theWorkspace, _t(24));

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();

        final int width = (int) Math.round(screenSize.width * 0.8);
        final int height = (int) Math.round(screenSize.height * 0.9);
        final int x = (screenSize.width - width) / 2;
        final int y = (screenSize.height - height) / 2;
        frame.setBounds(x, y, width, height);
        frame.setLocation(x, y);

        DockFrontend frontend = new DockFrontend(frame);
        frontend.getController().setTheme(new FlatTheme());
        frontend.setShowHideAction(true);

        ScreenDockStation screen = new ScreenDockStation(frontend.getOwner());
        frontend.getController().getProperties().set(PropertyKey.DOCK_STATION_TITLE, _t(20));

        TreeDockable fileList = new TreeDockable(new bibliothek.util.Path(_t(5)), null, theWorkspace);
        fileList.setTreeTable(theWorkspace.treeTable);
        frontend.addDockable(_t(15), fileList);
        frontend.setHideable(fileList, false);

        EditorDockable2 editDisplay = new EditorDockable2(new bibliothek.util.Path(_t(11)), null);
        frontend.addDockable(_t(13), editDisplay);
        frontend.setHideable(editDisplay, false);
        frontend.getController().addActionGuard(new DockActionGuard(editDisplay, theWorkspace));
        theWorkspace.controller.setEditor(editDisplay);

        ImagePanel displayArea = new ImagePanel(null, _t(10),
                _t(4));
        displayArea.bind(theWorkspace);
        displayArea.setPreferredSize(new Dimension(800,400));
        editDisplay.setPanel(displayArea);

        /*
            Now we use GraphicsEnvironment to get resolution, so we can
            determine how large our viewport for each window will be
         */
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();

        int displayWidth = device.getDisplayMode().getWidth();
        int displayHeight = device.getDisplayMode().getHeight();
        int w = (int) (displayWidth * 0.8);
        int h = (int) (displayHeight * 0.8);
        int x0 = (displayWidth - w)/2;
        int y0 = (displayHeight - h)/4;
        frame.setBounds(x0, y0, w, h);

        SplitDockGrid grid = new SplitDockGrid();
        SplitDockGrid grid2 = new SplitDockGrid();

        grid.addDockable( 0, 0, 1, 3, new Dockable[] { fileList } );
        grid2.addDockable( 0, 0, 1, 1, new Dockable[] { editDisplay } );

        // create main station to hold content
        SplitDockStation station2 = new SplitDockStation();
        frontend.addRoot( _t(12), station2 );
        station2.dropTree( grid2.toTree() );

        // create treeable station
        SplitDockStation sis = new SplitDockStation();
        sis.setSideSnapSize( 50 );
        sis.dropTree( grid.toTree() );
        frontend.addRoot( _t(23), sis );

        // screens
        frontend.addRoot( _t(21), screen );
        screen.setShowing( true );

        JSplitPane pane;

        pane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, sis, station2);
        pane.setOneTouchExpandable(true);
        pane.setContinuousLayout(true);
        pane.setResizeWeight(0.0);
        pane.setDividerLocation(350);

        frame.getContentPane().add(pane, _t(0));
        frame.setFocusable(true);
        frame.setFocusTraversalKeysEnabled(true);
        theWorkspace.viewer = displayArea;
        theWorkspace.frame = editDisplay;
        theWorkspace.showPage(theWorkspace.pages.get(0), false);

        SwingUtilities.invokeLater(new FrameRevealer(frame));
    }

    private final static String INCOMING_PROJECT = "";
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char partLength = '\u0006';
        int pos = -1;
        outer:
        while (true) {
            int key = 55;
            if (data.isEmpty()) break;
            String part = data.substring(++pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 11;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 125;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 67;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < length) {
                            partLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < length) {
                            partLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        length = ""
                                .length();
                        partLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 94;
                part = data.substring(++pos, pos + partLength);
                stage = 0;
            }
        }
        strings = decoded;
        outputFileName = strings[14];
    }

    static private String _t(int index) {
        return strings[index];
    }
}
