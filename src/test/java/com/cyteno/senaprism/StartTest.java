package com.cyteno.senaprism;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startWithNoCameraShowsWarningPageAndOfflineMenus() {
        MainActivity activity = new AppRunner().launch();

        assertEquals(View.VISIBLE, activity.llWarningPage.getVisibility());
        assertEquals(View.INVISIBLE, activity.rlProgressBar.getVisibility());
        assertEquals(3, activity.lvSlideMenuMenus.getAdapter().getCount());
        int[] types = new int[3];
        for (int i = 0; i < 3; i++)
            types[i] = activity.data.menus.get((Integer) activity.lvSlideMenuMenus.getAdapter().getItem(i)).type;
        assertEquals(SenaPrismMenu.SBDA_MENU_TYPE_MY_DEVICE, types[0]);
        assertEquals(SenaPrismMenu.SBDA_MENU_TYPE_QUICK_START_GUIDE, types[1]);
        assertEquals(SenaPrismMenu.SBDA_MENU_TYPE_MANUAL, types[2]);
    }
}
