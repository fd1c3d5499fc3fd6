/*
 * A Swing window that lists every Feature with its name, its description and one column per
 * Edition marking whether the feature is enabled there, and saves that grid as a
 * semicolon-separated file. The constructor lays out an empty window, and populateTable then fills
 * the model and adds one check box per edition. setColumnWidths squeezes columns whose box is
 * unticked to zero width. The export button runs saveCsv, which picks a file through chooseFile,
 * confirms any overwrite and writes the table. main either writes the same grid with no window
 * through writeSelectedColumns, or sets the look and feel and starts the window on the event
 * thread.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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

public class ExportFrame extends JFrame
{
   /**
    * Filled once by the static initializer; every label, layout constraint, property key and
    * message in the class is looked up here by index.
    */
   private static final String[]        STRINGS;
   private static final long            serialVersionUID = -1385175209613859822L;
   public Style                         TITLE;
   public Style                         BOLD;
   public Style                         ITALIC;
   private HeaderPanel                  resultPanel;
   private JPanel                       buttonPanel;
   private JPanel                       checkBoxPanel;
   private JButton                      exportButton;
   /**
    * Set back to 2 by hideWindow.
    */
   public int                           status           = 2;
   public String                        message          = "";
   /**
    * Bound to Escape in the constructor, so the key hides the window just as the close button
    * does.
    */
   ActionListener                       closeListener    = new ActionListener()
                                                         {
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                               hideWindow();
                                                            }
                                                         };
   private JXTable                      table;
   private JScrollPane                  tableScroller;
   /**
    * Always this instance, set in the constructor and used for validate and toFront.
    */
   private ExportFrame                  frame;
   /**
    * Indexed like the table columns: slots 0 and 1 stay null because the name and description
    * columns have no check box, and editions occupy 2 onward.
    */
   private JCheckBox[]                  columnBoxes;
   private final int                    defaultCloseMode = JFrame.DISPOSE_ON_CLOSE;
   static
   {
      // Decodes the string table: two encoded parts, each made of length-prefixed segments
      String[] strings = new String[60];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      // Length of the first segment; each later length is read from the encoded text itself.
      char segmentLength = '\u001d';
      int position = -1;
      int key = 68;
      boolean lastPart = false;
      while (true)
      {
         // On the first pass this moves from -1 to 0; after a segment it steps over the length
         // character that precedes the next one.
         position++;
         if (encoded.isEmpty()) break;
         char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch (index % 7)
            {
            case 0:
               mask = 0x11;
               break;
            case 1:
               mask = 0x6C;
               break;
            case 2:
               mask = 0x4B;
               break;
            case 3:
               mask = 0x6E;
               break;
            case 4:
               mask = 0x1C;
               break;
            case 5:
               mask = 0x5F;
               break;
            default:
               mask = 0x38;
            }
            // Each character is XORed with the part's key combined with one of seven masks, picked
            // by the character's index mod 7.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         }
         while (index < chars.length);
         strings[count++] = new String(chars).intern();
         // position now sits on the length character of the next segment, if one remains in this
         // part.
         if ((position += segmentLength) < encodedLength)
         {
            segmentLength = encoded.charAt(position);
            continue;
         }
         if (lastPart)
         {
            STRINGS = strings;
            break;
         }
         // Resets the state for the second part, which has its own first segment length and key;
         // lastPart makes the next end-of-part store the table and stop.
         encoded = "";
         encodedLength = "".length();
         segmentLength = '\u0010';
         position = -1;
         key = 3;
         lastPart = true;
      }
   }

   /**
    * The table and check box strip stay empty here; populateTable must be called before the window
    * has anything to show or export.
    */
   public ExportFrame()
   {
      setDefaultCloseOperation(defaultCloseMode);
      frame = this;
      KeyStroke s = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

      getRootPane().registerKeyboardAction(closeListener, s, JComponent.WHEN_IN_FOCUSED_WINDOW);
      setIconImage(Toolkit.getDefaultToolkit().getImage(ExportFrame.class.getResource(STRINGS[28])));
      addWindowListener(new ExportFrameWListener(this));
      setTitle(STRINGS[31]);
      // Resulting window size is 888 by 795 pixels.
      setSize(888 + 0, 559 + 236);
      getContentPane().setLayout(new MigLayout("", STRINGS[7], STRINGS[0]));
      resultPanel = new HeaderPanel();
      getContentPane().add(resultPanel, STRINGS[45]);
      checkBoxPanel = new JPanel();
      checkBoxPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      getContentPane().add(checkBoxPanel, STRINGS[57]);
      checkBoxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0x5 + 0, 0x5 + 0));
      tableScroller = new JScrollPane();
      getContentPane().add(tableScroller, STRINGS[12]);
      table = new JXTable();
      tableScroller.setViewportView(table);
      buttonPanel = new JPanel();
      buttonPanel.setBorder(null);
      getContentPane().add(buttonPanel, STRINGS[39]);
      buttonPanel.setLayout(new MigLayout(STRINGS[4], STRINGS[36], STRINGS[30]));
      JPanel panel = new JPanel();
      buttonPanel.add(panel, STRINGS[19]);
      panel.setLayout(new MigLayout(STRINGS[52], STRINGS[54], STRINGS[55]));
      JButton closeButton = new JButton(STRINGS[21]);
      closeButton.setActionCommand(STRINGS[13]);
      // Icons are requested at size 16.
      closeButton.setIcon(IconLoader.loadIcon(STRINGS[33], STRINGS[14], 0x10 + 0));
      closeButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            hideWindow();
         }

      });
      panel.add(closeButton, STRINGS[2]);
      exportButton = new JButton(STRINGS[40]);
      exportButton.setFont(new Font(STRINGS[50], Font.BOLD, 0xB + 0));
      exportButton.setActionCommand(STRINGS[1]);
      exportButton.setIcon(IconLoader.loadIcon(STRINGS[49], STRINGS[26], 0x10 + 0));
      exportButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            exportData();
         }

      });
      // As the root pane's default button, Enter in the window starts an export.
      getRootPane().setDefaultButton(exportButton);
      panel.add(exportButton, STRINGS[59]);
   }

   /**
    * Fills the table from the Feature and Edition enums and creates one check box per edition.
    * Calling it a second time adds another set of boxes to the panel.
    */
   final void populateTable()
   {
      Edition[] allEditions = Edition.values();
      DefaultTableModel model = new DefaultTableModel(0, 0);
      columnBoxes = new JCheckBox[Edition.values().length + 1 + 1];
      String[] options = AppSettings.getOptions();
      // Tracks the table column index: it is bumped to 1 after the name column, then again in the
      // loop, so the first edition lands at column 2.
      int selectedEditionsIndex = 0;
      model.addColumn(STRINGS[22]);
      selectedEditionsIndex++;
      Edition[] defaultEditions = new Edition[]
      { Edition.DISCOVERPLUS, Edition.STANDARD, Edition.EXPERT, Edition.EDFAVANCEE };
      model.addColumn(STRINGS[37]);
      for (Edition edition : allEditions)
      {
         selectedEditionsIndex++;
         boolean selected = false;
         // A box starts ticked only when settings exist and the edition is one of the four
         // defaults; with no settings, every edition starts unticked.
         if (options != null)
         {

            for (Edition prefEdition : defaultEditions)
            {
               if (edition.equals(prefEdition))
               {
                  selected = true;
               }
            }

         }

         columnBoxes[selectedEditionsIndex] = new JCheckBox(edition.getLabel());
         columnBoxes[selectedEditionsIndex].setSelected(selected);
         // The listener receives the same index, so it can address both this box and the matching
         // table column.
         columnBoxes[selectedEditionsIndex].addActionListener(new ColumnToggleListener(this, selectedEditionsIndex));
         checkBoxPanel.add(columnBoxes[selectedEditionsIndex]);
         model.addColumn(edition.getLabel());
      }

      // Reused for every row; each feature resets i to 0 and overwrites all slots before addRow.
      String[] objects = new String[Edition.values().length + 1 + 1];

      for (Feature feature : Feature.values())
      {
         int i = 0;
         objects[i++] = feature.getName();
         objects[i++] = feature.getDescription();
         for (Edition edition : Edition.values())
         {
            // isEnabled is answered for the edition last set here, so this call must come before
            // the check below.
            ColumnRegistry.setEdition(edition);
            if (edition.equals(Edition.EXPERT))
            {
               if (feature == Feature.ExportFormat_STEP)
               {
                  System.out.println(true);
               }
            }
            objects[i++] = (feature.isEnabled() ? STRINGS[44] : "");
         }

         model.addRow(objects);
      }

      table.setModel(model);

       // Name column: 100 to 200 pixels wide, 150 preferred; description column: 150 to 250
       // pixels, 200 preferred.
       TableColumn column1 = table.getColumnModel().getColumn(0);
       column1.setMinWidth(0x64 + 0);
       column1.setMaxWidth(0xC8 + 0);
       column1.setPreferredWidth(0x96 + 0);

       TableColumn column2 = table.getColumnModel().getColumn(1);
       column2.setMinWidth(0x96 + 0);
       column2.setMaxWidth(0xFA + 0);
       column2.setPreferredWidth(0xC8 + 0);

      // Edition columns run from 2 to editions+1. Each is 70 to 100 pixels wide, or zero if its
      // box is unticked.
      for (int i = 0x1 + 0x1; i < Edition.values().length + 0x1 + 0x1; i++)
      {
         
            setColumnWidths(i, 0x46 + 0, 0x64 + 0);
         
      }

      exportButton.setEnabled(true);
      frame.validate();
      frame.toFront();
   }

   /**
    * Applies the given width range to column i, or zero width when its check box is unticked. A
    * missing box or an out-of-range index only prints a message.
    */
   private void setColumnWidths(int i, int minWidth, int maxWidth)
   {

      JCheckBox checkBox = columnBoxes[i];
      if (checkBox == null)
      {
         System.err.println(STRINGS[56] + i);
         return;
      }
      if (i > table.getColumnModel().getColumnCount())
      {
         System.err.println(STRINGS[16] + i);
         return;
      }
      TableColumn column = table.getColumnModel().getColumn(i);
      // Zero width hides the column, but it stays in the column model, so getColumnCount and
      // saveCsv still include it.
      if (!columnBoxes[i].isSelected())
      {
         minWidth = maxWidth = 0;
      }
      column.setMinWidth(minWidth);
      column.setMaxWidth(maxWidth);
      column.setPreferredWidth(minWidth);
      frame.validate();
   }

   private void refreshColumn(int columnIndex, boolean visible)
   {
      TableColumn column = table.getColumnModel().getColumn(columnIndex);
      boolean selected = columnBoxes[columnIndex].isSelected();

      frame.validate();
   }

   /**
    * The result of saveCsv is not used; a cancelled or failed save leaves the window as it is.
    */
   private void exportData()
   {

      saveCsv();
   }

   /**
    * Hides rather than disposes, so the same frame and table can be shown again.
    */
   final void hideWindow()
   {
      status = 2;
      setVisible(false);
   }

   /**
    * Builds the grid straight from the enums rather than from a table. selectCols holds edition
    * labels; an empty list means every edition.
    */
   public static void writeSelectedColumns(String filename, ArrayList<String> selectCols) throws FileNotFoundException, IllegalArgumentException
   {
      File file = new File(filename);
      // The PrintWriter creates or truncates the file before any key is checked, so a rejected key
      // leaves an empty file. The writer is closed by try-with-resources.
      try (PrintWriter writer = new PrintWriter(file))
      {
         // Filled in the order of selectCols; unused trailing slots stay null, and both loops
         // below stop at the first null.
         Edition[] selectedEditions = new Edition[Edition.values().length];
         if (!selectCols.isEmpty())
         {
            int selected = 0;
            int keyCount = 0;
            for (String key : selectCols)
            {
               for (Edition e : Edition.values())
               {
                  if (key.equals(e.getLabel()))
                  {
                     selectedEditions[selected++] = e;
                     break;
                  }

               }

               // every key must have matched exactly one edition
               if (++keyCount != selected)
               {
                  throw new IllegalArgumentException(key + STRINGS[20]);
               }
            }


         }
         else
         {
            selectedEditions = Edition.values();
         }

         // Header row: a fixed first cell, then separator plus each label, ending with a trailing
         // separator; data rows follow the same shape.
         StringBuilder sb = new StringBuilder(STRINGS[46]);
         String separator = ";";
         for (Edition e : selectedEditions)
         {
            if (e == null)
            {
               break;
            }
            sb.append(separator + e.getLabel());
         }

         sb.append(separator);
         writer.println(sb.toString());
         for (Feature ft : Feature.values())
         {

            sb = new StringBuilder("");
            sb.append(ft.getName() + separator + ft.getDescription());

            for (Edition e : selectedEditions)
            {
               if (e == null)
               {
                  break;
               }

               // Sets the edition before isEnabled, as in populateTable.
               ColumnRegistry.setEdition(e);

               String field = ft.isEnabled() ? STRINGS[43] : "";
               sb.append(separator + field);
            }


            sb.append(separator);
            writer.println(sb.toString());
         }

      }


   }

   /**
    * When the first argument matches the batch switch, the grid goes straight to the file named by
    * the second argument and no window opens.
    */
   public static void main(String[] args)
   {
      String[] options = AppSettings.getOptions();
      int argInitial = 0;
      if (args.length > 0)
      {
         if (args[0].equals(STRINGS[34]))
         {
            argInitial++;

            if (args.length < 2)
            {
               throw new IllegalArgumentException(STRINGS[42]);
            }

            String filename = args[argInitial];

            ArrayList<String> columns = new ArrayList<>();
            // Extra arguments are upper-cased and de-duplicated, but only when settings exist;
            // otherwise the list stays empty and every edition is written. Matching is
            // case-sensitive, so only labels that are entirely upper case can match.
            for (int i = 0; options != null && i + 0x2 < args.length; i++)
            {
               if (!columns.contains(args[i + 0x2].toUpperCase()))
               {
                  columns.add(args[i + 0x2].toUpperCase());
               }
            }

            try
            {
               writeSelectedColumns(filename, columns);
               System.out.println(STRINGS[27] + filename);
            }
            catch (FileNotFoundException e)
            {
               System.err.println(STRINGS[53] + filename);
            }
            catch (IllegalArgumentException e)
            {
               System.err.println(e.getMessage());
            }

            // In batch mode main never reaches the look-and-feel setup or the UI.
            return;
         }

      }


      Properties props = new Properties();
      props.put(STRINGS[29], "");
      props.put(STRINGS[35], STRINGS[48]);
      props.put(STRINGS[18], STRINGS[6]);
      props.put(STRINGS[10], STRINGS[6]);
      props.put(STRINGS[25], STRINGS[5]);
      props.put(STRINGS[9], STRINGS[3]);
      props.put(STRINGS[11], STRINGS[8]);

      try
      {
         // The theme properties must be set before the look and feel is installed. Any failure is
         // only logged, and Swing keeps its default look.
         AluminiumLookAndFeel.setTheme(props);
         UIManager.setLookAndFeel(STRINGS[41]);
      }
      catch (Exception ex)
      {
         Log.logger.debug(Log.getStackTrace(ex));
      }

      EventQueue.invokeLater(new MainStarter());

   }

   /**
    * Returns null when the dialog is not approved. Otherwise it returns the chosen file, with ext
    * appended when the name's extension does not equal ext ignoring case.
    */
   private File chooseFile(Path dir, String defaultName, String ext)
   {

      File defaultFile = dir.resolve(defaultName + ext).toFile();
      FileChooser fc = new FileChooser(dir.toFile());
      fc.setDialogTitle(Messages2.getString(STRINGS[47]));
      fc.setMultiSelectionEnabled(false);
      fc.setAcceptAllFileFilterUsed(false);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setSelectedFile(defaultFile);
      File file = null;
      int returnVal = fc.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         file = fc.getSelectedFile();
         String extension = FilenameUtils.getExtension(file.getName());
         boolean startsWith = extension.equalsIgnoreCase(ext);
         if (!startsWith)
         {
            file = new File(file + ext);
         }
      }
      return file;
   }

   private boolean saveCsv()
   {

      // The dialog starts in the directory given by a system property, with a fixed default name.
      Path dir = Paths.get(System.getProperty(STRINGS[23]));
      String defaultName = STRINGS[58];
      File defaultFile = chooseFile(dir, defaultName, STRINGS[17]);
      if (defaultFile == null)
      {
         return false;
      }
      boolean deleted = false;
      if (defaultFile.exists())
      {
         // Any answer other than Cancel goes ahead, including closing the dialog, which returns
         // CLOSED_OPTION.
         int ds = JOptionPane.showConfirmDialog(this, STRINGS[24], STRINGS[15], JOptionPane.OK_CANCEL_OPTION);
         if (ds != JOptionPane.CANCEL_OPTION)
         {
            try
            {
               deleted = defaultFile.delete();
            }
            catch (Exception ex)
            {
               deleted = false;
            }

         }
         else
         {
            return false;
         }

      }
      else
      {
         // A file that does not exist needs no delete, so it counts as cleared.
         deleted = true;
      }

      // A file that exists but could not be deleted falls through to the error dialog.
      if (deleted)
      {
         try
         {
            FileWriter fileWriter = new FileWriter(defaultFile, false);
            PrintWriter pw = new PrintWriter(fileWriter);
            String separator = ";";
            int rowCount = table.getRowCount();
            int colCount = table.getColumnCount();
            Object[] columnNames = new Object[table.getColumnCount()];
            Object[] data = new Object[table.getRowCount()];
            StringBuilder sbLine = new StringBuilder();

            // One line of table column names, each followed by the separator, then one line per
            // row in the same shape; zero-width edition columns are written too.
            for (int col = 0; col < colCount; col++)
            {
               sbLine.append(table.getColumnName(col) + separator);
            }

            pw.println(sbLine);

            for (int row = 0; row < table.getRowCount(); row++)
            {
               sbLine = new StringBuilder();
               for (int column = 0; column < colCount; column++)
               {
                  // Cells are cast to String because populateTable only stores Strings.
                  sbLine.append((String) table.getValueAt(row, column) + separator);
               }

               pw.println(sbLine);
            }


            // Closing the PrintWriter already closes the FileWriter beneath it, so the second
            // close has no further effect. An IOException is logged and reported as false.
            pw.close();
            fileWriter.close();
            return true;
         }
         catch (IOException e)
         {
            Log.logger.debug(Log.getStackTrace(e));
            return false;
         }

      }
      else
      {
         JOptionPane.showMessageDialog(this, STRINGS[38] + defaultName + STRINGS[32], STRINGS[51], JOptionPane.ERROR_MESSAGE);
         return false;
      }

   }
}
