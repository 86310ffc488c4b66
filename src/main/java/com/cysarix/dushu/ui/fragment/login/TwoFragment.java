/*
 * Shows the second static login page by inflating fragment_two with no parent view; like its
 * sibling pages it holds no fields and fetches nothing.
 */
package com.cysarix.dushu.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysarix.dushu.R;

public class TwoFragment extends Fragment {

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_two,null);
    }
}
