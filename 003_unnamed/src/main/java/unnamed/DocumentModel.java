/*
 * Keeps a tree of EntityNode items for one Project3 document and keeps it in step with scene
 * events, passing each change on to registered ChangeListener3 objects. The constructor, the
 * selection handler and the store-opened handler all go through buildTree, which replaces the root
 * with a fresh TreeNode whose children wrap the given list. Layer removal and object removal edit
 * the current root instead. After a change, the handlers that react pack the model and the event's
 * Project3 into an EventData and call one listener method on each listener. Every event key and
 * argument key comes from the static strings table, so the table's order must stay fixed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DocumentModel implements SceneListener
{
  /**
   * Created with the model and reachable only through getUndoManager; no code here ever replaces
   * it.
   */
  private MetadataWriter undoManager = new MetadataWriter();

  public MetadataWriter getUndoManager()
  {
    return this.undoManager;
  }

  /**
   * Holds only ChangeListener3 entries. getListeners returns a new array on each call, so each
   * handler takes one snapshot for the emptiness check and another for the loop.
   */
  private final EventListenerList listenerList = new EventListenerList();

  /**
   * Set by buildTree, which the constructor always calls, so it is non-null once construction
   * finishes; getRootView and onLayerRemoved dereference it.
   */
  protected TreeNode root = null;

  protected Application project = null;

  public Application getProject()
  {
    return this.project;
  }

  protected Project3 document = null;

  public Project3 getDocument()
  {
    return this.document;
  }

  /**
   * Builds the initial tree at once, so the root is ready before any event arrives; a null
   * children list gives a root with no children.
   */
  public DocumentModel(Project3 document, Application project, List<EntityNode> children)
  {
    this.document = document;
    this.project = project;

    buildTree(children);
  }

  /**
   * Compares listeners by identity rather than equals and skips one that is already registered, so
   * adding the same object twice still yields one callback per event.
   */
  public void addChangeListener(ChangeListener3 argListener)
  {
    ChangeListener3[] listeners = this.listenerList.getListeners(ChangeListener3.class);

    for (int i = 0; i < listeners.length; i++)
    {
      if (listeners[i] == argListener)
      {
        return;
      }
    }

    this.listenerList.add(ChangeListener3.class, argListener);
  }

  public void removeChangeListener(ChangeListener3 argListener)
  {
    this.listenerList.remove(ChangeListener3.class, argListener);
  }

  public ChangeListener3[] getChangeListeners()
  {
    return this.listenerList.getListeners(ChangeListener3.class);
  }

  /**
   * Builds the view from whichever root the most recent buildTree call installed.
   */
  public FileNode getRootView()
  {
    return this.root.buildTree(true);
  }

  /**
   * Discards the old tree, including any edits made by onLayerRemoved or onObjectRemoved. The root
   * carries a null payload, and each list element gets its own TreeNode wrapper in list order.
   * Duplicate elements become separate children.
   */
  public void buildTree(List<EntityNode> children)
  {
    this.root = new TreeNode(this);
    this.root.setPayload((EntityNode) null);

    if (children != null)
    {
      for (Iterator<EntityNode> i = children.iterator(); i.hasNext(); )
      {
        EntityNode node = i.next();
        TreeNode wrapper = new TreeNode(this);
        wrapper.setPayload(node);
        this.root.addChild(wrapper);
      }
    }
  }

  @Override
  public void onSelectionChanged(SelectionEvent event)
  {
    // Without an entry under strings[6], the handler returns before touching the tree or the
    // listeners. A List that is not an ArrayList makes the cast throw ClassCastException.
    Project3 account = (Project3)event.get(strings[4]);

    List<EntityNode> newChildren = (ArrayList<EntityNode>)event.get(strings[6]);
    if (newChildren == null)
    {
      return;
    }

    buildTree(newChildren);

    // Listeners are called only after the rebuild, so a structureChanged handler can reach the new
    // tree through the model passed under strings[5].
    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], account);

      for (ChangeListener3 l : getChangeListeners()) {
        l.structureChanged(args);
      }
    }
  }

  @Override
  public void onStoreOpened(SelectionEvent event)
  {
    Project3 account = (Project3)event.get(strings[4]);

    // Follows the same steps as onSelectionChanged, but reads the list under strings[3].
    List<EntityNode> nodes = (ArrayList<EntityNode>)event.get(strings[3]);
    if (nodes == null)
    {
      return;
    }

    buildTree(nodes);

    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], account);

      for (ChangeListener3 l : getChangeListeners()) {
        l.structureChanged(args);
      }
    }
  }

  @Override
  public void onStoreClosed(SelectionEvent event)
  {
    Project3 account = (Project3)event.get(strings[4]);

    // The tree is left as it is. Listeners get nodeMoved, with the event's strings[0] entry passed
    // through unchanged.
    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], account);
      args.put(strings[0], event.get(strings[0]));

      for (ChangeListener3 l : getChangeListeners()) {
        l.nodeMoved(args);
      }
    }
  }

  @Override
  public void onStoreSaved(SelectionEvent event)
  {
    Project3 account = (Project3)event.get(strings[2]);
  }

  @Override
  public void onStoreCleared(SelectionEvent event)
  {
  }

  @Override
  public void onObjectSelected(SelectionEvent event)
  {
  }

  @Override
  public void onObjectDeselected(SelectionEvent event)
  {
  }

  @Override
  public void onObjectRenamed(SelectionEvent event)
  {
  }

  @Override
  public void onObjectHidden(SelectionEvent event)
  {
  }

  @Override
  public void onObjectShown(SelectionEvent event)
  {
  }

  @Override
  public void onObjectLocked(SelectionEvent event)
  {
  }

  @Override
  public void onObjectUnlocked(SelectionEvent event)
  {
  }

  @Override
  public void onLayerAdded(SelectionEvent event)
  {
  }

  @Override
  public void onLayerRenamed(SelectionEvent event)
  {
    Project3 account = (Project3)event.get(strings[4]);
  }

  @Override
  public void onLayerRemoved(SelectionEvent event)
  {
    // This local named root holds the event's Project3, while this.root below still refers to the
    // tree field.
    Project3 root = (Project3)event.get(strings[4]);

    EntityNode item = (EntityNode)event.get(strings[7]);
    if (item == null)
    {
      return;
    }

    // Removes the item from the current tree without a rebuild. The model goes to listeners under
    // strings[1], not under the strings[5] key the other handlers use.
    this.root.removeNode(item);

    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[1], this);
      args.put(strings[4], root);
      args.put(strings[0], event.get(strings[0]));

      for (ChangeListener3 l : getChangeListeners()) {
        l.nodeRemoved(args);
      }
    }
  }

  @Override
  public void onObjectAdded(SelectionEvent event)
  {
  }

  @Override
  public void onObjectMoved(SelectionEvent event)
  {
  }

  @Override
  public void onObjectRemoved(SelectionEvent event)
  {
    Project3 owner = (Project3)event.get(strings[4]);

    // A null entry under strings[0] returns early. Otherwise the node is added to the current
    // root, and listeners get nodeAdded.
    EntityNode node = (EntityNode)event.get(strings[0]);
    if (node == null)
    {
      return;
    }

    this.root.addChild(node);

    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], owner);
      args.put(strings[0], event.get(strings[0]));

      for (ChangeListener3 l : getChangeListeners()) {
        l.nodeAdded(args);
      }
    }
  }

  @Override
  public void onGroupAdded(SelectionEvent event)
  {
    Project3 root = (Project3)event.get(strings[4]);

    // The tree is not changed here; listeners only get structureChanged.
    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], root);

      for (ChangeListener3 l : getChangeListeners()) {
        l.structureChanged(args);
      }
    }
  }

  @Override
  public void onGroupRemoved(SelectionEvent event)
  {
  }

  @Override
  public void onGroupRenamed(SelectionEvent event)
  {
  }

  @Override
  public void onCameraAdded(SelectionEvent event)
  {
  }

  @Override
  public void onCameraRemoved(SelectionEvent event)
  {
    Project3 root = (Project3)event.get(strings[4]);

    // The tree is not touched, and listeners get contentsChanged rather than structureChanged.
    if ((getChangeListeners() != null) && getChangeListeners().length > 0)
    {
      EventData args = new EventData();
      args.put(strings[5], this);
      args.put(strings[4], root);

      for (ChangeListener3 l : getChangeListeners()) {
        l.contentsChanged(args);
      }
    }
  }

  /**
   * Lookup table of event and argument keys, filled once by the static block before any instance
   * can exist; the handlers index it from 0 to 7.
   */
  private static final String[] strings;
  static
  {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\t';
    int key = 103;
    boolean lastBlock = false;
    int pos = -1;

    // each block holds length-prefixed segments, xor-masked with the key and a 7-step cycle
    while (true)
    {
      // Because pos starts at -1, the first increment lands on index 0. After each segment, pos
      // moves past the segment and is incremented once more, which skips the length char just read
      // into segmentLength.
      pos++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 73; break;
          case 1: mask = 88; break;
          case 2: mask = 56; break;
          case 3: mask = 48; break;
          case 4: mask = 23; break;
          case 5: mask = 63; break;
          default: mask = 5; break;
        }
        // The mask cycles through seven values by position within the segment. For example, at
        // index 0 with key 103 the xor value is 103 ^ 73 = 46, and at index 7 the cycle returns to
        // 73.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);

      // Interning makes equal keys share one instance. The count only grows, so the data must hold
      // at most eight segments, or the array store throws.
      decoded[count++] = new String(chars).intern();

      pos += segmentLength;
      if (pos < dataLength)
      {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      // Once the first block runs out, the second block is set up with its own first length and
      // key; lastBlock makes the loop stop when that block ends.
      data = "";
      dataLength = "".length();
      segmentLength = '\n';
      key = 48;
      lastBlock = true;
      pos = -1;
    }
    strings = decoded;
  }
}
