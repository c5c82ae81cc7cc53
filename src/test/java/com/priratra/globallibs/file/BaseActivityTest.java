/*
 * Exercises BaseActivity services through TestHost: speech recognition for a result, toast tips,
 * the loading dialog, and event listeners registered with AppEvent by the activity, its
 * BaseViewModel and a BaseFragment. Results are delivered with Robolectric's receiveResult, and
 * idle() runs pending main-looper work before each check. The listener tests check when
 * registrations end: on explicit removal, when the host is destroyed, and when a fragment's view
 * is replaced.
 */
package com.priratra.globallibs.file;

import static android.app.Activity.RESULT_OK;
import static com.priratra.globallibs.file.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseFragment;
import com.priratra.globallibs.base.BaseViewModel;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.Wait;

/** BaseActivity's services besides the pickers: speech, tips, loading, event listeners; BaseFragment through its host. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Built in a field initializer, so every test instance gets its own set-up TestHost; the
     * controller is kept to drive the host to destroy.
     */
    private final ActivityController<TestHost> controller = Robolectric.buildActivity(TestHost.class).setup();
    private final TestHost host = controller.get();

    @Test
    public void speechRecognizeGivesTheRecognisedPhrases() {
        Wait.Answer<List<String>> answer = new Wait.Answer<>();
        // The recogniser is started for a result with the prompt and language, and answer receives
        // the phrases.
        host.speechRecognize("Say it", "zh-CN", answer);
        IntentForResult ask = host.started();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        // Language and prompt are joined into one string so a single assertion checks both extras.
        assertEquals("zh-CN Say it", ask.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE) + " " + ask.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        ArrayList<String> heard = new ArrayList<>(List.of("ni hao", "nihao"));
        // Answering with the same intent routes the result back to the pending speech request.
        shadowOf(host).receiveResult(ask.intent, RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertTrue(answer.ok());
        assertEquals(heard, answer.value());
    }

    @Test
    public void tipsShowToasts() {
        host.tip("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        host.tipSysErr();
        idle();
        assertEquals(host.getString(R.string.sys_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingShowsAndHides() {
        host.showLoading();
        idle();
        // The loading dialog is a DialogFragment tagged "loading dialog", and its dialog must be
        // showing, not just added.
        assertTrue(((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("loading dialog")).getDialog().isShowing());
        host.hideLoading();
        idle();
        // Hiding removes the fragment altogether.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("loading dialog"));
    }

    @Test
    public void listenersAreRemovedOnRemoveAndOnDestroy() {
        List<String> heard = new ArrayList<>();
        BaseViewModel model = new ViewModelProvider(host).get(BaseViewModel.class);
        // Event ids 9101 and 9102 are just distinct numbers; each label records which listener
        // heard which id.
        host.addListener(9101, e -> heard.add("activity " + e.id));
        AppEventCallback removed = e -> heard.add("removed " + e.id);
        host.addListener(9102, removed);
        // Removal takes the same callback instance that was added, so removed never hears 9102.
        host.removeListener(9102, removed);
        model.addListener(9101, e -> heard.add("model " + e.id));
        AppEvent.getInstance().send(9101);
        AppEvent.getInstance().send(9102);
        idle();
        // 9101 reaches both the activity's and the view model's listener, and 9102 reaches nobody.
        assertEquals(List.of("activity 9101", "model 9101"), heard);

        // Destroying the host drops the activity listener and clears the view model, so the second
        // 9101 adds nothing and the size stays 2.
        controller.pause().stop().destroy();
        AppEvent.getInstance().send(9101);
        idle();
        assertEquals(2, heard.size());
    }

    @Test
    public void fragmentPicksAndShowsLoadingThroughItsHost() {
        BaseFragment fragment = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        // With the write permission granted, openFile goes straight to the system document picker.
        host.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.openFile("application/pdf", files -> { });
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.started().intent.getAction());
        fragment.showLoading();
        idle();
        // The fragment's loading shows as the host's "loading dialog" fragment.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("loading dialog") != null);
        fragment.hideLoading();
    }

    @Test
    public void fragmentListensAgainWhenItsViewComesBack() {
        List<String> heard = new ArrayList<>();
        BaseFragment fragment = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        // Registered while the fragment's first view exists.
        fragment.addListener(9103, e -> heard.add("first view"));
        // Detach destroys the fragment's view, and attach creates a new one.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        fragment.addListener(9103, e -> heard.add("second view"));
        AppEvent.getInstance().send(9103);
        idle();
        // Only the listener added under the current view hears the event, so a listener ends with
        // the view it was added under.
        assertEquals(List.of("second view"), heard);
    }
}
