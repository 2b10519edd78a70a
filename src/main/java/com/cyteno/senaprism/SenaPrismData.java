/*
 * Holds the app's state for one connected device with camera modes: current and backed-up
 * settings, connection and mode status, version numbers, warning indicators and the list shown in
 * a slide-out menu. Settings travel as fixed-position digit strings: the get...Command methods
 * build tab-separated commands from the fields, and the matching set...Settings methods parse
 * replies back, accepting each digit only if it is in range. backupSettings,
 * restoreSettingsFromBackup and compareSettingsWithBackup work on a parallel set of ...Backup
 * fields so edits can be undone or detected. Dates are packed into a decimal long, two digits each
 * for year, month, day, hour and minute. Each warning indicator is cleared by its own timer
 * thread, which reports back to the owning MainActivity.
 */
package com.cyteno.senaprism;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;

public class SenaPrismData {
    /**
     * The activity that receives menu and indicator callbacks; initializeAsDeviceNotSelected,
     * setCurrentIndicator, stopIndicatorCheck, the setIndicator methods, addProfileDevice and the
     * timer threads all dereference it, so it must be non-null.
     */
    MainActivity owner;

    static final String KEY_VERSION_XML = "KeyVersionXML";
    static final String KEY_LANGUAGE = "KeyLanguage";
    static final String KEY_PRISM_MANUAL_URL = "KeyPrismManualURL";
    static final String KEY_PRISM_MANUAL_URL_SIZE = "KeyPrismManualURLSize";
    static final String KEY_PRISM_MANUAL_URL_SAVED = "KeyPrismManualURLSaved";
    static final String KEY_PRISM_QSG_URL = "KeyPrismQSGURL";
    static final String KEY_PRISM_QSG_URL_SIZE = "KeyPrismQSGURLSize";
    static final String KEY_PRISM_QSG_URL_SAVED = "KeyPrismQSGURLSaved";
    static final String KEY_PRISM_VERSION_LATEST = "KeyPrismVersionLatest";
    static final String KEY_PRISM_SETTING_TIME_AUTO = "KeyPrismSettingTimeAuto";
    static final String KEY_LAST_CONNECTED_BLUETOOTH_DEVICE_NAME =
            "KeyLastConnectedBluetoothDeviceName";
    static final String KEY_LAST_CONNECTED_BLUETOOTH_DEVICE_ADDRESS =
            "KeyLastConnectedBluetoothDeviceAddress";

    int versionXML;
    String language;
    String prismManualURL;
    String prismManualURLSize;
    String prismManualURLSaved;
    String prismQSGURL;
    String prismQSGURLSize;
    String prismQSGURLSaved;
    /**
     * Holds one of the PROGRESS_BAR_ constants and starts as PROGRESS_BAR_ACTION_DISABLED in the
     * constructor.
     */
    int progressBarStatus;

    /**
     * Four numeric components; compareVersions walks version's length and reads versionLatest at
     * the same positions, so both arrays must keep the same length.
     */
    int[] version = { 0, 0, 0, 0 };
    int[] versionLatest = { 0, 0, 0, 0 };

    SenaPrismProfile profile;

    static final int PROGRESS_BAR_NONE = 0;
    static final int PROGRESS_BAR_ACTION_ENABLED = 1;
    static final int PROGRESS_BAR_ACTION_DISABLED = 2;

    /**
     * Backed up, restored and compared along with the settings, but only compared when
     * includeTimeSet is true; initializeSettings does not reset it.
     */
    boolean timeSetAuto;

    static final int BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED = 0;
    static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING = 1;
    static final int BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE = 2;
    static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED = 4;

    int bluetoothAutoConnectStatus;
    int bluetoothAutoConnectStatusOld;

    /**
     * -1 means no entry of connectedDevices is selected, which is how
     * initializeAsDeviceNotSelected leaves it.
     */
    int connectedDeviceIndexSelected;

    int bluetoothStatus;
    int bluetoothStatusOld;

    /**
     * The status values are distinct powers of two.
     */
    static final int BLUETOOTH_STATUS_NONE = 0;
    static final int BLUETOOTH_STATUS_STANDBY = 1;
    static final int BLUETOOTH_STATUS_CONNECTING = 2;
    static final int BLUETOOTH_STATUS_INQUIRING = 4;
    static final int BLUETOOTH_STATUS_MASTER_CONNECTED = 8;
    /**
     * 0x06 is CONNECTING (2) combined with INQUIRING (4).
     */
    static final int BLUETOOTH_STATUS_PENDING = 0x06;

    static final int BLUETOOTH_COUNT_MASTER_REPEAT = 0;

    int cameraMode;
    int cameraModeTarget;
    boolean operating;
    int countVideo;
    int countStillShot;
    int countSingleShot;
    int countBurstShot;
    int countTimelapse;
    int indicatorCurrent;
    static final int INDICATOR_NONE = 0;
    static final int INDICATOR_HIGH_TEMPERATURE = 1;
    static final int INDICATOR_LOW_BATTERY = 2;
    static final int INDICATOR_SD_CARD_FULL = 3;

    /**
     * Milliseconds each indicator timer sleeps before clearing its flag: 63000 ms is 63 seconds.
     */
    static final int INDICATOR_CHECK_TIMEOUT = 63000;

    /**
     * Each flag is set by its setIndicator method and cleared by its own timer thread or by
     * initializeAsDeviceNotSelected.
     */
    boolean indicatorHighTemperature;
    boolean indicatorLowBattery;
    boolean indicatorSDCardFull;

