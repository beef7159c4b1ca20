/*
 * Lets the user choose the fake call's ringtone, audio clip and caller photo, and shows an
 * interstitial ad when leaving. Each of the three picker preferences first asks for read-storage
 * permission through Dexter, then starts a picker with request code 1, 2 or 3. onActivityResult
 * matches that code, stores the choice in the default SharedPreferences under the preference's own
 * key and sets its summary. onCreate reads the same keys back to rebuild the summaries, so the
 * picker results and startup must agree on key names and stored formats. The ad is created at the
 * end of onCreate and shown, if ready, on back press.
 */
package com.ralvovo.labs.fakecall;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ralvovo.labs.fakecall.util.ConsentHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;

public class ConfigCallSettingsActivity extends PreferenceActivity {
    /**
     * Created by initInterstitial at the end of onCreate and used by onBackPressed, so it must
     * exist before the user can leave this screen.
     */
    private InterstitialAd interstitialAd;

    private CheckBoxPreference ringtoneEnabledPref;
    private CheckBoxPreference audioCallEnabledPref;

    private Preference ringtonePref;
    private Preference audioCallPref;
    private Preference photoPref;

    /**
     * Default shared preferences, also read by the ringtone picker to preselect the current tone.
     */
    private SharedPreferences prefs;

    private void loadInterstitial()
    {
        // The request comes from ConsentHelper, so it asks for non-personalized ads unless the
        // recorded consent status is PERSONALIZED.
        interstitialAd.loadAd(ConsentHelper.buildAdRequest());
    }

    private void showInterstitialIfLoaded()
    {
        // When no ad has finished loading, nothing is shown and no new load starts; after a show,
        // a fresh load begins so that a later back press can show another ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadInterstitial();
        }
    }

    private void initInterstitial()
    {
        // The ad unit id comes from resources and must be set before the first load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitial();
    }

    private void showAdOnBack()
    {
        showInterstitialIfLoaded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 1 is the ringtone picker started from ringtonePref.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            String newRingtone = null;
            SharedPreferences.Editor editor;

            // A null URI means the picker's silent entry was chosen.
            if (uri != null) {
                // save updated setting
                newRingtone = uri.toString();

                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String title = ringtone.getTitle(this);

                ringtonePref.setSummary(title);

                Log.i("MyTest", "Ringtone: " + newRingtone);

                editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            } else {
                // silent
                ringtonePref.setSummary("Silent");
                editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            }

            // For silent, newRingtone is still null, and putString with null removes the key;
            // onCreate then finds nothing and shows "Silent", and the picker gets no existing URI.
            editor.putString("pref_key_set_custom_ringtone", newRingtone);
            editor.apply();
        }

        // Code 2 is the audio picker; a cancelled pick changes nothing.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                // The file path is taken from the DATA column and stored as a path, not as the
                // content URI, where there is one. onCreate later builds the summary from its last
                // segment.
                String [] filePathColumn = { MediaStore.Audio.Media.DATA };

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                // Only the first row of the result is read.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String audioPath = cursor.getString(columnIndex);
                cursor.close();
                // An item with no file, such as a cloud one, is kept as its content URI, which the
                // call screens' player also takes.
                if (audioPath == null) {
                    audioPath = uri.toString();
                }

                Log.i("MyTest", "Audio Path: " + audioPath);

                String audioCallName = new File(audioPath).getName();
                audioCallPref.setSummary(audioCallName);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("pref_key_set_audio_call", audioPath);
                editor.apply();
            }
        }

        // Code 3 is the photo picker, handled like code 2 but reading the image DATA column.
        if (requestCode == 3) {

            if (resultCode == RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                String [] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // The call screens load the photo from a file path, so an item with none, such as
                // a cloud one, can't be used and the previous choice stays.
                if (picturePath == null) {
                    Toast.makeText(this, "This image can't be used", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i("MyTest", "Image Path: " + picturePath);

                String picTitle = new File(picturePath).getName();
                photoPref.setSummary(picTitle);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("pref_key_set_custom_photo", picturePath);
                editor.apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before super.onBackPressed finishes this screen.
        showAdOnBack();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree must be inflated first, because every findPreference below looks it
        // up by key.
        addPreferencesFromResource(R.xml.preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ringtonePref = findPreference("pref_key_set_custom_ringtone");
        String ringtoneUri = prefs.getString("pref_key_set_custom_ringtone", null);
        if (ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
            // A stored URI that no longer resolves to a ringtone gives null and shows "None"; no
            // stored URI shows "Silent", matching what onActivityResult saves.
            String title = "None";
            if (ringtone != null) {
                title = ringtone.getTitle(this);
            }
            ringtonePref.setSummary(title);
        } else {
            ringtonePref.setSummary("Silent");
        }

        ringtonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens only after the storage permission is granted; on denial a toast
                // explains why and nothing is picked.
                Dexter.withActivity(ConfigCallSettingsActivity.this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                                String currentUri = prefs.getString("pref_key_set_custom_ringtone", null);
                                // Preselects the stored tone in the picker; a null extra
                                // preselects none, the silent state.
                                if (currentUri != null) {
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentUri));
                                } else {
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                                }
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ConfigCallSettingsActivity.this, getString(R.string.need_external_storage_permission), Toast.LENGTH_LONG).show();
                           }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system permission prompt without a
                                // custom rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();

                // True marks the click as handled by this listener.
                return true;
            }
        });

        audioCallPref = findPreference("pref_key_set_audio_call");
        String audioCallUri = prefs.getString("pref_key_set_audio_call", null);
        // Only a saved pick sets a summary; otherwise the layout's own summary stays.
        if (audioCallUri != null) {
            String audioCallName = new File(audioCallUri).getName();
            audioCallPref.setSummary(audioCallName);
        }

        audioCallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dexter.withActivity(ConfigCallSettingsActivity.this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Picks from the shared external audio collection; the result
                                // returns with request code 2.
                                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 2);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ConfigCallSettingsActivity.this, getString(R.string.need_external_storage_permission), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();

                return true;
            }
        });

        photoPref = findPreference("pref_key_set_custom_photo");
        String photoUri = prefs.getString("pref_key_set_custom_photo", null);
        if (photoUri != null) {
            String picTitle = new File(photoUri).getName();
            photoPref.setSummary(picTitle);
        }

        photoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dexter.withActivity(ConfigCallSettingsActivity.this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The result returns with request code 3.
                                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 3);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ConfigCallSettingsActivity.this, getString(R.string.need_external_storage_permission), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();

                return true;
            }
        });

        // The listener returns false and does nothing else, so the checkbox keeps its default
        // toggle-and-save behaviour under its key.
        ringtoneEnabledPref = (CheckBoxPreference) findPreference("pref_key_enable_custom_ringtone");
        ringtoneEnabledPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });


        // Same as the ringtone checkbox: a listener that adds no behaviour.
        audioCallEnabledPref = (CheckBoxPreference) findPreference("pref_key_enable_audio_call");
        audioCallEnabledPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        // Runs last, so ad loading starts once the screen is built; the first load needs the unit
        // id set in initInterstitial.
        initInterstitial();
    }
}
