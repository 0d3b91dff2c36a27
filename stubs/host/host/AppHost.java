/* Stand-in for the Android system under Robolectric: starts the activities and services that the app asks
 * for, lets its background work run, and records each screen as a PNG and as the texts it shows. */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppHost {

	public static final int CONTENT_PORT = 18080;
	public static final int HOTSPOT_PORT = 18081;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Thread> serviceThreads = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The started activities, the current one last. */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final File screenDir;
	private int screenCount = 0;
	public Activity current;
	/** How long the app runs after a tap before its screen is recorded, in ms. */
	public long tapWait = 1500;

	public AppHost(File screenDir) {
		this.screenDir = screenDir;
		if (screenDir != null) {
			screenDir.mkdirs();
		}
	}

	/** Starts the launcher activity and follows what the app starts until an activity of the given class is up. */
	public Activity launch(Class<? extends Activity> launcher, Class<? extends Activity> until, long timeoutMs) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
		show(Robolectric.buildActivity(launcher, intent));
		long end = System.currentTimeMillis() + timeoutMs;
		while (!until.isInstance(current) && System.currentTimeMillis() < end) {
			step();
		}
		settle(2000);
		if (!until.isInstance(current)) {
			throw new IllegalStateException("did not reach " + until.getSimpleName() + ", stopped at " + current.getClass().getSimpleName());
		}
		return current;
	}

	/** Runs the main looper, the started services and the started activities for a while. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
		while (serviceThreads.stream().anyMatch(Thread::isAlive)) {
			step();
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		serviceThreads.removeIf(t -> !t.isAlive());
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			startService(service);
		}
		// A service stopped by the app or by itself is destroyed, as the system does.
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped != null && services.containsKey(stopped.getComponent().getClassName())) {
			services.remove(stopped.getComponent().getClassName()).destroy();
		}
		services.values().removeIf(c -> {
			if (!shadowOf(c.get()).isStoppedBySelf()) {
				return false;
			}
			c.destroy();
			return true;
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(cls, next));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// A finishing activity is destroyed, as the system does, and the one below it is current again.
		if (activities.removeIf(c -> {
			if (!c.get().isFinishing()) {
				return false;
			}
			c.pause().stop().destroy();
			return true;
		}) && !activities.isEmpty()) {
			current = activities.get(activities.size() - 1).get();
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void startService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				// An IntentService handles its intents one at a time on its own worker thread.
				IntentService service = (IntentService) Robolectric.buildIntentService((Class) cls, intent).create().get();
				Thread previous = serviceThreads.isEmpty() ? null : serviceThreads.get(serviceThreads.size() - 1);
				Thread worker = new Thread(() -> {
					try {
						if (previous != null) {
							previous.join();
						}
						ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
				serviceThreads.add(worker);
				worker.start();
			} else {
				ServiceController<? extends Service> running = services.get(cls.getName());
				if (running == null) {
					running = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
					services.put(cls.getName(), running);
				}
				running.withIntent(intent).startCommand(0, 1);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(ActivityController<? extends Activity> activity) {
		activities.add(activity.setup());
		current = activity.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		screen(current.getClass().getSimpleName());
	}

	/** Saves the current screen as a PNG and prints the texts it shows. */
	public void screen(String name) {
		View root = current.getWindow().getDecorView();
		String file = String.format("%02d-%s.png", ++screenCount, name);
		if (screenDir != null && root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(screenDir, file))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.out.println("== screen " + file + " (" + current.getClass().getName() + ")");
		for (String text : texts(root)) {
			System.out.println("   " + text);
		}
	}

	/** The texts of the visible text views under a view, in order and without repeats. */
	public static Set<String> texts(View view) {
		Set<String> texts = new LinkedHashSet<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, Set<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				texts.add(text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Taps the view with the given id name in the current screen, or in the dialog it shows; "name#n" taps the n-th of them. */
	public void tap(String idName) {
		String[] nameIndex = idName.split("#");
		int id = app.getResources().getIdentifier(nameIndex[0], "id", app.getPackageName());
		List<View> views = new ArrayList<>();
		find(current.getWindow().getDecorView(), id, views);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (views.isEmpty() && dialog != null && dialog.isShowing()) {
			find(dialog.getWindow().getDecorView(), id, views);
		}
		int index = nameIndex.length > 1 ? Integer.parseInt(nameIndex[1]) - 1 : 0;
		if (views.size() <= index) {
			throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		views.get(index).performClick();
		settle(tapWait);
		screen(current.getClass().getSimpleName() + "-" + idName);
	}

	private static void find(View view, int id, List<View> views) {
		if (view.getId() == id) {
			views.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), id, views);
			}
		}
	}
}
