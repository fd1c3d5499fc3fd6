/*
 * Builds a Swing window that previews, for every Feature, which Edition makes it available, and
 * writes that matrix as semicolon-separated text, either from the window or from the command line.
 * buildColumns fills a JXTable with name and description columns plus one column per Edition, and
 * adds a check box per Edition that sets that column's width; exportCsv then asks for a file and
 * writes the table's header and rows. writeSelection does the same from a list of edition labels
 * with no window, and main takes that path when its first argument matches a fixed word.
 * Availability is always read by calling ColumnRegistry.setEdition and then Feature.isAvailable,
 * so every cell depends on that shared setting being made just before the check. All displayed
 * text and keys are read by index from a strings table filled once at class load.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

/**
 * Fenêtre d’export :
 * choix du fichier de sortie, sélection des colonnes à exporter.
 */
public class ExportFrame extends JFrame {

    private static final long serialVersionUID = -1385175209613859822L;

    //Identification des StyledDocuments
    public Style headerStyle;
    public Style labelStyle;
    public Style hintStyle;

    private HeaderPanel headerPanel;
    private JPanel formatPanel;
    private JPanel columnPanel;
    private JButton exportButton;
    /**
     * Set back to 2 by closeWindow; it is public, so other classes can read or set it.
     */
    public int state = 2;
    public String text = "";
    /**
     * Shared by the ESCAPE key binding below, so that pressing the key hides the window the same
     * way the cancel button does.
     */
    ActionListener escapeAction = e -> closeWindow();
    private JXTable table;
    private JScrollPane tableScroll;
    private ExportFrame frame;
    /**
     * Indexed like the table columns: entries 0 and 1 stay null because name and description have
     * no box, and Edition k (in values() order) sits at index k + 2.
     */
    private JCheckBox[] columnBoxes;
    private final int version = 2;

    /**
     * Création de la fenêtre de dialogue d’export.
     */
    public ExportFrame() {
        super();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Kept so that the lambdas and later methods can call validate and toFront on the window
        // itself.
        frame = this;

        /*
         * On lie la touche ESCAPE à la fermeture de la boîte de dialogue.
         */
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes ESCAPE work whichever child component has the focus.
        rootPane.registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

        /* Icône de la fenêtre */
        setIconImage(Toolkit.getDefaultToolkit()
                .getImage(ExportFrame.class.getResource(strings[16])));

        /* Si l’utilisateur ferme la boîte de dialogue avec le [X] */
        addWindowListener(new OpenCloseListener(this));

        /* Titre de la fenêtre */
        setTitle(strings[44]);
        // Fixed size in pixels; the MigLayout constraints below share this space among the header,
        // the check boxes, the preview and the buttons.
        setSize(888, 795);

        getContentPane().setLayout(new MigLayout("", strings[7],
                strings[1]));

        /* Entête */
        headerPanel = new HeaderPanel();
        getContentPane().add(headerPanel, strings[10]);

        /* Panneau de sélection des colonnes */
        columnPanel = new JPanel();
        columnPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        getContentPane().add(columnPanel, strings[3]);
        // Check boxes are added here later by buildColumns, one per Edition, so this panel stays
        // empty until that call.
        columnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        /* Aperçu du tableau à exporter */
        tableScroll = new JScrollPane();
        getContentPane().add(tableScroll, strings[20]);

        // The preview table starts with an empty model; exportCsv writes whatever this table
        // holds, so it only has rows once buildColumns has run.
        table = new JXTable();
        tableScroll.setViewportView(table);

        /* Panneau des boutons */
        formatPanel = new JPanel();
        formatPanel.setBorder(null);

        getContentPane().add(formatPanel, strings[0]);
        formatPanel.setLayout(new MigLayout(strings[55], 
                strings[34],
                strings[12]));

        /* Boutons */
        JPanel panel = new JPanel();
        formatPanel.add(panel, strings[33]);
        panel.setLayout(new MigLayout(strings[17],
                        strings[26],
                        strings[54]));

        final JButton cancelButton = new JButton(strings[23]);
        cancelButton.setActionCommand(strings[18]);
        cancelButton.setIcon(IconLoader.loadIcon(strings[22], strings[40],
                16));
        // Cancel only hides the window (see closeWindow); it does not dispose of it.
        cancelButton.addActionListener(e -> closeWindow());
        panel.add(cancelButton, strings[5]);

        exportButton = new JButton(strings[53]);
        exportButton.setFont(new Font(strings[32], Font.BOLD, 11));
        exportButton.setActionCommand(strings[46]);
        exportButton.setIcon(IconLoader.loadIcon(strings[19], strings[4],
                16));
        exportButton.addActionListener(e -> exportTable());
        // As the default button, export is also triggered by Enter wherever the focus is in the
        // window.
        getRootPane().setDefaultButton(exportButton);
        panel.add(exportButton, strings[36]);

    }

