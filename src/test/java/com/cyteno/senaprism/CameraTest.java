/*
 * Drives MainActivity end to end against a Camera from the stubs package: connecting, version
 * display, settings commands, clock setting, indications and what is saved between starts. Most
 * tests create the Camera before launch, launch through AppRunner, and then poll the main looper
 * with waitForMyDevice or waitForCommand, because the app connects and gets answers on worker
 * threads. Tests set Camera flags to make it refuse or stay silent, and read its settings and
 * clock back to check what the app sent. The @After method finishes the activity before it sends
 * the camera away.
 */
package com.cyteno.senaprism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyteno.senaprism.stubs.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Set by connect or by a test before launch. A test that sends the camera away itself sets
     * this to null, so cameraAway does not call goAway a second time.
     */
    Camera camera;
    AppRunner app = new AppRunner();

    @After
    public void cameraAway() throws Exception {
        // The activity is finished first so that its threads stop before the camera goes; finish
        // also idles the looper for 300 ms to run what those threads still post.
        app.finish();
        if (camera != null)
            camera.goAway();
    }

    /**
     * The Camera must exist before launch because the app looks for the device as it starts.
     * waitForMyDevice then polls for up to ten seconds until the My Device page shows with the
     * progress bar hidden.
     */
    MainActivity connect(String version) throws Exception {
        camera = new Camera(version);
        MainActivity activity = app.launch();
        AppRunner.waitForMyDevice(activity);
        return activity;
    }

    static MainActivity settingPage(MainActivity activity) {
        activity.ivMyDevicePrismSetting.performClick();
        // The settle lets the page switch that the click posts run before visibility is checked.
        AppRunner.settle(100);
        assertEquals(View.VISIBLE, activity.llSettingPage.getVisibility());
        return activity;
    }

    @Test
    public void connectsAndShowsVersionsWithOlderFirmwareInWarningColour() throws Exception {
        MainActivity activity = connect("1.0.3");

        assertEquals("1.0.3.0", activity.tvMyDeviceCurrentVersion.getText().toString());
        assertEquals("1.1.0.0", activity.tvMyDeviceLatestVersion.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.color_warning), activity.tvMyDeviceLatestVersion.getCurrentTextColor());
        assertEquals("000195123456", activity.data.lastConnectedBluetoothDevice.deviceBDAddress);
    }

    @Test
    public void currentFirmwareKeepsTheLatestVersionWhite() throws Exception {
        MainActivity activity = connect("1.1.0");
        // When the firmware equals the latest version, the latest version stays white.
        assertEquals(activity.getResources().getColor(R.color.text_white), activity.tvMyDeviceLatestVersion.getCurrentTextColor());
    }

    @Test
    public void bondedDeviceOfAnotherMakerIsNotTried() {
        // No Camera is created, and the only bonded device has a different address. The test
        // expects the warning page and an empty connectedDevices list.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(headset));

        MainActivity activity = app.launch();
        assertEquals(View.VISIBLE, activity.llWarningPage.getVisibility());
        assertEquals(0, activity.data.connectedDevices.size());
    }

    @Test
    public void namelessBondedCameraIsSortedAfterTheNamedOne() throws Exception {
        camera = new Camera("1.1.0");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The Camera already exists, so its device is among the bonded devices copied here. A
        // second bonded device with no name is added, and the set is replaced with both.
        BluetoothDevice nameless = adapter.getRemoteDevice("00:01:95:00:00:01");
        shadowOf(nameless).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(nameless);
        shadowOf(adapter).setBondedDevices(bonded);

        MainActivity activity = app.launch();
        AppRunner.waitForMyDevice(activity);
        assertEquals(2, activity.data.connectedDevices.size());
        // Both devices are listed, and the named one must come first.
        assertEquals("000195123456", activity.data.connectedDevices.get(0).deviceBDAddress);
    }

    @Test
    public void cameraGoingAwayShowsConnectionLostAndTheWarningPage() throws Exception {
        MainActivity activity = connect("1.1.0");
        camera.goAway();
        // Cleared right away so that cameraAway does not send it away again.
        camera = null;

        AppRunner.waitUntil("the warning page", () -> activity.llWarningPage.getVisibility() == View.VISIBLE);
        assertEquals("Bluetooth connection lost.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningFromBluetoothSettingsConnectsAgain() throws Exception {
        // No Camera exists yet, so the launch ends on the warning page.
        MainActivity activity = app.launch();
        assertEquals(View.VISIBLE, activity.llWarningPage.getVisibility());

        activity.ivWarningBluetoothSetting.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is created only after the settings activity has been started. Handing
        // RESULT_OK back must start a new connection that reaches My Device.
        camera = new Camera("1.1.0");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        AppRunner.waitForMyDevice(activity);
        assertEquals("1.1.0.0", activity.tvMyDeviceCurrentVersion.getText().toString());
    }

    @Test
    public void choiceAndToggleReachTheCamera() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));

        activity.btSettingVideoResolution.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 is the third resolution. After confirming, the camera's recording settings must
        // start with '2' and the button must show VIDEO_RESOLUTION[2].
        shadowOf(choice).clickOnItem(2);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitForCommand(activity);
        assertEquals('2', camera.recordingSettings.charAt(0));
        assertEquals(SenaPrismData.VIDEO_RESOLUTION[2], activity.btSettingVideoResolution.getText().toString());

        // The beep starts selected. One click must turn it off in the camera, giving device
        // settings 000, and unselect the button.
        assertTrue(activity.btSettingBeep.isSelected());
        activity.btSettingBeep.performClick();
        AppRunner.waitForCommand(activity);
        assertEquals("000", camera.deviceSettings);
        assertFalse(activity.btSettingBeep.isSelected());
    }

    @Test
    public void refusedOrUnansweredSettingRestoresTheOldValue() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));

        // With recording set, the camera refuses the LED change. The failure toast appears, and
        // both led and the button keep their old off state.
        camera.recording = true;
        activity.btSettingLed.performClick();
        AppRunner.waitForCommand(activity);
        assertEquals("Setting the camera failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.data.led);
        assertFalse(activity.btSettingLed.isSelected());

        camera.recording = false;
        // With the camera not answering, the app still falls back to led 0, while the camera's own
        // device settings read 010. The toast is reset so that only a new toast can satisfy the
        // check.
        camera.answering = false;
        ShadowToast.reset();
        activity.btSettingLed.performClick();
        AppRunner.waitForCommand(activity);
        assertEquals("Setting the camera failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.data.led);
        assertEquals("010", camera.deviceSettings);
    }

    @Test
    public void manualClockChecksRangesAndSendsTheTime() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));
        activity.btSettingTime.performClick();
        AppRunner.settle(100);

        activity.etSettingTimeManualYear.setText("27");
        // Month 13 lies outside 01 to 12, so the click shows the range dialog at once and sends
        // nothing.
        activity.etSettingTimeManualMonth.setText("13");
        activity.etSettingTimeManualDate.setText("05");
        activity.etSettingTimeManualHour.setText("08");
        activity.etSettingTimeManualMinute.setText("30");
        activity.btSettingTime.performClick();
        assertEquals("Month is out of range between 01 and 12.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.etSettingTimeManualMonth.setText("03");
        activity.btSettingTime.performClick();
        AppRunner.waitForCommand(activity);
        // With month 03 the command goes out. The clock reads in yyMMddHHmm form, so 27, 03, 05,
        // 08 and 30 join as 2703050830, and manual entry leaves timeSetAuto false.
        assertEquals("2703050830", camera.clock());
        assertFalse(activity.data.timeSetAuto);
    }

    @Test
    public void autoSyncSendsThePhoneTime() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));
        activity.btSettingAutoSync.performClick();
        AppRunner.waitForCommand(activity);

        assertTrue(activity.data.timeSetAuto);
        // Auto sync must set the camera clock to the phone's time in the same yyMMddHHmm form,
        // compared to the minute.
        assertEquals(new SimpleDateFormat("yyMMddHHmm").format(new Date()), camera.clock());
    }

    @Test
    public void timeDialogChecksRangesAndSendsTheTime() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));
        activity.openTimeSettingDialog();
        AppRunner.settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // When auto time is on, bt_auto is clicked first so that the dialog takes the typed
        // fields.
        if (activity.data.timeSetAuto)
            view.findViewById(R.id.bt_auto).performClick();
        ((EditText) view.findViewById(R.id.et_year)).setText("26");
        ((EditText) view.findViewById(R.id.et_month)).setText("11");
        ((EditText) view.findViewById(R.id.et_date)).setText("20");
        ((EditText) view.findViewById(R.id.et_hour)).setText("25");
        ((EditText) view.findViewById(R.id.et_minute)).setText("10");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Hour 25 is out of range, so the positive button keeps the dialog open and shows
        // ll_manual_error without sending.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_manual_error).getVisibility());

        ((EditText) view.findViewById(R.id.et_hour)).setText("21");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitForCommand(activity);
        // With hour 21 the values 26, 11, 20, 21 and 10 give 2611202110.
        assertEquals("2611202110", camera.clock());
    }

    @Test
    public void lowBatteryShowsTheIndicatorOnTheTitle() throws Exception {
        MainActivity activity = connect("1.1.0");
        assertTrue(activity.ivMyDeviceIndicator.getVisibility() != View.VISIBLE);

        // A LOW_BATT_IND indication must make the hidden indicator show the low-battery drawable.
        camera.indicate("LOW_BATT_IND");
        AppRunner.waitUntil("the indicator", () -> activity.ivMyDeviceIndicator.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_indicator_low_battery, shadowOf(activity.ivMyDeviceIndicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backFromSettingsReturnsToMyDeviceAndPauseSavesForTheNextStart() throws Exception {
        MainActivity activity = settingPage(connect("1.1.0"));
        activity.btSettingAutoSync.performClick();
        AppRunner.waitForCommand(activity);
        // The first auto sync click is awaited. The second is not awaited before Back, and the
        // next start must still read timeSetAuto as false.
        activity.btSettingAutoSync.performClick();
        activity.onBackPressed();
        AppRunner.settle(100);
        assertEquals(View.VISIBLE, activity.llMyDevicePage.getVisibility());

        // Finishing runs pause. A new AppRunner is needed because the old controller is destroyed,
        // and this second start has no camera, so the address and timeSetAuto can only come from
        // what was saved.
        app.finish();
        camera.goAway();
        camera = null;
        app = new AppRunner();
        MainActivity next = app.launch();
        assertEquals("000195123456", next.data.lastConnectedBluetoothDevice.deviceBDAddress);
        assertFalse(next.data.timeSetAuto);
    }

    @Test
    public void lastConnectedNameIsReadUnderItsKey() {
        // Both keys are written before launch, so the start reads them. The name must be read from
        // its own key.
        RuntimeEnvironment.getApplication().getSharedPreferences("PRISM", 0).edit()
                .putString("KeyLastConnectedBluetoothDeviceAddress", "000195123456")
                .putString("KeyLastConnectedBluetoothDeviceName", "PRISM").commit();
        MainActivity activity = app.launch();
        assertEquals("PRISM", activity.data.lastConnectedBluetoothDevice.deviceName);
    }

    @Test
    public void warningPageDialogsOpenTheBluetoothSettings() {
        MainActivity activity = app.launch();
        for (View control : new View[]{activity.btWarningBluetoothConnectionGuide, activity.ivWarningPrismSettingDisabled}) {
            // Each control opens a dialog whose positive button must start the Bluetooth settings
            // for a result. Each pass takes its own started activity from the queue.
            control.performClick();
            AppRunner.settle(100);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRunner.settle(100);
            assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        }
    }

    @Test
    public void myDevicePageOpensFirmwareAndVersionDialogs() throws Exception {
        MainActivity activity = connect("1.0.3");
        // Because 1.0.3 is older than the latest version, the more-information button shows the
        // update advice. A long click on the title shows the PRISM 1.0 dialog.
        activity.btMyDeviceForMoreInformation.performClick();
        assertTrue(ProfileTest.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("We recommend updating your PRISM"));

        activity.tvMyDeviceTitle.performLongClick();
        assertEquals("PRISM 1.0", ProfileTest.message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void indicationsUpdateCountsModeAndTitleIndicator() throws Exception {
        MainActivity activity = connect("1.1.0");
        camera.indicate("MEM_FULL_IND");
        // Each wait polls indicator, which gives 0 while the view is hidden. The temperature
        // drawable must replace the card drawable.
        AppRunner.waitUntil("the card indicator", () -> indicator(activity) == R.drawable.ic_indicator_sd_card);
        camera.indicate("HIGH_TEMP_IND");
        AppRunner.waitUntil("the temperature indicator", () -> indicator(activity) == R.drawable.ic_indicator_high_temperature);

        // The mode text follows a tab. Only the burst count is awaited, so the mode change sent
        // before it is expected to be handled by then, and cameraMode reads 2.
        camera.indicate("MODE_CHANGE_IND\tPHOTO2");
        camera.indicate("BURST_SHOT_IND");
        AppRunner.waitUntil("the burst shot", () -> activity.data.countBurstShot == 1);
        assertEquals(2, activity.data.cameraMode);
    }

    static int indicator(MainActivity activity) {
        ImageView view = activity.ivMyDeviceIndicator;
        // Gives 0 while the indicator is hidden, so polling can start before it shows.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void backFinishesAndPauseWithTheScreenOffStopsBluetooth() throws Exception {
        MainActivity activity = connect("1.1.0");
        activity.onBackPressed();
        // Back on the My Device page finishes the activity.
        assertTrue(activity.isFinishing());

        // With the screen off, pausing must stop the connection thread and leave threadConnect
        // null.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        app.controller.pause();
        assertEquals(null, activity.threadConnect);
    }
}
