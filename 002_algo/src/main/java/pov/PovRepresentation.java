package pov;

import gpu.computing.RvGPUManager;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple2i;

import pov.panoramic.RvDemolisher;
import pov.panoramic.RvPanoResourcePack;

import resource.IOwner;
import resource.Resource;

import rv3D.NotNull;
import rv3D.Nullable;

import settings.RvGraphicalSettings;

import tasks.RvPanelFade;

import tuples.Points;

import util.gen.RvUtil;
import util.logging.Rvlog;

import view.gen.RvCanvas3D;
import view.gen.RvPanel;
import view.pov.RvPanelPointOfView;
import view.pov.RvPovHistoryPoint;

/**
 * A representation of a locator or multi-locator, whether as a sphere, cube or a single-slice for
 * example.
 * <p>
 * These are responsible of the rendering, but NOT the downloading/buffering which are the responsibility of locator
 * <p>
 * These known nothing of the panorama layer or anything related, these are only related to images
 * </p>
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class PovRepresentation implements IOwner<Object> {

    public static int MAX_MIPMAPVALUE = 25;
    public static boolean DEFAULT_LIVE_EPC = false;
    protected static boolean LOG_TIMES = false;
    public static boolean DO_TWEEN = true;

    @NotNull
    public final BranchGroup root;
    public static String USE_SHADERS = "POV";
    protected final List<POVMipmapBlock> m_blocksLive = new CopyOnWriteArrayList<>();

    //region View uniforms
    protected Float m_fov = 0.5f;
    protected Float m_frontClip = 0.01f;
    protected Float m_backClip = 500f;
    protected final Tuple2i m_sizeT = new Points.Point2i();
    private boolean m_doDepth = false;
    private boolean m_hasDepth = false;
    private Float m_fMask = 0f;
    //endregion View uniforms

    @NotNull
    protected final RvLocator m_locator;
    @NotNull
    private final RvPanel m_panel;
    @NotNull
    protected final RvCanvas3D m_canvas;
    /**
     * A task used to make it possible to lighten anything that is processing power intensive
     */
    @NotNull
    protected final MipmapUpdatingTask m_optimizationTask;

    public static int getMipmapLimit(boolean UHD) {
        if (UHD) {
            return s_mipmapLimitUHD;
        } else {
            return s_mipmapLimit;
        }
    }

    public static void setMipmapLimit(boolean UHD, int value) {
        // The limit is clamped to 1..MAX_MIPMAPVALUE. For example, 0 becomes 1 and 40 becomes 25.
        if (value < 1) value = 1;
        if (value > MAX_MIPMAPVALUE) value = MAX_MIPMAPVALUE;
        if (UHD) {
            // The timestamp is updated only on a real change, so the mipmap task sees when the
            // limit moved.
            if (s_mipmapLimitUHD != value) MipmapUpdatingTask.lastChangedMipLimitUHD = (System.currentTimeMillis());
            s_mipmapLimitUHD = value;
        } else {
            if (s_mipmapLimit != value) MipmapUpdatingTask.lastChangedMipLimit = (System.currentTimeMillis());
            s_mipmapLimit = value;
        }
    }

    @NotNull
    public RvLocator getLocator() {
        return m_locator;
    }

    private boolean m_bWithLiveEPC = DEFAULT_LIVE_EPC;

    public boolean isWithLiveEPC() {
        return m_bWithLiveEPC;
    }

    public void setWithLiveEPC(boolean bValue) {
        // Forces a uniform push only when the flag actually toggles. Setting the same value again
        // does not force one.
        boolean diff = m_bWithLiveEPC ^ bValue;
        this.m_bWithLiveEPC = bValue;
        this.updateUniformsPOST(null, diff);
    }

    /**
     * Updates the uniforms of the blocks after rendering, for the given canvas only,
     * and advances the tweening of the live blocks.
     *
     * @param canvas
     * @param radius
     * @param force
     * @return whether anything was updated or is still animating
     */
    protected synchronized boolean updateUniformsPOST(RvCanvas3D canvas, float radius, boolean force){
         // Only the canvas this representation was built for may push uniforms or advance tweens;
         // a call for any other canvas, or with a null canvas, does nothing and returns false.
         if (canvas != m_canvas) {
            return false;
        }
        boolean gonext = force || this.hasPatch();

        final boolean bDoDepth = this.isWithLiveEPC() && this.hasDepthLoaded();
        // The cache is synced on every call, even when a push is already forced, so the stored
        // canvas values always match the last frame. A change found there also triggers the push.
        gonext |= this.updateUniformCache(gonext, bDoDepth);
        try {
            if (gonext) {
                Float demoAmplitude = RvGPUManager.Blinkers.DEMOLITION.amplitude();
                Float fDoDepth = bDoDepth ? 1f : 0f;
                for (POVMipmapBlock x : blocksFlat()) {
                    x.updateUniforms(fDoDepth,
                            m_fov, m_backClip, m_frontClip, m_sizeT,
                            demoAmplitude,
                            m_fMask);
                }
            }
            if (DO_TWEEN) {
                long startMilli = System.currentTimeMillis();
                // Blocks whose tween reports finished leave the live list. The copy-on-write list
                // lets addBlockLive run during this pass without a concurrent modification error.
                m_blocksLive.removeIf(block -> block.doTween(startMilli));
            }
        } catch (Exception ex) {
            Rvlog.logger.error(Rvlog.toString(ex));
        }
        // True while a push happened or any block is still tweening, so the result also covers
        // animations that have not settled yet.
        if (!gonext && m_blocksLive.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    protected abstract boolean hasPatch();


    /**
     * This is called in preparation for the rendering
     * At the beginning of each frame
     */
    public final void updateUniformsPRE() {
        final boolean bDoDepth = this.isWithLiveEPC() && this.hasDepthLoaded();
        Float fdoDepth = bDoDepth ? 1f : 0f;
        // The depth flag doubles as the push flag here. Pushing happens unconditionally below
        // anyway.
        this.updateUniformCache(bDoDepth, bDoDepth);
        float fAmplitude = 0f;
        // Without a patch the demolition blink amplitude stays 0, so no blinking is shown.
        if (this.hasPatch()) {
            fAmplitude = RvGPUManager.Blinkers.DEMOLITION.amplitude();
        }
        for (POVMipmapBlock block : this.blocksFlat()) {
            block.updateUniforms(fdoDepth,
                    m_fov, m_backClip, m_frontClip, m_sizeT,
                    fAmplitude,
                    m_fMask);
        }
    }

    public abstract boolean updateUniformsPOST(RvCanvas3D canvas, boolean force);

    protected PovRepresentation(@NotNull RvLocator locator, @NotNull RvPanel panel, @NotNull MipmapUpdatingTask task) {
        root = new BranchGroup();
        // Java3D capabilities must be set before the group goes live or is compiled, so they are
        // all set right after creation.
        synchronized (root) {
            root.setCapability(BranchGroup.ALLOW_DETACH);
            root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
            root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
            root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
            root.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
            root.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
            root.setPickable(false);
        }
        m_locator = Objects.requireNonNull(locator, "It is not allowed to represent the null locator");
        root.setName(locator.name() + " in " + panel.customName());
        m_panel = Objects.requireNonNull(panel);
        m_canvas = Objects.requireNonNull(panel.canvas());
        m_optimizationTask = Objects.requireNonNull(task);
        // Connected last, so every field of this class is set when the task first receives this
        // object.
        m_optimizationTask.connect(this);
    }

    protected abstract RvLocatorResourcePack getPack();

    protected final void detach() {
        // Detaches only when attached. The representation is cleared in either case.
        if (root.getParent() != null) {
            root.detach();
        }
        this.clear();
    }


    /**
     * Updates the value stored in this class to match the internal representation of the objects managed
     *
     * @param gonext
     * @param bDoDepth
     * @return whether the uniforms need to be pushed to the blocks
     */
    protected boolean updateUniformCache(boolean gonext, boolean bDoDepth) {

        if (m_canvas != null) {
            // ==============
            // Viewport/Canvas parameters
            // ==============

            // Compare the size of the blocks with the size of the canvas

            if (m_sizeT.x != m_canvas.getWidth() || m_sizeT.y != m_canvas.getHeight()) {
                m_sizeT.set(m_canvas.getWidth(), m_canvas.getHeight());
                gonext = true;
            }

            float value = (float) m_canvas.fieldOfView();
            if (m_fov != value) {
                m_fov = value;
                gonext = true;
            }

            value = (float) m_canvas.frontClipDistance();
            if (m_frontClip != value) {
                m_frontClip = value;
                gonext = true;
            }

            value = (float) m_canvas.backClipDistance();
            if (m_backClip != value) {
                m_backClip = value;
                gonext = true;
            }
        }

        boolean displayMask =
                ((m_panel instanceof RvPanelPointOfView povPanel)
                        && m_hasDepth
                        && povPanel.isMask());
        // The mask shows only on a point-of-view panel that has depth and has masking turned on. A
        // change of the mask alone does not set the returned flag, so it reaches the blocks only
        // with the next push.
        m_fMask = displayMask ? 1f : 0f;


        // For when the depthbuffer is or not activated, if anything changes, use this code
        if (bDoDepth != m_doDepth) {

            m_doDepth = bDoDepth;
            gonext = true;
        }
        return gonext;
    }

    /**
     * Load a new locator (or multi-locator) and remove the previous one from GPU as it is not in use anymore
     *
     * @param nextLookat
     * @param type
     * @param highres
     * @param optionalFadeOut THe fader currently used, if applicable, as we are about to reuse it
     * @return the id of this load
     */
    public long useLocator(RvPovHistoryPoint nextLookat, LocImageType type, boolean highres, RvPanelFade optionalFadeOut) {
        // if it is loading, we want it to cancel anyway
        m_optimizationTask.cancel(false);
        // The counter is static, so ids are unique and increasing across all representations. The
        // id is returned before the asynchronous load finishes.
        long id = s_totalLoads.incrementAndGet();
        // Load failures are only logged; the returned id gives no sign of failure.
        loadLocator(nextLookat, type, highres, optionalFadeOut, id).exceptionally(t -> {
            Rvlog.logger.error(Rvlog.toString(t));
            return null;
        });
        return id;
    }
    static class ColorSettings {
        int min = 0;
        int minLoc = 0;
        int max = 255;
        int maxLoc = 255;
        float b;
        float c;
        float s;

    }
    public void autoAdjustImageLevels(LocImageType type) {
        int min = 0;
        int minLoc = 0;
        int max = 255;
        int maxLoc = 255;
        float b;
        float c;
        float s;
        if (type.getMode() == RvLocator.ImageMode.GRAY) {
            min = RvGraphicalSettings.SETTING_BWINTENSITY_MIN;
            max = RvGraphicalSettings.SETTING_BWINTENSITY_MAX;
            minLoc = m_locator.get_BWINTENSITY_MIN();
            maxLoc = m_locator.get_BWINTENSITY_MAX();
            b = RvGraphicalSettings.SETTING_BWBRIGHTNESS;
            c = RvGraphicalSettings.SETTING_BWCONTRAST;
            s = 1f;
        } else {
            min = 0;
            max = 255;
            b = RvGraphicalSettings.SETTING_BRIGHTNESS;
            c = RvGraphicalSettings.SETTING_CONTRAST;
            s = RvGraphicalSettings.SETTING_SATURATION;
        }
        // Keeps the global bounds distinct, for example 100/100 becomes 100/101. This does not
        // stop minf and maxf from being equal when minLoc equals maxLoc.
        if (min == max) max++;

        float minfLoc = minLoc / 255f;
        float maxfLoc = maxLoc / 255f;
        float range = maxfLoc - minfLoc;
        // The global bounds are mapped into the locator's own window. Example: minLoc 51, maxLoc
        // 204 gives a window of 0.2 to 0.8 (range 0.6). A global min of 51 then lands at 0.2 + 0.2
        // * 0.6 = 0.32, and a max of 255 lands at 0.8.
        float minf = minfLoc + min / 255f * (range);
        float maxf = minfLoc + max / 255f * (range);

        // When maxLoc is below minLoc the range is negative and the bounds come out inverted. They
        // are swapped so scaleColors always gets the lower bound first.
        if (minf < maxf) {
            scaleColors(minf, maxf, b, c, s);
        } else {
            scaleColors(maxf, minf, b, c, s);
        }

        this.updateUniformsPOST(this.getPanel().canvas(), true);

    }
    private static int s_mipmapLimit = 9;
    private static int s_mipmapLimitUHD = 6;
    static AtomicLong s_totalLoads = new AtomicLong();

    /**
     * This strategy iterates over Every POV Block and applies them the same colors
     *
     * @param min        lower intensity bound, in 0-1
     * @param max        upper intensity bound, in 0-1
     * @param brightness
     * @param contrast
     * @param saturation
     */
    protected void scaleColors(float min, float max, float brightness, float contrast, float saturation) {
        for (POVMipmapBlock mip : blocksFlat()) {
            mip.scaleColors(min, max, brightness, contrast, saturation);
        }
    }


    /**
     * @param nextLookat
     * @param type
     * @param highres
     * @param optionalFadeOut
     * @param id
     * @return
     */
    protected abstract CompletableFuture<Boolean> loadLocator(RvPovHistoryPoint nextLookat, LocImageType type, boolean highres, RvPanelFade optionalFadeOut, long id);

    /**
     * Wait upon the representation's locator to be ready, then simulate that locator change again by refreshing the rendering preferences
     * <p>
     * This should only be needed for reloading while keeping the locator (for example if we changed some settings)
     */
    public abstract void resynchronizeWithLocator();

    public void pauseRenderingOptimization() {
        m_optimizationTask.pause();
    }

    public void optimizeRendering() {
        m_optimizationTask.startRebootOrResume(m_locator, this);
    }

    /**
     * FUSION OF UNLOAD AND DETACH
     */
    public abstract void clear();

    public abstract boolean hasDepthLoaded();

    public abstract void patchMaskIsUpdated(@Nullable RvDemolisher demolisher, @Nullable BufferedImage mask, boolean updated);

    @Override
    public boolean stillNeedsData(Resource<? extends Object> resource) {
        // Resources stay needed while the scene root is live or a load is in progress.
        return isLiveOrLoading();
    }

    protected abstract List<? extends POVMipmapBlock> blocksFlat();

    //region Loading Animation
    protected boolean m_bIsLoading = false;

    protected boolean isLoading() {
        return m_bIsLoading;
    }
    //endregion Loading Animation

    /**
     * @param nextLookat
     * @param imgType         If this one is available, we will switch to it directly
     * @param optionalFadeOut
     * @param pack
     */
    public boolean moveAndMaybeLoadHR(RvPovHistoryPoint nextLookat, LocImageType imgType, RvPanelFade optionalFadeOut, @NotNull RvPanoResourcePack pack) {
        try {
            // Levels are set for the new image type before the switch, so the first frame already
            // uses them.
            autoAdjustImageLevels(imgType);
            this.getPanel().actuallySwitchLocators(nextLookat, imgType, this, optionalFadeOut);


        } catch (Throwable e) {
            Rvlog.logger.error(RvUtil.sprintf("Error changing stations : %s", Rvlog.toString(e)));
            return false;
        } finally {

            // Runs on success and failure alike. The pack's locator always releases this
            // representation, and the loading flag is cleared so the resource is no longer kept
            // for loading.
            pack.getLocator().freeFrom(this);
            m_bIsLoading = false;
        }
        return true;

    }

    public void addBlockLive(POVMipmapBlock block) {
        // Adding a block that is already live has no effect, so a block is tweened at most once
        // per pass.
        if (!m_blocksLive.contains(block)) {
            m_blocksLive.add(block);
        }
    }

    public void logExistingTextures() {
    }

    public RvPanel getPanel() {
        return m_panel;
    }


    protected boolean isLiveOrLoading() {
        return root.isLive() || this.isLoading();
    }

    public void setDepthAvailable(boolean exists) {
        this.m_hasDepth = exists;
    }
}
