package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

    class TableMouseHandler implements MouseListener {

        private static final String[] strings;
        static {
            String[] strs = new String[28];
            int count = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            char partLength = '\u000f';
            int offset = -1;
            int key = 73;
            boolean lastBlock = false;
            for (; ; ) {
                offset++;
                if (encoded.isEmpty()) break;
                char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 40;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                strs[count++] = new String(chars).intern();
                offset += partLength;
                if (offset < encodedLength) {
                    // each following part starts with its own length
                    partLength = encoded.charAt(offset);
                    continue;
                }
                if (lastBlock)
                    break;
                // switch to the second encoded block
                encoded = "";
                encodedLength = encoded.length();
                partLength = '\u0007';
                offset = -1;
                key = 31;
                lastBlock = true;
            }
            strings = strs;
        }


    final WaypointFrame view;

    TableMouseHandler(WaypointFrame view) {
        this.view = view;
    }


    @Override
    public void mousePressed(MouseEvent e) {


        int flag = EntryTableFrame.getFlag();

        geometry.MousePoint thePoint = new geometry.MousePoint((e.getX()), (e.getY()));


        switch (e.getButton()) {
            //left click
            case MouseEvent.BUTTON1:
                if (flag == 0)
                    break;
                return;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }

        final int currentRow = view.table.rowAtPoint(e.getPoint());
        final int currentCol = view.table.columnAtPoint(e.getPoint());
        final Atom currentAtom = view.route.atomList.get(currentRow);

        if (currentCol == view.columnIndex.get(strings[2])) {

            if (JOptionPane.showConfirmDialog(view, strings[19], strings[13], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                //yes option
                view.tableModel.removeRow(currentRow);
                view.route.removeAtom(currentAtom);
                int i = 0;
                for (Object item : view.route.getAtoms()) {
                    Atom atom = (Atom) item;
                    atom.setIndex(i);
                    atom.setName(strings[21] + i);
                    view.tableModel.setValueAt(i, i, 0);
                    i++;

                }

                if (flag != 0)
                    return;
            } else {
                return;
            }
        }


        if (currentCol == view.columnIndex.get(strings[7])) {

            final JFrame theFrame = new JFrame(strings[16]);
            final JPanel tabbedPane = new JPanel();
            final JPanel fixedPane = new JPanel();
            tabbedPane.add(fixedPane, strings[9]);
            fixedPane.setLayout(new MigLayout("", strings[14], strings[0]));
            fixedPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[6], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            final JLabel timeLabel = new JLabel(strings[18]);
            fixedPane.add(timeLabel, strings[5]);
            final long timeToPass = currentAtom.getTime();
            LengthUnit2 theUnit = TimeFormat.largestUnit(timeToPass);
            double theTime = (timeToPass / (LengthUnit2.toBaseUnits(1, theUnit)));
            final JTextField textField = new JTextField();
            textField.setText(theTime + "");
            fixedPane.add(textField, strings[22]);
            textField.setColumns(10);
            final JComboBox<LengthUnit2> timeUnitComboBox = new JComboBox<>(LengthUnit2.values());
            timeUnitComboBox.setSelectedItem(theUnit);
            fixedPane.add(timeUnitComboBox, strings[1]);

            final String[] timeChangeTypes = new String[]{strings[25], strings[12], strings[26]};
            final JComboBox<String> optionComboBox = new JComboBox<>(timeChangeTypes);
            fixedPane.add(optionComboBox, strings[15]);
            final JPanel buttonPane = new JPanel();
            tabbedPane.add(buttonPane, strings[11]);
            final JButton okButton = new JButton(strings[27]);
            okButton.addActionListener(e22 -> {
                int flagInvoke = EntryTableFrame.getFlag();
                long theTime2 = (long) (LengthUnit2.toBaseUnits(Double.parseDouble(textField.getText()), (LengthUnit2) timeUnitComboBox.getSelectedItem()));
                String option = (String) optionComboBox.getSelectedItem();
                long newTime = 0L;
                if (option.equals(strings[3])) {
                    newTime = theTime2;
                    if (flagInvoke != 0) {
                        currentAtom.setTime(newTime);
                        view.tableModel.setValueAt(TimeFormat.formatDuration(newTime), currentRow, currentCol);
                        theFrame.setVisible(false);
                        return;
                    }
                }
                if (option.equals(strings[10])) {
                    newTime = currentAtom.getTime() + theTime2;
                    if (flagInvoke != 0) {
                        currentAtom.setTime(newTime);
                        view.tableModel.setValueAt(TimeFormat.formatDuration(newTime), currentRow, currentCol);
                        theFrame.setVisible(false);
                        return;
                    }
                }
                if (option.equals(strings[20])) {
                    newTime = currentAtom.getTime() - theTime2;
                }
                currentAtom.setTime(newTime);
                view.tableModel.setValueAt(TimeFormat.formatDuration(newTime), currentRow, currentCol);
                theFrame.setVisible(false);

            });
            buttonPane.setLayout(new MigLayout("", strings[17], strings[8]));
            buttonPane.add(okButton, strings[23]);
            final JButton cancelButton = new JButton(strings[4]);
            cancelButton.addActionListener(e2 -> theFrame.setVisible(false));
            buttonPane.add(cancelButton, strings[24]);
            theFrame.setAlwaysOnTop(true);
            theFrame.setBounds(100, 100, 450, 200);
            theFrame.add(tabbedPane);
            theFrame.setLocationRelativeTo(null);
            theFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            theFrame.setVisible(true);
        }


    }
    @Override
    public void mouseReleased(MouseEvent e) {

    }
    @Override
    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {

    }


    @Override
    public void mouseExited(MouseEvent arg0) {

    }

}