    /**
     * Construction du tableau pour l’aperçu et la sélection des colonnes.
     */
    final void buildColumns() {
        // Starts with no rows or columns; columns are added in the same order that columnBoxes is
        // indexed, which setColumnWidths depends on.
        DefaultTableModel model = new DefaultTableModel(0, 0);

        // Two extra slots so the array can be indexed by table column number, name and description
        // included.
        columnBoxes = new JCheckBox[Edition.values().length + 2];
        int i = 0;

        model.addColumn(strings[24]);
        // i is now 1, so the first increment in the loop below gives index 2, the column of the
        // first Edition.
        i++;
        model.addColumn(strings[41]);

        // Editions in this list start with their box checked, so their columns get a visible
        // width; all others start cleared.
        Edition[] levels = {
                Edition.DISCOVERPLUS,
                Edition.STANDARD,
                Edition.EXPERT,
                Edition.EDFAVANCEE
        };

        for (Edition level : Edition.values()) {
            i++;
            boolean checked = false;
            for (Edition simpleColumn : levels) {
                if (level.equals(simpleColumn)) {
                    checked = true;
                    break;
                }
            }
            // The box label is the same text as the column header, which is also the label that
            // writeSelection matches.
            columnBoxes[i] = new JCheckBox(level.getLabel());
            columnBoxes[i].setSelected(checked);
            columnBoxes[i].addActionListener(new ColumnToggleListener(this, i));
            columnPanel.add(columnBoxes[i]);
            model.addColumn(level.getLabel());
        }

        // One row buffer reused for every Feature; DefaultTableModel.addRow copies it into a new
        // row, so overwriting it on the next pass leaves earlier rows intact.
        String[] parameter = new String[Edition.values().length + 2];

        for (Feature setting : Feature.values()) {
            parameter[0] = setting.getName();
            parameter[1] = setting.getDescription();
            // Starts at 1 and is increased before each write, so the first Edition lands in cell
            // 2, after name and description.
            int column = 1;

            for (Edition level : Edition.values()) {
                // isAvailable is read from this shared setting, so it must be set for each Edition
                // before the check on the line below.
                ColumnRegistry.setEdition(level);

                if (level.equals(Edition.EXPERT)) {
                    if (setting == Feature.ExportFormat_STEP) {
                        System.out.println(true);
                    }
                }

                column++;
                // A cell holds a fixed mark when the feature is available in that edition and an
                // empty string otherwise; exportCsv later casts every cell to String.
                parameter[column] = setting.isAvailable() ? strings[38] : "";
            }
            model.addRow(parameter);
        }

        // Replacing the model rebuilds the column model, which is why the widths are set only
        // after this call.
        table.setModel(model);

        TableColumn col0 = table.getColumnModel().getColumn(0);
        col0.setMinWidth(100);
        col0.setMaxWidth(200);
        col0.setPreferredWidth(150);

        TableColumn col1 = table.getColumnModel().getColumn(1);
        col1.setMinWidth(150);
        col1.setMaxWidth(250);
        col1.setPreferredWidth(200);

        // Applies each box's state: a checked Edition gets 70 to 100 pixels, a cleared one gets
        // width 0 (see setColumnWidths).
        for (i = 2; i < Edition.values().length + 2; i++) {
            setColumnWidths(i, 70, 100);
        }

        //j’active le bouton d’export
        exportButton.setEnabled(true);
        // Lays out the check boxes just added to columnPanel and raises the window above the
        // others.
        frame.validate();
        frame.toFront();

    }

