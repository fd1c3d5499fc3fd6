package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TaskScheduler implements EventHandler
{
	
	private List<BackgroundTask> tasks;
	
	private List<String> taskNames;
	
	private List<Integer> priorities;
	
	private double progress;
	
	private final EventListenerList	listeners ;
	
	public static final int RESULT_1 = 1;
	
	public static final int RESULT_2 = 2;
	
	public static final int RESULT_3 = 3;
	
	public static final int RESULT_4 = 4;
	
	public static final int RESULT_5 = 5;
	
	public static final int RESULT_6 = 6;
	
	public static final int RESULT_7 = 7;
	
	public static final int RESULT_8 = 8;
	
	public static final int RESULT_9 = 9;
	
	public static final int PHASE_1 = 1;
	
	public static final int PHASE_2 = 2;
	
	public static final int PHASE_3 = 3;
	
	public static final int PHASE_4 = 4;
	
	public static final int LEVEL_1 = 1;
	
	public static final int LEVEL_2 = 2;
	
	private static final String		label ;
	
	private static final int DEFAULT_DEPTH = 1;

	private int index;
	
	private PropertyMap registry;
	
	public void addListener(StatusListener2 listener)
	{
		final StatusListener2[] current = this.listeners.getListeners(StatusListener2.class) ;
		for(int ix = 0; ix < current.length; ++ix)
			if(current[ ix]== listener)
				return ;

		this.listeners.add(StatusListener2.class, listener) ;
	}
	
	public void removeListener(StatusListener2 listener)
	{
		this.listeners.remove(StatusListener2.class, listener) ;
	}
	
	public void clearListeners()
	{
		if( this.listeners== null)
			return ;

		final StatusListener2[] current = this.listeners.getListeners(StatusListener2.class) ;
		for(int ix = 0; ix < current.length; ++ix)
			this.listeners.remove(StatusListener2.class, current[ ix]) ;
	}

	public StatusListener2[] getListeners()
	{
		return this.listeners.getListeners(StatusListener2.class) ;
	}

	public List<BackgroundTask> getTasks()
	{
		return this.tasks;
	}
	
	public List<BackgroundTask> getTasksFor(String name)
	{
		final PropertyMap entry = (PropertyMap) this.registry.get( name) ;
		if( entry == null)
			return null ;

		final List<BackgroundTask> out = (ArrayList<BackgroundTask>) entry.get( strings[ 9]) ;
		return( out) ;
	}
	
	public TaskScheduler(List<BackgroundTask> tasks, List<String> names, int priority)
	{
		this.tasks = new ArrayList<BackgroundTask>();
		this.taskNames = new ArrayList<String>();
		this.priorities = new ArrayList<Integer>();
		this.progress = 0.000d;
		
		this.listeners = new EventListenerList() ;
		this.index = 0;		
		this.registry = new PropertyMap() ;

		final List<Integer> pList = new ArrayList<Integer>() ;
		if( names== null || names.size() == 0)
		{
			pList.add( priority);
			setup(tasks, names, pList) ;
			return ;
		}
		
		for(int ix = 0; ix < names.size() ; ++ix)
			pList.add( priority) ;

		setup(tasks, names, pList) ;
	}

	public TaskScheduler(List<BackgroundTask> tasks, List<String> names, List<Integer> priorities)
	{
		this.tasks = new ArrayList<BackgroundTask>();
		this.taskNames = new ArrayList<String>();
		this.priorities = new ArrayList<Integer>();
		this.progress = 0.000d;
		
		this.listeners = new EventListenerList() ;
		this.index = 0;		
		this.registry = new PropertyMap() ;

		setup(tasks, names, priorities) ;
		if( Diagnostics.getActive() != null)
			setMode( getFlagCode()+ 1) ;
	}
	
	private void setup(List<BackgroundTask> tasks, List<String> names, List<Integer> priorities)
	{
		this.tasks = new ArrayList<BackgroundTask>();
		this.tasks.addAll(tasks) ;
		
		this.taskNames = new ArrayList<String>();
		this.priorities = new ArrayList<Integer>();
		if( names != null)
		{
			this.taskNames.addAll(names);
			this.priorities.addAll(priorities);
		}
		
		// If the names list is empty, add an entry.
		if( this.taskNames.size() == 0)
		{
			this.taskNames.add( strings[ 11]);
			if( priorities == null || priorities.size() == 0)
				this.priorities.add( 1) ;
			else
				this.priorities.add( priorities.get( 0));
		}
		
		this.registry = new PropertyMap() ;
		
		// Create the registry system.
		for(Iterator<String> iterator = this.taskNames.iterator(); iterator.hasNext();)
		{
			final String str = iterator.next();
			final PropertyMap entry = new PropertyMap() ;
			this.registry.put(str, entry);
		}
		
		// Tell the tasks who is running them.		
		for(Iterator<BackgroundTask> taskIterator = this.tasks.iterator(); taskIterator.hasNext();)
		{
			final BackgroundTask backgroundTask = taskIterator.next();
			String taskName = backgroundTask.getGroup();
			if(backgroundTask.getGroup() == null)
				taskName = taskNames.get( 0) ;

			final PropertyMap entry = (PropertyMap) this.registry.get( taskName) ;
			List<BackgroundTask> taskList = (ArrayList<BackgroundTask>) entry.get( strings[ 15]) ;
			if( taskList == null)
			{
				taskList = new ArrayList<BackgroundTask>();
				entry.put( strings[ 15], taskList);
			}

			taskList.add( backgroundTask) ;
			backgroundTask.addHandler(this);			
		}
		
		for(Iterator<String> nameIterator = this.taskNames.iterator(); nameIterator.hasNext();)
		{
			final String name = nameIterator.next() ;
			final PropertyMap entry = (PropertyMap) this.registry.get( name) ;
			final List<BackgroundTask> taskList = (ArrayList<BackgroundTask>) entry.get( strings[ 15]) ;
			if( taskList == null)
				continue;
			
			final List<Boolean> runList = new ArrayList<Boolean>();
			for(Iterator<BackgroundTask> taskIterator = taskList.iterator(); taskIterator.hasNext();)
			{
				taskIterator.next() ;
				runList.add(false) ;
			}
			
			entry.put( strings[ 16], runList) ;
		}
	}
	
	public void dispose()
	{
		if( this.tasks != null)
		{
			this.tasks.clear() ;
			this.tasks= null ;
		}
		
		if( this.taskNames != null)
		{
			this.taskNames.clear() ;
			this.taskNames= null ;
		}
		
		if( this.priorities != null)
		{
			this.priorities.clear() ;
			this.priorities= null ;
		}
		
		if( this.registry != null)
		{
			this.registry.clear() ;
			this.registry= null ;
		}
		
		clearListeners() ;
	}
	
	public String getName(int index)
	{
		String out = null ;
		if( !CollectionUtils.isEmpty( this.taskNames))
			out = this.taskNames.get( index);
		
		return out;
	}

	public List<String> getNames()
	{
		return this.taskNames;
	}

	public int run()
	{
		return runStage(0);
	}

	public int runStage(int index)
	{
		// No stage at this index.
		if((CollectionUtils.isEmpty( this.taskNames) && index>0) || index >= this.taskNames.size())
			return RESULT_2;
		
		this.index = index;
		String name = getName(this.index) ;
		final PropertyMap entry = (PropertyMap) this.registry.get( name) ;
		if( entry == null)
		{
			fireEvent(1, 1) ;
			return runStage( index+ 1) ;
			
		}
		List<BackgroundTask> taskList = (ArrayList<BackgroundTask>) entry.get( strings[ 15]) ;
		int taskListSize = 0 ;
		if( taskList!= null)
			taskListSize = taskList.size() ;
	
		if( taskListSize == 0)
		{
			fireEvent(1, 1) ;
			return runStage( index+ 1) ;
		}
		
		// How many are running.
		final int running = countPending();
		int target = 1;
		final int desired = this.priorities.get( this.index).intValue() ;
		if( running < desired)
			target = desired - running;

		final List<Boolean> runList = (ArrayList<Boolean>) entry.get( strings[ 28]) ;
		int startCount = 0;
		for(Iterator<BackgroundTask> iterator = taskList.iterator(); iterator.hasNext();)
		{
			final BackgroundTask backgroundTask = iterator.next();
			if( startCount<target && !backgroundTask.isDone())
			{
				runList.set( startCount, true) ;
				backgroundTask.execute() ;
				++startCount;
			}
			else
				break;
		}
		
		// Notify the listeners.
		fireEvent(1, 1) ;
		
		return RESULT_1;
	}

	private int handleTask(BackgroundTask task)
	{
		String name = getName( this.index) ;
		if( name == null)
		{
			fireEvent(2, 5) ;
			return RESULT_5;
		}
		
		final PropertyMap entry = (PropertyMap) this.registry.get( name) ;
		if( entry == null)
		{
			fireEvent(2, 6) ;
			return RESULT_6;
		}
		
		List<BackgroundTask> taskList = (ArrayList<BackgroundTask>) entry.get( strings[ 15]) ;
		
		// Count the finished tasks and report the given one.
		if( task!= null)
		{
			int foundIndex = 0 ;
			for(Iterator<BackgroundTask> iterator = taskList.iterator(); iterator.hasNext();)
			{
				final BackgroundTask backgroundTask = iterator.next();
				if( backgroundTask.isDone() || backgroundTask.isCancelled())
					++foundIndex ;
			}
			
			fireEvent(2, 4, task) ;
		}
			
		boolean isDone = false;
		if( taskList == null || taskList.size() == 0)
		{
			if( this.index == this.taskNames.size()- 1)
			{
				AppLog.logger.error( strings[ 30]) ;
				fireEvent(2, 3) ;
				return RESULT_3;
			}
			isDone= true ;
		}
		else
		{
			final int r = countPending();
			final int desired = this.priorities.get( this.index).intValue() ;
			if( r< desired)
			{
				final List<Boolean> runList = (ArrayList<Boolean>) entry.get( strings[ 28]) ;
				boolean foundIt = false ;
				for(Iterator<Boolean> runIterator = runList.iterator(); runIterator.hasNext();)
				{
					final boolean b = runIterator.next() .booleanValue() ;
					if( b)
						continue;
					
					foundIt = true;
					break;					
				}

				if( !foundIt)
				{
					// Every task was started: the stage is done once all of them finished.
					boolean areDone = true ;
					for(Iterator<BackgroundTask> taskIterator = taskList.iterator(); taskIterator.hasNext();)
					{
						final BackgroundTask backgroundTask = taskIterator.next();
						if( !backgroundTask.isDone() && !backgroundTask.isCancelled())
						{
							areDone = false;
							break;
						}
					}

					if( areDone)
						isDone = true ;
				}
				else
				{
					final int deficit = desired- r;
					int position = 0 ;
					int runCount = 0 ;
					for(Iterator<BackgroundTask> taskIterator = taskList.iterator(); taskIterator.hasNext();)
					{
						final BackgroundTask backgroundTask = taskIterator.next();
						if( !backgroundTask.isStarted())
						{
							backgroundTask.execute() ;
							runList.set( position, true) ;
							++runCount ;
							if( runCount == deficit)
								break;
						}
						++position ;
					}
				}
			}
		}
		
		if( !isDone)
		{
			fireEvent(2, 1) ;
			return RESULT_1;
		}

		this.taskNames.size() ;
		int result = RESULT_2;
		final int r = runStage(this.index+ 1) ;
	
		switch( r )
		{
			case RESULT_2 :
				fireEvent(2, 3) ;
				return RESULT_3;
				
			case RESULT_3 :
				fireEvent(2, 8) ;
				return RESULT_8;
					
			case RESULT_4 :
				fireEvent(2, 9) ;
				return RESULT_9;
					
			default:
				break;				
		}
		
		fireEvent(2, result) ;
		return result;
	}

	/**
	 * @return the number of started tasks that are neither done nor cancelled
	 */
	public int countPending()
	{
		int running = 0;
		int completed = 0;
		int canceled = 0;
		for(Iterator<String> iterator = this.taskNames.iterator(); iterator.hasNext();)
		{
			final String name = iterator.next();
			PropertyMap entry = (PropertyMap) this.registry.get( name) ;
			List<BackgroundTask> tl = (ArrayList<BackgroundTask>) entry.get( strings[ 15]);
			if( tl != null)
			{
				for(Iterator<BackgroundTask> taskIterator = tl.iterator(); taskIterator.hasNext();)
				{
					final BackgroundTask task = taskIterator.next();
					if( task.isStarted())
					{
						running++;
						if( task.isDone())
							++completed;
						else if( task.isCancelled())
							++canceled;
					}
				}
			}
		}
		
		int result = running - completed - canceled;
				
		return result;
	}

	public void fireEvent(int phase, int result, BackgroundTask task, int index, double progress)
	{
		EventData data = null ;
		for(StatusListener2 statusListener : getListeners()) 
		{
			if(data == null)
			{
				final PropertyMap info = new PropertyMap() ;
				info.put(strings[ 6], this);
				info.put( strings[ 25], Integer.valueOf( phase));
				info.put(strings[ 5], Integer.valueOf(result));
				info.put( strings[ 22], Integer.valueOf( this.index));
				info.put(strings[ 0], Double.valueOf(this.progress));

				if(task != null)
					info.put(strings[ 2], task);

				data = new EventData( info);
			}

			statusListener.statusChanged(data);
		}
	}
	
	public void fireEvent(int phase, int result)
	{
		fireEvent(phase, result, null, index, progress) ;
	}

	public void fireEvent(int phase, int result, BackgroundTask task)
	{
		fireEvent(phase, result, task, index, progress) ;
	}

	@Override
	public void onStart(TaskEvent event)
	{
	}
	
	@Override
	public void onStop(TaskEvent event)
	{
	}

	@Override
	public void onDone(TaskEvent event)
	{
		BackgroundTask source = null ;
		if(!CollectionUtils.isEmpty( this.tasks))
		{
			final PropertyMap info = event.getData() ;
			source = (BackgroundTask) info.get( strings[ 14]) ;
			
			progress+= 1d/ (double) this.tasks.size() ;
			if( source != null)
			{
				source.removeHandler(this) ;
				if(this.tasks.indexOf( source)== -1)
				{
					final String log = strings[ 17]+ source.getName()+ strings[ 29] ;
					AppLog.logger.error( log) ;
					return;
				}
			}
		}
		handleTask(source) ;
	}

	@Override
	public void onPause(TaskEvent event)
	{
	}

	@Override
	public void onResume(TaskEvent event)
	{
	}

	@Override
	public void onCancel(TaskEvent event)
	{
		BackgroundTask source = null ;
		if(!CollectionUtils.isEmpty( this.tasks))
		{
			final PropertyMap info = event.getData() ;
			source = (BackgroundTask) info.get( strings[ 2]) ;
			if( source != null)
				source.removeHandler(this) ;
		}
		handleTask(null) ;
	}

	@Override
	public void onError(TaskEvent event)
	{
		handleTask(null) ;
	}

	public static void setMode(final int mode)
	{
		TaskScheduler.mode = mode;
	}

	public static int getMode()
	{
		return TaskScheduler.mode;
	}

	public static int getFlagCode()
	{
		return (getMode()== 0)? 76: 0;
	}

	public static String formatEvent(EventData event)
	{
		if( event == null)
			return "" ;

		final PropertyMap info = event.getProperties() ;
		if( info == null)
			return "" ;

		final TaskScheduler self = (TaskScheduler) info.get( strings[ 19]) ;
		final int phase = ((Integer) info.get( strings[ 1])) .intValue() ;
		final int result = ((Integer) info.get( strings[ 4])) .intValue() ;
		final int index = ((Integer) info.get( strings[ 27])) .intValue() ;
		String out = "";
		switch( phase )
		{			
			case PHASE_1 :
				String nom = null ;
				try { nom = self.getName( index) ;
						nom = strings[ 7]+ nom+ strings[ 20] ; }
				catch (Exception ex){ nom = strings[ 26] ;}

				out += nom ;
				switch( result )
				{					
					case RESULT_1 :
						out+= strings[ 8] ;
						break;

					case RESULT_2 :
						out+= strings[ 36] ;
						break;

					case RESULT_3 :
						out+= strings[ 13] ;
						break;

					case RESULT_4 :
						out+= strings[ 12] ;
						break;
						
					default:
						break ;
				}
				
				break;

			case PHASE_2 :
				String name = null ;
				out = strings[ 35] ;

				switch( result )
				{					
					case RESULT_1 :
						out+= strings[ 10] ;
						break ;
					
					case RESULT_2 :
						try{ name = self.getName( index) ;
							return out+ strings[ 24]+ name ; }
						catch( Exception ex){ out+= strings[31] ;}
						break ;
					
					case RESULT_3 :
						out+= strings[ 3] ;
						break ;
						
					case RESULT_4 :
						out+= strings[ 34] ;
						break ;
				
					case RESULT_5 :
						out+= strings[ 33] ;
						break ;
				
					case RESULT_6 :
						out+= strings[ 18] ;
						break ;
				
					case RESULT_7 :
						out+= strings[ 32] ;
						break ;
				
					case RESULT_8 :
						out+= strings[ 23] ;
						break ;
				
					case RESULT_9 :
						out+= strings[ 21] ;
						break ;
				
					default:
						break ;
				}

				break ;								
			
			default:
				break ;
		}
		
		return out ;
	}

	private static int mode;
	
	private static final String[]strings;

	// Decodes the string table: each source holds length-prefixed entries whose characters are XOR-masked.
	static{
		TaskScheduler.setMode(0) ;

		final String[] decoded = new String[ 38] ;
		int count = 0 ;
		final String[] sources = { "", "" } ;
		final char[] firstLengths = { '\u000f', '\u001c' } ;
		final int[] keys = { 4, 38 } ;
		final int[] mask = { 11, 12, 75, 32, 102, 63, 33 } ;
		for(int part = 0; part < sources.length; ++part)
		{
			final String source = sources[ part] ;
			int length = firstLengths[ part] ;
			int pos = 0 ;
			while( true)
			{
				if( source.isEmpty()) break ;
				final char[] chars = source.substring( pos, pos+ length).toCharArray() ;
				int ix = 0 ;
				do
				{
					chars[ ix] = (char) (chars[ ix] ^ (keys[ part] ^ mask[ ix % 7])) ;
					++ix ;
				}
				while( ix < chars.length) ;

				decoded[ count++] = new String( chars).intern() ;
				pos += length ;
				if( pos >= source.length())
					break ;

				length = source.charAt( pos) ;
				++pos ;
			}
		}

		strings = decoded ;
		label = strings[ 37] ;
	}

}
