package algo.segmentation;

import unnamed.PropertyMap;
import algo.gen.RvAlgoConvexHull;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import tuples.Points;

import util.gen.RvBoundingBox2D;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.logging.Rvlog;

/**
 * A square slab of side `size` covering local [ix*size, (ix+1)*size) by [iy*size, (iy+1)*size). It
 * is split into 16x16 mosaiks, each packing four corner bytes into one int.
 */
public class RvSlab2D_Boolean
{
    // constants           
    public static final int     nbMosaiksPerAxis    = 16;
    /**
     * All 32 bits set, so every corner byte reads 0xFF, i.e. unseen.
     */
    public static final int     emptyFlag           = -1;
    public static final int     filledFlag          = 0x80808080;       // a mosaik whose four corners are all set at the neutral Z
    /**
     * 16*16 mosaiks times 4 corners. This is the most nbPoints() can count, and the value it
     * reports once the slab is filled.
     */
    public static final int     nbPointsMax         = 1024;
    
    // this object
    private int[]               couvertures         = null;   // the most useful data, "couvertures" store one byte of
                                                                        // information for each of the 4 corners (SW, SE, NE, NW) of the 256 mosaiks.
                                                                        // A byte value of 0xFF means that no point has been seen at this corner.
                                                                        // "Couvertures's" vocation is to determine if the slab is filled with at least one point
                                                                        // almost everywhere, if yes, a convex hull is possible and represents quite well
                                                                        // the cloud of points which fall in the slab. If no, the slab looks porous
                                                                        // a point is weighted by it's Z coordinate. the byte value of 128 represents a neutral Z
                                                                        // or Z = 0. A byte value of 0 represents Z = -128.
                                                                        // It should be noted that a byte value of 128 does not mean 0 has a cartesian alti but
                                                                        // rather the altimetric position from which points are captured by the sensor.
    private float       size                = 1.F;
    /**
     * The field initializer assumes size 1. The constructor recomputes this from the real size.
     */
    private float       tinysize            = size/(float)nbMosaiksPerAxis;
    private float       pivotX              = 0.F;
    private float       pivotY              = 0.F;
    private short       ix                  = 0;
    private short       iy                  = 0;
    private boolean     isFilled            = false;                    // set by compile() once the fill ratio is exceeded, couvertures is then released

    
    public short        ix()                { return ix; }
    public short        iy()                { return iy; }

    
    
    /**
     * The pivot is the slab's south-west corner in local coordinates, and every corner starts
     * unseen.
     */
    public RvSlab2D_Boolean(double size, short ix, short iy)
    {
        this.size = (float) size;
        this.tinysize = (float) size/(float)nbMosaiksPerAxis;
        this.ix = ix;
        this.iy = iy;
        this.pivotX = (float) ix*(float) size;
        this.pivotY = (float) iy*(float) size;
        this.couvertures = new int[nbMosaiksPerAxis*nbMosaiksPerAxis];
        for(int i=0; i<nbMosaiksPerAxis*nbMosaiksPerAxis; i++) {
            couvertures[i] = emptyFlag;
        }
    }
    
    /**
     * Will set the mosaik index from the local X,Y coordinates in the slab
     * coordinates system
     * 
     * @param x2D - local X
     * @param y2D - local Y
     * @param index - short `x` and `y` indexes of the mosaik
     */
    public void getMosaikIndex(double x2D, double y2D, short[] index)
    {
        // No range check: points outside the slab give indexes below 0 or above 15. belongsToSlab
        // tells whether the result is usable.
        final float dx = (float)(x2D - pivotX);
        final float dy = (float)(y2D - pivotY);
        // floor rather than an int cast, so a point just west of the pivot gets -1 and is not
        // folded into mosaik 0. With size 10, pivotX 20 and x 27.3: dx 7.3 gives 16*7.3/10 =
        // 11.68, so mosaik 11.
        final int indx = (int) Math.floor(nbMosaiksPerAxis*dx/size);
        final int indy = (int) Math.floor(nbMosaiksPerAxis*dy/size);

        index[0] = (short) indx;
        index[1] = (short) indy;
    }
    
    /**
     * returns true if the x and y coords are inside the slab's dimensions
     * 
     * @param x2D the x coordinate of the point to locate in the slab grid
     * @param y2D the y coordinate of the point to locate in the slab grid
     * @return boolean
     */
    public boolean belongsToSlab(double x2D, double y2D)
    {
        // This uses the same arithmetic as addPoint, so true means addPoint will not reject the
        // point for its X/Y.
        final float dx = (float)(x2D - pivotX);
        final float dy = (float)(y2D - pivotY);
        final int indx = (int) Math.floor(nbMosaiksPerAxis*dx/size);
        final int indy = (int) Math.floor(nbMosaiksPerAxis*dy/size);

        if( indx < 0 || indx >= nbMosaiksPerAxis) {
            return false;
        }
        if( indy < 0 || indy >= nbMosaiksPerAxis) {
            return false;
        }
        
        return true;
    }

