/*
 * Describes one slide menu entry: an id string, full and short names, an icon resource, a type,
 * and whether the entry needs a Bluetooth connection. The KEY_ constants name each of those
 * fields, and the SBDA_MENU_ID_ strings give each menu's id.
 */
package com.cyteno.senaprism;

public class SenaPrismMenu {
	final static String SBDA_MENU_ID_MY_DEVICE = "myDevice";
	final static String	SBDA_MENU_ID_CAMERA_MODE_VIDEO = "modeVideo";
	final static String	SBDA_MENU_ID_CAMERA_MODE_SINGLE_SHOT = "modeSingleShot";
	final static String	SBDA_MENU_ID_CAMERA_MODE_BURST_SHOT	= "modeBurstShot";
	final static String SBDA_MENU_ID_CAMERA_MODE_TIMELAPSE = "modeTimelapse";
	final static String SBDA_MENU_ID_CAMERA_MODE_SETTING = "modeSetting";
	final static String SBDA_MENU_ID_QUICK_START_GUIDE = "quickStartGuide";
	final static String SBDA_MENU_ID_MANUAL = "manual";

	final static String KEY_MENU_ID = "KeyMenuID";
	final static String KEY_MENU_NAME = "KeyMenuName";
	final static String KEY_MENU_SHORT_NAME = "KeyMenuShortName";

	final static String KEY_MENU_ICON_ID = "KeyMenuIconID";
	final static String KEY_MENU_TYPE = "KeyMenuType";

	final static String KEY_MENU_NEED_BLUETOOTH_CONNECTION = "KeyMenuNeedBluetoothConnection";
	final static int SBDA_MENU_NEED_BLUETOOTH_CONNECTION_FALSE	= 0;
	final static int SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE = 1;

	final static int SBDA_MENU_TYPE_NONE = 0;
	final static int SBDA_MENU_TYPE_MY_DEVICE = 1;
	/**
	 * Camera mode types run from 2 through 6 in a row, and the menu adapter treats every type in
	 * that range as a camera mode, so any new camera mode type must stay inside it.
	 */
	final static int SBDA_MENU_TYPE_CAMERA_MODE_VIDEO = 2;
	final static int SBDA_MENU_TYPE_CAMERA_MODE_SINGLE_SHOT	= 3;
	final static int SBDA_MENU_TYPE_CAMERA_MODE_BURST_SHOT = 4;
	final static int SBDA_MENU_TYPE_CAMERA_MODE_TIMELAPSE = 5;
	final static int SBDA_MENU_TYPE_CAMERA_MODE_SETTING	= 6;
	final static int SBDA_MENU_TYPE_QUICK_START_GUIDE = 7;
	final static int SBDA_MENU_TYPE_MANUAL = 8;

	String id;
	String name;
	String shortName;
	int iconID;
	int type;
	int needBluetoothConnection;
	
	public SenaPrismMenu() {
		initialize();
	}
	
	/**
	 * initialize resets every field, so an object can be reused; new entries default to needing a
	 * Bluetooth connection.
	 */
	public void initialize() {
		id = null;
		name = null;
		shortName = null;
		iconID = 0;
		type = SBDA_MENU_TYPE_NONE;
		needBluetoothConnection = SBDA_MENU_NEED_BLUETOOTH_CONNECTION_TRUE;
	}
}
