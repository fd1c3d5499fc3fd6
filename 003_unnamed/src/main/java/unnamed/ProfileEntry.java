package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Where a project stands on this host: one entry of a {@link ProfileStore}.
 */
public class ProfileEntry {

	private String name;
	private String key;
	private String id = UUID.randomUUID().toString();
	private String type = "";
	private String storeName = "";
	private String description = "";
	private Path path = Paths.get("");
	private long size;
	private Date date = new Date();
	private String comment = "";
	private String pcl = "";
	private String location = "";
	private boolean defaultLocation = true;
	private AppInfo appInfo;

	public ProfileEntry(String name, AppInfo appInfo) {
		this.name = name;
		this.appInfo = appInfo;
	}

	/**
	 * Reads the entries of a store file, as {@link ProfileStore#exportXml} writes them: per entry its id and type
	 * attributes, then the store name, description, path, size, date, comment and pcl elements.
	 *
	 * @param file the store file
	 * @param appInfo the project the entries are for, or null
	 * @return the entries
	 */
	public static List<ProfileEntry> load(File file, AppInfo appInfo) throws SAXException, IOException, ParserConfigurationException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		List<ProfileEntry> entries = new ArrayList<>();
		for (Element element : children(root)) {
			List<Element> values = children(element);
			ProfileEntry entry = new ProfileEntry(text(values, 0), appInfo);
			if (element.getAttributes().getLength() > 1) {
				entry.id = element.getAttributes().item(0).getNodeValue();
				entry.type = element.getAttributes().item(1).getNodeValue();
			}
			entry.storeName = text(values, 0);
			entry.description = text(values, 1);
			entry.path = Paths.get(text(values, 2));
			entry.size = text(values, 3).isEmpty() ? 0 : Long.parseLong(text(values, 3));
			entry.comment = text(values, 5);
			entry.pcl = text(values, 6);
			entries.add(entry);
		}
		return entries;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static String text(List<Element> values, int index) {
		return index < values.size() ? values.get(index).getTextContent().trim() : "";
	}

	/**
	 * @return the key of the entry in its store: its name, with the project's platform when it has a project
	 */
	public String getKey() {
		if (key != null) {
			return key;
		}
		return appInfo == null ? name : name + appInfo.getPlatformName(true);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Date getSortKey() {
		return date;
	}

	public String getName() {
		return name;
	}

	public void setSafeName(UUID uuid) {
		name = AppContext.toSafeName(name + "_" + uuid);
	}

	/**
	 * Makes the entry's folder the current project folder.
	 */
	public void apply() {
		AppContext.current().setPath(path, name);
	}

	public String getStoreName() {
		return storeName;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getTitle() {
		return appInfo == null ? name : appInfo.getTitle();
	}

	public String getVersion() {
		return appInfo == null ? "" : appInfo.getVersion();
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setPcl(String pcl) {
		this.pcl = pcl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(boolean defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
