package unnamed;

/**
 * Utility methods for applying effects to layers.
 */
public class EffectUtils {

    /**
     * Applies the effect to a layer, or to each layer of a document, and updates the
     * context's progress if a context is given.
     * @param layer Layer or document to apply the effect to.
     * @param ms Effect time value.
     * @param start Start state.
     * @param end End state.
     * @param context Application context. May be null.
     * @param progress Progress share of this call.
     * @param r Flag passed on to each layer.
     */
    public static void apply(Layer layer, float ms, double start, double end, BackgroundTask context,
                             float progress, boolean r) {

        String[] strings = MainWindow5.getStrings();

        Config progressBar = context != null ? context.getBar() : null;

        int progressOrigin = context != null ? context.getMonitor().getValue() : 0;

        Counter counter = new Counter();

        if(layer instanceof Document2) {

            Document2 document = (Document2)layer;

            document.forEachLayer((layerResource) -> {

                if(!layerResource.isExcluded() && !layerResource.isDisabled()) {

                    counter.increment();
                }
            });

            final int count = counter.get();

            if(count <= 0) {

                return;
            }

            final float delegateProgress = progress / count;

            Counter c = new Counter();

            document.forEachLayer((layerResource) -> {

                // Stop once the progress bar reports cancellation.
                if(Config.isCancelled(progressBar)) {

                    return;
                }

                if(!layerResource.isDisabled() && !layerResource.isExcluded()) {

                    layerResource.applyEffect(ms, start, end, null, 0.0, r);

                    c.increment();

                    if(context != null) {

                        context.getMonitor().setValue(
                            Math.round(progressOrigin + c.get() * delegateProgress));
                    }
                }
            });

            if(strings != null) {

                return;
            }
        }

        if(Config.isCancelled(progressBar)) {

            return;
        }

        AudioSettings renderable = (AudioSettings)layer;

        if(!renderable.isDisabled() && !renderable.isExcluded()) {

            renderable.applyEffect(ms, start, end, context, progress, r);
        }

        if(context != null) {

            context.getMonitor().setValue(Math.round(progressOrigin + progress));
        }
    }

    public static BackgroundTask createContext(Layer r, float ms, double start, double end) {

        Application appContext = Application.getInstance();

        return new Effect(
            appContext != null ? appContext.getFrame() : null, r, ms, start, end);
    }
}
