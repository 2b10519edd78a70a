package com.cyteno.senaprism;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity implements SenaPrismScrollViewGroup.BeginScrollListener,
        SenaPrismScrollViewGroup.EndScrollListener {

    // slide menu related parameters.
    static float SBDA_SLIDE_MENU_DURATION = 250;
    static float SBDA_SLIDE_MENU_RATIO = 0.75f;
    private FrameLayout.LayoutParams slideMenuLayoutPrams;
    private int mainWidth;
    private int slideMenuWidth;
    private float slidePosition;
    private float currentSlidePosition;

    // Data saved
    SenaPrismData data;

    // mode representing operation in progress.
    int mode;

    boolean showPrismOperation;

    // handler message code.
    // 2:bluetooth status change
    // 3:Automatic bluetooth activation status change

    Handler handler;

    boolean networkWarningDisplayed;
    boolean newQSGWarningDisplayed;
    boolean newManualWarningDisplayed;

    boolean connectivityActionReceived;
    boolean showProfileDialog;
    int callSetTimeAutoCount;

    // download state.
    int downloadType;
    boolean downloadThenOpen;

    boolean isSlideMenuExpanded;
    ListView lvSlideMenuMenus;

    ListView lvSlideMenuDevices;
    RelativeLayout rlIntroPage;

    SenaPrismScrollViewGroup scrollViewGroup;
    private LinearLayout llMain;
    private LinearLayout llSlideMenu;
    private FrameLayout flMain;
    private DisplayMetrics metrics;

    /**
     * Removing a pending message with the same code first keeps at most one queued, so rapid calls
     * collapse into a single handling. The other sendMessageOf methods follow the same rule.
     */
    public void sendMessageOfSettingChanged()
    {
        if(handler.hasMessages(5)){
            handler.removeMessages(5);
        }
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    public void sendMessageOfMoveToMyDevicePage()
    {
        if(handler.hasMessages(6)){
            handler.removeMessages(6);
        }
        Message msg = handler.obtainMessage();
        msg.what = 6;
        handler.sendMessage(msg);
    }

    public void sendMessageOfChangeCameraMode()
    {
        if(handler.hasMessages(7)){
            handler.removeMessages(7);
        }
        Message msg = handler.obtainMessage();
        msg.what = 7;
        handler.sendMessage(msg);
    }

    public void sendMessageOfRefreshProfileDialogPage()
    {
        if(handler.hasMessages(10)){
            handler.removeMessages(10);
        }
        Message msg = handler.obtainMessage();
        msg.what = 10;
        handler.sendMessage(msg);
    }

    BluetoothAdapter bluetoothAdapter;
    boolean connectingToBluetoothDevice;

    public void setBluetoothAutoConnectStatus(int status, boolean sendMessage)
    {
        // Old changes only on a real change, so it holds the previous distinct value. The message
        // is still sent when the status is unchanged.
        if (status != data.bluetoothAutoConnectStatus)
        {
            data.bluetoothAutoConnectStatusOld = data.bluetoothAutoConnectStatus;
            data.bluetoothAutoConnectStatus = status;
        }

        if (sendMessage)
        {
            if(handler.hasMessages(3))
                handler.removeMessages(3);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
    public void setBluetoothStatus(int bluetoothStatus, boolean sendMessage)
    {
        // Same rule as the auto-connect status: Old keeps the previous distinct value, and the
        // message does not depend on a change.
        if (bluetoothStatus != data.bluetoothStatus)
        {
            data.bluetoothStatusOld = data.bluetoothStatus;
            data.bluetoothStatus = bluetoothStatus;
        }

        if (sendMessage)
        {
            if(handler.hasMessages(2))
                handler.removeMessages(2);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }
    public int getBluetoothAutoConnectStatus()
    {
        return data.bluetoothAutoConnectStatus;
    }

    public int getBluetoothStatus()
    {
        return data.bluetoothStatus;
    }

    /**
     * Status 2 is sent here only when no attempt could start. Once doMaster has been tried,
     * failure is reported through connectToAnotherBluetoothDevice.
     */
    public void tryToConnectToBluetoothDevice()
    {
        Resources res = getResources();
        showProgressBar(2, res.getString(R.string.progress_bar_description_connecting_device));

        initializeAsDeviceNotSelected();

        if (connectToBluetoothDevice(true))
        {
            return;
        }

        // auto connection failed
        setBluetoothAutoConnectStatus(2, true);
    }

    /**
     * Tries each entry after the selected one in list order until doMaster succeeds. The recursion
     * depth is at most the list size, and status 2 is set once the list is exhausted.
     */
    public void connectToAnotherBluetoothDevice()
    {
        // connect to another bluetooth device.
        if (data.connectedDeviceIndexSelected < data.connectedDevices.size() -1)
        {
            // adjust the connected device index.
            ++data.connectedDeviceIndexSelected;

            // update bluetooth device name and BD address
            data.bluetoothDevice.deviceName = data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceName;
            data.bluetoothDevice.setDeviceBDAddress(data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceBDAddress);

            if (doMaster(0))
            {
                // connected to another Bluetooth device.
                return;
            }

            connectToAnotherBluetoothDevice();
            return;
        }

        // auto connection failed
        setBluetoothAutoConnectStatus(2, true);
    }
    public boolean connectToBluetoothDevice(boolean bAutoConnection)
    {
        // check Bluetooth support
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null)
            {
                // this device does not support Bluetooth.
                return false;
            }
        }

        // check whether Bluetooth is turned on or not.
        if (bluetoothAdapter.isEnabled() == false)
        {
            return false;
        }

        // check whether Bluetooth device has been connecting.
        if (connectingToBluetoothDevice == true)
        {
            return false;
        }

        // While this flag is set, later calls return false before touching the device list.
        connectingToBluetoothDevice = true;

        // change Automatic bluetooth activation status.
        setBluetoothAutoConnectStatus(1, false);

        // Status 1 is set without a message; the outcome is reported later by this method's
        // callers.
        if (bAutoConnection)
        {
            // search all bonded devices.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices.size() > 0)
            {
                // put connected device list.
                for (BluetoothDevice device : devices)
                {
                    SenaPrismBluetoothDevice bluetoothDevice =
                            new SenaPrismBluetoothDevice();
                    bluetoothDevice.deviceName = device.getName();
                    bluetoothDevice.setDeviceBDAddress(SenaPrismData.getPureAddress(device.getAddress()));

                    // locate in proper position of connected device list.
                    int i;
                    // The insert position is found before the prefix filter, so filtered devices
                    // still cost a scan but never enter the list. Each device goes before the
                    // first entry that compares greater against the last connected device.
                    for (i = 0; i < data.connectedDevices.size(); ++i)
                    {
                        if (data.connectedDevices.get(i).compareTo(bluetoothDevice, data.lastConnectedBluetoothDevice) > 0)
                            break;
                    }

                    // skip if not sbda device.
                    if (bluetoothDevice.deviceBDAddress.startsWith("000195") == false)
                        continue;

                    // add the connected device.
                    data.connectedDevices.add(i, bluetoothDevice);
                }
            }
        } else
        {
            // check whether a last connected device exists.
            if (data.lastConnectedBluetoothDevice.isEmpty() == false)
            {
                SenaPrismBluetoothDevice bDevice = new SenaPrismBluetoothDevice();
                bDevice.copyWith(data.lastConnectedBluetoothDevice);

                // search all bonded devices.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                // Only the last connected device is considered, and only if it is still bonded
                // under the same address.
                for (BluetoothDevice device : devices)
                {
                    // comparing BD-address.
                    if (bDevice.deviceBDAddress.equalsIgnoreCase(
                            SenaPrismData.getPureAddress(device.getAddress())) == false)
                        continue;
                    // skip if not sbda device.
                    if (bDevice.deviceBDAddress.startsWith("000195") == false)
                        continue;

                    // add the connected device.
                    data.connectedDevices.add(bDevice);
                    break;
                }
            }
        }

        // Reached with no bonded devices, with an empty last device, or with every device filtered
        // out.
        if (data.connectedDevices.size() <= 0)
        {
            // no connected devices.
            return false;
        }

        // connect to Bluetooth device.
        data.connectedDeviceIndexSelected = 0;
        data.bluetoothDevice.deviceName = data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceName;
        data.bluetoothDevice.setDeviceBDAddress(data.connectedDevices.get(data.connectedDeviceIndexSelected).deviceBDAddress);

        if (doMaster(0))
        {
            return true;
        }

        // Returns true even when doMaster failed, because connectToAnotherBluetoothDevice reports
        // its own failure by setting status 2.
        connectToAnotherBluetoothDevice();

        return true;
    }
	public boolean networkConnected()
	{
        try
        {
			ConnectivityManager connectivityManager
				= (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

            // A device lacking one of these network types, or any other exception, counts as not
            // connected.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ||
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
			{
				return true;
			}
		} catch (Exception e)
        {
		}
		return false;
	}
    public void initializeDownloadData()
    {
        downloadType = 0;
        downloadThenOpen = false;
    }
    public void initialize()
    {
        mode = 0;
        setShowPrismOperation(false);
        networkWarningDisplayed = false;
        newQSGWarningDisplayed = false;
        newManualWarningDisplayed = false;
        connectivityActionReceived = false;
        showProfileDialog = true;
        callSetTimeAutoCount = 0;

        initializeDownloadData();
    }

    /**
     * Scrolling is allowed only while the prism operation is shown and the camera is not
     * operating. The null check lets this run before scrollViewGroup exists.
     */
    public void setShowPrismOperation(boolean showPrism)
    {
        showPrismOperation = showPrism;
        if(scrollViewGroup!=null)
        {
            if(showPrismOperation)
            {
                if(cameraOperating())
                    scrollViewGroup.allowScroll(false);
                else
                    scrollViewGroup.allowScroll(true);
            }
            else
            {
                scrollViewGroup.allowScroll(false);
            }
        }
    }

    /**
     * Unlike setShowPrismOperation, this requires scrollViewGroup to be set. An expanded menu
     * always blocks scrolling.
     */
    private void setSlideMenuExpanded(boolean isExpanded){
        isSlideMenuExpanded = isExpanded;
        if(showPrismOperation){
            if(isExpanded) {
                scrollViewGroup.allowScroll(false);
            } else {
                if(cameraOperating())
                    scrollViewGroup.allowScroll(false);
                else
                    scrollViewGroup.allowScroll(true);
            }
        }
        else
        {
            scrollViewGroup.allowScroll(false);
        }
    }

    private void initSlideMenu(){

        isSlideMenuExpanded = false;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mainWidth = metrics.widthPixels;
        // The menu takes 75% of the screen width, e.g. 810 px on a 1080 px wide display.
        slideMenuWidth = (int) (metrics.widthPixels * SBDA_SLIDE_MENU_RATIO);

        slidePosition = 0.0f;
        currentSlidePosition = 0.0f;

        llSlideMenu = (LinearLayout)findViewById(R.id.ll_slide_menu);

        slideMenuLayoutPrams = (FrameLayout.LayoutParams)llSlideMenu.getLayoutParams();
        slideMenuLayoutPrams.width = slideMenuWidth;
        llSlideMenu.setLayoutParams(slideMenuLayoutPrams);

        lvSlideMenuMenus = (ListView)findViewById(R.id.lv_slide_menu_menus);

        lvSlideMenuDevices = (ListView)findViewById(R.id.lv_slide_menu_devices);

        llMain = (LinearLayout)findViewById(R.id.ll_main);
        llMain.setOnTouchListener(new View.OnTouchListener(){

            float downX;
            float currentX;
            float devX;
            boolean downChecked = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Events are consumed even when sliding is disabled, so they never reach other
                // handlers.
                if(!actionEnabled())
                    return true;

                if(showPrismOperation == false)
                {
                    return true;
                }

                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scrollViewGroup.setSlidingChecked();

                        currentX = event.getX();
                        devX = currentX - downX;

                        // Slide positions run from 0 (closed) to SBDA_SLIDE_MENU_RATIO (fully
                        // open), and devX is added as a fraction of the menu width.
                        currentSlidePosition = currentSlidePosition + devX / slideMenuWidth;

                        if(currentSlidePosition < 0){
                            currentSlidePosition = 0;
                        } else if(currentSlidePosition > SBDA_SLIDE_MENU_RATIO){
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                        }

                        // snap open or closed depending on how far the menu was dragged.
                        if(currentSlidePosition >= SBDA_SLIDE_MENU_RATIO * 0.5f){
                            new OpenAnimation(llMain, slideMenuWidth, 0, mainWidth, 1, slidePosition, 1,
                                    SBDA_SLIDE_MENU_RATIO, 0, 0.0f, 0, 0.0f);
                            slidePosition = SBDA_SLIDE_MENU_RATIO;
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                            setSlideMenuExpanded(true);
                        } else {
                            // The close duration scales with how open the menu was: 250 * 0.375 /
                            // 0.75 = 125 from half open, and the full 250 from fully open.
                            new CloseAnimation(llMain, slideMenuWidth,
                                    (int)(SBDA_SLIDE_MENU_DURATION * slidePosition / SBDA_SLIDE_MENU_RATIO), 1,
                                    slidePosition, 1, 0.0f, 0, 0.0f, 0, 0.0f);
                            slidePosition = 0;
                            currentSlidePosition = 0;
                            setSlideMenuExpanded(false);
                        }

                        downChecked = false;

                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        currentX = downX;
                        downChecked = true;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move with no preceding down becomes the starting point instead of
                        // sliding.
                        if(!downChecked){
                            downX = event.getX();
                            currentX = downX;
                            downChecked = true;
                            break;
                        }

                        currentX = event.getX();
                        devX = currentX - downX;

                        // Moves of less than one pixel are ignored.
                        if(devX < 1 && devX > -1){
                            break;
                        }

                        currentSlidePosition = currentSlidePosition + devX / slideMenuWidth;

                        if(currentSlidePosition < 0){
                            currentSlidePosition = 0;
                        } else if(currentSlidePosition > SBDA_SLIDE_MENU_RATIO){
                            currentSlidePosition = SBDA_SLIDE_MENU_RATIO;
                        }
                        // Maps the position to pixels: 0.375 with an 810 px menu gives 405.
                        new OpenAnimation(llMain, (int)(slideMenuWidth*currentSlidePosition/SBDA_SLIDE_MENU_RATIO), 0,
                                mainWidth, 1, slidePosition, 1, currentSlidePosition, 0, 0.0f, 0, 0.0f);
                        slidePosition = currentSlidePosition;

                        break;
                }

                return true;
            }

        });

        flMain = (FrameLayout)findViewById(R.id.fl_main);
        rlIntroPage = (RelativeLayout)findViewById(R.id.rl_intro);
    }

    /**
     * fileCheckout holds the stored date at 0, the local asset date at 1 and the remote date at 2.
     * The return value is only that of the last readXML call, which already weighs both dates
     * against index 0.
     */
    public int readXMLs(int[] fileCheckout) {
        final String LANGUAGE_ENGLISH = "en";
        String language = getResources().getConfiguration().locale.getLanguage();

        boolean bLanguageEnglish = language == null || language.equals(LANGUAGE_ENGLISH);
        // the fallback to English for the local file does not affect the remote file.
        boolean bLocalEnglish = bLanguageEnglish;

        int latest = 0;

        if (bLanguageEnglish == false) {
            latest = readXML(1, fileCheckout, language);

            // A zero date at index 1 means the localized asset gave no date, so the English asset
            // is read next.
            if (fileCheckout[1] == 0) {
                bLocalEnglish = true;
            }
        }

        if (bLocalEnglish) {
            latest = readXML(1, fileCheckout, null);
        }

        if (bLanguageEnglish == false) {
            latest = readXML(2, fileCheckout, language);

            if (fileCheckout[2] == 0) {
                bLanguageEnglish = true;
            }
        }

        if (bLanguageEnglish) {
            latest = readXML(2, fileCheckout, null);
        }

        return latest;
    }

    /**
     * Returns the index of the file holding the latest data (1 for the local asset, 2 for the
     * remote file), or 0 when fileCheckout[0] stays newest. fileCheckout[file] receives the date
     * found in the root tag.
     */
    public int readXML(int file, int[] fileCheckout, String language)
    {
        int latest = fileCheckout[0];

        String fileName;
        if (language != null)
            fileName = String.format(getResources().getString(R.string.xml_file_name_language), language);
        else {
            // A null language reads the default file name and is compared with data.language as
            // "en".
            language = "en";
            fileName = getResources().getString(R.string.xml_file_name);
        }

        InputStream is = null;
        // index of the file holding the latest data.
        int result = 0;

        switch (file)
        {
            case 1:
                try {
                    // Presets the result to the remote file when its date, from an earlier read,
                    // already beats fileCheckout[0]. With {5, 0, 7}, latest becomes 7 and result
                    // 2, and a same-language local file dated 6 then leaves result at 2.
                    if (latest < fileCheckout[2]) {
                        latest = fileCheckout[2];
                        result = 2;
                    }
                    else
                        result = 0;

                    is = getResources().getAssets().open(fileName);
                }catch(Exception e)
                {
                    // A failure to open the asset returns the preset result instead of throwing.
                    return result;
                }
                break;

            case 2:
                try{
                    if (latest < fileCheckout[1]) {
                        latest = fileCheckout[1];
                        result = 1;
                    }
                    else
                    {
                        result = 0;
                    }

                    // When offline, the remote file is not fetched and the preset result stands.
                    if(networkConnected() == false)
                    {
                        return result;
                    }

                    String urlTemp = getResources().getString(R.string.xml_file_uri) + fileName;
                    java.net.URL url = new URL(urlTemp);
                    is = url.openStream();
                }catch(Exception e) {
                    return result;
                }
                break;

            default:
                return 0;
        }

        XmlPullParser parser;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(is, null);

            boolean foundData = false;
            int eventType = parser.getEventType();


            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagName = null;
                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equals(getResources().getString(R.string.xml_tag_sbda_prism)))
                        {
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                if(parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_sbda_prism_date)))
                                {
                                    fileCheckout[file] = Integer.parseInt(parser.getAttributeValue(i));
                                }
                            }

                            // The file wins when its language differs from the stored one or its
                            // date is newer than latest; otherwise parsing stops right after this
                            // tag, so the device and menu tags of a file that is not newer never
                            // overwrite stored data.
                            if (language.equals(data.language) == false || latest < fileCheckout[file])
                            {
                                latest = fileCheckout[file];
                                data.language = language;
                                result = file;
                            }
                            else
                            {
                                foundData = true;
                            }
                        }
                        else if (tagName.equals(getResources().getString(R.string.xml_tag_device)))
                        {
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                if(parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_latest_version)))
                                {
                                    data.setVersionLatest(parser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                        else if (tagName.equals(getResources().getString(R.string.xml_tag_device_menu)))
                        {
                            int deviceMenu = -1;
                            for(int i = 0; i<parser.getAttributeCount();++i)
                            {
                                // deviceMenu is set only by the id attribute, so url and size
                                // attributes are routed by an id that came earlier in the same
                                // tag. An unrecognized id stops reading the rest of that tag's
                                // attributes.
                                if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_id)))
                                {
                                    if (parser.getAttributeValue(i).equals(getResources().getString(R.string.xml_tag_device_menu_id_quick_start_guide)))
                                    {
                                        deviceMenu = 0;
                                    }
                                    else if (parser.getAttributeValue(i).equals(getResources().getString(R.string.xml_tag_device_menu_id_manual)))
                                    {
                                        deviceMenu = 1;
                                    }
                                    else
                                        break;
                                }
                                else if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_basic_url)))
                                {
                                    if (deviceMenu == 0)
                                        data.prismQSGURL = parser.getAttributeValue(i);
                                    else
                                        data.prismManualURL = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals(getResources().getString(R.string.xml_tag_device_menu_size)))
                                {
                                    if (deviceMenu == 0)
                                        data.prismQSGURLSize = parser.getAttributeValue(i);
                                    else
                                        data.prismManualURLSize = parser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:

                        break;
                }
                // Set only when this file is not newer; it ends the loop before any further tags
                // are read.
                if (foundData)
                {
                    break;
                }

                eventType = parser.next();
            }

            if (is != null)
                is.close();
        } catch (Exception e) {
        }

        // Any parse or read exception also ends here, with the result reached so far.
        return result;
    }

    /**
     * URLs are restored from the saved copies, while sizes are reset to null rather than restored.
     */
    public void setURLData(){
        data.prismQSGURL = data.prismQSGURLSaved;
        data.prismQSGURLSize = null;
        data.prismManualURL = data.prismManualURLSaved;
        data.prismManualURLSize = null;
    }
    
}
