package unnamed;

import java.nio.file.Path;
import java.util.List;

import geometry.Point32;

/** The kinds of value a property field holds, each with the type of its values. */
public enum FieldKind {
	STRING(String.class), STRING_LOG(String.class), HYPERPATH(String.class), INTEGER(Integer.class),
	MOUSE_BUTTON(Integer.class), BOOLEAN(Boolean.class), SCALE(Double.class), LENGTH(Double.class),
	ANGLE(Double.class), ENUMERATION(Enum.class), GENERIC_LIST(List.class), PATH(Path.class),
	FOLDER_PATH(Path.class), POSITION3(Point32.class), BUTTON(Object.class);

	private final Class<?> type;

	FieldKind(Class<?> type) {
		this.type = type;
	}

	/** Whether {@code value} is a value of this kind. */
	public boolean accepts(Object value) {
		return type.isInstance(value);
	}
}
