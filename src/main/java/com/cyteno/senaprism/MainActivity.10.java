package com.cyteno.senaprism;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {

    /**
     * The open slide menu covers this fraction of the main view's width.
     */
    static float SBDA_SLIDE_MENU_RATIO = 0.75f;
    /**
     * This is the time in ms for a full open or close. Partial moves scale it down.
     */
    static float SBDA_SLIDE_MENU_DURATION = 250; // 250msec.

    boolean userLeaveHinted;
    boolean activityStarted;
    int mode;
    SenaPrismData data;
    boolean newQSGWarningDisplayed;
    boolean newManualWarningDisplayed;
    boolean networkWarningDisplayed;
    boolean showPrismOperation;
    boolean connectivityActionReceived;
    boolean isSlideMenuExpanded;
    private float currentSlidePosition;
    private float slidePosition;
    private int slideMenuWidth;
    private int mainWidth;
    BroadcastReceiver broadcastReceiver;
    ListView lvSlideMenuMenus;
    ImageView ivCameraModeVideoUp;
    ImageView ivCameraModeVideoDown;
    ImageView ivCameraModeSingleShotUp;
    ImageView ivCameraModeSingleShotDown;
    ImageView ivCameraModeBurstShotUp;
    ImageView ivCameraModeBurstShotDown;
    ImageView ivCameraModeTimelapseUp;
    ImageView ivCameraModeTimelapseDown;
    ImageView ivSettingUp;
    ImageView ivSettingDown;
    EditText etSettingTimeManualYear;
    EditText etSettingTimeManualMonth;
    EditText etSettingTimeManualDate;
    EditText etSettingTimeManualHour;
    EditText etSettingTimeManualMinute;
    boolean settingTimeManualFolded;
    ThreadConnect threadConnect;
    ThreadInputStreamCheck threadInputStreamCheck;
    boolean showProfileDialog;
    boolean connectingToBluetoothDevice;
    private LinearLayout llMain;
    ThreadRegisterProfile threadRegisterProfile;
    ThreadDownload threadDownload;

    private void openWarningDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(text);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nothing to do
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    private void clickSettingTime() {
        if (!settingTimeManualFolded) {
            int y;
            int m;
            int d;
            String s = etSettingTimeManualYear.getText().toString().trim();
            try {
                y = Integer.parseInt(s);
                if (y < 8 || y > 37) {
                    throw new Exception();
                }
                y += 2000;
            } catch (Exception e) {
                openWarningDialog("Year is out of range between 08 and 37.");
                etSettingTimeManualYear.setSelection(0, etSettingTimeManualYear.getText().toString().length());
                etSettingTimeManualYear.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSettingTimeManualYear, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            s = etSettingTimeManualMonth.getText().toString().trim();
            try {
                m = Integer.parseInt(s);
                if (m < 1 || m > 12) {
                    throw new Exception();
                }
            } catch (Exception e) {
                openWarningDialog("Month is out of range between 01 and 12.");
                etSettingTimeManualMonth.setSelection(0, etSettingTimeManualMonth.getText().toString().length());
                etSettingTimeManualMonth.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSettingTimeManualMonth, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            s = etSettingTimeManualDate.getText().toString().trim();
            // 30 is the default, used for months 4, 6, 9 and 11.
            int mDateMax = 30;
            if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
                mDateMax = 31;
            } else if (m == 2) {
                // Gregorian leap rule. For the accepted range 2008 to 2037, this reduces to y % 4
                // == 0.
                mDateMax = (y % 400 == 0 || y % 100 != 0 && y % 4 == 0) ? 29 : 28;
            }
            try {
                d = Integer.parseInt(s);
                if (d < 1 || d > mDateMax) {
                    throw new Exception();
                }
            } catch (Exception e) {
                openWarningDialog(String.format("Date is out of range between 01 and %02d.", mDateMax));
                etSettingTimeManualDate.setSelection(0, etSettingTimeManualDate.getText().toString().length());
                etSettingTimeManualDate.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSettingTimeManualDate, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            int hour;
            s = etSettingTimeManualHour.getText().toString().trim();
            try {
                hour = Integer.parseInt(s);
                if (hour < 0 || hour > 23) {
                    throw new Exception();
                }
            } catch (Exception e) {
                openWarningDialog("Hour is out of range between 00 and 23.");
                etSettingTimeManualHour.setSelection(0, etSettingTimeManualHour.getText().toString().length());
                etSettingTimeManualHour.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSettingTimeManualHour, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            int mMinute;
            s = etSettingTimeManualMinute.getText().toString().trim();
            try {
                mMinute = Integer.parseInt(s);
                if (mMinute < 0 || mMinute > 59) {
                    throw new Exception();
                }
            } catch (Exception e) {
                openWarningDialog("Minute is out of range between 00 and 59.");
                etSettingTimeManualMinute.setSelection(0, etSettingTimeManualMinute.getText().toString().length());
                etSettingTimeManualMinute.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSettingTimeManualMinute, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            // The panel folds only after every field parses and is in range. Any failed field
            // returns early, keeps the panel open and puts the focus on that field.
            settingTimeManualFolded = !settingTimeManualFolded;
            long sdfYear = y - 2000;
            long sdfMonth = m;
            long sdfDate = d;
            long hours = hour;
            long minutes = mMinute;
            // The time is packed as decimal digits YYMMDDhhmm, two digits per field, with the year
            // back to its two-digit form. The largest accepted value, 3712312359, is above
            // Integer.MAX_VALUE (2147483647), so the sum must stay in long arithmetic.
            data.timeSet = sdfYear * 100000000 + sdfMonth * 1000000 + sdfDate * 10000 + hours * 100 + minutes;
            // Only a real change is sent. Automatic time is turned off and the preferences are
            // saved before the command goes out.
            if (data.compareSettingsWithBackup(true) != 0) {
                data.timeSetAuto = false;
                savePreferences();
                threadConnect.m_statusNext = 6;
                threadConnect.write(7);
            } else {
                // If nothing differs from the backup, the page is only redrawn and no command is
                // written.
                setCurrentPage();
                return;
            }
        } else {
            // Unfolding does no validation. It only toggles the flag and rebuilds the settings
            // page.
            settingTimeManualFolded = !settingTimeManualFolded;
            setSettingPage();
        }
    }

    /**
     * All arrow pairs are hidden first, then only the pair for pages 1 to 5 is shown. Pages 0 and
     * 6 show no arrows.
     */
    public void beginScroll(SenaPrismScrollViewGroup sv) {
        ivCameraModeVideoDown.setVisibility(View.GONE);
        ivCameraModeVideoUp.setVisibility(View.GONE);
        ivCameraModeSingleShotDown.setVisibility(View.GONE);
        ivCameraModeSingleShotUp.setVisibility(View.GONE);
        ivCameraModeBurstShotDown.setVisibility(View.GONE);
        ivCameraModeBurstShotUp.setVisibility(View.GONE);
        ivCameraModeTimelapseDown.setVisibility(View.GONE);
        ivCameraModeTimelapseUp.setVisibility(View.GONE);
        ivSettingDown.setVisibility(View.GONE);
        ivSettingUp.setVisibility(View.GONE);
        switch (sv.getCurPage()) {
            case 1:
                ivCameraModeVideoDown.setVisibility(View.VISIBLE);
                ivCameraModeVideoUp.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivCameraModeSingleShotDown.setVisibility(View.VISIBLE);
                ivCameraModeSingleShotUp.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivCameraModeBurstShotDown.setVisibility(View.VISIBLE);
                ivCameraModeBurstShotUp.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivCameraModeTimelapseDown.setVisibility(View.VISIBLE);
                ivCameraModeTimelapseUp.setVisibility(View.VISIBLE);
                break;
            case 5:
                ivSettingDown.setVisibility(View.VISIBLE);
                ivSettingUp.setVisibility(View.VISIBLE);
                break;
        }

    }



    /**
     * Pages 1 to 4 select modes 0 to 3, pages 0 and 5 select mode 5, and page 6 selects mode 0.
     * The mode is changed only when sliding has not been flagged.
     */
    public void endScroll(SenaPrismScrollViewGroup sv) {
        if (!sv.getSliding()) {
            switch (sv.getCurPage()) {
                case 0:
                    changeCameraMode(5);
                    break;
                case 1:
                    ivCameraModeVideoDown.setVisibility(View.GONE);
                    ivCameraModeVideoUp.setVisibility(View.GONE);
                    changeCameraMode(0);
                    break;
                case 2:
                    ivCameraModeSingleShotDown.setVisibility(View.GONE);
                    ivCameraModeSingleShotUp.setVisibility(View.GONE);
                    changeCameraMode(1);
                    break;
                case 3:
                    ivCameraModeBurstShotDown.setVisibility(View.GONE);
                    ivCameraModeBurstShotUp.setVisibility(View.GONE);
                    changeCameraMode(2);
                    break;
                case 4:
                    ivCameraModeTimelapseDown.setVisibility(View.GONE);
                    ivCameraModeTimelapseUp.setVisibility(View.GONE);
                    changeCameraMode(3);
                    break;
                case 5:
                    ivSettingDown.setVisibility(View.GONE);
                    ivSettingUp.setVisibility(View.GONE);
                    changeCameraMode(5);
                    break;
                case 6:
                    changeCameraMode(0);
                    break;
            }
            sv.setSlidingChecked();
        } else {
            // While sliding, no mode change happens. Instead a synthetic ACTION_DOWN at the last
            // touch point is fed back into the activity.
            MotionEvent downMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, sv.mLastPoint.x, sv.mLastPoint.y, 0);
            dispatchTouchEvent(downMotionEvent);
        }
    }

    /**
     * clear() runs first so that email and device keys left over from a longer earlier list are
     * removed. Values that are skipped below, such as the nickname or the last device, also end up
     * absent.
     */
    public void savePreferences() {
        SharedPreferences mSettings = getSharedPreferences(getText(R.string.app_name).toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.clear();
        editor.putBoolean("KeyShowPrismOperation", showPrismOperation);
        editor.putInt("KeyVersionXML", data.versionXML);
        editor.putString("KeyLanguage", data.language);
        editor.putBoolean("KeyShowProfileDialog", showProfileDialog);
        if (data.profile.nickname != null) {
            editor.putString("KeyProfileNickname", data.profile.nickname);
        }
        editor.putInt("KeyProfileEmailIndex", data.profile.emailIndex);
        for (int i = 0, n = data.profile.emails.size(); i < n; i++) {
            // The index is zero-padded to two digits, so email 3 gives "KeyProfileEmailEmail03".
            // Indices of 100 or more get three digits.
            editor.putString(String.format("%s%02d", "KeyProfileEmailEmail", i), data.profile.emails.get(i).email);
            editor.putBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), data.profile.emails.get(i).caseSent);
            for (int j = 0; j < data.profile.emails.get(i).devices.size(); j++) {
                // Both indices are appended, so email 1, device 2 gives
                // "KeyProfileDeviceBDAddress0102".
                editor.putString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress", i, j), data.profile.emails.get(i).devices.get(j).deviceBDAddress);
                editor.putString(String.format("%s%02d%02d", "KeyProfileDeviceName", i, j), data.profile.emails.get(i).devices.get(j).deviceName);
                editor.putBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent", i, j), data.profile.emails.get(i).devices.get(j).caseSent);
            }
        }
        editor.putString("KeyPrismQSGURL", data.prismQSGURL);
        editor.putString("KeyPrismQSGURLSaved", data.prismQSGURLSaved);
        editor.putString("KeyPrismQSGURLSize", data.prismQSGURLSize);
        editor.putString("KeyPrismManualURL", data.prismManualURL);
        editor.putString("KeyPrismManualURLSaved", data.prismManualURLSaved);
        editor.putString("KeyPrismManualURLSize", data.prismManualURLSize);
        editor.putBoolean("KeyPrismSettingTimeAuto", data.timeSetAuto);
        if (!data.lastConnectedBluetoothDevice.isEmpty()) {
            editor.putString("KeyLastConnectedBluetoothDeviceAddress", data.lastConnectedBluetoothDevice.deviceBDAddress);
            editor.putString("KeyLastConnectedBluetoothDeviceName", data.lastConnectedBluetoothDevice.deviceName);
        }
        for (int i = 0; i < data.versionLatest.length; i++) {
            editor.putInt(String.format("%s%02d", "KeyPrismVersionLatest", i), data.versionLatest[i]);
        }
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume. onPause unregisters it and sets it to null,
        // so the two calls must stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    newQSGWarningDisplayed = false;
                    newManualWarningDisplayed = false;
                    // Slot 0 holds the current XML version. readXMLs returns the index of the slot
                    // to keep, so a result of 0 means the version is unchanged and nothing is
                    // saved.
                    int[] versions = {data.versionXML, 0, 0};
                    int result = readXMLs(versions);
                    data.versionXML = versions[result];
                    if (result != 0) {
                        savePreferences();
                    }
                    if (mode == 1 || mode == 2) {
                        setCurrentPage();
                        ((SenaPrismArrayAdapterSlideMenuMenus)lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The first CONNECTIVITY_ACTION this activity receives is dropped, because
                    // registering for this sticky broadcast delivers the current state at once.
                    // The flag is never reset, so later registrations are not skipped.
                    if (!connectivityActionReceived) {
                        connectivityActionReceived = true;
                        return;
                    }
                    if (networkConnected()) {
                        networkWarningDisplayed = false;
                        int[] versions = {data.versionXML, 0, 0};
                        int result = readXMLs(versions);
                        data.versionXML = versions[result];
                        if (result != 0) {
                            savePreferences();
                        }
                        if (mode == 1 || mode == 2) {
                            setCurrentPage();
                            ((SenaPrismArrayAdapterSlideMenuMenus)lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                        }
                    } else {
                        if (mode == 1 || mode == 2) {
                            setCurrentPage();
                            ((SenaPrismArrayAdapterSlideMenuMenus) lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        // One receiver is registered under two filters. A single unregisterReceiver in onPause
        // removes both.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both flags are reset here for the delayed check posted in onUserLeaveHint.
        userLeaveHinted = false;
        activityStarted = false;
        if (getBluetoothStatus() != 8 &&
                getBluetoothStatus() != 1) {
            showProgressBar(2, getResources().getString(R.string.progress_bar_description_connecting_device));
            if (!connectingToBluetoothDevice) {
                initializeAsDeviceNotSelected();
                // On a successful start the progress bar stays visible and the method returns. On
                // failure the state is reset again, the warning page is shown and the bar is
                // hidden.
                if (connectToBluetoothDevice(true)) {
                    return;
                }
                initializeAsDeviceNotSelected();
                moveToWarningPage();
                hideProgressBar();
            }
        }
    }

    @Override
    protected void onPause() {
        // Bluetooth is stopped on pause only when the screen is off. A normal switch away keeps
        // the link.
        PowerManager manager = (PowerManager)getSystemService(POWER_SERVICE);
        if ( !manager.isScreenOn()  ) {
            stopBluetooth();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        savePreferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Bluetooth and both worker threads are stopped before the activity goes away.
        stopBluetooth();
        if (threadRegisterProfile != null) {
            threadRegisterProfile.cancel();
            threadRegisterProfile = null;
        }
        if (threadDownload != null) {
            stopThreadDownload();
        }
        super.onDestroy();
    }

    private void menuLeftSlideAnimationToggle() {
        int timeDurationForAnimation;

        if (!isSlideMenuExpanded) {
            setSlideMenuExpanded(true);

            // The duration scales with the distance left to travel. From 0 it is 250 ms, and from
            // 0.375 it is 250 × 0.375 / 0.75 = 125 ms.
            timeDurationForAnimation = (int) (SBDA_SLIDE_MENU_DURATION * (SBDA_SLIDE_MENU_RATIO - slidePosition) / SBDA_SLIDE_MENU_RATIO);

            new OpenAnimation(llMain, slideMenuWidth, timeDurationForAnimation, mainWidth, Animation.RELATIVE_TO_SELF, slidePosition, Animation.RELATIVE_TO_SELF, SBDA_SLIDE_MENU_RATIO, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            // Both positions are set to fully open, so a later close takes the full duration.
            slidePosition = SBDA_SLIDE_MENU_RATIO;
            currentSlidePosition = slidePosition;
        } else {
            setSlideMenuExpanded(false);
            // The duration scales with the current opening. From 0.75 it is 250 ms, and from 0.3
            // it is 100 ms.
            timeDurationForAnimation = (int) (SBDA_SLIDE_MENU_DURATION * slidePosition / SBDA_SLIDE_MENU_RATIO);
            new CloseAnimation(llMain, slideMenuWidth, timeDurationForAnimation, Animation.RELATIVE_TO_SELF, SBDA_SLIDE_MENU_RATIO, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    0.0f);
            currentSlidePosition = 0;
            slidePosition = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection is retried whatever resultCode is returned.
        if (requestCode == 1001) {
            tryToConnectToBluetoothDevice();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        userLeaveHinted = true;
        // Cleared so that the next onResume tries to connect again.
        connectingToBluetoothDevice = false;
        // After 10 ms, if activityStarted was set in the meantime, only that flag is cleared and
        // Bluetooth stays up. Otherwise Bluetooth is stopped. The Handler posts to the thread that
        // called this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userLeaveHinted) {
                    userLeaveHinted = false;
                    if (!activityStarted) {
                        stopBluetooth();
                    } else {
                        activityStarted = false;
                    }
                }
            }
        }, 10);
        super.onUserLeaveHint();
    }

    public void openProfileRegistrationDialog() {}

    public void composePreviewPage() {}

    public void composeCameraModeVideoPage() {}

    public void composeCameraModeSingleShotPage() {}

    public void composeCameraModeBurstShotPage() {}

    public void composeCameraModeTimelapsePage() {}

    public void composeSettingPage() {}

    public void composeMyDevicePage() {}

    public class ThreadConnect extends Thread {
        /**
         * Both timeouts are in milliseconds. The scan timeout is longer.
         */
        public static final int BLUETOOTH_COMMAND_TIMEOUT = 5000;
        public static final int BLUETOOTH_COMMAND_TIMEOUT_SCAN = 35000;
        public static final int BLUETOOTH_COMMAND_RESULT_NONE = -1;
        public static final int BLUETOOTH_COMMAND_RESULT_OK = 0;
        public static final int BLUETOOTH_COMMAND_RESULT_ERROR = 1;

        private BluetoothSocket m_socket;
        private InputStream m_input_stream;
        private OutputStream m_output_stream;
        public int m_status;
        public int m_statusNext;
        public int m_lastSettingCommand;
        public int m_result;
        private ArrayList<String> m_str_commands;

        /**
         * An IOException is ignored, so either stream field may be left null.
         */
        public ThreadConnect(BluetoothSocket socket) {
	        m_socket = socket;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = m_socket.getInputStream();
                out = m_socket.getOutputStream();
            } catch (IOException e) {
            }
            m_input_stream = in;
            m_output_stream = out;
            m_status = 0;
            m_statusNext = 0;
            m_str_commands = new ArrayList<>();
        }

    }

    /**
     * This is a watchdog. After m_timeout ms it reports an error to threadConnect, unless it was
     * cancelled or has been replaced.
     */
    private class ThreadInputStreamCheck extends Thread {

        private boolean cancelled;
        private int m_timeout;

        public ThreadInputStreamCheck(int timeout) {
            m_timeout = timeout;
            cancelled = false;
        }

        /**
         * The default of 5000 ms equals BLUETOOTH_COMMAND_TIMEOUT.
         */
        public ThreadInputStreamCheck() {
            this(5000);
        }

        public void run() {
            cancelled = false;
            try {
                sleep(m_timeout);
                // The result is reported only if this instance is still the current checker, so a
                // replaced watchdog stays silent.
                if (threadConnect != null && this.equals(threadInputStreamCheck)) {
                    if (!cancelled) {
                        threadConnect.setResult(ThreadConnect.BLUETOOTH_COMMAND_RESULT_ERROR, true);
                    }
                }
            } catch (Exception e) { }
            // The shared field is cleared only if it still points here, so a newer watchdog is not
            // dropped.
            if (this.equals(threadInputStreamCheck)) {
                threadInputStreamCheck = null;
            }
        }

        /**
         * interrupt() wakes sleep() early. The resulting InterruptedException is swallowed, and
         * the flag stops any report.
         */
        public void cancel() {
            cancelled = true;
            interrupt();
        }

    }

}
