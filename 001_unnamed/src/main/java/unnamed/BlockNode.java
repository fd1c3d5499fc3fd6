/*
 * Wraps one TimeBlock for its BlockModel and answers text queries against it. lookup sends the
 * query to the block's own resolve method when the block is an ArrayResolver, and to Evaluator
 * otherwise. lookupText turns that answer into a string.
 */
package unnamed;

import annotations.Displayed;

public class BlockNode implements Resolvable {
    
    private BlockModel      parent;
    public BlockModel       getParent()             {
        return parent;
    }

    private TimeBlock      block;
    public TimeBlock       getBlock()             {
        return block;
    }
    
    public boolean         isLeaf()    {
        return true;
    }
    
    @Displayed
    public Object          lookup(String in)    {
        // A node built with a null block answers every query with null.
        Object lvalue = null;
        if (block == null) {
            return lvalue;
        }
        
        if (block instanceof ArrayResolver) {
            // The query is split with an empty pattern, and the class's decoded tag is passed as
            // the resolver's first argument.
            lvalue = ((ArrayResolver) block).resolve(tag, in.split(""));
        }
        else {
            // This is the same Evaluator call TimeBlock.resolveValue makes, so both paths give the
            // same answer for a plain block.
            lvalue = Evaluator.evaluate(in, block);
        }
               
        return lvalue;
    }
    
    @Displayed
    public Object          lookupText(String in)    {
        Object lvalue = lookup(in);
        // A null answer becomes a fresh empty string, so a missing value reads as empty text
        // instead of failing on toString.
        if (lvalue == null) return new String("");
        
        return lvalue.toString();
    }
    
    public Object          lookupRaw(String in)    {
        Object lvalue = null;
        
        return lvalue;
    }
    
    public String          lookupFormatted(String in)  {
        String lvalue = null;
        
        
        return lvalue;

    }
    
    private static final String tag;

   
    
	public BlockNode(BlockModel parent, TimeBlock block) {
	    this.parent = parent;
	    this.block = block;
	}
	
	static {
		// Decode the tag: each char XORed with the key and a 7-step mask
		char[] buffer = "".toCharArray();
		int index = 0;
		
		if (buffer.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0: mask = 67; break;
				case 1: mask = 32; break;
				case 2: mask = 105; break;
				case 3: mask = 121; break;
				case 4: mask = 59; break;
				case 5: mask = 71; break;
				default: mask = 53; break;
			}
			buffer[index] = (char) (buffer[index] ^ (90 ^ mask));
		} while (++index < buffer.length);
		
		// The interned tag is the first argument lookup hands to ArrayResolver.resolve.
		tag = new String(buffer).intern();
	}
	

}
