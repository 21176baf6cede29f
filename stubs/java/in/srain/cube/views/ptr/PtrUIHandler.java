// Stand-in for ultra-ptr's PtrUIHandler (in.srain.cube.views.ptr, load-more variant), not on the class path here.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Hears the stages of a pull, for a header or footer that shows them.
 */
public interface PtrUIHandler {

    /**
     * Back at rest after a pull ended.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * A pull has started.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * Refreshing or loading more has started.
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * refreshComplete was called; the header or footer is closing.
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * The header or footer moved; ptrIndicator holds how far it is pulled.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
