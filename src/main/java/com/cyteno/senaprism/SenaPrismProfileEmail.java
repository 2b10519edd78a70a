/*
 * Holds one profile email, its caseSent flag and its own list of saved devices. addDevice adds a
 * device only when its address is not already listed, and returns the position of the new or
 * existing entry.
 */
package com.cyteno.senaprism;

import java.util.ArrayList;

public class SenaPrismProfileEmail {
	final static String KEY_PROFILE_EMAIL_EMAIL = "KeyProfileEmailEmail";
	final static String KEY_PROFILE_EMAIL_CASE_SENT = "KeyProfileEmailCaseSent";

	String email = null;
	boolean caseSent = false;
	ArrayList<SenaPrismProfileDevice> devices = null;
	
	
	public SenaPrismProfileEmail() {
		devices = new ArrayList<SenaPrismProfileDevice>();
	}
	
	public int existInDevices(String _address) {
		for (int i = 0 ; i < devices.size(); i++) {
			if (devices.get(i).deviceBDAddress.equals(_address) == true) {
				return i;
			}
		}
		
		return -1;
	}
	
	public int addDevice(String _address, String _name) {
		int ret = existInDevices(_address);
		
		if (ret == -1) {
			SenaPrismProfileDevice device = new SenaPrismProfileDevice(_address, _name);
			
			devices.add(device);
			
			// New devices go at the end of the list, so their index is the last position.
			return devices.size() - 1;
		}
		
		return ret;
	}
}
