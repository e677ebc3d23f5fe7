// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls. A callback is a page (loading, empty, error) shown in place of a screen's content.
package com.jstudio.loadinglayout;

public abstract class Callback {
    /** The layout of this page. */
    protected abstract int onCreateView();
}
