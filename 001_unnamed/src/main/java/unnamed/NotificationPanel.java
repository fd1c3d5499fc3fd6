package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class NotificationPanel extends JPanel implements MessageView {
   private static final long serialVersionUID = 7318150672720215839L;
   private static final String lastAction;
   private static final String defaultText;
   private List<String> items = new ArrayList<String>();

   @NotNull
   private WidgetFactory host;
   private int index;
   private static final MessageKind type;
   private JLabel titleLabel;
   private JLabel subtitleLabel;
   private JButton prevButton;
   private JButton nextButton;
   private JButton toggleButton;
   private JTextArea messageArea;
   private JLabel countLabel;
   private JButton thirdButton;
   private ViewKind mode = ViewKind.HOVER;
   private static final String[] strings;

   // Decodes the class's string table from two packed blocks.
   static {
      String[] decoded = new String[44];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u0005';
      int pos = -1;
      int key = 109;
      boolean secondBlock = false;

      while(true) {
         ++pos;
         if (data.isEmpty()) break;
         String part = data.substring(pos, pos + partLength);
         char[] chars = part.toCharArray();
         int charIndex = 0;

         do {
            int mask;
            switch(charIndex % 7) {
            case 0:
               mask = 67;
               break;
            case 1:
               mask = 30;
               break;
            case 2:
               mask = 18;
               break;
            case 3:
               mask = 9;
               break;
            case 4:
               mask = 58;
               break;
            case 5:
               mask = 60;
               break;
            default:
               mask = 11;
               break;
            }

            chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
            ++charIndex;
         } while(charIndex < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += partLength;
         if (pos < dataLength) {
            partLength = data.charAt(pos);
            continue;
         }

         if (secondBlock) {
            break;
         }

         data = "";
         dataLength = "".length();
         partLength = '\u0010';
         pos = -1;
         key = 79;
         secondBlock = true;
      }

      strings = decoded;
      lastAction = strings[35];
      defaultText = strings[0];
      type = MessageKind.SUBSCRIPTIONNOTIFICATION;
   }

   public NotificationPanel(@NotNull WidgetFactory panelHost) {
      this.index = -1;
      this.setBorder(new BevelBorder(0, (Color)null, (Color)null, (Color)null, (Color)null));
      this.host = panelHost;
      this.items.add(strings[43]);
      this.items.add(strings[18]);
      Border lineBorder = new LineBorder(new Color(0, 0, 0), 2, true);
      EtchedBorder etchedBorder = new EtchedBorder(1, (Color)null, (Color)null);
      this.setBorder(etchedBorder);
      this.setLayout(new MigLayout(strings[2], strings[38], strings[32]));
      JPanel headerPanel = new JPanel();
      headerPanel.setBorder(new BevelBorder(0, (Color)null, (Color)null, (Color)null, (Color)null));
      this.add(headerPanel, strings[22]);
      headerPanel.setLayout(new MigLayout(strings[0], strings[3], strings[10]));
      JLabel iconLabel = new JLabel();
      iconLabel.setIcon(IconLoader.loadIcon(strings[25], strings[19], 14));
      headerPanel.add(iconLabel, strings[13]);
      this.titleLabel = new JLabel(strings[14]);
      this.titleLabel.setFont(new Font(strings[4], Font.BOLD, 11));
      headerPanel.add(this.titleLabel, strings[40]);
      this.toggleButton = new JButton();
      this.toggleButton.addActionListener((event) -> {
         panelHost.createListener(this);
      });
      this.toggleButton.setIcon(IconLoader.loadIcon(strings[35], strings[27], 16));
      this.toggleButton.setMaximumSize(new Dimension(40, 40));
      if (this.host != null) {
         this.toggleButton.addActionListener(this.host.createListener(this));
      }

      headerPanel.add(this.toggleButton, strings[21]);
      JLabel dateLabel = new JLabel();
      String dateText = DateFormatter.formatNow();
      this.thirdButton = new JButton("");
      this.thirdButton.addActionListener((event) -> {
      });
      this.thirdButton.setIcon(IconLoader.loadIcon(strings[42], strings[36], 16));
      this.thirdButton.setMaximumSize(new Dimension(40, 40));
      this.thirdButton.setMargin(new Insets(0, 0, 0, 0));
      headerPanel.add(this.thirdButton, strings[39]);
      dateLabel.setText(dateText);
      headerPanel.setBackground((Color)null);
      headerPanel.add(dateLabel, strings[20]);
      this.countLabel = new JLabel(strings[11]);
      headerPanel.add(this.countLabel, strings[34]);
      JPanel detailsPanel = new JPanel();
      JToggleButton detailsToggle = new JToggleButton();
      detailsToggle.setIcon(IconLoader.loadIcon(strings[35], strings[31], 16));
      detailsToggle.setMaximumSize(new Dimension(40, 30));
      detailsToggle.setToolTipText(Messages.format(strings[6]));
      detailsToggle.addActionListener((event) -> {
         detailsPanel.setVisible(detailsToggle.isSelected());
         if (detailsToggle.isSelected()) {
            this.setBorder(lineBorder);
         } else {
            this.setBorder(etchedBorder);
         }

         if (this.mode == ViewKind.HOVER) {
            AppContext6.getInstance().getHoverManager().update(this);
         }

      });
      headerPanel.add(detailsToggle, strings[9]);
      this.add(detailsPanel, strings[7]);
      detailsPanel.setLayout(new MigLayout(strings[0], strings[15], strings[41]));
      JPanel navigationPanel = new JPanel();
      detailsPanel.add(navigationPanel, strings[12]);
      navigationPanel.setLayout(new MigLayout(strings[0], strings[24], strings[33]));
      this.subtitleLabel = new JLabel(strings[29]);
      navigationPanel.add(this.subtitleLabel, strings[1]);
      this.nextButton = new JButton();
      this.nextButton.setIcon(IconLoader.loadIcon(strings[35], strings[16], 16));
      this.prevButton = new JButton();
      this.prevButton.setIcon(IconLoader.loadIcon(strings[35], strings[17], 16));
      navigationPanel.add(this.prevButton, strings[5]);
      navigationPanel.add(this.nextButton, strings[26]);
      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      detailsPanel.add(scrollPane, strings[28]);
      this.messageArea = new JTextArea();
      this.messageArea.setWrapStyleWord(true);
      this.messageArea.setLineWrap(true);
      this.messageArea.setText(strings[30]);
      this.messageArea.setEditable(false);
      this.messageArea.setToolTipText(strings[8]);
      scrollPane.setViewportView(this.messageArea);
      detailsPanel.setVisible(this.toggleButton.isSelected());
   }

   @Override
   public void setTitle(String text) {
      text = TextUtils.truncate(text, 24);
      this.titleLabel.setText(text);
      this.refresh();
   }

   @Override
   public String getTitle() {
      return this.titleLabel.getText();
   }

   public void setSubtitle(String text) {
      this.subtitleLabel.setText(strings[37] + text);
   }

   public void setCount(String text) {
      this.countLabel.setText(text);
   }

   public void setMessage(String text) {
      this.messageArea.setText(text);
   }

   public void addPrevListener(ActionListener listener) {
      this.prevButton.addActionListener(listener);
   }

   public void setPrevTooltip(String s) {
      this.prevButton.setToolTipText(s);
   }

   public Component getPrevButton() {
      return this.prevButton;
   }

   public void addNextListener(ActionListener listener) {
      this.nextButton.addActionListener(listener);
   }

   public void setNextTooltip(String s) {
      this.nextButton.setToolTipText(s);
   }

   public Component getNextButton() {
      return this.nextButton;
   }

   public void addThirdListener(ActionListener listener) {
      this.thirdButton.addActionListener(listener);
   }

   public void setThirdTooltip(String s) {
      this.thirdButton.setToolTipText(s);
   }

   public Component getThirdButton() {
      return this.thirdButton;
   }

   @Override
   public void setMessageIndex(int i) {
      this.index = i;
   }

   @Override
   public int getMessageIndex() {
      return this.index;
   }

   @Override
   public MessageKind getType() {
      return type;
   }

   @Override
   public JPanel applyState(ViewKind mode) {
      this.mode = mode;
      switch(this.mode) {
      case HOVER:
         this.getIconButton().setText("");
         this.getIconButton().setIcon(null);
         break;
      case LIST:
         this.getIconButton().setText("");
         this.getIconButton().setIcon(IconLoader.loadIcon(strings[35], strings[23], 16));
         break;
      default:
         break;
      }

      this.setAlignmentX(0.0F);
      this.getPreferredSize();
      this.setOpaque(false);
      return this;
   }

   @Override
   public void refresh() {
      this.host.refresh();
   }

   @Override
   public AbstractButton getIconButton() {
      return this.toggleButton;
   }

   @Override
   public List<String> getItems() {
      return this.items;
   }

   @Override
   public void addItem(String e) {
      this.items.add(e);
   }

   @Override
   public void addItems(String[] items) {
      for (String item : items) {
         this.items.add(item);
      }
   }

   @Override
   public void removeItems(String[] items) {
      for (String item : items) {
         this.items.remove(item);
      }
   }

   @Override
   public void removeItem(String e) {
      this.items.remove(e);
   }

   @Override
   public void notifyPresenter() {
      this.host.detach(this);
   }

   public void showMessage(String s) {
      this.setMessage(s);
   }

   @Override
   @Nullable
   public Accessory getAccessory() {
      return null;
   }

   @Override
   public void setDetails(String details, String director) {
   }
}
