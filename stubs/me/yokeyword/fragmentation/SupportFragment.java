// Replacement for the Fragmentation library (me.yokeyword.fragmentation), which no registry here serves:
// the members the app calls, on the AndroidX FragmentManager.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {
    public static final int RESULT_OK = Activity.RESULT_OK;
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    public SupportActivity getSupportActivity() {
        return (SupportActivity) requireActivity();
    }

    /** Called each time the fragment comes to the top of its activity's stack, and on resume. */
    @Override
    public void onSupportVisible() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void start(ISupportFragment fragment) {
        getSupportActivity().show(fragment, true, true);
    }

    /** Starts [fragment]; when it closes, its result comes back to [onFragmentResult] with [requestCode]. */
    public void startForResult(ISupportFragment fragment, int requestCode) {
        ((SupportFragment) fragment).resultTarget = this;
        ((SupportFragment) fragment).requestCode = requestCode;
        start(fragment);
    }

    /** Closes this fragment and starts [fragment] in its place. */
    public void startWithPop(ISupportFragment fragment) {
        SupportActivity activity = getSupportActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.show(fragment, true, true);
        } else {
            activity.show(fragment, false, false);
        }
    }

    /** The result handed to the fragment that started this one for a result, when this one closes. */
    public void setFragmentResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultTarget != null) resultTarget.onFragmentResult(requestCode, resultCode, resultData);
        resultTarget = null;
    }

    public void replaceFragment(ISupportFragment fragment, boolean addToBackStack) {
        getSupportActivity().replaceFragment(fragment, addToBackStack);
    }

    public void pop() {
        getSupportActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) onSupportVisible();
    }
}
