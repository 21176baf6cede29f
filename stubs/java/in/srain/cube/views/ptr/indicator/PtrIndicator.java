// Stand-in for ultra-ptr's PtrIndicator (in.srain.cube.views.ptr.indicator), not on the class path here.
package in.srain.cube.views.ptr.indicator;

/**
 * How far the header (or footer) is pulled, in pixels, now and at the previous move.
 */
public class PtrIndicator {

    private int mCurrentPos = 0;
    private int mLastPos = 0;

    /**
     * Records a new distance; the old one becomes the last position.
     */
    public void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }
}
