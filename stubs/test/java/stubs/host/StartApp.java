package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratra.globallibs.R;
import com.priratra.globallibs.ui.activities.PrivacyActivity;
import com.velritec.scanner.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the app in its host. Robolectric plays Android and creates the real
 * MainApplication (through the tests' TestMainApplication), the stand-in server plays the app's server.
 * It launches LaunchActivity, prints the privacy screen, agrees, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity privacy = next(launch);
        print("Privacy screen", privacy);
        Activity main = agree(launch, privacy);
        print("Main screen (" + main.getClass().getSimpleName() + ")", main);
    }

    /** The activity that the given one started, created and shown. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses agree on the privacy screen, hands its result back to LaunchActivity and shows what that starts. */
    public static Activity agree(LaunchActivity launch, Activity privacy) {
        privacy.findViewById(R.id.agree).performClick();
        ShadowActivity shadow = shadowOf(privacy);
        shadowOf(launch).receiveResult(new Intent(launch, PrivacyActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        return next(launch);
    }

    /** The texts that a screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title);
        if (texts(activity).isEmpty()) {
            System.out.println("   (no text: the React Native view is empty, as the JS side is absent)");
        }
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }
}
