/*
 * Exercises FilePickerDialog end to end on a TestHost: the chooser sheet, the all-files and
 * Android/data grants, directory tabs with file counts, type chips, search, and single or multiple
 * selection. setUp installs the storage-documents and media providers from stubs.host and writes
 * two documents and an mp3 into the wechat folder. The helpers find dialogs by their fragment
 * tags, answer the grant requests the picker starts, and lay the RecyclerView out so its rows
 * exist before they are read. tearDown closes the picker and any Loading so that no dialog carries
 * over to the next test.
 */
package com.priratra.globallibs.file;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static com.priratra.globallibs.file.TestHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.listener.ISelectListener;
import com.priratra.globallibs.permission.FilePickerPermission;
import com.priratra.globallibs.ui.dialog.FilePickerDialog;
import com.priratra.globallibs.ui.dialog.Loading;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerDirController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.host.MediaProvider;
import stubs.host.MediaScanner;
import stubs.host.StorageDocsProvider;
import testutil.Wait;

/** The in-app file picker: its choosers, directory tabs, type chips, search and selection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class FilePickerDialogTest {
    private final TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
    private final List<List<FileInfo>> picks = new ArrayList<>();
    /**
     * Folder named by FileSearcher.WX_DIR[0] under external storage; the second directory tab
     * lists it.
     */
    private final File wechat = new File(Environment.getExternalStorageDirectory(), FileSearcher.WX_DIR[0]);
    /**
     * Tree uri for Android/data on the primary volume, the grant the picker asks for.
     */
    private final Uri androidData = DocumentsContract.buildTreeDocumentUri(StorageDocsProvider.AUTHORITY, "primary:Android/data");

    @Before
    public void setUp() throws Exception {
        StorageDocsProvider.install();
        MediaProvider.install();
        // Every audio file reports a 1000 ms duration, so audio rows can be read without real
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(audio -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.addExternalDir("sdcard");
        // Two documents and one audio file: a documents picker counts 2 here, while an audio
        // picker lists the mp3.
        TestHost.file(wechat, "report.pdf", "%PDF", 3000_000);
        TestHost.file(wechat, "notes.docx", "doc", 2000_000);
        TestHost.file(wechat, "song.mp3", "ID3", 1000_000);
    }

    @After
    public void tearDown() {
        // Idling after the hides lets the fragments really go before the next test.
        FilePickerDialog.hide(host);
        Loading.hide();
        idle();
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package: MODE_ALLOWED
        // grants all-files access, and MODE_ERRORED refuses it.
        ShadowAppOpsManager appOps = shadowOf(host.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, host.getApplicationInfo().uid, host.getPackageName(), mode);
    }

    private View sheet(String tag) {
        idle();
        // The chooser's content lives in the DialogFragment's dialog window, so its decor view is
        // searched instead of getView().
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private View picker() {
        idle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("filepicker_dialog");
        // Null once the picker fragment is gone, which lets tests check that it closed.
        return picker == null ? null : picker.getView();
    }

    private void granted() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Both grants are given up front, all-files access and a persisted read grant on
        // Android/data.
        host.getContentResolver().takePersistableUriPermission(androidData, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** The title of the directory tab at index, once its files are counted. */
    private String counted(View view, int index) {
        TextView title = ((ViewGroup) view.findViewById(R.id.dir_container)).getChildAt(index).findViewById(R.id.txt_title);
        // The count is appended in parentheses once loading ends, as in "Phone(2)", so a trailing
        // ")" marks the tab as done.
        Wait.until(() -> title.getText().toString().endsWith(")"));
        return title.getText().toString();
    }

    /**
     * Opens the WeChat tab once the Phone tab, which opens first, has loaded (the host grants
     * Android/data if asked), and waits for its files.
     */
    private View weChatTab() {
        View view = picker();
        counted(view, 0);
        ((ViewGroup) view.findViewById(R.id.dir_container)).getChildAt(1).performClick();
        // If the tab started a request for Android/data, it is answered with that tree uri plus
        // the read and persistable flags.
        IntentForResult folder = host.started();
        if (folder != null) {
            shadowOf(host).receiveResult(folder.intent, RESULT_OK, new Intent().setData(androidData)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        }
        // 100 ms of looper time lets the tab switch and start loading before the count is awaited.
        TestHost.idleFor(100);
        counted(view, 1);
        return view;
    }

    private List<View> rows(View view) {
        RecyclerView list = view.findViewById(R.id.recyclerView1);
        idle();
        // A RecyclerView creates no rows until it is measured and laid out, so it gets an explicit
        // 1080x1920 frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> names(View view) {
        List<String> names = new ArrayList<>();
        for (View row : rows(view)) {
            names.add(((TextView) row.findViewById(R.id.file_name_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void showDocsWaitsForFileAccessThenPicksFromWeChat() {
        // All-files access starts refused, so the picker has to send the user to settings first.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        FilePickerDialog.showDocs(host, 1, picks::add);
        sheet("filechooser_dialog").findViewById(R.id.ll_chooser0).performClick();
        idle();
        // Allow on the permission dialog opens the settings screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow).performClick();
        IntentForResult settings = host.started();
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(host).receiveResult(settings.intent, RESULT_OK, null);
        // All-files access alone is not enough: hasRootStoragePermission stays false until the
        // tab's Android/data grant.
        assertFalse(FilePickerPermission.hasRootStoragePermission(host));

        View view = weChatTab();
        assertTrue(FilePickerPermission.hasRootStoragePermission(host));
        ViewGroup tabs = view.findViewById(R.id.dir_container);
        // There are three directory tabs, and the second counts 2 because only the pdf and the
        // docx appear, not the mp3.
        assertEquals(3, tabs.getChildCount());
        assertEquals("WeChat(2)", ((TextView) tabs.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(List.of("report.pdf", "notes.docx"), names(view));

        // A single tap on a row delivers the pick at once, here notes.docx.
        rows(view).get(1).findViewById(R.id.ll_fileitem).performClick();
        assertEquals("notes.docx", picks.get(0).get(0).getFullName());
        // Closing removes the picker fragment.
        view.findViewById(R.id.btn_close).performClick();
        assertNull(picker());
    }

    @Test
    public void phoneTabListsTheMediaStoreDocumentsAndAChipFiltersThem() throws Exception {
        File docs = new File(FileSearcher.getDocsDir()[0]);
        Uri files = MediaStore.Files.getContentUri("external");
        // Two rows in the MediaStore files table for files in the docs dir; the Phone tab reads
        // its list from there.
        host.mediaRow(files, TestHost.file(docs, "minutes.docx", "doc", 0), FileMIME.DOCX, 200);
        host.mediaRow(files, TestHost.file(docs, "invoice.pdf", "%PDF", 0), FileMIME.PDF, 100);
        FilePickerDialog.show(host, 0, FilePickerDialog.TYPE_ZH_DOC, new int[]{1, 4}, 1, picks::add);
        View view = picker();
        // Phone opens first and counts both MediaStore documents.
        assertEquals("Phone(2)", counted(view, 0));
        assertEquals(List.of("minutes.docx", "invoice.pdf"), names(view));

        ((ViewGroup) view.findViewById(R.id.type_container)).getChildAt(2).performClick();
        // The third chip keeps only the pdf.
        assertEquals(List.of("invoice.pdf"), names(view));
    }

    @Test
    public void typeChipsAndSearchFilterTheList() {
        granted();
        FilePickerDialog.show(host, 0, FilePickerDialog.TYPE_ZH_DOC, new int[]{1, 4}, 1, picks::add);
        View view = weChatTab();
        ViewGroup chips = view.findViewById(R.id.type_container);
        assertEquals(3, chips.getChildCount());

        chips.getChildAt(2).performClick();
        assertEquals(List.of("report.pdf"), names(view));
        // Chip 0 lets the docx back in before the search runs.
        chips.getChildAt(0).performClick();
        ((SearchView) view.findViewById(R.id.searchview)).setQuery("NOTE", false);
        // Search ignores case: NOTE matches notes.docx.
        assertEquals(List.of("notes.docx"), names(view));
    }

    @Test
    public void multipleSelectionStopsAtTheMaximum() throws Exception {
        // A third pdf gives the folder more documents than the maximum of 2.
        TestHost.file(wechat, "plan.pdf", "%PDF", 500_000);
        granted();
        FilePickerDialog.show(host, 2, new int[]{1, 4}, picks::add);
        sheet("filechooser_dialog").findViewById(R.id.ll_chooser0).performClick();
        View view = weChatTab();
        // A recycled unchecked row that shows a selected file, and goes back, selects it only once.
        RecyclerView list = view.findViewById(R.id.recyclerView1);
        // Checks row 0 (report.pdf); rebinding row 2's holder to position 0 and then back to 2
        // mimics recycling.
        rows(view).get(0).findViewById(R.id.chk_container).performClick();
        list.getAdapter().bindViewHolder(list.getChildViewHolder(rows(view).get(2)), 0);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(rows(view).get(2)), 2);
        // Unchecks report.pdf again, so nothing is selected when the loop starts.
        rows(view).get(0).findViewById(R.id.chk_container).performClick();
        // Tapping every row in order selects rows 0 and 1, and row 2's tap is refused at the
        // maximum.
        for (View row : rows(view)) {
            row.findViewById(R.id.chk_container).performClick();
        }
        assertFalse(((CheckBox) rows(view).get(2).findViewById(R.id.chk_file)).isChecked());
        view.findViewById(R.id.btn_submit).performClick();
        // Submit hands over exactly the two selected files.
        assertEquals(List.of("report.pdf", "notes.docx"), TestHost.names(picks.get(0)));
    }

    @Test
    public void aPickerTheSystemRecreatesClosesAndOpensAgain() {
        granted();
        ActivityController<TestHost> controller = Robolectric.buildActivity(TestHost.class).setup();
        FilePickerDialog.show(controller.get(), 0, FilePickerDialog.TYPE_ZH_DOC, new int[]{1, 4}, 1, picks::add);
        idle();
        // Recreating the activity leaves no picker fragment behind.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("filepicker_dialog"));
        // A new show on the recreated activity opens the picker again.
        FilePickerDialog.show(controller.get(), 0, FilePickerDialog.TYPE_ZH_DOC, new int[]{1, 4}, 1, picks::add);
        idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("filepicker_dialog") != null);
        FilePickerDialog.hide(controller.get());
    }

    @Test
    public void directoryTabsOpenOnTheirFirstDirectory() {
        List<Integer> opened = new ArrayList<>();
        // Built on a bare layout with tabs {1, 2}; the constructor itself reports the first tab to
        // the listener.
        new FilePickerDirController(new LinearLayout(host), new int[]{1, 2}, new ISelectListener<Integer>() {
            @Override
            public void onOK(Integer dirtype) {
                opened.add(dirtype);
            }

            @Override
            public void onCancel() {
            }
        });
        assertEquals(List.of(1), opened);
    }

    @Test
    public void showAudiosListsAudioWithItsIcons() throws Exception {
        // An aac file joins the mp3, so both audio icons appear.
        TestHost.file(wechat, "voice.aac", "aac", 4000_000);
        granted();
        FilePickerDialog.showAudios(host, 1, picks::add);
        sheet("filechooser_dialog").findViewById(R.id.ll_chooser0).performClick();
        View view = weChatTab();
        List<Integer> icons = new ArrayList<>();
        for (View row : rows(view)) {
            icons.add(shadowOf(((ImageView) row.findViewById(R.id.img_file)).getDrawable()).getCreatedFromResId());
        }
        // Each row's icon follows its extension: file_icon_aac for voice.aac and file_icon_mp3 for
        // song.mp3.
        assertEquals(List.of(R.drawable.file_icon_aac, R.drawable.file_icon_mp3), icons);
    }

    @Test
    public void showAudiosQWOffersWeChatOrTheBrowser() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        List<String> wx = new ArrayList<>();
        FilePickerDialog.showAudiosQW(host, 1, picks::add, () -> wx.add("wx"));
        View sheet = sheet("filechooser_dialog");
        // The first entry runs the last callback instead of opening a picker, and the second entry
        // opens the in-app picker.
        sheet.findViewById(R.id.ll_chooser0).performClick();
        assertEquals(List.of("wx"), wx);
        sheet.findViewById(R.id.ll_chooser1).performClick();
        assertTrue(picker() != null);
    }

    @Test
    public void systemPickerFormGivesThePickedDocument() throws Exception {
        host.grant(WRITE_EXTERNAL_STORAGE);
        FilePickerDialog.show(host, -1, FilePickerDialog.TYPE_ZH_DOC, new int[]{4}, 1, picks::add);
        // The second sheet entry starts the system document picker for a result.
        sheet("filechooser_dialog").findViewById(R.id.ll_chooser1).performClick();
        IntentForResult pick = host.started();
        // For this type list, the request limits EXTRA_MIME_TYPES to application/pdf alone.
        assertArrayEquals(new String[]{"application/pdf"}, pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // The result uri is built from a real file's path, and the pick comes back with that
        // file's full name.
        Uri doc = FileUtil.path2Uri(host, new File(wechat, "report.pdf").getPath());
        shadowOf(host).receiveResult(pick.intent, RESULT_OK, new Intent().setData(doc));
        assertEquals("report.pdf", picks.get(0).get(0).getFullName());
    }

    @Test
    public void showPhotosShowsAGridAndPicksOnTap() throws Exception {
        TestHost.file(wechat, "cat.png", "png", 4000_000);
        granted();
        FilePickerDialog.showPhotos(host, 1, picks::add);
        sheet("filechooser_dialog").findViewById(R.id.ll_chooser0).performClick();
        View view = weChatTab();
        // Photos show in a three-column grid.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) view.findViewById(R.id.recyclerView1)).getLayoutManager()).getSpanCount());
        // Tapping the thumbnail picks at once; cat.png is row 0.
        rows(view).get(0).findViewById(R.id.img_file).performClick();
        assertEquals("cat.png", picks.get(0).get(0).getFullName());
    }
}
