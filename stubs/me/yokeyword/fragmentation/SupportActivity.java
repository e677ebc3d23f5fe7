// Replacement for the Fragmentation library (me.yokeyword.fragmentation), which no registry here serves:
// the members the app calls, on the AndroidX FragmentManager.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class SupportActivity extends AppCompatActivity {
    int containerId;

    public void loadRootFragment(int containerId, ISupportFragment fragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction().replace(containerId, (Fragment) fragment).commitNow();
    }

    void show(ISupportFragment fragment, boolean addToBackStack, boolean hideTop) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = (Fragment) getTopFragment();
        if (top != null && hideTop) {
            manager.beginTransaction().hide(top).add(containerId, (Fragment) fragment).addToBackStack(null).commit();
        } else if (addToBackStack) {
            manager.beginTransaction().replace(containerId, (Fragment) fragment).addToBackStack(null).commit();
        } else {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            manager.beginTransaction().replace(containerId, (Fragment) fragment).commit();
        }
    }

    public void replaceFragment(ISupportFragment fragment, boolean addToBackStack) {
        show(fragment, addToBackStack, false);
    }

    public ISupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (ISupportFragment) fragment;
            }
        }
        return null;
    }

    /** Back with no fragment taking it: pop the fragment stack, or leave the activity at its root. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Only the activity's own top-level fragments are asked here, whereas Fragmentation first
     * offers Back to the visible child fragments inside them.
     */
    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top == null || !top.onBackPressedSupport()) {
            onBackPressedSupport();
        }
    }
}
