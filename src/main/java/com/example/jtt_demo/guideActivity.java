/*
 * A guide screen that lets the user continue to MainActivity only once the app's notifications are
 * enabled, as reported by NotificationManagerCompat. onCreate binds the views and wires the
 * buttons. While the "the_first" flag in the "first_loading" preferences is still true, it also
 * shows a privacy dialog that cannot be cancelled. onResume repeats the notification check so the
 * entry button reflects the current setting whenever the screen comes back to the front. Agreeing
 * in the dialog stores the date and clears the flag; disagreeing finishes the activity.
 */
package com.example.jtt_demo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class guideActivity extends AppCompatActivity {
    RelativeLayout btn_ziqidon;
    RelativeLayout btn_xuanfuchuang;
    ImageView right_error;
    Button start_use;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // On Lollipop and later, the status bar is made transparent and the layout is drawn
        // beneath it; LAYOUT_STABLE keeps the insets fixed while system bars show or hide.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        btn_ziqidon = findViewById(R.id.ziqidon_btn);
        btn_xuanfuchuang = findViewById(R.id.xuanfuchuang_btn);
        right_error = findViewById(R.id.right_error);
        start_use = findViewById(R.id.start_use);
        // Starts disabled; the notification check below sets the final state in either branch.
        start_use.setEnabled(false);

        SharedPreferences preferences = getSharedPreferences("first_loading",MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("the_first",true);
        // A missing key defaults to true, so a fresh install or cleared data shows the dialog, and
        // it keeps appearing on each launch until agree commits false.
        if(isFirst){
            // 如果是第一次启动，则需要弹出隐私政策对话框
            showDialog();
        }
        btn_xuanfuchuang.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hands this activity to NotificationsUtils as the context for opening the
                // notification settings.
                NotificationsUtils.openPush(guideActivity.this);
            }
        });

        btn_ziqidon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(guideActivity.this, SettingPhone.class);
                startActivity(intent);
            }
        });
        // onResume always runs after onCreate and repeats this same check, so any change to either
        // branch must be made in both places.
        boolean zonghekai = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (zonghekai) {
            // 设置右侧提示图标为对号
            right_error.setImageResource(R.drawable.right);
            // 允许使用按钮
            start_use.setEnabled(true);
            // 设置文字为立即进入
            start_use.setText("立即进入");
            // Purple text marks the enabled state; the grey of 0xa9 in each channel marks the
            // disabled one.
            start_use.setTextColor(Color.rgb(0x80, 0, 0x80));

        } else {
            // 设置右侧提示图标为叉号
            right_error.setImageResource(R.drawable.error);
            // 不允许使用按钮
            start_use.setEnabled(false);
            // 设置文字为请开启对应权限
            start_use.setText("请开启对应权限");
            start_use.setTextColor(Color.rgb(0xa9, 0xa9, 0xa9));
        }
        start_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(guideActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }
        });
    }

    /**
     * requestWindowFeature must run before show(), while the content view is set on the window
     * after it. Because the dialog cannot be cancelled, Back and outside touches do nothing; only
     * the two buttons close it.
     */
    public void showDialog() {
        // 自定义对话框
        // 实例化dialog
        final Dialog dialog = new Dialog(this);
        // 对话框无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 对话框不可取消
        dialog.setCancelable(false);
        // 显示对话框
        dialog.show();
        // 获取窗体对象
        Window window = dialog.getWindow();
        // 内容填充
        window.setContentView(R.layout.dialog_private);
        // 设置对话框背景颜色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 设置布局参数
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置窗体动画
        window.setWindowAnimations(R.style.chat_Scale);
        // 设置窗体显示位置
        window.setGravity(Gravity.CENTER);
        // 查找视图
        TextView textViewPrivate = window.findViewById(R.id.text_private);
        Button disagree = window.findViewById(R.id.disagree);
        Button agree = window.findViewById(R.id.agree);

        // Without LinkMovementMethod, links inside the privacy text would not respond to taps.
        textViewPrivate.setMovementMethod(LinkMovementMethod.getInstance());
        // 为按钮绑定事件，不同意则关闭页面
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Declining writes nothing to preferences, so "the_first" stays true and the
                // dialog is shown again on the next launch.
                finish();
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 日期格式
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                // 获取当前时间
                Date cur_date = new Date(System.currentTimeMillis());
                // 存储同意的日期
                SharedPreferences preferences = getSharedPreferences("first_loading",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The agreement date is saved as an eight-digit year-month-day string, using the
                // device's default time zone.
                editor.putString("begin_date",simpleDateFormat.format(cur_date));
                // 已不是第一次启动app
                editor.putBoolean("the_first",false);
                // commit() writes synchronously, so the cleared flag is saved before the dialog
                // closes.
                editor.commit();
                // 取消对话框
                dialog.cancel();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so after notifications are turned on elsewhere and the
        // user returns, the button becomes enabled without restarting the activity.
        boolean zonghekai = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (zonghekai) {
            // 设置右侧提示图标为对号
            right_error.setImageResource(R.drawable.right);
            // 允许使用按钮
            start_use.setEnabled(true);
            // 设置文字为立即进入
            start_use.setText("立即进入");
            start_use.setTextColor(Color.rgb(0x80, 0, 0x80));

        } else {
            // 设置右侧提示图标为叉号
            right_error.setImageResource(R.drawable.error);
            // 不允许使用按钮
            start_use.setEnabled(false);
            // 设置文字为请开启对应权限
            start_use.setText("请开启对应权限");
            start_use.setTextColor(Color.rgb(0xa9, 0xa9, 0xa9));
        }
    }
}
