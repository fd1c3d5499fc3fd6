/*
 * Wraps one face of an indexed mesh so the face can be stored in an octree and queried as a flat
 * polygon. The constructor reads the face's vertex positions from the mesh's local vertex table
 * and picks a polygon calculator by vertex count: a triangle, a rectangle or general quad, or a
 * general polygon. Most interface methods forward straight to that calculator. On top of it, the
 * class can collect nearby point-cloud records inside a box around the face, build a deviation map
 * from those records, sample the face into a point-cloud simulator, and answer closest-point and
 * ray queries. A face with fewer than three vertices keeps no calculator and reports itself
 * invalid.
 */
package util.model;

import algo.primitives.IRvPolygonCalculator;
import algo.primitives.RvAlgoPolygonParameters;
import algo.primitives.RvQuadCalculator;
import algo.primitives.RvRectangleCalculator;
import algo.primitives.RvTriangleCalculator;

import app.project.RvProject;

import demolition.ClippingContainer;

import deviation.RvDeviationMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import object.obj3d.volumes.RvGenericBoxItem;

import octree.IRvOctreeComponent;
import octree.RvOctreeNode;
import octree.RvPointCloudOctreeNode;

import rv3D.NotNull;

import settings.RvAlgoSettings;

import tuples.Matrices;
import tuples.Points;
import tuples.Vectors;

import util.gen.RvBoundingBox;
import util.gen.RvPointCloudSimulator;
import util.geom.RvCartesianSystem;
import util.geom.RvMatrixTransformation;
import util.geom.RvUtilGeom;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.model.primitives.RvPrimIndexedMesh;
import util.picking.RvNormalTool;
import util.picking.RvPickPointInfo;
import util.pointcloud.RvUtilPointCloud;

import volman.RegionContainer;

/**
 * An instance of RvIndexedFaceOctreeComponent shares a list of vertices with a RvPrimIndexedMesh.
 */
public class RvIndexedFaceOctreeComponent implements IRvOctreeComponent, IRvPolygonCalculator {
    
    
    public static boolean SETTING_WITH_AWT = true;
    
    
    /**
     * Assigned before the vertex-count check, so even a face rejected as invalid keeps the index
     * it was built with.
     */
    private int m_faceIndex;
    /**
     * Copy of the vertex indices of the face, {@code null} when the face has fewer than 3 vertices
     */
    public List<Integer> m_vIndices;
    /**
     * the polygon calculator associated to this face.
     */
    private IRvPolygonCalculator m_polyParam;
    
    /**
     * the octree nodes in which this component is stored.
     */
    protected Set<RvOctreeNode> m_octreeNodes;
    
    
    
    
    public int getFaceIndex() {
        return m_faceIndex;
    }
    
    
    /**
     * Precondition: every entry of face.vertexIndices must be a valid position in
     * mesh.tabVerticesLocal.
     */
    public RvIndexedFaceOctreeComponent(@NotNull RvIndexedFace face, @NotNull RvPrimIndexedMesh mesh, int faceIndex) {
        
        m_faceIndex = faceIndex;
        
        {
            // A null index list counts as zero vertices, so a face with a null list or one or two
            // vertices returns here with m_vIndices and m_polyParam still null, and isValid() then
            // returns false.
            int nbVertices = face.vertexIndices != null ? face.vertexIndices.size() : 0;
            
            if (nbVertices < 3)
                return;
            
            
            // The indices are copied, so later edits to the face's own list do not change what
            // getSourceVertexIndices returns.
            m_vIndices = new ArrayList<Integer>(face.vertexIndices);
            
            
            if (nbVertices == 3) {
                
                // Each index is used directly as an array position, so an index outside
                // tabVerticesLocal throws ArrayIndexOutOfBoundsException.
                Points.Point3d P1 = mesh.tabVerticesLocal[face.vertexIndices.get(0)];// this is TABLE indexation mapping here
                Points.Point3d P2 = mesh.tabVerticesLocal[face.vertexIndices.get(1)];
                Points.Point3d P3 = mesh.tabVerticesLocal[face.vertexIndices.get(2)];
                
                m_polyParam = new RvTriangleCalculator(P1, P2, P3);
            }
            else if (nbVertices == 4) {
                
                Points.Point3d P1 = mesh.tabVerticesLocal[face.vertexIndices.get(0)];// this is TABLE indexation mapping here
                Points.Point3d P2 = mesh.tabVerticesLocal[face.vertexIndices.get(1)];
                Points.Point3d P3 = mesh.tabVerticesLocal[face.vertexIndices.get(2)];
                Points.Point3d P4 = mesh.tabVerticesLocal[face.vertexIndices.get(3)];
                
                // The rectangle test uses the tolerance RvAlgoSettings.geometryEpsilon, and its
                // result alone decides between the two quad calculators.
                boolean quads_are_rectangles = RvRectangleCalculator.isRectangle(P1, P2, P3, P4, RvAlgoSettings.geometryEpsilon);
                
                if (quads_are_rectangles) {
                    
                    // Only the first three corners are passed here; P4 is not given to the
                    // rectangle calculator.
                    m_polyParam = new RvRectangleCalculator(P1, P2, P3);
                }
                else {
                    
                    // A quad that is not a rectangle within tolerance keeps all four corners.
                    m_polyParam = new RvQuadCalculator(P1, P2, P3, P4);
                }
            }
            else {
                
                // Faces with five or more vertices are collected in the order the face lists them.
                ArrayList<Points.Point3d> polygon = new ArrayList<Points.Point3d>();
                
                for (int ind : face.vertexIndices)
                    polygon.add(mesh.tabVerticesLocal[ind]);
                    
                m_polyParam = new RvAlgoPolygonParameters(polygon, false);
            }
        }
    }
    
    
    /**
     * Precondition shared by the forwarding methods below: they use m_polyParam without a null
     * check, so on an invalid face they throw NullPointerException, and callers should test
     * isValid() first.
     */
    @Override
    public boolean isInPositiveHalfSpace(double x, double y, double z) {
        return m_polyParam.isInPositiveHalfSpace(x, y, z);
    }
    
