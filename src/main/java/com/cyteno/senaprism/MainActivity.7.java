package com.cyteno.senaprism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener, SenaPrismScrollViewGroup.EndScrollListener
{
	SenaPrismData data;
	ThreadConnect threadConnect;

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

		// Fields are filled before the mode is applied; the initial mode comes from the stored
		// timeSetAuto flag.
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

		// The positive listener is set in onShow instead, so a failed check can return without the
		// dialog closing on its own.
		builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);

		final AlertDialog alert = builder.create();

		btAuto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between auto and manual mode without saving; nothing is stored until OK.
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
						// Auto mode saves and syncs straight away; the manual fields are neither
						// read nor validated.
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
							// Only the two-digit year 08..37 is accepted; any parse failure or
							// out-of-range value shares this catch, selects the field's text and
							// shows the error.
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
						// From here year is the full year, which the leap-year rule below and the
						// packing both expect.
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

						// A non-zero comparison sends the new settings to the device; zero only
						// refreshes the current page.
						if (data.compareSettingsWithBackup(true)!=0)
						{
							threadConnect.m_statusNext = 6;
							threadConnect.write(7);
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

	public void updateDataTimesWithCurrentTime()
	{
		Calendar calendar = Calendar.getInstance();
		// All four fields get the same value, so current and backup start out equal.
		data.timeSet = (calendar.get(Calendar.YEAR)-2000)*100000000L + (calendar.get(Calendar.MONTH)+1)*1000000 + calendar.get(Calendar.DATE)*10000 + calendar.get(Calendar.HOUR_OF_DAY)*100 + calendar.get(Calendar.MINUTE);
		data.timeSetCurrent = data.timeSet;
		data.timeSetBackup = data.timeSet;
		data.timeSetCurrentBackup = data.timeSetCurrent;
	}

	public void setTimeWithCurrentTime()
	{
		// A difference of exactly one, with timeSetCurrent one ahead of timeSet, counts as
		// matching, so neither case rewrites the device time.
		if (data.timeSetCurrent!=data.timeSet && data.timeSetCurrent-1!=data.timeSet)
		{
			Calendar calendar = Calendar.getInstance();
			// Same YYMMDDhhmm packing as the manual path; Calendar.MONTH is zero-based, hence the
			// +1.
			data.timeSet = (calendar.get(Calendar.YEAR)-2000)*100000000L + (calendar.get(Calendar.MONTH)+1)*1000000 + calendar.get(Calendar.DATE)*10000 + calendar.get(Calendar.HOUR_OF_DAY)*100 + calendar.get(Calendar.MINUTE);
			threadConnect.m_statusNext = 6;
			threadConnect.write(7);
		}
		else
		{
			setCurrentPage();
		}
	}

	public void openProfileDialog()
	{
		final EditText etEdit = new EditText(this);

		etEdit.setHint(getResources().getString(R.string.email_hint));
		etEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etEdit.setMaxLines(1);
		etEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(getResources().getString(R.string.setting_item_profile));
		// The network warning is added to the message only if there is no connection when the
		// dialog opens.
		if (networkConnected()==true) builder.setMessage(getResources().getString(R.string.dialog_message_profile_info));
		else builder.setMessage(getResources().getString(R.string.dialog_message_profile_info) + "\n" + getResources().getString(R.string.dialog_message_profile_network_warning));
		builder.setView(etEdit);

		builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel still refreshes the profile page.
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
						// Writes the trimmed text back so the field shows exactly what is checked.
						etEdit.setText(email);

						if (networkConnected()==false)
						{
							alert.setMessage(getResources().getString(R.string.dialog_message_profile_network_warning));
						}
						else
						{
							// An empty email keeps the dialog open with the field focused and
							// selected.
							if (email==null || email.length()<1)
							{
								etEdit.setSelection(0, etEdit.getText().toString().length());
								etEdit.requestFocus();
							}
							else
							{
								// Resubmitting the currently selected email closes the dialog
								// without a network check.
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

									// Up to two attempts, each with a 2 s connect and 2 s read
									// timeout; result stays -1 on any exception or non-numeric
									// reply.
									for (int retry=0; retry<2; retry++)
									{
										result = -1;
										try
										{
											url = getResources().getString(R.string.url_profile_check_email) + "?email=" + URLEncoder.encode(email, "UTF-8");

											urlConn = new URL(url).openConnection();
											urlConn.setConnectTimeout(2000);
											urlConn.setReadTimeout(2000);

											is = urlConn.getInputStream();
											StringBuffer output = new StringBuffer();
											byte[] bytes = new byte[128];
											int nRead = 0;
											while ((nRead=is.read(bytes))!=-1) output.append(new String(bytes, 0, nRead));

											// The whole response body must be a bare integer;
											// anything else leaves result at -1 and triggers the
											// retry.
											result = Integer.parseInt(output.toString());
										}
										catch (Exception e)
										{
										}

										// Stream and connection are released after every attempt,
										// so a retry always opens a new connection.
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
										if (urlConn!=null)
										{
											((HttpURLConnection) urlConn).disconnect();
											urlConn = null;
										}

										if (result>=0) break;
									}

									// Both attempts failed: the warning is shown and the dialog
									// stays open.
									if (result<0)
									{
										alert.setMessage(getResources().getString(R.string.dialog_message_profile_network_warning));
									}
									else
									{
										// Any positive reply keeps the dialog open with the email
										// warning; only zero adds the email.
										if (result>0)
										{
											etEdit.setSelection(0, etEdit.getText().toString().length());
											etEdit.requestFocus();

											alert.setMessage(getResources().getString(R.string.dialog_message_profile_email_warning));
										}
										else
										{
											int selecetdEmailIndex = data.profile.addEmail(email);
											data.addProfileDevice();

											// registerProfile runs only when addEmail returns an
											// index other than the current selection.
											if (selecetdEmailIndex!=data.profile.emailIndex) registerProfile();

											alert.dismiss();
										}
									}
								}
							}
						}
					}
				});

				// Prefills the selected email, or leaves the field empty when none is selected,
				// with all text selected for quick replacement.
				String email = "";
				if (data.profile.emailIndex != -1) email = data.profile.emails.get(data.profile.emailIndex).email;
				etEdit.setText(email);
				etEdit.setSelection(0, etEdit.getText().toString().length());
				etEdit.requestFocus();
			}
		});

		alert.show();
	}
}