    /**
     * Définit les dimensions (min, max, préférées) d’une colonne du tableau.
     * @param column index de la colonne
     * @param min largeur minimale
     * @param max largeur maximale
     */
    void setColumnWidths(int column, int min, int max) {
        // Columns 0 and 1 have no check box, so a call for them only prints an error and changes
        // nothing.
        if (columnBoxes[column] == null) {
            System.err.println(strings[8] + column);
            return;
        }

        if (column > table.getColumnModel().getColumnCount()) {
            System.err.println(strings[49] + column);
            return;
        }

        TableColumn col = table.getColumnModel().getColumn(column);

        // A cleared box hides the column by forcing every width to 0; the column itself stays in
        // the column model.
        if (!columnBoxes[column].isSelected()) {
            min = 0;
            max = 0;
        }

        col.setMinWidth(min);
        col.setMaxWidth(max);
        // The preferred width is set to the minimum, so a visible column starts at 70 pixels when
        // called from buildColumns.
        col.setPreferredWidth(min);
        frame.validate();
    }

    /**
     * Revalide la fenêtre pour la colonne donnée.
     * @param column index de la colonne
     * @param isSelected état de la case à cocher
     */
    private void syncColumn(int column, boolean isSelected) {
        table.getColumnModel().getColumn(column);
        columnBoxes[column].isSelected();
        frame.validate();
    }

    /**
     * Appelée quand l’utilisateur clique sur le bouton d’export.
     */
    private void exportTable() {
        // The return value of exportCsv is not used; cancelling or failing leaves the window open
        // either way.
        exportCsv();
    }

    /**
     * Ferme cette fenêtre.
     */
    final void closeWindow() {
        // Hides rather than disposes, so the same frame and its table can be shown again.
        state = 2;
        setVisible(false);
    }

    /**
     * Exporte la sélection réelle dans un fichier.
     * @param filename nom du fichier de sortie
     * @param selection colonnes sélectionnées à exporter
     */
    public static void writeSelection(String filename, ArrayList<String> selection) throws FileNotFoundException, IllegalArgumentException {
        // Writes without a window: a header line, then one line per Feature with name, description
        // and a mark for each selected Edition, each field followed by ';' (so every line also
        // ends with ';').
        File file = new File(filename);
        String lineSeparator = ";";

        try (PrintWriter pw = new PrintWriter(file)) {
            String result;
            // Filled from the start and read up to the first null, so only the editions that
            // matched are written, in the order they were requested.
            Edition[] selected = new Edition[Edition.values().length];

            // An empty selection writes every Edition in values() order.
            if (!selection.isEmpty()) {
                int index = 0;
                int match = 0;

                for (String colName : selection) {
                    for (Edition level : Edition.values()) {
                        if (colName.equals(level.getLabel())) {
                            selected[index++] = level;
                            break;
                        }
                    }

                    // match counts the names read and index counts the names matched, so they
                    // differ at the first name with no Edition label: for two names where only the
                    // first matches, index is 1 and match is 2, and the exception names the second
                    // one.
                    if (++match != index) {
                        throw new IllegalArgumentException(colName + strings[29]);
                    }
                }
            } else {
                // main removes duplicate names, and since each label matches one Edition, at most
                // values().length names can match, which keeps index within this array.
                selected = Edition.values();
            }

            // The header starts with a fixed text for the name and description fields, then one
            // label per selected Edition.
            StringBuilder headerLine = new StringBuilder(strings[14]);
            for (Edition col : selected) {
                if (col == null) {
                    break;
                }

                headerLine.append(lineSeparator + col.getLabel());
            }
            headerLine.append(lineSeparator);
            pw.println(headerLine.toString());

            for (Feature setting : Feature.values()) {
                headerLine = new StringBuilder("");
                headerLine.append(setting.getName() + lineSeparator + setting.getDescription());

                for (Edition level : selected) {
                    if (level == null) {
                        break;
                    }

                    // Same order as in buildColumns: set the shared edition first, then read
                    // availability for it.
                    ColumnRegistry.setEdition(level);
                    result = setting.isAvailable() ? strings[15] : "";
                    headerLine.append(lineSeparator + result);

                }
                headerLine.append(lineSeparator);
                pw.println(headerLine.toString());
            }
        }
    }

