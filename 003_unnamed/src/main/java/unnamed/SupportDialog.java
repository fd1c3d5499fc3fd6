package unnamed;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for requesting support from an email or website form.
 * 
 */
public class SupportDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    protected final JPanel panel = new JPanel();
    protected final ButtonGroup radioGroup = new ButtonGroup();
    /**
     * This dialog, closed or hidden from the listeners
     */
    private JDialog dialog;
    /**
     * Report text appended to the email body
     */
    public String reportNote = "";

    /**
     * Encoded string table, unpacked once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] table = new String[61];
        int count = unpackStrings("", '\u0017', 30, table, 0);
        unpackStrings("", '%', 47, table, count);
        STRINGS = table;
    }

    /**
     * Split a packed string into chunks and decode each one with the given key.
     * The first chunk has the given length; each later chunk's length is stored
     * in the character just before it.
     *
     * @param packed packed strings
     * @param firstLength length of the first chunk
     * @param key decoding key
     * @param table table to fill
     * @param count number of entries already in the table
     * @return number of entries in the table afterwards
     */
    private static int unpackStrings(String packed, char firstLength, int key, String[] table, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Open a mail URI built from the recipient, subject and body in the default application.
     *
     * @param to to
     * @param subject subject
     * @param body body
     * @throws IOException if there is an I/O error
     * @throws URISyntaxException if the URI is malformed
     */
    public static void openMailto(String to, String subject, String body) throws IOException, URISyntaxException {
        String s3 = String.format(STRINGS[46], to, urlEncode(subject), urlEncode(body));
        java.awt.Desktop.getDesktop().browse(new java.net.URI(s3));
    }

    private static final String urlEncode(String url) {
        try {
            return java.net.URLEncoder.encode(url, STRINGS[58]).replace("", STRINGS[37]);
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Constructor
     *
     * @param parent Parent frame
     * @param isDatastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param htmlReport html report to upload
     * @param settings settings
     */
    public SupportDialog(JDialog parent, boolean isDatastructure, String pathToHTMLReport, String htmlReport, LicenceSettings settings) {
        super(parent);
        setResizable(false);
        setType(Type.UTILITY);
        setTitle(Messages.getString(STRINGS[31]));
        dialog = this;

        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        reportNote = htmlReport;
        initContent(isDatastructure,pathToHTMLReport,settings);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Set up dialog for layout
     *
     * @param isDatastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param settings settings
     */
    protected void initContent(boolean isDatastructure,String pathToHTMLReport, LicenceSettings settings) {
        setBounds(100, 100, 672, 425);
        getContentPane().setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(panel, STRINGS[52]);
        panel.setLayout(new MigLayout("", STRINGS[0], STRINGS[3]));
        String typeText="";
        String info = Messages.getString(STRINGS[4]);
        if(!isDatastructure) info = Messages.getString(STRINGS[15]);
        JLabel lblIntro = new JLabel(info);
        panel.add(lblIntro, STRINGS[60]);
        initForm(isDatastructure,pathToHTMLReport,settings);
        initButtons();
    }

    /**
     * Init the buttons pane
     */
    protected void initButtons() {
        JPanel btnPanel = new JPanel();
        getContentPane().add(btnPanel, STRINGS[19]);
        final JButton closeButton = new JButton(Messages.getString(STRINGS[30]));
        closeButton.setActionCommand(STRINGS[43]);
        closeButton.addActionListener(e -> dialog.dispose());
        btnPanel.setLayout(new MigLayout("", STRINGS[22], STRINGS[11]));
        closeButton.setIcon(IconLoader.loadIcon(STRINGS[57], STRINGS[29],16));
        btnPanel.add(closeButton, STRINGS[23]);
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Fill in the core form with the website and email rows.
     *
     * @param isDatastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param settings settings
     */
    private void initForm(boolean isDatastructure,String pathToHTMLReport, LicenceSettings settings) {
        JLabel lblForm = new JLabel(Messages.getString(STRINGS[33]));
        panel.add(lblForm, STRINGS[6]);

        initWebsiteRow(isDatastructure,settings);
        initEmailRow(isDatastructure,pathToHTMLReport,settings);
    }

    /**
     * Set up the row for the website form.
     *
     * @param isDatastructure If system is displayed for datastructure tests
     * @param settings settings
     */
    protected void initWebsiteRow(boolean isDatastructure, LicenceSettings settings) {
        JRadioButton rdbtnWebsite = new JRadioButton(Messages.getString(STRINGS[27]));
        rdbtnWebsite.setSelected(true);
        radioGroup.add(rdbtnWebsite);
        panel.add(rdbtnWebsite, STRINGS[17]);

        final URL url = settings.getSupportUrl(isDatastructure);
        String copyText = Messages.getString(STRINGS[14]);
        String destination = url.getHost();
        final String buttonText = STRINGS[49] + copyText + STRINGS[50] + destination + STRINGS[51];
        final JButton urlCopyButton = new JButton(buttonText);
        urlCopyButton.setVerticalAlignment(SwingConstants.TOP);
        urlCopyButton.addActionListener((java.awt.event.ActionEvent e) -> copyAndBrowse(url, settings.getSupportFormText(isDatastructure)));
        panel.add(urlCopyButton, STRINGS[56]);
        JLabel lblCopy = new JLabel(Messages.getString(STRINGS[41]));
        panel.add(lblCopy, STRINGS[28]);
        JLabel lblInto = new JLabel(Messages.getString(STRINGS[40]));
        panel.add(lblInto, STRINGS[35]);
        String typeName = Messages.getString(STRINGS[42]);
        if (!isDatastructure) {
            typeName = Messages.getString(STRINGS[25]);
        }
        final JLabel lblType = new JLabel(typeName);
        panel.add(lblType, STRINGS[16]);
        JLabel lblDepending = new JLabel(Messages.getString(STRINGS[59]));
        panel.add(lblDepending, STRINGS[38]);
        String pasteDatastructureTitle = Messages.getString(STRINGS[8]);
        if (!isDatastructure) {
            pasteDatastructureTitle = Messages.getString(STRINGS[44]);
        }
        final JLabel lblSampleFile = new JLabel(pasteDatastructureTitle);
        panel.add(lblSampleFile, STRINGS[7]);
    }

    /**
     * Copy text to the clipboard and browse to the URL
     * @param uri URL to browse
     * @param contentToCopyToClipboard thing to copy
     */
    protected void copyAndBrowse(final URL uri, String contentToCopyToClipboard) {
        final StringSelection selection = new StringSelection(contentToCopyToClipboard);
        final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        systemClipboard.setContents(selection, null);

        try {
            java.net.URI target = uri.toURI();

            // Attempt to open it
            java.awt.Desktop desktop = null;
            desktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
            if (desktop == null) {
                return;
            }
            if (desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
                desktop.browse(target);
                dialog.setVisible(false);
            }
        } catch (Exception exception) {
            AppLog.LOGGER.error(STRINGS[10] + exception.getMessage());
        }
    }

    /**
     * Set up the row for emails
     *
     * @param isDatastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param settings settings
     */
    protected void initEmailRow(boolean isDatastructure,String pathToHTMLReport, LicenceSettings settings) {
        JRadioButton rdbtnEmail = new JRadioButton(Messages.getString(STRINGS[9]));
        radioGroup.add(rdbtnEmail);
        panel.add(rdbtnEmail, STRINGS[36]);
        JLabel lblMailto = new JLabel(Messages.getString(STRINGS[34]));
        panel.add(lblMailto, STRINGS[1]);
        String mailButtonTitle = Messages.getString(STRINGS[54]);
        if(!isDatastructure) mailButtonTitle = Messages.getString(STRINGS[12]);
        final JButton btnSendEmail = new JButton(mailButtonTitle);
        btnSendEmail.addActionListener((java.awt.event.ActionEvent e) -> sendEmail(isDatastructure,pathToHTMLReport,settings));
        
        panel.add(btnSendEmail, STRINGS[18]);
        JLabel lblNewLabel = new JLabel(Messages.getString(STRINGS[39]));
        panel.add(lblNewLabel, STRINGS[45]);
    }

    /**
     * Open an email to support with the prepared subject and body
     *
     * @param datastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param settings settings
     */
    protected void sendEmail(boolean datastructure, String pathToHTMLReport, LicenceSettings settings) {
        String[] licenseData = LicenceSettings.getLicenseData();
        try {
            String recipient = STRINGS[32];
            String subject = "";
            if(datastructure) {
                subject = String.format(Messages.getString(STRINGS[13]), settings.getProductName());
                if(licenseData==null) subject = String.format(Messages.getString(STRINGS[24]), settings.getProductName());
            } else {
                subject = String.format(Messages.getString(STRINGS[24]), settings.getProductName());
            }
            
            String body = buildEmailBody(datastructure,pathToHTMLReport,settings);
            openMailto(recipient, subject, body);

        } catch (IOException e) {
            AppLog.LOGGER.error(STRINGS[26] + e.getMessage());
        } catch (URISyntaxException e) {
            AppLog.LOGGER.error(STRINGS[55] + e.getMessage());
        }
    }

    /**
     * Set up the body of the email for support
     *
     * @param datastructure If system is displayed for datastructure tests
     * @param pathToHTMLReport path on system to html report to upload
     * @param settings settings
     * @return body of the email
     */
    protected String buildEmailBody(boolean datastructure, String pathToHTMLReport, LicenceSettings settings) {
        String[] licenseData = LicenceSettings.getLicenseData();
        StringBuilder builder = new StringBuilder();
        
        if(datastructure) {
            builder.append(String.format(Messages.getString(STRINGS[53]), settings.getProductName()));
            if(licenseData==null) builder.append(String.format(Messages.getString(STRINGS[48]), settings.getProductName()));
        } else {
            builder.append(String.format(Messages.getString(STRINGS[48]), settings.getProductName()));
        }
        
        builder.append(STRINGS[5]);
        builder.append(STRINGS[2]).append(BuildInfo.getBuildSummary()).append("").append(BuildInfo.getBuildDate()).append(STRINGS[47]);
        builder.append(settings.getSystemDescription()).append(STRINGS[47]);
        builder.append(settings.getRuntimeDescription()).append(STRINGS[47]);
        builder.append(STRINGS[21]).append(pathToHTMLReport).append(STRINGS[47]);
        builder.append(STRINGS[20]).append(reportNote).append(STRINGS[47]);
        
        return builder.toString();
    }
}
