/*
 * Queues detection jobs and runs them one at a time on a single scheduled background thread that
 * polls the queue every 50 ms. Callers build an RvDetectionJob with createJob and hand it to
 * pushJob. The poller moves the job from the waiting list to the running list, calls
 * doDetectionJob, then terminates it, which drops it from both lists. doDetectionJob finds a
 * missing pivot from the mouse position on the canvas, dispatches on the detection type to the
 * cylinder, plane or sphere algorithm, and closes out the job's progress bar whether or not the
 * algorithm throws. Listeners registered here receive ReportTask events through fireEvent.
 */
package algo.detection;

import unnamed.AppPaths;
import unnamed.Config;
import unnamed.ItemGenerator;
import app.appstate.RvSelectionManager;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import io.project.IRvProject;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import octree.RvPointCloudOctreeNode;

import pov.RvLocator;

import resource.RvDepthBuffer;

import rv3D.NotNull;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvUtil;
import util.geom.RvUtilGeom;
import util.indexation.RvSpatialIndexingHelper;
import util.logging.Rvlog;
import util.orga.Feature;
import util.picking.RvPickPointInfo;

import view.gen.RvCanvas3D;
import unnamed.RenderResultListener;
import unnamed.ReportTask;

public class RvDetectionFactory
{
	/**
	 * Every thread the executor creates gets the same fixed name, so the detection worker can be
	 * picked out by name in thread dumps and logs.
	 */
	private static final ThreadFactory factory = r -> {
		Thread ret = new Thread(r); 
		ret.setName("Automatic detection thread") ; 
		return ret; }  ;
	/**
	 * With a single worker thread, detection jobs never run concurrently, and callables passed to
	 * submitCallable share that thread, so they wait behind a running detection and delay the next
	 * one in turn.
	 */
	private static final ScheduledExecutorService s_jobManager = Executors.newSingleThreadScheduledExecutor(factory);
	
	/**
	 * Waiting jobs in FIFO order: pushJob appends and manageDetectionJobs takes index 0; guarded
	 * by synchronizing on the list itself.
	 */
	private static List<RvDetectionJob> s_jobStack = new ArrayList<>() ;
	/**
	 * Handle of the periodic poll; pushJob replaces it when it has been cancelled or has
	 * completed.
	 */
	private static ScheduledFuture<?> 	s_schedule ;

	/**
	 * Jobs taken off the queue and not yet terminated, guarded by their own list monitor.
	 */
	private static List<RvDetectionJob> s_runningJobs = new ArrayList<>() ;

	/**
	 * Copy-on-write, so fireEvent iterates a stable snapshot while listeners are added or removed
	 * from other threads.
	 */
	private static List<RenderResultListener> s_listeners = new CopyOnWriteArrayList<>();

	/***********************************************************************************************************************************************************
	 * static block constructor
	 */
	static
	{
		// Polling starts with no initial delay at a 50 ms period; a ScheduledExecutorService never
		// overlaps runs of one periodic task, so a long job only delays the next poll.
		s_schedule = s_jobManager.scheduleAtFixedRate(RvDetectionFactory::manageDetectionJobs, 0, 50, TimeUnit.MILLISECONDS);
	}

	/***********************************************************************************************************************************************************
	 * 
	 * @return true si un job est en attente ou en cours
	 */
	public static boolean isJobWaitingOrRunning()
	{
		boolean value = false ;
		// The two lists are locked one after the other, never together, so each is read at a
		// slightly different instant.
		synchronized (s_jobStack)
		{
			value = s_jobStack.size() > 0 ;
		}
		if( value )
			return value ;

		synchronized (s_runningJobs)
		{
			value = s_runningJobs.size() > 0 ;
		}
		return value ;
	}

	
	/***********************************************************************************************************************************************************
	 * Ajoute si necessaire le contrôleur à la liste de surveillance
	 * @param listener
	 */
	public static void addDetectionListener(RenderResultListener listener)
	{
		// Duplicate registrations are ignored, so a listener receives each event once.
		if( s_listeners.contains(listener) )
			return ;
		
		s_listeners.add(listener) ;
	}
	
