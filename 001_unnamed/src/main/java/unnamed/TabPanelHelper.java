/*
 * Places panels in a container, wrapping them in a JTabbedPane created on the first addTab;
 * collapseTabs unwraps a lone tab so its panel sits directly in the container. currentPanel tracks
 * the last panel added, and collapseTabs and getVisibleComponent read it. The static helpers read
 * typed entries from a PropertyMap under keys built from a string table filled by the static
 * initializer plus an optional index suffix. Several of them fall back to a second fixed key that
 * takes no suffix.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabPanelHelper
{

	public static final String stringArrayKey;
	public static final String defaultKey;
	public static final String parsedKey;
	public static final String nestedSettingsKey;
	public static final String titleKey;
	/**
	 * Returned by getInt when settings are null or the key is absent.
	 */
	public static final int defaultNumberLines = 18;
	public static Color highlightColor = new Color(0, 0.5f, 0);;
	protected static final String[] panelKeys;
	
	/**
	 * Receives the tabbed pane, or the lone panel after collapseTabs.
	 */
	protected JPanel container;
	/**
	 * Stays null until the first addTab, and becomes null again after a collapse.
	 */
	protected JTabbedPane tabbedPane = null;
	private JPanel currentPanel = null;

	private static final String[] decodedStrings;

	static
	{
		// decodes the string table from two blobs of length-prefixed segments
		String[] strings = new String[23];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int segmentLength = 9;
		int key = 62;
		int position = -1;
		boolean secondBlob = false;
		while(true)
		{
			// position starts at -1, so the first increment lands on 0; later increments step past
			// the length character read after the previous segment.
			position++;
			if (blob.isEmpty()) break;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles through seven values by offset within the segment, and each char
				// is XORed with key ^ mask, so equal chars at different offsets decode
				// differently.
				switch(index % 7)
				{
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 8;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while(index < chars.length);
			// The table holds 23 slots, so the segments across both blobs must not exceed that
			// count.
			strings[count++] = new String(chars).intern();
			// Moves past the segment; while still inside the blob, the char found there gives the
			// next segment's length.
			if((position += segmentLength) < blobLength)
			{
				segmentLength = blob.charAt(position);
				continue;
			}
			if(secondBlob)
				break;
			// Resets for the second blob with its own starting length and key; position returns to
			// -1 for the same reason as above.
			blob = "";
			blobLength = "".length();
			segmentLength = 5;
			key = 31;
			position = -1;
			secondBlob = true;
		}
		decodedStrings = strings;
		// These fixed indices must match the order in which segments were decoded.
		defaultKey = decodedStrings[7];
		parsedKey = decodedStrings[14];
		titleKey = decodedStrings[3];
		nestedSettingsKey = decodedStrings[17];
		stringArrayKey = decodedStrings[1];
		panelKeys = new String[] {decodedStrings[13], decodedStrings[5], decodedStrings[2]};
	}

	public TabPanelHelper(JPanel container)
	{
		this.container = container;
	}

	/**
	 * Builds the panel through PanelFactory.create, using an ItemStyle from three table entries
	 * plus panelKeys, then tabs it with the source's name, icon and tooltip.
	 */
	public JPanel createPanel(PanelSource source, PropertyMap settings, PanelFactory factory)
	{
		JPanel panel = PanelFactory.create(source, settings, factory,
			new ItemStyle(decodedStrings[10], decodedStrings[12], decodedStrings[15]), panelKeys);
   
		addTab(panel, source.getName(), source.getIcon(), source.getToolTip());
		return panel;
	}
	
	public void addTab(JPanel panel, String name, Icon image, String toolTip)
	{
		// Once a collapse has happened, this adds a fresh pane to a container that still holds the
		// collapsed panel.
		if(tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			container.add(tabbedPane);
		}
		currentPanel = panel; //either one panel or last panel 
		tabbedPane.addTab(name, image, panel, toolTip);
	}
	
	public JPanel createSimplePanel(PanelInfo panelInfo)
	{
		JPanel p = new JPanel(new BorderLayout());
		addTab(p, panelInfo.getName(), null, panelInfo.getToolTip());
		return p;
	}
	
	/**
	 * Acts only when some panel was added and the pane holds at most one tab. Removing the tab
	 * detaches the panel from the pane before it is added straight to the container.
	 */
	public void collapseTabs()
	{
		if(getCurrentPanel() != null && tabbedPane != null && tabbedPane.getTabCount() <= 1)
		{
			container.remove(tabbedPane);
			tabbedPane.removeTabAt(0);
			tabbedPane = null;
			container.add(getCurrentPanel());
		}
	}
	
   /**
    * mergeSource must be non-null, and every value it holds under these keys must be a String or
    * the casts throw. The method fills mergeCopy (or a new map) and returns it.
    */
   public static PropertyMap mergeSettings(PropertyMap mergeSource, PropertyMap mergeCopy, String indexSuffix)
   {
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	
   	String originalKey = decodedStrings[4] + indexSuffix;
   	String intOriginalKey = decodedStrings[20] + indexSuffix;
   	String parsedOriginalKey = parsedKey + indexSuffix;
   	String intArrayOriginalKey = decodedStrings[18] + indexSuffix;
      
   	if(mergeCopy == null)
   		mergeCopy = new PropertyMap();
   	
   	if(mergeSource.containsKey(originalKey))
        mergeCopy.put(originalKey, ((String) mergeSource.get(originalKey)).split(""));
   	if(mergeSource.containsKey(parsedOriginalKey))
   	{
   		String value = (String) mergeSource.get(parsedOriginalKey);
        if(value != null)
        	mergeCopy.put(parsedOriginalKey, ConfigParser.parse(value));
   	}
   	if(mergeSource.containsKey(intArrayOriginalKey))
        mergeCopy.put(intArrayOriginalKey, ConfigParser.parseArray((String) mergeSource.get(intArrayOriginalKey)));
   	if(mergeSource.containsKey(intOriginalKey))
        mergeCopy.put(intOriginalKey, Integer.parseInt((String) mergeSource.get(intOriginalKey)));
   	
   	return mergeCopy;
   }
   
	/**
	 * The suffixed key is tried first; the fallback key ignores the suffix.
	 */
	public static String[] getStringArray(PropertyMap settings, String indexSuffix)
	{
   	if(settings == null)
   		return null;
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	String[] value = (String[]) settings.get((stringArrayKey + indexSuffix));
   	if(value == null)
   		value = (String[]) settings.get(decodedStrings[8]);
   	return value;
	}
   
	public static List<PropertyMap> getList(PropertyMap settings, String indexSuffix)
	{
   	if(settings == null)
   		return null;
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	// The cast is unchecked, so a wrong element type fails only when an element is used.
   	List<PropertyMap> value = (List<PropertyMap>) settings.get((decodedStrings[19] + indexSuffix));
   	if(value == null)
   		value = (List<PropertyMap>) settings.get(decodedStrings[6]);
   	return value;
	}
   
	public static PropertyMap getSettings(PropertyMap settings, String indexSuffix)
	{
   	if(settings == null)
   		return null;
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	PropertyMap value = (PropertyMap) settings.get((nestedSettingsKey + indexSuffix));
   	if(value == null)
   		value = (PropertyMap) settings.get(decodedStrings[11]);
   	return value;
	}
	
	/**
	 * Unlike its siblings, this has no null guard, so settings must be non-null.
	 */
	public static String getString(PropertyMap settings, String indexSuffix)
	{
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	return (String) settings.get((decodedStrings[22] + indexSuffix));
	}

	public static int getInt(PropertyMap settings, String indexSuffix)
	{
		int value = defaultNumberLines;
		if(settings == null)
			return value;
		
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
		String key = decodedStrings[0]+indexSuffix;
		if(settings.containsKey(key))
			value = Integer.parseInt((String)settings.get(key));
		return value;
	}
	
	// shown unless the setting holds the hidden marker
	public static boolean isShown(PropertyMap settings, String indexSuffix)
	{
		if(settings == null)
			return true;
		indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
		String key = decodedStrings[16]+indexSuffix;
		boolean shown = true;
		if(settings.containsKey(key))
		{
			// The marker comparison ignores case; when the key is absent the method returns true.
			String test = (String)settings.get(key);
			if(test.equalsIgnoreCase(decodedStrings[21]))
				shown = false;
		}
		return shown;
	}
	
	public static String getTitle(PropertyMap settings, String indexSuffix)
	{
		if(settings == null)
			return null;
   	indexSuffix = CollectionUtils.isEmpty(indexSuffix) ? "" : "" + indexSuffix;
   	// Only the suffixed key is read, with no fallback.
   	return (String)settings.get((decodedStrings[9]+indexSuffix));
	}

	public JPanel getCurrentPanel()
	{
		return currentPanel;
	}

	/**
	 * Returns the tabbed pane while one exists, or else the last panel added, which is null before
	 * any addTab.
	 */
	public Component getVisibleComponent() 
	{
		if(tabbedPane != null)
			return tabbedPane;
		return currentPanel;
	}
}
