package core;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import unnamed.AppContext;
import unnamed.AppLog;
import unnamed.AppPaths2;
import unnamed.Application;
import unnamed.DetailLevel2;
import unnamed.GameOptions;
import unnamed.ImageOrigin;
import unnamed.LoadStatus;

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

	/** @return whether the last settings were applied with the palette flag */
	public boolean isPaletteMode()
	{
		return paletteMode;
	}

	/** Makes the settings the ones of their demonstration for the rest of the run. */
	public void applyEffectSettings(EffectSettings settings, boolean palette)
	{
		AppPaths2.getInstance().setEffectSettings(new EffectSettings(settings));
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

	public Path getPublishedPath()
	{
		return publishedPath;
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
