package com.quavano.gtptrack;

import android.support.v7.app.AppCompatActivity;

/**
 * Password recovery screen; SettingsFragment uses its class name as its log tag.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
}