	/***********************************************************************************************************************************************************
	 * supprime s'il existe le contrôleur dans la liste de surveillance
	 * @param listener
	 */
	public static void removeDetectionListener(RenderResultListener listener)
	{
		if( !s_listeners.contains(listener) )
			return ;
		
		s_listeners.remove(listener);
	}

	/***********************************************************************************************************************************************************
	 * @param event
	 */
	public static void fireEvent(ReportTask event)
	{
		if( event == null )
			return ;

		if( RvUtil.isNullOrEmpty(s_listeners) )
		{
			return ;
		}

		// Listeners run synchronously on the caller's thread in registration order; an exception
		// from one is logged with its class name and the loop continues with the next.
		for( RenderResultListener listener : s_listeners )
		{			
			try
			{
				listener.onReport(event);
			}
			catch (Exception e) 
			{
				Rvlog.logger.error("error in fireEvent when firing on a "+listener.getClass().getSimpleName()) ;
				Rvlog.logger.error(Rvlog.toString(e));
			}
		}

	}
	

	/***********************************************************************************************************************************************************
	 * submit a callable to the job manager
	 * @param c
	 * @return
	 */
	public static <T> Future<T> submitCallable(Callable<T> c)
	{
		// Runs on the detection thread, queued behind whatever that thread is executing, including
		// a long detection.
		return s_jobManager.submit(c) ;
	}
	
	/***********************************************************************************************************************************************************
	 * submit a runnable to the job manager
	 * @param r
	 * @return
	 */
	public static Future<?> submitCallable(Runnable r)
	{
		return s_jobManager.submit(r) ;
	}

	/***********************************************************************************************************************************************************
	 * Ajout d'un job dans la liste d'attente
	 * @param me
	 */
	public static void pushJob(RvDetectionJob me)
	{
		synchronized( s_jobStack )
		{
			
			synchronized (s_schedule)
			{
				// The poll is restarted if it was cancelled or has finished, so the job appended
				// below has a poller to pick it up.
				if( s_schedule == null || s_schedule.isCancelled() || s_schedule.isDone() )
				{
					s_schedule = s_jobManager.scheduleAtFixedRate(() -> manageDetectionJobs(), 0, 50, TimeUnit.MILLISECONDS);
				}
			}
			
			s_jobStack.add(me) ;
		}
	}

	/***********************************************************************************************************************************************************
	 * Gestion des jobs de détection, à appeler périodiquement (via un scheduler) 
	 */
	private static void manageDetectionJobs()
	{
		try
		{
			long timeStarted = System.currentTimeMillis() ;
			RvDetectionJob job = null ;
			synchronized( s_jobStack )
			{
				// At most one job is taken per tick, so a backlog drains at best one job per 50 ms
				// period, slower when jobs take longer.
				if( !s_jobStack.isEmpty() )
				{
					job = s_jobStack.get(0) ;
					s_jobStack.remove(job) ;
				}
			}
			if( job != null )
			{
				synchronized( s_runningJobs )
				{
					// The job is listed as running before work starts, so isJobWaitingOrRunning
					// keeps reporting activity during the detection.
					if( !s_runningJobs.contains(job) )
						s_runningJobs.add(job) ;
				}
				try
				{
					doDetectionJob(job, 1);
				}
				finally
				{
					// In finally, so the job is flagged terminated and removed from both lists
					// even when the detection throws.
					job.terminate(true);
				}

				if( RvSelectionManager.getCurrent() != null )
				{
					RvSelectionManager.getCurrent().refreshPM() ;
				}

				long l = System.currentTimeMillis() - timeStarted ;
			}
		}
		catch (Throwable t)
		{
			// Catching Throwable keeps the periodic task alive: an exception escaping a
			// scheduleAtFixedRate task suppresses all its later runs, which would stop the queue.
			Rvlog.logger.error(Rvlog.toString(t));
		}
		return ;
	}

