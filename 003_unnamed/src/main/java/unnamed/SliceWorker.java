/*
 * Runs one cylinder-section search on a Swing background thread. It builds a candidate layout for
 * the given slice pitch and solves it. The result is stored under this worker's run number in a
 * map shared with the caller, and then the run's flag is set. The caller can wait on the flags and
 * read the results map; the flag is set after the result is stored.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import algo.detection.RvAlgoDetectionHelper;

import tuples.Points;

import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * Seeks the sections of a cylinder in slices of one thickness, in the background; puts the result under its run
 * number, then raises its flag of the run finished.
 */
public class SliceWorker extends SwingWorker<CandidateSet, Void> {
	private final RvAlgoDetectionHelper helper;
	private final Path debugPath;
	private final double pitch;
	private final RvCartesianSystem frame;
	private final double width;
	private final List<IRvSpatialIndexingRecord> records;
	private final String name;
	private final double radius;
	private final double radiusMin;
	private final double radiusMax;
	private final Points.Point3d pivot;
	private final boolean throughPivot;
	/**
	 * Flags per run number, shared with the caller. It must already hold an entry for run, because
	 * the finally block reads it.
	 */
	private final Map<Integer, AtomicBoolean> finished;
	private final int run;
	/**
	 * Results per run, shared by several workers, so writes lock on the map itself.
	 */
	private final Map<Integer, CandidateSet> results;

	/** @param helper the detection that a stop ends this run of too (null: none) */
	public SliceWorker(RvAlgoDetectionHelper helper, Path debugPath, double pitch, RvCartesianSystem frame, double width,
			List<IRvSpatialIndexingRecord> records, String name, double radius, double radiusMin, double radiusMax, Points.Point3d pivot,
			boolean throughPivot, Map<Integer, AtomicBoolean> finished, int run, Map<Integer, CandidateSet> results) {
		this.helper = helper;
		this.debugPath = debugPath;
		this.pitch = pitch;
		this.frame = frame;
		this.width = width;
		this.records = records;
		this.name = name;
		this.radius = radius;
		this.radiusMin = radiusMin;
		this.radiusMax = radiusMax;
		this.pivot = pivot;
		this.throughPivot = throughPivot;
		this.finished = finished;
		this.run = run;
		this.results = results;
	}

	@Override
	protected CandidateSet doInBackground() {
		try {
			// A terminated helper skips the search, so null is stored for this run.
			CandidateSet set = RvAlgoDetectionHelper.isTerminated(helper) ? null
					: ItemGenerator.createLayout(frame, width, radius, records, name + "_" + run, pitch, radiusMin, radiusMax, pivot, throughPivot,
							debugPath, 0, 0);
			// Only a non-null layout is solved; solving happens before the result is published.
			if (set != null)
				set.solve();
			// Locks on the map because other workers may write their runs at the same time.
			synchronized (results) {
				results.put(run, set);
			}
			return set;
		} catch (RuntimeException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
			return null;
		} finally {
			// Runs on success, skip and failure alike, so a waiting caller always sees the run
			// finish.
			finished.get(run).set(true);
		}
	}
}
