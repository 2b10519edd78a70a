package com.cyteno.senaprism;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity that draws four camera-mode pages (video, single shot, burst shot, timelapse). Each
 * page has an operation panel and a setting panel, and it also listens for the begin and end of
 * scrolls on SenaPrismScrollViewGroup.
 */
public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {

    SenaPrismScrollViewGroup scrollViewGroup;

    RelativeLayout rlCameraModeSingleShotOperation, rlCameraModeBurstShotOperation, rlCameraModeTimelapseOperation;

    ImageView ivCameraModeVideoIndicator, ivCameraModeVideoSlideMenu, ivCameraModeVideoBack, ivCameraModeVideoUp, ivCameraModeVideoDown;
    LinearLayout llCameraModeVideoOperation, llCameraModeVideoSetting;
    ImageView ivCameraModeVideoOperationSet, ivCameraModeVideoOperationShot;
    TextView tvCameraModeVideoOperationVerticalMargin;
    TextView tvCameraModeVideoOperationCountVideo, tvCameraModeVideoOperationCountStillShot;
    Button btCameraModeVideoOperation, btCameraModeVideoSetting;
    TextView tvCameraModeVideoSettingVerticalMargin;
    Button btCameraModeVideoResolution, btCameraModeVideoFOV;

    ImageView ivCameraModeSingleShotIndicator, ivCameraModeSingleShotSlideMenu, ivCameraModeSingleShotBack, ivCameraModeSingleShotUp, ivCameraModeSingleShotDown;
    LinearLayout llCameraModeSingleShotSetting;
    ImageView ivCameraModeSingleShotOperationShot;
    TextView tvCameraModeSingleShotOperationVerticalMargin;
    TextView tvCameraModeSingleShotOperationCountSingleShot;
    Button btCameraModeSingleShotOperation, btCameraModeSingleShotSetting;
    TextView tvCameraModeSingleShotSettingVerticalMargin;
    Button btCameraModeSingleShotResolution;

    ImageView ivCameraModeBurstShotIndicator, ivCameraModeBurstShotSlideMenu, ivCameraModeBurstShotBack, ivCameraModeBurstShotUp, ivCameraModeBurstShotDown;
    LinearLayout llCameraModeBurstShotSetting;
    ImageView ivCameraModeBurstShotOperationShot;
    TextView tvCameraModeBurstShotOperationVerticalMargin;
    TextView tvCameraModeBurstShotOperationCountBurstShot;
    Button btCameraModeBurstShotOperation, btCameraModeBurstShotSetting;
    TextView tvCameraModeBurstShotSettingVerticalMargin;
    Button btCameraModeBurstShotResolution, btCameraModeBurstShotFPS;

    ImageView ivCameraModeTimelapseIndicator, ivCameraModeTimelapseSlideMenu, ivCameraModeTimelapseBack, ivCameraModeTimelapseUp, ivCameraModeTimelapseDown;
    LinearLayout llCameraModeTimelapseSetting;
    ImageView ivCameraModeTimelapseOperationSet;
    TextView tvCameraModeTimelapseOperationVerticalMargin;
    TextView tvCameraModeTimelapseOperationCountTimelapse;
    Button btCameraModeTimelapseOperation, btCameraModeTimelapseSetting;
    TextView tvCameraModeTimelapseSettingVerticalMargin;
    Button btCameraModeTimelapseResolution, btCameraModeTimelapseInterval, btCameraModeTimelapseFormat;
    /**
     * Each camera-mode page has its own value here: 5 video, 6 single shot, 7 burst shot, 8
     * timelapse.
     */
    int mode;
    boolean showPrismOperation;
    /**
     * 0 shows a page's operation panel; any other value shows its setting panel.
     */
    int modeCameraMode;
    SenaPrismData data;

    /**
     * Rebuilds the video page from showPrismOperation, modeCameraMode, cameraOperating() and data,
     * then calls setOperatingStatus(true).
     */
    public void setCameraModeVideoPage() {

        scrollViewGroup.setViewGroupExcluded(null, null, null);

        // With showPrismOperation set, the slide-menu icon replaces the back arrow. Exactly one of
        // the two is visible.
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


        // The Operation and Setting buttons act as tabs. The one for the panel on screen is
        // disabled, and the other stays enabled so the user can switch.
        if (modeCameraMode == 0) {
            llCameraModeVideoOperation.setVisibility(View.VISIBLE);
            tvCameraModeVideoOperationVerticalMargin.setVisibility(View.VISIBLE);
            btCameraModeVideoOperation.setEnabled(false);
            ivCameraModeVideoOperationSet.setEnabled(true);

            // The set icon shows stop while the camera is operating and play otherwise. While
            // stopped, the still-shot icon is always disabled.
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
            // Counts are shown as plain decimal numbers.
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
            // data.videoResolution and data.videoFOV index the SenaPrismData tables directly. A
            // value outside a table's range throws ArrayIndexOutOfBoundsException.
            btCameraModeVideoResolution.setText(SenaPrismData.VIDEO_RESOLUTION[data.videoResolution]);
            btCameraModeVideoFOV.setText(SenaPrismData.VIDEO_FOV[data.videoFOV]);
        }

        setOperatingStatus(true);
    }

    /**
     * The mode number is stored before the page is rebuilt and switchMode() runs.
     */
    public void moveToCameraModeVideoPage() {

        mode = 5;
        setCameraModeVideoPage();
        switchMode();
    }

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

        // Single shot has no start/stop state, so the shot icon is enabled whenever the operation
        // panel is shown.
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
            // data.singleShotResolution must be a valid index into SINGLE_SHOT_RESOLUTION.
            btCameraModeSingleShotResolution.setText(SenaPrismData.SINGLE_SHOT_RESOLUTION[data.singleShotResolution]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeSingleShotPage() {

        mode = 6;
        setCameraModeSingleShotPage();
        switchMode();
    }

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
            // Both burst indexes must lie within their tables, or setText is never reached.
            btCameraModeBurstShotResolution.setText(SenaPrismData.BURST_SHOT_RESOLUTION[data.burstShotResolution]);
            btCameraModeBurstShotFPS.setText(SenaPrismData.BURST_SHOT_FPS[data.burstShotFPS]);
        }

        setOperatingStatus(true);
    }

    public void moveToCameraModeBurstShotPage() {

        mode = 7;
        setCameraModeBurstShotPage();
        switchMode();
    }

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
            // Timelapse shows only the play/stop icon. It has no still-shot icon to gate by
            // resolution.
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
            // The format index picks the resolution table. Format 0 reads
            // TIMELAPSE_VIDEO_RESOLUTION with timelapseVideoResolution, and any other format reads
            // TIMELAPSE_PHOTO_RESOLUTION with timelapsePhotoResolution. The two indexes are kept
            // separately, so switching format shows the resolution last stored for that format.
            btCameraModeTimelapseFormat.setText(SenaPrismData.TIMELAPSE_FORMAT[data.timelapseFormat]);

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

        mode = 8;
        setCameraModeTimelapsePage();
        switchMode();
    }

    /**
     * Locks the operation icons and Setting buttons on all four pages at once. The Operation
     * buttons are not touched.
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
     * Turns on every control that disable locks, including the video still-shot icon, without
     * checking camera state or resolution. The set...Page methods reapply those per-state rules
     * when a page is rebuilt.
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
     * Rebuilds whichever camera-mode page is current. previousCameraMode plays no part in the
     * result.
     */
    public void changeCameraMode(int previousCameraMode) {

        setCurrentCameraModePage();
    }

    /**
     * Puts a time-setting dialog into one of two states. With goPrepare true, the set button is
     * selected and every field and Cancel is locked. With goPrepare false, the fields are refilled
     * from data and unlocked.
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
            // The stored time is written into the fields before they are enabled, so the user
            // starts editing from the saved values.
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

        // Regardless of goPrepare, rows 0 and 1 are visible while row 2 and its separator are
        // hidden.
        tvSeparateLine1.setVisibility(View.GONE);
        llSetInputControl2.setVisibility(View.GONE);
    }
}
