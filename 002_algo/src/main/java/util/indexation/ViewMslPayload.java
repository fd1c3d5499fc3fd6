/*
 * An abstract payload for a view node in an MSL tree, paired with a LIGHT or HEAVY partner payload
 * on another node. It holds the view's image key, pixel size, mipmap grid size, file extension and
 * a cached packed flag. init finds or sets the partner first and then, for plain locator files,
 * creates the image children: none if raw images already exist or the pack is packed, one image
 * for a single view, or a cols×rows grid of mipmap tiles, each added to both this node and the
 * partner's node. Resources, descriptors and the locator are resolved through the nearest pack
 * node. Serialization writes the key, four ints and the extension after the superclass data and
 * reads them back in the same order.
 */
package util.indexation;

import unnamed.AppPaths;
import app.HeavyMslPayload;
import app.ITreeNode;
import app.MslNode;
import app.MslPayload;

import io.CountingDataInputStream;

import java.awt.Dimension;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;

import pov.LocImageType;
import pov.LocatorSourceDescriptor;
import pov.RvLocator;
import pov.RvLocatorResourcePack;
import pov.panoramic.PanoLocParams;

import resource.ImageResource;
import resource.ResourceManager;

import rv3D.NotNull;
import rv3D.Nullable;

import util.images.IRvFileExt;
import util.images.ImageFileExt;
import util.logging.Rvlog;

public abstract class ViewMslPayload extends MslPayload
{
	//#region	ATTRIBUTES

	@Nullable	protected  		LocImageType				m_type;
				protected  		Dimension					m_dimsPixel			= new	Dimension();	// pixels DIMENSION of image 
				protected  		Dimension					m_dimsColRow		= new	Dimension();	// Number of COLUMNS and ROWS of MipMap
	@Nullable 	protected  		ImageFileExt				m_ext;
	
	/**
	 * Null until the packed state is known; it stays null while no ancestor pack exists, so the
	 * lookup repeats on each call.
	 */
	@Nullable private		Boolean					m_bIsPacked;
	/**
	 * Must be set before children are created, because addLightAndHeavy adds to the partner's
	 * node; the copy constructor leaves it null.
	 */
	@Nullable ViewMslPayload						m_payloadPartner; 	// HEAVY or LIGHT partner
								
	//#endregion

	//#region	ABSTRACT METHODS

	public			abstract 	boolean						isMipMapMulti()		;
	public			abstract 	ViewMslPayload				spawnHeavyNode(HeavyMslPayload pHeavy);

	//#endregion
	//#region	CONSTRUCTORS

	protected	ViewMslPayload(@Nullable LocImageType keyLoc, @Nullable ViewMslPayload nodePartner)
	{
			// Delegates with an empty payload range of 0 to 0.
			this(keyLoc, nodePartner, 0,0);
	}
	
	protected	ViewMslPayload(@Nullable LocImageType keyLoc, @Nullable ViewMslPayload nodePartner, long iMin, long iMax)
	{
		super(iMin, iMax);
		// Tile keys belong to the child ImageResourcePayload nodes built from key.mipMap(...),
		// never to the view itself.
		if (keyLoc != null && keyLoc.isMipMap())
			throw new IllegalArgumentException("View Node cannot be a MipMap tile component!");
		
		m_type		   = keyLoc;
		m_payloadPartner = nodePartner;	
	}


	public ViewMslPayload(@NotNull ViewMslPayload pSrc)
	{
		super(pSrc);

		m_type		 = pSrc.m_type;
		// The Dimension objects are shared with the source, but every setter replaces them with a
		// new Dimension, so a later set on one payload never alters the other.
		m_dimsPixel  = pSrc.m_dimsPixel;
		m_dimsColRow = pSrc.m_dimsColRow;

		m_ext		 = pSrc.m_ext;
		m_bIsPacked	 = pSrc.m_bIsPacked;

		m_payloadPartner = null;
	}


	//#endregion
	//#region METHODS

	protected void init(@Nullable ViewMslPayload pPartner) 
	{
		RvLocator loc = getLocator(); 
		// Without a locator the path falls back to AppPaths.EMPTY, which fails the plain-locator
		// extension test below, so no children are created.
		Path pathLoc  = loc == null ? AppPaths.EMPTY : loc.getPathLocFile();

		// The partner is looked up or replaced first, so children are created with it.
		if (pPartner == null)
			findThenSetPartner();
		
		else
			setPartner(pPartner);

		if (RvLocator.EXT_LOCATORPLAIN.isFileExtension(pathLoc))
			createChildNodes(m_payloadPartner);	// create the child nodes on both LIGHT and HEAVY
	}

