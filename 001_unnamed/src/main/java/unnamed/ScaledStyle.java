package unnamed;

public class ScaledStyle extends BaseNode {

    public double scaleX;
    public double scaleY;
    public double scaleZ;
    public double scaleW;
    private static final String[] strings;
    
    public ScaledStyle() {
        super(strings[4]);
    }
    
    @Override
    protected AudioSettings createModel(final boolean flag, final Application eventBus, final App app, final boolean finish, final boolean extraFlag) {
        final OrientedBoxShape orientedBoxShape = new OrientedBoxShape(eventBus, app);
        orientedBoxShape.setName(super.name, false);
        final PropertyMap propertyMap = orientedBoxShape.getPropertyMap();
        propertyMap.put("", (this.transform.m00 + " " + this.transform.m10 + " " + this.transform.m20));
        propertyMap.put("", (this.transform.m01 + " " + this.transform.m11 + " " + this.transform.m21));
        propertyMap.put(ScaledStyle.strings[0], (this.transform.m03 + " " + this.transform.m13 + " " + this.transform.m23));
        propertyMap.put(ScaledStyle.strings[3], String.valueOf(this.scaleX));
        propertyMap.put(ScaledStyle.strings[2], String.valueOf(this.scaleY));
        propertyMap.put(ScaledStyle.strings[1], String.valueOf(this.scaleZ));
        propertyMap.put(ScaledStyle.strings[5], String.valueOf(this.scaleW));
        orientedBoxShape.setAttributes(super.attributes, false);
        orientedBoxShape.setOptions(super.options);
        NodeUtil.applyAttributes(orientedBoxShape, super.attributes);
        if (finish) {
            orientedBoxShape.finish();
        }
        return orientedBoxShape;
    }
    
    static {
        final String[] decoded = new String[6];
        int count = 0;
        // each chunk holds XOR-encoded entries, each one prefixed by its length except the first
        final String[] chunks = { "", "" };
        final char[] firstLengths = { '\u0006', '\n' };
        final int[] keys = { 67, 68 };
        final int[] table = { 81, 66, 98, 19, 109, 78, 95 };
        for (int chunk = 0; chunk < chunks.length; chunk++) {
            final String data = chunks[chunk];
            int length = firstLengths[chunk];
            int pos = 0;
            while (true) {
                if (data.isEmpty()) break;
                final char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] ^= keys[chunk] ^ table[k % 7];
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                length = data.charAt(pos++);
            }
        }
        strings = decoded;
    }
}
