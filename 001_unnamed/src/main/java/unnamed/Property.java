/*
 * Describes a named attribute whose key is compared ignoring case, with a value type, lower and
 * upper text, visibility, exposure and access state. Values are read from and written to rows that
 * are ConditionalResource instances; any other row kind is logged and refused. Lookup by name runs
 * over every property streamed from the ContextRegistry instance, and the static filter helpers
 * test a row's string at a fixed key. A static initializer fills the message table used by the log
 * calls and by toString, then sets the two text constants from it.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class Property implements Attribute
{
	/**
	 * Never null; equals, hashCode and hasName all treat it without regard to case.
	 */
	protected final @NotNull String key;

	protected @NotNull FieldKind valueType;

	/**
	 * Null until setLower; it also serves as the label and as the messages object.
	 */
	private @Nullable NamedValue lower;
	private @Nullable NamedValue upper;
	protected @NotNull VisibilityMode visibility;
	protected @NotNull VisibilityMode exposure;
	protected @NotNull AccessState access;

	public String getKey()
	{
		return key;
	}

	@Override
	public String name()
	{
		return getKey();
	}

	@Override
	public FieldKind getValueType()
	{
		return valueType;
	}

	public NamedValue getLower()
	{
		return lower;
	}

	@Override
	public Messages getMessages()
	{
		return getLower();
	}

	/** The attribute's label: its lower text. */
	public NamedValue getLabel()
	{
		return getLower();
	}

	/** Whether the attribute is the one named: by its key, or by its label, ignoring case. */
	public boolean hasName(String keyOrName)
	{
		// A key of "Owner" with lower text "Person" matches both "owner" and "PERSON"; a null
		// lower is only checked through the key.
		return key.equalsIgnoreCase(keyOrName)
			|| (lower != null && String.valueOf(lower).equalsIgnoreCase(keyOrName));
	}

	public NamedValue getUpper()
	{
		return upper;
	}

	public VisibilityMode getVisibility()
	{
		return visibility;
	}

	public VisibilityMode getExposure()
	{
		return exposure;
	}

	@Override
	public AccessState getAccess(RowContext row)
	{
		// A locked resource row forces READ_ONLY; a null row or any other kind falls through to
		// the stored access.
		if (row instanceof ConditionalResource && ((ConditionalResource) row).isLocked()) {
			return AccessState.READ_ONLY;
		}

		return access;
	}

	public static @Nullable Property findByName(final String keyOrName)
	{
		// Returns the first match in registry order, or null when none matches.
		return streamAll()
			.filter(p -> p.hasName(keyOrName))
			.findFirst()
			.orElse(null);
	}

	public static Stream<Property> streamAll()
	{
		return ContextRegistry.getInstance().streamProperties();
	}

	public Property(@NotNull final String key)
	{
		// A new property is a hidden, unexposed, read-only string until its setters run.
		this.valueType = FieldKind.STRING;
		this.visibility = VisibilityMode.HIDE;
		this.exposure = VisibilityMode.HIDE;
		this.access = AccessState.READ_ONLY;
		this.key = Objects.requireNonNull(key);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Property) {
			return this.getKey().equalsIgnoreCase(((Property) obj).getKey());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uppercasing the key makes keys that differ only in case hash alike, which equals relies
		// on.
		return this.getKey().toUpperCase().hashCode();
	}

	public Object readValue(RowContext row)
	{
		// A String value is returned as is; a missing or non-String value on a resource row gives
		// an empty string, while any other row kind is logged and gives null.
		if (row instanceof ConditionalResource) {
			Object value = ((ConditionalResource) row).get(getKey());
			if (value instanceof String) {
				return value;
			}
		}
		else {
			AppLog.log.warn(messages[5], row.getClass().getSimpleName(), getKey());
			return null;
		}

		return "";
	}

	@Override
	public boolean setValue(RowContext row, Object value, boolean undoRedo)
	{
		// Returns true for every resource row, even when the value is neither a String nor a
		// Clipboard2 and nothing is stored.
		if (row instanceof ConditionalResource) {
			if (value instanceof String) {
				((ConditionalResource) row).put(this.getKey(), value, undoRedo);
			}
			else if (value instanceof Clipboard2) {
				((ConditionalResource) row).setMarked(this.getKey(), true);
				((ConditionalResource) row).put(this.getKey(), (Clipboard2) value, undoRedo);
			}
			return true;
		}
		else {
			AppLog.log.error(messages[16] + this.getKey() + messages[15]
				+ row.getClass().getSimpleName());
			return false;
		}
	}

	public void setUpper(String upper)
	{
		this.upper = new NamedValue(upper);
	}

	public void setLower(String lower)
	{
		this.lower = new NamedValue(lower);
	}

	/**
	 * Enum.valueOf needs the exact constant name; a bad name is logged and leaves access
	 * unchanged.
	 */
	public boolean setAccess(String access)
	{
		try {
			this.access = AccessState.valueOf(access);
			return true;
		}
		catch (IllegalArgumentException e) {
			AppLog.log.error(access + messages[3]);
			return false;
		}
	}

	public boolean setValueType(String valueType)
	{
		// parseEnum yields null for an unknown name, and the current type is then kept.
		FieldKind mode = CollectionUtils.parseEnum(FieldKind.class, valueType);
		if (mode == null) {
			AppLog.log.error(valueType + messages[4]);
			return false;
		}
		this.valueType = mode;
		return true;
	}

	public boolean setVisibility(String visibility)
	{
		try {
			this.visibility = VisibilityMode.valueOf(visibility);
			return true;
		}
		catch (IllegalArgumentException e) {
			AppLog.log.error(visibility + messages[13]);
			return false;
		}
	}

	/**
	 * A null mode leaves visibility unchanged and reports false.
	 */
	public boolean setVisibilityMode(@Nullable VisibilityMode mode)
	{
		if (mode == null) {
			return false;
		}
		this.visibility = mode;
		return true;
	}

	public boolean setExposure(String exposure)
	{
		try {
			this.exposure = VisibilityMode.valueOf(exposure);
			return true;
		}
		catch (IllegalArgumentException e) {
			AppLog.log.error(exposure + messages[2]);
			return false;
		}
	}

	public static String readString(ConditionalResource diagnostics)
	{
		// Reads the fixed key held in table slot 7.
		return readStringAt(diagnostics, messages[7]);
	}

	public static String readStringAt(ConditionalResource diagnostics, String key)
	{
		Object value = diagnostics.get(key);

		// A missing or non-String value gives null.
		if (value instanceof String) {
			return (String) value;
		}

		return null;
	}

	public String describe(RowContext row)
	{
		StringBuilder sb = new StringBuilder();
		// An empty display value gives an empty description; otherwise the result is the lower
		// text, a separator and the value.
		String value = row.displayValue(this);
		if (!value.isEmpty()) {
			sb.append(this.getMessages())
				.append(messages[9])
			  	.append(value);
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		// Passing a null row makes getAccess return the stored access with no lock check.
		return new StringBuilder()
				.append(messages[14] + getKey())
				.append(messages[8] + getValueType())
				.append(messages[1] + getLower())
				.append(messages[10] + getUpper())
				.append(messages[0] + getVisibility().name())
				.append(messages[11] + getExposure().name())
				.append(messages[6] + getAccess((RowContext) null).name())
				.toString();
	}

	public static boolean matchesFilter(final ConditionalResource row, final TextFilter filter)
	{
		// readString may give null, and the filter receives it as it is.
		return filter.matches(readString(row));
	}

	public static boolean matchesAnyFilter(final ConditionalResource row, final List<TextFilter> filters)
	{
		// With no filters every row counts as a match.
		if (CollectionUtils.isEmpty(filters)) {
			return true;
		}

		for (TextFilter filter : filters) {
			if (matchesFilter(row, filter)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public AccessState getAccessFor(BaseContext row)
	{
		// A BaseContext that is not a RowContext fails this cast with ClassCastException.
		return getAccess((RowContext) row);
	}

	@Override
	public Object getValue(BaseContext row)
	{
		return readValue((RowContext) row);
	}

	public static void setLockState(int[] lockState)
	{
		unnamed.Property.lockState = lockState;
	}

	public static int[] getLockState()
    {
        return lockState;
    }

	private static int[] lockState;

	private static final String[] messages;

	public static final String PRIMARY_TEXT;

	public static final String SECONDARY_TEXT;

	// Decodes the message table from its encoded segments
	static {
		// Eighteen slots, filled in order across both segments.
		String[] decoded = new String[18];
		int count = 0;
		setLockState((int[]) null);

		String[] sources = { "", "" };
		char[] firstLengths = { '\u0013', '\u001c' };
		int[] keys = { 90, 78 };

		for (int segment = 0; segment < sources.length; segment++) {
			String source = sources[segment];
			int length = source.length();
			char chunkLength = firstLengths[segment];
			int position = -1;

			while (true) {
				position++;
				if (source.isEmpty()) break;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 33;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 20;
							break;
						case 3:
							mask = 112;
							break;
						case 4:
							mask = 3;
							break;
						case 5:
							mask = 25;
							break;
						default:
							mask = 124;
							break;
					}
					chars[index] = (char) (chars[index] ^ (keys[segment] ^ mask));
				}
				decoded[count++] = new String(chars).intern();

				position += chunkLength;
				if (position >= length) {
					break;
				}
				chunkLength = source.charAt(position);
			}
		}

		messages = decoded;
		// These constants are taken only after the table is assigned, from slots 17 and 12.
		SECONDARY_TEXT = messages[17];
		PRIMARY_TEXT = messages[12];
	}

}
