/*
 * Processes each entry in order: it points a shared exporter at the entry's point and project,
 * generates an item, labels it with a running number and adds it to results. When duplicate is
 * set, each generated item also gets a slightly enlarged copy. The copy is added to extraItems as
 * an excluded element, and any later entry whose transformed point lies inside it is marked done
 * and skipped. The done and failed arrays run parallel to entries by index. Progress is published
 * as a percentage, and a notifier notice stays open from the start until the task ends or is
 * aborted.
 */
package unnamed;

import elements.ElementRef;
import elements.Mode;
import geometry.Point32;

import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/** Background worker that processes a list of entries as a batch. */
@Deprecated
public class BatchProcessTask extends ProgressWorker {

	/**
	 * Default notifier, replaced in the constructor by the application's notifier whenever an
	 * application instance exists.
	 */
	private Notifier2 notifier = new Notifier2();

	private Notice notice;

	private Project project;
	private List<Pair<Point32,Project>> entries;
	/**
	 * Parallel to entries by index: done marks entries that were processed or covered by a
	 * duplicate so the scan skips them; failed marks entries whose generation returned null.
	 */
	private boolean[] done, failed;

	private boolean duplicate, ignoreBounds, snapToGrid, reuseParams;
	private boolean closeLoops;
	private int precision;
	
	private List<Feature> results;
	private List<Feature> extraItems;

	public List<Feature> getExtraItems() {
		return extraItems;
	}

