/*
 * Stand-in for Win32's window-procedure thunk: the address handed to Win32 (com.ibm.ive.midp.win.OS)
 * as a WNDPROC calls the target's int method(int,int,int,int) reflectively.
 */
package com.ibm.ive.midp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class Callback {
	private static final Hashtable gCallbacks = new Hashtable();
	private static int gNextAddress = 0x7f000000;
	private Object fTarget;
	private Method fMethod;
	private int fAddress;

public Callback(Object target, String methodName, int argCount) {
	fTarget = target;
	for (Class c = target.getClass(); c != null && fMethod == null; c = c.getSuperclass()) {
		Method[] methods = c.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == argCount) {
				fMethod = methods[i];
			}
		}
	}
	if (fMethod == null) throw new IllegalArgumentException(methodName);
	fMethod.setAccessible(true);
	synchronized (gCallbacks) {
		fAddress = gNextAddress += 16;
		gCallbacks.put(new Integer(fAddress), this);
	}
}

public int getAddress() {
	return fAddress;
}

public void dispose() {
	gCallbacks.remove(new Integer(fAddress));
}

/**
 * Calls the callback at address with the four arguments; 0 when no callback is there.
 */
public static int call(int address, int hwnd, int msg, int wParam, int lParam) {
	Callback callback = (Callback) gCallbacks.get(new Integer(address));
	if (callback == null) return 0;
	try {
		Object result = callback.fMethod.invoke(callback.fTarget, new Object[] {new Integer(hwnd),
				new Integer(msg), new Integer(wParam), new Integer(lParam)});
		return result instanceof Integer ? ((Integer) result).intValue() : 0;
	} catch (InvocationTargetException e) {
		Throwable cause = e.getTargetException();
		if (cause instanceof RuntimeException) throw (RuntimeException) cause;
		if (cause instanceof Error) throw (Error) cause;
		throw new RuntimeException(cause);
	} catch (IllegalAccessException e) {
		throw new RuntimeException(e);
	}
}
}
