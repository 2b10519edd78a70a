/*
 * Records one device saved under a profile email: its address, its name and a caseSent flag, which
 * starts false unless the three-argument constructor sets it. The KEY_ strings name those fields.
 */
package com.cyteno.senaprism;

public class SenaPrismProfileDevice {
	final static String KEY_PROFILE_DEVICE_BD_ADDRESS = "KeyProfileDeviceBDAddress";
	final static String KEY_PROFILE_DEVICE_NAME = "KeyProfileDeviceName";
	final static String	KEY_PROFILE_DEVICE_CASE_SENT	= "KeyProfileDeviceCaseSent";

	String deviceBDAddress;
	String deviceName;
	boolean caseSent;
	
	public SenaPrismProfileDevice() {
		initialize();
	}
	
	public SenaPrismProfileDevice(String deviceBDAddress, String deviceName) {
		// Addresses are stored as given, not upper-cased, so lookups through existInDevices must
		// match case.
		this.deviceBDAddress = deviceBDAddress;
		this.deviceName = deviceName;
		caseSent = false;
	}
	
	public SenaPrismProfileDevice(String deviceBDAddress, String deviceName, boolean caseSent) {
		this.deviceBDAddress = deviceBDAddress;
		this.deviceName = deviceName;
		this.caseSent = caseSent;
	}
	
	public void initialize() {
		deviceBDAddress = null;
		deviceName = null;
		caseSent = false;
	}
}
