/*
 * Collects a fake caller's number, name, countdown and call screen, saves them to the default
 * SharedPreferences, and schedules or cancels an AlarmManager alarm that later opens one of the
 * call screens. The schedule button and menu item go through onScheduleClicked, which validates
 * and saves the fields, asks for storage permission when custom files are enabled, then calls
 * toggleCall. toggleCall reads the stored scheduled flag and picks cancelCall or scheduleCall.
 * Both read only from preferences, so the fields must be saved before they run. markScheduled
 * writes the flag, and that change reaches onSharedPreferenceChanged, which retitles the button
 * and menu item and refreshes the widget. A swipeable pager and a spinner show the same
 * call-screen choice and are kept in step with each other; a banner, an interstitial and a consent
 * check run alongside.
 */
package com.ralvovo.labs.fakecall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvovo.labs.answeringscreenics.CallActivity;
import com.ralvovo.labs.answeringscreenkitkat.InCallActivity;
import com.ralvovo.labs.answeringscreenlollipop.StatusBarNotifierLollipop;
import com.ralvovo.labs.fakecall.util.ConsentHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Calendar;

/**
 * Registers itself as a preference listener so the schedule controls follow the scheduled flag,
 * and as the consent callback so the ad-choices item can be hidden.
 */
public class ConfigCallActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ConsentHelper.ConsentCallback {

    /**
     * Null until onCreateOptionsMenu runs; onConsentResult may try to use it before then.
     */
    private MenuItem adChoicesMenuItem;
    /**
     * Remembers a consent result that arrives before the menu exists, so onCreateOptionsMenu can
     * apply it.
     */
    private boolean hideAdChoices;

