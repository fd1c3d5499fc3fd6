package pov;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import pov.panoramic.RvDemolisher;
import pov.panoramic.RvPanoResourcePack;

import tasks.RvPanelFade;

import view.gen.RvCanvas3D;
import view.gen.RvPanel;
import view.pov.RvPovHistoryPoint;

/**
 * Stand-in for the sphere representation of a station (the panoramic renderer is not rebuilt): it
 * loads the image of the kind asked (each tile of the colour grid of an UHD station) and its depths,
 * keeps a block for each, then turns the view of its panel to look from the station.
 */
public class PovSphereRepresentation extends PovRepresentation
{
	private final List<POVMipmapBlock> m_blocks = new CopyOnWriteArrayList<>();
	private LocImageType m_type;
	private boolean m_bDepth;
	private boolean m_bPatch;
	private boolean m_bCleared;

	public PovSphereRepresentation(RvLocator locator, RvPanel panel)
	{
		super(locator, panel, new MipmapUpdatingTask());
	}

	@Override
	protected boolean hasPatch()
	{
		return m_bPatch;
	}

	@Override
	public boolean updateUniformsPOST(RvCanvas3D canvas, boolean force)
	{
		return updateUniformsPOST(canvas, 1f, force);
	}

	@Override
	protected RvLocatorResourcePack getPack()
	{
		return m_locator.getPack();
	}

	/** Loads the images of type in the background, then looks from the station on the event thread; false when it has none */
	@Override
	protected CompletableFuture<Boolean> loadLocator(RvPovHistoryPoint nextLookat, LocImageType type, boolean highres, RvPanelFade optionalFadeOut, long id)
	{
		RvPanoResourcePack pack = m_locator.getOrCreatePack(true);
		m_locator.addOwner(this);
		m_bIsLoading = true;
		m_bCleared = false;
		return CompletableFuture.supplyAsync(() -> {
			List<LocImageType> keys = new ArrayList<>(List.of(type));
			if (m_locator.isUHD() && type.isRegularColor())
			{
				keys.clear();
				for (int i = 0; i < pack.getParams().getNumCols(); i++)
					for (int j = 0; j < pack.getParams().getNumRows(); j++)
						keys.add(type.mipMap(i, j, true));
			}
			m_blocks.clear();
			for (LocImageType key : keys)
				if (pack.getImageNow(key) != null)
				{
					POVMipmapBlock block = new POVMipmapBlock();
					m_blocks.add(block);
					addBlockLive(block);
				}
			m_bDepth = pack.getDepthBufferNow(LocImageType.HIGH_RES_DEPTH) != null;
			setDepthAvailable(m_bDepth);
			m_type = type;
			return !m_blocks.isEmpty();
		}).thenApplyAsync(bLoaded -> {
			if (bLoaded)
				return moveAndMaybeLoadHR(nextLookat, type, optionalFadeOut, pack);
			m_locator.freeFrom(this);
			m_bIsLoading = false;
			return false;
		}, SwingUtilities::invokeLater);
	}

	@Override
	public void resynchronizeWithLocator()
	{
		if (m_type != null)
			autoAdjustImageLevels(m_type);
	}

	@Override
	public void clear()
	{
		m_optimizationTask.cancel(false);
		m_blocks.clear();
		m_blocksLive.clear();
		m_bDepth = false;
		m_bCleared = true;
		m_locator.freeFrom(this);
	}

	@Override
	public boolean hasDepthLoaded()
	{
		return m_bDepth;
	}

	@Override
	public void patchMaskIsUpdated(RvDemolisher demolisher, BufferedImage mask, boolean updated)
	{
		m_bPatch = mask != null;
		if (updated)
			updateUniformsPOST(m_canvas, true);
	}

	@Override
	protected List<? extends POVMipmapBlock> blocksFlat()
	{
		return m_blocks;
	}

	@Override
	public boolean isAlive()
	{
		return !m_bCleared;
	}
}
