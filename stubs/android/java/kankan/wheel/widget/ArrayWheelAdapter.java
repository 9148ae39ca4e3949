// Stand-in for the kankan wheel picker library (not served): the items a WheelView shows.
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	String[] labels() {
		String[] s = new String[items.length];
		for (int i = 0; i < s.length; i++) s[i] = String.valueOf(items[i]);
		return s;
	}
}
