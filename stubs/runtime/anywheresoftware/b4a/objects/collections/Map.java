// Stand-in for the B4A runtime's Map: an insertion-ordered map wrapper.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This stub lacks the Keys and Values iterables that the B4A Map offers for For Each loops.
 */
public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
	public void Initialize() {
		setObject(new LinkedHashMap<Object, Object>());
	}

	public Object Put(Object key, Object value) {
		return getObject().put(key, value);
	}

	public Object Get(Object key) {
		return getObject().get(key);
	}

	public boolean ContainsKey(Object key) {
		return getObject().containsKey(key);
	}

	public Object Remove(Object key) {
		return getObject().remove(key);
	}

	public void Clear() {
		getObject().clear();
	}

	public int getSize() {
		return getObject().size();
	}

	public Object GetKeyAt(int index) {
		return at(getObject().keySet().iterator(), index);
	}

	public Object GetValueAt(int index) {
		return at(getObject().values().iterator(), index);
	}

	private static Object at(Iterator<Object> it, int index) {
		if (index < 0)
			throw new IndexOutOfBoundsException("Index: " + index);
		for (int i = 0; i < index; i++)
			it.next();
		return it.next();
	}
}
