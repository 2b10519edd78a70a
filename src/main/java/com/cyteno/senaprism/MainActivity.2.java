package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;
import java.io.File;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener{

	boolean activityStarted = false;
	
	// Data
	SenaPrismData data;
	int callSetTimeAutoCount;
	int mode;
	boolean settingTimeManualFolded = true;
	
	// UI
	ListView lvSlideMenuMenus;
	
	// for bluetooth
	ThreadMaster threadMaster;
	ThreadConnect threadConnect;
	ThreadInputStreamCheck threadInputStreamCheck;
	ThreadSetCurrentPageTitleImages threadSetCurrentPageTitleImages;
	
	// Receiver
	BroadcastReceiver broadcastReceiver = null;
	
	boolean connectingToBluetoothDevice = false;
	BluetoothAdapter bluetoothAdapter = null;
	
	ThreadDownload threadDownload;
	
	int downloadType; // 0:QSG, 1:Manual
	boolean downloadThenOpen;
	
	// for Preview
	byte[] previewImageData = null;
	int previewImageDataSize = 0;
	int previewImageDataRealSize = 0;
	
	// Error Message
	String errorMessage = null;
    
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
	
	boolean userLeaveHinted = false;
	
	public class ThreadSetCurrentPageTitleImages extends Thread {

		boolean cancelled = false;
		int count = 0;
		
		public ThreadSetCurrentPageTitleImages() {

			cancelled = false;
			count = 0;
		}
		
		public void run() {
			// Posts a title-image refresh about once a second until cancelled; an interrupt during
			// sleep also ends the loop.
			while (!cancelled) {
				// Drops any refresh still queued, so at most one is pending however slowly the UI
				// drains the queue.
				if (handler.hasMessages(HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES)) {
    				handler.removeMessages(HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES);
    			}
    			
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_SET_CURRENT_PAGE_TITLE_IMAGES;
				handler.sendMessage(msg);
				
				try {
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
		 * Only stored here; run() never reads count.
		 */
		public void setCount(int _count) {
			count = _count;
		}
		
		public int getCount() {
			return count;
		}
	}
	
	/**
	 * Created with the activity, so messages are handled on the main thread; worker threads post
	 * here instead of touching the UI directly.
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

			case HANDLER_DO_MASTER_AGAIN:
				
				int delay = 0;
				
				try {
					// obj is expected to be a decimal String; a missing, non-String or unparsable
					// value falls back to a delay of 0.
					delay = Integer.parseInt((String)_msg.obj);
				} catch (Exception e) {
					delay = 0;
				}
				
				doMaster(delay);
				
				break;
			
			case HANDLER_BLUETOOTH_STATUS_CHANGE:

				// Acts only when the Bluetooth status reads 0; any other status change is ignored
				// here.
				if (getBluetoothStatus() == 0) {
					int status = getBluetoothAutoConnectStatus();
					
					switch (status) {
					default:
						setBluetoothAutoConnectStatus(0, true);
						break;
					// Only status 1 tries another device; every other status, 4 included, resets
					// the auto-connect status to 0.
					case 1:
						connectToAnotherBluetoothDevice();
						break;
					case 4:
						setBluetoothAutoConnectStatus(0, true);
						break;
					}
				}
				
				break;
			
			case HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE:
				
				int status = getBluetoothAutoConnectStatus();
				
				switch (status) {
				case 0:
					Toast.makeText(MainActivity.this, getResources().getString(R.string.bluetooth_connection_lost), Toast.LENGTH_SHORT).show();
					
					if (mode != 1) {
						initializeAsDeviceNotSelected();
						moveToWarningPage();
					}
					
					hideProgressBar();
					
					break;
				case 2:
					initializeAsDeviceNotSelected();
					moveToWarningPage();
					
					hideProgressBar();
					
					break;
				// Resets the counter that the mode 2 refresh below increments.
				case 4:
					
					savePreferences();
					
					callSetTimeAutoCount = 0;
					moveToMyDevicePage(true);
					
					hideProgressBar();
					
					break;
				default:
					break;
				}
				
				break;
			
			case HANDLER_COMMAND_RESULT:
				
				// Without a connection thread there is no result to read, so only the progress bar
				// is cleared.
				if (threadConnect == null) {
					hideProgressBar();
					break;
				}
				
				int result = threadConnect.m_result;
				
				// 0 means the command succeeded, 1 means it failed, and any other value means it
				// is still running.
				if (result == 0) {
					
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					case 2:
						setPreviewPage();
						hideProgressBar();
						break;
						
				    case 8:
				    case 9:
				    case 10:
				    	
				    	if (mode == 0 || mode == 1) {
				    		setBluetoothAutoConnectStatus(4, true);
				    		data.setSlideMenuMenus();
    			    		
				    		((SenaPrismArrayAdapterSlideMenuMenus)(lvSlideMenuMenus.getAdapter())).notifyDataSetChanged();
				    		
    			    	} else {
    			    		setCurrentPage();
    			    		hideProgressBar();
    			    	}
    			    	
				    	break;

			        case 1:
		            	
		            	// settings left unchanged after any command but 6 count as a failed setting
		            	boolean same = data.compareSettingsWithBackup(false) == 0 ? true: false;
		            	
		            	// Taken only after the comparison above; backing up first would make every
		            	// result look unchanged.
		            	data.backupSettings();
		            	
		            	if (threadConnect.m_lastSettingCommand != 6 && same) {
		            		setCurrentPage();
		            		hideProgressBar();
		            		
		            		openSettingFailDialog();
		            		
		            	} else {
		            		setCurrentPage();
		            		hideProgressBar();
		            	}

		            	break;
		            	
		            case 11:
		            case 12:
		            	enableCameraModeOperationButtons();
		            	setCurrentCameraModeTargetPage();
		            	hideProgressBar();
		            	break;
		            	
		            case 13:
		            case 14:
		            	setCurrentPage();
		            	hideProgressBar();
		            	break;
					}
					
					// Clearing the status stops a later result message from handling the same step
					// again.
					if (threadConnect != null) {
						threadConnect.m_status = 0;
					}
					
				} else if (result == 1) {
					
					String tempErrorMessage;
					
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					case 2:
						Toast.makeText(MainActivity.this, getResources().getString(R.string.load_preview_failed), Toast.LENGTH_LONG).show();
						hideProgressBar();
						break;
					
					case 1:
					case 8:
					case 9:
					case 10:
						
						if (mode == 1 || mode == 0) {
							stopBluetooth();
	    					connectToAnotherBluetoothDevice();
	    				} else {
	    					// Outside modes 0 and 1 the failure rolls settings back to the backup
	    					// instead of reconnecting.
	    					data.restoreSettingsFromBackup();
	    					setSettingPage();
	        				hideProgressBar();
	    				}
						
						break;

					case 3:
			        case 4:
					case 5:
			        case 6:
			        	
			        	data.restoreSettingsFromBackup();
			        	
			        	setCurrentPage();
			        	Toast.makeText(MainActivity.this, getResources().getString(R.string.set_failed), Toast.LENGTH_LONG).show();
			        	hideProgressBar();
			        	break;
			        
			        case 13:
			        case 14:

			        	String prefix = getResources().getString(R.string.shot_camera_failed);
			        	
			        	// In modes 6 and 7 status 13 keeps the shot-failure text; in other modes
			        	// it reports a set failure.
			        	if (threadConnect.m_status == 13) {
			        		if (mode != 6 && mode != 7) {
			        			prefix = getResources().getString(R.string.set_camera_failed);
			        		}
			        	}
			        	
			        	tempErrorMessage = prefix;
			        	
			        	// The stored device error, when present, is appended in brackets after the
			        	// prefix.
			        	if (errorMessage != null && errorMessage.length() > 0) {
			        		tempErrorMessage += "(" + errorMessage + ")";
			        	}
			        	
			        	Toast.makeText(MainActivity.this, tempErrorMessage, Toast.LENGTH_LONG).show();
			        	
			        	setCurrentCameraModePage();
			            hideProgressBar();
			            
			        	break;

			        case 7:
			        	
			        	if (threadConnect.m_statusNext != 11 && threadConnect.m_statusNext != 12) {
			        		data.restoreSettingsFromBackup();
			        		
			        		setCurrentPage();
			        		Toast.makeText(MainActivity.this, getResources().getString(R.string.set_failed), Toast.LENGTH_LONG).show();
			        		hideProgressBar();
			        		break;
			        	}
			        	
			        	// otherwise handled as a failed camera mode change
					case 11:
					case 12:
			        	
			        	tempErrorMessage = getResources().getString(R.string.change_camera_mode_failed);
			        	
			        	if (errorMessage != null && errorMessage.length() > 0) {
			        		tempErrorMessage += "(" + errorMessage + ")";
			        	}
			        	
			        	Toast.makeText(MainActivity.this, tempErrorMessage, Toast.LENGTH_LONG).show();
			        	
			        	enableCameraModeOperationButtons();
			        	setCurrentCameraModePage();
			        	hideProgressBar();
			        	
			        	break;
			        	
				    default:
				    	hideProgressBar();
						break;
					}
					
					if (threadConnect != null) {
						threadConnect.m_status = 0;
	        		}
				} else {
					
					// command still in progress: describe the current step on the progress bar
					int statusCurrent = threadConnect.m_status;
					
					switch (statusCurrent) {
					case 2:
						showProgressBar(2, getResources().getString(R.string.progress_bar_description_loading_preview));
						break;
						
					case 3:
					case 4:
					case 5:
					case 6:
						showProgressBar(2, getResources().getString(R.string.progress_bar_description_setting));
						break;
						
					case 7:
						if (threadConnect.m_statusNext != 11 && threadConnect.m_statusNext != 12) {
							showProgressBar(2, getResources().getString(R.string.progress_bar_description_setting));
						} else {
							showProgressBar(2, getResources().getString(R.string.progress_bar_description_changing_camera_mode));
						}
						break;
						
					case 11:
					case 12:
						showProgressBar(2, getResources().getString(R.string.progress_bar_description_changing_camera_mode));
						break;
						
					case 13:
						if (mode != 6 && mode != 7) {
							showProgressBar(2, getResources().getString(R.string.progress_bar_description_set_camera));
						} else {
							showProgressBar(2, getResources().getString(R.string.progress_bar_description_shot_camera));
						}
						break;
						
					case 14:
						showProgressBar(2, getResources().getString(R.string.progress_bar_description_shot_camera));
						break;
						
					default:
						showProgressBar(2, getResources().getString(R.string.progress_bar_description_reading_data));
						break;
					}
				}
			
			break;
			
			case HANDLER_SETTING_CHANGED:
				setCurrentPage();
				
				((SenaPrismArrayAdapterSlideMenuMenus)(lvSlideMenuMenus.getAdapter())).notifyDataSetChanged();
				break;
			
			case HANDLER_CHANGE_CAMERA_MODE:
				
				changeCameraMode(data.cameraMode);
				break;
				
			case HANDLER_MOVE_TO_MY_DEVICE_PAGE:
				moveToMyDevicePage(false);
				break;
				
			case HANDLER_REFRESH_PROFILE_DIALOG_PAGE:
				
				if (mode == 1) {
					moveToWarningPage();
				} else if (mode == 2) {
					callSetTimeAutoCount++;
					moveToMyDevicePage(true);
				}
				
				break;
				
			case HANDLER_PROFILE_REGISTRATION_DIALOG:
				openProfileRegistrationDialog();
				break;
						
			case HANDLER_DOWNLOAD_SUCCEEDED:
			{
				String fileName;
				
				// Only type 0 is the QSG; every other value is treated as the manual.
				if (downloadType == 0) {
					fileName = getResources().getString(R.string.qsg_backup_file_name);
					data.prismQSGURLSaved = data.prismQSGURL;
				} else {
					fileName = getResources().getString(R.string.manual_backup_file_name);
					data.prismManualURLSaved = data.prismManualURL;
				}
				
				// The new file is complete, so the backup kept for rollback is no longer needed.
				deleteFileWithName(fileName, 2);
				
				savePreferences();
				
				// Read before initializeDownloadData so the open step below uses this download's
				// values whatever that call resets.
				boolean openAfterDownload = downloadThenOpen;
				int tempDownloadType = downloadType;
				
				initializeDownloadData();
				
				hideProgressBar();
				setCurrentPage();
				
				if (openAfterDownload) {
					showPDFFileExisting(tempDownloadType == 0 ? true : false);
				}
				
				break;
			}

			case HANDLER_DOWNLOAD_FAILED:
			case HANDLER_DOWNLOAD_CANCELLED:
			{
				String fileName, backupFileName;
				
				if (downloadType == 0) {
					fileName = getResources().getString(R.string.qsg_file_name);
					backupFileName = getResources().getString(R.string.qsg_backup_file_name);
				} else {
					fileName = getResources().getString(R.string.manual_file_name);
					backupFileName = getResources().getString(R.string.manual_backup_file_name);
				}
				
				// Removes the partial file and puts the backup back under the real name; if no
				// backup exists the file is just gone.
				deleteFileWithName(fileName, 2);
				renameFile(backupFileName, fileName, 2);
				
				boolean openAfterDownload = downloadThenOpen;
				int tempDownloadType = downloadType;
				
				initializeDownloadData();
				
				hideProgressBar();
				setCurrentPage();
				
				// A cancel rolls back silently; only a failure opens the warning dialog.
				if (_msg.what == HANDLER_DOWNLOAD_FAILED) {
					openProfileWarningDialog(getResources().getString(R.string.dialog_message_download_failed));
				}
				
				if (openAfterDownload) {
					showPDFFileExisting(tempDownloadType == 0 ? true : false);
				}
				
				break;
			}
				
			}
		}
	};
	
	/**
	 * Returns the text after the last '/', e.g. "a/b/c.pdf" gives "c.pdf"; null for null, empty,
	 * no slash, or a trailing slash.
	 */
	static String getFileNameFromURL(String URL) {
		if (URL == null || URL.length() < 1) {
			return null;
		}
		
		int finalDotIndex = URL.lastIndexOf('/');
		
		if (finalDotIndex == -1) {
			return null;
		}
		
		// A trailing slash would give an empty name, so null is returned instead.
		if (finalDotIndex == URL.length() - 1) {
			return null;	
		}
		
		return URL.substring(finalDotIndex + 1);
	}
	
	// mode 1: internal storage, otherwise: app external files directory
	public boolean existFileWithName(String fileName, int mode) {
		if (fileName == null || fileName.length() < 1) {
			return false;
		}
		
		File file = null;
		
		// Mode 1 resolves in internal storage; any other value uses the app external files
		// directory.
		if (mode == 1) {
			file = getFileStreamPath(fileName);
		} else {			
			file = new File(getExternalFilesDir(null), fileName);
		}
		
		if (file != null && file.exists()) {
			return true;
		}
		
		return false;
	}
	
	public void renameFile(String nameBefore, String nameAfter, int mode) {
		if (nameBefore == null || nameBefore.length() <= 0 || nameAfter == null || nameAfter.length() <= 0) {
			return;
		}
		
		File backupFile = null;
		File file = null;
		
		if (mode == 1) {
			backupFile = getFileStreamPath(nameBefore);
			file = getFileStreamPath(nameAfter);
		} else {
			backupFile = new File(getExternalFilesDir(null), nameBefore);
			file = new File(getExternalFilesDir(null), nameAfter);
		}
		
		// Renames only an existing regular file; the boolean from renameTo is not checked, so a
		// failed rename goes unnoticed.
		if (backupFile.isFile() && backupFile.exists()) {
			backupFile.renameTo(file);
		}
	}
	
	private void deleteFileWithName(String fileName, int mode) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		
		File file = null;
		
		if (mode == 1) {
			file = getFileStreamPath(fileName);
		} else {
			file = new File(getExternalFilesDir(null), fileName);
		}
		
		// Only regular files are deleted; directories and missing paths are left alone.
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}
	
	private boolean createBigFileFrom(String stringURL, String stringNewFileName, int downloadType, boolean showAfterDownload) {
		
    	if (stringURL == null || stringURL.length() < 1) {
    		return false;
    	}
    	
    	if (stringNewFileName == null || stringNewFileName.length() < 1) {
    		return false;
    	}
		
    	// Returns true once the download is requested, even when startThreadDownload ignores it
    	// because one is already running.
    	startThreadDownload(stringURL, stringNewFileName, downloadType, showAfterDownload);
    	
    	return true;
    }
	
	public void startThreadDownload(String stringURL, String stringNewFileName, int downloadType, boolean showAfterDownload) {
		// Only one download runs at a time; later requests are dropped until stopThreadDownload
		// clears the reference.
		if (threadDownload == null) {
			threadDownload = new ThreadDownload();
			threadDownload.setDownloadData(stringURL, stringNewFileName, downloadType, showAfterDownload);
			threadDownload.start();
		}
	}
	
	public void stopThreadDownload() {
		if (threadDownload != null) {
			// The reference is cleared right after cancelling so a new download can start before
			// the old thread has ended.
			threadDownload.cancel();
			threadDownload = null;
		}
	}
	
	public void triggerHandler(int what, String msg) {
		// Replaces any pending message of the same kind, so bursts collapse into one handling.
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
		
		Message tempMsg = handler.obtainMessage();
		tempMsg.what = what;
		
		// With a null msg, obj stays unset, so HANDLER_DO_MASTER_AGAIN then runs with a delay of
		// 0.
		if (msg != null) {
			tempMsg.obj = msg;
		}
		
		handler.sendMessage(tempMsg);
	}
	
	public void startThreadSetCurrentPageTitleImages() {		
		// A running refresh thread is reused; only its count is reset to 0.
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
			// Cancel only sets a flag, so the old thread may still post one more refresh before it
			// exits.
			threadSetCurrentPageTitleImages = null;
		}
	}
	
	public void sendMessageOfHideProgressBar() {
		// Callable from any thread; repeated hide requests collapse into one pending message.
		if (handler.hasMessages(HANDLER_HIDE_PROGRESS_BAR)) {
			handler.removeMessages(HANDLER_HIDE_PROGRESS_BAR);
		}
		
		Message tempMsg = handler.obtainMessage();
		tempMsg.what = HANDLER_HIDE_PROGRESS_BAR;
		handler.sendMessage(tempMsg);
	}
}
