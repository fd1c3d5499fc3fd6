package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

public class BatchConvertFrame extends JFrame
{
    private JButton openButton;
    private JButton convertButton;
    ImageCodec loader;
    private JScrollPane scrollPane;
    static final String[] strings;
    
    static {
        final String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 67;
        boolean secondPart = false;
        final int[] mask = {12, 2, 41, 32, 105, 76, 9};
        // entries are length-prefixed chunks, each character XOR-ed with the part key and a rotating mask
        while (true) {
            position++;
            if (data.isEmpty()) break;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0017';
            position = -1;
            key = 30;
            secondPart = true;
        }
        strings = decoded;
    }
    
    public BatchConvertFrame() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        this.loader = new ImageCodec();
        this.openButton = this.createSecondButton();
        this.convertButton = this.createFirstButton();
        final JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.add(this.openButton);
        toolBar.add(this.convertButton);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(toolBar, BatchConvertFrame.strings[8]);
        this.scrollPane = new JScrollPane(ImageCodec.log);
        this.getContentPane().add(this.scrollPane, BatchConvertFrame.strings[6]);
        this.pack();
    }
    
    private JButton createButton(final String s, final String text, final ActionListener actionListener) {
        final JButton button = new JButton(s);
        button.setToolTipText(text);
        button.addActionListener(actionListener);
        return button;
    }
    
    private JButton createFirstButton() {
        final String[] strings = BatchConvertFrame.strings;
        return this.createButton(strings[3], strings[7], actionEvent -> this.runChooser(actionEvent, Messages.get(strings[13]), strings[0], strings[12]));
    }
    
    private JButton createSecondButton() {
        final String[] strings = BatchConvertFrame.strings;
        return this.createButton(strings[4], strings[10], actionEvent -> this.runChooser(actionEvent, Messages.get(strings[14]), strings[11], strings[5]));
    }
    
    private void runChooser(final ActionEvent actionEvent, final String dialogTitle, final String currentDirectory, final String s) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setCurrentDirectory(new File(currentDirectory));
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showDialog(this, BatchConvertFrame.strings[9]) == JFileChooser.APPROVE_OPTION) {
            new BatchConvertWorker(this, fileChooser, s).execute();
        }
    }
    
    public static void main(final String[] array) {
        AppLog.init(BatchConvertFrame.strings[2]);
        final BatchConvertFrame batchConvertFrame = new BatchConvertFrame();
        batchConvertFrame.setTitle(BatchConvertFrame.strings[1]);
        batchConvertFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        batchConvertFrame.setSize(new Dimension(500, 300));
        batchConvertFrame.setVisible(true);
    }
}