    /**
     * Snapshot written by backupSettings and read by restoreSettingsFromBackup and
     * compareSettingsWithBackup; every setting below has exactly one field here.
     */
    int videoResolutionBackup;
    int videoFOVBackup;
    int singleShotResolutionBackup;
    int burstShotResolutionBackup;
    int burstShotFPSBackup;
    int timelapseFormatBackup;
    int timelapseVideoResolutionBackup;
    int timelapsePhotoResolutionBackup;
    int timelapseIntervalBackup;
    int internalMicGainBackup;
    int upsideDownBackup;
    int dateCaptionBackup;
    int bluetoothMicGainBackup;
    int sidetoneBackup;
    int autoInternalMicBackup;
    int uhdVoiceBackup;
    int autoPowerOffBackup;
    int beepBackup;
    int ledBackup;
    boolean timeSetAutoBackup;
    long timeSetBackup;
    long timeSetCurrentBackup;

    /**
     * Where a display array exists the setting is an index into it (internalMicGain into
     * INTERNAL_MIC_GAIN, for example); the setters accept only 0 or 1 for the remaining ints.
     */
    int videoResolution;
    int videoFOV;
    int singleShotResolution;
    int burstShotResolution;
    int burstShotFPS;
    int timelapseFormat;
    int timelapseVideoResolution;
    int timelapsePhotoResolution;
    int timelapseInterval;
    int internalMicGain;
    int upsideDown;
    int dateCaption;
    int bluetoothMicGain;
    int sidetone;
    int autoInternalMic;
    int uhdVoice;
    int autoPowerOff;
    int beep;
    int led;
    /**
     * timeSet is the device date in packed form; timeSetCurrent is the phone's clock in the same
     * form, taken when setDateSettings received that date.
     */
    long timeSet;
    long timeSetCurrent;

    static final int CAMERA_MODE_VIDEO = 0;
    static final int CAMERA_MODE_SINGLE_SHOT = 1;
    static final int CAMERA_MODE_BURST_SHOT = 2;
    static final int CAMERA_MODE_TIMELAPSE = 3;
    static final int CAMERA_MODE_PLAY_BACK = 4;
    static final int CAMERA_MODE_SETTING = 5;
    static final int CAMERA_MODE_COUNT = 6;
    /**
     * Order matches the CAMERA_MODE_ constants, so the position of a matching name is the mode
     * value; setModeChange relies on this.
     */
    static final String MODE_STRING[] = {
            "VIDEO1",
            "PHOTO1",
            "PHOTO2",
            "TIMELAPSE",
            "PLAYBACK",
            "SETTING",
    };
    /**
     * The lengths of these arrays are the upper bounds setRecordingSettings uses, so adding or
     * removing an entry changes which digits are accepted.
     */
    static final String VIDEO_RESOLUTION[] = {
            "1080p30",
            "720p60",
            "720p30",
            "480p120",
    };
    static final String VIDEO_FOV[] = {
            "Wide",
            "Narrow",
    };
    static final String SINGLE_SHOT_RESOLUTION[] = {
            "3.5M (3:2)",
            "3.2M (4:3)",
            "3.0M (16:9)",
            "5.0M (16:9)",
    };
    static final String BURST_SHOT_RESOLUTION[] = {
            "3.5M (3:2)",
            "3.2M (4:3)",
            "3.0M (16:9)",
            "3.0M (16:9)",
    };
    static final String BURST_SHOT_FPS[] = {
            "10 pics.",
            " 5 pics.",
            " 3 pics.",
    };
    static final String TIMELAPSE_FORMAT[] = {
            "Video",
            "Photo",
    };
    static final String TIMELAPSE_VIDEO_RESOLUTION[] = {
            "1080p30",
            "720p30",
    };
    static final String TIMELAPSE_PHOTO_RESOLUTION[] = {
            "3.5M (3:2)",
            "3.2M (4:3)",
            "3.0M (16:9)",
            "3.0M (16:9)",
    };
    static final String TIMELAPSE_INTERVAL[] = {
            " 1 sec.",
            " 3 sec.",
            " 5 sec.",
            "10 sec.",
            "30 sec.",
            "60 sec.",
    };
    static final String INTERNAL_MIC_GAIN[] = {
            "Off",
            "Low",
            "High",
    };
    static final String AUTO_POWER_OFF[] = {
            "None",
            "5 min.",
    };

    /**
     * The list is cleared by initializeAsDeviceNotSelected; bluetoothDevice is the current device
     * whose address addProfileDevice records.
     */
    ArrayList<SenaPrismBluetoothDevice> connectedDevices;
    SenaPrismBluetoothDevice bluetoothDevice;
    SenaPrismBluetoothDevice lastConnectedBluetoothDevice;

    /**
     * Strips every colon and keeps all other characters in order; null or empty input gives an
     * empty string, and a 17-character form with five colons becomes 12 characters.
     */
    public static String getPureAddress(String address) {
        String pureAddress;
        char c;

        pureAddress = "";

        if (address == null || address.length() < 1) {
        } else {
            for (int i = 0; i < address.length(); i++) {
                c = address.charAt(i);

                if (c != ':') {
                    pureAddress += c;
                }
            }
        }

        return pureAddress;
    }

    /**
     * Reverse of getPureAddress: accepts exactly 12 characters that parse as one hexadecimal
     * number, inserts a colon before each even index from 2 to 10 (five colons, 17 characters in
     * all) and upper-cases the result; null, wrong length or non-hex input returns null.
     */
    public static String getAddressFromPureAddress(String pureAddress) {
        if (pureAddress == null) {
            return null;
        }

        if (pureAddress.length() != 12) {
            return null;
        }

        // Reject anything that is not a hexadecimal number.
        try {
            // Twelve hex digits are at most 48 bits, so the parse cannot overflow a long; the
            // value is discarded and only the exception matters.
            Long.parseLong(pureAddress, 16);
        } catch (Exception e) {
            return null;
        }

        String address = "";

        for (int i = 0; i < pureAddress.length(); i++) {
            if (i > 0) {
                if (i % 2 == 0) {
                    address += ":";
                }
            }

            address += pureAddress.charAt(i);
        }

        return address.toUpperCase();
    }

