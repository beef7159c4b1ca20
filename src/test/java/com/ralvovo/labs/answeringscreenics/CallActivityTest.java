/*
 * Drives the screen-2 path end to end under Robolectric: stored preferences, scheduling through
 * ConfigCallActivity.toggleCall, firing the alarm, and opening the activity it starts. It then
 * checks the caller fields, that Answer starts the chronometer at the moment of the click, that
 * End finishes the activity, and that a second toggle leaves no alarm.
 */
package com.ralvovo.labs.answeringscreenics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.ralvovo.labs.fakecall.ConfigCallActivity;
import com.ralvovo.labs.fakecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedScreenTwoRingsInCallActivityWhichAnswersAndEnds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_set_caller_screen", 2)
                .putString("pref_key_set_caller_id", "555-0123").putString("pref_key_set_caller_name", "Di Evans").commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ConfigCallActivity.toggleCall(app, false);
        // Sending the alarm's PendingIntent and idling the main looper delivers it as the real
        // alarm would.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());

        // setup runs the activity through create, start and resume with the started intent, so its
        // extras reach showCaller.
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        assertEquals("Di Evans", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("555-0123", ((TextView) activity.findViewById(R.id.phoneNumber)).getText().toString());
        // Robolectric's paused clock moves only when told to. Sleeping three seconds moves
        // elapsedRealtime, so a base set at creation would differ from one set at the click.
        SystemClock.sleep(3_000);
        activity.findViewById(R.id.answerButton).performClick();
        Chronometer elapsedTime = activity.findViewById(R.id.elapsedTime);
        assertEquals(View.VISIBLE, elapsedTime.getVisibility());
        // The clock doesn't move between the click and this check, so equality proves the base was
        // taken at the click.
        assertEquals(SystemClock.elapsedRealtime(), elapsedTime.getBase());
        activity.findViewById(R.id.endButton).performClick();
        assertTrue(activity.isFinishing());

        // Expected to cancel the alarm the first toggle scheduled.
        ConfigCallActivity.toggleCall(app, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
