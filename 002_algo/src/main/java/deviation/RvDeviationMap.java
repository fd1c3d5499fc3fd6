/*
 * Builds a rectangular grid of signed distances between measured points and a planar polygon.
 * Cells are laid out over the polygon's local (u, v) extent at a spacing of precision, row-major,
 * and each cell starts at +infinity to mean "no data". The constructor projects point records into
 * that grid. compile() then removes isolated cells and fills small holes, and getDeviationImage()
 * renders the grid as colours. getTextureProjectionCoordinates() maps a 3D point to texture
 * coordinates of a larger container image that holds this map at startPosition. When the polygon
 * is missing or invalid, the map is a fixed 10x10 "no info" grid that no record can fill.
 */
package deviation;

import algo.primitives.IRvPolygonCalculator;

import app.site.RvTransformations;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import rv3D.NotNull;

import tuples.Matrices;
import tuples.Points;

import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.images.RvGradiantPalette;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;

public class RvDeviationMap
{
    private final static int hs                                     = 1;
    private final static float isolationRatio                       = .3f;
    private final static int nbIterationsForIsolation               = 2;
    private final static int sizeNoInfo                             = 10;
    /**
     * Grey RGB used in the image for empty cells and for cells beyond the deviation limit.
     */
    private static int colNoInfo                                    = 0x787878;
    public static final RvGradiantPalette defaultOffsetPalette      = new RvGradiantPalette(.005f*2);

    /**
     * True when the polygon was null or invalid at construction; the size then becomes sizeNoInfo,
     * and addRecords and texture mapping use fixed values.
     */
    private boolean m_isNoInfo;
    private int m_faceIndex;
    public int getFaceIndex() { return m_faceIndex; }
    public void setFaceIndex(int index) { m_faceIndex = index; }

    private final Points.Point2i m_startPositionInContainer  = new Points.Point2i();
    public Points.Point2i getStartPositionInContainer()         { return m_startPositionInContainer; }
    public void setStartPositionInContainer(int x, int y)       { m_startPositionInContainer.set(x, y); }

    private int m_width;
    private int m_height;
    /**
     * Signed deviation per cell, indexed as row * m_width + column. The sign follows the point's
     * local z, and +infinity marks a cell with no value.
     */
    private float[] m_deviationMap;
    private float m_precision;
    private float m_umin;
    private float m_vmin;

    private IRvPolygonCalculator m_polyParam;
    private Matrices.Mat4d m_matDataToInner;
    private Matrices.Mat4d m_matInnerToData;

    public int getWidth()                                       { return m_width; }
    public int getHeight()                                      { return m_height; }
    public float getDeviation(int i)                            { return m_deviationMap[i];}
    public IRvPolygonCalculator getPolygonParameters()          { return m_polyParam; }
    public Matrices.Mat4d getMatDataToInner()                   { return m_matDataToInner; }
    public Matrices.Mat4d getMatInnerToData()                   { return m_matInnerToData; }

    /**
     * A null polygon makes m_isNoInfo true, so the result is a 10x10 grid full of +infinity.
     * addRecords returns at once because the record list is null.
     */
    public static RvDeviationMap createDeviationMapNoInfo() {
        RvDeviationMap deviationMapNoInfo = new RvDeviationMap(null, null, null, Double.POSITIVE_INFINITY, 1.f);
        return deviationMapNoInfo;
    }

    public RvDeviationMap(List<IRvSpatialIndexingRecord> neighbors, IRvPolygonCalculator polyParam, Matrices.Mat4d matToInner, double deviationLimit, float precision)
    {
        m_polyParam = polyParam;
        boolean bValidPoly = isValidPoly();
        if (!bValidPoly) {
            m_isNoInfo = true;
        }
        m_umin = bValidPoly ? polyParam.getMinU() : 0;
        m_vmin = bValidPoly ? polyParam.getMinV() : 0;
        // A non-positive precision becomes 1 so the divisions below stay finite.
        m_precision = precision <= 0 ? 1 : precision;

        final float umax = bValidPoly ? polyParam.getMaxU() : 1;
        final float vmax = bValidPoly ? polyParam.getMaxV() : 1;
        // Example: u from 0 to 0.1 at precision 0.005 gives ceil(20) = 20 columns. addRecords
        // rounds to the nearest index, so a point that rounds to index 20 falls outside and is
        // skipped.
        m_width = m_isNoInfo ? sizeNoInfo : (int) Math.ceil((umax - m_umin) / m_precision);
        m_height = m_isNoInfo ? sizeNoInfo : (int) Math.ceil((vmax - m_vmin) / m_precision);
        m_deviationMap = new float[m_width * m_height];	for(int i = 0; i < m_deviationMap.length; i++) m_deviationMap[i] = Float.POSITIVE_INFINITY;

        m_matDataToInner = matToInner;
        if(m_matDataToInner != null)
        {
            // The inverse is computed on a copy, so the caller's matrix stays unchanged.
            m_matInnerToData = new Matrices.Mat4d(m_matDataToInner);
            m_matInnerToData.invert();
        }

        // Runs last because it needs the size, the filled array and the matrix set above.
        addRecords(neighbors, deviationLimit);
    }

