/*
 * Wraps a Java 3D Shape3D of points in a BranchGroup and drives how it looks through shader
 * uniforms and parameters set on one ShaderAppearance per instance. The constructors build that
 * appearance and the shape and register the per-instance shader parameters, then load geometry
 * from a PointBuffer, or from a list through applyList and setContent. Point size and antialiasing
 * live in one static PointAttributes that every appearance made by createAppearance points to, so
 * the static setters change all clouds at once. Uniform names are looked up by index in
 * stringTable, which the static initializer fills before it sets the key constants, the attributes
 * and the shader factory.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import geometry.Dimension2;
import geometry.Vec32;
import geometry.Vec4;
import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

public class PointCloud extends BranchGroup
{
    private static final float defaultPointSize = 1.f;
    private static final boolean defaultAntialiasing = false;
    protected static final PointAttributes idlePointAttributes;
    protected static final PointAttributes dimPointAttributes;
    protected static final PointAttributes brightPointAttributes;
    /**
     * Shared by every appearance built in createAppearance, so changing its size or antialiasing
     * affects all instances.
     */
    protected static final PointAttributes pointAttributes;
    protected static final double inversePi = 0.31830987334251404;
    private static final String nameKey;
    private static final String idKey;
    public static final String settingKey;
    @NotImplemented
    @Deprecated
    public static final String deprecatedKey;
    @NotImplemented
    @Deprecated
    public static final String legacyKey;
    public static final String optionKey;
    public static final String propertyKey;
    public static final String parameterKey;

    /**
     * Runs as a field initializer before any constructor body, so the appearance already exists
     * when the constructor registers parameters on it.
     */
    private ShaderAppearance appearance = createAppearance();
    private int pointCount = 0;
    
    public int getPointCount() {
		return pointCount;
	}

    private Bounds2 source = null;
    private Shape3D shape;
    private ScheduledFuture<?> refreshTask;
    
    private boolean highlighted;
    
    private ShaderParameter sizeAttr;
    /**
     * Last accepted position as a Vec4 with w = 0, or null after a reset; updatePosition compares
     * new positions against its y value.
     */
    private Vec4 lastPosition;
    
    /**
     * Keeps the flag in Java and mirrors it to the shader as 1 or 0, since the uniform takes a
     * float.
     */
    public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;

		shaderFactory.setUniform(appearance, stringTable[23], this.highlighted?1.f:0.f);
	}
    
    public boolean isHighlighted() {		
		return highlighted;
	}

    public Bounds2 getSource()
    {
        return source;
    }


    /**
     * After detaching, cancels any pending refresh task; passing false lets a refresh that is
     * already running finish.
     */
    @Override
    public void detach()
    {
        super.detach();
        
        if(refreshTask != null)
        	refreshTask.cancel(false);
    }

    /**
     * Every appearance gets the same static pointAttributes object rather than its own copy.
     */
    private static ShaderAppearance createAppearance()
    {
        final ShaderAppearance appearance = shaderFactory.createAppearance((Canvas3D) null);

        appearance.setPointAttributes(pointAttributes);

        return appearance;
    }

    public PointCloud()
    {
    	setPickable(false);
        setCapability(17);
        
        setUserData(stringTable[9]);
        
        // Each parameter is bound to this instance's appearance, so setAttributes, setScale and
        // setSize later change only this cloud.
        sizeAttr = shaderFactory.createParameter(appearance, stringTable[25], Float.class);
		colorAttr = shaderFactory.createParameter(appearance, stringTable[35], Dimension2.class);
		alphaAttr = shaderFactory.createParameter(appearance, stringTable[0], Float.class);
		intensityAttr = shaderFactory.createParameter(appearance, stringTable[31], Float.class);
		emissiveAttr = shaderFactory.createParameter(appearance, stringTable[36], Float.class);
		shininessAttr = shaderFactory.createParameter(appearance, stringTable[5], Float.class);
		indexAttr = shaderFactory.createParameter(appearance, stringTable[3], Integer.class);
		scaleAttr = shaderFactory.createParameter(appearance, stringTable[29], Float.class);
		
        // Three uniforms start at 1 so the shader begins from neutral values before any setter
        // runs.
        shaderFactory.setUniform(appearance, stringTable[10], 1.f);
        shaderFactory.setUniform(appearance, stringTable[20], 1.f);
        shaderFactory.setUniform(appearance, stringTable[18], 1.f);
        
        shape = new Shape3D();
        shape.setCapability(13);
        shape.setCapability(15);
        shape.setAppearance(appearance);
        
        RuntimeFlags.get();

        // The shape is added as a child only after its capabilities and appearance are set.
        addChild(shape);
        
        if(Environment.current() != null)
        	RuntimeFlags.set(new String[5]);
    }
    
    /**
     * Pushes a new position only when it is null or strictly higher in y than the last one, and
     * returns whether it was higher. Example: last y = 2, new y = 3, so the uniforms are set, 3 is
     * stored and true is returned; a new y of 1 changes nothing and returns false. A null position
     * resets the uniforms to a zero vector with flag 0, clears lastPosition and returns false.
     */
    public boolean updatePosition(Vec32 newPosition) {
		boolean isAbove = isAbove(newPosition, lastPosition);
		
		if(newPosition == null || isAbove)
		{
			Vec4 newp = newPosition == null ? new Vec4() : new Vec4(newPosition.x, newPosition.y, newPosition.z, 0);
			
			boolean isOrigin = newPosition == null;
			
			shaderFactory.setUniform(appearance, stringTable[26], isOrigin ? 0.f : 1.f);
			shaderFactory.setUniform(appearance, stringTable[34], newp);
			lastPosition = newPosition != null ? newp : null;
		}
		
		return isAbove;
	}

    /**
     * True for any non-null position when no previous one is stored; equal y values count as not
     * above.
     */
    private static boolean isAbove(Vec32 newPosition, Vec4 previousPosition) {
		return (newPosition != null) && (previousPosition == null || newPosition.getY() > previousPosition.getY());
	}

    public PointCloud(PointBuffer pointsBuffer, boolean highlighted)
    {
    	this();

    	// Assigns the field directly, so unlike setHighlighted this does not update the shader
    	// uniform.
    	this.highlighted = highlighted;
        source = new Bounds2();
        // A null buffer leaves source as empty bounds, and setContent then sets pointCount to 0.
        if(pointsBuffer != null)
    		source.include(pointsBuffer.extent);
        
        setContent(pointsBuffer);
        setSelectable(false);
    }  
    
    /**
     * Re-applies this instance's appearance in case setAppearance replaced it. The geometry is
     * swapped only when it is a different object, and a buffer without geometry keeps the old
     * shape geometry and user data.
     */
    public void setContent(PointBuffer pointsBuffer) {
        String name = pointsBuffer != null?pointsBuffer.getName():null;
    	pointCount = pointsBuffer != null? pointsBuffer.pointCount:0;
        
    	shape.setAppearance(appearance);
    	Geometry geometry = pointsBuffer != null?pointsBuffer.geometry:null;
        if(geometry != null) {
            if(shape.getGeometry() != geometry)
            	shape.setGeometry(geometry);
            shape.setUserData(name);
        }
    }
    
    public PointCloud(List<PageUtil> points, Calculator iterator)
    {
        this();

        source = new Bounds2();
        if(points != null && !points.isEmpty())
        {
            source.includeAll(points);
            applyList(points, iterator);
        }
    }

    /**
     * Builds a PointBuffer from the list and applies it only if isValid reports success; an
     * invalid buffer leaves the current content untouched.
     */
    private void applyList(List<PageUtil> points, Calculator iterator)
    {
        if(MatrixPool.isNullOrEmpty(points))
            return;
        
        PointBuffer pointsBuffer = new PointBuffer(points.stream(), points.size(), new float[] { }, false, false, 10);
        
        if(pointsBuffer.isValid()) {
        	setContent(pointsBuffer);
        }
    }

    public void setAppearance(Appearance appearance)
    {
        if(shape != null)
        	shape.setAppearance(appearance);
    }

    /**
     * Takes the point size from the application but keeps the current antialiasing setting.
     */
    public static void applyState(Application application)
    {
        final boolean antialiasing = pointAttributes.getPointAntialiasingEnable();
        setPointState(application.getPointSize(), antialiasing);
    }

    public static void setPointState(float size, boolean antialiasing)
    {
        setPointSize(size);
        setPointAntialiasing(antialiasing);
    }

    public static void setPointSize(float size)
    {
        pointAttributes.setPointSize(size);
    }

    public static void setPointAntialiasing(boolean antialiasing)
    {
        pointAttributes.setPointAntialiasingEnable(antialiasing);
    }

    public void updateState(float pointSize, boolean antialiasing, double renderQuality, Vec32 clippingCenter, PropertyMap clippingStyle)
    {
    }

    public static boolean isPointAntialiasing()
    {
        return pointAttributes.getPointAntialiasingEnable();
    }

    public static PointAttributes getPointAttributes()
    {
        return pointAttributes;
    }
    
    private ShaderParameter colorAttr;    
    private ShaderParameter alphaAttr;    
    private ShaderParameter intensityAttr;    
    private ShaderParameter emissiveAttr;    
    private ShaderParameter shininessAttr;
    private ShaderParameter indexAttr;
    
	/**
	 * Writes each value to its own shader parameter; transparency goes to the alpha parameter.
	 */
	public void setAttributes(Dimension2 color, float intensity, float transparency, float emissive, float shininess, int id) {
		colorAttr.set(color);
		intensityAttr.set(intensity);
		alphaAttr.set(transparency);
		emissiveAttr.set(emissive);
		shininessAttr.set(shininess);
		indexAttr.set(id);
	}
	
	private ShaderParameter scaleAttr;
	public void setScale(double scale) {
		// Narrows the scale to float because the parameter was created with Float.class.
		scaleAttr.set((float)scale);
	}
	
	
	/**
	 * Creates the size parameter only if none exists yet, then sets it.
	 */
	public void setSize(float value) {
		if(sizeAttr == null)
			sizeAttr = shaderFactory.createParameter(appearance, stringTable[24], Float.class);
		
		sizeAttr.set(value);
	}
	
	/**
	 * When enable is true, sets the enable flag, normal, center, distance and index from style. It
	 * returns there only if RuntimeFlags.get() gives null; otherwise it goes on to write the
	 * defaults, which use other table entries. When enable is false, only the defaults are
	 * written.
	 */
	public void setStyle(boolean enable, ClipStyle style) {	
		String[] currentStringTable = RuntimeFlags.get();
		if(enable)
		{
			shaderFactory.setUniform(appearance, stringTable[33], 1.f);
			shaderFactory.setUniform(appearance, stringTable[11], style.getNormal());
			shaderFactory.setUniform(appearance, stringTable[21], style.getCenter());
			shaderFactory.setUniform(appearance, stringTable[13], ShaderFactory.toUniform(style.getDistance()));
			shaderFactory.setUniform(appearance, stringTable[16], style.getIndex());
			if(currentStringTable == null)
				return;
		}
		shaderFactory.setUniform(appearance, stringTable[14], 0f);
		shaderFactory.setUniform(appearance, stringTable[37], ClipStyle.DEFAULT_NORMAL);
		shaderFactory.setUniform(appearance, stringTable[1], ClipStyle.DEFAULT_CENTER);
		shaderFactory.setUniform(appearance, stringTable[4], ShaderFactory.DEFAULT_UNIFORM);
		shaderFactory.setUniform(appearance, stringTable[15], 0);
	}
	
	/**
	 * Asks the shader factory to push this appearance's pending uniform changes.
	 */
	public void refresh()
	{
		shaderFactory.update(appearance);
	}
	
	public void setFocused(boolean value)
	{
		shaderFactory.setUniform(appearance, stringTable[2], value?1f:0f);
	}
	
	public void setSelectable(boolean value) {		
		shaderFactory.setUniform(appearance, stringTable[6], value);
	}
	
	private static ShaderFactory shaderFactory;
    
    private static final String[] stringTable;
    /**
     * Order matters here: stringTable must be filled before the key constants read from it, and
     * pointAttributes must exist before the listener or any instance uses it.
     */
    static
    {
    	String[] table = new String[38];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = 6;
        int position = -1;
        
decode:
        while(true)
        {
        	int key = 31;
        	position++;
        	if (data.isEmpty()) break;
        	// Each part is partLength characters starting at position; the character after a part
        	// gives the length of the next one.
        	String part = data.substring(position, position + partLength);
        	int stage = -1;
        	while(true)
        	{
        		char[] chars = part.toCharArray();
        		int charIndex = 0;
        		// each character is XORed with the segment key and a mask cycling over seven values
        		do
        		{
        			int mask;
        			switch(charIndex % 7)
        			{
        				case 0:
        					mask = 110;
        					break;
        				case 1:
        					mask = 32;
        					break;
        				case 2:
        					mask = 110;
        					break;
        				case 3:
        					mask = 45;
        					break;
        				case 4:
        					mask = 24;
        					break;
        				case 5:
        					mask = 41;
        					break;
        				default:
        					mask = 7;
        					break;
        			}
        			// Each character is XORed with the segment key combined with the mask for its
        			// index modulo 7.
        			chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
        			charIndex++;
        		}
        		while(charIndex < chars.length);
        		
        		// Interning makes equal decoded names share one String instance.
        		String decoded = new String(chars).intern();
        		switch(stage)
        		{
        			case 0:
        				table[count++] = decoded;
        				if((position += partLength) < dataLength)
        				{
        					partLength = data.charAt(position);
        					break;
        				}
        				break decode;
        			default:
        				table[count++] = decoded;
        				if((position += partLength) < dataLength)
        				{
        					partLength = data.charAt(position);
        					continue decode;
        				}
        				// switch to the second encoded segment
        				data = "";
        				dataLength = "".length();
        				partLength = 19;
        				position = -1;
        				break;
        		}
        		key = 18;
        		position++;
        		part = data.substring(position, position + partLength);
        		stage = 0;
        	}
        }
        
        stringTable = table;
        
        nameKey = stringTable[19];
        idKey = stringTable[8];
        settingKey = stringTable[12];
        deprecatedKey = stringTable[32];
        legacyKey = stringTable[7];
        optionKey = stringTable[22];
        propertyKey = stringTable[27];
        parameterKey = stringTable[17];

        idlePointAttributes = new PointAttributes(defaultPointSize, defaultAntialiasing);
        dimPointAttributes = new PointAttributes(defaultPointSize, defaultAntialiasing);
        brightPointAttributes = new PointAttributes(defaultPointSize, defaultAntialiasing);
        pointAttributes = new PointAttributes(defaultPointSize, defaultAntialiasing);
        
        // Capabilities are enabled so that the point size and antialiasing setters can change this
        // object after it is in use.
        pointAttributes.setCapability(1);
        pointAttributes.setCapability(3);
        
        // Registers applyState so that Application changes push the point size into the shared
        // attributes.
        Application.addListener((Consumer<Application>) PointCloud::applyState, new NamedValue(stringTable[30]));
        
        shaderFactory = ShaderFactory.forName(stringTable[28]);
    }
}
