package com.ralvovo.labs.answeringscreenkitkat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ralvovo.labs.fakecall.R;

/**
 * The KitKat call screen, started by the scheduled alarm. It rings until the call is answered or
 * ended, plays the call's audio once answered, and keeps the in-call notification in step: state 3
 * while ringing, 2 once answered, 9 at the end.
 */
public class InCallActivity extends FragmentActivity {

	/** The call on screen, which the notification's hang-up action ends. */
	private static InCallActivity runningCall;

	private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

	MediaPlayer ringtonePlayer;
	MediaPlayer audioPlayer;
	private Vibrator vibrator;
	private String audioPath;
	private CallCardFragment callCard;
	private InCallNotificationController notificationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_activity);

		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		CallCardFragment.callerNumber = extras.getString("caller_number");
		CallCardFragment.callerName = extras.getString("caller_name");
		CallCardFragment.contactPhoto = loadPhoto(extras.getString("caller_photo"));
		CallCardFragment.notificationCategory = NotificationCompat.CATEGORY_CALL;
		audioPath = extras.getString("caller_audio");

		callCard = new CallCardFragment();
		callCard.setArguments(extras);
		getSupportFragmentManager().beginTransaction().replace(R.id.callCardFragment, callCard).commitNow();

		findViewById(R.id.answerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerCall();
			}
		});
		View endButton = findViewById(R.id.endButton);
		endButton.setOnTouchListener(new SmallerHitTargetTouchListener());
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endCall();
			}
		});

		runningCall = this;
		ringtonePlayer = startPlayer(this, extras.getString("caller_ringtone"), true);
		if (extras.getBoolean("caller_vibrator")) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, 0);
		}
		notificationController = new InCallNotificationController(this);
		notificationController.onCallStateChanged(3);
	}

	private Drawable loadPhoto(String photoPath) {
		Bitmap photo = photoPath != null ? BitmapFactory.decodeFile(photoPath) : null;
		if (photo != null) {
			return new BitmapDrawable(getResources(), photo);
		}
		return ContextCompat.getDrawable(this, R.drawable.picture_unknown);
	}

	/**
	 * Plays a sound, from a URI or a file path; null when there is none or it can't be played.
	 */
	public static MediaPlayer startPlayer(Context context, String uriOrPath, boolean looping) {
		if (uriOrPath == null) {
			return null;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse(uriOrPath));
			player.setLooping(looping);
			player.prepare();
			player.start();
			return player;
		} catch (Exception e) {
			Logger.error("InCallActivity", "can't play " + uriOrPath + ": " + e);
			player.release();
			return null;
		}
	}

	/**
	 * Stops and releases a player; returns null, for the field that held it.
	 */
	public static MediaPlayer stopPlayer(MediaPlayer player) {
		if (player != null) {
			player.stop();
			player.release();
		}
		return null;
	}

	private void stopRinging() {
		ringtonePlayer = stopPlayer(ringtonePlayer);
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	void answerCall() {
		stopRinging();
		findViewById(R.id.answerButton).setVisibility(View.GONE);
		callCard.showCallAnswered();
		audioPlayer = startPlayer(this, audioPath, false);
		notificationController.onCallStateChanged(2);
	}

	/**
	 * Ends the call (or declines it while it rings): sound, vibration and notification stop.
	 */
	void endCall() {
		if (runningCall == this) {
			runningCall = null;
			stopRinging();
			audioPlayer = stopPlayer(audioPlayer);
			notificationController.onCallStateChanged(9);
		}
		finish();
	}

	static void hangUpRunningCall() {
		if (runningCall != null) {
			runningCall.endCall();
		}
	}

	@Override
	protected void onDestroy() {
		if (runningCall == this) {
			endCall();
		}
		super.onDestroy();
	}
}
