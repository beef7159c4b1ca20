/*
 * Collects helpers for ad consent, ad requests, store links, sharing and error logging.
 * requestConsent asks the consent SDK for the user's status and records it in the static
 * consentStatus field. buildAdRequest reads that field to decide whether to ask for
 * non-personalized ads, so requests built before a consent update completes use the starting
 * UNKNOWN status. While a consent form loads, the controller shows WaitDialogFragment and
 * dismisses it when the form closes or fails. Errors go to Crashlytics through logError.
 */
package com.ralvovo.labs.fakecall.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentHelper {
    /**
     * Shared by all callers and read by buildAdRequest; it starts as UNKNOWN, so ad requests made
     * before a consent update are non-personalized.
     */
    public static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * A non-static inner class, so creating it needs a ConsentHelper instance; it keeps the form
     * and wait dialog between the asynchronous callbacks of one request.
     */
    public class ConsentFormController {
        ConsentForm consentForm = null;
        private WaitDialogFragment waitDialog;

        protected void dismissWaitDialog() {
            // Only dismisses a dialog that is showing, so a second call after close or error does
            // nothing.
            if (this.waitDialog != null && this.waitDialog.isVisible()) {
                this.waitDialog.dismiss();
            }
        }

        protected void showWaitDialog(Context context) {
            try {
                // The context must be a FragmentActivity to reach its fragment manager.
                FragmentActivity activity = (FragmentActivity) context;
                this.waitDialog = new WaitDialogFragment();
                // Showing after the activity has saved its state throws IllegalStateException,
                // which is swallowed, so the form then loads with no wait dialog.
                this.waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
            } catch (IllegalStateException e) {
            }
        }

        /**
         * Fetches the current status, records it and tells the callback whether the request
         * location is in the EEA or unknown. When showConsentFormIfNeededOrForced is true, the
         * form opens even for a known status; otherwise only UNKNOWN opens it.
         */
        public void requestConsent(final Context context, final boolean showConsentFormIfNeededOrForced, final ConsentCallback callback) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(context);
            String[] publisherIds = {"pub-0000000000000000"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // Outside the EEA, consent is treated as PERSONALIZED, the callback gets false
                    // and no form is shown.
                    if (!ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                        ConsentHelper.consentStatus = ConsentStatus.PERSONALIZED;
                        callback.onConsentResult(false);
                        return;
                    }
                    // The listener parameter shadows the static field, hence the class-qualified
                    // name.
                    ConsentHelper.consentStatus = consentStatus;
                    // The callback runs before any form is shown, so it sees the status from
                    // before the user's choice.
                    callback.onConsentResult(true);
                    if (consentStatus == ConsentStatus.UNKNOWN || showConsentFormIfNeededOrForced) {
                        ConsentFormController.this.showWaitDialog(context);
                        // If the URL fails to parse, privacyUrl stays null and the error is
                        // logged.
                        URL privacyUrl = null;
                        try {
                            privacyUrl = new URL("https://apps.example/privacy_policy");
                        } catch (MalformedURLException e) {
                            ConsentHelper.logError("Failed to parse privacy URL.", e);
                        }
                        // Offers both personalized and non-personalized options; the form is shown
                        // from onConsentFormLoaded once load finishes.
                        ConsentFormController.this.consentForm = new ConsentForm.Builder(context, privacyUrl).withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                ConsentFormController.this.consentForm.show();
                            }

                            @Override
                            public void onConsentFormOpened() {
                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                ConsentFormController.this.dismissWaitDialog();
                                ConsentHelper.logError("Failed to load consent form. Error=" + errorDescription, new RuntimeException("Failed to load consent form (inner exception)."));
                                Toast.makeText(context, "An error has occurred loading the ad choices dialog.", Toast.LENGTH_LONG).show();
                                // A failed form resets the status to UNKNOWN, so later ad requests
                                // are non-personalized.
                                ConsentHelper.consentStatus = ConsentStatus.UNKNOWN;
                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                // The choice made in the form becomes the status used by the next
                                // buildAdRequest.
                                ConsentHelper.consentStatus = consentStatus;
                                ConsentFormController.this.dismissWaitDialog();
                            }
                        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
                        ConsentFormController.this.consentForm.load();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    ConsentHelper.logError("Failed to get up to date consent status. Error=" + errorDescription, new RuntimeException("Failed to get up to date consent status form (inner exception)."));
                    // A failed update leaves consentStatus unchanged and never calls the callback;
                    // the toast appears only for a forced request.
                    if (showConsentFormIfNeededOrForced) {
                        Toast.makeText(context, "Failed to load choices dialog, check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public interface ConsentCallback {
        // true when the request location is in the EEA or unknown
        void onConsentResult(boolean inEeaOrUnknown);
    }

    /**
     * Adds the listed test devices and, for any status other than PERSONALIZED, the npa=1 extra
     * that asks for non-personalized ads; for example, both UNKNOWN and NON_PERSONALIZED add the
     * extra.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("08DF45524358443241DB324612CCCC35");
        builder.addTestDevice("68901270F0C9BAEA6FBDFFF5A0464E3C");
        builder.addTestDevice("CB08AA598C2D8E849AFC5E845C18120F");
        builder.addTestDevice("78111E0162D95C7CFB1640944963E62E");
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            Bundle extrasBundle = new Bundle();
            extrasBundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
        }
        return builder.build();
    }

    public static void openPlayStore(Context context, String appPackageName) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            context.startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Couldn´t find Google Play App.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The shared text is preText, a blank line, then a store link built from this app's package
     * name; the chooser lets the user pick the target app.
     */
    public static void shareApp(Context context, String subject, String preText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = preText + "\n\nTry the app here: https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Sends the message to the crash log and then the exception as a non-fatal report, so both
     * appear together.
     */
    public static void logError(String message, Exception exception) {
        com.crashlytics.android.Crashlytics.log(message);
        com.crashlytics.android.Crashlytics.logException(exception);
    }
}
