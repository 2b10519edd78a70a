package com.cyteno.senaprism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

/**
 * Main screen. Receives scroll begin and end events from SenaPrismScrollViewGroup and opens all
 * setting, warning and download dialogs.
 */
public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener {
    boolean isSlideMenuExpanded = false;

    Button btCameraModeBurstShotFPS;
    Button btCameraModeSingleShotResolution;
    Button btCameraModeTimelapseFormat;
    Button btCameraModeTimelapseResolution;
    Button btCameraModeTimelapseInterval;
    Button btCameraModeVideoResolution;
    Button btCameraModeVideoFOV;

    Button btSettingVideoResolution;
    Button btSettingVideoFOV;
    Button btSettingSingleShotResolution;
    Button btSettingBurstShotFPS;
    Button btSettingTimelapseFormat;
    Button btSettingTimelapseResolution;
    Button btSettingTimelapseInterval;

    Button btSettingInternalMicGain;
    Button btSettingAutoPowerOff;

    SenaPrismData data;

    ThreadRegisterProfile threadRegisterProfile;

    ThreadConnect threadConnect;

    /**
     * Current page. It starts at 0, and onBackPressed uses it to decide between returning to the
     * my-device page and finishing.
     */
    int mode = 0;

    /**
     * Set once the quick start guide offer has been chained from the manual dialog. Nothing shown
     * here clears it.
     */
    boolean newQSGWarningDisplayed = false;

    /**
     * Both the settings page and the camera mode page have a button for most settings, and each
     * pair shares one dialog. Buttons are matched by reference, so any other view returns without
     * showing anything.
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
            // The timelapse resolution list depends on the current format. Format 0 uses the video
            // list and field; any other value uses the photo list and field. The item listener
            // below must make the same choice, or the chosen index would be stored in the wrong
            // field.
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
                    setCurrentPage();

                    if (view == btSettingVideoResolution || view == btCameraModeVideoResolution) {
                        // Every branch sets m_statusNext before calling write(7). Auto power off
                        // is the only one that sets 5 instead of 3.
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingVideoFOV || view == btCameraModeVideoFOV) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingSingleShotResolution || view == btCameraModeSingleShotResolution) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingBurstShotFPS || view == btCameraModeBurstShotFPS) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingTimelapseFormat || view == btCameraModeTimelapseFormat) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingTimelapseResolution || view == btCameraModeTimelapseResolution) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingTimelapseInterval || view == btCameraModeTimelapseInterval) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingInternalMicGain) {
                        threadConnect.m_statusNext = 3;
                        threadConnect.write(7);
                    } else if (view == btSettingAutoPowerOff) {
                        threadConnect.m_statusNext = 5;
                        threadConnect.write(7);
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The list listener changes data as soon as an item is tapped, so Cancel must
                // restore the backup. Without this, a cancelled choice would stay in memory and be
                // sent with the next accepted change.
                data.restoreSettingsFromBackup();

                dialog.cancel();
            }
        });

        // Each tap stores the list index directly into the matching data field. The index is only
        // valid for the array shown, so the field's meaning follows the order of that array.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemId) {
                if (view == btSettingVideoResolution || view == btCameraModeVideoResolution) {
                    data.videoResolution = itemId;
                } else if (view == btSettingVideoFOV || view == btCameraModeVideoFOV) {
                    data.videoFOV = itemId;
                } else if (view == btSettingSingleShotResolution || view == btCameraModeSingleShotResolution) {
                    // The last single shot resolution triggers an extra notice naming the last and
                    // second-to-last entries. This needs at least two entries. The chosen index is
                    // still stored below whether or not the notice appears.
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
                        // requestWindowFeature must be called before show(), or the platform
                        // rejects it. The same order is kept in every dialog here.
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert.show();
                    }
                    data.singleShotResolution = itemId;
                } else if (view == btSettingBurstShotFPS || view == btCameraModeBurstShotFPS) {
                    data.burstShotFPS = itemId;
                } else if (view == btSettingTimelapseFormat || view == btCameraModeTimelapseFormat) {
                    data.timelapseFormat = itemId;
                } else if (view == btSettingTimelapseResolution || view == btCameraModeTimelapseResolution) {
                    // This repeats the format test used when the list was built, so the index goes
                    // into the same field whose values were shown.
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
     * Shown when settings need a device connection. The positive button opens the Bluetooth
     * settings.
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

    public void disconnectDevice() {
        // With no connection thread there is nothing to confirm, so the state is reset and the
        // warning page shown immediately.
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

    public void openProfileWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message);
        // Not cancelable, so only OK closes this warning.
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception from show() is swallowed, and the warning is then simply not displayed.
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
     * Offers a newer quick start guide. downloadOpen is true when the user asked to open the
     * guide, so declining or failing falls back to showing the existing file.
     */
    public void openNewQSGWarningDialog(final boolean downloadOpen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("A new version is available to download.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Download order: drop the old backup, move the current file to the backup name,
                // then download to the current name. Clearing the backup first frees its name for
                // the rename.
                showProgressBarWithButtonOption(2, getResources().getString(R.string.progress_bar_description_downloading_qsg), 1);

                deleteFileWithName(getResources().getString(R.string.qsg_backup_file_name), 2);
                renameFile(getResources().getString(R.string.qsg_file_name), getResources().getString(R.string.qsg_backup_file_name), 2);

                // On a false return, the partial file is deleted and the backup is moved back. The
                // previously downloaded guide is then the one that opens or stays. The progress
                // bar is hidden here only on this false path.
                if (createBigFileFrom(data.prismQSGURL, getResources().getString(R.string.qsg_file_name), 0, downloadOpen) == false) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.download_qsg_failed), Toast.LENGTH_SHORT).show();

                    deleteFileWithName(getResources().getString(R.string.qsg_file_name), 2);
                    renameFile(getResources().getString(R.string.qsg_backup_file_name), getResources().getString(R.string.qsg_file_name), 2);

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

        // The size suffix is added only when the size text is non-null and non-empty. For example,
        // "3 MB" gives the title "<guide title> [File Size: 3 MB]"; otherwise the title is the
        // menu text alone.
        if (data.prismQSGURLSize != null && data.prismQSGURLSize.length() > 0) {
            titleText = String.format(" [File Size: %s]", data.prismQSGURLSize);
        }

        dlg.setTitle(String.format("%s%s", getResources().getString(R.string.menu_quick_start_guide), titleText));
        dlg.show();
    }

    /**
     * Same flow as the quick start guide dialog, but for the manual and its own file names.
     */
    public void openNewManualWarningDialog(final boolean downloadOpen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("A new version is available to download.");

        builder.setPositiveButton(getResources().getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBarWithButtonOption(2, getResources().getString(R.string.progress_bar_description_downloading_manual), 1);

                deleteFileWithName(getResources().getString(R.string.manual_backup_file_name), 2);
                renameFile(getResources().getString(R.string.manual_file_name), getResources().getString(R.string.manual_backup_file_name), 2);

                if (createBigFileFrom(data.prismManualURL, getResources().getString(R.string.manual_file_name), 1, downloadOpen) == false) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.download_manual_failed), Toast.LENGTH_SHORT).show();

                    deleteFileWithName(getResources().getString(R.string.manual_file_name), 2);
                    renameFile(getResources().getString(R.string.manual_backup_file_name), getResources().getString(R.string.manual_file_name), 2);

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


    @Override
    public void onBackPressed() {
        // Back does nothing while actions are disabled.
        if (actionEnabled() == false) {
            return;
        }

        // An open slide menu takes priority, so Back closes the menu before any page change.
        if (isSlideMenuExpanded) {
            menuLeftSlideAnimationToggle();
        } else {
            // Modes 3 and 5 to 11 return to the my-device page. Every other mode, including 0 and
            // 4, finishes the activity.
            if (mode == 3 ||
                    mode == 5 ||
                    mode == 6 ||
                    mode == 7 ||
                    mode == 8 ||
                    mode == 9 ||
                    mode == 10 ||
                    mode == 11) {
                moveToMyDevicePage(false);
            } else {
                finish();

                super.onBackPressed();
            }
        }
    }

    public void registerProfile() {
        // Any running registration is cancelled and dropped first, so only one
        // ThreadRegisterProfile is referenced at a time.
        if (threadRegisterProfile != null) {
            threadRegisterProfile.cancel();
            threadRegisterProfile = null;
        }

        threadRegisterProfile = new ThreadRegisterProfile();

        threadRegisterProfile.start();
    }
}
