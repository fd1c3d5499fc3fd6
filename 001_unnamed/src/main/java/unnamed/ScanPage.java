package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Point22;
import geometry.Point3;
import geometry.Point32;
import geometry.Point33;
import geometry.Rotation;
import geometry.Segment;
import geometry.Transform;
import geometry.loadProperties;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description of an individual scan page.
 *
 */
public class ScanPage {
	
	static private final String textKey;
	static private final String offsetKey;
	static private final String pointDKey;
	static private final String pointCKey;
	static private final String pointBKey;
	static private final String pointAKey;
	static private final String extraKey;
	static private final String sizeKey;
	static private final String maxKey;
	static private final String minKey;
	static private final String resolutionKey;
	static private final String commentKey;
	static private final String titleKey;
	static private final String indexKey;
	static public final String fileKey;
	static public final String stateKey;
	static public final String spareKey;
	static public final String spareKey2;
	static public final String defaultComment;

	static public final int DEFAULT_SIZE = 0x200;
	static public final float DEFAULT_EXTENT = 51.2f;

	private static final double minimumDefault = 0.0;
	private static final double maximumDefault = 5.0;
	
	private boolean enabled;
	private boolean valid;
	
	private String title;
	private String comment;
	private String tag;
	private @Nullable Rotation matrix;
	private @Nullable Rotation inverseMatrix;

	// file path
	private @Nullable Path file;
	private @Nullable String text;
	// rotation properties, no longer serialized and determined based on 2 point
	// positions
	private @Deprecated @Nullable loadProperties rotation;
	private @Deprecated double scale;
	private @Deprecated Point3 offset;

	private @NotNull CropCorners cropPoints;
	private @NotNull CropCorners workingPoints;

	private double resolution;
	private ImageRequest limits;
	private boolean hasLimits;
	private int index;

	private @NotNull ScanState state;
	private static int[] scratch;
	private static final String[] strings;

    public void setState(ScanState state) {
        this.state = state;
    }

