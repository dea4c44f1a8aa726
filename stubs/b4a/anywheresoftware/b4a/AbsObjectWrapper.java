// Stand-in for B4A's runtime: the wrapper that B4A's objects extend.
package anywheresoftware.b4a;

public class AbsObjectWrapper<T> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public boolean IsInitialized() {
		return object != null;
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}

	public static <W extends AbsObjectWrapper<T>, T> W ConvertToWrapper(W wrapper, T object) {
		wrapper.setObject(object);
		return wrapper;
	}
}
