/*
 * Shows the progress-wait layout as a dialog; ConsentHelper's form controller shows it while a
 * consent form loads and dismisses it when the form closes or fails.
 */
package com.ralvovo.labs.fakecall.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ralvovo.labs.fakecall.R;

public class WaitDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress_wait, container, false);
    }
}
