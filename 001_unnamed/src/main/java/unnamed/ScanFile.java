package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Matrix4;
import geometry.Polyline;

import imaging.ProcessType;

import project.ScanProject;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Point2d;

/**
 * An extension of an ordinary {@link unnamed.ImageItem} that wraps the
 * image item defined by the {@link ScanFile#base} field and adds some
 * scan specific properties, like a hand-picked pixel position.
 */
public class ScanFile extends ImageItem {

	/**
	 * The underlying image of the scan file.
	 */
	@NotNull final ImageItem base;
	
	private List<EntrySource> properties;
	
	private boolean handPicked = false;

	private Point2d point;
	
	public ScanFile() {
		this(new ImageItem());
	}

	public ScanFile(@NotNull ImageItem base) {
		// A null base throws NullPointerException here, before any state is copied; the base's
		// current state is then copied into this object so both start out alike.
		this.base = Objects.requireNonNull(base);
		copyFrom(base);
		// Column order used by getProperties: id, name, status, every ScanProperty in enum order,
		// comment, then every SurveyProperty in enum order.
		properties = new ArrayList<>();
		properties.add(LocatorProperty.LOC_ID);
		properties.add(PropertyKind.NAME);
		properties.add(LocatorProperty.LOC_STATUS);
		properties.addAll(Arrays.asList(ScanProperty.values()));
		properties.add(PropertyKind.COMMENT);
		properties.addAll(Arrays.asList(SurveyProperty.values()));
		refreshState();
	}

	public ScanFile(@NotNull Path path) {
		this();
		// checkPath is true only when both this item and the base accept the path; when that check
		// fails the path is loaded, otherwise attach(null) runs, and the state is refreshed in
		// both cases.
		if (!checkPath(path, false)) {
			load(path);
		} else {
			attach(null);
		}
		refreshState();
	}

	@Override
	public boolean attach(Accessory acc) {
		// Attaching goes to the base, and only on success is the base state copied back so this
		// object mirrors it; on failure nothing here changes.
		if (base.attach(acc)) {
			copyFrom(base);
			return true;
		}
		return false;
	}

