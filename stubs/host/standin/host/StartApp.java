package standin.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Stand-in for the Android device that hosts the app: it does the launcher's part and no more.
 * It starts the activity that the manifest names as MAIN/LAUNCHER under Robolectric, lets its
 * main looper run, and prints which screen the app reached. Run it with
 * {@code mvn -q test -Dtest=StartApp} while the stand-in backend is running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName());
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Reached " + (next == null ? activity.getClass().getSimpleName() : next.getComponent().getClassName()));
    }
}
