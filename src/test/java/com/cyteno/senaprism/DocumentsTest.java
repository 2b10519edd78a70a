/*
 * Tests the documents the app fetches: the index of versions and guide links, the quick start
 * guide download with its rollback, offline greying of the slide menu, and rereading the index
 * when the locale changes. serveCopy copies the stubs/web tree into a temporary folder and serves
 * that copy with WebService, so a test can delete or edit served files without touching the tree.
 * earlierGuide writes the preferences and guide file of an earlier start; it must run before
 * launch. The @After method finishes the activity before it stops the service.
 */
package com.cyteno.senaprism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.cyteno.senaprism.stubs.WebService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * The old guide's content. Tests compare the file with it to see that a cancelled or failed
     * download put the old guide back.
     */
    static final String OLD_GUIDE = "%PDF-1.4 earlier guide";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    WebService webService;
    AppRunner app = new AppRunner();

    /** Serves a copy of stubs/web that the test may change. */
    File serveCopy() throws Exception {
        File root = temp.newFolder("web");
        try (Stream<Path> files = Files.walk(Path.of("stubs/web"))) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(p)) {
                    // Keeps each file's path below stubs/web, so a file under docs lands under
                    // docs in the copy. Parent folders are made first because Files.copy does not
                    // create them.
                    Path target = root.toPath().resolve(Path.of("stubs/web").relativize(p));
                    Files.createDirectories(target.getParent());
                    Files.copy(p, target);
                }
        }
        // The copy is served rather than the tree, so later edits by a test are what the app
        // reads.
        webService = new WebService(root).start();
        return root;
    }

    @After
    public void stopService() {
        // The activity stops first, so no download thread is still reading when the service stops.
        app.finish();
        if (webService != null)
            webService.stop();
    }

    /** An earlier start downloaded the guide named by the bundled index. */
    static File earlierGuide() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved URL names guide 1.0 while the served index names 1.1, so the app sees a newer
        // guide. The preferences and file are in place before launch reads them.
        context.getSharedPreferences("PRISM", Context.MODE_PRIVATE).edit()
                .putBoolean("KeyShowProfileDialog", false)
                .putString("KeyPrismQSGURLSaved", "http://127.0.0.1:18089/docs/PRISM_Quick_Start_Guide_v1.0.pdf").commit();
        File file = new File(context.getExternalFilesDir(null), "prism_quick_start_guide.pdf");
        Files.writeString(file.toPath(), OLD_GUIDE);
        return file;
    }

    static AlertDialog openGuideOffer(MainActivity activity) {
        // The settle lets the offer dialog show before it is fetched as the latest one.
        activity.ivWarningQuickStartGuideNew.performClick();
        AppRunner.settle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerIndexFromServiceWins() throws Exception {
        serveCopy();
        MainActivity activity = app.launch();

        assertEquals("1.2.0.0", activity.data.getVersionLatestString());
        assertEquals("http://127.0.0.1:18089/docs/PRISM_Quick_Start_Guide_v1.1.pdf", activity.data.prismQSGURL);
        assertEquals("1179 bytes", activity.data.prismQSGURLSize);
        assertEquals("http://127.0.0.1:18089/docs/PRISM_Users_Guide_v1.1.pdf", activity.data.prismManualURL);
        assertEquals(20261201, activity.data.versionXML);
    }

    @Test
    public void downloadOfferShowsSizeAndOpensTheGuide() throws Exception {
        serveCopy();
        earlierGuide();
        MainActivity activity = app.launch();

        AlertDialog offer = openGuideOffer(activity);
        // The offer title carries the size text from the index.
        assertEquals("Quick Start Guide [File Size: 1179 bytes]", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The downloaded guide opens on the PDF page with three pages, and the saved URL is
        // updated to the current one.
        AppRunner.waitUntil("the PDF page", () -> activity.llPDFViewPage.getVisibility() == View.VISIBLE);
        assertEquals("Quick Start Guide", activity.tvPDFViewTitle.getText().toString());
        AppRunner.waitUntil("the PDF pages", () -> activity.pvPDFView.getPageCount() == 3);
        assertEquals(activity.data.prismQSGURL, activity.data.prismQSGURLSaved);
    }

    @Test
    public void cancelledDownloadRestoresTheEarlierGuide() throws Exception {
        serveCopy();
        File guide = earlierGuide();
        MainActivity activity = app.launch();

        openGuideOffer(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancel is pressed right after the download starts. The rollback counts as done once
        // threadDownload is null and the progress bar is hidden, and then the file and the saved
        // URL must both be back at 1.0.
        activity.btProgressBarCancelDownloading.performClick();

        AppRunner.waitUntil("the rollback", () -> activity.threadDownload == null && activity.rlProgressBar.getVisibility() != View.VISIBLE);
        assertEquals(OLD_GUIDE, Files.readString(guide.toPath()));
        assertEquals("http://127.0.0.1:18089/docs/PRISM_Quick_Start_Guide_v1.0.pdf", activity.data.prismQSGURLSaved);
    }

    @Test
    public void failedDownloadRestoresTheGuideAndSaysSo() throws Exception {
        File root = serveCopy();
        // Removing the 1.1 guide from the copy makes its download fail.
        Files.delete(root.toPath().resolve("docs/PRISM_Quick_Start_Guide_v1.1.pdf"));
        File guide = earlierGuide();
        MainActivity activity = app.launch();

        AlertDialog offer = openGuideOffer(activity);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The offer is compared by reference, so the wait ends when any newer dialog appears. That
        // dialog must carry the failure message, and the old file must be intact.
        AppRunner.waitUntil("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals("Downloading failed. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(OLD_GUIDE, Files.readString(guide.toPath()));
    }

    @Test
    public void offlineMenusWithoutFileAreGreyed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is reported as disconnected, no web service runs, and no guide file
        // exists. Only the first menu row may stay white.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = app.launch();

        int grey = activity.getResources().getColor(R.color.text_disabled);
        int white = activity.getResources().getColor(R.color.text_white);
        assertEquals(white, rowColor(activity, 0));
        assertEquals(grey, rowColor(activity, 1));
        assertEquals(grey, rowColor(activity, 2));
    }

    static int rowColor(MainActivity activity, int row) {
        // A fresh row view is built from the adapter to read the name colour, so the list does not
        // have to be laid out.
        View view = activity.lvSlideMenuMenus.getAdapter().getView(row, null, activity.lvSlideMenuMenus);
        return ((TextView) view.findViewById(R.id.tv_slide_menu_menus_name)).getCurrentTextColor();
    }

    @Test
    public void localeChangeRereadsTheIndex() throws Exception {
        File root = serveCopy();
        MainActivity activity = app.launch();
        Path index = root.toPath().resolve("sena_prism.xml");
        // Changes the served index version to 20261215 and firmware 1.2.0 to 1.3.0. The app keeps
        // the old values until the locale broadcast makes it read the index again.
        Files.writeString(index, Files.readString(index).replace("20261201", "20261215").replace("1.2.0", "1.3.0"));
        assertFalse("1.3.0.0".equals(activity.data.getVersionLatestString()));

        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppRunner.settle(200);

        assertEquals("1.3.0.0", activity.data.getVersionLatestString());
        assertTrue(activity.data.versionXML == 20261215);
    }
}
