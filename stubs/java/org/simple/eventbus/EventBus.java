/*
 * Stand-in for the simple-eventbus library (org.simple.eventbus), which no registry here serves:
 * only the members this app calls. Events go, by tag, to the registered @Subscriber methods whose
 * parameter takes them, always on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
	private static final EventBus DEFAULT = new EventBus();
	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * Always hands delivery to the main looper; the library lets each subscriber's mode choose the
	 * main thread, the posting thread or a background one.
	 */
	public void post(final Object event, final String tag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver(event, tag);
			}
		});
	}

	private void deliver(Object event, String tag) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object target : targets) {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscriber s = m.getAnnotation(Subscriber.class);
					if (s != null && s.tag().equals(tag) && m.getParameterTypes().length == 1
							&& accepts(m.getParameterTypes()[0], event)) {
						try {
							m.setAccessible(true);
							m.invoke(target, event);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}

	private static boolean accepts(Class<?> type, Object event) {
		if (event == null) {
			return !type.isPrimitive();
		}
		if (type == int.class) {
			return event instanceof Integer;
		}
		return type.isInstance(event);
	}
}
