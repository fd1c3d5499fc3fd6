/*
 * Finds the connected slab forms around pivots inside one square search area of a slab grid. It
 * fetches points from several spatial indexing helpers inside a box spanning the area's slab
 * range. It transfers each point into the destination project and bins it into boolean slabs
 * stored under "ix#iy" keys. It then groups the occupied slabs into distinct forms and keeps the
 * forms that hold a pivot. processMe must run first: getPrimitive turns the kept slabs' convex
 * hulls into a flat mesh, and inflateSearchAreas adds unvisited neighbouring areas, seeded from
 * border connections, to a shared map keyed "ix#iy".
 */
package algo.segmentation;

import unnamed.PropertyMap;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.ClippingContainer;

import io.project.IRvProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import object.obj3d.volumes.RvGenericBoxItem;

import tuples.Matrices.Mat4d;
import tuples.Points.Point2d;
import tuples.Points.Point2f;
import tuples.Points.Point2i;
import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3f;

import util.gen.RvBoundingBox2D;
import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

public class RvSlabArea 
{
	/**
	 * Border codes given to the connection manager; borderTab and offsetTab are indexed by code
	 * minus one, in the order left, right, top, bottom.
	 */
	public static final int BORDER_LEFT = 1;
	public static final int BORDER_RIGHT = 2;
	public static final int BORDER_TOP = 3;
	public static final int BORDER_BOTTOM = 4;
	public static final String[] borderTab;
	static
	{
		borderTab = new String[4];
		borderTab[0] = "gauche";
		borderTab[1] = "droite";
		borderTab[2] = "haut";
		borderTab[3] = "bas";
	}
	
	/**
	 * Step in area indices to the neighbour across each border, in borderTab order: left moves X
	 * by -1, top moves Y by +1.
	 */
	public static final Point2i[] offsetTab;
	static
	{
		offsetTab = new Point2i[4];
		offsetTab[0] = new Point2i(-1, 0);
		offsetTab[1] = new Point2i(1, 0);
		offsetTab[2] = new Point2i(0, 1);
		offsetTab[3] = new Point2i(0, -1);		
	}
	
	public static final int granularity_octree = 1;


	private short area_ix;			// indice de l'area en X
	private short area_iy;			// indice de l'area en Y
	
	private short slab_ixmin;		// indice debut d'intervalle en X
	private short slab_iymin;		// indice debut d'intervalle en Y
	
	private short slab_ixmax;		// indice fin d'intervalle en X  (inclus)
	private short slab_iymax;		// indice fin d'intervalle en Y  (inclus)


	
	/**
	 * Set at the start of processMe, so it stays true even when that call returns false.
	 */
	private boolean processed = false;

	private short halfNbSlabsPerAreaPerAxis;
	private short nbSlabsPerAreaPerAxis;
	private float slabSize;
	private float halfThickness;
	private float scaleZ;
	
	private Point3d pivot = null;				// pivot en coordonnes absolues

	private RvCartesianSystem cartesian = null;		// le système de constantes dimensionnelles d'ensemble 

	private List<Point2i> pivotSlabIndices = null;	// indices absolus des dalles pivots


	private List<Point2i> pivotMosaikIndices = null;	// indices Mosaik des pivots

	// chaque aire de recherche de slab a potentiellement des slabs...
	private PropertyMap slabManager = null;

	private RvBoundingBox2D retainedSlabFormBB = null;
	// la forme retenue
	private List<RvSlab2D_Boolean> retainedSlabForm = null;

	/**
	 * Per helper, maps a record id to a Point2i whose x is that id and y the number of records
	 * seen with it; never cleared, so counts add up over repeated processMe calls.
	 */
	private HashMap<RvSpatialIndexingHelper, Map<Integer, Point2i>> influenceLocatorsHelpers = new HashMap<>();


	// getters
	public HashMap<RvSpatialIndexingHelper, Map<Integer, Point2i>> getInfluenceLocatorIds() { return influenceLocatorsHelpers; }




