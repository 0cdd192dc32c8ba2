package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers update notifications to the observers added for their name, on the sending thread: the
 * observer's method of that name is called with the NotificationParam.
 */
public final class NUNotificationCenter {

	private static final Map<String, List<NUNotificationsBase>> observers = new ConcurrentHashMap<String, List<NUNotificationsBase>>();

	private NUNotificationCenter() {
	}

	public static synchronized void AddObserver(NUNotificationsBase observer, String name) {
		List<NUNotificationsBase> list = observers.get(name);
		if (list == null) {
			list = new CopyOnWriteArrayList<NUNotificationsBase>();
			observers.put(name, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public static synchronized void deleteObserver(NUNotificationsBase observer, String name) {
		List<NUNotificationsBase> list = observers.get(name);
		if (list != null) {
			list.remove(observer);
		}
	}

	/** An exception thrown by an observer reaches the sender. */
	public static void SendNotification(String name, NotificationParam param) {
		List<NUNotificationsBase> list = observers.get(name);
		if (list == null) {
			return;
		}
		for (NUNotificationsBase observer : list) {
			try {
				NUNotificationsBase.class.getMethod(name, NotificationParam.class).invoke(observer, param);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("no notification " + name, e);
			}
		}
	}
}
