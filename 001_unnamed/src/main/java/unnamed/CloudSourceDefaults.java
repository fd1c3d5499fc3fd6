/*
 * Default Session2 behaviour for cloud storage: the provider is reported as CLOUD and the source
 * as not remote.
 */
package unnamed;

// Cloud storage interface
public interface CloudSourceDefaults extends Session2
{
    @Override
    default boolean isRemote()
    {
        return false;
    }

    @Override
    default StorageKind getProvider()
    {
        return StorageKind.CLOUD;
    }
}
