// Stand-in for the load-more variant of ultra-ptr's PtrDefaultHandler2 (in.srain.cube.views.ptr), not on the class path here.
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Allows a refresh when the content is scrolled to its top, and loading more when it cannot
 * scroll further down.
 */
public abstract class PtrDefaultHandler2 implements PtrHandler2 {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
