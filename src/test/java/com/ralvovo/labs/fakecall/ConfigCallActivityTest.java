/*
 * Drives the main scheduling screen and its static toggleCall entry point under Robolectric. Each
 * test checks what ends up in shared preferences, the shadow AlarmManager, toasts, started intents
 * and menu titles. Preferences are committed before launch so the activity reads them when
 * created. launch() and scheduleFromScreen() build a resumed activity, fill in the fields and
 * press the schedule button, idling the main looper after each step. The button and the menu item
 * act as one toggle, so a second press cancels what the first scheduled.
 */
package com.ralvovo.labs.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.karumi.dexter.DexterActivity;
import com.ralvovo.labs.answeringscreenkitkat.InCallActivity;
import com.ralvovo.labs.answeringscreenlollipop.StatusBarNotifierLollipop;
import com.ralvovo.labs.fakecall.util.ConsentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Launches the main screen as the launcher does; the saved unit and screen position the spinners. */
    static ActivityController<ConfigCallActivity> launch(Context context) {
        // getLaunchIntentForPackage builds the same intent a home-screen launcher sends for this
        // package.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, post-create, resume and visible in order, so the returned
        // activity is resumed.
        ActivityController<ConfigCallActivity> controller = Robolectric.buildActivity(ConfigCallActivity.class, launcher).setup();
        // Drains tasks posted to the main looper during setup, so restored fields and spinner
        // selections are in place before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ConfigCallActivity scheduleFromScreen(String countdown, int unit, int screen) {
        // unit is the countdown spinner position and screen is the caller-screen position. Both
        // are committed before launch because the activity restores them when it is created.
        prefs.edit().putInt("pref_key_set_countdown_spinner_position", unit).putInt("pref_key_set_caller_screen", screen).commit();
        ConfigCallActivity activity = launch(app).get();
        ((EditText) activity.findViewById(R.id.edit_text_caller_id)).setText("555-0100");
        ((EditText) activity.findViewById(R.id.edit_text_caller_name)).setText("Ann Lee");
        ((EditText) activity.findViewById(R.id.edit_text_time)).setText(countdown);
        // The countdown is read in the unit restored above; for example, "2" with unit 1 means two
        // minutes.
        activity.findViewById(R.id.button_ScheduleCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appStartCreatesBothSilentCallChannels() {
        // Robolectric creates the application class named in the manifest, so the channels below
        // exist only if MyApplication's startup made them.
        assertTrue(app instanceof MyApplication);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel normal = manager.getNotificationChannel("com.ralvovo.labs.fakecall.CALL_NOTIFICATION");
        NotificationChannel onScreen = manager.getNotificationChannel("com.ralvovo.labs.fakecall.CALL_NOTIFICATION_ON_SCREEN");
        // The on-screen channel is expected at high importance and the plain one at default
        // importance; both must have no sound.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, normal.getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, onScreen.getImportance());
        assertNull(normal.getSound());
        assertNull(onScreen.getSound());
    }

    @Test
    public void mainScreenRestoresSavedFieldsAndKeepsSpinnerAndPagerInStep() {
        prefs.edit().putString("pref_key_set_caller_id", "555-0100").putString("pref_key_set_caller_name", "Ann Lee")
                .putInt("pref_key_set_countdown_time", 7).putInt("pref_key_set_countdown_spinner_position", 2)
                .putInt("pref_key_set_caller_screen", 1).commit();
        ConfigCallActivity activity = launch(app).get();

        assertEquals("555-0100", ((EditText) activity.findViewById(R.id.edit_text_caller_id)).getText().toString());
        assertEquals("Ann Lee", ((EditText) activity.findViewById(R.id.edit_text_caller_name)).getText().toString());
        assertEquals("7", ((EditText) activity.findViewById(R.id.edit_text_time)).getText().toString());
        Spinner units = activity.findViewById(R.id.spinner_time);
        // Spinner position 2 selects the third unit, "Hours".
        assertEquals("Hours", units.getSelectedItem());
        Spinner screens = activity.findViewById(R.id.spinner_callscreen);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Caller screen 1 selects "KitKat" in the spinner and page 1 in the pager, so both views
        // start from the same saved index.
        assertEquals("KitKat", screens.getSelectedItem());
        assertEquals(1, pager.getCurrentItem());

        // Moving the pager to page 0 must also move the spinner to "Lollipop"; the idle lets the
        // page-change callback run.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lollipop", screens.getSelectedItem());
    }

    @Test
    public void scheduleOnKitKatScreenSetsExactAlarmThenTheSameButtonCancelsIt() {
        long now = System.currentTimeMillis();
        // "2" in unit 1 (minutes) on screen 1 gives 2 × 60 × 1000 = 120_000 ms after now.
        ConfigCallActivity activity = scheduleFromScreen("2", 1, 1);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must be an exact wall-clock wakeup that also fires in idle mode, and it must
        // be the only alarm set.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(now + 120_000, alarm.getTriggerAtMs(), 2_000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(InCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("555-0100", intent.getStringExtra("caller_number"));
        assertEquals("Ann Lee", intent.getStringExtra("caller_name"));
        // With no custom ringtone enabled, the intent carries the system default ringtone URI and
        // has vibration turned on.
        assertEquals("content://settings/system/ringtone", intent.getStringExtra("caller_ringtone"));
        assertTrue(intent.getBooleanExtra("caller_vibrator", false));
        Button button = activity.findViewById(R.id.button_ScheduleCall);
        // After scheduling, the button's label switches to the cancel text.
        assertEquals(app.getString(R.string.menu_cancel_call), button.getText().toString());
        assertEquals("Call scheduled.", ShadowToast.getTextOfLatestToast());

        // The options menu is built after scheduling, so its item title must already read cancel.
        // Clicking that item cancels the alarm, and both the button and the menu item return to
        // the schedule text.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.menu_cancel_call), menu.findItem(R.id.action_schedule_call).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_schedule_call);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.menu_schedule_call), button.getText().toString());
        assertEquals(app.getString(R.string.menu_schedule_call), menu.findItem(R.id.action_schedule_call).getTitle().toString());
        assertEquals("Call canceled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCountdownToastsAndSchedulesNothing() {
        // An empty countdown is rejected with a toast before any alarm is set or the scheduled
        // flag is saved.
        scheduleFromScreen("", 0, 1);
        assertEquals("Countdown field can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(!prefs.getBoolean("pref_key_set_caller_scheduled", false));

        // "99999999999" does not fit in an int. Pressing schedule and then stopping the screen
        // sets no alarm, and the saved countdown stays absent or 5 rather than taking the typed
        // value.
        ActivityController<ConfigCallActivity> tooLong = launch(app);
        ((EditText) tooLong.get().findViewById(R.id.edit_text_time)).setText("99999999999");
        tooLong.get().findViewById(R.id.button_ScheduleCall).performClick();
        tooLong.pause().stop();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(5, prefs.getInt("pref_key_set_countdown_time", 5));
    }

    @Test
    public void countdownUnitsAreSecondsMinutesAndHours() {
        // A countdown of 3 in each unit: 3 s, 3 × 60 = 180 s, and 3 × 3600 = 10_800 s.
        long[] expectedSeconds = {3, 180, 10_800};
        for (int unit = 0; unit < 3; unit++) {
            prefs.edit().putInt("pref_key_set_countdown_time", 3).putInt("pref_key_set_countdown_spinner_position", unit).commit();
            long now = System.currentTimeMillis();
            // The first call schedules from saved preferences alone, with no activity; the second
            // call cancels it, so each loop starts with no alarm.
            ConfigCallActivity.toggleCall(app, false);
            assertEquals(now + expectedSeconds[unit] * 1000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 2_000);
            ConfigCallActivity.toggleCall(app, false);
        }
    }

    @Test
    public void lollipopScreenIsABroadcastAndCancelMatchesTheScreenSavedWhenScheduled() {
        // No caller screen is saved here, and the resulting alarm is a broadcast to the Lollipop
        // notification receiver rather than an activity start.
        prefs.edit().putBoolean("pref_key_enable_audio_call", true).commit();
        ConfigCallActivity.toggleCall(app, false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StatusBarNotifierLollipop.NotificationBroadcastReceiverLollipop.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.android.incalluilollipop.ACTION_INITIALIZE_NOTIFICATION", intent.getAction());
        // Custom audio is flagged as enabled, but no audio file has been picked, so the
        // caller_audio extra is absent.
        assertTrue(intent.getBooleanExtra("caller_custom_audio", false));
        assertTrue(!intent.hasExtra("caller_audio"));

        // The saved screen is switched to 1 after scheduling, yet toggling still removes the
        // broadcast alarm. The test expects cancel to match the screen that was saved when the
        // call was scheduled.
        prefs.edit().putInt("pref_key_set_caller_screen", 1).commit();
        ConfigCallActivity.toggleCall(app, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void customRingtoneAsksStoragePermissionFirstAndDenialToasts() {
        // With a custom ringtone enabled, pressing schedule first starts Dexter's permission
        // activity instead of setting an alarm.
        prefs.edit().putBoolean("pref_key_enable_custom_ringtone", true).commit();
        ConfigCallActivity activity = scheduleFromScreen("30", 0, 1);
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // The permission activity is run by hand, and its last request code is read back so that
        // the denial below answers that request.
        ActivityController<DexterActivity> request = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        int requestCode = shadowOf(request.get()).getLastRequestedPermission().requestCode;
        request.get().onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Destroying the request activity and idling lets the denial reach the screen, which shows
        // a toast and sets no alarm.
        request.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.need_external_storage_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Once storage permission is granted, the same button schedules one alarm with no further
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.button_ScheduleCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void menuItemsOpenSettingsStoreShareAdChoicesAndPrivacyPolicy() {
        // onCreateOptionsMenu is called with a RoboMenu so the menu items exist for clickMenuItem.
        ConfigCallActivity activity = launch(app).get();
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(ConfigCallSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("market://details?id=com.ralvovo.labs.fakecall", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps its text intent in a chooser, so the inner intent is read back from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try the most realistic fake caller on Android!"));
        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Starting from PERSONALIZED, the AdChoices item shows the consent form. After idling, the
        // status is expected to be NON_PERSONALIZED and the wait dialog fragment to be gone.
        ConsentHelper.consentStatus = ConsentStatus.PERSONALIZED;
        shadowOf(activity).clickMenuItem(R.id.action_adchoices);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentHelper.consentStatus);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WaitDialog"));

        // With activity checking on, starting an intent that nothing resolves throws, and the
        // screen must answer each such case with its own toast.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("Couldn´t find Google Play App.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        assertEquals("No web-browser app found. Install one?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adRequestsAreNonPersonalizedUnlessConsentIsPersonalized() {
        ConsentHelper.consentStatus = ConsentStatus.UNKNOWN;
        // With UNKNOWN consent, the request carries AdMob extras with npa set to "1"; with
        // PERSONALIZED consent, it carries no AdMob extras bundle.
        assertEquals("1", ConsentHelper.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        ConsentHelper.consentStatus = ConsentStatus.PERSONALIZED;
        assertNull(ConsentHelper.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void fieldsAreSavedWhenTheScreenStops() {
        // Stopping the screen writes the caller name and the parsed countdown to preferences
        // without any button being pressed.
        ActivityController<ConfigCallActivity> controller = launch(app);
        ((EditText) controller.get().findViewById(R.id.edit_text_caller_name)).setText("Cy Diaz");
        ((EditText) controller.get().findViewById(R.id.edit_text_time)).setText("42");
        controller.pause().stop();
        assertEquals("Cy Diaz", prefs.getString("pref_key_set_caller_name", null));
        assertEquals(42, prefs.getInt("pref_key_set_countdown_time", 0));
    }
}