	/**
	 * Copies entries and extraItems into fresh lists, so later changes to the caller's lists do
	 * not reach the task; a null extraItems becomes an empty list. The done and failed arrays are
	 * sized from the copied entries.
	 */
	public BatchProcessTask(Project project, List<Pair<Point32,Project>> entries, List<Feature> extraItems,
			boolean closeLoops, int precision, boolean duplicate, boolean ignoreBounds, boolean snapToGrid,
			boolean reuseParams, ProgressBar progress) {
		super(progress);

		this.project = project;

		if (Application.getInstance() != null) {
			this.notifier = Application.getInstance().getNotifier();
		}

		this.entries = new ArrayList<>();
		this.entries.addAll(entries);
		
		this.extraItems = new ArrayList<>();
		if(extraItems!=null) {
			this.extraItems.addAll(extraItems);
		}
		
		done = new boolean[this.entries.size()];
		failed = new boolean[this.entries.size()];
		
		this.results = new ArrayList<>();
		this.closeLoops = closeLoops;
		this.precision = precision;
		this.duplicate = duplicate;
		this.ignoreBounds = ignoreBounds;
		this.snapToGrid = snapToGrid;
		this.reuseParams = reuseParams;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();

		// notifier start
		setProgress(0);
		notice= notifier.addNotice(new Object[] { strings[9], 0 });
		
		
		if (progressBar != null) {
			progressBar.configure(true, true, true, Messages.get(strings[4], new Object[0]), 0);
			var act = new WorkerAction(this, "");
			progressBar.setAction(act);
		}

		
		// The document is found from the id of the balance the project's provider returns, and the
		// same document is passed to every generate call.
		var provider = project.getBalances();
		Balance balance = provider.getBalance(true);
		DocumentRef doc = project.getDocuments().find(balance.getDocumentId());
		boolean errorOccurred = false;

		if (errorOccurred) {
			Log.logger.error(strings[8]);
			getMainProgress().setValue(Math.min(100, 100));
			publish(Math.min(100, 100));
			if (progressBar != null) {
				progressBar.setRunning(false);
			}
			return null;
		}

		// itemNum only advances on success, so labels numbered from one stay contiguous across
		// failed entries.
		int itemNum = 1;
		int total = entries.size();

		int j = 0;

		// create exporter
		Exporter exporter = new Exporter(null, true, 0.0, 1.0 / 2.0);
		// One exporter is reused for all entries; setSource swaps in each entry's point and
		// project before generation, and output goes under the project's directory.
		exporter.setSettings(AppContext4.getDefaults());
		exporter.outputPath = Paths.get(project.getDirectory());
		exporter.offsets = null;
		exporter.extraFiles = false;

		exporter.offsets = null;
		exporter.ignoreBounds = ignoreBounds;
		exporter.snapToGrid = snapToGrid;
		
		boolean allDone = false;
		while (!allDone) {
			// The first pass reads index 0 without a bound check, so entries must hold at least
			// one element.
			int i = j;
	
			// Cancellation is checked once per entry, before any work on it.
			if (this.isCancelRequested()) {
				setIdle(true);
				return null;
			}
			setIdle(false);

			String tag = strings[2];

			tag = tag + itemNum;
			Pair<Point32,Project> p = this.entries.get(i);

			exporter.setSource(p.getKey(), p.getValue());

			GroupItem2 item = ItemGenerator.generate(exporter, extraItems, closeLoops, precision, doc, null, reuseParams, true, true, true, false, "");
			if (item != null) {
				// check fields for provided items
				Locale2 closeLine = item.getCloseLine(exporter.getOutput(), extraItems, closeLoops, precision);
				if (closeLine != null) {
					item.setProperty(strings[0], (Object) closeLine.toString(), false);
				}

				item.setLabel(tag, true);
				// add to results
				results.add(new ElementPair(item, item.getTransform()));

				// duplicate
				if (duplicate) {
					GroupItem2 item2 = null;
					if (item instanceof Unit2) {					
						 Unit2 unit = (Unit2) item;						
						 // The copy's radius is the original's widened by the tolerance factor,
						 // e.g. radius 2 gives 2 × (1 + TOLERANCE).
						 double d = (1.0 + Constants.TOLERANCE) * unit.getRadius(false);											
						
						 Unit2 item3=new Unit2(null,project);
						 item3.set(unit.getCenter(false), d);
						 
						 item2=item3;
					} else {
						ItemNode node = (ItemNode) item;

						// Half the diameter gives the radius, widened the same way; the copy keeps
						// the node's two end points.
						double d = (1.0 + Constants.TOLERANCE) * node.getDiameter(false) / 2;
						ItemNode node2 = new ItemNode(null,project);
						node2.set(node.getPoint(0, false), node.getPoint(1, false), d);
						item2 = node2;
					}

					if (item2 != null) {
						item2.prepare();
						item2.setProperty(strings[6],item, false);

						// Added as an excluded element, so later generate and getCloseLine calls
						// receive it through extraItems.
						extraItems.add(new ElementRef(item2,Mode.EXCLUDE));

						// check done flag
						for (int k = i + 1; k < total; k++) {
							if (done[k]) {
								continue;
							}

							p = this.entries.get(k);

							Point32 p2 = AppContext4.transform(p.getKey(), p.getValue(),
									item2.getTransform());
							if (item2.contains(p2.getX(), p2.getY(),
									p2.getZ())) {
								done[k] = true;
							}
						}

					}
				}
				failed[i] = false;
				itemNum++;
			} else {
				failed[i] = true;
			}

			done[i] = true;
			setIdle(true);
			j++;

			// find next undone entry
			boolean undoneFound = false;
			// Resumes at the first index after i that is still undone; e.g. with five entries
			// where 2 and 3 were covered while processing 1, j moves from 2 to 4.
			for (int k = j; k < total; k++) {
				if (!done[k]) {
					j = k;

					undoneFound = true;
					break;
				}
			}

			if (!undoneFound) {
				allDone = true;
				break;
			}

			// update progress bar
			int progressValue = (int) ( 100.0f*j/total );
			
			if (progressValue % 1 == 0) {
				if (progressValue != 0) {
					getMainProgress().setValue(Math.min(progressValue, 100));
					publish(Math.min(progressValue, 100));
				}
			}

			// update main progress bar
			getMainProgress().setValue(Math.min(progressValue, 100));

			Log.logger.debug(strings[1] + j);

			allDone = j >= total;
			if (allDone) {
				break;
			}
		}

		setProgress(Math.min(100, 100));

		if (progressBar != null) {
			progressBar.setRunning(false);
		}

		// After the loop the notice is updated to 100, closed, and an action is registered with an
		// empty listener.
		ActionListener action = e -> {
		};
		notifier.updateNotice(notice, new Object[] { strings[7], 100 });
		notifier.closeNotice(notice);
		notifier.addAction(strings[5], action);

		return null;
	}

	@Override
	public void abort() {
		super.abort();

		if (progressBar != null) {
			progressBar.setRunning(false);
		}

		notifier.closeNotice(notice);
		notifier.showMessage(strings[3]);
	}

	private static final String[] strings;
	static
	{
		// Builds the class's string table: each character is XORed with key XOR a mask that cycles
		// through seven values by position, and each segment after the first has its length in the
		// character just before it. A second pass repeats this with its own data, initial length
		// and key, filling the same array.
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 23;
		int position = -1;
		int key = 94;
		boolean lastPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 47;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				// each following segment is prefixed by its length
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			segmentLength = 25;
			position = -1;
			key = 87;
			lastPart = true;
		}
		strings = decoded;
	}
	
}
