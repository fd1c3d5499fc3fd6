package unnamed;

import imaging.ConvertOption;
import imaging.ConvertResult;
import imaging.ImageHolder;
import imaging.ImageOps;
import imaging.ScanMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

public class ImageViewerFrame extends JFrame
{
    private SelectionPanel2 viewer;
    private JButton fileButton;
    private JButton folderButton;
    private JButton exportButton;
    private BufferedImage image;
    private Component currentView;
    private static final String[] strings;
    
    static {
        final String[] decoded = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 26;
        boolean secondPart = false;
        final int[] mask = {79, 41, 22, 79, 8, 74, 1};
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
            key = 44;
            secondPart = true;
        }
        strings = decoded;
    }
    
    public ImageViewerFrame() {
        this.image = null;
        this.currentView = null;
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        BusyLabel busyLabel = null;
        ImageItem imageItem = null;
        this.viewer = new SelectionPanel2(imageItem, busyLabel, true, false);
        this.viewer.getCanvas().getView().setFrontClipPolicy(2);
        this.viewer.getCanvas().getView().setBackClipPolicy(2);
        this.viewer.getCanvas().setBackClipDistance(136.0);
        this.viewer.getCanvas().setFrontClipDistance(0.1);
        this.fileButton = this.createFileButton();
        this.folderButton = this.createFolderButton();
        this.exportButton = this.createExportButton();
        final JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.add(this.fileButton);
        toolBar.add(this.folderButton);
        toolBar.add(this.exportButton);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(ImageViewerFrame.strings[7], toolBar);
        this.getContentPane().add(ImageViewerFrame.strings[35], this.viewer);
        this.currentView = this.viewer;
        this.pack();
    }
    
    private JButton createButton(final String s, final String text, final ActionListener actionListener) {
        final JButton button = new JButton(s);
        button.setToolTipText(text);
        button.addActionListener(actionListener);
        return button;
    }
    
    private JButton createFileButton() {
        final String[] strings = ImageViewerFrame.strings;
        if (System.getenv(strings[19]) != null) {
            return this.createButton(strings[38], strings[5], actionEvent -> this.runChooser(actionEvent, strings[40], strings[36], strings[12]));
        }
        return this.createButton(strings[9], strings[16], actionEvent -> this.runChooser(actionEvent, strings[40], strings[13], strings[12]));
    }
    
    private JButton createFolderButton() {
        final String[] strings = ImageViewerFrame.strings;
        if (System.getenv(strings[19]) != null) {
            return this.createButton(strings[18], strings[31], actionEvent -> this.runChooser(actionEvent, strings[4], strings[37], strings[28]));
        }
        return this.createButton(strings[22], strings[2], actionEvent -> this.runChooser(actionEvent, strings[40], strings[13], strings[28]));
    }
    
    private JButton createExportButton() {
        final String[] strings = ImageViewerFrame.strings;
        if (System.getenv(strings[25]) != null) {
            return this.createButton(strings[23], strings[26], actionEvent -> this.runChooser(actionEvent, Messages.get(strings[29]), strings[36], strings[34]));
        }
        return this.createButton(strings[24], strings[11], actionEvent -> this.runChooser(actionEvent, Messages.get(strings[6]), strings[41], strings[34]));
    }
    
    private void runChooser(final ActionEvent actionEvent, final String dialogTitle, final String currentDirectory, final String anotherString) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setCurrentDirectory(new File(currentDirectory));
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showDialog(this, ImageViewerFrame.strings[30]) == JFileChooser.APPROVE_OPTION) {
            final File selectedFile = fileChooser.getSelectedFile();
            if (anotherString.equals(ImageViewerFrame.strings[32])) {
                this.openFile(selectedFile);
            }
            if (anotherString.equals(ImageViewerFrame.strings[33])) {
                this.showImage(selectedFile);
            }
            if (anotherString.equals(ImageViewerFrame.strings[1])) {
                new ImageCodec().mergeFolder(selectedFile);
            }
        }
    }
    
    public boolean loadDocument(final ImageItem item) {
        if (this.viewer == null) {
            return false;
        }
        this.viewer.showItem(item, null, null, true, null, null, true);
        return item != null;
    }
    
    public boolean openFile(final File file) {
        final String state = AppState.getName();
        if (CollectionUtils.isExcluded(file)) {
            return false;
        }
        this.setTitle(ImageViewerFrame.strings[8] + file.getPath());
        final ImageItem item = new ImageItem(file.toPath().toAbsolutePath(), null, true);
        try {
            final Path folder = file.isDirectory() ? file.toPath() : file.getParentFile().toPath();
            if (folder.startsWith(Paths.get(ImageViewerFrame.strings[14]).toAbsolutePath())) {
                final ImageStorage imageStorage = item.getStorage();
                ConvertResult convert;
                if (imageStorage == null) {
                    AppLog.logger.error(ImageViewerFrame.strings[20]);
                    convert = null;
                    if (state != null) {
                        convert = imageStorage.convert(ImageSlot.PRIMARY, ConvertOption.NONE);
                    }
                }
                else {
                    convert = imageStorage.convert(ImageSlot.PRIMARY, ConvertOption.NONE);
                }
                if (convert != null && convert.hasImage()) {
                    final Path imagePath = convert.getPath();
                    final ImageHolder holder = ImageHolder.create(new Object());
                    convert.acquire(holder);
                    final BufferedImage source = convert.getImage();
                    final ImageOps ops = ImageOps.of(source, ScanMode.STANDARD);
                    // oversized images: keep the original under a derived name, then overwrite with a scaled copy
                    if (source.getWidth() > 4096) {
                        this.setTitle(ImageViewerFrame.strings[27]);
                        ImageUtils.write(source, AppPaths.derive(imagePath, ImageViewerFrame.strings[39]).toFile(), ImageFormat.PNG);
                        final ImageOps scaled = ops.resize(4096, false);
                        this.setTitle(ImageViewerFrame.strings[15]);
                        ImageUtils.write(scaled.toImage(), imagePath.toFile(), ImageFormat.PNG);
                    }
                    convert.release(holder);
                }
            }
        }
        catch (Exception ex) {
            AppLog.logger.debug(AppLog.stackTrace(ex));
        }
        return this.loadDocument(item);
    }
    
    private void showImage(final File input) {
        try {
            final String absolutePath = input.getAbsolutePath();
            final String extension = absolutePath.substring(absolutePath.length() - 3, absolutePath.length());
            new ImageCodec();
            if (extension.equals(ImageViewerFrame.strings[10])) {
                this.image = ImageIO.read(input);
            }
            extension.equals(ImageViewerFrame.strings[17]);
            this.getContentPane().remove(this.currentView);
            this.currentView = new ImagePanel(this.image);
            this.getContentPane().add(ImageViewerFrame.strings[21], this.currentView);
            this.repaint();
        }
        catch (IOException ex) {
            AppLog.logger.debug(AppLog.stackTrace(ex));
        }
    }
    
    public static void main(final String[] array) {
        AppLog.init(ImageViewerFrame.strings[0]);
        final ImageViewerFrame imageViewerFrame = new ImageViewerFrame();
        imageViewerFrame.setTitle(ImageViewerFrame.strings[3]);
        imageViewerFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        imageViewerFrame.setSize(new Dimension(1600, 900));
        imageViewerFrame.setVisible(true);
    }
}
