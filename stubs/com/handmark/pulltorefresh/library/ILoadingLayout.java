// Stand-in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
// which is not served here: the texts of a loading layout, set through
// PullToRefreshBase.getLoadingLayoutProxy(...).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Text shown while the user pulls, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Text shown while a refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Text shown once the pull is far enough that letting go starts a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Second line under the label, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);
}
