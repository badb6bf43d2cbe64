/*
 * Robolectric tests of the main countdown screen and what is reachable from it: day counts from
 * stored begin and end dates, the ongoing notification with its name, photo and custom text, the
 * drawer's menu items and dialogs, and the timer services started on resume. Before each test the
 * consent state is written with a begin date nine days back, and MainActivity's static fields are
 * reset. Tests read the notification posted with id 1 and inflate its RemoteViews to check what it
 * shows. Some of the app's work runs off the main thread, so tests poll with short sleeps and idle
 * the main looper.
 */
package com.example.jtt_demo;

import static android.app.Activity.RESULT_OK;
import static java.time.temporal.ChronoUnit.DAYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same NotificationManager the app posts to; its shadow records posted notifications by
     * id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final LocalDate today = LocalDate.now();

    @Before
    public void freshProcessAfterConsent() {
        // Writes the state the guide leaves after consent: the_first false, and begin_date in the
        // guide's dash-free form, set nine days before today.
        prefs("first_loading").edit().putBoolean("the_first", false)
                .putString("begin_date", today.minusDays(9).toString().replace("-", "")).commit();
        // The app keeps these in static fields, which outlive one test here as they outlive an activity.
        MainActivity.show_text = "";
        MainActivity.show_flag = false;
        MainActivity.flag_lock = true;
        MainActivity.user_name_static = "";
        MainActivity.static_bitmap = null;
    }

    @Test
    public void mainSendsBackToGuideWithoutConsentOrNotifications() {
        // MainActivity sends the user back in two cases: notifications disabled with consent
        // stored, then notifications enabled with consent cleared.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertBackToGuide();
        shadowOf(notifications).setNotificationsEnabled(true);
        // Clearing first_loading removes both the_first and begin_date, as on a fresh install.
        prefs("first_loading").edit().clear().commit();
        assertBackToGuide();
    }

    @Test
    public void dayCountsFollowBeginAndEndDates() {
        // The end date is six months ahead on the 10th. It is kept as three strings with the month
        // zero-padded, so month 3 is stored as "03".
        LocalDate end = today.plusMonths(6).withDayOfMonth(10);
        prefs("end_day").edit().putString("end_date_year", String.valueOf(end.getYear()))
                .putString("end_date_month", String.format("%02d", end.getMonthValue()))
                .putString("end_date_day", "10").commit();
        MainActivity main = start();

        assertEquals(today.toString(), text(main, R.id.now_day));
        assertEquals(end.toString(), text(main, R.id.end_day));
        // The begin date is 9 days back and the count includes both ends: 9 + 1 = 10.
        assertEquals("10", text(main, R.id.sum_day));
        // Days left also count both today and the end day: an end date 3 days after today gives 4.
        assertEquals(String.valueOf(DAYS.between(today, end) + 1), text(main, R.id.daojishi));
        // Progress is the number of days, counted inclusively, from the same day one year before
        // the end date up to today.
        assertEquals(DAYS.between(end.minusYears(1), today) + 1, ((ProgressBar) main.findViewById(R.id.progress_bar_h)).getProgress());
    }

    @Test
    public void countdownNotificationCountsToTheDefaultEndDateWithTheDaysSentence() throws Exception {
        // Refresh threads are counted before the activity exists, so threads left by earlier tests
        // don't count against this one.
        int refreshThreads = refreshThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The test expects the day of the month in UTC+8 to index text_list. The loop waits up to
        // 100 × 10 ms for position to reach that day, then idling runs what was posted to the main
        // thread.
        int day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 100 && main.position != day; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Id 1 carries the countdown. Its channel is "ny_high" until switch_suoping is turned off,
        // as the custom-text test shows.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("ny_high", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // With no end_day preferences stored, the screen falls back to a fixed default end date,
        // and the title counts down to it.
        assertEquals("2021-12-25", text(main, R.id.end_day));
        View shown = notificationView();
        // The title is a prefix, the inclusive days left and a suffix; with no user name, nothing
        // comes before the prefix.
        assertEquals("考研倒计时:" + (DAYS.between(today, LocalDate.of(2021, 12, 25)) + 1) + "天", text(shown, R.id.not_title));
        // The content line is the daily sentence at today's position in text_list.
        assertEquals(main.text_list.get(day), text(shown, R.id.not_content));
        // now_time shows hours and minutes as two digits each.
        assertTrue(text(shown, R.id.now_time).matches("\\d\\d:\\d\\d"));

        // Destroying the activity must stop its refresh thread; the loop waits up to 2 s for the
        // count to fall back to where it was.
        controller.pause().stop().destroy();
        for (int i = 0; i < 200 && refreshThreads() > refreshThreads; i++) {
            Thread.sleep(10);
        }
        assertEquals(refreshThreads, refreshThreads());
    }

    @Test
    public void userNameTitlesNotificationAndDrawerAndComesBackNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EditText name = main.findViewById(R.id.yhm_text);
        // The name header sits in the NavigationView's first header view, not in the activity
        // layout.
        TextView header = ((NavigationView) main.findViewById(R.id.nav)).getHeaderView(0).findViewById(R.id.user_name);

        // Each text change updates the notification and the header at once, without waiting for
        // the periodic refresh.
        name.setText("Ann");
        assertTrue(text(notificationView(), R.id.not_title).startsWith("Ann 考研倒计时:"));
        // A non-empty name is followed by a space in both places. An empty name drops it from the
        // title and puts the placeholder back in the header.
        assertEquals("Ann ", header.getText().toString());
        name.setText("");
        assertTrue(text(notificationView(), R.id.not_title).startsWith("考研倒计时:"));
        assertEquals("用户名", header.getText().toString());

        name.setText("Bob");
        // The last typed name is saved, and the next MainActivity fills it into the field.
        controller.pause().stop().destroy();
        assertEquals("Bob", text(start(), R.id.yhm_text));
    }

    @Test
    public void pickedPhotoShowsInNotificationAndComesBackNextStart() throws Exception {
        MainActivity main = start();
        // Tapping the photo first asks for WRITE_EXTERNAL_STORAGE. The test grants it and feeds
        // back request code 101 to get on to the picker.
        main.findViewById(R.id.user_photo).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker is started for a result, so receiveResult can deliver the chosen image to
        // that same request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 7 × 5 PNG is delivered as a file URI; its width of 7 identifies it in each view it
        // reaches.
        shadowOf(main).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(photoFile(7, 5))));
        // Idling runs the work the activity posted to the main thread after loading the image.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, photoWidth(main.findViewById(R.id.user_photo)));
        assertEquals(7, photoWidth(notificationView().findViewById(R.id.img_icon)));
        // The photo is saved under "photo" through ObjectSaveUtils without blocking this call, so
        // the test polls for up to 2 s before starting a new activity.
        for (int i = 0; i < 200 && ObjectSaveUtils.getObject(app, "photo") == null; i++) {
            Thread.sleep(10);
        }
        // A new MainActivity reads the saved photo back; the loop sleeps and idles until it is
        // shown.
        ImageView restored = start().findViewById(R.id.user_photo);
        for (int i = 0; i < 200 && photoWidth(restored) != 7; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, photoWidth(restored));
    }

    @Test
    public void photoPickReadsFileAndContentUrisAndToastsWithoutAPath() throws Exception {
        MainActivity main = start();
        ImageView photo = main.findViewById(R.id.user_photo);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.path = photoFile(7, 5).getPath();
        // A content URI is resolved by querying the DATA column for a file path, then decoding
        // that file.
        main.onActivityResult(MainActivity.PICK_PHOTO, RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(7, photoWidth(photo));
        // Seeing no toast shows that the path lookup succeeded.
        assertNull(ShadowToast.getLatestToast());

        // When no row comes back there is no path, and the app shows a failure toast instead of a
        // photo.
        Gallery.path = null;
        main.onActivityResult(MainActivity.PICK_PHOTO, RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        // A 2000 × 1500 image must come out at most 256 pixels wide in the notification icon, so
        // large picks are scaled down before they go into the RemoteViews.
        main.onActivityResult(MainActivity.PICK_PHOTO, RESULT_OK, new Intent().setData(Uri.fromFile(photoFile(2000, 1500))));
        assertTrue(photoWidth(notificationView().findViewById(R.id.img_icon)) <= 256);
    }

    @Test
    public void storedPhotoTextRoundTrips() {
        // A 3 × 2 bitmap with one green pixel at (1,1) checks that size and pixel survive the
        // conversion to text and back.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, 0xFF00FF00);
        Bitmap back = MainActivity.convertStringToIcon(MainActivity.convertIconToString(bitmap));
        assertEquals(3, back.getWidth());
        assertEquals(0xFF00FF00, back.getPixel(1, 1));
        // A null string gives back a null bitmap rather than throwing.
        assertNull(MainActivity.convertStringToIcon(null));
    }

    @Test
    public void settingButtonOpensAndClosesTheDrawerWithNameAndText() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.activity_main);
        NavigationView nav = main.findViewById(R.id.nav);

        // The setting button toggles the drawer, and settle steps the animation until the drawer
        // reaches the expected state.
        main.findViewById(R.id.setting_btn).performClick();
        settle(drawer, nav, true);
        View header = nav.getHeaderView(0);
        // With no name stored, the header shows the placeholder, and its text line mirrors the
        // static show_text.
        assertEquals("用户名", text(header, R.id.user_name));
        assertEquals(MainActivity.show_text, text(header, R.id.text));
        main.findViewById(R.id.setting_btn).performClick();
        settle(drawer, nav, false);
    }

    @Test
    public void customTextDialogSetsTextAndChannelThatComeBackNextStart() {
        MainActivity main = start();
        Dialog dialog = openFromDrawer(main, R.id.zidingyi);
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("加油");
        // Entering text turns the custom switch on by itself. The text then replaces the daily
        // sentence in both the notification and the drawer header.
        assertTrue(((Switch) dialog.findViewById(R.id.lock_open_close)).isChecked());
        assertEquals("加油", text(notificationView(), R.id.not_content));
        assertEquals("加油", text(((NavigationView) main.findViewById(R.id.nav)).getHeaderView(0), R.id.text));
        ((Switch) dialog.findViewById(R.id.switch_suoping)).setChecked(false);
        // Turning switch_suoping off reposts id 1 on channel "ny_low".
        assertEquals("ny_low", shadowOf(notifications).getNotification(1).getChannelId());
        dialog.findViewById(R.id.wancheng).performClick();
        assertFalse(dialog.isShowing());

        // Calling the @Before method again resets the static fields as a new process would, so
        // whatever shows up on the next start must have been read from storage.
        freshProcessAfterConsent();
        start();
        assertEquals("加油", text(notificationView(), R.id.not_content));
        assertEquals("ny_low", shadowOf(notifications).getNotification(1).getChannelId());
    }

    @Test
    public void customTextSwitchNeedsTextAndClearingTextTurnsItOff() {
        MainActivity main = start();
        Dialog dialog = openFromDrawer(main, R.id.zidingyi);
        EditText text = dialog.findViewById(R.id.edt_text);
        Switch custom = dialog.findViewById(R.id.lock_open_close);

        // Turning custom text on with an empty field is refused: the switch flips back off and a
        // toast asks for text first.
        custom.setChecked(true);
        assertFalse(custom.isChecked());
        assertEquals("请先输入文本", ShadowToast.getTextOfLatestToast());

        text.setText("加油");
        // Clearing the text turns both the switch and show_flag off and brings back the daily
        // sentence at position.
        text.setText("");
        assertFalse(custom.isChecked());
        assertFalse(MainActivity.show_flag);
        assertEquals(main.text_list.get(main.position), text(notificationView(), R.id.not_content));
    }

    @Test
    public void customTextDialogOpensFaqAndNotificationSettings() {
        MainActivity main = start();
        Dialog dialog = openFromDrawer(main, R.id.zidingyi);
        // The question button opens the web screen with a FAQ page in "web_url". The second button
        // opens notification settings, like the API 26+ branch of NotificationsUtils.openPush.
        dialog.findViewById(R.id.why_btn).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(Web_Activity_about.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getStringExtra("web_url").endsWith("/faqs/93065"));

        dialog.findViewById(R.id.gotoopen).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void pickedEndDateIsStoredZeroPaddedAndCountsFollow() {
        MainActivity main = start();
        // The picker opens at month index 11, which is December, because DatePicker months are
        // 0-based.
        DatePickerDialog picker = (DatePickerDialog) openFromDrawer(main, R.id.change_date);
        assertEquals(11, picker.getDatePicker().getMonth());
        int year = today.getYear() + 1;
        // Month index 1 is February. The app stores it as month + 1 zero-padded, giving "02", and
        // stores day 5 as "05".
        picker.updateDate(year, 1, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences endDay = prefs("end_day");
        assertEquals("02", endDay.getString("end_date_month", null));
        assertEquals("05", endDay.getString("end_date_day", null));
        assertEquals(year + "-02-05", text(main, R.id.end_day));
        // New counts run to the picked day inclusively, and the notification title follows at
        // once.
        String days = String.valueOf(DAYS.between(today, LocalDate.of(year, 2, 5)) + 1);
        assertEquals(days, text(main, R.id.daojishi));
        assertEquals("考研倒计时:" + days + "天", text(notificationView(), R.id.not_title));
    }

    @Test
    public void helpItemsLoadTheirPagesInTheWebScreen() {
        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav);
        // Each page suffix lines up by index with the menu item in items.
        String[] pages = {"/faqs/93325", "/blog-archive", "/"};
        int[] items = {R.id.setting_chajian, R.id.womengdeboke, R.id.chat_comm};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent page = shadowOf(main).getNextStartedActivity();
            String url = page.getStringExtra("web_url");
            assertTrue(url.endsWith(pages[i]));
            // Building Web_Activity_about from the same intent checks that it loads exactly that
            // URL with JavaScript on. Its WebView is the only child of the content frame.
            Web_Activity_about web = Robolectric.buildActivity(Web_Activity_about.class, page).setup().get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
            assertTrue(view.getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void settingsItemReachesThisAppsSystemSettings() {
        MainActivity main = start();
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.settings, 0);
        Intent settingPhone = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingPhone.class.getName(), settingPhone.getComponent().getClassName());

        // SettingPhone redirects in onCreate and finishes itself, so after setup its next started
        // intent is the app-details page.
        SettingPhone screen = Robolectric.buildActivity(SettingPhone.class, settingPhone).setup().get();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is a package: URI naming this app.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutDialogLinksAndOpensQqOrToastsWithoutIt() {
        MainActivity main = start();
        Dialog about = openFromDrawer(main, R.id.about_us);
        TextView weibo = about.findViewById(R.id.text_weibo);
        // The weibo line is a tappable link: it has one URLSpan and uses LinkMovementMethod.
        assertTrue(weibo.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) weibo.getText()).getSpans(0, weibo.length(), URLSpan.class).length);

        about.findViewById(R.id.qq_btn).performClick();
        // With the default shadow, the start succeeds even though nothing would handle the chat
        // URI.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the app answers that with a toast.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.qq_btn).performClick();
        assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());

        // Closing the about dialog also sets main.dialog_about to null.
        about.findViewById(R.id.know).performClick();
        assertFalse(about.isShowing());
        assertNull(main.dialog_about);
    }

    @Test
    public void suggestionOpensAnEmailChooser() {
        MainActivity main = start();
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.suggest, 0);
        // The suggestion item wraps an ACTION_SENDTO mailto intent in a chooser; its address
        // carries the subject and body as query parts.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith("feedback@mail.example?subject="));
        assertTrue(mail.getData().getSchemeSpecificPart().contains("&body="));
    }

    @Test
    public void guideItemGoesBackToTheGuide() {
        MainActivity main = start();
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.guide, 0);
        // Going back to the guide also finishes MainActivity.
        assertEquals(guideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstUseGuideShowsOnceAndATapDismissesIt() {
        // The first-use hint is added as the last child of the decor view and holds the remind
        // layout's text.
        ViewGroup decor = (ViewGroup) start().getWindow().getDecorView();
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        TextView remind = (TextView) LayoutInflater.from(app).inflate(R.layout.remind, null);
        assertEquals(remind.getText(), ((TextView) ((ViewGroup) overlay).getChildAt(0)).getText());

        // A tap removes the overlay. The next start adds none, so both decor views end up with the
        // same child count.
        overlay.performClick();
        assertEquals(-1, decor.indexOfChild(overlay));
        ViewGroup next = (ViewGroup) start().getWindow().getDecorView();
        assertEquals(decor.getChildCount(), next.getChildCount());
    }

    @Test
    public void resumeStartsTheThreeDeclaredTimerServices() throws Exception {
        // onResume starts the three services in this order; getServiceInfo throws if a service
        // isn't declared in the manifest.
        start();
        for (Class<?> service : new Class<?>[]{TimerService_Small.class, TimerService_Big.class, TimerService_Most.class}) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(service.getName(), started.getComponent().getClassName());
            assertNotNull(app.getPackageManager().getServiceInfo(started.getComponent(), 0));
        }
    }

    /** Serves one picked image's path in the DATA column, or no row when path is null. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that each test can set the path before the query runs on a provider instance
         * Robolectric creates.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA column, which holds a file path, is offered.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the onResume work has
     * already happened when this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Being sent back means that MainActivity starts guideActivity and finishes itself.
     */
    private void assertBackToGuide() {
        MainActivity main = start();
        assertEquals(guideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private Dialog openFromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(item, 0);
        // Menu actions that open a dialog are read back through the most recent dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The drawer slides by frames, which nothing draws here: this steps them until it settles. */
    private void settle(DrawerLayout drawer, NavigationView nav, boolean open) {
        // Each step moves the main looper on by 20 ms and calls computeScroll to advance the
        // drawer's scroller; 100 steps allow up to 2 s.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(nav) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(nav));
    }

    private View notificationView() {
        // Inflates the notification's RemoteViews into a throwaway parent, so its text views can
        // be read as they would show.
        return shadowOf(notifications).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private File photoFile(int width, int height) throws Exception {
        // The same cache file is overwritten on each call.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Threads running the app's code in MainActivity: those left are its 15 s notification refresh. */
    private static int refreshThreads() {
        int count = 0;
        // A thread counts once if any frame belongs to a nested or anonymous class of
        // MainActivity, whose names have a $ after the class name.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static int photoWidth(ImageView view) {
        // Expects the view to hold a BitmapDrawable; any other drawable makes the cast fail the
        // test.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads from dialogs, headers and inflated notification views.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
