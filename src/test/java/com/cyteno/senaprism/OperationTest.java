/*
 * Drives the camera operation pages: choosing a mode from the slide menu, dragging the vertical
 * pager between mode pages, recording and shots, the operation and setting tabs, and the preview
 * picture. Each test starts through operate, which sets the Camera's mode before launch, waits for
 * My Device and switches the operation view on. pickMenu then opens the slide menu and waits for
 * the mode command to finish. Fields of the Camera such as mode, memoryFull and packet shape what
 * it does, and are read back to check what the app sent.
 */
package com.cyteno.senaprism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyteno.senaprism.stubs.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {
    Camera camera;
    AppRunner app = new AppRunner();

    @After
    public void cameraAway() throws Exception {
        app.finish();
        // Runs without a null check because every test sets camera through operate.
        camera.goAway();
    }

    /** Connects the camera stand-in in the given mode and turns the camera operation on. */
    MainActivity operate(int mode) throws Exception {
        camera = new Camera("1.1.0");
        // Set before launch so that the app reads this mode when it connects.
        camera.mode = mode;
        MainActivity activity = app.launch();
        AppRunner.waitForMyDevice(activity);
        activity.setShowPrismOperation(true);
        return activity;
    }

    /** Opens the slide menu with its icon and picks the entry of the given type. */
    static void pickMenu(MainActivity activity, int type) {
        activity.ivMyDeviceSlideMenu.performClick();
        AppRunner.settle(300);
        assertTrue(activity.isSlideMenuExpanded);
        ListView list = activity.lvSlideMenuMenus;
        // Adapter items are indexes into data.menus. Each entry of the wanted type gets an item
        // click, and waitForCommand then waits for the mode command.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (activity.data.menus.get((Integer) list.getAdapter().getItem(i)).type == type)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppRunner.waitForCommand(activity);
    }

    static int icon(ImageView view) {
        // The id of the resource the drawable came from, which tells the play and stop icons
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void slideMenuSingleShotMovesTheCameraAndShowsItsPage() throws Exception {
        MainActivity activity = operate(0);
        pickMenu(activity, SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SINGLE_SHOT);

        // Single shot is camera mode 1 and pager page 2. The camera and the app's cameraMode must
        // both change, and the shot button must be enabled.
        assertEquals(1, camera.mode);
        assertEquals(1, activity.data.cameraMode);
        assertEquals(View.VISIBLE, activity.scrollViewGroup.getVisibility());
        assertEquals(2, activity.scrollViewGroup.getCurPage());
        assertTrue(activity.ivCameraModeSingleShotOperationShot.isEnabled());
    }

    @Test
    public void pagerDragSettlingOnTheNextPageChangesTheMode() throws Exception {
        MainActivity activity = operate(0);
        pickMenu(activity, SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO);
        SenaPrismScrollViewGroup pager = activity.scrollViewGroup;
        assertEquals(1, pager.getCurPage());
        int height = pager.getHeight();
        assertTrue(height > 0);

        long t = SystemClock.uptimeMillis();
        // The finger moves up from 0.8 to 0.1 of the height h. The first move, 0.1h past the slop,
        // only starts the drag, so the next two steps scroll 0.3h each, from h to 1.6h. On
        // release, (1.6h + h/2) / h rounds down to 2.
        float[] ys = {height * 0.8f, height * 0.7f, height * 0.4f, height * 0.1f};
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
        // The settle runs the 250 ms settling scroll. Its end must lead to the mode command that
        // waitForCommand then awaits.
        AppRunner.settle(500);
        AppRunner.waitForCommand(activity);

        assertEquals(2, pager.getCurPage());
        assertEquals(1, camera.mode);
        assertEquals(1, activity.data.cameraMode);
    }

    @Test
    public void videoSetButtonRecordsAndStillShotsCount() throws Exception {
        MainActivity activity = operate(0);
        pickMenu(activity, SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO);
        int videos = activity.data.countVideo;

        // The first click starts recording, so operating turns true and the stop icon shows. A
        // shot during recording counts one still shot. A second click stops recording, adds one
        // video and brings back the play icon.
        activity.ivCameraModeVideoOperationSet.performClick();
        AppRunner.waitForCommand(activity);
        AppRunner.waitUntil("recording", () -> activity.data.operating);
        assertEquals(R.drawable.ic_stop, icon(activity.ivCameraModeVideoOperationSet));

        activity.ivCameraModeVideoOperationShot.performClick();
        AppRunner.waitForCommand(activity);
        AppRunner.waitUntil("the still shot", () -> activity.data.countStillShot == 1);
        assertEquals("1", activity.tvCameraModeVideoOperationCountStillShot.getText().toString());

        activity.ivCameraModeVideoOperationSet.performClick();
        AppRunner.waitForCommand(activity);
        AppRunner.waitUntil("the stop", () -> !activity.data.operating);
        assertEquals(videos + 1, activity.data.countVideo);
        assertEquals(String.valueOf(videos + 1), activity.tvCameraModeVideoOperationCountVideo.getText().toString());
        assertEquals(R.drawable.ic_play, icon(activity.ivCameraModeVideoOperationSet));
    }

    @Test
    public void refusedShotShowsTheReason() throws Exception {
        MainActivity activity = operate(1);
        pickMenu(activity, SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SINGLE_SHOT);
        // Set after the mode pick, so only the shot is refused, and the toast names the reason.
        camera.memoryFull = true;

        activity.ivCameraModeSingleShotOperationShot.performClick();
        AppRunner.waitForCommand(activity);
        assertEquals("Taking a shot failed (Memory card full)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void operationAndSettingTabsSwitchPanels() throws Exception {
        MainActivity activity = operate(0);
        pickMenu(activity, SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO);

        // Each tab shows its own panel and hides the other.
        activity.btCameraModeVideoSetting.performClick();
        AppRunner.settle(100);
        assertEquals(View.VISIBLE, activity.llCameraModeVideoSetting.getVisibility());
        assertTrue(activity.llCameraModeVideoOperation.getVisibility() != View.VISIBLE);

        activity.btCameraModeVideoOperation.performClick();
        AppRunner.settle(100);
        assertEquals(View.VISIBLE, activity.llCameraModeVideoOperation.getVisibility());
        assertTrue(activity.llCameraModeVideoSetting.getVisibility() != View.VISIBLE);
    }

    /** Takes a preview shot and checks that the camera's picture arrived whole. */
    void previewShotShowsThePicture(MainActivity activity) throws Exception {
        activity.btPreviewShot.performClick();
        AppRunner.waitForCommand(activity);
        AppRunner.waitUntil("the picture", () -> activity.ivPreview.getDrawable() instanceof BitmapDrawable);
        // Only the first previewImageDataRealSize bytes of the buffer hold the picture, so the
        // buffer is cut to that length before the comparison.
        assertArrayEquals(camera.picture(), Arrays.copyOf(activity.previewImageData, activity.previewImageDataRealSize));
    }

    @Test
    public void previewShotShowsTheCameraPicture() throws Exception {
        MainActivity activity = operate(1);
        activity.moveToPreviewPage();
        AppRunner.settle(100);
        assertEquals(View.VISIBLE, activity.llPreviewPage.getVisibility());

        previewShotShowsThePicture(activity);
    }

    @Test
    public void previewCompletionSplitAcrossTwoReadsEndsThePicture() throws Exception {
        MainActivity activity = operate(1);
        // The packet is set to ten more than the picture length, the case the test name describes.
        // The picture must still end and arrive whole.
        camera.packet = camera.picture().length + 10;
        activity.moveToPreviewPage();
        AppRunner.settle(100);

        previewShotShowsThePicture(activity);
    }
}
