/*
 * Holds the process-wide application object and a registry of managers and UI listeners that other
 * code looks up by type. At creation it loads every class named in R.array.managers. When the
 * service starts, managers implementing OnLoadListener are called first, then the initialized flag
 * is set and OnInitializedListener managers are called; on service destroy, OnCloseListener
 * managers are called. UI work is posted to the main looper. Background work runs on one
 * single-thread executor, so tasks run one at a time in the order they were submitted.
 */
package cn.jallarix.data;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.jallarix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base application of the push platform: keeps the registered managers and UI listeners and
 * tells the managers when the service has started.
 */
public class MyApplication extends Application {

	/**
	 * Set by the constructor; getInstance throws IllegalStateException if it is read before the
	 * platform has built the application.
	 */
	private static MyApplication instance;

	private final List<Object> registeredManagers = new ArrayList<Object>();

	/**
	 * Holds one listener list per listener type. A list is created on first lookup and is never
	 * removed, so an add and a later remove for the same class reach the same list.
	 */
	private final Map<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>> uiListeners = new HashMap<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final ExecutorService backgroundExecutor = Executors
			.newSingleThreadExecutor();

	private boolean closing = false;

	private boolean initialized = false;

	private boolean serviceStarted = false;

	public MyApplication() {
		instance = this;
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each manager registers itself when its class is loaded.
		for (String name : getResources().getStringArray(R.array.managers)) {
			try {
				// Class.forName initializes the class, which runs its static initializers. A name
				// that has no class stops startup with a RuntimeException.
				Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void addManager(Object manager) {
		registeredManagers.add(manager);
	}

	/**
	 * Returns a read-only snapshot of the registered managers that are instances of cls, in
	 * registration order. A manager that implements several listener interfaces appears under each
	 * of them.
	 */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getManagers(Class<T> cls) {
		List<T> collection = new ArrayList<T>();
		for (Object manager : registeredManagers) {
			if (cls.isInstance(manager)) {
				collection.add((T) manager);
			}
		}
		return Collections.unmodifiableCollection(collection);
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseUIListener> Collection<T> getOrCreateUIListeners(
			Class<T> cls) {
		Collection<T> collection = (Collection<T>) uiListeners.get(cls);
		if (collection == null) {
			collection = new ArrayList<T>();
			uiListeners.put(cls, collection);
		}
		return collection;
	}

	public <T extends BaseUIListener> Collection<T> getUIListeners(Class<T> cls) {
		// Returns a copy, so listeners may add or remove themselves while the caller iterates over
		// the result.
		return Collections.unmodifiableCollection(new ArrayList<T>(
				getOrCreateUIListeners(cls)));
	}

	public <T extends BaseUIListener> void addUIListener(Class<T> cls, T listener) {
		getOrCreateUIListeners(cls).add(listener);
	}

	public <T extends BaseUIListener> void removeUIListener(Class<T> cls,
			T listener) {
		getOrCreateUIListeners(cls).remove(listener);
	}

	public void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	public void runInBackground(Runnable runnable) {
		backgroundExecutor.submit(runnable);
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * The service has started: the managers load their data, then the application is
	 * initialized.
	 */
	public void onServiceStarted() {
		// A second start before onServiceDestroy is ignored, so managers load only once per start.
		if (serviceStarted) {
			return;
		}
		serviceStarted = true;
		for (OnLoadListener listener : getManagers(OnLoadListener.class)) {
			listener.onLoad();
		}
		// The flag is set between the two passes. onLoad callbacks see isInitialized() as false,
		// while onInitialized callbacks and any later code see true.
		initialized = true;
		for (OnInitializedListener listener : getManagers(OnInitializedListener.class)) {
			listener.onInitialized();
		}
	}

	public void onServiceDestroy() {
		// Clearing this flag lets the next onServiceStarted run the load pass again; initialized
		// stays true.
		serviceStarted = false;
		for (OnCloseListener listener : getManagers(OnCloseListener.class)) {
			listener.onClose();
		}
	}
}
