package com.cyteno.senaprism;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Holds every page of the UI. All pages are added in code to flMain, either directly or inside
 * scrollViewGroup. scrollViewGroup reports the start and end of a scroll back to this class
 * through the two listener interfaces.
 */
public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {

    // view
    private LinearLayout llMain;
    private FrameLayout flMain;

    Button btWarningBluetoothConnectionGuide;       // warning
    ImageView ivWarningBluetoothSetting;
    ImageView ivWarningQuickStartGuide;
    ImageView ivWarningQuickStartGuideNew;
    ImageView ivWarningManual;
    ImageView ivWarningManualNew;
    ImageView ivWarningPrismSettingDisabled;

    LinearLayout llMyDevicePage;					// my device
    ImageView ivMyDeviceSlideMenu;
    ImageView ivMyDeviceCameraMode;
    ImageView ivMyDeviceIndicator;
    Button btMyDeviceForMoreInformation;
    ImageView ivMyDevicePrismSetting;
    ImageView ivMyDeviceQuickStartGuide;
    ImageView ivMyDeviceQuickStartGuideNew;
    ImageView ivMyDeviceManual;
    ImageView ivMyDeviceManualNew;

    ImageView ivPreviewSlideMenu;                   // preview
    ImageView ivPreviewBack;
    ImageView ivPreviewIndicator;
    ImageView ivPreview;
    Button    btPreviewShot;

    LinearLayout llCameraModeVideoPage;
    ImageView ivCameraModeVideoSlideMenu;
    ImageView ivCameraModeVideoBack;
    ImageView ivCameraModeVideoIndicator;
    ImageView ivCameraModeVideoDown;
    ImageView ivCameraModeVideoUp;
    LinearLayout llCameraModeVideoOperation;
    Button btCameraModeVideoOperation;
    ImageView ivCameraModeVideoOperationSet;
    ImageView ivCameraModeVideoOperationShot;
    LinearLayout llCameraModeVideoSetting;
    Button btCameraModeVideoSetting;
    Button btCameraModeVideoResolution;
    Button btCameraModeVideoFOV;

    LinearLayout llCameraModeSingleShotPage;
    ImageView ivCameraModeSingleShotSlideMenu;
    ImageView ivCameraModeSingleShotBack;
    ImageView ivCameraModeSingleShotIndicator;
    ImageView ivCameraModeSingleShotDown;
    ImageView ivCameraModeSingleShotUp;
    Button btCameraModeSingleShotOperation;
    ImageView ivCameraModeSingleShotOperationShot;
    LinearLayout llCameraModeSingleShotSetting;
    Button btCameraModeSingleShotSetting;
    Button btCameraModeSingleShotResolution;

    LinearLayout llCameraModeBurstShotPage;
    ImageView ivCameraModeBurstShotSlideMenu;
    ImageView ivCameraModeBurstShotBack;
    ImageView ivCameraModeBurstShotIndicator;
    ImageView ivCameraModeBurstShotDown;
    ImageView ivCameraModeBurstShotUp;
    Button btCameraModeBurstShotOperation;
    ImageView ivCameraModeBurstShotOperationShot;
    LinearLayout llCameraModeBurstShotSetting;
    Button btCameraModeBurstShotSetting;
    Button btCameraModeBurstShotResolution;
    Button btCameraModeBurstShotFPS;

    LinearLayout llCameraModeTimelapsePage;
    ImageView ivCameraModeTimelapseSlideMenu;
    ImageView ivCameraModeTimelapseBack;
    ImageView ivCameraModeTimelapseIndicator;
    ImageView ivCameraModeTimelapseDown;
    ImageView ivCameraModeTimelapseUp;
    Button btCameraModeTimelapseOperation;
    ImageView ivCameraModeTimelapseOperationSet;
    LinearLayout llCameraModeTimelapseSetting;
    Button btCameraModeTimelapseSetting;
    Button btCameraModeTimelapseFormat;
    Button btCameraModeTimelapseResolution;
    Button btCameraModeTimelapseInterval;

    ImageView ivPDFViewBack;                        // PDF view

    ImageView ivSettingSlideMenu;                   // setting
    ImageView ivSettingBack;
    ImageView ivSettingIndicator;
    ImageView ivSettingDown;
    ImageView ivSettingUp;
    Button   btSettingVideoResolution;
    Button   btSettingVideoFOV;
    Button   btSettingSingleShotResolution;
    Button   btSettingBurstShotFPS;
    Button   btSettingTimelapseFormat;
    Button   btSettingTimelapseResolution;
    Button   btSettingTimelapseInterval;
    Button   btSettingInternalMicGain;
    Button   btSettingUpsideDown;
    Button   btSettingDateCaption;
    Button   btSettingBluetoothMicGain;
    Button   btSettingSidetone;
    Button   btSettingAutoInternalMic;
    Button   btSettingUhdVoice;
    Button   btSettingAutoPowerOff;
    Button   btSettingBeep;
    Button   btSettingLed;
    Button   btSettingTime;
    Button   btSettingAutoSync;
    EditText etSettingTimeManualYear;
    EditText etSettingTimeManualMonth;
    EditText etSettingTimeManualDate;
    EditText etSettingTimeManualHour;
    EditText etSettingTimeManualMinute;

    Button btProgressBarCancelDownloading;          // progress bar view

    // data
    SenaPrismData data;

    // data - ui
    boolean isSlideMenuExpanded;

    /**
     * Builds the whole UI in code. The order of steps matters. The window feature is requested
     * before setContentView. Each page is attached before its views are looked up. All lookups
     * finish before the extra layout copies go into scrollViewGroup. The progress view goes on
     * last so it sits on top.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);    // Line to hide title bar. Must call before "setContentView"

        initialize();

        setContentView(R.layout.main);
        initSlideMenu();

        // permit all operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A VmPolicy built with no detect options replaces any VM policy set earlier with one that
        // checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // scrollViewGroup is the first page added to flMain. A FrameLayout draws later children on
        // top, so every page added after it covers it when visible. It starts INVISIBLE.
        scrollViewGroup = new SenaPrismScrollViewGroup(this);
        scrollViewGroup.setVisibility(View.INVISIBLE);
        // flMain is dereferenced here, so setContentView and the calls above must already have
        // assigned it.
        flMain.addView(scrollViewGroup);

        // Each page is attached to flMain before its views are looked up, because findViewById
        // only searches the attached tree. A lookup before the addView would return null. With a
        // null root the layout's own width and height attributes are ignored, and FrameLayout
        // gives the child its default MATCH_PARENT in both directions.
        View vWarning = inflater.inflate(R.layout.main_warning, null);
        flMain.addView(vWarning);

        llWarningPage = (LinearLayout) findViewById(R.id.ll_warning);
        tvWarningTitle = (TextView) findViewById(R.id.tv_warning_title);
        // Returning false leaves the long press unconsumed while actions are off or the slide menu
        // is open.
        tvWarningTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Every handler in this method first returns when actionEnabled() is false. All
                // but the slide menu toggles, the PDF back button and the progress cancel button
                // then also return while the slide menu is expanded.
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

        // View.inflate with a null root does the same as the inflater call used for the warning
        // page.
        View vMyDevice = View.inflate(this, R.layout.main_my_device, null);
        flMain.addView(vMyDevice);

        llMyDevicePage = (LinearLayout) findViewById(R.id.ll_my_device);
        // Pages start hidden here. The warning page, the PDF page and the progress view keep the
        // visibility from their layouts.
        llMyDevicePage.setVisibility(View.INVISIBLE);

        ivMyDeviceSlideMenu = (ImageView) findViewById(R.id.iv_my_device_slide_menu);
        ivMyDeviceSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                // Unlike the other buttons, this one does not return while the slide menu is
                // expanded, so it still responds then. The other slide menu icons behave the same.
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

                // Taps are ignored while the camera is operating with cameraMode 6.
                if (cameraOperating() && data.cameraMode == 6)
                    return;

                if (showPrismOperation) {
                    // Only cameraMode 0 to 5 is passed on. Anything else, such as 6 or -1, opens
                    // mode 0.
                    if (data.cameraMode >= 0 && data.cameraMode < 6)
                        changeCameraMode(data.cameraMode);
                    else
                        changeCameraMode(0);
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

                // Unlike the shot buttons on the camera-mode pages, this one does not send its
                // request while the camera is operating.
                if (cameraOperating())
                    return;

                // Cleared before command 2 is written, so a size left over from an earlier preview
                // is not carried into the new one.
                previewImageDataRealSize = 0;
                threadConnect.write(2);
            }
        });

        // The camera-mode pages go into scrollViewGroup, not directly into flMain.
        View vCameraModeVideo = View.inflate(this, R.layout.main_camera_mode_video, null);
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

                // The operation tab sets modeCameraMode to 0 and the setting tab sets it to 1, on
                // all four camera-mode pages. The page is set up again right after the change.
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

                // There is no cameraOperating() check here, so the command is also sent while the
                // camera is operating. The single shot, burst shot and timelapse buttons below
                // send the same command 13 the same way.
                threadConnect.write(13);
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

                // Command 14 is sent only from this button.
                threadConnect.write(14);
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

                // Settings cannot be opened while the camera is operating. Every setting control
                // below makes the same check.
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

                threadConnect.write(13);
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

                threadConnect.write(13);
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

                threadConnect.write(13);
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

                // This checks only actionEnabled(), so it also works while the slide menu is
                // expanded.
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
        // The label passes the button, not itself, so the dialog gets the same view as a tap on
        // the button. The field is read when the label is clicked, so it is fine that the button
        // is only assigned a few lines below. The other label handlers below follow the same
        // pattern.
        tvSettingVideoResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled())
                    return;

                if (isSlideMenuExpanded)
                    return;

                if (cameraOperating())
                    return;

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

                // This label opens the dialog only while data.timelapseFormat is 0.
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

                // 0 becomes 1 and any other value, for example 2, becomes 0. Every toggle below
                // flips its field the same way.
                if (data.upsideDown == 0)
                    data.upsideDown = 1;
                else
                    data.upsideDown = 0;

                // When the settings differ from the backup, the page is refreshed and command 7 is
                // written. When they match, nothing is refreshed or sent, though the field above
                // stays flipped.
                if (data.compareSettingsWithBackup(true) != 0) {
                    setSettingPage();
                    // m_statusNext is set before the write so it is already in place when the
                    // write runs. Upside-down and date caption use 3. The Bluetooth mic gain,
                    // sidetone, auto internal mic and UHD voice toggles use 4. Beep and LED use 5.
                    threadConnect.m_statusNext = 3;
                    threadConnect.write(7);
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
                    threadConnect.m_statusNext = 3;
                    threadConnect.write(7);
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
                    // Next status 4 is shared by this toggle and the three after it.
                    threadConnect.m_statusNext = 4;
                    threadConnect.write(7);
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
                    threadConnect.m_statusNext = 4;
                    threadConnect.write(7);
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
                    threadConnect.m_statusNext = 4;
                    threadConnect.write(7);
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
                    threadConnect.m_statusNext = 4;
                    threadConnect.write(7);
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

                // Without a network connection, a warning dialog opens instead of the profile
                // dialog.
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
                    // Next status 5 is shared by beep and LED.
                    threadConnect.m_statusNext = 5;
                    threadConnect.write(7);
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
                    threadConnect.m_statusNext = 5;
                    threadConnect.write(7);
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

                data.timeSetAuto = !data.timeSetAuto;

                // Turning auto sync on sets settingTimeManualFolded, saves preferences and pushes
                // the current time. Turning it off only refreshes the setting page and saves
                // nothing.
                if (data.timeSetAuto) {
                    settingTimeManualFolded = true;
                    savePreferences();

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

        // Done on each date or time field moves focus to the next one, in the order year, month,
        // date, hour, minute.
        etSettingTimeManualYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("zo", "Action ID : " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etSettingTimeManualYear.clearFocus();

                    etSettingTimeManualMonth.requestFocus();
                    // The whole text is selected, for example both characters of "12", so the next
                    // digits typed replace it.
                    etSettingTimeManualMonth.setSelection(0, etSettingTimeManualMonth.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // A focus change does not always bring up the soft keyboard, so it is
                    // requested explicitly.
                    imm.showSoftInput(etSettingTimeManualMonth, InputMethodManager.SHOW_IMPLICIT);
                    // Returning true consumes Done, so the TextView's default Done handling, which
                    // hides the keyboard, does not run. Other actions return false and keep their
                    // default handling.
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

                // Done on the last field applies the time through clickSettingTime(), the same
                // path as the time label and button.
                if  (actionId == EditorInfo.IME_ACTION_DONE) {

                    clickSettingTime ();

                    return true;
                } else {
                    return false;
                }
            }
        });

        // The setting and video layouts are inflated again here, and the setting layout a third
        // time below, so their ids now occur more than once in the view tree. findViewById returns
        // the first match in child order, and scrollViewGroup was added to flMain before the other
        // pages. So a lookup of these ids made after this point would land in a copy inside
        // scrollViewGroup, not in the page bound above. That is why every field is looked up
        // before this line. The copies get no listeners here.
        View vSettingWrappedByScroll = View.inflate(this, R.layout.main_setting, null);
        scrollViewGroup.addView(vSettingWrappedByScroll);

        View vCameraModeVideoWrappedByScroll = View.inflate(this, R.layout.main_camera_mode_video, null);
        scrollViewGroup.addView(vCameraModeVideoWrappedByScroll);

        // Inserting at index 0 moves every earlier child of scrollViewGroup up by one. After this
        // the children are, in order: setting copy, video, single shot, burst shot, timelapse,
        // setting copy, video copy.
        View vSetting2 = View.inflate(this, R.layout.main_setting, null);
        // set at the beginning
        scrollViewGroup.addView(vSetting2, 0);

        // Each array has seven entries, the same as the number of children scrollViewGroup holds
        // at this point. Every main entry is flMain and every content entry is llMain.
        int[] anIndex = {0, 1, 2, 3, 4, 5, 6};
        View[] aMainLayouts = {flMain, flMain, flMain, flMain, flMain, flMain, flMain};
        View[] aContentLayouts = {llMain, llMain, llMain, llMain, llMain, llMain, llMain};

        scrollViewGroup.setViewGroup(anIndex, aContentLayouts, aMainLayouts);
        scrollViewGroup.setBeginScrollListener(this);
        scrollViewGroup.setEndScrollListener(this);
        scrollViewGroup.scrollToPage(5);

        // Added last, so the progress view is drawn above every other page in flMain.
        View vProgressBar = inflater.inflate(R.layout.main_progress, null);
        flMain.addView(vProgressBar);

        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_main_progress);
        tvProgressBar = (TextView)findViewById(R.id.progress_description);
        llProgressBarCancelDownloading = (LinearLayout) findViewById(R.id.progress_ll_cancel_downloading);
        btProgressBarCancelDownloading = (Button) findViewById(R.id.progress_bt_cancel_downloading);
        btProgressBarCancelDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only handler that skips actionEnabled(), so downloading can be
                // stopped whenever the slide menu is not expanded.
                if (isSlideMenuExpanded)
                    return;

                stopThreadDownload();
            }
        });

        // readData() runs before the progress view is shown and before the compose calls below.
        readData();
        showProgressBar(2, getResources().getString(R.string.progress_bar_description_connecting_device));

        // layout - if the Prism is not selected
        initializeAsDeviceNotSelected();

        // The compose calls come last, after every page is attached and every field above is
        // bound.
        composeSlideMenuPage ();
        composeMyDevicePage ();
        composePreviewPage();
        composeCameraModeVideoPage();
        composeCameraModeSingleShotPage();
        composeCameraModeBurstShotPage();
        composeCameraModeTimelapsePage();
        composeSettingPage ();
    }

}
