package unnamed;

import java.util.List;

import geometry.Transform;

public class TreeState
{
  public List<Group2> items;
  
  public Group2 owner;
  
  public Schedule source;
  
  public Schedule target;
  
  public Object payload;
  
  public Transform normalIcon;
  
  public Transform hoverIcon;
  
  public Transform disabledIcon;
}
