/*
 * Delays a fragment's data loading until it is visible to the user. setUserVisibleHint calls
 * initData at once if the view exists, or sets a flag that onViewCreated checks once the view is
 * ready. Subclasses supply the layout, view lookup and loading.
 */
package com.evletor.library.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * Set when visibility arrives before the view exists; read in onViewCreated.
     */
    private boolean isInitialize;
    private View inflate;
    public Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(setLayoutRes(), container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isLogin reads mContext, so it needs this step to have run first.
        mContext = getActivity();
        RLog.e("Fragment", "This is ------->" + this.getClass().getSimpleName());
        findViews(view, savedInstanceState);
        // The flag is not cleared here, so if the view is destroyed and built again, onViewCreated
        // calls initData again.
        if (isInitialize) {
            initData();
        }
    }

    protected abstract void findViews(View view, Bundle bundle);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a visibility hint before the view is created again waits for it
        inflate = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (inflate != null) {
                // Cleared so a later onViewCreated does not load a second time.
                isInitialize = false;
                initData();
            } else {
                // view not created yet: load once onViewCreated runs
                isInitialize = true;
            }
        }
    }

    protected abstract int setLayoutRes();

    protected abstract void initData();

    /**
     * A non-empty stored token counts as logged in.
     */
    protected boolean isLogin() {
        String token = (String) SharedPreferencesUtil.getData(mContext, "token", "");
        return !TextUtils.isEmpty(token);
    }
}
