/*
 * Static entry points, each called with the main frame, that open dialogs, confirmations, export
 * and print views for a Bond or a Schedule. Most of them first check whether the Bond, or the
 * Schedule's owner cast to Bond, is read-only, and then show an information message instead of
 * acting. The project state comes from the frame's getController and is changed only after the
 * user confirms or the dialog takes over. Every visible string is read from TEXTS, which the
 * static initializer fills before any method can run.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JFileChooser;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTreeTable;

public class DialogActions
{
  public static void showTreeDialog(MainFrame q, Bond bond)
  {
    Project3 session = q.getController();
    if (bond.isReadOnly())
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, TEXTS[8], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Builds a three-level tree: a root, one node per active group, and one node per enabled tag
    // under it. A group with no enabled tags still gets a node.
    ViewNode root = new ViewNode(new RootNode(), false, false);
    TreeModel treeModel = new TreeModel(root);
    ViewNode node = treeModel.getRootNode();
    Tag selectedTag = null;
    boolean selected;
    for (int i = 0; i < session.getGroups().size(); i++)
    {
      BaseNode2 baseNode2 = session.getGroups().get(i);
      if (baseNode2.isActive())
      {
        ViewNode child1 = new ViewNode(baseNode2, false, false);
        for (int j = 0; j < baseNode2.getTags().size(); j++)
        {
          Tag tag = baseNode2.getTags().get(j);
          if (tag.isEnabled())
          {
            // A tag node is marked selected when the bond is one of its members. If several tags
            // match, selectedTag keeps the last one found.
            selected = tag.getMembers().contains(bond);
            if (selected) {
              selectedTag = tag;
            }
            ViewNode child2 = new ViewNode(tag, selected, true);
            child1.getChildren().add(child2);
          }
        }
        node.getChildren().add(child1);
      }
    }
    String title = TEXTS[17];
    // Falls back to no parent window when no Application instance exists.
    JFrame mainWindow = Application.getInstance() != null ? Application.getInstance().getFrame() : null;
    TreeTableDialog dlg = new TreeTableDialog(mainWindow, treeModel, title);
    JXTreeTable treeTable = dlg.getTreeTable();
    // The mouse handler gets the bond, the session, the preselected tag and the dialog, so it can
    // act on clicks in the tree.
    treeTable.addMouseListener(new TreeMouseHandler(treeTable, bond, session, selectedTag, dlg));
    dlg.setAlwaysOnTop(true);
    dlg.setVisible(true);
  }
  
  public static void openEditor(MainFrame mainWindow, Bond bond)
  {
    Project3 session = mainWindow.getController();
    if (bond.isReadOnly())
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(mainWindow, TEXTS[28], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    new TimeEntryDialog(session, bond);
  }
  
  public static void applyAction(MainFrame q, Schedule dragAction)
  {
    Project3 session = q.getController();
    ChangeEvent2 selectedItem = dragAction.getResource();
    // For AudioSettings the change is always passed to the event bus, and it is applied only if a
    // document is active. For a Group nothing happens without an active document.
    if ((selectedItem instanceof AudioSettings))
    {
      session.getEventBus().handleChange(selectedItem);
      if (session.getEventBus().getActiveDocument() != null) {
        session.getEventBus().applyGroupItem((AudioSettings)selectedItem, session.getEventBus().getActiveDocument(), null);
      }
    }
    else if (((selectedItem instanceof Group)) && (session.getEventBus().getActiveDocument() != null))
    {
      session.getEventBus().applyBalance((Group)selectedItem, session.getEventBus().getActiveDocument(), null);
    }
  }
  
  public static void showEditDialog(MainFrame q, Bond bond)
  {
    // Read-only bonds get an information message instead of the edit dialog.
    if (!bond.isReadOnly())
    {
      CameraSequenceDialog dlg = new CameraSequenceDialog(TEXTS[23], q, bond);
      q.getController().addDialog(dlg);
      dlg.setVisible(true);
      dlg.pack();
    }
    else
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, TEXTS[7], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  public static void showCreateDialog(MainFrame q, Schedule ev)
  {
    Project3 session = q.getController();
    // The schedule's owner is cast to Bond, so any other owner type throws ClassCastException
    // here.
    Bond t = (Bond)ev.getOwner();
    if (!t.isReadOnly())
    {
      CreateDialog dlg = new CreateDialog(TEXTS[10], q, ev);
      q.getController().addDialog(dlg);
      session.addDialog(dlg);
      dlg.setVisible(true);
      dlg.pack();
    }
    else
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, TEXTS[3], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  public static void confirmRemove(MainFrame q, Schedule ev)
  {
    Project3 session = q.getController();
    Bond t = (Bond)ev.getOwner();
    if (t.isReadOnly())
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, TEXTS[4], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // The task is removed only on an explicit YES. NO or closing the dialog leaves it unchanged.
    if (JOptionPane.showConfirmDialog(q, TEXTS[5], TEXTS[6], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      session.removeTask(ev);
    }
  }
  
  public static void confirmClear(MainFrame q, Schedule ev)
  {
    Project3 session = q.getController();
    // Unlike removal, clearing does not check whether the owner is read-only, and it runs only on
    // YES.
    if (JOptionPane.showConfirmDialog(q, TEXTS[26], TEXTS[18], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      session.clearTask(ev);
    }
  }
  
  public static void showDetails(MainFrame q, Schedule ev)
  {
    Bond t = (Bond)ev.getOwner();
    SelectionPanel dlg = new SelectionPanel(TEXTS[29], q, ev);
    dlg.setVisible(true);
    dlg.pack();
  }
  
  public static void showEditor(MainFrame q, Schedule ev)
  {
    EventFrame dlg = new EventFrame(TEXTS[0], q, ev);
    dlg.build();
    dlg.setVisible(true);
    dlg.pack();
  }
  
  public static void showSettings(MainFrame q, Schedule ev)
  {
    SettingsDialog2 dlg = new SettingsDialog2(TEXTS[2], q, ev);
    dlg.setVisible(true);
    dlg.pack();
  }
  
  public static void refreshItem(Project3 session, Bond zone)
  {
    // The order matters: the reloaded copy is what gets updated, with the false flag, and then
    // activated.
    Bond updatedZone = (Bond)session.reload((ChartItem)zone);
    session.update(updatedZone, false);
    session.activate(updatedZone);
  }
  
  public static void exportToFile(MainFrame q, Bond zone)
  {
    FileChooser fc = new FileChooser();
    fc.setDialogTitle(Messages.format(TEXTS[24]));
    
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setAcceptAllFileFilterUsed(false);
    fc.addChoosableFileFilter(MainFrame.documentFilter);
    fc.setFileFilter(MainFrame.documentFilter);
    // The bond's name is used as a file relative to the working directory, so the chooser opens
    // with that absolute path preselected.
    File startFile = new File(zone.getName());
    fc.setSelectedFile(startFile.getAbsoluteFile());
    int result = fc.showDialog(q, Messages.format(TEXTS[1]));
    if (result == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      String absolutePath = file.getAbsolutePath();
      // A fixed suffix from TEXTS is appended to whatever path the user chose, even if it already
      // ends in that suffix.
      absolutePath = absolutePath + TEXTS[27];
      // Try-with-resources closes the stream after the export, including when it fails. Any
      // exception is logged and not rethrown.
      try (FileOutputStream fileStream = new FileOutputStream(absolutePath))
      {
        OutputSink writer = new OutputSink(fileStream);
        zone.export(writer, TEXTS[15], TEXTS[21], null, false, null);
        System.out.println(TEXTS[20]);
      }
      catch (Exception e)
      {
        Logger logger = AppLog.LOG;
        String errorMsg = AppLog.describe(e);
        logger.error(TEXTS[16] + errorMsg);
      }
      fc.setVisible(true);
    }
  }
  
  public static void confirmDeleteItem(MainFrame q, Bond zone)
  {
    Project3 session = q.getController();
    if (zone.isReadOnly())
    {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, TEXTS[14], TEXTS[9], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // The bond is removed only after the read-only check passes and the user answers YES.
    if (JOptionPane.showConfirmDialog(q, TEXTS[11], TEXTS[25], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      session.removeBond(zone);
    }
  }
  
  public static void showStatus(MainFrame q, Bond bond, boolean dir)
  {
    // Evaluation uses the controller's current start, end and zoom. The frame is repainted before
    // any message, and a message appears only when the result is not empty.
    String status = q.getSession().evaluate(bond, dir, q.getController().getStart(), q.getController().getEnd(), q.getController().getZoom());
    
    q.repaint();
    if (!CollectionUtils.isEmpty(status)) {
      new JOptionPane();
      JOptionPane.showMessageDialog(q, status, TEXTS[19], JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  public static void scrollToItem(MainFrame q, ChartItem selectedItem)
  {
    PagePanel rootPanel = q.getSecondaryPanel();
    Calendar calendar = rootPanel.getCalendar();
    TimeScale renderContext = rootPanel.getRenderContext();
    TimelineSelection plannerState = rootPanel.getSelection();
    if (selectedItem != null)
    {
      int yPosition = selectedItem.getTop();
      int yAdjustment = ScrollConstants.Y_OFFSET;
      // Places the item about halfway up the frame: with top 900, Y_OFFSET 100 and a frame 600
      // high, the scroll value is 900 - 100 - 300 = 500.
      int scrollTo = yPosition - yAdjustment - q.getHeight() / 2;
      q.getScrollPane().getVerticalScrollBar().setValue(scrollTo);
      calendar.setTime(selectedItem.getStart().getTime());
      // The time unit is derived from the largest unit of the item's duration and stored in the
      // render context before showTime reads it.
      renderContext.unit = TimeConverter.convert(FormHelper.largestUnit(selectedItem.getDuration()));
      // The offset is minus half the visible width, for example -400 when 800 pixels are visible.
      rootPanel.showTime(calendar, renderContext.unit, -renderContext.visibleWidth / 2);
      // The tab index is looked up by a TEXTS key, and intValue throws if that key is missing from
      // the map.
      int intIdent = q.getTabIndexes().get(TEXTS[13]).intValue();
      q.getTabbedPane().setSelectedIndex(intIdent);
      plannerState.focused = selectedItem;
    }
  }
  
  public static void printItem(MainFrame q, Bond zone)
  {
    Project3 session = q.getController();
    
    // The bond is loaded before the panel is built from it.
    session.loadBond(zone);
    PagePanel rootPanel = new PagePanel(q, zone);
    JScrollPane scrollPane = new JScrollPane(rootPanel);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    rootPanel.setScrollPane(scrollPane);
    
    int contentHeight = rootPanel.getContentHeight();
    // The window takes the main frame's width and the panel's full content height, so vertical
    // scrolling covers the rest and horizontal scrolling is off.
    Dimension contentSize = new Dimension(q.getWidth(), contentHeight);
    int zoomStep = MainFrame.scrollUnitIncrement;
    scrollPane.getVerticalScrollBar().setUnitIncrement(zoomStep);
    rootPanel.setPreferredSize(contentSize);
    
    String title = zone.getName();
    JFrame printFrame = new JFrame(TEXTS[12] + title);
    printFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // A TEXTS entry is passed as the layout constraint for the content pane.
    printFrame.getContentPane().add(scrollPane, TEXTS[22]);
    printFrame.setPreferredSize(contentSize);
    printFrame.pack();
    printFrame.setVisible(true);
  }
  
  
  
  private static final String[] TEXTS;
  
  static
  {
    // 30 slots are filled by two calls. The second call starts at the count the first one returns.
    String[] texts = new String[30];
    // The first-length characters are used as numbers: a space is 32 and '4' is 52.
    int count = unpack(texts, 0, "", ' ', 66);
    unpack(texts, count, "", '4', 61);
    TEXTS = texts;
  }
  
  // Splits a packed block into encrypted pieces; every piece after the first is preceded by its length
  private static int unpack(String[] target, int count, String packed, char firstLength, int key)
  {
    int length = packed.length();
    int pieceLength = firstLength;
    // Offset starts at -1, so the first increment points at the first piece. Later increments step
    // past each length character.
    int offset = -1;
    while (true)
    {
      offset++;
      if (packed.isEmpty()) return count;
      target[count++] = decrypt(packed.substring(offset, offset + pieceLength), key);
      offset += pieceLength;
      if (offset >= length) {
        return count;
      }
      // The character right after a piece is read as the next piece's length.
      pieceLength = packed.charAt(offset);
    }
  }
  
  private static String decrypt(String piece, int key)
  {
    char[] chars = piece.toCharArray();
    int index = 0;
    do
    {
      int mask;
      switch (index % 7)
      {
        case 0:
          mask = 93;
          break;
        case 1:
          mask = 80;
          break;
        case 2:
          mask = 98;
          break;
        case 3:
          mask = 6;
          break;
        case 4:
          mask = 73;
          break;
        case 5:
          mask = 95;
          break;
        default:
          mask = 114;
          break;
      }
      // Same scheme as in ContentDockable: each character is XORed with the key XOR a mask chosen
      // by index modulo 7, and the result is interned.
      chars[index] = (char)(chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
}