    /**
     * Will locate the x and y local coordinates in a mosaik corner, then store the z info
     * (as z+128) in the byte of the `couvertures` array matching that corner
     * 
     * @param x2D - x local coordinate
     * @param y2D - y local coordinate
     * @param z2D - z coordinate
     */
    public void addPoint(double x2D, double y2D, double z2D)
    {
        if( isFilled) {
            return;                                                                 // gain un peu plus de temps (quelques ms) en passant tout de suite si le slab est saturé
        }
        
        //--------------------------------------------------------------------------------
        // if z is out of range, don't store the point.
        //--------------------------------------------------------------------------------
        if( z2D < -128. || z2D >= 127.) {
            // Accepted z lies in [-128, 127), so z+128 truncates to 0..254 and a stored corner
            // never reads 0xFF. That value stays reserved for "unseen", which every counting and
            // emptiness test relies on.
            return;                     
        }
        
        final float dx = (float)(x2D - pivotX);
        final float dy = (float)(y2D - pivotY);
        final int indx = (int) Math.floor(nbMosaiksPerAxis*dx/size);
        final int indy = (int) Math.floor(nbMosaiksPerAxis*dy/size);

        if( indx < 0 || indx >= nbMosaiksPerAxis) {
            return;
        }
        if( indy < 0 || indy >= nbMosaiksPerAxis) {
            return;
        }

        float dx_inMosaiq = dx - indx*tinysize;
        float dy_inMosaiq = dy - indy*tinysize;

        // iix and iiy pick the half of the mosaik, 0 for west/south and non-zero for east/north.
        // With tinysize 0.625 and an offset of 0.4, 2*0.4/0.625 = 1.28 gives 1, the east half.
        final int iix = (int) Math.floor(2*dx_inMosaiq/tinysize);
        final int iiy = (int) Math.floor(2*dy_inMosaiq/tinysize);

        // Cells are stored row-major with y as the row: index = indy*16 + indx.
        int couv = couvertures[indy*nbMosaiksPerAxis+indx];
        // Byte layout: SW in bits 24-31, SE in 16-23, NE in 8-15, NW in 0-7. The 0xFF mask is
        // needed because >> sign-extends the top byte.
        int bSW = (couv>>24) & 0xFF; 
        int bSE = (couv>>16) & 0xFF; 
        int bNE = (couv>>8)  & 0xFF; 
        int bNW =  couv & 0xFF; 
        if( iix == 0) {
            if( iiy == 0) {
                bSW = (int)(z2D+128.);
            } else {
                bNW = (int)(z2D+128.);
            }
        } else {
            if( iiy == 0) {
                bSE = (int)(z2D+128.);
            } else {
                bNE = (int)(z2D+128.);
            }
        }
        
        // A later point landing in the same corner replaces the earlier Z, so only the last one
        // seen is kept.
        couvertures[indy*nbMosaiksPerAxis+indx] = bSW << 24 | bSE << 16 | bNE << 8 | bNW;
    }


    /**
     * Counts seen corners, 0..1024. A filled slab reports 1024 without touching the released
     * array.
     */
    public int  nbPoints()
    {
    	if( isFilled) {
    		return nbPointsMax;
    	}
    	
        int     nbPts = 0;

        for(int indx=0; indx<nbMosaiksPerAxis; indx++) {
            for(int indy=0; indy<nbMosaiksPerAxis; indy++) {
                nbPts += mosaikNbPoints(indx, indy);
            }
        }
        return nbPts;
    }
    
    /**
     * This reads couvertures directly and needs it present.
     */
    public int  mosaikNbPoints(int indx, int indy) {
        return mosaikNbPoints(this.couvertures, indx, indy);
    }
    
    /**
     * static function that calculates the number of corners in a mosaik
     * which have been seen
     * 
     * @param couvertures an array of slab's mosaiks data. avoids to test `isFilled` property
     * @param indx the `x` index of the mosaik to test
     * @param indy the `y` index of the mosaik to test
     * @return integer - a number 0<=n<=4
     */
    public static int  mosaikNbPoints(int[] couvertures, int indx, int indy)
    {
        // Result 0..4. filledFlag counts as 4 and emptyFlag as 0.
        int     nbPts = 0;

        int couv = couvertures[indy*nbMosaiksPerAxis+indx];
        int bSW = (couv>>24) & 0xFF; 
        if( bSW != 0xFF) {
            ++nbPts;
        }
        int bSE = (couv>>16) & 0xFF; 
        if( bSE != 0xFF) {
            ++nbPts;
        }
        int bNE = (couv>>8)  & 0xFF; 
        if( bNE != 0xFF) {
            ++nbPts;
        }
        int bNW =  couv & 0xFF; 
        if( bNW != 0xFF) {
            ++nbPts;
        }
        return nbPts;
    }
    
    public boolean  mosaikIsEmpty(int indx, int indy)
    {
        if (isFilled) {
            return false;
        }
        
        return mosaikIsEmpty(this.couvertures, indx, indy);
    }
    
    /**
     * returns true if a mosaik has no point in it,
     * i.e. its value is still the flag -1 (all 32 bits set)
     * 
     * @param indx
     * @param indy
     * @return Boolean
     */
    public static boolean  mosaikIsEmpty(int[] couvertures, int indx, int indy)
    {
        int couv = couvertures[indy*nbMosaiksPerAxis+indx];
        // Only the exact all-ones value counts as empty. A single corner set by addPoint or
        // fillMosaikPart makes the mosaik non-empty.
        if( couv == emptyFlag) {
            return true;
        }
        return false;
    }
        
    public boolean  mosaikIsFilled(int indx, int indy)
    {
        if (isFilled) {
            return true;
        }
        return mosaikIsFilled(this.couvertures, indx, indy);
    }
    
    /**
     * returns true if this couv value represents a mosaik with 4 points in it
     * 
     * @param indx
     * @param indy
     * @return boolean
     */
    public static boolean  mosaikIsFilled(int[] couvertures, int indx, int indy)
    {
        // True only when all four corners are seen. filledFlag satisfies this.
        int couv = couvertures[indy*nbMosaiksPerAxis+indx];
        int bSW = (couv>>24) & 0xFF; 
        if( bSW == 0xFF) {
            return false;
        }
        int bSE = (couv>>16) & 0xFF; 
        if( bSE == 0xFF) {
            return false;
        }
        int bNE = (couv>>8)  & 0xFF; 
        if( bNE == 0xFF) {
            return false;
        }
        int bNW =  couv & 0xFF; 
        if( bNW == 0xFF) {
            return false;
        }
        return true;
    }
    
    /**
     * Sets all four corners to the neutral Z byte 128, replacing any measured values.
     */
    public void fillMosaik(int indx, int indy) {
    	couvertures[indy*nbMosaiksPerAxis+indx] = filledFlag; 
    }
    
