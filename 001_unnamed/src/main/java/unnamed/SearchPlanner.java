/*
 * Fits a sphere to waypoints the user picks and turns the fit into a Route. The static useExisting
 * flag picks the mode: when false, each picked Waypoint's position becomes a Probe; when true,
 * collectItem gathers the waypoints' entries into selectedItems, which initialize creates and
 * reset clears. computeResult passes those entries to buildResult, which stops progress and
 * reports failure whenever a step fails. When addBuffers is set, buildResult also refits on
 * samples from a shell between 0.9 and 1.1 times the radius and keeps the lower-scoring route.
 */
package unnamed;

import geometry.Point32;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToolBar;

import zones.ExclusionType;
import zones.ExclusionZone;

public class SearchPlanner extends Tool
{
	/**
	 * Static, so one setting governs every instance's columns, collectItem and computeResult at
	 * once.
	 */
	static boolean useExisting = false;

	/**
	 * Filled by collectItem in useExisting mode; it exists only between initialize and reset,
	 * which sets it back to null.
	 */
	List<Entry> selectedItems;

	private Editor editor;

	/**
	 * Turns on the shell-sampling refit in buildResult; only the three-argument menu constructor
	 * can turn it off.
	 */
	private boolean addBuffers = true;

	private static final String[] lookupStrings;

	static
	{
		String[] strings = new String[15];
		// The second call starts at the count returned by the first, so both decoded runs fill one
		// array in order.
		int count = unpack(strings, 0, "", '3', 126);
		unpack(strings, count, "", '\u0017', 18);
		lookupStrings = strings;
	}

	/**
	 * Splits a packed string into length-prefixed parts and decodes each one.
	 */
	private static int unpack(String[] strings, int count, String packed,
			int length, int key)
	{
		int start = 0;

		while (true)
		{
			if (packed.isEmpty()) return count;
			strings[count++] = decode(packed.substring(start, start + length),
					key);
			start += length;

			if (start >= packed.length())
			{
				return count;
			}

			// After the first part, each part's length is read from the single character just
			// before it.
			length = packed.charAt(start);
			start++;
		}
	}

	/**
	 * Reverses the XOR mask applied to each character.
	 */
	private static String decode(String text, int key)
	{
		char[] chars = text.toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 81;
				break;
			case 1:
				mask = 13;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 36;
				break;
			case 4:
				mask = 53;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 49;
				break;
			}

			// XOR with the same key^mask value is its own inverse; e.g. position 8 uses the case 1
			// mask because 8 % 7 is 1.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	}

	public SearchPlanner()
	{
		editor = new Editor(this, lookupStrings[5]);

		setActive(false);
	}

	public SearchPlanner(int index, List<ButtonFactory> factories)
	{
		super(index, factories);

		editor = new Editor(this, lookupStrings[5]);

		setActive(false);
	}

	public SearchPlanner(List<MenuEntry> entries, int index)
	{
		this(entries, index, true);
	}

	public SearchPlanner(List<MenuEntry> entries, int index, boolean addBuffers)
	{
		super(entries, index);

		editor = new Editor(this, lookupStrings[5]);

		this.addBuffers = addBuffers;

		setActive(false);
	}

	public SearchPlanner(JToolBar toolBar, int index)
	{
		super(toolBar, index);

		// Unlike the other constructors, this one gives the editor lookupStrings[7] rather than
		// lookupStrings[5].
		editor = new Editor(this, lookupStrings[7]);

		setActive(false);
	}

	@Override
	public List<ClassSetConfig> getColumns()
	{
		// Four waypoint columns in probe mode, two when existing entries are used.
		if (!useExisting)
		{
			return ListUtil.toList(new ClassSetConfig(Waypoint.class, new Messages
					(lookupStrings[8]), null), new ClassSetConfig(Waypoint
					.class, new Messages(lookupStrings[11]), null),
					new ClassSetConfig(Waypoint.class, new Messages
					(lookupStrings[3]), null), new ClassSetConfig(Waypoint
					.class, new Messages(lookupStrings[1]), null));
		}

		return ListUtil.toList
				(new ClassSetConfig(Waypoint.class, new Messages
								(lookupStrings[9]), null),
						new ClassSetConfig(Waypoint.class, new Messages
								(lookupStrings[3]), null));
	}

