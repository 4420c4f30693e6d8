/*
 * Navigation helpers that start an explicit intent from the host activity; the Finish variants
 * also close the host. The fragment must be attached, because getActivity() is dereferenced
 * unchecked.
 */
package com.sohu.kuaizhan.wrapper.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sohu.kuaizhan.wrapper.Constants;

public class BaseFragment extends Fragment {
    public void goActivity(Class<?> cls) {
        Intent toActivity = new Intent(getActivity(), cls);
        getActivity().startActivity(toActivity);
    }

    public void goActivityAndFinish(Class<?> cls) {
        Intent toActivity = new Intent(getActivity(), cls);
        getActivity().startActivity(toActivity);
        getActivity().finish();
    }

    public void goActivityAndFinish(Class<?> cls, Intent data) {
        Intent toActivity = new Intent(getActivity(), cls);
        // The whole data intent is stored as a parcelable extra under this key.
        toActivity.putExtra(Constants.EXTRA_AD_URL, data);
        getActivity().startActivity(toActivity);
        getActivity().finish();
    }
}
