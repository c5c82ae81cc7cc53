/*
 * Starts the system speech recognizer and passes its results to a listener. speechRecognize stores
 * the listener and launches the recognizer for a result; the host Activity must then forward its
 * onActivityResult arguments to onResult. onResult answers only for this request code with
 * RESULT_OK. A cancelled or failed recognition gives no callback, and each new request replaces
 * the stored listener.
 */
package com.priratra.globallibs.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.listener.IGetDataListener;

import java.util.ArrayList;
import java.util.List;

public final class SpeechRecognize {
    private IGetDataListener<List<String>> speechListener;
    /**
     * Host activities must keep their other request codes distinct from this one so that onResult
     * can tell the results apart.
     */
    public final static int VOICE_RECOGNITION_REQUEST_CODE = 10098;

    //判断设备是否支持声音识别功能
    public boolean exist() {
        PackageManager packageManager = AppInfo.appContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // If no activity handles the recognize intent, the device has no recognizer.
        if (activities.size() == 0) {
            return false;
        }
        return true;
    }

    public void speechRecognize(final Activity context, final String title, final String language,
            final IGetDataListener<List<String>> listener) {
        AppUtil.d(language);

        speechListener = listener;
        //通过Intent传递语音识别的模式，开启语音
        Intent intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        //语音识别的语言
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);
        // Both silence thresholds are given in milliseconds, as the extra names state.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 100000000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 100000000);
        context.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            speechListener.onSuccess(thingsYouSaid);
        }
    }
}
