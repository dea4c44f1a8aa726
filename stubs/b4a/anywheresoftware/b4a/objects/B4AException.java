// Stand-in for B4A's runtime: the Exception wrapper.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

public class B4AException extends AbsObjectWrapper<Exception> {
}
