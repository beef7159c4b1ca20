/*
 * Tests the settings screen's pickers for ringtone, call audio and caller photo under Robolectric.
 * pick() calls a preference's click listener, takes the activity it started for a result and
 * returns RESULT_OK with the given data. The test then reads the stored preference value and the
 * preference summary. Picked files are first inserted into the shadow media store so the screen
 * can resolve them. A cursor that yields null covers items that have no file path.
 */
package com.ralvovo.labs.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigCallSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Clicks a picker preference and answers the picker it starts with data. */
    private Preference pick(ConfigCallSettingsActivity activity, String key, Intent data) {
        // The click listener is called directly rather than through a view click. Idling lets any
        // posted start finish before the started intent is read.
        Preference preference = activity.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult answers the exact intent the screen started, so its result handler sees
        // the request code it expects.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return preference;
    }

    /** Adds a file to the media store, as a picker would find it. */
    private Uri mediaFile(Uri table, String name) {
        ContentValues values = new ContentValues();
        // Only the display name is set; the stored path comes from the media store row, and its
        // file name is expected to begin with this name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        return app.getContentResolver().insert(table, values);
    }

    /** The media store names the file after the picked name; the summary is the stored path's file name. */
    private void assertStoredWithSummary(String key, String pickedName, Preference preference) {
        // An absent key gives a File of "", whose name fails the prefix check.
        File stored = new File(prefs.getString(key, ""));
        assertTrue(stored.getName().startsWith(pickedName));
        assertEquals(stored.getName(), preference.getSummary());
    }

    @Test
    public void settingsStorePickedRingtoneAudioAndPhotoAndShowTheirSummaries() {
        // Storage permission is granted up front, so no picker waits on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConfigCallSettingsActivity activity = Robolectric.setupActivity(ConfigCallSettingsActivity.class);
        // Opening the screen alone is expected to leave vibration on and SIP off in preferences.
        assertTrue(prefs.getBoolean("pref_key_enable_vibrator", false));
        assertFalse(prefs.getBoolean("pref_key_enable_sip", true));

        // Any data source given to a MediaPlayer reports a 1000 ms duration, so code that prepares
        // the picked ringtone does not fail on it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Uri ringtone = Uri.parse("content://media/internal/audio/media/12");
        Preference ringtonePref = pick(activity, "pref_key_set_custom_ringtone",
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        assertEquals(ringtone.toString(), prefs.getString("pref_key_set_custom_ringtone", null));
        assertNotNull(ringtonePref.getSummary());

        Uri audio = mediaFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "call.mp3");
        Preference audioPref = pick(activity, "pref_key_set_audio_call", new Intent().setData(audio));
        assertStoredWithSummary("pref_key_set_audio_call", "call", audioPref);

        Uri photo = mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "ann.jpg");
        Preference photoPref = pick(activity, "pref_key_set_custom_photo", new Intent().setData(photo));
        assertStoredWithSummary("pref_key_set_custom_photo", "ann", photoPref);

        // A newly created settings screen shows the same photo summary, so summaries are rebuilt
        // from the stored path.
        Preference reopened = Robolectric.setupActivity(ConfigCallSettingsActivity.class).findPreference("pref_key_set_custom_photo");
        assertEquals(photoPref.getSummary(), reopened.getSummary());

        // A cloud item has no file path: audio keeps its content URI, a photo keeps the old choice.
        Uri cloud = Uri.parse("content://cloud/items/7");
        // The cursor for the cloud URI finds a row but returns null for every column, so no file
        // path can be read from it.
        shadowOf(app.getContentResolver()).setCursor(cloud, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int index) { return null; }
            @Override public void close() {}
        });
        pick(activity, "pref_key_set_audio_call", new Intent().setData(cloud));
        assertEquals(cloud.toString(), prefs.getString("pref_key_set_audio_call", null));
        // Audio then falls back to storing the content URI itself, and its summary is the last
        // path segment, "7".
        assertEquals("7", audioPref.getSummary());
        String photoPath = prefs.getString("pref_key_set_custom_photo", null);
        // For a photo, the same pick is rejected with a toast, and both the stored path and the
        // summary stay as they were.
        pick(activity, "pref_key_set_custom_photo", new Intent().setData(cloud));
        assertEquals(photoPath, prefs.getString("pref_key_set_custom_photo", null));
        assertEquals("This image can't be used", ShadowToast.getTextOfLatestToast());
        assertEquals(photoPref.getSummary(), new File(photoPath).getName());
    }

    @Test
    public void pickedSilentRingtoneIsStoredAsNone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A ringtone is saved first. The picker then returns an intent with no picked URI, which
        // counts as silent, so the key is removed and the summary reads "Silent".
        prefs.edit().putString("pref_key_set_custom_ringtone", "content://media/internal/audio/media/12").commit();
        Preference ringtonePref = pick(Robolectric.setupActivity(ConfigCallSettingsActivity.class), "pref_key_set_custom_ringtone", new Intent());
        assertFalse(prefs.contains("pref_key_set_custom_ringtone"));
        assertEquals("Silent", ringtonePref.getSummary());
    }
}
