// Replacement for the Fragmentation library (me.yokeyword.fragmentation), which no registry here serves:
// the members the app calls, on the AndroidX FragmentManager.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {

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

    public void replaceFragment(ISupportFragment fragment, boolean addToBackStack) {
        getSupportActivity().replaceFragment(fragment, addToBackStack);
    }

    /** Called once the fragment's view is made, before the screen fills it. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLazyInitView(savedInstanceState);
    }

    /** Hands a result to the fragment manager, under this fragment's class name, for the screen below. */
    public void setFragmentResult(int resultCode, Bundle data) {
        Bundle result = new Bundle();
        result.putInt("resultCode", resultCode);
        if (data != null) result.putAll(data);
        getParentFragmentManager().setFragmentResult(getClass().getName(), result);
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