    private boolean isValidPoly() {
        if (m_polyParam == null || !m_polyParam.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * Returns container texture coordinates. The column is (u - umin) / precision. The row is
     * measured down from vmax, which matches the vertical flip in getDeviationImage. The result is
     * then normalised by the container size, and y is flipped again as 1 - y. A no-info map always
     * points at pixel (5, 5) of its block.
     */
    public Points.Point2f getTextureProjectionCoordinates(@NotNull Points.Point3d Pinner, int containerWidth, int containerHeight)
    {
        double x0 = m_startPositionInContainer.x;
        double y0 = m_startPositionInContainer.y;
        double ix = 0; double iy = 0;
        if(!isValidPoly() || m_isNoInfo)
        {
            ix = 5;
            iy = 5;
        }
        else
        {
            // Converting 3D Points to 2D point and construct texture coordinate
            RvCartesianSystem cartesian = m_polyParam.getCartesian();
            double u = cartesian.getLocalX(Pinner);
            double v = cartesian.getLocalY(Pinner);
            ix = (u - m_umin) / m_precision;
            float vmax = m_polyParam.getMaxV();
            iy = (vmax - v) / m_precision;
        }
        float coordTx = (float) (x0 + ix) / containerWidth;
        float coordTy = (float) (y0 + iy) / containerHeight;
        return new Points.Point2f(coordTx, 1 - coordTy);
    }

    private void addRecords(List<IRvSpatialIndexingRecord> neighbors, double deviationLimit)
    {
        // Does nothing for a no-info map or an empty list, so every cell then stays at +infinity.
        if(RvUtil.isNullOrEmpty(neighbors) || !isValidPoly() || m_isNoInfo) { return; }

        // Both the limit and the stored distances are scaled, so a cell value always ends up in
        // data units.
        double scaleToInner = m_matDataToInner != null ? m_matDataToInner.getScale() : 1;

        RvCartesianSystem cartesian = m_polyParam.getCartesian();
        double threshold = scaleToInner * deviationLimit;
        for(IRvSpatialIndexingRecord rec: neighbors) {
            Points.Point3d Pinner = RvTransformations.getTransformedPoint(rec.getCoordsD(), m_matDataToInner);
            double pu = cartesian.getLocalX(Pinner);
            double pv = cartesian.getLocalY(Pinner);
            double pn = cartesian.getLocalZ(Pinner);
            // Drops any point farther than the limit from the polygon plane.
            if(Math.abs(pn) > threshold) { continue; }
            IRvMutableSpatialIndexingRecord surfelUV = m_polyParam.getClosestSurfaceElementUV(pu, pv);
            if(surfelUV == null) { continue; }
            double u = surfelUV.getXD();
            double v = surfelUV.getYD();

            // Grid cell of the closest surface element
            int ic = (int) Math.round((u - m_umin) / m_precision);
            if(ic < 0 || ic >= m_width) { continue; }
            int ir = (int) Math.round((v - m_vmin) / m_precision);
            if(ir < 0 || ir >= m_height) { continue; }

            int index = ir * m_width + ic;
            double currSignedD2 = m_deviationMap[index];
            // Squared length of the current cell value in the inner frame. For an empty cell this
            // is +infinity, so the first point that reaches a cell always replaces it.
            double currD2 = Math.abs(currSignedD2) * scaleToInner * Math.abs(currSignedD2) * scaleToInner;

            float sign = pn < 0 ? -1 : 1;
            // The squared u, v and n parts are added one at a time. All three share one sign, so
            // the magnitude can only grow, and the point is rejected as soon as the partial sum
            // already beats the cell's current value. Each cell keeps its nearest point.
            float signedD2 = sign * (float)((pu-u)*(pu-u));
            if(Math.abs(signedD2) > currD2) { continue; }

            signedD2 += sign * (float)((pv-v)*(pv-v));
            if(Math.abs(signedD2) > currD2) { continue; }

            signedD2 += sign * (float)(pn*pn);
            if(Math.abs(signedD2) > currD2) { continue; }
            // Stores the distance with the sign of pn, converted back to data units by dividing by
            // the scale.
            m_deviationMap[index] = sign * (float)Math.sqrt(Math.abs(signedD2)) / (float) scaleToInner;
        }
    }

    /**
     * Works in two stages, and only for a valid polygon. First, for two passes, each filled cell
     * with fewer than nbIsolationThreshold filled neighbours out of its 8 is cleared. Second, each
     * empty cell with at least that many filled neighbours gets their mean.
     */
    public void compile() {
        if(!isValidPoly()) { return; }
        int size = m_width * m_height;
        boolean[] flags = new boolean[size];
        boolean[] isolatedFlags = new boolean[size];
        for(int i = 0; i < size; i++) {
            if(m_deviationMap[i] != Float.POSITIVE_INFINITY) {
                flags[i] = true;
            }
            isolatedFlags[i] = false;
        }

        int neighborhoodSize = 8;
        // (int)(0.3 * 8) = 2, so a cell needs at least 2 filled neighbours to survive, or to be
        // filled in the second stage.
        int nbIsolationThreshold = Math.max((int)(isolationRatio*neighborhoodSize),1);

        for(int iter = 0; iter < nbIterationsForIsolation; iter++) {
            for(int ic = 0; ic < m_width; ic++) {
                for(int ir = 0; ir < m_height; ir++) {
                    int index = ir * m_width + ic;
                    if(flags[index]) {
                        int nb = 0;
                        for(int ix = -1; ix <= 1; ix++) {
                            int iCol = ic + ix; if(iCol < 0 || iCol >= m_width) { continue; }
                            for(int iy = -1; iy <= 1; iy++) {
                                if(ix == 0 && iy == 0) { continue; }
                                int iRow = ir + iy; if(iRow < 0 || iRow >= m_height) { continue; }

                                int ind2 = iRow * m_width + iCol;
                                if(flags[ind2]) { nb++; continue; }
                            }
                        }
                        if(nb < nbIsolationThreshold) {
                            isolatedFlags[index] = true;
                        }
                    }
                }
            }
            // Cells are cleared only after a full scan, so removing one cell does not change the
            // neighbour counts of others in the same pass.
            for(int i = 0; i < size; i++) {
                if(isolatedFlags[i]) {
                    m_deviationMap[i] = Float.POSITIVE_INFINITY;
                    flags[i] = false;
                }
            }
        }

        // flags is not updated in this loop, so each filled-in value averages only cells that held
        // data before filling. Newly filled cells never feed into their neighbours.
        for(int ic = 0; ic < m_width; ic++) {
            for(int ir = 0; ir < m_height; ir++) {
                int index = ir * m_width + ic;
                if(!flags[index]) {
                    double dmean = 0;
                    int nb = 0;
                    for(int ix = -1; ix <= 1; ix++) {
                        int iCol = ic + ix; if(iCol < 0 || iCol >= m_width) { continue; }
                        for(int iy = -1; iy <= 1; iy++) {
                            if(ix == 0 && iy == 0) { continue; }
                            int iRow = ir + iy; if(iRow < 0 || iRow >= m_height) { continue; }

                            int ind2 = iRow * m_width + iCol;
                            if(flags[ind2]) {
                                dmean += m_deviationMap[ind2];
                                nb++;
                            }
                        }
                    }
                    if(nb >= nbIsolationThreshold) {
                        m_deviationMap[index] = (float)dmean / nb;
                    }
                }
            }
        }
    }

    /**
     * One pixel per cell. Empty cells, and cells whose magnitude exceeds deviationLimit, are grey;
     * all others take their colour from defaultOffsetPalette for the signed offset.
     */
    public BufferedImage getDeviationImage(double deviationTolerance, double deviationLimit)
    {
        float[] rgb = new float[3];
        int size = m_width * m_height;

        // Returns null if the array does not match the current width and height.
        if( m_deviationMap == null || m_deviationMap.length != size) { return null; }
        int alpha = 255;

        BufferedImage bimg = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
        for(int ix = 0; ix < m_width; ix++) {
            for(int iy = 0; iy < m_height; iy++) {
                int indexMap = iy * m_width + ix;
                int iCol = ix;
                // Rows are flipped, so grid row 0 (lowest v) becomes the bottom row of the image.
                int iRow = m_height - 1 - iy;

                float offset = m_deviationMap[indexMap];
                float offsetAbs = Math.abs(offset);
                if(offset == Float.POSITIVE_INFINITY || offsetAbs > deviationLimit) {
                    bimg.setRGB(iCol, iRow, colNoInfo);
                }
                else {
                    Color colRGB = defaultOffsetPalette.getColor(offset);
                    int col = alpha << 24 | colRGB.getRed() << 16 | colRGB.getGreen() << 8 | colRGB.getBlue();
                    bimg.setRGB(iCol, iRow, col);
                }
            }
        }
        return bimg;
    }
}
