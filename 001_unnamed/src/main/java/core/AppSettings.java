package core;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.opencl.DataType;
import app.opencl.DeviceBuffer;
import app.opencl.Engine;

import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLMemory;

import unnamed.Anchor;
import unnamed.AppContext;
import unnamed.AppLog;
import unnamed.AppPaths2;
import unnamed.Application;
import unnamed.DetailLevel2;
import unnamed.GameOptions;
import unnamed.ImageOrigin;
import unnamed.LoadStatus;
import unnamed.SampleIndex;
import unnamed.ScanProject;

/** The settings of the OpenCL image processing: one for the program. */
public class AppSettings
{
	private static final AppSettings INSTANCE = new AppSettings();

	public static AppSettings getInstance()
	{
		return INSTANCE;
	}

	private ProjectData currentProject;
	private final Set<ProjectData> loaded = ConcurrentHashMap.newKeySet();
	private volatile boolean compiling, cancelling, enabled;
	private Path publishedPath;
	private volatile boolean paletteMode;

	/** While set, the offset of the demonstrations can't be changed. */
	public static boolean offsetLocked;

	private DemoType demoType;
	private volatile boolean aborted;
	private final List<Anchor> anchors = new ArrayList<>();
	private final List<SampleIndex> layers = new ArrayList<>();
	private int iterationCount;
	private DeviceBuffer<FloatBuffer> rayBuffer, sampleBuffer, depthBuffer;
	private DeviceBuffer<ByteBuffer> colorBuffer, maskBuffer;

	/** @return the demonstration of the last settings applied; null when none was */
	public DemoType getDemoType()
	{
		return demoType;
	}

	/** @return the places of the tools in the scene; the sources among their items are processed */
	public List<Anchor> getAnchors()
	{
		return anchors;
	}

	/** @return the sample indexes loaded, one layer of the sample buffer each */
	public List<SampleIndex> getLayers()
	{
		return layers;
	}

	public int getIterationCount()
	{
		return iterationCount;
	}

	public boolean isAborted()
	{
		return aborted;
	}

	/** Asks the running processing to stop. */
	public void stopProcessing()
	{
		aborted = true;
	}

