/*
 * Shows the details of one selected shape item as a grid of labelled text and icon rows inside an
 * inner content panel, followed by a table of check values and, for a matching paired item, a
 * table of coupled checks. refresh is the single rebuild path: it clears the grid, derives the
 * status, stage, grade, mode and extra icons from the item and the controller's mode, picks a row
 * set from the item's type, then appends the value table and the optional paired checks. The
 * constructor, setItem, reload and model events all lead into refresh. The row builders read the
 * icon fields that refresh sets, so refresh must set them first. All labels, keys and layout
 * constraints come from a static string table filled once when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

// this view shows item details
public class DetailPanel extends JPanel implements KeyHandler3
{
	/**
	 * Set at class load from entry 23 of the string table, after the table is complete.
	 */
	private static final String kind;
	/**
	 * Shared table of labels, property keys, message keys and layout constraints, read by fixed
	 * index throughout and filled once by the static initialiser.
	 */
	private static final String[] strings;
	/**
	 * The six state icons are loaded in the constructor at size 16. addIconRow, fillLabelRow and
	 * fillValueRow compare icons with these fields by reference to choose row colours and whether
	 * to show an icon.
	 */
	private ImageIcon iconNeutral;
	private ImageIcon iconOk;
	private ImageIcon iconWarn;
	private ImageIcon iconError;
	private ImageIcon iconActive;
	private ImageIcon iconInactive;
	/**
	 * Never assigned, so it stays null and means "no icon"; fillLabelRow and fillValueRow skip
	 * setIcon when the result icon is this one.
	 */
	private ImageIcon iconUnknown = null;
	/**
	 * Inner grid that every row method appends to; the outer panel holds only this component, and
	 * refresh empties it and installs a fresh layout on each call.
	 */
	private JPanel content = new JPanel();
	/**
	 * The item being shown; while it is null, refresh stops right after clearing the grid, so the
	 * panel stays empty.
	 */
	private AbstractShapeObject item = null;
	/**
	 * Only its style sheet is used, by applyStyles.
	 */
	private HTMLEditorKit htmlKit = new HTMLEditorKit();
	/**
	 * Supplies the active mode; without a model, refresh returns before touching the grid.
	 */
	private Controller model = null;
	/**
	 * Field initialisers run before the constructor loads the icons, so this and the next four
	 * fields start as null and get their icons only in refresh.
	 */
	private ImageIcon statusIcon = iconError;
	private ImageIcon stageIcon = iconError;
	private ImageIcon gradeIcon = iconNeutral;
	private ImageIcon modeIcon = iconNeutral;
	private ImageIcon extraIcon = iconNeutral;
	/**
	 * Chosen in refresh from the mode, with mode 2 picking one entry and any other mode the other,
	 * and shown by addDetailRows.
	 */
	private String summary;

	/**
	 * Registers with the application and, when a model is given, as its listener, then loads the
	 * icons, places content in the outer layout and builds the first view.
	 */
	public DetailPanel(String mode, MainWindow4 adResolution4, Controller pModel)
	{
		model = pModel;
		Application.getInstance().register(this);
		if(model!=null)
		{
			model.addListener(this);
		}

		// All six icons come from this same location entry and differ only in the name entry.
		String tmp = strings[97];

		// One try covers all six loads, so a failure logs the message and leaves that icon and
		// every icon loaded after it null.
		try
		{
			iconActive   = IconLoader.load(tmp, strings[43], 16);
			iconNeutral  = IconLoader.load(tmp, strings[133], 16);
			iconOk       = IconLoader.load(tmp, strings[38], 16);
			iconWarn     = IconLoader.load(tmp, strings[167], 16);
			iconError    = IconLoader.load(tmp, strings[82], 16);
			iconInactive = IconLoader.load(tmp, strings[142], 16);
		} catch(Exception e)
		{
			AppLog.logger.error(strings[63]+e.getMessage());
		}

		setLayout(new MigLayout(strings[8]));
		add(content,strings[143]);
		item = null;
		addComponentListener(new DetailPanelComponentListenerHelper(this));

		// The initial build is wrapped so that a failure is logged and construction still
		// completes.
		try
		{
			this.refresh();
		}catch(Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}
	}

	/**
	 * Rebuilds on the calling thread, unlike setItem, which defers the rebuild to the event
	 * thread.
	 */
	public void reload()
	{
		this.refresh();
	}

	// sets the item and updates the detail panel on the event thread
	public void setItem(AbstractShapeObject pitem)
	{
		// The field changes at once but the rebuild is queued; several quick calls queue several
		// refreshes, and each reads whatever item is current when it runs.
		item=pitem;
		SwingUtilities.invokeLater( ()->this.refresh());
	}

	/**
	 * Row set 0: name and module key, the two optional properties when present, then four icon
	 * rows for status, stage, grade and mode. The try logs an exception and drops every row after
	 * the failing one, while rows already added stay in the grid.
	 */
	private void addBasicRows()
	{
		try
		{
			// Name and module key use raw table entries as labels, while the optional rows pass
			// their label keys through Messages.get.
			addRow(strings[145],item.getName());
			addRow(strings[111],item.getModuleKey());
			// Each optional row appears only when the property exists, and its value is shown
			// through toString.
			if(item.getProperty(strings[17])!=null)
			{
				addRow(Messages.get(strings[131],new Object[0]),item.getProperty(strings[17]).toString());
			}
			if(item.getProperty(strings[162])!=null)
			{
				addRow(Messages.get(strings[3],new Object[0]),item.getProperty(strings[162]).toString(),2,true);
			}
			addIconRow(Messages.get(strings[134],new Object[0]),statusIcon);
			addIconRow(Messages.get(strings[29],new Object[0]),stageIcon);
			addIconRow(Messages.get(strings[40],new Object[0]),gradeIcon);
			// The mode row asks for a two-column span plus the bold constraint.
			addIconRow(Messages.get(strings[163],new Object[0]),modeIcon,2,true);
		}catch(Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}
	}

	//add summary rows
	private void addSummaryRows()
	{
		// Row set 1: the same text rows as the basic set but only the status and mode icons. There
		// is no try here, so an exception propagates out of refresh.
		addRow(strings[145],item.getName());
		addRow(strings[111],item.getModuleKey());

		if(item.getProperty(strings[17])!=null)
		{
			addRow(Messages.get(strings[131],new Object[0]),item.getProperty(strings[17]).toString());
		}
		if(item.getProperty(strings[162])!=null)
		{
			addRow(Messages.get(strings[3],new Object[0]),item.getProperty(strings[162]).toString(),2,true);
		}

		addIconRow(Messages.get(strings[134],new Object[0]),statusIcon);
		addIconRow(Messages.get(strings[163],new Object[0]),modeIcon,true);
	}

	//adds extended rows
	private void addExtendedRows()
	{
		// Row set 3: the summary rows plus an extra-check icon row labelled from entry 140.
		// addAdvancedRows, row set 4, is identical except that this label comes from entry 101.
		addRow(strings[145],item.getName());
		addRow(strings[111],item.getModuleKey());

		if(item.getProperty(strings[17])!=null)
		{
			addRow(Messages.get(strings[131],new Object[0]),item.getProperty(strings[17]).toString());
		}
		if(item.getProperty(strings[162])!=null)
		{
			addRow(Messages.get(strings[3],new Object[0]),item.getProperty(strings[162]).toString(),2,true);
		}

		addIconRow(Messages.get(strings[134],new Object[0]),statusIcon);
		addIconRow(Messages.get(strings[163],new Object[0]),modeIcon,true);
		addIconRow(Messages.get(strings[140],new Object[0]),extraIcon,true);
	}

	// add advanced view
	private void addAdvancedRows()
	{
		addRow(strings[145],item.getName());
		addRow(strings[111],item.getModuleKey());
		if(item.getProperty(strings[17])!=null)
		{
			addRow(Messages.get(strings[131],new Object[0]),item.getProperty(strings[17]).toString());
		}
		if(item.getProperty(strings[162])!=null)
		{
			addRow(Messages.get(strings[3],new Object[0]),item.getProperty(strings[162]).toString(),2,true);
		}

		addIconRow(Messages.get(strings[134],new Object[0]),statusIcon);
		addIconRow(Messages.get(strings[163],new Object[0]),modeIcon,true);
		addIconRow(Messages.get(strings[101],new Object[0]),extraIcon,true);
	}

	//add detail rows
	private void addDetailRows()
	{
		// Row set 2, which two type keys share: its own label and property keys, a row showing the
		// summary field, then status, stage and mode icons.
		addRow(strings[6],item.getName());
		addRow(strings[75],item.getModuleKey());

		if(item.getProperty(strings[48])!=null)
		{
			// These values are cast to String rather than converted with toString, so a property
			// of another type throws ClassCastException, and with no try here it leaves refresh.
			addRow(Messages.get(strings[41],new Object[0]),(String)item.getProperty(strings[67]));
		}
		if(item.getProperty(strings[20])!=null)
		{
			addRow(Messages.get(strings[132],new Object[0]),(String)item.getProperty(strings[68]));
		}
		if(item.getProperty(strings[0])!=null)
		{
			addRow(Messages.get(strings[81],new Object[0]),(String)item.getProperty(strings[1]),true);
		}

		// refresh assigns summary before choosing the row set, so this row reflects the current
		// mode.
		addRow(Messages.get(strings[108],new Object[0]),summary);
		addIconRow(Messages.get(strings[36],new Object[0]),statusIcon);

		addIconRow(Messages.get(strings[39],new Object[0]),stageIcon,2);
		addIconRow(Messages.get(strings[64],new Object[0]),modeIcon,2,true);
	}

	//adds minimal rows
	private void addMinimalRows()
	{
		try
		{
			// Row set 5: text rows, then status and a bold two-column mode icon row, inside a try
			// that logs the first exception and stops there.
			addRow(strings[145],item.getName());
			addRow(strings[111],item.getModuleKey());

			if(item.getProperty(strings[146])!=null)
			{
				addRow(Messages.get(strings[72],new Object[0]),item.getProperty(strings[17]).toString());
			}
			if(item.getProperty(strings[121])!=null)
			{
				addRow(Messages.get(strings[77],new Object[0]),item.getProperty(strings[162]).toString(),2,true);
			}
			addIconRow(Messages.get(strings[134],new Object[0]),statusIcon);
			addIconRow(Messages.get(strings[163],new Object[0]),modeIcon,2,true);
		}catch(Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}
	}

	/**
	 * Appends one key/value pair as two adjacent cells. The key cell is right-aligned, always bold
	 * and open on its right edge, and the value cell is open on its left, so together they read as
	 * one bordered box. The bold flag does not change any font; like remainingCols, it only
	 * extends the value cell's layout constraint.
	 */
	private void addRow(String key,String value,int remainingCols,boolean bold)
	{
		try {
			JLabel la = new JLabel("");
			JLabel lb = new JLabel("");

			String extra = "";
			// Without this, " " + null would show as " null"; a null value becomes an empty cell
			// instead.
			String text  = (value==null)?"":value;

			la.setText(key);
			la.setOpaque(true);
			la.setBackground(new Color(240,240,240));
			la.setBorder(BorderFactory.createMatteBorder(1,1,1,0,Color.gray));
			la.setHorizontalAlignment(SwingConstants.RIGHT);

			boldLabel(la);
			content.add(la,strings[122]);

			// The leading space pads the value away from the key cell's border.
			lb.setText(" "+text);
			lb.setBorder(BorderFactory.createMatteBorder(1,0,1,1,Color.gray));

			lb.setOpaque(true);
			lb.setBackground(new Color(240,240,240));

			// Suffixes are appended bold first, then span. The span suffix ends with the number
			// itself, so remainingCols 2 appends the digit 2, and 0 or less appends nothing.
			if(bold) {extra += strings[70];}
			if(remainingCols>0){extra += strings[44]+remainingCols;}

			content.add(lb,strings[71]+extra);
		}catch(Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}
	}

	private void addRow(String key,String value)
	{
		try {
			addRow(key, value, 0, false);
		}catch(Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}
	}

	private void addRow(String key,String value,boolean bold)
	{
		addRow(key,value,0,bold);
	}

	/**
	 * Like addRow, but the value cell holds an icon and both cells share a background chosen from
	 * that icon: reddish for error, green for ok, yellow for warn and light grey otherwise. Here
	 * the span suffix comes before the bold suffix.
	 */
	private void addIconRow(String key,ImageIcon icon, int remainingCols, boolean bold)
	{
		JLabel la = new JLabel();
		JLabel lb = new JLabel();
		String extra = "";

		la.setText(key);
		la.setBorder(BorderFactory.createMatteBorder(1,1,1,0,Color.gray));
		la.setHorizontalAlignment(SwingConstants.RIGHT);
		la.setOpaque(true);

		Color myDefaultColor = new Color(240,240,240);

		boldLabel(la);

		content.add(la,strings[164]);

		// A null icon, such as iconUnknown, leaves the value cell empty but still coloured.
		lb.setIcon(icon);
		lb.setOpaque(true);
		// set color of row according to state
		if(icon==iconError)
		{
			myDefaultColor = new Color(255,220,220);
		}
		// The comparisons are by reference and each later match overrides an earlier one, so if
		// loading left several of these icons null, a null icon ends with the warn colour.
		if(icon==iconOk)
		{
			myDefaultColor = new Color(230,255,230);
		}
		if(icon==iconWarn)
		{
			myDefaultColor = new Color(255,255,230);
		}

		la.setBackground(myDefaultColor);
		lb.setBackground(myDefaultColor);

		lb.setBorder(BorderFactory.createMatteBorder(1,0,1,1,Color.gray));

		if(remainingCols>0){extra += strings[22]+remainingCols;}
		if(bold) {extra += strings[9];}

		content.add(lb,strings[76]+extra);
	}

	private void addIconRow(String key,ImageIcon icon)
	{
		addIconRow(key,icon,0,false);
	}

	private void addIconRow(String key,ImageIcon icon, boolean bold)
	{
		addIconRow(key,icon,0,bold);
	}

	private void addIconRow(String key,ImageIcon icon, int remainingCols)
	{
		addIconRow(key,icon,remainingCols,false);
	}

	/**
	 * Adds each CSS rule string to the editor kit's style sheet in array order; a null array
	 * throws NullPointerException.
	 */
	public void applyStyles(String[] pStyles)
	{
		StyleSheet styleSheet = this.htmlKit.getStyleSheet();

		// adds each rule of the array to the style sheet of the editor kit
		Diagnostics[] access = ToolBarPanel.getSharedItems();

		int index = 0;
		// On the first pass the length is checked only when the shared item array is non-null.
		// From the second pass on it is always checked, and the method returns once index reaches
		// the array length.
		boolean checkBounds = access != null;
		while(true)
		{
			if(checkBounds)
			{
				if(index >= pStyles.length)
				{
					return;
				}
			}
			styleSheet.addRule(pStyles[index]);
			index++;
			checkBounds = true;
		}
	}

	/**
	 * Appends a five-cell header to content, then one fillValueRow per check group the item
	 * belongs to, in a fixed order, and returns content. With no item only the header is added.
	 * Both parameters pass unchanged to every row.
	 */
	private JPanel buildTypePanel(int pActiveMode, int pViewContext)
	{
		// top table
		JLabel l1 = new JLabel();
		JLabel l2 = new JLabel();
		JLabel l3 = new JLabel();
		JLabel l4 = new JLabel();
		JLabel l5 = new JLabel();

		// The first label's default font is the base for all five headers, and styleHeader toggles
		// bold on it.
		Font boldFont = l1.getFont();

		// first row of header labels
		styleHeader(l1, boldFont, strings[135]);
		styleHeader(l2, boldFont, strings[165]);
		styleHeader(l3, boldFont, strings[37]);
		styleHeader(l4, boldFont, strings[136]);
		styleHeader(l5, boldFont, strings[21]);

		content.add(l1,strings[130]);
		content.add(l2,strings[130]);
		content.add(l3,strings[130]);
		content.add(l4,strings[130]);
		// The fifth cell takes the same constraint that fillValueRow and fillLabelRow give their
		// final icon cell.
		content.add(l5,strings[166]);

		// start setting values
		if(item==null) return content;

		// Read up front because one step below selects rows by type rather than by group
		// membership; a null type would throw at that step.
		String pKey = item.getType();

		if(AppSettings.hasGroupMemberItem(strings[120],item))
		{
			// fillValueRow returns the table it was given, so content is reassigned to the same
			// panel.
			content = fillValueRow(strings[90], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[116],item))
		{
			content = fillValueRow(strings[114], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[16],item))
		{
			content = fillValueRow(strings[115], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[73],item))
		{
			content = fillValueRow(strings[138], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[4],item))
		{
			content = fillValueRow(strings[60], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[156],item))
		{
			content = fillValueRow(strings[12], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[56],item))
		{
			content = fillValueRow(strings[25], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[13],item))
		{
			content = fillValueRow(strings[31], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[78],item))
		{
			content = fillValueRow(strings[149], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[87],item))
		{
			content = fillValueRow(strings[14], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[98],item))
		{
			content = fillValueRow(strings[10], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[74],item))
		{
			content = fillValueRow(strings[141], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[152],item))
		{
			content = fillValueRow(strings[33], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[15],item))
		{
			content = fillValueRow(strings[106], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[28],item))
		{
			content = fillValueRow(strings[123], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[50],item))
		{
			content = fillValueRow(strings[158], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[151],item))
		{
			content = fillValueRow(strings[91], pActiveMode, pViewContext,content);
		}
		// Two type keys, compared ignoring case, add a pair of rows regardless of group
		// membership.
		if(pKey.equalsIgnoreCase(strings[117]) || pKey.equalsIgnoreCase(strings[85]))
		{
			content = fillValueRow(strings[147], pActiveMode, pViewContext,content);
			content = fillValueRow(strings[65], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[160],item))
		{
			content = fillValueRow(strings[109], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[11],item))
		{
			content = fillValueRow(strings[86], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[34],item))
		{
			content = fillValueRow(strings[107], pActiveMode, pViewContext,content);
		}
		if(AppSettings.hasGroupMemberItem(strings[137],item))
		{
			content = fillValueRow(strings[113], pActiveMode, pViewContext,content);
		}

		// refresh ignores this return value, since the rows are already in content.
		return content;
	}

	/**
	 * The text goes through Messages.get. The style is XORed with BOLD, so a base font that is
	 * already bold turns plain, whereas boldLabel ORs and always yields bold.
	 */
	private void styleHeader(JLabel pLabel, Font pBaseFont, String pText)
	{
		pLabel.setText(Messages.get(pText,new Object[0]));
		pLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
		pLabel.setOpaque(true);
		pLabel.setBackground(Color.white);
		pLabel.setFont(pBaseFont.deriveFont(pBaseFont.getStyle() ^ Font.BOLD));
	}

	/**
	 * Header cells go into content while value rows go into the panel argument; refresh passes
	 * content, so both end up in the same grid. Rows follow group membership in a fixed order
	 * through fillLabelRow.
	 */
	private JPanel buildChecksPanel(JPanel panel)
	{
		// top table
		JLabel l1 = new JLabel();
		JLabel l2 = new JLabel();
		JLabel l3 = new JLabel();
		JLabel l4 = new JLabel();
		JLabel l5 = new JLabel();
		Font boldFont = l1.getFont();

		// first row of header labels
		styleHeader(l1, boldFont, strings[30]);
		styleHeader(l2, boldFont, strings[157]);
		styleHeader(l3, boldFont, strings[83]);
		styleHeader(l4, boldFont, strings[69]);
		styleHeader(l5, boldFont, strings[170]);

		// first table header line
		content.add(l1,strings[52]);
		content.add(l2,strings[18]);
		content.add(l4,strings[130]);
		content.add(l5,strings[169]);

		// Without an item only the header is written.
		if(item==null) return panel;

		String pValue = item.getModuleKey();

		if(AppSettings.hasGroupMemberItem(strings[148],item))
		{
			fillLabelRow(panel,strings[2]);
		}
		if(AppSettings.hasGroupMemberItem(strings[161],item))
		{
			fillLabelRow(panel,strings[58]);
		}
		if(AppSettings.hasGroupMemberItem(strings[19],item))
		{
			fillLabelRow(panel,strings[124]);
		}
		if(AppSettings.hasGroupMemberItem(strings[93],item))
		{
			fillLabelRow(panel,strings[55]);
		}
		if(AppSettings.hasGroupMemberItem(strings[155],item))
		{
			fillLabelRow(panel,strings[144]);
		}
		if(AppSettings.hasGroupMemberItem(strings[94],item))
		{
			fillLabelRow(panel,strings[7]);
		}

		return panel;
	}

	// adds one check row with header, reference text, value and status icon
	private JPanel fillLabelRow(JPanel pTable,String pKey)
	{
		// Handles six check keys, each producing a bold label entry, a reference text, the item's
		// value text and a pass/fail icon. Any other key, or a null item, returns the table
		// unchanged.
		if(item==null)
		{
			return pTable;
		}

		String lColElement;
		String lRowElement;
		String lLeft;
		int res;

		// Every branch builds its result label with 1 and -1, whereas fillValueRow passes the
		// active mode and view context.
		int one = 1;
		int target = -1;

		JLabel x;
		ImageIcon icon;

		// When the setting text is null or empty the reference cell is blank; otherwise it holds
		// this prefix followed by the text.
		String prefix = Messages.get(strings[89],new Object[0]);
		String text;

		if(pKey.equals(strings[55]))
		{
			lColElement = strings[105];
			text = AppSettings.nText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else if(pKey.equals(strings[2]))
		{
			lColElement = strings[125];
			text = AppSettings.mText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else if(pKey.equals(strings[144]))
		{
			lColElement = strings[119];
			text = AppSettings.angleDegText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			// This key alone passes false as the last buildKey flag; the other five pass true.
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,false));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else if(pKey.equals(strings[58]))
		{
			lColElement = strings[42];
			text = AppSettings.nText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else if(pKey.equals(strings[7]))
		{
			lColElement = strings[95];
			text = AppSettings.pText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else if(pKey.equals(strings[124]))
		{
			lColElement = strings[51];
			text = AppSettings.nText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = item.getValueText(Formatter.buildKey(pKey,-1,-1,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,one,target));
		}
		else
		{
			return pTable;
		}

		// 1 means passed, 0 failed, anything else shows no icon
		if(res==1)
		{
			icon = iconOk;
		}
		else
		{
			if(res==0)
			{
				icon = iconError;
			}
			else
			{
				// A result of 2 or -1, for example, leaves icon at iconUnknown, so no icon is set.
				icon = iconUnknown;
			}
		}

		x = createLabel(lColElement,true);
		pTable.add(x,strings[130]);

		x = createLabel(lRowElement,false);
		// The reference cell uses its own constraint entry, and each row has four cells, matching
		// the four header cells that buildChecksPanel adds.
		pTable.add(x,strings[45]);

		x = createLabel(lLeft,false);
		pTable.add(x,strings[130]);

		// The icon cell is always added, empty when the result is neither pass nor fail, so the
		// grid stays aligned.
		JLabel y = createLabel("",false);
		if(icon!=iconUnknown)
		{
			y.setIcon(icon);
		}
		pTable.add(y,strings[166]);

		return pTable;
	}

	// push value and formula text into the grid
	public JPanel fillValueRow(String pKey,int activeMode, int viewContext,JPanel pTable)
	{
		// Appends five cells for one value check: label, reference text, left value, right value
		// and status icon. item is read without a null check. An unmatched key still appends a row
		// of empty cells with no icon, because every text stays null and res stays -1.
		JLabel x;

		String lRowElement = null;
		String lColElement = null;
		String lLeft = null;
		String lRight = null;
		int res=-1;

		ImageIcon icon;

		String prefix = Messages.get(strings[139],new Object[0]);
		String text;

		if(pKey.equals(strings[59]))
		{
			lColElement = strings[5];
			// Value-type branches read the same key twice: with the first buildKey flag true for
			// the reference text, which is followed by a separator entry and a unit, and with it
			// false for lLeft. lRight comes from a related key.
			String value = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,true,false,false,false,true));
			String unit = AppSettings.gText();
			lRowElement = value+strings[54]+unit+"";
			lLeft = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			lRight = item.getValueText(Formatter.buildKey(strings[103],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[110]))
		{
			lColElement = strings[49];
			String value = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,true,false,false,false,true));
			String unit = AppSettings.gText();
			lRowElement = value+strings[54]+unit+"";
			lLeft = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			lRight = item.getValueText(Formatter.buildKey(strings[53],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[91]))
		{
			// Range-type branches leave lLeft as a single space and show the item's value on the
			// right.
			lColElement = Messages.get(strings[118],new Object[0]);
			text = AppSettings.dText();
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,false));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[158]))
		{
			lColElement = Messages.get(strings[102],new Object[0]);
			text = AppSettings.formatAngle(item.getAngleData());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,false));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[10]))
		{
			lColElement = strings[10];
			text = AppSettings.rangeTextForKey(item.getRangeKey());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[31]))
		{
			lColElement = strings[31];
			text = AppSettings.rangeText(strings[138],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[149]))
		{
			lColElement = strings[149];
			text = AppSettings.rangeText(strings[60],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[123]))
		{
			lColElement = strings[123];
			text = AppSettings.rangeTextForKey(item.getRangeKey());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[141]))
		{
			lColElement = strings[141];
			text = AppSettings.rangeText(strings[138],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[33]))
		{
			lColElement = strings[33];
			text = AppSettings.rangeText(strings[60],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[14]))
		{
			lColElement = Messages.get(strings[96],new Object[0]);
			text = AppSettings.rangeText(strings[12],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[106]))
		{
			lColElement = strings[106];
			text = AppSettings.rangeText(strings[12],item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[109]))
		{
			lColElement = strings[112];
			text = AppSettings.rangeTextOf(item.getComparison());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[86]))
		{
			lColElement = Messages.get(strings[153],new Object[0]);
			text = AppSettings.itemText(item);
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[107]))
		{
			lColElement = Messages.get(strings[79],new Object[0]);
			text = AppSettings.itemText(item);
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[113]))
		{
			lColElement = Messages.get(strings[150],new Object[0]);
			text = AppSettings.itemText(item);
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[25]))
		{
			// These three branches use an empty label cell and read the right value under a
			// different key from the one matched.
			lColElement = "";
			text = AppSettings.rangeTextForKey(item.getRangeKey());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(strings[32],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[138]))
		{
			lColElement = "";
			text = AppSettings.rangeText(pKey,item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(strings[62],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[60]))
		{
			lColElement = "";
			text = AppSettings.rangeText(pKey,item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(strings[159],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[90]))
		{
			lColElement = "";
			String value = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,true,false,false,false,true));
			// These three branches take the unit from the item for this key rather than from the
			// settings.
			String unit = item.getUnit(pKey);
			lRowElement = value+strings[24]+unit+"";
			lLeft = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			lRight = item.getValueText(Formatter.buildKey(strings[104],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[114]))
		{
			lColElement = "";
			String value = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,true,false,false,false,true));
			String unit = item.getUnit(pKey);
			lRowElement = value+strings[54]+unit+"";
			lLeft = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			lRight = item.getValueText(Formatter.buildKey(strings[84],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[115]))
		{
			lColElement = "";
			String value = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,true,false,false,false,true));
			String unit = item.getUnit(pKey);
			lRowElement = value+strings[54]+unit+"";
			lLeft = item.getValueText(Formatter.buildKey(pKey,activeMode,viewContext,false,false,false,false,true));
			lRight = item.getValueText(Formatter.buildKey(strings[127],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}
		else if(pKey.equals(strings[12]))
		{
			lColElement = Messages.get(strings[171],new Object[0]);
			text = AppSettings.rangeText(pKey,item.getLimits());
			lRowElement = !"".equals(text) && text != null ? prefix+text+"" : "";
			lLeft = " ";
			lRight = item.getValueText(Formatter.buildKey(strings[100],activeMode,viewContext,false,false,false,false,true));
			res = item.getCheckResult(Formatter.buildLabel(pKey,activeMode,viewContext));
		}

		// 1 means passed, 0 failed, anything else shows no icon
		if(res==1)
		{
			icon = iconOk;
		}
		else
		{
			if(res==0)
			{
				icon = iconError;
			}
			else
			{
				icon = iconUnknown;
			}
		}

		x = createLabel(lColElement,true);
		pTable.add(x,strings[130]);

		x = createLabel(lRowElement,false);
		pTable.add(x,strings[130]);

		x = createLabel(lLeft,false);
		pTable.add(x,strings[130]);

		x = createLabel(lRight, false);
		pTable.add(x,strings[130]);

		// The same alignment rule as fillLabelRow: the icon cell is always present, even when it
		// shows nothing.
		JLabel y = createLabel("",false);
		if(icon!=iconUnknown)
		{
			y.setIcon(icon);
		}
		pTable.add(y,strings[166]);

		return pTable;
	}

	/**
	 * A centred, white, opaque cell with a light grey line border; bold is applied through
	 * boldLabel.
	 */
	private JLabel createLabel(String pText, boolean pBold)
	{
		JLabel label = new JLabel();
		label.setText(pText);
		label.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		if(pBold)
		{
			boldLabel(label);
		}
		label.setOpaque(true);
		label.setBackground(Color.white);
		return label;
	}

	/**
	 * ORs BOLD into the current style, so an italic font stays italic and an already bold font is
	 * unchanged.
	 */
	private void boldLabel(JLabel pLabel)
	{
		Font f = pLabel.getFont();
		pLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
	}

	// rebuilds all rows of the panel for the current item and mode
	final void refresh()
	{
		// Fetched first because the switches below consult it.
		Diagnostics[] access = ToolBarPanel.getSharedItems();

		// Without a model nothing is cleared, so the previous rows remain.
		if(model==null)return;

		// Clearing and installing a new layout on every call keeps rows from earlier calls from
		// piling up.
		content.removeAll();
		content.revalidate();
		content.repaint();

		content.setLayout(new MigLayout(strings[88],strings[154],strings[61]));

		int activeMode = model.getMode();
		if(activeMode==2)
		{
			summary=strings[80];
		} else
		{
			summary=strings[128];
		}

		// With no item the grid stays empty, and the icon fields keep their previous values.
		if(item==null)return;

		String pKey = item.getType();

		// A status that is not ok gives iconUnknown, which is null, so the status row shows no
		// icon on a grey background.
		statusIcon = item.isStatusOk(activeMode)?iconOk:iconUnknown;

		// Active state 1 sets the active icon and, for grade state 1 or 0, the warn or error grade
		// icon; state 0 sets the inactive icon. For any other active or grade state these fields
		// keep the icons from an earlier refresh, or null.
		int activeState = item.getActiveState();
		if(activeState==1)
		{
			stageIcon = iconActive;
			if(item.getGradeState()==1)
			{
				gradeIcon = iconWarn;
			}
			else if(item.getGradeState()==0)
			{
				gradeIcon = iconError;
			}
		}
		else if(activeState==0)
		{
			stageIcon = iconInactive;
		}

		// Mode results other than 1 or 0 leave modeIcon unchanged.
		int modeResult = item.getModeResult(activeMode);
		if(modeResult==1)
		{
			modeIcon = iconOk;
		}
		else if(modeResult==0)
		{
			modeIcon = iconError;
		}

		// A result of 1 gives the ok icon; when the shared item array is null, control falls
		// through and the error icon replaces it. Every other result gives the error icon.
		switch(item.getCheckResult(strings[47]))
		{
		case 1:
			extraIcon = iconOk;
			if(access!=null){break;}
		default:
			// anything but a pass shows the error icon
			extraIcon = iconError;
		}

		// Maps the type key to one of seven row sets. Two keys share set 2, and any other type
		// uses set 6, which adds a single message row.
		int rowSet;
		if(pKey.equals(strings[92]))
		{
			rowSet = 0;
		}
		else if(pKey.equals(strings[99]))
		{
			rowSet = 1;
		}
		else if(pKey.equals(strings[35]) || pKey.equals(strings[168]))
		{
			rowSet = 2;
		}
		else if(pKey.equals(strings[126]))
		{
			rowSet = 3;
		}
		else if(pKey.equals(strings[57]))
		{
			rowSet = 4;
		}
		else if(pKey.equals(strings[129]))
		{
			rowSet = 5;
		}
		else
		{
			rowSet = 6;
		}

		// When the shared item array is non-null, each case stops after its own rows. When it is
		// null, execution falls through, and every later row set, including the default message
		// row, is appended as well.
		switch(rowSet)
		{
		case 0:
			addBasicRows();
			if(access!=null){break;}
		case 1:
			addSummaryRows();
			if(access!=null){break;}
		case 2:
			addDetailRows();
			if(access!=null){break;}
		case 3:
			addExtendedRows();
			if(access!=null){break;}
		case 4:
			addAdvancedRows();
			if(access!=null){break;}
		case 5:
			addMinimalRows();
			if(access!=null){break;}
		default:
			addRow("",Messages.get(strings[66],new Object[0]));
		}  // module switcher

		// Runs after the row set, so the value table sits below the detail rows.
		buildTypePanel(activeMode,-1);

		// more checks for coupled lists if we have a partner
		AbstractShapeObject pairedItem = AppSettings.findPairedItem(item);

		// instanceof is already false for null. The coupled rows appear only for a PanelObject
		// partner whose module key equals entry 26.
		if(pairedItem !=null && pairedItem instanceof PanelObject)
		{
			if(strings[26].equals(pairedItem.getModuleKey()))
			{
				String pRow1 = Messages.get(strings[27],new Object[0]);
				String pRow2 = item.getLabelText() + strings[46] + pairedItem.getLabelText();
				// The coupled row is added before the checks table, so it sits directly above it.
				this.addRow(pRow1,pRow2,true);
				this.buildChecksPanel(content);
			}
		}
	}

	// translate Events in refresh
	@Override
	public void onEvent(ModelEvent2 pEvent)
	{
		// The six name, group, comment, link and create-mode events break out of the switch to the
		// refresh at the end. Structure and matrix events refresh only when not silent; after
		// that, a null shared item array breaks to a second refresh, and otherwise the method
		// returns. All other events are ignored. Refreshes here run on the calling thread.
		Diagnostics[] access = ToolBarPanel.getSharedItems();

		switch(pEvent.getType())
		{
			case SRC_LOCATOR_NAME_MODIFIED:
			case NAME_MODIFIED:
			case ITEM_GROUP_MODIFIED:
			case COMMENTS_MODIFIED:
			case HYPERLINK_MODIFIED:
			case CREATE_MODE_TERMINATED:
				break;
			case STRUCTURE_MODIFIED:
			case MATRIX_MODIFIED:
				if(!pEvent.isSilent())
				{
					refresh();
					if(access==null){break;}
				}
				return;
			default:
				return;
		}
		refresh();
	}

	// decodes the string table
	static
	{
		// Fills a 172-entry table by XOR-decoding length-prefixed chunks from two data blocks, in
		// order. Entries past the last decoded chunk stay null.
		String[] decoded = new String[172];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		// The first chunk of the first block is nine chars long; every later chunk's length is the
		// single char just before it.
		char chunkLength = '\t';
		int position = -1;
		int key = 6;
		boolean secondBlock = false;
		while(true)
		{
			// position starts at -1, so the first chunk begins at 0. After a nine-char chunk,
			// position is 9, the char there gives the next length, and this increment moves past
			// it to 10.
			position++;
			// Stops as soon as the current block has no data.
			if (data.isEmpty()) break;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do
			{
				int mask;
				// Each char is XORed with the block key combined with one of seven masks chosen by
				// index modulo 7, so the mask cycle restarts with every chunk.
				switch(index % 7)
				{
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 88;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			// Interned, so equal entries share one instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first block runs out, the state resets to the second block, with its own
			// key and an initial chunk length of 31; running out of the second block ends the
			// loop.
			if(secondBlock)
			{
				break;
			}
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u001f';
			position = -1;
			key = 91;
			secondBlock = true;
		}
		strings = decoded;
		kind = strings[23];
	}
}