    /**
     * Splits a packed decimal long into two-digit parts by successive division and remainder:
     * 1234567890 gives 12, 34, 56, 78 and 90, printed as "12/34/56 78:90". Any digits above the
     * top ten all stay in the year part.
     */
    public static String getDateTimeStringFromLong(long dateTime) {
        long year;
        long month;
        long day;
        long hour;
        long minute;

        year = dateTime / 100000000L; dateTime = dateTime % 100000000L;
        month = dateTime / 1000000L; dateTime = dateTime % 1000000L;
        day = dateTime / 10000L; dateTime = dateTime % 10000L;
        hour = dateTime / 100L; dateTime = dateTime % 100L;
        minute = dateTime;

        return String.format("%02d/%02d/%02d %02d:%02d",
                year, month, day, hour, minute);
    }

    /**
     * Fills the five fields with the phone's current local time in the same two-digit parts the
     * packed date uses.
     */
    public static void setNowToEditText(EditText editTextYear, EditText editTextMonth,
                                        EditText editTextDay, EditText editTextHour,
                                        EditText editTextMinute) {
        Calendar calendar;
        int year;
        int month;
        int day;
        int hour;
        int minute;

        calendar = Calendar.getInstance();

        // Subtracting 2000 keeps the year to two digits as in the packed format; Calendar.MONTH
        // counts from 0, hence the +1.
        year = calendar.get(Calendar.YEAR) - 2000;
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        editTextYear.setText(String.format("%02d", year));
        editTextMonth.setText(String.format("%02d", month));
        editTextDay.setText(String.format("%02d", day));
        editTextHour.setText(String.format("%02d", hour));
        editTextMinute.setText(String.format("%02d", minute));
    }

    /**
     * Same digit split as getDateTimeStringFromLong, with each part written to its own field
     * instead of one string.
     */
    public static void setTimeToEditText(EditText editTextYear, EditText editTextMonth,
                                  EditText editTextDay, EditText editTextHour,
                                  EditText editTextMinute, long dateTime) {
        long year;
        long month;
        long day;
        long hour;
        long minute;

        year = dateTime / 100000000L; dateTime = dateTime % 100000000L;
        month = dateTime / 1000000L; dateTime = dateTime % 1000000L;
        day = dateTime / 10000L; dateTime = dateTime % 10000L;
        hour = dateTime / 100L; dateTime = dateTime % 100L;
        minute = dateTime;

        editTextYear.setText(String.format("%02d", year));
        editTextMonth.setText(String.format("%02d", month));
        editTextDay.setText(String.format("%02d", day));
        editTextHour.setText(String.format("%02d", hour));
        editTextMinute.setText(String.format("%02d", minute));
    }

    /**
     * Shows the phone's current time when the device date and the phone time recorded on its
     * receipt differ by 0 or 1 in packed form (the same minute, or one minute apart within the
     * same hour), otherwise the device date itself. After initializeSettings both are 0, so the
     * current time is shown.
     */
    public void setTimeSetToEditText(EditText editTextYear, EditText editTextMonth,
                                     EditText editTextDay, EditText editTextHour,
                                     EditText editTextMinute) {
        long minuteDelta;
        boolean setNow;

        minuteDelta = timeSetCurrent - timeSet;

        if (minuteDelta == 0L || minuteDelta == 1L) {
            setNow = true;
        } else {
            setNow = false;
        }

        if (setNow) {
            setNowToEditText(editTextYear, editTextMonth, editTextDay, editTextHour, editTextMinute);
        } else {
            setTimeToEditText(editTextYear, editTextMonth, editTextDay, editTextHour, editTextMinute,
                    timeSet);
        }
    }

    /**
     * Creates the collections and sub-objects that later methods use without null checks,
     * including menus and slideMenuMenus declared further down; connection and setting state is
     * not reset here, which initializeAsDeviceNotSelected does.
     */
    public SenaPrismData(MainActivity owner) {
        this.owner = owner;

        versionXML = 0;
        profile = new SenaPrismProfile();

        prismManualURL = null;
        prismManualURLSaved = null;
        prismQSGURL = null;
        prismQSGURLSaved = null;

        progressBarStatus = PROGRESS_BAR_ACTION_DISABLED;

        bluetoothDevice = new SenaPrismBluetoothDevice();
        connectedDevices = new ArrayList<SenaPrismBluetoothDevice>();
        lastConnectedBluetoothDevice = new SenaPrismBluetoothDevice();

        initializeVersionLatest();

        menus = new ArrayList<SenaPrismMenu>();
        slideMenuMenus = new ArrayList<Integer>();
    }

    /**
     * Copies every setting, including timeSetAuto and both time fields, into its backup field;
     * restoreSettingsFromBackup reverses this and compareSettingsWithBackup checks against it.
     */
    public void backupSettings() {
        videoResolutionBackup = videoResolution;
        videoFOVBackup = videoFOV;
        singleShotResolutionBackup = singleShotResolution;
        burstShotResolutionBackup = burstShotResolution;
        burstShotFPSBackup = burstShotFPS;
        timelapseFormatBackup = timelapseFormat;
        timelapseVideoResolutionBackup = timelapseVideoResolution;
        timelapsePhotoResolutionBackup = timelapsePhotoResolution;
        timelapseIntervalBackup = timelapseInterval;
        internalMicGainBackup = internalMicGain;
        upsideDownBackup = upsideDown;
        dateCaptionBackup = dateCaption;
        bluetoothMicGainBackup = bluetoothMicGain;
        sidetoneBackup = sidetone;
        autoInternalMicBackup = autoInternalMic;
        uhdVoiceBackup = uhdVoice;
        autoPowerOffBackup = autoPowerOff;
        beepBackup = beep;
        ledBackup = led;
        timeSetAutoBackup = timeSetAuto;
        timeSetBackup = timeSet;
        timeSetCurrentBackup = timeSetCurrent;
    }

