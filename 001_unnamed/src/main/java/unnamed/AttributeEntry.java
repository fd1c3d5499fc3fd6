package unnamed;

import geometry.Matrix4;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * One stored transform of an {@link EntryGroup}: its matrix, whether it is shown, and whether it was applied to
 * the item and still matches the item's placement.
 */
public class AttributeEntry implements JsonConvertible {

    private static final String MATRIX = "matrix", CHECKED = "checked", VALID = "valid";

    private Matrix4 matrix;
    private Matrix4 value;
    private boolean checked = true;
    private boolean valid;

    public Matrix4 getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix4 matrix) {
        this.matrix = matrix;
        valid = false;
    }

    /** Sets the placement the item has with this entry. */
    public void setValue(Matrix4 value) {
        this.value = value;
    }

    public void setChecked(Boolean checked) {
        this.checked = Boolean.TRUE.equals(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /** @return the value of the check column */
    public Boolean getDisplayValue() {
        return checked;
    }

    /** @return whether the entry holds a matrix */
    public boolean isEditable() {
        return matrix != null;
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks the entry as applied to the item. */
    public void apply() {
        valid = matrix != null;
    }

    /** Keeps the entry valid only while the item has a placement for it. */
    public void update() {
        valid = valid && value != null;
    }

    @Override
    public boolean writeJson(JsonObjectBuilder builder) {
        if (matrix != null) {
            JsonArrayBuilder values = Json.createArrayBuilder();
            for (int i = 0; i < 16; i++) values.add(matrix.getElement(i / 4, i % 4));
            builder.add(MATRIX, values);
        }
        builder.add(CHECKED, checked).add(VALID, valid);
        return true;
    }

    @Override
    public boolean readJson(JsonObject json) {
        JsonArray values = json.getJsonArray(MATRIX);
        if (values != null) {
            matrix = new Matrix4();
            for (int i = 0; i < 16; i++) matrix.setElement(i / 4, i % 4, (float) values.getJsonNumber(i).doubleValue());
        }
        checked = json.getBoolean(CHECKED, true);
        valid = json.getBoolean(VALID, false);
        return true;
    }
}