	@NotNull public		Dimension	getDimsPixel	()											{	return m_dimsPixel;		}
				public		void		setDimsPixel	(@NotNull Dimension dims)					{ 	setDimsPixel(dims.width,  dims.height);		}
	@NotNull public		Dimension	getDimsColRow	()											{	return m_dimsColRow;}
				public		void		setDimsColRow	(@NotNull Dimension dims)					{ 	setDimsColRow(dims.width, dims.height);		}

				/**
				 * Values flow only from the LIGHT side to its partner; the HEAVY side's setter
				 * does not call back, so each update is applied once on each side.
				 */
				public 		void		setDimsPixel 	(int w, int h)								{	m_dimsPixel  = new Dimension(w,h);
																											if (hasPartner() && isLight()) 
																												getPayloadPartner().setDimsPixel (w,h);
																										}

				public 		void		setDimsColRow	(int w, int h)								{	m_dimsColRow = new Dimension(w,h);
																											if (hasPartner() && isLight()) 
																												getPayloadPartner().setDimsColRow(w,h);
																										}	
				
	/**
	 * A LIGHT payload returns itself; a HEAVY one returns its partner, which may be null.
	 */
	@Nullable	public		ViewMslPayload		getPayloadLight	()									{ 	return this.isLight() ? this : m_payloadPartner;	}
	@Nullable	public 		ViewMslPayload		getPayloadPartner	()								{ 	return m_payloadPartner;	}


    public		ImageResource 			getResourceFromMSL		(LocImageType eType)
    {
		// Searches only direct children for an image payload whose key equals eType; eType must be
		// non-null because equals is called on it, and null is returned when nothing matches.
		ImageResourcePayload node = (ImageResourcePayload) getNodeMsl().findFirstPayload
		(
			n -> 
				{ 
					if (n.getPayload() instanceof ImageResourcePayload nodeRawFile)
						if (eType.equals(nodeRawFile.getKeyLoc()))
							return true;
					return false;
				},
			ITreeNode.SearchStyle.CHILD_DIRECT  
		);

		if (node == null)
			return null;

		return node.getResource();
	}
	
	@NotNull protected	IRvFileExt				getExt				() 
	{
		// While m_ext is unset, the extension comes from the first direct RAW_IMAGE child on every
		// call without being cached, and is IRvFileExt.NONE when there is no such child.
		if (m_ext == null)
		{
			var nodeMsl = getNodeMsl();
			if (nodeMsl != null)
			{
				var pImg  = (ImageResourcePayload) nodeMsl.findFirstPayload(BlockType.RAW_IMAGE, ITreeNode.SearchStyle.CHILD_DIRECT);
				if (pImg != null)
					return pImg.getExtFile();
			}
			return IRvFileExt.NONE;
		}
		return m_ext;
	}

	@Nullable	protected	ImageResource			getResource		() 								
	{
		return getResource(getKeyLoc());
	}
	
	@Nullable	public 		ImageResource			getResource		(			LocImageType key)	
	{
		// Resolved through the nearest ancestor pack node; null when the view has none.
		PackMslPayload nodePack = MslNode.getLocNode(this.getNodeMsl(), ITreeNode.SearchStyle.ANCESTOR);			
		return nodePack == null ? null : nodePack.getResource(key);
	}

	@Nullable	public 		LocatorSourceDescriptor	getDescriptor	(	LocImageType key)
	{
		PackMslPayload nodePack = MslNode.getLocNode(this.getNodeMsl(), ITreeNode.SearchStyle.ANCESTOR);			
		return nodePack == null ? null : nodePack.describe(key);
	}

				protected 	LocImageType			getLocImageType	() 								{ 	return m_type;}
				protected 	LocImageType			getKeyLoc		() 								{ 	return getLocImageType();	}
	@Override	public 		boolean					isPartnerable	()								{ 	return true;	}
				public		void					setPartner		(ViewMslPayload np)				{ 	m_payloadPartner = np;	}
	@Override	public		ViewMslPayload			getPartner		()								{ 	return m_payloadPartner;}

	@Nullable	public 		ImageResourcePayload	getFirstResource()								
	{		return (ImageResourcePayload) getNodeMsl().findFirstPayload(BlockType.RAW_IMAGE, ITreeNode.SearchStyle.CHILD_DIRECT);
	}

