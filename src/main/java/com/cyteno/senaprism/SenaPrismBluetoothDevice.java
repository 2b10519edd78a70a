/*
 * Holds a Bluetooth device's address and name. setDeviceBDAddress keeps the address upper case, so
 * equality, hashing and matching ignore case. The SBDA_DEVICE_BD_ADDRESS_NONE address marks an
 * empty record, as set by the default constructor and initialize. compareTo ranks this device
 * against obj1: first by which one matches obj2's address, then by names containing prism, then by
 * address order.
 */
package com.cyteno.senaprism;

public class SenaPrismBluetoothDevice {
	final static String SBDA_DEVICE_BD_ADDRESS_NONE = "000000000000";
	
	String deviceBDAddress;
	String deviceName;
	
	public SenaPrismBluetoothDevice() {
		initialize();
	}
	
	public SenaPrismBluetoothDevice(String deviceBDAddress, String deviceName) {
		setDeviceBDAddress(deviceBDAddress);
		this.deviceName = deviceName;
	}
	
	public void initialize() {
		setDeviceBDAddress(SBDA_DEVICE_BD_ADDRESS_NONE);
		deviceName = null;
	}
	
	public boolean isEmpty() {
		if (deviceBDAddress.equalsIgnoreCase(SBDA_DEVICE_BD_ADDRESS_NONE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The address is copied through the setter so that it is upper-cased.
	 */
	public void copyWith(SenaPrismBluetoothDevice device) {
		setDeviceBDAddress(device.deviceBDAddress);
		deviceName = device.deviceName;
	}
	
	// Orders by address match with obj2, then Prism devices first, then by address
	public int compareTo(SenaPrismBluetoothDevice obj1, SenaPrismBluetoothDevice obj2) {
		int isLastConnected1 = 0;
		
		if (obj2.deviceBDAddress.equalsIgnoreCase(deviceBDAddress) == true) {
			isLastConnected1 = -1;
		}

		int isLastConnected2 = 0;
		
		if (obj2.deviceBDAddress.equalsIgnoreCase(obj1.deviceBDAddress) == true) {
			isLastConnected2 = -1;
		}

		// Example: if obj2's address matches this device but not obj1, the result is -1 - 0 = -1,
		// so this device sorts before obj1.
		if (isLastConnected1 != isLastConnected2) {
			return isLastConnected1 - isLastConnected2;
		}
		
		int isPrism1 = 0;
		
		// Only these three spellings count, so "pRISM" does not mark a device. A device without
		// a name is no Prism device.
		if (deviceName != null && (deviceName.contains("prism") == true || deviceName.contains("Prism") == true || deviceName.contains("PRISM") == true)) {
			isPrism1 = -1;
		}

		int isPrism2 = 0;
		
		if (obj1.deviceName != null && (obj1.deviceName.contains("prism") == true || obj1.deviceName.contains("Prism") == true || obj1.deviceName.contains("PRISM") == true)) {
			isPrism2 = -1;
		}

		if (isPrism1 != isPrism2) {
			return isPrism1 - isPrism2;
		}

		// When both addresses were set through setDeviceBDAddress they are upper case, so this
		// plain compareTo orders them regardless of input case.
		return deviceBDAddress.compareTo(obj1.deviceBDAddress);
	}
	
	public void setDeviceBDAddress(String deviceBDAddress) {
		if (deviceBDAddress == null) {
			this.deviceBDAddress = null;
		} else {
			this.deviceBDAddress = deviceBDAddress.toUpperCase();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (deviceBDAddress.equalsIgnoreCase(((SenaPrismBluetoothDevice)o).deviceBDAddress) == false) {
			return false;
		}
		
		return true;
	}

	// Equal devices share an address, ignoring case, so they hash alike.
	@Override
	public int hashCode() {
		return deviceBDAddress == null ? 0 : deviceBDAddress.toUpperCase().hashCode();
	}
}
