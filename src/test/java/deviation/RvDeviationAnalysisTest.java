/*
 * Runs RvDeviationAnalysis of a one-face slab mesh against a synthetic scan. The scan is a point
 * grid indexed as an octree in the temp folder. The checks cover the maximum deviation, the share
 * of deviant points, the share of the face beyond the outer limit, and the outcome state chosen
 * from these. Settings3.epsilon is a static field shared with the code under test, so it is saved,
 * set to 0.05 before each test and restored afterwards.
 */
package deviation;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.project.RvProject;
import tuples.Points.Point3d;
import unnamed.Settings3;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;
import util.indexation.RvOctreeSpatialIndexingHelper;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;
import util.pointcloud.RvUtilPointCloud;

class RvDeviationAnalysisTest
{
	@TempDir
	Path dir;
	private float precision;

	@BeforeEach
	void coarseMaps()
	{
		// Keeps the global value so restore can put it back; otherwise the coarse 0.05 would carry
		// over into every later test.
		precision = Settings3.epsilon;
		Settings3.epsilon = 0.05f;
	}

	@AfterEach
	void restore()
	{
		Settings3.epsilon = precision;
	}

	/** Analyses a 1 m square slab against the scan of it whose height at (x, y) the function gives. */
	private RvDeviationAnalysis analyse(DoubleBinaryOperator height) throws Exception
	{
		return analyse(height, 50);
	}

	/** The same, with a scan that reaches x = columns * 2 cm only. */
	private RvDeviationAnalysis analyse(DoubleBinaryOperator height, int columns) throws Exception
	{
		// Builds a grid of (columns + 1) x 51 points spaced 2 cm apart, with z from the height
		// function. With the default 50 columns that is 51 x 51 = 2601 points spanning 0 to 1 m in
		// x and y.
		List<IRvSpatialIndexingRecord> cloud = new ArrayList<>();
		for (int i = 0; i <= columns; i++)
			for (int j = 0; j <= 50; j++)
				cloud.add(new SimpleCoord3D(i * 0.02, j * 0.02, height.applyAsDouble(i * 0.02, j * 0.02)));
		RvProject project = new RvProject("site", "1", dir);
		// The octree is written to sioc, with ws passed as the working folder; the helper below
		// opens it under the name scan with extension .oc.
		assertTrue(RvUtilPointCloud.createOctreeFromPoints(dir.resolve("ws"), cloud, dir.resolve("sioc")));
		RvOctreeSpatialIndexingHelper sih = new RvOctreeSpatialIndexingHelper(project, dir.resolve("sioc"), "scan", ".oc", true);
		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh("slab");
		// Four corners in the z = 0 plane, indexed 0 to 3 in order by one quad face.
		mesh.tabVerticesLocal = new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0)};
		RvIndexedFace face = new RvIndexedFace();
		for (int i = 0; i < 4; i++)
			face.addVertexIndex(i);
		RvIndexedGroup group = new RvIndexedGroup("faces");
		group.addFace(face);
		mesh.indexedGroups.add(group);
		return new RvDeviationAnalysis(mesh, project, sih);
	}

	@Test
	void findsTheDistancesOfTheScanFromTheMeshAndTooManyDeviants() throws Exception
	{
		// left half 1 cm above the slab (within the 1 cm tolerance), right half 2 cm below it
		RvDeviationAnalysis analysis = analyse((x, y) -> x < 0.5 ? 0.01 : -0.02);
		// One map, because the mesh has a single face.
		assertEquals(1, analysis.getMaps().size());
		// 0.02 is the larger of the two offsets, 1 cm on the left and 2 cm on the right.
		assertEquals(0.02, analysis.getMaxDeviation(), 1e-4);
		// x < 0.5 holds for columns 0 to 24 (x up to 0.48), so 26 of the 51 columns lie 2 cm
		// below. That is a ratio of about 0.51, inside the 0.1 delta.
		assertEquals(0.5, analysis.getDeviantRatio(), 0.1);
		assertEquals(Settings3.STATE_TWO, analysis.getOutcome());
	}

	@Test
	void acceptsAScanWithinTheTolerance() throws Exception
	{
		// A uniform 4 mm offset gives a maximum of 0.004, no share beyond the outer limit, and
		// STATE_FOUR.
		RvDeviationAnalysis analysis = analyse((x, y) -> 0.004);
		assertEquals(0.004, analysis.getMaxDeviation(), 1e-4);
		assertEquals(0, analysis.getOuterLimitRatio(), 1e-9);
		assertEquals(Settings3.STATE_FOUR, analysis.getOutcome());
	}

	@Test
	void findsAMeshMostlyBeyondTheScan() throws Exception
	{
		// the scan covers the first fifth of the slab only
		RvDeviationAnalysis analysis = analyse((x, y) -> 0, 10);
		assertTrue(analysis.getOuterLimitRatio() > 0.5, "share of the slab with no point: " + analysis.getOuterLimitRatio());
		assertEquals(Settings3.STATE_THREE, analysis.getOutcome());
	}

	@Test
	void findsAMeshOutsideThePointCloud() throws Exception
	{
		// the scan lies 2 m above the slab, beyond the 0.5 m limit
		RvDeviationAnalysis analysis = analyse((x, y) -> 2);
		// Every part of the face lies beyond the limit, so the ratio is exactly 1 and the outcome
		// is STATE_ONE.
		assertEquals(1, analysis.getOuterLimitRatio(), 1e-9);
		assertEquals(Settings3.STATE_ONE, analysis.getOutcome());
	}
}
