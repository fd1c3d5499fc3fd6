package util.indexation;

import app.HeavyMslPayload;
import app.ITreeNode;
import app.MslNode;
import app.MslPayload;

import io.CountingDataInputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import notifications.IRvNotifProgress;

import pov.LocImageType;
import pov.LocatorSourceDescriptor;
import pov.RvLocator;
import pov.panoramic.RvPanoResourcePack;

import properties.IProperty;
import properties.IRvPropertyProvider;

import resource.ImageResource;

import rv3D.NotNull;
import rv3D.Nullable;

import util.gen.IntRange;
import util.logging.Rvlog;
import util.picking.CanvasDimensions;

/**
 * MSL payload holding a locator's panoramic resource pack
 */
public class PackMslPayload extends ProviderMslPayload<Object>
{
    /**
     * getLocator(), describe(), getResource() and the child-view code all read this without null
     * checks. The constructors set it from the provider or from the source payload, and reading a
     * stream creates one if it is absent.
     */
    @Nullable
    protected RvPanoResourcePack         m_pack;
    /**
     * This is the heavy payload under whose node createChildViews attaches each view's heavy
     * partner. Only createChildren sets it.
     */
    @Nullable
    private HeavyMslPayload m_payloadHeavy;
    @NotNull
    Map<LocImageType,IntRange>      m_mResources = new HashMap<>();
    
    /**
     * Because this is false, non-UHD packs never show mask resources as views.
     */
    public static final boolean ENABLE_MASK_IMAGES = false;

    /**
     * @param packSource pack to wrap; a new locator's pack is used if null
     */
    public PackMslPayload(@Nullable RvPanoResourcePack packSource)
    {
        this(packSource,0,0);
    }

    public PackMslPayload(@Nullable RvPanoResourcePack packSource, long iMin, long iMax)
    {
        // A null source is replaced inline by a new locator's pack, because no statement may run
        // before super().
        super(BlockType.LOCATOR, (packSource==null ? createNewLoc().getPack() : packSource) , iMin, iMax);
        m_pack = (RvPanoResourcePack) m_provider;
    }
    
    
    
    public PackMslPayload(@NotNull PackMslPayload pSrc)
    {
        super(pSrc);
        m_pack=pSrc.m_pack;
        m_payloadHeavy=null; //we do not know, pSrc could be light, no point in promoting to heavy... just trigger re-loading child views if needed
    }

    @Override
    public PackMslPayload cloneSelf()
    {
        return new PackMslPayload(this);
    }
    
    
    @NotNull
    public RvLocator getLocator()
    {
        return m_pack.getLocator();
    }

    @Nullable
    public RvPanoResourcePack getPack()
    {
        return m_pack;
    }
    
    /**
     * Is a pack attached
     * @return
     */
    public boolean hasPack()
    {
        if (m_pack!=null)
            return true;
        
        return false;
    }

    @Override
    public String getType()
    {
        return "LOCPACK";
    }

    
    @NotNull
    public boolean isPacked()
    {
        return getLocator().isPacked();
    }

    /**
     * The pack is the property provider
     */
    @Override
    @Nullable
    public IRvPropertyProvider getProvider()
    {
        return getPack();
    }

    //------------------------------------------------------------------------------------------------------------
    
    /**
     * Get the pack's resource descriptor for the given key
     * @param keyLoc
     * @return
     */
    public LocatorSourceDescriptor describe(LocImageType keyLoc) {
        return getPack().describe(keyLoc);
    }

    /**
     * Get the pack's image resource for the given key
     * @param keyLoc
     */
    public ImageResource getResource(LocImageType keyLoc)
    {
        return getPack().getResource( describe(keyLoc) );
    }

    /**
     * Here we return an object for easier manipulation
     * @see util.indexation.ProviderMslPayload#getValue()
     */
    @Override
    public Object getValue()
    {
        //only leaf view payloads offer direct values
        return null;
    }

    @Override
    public IProperty getProperty()
    {
        //only leaf view payloads offer direct property
        return null;
    }

    /**
     * Creates the child view payloads, if the given node holds a heavy payload and has a root
     * @param nodeHeavy
     * @param notif
     * @return true if the children were created
     */
    protected final boolean createChildren(@NotNull MslNode nodeHeavy, @NotNull IRvNotifProgress notif)
    {
        MslPayload payload = nodeHeavy.getPayload();
        if (payload instanceof HeavyMslPayload)
        {
            HeavyMslPayload pHeavy = (HeavyMslPayload) payload;
            // A node without a root gets no children, and m_payloadHeavy is left unchanged.
            MslNode nodeRoot = nodeHeavy.getRoot();
            if ( nodeRoot==null )
            {
                Rvlog.logger.info("Payload's node is a root node! Needs to have a parant node first!");
                return false;
            }
            
            // This must be set before createChildViews, which spawns each heavy partner under this
            // payload.
            m_payloadHeavy = pHeavy;
            createChildViews(notif);
            
            return true;
        }
        return false;
    }
    
    @Override
    public boolean serializePayload( DataOutputStream dos ) throws IOException
    {
        //Locator info
        dos.writeInt( getLocator().id() );
        dos.writeUTF( getLocator().name() );

        return true;
    }

