package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ExportBundle implements JsonConvertible {

    private static final String countKey;
    private static final String itemsKey;

    private static final String[] keys;


    
    public int getCount() {
        return this.count;
    }

    
    public List<EntryGroup> getItems() {
        return this.items;
    }


    private @NotNull int count;
    private @NotNull List<EntryGroup> items;


    public ExportBundle() {
        this.count = -1;
        this.items = new ArrayList<>();
    }

    public ExportBundle(final int count, final List<EntryGroup> items) {
        this.count = count;
        this.items = items;
    }


    @Override public boolean writeJson(final JsonObjectBuilder root) {

        root.add(keys[3], count);
        final JsonArrayBuilder itemsArr = Json.createArrayBuilder();
        for (final EntryGroup entry : items) {
            final JsonObjectBuilder item2 = Json.createObjectBuilder();
            entry.writeJson(item2);
            itemsArr.add(item2);
        }

        final JsonArray newItems = itemsArr.build();

        root.add(keys[2], newItems);

        return true;
    }

    @Override public boolean readJson(final JsonObject root) {

        count = root.getInt(keys[0]);

        final JsonArray itemsArr = root.getJsonArray(keys[1]);
        items = new ArrayList<>(itemsArr.size());

        for (final JsonObject iobj : itemsArr.getValuesAs(JsonObject.class)) {
            final EntryGroup item = new EntryGroup();
            item.readJson(iobj);
            items.add(item);
        }

        return false;
    }

    // decodes the JSON keys from two packed blocks, each with its own key
    static {
        final String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int index = -1;
        int key = 114;
        boolean secondBlock = false;
        while (true) {
            index++;
            if (packed.isEmpty()) break;
            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            index = -1;
            key = 10;
            secondBlock = true;
        }
        keys = decoded;
        countKey = keys[0];
        itemsKey = keys[1];
    }
}
