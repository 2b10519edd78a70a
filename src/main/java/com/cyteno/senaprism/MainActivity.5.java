package com.cyteno.senaprism;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import java.io.File;

public class MainActivity extends Activity
	implements
		SenaPrismScrollViewGroup.BeginScrollListener,
		SenaPrismScrollViewGroup.EndScrollListener
{
	SenaPrismData data;

	RelativeLayout rlIntroPage;
	LinearLayout llWarningPage;
	LinearLayout llMyDevicePage;
	LinearLayout llPreviewPage;
	LinearLayout llPDFViewPage;
	LinearLayout llSettingPage;
	SenaPrismScrollViewGroup scrollViewGroup;

	/**
	 * 0 intro, 1 warning, 2 my device, 3 preview, 5 to 8 scroll pages, 9 setting, 10 quick start
	 * guide, 11 manual.
	 */
	int mode;
	boolean showProfileDialog;
	boolean networkWarningDisplayed;
	boolean showPrismOperation;
	int callSetTimeAutoCount;
	boolean settingTimeManualFolded;

	ListView lvSlideMenuDevices;
	ListView lvSlideMenuMenus;

	ImageView ivMyDeviceSlideMenu;
	ImageView ivMyDeviceQuickStartGuide;
	ImageView ivMyDeviceQuickStartGuideNew;
	ImageView ivMyDeviceManual;
	ImageView ivMyDeviceManualNew;
	ImageView ivMyDeviceCameraMode;
	ImageView ivMyDevicePrismSetting;
	ImageView ivMyDeviceIndicator;
	TextView tvMyDeviceCurrentVersion;
	TextView tvMyDeviceLatestVersion;

	ImageView ivPreviewSlideMenu;
	ImageView ivPreviewBack;
	ImageView ivPreview;
	ImageView ivPreviewIndicator;

	TextView tvPDFViewTitle;
	PDFView pvPDFView;

	ImageView ivSettingSlideMenu;
	ImageView ivSettingBack;
	ScrollView svSetting;
	ImageView ivSettingIndicator;
	ImageView ivSettingDown;
	ImageView ivSettingUp;
	Button btSettingVideoResolution;
	Button btSettingVideoFOV;
	Button btSettingSingleShotResolution;
	TextView tvSettingBurstShotResolutionData;
	Button btSettingBurstShotFPS;
	Button btSettingTimelapseFormat;
	Button btSettingTimelapseResolution;
	TextView tvSettingTimelapseResolutionData;
	Button btSettingTimelapseInterval;
	Button btSettingInternalMicGain;
	Button btSettingUpsideDown;
	Button btSettingDateCaption;
	Button btSettingBluetoothMicGain;
	Button btSettingSidetone;
	Button btSettingAutoInternalMic;
	Button btSettingUhdVoice;
	Button btSettingAutoPowerOff;
	Button btSettingBeep;
	Button btSettingLed;
	Button btSettingAutoSync;
	Button btSettingTime;
	LinearLayout llSettingTimeManual;
	EditText etSettingTimeManualYear;
	EditText etSettingTimeManualMonth;
	EditText etSettingTimeManualDate;
	EditText etSettingTimeManualHour;
	EditText etSettingTimeManualMinute;
	TextView tvSettingTimeManualDivider;

	/**
	 * Count of valid bytes at the start of previewImageData. 0 means there is no preview yet.
	 */
	int previewImageDataRealSize;
	byte[] previewImageData;

	ImageView ivWarningQuickStartGuide;
	ImageView ivWarningQuickStartGuideNew;
	ImageView ivWarningManual;
	ImageView ivWarningManualNew;

	/**
	 * Hides every page and the scroll group first, so at most one is visible afterwards. A mode
	 * with no case, such as 4, leaves the screen blank.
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
			case 0:
			{
				rlIntroPage.setVisibility(View.VISIBLE);
				break;
			}

			// warning
			case 1:
			{
				llWarningPage.setVisibility(View.VISIBLE);
				break;
			}

			// my device
			case 2:
			{
				llMyDevicePage.setVisibility(View.VISIBLE);
				break;
			}

			// preview
			case 3:
			{
				llPreviewPage.setVisibility(View.VISIBLE);
				break;
			}

			// quick start guide
			case 10:
			{
				llPDFViewPage.setVisibility(View.VISIBLE);
				break;
			}

			// manual
			case 11:
			{
				llPDFViewPage.setVisibility(View.VISIBLE);
				break;
			}

			// scroll pages
			case 5:
			{
				scrollViewGroup.scrollToPage(1);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case 6:
			{
				scrollViewGroup.scrollToPage(2);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case 7:
			{
				scrollViewGroup.scrollToPage(3);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			case 8:
			{
				scrollViewGroup.scrollToPage(4);
				scrollViewGroup.setVisibility(View.VISIBLE);

				break;
			}

			// setting
			case 9:
			{
				llSettingPage.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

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
						case 1:
						{
							moveToMyDevicePage(false);
							break;
						}

						case 2:
						{
							if (data.cameraMode == 4)
								return;

							// Types 2 and 5 may be picked again while the camera is operating, but
							// only if the mode already matches (0 or 3). Types 3, 4 and 6 are
							// refused whenever the camera is operating.
							if (cameraOperating() && data.cameraMode != 0)
								return;

							changeCameraMode(0);

							break;
						}

						case 3:
						{
							if (data.cameraMode == 4)
								return;

							if (cameraOperating())
								return;

							changeCameraMode(1);

							break;
						}

						case 4:
						{
							if (data.cameraMode == 4)
								return;

							if (cameraOperating())
								return;

							changeCameraMode(2);

							break;
						}

						case 5:
						{
							if (data.cameraMode == 4)
								return;

							if (cameraOperating() && data.cameraMode != 3)
								return;

							changeCameraMode(3);

							break;
						}

						case 6:
						{
							if (data.cameraMode == 4)
								return;

							if (cameraOperating())
								return;

							// Menu type 6 maps to camera mode 5, not 4. The other types map to
							// their type minus 2.
							changeCameraMode(5);

							break;
						}

						// quick start guide
						case 7:
						{
							showPDFFile(true);
							break;
						}

						// manual
						case 8:
						{
							showPDFFile(false);
							break;
						}
					}
				}

				menuLeftSlideAnimationToggle();
			}
		});
	}

	/**
	 * Unlike showPDFFile, this skips the saved URL check and needs only the file on disk. If the
	 * file is missing, it returns silently with no dialog.
	 */
	public void showPDFFileExisting(boolean qsg)
	{
		if (qsg == true)
		{
			String fileName = getResources().getString(R.string.qsg_file_name);

			if (existFileWithName(fileName, 2) == false)
			{
				return;
			}

			moveToQuickStartGuidePage();
		}
		else
		{
			String fileName = getResources().getString(R.string.manual_file_name);

			if (existFileWithName(fileName, 2) == false)
			{
				return;
			}

			moveToManualPage();
		}
	}

	public void showPDFFile(boolean qsg)
	{
		if (qsg == true)
		{
			// The guide opens only when a non-empty saved URL equals the current URL and the file
			// exists. Any other case offers the download dialog instead.
			if (data.prismQSGURLSaved == null || data.prismQSGURLSaved.length() < 1
					|| data.prismQSGURLSaved.equals(data.prismQSGURL) == false)
			{
				openNewQSGWarningDialog(true);
				return;
			}

			String fileName = getResources().getString(R.string.qsg_file_name);
			if (existFileWithName(fileName, 2) == false)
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
			if (existFileWithName(fileName, 2) == false)
			{
				openNewManualWarningDialog(true);
				return;
			}

			moveToManualPage();
		}
	}

	public void setWarningPage()
	{
		findViewById(R.id.ll_warning_non_title).setBackgroundResource(R.drawable.bg_common_dark);

		ivWarningQuickStartGuide.setVisibility(View.GONE);
		ivWarningQuickStartGuideNew.setVisibility(View.GONE);
		ivWarningManual.setVisibility(View.GONE);
		ivWarningManualNew.setVisibility(View.GONE);

		// In both branches, the "New" icon shows when the saved URL is null or differs from the
		// current one. A matching URL shows the plain icon.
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

	public void moveToWarningPage()
	{
		// warning page
		mode = 1;

		setWarningPage();

		switchMode();

		// A pending profile dialog takes precedence, and the network warning waits for a later
		// call. networkWarningDisplayed limits that warning to once.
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

		// Status 4 is the only value that enables the setting icon and shows the device version.
		// Any other status shows the empty version text.
		if (data.bluetoothAutoConnectStatus == 4)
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

		// A negative result from compareVersions turns the latest version text warning-coloured.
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

	public void moveToMyDevicePage(boolean warning)
	{
		// my device page
		mode = 2;

		// The page content is filled before switchMode makes it visible.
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
				// The profile is registered only while callSetTimeAutoCount is below 1, and only
				// on the path without the profile dialog.
				if (callSetTimeAutoCount < 1)
				{
					data.addProfileDevice();
					registerProfile();
				}
			}

			// This runs whether or not either dialog was opened, but only when arriving with
			// warning true.
			if (data.timeSetAuto == true)
			{
				setTimeWithCurrentTime();
			}
		}
	}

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
			// Only the first previewImageDataRealSize bytes are decoded, so the buffer may be
			// longer than the image. decodeByteArray returns null for bytes it cannot decode.
			Bitmap bitmap = BitmapFactory.decodeByteArray(previewImageData, 0, previewImageDataRealSize);
			ivPreview.setImageBitmap(bitmap);
		}

		setOperatingStatus(true);
	}

	public void moveToPreviewPage()
	{
		// preview page
		mode = 3;

		setPreviewPage();

		switchMode();
	}

	public void loadPDFFile(String fileName)
	{
		// Both PDFs are read from the app's external files directory under their resource file
		// names.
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
						// The progress bar stays for 1.5 s after loading ends before it is hidden.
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

		// Each label indexes its SenaPrismData array directly with a device value. A value outside
		// the array throws ArrayIndexOutOfBoundsException.
		btSettingVideoResolution.setText(SenaPrismData.VIDEO_RESOLUTION[data.videoResolution]);
		btSettingVideoFOV.setText(SenaPrismData.VIDEO_FOV[data.videoFOV]);

		btSettingSingleShotResolution.setText(SenaPrismData.SINGLE_SHOT_RESOLUTION[data.singleShotResolution]);
		// Burst shot resolution has no setting of its own and follows singleShotResolution, as the
		// timelapse photo resolution does below.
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

		// Only the value 1 counts as on for these toggles. Any other value shows them off.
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

		// A gap of 0 or 1 between timeSetCurrent and timeSet refreshes both times from the current
		// clock before the time is shown.
		long diff = data.timeSetCurrent - data.timeSet;

		if (diff == 0 || diff == 1)
			updateDataTimesWithCurrentTime();

		btSettingAutoSync.setSelected(data.timeSetAuto);
		btSettingTime.setText(data.getDateTimeStringFromTimeSet());

		// When folded, the keyboard is hidden through the year field's window token. When
		// unfolded, the fields are refilled from timeSet, the year text is selected and focused,
		// and the keyboard is requested.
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
		mode = 10;

		setQuickStartGuidePage();

		switchMode();
	}

	public void moveToManualPage()
	{
		// manual page
		mode = 11;

		setManualPage();

		switchMode();
	}

	public void moveToSettingPage()
	{
		// setting page
		mode = 9;
		// Entering the setting page always starts with the manual time panel folded and the scroll
		// at the top.
		settingTimeManualFolded = true;

		setSettingPage();

		svSetting.scrollTo(0, 0);

		switchMode();
	}

}
