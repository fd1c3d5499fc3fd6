package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.function.BiConsumer;

/**
 Tracks progress as a position out of a total and reports the percentage to a listener.
 */
public abstract class ProgressTracker
{
	protected int position;
	@Nullable
	protected BiConsumer<Float, Messages> listener = null;
	private static final String progressFormat;
	
	// Decodes the format string
	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		
		if (chars.length > 0) do
		{
			int mask;
			
			switch(index % 7)
			{
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 80;
					break;
			}
			
			chars[index] = (char) (chars[index] ^ (125 ^ mask));
			index++;
		}
		while(index < chars.length);
		
		progressFormat = new String(chars).intern();
	}
	
	/**
	 * Calls {@link #setPosition(int, Messages)} with position being 0.
	 */
	public void reset()
	{
		setPosition(0, NamedValue.NONE);
	}
	
	/**
	 * Calls {@link #setPosition(int, Messages)} with the current {@link #getPosition()} plus one.
	 */
	public boolean advance(@Nullable Messages stage)
	{
		return setPosition(getPosition() + 1, stage);
	}
	
	/** @return this count of progress made. */
	public int getPosition()
	{
		return position;
	}
	
	/** @return {@link #getPosition()} divided by {@link #getTotal()}, in %. */
	public float getPercent()
	{
		return 100.0F * getPosition() / getTotal();
	}
	
	/** @return the total count of progress to track. */
	public abstract int getTotal();
	
	@Override
	public String toString()
	{
		return String.format(progressFormat, getPosition(), getTotal(), getPercent());
	}
	
	/** @param newListener the listener to be notified to report, when progress changes. */
	public void setListener(@Nullable BiConsumer<Float, Messages> newListener)
	{
		this.listener = newListener;
	}
	
	/** @return the listener notified to report, when progress changes. */
	@Nullable
	public BiConsumer<Float, Messages> getListener()
	{
		return listener;
	}
	
	public ProgressTracker()
	{
		this.position = 0;
	}
	
	/**
	 * Notifies the listener with no percentage, only the stage.
	 *
	 * @return false if there is no listener.
	 */
	public boolean notifyListener(@Nullable Messages stage)
	{
		if(getListener() == null)
			return false;
		
		getListener().accept(null, stage);
		return true;
	}
	
	/**
	 * Sets the position unless it exceeds {@link #getTotal()}, and notifies the listener.
	 */
	public boolean setPosition(int newInt, @Nullable Messages stage)
	{
		if(newInt > getTotal())
			return false;
		
		position = newInt;
		
		if(getListener() != null)
		{
			getListener().accept(getPercent(), stage);
		}
		
		return true;
	}
	
	/**
	 * Changes {@link #getTotal()}.
	 *
	 @param total see {@link #getTotal()}.
	 */
	public abstract boolean setTotal(int total);
	
	/** @return {@link #getPosition()} >= {@link #getTotal()} */
	public boolean isComplete()
	{
		if(getPosition() >= getTotal())
			return true;
		return false;
	}
	
	/**
	 @return the link to the parent {@link ProgressTracker}, or <code>null</code>.
	 */
	@Nullable
	public abstract ColorStop resolveParent();
	
	/**
	 * See {@link #resolveParent()}.
	 * @return the tracker of the parent {@link ColorStop} if there is one, else <code>null</code>.
	 */
	@Nullable
	public ProgressTracker getParent()
	{
		ColorStop t = resolveParent();
		return t == null?null : t.getTracker();
	}
	
	/**
	 * Sets the position to {@link #getTotal()}.
	 *
	 @param stage the stage reported to the listener.
	 */
	public void finish(@Nullable Messages stage)
	{
		setPosition(getTotal(), stage);
	}
	
	/** @return this */
	@NotNull
	public ProgressTracker getSelf()
	{
		return this;
	}
}
