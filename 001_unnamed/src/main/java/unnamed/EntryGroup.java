package unnamed;

import geometry.Matrix4;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * The stored transform entries of one item of the project (edited by {@link AttributeTableDialog}): the item, the
 * properties it had when they were stored, the correction matrix of its group and the entries.
 */
public class EntryGroup implements JsonConvertible {

    private static final String ROWS = "rows";

    private ChangeEvent2 document;
    private PropertyMap properties;
    private Matrix4 matrix;
    private Bond bond;
    private final List<AttributeEntry> rows = new ArrayList<>();

    public ChangeEvent2 getDocument() { return document; }
    public void setDocument(ChangeEvent2 document) { this.document = document; }
    public PropertyMap getProperties() { return properties; }
    public void setProperties(PropertyMap properties) { this.properties = properties; }
    public void setMatrix(Matrix4 matrix) { this.matrix = matrix; }

    /** @return the day of the schedule the entries are shown on, or null */
    public Bond getBond() { return bond; }
    public Object getKey() { return bond; }

    public List<AttributeEntry> getRows() { return rows; }
    public int size() { return rows.size(); }
    public void addRow(AttributeEntry entry) { rows.add(entry); }
    public void insertRow(int index, AttributeEntry entry) { rows.add(Math.max(0, Math.min(index, rows.size())), entry); }

    public void removeRow(int index) {
        if (index >= 0 && index < rows.size()) rows.remove(index);
    }

    /** @return the entry at the index, or null when there is none (no row selected) */
    public AttributeEntry rowAt(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    public void restoreRows(List<AttributeEntry> backup) {
        rows.clear();
        rows.addAll(backup);
    }

    /** @return the position the entry at the index places the item at, as text ("" without a matrix) */
    public String nameAt(int index) {
        AttributeEntry entry = rowAt(index);
        Matrix4 m = entry != null ? entry.getMatrix() : null;
        return m == null ? "" : String.format("%.3f  %.3f  %.3f", m.m03, m.m13, m.m23);
    }

    /** Lists the shown entries over the view, the selected one highlighted. */
    public void paint(Graphics2D g, ViewMode2 mode, Bundle bundle, int selectedRow) {
        int y = 20;
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).isChecked()) continue;
            g.setColor(i == selectedRow ? Color.ORANGE : Color.WHITE);
            g.drawString((i + 1) + ": " + nameAt(i), 10, y);
            y += 16;
        }
    }

    @Override
    public boolean writeJson(JsonObjectBuilder builder) {
        JsonArrayBuilder array = Json.createArrayBuilder();
        for (AttributeEntry entry : rows) {
            JsonObjectBuilder item = Json.createObjectBuilder();
            entry.writeJson(item);
            array.add(item);
        }
        builder.add(ROWS, array);
        return true;
    }

    @Override
    public boolean readJson(JsonObject json) {
        rows.clear();
        for (JsonObject item : json.getJsonArray(ROWS).getValuesAs(JsonObject.class)) {
            AttributeEntry entry = new AttributeEntry();
            entry.readJson(item);
            rows.add(entry);
        }
        return true;
    }
}
