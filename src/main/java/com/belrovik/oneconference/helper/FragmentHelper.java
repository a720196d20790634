package com.belrovik.oneconference.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrovik.oneconference.R;

/**
 * Activity-level methods work on container R.id.main. Sub methods work on R.id.sub in the parent
 * fragment's child manager.
 */
public class FragmentHelper {

	/**
	 * Start a child (Sub) Fragment without removing the current Fragment
	 *
	 * @param activity The Activity of the current fragment
	 * @param fragment The Fragment to start
	 */
	public static void startChildFragment(FragmentActivity activity, Fragment fragment){
		FragmentManager fm =  activity.getSupportFragmentManager();
		// Expects a fragment already in R.id.main. That fragment is hidden rather than removed, so
		// its view and state survive beneath the new one.
		Fragment currentFragment = fm.findFragmentById(R.id.main);

		FragmentTransaction fragTran = activity.getSupportFragmentManager().beginTransaction();
		fragTran.hide(currentFragment);
		fragTran.add(R.id.main, fragment);
		fragTran.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Recording the hide and add together lets a back press or closeTopFragment undo both in
		// one step.
		fragTran.addToBackStack(null);
		fragTran.commit();
	}

	/**
	 * Change the section Fragment
	 *
	 * @param activity The Activity of the current fragment
	 * @param fragment The Fragment to start
	 */
	public static void changeSection(FragmentActivity activity, Fragment fragment){
		FragmentManager fm =  activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		//pop the whole back stack
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		//replace the fragment with another
		ft.replace(R.id.main, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// The pop is queued before this commit, so it runs first and the new section starts on an
		// empty back stack. The replace itself is not on the back stack.
		ft.commit();

	}

	/**
	 * Close the top Fragment
	 *
	 * @param activity The Activity of the current fragment
	 */
	public static void closeTopFragment(FragmentActivity activity){
		// Popping only when entries exist makes a call on an empty stack do nothing.
		if(activity.getSupportFragmentManager().getBackStackEntryCount() > 0){
			activity.getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Start a child sub Fragment
	 *
	 * @param parentFragment The Fragment of the current fragment
	 * @param childFragment The child Fragment to start
	 */
	public static void startChildSubFragment(Fragment parentFragment, Fragment childFragment){
		FragmentManager fgmManager = parentFragment.getChildFragmentManager();
		Fragment oldsub = fgmManager.findFragmentById(R.id.sub);

		FragmentTransaction fragTran = fgmManager.beginTransaction();
		// Added to the child back stack, so closeTopSubFragment restores the previous sub
		// fragment.
		fragTran.replace(R.id.sub, childFragment);
		fragTran.setTransition(FragmentTransaction.TRANSIT_NONE);
		fragTran.addToBackStack(null);
		fragTran.commit();
	}

	/**
	 * Change the section sub Fragment
	 *
	 * @param parentFragment The Fragment of the current fragment
	 * @param fragment The sub Fragment to start
	 */
	public static void changeSubSection(Fragment parentFragment, Fragment fragment){
		FragmentManager fm =  parentFragment.getChildFragmentManager();

		//pop the whole back stack
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		//replace the fragment with another
		FragmentTransaction fragTran = fm.beginTransaction();
		fragTran.replace(R.id.sub, fragment);
		fragTran.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Queued after the pop above, so the sub section starts with an empty child back stack.
		fragTran.commit();

	}

	/**
	 * Close the Top sub Fragment
	 *
	 * @param parentFragment The Fragment of the current fragment
	 */
	public static void closeTopSubFragment(Fragment parentFragment){
		FragmentManager fm =  parentFragment.getChildFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}
}
