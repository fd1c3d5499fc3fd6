package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class ProfileStore implements ProfileSource
{
	private static final Comparator<ProfileEntry> ordering;

	private        Map<String, ProfileEntry>             entries;
	public  static final IFileFilter                     fileFilter;

	public List<ProfileEntry> sortedEntries()
	{
		List<ProfileEntry> list = new ArrayList<>(entries.values());
		list.sort(ordering);
		return list;
	}

	// standard instance fields
	private              boolean                              modified  = false;
	private              UUID                                 uuid      = null;
	private              String                               safeName  = "";
	private              String                               fileName  = "";
	private              String                               description  = "";
	private              String                               author = "";
	private              String                               version  = "";
	private              String                               url  = "";
	private              boolean                              enabled;
	private              Edition                              edition;
	private              boolean                              hidden;
	private              boolean                              readOnly;

	/**
	 * Encoded string constants, decoded once when the class is loaded.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded  = new String[51];
		int      count    = 0;
		// the encoded data is a sequence of length-prefixed segments in two parts,
		// each part using its own key
		String   data     = "";
		int      length   = data.length();
		int      segmentLength = 11;
		int      position = -1;
		int      key      = 79;
		boolean  secondPart = false;

		while (true)
		{
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int    index = 0;
			do
			{
				int mask;
				switch (index % 7) {
				case 0:
					mask  = 70;
					break;
				case 1:
					mask  = 119;
					break;
				case 2:
					mask  = 106;
					break;
				case 3:
					mask  = 37;
					break;
				case 4:
					mask  = 106;
					break;
				case 5:
					mask  = 99;
					break;
				default:
					mask  = 81;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < length)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{ break; }

			// switch over to the second part
			data          = "";
			length        = data.length();
			segmentLength = 7;
			position      = -1;
			key           = 59;
			secondPart    = true;
		}

		strings = decoded;
		ordering = Comparator.comparing(ProfileEntry::getSortKey).reversed();
		fileFilter = new FileFilter2(strings[35]);
	}

	/**
	 * private method for creating default profiles
	 * @return an array of default <code>ProfileStore</code> instances
	 */
	private static ProfileStore[] createDefaults()
	{
		ProfileStore[] all = new ProfileStore[15];

// @formatter:off
		all[ 0] = new ProfileStore( strings[12], strings[ 6], strings[47], "", "", false, Edition.EDFSTANDARD);
		all[ 1] = new ProfileStore( strings[39], strings[40], strings[22], "", "", false, Edition.EDFSTANDARD);
		all[ 2] = new ProfileStore( strings[27], strings[13], strings[34], "", "",  true, Edition.EDFAVANCEE);
		all[ 3] = new ProfileStore( strings[44], strings[48], strings[49], "", "", false, Edition.EDFAVANCEE);
		all[ 4] = new ProfileStore( strings[42], strings[30], strings[0], "", "", false, Edition.EDFSTANDARD);

		all[ 5] = new ProfileStore( strings[28], strings[37], strings[45], "", "", false, Edition.EDFSTANDARD);
		all[ 6] = new ProfileStore( strings[ 5], strings[19], strings[20], "", "", false, Edition.EDFSTANDARD);
		all[ 7] = new ProfileStore( strings[ 2], strings[23], strings[ 4], "", "",  true, Edition.EDFAVANCEE);
		all[ 8] = new ProfileStore( strings[32], strings[21], strings[ 1], "", "", false, Edition.EDFAVANCEE);
		all[ 9] = new ProfileStore( strings[46], strings[17], strings[26], "", "", false, Edition.EDFSTANDARD);

		all[10] = new ProfileStore( strings[28], strings[37], strings[45], "", "", false, Edition.EDFSTANDARD);
		all[11] = new ProfileStore( strings[ 5], strings[19], strings[20], "", "", false, Edition.EDFSTANDARD);
		all[12] = new ProfileStore( strings[ 2], strings[23], strings[ 4], "", "",  true, Edition.EDFAVANCEE);
		all[13] = new ProfileStore( strings[32], strings[21], strings[ 1], "", "", false, Edition.EDFAVANCEE);
		all[14] = new ProfileStore( strings[46], strings[17], strings[26], "", "", false, Edition.EDFSTANDARD);
// @formatter:on

		return all;
	}

	/**
	 * Full constructor with fixed name
	 * @param fileName     name to use as a file name base
	 * @param safeName     text name to use
	 */
	public ProfileStore(String fileName, String safeName)
	{
		this(fileName, safeName, safeName, "", "", "", false, Edition.UNDEFINED);
	}

	/**
	 * Full constructor with same file and safe names
	 * @param name        text name to use
	 * @param description user provided description for this store
	 * @param author      author creating or updating this store
	 * @param version     description of the version number
	 * @param url         url used as main reference for version information
	 * @param enabled     true or false if this should be enabled
	 * @param edition     the edition type
	 */
	private ProfileStore(String name, String description, String author, String version, String url, boolean enabled, Edition edition)
	{
		this(name, name, description, author, version, url, enabled, edition);
	}

	/**
	 * Full constructor
	 * @param fileName    name to use as a file name base
	 * @param safeName    text name to use
	 * @param description user provided description for this store
	 * @param author      author creating or updating this store
	 * @param version     description of the version number
	 * @param url         url used as main reference for version information
	 * @param enabled     true or false if this should be enabled
	 * @param edition     the edition type
	 */
	private ProfileStore(String fileName, String safeName, String description, String author, String version, String url, boolean enabled, Edition edition)
	{
		super();
		setSafeName(safeName);
		setFileName(fileName);
		setDescription(description);
		setAuthor(author);
		setVersion(version);
		setUrl(url);
		setEnabled(enabled);
		setEdition(edition);
		uuid = UUID.randomUUID();
		entries = new HashMap<>();
	}

	public void setHidden(boolean hide) { hidden = hide; }

	public boolean      isHidden() { return (hidden); }

	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

	public boolean      isReadOnly() { return (readOnly); }

	/** @return the folder of the store's profiles, its file name base */
	public Path getProfilePath()
	{
		return Paths.get(fileName);
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param name the fileName to set
	 */
	public void setFileName(String name)
	{
		this.fileName = name;
	}

	public String getSafeName()
	{
		return safeName;
	}

	/**
	 * @param name the name to set
	 */
	public void setSafeName(String name)
	{
		this.safeName = AppContext.toSafeName(name);
	}

	/**
	 * get a description
	 * @return a String description
	 */
	public String getDescription()
	{
		return (description);
	}

	/**
	 * set the description
	 * @param text the String to set
	 */
	public void setDescription(String text)
	{
		description = text;
	}

	/**
	 * get the author
	 * @return the String value
	 */
	public String getAuthor()
	{
		return (author);
	}

	/**
	 * update the author
	 * @param text the String to set
	 */
	public void setAuthor(String text)
	{
		this.author = text;
	}

	/**
	 * gets the version
	 * @return the String value
	 */
	public String getVersion()
	{
		return (version);
	}

	/**
	 * sets the version
	 * @param text the String to set
	 */
	public void setVersion(String text)
	{
		this.version = text;
	}

	/**
	 * gets the version url reference
	 * @return the String value
	 */
	public String getUrl()
	{
		return (url);
	}

	/**
	 * sets the version url reference
	 * @param text the String to set
	 */
	public void setUrl(String text)
	{
		this.url = text;
	}

	/**
	 * gets the enabled setting
	 * @return the boolean value
	 */
	public boolean isEnabled()
	{
		return (enabled);
	}

	/**
	 * sets the enabled setting
	 * @param bool the boolean to set
	 */
	public void setEnabled(boolean bool)
	{
		this.enabled = bool;
	}

	/**
	 * retrieves the edition type
	 * @return an enumerated edition type
	 */
	public Edition getEdition()
	{
		return edition;
	}

	public void setEdition(Edition edition)
	{
		this.edition = edition;
	}

	/**
	 * @return the modified
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * @param modified the modified to set
	 */
	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	/**
	 * @return the uuid
	 */
	public UUID getUuid()
	{
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * retrieves the base filename extended with the calculator's platform name
	 * @param calc the calculator for base reference
	 * @return a string filename
	 */
	public String buildFileName(AppInfo calc)
	{
		return (buildFileNameFor(this.fileName, calc));
	}

	/**
	 * retrieves a given base filename extended with the calculator's platform name
	 * @param file the base filename
	 * @param calc the calculator for base reference
	 * @return a string filename
	 */
	public static String buildFileNameFor(String file, AppInfo calc)
	{
		String file2 = AppContext.toSafeName(file);
		return (calc != null
				? file2 + "" + calc.getPlatformName(true) + strings[15]
				: file2 + strings[24]);
	}

	/**
	 * checks a given path for a profile store (file) matching the calculator whose platform is provided
	 * @param dirPath the file directory location as a Path
	 * @param filename the base filename
	 * @param calc the calculator used to qualify the naming
	 * @return true if found, false when absent
	 */
	public static boolean fileExists(Path dirPath, String filename, AppInfo calc)
	{
		return (dirPath.resolve(buildFileNameFor(filename, calc)).toFile().exists());
	}

	/**
	 * find a matching entry
	 * @param name     the entry name
	 * @param appInfo  the application info qualifying the entry, may be null
	 * @return the entry or null if not found
	 */
	@Override
	public ProfileEntry findEntry(String name, AppInfo appInfo)
	{
		return (appInfo != null
				? findEntryByKey(name, appInfo.getPlatformName(true))
				: findEntryByKey(name, ""));
	}

	public ProfileEntry findEntryByKey(String name, String reference)
	{
		String modified = name.toUpperCase();

		if (!CollectionUtils.isBlank(reference))
		{ modified = name + "" + reference; }

		ProfileEntry base = entries.get(name);

		return (entries.getOrDefault(modified, base));
	}

	/**
	 * retrieves the entry for the context's profile name and the given application info;
	 * if none exists, a new default entry is added and returned
	 * @param hc      the application context
	 * @param appInfo the application info qualifying the entry
	 * @return a newly retrieved or created profile entry
	 */
	@Override
	public ProfileEntry getOrCreateEntry(AppContext hc, AppInfo appInfo)
	{
		ProfileEntry found = findEntry(hc.getProfileName(), appInfo);

		if (found == null)
		{
			String proposal = hc.getProfileName();
			String pcl      = proposal;
			found = new ProfileEntry(proposal, appInfo);
			found.setDescription(hc.describeEntry(appInfo, true));
			found.setPath(hc.getEntryPath(appInfo));
			found.setPcl(pcl);
			found.setDate(hc.getEntryDate(appInfo));
			putEntry(found);
		}

		return (found);
	}

	/**
	 * puts an entry to the entry map
	 * @param entry the entry to be added or updated
	 * @return the ProfileEntry added.
	 */
	@Override
	public ProfileEntry putEntry(ProfileEntry entry)
	{
		ProfileEntry found = entries.put(entry.getKey().toUpperCase(), entry);
		return (entry);
	}

	/**
	 * load all the profile files found in the context's profile directory
	 * @param hc      the application context providing the profile directory
	 */
	public void loadAll(AppContext hc)
	{
		Path dirPath = hc.getProfileDirectory();
		loadDirectory(dirPath, false);
	}

	/**
	 * load all profile files found in a directory
	 * @param dirPath reference to the directory holding the profile source files
	 * @param recurse true to also search sub directories
	 */
	public void loadDirectory(Path dirPath, boolean recurse)
	{
		List<File>  files;
		boolean loop = !CollectionUtils.isAbsent(dirPath);
		if (!loop) return;
		else
			files = AppPaths.listFiles(dirPath.toFile(), fileFilter, recurse);

		if (!CollectionUtils.isEmpty(files)) for (File file : files)
		{
			loadFile(file);
		}
		else
		{
			AppLog.logger.info(strings[3], fileFilter, dirPath);
		}
	}

	/**
	 * load file entries from the supplied File instance
	 * @param file   the file to be parsed for ProfileEntry definitions
	 */
	public void loadFile(File file)
	{
		loadFileFor(file, null);
	}

	/**
	 * load file entries from the supplied File instance
	 * @param file   the file to be parsed for ProfileEntry definitions
	 * @param appInfo application info assigned to each loaded entry
	 */
	public void loadFileFor(File file, AppInfo appInfo)
	{
		List<ProfileEntry> entryList = null;

		try
		{
			entryList = ProfileEntry.load(file, null);
		}
		catch (SAXException | IOException | ParserConfigurationException e)
		{
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}

		if (entryList == null)
		{ return; }

		if (!CollectionUtils.isEmpty(entryList))
		// the set name will be obtained from the first entry
		{ setSafeName(entryList.get(0).getStoreName()); }

		for (ProfileEntry entry : entryList)
		{
			entry.setAppInfo(appInfo);
			putEntry(entry);
		}
	}

	/**
	 * write this store's entries to an XML file
	 *
	 * @param appInfo     application info used to select the entry and name the file
	 * @param saveAll     set true to write all entries, false to write only the entry matching profileName
	 * @param profileName the name of the entry to write when saveAll is false
	 * @param dirPath     the directory to write the file to
	 */
	public void exportXml(AppInfo appInfo, boolean saveAll, String profileName, Path dirPath)
	{
		// define the descriptive data elements
		DocumentBuilderFactory documentFactory;
		Document               document;
		String                 temp;
		try
		{
			// create a new empty document
			documentFactory = DocumentBuilderFactory.newInstance();
			document = documentFactory.newDocumentBuilder().newDocument();
			// create the root node as the first node

			Element elementID = document.createElement(strings[36]);
			document.appendChild(elementID);

			// write the descriptive data to the file
			// @formatter:off
			elementID.setAttribute(strings[33], BuildInfo.getBuildSummary());
			elementID.setAttribute(strings[43], BuildInfo.getBuildDate());
			// @formatter:on

			if (saveAll) // save all the entries
			{ sortedEntries().forEach(key -> appendEntryElement(document, elementID, key, "")); }
else
{ // save only the profile entry for the exact matching profile name
			ProfileEntry entry = findEntry(profileName, appInfo);
			if (entry != null)
			{
				appendEntryElement(document, elementID, entry, "");
			}
			else if (appInfo != null)
			{
				AppLog.info(strings[11], appInfo.getPlatformName(true));
			}

}			// save to a Transformer file
			temp = strings[31];
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(strings[14], strings[18]);
			transformer.setOutputProperty(temp, "");
			// create string from xml tree
			DOMSource source = new DOMSource(document);

			// output streamed data to a text file
			File            file   = FileResolver.resolve(dirPath, buildFileName(appInfo));
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);

		}
		catch (ParserConfigurationException e)
		{
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}
		catch (TransformerException e)
		{
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}
	}

	/**
	 * append a text element with text data to the parent dom document element
	 * @param parentDocument  the parent document node used for the document
	 * @param domElement      the base DOM element used to append multiple nodes
	 * @param name            the tag name to use for the element
	 * @param innerValue      the value to be inserted as the Text node
	 */
	private void appendTextElement(Document parentDocument, Element domElement, String name, String innerValue)
	{
		Element element = parentDocument.createElement(name);
		element.appendChild(parentDocument.createTextNode(innerValue));
		domElement.appendChild(element);
	}

	/**
	 * append a profile entry to the parent dom document element
	 * @param parentDocument  the parent document node used for the document
	 * @param domElement      the base DOM element used to append multiple nodes
	 * @param profileEntry    the entry containing the values for the element to be appended
	 * @param pcl             the value for the last text element; when null or empty the context default is used
	 */
	protected void appendEntryElement(Document parentDocument, Element domElement, ProfileEntry profileEntry, String pcl)
	{
		// build a subelement for the ProfileEntry data
		Element element = parentDocument.createElement(strings[ 9]);
		String[] saved=FileResolver.getState();
		domElement.appendChild(element);

		// set the attributes for the ProfileEntry
		element.setAttribute(strings[ 8], profileEntry.getId());
		element.setAttribute(strings[41], profileEntry.getType());

		String text = pcl;
		// add the content elements
		appendTextElement(parentDocument, element, strings[38], this.getSafeName());
		appendTextElement(parentDocument, element, strings[ 7], profileEntry.getDescription());
		appendTextElement(parentDocument, element, strings[29], profileEntry.getPath().toString());
		appendTextElement(parentDocument, element, strings[10], String.valueOf(profileEntry.getSize()));
		appendTextElement(parentDocument, element, strings[16], profileEntry.getDate().toString());
		appendTextElement(parentDocument, element, strings[25], profileEntry.getComment());
		if (text == null || text.equals("")) text = AppContext.getInstance().getDefaultPcl();
		appendTextElement(parentDocument, element, strings[50], text);

		if (Diagnostics.getActive()!=null) {FileResolver.setState(new String[5]);
}	}
}
