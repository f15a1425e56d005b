package com.zallelin.CarouselFigure;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: a ViewPager of images with a row of indicator points and an optional timer.
 * In cycle mode the views are [last, 0..n-1, first]: page 0 and page n+1 are copies, and when
 * one of them is reached the pager jumps to the real page (n or 1) without animation. The
 * position reported to ImageCycleViewListener is the pager position, so in cycle mode image i
 * is reported as i + 1.
 */
public class CarouselViewPager extends Fragment {

	/**
	 * 图片点击回调
	 */
	public interface ImageCycleViewListener {
		void onImageClick(CarouselInfo info, int position, View imageView);
	}

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<CarouselInfo> infos = new ArrayList<CarouselInfo>();
	private ImageCycleViewListener mImageCycleViewListener;
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ViewPagerAdapter adapter;
	/** 轮播定时器 */
	private CarouselViewPagerHandler handler;
	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 当前页（ViewPager 下标）
	private boolean isCycle = false; // 首尾各有一张复制页
	private boolean isWheel = false; // 自动轮播
	private boolean isScrolling = false; // 用户正在拖动
	private long releaseTime = 0; // 用户最后一次松手的时间

	/**
	 * Moves one page on every tick unless the user is dragging or let go less than a tick ago.
	 */
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isWheel || viewPager == null || imageViews.size() <= 1) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (!isScrolling && now - releaseTime >= time) {
				int next = (currentPosition + 1) % imageViews.size();
				viewPager.setCurrentItem(next, true);
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		handler = new CarouselViewPagerHandler(getActivity());
		restartWheel();
		if (!imageViews.isEmpty()) {
			bindData(inflater);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
		}
		super.onDestroyView();
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * views: the pages, in cycle mode [last, 0..n-1, first]. list: the n images' infos.
	 */
	public void setData(List<ImageView> views, List<CarouselInfo> list,
			ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		imageViews.clear();
		imageViews.addAll(views);
		infos.clear();
		infos.addAll(list);
		if (viewPager != null) {
			bindData(LayoutInflater.from(getActivity()));
		}
	}

	/**
	 * Starts or stops the timer. A timer only makes sense in a loop, so it turns cycle mode on.
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (isWheel) {
			isCycle = true;
		}
		restartWheel();
	}

	/**
	 * Milliseconds between two pages.
	 */
	public void setTime(int time) {
		this.time = time;
		restartWheel();
	}

	private void restartWheel() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			releaseTime = SystemClock.uptimeMillis();
			handler.postDelayed(wheelRunnable, time);
		}
	}

	private void bindData(LayoutInflater inflater) {
		int count = realCount();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[count];
		for (int i = 0; i < count; i++) {
			View item = inflater.inflate(R.layout.view_cycle_viewpager_indicator,
					indicatorLayout, false);
			indicators[i] = (ImageView) item.findViewById(R.id.image_indicator);
			indicatorLayout.addView(item);
		}
		adapter = new ViewPagerAdapter();
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(adapter);
		currentPosition = (isCycle && imageViews.size() > 2) ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(currentPosition);
	}

	/** Number of distinct images. */
	private int realCount() {
		return (isCycle && imageViews.size() > 2) ? imageViews.size() - 2 : imageViews.size();
	}

	/** Index in infos of a pager position. */
	private int realIndex(int position) {
		return (isCycle && imageViews.size() > 2) ? position - 1 : position;
	}

	private void setIndicator(int position) {
		int selected = realIndex(position);
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selected ? R.drawable.ico_banner_point_cur
					: R.drawable.ico_banner_point);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			int max = imageViews.size() - 1;
			currentPosition = position;
			if (isCycle && max > 1) {
				// A copy page stands for the real page at the other end.
				if (position == 0) {
					currentPosition = max - 1;
				} else if (position == max) {
					currentPosition = 1;
				}
			}
			setIndicator(currentPosition);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
				return;
			}
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Leave a copy page for the real one once the scroll has settled.
				if (viewPager.getCurrentItem() != currentPosition) {
					viewPager.setCurrentItem(currentPosition, false);
				}
			}
			if (isScrolling) {
				releaseTime = SystemClock.uptimeMillis();
			}
			isScrolling = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener == null) {
						return;
					}
					int index = realIndex(currentPosition);
					if (index >= 0 && index < infos.size()) {
						mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}
	}
}
