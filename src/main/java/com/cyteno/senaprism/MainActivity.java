/*
 * Runs the whole app from one activity. It restores preferences, reads a version XML from the
 * assets and the web, connects to a bonded camera over an RFCOMM socket, and shows one page at a
 * time according to mode. ThreadMaster opens the socket and hands it to ThreadConnect, which sends
 * one text command per write, parses NUL-separated replies into the shared data object and reports
 * its state in m_status and m_result through posts to handler. handler runs on the UI thread,
 * reads those fields and redraws the current page, changes pages or opens dialogs.
 * ThreadInputStreamCheck fails a command that gets no reply in time, and ThreadRegisterProfile and
 * ThreadDownload do the HTTP work and report back through the same handler.
 */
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
import android.widget.Toast;
import java.io.File;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import android.view.Window;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.animation.Animation;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

/**
 * Holds every page of the UI. All pages are added in code to flMain, either directly or inside
 * scrollViewGroup. scrollViewGroup reports the start and end of a scroll back to this class
 * through the two listener interfaces. It also draws the four camera-mode pages (video, single
 * shot, burst shot, timelapse), each with an operation panel and a setting panel, and opens all
 * setting, warning and download dialogs.
 */
public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {
    /**
     * Set by doMaster and cleared by stopBluetooth or by the thread's own closeMaster. A new
     * attempt overwrites it, so it always names the newest connect attempt.
     */
    ThreadMaster threadMaster;
    /**
     * The live connection, or null while none is up. ThreadConnect.run sets it to null itself when
     * the socket fails. Many click handlers and dialogs call write on it directly, so they depend
     * on a connection being present.
     */
    ThreadConnect threadConnect;
    /**
     * Chosen by the two download dialogs and kept in downloadType. The download result cases in
     * handler use it to pick the quick start guide or the manual file names and URL fields.
     */
    static final int DOWNLOAD_TYPE_QUICK_START_GUIDE = 0;
    static final int DOWNLOAD_TYPE_MANUAL = 1;
    /**
     * Written by ThreadDownload.setDownloadData before the thread starts. Read by the download
     * result cases in handler, which copy it into a local and then reset it through
     * initializeDownloadData.
     */
    int downloadType;
    /**
     * When true, a finished, failed or cancelled download ends by opening whatever PDF file of
     * that type is on disk at that point.
     */
    boolean downloadThenOpen;
    /**
     * Only one download runs at a time: startThreadDownload does nothing while this is set. The
     * thread clears it when it ends, and stopThreadDownload clears it at once.
     */
    ThreadDownload threadDownload;
    /**
     * The BLUETOOTH_CONNECTED_ numbers from 1 to 14 are the same values as the ThreadConnect
     * STATUS_ codes, e.g. 8 here and STATUS_PAPP_CAM_MODE_READ are both 8.
     */
    static final int BLUETOOTH_CONNECTED_PAPP_CAM_MODE_READ = 8;
    /**
     * Filled once in initSlideMenu, only to read the screen width.
     */
    private DisplayMetrics metrics;
    /**
     * Full screen width in pixels. The slide menu is SBDA_SLIDE_MENU_RATIO of it, so a 1080 px
     * wide screen gives an 810 px menu.
     */
    private int mainWidth;
    /**
     * Width of the slide menu panel. It is also the divisor that turns a drag distance into a
     * slide fraction in llMain's touch listener.
     */
    private int slideMenuWidth;

    private FrameLayout flMain;
    private LinearLayout llMain;
    private LinearLayout llSlideMenu;
    private FrameLayout.LayoutParams slideMenuLayoutPrams;
    /**
     * Slide fraction where the last animation left llMain: 0 when closed and SBDA_SLIDE_MENU_RATIO
     * when fully open. It is the start point of the next animation and scales the close time.
     */
    private float slidePosition;
    /**
     * Running slide fraction during a drag, clamped to 0..SBDA_SLIDE_MENU_RATIO and copied into
     * slidePosition after each move.
     */
    private float currentSlidePosition;
    /**
     * Milliseconds for a full open or close. Partial moves scale it by the distance left, so
     * closing from 0.375 takes 250 × 0.375 / 0.75 = 125 ms.
     */
    static float SBDA_SLIDE_MENU_DURATION = 250;
    /**
     * Ticker thread that makes the warning indicator blink; see setCurrentPageTitleImages for how
     * its count is used.
     */
    ThreadSetCurrentPageTitleImages threadSetCurrentPageTitleImages;

    /**
     * Slot indices of the three-entry version array shared by readXMLs and readXML: slot 0 holds
     * the stored XML version, slot 1 the date read from the asset file and slot 2 the date read
     * from the web file.
     */
    static final int INDEX_XML_FROM_SETTINGS = 0;
    static final int INDEX_XML_FROM_ASSETS = 1;
    static final int INDEX_XML_FROM_WEB = 2;

    /**
     * Values of mode. setCurrentPage redraws, and switchMode shows, the page that belongs to the
     * current value.
     */
    static final int SBDA_MODE_INTRO = 0;
    static final int SBDA_MODE_WARNING = 1;
    static final int SBDA_MODE_MY_DEVICE = 2;
    static final int SBDA_MODE_PREVIEW = 3;
    static final int SBDA_MODE_SETTING = 9;
    static final int SBDA_MODE_QUICK_START_GUIDE = 10;
    static final int SBDA_MODE_MANUAL = 11;

    /**
     * Values of modeCameraMode: 0 shows a camera page's operation panel, 1 its setting panel. The
     * click handlers set the field with the literals 0 and 1.
     */
    static final int MODE_CAMERA_MODE_OPERATION = 0;
    static final int MODE_CAMERA_MODE_SETTING = 1;

    /**
     * Modes of the four camera pages. switchMode shows them by scrolling the pager, not by
     * changing the visibility of a separate page.
     */
    static final int SBDA_MODE_CAMERA_MODE_VIDEO = 5;
    static final int SBDA_MODE_CAMERA_MODE_SINGLE_SHOT = 6;
    static final int SBDA_MODE_CAMERA_MODE_BURST_SHOT = 7;
    static final int SBDA_MODE_CAMERA_MODE_TIMELAPSE = 8;

    /**
     * Request code for the Bluetooth settings screen; onActivityResult retries the connection when
     * this code returns.
     */
    static final int SUBACTIVITY_BLUETOOTH_SETTING = 1001;

    /**
     * Shared state written by the connection thread and read on the UI thread. It is created in
     * readData, so it is null before onCreate reaches that call.
     */
    SenaPrismData data;

    RelativeLayout rlIntroPage;
    LinearLayout llWarningPage;
    RelativeLayout rlProgressBar;
    LinearLayout llPDFViewPage;
    LinearLayout llMyDevicePage;
    LinearLayout llPreviewPage;
    LinearLayout llSettingPage;
    /**
     * Scrolled back to the top each time moveToSettingPage opens the setting page.
     */
    ScrollView svSetting;

    /**
     * Horizontal pager holding the camera mode pages. Its page indices are the SCROLL_VIEW_PAGE_
     * values below, filled in onCreate, and it calls beginScroll and endScroll on this activity.
     */
    SenaPrismScrollViewGroup scrollViewGroup;
    /**
     * Page 0 and page 6 are extra setting and video pages, placed before the video page and after
     * the setting page. endScroll maps them to the setting and video modes like the main copies.
     */
    static final int SCROLL_VIEW_PAGE_SETTING_BEFORE_CAMERA_MODE_VIDEO = 0;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO = 1;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_SINGLE_SHOT = 2;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_BURST_SHOT = 3;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_TIMELAPSE = 4;
    static final int SCROLL_VIEW_PAGE_SETTING = 5;
    static final int SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO_AFTER_SETTING = 6;
    static final int SCROLL_VIEW_PAGE_COUNT = 7;

    /**
     * The preview buffer starts at 20480 bytes. ThreadConnect grows it by 5120 bytes, written
     * there as a literal, whenever the next chunk would not fit.
     */
    static final int PREVIEW_IMAGE_INIT_SIZE = 1024 * 20;
    static final int PREVIEW_IMAGE_ENLARGE_SIZE = 1024 * 5;

    /**
     * Preference key names; readData and savePreferences use the same texts as literals, so
     * renaming one of these does not rename the stored key.
     */
    static final String KEY_SHOW_PROFILE_DIALOG = "KeyShowProfileDialog";
    /**
     * True until the profile dialog has been offered once. The warning and my-device pages clear
     * it before opening the dialog, so the refresh posted when the dialog closes does not open it
     * again.
     */
    boolean showProfileDialog;
    static final String KEY_SHOW_PRISM_OPERATION = "KeyShowPrismOperation";
    /**
     * When true the pages show the slide menu button and paging between camera modes may be
     * allowed; when false they show a back button and paging stays locked.
     */
    boolean showPrismOperation;

    /**
     * Only STORAGE_INTERNAL is tested by the file helpers; any other value, such as
     * STORAGE_EXTERNAL, means the app's external files directory.
     */
    static final int STORAGE_INTERNAL = 1;
    static final int STORAGE_EXTERNAL = 2;

    /**
     * Keeps the no-network dialog to one showing. A connectivity broadcast that finds the network
     * connected clears it again.
     */
    boolean networkWarningDisplayed;
    /**
     * Cleared together with newQSGWarningDisplayed when the locale changes and in initialize.
     */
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
    /**
     * Command and indication texts exchanged with the camera. ThreadConnect and treatCameraMessage
     * test the same texts as literals rather than through these constants.
     */
    static final String BT_APP_PAIRING = "BT_APP_PAIRING";
    static final String BT_PAIRING = "BT_PAIRING";
    static final String DELETE_ALL_PAIRING = "DELETE_ALL_PAIRING";
    static final String FACTORY_RESET = "FACTORY_RESET";
    static final String BT_BLUETOOTH_ON = "BT_BLUETOOTH_ON";
    static final String BT_BLUETOOTH_OFF = "BT_BLUETOOTH_OFF";
    /**
     * Constants ending in a tab are prefixes with a payload after the tab. The parsers cut the
     * payload off with substring of the prefix length, 13 characters for this one.
     */
    static final String BT_HELLO_IND = "BT_HELLO_IND\t";

    // Camera-App command
    static final String CAM_IMAGE_TX_COMPLETE = "CAM_IMAGE_TX_COMPLETE";
    /**
     * 22 characters including the NUL. The preview reader looks for exactly this text at the end
     * of the bytes received so far.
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
     * The payload after this 16-character prefix is handed to data.setModeChange, both in the
     * mode-step parser and in treatCameraMessage.
     */
    static final String MODE_CHANGE_IND = "MODE_CHANGE_IND\t";

    // Semi Auto Setting
    static final String UHDV_CONFIG = "UHDV_CONFIG\t";
    /**
     * Reply prefixes whose lengths, tab included, are the substring offsets used in ThreadConnect:
     * 16 for the mode status, 21 for the recording status, 22 for recording and Bluetooth
     * settings, 19 for device, 17 for date and 12 for the version.
     */
    static final String CAM_MODE_STATUS = "CAM_MODE_STATUS\t";
    static final String CAM_RECORDING_STATUS = "CAM_RECORDING_STATUS\t";
    static final String CAM_SETTING_RECORDING = "CAM_SETTING_RECORDING\t";
    static final String CAM_SETTING_BLUETOOTH = "CAM_SETTING_BLUETOOTH\t";
    static final String CAM_SETTING_DEVICE = "CAM_SETTING_DEVICE\t";
    static final String CAM_SETTING_DATE = "CAM_SETTING_DATE\t";
    static final String CAM_VERSION = "CAM_VERSION\t";
    static final String AUTO_INT_CONFIG = "AUTO_INT_CONFIG\t";
    /**
     * Replies are tested by prefix, so the text ERROR also matches ERROR followed by a tab. Only
     * the tab form carries a message, which is stored in errorMessage.
     */
    static final String MESSAGE_OK = "OK";
    static final String MESSAGE_ERROR = "ERROR";
    static final String MESSAGE_ERROR_TAB = "ERROR\t";

    // Manual Setting
    static final String INT_MIC_ROUTE = "INT_MIC_ROUTE";
    /**
     * treatCameraMessage accepts these texts and returns true without changing any state.
     */
    static final String EXT_MIC_ROUTE = "EXT_MIC_ROUTE";
    static final String AUDIO_IN_ROUTE = "AUDIO_IN_ROUTE";
    static final String AUDIO_OUT_ROUTE = "AUDIO_OUT_ROUTE";
    static final String INT_MIC_GAIN = "INT_MIC_GAIN\t";
    static final String BT_MIC_GAIN = "BT_MIC_GAIN\t";
    static final String SIDETONE_CONFIG = "SIDETONE_CONFIG\t";

    /**
     * Watchdog of the command in flight. write starts one, every read that returns data cancels
     * it, and the parsers start a fresh one whenever more replies are still expected.
     */
    ThreadInputStreamCheck threadInputStreamCheck;

    /* ******************************************************************************************* */
    /* mydevice page */
    /* ******************************************************************************************* */
    ImageView ivMyDeviceCameraMode;
    ImageView ivMyDeviceSlideMenu;
    ImageView ivMyDeviceIndicator;
    TextView tvMyDeviceTitle;
    ImageView ivMyDevicePrismSetting;
    ImageView ivMyDeviceManual;
    /**
     * Each document has a plain icon and a "new" icon; setMyDevicePage shows exactly one of the
     * pair, chosen by whether the saved URL equals the current one.
     */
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
    /**
     * Shows the bitmap decoded from previewImageData, or a refresh icon while no preview bytes are
     * stored.
     */
    ImageView ivPreview;
    Button btPreviewShot;
    LinearLayout llCameraModeVideoPage;
    TextView tvCameraModeVideoOperationVerticalMargin;
    TextView tvCameraModeVideoSettingVerticalMargin;
    LinearLayout llCameraModeSingleShotPage;
    TextView tvCameraModeSingleShotOperationCountSingleShot;
    TextView tvCameraModeSingleShotOperationVerticalMargin;
    ImageView ivCameraModeSingleShotOperationShot;
    LinearLayout llCameraModeSingleShotSetting;
    Button btCameraModeSingleShotResolution;
    TextView tvCameraModeSingleShotSettingVerticalMargin;
    LinearLayout llCameraModeBurstShotPage;
    TextView tvCameraModeBurstShotOperationCountBurstShot;
    TextView tvCameraModeBurstShotOperationVerticalMargin;
    ImageView ivCameraModeBurstShotOperationShot;
    LinearLayout llCameraModeBurstShotSetting;
    TextView tvCameraModeBurstShotSettingVerticalMargin;
    LinearLayout llCameraModeTimelapsePage;
    ImageView ivCameraModeTimelapseOperationSet;
    TextView tvCameraModeTimelapseOperationCountTimelapse;
    TextView tvCameraModeTimelapseOperationVerticalMargin;
    LinearLayout llCameraModeTimelapseSetting;
    TextView tvCameraModeTimelapseSettingVerticalMargin;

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
    /**
     * Inline manual time editor on the setting page. It is shown while settingTimeManualFolded is
     * false, filled from data.timeSet and read back by clickSettingTime.
     */
    EditText etSettingTimeManualHour;
    TextView tvSettingTimeManualDivider;
    EditText etSettingTimeManualMinute;
    EditText etSettingTimeManualYear;
    EditText etSettingTimeManualMonth;
    EditText etSettingTimeManualDate;
    LinearLayout llSettingTimeManual;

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
    /**
     * Lets the receiver in onResume skip the first connectivity broadcast after the activity was
     * created; only initialize clears it.
     */
    boolean connectivityActionReceived;
    /**
     * At most one registration runs: registerProfile cancels the previous thread before starting a
     * new one, and the thread clears this field when it ends.
     */
    ThreadRegisterProfile threadRegisterProfile;

    /**
     * Counts refreshes of the my-device page since the last connect. moveToMyDevicePage(true)
     * registers the profile only while it is 0, and the refresh path counts up first, so the
     * refresh a registration posts does not start another registration.
     */
    int callSetTimeAutoCount;

	/**
	 * Set when the Bluetooth settings screen is opened, so the delayed check in onUserLeaveHint
	 * keeps the connection instead of stopping it. onResume clears it.
	 */
	boolean activityStarted = false;
	/**
	 * True hides the manual time editor. clickSettingTime toggles it, while moveToSettingPage and
	 * switching auto sync on fold it again.
	 */
	boolean settingTimeManualFolded = true;
	
	// Receiver
	BroadcastReceiver broadcastReceiver = null;
	
	/**
	 * Guards connectToBluetoothDevice against a second run while one is in progress.
	 * initializeAsDeviceNotSelected and onUserLeaveHint clear it.
	 */
	boolean connectingToBluetoothDevice = false;
	/**
	 * Fetched lazily by connectToBluetoothDevice and used later by ThreadMaster to look up the
	 * remote device.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	
	// for Preview
	byte[] previewImageData = null;
	/**
	 * previewImageDataSize is the array length and previewImageDataRealSize the count of valid
	 * bytes in it; a real size of 0 means there is no preview to show.
	 */
	int previewImageDataSize = 0;
	int previewImageDataRealSize = 0;
	
	// Error Message
	String errorMessage = null;
    
	/**
	 * Message codes for handler. HANDLER_COMMAND_RESULT has the value 4, the code
	 * ThreadConnect.setResult posts as WM_CONNECT_THREAD_FINISH, which is how command results
	 * arrive in that case.
	 */
	private final int HANDLER_DO_MASTER_AGAIN 								= 1;
	private final int HANDLER_BLUETOOTH_STATUS_CHANGE 						= 2;
	private final int HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE 			= 3;
	private final int HANDLER_COMMAND_RESULT 								= 4;
	private final int HANDLER_SETTING_CHANGED 								= 5;
	private final int HANDLER_MOVE_TO_MY_DEVICE_PAGE 						= 6;
	private final int HANDLER_CHANGE_CAMERA_MODE 							= 7;
	private final int HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES					= 8;
	private final int HANDLER_HIDE_PROGRESS_BAR 							= 9; 
	private final int HANDLER_REFRESH_PROFILE_DIALOG_PAGE					= 10;
	private final int HANDLER_PROFILE_REGISTRATION_DIALOG					= 11;
	private final int HANDLER_DOWNLOAD_SUCCEEDED							= 12;
	private final int HANDLER_DOWNLOAD_FAILED								= 13;
	private final int HANDLER_DOWNLOAD_CANCELLED							= 14;
	
	/**
	 * Set by onUserLeaveHint and cleared by onResume or by the delayed check itself; the delayed
	 * check acts only while it is still set.
	 */
	boolean userLeaveHinted = false;
	
	/**
	 * Ticker that posts HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES once a second until cancel. It never
	 * changes count itself; setCurrentPageTitleImages advances it on the UI thread.
	 */
	public class ThreadSetCurrentPageTitleImages extends Thread {

		boolean cancelled = false;
		/**
		 * Tick counter: on even values the page indicator is drawn, on odd values it is hidden,
		 * which gives a one-second blink.
		 */
		int count = 0;
		
		public ThreadSetCurrentPageTitleImages() {

			cancelled = false;
			count = 0;
		}
		
		public void run() {
			while (!cancelled) {
				// Drops a tick still waiting in the queue, so at most one redraw is pending
				// however slow the UI thread is.
				if (handler.hasMessages(HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES)) {
    				handler.removeMessages(HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES);
    			}
    			
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES;
				handler.sendMessage(msg);
				
				try {
					// An interrupt or any other exception ends the loop. cancel only sets the
					// flag, so the thread stops after its current sleep.
					sleep(1000);
				} catch (Exception e) {
					break;
				}
			}
		}
		
		public void cancel() {
			cancelled = true;
		}
		
		/**
		 * startThreadSetCurrentPageTitleImages resets it to 0, so the indicator shows again on the
		 * next tick.
		 */
		public void setCount(int _count) {
			count = _count;
		}
		
		public int getCount() {
			return count;
		}
	}
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there. Worker threads only set
	 * fields and post codes; all view changes happen here. Most messages carry no data: each case
	 * reads the current state, such as threadConnect.m_status, m_result and data, at the moment it
	 * runs.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message _msg) {
			
			switch (_msg.what) {
			
			case HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES:
				setCurrentPageTitleImages();
				break;
			
			case HANDLER_HIDE_PROGRESS_BAR:
				hideProgressBar();
				break;

			// obj holds the retries left as text, set by ThreadMaster.closeMaster. A missing or
			// unparsable value becomes 0, meaning this attempt is the last one.
			case HANDLER_DO_MASTER_AGAIN:
				
				int delay = 0;
				
				try {
					delay = Integer.parseInt((String)_msg.obj);
				} catch (Exception e) {
					delay = 0;
				}
				
				doMaster(delay);
				
				break;
			
			// Only a drop to BLUETOOTH_STATUS_NONE is acted on. If auto connect was still trying,
			// the next bonded device is tried; otherwise the connection counts as lost.
			case HANDLER_BLUETOOTH_STATUS_CHANGE:

				if (getBluetoothStatus() == SenaPrismData.BLUETOOTH_STATUS_NONE) {
					int status = getBluetoothAutoConnectStatus();
					
					// Every auto-connect status except CONNECTING ends as NOT_CONNECTED with a
					// message, which re-enters handler in the auto-connect case below and shows
					// the lost-connection toast.
					switch (status) {
					default:
						setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED, true);
						break;
					case SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING:
						connectToAnotherBluetoothDevice();
						break;
					case SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED:
						setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED, true);
						break;
					}
				}
				
				break;
			
			// Reacts to the auto-connect outcome set elsewhere: lost, failed to connect, or
			// connected.
			case HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE:
				
				int status = getBluetoothAutoConnectStatus();
				
				switch (status) {
				case SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED:
					Toast.makeText(MainActivity.this, getResources().getString(R.string.bluetooth_connection_lost), Toast.LENGTH_SHORT).show();
					
					// Already on the warning page: the toast is enough and the page is not
					// rebuilt.
					if (mode != SBDA_MODE_WARNING) {
						initializeAsDeviceNotSelected();
						moveToWarningPage();
					}
					
					hideProgressBar();
					
					break;
				// A failed connect attempt goes to the warning page without the lost-connection
				// toast.
				case SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE:
					initializeAsDeviceNotSelected();
					moveToWarningPage();
					
					hideProgressBar();
					
					break;
				case SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED:
					
					// Persists lastConnectedBluetoothDevice, whose address ThreadConnect filled in
					// when the version reply arrived.
					savePreferences();
					
					// A fresh connection starts the refresh count again, so moveToMyDevicePage may
					// register the profile once more.
					callSetTimeAutoCount = 0;
					moveToMyDevicePage(true);
					
					hideProgressBar();
					
					break;
				default:
					break;
				}
				
				break;
			
			// Posted by ThreadConnect.setResult. m_result is RESULT_SUCCESS or RESULT_FAIL once a
			// command has ended; any other value, RESULT_INITIAL, means it is still running, and
			// then only the progress text is updated.
			case HANDLER_COMMAND_RESULT:
				
				// The connection was dropped before this message ran, so there is no result to
				// read.
				if (threadConnect == null) {
					hideProgressBar();
					break;
				}
				
				int result = threadConnect.m_result;
				
				if (result == ThreadConnect.RESULT_SUCCESS) {
					
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					// The preview bytes are complete; setPreviewPage decodes and shows them.
					case ThreadConnect.STATUS_IMAGE_RX_REQ:
						setPreviewPage();
						hideProgressBar();
						break;
						
				    case ThreadConnect.STATUS_PAPP_CAM_MODE_READ:
				    case ThreadConnect.STATUS_PAPP_CAM_RECORDING_READ:
				    case ThreadConnect.STATUS_PAPP_CAM_VERSION_READ:
				    	
				    	// In intro or warning mode these reads are the connect sequence, and only
				    	// the version read posts success: the device is marked connected, which
				    	// moves to the my-device page, and the slide menu list is refreshed.
				    	if (mode == SBDA_MODE_INTRO || mode == SBDA_MODE_WARNING) {
				    		setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED, true);
				    		data.setSlideMenuMenus();
    			    		
				    		((SenaPrismArrayAdapterSlideMenuMenus)(lvSlideMenuMenus.getAdapter())).notifyDataSetChanged();
				    		
    			    	} else {
    			    		setCurrentPage();
    			    		hideProgressBar();
    			    	}
    			    	
				    	break;

			        case ThreadConnect.STATUS_INIT_REQ:
		            	
		            	// settings left unchanged after any command but 6 count as a failed setting
		            	boolean same = data.compareSettingsWithBackup(false) == 0;
		            	
		            	// Runs after the compare, so the compare above was made against the
		            	// earlier backup.
		            	data.backupSettings();
		            	
		            	if (threadConnect.m_lastSettingCommand != ThreadConnect.STATUS_SETTING_DATE && same) {
		            		setCurrentPage();
		            		hideProgressBar();
		            		
		            		openSettingFailDialog();
		            		
		            	} else {
		            		setCurrentPage();
		            		hideProgressBar();
		            	}

		            	break;
		            	
		            // The camera reports the wanted mode: the buttons disabled by changeCameraMode
		            // are enabled again and the target page is shown.
		            case ThreadConnect.STATUS_USER_NEXT:
		            case ThreadConnect.STATUS_USER_PREV:
		            	enableCameraModeOperationButtons();
		            	setCurrentCameraModeTargetPage();
		            	hideProgressBar();
		            	break;
		            	
		            case ThreadConnect.STATUS_USER_SET:
		            case ThreadConnect.STATUS_USER_SHOT:
		            	setCurrentPage();
		            	hideProgressBar();
		            	break;
					}
					
					// 0 matches no status constant, so a repeated message for the same finished
					// command does nothing in this switch.
					if (threadConnect != null) {
						threadConnect.m_status = 0;
					}
					
				} else if (result == ThreadConnect.RESULT_FAIL) {
					
					// Built as the toast text for failed user commands, optionally followed by the
					// camera's own error text.
					String tempErrorMessage;
					
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					case ThreadConnect.STATUS_IMAGE_RX_REQ:
						Toast.makeText(MainActivity.this, getResources().getString(R.string.load_preview_failed), Toast.LENGTH_LONG).show();
						hideProgressBar();
						break;
					
					case ThreadConnect.STATUS_INIT_REQ:
					case ThreadConnect.STATUS_PAPP_CAM_MODE_READ:
					case ThreadConnect.STATUS_PAPP_CAM_RECORDING_READ:
					case ThreadConnect.STATUS_PAPP_CAM_VERSION_READ:
						
						// During connect a failed read means this device did not answer: the
						// socket is dropped and the next bonded device is tried. Once connected,
						// the values edited on the setting page are rolled back instead.
						if (mode == SBDA_MODE_WARNING || mode == SBDA_MODE_INTRO) {
							stopBluetooth();
	    					connectToAnotherBluetoothDevice();
	    				} else {
	    					data.restoreSettingsFromBackup();
	    					setSettingPage();
	        				hideProgressBar();
	    				}
						
						break;

					// A setting command failed: data goes back to the backup values and the page
					// is redrawn with them before the toast.
					case ThreadConnect.STATUS_SETTING_RECORDING:
			        case ThreadConnect.STATUS_SETTING_BLUETOOTH:
					case ThreadConnect.STATUS_SETTING_DEVICE:
			        case ThreadConnect.STATUS_SETTING_DATE:
			        	
			        	data.restoreSettingsFromBackup();
			        	
			        	setCurrentPage();
			        	Toast.makeText(MainActivity.this, getResources().getString(R.string.set_failed), Toast.LENGTH_LONG).show();
			        	hideProgressBar();
			        	break;
			        
			        // The shutter or start/stop command failed; the toast wording depends on what
			        // USER_SET meant on the current page.
			        case ThreadConnect.STATUS_USER_SET:
			        case ThreadConnect.STATUS_USER_SHOT:

			        	String prefix = getResources().getString(R.string.shot_camera_failed);
			        	
			        	// USER_SET is the shutter on the single and burst shot pages, so there the
			        	// shot text is kept; on the video and timelapse pages, where it is the
			        	// play/stop button, the set text is used.
			        	if (threadConnect.m_status == ThreadConnect.STATUS_USER_SET) {
			        		if (mode != SBDA_MODE_CAMERA_MODE_SINGLE_SHOT && mode != SBDA_MODE_CAMERA_MODE_BURST_SHOT) {
			        			prefix = getResources().getString(R.string.set_camera_failed);
			        		}
			        	}
			        	
			        	tempErrorMessage = prefix;
			        	
			        	if (errorMessage != null && errorMessage.length() > 0) {
			        		// With errorMessage X the toast reads as the prefix followed by (X);
			        		// without an error text only the prefix shows.
			        		tempErrorMessage += "(" + errorMessage + ")";
			        	}
			        	
			        	Toast.makeText(MainActivity.this, tempErrorMessage, Toast.LENGTH_LONG).show();
			        	
			        	setCurrentCameraModePage();
			            hideProgressBar();
			            
			        	break;

			        case ThreadConnect.STATUS_MOVE_TO_TOP_MENU:
			        	
			        	// m_statusNext tells what the move to the top menu was for. For a setting
			        	// command the edits are rolled back and the case ends here.
			        	if (threadConnect.m_statusNext != ThreadConnect.STATUS_USER_NEXT && threadConnect.m_statusNext != ThreadConnect.STATUS_USER_PREV) {
			        		data.restoreSettingsFromBackup();
			        		
			        		setCurrentPage();
			        		Toast.makeText(MainActivity.this, getResources().getString(R.string.set_failed), Toast.LENGTH_LONG).show();
			        		hideProgressBar();
			        		break;
			        	}
			        	
			        	// otherwise handled as a failed camera mode change
					case ThreadConnect.STATUS_USER_NEXT:
					case ThreadConnect.STATUS_USER_PREV:
			        	
			        	tempErrorMessage = getResources().getString(R.string.change_camera_mode_failed);
			        	
			        	if (errorMessage != null && errorMessage.length() > 0) {
			        		tempErrorMessage += "(" + errorMessage + ")";
			        	}
			        	
			        	Toast.makeText(MainActivity.this, tempErrorMessage, Toast.LENGTH_LONG).show();
			        	
			        	// The buttons were disabled by changeCameraMode. They are enabled again
			        	// before returning to the page of the mode the camera is actually in.
			        	enableCameraModeOperationButtons();
			        	setCurrentCameraModePage();
			        	hideProgressBar();
			        	
			        	break;
			        	
				    // Any other failed status only hides the progress bar.
				    default:
				    	hideProgressBar();
						break;
					}
					
					// Same reset as in the success branch, so a repeated message does not repeat
					// this case.
					if (threadConnect != null) {
						threadConnect.m_status = 0;
	        		}
				} else {
					
					// command still in progress: describe the current step on the progress bar
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					case ThreadConnect.STATUS_IMAGE_RX_REQ:
						showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_loading_preview));
						break;
						
					case ThreadConnect.STATUS_SETTING_RECORDING:
					case ThreadConnect.STATUS_SETTING_BLUETOOTH:
					case ThreadConnect.STATUS_SETTING_DEVICE:
					case ThreadConnect.STATUS_SETTING_DATE:
						showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_setting));
						break;
						
					case ThreadConnect.STATUS_MOVE_TO_TOP_MENU:
						// A move to the top menu shows the text of the command that follows it,
						// taken from m_statusNext.
						if (threadConnect.m_statusNext != ThreadConnect.STATUS_USER_NEXT && threadConnect.m_statusNext != ThreadConnect.STATUS_USER_PREV) {
							showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_setting));
						} else {
							showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_changing_camera_mode));
						}
						break;
						
					case ThreadConnect.STATUS_USER_NEXT:
					case ThreadConnect.STATUS_USER_PREV:
						showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_changing_camera_mode));
						break;
						
					case ThreadConnect.STATUS_USER_SET:
						// Same rule as the failure toast: on single and burst shot pages USER_SET
						// takes a shot, elsewhere it sets the camera.
						if (mode != SBDA_MODE_CAMERA_MODE_SINGLE_SHOT && mode != SBDA_MODE_CAMERA_MODE_BURST_SHOT) {
							showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_set_camera));
						} else {
							showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_shot_camera));
						}
						break;
						
					case ThreadConnect.STATUS_USER_SHOT:
						showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_shot_camera));
						break;
						
					default:
						showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_data));
						break;
					}
				}
			
			break;
			
			// Posted by treatCameraMessage after messages the camera sends on its own. The page
			// and the slide menu are redrawn from data.
			case HANDLER_SETTING_CHANGED:
				setCurrentPage();
				
				((SenaPrismArrayAdapterSlideMenuMenus)(lvSlideMenuMenus.getAdapter())).notifyDataSetChanged();
				break;
			
			case HANDLER_CHANGE_CAMERA_MODE:
				
				// The camera has already switched, so data.cameraMode is the new mode.
				// changeCameraMode finds it reached and only shows its page, without sending a
				// command.
				changeCameraMode(data.cameraMode);
				break;
				
			case HANDLER_MOVE_TO_MY_DEVICE_PAGE:
				moveToMyDevicePage(false);
				break;
				
			// Posted when the profile dialog closes or a registration request ends. Re-entering
			// the warning or my-device page runs its dialog logic again, now with
			// showProfileDialog false. Counting up first keeps moveToMyDevicePage from registering
			// the profile once more.
			case HANDLER_REFRESH_PROFILE_DIALOG_PAGE:
				
				if (mode == SBDA_MODE_WARNING) {
					moveToWarningPage();
				} else if (mode == SBDA_MODE_MY_DEVICE) {
					callSetTimeAutoCount++;
					moveToMyDevicePage(true);
				}
				
				break;
				
			case HANDLER_PROFILE_REGISTRATION_DIALOG:
				openProfileRegistrationDialog();
				break;
						
			// The new file is in place. The backup copy is removed and the saved URL is set to the
			// downloaded one, which marks the document as current for showPDFFile and the page
			// icons.
			case HANDLER_DOWNLOAD_SUCCEEDED:
			{
				String fileName;
				
				if (downloadType == DOWNLOAD_TYPE_QUICK_START_GUIDE) {
					fileName = getResources().getString(R.string.qsg_backup_file_name);
					data.prismQSGURLSaved = data.prismQSGURL;
				} else {
					fileName = getResources().getString(R.string.manual_backup_file_name);
					data.prismManualURLSaved = data.prismManualURL;
				}
				
				deleteFileWithName(fileName, STORAGE_EXTERNAL);
				
				savePreferences();
				
				// Copied before initializeDownloadData resets both fields.
				boolean openAfterDownload = downloadThenOpen;
				int tempDownloadType = downloadType;
				
				initializeDownloadData();
				
				hideProgressBar();
				setCurrentPage();
				
				if (openAfterDownload) {
					showPDFFileExisting(tempDownloadType == DOWNLOAD_TYPE_QUICK_START_GUIDE);
				}
				
				break;
			}

			// The partial file is deleted and the copy renamed to the backup name before the
			// download is renamed back, so the previous document, if there was one, is available
			// again.
			case HANDLER_DOWNLOAD_FAILED:
			case HANDLER_DOWNLOAD_CANCELLED:
			{
				String fileName, backupFileName;
				
				if (downloadType == DOWNLOAD_TYPE_QUICK_START_GUIDE) {
					fileName = getResources().getString(R.string.qsg_file_name);
					backupFileName = getResources().getString(R.string.qsg_backup_file_name);
				} else {
					fileName = getResources().getString(R.string.manual_file_name);
					backupFileName = getResources().getString(R.string.manual_backup_file_name);
				}
				
				deleteFileWithName(fileName, STORAGE_EXTERNAL);
				renameFile(backupFileName, fileName, STORAGE_EXTERNAL);
				
				boolean openAfterDownload = downloadThenOpen;
				int tempDownloadType = downloadType;
				
				initializeDownloadData();
				
				hideProgressBar();
				setCurrentPage();
				
				// A cancel by the user gets no dialog; only a failure is explained.
				if (_msg.what == HANDLER_DOWNLOAD_FAILED) {
					openProfileWarningDialog(getResources().getString(R.string.dialog_message_download_failed));
				}
				
				// Opens the restored older file when the user had asked to read it;
				// showPDFFileExisting does nothing if no file is left.
				if (openAfterDownload) {
					showPDFFileExisting(tempDownloadType == DOWNLOAD_TYPE_QUICK_START_GUIDE);
				}
				
				break;
			}
				
			}
		}
	};
	
	/**
	 * Returns the text after the last slash, e.g. a/b/c.pdf gives c.pdf. Null comes back for a
	 * null or empty input, a text without any slash, or one ending in a slash.
	 */
	static String getFileNameFromURL(String URL) {
		if (URL == null || URL.length() < 1) {
			return null;
		}
		
		int finalSlashIndex = URL.lastIndexOf('/');
		
		if (finalSlashIndex == -1) {
			return null;
		}
		
		if (finalSlashIndex == URL.length() - 1) {
			return null;	
		}
		
		return URL.substring(finalSlashIndex + 1);
	}
	
	// mode 1: internal storage, otherwise: app external files directory
	public boolean existFileWithName(String fileName, int mode) {
		if (fileName == null || fileName.length() < 1) {
			return false;
		}
		
		File file = null;
		
		if (mode == STORAGE_INTERNAL) {
			file = getFileStreamPath(fileName);
		} else {			
			file = new File(getExternalFilesDir(null), fileName);
		}
		
		if (file != null && file.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Renames within one storage area. Nothing happens unless nameBefore names an existing regular
	 * file, so renaming a file that is not there has no effect.
	 */
	public void renameFile(String nameBefore, String nameAfter, int mode) {
		if (nameBefore == null || nameBefore.length() <= 0 || nameAfter == null || nameAfter.length() <= 0) {
			return;
		}
		
		File backupFile = null;
		File file = null;
		
		if (mode == STORAGE_INTERNAL) {
			backupFile = getFileStreamPath(nameBefore);
			file = getFileStreamPath(nameAfter);
		} else {
			backupFile = new File(getExternalFilesDir(null), nameBefore);
			file = new File(getExternalFilesDir(null), nameAfter);
		}
		
		if (backupFile.isFile() && backupFile.exists()) {
			backupFile.renameTo(file);
		}
	}
	
	/**
	 * Deletes only an existing regular file; a missing name or missing file is ignored.
	 */
	private void deleteFileWithName(String fileName, int mode) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		
		File file = null;
		
		if (mode == STORAGE_INTERNAL) {
			file = getFileStreamPath(fileName);
		} else {
			file = new File(getExternalFilesDir(null), fileName);
		}
		
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Returns false only for an empty URL or file name. True means a download was requested; its
	 * result arrives later as a handler message. While another download runs, nothing new starts
	 * but true is still returned.
	 */
	private boolean createBigFileFrom(String stringURL, String stringNewFileName, int downloadType, boolean showAfterDownload) {
		
    	if (stringURL == null || stringURL.length() < 1) {
    		return false;
    	}
    	
    	if (stringNewFileName == null || stringNewFileName.length() < 1) {
    		return false;
    	}
		
    	startThreadDownload(stringURL, stringNewFileName, downloadType, showAfterDownload);
    	
    	return true;
    }
	
	/**
	 * Does nothing while a download thread exists; setDownloadData runs before start so the thread
	 * and handler see the type and open flag.
	 */
	public void startThreadDownload(String stringURL, String stringNewFileName, int downloadType, boolean showAfterDownload) {
		if (threadDownload == null) {
			threadDownload = new ThreadDownload();
			threadDownload.setDownloadData(stringURL, stringNewFileName, downloadType, showAfterDownload);
			threadDownload.start();
		}
	}
	
	/**
	 * cancel closes the streams, so the running read fails and the thread reports
	 * HANDLER_DOWNLOAD_CANCELLED. The field is cleared here at once rather than when the thread
	 * ends.
	 */
	public void stopThreadDownload() {
		if (threadDownload != null) {
			threadDownload.cancel();
			threadDownload = null;
		}
	}
	
	/**
	 * Replaces any queued message with the same code, so only the newest of each kind is handled.
	 * msg, when not null, travels as obj.
	 */
	public void triggerHandler(int what, String msg) {
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
		
		Message tempMsg = handler.obtainMessage();
		tempMsg.what = what;
		
		if (msg != null) {
			tempMsg.obj = msg;
		}
		
		handler.sendMessage(tempMsg);
	}
	
	/**
	 * A running ticker is kept and only its count is reset, so the indicator shows on the next
	 * tick.
	 */
	public void startThreadSetCurrentPageTitleImages() {		
		if (threadSetCurrentPageTitleImages == null) {
			threadSetCurrentPageTitleImages = new ThreadSetCurrentPageTitleImages();
			threadSetCurrentPageTitleImages.start();
		} else {
			threadSetCurrentPageTitleImages.setCount(0);
		}
	}
	
	public void stopThreadSetCurrentPageTitleImages() {
		if (threadSetCurrentPageTitleImages != null) {
			threadSetCurrentPageTitleImages.cancel();
			threadSetCurrentPageTitleImages = null;
		}
	}
	
	/**
	 * Posting instead of calling lets worker threads request UI changes. Like the other
	 * sendMessageOf methods, it keeps at most one message of its code queued.
	 */
	public void sendMessageOfHideProgressBar() {
		if (handler.hasMessages(HANDLER_HIDE_PROGRESS_BAR)) {
			handler.removeMessages(HANDLER_HIDE_PROGRESS_BAR);
		}
		
		Message tempMsg = handler.obtainMessage();
		tempMsg.what = HANDLER_HIDE_PROGRESS_BAR;
		handler.sendMessage(tempMsg);
	}

    public void sendMessageOfSettingChanged()
    {
        if(handler.hasMessages(HANDLER_SETTING_CHANGED)){
            handler.removeMessages(HANDLER_SETTING_CHANGED);
        }
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_SETTING_CHANGED;
        handler.sendMessage(msg);
    }

    public void sendMessageOfMoveToMyDevicePage()
    {
        if(handler.hasMessages(HANDLER_MOVE_TO_MY_DEVICE_PAGE)){
            handler.removeMessages(HANDLER_MOVE_TO_MY_DEVICE_PAGE);
        }
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_MOVE_TO_MY_DEVICE_PAGE;
        handler.sendMessage(msg);
    }

    public void sendMessageOfChangeCameraMode()
    {
        if(handler.hasMessages(HANDLER_CHANGE_CAMERA_MODE)){
            handler.removeMessages(HANDLER_CHANGE_CAMERA_MODE);
        }
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_CHANGE_CAMERA_MODE;
        handler.sendMessage(msg);
    }

    public void sendMessageOfRefreshProfileDialogPage()
    {
        if(handler.hasMessages(HANDLER_REFRESH_PROFILE_DIALOG_PAGE)){
            handler.removeMessages(HANDLER_REFRESH_PROFILE_DIALOG_PAGE);
        }
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_REFRESH_PROFILE_DIALOG_PAGE;
        handler.sendMessage(msg);
    }

    /**
     * The previous value is kept only on a real change. With sendMessage, handler re-evaluates
     * even an unchanged status; without it the value changes silently, as connectToBluetoothDevice
     * does when it starts trying.
     */
    public void setBluetoothAutoConnectStatus(int status, boolean sendMessage)
    {
        if (status != data.bluetoothAutoConnectStatus)
        {
            data.bluetoothAutoConnectStatusOld = data.bluetoothAutoConnectStatus;
            data.bluetoothAutoConnectStatus = status;
        }

        if (sendMessage)
        {
            if(handler.hasMessages(HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE))
                handler.removeMessages(HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE);
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE;
            handler.sendMessage(msg);
        }
    }
    /**
     * Called from ThreadMaster and ThreadConnect as well as the UI thread. With sendMessage,
     * HANDLER_BLUETOOTH_STATUS_CHANGE decides what a drop to NONE means.
     */
    public void setBluetoothStatus(int bluetoothStatus, boolean sendMessage)
    {
        if (bluetoothStatus != data.bluetoothStatus)
        {
            data.bluetoothStatusOld = data.bluetoothStatus;
            data.bluetoothStatus = bluetoothStatus;
        }

        if (sendMessage)
        {
            if(handler.hasMessages(HANDLER_BLUETOOTH_STATUS_CHANGE))
                handler.removeMessages(HANDLER_BLUETOOTH_STATUS_CHANGE);
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_BLUETOOTH_STATUS_CHANGE;
            handler.sendMessage(msg);
        }
    }
    public int getBluetoothAutoConnectStatus()
    {
        return data.bluetoothAutoConnectStatus;
    }

    public int getBluetoothStatus()
    {
        return data.bluetoothStatus;
    }

    /**
     * Used on return from the Bluetooth settings screen. It starts from a clean state and scans
     * the bonded devices again; failure is reported here only when no attempt could start at all.
     */
    public void tryToConnectToBluetoothDevice()
    {
        Resources res = getResources();
        showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, res.getString(R.string.progress_bar_description_connecting_device));

        initializeAsDeviceNotSelected();

        if (connectToBluetoothDevice(true))
        {
            return;
        }

        // auto connection failed
        setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
    }

    /**
     * Moves connectedDeviceIndexSelected on and starts a connect to that device. When doMaster
     * refuses at once it recurses to the next device. Example with three candidates: after index 0
     * fails, 1 and then 2 are tried; once 2 is the last index, auto connect ends in
     * NOT_CONNECTED_FAILURE.
     */
    public void connectToAnotherBluetoothDevice()
    {
        // connect to another bluetooth device.
        if (data.connectedDeviceIndexSelected < data.connectedDevices.size() -1)
        {
            // adjust the connected device index.
            ++data.connectedDeviceIndexSelected;

            // update bluetooth device name and BD address
            data.bluetoothDevice.deviceName = data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceName;
            data.bluetoothDevice.setDeviceBDAddress(data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceBDAddress);

            // True means a ThreadMaster started; its outcome comes back later through the
            // Bluetooth status handler.
            if (doMaster(SenaPrismData.BLUETOOTH_COUNT_MASTER_REPEAT))
            {
                // connected to another Bluetooth device.
                return;
            }

            connectToAnotherBluetoothDevice();
            return;
        }

        // auto connection failed
        setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
    }
    /**
     * Builds data.connectedDevices and starts connecting to the first entry. Returns false when
     * Bluetooth is missing or off, a connect is already running, or no candidate is found;
     * otherwise true once an attempt was made, because later failures are reported through the
     * auto-connect status.
     */
    public boolean connectToBluetoothDevice(boolean bAutoConnection)
    {
        // check Bluetooth support
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null)
            {
                // this device does not support Bluetooth.
                return false;
            }
        }

        // check whether Bluetooth is turned on or not.
        if (bluetoothAdapter.isEnabled() == false)
        {
            return false;
        }

        // check whether Bluetooth device has been connecting.
        if (connectingToBluetoothDevice == true)
        {
            return false;
        }

        // Stays set until initializeAsDeviceNotSelected or onUserLeaveHint clears it, so calls in
        // between return false.
        connectingToBluetoothDevice = true;

        // change Automatic bluetooth activation status.
        setBluetoothAutoConnectStatus(SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING, false);

        if (bAutoConnection)
        {
            // search all bonded devices.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            // getBondedDevices gives every paired device; the loop below keeps only those whose
            // address has the fixed prefix.
            if (devices.size() > 0)
            {
                // put connected device list.
                for (BluetoothDevice device : devices)
                {
                    SenaPrismBluetoothDevice bluetoothDevice =
                            new SenaPrismBluetoothDevice();
                    bluetoothDevice.deviceName = device.getName();
                    bluetoothDevice.setDeviceBDAddress(SenaPrismData.getPureAddress(device.getAddress()));

                    // locate in proper position of connected device list.
                    int i;
                    // The insertion point comes from compareTo with lastConnectedBluetoothDevice
                    // as reference, so the list follows the order compareTo defines and the first
                    // entry is tried first.
                    for (i = 0; i < data.connectedDevices.size(); ++i)
                    {
                        if (data.connectedDevices.get(i).compareTo(bluetoothDevice, data.lastConnectedBluetoothDevice) > 0)
                            break;
                    }

                    // skip if not sbda device.
                    if (bluetoothDevice.deviceBDAddress.startsWith("000195") == false)
                        continue;

                    // add the connected device.
                    data.connectedDevices.add(i, bluetoothDevice);
                }
            }
        } else
        {
            // check whether a last connected device exists.
            if (data.lastConnectedBluetoothDevice.isEmpty() == false)
            {
                // Without auto connection only the last connected device is a candidate, and only
                // if it is still bonded and passes the same address prefix test.
                SenaPrismBluetoothDevice bDevice = new SenaPrismBluetoothDevice();
                bDevice.copyWith(data.lastConnectedBluetoothDevice);

                // search all bonded devices.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : devices)
                {
                    // comparing BD-address.
                    if (bDevice.deviceBDAddress.equalsIgnoreCase(
                            SenaPrismData.getPureAddress(device.getAddress())) == false)
                        continue;
                    // skip if not sbda device.
                    if (bDevice.deviceBDAddress.startsWith("000195") == false)
                        continue;

                    // add the connected device.
                    data.connectedDevices.add(bDevice);
                    break;
                }
            }
        }

        if (data.connectedDevices.size() <= 0)
        {
            // no connected devices.
            return false;
        }

        // connect to Bluetooth device.
        data.connectedDeviceIndexSelected = 0;
        // Index 0 is the first device of the ordered list; connectToAnotherBluetoothDevice
        // continues from here.
        data.bluetoothDevice.deviceName = data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceName;
        data.bluetoothDevice.setDeviceBDAddress(data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceBDAddress);

        if (doMaster(SenaPrismData.BLUETOOTH_COUNT_MASTER_REPEAT))
        {
            return true;
        }

        // The first device could not even start; the following ones are tried, and a final failure
        // is reported through the auto-connect status, which is why true is returned here too.
        connectToAnotherBluetoothDevice();

        return true;
    }
	/**
	 * True when either the Wi-Fi or the mobile network is connected. Any exception, such as a null
	 * NetworkInfo for a network type the device lacks, makes the answer false.
	 */
	public boolean networkConnected()
	{
        try
        {
			ConnectivityManager connectivityManager
				= (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ||
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
			{
				return true;
			}
		} catch (Exception e)
        {
		}
		return false;
	}
    /**
     * Back to defaults once a download result has been handled: quick start guide, no opening
     * afterwards.
     */
    public void initializeDownloadData()
    {
        downloadType = DOWNLOAD_TYPE_QUICK_START_GUIDE;
        downloadThenOpen = false;
    }
    /**
     * Runs in onCreate before the layout exists, so setShowPrismOperation only stores its flag
     * here because scrollViewGroup is still null.
     */
    public void initialize()
    {
        mode = SBDA_MODE_INTRO;
        setShowPrismOperation(false);
        networkWarningDisplayed = false;
        newQSGWarningDisplayed = false;
        newManualWarningDisplayed = false;
        connectivityActionReceived = false;
        showProfileDialog = true;
        callSetTimeAutoCount = 0;

        initializeDownloadData();
    }

    /**
     * Paging between camera modes is allowed only while operation is shown and the camera is not
     * operating; a null pager, as during initialize, only keeps the flag.
     */
    public void setShowPrismOperation(boolean showPrism)
    {
        showPrismOperation = showPrism;
        if(scrollViewGroup!=null)
        {
            if(showPrismOperation)
            {
                if(cameraOperating())
                    scrollViewGroup.allowScroll(false);
                else
                    scrollViewGroup.allowScroll(true);
            }
            else
            {
                scrollViewGroup.allowScroll(false);
            }
        }
    }

    /**
     * An open slide menu always locks paging. Closing it applies the same rule as
     * setShowPrismOperation again.
     */
    private void setSlideMenuExpanded(boolean isExpanded){
        isSlideMenuExpanded = isExpanded;
        if(showPrismOperation){
            if(isExpanded) {
                scrollViewGroup.allowScroll(false);
            } else {
                if(cameraOperating())
                    scrollViewGroup.allowScroll(false);
                else
                    scrollViewGroup.allowScroll(true);
            }
        }
        else
        {
            scrollViewGroup.allowScroll(false);
        }
    }

    /**
     * Sizes the slide menu from the screen width and installs the drag handler on llMain. It must
     * run after setContentView, since it looks views up by id.
     */
    private void initSlideMenu(){

        isSlideMenuExpanded = false;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mainWidth = metrics.widthPixels;
        // E.g. a 1080 px wide screen with the 0.75 ratio gives an 810 px menu.
        slideMenuWidth = (int) (metrics.widthPixels * SBDA_SLIDE_MENU_RATIO);

        slidePosition = 0.0f;
        currentSlidePosition = 0.0f;

        llSlideMenu = (LinearLayout)findViewById(R.id.ll_slide_menu);

        slideMenuLayoutPrams = (FrameLayout.LayoutParams)llSlideMenu.getLayoutParams();
        slideMenuLayoutPrams.width = slideMenuWidth;
        llSlideMenu.setLayoutParams(slideMenuLayoutPrams);

        lvSlideMenuMenus = (ListView)findViewById(R.id.lv_slide_menu_menus);

        lvSlideMenuDevices = (ListView)findViewById(R.id.lv_slide_menu_devices);

        llMain = (LinearLayout)findViewById(R.id.ll_main);
        // Drags llMain sideways to reveal the slide menu. Touches are consumed without effect
        // while actions are disabled or operation is hidden, so the menu cannot be dragged then.
        llMain.setOnTouchListener(new View.OnTouchListener(){

            float downX;
            float currentX;
            float devX;
            // False until a DOWN or a first MOVE has set downX, so a gesture whose DOWN was not
            // seen here still starts from its first MOVE.
            boolean downChecked = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(!actionEnabled())
                    return true;

                if(showPrismOperation == false)
                {
                    return true;
                }

                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scrollViewGroup.setSlidingChecked();

                        currentX = event.getX();
                        devX = currentX - downX;

                        // Turns the last bit of drag into a slide fraction, e.g. 270 px on an 810
                        // px menu adds 0.333.
                        currentSlidePosition = currentSlidePosition + devX / slideMenuWidth;

                        if(currentSlidePosition < 0){
                            currentSlidePosition = 0;
                        } else if(currentSlidePosition > SBDA_SLIDE_MENU_RATIO){
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                        }

                        // snap open or closed depending on how far the menu was dragged.
                        if(currentSlidePosition >= SBDA_SLIDE_MENU_RATIO * 0.5f){
                            // Opening after a drag passes 0 as duration, so the menu jumps fully
                            // open; e.g. a final position of 0.45 is past 0.375 and opens.
                            new OpenAnimation(llMain, slideMenuWidth, 0, mainWidth, 1, slidePosition, 1,
                                    SBDA_SLIDE_MENU_RATIO, 0, 0.0f, 0, 0.0f);
                            slidePosition = SBDA_SLIDE_MENU_RATIO;
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                            setSlideMenuExpanded(true);
                        } else {
                            // Closing animates for 250 × slidePosition / 0.75 ms, e.g. 100 ms from
                            // 0.3.
                            new CloseAnimation(llMain, slideMenuWidth,
                                    (int)(SBDA_SLIDE_MENU_DURATION * slidePosition / SBDA_SLIDE_MENU_RATIO), 1,
                                    slidePosition, 1, 0.0f, 0, 0.0f, 0, 0.0f);
                            slidePosition = 0;
                            currentSlidePosition = 0;
                            setSlideMenuExpanded(false);
                        }

                        downChecked = false;

                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        currentX = downX;
                        downChecked = true;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!downChecked){
                            downX = event.getX();
                            currentX = downX;
                            downChecked = true;
                            break;
                        }

                        // getX is relative to llMain, which follows each move, so devX is the
                        // gap still left between the finger and the view since touch-down.
                        currentX = event.getX();
                        devX = currentX - downX;

                        // Moves of under one pixel either way are ignored.
                        if(devX < 1 && devX > -1){
                            break;
                        }

                        currentSlidePosition = currentSlidePosition + devX / slideMenuWidth;

                        if(currentSlidePosition < 0){
                            currentSlidePosition = 0;
                        } else if(currentSlidePosition > SBDA_SLIDE_MENU_RATIO){
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                        }
                        // The second argument is slideMenuWidth scaled by the current fraction
                        // over the ratio, e.g. half the menu width at 0.375.
                        new OpenAnimation(llMain, (int)(slideMenuWidth*currentSlidePosition/SBDA_SLIDE_MENU_RATIO), 0,
                                mainWidth, 1, slidePosition, 1, currentSlidePosition, 0, 0.0f, 0, 0.0f);
                        slidePosition = currentSlidePosition;

                        break;
                }

                return true;
            }

        });

        // flMain is the frame onCreate adds every page and the progress overlay to.
        flMain = (FrameLayout)findViewById(R.id.fl_main);
        rlIntroPage = (RelativeLayout)findViewById(R.id.rl_intro);
    }

    /**
     * Reads the version XML from the assets and then from the web, each in the device language
     * first and in English when that gives no date. fileCheckout carries the stored version in
     * slot 0 and receives the dates read into slots 1 and 2. The web read runs last and also
     * weighs the asset date, so its answer is the one returned.
     */
    public int readXMLs(int[] fileCheckout) {
        final String LANGUAGE_ENGLISH = "en";
        String language = getResources().getConfiguration().locale.getLanguage();

        // A null language counts as English, which reads the default file names.
        boolean bLanguageEnglish = language == null || language.equals(LANGUAGE_ENGLISH);
        // the fallback to English for the local file does not affect the remote file.
        boolean bLocalEnglish = bLanguageEnglish;

        int latest = 0;

        if (bLanguageEnglish == false) {
            latest = readXML(INDEX_XML_FROM_ASSETS, fileCheckout, language);

            // A date of 0 means the language file was missing or had no date, so the English asset
            // file is read instead.
            if (fileCheckout[INDEX_XML_FROM_ASSETS] == 0) {
                bLocalEnglish = true;
            }
        }

        if (bLocalEnglish) {
            latest = readXML(INDEX_XML_FROM_ASSETS, fileCheckout, null);
        }

        if (bLanguageEnglish == false) {
            latest = readXML(INDEX_XML_FROM_WEB, fileCheckout, language);

            if (fileCheckout[INDEX_XML_FROM_WEB] == 0) {
                bLanguageEnglish = true;
            }
        }

        if (bLanguageEnglish) {
            latest = readXML(INDEX_XML_FROM_WEB, fileCheckout, null);
        }

        return latest;
    }

    /**
     * Returns the slot with the newest date among slot 0, the other source's slot and this file.
     * Example: stored 100, asset 120, web 130 gives 2; with no network the web read returns 1. A
     * file that is not newer and in the same language stops at its root tag, so device data is
     * read only from a newer or differently languaged file.
     */
    public int readXML(int file, int[] fileCheckout, String language)
    {
        // latest starts from the stored version in slot 0.
        int latest = fileCheckout[0];

        String fileName;
        // With no language the default file name is used, and the text en stands for it in the
        // comparison with data.language.
        if (language != null)
            fileName = String.format(getResources().getString(R.string.xml_file_name_language), language);
        else {
            language = "en";
            fileName = getResources().getString(R.string.xml_file_name);
        }

        InputStream is = null;
        // index of the file holding the latest data.
        int result = 0;

        switch (file)
        {
            case INDEX_XML_FROM_ASSETS:
                try {
                    // The web slot may already hold a date newer than the stored one from an
                    // earlier read.
                    if (latest < fileCheckout[INDEX_XML_FROM_WEB]) {
                        latest = fileCheckout[INDEX_XML_FROM_WEB];
                        result = INDEX_XML_FROM_WEB;
                    }
                    else
                        result = INDEX_XML_FROM_SETTINGS;

                    is = getResources().getAssets().open(fileName);
                }catch(Exception e)
                {
                    // Asset file not found: the best index so far is returned without parsing.
                    return result;
                }
                break;

            case INDEX_XML_FROM_WEB:
                try{
                    if (latest < fileCheckout[INDEX_XML_FROM_ASSETS]) {
                        latest = fileCheckout[INDEX_XML_FROM_ASSETS];
                        result = INDEX_XML_FROM_ASSETS;
                    }
                    else
                    {
                        result = INDEX_XML_FROM_SETTINGS;
                    }

                    // Without a network the answer comes from the stored and asset dates alone.
                    if(networkConnected() == false)
                    {
                        return result;
                    }

                    // The web address is the resource base followed by the same file name as the
                    // asset.
                    String urlTemp = getResources().getString(R.string.xml_file_uri) + fileName;
                    java.net.URL url = new URL(urlTemp);
                    is = url.openStream();
                }catch(Exception e) {
                    return result;
                }
                break;

            default:
                return 0;
        }

        XmlPullParser parser;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(is, null);

            boolean foundData = false;
            int eventType = parser.getEventType();


            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagName = null;
                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equals(getResources().getString(R.string.xml_tag_sbda_prism)))
                        {
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                if(parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_sbda_prism_date)))
                                {
                                    // The root tag's date is stored into this file's slot; a value
                                    // that is not a number throws and ends the parse with the
                                    // result found so far.
                                    fileCheckout[file] = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }

                            // A language switch counts as new data even when the date is not
                            // newer, so the device data is read again in the new language.
                            if (language.equals(data.language) == false || latest < fileCheckout[file])
                            {
                                latest = fileCheckout[file];
                                data.language = language;
                                result = file;
                            }
                            else
                            {
                                // Not newer and in the same language: the loop stops after this
                                // tag, skipping the rest of the file.
                                foundData = true;
                            }
                        }
                        else if (tagName.equals(getResources().getString(R.string.xml_tag_device)))
                        {
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                if(parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_latest_version)))
                                {
                                    // Only the first latest-version attribute of the device tag is
                                    // used.
                                    data.setVersionLatest(parser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                        else if (tagName.equals(getResources().getString(R.string.xml_tag_device_menu)))
                        {
                            // -1 until the id attribute names the quick start guide (0) or the
                            // manual (1); an unknown id stops reading this tag's attributes. URL
                            // and size attributes go to the guide fields only when deviceMenu is 0
                            // and to the manual fields otherwise.
                            int deviceMenu = -1;
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_id)))
                                {
                                    if (parser.getAttributeValue(i).equals(getResources().getString(R.string.xml_tag_device_menu_id_quick_start_guide)))
                                    {
                                        deviceMenu = 0;
                                    }
                                    else if (parser.getAttributeValue(i).equals(getResources().getString(R.string.xml_tag_device_menu_id_manual)))
                                    {
                                        deviceMenu = 1;
                                    }
                                    else
                                        break;
                                }
                                else if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_basic_url)))
                                {
                                    if (deviceMenu == 0)
                                        data.prismQSGURL = parser.getAttributeValue(i);
                                    else
                                        data.prismManualURL = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_size)))
                                {
                                    if (deviceMenu == 0)
                                        data.prismQSGURLSize = parser.getAttributeValue(i);
                                    else
                                        data.prismManualURLSize = parser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:

                        break;
                }
                if (foundData)
                {
                    break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // The asset or network stream is released on a parse or read error too.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Sets the current URLs back to the saved ones and forgets the sizes, so showPDFFile treats
     * downloaded documents as current.
     */
    public void setURLData(){
        data.prismQSGURL = data.prismQSGURLSaved;
        data.prismQSGURLSize = null;
        data.prismManualURL = data.prismManualURLSaved;
        data.prismManualURLSize = null;
    }
	
    /**
     * Runs once in onCreate: allocates the preview buffer, creates data, restores preferences,
     * reads the version XMLs and fills data.menus. The order of the menus added here is the index
     * order that data.slideMenuMenus refers to.
     */
    public void readData()
    {
    	// Fresh 20480-byte buffer with nothing stored yet.
    	previewImageData =new byte[PREVIEW_IMAGE_INIT_SIZE];
    	previewImageDataSize =PREVIEW_IMAGE_INIT_SIZE;
    	previewImageDataRealSize =0;

    	errorMessage =null;

		data =new SenaPrismData(this);
		showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED,getResources().getString(R.string.progress_bar_description_initializing));

		{
			int versions[]={0,0,0};
		
			//-----------  Restore --------------------
			SharedPreferences settings =getSharedPreferences(getText(R.string.app_name).toString(),MODE_PRIVATE);
		
			setShowPrismOperation(false);
			// Slot 0 of versions is the stored XML version; readXMLs fills slots 1 and 2 and
			// returns the index of the newest.
			versions[0] =settings.getInt("KeyVersionXML", 0);

			data.language =settings.getString("KeyLanguage", "en");

			showProfileDialog =settings.getBoolean("KeyShowProfileDialog", true);
			data.profile.nickname =settings.getString("KeyProfileNickname", null);
			data.profile.emailIndex =settings.getInt("KeyProfileEmailIndex", -1);
			
			String address;
			// E-mails are stored under numbered keys with two digits, KeyProfileEmailEmail00, 01
			// and so on, and the loop stops at the first missing number. savePreferences clears
			// and rewrites them without gaps.
			for(int e_i=0; true; e_i++)
			{
				address =settings.getString(String.format("%s%02d", "KeyProfileEmailEmail",e_i), null);
				if(address ==null)
					break;
				
				SenaPrismProfileEmail profileEmail =new SenaPrismProfileEmail();
				profileEmail.email =address;
				profileEmail.caseSent =settings.getBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent",e_i), false);

				for(int d_i=0; true; d_i++)
				{
					// Device keys carry the e-mail number and the device number, e.g. e-mail 1,
					// device 2 is stored as KeyProfileDeviceBDAddress0102.
					address =settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress",e_i,d_i), null);
					if(address ==null)
						break;
					
					SenaPrismProfileDevice profileDevice =new SenaPrismProfileDevice();
					profileDevice.deviceBDAddress =address;
					profileDevice.deviceName =settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceName",e_i,d_i), null);
					profileDevice.caseSent =settings.getBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent",e_i,d_i), false);
					
					profileEmail.devices.add(profileDevice);
				}
				
				data.profile.emails.add(profileEmail);
			}
			
			data.prismQSGURL =settings.getString("KeyPrismQSGURL", null);
			data.prismQSGURLSaved =settings.getString("KeyPrismQSGURLSaved", null);
			data.prismQSGURLSize =settings.getString("KeyPrismQSGURLSize", null);
			data.prismManualURL =settings.getString("KeyPrismManualURL", null);
			data.prismManualURLSaved =settings.getString("KeyPrismManualURLSaved", null);
			data.prismManualURLSize =settings.getString("KeyPrismManualURLSize", null);
			
			data.timeSetAuto =settings.getBoolean("KeyPrismSettingTimeAuto", false);

			data.lastConnectedBluetoothDevice.setDeviceBDAddress(settings.getString("KeyLastConnectedBluetoothDeviceAddress","000000000000"));
			if(data.lastConnectedBluetoothDevice.isEmpty() ==false)
			{
				data.lastConnectedBluetoothDevice.deviceName =settings.getString("KeyLastConnectedBluetoothDeviceName",null);
			}
	
			String key;
			// One key per entry of versionLatest, KeyPrismVersionLatest00 upwards, each defaulting
			// to 0.
			for(int i=0; i<data.versionLatest.length; i++)
			{
				key=String.format("%s%02d", "KeyPrismVersionLatest",i);
				data.versionLatest[i] =settings.getInt(key, 0);
			}
	
			// readXMLs returns an index into versions, and that entry becomes versionXML. Slot 0
			// holds the stored version, so any other index means a new version was taken and the
			// preferences are written back.
			int index =readXMLs(versions);
			data.versionXML =versions[index];
			if(index != INDEX_XML_FROM_SETTINGS)
			{
				savePreferences();
			}
		}

		//--------------------------------------------------------------------------------------------
		SenaPrismMenu menu;       	
		
		// The order of the eight menus added here fixes each menu's index in data.menus; the slide
		// menu click looks menus up by that index.
		menu =new SenaPrismMenu();
		menu.id ="myDevice";
		menu.name =getResources().getString(R.string.menu_my_device);
		menu.shortName =getResources().getString(R.string.menu_my_device);
		menu.iconID =R.drawable.ic_my_device;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_MY_DEVICE;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_FALSE;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeVideo";
		menu.name =getResources().getString(R.string.menu_camera_mode_video);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_video);
		menu.iconID =R.drawable.ic_camera_mode_video;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeSingleShot";
		menu.name =getResources().getString(R.string.menu_camera_mode_single_shot);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_single_shot);
		menu.iconID =R.drawable.ic_camera_mode_single_shot;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SINGLE_SHOT;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeBurstShot";
		menu.name =getResources().getString(R.string.menu_camera_mode_burst_shot);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_burst_shot);
		menu.iconID =R.drawable.ic_camera_mode_burst_shot;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_BURST_SHOT;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
		
		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="modeTimelapse";
		menu.name =getResources().getString(R.string.menu_camera_mode_timelapse);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_timelapse);
		menu.iconID =R.drawable.ic_camera_mode_timelapse;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_TIMELAPSE;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeSetting";
		menu.name =getResources().getString(R.string.menu_camera_mode_setting);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_setting);
		menu.iconID =R.drawable.ic_camera_mode_setting;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SETTING;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
		
		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="quickStartGuide";
		menu.name =getResources().getString(R.string.menu_quick_start_guide);
		menu.shortName =getResources().getString(R.string.menu_quick_start_guide);
		menu.iconID =R.drawable.ic_quick_start_guide;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_QUICK_START_GUIDE;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_FALSE;

		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="manual";
		menu.name =getResources().getString(R.string.menu_manual);
		menu.shortName =getResources().getString(R.string.menu_manual);
		menu.iconID =R.drawable.ic_manual;
		menu.type =SenaPrismMenu.SBDA_MENU_TYPE_MANUAL;
		
		menu.needBluetoothConnection =SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_FALSE;

		data.menus.add(menu);
    }

    /**
     * Clears the progress state, which enables actions again, and restores paging from
     * showPrismOperation. setOperatingStatus then puts the enabled operating bar back if the
     * camera is still operating, so hiding never removes that notice while recording. Returns
     * PROGRESS_BAR_NONE.
     */
    public int hideProgressBar()
    {
		data.progressBarStatus =SenaPrismData.PROGRESS_BAR_NONE;
		rlProgressBar.setVisibility(View.INVISIBLE);

		if(showPrismOperation ==true)
			scrollViewGroup.allowScroll(true);
		else
			scrollViewGroup.allowScroll(false);
		
		setOperatingStatus(false);
		return data.progressBarStatus;
    }

    /**
     * Shows the overlay and stores progressBarStatus, which actionEnabled reads;
     * PROGRESS_BAR_ACTION_DISABLED blocks clicks and gets the tinted background outside intro. An
     * empty description hides the text. isDownloadCancelShowed 0 hides the cancel button and any
     * other value shows it. Paging is locked whenever the bar is up.
     */
    public int showProgressBarWithButtonOption(int progressBarStatus,String description,int isDownloadCancelShowed)
    {   
		data.progressBarStatus =progressBarStatus;

		scrollViewGroup.allowScroll(false);
    	
		if((description == null) || (description.length() < 1) )
		{
			tvProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The intro page uses plain white text on a transparent overlay; every other page uses
			// bold progress text.
			if(mode ==SBDA_MODE_INTRO)
			{
				tvProgressBar.setTypeface(Typeface.DEFAULT);
				tvProgressBar.setTextColor(getResources().getColor(R.color.text_white));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				rlProgressBar.setBackgroundColor(0);
			}
			else
			{
				tvProgressBar.setTypeface(Typeface.DEFAULT_BOLD);
				tvProgressBar.setTextColor(getResources().getColor(R.color.text_progress));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

				if(data.progressBarStatus == SenaPrismData.PROGRESS_BAR_ACTION_DISABLED)
					rlProgressBar.setBackgroundColor(getResources().getColor(R.color.background_progress_bar));
				else
					rlProgressBar.setBackgroundColor(0);
			}
			
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		if(isDownloadCancelShowed ==0)
		{
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		}
		else
		{
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}

		rlProgressBar.setVisibility(View.VISIBLE);
		return data.progressBarStatus;
    }

    public int showProgressBar(int progressBarStatus,String description)
    {
    	return showProgressBarWithButtonOption(progressBarStatus, description,0);
    }
    
    /**
     * Stops every connection thread, forgets the preview and the error text, allows a new connect
     * attempt and resets the device part of data.
     */
    public void initializeAsDeviceNotSelected()
    {
		stopBluetooth();
    	
    	previewImageDataRealSize =0;
    	errorMessage =null;
		connectingToBluetoothDevice =false;
		data.initializeAsDeviceNotSelected();
    }
    
    /**
     * Called on ThreadMaster's thread once the socket is connected; the new thread sends the first
     * request itself.
     */
    private void startThreadConnect(BluetoothSocket socket) {
        threadConnect =new ThreadConnect(socket);
        threadConnect.start();
    }
    
    /**
     * Starts one socket attempt to data.bluetoothDevice with call_again retries left. It refuses
     * while auto connect is not CONNECTING or the link is already master-connected or inquiring;
     * these statuses are tested as bit flags. Returns true when a thread started.
     */
    public boolean doMaster(int call_again)
    {	
    	if( (getBluetoothAutoConnectStatus()&SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0 ||
    		(getBluetoothStatus()&SenaPrismData.BLUETOOTH_STATUS_MASTER_CONNECTED) > 0 ||
    		(data.bluetoothStatus&SenaPrismData.BLUETOOTH_STATUS_INQUIRING) > 0)
    	{
    		return false;
    	}

		setBluetoothStatus(SenaPrismData.BLUETOOTH_STATUS_CONNECTING,false);

    	// The stored address has no separators; getAddressFromPureAddress converts it for
    	// getRemoteDevice.
    	String address =SenaPrismData.getAddressFromPureAddress(data.bluetoothDevice.deviceBDAddress);
    	    	
		threadMaster =new ThreadMaster(address,call_again);
		threadMaster.start();

		return true;
    }
    
	/**
	 * Stops connection, watchdog and connect-attempt threads and returns true if any of them
	 * existed.
	 */
	public boolean stopBluetooth()
	{
		boolean stopped =false;
		
		if(threadConnect != null)
		{
			threadConnect.cancel();
			threadConnect =null;
			
			stopped =true;
		}

    	if( threadInputStreamCheck !=null)
    	{
    		threadInputStreamCheck.cancel();
    		threadInputStreamCheck =null;

			stopped =true;
    	}
    	
		if(threadMaster != null)
		{
			// Zeroed before cancel, so the connect that now fails does not schedule another retry
			// and closeMaster reports NONE instead.
			threadMaster.m_call_again =0;
			threadMaster.cancel();
			threadMaster =null;

			stopped =true;
		}

		data.stopIndicatorCheck();
		return stopped;
	}

	//-----------------------------------------------------------------------	
	public void startBluetoothSetting()
	{
        // The same action as Settings.ACTION_BLUETOOTH_SETTINGS; its return reaches
        // onActivityResult, which reconnects.
        Intent intent =new Intent("android.settings.BLUETOOTH_SETTINGS");
		
	    activityStarted =true;

		startActivityForResult(intent, SUBACTIVITY_BLUETOOTH_SETTING);
	}

	//-----------------------------------------------------------------------	
	public boolean actionEnabled()
	{
		// False only while a progress bar with PROGRESS_BAR_ACTION_DISABLED is up; the enabled
		// operating bar leaves actions on.
		boolean enabled = (data.progressBarStatus != SenaPrismData.PROGRESS_BAR_ACTION_DISABLED);

		return enabled;
	}
	
	/**
	 * data.operating as last set by the connection thread from recording replies and start or stop
	 * indications.
	 */
	public boolean cameraOperating()
	{
		return data.operating;
	}
	
	/**
	 * ivMain gets the icon of data.cameraMode and ivIndicator the current warning icon. The camera
	 * pages pass one view for both: a warning then replaces the mode icon, and without one the
	 * view keeps the mode icon instead of being hidden. With ivMain null only the indicator is
	 * handled.
	 */
	public void setTitleImages(ImageView ivMain,ImageView ivIndicator)
	{
		if(ivMain != null)
		{
			if(data.cameraMode ==SenaPrismData.CAMERA_MODE_VIDEO)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_video);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==SenaPrismData.CAMERA_MODE_SINGLE_SHOT)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_single_shot);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==SenaPrismData.CAMERA_MODE_BURST_SHOT)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_burst_shot);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==SenaPrismData.CAMERA_MODE_TIMELAPSE)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_timelapse);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==SenaPrismData.CAMERA_MODE_PLAY_BACK)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_play_back);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==SenaPrismData.CAMERA_MODE_SETTING)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_setting);
				ivMain.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMain.setVisibility(View.INVISIBLE);
			}					
		}

		if(ivIndicator != null)
		{
			if(data.indicatorCurrent ==SenaPrismData.INDICATOR_HIGH_TEMPERATURE)
			{
				ivIndicator.setImageResource(R.drawable.ic_indicator_high_temperature);
				ivIndicator.setVisibility(View.VISIBLE);
			}
			else if(data.indicatorCurrent ==SenaPrismData.INDICATOR_LOW_BATTERY)
			{
				ivIndicator.setImageResource(R.drawable.ic_indicator_low_battery);
				ivIndicator.setVisibility(View.VISIBLE);
			}
			else if(data.indicatorCurrent ==SenaPrismData.INDICATOR_SD_CARD_FULL)
			{
				ivIndicator.setImageResource(R.drawable.ic_indicator_sd_card);
				ivIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				if(ivMain ==null)
					ivIndicator.setVisibility(View.INVISIBLE);
				else if(ivMain.equals(ivIndicator) ==false)
					ivIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Does nothing while a disabling progress bar is up. While the camera operates it shows the
	 * enabled operating bar, whose showProgressBar call locks paging again; otherwise it hides the
	 * bar only when asked.
	 */
	public void setOperatingStatus(boolean hideProgressIfNotOperating)
	{
		if(actionEnabled() !=true)
			return;
			    	
		if(cameraOperating() ==true)
    	{
    		scrollViewGroup.allowScroll(showPrismOperation);
    		showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_ENABLED,getResources().getString(R.string.progress_bar_description_operating));
    	}
    	else if(hideProgressIfNotOperating)
    	{
    		hideProgressBar();
    	}
	}
	
	/**
	 * Called once a second by the ticker. On even counts the page's indicator is drawn, on odd
	 * counts hidden, so a warning blinks one second on and one off. After the count is advanced,
	 * each new even count asks data for the next indicator. Example: count 0 shows and becomes 1;
	 * count 1 hides, becomes 2 and moves on.
	 */
	public void setCurrentPageTitleImages()
	{
		switch(mode)
		{
		case SBDA_MODE_MY_DEVICE:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(null,ivMyDeviceIndicator);
				else
					ivMyDeviceIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_PREVIEW:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivPreviewIndicator,ivPreviewIndicator);
				else
					ivPreviewIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_CAMERA_MODE_VIDEO:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeVideoIndicator,ivCameraModeVideoIndicator);
				else
					ivCameraModeVideoIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_CAMERA_MODE_SINGLE_SHOT:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeSingleShotIndicator,ivCameraModeSingleShotIndicator);
				else
					ivCameraModeSingleShotIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_CAMERA_MODE_BURST_SHOT:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeBurstShotIndicator,ivCameraModeBurstShotIndicator);
				else
					ivCameraModeBurstShotIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_CAMERA_MODE_TIMELAPSE:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeTimelapseIndicator,ivCameraModeTimelapseIndicator);
				else
					ivCameraModeTimelapseIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case SBDA_MODE_SETTING:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(null,ivSettingIndicator);
				else
					ivSettingIndicator.setVisibility(View.INVISIBLE);
			}
			break;
		}
		
		//-------------------------------------
		if(threadSetCurrentPageTitleImages !=null)
		{
				threadSetCurrentPageTitleImages.setCount(threadSetCurrentPageTitleImages.getCount()+1);
				if( (threadSetCurrentPageTitleImages.getCount()%2) ==0)
				{
					data.setCurrentIndicatorWithNextOne();
				}
		}
	}

	/**
	 * Redraws the page of the current mode without changing which page is visible; intro has
	 * nothing to redraw.
	 */
	public void setCurrentPage()
	{
		switch(mode)
		{
    	case SBDA_MODE_WARNING:
    		setWarningPage();
    		break;

    	case SBDA_MODE_MY_DEVICE:
    		setMyDevicePage();
    		break;

    	case SBDA_MODE_PREVIEW:
    		setPreviewPage();
    		break;

    	case SBDA_MODE_CAMERA_MODE_VIDEO:
    		setCameraModeVideoPage();
    		break;

    	case SBDA_MODE_CAMERA_MODE_SINGLE_SHOT:
    		setCameraModeSingleShotPage();
    		break;

    	case SBDA_MODE_CAMERA_MODE_BURST_SHOT:
    		setCameraModeBurstShotPage();
    		break;

    	case SBDA_MODE_CAMERA_MODE_TIMELAPSE:
    		setCameraModeTimelapsePage();
    		break;

    	case SBDA_MODE_SETTING:
    		setSettingPage();
    		break;

    	case SBDA_MODE_QUICK_START_GUIDE:
	        setQuickStartGuidePage();
    		break;
    		
    	case SBDA_MODE_MANUAL:
    		setManualPage();
    		break;
		}
	}

	/**
	 * Shows the page for data.cameraModeTarget, the mode changeCameraMode asked for; any other
	 * value just redraws the current page.
	 */
	public void setCurrentCameraModeTargetPage()
	{
			switch(data.cameraModeTarget)
			{
			case SenaPrismData.CAMERA_MODE_VIDEO:
				moveToCameraModeVideoPage();
				break;

			case SenaPrismData.CAMERA_MODE_SINGLE_SHOT:
				moveToCameraModeSingleShotPage();
				break;

			case SenaPrismData.CAMERA_MODE_BURST_SHOT:
				moveToCameraModeBurstShotPage();
				break;

			case SenaPrismData.CAMERA_MODE_TIMELAPSE:
				moveToCameraModeTimelapsePage();
				break;

			case SenaPrismData.CAMERA_MODE_SETTING:
				moveToSettingPage();
				break;

			default:
				setCurrentPage();
				break;
			}
	}

	/**
	 * Shows the page for data.cameraMode, the mode the camera last reported, used after a failed
	 * command or mode change.
	 */
	public void setCurrentCameraModePage()
	{
			switch(data.cameraMode)
			{
			case SenaPrismData.CAMERA_MODE_VIDEO:
				moveToCameraModeVideoPage();
				break;

			case SenaPrismData.CAMERA_MODE_SINGLE_SHOT:
				moveToCameraModeSingleShotPage();
				break;

			case SenaPrismData.CAMERA_MODE_BURST_SHOT:
				moveToCameraModeBurstShotPage();
				break;

			case SenaPrismData.CAMERA_MODE_TIMELAPSE:
				moveToCameraModeTimelapsePage();
				break;

			case SenaPrismData.CAMERA_MODE_SETTING:
				moveToSettingPage();
				break;

			default:
				setCurrentPage();
				break;
			}
	}

	/**
	 * Hides every page and the pager, then shows the one for mode. The camera modes share the
	 * pager and only scroll it; the quick start guide and the manual share the PDF page.
	 */
	public void switchMode()
	{
		rlIntroPage.setVisibility(View.INVISIBLE);
		llWarningPage.setVisibility(View.INVISIBLE);
		llMyDevicePage.setVisibility(View.INVISIBLE);
		llPreviewPage.setVisibility(View.INVISIBLE);
		llPDFViewPage.setVisibility(View.INVISIBLE);
		llSettingPage.setVisibility(View.INVISIBLE);

		scrollViewGroup.setVisibility(View.INVISIBLE);

		switch (mode)
		{
			// intro
			case SBDA_MODE_INTRO:
			{
				rlIntroPage.setVisibility(View.VISIBLE);
				break;
			}

			// warning
			case SBDA_MODE_WARNING:
			{
				llWarningPage.setVisibility(View.VISIBLE);
				break;
			}

			// my device
			case SBDA_MODE_MY_DEVICE:
			{
				llMyDevicePage.setVisibility(View.VISIBLE);
				break;
			}

			// preview
			case SBDA_MODE_PREVIEW:
			{
				llPreviewPage.setVisibility(View.VISIBLE);
				break;
			}

			// quick start guide
			case SBDA_MODE_QUICK_START_GUIDE:
			{
				llPDFViewPage.setVisibility(View.VISIBLE);
				break;
			}

			// manual
			case SBDA_MODE_MANUAL:
			{
				llPDFViewPage.setVisibility(View.VISIBLE);
				break;
			}

			// scroll pages
			case SBDA_MODE_CAMERA_MODE_VIDEO:
			{
				scrollViewGroup.scrollToPage(SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case SBDA_MODE_CAMERA_MODE_SINGLE_SHOT:
			{
				scrollViewGroup.scrollToPage(SCROLL_VIEW_PAGE_CAMERA_MODE_SINGLE_SHOT);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case SBDA_MODE_CAMERA_MODE_BURST_SHOT:
			{
				scrollViewGroup.scrollToPage(SCROLL_VIEW_PAGE_CAMERA_MODE_BURST_SHOT);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case SBDA_MODE_CAMERA_MODE_TIMELAPSE:
			{
				scrollViewGroup.scrollToPage(SCROLL_VIEW_PAGE_CAMERA_MODE_TIMELAPSE);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			// setting
			case SBDA_MODE_SETTING:
			{
				llSettingPage.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Binds data.slideMenuMenus, a list of indices into data.menus, to the menu list. handler
	 * later calls notifyDataSetChanged on this adapter when the entries change.
	 */
	public void composeSlideMenuPage()
	{
		lvSlideMenuDevices.setVisibility(View.GONE);

		lvSlideMenuMenus.setVisibility(View.VISIBLE);

		SenaPrismArrayAdapterSlideMenuMenus adapter = new SenaPrismArrayAdapterSlideMenuMenus(MainActivity.this, R.layout.row_slide_menu_menus, data.slideMenuMenus);
		adapter.setData(data);
		lvSlideMenuMenus.setAdapter(adapter);

		lvSlideMenuMenus.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// An ignored click also skips the toggle at the end, so the menu stays open.
				if (actionEnabled() == false)
				{
					return;
				}

				if (position > -1 && position < data.slideMenuMenus.size())
				{
					// camera mode 4 blocks every mode change
					switch (data.menus.get(data.slideMenuMenus.get(position).intValue()).type)
					{
						// my device
						case SenaPrismMenu.SBDA_MENU_TYPE_MY_DEVICE:
						{
							moveToMyDevicePage(false);
							break;
						}

						case SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO:
						{
							if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
								return;

							// While operating, only the mode already running may be chosen again,
							// so a recording can return to its own page.
							if (cameraOperating() && data.cameraMode != SenaPrismData.CAMERA_MODE_VIDEO)
								return;

							changeCameraMode(SenaPrismData.CAMERA_MODE_VIDEO);

							break;
						}

						case SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SINGLE_SHOT:
						{
							if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
								return;

							if (cameraOperating())
								return;

							changeCameraMode(SenaPrismData.CAMERA_MODE_SINGLE_SHOT);

							break;
						}

						case SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_BURST_SHOT:
						{
							if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
								return;

							if (cameraOperating())
								return;

							changeCameraMode(SenaPrismData.CAMERA_MODE_BURST_SHOT);

							break;
						}

						case SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_TIMELAPSE:
						{
							if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
								return;

							if (cameraOperating() && data.cameraMode != SenaPrismData.CAMERA_MODE_TIMELAPSE)
								return;

							changeCameraMode(SenaPrismData.CAMERA_MODE_TIMELAPSE);

							break;
						}

						case SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SETTING:
						{
							if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
								return;

							if (cameraOperating())
								return;

							changeCameraMode(SenaPrismData.CAMERA_MODE_SETTING);

							break;
						}

						// quick start guide
						case SenaPrismMenu.SBDA_MENU_TYPE_QUICK_START_GUIDE:
						{
							showPDFFile(true);
							break;
						}

						// manual
						case SenaPrismMenu.SBDA_MENU_TYPE_MANUAL:
						{
							showPDFFile(false);
							break;
						}
					}
				}

				// Every handled click closes the menu, including ones a guard above did not stop.
				menuLeftSlideAnimationToggle();
			}
		});
	}

	/**
	 * Opens the downloaded document without checking whether it is current; nothing happens when
	 * the file is absent.
	 */
	public void showPDFFileExisting(boolean qsg)
	{
		if (qsg == true)
		{
			String fileName = getResources().getString(R.string.qsg_file_name);

			if (existFileWithName(fileName, STORAGE_EXTERNAL) == false)
			{
				return;
			}

			moveToQuickStartGuidePage();
		}
		else
		{
			String fileName = getResources().getString(R.string.manual_file_name);

			if (existFileWithName(fileName, STORAGE_EXTERNAL) == false)
			{
				return;
			}

			moveToManualPage();
		}
	}

	/**
	 * Opens a document only when it was downloaded from the current URL and is still on disk;
	 * otherwise it offers the download dialog with opening afterwards.
	 */
	public void showPDFFile(boolean qsg)
	{
		if (qsg == true)
		{
			if (data.prismQSGURLSaved == null || data.prismQSGURLSaved.length() < 1
					|| data.prismQSGURLSaved.equals(data.prismQSGURL) == false)
			{
				openNewQSGWarningDialog(true);
				return;
			}

			String fileName = getResources().getString(R.string.qsg_file_name);
			if (existFileWithName(fileName, STORAGE_EXTERNAL) == false)
			{
				openNewQSGWarningDialog(true);
				return;
			}

			moveToQuickStartGuidePage();
		}
		else
		{
			if (data.prismManualURLSaved == null || data.prismManualURLSaved.length() < 1
					|| data.prismManualURLSaved.equals(data.prismManualURL) == false)
			{
				openNewManualWarningDialog(true);
				return;
			}

			String fileName = getResources().getString(R.string.manual_file_name);
			if (existFileWithName(fileName, STORAGE_EXTERNAL) == false)
			{
				openNewManualWarningDialog(true);
				return;
			}

			moveToManualPage();
		}
	}

	/**
	 * In either network state the plain icon shows when the saved URL equals the current one and
	 * the new icon otherwise; a null saved URL counts as new.
	 */
	public void setWarningPage()
	{
		findViewById(R.id.ll_warning_non_title).setBackgroundResource(R.drawable.bg_common_dark);

		ivWarningQuickStartGuide.setVisibility(View.GONE);
		ivWarningQuickStartGuideNew.setVisibility(View.GONE);
		ivWarningManual.setVisibility(View.GONE);
		ivWarningManualNew.setVisibility(View.GONE);

		if (networkConnected() == false)
		{
			if (data.prismQSGURLSaved != null && data.prismQSGURLSaved.equals(data.prismQSGURL))
			{
				ivWarningQuickStartGuide.setVisibility(View.VISIBLE);
			}
			else
			{
				ivWarningQuickStartGuideNew.setVisibility(View.VISIBLE);
			}
			if (data.prismManualURLSaved != null && data.prismManualURLSaved.equals(data.prismManualURL))
			{
				ivWarningManual.setVisibility(View.VISIBLE);
			}
			else
			{
				ivWarningManualNew.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (data.prismQSGURLSaved != null && data.prismQSGURLSaved.equals(data.prismQSGURL))
			{
				ivWarningQuickStartGuide.setVisibility(View.VISIBLE);
			}
			else
			{
				ivWarningQuickStartGuideNew.setVisibility(View.VISIBLE);
			}
			if (data.prismManualURLSaved != null && data.prismManualURLSaved.equals(data.prismManualURL))
			{
				ivWarningManual.setVisibility(View.VISIBLE);
			}
			else
			{
				ivWarningManualNew.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The first visit opens the profile dialog; later visits show the network warning, at most
	 * once until the network returns.
	 */
	public void moveToWarningPage()
	{
		// warning page
		mode = SBDA_MODE_WARNING;

		setWarningPage();

		switchMode();

		// Cleared before opening, since closing the dialog posts a refresh that comes back to this
		// method.
		if (showProfileDialog)
		{
			showProfileDialog = false;
			openProfileDialog();
		}
		else
		{
			if (networkConnected() == false && networkWarningDisplayed == false)
			{
				openNetworkWarningDialog();
				networkWarningDisplayed = true;
			}
		}
	}

	/**
	 * Redraws the my-device page from data: header buttons, the current version when connected,
	 * the latest version and the document icons.
	 */
	public void setMyDevicePage()
	{
		findViewById(R.id.ll_my_device_non_title).setBackgroundResource(R.drawable.bg_common_dark);

		if (showPrismOperation)
		{
			ivMyDeviceSlideMenu.setVisibility(View.VISIBLE);
			ivMyDeviceCameraMode.setVisibility(View.GONE);
		}
		else
		{
			ivMyDeviceSlideMenu.setVisibility(View.GONE);
			ivMyDeviceCameraMode.setVisibility(View.INVISIBLE);
		}

		if (data.bluetoothAutoConnectStatus == SenaPrismData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED)
		{
			ivMyDevicePrismSetting.setImageDrawable(getResources().getDrawable(R.drawable.selector_prism_setting));
			tvMyDeviceCurrentVersion.setText(data.getVersionString());

			setTitleImages(null, ivMyDeviceIndicator);
		}
		else
		{
			ivMyDevicePrismSetting.setImageDrawable(getResources().getDrawable(R.drawable.selector_prism_setting_disabled));
			tvMyDeviceCurrentVersion.setText(getResources().getString(R.string.version_empty));

			ivMyDeviceIndicator.setVisibility(View.INVISIBLE);
		}

		tvMyDeviceLatestVersion.setText(data.getVersionLatestString());

		// A negative compareVersions result colours the latest version text with the warning
		// colour.
		if (data.compareVersions() < 0)
			tvMyDeviceLatestVersion.setTextColor(getResources().getColor(R.color.color_warning));
		else
			tvMyDeviceLatestVersion.setTextColor(getResources().getColor(R.color.text_white));

		setOperatingStatus(true);

		ivMyDeviceQuickStartGuide.setVisibility(View.GONE);
		ivMyDeviceQuickStartGuideNew.setVisibility(View.GONE);
		ivMyDeviceManual.setVisibility(View.GONE);
		ivMyDeviceManualNew.setVisibility(View.GONE);

		if (networkConnected() == false)
		{
			if (data.prismQSGURLSaved != null && data.prismQSGURLSaved.equals(data.prismQSGURL))
			{
				ivMyDeviceQuickStartGuide.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMyDeviceQuickStartGuideNew.setVisibility(View.VISIBLE);
			}
			if (data.prismManualURLSaved != null && data.prismManualURLSaved.equals(data.prismManualURL))
			{
				ivMyDeviceManual.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMyDeviceManualNew.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (data.prismQSGURLSaved != null && data.prismQSGURLSaved.equals(data.prismQSGURL))
			{
				ivMyDeviceQuickStartGuide.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMyDeviceQuickStartGuideNew.setVisibility(View.VISIBLE);
			}
			if (data.prismManualURLSaved != null && data.prismManualURLSaved.equals(data.prismManualURL))
			{
				ivMyDeviceManual.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMyDeviceManualNew.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * warning is true after a connect or a profile refresh: the profile dialog or the network
	 * warning may open, the profile is registered once per connection, and with auto time on the
	 * camera time may be set from the phone. From back buttons it is false and only the page
	 * changes.
	 */
	public void moveToMyDevicePage(boolean warning)
	{
		// my device page
		mode = SBDA_MODE_MY_DEVICE;

		setMyDevicePage();

		switchMode();

		if (warning)
		{
			if (showProfileDialog)
			{
				showProfileDialog = false;
				openProfileDialog();
			}
			else
			{
				if (networkConnected() == false && networkWarningDisplayed == false)
				{
					openNetworkWarningDialog();
					networkWarningDisplayed = true;
				}
				if (callSetTimeAutoCount < 1)
				{
					data.addProfileDevice();
					registerProfile();
				}
			}

			if (data.timeSetAuto == true)
			{
				setTimeWithCurrentTime();
			}
		}
	}

	/**
	 * Decodes the stored bytes on every redraw; with 0 bytes the refresh icon stands in.
	 * decodeByteArray returns null for bytes it cannot decode, which leaves the image empty.
	 */
	public void setPreviewPage()
	{
		if (showPrismOperation)
		{
			ivPreviewSlideMenu.setVisibility(View.VISIBLE);
			ivPreviewBack.setVisibility(View.GONE);
		}
		else
		{
			ivPreviewSlideMenu.setVisibility(View.GONE);
			ivPreviewBack.setVisibility(View.VISIBLE);
		}

		setTitleImages(ivPreviewIndicator, ivPreviewIndicator);

		if (previewImageDataRealSize == 0)
		{
			ivPreview.setImageResource(R.drawable.ic_refresh);
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(previewImageData, 0, previewImageDataRealSize);
			ivPreview.setImageBitmap(bitmap);
		}

		setOperatingStatus(true);
	}

	public void moveToPreviewPage()
	{
		// preview page
		mode = SBDA_MODE_PREVIEW;

		setPreviewPage();

		switchMode();
	}

	/**
	 * Loads the file from the app's external files directory, fitted to width with vertical
	 * swiping. A load error hides the bar and calls onBackPressed, which leads to the my-device
	 * page.
	 */
	public void loadPDFFile(String fileName)
	{
		File pdfFile = new File(getExternalFilesDir(null), fileName);

		pvPDFView.fromFile(pdfFile)
				.enableSwipe(true)
				.swipeHorizontal(false)
				.enableDoubletap(true)
				.defaultPage(0)
				.onError(new OnErrorListener()
				{
					@Override
					public void onError(Throwable t)
					{
						hideProgressBar();
						onBackPressed();
					}
				})
				.scrollHandle(null)
				.enableAntialiasing(false)
				.pageSnap(false)
				.pageFitPolicy(FitPolicy.WIDTH)
				.onLoad(new OnLoadCompleteListener()
				{
					@Override
					public void loadComplete(int nbPages)
					{
						// The progress bar stays for another 1.5 s after the load completes.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								hideProgressBar();
							}
						}, 1500L);
					}
				}).load();
	}

	public void setQuickStartGuidePage()
	{
		tvPDFViewTitle.setText(getResources().getString(R.string.menu_quick_start_guide));

		String fileName = getResources().getString(R.string.qsg_file_name);

		loadPDFFile(fileName);
	}

	public void setManualPage()
	{
		tvPDFViewTitle.setText(getResources().getString(R.string.menu_manual));

		String fileName = getResources().getString(R.string.manual_file_name);

		loadPDFFile(fileName);
	}

	/**
	 * Fills every setting control from data: list settings show the text from the SenaPrismData
	 * tables at the stored index, switches are selected when their value is 1, and the time row
	 * shows data.timeSet.
	 */
	public void setSettingPage()
	{
		if (showPrismOperation)
		{
			ivSettingSlideMenu.setVisibility(View.VISIBLE);
			ivSettingBack.setVisibility(View.GONE);
		}
		else
		{
			ivSettingSlideMenu.setVisibility(View.GONE);
			ivSettingBack.setVisibility(View.VISIBLE);
		}

		setTitleImages(null, ivSettingIndicator);

		ivSettingDown.setVisibility(View.GONE);
		ivSettingUp.setVisibility(View.GONE);

		btSettingVideoResolution.setText(SenaPrismData.VIDEO_RESOLUTION[data.videoResolution]);
		btSettingVideoFOV.setText(SenaPrismData.VIDEO_FOV[data.videoFOV]);

		btSettingSingleShotResolution.setText(SenaPrismData.SINGLE_SHOT_RESOLUTION[data.singleShotResolution]);
		// Burst shot resolution is plain text here, looked up with the single shot index, as is
		// the timelapse photo resolution below.
		tvSettingBurstShotResolutionData.setText(SenaPrismData.BURST_SHOT_RESOLUTION[data.singleShotResolution]);
		btSettingBurstShotFPS.setText(SenaPrismData.BURST_SHOT_FPS[data.burstShotFPS]);

		btSettingTimelapseFormat.setText(SenaPrismData.TIMELAPSE_FORMAT[data.timelapseFormat]);

		// format 0 is video, otherwise photo
		if (data.timelapseFormat == 0)
		{
			btSettingTimelapseResolution.setText(SenaPrismData.TIMELAPSE_VIDEO_RESOLUTION[data.timelapseVideoResolution]);
			btSettingTimelapseResolution.setVisibility(View.VISIBLE);
			tvSettingTimelapseResolutionData.setVisibility(View.GONE);
		}
		else
		{
			tvSettingTimelapseResolutionData.setText(SenaPrismData.TIMELAPSE_PHOTO_RESOLUTION[data.singleShotResolution]);
			btSettingTimelapseResolution.setVisibility(View.GONE);
			tvSettingTimelapseResolutionData.setVisibility(View.VISIBLE);
		}

		btSettingTimelapseInterval.setText(SenaPrismData.TIMELAPSE_INTERVAL[data.timelapseInterval]);

		btSettingInternalMicGain.setText(SenaPrismData.INTERNAL_MIC_GAIN[data.internalMicGain]);

		if (data.upsideDown == 1)
			btSettingUpsideDown.setSelected(true);
		else
			btSettingUpsideDown.setSelected(false);

		if (data.dateCaption == 1)
			btSettingDateCaption.setSelected(true);
		else
			btSettingDateCaption.setSelected(false);

		if (data.bluetoothMicGain == 1)
			btSettingBluetoothMicGain.setSelected(true);
		else
			btSettingBluetoothMicGain.setSelected(false);

		if (data.sidetone == 1)
			btSettingSidetone.setSelected(true);
		else
			btSettingSidetone.setSelected(false);

		if (data.autoInternalMic == 1)
			btSettingAutoInternalMic.setSelected(true);
		else
			btSettingAutoInternalMic.setSelected(false);

		if (data.uhdVoice == 1)
			btSettingUhdVoice.setSelected(true);
		else
			btSettingUhdVoice.setSelected(false);

		btSettingAutoPowerOff.setText(SenaPrismData.AUTO_POWER_OFF[data.autoPowerOff]);

		if (data.beep == 1)
			btSettingBeep.setSelected(true);
		else
			btSettingBeep.setSelected(false);

		if (data.led == 1)
			btSettingLed.setSelected(true);
		else
			btSettingLed.setSelected(false);

		// timeSet and timeSetCurrent are packed as YYMMDDhhmm. When they are equal, or the current
		// value is one higher, all four time fields are refreshed from the phone clock.
		long diff = data.timeSetCurrent - data.timeSet;

		if (diff == 0 || diff == 1)
			updateDataTimesWithCurrentTime();

		btSettingAutoSync.setSelected(data.timeSetAuto);
		btSettingTime.setText(data.getDateTimeStringFromTimeSet());

		// Folded: the editor is hidden along with the keyboard. Open: the editor is filled from
		// timeSet and the year field gets focus and the keyboard.
		if (settingTimeManualFolded)
		{
			llSettingTimeManual.setVisibility(View.GONE);
			tvSettingTimeManualDivider.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSettingTimeManualYear.getWindowToken(), 0);
		}
		else
		{
			data.setTimeSetToEditText(etSettingTimeManualYear, etSettingTimeManualMonth, etSettingTimeManualDate,
					etSettingTimeManualHour, etSettingTimeManualMinute);

			llSettingTimeManual.setVisibility(View.VISIBLE);
			tvSettingTimeManualDivider.setVisibility(View.VISIBLE);

			// The year text is fully selected, so typing replaces it.
			etSettingTimeManualYear.setSelection(0, etSettingTimeManualYear.getText().toString().length());
			etSettingTimeManualYear.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSettingTimeManualYear, InputMethodManager.SHOW_IMPLICIT);
		}

		setOperatingStatus(true);
	}

	public void moveToQuickStartGuidePage()
	{
		// quick start guide page
		mode = SBDA_MODE_QUICK_START_GUIDE;

		setQuickStartGuidePage();

		switchMode();
	}

	public void moveToManualPage()
	{
		// manual page
		mode = SBDA_MODE_MANUAL;

		setManualPage();

		switchMode();
	}

	/**
	 * Always opens with the manual editor folded and the list scrolled to the top.
	 */
	public void moveToSettingPage()
	{
		// setting page
		mode = SBDA_MODE_SETTING;
		settingTimeManualFolded = true;

		setSettingPage();

		svSetting.scrollTo(0, 0);

		switchMode();
	}

    RelativeLayout rlCameraModeSingleShotOperation, rlCameraModeBurstShotOperation, rlCameraModeTimelapseOperation;

    ImageView ivCameraModeVideoIndicator, ivCameraModeVideoSlideMenu, ivCameraModeVideoBack, ivCameraModeVideoUp, ivCameraModeVideoDown;
    LinearLayout llCameraModeVideoOperation, llCameraModeVideoSetting;
    ImageView ivCameraModeVideoOperationSet, ivCameraModeVideoOperationShot;
    TextView tvCameraModeVideoOperationCountVideo, tvCameraModeVideoOperationCountStillShot;
    Button btCameraModeVideoOperation, btCameraModeVideoSetting;
    Button btCameraModeVideoResolution, btCameraModeVideoFOV;

    ImageView ivCameraModeSingleShotIndicator, ivCameraModeSingleShotSlideMenu, ivCameraModeSingleShotBack, ivCameraModeSingleShotUp, ivCameraModeSingleShotDown;
    Button btCameraModeSingleShotOperation, btCameraModeSingleShotSetting;

    ImageView ivCameraModeBurstShotIndicator, ivCameraModeBurstShotSlideMenu, ivCameraModeBurstShotBack, ivCameraModeBurstShotUp, ivCameraModeBurstShotDown;
    Button btCameraModeBurstShotOperation, btCameraModeBurstShotSetting;
    Button btCameraModeBurstShotResolution, btCameraModeBurstShotFPS;

    ImageView ivCameraModeTimelapseIndicator, ivCameraModeTimelapseSlideMenu, ivCameraModeTimelapseBack, ivCameraModeTimelapseUp, ivCameraModeTimelapseDown;
    Button btCameraModeTimelapseOperation, btCameraModeTimelapseSetting;
    Button btCameraModeTimelapseResolution, btCameraModeTimelapseInterval, btCameraModeTimelapseFormat;
    /**
     * 0 shows the operation panel, 1 the setting panel; one field serves all four camera pages, so
     * the last choice carries over when the page changes.
     */
    int modeCameraMode;

    /**
     * The two panel buttons act as tabs: the one for the visible panel is disabled. In the
     * operation panel the set button shows stop while operating and play otherwise, and the still
     * shot button is enabled only during recording.
     */
    public void setCameraModeVideoPage() {

        scrollViewGroup.setViewGroupExcluded(null, null, null);

        if (showPrismOperation) {
            ivCameraModeVideoSlideMenu.setVisibility(View.VISIBLE);
            ivCameraModeVideoBack.setVisibility(View.GONE);
        } else {
            ivCameraModeVideoSlideMenu.setVisibility(View.GONE);
            ivCameraModeVideoBack.setVisibility(View.VISIBLE);
        }

        setTitleImages(ivCameraModeVideoIndicator, ivCameraModeVideoIndicator);
        ivCameraModeVideoDown.setVisibility(View.GONE);
        ivCameraModeVideoUp.setVisibility(View.GONE);


        if (modeCameraMode == 0) {
            llCameraModeVideoOperation.setVisibility(View.VISIBLE);
            tvCameraModeVideoOperationVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeVideoOperation.setEnabled(false);
            ivCameraModeVideoOperationSet.setEnabled(true);

            if (cameraOperating()) {
                ivCameraModeVideoOperationSet.setImageResource(R.drawable.ic_stop);

                // While recording, still shots are not offered at video resolutions 1 and 3
                if ((data.videoResolution == 1) || (data.videoResolution == 3))
                    ivCameraModeVideoOperationShot.setEnabled(false);
                else
                    ivCameraModeVideoOperationShot.setEnabled(true);

            } else {
                ivCameraModeVideoOperationSet.setImageResource(R.drawable.ic_play);
                ivCameraModeVideoOperationShot.setEnabled(false);
            }
            tvCameraModeVideoOperationCountVideo.setText(String.format("%d", data.countVideo));
            tvCameraModeVideoOperationCountStillShot.setText(String.format("%d", data.countStillShot));
            llCameraModeVideoSetting.setVisibility(View.GONE);
            tvCameraModeVideoSettingVerticalMargin.setVisibility(View.GONE);
            btCameraModeVideoSetting.setEnabled(true);

        } else {
            llCameraModeVideoOperation.setVisibility(View.GONE);
            tvCameraModeVideoOperationVerticalMargin.setVisibility(View.GONE);
            btCameraModeVideoOperation.setEnabled(true);
            llCameraModeVideoSetting.setVisibility(View.VISIBLE);
            tvCameraModeVideoSettingVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeVideoSetting.setEnabled(false);
            btCameraModeVideoResolution.setText(SenaPrismData.VIDEO_RESOLUTION[data.videoResolution]);
            btCameraModeVideoFOV.setText(SenaPrismData.VIDEO_FOV[data.videoFOV]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeVideoPage() {

        mode = SBDA_MODE_CAMERA_MODE_VIDEO;
        setCameraModeVideoPage();
        switchMode();
    }

    /**
     * Same tab scheme as the video page; the shutter is always enabled and the counter shows
     * data.countSingleShot.
     */
    public void setCameraModeSingleShotPage() {

        scrollViewGroup.setViewGroupExcluded(null, null, null);

        if (showPrismOperation) {
            ivCameraModeSingleShotSlideMenu.setVisibility(View.VISIBLE);
            ivCameraModeSingleShotBack.setVisibility(View.GONE);
        } else {
            ivCameraModeSingleShotSlideMenu.setVisibility(View.GONE);
            ivCameraModeSingleShotBack.setVisibility(View.VISIBLE);
        }

        setTitleImages(ivCameraModeSingleShotIndicator, ivCameraModeSingleShotIndicator);
        ivCameraModeSingleShotDown.setVisibility(View.GONE);
        ivCameraModeSingleShotUp.setVisibility(View.GONE);

        if (modeCameraMode == 0) {
            rlCameraModeSingleShotOperation.setVisibility(View.VISIBLE);
            tvCameraModeSingleShotOperationVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeSingleShotOperation.setEnabled(false);
            ivCameraModeSingleShotOperationShot.setEnabled(true);
            tvCameraModeSingleShotOperationCountSingleShot.setText(String.format("%d", data.countSingleShot));
            llCameraModeSingleShotSetting.setVisibility(View.GONE);
            tvCameraModeSingleShotSettingVerticalMargin.setVisibility(View.GONE);
            btCameraModeSingleShotSetting.setEnabled(true);
        } else {
            rlCameraModeSingleShotOperation.setVisibility(View.GONE);
            tvCameraModeSingleShotOperationVerticalMargin.setVisibility(View.GONE);
            btCameraModeSingleShotOperation.setEnabled(true);
            llCameraModeSingleShotSetting.setVisibility(View.VISIBLE);
            tvCameraModeSingleShotSettingVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeSingleShotSetting.setEnabled(false);
            btCameraModeSingleShotResolution.setText(SenaPrismData.SINGLE_SHOT_RESOLUTION[data.singleShotResolution]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeSingleShotPage() {

        mode = SBDA_MODE_CAMERA_MODE_SINGLE_SHOT;
        setCameraModeSingleShotPage();
        switchMode();
    }

    /**
     * Same tab scheme; the setting panel shows the burst shot resolution and FPS from their own
     * indices.
     */
    public void setCameraModeBurstShotPage() {

        scrollViewGroup.setViewGroupExcluded(null, null, null);

        if (showPrismOperation) {
            ivCameraModeBurstShotSlideMenu.setVisibility(View.VISIBLE);
            ivCameraModeBurstShotBack.setVisibility(View.GONE);
        } else {
            ivCameraModeBurstShotSlideMenu.setVisibility(View.GONE);
            ivCameraModeBurstShotBack.setVisibility(View.VISIBLE);
        }

        setTitleImages(ivCameraModeBurstShotIndicator, ivCameraModeBurstShotIndicator);
        ivCameraModeBurstShotDown.setVisibility(View.GONE);
        ivCameraModeBurstShotUp.setVisibility(View.GONE);

        if (modeCameraMode == 0) {
            rlCameraModeBurstShotOperation.setVisibility(View.VISIBLE);
            tvCameraModeBurstShotOperationVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeBurstShotOperation.setEnabled(false);
            ivCameraModeBurstShotOperationShot.setEnabled(true);
            tvCameraModeBurstShotOperationCountBurstShot.setText(String.format("%d", data.countBurstShot));
            llCameraModeBurstShotSetting.setVisibility(View.GONE);
            tvCameraModeBurstShotSettingVerticalMargin.setVisibility(View.GONE);
            btCameraModeBurstShotSetting.setEnabled(true);
        } else {
            rlCameraModeBurstShotOperation.setVisibility(View.GONE);
            tvCameraModeBurstShotOperationVerticalMargin.setVisibility(View.GONE);
            btCameraModeBurstShotOperation.setEnabled(true);
            llCameraModeBurstShotSetting.setVisibility(View.VISIBLE);
            tvCameraModeBurstShotSettingVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeBurstShotSetting.setEnabled(false);
            btCameraModeBurstShotResolution.setText(SenaPrismData.BURST_SHOT_RESOLUTION[data.burstShotResolution]);
            btCameraModeBurstShotFPS.setText(SenaPrismData.BURST_SHOT_FPS[data.burstShotFPS]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeBurstShotPage() {

        mode = SBDA_MODE_CAMERA_MODE_BURST_SHOT;
        setCameraModeBurstShotPage();
        switchMode();
    }

    /**
     * Same tab scheme; play or stop follows cameraOperating, and the setting panel shows format,
     * resolution and interval.
     */
    public void setCameraModeTimelapsePage() {

        scrollViewGroup.setViewGroupExcluded(null, null, null);

        if (showPrismOperation) {
            ivCameraModeTimelapseSlideMenu.setVisibility(View.VISIBLE);
            ivCameraModeTimelapseBack.setVisibility(View.GONE);
        } else {
            ivCameraModeTimelapseSlideMenu.setVisibility(View.GONE);
            ivCameraModeTimelapseBack.setVisibility(View.VISIBLE);
        }

        setTitleImages(ivCameraModeTimelapseIndicator, ivCameraModeTimelapseIndicator);
        ivCameraModeTimelapseDown.setVisibility(View.GONE);
        ivCameraModeTimelapseUp.setVisibility(View.GONE);

        if (modeCameraMode == 0) {
            rlCameraModeTimelapseOperation.setVisibility(View.VISIBLE);
            tvCameraModeTimelapseOperationVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeTimelapseOperation.setEnabled(false);
            ivCameraModeTimelapseOperationSet.setEnabled(true);
            if (cameraOperating()) {
                ivCameraModeTimelapseOperationSet.setImageResource(R.drawable.ic_stop);
            } else {
                ivCameraModeTimelapseOperationSet.setImageResource(R.drawable.ic_play);
            }

            tvCameraModeTimelapseOperationCountTimelapse.setText(String.format("%d", data.countTimelapse));
            llCameraModeTimelapseSetting.setVisibility(View.GONE);
            tvCameraModeTimelapseSettingVerticalMargin.setVisibility(View.GONE);
            btCameraModeTimelapseSetting.setEnabled(true);
        } else {
            rlCameraModeTimelapseOperation.setVisibility(View.GONE);
            tvCameraModeTimelapseOperationVerticalMargin.setVisibility(View.GONE);
            btCameraModeTimelapseOperation.setEnabled(true);
            llCameraModeTimelapseSetting.setVisibility(View.VISIBLE);
            tvCameraModeTimelapseSettingVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeTimelapseSetting.setEnabled(false);
            btCameraModeTimelapseFormat.setText(SenaPrismData.TIMELAPSE_FORMAT[data.timelapseFormat]);

            // Format 0 takes the resolution from the timelapse video table, any other format from
            // the photo table with timelapsePhotoResolution.
            if (data.timelapseFormat == 0) {
                btCameraModeTimelapseResolution.setText(SenaPrismData.TIMELAPSE_VIDEO_RESOLUTION[data.timelapseVideoResolution]);
            } else {
                btCameraModeTimelapseResolution.setText(SenaPrismData.TIMELAPSE_PHOTO_RESOLUTION[data.timelapsePhotoResolution]);
            }

            btCameraModeTimelapseInterval.setText(SenaPrismData.TIMELAPSE_INTERVAL[data.timelapseInterval]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeTimelapsePage() {

        mode = SBDA_MODE_CAMERA_MODE_TIMELAPSE;
        setCameraModeTimelapsePage();
        switchMode();
    }

    /**
     * Locks the shutter, start and setting-tab buttons of all four pages while a mode change runs;
     * the result handler enables them again.
     */
    public void disableCameraModeOperationButtons() {
        ivCameraModeVideoOperationSet.setEnabled(false);
        ivCameraModeVideoOperationShot.setEnabled(false);
        btCameraModeVideoSetting.setEnabled(false);

        ivCameraModeSingleShotOperationShot.setEnabled(false);
        btCameraModeSingleShotSetting.setEnabled(false);

        ivCameraModeBurstShotOperationShot.setEnabled(false);
        btCameraModeBurstShotSetting.setEnabled(false);

        ivCameraModeTimelapseOperationSet.setEnabled(false);
        btCameraModeTimelapseSetting.setEnabled(false);
    }

    /**
     * Enables the same buttons; the set*Page methods afterwards correct the panel tab buttons and
     * the still shot button.
     */
    public void enableCameraModeOperationButtons() {
        ivCameraModeVideoOperationSet.setEnabled(true);
        ivCameraModeVideoOperationShot.setEnabled(true);
        btCameraModeVideoSetting.setEnabled(true);

        ivCameraModeSingleShotOperationShot.setEnabled(true);
        btCameraModeSingleShotSetting.setEnabled(true);

        ivCameraModeBurstShotOperationShot.setEnabled(true);
        btCameraModeBurstShotSetting.setEnabled(true);

        ivCameraModeTimelapseOperationSet.setEnabled(true);
        btCameraModeTimelapseSetting.setEnabled(true);
    }

    /**
     * Shows the page of the wanted camera mode (5 is the setting page, for which the camera's mode
     * 0 counts as reached). When the camera is in another mode, the operation buttons are disabled
     * and the camera is moved to the top menu, then stepped with USER_NEXT or USER_PREV until it
     * reports the wanted mode; the result handler then shows the page.
     */
    public void changeCameraMode(int cameraModeTarget) {
        int reached = cameraModeTarget == SenaPrismData.CAMERA_MODE_SETTING ? SenaPrismData.CAMERA_MODE_VIDEO : cameraModeTarget;
        data.cameraModeTarget = cameraModeTarget;
        if (data.cameraMode == reached) {
            setCurrentCameraModeTargetPage();
            return;
        }
        disableCameraModeOperationButtons();
        // Direction comes from comparing mode numbers: a higher wanted mode steps with USER_NEXT,
        // a lower one with USER_PREV, and the parser keeps stepping the same way until
        // MODE_CHANGE_IND reports the mode.
        threadConnect.m_statusNext = reached > data.cameraMode ? ThreadConnect.STATUS_USER_NEXT : ThreadConnect.STATUS_USER_PREV;
        // The move to the top menu goes first; its OK reply makes ThreadConnect write
        // m_statusNext.
        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
    }

    /**
     * Parameters are positional: openTimeSettingDialog passes the year, month, date, hour and
     * minute editors as etDay to etFrame, the error margin as tvSeparateLine1 and the error row as
     * llSetInputControl2. goPrepare true, auto time, disables the editors and the now button;
     * false loads data.timeSet into them and enables them. Both hide the error row.
     */
    public void setTimeSettingDialog(Button btSet, LinearLayout llSetInputControl0, LinearLayout llSetInputControl1, EditText etDay, EditText etHour, EditText etMinute, EditText etSecond, EditText etFrame, Button btCancel, TextView tvSeparateLine1, LinearLayout llSetInputControl2, TextView tvVerticalSeparateLine4, boolean goPrepare) {

        if (goPrepare) {
            btSet.setSelected(true);
            llSetInputControl0.setVisibility(View.VISIBLE);
            llSetInputControl1.setVisibility(View.VISIBLE);
            etDay.setEnabled(false);
            etHour.setEnabled(false);
            etMinute.setEnabled(false);
            etSecond.setEnabled(false);
            etFrame.setEnabled(false);
            btCancel.setEnabled(false);
        } else {
            btSet.setSelected(false);
            data.setTimeSetToEditText(etDay, etHour, etMinute, etSecond, etFrame);
            llSetInputControl0.setVisibility(View.VISIBLE);
            llSetInputControl1.setVisibility(View.VISIBLE);
            etDay.setEnabled(true);
            etHour.setEnabled(true);
            etMinute.setEnabled(true);
            etSecond.setEnabled(true);
            etFrame.setEnabled(true);
            btCancel.setEnabled(true);
        }

        tvSeparateLine1.setVisibility(View.GONE);
        llSetInputControl2.setVisibility(View.GONE);
    }

	/**
	 * Dialog version of the time setting. The OK button gets its listener in onShow so that a
	 * validation error can keep the dialog open; a builder listener would close it on every click.
	 */
	public void openTimeSettingDialog()
	{
		String title = "[" + getResources().getString(R.string.setting_category_other) + "] " + getResources().getString(R.string.setting_item_time_set_time);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage("Turn on the [Auto] time setting to synchronize your PRISM time with the same time as the smartphone when both devices are connected.");

		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_time_set, null);
		final Button btAuto = (Button) view.findViewById(R.id.bt_auto);
		final LinearLayout llManualText = (LinearLayout) view.findViewById(R.id.ll_manual_text);
		final LinearLayout llManualEdit = (LinearLayout) view.findViewById(R.id.ll_manual_edit);
		final EditText etYear = (EditText) view.findViewById(R.id.et_year);
		final EditText etMonth = (EditText) view.findViewById(R.id.et_month);
		final EditText etDate = (EditText) view.findViewById(R.id.et_date);
		final EditText etHour = (EditText) view.findViewById(R.id.et_hour);
		final EditText etMinute = (EditText) view.findViewById(R.id.et_minute);
		final Button btNow = (Button) view.findViewById(R.id.bt_now);
		final TextView tvManualErrorMargin = (TextView) view.findViewById(R.id.tv_manual_margin_error);
		final LinearLayout llManualError = (LinearLayout) view.findViewById(R.id.ll_manual_error);
		final TextView tvManualError = (TextView) view.findViewById(R.id.tv_manual_error);

		data.setTimeSetToEditText(etYear, etMonth, etDate, etHour, etMinute);
		setTimeSettingDialog(btAuto, llManualText, llManualEdit, etYear, etMonth, etDate, etHour, etMinute, btNow, tvManualErrorMargin, llManualError, tvManualError, data.timeSetAuto);

		builder.setView(view);

		builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		// null here; the real listener is attached once the dialog is shown.
		builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);

		final AlertDialog alert = builder.create();

		btAuto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips auto and redraws the dialog; nothing is stored until OK.
				boolean isSelectedAuto = !btAuto.isSelected();
				setTimeSettingDialog(btAuto, llManualText, llManualEdit, etYear, etMonth, etDate, etHour, etMinute, btNow, tvManualErrorMargin, llManualError, tvManualError, isSelectedAuto);
			}
		});

		btNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SenaPrismData.setNowToEditText(etYear, etMonth, etDate, etHour, etMinute);
			}
		});

		alert.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Auto selected: the flag is saved and the phone time is sent if it
						// differs.
						if (btAuto.isSelected()==true)
						{
							data.timeSetAuto = true;
							savePreferences();
							setTimeWithCurrentTime();
							alert.dismiss();
							return;
						}

						int year;
						try
						{
							year = Integer.parseInt(etYear.getText().toString().trim());
							// A two-digit year from 08 to 37, stored as 2008 to 2037 below.
							if (year<8 || year>37) throw new Exception();
						}
						catch (Exception e)
						{
							etYear.setSelection(0, etYear.getText().toString().length());
							tvManualError.setText("Year is out of range between 08 and 37.");
							tvManualErrorMargin.setVisibility(View.VISIBLE);
							llManualError.setVisibility(View.VISIBLE);
							return;
						}
						year += 2000;

						int month;
						try
						{
							month = Integer.parseInt(etMonth.getText().toString().trim());
							if (month<1 || month>12) throw new Exception();
						}
						catch (Exception e)
						{
							etMonth.setSelection(0, etMonth.getText().toString().length());
							tvManualError.setText("Month is out of range between 01 and 12.");
							tvManualErrorMargin.setVisibility(View.VISIBLE);
							llManualError.setVisibility(View.VISIBLE);
							return;
						}

						// number of days in the selected month (leap years included)
						int maxDate = 30;
						if (month==1 || month==3 || month==5 || month==7 || month==8 || month==10 || month==12)
						{
							maxDate = 31;
						}
						else if (month==2)
						{
							// Leap rule, e.g. 2024 gives 29 days and 2023 gives 28.
							if (year%400==0 || (year%100!=0 && year%4==0)) maxDate = 29;
							else maxDate = 28;
						}

						int date;
						try
						{
							date = Integer.parseInt(etDate.getText().toString().trim());
							if (date<1 || date>maxDate) throw new Exception();
						}
						catch (Exception e)
						{
							String message = String.format("Date is out of range between 01 and %02d.", maxDate);
							etDate.setSelection(0, etDate.getText().toString().length());
							tvManualError.setText(message);
							tvManualErrorMargin.setVisibility(View.VISIBLE);
							llManualError.setVisibility(View.VISIBLE);
							return;
						}

						int hour;
						try
						{
							hour = Integer.parseInt(etHour.getText().toString().trim());
							if (hour<0 || hour>23) throw new Exception();
						}
						catch (Exception e)
						{
							etHour.setSelection(0, etHour.getText().toString().length());
							tvManualError.setText("Hour is out of range between 00 and 23.");
							tvManualErrorMargin.setVisibility(View.VISIBLE);
							llManualError.setVisibility(View.VISIBLE);
							return;
						}

						int minute;
						try
						{
							minute = Integer.parseInt(etMinute.getText().toString().trim());
							if (minute<0 || minute>59) throw new Exception();
						}
						catch (Exception e)
						{
							etMinute.setSelection(0, etMinute.getText().toString().length());
							tvManualError.setText("Minute is out of range between 00 and 59.");
							tvManualErrorMargin.setVisibility(View.VISIBLE);
							llManualError.setVisibility(View.VISIBLE);
							return;
						}

						// packed as YYMMDDhhmm
						data.timeSet = (year-2000)*100000000L + month*1000000 + date*10000 + hour*100 + minute;
						data.timeSetAuto = false;
						savePreferences();

						// A changed time goes out behind a move to the top menu; an unchanged one
						// only redraws the page.
						if (data.compareSettingsWithBackup(true)!=0)
						{
							threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DATE;
							threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
						}
						else
						{
							setCurrentPage();
						}

						alert.dismiss();
					}
				});
			}
		});

		alert.show();
	}

	/**
	 * Sets timeSet and its current and backup copies all to the phone's current minute, so they
	 * compare equal afterwards.
	 */
	public void updateDataTimesWithCurrentTime()
	{
		Calendar calendar = Calendar.getInstance();
		// E.g. 5 March 2024, 14:07 packs to 2403051407. The L on 100000000L keeps the sum in long,
		// since 24 × 100000000 already exceeds the int range.
		data.timeSet = (calendar.get(Calendar.YEAR)-2000)*100000000L + (calendar.get(Calendar.MONTH)+1)*1000000 + calendar.get(Calendar.DATE)*10000 + calendar.get(Calendar.HOUR_OF_DAY)*100 + calendar.get(Calendar.MINUTE);
		data.timeSetCurrent = data.timeSet;
		data.timeSetBackup = data.timeSet;
		data.timeSetCurrentBackup = data.timeSetCurrent;
	}

	/**
	 * Sends the phone time only when timeSetCurrent is neither equal to timeSet nor one higher,
	 * e.g. 2403051408 against 2403051407 sends nothing. The test uses the old timeSet, before it
	 * is replaced by the phone time.
	 */
	public void setTimeWithCurrentTime()
	{
		if (data.timeSetCurrent!=data.timeSet && data.timeSetCurrent-1!=data.timeSet)
		{
			Calendar calendar = Calendar.getInstance();
			data.timeSet = (calendar.get(Calendar.YEAR)-2000)*100000000L + (calendar.get(Calendar.MONTH)+1)*1000000 + calendar.get(Calendar.DATE)*10000 + calendar.get(Calendar.HOUR_OF_DAY)*100 + calendar.get(Calendar.MINUTE);
			threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DATE;
			threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
		}
		else
		{
			setCurrentPage();
		}
	}

	/**
	 * Asks for an e-mail, checks it against the server and then stores it and registers the
	 * profile. Submit is wired in onShow, so every failure keeps the dialog open with a new
	 * message. The check runs on the UI thread, which the permitAll thread policy set in onCreate
	 * allows.
	 */
	public void openProfileDialog()
	{
		final EditText etEdit = new EditText(this);

		etEdit.setHint(getResources().getString(R.string.email_hint));
		etEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etEdit.setMaxLines(1);
		// Replaces the type set two lines up; the email variation is combined with the text class
		// here.
		etEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(getResources().getString(R.string.setting_item_profile));
		if (networkConnected()==true) builder.setMessage(getResources().getString(R.string.dialog_message_profile_info));
		else builder.setMessage(getResources().getString(R.string.dialog_message_profile_info) + "\n" + getResources().getString(R.string.dialog_message_profile_network_warning));
		builder.setView(etEdit);

		builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel still posts a refresh, so the page goes on to its next dialog or
				// registration step.
				sendMessageOfRefreshProfileDialogPage();
				dialog.cancel();
			}
		});

		builder.setPositiveButton(getResources().getString(R.string.submit), null);

		final AlertDialog alert = builder.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String email = etEdit.getText().toString().trim();
						etEdit.setText(email);

						// Offline: only the message changes, and the dialog stays open.
						if (networkConnected()==false)
						{
							alert.setMessage(getResources().getString(R.string.dialog_message_profile_network_warning));
						}
						else
						{
							if (email==null || email.length()<1)
							{
								etEdit.setSelection(0, etEdit.getText().toString().length());
								etEdit.requestFocus();
							}
							else
							{
								// The e-mail already selected: nothing to check, the dialog just
								// closes with a refresh.
								if (data.profile.emailIndex!=-1 && data.profile.emails.get(data.profile.emailIndex).email.equals(email)==true)
								{
									sendMessageOfRefreshProfileDialogPage();
									alert.dismiss();
								}
								else
								{
									URLConnection urlConn = null;
									InputStream is = null;
									String url;
									int result = -1;

									// Up to two tries. The reply body is parsed as an integer: 0
									// accepts the e-mail, above 0 rejects it, and -1 remains when
									// no number came back.
									for (int retry=0; retry<2; retry++)
									{
										result = -1;
										try
										{
											url = getResources().getString(R.string.url_profile_check_email) + "?email=" + URLEncoder.encode(email, "UTF-8");

											urlConn = new URL(url).openConnection();
											// Two-second connect and read timeouts bound how long
											// the UI waits per try.
											urlConn.setConnectTimeout(2000);
											urlConn.setReadTimeout(2000);

											is = urlConn.getInputStream();
											StringBuffer output = new StringBuffer();
											byte[] bytes = new byte[128];
											int nRead = 0;
											while ((nRead=is.read(bytes))!=-1) output.append(new String(bytes, 0, nRead));

											result = Integer.parseInt(output.toString());
										}
										catch (Exception e)
										{
										}

										if (is!=null)
										{
											try
											{
												is.close();
												is = null;
											}
											catch (Exception e)
											{
											}
										}
										// openConnection gives an HttpURLConnection for an http or
										// https address, which the cast below relies on to
										// disconnect.
										if (urlConn!=null)
										{
											((HttpURLConnection) urlConn).disconnect();
											urlConn = null;
										}

										if (result>=0) break;
									}

									if (result<0)
									{
										alert.setMessage(getResources().getString(R.string.dialog_message_profile_network_warning));
									}
									else
									{
										if (result>0)
										{
											etEdit.setSelection(0, etEdit.getText().toString().length());
											etEdit.requestFocus();

											alert.setMessage(getResources().getString(R.string.dialog_message_profile_email_warning));
										}
										else
										{
											// addEmail returns the index of the stored e-mail;
											// registration starts only when the selected index
											// changed.
											int selectedEmailIndex = data.profile.addEmail(email);
											data.addProfileDevice();

											if (selectedEmailIndex!=data.profile.emailIndex) registerProfile();

											alert.dismiss();
										}
									}
								}
							}
						}
					}
				});

				// The currently selected e-mail, if any, is prefilled and selected.
				String email = "";
				if (data.profile.emailIndex != -1) email = data.profile.emails.get(data.profile.emailIndex).email;
				etEdit.setText(email);
				etEdit.setSelection(0, etEdit.getText().toString().length());
				etEdit.requestFocus();
			}
		});

		alert.show();
	}
    /**
     * True while the slide menu is open; most click handlers ignore clicks then.
     */
    boolean isSlideMenuExpanded = false;

    /**
     * The current page; it starts at the intro page until the first connection outcome.
     */
    int mode = SBDA_MODE_INTRO;

    /**
     * Keeps the follow-up offer to update the quick start guide, after the manual was declined, to
     * one showing; cleared by initialize and on a locale change.
     */
    boolean newQSGWarningDisplayed = false;

    /**
     * view picks the setting: each branch accepts the button on the setting page and its twin on
     * the camera page. Picking a choice writes data at once; OK sends when the data now differs
     * from the backup, and Cancel restores the backup. Unknown views open nothing.
     */
    public void openSingleSelectionSettingDialog(final View view) {
        String title = "";
        String[] items = new String[]{};
        int checkedItem = 0;


        if (view == btSettingVideoResolution || view == btCameraModeVideoResolution) {
            title = "[" + getResources().getString(R.string.setting_category_video) + "] " + getResources().getString(R.string.setting_item_resolution);
            items = SenaPrismData.VIDEO_RESOLUTION;
            checkedItem = data.videoResolution;
        } else if (view == btSettingVideoFOV || view == btCameraModeVideoFOV) {
            title = "[" + getResources().getString(R.string.setting_category_video) + "] " + getResources().getString(R.string.setting_item_video_fov);
            items = SenaPrismData.VIDEO_FOV;
            checkedItem = data.videoFOV;
        } else if (view == btSettingSingleShotResolution || view == btCameraModeSingleShotResolution) {
            title = "[" + getResources().getString(R.string.setting_category_single_shot) + "] " + getResources().getString(R.string.setting_item_resolution);
            items = SenaPrismData.SINGLE_SHOT_RESOLUTION;
            checkedItem = data.singleShotResolution;
        } else if (view == btSettingBurstShotFPS || view == btCameraModeBurstShotFPS) {
            title = "[" + getResources().getString(R.string.setting_category_burst_shot) + "] " + getResources().getString(R.string.setting_item_burst_shot_fps);
            items = SenaPrismData.BURST_SHOT_FPS;
            checkedItem = data.burstShotFPS;
        } else if (view == btSettingTimelapseFormat || view == btCameraModeTimelapseFormat) {
            title = "[" + getResources().getString(R.string.setting_category_timelapse) + "] " + getResources().getString(R.string.setting_item_timelapse_format);
            items = SenaPrismData.TIMELAPSE_FORMAT;
            checkedItem = data.timelapseFormat;
        } else if (view == btSettingTimelapseResolution || view == btCameraModeTimelapseResolution) {
            title = "[" + getResources().getString(R.string.setting_category_timelapse) + "] " + getResources().getString(R.string.setting_item_resolution);
            // The timelapse resolution list depends on the format: 0 offers the video table,
            // anything else the photo table.
            if (data.timelapseFormat == 0) {
                items = SenaPrismData.TIMELAPSE_VIDEO_RESOLUTION;
                checkedItem = data.timelapseVideoResolution;
            } else {
                items = SenaPrismData.TIMELAPSE_PHOTO_RESOLUTION;
                checkedItem = data.timelapsePhotoResolution;
            }
        } else if (view == btSettingTimelapseInterval || view == btCameraModeTimelapseInterval) {
            title = "[" + getResources().getString(R.string.setting_category_timelapse) + "] " + getResources().getString(R.string.setting_item_timelapse_interval);
            items = SenaPrismData.TIMELAPSE_INTERVAL;
            checkedItem = data.timelapseInterval;
        } else if (view == btSettingInternalMicGain) {
            title = "[" + getResources().getString(R.string.setting_category_bluetooth) + "] " + getResources().getString(R.string.setting_item_internal_mic_gain);
            items = SenaPrismData.INTERNAL_MIC_GAIN;
            checkedItem = data.internalMicGain;
        } else if (view == btSettingAutoPowerOff) {
            title = "[" + getResources().getString(R.string.setting_category_other) + "] " + getResources().getString(R.string.setting_item_auto_power_off);
            items = SenaPrismData.AUTO_POWER_OFF;
            checkedItem = data.autoPowerOff;
        } else {
            return;
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                if (data.compareSettingsWithBackup(true) != 0) {
                    // Redrawn first so the page shows the new value while the command runs.
                    setCurrentPage();

                    if (view == btSettingVideoResolution || view == btCameraModeVideoResolution) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingVideoFOV || view == btCameraModeVideoFOV) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingSingleShotResolution || view == btCameraModeSingleShotResolution) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingBurstShotFPS || view == btCameraModeBurstShotFPS) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingTimelapseFormat || view == btCameraModeTimelapseFormat) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingTimelapseResolution || view == btCameraModeTimelapseResolution) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingTimelapseInterval || view == btCameraModeTimelapseInterval) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingInternalMicGain) {
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    } else if (view == btSettingAutoPowerOff) {
                        // Auto power off belongs to the device settings; every other choice here
                        // is sent with the recording settings.
                        threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DEVICE;
                        threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                data.restoreSettingsFromBackup();

                dialog.cancel();
            }
        });

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemId) {
                if (view == btSettingVideoResolution || view == btCameraModeVideoResolution) {
                    data.videoResolution = itemId;
                } else if (view == btSettingVideoFOV || view == btCameraModeVideoFOV) {
                    data.videoFOV = itemId;
                } else if (view == btSettingSingleShotResolution || view == btCameraModeSingleShotResolution) {
                    if (itemId == SenaPrismData.SINGLE_SHOT_RESOLUTION.length-1) {
                        // the highest single shot resolution is not used by burst shot and timelapse
                        AlertDialog.Builder builderOption = new AlertDialog.Builder(MainActivity.this)
                                .setMessage("Burst shot and Timelapse photos do not support " + SenaPrismData.SINGLE_SHOT_RESOLUTION[SenaPrismData.SINGLE_SHOT_RESOLUTION.length-1] +
                                        ". Instead, their shots will be taken in " + SenaPrismData.SINGLE_SHOT_RESOLUTION[SenaPrismData.SINGLE_SHOT_RESOLUTION.length-2] + ".");

                        builderOption.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });

                        AlertDialog alert = builderOption.create();
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert.show();
                    }
                    // The highest resolution is stored like any other choice; the notice above
                    // only explains it.
                    data.singleShotResolution = itemId;
                } else if (view == btSettingBurstShotFPS || view == btCameraModeBurstShotFPS) {
                    data.burstShotFPS = itemId;
                } else if (view == btSettingTimelapseFormat || view == btCameraModeTimelapseFormat) {
                    data.timelapseFormat = itemId;
                } else if (view == btSettingTimelapseResolution || view == btCameraModeTimelapseResolution) {
                    if (data.timelapseFormat == 0) {
                        data.timelapseVideoResolution = itemId;
                    } else {
                        data.timelapsePhotoResolution = itemId;
                    }
                } else if (view == btSettingTimelapseInterval || view == btCameraModeTimelapseInterval) {
                    data.timelapseInterval = itemId;
                } else if (view == btSettingInternalMicGain) {
                    data.internalMicGain = itemId;
                } else if (view == btSettingAutoPowerOff) {
                    data.autoPowerOff = itemId;
                }
            }
        });



        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The positive button opens the Bluetooth settings screen; returning from it reconnects.
     */
    public void openStartBluetoothSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Please go to the Bluetooth Setting and connect your PRISM to enable the PRISM Settings.");

        builder.setPositiveButton(getResources().getString(R.string.warning_button_bluetooth_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startBluetoothSetting();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Same action as the previous dialog with the guide text; here the second button is labelled
     * OK.
     */
    public void openBluetoothConnectionGuideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.warning_connect_detail));

        builder.setPositiveButton(getResources().getString(R.string.warning_button_bluetooth_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startBluetoothSetting();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Without a connection it goes straight to the warning page; with one it asks for confirmation
     * first.
     */
    public void disconnectDevice() {
        if (threadConnect == null) {
            initializeAsDeviceNotSelected();
            moveToWarningPage();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Do you want to disconnect this device and connect to another device by changing Bluetooth Setting?");

            builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    initializeAsDeviceNotSelected();
                    moveToWarningPage();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        }
    }

    /**
     * Opened by the INIT_REQ success case when a setting command left the settings unchanged.
     */
    public void openSettingFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("The PRISM is busy, try again later.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Not cancelable, so only OK closes it. An exception from show is swallowed.
     */
    public void openProfileWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    public void openProfileNetworkWarningDialog() {
        openProfileWarningDialog(getResources().getString(R.string.dialog_message_profile_network_warning));
    }

    public void openProfileEmailWarningDialog() {
        openProfileWarningDialog(getResources().getString(R.string.dialog_message_profile_email_warning));
    }

    public void openNetworkWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("No Internet connection.\nPlease connect to the Internet to check our latest document updates.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * On download, the current file is renamed to the backup name before the new one is written,
     * so the handler can restore it on failure. downloadOpen opens the document when done, or the
     * existing one on a later choice.
     */
    public void openNewQSGWarningDialog(final boolean downloadOpen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("A new version is available to download.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBarWithButtonOption(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_downloading_qsg), 1);

                deleteFileWithName(getResources().getString(R.string.qsg_backup_file_name), STORAGE_EXTERNAL);
                renameFile(getResources().getString(R.string.qsg_file_name), getResources().getString(R.string.qsg_backup_file_name), STORAGE_EXTERNAL);

                // Only an empty URL or file name fails at once; the old file is put back here,
                // since no handler message will follow.
                if (createBigFileFrom(data.prismQSGURL, getResources().getString(R.string.qsg_file_name), DOWNLOAD_TYPE_QUICK_START_GUIDE, downloadOpen) == false) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.download_qsg_failed), Toast.LENGTH_SHORT).show();

                    deleteFileWithName(getResources().getString(R.string.qsg_file_name), STORAGE_EXTERNAL);
                    renameFile(getResources().getString(R.string.qsg_backup_file_name), getResources().getString(R.string.qsg_file_name), STORAGE_EXTERNAL);

                    if (downloadOpen) {
                        showPDFFileExisting(true);
                    } else {
                        setCurrentPage();
                    }

                    hideProgressBar();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_download_it_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                if (downloadOpen) {
                    showPDFFileExisting(true);
                }
            }
        });


        AlertDialog dlg = builder.create();

        String titleText = "";

        // The title shows the size text from the XML when there is one.
        if (data.prismQSGURLSize != null && data.prismQSGURLSize.length() > 0) {
            titleText = String.format(" [File Size: %s]", data.prismQSGURLSize);
        }

        dlg.setTitle(String.format("%s%s", getResources().getString(R.string.menu_quick_start_guide), titleText));
        dlg.show();
    }

    /**
     * Same flow as the quick start guide dialog, for the manual file names and URL.
     */
    public void openNewManualWarningDialog(final boolean downloadOpen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("A new version is available to download.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBarWithButtonOption(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_downloading_manual), 1);

                deleteFileWithName(getResources().getString(R.string.manual_backup_file_name), STORAGE_EXTERNAL);
                renameFile(getResources().getString(R.string.manual_file_name), getResources().getString(R.string.manual_backup_file_name), STORAGE_EXTERNAL);

                if (createBigFileFrom(data.prismManualURL, getResources().getString(R.string.manual_file_name), DOWNLOAD_TYPE_MANUAL, downloadOpen) == false) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.download_manual_failed), Toast.LENGTH_SHORT).show();

                    deleteFileWithName(getResources().getString(R.string.manual_file_name), STORAGE_EXTERNAL);
                    renameFile(getResources().getString(R.string.manual_backup_file_name), getResources().getString(R.string.manual_file_name), STORAGE_EXTERNAL);

                    if (downloadOpen) {
                        showPDFFileExisting(false);
                    } else {
                        setCurrentPage();
                    }

                    hideProgressBar();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_download_it_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Declining the manual without opening it offers the quick start guide update
                // once, if its saved URL is missing or differs from the current one.
                if (downloadOpen) {
                    showPDFFileExisting(false);
                } else if (data.prismQSGURLSaved == null || data.prismQSGURLSaved.equals(data.prismQSGURL) == false) {
                    if (newQSGWarningDisplayed == false) {
                        openNewQSGWarningDialog(false);

                        newQSGWarningDisplayed = true;
                    }
                }
            }
        });


        AlertDialog dlg = builder.create();

        String titleText = "";

        if (data.prismManualURLSize != null && data.prismManualURLSize.length() > 0) {
            titleText = String.format(" [File Size: %s]", data.prismManualURLSize);
        }

        dlg.setTitle(String.format("%s%s", getResources().getString(R.string.menu_manual), titleText));
        dlg.show();
    }

    /**
     * A plain notice with an OK button that does nothing more.
     */
    public void openUpdateFirmwareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("We recommend updating your PRISM with the latest firmware to take full advantage of the advanced technologies built into the Sena hardware.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Shows the app name and version, opened by a long press on a page title.
     */
    public void showCopyright() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.app_version));

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }


    /**
     * Ignored while actions are disabled. An open slide menu closes first; the secondary pages go
     * back to my device, and the intro, warning and my-device pages finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (actionEnabled() == false) {
            return;
        }

        if (isSlideMenuExpanded) {
            menuLeftSlideAnimationToggle();
        } else {
            if (mode == SBDA_MODE_PREVIEW ||
                    mode == SBDA_MODE_CAMERA_MODE_VIDEO ||
                    mode == SBDA_MODE_CAMERA_MODE_SINGLE_SHOT ||
                    mode == SBDA_MODE_CAMERA_MODE_BURST_SHOT ||
                    mode == SBDA_MODE_CAMERA_MODE_TIMELAPSE ||
                    mode == SBDA_MODE_SETTING ||
                    mode == SBDA_MODE_QUICK_START_GUIDE ||
                    mode == SBDA_MODE_MANUAL) {
                moveToMyDevicePage(false);
            } else {
                finish();

                super.onBackPressed();
            }
        }
    }

    /**
     * Cancels a running registration, which itself posts a refresh, and starts a new one.
     */
    public void registerProfile() {
        if (threadRegisterProfile != null) {
            threadRegisterProfile.cancel();
            threadRegisterProfile = null;
        }

        threadRegisterProfile = new ThreadRegisterProfile();

        threadRegisterProfile.start();
    }

    /**
     * Builds every page in code: the pager first, then the warning, my-device and preview pages on
     * flMain, the four camera pages into the pager, the PDF and setting pages, the pager's extra
     * copies and last the progress overlay. Then data is read and the state reset; onResume starts
     * the connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);    // Line to hide title bar. Must call before "setContentView"

        // Runs before setContentView, so it must not touch any view except through null checks.
        initialize();

        setContentView(R.layout.main);
        initSlideMenu();

        // permit all operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A VM policy built with no detections set.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Added to flMain first, so the pages added after it draw above it.
        scrollViewGroup = new SenaPrismScrollViewGroup(this);
        scrollViewGroup.setVisibility(View.INVISIBLE);
        flMain.addView(scrollViewGroup);

        View vWarning = inflater.inflate(R.layout.main_warning, null);
        flMain.addView(vWarning);

        llWarningPage = (LinearLayout) findViewById(R.id.ll_warning);
        tvWarningTitle = (TextView) findViewById(R.id.tv_warning_title);
        // A long press on the title shows the app version.
        tvWarningTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!actionEnabled())
                    return false;

                if (isSlideMenuExpanded)
                    return false;

                showCopyright();
                return true;
            }
        });

        btWarningBluetoothConnectionGuide = (Button) findViewById(R.id.bt_warning_bluetooth_connection_guide);
        btWarningBluetoothConnectionGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                openBluetoothConnectionGuideDialog();
            }
        });

        ivWarningBluetoothSetting = (ImageView) findViewById(R.id.iv_warning_bluetooth_setting);
        ivWarningBluetoothSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                startBluetoothSetting();
            }
        });

        ivWarningQuickStartGuide = (ImageView) findViewById(R.id.iv_warning_quick_start_guide);
        ivWarningQuickStartGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(true);
            }
        });

        ivWarningQuickStartGuideNew = (ImageView) findViewById(R.id.iv_warning_quick_start_guide_new);
        ivWarningQuickStartGuideNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(true);
            }
        });

        ivWarningManual = (ImageView) findViewById(R.id.iv_warning_manual);
        ivWarningManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(false);
            }
        });

        ivWarningManualNew = (ImageView) findViewById(R.id.iv_warning_manual_new);
        ivWarningManualNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(false);
            }
        });

        ivWarningPrismSettingDisabled = (ImageView) findViewById(R.id.iv_warning_prism_setting_disabled);
        ivWarningPrismSettingDisabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                openStartBluetoothSettingDialog();
            }
        });

        View vMyDevice = View.inflate(this, R.layout.main_my_device, null);
        flMain.addView(vMyDevice);

        llMyDevicePage = (LinearLayout) findViewById(R.id.ll_my_device);
        llMyDevicePage.setVisibility(View.INVISIBLE);

        ivMyDeviceSlideMenu = (ImageView) findViewById(R.id.iv_my_device_slide_menu);
        ivMyDeviceSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });

        ivMyDeviceCameraMode = (ImageView) findViewById(R.id.iv_my_device_camera_mode);
        tvMyDeviceTitle = (TextView) findViewById(R.id.tv_my_device_title);
        tvMyDeviceTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!actionEnabled())
                    return false;

                if (isSlideMenuExpanded)
                    return false;

                showCopyright();
                return true;
            }
        });
        ivMyDeviceIndicator = (ImageView) findViewById(R.id.iv_my_device_indicator);
        tvMyDeviceCurrentVersion = (TextView) findViewById(R.id.tv_my_device_current_version);
        tvMyDeviceLatestVersion = (TextView) findViewById(R.id.tv_my_device_latest_version);
        btMyDeviceForMoreInformation = (Button) findViewById(R.id.bt_my_device_for_more_information);
        btMyDeviceForMoreInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                openUpdateFirmwareDialog();
            }
        });
        ivMyDevicePrismSetting = (ImageView) findViewById(R.id.iv_my_device_prism_setting);
        ivMyDevicePrismSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating() && data.cameraMode == 6)
                    return;

                // With operation shown the current camera mode's page is opened, or video when the
                // mode is out of range; otherwise the plain setting page opens.
                if (showPrismOperation) {
                    if (data.cameraMode >= 0 && data.cameraMode < SenaPrismData.CAMERA_MODE_COUNT)
                        changeCameraMode(data.cameraMode);
                    else
                        changeCameraMode(SenaPrismData.CAMERA_MODE_VIDEO);
                } else {
                    moveToSettingPage();
                }
            }
        });
        ivMyDeviceQuickStartGuide = (ImageView) findViewById(R.id.iv_my_device_quick_start_guide);
        ivMyDeviceQuickStartGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(true);
            }
        });

        ivMyDeviceQuickStartGuideNew = (ImageView) findViewById(R.id.iv_my_device_quick_start_guide_new);
        ivMyDeviceQuickStartGuideNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(true);
            }
        });

        ivMyDeviceManual = (ImageView) findViewById(R.id.iv_my_device_manual);
        ivMyDeviceManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(false);
            }
        });

        ivMyDeviceManualNew = (ImageView) findViewById(R.id.iv_my_device_manual_new);
        ivMyDeviceManualNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                showPDFFile(false);
            }
        });

        View vPreview = View.inflate(this, R.layout.main_preview, null);
        flMain.addView(vPreview);

        llPreviewPage = (LinearLayout) findViewById(R.id.ll_preview);
        llPreviewPage.setVisibility(View.INVISIBLE);

        ivPreviewSlideMenu = (ImageView) findViewById(R.id.iv_preview_slide_menu);
        ivPreviewSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });

        ivPreviewBack = (ImageView) findViewById(R.id.iv_preview_back);
        ivPreviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });

        ivPreviewIndicator = (ImageView) findViewById(R.id.iv_preview_indicator);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        btPreviewShot = (Button) findViewById(R.id.bt_preview_shot);
        btPreviewShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // Clears the stored preview before the request; the reply fills previewImageData
                // and handler shows it.
                previewImageDataRealSize = 0;
                threadConnect.write(ThreadConnect.STATUS_IMAGE_RX_REQ);
            }
        });

        View vCameraModeVideo = View.inflate(this, R.layout.main_camera_mode_video, null);
        // Becomes pager page 1 once the extra setting page is inserted at index 0 further down.
        scrollViewGroup.addView(vCameraModeVideo);

        llCameraModeVideoPage = (LinearLayout) findViewById(R.id.ll_camera_mode_video);
        ivCameraModeVideoSlideMenu = (ImageView) findViewById(R.id.iv_camera_mode_video_slide_menu);
        ivCameraModeVideoSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });
        ivCameraModeVideoBack = (ImageView) findViewById(R.id.iv_camera_mode_video_back);
        ivCameraModeVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });
        ivCameraModeVideoIndicator = (ImageView) findViewById(R.id.iv_camera_mode_video_indicator);
        ivCameraModeVideoDown = (ImageView) findViewById(R.id.iv_camera_mode_video_down);
        ivCameraModeVideoUp = (ImageView) findViewById(R.id.iv_camera_mode_video_up);
        llCameraModeVideoOperation = (LinearLayout) findViewById(R.id.ll_camera_mode_video_operation);
        btCameraModeVideoOperation = (Button) findViewById(R.id.bt_camera_mode_video_operation);
        btCameraModeVideoOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                // Switches to the operation panel tab and redraws only this page.
                modeCameraMode = 0;
                setCameraModeVideoPage ();
            }
        });
        ivCameraModeVideoOperationSet = (ImageView) findViewById(R.id.iv_camera_mode_video_operation_set);
        ivCameraModeVideoOperationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                // USER_SET on this page starts or stops the recording.
                threadConnect.write(ThreadConnect.STATUS_USER_SET);
            }
        });
        tvCameraModeVideoOperationCountVideo = (TextView) findViewById(R.id.tv_camera_mode_video_operation_count_video);
        ivCameraModeVideoOperationShot = (ImageView) findViewById(R.id.iv_camera_mode_video_operation_shot);
        ivCameraModeVideoOperationShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                // USER_SHOT takes a still shot during recording.
                threadConnect.write(ThreadConnect.STATUS_USER_SHOT);
            }
        });
        tvCameraModeVideoOperationCountStillShot = (TextView) findViewById(R.id.tv_camera_mode_video_operation_count_still_shot);
        tvCameraModeVideoOperationVerticalMargin = (TextView)findViewById(R.id.tv_camera_mode_video_operation_vertical_margin);
        llCameraModeVideoSetting = (LinearLayout) findViewById(R.id.ll_camera_mode_video_setting);
        btCameraModeVideoSetting = (Button) findViewById(R.id.bt_camera_mode_video_setting);
        btCameraModeVideoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 1;
                setCameraModeVideoPage ();
            }
        });
        btCameraModeVideoResolution = (Button) findViewById(R.id.bt_camera_mode_video_resolution);
        btCameraModeVideoResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btCameraModeVideoFOV = (Button) findViewById(R.id.bt_camera_mode_video_fov);
        btCameraModeVideoFOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvCameraModeVideoSettingVerticalMargin = (TextView) findViewById(R.id.tv_camera_mode_video_setting_vertical_margin);

        View vCameraModeSingleShot = View.inflate(this, R.layout.main_camera_mode_single_shot, null);
        scrollViewGroup.addView(vCameraModeSingleShot);

        llCameraModeSingleShotPage = (LinearLayout) findViewById(R.id.ll_camera_mode_single_shot);
        ivCameraModeSingleShotSlideMenu = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_slide_menu);
        ivCameraModeSingleShotSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });
        ivCameraModeSingleShotBack = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_back);
        ivCameraModeSingleShotBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });
        ivCameraModeSingleShotIndicator = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_indicator);
        ivCameraModeSingleShotDown = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_down);
        ivCameraModeSingleShotUp = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_up);
        rlCameraModeSingleShotOperation = (RelativeLayout) findViewById(R.id.rl_camera_mode_single_shot_operation);
        btCameraModeSingleShotOperation = (Button) findViewById(R.id.bt_camera_mode_single_shot_operation);
        btCameraModeSingleShotOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 0;
                setCameraModeSingleShotPage ();
            }
        });
        ivCameraModeSingleShotOperationShot = (ImageView) findViewById(R.id.iv_camera_mode_single_shot_operation_shot);
        ivCameraModeSingleShotOperationShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                // On this page the shutter sends USER_SET, not USER_SHOT.
                threadConnect.write(ThreadConnect.STATUS_USER_SET);
            }
        });
        tvCameraModeSingleShotOperationCountSingleShot = (TextView) findViewById(R.id.tv_camera_mode_single_shot_operation_count_single_shot);
        tvCameraModeSingleShotOperationVerticalMargin = (TextView)findViewById(R.id.tv_camera_mode_single_shot_operation_vertical_margin);
        llCameraModeSingleShotSetting = (LinearLayout) findViewById(R.id.ll_camera_mode_single_shot_setting);
        btCameraModeSingleShotSetting = (Button) findViewById(R.id.bt_camera_mode_single_shot_setting);
        btCameraModeSingleShotSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 1;
                setCameraModeSingleShotPage ();
            }
        });
        btCameraModeSingleShotResolution = (Button) findViewById(R.id.bt_camera_mode_single_shot_resolution);
        btCameraModeSingleShotResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvCameraModeSingleShotSettingVerticalMargin = (TextView) findViewById(R.id.tv_camera_mode_single_shot_setting_vertical_margin);

        View vCameraModeBurstShot = View.inflate(this, R.layout.main_camera_mode_burst_shot, null);
        scrollViewGroup.addView(vCameraModeBurstShot);

        llCameraModeBurstShotPage = (LinearLayout) findViewById(R.id.ll_camera_mode_burst_shot);
        ivCameraModeBurstShotSlideMenu = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_slide_menu);
        ivCameraModeBurstShotSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });
        ivCameraModeBurstShotBack = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_back);
        ivCameraModeBurstShotBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });
        ivCameraModeBurstShotIndicator = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_indicator);
        ivCameraModeBurstShotDown = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_down);
        ivCameraModeBurstShotUp = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_up);
        rlCameraModeBurstShotOperation = (RelativeLayout) findViewById(R.id.rl_camera_mode_burst_shot_operation);
        btCameraModeBurstShotOperation = (Button) findViewById(R.id.bt_camera_mode_burst_shot_operation);
        btCameraModeBurstShotOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 0;
                setCameraModeBurstShotPage ();
            }
        });
        ivCameraModeBurstShotOperationShot = (ImageView) findViewById(R.id.iv_camera_mode_burst_shot_operation_shot);
        ivCameraModeBurstShotOperationShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                threadConnect.write(ThreadConnect.STATUS_USER_SET);
            }
        });
        tvCameraModeBurstShotOperationCountBurstShot = (TextView) findViewById(R.id.tv_camera_mode_burst_shot_operation_count_burst_shot);
        tvCameraModeBurstShotOperationVerticalMargin = (TextView)findViewById(R.id.tv_camera_mode_burst_shot_operation_vertical_margin);
        llCameraModeBurstShotSetting = (LinearLayout) findViewById(R.id.ll_camera_mode_burst_shot_setting);
        btCameraModeBurstShotSetting = (Button) findViewById(R.id.bt_camera_mode_burst_shot_setting);
        btCameraModeBurstShotSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 1;
                setCameraModeBurstShotPage ();
            }
        });
        btCameraModeBurstShotResolution = (Button) findViewById(R.id.bt_camera_mode_burst_shot_resolution);
        btCameraModeBurstShotResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btCameraModeBurstShotFPS = (Button) findViewById(R.id.bt_camera_mode_burst_shot_fps);
        btCameraModeBurstShotFPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvCameraModeBurstShotSettingVerticalMargin = (TextView) findViewById(R.id.tv_camera_mode_burst_shot_setting_vertical_margin);

        View vCameraModeTimelapse = View.inflate(this, R.layout.main_camera_mode_timelapse, null);
        scrollViewGroup.addView(vCameraModeTimelapse);

        llCameraModeTimelapsePage = (LinearLayout) findViewById(R.id.ll_camera_mode_timelapse);
        ivCameraModeTimelapseSlideMenu = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_slide_menu);
        ivCameraModeTimelapseSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });
        ivCameraModeTimelapseBack = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_back);
        ivCameraModeTimelapseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });
        ivCameraModeTimelapseIndicator = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_indicator);
        ivCameraModeTimelapseDown = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_down);
        ivCameraModeTimelapseUp = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_up);
        rlCameraModeTimelapseOperation = (RelativeLayout) findViewById(R.id.rl_camera_mode_timelapse_operation);
        btCameraModeTimelapseOperation = (Button) findViewById(R.id.bt_camera_mode_timelapse_operation);
        btCameraModeTimelapseOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 0;
                setCameraModeTimelapsePage ();
            }
        });
        ivCameraModeTimelapseOperationSet = (ImageView) findViewById(R.id.iv_camera_mode_timelapse_operation_set);
        ivCameraModeTimelapseOperationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                threadConnect.write(ThreadConnect.STATUS_USER_SET);
            }
        });
        tvCameraModeTimelapseOperationCountTimelapse = (TextView) findViewById(R.id.tv_camera_mode_timelapse_operation_count_timelapse);
        tvCameraModeTimelapseOperationVerticalMargin = (TextView)findViewById(R.id.tv_camera_mode_timelapse_operation_vertical_margin);
        llCameraModeTimelapseSetting = (LinearLayout) findViewById(R.id.ll_camera_mode_timelapse_setting);
        btCameraModeTimelapseSetting = (Button) findViewById(R.id.bt_camera_mode_timelapse_setting);
        btCameraModeTimelapseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                modeCameraMode = 1;
                setCameraModeTimelapsePage ();
            }
        });
        btCameraModeTimelapseFormat = (Button) findViewById(R.id.bt_camera_mode_timelapse_format);
        btCameraModeTimelapseFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btCameraModeTimelapseResolution = (Button) findViewById(R.id.bt_camera_mode_timelapse_resolution);
        btCameraModeTimelapseResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btCameraModeTimelapseInterval = (Button) findViewById(R.id.bt_camera_mode_timelapse_interval);
        btCameraModeTimelapseInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvCameraModeTimelapseSettingVerticalMargin = (TextView) findViewById(R.id.tv_camera_mode_timelapse_setting_vertical_margin);

        View vPDFView = inflater.inflate(R.layout.main_pdf_view, null);
        flMain.addView(vPDFView);

        llPDFViewPage = (LinearLayout) findViewById(R.id.ll_pdf_view);
        llPDFViewTitle = (LinearLayout) findViewById(R.id.ll_pdf_view_title);
        tvPDFViewTitle = (TextView) findViewById(R.id.tv_pdf_view_title);
        ivPDFViewBack = (ImageView) findViewById(R.id.iv_pdf_view_back);
        ivPDFViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                moveToMyDevicePage(false);
            }
        });
        pvPDFView = (PDFView) findViewById(R.id.pv_pdf_view);

        View vSetting = View.inflate(this, R.layout.main_setting, null);
        flMain.addView(vSetting);

        llSettingPage = (LinearLayout) findViewById(R.id.ll_setting);
        llSettingItems = (LinearLayout) findViewById(R.id.ll_setting_items);
        llSettingPage.setVisibility(View.INVISIBLE);
        svSetting = (ScrollView) findViewById(R.id.sv_setting);
        ivSettingSlideMenu = (ImageView) findViewById(R.id.iv_setting_slide_menu);
        ivSettingSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                menuLeftSlideAnimationToggle();
            }
        });
        ivSettingBack = (ImageView) findViewById(R.id.iv_setting_back);
        ivSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                moveToMyDevicePage(false);
            }
        });
        ivSettingIndicator = (ImageView) findViewById(R.id.iv_setting_indicator);
        ivSettingDown = (ImageView) findViewById(R.id.iv_setting_down);
        ivSettingUp = (ImageView) findViewById(R.id.iv_setting_up);
        tvSettingVideoResolution = (TextView) findViewById(R.id.tv_setting_video_resolution);
        tvSettingVideoResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // Tapping the label opens the same dialog as its button.
                openSingleSelectionSettingDialog(btSettingVideoResolution);
            }
        });
        btSettingVideoResolution = (Button) findViewById(R.id.bt_setting_video_resolution);
        btSettingVideoResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingVideoFOV = (TextView) findViewById(R.id.tv_setting_video_fov);
        tvSettingVideoFOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingVideoFOV);
            }
        });
        btSettingVideoFOV = (Button) findViewById(R.id.bt_setting_video_fov);
        btSettingVideoFOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingSingleShotResolution = (TextView) findViewById(R.id.tv_setting_single_shot_resolution);
        tvSettingSingleShotResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingSingleShotResolution);
            }
        });
        btSettingSingleShotResolution = (Button) findViewById(R.id.bt_setting_single_shot_resolution);
        btSettingSingleShotResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingBurstShotResolutionData = (TextView) findViewById(R.id.tv_setting_burst_shot_resolution_data);
        tvSettingBurstShotFPS = (TextView) findViewById(R.id.tv_setting_burst_shot_fps);
        tvSettingBurstShotFPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingBurstShotFPS);
            }
        });
        btSettingBurstShotFPS = (Button) findViewById(R.id.bt_setting_burst_shot_fps);
        btSettingBurstShotFPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingTimelapseFormat = (TextView) findViewById(R.id.tv_setting_timelapse_format);
        tvSettingTimelapseFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingTimelapseFormat);
            }
        });
        btSettingTimelapseFormat = (Button) findViewById(R.id.bt_setting_timelapse_format);
        btSettingTimelapseFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingTimelapseResolution = (TextView) findViewById(R.id.tv_setting_timelapse_resolution);
        tvSettingTimelapseResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                // The label opens the resolution dialog only for the video format; the button
                // opens it for both formats.
                if (data.timelapseFormat != 0)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingTimelapseResolution);
            }
        });
        btSettingTimelapseResolution = (Button) findViewById(R.id.bt_setting_timelapse_resolution);
        btSettingTimelapseResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingTimelapseResolutionData = (TextView) findViewById(R.id.tv_setting_timelapse_resolution_data);
        tvSettingTimelapseInterval = (TextView) findViewById(R.id.tv_setting_timelapse_interval);
        tvSettingTimelapseInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingTimelapseInterval);
            }
        });
        btSettingTimelapseInterval = (Button) findViewById(R.id.bt_setting_timelapse_interval);
        btSettingTimelapseInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        tvSettingInternalMicGain = (TextView) findViewById(R.id.tv_setting_internal_mic_gain);
        tvSettingInternalMicGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingInternalMicGain);
            }
        });
        btSettingInternalMicGain = (Button) findViewById(R.id.bt_setting_internal_mic_gain);
        btSettingInternalMicGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btSettingUpsideDown = (Button) findViewById(R.id.bt_setting_upside_down);
        btSettingUpsideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // Switches flip between 0 and 1.
                if (data.upsideDown == 0)
                    data.upsideDown = 1;
                else
                    data.upsideDown = 0;

                // A change is sent as the recording settings behind a move to the top menu, after
                // the page is redrawn.
                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingDateCaption = (Button) findViewById(R.id.bt_setting_date_caption);
        btSettingDateCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.dateCaption == 0)
                    data.dateCaption = 1;
                else
                    data.dateCaption = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_RECORDING;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingBluetoothMicGain = (Button) findViewById(R.id.bt_setting_bluetooth_mic_gain);
        btSettingBluetoothMicGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.bluetoothMicGain == 0)
                    data.bluetoothMicGain = 1;
                else
                    data.bluetoothMicGain = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_BLUETOOTH;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingSidetone = (Button) findViewById(R.id.bt_setting_sidetone);
        btSettingSidetone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.sidetone == 0)
                    data.sidetone = 1;
                else
                    data.sidetone = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_BLUETOOTH;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingAutoInternalMic = (Button) findViewById(R.id.bt_setting_auto_internal_mic);
        btSettingAutoInternalMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.autoInternalMic == 0)
                    data.autoInternalMic = 1;
                else
                    data.autoInternalMic = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_BLUETOOTH;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingUhdVoice = (Button) findViewById(R.id.bt_setting_uhd_voice);
        btSettingUhdVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.uhdVoice == 0)
                    data.uhdVoice = 1;
                else
                    data.uhdVoice = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_BLUETOOTH;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        tvSettingProfile = (TextView) findViewById(R.id.tv_setting_profile);
        tvSettingProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // The profile dialog needs the network; offline a warning opens instead.
                if (networkConnected())
                    openProfileDialog();
                else
                    openProfileNetworkWarningDialog();
            }
        });
        tvSettingProfileValue = (TextView) findViewById(R.id.tv_setting_profile_value);
        tvSettingProfileValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (networkConnected())
                    openProfileDialog();
                else
                    openProfileNetworkWarningDialog();
            }
        });
        tvSettingAutoPowerOff = (TextView) findViewById(R.id.tv_setting_auto_power_off);
        tvSettingAutoPowerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(btSettingAutoPowerOff);
            }
        });
        btSettingAutoPowerOff = (Button) findViewById(R.id.bt_setting_auto_power_off);
        btSettingAutoPowerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                openSingleSelectionSettingDialog(v);
            }
        });
        btSettingBeep = (Button) findViewById(R.id.bt_setting_beep);
        btSettingBeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.beep == 0)
                    data.beep = 1;
                else
                    data.beep = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DEVICE;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        btSettingLed = (Button) findViewById(R.id.bt_setting_led);
        btSettingLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                if (data.led == 0)
                    data.led = 1;
                else
                    data.led = 0;

                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DEVICE;
                    threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
                }
            }
        });
        tvSettingTime = (TextView) findViewById(R.id.tv_setting_time);
        tvSettingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // Opens the manual editor, or applies it when it is already open.
                clickSettingTime ();
            }
        });
        btSettingTime = (Button) findViewById(R.id.bt_setting_time);
        btSettingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                clickSettingTime ();
            }
        });
        btSettingAutoSync = (Button) findViewById(R.id.bt_setting_auto_sync);
        btSettingAutoSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

                // Flips auto sync.
                data.timeSetAuto = !data.timeSetAuto;

                if (data.timeSetAuto) {
                    settingTimeManualFolded = true;
                    savePreferences();

                    // Turning auto on sends the phone time when needed. Turning it off only
                    // redraws; the flag is written with the next savePreferences call, such as the
                    // one in onPause.
                    setTimeWithCurrentTime ();

                } else {
                    setSettingPage();
                }
            }
        });
        llSettingTimeManual = (LinearLayout) findViewById(R.id.ll_setting_time_manual);
        tvSettingTimeManualDivider = (TextView) findViewById(R.id.tv_setting_time_manual_divider);
        etSettingTimeManualYear = (EditText) findViewById(R.id.et_setting_time_manual_year);
        etSettingTimeManualMonth = (EditText) findViewById(R.id.et_setting_time_manual_month);
        etSettingTimeManualDate = (EditText) findViewById(R.id.et_setting_time_manual_date);
        etSettingTimeManualHour = (EditText) findViewById(R.id.et_setting_time_manual_hour);
        etSettingTimeManualMinute = (EditText) findViewById(R.id.et_setting_time_manual_minute);

        // Done on each field moves focus to the next with its text selected and the keyboard
        // shown; Done on the minute field applies the time.
        etSettingTimeManualYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etSettingTimeManualYear.clearFocus();

                    etSettingTimeManualMonth.requestFocus();
                    etSettingTimeManualMonth.setSelection(0, etSettingTimeManualMonth.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSettingTimeManualMonth, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                } else {
                    return false;
                }
            }
        });

        etSettingTimeManualMonth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etSettingTimeManualMonth.clearFocus();

                    etSettingTimeManualDate.requestFocus();
                    etSettingTimeManualDate.setSelection(0, etSettingTimeManualDate.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSettingTimeManualDate, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                } else {
                    return false;
                }
            }
        });

        etSettingTimeManualDate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etSettingTimeManualDate.clearFocus();

                    etSettingTimeManualHour.requestFocus();
                    etSettingTimeManualHour.setSelection(0, etSettingTimeManualHour.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSettingTimeManualHour, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                } else {
                    return false;
                }
            }
        });

        etSettingTimeManualHour.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etSettingTimeManualHour.clearFocus();

                    etSettingTimeManualMinute.requestFocus();
                    etSettingTimeManualMinute.setSelection(0, etSettingTimeManualMinute.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSettingTimeManualMinute, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                } else {
                    return false;
                }
            }
        });

        etSettingTimeManualMinute.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if  (actionId == EditorInfo.IME_ACTION_DONE) {

                    clickSettingTime ();

                    return true;
                } else {
                    return false;
                }
            }
        });

        // The pager gets a second setting page and video page at the end and a third setting page
        // at index 0, giving the SCROLL_VIEW_PAGE_ order 0 to 6. The field lookups above ran
        // before these copies existed, so every field points at the first copies, and the copies'
        // controls get no listeners here.
        View vSettingWrappedByScroll = View.inflate(this, R.layout.main_setting, null);
        scrollViewGroup.addView(vSettingWrappedByScroll);

        View vCameraModeVideoWrappedByScroll = View.inflate(this, R.layout.main_camera_mode_video, null);
        scrollViewGroup.addView(vCameraModeVideoWrappedByScroll);

        View vSetting2 = View.inflate(this, R.layout.main_setting, null);
        // set at the beginning
        scrollViewGroup.addView(vSetting2, 0);

        // All seven page indices get the same main layout, flMain, and content view, llMain.
        int[] anIndex = {0, 1, 2, 3, 4, 5, 6};
        View[] aMainLayouts = {flMain, flMain, flMain, flMain, flMain, flMain, flMain};
        View[] aContentLayouts = {llMain, llMain, llMain, llMain, llMain, llMain, llMain};

        scrollViewGroup.setViewGroup(anIndex, aContentLayouts, aMainLayouts);
        scrollViewGroup.setBeginScrollListener(this);
        scrollViewGroup.setEndScrollListener(this);
        // Starts on page 5, the setting page.
        scrollViewGroup.scrollToPage(SCROLL_VIEW_PAGE_SETTING);

        View vProgressBar = inflater.inflate(R.layout.main_progress, null);
        // The progress overlay is added last, so it draws above every page in flMain.
        flMain.addView(vProgressBar);

        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_main_progress);
        tvProgressBar = (TextView)findViewById(R.id.progress_description);
        llProgressBarCancelDownloading = (LinearLayout) findViewById(R.id.progress_ll_cancel_downloading);
        btProgressBarCancelDownloading = (Button) findViewById(R.id.progress_bt_cancel_downloading);
        // Works while the progress bar blocks other actions, since it does not test actionEnabled.
        btProgressBarCancelDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSlideMenuExpanded)
                    return;

                stopThreadDownload();
            }
        });

        // Runs after the overlay exists, since readData shows the progress bar.
        readData();
        showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_connecting_device));

        // layout - if the Prism is not selected
        initializeAsDeviceNotSelected();

        composeSlideMenuPage ();
        composeMyDevicePage ();
        composePreviewPage();
        composeCameraModeVideoPage();
        composeCameraModeSingleShotPage();
        composeCameraModeBurstShotPage();
        composeCameraModeTimelapsePage();
        composeSettingPage ();
    }

    /**
     * Fraction of the screen width covered by the slide menu, and the slide fraction of a fully
     * open menu.
     */
    static float SBDA_SLIDE_MENU_RATIO = 0.75f;

    /**
     * A no-title message with an OK button, used by clickSettingTime for input errors.
     */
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

    /**
     * Toggles the inline manual editor. When it is open, the fields are checked in order year,
     * month, date, hour, minute; the first bad one gets a warning, selection, focus and the
     * keyboard, and the editor stays open. Valid input folds it, packs timeSet and sends it if it
     * changed.
     */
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
            int mDateMax = 30;
            if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
                mDateMax = 31;
            } else if (m == 2) {
                // && binds tighter than ||, so this reads as divisible by 400, or divisible by 4
                // but not by 100.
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
            settingTimeManualFolded = !settingTimeManualFolded;
            long sdfYear = y - 2000;
            long sdfMonth = m;
            long sdfDate = d;
            long hours = hour;
            long minutes = mMinute;
            // All operands are long, so e.g. 24 × 100000000 does not overflow.
            data.timeSet = sdfYear * 100000000 + sdfMonth * 1000000 + sdfDate * 10000 + hours * 100 + minutes;
            if (data.compareSettingsWithBackup(true) != 0) {
                data.timeSetAuto = false;
                savePreferences();
                threadConnect.m_statusNext = ThreadConnect.STATUS_SETTING_DATE;
                threadConnect.write(ThreadConnect.STATUS_MOVE_TO_TOP_MENU);
            } else {
                // Unchanged time: the page is only redrawn, and it was already folded above.
                setCurrentPage();
                return;
            }
        } else {
            settingTimeManualFolded = !settingTimeManualFolded;
            setSettingPage();
        }
    }

    /**
     * Hides every up/down arrow, then shows the arrows of the page the pager is on as the scroll
     * starts.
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
            case SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO:
                ivCameraModeVideoDown.setVisibility(View.VISIBLE);
                ivCameraModeVideoUp.setVisibility(View.VISIBLE);
                break;
            case SCROLL_VIEW_PAGE_CAMERA_MODE_SINGLE_SHOT:
                ivCameraModeSingleShotDown.setVisibility(View.VISIBLE);
                ivCameraModeSingleShotUp.setVisibility(View.VISIBLE);
                break;
            case SCROLL_VIEW_PAGE_CAMERA_MODE_BURST_SHOT:
                ivCameraModeBurstShotDown.setVisibility(View.VISIBLE);
                ivCameraModeBurstShotUp.setVisibility(View.VISIBLE);
                break;
            case SCROLL_VIEW_PAGE_CAMERA_MODE_TIMELAPSE:
                ivCameraModeTimelapseDown.setVisibility(View.VISIBLE);
                ivCameraModeTimelapseUp.setVisibility(View.VISIBLE);
                break;
            case SCROLL_VIEW_PAGE_SETTING:
                ivSettingDown.setVisibility(View.VISIBLE);
                ivSettingUp.setVisibility(View.VISIBLE);
                break;
        }

    }



    /**
     * When the gesture was a page swipe, the page it settled on decides the camera mode to change
     * to; the extra pages 0 and 6 map to setting and video. When the gesture was a slide, a
     * synthetic ACTION_DOWN at the pager's last point is dispatched through the activity.
     */
    public void endScroll(SenaPrismScrollViewGroup sv) {
        if (!sv.getSliding()) {
            switch (sv.getCurPage()) {
                case SCROLL_VIEW_PAGE_SETTING_BEFORE_CAMERA_MODE_VIDEO:
                    changeCameraMode(SenaPrismData.CAMERA_MODE_SETTING);
                    break;
                case SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO:
                    ivCameraModeVideoDown.setVisibility(View.GONE);
                    ivCameraModeVideoUp.setVisibility(View.GONE);
                    changeCameraMode(SenaPrismData.CAMERA_MODE_VIDEO);
                    break;
                case SCROLL_VIEW_PAGE_CAMERA_MODE_SINGLE_SHOT:
                    ivCameraModeSingleShotDown.setVisibility(View.GONE);
                    ivCameraModeSingleShotUp.setVisibility(View.GONE);
                    changeCameraMode(SenaPrismData.CAMERA_MODE_SINGLE_SHOT);
                    break;
                case SCROLL_VIEW_PAGE_CAMERA_MODE_BURST_SHOT:
                    ivCameraModeBurstShotDown.setVisibility(View.GONE);
                    ivCameraModeBurstShotUp.setVisibility(View.GONE);
                    changeCameraMode(SenaPrismData.CAMERA_MODE_BURST_SHOT);
                    break;
                case SCROLL_VIEW_PAGE_CAMERA_MODE_TIMELAPSE:
                    ivCameraModeTimelapseDown.setVisibility(View.GONE);
                    ivCameraModeTimelapseUp.setVisibility(View.GONE);
                    changeCameraMode(SenaPrismData.CAMERA_MODE_TIMELAPSE);
                    break;
                case SCROLL_VIEW_PAGE_SETTING:
                    ivSettingDown.setVisibility(View.GONE);
                    ivSettingUp.setVisibility(View.GONE);
                    changeCameraMode(SenaPrismData.CAMERA_MODE_SETTING);
                    break;
                case SCROLL_VIEW_PAGE_CAMERA_MODE_VIDEO_AFTER_SETTING:
                    changeCameraMode(SenaPrismData.CAMERA_MODE_VIDEO);
                    break;
            }
            sv.setSlidingChecked();
        } else {
            // Uses the current uptime for both down time and event time, at mLastPoint, with no
            // meta state.
            MotionEvent downMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, sv.mLastPoint.x, sv.mLastPoint.y, 0);
            dispatchTouchEvent(downMotionEvent);
        }
    }

    /**
     * Clears all keys and writes the full state again, so entries removed from the profile lists
     * leave no stale numbered keys. The profile keys follow the numbering readData expects.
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
            editor.putString(String.format("%s%02d", "KeyProfileEmailEmail", i), data.profile.emails.get(i).email);
            editor.putBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), data.profile.emails.get(i).caseSent);
            for (int j = 0; j < data.profile.emails.get(i).devices.size(); j++) {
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
        // The last device is written only when it is not empty; the clear above removed the old
        // entries.
        if (!data.lastConnectedBluetoothDevice.isEmpty()) {
            editor.putString("KeyLastConnectedBluetoothDeviceAddress", data.lastConnectedBluetoothDevice.deviceBDAddress);
            editor.putString("KeyLastConnectedBluetoothDeviceName", data.lastConnectedBluetoothDevice.deviceName);
        }
        for (int i = 0; i < data.versionLatest.length; i++) {
            editor.putInt(String.format("%s%02d", "KeyPrismVersionLatest", i), data.versionLatest[i]);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Registers the locale and connectivity receiver and, unless the link is already
     * master-connected or in standby, starts connecting; with no device to try, the warning page
     * is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A locale change reads the XML again in the new language, re-arms the new-version
                // offers and redraws the warning or my-device page.
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    newQSGWarningDisplayed = false;
                    newManualWarningDisplayed = false;
                    // Slot 0 carries the current XML version into the comparison.
                    int[] versions = {data.versionXML, 0, 0};
                    int result = readXMLs(versions);
                    data.versionXML = versions[result];
                    if (result != INDEX_XML_FROM_SETTINGS) {
                        savePreferences();
                    }
                    if (mode == SBDA_MODE_WARNING || mode == SBDA_MODE_MY_DEVICE) {
                        setCurrentPage();
                        ((SenaPrismArrayAdapterSlideMenuMenus)lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The first connectivity broadcast after the activity was created is skipped.
                    if (!connectivityActionReceived) {
                        connectivityActionReceived = true;
                        return;
                    }
                    if (networkConnected()) {
                        networkWarningDisplayed = false;
                        int[] versions = {data.versionXML, 0, 0};
                        int result = readXMLs(versions);
                        data.versionXML = versions[result];
                        if (result != INDEX_XML_FROM_SETTINGS) {
                            savePreferences();
                        }
                        if (mode == SBDA_MODE_WARNING || mode == SBDA_MODE_MY_DEVICE) {
                            setCurrentPage();
                            ((SenaPrismArrayAdapterSlideMenuMenus)lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                        }
                    } else {
                        if (mode == SBDA_MODE_WARNING || mode == SBDA_MODE_MY_DEVICE) {
                            setCurrentPage();
                            ((SenaPrismArrayAdapterSlideMenuMenus) lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both flags start clean on every return to the foreground, which also cancels a pending
        // stop from onUserLeaveHint.
        userLeaveHinted = false;
        activityStarted = false;
        if (getBluetoothStatus() != SenaPrismData.BLUETOOTH_STATUS_MASTER_CONNECTED &&
                getBluetoothStatus() != SenaPrismData.BLUETOOTH_STATUS_STANDBY) {
            showProgressBar(SenaPrismData.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_connecting_device));
            // Skipped while a connect attempt is already running.
            if (!connectingToBluetoothDevice) {
                initializeAsDeviceNotSelected();
                if (connectToBluetoothDevice(true)) {
                    return;
                }
                initializeAsDeviceNotSelected();
                moveToWarningPage();
                hideProgressBar();
            }
        }
    }

    /**
     * The connection is stopped only when the screen is off. The receiver is unregistered and the
     * preferences are saved on every pause.
     */
    @Override
    protected void onPause() {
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

    /**
     * Stops the connection, any registration and any download before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * Opens or closes the slide menu from wherever slidePosition is, scaling the time by the
     * distance left; e.g. opening from 0.3 takes 250 × 0.45 / 0.75 = 150 ms.
     */
    private void menuLeftSlideAnimationToggle() {
        int timeDurationForAnimation;

        if (!isSlideMenuExpanded) {
            setSlideMenuExpanded(true);

            timeDurationForAnimation = (int) (SBDA_SLIDE_MENU_DURATION * (SBDA_SLIDE_MENU_RATIO - slidePosition) / SBDA_SLIDE_MENU_RATIO);

            new OpenAnimation(llMain, slideMenuWidth, timeDurationForAnimation, mainWidth, Animation.RELATIVE_TO_SELF, slidePosition, Animation.RELATIVE_TO_SELF, SBDA_SLIDE_MENU_RATIO, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            slidePosition = SBDA_SLIDE_MENU_RATIO;
            currentSlidePosition = slidePosition;
        } else {
            setSlideMenuExpanded(false);
            timeDurationForAnimation = (int) (SBDA_SLIDE_MENU_DURATION * slidePosition / SBDA_SLIDE_MENU_RATIO);
            new CloseAnimation(llMain, slideMenuWidth, timeDurationForAnimation, Animation.RELATIVE_TO_SELF, SBDA_SLIDE_MENU_RATIO, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    0.0f);
            currentSlidePosition = 0;
            slidePosition = 0;
        }
    }

    /**
     * Back from the Bluetooth settings screen: connecting starts again from scratch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBACTIVITY_BLUETOOTH_SETTING) {
            tryToConnectToBluetoothDevice();
        }
    }

    /**
     * After 10 ms it stops the connection unless the app itself opened the settings screen.
     * onResume clears userLeaveHinted, so a return within that time cancels the stop.
     */
    @Override
    protected void onUserLeaveHint() {
        userLeaveHinted = true;
        connectingToBluetoothDevice = false;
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

    /**
     * Opened when the registration reply contains the confirm text.
     */
    public void openProfileRegistrationDialog() {
        openProfileWarningDialog(getResources().getString(R.string.dialog_message_profile_registration));
    }

    public void composePreviewPage() {}

    public void composeCameraModeVideoPage() {}

    public void composeCameraModeSingleShotPage() {}

    public void composeCameraModeBurstShotPage() {}

    public void composeCameraModeTimelapsePage() {}

    public void composeSettingPage() {}

    public void composeMyDevicePage() {}
	
	/**
	 * Owns the RFCOMM socket. write sends one command and records it in m_status; run reads
	 * replies, parses them according to m_status, updates data, chains follow-up commands and
	 * posts the outcome through setResult. m_status and m_result are read by handler on the UI
	 * thread.
	 */
	public class ThreadConnect extends Thread
	{
		/**
		 * Equal to HANDLER_COMMAND_RESULT, which is how results reach handler.
		 */
		private static final int WM_CONNECT_THREAD_FINISH = 4;
		
		public final static int STATUS_INIT_REQ = 1;
		public final static int STATUS_IMAGE_RX_REQ = 2;
		
		public final static int STATUS_SETTING_RECORDING = 3;
		public final static int STATUS_SETTING_BLUETOOTH = 4;
		public final static int STATUS_SETTING_DEVICE = 5;
		public final static int STATUS_SETTING_DATE = 6;
		
		public final static int STATUS_MOVE_TO_TOP_MENU = 7;
		
		public final static int STATUS_PAPP_CAM_MODE_READ = 8;
		public final static int STATUS_PAPP_CAM_RECORDING_READ = 9;
		public final static int STATUS_PAPP_CAM_VERSION_READ = 10;
		
		public final static int STATUS_USER_NEXT = 11;
		public final static int STATUS_USER_PREV = 12;
		public final static int STATUS_USER_SET = 13;
		public final static int STATUS_USER_SHOT = 14;
		
		/**
		 * RESULT_INITIAL means the command is still running; the other two end it.
		 */
		public static final int RESULT_INITIAL = -1;
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_FAIL = 1;

		private BluetoothSocket m_socket = null;
		private InputStream m_input_stream = null;
		private OutputStream m_output_stream = null;
		
		/**
		 * Cleared on each write and holding one command at most; only its first entry is sent.
		 */
		private ArrayList<String> m_str_commands = new ArrayList<String>();
		
		/**
		 * The command whose reply is awaited; it selects the parser in run. handler sets it to 0
		 * after a finished command.
		 */
		public int m_status;
		/**
		 * The last setting command sent; the INIT_REQ success case skips the busy check when it
		 * was the date.
		 */
		public int m_lastSettingCommand = 0;
		/**
		 * The command to send after the move to the top menu succeeds.
		 */
		public int m_statusNext = 0;
		public int m_result;
		
        /**
         * If a stream cannot be obtained it stays null, and the first read in run throws into its
         * catch block, which reports the link as lost.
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

		public void run()
		{
			// The socket is connected once this runs; the status changes without a message.
			setBluetoothStatus(SenaPrismData.BLUETOOTH_STATUS_MASTER_CONNECTED, false);
			byte[] buffer = new byte[1024]; 
			int len = 0;
			
			try
			{
				// Waits one second before the first request; an interrupt only shortens the wait.
				sleep(1000);
			}
			catch(Exception e)
			{
			}
			
			write(ThreadConnect.STATUS_INIT_REQ);
			
			try
			{
				while (true)
				{
					String str_read = null;
					
					len = 0;
					if ((len = m_input_stream.read(buffer)) < 1)
					{
						continue;
					}

					// Any data counts as an answer and stops the watchdog; parsers that expect
					// more start a new one.
					if (threadInputStreamCheck != null)
					{
						threadInputStreamCheck.cancel();
						threadInputStreamCheck = null;
					}
					
					// ISO-8859-1 maps each byte to one char, so character positions equal byte
					// positions.
					str_read = new String(buffer, 0, len, "ISO-8859-1");
					
					switch (m_status)
					{
						case STATUS_INIT_REQ:
							// Replies are NUL-separated. Each starts with a digit character that
							// is stripped before matching; a reply not starting with a digit fails
							// the command.
							String[] result_array_INIT_REQ = str_read.split("\0");
							
							for (int i = 0; i < result_array_INIT_REQ.length; i++)
							{
								// An empty piece, from two NULs in a row, ends the parsing of this
								// read.
								if (result_array_INIT_REQ[i].length() < 1)
								{
									break;
								}

								if (result_array_INIT_REQ[i].charAt(0) < '0' || result_array_INIT_REQ[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}

								String str_remove_first = result_array_INIT_REQ[i].substring(1);

								// OK acknowledges the request; the setting replies follow in later
								// pieces or reads.
								if (str_remove_first.startsWith("OK"))
								{
									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_RECORDING\t"))
								{
									// Recording settings first, then Bluetooth, device and date;
									// each keeps the result in progress and starts a new watchdog.
									data.setRecordingSettings(str_remove_first.substring(22));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_BLUETOOTH\t"))
								{
									data.setBluetoothSettings(str_remove_first.substring(22));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_DEVICE\t"))
								{
									data.setDeviceSettings(str_remove_first.substring(19));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_DATE\t"))
								{
									// In intro and warning mode this is the connect sequence:
									// after the date settings the mode, recording status and
									// version are read in turn. Otherwise the date reply is the
									// last of a settings read-back and ends the command.
									if (mode == SBDA_MODE_INTRO ||
										mode == SBDA_MODE_WARNING)
									{
										data.setDateSettings(str_remove_first.substring(17));

										setResult(ThreadConnect.RESULT_INITIAL, false);
										
										write(ThreadConnect.STATUS_PAPP_CAM_MODE_READ);
									}
									else
									{
										data.setDateSettings(str_remove_first.substring(17));

										setResult(RESULT_SUCCESS, true);
									}
								}
								else
								{
									treatCameraMessage(str_remove_first);
									
									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
							}
							break;
						case STATUS_IMAGE_RX_REQ:
						{
							// The leading digit is dropped only for the text tests below; image
							// bytes are copied from buffer unchanged.
							String str_image = str_read.substring(1);

							// A first byte from 48 to 57 is an ASCII digit, the start of a reply
							// rather than image data.
							if (buffer[0] >= 48 && buffer[0] <= 57)
							{
								if (str_image.startsWith("OK"))
								{
									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
									break;
								}
								if (str_image.startsWith("CAM_IMAGE_TX_COMPLETE\0"))
								{
									setResult(RESULT_SUCCESS, true);
									break;
								}
							}

							// Each read is at most 1024 bytes, so one growth by 5120 always makes
							// room. Example: 20000 stored plus 1000 read exceeds 20480, so the
							// buffer becomes 25600 bytes.
							if (previewImageDataSize < previewImageDataRealSize + len)
							{
								// grow the preview buffer, keeping the bytes received so far
								byte[] received = new byte[previewImageDataRealSize];
								System.arraycopy(previewImageData, 0, received, 0, previewImageDataRealSize);
								previewImageDataSize += 5120;
								previewImageData = new byte[previewImageDataSize];
								System.arraycopy(received, 0, previewImageData, 0, previewImageDataRealSize);
							}

							System.arraycopy(buffer, 0, previewImageData, previewImageDataRealSize, len);
							previewImageDataRealSize += len;

							// The completion text plus its NUL is 22 bytes; with the digit before
							// it, 23 bytes come off. It may fall across two reads, so it is looked
							// for at the end of all the bytes stored so far.
							if (previewImageDataRealSize >= 23 && new String(previewImageData, previewImageDataRealSize - 22, 22, "ISO-8859-1").equals("CAM_IMAGE_TX_COMPLETE\0"))
							{
								// leave the completion message and the digit before it out of the image data
								previewImageDataRealSize -= 23;
								setResult(RESULT_SUCCESS, true);
								break;
							}

							// Still receiving: reposting RESULT_INITIAL keeps the loading-preview
							// bar, and a new watchdog waits for the next chunk.
							setResult(ThreadConnect.RESULT_INITIAL, true);

							threadInputStreamCheck = new ThreadInputStreamCheck();
							threadInputStreamCheck.start();
							break;
						}
						case STATUS_PAPP_CAM_MODE_READ:
						case STATUS_PAPP_CAM_RECORDING_READ:
						case STATUS_PAPP_CAM_VERSION_READ:
							// These replies are matched as they come, without a leading digit to
							// strip.
							String[] result_array_PAPP_CAM_READ = str_read.split("\0");

							for (int i = 0; i < result_array_PAPP_CAM_READ.length; i++)
							{
								String str_remove_first;

								if (result_array_PAPP_CAM_READ[i].length() < 1)
								{
									break;
								}

								str_remove_first = result_array_PAPP_CAM_READ[i];
								if (m_status == STATUS_PAPP_CAM_MODE_READ)
								{
									if (str_remove_first.startsWith("CAM_MODE_STATUS\t"))
									{
										data.setModeChange(str_remove_first.substring(16));
										
										setResult(ThreadConnect.RESULT_INITIAL, false);

										// The recording status read follows the mode read, and the
										// version read follows that.
										write(ThreadConnect.STATUS_PAPP_CAM_RECORDING_READ);
										continue;
									}
								}
								else if (m_status == STATUS_PAPP_CAM_RECORDING_READ)
								{
									if (str_remove_first.startsWith("CAM_RECORDING_STATUS\t"))
									{
										data.setOperating(str_remove_first.substring(21));
										
										setResult(ThreadConnect.RESULT_INITIAL, false);

										write(ThreadConnect.STATUS_PAPP_CAM_VERSION_READ);
										continue;
									}
								}
								else
								{
									if (str_remove_first.startsWith("CAM_VERSION\t"))
									{
										data.setVersion(str_remove_first.substring(12));
			
										// The version ends the read sequence; success makes
										// handler mark the device connected.
										setResult(RESULT_SUCCESS, true);
										
										// The address of the socket's device becomes the last
										// connected device, saved by the handler's connected case.
										data.lastConnectedBluetoothDevice.deviceBDAddress = SenaPrismData.getPureAddress(m_socket.getRemoteDevice().getAddress());
										continue;
									}
								}

								// A reply that is not the one awaited is handled as a message the
								// camera sent on its own, and waiting goes on.
								treatCameraMessage(str_remove_first);

								threadInputStreamCheck = new ThreadInputStreamCheck();
								threadInputStreamCheck.start();
							}
							break;
						case STATUS_SETTING_RECORDING:
						case STATUS_SETTING_BLUETOOTH:
						case STATUS_SETTING_DEVICE:
						case STATUS_SETTING_DATE:
							String[] result_array_BT_SETTING = str_read.split("\0");

							for (int i = 0; i < result_array_BT_SETTING.length; i++)
							{
								if (result_array_BT_SETTING[i].length() < 1)
								{
									break;
								}

								if (result_array_BT_SETTING[i].charAt(0) < '0' || result_array_BT_SETTING[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}
								
								String str_remove_first = result_array_BT_SETTING[i].substring(1);

								// OK to a setting command: success is posted and the settings are
								// read back with INIT_REQ, whose reply ends in the success case
								// that compares them with the backup.
								if (str_remove_first.startsWith("OK"))
								{
									setResult(ThreadConnect.RESULT_SUCCESS, true);
									
									write(ThreadConnect.STATUS_INIT_REQ);
								}
								else
								{
									treatCameraMessage(str_remove_first);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
							}

							break;
						case STATUS_MOVE_TO_TOP_MENU:

							String[] result_array_move_top = str_read.split("\0");
							for (int i = 0; i < result_array_move_top.length; i++)
							{
								if (result_array_move_top[i].length() < 1)
								{
									break;
								}
								if (result_array_move_top[i].charAt(0) < '0' || result_array_move_top[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}
								String str_remove_first = result_array_move_top[i].substring(1);

								if (str_remove_first.startsWith("OK"))
								{
									// The camera is at the top menu; the command stored in
									// m_statusNext goes out now.
									setResult(ThreadConnect.RESULT_INITIAL, false);

									write(m_statusNext);
								}
								else
								{
									treatCameraMessage(str_remove_first);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
							}
							break;
						case STATUS_USER_SET:
						case STATUS_USER_SHOT:
							
							String[] result_array_user_command = str_read.split("\0");
							for (int i = 0; i < result_array_user_command.length; i++)
							{
								if (result_array_user_command[i].length() < 1)
								{
									break;
								}
								if (result_array_user_command[i].charAt(0) < '0' || result_array_user_command[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}
								String str_remove_first = result_array_user_command[i].substring(1);

								if (str_remove_first.startsWith("OK"))
								{
									// In burst shot mode the success is reported 600 ms after the
									// OK.
									if (data.cameraMode == SenaPrismData.CAMERA_MODE_BURST_SHOT)
									{
										Thread.sleep(600);
									}
										
									setResult(RESULT_SUCCESS, true);
								}
								else if (str_remove_first.startsWith("ERROR"))
								{
									// Only the tab form carries a message; a bare ERROR fails with
									// no text.
									if (str_remove_first.startsWith("ERROR\t"))
										errorMessage = str_remove_first.substring("ERROR\t".length());

									setResult(RESULT_FAIL, true);
								}
								else
								{
									treatCameraMessage(str_remove_first);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
							}

							
							break;
						case STATUS_USER_NEXT:
						case STATUS_USER_PREV:
							String[] result_array_user_menu = str_read.split("\0");
							for (int i = 0; i < result_array_user_menu.length; i++)
							{
								if (result_array_user_menu[i].length() < 1)
								{
									break;
								}
								if (result_array_user_menu[i].charAt(0) < '0' || result_array_user_menu[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}
								
								String str_remove_first = result_array_user_menu[i].substring(1);

								if (str_remove_first.startsWith("OK"))
								{
									// OK only acknowledges the step; the result comes with
									// MODE_CHANGE_IND, so a new watchdog waits for it.
									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("ERROR"))
								{
									if (str_remove_first.startsWith("ERROR\t"))
										errorMessage = str_remove_first.substring("ERROR\t".length());

									setResult(RESULT_FAIL, true);
								}
								else if (str_remove_first.startsWith("MODE_CHANGE_IND\t"))
								{
									data.setModeChange(str_remove_first.substring(16));
									
									// The setting target counts as reached when the camera reports
									// video mode, as in changeCameraMode.
									if (data.cameraModeTarget == SenaPrismData.CAMERA_MODE_SETTING)
									{
										if (data.cameraMode == SenaPrismData.CAMERA_MODE_VIDEO)
										{
											setResult(RESULT_SUCCESS, true);
										}
										else
										{
											setResult(ThreadConnect.RESULT_INITIAL, false);

											// Not there yet: another step in the same direction.
											if (m_status == STATUS_USER_NEXT)
											{
												write(STATUS_USER_NEXT);
											}
											else
											{
												write(STATUS_USER_PREV);
											}
										}
									}
									else
									{
										if (data.cameraMode == data.cameraModeTarget)
										{
											setResult(RESULT_SUCCESS, true);
										}
										else
										{
											setResult(ThreadConnect.RESULT_INITIAL, false);
											
											if (m_status == STATUS_USER_NEXT)
											{
												write(STATUS_USER_NEXT);
											}
											else
											{
												write(STATUS_USER_PREV);
											}
										}
									}
								}
								else
								{
									treatCameraMessage(str_remove_first);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
							}
							break;
						// No command awaited: pieces that do not start with a digit are skipped
						// and the rest handled as camera messages.
						default:
							String[] result_array_CANCEL_PAIRING_and_default = str_read.split("\0");

							for (int i = 0; i < result_array_CANCEL_PAIRING_and_default.length; i++)
							{
								if (result_array_CANCEL_PAIRING_and_default[i].length() < 1)
								{
									break;
								}

								if (result_array_CANCEL_PAIRING_and_default[i].charAt(0) < '0' || result_array_CANCEL_PAIRING_and_default[i].charAt(0) > '9')
								{
									continue;
								}

								String str_remove_first = result_array_CANCEL_PAIRING_and_default[i].substring(1);
								
								treatCameraMessage(str_remove_first);

								threadInputStreamCheck = new ThreadInputStreamCheck();
								threadInputStreamCheck.start();
							}
							break;
					}
				}
			}
			catch (Exception e)
			{
				// Any read or parse exception ends the thread, including the one cancel causes by
				// closing the stream. The link is reported lost with status NONE, which handler
				// turns into a try on the next device or the lost-connection path.
				try
				{
					if (m_input_stream != null)
					{
						m_input_stream.close();
						m_input_stream = null;
					}
					if (m_output_stream != null)
					{
						m_output_stream.close();
						m_output_stream = null;
					}
					if (m_socket != null)
					{
						m_socket.close();
						m_socket = null;
					}
					
					threadConnect = null;
					setBluetoothStatus(SenaPrismData.BLUETOOTH_STATUS_NONE, true);
				}
				catch (Exception e1)
				{
				}
				
				return;
			}
		}
		
		/**
		 * Handles messages the camera sends on its own. Returns true for every recognised text,
		 * including many that are accepted without action, and false otherwise. Changes to data
		 * are followed by HANDLER_SETTING_CHANGED so the UI redraws.
		 */
		public boolean treatCameraMessage(String message)
		{
			if (message.startsWith("BT_HELLO_IND\t"))
			{
				data.setBTHelloInd(message.substring(13));
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("BT_BLUETOOTH_ON") ||
				message.startsWith("BT_BLUETOOTH_OFF") ||
				message.startsWith("BT_CONNECT") ||
				message.startsWith("BT_PAIRING") ||
				message.startsWith("BT_APP_PAIRING") ||
				message.startsWith("BT_CANCEL_PAIRING") ||
				message.startsWith("FACTORY_RESET") ||
				message.startsWith("DELETE_ALL_PAIRING") ||
				message.startsWith("INT_MIC_GAIN\t") ||
				message.startsWith("BT_MIC_GAIN\t") ||
				message.startsWith("SIDETONE_CONFIG\t") ||
				message.startsWith("AUTO_INT_CONFIG\t") ||
				message.startsWith("UHDV_CONFIG\t"))
			{
				return true;
			}
			
			if (message.startsWith("START_RECORDING_IND"))
			{
				data.setStartRecording();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("STOP_RECORDING_IND"))
			{
				data.setStopRecording();
				data.countVideo++;
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("SINGLE_SHOT_IND"))
			{
				data.countSingleShot++;
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("BURST_SHOT_IND"))
			{
				data.countBurstShot++;
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("STILL_SHOT_IND"))
			{
				data.countStillShot++;
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("START_TIME_LAPSE_IND"))
			{
				data.startTimelapse();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("STOP_TIME_LAPSE_IND"))
			{
				data.stopTimelapse();
				data.countTimelapse++;
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("MODE_CHANGE_IND\t"))
			{
				data.setModeChange(message.substring(16));
				
				// With operation shown the app follows the camera: entering the setting mode from
				// a camera or setting page, or entering playback, returns to my device, and a new
				// camera mode is followed with HANDLER_CHANGE_CAMERA_MODE while on my device, the
				// setting page or a camera page.
				if (showPrismOperation)
				{
					if (data.cameraMode == SenaPrismData.CAMERA_MODE_SETTING)
					{
						if (mode == SBDA_MODE_SETTING || mode == SBDA_MODE_CAMERA_MODE_VIDEO || mode == SBDA_MODE_CAMERA_MODE_SINGLE_SHOT || mode == SBDA_MODE_CAMERA_MODE_BURST_SHOT || mode == SBDA_MODE_CAMERA_MODE_TIMELAPSE)
						{
							sendMessageOfMoveToMyDevicePage();
						}
						else
						{
							sendMessageOfSettingChanged();
						}
					}
					else if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK)
					{
						sendMessageOfMoveToMyDevicePage();
					}
					else if (mode == SBDA_MODE_MY_DEVICE || mode == SBDA_MODE_SETTING || mode == SBDA_MODE_CAMERA_MODE_VIDEO || mode == SBDA_MODE_CAMERA_MODE_SINGLE_SHOT || mode == SBDA_MODE_CAMERA_MODE_BURST_SHOT || mode == SBDA_MODE_CAMERA_MODE_TIMELAPSE)
					{
						sendMessageOfChangeCameraMode();
					}
					else
					{
						sendMessageOfSettingChanged();
					}
				}
				else
				{
					sendMessageOfSettingChanged();
				}
				return true;
			}
			
			if (message.startsWith("AUDIO_OUT_ROUTE") ||
				message.startsWith("AUDIO_IN_ROUTE") ||
				message.startsWith("EXT_MIC_ROUTE") ||
				message.startsWith("INT_MIC_ROUTE"))
			{
				return true;
			}
			
			if (message.startsWith("LOW_BATT_IND"))
			{
				data.setIndicatorLowBattery();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("MEM_FULL_IND"))
			{
				data.setIndicatorSDCardFull();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("HIGH_TEMP_IND"))
			{
				data.setIndicatorHighTemperature();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("SHUT_DOWN_IND"))
			{
				return true;
			}
			
			if (message.startsWith("CAM_SETTING_RECORDING\t"))
			{
				data.setRecordingSettings(message.substring(22));
				// The backup is refreshed too, as in the INIT_REQ success case.
				data.backupSettings();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("CAM_SETTING_BLUETOOTH\t"))
			{
				data.setBluetoothSettings(message.substring(22));
				data.backupSettings();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("CAM_SETTING_DEVICE\t"))
			{
				data.setDeviceSettings(message.substring(19));
				data.backupSettings();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("CAM_SETTING_DATE\t"))
			{
				data.setDateSettings(message.substring(17));
				data.backupSettings();
				sendMessageOfSettingChanged();
				return true;
			}
			
			if (message.startsWith("CAM_IMAGE_TX_COMPLETE"))
			{
				return true;
			}
			
			return false;
		}
		
		/**
		 * Writes a text without changing m_status or starting a watchdog; the byte count equals
		 * the char count because ISO-8859-1 uses one byte per char.
		 */
		public void writeData(String command)
		{
			try
			{
				m_output_stream.write(command.getBytes("ISO-8859-1"), 0, command.length());
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * post false only records the result; post true also wakes handler, replacing a wake-up
		 * still pending.
		 */
		public void setResult(int result, boolean post)
		{
			m_result = result;
			
			if (post)
			{
				if(handler.hasMessages(WM_CONNECT_THREAD_FINISH))
				{
					handler.removeMessages(WM_CONNECT_THREAD_FINISH);
				}
				
				Message msg = handler.obtainMessage();
				msg.what = WM_CONNECT_THREAD_FINISH;
				handler.sendMessage(msg);
			}
		}
		
		/**
		 * Starts a command: cancels the old watchdog, records the status, posts RESULT_INITIAL so
		 * handler shows the matching progress text, clears errorMessage, then sends. An unknown
		 * status or a write error fails at once.
		 */
		public void write(int status)
		{
			if (threadInputStreamCheck != null)
			{
				threadInputStreamCheck.cancel();
				threadInputStreamCheck = null;
			}
			
			m_status = status;
			
			setResult(ThreadConnect.RESULT_INITIAL, true);
			
			m_str_commands.clear();

			errorMessage = null;
			
			try
			{
				switch (status)
				{
					case ThreadConnect.STATUS_INIT_REQ:
						m_str_commands.add("BT_SETTING_INIT_REQ");
						break;
					case ThreadConnect.STATUS_IMAGE_RX_REQ:
						// The previous preview is dropped so the new image starts at offset 0.
						previewImageDataRealSize = 0;
						m_str_commands.add("BT_IMAGE_RX_REQ");
						break;
					case ThreadConnect.STATUS_PAPP_CAM_MODE_READ:
						m_str_commands.add("PAPP_CAM_MODE_READ");
						break;
					case ThreadConnect.STATUS_PAPP_CAM_RECORDING_READ:
						m_str_commands.add("PAPP_CAM_RECORDING_READ");
						break;
					case ThreadConnect.STATUS_PAPP_CAM_VERSION_READ:
						m_str_commands.add("PAPP_CAM_VERSION_READ");
						break;
					case ThreadConnect.STATUS_SETTING_RECORDING:
						m_lastSettingCommand = status;
						m_str_commands.add(data.getRecordingSettingCommand());
						break;
					case ThreadConnect.STATUS_SETTING_BLUETOOTH:
						m_lastSettingCommand = status;
						m_str_commands.add(data.getBluetoothSettingCommand());
						break;
					case ThreadConnect.STATUS_SETTING_DEVICE:
						m_lastSettingCommand = status;
						m_str_commands.add(data.getDeviceSettingCommand());
						break;
					case ThreadConnect.STATUS_SETTING_DATE:
						m_lastSettingCommand = status;
						m_str_commands.add(data.getDateSettingCommand());
						break;
					case ThreadConnect.STATUS_USER_NEXT:
						m_str_commands.add("USER_NEXT");
						break;
					case ThreadConnect.STATUS_USER_PREV:
						m_str_commands.add("USER_PREV");
						break;
					case ThreadConnect.STATUS_USER_SET:
						m_str_commands.add("USER_SET");
						break;
					case ThreadConnect.STATUS_USER_SHOT:
						m_str_commands.add("USER_SHOT");
						break;
					case ThreadConnect.STATUS_MOVE_TO_TOP_MENU:
						m_str_commands.add("BT_MOVE_TO_TOP_MENU");
						break;
					default:
						break;
				}

				if (m_str_commands.size() > 0)
				{					
					// Started before the bytes go out, so even an immediate reply finds this
					// watchdog to cancel.
					threadInputStreamCheck = new ThreadInputStreamCheck(ThreadInputStreamCheck.CHECK_TIMEOUT);
					threadInputStreamCheck.start();

					m_output_stream.write(m_str_commands.get(0).getBytes("ISO-8859-1"), 0, m_str_commands.get(0).length());

					m_str_commands.remove(0);
				}
				else
				{
					setResult(ThreadConnect.RESULT_FAIL, true);
				}
			}
			catch (Exception e)
			{
				setResult(ThreadConnect.RESULT_FAIL, true);
			}
		}

		/**
		 * The fields are nulled before closing. Closing the input stream makes the blocked read in
		 * run throw, which ends the thread through its catch block.
		 */
		public void cancel()
		{
			try
			{
				BluetoothSocket temp_socket = m_socket;
				InputStream temp_input_stream = m_input_stream;
				OutputStream temp_output_stream = m_output_stream;

				m_socket = null;
				m_input_stream = null;
				m_output_stream = null;

				if( temp_input_stream != null)
					temp_input_stream.close();

				if( temp_output_stream != null)
					temp_output_stream.close();

				if( temp_socket != null)
					temp_socket.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	// Reports a failed command if no reply arrives before the timeout ends.
	private class ThreadInputStreamCheck extends Thread
	{		
		/**
		 * Five seconds, used by write and by the no-argument constructor alike.
		 */
		static final int CHECK_TIMEOUT = 5000;
		
		private int m_timeout = CHECK_TIMEOUT;
		private boolean cancelled ;
		
		public ThreadInputStreamCheck(int aTimeout)
		{
			m_timeout = aTimeout;
			cancelled = false;
		}
		
		public ThreadInputStreamCheck()
		{
			this(CHECK_TIMEOUT);
		}
		
		public void run()
		{
			cancelled = false;
			
			try
			{
				sleep(m_timeout);
				
				// Fires only if still the current watchdog; one replaced by a newer command does
				// not fail that command.
				if (threadConnect != null && equals(threadInputStreamCheck) && !cancelled)
				{
					threadConnect.setResult(ThreadConnect.RESULT_FAIL, true);
				}
			}
			catch(Exception e)
			{
			}
			
			// Clears the field only when it still refers to this thread, never a newer watchdog.
			if (equals(threadInputStreamCheck))
			{
				threadInputStreamCheck = null;
			}			
		}
		
		/**
		 * The interrupt ends the sleep early; the flag keeps a late wake-up from reporting a
		 * failure.
		 */
		public void cancel()
		{
			cancelled = true;
			interrupt();
		}
	}

	/**
	 * Opens one RFCOMM connection to m_slave_address with m_uuid; connect blocks until it succeeds
	 * or fails. On success the socket goes to a new ThreadConnect, on failure closeMaster retries
	 * or reports.
	 */
	private class ThreadMaster extends Thread
	{
		String m_slave_address;
		BluetoothDevice m_device;
		BluetoothSocket m_socket;
		int m_call_again;

		public ThreadMaster( String address, int count)
		{
			m_slave_address = null;
			m_device = null;
			m_socket = null;
			m_call_again = 0;

			m_slave_address = address;
			m_call_again = count;
		}

		public void run()
		{
			setBluetoothStatus( SenaPrismData.BLUETOOTH_STATUS_CONNECTING, false);
			try
			{
				m_device = bluetoothAdapter.getRemoteDevice( m_slave_address);
				m_socket = m_device.createRfcommSocketToServiceRecord( m_uuid);
				m_socket.connect();
			}
			catch(Exception e)
			{
				try
				{
					if( m_socket != null)
					{
						m_socket.close();
						m_socket = null;
					}
				}
				catch(Exception e1)
				{
				}
				closeMaster();
				return;
			}
			if( m_socket == null)
				closeMaster();
			else
				startThreadConnect( m_socket);
		}

		/**
		 * With retries left it posts HANDLER_DO_MASTER_AGAIN carrying the decremented count, e.g.
		 * 2 becomes the text 1, and handler starts a new attempt; with none it sets status NONE,
		 * which moves auto connect on to the next device. A count of 2 thus allows three attempts.
		 */
		public void closeMaster()
		{
			threadMaster = null;
			if( m_call_again > 0)
			{
				--m_call_again;
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_DO_MASTER_AGAIN;
				msg.obj = "" + m_call_again;
				handler.sendMessage( msg);
			}
			else
				setBluetoothStatus( SenaPrismData.BLUETOOTH_STATUS_NONE, true);
		}

		/**
		 * Closing the socket makes a blocked connect throw, which leads to closeMaster.
		 */
		public void cancel()
		{
			try
			{
				BluetoothSocket socket = m_socket;
				m_socket = null;
				if (socket != null)
					socket.close();
			}
			catch(IOException e)
			{
			}
		}
	}

	/**
	 * Sends the selected e-mail to the registration service once, marks its devices as sent and
	 * reports through handler. Each closeConnection, including the one from cancel, posts a
	 * profile page refresh.
	 */
	private class ThreadRegisterProfile extends Thread
	{
		private URL m_url = null;
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private OutputStream m_outputStream = null;
		private int repeat_count = 0;
		//0: success
		//1: not confirmed
		//-1: fail
		private int returnRegister = -1;
		private boolean cancelled = false;

		public ThreadRegisterProfile()
		{
		}

		public void run()
		{
			// Nothing to send without a selected e-mail.
			if (data.profile.emailIndex > -1)
			{
				String strUrl = null;
				String strEmail = null;

				// index -1 stands for the e-mail itself, the others for its devices
				int i = -1;

				// i runs from -1, the e-mail itself, up to the last device index.
				while(i < data.profile.emails.get( data.profile.emailIndex).devices.size())
				{
					try
					{
						boolean shouldSend = false;
						if (i == -1)
						{
							if (!data.profile.emails.get( data.profile.emailIndex).caseSent)
							{
								shouldSend = true;
								strEmail = URLEncoder.encode(data.profile.emails.get( data.profile.emailIndex).email, "UTF-8");
							}
						}
						else
						{
							// devices are only marked as sent, no request is made for them
							shouldSend = false;
							if (!data.profile.emails.get( data.profile.emailIndex).devices.get( i).caseSent)
							{
								data.profile.emails.get( data.profile.emailIndex).devices.get( i).caseSent = true;
							}
						}
						if (shouldSend)
						{
							// The registration address is a format string from resources with the
							// encoded e-mail filled in.
							strUrl = String.format( getResources().getString( R.string.url_profile_register), strEmail);

							m_url = new URL( strUrl);
							m_httpUrlConnection = (HttpURLConnection)m_url.openConnection();
							m_httpUrlConnection.setConnectTimeout( 5000); // 5 seconds
							m_httpUrlConnection.setReadTimeout( 5000); // 5 seconds
							m_httpUrlConnection.setRequestMethod("GET");

							int responseCode = m_httpUrlConnection.getResponseCode();
							if (responseCode == 200)
							{
								m_inputStream = m_httpUrlConnection.getInputStream();
								byte buffer[] = new byte[2048];
								StringBuffer responseBuffer = new StringBuffer();
								int bytesRead;
								while( (bytesRead = m_inputStream.read(buffer)) != -1)
									responseBuffer.append( new String( buffer, 0, bytesRead));

								// The confirm text opens the registration notice, the subscribed
								// text counts as success without a notice, and any other 200 reply
								// counts as not confirmed.
								if (responseBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm)))
								{
									if (handler.hasMessages(HANDLER_PROFILE_REGISTRATION_DIALOG))
										handler.removeMessages(HANDLER_PROFILE_REGISTRATION_DIALOG);

									Message msg = handler.obtainMessage();
									msg.what = HANDLER_PROFILE_REGISTRATION_DIALOG;
									handler.sendMessage(msg);
									returnRegister = 0;
								}
								else if (responseBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm_subscribed)))
									returnRegister = 0;
								else
									returnRegister = 1;
							}
							else
								returnRegister = -1;

							if (returnRegister == 0)
							{
								if (i == -1)
									data.profile.emails.get( data.profile.emailIndex).caseSent = true;
								else
									data.profile.emails.get( data.profile.emailIndex).devices.get(i).caseSent = true;
							}
							closeConnection();

							// The pause and the cancel check come only after a request was sent.
							sleep(100);

							if (cancelled)
								break;
						}

						++i;
					}
					catch (Exception e)
					{
						// An exception, including an interrupt from cancel during the sleep, ends
						// the loop.
						e.printStackTrace();
						break;
					}
				}
				closeConnection();
			}
			// Clears the field only for itself, not for a newer registration thread.
			if( this.equals( threadRegisterProfile))
				threadRegisterProfile = null;
		}

		/**
		 * Closes the streams and the connection, then posts a profile refresh, also when nothing
		 * was open.
		 */
		public void closeConnection()
		{
			try
			{
				if (m_inputStream != null)
				{
					m_inputStream.close();
					m_inputStream = null;
				}
				if (m_outputStream != null)
				{
					m_outputStream.close();
					m_outputStream = null;
				}
			}
			catch (Exception e)
			{
			}

			if( m_httpUrlConnection != null)
			{
				m_httpUrlConnection.disconnect();
				m_httpUrlConnection = null;
			}
			sendMessageOfRefreshProfileDialogPage();
		}

		public void cancel()
		{
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}

	/**
	 * Downloads one file into the app's external files directory in 1 KB chunks and reports
	 * success, failure or cancel through triggerHandler; on cancel or failure the partial file is
	 * deleted.
	 */
	private class ThreadDownload extends Thread
	{
		String downloadPath;
		String downloadFile;
		private HttpURLConnection m_httpUrlConnection = null;
		private InputStream m_inputStream = null;
		private FileOutputStream m_fileOutputStream = null;
		BufferedInputStream m_bufferedInputStream = null;
		BufferedOutputStream m_bufferedOutputStream = null;
		boolean cancelled = false;
		boolean failed = false;

		public ThreadDownload()
		{
		}

		/**
		 * type and thenOpen go into the activity's fields, where the download result cases in
		 * handler read them.
		 */
		public void setDownloadData(String path, String file, int type, boolean thenOpen)
		{
			downloadPath = path;
			downloadFile = file;
			downloadType = type;
			downloadThenOpen = thenOpen;
		}

		public void run()
		{
			int i;
			byte data[] = new byte[1024];
			File receivedFile = null;

			try
			{
				URL url = new URL(downloadPath);
				m_httpUrlConnection = (HttpURLConnection)url.openConnection();
				m_httpUrlConnection.setRequestMethod("GET");
				m_httpUrlConnection.setConnectTimeout( 5000);
				m_httpUrlConnection.setReadTimeout( 5000);
				m_httpUrlConnection.setUseCaches(false);
				m_httpUrlConnection.setDoInput(true);
				m_httpUrlConnection.setRequestProperty( "Connection", "Keep-Alive");
				m_httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
				m_httpUrlConnection.connect();

				m_inputStream = m_httpUrlConnection.getInputStream();
				m_bufferedInputStream = new BufferedInputStream( m_inputStream);

				receivedFile = new File(getExternalFilesDir(null), downloadFile);
				// Creates the file if missing; the FileOutputStream below starts it from empty
				// either way.
				receivedFile.createNewFile();

				m_fileOutputStream = new FileOutputStream(receivedFile);
				m_bufferedOutputStream = new BufferedOutputStream( m_fileOutputStream);
				while(true)
				{
					if(cancelled)
						break;
					if ((i = m_bufferedInputStream.read(data, 0, data.length)) == -1)
						break;
					m_bufferedOutputStream.write(data, 0, i);
					// An interrupt from cancel makes this sleep throw, which ends the loop.
					sleep(1);
				}
			}
			catch(Exception e)
			{
				failed = true;
			}
			closeConnection();
			// cancelled is tested first, since cancel also makes the read throw and sets failed.
			if( cancelled)
			{
				if (receivedFile != null && receivedFile.exists())
					receivedFile.delete();
				triggerHandler( HANDLER_DOWNLOAD_CANCELLED, null);
			}
			else if( failed)
			{
				if (receivedFile != null && receivedFile.exists())
					receivedFile.delete();
				triggerHandler( HANDLER_DOWNLOAD_FAILED, null);
			}
			else
				triggerHandler( HANDLER_DOWNLOAD_SUCCEEDED, null);
			if( this.equals( threadDownload))
				threadDownload = null;
		}

		/**
		 * Closing the buffered streams also closes the streams they wrap; the connection is
		 * disconnected separately.
		 */
		public void closeConnection()
		{
			try
			{
				if (m_bufferedInputStream != null)
				{
					m_bufferedInputStream.close();
					m_bufferedInputStream = null;
					m_inputStream = null;
				}
				if (m_bufferedOutputStream != null)
				{
					m_bufferedOutputStream.close();
					m_bufferedOutputStream = null;
					m_fileOutputStream = null;
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if( m_httpUrlConnection != null)
				{
					m_httpUrlConnection.disconnect();
					m_httpUrlConnection = null;
				}
			}
			catch(Exception e)
			{
			}
		}

		/**
		 * Sets the flag, closes the streams so a blocked read fails, and interrupts the thread.
		 */
		public void cancel()
		{
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
}
