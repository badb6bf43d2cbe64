/*
 * Robolectric tests of the guide screen. They cover the consent dialog shown at start, what
 * agreeing and refusing write to the "first_loading" preferences, the enter button that tracks
 * notification permission, and the buttons that leave the screen. Each test builds guideActivity
 * with setup(), which runs create, start and resume. The dialog is reached through
 * ShadowDialog.getLatestDialog(), and started intents are read from the activity's shadow instead
 * of being launched.
 */
package com.example.jtt_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences firstLoading = app.getSharedPreferences("first_loading", Context.MODE_PRIVATE);

    @Test
    public void agreeingStoresTodayAndClosesTheConsentDialog() {
        Robolectric.buildActivity(guideActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog can't be dismissed by back or an outside touch, so only its two buttons end
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        // LinkMovementMethod is what makes the links in the privacy text tappable.
        assertTrue(((TextView) dialog.findViewById(R.id.text_private)).getMovementMethod() instanceof LinkMovementMethod);

        dialog.findViewById(R.id.agree).performClick();

        assertFalse(dialog.isShowing());
        // The start date is stored in BASIC_ISO_DATE form: eight digits, year then month then day,
        // with no separators.
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), firstLoading.getString("begin_date", null));
        // the_first is read with a default of true, so false here proves that agreeing wrote it.
        assertFalse(firstLoading.getBoolean("the_first", true));
    }

    @Test
    public void disagreeingFinishesAndAsksAgainNextLaunch() {
        guideActivity guide = Robolectric.buildActivity(guideActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();

        assertTrue(guide.isFinishing());
        // Refusing writes nothing, so the following launch shows the consent dialog again.
        assertTrue(firstLoading.getAll().isEmpty());
        Robolectric.buildActivity(guideActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void enterButtonFollowsNotificationPermissionOnEachResume() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the onResume run by setup must disable entry. Turning them on
        // and calling pause().resume() checks that the state is worked out again on each resume,
        // not only at create.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<guideActivity> controller = Robolectric.buildActivity(guideActivity.class).setup();
        Button startUse = controller.get().findViewById(R.id.start_use);
        ImageView icon = controller.get().findViewById(R.id.right_error);
        assertFalse(startUse.isEnabled());
        assertEquals("请开启对应权限", startUse.getText().toString());
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.error, shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().resume();

        assertTrue(startUse.isEnabled());
        assertEquals("立即进入", startUse.getText().toString());
        assertEquals(R.drawable.right, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void permissionButtonsOpenNotificationAndPhoneSettings() {
        guideActivity guide = Robolectric.buildActivity(guideActivity.class).setup().get();

        // The expected intent matches the API 26+ branch of NotificationsUtils.openPush.
        guide.findViewById(R.id.xuanfuchuang_btn).performClick();
        Intent notificationSettings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        assertEquals(app.getPackageName(), notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        guide.findViewById(R.id.ziqidon_btn).performClick();
        // Only the SettingPhone component is checked here; that screen's own redirect is checked
        // in MainActivityTest.
        assertEquals(SettingPhone.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterStartsMainAndFinishesTheGuide() {
        guideActivity guide = Robolectric.buildActivity(guideActivity.class).setup().get();
        // Agreeing closes the modal dialog before the enter button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();

        guide.findViewById(R.id.start_use).performClick();

        // getNextStartedActivity hands back started intents in order and removes each one, so this
        // reads the MainActivity intent.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
