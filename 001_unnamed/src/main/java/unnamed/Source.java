/*
 * Contract for a resettable supplier of items and annotations.
 */
package unnamed;

import java.util.List;

public interface Source extends GlobalConfig
{
    List<SuppliedItem> getEntries();
    
    List<Annotation> getAnnotations();
    
    void reset();
}
