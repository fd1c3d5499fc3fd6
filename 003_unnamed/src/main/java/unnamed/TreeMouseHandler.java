/*
 * Mouse listener for the tree table in the dialog built by ActionCommands.showChooser, where only
 * mousePressed does any work. A press first clears the check mark on every row except the selected
 * one. A left click in column 1 on a Tag flips its mark and stores a confirm action on the dialog,
 * which attaches or detaches the directory held in node. A BaseNode2 in that column gets an
 * information message instead. A right click builds and commits an ActionContext at the press
 * position.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

class TreeMouseHandler implements MouseListener {

    private final JXTreeTable table;
    /**
     * node is the directory being edited. owner is the item it was attached to when the dialog
     * opened, and may be null. model is the session that is notified after a change.
     */
    private final Bond node;
    private final Project3 model;
    private final Tag owner;
    private final TreeTableDialog dialog;
    private static final String[] messages;
    static {
        // Same chunk scheme as the table in ActionCommands, but with a single pool, key 42 and a
        // first chunk length of 11, filling two strings.
        String[] temp = new String[2];
        int message = 0;
        String tempStr = "";
        int i, strLen = tempStr.length();
        char c = 11;
        i = -1;
        while (true) {
            int fi = 42;
            i++;
            if (tempStr.isEmpty()) break;
            String tempStr2 = tempStr.substring(i, i + c);
            char data[] = tempStr2.toCharArray();
            int len = data.length;
            int j = 0;
            do {
                data[j] ^= (fi ^ switch (j % 7) {
                    case 0 -> 54;
                    case 1 -> 36;
                    case 2 -> 24;
                    case 3 -> 68;
                    case 4 -> 14;
                    case 5 -> 80;
                    default -> 124;
                });
                j++;
            } while (len > j);
            tempStr2 = new String(data);
            temp[message++] = tempStr2.intern();
            i += c;
            if (i < strLen) {c = tempStr.charAt(i);} else {break;}
        }
        messages = temp;
    }

    TreeMouseHandler(JXTreeTable table, Bond node, Project3 model, Tag owner,
                            TreeTableDialog dialog) {
        this.table = table;
        this.node = node;
        this.model = model;
        this.owner = owner;
        this.dialog = dialog;
    }

   @Override
   public void mouseReleased(MouseEvent e) {
   }
   @Override
   public void mousePressed(MouseEvent e) {
       final String[] ARM_FIVE = GroupNode.getSharedStrings();
       Elements.PointF point =  new Elements.PointF(e.getX(), e.getY());
       // The selection is read before the loop, so it is whatever row and column the JXTreeTable
       // selected on this press.
       int selected = table.getSelectedRow();
       int column= table.getSelectedColumn();
       // with shared strings present the first row is cleared before the bound check
       for (int row = 0; (row == 0 && ARM_FIVE != null) || table.getRowCount() > row; row++) {
           if (row != selected) {
               TreePath path = table.getPathForRow(row);
               ViewNode panel = (ViewNode) path.getLastPathComponent();
               panel.setChecked(false);
           }
       }
       // The selected row's node carries the item. A row whose user object is null ends the
       // handling with no action.
       TreePath path = table.getPathForRow(selected);
       ViewNode panel = (ViewNode) path.getLastPathComponent();
       ItemNode itemNode = (ItemNode) panel.getUserObject();
       if (itemNode == null) {
           return;
       }
       switch (e.getButton()) {
           case MouseEvent.BUTTON1:
               List<Tag> entries = new ArrayList<>();
               ChangeEvent2 command = null;
               Tag associatedEntry = null;
               int indicator = 0;
               
               if (column == 1) {
                   if (itemNode instanceof Tag) {
                       // Column 1 holds the checked flag as a Boolean. The mark flips on screen at
                       // once, but the model change waits until the dialog runs its confirm
                       // action.
                       Object value = table.getValueAt(selected, column);
                       
                       boolean  isChecked = (Boolean) value;
                       panel.setChecked(!isChecked);
   
                       // attach or detach the directory and refresh the affected entries
                       dialog.setConfirmAction(() -> {
                           String[] FLAG = GroupNode.getSharedStrings();
                           // isChecked is the state before the click. Unchecked means attach the
                           // directory and bind the item to it. Checked means touch the directory
                           // and unbind the item.
                           if (!isChecked) {
                               node.attach((Attachable) itemNode);
                               itemNode.bindTo(node);
                               if (FLAG != null) {
                                   node.touch();
                                   itemNode.unbind(node);
                               }
                           } else {
                               node.touch();
                               itemNode.unbind(node);
                           }
                           model.notifyChanged(node);
                           // When the dialog opened with an already attached item, that item is
                           // unbound from the directory and re-registered. The clicked item is
                           // registered afterwards in every case.
                           if (owner != null) {
                               owner.unbind(node);
                               model.registerItem(owner);
                           }
                           model.registerItem((Tag) itemNode);
                       });
   
                       if (ARM_FIVE == null) {
                           return;
                       }
                   }
                   
                   if (itemNode instanceof BaseNode2) {
                        new JOptionPane();
                        JOptionPane.showMessageDialog(dialog,
                           messages[1],
                           messages[0],
                           JOptionPane.INFORMATION_MESSAGE);
                        if (ARM_FIVE != null) {
                            break;
                        }
                        return;
                    }
                }
               return;
           case MouseEvent.BUTTON3:
               break;
           default:
               return;
       }
       // Reached after a right click, and after the break taken for a BaseNode2 message. The
       // context is placed at the press coordinates, truncated to whole pixels.
       new ActionContext(e.getComponent(), itemNode, (int) point.x, (int) point.y).commit();
   }
    @Override
    public void mouseExited(MouseEvent e) {
    }
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseClicked(MouseEvent e) {
    }
}
