/*
 * Static Swing actions on an ItemGroup2 for a MainFrame or Project3. They delete the group after
 * reference checks and confirmation, remove it through a selection, export it to a file, and open
 * its detail and property dialogs. Dialog texts, titles, the export suffix and the writeTo
 * arguments all come from the static strings table, indexed by position.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

public class LayoutCommands
{
  /**
   * Shows an information message and stops when findReferences(target, true, false) finds
   * anything. Otherwise it asks once, and if findReferences(target, false, false) finds references
   * it asks a second time, naming the target, before removeGroup runs. Declining either prompt
   * leaves the group in place.
   */
  public static void confirmDelete(MainFrame owner, ItemGroup2 target)
  {
    Project3 controller = owner.getController();

    if (controller.findReferences(target, true, false).size() > 0)
    {
      JOptionPane messenger = new JOptionPane();

      messenger.showMessageDialog(owner,
        LayoutCommands.strings[3], LayoutCommands.strings[2], JOptionPane.INFORMATION_MESSAGE);

      return;
    }

    if (JOptionPane.showConfirmDialog(owner,
      LayoutCommands.strings[12], LayoutCommands.strings[8], JOptionPane.YES_NO_OPTION)
      == JOptionPane.YES_OPTION)
    {
      if (controller.findReferences(target, false, false).size() > 0)
      {
        //confirm unconstrained delete
        String rootName = target.getName();

        if (JOptionPane.showConfirmDialog(owner,
          LayoutCommands.strings[13] + rootName + LayoutCommands.strings[15],
          LayoutCommands.strings[6], JOptionPane.YES_NO_OPTION)
          != JOptionPane.YES_OPTION)
        {
          return;
        }
      }

      controller.removeGroup(target);
    }
  }

  /**
   * Removes the target with no prompt or reference check, by wrapping it in a selection and
   * passing that to removeSelection.
   */
  public static void deleteItem(Project3 controller, ItemGroup2 target)
  {
    EventTargeter selection = controller.createSelection(target);

    controller.removeSelection(selection, true);
  }

  public static void exportItem(MainFrame owner, ItemGroup2 root)
  {
    FileChooser theChooser = new FileChooser();
    theChooser.setDialogTitle(Messages.format(LayoutCommands.strings[9]));
    theChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    theChooser.setAcceptAllFileFilterUsed(false);

    theChooser.addChoosableFileFilter(MainFrame.exportFilter);
    theChooser.setFileFilter(MainFrame.exportFilter);

    // The suggested file is named after the group and resolved against the working directory by
    // getAbsoluteFile.
    File wrapper = new File(root.getName());
    theChooser.setSelectedFile(wrapper.getAbsoluteFile());

    int returnVal = theChooser.showDialog(owner, Messages.format(LayoutCommands.strings[4]));

    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      // The suffix from strings[7] is appended to the chosen path unconditionally.
      String outputPath = theChooser.getSelectedFile().getAbsolutePath() +
        LayoutCommands.strings[7];

      try
      {
        // Try-with-resources closes the stream even when writeTo throws. Any exception, including
        // a failure to open the file, is logged rather than shown to the user, and the chooser is
        // made visible again whether or not the export succeeded.
        try (FileOutputStream fileWriter = new FileOutputStream(outputPath))
        {
          root.writeTo(new OutputSink(fileWriter),
            LayoutCommands.strings[5],
            LayoutCommands.strings[11],
            null, false, null);

          System.out.println(LayoutCommands.strings[1]);
        }
      }
      catch (Exception e)
      {
        Logger logger = AppLog.logger;
        String what = AppLog.describe(e);
        logger.error(LayoutCommands.strings[0] + what);
      }
      theChooser.setVisible(true);
    }
  }

  public static void openDetailsDialog(Project3 controller, ItemGroup2 target)
  {
    EntryTableFrame dialog = new EntryTableFrame(controller, target);
    dialog.setVisible(true);
    dialog.pack();
  }

  public static void openPropertiesDialog(MainFrame owner, ItemGroup2 target)
  {
    Project3 controller = owner.getController();

    // Uses the flag pair (true, true), unlike either check in confirmDelete, and refuses with a
    // message if any reference is found; otherwise it opens WaypointFrame for the target.
    if (controller.findReferences(target, true, true).size() > 0)
    {
      JOptionPane messenger = new JOptionPane();
      messenger.showMessageDialog(owner,
        LayoutCommands.strings[14], LayoutCommands.strings[10], JOptionPane.INFORMATION_MESSAGE);

      return;
    }

    WaypointFrame dialog = new WaypointFrame(controller, target);
    dialog.setVisible(true);
    dialog.pack();
  }

  /**
   * Holds sixteen texts, filled by the same segment scheme as in DocumentModel but with its own
   * keys, mask cycle and first segment lengths.
   */
  private static final String[] strings;
  static
  {
    String[] decoded = new String[16];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\u001f';
    int key = 112;
    boolean lastBlock = false;
    int pos = -1;

    // each block holds length-prefixed segments, xor-masked with the key and a 7-step cycle
    while (true)
    {
      pos++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 125; break;
          case 1: mask = 6; break;
          case 2: mask = 117; break;
          case 3: mask = 61; break;
          case 4: mask = 20; break;
          case 5: mask = 101; break;
          default: mask = 104; break;
        }
        // For example, at index 0 with key 112 the xor value is 112 ^ 125 = 13, and at index 7 the
        // cycle returns to mask 125.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);

      decoded[count++] = new String(chars).intern();

      pos += segmentLength;
      if (pos < dataLength)
      {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      // The second block starts with its own first segment length and key, and lastBlock ends the
      // loop after it.
      segmentLength = 'P';
      key = 118;
      lastBlock = true;
      pos = -1;
    }
    strings = decoded;
  }
}
