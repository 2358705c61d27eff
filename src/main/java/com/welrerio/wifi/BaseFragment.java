package com.welrerio.wifi;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** Base of the control screens' tabs: the hosting screen, kept from onAttach. */
public abstract class BaseFragment extends Fragment {
    protected ActivityBase activity;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ActivityBase) {
            activity = (ActivityBase) context;
        }
    }

    /** The control screen that hosts this tab; null while detached or on another screen. */
    protected ActivityCMDBase getControlActivity() {
        return getActivity() instanceof ActivityCMDBase ? (ActivityCMDBase) getActivity() : null;
    }

    protected ActivityCMDBase getHostActivity() {
        return getControlActivity();
    }
}