	/**
	 * Starts a processing run: creates the shared buffers on the OpenCL device (the ray matrix, the depth, colour and
	 * mask values, and the samples: 33 values of each source for each layer; one at least, as a device buffer can't be
	 * empty); those of the run before are released. @return false without a device or when they can't be made
	 */
	@SuppressWarnings("unchecked")
	public boolean createBuffers()
	{
		aborted = false;
		Engine engine = Engine.getInstance();
		if (!engine.isInitialized())
			return false;
		for (DeviceBuffer<?> old : new DeviceBuffer<?>[] { rayBuffer, sampleBuffer, depthBuffer, colorBuffer, maskBuffer })
			engine.releaseBuffer(old);
		try
		{
			rayBuffer = engine.createMatrixBuffer(null);
			depthBuffer = engine.createBuffer(1, DataType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
			colorBuffer = engine.createBuffer(1, DataType.CL_UCHAR, 4, CLMemory.Mem.READ_WRITE);
			maskBuffer = engine.createBuffer(1, DataType.CL_UCHAR, 1, CLMemory.Mem.READ_WRITE);
			int samples = ScanProject.getInstance().getSources().size() * layers.size() * 33;
			sampleBuffer = engine.createBuffer(Math.max(1, samples), DataType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
			return true;
		}
		catch (CLException e)
		{
			AppLog.LOGGER.error(AppLog.stackTrace(e));
			return false;
		}
	}

	/** Puts the start value and fill colour of the demonstration into the depth and colour buffers; none: they stay. */
	public boolean prepareBuffers(DemoType type)
	{
		if (type == null)
			return true;
		EffectSettings settings = AppPaths2.getInstance().getEffectSettings(type);
		depthBuffer.getBuffer().put(0, settings.getStartValue());
		java.awt.Color fill = settings.getFillColor();
		colorBuffer.getBuffer().put(0, (byte) fill.getRed()).put(1, (byte) fill.getGreen()).put(2, (byte) fill.getBlue())
				.put(3, (byte) fill.getAlpha());
		Engine engine = Engine.getInstance();
		return engine.write(depthBuffer, true) && engine.write(colorBuffer, true);
	}

	/** Adds the sample index as a layer; its depth is the count of iterations. @return false without a device */
	public boolean loadSample(SampleIndex index, Object filter, int offset)
	{
		if (!Engine.getInstance().isInitialized())
			return false;
		layers.add(index);
		iterationCount = index.getMaxDepth();
		return true;
	}

	public DeviceBuffer<FloatBuffer> getRayBuffer()
	{
		return rayBuffer;
	}

	public DeviceBuffer<FloatBuffer> getSampleBuffer()
	{
		return sampleBuffer;
	}

	public DeviceBuffer<FloatBuffer> getDepthBuffer()
	{
		return depthBuffer;
	}

	public DeviceBuffer<ByteBuffer> getColorBuffer()
	{
		return colorBuffer;
	}

	public DeviceBuffer<ByteBuffer> getMaskBuffer()
	{
		return maskBuffer;
	}

	/** @return whether the last settings were applied with the palette flag */
	public boolean isPaletteMode()
	{
		return paletteMode;
	}

	/** Makes the settings the ones of their demonstration for the rest of the run. */
	public void applyEffectSettings(EffectSettings settings, boolean palette)
	{
		AppPaths2.getInstance().setEffectSettings(new EffectSettings(settings));
		demoType = settings.getType();
		paletteMode = palette;
	}

	/** @return the version of the images the processing reads, that of the program's detail level; null when none is set */
	public ImageOrigin getImageOrigin()
	{
		DetailLevel2 detail = GameOptions.getDetail();
		return detail == null ? null : detail.getOrigin();
	}

	/** @return a line telling which images the processing reads, or null */
	public static String getOriginInfo(ImageOrigin origin)
	{
		return origin == null ? null : "Images read: " + origin.name().toLowerCase();
	}

	/** @return the files the processing takes of the project (of the selection when null), at most {@code limit} */
	public List<Path> findCandidates(ProjectData project, float limit)
	{
		Set<ProjectData> projects = project == null ? getSelection() : Set.of(project);
		return projects.stream().flatMap(p -> p.getSlots().stream()).limit((long) limit).collect(Collectors.toList());
	}

	/** @return the project the processing works on, or null */
	public ProjectData getCurrentProject()
	{
		return currentProject;
	}

	public void setCurrentProject(ProjectData project)
	{
		currentProject = project;
	}

	/** @return the projects a build takes: the current one */
	public Set<ProjectData> getSelection()
	{
		return currentProject == null ? Set.of() : Set.of(currentProject);
	}

	/** Drops what the processing holds of the projects: the next build reads them again. */
	public void unloadProjects(List<ProjectData> projects, boolean notify)
	{
		loaded.removeAll(projects);
		if (notify)
			refresh();
	}

	/** The built output no longer stands for the projects. */
	public void invalidateBuild()
	{
		loaded.clear();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isCompiling()
	{
		return compiling;
	}

	public boolean isCancelling()
	{
		return cancelling;
	}

	/** Asks the running build to stop after the file it copies. */
	public void cancelCompilation()
	{
		cancelling = compiling;
	}

	/** Stops the running build; with {@code wait}, until it has stopped. */
	public void stopCompilation(boolean wait, boolean clear, Component owner)
	{
		cancelCompilation();
		while (wait && compiling)
			Thread.onSpinWait();
		if (clear)
			invalidateBuild();
	}

	public void resetCompilation()
	{
		compiling = false;
		cancelling = false;
	}

	/** @return the folder builds are written to: the program's output folder */
	public Path getOutputDirectory()
	{
		return AppContext.current().getOutputDir();
	}

	public void setPublishedPath(Path path)
	{
		publishedPath = path;
	}

	/**
	 * Builds the selected projects (all of them when {@code targets} is null) in the background: their files are
	 * copied into the output folder; one built and not invalidated since is not built again. @return SUCCESS, SKIPPED when cancelled or EXCEPTION when a file can't be copied
	 */
	public CompletableFuture<LoadStatus> compile(Set<ProjectData> targets)
	{
		Set<ProjectData> projects = targets == null ? getSelection() : targets;
		compiling = true;
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				Path output = getOutputDirectory();
				Files.createDirectories(output);
				for (ProjectData project : projects)
				{
					if (loaded.contains(project))
						continue;
					for (Path file : project.getSlots())
					{
						if (cancelling)
							return LoadStatus.SKIPPED;
						Files.copy(file, output.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
					}
					loaded.add(project);
				}
				return LoadStatus.SUCCESS;
			}
			catch (IOException e)
			{
				AppLog.LOGGER.error(AppLog.stackTrace(e));
				return LoadStatus.EXCEPTION;
			}
			finally
			{
				resetCompilation();
			}
		});
	}

	/** Shows the program's views again. */
	public void refresh()
	{
		Application application = Application.getInstance();
		if (application != null)
			application.refresh();
	}
}