	// cons
	public RvSlabArea(short ix, short iy, 
			short halfNbSlabsPerAreaPerAxis, 
			float slabSize, float halfThickness, float scaleZ,
			RvCartesianSystem cart)
	{
		this.halfNbSlabsPerAreaPerAxis = halfNbSlabsPerAreaPerAxis;
		this.slabSize = slabSize;
		this.halfThickness = halfThickness;
		this.scaleZ = scaleZ;

		// An area is always an odd number of slabs wide, centred on its own slab: with half = 2
		// this gives 5, area 0 spans slabs -2..2 and area 1 spans 3..7, so areas tile without gaps
		// or overlap.
		this.nbSlabsPerAreaPerAxis = (short) (2 * this.halfNbSlabsPerAreaPerAxis + 1);

		// valeurs propres a l'area
		area_ix = ix;
		area_iy = iy;

		// valeurs internes
		slab_ixmin = (short) (area_ix * nbSlabsPerAreaPerAxis - this.halfNbSlabsPerAreaPerAxis);
		slab_iymin = (short) (area_iy * nbSlabsPerAreaPerAxis - this.halfNbSlabsPerAreaPerAxis);

		slab_ixmax = (short) (slab_ixmin + nbSlabsPerAreaPerAxis - 1);
		slab_iymax = (short) (slab_iymin + nbSlabsPerAreaPerAxis - 1);

		cartesian = cart;
	}




	public List<RvSlab2D_Boolean> getRetainedSlabForm() { return retainedSlabForm; }
	public RvBoundingBox2D getRetainedSlabFormBB() { return retainedSlabFormBB; }





	// setters
	public void setPivot(Point3d newPivot) { this.pivot = newPivot; }


	// getters
	public Point3d getPivot() { return pivot; }
	public boolean isProcessed() { return processed; }
	public int getAreaIndexX() { return area_ix; }
	public int getAreaIndexY() { return area_iy; }

	// indices des dalles pivots
	public void initializePivotSlabIndices() { this.pivotSlabIndices = new ArrayList<>(); }
	/**
	 * Creates the list on first use; duplicates are not checked here, and inflateSearchAreas
	 * filters them before calling this.
	 */
	public void addPivotSlabIndex(Point2i index)
	{
		if(pivotSlabIndices == null)
			pivotSlabIndices = new ArrayList<>();
		pivotSlabIndices.add(index);
	}
	public List<Point2i> getPivotSlabIndices() { return pivotSlabIndices; }
	public void addPivotMosaikIndex(Point2i index)
	{
		if(pivotMosaikIndices == null)
			pivotMosaikIndices = new ArrayList<>();
		pivotMosaikIndices.add(index);
	}
	public List<Point2i> getPivotMosaikIndices() { return pivotMosaikIndices; }
	
	/**
	 * Keeps a copy; a null or empty list leaves the field null, so inflateSearchAreas then falls
	 * back to the pivot point.
	 */
	public void setPivotMosaikIndices(List<Point2i> indices) 
	{ 
		if(indices == null || indices.isEmpty())
		{
			pivotMosaikIndices = null;
			return;
		}
		pivotMosaikIndices = new ArrayList<>(indices.size());
		pivotMosaikIndices.addAll(indices);
	}




	/**
	 * Returns null before processMe has built the slab manager, or when no slab was made at that
	 * index.
	 */
	public RvSlab2D_Boolean getSlab(int ix, int iy) { return slabManager != null ? (RvSlab2D_Boolean) this.slabManager.getValue(ix+"#"+iy) : null; }



