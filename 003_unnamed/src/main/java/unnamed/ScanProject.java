/*
 * ScanProject keeps a working copy of a wrapped BaseScan. It copies the base's state in at
 * construction, on a successful attach and on pullFromBase, and writes it back with pushToBase.
 * Table cells are read through lookupValue, which tries ScanColumn, then SurveyColumn, then the
 * superclass, and returns "" when none of them yields a value. A table row is loaded by
 * loadProperties. process converts an unconverted scan and saves its container, and relocate moves
 * or copies the scan's output folder. Every store recomputes the hidden flag by comparing this
 * copy with the base.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import delivery.Project;

import geometry.Matrix4;
import geometry.Position2;

import pointcloud.Point3ReadOnly;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Point2d;

public class ScanProject extends BaseScan {

	/**
	 * Filled once by the static block and read only at fixed indexes for field keys, labels,
	 * format patterns and messages.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table: two parts, each made of length-prefixed chunks
		String[] decoded = new String[56];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk length is the char value of '\n', which is 10.
		int chunkLength = '\n';
		int pos = -1;
		int key = 52;
		boolean lastPart = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 67;
				}
				// The mask is chosen by index mod 7, so the same seven masks repeat along each
				// chunk and are combined with the current part's key.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character right after a chunk gives the length of the next chunk.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Once the first part runs out, decoding restarts on the second part with another key,
			// and lastPart makes the next exhaustion end the loop.
			data = "";
			dataLength = data.length();
			chunkLength = '\n';
			pos = -1;
			key = 81;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * The scan this object mirrors. It is final and non-null after construction, and equals
	 * compares it by reference.
	 */
	@NotNull final BaseScan base;
	/**
	 * Column order returned by streamItems, built once in the constructor.
	 */
	private List<Action2> entries;
	/**
	 * Handpicked flag. Turning it on or off through setEnabled also drops point.
	 */
	private boolean enabled = false;
	/**
	 * Picked pixel position, or null when none is set.
	 */
	private Point2d point;

	public ScanProject() {
		this(new BaseScan());
	}

	/**
	 * The columns run in this order: locator id, name, locator status, every ScanColumn, comment,
	 * then every SurveyColumn.
	 */
	public ScanProject(@NotNull BaseScan base) {
		this.base = Objects.requireNonNull(base);
		copyFrom(base);
		entries = new ArrayList<>();
		entries.add(LocatorColumn.LOC_ID);
		entries.add(CommonColumn.NAME);
		entries.add(LocatorColumn.LOC_STATUS);
		entries.addAll(Arrays.asList(ScanColumn.values()));
		entries.add(CommonColumn.COMMENT);
		entries.addAll(Arrays.asList(SurveyColumn.values()));
		refresh();
	}

	public ScanProject(@NotNull Path path) {
		this();

		// validate is true only when both this object and the base accept the path, so initFrom
		// runs whenever either one rejects it.
		if (!validate(path, false)) {
			initFrom(path);
		} else {
			attach((DataSource) null);
		}
		refresh();
	}

	@Override
	public boolean attach(DataSource dataSource) {
		// State is copied back only when the base accepts the source, so a failed attach leaves
		// this copy unchanged.
		if (base.attach(dataSource)) {
			copyFrom(base);
			return true;
		}
		return false;
	}

	@Override
	public boolean validate(@Nullable Path path, boolean archive) {
		return super.validate(path, archive) && base.validate(path, archive);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ScanProject))
			return false;
		ScanProject other = (ScanProject) obj;
		// Identity check: two copies of equal but distinct bases are not equal. hashCode stays
		// consistent because equal objects share one base instance.
		if (base != other.base)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), base);
	}

	/**
	 * Always returns true, so the check in process never fails on this step.
	 */
	public boolean pushToBase() {
		base.copyFrom(this);
		return true;
	}

	public boolean pullFromBase() {
		copyFrom(base);
		return true;
	}

	/**
	 * A ScanColumn key whose property is null still falls through to the SurveyColumn and
	 * superclass lookups. The final "" means callers never receive null.
	 */
	@Override
	public Object lookupValue(Action2 key) {
		Object ret = null;
		ScanColumn pKey;
		if ((pKey = key.asType(ScanColumn.class)) != null) {
			ret = propertyValue(pKey);
		}
		SurveyColumn fKey;
		if (ret == null && (fKey = key.asType(SurveyColumn.class)) != null) {
			ret = fieldValue(fKey);
		}
		if (ret == null) {
			ret = super.lookupValue(key);
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	private Object propertyValue(ScanColumn key) {
		switch (key) {
		case TYPE:
			// The north-angle type wins over the alternate type when both hold.
			return hasNorthAngle() ? strings[47] : isAlternate() ? strings[46] : strings[25];
		case PATH:
		case EXTENSION:
		case FILENAME:
			// An unconverted scan reports its source file, and any other status reports its output
			// file.
			Path path = getStatus() == PublishState.UNCONVERTED ? getSourcePath() : getOutputFile();
			if (path == null) {
				return null;
			}
			// PATH yields the parent Path object, while FILENAME and EXTENSION yield strings.
			return key == ScanColumn.PATH ? path.getParent()
					: key == ScanColumn.FILENAME ? FileFilter2.stripExtension(path.getFileName()).toString()
							: key == ScanColumn.EXTENSION ? ImportFile.extensionOf(path).toString() : null;
		case LEVEL:
			return getLevel().getLabel();
		case X:
		case Y:
		case Z:
			// X, Y and Z are the translation entries m03, m13 and m23 of the 4x4 matrix, and each
			// is returned as a boxed Double.
			Matrix4 matrix = NullResult.toMatrix(getTransform());
			return key == ScanColumn.X ? matrix.m03
					: key == ScanColumn.Y ? matrix.m13
							: (key == ScanColumn.Z ? Double.valueOf(matrix.m23) : null).doubleValue();
		case NORTH_ANGLE:
			return hasNorthAngle() ? ColorScaleExtractor.toDisplay(getNorthAngle()).doubleValue() : 0.0;
		case LINKED_LOCATOR:
			BaseScan linkedLocator = getLinkedLocator();
			return linkedLocator == null ? null : Integer.valueOf(linkedLocator.getId());
		case COLOR:
			Color color = getColor();
			return String.format(strings[51], color.getRed(), color.getGreen(), color.getBlue());
		case HANDPICKED:
			return String.format(strings[32], enabled);
		case PIXEL_X:
			// Rounded to the nearest long, so 12.5 becomes 13.
			return point != null ? Long.valueOf(Math.round(point.x)) : "";
		case PIXEL_Y:
			return point != null ? Long.valueOf(Math.round(point.y)) : "";
		case PRODUCER_NAME:
			return getProducerName();
		}
		return null;
	}

	/**
	 * Each survey column reads one named field. Most of these keys are the ones applyProperty
	 * writes, so a loaded value reads back through the same column.
	 */
	private Object fieldValue(SurveyColumn key) {
		switch (key) {
		case SURVEY_NAME:
			return getField(strings[7]);
		case EDF_PALIER:
			return getField(strings[0]);
		case EDF_CNPE:
			return getField(strings[33]);
		case EDF_TRANCHE:
			return getField(strings[12]);
		case EDF_BATIMENT:
			return getField(strings[6]);
		case EDF_PLANCHER:
			return getField(strings[8]);
		case EDF_LOCAL:
			return getField(strings[35]);
		case EDF_INDEX:
			return getField(strings[18]);
		case EDF_NIVEAU:
			return getField(strings[19]);
		case EDF_DED:
			return getField(strings[9]);
		case EDF_DATESCAN:
			return getField(strings[36]);
		case SCANNER_MODEL:
			return getField(strings[11]);
		}
		return null;
	}

	@Override
	public Stream<Action2> streamItems() {
		return entries.stream();
	}

	/**
	 * Label p names column p of the given row. Each cell is applied directly, passed to
	 * Action2.assign and then stored under its column key. Labels with no column key are logged
	 * and not stored.
	 */
	public void loadProperties(List<String> labels, Table dam, int line) {
		int p = 0;
		while (p < labels.size()) {
			String label = labels.get(p);
			String value = dam.getCell(line, p);
			applyProperty(label, value);
			Action2.assign(this, label, value);
			Action2 key = Action2.forLabel(label, this);
			if (key == null) {
				Log.logger.error(strings[34] + label + strings[43] + getName());
			} else
				store(key, value, false);
			++p;
		}
	}

	private void applyProperty(String label, String value) {
		// Empty cells are skipped, so they never clear a value that is already set.
		if ("".equals(value))
			return;
		String c = label;
		// The hash only narrows the choice, and the equals check inside each case makes the final
		// decision.
		switch (c.hashCode()) {
		case -2030834265:
			if (c.equals(strings[41]))
				setField(strings[33], value, false);
			break;
		case -1703713361:
			if (c.equals(strings[26]))
				setEnabled(Boolean.parseBoolean(value));
			break;
		case -1520068528:
			if (c.equals(strings[24]))
				setField(strings[20], value, false);
			break;
		case -1450111566:
			if (c.equals(strings[14])) {
				setField(strings[36], value, false);
				// The date is kept as given and also stored, reformatted, in a second field.
				setField(strings[54], DateFormatter.reformat(value, strings[39], strings[2]), false);
			}
			break;
		case -1406092379:
			if (c.equals(strings[29]))
				setField(strings[19], value, false);
			break;
		case -1374732030:
			if (c.equals(strings[40]))
				setField(strings[8], value, false);
			break;
		case -1356516190:
			if (c.equals(strings[10]))
				setField(strings[0], value, false);
			break;
		case -1173888772:
			if (c.equals(strings[44]))
				setField(strings[9], value, false);
			break;
		case -637247271:
			if (c.equals(strings[28]))
				setField(strings[6], value, false);
			break;
		case -625199911:
			// Applied only when the scan already has a north angle. A decimal comma is accepted:
			// "12,5" parses as 12.5 before it is converted from display units.
			if (c.equals(strings[15]) && hasNorthAngle())
				setNorthAngle(ColorScaleExtractor.fromDisplay(Double.parseDouble(value.replace(',', '.'))).doubleValue(),
						true);
			break;
		case 64304963:
			// Color.decode accepts forms such as "#FF0000" or "0xFF0000".
			if (c.equals(strings[3]))
				setColor(Color.decode(value));
			break;
		case 159179967:
			// Each axis keeps the other one. X=10 on an empty point gives (10, 0), and a later
			// Y=20 gives (10, 20).
			if (c.equals(strings[22]))
				setPoint(Double.parseDouble(value), point != null ? point.y : 0.0);
			break;
		case 159179968:
			if (c.equals(strings[16]))
				setPoint(point != null ? point.x : 0.0, Double.parseDouble(value));
			break;
		case 334518040:
			if (c.equals(strings[27]))
				setReference(value);
			break;
		case 629402126:
			if (c.equals(strings[31]))
				setField(strings[12], value, false);
			break;
		case 1474176907:
			if (c.equals(strings[45]))
				setField(strings[18], value, false);
			break;
		case 1476976164:
			if (c.equals(strings[30]))
				setField(strings[35], value, false);
			break;
		case 1496549736:
			if (c.equals(strings[4]))
				setField(strings[42], value, false);
		}
	}

	/**
	 * Clearing point here means a handpicked flag applied after the pixel columns erases them, so
	 * callers must set the point after enabling.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		point = null;
	}

	private void setPoint(double x, double y) {
		point = new Point2d(x, y);
	}

	public void setStatus(PublishState status) {
		this.status = status;
	}

	public static ScanProject create(String name) {
		return createFrom(name, 0);
	}

	/**
	 * The status is set last, to UNCONVERTED, so that process will convert the new project.
	 */
	public static ScanProject createFrom(String name, int tile) {
		ScanProject project = new ScanProject(new BaseScan(name));
		project.setFileType(FileType.UHD);
		project.setRenderMode(RenderMode.UHD);
		project.setTile(tile);
		project.resetDefaults();
		project.setStatus(PublishState.UNCONVERTED);
		return project;
	}

	public boolean relocate(ProgressTask progressTask, Path targetFolder) {
		// A PATCH scan counts as relocated without any file work.
		if (hasState(new PublishState[] { PublishState.PATCH })) {
			return true;
		}
		boolean skip = Bundle.isShared(this);
		if (skip) {
			String warningMsg = String.format(strings[48], this);
			Log.logger.warn(warningMsg);
			progressTask.warn(warningMsg);
		}
		Path oldPath = getFolder();
		// Nothing moves when isEmpty reports the current folder empty or the target is the current
		// folder.
		if (CollectionUtils.isEmpty(oldPath) || targetFolder.equals(oldPath)) {
			return false;
		}
		Log.logger.info(strings[55] + oldPath + strings[38] + targetFolder);
		Path oldFile = getOutputFile();
		// The location is switched before any file moves, and the old output file is kept so it
		// can be restored on failure.
		if (!setLocation(targetFolder)) {
			return false;
		}
		boolean ret = false;
		// Only an unshared LOC_RAW scan is moved. Shared or other scans are copied, which leaves
		// the original in place.
		if (skip || !hasState(new PublishState[] { PublishState.LOC_RAW })) {
			if (AppPaths.copy(oldPath.toFile(), targetFolder.toFile(), true)) {
				ret = true;
			}
		} else if (AppPaths.move(oldPath.toFile(), targetFolder.toFile(), true)) {
			ret = true;
		}
		if (!ret) {
			setLocation(oldFile);
		} else {
			Path newVC = targetFolder.resolve(oldFile.getFileName());
			AppPaths.sync(newVC.toFile(), true);
			// When the refreshed output file differs from the transferred file, the transferred
			// copy is deleted.
			if (refreshOutput(true) && !newVC.equals(getOutputFile())) {
				AppPaths.delete(newVC);
			}
			bind(null, getContainer(), null);
			setStatus(PublishState.PUBLISHED);
			setDirty(false);
		}
		return ret;
	}

	public boolean process(ProjectContext project, ProgressWorker progressWorker) {
		// Finished or skipped scans report success. Only UNCONVERTED scans go on, and any other
		// state fails with a message.
		if (hasState(new PublishState[] { PublishState.PUBLISHED, PublishState.DE, PublishState.LOC_RAW })
				|| isSkipped()) {
			return true;
		}
		if (!hasState(new PublishState[] { PublishState.UNCONVERTED })) {
			progressWorker.getTask().fail(strings[5] + this + strings[13]);
			return false;
		}
		if (project == null) {
			progressWorker.getTask().fail(strings[53] + this + strings[50]);
			return false;
		}
		switch (getFileType()) {
		case PANO:
		case UHD:
			if (PanoramaConverter.convert(this, project, progressWorker)) {
				break;
			}
			return false;
		case POI:
			if (runDelivery(progressWorker)) {
				break;
			}
			return false;
		// Other file types fail without adding a task message.
		default:
			return false;
		}
		setDirty(true);
		if (!pushToBase()) {
			return false;
		}
		// After a successful save, the cache is dropped and attach recopies the base's state
		// before the change notice goes out.
		if (getContainer().save(progressWorker.getTask())) {
			cache = null;
			attach((DataSource) null);
			setDirty(false);
			notifyChanged();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A POI sub-project is built at the _8K setting and runs with overwrite on. Its result becomes
	 * the reference whether or not the run succeeded, and status DE makes a later process call
	 * return early.
	 */
	private boolean runDelivery(ProgressWorker progressWorker) {
		progressWorker.getTask().step(strings[1],
				new NamedValue(strings[17] + getName() + strings[23]));
		Project subProject = Project.prepare(getContainer(), getRoot(), FileType.POI, Point3ReadOnly._8K, getName(), false,
				true);
		subProject.withOptions(getOptions()).withKey(getKey().toString()).withOverwrite(true);
		boolean ok = subProject.run(new LoadResult(null, null, null, LoadStatus.SUCCESS), null, progressWorker.getTask(), false);
		setReference(subProject.getResult());
		if (ok) {
			progressWorker.getTask().step(strings[37],
					new NamedValue(strings[52] + getName() + strings[21]));
			setStatus(PublishState.DE);
		}
		if (!ok) {
			progressWorker.getTask().log(new NamedValue(strings[49]));
		}
		return ok;
	}

	public static ScanProject createInactive() {
		ScanProject ret = new ScanProject();
		ret.setActive(false);
		return ret;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public Point2d getPoint() {
		return point;
	}

	@Override
	public boolean applyTransform(@Nullable Position2 transform) {
		return applyTransform(transform, false);
	}

	@Override
	public boolean applyTransform(@Nullable Position2 transform, boolean modifyType) {
		// With modifyType set, a PickedPosition only records the point. It returns before marking
		// the scan dirty or applying the transform, while any other transform clears the pick and
		// is applied normally.
		if (modifyType) {
			setEnabled(transform instanceof PickedPosition);
			if (isEnabled()) {
				setPoint(transform.getX(), transform.getY());
				return true;
			}
			point = null;
		}
		setDirty(true);
		return super.applyTransform(transform);
	}

	@Override
	public boolean store(Action2 key, Object value, boolean override) {
		// The superclass result is discarded, and the caller gets the new hidden state.
		super.store(key, value, override);
		return checkHidden();
	}

	@Override
	public boolean checkHidden() {
		// The null check covers calls made before the constructor assigns base.
		return hidden = base == null ? true : !matches(base);
	}
}