    /***
     * Prend en paramètre une liste d'objets 'points'
     * .. et les decoupe dans les dalles correspondantes
     *
     * @param points     liste de points
     * @param cartesian  systeme de coordonnees cartesiennes associé au projet
     * @param size       dimension d'une dalle
     * @param scaleZ     valeur entière 0-255 * scaleZ = Z cartesian
     * @param slabMgr    slab manager
     * @param BB2D       boite englobante XY (en index de dalles)
     */
    public static void processPoints(final List<?> points,
            final RvCartesianSystem cartesian,
            final double size,
            final double scaleZ,
            final PropertyMap slabMgr,
            RvBoundingBox2D BB2D, 
            final short slab_ixmin_allowed, final short slab_ixmax_allowed,
            final short slab_iymin_allowed, final short slab_iymax_allowed) 
    {
    	// A null or empty list adds nothing.
    	if( RvUtil.isNullOrEmpty(points)) {
    		return;
    	}
    	
    	// Records for which the parser returns false are skipped silently.
    	BiPredicate<Object, double[]> visitor = RvUtil.getPointParser(points);
    	if( visitor == null) {
    		return;
    	}
    	
    	// These buffers are overwritten by every processPoint call and carry no state between
    	// records.
    	Points.Point3d pt_cart = new Points.Point3d();
    	short[] index_tmp = new short[2];
    	double[] P = new double[3];
        for (Object record : points) {
        	if( visitor.test(record, P)) {
        		processPoint(P[0], P[1], P[2], cartesian, size, scaleZ, slabMgr, BB2D, pt_cart, index_tmp, slab_ixmin_allowed, slab_ixmax_allowed, slab_iymin_allowed, slab_iymax_allowed);
        	}
        }
    }



    public static RvSlab2D_Boolean processPoint(final double             x,
                                                final double             y,
                                                final double             z,
                                                final RvCartesianSystem cartesian,
                                                final double            size,
                                                final double            scaleZ,
                                                final PropertyMap slabMgr,
                                                RvBoundingBox2D            BB2D, 
                                                Points.Point3d         pt_cart_tmp, 
                                                short[]                index_tmp,
                                                final short slab_ixmin_allowed, final short slab_ixmax_allowed,
                                                final short slab_iymin_allowed, final short slab_iymax_allowed)
    {
        //----------------------------------------------------------------------
        // recupere les coordonnees locales du point
        //----------------------------------------------------------------------
        cartesian.globalToLocal(x, y, z, pt_cart_tmp);
        getSlabIndex( pt_cart_tmp.x, pt_cart_tmp.y, size, index_tmp);
        short x0 = index_tmp[0];
        short y0 = index_tmp[1];

        // The allowed range is inclusive at both ends. An out-of-range point creates no slab and
        // leaves BB2D unchanged.
        if( x0<slab_ixmin_allowed || x0>slab_ixmax_allowed || y0<slab_iymin_allowed || y0>slab_iymax_allowed) {
            Rvlog.logger.debug("index is out of bounds.........");
            return null;
        }

        //----------------------------------------------------------------------
        // recupere ou cree le slab correspondant dans l'arbre des slab
        //----------------------------------------------------------------------
        final String slabKey = x0 + "#" + y0;
        RvSlab2D_Boolean slab = (RvSlab2D_Boolean)slabMgr.getValue(slabKey);

        if( slab == null) {
            slab = new RvSlab2D_Boolean(size, x0, y0);
            slabMgr.put(slabKey, slab);
        }

        //----------------------------------------------------------------------
        // ajoute le point au slab et a sa boite englobante
        //----------------------------------------------------------------------
        slab.addPoint( pt_cart_tmp.x, pt_cart_tmp.y, (int)(pt_cart_tmp.z/scaleZ));

        // The bounding box grows even when addPoint dropped the point (z out of range, or the slab
        // already filled), so BB2D can cover slabs with no stored corner. addPoint received
        // z/scaleZ truncated toward zero: with scaleZ 0.5, z 10.0 gives 20 and the stored byte
        // 148, and z -0.4 gives 0, the neutral byte 128.
        BB2D.add(x0,y0);

        return slab;
    }
    
    public static short[] getSlabIndex(final double x_cart, final double y_cart, final double size)
    {
        short[] index = new short[2];
        getSlabIndex(x_cart, y_cart, size, index);
        return index;
    }
    
    public static short[] getSlabIndex(final double x, final double y, final double z, final RvCartesianSystem cartesian, final double size)
    {
        short[] index = new short[2];
        getSlabIndex(x, y, z, cartesian, size, index);
        return index;
    }
    /**
     * calcule l'index du slab à partir des coordonnees locales du point
     * dans le cartesian
     * 
     * @param x
     * @param y
     * @param z
     * @param cartesian
     * @param size
     * @param index short[] tableau contenant les index x et y du slab
     */
    public static void getSlabIndex(final double x, final double y, final double z, final RvCartesianSystem cartesian, final double size, short[] index)
    {
        // The point is first converted to slab-local X/Y by the cartesian system.
        getSlabIndex(cartesian.getLocalX(x, y, z), cartesian.getLocalY(x, y, z), size, index);
    }
    /**
     * calcule l'index du slab à partir de coordonnees deja locales
     * 
     * @param x
     * @param y
     * @param size
     * @param index short[] tableau contenant les index x et y du slab
     */
    public static void getSlabIndex( double x_cart, double y_cart, double size, short[] index)
    {
        // floor makes negative coordinates map to negative slab indexes (x -0.1 with size 10 gives
        // -1). The short cast keeps only the low 16 bits, so indexes beyond -32768..32767 wrap.
        index[0] = (short) (Math.floor(x_cart/size));
        index[1] = (short) (Math.floor(y_cart/size));
    }
    /**
     * @param inThisCartesian if null then gives coords in local Cartesian (pivoted slab origin), otherwise in this global cartesian system
     **/
    public List<Points.Point3f> getConvexHull(RvCartesianSystem inThisCartesian)
    {
        //------------------------------------------------------------------
        // 1. parcours et conversion de la matrice de points en une liste de points 2D
        //------------------------------------------------------------------
        final List<Points.Point2d>    lesPoints2D = new ArrayList<Points.Point2d>();

        // Half a mosaik, so the points fall on the mosaik's true corners: x-offset equals pivotX +
        // indx*tinysize. Neighbouring mosaiks share corners, so the list can hold duplicate
        // coordinates. Z is dropped.
        final float offset = 0.5F*tinysize;

        for( int indx=0; indx<nbMosaiksPerAxis; indx++) {
            final float x = pivotX + (indx+0.5F)*tinysize;
            for( int indy=0; indy<nbMosaiksPerAxis; indy++) {
                final float y = pivotY + (indy+0.5F)*tinysize;

                if( isFilled) {
                    lesPoints2D.add(new Points.Point2d(x-offset, y-offset));
                    lesPoints2D.add(new Points.Point2d(x+offset, y-offset));
                    lesPoints2D.add(new Points.Point2d(x+offset, y+offset));
                    lesPoints2D.add(new Points.Point2d(x-offset, y+offset));                
                }
                else {
                    int couv = couvertures[indy*nbMosaiksPerAxis+indx];
                    int bSW = (couv>>24) & 0xFF; 
                    if( bSW != 0xFF) {
                        lesPoints2D.add(new Points.Point2d(x-offset, y-offset));
                    }
                    int bSE = (couv>>16) & 0xFF; 
                    if( bSE != 0xFF) {
                        lesPoints2D.add(new Points.Point2d(x+offset, y-offset));
                    }
                    int bNE = (couv>>8)  & 0xFF; 
                    if( bNE != 0xFF) {
                        lesPoints2D.add(new Points.Point2d(x+offset, y+offset));
                    }
                    int bNW =  couv & 0xFF; 
                    if( bNW != 0xFF) {
                        lesPoints2D.add(new Points.Point2d(x-offset, y+offset));
                    }
                }
            }
        }

        //------------------------------------------------------------------
        // 2. formation de l'enveloppe
        //------------------------------------------------------------------
        List<Integer>   convexHull = RvAlgoConvexHull.getConvexHullJarvisOptim_Point2d(lesPoints2D);

        //------------------------------------------------------------------
        // 3. conversion des indices d'enveloppe en liste de points
        //------------------------------------------------------------------
        if( convexHull == null || convexHull.size() < 3) {
            // Fewer than three hull indices cannot form a polygon, e.g. when the seen corners are
            // collinear.
            return null;
        }

        // Hull entries are indices into lesPoints2D, not points.
        final List<Points.Point3f> lEnveloppe = new ArrayList<Points.Point3f>();

        for (final Integer ind : convexHull) {
            final Points.Point2d P2d = lesPoints2D.get( ind);
            lEnveloppe.add( inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees reelles sont simplement locales
            		? new Points.Point3f(inThisCartesian.localToGlobal(P2d.x, P2d.y, 0.))
            		: new Points.Point3f((float)P2d.x, (float)P2d.y, 0.F));
        }

        return lEnveloppe;
    }
  