	// collecte les points de l'area, construit les dalles et retient la (les) forme(s) contenant les pivots
	public boolean processMe(List<RvSpatialIndexingHelper> spatialIndexingHelpers, RvProject destProject,
			int searchPointsNbAncestorsFromLeaf, 
			List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask)
	{
		// These early returns leave the form and slab manager from any earlier run in place, since
		// they are reset only after points are found.
		if(RvUtil.isNullOrEmpty(spatialIndexingHelpers))
			return false;
		if(cartesian == null)
			return false;

		// on marque qu'on a deja processe cette area
		processed = true;

		Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> pointsInsideThisAreaPerSIH = getPointsInsideMePerSIH(spatialIndexingHelpers, destProject, searchPointsNbAncestorsFromLeaf, outsideTheseVolumes, bFilteredWithMask, mask);
		if(pointsInsideThisAreaPerSIH == null || pointsInsideThisAreaPerSIH.isEmpty())
			return false;

		retainedSlabFormBB = null;
		retainedSlabForm = null;

		slabManager = null;
		// A fresh manager per run keeps slabs from an earlier run out of this one.
		slabManager = new PropertyMap();



		// ajoute les dalles correspondant aux positions obtenues
		RvBoundingBox2D slab2D_BB = new RvBoundingBox2D();
		Point3d pt_cart = new Point3d();

		short[] index_tmp = new short[2];


		// traiter ici toutes les clouds 
		for (Map.Entry<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> entry : pointsInsideThisAreaPerSIH.entrySet())
		{
			RvSpatialIndexingHelper sih = entry.getKey();
			List<IRvSpatialIndexingRecord> pointsInsideThisAreaThisSIH = entry.getValue();

			if(RvUtil.isNullOrEmpty(pointsInsideThisAreaThisSIH))
				continue;

			// etablissement de la matrice de transfert, (1 seule fois pour tous les points)
			IRvProject srcProject = sih.getRelatedProject();
			// One matrix per helper is enough because all of its records come from the same source
			// project.
			Mat4d mtx = RvProjectManager.getTransitionMatrix(srcProject, destProject);

			Map<Integer, Point2i> influenceLocatorIdsThisSIH = influenceLocatorsHelpers.get(sih);
			if(influenceLocatorIdsThisSIH == null)
			{
				influenceLocatorIdsThisSIH = new HashMap<>();
				influenceLocatorsHelpers.put(sih, influenceLocatorIdsThisSIH);
			}			
			// on extrait et transfeert ici. les coordonnees contenues dans les points
			for (IRvSpatialIndexingRecord record : pointsInsideThisAreaThisSIH)
			{
				int locid = record.getId();
				Point2i nbRecordsThisLocator = influenceLocatorIdsThisSIH.get(locid);
				if(nbRecordsThisLocator == null)
				{ 
					nbRecordsThisLocator = new Point2i(locid, 0);
					influenceLocatorIdsThisSIH.put(locid, nbRecordsThisLocator);
				}
				// Counts records per locator id: three records with id 7 leave (7, 3).
				nbRecordsThisLocator.y++;
				
				double x = RvMatrixTransformation.getTransformedX(record.getX(), record.getY(), record.getZ(), 1.0, mtx);
				double y = RvMatrixTransformation.getTransformedY(record.getX(), record.getY(), record.getZ(), 1.0, mtx);
				double z = RvMatrixTransformation.getTransformedZ(record.getX(), record.getY(), record.getZ(), 1.0, mtx);

				// The shared temporaries pt_cart and index_tmp are reused for every point, and the
				// slab range bounds are passed in; slab2D_BB, checked below, is handed over for
				// the call to extend.
				RvSlab2D_Boolean.processPoint(x, y, z, cartesian, slabSize, scaleZ, slabManager, slab2D_BB, pt_cart, index_tmp, slab_ixmin, slab_ixmax, slab_iymin, slab_iymax);
			}
		}

		Set<Map.Entry<Object, Object>> set = slabManager.entries();
		for (Map.Entry<Object, Object> entry : set) 
		{
			RvSlab2D_Boolean slab = (RvSlab2D_Boolean) entry.getValue();

			// Slabs outside the range are only logged; they are still smudged and still take part
			// in the forms.
			if(slab.ix() < slab_ixmin || slab.ix() > slab_ixmax)
				Rvlog.logger.warn("Area (" + area_ix + ", " + area_iy + ") => Slab out of bounds : " + slab.ix() + ", with slab_rangeX = [" + slab_ixmin +", " + slab_ixmax + "]");
			if(slab.iy() < slab_iymin || slab.iy() > slab_iymax)
				Rvlog.logger.warn("Area (" + area_ix + ", " + area_iy + ") => Slab out of bounds : " + slab.iy()+ ", with slab_rangeY = [" + slab_iymin +", " + slab_iymax + "]");

			// A failed smudge is logged and the loop goes on to the next slab.
			try
			{
				// smudge
				slab.smudge();
			}
			catch(Exception e)
			{
				Rvlog.logger.warn("error trying to smudge slab");
				Rvlog.logger.warn(Rvlog.toString(e));
			}
		}



		// Stops when no slab widened the box, for example when every point fell outside the area.
		if(slab2D_BB == null || !slab2D_BB.isValid())
			return false;
		
		
		
		// The box is in slab index units, so the cell count is span plus one: min 13 and max 17
		// give 5 cells of size 1.0.
		int nbSlabsX = (int) (slab2D_BB.max().x - slab2D_BB.min().x) + 1;
		int nbSlabsY = (int) (slab2D_BB.max().y - slab2D_BB.min().y) + 1;
		RvGrid2D grid_slabs = new RvGrid2D(new Point2f(slab2D_BB.min()), nbSlabsX, nbSlabsY, 1.0, false);
		List<Point2d> theSlabPivots = new ArrayList<>();
		List<RvSlab2D_Boolean> lesDalles = new ArrayList<>();
		
		// theSlabPivots and lesDalles are filled in the same order, so a point index held by a
		// grid cell selects the same slab in both lists below.
		for (Map.Entry<Object, Object> entry : set) 
		{
			String slabKey = (String) entry.getKey();
			RvSlab2D_Boolean slab = (RvSlab2D_Boolean) entry.getValue();
		
			theSlabPivots.add(new Point2d(slab.ix(), slab.iy()));
			lesDalles.add(slab);
		}
		
		grid_slabs.setSourceData(theSlabPivots, 1, null, false, false);
		grid_slabs.calculateTopologyMask();
		grid_slabs.identifyDistinctForms();
		
		
		List<RvCell2D> retainedFormCells = new ArrayList<>();
		
		// selon les infos pivot
		List<Point2i> myPivotSlabIndices = getPivotSlabIndices();
		Point3d myPivot = getPivot();
		
		// Without pivot slab indices, the pivot point is turned into a slab index and only its
		// form is kept; otherwise each pivot slab index picks a form, and their cells are merged.
		if(myPivotSlabIndices == null || myPivotSlabIndices.isEmpty())
		{
			if(myPivot == null)
				return false;
			
			short[] pivotSlabIndex = RvSlab2D_Boolean.getSlabIndex(myPivot.x, myPivot.y, myPivot.z, cartesian, slabSize);
			RvCell2D pivotCell_slabs = grid_slabs.getConcernedCell(pivotSlabIndex[0], pivotSlabIndex[1]);
			
			// The pivot lies outside the grid or in a cell that belongs to no form.
			if(pivotCell_slabs == null || pivotCell_slabs.getFormIndex() == -1)
				return false;
			
			int pivotFormId_slabs = pivotCell_slabs.getFormIndex();
			List<RvCell2D> pivotFormCells = grid_slabs.distinctForms().get(pivotFormId_slabs);
			
			if(pivotFormCells == null)
				return false;
			
			retainedFormCells = pivotFormCells;
		}
		else
		{
			List<Integer> concernedFormIds = new ArrayList<>();
			for(Point2i index : myPivotSlabIndices)
			{
				RvCell2D pivotCell_slabs = grid_slabs.getConcernedCell(index.x, index.y);
				
				if(pivotCell_slabs == null || pivotCell_slabs.getFormIndex() == -1)
					continue;
				
				int pivotFormId_slabs = pivotCell_slabs.getFormIndex();
				// Several pivots in the same form add its cells only once.
				if(concernedFormIds.contains(pivotFormId_slabs))
					continue;
				
				List<RvCell2D> pivotFormCells = grid_slabs.distinctForms().get(pivotFormId_slabs);
				
				if(RvUtil.isNullOrEmpty(pivotFormCells))
					continue;
				
				retainedFormCells.addAll(pivotFormCells);
				concernedFormIds.add(pivotFormId_slabs);			
			}
		}
		
		if(retainedFormCells == null || retainedFormCells.isEmpty())
			return false;
		
		
		// Built from slab index positions, so this box is in slab units, not in coordinates.
		RvBoundingBox2D formBB = new RvBoundingBox2D();
		List<RvSlab2D_Boolean> formSlabs = new ArrayList<>();
		for(RvCell2D cell : retainedFormCells)
		{
			List<Integer> slabIndices = cell.getPoints();
			if(slabIndices == null)
				continue;
			
			for(Integer index : slabIndices)
			{
				formSlabs.add(lesDalles.get(index));
				formBB.add(theSlabPivots.get(index));
			}
		}
		
		if(!formBB.isValid())
			return false;
		
		retainedSlabFormBB = formBB;
		retainedSlabForm = formSlabs;
		
		return true;
	}