    /**
     * The views are bound before restoreFields, because restoreFields writes saved values into
     * them and attaches the button's click listener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        callerIdEdit = findViewById(R.id.edit_text_caller_id);
        callerNameEdit = findViewById(R.id.edit_text_caller_name);
        countdownEdit = findViewById(R.id.edit_text_time);
        countdownSpinner = findViewById(R.id.spinner_time);
        scheduleButton = findViewById(R.id.button_ScheduleCall);
        callScreenSpinner = findViewById(R.id.spinner_callscreen);
        pager = findViewById(R.id.pager);
        pagerAdapter = new CallScreenPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Swiping the pager moves the spinner to match; the spinner listener below handles the
        // other direction.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                callScreenSpinner.setSelection(position);

            }

        });
        // The transformer sets alpha, translation and scale on views, which these API levels
        // support; SuppressLint on ZoomPageTransformer relies on this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //use transformer to slide/zoom page
            pager.setPageTransformer(true, new ZoomPageTransformer());
        }

        callScreenSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The first selection callback is ignored, since restoreFields has already
                        // put the pager on the saved page. Later selections animate the pager to
                        // the chosen page.
                        if (false == spinnerReady) {
                            spinnerReady = true;
                        } else {
                            pager.setCurrentItem(position, true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing.
                    }
                });

        // Fills the fields from preferences. It falls back to defaults when nothing has been saved
        // yet.
        restoreFields();

        // Kept in a field so the listener can be unregistered in onDestroy. Registration happens
        // in onCreateOptionsMenu.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the menu, sets its schedule title from the stored flag, applies any ad-choices
        // result, and only then starts listening for preference changes.
        getMenuInflater().inflate(R.menu.main, menu);

        scheduleMenuItem = menu.findItem(R.id.action_schedule_call);
        adChoicesMenuItem = menu.findItem(R.id.action_adchoices);
        // Applies a consent result that onConsentResult received before this menu item existed.
        adChoicesMenuItem.setVisible(!hideAdChoices);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean callIsScheduled = prefs.getBoolean("pref_key_set_caller_scheduled", false);

        if (true == callIsScheduled) {
            scheduleMenuItem.setTitle(R.string.menu_cancel_call);
        }

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // Registered here rather than in onCreate because onSharedPreferenceChanged dereferences
        // scheduleMenuItem, which is only set a few lines above.
        preferences.registerOnSharedPreferenceChangeListener(this);

        return true;
    }

    /**
     * Stops preference callbacks, so a destroyed activity no longer updates its views or the
     * widget.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true. Unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_schedule_call:
                onScheduleClicked();
                return true;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, ConfigCallSettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            case R.id.action_rate_us:
                ConsentHelper.openPlayStore(this, getPackageName());
                return true;
            case R.id.action_share:
                ConsentHelper.shareApp(this, "Fake Call", "Try the most realistic fake caller on Android!");
                return true;
            // Runs the same consent flow as onPostCreate, but with true as the second argument.
            // The result comes back through onConsentResult.
            case R.id.action_adchoices:
                ConsentHelper consent = new ConsentHelper();
                ConsentHelper.ConsentFormController consentForm = consent.new ConsentFormController();
                consentForm.requestConsent(this, true, this);
                return true;
            case R.id.action_privacy_policy:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://developer.example/privacy_policy"));
                // Without a browser app, startActivity throws ActivityNotFoundException; the user
                // gets a toast and the menu event still counts as handled.
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No web-browser app found. Install one?", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the next interstitial with the shared request built by ConsentHelper.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(ConsentHelper.buildAdRequest());
    }

    /**
     * Shows nothing if no ad has finished loading. After a show it loads another, so the next
     * schedule or cancel can show one too.
     */
    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadInterstitialAd();
        }
    }

    /**
     * Returns false and shows a toast when the countdown text is empty or Integer.parseInt rejects
     * it. For example, "99999999999" exceeds int range and gets the "too large" message. No range
     * check is made, so any text that parses as an int passes.
     */
    private boolean isCountdownValid()
    {
        if (TextUtils.isEmpty(this.countdownEdit.getText().toString()))
        {
            Toast.makeText(this, "Countdown field can't be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            Integer.parseInt(this.countdownEdit.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Countdown number is too large", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Loads the banner and creates the interstitial. The interstitial's unit id comes from a
     * string resource, and it is set before the first load.
     */
    private void initAds() {
        // Load ads into the AdMob banner views.
        AdView adView = this.findViewById(R.id.adView);
        adView.loadAd(ConsentHelper.buildAdRequest());

        // Create and load the interstitial ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();
    }

    /**
     * Reads the saved fields and pushes them into the views. The defaults are empty strings, a
     * countdown of 5 and position 0 for both spinners.
     */
    private void restoreFields()
    {
        // restore saved fields back to the UI.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String id = prefs.getString("pref_key_set_caller_id", "");
        String name = prefs.getString("pref_key_set_caller_name", "");
        int time = prefs.getInt("pref_key_set_countdown_time", 5);
        int timeSpinnerPos = prefs.getInt("pref_key_set_countdown_spinner_position", 0);
        int screenSpinnerPos = prefs.getInt("pref_key_set_caller_screen", 0);
        boolean callIsScheduled = prefs.getBoolean("pref_key_set_caller_scheduled", false);

        callerIdEdit.setText(id);
        callerNameEdit.setText(name);
        countdownEdit.setText(String.valueOf(time));
        countdownSpinner.setSelection(timeSpinnerPos);

        // The pager and the spinner are both set to the saved screen. The spinner's first callback
        // is then skipped, since the pager is already there.
        pager.setCurrentItem(screenSpinnerPos);
        callScreenSpinner.setSelection(screenSpinnerPos);

        // Only the "cancel" label is set here; the layout's own label is assumed to be the
        // schedule one.
        if (callIsScheduled) {
            scheduleButton.setText(R.string.menu_cancel_call);
        }

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleClicked();
            }
        });
    }

    /**
     * Stores every field except the scheduled flag. The screen position comes from the pager,
     * which onPageSelected and the spinner listener keep matched to the spinner.
     */
    private void saveFields()
    {
        String id = callerIdEdit.getText().toString();
        String name = callerNameEdit.getText().toString();
        // Requires the countdown text to be a decimal int. Callers check that first with
        // isCountdownValid.
        int time = Integer.parseInt(countdownEdit.getText().toString());
        int timeSpinnerPos = countdownSpinner.getSelectedItemPosition();
        int screenSpinnerPos = pager.getCurrentItem();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("pref_key_set_caller_id", id);
        prefsEditor.putString("pref_key_set_caller_name", name);
        prefsEditor.putInt("pref_key_set_countdown_time", time);
        prefsEditor.putInt("pref_key_set_countdown_spinner_position", timeSpinnerPos);
        prefsEditor.putInt("pref_key_set_caller_screen", screenSpinnerPos);
        // commit writes before returning. onScheduleClicked reads these keys right after, through
        // toggleCall.
        prefsEditor.commit();
    }

    /**
     * Nothing happens when the countdown is invalid. Otherwise the fields are saved first, because
     * toggleCall and scheduleCall read only from preferences.
     */
    private void onScheduleClicked()
    {
        if (isCountdownValid())
        {
            saveFields();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean useCustomRingtone = prefs.getBoolean("pref_key_enable_custom_ringtone", false);
            boolean useCustomAudio = prefs.getBoolean("pref_key_enable_audio_call", false);
            boolean useCustomPhoto = prefs.getBoolean("pref_key_enable_custom_photo", false);

            // if we're trying to use a custom file, verify that we have permission to access external storage.
            if (!useCustomRingtone && !useCustomAudio && !useCustomPhoto)
            {
                // no external data; schedule or cancel the call directly.
                toggleCall(this, true); // schedule/cancel call
            }
            else
            {
                // The storage permission is requested only when a custom ringtone, audio or photo
                // is enabled. If it is granted, the call is toggled; if it is denied, only a toast
                // appears and the scheduled state stays as it was.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // permission granted; schedule or cancel call whichever is appropriate.
                                // toast message is handled inside toggleCall().
                                toggleCall(ConfigCallActivity.this, true);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // permission denied; inform user that we need access to external storage.
                                Toast.makeText(ConfigCallActivity.this, getString(R.string.need_external_storage_permission), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // The request continues at once, without showing a separate
                                // rationale.
                                token.continuePermissionRequest();  // go on with the permission request.
                            }
                        }).check();
            }

        }
    }

    /**
     * Gives the static markScheduled access to the instance's interstitial.
     */
    private void showInterstitialAd() {
        showInterstitialIfLoaded();
    }

    @Override
    public void onConsentResult(boolean inEeaOrUnknown) {
        // onPostCreate requests consent, so this callback can arrive before onCreateOptionsMenu
        // has set adChoicesMenuItem. The null dereference is then caught, and onCreateOptionsMenu
        // hides the item once it exists.
        if (!inEeaOrUnknown) {
            // Only a false result acts. A true result leaves the item as it is, visible unless an
            // earlier result hid it.
            hideAdChoices = true;
            try {
                adChoicesMenuItem.setVisible(false);
            } catch (NullPointerException e) {
                ConsentHelper.logError("ConfigCallActivity caught NullPointerException on onConsentLocationAcquired().", e);
            }
        }
    }

    /**
     * Supplies the two call-screen pages. Position 0 is the Lollipop page and position 1 the
     * KitKat page, the same numbers that pref_key_set_caller_screen stores and scheduleCall reads.
     */
    private class CallScreenPagerAdapter extends FragmentPagerAdapter {
        public CallScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two, so the pager, and through it saveFields, only ever yields screen
            // position 0 or 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LollipopSlidePageFragment();
                case 1:
                    return new KitkatSlidePageFragment();
                default:
                    // Unreachable while getCount returns 2; it falls back to the KitKat page.
                    return new KitkatSlidePageFragment();
            }
        }
    }

    /**
     * Pages leaving toward the left slide normally. A page on the right fades and shrinks in
     * place. For example, at position 0.5 alpha is 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875, and
     * translationX is -0.5 × width, which cancels the slide.
     */
    @SuppressLint("NewApi")
    public class ZoomPageTransformer implements ViewPager.PageTransformer {
        /**
         * The smallest scale a page reaches, at position 1.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets any translation and scale left over from an earlier right-side position,
                // since the same page view is transformed over and over.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);
                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                        * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Uses the strongest exact alarm each API level offers. From M on, setExactAndAllowWhileIdle
     * also fires in Doze. From KitKat on, plain set may be deferred, so setExact is used. Older
     * versions deliver set exactly.
     */
    private static void setAlarm(AlarmManager am, int type, long triggerAtMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(type, triggerAtMillis, pendingIntent);
        }
        else {
            am.set(type, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Sends the widget's update-icon action as a broadcast, through a PendingIntent with request
     * code 0. A canceled PendingIntent is only logged.
     */
    public static void updateWidget(Context context) {
        Intent updateIconIntent = new Intent(context, CallerWidget.class);
        updateIconIntent.setAction(CallerWidget.ACTION_WIDGET_UPDATE_ICON);
        PendingIntent updateIconPendingIntent = PendingIntent.getBroadcast(context, 0, updateIconIntent, 0);
        try {
            updateIconPendingIntent.send();
        }
        catch (PendingIntent.CanceledException e) {
            ConsentHelper.logError("ConfigCallActivity caught PendingIntent.CanceledException on updateWidget().", e);
        }
    }

    /**
     * Commits the scheduled flag. That triggers onSharedPreferenceChanged in any registered
     * listener, so the button, menu title and widget follow.
     */
    private static void markScheduled(Context context, boolean isScheduled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("pref_key_set_caller_scheduled", isScheduled);
        prefsEditor.commit();

        // on scheduling or canceling the call, show an interstitial too
        if (context instanceof ConfigCallActivity) {
            ConfigCallActivity callActivity = (ConfigCallActivity) context;
            // The check uses the raw stored number, with no unit applied. A countdown of "2"
            // minutes (120 s) shows no ad, while "4" seconds does.
            int time = prefs.getInt("pref_key_set_countdown_time", 5);
            if (callActivity != null && time > 3) {
                callActivity.showInterstitialAd();
            }
        }
    }

    /**
     * Rebuilds a PendingIntent that matches the scheduled one: same request code 10135, same
     * target class and, for Lollipop, the same action. AlarmManager.cancel matches on the Intent's
     * identity and ignores extras, so none are added here.
     */
    private static void cancelCall(Context context, boolean showMessages) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the screen recorded at schedule time, not the current choice, so changing the
        // screen after scheduling still cancels the right alarm.
        int screenSpinnerPos = prefs.getInt("pref_key_set_caller_scheduled_screen", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10135, new Intent(context, InCallActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        switch (screenSpinnerPos)
        {
            case 0: // This is the Lollipop call screen.
                Intent intentLollipop = new Intent(context, StatusBarNotifierLollipop.NotificationBroadcastReceiverLollipop.class);
                intentLollipop.setAction("com.android.incalluilollipop.ACTION_INITIALIZE_NOTIFICATION");
                pendingIntent = PendingIntent.getBroadcast(context, 10135, intentLollipop, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 1: // This is the KitKat call screen.
                Intent intentKitKat = new Intent(context, InCallActivity.class);
                pendingIntent = PendingIntent.getActivity(context, 10135, intentKitKat, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 2: // This is the CallActivity call screen.
                Intent intentIos = new Intent(context, CallActivity.class);
                pendingIntent = PendingIntent.getActivity(context, 10135, intentIos, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            default:
                break;
        }
        // The flag is cleared only if cancel does not throw. On an exception it stays set and only
        // a log line is written.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
            markScheduled(context, false);

            if (showMessages)
                Toast.makeText(context, "Call canceled.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Log.e("AlarmManager_CANCEL", "AlarmManager not cancelled. " + e.toString());
        }
    }

    /**
     * Chooses between cancelCall and scheduleCall from the stored flag alone. Static, so any
     * Context can call it; showMessages controls the toasts.
     */
    public static void toggleCall(Context context, boolean showMessages)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean callIsScheduled = prefs.getBoolean("pref_key_set_caller_scheduled", false);

        if (callIsScheduled)
        {
            cancelCall(context, showMessages);
        } else {
            scheduleCall(context, showMessages);
        }
    }

    /**
     * Builds the alarm entirely from preferences. Only the alert dialog needs a
     * ConfigCallActivity; with any other Context, the pre-Lollipop case shows a toast instead.
     */
    public static void scheduleCall(Context context, boolean showMessages )
    {
        final ConfigCallActivity callActivity = context instanceof ConfigCallActivity ? (ConfigCallActivity) context : null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        String callerId = prefs.getString("pref_key_set_caller_id", "");
        String callerName = prefs.getString("pref_key_set_caller_name", "");
        int time = prefs.getInt("pref_key_set_countdown_time", 5);
        int timeSpinnerPos = prefs.getInt("pref_key_set_countdown_spinner_position", 0);
        int screenSpinnerPos = prefs.getInt("pref_key_set_caller_screen", 0);

        // Converts the stored count to seconds. For example, 5 with the minutes unit (position 1)
        // gives 300, and 2 with hours gives 7200. The arithmetic is int, so an hour count above
        // 596523 wraps past Integer.MAX_VALUE.
        switch (timeSpinnerPos) {
            case 0: // Seconds setting selected.
                break;
            case 1: // Minutes setting selected.
                time *= 60;
                break;
            case 2: // Hours setting selected.
                time *= 60;
                time *= 60;
                break;
            default:
                break;
        }

        boolean useCustomRingtone = prefs.getBoolean("pref_key_enable_custom_ringtone", false);
        // Vibration defaults to on; the other options default to off.
        boolean useVibrator = prefs.getBoolean("pref_key_enable_vibrator", true);
        boolean useCustomAudio = prefs.getBoolean("pref_key_enable_audio_call", false);
        boolean useCustomPhoto = prefs.getBoolean("pref_key_enable_custom_photo", false);
        boolean isSipCall = prefs.getBoolean("pref_key_enable_sip", false);
        String ringtoneUri = "";
        String audioUri = "";
        String photoUri = "";
        // A custom URI is read only when its option is enabled, so a URI saved for a disabled
        // option is never passed on.
        if (useCustomRingtone)
        {
            ringtoneUri = prefs.getString("pref_key_set_custom_ringtone", "");
        }

        if (useCustomAudio)
        {
            audioUri = prefs.getString("pref_key_set_audio_call", "");
        }

        if (useCustomPhoto)
        {
            photoUri = prefs.getString("pref_key_set_custom_photo", "");
        }

        // The alarm time is the current wall-clock time plus the countdown, used with RTC_WAKEUP
        // so the device wakes when it fires.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, time);
        // Screen 1 opens InCallActivity directly. The ringtone extra is the custom URI when it is
        // set, or the system default ringtone when custom is off. It is left out when custom is on
        // but no URI is saved.
        if (screenSpinnerPos == 1) {
            Intent intent = new Intent(context, InCallActivity.class);
            intent.putExtra("caller_number", callerId);
            intent.putExtra("caller_name", callerName);
            if (useCustomRingtone && !ringtoneUri.isEmpty()) {
                intent.putExtra("caller_ringtone", ringtoneUri);
            }
            else if (!useCustomRingtone) {
                intent.putExtra("caller_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
            }
            intent.putExtra("caller_vibrator", useVibrator);
            if (useCustomAudio && !audioUri.isEmpty()) {
                intent.putExtra("caller_audio", audioUri);
            }
            if (useCustomPhoto && !photoUri.isEmpty()) {
                intent.putExtra("caller_photo", photoUri);
            }
            intent.putExtra("caller_is_sip_call", isSipCall);

            // Request code 10135 is shared with cancelCall. FLAG_CANCEL_CURRENT replaces any
            // earlier matching PendingIntent, so the new extras take effect.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 10135, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            setAlarm(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            // The flag is committed through markScheduled, while this separate editor records
            // which screen was scheduled, for cancelCall.
            markScheduled(context, true);
            prefsEditor.putInt("pref_key_set_caller_scheduled_screen", screenSpinnerPos);
            prefsEditor.commit();

            if (showMessages)
                Toast.makeText(context, "Call scheduled.", Toast.LENGTH_SHORT).show();
        }
        else if (screenSpinnerPos == 2) {
            // Screen 2 only receives the number and name; none of the ringtone, vibration, audio,
            // photo or SIP settings are passed.
            Intent intent = new Intent(context, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("caller_number", callerId);
            intent.putExtra("caller_name", callerName);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 10135, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            setAlarm(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            markScheduled(context, true);
            prefsEditor.putInt("pref_key_set_caller_scheduled_screen", screenSpinnerPos);
            prefsEditor.commit();

            if (showMessages)
                Toast.makeText(context, "Call scheduled.", Toast.LENGTH_SHORT).show();
        }
        else // default to Lollipop call screen.
        {
            // Every screen value other than 1 and 2 lands here. Besides the URIs, the Lollipop
            // receiver also gets the three custom-option flags as booleans.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent = new Intent(context, StatusBarNotifierLollipop.NotificationBroadcastReceiverLollipop.class);
                intent.setAction("com.android.incalluilollipop.ACTION_INITIALIZE_NOTIFICATION");
                intent.putExtra("caller_number", callerId);
                intent.putExtra("caller_name", callerName);
                if (useCustomRingtone && !ringtoneUri.isEmpty()) {
                    intent.putExtra("caller_ringtone", ringtoneUri);
                }
                else if (!useCustomRingtone) {
                    intent.putExtra("caller_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
                }
                intent.putExtra("caller_vibrator", useVibrator);
                if (useCustomAudio && !audioUri.isEmpty()) {
                    intent.putExtra("caller_audio", audioUri);
                }
                if (useCustomPhoto && !photoUri.isEmpty()) {
                    intent.putExtra("caller_photo", photoUri);
                }
                intent.putExtra("caller_is_sip_call", isSipCall);
                intent.putExtra("caller_custom_ringtone", useCustomRingtone);
                intent.putExtra("caller_custom_audio", useCustomAudio);
                intent.putExtra("caller_custom_photo", useCustomPhoto);

                // This is a broadcast PendingIntent, which is why cancelCall builds a broadcast
                // one for screen 0.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10135, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                setAlarm(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                markScheduled(context, true);
                prefsEditor.putInt("pref_key_set_caller_scheduled_screen", screenSpinnerPos);
                prefsEditor.commit();

                if (showMessages)
                    Toast.makeText(context, "Call scheduled.", Toast.LENGTH_SHORT).show();
            }
            else // We're on a pre-Lollipop device; offer the KitKat UI instead.
            {
                // The dialog needs the activity as its context. For other contexts, nothing is
                // scheduled and a toast explains why.
                if (callActivity != null)
                {
                    final String curVersionRelease = Build.VERSION.RELEASE;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    builder.setTitle("Incompatible Android Version");
                    builder.setMessage("Lollipop Call Screen requires Android 5.0 or higher, your device is running Android " + curVersionRelease + ". Would you like to use the KitKat Call Screen instead?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // The new screen is committed before the recursive call, because
                            // scheduleCall reads pref_key_set_caller_screen again and will now
                            // take the KitKat branch.
                            prefsEditor.putInt("pref_key_set_caller_screen", 1);
                            prefsEditor.commit();
                            callActivity.pager.setCurrentItem(1);
                            callActivity.callScreenSpinner.setSelection(1);
                            scheduleCall(callActivity, true);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                else {
                    Toast.makeText(context, "Cannot schedule call with Lollipop screen on a pre-Lollipop device, switch to KitKat screen.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts the consent check once the activity is created; the result arrives in
     * onConsentResult, possibly before the options menu exists.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ConsentHelper consent = new ConsentHelper();
        ConsentHelper.ConsentFormController consentForm = consent.new ConsentFormController();
        consentForm.requestConsent(this, false, this);
    }

    /**
     * Saves on every stop, but only when the countdown parses, because saveFields would otherwise
     * throw. With an invalid countdown, the toast still shows and the stored values stay as they
     * were.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // save fields to sharedprefs
        if (isCountdownValid()) {
            saveFields();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the scheduled flag matters here. It can change from a static call made with another
        // Context, and this keeps the button, menu title and widget in step.
        if (key.equals("pref_key_set_caller_scheduled")) {
            int titleId = (prefs.getBoolean("pref_key_set_caller_scheduled", false) == true) ? R.string.menu_cancel_call : R.string.menu_schedule_call;
            scheduleMenuItem.setTitle(titleId);
            scheduleButton.setText(titleId);

            updateWidget(this);
        }
    }

    /**
     * Set in onCreateOptionsMenu; the preference listener is registered only after that.
     */
    private MenuItem scheduleMenuItem;
    private EditText callerIdEdit;
    private EditText callerNameEdit;
    private EditText countdownEdit;
    private Spinner countdownSpinner;
    private Button scheduleButton;

    private Spinner callScreenSpinner;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * False until the spinner's first selection callback has been skipped.
     */
    private boolean spinnerReady = false;

    /**
     * Assigned in onCreate and again in onCreateOptionsMenu if still null. Holds the registration
     * that onDestroy undoes.
     */
    private SharedPreferences preferences;

    /**
     * Created and loaded in initAds, and reloaded after each show.
     */
    private InterstitialAd interstitialAd;
}
