package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import java.util.UUID;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {
    BluetoothAdapter bluetoothAdapter;
    Handler handler;
    /**
     * Blank final: every constructor must assign each HANDLER_* value exactly once, or the class
     * will not compile.
     */
    private final int HANDLER_BLUETOOTH_STATUS_CHANGE;
    private final int HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE;
    private final int HANDLER_COMMAND_RESULT;
    private final int HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES;
    private final int HANDLER_HIDE_PROGRESS_BAR;
    private final int HANDLER_REFRESH_PROFILE_DIALOG_PAGE;
    private final int HANDLER_PROFILE_REGISTRATION_DIALOG;
    private final int HANDLER_DOWNLOAD_SUCCEEDED;
    private final int HANDLER_DOWNLOAD_FAILED;
    private final int HANDLER_DOWNLOAD_CANCELLED;
    ThreadMaster threadMaster;
    ThreadConnect threadConnect;
    /**
     * Values for downloadType.
     */
    static final int DOWNLOAD_TYPE_QUICK_START_GUIDE = 0;
    static final int DOWNLOAD_TYPE_MANUAL = 1;
    int downloadType;
    boolean downloadThenOpen;
    ThreadDownload threadDownload;
    int mode;
    int modeCameraMode;
    /**
     * Fills slot 8 of the BLUETOOTH_CONNECTED_* status codes below, which otherwise run from 0 to
     * 14.
     */
    static final int BLUETOOTH_CONNECTED_PAPP_CAM_MODE_READ = 8;

    boolean activityStarted;

    boolean isSlideMenuExpanded;
    private DisplayMetrics metrics;
    private int mainWidth;
    private int slideMenuWidth;

    private FrameLayout flMain;
    private LinearLayout llMain;
    private LinearLayout llSlideMenu;
    private FrameLayout.LayoutParams slideMenuLayoutPrams;
    private float slidePosition;
    private float currentSlidePosition;
    /**
     * Slide animation length in milliseconds.
     */
    static float SBDA_SLIDE_MENU_DURATION = 250; //anim time out
    static float SBDA_SLIDE_MENU_RATIO = 0.75F;

    /**
     * Posts message 8 to handler once a second until it is cancelled or interrupted.
     */
    public class ThreadSetCurrentPageTitleImages extends Thread {
        boolean cancelled = false;
        int count = 0;

        public ThreadSetCurrentPageTitleImages() {
            cancelled = false;
            count = 0;
        }

        @Override
        public void run() {
            while (!cancelled) {
                // Drop any still-pending message 8 first, so at most one is ever queued even if
                // the handler falls behind.
                if (handler.hasMessages(8)) {
                    handler.removeMessages(8);
                }
                Message msg = handler.obtainMessage();
                // The literal 8 must match the case the handler uses for this message. Other
                // constants in this class also equal 8, but the handler sees only the number.
                msg.what = 8;
                handler.sendMessage(msg);
                try {
                    sleep(1000);
                } catch (Exception e) {
                    // An interrupt during sleep ends the loop, just as cancel() does.
                    break;
                }
            }
        }
        public void cancel() {
            this.cancelled = true;
        }
        public void setCount(int count) {this.count = count;}
        public int getCount() {return count;}
    }
    ThreadSetCurrentPageTitleImages threadSetCurrentPageTitleImages;

    /**
     * The same blank-final rule as the HANDLER_* fields above applies here.
     */
    private final int HANDLER_SETTING_CHANGED; // handler for setting changed
    private final int HANDLER_MOVE_TO_MY_DEVICE_PAGE; // handler for move to my device page
    private final int HANDLER_CHANGE_CAMERA_MODE; // handler for change camera mode

    private final int HANDLER_DO_MASTER_AGAIN; // handler to do master again.

    /**
     * Sources an index XML can come from, numbered 0 to 2.
     */
    static final int INDEX_XML_FROM_SETTINGS = 0;
    static final int INDEX_XML_FROM_ASSETS = 1;
    static final int INDEX_XML_FROM_WEB = 2;

    static final int SBDA_MODE_INTRO = 0;
    static final int SBDA_MODE_WARNING = 1;
    static final int SBDA_MODE_MY_DEVICE = 2;
    static final int SBDA_MODE_PREVIEW = 3;
    /**
     * Page modes jump from 3 to 9. The SBDA_MODE_CAMERA_MODE_* values below occupy 5 to 8, so a
     * new page mode should avoid that range.
     */
    static final int SBDA_MODE_SETTING = 9;
    static final int SBDA_MODE_QUICK_START_GUIDE = 10;
    static final int SBDA_MODE_MANUAL = 11;

    /**
     * Values for modeCameraMode.
     */
    static final int MODE_CAMERA_MODE_OPERATION = 0;
    static final int MODE_CAMERA_MODE_SETTING = 1;

    static final int SBDA_MODE_CAMERA_MODE_VIDEO = 5;
    static final int SBDA_MODE_CAMERA_MODE_SINGLE_SHOT = 6;
    static final int SBDA_MODE_CAMERA_MODE_BURST_SHOT = 7;
    static final int SBDA_MODE_CAMERA_MODE_TIMELAPSE = 8;

    /**
     * Request code for the Bluetooth settings sub-activity. The result handling must compare
     * against this same value.
     */
    static final int SUBACTIVITY_BLUETOOTH_SETTING = 1001;

    SenaPrismData data;

    boolean userLeaveHinted;

    RelativeLayout rlIntroPage;
    LinearLayout llWarningPage;
    RelativeLayout rlProgressBar;
    LinearLayout llPDFViewPage;
    LinearLayout llMyDevicePage;
    LinearLayout llPreviewPage;
    LinearLayout llSettingPage;
    ScrollView svSetting;

    SenaPrismScrollViewGroup scrollViewGroup;
    /**
     * Page indices inside scrollViewGroup, in scroll order. Going by their names, the setting page
     * and the video page each appear twice, at index 0 and index 6, once at either end.
     */
    static final int SCROLL_VIEW_PAGE_SETTING_BEFORE_CAMERA_MODE_VIDEO = 0;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO = 1;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_SINGLE_SHOT = 2;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_BURST_SHOT = 3;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_TIMELAPSE = 4;
    static final int SCROLL_VIEW_PAGE_SETTING = 5;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO_AFTER_SETTING = 6;
    /**
     * Must stay one more than the highest index above.
     */
    static final int SCROLL_VIEW_PAGE_COUNT = 7;

    /**
     * 1024 * 20 = 20480 bytes for the initial preview buffer. The enlarge size is 1024 * 5 = 5120
     * bytes.
     */
    static final int PREVIEW_IMAGE_INIT_SIZE = 1024 * 20;
    static final int PREVIEW_IMAGE_ENLARGE_SIZE = 1024 * 5;
    byte[] previewImageData;
    int previewImageDataSize;
    int previewImageDataRealSize;

    /**
     * Renaming a key string detaches any value already saved under the old name.
     */
    static final String KEY_SHOW_PROFILE_DIALOG = "KeyShowProfileDialog";
    boolean showProfileDialog;
    static final String KEY_SHOW_PRISM_OPERATION = "KeyShowPrismOperation";
    boolean showPrismOperation;

    /**
     * Storage codes start at 1, so 0 matches neither.
     */
    static final int STORAGE_INTERNAL = 1;
    static final int STORAGE_EXTERNAL = 2;

    boolean networkWarningDisplayed;
    boolean newQSGWarningDisplayed;
    boolean newManualWarningDisplayed;

    // ***************************************
    // UUID specifies protocol for Bluetooth communication.
    // Bluetooth protocol providing a serial interface achieves using SPP in RFCOMM.
    //***************************************
    static private UUID m_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // receive status of bluetooth connection
    static final int BLUETOOTH_CONNECTED = 0;
    static final int BLUETOOTH_CONNECTED_BT_SETTING_INIT_REQ = 1; // receive status of device connection or init request
    static final int BLUETOOTH_CONNECTED_BT_IMAGE_RX_REQ = 2; // receive status of image create
    static final int BLUETOOTH_CONNECTED_BT_SETTING_RECORDING = 3; // receive status of setting recording changed
    static final int BLUETOOTH_CONNECTED_BT_SETTING_BLUETOOTH = 4; // receive status of BT setup changed
    static final int BLUETOOTH_CONNECTED_BT_SETTING_DEVICE = 5; // receive status of DEVICE setup changed
    static final int BLUETOOTH_CONNECTED_BT_SETTING_DATE = 6; // receive status of DATE setup changed
    static final int BLUETOOTH_CONNECTED_BT_MOVE_TO_TOP_MENU = 7; // receive status of need to move top menu

    static final int BLUETOOTH_CONNECTED_PAPP_CAM_RECORDING_READ = 9;
    static final int BLUETOOTH_CONNECTED_PAPP_CAM_VERSION_READ = 10;
    static final int BLUETOOTH_CONNECTED_USER_NEXT = 11;
    static final int BLUETOOTH_CONNECTED_USER_PREV = 12;
    static final int BLUETOOTH_CONNECTED_USER_SET = 13;
    static final int BLUETOOTH_CONNECTED_USER_SHOT = 14;

    // constant variable setting with the camera
    static final String BT_CANCEL_PAIRING = "BT_CANCEL_PAIRING";
    static final String BT_APP_PAIRING = "BT_APP_PAIRING";
    static final String BT_PAIRING = "BT_PAIRING";
    static final String DELETE_ALL_PAIRING = "DELETE_ALL_PAIRING";
    static final String FACTORY_RESET = "FACTORY_RESET";
    static final String BT_BLUETOOTH_ON = "BT_BLUETOOTH_ON";
    static final String BT_BLUETOOTH_OFF = "BT_BLUETOOTH_OFF";
    /**
     * The trailing tab is part of the constant, so a match needs a tab after the keyword.
     * Constants without one, such as BT_PAIRING, carry no tab.
     */
    static final String BT_HELLO_IND = "BT_HELLO_IND\t";

    // Camera-App command
    static final String CAM_IMAGE_TX_COMPLETE = "CAM_IMAGE_TX_COMPLETE";
    /**
     * The same text as CAM_IMAGE_TX_COMPLETE plus a NUL character, kept as a separate constant for
     * that form of the message.
     */
    static final String CAM_IMAGE_TX_COMPLETE_WITH_NULL = "CAM_IMAGE_TX_COMPLETE\0";
    static final String HIGH_TEMP_IND = "HIGH_TEMP_IND";
    static final String LOW_BATT_IND = "LOW_BATT_IND";
    static final String MEM_FULL_IND = "MEM_FULL_IND";
    static final String SHUT_DOWN_IND = "SHUT_DOWN_IND";

    // Capturing
    static final String STILL_SHOT_IND = "STILL_SHOT_IND";
    static final String START_RECORDING_IND = "START_RECORDING_IND";
    static final String STOP_RECORDING_IND = "STOP_RECORDING_IND";
    static final String START_TIME_LAPSE_IND = "START_TIME_LAPSE_IND";
    static final String STOP_TIME_LAPSE_IND = "STOP_TIME_LAPSE_IND";
    static final String SINGLE_SHOT_IND = "SINGLE_SHOT_IND";
    static final String BURST_SHOT_IND = "BURST_SHOT_IND";
    /**
     * Ends with a tab, like BT_HELLO_IND, unlike the other capture indications in this group.
     */
    static final String MODE_CHANGE_IND = "MODE_CHANGE_IND\t";

    // Semi Auto Setting
    static final String UHDV_CONFIG = "UHDV_CONFIG\t";
    static final String CAM_MODE_STATUS = "CAM_MODE_STATUS\t";
    static final String CAM_RECORDING_STATUS = "CAM_RECORDING_STATUS\t";
    static final String CAM_SETTING_RECORDING = "CAM_SETTING_RECORDING\t";
    static final String CAM_SETTING_BLUETOOTH = "CAM_SETTING_BLUETOOTH\t";
    static final String CAM_SETTING_DEVICE = "CAM_SETTING_DEVICE\t";
    static final String CAM_SETTING_DATE = "CAM_SETTING_DATE\t";
    static final String CAM_VERSION = "CAM_VERSION\t";
    static final String AUTO_INT_CONFIG = "AUTO_INT_CONFIG\t";
    static final String MESSAGE_OK = "OK";
    static final String MESSAGE_ERROR = "ERROR";
    /**
     * ERROR with a trailing tab, distinct from the bare MESSAGE_ERROR.
     */
    static final String MESSAGE_ERROR_TAB = "ERROR\t";

    // Manual Setting
    static final String INT_MIC_ROUTE = "INT_MIC_ROUTE";
    static final String EXT_MIC_ROUTE = "EXT_MIC_ROUTE";
    static final String AUDIO_IN_ROUTE = "AUDIO_IN_ROUTE";
    static final String AUDIO_OUT_ROUTE = "AUDIO_OUT_ROUTE";
    static final String INT_MIC_GAIN = "INT_MIC_GAIN\t";
    static final String BT_MIC_GAIN = "BT_MIC_GAIN\t";
    static final String SIDETONE_CONFIG = "SIDETONE_CONFIG\t";

    ThreadInputStreamCheck threadInputStreamCheck;

    /**
     * One-shot watchdog. After m_timeout milliseconds it reports result 1 to threadConnect, unless
     * it was cancelled or replaced in threadInputStreamCheck by a newer check in the meantime.
     */
    private class ThreadInputStreamCheck extends Thread {
        private int m_timeout;
        private boolean cancelled;

        public ThreadInputStreamCheck(int timeout) {
            m_timeout = timeout;
            cancelled = false;
        }
        /**
         * The default timeout is 5000 ms.
         */
        public ThreadInputStreamCheck() {
            this(5000);
        }
        @Override
        public void run() {
            cancelled = false;
            // The do/while(false) runs the body exactly once. Any exception is swallowed and skips
            // the report, including the interrupt that cancel() raises during sleep.
            do {
                try {
                    sleep(m_timeout);
                    if (threadConnect != null) {
                        // Thread does not override equals, so this is an identity test. Only the
                        // check currently stored in the field may report.
                        if (equals(threadInputStreamCheck)) {
                            if (!cancelled) {
                                threadConnect.setResult(1, true);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } while (false);
            // Clear the field only if it still points at this thread, so a newer check started in
            // the meantime is not dropped.
            if (equals(threadInputStreamCheck)) {
                threadInputStreamCheck = null;
            }
        }
        /**
         * The flag covers a cancel that arrives after sleep has already returned, when the
         * interrupt alone would come too late.
         */
        public void cancel() {
            cancelled = true;
            interrupt();
        }
    }

    /* ******************************************************************************************* */
    /* main layout */
    /* ******************************************************************************************* */
    String errorMessage;

    /* ******************************************************************************************* */
    /* mydevice page */
    /* ******************************************************************************************* */
    ImageView ivMyDeviceCameraMode;
    ImageView ivMyDeviceSlideMenu;
    ImageView ivMyDeviceIndicator;
    TextView tvMyDeviceTitle;
    ImageView ivMyDevicePrismSetting;
    ImageView ivMyDeviceManual;
    ImageView ivMyDeviceManualNew;
    ImageView ivMyDeviceQuickStartGuide;
    ImageView ivMyDeviceQuickStartGuideNew;
    TextView tvMyDeviceCurrentVersion;
    TextView tvMyDeviceLatestVersion;
    Button btMyDeviceForMoreInformation;

    /* ******************************************************************************************* */
    /* preview page */
    /* ******************************************************************************************* */
    ImageView ivPreviewSlideMenu;
    ImageView ivPreviewIndicator;
    ImageView ivPreviewBack;
    ImageView ivPreview;
    Button btPreviewShot;

    /* ******************************************************************************************* */
    //camera mode page
    /* ******************************************************************************************* */
    ImageView ivCameraModeVideoUp;
    ImageView ivCameraModeVideoIndicator;
    ImageView ivCameraModeVideoDown;
    ImageView ivCameraModeVideoSlideMenu;
    LinearLayout llCameraModeVideoPage;
    ImageView ivCameraModeVideoOperationSet;
    TextView tvCameraModeVideoOperationCountVideo;
    TextView tvCameraModeVideoOperationVerticalMargin;
    TextView tvCameraModeVideoOperationCountStillShot;
    ImageView ivCameraModeVideoOperationShot;
    LinearLayout llCameraModeVideoOperation;
    Button btCameraModeVideoOperation;
    LinearLayout llCameraModeVideoSetting;
    Button btCameraModeVideoFOV;
    Button btCameraModeVideoResolution;
    TextView tvCameraModeVideoSettingVerticalMargin;
    ImageView ivCameraModeVideoBack;
    Button btCameraModeVideoSetting;

    ImageView ivCameraModeSingleShotUp;
    ImageView ivCameraModeSingleShotIndicator;
    ImageView ivCameraModeSingleShotDown;
    ImageView ivCameraModeSingleShotSlideMenu;
    LinearLayout llCameraModeSingleShotPage;
    TextView tvCameraModeSingleShotOperationCountSingleShot;
    TextView tvCameraModeSingleShotOperationVerticalMargin;
    ImageView ivCameraModeSingleShotOperationShot;
    RelativeLayout rlCameraModeSingleShotOperation;
    Button btCameraModeSingleShotOperation;
    LinearLayout llCameraModeSingleShotSetting;
    Button btCameraModeSingleShotResolution;
    TextView tvCameraModeSingleShotSettingVerticalMargin;
    ImageView ivCameraModeSingleShotBack;
    Button btCameraModeSingleShotSetting;

    ImageView ivCameraModeBurstShotUp;
    ImageView ivCameraModeBurstShotIndicator;
    ImageView ivCameraModeBurstShotDown;
    ImageView ivCameraModeBurstShotSlideMenu;
    LinearLayout llCameraModeBurstShotPage;
    TextView tvCameraModeBurstShotOperationCountBurstShot;
    TextView tvCameraModeBurstShotOperationVerticalMargin;
    ImageView ivCameraModeBurstShotOperationShot;
    RelativeLayout rlCameraModeBurstShotOperation;
    Button btCameraModeBurstShotOperation;
    LinearLayout llCameraModeBurstShotSetting;
    Button btCameraModeBurstShotResolution;
    Button btCameraModeBurstShotFPS;
    TextView tvCameraModeBurstShotSettingVerticalMargin;
    ImageView ivCameraModeBurstShotBack;
    Button btCameraModeBurstShotSetting;

    ImageView ivCameraModeTimelapseUp;
    ImageView ivCameraModeTimelapseIndicator;
    ImageView ivCameraModeTimelapseDown;
    ImageView ivCameraModeTimelapseSlideMenu;
    LinearLayout llCameraModeTimelapsePage;
    ImageView ivCameraModeTimelapseOperationSet;
    TextView tvCameraModeTimelapseOperationCountTimelapse;
    TextView tvCameraModeTimelapseOperationVerticalMargin;
    RelativeLayout rlCameraModeTimelapseOperation;
    Button btCameraModeTimelapseOperation;
    LinearLayout llCameraModeTimelapseSetting;
    Button btCameraModeTimelapseInterval;
    Button btCameraModeTimelapseResolution;
    Button btCameraModeTimelapseFormat;
    TextView tvCameraModeTimelapseSettingVerticalMargin;
    ImageView ivCameraModeTimelapseBack;
    Button btCameraModeTimelapseSetting;

    /* ******************************************************************************************* */
    /* main setting page */
    /* ******************************************************************************************* */
    //setting page
    ImageView ivSettingSlideMenu;
    ImageView ivSettingIndicator;
    ImageView ivSettingBack;
    ImageView ivSettingUp;
    ImageView ivSettingDown;
    TextView tvSettingProfile;
    TextView tvSettingProfileValue;
    LinearLayout llSettingItems;
    //setting items in
    TextView tvSettingSingleShotResolution;
    Button btSettingSingleShotResolution;
    TextView tvSettingBurstShotFPS;
    Button btSettingBurstShotFPS;
    TextView tvSettingBurstShotResolutionData;
    TextView tvSettingTimelapseInterval;
    Button btSettingTimelapseInterval;
    TextView tvSettingTimelapseResolution;
    Button btSettingTimelapseResolution;
    TextView tvSettingTimelapseFormat;
    Button btSettingTimelapseFormat;
    TextView tvSettingTimelapseResolutionData;
    TextView tvSettingVideoFOV;
    Button btSettingVideoFOV;
    TextView tvSettingVideoResolution;
    Button btSettingVideoResolution;
    TextView tvSettingBluetoothMicGain;
    Button btSettingBluetoothMicGain;
    TextView tvSettingInternalMicGain;
    Button btSettingInternalMicGain;
    TextView tvSettingSidetone;
    Button btSettingSidetone;
    TextView tvSettingUhdVoice;
    Button btSettingUhdVoice;
    TextView tvSettingAutoInternalMic;
    Button btSettingAutoInternalMic;
    TextView tvSettingDateCaption;
    Button btSettingDateCaption;
    TextView tvSettingUpsideDown;
    Button btSettingUpsideDown;
    Button btSettingAutoSync;
    TextView tvSettingAutoPowerOff;
    Button btSettingAutoPowerOff;
    TextView tvSettingLed;
    Button btSettingLed;
    TextView tvSettingBeep;
    Button btSettingBeep;
    TextView tvSettingTime;
    Button btSettingTime;
    EditText etSettingTimeManualHour;
    TextView tvSettingTimeManualDivider;
    EditText etSettingTimeManualMinute;
    EditText etSettingTimeManualYear;
    EditText etSettingTimeManualMonth;
    EditText etSettingTimeManualDate;
    LinearLayout llSettingTimeManual;
    boolean settingTimeManualFolded;

    /* ******************************************************************************************* */
    /* pdf view page */
    /* ******************************************************************************************* */
    PDFView pvPDFView;
    LinearLayout llPDFViewTitle;
    ImageView ivPDFViewBack;
    TextView tvPDFViewTitle;

    /* ******************************************************************************************* */
    /* warning dialog page */
    /* ******************************************************************************************* */
    TextView tvWarningTitle;
    ImageView ivWarningBluetoothSetting;
    ImageView ivWarningPrismSettingDisabled;
    ImageView ivWarningManual;
    ImageView ivWarningManualNew;
    ImageView ivWarningQuickStartGuide;
    ImageView ivWarningQuickStartGuideNew;

    Button btWarningBluetoothConnectionGuide;

    /* ******************************************************************************************* */
    /* main progressbar */
    /* ******************************************************************************************* */
    TextView tvProgressBar;
    LinearLayout llProgressBarCancelDownloading;
    Button btProgressBarCancelDownloading;

    /* ******************************************************************************************* */
    /* SlideMenu */
    /* ******************************************************************************************* */
    ListView lvSlideMenuDevices;
    ListView lvSlideMenuMenus;

    BroadcastReceiver broadcastReceiver;
    boolean connectivityActionReceived;

    boolean connectingToBluetoothDevice;
    ThreadRegisterProfile threadRegisterProfile;

    int callSetTimeAutoCount;
}
