package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.trackcall.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the main looper run until a condition holds (Rx and Volley deliver there), and a
 * fresh database for each test.
 */
public final class Wait {

    public static void until(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall time, polling every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything queued on the main looper, so results posted there arrive
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Every activity started since the last call, oldest first.
     */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // getNextStartedActivity hands back the newest intent first, so inserting at 0 gives
            // oldest first.
            intents.add(0, intent);
        }
        return intents;
    }

    /**
     * The last activity of the class started since the last call, or null.
     */
    public static Intent started(Class<?> activity) {
        Intent found = null;
        for (Intent intent : started()) {
            // A later match overwrites an earlier one, so the newest wins. The call drains every
            // started intent, including those of other classes.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) found = intent;
        }
        return found;
    }

    public static void resetDatabase() {
        // Closes and clears the singleton so the next getInstance builds a new instance.
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
    }
}
