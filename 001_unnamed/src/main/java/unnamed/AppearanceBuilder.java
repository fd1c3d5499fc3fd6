/*
 * Gives each appearance a text key and builds an appearance from such a key. buildKey settles the
 * colour from the role first, so the key carries the colour actually shown. build splits the key
 * again and takes the type's and style's attributes from the factory's maps. Both methods must
 * agree on the part order: role, type, style, outline, variant, colour, overlay.
 */
package unnamed;

import java.awt.Color;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TransparencyAttributes;

import geometry.ColorVector;

/**
 * Names an appearance by a key of its parts (role, type, style, outline, variant, colour, overlay)
 * and builds it from the attributes the appearance factory keeps for the types and styles.
 */
final class AppearanceBuilder
{
	/**
	 * Joins the key's parts; build splits on the same character, escaped there because split takes
	 * a regular expression.
	 */
	private static final String SEP = "|";

	static String buildKey(ColorRole role, String typeKey, String styleKey, boolean outline, String variant, Color baseColor,
			ViewSettings viewSettings, boolean overlay, Map<String, TransparencyAttributes> transparencies,
			Map<String, PolygonAttributes> polygons, Map<String, LineAttributes> lines, Map<String, PointAttributes> points,
			Map<String, Material> materials)
	{
		// With no base colour, the factory's default vector stands in, turned into an AWT colour.
		Color base = baseColor != null ? baseColor : AppearanceFactory.toAwtColor(AppearanceFactory.defaultVector);
		ColorVector color;
		// Hovered items always get the hover colour. Other roles other than UNSELECTED get the
		// selection colour only while the view settings are absent or enabled; every other case
		// keeps the base colour.
		if (role == ColorRole.HOVERED)
			color = AppearanceFactory.resolveHoverVector(role, typeKey, base, null);
		else if (role != ColorRole.UNSELECTED && (viewSettings == null || viewSettings.isEnabled()))
			color = AppearanceFactory.resolveSelectedVector(role, typeKey, base, null);
		else
			color = AppearanceFactory.toVector(base);
		// For example, HOVERED, "wall", "dashed", false, a null variant, colour (1.0, 0.5, 0.0)
		// and overlay true give "HOVERED|wall|dashed|false|null|1.0,0.5,0.0|true".
		return String.join(SEP, String.valueOf(role), String.valueOf(typeKey), String.valueOf(styleKey), String.valueOf(outline),
				String.valueOf(variant), color.x + "," + color.y + "," + color.z, String.valueOf(overlay));
	}

	static Appearance build(String key, Map<String, TransparencyAttributes> transparencies, Map<String, PolygonAttributes> polygons,
			Map<String, LineAttributes> lines, Map<String, PointAttributes> points, Map<String, Material> materials,
			LineAttributes lineDefaults, RenderingAttributes renderingDefaults, float bodyWidth, float bodyRadius, float diameter,
			float shininess)
	{
		// The limit -1 keeps trailing empty parts, so all seven indices exist even when the last
		// parts are empty.
		String[] part = key.split("\\|", -1);
		String typeKey = part[1], styleKey = part[2];
		boolean outline = Boolean.parseBoolean(part[3]), overlay = Boolean.parseBoolean(part[6]);
		String[] rgb = part[5].split(",");
		ColorVector color = new ColorVector(Float.parseFloat(rgb[0]), Float.parseFloat(rgb[1]), Float.parseFloat(rgb[2]));

		Appearance a = new Appearance();
		// The type's material is cloned before its colour is set, so the shared material in the
		// map stays unchanged.
		Material material = materials.containsKey(typeKey) ? (Material) materials.get(typeKey).cloneNodeComponent(true)
				: AppearanceFactory.createMaterial(color, shininess);
		AppearanceFactory.applyMaterialColor(material, color);
		a.setMaterial(material);
		a.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.NICEST));
		// The style's line attributes win over the type's, and the type's win over the defaults.
		LineAttributes line = lines.getOrDefault(styleKey, lines.getOrDefault(typeKey, lineDefaults));
		if (line != null)
			a.setLineAttributes((LineAttributes) line.cloneNodeComponent(true));
		if (points.containsKey(typeKey))
			a.setPointAttributes((PointAttributes) points.get(typeKey).cloneNodeComponent(true));
		// Without polygon attributes for the type, outlined shapes are drawn as wireframe with no
		// face culling.
		if (polygons.containsKey(typeKey))
			a.setPolygonAttributes((PolygonAttributes) polygons.get(typeKey).cloneNodeComponent(true));
		else if (outline)
			a.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0));
		if (transparencies.containsKey(typeKey))
			a.setTransparencyAttributes((TransparencyAttributes) transparencies.get(typeKey).cloneNodeComponent(true));
		if (renderingDefaults != null)
		{
			// The defaults are cloned so that overlay appearances can switch off depth testing and
			// draw over the scene without changing the shared defaults.
			RenderingAttributes rendering = (RenderingAttributes) renderingDefaults.cloneNodeComponent(true);
			rendering.setDepthBufferEnable(!overlay);
			a.setRenderingAttributes(rendering);
		}
		return a;
	}

	/** Gives the appearance the colour, in its material and its colouring. */
	static void applyColor(Appearance appearance, Color color)
	{
		ColorVector v = AppearanceFactory.toVector(color);
		if (appearance.getMaterial() != null)
			AppearanceFactory.applyMaterialColor(appearance.getMaterial(), v);
		appearance.setColoringAttributes(new ColoringAttributes(v, ColoringAttributes.NICEST));
	}
}
