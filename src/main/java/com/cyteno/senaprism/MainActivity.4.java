package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener,SenaPrismScrollViewGroup.EndScrollListener {
	//================================================================================

	SenaPrismData data;

	    int mode;
	boolean showPrismOperation;
	boolean showProfileDialog;
	boolean activityStarted;

	//-------------------------------------------------------

	String errorMessage;
	byte[] previewImageData;
	int previewImageDataSize;
	int previewImageDataRealSize;

	//-------------------------------------------------------
	// Values which are necessary for Blue tooth connection
	boolean connectingToBluetoothDevice;
	    
	//Thread
	ThreadMaster threadMaster;

	ThreadConnect threadConnect;
	ThreadInputStreamCheck threadInputStreamCheck;
	ThreadSetCurrentPageTitleImages threadSetCurrentPageTitleImages;
	//================================================================================

	//--------- Titles ---------
	ImageView ivCameraModeVideoIndicator;
	ImageView ivCameraModeSingleShotIndicator;
	ImageView ivCameraModeBurstShotIndicator;
	ImageView ivCameraModeTimelapseIndicator;
	ImageView ivPreviewIndicator;
	ImageView ivMyDeviceIndicator;
	ImageView ivSettingIndicator;
	
	//--------- Progress bar ---------
	LinearLayout llProgressBarCancelDownloading;	
	RelativeLayout rlProgressBar;

	//--------- ScrollViewGroup ---------
	SenaPrismScrollViewGroup scrollViewGroup;
	TextView tvProgressBar;
	
    public void readData()
    {
    	// The preview buffer holds 20480 bytes. The size field records that capacity and the real
    	// size is how much is filled.
    	previewImageData =new byte[20480];
    	previewImageDataSize =20480;
    	previewImageDataRealSize =0;

    	errorMessage =null;

		data =new SenaPrismData(this);
		// Status 2 turns actionEnabled off until initialization hides the bar.
		showProgressBar(2,getResources().getString(R.string.progress_bar_description_initializing));

		{
			int paividar[]={0,0,0};
		
			//-----------  Restore --------------------
			SharedPreferences settings =getSharedPreferences(getText(R.string.app_name).toString(),MODE_PRIVATE);
		
			setShowPrismOperation(false);
			paividar[0] =settings.getInt("KeyVersionXML", 0);

			data.language =settings.getString("KeyLanguage", "en");

			showProfileDialog =settings.getBoolean("KeyShowProfileDialog", true);
			data.profile.nickname =settings.getString("KeyProfileNickname", null);
			data.profile.emailIndex =settings.getInt("KeyProfileEmailIndex", -1);
			
			String address;
			for(int e_i=0; true; e_i++)
			{
				// Keys carry a two-digit index, e.g. "KeyProfileEmailEmail00". Reading stops at
				// the first missing index, so a gap hides every later entry.
				address =settings.getString(String.format("%s%02d", "KeyProfileEmailEmail",e_i), null);
				if(address ==null)
					break;
				
				SenaPrismProfileEmail profileEmail =new SenaPrismProfileEmail();
				profileEmail.email =address;
				profileEmail.caseSent =settings.getBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent",e_i), false);

				for(int d_i=0; true; d_i++)
				{
					// Device keys join the email index and the device index, e.g. e_i=0, d_i=1
					// gives "KeyProfileDeviceBDAddress0001".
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
				data.lastConnectedBluetoothDevice.deviceName =settings.getString("KeyLastConnectedBluetoothDeviceAddress",null);
			}
	
			String key;
			for(int i=0; i<data.versionLatest.length; i++)
			{
				// One key per element, e.g. "KeyPrismVersionLatest00" for element 0.
				key=String.format("%s%02d", "KeyPrismVersionLatest",i);
				data.versionLatest[i] =settings.getInt(key, 0);
			}
	
			// readXMLs returns an index into paividar, and that entry becomes versionXML. Slot 0
			// holds the stored version, so any other index means a new version was taken and the
			// preferences are written back.
			int index =readXMLs(paividar);
			data.versionXML =paividar[index];
			if(index != 0)
			{
				savePreferences();
			}
		}

		//--------------------------------------------------------------------------------------------
		SenaPrismMenu menu;       	
		
		// Menus are appended in display order with types 1 to 8. Only the camera mode and setting
		// entries need a Bluetooth connection.
		menu =new SenaPrismMenu();
		menu.id ="myDevice";
		menu.name =getResources().getString(R.string.menu_my_device);
		menu.shortName =getResources().getString(R.string.menu_my_device);
		menu.iconID =R.drawable.ic_my_device;
		menu.type =1;
		
		menu.needBluetoothConnection =0;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeVideo";
		menu.name =getResources().getString(R.string.menu_camera_mode_video);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_video);
		menu.iconID =R.drawable.ic_camera_mode_video;
		menu.type =2;
		
		menu.needBluetoothConnection =1;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeSingleShot";
		menu.name =getResources().getString(R.string.menu_camera_mode_single_shot);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_single_shot);
		menu.iconID =R.drawable.ic_camera_mode_single_shot;
		menu.type =3;
		
		menu.needBluetoothConnection =1;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeBurstShot";
		menu.name =getResources().getString(R.string.menu_camera_mode_burst_shot);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_burst_shot);
		menu.iconID =R.drawable.ic_camera_mode_burst_shot;
		menu.type =4;
		
		menu.needBluetoothConnection =1;
		
		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="modeTimelapse";
		menu.name =getResources().getString(R.string.menu_camera_mode_timelapse);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_timelapse);
		menu.iconID =R.drawable.ic_camera_mode_timelapse;
		menu.type =5;
		
		menu.needBluetoothConnection =1;
		
		data.menus.add(menu);
		
		menu =new SenaPrismMenu();
		menu.id ="modeSetting";
		menu.name =getResources().getString(R.string.menu_camera_mode_setting);
		menu.shortName =getResources().getString(R.string.menu_camera_mode_setting);
		menu.iconID =R.drawable.ic_camera_mode_setting;
		menu.type =6;
		
		menu.needBluetoothConnection =1;
		
		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="quickStartGuide";
		menu.name =getResources().getString(R.string.menu_quick_start_guide);
		menu.shortName =getResources().getString(R.string.menu_quick_start_guide);
		menu.iconID =R.drawable.ic_quick_start_guide;
		menu.type =7;
		
		menu.needBluetoothConnection =0;

		data.menus.add(menu);

		menu =new SenaPrismMenu();
		menu.id ="manual";
		menu.name =getResources().getString(R.string.menu_manual);
		menu.shortName =getResources().getString(R.string.menu_manual);
		menu.iconID =R.drawable.ic_manual;
		menu.type =8;
		
		menu.needBluetoothConnection =0;

		data.menus.add(menu);
    }

    public int hideProgressBar()
    {
		data.progressBarStatus =0;
		rlProgressBar.setVisibility(View.INVISIBLE);

		if(showPrismOperation ==true)
			scrollViewGroup.allowScroll(true);
		else
			scrollViewGroup.allowScroll(false);
		
		// progressBarStatus is reset to 0 first so that actionEnabled passes and an ongoing camera
		// operation brings the bar back with status 1.
		setOperatingStatus(false);
		// Always returns 0.
		return data.progressBarStatus;
    }

    public int showProgressBarWithButtonOption(int progressBarStatus,String description,int isDownloadCancelShowed)
    {   
		// Status 2 blocks actions (see actionEnabled) and, outside mode 0, also gets the
		// background color.
		data.progressBarStatus =progressBarStatus;

		scrollViewGroup.allowScroll(false);
    	
		// A null or empty description hides the text but still shows the bar.
		if((description == null) || (description.length() < 1) )
		{
			tvProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Mode 0 uses a plain, smaller style on a transparent background.
			if(mode ==0)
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

				if(data.progressBarStatus == 2)
					rlProgressBar.setBackgroundColor(getResources().getColor(R.color.background_progress_bar));
				else
					rlProgressBar.setBackgroundColor(0);
			}
			
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		// 0 hides the cancel-download row and any other value shows it.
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

    /**
     * Same as the full version, with the cancel-download row hidden.
     */
    public int showProgressBar(int progressBarStatus,String description)
    {
    	return showProgressBarWithButtonOption(progressBarStatus, description,0);
    }
    
    public void initializeAsDeviceNotSelected()
    {
		// Threads are stopped before the state is reset, so none of them keeps working on a device
		// that is no longer selected.
		stopBluetooth();
    	
    	previewImageDataRealSize =0;
    	errorMessage =null;
		connectingToBluetoothDevice =false;
		data.initializeAsDeviceNotSelected();
    }
    
    private void startThreadConnect(BluetoothSocket socket) {
        threadConnect =new ThreadConnect(socket);
        threadConnect.start();
    }
    
    public boolean doMaster(int call_again)
    {	
    	// Returns false without starting anything if auto connect bit 1 is clear, or if bit 8 of
    	// getBluetoothStatus() or bit 4 of data.bluetoothStatus is set.
    	if( (getBluetoothAutoConnectStatus()&1) == 0 ||
    		(getBluetoothStatus()&8) > 0 ||
    		(data.bluetoothStatus&4) > 0)
    	{
    		return false;
    	}

		// The status is set before the thread starts, so it is already in place when the thread
		// begins.
		setBluetoothStatus(2,false);

    	String address =SenaPrismData.getAddressFromPureAddress(data.bluetoothDevice.deviceBDAddress);
    	    	
		threadMaster =new ThreadMaster(address,call_again);
		threadMaster.start();

		return true;
    }
    
	public boolean stopBluetooth()
	{
		// Returns true if at least one thread was running and has been cancelled.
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
			// The call_again value handed to doMaster is zeroed before the thread is cancelled.
			threadMaster.m_call_again =0;
			threadMaster.cancel();
			threadMaster =null;

			stopped =true;
		}

		data.stopIndicatorCheck();
		return stopped;
	}	

	// Reports an input stream timeout to threadConnect unless cancelled before the timeout
	private class ThreadInputStreamCheck extends Thread
	{
		public ThreadInputStreamCheck()
		{
			// The default timeout is 5000 ms.
			this(5000);
		}
		
		public ThreadInputStreamCheck(int timeout)
		{
			super();
			
	    	m_timeout =timeout;
	    	cancelled =false;
		}
        
		public void run()
        {
            cancelled =false;

            try
        	{
        		sleep(m_timeout);

    			if(threadConnect !=null)
    			{
    				// Only the checker still stored in threadInputStreamCheck may report, so a
    				// checker replaced by a newer one stays silent.
    				if(equals(threadInputStreamCheck))
	            	{
	            		// The flag catches a cancel that arrives after sleep has already returned,
	            		// where the interrupt would come too late.
	            		if(cancelled ==false)
	            			threadConnect.setResult(1, true);
	            	}
    			}
        	}
            catch(Exception e)
        	{
            }

    		// The field is cleared only if it still points to this thread, so a newer checker
    		// started meanwhile is kept.
    		if(equals(threadInputStreamCheck))
    			threadInputStreamCheck =null;
        }
        
        /**
         * The interrupt wakes the sleep; the exception is swallowed and no timeout is reported.
         */
        public void cancel()
        {
    		cancelled =true;
            interrupt();
        }
        
        private int m_timeout;
        private boolean cancelled;
    }

	// Posts a title image refresh message (what = 8) to the handler once a second until cancelled
	public class ThreadSetCurrentPageTitleImages extends Thread
	{
		boolean cancelled =false;
		int count =0;

		public ThreadSetCurrentPageTitleImages()
		{
			cancelled =false;
			count =0;
		}

		public void run()
		{
			while(!cancelled)
			{
				// Pending refresh messages are dropped first so that at most one stays queued if
				// the handler falls behind.
				if(handler.hasMessages(8))
					handler.removeMessages(8);

				Message message =handler.obtainMessage();
				message.what =8;
				handler.sendMessage(message);

				try
				{
					sleep(1000L);
					continue;
				}
				catch(Exception e)
				{
				}
				// Reached only when the sleep is interrupted.
				break;
			}
		}

		/**
		 * Only sets the flag, so the loop ends after its current sleep of up to one second.
		 */
		public void cancel()
		{
			cancelled =true;
		}

		public void setCount(int count)
		{
			this.count =count;
		}

		public int getCount()
		{
			return count;
		}
	}

	//-----------------------------------------------------------------------	
	public void startBluetoothSetting()
	{
        Intent intent =new Intent("android.settings.BLUETOOTH_SETTINGS");
		
	    // The flag is set before the settings screen opens; its result comes back with request
	    // code 1001.
	    activityStarted =true;

		startActivityForResult(intent, 1001);
	}

	//-----------------------------------------------------------------------	
	public boolean actionEnabled()
	{
		boolean enabled = (data.progressBarStatus != 2);

		return enabled;
	}
	
	public boolean cameraOperating()
	{
		return data.operating;
	}
	
	public void setTitleImages(ImageView ivMain,ImageView ivSubno)
	{
		if(ivMain != null)
		{
			// Camera modes 0 to 5 each have an icon and any other value hides the main image.
			if(data.cameraMode ==0)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_video);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==1)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_single_shot);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==2)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_burst_shot);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==3)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_timelapse);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==4)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_play_back);
				ivMain.setVisibility(View.VISIBLE);
			}
			else if(data.cameraMode ==5)
			{
				ivMain.setImageResource(R.drawable.ic_camera_mode_setting);
				ivMain.setVisibility(View.VISIBLE);
			}
			else
			{
				ivMain.setVisibility(View.INVISIBLE);
			}					
		}

		if(ivSubno != null)
		{
			// Indicators 1 to 3 each have an icon and any other value shows none.
			if(data.indicatorCurrent ==1)
			{
				ivSubno.setImageResource(R.drawable.ic_indicator_high_temperature);
				ivSubno.setVisibility(View.VISIBLE);
			}
			else if(data.indicatorCurrent ==2)
			{
				ivSubno.setImageResource(R.drawable.ic_indicator_low_battery);
				ivSubno.setVisibility(View.VISIBLE);
			}
			else if(data.indicatorCurrent ==3)
			{
				ivSubno.setImageResource(R.drawable.ic_indicator_sd_card);
				ivSubno.setVisibility(View.VISIBLE);
			}
			else
			{
				// When both arguments are the same view, the camera mode image set above is left
				// visible instead of being hidden.
				if(ivMain ==null)
					ivSubno.setVisibility(View.INVISIBLE);
				else if(ivMain.equals(ivSubno) ==false)
					ivSubno.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setOperatingStatus(boolean hideProgressIfNotOperating)
	{
		// While status 2 is shown, a blocking progress bar is not replaced or hidden.
		if(actionEnabled() !=true)
			return;
			    	
		if(cameraOperating() ==true)
    	{
    		scrollViewGroup.allowScroll(showPrismOperation);
    		showProgressBar(1,getResources().getString(R.string.progress_bar_description_operating));
    	}
    	else if(hideProgressIfNotOperating)
    	{
    		hideProgressBar();
    	}
	}
	
	public void setCurrentPageTitleImages()
	{
		switch(mode)
		{
		case 2:
			{
				// With no blink thread running, the indicator stays hidden.
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(null,ivMyDeviceIndicator);
				else
					ivMyDeviceIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 3:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivPreviewIndicator,ivPreviewIndicator);
				else
					ivPreviewIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 5:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeVideoIndicator,ivCameraModeVideoIndicator);
				else
					ivCameraModeVideoIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 6:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeSingleShotIndicator,ivCameraModeSingleShotIndicator);
				else
					ivCameraModeSingleShotIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 7:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeBurstShotIndicator,ivCameraModeBurstShotIndicator);
				else
					ivCameraModeBurstShotIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 8:
			{
				if( (threadSetCurrentPageTitleImages !=null) && (threadSetCurrentPageTitleImages.getCount()%2) ==0)
					setTitleImages(ivCameraModeTimelapseIndicator,ivCameraModeTimelapseIndicator);
				else
					ivCameraModeTimelapseIndicator.setVisibility(View.INVISIBLE);
			}
			break;

		case 9:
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
				// The count rises once per tick. Parity drives the blinking: an even count shows
				// the images, an odd count hides them. The indicator advances on every second
				// tick, so each one gets one shown phase. Example: count 0 shows and becomes 1;
				// count 1 hides, becomes 2, and the indicator advances.
				threadSetCurrentPageTitleImages.setCount(threadSetCurrentPageTitleImages.getCount()+1);
				if( (threadSetCurrentPageTitleImages.getCount()%2) ==0)
				{
					data.setCurrentIndicatorWithNextOne();
				}
		}
	}

	public void setCurrentPage()
	{
		switch(mode)
		{
    	// Mode 4 has no page here, so nothing changes.
    	case 1:
    		setWarningPage();
    		break;

    	case 2:
    		setMyDevicePage();
    		break;

    	case 3:
    		setPreviewPage();
    		break;

    	case 5:
    		setCameraModeVideoPage();
    		break;

    	case 6:
    		setCameraModeSingleShotPage();
    		break;

    	case 7:
    		setCameraModeBurstShotPage();
    		break;

    	case 8:
    		setCameraModeTimelapsePage();
    		break;

    	case 9:
    		setSettingPage();
    		break;

    	case 10:
	        setQuickStartGuidePage();
    		break;
    		
    	case 11:
    		setManualPage();
    		break;
		}
	}

	public void setCurrentCameraModeTargetPage()
	{
			// Target 4 has no page of its own and, like any unknown value, falls back to reloading
			// the current page.
			switch(data.cameraModeTarget)
			{
			case 0:
				moveToCameraModeVideoPage();
				break;

			case 1:
				moveToCameraModeSingleShotPage();
				break;

			case 2:
				moveToCameraModeBurstShotPage();
				break;

			case 3:
				moveToCameraModeTimelapsePage();
				break;

			case 5:
				moveToSettingPage();
				break;

			default:
				setCurrentPage();
				break;
			}
	}

	public void setCurrentCameraModePage()
	{
			// Mode 4 has no page of its own and falls back to reloading the current page.
			switch(data.cameraMode)
			{
			case 0:
				moveToCameraModeVideoPage();
				break;

			case 1:
				moveToCameraModeSingleShotPage();
				break;

			case 2:
				moveToCameraModeBurstShotPage();
				break;

			case 3:
				moveToCameraModeTimelapsePage();
				break;

			case 5:
				moveToSettingPage();
				break;

			default:
				setCurrentPage();
				break;
			}
	}
	
	//=====================================================================	
}
