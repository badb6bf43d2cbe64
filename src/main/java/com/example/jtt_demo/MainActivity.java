/*
 * Shows a countdown screen with three counts: the days left to a stored end date, the days since a
 * stored start date, and progress through the year before the end date. It also mirrors the
 * countdown into an ongoing custom notification. onCreate binds the views and fills the sentence
 * list. Only when notifications are enabled and the first-run preference is false does it post a
 * notification at once and start a thread that, every 15 seconds, sets position to the day of the
 * month and posts to handler, which calls show_tz on the main thread. onResume restores the saved
 * name, photo, custom text and lock flag and refreshes the drawer header and dates, or otherwise
 * sends the user to guideActivity. The drawer's dialogs and date picker write the static fields
 * and saved values and then call show_tz and cebian, so the notification and header follow each
 * change.
 */
package com.example.jtt_demo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.NewbieGuide;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Instance fields hold views and the photo being loaded; the static fields hold the display state
 * that show_tz reads, so a recreated instance in the same process starts from the last values.
 */
public class MainActivity extends AppCompatActivity {

    TextView text_day;
    ImageView user_photo;
    ProgressBar progressBar;
    TextView daojishi;
    EditText yhm_text;
    TextView now_day;
    TextView end_day;
    /**
     * Filled in onCreate and read by show_tz at index position.
     */
    ArrayList<String> text_list = new ArrayList<>();
    /**
     * Stays 0 until the timer thread's first tick, then holds the day of the month, 1 to 31, so
     * index 0 is only used before that tick.
     */
    int position = 0;
    /**
     * Built while the activity is constructed on the main thread, so it runs there; any message,
     * whatever it holds, just calls show_tz, letting the timer thread refresh the notification
     * without touching views itself.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            show_tz();
        }
    };
    /**
     * Raw text of yhm_text; onPause saves it and onResume reads it back.
     */
    String user_name = "";
    /**
     * Only set when onCreate's notification and first-run check passes, so onDestroy checks it for
     * null.
     */
    Thread timer_thread;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int PICK_PHOTO = 102;
    /**
     * Photo decoded from the saved text in onResume; while it stays null, every onResume tries to
     * load it again.
     */
    Bitmap bitmap = null;
    String photo_s = null;
    /**
     * Name plus a trailing space, or empty; used as the prefix of the notification title and as
     * the drawer header name.
     */
    static String user_name_static = "";
    static Bitmap static_bitmap = null;
    /**
     * Custom text while show_flag is true; otherwise show_tz overwrites it with the current
     * built-in sentence.
     */
    static String show_text = "";
    static boolean show_flag = false;
    /**
     * Selects the notification channel in show_tz: true gives default importance, false gives low
     * importance.
     */
    static boolean flag_lock = true;
    static String daojishi_s;
    /**
     * Replaced in onCreate by the value from the first_loading preferences before it is ever read.
     */
    String begin_date = "20200411";
    /**
     * End date parts kept as strings; the picker pads month and day to two digits, so joining them
     * gives yyyyMMdd for CalculateDays and Integer.valueOf.
     */
    static String end_date_year = "2021";
    static String end_date_month = "12";
    static String end_date_day = "25";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //设置系统栏为透明色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Keeps the keyboard closed at start even though yhm_text is editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SharedPreferences pref = getSharedPreferences("first_loading", MODE_PRIVATE);
        // The saved start date wins over the field's initial value; without one, 20210411 is used.
        begin_date = pref.getString("begin_date", "20210411");//默认20210411
        text_day = findViewById(R.id.sum_day);
        user_photo = findViewById(R.id.user_photo);
        progressBar = findViewById(R.id.progress_bar_h);
        daojishi = findViewById(R.id.daojishi);
        yhm_text = findViewById(R.id.yhm_text);
        now_day = findViewById(R.id.now_day);
        end_day = findViewById(R.id.end_day);
        // Needs the three date views and progressBar looked up just above.
        Load_Date();
//内置存句子
        text_list.add("人生从来没有真正的绝境");
        text_list.add("你对自己好，就会变得更出色");
        text_list.add("决心足够坚定，才会不动声色");
        text_list.add("大胆一些，攀一座山，追一个梦");
        text_list.add("你的方向，也许比盲目努力更重要");
        text_list.add("追求精神的高尚");
        text_list.add("忘掉地平线，才能飞得更高");
        text_list.add("不必变得强壮，而是让内心强大");
        text_list.add("人生在勤，不索何获");
        text_list.add("不要假装努力，结果不会演戏");
        text_list.add("多一些勇气，去坚定自己的选择");
        text_list.add("只要努力，时间都会给你");
        text_list.add("但凡辛苦，都是礼物");
        text_list.add("宇宙山河烂漫,点滴温暖,值得你去努力");
        text_list.add("不要碌碌无为，还安慰自己平凡可贵");
        text_list.add("道阻且长，行则将至");
        text_list.add("愿你的每一天都在成长");
        text_list.add("努力的你终究会得到时光的青睐");
        text_list.add("你会感谢那个面对困难微笑的自己");
        text_list.add("眼前的条路，你必须一个人走，这是选择");
        text_list.add("一定要站在你热爱的世界，闪闪发光");
        text_list.add("相信自己，相信时间不会亏待你");
        text_list.add("人之所以能，是相信能");
        text_list.add("可以接受失败，但不接受未曾奋斗");
        text_list.add("耐心点，你受的磨难，未来都会助你");
        text_list.add("每一个普通的改变，都将改变普通");
        text_list.add("路很远很难，可是不走，会后悔");
        text_list.add("没有今朝负重前行，哪来岁月静好");
        text_list.add("每天都是最美好的日子");
        text_list.add("拼尽一切代价，奔赴你的前程");
        text_list.add("怕什么真理无穷，进一寸有一寸的欢喜");
        text_list.add("愿你的每天都能成为更好的自己");
        // Same two conditions as onResume; if either fails, none of the timer, photo picker, name
        // watcher or guide is set up, and onResume redirects to guideActivity.
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        boolean the_first = pref.getBoolean("the_first", true);
        if (isOpened && (!the_first)) {
            // This refreshes the notification once right away, before the timer thread has set
            // position, so the first sentence shown is index 0.
            handler.sendMessage(new Message());
            timer_thread = new Thread(new Runnable() {//每隔15秒发送一次修改通知
                public void run() {
                    while (true) {
                        // A fresh Calendar in each pass lets the index roll over at midnight in
                        // GMT+8, independent of the device zone that Load_Date and show_tz use.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//设置时区
                        int day = calendar.get(Calendar.DAY_OF_MONTH);//获取当前日期
                        position = day;
                        handler.sendMessage(new Message());
                        try {
                            // An interrupt that arrives while the loop is not sleeping leaves the
                            // interrupt flag set, so the next sleep throws at once and the thread
                            // still ends.
                            Thread.sleep(1000 * 15);
                        } catch (InterruptedException e) {
                            return;// onDestroy interrupts the thread to stop the refresh
                        }
                    }
                }
            });
            timer_thread.start();
            // Registered only here, so tapping the photo does nothing when the gate above failed.
            photo_init();//设置头像
            // Also fires when onResume calls yhm_text.setText with the saved name, so restoring
            // the name refreshes the notification and header too.
            yhm_text.addTextChangedListener(new TextWatcher() {//输入框监听
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    user_name = yhm_text.getText().toString();//获取用户输入的用户名
                    if (!user_name.equals("")) {
                        // For example, abc becomes "abc " so it reads apart from the title label
                        // that follows it in show_tz.
                        user_name_static = user_name + " ";//用户名后加空格，与标题文字分隔
                    } else {
                        user_name_static = "";
                    }
                    show_tz();//发送更新通知
                    cebian();//更新侧边栏
                }
            });
//新手指导
            NewbieGuide.with(this)
                    .setLabel("guide1")
                    .addHighLight(user_photo, HighLight.Type.RECTANGLE)
                    .setLayoutRes(R.layout.remind)
                    .show();
        }
    }

    /**
     * Reads the end date from the end_day preferences and fills the date views. Example with end
     * 20211225 and today 20211201: the progress start is 20201225, giving 342; remaining days are
     * 25.
     */
    void Load_Date() {
        SharedPreferences pref = getSharedPreferences("end_day", MODE_PRIVATE);
        end_date_year = pref.getString("end_date_year", "2021");//默认2021
        end_date_month = pref.getString("end_date_month", "12");
        end_date_day = pref.getString("end_date_day", "25");
        end_day.setText(end_date_year + "-" + end_date_month + "-" + end_date_day);
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dft2 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        now_day.setText(dft2.format(date));
        String endDate = end_date_year + end_date_month + end_date_day;
        // Subtracting 10000 from the yyyyMMdd number moves back one year, for example 20211225 to
        // 20201225; 20240229 becomes 20230229, which the lenient SimpleDateFormat reads as
        // 2023-03-01.
        int beginDate = Integer.valueOf(endDate) - 10000;//以结束日期的前一年作为进度起点
        // Progress is the inclusive day count from that start to today; it is 0 or negative when
        // today is before the start.
        progressBar.setProgress(CalculateDays(String.valueOf(beginDate), dft.format(date)));//当前已经学习的天数
        text_day.setText("" + CalculateDays(begin_date, dft.format(date)));//总学习天数
        // Counts both today and the end date, so it shows 1 on the end date itself and 0 the day
        // after.
        daojishi.setText("" + CalculateDays(dft.format(date), endDate));//剩余天数
    }

    /**
     * Can be called many times; each call replaces the click and item listeners rather than adding
     * more, and refills the header from the static fields.
     */
    void cebian() {//侧边栏，用户名和自定义文字显示在侧边栏头部
        DrawerLayout ced_navigation = findViewById(R.id.activity_main);
        NavigationView navigationView = findViewById(R.id.nav);
        Button setting_btn = findViewById(R.id.setting_btn);//用于打开侧边栏
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ced_navigation.isDrawerOpen(navigationView)) {
                    ced_navigation.closeDrawer(navigationView);
                } else {
                    ced_navigation.openDrawer(navigationView);
                }
            }
        });
        View headerview = navigationView.getHeaderView(0);
        navigationView.setItemIconTintList(null);//显示菜单栏item的icon原本颜色
        TextView text = headerview.findViewById(R.id.text);
        TextView textView = headerview.findViewById(R.id.user_name);
        // show_text holds either the custom text or the sentence last set by show_tz; when it is
        // empty the header keeps whatever text it already has.
        if (!show_text.equals("")) {
            text.setText(show_text);
        }
        if (!user_name_static.equals("")) {
            textView.setText(user_name_static);
        } else {
            textView.setText("用户名");
        }
        // Every id check runs in turn; returning true marks the item as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.zidingyi) {//侧边栏的自定义
                    showDialog_word();
                }
                if (item.getItemId() == R.id.change_date) {//修改结束日期
                    Calendar c = Calendar.getInstance();
                    // The picker opens on the stored end date; its months count from 0, so a
                    // stored 12 becomes 11.
                    int year = Integer.valueOf(end_date_year);
                    int month = Integer.valueOf(end_date_month) - 1;//设置当前月日期
                    int day = Integer.valueOf(end_date_day);//设置当前月哪一天
                    DatePickerDialog dialog = new DatePickerDialog(MainActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    end_date_year = String.valueOf(year);
                                    NumberFormat f=NumberFormat.getNumberInstance();
                                    // Pads to two digits without grouping: picking month index 2
                                    // and day 5 in 2022 stores 03 and 05, giving 20220305.
                                    f.setMinimumIntegerDigits(2);
                                    f.setGroupingUsed(false);// 实现补全到两位，如2补全成02。
                                    end_date_month = f.format(month+1);
                                    end_date_day = f.format(day);
                                    SharedPreferences pref = getSharedPreferences("end_day", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("end_date_year", end_date_year);
                                    editor.putString("end_date_month", end_date_month);
                                    editor.putString("end_date_day", end_date_day);
                                    // Load_Date reads the end_day preferences straight back, so
                                    // the new values must be written before it runs.
                                    editor.commit();
                                    Load_Date();//重新加载参数
                                    // show_tz joins the static end-date fields that were just
                                    // updated.
                                    show_tz();//发送通知
                                }
                            }, year, month, day);
                    dialog.show();
                }
                if (item.getItemId() == R.id.setting_chajian) {
                    Intent intent = new Intent(MainActivity.this, Web_Activity_about.class);
                    String url = "https://support.qq.com/products/YOUR_PRODUCT_ID/faqs/93325";
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                if (item.getItemId() == R.id.womengdeboke) {
                    Intent intent = new Intent(MainActivity.this, Web_Activity_about.class);
                    String url = "https://support.qq.com/products/YOUR_PRODUCT_ID/blog-archive";
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                if (item.getItemId() == R.id.chat_comm) {
                    Intent intent = new Intent(MainActivity.this, Web_Activity_about.class);
                    String url = "https://support.qq.com/products/YOUR_PRODUCT_ID/";
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                if (item.getItemId() == R.id.settings) {
                    Intent intent = new Intent(MainActivity.this, SettingPhone.class);
                    startActivity(intent);
                }
                if (item.getItemId() == R.id.about_us) {
                    showDialog();
                }
                if (item.getItemId() == R.id.suggest) {
                    startSendEmail();
                }
                if (item.getItemId()==R.id.guide) {
                    Intent intent = new Intent(MainActivity.this, guideActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from the guide does not return here.
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Builds a mailto URI with subject and body as query parts; ACTION_SENDTO inside a chooser
     * offers only apps that handle that scheme.
     */
    public void startSendEmail() {//发送邮件
        String uriString = "mailto:" + "feedback@mail.example" +
                "?subject=" + "诺研-意见反馈" +
                "&body=" + "输入您的不满意的地方\r\n" + "有什么需要我们改进的\r\n" + "留下您的电话号码\r\n" + "（-开发者abc感谢您的来信）";
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(Uri.parse(uriString));
        startActivity(Intent.createChooser(it, "Send email tips"));
    }

    /**
     * Holds the about dialog while it is open, so showDialog does nothing on a second call.
     */
    Dialog dialog_about = null;

    public void showDialog() {//dialog的z自定义，后面同理
        if (dialog_about == null) {
            dialog_about = new Dialog(this);
            dialog_about.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because Back cannot close it, only the know button does, and that button resets the
            // field; without the reset, showDialog could not open the dialog again.
            dialog_about.setCancelable(false); // 不可用“返回键”取消
            // The dialog is shown first, and then its window gets the content, full width,
            // animation and centre gravity.
            dialog_about.show();
            Window window = dialog_about.getWindow();
            window.setContentView(R.layout.dialog_about);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.chat_Scale);//设置自定义进出动画
            window.setGravity(Gravity.CENTER);
            Button know = window.findViewById(R.id.know);
            know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_about.cancel();
                    dialog_about = null;
                }
            });
            Button qq_btn = window.findViewById(R.id.qq_btn);
            qq_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no installed app handles this URI scheme, startActivity throws; the catch
                    // turns that into a toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "请检查是否安装QQ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            TextView textView = window.findViewById(R.id.text_weibo);
            // Lets links inside this text react to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Same open-once pattern as dialog_about: the field is null again after wancheng closes the
     * dialog.
     */
    Dialog dialog_word = null;

    /**
     * Editor for the custom notification text. lock_open_close decides whether show_text replaces
     * the built-in sentence, and switch_suoping drives flag_lock. The text watcher and the switch
     * listener trigger each other, so that typing turns the switch on and clearing the text turns
     * it off.
     */
    public void showDialog_word() {
        if (dialog_word == null) {
            dialog_word = new Dialog(this);
            dialog_word.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_word.setCancelable(false); // 不可用“返回键”取消
            dialog_word.show();
            Window window = dialog_word.getWindow();
            window.setContentView(R.layout.dialog_word);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.chat_Scale);
            window.setGravity(Gravity.CENTER);
            EditText edt_text = window.findViewById(R.id.edt_text);//自定义文字
            Switch lock_open_close = window.findViewById(R.id.lock_open_close);//自定义状态的开关
            Switch switch_suoping = window.findViewById(R.id.switch_suoping);
            Button why_btn = window.findViewById(R.id.why_btn);
            Button gotoopen = window.findViewById(R.id.gotoopen);
            why_btn.setMovementMethod(LinkMovementMethod.getInstance());//支持链接点击
            why_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, Web_Activity_about.class);
                    String url = "https://support.qq.com/products/YOUR_PRODUCT_ID/faqs/93065";
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
            });
            gotoopen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android O on, this opens the app's notification settings; older
                    // versions go through PermissionUtil.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
                        startActivity(intent);
                    } else {
                        PermissionUtil.toPermissionSetting(MainActivity.this);
                    }

                }
            });
            // Turning the switch on with empty text flips it back off with a toast; that
            // setChecked(false) runs this listener again with false, which clears and saves the
            // empty state.
            lock_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (edt_text.getText().toString().equals("")) {
                            lock_open_close.setChecked(false);
                            Toast.makeText(MainActivity.this, "请先输入文本", Toast.LENGTH_SHORT).show();
                        } else {
                            // Stores the text in the static field, refreshes the notification and
                            // header, and saves both values so onResume can restore them.
                            show_text = edt_text.getText().toString();
                            show_flag = true;
                            show_tz();
                            cebian();//发送更新
                            ObjectSaveUtils.saveObject(MainActivity.this, "show_text", edt_text.getText().toString());
                            ObjectSaveUtils.saveObject(MainActivity.this, "show_flag", true);
                        }
                    } else if (!isChecked) {
                        // Clears the text and the saved values without calling show_tz; the
                        // notification returns to a built-in sentence on the next refresh.
                        edt_text.setText("");
                        show_text = "";
                        show_flag = false;
                        ObjectSaveUtils.saveObject(MainActivity.this, "show_text", "");
                        ObjectSaveUtils.saveObject(MainActivity.this, "show_flag", false);
                    }
                }
            });
            // Set before the listener is attached, so the restored state is neither saved again
            // nor triggers a refresh.
            switch_suoping.setChecked(flag_lock);
            switch_suoping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    flag_lock = isChecked;
                    show_tz();
                    // Saved under lock_suo, the key onResume reads back into flag_lock.
                    ObjectSaveUtils.saveObject(MainActivity.this, "lock_suo", isChecked);
                }
            });
            // The three checks run in order. Typing a first character with the switch off skips
            // the first two and reaches the third, which turns the switch on so its listener
            // stores the text. Clearing the text reaches the second check, which turns the switch
            // off, and the listener's off branch clears the text again.
            edt_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (show_flag) {//每输入一个字符都会立即更新
                        show_text = edt_text.getText().toString();
                        ObjectSaveUtils.saveObject(MainActivity.this, "show_text", edt_text.getText().toString());
                        show_tz();
                        cebian();
                    }
                    if (edt_text.getText().toString().equals("")) {//如果清空文本就关闭开关
                        show_flag = false;
                        lock_open_close.setChecked(false);
                        show_tz();
                        cebian();
                    }
                    if (!lock_open_close.isChecked() && (!edt_text.getText().toString().equals(""))) {//如果输入了文本就打开开关
                        show_flag = true;
                        show_tz();
                        cebian();
                        lock_open_close.setChecked(true);
                    }
                }
            });
            // Only matching saved pairs are restored: empty text with the flag off, or text with
            // the flag on. Any mixed pair leaves the editor empty and the switch off. setText here
            // also fires the watcher above.
            if (show_text.equals("") && (!show_flag)) {//恢复之前保存的状态
                edt_text.setText(show_text);
                lock_open_close.setChecked(show_flag);
            } else if ((!show_text.equals("")) && show_flag) {
                edt_text.setText(show_text);
                lock_open_close.setChecked(show_flag);
            }
            // Puts the cursor after any restored text.
            edt_text.setSelection(edt_text.getText().length());
            Button wancheng = window.findViewById(R.id.wancheng);
            wancheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the field makes the next menu selection build a fresh dialog.
                    dialog_word.cancel();
                    dialog_word = null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Calling startService for a service that is already running only delivers another start
        // request to it.
        startService(new Intent(this, TimerService_Small.class));//开启服务
        startService(new Intent(this, TimerService_Big.class));
        startService(new Intent(this, TimerService_Most.class));
        SharedPreferences pref = getSharedPreferences("first_loading", MODE_PRIVATE);
        boolean the_first = pref.getBoolean("the_first", true);
        if (isOpened&&(!the_first)) {
            // The decode runs off the main thread, and only while the field bitmap is null; a
            // failed decode leaves it null, so the next resume tries again.
            new Thread(new Runnable() {//异步加载头像
                @Override
                public void run() {
                    if (bitmap == null) {
                        photo_s = (String) ObjectSaveUtils.getObject(MainActivity.this, "photo");
                        bitmap = convertStringToIcon(photo_s);

                        // View updates must happen on the main thread; static_bitmap is what
                        // show_tz puts into the notification.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    user_photo.setImageBitmap(bitmap);
                                    static_bitmap = bitmap;
                                }
                            }
                        });
                    }
                }
            }).start();
            // setText fires the name watcher registered in onCreate, which rebuilds
            // user_name_static and refreshes the notification and header.
            user_name = (String) ObjectSaveUtils.getObject(MainActivity.this, "user_name");
            yhm_text.setText(user_name);
            if (!user_name.equals("")) {
                user_name_static = user_name + " ";//用户名后加空格，与标题文字分隔
            } else {
                user_name_static = "";
            }
            // Each key is read only when a value was saved; otherwise the static fields keep their
            // current values.
            if (ObjectSaveUtils.getObject(this, "lock_suo") != null) {//初始化参数
                flag_lock = (boolean) ObjectSaveUtils.getObject(this, "lock_suo");
            }
            if (ObjectSaveUtils.getObject(this, "show_text") != null) {
                show_text = (String) ObjectSaveUtils.getObject(this, "show_text");
            }
            if (ObjectSaveUtils.getObject(this, "show_flag") != null) {
                show_flag = (boolean) ObjectSaveUtils.getObject(this, "show_flag");
            }
            yhm_text.setSelection(yhm_text.getText().length());//设置光标在最后
            // Runs after show_text is restored, so the header shows the saved text.
            cebian();
            // Recomputed on every resume, so a date change while the screen was away is reflected.
            Load_Date();//设置参数
        }else {
            // On first run, or when notifications are off, the guide screen replaces this one.
            Intent intent = new Intent(MainActivity.this, guideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {//保存用户名
        super.onPause();
        // Saved on every pause so onResume reads back the latest name.
        ObjectSaveUtils.saveObject(MainActivity.this, "user_name", user_name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh thread holds this activity. It stops here, and a recreated activity starts
        // its own in onCreate.
        if (timer_thread != null) {
            timer_thread.interrupt();
        }
    }

    /**
     * When no custom text is active, the built-in sentence for the current position is shown
     * instead.
     */
    void show_tz() {//具体发送通知
        // With no custom text active, show_text becomes text_list at position; cebian then shows
        // this sentence in the header too.
        if (show_flag == false) {
            show_text = text_list.get(position);
        }
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        // Uses the same inclusive count as the remaining-days view in Load_Date.
        daojishi_s = "" + (CalculateDays(dft.format(date), end_date_year + end_date_month + end_date_day));//具体天数
        //发送通知
        SimpleDateFormat dft2 = new SimpleDateFormat("HH:mm");
        String now_time = dft2.format(date);
        // A new RemoteViews is built on each call with the current HH:mm time, the title, the
        // content and, if set, the photo.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notion_layout);
        remoteViews.setTextViewText(R.id.now_time, now_time);
        remoteViews.setTextViewText(R.id.not_title, MainActivity.user_name_static + "考研倒计时:" + MainActivity.daojishi_s + "天");
        remoteViews.setTextViewText(R.id.not_content, show_text);
        // Without a photo, img_icon keeps the image from the layout.
        if (static_bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.img_icon, static_bitmap);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(MainActivity.this, MainActivity.class);

        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, 0);
        // Notifications are only posted from Android O on; on older versions this method only
        // updates show_text and daojishi_s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            String CHANNEL_ID;
            // Importance is fixed once a channel exists, so two separate ids are used; changing
            // flag_lock moves the notification to the other channel.
            if (flag_lock == false) {
                CHANNEL_ID = "ny_low";
                channel = new NotificationChannel(CHANNEL_ID, "诺研-静默倒计时", NotificationManager.IMPORTANCE_LOW);
            } else {
                CHANNEL_ID = "ny_high";
                channel = new NotificationChannel(CHANNEL_ID, "诺研-倒计时(含锁屏)", NotificationManager.IMPORTANCE_DEFAULT);
            }
            // No sound, so the 15-second refreshes stay silent.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(MainActivity.this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(remoteViews)
                    .setAutoCancel(false)
                    .build();
            // Plain assignment replaces the flags the builder set, leaving only ongoing, so the
            // notification cannot be swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // The fixed id makes every call replace the same notification instead of adding
            // another one.
            int id = 1;
            manager.notify(id, notification);
        }
    }

    /**
     * Inclusive day count between two dates given as yyyyMMdd or yyyy-MM-dd, optionally with a T
     * time part, which is cut off. Example: 20211201 and 20211225 give 24 whole days plus 1, which
     * is 25; equal dates give 1; day2 one day before day1 gives 0.
     */
    public static int CalculateDays(String day1, String day2) {
        // For example, 2021-12-01T08:00 becomes 20211201.
        String sample_st_day = day1.split("T")[0].replace("-", "");
        String sample_ed_day = day2.split("T")[0].replace("-", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date_day1 = null;
        Date date_day2 = null;
        try {
            date_day1 = sdf.parse(sample_st_day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date_day2 = sdf.parse(sample_ed_day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 86,400,000 fits in an int before it is widened to long.
        long dayMillis = 1000 * 60 * 60 * 24;//一天的毫秒数
        // Both dates are parsed as local midnight in the device zone, and the quotient truncates
        // to whole days.
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(date_day1);
        gc2.setTime(date_day2);
        long time1 = gc1.getTimeInMillis();
        long time2 = gc2.getTimeInMillis();
        long diff = (time2 - time1) / dayMillis;
        return 1 + (int) diff;
    }

    /**
     * If the storage permission is missing, a tap requests it with code 101, and
     * onRequestPermissionsResult opens the picker once it is granted; if it is granted already,
     * the picker opens directly.
     */
    void photo_init() {
        user_photo.setOnClickListener(new View.OnClickListener() {//头像点击上传事件
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {//判断这个权限是否已授予
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);//申请
                } else {
                    // The result comes back to onActivityResult under PICK_PHOTO.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//同意申请
        switch (requestCode) {
            case 101:
                // grantResults can be empty when the request is interrupted, hence the length
                // check; a denial does nothing.
                if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a device below KitKat, does nothing.
        if (requestCode == PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//这个以上要进行安卓4.4以上的图片处理
                    handleImageOnKitKat(data);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {//文档类型的Uri
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        displayImage(imagePath);
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor or no row; the
     * cursor is always closed.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private void displayImage(String imagePath) {
        if (imagePath != null) {
            // The file is decoded on the calling thread. Only the Base64 encoding and saving run
            // in the background.
            // A camera photo is decoded at a reduced size, at most 256 pixels a side, so the
            // notification's RemoteViews and the saved photo text stay small.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass decodes only the dimensions into outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: a 4000x3000 image stops at 16,
            // about 250x187; 300 pixels gives 2, and 256 or less gives 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 256) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // This local variable hides the field bitmap, which therefore stays unchanged; only
            // the view and static_bitmap receive the new photo.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // Saves the photo as text under the photo key, which onResume reads back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        String photo_s = convertIconToString(bitmap);
                        ObjectSaveUtils.saveObject(MainActivity.this, "photo", photo_s);
                    }
                }
            }).start();
            user_photo.setImageDrawable(null);
            user_photo.setBackgroundResource(0);
            // displayImage runs on the main thread from onActivityResult, so this runs right away;
            // show_tz puts the new photo into the notification.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        user_photo.setImageBitmap(bitmap);
                        static_bitmap = bitmap;
                        show_tz();
                    }
                }
            });
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static String convertIconToString(Bitmap bitmap)//中间存储转换
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 10 does not shrink the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        // DEFAULT Base64 inserts line breaks, and convertStringToIcon decodes with the same flag.
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    /**
     * Returns null on any exception, such as a null string when no photo was saved, so onResume
     * keeps the layout's picture; bytes that are not an image also give null.
     */
    public static Bitmap convertStringToIcon(String st) {
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            return null;
        }
    }
}
