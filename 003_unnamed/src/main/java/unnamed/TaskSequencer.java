package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TaskSequencer implements TaskEventHandler{

	private List<ProgressWorker> tasks = new ArrayList<ProgressWorker>();
	
	private List<String> taskNames = new ArrayList<String>();
	
	private List<Integer> priorities = new ArrayList<Integer>();
	
	private double progress = 0.0d;
	
	private final EventListenerList listeners = new EventListenerList();
	
	private int currentIndex = 0;
	
	private PropertyMap nodeMap = new PropertyMap();
	
	public static final int STATE_ONE = 1;

	public static final int STATE_TWO = 2;

	public static final int STATE_THREE = 3;

	public static final int STATE_FOUR = 4;

	public static final int STATE_FIVE = 5;

	public static final int STATE_SIX = 6;

	public static final int STATE_SEVEN = 7;

	public static final int STATE_EIGHT = 8;

	public static final int STATE_NINE = 9;

	public static final int KIND_ONE = 1;

	public static final int KIND_TWO = 2;

	public static final int KIND_THREE = 3;

	public static final int KIND_FOUR = 4;

	public static final int RESULT_ONE = 1;

	public static final int RESULT_TWO = 2;

	private static final String defaultName;

	private static final int DEFAULT_PRIORITY = 1;
	
	private static final String[] STRINGS;
	
	// Decodes the string table from its encoded segments
	static {
		String[] decoded = new String[38];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char segmentLength = '\u0005';
		int position = -1;
		int blobKey = 18;
		boolean lastBlob = false;
		while(true) {
			position++;
			if (blob.isEmpty()) break;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch(charIndex % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 120;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (blobKey ^ mask));
				charIndex++;
			} while(charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			if(lastBlob) break;
			blob = "";
			blobLength = blob.length();
			segmentLength = '\u001c';
			position = -1;
			blobKey = 108;
			lastBlob = true;
		}
		STRINGS = decoded;
		defaultName = STRINGS[0];
	}
	
	public void addListener(TaskChainListener listener) {
		for(TaskChainListener current : listeners.getListeners(TaskChainListener.class)) {
			if(current == listener) return;
		}
		listeners.add(TaskChainListener.class, listener);
	}
	
	public void removeListener(TaskChainListener listener) {
		listeners.remove(TaskChainListener.class, listener);
	}
	
	public void removeAllListeners() {
		if(listeners == null) return;
		for(TaskChainListener current : listeners.getListeners(TaskChainListener.class)) {
			listeners.remove(TaskChainListener.class, current);
		}
	}
	
	public TaskChainListener[] getListeners() {return listeners.getListeners(TaskChainListener.class);}
	
	public List<ProgressWorker> getTasks(){return tasks;}
	
	@SuppressWarnings("unchecked")
	public List<ProgressWorker> getTasksByName(String nodeName){
		PropertyMap nodeMap = (PropertyMap) this.nodeMap.get(nodeName);
		if(nodeMap == null) return null;
		return (ArrayList<ProgressWorker>)nodeMap.get(STRINGS[11]);
	}
	
	public TaskSequencer(List<ProgressWorker> tasks, List<String> namesByIndex, int defaultPriority) {
		List<Integer> priorities = new ArrayList<Integer>();
		if(namesByIndex == null || namesByIndex.size() == 0) {
			priorities.add(defaultPriority);
		}
		else for(int i = 0; i < namesByIndex.size(); i++) {
			priorities.add(defaultPriority);
		}
		initialize(tasks, namesByIndex, priorities);
	}
	public TaskSequencer(List<ProgressWorker> tasks, List<String> namesByIndex, List<Integer> priorityByIndex) {
		initialize(tasks, namesByIndex, priorityByIndex);
	}
	
	private void initialize(List<ProgressWorker> tasks, List<String> namesByIndex, List<Integer> priorityByIndex) {
		this.tasks = new ArrayList<ProgressWorker>();
		this.tasks.addAll(tasks);
		this.taskNames = new ArrayList<String>();
		priorities = new ArrayList<Integer>();
		if(namesByIndex != null) {
			taskNames.addAll(namesByIndex);
			priorities.addAll(priorityByIndex);
		}
		if(taskNames.size() == 0) {
			taskNames.add(STRINGS[15]);
			if(priorityByIndex == null || priorityByIndex.size() == 0) {
				priorities.add(TaskSequencer.DEFAULT_PRIORITY);
			}
			else priorities.add(priorityByIndex.get(0));
		}
		this.nodeMap = new PropertyMap();
		for(String taskName : taskNames) {
			PropertyMap node = new PropertyMap();
			nodeMap.put(taskName, node);
		}
		for(ProgressWorker task : this.tasks) {
			String taskName = task.getGroupName();
			if(task.getGroupName() == null) taskName = taskNames.get(0);
			PropertyMap taskNode = (PropertyMap) nodeMap.get(taskName);
			@SuppressWarnings("unchecked")
			List<ProgressWorker> nodeTasks = (ArrayList<ProgressWorker>) taskNode.get(STRINGS[28]);
			if(nodeTasks == null) {
				nodeTasks = new ArrayList<ProgressWorker>();
				taskNode.put(STRINGS[11], nodeTasks);
			}
			nodeTasks.add(task);
			task.addEventHandler(this);
		}
		for(String taskName : taskNames) {
			PropertyMap taskNode = (PropertyMap) nodeMap.get(taskName);
			@SuppressWarnings("unchecked")
			List<ProgressWorker> nodeTasks = (ArrayList<ProgressWorker>) taskNode.get(STRINGS[11]);
			if(nodeTasks == null) continue;
			List<Boolean> nodeFlags = new ArrayList<Boolean>();
			for(ProgressWorker task : nodeTasks) {
				nodeFlags.add(false);
			}
			taskNode.put(STRINGS[16], nodeFlags);
		}
	}
	
	public void dispose() {
		if(tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if(taskNames != null) {
			taskNames.clear();
			taskNames = null;
		}
		if(priorities != null) {
			priorities.clear();
			priorities = null;
		}
		if(nodeMap != null) {
			nodeMap.clear();
			nodeMap = null;
		}
		removeAllListeners();
	}
	
	public String getTaskName(int taskIndex) {
		String taskName = null;
		if(!CollectionUtils.isEmpty(this.taskNames)) taskName = taskNames.get(taskIndex);
		return taskName;
	}
	
	public List<String> getTaskNames(){return taskNames;}
	
	public int execute() {
		return executeFrom(0);
	}
	
	@SuppressWarnings("unchecked")
	public int executeFrom(int taskIndex) {
		if(CollectionUtils.isEmpty(this.taskNames) && taskIndex > 0 || taskIndex >= this.taskNames.size()) 
			return TaskSequencer.RESULT_TWO;
		this.currentIndex = taskIndex;
		String taskName = this.getTaskName(this.currentIndex);
		PropertyMap taskNode = (PropertyMap) nodeMap.get(taskName);
		if(taskNode == null) {
			fireEvent(KIND_ONE, RESULT_ONE);
			return executeFrom(taskIndex + 1);
		}
		List<ProgressWorker> nodeTasks = (ArrayList<ProgressWorker>)taskNode.get(STRINGS[11]);
		int taskCount = nodeTasks == null ? 0 : nodeTasks.size();
		if(taskCount == 0) {
			fireEvent(KIND_ONE, RESULT_ONE);
			return executeFrom(taskIndex + 1);
		}
		int completedCount = this.countCompleted();
		int countDiff = 1;
		int requiredCount = (Integer)priorities.get(currentIndex);
		if(completedCount < requiredCount) {
			countDiff = requiredCount - completedCount;
		}
		List<Boolean> nodeFlags = (ArrayList<Boolean>)taskNode.get(STRINGS[26]);
		int flagIndex = 0;
		for(ProgressWorker task : nodeTasks) {
			if(flagIndex >= countDiff) break;
			if(task.isDone()) break;
			nodeFlags.set(flagIndex, true);
			task.execute();
			flagIndex++;
		}
		fireEvent(KIND_ONE, RESULT_ONE);
		return TaskSequencer.RESULT_ONE;
	}
	
	@SuppressWarnings("unchecked")
	private int runTask(ProgressWorker completed) {
		String taskName = this.getTaskName(currentIndex);
		
		if(taskName == null) {
			fireEvent(KIND_TWO, STATE_FIVE);
			return STATE_FIVE;
		}
		PropertyMap taskNode = (PropertyMap) nodeMap.get(taskName);
		if(taskNode == null) {
			fireEvent(KIND_TWO, STATE_SIX);
			return STATE_SIX;
		}

		List<ProgressWorker> nodeTasks = (ArrayList<ProgressWorker>)taskNode.get(STRINGS[11]);
		
		if(completed != null) {
			int completedCount = 0;
			for(ProgressWorker nodeTask : nodeTasks) {
				if(nodeTask.isDone() || nodeTask.isCancelled()) completedCount++;
			}
			fireEvent(KIND_TWO, STATE_FOUR, completed);
		}

		boolean moveNext = false;
		if(nodeTasks == null || nodeTasks.size() == 0) {
			if(currentIndex == taskNames.size() - 1) {
				Log.logger.error(STRINGS[20]);
				fireEvent(KIND_TWO, STATE_THREE);
				return STATE_THREE;
			}
			moveNext = true;
		}
		else {
			int completedCount = this.countCompleted();
			int requiredCount = (Integer)priorities.get(currentIndex);
			if(completedCount < requiredCount) {
				List<Boolean> nodeFlags = (ArrayList<Boolean>)taskNode.get(STRINGS[26]);
				int flaggedCount = 0;
				for(boolean nodeFlag : nodeFlags) {
					if(!nodeFlag) flaggedCount++;
				}
				if(flaggedCount == 0) {
					moveNext = true;
					for(ProgressWorker task : nodeTasks) {
						if(task.isDone() || task.isCancelled()) continue;
						moveNext = false;
						break;
					}
				}
				else {
					//Starting new tasks. First, find difference between completed and required count.
					//Then start as many tasks as needed using task order.
					int countDiff = requiredCount - completedCount;
					int taskFlagIndex = 0;
					int startedCount = 0;
					for(ProgressWorker task : nodeTasks) {
						if(!task.isStarted()) {
							task.execute();
							nodeFlags.set(taskFlagIndex, true);
							startedCount++;
							if(startedCount == countDiff) break;
						}
						taskFlagIndex++;
					}
				}
			}
		}
		if(moveNext) {
			taskNames.size();
			int result = executeFrom(currentIndex + 1);
			switch(result) {
			case RESULT_TWO:
				fireEvent(KIND_TWO, STATE_THREE);
				return 3;
			case STATE_THREE:
				fireEvent(KIND_TWO, STATE_EIGHT);
				return STATE_EIGHT;
			case STATE_FOUR:
				fireEvent(KIND_TWO, STATE_NINE);
				return STATE_NINE;
			}
			fireEvent(KIND_TWO, STATE_TWO);
			return STATE_TWO;
		}
		fireEvent(KIND_TWO, STATE_ONE);
		return STATE_ONE;
	}
	
	@SuppressWarnings("unchecked")
	public int countCompleted() {
		int completedCount = 0;
		int errorFound = 0;
		int cancelledFound = 0;
		for(String taskName : taskNames) {
			List<ProgressWorker> nodeTasks = (ArrayList<ProgressWorker>)((PropertyMap)nodeMap.get(taskName)).get(STRINGS[11]);
			//If there are any tasks in the child task array, examine them for completion state.
			if(nodeTasks != null) {
				for(ProgressWorker nodeTask : nodeTasks) {
					if(nodeTask.isStarted()) {
						completedCount++;
						if(nodeTask.isDone()) {
							errorFound++;
							continue;
						}
						if(nodeTask.isCancelled()) {
							cancelledFound++;
							continue;
						}
					}
				}
			}
		}
		completedCount -= (errorFound + cancelledFound);
		return completedCount;
	}
	
	public void fireEvent(int sourceKind, int log, ProgressWorker relatedTask, int taskIndex, double taskProgress) {
		TaskEvent e = null;
		for(TaskChainListener listener : getListeners()) {
			if(e ==  null) {
				PropertyMap eventData = new PropertyMap();
				eventData.put(STRINGS[34], this);
				eventData.put(STRINGS[22], sourceKind);
				eventData.put(STRINGS[21], log);
				eventData.put(STRINGS[8], currentIndex);
				eventData.put(STRINGS[10], progress);
				if(relatedTask != null) {
					eventData.put(STRINGS[13], relatedTask);
				}
				e = new TaskEvent(eventData);
			}
			
			listener.taskChainChanged(e);
		}
	}
	public void fireEvent(int sourceKind, int log) {
		fireEvent(sourceKind, log, null, this.currentIndex, this.progress);
	}
	public void fireEvent(int sourceKind, int log, ProgressWorker relatedTask) {
		fireEvent(sourceKind, log, relatedTask, this.currentIndex, this.progress);
	}
	
	@Override
	public void onEventB(TaskProgressEvent e) {}
	
	@Override
	public void onEventC(TaskProgressEvent e) {}
	
	@Override
	public void onEventA(TaskProgressEvent e) {}
	
	@Override
	public void onTaskDone(TaskProgressEvent e) {
		ProgressWorker worker = null;
		if(!CollectionUtils.isEmpty(tasks)) {
			worker = (ProgressWorker)e.getData().get(STRINGS[27]);
			progress += 1.0d / tasks.size();
			if(worker != null) {
				worker.removeEventHandler(this);
				if(tasks.indexOf(worker) == -1) {
					Log.logger.error(STRINGS[23] + worker.getName() + STRINGS[3]);
					return;
				}
			}
		}
		runTask(worker);
	}
	@Override
	public void onTaskFailed(TaskProgressEvent e) {
		ProgressWorker worker = null;
		if(!CollectionUtils.isEmpty(tasks)) {
			worker = (ProgressWorker)e.getData().get(STRINGS[13]);
			if(worker != null) worker.removeEventHandler(this);
		}
		runTask(null);
	}
	@Override
	public void onEventE(TaskProgressEvent e) {}
	
	@Override
	public void onEventF(TaskProgressEvent e) {
		runTask(null);
	}
	
	public static String describeEvent(TaskEvent e) {
		if(e == null) return "";
		PropertyMap eventData = e.getData();
		if(eventData == null) return "";
		TaskSequencer sequencer = (TaskSequencer) eventData.get(STRINGS[7]);
		int sourceKind = (Integer) eventData.get(STRINGS[2]);
		int log = (Integer) eventData.get(STRINGS[33]);
		int taskIndex = (Integer) eventData.get(STRINGS[12]);
		
		String description = "";
		
		switch(sourceKind) {
		case KIND_ONE:
			String taskName;
			try{
				taskName = sequencer.getTaskName(taskIndex);
				description = STRINGS[31] + taskName + STRINGS[17];
			}
			catch(Exception exc) {
				description = STRINGS[35];
			}
			switch(log) {
			case STATE_ONE:
				description += STRINGS[25];
				break;
			case STATE_TWO:
				description += STRINGS[4];
				break;
			case STATE_THREE:
				description += STRINGS[5];
				break;
			case STATE_FOUR:
				description += STRINGS[29];
				break;
			}
			break;
		case KIND_TWO:
			description = STRINGS[32];
			switch(log) {
			case STATE_ONE:
				description += STRINGS[24];
				break;
			case STATE_TWO:
				try{
					taskName = sequencer.getTaskName(taskIndex);
					description += STRINGS[18] + taskName;
				}
				catch(Exception exc){
					description += STRINGS[14];
				}
				break;
			case STATE_THREE:
				description += STRINGS[6];
				break;
			case STATE_FOUR:
				description += STRINGS[36];
				break;
			case STATE_FIVE:
				description += STRINGS[9];
				break;
			case STATE_SIX:
				description += STRINGS[37];
				break;
			case STATE_SEVEN:
				description += STRINGS[1];
				break;
			case STATE_EIGHT:
				description += STRINGS[19];
				break;
			case STATE_NINE:
				description += STRINGS[30];
				break;
			}
			break;
		}
		return description;
	}
}
