/*
 * Reads a list of pages from a line-based key/value file into Page objects, attaches marker point
 * pairs from a companion index file, and shows each page's image and overlay in two image panels
 * with a tree table listing the pages. The open method sets currentPath and derives indexPath,
 * then optionally calls readPages, which parses the pages and then calls loadPoints on indexPath
 * and updateTable. The savePages and savePoints methods write the page list and the markers back
 * out. The methods share the pages list and currentPage: readPages replaces the list, and parsing,
 * loadPoints and displayPage all reassign currentPage.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MousePoint;
import geometry.Size;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class PageEditor implements EventHandler2 {

    /**
     * Replaced by a new list on every readPages call, and handed to the controller by updateTable.
     */
    public ArrayList<Page> pages;
    public ImagePanel leftView;
    public ImagePanel rightView;
    public PageController controller;
    public PageTable table;
    /**
     * Serves as a cursor while readPages and loadPoints parse lines, and afterwards as the page
     * most recently passed to displayPage.
     */
    public Page currentPage;
    public String currentPath;
    /**
     * Set by open to currentPath's directory, then a string-table prefix, then the file name;
     * readPages passes it to loadPoints.
     */
    public String indexPath;
    public EditorDockable2 leftTitle;
    public EditorDockable2 rightTitle;
    /**
     * Filled once in the static initializer and read only by index after that.
     */
    private static final String[] STRINGS;

    static {
        // string table, stored XOR-encoded in two length-prefixed chunks
        final String[] table = new String[48];
        // The count returned by the first chunk is the slot where the second chunk starts writing,
        // so both chunks fill the one 48-slot array in sequence without overwriting each other.
        final int count = decodeChunk("", 12, 77, table, 0);
        decodeChunk("", 3, 90, table, count);
        STRINGS = table;
    }

    /**
     * Cuts a piece of the given length from data and XORs each character at position n with seed ^
     * mask(n), so the key restarts at position 0 for every piece. Each decoded piece is interned
     * into table[count], and count is advanced. The character right after a piece is read as the
     * length of the next piece. The method returns the updated count once pos reaches the end of
     * data. A length that runs past the end makes substring throw.
     */
    private static int decodeChunk(final String data, final int firstLength, final int seed, final String[] table, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (data.isEmpty()) return count;
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                chars[n] = (char) (chars[n] ^ (seed ^ mask(n)));
                n++;
            } while (n < chars.length);
            // Interning makes identical entries share one String instance.
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            // The length is a raw char value, so one piece can be at most 65535 characters long.
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Repeats every 7 positions, so position 7 gets the same value as position 0. Here n is never
     * negative, so the default case only covers remainder 6.
     */
    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 122;
            case 1:
                return 71;
            case 2:
                return 42;
            case 3:
                return 53;
            case 4:
                return 76;
            case 5:
                return 88;
            default:
                return 23;
        }
    }

    /**
     * Only pages and controller are created here. The views, titles and table stay null until they
     * are assigned from outside or, for the table, by updateTable. displayPage needs leftView,
     * rightView, leftTitle and rightTitle to be set first.
     */
    public PageEditor() {
        this.pages = null;
        this.leftView = null;
        this.rightView = null;
        this.controller = null;
        this.table = null;
        this.currentPage = null;
        this.currentPath = null;
        this.indexPath = null;
        this.leftTitle = null;
        this.rightTitle = null;
        this.pages = new ArrayList<Page>();
        this.controller = new PageController(this);
    }

    public void open(final String path, final boolean load, final boolean data) {
        int index = 0;
        this.currentPath = path;
        index = this.currentPath.replace("", "").lastIndexOf("");
        // The directory part keeps the character at index, and the file name is everything after
        // it. When load is false, only currentPath and indexPath change.
        final String dir = this.currentPath.substring(0, index + 1);
        final String filename = this.currentPath.substring(index + 1);
        this.indexPath = dir + STRINGS[37] + filename;
        if (load) {
            this.readPages(this.currentPath, data);
        }
    }

    /**
     * Parses the file at path line by line. A page-start key creates a Page, and later keys fill
     * in the fields of the current page. When parsing succeeds, the method loads marker points
     * from indexPath and rebuilds the table.
     */
    public void readPages(final String path, final boolean data) {
        final boolean flip = ImagePanel.isPrimaryFlag();
        // The list is replaced before parsing begins, so a failure part way through leaves the
        // pages parsed so far in the list. The table is not refreshed in that case.
        this.pages = new ArrayList<Page>();
        try {
            String prefix = "";
            // When data is true, every path in the file is prefixed with the directory of the file
            // itself. A path with no parent makes getParent return null, and the resulting
            // NullPointerException goes to the catch block.
            if (data) {
                prefix = new File(path).getParent().replace("", "") + "";
            }
            final FileReader fileReader = new FileReader(path);
            final BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = null;
            int index = 0;
            this.currentPage = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines that split into fewer than two parts are ignored. Only the first two parts
                // are used, so any later fields on the line are dropped.
                final String[] parts = line.split(STRINGS[47]);
                if (parts.length > 1) {
                    final String key = parts[0];
                    final String value = parts[1];
                    final String selector = key;
                    final int entry;
                    if (selector.equals(STRINGS[25])) {
                        entry = 0;
                    } else if (selector.equals(STRINGS[13])) {
                        entry = 1;
                    } else if (selector.equals(STRINGS[27])) {
                        entry = 2;
                    } else if (selector.equals(STRINGS[30])) {
                        entry = 3;
                    } else {
                        // Unrecognised keys skip the rest of the line's handling.
                        continue;
                    }
                    // each entry runs on into the next one unless the flag is set
                    switch (entry) {
                        case 0: {
                            // The previous page is finished only when a new page starts, and the
                            // last page is finished after the loop.
                            if (this.currentPage != null) {
                                PageUtil.finish(this.currentPage);
                            }
                            this.currentPage = new Page();
                            this.pages.add(this.currentPage);
                            this.currentPage.filePath = value.trim();
                            this.currentPage.filePath = prefix + this.currentPage.filePath;
                            final File file = new File(this.currentPage.filePath);
                            this.currentPage.fileDir = file.getParent();
                            if (flip) {
                                break;
                            }
                        }
                        // If this key comes before any page-start key, currentPage is null and the
                        // NullPointerException ends parsing through the catch block.
                        case 1: {
                            this.currentPage.imagePath = (this.currentPage.fileDir + "" + value.trim()).replace("", "");
                            if (flip) {
                                break;
                            }
                        }
                        case 2: {
                            this.currentPage.dataPath = value.trim();
                            this.currentPage.dataPath = prefix + this.currentPage.dataPath;
                            index = this.currentPage.dataPath.lastIndexOf("");
                            // The name is the text after the last match in dataPath, cut before
                            // the last match within that text. If there is no second match,
                            // substring(0, -1) throws.
                            this.currentPage.name = this.currentPage.dataPath.substring(index + 1);
                            index = this.currentPage.name.lastIndexOf("");
                            this.currentPage.name = this.currentPage.name.substring(0, index);
                            // The page has already been added, so the size gives a 1-based number:
                            // the third page parsed gets the suffix 3.
                            this.currentPage.title = STRINGS[22] + (this.pages.size());
                            final File file = new File(this.currentPage.dataPath);
                            this.currentPage.dataDir = file.getParent();
                            if (flip) {
                                break;
                            }
                        }
                        case 3: {
                            this.currentPage.overlayPath = this.currentPage.dataDir + "" + value.trim();
                            final File omfile = new File(this.currentPage.overlayPath);
                            omfile.exists();
                        }
                    }
                }
            }
            if (this.currentPage != null) {
                PageUtil.finish(this.currentPage);
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
            final String message = AppLog.describe(e);
            // The dialog shows the path and the exception description. The early return skips
            // loadPoints and updateTable, so the table keeps its earlier contents.
            JOptionPane.showMessageDialog(null, STRINGS[31] + path + STRINGS[32] + message, STRINGS[41], JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.loadPoints(this.indexPath);
        this.updateTable(this.pages);
    }

    /**
     * Each line holds either a data path alone, or a data path followed by two coordinate pairs.
     * Each pair is written as x and y separated by one space.
     */
    public void loadPoints(final String indexPath) {
        final boolean flip = ImagePanel.isPrimaryFlag();
        try {
            final File file = new File(indexPath);
            // A missing index file is only logged, and pages keep whatever markers they had.
            if (!file.exists()) {
                AppLog.logger.debug(STRINGS[43] + indexPath);
                return;
            }
            final FileReader fileReader = new FileReader(indexPath);
            final BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = null;
            this.currentPage = null;
            while ((line = bufferedReader.readLine()) != null) {
                String datapath = null;
                MousePoint left = null;
                MousePoint right = null;
                if (line.contains("")) {
                    final String[] parts = line.split("");
                    datapath = parts[0].trim();
                    // The split is on a single space. Two spaces in a row give an empty token,
                    // parseFloat throws, and the catch block abandons the rest of the file.
                    String[] coords = parts[1].split(" ");
                    final float xl = Float.parseFloat(coords[0].trim());
                    final float yl = Float.parseFloat(coords[1].trim());
                    left = new MousePoint(xl, yl);
                    coords = parts[2].split(" ");
                    final float xr = Float.parseFloat(coords[0].trim());
                    final float yr = Float.parseFloat(coords[1].trim());
                    right = new MousePoint(xr, yr);
                } else {
                    datapath = line.trim();
                }
                // Blank lines are skipped before any page lookup.
                if (datapath.equals("")) {
                    continue;
                }
                // The stored path is normalized by removing a table substring and, when a marker
                // is found, keeping only the text starting 10 characters after the marker begins.
                String found = datapath.replace("", "");
                found = found.replace(STRINGS[1], "");
                final int index = found.indexOf(STRINGS[17]);
                if (index > -1) {
                    found = found.substring(index + 10);
                }
                this.currentPage = null;
                for (final Page page : this.pages) {
                    // Each page's dataPath is normalized the same way using other table entries
                    // and then compared ignoring case. Without the flag the loop keeps going, so
                    // the last matching page wins; with the flag the first match wins.
                    String recorded = page.dataPath.replace("", "");
                    recorded = recorded.replace(STRINGS[12], "");
                    final int index2 = recorded.indexOf(STRINGS[40]);
                    if (index2 > -1) {
                        recorded = recorded.substring(index2 + 10);
                    }
                    if (recorded.equalsIgnoreCase(found)) {
                        this.currentPage = page;
                        if (flip) {
                            break;
                        }
                    }
                }
                // Lines that match no loaded page are ignored.
                if (this.currentPage == null) {
                    continue;
                }
                // The page is flagged even when the line has no coordinates, so savePoints still
                // writes its path later.
                this.currentPage.hasPoints = true;
                // Markers are set only when both points were parsed.
                if (left == null || right == null) {
                    continue;
                }
                (this.currentPage.leftMarker = new Marker2(null)).setPoint(left);
                (this.currentPage.rightMarker = new Marker2(null)).setPoint(right);
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
    }

    /**
     * Opening the FileWriter truncates any existing file. If opening fails, the error is logged
     * and nothing is written. One line is written per page whose hasPoints flag is set.
     */
    public void savePoints(final String indexPath) {
        final boolean flip = ImagePanel.isSecondaryFlag();
        PrintWriter out = null;
        try {
            final FileWriter fileWriter = new FileWriter(indexPath);
            out = new PrintWriter(fileWriter);
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
        if (out != null) {
            for (final Page page : this.pages) {
                if (!page.hasPoints) {
                    continue;
                }
                String line = page.dataPath;
                String left = null;
                String right = null;
                if (page.leftMarker != null && page.leftMarker.getPoint() != null) {
                    final MousePoint pt = page.leftMarker.getPoint();
                    // The "x y" format with one space matches the split in loadPoints. A point
                    // printed as 12.5 and 5.0 reads back as the same floats.
                    left = pt.x + " " + pt.y;
                }
                if (page.rightMarker != null && page.rightMarker.getPoint() != null) {
                    final MousePoint pt = page.rightMarker.getPoint();
                    right = pt.x + " " + pt.y;
                }
                // Coordinates are appended only when both markers have a point. Otherwise the line
                // holds the data path alone.
                if (left != null && right != null) {
                    line = line + "" + left + "" + right;
                }
                out.println(line);
            }
            out.close();
        }
    }

    /**
     * Writes four prefixed lines per page, plus one more when hasPoints is set. The target file is
     * truncated, and an open failure is only logged.
     */
    public void savePages(final String indexPath) {
        PrintWriter out = null;
        final boolean flip = ImagePanel.isPrimaryFlag();
        try {
            final FileWriter fileWriter = new FileWriter(indexPath);
            out = new PrintWriter(fileWriter);
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
        if (out != null) {
            for (final Page page : this.pages) {
                out.println(STRINGS[7] + page.filePath);
                out.println(STRINGS[19] + page.imagePath);
                out.println(STRINGS[36] + page.dataPath);
                out.println(STRINGS[18] + page.overlayPath);
                if (page.hasPoints) {
                    out.println(STRINGS[39]);
                }
                // The embedded newline plus the one added by println leaves a blank line between
                // pages. readPages skips such lines because they have no separator.
                out.println("\n");
            }
            out.close();
        }
    }

    /**
     * Hands pages to the controller and builds a fresh three-column model with a listener on each
     * call.
     */
    public void updateTable(final ArrayList<Page> pages) {
        this.controller.setPages(pages);
        final String[] statusNames2 = {STRINGS[34], STRINGS[20], STRINGS[28]};
        final String[] columnNames2 = {STRINGS[9], STRINGS[38], STRINGS[24]};
        final boolean flip = ImagePanel.isPrimaryFlag();
        final Renderer renderer = this.controller.getRenderer();
        final TreeTableModel model2 = new TreeTableModel(renderer, Arrays.asList(statusNames2), Arrays.asList(columnNames2));
        model2.addTreeModelListener(new ModelListener());
        // The table is created only on the first call, with 20 levels, sorting, fixed widths of
        // 80, 150 and 100, auto-resize off, and registration with the controller. When the flag is
        // set, that first call returns without installing the model again.
        if (this.table == null) {
            final int levels = 20;
            final PropertyMap options = new PropertyMap();
            final PropertyMap buttonOptions = new PropertyMap();
            options.put(STRINGS[29], buttonOptions);
            final List<String> value = new ArrayList<String>();
            value.add(STRINGS[45]);
            final ColumnConfig columnConfig = new ColumnConfig(null, options, value, STRINGS[3], 500);
            (this.table = new PageTable(this, model2, columnConfig, levels)).setSortable(true);
            this.table.getColumnModel().getColumn(0).setPreferredWidth(80);
            this.table.getColumnModel().getColumn(1).setPreferredWidth(150);
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);
            this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.controller.setTable(this.table);
            if (flip) {
                return;
            }
        }
        // On later calls the table keeps its settings and only the model changes. Widths are
        // reapplied for columns 0 and 2, while column 1 is not touched.
        this.table.setTreeTableModel(model2);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(80);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(100);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(100);
    }

    /**
     * Parses the node's file with data set to true, so the entries resolve against that file's
     * folder. indexPath is not recomputed here, so loadPoints reads the index set by the last open
     * call. updateControls is not used.
     */
    public void showSelected(final DataNode node, final boolean updateControls) {
        this.readPages(node.getPath(), true);
    }

    /**
     * Loads the page image into the left view and the overlay into the right view, each in its own
     * try block so that a failure on one side still lets the other side display.
     */
    public void displayPage(final Page page, final boolean updateControls) {
        boolean flip = ImagePanel.isSecondaryFlag();
        this.currentPage = page;
        String imagePath = "";
        BufferedImage bi2 = null;
        BufferedImage bi = null;
        try {
            imagePath = page.imagePath;
            // When the path contains the table marker, the text starting 9 characters after it is
            // split around a second marker. The first part ends one character before that marker,
            // and the second starts 4 characters after it. If the second marker is missing,
            // substring throws and the catch block shows the error title.
            int index = imagePath.indexOf(STRINGS[26]);
            if (index > -1) {
                final String tail = imagePath.substring(index + 9);
                index = tail.indexOf(STRINGS[23]);
                final String doc = tail.substring(0, index - 1);
                final String reg = tail.substring(index + 4);
                this.leftTitle.setTitleText(STRINGS[2] + doc + STRINGS[16] + reg + "");
            }
            // ImageIO.read returns null when no reader handles the file, and throws IOException
            // when the file cannot be read.
            bi = ImageIO.read(new File(imagePath));
            this.leftView.setImage(bi);
            // A page without a marker gets one at the image centre by integer division: an 801 by
            // 600 image gives (400, 300). An existing marker is kept as it is.
            if (page.leftMarker == null) {
                page.leftMarker = new Marker2(bi);
                if (bi != null) {
                    page.leftMarker.setPoint(new MousePoint(bi.getWidth() / 2, bi.getHeight() / 2));
                }
            }
            if (bi != null) {
                page.leftSize = new Size(bi.getWidth(), bi.getHeight());
            }
            // A null image is logged, but the view is still asked to display it with the marker.
            if (bi == null || flip) {
                AppLog.logger.error(STRINGS[21] + imagePath);
            }
            this.leftView.display(0, page.leftMarker, updateControls);
        } catch (Exception e) {
            // The view is cleared, and the title is set to text built around the failing path.
            AppLog.logger.error(STRINGS[6] + imagePath);
            this.leftView.setImage((BufferedImage) null);
            this.leftTitle.setTitleText(STRINGS[15] + imagePath + STRINGS[14]);
        }
        try {
            imagePath = page.overlayPath;
            int index = imagePath.indexOf(STRINGS[42]);
            if (index > -1) {
                final String tail = imagePath.substring(index + 9);
                index = tail.indexOf(STRINGS[46]);
                final String doc2 = tail.substring(0, index - 1);
                final String reg2 = tail.substring(index + 4);
                this.rightTitle.setTitleText(STRINGS[5] + doc2 + STRINGS[10] + reg2 + "");
            }
            bi2 = ImageIO.read(new File(imagePath));
            this.rightView.setImage(bi2);
            if (page.rightMarker == null) {
                page.rightMarker = new Marker2(bi2);
                if (bi2 != null) {
                    page.rightMarker.setPoint(new MousePoint(bi2.getWidth() / 2, bi2.getHeight() / 2));
                }
            }
            if (bi2 != null) {
                page.rightSize = new Size(bi2.getWidth(), bi2.getHeight());
            }
            this.rightView.display(0, page.rightMarker, updateControls);
        } catch (Exception e) {
            AppLog.logger.error(STRINGS[11] + imagePath);
            this.rightView.setImage((BufferedImage) null);
            this.rightTitle.setTitleText(STRINGS[4] + imagePath + STRINGS[35]);
        }
    }

    /**
     * Shows every page once without updating controls, unloading each one straight after, and then
     * shows the first page with controls updated. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public void reloadAll() {
        final boolean flip = ImagePanel.isSecondaryFlag();
        for (final Page page : this.pages) {
            if (page != null) {
                this.displayPage(page, false);
                this.currentPage.unload();
                this.currentPage = null;
                if (flip) {
                    AppLog.logger.error(STRINGS[8]);
                }
            } else {
                // Null entries in the list are logged and skipped.
                AppLog.logger.error(STRINGS[8]);
            }
        }
        this.currentPage = this.pages.get(0);
        this.displayPage(this.currentPage, true);
        AppLog.logger.info(STRINGS[33]);
    }

    @Override
    public void handleEvent(final Event e) {
        final PropertyMap props = e.getProperties();
        final ImagePanel rb = (ImagePanel) props.get(STRINGS[44]);
        final MousePoint pt = (MousePoint) props.get(STRINGS[0]);
    }

}