	@Override
	public boolean checkPath(@Nullable Path path, boolean error) {
		// Short-circuits, so the base is not checked once the superclass rejects the path.
		return super.checkPath(path, error) && base.checkPath(path, error);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		if (obj instanceof ScanFile other) {
			// Scan files are equal only if they wrap the very same base instance, compared by
			// identity, not by equals.
			return base == other.base;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), base);
	}

	/**
	 * Copies the state of this scan file into the underlying image item.
	 * 
	 * @return {@code true} if the operation was successful
	 */
	public boolean saveToParent() {
		base.copyFrom(this);
		return true;
	}

	/**
	 * Copies the state of the underlying image item into this scan file.
	 * 
	 * @return {@code true} if the operation was successful
	 */
	public boolean adoptParent() {
		copyFrom(base);
		return true;
	}

	@Override
	public Object displayValue(EntrySource prop) {
		ScanProperty as1;
		Object res = null;
		// Lookup order is ScanProperty, then SurveyProperty, then the superclass; a null from one
		// step falls through to the next, and a final null becomes an empty string, so this never
		// returns null.
		if ((as1 = prop.unwrap(ScanProperty.class)) != null) {
			res = valueFor(as1);
		}
		SurveyProperty as2;
		if (res == null && (as2 = prop.unwrap(SurveyProperty.class)) != null) {
			res = textFor(as2);
		}
		if (res == null) {
			res = super.displayValue(prop);
		}
		if (res == null) {
			res = "";
		}
		return res;
	}

	private Object valueFor(ScanProperty as) {
		return switch (as) {
		// The angle test wins over the scan-image test, so a scan image with an angle gets the
		// first label.
		case TYPE -> hasAngle() ? 
				labels[33]
				: isScanImage() ? 
						labels[50]
						: 
							labels[11];
		case PATH, FILENAME, EXTENSION -> {
			// Unconverted scans report their source path, all others their current file path; a
			// null path yields null and falls through in displayValue.
			Path imgPath = getState() == ScanState.UNCONVERTED ? getSourcePath() : getFilePath();
			if (imgPath != null) {
				if (as == ScanProperty.PATH) {
					yield imgPath.getParent();
				} else if (as == ScanProperty.FILENAME) {
					yield FileNames.baseName(imgPath.getFileName()).toString();
				} else if (as == ScanProperty.EXTENSION) {
					yield FileExtensions.extensionOf(imgPath).toString();
				}
			}
			yield null;
		}
		case LEVEL -> getLevel().getLabel();
		case X, Y, Z -> {
			// X, Y and Z are the translation column (m03, m13, m23) of the placement matrix.
			Matrix4 tr = ReportFactory.toMatrix(getPlacement());
			yield as == ScanProperty.X ? tr.m03
					: as == ScanProperty.Y ? tr.m13
							: (as == ScanProperty.Z ? Double.valueOf(tr.m23) : null).doubleValue();
		}
		// The stored angle is converted to display units; scans without an angle show 0.
		case NORTH_ANGLE -> hasAngle() ? AngleConverter.toDisplay(getAngle())
				.doubleValue() : 0;
		case LINKED_LOCATOR -> {
			ImageItem it = getLinkedLocator();
			yield it == null ? null : it.getIndex();
		}
		case COLOR -> {
			final Color col = getColor();
			String tmpl = labels[39];
			yield String.format(tmpl,
					col.getRed(), col.getGreen(),
					col.getBlue());
		}
		case HANDPICKED -> 
		String.format(labels[20], isHandPicked());
		// Math.round rounds half up, so x = 12.5 shows as 13; without a point the cell is empty.
		case PIXEL_X -> point != null ? Math.round(point.x)
				: "";
		case PIXEL_Y -> point != null ? Math.round(point.y)
				: "";
		case PRODUCER_NAME -> getProducerName();
		default -> null;
		};
	}
	
	private Object textFor(SurveyProperty as) {
		// Each survey property reads one named attribute; a missing attribute gives null, which
		// displayValue then passes on to the superclass.
		return switch (as) {
		case SURVEY_NAME -> {
			yield getAttribute(
					labels[54]);
		} 
		case EDF_PALIER -> {
			yield getAttribute(
					labels[6]);
		} 
		case EDF_CNPE -> {
			yield getAttribute(
					labels[32]);
		} 
		case EDF_TRANCHE -> {
			yield getAttribute(
					labels[18]);
		} 
		case EDF_BATIMENT -> {
			yield getAttribute(
					labels[43]);
		} 
		case EDF_PLANCHER -> {
			yield getAttribute(
					labels[29]);
		} 
		case EDF_LOCAL -> {
			yield getAttribute(
					labels[23]);
		} 
		case EDF_INDEX -> {
			yield getAttribute(
					labels[22]);
		} 
		case EDF_NIVEAU -> {
			yield getAttribute(
					labels[42]);
		} 
		case EDF_DED -> {
			yield getAttribute(
					labels[8]);
		} 
		case EDF_DATESCAN -> {
			yield getAttribute(
					labels[31]);
		} 
		case SCANNER_MODEL -> {
			yield getAttribute(
					labels[19]);
		} 
		default -> null;
		};
	}	

	@Override
	public Stream<EntrySource> getProperties() {
		return properties.stream();
	}

	public void loadProperties(List<String> headers,
			ReportContext rc, int row) {
		// Header i names the value in column i of the given row; each value goes through
		// setProperty, EntrySource.apply and, if its id is known, storeProperty, which also
		// recomputes the modified flag.
		for (int i = 0; i < headers.size(); i++) {
			String id = headers.get(i);
			final var val = rc.getValue(row, i);
			setProperty(id, val);
			EntrySource.apply(this, id, val);
			EntrySource as = EntrySource.lookup(id, this); 
			// Unknown ids are logged with the scan name and skipped rather than stopping the load.
			if (as == null) {
				AppLog.LOG.error(
						labels[51]
						+ id
						+
						labels[3]
						+ getName());
			} else {
				storeProperty(as, val, false);
			}
		}
	}

	private void setProperty(String id, String val) {
		// Empty cells are ignored entirely, so they never clear an existing value.
		if ("".equals(val)) return;
		if (id.equals(labels[28])) {
			setAttribute(labels[2], val, false);
		} else if (id.equals(labels[24])) {
			setAttribute(labels[24], val, false);
			setAttribute(labels[45], DateFormatter.convert(val, 
							labels[48], 
							labels[10]), false);
		} else if (id.equals(labels[46])) {
			setAttribute(labels[46], val, false);
		} else if (id.equals(labels[12])) {
			setAttribute(labels[12], val, false);
		} else if (id.equals(labels[15])) {
			setAttribute(labels[15], val, false);
		} else if (id.equals(labels[38])) {
			// The angle is only taken when the scan already has one; a decimal comma is accepted,
			// e.g. "12,5" parses as 12.5 before conversion from display units, and text that is
			// not a number throws NumberFormatException.
			if (!hasAngle()) {
				return;
			}
			setAngle(AngleConverter.fromDisplay(
					Double.parseDouble(val.replace(',', '.')))
					.doubleValue(), true);
		} else if (id.equals(labels[49])) {
			setAttribute(labels[49], val, false);
		} else if (id.equals(labels[37])) {
			// Color.decode takes forms such as "#FF0000" or "0xFF0000" and throws
			// NumberFormatException otherwise.
			setColor(Color.decode(val));
		} else if (id.equals(labels[47])) {
			setAttribute(labels[47], val, false);
		} else if (id.equals(labels[53])) {
			setAttribute(labels[53], val, false);
		} else if (id.equals(labels[0])) {
			setAttribute(labels[0], val, false);
		} else if (id.equals(labels[7])) {
			setAttribute(labels[7], val, false);
		} else if (id.equals(labels[9])) {
			// Only "true", in any case, gives true; because setHandPicked clears the point, a
			// pixel column that comes before this header in the same row is lost.
			setHandPicked(Boolean.parseBoolean(val));
		} else if (id.equals(labels[14])) {
			setAttribute(labels[25], val, false); 
		} else if (id.equals(labels[26])) {
			// Each pixel column updates one coordinate and keeps the other from the current point,
			// or 0 when there is none.
			setPoint(Double.parseDouble(val), 
							point != null ? point.y : 0);
		} else if (id.equals(labels[1])) {
			setPoint(point != null ? point.x : 0, 
					Double.parseDouble(val));
		} else if (id.equals(labels[27])) {
			setDescription(val);
		} else if (id.equals(labels[4])) {
			setAttribute(labels[4], val, false);
		}
	}

	public void setHandPicked(boolean bool) {
		handPicked = bool;
		// Changing the hand-picked flag always discards the stored pixel point.
		point = null;
	}
	
	/*
	 * NB: call setHandPicked() before
	 */
	private void setPoint(double x, double y) {
		point = new Point2d(x, y);
	}

	public void setState(ScanState state) {
		this.state = state;
	}

	public static ScanFile fromName(String name) {
		return create(name, 0);
	}

	/**
	 * The state is assigned last, so the returned file is UNCONVERTED.
	 */
	public static ScanFile create(String name, int status) {
		ScanFile sf = new ScanFile(new ImageItem(name));
		sf.setFileType(FileType.UHD);
		sf.setQuality(Quality.UHD);
		sf.setStatus(status);
		sf.initDefaults();
		sf.setState(ScanState.UNCONVERTED);
		return sf;
	}

	public boolean exportTo(ErrorReporter err, Path path) {
		// Patch scans count as exported without doing anything.
		if (hasState(new ScanState[] {
				ScanState.PATCH })) {
			return true;
		}
		// Scans found in the batch only produce a warning; the export still goes ahead.
		boolean batch = Batch.contains(this);
		if (batch) {
			String training = labels[5];
			String msg = String.format(training, this);
			AppLog.LOG.warn(msg);
			err.warn(msg);
		}
		// This local shadows the base field; it is the current directory, and export is refused
		// when it is empty or already the target.
		Path base = getDirectory();
		if (CollectionUtils.isEmpty(base) || path.equals(base)) {
			return false;
		}
		AppLog.LOG.info(
		labels[41]
				+ base + labels[34] + path);
		Path old = getFilePath();
		// The scan is relocated before its files are copied or moved, and is relocated back to the
		// old path if that fails.
		if (!relocate(path)) {
			return false;
		}
		boolean ret = false;
		// Files are moved only for LOC_RAW scans outside the batch; every other case copies,
		// leaving the source in place.
		if (batch || !hasState(new ScanState[] {
				ScanState.LOC_RAW })) {
			ret = AppPaths.copy(base.toFile(), path.toFile(), true);
		} else {
			ret = AppPaths.move(base.toFile(), path.toFile(), true);
		}
		if (!ret) {
			relocate(old);
			return ret;
		}
		// The old file name under the target directory; it is deleted when verification passes but
		// the scan's file path ends up elsewhere.
		final var newPath = path.resolve(old.getFileName());
		AppPaths.refresh(newPath.toFile(), true);
		if (verify(true)) {
			if (!newPath.equals(getFilePath())) {
				AppPaths.delete(newPath);
			}
		}
		// On success the scan is registered in its catalog, marked PUBLISHED and left unmodified.
		register(null, getCatalog(), null);
		setState(ScanState.PUBLISHED);
		setModified(false);
		return ret;
	}

	/**
	 * Converts this scan file according to its file type and saves the result.
	 *
	 * @param als  publish settings
	 * @param ctxt context providing the error reporter
	 * @return {@code true} if the operation succeeded
	 */
	public boolean convert(PublishSettings als, BackgroundTask ctxt) {
		// Scans already published, uploaded (DE), raw or final are treated as done, so repeating
		// the call has no effect.
		if (hasState(new ScanState[] {
				ScanState.PUBLISHED, ScanState.DE, ScanState.LOC_RAW }) || isFinal()) {
			return true;
		}
		if (!hasState(new ScanState[] {
				ScanState.UNCONVERTED })) {
			final var ctx = ctxt.getReporter();
			final String msg = labels[40]
					+ this + labels[21];
			ctx.error(msg);
			return false;
		}
		if (als == null) {
			final var ctx = ctxt.getReporter();
			final String msg = labels[13]
					+ this + labels[44];
			ctx.error(msg);
			return false;
		}
		// Only PANO and UHD files are converted and POI files uploaded; every other type makes the
		// conversion fail.
		switch (getFileType()) {
		case PANO, UHD:
			if (!ImageConverter.convert(this, als, ctxt)) {
				return false;
			}
			break;
		case POI:
			if (!uploadTo(ctxt)) {
				return false;
			}
			break;
		case PTX, PTXBW, PTXRGB, PTXRGBBW, E57, E57BW, E57RGB, E57RGBBW, USERDATA, VIRTUAL:
		case UNDEFINED:
		default:
			return false;
		}
		// Marked modified before the state is pushed into the base and the catalog is saved; only
		// a successful save clears the pending conversion, re-attaches and clears the modified
		// flag.
		setModified(true);
		if (!saveToParent()) {
			return false;
		}
		if (getCatalog().save(ctxt.getReporter())) {
			pendingConversion = null;
			attach(null);
			setModified(false);
			onConverted();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Uploads this scan file as a POI project.
	 * 
	 * @param context context providing the error reporter
	 * @return {@code true} if the operation succeeded
	 */
	private boolean uploadTo(BackgroundTask context) {
		// Progress is reported before a POI project is built for this scan's catalog, site and
		// name with the shown processing type and flags.
		final String msg = labels[30];
		context.getReporter().progress(msg, 
				new NamedValue(labels[17] + getName() + labels[35]));
		final ScanProject project = 
				ScanProject.create(
				getCatalog(), 
				getSite(), FileType.POI, ProcessType._8K, 
				getName(), false, true);
		project.operator(getOperator()).date(getDate().toString()).overwrite(true);
		var image = new ScanImage(null, null, null, LoadStatus.SUCCESS);
		boolean ret = project.upload(image, null, context.getReporter(), false);
		// The project log becomes the description whether or not the upload succeeded.
		setDescription(project.getLog());
		if (ret) {
			context.getReporter().progress(labels[16], 
			new NamedValue(labels[55] + getName() + labels[52]));
			// State DE makes later convert calls return true at once.
			setState(ScanState.DE);
			return ret;
		}
		context.getReporter().message(
				new NamedValue(labels[36]));
		return ret;
	}

	public static ScanFile createEmpty() {
		ScanFile sf = new ScanFile();
		sf.setSelected(false);
		return sf;
	}

	@Override
	public boolean isHandPicked() {
		return handPicked;
	}

	public Point2d getPoint() {
		return point;
	}

	@Override
	public boolean setPosition(@Nullable Polyline p) {
		return setPositionChecked(p, false);
	}

	@Override
	public boolean setPositionChecked(@Nullable Polyline p, boolean recheck) {
		if (recheck) {
			// A null or non-PickedPoint polyline clears the hand-picked flag; a picked point only
			// stores its pixel coordinates and returns without marking the scan modified or
			// setting the position.
			setHandPicked(p instanceof PickedPoint);
			if (isHandPicked()) {
				setPoint(p.getX(), p.getY());
				return true;
			} else {
				point = null;
			}
		}
		setModified(true);
		return super.setPosition(p);
	}

	@Override
	public boolean storeProperty(EntrySource prop, Object obj, boolean rec) {
		// The superclass result is ignored; the return value is the recomputed modified flag.
		super.storeProperty(prop, obj, rec);
		return refreshFlag();
	}
	
	@Override
	public boolean refreshFlag() {
		// Assigns and returns the flag: modified when there is no base or the state no longer
		// matches it per sameAs.
		return modified = base == null ? true : !sameAs(base);
	}

	/**
	 * Texts indexed by the methods above for labels, message parts, attribute names and header
	 * ids.
	 */
	private static final String[] labels = new String[56];

	static {
		String encryptedText = "";
		int encryptedTextLength = encryptedText.length();
		char key = 0x7;
		int i = -1;
		int field3 = 0x1D;
		boolean secondPart = false;
		int index = 0;

		while (true) {
			if (encryptedText.isEmpty()) break;
			char[] charArray = encryptedText.substring(++i, i + key).toCharArray();
			int fieldSize = charArray.length;
			int i0 = 0;
			// the first character is always decoded before the length is checked
			do {
				char field4 = charArray[i0];
				int BITOP = switch (i0 % 7) {
				case 0 -> 12;
				case 1 -> 44;
				case 2 -> 68;
				case 3 -> 94;
				case 4 -> 126;
				case 5 -> 40;
				default -> 91;
				};
				// Each character of a chunk is XORed with field3 combined with one of seven
				// constants picked by its position modulo 7, and the result is interned and stored
				// at the next labels index.
				charArray[i0] = (char) (field4 ^ (field3 ^ BITOP));
				i0++;
			} while (i0 < fieldSize);
			String clearText = new String(charArray).intern();
			labels[index++] = clearText;
			i += key;
			// The character after a chunk gives the next chunk's length; at the end of the first
			// block the loop switches to the second with a new length and XOR value, and stops
			// after that.
			if (i < encryptedTextLength) {
				key = encryptedText.charAt(i);
			} else if (!secondPart) {
				// continue with the second encoded block, which uses another key
				secondPart = true;
				encryptedText = "";
				encryptedTextLength = encryptedText.length();
				key = 0xA;
				i = -1;
				field3 = 0x50;
			} else {
				break;
			}
		}
	}
}