    /**
     * Exact reverse of backupSettings, field for field; before any backup the backup fields hold
     * Java's default zero and false values.
     */
    public void restoreSettingsFromBackup() {
        videoResolution = videoResolutionBackup;
        videoFOV = videoFOVBackup;
        singleShotResolution = singleShotResolutionBackup;
        burstShotResolution = burstShotResolutionBackup;
        burstShotFPS = burstShotFPSBackup;
        timelapseFormat = timelapseFormatBackup;
        timelapseVideoResolution = timelapseVideoResolutionBackup;
        timelapsePhotoResolution = timelapsePhotoResolutionBackup;
        timelapseInterval = timelapseIntervalBackup;
        internalMicGain = internalMicGainBackup;
        upsideDown = upsideDownBackup;
        dateCaption = dateCaptionBackup;
        bluetoothMicGain = bluetoothMicGainBackup;
        sidetone = sidetoneBackup;
        autoInternalMic = autoInternalMicBackup;
        uhdVoice = uhdVoiceBackup;
        autoPowerOff = autoPowerOffBackup;
        beep = beepBackup;
        led = ledBackup;
        timeSetAuto = timeSetAutoBackup;
        timeSet = timeSetBackup;
        timeSetCurrent = timeSetCurrentBackup;
    }

    /**
     * Returns 1 at the first setting that differs from its backup and 0 when all match; with
     * includeTimeSet false the three time fields are skipped, so a changed date alone still gives
     * 0.
     */
    public int compareSettingsWithBackup(boolean includeTimeSet) {
        if (videoResolution != videoResolutionBackup) return 1;
        if (videoFOV != videoFOVBackup) return 1;
        if (singleShotResolution != singleShotResolutionBackup) return 1;
        if (burstShotResolution != burstShotResolutionBackup) return 1;
        if (burstShotFPS != burstShotFPSBackup) return 1;
        if (timelapseFormat != timelapseFormatBackup) return 1;
        if (timelapseVideoResolution != timelapseVideoResolutionBackup) return 1;
        if (timelapsePhotoResolution != timelapsePhotoResolutionBackup) return 1;
        if (timelapseInterval != timelapseIntervalBackup) return 1;
        if (internalMicGain != internalMicGainBackup) return 1;
        if (upsideDown != upsideDownBackup) return 1;
        if (dateCaption != dateCaptionBackup) return 1;
        if (bluetoothMicGain != bluetoothMicGainBackup) return 1;
        if (sidetone != sidetoneBackup) return 1;
        if (autoInternalMic != autoInternalMicBackup) return 1;
        if (uhdVoice != uhdVoiceBackup) return 1;
        if (autoPowerOff != autoPowerOffBackup) return 1;
        if (beep != beepBackup) return 1;
        if (led != ledBackup) return 1;
        if (includeTimeSet) {
            if (timeSetAuto != timeSetAutoBackup) return 1;
            if (timeSet != timeSetBackup) return 1;
            if (timeSetCurrent != timeSetCurrentBackup) return 1;
        }

        return 0;
    }

    /**
     * Defaults are indices into the display arrays where one exists, so internalMicGain 2 is
     * "High" and autoPowerOff 1 is "5 min."; timeSetAuto is left as it is.
     */
    public void initializeSettings() {
        videoResolution = 0;
        videoFOV = 0;
        singleShotResolution = 0;
        burstShotResolution = 0;
        burstShotFPS = 0;
        timelapseFormat = 0;
        timelapseVideoResolution = 0;
        timelapsePhotoResolution = 0;
        timelapseInterval = 0;
        internalMicGain = 2; // High.
        upsideDown = 0;
        dateCaption = 0;
        bluetoothMicGain = 3;
        sidetone = 1;
        autoInternalMic = 0;
        uhdVoice = 1;
        autoPowerOff = 1;
        beep = 1;
        led = 1;
        timeSet = 0;
        timeSetCurrent = 0;
    }

