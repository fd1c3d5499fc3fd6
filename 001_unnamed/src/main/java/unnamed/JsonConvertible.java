package unnamed;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/** An object that writes itself to and reads itself from a JSON object. */
public interface JsonConvertible {

	/** @return whether the object was written */
	boolean writeJson(JsonObjectBuilder builder);

	/** @return whether the object was read */
	boolean readJson(JsonObject json);
}
