package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Observers of the values of a settings object, by the key of the value they watch. */
public class ObserverRegistry {

	private final Map<Object, List<Observer>> observers = new ConcurrentHashMap<>();

	public void add(Object key, Observer observer) {
		observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(observer);
	}

	public void remove(Object key, Observer observer) {
		List<Observer> list = observers.get(key);
		if (list != null)
			list.remove(observer);
	}

	/** Tells the key's observers its new value. */
	public void publish(Object key, Object value) {
		List<Observer> list = observers.get(key);
		if (list != null)
			for (Observer observer : list)
				observer.update(null, value);
	}

	public void addObserver(Object key, Observer observer) {
		add(key, observer);
	}

	public void removeObserver(Object key, Observer observer) {
		remove(key, observer);
	}

	public void notifyObservers(Object key, Object value) {
		publish(key, value);
	}
}