    /**
     * Returns connection, camera, counter, indicator, setting and version state to disconnected
     * defaults. Because the auto-connect status is set to NOT_CONNECTED first, the rebuilt slide
     * menu holds only menus that do not need a connection.
     */
    public void initializeAsDeviceNotSelected() {
        bluetoothAutoConnectStatus = BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED;
        bluetoothAutoConnectStatusOld = BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED;
        connectedDeviceIndexSelected = -1;
        connectedDevices.clear();

        bluetoothStatus = BLUETOOTH_STATUS_NONE;
        bluetoothStatusOld = BLUETOOTH_STATUS_NONE;
        bluetoothDevice.initialize();

        cameraMode = CAMERA_MODE_VIDEO;
        cameraModeTarget = CAMERA_MODE_VIDEO;
        operating = false;
        countVideo = 0;
        countStillShot = 0;
        countSingleShot = 0;
        countBurstShot = 0;
        countTimelapse = 0;

        indicatorCurrent = INDICATOR_NONE;

        indicatorHighTemperature = false;
        indicatorLowBattery = false;
        indicatorSDCardFull = false;

        initializeSettings();
        initializeVersion();

        slideMenuMenus.clear();
        setSlideMenuMenus();
        // The list view is refreshed only once it has an adapter; that adapter is cast to the
        // slide-menu adapter type, so any other adapter type would throw ClassCastException.
        if (owner.lvSlideMenuMenus.getAdapter() != null) {
            ((SenaPrismArrayAdapterSlideMenuMenus)
                    owner.lvSlideMenuMenus.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds slideMenuMenus as positions into menus rather than menu objects: every position
     * when auto-connected, otherwise only those whose needBluetoothConnection equals the
     * no-connection constant. With five menus where 1 and 3 need a connection, the disconnected
     * list is 0, 2, 4.
     */
    public void setSlideMenuMenus() {
        slideMenuMenus.clear();

        if (bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            for (int i = 0; i < menus.size(); i ++) {
                slideMenuMenus.add(i);
            }
        } else {
            for (int i = 0; i < menus.size(); i ++) {
                if (menus.get(i).needBluetoothConnection == SenaPrismMenu.SBDA_MENU_NEED_BLUETOOTH_CONNECTION_FALSE) {
                    slideMenuMenus.add(i);
                }
            }
        }
    }

    /**
     * Zeroes the array in place, so callers keep their own array reference.
     */
    static void initializeVersionOf(int[] version) {
        for (int i = 0; i < version.length; i++) {
            version[i] = 0;
        }
    }

    static String getVersionStringOf(int[] version) {
        String versionString;

        versionString = "";

        for (int i = 0; i < version.length; i++) {
            versionString += String.format("%d", version[i]);
            if (i < version.length - 1) {
                versionString += ".";
            }
        }

        return versionString;
    }

    /**
     * Resets the array to zeros, then fills it from the dot-separated parts in order. Parts beyond
     * the array length are dropped and a part that is not a decimal integer leaves zero in its
     * slot, so "2.x.5" gives {2, 0, 5, 0} and "1.2.3.4.5" gives {1, 2, 3, 4}. versionString must
     * not be null, since split runs outside the try.
     */
    static void setVersionOf(int[] version, String versionString) {
        String shortVersionStringAry[];
        int v;

        initializeVersionOf(version);
        // split takes a regular expression, so the dot is escaped; a bare dot would match every
        // character.
        shortVersionStringAry = versionString.split("\\.");

        for (int i = 0; i < shortVersionStringAry.length; i++) {
            try {
                if (i >= version.length) {
                    break;
                } else {
                    v = Integer.parseInt(shortVersionStringAry[i], 10);
                    version[i] = v;
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    public void initializeVersion() {
        initializeVersionOf(version);
    }

    public void initializeVersionLatest() {
        initializeVersionOf(versionLatest);
    }

    public String getVersionString() {
        return getVersionStringOf(version);
    }

    public String getVersionLatestString() {
        return getVersionStringOf(versionLatest);
    }

    public void setVersion(String versionString) {
        setVersionOf(version, versionString);
    }

    public void setVersionLatest(String versionString) {
        setVersionOf(versionLatest, versionString);
    }

    public String getDateTimeStringFromTimeSet() {
        return getDateTimeStringFromLong(timeSet);
    }

    public String getDateTimeStringFromTimeSetCurrent() {
        return getDateTimeStringFromLong(timeSetCurrent);
    }

    public int compareVersions() {
        for (int i = 0; i < version.length; i++) {
            if (version[i] != versionLatest[i]) {
                return version[i] - versionLatest[i];
            }
        }

        return 0;
    }

    public boolean equalVersions() {
        return compareVersions() == 0;
    }

    /**
     * These four set the mode together with the running flag; the stop variants keep the same mode
     * and only clear operating.
     */
    public void startTimelapse() {
        cameraMode = CAMERA_MODE_TIMELAPSE;
        operating = true;
    }

    public void stopTimelapse() {
        cameraMode = CAMERA_MODE_TIMELAPSE;
        operating = false;
    }

    public void setStartRecording() {
        cameraMode = CAMERA_MODE_VIDEO;
        operating = true;
    }

    public void setStopRecording() {
        cameraMode = CAMERA_MODE_VIDEO;
        operating = false;
    }

    /**
     * Only "0" and "1" change the flag; other numbers and unparsable text leave it as it was.
     */
    public void setOperating(String operatingString) {
        int operating;

        try {
            operating = Integer.parseInt(operatingString);

            if (operating == 0) {
                this.operating = false;
            } else if (operating == 1) {
                this.operating = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts 0 to 2, the positions of INTERNAL_MIC_GAIN; out-of-range or unparsable input keeps
     * the old value.
     */
    public void setInternalMicGain(String internalMicGain) {
        int gain;

        try {
            gain = Integer.parseInt(internalMicGain);

            if (gain > -1 && gain < INTERNAL_MIC_GAIN.length) {
                this.internalMicGain = gain;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts only 0 or 1; anything else, including unparsable text, keeps the old value.
     */
    public void setBluetoothMicGain(String bluetoothMicGain) {
        int gain;

        try {
            gain = Integer.parseInt(bluetoothMicGain);

            if (gain > -1 && gain < 2) {
                this.bluetoothMicGain = gain;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like setSidetone and setUhdVoice below, accepts only 0 or 1 and silently ignores any other
     * input.
     */
    public void setAutoInternalMic(String autoInternalMic) {
        int autoManual;

        try {
            autoManual = Integer.parseInt(autoInternalMic);

            if (autoManual > -1 && autoManual < 2) {
                this.autoInternalMic = autoManual;
            }
        } catch (Exception e) {
        }
    }

    public void setSidetone(String sidetone) {
        int sidetoneOnOff;

        try {
            sidetoneOnOff = Integer.parseInt(sidetone);

            if (sidetoneOnOff > -1 && sidetoneOnOff < 2) {
                this.sidetone = sidetoneOnOff;
            }
        } catch (Exception e) {
        }
    }

    public void setUhdVoice(String uhdVoice) {
        int uhdVoiceOnOff;

        try {
            uhdVoiceOnOff = Integer.parseInt(uhdVoice);

            if (uhdVoiceOnOff > -1 && uhdVoiceOnOff < 2) {
                this.uhdVoice = uhdVoiceOnOff;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries the mode names first, so "PHOTO2" selects mode 2; otherwise the text is read as a
     * number, where 0 to 5 or exactly 6 (the array length, equal to CAMERA_MODE_COUNT) is stored
     * and anything else is ignored.
     */
    public void setModeChange(String mode) {
        int index;

        for (index = 0; index < MODE_STRING.length; index++) {
            if (MODE_STRING[index].equals(mode)) {
                cameraMode = index;
                return;
            }
        }

        try {
            index = Integer.parseInt(mode);

            if (index > -1 && index < MODE_STRING.length) {
                cameraMode = index;
            } else if (index == MODE_STRING.length) {
                cameraMode = index;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the highest-priority active warning: high temperature, then low battery, then SD card
     * full. When none is active it also calls owner.stopThreadSetCurrentPageTitleImages, undoing
     * the start call made by the setIndicator methods.
     */
    public void setCurrentIndicator() {
        if (indicatorHighTemperature) {
            indicatorCurrent = INDICATOR_HIGH_TEMPERATURE;
        } else if (indicatorLowBattery) {
            indicatorCurrent = INDICATOR_LOW_BATTERY;
        } else if (indicatorSDCardFull) {
            indicatorCurrent = INDICATOR_SD_CARD_FULL;
        } else {
            indicatorCurrent = INDICATOR_NONE;
            owner.stopThreadSetCurrentPageTitleImages();
        }
    }

    /**
     * Rotates the shown warning around the cycle high temperature, low battery, SD card full,
     * skipping inactive ones. If no other warning is active, or none is shown, indicatorCurrent
     * stays unchanged; with low battery shown and only high temperature also active, it moves to
     * high temperature.
     */
    public void setCurrentIndicatorWithNextOne() {
        if (indicatorCurrent == INDICATOR_HIGH_TEMPERATURE) {
            if (indicatorLowBattery) {
                indicatorCurrent = INDICATOR_LOW_BATTERY;
            } else if (indicatorSDCardFull) {
                indicatorCurrent = INDICATOR_SD_CARD_FULL;
            }
        } else if (indicatorCurrent == INDICATOR_LOW_BATTERY) {
            if (indicatorSDCardFull) {
                indicatorCurrent = INDICATOR_SD_CARD_FULL;
            } else if (indicatorHighTemperature) {
                indicatorCurrent = INDICATOR_HIGH_TEMPERATURE;
            }
        } else if (indicatorCurrent == INDICATOR_SD_CARD_FULL) {
            if (indicatorHighTemperature) {
                indicatorCurrent = INDICATOR_HIGH_TEMPERATURE;
            } else if (indicatorLowBattery) {
                indicatorCurrent = INDICATOR_LOW_BATTERY;
            }
        }
    }

    /**
     * Cancels all three timers and stops the owner's title-image thread, while the indicator flags
     * and indicatorCurrent keep their values.
     */
    public void stopIndicatorCheck() {
        if (threadIndicatorHighTemperatureCheck != null) {
            threadIndicatorHighTemperatureCheck.cancel();
            threadIndicatorHighTemperatureCheck = null;
        }
        if (threadIndicatorLowBatteryCheck != null) {
            threadIndicatorLowBatteryCheck.cancel();
            threadIndicatorLowBatteryCheck = null;
        }
        if (threadIndicatorSDCardFullCheck != null) {
            threadIndicatorSDCardFullCheck.cancel();
            threadIndicatorSDCardFullCheck = null;
        }

        owner.stopThreadSetCurrentPageTitleImages();
    }

    /**
     * Each field holds the one live timer for its indicator; a thread compares itself with its
     * field before acting, so replacing or nulling the field disables an older timer.
     */
    ThreadIndicatorHighTemperatureCheck threadIndicatorHighTemperatureCheck = null;
    ThreadIndicatorLowBatteryCheck threadIndicatorLowBatteryCheck = null;
    ThreadIndicatorSDCardFullCheck threadIndicatorSDCardFullCheck = null;

    /**
     * Cancels any running timer first so the 63-second countdown restarts from this report; this
     * warning becomes the shown one and its flag stays set until a timer finishes without being
     * cancelled.
     */
    public void setIndicatorHighTemperature() {
        if (threadIndicatorHighTemperatureCheck != null) {
            threadIndicatorHighTemperatureCheck.cancel();
            threadIndicatorHighTemperatureCheck = null;
        }

        indicatorHighTemperature = true;
        indicatorCurrent = INDICATOR_HIGH_TEMPERATURE;

        threadIndicatorHighTemperatureCheck = new ThreadIndicatorHighTemperatureCheck();
        threadIndicatorHighTemperatureCheck.start();

        owner.startThreadSetCurrentPageTitleImages();
    }

    /**
     * Same restart pattern as setIndicatorHighTemperature, applied to the low-battery warning.
     */
    public void setIndicatorLowBattery() {
        if (threadIndicatorLowBatteryCheck != null) {
            threadIndicatorLowBatteryCheck.cancel();
            threadIndicatorLowBatteryCheck = null;
        }

        indicatorLowBattery = true;
        indicatorCurrent = INDICATOR_LOW_BATTERY;

        threadIndicatorLowBatteryCheck = new ThreadIndicatorLowBatteryCheck();
        threadIndicatorLowBatteryCheck.start();

        owner.startThreadSetCurrentPageTitleImages();
    }

    /**
     * Same restart pattern as setIndicatorHighTemperature, applied to the SD-card-full warning.
     */
    public void setIndicatorSDCardFull() {
        if (threadIndicatorSDCardFullCheck != null) {
            threadIndicatorSDCardFullCheck.cancel();
            threadIndicatorSDCardFullCheck = null;
        }

        indicatorSDCardFull = true;
        indicatorCurrent = INDICATOR_SD_CARD_FULL;

        threadIndicatorSDCardFullCheck = new ThreadIndicatorSDCardFullCheck();
        threadIndicatorSDCardFullCheck.start();

        owner.startThreadSetCurrentPageTitleImages();
    }

    /**
     * Splits the message on tabs; the first field is skipped and fields 1 to 5 go, in order, to
     * internal mic gain, Bluetooth mic gain, sidetone, auto internal mic and UHD voice through
     * their range-checking setters. A field at index 6 or later ends the loop, a shorter message
     * sets only the fields present, and helloinds must not be null.
     */
    public void setBTHelloInd(String helloinds) {
        String sA[];
        int i;

        sA = helloinds.split("\t");

        for (i = 0; i < sA.length; i++) {
            if (i == 0) {
                continue;
            } else if (i == 1) {
                setInternalMicGain(sA[i]);
            } else if (i == 2) {
                setBluetoothMicGain(sA[i]);
            } else if (i == 3) {
                setSidetone(sA[i]);
            } else if (i == 4) {
                setAutoInternalMic(sA[i]);
            } else if (i == 5) {
                setUhdVoice(sA[i]);
            } else {
                break;
            }
        }
    }

    /**
     * Zero-pads timeSet to ten digits after a tab so every digit position is kept: 123 is sent as
     * "0000000123".
     */
    public String getDateSettingCommand() {
        return String.format("BT_SETTING_DATE\t%010d", timeSet);
    }

    /**
     * Records the phone's clock in packed form at the moment the device date arrives, then stores
     * the device date. If the text does not parse, timeSet keeps its old value but timeSetCurrent
     * is still updated.
     */
    public void setDateSettings(String date) {
        Calendar calendar;

        calendar = Calendar.getInstance();
        // The year term uses a long literal, so the whole sum is computed as a long; the other
        // terms stay well inside int range, the largest being month 12 times 1000000.
        timeSetCurrent =
                (calendar.get(Calendar.YEAR) - 2000) * 100000000L +
                (calendar.get(Calendar.MONTH) + 1) * 1000000 +
                calendar.get(Calendar.DAY_OF_MONTH) * 10000 +
                        calendar.get(Calendar.HOUR_OF_DAY) * 100 +
                        calendar.get(Calendar.MINUTE);

        try {
            timeSet = Long.parseLong(date);
        } catch (Exception e) {
        }
    }

    /**
     * One digit per setting in the order autoPowerOff, beep, led, matching the positions
     * setDeviceSettings reads; values 1, 0, 1 give "101".
     */
    public String getDeviceSettingCommand() {
        return String.format("BT_SETTING_DEVICE\t%01d%01d%01d",
                autoPowerOff, beep, led);
    }

    /**
     * Reads positions 0, 1 and 2 as autoPowerOff, beep and led, each accepted only as 0 or 1. Each
     * position has its own try, so a bad digit skips just that setting, and a null string or one
     * shorter than three characters leaves the missing settings unchanged.
     */
    public void setDeviceSettings(String device) {
        int value;

        try {
            value = Integer.parseInt(device.substring(0, 1));

            if (value > -1 && value < 2) {
                this.autoPowerOff = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(device.substring(1, 2));

            if (value > -1 && value < 2) {
                this.beep = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(device.substring(2, 3));

            if (value > -1 && value < 2) {
                this.led = value;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Four digits in the order bluetoothMicGain, sidetone, autoInternalMic, uhdVoice, the same
     * order setBluetoothSettings reads.
     */
    public String getBluetoothSettingCommand() {
        return String.format("BT_SETTING_BLUETOOTH\t%01d%01d%01d%01d",
                bluetoothMicGain, sidetone, autoInternalMic, uhdVoice);
    }

    /**
     * Same per-position parsing as setDeviceSettings over four digits; every position,
     * bluetoothMicGain included, accepts only 0 or 1.
     */
    public void setBluetoothSettings(String bluetooth) {
        int value;

        try {
            value = Integer.parseInt(bluetooth.substring(0, 1));

            if (value > -1 && value < 2) {
                this.bluetoothMicGain = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(bluetooth.substring(1, 2));

            if (value > -1 && value < 2) {
                this.sidetone = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(bluetooth.substring(2, 3));

            if (value > -1 && value < 2) {
                this.autoInternalMic = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(bluetooth.substring(3, 4));

            if (value > -1 && value < 2) {
                this.uhdVoice = value;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Twelve single digits in a fixed order, videoResolution first and dateCaption last, which
     * setRecordingSettings reads back position by position.
     */
    public String getRecordingSettingCommand() {
        return String.format("BT_SETTING_RECORDING\t%01d%01d%01d%01d%01d%01d%01d%01d%01d%01d%01d%01d",
                videoResolution, videoFOV, singleShotResolution,
                burstShotResolution, burstShotFPS, timelapseFormat,
                timelapseVideoResolution, timelapsePhotoResolution, timelapseInterval,
                internalMicGain, upsideDown, dateCaption
        );
    }

    /**
     * Position i of the text maps to the i-th field of getRecordingSettingCommand; each digit must
     * be below the length of its display array, or below 2 for upsideDown and dateCaption,
     * otherwise that setting stays. A "3" at position 0 selects "480p120", while a "4" there is
     * ignored.
     */
    public void setRecordingSettings(String recording) {
        int value;

        try {
            value = Integer.parseInt(recording.substring(0, 1));

            if (value > -1 && value < VIDEO_RESOLUTION.length) {
                this.videoResolution = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(1, 2));

            if (value > -1 && value < VIDEO_FOV.length) {
                this.videoFOV = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(2, 3));

            if (value > -1 && value < SINGLE_SHOT_RESOLUTION.length) {
                this.singleShotResolution = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(3, 4));

            if (value > -1 && value < BURST_SHOT_RESOLUTION.length) {
                this.burstShotResolution = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(4, 5));

            if (value > -1 && value < BURST_SHOT_FPS.length) {
                this.burstShotFPS = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(5, 6));

            if (value > -1 && value < TIMELAPSE_FORMAT.length) {
                this.timelapseFormat = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(6, 7));

            if (value > -1 && value < TIMELAPSE_VIDEO_RESOLUTION.length) {
                this.timelapseVideoResolution = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(7, 8));

            if (value > -1 && value < TIMELAPSE_PHOTO_RESOLUTION.length) {
                this.timelapsePhotoResolution = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(8, 9));

            if (value > -1 && value < TIMELAPSE_INTERVAL.length) {
                this.timelapseInterval = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(9, 10));

            if (value > -1 && value < INTERNAL_MIC_GAIN.length) {
                this.internalMicGain = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(10, 11));

            if (value > -1 && value < 2) {
                this.upsideDown = value;
            }
        } catch (Exception e) {
        }
        try {
            value = Integer.parseInt(recording.substring(11, 12));

            if (value > -1 && value < 2) {
                this.dateCaption = value;
            }
        } catch (Exception e) {
        }
    }

    /**
     * menus holds every menu; slideMenuMenus holds positions into it and is rebuilt by
     * setSlideMenuMenus.
     */
    ArrayList<SenaPrismMenu> menus;
    ArrayList<Integer> slideMenuMenus;

    /**
     * Adds the current device's address to the selected email entry of the profile, labelled with
     * the R.string.prism text; does nothing when no email is selected (-1) or the device is empty.
     */
    public void addProfileDevice() {
        if (profile.emailIndex == -1) {
            return;
        }
        if (bluetoothDevice.isEmpty()) {
            return;
        }

        profile.emails.get(profile.emailIndex).addDevice(
                bluetoothDevice.deviceBDAddress, owner.getResources().getString(R.string.prism));
    }

    /**
     * Timer that clears the high-temperature warning once INDICATOR_CHECK_TIMEOUT passes without a
     * cancel.
     */
    private class ThreadIndicatorHighTemperatureCheck extends Thread {
        private int m_timeout;
        private boolean cancelled;

        public ThreadIndicatorHighTemperatureCheck(int timeout) {
            m_timeout = timeout;
            cancelled = false;
        }

        public ThreadIndicatorHighTemperatureCheck() {
            this(INDICATOR_CHECK_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                // cancel() interrupts this sleep; the InterruptedException is swallowed and the
                // checks below decide whether to act.
                sleep(m_timeout);
            } catch (Exception e) {
            }
            // Thread does not override equals, so this is an identity check: a timer already
            // replaced or nulled by setIndicatorHighTemperature or stopIndicatorCheck does
            // nothing, not even clearing the field.
            if (this.equals(threadIndicatorHighTemperatureCheck) ) {
                // Clears the flag, lets setCurrentIndicator choose the next warning or stop the
                // title images, then notifies the owner.
                if (!cancelled) {
                    indicatorHighTemperature = false;
                    setCurrentIndicator();
                    owner.sendMessageOfSettingChanged();
                }

                threadIndicatorHighTemperatureCheck = null;
            }
        }

        /**
         * Marks the timer cancelled before interrupting, so the early wake-up is not taken as
         * expiry.
         */
        public void cancel() {
            cancelled = true;

            interrupt();
        }
    }

    /**
     * Timer for the low-battery warning, with the same sleep, identity check and cancel handling
     * as the high-temperature one.
     */
    private class ThreadIndicatorLowBatteryCheck extends Thread {
        private int m_timeout;
        private boolean cancelled;

        public ThreadIndicatorLowBatteryCheck(int timeout) {
            m_timeout = timeout;
            cancelled = false;
        }

        public ThreadIndicatorLowBatteryCheck() {
            this(INDICATOR_CHECK_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                sleep(m_timeout);
            } catch (Exception e) {
            }
            // Acts only while still registered in threadIndicatorLowBatteryCheck, so a timer
            // replaced by setIndicatorLowBattery leaves the flag alone.
            if (this.equals(threadIndicatorLowBatteryCheck) ) {
                if (!cancelled) {
                    indicatorLowBattery = false;
                    setCurrentIndicator();
                    owner.sendMessageOfSettingChanged();
                }

                threadIndicatorLowBatteryCheck = null;
            }
        }

        public void cancel() {
            cancelled = true;

            interrupt();
        }
    }

    /**
     * Timer for the SD-card-full warning, with the same sleep, identity check and cancel handling
     * as the high-temperature one.
     */
    private class ThreadIndicatorSDCardFullCheck extends Thread {
        private int m_timeout;
        private boolean cancelled;

        public ThreadIndicatorSDCardFullCheck(int timeout) {
            m_timeout = timeout;
            cancelled = false;
        }

        public ThreadIndicatorSDCardFullCheck() {
            this(INDICATOR_CHECK_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                sleep(m_timeout);
            } catch (Exception e) {
            }
            // Acts only while still registered in threadIndicatorSDCardFullCheck, so a timer
            // replaced by setIndicatorSDCardFull leaves the flag alone.
            if (this.equals(threadIndicatorSDCardFullCheck) ) {
                if (!cancelled) {
                    indicatorSDCardFull = false;
                    setCurrentIndicator();
                    owner.sendMessageOfSettingChanged();
                }

                threadIndicatorSDCardFullCheck = null;
            }
        }

        public void cancel() {
            cancelled = true;

            interrupt();
        }
    }
}