	@Override public Messages getLabel()
	{
		return new Messages(lookupStrings[14]);
	}

	@Override public String getName()
	{
		return lookupStrings[0];
	}

	@Override
	public boolean isValid(Object value)
	{
		final String currentKey = Tool.getCurrentKey();

		if (!super.isValid(value))
		{
			return false;
		}

		Point32 state = ((Waypoint) value).getPosition();

		int index = 0;
		// With a current key the first item, if there is one, is checked before the bound
		boolean skipBoundCheck = currentKey != null && mode > 0;

		// Checks the candidate against items with index below mode; e.g. with mode 2 it is
		// compared with items 0 and 1, and an equal position rejects it.
		while (skipBoundCheck || index < mode)
		{
			skipBoundCheck = false;

			if (getItem(index).getPosition().equals(state))
			{
				AppLog.logger.error(lookupStrings[10]);
				return false;
			}

			index++;
		}

		return true;
	}

	@Override
	protected boolean acceptNode(ComponentType node)
	{
		if (!super.acceptNode(node))
		{
			return false;
		}

		return true;
	}

	@Override
	protected boolean isEnabled()
	{
		return true;
	}

	@Override
	public void initialize(Object source, Function<Object, Hint> hintProvider)
	{
		super.initialize(source, hintProvider);

		editor.refresh();

		selectedItems = new ArrayList();
	}

	@Override
	protected void reset()
	{
		super.reset();
		editor.close();
		selectedItems = null;
	}

	@Override
	protected boolean insertItem(Waypoint waypoint)
	{
		// Exceptions from addNode are logged, not thrown, and true is returned either way.
		try
		{
			addNode((ComponentType) waypoint);
		} catch (Exception e)
		{
			AppLog.logger.error(AppLog.format(e));
		}

		return true;
	}

	@Override
	protected boolean collectItem(Waypoint waypoint)
	{
		if (!useExisting)
		{
			return false;
		}

		// The entry is recorded only once at least one item exists, and the owner, if any, is told
		// of the change.
		if (getCount() > 0)
		{
			selectedItems.add(waypoint.getEntry());

			if (waypoint.owner != null)
			{
				waypoint.owner.notifyChanged();
			}
		}

		return true;
	}

	public Waypoint getItem(int index)
	{
		ComponentType n = items.get(index);
		// Items of another type yield null instead of a cast failure.
		if (n instanceof Waypoint == false)
		{
			return null;
		}

		return (Waypoint) n;
	}

	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object computeResult()
	{
		final String currentKey = Tool.getCurrentKey();

		List<Entry> entries = new ArrayList();

		if (!useExisting)
		{
			AppLog.logger.debug(lookupStrings[6]);

			int index = 0;
			// With a current key the first item, if there is one, is taken before the bound
			boolean skipBoundCheck = currentKey != null && getCount() > 0;

			while (skipBoundCheck || index < getCount())
			{
				skipBoundCheck = false;

				Waypoint waypoint = getItem(index);

				Point32 state = waypoint.getPosition();
				// Each picked waypoint contributes exactly one Probe at its current position.
				Probe s = new Probe(state);
				entries.add(s);

				index++;
			}
		} else
		{
			// The collected list itself is passed on, not a copy.
			entries = selectedItems;
		}

		return buildResult(entries);
	}

