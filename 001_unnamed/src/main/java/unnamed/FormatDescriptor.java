package unnamed;

/**
 * A coordinate system described by the user: a frame of its own or that of the system it is based on, and the
 * unit its coordinates are given in (none: metres).
 */
public class FormatDescriptor extends FileFormat {

	private final FormatKind kind;
	private final LengthUnit unit;

	public FormatDescriptor(FileFormat base, ConfigKey config, FormatKind kind, String name, LengthUnit unit) {
		super(name, config != null || base == null ? config : base.getConfig());
		this.kind = kind;
		this.unit = unit == null ? LengthUnit.METRE : unit;
	}

	public LengthUnit getUnit() {
		return unit;
	}

	private boolean trashed;

	/** Whether the system was moved to the trash. */
	public boolean isTrashed() {
		return trashed;
	}

	public void setTrashed(boolean trashed) {
		this.trashed = trashed;
	}
}