	/***********************************************************************************************************************************************************
	 * Retire le job de la liste d'attente et de la liste des jobs en cours
	 * @param job
	 */
	public static void removeJob(@NotNull RvDetectionJob job)
	{
		synchronized( s_jobStack )
		{
			// RvDetectionJob does not override equals, so both removals match by identity; a job
			// in neither list is left unaffected.
			if( !s_jobStack.isEmpty() )
				s_jobStack.remove(job) ;
		}	
		synchronized (s_runningJobs)
		{
			s_runningJobs.remove(job) ;
		}
	}	

	/***********************************************************************************************************************************************************
	 * 
	 * @param event
	 * @param itemIndex
	 * @return le message de retour de la détection
	 */
	public static String doDetectionJob( @NotNull RvDetectionJob event, int itemIndex)
	{
		// The starting progress is kept so the finally block can advance the bar by exactly this
		// job's range, e.g. start 20 with range 30 ends at 50.
		int progressAtStart = (int)Config.getProgress(event.progressBar);
		String returnMsg   = null ;

		// A pivot left null at creation is picked now from the cloud point under the mouse,
		// honouring the job's mask filter.
		if( event.pivot == null && event.mousePosition != null && event.canvas != null  
				&& event.canvas.panel() != null )
		{
			RvPickPointInfo rec = event.canvas.panel().getHoveredPointOfTheCloud(
					event.mousePosition.x, event.mousePosition.y
					, RvDepthBuffer.DepthBufferPointQuality.STANDARD 
					, true
					, event.bFilteredWithMask, event.mask
					,false);

			event.pivot = rec != null ? rec.getPoint() : null ;
			if( event.pivot != null )
			{
				// The picked point is converted into pivotRefProject data coordinates, and
				// pivotTowards is then the unit vector between it and that project's camera
				// position.
				event.pivot = IRvProject.common2Data(event.pivot, event.pivotRefProject) ;
				
				Points.Point3d eye =  event.canvas.getCameraCoordinates(event.pivotRefProject) ;
				event.pivotTowards = RvUtilGeom.vecteurUnitaire(event.pivot, eye) ;
			}
		}
		
		Path algoResultPath = event.algoResultDirectory != null ? event.algoResultDirectory : null ;

		try
		{
		// A type matching no case returns null; for each known type, a pivot still null after
		// picking yields the no-point message instead of running the algorithm.
		switch( event.detectionType )
		{
		// ===========================================================================================================================================================================
		case RvDetectionJob.TYPE_CYLINDER :
			if( event.pivot == null )
			{
				returnMsg = "Aucun point trouvé sous le curseur..." ;
			}
			else
			{
				// Octree nodes that the cylinder export loads temporarily are collected here and
				// unloaded in finally, even when the export throws.
				Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>() ;
				try
				{
					returnMsg = ItemGenerator.runExport(event, itemIndex, temporarilyLoadedOctreeNodes) ;
				}
				finally
				{
					RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
				}
			}
			break;

			// ===========================================================================================================================================================================
		case RvDetectionJob.TYPE_PLANE :
			
			if( event.pivot == null )
			{
				returnMsg = "Aucun point trouvé sous le curseur..." ;
			}
			else
			{
				// The result directory passed on is non-null only for jobs created in debug mode
				// with a root path.
				returnMsg = RvAlgoPlaneDetection.detectStructurePlane(event, event.spatialIndexingHelpers, event.pivot, event.pivotTowards, event.pivotRefProject, RvDetectionJob.TYPE_PLANE, event.bFilteredWithMask, event.mask, algoResultPath, event.userData, event.parentGsNode, itemIndex) ;
			}
			break;

			// ===========================================================================================================================================================================
		case RvDetectionJob.TYPE_SPHERE :
			if( event.pivot == null )
			{
				returnMsg = "Aucun point trouvé sous le curseur..." ;
			}
			else
			{
				returnMsg = RvAlgoSphere.detectSphere(event, event.spatialIndexingHelpers, event.pivot, event.pivotTowards, event.pivotRefProject, 2, event.bFilteredWithMask, event.mask, algoResultPath, event.userData, event.parentGsNode, itemIndex) ;
			}
			break;
		}
		}
		finally
		{
			// Whether or not the detection threw, the bar is set to this job's end value and
			// leaves indeterminate mode, then Config.close is called with it, null or not.
			if( event.progressBar != null )
			{
				Config.setProgress(event.progressBar, progressAtStart+event.progressRange);
				event.progressBar.setIndeterminate(false);
			}
			Config.close(event.progressBar);
		}
		return returnMsg ;
	}

