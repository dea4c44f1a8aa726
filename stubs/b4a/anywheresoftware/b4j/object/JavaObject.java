// Stand-in for B4A's runtime: JavaObject, on Java reflection.
package anywheresoftware.b4j.object;

import java.lang.reflect.Method;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JavaObject extends AbsObjectWrapper<Object> {
	public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
		setObject(Class.forName(className));
		return this;
	}

	/** Calls the method of that name and number of arguments: a static one where the object is a class. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		Object target = getObject();
		boolean isStatic = target instanceof Class;
		args = args == null ? new Object[0] : args;
		// Takes the first public method whose name and argument count match, whatever the argument
		// types, whereas B4A's JavaObject also matches those types.
		for (Method m : (isStatic ? (Class<?>) target : target.getClass()).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(isStatic ? null : target, args);
		throw new NoSuchMethodException(name);
	}
}
