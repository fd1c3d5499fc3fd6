package resource;

/**
 * A resource (image, depth buffer) loaded for its owners.
 */
public interface Resource<T>
{
}
