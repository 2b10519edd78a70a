/*
 * Keeps a user profile: a nickname, a list of email entries, and emailIndex, the position of the
 * current email in that list, or -1 when none is chosen. addEmail selects an email and adds it
 * first if it is new. When the selection changes, it copies the previous email's devices into the
 * new one through mergeDevicesFrom, skipping addresses already there.
 */
package com.cyteno.senaprism;

import java.util.ArrayList;

public class SenaPrismProfile {
	final static String KEY_PROFILE_EMAIL_INDEX = "KeyProfileEmailIndex";
	final static String KEY_PROFILE_NICKNAME = "KeyProfileNickname";

	int emailIndex = -1;
	String nickname = null;
	ArrayList<SenaPrismProfileEmail> emails = null;
	
	
	public SenaPrismProfile() {
		emails = new ArrayList<SenaPrismProfileEmail>();
	}
	
	/**
	 * The address match here is case-sensitive, unlike in SenaPrismBluetoothDevice.
	 */
	public static int existInDevices(ArrayList<SenaPrismProfileDevice> _devices, String _address) {
		for (int i = 0 ; i < _devices.size(); i++) {
			if (_devices.get(i).deviceBDAddress.equals(_address) == true) {
				return i;
			}
		}
		
		return -1;
	}
	
	// return what the previous emailIndex
	public int addEmail(String _email) {
		int oldEmailIndex = emailIndex;
		
		int ret = existInEmails(_email);
		
		if (ret == -1) {
			SenaPrismProfileEmail email = new SenaPrismProfileEmail();
			email.email = _email;
			
			emails.add(email);
			
			emailIndex = emails.size() - 1;
		} else {
			emailIndex = ret;
		}
		
		// Example: with emails [a, b] and emailIndex 0, addEmail(b) sets the index to 1, merges
		// a's devices into b's list and returns 0.
		if (oldEmailIndex != emailIndex) {
			mergeDevicesFrom(oldEmailIndex);
		}
		
		return oldEmailIndex;
	}
	
	public int existInEmails(String _email) {
		for (int i = 0; i < emails.size(); i++) {
			if (emails.get(i).email.equals(_email) == true) {
				return i;
			}
		}
		
		return -1;
	}
	
	public void mergeDevicesFrom(int oldEmailIndex) {
		if (oldEmailIndex == -1) {
			return;
		}
		
		for (int i = 0; i < emails.get(oldEmailIndex).devices.size(); i++) {
			int ret = SenaPrismProfile.existInDevices(emails.get(emailIndex).devices, emails.get(oldEmailIndex).devices.get(i).deviceBDAddress);
			
			if (ret == -1) {
				SenaPrismProfileDevice device = new SenaPrismProfileDevice();
				
				device.deviceBDAddress = emails.get(oldEmailIndex).devices.get(i).deviceBDAddress;
				device.deviceName = emails.get(oldEmailIndex).devices.get(i).deviceName;
				
				emails.get(emailIndex).devices.add(device);
			}
		}
	}
}
