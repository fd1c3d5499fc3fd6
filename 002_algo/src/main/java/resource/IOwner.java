package resource;

import java.lang.ref.WeakReference;

/**
 * Something that keeps resources (images, depth buffers) loaded while it is alive.
 */
public interface IOwner<T>
{
	boolean isAlive();

	/** Whether the owner still needs resource to stay loaded */
	default boolean stillNeedsData(Resource<? extends T> resource)
	{
		return isAlive();
	}

	/** An owner alive as long as keepAlive is referenced elsewhere */
	static <T> IOwner<T> garbageLinked(Object keepAlive)
	{
		WeakReference<Object> ref = new WeakReference<>(keepAlive);
		return () -> ref.get() != null;
	}
}