    @Override
    public void forAllSurfaceElement(@NotNull Consumer<Points.Point3d> whatToDo, float surfelSize) {
    	m_polyParam.forAllSurfaceElement(whatToDo, surfelSize);
    }
    
    
    @Override
    public RvCartesianSystem getCartesian() {
        return m_polyParam.getCartesian();
    }
    
    
    @Override
    public RvBoundingBox getBoundingBox() {
        return m_polyParam.getBoundingBox();
    }
    
    
    
    /**
     * A face is valid only if it has a calculator (three or more vertices) and that calculator
     * also accepts its own geometry.
     */
    @Override
    public boolean isValid() {
        return m_polyParam != null && m_polyParam.isValid();
    }
    
    
    @Override
    public boolean containsUV(double u, double v) { return m_polyParam.containsUV(u, v); }
    
    
    @Override
    public double distanceToUV(double u, double v) { return m_polyParam.distanceToUV(u, v); }
    
    
    @Override
    public boolean isConvex() { return m_polyParam.isConvex(); }
    
    
    @Override
    public int nbVertices() { return m_polyParam.nbVertices(); }
    
    
    @Override
    public float getVertexU(int i) { return m_polyParam.getVertexU(i); }
    
    
    @Override
    public float getVertexV(int i) { return m_polyParam.getVertexV(i); }
    
    
    @Override
    public float getEdgeU(int i) { return m_polyParam.getEdgeU(i); }
    
    
    @Override
    public float getEdgeV(int i) { return m_polyParam.getEdgeV(i); }
    
    
    @Override
    public float getLength(int i) { return m_polyParam.getLength(i); }
    
    
    @Override
    public float getMinU() { return m_polyParam.getMinU(); }
    
    
    @Override
    public float getMinV() { return m_polyParam.getMinV(); }
    
    
    @Override
    public float getMaxU() { return m_polyParam.getMaxU(); }
    
    
    @Override
    public float getMaxV() { return m_polyParam.getMaxV(); }
    
    
    @Override
    public List<Integer> getSourceVertexIndices() { return m_vIndices; }
    
    
    /**
     * Returns positive infinity for an invalid face, or when the cheap bounding test shows the
     * face lies farther than distanceMaxThreshold; otherwise it returns the calculator's exact
     * distance.
     */
    public double distanceTo(double x, double y, double z, double distanceMaxThreshold) {
        
        if (!isValid())
            return Double.POSITIVE_INFINITY;
        
        // With an infinite threshold the early rejection is skipped and the exact distance is
        // always computed.
        if (distanceMaxThreshold != Double.POSITIVE_INFINITY) {
            
            RvBoundingBox bb = getBoundingBox();
            
            Points.Point3d C = bb.center();
            // The box is treated as a sphere of getBoundingRadius() around its center. For
            // example, with the center 10 away, a radius of 3 and a threshold of 5, 10 - 3 = 7 >
            // 5, so the face is rejected without the exact test.
            if (RvUtilGeom.distance(C.x, C.y, C.z, x, y, z) - bb.getBoundingRadius() > distanceMaxThreshold)
                return Double.POSITIVE_INFINITY;
        }
        
        return m_polyParam.distanceTo(x, y, z);
    }
    
    
    /**
     * get the neighbor records of a given face
     * @param project
     * @param inflate, if >0 the bb of the face is enlarged before looking for neighbor points
     * @param sihs
     * @param searchPointsNbAncestorsFromLeaf
     * @param matToData, transformation matrix to data of a global input point cloud
     * @param temporarilyLoadedOctreeNodes
     * @return neighbors as a map, or {@code null} if the face is not valid
     */
    public Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> getNeighbors(
            RvProject project,
            double inflate,
            List<RvSpatialIndexingHelper> sihs,
            int searchPointsNbAncestorsFromLeaf,
            Matrices.Mat4d matToData,
            Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes) {
        
        
        if (!isValid())
        	return null;
        
        
        // A null matToData means data coordinates share the model's scale, so the factor is 1.
        double scaleToData = (matToData) != null ? matToData.getScale() : 1.0;
        // The face's local frame is chained with matToData, so the query box below is placed in
        // the frame of the point-cloud data.
        Matrices.Mat4d matCartesian = m_polyParam.getCartesian().getTransformInnerToParent();
        Matrices.Mat4d matCartesianToData = RvMatrixTransformation.prod(matToData, matCartesian);
        RvCartesianSystem cartesianToData = new RvCartesianSystem(matCartesianToData);
        
        // The UV extents are scaled into data units. Inflate is added after scaling, so it is also
        // measured in data units.
        double minU = scaleToData * m_polyParam.getMinU();
        double minV = scaleToData * m_polyParam.getMinV();
        double maxU = scaleToData * m_polyParam.getMaxU();
        double maxV = scaleToData * m_polyParam.getMaxV();
        
        // assume (minW, maxW) = (0, 0)
        
        List<RegionContainer> insideTheseVolumes = new ArrayList<RegionContainer>();
        
        
        // The box lies in the face's local frame, with the face plane at W = 0. Example: with minU
        // = 0, maxU = 2, a scale of 1 and inflate = 0.1, U runs from -0.1 to 2.1 and W from -0.1
        // to 0.1. With inflate = 0 the box has no thickness.
        RvGenericBoxItem embeddingBoxItem = RvGenericBoxItem.createBox(
                cartesianToData,
                project, 
                minU - inflate, minV - inflate, -inflate, 
                maxU + inflate, maxV + inflate, inflate,
                "",
                0,
                false,
                false,
                false,
                false,
                false);
        
        // This clipping volume is the only region the point query keeps records from.
        insideTheseVolumes.add(new ClippingContainer(embeddingBoxItem));
        
        
        // The result maps each helper in sihs to the records it found, which are created through
        // the Coord3D constructor reference.
        return RvUtilPointCloud.getPoints(insideTheseVolumes, sihs, null, searchPointsNbAncestorsFromLeaf, false, 0, null, 0, IRvSpatialIndexingRecord.Coord3D::new, temporarilyLoadedOctreeNodes);
    }
    
    
    /**
     * get the neighbor records of a given face for a single spatial indexing helper
     * @param matToData, transformation matrix to data of a global input point cloud
     * @return the neighbors, or {@code null} if the face is not valid
     */
    public List<IRvSpatialIndexingRecord> getNeighbors(
            RvProject project,
            double inflate,
            RvSpatialIndexingHelper sih,
            int searchPointsNbAncestorsFromLeaf,
            Matrices.Mat4d matToData,
            Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes) {
        
        
        if (!isValid())
            return null;
        
        
        // Wraps the single helper so the multi-helper overload can be reused, then returns only
        // that helper's list.
        List<RvSpatialIndexingHelper> theSIHs = new ArrayList<RvSpatialIndexingHelper>();
        theSIHs.add(sih);
        
        Map<RvSpatialIndexingHelper, List<IRvSpatialIndexingRecord>> result = getNeighbors(project, inflate, theSIHs, searchPointsNbAncestorsFromLeaf, matToData, temporarilyLoadedOctreeNodes);
        
        if (result == null)
            return null;
        
        return result == null ? null : result.get(sih);
    }
    
    
    
    
    /**
     * Gives the point of the primitive which is orthogonally closest to eye coordinates.
     * 
     * @param eye : where is the objet
     * @return : either <code>null</code> if !isValid() or else, the closest surface element
     */
    public IRvMutableSpatialIndexingRecord getClosestSurfaceElement_raw(Points.Point3d eye) {
        
        if (!isValid())
            return null;
        
        
        // Delegates the orthogonal projection of eye onto the face to the calculator.
        return m_polyParam.getClosestSurfaceElement(eye);
    }
    
    
    
