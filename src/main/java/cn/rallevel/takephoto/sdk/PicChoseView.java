/*
 * Builds a bottom-anchored chooser entirely in code: from the bottom up a 1dp line, a cancel row,
 * a line, a "选一张" row, a line, a "拍一张" row and a top line, with each 55dp row separated by the
 * lines. A translucent filler takes all the space above the stack. Each child is placed ABOVE the
 * one before it by id, so initViews has to add them bottom to top. Callers use the getters to
 * attach click handling to the rows and the filler, and can hide the choose or take row.
 */
package cn.rallevel.takephoto.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 选择界面
 *
 */
public class PicChoseView extends RelativeLayout {
	/**
	 * Kept after the constructor so initViews can create the children and dip2px can read the
	 * screen density.
	 */
	private Context			context;
	private TextView		cancelTextView;		// 取消
	private TextView		choseTextView;		// 选择照片
	private TextView		takeTextView;		// 打开照相机
	private View view			= null;	//背景
	private View bottomLineView	= null;
	private View bottomLineView1	= null;
	private View bottomLineView2	= null;
	private View bottomLineView3	= null;
	private String lineColor = "#aaaaaa";
	private String textBgcolor = "#FFFFFF";

	public PicChoseView(Context context) {
		this(context, null);
	}

	public PicChoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Only this line is pinned to the parent bottom; every other child chains upward from its
		// id.
		LayoutParams lpBottomLine = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(1f));
		lpBottomLine.addRule(ALIGN_PARENT_BOTTOM);
		bottomLineView = new View(context);
		bottomLineView.setBackgroundColor(Color.parseColor(lineColor));
		bottomLineView.setLayoutParams(lpBottomLine);
		// These fixed ids are what the later ABOVE rules point at, so the ids must stay distinct
		// within this layout and match the rules that reference them.
		bottomLineView.setId(111);
		addView(bottomLineView);

		LayoutParams lpTextView = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(55f));
		lpTextView.addRule(RelativeLayout.ABOVE, bottomLineView.getId());
		cancelTextView = new TextView(context);
		cancelTextView.setText("取消");
		cancelTextView.setTextSize(18f);
		cancelTextView.setBackgroundColor(Color.parseColor(textBgcolor));
		cancelTextView.setGravity(Gravity.CENTER);
		cancelTextView.setLayoutParams(lpTextView);
		cancelTextView.setId(222);
		addView(cancelTextView);

		LayoutParams lpBottomLine1 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(1f));
		lpBottomLine1.addRule(RelativeLayout.ABOVE, cancelTextView.getId());
		bottomLineView1 = new View(context);
		bottomLineView1.setBackgroundColor(Color.parseColor(lineColor));
		bottomLineView1.setLayoutParams(lpBottomLine1);
		bottomLineView1.setId(333);
		addView(bottomLineView1);

		LayoutParams lpTextView1 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(55f));
		lpTextView1.addRule(RelativeLayout.ABOVE, bottomLineView1.getId());
		choseTextView = new TextView(context);
		choseTextView.setText("选一张");
		choseTextView.setTextSize(18f);
		choseTextView.setBackgroundColor(Color.parseColor(textBgcolor));
		choseTextView.setGravity(Gravity.CENTER);
		choseTextView.setLayoutParams(lpTextView1);
		choseTextView.setId(444);
		addView(choseTextView);

		LayoutParams lpBottomLine2 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(1f));
		lpBottomLine2.addRule(RelativeLayout.ABOVE, choseTextView.getId());
		bottomLineView2 = new View(context);
		bottomLineView2.setBackgroundColor(Color.parseColor(lineColor));
		bottomLineView2.setLayoutParams(lpBottomLine2);
		bottomLineView2.setId(555);
		addView(bottomLineView2);

		LayoutParams lpTextView2 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(55f));
		lpTextView2.addRule(RelativeLayout.ABOVE, bottomLineView2.getId());
		takeTextView = new TextView(context);
		takeTextView.setText("拍一张");
		takeTextView.setTextSize(18f);
		takeTextView.setBackgroundColor(Color.parseColor(textBgcolor));
		takeTextView.setGravity(Gravity.CENTER);
		takeTextView.setLayoutParams(lpTextView2);
		takeTextView.setId(666);
		addView(takeTextView);

		LayoutParams lpBottomLine3 = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(1f));
		lpBottomLine3.addRule(RelativeLayout.ABOVE, takeTextView.getId());
		bottomLineView3 = new View(context);
		bottomLineView3.setBackgroundColor(Color.parseColor(lineColor));
		bottomLineView3.setLayoutParams(lpBottomLine3);
		bottomLineView3.setId(777);
		addView(bottomLineView3);
		
		// Height is MATCH_PARENT, but the ABOVE rule limits the filler to the space above the top
		// line.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, bottomLineView3.getId());
		view = new View(context);
		view.setBackgroundColor(Color.parseColor(lineColor));
		// An alpha of 100 out of 255 leaves the filler about 39% opaque over what lies behind it.
		view.getBackground().setAlpha(100);//透明度
		view.setLayoutParams(lp);
		view.setId(888);
		addView(view);
	}

	/**
	 * 隐藏 选择照片
	 */
	public void hideChoseBtn() {
		// Hides the row together with the line under it. RelativeLayout follows an ABOVE rule
		// through a gone view to that view's own anchor, so the rows above drop down and leave no
		// gap.
		choseTextView.setVisibility(View.GONE);
		bottomLineView1.setVisibility(View.GONE);
	}

	/**
	 * 隐藏 拍照
	 */
	public void hideTakeBtn() {
		// Removes the take row and the line under it; bottomLineView3 then resolves its anchor
		// down the chain and sits on the choose row.
		takeTextView.setVisibility(View.GONE);
		bottomLineView2.setVisibility(View.GONE);
	}

	public TextView getCancelTextView() {
		return cancelTextView;
	}

	public TextView getChoseTextView() {
		return choseTextView;
	}

	public TextView getTakeTextView() {
		return takeTextView;
	}
	
	public View getView() {
		return view;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating: at
	 * density 3.0, 55dp gives 165.5 and then 165, and at density 1.5, 1dp gives 2.
	 */
	private int dip2px(float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
