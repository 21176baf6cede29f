/*
 * Holds a list of tag texts, builds one TagView per text, and flows the tags into rows that wrap
 * when the next tag would pass the right padding edge. setTags, setSelectItem and setMode all end
 * in refreshSelected, so the mark follows whichever of them ran last. Taps from every TagView go
 * through innerListener, which in SINGLE_CHOICE mode moves the mark and then forwards the tap to
 * the outside listener. onMeasure and onLayout walk the children with the same wrapping test, so
 * the rows that are measured match the rows that are placed.
 */
package co.tallatia.soltag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out text tags left to right, wrapping to a new row when a row is full. In SINGLE_CHOICE
 * mode the tag whose text equals the selected item is marked, and a tap moves the mark before the
 * listener hears of it.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Copy of the texts last given to setTags; child view i was built from tags.get(i).
     */
    private final List<String> tags = new ArrayList<>();
    private LayouMode mode = LayouMode.NONE;
    /**
     * Text of the selected tag, compared with equals; while it is null no tag is marked, because
     * equals(null) is false.
     */
    private String selectItem;
    /**
     * Outside listener; it may be null, and the inner listener checks for that before each call.
     */
    private TagView.OnTagClickListener onTagClickListener;
    /**
     * Gap in pixels between tags in a row; verticalSpacing is the gap between rows. Both are set
     * from the screen density in the constructor.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    /** Marks the tapped tag (SINGLE_CHOICE), then passes the tap on. */
    private final TagView.OnTagClickListener innerListener = new TagView.OnTagClickListener() {
        @Override
        public void onTagClick(int position, String text) {
            // choose runs before the outside listener, so the listener is called after the views
            // are already re-marked.
            choose(text);
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(position, text);
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {
            // A long tap moves the mark in the same way as a plain tap.
            choose(text);
            if (onTagClickListener != null) {
                onTagClickListener.onTagLongClick(position, text);
            }
        }
    };

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10 dp converted to pixels and truncated; for example, density 2.75 gives (int) 27.5 = 27
        // px.
        float density = context.getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (10 * density);
        verticalSpacing = (int) (10 * density);
    }

    /**
     * Replaces all tags, in list order; position in the listener is the index in this list.
     */
    public void setTags(List<String> list) {
        // The elements are copied into this layout's own list, so later changes to the caller's
        // list don't reach the layout. A null list leaves no tags.
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        // Old views are dropped and new ones built, so each TagView's fixed position equals its
        // new index.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TagView tagView = new TagView(getContext(), i, tags.get(i));
            tagView.setOnTagClickListener(innerListener);
            addView(tagView);
        }
        // New views start unmarked; this reapplies the current selectItem and mode to them.
        refreshSelected();
    }

    /**
     * Selects by text, not by position; may be called before or after setTags.
     */
    public void setSelectItem(String text) {
        this.selectItem = text;
        refreshSelected();
    }

    public void setMode(LayouMode mode) {
        // A null mode falls back to NONE, and the refresh that follows unmarks every tag.
        this.mode = mode == null ? LayouMode.NONE : mode;
        refreshSelected();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        // The listener is only stored; nothing needs to be redrawn.
        this.onTagClickListener = listener;
    }

    private void choose(String text) {
        // In NONE mode a tap leaves selectItem as it was.
        if (mode == LayouMode.SINGLE_CHOICE) {
            selectItem = text;
            refreshSelected();
        }
    }

    /** Only SINGLE_CHOICE shows a mark; with duplicate texts each matching tag is marked. */
    private void refreshSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only TagView children are marked or unmarked; any other child keeps its state.
            if (child instanceof TagView) {
                String text = ((TagView) child).getText().toString();
                child.setSelected(mode == LayouMode.SINGLE_CHOICE && text.equals(selectItem));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the row wrapping in advance to find the widest row and the sum of row heights and
        // gaps. For example, with maxLineWidth 300, spacing 10 and tags 120, 120 and 80 wide, the
        // first two tags make lineWidth 250. Then 250 + 10 + 80 = 340 > 300, so the third tag
        // opens row two, and usedWidth is 250.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag goes in one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wider than the row is cut to the row width. Math.max keeps that width from
            // going negative when the padding is larger than the size.
            int childWidth = Math.min(child.getMeasuredWidth(), Math.max(maxLineWidth, 0));
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 test keeps the first tag of a row on that row even when it fills
            // the row alone, so an empty row is never counted.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing is added only between tags, never before the first tag of a row.
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row never triggers a wrap, so its width and height are added here.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the result within an EXACTLY or AT_MOST limit from the parent.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the children with the same wrap test as onMeasure, taking the row width from the
        // laid-out bounds instead of the measure spec.
        int left = getPaddingLeft();
        int maxRight = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Clipped the same way as in onMeasure; the child is laid out at this clipped width.
            int childWidth = Math.min(child.getMeasuredWidth(), Math.max(maxRight - left, 0));
            int childHeight = child.getMeasuredHeight();
            // x > left here plays the role of lineWidth > 0 in onMeasure.
            if (x > left && x + childWidth > maxRight) {
                x = left;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // x moves past the spacing now, so the next x + childWidth test already counts the
            // gap.
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
