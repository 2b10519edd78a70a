package com.cyteno.senaprism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.cyteno.senaprism.stubs.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    WebService webService;
    AppRunner app = new AppRunner();

    @Before
    public void startService() throws Exception {
        webService = new WebService().start();
    }

    @After
    public void stopService() {
        app.finish();
        webService.stop();
    }

    /** Types the address into the first start's profile dialog and submits it. */
    static AlertDialog submit(AlertDialog dialog, String email) {
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);
        return dialog;
    }

    /** The profile dialog that the first start opens. */
    static AlertDialog profileDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && "Profile".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return (AlertDialog) dialog;
        throw new AssertionError("no profile dialog");
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void profileAddressChecksRegistersAndAsksForConfirmation() {
        MainActivity activity = app.launch();
        AlertDialog profile = profileDialog();

        submit(profile, "");
        assertTrue(profile.isShowing());

        submit(profile, "rider@example");
        assertTrue(profile.isShowing());
        assertEquals("Please enter a valid e-mail address.", message(profile));
        assertEquals(0, activity.data.profile.emails.size());

        submit(profile, "rider@example.com");
        AppRunner.waitUntil("the registration dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != profile);
        assertEquals("rider@example.com", activity.data.profile.emails.get(activity.data.profile.emailIndex).email);
        assertEquals("Please confirm your e-mail address through the e-mail we have just sent you.",
                message(ShadowAlertDialog.getLatestAlertDialog()));
        AppRunner.waitUntil("the address marked as sent", () -> activity.data.profile.emails.get(0).caseSent);
    }

    @Test
    public void registeringAnAddressAgainOpensNoDialog() {
        MainActivity first = app.launch();
        submit(profileDialog(), "rider@example.com");
        AppRunner.waitUntil("the first registration", () -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Please confirm"));
        app.finish();
        first.getSharedPreferences("PRISM", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowDialog.reset();

        app = new AppRunner();
        MainActivity second = app.launch();
        submit(profileDialog(), "rider@example.com");
        AppRunner.waitUntil("the second registration", () -> second.data.profile.emails.get(0).caseSent);
        AppRunner.settle(300);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(message((AlertDialog) dialog).startsWith("Please confirm"));
    }

    @Test
    public void offlineProfileRowWarnsOfTheNetwork() {
        MainActivity activity = app.launch();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        activity.tvSettingProfile.performClick();
        AppRunner.settle(100);
        assertEquals("No Internet connection. Please connect to the Internet and try again.",
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