	/**
	 * The box covers the area's slab range in the cartesian system and is 2 * halfThickness thick
	 * around zero: slabSize 0.5 and slab_ixmin 13 with 5 slabs give x from 6.5 to 9.0.
	 */
	private Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> getPointsInsideMePerSIH(List<RvSpatialIndexingHelper> spatialIndexingHelpers, RvProject destProject, int searchPointsNbAncestorsFromLeaf, List<RegionContainer> outsideTheseVolumes, boolean bFilteredWithMask, int mask) 
	{
		if(cartesian == null)
			return null;
		
		if(RvUtil.isNullOrEmpty(spatialIndexingHelpers))
			return null;
		
		List<RegionContainer> insideTheseVolumes = new ArrayList<>();

		float xmin = slab_ixmin * slabSize;
		float ymin = slab_iymin * slabSize;

		float xmax = xmin + nbSlabsPerAreaPerAxis * slabSize;
		float ymax = ymin + nbSlabsPerAreaPerAxis * slabSize;

		RvGenericBoxItem embeddingBoxItem = RvGenericBoxItem.createBox(cartesian, destProject, xmin, ymin, -halfThickness, xmax, ymax, halfThickness, "", 0f, false, false, false, false, false);
		insideTheseVolumes.add(new ClippingContainer(embeddingBoxItem));

		Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> tousLesPointsCandidatsParSIH = RvUtilPointCloud.getPoints(insideTheseVolumes, 
				spatialIndexingHelpers, outsideTheseVolumes, searchPointsNbAncestorsFromLeaf, bFilteredWithMask, mask, null, 0, IRvSpatialIndexingRecord.Coord3D::new, null);

		return tousLesPointsCandidatsParSIH;
	}




