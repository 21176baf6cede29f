/*
 * Builds a single-line, centred tag label whose text colour and bordered background change with
 * the view's selected state, which TagContainerLayout sets. Taps and long taps become
 * OnTagClickListener calls that carry the position fixed at construction and the current text.
 */
package co.tallatia.soltag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout: a bordered label that turns orange while selected and reports
 * taps and long taps with its position and text.
 */
public class TagView extends TextView {

    private static final int COLOR_NORMAL_TEXT = 0xFF333333;
    private static final int COLOR_NORMAL_BORDER = 0xFFDDDDDD;
    private static final int COLOR_SELECTED = 0xFFFF8A00;
    private static final int COLOR_BACKGROUND = 0xFFFFFFFF;

    /**
     * Fixed at construction and never updated; setTags in the container rebuilds the views instead
     * of changing this value.
     */
    private int position;
    private OnTagClickListener listener;

    /** Reports a tap or a long tap on a tag. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }

    public TagView(Context context, int position, String text) {
        super(context);
        this.position = position;
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp and 6 dp converted to pixels, truncated.
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTypeface(helper.getTypface(null, context));
        setText(text);
        // The state_selected entry comes first because a ColorStateList uses the first state set
        // that matches; the empty set matches every state and would always win if it came first.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{COLOR_SELECTED, COLOR_NORMAL_TEXT}));
        // A StateListDrawable also picks the first matching entry, so the selected border must be
        // added before the default one.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, border(COLOR_SELECTED, density));
        background.addState(new int[]{}, border(COLOR_NORMAL_BORDER, density));
        setBackground(background);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(TagView.this.position, getText().toString());
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(TagView.this.position, getText().toString());
                }
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    /**
     * White rounded rectangle with 4 dp corners and a stroke of at least 1 px; density 0.75 gives
     * (int) 0.75 = 0, which is raised to 1.
     */
    private static GradientDrawable border(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(COLOR_BACKGROUND);
        drawable.setCornerRadius(4 * density);
        drawable.setStroke(Math.max(1, (int) density), color);
        return drawable;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
