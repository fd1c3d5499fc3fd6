/*
 * Checks that the curve analysis of a bar reports, in the bar's comments, the vertex range of its
 * bent part and the radius of the bend.
 */
package algo.detection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import object.obj3d.volumes.RvGenericTubeItem;
import tuples.Points.Point3d;

class RvAlgoFerraillageTest
{
	@Test
	void findsTheCircularPortionOfABar()
	{
		// a bar: 1 m straight along X (vertices 0 to 4), then a quarter turn of radius 0.5 m (vertices 4 to 10)
		List<Point3d> vertices = new ArrayList<>();
		for (int i = 0; i <= 4; i++)
			vertices.add(new Point3d(i * 0.25, 0, 0));
		// Each step turns 15 degrees (PI / 12), so six steps make the 90 degree arc centred at (1,
		// 0.5, 0) that starts at vertex 4, (1, 0, 0), and ends at (1.5, 0.5, 0).
		for (int i = 1; i <= 6; i++)
			vertices.add(new Point3d(1 + 0.5 * Math.sin(i * Math.PI / 12), 0.5 - 0.5 * Math.cos(i * Math.PI / 12), 0));
		RvGenericTubeItem bar = new RvGenericTubeItem(null, null);
		bar.setWithElbows_DUM(false);
		bar.setGeometry_DUM(vertices, 0.01);
		RvAlgoFerraillage.POC_EIFFAGE_ANALYZE_CURVE(bar, 0.01);
		// The last comment line must name vertices 4 to 10 and the 0.5 radius, and the full
		// comments serve as the failure message.
		assertTrue(bar.getComments().endsWith("De 4 à 10 : 0.5\n"), bar.getComments());
	}
}
