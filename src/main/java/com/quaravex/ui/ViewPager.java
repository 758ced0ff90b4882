/*
 * Turns horizontal flings on a ViewFlipper into page changes, and taps into launches of a picture
 * viewer or a video player. Every touch goes through onTouchEvent to a GestureDetector, which
 * calls back into this view's gesture methods. onFling animates to the neighbouring child, tells
 * the optional listener, and moves DetailsActivity.viewPagerCurrentId with each page.
 * onSingleTapUp reads that counter, or AdminHelper's state, to choose what to open, depending on
 * which layout id this view carries.
 */
package com.quaravex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quaravex.admin.AdminHelper;
import com.quaravex.admin.LookPicture;
import com.quaravex.mobileclient.DetailsActivity;
import com.quaravex.mobileclient.DetailsScanBigPicActivity;
import com.quaravex.mobileclient.R;

/**
 * 事实上是一个ViewFlipper
 * 提供左右滑动事件
 */
public class ViewPager extends ViewFlipper implements OnGestureListener{

	private GestureDetector detector = null;
	/**
	 * Minimum horizontal travel, in pixels, between the down and up events for a fling to count as
	 * a page turn.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private OnPageChangedListener onPageChangedListener = null;
	public ViewPager(Context context) {
		super(context);
		detector = new GestureDetector(context.getApplicationContext(), this);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context.getApplicationContext(), this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Tap handling is chosen by this view's layout id; an id matching neither branch opens
		// nothing.
		if(R.id.admin_guide == this.getId()){
			// While getNowp() does not exceed getSum_p(), a tap opens LookPicture with the
			// position, current index and type; otherwise it plays the admin path from external
			// storage as mp4.
			if(AdminHelper.getInstance().getNowp() <= AdminHelper.getInstance().getSum_p())
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), LookPicture.class);
				intent.putExtra("position",AdminHelper.getInstance().getPosition());
				intent.putExtra("now_position",AdminHelper.getInstance().getNowp());
				intent.putExtra("type",AdminHelper.getInstance().getType());
				getContext().startActivity(intent);
			}else 
			{
				String fullVideopath = Environment.getExternalStorageDirectory().getPath()
				+ "//QuaravexClient"+AdminHelper.getInstance().getPath();
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://"+fullVideopath);
				it.setDataAndType(uri, "video/mp4");
				getContext().startActivity(it);
			}
		}
		if(R.id.flipper == this.getId())
		{
			if(DetailsActivity.isFirstImgExists)
			{
				if(DetailsActivity.viewPagerCurrentId<DetailsActivity.picCount+1)
				{
					Intent scanImgIntent=new Intent(getContext(), DetailsScanBigPicActivity.class);
					getContext().startActivity(scanImgIntent);
				}
				else
				{
					// Pages after the pictures map to videos: with picCount 3 and current id 5, 5
					// - 3 - 1 = 1 selects the second entry of newvideopathStrings.
					int selectVideoNum=DetailsActivity.viewPagerCurrentId-DetailsActivity.picCount-1;
					String fullVideopath = Environment.getExternalStorageDirectory().getPath()
					+ "//QuaravexClient"+DetailsActivity.newvideopathStrings[selectVideoNum];
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://"+fullVideopath);
					it.setDataAndType(uri, "video/mp4");
					getContext().startActivity(it);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		if (e1 != null && e2 != null && getChildCount() > 1) {
			// Only horizontal distance is checked: with down at x=300 and up at x=150 the gap of
			// 150 exceeds 100, and the positive difference means a right-to-left swipe toward the
			// next child.
			if (Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) {
				if (e1.getX() - e2.getX() > 0) {
					// Stops at the last child instead of wrapping, so the counter changes only
					// when a page really moves.
					if (getDisplayedChild() < getChildCount() - 1) {
						// right to left
						setInAnimation(AnimationUtils.loadAnimation(
								getContext(), R.anim.left_in));
						setOutAnimation(AnimationUtils.loadAnimation(
								getContext(), R.anim.left_out));
						showNext();
						if (onPageChangedListener != null) {
							onPageChangedListener
									.onPageChanged(getCurrentView(),
											indexOfChild(getCurrentView()));
						}

						// onSingleTapUp reads this counter, so it must move in step with the
						// displayed page or taps open the wrong picture or video.
						DetailsActivity.viewPagerCurrentId++;
						result = true;
					}
				} else {
					if (getDisplayedChild() != 0) {
						// left to right
						setInAnimation(AnimationUtils.loadAnimation(
								getContext(), R.anim.right_in));
						setOutAnimation(AnimationUtils.loadAnimation(
								getContext(), R.anim.right_out));
						showPrevious();
						if (onPageChangedListener != null) {
							onPageChangedListener
									.onPageChanged(getCurrentView(),
											indexOfChild(getCurrentView()));
						}

						DetailsActivity.viewPagerCurrentId--;
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public interface OnPageChangedListener {
		void onPageChanged(View currentPage, int index);
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}
}
