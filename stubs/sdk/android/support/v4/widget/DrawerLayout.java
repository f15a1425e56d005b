// Stand-in for the support library's DrawerLayout (support-v4 r7 predates it). A plain version:
// the first child is the content, a child whose layout_gravity is left/start or right/end is a
// drawer over it. Drawers start hidden; openDrawer/closeDrawer show and hide them without a slide
// animation or swipe gestures, and a tap outside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	private int mLockMode = LOCK_MODE_UNLOCKED;
	/** True from a tap that closed a drawer until that gesture ends. */
	private boolean mClosingTap;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child)) {
			child.setVisibility(View.GONE);
		}
	}

	/** Locked closed: closes every drawer (code may still open one). Locked open: opens them. */
	public void setDrawerLockMode(int lockMode) {
		mLockMode = lockMode;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!isDrawerView(child)) {
				continue;
			}
			if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
				child.setVisibility(View.GONE);
			} else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	/** gravity: Gravity.LEFT/RIGHT/START/END; false when there is no such drawer. */
	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == View.VISIBLE;
	}

	public void openDrawer(int gravity) {
		requireDrawer(gravity).setVisibility(View.VISIBLE);
	}

	public void closeDrawer(int gravity) {
		if (mLockMode != LOCK_MODE_LOCKED_OPEN) {
			requireDrawer(gravity).setVisibility(View.GONE);
		}
	}

	/** A tap outside an open drawer closes it and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mClosingTap = false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mLockMode != LOCK_MODE_LOCKED_OPEN) {
			boolean closed = false;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isDrawerView(child) && child.getVisibility() == View.VISIBLE
						&& !isInside(child, ev.getX(), ev.getY())) {
					child.setVisibility(View.GONE);
					closed = true;
				}
			}
			if (closed) {
				mClosingTap = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Takes the rest of a gesture whose tap closed a drawer. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mClosingTap) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mClosingTap = false;
		}
		return true;
	}

	private static boolean isInside(View child, float x, float y) {
		return x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom();
	}

	private View requireDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity "
					+ Integer.toHexString(gravity));
		}
		return drawer;
	}

	private View findDrawer(int gravity) {
		int wanted = absoluteHorizontal(gravity);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child) && childGravity(child) == wanted) {
				return child;
			}
		}
		return null;
	}

	private boolean isDrawerView(View child) {
		int g = childGravity(child);
		return g == Gravity.LEFT || g == Gravity.RIGHT;
	}

	private int childGravity(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (!(lp instanceof FrameLayout.LayoutParams)) {
			return 0;
		}
		return absoluteHorizontal(((FrameLayout.LayoutParams) lp).gravity);
	}

	private int absoluteHorizontal(int gravity) {
		if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
			return 0;
		}
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}
}
