/*
 * Holds a list of TimeBlock objects and a parallel list of BlockNode wrappers, one wrapper per
 * block, and setBlocks rebuilds both together. buildTree turns the wrappers into a Renderer tree:
 * a root node with a null payload, then one single-node child Renderer per wrapper.
 * findBlocksContaining scans the blocks for a given Schedule. The wrapper list starts out null, so
 * buildTree yields only the root until setBlocks has run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockModel {
    
    private Scene2    model = new Scene2();
    public  Scene2    getModel()    {
        return model;
    }
    /**
     * Null until the first setBlocks call; after that, the wrapper at index i wraps blocks.get(i).
     */
    protected ArrayList<BlockNode>   nodes = null;
    protected Application            owner;
    public ArrayList<BlockNode>   getNodes()      { 
        return nodes; 
    }
    public Application               getOwner()      {
        return owner;
    }
    protected ArrayList<TimeBlock>   blocks = new ArrayList<TimeBlock>();
    
    public ArrayList<TimeBlock>   getBlocks()      {
        return blocks; 
    }
    
    private static final String logTag;

    
    
    public BlockModel(Application in) {
        owner = in;
    }
    
    /**
     * Each wrapper gets its own child Renderer, so the result holds the root node first and then
     * one child per wrapper in list order; if setBlocks has not run, only the root is added.
     */
    public Renderer              buildTree()  {
    	AppLog.logger.debug(logTag);
        Renderer lvalue = new Renderer();
        String context = TimeBlock.getContext();

        RenderNode root = new RenderNode(null);
        lvalue.add(root);
        if (nodes != null) {
            Iterator<BlockNode> it = nodes.iterator();
            while (it.hasNext()) {
                BlockNode next = it.next();
                Renderer prefix = new Renderer();
                lvalue.add(prefix);
                RenderNode node = new RenderNode(next);
                prefix.add(node);
            }
        }
        return lvalue;    
    }
    

    public void setBlocks(List<TimeBlock> in)  {
        String context = TimeBlock.getContext();

        // Clearing the old list before replacing it also empties any list a caller got earlier
        // from getNodes.
        if (nodes != null) {
            nodes.clear();
        }
        blocks.clear();
        nodes = new ArrayList<BlockNode>();
        // A null input leaves both lists empty rather than null, so buildTree and
        // findBlocksContaining still work afterwards.
        if (in != null) {
            Iterator<TimeBlock> it = in.iterator();
            while (it.hasNext()) {
                TimeBlock block = it.next();
                BlockNode node = new BlockNode(this, block);
                nodes.add(node);
                blocks.add(block);
            }
        }
    }
    
    
    public List<TimeBlock>       findBlocksContaining(Schedule f) {
        String context = TimeBlock.getContext();
        // A null argument gives null, not an empty list, while a Schedule held by no block gives
        // an empty list.
        if (f == null) {
            return null;
        }

        List<TimeBlock> list = new ArrayList<TimeBlock>();
        int index = 0;
        while (index < blocks.size()) {
            TimeBlock block = blocks.get(index);
            // Matching goes through the list's contains, so it compares by Schedule.equals;
            // matching blocks come back in the order they were given to setBlocks.
            if (block.getItems().contains(f)) {
                list.add(block);
            }
            index++;
        }
        return list;
    }

    
    static {
        // Decode the log message: each char XORed with the key and a 7-step mask
        char[] buffer = "".toCharArray();
        int index = 0;

        if (buffer.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0: mask = 123; break;
                case 1: mask = 124; break;
                case 2: mask = 44; break;
                case 3: mask = 24; break;
                case 4: mask = 55; break;
                case 5: mask = 14; break;
                default: mask = 70; break;
            }
            buffer[index] = (char) (buffer[index] ^ (22 ^ mask));
        } while (++index < buffer.length);

        // The interned result is the message buildTree writes at debug level each time it runs.
        logTag = new String(buffer).intern();
    }
   

}