    /**
     * Every user-visible text, layout constraint, resource path and property key in this class is
     * read from this table by index.
     */
    private static final String[] strings;

    /* Déchiffrement de la table des chaînes */
    static {
        // Sized for 60 entries; count is the next free slot and is increased once per decoded
        // chunk.
        String[] decoded = new String[60];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; after each chunk the character that follows it gives the
        // length of the next one.
        char chunkLength = '\u001c';
        int pos = -1;
        outer:
        while (true) {
            int key = 77;
            pos++;
            if (data.isEmpty()) break;
            String chunk = data.substring(pos, pos + chunkLength);
            int block = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position, so character 8 uses the
                    // same mask as character 1 (8 % 7 = 1).
                    switch (index % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 51;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 106;
                            break;
                        case 5:
                            mask = 81;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    // Each character is XORed with key ^ mask; key is 77 for the chunks of the
                    // first data string and 85 for those of the second.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // block is 0 only for chunks of the second data string; when that string is used
                // up, the whole table is complete.
                if (block == 0) {
                    decoded[count++] = value;
                    pos += chunkLength;
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    pos += chunkLength;
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    // The first data string is used up, so reading moves to the second one with a
                    // new starting chunk length and the key set just below.
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0010';
                    pos = -1;
                }
                key = 85;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                block = 0;
            }
        }
        strings = decoded;
    }

    /**
     * Point d’entrée : export en ligne de commande ou lancement de l’interface.
     * @param args arguments de ligne de commande
     */
    public static void main(String[] args) {
        // When the first argument is a fixed command word, the export runs with no window and main
        // returns without starting the interface.
        if ((args.length > 0) && args[0].equals(strings[25])) {
            if (args.length < 2) {
                throw new IllegalArgumentException(strings[13]);
            }
            String fichSortie = args[1];
            ArrayList<String> listeColonne = new ArrayList<>();
            int i = 0;

            // Arguments from the third on are column names; each is upper-cased and kept once, so
            // the order of first appearance is the order of the output columns.
            for (i = 0; true; i++) {
                if (i + 2 >= args.length) {
                    break;
                }
                if (!listeColonne.contains(args[i + 2].toUpperCase())) {
                    listeColonne.add(args[i + 2].toUpperCase());
                }
            }

            // Errors here are printed rather than thrown, apart from a missing output file name,
            // which is thrown above.
            try {
                writeSelection(fichSortie, listeColonne);
                System.out.println(strings[9] + fichSortie);
            } catch (FileNotFoundException ex) {
                System.err.println(strings[39] + fichSortie);
            } catch (IllegalArgumentException ex) {
                System.err.println(ex.getMessage());
            }
            return;
        }

        //Modification de l’apparence du programme (seulement si l’export est lancé par l’IHM)
        Properties props = new Properties();
        // These properties set up the Aluminium theme before the look and feel is installed, so
        // they take effect for every window created afterwards.
        props.put(strings[28], "");
        props.put(strings[30], strings[11]);
        props.put(strings[2], strings[59]);
        props.put(strings[58], strings[59]);
        props.put(strings[27], strings[51]);
        props.put(strings[42], strings[56]);
        props.put(strings[43], strings[48]);
        try {
            AluminiumLookAndFeel.setTheme(props);
            // A failure to set the look and feel is only logged at debug level, and the interface
            // still starts with the default one.
            UIManager.setLookAndFeel(strings[35]);

        } catch (Exception ex) {
            AppLog.logger.debug(AppLog.format(ex));
        }

        // The interface is created on the Swing event thread, after main has returned.
        EventQueue.invokeLater(new AppStarter3());
    }

