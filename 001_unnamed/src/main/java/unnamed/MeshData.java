package unnamed;

import geometry.Point32;
import geometry.Vector32;

import java.util.Map;

import javafx.util.Pair;

public class MeshData
{
	// contains all unique vertex coordinates, indexed by coordinate string
	public PropertyMap vertices = new PropertyMap();
	
	// contains all unique normal coordinates, indexed by coordinate string
	public PropertyMap normals = new PropertyMap();

	public String label = null;
	
	public int offsetX;
	public int offsetY;
	
	public int countX;
	public int countY;
	public int countZ;
	
	public String source;
	
	public int flags;
	
	public int indexA = -1;
	public int indexB = -1;



	/**
	 * Build this mesh data into the array of unique vertex points and an array
	 * of corresponding surface normals. Vertex and normal coordinates are
	 * assumed to be 3D Space.
	 * @return a pair of arrays of points and normals
	 */
	public Pair<Point32[], Vector32[]> buildGeometry() {
		
		// should have at least 3 vertices for a valid mesh
		if (vertices == null || vertices.size() < 3) {
			return null;
		}
		
		// create the vertex points array
		Point32[] v = new Point32[vertices.size()];
		for (int i = 0; i < vertices.size(); i++) {
			v[i] = new Point32();
		}
		for (Map.Entry e : vertices.entrySet()) {
			// get the key and value
			String key = (String) e.getKey();
			int index = (Integer) e.getValue();
			// decode and set the index value
			String[]nums = key.split("#");
			double x = Double.parseDouble(nums[0].trim());
			double y = Double.parseDouble(nums[1].trim());
			double z = Double.parseDouble(nums[2].trim());
			v[index] = new Point32(x, y, z);
		}
		
		// create the normals array
		Vector32[] vn = null;
		if (normals != null) {
			vn = new Vector32[normals.size()];
			for (int i = 0; i < normals.size(); i++) {
				vn[i] = new Vector32();
			}
			for (Map.Entry e : normals.entrySet()) {
				// get the key and value
				String key = (String) e.getKey();
				int index = (Integer) e.getValue();
				// decode and set the index value
				String[]nums = key.split("#");
				float x = Float.parseFloat(nums[0].trim());
				float y = Float.parseFloat(nums[1].trim());
				float z = Float.parseFloat(nums[2].trim());
				// a zero normal fails the whole operation
				if (x == 0 && y == 0 && z == 0) {
					return null;
				}
				Vector32 n = new Vector32(Float.parseFloat(nums[0].trim()), Float.parseFloat(nums[1].trim()), Float.parseFloat(nums[2].trim()));
				n.normalize();
				vn[index] = n;
			}
		}
		
		return new Pair<Point32[],Vector32[]>(v, vn);
	}
	
}