	@Nullable	public final RvLocator 				getLocator()
	{
		// Ancestors are searched first, so a view below its pack finds it; otherwise a pack among
		// the direct children is used.
		PackMslPayload nodeLoc = MslNode.getLocNode(getNodeMsl(), ITreeNode.SearchStyle.ANCESTOR);
		if (nodeLoc == null)
			nodeLoc = MslNode.getLocNode(getNodeMsl(), ITreeNode.SearchStyle.CHILD_DIRECT);
		return nodeLoc == null ? null : nodeLoc.getLocator();	
	}
	
	@Nullable	public 		RvLocatorResourcePack 	getPack			()								
	{
		RvLocator loc = getLocator();
		return loc == null ? null : loc.getPack();	

	}
	
	/** Sum of the payload byte sizes of all raw file children */
	public 		long				getFilesHeavySize	()
	{
		// An AtomicLong is used as a mutable accumulator the lambda can add to; for example, raw
		// children of 100 and 250 bytes give 350.
		var iMipMapConcatSize = new AtomicLong();
		getNodeMsl().forAllChildren 	
		(
			node -> 
			{
				if (!(node.getPayload() instanceof RawFilePayload nodeImage))
					return;

				iMipMapConcatSize.getAndAdd(nodeImage.getByteSizePayload());
			}
		);

		return iMipMapConcatSize.get();
	}

	public 		void 				streamHeavyData (DataOutputStream out)
	{
		// copy physically the image files
		getNodeMsl().forAllChildren
		(
			node -> 																			
			{																													
				// Uses the same RawFilePayload filter as getFilesHeavySize, copying each file's
				// bytes to out in visit order.
				if (!(node.getPayload() instanceof RawFilePayload nodeImage))
					return;

				// A file that fails to open or copy is logged and the streaming is aborted.
				try (var streamSrc = new FileInputStream(nodeImage.getFile())) 				
				{																				
					IOUtils.copy(streamSrc, out);																							
				}																				
				catch (IOException ex) 
				{																				
					Rvlog.logger.info(Rvlog.toString(ex));
					throw new UncheckedIOException(ex);
				}																				
			}																					
		);
	}
	

	public 		boolean				createChildNodes	(ViewMslPayload payloadPartner)
	{
		// Existing raw image children mean creation already happened, so a second call adds no
		// duplicates.
		if ( this.getNodeMsl().containsBlock(BlockType.RAW_IMAGE, ITreeNode.SearchStyle.CHILD_DIRECT))
			return true;

		// A packed view, or one with no pack found, gets no children here.
		boolean bPacked = isPacked();					
		if (bPacked)
			return true;	
		
		// single image
		if ( !isMipMapMulti() )
		{
			ImageResource res = getResource(getKeyLoc());  
			// A single view gets one child with the view's own key, a 1×1 grid and the file's
			// pixel size.
			ImageResourcePayload payloadImg = new ImageResourcePayload(getKeyLoc(), res, 0, 0);
			setDimsPixel(res.getFileDimensions());
			setDimsColRow(1, 1);
			addLightAndHeavy(payloadImg);
			return true;	
		}

		// tiled MipMap
        return createChildMipMapNodes(payloadPartner);		
	}
	
	private boolean createChildMipMapNodes(ViewMslPayload payloadPartner)
	{
		RvLocatorResourcePack pack = getPack(); 
		// With no pack the tile layout is unknown, so an error is logged and no children are
		// created.
		if (pack == null)
		{
			RvLocator loc = getLocator();
			Rvlog.logger.error("Invalid resource pack for locator " + (loc == null ? null : loc.name()) + ": " + getKeyLoc());
			return false;	
		}
			
		LocImageType key = getKeyLoc();
		PanoLocParams params = pack.getParams();
		byte iCols = (byte) params.getNumCols();
		byte iRows = (byte) params.getNumRows();
		// The grid is recorded before the tiles are built; for example, 4 columns and 2 rows give
		// 8 tiles keyed mipMap(i, j) with i the column and j the row.
		setDimsColRow(iCols, iRows);
		
		for (byte i = 0; i < iCols; i++) 
		{
			for (byte j = 0; j < iRows; j++) 
			{	
				LocImageType keyMipMap = key.mipMap(i, j, true);
				LocatorSourceDescriptor desc = pack.describe(keyMipMap);	

				ImageResource resSub = ResourceManager.DEFAULT.getImage(desc);
				ImageResourcePayload payload = new ImageResourcePayload(keyMipMap, resSub, 0, 0);
				// Only tile (0,0) is loaded immediately, and the view's pixel size is taken from
				// that one tile.
				if (i==0 && j==0)
					{ resSub.tryToLoadNow(); setDimsPixel(resSub.getFileDimensions());}
				
				addLightAndHeavy(payload);
			}
		}
		return true;
	}
	
