package unnamed;

/**
 * The columns of the point table of the point edit dialog, in their order, and the mode that dialog runs in.
 */
public enum PointColumns {
	activeColumn, publicColumn, idColumn, nameColumn, XColumn, YColumn, ZColumn, inDataSysColumn, commentColumn,
	editModeColumn;

	/** @return the column's index in the table model */
	public int getIndex() {
		return ordinal();
	}

	/** @return the point's value in this column */
	public Object valueOf(ItemEntry point) {
		return switch (this) {
		case activeColumn -> point.isActive();
		case publicColumn -> point.isPublic();
		case idColumn -> point.getId();
		case nameColumn -> point.getName();
		case XColumn -> point.getX();
		case YColumn -> point.getY();
		case ZColumn -> point.getZ();
		case inDataSysColumn -> point.isInDataSystem();
		case commentColumn -> point.getComment();
		case editModeColumn -> point.isEditable();
		};
	}

	/** Sets the point's value in this column; the id and the edit mode are not set from the table. */
	public void apply(ItemEntry point, Object value) {
		switch (this) {
		case activeColumn -> point.setActive((Boolean) value);
		case publicColumn -> point.setPublic((Boolean) value);
		case nameColumn -> point.setName((String) value);
		case XColumn -> point.setPosition(((Number) value).doubleValue(), point.getY(), point.getZ());
		case YColumn -> point.setPosition(point.getX(), ((Number) value).doubleValue(), point.getZ());
		case ZColumn -> point.setPosition(point.getX(), point.getY(), ((Number) value).doubleValue());
		case inDataSysColumn -> point.setInDataSystem((Boolean) value);
		case commentColumn -> point.setComment((String) value);
		default -> {
		}
		}
	}

	/** @return the class of the column's values */
	public Class<?> getType() {
		return switch (this) {
		case activeColumn, publicColumn, inDataSysColumn, editModeColumn -> Boolean.class;
		case idColumn -> Long.class;
		case XColumn, YColumn, ZColumn -> Double.class;
		default -> String.class;
		};
	}

	/** @return the mode the point edit dialog runs in; none, so each point is read as it comes */
	public static String getMode() {
		return null;
	}
}
