/*
 * Checks the home-screen widget against the call scheduler through Robolectric's widget and alarm
 * shadows. A widget is created from its provider and layout, and its icon is read back as the
 * drawable resource it was built from. Taps go to that icon and then drain the main looper. One
 * test toggles a call from the widget itself; the other schedules from the main screen and expects
 * the widget to redraw.
 */
package com.ralvovo.labs.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.ralvovo.labs.answeringscreenkitkat.InCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class CallerWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Reads the resource id that the icon's drawable was created from, so tests compare against
     * R.drawable constants rather than bitmaps.
     */
    private int iconOf(int widgetId) {
        ImageView icon = widgets.getViewFor(widgetId).findViewById(R.id.widget_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the icon in the widget's current layout, then idles the main looper so that work
     * posted by the click, including the widget update, finishes before the caller asserts.
     */
    private void tap(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.widget_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapSchedulesAndCancelsTheSavedCallAndTheIconFollows() {
        // No countdown unit is saved here, and the 30_000 expected below means the 30 is taken as
        // seconds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_set_caller_name", "Cy Diaz")
                .putInt("pref_key_set_countdown_time", 30).putInt("pref_key_set_caller_screen", 1).commit();
        int widgetId = widgets.createWidget(CallerWidget.class, R.layout.caller_widget);
        assertEquals(R.drawable.widget_call_idle, iconOf(widgetId));

        long now = System.currentTimeMillis();
        tap(widgetId);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected trigger is now plus 30 × 1000 ms; the 2_000 ms delta covers time spent
        // between reading the clock and the tap.
        assertEquals(now + 30_000, alarm.getTriggerAtMs(), 2_000);
        // Caller screen 1 starts InCallActivity directly, so the alarm's pending intent must name
        // that activity.
        assertEquals(InCallActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.widget_call_scheduled, iconOf(widgetId));

        // A second tap on the same widget cancels the call: the alarm list empties and the icon
        // returns to idle.
        tap(widgetId);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.widget_call_idle, iconOf(widgetId));
    }

    @Test
    public void schedulingFromTheMainScreenUpdatesTheIcon() {
        int widgetId = widgets.createWidget(CallerWidget.class, R.layout.caller_widget);
        // The shared launcher helper returns a resumed activity whose posted work has already run.
        ConfigCallActivity activity = ConfigCallActivityTest.launch(app).get();
        activity.findViewById(R.id.button_ScheduleCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.widget_call_scheduled, iconOf(widgetId));
    }
}
