// Stand-in for ultra-ptr's PtrHandler (in.srain.cube.views.ptr), not on the class path here.
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Decides whether a pull down may start and starts the refresh.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
