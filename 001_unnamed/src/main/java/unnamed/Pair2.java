/*
 * Plain holder of up to four objects: the first two are fixed at construction, and the other two
 * start null and may be set later.
 */
package unnamed;

public class Pair2 {
	private Object first = null;
	private Object second = null;
	private Object third = null;
	private Object fourth = null;
	
	public Pair2(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
	
	public Object getFirst() {
		return first;
	}
	public Object getSecond() {
		return second;
	}
	public Object getThird() {
		return third;
	}
	public Object getFourth() {
		return fourth;
	}
	public void setThird(Object third) {
		this.third = third;
	}
	public void setFourth(Object fourth) {
		this.fourth = fourth;
	}
}
