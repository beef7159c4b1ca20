/*
 * Shows an incoming caller with Answer and End buttons. The caller comes from the "caller_name"
 * and "caller_number" extras of the starting intent, and again from each new intent when the
 * activity is reused. Answer swaps its button for a chronometer counting from zero, and End
 * finishes the activity.
 */
package com.ralvovo.labs.answeringscreenics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.ralvovo.labs.fakecall.R;

/**
 * The third call screen: the incoming caller with Answer and End. Answer runs the elapsed call
 * time; End, or declining while it rings, closes the screen. A reused screen shows the new caller.
 */
public class CallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_activity);
        findViewById(R.id.answerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding Answer keeps a second tap from resetting the chronometer base.
                v.setVisibility(View.GONE);
                Chronometer elapsedTime = findViewById(R.id.elapsedTime);
                // Setting the base to the current elapsed realtime makes the display start at 0:00
                // rather than count from boot.
                elapsedTime.setBase(SystemClock.elapsedRealtime());
                elapsedTime.setVisibility(View.VISIBLE);
                elapsedTime.start();
            }
        });
        findViewById(R.id.endButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showCaller(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the caller now shown.
        setIntent(intent);
        showCaller(intent);
    }

    private void showCaller(Intent intent) {
        // Either extra may be missing; a null or empty name falls back to the number for the name
        // view.
        String number = intent.getStringExtra("caller_number");
        String name = intent.getStringExtra("caller_name");
        ((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.phoneNumber)).setText(number);
    }
}
