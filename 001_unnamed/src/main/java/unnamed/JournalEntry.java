/*
 * Holds one journal entry, its source, its type and its text, and reads and writes it as a JSON
 * object. readJson chooses the kind of source from a kind field: one value builds a
 * JournalProperty tied to this entry, another looks up a PropertyKind by name, and any other is
 * logged and rejected. writeJson writes the kind, chosen by whether the source is a Property, then
 * the source's toString, the text and the type name.
 */
package unnamed;

import annotations.NotNull;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * An journal entry with JSON serialization capability.
 */
public class JournalEntry implements JsonConvertible
{
	private EntrySource			source;
	public JournalEntry(final JsonObject jobj)
	{
		// The boolean from readJson is dropped, so an object that fails to read still yields an
		// entry with whatever fields were set before the failure.
		readJson(jobj);
	}

	public JournalEntry()
	{
	}

	public void setSource(final EntrySource source)
	{
		this.source= source;
	}

	/**
	 * Instance initializers run before any constructor body, so these defaults are in place before
	 * readJson or the other constructors overwrite them.
	 */
	private String				text	= "";
	private EntryType			type	= EntryType.NONE;

	/**
	 * The texts of this class, stored encoded and decoded at class load.
	 */
	private static final String[]	STRINGS;

	/**
	 * The same chunked XOR scheme as in Journal, with key 62 and chunk length 12 for the first
	 * part and key 127 for the second.
	 */
	static
	{
		final String[] decoded= new String[14];
		int count= 0;
		String packed= "";
		int packedLength= packed.length();
		int chunkLength= 12;
		int key= 62;
		boolean lastPart= false;
		int position= -1;
		while(true)
		{
			position++;
			if (packed.isEmpty()) break;
			final char[] chars= packed.substring(position,
					position+chunkLength).toCharArray();
			int k= 0;
			do
			{
				final int mask;
				switch(k%7)
				{
					case 0:
						mask= 7;
						break;
					case 1:
						mask= 3;
						break;
					case 2:
						mask= 30;
						break;
					case 3:
						mask= 50;
						break;
					case 4:
						mask= 99;
						break;
					case 5:
						mask= 97;
						break;
					default:
						mask= 66;
						break;
				}
				chars[k]= (char) (chars[k]^(key^mask));
				k++;
			}
			while(k<chars.length);
			decoded[count++]= new String(chars).intern();
			position+= chunkLength;
			if(position<packedLength)
			{
				chunkLength= packed.charAt(position);
			}
			else if(lastPart)
			{
				break;
			}
			else
			{
				// the second part is read with its own key
				packed= "";
				packedLength= packed.length();
				chunkLength= 12;
				key= 127;
				lastPart= true;
				position= -1;
			}
		}
		STRINGS= decoded;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(final String text)
	{
		this.text= text;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final EntryType type)
	{
		this.type= type;
	}

	/**
	 * A new instance.
	 * 
	 * @param source
	 *            the source of this entry
	 */
	public JournalEntry(@NotNull final EntrySource source)
	{
		this.source= source;
	}

	/**
	 * @param type the type of the entry
	 * @param source
	 *            the source of this entry
	 * @param text
	 *            the text of this entry
	 */
	public JournalEntry(final EntryType type,
			@NotNull final EntrySource source, final String text)
	{
		this.source= source;
		this.text= text;
		this.type= type;
	}

	public EntrySource getSource()
	{
		return source;
	}

	public String getText()
	{
		return text;
	}

	public EntryType getType()
	{
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder= new StringBuilder();
		builder.append(source);
		builder.append(' ');
		builder.append(type);
		builder.append(' ');
		builder.append(text);
		return builder.toString();
	}


	@Override
	public boolean readJson(final JsonObject jobj)
	{
		final String	trace= Trace.current();
		// valueOf throws IllegalArgumentException for a name EntryType lacks, before any other
		// field is read.
		type= EntryType.valueOf(jobj.getString(STRINGS[9]));
		final String	s= jobj.getString(STRINGS[4]);
		final String	kind= jobj.getString(STRINGS[0]);
		if(kind.equals(STRINGS[3]))
		{
			source= new JournalProperty(this, s);
			// With a null trace, control falls through to the PropertyKind lookup below, which
			// replaces this source.
			if(trace != null)
			{
				text= jobj.getString(STRINGS[13]);
				return true;
			}
		}
		else if(!kind.equals(STRINGS[5]))
		{
			AppLog.logger.error(STRINGS[2]);
			return false;
		}
		// valueOf throws IllegalArgumentException if s names no PropertyKind.
		source= PropertyKind.valueOf(s);
		if(trace != null)
		{
			text= jobj.getString(STRINGS[13]);
			return true;
		}
		// Without a trace, source is already set but text keeps its previous value.
		AppLog.logger.error(STRINGS[2]);
		return false;
	}

	@Override
	public boolean writeJson(final JsonObjectBuilder builder)
	{
		try
		{
			// JsonObjectBuilder.add throws NullPointerException for a null value, so a null
			// source, text or type ends in the logged false below.
			builder
					.add(STRINGS[1],
							getSource() instanceof Property ? STRINGS[8]
									: STRINGS[12])
					.add(STRINGS[7], getSource().toString())
					.add(STRINGS[10], getText())
					.add(STRINGS[11], getType().name());
			return true;
		}
		catch(final Exception e)
		{
			AppLog.logger.error(STRINGS[6]);
			return false;
		}
	}
}
