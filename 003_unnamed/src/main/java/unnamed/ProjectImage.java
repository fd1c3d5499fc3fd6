/*
 * Holds one image placed in a project: its file path, publish state, label, note, a value range
 * and scale, and two corner sets whose source half drives a 2D similarity transform between source
 * coordinates and image pixels. setSize, loadFromXml, copyFrom and applyTargetCorners each replace
 * source corners and then call updateMatrices, which rebuilds the forward matrix and its inverse.
 * toImagePoint, toSourcePoint and transformPoint then read those cached matrices. loadFromXml and
 * writeXml move the same fields to and from a DOM element, and getPathFor picks how the stored
 * path is resolved for the current state. A static table built at class load supplies the element
 * names and messages.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Matrix3;
import geometry.Matrix4;
import geometry.Measurement;
import geometry.Point2d2;
import geometry.Point3;
import geometry.Point32;
import geometry.RotationVector;
import geometry.Vector4f;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectImage {
	public static final String KEY_STATE_ID;
	private static final String KEY_VERSION;
	private static final String KEY_NAME;
	private static final String KEY_SOURCE_PATH;
	public static final String KEY_UNITS;
	public static final String KEY_MODE;
	private static final String KEY_TYPE;
	private static final String KEY_X;
	private static final String KEY_SCALE;
	private static final String KEY_ROTATION;
	private static final String KEY_ORIGIN;
	private static final String KEY_WIDTH;
	private static final String KEY_HEIGHT;
	private static final String KEY_FILE_KIND;
	private static final String KEY_SOURCE_NAME;
	private static final String KEY_DEPTH;
	public static final String KEY_SIZE;
	private static final String KEY_LABEL;
	public static final String KEY_COLOR;
	/**
	 * Default pixel size on both axes; DEFAULT_EXTENT is one tenth of it, 0.1 × 512 = 51.2,
	 * matching the extent setSize derives for a default-sized image.
	 */
	public static final int DEFAULT_SIZE = 512;
	public static final float DEFAULT_EXTENT = 0.1F * ProjectImage.DEFAULT_SIZE;
	/**
	 * Bounds of the range every new instance starts with, 0 to 5; the constructor also uses the
	 * minimum as the starting scale.
	 */
	private static final double RANGE_MIN = 0;
	private static final double RANGE_MAX = 5;
	private boolean visible = true;
	/**
	 * Set false by loadFromXml when a corner fails to parse; isUnconverted then reports the image
	 * as unconverted whatever its state.
	 */
	private boolean valid = true;
	private String label = null;
	private String note = null;
	@Nullable
	private Path filePath = null;
	@Nullable
	private String fileName = null;
	@Deprecated
	@Nullable
	private RotationVector rotationVector = null;
	@Deprecated
	private double zoom = 1D;
	@Deprecated
	private Point3 offset = new Point3(0, 0);
	@NotNull
	private CornerSet sourceCorners = new CornerSet();
	@NotNull
	private CornerSet targetCorners = new CornerSet();
	private double scale;
	private Range range;
	/**
	 * True only when loadFromXml found both a finite minimum and maximum; the default range does
	 * not set it.
	 */
	private boolean hasRange;
	private int rank;
	@NotNull
	private PublishState state;
	private String groupName = "";
	/**
	 * Cached forward matrix and its inverse, rebuilt by updateMatrices; callers read them without
	 * rebuilding, so any change to source corners must be followed by updateMatrices(true).
	 */
	@Nullable
	private Matrix3 transform = null;
	@Nullable
	private Matrix3 inverseTransform = null;
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}
	public boolean isValid() {
		return valid;
	}
	public boolean isUnconverted() {
		return !isValid() || getState() == PublishState.UNCONVERTED;
	}
	public boolean isLocRaw() {
		return getState() == PublishState.LOC_RAW;
	}
	public boolean isPublished() {
		return getState() == PublishState.PUBLISHED;
	}
	public double getWidth() {
		// Returns the fixed 51.2 extent, not a value derived from the loaded pixel size.
		return ProjectImage.DEFAULT_EXTENT;
	}
	public double getScaleX()
	{
		// Scale of the current transform; transform is null until updateMatrices runs, which the
		// constructors and setSize ensure.
		return extractScale(transform);
	}
	public double getHeight() {
		return ProjectImage.DEFAULT_EXTENT;
	}
	public Measurement getSourcePointA() {
		return sourceCorners.pointA;
	}
	public Measurement getSourcePointC() {
		return sourceCorners.pointC;
	}
	public Point3 getSourcePointB() {
		return sourceCorners.pointB;
	}
	public Point3 getSourcePointD() {
		return sourceCorners.pointD;
	}
	public Measurement getTargetPointA() {
		return targetCorners.pointA;
	}
	public Measurement getTargetPointC() {
		return targetCorners.pointC;
	}
	public Point3 getTargetPointB() {
		return targetCorners.pointB;
	}
	public Point3 getTargetPointD() {
		return targetCorners.pointD;
	}
	public void setTargetPointA(final Measurement value) {
		targetCorners.setPointA(value);
	}
	public void setTargetPointC(final Measurement value) {
		targetCorners.setPointC(value);
	}
	public void setTargetPointB(final Point3 value) {
		targetCorners.setPointB(value);
	}
	public void setTargetPointD(final Point3 value) {
		targetCorners.setPointD(value);
	}
	public boolean hasPath() {
		return filePath != null;
	}
	public String getDisplayName() {
		if (CollectionUtils.isEmpty(label)) {
			// Fills label lazily from the file's base name and stores it, so a later setPath does
			// not change the name and the stored label takes part in equals.
			label = AppPaths.baseName(CollectionUtils.valueOrDefault(filePath, "").toString());
		}
		return CollectionUtils.valueOrDefault(label, "");
	}
	public String getNote() {
		return note;
	}
	public String getFileName() {
		return fileName;
	}
	public void setState(final PublishState value) {
		state = value;
	}
	public PublishState getState() {
		return state;
	}
	public void setFileName(final String value) {
		fileName = value;
	}
	public void setPath(final Path path) {
		setPath(path, null);
	}
	public void setPath(final Path path, final ItemMeta meta) {
		setPath(path, meta, false);
	}
	public void setPath(final Path path, final ItemMeta meta, final boolean loadSize) {
		filePath = path;
		if (loadSize) {
			loadSize(meta);
		}
	}
	public Path getPath() {
		return filePath;
	}
	@Nullable
	public Path getPathFor(@Nullable ItemMeta meta) {
		// UNCONVERTED images use the stored path as is; the two other states need meta to resolve
		// it and yield null without it.
		switch (state) {
		case UNCONVERTED:
			return getPath();
		case LOC_RAW:
		case PUBLISHED:
			return meta == null ? null : meta.resolvePath(getPath(), state);
		default:
			return null;
		}
	}
	@Nullable
	public String getBaseFileName() {
		return hasPath() ? filePath.getFileName().toString() : null;
	}
	@Nullable
	public String getDisplayFileName() {
		// Same as getBaseFileName but with a fixed suffix from the string table removed.
		return hasPath() ? AppPaths.stripSuffix(filePath.getFileName().toString(), STRINGS[8]) : null;
	}
	public ProjectImage() {
		state = PublishState.UNCONVERTED;
		label = "";
		note = STRINGS[13];
		rotationVector = new RotationVector(1, 0);
		rank = 0;
		hasRange = false;
		range = new Range(RANGE_MIN, RANGE_MAX);
		// scale must be set before resetSize, because setSize copies it into corners A and C.
		scale = range.getMin();
		resetSize();
		if (Diagnostics.getCache() != null)
		{
			// stateMapCache is static, so this replaces the array shared by every instance.
			setStateMapCache(new int[4]);
		}
	}
	private boolean resetSize()
	{
		return setSize(DEFAULT_SIZE, DEFAULT_SIZE);
	}
	public boolean loadSize(@Nullable ItemMeta meta)
	{
		// Returns false without touching corners when meta or the resolved path is missing; an
		// unreadable size falls back to the 512 × 512 default.
		if (meta==null)
			{return false;}
		Path path=getPathFor(meta);
		if (CollectionUtils.isNull(path))
			{return false;}
		Dimension d=ImageFiles.readSize(path.toFile());
		if (d==null)
			{return resetSize();}
		return setSize(d.width,d.height);
	}
	private boolean setSize(int w,int h)
	{
		// Non-positive sizes are logged and rejected, leaving the previous corners and matrices in
		// place.
		if (w<=0||h<=0)
		{
			Log.LOGGER.error(String.format(STRINGS[35],w,h));
			return false;
		}
		// Ten pixels per source unit: a 512 × 512 image gives extents 51.2, corner D at (511, 511)
		// and corner C built from -51.2, scale and -51.2.
		float dpc=10;
		float extentX=w/dpc;
		float extentY=h/dpc;
		sourceCorners.pointB = new Point3(0, 0);
		sourceCorners.pointA = new Measurement(0, (float)scale, 0);
		sourceCorners.pointD = new Point3(w - 1F, h - 1F);
		sourceCorners.pointC = new Measurement(-extentX, (float)scale, -extentY);
		updateMatrices(true);
		return true;
	}
	public ProjectImage(final ProjectImage other) {
		// Field initializers run first, so corner sets and flags exist before copyFrom overwrites
		// them.
		copyFrom(other);
	}
	public static ProjectImage copyOf(final ProjectImage other) {
		final ProjectImage copy = new ProjectImage();
		copy.copyFrom(other);
		return copy;
	}
	public void copyFrom(final ProjectImage other) {
		label = other.label;
		note = other.note;
		filePath = other.filePath;
		fileName = other.fileName;
		// Mutable members are rebuilt from the other image's values so the two instances do not
		// share them; groupName is not copied.
		rotationVector = new RotationVector(other.rotationVector);
		offset = new Point3(other.offset);
		sourceCorners = new CornerSet(other.sourceCorners);
		targetCorners = new CornerSet(other.targetCorners);
		range = new Range(other.range);
		visible = other.visible;
		valid = other.valid;
		zoom = other.zoom;
		scale = other.scale;
		rank = other.rank;
		hasRange = other.hasRange;
		state = other.state;
		// The matrices are rebuilt from the copied corners, not copied.
		updateMatrices(true);
	}
	public boolean isRangeSet() {
		return hasRange;
	}
	public Range getRange() {
		return range;
	}
	public int getRank() {
		return rank;
	}
	private String[] splitValues(String values) {
		// Tabs win over spaces: when any tab remains after collapsing, the text is split on tabs
		// only.
		values = values.trim();
		values = values.replaceAll("", "");
		// Collapse separators until none of the unwanted ones remain
		while (values.contains(STRINGS[36]))
		{
			values = values.replaceAll(STRINGS[17], " ");
		}
		if (values.contains("\t")) {
			return values.split("\t");
		}
		return values.split(" ");
	}
	public void loadFromXml(final Element element) {
		label = DomUtil.getText(element, STRINGS[2]);
		note = DomUtil.getText(element, STRINGS[19]);
		rank = DomUtil.getInt(element, STRINGS[22]);
		String pathString = DomUtil.getText(element, STRINGS[3]);
		String stateString = DomUtil.getText(element, STRINGS[46]);
		// A missing or unparsable state falls back to PUBLISHED, which is why writeXml omits the
		// state in that case.
		state = CollectionUtils.parseEnum(PublishState.class, stateString, PublishState.PUBLISHED);
		if (!CollectionUtils.isEmpty(pathString)) {
			{setPath(Paths.get(pathString));}
		}
		Element stateInfo = (Element)element.getElementsByTagName(STRINGS[18]).item(0);
		if (stateInfo != null && stateInfo.hasAttribute(STRINGS[45])) {
			if (stateInfo.getAttribute(STRINGS[7]).equals(STRINGS[20])) {
				if (stateInfo.hasAttribute(STRINGS[5])) {
					setGroupName(stateInfo.getAttribute(STRINGS[47]));
				}
			}
		}
		// Cleared first so a failed readCorners leaves the image invalid; the transform is then
		// left as it was.
		valid = false;
		if ((valid = readCorners(element))) {
			updateTransform();
		}
		double minValue = Double.NaN;
		double maxValue = Double.NaN;
		// Each bound has a second element name tried when the first yields NaN.
		minValue = DomUtil.getDouble(element, STRINGS[34], minValue);
		if (Double.isNaN(minValue)) {
			minValue = DomUtil.getDouble(element, STRINGS[27], minValue);
		}
		maxValue = DomUtil.getDouble(element, STRINGS[14], maxValue);
		if (Double.isNaN(maxValue)) {
			maxValue = DomUtil.getDouble(element, STRINGS[41], maxValue);
		}
		hasRange = false;
		// The range is replaced only when both bounds are finite; otherwise the previous range
		// stays but hasRange is false.
		if (Double.isFinite(minValue) && Double.isFinite(maxValue)) {
			range = new Range(minValue, maxValue);
			hasRange = true;
		}
		scale = DomUtil.getDouble(element, STRINGS[43], Double.NaN);
		// With no stored scale, the range minimum is used, e.g. a stored range 2 to 7 gives scale
		// 2.
		if (Double.isNaN(scale) && range != null) {
			scale = range.getMin();
		}
		final String entry = DomUtil.getText(element, STRINGS[42]);
		if (entry != null) {
			setFileName(entry);
		}
	}
	public double getScale() {
		return scale;
	}
	public void setScale(final double scale) {
		this.scale = scale;
	}
	public void updateTransform() {
		updateMatrices(true);
	}
	private boolean readCorners(final Element element) {
		// Corners are read in order A, B, C, D and the first missing one stops the read, leaving
		// corners read before it already replaced.
		final Measurement pointA = parsePoint(DomUtil.getText(element, STRINGS[21]));
		if (pointA != null) {
			sourceCorners.pointA = pointA;
		} else {
			Log.LOGGER.error(STRINGS[23] + getDisplayName() + STRINGS[37]);
			return false;
		}
		final Point3 pointB = parseVector(DomUtil.getText(element, STRINGS[26]));
		if (pointB != null) {
			sourceCorners.pointB = pointB;
		} else {
			Log.LOGGER.error(STRINGS[11] + getDisplayName() + STRINGS[1]);
			return false;
		}
		final Measurement pointC = parsePoint(DomUtil.getText(element, STRINGS[29]));
		if (pointC != null) {
			sourceCorners.pointC = pointC;
		} else {
			Log.LOGGER.error(STRINGS[11] + getDisplayName() + STRINGS[39]);
			return false;
		}
		final Point3 pointD = parseVector(DomUtil.getText(element, STRINGS[10]));
		if (pointD != null) {
			sourceCorners.pointD = pointD;
		} else {
			Log.LOGGER.error(STRINGS[11] + getDisplayName() + STRINGS[48]);
			return false;
		}
		return true;
	}
	private Measurement parsePoint(final String value) {
		final String[] values = value != null ? splitValues(value) : null;
		// Needs at least x and y; z is read only when a third value exists, and a malformed number
		// throws NumberFormatException to the caller.
		if (!CollectionUtils.isEmpty(values)) {
			final Measurement p = new Measurement();
			p.x = Float.parseFloat(values[0].trim());
			p.y = Float.parseFloat(values[1].trim());
			if (values.length > 2) {
				p.z = Float.parseFloat(values[2].trim());
			}
			return NullResult.validate(p);
		}
		return null;
	}
	private Point3 parseVector(final String value) {
		final String[] values = value != null ? splitValues(value) : null;
		// Only the first two values are used; any further values are ignored.
		if (values != null && values.length > 1) {
			final Point3 v = new Point3();
			v.x = Float.parseFloat(values[0].trim());
			v.y = Float.parseFloat(values[1].trim());
			return v;
		}
		return null;
	}
	public void writeXml(final Document document, final Element element, final int version) {
		// The main block is written only for images with a path or that count as unconverted;
		// fileName is written in every case.
		if (filePath != null || isUnconverted()) {
			NumberParser.writeElement(document, element, KEY_NAME, String.valueOf(version));
			final String name = getDisplayName();
			if (!CollectionUtils.isEmpty(name)) {
				NumberParser.writeElement(document, element, KEY_WIDTH, name);
			}
			NumberParser.writeElement(document, element, KEY_LABEL, STRINGS[38]);
			NumberParser.writeElement(document, element, KEY_STATE_ID, getPath());
			// PUBLISHED is left out because loadFromXml assumes it when the state is absent.
			if (state != PublishState.PUBLISHED) {
				NumberParser.writeElement(document, element, KEY_MODE, state.name());
			}
			if (Double.isFinite(scale)) {
				NumberParser.writeElement(document, element, KEY_ORIGIN, String.valueOf(scale));
			}
			if (range != null && Double.isFinite(getRange().getMin())) {
				NumberParser.writeElement(document, element, KEY_X, String.valueOf(getRange().getMin()));
			}
			if (range != null && Double.isFinite(getRange().getMax())) {
				NumberParser.writeElement(document, element, KEY_DEPTH, String.valueOf(getRange().getMax()));
			}
			// Corners and offset are written only when no fileName is set.
			if (fileName == null) {
				int decimals = 3;
				String val = Bundle.format(getSourcePointA());
				NumberParser.writeElement(document, element, STRINGS[44], val);
				// Rounded to three decimals and then truncated to int, so 511.9996 becomes 512 but
				// 511.4 becomes 511; pixel corners are stored as whole numbers.
				float valX = (float)(Math.round(getSourcePointB().x * Math.pow(10, decimals)) / Math.pow(10, decimals));
				float valY = (float)(Math.round(getSourcePointB().y * Math.pow(10, decimals)) / Math.pow(10, decimals));
				val = String.valueOf((int)valX) + " " + String.valueOf((int)valY);
				NumberParser.writeElement(document, element, STRINGS[50], val);
				val = Bundle.format(getSourcePointC());
				NumberParser.writeElement(document, element, STRINGS[24], val);
				valX = (float)(Math.round(getSourcePointD().x * Math.pow(10, decimals)) / Math.pow(10, decimals));
				valY = (float)(Math.round(getSourcePointD().y * Math.pow(10, decimals)) / Math.pow(10, decimals));
				val = String.valueOf((int)valX) + " " + String.valueOf((int)valY);
				NumberParser.writeElement(document, element, STRINGS[25], val);
				@SuppressWarnings("unused") Element roi = document.createElement(STRINGS[32]);
				val = (int)offset.x + " " + (int)offset.y;
				NumberParser.writeElement(document, element, STRINGS[40], val);
			}
		}
		if (fileName != null) {
			NumberParser.writeElement(document, element, STRINGS[4], fileName);
		}
	}
	public void setGroupName(final String s) {
		groupName = s;
	}
	public String getGroupName() {
		return groupName;
	}
	public double getRotation() {
		// Folds y to its absolute value, so (0, 1) and (0, -1) both give π/2.
		if (rotationVector.y > 0) {
			return Math.atan2(rotationVector.y, rotationVector.x);
		}
		return Math.atan2(-rotationVector.y, rotationVector.x);
	}
	public void clearTargetCorners() {
		targetCorners.clear();
	}
	public void applyTargetCorners() {
		// Copy before clearing, since clearing first would empty the corners being copied; the
		// matrices are rebuilt from the new source corners.
		sourceCorners.copyFrom(targetCorners);
		clearTargetCorners();
		updateMatrices(true);
	}
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return sameAs((ProjectImage)o);
	}
	/**
	 * state, hasRange, groupName and the matrices are not compared; hashCode hashes the same field
	 * list, so equal images hash alike.
	 */
	public boolean sameAs(final ProjectImage image) {
		if (image == null) {
			return false;
		}
		if (!CollectionUtils.equal(visible, image.visible)) {
			return false;
		}
		if (!CollectionUtils.equal(valid, image.valid)) {
			return false;
		}
		if (!CollectionUtils.equal(offset, image.offset)) {
			return false;
		}
		if (!CollectionUtils.equal(label, image.label)) {
			return false;
		}
		if (!CollectionUtils.equal(note, image.note)) {
			return false;
		}
		if (!CollectionUtils.equal(filePath, image.filePath)) {
			return false;
		}
		if (!CollectionUtils.equal(fileName, image.fileName)) {
			return false;
		}
		if (!CollectionUtils.equal(rotationVector, image.rotationVector)) {
			return false;
		}
		if (!CollectionUtils.equal(zoom, image.zoom)) {
			return false;
		}
		if (!CollectionUtils.equal(sourceCorners, image.sourceCorners)) {
			return false;
		}
		if (!CollectionUtils.equal(targetCorners, image.targetCorners)) {
			return false;
		}
		if (!CollectionUtils.equal(scale, image.scale)) {
			return false;
		}
		if (!CollectionUtils.equal(range, image.range)) {
			return false;
		}
		if (!CollectionUtils.equal(rank, image.rank)) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		return Objects.hash(visible, valid, offset, label, note, filePath, fileName, rotationVector, zoom, sourceCorners, targetCorners, scale, range, rank);
	}
	public Path getAbsolutePath(ItemMeta meta) {
		Path path = getPathFor(meta);
		if (CollectionUtils.isNull(path)) {
			return null;
		}
		if (path.isAbsolute()) {
			return path;
		}
		// Relative paths are resolved against the meta root directory.
		return meta.getRootDir().resolve(path);
	}
	public boolean deleteFile(ItemMeta meta) {
		// Unconverted images report success without deleting anything.
		if (getState() == PublishState.UNCONVERTED) {
			return true;
		}
		Path path = getPathFor(meta);
		try {
			if (CollectionUtils.isNull(path)) {
				return false;
			}
			Files.delete(path);
			return true;
		} catch (IOException e) {
			// Any IOException, including a file that is already gone, is logged and gives false.
			Log.LOGGER.error(Log.traceOf(e));
		}
		return false;
	}
	@NotNull
	public void updateMatrices(boolean updateInv)
	{
		// false rebuilds only when no matrix exists yet, which transformPoint relies on to avoid
		// rebuilding on every call.
		if (updateInv || transform == null)
			{
				// Pixel corner B is passed as a and pixel corner D as b, so the matrix maps source
				// space onto pixels and the inverse maps back.
				transform=buildMatrix(getSourcePointB(),getSourcePointD(),getSourcePointA(),getSourcePointC());
				inverseTransform=ArrayCombiner.invert(transform);
			}
	}
	@NotNull
	protected static Matrix3 buildMatrix(Point3 a,Point3 b,Measurement c,Measurement d)
	{
		// Rows describe a similarity transform with unknowns (p0, p1, tx, ty): x' = p0·cos −
		// p1·sin + tx and y' = p1·cos + p0·sin + ty, written once for c and once for d; inverting
		// and applying to the pixel pair solves for them.
		Matrix4 M=new Matrix4();
		M.m00=c.cos();
		M.m01=-c.sin();
		M.m02=1D;

		M.m10=c.sin();
		M.m11=c.cos();
		M.m13=1D;

		M.m20=d.cos();
		M.m21=-d.sin();
		M.m22=1D;

		M.m30=d.sin();
		M.m31=d.cos();
		M.m33=1D;
		M=ArrayCombiner.invertMatrix(M);
		Vector4f v=new Vector4f(a.getX(),a.getY(),b.getX(),b.getY());
		Vector4f vt=new Vector4f(v);
		int[] cache=ProjectImage.getStateMapCache();
		M.transform(vt);
		Matrix3 m=new Matrix3();
		// The solved parameters fill a matrix of the form [p0 −p1 tx; p1 p0 ty; 0 0 1], that is,
		// rotation with uniform scale plus translation.
		m.m00=vt.x;
		m.m01=-vt.y;
		m.m02=vt.z;

		m.m10=vt.y;
		m.m11=vt.x;
		m.m12=vt.w;
		m.m22=1D;
		// When no state cache exists, a one-element array is registered with Diagnostics.
		if (cache == null) {
			{Diagnostics.setCache(new int[1]);}
		}
		return m;
	}
	private static double extractScale(Matrix3 m)
	{
		// Length of the first column, the uniform scale of a similarity matrix: p0 = 3 and p1 = 4
		// give 5. getScaleY uses the same column.
		double x=m.m00;
		double y=m.m10;
		return Math.sqrt(x*x+y*y);
	}
	public double getScaleY()
	{
		return extractScale(transform);
	}
	@NotNull
	public Point32 transformPoint(double x,double y)
	{
		// Without an inverse the result is a default point.
		if (inverseTransform==null)
			{return new Point32();}
		Point32 p=new Point32(x,y,1D);
		updateMatrices(false);
		inverseTransform.transform(p);
		// The second transformed coordinate moves to the third slot and the middle one is set to
		// 0.
		Point32 p2=new Point32(p.x,0D,p.y);
		return p2;
	}
	public Point2d2 toImagePoint(Point32 source) {
		source = NullResult.copy(source);
		if (transform != null) {
			// With no transform the point passes through unchanged.
			transform.transform(source);
		}
		return new Point2d2(source.x, source.y);
	}
	public Point32 toSourcePoint(Point2d2 pt) {
		Point32 p = new Point32(pt.x, pt.y, 1.0D);
		if (inverseTransform != null) {
			inverseTransform.transform(p);
		}
		return NullResult.normalize(p);
	}
	public void setRangeMin(double min) {
		// These edit the range in place and leave hasRange untouched.
		range.setMin(min);
	}
	public void setRangeMax(double max) {
		range.setMax(max);
	}
	public void setRange(Range other) {
		range.set(other);
	}
	public static BufferedImage loadImage(Path path) {
		BufferedImage b = ImageFiles.read(path);
		return ImageFiles.scale(b, 1024);
	}
	/**
	 * Shared by all instances and set from both the static initializer and the constructor.
	 */
	public static void setStateMapCache(int[] s) { ProjectImage.stateMapCache = s; }
	public static int[] getStateMapCache() { return ProjectImage.stateMapCache; }
	private static int[] stateMapCache;
	private static final String[] STRINGS;
	static {
		final String[] strings = new String[51];
		int count = 0;
		String data = "";
		int length = "".length();
		int chunkLength = 8;
		int position = -1;
		int seed = 113;
		boolean lastBlock = false;
		setStateMapCache(new int[2]);
		// Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked with its own seed
		while (true)
		{
			position++;
			if (data.isEmpty()) break;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask repeats every seven characters and is combined with the block's seed
				// before being XORed into each character.
				switch (index % 7)
				{
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 90;
					break;
				}
				chars[index] = (char)(chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				// The character after each chunk gives the next chunk's length.
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			lastBlock = true;
			data = "";
			length = "".length();
			chunkLength = 7;
			position = -1;
			seed = 93;
		}
		STRINGS = strings;
		// Key constants are assigned only after STRINGS, since each one is read from the table.
		KEY_VERSION = STRINGS[26];
		KEY_NAME = STRINGS[0];
		KEY_FILE_KIND = STRINGS[30];
		KEY_TYPE = STRINGS[10];
		KEY_LABEL = STRINGS[49];
		KEY_STATE_ID = STRINGS[18];
		KEY_ORIGIN = STRINGS[33];
		KEY_SCALE = STRINGS[21];
		KEY_ROTATION = STRINGS[29];
		KEY_COLOR = STRINGS[12];
		KEY_SIZE = STRINGS[38];
		KEY_WIDTH = STRINGS[15];
		KEY_SOURCE_PATH = STRINGS[4];
		KEY_DEPTH = STRINGS[6];
		KEY_UNITS = STRINGS[28];
		KEY_SOURCE_NAME = STRINGS[40];
		KEY_MODE = STRINGS[16];
		KEY_X = STRINGS[9];
		KEY_HEIGHT = STRINGS[31];
	}
}