    /**
     * Demande à l’utilisateur le fichier de sortie ; ajoute l’extension si elle manque.
     * @return le fichier choisi, ou null si l’utilisateur annule
     */
    private File chooseFile(Path tp, String pre, String ext) {
        // The suggested file is pre + ext inside directory tp, shown as the default choice in the
        // dialog.
        File tf = tp.resolve(pre + ext).toFile();
        FileChooser fc = new FileChooser(tp.toFile());

        fc.setDialogTitle(Messages.getString(strings[45]));
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setSelectedFile(tf);
        File ff = null;

        // Any answer other than approval, cancelling included, leaves ff null, which exportCsv
        // treats as giving up.
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            ff = fc.getSelectedFile();
            // If the chosen name does not already end in ext (ignoring case), ext is added to the
            // end of the full path.
            if (!FilenameUtils.getExtension(ff.getName()).equalsIgnoreCase(ext)) {
                ff = new File(ff + ext);
            }
        }
        return ff;
    }

    /**
     * Écrit le contenu du tableau dans le fichier choisi, en remplaçant un fichier existant après confirmation.
     * @return true si l’export a réussi
     */
    private boolean exportCsv() {
        // The starting directory comes from a system property, and the same prefix is used for
        // both the suggested file name and the error message below.
        String path = System.getProperty(strings[31]);
        Path dr = Paths.get(path);
        String prf = strings[57];

        File file = chooseFile(dr, prf, strings[37]);

        if (file == null) {
            return false;
        }

        // Stays true for a file that does not exist yet, so only an existing file that cannot be
        // deleted stops the export.
        boolean del = true;

        if (file.exists()) {
            int response = JOptionPane.showConfirmDialog(this, strings[21],
                    strings[50], JOptionPane.OK_CANCEL_OPTION);
            // Only an explicit cancel returns here; any other answer goes on to delete the
            // existing file.
            if (response == JOptionPane.CANCEL_OPTION) {
                return false;
            }

            try {
                // File.delete reports failure by returning false, and an exception (such as a
                // security error) is treated the same way.
                del = file.delete();
            } catch (Exception e) {
                del = false;
            }
        }

        if (!del) {
            JOptionPane.showMessageDialog(this, strings[6] + prf + strings[52], strings[47],
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String delimiter = ";";

        FileWriter fw;

        try {
            // append is false, so the file is written from the start even if the delete above was
            // skipped.
            fw = new FileWriter(file, false);
            PrintWriter out = new PrintWriter(fw);
            table.getRowCount();
            int cols = table.getColumnCount();
            Object rowData[] = new Object[table.getColumnCount()];
            Object colData[] = new Object[table.getRowCount()];
            StringBuilder fillLine;

            fillLine = new StringBuilder();

            // Header line: every column name in view order, each followed by ';'.
            for (int j = 0; j < cols; j++) {
                fillLine.append(table.getColumnName(j) + delimiter);
            }

            out.println(fillLine);

            for (int i = 0; i < table.getRowCount(); i++) {
                fillLine = new StringBuilder();

                for (int j = 0; j < cols; j++) {
                    // Cells are cast to String, which holds because buildColumns fills every cell
                    // with a String; an empty cell gives an empty field between two ';'.
                    fillLine.append((String) table.getValueAt(i, j) + delimiter);
                }
                out.println(fillLine);
            }

            out.close();
            fw.close();
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.format(e));
            return false;
        }

        return true;
    }
}