    @Override
    public boolean serializePayload( CountingDataInputStream dis ) throws IOException
    {
        if ( !super.serializePayload ( dis ))
            return false;

        int id = dis.readInt();
        String sName = dis.readUTF();

        // A payload read without a pack gets a new locator's pack, which then takes the stream's
        // id and name.
        if ( m_pack==null )
        {
            m_pack = createNewLoc().getPack();
        }
        
        // A mismatch is only logged. The attached id is replaced only when it is not positive.
        if (getLocator().id()!=id)
        {
            Rvlog.logger.warn("Locator ID inside the MSL ({}) doesn't match the attached ({})" , id, getLocator().id() );
        }
        
        if ( !getLocator().hasPositiveID() )
        {
            getLocator().setId( id );
        }
        
        // The stream's name always overwrites the locator's name.
        getLocator().setName( sName );
        return true;
    }
    
    public static RvLocator createNewLoc()
    {
        return new RvLocator();
    }

    //--------------------------------------------------------------------------------------------------------------------    
        
    /**
     * Adds a light view payload, with its heavy partner, for each existing resource passing the filter
     */
    protected boolean createChildViews(@NotNull IRvNotifProgress notif)
    {
        
        // Each return inside the lambda skips only that descriptor; the method itself always
        // returns true.
        m_pack.streamResourceDescriptors()
            .filter(this::passesFilter)
            .forEach( desc -> 
        {
            final LocImageType keyLoc = desc.getKeyLoc();
            
            //check file is here
            final ImageResource res = m_pack.getResource(desc);
            if ( !res.exists() )
            {
                notif.addError("Skipping non-existant resource node: "+keyLoc );
                return;
            }
            
            //we only need to create a view provider at the first occurence
            if (keyLoc.isMipMapMulti() && !keyLoc.isFirst())
                return; 
            
            
            ViewMslPayload viewLight = new PanoViewMslPayload( new LocImageType( keyLoc ,-1,-1), null  );
                
            notif.addInfo("Adding MSL resource node: "+keyLoc );
            getNodeMsl().addChild(viewLight);
                
            // This needs m_payloadHeavy from createChildren. The partner is added under that
            // payload's node, and the light view is then initialised with it.
            ViewMslPayload viewHeavy = viewLight.spawnHeavyNode( m_payloadHeavy );
            viewLight.init( viewHeavy  );
        });
        
        return true;

    }
    
    /**
     * Return false if the resource has to be filtered out
     * @param desc
     * @return
     */
    public boolean passesFilter(@NotNull LocatorSourceDescriptor desc)
    {
        // UHD packs keep only regular colour keys, including multi-level mipmaps. Other packs
        // reject multi-level mipmaps, masks, non-view descriptors, non-colour mipmaps and keys
        // with an unknown canvas size.
        LocImageType key = desc.getKeyLoc();
        
        if ( m_pack.isUHD() )
        {
        	//In case of UHD we only want regular color resources
        	if ( !key.isRegularColor() )
        		return false;
        	
            if (key.isMipMapMulti())
            {
                return true;
            }
        }
        else {
            if (key.isMipMapMulti())
            {
                return false;
            }
            
            if ( key.isMask() && !ENABLE_MASK_IMAGES  )
                return false;
            if ( !desc.isView() )
                return false;
            if (key.isMipMap() && !key.isRegularColor() )
                return false;
            //no loose canvas allowed
            if ( key.getCanvasDim() == CanvasDimensions.UNKNOWN )
            {
                Rvlog.logger.error("Bad key: {}", key );
                return false;
            }
        }
        
        return true;
    }

    
    /**
     * Value of the first direct child payload providing the property
     * @see properties.IRvPropertyProvider#getValue(properties.IProperty)
     */
    @Override
    @Nullable
    public Object getValue(@Nullable IProperty prop)
    {
        // Only direct children are searched. The result is null when prop is null or no child
        // matches.
        ProviderMslPayload<?> nodeProv = findFirstProperty(prop);
        return nodeProv==null ? null : nodeProv.getValue();
    }
    
    @Override
    public boolean setValue(@Nullable IProperty prop, @Nullable Object value, boolean bInformWorld)
    {
        if ( prop==null )
            return false;
        
        // The pack is asked first. A child payload is tried only when there is no pack or the pack
        // refuses the value.
        IRvPropertyProvider prov = getProvider();
       
        if ( prov!=null )
        {
            if ( prov.setValue(prop, value, bInformWorld) )
                return true;
        }
        
        //Get corresponding payload node
        ProviderMslPayload<?> nodeProv = findFirstProperty(prop);
        return nodeProv==null ? false : nodeProv.setValue( value, bInformWorld );
    }
        
    @Nullable
    public ProviderMslPayload<?> findFirstProperty( @Nullable IProperty prop )
    {
        return findFirstProperty(prop, ITreeNode.SearchStyle.CHILD_DIRECT) ;
    }
    
    
    /**
     * Tool function for looking up the ProviderNode corresponding to the said property
     * @param prop, property to match; returns <b><code>null</code></b> if null
     * @param eWalk
     * @return
     */
    @Nullable
    public ProviderMslPayload<?> findFirstProperty( @Nullable IProperty prop, ITreeNode.SearchStyle eWalk )
    {
        if ( prop==null )
            return null;
        
        return (ProviderMslPayload<?>) getNodeMsl().
                findFirstPayload( n-> 
        {
            if ( n.getPayload() instanceof ProviderMslPayload<?>)
            {
                ProviderMslPayload<?> node = n.getPayload();
                // Payloads are matched by identity, not by equals().
                if ( prop==node.getProperty() )
                    return true;
            }

            return false;
        } , eWalk);
    }

    @Override
    public String toString()
    {
        String sPack = !hasPack() ?  "None" : getPack().toString();
        return String.format("%s Pack=%s, Loc=%s", super.toString(), sPack, getLocator() );
    }

    
}
