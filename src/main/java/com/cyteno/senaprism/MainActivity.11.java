package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener
{
	SenaPrismData data;
	int mode;
	boolean showPrismOperation;
	byte[] previewImageData;
	/**
	 * previewImageDataSize is the capacity of previewImageData; previewImageDataRealSize counts
	 * how many of its bytes hold received image data.
	 */
	int previewImageDataSize;
	int previewImageDataRealSize;
	String errorMessage;
	ThreadConnect threadConnect;
	ThreadInputStreamCheck threadInputStreamCheck;
	Handler handler;
	
	/**
	 * Sends one command at a time over the socket and reads the replies. m_status names the
	 * outstanding command and picks how each reply is parsed. Outcomes go to the handler as
	 * message 4, with the value in m_result.
	 */
	public class ThreadConnect extends Thread
	{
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
		
		public static final int RESULT_INITIAL = -1;
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_FAIL = 1;

		private BluetoothSocket m_socket = null;
		private InputStream m_input_stream = null;
		private OutputStream m_output_stream = null;
		
		private ArrayList<String> m_str_commands = new ArrayList<String>();
		
		public int m_status;
		public int m_lastSettingCommand = 0;
		/**
		 * Command sent once the move to the top menu is acknowledged.
		 */
		public int m_statusNext = 0;
		public int m_result;
		
		public void run()
		{
			setBluetoothStatus(8, false);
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

					// Any received data counts as a reply, so the pending timeout is cancelled
					// before parsing.
					if (threadInputStreamCheck != null)
					{
						threadInputStreamCheck.cancel();
						threadInputStreamCheck = null;
					}
					
					// ISO-8859-1 maps each byte to exactly one char, so string lengths and indices
					// match byte counts in buffer. The image trimming and the fixed substring
					// offsets rely on this.
					str_read = new String(buffer, 0, len, "ISO-8859-1");
					
					switch (m_status)
					{
						case STATUS_INIT_REQ:
							// Replies are NUL-separated parts, each a digit followed by the
							// message text. Each read is parsed on its own, so a message split
							// across two reads is seen as two parts.
							String[] result_array_INIT_REQ = str_read.split("\0");
							
							for (int i = 0; i < result_array_INIT_REQ.length; i++)
							{
								// An empty part ends the loop; any parts after it in this read are
								// ignored.
								if (result_array_INIT_REQ[i].length() < 1)
								{
									break;
								}

								// A part without the leading digit fails the whole command and
								// stops the loop.
								if (result_array_INIT_REQ[i].charAt(0) < '0' || result_array_INIT_REQ[i].charAt(0) > '9')
								{
									setResult(ThreadConnect.RESULT_FAIL, true);
									break;
								}

								String str_remove_first = result_array_INIT_REQ[i].substring(1);

								if (str_remove_first.startsWith("OK"))
								{
									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_RECORDING\t"))
								{
									// 22 is the length of "CAM_SETTING_RECORDING\t", so only the
									// values remain.
									data.setRecordingSettings(str_remove_first.substring(22));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_BLUETOOTH\t"))
								{
									// 22 is the length of "CAM_SETTING_BLUETOOTH\t".
									data.setBluetoothSettings(str_remove_first.substring(22));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_DEVICE\t"))
								{
									// 19 is the length of "CAM_SETTING_DEVICE\t".
									data.setDeviceSettings(str_remove_first.substring(19));

									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
								}
								else if (str_remove_first.startsWith("CAM_SETTING_DATE\t"))
								{
									// In modes 0 and 1 the date reply continues the init sequence
									// with mode, recording and version reads (statuses 8, 9, 10);
									// in other modes the date ends it with success.
									if (mode == 0 ||
										mode == 1)
									{
										// 17 is the length of "CAM_SETTING_DATE\t".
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
							String str_image = str_read.substring(1);

							if (buffer[0] >= 48 || buffer[0] <= 57)
							{
								if (str_image.startsWith("OK"))
								{
									setResult(ThreadConnect.RESULT_INITIAL, false);

									threadInputStreamCheck = new ThreadInputStreamCheck();
									threadInputStreamCheck.start();
									break;
								}
								// A reply that starts with the completion text carries no image
								// bytes and ends the transfer.
								if (str_image.startsWith("CAM_IMAGE_TX_COMPLETE\0"))
								{
									setResult(RESULT_SUCCESS, true);
									break;
								}
							}

							// The completion text plus its NUL is 22 bytes; with the digit before
							// it, 23 bytes come off. A 500-byte read ending in it stores 477 image
							// bytes.
							if (str_image.endsWith("CAM_IMAGE_TX_COMPLETE\0"))
							{
								// leave the completion message and the digit before it out of the image data
								len -= 22;
								len--;
							}

							// Growth is a single 5120-byte step; that always fits because one read
							// brings at most 1024 bytes.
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

							if (str_image.endsWith("CAM_IMAGE_TX_COMPLETE\0"))
							{
								setResult(RESULT_SUCCESS, true);
								break;
							}

							// Posts RESULT_INITIAL so the handler learns a chunk arrived while the
							// transfer goes on.
							setResult(ThreadConnect.RESULT_INITIAL, true);

							threadInputStreamCheck = new ThreadInputStreamCheck();
							threadInputStreamCheck.start();
							break;
						}
						case STATUS_PAPP_CAM_MODE_READ:
						case STATUS_PAPP_CAM_RECORDING_READ:
						case STATUS_PAPP_CAM_VERSION_READ:
							// These replies are matched without stripping a leading digit, unlike
							// the other statuses.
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

										// Each read step starts the next, so success is only
										// posted once the version arrives.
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
			
										setResult(RESULT_SUCCESS, true);
										
										// The connected device's address is stored only after the
										// full read chain succeeds.
										data.lastConnectedBluetoothDevice.deviceBDAddress = SenaPrismData.getPureAddress(m_socket.getRemoteDevice().getAddress());
										continue;
									}
								}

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

								// A setting is confirmed with success, then a fresh init request
								// re-reads all settings from the camera.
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
									setResult(ThreadConnect.RESULT_INITIAL, false);

									// Once the camera is at the top menu, the command queued in
									// m_statusNext is sent.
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
									if (data.cameraMode == 2)
									{
										// In camera mode 2 this blocks the reader for 600 ms
										// before success is posted; no replies are read meanwhile.
										Thread.sleep(600);
									}
										
									setResult(RESULT_SUCCESS, true);
								}
								else if (str_remove_first.startsWith("ERROR"))
								{
									// Only an "ERROR\t" reply carries a message; a bare "ERROR"
									// leaves errorMessage null, as write() cleared it.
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
									
									// Target 5 counts as reached when the camera reports mode 0;
									// any other target must equal the reported mode.
									if (data.cameraModeTarget == 5)
									{
										if (data.cameraMode == 0)
										{
											setResult(RESULT_SUCCESS, true);
										}
										else
										{
											// Until then the same step is sent again, one mode
											// change per reply.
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
									// Here a part without the digit is skipped instead of failing;
									// nothing in this branch sets a result.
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
				// Any exception from reading or parsing ends the thread: streams and socket are
				// closed and threadConnect is cleared. A failure while closing skips the remaining
				// steps.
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
					setBluetoothStatus(0, true);
				}
				catch (Exception e1)
				{
				}
				
				return;
			}
		}
		
		/**
		 * Handles unsolicited camera messages. Returns true when the prefix is recognised, even
		 * when nothing changes, and false otherwise.
		 */
		public boolean treatCameraMessage(String message)
		{
			if (message.startsWith("BT_HELLO_IND\t"))
			{
				// 13 is the length of "BT_HELLO_IND\t".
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
				// 16 is the length of "MODE_CHANGE_IND\t".
				data.setModeChange(message.substring(16));
				
				// The page chosen depends on both the camera mode and the screen mode; with
				// showPrismOperation off only a settings refresh is sent.
				if (showPrismOperation)
				{
					if (data.cameraMode == 5)
					{
						if (mode == 9 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
						{
							sendMessageOfMoveToMyDevicePage();
						}
						else
						{
							sendMessageOfSettingChanged();
						}
					}
					else if (data.cameraMode == 4)
					{
						sendMessageOfMoveToMyDevicePage();
					}
					else if (mode == 2 || mode == 9 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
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
			
			// Unlike the same replies during init, these unsolicited settings are also backed up.
			if (message.startsWith("CAM_SETTING_RECORDING\t"))
			{
				data.setRecordingSettings(message.substring(22));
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
		
		public void writeData(String command)
		{
			try
			{
				// Passing command.length() as the byte count holds only because ISO-8859-1 encodes
				// each char as one byte.
				m_output_stream.write(command.getBytes("ISO-8859-1"), 0, command.length());
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * The message carries no value; m_result alone holds the outcome, so a later reader sees
		 * the latest value. Pending finish messages are removed first so only one is queued.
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
		
		public void write(int status)
		{
			// The old watchdog is dropped before the status changes, so its timeout cannot fail
			// the new command.
			if (threadInputStreamCheck != null)
			{
				threadInputStreamCheck.cancel();
				threadInputStreamCheck = null;
			}
			
			m_status = status;
			
			setResult(ThreadConnect.RESULT_INITIAL, true);
			
			m_str_commands.clear();

			// errorMessage is cleared per command so an earlier error is not reported for a new
			// one.
			errorMessage = null;
			
			try
			{
				switch (status)
				{
					case ThreadConnect.STATUS_INIT_REQ:
						m_str_commands.add("BT_SETTING_INIT_REQ");
						break;
					case ThreadConnect.STATUS_IMAGE_RX_REQ:
						// Restarts the image at offset 0 while keeping the allocated buffer.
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
					// The timeout starts before the write, so a write that blocks still counts
					// against the 5000 ms.
					threadInputStreamCheck = new ThreadInputStreamCheck(ThreadInputStreamCheck.CHECK_TIMEOUT);
					threadInputStreamCheck.start();

					m_output_stream.write(m_str_commands.get(0).getBytes("ISO-8859-1"), 0, m_str_commands.get(0).length());

					m_str_commands.remove(0);
				}
				else
				{
					// A status with no command text fails at once.
					setResult(ThreadConnect.RESULT_FAIL, true);
				}
			}
			catch (Exception e)
			{
				setResult(ThreadConnect.RESULT_FAIL, true);
			}
		}
	}
	
	// Reports a failed command if no reply arrives before the timeout ends.
	private class ThreadInputStreamCheck extends Thread
	{		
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
				
				// Only the watchdog still stored in threadInputStreamCheck may report failure, and
				// only if it was not cancelled. One replaced by a newer command or by arriving
				// data stays silent even after its sleep ran out.
				if (threadConnect != null && equals(threadInputStreamCheck) && !cancelled)
				{
					threadConnect.setResult(ThreadConnect.RESULT_FAIL, true);
				}
			}
			catch(Exception e)
			{
			}
			
			// Clears the shared field only while it still refers to this thread, so a newer
			// watchdog started meanwhile is kept.
			if (equals(threadInputStreamCheck))
			{
				threadInputStreamCheck = null;
			}			
		}
		
		public void cancel()
		{
			// The flag is set before interrupting so a watchdog whose sleep has already ended
			// still sees the cancel at its check.
			cancelled = true;
			interrupt();
		}
	}
}
