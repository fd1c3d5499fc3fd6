/*
 * Builds and shows a Swing window that reports the outcome of a scan for one file record. The
 * constructor does all the layout work: a header with a message label and a clickable file-name
 * label, a scroll pane of per-kind summary lines, and a close button. `populatePanel` keeps only
 * the items that are not ok for each `ItemKind`, and `addKindSummary` joins runs of items that
 * share a template name into one summary text. Every fixed label and layout constraint comes from
 * the static `strings` table, which the static initializer fills before any instance exists.
 * Callers get the frame through `get()` and display it with `show()`.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

/**
 * Implements `Supplier` so callers can get the underlying `JFrame` without knowing this wrapper.
 */
public class ScanResultFrame implements Supplier<JFrame>
{
    private JPanel contentPanel;
    private JLabel messageLabel;
    /**
     * Created once in the constructor, and it stays the same frame for the life of this object.
     */
    final JFrame frame;
    private JLabel fileLabel;

    /**
     * Create a content panel and add it to this frame
     *
     * @param frame
     *        The component this frame is positioned relative to
     * @param fileRecord
     *        The scan results to show
     */
    public ScanResultFrame(Component frame, FileRecord fileRecord)
    {
        // Used only for the window title; the count is read again for the subtitle.
        int totalFiles = fileRecord.getFileCount();

        this.frame = new JFrame(strings[16] + totalFiles + strings[14]);
        contentPanel = new JPanel();
        //noinspection ThisExpressionReferencedFromConstructor
        this.frame.setContentPane(contentPanel);
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // MigLayout takes layout, column and row constraints in that order; the last two come from
        // the table.
        contentPanel.setLayout(new MigLayout("",
                                             strings[6], strings[15])); // basic page layout

        // Captured early so the frame can be sized from it after packing.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new MigLayout("",
                                             strings[9], strings[17]));
        contentPanel.add(messagePanel, strings[7]);

        messageLabel = new JLabel(strings[2]);
        messagePanel.add(messageLabel, strings[8]);

        Path fileName = fileRecord.getPath().getFileName();
        String language = ProjectWindow.getLanguage();
        // String concatenation turns a null file name into the text "null". `Path.getFileName`
        // returns null for a path with no name elements, so the label still gets text in that
        // case.
        String filename = fileName + "";
        fileLabel = new JLabel(strings[3] + filename + strings[5]);
        // The label shows only the file name, while the tooltip shows the full path.
        fileLabel.setToolTipText(fileRecord.getPath().toString());
        messagePanel.add(fileLabel, strings[1]);

        fileLabel.addMouseListener(new PathClickListener(this, fileRecord));

        JPanel innerPanelForScrollPane = new JPanel();
        JScrollPane scrollPane = new JScrollPane( innerPanelForScrollPane );
        scrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        int unitIncrement = verticalScrollBar.getUnitIncrement();
        // Scrolls ten times the default step per unit, e.g. an increment of 1 becomes 10.
        verticalScrollBar.setUnitIncrement(unitIncrement * 10);

        innerPanelForScrollPane.setLayout(new BoxLayout(innerPanelForScrollPane,
                                                        BoxLayout.Y_AXIS));

        totalFiles = fileRecord.getFileCount();
        String subtitle = strings[0] + totalFiles;
        // Through `setLines`, this replaces the placeholder text set on `messageLabel` rather than
        // adding to it.
        addLine(subtitle);

        populatePanel(fileRecord.getFileGroup(), innerPanelForScrollPane);
        // The glue comes after the summaries so they pack at the top of the vertical box.
        innerPanelForScrollPane.add(Box.createVerticalGlue());

        contentPanel.add(scrollPane, strings[12]);

        JLabel panel1label = new JLabel(strings[4]);
        panel1label.setHorizontalAlignment(SwingConstants.CENTER);
        // As a column header, the label stays visible while the list scrolls.
        scrollPane.setColumnHeaderView(panel1label);

        JPanel buttonPanel = new JPanel();
        contentPanel.add(buttonPanel, strings[10]);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        Component horizontalGlue = Box.createHorizontalGlue();
        buttonPanel.add(horizontalGlue);

        JButton btnClose = new JButton(Messages.getString(strings[13], new Object[0]));
        // Closing only hides the frame and does not dispose it, so `show()` can display it again.
        btnClose.addActionListener(event -> this.frame.setVisible(false));
        buttonPanel.add(btnClose);

        // `pack` runs first so that `setLocationRelativeTo` has a size to place. `setSize` then
        // overrides the packed size, e.g. a 1920x1080 screen gives 640x720.
        this.frame.pack();
        this.frame.setLocationRelativeTo(frame);
        this.frame.setSize(new Dimension(screenSize.width / 3, 2 * screenSize.height / 3));

        // When a diagnostic test language is set, the project language is reset after
        // construction.
        if (Diagnostics.getTestLanguage() != null)
        {
            ProjectWindow.setLanguage("");
        }
    }


    /**
     * Brings the frame forward and requests focus. It is also used to redisplay the frame after
     * the close button has hidden it.
     */
    public void show()
    {
        frame.setVisible(true);
        frame.toFront();
        frame.repaint();
        frame.requestFocus();
    }

    /**
     * Post the results to the JScrollPane on the 2nd panel of the frame
     *
     * @param fileGroup
     *        Scan results grouped by item kind
     * @param jPanel
     *        JPanel on the 2nd panel
     */
    private void populatePanel(FileGroup fileGroup, JPanel jPanel)
    {
        String language = ProjectWindow.getLanguage();

        // Kinds are visited in enum declaration order, so the summary lines appear in that order.
        for (ItemKind kind : ItemKind.values())
        {
            // The check runs on the first iteration, so a null group logs one error and adds no
            // lines.
            if (fileGroup == null)
            {
                Log.logger.error(strings[11]);
                return;
            }

            List<ScanItem> rawFileList = fileGroup.getItems(kind);

            List<ScanItem> entryList = new ArrayList<>();

            int totalErrors = 0;
            // Keeps only items that are not ok, in their original order.
            for (ScanItem scanItem : rawFileList)
            {
                if (scanItem.isOk())
                {
                    continue;
                }

                totalErrors++;

                entryList.add(scanItem);
            }

            // Kinds with no failing items get no summary line.
            if (totalErrors == 0)
            {
                continue;
            }

            // `totalErrors` always equals `entryList.size()` here.
            addKindSummary(jPanel, kind, totalErrors, entryList);
        }
    }

    /**
     * Add a summary line for one kind of item to the panel
     *
     * @param jPanel
     *        Parent panel
     * @param kind
     *        Item kind
     * @param totalNumberOfErrors
     *        Total number of errors for this kind
     * @param fileList
     *        Errors and details
     */
    private void addKindSummary(JPanel jPanel, ItemKind kind, int totalNumberOfErrors, List<ScanItem> fileList)
    {
        String language = ProjectWindow.getLanguage();

        SummaryLine summaryLine = new SummaryLine(kind);

        StringBuilder stringBuilder = new StringBuilder();
        List<Integer> currentTemplateCLineNumbers = new ArrayList<>();

        String lastTemplateCName = "";
        stringBuilder.append(SummaryLine.formatErrorCount(totalNumberOfErrors));

        for (ScanItem scanItem : fileList)
        {
            String tempCName = scanItem.getTemplateName();
            // The first item, or one whose name matches the current run, only adds its line
            // number.
            if (Strings.isEmpty(lastTemplateCName)
                    || lastTemplateCName.equals(tempCName))
            {
            }
            else
            {
                if (Strings.isNotEmpty(lastTemplateCName))
                {
                    // A different name ends the previous run, so that run's name and lines are
                    // written before the list is reset.
                    stringBuilder.append(SummaryLine.formatTemplateName(lastTemplateCName));
                    stringBuilder.append(SummaryLine.formatLineNumbers(currentTemplateCLineNumbers));

                }
                currentTemplateCLineNumbers.clear();
            }
            // The line number is added after any flush, so it belongs to the run that starts or
            // continues here.
            currentTemplateCLineNumbers.add(scanItem.getLineNumber());
            lastTemplateCName = tempCName;
        }

        // Writes the last run, which the loop never flushes. `populatePanel` only calls this
        // method with a non-empty list.
        stringBuilder.append(SummaryLine.formatTemplateName(lastTemplateCName));
        stringBuilder.append(SummaryLine.formatLineNumbers(currentTemplateCLineNumbers));

        summaryLine.setSummaryText(stringBuilder.toString());

        jPanel.add(summaryLine);
    }

    /**
     * Add a line of text to this content panel
     *
     * @param text
     *        Text
     */
    public void addLine(String text)
    {
        // Wraps the text in a one-element array, so the label ends up holding only this line.
        setLines(new String[]{text});
    }

    /**
     * Returns the label text as `setLines` built it, including the newline added after each line.
     */
    public String getMessage()
    {
        return messageLabel.getText();
    }

    /**
     * Write lines of text below the top border
     *
     * @param lines
     *        Lines of text
     */
    public void setLines(String[] lines)
    {
        String language = ProjectWindow.getLanguage();

        StringBuilder linesString = new StringBuilder();

        linesString.append("");
        {
            for (String line : lines)
            {
                // Every line gets a trailing newline, e.g. the input `x` becomes `x` followed by a
                // newline.
                linesString.append(line + "\n");
            }
            messageLabel.setText(linesString.toString());
            messageLabel.repaint();
        }
    }

    /**
     * Returns the same frame instance on every call.
     */
    @Override
    public JFrame get()
    {
        return frame;
    }

    /**
     * Filled once in the static initializer; the code above uses indices 0 to 17.
     */
    private static final String[] strings;

    static
    {
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first part has this fixed length; each later length is read from the char just
        // before that part.
        char partLength = 41;
        int position = -1;
        outer:
        while (true)
        {
            int key = 121;
            position++;
            if (encoded.isEmpty()) break;
            String part = encoded.substring(position, position + partLength);
            // `mode` starts at -1 for the first source. After that source runs out, decoding
            // switches to a second source with key 12 and `mode` 0.
            int mode = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                int index = 0;
                // each char is XORed with the key and a mask that repeats every 7 chars
                do
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 1;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 16;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
                while (index < chars.length);
                // Interning makes equal decoded values share one instance.
                String value = new String(chars).intern();
                switch (mode)
                {
                    case 0:
                        decoded[count++] = value;
                        position += partLength;
                        if (position < encodedLength)
                        {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        // In mode 0, the table is published only after the second source is fully
                        // consumed.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        position += partLength;
                        if (position < encodedLength)
                        {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        // The first source is exhausted here, so the loop resets position and part
                        // length to begin the second source.
                        encoded = "";
                        encodedLength = encoded.length();
                        partLength = 24;
                        position = -1;
                        break;
                }
                key = 12;
                position++;
                part = encoded.substring(position, position + partLength);
                mode = 0;
            }
        }
    }
}
