package unnamed;

public class TransformInspector extends BaseInspector {

    public TransformInspector() {
        super(strings[2]);
    }

    @Override
    protected GroupItem2 createInspector(boolean mini, Application app, Project project, boolean addToSearch, boolean isSearch) {
        OutlineShape s = new OutlineShape(app, project);
        s.setName(name, false);
        PropertyMap map = s.getProperties();

        map.put((Object) "", (Object) (transform.m00 + " " + transform.m10 + " " + transform.m20));
        map.put((Object) "", (Object) (transform.m01 + " " + transform.m11 + " " + transform.m21));
        map.put((Object) strings[5], (Object) (transform.m03 + " " + transform.m13 + " " + transform.m23));

        map.put((Object) strings[3], (Object) String.valueOf(pivotX));
        map.put((Object) strings[1], (Object) String.valueOf(pivotY));
        map.put((Object) strings[4], (Object) String.valueOf(scaleX));
        map.put((Object) strings[0], (Object) String.valueOf(scaleY));

        s.addAttributes(attributes, false);
        s.addOptions(options);


        DialogHelper.bind(s, attributes);
        if (addToSearch) {
            s.addToSearch();
        }
        return s;
    }

    public double pivotX, pivotY;
    public double scaleX, scaleY;

    // ---------------------------------------------------------------------
    // Encoded string table
    // ---------------------------------------------------------------------

    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 27;
        boolean secondBlock = false;

        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondBlock) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000b';
                position = -1;
                key = 68;
                secondBlock = true;
            } else {
                break;
            }
        }

        strings = decoded;
    }
}
