/*
 * Robolectric tests of JobMgr against the test server's job store. They cover submitting, listing,
 * querying, resubmitting, renaming and deleting jobs, running a polled task through execTask, and
 * the cache path built for a task result. Each test signs in a new user through Session.newUser,
 * so job lists start empty and hold only that test's jobs. execTask polls with delayed main-looper
 * messages, so its helper moves the looper clock forward while waiting.
 */
package com.priratra.globallibs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priratra.globallibs.constant.AppJobType;
import com.priratra.globallibs.entity.JobItemEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubs.server.AppServer;
import testutil.Session;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class JobTest {
    private final JobMgr jobs = JobMgr.getInstance();

    @Before
    public void signedIn() {
        // A fresh user keeps the list sizes and orders asserted below free of jobs from other
        // tests.
        Session.newUser();
    }

    private int submit(String title, int pythonTaskId, JSONArray services) throws Exception {
        Wait.Answer<JSONObject> answer = new Wait.Answer<>();
        JSONArray params = new JSONArray().put(new JSONObject().put("url", "http://files.example/" + title));
        // services is optional: null selects the overload that does not send it.
        if (services == null) {
            jobs.submitJob(title, pythonTaskId, params, answer);
        } else {
            jobs.submitJob(title, pythonTaskId, params, services, answer);
        }
        assertTrue(answer.ok());
        // The server's reply carries the new job's id.
        return answer.<JSONObject>value().getInt("id");
    }

    private List<JobItemEntity> page(int pythonTaskId) {
        Wait.Answer<List<JobItemEntity>> list = new Wait.Answer<>();
        // Fetches page 1 with a page size of 10, filtered by a single task type. The list
        // assertions below depend only on these arguments.
        jobs.getJobList(null, -1, 10, 1, pythonTaskId, list);
        assertTrue(list.ok());
        return list.value();
    }

    private JobItemEntity query(int id) {
        Wait.Answer<JobItemEntity> job = new Wait.Answer<>();
        jobs.queryJob(id, job);
        assertTrue(job.ok());
        return job.value();
    }

    @Test
    public void submittedJobsAreListedWithTheirRecords() throws Exception {
        int word = submit("report.docx", AppJobType.WORD_RESOTRE, null);
        // Two jobs of different types are submitted, and only the OCR one lists services.
        int ocr = submit("page.jpg", AppJobType.TXT_OCR, new JSONArray().put("ocr"));

        // Filtering by TXT_OCR leaves out the WORD_RESOTRE job.
        List<JobItemEntity> list = page(AppJobType.TXT_OCR);
        assertEquals(1, list.size());
        JobItemEntity job = list.get(0);
        assertEquals(ocr, job.id);
        assertEquals("page.jpg", job.title);
        // The record keeps the title, params and services as submitted, with status 0 and a
        // positive creation time.
        assertEquals(0, job.status);
        assertEquals("http://files.example/page.jpg", job.params.getJSONObject(0).getString("url"));
        assertEquals("ocr", job.services.getString(0));
        assertTrue(job.ctime > 0);

        Wait.Answer<List<JobItemEntity>> both = new Wait.Answer<>();
        // A list of types returns both jobs. The manager also keeps the loaded list, and
        // getJobItem(1) is the older WORD job because lists come back newest first.
        jobs.getJobList(null, 0, 10, 1, Arrays.asList(AppJobType.WORD_RESOTRE, AppJobType.TXT_OCR), both);
        assertTrue(both.ok());
        assertEquals(2, both.<List<JobItemEntity>>value().size());
        assertEquals(word, jobs.getJobItem(1).id);

        Wait.Answer<List<JobItemEntity>> byIds = new Wait.Answer<>();
        // The id-array overload, filtered by the WORD type given as a string, returns only the
        // WORD job out of the two ids. getJobItem then reads from this newer list.
        jobs.getJobList(String.valueOf(AppJobType.WORD_RESOTRE), -1, new String[]{"" + word, "" + ocr}, byIds);
        assertTrue(byIds.ok());
        assertEquals(word, jobs.getJobItem(0).id);
        assertEquals(1, byIds.<List<JobItemEntity>>value().size());
        assertEquals(ocr, query(ocr).id);
    }

    @Test
    public void resubmitAndRenameChangeTheJob() throws Exception {
        int id = submit("memo.m4a", AppJobType.AUDIO2TXT, null);
        Wait.Answer<Object> again = new Wait.Answer<>();
        // resubmitJob replaces the task type and params of the existing job. updateJob takes the
        // id as a string and sets the title.
        jobs.resubmitJob(id, AppJobType.AUDIO2TXT_ALI, new JSONArray().put(new JSONObject().put("url", "http://files.example/b")), again);
        assertTrue(again.ok());
        Wait.Answer<Object> renamed = new Wait.Answer<>();
        jobs.updateJob("" + id, "会议记录", renamed);
        assertTrue(renamed.ok());

        // Querying the job shows all three changes stored on the server.
        JobItemEntity job = query(id);
        assertEquals("会议记录", job.title);
        assertEquals(AppJobType.AUDIO2TXT_ALI, job.python_task_id);
        assertEquals("http://files.example/b", job.params.getJSONObject(0).getString("url"));
    }

    @Test
    public void deletedJobsLeaveTheList() throws Exception {
        int a = submit("a.xlsx", AppJobType.EXCEL_RESOTRE, null);
        int b = submit("b.xlsx", AppJobType.EXCEL_RESOTRE, null);
        int c = submit("c.xlsx", AppJobType.EXCEL_RESOTRE, null);
        Wait.Answer<Object> one = new Wait.Answer<>();
        jobs.delJobItem("" + b, one);
        assertTrue(one.ok());
        List<JobItemEntity> left = page(AppJobType.EXCEL_RESOTRE);
        // After b is deleted, c comes before a, which again shows newest first.
        assertEquals(Arrays.asList(c, a), Arrays.asList(left.get(0).id, left.get(1).id));

        Wait.Answer<Object> two = new Wait.Answer<>();
        // The bulk delete takes string ids and empties the list.
        jobs.delJobItems(Arrays.asList("" + a, "" + c), two);
        assertTrue(two.ok());
        assertEquals(Collections.emptyList(), page(AppJobType.EXCEL_RESOTRE));
        Wait.Answer<JobItemEntity> gone = new Wait.Answer<>();
        jobs.queryJob(a, gone);
        assertFalse(gone.ok());
        // Querying a deleted job fails, and the value is null rather than a ServiceErr.
        assertNull(gone.value());
    }

    /** Runs execTask, letting the main looper's clock run so that its delayed polls happen. */
    private Wait.Answer<JSONObject> execTask(String type, JSONObject params) {
        Wait.Answer<JSONObject> result = new Wait.Answer<>();
        jobs.execTask(type, params, result);
        Wait.until(() -> {
            // Each pass moves the main looper 200 ms forward, so execTask's delayed re-queries run
            // without real waiting. The loop ends when the answer's result future completes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return result.result.isDone();
        });
        return result;
    }

    @Test
    public void taskResultArrivesAndPollingStops() throws Exception {
        // A unique task type lets the server count queries for this task alone.
        String type = "ocr-" + UUID.randomUUID();
        Wait.Answer<JSONObject> result = execTask(type, new JSONObject().put("url", "http://files.example/page.jpg"));
        assertTrue(result.ok());
        assertEquals("http://files.example/page.jpg", result.<JSONObject>value().getJSONObject("params").getString("url"));

        int queries = AppServer.get().jobs.taskQueries(type);
        // Exactly two queries were made before the result arrived.
        assertEquals(2, queries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        // The clock moves three seconds further and the thread sleeps, giving any leftover poll
        // time to run. The unchanged count shows polling stopped once the result came.
        assertEquals(queries, AppServer.get().jobs.taskQueries(type));
    }

    @Test
    public void failedTaskGivesNull() throws Exception {
        // A fail flag in params makes the task fail. The answer still succeeds, but its value is
        // null.
        Wait.Answer<JSONObject> result = execTask("ocr", new JSONObject().put("fail", true));
        assertTrue(result.ok());
        assertNull(result.value());
    }

    @Test
    public void aRefusedTaskQueryFailsTheTask() {
        String type = "ocr-" + UUID.randomUUID();
        Wait.Answer<JSONObject> result = new Wait.Answer<>();
        jobs.execTask(type, new JSONObject(), result);
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Waits until the first query has run, before the session changes.
            return AppServer.get().jobs.taskQueries(type) == 1;
        });
        // Another user's session: the server refuses the next query of this task.
        Session.newUser();
        // The next query is refused for the new user, and the task's answer fails rather than
        // polling on.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return result.result.isDone();
        });
        assertFalse(result.ok());
    }

    @Test
    public void taskResultPathIsTheCacheFileOfTheParams() throws Exception {
        JSONObject params = new JSONObject().put("url", "http://files.example/a.pdf");
        String path = jobs.getTaskResultFPath(params, "docx");
        // The path is in the app's cache dir, with the task_result_ prefix and the given
        // extension.
        assertTrue(path, path.startsWith(RuntimeEnvironment.getApplication().getCacheDir() + "/task_result_"));
        assertTrue(path.endsWith(".docx"));
        // A JSONObject and its string form give the same path, so the name depends on the params'
        // text.
        assertEquals(path, jobs.getTaskResultFPath(params.toString(), "docx"));
        // put changes params in place and adds page 2, which yields a different path from the one
        // computed earlier.
        assertNotEquals(path, jobs.getTaskResultFPath(params.put("page", 2), "docx"));
    }
}
