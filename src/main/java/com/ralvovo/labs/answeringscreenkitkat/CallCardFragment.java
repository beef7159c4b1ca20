package com.ralvovo.labs.answeringscreenkitkat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvovo.labs.fakecall.R;

/**
 * The card of the running call: photo, name (or the number when there is no name), number, call
 * state and, for a SIP call, its label. The caller fields are static, so InCallNotificationController
 * shows the same caller.
 */
public class CallCardFragment extends Fragment {
	public static String callerName;
	public static String callerNumber;
	/** Never null while a call runs: InCallNotificationController draws it as the large icon. */
	public static Drawable contactPhoto;
	public static String notificationCategory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.call_card_fragment, container, false);
		((TextView) view.findViewById(R.id.name)).setText(TextUtils.isEmpty(callerName) ? callerNumber : callerName);
		((TextView) view.findViewById(R.id.phoneNumber)).setText(callerNumber);
		((ImageView) view.findViewById(R.id.photo)).setImageDrawable(contactPhoto);
		boolean isSipCall = getArguments().getBoolean("caller_is_sip_call");
		view.findViewById(R.id.callTypeLabel).setVisibility(isSipCall ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * The call is answered: the state label reads ongoing and the elapsed time starts from zero.
	 */
	void showCallAnswered() {
		View view = getView();
		((TextView) view.findViewById(R.id.callStateLabel)).setText(StringIds.notification_ongoing_call);
		Chronometer elapsedTime = view.findViewById(R.id.elapsedTime);
		elapsedTime.setBase(SystemClock.elapsedRealtime());
		elapsedTime.setVisibility(View.VISIBLE);
		elapsedTime.start();
	}
}
