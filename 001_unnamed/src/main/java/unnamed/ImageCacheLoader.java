/*
 * Loader keyed by CacheKey that returns the image carried inside each key, treats every key as
 * cacheable, and builds its string key by formatting the key's name into keyFormat.
 */
package unnamed;

import java.awt.image.BufferedImage;

class ImageCacheLoader extends LoaderBase<CacheKey, BufferedImage> {
    /**
     * Format pattern filled once by the static block below and shared by all instances; buildKey
     * passes it to CollectionUtils.format.
     */
    private static final String keyFormat;

    static {
        // decodes the key format string
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 61;
                    break;
                case 5:
                    key = 114;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (81 ^ key));
            i++;
        } while (i < chars.length);
        // Interned so every use refers to one canonical String instance.
        keyFormat = new String(chars).intern();
    }

    ImageCacheLoader(final LoaderContext context, final Class keyType, final Class dataType) {
        super(context, keyType, dataType);
    }
    
    @Override
    protected BufferedImage getImage(final CacheKey key) {
        return key.image;
    }
    
    @Override
    public boolean isCacheable(final CacheKey key) {
        return true;
    }
    
    @Override
    protected String buildKey(final CacheKey key) {
        // The key's name is the single format argument, wrapped in an Object array.
        return CollectionUtils.format(keyFormat, new Object[]{key.name()});
    }
}
