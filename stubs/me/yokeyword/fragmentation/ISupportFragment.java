// Replacement for the Fragmentation library (me.yokeyword.fragmentation), which no registry here serves:
// the members the app calls, on the AndroidX FragmentManager.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    void onSupportVisible();

    boolean onBackPressedSupport();
}
