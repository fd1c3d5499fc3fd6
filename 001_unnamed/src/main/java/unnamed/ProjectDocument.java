/*
 * Represents one file-backed project item. It loads the file into a group and keeps per-group and
 * per-item visibility state, called sections, keyed by time offset. applyOption fills the
 * FileOptions that loadInto passes to a TaskContext, and after a successful load applySection
 * replays the stored sections onto the loaded group tree. reloadSections captures sections from
 * the active group relative to originTime, and writeReport prints header, section and item lines.
 * The static parse methods read those lines back into the matching document of a list, so capture,
 * report and parse share one field order. The class also exposes property rows, key-based values
 * and context-menu commands that all act on the active group.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Transform;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class ProjectDocument implements Layered
{
	/**
	 * Text constants looked up by position everywhere in the class, including presets, flag names,
	 * report prefixes, separators and value keys; the static initializer assigns it.
	 */
	private static final String[] strings;

	public static final Set<String> KNOWN_KEYS;

	static
	{
		// Decode the string table
		final int[] masks = { 70, 26, 39, 34, 58, 103, 37 };
		final String[] decoded = new String[104];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int segmentLength = 7;
		int position = -1;
		int key = 69;
		boolean lastBlob = false;
		while(true)
		{
			if (blob.isEmpty()) break;
			final String segment = blob.substring(++position, position + segmentLength);
			final char[] chars = segment.toCharArray();
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ masks[index % 7]));
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < blobLength)
			{
				segmentLength = blob.charAt(position);
				continue;
			}
			if(lastBlob)
				break;
			blob = "";
			blobLength = blob.length();
			segmentLength = 13;
			position = -1;
			key = 44;
			lastBlob = true;
		}
		strings = decoded;
		// Set.of builds an immutable set and throws IllegalArgumentException if both descriptor
		// names are equal, so the two file types must report distinct names.
		KNOWN_KEYS = Set.of(FileType.MSZ.getDescriptor().getName(), FileType.VSZ.getDescriptor().getName());
	}

	protected final @NotNull Path path;

	public @Nullable String title;
	public boolean expanded;

	/**
	 * Group whose appearance loadInto hands to the loader. It is separate from activeGroup, which
	 * menus, property rows and reports act on.
	 */
	protected @Nullable Group group;

	/**
	 * Reference time of the document; section offsets are computed relative to it.
	 */
	public long originTime;

	/**
	 * Group that the property rows, menus, reports and section capture work on; setActiveGroup
	 * assigns it and reset clears it.
	 */
	private @Nullable Group activeGroup;
	public Scene2 scene;
	private Transform transform;

	private final @NotNull DocumentKind kind;

	public boolean loadOption, autoLoad;
	public byte[] data;
	public String storedName;
	public String caption;
	private @Nullable Document2 document;
	/**
	 * Section states keyed by offset: the normalized group time minus a base time (originTime when
	 * capturing or replaying, the loaded root time right after a load).
	 */
	private final @NotNull Map<Long, SectionState> sections;
	public @NotNull FileOptions options;

	/**
	 * Set to false at the start of reloadSections and to true only after a capture completes.
	 */
	private boolean refreshing;

	/**
	 * Editable boolean rows that read and write the active group's 3D, main and map drawing flags
	 * through the private accessors below; they are always enabled. setActiveGroup wires listeners
	 * so these rows refresh when the group changes the flag itself.
	 */
	public final EntrySource flagEntry1 = RowContext.createEditable(FieldKind.BOOLEAN, strings[90], ProjectDocument::isDrawnIn3D, ProjectDocument::setDrawnIn3D, (u) -> AccessState.ENABLED);
	public final EntrySource flagEntry2 = RowContext.createEditable(FieldKind.BOOLEAN, strings[24], ProjectDocument::isDrawn, ProjectDocument::setDrawn, (u) -> AccessState.ENABLED);
	public final EntrySource flagEntry3 = RowContext.createEditable(FieldKind.BOOLEAN, strings[102], ProjectDocument::isDrawnInMap, ProjectDocument::setDrawnInMap, (u) -> AccessState.ENABLED);
	/**
	 * Read-only rows for display name, parent folder and group id; getEntrySources exposes only
	 * these three, not the flag rows.
	 */
	private EntrySource[] entries = new EntrySource[] { RowContext.createReadOnly(FieldKind.STRING, strings[28], ProjectDocument::getDisplayName),
										RowContext.createReadOnly(FieldKind.STRING, strings[66], ProjectDocument::getParentPath),
										RowContext.createReadOnly(FieldKind.INTEGER, strings[13], ProjectDocument::getIndex)
	};

	public @NotNull String getParentPath()
	{
		return getPath() != null ? getPath().getParent().toString() : "";
	}

	/**
	 * Id of the active group, or 0 when none is set.
	 */
	public long getIndex()
	{
		return getActiveGroup() != null ? getActiveGroup().getId() : 0;
	}

	public @NotNull Path getPath()
	{
		return path;
	}

	public void setGroup(@Nullable Group group)
	{
		this.group = group;
	}

	/* Time of the assigned group, 0 when there is none */
	public @Deprecated long getGroupTime()
	{
		if(group == null)
			return 0;
		return group.getTime();
	}

	public @Nullable Group getGroup()
	{
		return group;
	}

	/**
	 * Returns false for null or the group already active, so listeners are not registered twice
	 * for the same consecutive call. Otherwise it registers three listeners that push the new flag
	 * value into the matching row whenever the group reports a change.
	 */
	public boolean setActiveGroup(@Nullable Group group)
	{
		if(group == null || activeGroup == group)
			return false;

		activeGroup = group;
		activeGroup.addListener(ModelEvent.DRAWN_ON_3D_MODIFIED, (s, v) -> valueChanged(flagEntry1, getValue(flagEntry1)));
		activeGroup.addListener(ModelEvent.DRAWN_ON_POV_MODIFIED, (s, v) -> valueChanged(flagEntry2, getValue(flagEntry2)));
		activeGroup.addListener(ModelEvent.DRAWN_ON_TOP_VIEW_MODIFIED, (s, v) -> valueChanged(flagEntry3, getValue(flagEntry3)));
		return true;
	}

	public Group getActiveGroup()
	{
		return activeGroup;
	}

	/**
	 * Project of the active group, or null when no group is active.
	 */
	public App getApp()
	{
		return getActiveGroup() != null ? getActiveGroup().getProject() : null;
	}

	public Transform getTransform()
	{
		return transform;
	}

	public void setTransform(Transform transform)
	{
		this.transform = transform;
	}

	public @NotNull DocumentKind getKind()
	{
		return kind;
	}

	/**
	 * Picks the entity's transform for this document's kind; a null entity leaves the current
	 * transform in place.
	 */
	public void applyEntity(@Nullable Entity entity)
	{
		if(entity == null)
			return;
		setTransform(entity.getTransform(getKind()));
	}

	/**
	 * Rebuilds options from scratch on every call: it creates them on first use or resets them
	 * otherwise. An empty option therefore leaves defaults rather than the previous flags.
	 */
	public void applyOption(String option)
	{
		if(options == null)
			options = new FileOptions();
		else
			options.reset();
		if(CollectionUtils.isEmpty(option))
			return;

		// Named presets expand to a list of flags
		String flags = option;
		final String preset = option.trim().toUpperCase();
		if(preset.equals(strings[49]) || preset.equals(strings[69]))
			flags = strings[25];
		else if(preset.equals(strings[87]))
			flags = strings[52];
		else if(preset.equals(strings[1]))
			flags = strings[75];
		else if(preset.equals(strings[100]))
			flags = strings[27];
		else if(preset.equals(strings[21]))
			flags = strings[31];
		String[] chunks = flags.split("");

		if(chunks == null || chunks.length == 0)
			return;

		final String prefix = strings[77];

		for(String chunk : chunks)
		{
			// A chunk starting with the prefix turns its flag off; the prefix is removed before
			// the flag name is compared. Chunks naming no known flag are ignored.
			chunk = chunk.trim().toUpperCase();
			boolean enable = true;
			if(chunk.startsWith(prefix))
			{
				enable = false;
				chunk = chunk.substring(prefix.length());
			}

			FileOptions x = options;
			boolean enablex = enable;

			if(chunk.equals(strings[58]))
				x.setSmoothing(enablex);
			else if(chunk.equals(strings[67]))
				x.setPoints(enablex);
			else if(chunk.equals(strings[63]))
				x.setOutlines(enablex);
			else if(chunk.equals(strings[80]))
				x.setMarkers(enablex);
			else if(chunk.equals(strings[83]))
			{
				x.setPoints(enablex);
				x.setOutlines(enablex);
				x.setMarkers(enablex);
			}
			else if(chunk.equals(strings[39]))
				x.setRecursive(enablex);
		}
	}

	public @NotNull Map<Long, SectionState> getSections()
	{
		return sections;
	}

	public void addSections(Map<Long, SectionState> sections)
	{
		this.sections.putAll(sections);
	}

	/**
	 * With update true the merged sections are replayed at once onto the active group, using
	 * originTime as the base.
	 */
	public void addSections(Map<Long, SectionState> sections, boolean update)
	{
		addSections(sections);
		if(update)
			applySectionsToGroup();
	}

	/**
	 * Constructor for a project item. path must not be null.
	 */
	public ProjectDocument(@NotNull Path path, @NotNull DocumentKind kind)
	{
		this.activeGroup = null;
		this.autoLoad = false;
		this.scene = new Scene2();
		this.transform = null;
		this.loadOption = false;
		this.data = null;

		this.refreshing = false;

		this.sections = new HashMap<>();
		this.kind = Objects.requireNonNull(kind);
		this.group = null;
		this.path = Objects.requireNonNull(path, strings[92]);
	}

	/**
	 * Returns false without loading when app, session, action support, the file on disk, group or
	 * its appearance is missing. The loader runs non-interactively, reuses existing items, keeps
	 * the current transform and targets the given group.
	 */
	public boolean loadInto(App app, Group target, boolean fireEvent, boolean createGraph, @Nullable BackgroundTask context)
	{
		if(getPath() == null || app == null)
			return false;

		Entity entity = app.getSession();
		if(entity == null)
			return false;

		Application settings = app.getActionSupport();
		if(settings == null)
			return false;

		File file = getPath().toFile();
		if(!file.exists())
			return false;

		Transform transformOld = getTransform();

		Application context5 = Application.getInstance();

		TaskContext context1 = new TaskContext(AppContext3.getCurrent(), file);

		if(group == null)
			return false;

		Appearance2 appearance = group.getAppearance();
		if(appearance == null)
			return false;

		context1.setAppearance(appearance);
		context1.setInteractive(false);
		context1.setReuseExisting(true);
		context1.setCentered(false);
		context1.setDocument(this);
		context1.setCreateGroups(createGraph);
		context1.setVerbose(false);
		context1.setMirrored(false, false, false);
		context1.setAppend(false);
		context1.setLoadOption(loadOption);
		context1.setAutoOpen(autoLoad);
		context1.setOptions(this.options);
		context1.setTarget(target);
		context1.setContext(context);
		context1.setTransform(transformOld);

		// A title equal to one table entry switches the loader to its alternate mode.
		if(strings[103].equals(this.title))
			context1.setAlternate(Boolean.TRUE);

		Group tmpGroup = null;
		try
		{
			tmpGroup = context1.load();
		}
		catch(final AppException pex)
		{
			AppLog.log.error(strings[11] + file);
		}

		boolean result = false;
		if(tmpGroup != null)
		{
			result = true;
			// The loaded root's own time, narrowed to int and normalized, is the base. Sections
			// are therefore looked up by each subgroup's offset from the root, not from
			// originTime.
			long groupTimeOld = Entity.normalizeTime((int)tmpGroup.getTime());
			applySection(tmpGroup, groupTimeOld);
		}
		else if(context1.getMessages() != null && context5 != null)
		{
			String msg = context1.getMessages().get(LogLevel.ERROR.getKey());
			if(msg != null && !msg.equals(""))
				JOptionPane.showMessageDialog(context5.getFrame(), msg);
		}

		// STRUCTURE_MODIFIED is fired only after a successful load and only when the caller asks
		// for it.
		if(result && fireEvent)
			settings.fire(ModelEvent.STRUCTURE_MODIFIED, null, false, null);

		return result;
	}

	/**
	 * Replays sections onto the active group tree using originTime as the base, the same base
	 * reloadSections captures with. Capture followed by this call restores the same flags.
	 */
	public void applySectionsToGroup()
	{
		if(getActiveGroup() == null)
			return;
		applySection(getActiveGroup(), Entity.normalizeTime(originTime));
	}

	/**
	 * Walks the group tree depth-first with one fixed base time. Each group looks up the section
	 * whose key is its normalized time minus the base; for example time 1500 with base 1000
	 * selects key 500. Groups without a section are skipped but their children are still visited.
	 */
	private void applySection(Group tmpGroup, long groupTime0)
	{
		if(!Entity.isValid(tmpGroup))
			return;

		long groupTimeNew = Entity.normalizeTime(tmpGroup.getTime());
		long deltaTime = groupTimeNew - groupTime0;

		SectionState property = sections.get(deltaTime);
		if(property != null)
		{
			if(tmpGroup.getItems() != null)
			{
				// Section-wide flags can only switch item drawing on; false values leave each item
				// as it is.
				if(property.drawn || property.drawnInMap || property.drawnIn3D)
				{
					for(final AudioSettings item : tmpGroup.getItems())
					{
						if(property.drawn)
							item.setDrawn(true, false);
						if(property.drawnInMap)
							item.setDrawnInMap(true, false);
						if(property.drawnIn3D)
							item.setDrawnIn3D(true, false);
					}
				}

				if(property.items != null && tmpGroup.getItems() != null)
				{
					// An entry whose index is -1 matches only by name equal to its label. Each
					// entry applies to the first matching item and then stops, and an exception on
					// one item is logged without ending the loop.
					for(final SectionItem subProperty : property.items)
					{
						for(int index = 0; index < tmpGroup.getItems().size(); index++)
						{
							AudioSettings item = tmpGroup.getItems().get(index);
							try
							{
								// Match by position first, then by label
								boolean matches = false;
								if(subProperty.index != -1 && subProperty.index == index)
									matches = true;
								else if(item.getName() != null && subProperty.label != null && item.getName().equals(subProperty.label))
									matches = true;

								if(matches)
								{
									item.setDrawn(subProperty.drawn, false);
									item.setDrawnIn3D(subProperty.drawnIn3D, false);
									item.setDrawnInMap(subProperty.drawnInMap, false);
									item.setHighlighted(subProperty.highlighted, false, false);
									item.setMarked(subProperty.marked, false, false);
									item.setMarkerName(subProperty.markerName);
									break;
								}
							}
							catch(final Exception e)
							{
								AppLog.log.error(strings[19] + AppLog.stackTrace(e));
							}
						}
					}
				}
			}

			// A colour is applied to this group and every group under it, unless it is null, as it
			// is for sections created by addItem, or the palette's default.
			if(property.color != null && !ColorPalette.isDefault(property.color))
				tmpGroup.forEachGroup((Consumer<Group>)(group) -> group.setColor(property.color));
		}

		tmpGroup.getChildren().forEach((child) -> this.applySection(child, groupTime0));
	}

	/**
	 * Compares paths after Path.normalize, which only removes redundant "." and ".." parts. A
	 * relative and an absolute path to the same file therefore compare as different.
	 */
	public boolean isSamePath(@NotNull ProjectDocument b)
	{
		final Path pathSource = b.getPath();
		final Path pathTarget = getPath();
		if(pathSource == null || pathTarget == null)
			return false;
		return pathSource.normalize().equals(pathTarget.normalize());
	}

	/**
	 * Maps a file extension, compared in lower case, to a type name; an extension with no entry
	 * gives null.
	 */
	public static @Nullable String typeForExtension(String filename)
	{
		final String extension = FilenameUtils.getExtension(filename).toLowerCase();
		if(extension.equals(strings[64]))
			return strings[55];
		if(extension.equals(strings[85]))
			return strings[81];
		if(extension.equals(strings[88]))
			return strings[45];
		if(extension.equals(strings[16]))
			return strings[7];
		if(extension.equals(strings[96]))
			return strings[74];
		return null;
	}

	/**
	 * Two layouts are chosen by type. In the first layout the header also carries the active
	 * group's time, and section lines are written whatever the index. In the second layout section
	 * and item lines are written only when index is not -1, and item lines follow each section
	 * line.
	 */
	public void writeReport(PrintWriter reportWriter, String type, boolean writeHeader, boolean writeSections, int index)
	{
		Appearance2 appearance = getActiveGroup() != null ? getActiveGroup().getAppearance() : null;
		if(appearance == null)
			return;

		if(type.equals(strings[78]))
		{
			if(writeHeader)
			{
				StringBuilder bb = new StringBuilder();
				boolean hasTransform = getTransform() != null;

				// Header fields in order: path, title, group time, active group time, autoload
				// flag as 1 or 0, transform flag as 1 or 0, then the matrix text only when a
				// transform is set.
				bb.append(strings[48] + String.valueOf(getPath()) + strings[2] + title + strings[15] +
						getGroupTime() + strings[15] +
						Entity.normalizeTime((int)getActiveGroup().getTime()) + strings[15] +
						(autoLoad ? 1 : 0) + strings[32] + (hasTransform ? 1 : 0));
				if(getTransform() != null)
				{
					String matrix = MatrixFactory.toText(getTransform());
					bb.append(strings[15] + (matrix != null ? matrix : ""));
				}
				reportWriter.println(bb);
			}

			if(writeSections)
			{
				appearance.forEachGroup((g) -> {
					boolean s = g.isDrawn(), s2 = g.isDrawnIn3D(), s3 = g.isDrawnInMap();
					long parentTime = Entity.normalizeTime(originTime), size = Entity.normalizeTime(g.getTime()) - parentTime;
					Color gcc = g.getColor();
					// Colour counts as changed only when the group has a parent with a different
					// RGB value, so a root group never qualifies through colour alone.
					boolean color = g.getParent() != null && !(g.getParent().getColor().getRGB() == gcc.getRGB());

					if(!(s || s2 || s3 || color))
						return;
					int r = g.getColor().getRed(), gr = g.getColor().getGreen(), b = g.getColor().getBlue();
					// Section line fields: document index, offset from originTime, three drawing
					// flags as 1 or 0, then the red, green and blue components.
					reportWriter.println(strings[0] + index + " " + size + " " + (s ? 1 : 0) + " " + (s2 ? 1 : 0) + " " + (s3 ? 1 : 0) + " " +
							r + " " + gr + " " + b);
				});
			}
			return;
		}

		if(writeHeader)
		{
			AppLog.log.info(strings[89] + String.valueOf(getPath()));
			StringBuilder bb = new StringBuilder();
			boolean hasTransform = getTransform() != null;

			bb.append(strings[3] + String.valueOf(getPath()) + strings[15] +
					title + strings[15] + getGroupTime() + strings[15] + (autoLoad ? 1 : 0) + strings[51] + (hasTransform ? 1 : 0));
			if(getTransform() != null)
			{
				String matrix = MatrixFactory.toText(getTransform());
				bb.append(strings[15] + (matrix != null ? matrix : ""));
			}
			reportWriter.println(bb);
		}
		if(writeSections && index != -1)
		{
			appearance.forEachGroup((g) -> {
				boolean s = g.isDrawn(), s2 = g.isDrawnIn3D(), s3 = g.isDrawnInMap();
				long parentTime = Entity.normalizeTime(originTime), size = Entity.normalizeTime(g.getTime()) - parentTime;
				Color gcc = g.getColor();
				boolean color = g.getParent() != null && !(g.getParent().getColor().getRGB() == gcc.getRGB());

				if(s || s2 || s3 || color)
				{
					int r = gcc.getRed(), gr = gcc.getGreen(), b = gcc.getBlue();
					reportWriter.println(strings[91] + index + " " + size + " " + (s ? 1 : 0) + " " + (s2 ? 1 : 0) + " " + (s3 ? 1 : 0) + " " + r + " " + gr + " " + b);
				}

				// Counts every item, written or not, so the trailing number is the item's position
				// in getItems; applySection matches on that position.
				Counter index0 = new Counter(0);
				g.getItems().forEach((item) -> {
					final boolean s__ = item.isDrawn(), s2__ = item.isDrawnIn3D(), s3__ = item.isDrawnInMap();
					final boolean s4__ = item.isHighlighted(), s5__ = item.isMarked();
					// An item is written when any drawing flag differs from its group's, or when
					// it is highlighted or marked.
					if(!(s__ == s && s2__ == s2 && s3__ == s3 && !s4__ && !s5__))
					{
						String entry = item.getName();
						String msg = strings[8] + index + strings[17] + size + strings[17] + entry +
								strings[17] + (s__ ? 1 : 0) +
								strings[17] + (s2__ ? 1 : 0) + strings[17] + (s3__ ? 1 : 0);
						msg = msg + strings[17] + (s4__ ? 1 : 0) + strings[17] + (s5__ ? 1 : 0);

						// The marker name is added only for a highlighted or marked item that has
						// a marker; otherwise the field is left empty so later fields keep their
						// positions.
						if((item.isHighlighted() || item.isMarked()) && item.getMarker() != null)
						{
							String name2 = item.getMarker().getName();
							msg = msg + strings[17] + name2;
						}
						else
							msg = msg + strings[17];
						reportWriter.println(msg + strings[17] + index0.get());
					}
					index0.increment();
				});
			});
		}
	}

	/**
	 * Clears all sections and rebuilds them from the active group tree as offsets from originTime.
	 * If no appearance is reachable, sections stay empty and refreshing stays false.
	 */
	public void reloadSections()
	{
		refreshing = false;
		clearSections();

		Appearance2 appearance = getActiveGroup() != null ? getActiveGroup().getAppearance() : null;
		if(appearance == null)
			return;

		appearance.forEachGroup((g) -> {

			long parentTime = Entity.normalizeTime(originTime), size = Entity.normalizeTime(g.getTime()) - parentTime;
			Color gcc = g.getColor();
			boolean color = g.getParent() != null && !(g.getParent().getColor().getRGB() == gcc.getRGB());

			SectionState pa_ = null;

			// Sections are keyed by offset alone, so a later group with the same offset replaces
			// an earlier one in the map.
			if(g.isDrawn() || g.isDrawnIn3D() || g.isDrawnInMap() || color)
			{
				pa_ = new SectionState();
				pa_.time = size;
				pa_.drawn = g.isDrawn();
				pa_.drawnIn3D = g.isDrawnIn3D();
				pa_.drawnInMap = g.isDrawnInMap();
				pa_.color = new Color(gcc.getRGB());

				sections.put(pa_.time, pa_);
			}
			// Shared by all items so the section is created at most once
			final SectionState[] pa = { pa_ };

			Counter index = new Counter(0);
			g.getItems().forEach((item) -> reloadSectionItem(g, pa, size, gcc, index, item));
		});
		refreshing = true;
	}

	/**
	 * Only the active group, data and sections are cleared; group, transform and options stay as
	 * they were.
	 */
	public void reset()
	{
		activeGroup = null;

		data = null;

		// Clear the stored section states
		if(sections != null)
			sections.clear();
	}

	public void clearSections()
	{
		this.sections.clear();
	}

	/**
	 * Splits on the separator and requires the expected preamble. Field 0 of the data is skipped
	 * because parseSectionEntry reads it as the document index; fields 1 to 7 are offset, three
	 * flags and RGB. A flag is true only when it is exactly 1; for example, "3 500 1 0 0 255 0 0"
	 * gives offset 500, main drawing on and a pure red colour. Missing or non-numeric fields throw
	 * to the caller.
	 */
	private static SectionState parseSection(String sectionInfo)
	{
		final String[] sectionParts = sectionInfo.split(strings[59]);

		final String preamble = sectionParts[0].trim();
		if(!strings[23].equals(preamble))
			return null;

		final String[] sectionData = sectionParts[1].trim().split(" ");
		final int value = Integer.parseInt(sectionData[1].trim());
		final boolean v1 = Integer.parseInt(sectionData[2].trim()) == 1;
		final boolean v2 = Integer.parseInt(sectionData[3].trim()) == 1;
		final boolean v3 = Integer.parseInt(sectionData[4].trim()) == 1;

		final int v4 = Integer.parseInt(sectionData[5].trim());
		final int v5 = Integer.parseInt(sectionData[6].trim());
		final int v6 = Integer.parseInt(sectionData[7].trim());
		final SectionState property = new SectionState();
		property.time = value;
		property.drawn = v1;
		property.drawnIn3D = v2;
		property.drawnInMap = v3;
		property.color = new Color(v4, v5, v6);
		return property;
	}

	public void putSection(SectionState property)
	{
		sections.put(property.time, property);
	}

	/**
	 * Returns null when the line is empty, lacks the separator, has another preamble, or names an
	 * index outside items. Otherwise it stores the parsed section on that document and returns it.
	 */
	public static SectionState parseSectionEntry(String data, String flagsPart, List<ProjectDocument> items)
	{
		if(CollectionUtils.isEmpty(data))
			return null;
		if(!data.contains(strings[59]))
			return null;

		final String[] sectionInfo = data.split(strings[59]);

		final String preamble = sectionInfo[0].trim();
		if(!strings[42].equals(preamble))
			return null;

		final String[] sectionData = sectionInfo[1].trim().split(" ");
		final int index = Integer.parseInt(sectionData[0].trim());

		final ProjectDocument groupProperty = (index >= 0 && index < items.size()) ?
													  items.get(index) :
													  null;
		if(groupProperty == null)
			return null;

		final SectionState property = parseSection(data);
		if(property == null)
			return null;

		groupProperty.putSection(property);

		return property;
	}

	/**
	 * Fields split from the key, in the order writeReport emits them: offset, label, three drawing
	 * flags, then optionally highlighted, marked, marker name and item position. Five flag-level
	 * fields are enough and the rest keep their defaults. Only NumberFormatException is caught and
	 * logged as null; other failures reach the caller.
	 */
	private static SectionItem parseItem(String uid, String data)
	{
		if(CollectionUtils.isEmpty(uid))
			return null;
		if(!uid.contains(strings[59]))
			return null;

		final String[] sectionInfo = uid.split(strings[59]);

		final String preamble = sectionInfo[0].trim();
		if(!strings[72].equals(preamble))
			return null;
		final String key = sectionInfo[1].trim();
		// A data value equal to one table entry, ignoring case and surrounding spaces, drops the
		// item.
		if(data.trim().toLowerCase().equals(strings[5]))
			return null;

		try
		{
			final String[] parts = key.split(strings[17]);

			final SectionItem subProperty = new SectionItem();
			subProperty.time = Integer.parseInt(parts[1].trim());
			subProperty.label = parts[2].trim();
			subProperty.drawn = Integer.parseInt(parts[3].trim()) == 1;
			subProperty.drawnIn3D = Integer.parseInt(parts[4].trim()) == 1;
			subProperty.drawnInMap = Integer.parseInt(parts[5].trim()) == 1;

			if(parts.length <= 6)
				return subProperty;

			subProperty.highlighted = Integer.parseInt(parts[6].trim()) == 1;
			subProperty.marked = Integer.parseInt(parts[7].trim()) == 1;

			subProperty.markerName = parts[8].trim();
			if(parts.length > 9)
				subProperty.index = Integer.parseInt(parts[9].trim());

			return subProperty;
		}
		catch(final NumberFormatException e)
		{
			AppLog.log.error(strings[30]);
			AppLog.log.error(AppLog.stackTrace(e));
			return null;
		}
	}

	/**
	 * Attaches the item to the section with the same offset. If there is none, it creates one with
	 * all flags off and no colour, so applySection applies only the item-level settings.
	 */
	public void addItem(SectionItem item)
	{
		SectionState property = sections.get(item.time);

		// Create the owning section on demand
		if(property == null)
		{
			property = new SectionState();
			property.time = item.time;
			property.drawn = false;
			property.drawnIn3D = false;
			property.drawnInMap = false;
			property.color = null;

			sections.put(property.time, property);
		}

		if(property.items == null)
			property.items = new ArrayList<>();

		property.items.add(item);
	}

	/**
	 * The document index is the first token of the key; a non-numeric token throws
	 * NumberFormatException here. The whole line, not just the key, is handed to parseItem.
	 */
	public static SectionItem parseItemEntry(String sectionInfo, String data, List<ProjectDocument> items)
	{
		final String[] parts = sectionInfo.split(strings[98]);

		final String preamble = parts[0].trim();
		if(!strings[65].equals(preamble))
			return null;
		final String key = parts[1].trim();
		final String key2 = key.split(strings[57])[0].trim();

		final int index = Integer.parseInt(key2);

		final ProjectDocument groupProperty = (index >= 0 && index < items.size()) ?
													  items.get(index) :
													  null;
		if(groupProperty == null)
			return null;

		final SectionItem subProperty = parseItem(sectionInfo, data);
		if(subProperty == null)
			return null;

		groupProperty.addItem(subProperty);

		return subProperty;
	}

	@Override
	public Stream<EntrySource> getEntrySources()
	{
		return Stream.of(entries);
	}

	@Override
	public String getTypeName()
	{
		return getName();
	}

	public String getName()
	{
		return strings[10];
	}

	/**
	 * Prefers the active group's name and falls back to the file name.
	 */
	public String getDisplayName()
	{
		if(getActiveGroup() != null)
			return getActiveGroup().getName();
		return getPath() != null ? getPath().getFileName().toString() : null;
	}

	@Override
	public Object getValue(String key, String... args)
	{
		if(key.equals(strings[38]))
			return loadOption;
		else if(key.equals(strings[60]) || key.equals(strings[34]))
		{
			if(args.length > 0)
				return getValue(args);
			else
				return "";
		}
		else if(key.equals(strings[29]))
			return storedName;
		else if(key.equals(strings[41]) || key.equals(strings[6]) || key.equals(strings[12]) || key.equals(strings[20]))
			return getDisplayName();
		else if(key.equals(strings[101]))
		{
			if(getPath() == null)
				return "";
			else
				return getPath().toFile().getAbsolutePath();
		}
		else if(key.equals(strings[9]))
			return getString(strings[47]);
		else if(key.equals(strings[62]))
			return getDrawnIn3DText();
		else if(key.equals(strings[82]))
			return getDrawnText();
		else if(key.equals(strings[97]))
			return getDrawnInMapText();
		else if(key.equals(strings[70]))
			return kind == DocumentKind.AutoloadFiles;
		else if(key.equals(strings[68]))
			return caption;
		else if(key.equals(strings[33]))
			return getString(strings[93]);
		else if(key.equals(strings[18]))
			return getTypeName();
		else if(key.equals(strings[43]))
			return getString(strings[71]);
		else if(key.equals(strings[94]))
		{
			if(args.length > 0)
				return getString(args[0]);
			return getName();
		}
		else if(key.equals(strings[99]))
			return title;
		else if(key.equals(strings[79]))
			return getName();
		return "";
	}

	/**
	 * Both lookups return an empty string when there is no scene.
	 */
	public String getString(String key)
	{
		if(scene == null)
			return "";
		return scene.getString(key);
	}

	public Object getObject(String key)
	{
		if(scene == null)
			return "";
		return scene.getValue(key);
	}

	public String getDrawnIn3DText()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawnIn3D())
			return strings[95];
		return strings[36];
	}

	public String getDrawnInMapText()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawnInMap())
			return strings[40];
		return strings[44];
	}

	public String getDrawnText()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawn())
			return strings[40];
		return strings[44];
	}

	/**
	 * Entries are added only while a group is active, in this order: node entries and actions,
	 * group entries, compute, group actions and the advanced-only reset.
	 */
	@Override
	public Collection<MenuEntry> getMenuEntries(ActionContext eventContext)
	{
		final List<MenuEntry> items = new ArrayList<>();
		if(activeGroup != null)
		{
			MenuItems.addNodeEntries(items, (SceneNode)activeGroup);
			MenuItems.addNodeActions(items, (SceneNode)activeGroup);
			MenuItems.addGroupEntries(items, activeGroup);
			addComputeEntry(items, getApp());
			MenuItems.addGroupActions(items, activeGroup);
			addResetEntry(items, getApp());
		}
		return items;
	}

	/**
	 * Added only in advanced mode. The task asks for confirmation, aborts on cancel, and otherwise
	 * resets the structure for this document behind a progress reporter.
	 */
	private void addResetEntry(final List<MenuEntry> icons0, App app)
	{
		if(!Application.getInstance().advanced())
			return;

		final Messages i18n = new Messages(strings[76]);
		final Runnable task = () -> {

			int confirm = JOptionPane.showConfirmDialog(Application.getInstance().getFrame(),
					Messages.get(strings[86]), strings[54], JOptionPane.OK_CANCEL_OPTION);
			if(confirm == JOptionPane.CANCEL_OPTION)
				return;

			ErrorReporter progress = Application.getInstance().getWidgetFactory().createTyped(Messages.get(strings[84]), 0);
			progress.setStatus(i18n.toString());
			app.getStructureService().reset(this, progress);
			progress.close();
		};
		icons0.add(new MenuCommand(i18n, false, strings[73], task));
	}

	/**
	 * The active group is reloaded while the menu is being built, not when the command runs, so
	 * activeGroup must be set before this is called.
	 */
	public void addComputeEntry(@NotNull final List<MenuEntry> icons0, @NotNull final App app)
	{
		final Messages i18n = new Messages(strings[26]);
		final Runnable task = () -> computeStructure(app, i18n);
		activeGroup.reload();
		icons0.add(new MenuCommand(i18n, false, strings[61], task));
	}

	/**
	 * Runs the build synchronously on the calling thread; the progress reporter shows the group
	 * name, then a success or failure message, and is closed either way.
	 */
	private void computeStructure(App app, Messages i18n)
	{
		final WidgetFactory factory = Application.getInstance().getWidgetFactory();
		final ErrorReporter progress = factory.createTyped(Messages.get(strings[14]), 0);
		progress.open();
		progress.setStatus(i18n.toString());
		progress.setMessage(Messages.get(strings[53], activeGroup.getName()));

		final boolean success = app.getStructureService().build(this, progress);
		final String msg = (success ? strings[50] : strings[4]);
		progress.setMessage(Messages.get(msg));
		progress.close();
	}

	/**
	 * Each setter passes true as the second argument and always returns true; with no active group
	 * the value is silently dropped.
	 */
	private boolean setDrawnIn3D(Boolean b)
	{
		if(getActiveGroup() != null)
			getActiveGroup().setDrawnIn3D(b.booleanValue(), true);
		return true;
	}

	private Boolean isDrawnIn3D()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawnIn3D())
			return Boolean.valueOf(false);
		return Boolean.valueOf(true);
	}

	private Boolean isDrawn()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawn())
			return Boolean.valueOf(false);
		return Boolean.valueOf(true);
	}

	private boolean setDrawn(Boolean b)
	{
		if(getActiveGroup() != null)
			getActiveGroup().setDrawn(b.booleanValue(), true);
		return true;
	}

	private Boolean isDrawnInMap()
	{
		if(getActiveGroup() == null || !getActiveGroup().isDrawnInMap())
			return Boolean.valueOf(false);
		return Boolean.valueOf(true);
	}

	private boolean setDrawnInMap(Boolean b)
	{
		if(getActiveGroup() != null)
			getActiveGroup().setDrawnInMap(b.booleanValue(), true);
		return true;
	}

	/**
	 * Only PropertyKind.TYPE_MS gets a fixed localized text; every other row goes through the
	 * Layered default.
	 */
	@Override
	public Object getValue(final EntrySource source)
	{
		if(source instanceof PropertyKind && source == PropertyKind.TYPE_MS)
			return Messages.get(strings[46]);
		return Layered.super.getValue(source);
	}

	@Override
	public String toString()
	{
		return strings[56] + kind + strings[37] + path;
	}

	public void setDocument(@Nullable Document2 dd)
	{
		this.document = dd;
	}

	public @Nullable Document2 getDocument()
	{
		return document;
	}

	/**
	 * Creates and registers the document on first call only; later calls return the same instance.
	 */
	public Document2 getOrCreateDocument()
	{
		if(document == null)
		{
			document = new Document2(this);
			Application.getInstance().register(document);
		}
		return document;
	}

	/**
	 * Records one item when it differs from its group in any drawing flag or is highlighted or
	 * marked. The group's section is created lazily through the shared one-slot array, so it is
	 * made at most once per group. The counter advances for every item, keeping index equal to the
	 * item's position.
	 */
	private void reloadSectionItem(Group g, SectionState[] pa, long size, Color gcc, Counter index, AudioSettings item)
	{
		final boolean s__ = item.isDrawn() != g.isDrawn(), s2__ = item.isDrawnIn3D() != g.isDrawnIn3D(), s3__ = item.isDrawnInMap() != g.isDrawnInMap();
		final boolean s4__ = item.isHighlighted(), s5__ = item.isMarked();
		if((s__ || s2__ || s3__ || s4__ || s5__))
		{
			SectionState pa_ = pa[0];

			if(pa_ == null)
			{
				pa_ = new SectionState();
				pa_.time = size;
				pa_.drawn = g.isDrawn();
				pa_.drawnIn3D = g.isDrawnIn3D();
				pa_.drawnInMap = g.isDrawnInMap();
				pa_.color = new Color(gcc.getRGB());

				sections.put(pa_.time, pa_);

				pa[0] = pa_;
			}
			final SectionItem subProperty = new SectionItem();
			subProperty.time = size;
			subProperty.index = index.get();
			subProperty.label = item.getName();
			subProperty.drawn = item.isDrawn();
			subProperty.drawnIn3D = item.isDrawnIn3D();
			subProperty.drawnInMap = item.isDrawnInMap();
			subProperty.highlighted = item.isHighlighted();
			subProperty.marked = item.isMarked();
			subProperty.detail = item.getComments();
			subProperty.name = item.getName();
			String name = item.getMarker() != null ? item.getMarker().getName() : null;
			subProperty.markerName = name;

			if(pa_.items == null)
				pa_.items = new ArrayList<>();
			pa_.items.add(subProperty);
		}
		index.increment();
	}
}