    /**
     * @return the compiled deviation map, or {@code null} if the face is not valid
     */
    public RvDeviationMap calculateDeviationMap(
            List<IRvSpatialIndexingRecord> neighbors,
            Matrices.Mat4d mat_neighbors_to_modelCoords,
            double deviationLimit,
            double deviationPrecision) {
        
        if (!(m_polyParam != null && isValid()))
            return null;
        
        // The precision is narrowed to float for the map, while the limit stays double.
        RvDeviationMap map = new RvDeviationMap(neighbors, m_polyParam, mat_neighbors_to_modelCoords, deviationLimit, (float)deviationPrecision);
        
        // The map is compiled before it is returned, so callers always get a ready map or null.
        map.compile();
    	
    	return map;
    }
    
    
    /**
     * Samples the face at the simulator's voxel size and registers one record per surface element,
     * in data coordinates and tagged with basisCol. An invalid face registers nothing.
     */
    public void simulateToPointCloud(@NotNull RvPointCloudSimulator simulator, Matrices.Mat4d matToData, int basisCol) {
        
        if (!isValid())
            return;
        
        
        final RvCartesianSystem cart = m_polyParam.getCartesian();
        // The face is flat, so the local Z axis serves as one normal shared by every generated
        // record.
        final Vectors.Vector3d normal = cart.axisZ_double();
        final Vectors.Vector3d normalInData = new Vectors.Vector3d(normal);
        // The normal is transformed once, outside the per-element loop.
        if (matToData != null) {
            matToData.transform(normalInData);
        }
        
        Consumer<Points.Point3d> whatToDoForEachSurfaceElement = (surfel) -> {
            // Each element is copied before the in-place transform, so the calculator's own point
            // is left unchanged.
            Points.Point3d coordInData = new Points.Point3d(surfel);
            if (matToData != null) {
                matToData.transform(coordInData);
            }
            IRvMutableSpatialIndexingRecord rec = new IRvMutableSpatialIndexingRecord.Default();
            // Coordinates are narrowed to float when stored in the record.
            rec.set((float)coordInData.x, (float)coordInData.y, (float)coordInData.z, basisCol);
            rec.setNormalPacked(RvNormalTool.normal2defaultNormalPacked(normalInData.x, normalInData.y, normalInData.z, 10));
            simulator.register(rec);
        };
        
        // The element spacing equals the simulator's voxel size, narrowed to float.
        forAllSurfaceElement(whatToDoForEachSurfaceElement, (float)simulator.getVoxelSize());
    }
    
    
    
    
    /**
     * to be updated elsewhere directly (this class only has a getter)
     */
    @Override
    public Set<RvOctreeNode> getModelOctreeNodes() { return m_octreeNodes; }
    
    
    /**
     * The influence region is the face's bounding box with no extra margin.
     */
    @Override
    public RvBoundingBox getBoundingInfluence() { return getBoundingBox(); }
    
    
    /**
     * get first surface element intersected by a ray from eye along dir
     * @param eye : origin of the ray
     * @return : the intersected surface element, or <code>null</code>
     */
    @Override
    public IRvMutableSpatialIndexingRecord getRayCastedSurfaceElement_raw(Points.Point3d eye, Vectors.Vector3d dir, double distanceMaxThreshold) {
    	
    	// No validity check is done here, so the same non-null calculator precondition applies.
    	return m_polyParam.getRayCastedSurfaceElement_raw(eye, dir, false, distanceMaxThreshold);
    }
    
    
    @NotNull
    @Override
    public RvPickPointInfo.UserDataType getUserDataType() {
        return RvPickPointInfo.UserDataType.MESH_FACE;
    }
    

    /**
     * Every face returns the same empty name and the id -1, so faces can only be told apart
     * through getFaceIndex.
     */
    @NotNull
    @Override
    public String getName() { return ""; }

    
    @Override
    public long id() { return -1L; }
}