	/***********************************************************************************************************************************************************
	 * Création d'un job de détection sur l'ensemble des helpers d'indexation spatiale chargés
	 */
	public static RvDetectionJob createJob(int detectionType, String resultName, RvCanvas3D canvas
			, Points.Point3d pInRefProject, RvProject refProject, Object detectionParams, Point mousePosition
			, RvLocator locator, @NotNull RvGroupStructureNode parentGsNode, Path rootResultPath
			, Config progressBar, String actionDisplayName, double progressAtStart, double progressRange)
	{
		// Detects over every spatial indexing helper the project manager currently has loaded.
		return createJob(detectionType, resultName, canvas, pInRefProject, refProject
				, RvProjectManager.getAllLoadedSpatialIndexingHelpers(), detectionParams, mousePosition, locator
				, parentGsNode, rootResultPath, progressBar, actionDisplayName, progressAtStart, progressRange) ;
	}

	/***********************************************************************************************************************************************************
	 * Création d'un job de détection ; en mode debug, un répertoire de résultats vide est préparé pour l'algorithme
	 */
	public static RvDetectionJob createJob(int detectionType, String resultName, RvCanvas3D canvas
			, Points.Point3d pInRefProject, RvProject refProject, List<RvSpatialIndexingHelper> sihs
			, Object detectionParams, Point mousePosition, RvLocator locator, @NotNull RvGroupStructureNode parentGsNode
			, Path rootResultPath, Config progressBar, String actionDisplayName, double progressAtStart
			, double progressRange)
	{
		// Without a canvas there is no camera and pivotTowards stays null; it also stays null
		// without a pivot point, and doDetectionJob then derives both from the mouse position.
		Points.Point3d eye = canvas != null ? canvas.getCameraCoordinates(refProject) : null ;
		Vectors.Vector3d pivotTowards = null ;
		if( eye != null && pInRefProject != null )
		{
			pivotTowards = RvUtilGeom.vecteurUnitaire(pInRefProject, eye) ;
		}
		RvDetectionJob job = new RvDetectionJob(resultName, progressBar, actionDisplayName, progressAtStart
				, progressRange, pivotTowards, detectionParams, detectionType, pInRefProject, refProject, mousePosition
				, canvas, locator, sihs) ;
		// The directory is root/groupPath/name, or root/groupPath/_tmp for an unnamed job; e.g.
		// root out, group a/b, name pipe gives out/a/b/pipe. Outside this branch
		// algoResultDirectory stays null.
		if( Feature.DebugMode.isAvailable() && rootResultPath != null )
		{
			String groupPath = parentGsNode.getItemGroup().path() ;
			Path resultPath = rootResultPath ;
			resultPath = resultPath.resolve(groupPath) ;
			resultPath = resultPath.resolve(job.name != null ? job.name : "_tmp") ;
			AppPaths.createDirectories(resultPath);
			job.algoResultDirectory = resultPath ;
			AppPaths.prepareTarget(job.algoResultDirectory, true) ;
		}
		// Set after construction because neither constructor takes it.
		job.parentGsNode = parentGsNode ;
		return job ;
	}

	/***********************************************************************************************************************************************************
	 * Job de détection, mis dans la pile puis traité par le gestionnaire de jobs.
	 * Certains champs peuvent ne pas être initialisés à la création, par exemple le point pivot 
	 * qui est alors calculé au moment du traitement à partir de la position de la souris.
	 */
	public static class RvDetectionJob
	{
		/**
		 * Values switched on by doDetectionJob; any other value makes it return null without
		 * detecting.
		 */
		public final static int TYPE_CYLINDER = 1 ;
		final public static int TYPE_PLANE    = 2 ;
		final public static int TYPE_SPHERE   = 3 ;
		public int detectionType ;
		
