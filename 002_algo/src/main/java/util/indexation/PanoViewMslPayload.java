/*
 * View payload tied to a locator's panoramic pack. The constructors only pass through to
 * ViewMslPayload. spawnHeavyNode builds a partner of the same class that points back to this one
 * and hangs it under the heavy node's MSL node. Properties are read from the locator, and the pack
 * is read through it.
 */
package util.indexation;

import app.HeavyMslPayload;

import pov.LocImageType;
import pov.RvLocator;
import pov.panoramic.RvPanoResourcePack;

import properties.IRvPropertyProvider;

import rv3D.NotNull;
import rv3D.Nullable;

/**
 * View payload for a locator pack
 */
public class PanoViewMslPayload extends ViewMslPayload
{

    /**
     * @param keyLoc
     * @param nodePartner
     */
    public PanoViewMslPayload( @Nullable LocImageType keyLoc, @Nullable ViewMslPayload nodePartner )
    {
        // Uses an index range of 0 to 0.
        this(keyLoc, nodePartner, 0,0);
    }

    /**
     * @param keyLoc
     * @param nodePartner
     * @param iMin
     * @param iMax
     */
    public PanoViewMslPayload(@Nullable LocImageType keyLoc, @Nullable ViewMslPayload nodePartner, long iMin, long iMax)
    {
        super(keyLoc, nodePartner, iMin, iMax);
    }
    
    public PanoViewMslPayload(@NotNull PanoViewMslPayload pSrc)
    {
        super(pSrc);
    }

    @Override
    public PanoViewMslPayload cloneSelf()
    {
        return new PanoViewMslPayload(this);
    }

    /**
     * Returns true only when the locator and key both exist, the locator is UHD and the key is a
     * multi mip-map; a non-UHD locator with a multi key gives false.
     */
    @Override
    public boolean isMipMapMulti()
    {
        final RvLocator loc = getLocator();
        final LocImageType key = getKeyLoc();
        if ( loc==null || key==null )
            return false;
        if ( loc.isUHD() && key.isMipMapMulti() )
            return true;
        return false;
    }

    @Override
    @NotNull
    public BlockType getBlockType()
    {
        return BlockType.VIEW;
    }

    @Override
    public ViewMslPayload spawnHeavyNode(HeavyMslPayload nodeHeavy)
    {
        // The partner is stored before it is attached and initialised with this, so the two
        // payloads reference each other.
        m_payloadPartner = new PanoViewMslPayload( getKeyLoc() , this );
        
        nodeHeavy.getNodeMsl().addChild( m_payloadPartner );
        m_payloadPartner.init(this);
        return m_payloadPartner;
    }

    @Override
    public IRvPropertyProvider getProvider()
    {
        return getLocator();
    }
    
    @Override
    public RvPanoResourcePack getPack()
    {
        RvLocator loc = getLocator();
        // Gives null when no locator is attached, instead of failing.
        return loc==null? null : loc.getPack();
    }

}
