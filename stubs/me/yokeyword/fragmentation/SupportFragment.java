// Replacement for the Fragmentation library (me.yokeyword.fragmentation), which no registry here serves:
// the members the app calls, on the AndroidX FragmentManager.
package me.yokeyword.fragmentation;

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
