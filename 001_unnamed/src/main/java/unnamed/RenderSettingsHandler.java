/*
 * Serves as the RowContext for a panel of render settings: getOptions builds the row items, each
 * bound to a RenderOption key and to this handler, and getValue and setValue route those keys
 * either to the first SceneView found in the application's 3D bundles or to static settings on
 * other classes. After any handled set, the viewer is updated and repainted. setEnabled(true)
 * starts a refresh cycle that notifies the PERF and HISTO observers, redraws a histogram icon into
 * label and schedules itself again while enabled. Observer registration is handed to an
 * ObserverRegistry.
 */
package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.Observer;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class RenderSettingsHandler implements RowContext {
    /**
     * Its icon is replaced by updateIcon with the rendered histogram; it is created with empty
     * text.
     */
    JLabel label;
    /**
     * Gates the refresh cycle: refresh schedules itself again only while this is true.
     */
    private boolean enabled;
    private final ObserverRegistry observers;
    /**
     * A flag passed to the histogram render, read and written through HISTO_POINTS; it starts
     * false by field default.
     */
    private boolean paused;
    /**
     * Kept within 0.0 to 1.0 by setValue for HISTO_SPIKES and passed to the histogram render.
     */
    private double intensity;
    /**
     * Labels and the PERF format string, looked up by fixed index in getTitle, getOptions and
     * getValue.
     */
    private static final String[] strings;

    // Decodes the string table in two passes with different keys.
    static {
        final String[] decoded = new String[26];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The data is read as segments: the first segment's length is set here, and each later
        // segment is preceded by a single char that gives its length.
        char segmentLength = '\u001b';
        int offset = -1;
        int key = 104;
        boolean secondPass = false;
        while (true) {
            // The increment steps past the length char that the previous segment left offset
            // pointing at.
            offset++;
            if (data.isEmpty()) break;
            final char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // Each char is XORed with the current key combined with a mask that cycles on
                // index % 7; index 6 takes the default branch.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Decoded strings are stored in read order, so their position in the data fixes the
            // index the rest of the class uses.
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }
            // The end of the first data switches to the second data, its first segment length and
            // its key; the end of the second pass stops the loop.
            if (secondPass) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\n';
            offset = -1;
            key = 14;
            secondPass = true;
        }
        // The array is published only after both passes are complete.
        strings = decoded;
    }

    /**
     * Observers are notified before enabled is checked, so a scheduled refresh that runs after
     * setEnabled(false) still notifies once and then does not schedule again.
     */
    private void refresh() {
        this.observers.notifyObservers(RenderOption.PERF, "");
        this.observers.notifyObservers(RenderOption.HISTO, "");
        if (this.enabled) {
            this.updateIcon();
            Scheduler.schedule(this::refresh, 1000000000L, 1000000L);
        }
    }

    /**
     * Does nothing when no viewer is found; otherwise renders the viewer's histogram with the
     * current paused and intensity values and the time span's duration, and replaces the label's
     * icon.
     */
    private void updateIcon() {
        this.findViewer().ifPresent(sv -> {
            final ImageIcon icon = new ImageIcon(sv.getHistogram().render(150,
                    null,
                    this.paused,
                    3,
                    this.intensity,
                    0L,
                    sv.getTimeSpan().getDuration(),
                    false));
            this.label.setIcon(icon);
        });
    }

    /**
     * Setting false does not cancel a refresh that is already scheduled; it only stops the next
     * refresh from scheduling another.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            this.refresh();
        }
    }

    @Override
    public void addObserver(final EntrySource field, final Observer observer) {
        this.observers.addObserver(field, observer);
    }

    @Override
    public void removeObserver(final EntrySource field, final Observer observer) {
        this.observers.removeObserver(field, observer);
    }

    @Override
    public String getTitle() {
        // Returns the decoded string at index 10.
        return RenderSettingsHandler.strings[10];
    }

    /**
     * Builds a new array on each call; its order is the order of the rows, and the three
     * GroupOption entries share one ItemStyle.
     */
    @Override
    public RowItem[] getOptions() {
        final int[] ordinals = ElapsedTimer.getOrdinals();
        final ItemStyle style = new ItemStyle(RenderSettingsHandler.strings[0], RenderSettingsHandler.strings[23], RenderSettingsHandler.strings[21]);
        final RowItem[] options = new RowItem[]{new EnumOption<BoundingMode>(new NamedValue(RenderSettingsHandler.strings[20]), RenderOption.METHOD, this, BoundingMode::values, (v) -> ((Enum) v).name(), null), new EnumOption<SortMode>(new NamedValue(RenderSettingsHandler.strings[12]), RenderOption.WALK_METHOD, this, SortMode::values, (v) -> ((Enum) v).name(), null), new ItemAction(new NamedValue(RenderSettingsHandler.strings[15]), RenderOption.OLD_SORT, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[14]), RenderOption.RANGE_START, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[6]), RenderOption.RANGE_END, this), new GroupOption(new NamedValue(RenderSettingsHandler.strings[22]), 0, style, new ItemAction(new NamedValue(RenderSettingsHandler.strings[8]), RenderOption.OVERLAP, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[4]), RenderOption.INFLATE, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[1]), RenderOption.GO_BEHIND, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[17]), RenderOption.BY_TAN, this)), new ItemAction(new NamedValue(RenderSettingsHandler.strings[24]), RenderOption.MAX_POINTS, this), new GroupOption(new NamedValue(RenderSettingsHandler.strings[13]), 0, style, new ItemAction(new NamedValue(RenderSettingsHandler.strings[5]), RenderOption.HISTO_POINTS, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[7]), RenderOption.HISTO_SPIKES, this)), new HistogramOption(this, new NamedValue(RenderSettingsHandler.strings[19]), RenderOption.HISTO, this), new GroupOption(new NamedValue(RenderSettingsHandler.strings[2]), 0, style, new ItemAction(new NamedValue(RenderSettingsHandler.strings[18]), RenderOption.FREEZE_UPDATE, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[3]), RenderOption.SHOW_FRUSTUM, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[11]), RenderOption.SHOW_BB, this), new ItemAction(new NamedValue(RenderSettingsHandler.strings[9]), RenderOption.COLORIZE_NODES, this)), new ItemAction(new NamedValue(RenderSettingsHandler.strings[25]), RenderOption.PERF, this)};
        if (ordinals == null) {
            Diagnostics.setState(new int[4]);
        }
        return options;
    }

    @Override
    public Stream<EntrySource> getKeys() {
        // Exposes every RenderOption constant as a key, including those that getValue does not
        // handle.
        return Stream.of(RenderOption.values());
    }

    /**
     * Per-viewer options fall back to a fixed default when no viewer is found; for example,
     * RANGE_END gives 50 and METHOD gives BOUNDING_BOX_INTERSECTS_FRUSTUM. A key that maps to no
     * option, or to an option without a case, goes to the interface's default.
     */
    @Override
    public Object getValue(final EntrySource key) {
        final RenderOption option = RenderOption.fromKey(key);
        final Optional<SceneView> viewer = this.findViewer();
        if (option != null) {
            switch (option) {
                case METHOD: {
                    return viewer.map(SceneView::getBoundingMode).orElse(BoundingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM);
                }
                case OLD_SORT: {
                    return viewer.map(SceneView::isOldSort).orElse(false);
                }
                case FREEZE_UPDATE: {
                    return SceneView.freezeUpdates.get();
                }
                case SHOW_BB: {
                    // Reports whether the viewer's time span is active, or false when there is no
                    // viewer.
                    return viewer.isPresent() ? viewer.get().getTimeSpan().isActive() : Boolean.valueOf(false);
                }
                case SHOW_FRUSTUM: {
                    return SceneView.isShowFrustum();
                }
                case COLORIZE_NODES: {
                    return SceneView.isColorizeNodes();
                }
                case WALK_METHOD: {
                    return viewer.map(SceneView::getSortMode).orElse(SortMode.DEFAULT);
                }
                case MAX_POINTS: {
                    // Returns the raw duration; setValue divides the value it receives by 1e6
                    // before passing it on.
                    return viewer.map(SceneView::getTimeSpan).map(TimeSpan::getDuration).orElse(10000000L);
                }
                case RANGE_START: {
                    return viewer.map(SceneView::getRangeStart).orElse(0);
                }
                case RANGE_END: {
                    return viewer.map((Function<SceneView, Integer>) SceneView::getRangeEnd).orElse(50);
                }
                case HISTO_POINTS: {
                    return this.paused;
                }
                case HISTO_SPIKES: {
                    return this.intensity;
                }
                case PERF: {
                    // Draw and transfer averages are NaN when no viewer is found.
                    final double draw = viewer.map(SceneView::getDrawStatistics).map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
                    final double transfer = viewer.map(SceneView::getTransferStatistics).map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
                    final double collect = FrameTimings.collectStatistics().getAverage();
                    // For example, collect = 2e-5 gives 1000 / 2e-5 / 1e6 = 50, and the format
                    // receives collect * 1e6 = 20. With empty collect statistics, getAverage is 0
                    // and the quotient is Infinity.
                    final double collectFPS = 1000.0 / collect / 1000000.0;
                    final double collectLatency = FrameTimings.latencyStatistics().getAverage();
                    final double latencyFPS = 1000.0 / collectLatency / 1000000.0;
                    // Fills the format at index 16 with six values in a fixed order, which must
                    // match its placeholders.
                    return String.format(RenderSettingsHandler.strings[16], draw, transfer, collect * 1000000.0, collectFPS, collectLatency * 1000000.0, latencyFPS);
                }
                case INFLATE: {
                    return Statistics.getInflate();
                }
                case OVERLAP: {
                    return Tuning.getOverlap();
                }
                case BY_TAN: {
                    return Tuning.isByTan();
                }
                case GO_BEHIND: {
                    return Tuning.getGoBehind();
                }
                default: {
                    break;
                }
            }
        }
        return RowContext.super.getValue(key);
    }

    /**
     * Returns false when the key maps to no option or to one without a case, and true otherwise,
     * even when no viewer was found and nothing changed. Flag keys need a Boolean value and
     * numeric keys a Number; any other type throws ClassCastException at the cast.
     */
    @Override
    public boolean setValue(final EntrySource key, final Object value, final boolean finished) {
        final RenderOption option = RenderOption.fromKey(key);
        final Optional<SceneView> viewer = this.findViewer();
        if (option != null) {
            switch (option) {
                default: {
                    return false;
                }
                case METHOD: {
                    // Any value that is not a BoundingMode, or no viewer, leaves the mode
                    // unchanged.
                    if (value instanceof BoundingMode && viewer.isPresent()) {
                        viewer.get().setBoundingMode((BoundingMode) value, true);
                        break;
                    }
                    break;
                }
                case OLD_SORT: {
                    viewer.ifPresent(v -> v.setOldSort((boolean) value));
                    break;
                }
                case FREEZE_UPDATE: {
                    SceneView.freezeUpdates.set((boolean) value);
                    break;
                }
                case SHOW_BB: {
                    if (viewer.isPresent()) {
                        viewer.get().getTimeSpan().setActive((boolean) value);
                        break;
                    }
                    break;
                }
                case SHOW_FRUSTUM: {
                    SceneView.setShowFrustum((boolean) value);
                    break;
                }
                case COLORIZE_NODES: {
                    SceneView.setColorizeNodes((boolean) value);
                    break;
                }
                case WALK_METHOD: {
                    viewer.ifPresent(v -> v.setSortMode((SortMode) value));
                    break;
                }
                case MAX_POINTS: {
                    // Divides by 1e6 and floors the result at 1.0: 500000 gives 0.5, so 1.0 is
                    // sent; 10000000 gives 10.0, which is sent as is.
                    final double ms = ((Number) value).doubleValue() / 1000000.0;
                    if (ms > 1.0) {
                        Application.instance().ifPresent(bus -> bus.setDuration(ms, true));
                        break;
                    }
                    Application.instance().ifPresent(bus -> bus.setDuration(1.0, true));
                    break;
                }
                case RANGE_START: {
                    final int rangeStart = ((Number) value).intValue();
                    viewer.ifPresent(v -> v.setRangeStart(rangeStart));
                    break;
                }
                case RANGE_END: {
                    final int rangeEnd = ((Number) value).intValue();
                    viewer.ifPresent(v -> v.setRangeEnd(rangeEnd));
                    break;
                }
                case HISTO_POINTS: {
                    this.paused = (boolean) value;
                    this.updateIcon();
                    break;
                }
                case HISTO_SPIKES: {
                    // Clamped to 0.0 to 1.0 before the icon is redrawn, so 1.7 is stored as 1.0
                    // and -0.2 as 0.0.
                    this.intensity = CollectionUtils.clamp(((Number) value).doubleValue(), 0.0, 1.0);
                    this.updateIcon();
                    break;
                }
                case INFLATE: {
                    Statistics.setInflate(((Number) value).doubleValue());
                    break;
                }
                case OVERLAP: {
                    Tuning.setOverlap(((Number) value).doubleValue());
                    break;
                }
                case BY_TAN: {
                    Tuning.setByTan((boolean) value);
                    break;
                }
                case GO_BEHIND: {
                    Tuning.setGoBehind(((Number) value).doubleValue());
                    break;
                }
            }
            // Runs for every handled option, including those that only change static settings, so
            // the viewer always picks up the change.
            viewer.ifPresent(SceneView::update);
            viewer.ifPresent(SceneView::requestRepaint);
            return true;
        }
        return false;
    }

    /**
     * Every field is reported as enabled, whatever its value.
     */
    @Override
    public AccessState getState(final EntrySource field, final Object value) {
        return AccessState.ENABLED;
    }

    /**
     * Returns the first non-null SceneView among the VIEW3D bundles; it is empty when there is no
     * application instance or no bundle has one, because a null result from map gives an empty
     * Optional.
     */
    private Optional<SceneView> findViewer() {
        return Application.instance().map((eventBus) -> {
            for (final Bundle bundle : eventBus.getBundles(ViewMode2.VIEW3D)) {
                final SceneView sceneView = bundle.getPanel().getContent().getSceneView();
                if (sceneView != null) {
                    return sceneView;
                }
            }
            return null;
        });
    }

    /**
     * The refresh cycle does not start here; it starts only when setEnabled(true) is called.
     */
    public RenderSettingsHandler() {
        this.label = new JLabel("");
        this.enabled = false;
        this.intensity = 0.0;
        this.observers = new ObserverRegistry();
    }
}