	public 	void				addLightAndHeavy(ImageResourcePayload payloadImg)
	{
		getNodeMsl().addChild(payloadImg);
		
		// The LIGHT child goes on this node and a copy goes on the partner's node;
		// m_payloadPartner must be non-null at this point.
		ImageResourcePayload pHeavy = new ImageResourcePayload(payloadImg);
		MslNode nodeHeavyView = m_payloadPartner.getNodeMsl();
		nodeHeavyView.addChild(pHeavy); 
	}

				
	//#endregion
	//#region	INTERFACE Object

		@Override
		public  	String	 	toString			()     
		{ 
			final int w = getDimsPixel().width, h = getDimsPixel().height;
			
			StringBuilder s = new StringBuilder
			(
				String.format
				(
					"%s, Key='%s' Pixels=[%dx%d] Ext=%s",
					super.toString(),
					Objects.toString(getKeyLoc()),
					w,h,					
					getExt().getExt()
				)
			);
			
			if (m_payloadPartner != null)
				s.append( (isLight() ? " Heavy" : " Light") + " partner=" + m_payloadPartner.getRangePayload());
			
			// The check is true when either grid count exceeds 1, so a 1×1 single image and an
			// unset 0×0 grid print no MipMap part.
			if (this.hasMipMapMultiChildren())
				s.append(String.format(" MipMap=[%dx%d]",  getDimsColRow().width, getDimsColRow().height));
				
			return s.toString();
		}
					
	//#endregion
	//#region	INTERFACE Serializable
		
		public		boolean		hasMipMapMultiChildren				()
		{	return getDimsColRow().width > 1 || getDimsColRow().height > 1;	}

		@Override
		protected 	boolean		setPartner							(MslPayload partner)
	    {	
			// A payload that is not a ViewMslPayload is rejected with false and the current
			// partner is kept.
			if (partner instanceof ViewMslPayload p) 
			{
				m_payloadPartner = p;
				return true;
			}
			else 
				return false;
	    }


		@Override 
		public 		boolean 	serializePayload(DataOutputStream dos) throws IOException 
		{
			// The write order (key, pixel width and height, grid columns and rows, extension text)
			// must match the read order in the reading overload.
			if (!super.serializePayload(dos))
				return false;

			// getKeyLoc must be non-null here, since write is called on it.
			getKeyLoc().write(dos);

			dos.writeInt(m_dimsPixel.width);
			dos.writeInt(m_dimsPixel.height);
			dos.writeInt(m_dimsColRow.width);
			dos.writeInt(m_dimsColRow.height);
            dos.writeUTF(getExt().toString());

			return true;
		} 
		

		@Override
		public 		boolean 	serializePayload(CountingDataInputStream dis) throws IOException 
		{
			if (!super.serializePayload(dis))
				return false;

			m_type = LocImageType.read(dis);
			// Java evaluates arguments left to right, so the first int read is the width; these
			// setters also push the values to the HEAVY partner when this is a partnered LIGHT
			// payload.
			setDimsPixel(dis.readInt(), dis.readInt());
			setDimsColRow(dis.readInt(), dis.readInt());
			
			String sExt = dis.readUTF();
			// The extension is looked up by its text and cached, so getExt no longer searches the
			// children.
			m_ext = ImageFileExt.find(sExt);
			return true;
		} 

	// #endregion
		
	@Override
	public	boolean	isPartner	(MslPayload p) 
	{
		if (!super.isPartner(p))
			return false;
		
		// Beyond the superclass test, partners must carry equal image keys, where two null keys
		// count as equal.
		if (p instanceof ViewMslPayload pView)
			return Objects.equals(pView.getKeyLoc(), getKeyLoc());
		
		return false;
	}


	/**
	 * Return the packed state of the ancestor pack of the LIGHT node,
	 * cached once known; true if there is no such pack.
	 */
	protected boolean	isPacked	() 
	{
		if (m_bIsPacked == null)
		{
			ViewMslPayload pLight = getPayloadLight();
			PackMslPayload pLoc = pLight == null ? null : pLight.getNodeMsl().findAncestorPayload(PackMslPayload.class);			
			// With no pack found, true is returned without caching, so a pack attached later is
			// still seen.
			if (pLoc == null)
				return true;
			else
				m_bIsPacked = pLoc.isPacked();
		}

		return m_bIsPacked;
	}

	


}
