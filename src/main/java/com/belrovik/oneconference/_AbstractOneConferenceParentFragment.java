/*
 * Base for screens with a navigation bar. Each time one resumes or becomes visible again, it hides
 * the keyboard, tells MainActivity which menu section to mark, and allows menu dragging only on
 * non-detail pages. It then refreshes the menu and back buttons. Subclasses supply the section and
 * the detail flag; by default the back button shows only on detail pages and the menu is always
 * shown.
 */
package com.belrovik.oneconference;

import android.view.View;
import android.widget.ImageView;

import com.belrovik.oneconference.helper.FragmentHelper;

public abstract class _AbstractOneConferenceParentFragment extends _AbstractOneConferenceFragment {

	/**
	 * Each listener is created once, on first need, and reused on every later refresh.
	 */
	private View.OnClickListener backButtonListener;
	private View.OnClickListener openMenuListener;
	
	protected abstract int getSectionForUpdateUI();
	protected abstract boolean isDetailPage();
	
	protected void onBackButtonPressed() {
		FragmentHelper.closeTopFragment(getActivity());
	}
	
	protected void onMenuPressed() {
		openMenu();
	}
	
	protected boolean shouldShowMenu() {
		return true;
	}
	
	protected boolean shouldShowBack() {
		return isDetailPage();
	}
	
	protected boolean enableMenuDrag() {
		return !isDetailPage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).hideKeyboard();
		((MainActivity) getActivity()).updateMenuSection(getSectionForUpdateUI());
		((MainActivity) getActivity()).setMenuDraggable(enableMenuDrag());
		updateNaviUI();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Covers fragments shown again by a transaction, because showing a hidden fragment does
		// not call onResume.
		if (!hidden) {
			((MainActivity) getActivity()).hideKeyboard();
			((MainActivity) getActivity()).updateMenuSection(getSectionForUpdateUI());
			((MainActivity) getActivity()).setMenuDraggable(enableMenuDrag());
			updateNaviUI();
		}
	}
	
	/**
	 * Does nothing while the fragment has no view. Buttons are found by ID in the fragment's own
	 * layout, and their listeners call the overridable press handlers.
	 */
	protected void updateNaviUI() {
		boolean isMenuDisplay = shouldShowMenu();
		boolean isBackDisplay = shouldShowBack();
		
		final View root = getView();
		
		if (root != null) {
			ImageView menuButton = (ImageView) root.findViewById(R.id.navi_menu_button);
			ImageView backButton = (ImageView) root.findViewById(R.id.navi_back_button);
			if (menuButton != null && isMenuDisplay) {
				menuButton.setVisibility(View.VISIBLE);
				if (openMenuListener == null) {
					openMenuListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onMenuPressed();
						}
					};
				}
				menuButton.setOnClickListener(openMenuListener);
			}else{
				backButton.setVisibility(View.GONE);
			}
			
			if (backButton != null && isBackDisplay) {
				backButton.setVisibility(View.VISIBLE);
				
				if (backButtonListener == null) {
					backButtonListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBackButtonPressed();
						}
					};
				}
				backButton.setOnClickListener(backButtonListener);
			} else {
				backButton.setVisibility(View.GONE);
			}
			
			if (!isMenuDisplay) {
				menuButton.setVisibility(View.GONE);
			}
		}
	}
	
}
