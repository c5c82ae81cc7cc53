/*
 * Tests AIAudioMgr with a fresh signed-in session for each test. It covers loading the
 * speech-recognition config, submitting a realtime transcription whose audio and transcript are
 * uploaded and then listed as a job, and the case where the audio file is missing. It also checks
 * the defaults of the static parameter builders. Each result arrives through a Wait.Answer
 * listener whose ok() and value() are read right after the call.
 */
package com.priratra.globallibs.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.priratra.globallibs.constant.AppJobType;
import com.priratra.globallibs.entity.JobItemEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import testutil.Session;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AIAudioTest {
    private final AIAudioMgr audio = AIAudioMgr.getInstance();

    @Before
    public void signedIn() {
        // A new user for each test means the realtime job list starts empty, which
        // failedAudioUploadSubmitsNothing relies on.
        Session.newUser();
    }

    private List<JobItemEntity> realtimeJobs() {
        Wait.Answer<List<JobItemEntity>> list = new Wait.Answer<>();
        // Lists the current user's realtime audio-to-text jobs and fails the test if the listing
        // fails.
        JobMgr.getInstance().getJobList(null, -1, 10, 1, AppJobType.AUDIO2TXT_REALTIME, list);
        assertTrue(list.ok());
        return list.value();
    }

    @Test
    public void loadCfgReadsTheAsrConfig() {
        Wait.Answer<Boolean> loaded = new Wait.Answer<>();
        audio.loadCfg(loaded);
        assertTrue(loaded.ok());
        assertEquals("standin-en-appkey", audio.getAliAppID("en-us"));
        // A language without a key of its own is expected to get the zh key.
        assertEquals("standin-zh-appkey", audio.getAliAppID("fr-fr"));
        assertEquals("16k_zh", audio.getAsrCfg().optJSONObject(0).optString("language"));
        assertFalse(audio.getAliToken().isEmpty());
    }

    @Test
    public void realtimeAsrUploadsTranscriptAndAudioThenSubmitsTheJob() throws Exception {
        File memo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.m4a");
        Files.write(memo.toPath(), new byte[]{1, 2, 3, 4});
        Wait.Answer<Object> submitted = new Wait.Answer<>();
        audio.submitRealtimeAsr("会议", Uri.fromFile(memo), "大家好", submitted);
        assertTrue(submitted.ok());

        JobItemEntity job = realtimeJobs().get(0);
        assertEquals("会议", job.title);
        // The audio is uploaded and its URL stored in params[0].url; fetching that URL must return
        // the four bytes written above.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Session.fetch(job.params.getJSONObject(0).getString("url")));
        // The transcript is uploaded as UTF-8 text, and its URL is stored as services[0].
        assertEquals("大家好", new String(Session.fetch(job.services.getString(0)), StandardCharsets.UTF_8));
    }

    @Test
    public void failedAudioUploadSubmitsNothing() {
        Wait.Answer<Object> submitted = new Wait.Answer<>();
        // gone.m4a is never created, so the upload fails and the listener reports failure.
        audio.submitRealtimeAsr("会议", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.m4a")), "大家好", submitted);
        assertFalse(submitted.ok());
        assertTrue(realtimeJobs().isEmpty());
    }

    @Test
    public void asrParamsFillTheirDefaults() throws Exception {
        // Given only a URL, the builder fills in language 16k_zh and channel 1.
        JSONObject plain = AIAudioMgr.buildAsrParams(new String[]{"http://f/a.m4a"}).getJSONObject(0);
        assertEquals("16k_zh", plain.getString("language"));
        assertEquals(1, plain.getInt("channel"));
        assertEquals("16k_en", AIAudioMgr.buildAsrParams("http://f/a.m4a", "16k_en").getJSONObject(0).getString("language"));
        // The three-argument form returns a single object; it accepts a null language and keeps
        // channel 0 as given.
        assertEquals(0, AIAudioMgr.buildAsrParams("http://f/a.m4a", null, 0).getInt("channel"));

        // The Ali builder wraps one object holding the file link, the app key and the duration
        // under priratra_duration.
        JSONArray ali = AIAudioMgr.buildAliAsrParams("http://f/a.m4a", "key", 60);
        assertEquals("http://f/a.m4a", ali.getJSONObject(0).getString("file_link"));
        assertEquals("key", ali.getJSONObject(0).getString("appkey"));
        assertEquals(60, ali.getJSONObject(0).getLong("priratra_duration"));
    }
}
