/*
 * Plain mutable holder of a tree's link items, its owner link, source and target schedules, a
 * payload and three icon transforms.
 */
package unnamed;

import java.util.List;

import geometry.Transform;

public class TreeState
{
  public List<Link> items;
  
  public Link owner;
  
  public Schedule source;
  
  public Schedule target;
  
  public Object payload;
  
  public Transform normalIcon;
  
  public Transform hoverIcon;
  
  public Transform disabledIcon;
}
