package io.octree;

import io.files.CloudFileFormat;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import tasks.RvTask;

import util.gen.RvBoundingBox;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.RvOctreeSerializer;
import util.indexation.RvPointCloudBaseSupportFields;
import util.logging.Rvlog;

/**
 * Indexes an ASCII cloud file into the cells of a spatially indexed cloud (SIOC) folder.
 */
public class RvPointCloudIndexingOctree
{
	/**
	 * @param tmpFolder scratch folder (unused by this indexer, which works in memory)
	 * @param bb when not null, only the points inside it (give or take 1 mm) are indexed
	 * @param progressPercentToReach progress of task when done
	 * @param log receives the messages, null for none
	 * @return false when the file cannot be read or indexed, or on a cancellation
	 */
	public static boolean createSIOCsync(Path cloudFile, CloudFileFormat format, Path tmpFolder, Path rootFolderSIOC, RvBoundingBox bb, RvTask task,
			int progressPercentToReach, Consumer<String> log)
	{
		try
		{
			List<IRvMutableSpatialIndexingRecord> records = RvPointCloudBaseSupportFields.readPointCloudFile(cloudFile);
			if (RvBoundingBox.isValid(bb))
			{
				// widened by more than the rounding of the coordinates written in the file
				RvBoundingBox box = new RvBoundingBox(bb);
				box.enhance(1e-3);
				records.removeIf(r -> !box.contains(r.getXD(), r.getYD(), r.getZD()));
			}
			if (task != null && task.isRequestingCancellation())
				return false;
			RvOctreeSerializer.writeCells(records, rootFolderSIOC);
			if (log != null)
				log.accept(records.size() + " points of " + cloudFile + " (" + format + ") indexed in " + rootFolderSIOC);
			if (task != null)
				task.getNotif().setPercent(progressPercentToReach);
			return true;
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}
}
