/*
 * ListView with a non-selectable header from pull_down_head, hidden by a top margin of minus the
 * header height on the view's own RelativeLayout.LayoutParams. onLayout reads the header height
 * once and reapplies that margin. While the list sits at its top, onTouchEvent shifts the margin
 * by a third of the finger's travel, and lifting the finger restores it. The parent must be a
 * RelativeLayout, because the parameters are cast to that type.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;

import java.lang.reflect.Field;

public class MHeaderRefreshListView extends ListView{

	private Context context;
	private View head;               // ListView's head
	private TextView tv_refresh;
	private RelativeLayout.LayoutParams layoutParams;
	
	private int refresh_state;      // refresh state flag
	private final int REFRESHED = 0;          // refreshed
	private final int PULL_REFRESH = 1;       // pull to refresh
	private final int RELEASE_REFRESH = 2;    // release to refresh
	private final int REFRESHING = 3;         // refreshing
	private float deltaY;
	
	private int headHeight;          // ListView head's height
	private float startX;              // pointer's start X location
	private float startY;              // pointer's start Y location
	private float moveX;               // pointer's move X location
	private float moveY;               // pointer's move Y location
	private float oldDistance;
	private int pullDownSpeed;       // the speed to pull down
	
	private boolean pullFlag;
	private boolean came = false;

	public MHeaderRefreshListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MHeaderRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MHeaderRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init(){
		head = View.inflate(context, R.layout.pull_down_head,null);
		tv_refresh = (TextView) head.findViewById(R.id.tv_refresh);
		addHeaderView(head,null,false);
		
		// Usually null here because the view has no parent yet; onLayout fetches the parameters
		// again.
		layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	
	/**
	 * 布局的变化，对子View进行layout
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(layoutParams == null){
			layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		}
		// head.getHeight() is 0 before the header is laid out, so the read is retried on each
		// layout until it is positive.
		if(headHeight <= 0){
			headHeight = head.getHeight();
		}
		if(layoutParams != null && headHeight > 0){
			layoutParams.topMargin = -headHeight;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		    super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				startX = ev.getRawX();
				startY = ev.getRawY();
				Utils.LogE("down", (startX+"  "+startY));
				break;
			case MotionEvent.ACTION_UP:
				layoutParams.topMargin = -headHeight;
				requestLayout();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = ev.getRawX();
				moveY = ev.getRawY();
				Utils.LogE("move", (moveY+"  "+startY));
				
				// True when the header is the first visible row and its top is not above the
				// list's top, so the list cannot scroll further up.
				if(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0){
					//说明当前一定是移动到了头部
					deltaY = moveY - startY;
					if(oldDistance == deltaY){
						return super.onTouchEvent(ev);
					}
					
					// Adds a third of the travel: a margin of -100 with deltaY 60 gives -80. An
					// upward drag giving less than -headHeight is clamped, and the list scrolls
					// normally.
					float newTopMargin = layoutParams.topMargin + (deltaY/3);
					if (newTopMargin < -headHeight) {
						layoutParams.topMargin = -headHeight;
						requestLayout();
						return super.onTouchEvent(ev);
					}
					// Cancels the list's own press handling before the event is consumed, so the
					// drag does not also press or long-press a row.
					clearContentViewEvents();
					layoutParams.topMargin = (int) newTopMargin;
					requestLayout();
					return true; // 让ListView不要处理了
				}
				
				startX = moveX;
				startY = moveY;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void clearContentViewEvents() {
		try {
			// Finds AbsListView's private fields by name, removes the pending long-press runnable
			// and sets mTouchMode to -1; any reflection failure is swallowed and leaves the list
			// unchanged.
			Field[] fields = AbsListView.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equals("mPendingCheckForLongPress")) {
					fields[i].setAccessible(true);
					getHandler().removeCallbacks((Runnable) fields[i].get(MHeaderRefreshListView.this));
				} else if (fields[i].getName().equals("mTouchMode")) {
					fields[i].setAccessible(true);
					fields[i].set(MHeaderRefreshListView.this, -1);
				}
			}
			
			getSelector().setState(new int[] { 0 });
		} catch (Exception e) {
		}
	}
	
	private void animation_pull_down(float distance) {
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation interpolator) {
				requestLayout();
			}
		};
		anim.setDuration(100);
		startAnimation(anim);
	}

	private void animation_up() {
		final int topMargin = layoutParams.topMargin;
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation interpolator) {
				requestLayout();
			}
		};
		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			@Override public void onAnimationRepeat(Animation animation) {}

			// Marks the refresh as finished when the 100 ms animation ends.
			@Override
			public void onAnimationEnd(Animation animation) {
				refresh_state = REFRESHED;
			}
		});
		startAnimation(anim);
	}
	
	private void animation_up_nodata() {
		final int topMargin = layoutParams.topMargin;
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation interpolator) {
				// Moves the margin linearly to -headHeight: with headHeight 100 and a start of 50,
				// halfway gives 50 - 150 * 0.5 = -25, and the last frame is set to exactly -100.
				layoutParams.topMargin = interpolatedTime == 1 ? -headHeight : (int) (topMargin - (headHeight + topMargin) * interpolatedTime);
				requestLayout();
			}
		};
		anim.setDuration(100);
		startAnimation(anim);
	}
}
