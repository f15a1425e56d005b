package com.zallelin.Resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lazy-loading base for pager pages. Subclasses are told when the page becomes visible or hidden
 * (onFragmentVisibleChange) and, once, when it is first shown (onFragmentFirstVisible).
 * Visibility is the user-visible hint: a pager that calls setUserVisibleHint drives it, and a page
 * whose hint stays at its default (true) counts as visible as soon as its view exists.
 */
public abstract class BaseYFragment extends Fragment {

	private View rootView;
	private boolean isFirstVisible = true;
	private boolean isFragmentVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view exists the hint is only stored; onViewCreated reads it.
		if (rootView == null) {
			return;
		}
		changeVisibility(isVisibleToUser);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (rootView == null) {
			rootView = view;
			if (getUserVisibleHint()) {
				changeVisibility(true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view starts hidden again; onFragmentFirstVisible still runs only once.
		rootView = null;
		isFragmentVisible = false;
	}

	private void changeVisibility(boolean isVisible) {
		if (isVisible) {
			if (isFragmentVisible) {
				return;
			}
			if (isFirstVisible) {
				isFirstVisible = false;
				onFragmentFirstVisible();
			}
			isFragmentVisible = true;
			onFragmentVisibleChange(true);
		} else if (isFragmentVisible) {
			isFragmentVisible = false;
			onFragmentVisibleChange(false);
		}
	}

	/**
	 * Called each time the page is shown (true) or hidden after being shown (false).
	 */
	protected abstract void onFragmentVisibleChange(boolean isVisible);

	/**
	 * Called once, the first time the page is shown, before onFragmentVisibleChange(true).
	 */
	protected abstract void onFragmentFirstVisible();
}
