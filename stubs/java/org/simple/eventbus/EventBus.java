// Stand-in for the event bus: postSticky keeps the last event of each class and hands it to the
// @Subscriber methods of the registered objects; registerSticky registers an object and hands it
// the kept events. Delivery is always posted to the main looper's queue, also when called on the
// main thread, so it runs after the calling code (such as an onCreate) has finished.
// Subscribers are held weakly until unregister removes them.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {
	private static EventBus defaultBus;

	private final List<WeakReference<Object>> subscribers = new ArrayList<WeakReference<Object>>();
	private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<Class<?>, Object>();

	public static synchronized EventBus getDefault() {
		if (defaultBus == null) {
			defaultBus = new EventBus();
		}
		return defaultBus;
	}

	/** Registers the subscriber and delivers to it the kept sticky events that its methods accept. */
	public void registerSticky(final Object subscriber) {
		if (subscriber == null) {
			return;
		}
		final List<Object> events;
		synchronized (this) {
			if (!isRegistered(subscriber)) {
				subscribers.add(new WeakReference<Object>(subscriber));
			}
			events = new ArrayList<Object>(stickyEvents.values());
		}
		onMainThread(new Runnable() {
			@Override
			public void run() {
				for (Object event : events) {
					deliver(subscriber, event);
				}
			}
		});
	}

	/** Keeps the event as the sticky one of its class and delivers it to the registered subscribers. */
	public void postSticky(final Object event) {
		if (event == null) {
			return;
		}
		final List<Object> targets = new ArrayList<Object>();
		synchronized (this) {
			stickyEvents.put(event.getClass(), event);
			Iterator<WeakReference<Object>> it = subscribers.iterator();
			while (it.hasNext()) {
				Object s = it.next().get();
				if (s == null) {
					it.remove();
				} else {
					targets.add(s);
				}
			}
		}
		onMainThread(new Runnable() {
			@Override
			public void run() {
				for (Object s : targets) {
					deliver(s, event);
				}
			}
		});
	}

	/** Removes the subscriber: it is handed no more events. */
	public synchronized void unregister(Object subscriber) {
		Iterator<WeakReference<Object>> it = subscribers.iterator();
		while (it.hasNext()) {
			Object s = it.next().get();
			if (s == null || s == subscriber) {
				it.remove();
			}
		}
	}

	private boolean isRegistered(Object subscriber) {
		Iterator<WeakReference<Object>> it = subscribers.iterator();
		while (it.hasNext()) {
			Object s = it.next().get();
			if (s == null) {
				it.remove();
			} else if (s == subscriber) {
				return true;
			}
		}
		return false;
	}

	private static void onMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Calls each @Subscriber method of the subscriber (its class and superclasses) that accepts the event. */
	private static void deliver(Object subscriber, Object event) {
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("java.") || name.startsWith("android.")) {
				break;
			}
			for (Method m : c.getDeclaredMethods()) {
				if (!m.isAnnotationPresent(Subscriber.class) || m.getParameterTypes().length != 1) {
					continue;
				}
				Class<?> type = m.getParameterTypes()[0];
				// A method overridden in a subclass is called once, as the subclass's.
				if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(m.getName() + "(" + type.getName() + ")")) {
					continue;
				}
				if (!type.isInstance(event)) {
					continue;
				}
				try {
					m.setAccessible(true);
					m.invoke(subscriber, event);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
