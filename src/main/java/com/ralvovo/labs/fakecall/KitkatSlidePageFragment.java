/*
 * Inflates the fixed KitKat slide page layout for a pager; it takes no arguments and holds no
 * state, so every instance looks the same.
 */
package com.ralvovo.labs.fakecall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class KitkatSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_slide_page_kitkat,
                container, false);
    }
}