	private Route buildResult(List<Entry> entries)
	{
		final String currentKey = Tool.getCurrentKey();

		Config progress = null;

		if (Application.getInstance() != null)
		{
			progress = Application.getInstance().getProgress();
		}

		// Every later return path calls Config.stop on this same progress object.
		Config.start(progress, Messages.format(lookupStrings[2]), 0.0);

		progress.setIndeterminate(true);

		Solver solver = new Solver();

		if (!solver.solve(entries))
		{
			DetectionOutcome.showFailure(null);
			Config.stop(progress);
			return null;
		}

		if (Config.isCancelled(progress))
		{
			DetectionOutcome.showFailure(null);
			Config.stop(progress);
			return null;
		}

		// The solver's result holds the centre in slots 0 to 2 and the radius in slot 3.
		double[] values = solver.getResult();

		Point32 position = new Point32(values[0], values[1], values[2]);
		double radius = values[3];

		// A fit larger than the registry's maximum sphere radius is reported as a failure.
		if (radius > Registry.sphereRadiusMax)
		{
			DetectionOutcome.showFailure(null);
			Config.stop(progress);
			return null;
		}

		Group group = AppContext.getCurrentGroup();
		if (group == null)
		{
			DetectionOutcome.showFailure(null);
			Config.stop(progress);
			return null;
		}

		App project = group.getProject();

		// The centre is adjusted against the current group's project before any route is built.
		Point32 center = ConfigKey.adjust(position, project);

		List<Entry> obstacles = AppContext3.getObstacles();

		Route route = new Route(null, project);
		route.setPosition(center, project, false);
		route.setRadius(radius, false);
		route.setName(lookupStrings[4], false);
		route.setEnabled(true, false);
		route.finish();

		Measurement2<?> score = route.evaluate(obstacles, null, false, 0);
		if (score != null)
		{
			// The score is stored as a string property only when the evaluation produced one.
			route.setProperty(lookupStrings[12], score.toString(), false);
		}

		if (addBuffers)
		{
			Route outerZone = new Route(null, project);
			outerZone.setPosition(center, project, false);
			// Together with the 0.9 inner zone below, this defines a shell; e.g. a radius of 10
			// gives samples between 9 and 11.
			outerZone.setRadius(1.1 * radius, false);
			outerZone.finish();

			Route innerZone = new Route(null, project);
			innerZone.setPosition(center, project, false);
			innerZone.setRadius(0.9 * radius, false);
			innerZone.finish();

			List includeZones = new ArrayList();
			includeZones.add(new ExclusionZone(outerZone));

			List excludeZones = new ArrayList();
			excludeZones.add(new ExclusionZone(innerZone, ExclusionType.EXCLUDE));

			List samples = SampleGenerator.generate(includeZones, obstacles,
					excludeZones, project, 2, false, 0, null, 0, Probe::new, null);

			List<Entry> outsideSamples = new ArrayList();
			Iterator iterator = samples.iterator();
			// With a current key the first sample, if there is one, is taken before the check
			boolean skipHasNext = currentKey != null && iterator.hasNext();

			while (skipHasNext || iterator.hasNext())
			{
				skipHasNext = false;

				Entry sample = (Entry) iterator.next();

				// Samples inside the inner zone are dropped, so only shell points feed the refit.
				if (innerZone.containsPoint(sample.getLocation()))
				{
					continue;
				}

				outsideSamples.add(sample);
			}

			if (Config.isCancelled(progress))
			{
				DetectionOutcome.showFailure(null);
				Config.stop(progress);
				return null;
			}

			// The refit starts from the first fit's centre and radius.
			Candidate candidate = Solver.find(position, radius, outsideSamples,
					null);

			if (candidate != null)
			{
				double[] candidateValues = candidate.getResult();

				Point32 candidatePosition = new Point32(candidateValues[0],
						candidateValues[1], candidateValues[2]);
				double candidateRadius = candidateValues[3];

				Route candidateRoute = new Route(null, project);
				candidateRoute.setPosition(candidatePosition, project, false);
				candidateRoute.setRadius(candidateRadius, false);
				candidateRoute.setName(route.getNameText(), false);
				candidateRoute.setEnabled(true, false);
				candidateRoute.finish();

				// Evaluate result
				Measurement2<?> candidateScore = candidateRoute.evaluate(obstacles, null, false, 0);
				if (score != null)
				{
					candidateRoute.setProperty(lookupStrings[13], score
							.toString(), false);
				}

				// The refit replaces the first route when no first score exists, or when its own
				// score is lower; if a first score exists but the refit has none, the first route
				// is kept.
				if (score == null || candidateScore != null && candidateScore
						.doubleValue() < score.doubleValue())
				{
					route = candidateRoute;
				}
			}
		}

		route.setProperty(Entity.defaultKey(), (String) null);

		// Success is reported with twice the chosen route's length.
		DetectionOutcome.showSuccess(null, 2.0F * route.getLength(false));

		Config.stop(progress);

		return route;
	}
}