		// à renseigner pour une détection de cylindre
		public Points.Point3d   pivot ;
		/**
		 * Unit direction between pivot and the camera; when pivot is null at processing time,
		 * doDetectionJob fills both from mousePosition.
		 */
		public Vectors.Vector3d  pivotTowards ;
		public RvProject pivotRefProject ;
		
		public Point   mousePosition ;
		public RvLocator sourceLocator ;

		
		public Path algoResultDirectory ;
		/**
		 * A renseigner lorsqu'une structure doit être créée à la racine de gsNode
		 */
		public RvGroupStructureNode parentGsNode ;
		public String name ;

		/**
		 * Un contexte spécifique à l'algo de détection, une partie des champs est commun, voir la factory des jobs dans laquelle est renseigné le userData
		 */
		public Object userData ;
		/**
		 * Canvas utilisé pour détecter	  
		 */
		public RvCanvas3D canvas ;

		/**
		 * Spatial indexing helpers used for the detection
		 */
		public List<RvSpatialIndexingHelper> spatialIndexingHelpers ;

		/**
		 *  true if the points used for detection are filtered with the mask
		 */
		public boolean bFilteredWithMask ;
		/**
		 * Neither constructor sets mask or bFilteredWithMask, so they stay 0 and false unless
		 * assigned afterwards.
		 */
		public int mask ;


		public Config progressBar ;
		/**
		 * Range of progress attributed for this job, out of 100% 
		 */
		public double progressRange ;
		
		/**
		 * Algorithm dedicated helper
		 */
		public RvAlgoDetectionHelper helper  ;
		
		/**
		 * Set by requestTerminate and by the job manager once processing ends; read back through
		 * isTerminated.
		 */
		protected boolean isTerminated ;
		
		public void requestTerminate()
		{
			isTerminated = true ;
		}
		
		/**
		 * Marks the job terminated and removes it from the waiting and running lists.
		 */
		private void terminate(boolean bRemoveFromStack)
		{
			requestTerminate();
			removeJob(this) ;
		}
		
		public boolean isTerminated()
		{
			return isTerminated ;
		}

		/**
		 * Deletes only when a result directory exists, which createJob creates in debug mode.
		 */
		public void deleteAlgoResultDirectory()
		{
			if( algoResultDirectory != null )
			{
				AppPaths.delete(algoResultDirectory, true) ;
			}
		}
		/**
		 * Leaves every field at its default, including type 0, which doDetectionJob matches to no
		 * detection.
		 */
		public RvDetectionJob()
		{}
		
		public RvDetectionJob(String resultName, Config progressBar, String actionDisplayName, double progressAtStart, double progressDedicatedRange, Vectors.Vector3d pivotTowards
				, Object detectionParams, int detectionType, Points.Point3d pInRefProject, RvProject refProject
				, Point mousePosition, RvCanvas3D canvas, RvLocator locator
				, List<RvSpatialIndexingHelper> sihs
				)
		{
			isTerminated = false ;
			this.name         = resultName ;
			this.progressBar = progressBar ;
			Config.begin(progressBar, actionDisplayName, progressAtStart);

			progressRange     = progressDedicatedRange ;
			// The bar becomes indeterminate only when this job owns the whole range, starting at 0
			// and spanning 100.
			if( progressBar != null && progressAtStart ==0 && progressDedicatedRange == 100 )
			{
				progressBar.setIndeterminate(true);
			}
			this.pivotTowards = pivotTowards ;
			userData          = detectionParams ;
			this.detectionType     = detectionType ;
			this.pivot             = pInRefProject ; 
			this.pivotRefProject   = refProject ;
			this.mousePosition     = mousePosition ;
			this.canvas            = canvas ;
			this.sourceLocator     = locator ;
			this.spatialIndexingHelpers = sihs ;
		}
	}

}
