/*
 * Holds a list of appointments and mirrors each one as an EventNode owned by this model. setItems
 * rebuilds both lists together. buildTree turns the nodes into Renderer objects, and getItemsFor
 * filters the appointments by tag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventTreeModel
{
	private Scene2 model = new Scene2();

	public Scene2 getModel()
	{
		return( model );
	}

	/**
	 * Stays null until setItems is first called; buildTree and getNodes must allow for that.
	 */
	protected List<EventNode> nodes = null;
	
	public List<EventNode> getNodes()
	{
		return( nodes );
	}
	
	protected Application owner;
	
	public Application getOwner()
	{
		return( owner );
	}
	
	protected List<Appointment> items = new ArrayList<Appointment>();

	private static final String logTag;

	static
	{
		// XOR-masked message text
		char[] chars = "".toCharArray();
		int[] masks = { 60, 38, 107, 108, 83, 70, 28 };
		int n = 0;

		if (chars.length > 0)
		do
		{
			// Each character is XORed with 57 combined with one of seven cycling masks.
			chars[ n ] = ( char )( chars[ n ] ^ ( 57 ^ masks[ n % 7 ] ) );
			n++;
		}
		while ( n < chars.length );

		logTag = new String( chars ).intern();
	}
	
	public List<Appointment> getItems()
	{
		return( items );
	}
	
	public EventTreeModel( Application owner )
	{
		this.owner = owner;
	}
	
	/**
	 * The result holds a root RenderNode with no node. Each EventNode then gets its own Renderer
	 * wrapping one RenderNode, added beside the root rather than beneath it. Before setItems only
	 * the root is present.
	 */
	public Renderer buildTree()
	{
		AppLog.verbose.debug( logTag );

		Renderer result = new Renderer();

		RenderNode treeRoot = new RenderNode( null );

		result.add( treeRoot );

		if ( nodes != null )
		{
			for ( EventNode node : nodes )
			{
				Renderer nodeObserver = new Renderer();
				
				result.add( nodeObserver );
				
				treeRoot = new RenderNode(node  );

				nodeObserver.add( treeRoot );
			}
		}
		
		return( result );
	}
	
	/**
	 * The old node list is cleared in place, which also empties any list a caller got from
	 * getNodes. this.items is cleared before the copy, so passing in the list from getItems leaves
	 * both lists empty. A null argument leaves an empty, non-null node list.
	 */
	public void setItems( List<Appointment> items )
	{
		if ( nodes != null )
		{
			nodes.clear();
		}
	
		this.items.clear();
		
		nodes = new ArrayList<EventNode>();
		
		if ( items != null )
		{
			for ( Appointment item : items )
			{
				EventNode node = new EventNode( this, item );

				nodes.add( node );
				
				this.items.add( item );
			}
		}
	}
	
	/**
	 * A null tag yields null. Otherwise the result lists every appointment whose entries contain
	 * the tag by equals, which may be an empty list.
	 */
	public List<Appointment> getItemsFor( Tag tag )
	{
		if ( tag != null )
		{
			List<Appointment> result = new ArrayList<Appointment>();
			
			for ( Appointment item : items )
			{
				List<Tag> entries = item.getEntries();
				
				if ( entries.contains( tag ) )
				{
					result.add( item );
				}
			}
			
			return( result );
		}
		
		return( null );
	}
}
