/*
 * Keeps one lazily created, shared list of items and adds each non-null source at most once, where
 * duplicates are judged by contains, which means by equals.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry
{
  public List<Item> getItems()
  {
    return items;
  }
  
  public void add(ItemSource itemSource)
  {
    if (itemSource == null)
    {
      return;
    }
    if (items == null)
    {
      items = new ArrayList<>();
    }
    if (!items.contains(itemSource))
    {
      items.add(itemSource);
    }
  }
  
  private List<Item> items = new ArrayList<>();
  
  public static ItemRegistry getInstance()
  {
    if (instance == null)
    {
      instance = new ItemRegistry();
    }
    return instance;
  }
  
  private static ItemRegistry instance;
}
