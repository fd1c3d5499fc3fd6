package unnamed;

/** A mutable count, handed to the code that walks a set of items. */
class Counter {
	private int count;

	Counter() {
	}

	Counter(int start) {
		count = start;
	}

	int get() {
		return count;
	}

	void increment() {
		count++;
	}

	void add(int n) {
		count += n;
	}

	void setCount(int n) {
		count = n;
	}
}
