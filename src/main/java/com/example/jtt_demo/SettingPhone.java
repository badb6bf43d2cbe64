package com.example.jtt_demo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Sends the user to this app's system settings, where auto-start and background running are allowed. */
public class SettingPhone extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtil.toPermissionSetting(this);
        finish();
    }
}