	/**
	 * Mosaik indices take priority over the pivot as the connection source, and retainedSlabForm
	 * is only set by a successful processMe. A neighbour already present in the map is skipped, so
	 * each area is created once. New areas are only queued here and are not processed.
	 */
	public void inflateSearchAreas(Map<String, RvSlabArea> searchAreaManager)
	{
		List<Point2i> pivotMosaikIndices = getPivotMosaikIndices();
		Object pivotOrMosaikConnectionIndexList = pivotMosaikIndices != null ? pivotMosaikIndices : pivot;

		RvSlabAreaConnectionManager areaBorderConnections = RvSlabAreaConnectionManager.getAreaBorderConnections(area_ix, area_iy, halfNbSlabsPerAreaPerAxis, slabSize, scaleZ, pivotOrMosaikConnectionIndexList, retainedSlabForm, cartesian);
		if(areaBorderConnections == null)
			return;

		// dans l'ordre : gauche, droite, haut, bas
		Object[] connectionIndexMosaikTab = new Object[4]; 
		connectionIndexMosaikTab[0] = (List<Point2i>) areaBorderConnections.getConnectionMosaikIndices(BORDER_LEFT) ; // array Gauche
		connectionIndexMosaikTab[1] = (List<Point2i>) areaBorderConnections.getConnectionMosaikIndices(BORDER_RIGHT) ; // array Droite
		connectionIndexMosaikTab[2] = (List<Point2i>) areaBorderConnections.getConnectionMosaikIndices(BORDER_TOP) ; // array Haut
		connectionIndexMosaikTab[3] = (List<Point2i>) areaBorderConnections.getConnectionMosaikIndices(BORDER_BOTTOM) ; // array Bas

		for(int i = 0 ; i < connectionIndexMosaikTab.length; i++)
		{
			List<Point2i> connectionIndexMosaik = (ArrayList<Point2i>) connectionIndexMosaikTab[i];

			if(RvUtil.isNullOrEmpty(connectionIndexMosaik))
				continue;

			short areaLimitrophe_ix = (short) (this.area_ix + offsetTab[i].x);
			short areaLimitrophe_iy = (short) (this.area_iy + offsetTab[i].y);

			String areaKeyLimitrophe = areaLimitrophe_ix + "#" + areaLimitrophe_iy;
			if(searchAreaManager.containsKey(areaKeyLimitrophe))
				continue;

			// on cree l'area limitrophe
			RvSlabArea areaLimitrophe = new RvSlabArea(areaLimitrophe_ix, areaLimitrophe_iy, this.halfNbSlabsPerAreaPerAxis, this.slabSize, this.halfThickness, this.scaleZ, cartesian);
			areaLimitrophe.setPivotMosaikIndices(connectionIndexMosaik);

			// on refait une equivalence en indices absolus, la sous-dalle indiquee par le mosaik
			areaLimitrophe.initializePivotSlabIndices();

			List<Point2i> areaLimitrophePivotSlabIndices = areaLimitrophe.getPivotSlabIndices();
			for(Point2i index_mosaik : connectionIndexMosaik)
			{
				// A mosaik index counts 16 steps per slab, measured from the neighbour's first
				// slab: x = 35 gives slab_ixmin + 2, and floor keeps -1 at slab_ixmin - 1.
				int slabIndexX = areaLimitrophe.slab_ixmin + (int) Math.floor(index_mosaik.x / 16f);
				int slabIndexY = areaLimitrophe.slab_iymin + (int) Math.floor(index_mosaik.y / 16f);

				// A linear search keeps the pivot slab indices free of duplicates when several
				// mosaik indices fall in the same slab.
				boolean bFound = false;
				for(Point2i index_slab : areaLimitrophePivotSlabIndices)
				{
					if(index_slab.x == slabIndexX && index_slab.y == slabIndexY)
					{ bFound = true; break; }
				}

				if(bFound) 
					continue;

				areaLimitrophe.addPivotSlabIndex(new Point2i(slabIndexX, slabIndexY));
			}

			searchAreaManager.put(areaKeyLimitrophe, areaLimitrophe);
		}
	}

	
	/**
	 * Returns null until processMe has kept a form. Each slab's convex hull becomes one face, and
	 * the vertices of all hulls are joined in order, so hulls of 4 and 5 points give faces with
	 * indices 0..3 and 4..8. Every vertex uses the one normal, the cartesian Z axis. A slab whose
	 * hull is null adds no vertices and no face.
	 */
	public RvPrimIndexedMesh getPrimitive()
	{
		if(retainedSlabFormBB == null || !retainedSlabFormBB.isValid())
			return null;
		
		if(retainedSlabForm == null || retainedSlabForm.isEmpty())
			return null;
		
		if(cartesian == null)
			return null;
		
		
		RvPrimIndexedMesh prim = new RvPrimIndexedMesh(null);
		prim.indexedGroups = new ArrayList<>();
		RvIndexedGroup indexedGroup = new RvIndexedGroup("");
		prim.indexedGroups.add(indexedGroup);
		
		List<Point3d> vertices = new ArrayList<>();
		List<Integer> stripCount = new ArrayList<>();
		for(RvSlab2D_Boolean slab : retainedSlabForm)
		{
			List<Point3f> envelop = slab.getConvexHull(cartesian);
			if(envelop == null)
				continue;
			
			for(Point3f envelopPoint : envelop)
				vertices.add(new Point3d(envelopPoint));
			
			stripCount.add(envelop.size());
		}

		// When no hull is found the vertex array is null and no face is added, and compile is
		// still called.
		prim.tabVerticesLocal = RvUtil.isNullOrEmpty(vertices) ? null : vertices.toArray(new Point3d[vertices.size()]);

		int nbNormals = 1;
		prim.tabNormalsLocal = new Vector3f[nbNormals];
		prim.tabNormalsLocal[0] = cartesian.axisZ();

	
		int vcount = 0;
		for (Integer nbPtsThisFace : stripCount) 
		{
			RvIndexedFace indexedFace = new RvIndexedFace();			
			indexedGroup.addFace(indexedFace);

			for (int k = 0; k < nbPtsThisFace; ++k)
			{
				indexedFace.addVertexIndex(vcount++);
				indexedFace.addNormalIndex(0);
			}
		}

		prim.compile();
		return prim;
	}
}