    /**
     * @param inThisCartesian if null then gives coords in local Cartesian (pivoted slab origin), otherwise in this global cartesian system
     **/
    public List<Points.Point3f>  getPoints(RvCartesianSystem inThisCartesian, float scaleZ)
    {
        List<Points.Point3f>   lesPoints = new ArrayList<Points.Point3f>();

        // A quarter mosaik, so each corner is placed at the centre of its quarter. With tinysize
        // 0.625, the SW point sits 0.15625 west and south of the mosaik centre.
        final float tinyoffset = 0.25F*tinysize;

        for( int indx=0; indx<nbMosaiksPerAxis; indx++) {
            final float x = pivotX + (indx+0.5F)*tinysize;
            for( int indy=0; indy<nbMosaiksPerAxis; indy++) {
                final float y = pivotY + (indy+0.5F)*tinysize;

                if( isFilled) {
                    lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees réelles sont simplement locales
                    		? new Points.Point3f(inThisCartesian.localToGlobal(x-tinyoffset, y-tinyoffset, 0.F))
                    		: new Points.Point3f(x-tinyoffset, y-tinyoffset, 0.F));
                    lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees réelles sont simplement locales
                    		? new Points.Point3f(inThisCartesian.localToGlobal(x+tinyoffset, y-tinyoffset, 0.F))
                    		: new Points.Point3f(x+tinyoffset, y-tinyoffset, 0.F));
                    lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees réelles sont simplement locales
                    		? new Points.Point3f(inThisCartesian.localToGlobal(x+tinyoffset, y+tinyoffset, 0.F))
                    		: new Points.Point3f(x+tinyoffset, y+tinyoffset, 0.F));
                    lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees réelles sont simplement locales
                    		? new Points.Point3f(inThisCartesian.localToGlobal( x-tinyoffset, y+tinyoffset, 0.F))
                            : new Points.Point3f( x-tinyoffset, y+tinyoffset, 0.F));                
                }
                else {
                    int couv = couvertures[indy*nbMosaiksPerAxis+indx];
                    int bSW = (couv>>24) & 0xFF; 
                    if( bSW != 0xFF) {
                        // Z is decoded as (byte-128)*scaleZ, inverting processPoint's division.
                        // Byte 148 with scaleZ 0.5 gives 10.0, so scaleZ must match the one used
                        // when loading. Filled slabs report Z 0 everywhere.
                        lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees réelles sont simplement locales
                        		? new Points.Point3f(inThisCartesian.localToGlobal(x-tinyoffset, y-tinyoffset, ((double)(bSW-128))*scaleZ))
                        		: new Points.Point3f(x-tinyoffset, y-tinyoffset, ((float)(bSW-128))*scaleZ));
                    }
                    int bSE = (couv>>16) & 0xFF; 
                    if( bSE != 0xFF) {
                        lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees reelles sont simplement locales
                        		? new Points.Point3f(inThisCartesian.localToGlobal(x+tinyoffset, y-tinyoffset, ((double)(bSE-128))*scaleZ))
                        		: new Points.Point3f(x+tinyoffset, y-tinyoffset, ((float)(bSE-128))*scaleZ));
                    }
                    int bNE = (couv>>8)  & 0xFF; 
                    if( bNE != 0xFF) {
                        lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees reelles sont simplement locales
                        		? new Points.Point3f(inThisCartesian.localToGlobal(x+tinyoffset, y+tinyoffset, ((double)(bNE-128))*scaleZ))
                        		: new Points.Point3f(x+tinyoffset, y+tinyoffset, ((float)(bNE-128))*scaleZ));
                    }
                    int bNW =  couv & 0xFF; 
                    if( bNW != 0xFF) {
                        lesPoints.add(inThisCartesian != null // si inThisCartesian == null (sans cartesian) alors les coordonnees reelles sont simplement locales
                        		? new Points.Point3f(inThisCartesian.localToGlobal(x-tinyoffset, y+tinyoffset, ((double)(bNW-128))*scaleZ))
                                : new Points.Point3f(x-tinyoffset, y+tinyoffset, ((float)(bNW-128))*scaleZ));
                    }
                }
            }
        }
        
        return lesPoints;
    }
     
    // static
    public static   List<Points.Point3f> getPoints(ArrayList<PropertyMap> slabsAndCartesians, float scaleZ)
    {
        List<Points.Point3f>    tousLesPoints = new ArrayList<Points.Point3f>();
        
        for(PropertyMap res : slabsAndCartesians) {
            
            // Each entry must hold these two items, and every value in the slab manager must be an
            // RvSlab2D_Boolean or the cast throws.
            PropertyMap   mgr  = (PropertyMap) res.getValue("SLAB MANAGER");
            RvCartesianSystem       cart = (RvCartesianSystem) res.getValue("CARTESIAN");
            
            final Set<Map.Entry<Object,Object>> set = mgr.entries();
            
            for (final Map.Entry<Object, Object> entry : set) {
                String slabKey = (String)entry.getKey();
                RvSlab2D_Boolean    slabtmp = (RvSlab2D_Boolean) entry.getValue();
                List<Points.Point3f>   tmplst = slabtmp.getPoints(cart, scaleZ);
                if( tmplst != null)
                    tousLesPoints.addAll(tmplst);
            }
        }
        
        return tousLesPoints;
    }
    
    // static
    public static   List<Points.Point3f> getPoints(List<RvSlab2D_Boolean> slabs, RvCartesianSystem cartesian, float scaleZ)
    {
        List<Points.Point3f>    tousLesPoints = new ArrayList<Points.Point3f>();
        
        for(RvSlab2D_Boolean slab : slabs) {
     
            List<Points.Point3f>   tmplst = slab.getPoints(cartesian, scaleZ);
            if( tmplst != null)
                tousLesPoints.addAll(tmplst);
        }
        
        return tousLesPoints;
    }

    // static
    public static   int     nbPoints(PropertyMap slabMgr)
    {
    	// Filled slabs each add 1024.
    	int nb = 0;
    	
    	final Set<Map.Entry<Object,Object>> set = slabMgr.entries();
            
        for (final Map.Entry<Object, Object> entry : set) {
        	String slabKey = (String)entry.getKey();
            RvSlab2D_Boolean    slabtmp = (RvSlab2D_Boolean) entry.getValue();
            nb += slabtmp.nbPoints();
        }
        
        return nb;
    }

    public boolean isFilled(float fillRatio)
    {
        final int nbPts = this.nbPoints();
        // Strictly greater than fillRatio of the 1024 corners. With 0.8 the slab needs at least
        // 820 seen corners, and a ratio of 1.0 or more can never be met.
        if( nbPts > fillRatio*1024.F) {
            return true;
        }
        
        return false;
    }
    
    public void compile(float fillRatio)
    {
        if( isFilled) {
            return;
        }
        
        // The test must run before the array is released, because nbPoints() reads couvertures
        // until isFilled is set.
        if (isFilled(fillRatio)) {
        	isFilled = true;
        	// This is irreversible. From here on couvertures is null, so methods that read it
        	// without checking isFilled first (mosaikNbPoints(int,int), fillMosaik,
        	// fillMosaikPart) must not be called on this slab.
        	couvertures = null;
        	
        	Rvlog.logger.debug("compile: IS FILLED!");
        }
    }
    
    public void smudge_NOT_SURE_IS_WORKING_GREAT()
    {
        // preference for the MASK/BITSET System heigth field EXTENDED (2*couvertures in XY)
        if( isFilled) {
            return;                                                                 // gain un peu plus de temps (quelques ms) en passant tout de suite si le slab est saturé
        }
        
        // create a MASK, on a heigth field extended grid, dim 32x32
        // 1 bit value for one corner of a mosaik
        
        short nbPointsPerAxis = (short) (2*RvSlab2D_Boolean.nbMosaiksPerAxis);
        java.util.BitSet mask = new java.util.BitSet(nbPointsPerAxis * nbPointsPerAxis);
        short   xmin = Short.MAX_VALUE;
        short   ymin = Short.MAX_VALUE;
        short   xmax = Short.MIN_VALUE;
        short   ymax = Short.MIN_VALUE;
        
        for(short indx=0; indx<RvSlab2D_Boolean.nbMosaiksPerAxis; indx++) {
    		for(short indy=0; indy<RvSlab2D_Boolean.nbMosaiksPerAxis; indy++) {
    			
    	            int couv = couvertures[RvSlab2D_Boolean.nbMosaiksPerAxis*indy+indx];
    	            int bSW = (couv>>24) & 0xFF; 
    	            if( bSW != 0xFF) {
    	            	short x = (short) (2*indx);
    	            	short y = (short) (2*indy);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bSE = (couv>>16) & 0xFF; 
    	            if( bSE != 0xFF) {
    	            	short x = (short) (2*indx+1);
    	            	short y = (short) (2*indy);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bNE = (couv>>8)  & 0xFF; 
    	            if( bNE != 0xFF) {
    	            	short x = (short) (2*indx+1);
    	            	short y = (short) (2*indy+1);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bNW =  couv & 0xFF; 
    	            if( bNW != 0xFF) {
    	            	short x = (short) (2*indx);
    	            	short y = (short) (2*indy+1);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    		}
        }
        if( xmin == Short.MAX_VALUE || ymin == Short.MAX_VALUE || xmax == Short.MIN_VALUE || ymax == Short.MIN_VALUE) {
        	return;
        }
        //-----------------------------------------------------------------------------------------------------------------------
        // XMIN and XMAX have been calculated, now loop on each side to fill across on xmin and xmax to nexxt pixel on the mask grid
        //-----------------------------------------------------------------------------------------------------------------------
        short[] pivotX_tab = new short[2];
        pivotX_tab[0] = xmin;
        pivotX_tab[1] = xmax;
        
        for(short k=0; k<2; k++) {
	        final short pivotX = pivotX_tab[k];
	        short pivotY = -1;
	        for(short y=0; y<nbPointsPerAxis; y++) {
	        	if( mask.get(y*nbPointsPerAxis + pivotX)) {
		        	pivotY = y;
	        		break;
	        	}
	        }
		        for(short indy=(short)(pivotY+1); indy<nbPointsPerAxis; indy++) {
		            if( !mask.get(indy*nbPointsPerAxis + pivotX)) {
		            	boolean previousIsOnTheLine = ((indy-1) >= 0) ? mask.get((indy-1)*nbPointsPerAxis + pivotX) : true;
		            	boolean nextIsOnTheLine = true;
		            	try {
		            		nextIsOnTheLine =  ((indy+1) < nbPointsPerAxis) ? mask.get((indy+1)*nbPointsPerAxis + pivotX) : true;
		            	}
		            	catch(Exception e) {
		            		e.printStackTrace();
		            	}
		            	
		            	if( previousIsOnTheLine && nextIsOnTheLine) {
		            		mask.set(indy*nbPointsPerAxis + pivotX);
		            		fillMosaikPart(pivotX, indy);
		            	}
		            }
		        }
		        for(short indy=(short)(pivotY-1); indy >= 0; indy--) {
		            if( !mask.get(indy*nbPointsPerAxis + pivotX)) {
		            	boolean previousIsOnTheLine = ((indy-1) >= 0) ? mask.get((indy-1)*nbPointsPerAxis + pivotX) : true;
		            	boolean nextIsOnTheLine = ((indy+1) < nbPointsPerAxis) ? mask.get((indy+1)*nbPointsPerAxis + pivotX) : true;
		            	if( previousIsOnTheLine && nextIsOnTheLine) {
		            		mask.set(indy*nbPointsPerAxis + pivotX);
		            		fillMosaikPart(pivotX, indy);
		            	}
		            }
		        }
        }
        
        //-----------------------------------------------------------------------------------------------------------------------
        // YMIN and YMAX have been calculated, now loop on each side to fill across on ymin and ymax to nexxt pixel on the mask grid
        //-----------------------------------------------------------------------------------------------------------------------
        short[] pivotY_tab = new short[2];
        pivotY_tab[0] = ymin;
        pivotY_tab[1] = ymax;
        
        for(int k=0; k<2; k++) {
	        final int pivotY = pivotY_tab[k];
	        int pivotX = -1;
	        for(int x=0; x<nbPointsPerAxis; x++) {
	        	if( mask.get(pivotY*nbPointsPerAxis + x)) {
	        		pivotX = x;
	        		break;
	        	}
	        }
		        for(int indx=pivotX+1; indx<nbPointsPerAxis; indx++) {
		            if( !mask.get(pivotY*nbPointsPerAxis + indx)) {
		            	boolean previousIsOnTheLine = ((indx-1) >= 0) ? mask.get(pivotY*nbPointsPerAxis + indx-1) : true;
		            	boolean nextIsOnTheLine = ((indx+1) < nbPointsPerAxis) ? mask.get(pivotY*nbPointsPerAxis + indx+1) : true;
		            	if( previousIsOnTheLine && nextIsOnTheLine) {
		            		mask.set(pivotY*nbPointsPerAxis + indx);
		            		fillMosaikPart(indx, pivotY);
		            	}
		            }
		        }
		        for(int indx=pivotX-1; indx >= 0; indx--) {
		            if( !mask.get(pivotY*nbPointsPerAxis + indx)) {
		            	boolean previousIsOnTheLine = ((indx-1) >= 0) ? mask.get(pivotY*nbPointsPerAxis + indx-1) : true;
		            	boolean nextIsOnTheLine = ((indx+1) < nbPointsPerAxis) ? mask.get(pivotY*nbPointsPerAxis + indx+1) : true;
		            	if( previousIsOnTheLine && nextIsOnTheLine) {
		            		mask.set(pivotY*nbPointsPerAxis + indx);
		            		fillMosaikPart(indx, pivotY);
		            	}
		            }
		        }
        }
        
        //-----------------------------------------------------------------------------------------------------------------------
        // FILL
        // fill every mosaik whose neighbours are all non-empty, the test being done on a copy
        //-----------------------------------------------------------------------------------------------------------------------
        final int[] couvertures_copy = new int[RvSlab2D_Boolean.nbMosaiksPerAxis*RvSlab2D_Boolean.nbMosaiksPerAxis];
        for(int i=0; i<RvSlab2D_Boolean.nbMosaiksPerAxis*RvSlab2D_Boolean.nbMosaiksPerAxis; i++) {
        	couvertures_copy[i] = couvertures[i];		// copy
        }
        final int searchHalfSize = 1;
        for(int indx=searchHalfSize; indx<RvSlab2D_Boolean.nbMosaiksPerAxis-searchHalfSize; indx++) {
        	for(int indy=searchHalfSize; indy<RvSlab2D_Boolean.nbMosaiksPerAxis-searchHalfSize; indy++) {
        		if( !mosaikIsFilled(couvertures_copy, indx, indy)) {
        			boolean bSurroundedByMatter = true;
        			for(int dx=-searchHalfSize; dx<=searchHalfSize; dx++) {
        				for(int dy=-searchHalfSize; dy<=searchHalfSize; dy++) {
        					if( (dx != 0) || (dy != 0)) {
	        					final boolean isEmpty = mosaikIsEmpty(couvertures_copy, indx+dx, indy+dy);
	        					if( isEmpty) {
	        						bSurroundedByMatter = false;
	        						break;
	        					}
        					}
        				}
        				if( !bSurroundedByMatter) {
        					break;
        				}
        			}
        			if( bSurroundedByMatter) {
        				fillMosaik(indx, indy);
        			}
        		}
        	}
        }
    }

    public void smudge()
    {
        // preference for the MASK/BITSET System heigth field EXTENDED (2*couvertures in XY)
        if( isFilled) {
            return;                                                                 // gain un peu plus de temps (quelques ms) en passant tout de suite si le slab est saturé
        }
        
        // create a MASK, on a heigth field extended grid, dim 32x32
        // 1 bit value for one corner of a mosaik
        
        short nbPointsPerAxis = (short) (2*RvSlab2D_Boolean.nbMosaiksPerAxis);
        // One bit per mosaik corner on a 32x32 grid. Bit (x, y) sits at y*32+x, with x = 2*indx
        // (+1 for east corners) and y = 2*indy (+1 for north corners).
        java.util.BitSet mask = new java.util.BitSet(nbPointsPerAxis * nbPointsPerAxis);
        short   xmin = Short.MAX_VALUE;
        short   ymin = Short.MAX_VALUE;
        short   xmax = Short.MIN_VALUE;
        short   ymax = Short.MIN_VALUE;
        
        for(short indx=0; indx<RvSlab2D_Boolean.nbMosaiksPerAxis; indx++) {
    		for(short indy=0; indy<RvSlab2D_Boolean.nbMosaiksPerAxis; indy++) {
    			
    	            int couv = couvertures[RvSlab2D_Boolean.nbMosaiksPerAxis*indy+indx];
    	            int bSW = (couv>>24) & 0xFF; 
    	            if( bSW != 0xFF) {
    	            	short x = (short) (2*indx);
    	            	short y = (short) (2*indy);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bSE = (couv>>16) & 0xFF; 
    	            if( bSE != 0xFF) {
    	            	short x = (short) (2*indx+1);
    	            	short y = (short) (2*indy);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bNE = (couv>>8)  & 0xFF; 
    	            if( bNE != 0xFF) {
    	            	short x = (short) (2*indx+1);
    	            	short y = (short) (2*indy+1);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    	            int bNW =  couv & 0xFF; 
    	            if( bNW != 0xFF) {
    	            	short x = (short) (2*indx);
    	            	short y = (short) (2*indy+1);
    	                mask.set( y*nbPointsPerAxis + x);
    	            	if( x < xmin) xmin = x;
    	            	if( x > xmax) xmax = x;
    	            	if( y < ymin) ymin = y;
    	            	if( y > ymax) ymax = y;
    	            }
    		}
        }
        // All four bounds are set together from the first seen corner, so this returns only when
        // the slab has no seen corner at all.
        if( xmin == Short.MAX_VALUE || ymin == Short.MAX_VALUE || xmax == Short.MIN_VALUE || ymax == Short.MIN_VALUE) {
        	return;
        }
        //-----------------------------------------------------------------------------------------------------------------------
        // XMIN and XMAX have been calculated, now loop on each side to fill across on xmin and xmax to nexxt pixel on the mask grid
        //-----------------------------------------------------------------------------------------------------------------------
        short[] pivotX_tab = new short[2];
        pivotX_tab[0] = xmin;
        pivotX_tab[1] = xmax;
        
        // Only the outermost columns (xmin, xmax) and, below, the outermost rows (ymin, ymax) are
        // smudged. Each walk starts from the first set bit and goes both ways.
        for(short k=0; k<2; k++) {
	        final short startX = pivotX_tab[k];
	        short startY = -1;
	        // xmin and xmax come from set bits, so this column always holds one and startY never
	        // stays -1. The same holds for startX in the row pass below.
	        for(short y=0; y<nbPointsPerAxis; y++) {
	        	if( mask.get(y*nbPointsPerAxis + startX)) {
	        		startY = y;
	        		break;
	        	}
	        }
	        // now, we have the startX and startY
	        
	        // top part (increasing y)
	        smudgeAxisPart(mask, startX, startY, 1, true);
	        // bottom part (decreasing y)
	        smudgeAxisPart(mask, startX, startY, 1, false);
        }
        
        //-----------------------------------------------------------------------------------------------------------------------
        // YMIN and YMAX have been calculated, now loop on each side to fill across on ymin and ymax to nexxt pixel on the mask grid
        //-----------------------------------------------------------------------------------------------------------------------
        short[] pivotY_tab = new short[2];
        pivotY_tab[0] = ymin;
        pivotY_tab[1] = ymax;
        
        for(int k=0; k<2; k++) {
	        final short startY = pivotY_tab[k];
	        short startX = -1;
	        for(short x=0; x<nbPointsPerAxis; x++) {
	        	if( mask.get(startY*nbPointsPerAxis + x)) {
	        		startX = x;
	        		break;
	        	}
	        }
	        // now, we have the startX and startY
	        
	        // right part (increasing x)
	        smudgeAxisPart(mask, startX, startY, 0, true);
	        // left part (decreasing x)
	        smudgeAxisPart(mask, startX, startY, 0, false);
        }
        
        //-----------------------------------------------------------------------------------------------------------------------
        // FILL
        // fill every mosaik whose neighbours are all non-empty, the test being done on a copy
        //-----------------------------------------------------------------------------------------------------------------------
        final int[] couvertures_copy = new int[RvSlab2D_Boolean.nbMosaiksPerAxis*RvSlab2D_Boolean.nbMosaiksPerAxis];
        // The neighbour test reads a copy, so mosaiks filled in this pass do not count as matter
        // for later ones. The result then does not depend on scan order.
        for(int i=0; i<RvSlab2D_Boolean.nbMosaiksPerAxis*RvSlab2D_Boolean.nbMosaiksPerAxis; i++) {
        	couvertures_copy[i] = couvertures[i];		// copy
        }
        final int searchHalfSize = 1;
        // Only interior mosaiks 1..14 are visited, so the 3x3 neighbourhood always stays inside
        // the slab. Border mosaiks are never filled by this pass.
        for(int indx=searchHalfSize; indx<RvSlab2D_Boolean.nbMosaiksPerAxis-searchHalfSize; indx++) {
        	for(int indy=searchHalfSize; indy<RvSlab2D_Boolean.nbMosaiksPerAxis-searchHalfSize; indy++) {
        		if( !mosaikIsFilled(couvertures_copy, indx, indy)) {
        			boolean bSurroundedByMatter = true;
        			for(int dx=-searchHalfSize; dx<=searchHalfSize; dx++) {
        				for(int dy=-searchHalfSize; dy<=searchHalfSize; dy++) {
        					if( (dx != 0) || (dy != 0)) {
	        					final boolean isEmpty = mosaikIsEmpty(couvertures_copy, indx+dx, indy+dy);
	        					if( isEmpty) {
	        						bSurroundedByMatter = false;
	        						break;
	        					}
        					}
        				}
        				if( !bSurroundedByMatter) {
        					break;
        				}
        			}
        			// A mosaik is filled when all 8 neighbours have at least one seen corner, even
        			// if it is itself empty. fillMosaik overwrites any measured Z it held with the
        			// neutral value.
        			if( bSurroundedByMatter) {
        				fillMosaik(indx, indy);
        			}
        		}
        	}
        }
    }

    private void smudgeAxisPart(java.util.BitSet mask, short startX, short startY, int axisIndexToSmudge, boolean bForward)
    {
        short nbPointsPerAxis = (short) (2*RvSlab2D_Boolean.nbMosaiksPerAxis);       // default will be   nbPointsPerAxis = 32
        // BitSet.size() reports allocated bits, rounded up to a multiple of 64. For the 32x32 mask
        // built with 1024 bits it equals 1024. If nbMosaiksPerAxis changes so that the square is
        // not a multiple of 64, every walk returns here without smudging.
        if( mask.size() != (nbPointsPerAxis*nbPointsPerAxis)) {
            return;
        }
        
        //---------------------------------------------------------------
        // skip if we have nothing to fill
        //---------------------------------------------------------------
        int sign = bForward ? 1 : -1;
        // axisIndexToSmudge 1 walks along y (a column), and 0 walks along x (a row).
        int startIndexOnAxisToSmudge = (axisIndexToSmudge == 1) ? startY : startX;
        // A walk whose first step would leave the grid has nothing to do.
        if( bForward && (short)(startIndexOnAxisToSmudge + sign) >= nbPointsPerAxis) {
        	return;
        }
        if( !bForward && (short)(startIndexOnAxisToSmudge + sign) < 0) {
        	return;
        }
        	
        //---------------------------------------------------------------
        // fill "around"
        //---------------------------------------------------------------
        short indx = (short) (startX + ((axisIndexToSmudge == 0) ? sign : 0));
        short indy = (short) (startY + ((axisIndexToSmudge == 1) ? sign : 0));
        boolean bDone = false;
        while( !bDone) {
            if( indx < 0 || indx >= nbPointsPerAxis || indy < 0 || indy >= nbPointsPerAxis) {
            	bDone = true;
        		break;
            }
            // An unset bit is set only when both its neighbours along the walk axis are set, or
            // lie outside the grid. Because the mask is updated during the walk, exactly one-bit
            // gaps are closed and wider gaps stay open.
            if( !mask.get(indy*nbPointsPerAxis + indx)) {
            	try {
	            	boolean previousIsOnTheLine = true;
	            	boolean nextIsOnTheLine = true;
	            	
	            	if( axisIndexToSmudge == 1) {
	            		previousIsOnTheLine = ((indy-1) >= 0) ? mask.get((indy-1)*nbPointsPerAxis + indx) : true;
	            		nextIsOnTheLine =  ((indy+1) < nbPointsPerAxis) ? mask.get((indy+1)*nbPointsPerAxis + indx) : true;
	            	}
	            	else {
	            		previousIsOnTheLine = ((indx-1) >= 0) ? mask.get((indy)*nbPointsPerAxis + indx-1) : true;
	            		nextIsOnTheLine =  ((indx+1) < nbPointsPerAxis) ? mask.get(indy*nbPointsPerAxis + indx+1) : true;
	            	}
	            	
	            	if( previousIsOnTheLine && nextIsOnTheLine) {
	            		mask.set(indy*nbPointsPerAxis + indx);
	            		fillMosaikPart(indx, indy);
	            	}
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            	}
            }
            // Only the coordinate on the walk axis changes, so the walk stays on one row or
            // column.
            indx += (axisIndexToSmudge == 0) ? sign : 0;
            indy += (axisIndexToSmudge == 1) ? sign : 0;
        }
    }

	/**
	 * This maps a 32x32 mask position to mosaik (x/2, y/2), with the corner chosen by parity:
	 * even/even SW, odd/even SE, odd/odd NE, even/odd NW. That is the same layout smudge uses to
	 * build the mask, e.g. (7, 11) is the NE corner of mosaik (3, 5). Callers pass 0..31.
	 */
	public void fillMosaikPart(int ix_mosaikPart, int iy_mosaikPart) 
	{
        int ix2 = ix_mosaikPart / 2;
        int iy2 = iy_mosaikPart / 2;

        int couv = couvertures[iy2*nbMosaiksPerAxis+ix2];
        int bSW = (couv>>24) & 0xFF; 
        int bSE = (couv>>16) & 0xFF; 
        int bNE = (couv>>8)  & 0xFF; 
        int bNW =  couv & 0xFF; 
        
        final int z2D = 0;		// stored as z2D+128, `128` is the neutral Z
        // iix and iiy are the parity bits, 0 or 1.
        final int iix = ix_mosaikPart - 2*ix2;
        final int iiy = iy_mosaikPart - 2*iy2;
        
        if( iix == 0) {
            if( iiy == 0) {
                bSW = z2D+128;
            } else {
                bNW = z2D+128;
            }
        } else {
            if( iiy == 0) {
                bSE = z2D+128;
            } else {
                bNE = z2D+128;
            }
        }
        
        couvertures[iy2*nbMosaiksPerAxis+ix2] = bSW << 24 | bSE << 16 | bNE << 8 | bNW;
	}
    
    /**
     * returns true if at least one mosaik on the given border of the slab is not empty
     */
    public boolean isConnectedToBorder(int borderIndex) // 1=WEST, 2=EAST, 3=NORTH, 4=SOUTH
    {
    	// Borders: 1 west (column 0), 2 east (column 15), 3 north (row 15), 4 south (row 0). Any
    	// other value returns false. A filled slab touches every border, and a mosaik reached only
    	// by smudging counts.
    	switch(borderIndex) {
    		case 1 : { // WEST: ixmin
	    		int indx = 0;
	            for(int indy=0; indy<nbMosaiksPerAxis; indy++) {
	                if( !mosaikIsEmpty(indx, indy)) {
	                	return true;
	                }
	            }
	    		break;
    		}
    		case 2 : { // EAST: ixmax
	    		int indx = nbMosaiksPerAxis-1;
	            for(int indy=0; indy<nbMosaiksPerAxis; indy++) {
	                if( !mosaikIsEmpty(indx, indy)) {
	                	return true;
	                }
	            }
	    		break;
    		}
    		case 3 : { // NORTH: iymax
    			int indy = nbMosaiksPerAxis-1;
	            for(int indx=0; indx<nbMosaiksPerAxis; indx++) {
	                if( !mosaikIsEmpty(indx, indy)) {
	                	return true;
	                }
	            }
	    		break;
    		}
    		case 4 : { // SOUTH: iymin
    			int indy = 0;
	            for(int indx=0; indx<nbMosaiksPerAxis; indx++) {
	                if( !mosaikIsEmpty(indx, indy)) {
	                	return true;
	                }
	            }
	    		break;
    		}
    	}
    	return false;
    }
    
	/**
	 * Seen corners over 1024, from 0 to 1. 512 corners give 0.5, and a filled slab gives 1.0.
	 */
	public float getFillRatio() {
        final int nbPts = this.nbPoints();
        return (float)nbPts/(float)1024;
	}
}
