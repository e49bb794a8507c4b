/*
 * Starts Crashlytics and Answers through Fabric, then opens LoginActivity and finishes itself at
 * once, so back from the login screen does not return here.
 */
package com.talsara.fluiido.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.talsara.fluiido.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }
}
