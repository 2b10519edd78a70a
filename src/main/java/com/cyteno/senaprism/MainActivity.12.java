package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener
{
	Handler handler;

	BluetoothAdapter bluetoothAdapter;

	/**
	 * The well-known Bluetooth Serial Port Profile UUID, used for every RFCOMM connection made
	 * here.
	 */
	private static UUID m_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	boolean downloadThenOpen;
	int downloadType;

	ThreadMaster threadMaster;
	ThreadRegisterProfile threadRegisterProfile;
	ThreadDownload threadDownload;

	SenaPrismData data;

	public class ThreadConnect extends Thread
	{
		private BluetoothSocket m_socket;
		private InputStream m_input_stream;
		private OutputStream m_output_stream;

		public void cancel()
		{
			try
			{
				// Fields are nulled before anything is closed, so another thread sees no socket or
				// stream while they close; streams close before the socket.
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

	public class ThreadSetCurrentPageTitleImages extends Thread
	{
		boolean cancelled;
		int count;

		public ThreadSetCurrentPageTitleImages()
		{
			cancelled = false;
			count = 0;
		}

		public void run()
		{
			while (!cancelled)
			{
				// Any pending 8 is removed first, so at most one stays queued, one per second,
				// until cancel() or an interrupt.
				if (handler.hasMessages(8))
					handler.removeMessages(8);

				Message msg = handler.obtainMessage();
				msg.what = 8;
				handler.sendMessage(msg);

				try
				{
					sleep(1000);
				}
				catch (Exception e)
				{
					break;
				}
			}
		}

		public void cancel()
		{
			cancelled = true;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		public int getCount()
		{
			return count;
		}
	}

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
			setBluetoothStatus( 2, false);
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
			// cancel() on another thread can null m_socket even after connect() returns, so it is
			// checked again here.
			if( m_socket == null)
				closeMaster();
			else
				startThreadConnect( m_socket);
		}

		public void closeMaster()
		{
			threadMaster = null;
			// Each failed attempt posts message 1 with the remaining count as text. A count of 2
			// posts "1", then "0", and the third failure sets status 0.
			if( m_call_again > 0)
			{
				--m_call_again;
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "" + m_call_again;
				handler.sendMessage( msg);
			}
			else
				setBluetoothStatus( 0, true);
		}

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
			if (data.profile.emailIndex > -1)
			{
				String strUrl = null;
				String strEmail = null;

				// index -1 stands for the e-mail itself, the others for its devices
				int i = -1;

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

								if (responseBuffer.toString().contains(getResources().getString(R.string.url_profile_confirm)))
								{
									if (handler.hasMessages(11))
										handler.removeMessages(11);

									Message msg = handler.obtainMessage();
									msg.what = 11;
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

							// caseSent is set only on result 0, so an unconfirmed or failed e-mail
							// is sent again on the next run.
							if (returnRegister == 0)
							{
								if (i == -1)
									data.profile.emails.get( data.profile.emailIndex).caseSent = true;
								else
									data.profile.emails.get( data.profile.emailIndex).devices.get(i).caseSent = true;
							}
							closeConnection();

							// The sleep lets cancel()'s interrupt throw here, which the catch
							// turns into leaving the loop.
							sleep(100);

							if (cancelled)
								break;
						}

						// Reached only when no break or exception occurred. The loop runs from -1
						// to devices.size() - 1, and the size is read again on every pass.
						++i;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						break;
					}
				}
				closeConnection();
			}
			// The shared reference is cleared only if it still points to this thread, so a newer
			// thread started in the meantime is kept.
			if( this.equals( threadRegisterProfile))
				threadRegisterProfile = null;
		}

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
			// Runs on every call, so one run can post the refresh more than once, through cancel()
			// and at the end of run().
			sendMessageOfRefreshProfileDialogPage();
		}

		public void cancel()
		{
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}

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
		 * This writes the outer downloadType and downloadThenOpen, so it must run before start()
		 * and affects any reader of those fields.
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
			// This local array hides the outer data field inside run().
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
				// Asking for identity keeps the connection from decompressing, so the bytes saved
				// are exactly the bytes sent.
				m_httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
				m_httpUrlConnection.connect();

				m_inputStream = m_httpUrlConnection.getInputStream();
				m_bufferedInputStream = new BufferedInputStream( m_inputStream);

				receivedFile = new File(getExternalFilesDir(null), downloadFile);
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
					// The pause after each 1024-byte chunk gives cancel()'s interrupt a point to
					// end the loop.
					sleep(1);
				}
			}
			catch(Exception e)
			{
				failed = true;
			}
			// Closing the buffered output stream flushes its last bytes to the file before 12 is
			// posted.
			closeConnection();
			// Cancelled is tested before failed because cancel() closes the streams under the read
			// loop, which throws and also sets failed; a cancel must still report 14 and not 13.
			if( cancelled)
			{
				if (receivedFile != null && receivedFile.exists())
					receivedFile.delete();
				triggerHandler( 14, null);
			}
			else if( failed)
			{
				if (receivedFile != null && receivedFile.exists())
					receivedFile.delete();
				triggerHandler( 13, null);
			}
			else
				triggerHandler( 12, null);
			if( this.equals( threadDownload))
				threadDownload = null;
		}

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

		public void cancel()
		{
			cancelled = true;
			closeConnection();
			interrupt();
		}
	}
}
