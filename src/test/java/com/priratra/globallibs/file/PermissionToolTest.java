/*
 * Checks PermissionTool's runtime requests and FilePickerPermission's folder access through the
 * host activity. answers collects every boolean the tools pass back, and host.answerPermissions
 * plays the user's reply to the last request. The folder test feeds tree Uris straight to
 * FilePickerPermission.onActivityResult with the request code the tree picker was started with.
 */
package com.priratra.globallibs.file;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.priratra.globallibs.permission.FilePickerPermission;
import com.priratra.globallibs.permission.PermissionTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

import stubs.host.StorageDocsProvider;

/** Runtime permissions through BaseActivity, and the WeChat / QQ folder access. */
@RunWith(RobolectricTestRunner.class)
public class PermissionToolTest {
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh activity and an
     * empty answers list.
     */
    private final TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
    private final List<Boolean> answers = new ArrayList<>();

    @Test
    public void requestStorageAsksTheHostOnceThenAnswersAtOnce() {
        PermissionTool.requestStorage(host, answers::add);
        PermissionsRequest ask = host.answerPermissions(PERMISSION_GRANTED);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, ask.requestedPermissions);
        // answerPermissions also grants the permission to the shadow application, which is why
        // check now reports it.
        assertTrue(PermissionTool.check(PermissionTool.StoragePermission));

        PermissionTool.requestStorage(host, answers::add);
        // Once granted, a second request must not ask again: the last request is still the same
        // object, and the callback fires at once with true.
        assertSame(ask, shadowOf(host).getLastRequestedPermission());
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void requestAnswersFalseOnceWhenDenied() {
        PermissionTool.request(host, new String[]{CAMERA}, answers::add);
        host.answerPermissions(PERMISSION_DENIED);
        // The second denial reaches no callback, so answers holds a single false.
        host.answerPermissions(PERMISSION_DENIED);
        assertEquals(List.of(false), answers);
        assertFalse(PermissionTool.check(new String[]{CAMERA}));
    }

    @Test
    public void folderAccessIsGrantedOnlyForAndroidData() {
        FilePickerPermission.requestRootStoragePermission(host);
        IntentForResult ask = host.started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());
        // The tree picker is expected to open at Android/data under the storage documents
        // authority.
        assertEquals(DocumentsContract.buildDocumentUri(StorageDocsProvider.AUTHORITY, "primary:Android/data"),
                ask.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));

        Uri download = DocumentsContract.buildTreeDocumentUri(StorageDocsProvider.AUTHORITY, "primary:Download");
        Uri androidData = DocumentsContract.buildTreeDocumentUri(StorageDocsProvider.AUTHORITY, "primary:Android/data");
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        // A Download tree is refused with false and grants no folder access, even with the read
        // and persistable flags set.
        assertFalse(FilePickerPermission.onActivityResult(host, ask.requestCode, RESULT_OK, new Intent().setData(download).addFlags(flags)));
        assertFalse(FilePickerPermission.hasRootStoragePermission(host));
        // The Android/data tree returns true, and after it hasRootStoragePermission reports
        // access.
        assertTrue(FilePickerPermission.onActivityResult(host, ask.requestCode, RESULT_OK, new Intent().setData(androidData).addFlags(flags)));
        assertTrue(FilePickerPermission.hasRootStoragePermission(host));
    }
}
