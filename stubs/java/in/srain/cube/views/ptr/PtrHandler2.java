// Stand-in for the load-more variant of ultra-ptr's PtrHandler2 (in.srain.cube.views.ptr), not on the class path here.
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * A PtrHandler that also loads more when the footer is pulled up.
 */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
