package unnamed;

import g.d_2;

import geometry.Point32;

import imaging.ImageSource;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public abstract class CommandHandler extends AppContext3
{
	static final String defaultLabel;

	static final String baseName;

	protected static CommandServer controller;

	public static final int DEFAULT_PORT = 14779;

	protected static int port;

	protected static final List<Pair<Map<String, String>, Consumer<Map<String, String>>>> pendingRequests;

	protected Map<String, CacheEntry> cacheEntries = new HashMap<String, CacheEntry>();

	protected ImageItem[] slots = new ImageItem[2];

	protected String currentName;

	protected ExportSource[] tempItems = new ExportSource[2];

	protected CacheEntry currentEntry;

	protected boolean active;

	private static final String[] stringTable;

	public static void setController(CommandServer value)
	{
		controller = value;
	}

	public static CommandServer getController()
	{
		if (controller == null)
		{
			throw new IllegalStateException(stringTable[26]);
		}
		return controller;
	}

	public CommandServer getSharedController()
	{
		return getController();
	}

	@Override
	public boolean handle(Map<String, String> requestParams, PropertyMap props)
	{
		String operation = requestParams.getOrDefault(stringTable[8], "");
		Diagnostics[] diagnostics = LoadState.current();
		int index = readPort(requestParams);
		logging:
		{
			AppLog.debug(stringTable[22], operation, index);
			if (stringTable[11].equalsIgnoreCase(operation))
			{
				AppLog.info(requestParams.toString());
				if (diagnostics != null)
				{
					break logging;
				}
			}
			if (stringTable[20].equalsIgnoreCase(operation))
			{
				AppLog.info(requestParams.toString());
				if (diagnostics != null)
				{
					break logging;
				}
			}
			if (stringTable[75].equalsIgnoreCase(operation))
			{
				AppLog.debug(requestParams.toString());
				if (diagnostics != null)
				{
					break logging;
				}
			}
			AppLog.debug(stringTable[113], requestParams);
		}
		if (stringTable[74].equalsIgnoreCase(operation))
		{
			return startServer(requestParams, operation, index);
		}
		boolean result = dispatch(operation, index, requestParams, props);
		if (Diagnostics.active() != null)
		{
			LoadState.setCurrent(new Diagnostics[3]);
		}
		return result;
	}

	private boolean startServer(Map<String, String> requestParams, String operation, int index)
	{
		try
		{
			Consumer<Application> responseSource = (listener) -> dispatch(operation, index, requestParams, null);
			broadcast(responseSource, new LocalizedText(stringTable[6]));
			if (requestParams.containsKey(stringTable[43]))
			{
				String portText = requestParams.get(stringTable[101]);
				try
				{
					port = Integer.parseInt(portText);
				}
				catch (java.lang.NumberFormatException nfe)
				{
					AppLog.error(stringTable[72], portText);
				}
			}
			if (!getController().isRunning())
			{
				Runnable task = () ->
				{
					try
					{
						getController().start(port);
					}
					catch (Exception e)
					{
						AppLog.error(stringTable[67]);
						AppLog.error(AppLog.stackTrace(e));
					}
				};
				new Thread(task).start();
			}
		}
		catch (Exception ex)
		{
			AppLog.error(ex.getMessage());
			AppLog.error(AppLog.stackTrace(ex));
		}
		return true;
	}

	protected static int readPort(Map<String, String> values)
	{
		int index = 0;
		try
		{
			String indexText = values.get(stringTable[121]);
			if (!CommonUtil.isEmpty(indexText))
			{
				index = Integer.parseInt(indexText);
			}
		}
		catch (java.lang.NumberFormatException nfe)
		{
			AppLog.warn(stringTable[136]);
		}
		return index;
	}

	@Override
	public void attachComponent(Context2 comp)
	{
		super.attachComponent(comp);
		Component view = getComponent();
		if (view != null)
		{
			getFrame().addView(view);
		}
	}

	protected abstract Component getComponent();

	protected boolean dispatch(String op, int operationIndex, Map<String, String> params, PropertyMap props)
	{
		AppContext context = App.getContext();
		Diagnostics[] diagnostics = LoadState.current();
		var settings = context.getGraphics();
		Pointer pointer = context.getPointer();
		unknown:
		{
			if (op != null)
			{
				String lower = op.toLowerCase();
				AppLog.debug(stringTable[114], lower);
				if (lower.equals(stringTable[111]) || lower.equals(stringTable[57]) || lower.equals(stringTable[15])
						|| lower.equals(stringTable[65]))
				{
					return setPattern(params);
				}
				if (lower.equals(stringTable[94]) || lower.equals(stringTable[112]) || lower.equals(stringTable[130])
						|| lower.equals(stringTable[100]))
				{
					return applyFlag(params, context, lower.contains(stringTable[92]));
				}
				if (lower.equals(stringTable[64]) || lower.equals(stringTable[60]) || lower.equals(stringTable[89]))
				{
					return openTarget(params, settings, op);
				}
				if (lower.equals(stringTable[102]) || lower.equals(stringTable[10]))
				{
					fillParams(props);
					return true;
				}
				if (lower.equals(stringTable[119]))
				{
					return handleCoordinates(params, pointer);
				}
				if (lower.equals(stringTable[123]) || lower.equals(stringTable[71]))
				{
					return applyStyle(params, context);
				}
				if (lower.equals(stringTable[16]))
				{
					return openItem(params, pointer);
				}
				if (lower.equals(stringTable[2]))
				{
					return handleUrl(params, props);
				}
				if (lower.equals(stringTable[21]))
				{
					return refreshView();
				}
				if (lower.equals(stringTable[80]) || lower.equals(stringTable[106]))
				{
					return false;
				}
				if (lower.equals(stringTable[115]) || lower.equals(stringTable[24]))
				{
					return downloadEntries(params, props, operationIndex);
				}
				if (lower.equals(stringTable[104]) || lower.equals(stringTable[40]))
				{
					return closeDocument(params, pointer);
				}
				if (lower.equals(stringTable[79]))
				{
					return handlePath(params, pointer);
				}
				AppLog.debug(stringTable[68], lower);
				if (diagnostics != null)
				{
					break unknown;
				}
			}
			AppLog.debug(stringTable[7]);
		}
		return super.handle(params, props);
	}

	private boolean closeDocument(Map<String, String> params, Pointer pointer)
	{
		String docName = params.get(stringTable[17]);
		if (pointer == null || pointer.getDocumentName() == null)
		{
			return false;
		}
		return pointer.getDocumentName().equals(docName);
	}

	private boolean refreshView()
	{
		try
		{
			SwingUtilities.invokeLater(getFrame()::refreshAll);
			getController().reload();
			return true;
		}
		catch (Exception e)
		{
			AppLog.error(stringTable[129], e.getMessage());
		}
		return false;
	}

	private boolean applyStyle(Map<String, String> params, AppContext context)
	{
		try
		{
			String name = params.get(stringTable[66]);
			String colorText = params.get(stringTable[82]);
			String path = "";
			if (params.containsKey(stringTable[135]))
			{
				path = params.get(stringTable[135]);
			}
			Color color = null;
			if (colorText != null && !colorText.equals(""))
			{
				String[] pieces = colorText.split("");
				color = new Color(Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]));
			}
			Group node = findItem(name, path, context);
			if (node != null)
			{
				applyColor(node, color);
			}
		}
		catch (Exception ex)
		{
			AppLog.error(AppLog.stackTrace(ex));
			return false;
		}
		return true;
	}

	private boolean setPattern(Map<String, String> params)
	{
		String patternText = params.get(stringTable[91]);
		try
		{
			if (patternText == null || "".equals(patternText))
			{
				return true;
			}
			TreeNode.pattern = Pattern.compile(patternText);
		}
		catch (Exception e)
		{
			AppLog.error(stringTable[32], patternText);
			return false;
		}
		return true;
	}

	private boolean applyFlag(Map<String, String> params, AppContext context, boolean flag)
	{
		try
		{
			String nodeName = params.get(stringTable[109]);
			String itemPath = "";
			if (params.containsKey(stringTable[135]))
			{
				itemPath = params.get(stringTable[135]);
			}
			Group item = findItem(nodeName, itemPath, context);
			if (item != null)
			{
				applyRecalc(item, flag);
				return true;
			}
		}
		catch (Exception e)
		{
			AppLog.error(AppLog.stackTrace(e));
		}
		return false;
	}

	private boolean downloadEntries(Map<String, String> params, PropertyMap props, int opIndex)
	{
		Diagnostics[] diagnostics = LoadState.current();
		ProjectState projectState = AppContext3.get().getProject();
		AtomicInteger successCount = new AtomicInteger(0);
		AtomicInteger failCount = new AtomicInteger(0);
		try
		{
			final Map<String, ImageSource> entries = parseEntries(params);
			int i = 0;
			if (diagnostics == null || i < opIndex)
			{
				do
				{
					String key = String.valueOf(i);
					String name = params.get(key + stringTable[33]);
					String id = params.get(key + stringTable[3]);
					String fileName = name;
					if ("".equals(FilenameUtils.getExtension(name)))
					{
						fileName = fileName + defaultExtension();
					}
					String children = params.get(key + stringTable[62]);
					String type = params.get(key + stringTable[59]);
					String parent = params.get(key + stringTable[48]);
					ImageSource entry = entries.get(fileName);
					InputStream stream = (entry != null) ? entry.openStream() : null;
					if (stream != null)
					{
						String path = AppPaths2.NAMES.toFileName(fileName, false);
						File tempFile = projectState.getTempDir().resolve(path).toFile();
						try (FileOutputStream out = new FileOutputStream(tempFile, false))
						{
							IOUtils.copy(stream, out);
							out.flush();
						}
						Function<Throwable, Boolean> onError = (e) ->
						{
							AppLog.error(stringTable[116], id);
							AppLog.error(AppLog.stackTrace(e));
							failCount.incrementAndGet();
							if (props != null)
							{
								props.put((Object) (key + stringTable[52]), (Object) stringTable[61]);
							}
							AppPaths.deleteQuietly(tempFile.toPath());
							return Boolean.FALSE;
						};
						loadFileAsync(tempFile, name, id, children, type, parent)
								.thenApply(createResultHandler(props, successCount, failCount, key, tempFile, id))
								.exceptionally(onError);
						if (diagnostics != null)
						{
							continue;
						}
					}
					AppLog.error(stringTable[97], id, name);
					failCount.incrementAndGet();
					if (props != null)
					{
						props.put((Object) (key + stringTable[0]), (Object) stringTable[90]);
					}
				}
				while (++i < opIndex);
			}
			// Wait until every entry has reported success or failure.
			if (diagnostics == null)
			{
				Thread.sleep(250L);
			}
			while (failCount.get() + successCount.get() < opIndex)
			{
				Thread.sleep(250L);
			}
			AppLog.debug(stringTable[107], successCount.get(), opIndex);
			return true;
		}
		catch (Exception e)
		{
			AppLog.error(AppLog.stackTrace(e));
			return false;
		}
	}

	private UnaryOperator<Boolean> createResultHandler(PropertyMap props, AtomicInteger successCount,
			AtomicInteger failCount, String key, File tempFile, String id)
	{
		return (result) ->
		{
			Diagnostics[] diagnostics = LoadState.current();
			AppLog.debug(stringTable[34], result, successCount.get(), failCount.get());
			handled:
			{
				if (Boolean.TRUE.equals(result))
				{
					successCount.incrementAndGet();
					if (props != null)
					{
						props.put((Object) (key + stringTable[0]), (Object) stringTable[134]);
					}
					AppLog.debug(stringTable[53], id);
					if (diagnostics != null)
					{
						break handled;
					}
				}
				failCount.incrementAndGet();
				if (props != null)
				{
					props.put((Object) (key + stringTable[0]), (Object) stringTable[90]);
				}
				AppLog.error(stringTable[38], id);
			}
			AppPaths.deleteQuietly(tempFile.toPath());
			return result;
		};
	}

	private boolean openTarget(Map<String, String> params, GraphicsSettings2 settings, String op)
	{
		Diagnostics[] diagnostics = LoadState.current();
		Boolean forceNew = null;
		if (!op.toLowerCase().equals(stringTable[44]))
		{
			forceNew = op.toLowerCase().equals(stringTable[96]);
		}
		String nodeName = params.get(stringTable[87]);
		String langStr = params.get(stringTable[84]);
		if (nodeName == null)
		{
			nodeName = params.get(stringTable[41]);
		}
		if (nodeName == null)
		{
			return false;
		}
		Appearance appearance = settings.getRootAppearance();
		CacheEntry entry = cacheEntries.get(langStr);
		if (entry == null)
		{
			entry = cacheEntries.get(langStr.concat(stringTable[127]));
		}
		if (entry != null && entry.appearance != null)
		{
			appearance = entry.appearance;
		}
		ResolveResult result = resolveNode(nodeName, appearance);
		Group item = CommonUtil.mapOrDefault(result, (resolved) -> resolved.group, null);
		AudioSettings match = CommonUtil.mapOrDefault(result, (resolved) -> resolved.item, null);

		AudioSettings current = App.getAudio();
		if (current != null && nodeName.equals(current.getProperty(stringTable[126])))
		{
			if (forceNew == null || !forceNew)
			{
				match = current;
			}
		}
		if (match == null && item != null)
		{
			final AudioSettings[] container = new AudioSettings[1];
			container[0] = null;
			item.forEachItem((child) ->
			{
				if (container[0] != null)
				{
					return;
				}
				container[0] = child;
			});
			if (container[0] != null)
			{
				match = container[0];
			}
		}
		opened:
		{
			if (match != null)
			{
				if (forceNew != null)
				{
					App.getStore().select(match);
					if (diagnostics != null)
					{
						break opened;
					}
				}
				ImageItem found = findImage(match, null, true, false);
				if (found == null)
				{
					break opened;
				}
				showImage(found, false, false);
				if (diagnostics != null)
				{
					break opened;
				}
			}
			if (item != null)
			{
				App.getStore().select(item);
			}
		}
		return result != null;
	}

	private boolean handleUrl(Map<String, String> params, PropertyMap props)
	{
		try
		{
			String url = params.get(stringTable[37]);
			if (url == null || url.equals(""))
			{
				url = params.get(stringTable[117]);
			}
			if (url == null)
			{
				return false;
			}
			if (url.toLowerCase().endsWith(stringTable[19]))
			{
				url = Paths.get(url).getParent().resolve(stringTable[118]).resolve(Pointer.DEFAULT_NAME).toString();
			}
			if (!url.endsWith(Pointer.DEFAULT_NAME))
			{
				return false;
			}
			params.put(stringTable[42], url);
			params.remove(stringTable[86]);
			return super.handle(params, props);
		}
		catch (Throwable ex)
		{
			AppLog.error(ex.getMessage());
		}
		return false;
	}

	private boolean handleCoordinates(Map<String, String> params, Pointer pointer)
	{
		Diagnostics[] diagnostics = LoadState.current();
		String lonText, latText;
		String altText;
		choose:
		{
			if (params.containsKey(stringTable[12]))
			{
				lonText = params.get(stringTable[51]);
				latText = params.get(stringTable[47]);
				altText = params.get(stringTable[133]);
				if (diagnostics != null)
				{
					break choose;
				}
			}
			lonText = params.get(stringTable[56]);
			latText = params.get(stringTable[76]);
			altText = params.get(stringTable[131]);
		}

		boolean relative = false;
		boolean absolute = false;
		if (params.containsKey(stringTable[35]))
		{
			relative = params.get(stringTable[103]).toLowerCase().equals(stringTable[110]);
			absolute = params.get(stringTable[103]).toLowerCase().equals(stringTable[98]);
		}
		try
		{
			ProjectState settings = pointer.getProject();
			Point32 pos = new Point32(Double.parseDouble(lonText), Double.parseDouble(latText), Double.parseDouble(altText));
			SelectionPanel2 pane = SelectionPanel2.current();
			ImageItem current = (pane != null) ? pane.getImage() : null;
			if (current != null)
			{
				convert:
				{
					if (absolute)
					{
						current.moveTo(pos);
						if (diagnostics != null)
						{
							break convert;
						}
					}
					if (!relative)
					{
						pos = settings.toLocal(pos, true);
					}
				}
				pane.getView().navigate(pane.getView().getCamera(null), null, pos, settings, true, true);
				return true;
			}
			else
			{
				AppLog.error(stringTable[28]);
			}
		}
		catch (Throwable th)
		{
			AppLog.error(stringTable[77], params.toString());
			AppLog.error(AppLog.stackTrace(th));
		}
		return false;
	}

	private boolean handlePath(Map<String, String> params, Pointer pointer)
	{
		try
		{
			ExportSource item = pointer.findExport(params.get(stringTable[63]));
			App.getStore().register(item);
			return getSettings() != null ? getSettings().open(item, null, null, true) : false;
		}
		catch (Exception e)
		{
			AppLog.error(e.getMessage());
			return false;
		}
	}

	private boolean openItem(Map<String, String> params, Pointer pointer)
	{
		try
		{
			openWithPosition(pointer.loadImage(params.get(stringTable[13])), null);
			return true;
		}
		catch (Exception e)
		{
			AppLog.error(e.getMessage());
		}
		return false;
	}

	protected String defaultExtension()
	{
		return ExportUtil.DEFAULT.getExtension();
	}

	protected abstract Map<String, ImageSource> parseEntries(Map<String, String> params) throws IOException, MalformedURLException;

	protected ResolveResult resolveNode(String path, Appearance root)
	{
		if (root != null && path != null)
		{
			return resolvePath(splitPath(path), root);
		}
		return null;
	}

	Group findItem(String nodeName, String itemPath, AppContext context)
	{
		Diagnostics[] diagnostics = LoadState.current();
		Group item = null;
		if (!cacheEntries.containsKey(nodeName))
		{
			Group root = context.getEntities().find(getRoot());
			Appearance rootEntry = root.getAppearance();
			if (rootEntry != null && !rootEntry.getChildren().isEmpty())
			{
				var entries = rootEntry.getChildren().iterator();
				boolean checkNext = diagnostics != null;
				while (!checkNext || entries.hasNext())
				{
					checkNext = true;
					Appearance child = (Appearance) entries.next();
					if (nodeName.equals(child.getAttribute(stringTable[122])))
					{
						item = child.getGroup();
						break;
					}
				}
			}
		}
		else
		{
			item = cacheEntries.get(nodeName).group;
		}
		if (itemPath == null || itemPath.equals(""))
			return item;
		ResolveResult result = resolveNode(itemPath, item.getAppearance());
		if (result.group != null)
		{
			item = result.group;
		}
		return item;
	}

	protected abstract String[] splitPath(String path);

	protected ResolveResult resolvePath(String[] segments, Appearance root)
	{
		Diagnostics[] diagnostics = LoadState.current();
		ResolveResult result = new ResolveResult();
		if (segments.length < 2)
		{
			return result;
		}
		String targetName = segments[segments.length - 1];
		String[] parentSegments = Arrays.copyOfRange(segments, 0, segments.length - 2, String[].class);
		Appearance current = root;
		int i = 0;
		if (diagnostics == null || i < parentSegments.length)
		{
			do
			{
				String segment = parentSegments[i];
				if (!segment.equals(""))
				{
					Appearance child = current.findChild(segment, (Boolean) null);
					if (child != null)
					{
						current = child;
					}
				}
			}
			while (++i < parentSegments.length);
		}
		Appearance match = current.findChild(targetName, (Boolean) null);

		Group item = (match != null) ? match.getGroup() : null;
		if (item != null)
		{
			result.item = item.getFirstItem();
			result.group = item;
			return result;
		}
		result.group = current.getGroup();
		if (result.group != null)
		{
			final AudioSettings[] container = new AudioSettings[1];
			container[0] = null;
			result.group.forEachItem((child) ->
			{
				if (container[0] != null)
				{
					return;
				}
				if (child.getName().equals(targetName))
				{
					container[0] = child;
				}
			});
			result.item = container[0];
		}
		return result;
	}

	public void processArgs(String[] args)
	{
		Diagnostics[] diagnostics = LoadState.current();
		var props = App.getPointer();
		var config = props.getProject();
		AppLog.info(stringTable[85], this, Arrays.toString(args));
		String path = "";
		Point32 start = null;
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			String lower = arg.toLowerCase();
			boolean position = lower.equals(stringTable[1]);
			if (lower.equals(stringTable[50]) || lower.equals(stringTable[88]) || lower.equals(stringTable[46]))
			{
				path = "";
				i++;
				if (i >= args.length)
				{
					continue;
				}
				path = args[i];
				if (diagnostics != null)
				{
					continue;
				}
				Diagnostics.record(new int[2]);
				position = true;
			}
			if (position)
			{
				start = new Point32();
				if (args.length > i + 3)
				{
					String valX = args[++i].replace("", "");
					String valY = args[++i].replace("", "");
					String valZ = args[++i].replace("", "");
					try
					{
						start.set(Double.parseDouble(valX), Double.parseDouble(valY), Double.parseDouble(valZ));
						start = config.toLocal(start, true);
					}
					catch (java.lang.NumberFormatException nfe)
					{
						AppLog.error(nfe.getMessage());
						AppLog.debug(stringTable[124]);
						start.set(0.0f, 0.0f, 0.0f);
					}
				}
			}
			if (arg.endsWith(stringTable[27]) || arg.endsWith(stringTable[70]))
			{
				path = args[i];
			}
		}
		ImageItem item = null;
		if (!path.equals(""))
		{
			item = props.loadImage(path);
		}
		openWithPosition(item, start);
	}

	protected void openWithPosition(ImageItem item, Point32 startPos)
	{
		PropertyMap params = new PropertyMap();
		params.put(stringTable[36], item);
		params.put(stringTable[55], Boolean.valueOf(true));
		if (startPos != null)
		{
			params.put(stringTable[30], startPos);
			params.put((Object) stringTable[120], (Object) null);
		}
		var layout = getSettings();
		if (layout != null)
		{
			var state = CommonUtil.mapOrDefault(item.getSource(), (source) -> source.getState(), null);
			layout.show(state, item.getPosition(), item.getOrientation(), true);
		}
		LocalizedText message = new LocalizedText(stringTable[31]);
		broadcast((o) -> o.onCommand(params), message);
	}

	protected CompletableFuture<Boolean> loadFileAsync(final File f, final String tempName, final String originalName, String label, String overwriteMode, String target) throws Exception
	{
		AppContext context = App.getContext();
		Entity world = context.getEntities();
		GraphicsSettings2 settings = context.getGraphics();
		Pointer pointer = context.getPointer();
		CacheEntry temp = cacheEntries.get(tempName);
		if (temp == null)
		{
			temp = new CacheEntry(originalName, tempName);
			cacheEntries.put(tempName, temp);
		}
		CacheEntry entry = temp;
		if (stringTable[128].equals(label))
		{
			return loadFromCache(f, context, pointer, entry);
		}
		Group root = null;
		entry.state = LoadState.LOADING;
		if (entry.group != null)
		{
			root = entry.group;
			requestRefresh(root);
		}
		if (root == null)
		{
			String[] caches = originalName.split(stringTable[29]);
			root = createItem(tempName, world, settings, caches[caches.length - 1], entry);
		}
		Appearance rootEntry = root.getAppearance();
		TaskLogger logger = new TaskLogger(false, stringTable[58]);
		final Group rootCopy = root;
		TaskRunner task = new TaskRunner(this, logger);
		task.background = true;

		entry.group = rootCopy;
		entry.appearance = rootEntry;
		return CompletableFuture.supplyAsync(() ->
		{
			ImportJob importer = new ImportJob(this, f);
			boolean existing = false;
			Diagnostics[] diagnostics = LoadState.current();
			boolean overwrite = stringTable[105].equals(label);
			boolean replace = stringTable[73].equals(overwriteMode);
			Config config = new Config();
			config.setEnabled(true);
			importer.setConfig(config);
			ImportReport reporter = new ImportReport(importer);
			String doneMessage = stringTable[108];
			try
			{
				importer.setTarget(rootEntry);
				importer.setColor((Color) null);
				importer.setCentered(false);
				importer.setCreateGroups(true);
				importer.setMergeOptions(overwrite, existing, replace);
				importer.setSplitLayers(false);
				importer.setFlatten(false);
				importer.setShowProgress(true);
				importer.setReadMetadata(false);
				importer.setUseCache(true);
				importer.setStrict(false);
				if (stringTable[18].equals(label))
				{
					configureView(importer);
				}
				Group group = task.run(importer);
				if (group != null)
				{
					long time = System.nanoTime();
					if (rootCopy != null)
					{
						AppLog.info(String.format(stringTable[14], Float.valueOf((float) ((System.nanoTime() - time) / 1E06))));
					}
					final String[] label2 = new String[]
					{ null };
					synchronized (this)
					{
						group.forEachItem((g) ->
						{
							final String transform = matchFirst(new String[]
							{ g.getLabel() });
							String coord = matchFirst(g.getOwner().getPath().split(""));
							addMessageInfo(label2, g, transform, coord);
							label2[0] = coord;
						});
					}
					entry.state = LoadState.OK;
					if (diagnostics == null)
					{
						cacheEntries.remove(tempName, rootCopy);
						AppLog.error(stringTable[54]);
						entry.state = LoadState.ERROR;
					}
				}
				else
				{
					cacheEntries.remove(tempName, rootCopy);
					AppLog.error(stringTable[54]);
					entry.state = LoadState.ERROR;
				}
			}
			catch (Throwable t)
			{
				AppLog.error(stringTable[39]);
				AppLog.error(AppLog.stackTrace(t));
				cacheEntries.remove(tempName, rootCopy);
				entry.state = LoadState.ERROR;
				doneMessage = stringTable[69];
			}
			finally
			{
				ErrorReporter handler = reporter.getReporter();
				boolean ok = entry.state == LoadState.OK;
				if (ok)
				{
					handler.complete();
				}
				if (!ok || diagnostics == null)
				{
					handler.fail(doneMessage);
				}
			}
			return entry.state == LoadState.OK;
		}, Executors.newSingleThreadExecutor()).exceptionally((t) ->
		{
			AppLog.error(stringTable[49]);
			AppLog.error(t.getMessage());
			cacheEntries.remove(tempName, rootCopy);
			boolean loaded = false;
			entry.state = LoadState.ERROR;
			logger.fail(stringTable[83]);
			return loaded;
		});
	}

	private Group createItem(String entryId, Entity world, GraphicsSettings2 settings, String key, CacheEntry entry)
	{
		Group item = world.find(getRoot());
		long at = (item != null) ? item.getId() : 0L;
		Group root = settings.createNode(key, 0, at, null).getGroup();
		registerEntry(entryId, entry);
		root.setProperty(stringTable[25], (Object) entryId, true);
		return root;
	}

	private void registerEntry(String entryId, CacheEntry entry)
	{
		AppContext3.get().submit(new RegisterTask(this, entryId, entry));
	}

	private CompletableFuture<Boolean> loadFromCache(File file, AppContext context, Pointer pointer, CacheEntry entry)
	{
		SessionState state = new SessionState(context, null);

		return CompletableFuture.supplyAsync(() ->
		{
			Diagnostics[] diagnostics = LoadState.current();
			try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(file)))
			{
				getOptions().set(stringTable[5], Integer.valueOf(DisplayMode.DEFAULT.getValue()));
				SelectionPanel2[] panels = SelectionPanel2.all();
				int count = panels.length;
				int i = 0;
				if (diagnostics == null || i < count)
				{
					do
					{
						panels[i].displayMode = DisplayMode.DEFAULT;
					}
					while (++i < count);
				}
				Path directory = file.toPath().getParent();
				ZipEntry zipEntry;
				while ((zipEntry = zipStream.getNextEntry()) != null)
				{
					if (zipEntry.isDirectory() || !zipEntry.getName().endsWith(stringTable[45]))
					{
						continue;
					}
					Path target = directory.resolve(zipEntry.getName());
					// Entries must not point outside the archive's folder.
					if (!target.normalize().startsWith(directory.normalize()))
					{
						continue;
					}
					File extracted = target.toFile();
					extracted.createNewFile();
					AppLog.debug(stringTable[9], extracted.getAbsolutePath());
					FileOutputStream out = new FileOutputStream(extracted);
					IOUtils.copy(zipStream, out);
					out.flush();
					out.close();
					zipStream.closeEntry();
					extracted.delete();
					pointer.restore(state);
					getOptions().set(stringTable[93], Integer.valueOf(DisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS.getValue()));
					SelectionPanel2[] views = SelectionPanel2.all();
					int viewCount = views.length;
					int j = 0;
					if (diagnostics == null || j < viewCount)
					{
						do
						{
							SelectionPanel2 panel = views[j];
							panel.displayMode = DisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS;
							var layerView = panel.getView().getLayerView();
							if (layerView != null)
							{
								SwingUtilities.invokeLater(() -> layerView.refresh(context));
							}
						}
						while (++j < viewCount);
					}
					break;
				}
				entry.state = LoadState.OK;
				return Boolean.TRUE;
			}
			catch (Exception ex)
			{
				AppLog.error(stringTable[23]);
				AppLog.error(AppLog.stackTrace(ex));
				return Boolean.FALSE;
			}
		}).exceptionally((ex) ->
		{
			AppLog.error(ex.getMessage());
			ex.printStackTrace();
			return Boolean.FALSE;
		});
	}

	private void configureView(ImportJob job)
	{
		ProjectPanel panel = job.getPanelOptions();
		panel.setShowGrid(false);
		panel.setShowLabels(true);
		panel.setShowAxes(false);
		panel.setShowTexture(true);
		panel.setShowLights(true);
		job.setPanelOptions(panel);
	}

	private void addMessageInfo(@d_2 String[] previousLabel, @d_2 AudioSettings item, String lang, String code)
	{
		MessageInfo info = null;
		if (lang != null)
		{
			info = new MessageInfo();
			info.attach(item, new LocalizedText(String.format(stringTable[95], lang, lang)));
		}
		else if (code != null && (!code.equals(previousLabel[0])))
		{
			info = new MessageInfo();
			info.attach(item, new LocalizedText(String.format(stringTable[4], code, code)));
		}
		if (info != null)
		{
			item.addInfo(info);
		}
	}

	private String matchFirst(String... entries)
	{
		Pattern pattern = TreeNode.pattern;
		String result = null;
		for (String entry : entries)
		{
			Matcher m = pattern.matcher(entry);
			if (m.matches())
			{
				result = m.group();
			}
		}
		return result;
	}

	protected abstract Item2 getRoot();

	protected void requestRefresh(Group item)
	{
		PropertyMap map = new PropertyMap();
		Appearance root = item.getAppearance();
		map.put(stringTable[125], Boolean.valueOf(true));
		map.put(stringTable[99], Boolean.valueOf(false));
		map.put(stringTable[132], root);
		postEvent(map, LoggingReporter.INSTANCE);
	}

	private void applyColor(Group item, Color color)
	{
		GraphicsSettings2.setColor(item, color, true);
	}

	private void applyRecalc(Group item, boolean flag)
	{
		item.forEachItem((p) ->
		{
			p.setFlag(flag, false);
			p.fireChange(ModelEvent.RECALCULATE_SHAPE, false);
		});
		item.fireChange(ModelEvent.GROUP_MODIFIED_LIGHT, false, ModelField.datelastmodified);
	}

	public static void setPort(int value)
	{
		port = value;
		if (!getController().isRunning())
		{
			try
			{
				getController().start(port);
			}
			catch (Exception e)
			{
				AppLog.error(AppLog.stackTrace(e));
			}
		}
	}

	public static CommandHandler getInstance()
	{
		return (CommandHandler) Application.current();
	}

	public static void dispatchCommand(Map<String, String> params, Consumer<Map<String, String>> responseSource)
	{
		Diagnostics[] diagnostics = LoadState.current();
		if (getInstance() != null)
		{
			getInstance().getSharedController().request(params, responseSource);
			if (diagnostics != null)
				return;
		}
		getController().request(params, responseSource);
	}

	public void refresh()
	{
		Map<String, String> params = buildParams();
		getSharedController().publish(params);
	}

	protected final Map<String, String> buildParams()
	{
		PropertyMap map = new PropertyMap();
		fillParams(map);
		return map.toMap();
	}

	protected abstract void fillParams(PropertyMap props);

	public abstract void updateState(boolean toggle, boolean active);

	// Decodes the string table: each chunk is XOR-ed with a key and a seven-value cycle.
	static
	{
		String[] table = new String[137];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 118;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 58;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			}
			while (i < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			position = -1;
			key = 4;
		}
		stringTable = table;
		baseName = stringTable[78];
		defaultLabel = stringTable[81];
		port = DEFAULT_PORT;
		pendingRequests = new ArrayList<Pair<Map<String, String>, Consumer<Map<String, String>>>>();
	}
}