    public ScanState getState() {
        return this.state;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean isUnconverted() {
        return !this.isValid() || this.getState() == ScanState.UNCONVERTED;
    }

    public boolean isLocRaw() {
        return this.getState() == ScanState.LOC_RAW;
    }

    public boolean isPublished() {
        return this.getState() == ScanState.PUBLISHED;
    }

    public double getCropWidth() {
        return ScanPage.getMatrixScale(this.matrix);
    }

    public double getWidth() {
        return 51.20000076293945;
    }

    public double getHeight() {
        return 51.20000076293945;
    }

    public Point33 getCropAnchor() {
        return this.cropPoints.worldA;
    }

    public Point3 getCropSize() {
        return this.cropPoints.imageA;
    }

    public Point33 getCropAnchorB() {
        return this.cropPoints.worldB;
    }

    public Point3 getCropSizeB() {
        return this.cropPoints.imageB;
    }

    public Point33 getWorkingAnchor() {
        return this.workingPoints.worldA;
    }

    public Point33 getWorkingAnchorB() {
        return this.workingPoints.worldB;
    }

    public Point3 getWorkingSize() {
        return this.workingPoints.imageA;
    }

    public Point3 getWorkingSizeB() {
        return this.workingPoints.imageB;
    }

    public void setWorkingAnchor(Point33 point) {
        this.workingPoints.setWorldA(point);
    }

    public void setWorkingAnchorB(Point33 point) {
        this.workingPoints.setWorldB(point);
    }

    public void setWorkingSize(Point3 size) {
        this.workingPoints.setImageA(size);
    }

    public void setWorkingSizeB(Point3 size) {
        this.workingPoints.setImageB(size);
    }

    public boolean hasFile() {
        return this.file != null;
    }

    public String getTitle() {
        if (CollectionUtils.isEmpty(this.title)) {
            this.title = AppPaths.toTitle(CollectionUtils.defaultIfNull((Object)this.file, (Object)"").toString());
        }
        return (String)CollectionUtils.defaultIfNull((Object)this.title, (Object)"");
    }

    public String getComment() {
        return this.comment;
    }

    public String getText() {
        return this.text;
    }

    public void setFile(Path file) {
        this.setFile(file, null);
    }

    public void setFile(Path file, ExportSource source) {
        this.setFile(file, source, false);
    }

    public void setFile(Path file, ExportSource source, boolean loadSize) {
        this.file = file;
        if (loadSize) {
            this.loadDimensions(source);
        }
    }

    public Path getFile() {
        return this.file;
    }

    public @Nullable Path getResolvedPath(@Nullable ExportSource source) {
        switch (this.state) {
            case UNCONVERTED: {
                return this.getFile();
            }
            case LOC_RAW: 
            case PUBLISHED: {
                return source == null ? null : source.resolve(this.getFile(), this.state);
            }
        }
        return null;
    }

    public @Nullable String getFileName() {
        return this.hasFile() ? this.file.getFileName().toString() : null;
    }

    public @Nullable String getBaseName() {
        return this.hasFile() ? AppPaths.stripSuffix(this.file.getFileName().toString(), strings[23]) : null;
    }

    public ScanPage() {
        this.enabled = true;
        this.valid = true;
        this.title = null;
        this.comment = null;
        this.tag = "";
        this.matrix = null;
        this.inverseMatrix = null;
        this.file = null;
        this.text = null;
        this.rotation = null;
        this.scale = 1.0;
        this.offset = new Point3(0.0f, 0.0f);
        this.cropPoints = new CropCorners();
        this.workingPoints = new CropCorners();
        this.state = ScanState.UNCONVERTED;
        this.index = 0;
        this.hasLimits = false;
        this.comment = defaultComment;
        this.title = "";
        this.rotation = new loadProperties(1.0f, 0.0f);
        this.index = 0;
        this.hasLimits = false;
        this.limits = new ImageRequest(minimumDefault, maximumDefault);
        this.resolution = this.limits.getMin();
        this.resetToDefaultSize();
        if (Diagnostics.getScratch() != null) {
            ScanPage.setScratch(new int[2]);
        }
    }

    private boolean resetToDefaultSize() {
        return this.setDimensions(0x200, 0x200);
    }

    public boolean loadDimensions(@Nullable ExportSource source) {
        if (source == null) {
            return false;
        }
        Path p = this.getResolvedPath(source);
        if (CollectionUtils.isMissing(p)) {
            return false;
        }
        Dimension d = ImageUtils.readDimensions(p.toFile());
        if (d == null) {
            return this.resetToDefaultSize();
        }
        return this.setDimensions(d.width, d.height);
    }

    private boolean setDimensions(int width, int height) {
        if (width <= 0 || height <= 0) {
            AppLog.log.error(String.format(strings[34], width, height));
            return false;
        }
        float scale = 10.0f;
        float dWidth = (float)width / scale;
        float dHeight = (float)height / scale;
        this.cropPoints.imageA = new Point3(0.0f, 0.0f);
        this.cropPoints.worldA = new Point33(0.0f, (float)this.resolution, 0.0f);
        this.cropPoints.imageB = new Point3((float)width - 1.0f, (float)height - 1.0f);
        this.cropPoints.worldB = new Point33(-dWidth, (float)this.resolution, -dHeight);
        this.refreshMatrices(true);
        return true;
    }

    public ScanPage(ScanPage from) {
        this.enabled = true;
        this.valid = true;
        this.title = null;
        this.comment = null;
        this.tag = "";
        this.matrix = null;
        this.inverseMatrix = null;
        this.file = null;
        this.text = null;
        this.rotation = null;
        this.scale = 1.0;
        this.offset = new Point3(0.0f, 0.0f);
        this.cropPoints = new CropCorners();
        this.workingPoints = new CropCorners();
        this.hasLimits = false;
        this.index = 0;
        this.copyFrom(from);
    }

    public static ScanPage copyOf(ScanPage from) {
        ScanPage out = new ScanPage();
        out.copyFrom(from);
        return out;
    }

    public void copyFrom(ScanPage from) {
        this.title = from.title;
        this.comment = from.comment;
        this.file = from.file;
        this.text = from.text;
        this.rotation = new loadProperties(from.rotation);
        this.offset = new Point3(from.offset);
        this.cropPoints = new CropCorners(from.cropPoints);
        this.workingPoints = new CropCorners(from.workingPoints);
        this.limits = new ImageRequest(from.limits);
        this.enabled = from.enabled;
        this.valid = from.valid;
        this.scale = from.scale;
        this.resolution = from.resolution;
        this.hasLimits = from.hasLimits;
        this.index = from.index;
        this.state = from.state;
        this.refreshMatrices(true);
    }

    public boolean hasLimitsSet() {
        return this.hasLimits;
    }

    public ImageRequest getLimits() {
        return this.limits;
    }

    public int getIndex() {
        return this.index;
    }

    private String[] splitFields(String raw) {
        String value = raw.trim();
        value = value.replaceAll("", "");
        // repeat the replacement until the pattern no longer occurs
        while (value.contains(strings[43])) {
            value = value.replaceAll(strings[27], " ");
        }
        if (value.contains("\t")) {
            return value.split("\t");
        }
        return value.split(" ");
    }

    public void loadFromXml(Element scanElement) {
        this.title = XmlUtil.getValue(scanElement, strings[18]);
        this.comment = XmlUtil.getValue(scanElement, strings[28]);
        this.index = XmlUtil.getInt(scanElement, strings[1]);
        String fileName = XmlUtil.getValue(scanElement, strings[47]);
        String stateText = XmlUtil.getValue(scanElement, strings[49]);
        this.state = CollectionUtils.parseEnum(ScanState.class, stateText, ScanState.PUBLISHED);
        if (!CollectionUtils.isEmpty(fileName)) {
            this.setFile(Paths.get(fileName));
        }
        Element fileElement = (Element)scanElement.getElementsByTagName(strings[47]).item(0);
        if (fileElement != null && fileElement.hasAttribute(strings[38]) && fileElement.getAttribute(strings[7]).equals(strings[15]) && fileElement.hasAttribute(strings[37])) {
            this.setTag(fileElement.getAttribute(strings[31]));
        }
        this.valid = false;
        if (this.loadPoints(scanElement)) {
            this.valid = true;
            this.applyDefaultCrop();
        }
        double minimum = XmlUtil.getDouble(scanElement, strings[19], Double.NaN);
        if (Double.isNaN(minimum)) {
            minimum = XmlUtil.getDouble(scanElement, strings[29], Double.NaN);
        }
        double maximum = XmlUtil.getDouble(scanElement, strings[39], Double.NaN);
        if (Double.isNaN(maximum)) {
            maximum = XmlUtil.getDouble(scanElement, strings[40], Double.NaN);
        }
        this.hasLimits = false;
        if (Double.isFinite(minimum) && Double.isFinite(maximum)) {
            this.limits = new ImageRequest(minimum, maximum);
            this.hasLimits = true;
        }
        this.resolution = XmlUtil.getDouble(scanElement, strings[10], Double.NaN);
        if (Double.isNaN(this.resolution) && this.limits != null) {
            this.resolution = this.limits.getMin();
        }
        String text = XmlUtil.getValue(scanElement, strings[14]);
        if (text != null) {
            this.setText(text);
        }
    }

    public double getResolution() {
        return this.resolution;
    }

    public void setResolution(double value) {
        this.resolution = value;
    }

    public void applyDefaultCrop() {
        this.refreshMatrices(true);
    }

    private boolean loadPoints(Element scanElement) {
        String anchorText = XmlUtil.getValue(scanElement, strings[32]);
        Point33 anchor = this.parseAnchor(anchorText);
        if (anchor == null) {
            AppLog.log.error(strings[46] + this.getTitle() + strings[45]);
            return false;
        }
        this.cropPoints.worldA = anchor;
        String sizeText = XmlUtil.getValue(scanElement, strings[17]);
        Point3 size = this.parseSize(sizeText);
        if (size == null) {
            AppLog.log.error(strings[30] + this.getTitle() + strings[24]);
            return false;
        }
        this.cropPoints.imageA = size;
        String radiusText = XmlUtil.getValue(scanElement, strings[11]);
        Point33 radius = this.parseAnchor(radiusText);
        if (radius == null) {
            AppLog.log.error(strings[30] + this.getTitle() + strings[44]);
            return false;
        }
        this.cropPoints.worldB = radius;
        String extentText = XmlUtil.getValue(scanElement, strings[2]);
        Point3 extent = this.parseSize(extentText);
        if (extent == null) {
            AppLog.log.error(strings[30] + this.getTitle() + strings[12]);
            return false;
        }
        this.cropPoints.imageB = extent;
        return true;
    }

    private Point33 parseAnchor(String part) {
        String[] fields = part != null ? this.splitFields(part) : null;
        if (CollectionUtils.isEmptyArray(fields)) {
            return null;
        }
        Point33 anchor = new Point33();
        anchor.x = Float.parseFloat(fields[0].trim());
        anchor.y = Float.parseFloat(fields[1].trim());
        if (fields.length > 2) {
            anchor.z = Float.parseFloat(fields[2].trim());
        }
        return ReportFactory.normalizePoint(anchor);
    }

    private Point3 parseSize(String part) {
        String[] fields = part != null ? this.splitFields(part) : null;
        if (fields == null || fields.length <= 1) {
            return null;
        }
        Point3 size = new Point3();
        size.x = Float.parseFloat(fields[0].trim());
        size.y = Float.parseFloat(fields[1].trim());
        return size;
    }

    public void writeXml(Document doc, Element scanElement, int index) {
        if (this.file == null && !this.isUnconverted()) {
        } else {
            String value = String.valueOf(index);
            NumberParser.appendElement(doc, scanElement, strings[3], value);
            String title = this.getTitle();
            if (!CollectionUtils.isEmpty(title)) {
                NumberParser.appendElement(doc, scanElement, strings[16], title);
            }
            NumberParser.appendElement(doc, scanElement, strings[6], strings[4]);
            NumberParser.appendPathElement(doc, scanElement, strings[36], this.getFile());
            if (this.state != ScanState.PUBLISHED) {
                NumberParser.appendElement(doc, scanElement, strings[42], this.state.name());
            }
            if (Double.isFinite(this.resolution)) {
                NumberParser.appendElement(doc, scanElement, strings[5], String.valueOf(this.resolution));
            }
            if (this.limits != null && Double.isFinite(this.getLimits().getMin())) {
                NumberParser.appendElement(doc, scanElement, strings[0], String.valueOf(this.getLimits().getMin()));
            }
            if (this.limits != null && Double.isFinite(this.getLimits().getMax())) {
                NumberParser.appendElement(doc, scanElement, strings[22], String.valueOf(this.getLimits().getMax()));
            }
            if (this.text == null) {
                double factor = Math.pow(10.0, 3.0);
                String anchor = Batch.formatPoint(this.getCropAnchor());
                NumberParser.appendElement(doc, scanElement, strings[48], anchor);
                float width = (float)((double)Math.round((double)this.getCropSize().x * factor) / factor);
                float height = (float)((double)Math.round((double)this.getCropSize().y * factor) / factor);
                String size = String.valueOf((int)width) + " " + String.valueOf((int)height);
                NumberParser.appendElement(doc, scanElement, strings[35], size);
                anchor = Batch.formatPoint(this.getCropAnchorB());
                NumberParser.appendElement(doc, scanElement, strings[8], anchor);
                width = (float)((double)Math.round((double)this.getCropSizeB().x * factor) / factor);
                height = (float)((double)Math.round((double)this.getCropSizeB().y * factor) / factor);
                size = String.valueOf((int)width) + " " + String.valueOf((int)height);
                NumberParser.appendElement(doc, scanElement, strings[33], size);
                doc.createElement(strings[41]);
                size = (int)this.offset.x + " " + (int)this.offset.y;
                NumberParser.appendElement(doc, scanElement, strings[13], size);
            }
        }
        if (this.text != null) {
            NumberParser.appendElement(doc, scanElement, strings[20], this.text);
        }
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public String getTag() {
        return this.tag;
    }

    public double getRotation() {
        if (this.rotation.y > 0.0f) {
            return Math.atan2(this.rotation.y, this.rotation.x);
        }
        return Math.atan2(-this.rotation.y, this.rotation.x);
    }

    public void clearWorkingPoints() {
        this.workingPoints.clear();
    }

    public void commitWorkingPoints() {
        this.cropPoints.mergeFrom(this.workingPoints);
        this.clearWorkingPoints();
        this.refreshMatrices(true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        ScanPage p1 = (ScanPage) o;
        return this.sameAs(p1);
    }

    public boolean sameAs(ScanPage p) {
        if (p == null) {
            return false;
        }
        return CollectionUtils.areEqual((Object)this.enabled, (Object)p.enabled) && CollectionUtils.areEqual((Object)this.valid, (Object)p.valid) && CollectionUtils.areEqual((Object)this.offset, (Object)p.offset) && CollectionUtils.areEqual((Object)this.title, (Object)p.title) && CollectionUtils.areEqual((Object)this.comment, (Object)p.comment) && CollectionUtils.areEqual((Object)this.file, (Object)p.file) && CollectionUtils.areEqual((Object)this.text, (Object)p.text) && CollectionUtils.areEqual((Object)this.rotation, (Object)p.rotation) && CollectionUtils.areEqual((Object)this.scale, (Object)p.scale) && CollectionUtils.areEqual((Object)this.cropPoints, (Object)p.cropPoints) && CollectionUtils.areEqual((Object)this.workingPoints, (Object)p.workingPoints) && CollectionUtils.areEqual((Object)this.resolution, (Object)p.resolution) && CollectionUtils.areEqual((Object)this.limits, (Object)p.limits) && CollectionUtils.areEqual((Object)this.index, (Object)p.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.enabled, this.valid, this.offset, this.title, this.comment, this.file, this.text, this.rotation, this.scale, this.cropPoints, this.workingPoints, this.resolution, this.limits, this.index);
    }

    public Path getAbsolutePath(ExportSource source) {
        Path p = this.getResolvedPath(source);
        if (CollectionUtils.isMissing(p)) {
            return null;
        }
        if (p.isAbsolute()) {
            return p;
        }
        return source.getRootDirectory().resolve(p);
    }

    public boolean deleteFile(ExportSource source) {
        if (this.getState() == ScanState.UNCONVERTED) {
            return true;
        }
        Path resolved = this.getResolvedPath(source);
        try {
            if (CollectionUtils.isMissing(resolved)) {
                return false;
            }
            Files.delete(resolved);
            return true;
        }
        catch (IOException e) {
            AppLog.log.error(AppLog.describe(e));
            return false;
        }
    }

    public @NotNull void refreshMatrices(boolean force) {
        if (force || this.matrix == null) {
            this.matrix = ScanPage.buildMatrix(this.getCropSize(), this.getCropSizeB(), this.getCropAnchor(), this.getCropAnchorB());
            this.inverseMatrix = MatrixFactory.invertRotation(this.matrix);
        }
    }

    protected static @NotNull Rotation buildMatrix(Point3 size, Point3 sizeB, Point33 anchor, Point33 anchorB) {
        Transform core = new Transform();
        core.m00 = anchor.getX();
        core.m01 = -anchor.getZ();
        core.m02 = 1.0;
        core.m10 = anchor.getZ();
        core.m11 = anchor.getX();
        core.m13 = 1.0;
        core.m20 = anchorB.getX();
        core.m21 = -anchorB.getZ();
        core.m22 = 1.0;
        core.m30 = anchorB.getZ();
        core.m31 = anchorB.getX();
        core.m33 = 1.0;
        Transform coreScaled = MatrixFactory.invertTransform(core);
        int[] flags = ScanPage.getScratch();
        Segment start = new Segment(size.getX(), size.getY(), sizeB.getX(), sizeB.getY());
        Segment result = new Segment(start);
        coreScaled.transform(result);
        Rotation scaled = new Rotation();
        scaled.m00 = result.x;
        scaled.m01 = -result.y;
        scaled.m02 = result.z;
        scaled.m10 = result.y;
        scaled.m11 = result.x;
        scaled.m12 = result.w;
        scaled.m22 = 1.0;
        if (flags == null) {
            Diagnostics.setScratch(new int[5]);
        }
        return scaled;
    }

    public double getCropScale() {
        return ScanPage.getMatrixScale(this.matrix);
    }

    private static double getMatrixScale(Rotation transform) {
        return Math.sqrt(transform.m00 * transform.m00 + transform.m10 * transform.m10);
    }

    public @NotNull Point32 projectPoint(double x, double y) {
        if (this.inverseMatrix == null) {
            return new Point32();
        }
        Point32 result = new Point32(x, y, 1.0);
        this.refreshMatrices(false);
        this.inverseMatrix.transform(result);
        return new Point32(result.x, 0.0, result.y);
    }

    public Point22 toImagePoint(Point32 position) {
        Point32 result = ReportFactory.toPlanar(position);
        if (this.matrix != null) {
            this.matrix.transform(result);
        }
        return new Point22(result.x, result.y);
    }

    public Point32 toScanPoint(Point22 imagePoint) {
        Point32 result = new Point32(imagePoint.x, imagePoint.y, 1.0);
        if (this.inverseMatrix != null) {
            this.inverseMatrix.transform(result);
        }
        return ReportFactory.fromPlanar(result);
    }

    public void setLimitMin(double value) {
        this.limits.setMin(value);
    }

    public void setLimitMax(double value) {
        this.limits.setMax(value);
    }

    public void setLimits(ImageRequest request) {
        this.limits.setFrom(request);
    }

    public static BufferedImage loadPreviewImage(Path path) {
        BufferedImage raw = ImageUtils.readImage(path);
        return ImageUtils.scaleToFit(raw, 1024);
    }

    public static void setScratch(int[] scratch) {
        ScanPage.scratch = scratch;
    }

    public static int[] getScratch() {
        return scratch;
    }

	static {
		String[] decoded = new String[51];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 77;
		boolean lastBlock = false;
		setScratch(new int[2]);
		// the table is stored as two encoded blocks of length-prefixed chunks, each with its own key
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 39;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 78;
			lastBlock = true;
		}
		strings = decoded;
		pointBKey = strings[17];
		resolutionKey = strings[10];
		commentKey = strings[28];
		extraKey = strings[25];
		stateKey = strings[49];
		offsetKey = strings[13];
		sizeKey = strings[9];
		fileKey = strings[47];
		spareKey = strings[50];
		minKey = strings[19];
		pointCKey = strings[11];
		pointDKey = strings[2];
		indexKey = strings[1];
		titleKey = strings[18];
		maxKey = strings[39];
		defaultComment = strings[21];
		pointAKey = strings[32];
		textKey = strings[14];
		spareKey2 = strings[26];
	}

}
