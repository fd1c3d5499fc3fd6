/*
 * An in-memory spatial indexing provider that serves a fixed list of records handed in with a
 * project, with no octree or lazy loading. Region queries turn the inside and outside volumes into
 * a point predicate, optionally add a mask filter, stream the result at the requested granularity,
 * map each record and append it to the caller's list. Picking combines a layer and mask predicate
 * with a coordinate predicate and hands both to getHoveredRecord from the helper base class. Most
 * other interface members return fixed values: always loaded, empty properties, null menus and
 * name.
 */
package util.indexation;

import algo.IRvRegion;

import app.project.RvProject;

import demolition.RvClippingManager;

import event.RvContextMenuEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import octree.RvPointCloudOctree;

import pov.RvLocator;

import properties.IProperty;

import tuples.Points;
import tuples.Vectors;

import util.components.popup.IRvMenuItem;
import util.gen.RvUtil;
import util.picking.RvUtilPicking;

import volman.RegionContainer;

public class RvSpatialIndexingRecordList extends RvSpatialIndexingHelper implements IRvSpatialIndexingProvider
{
	private RvProject				m_project;
	/**
	 * Stored as given rather than copied, so later changes to the caller's list show up in size,
	 * iteration and queries.
	 */
	private List<IRvSpatialIndexingRecord> m_records;


	public RvSpatialIndexingRecordList(List<IRvSpatialIndexingRecord> records, RvProject project)
	{
		m_records = records;
		m_project = project;
	}

	@Override
	public Stream<IProperty>			getAllPropertiesStream()
	{		return Stream.empty();}

	@Override
	public String						contextDependentType()
	{		return null;}

	@Override
	public Object						invoke(String sMethod, String... sParams)
	{		return null;}


	@Override
	public Collection<IRvMenuItem>		getContextualMenuItems(RvContextMenuEvent e)
	{		return null;}



	@Override
	public RvProject					getProject()
	{		return m_project;}

	@Override
	public void							cleanBufferedData() 
	{
	}

	@Override
	public String						acquisitionKey()
	{		return m_project != null ? m_project.getMainAcquisitionKey() : null;}


	@Override
	public boolean						isVisitingModeAvailable() 
	{	return false;}


	@Override
	public RvPointCloudOctree			getOctree() 
	{	return null;}




	@Override
	public void getSpatialIndexingRecords(List<RegionContainer> insideTheseVolumes, List<RegionContainer> outsideTheseVolumes, List<IRvSpatialIndexingRecord> recordsInside, boolean bFilteredWithMask,
										  int mask, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper, int granularity)
	{
		// With no records, recordsInside is left exactly as the caller passed it.
		if (RvUtil.isNullOrEmpty(m_records))
			return;

		IRvSpatialIndexingProvider filteredRecords = this; 

		Predicate<IRvSpatialIndexingRecord> pointPredicate = RvClippingManager.getPointPredicate(insideTheseVolumes, outsideTheseVolumes, IRvRegion.IntersectMode.UNION, null);		
		// The always-false sentinel means no record can lie in the requested volumes, so streaming
		// is skipped entirely; a null predicate means no volume constraint and no filter is added.
		if (pointPredicate == RvClippingManager.predicateAlwaysFalse)
			return;

		if (pointPredicate != null)
			filteredRecords = filteredRecords.filtered(pointPredicate);

		// The mask filter is stacked after the volume filter; a record passes when any field
		// selected by mask is true.
		if (bFilteredWithMask)
			filteredRecords = filteredRecords.filtered(rec -> rec.isAnyFieldTrue(mask));

		Stream<IRvSpatialIndexingRecord> stream = filteredRecords.stream(granularity, true);

		// Results are appended to recordsInside, never replacing what it already holds.
		List<IRvSpatialIndexingRecord> relatedRecords = stream.map(mapper).collect(Collectors.toList());

		if (!RvUtil.isNullOrEmpty(relatedRecords))
			recordsInside.addAll(relatedRecords);
	}






	@Override
	public IRvSpatialIndexingRecord getPickedPoint(Points.Point3d eyeInDataSystem, Vectors.Vector3d directionInDataSystem,
												   double distanceToPivotMin, double distanceToPivotMax,
												   float neighborhoodRadiusAt1meterRange, boolean bFilteredWithMask, int mask,
												   int pickShape, RvLocator locator, boolean bOnlyDisplayedNodes,
												   List<RegionContainer> insideTheseVolumes, IRvRegion.IntersectMode intersectMode, List<RegionContainer> outsideTheseVolumes,
												   Predicate<IRvSpatialIndexingRecord> layerPredicate) 
	{
		if (RvUtil.isNullOrEmpty(m_records))
			return null;

		Predicate<IRvSpatialIndexingRecord> conditionOnMasks = RvClippingManager.getLayerAndMaskPredicate(layerPredicate, locator, bFilteredWithMask, mask);
		// As in the region query, the always-false sentinel short-circuits before any ray test.
		if (conditionOnMasks == RvClippingManager.predicateAlwaysFalse)
			return null;

		// pick shape 2 is the conic one
		boolean bConic = pickShape == 2;
		Predicate<IRvSpatialIndexingRecord> conditionOnCoordinates = RvClippingManager.getPointPredicate(insideTheseVolumes, outsideTheseVolumes, intersectMode, null);		
		if (conditionOnCoordinates == RvClippingManager.predicateAlwaysFalse)
			return null;

		double planarDistanceThresholdAt1m = RvUtilPicking.pointCloudPickingPlanarDistanceThresholdAtOneMeter;
		// getHoveredRecord from the helper base receives the eye and direction, the min/max pivot
		// distance window, the cone flag and both predicates.
		IRvSpatialIndexingRecord hoveredRec = getHoveredRecord(	eyeInDataSystem, directionInDataSystem, distanceToPivotMin, distanceToPivotMax,
															planarDistanceThresholdAt1m, bConic, conditionOnMasks, conditionOnCoordinates ); 


		return hoveredRec;
	}

	@Override
	public boolean						isLoaded() 	
	{		return true;	}

	@Override
	public boolean						canLoad() 
	{	return true;	}

	@Override
	public CompletableFuture<Boolean>	loadData()
	{		return CompletableFuture.completedFuture(isLoaded());}

	@Override
	public long							size()
	{		return m_records != null ? m_records.size() : 0;	}

	@Override
	public Iterator<IRvSpatialIndexingRecord>			iterator(int granularity) 
	{		
		if (m_records == null)
			return null;

		// Granularity 1 returns the backing list's own iterator with no copy.
		if (granularity == 1)
			return m_records.iterator();

		List<IRvSpatialIndexingRecord> subList = new ArrayList<>();
		// Keeps every record whose index is a multiple of granularity; for example, granularity 3
		// over 7 records keeps indices 0, 3 and 6. Granularity must be nonzero, since the modulo
		// throws on zero.
		for (int i = 0 ; i < m_records.size() ; i++)
			if (i % granularity == 0)
				subList.add(m_records.get(i));

		return subList.iterator();

	}

	@Override
	public String name() 
	{
		return null;
	}

}
