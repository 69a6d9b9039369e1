/*
 * Base for the training-plan screens. It swaps fragments into containers, tagging them and naming
 * back-stack entries by class name, and configures the support action bar when fragments ask. It
 * rebroadcasts activity results on the default EventBus as ActivityResultEvent so fragments can
 * receive them. The action bar's home button acts as back only after setActionBarConfig(1) has set
 * the flag.
 */
package com.sybelix.trainingplans.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.sybelix.trainingplans.R;
import nl.sybelix.common.interfaces.ActionBarFragmentListener;

import nl.sybelix.common.interfaces.FragmentListener;
import nl.sybelix.common.interfaces.events.ActivityResultEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements ActionBarFragmentListener, FragmentListener {

	private boolean mActionbarBackButtonEnabled = false;

	private String getTagForFragment(Fragment fragment) {
		return fragment.getClass().getName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Every result is posted whatever its request code, so subscribers must filter by
		// requestCode themselves.
		EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		final Fragment fragment = fm.findFragmentById(R.id.container);
		// The container's fragment is removed in its own transaction, not recorded on the back
		// stack. The default handling then pops the back stack or finishes the activity.
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commit();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and setStatusBarColor exist only from API 21, hence
		// the guard.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.trainingplanColorPrimary));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// Returning false for any other item lets fragments handle it in their own
		// onOptionsItemSelected.
		if (mActionbarBackButtonEnabled && id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	public void replaceFragment(int containerId, Fragment fragment) {
		// The two-argument form always adds the transaction to the back stack.
		replaceFragment(containerId, fragment, true);
	}

	@Override
	public void replaceFragment(int containerId, Fragment fragment, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack) {
		if (fragment == null) {
			Timber.e("trying to replace with NULL fragment");
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String backStateName =  getTagForFragment(fragment);

		if (addToBackStack) {
			ft.addToBackStack(backStateName);
		}

		// Custom animations apply only when both enter and exit are non-zero, so the overload
		// passing zeros gets the default transition and its pop animations are ignored.
		if (enterAnim != 0 && exitAnim != 0) {
			ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
		}

		ft.replace(containerId, fragment, backStateName);
		// commitAllowingStateLoss lets this run after onSaveInstanceState, for example from an API
		// callback, at the cost that the change may be missing after a restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
		replaceFragment(containerId, fragment, 0, 0, 0, 0, addToBackStack);
	}

	@Override
	public void setActionBarConfig(int config) {
		ActionBar ab = getSupportActionBar();

		if(ab == null) {
			return;
		}

		// Configs other than 1 and 2 change nothing. Config 2 hides the bar but leaves
		// mActionbarBackButtonEnabled as it was, so an earlier config 1 keeps home mapped to back.
		switch (config) {
			case 1: // normal, with back button
				mActionbarBackButtonEnabled = true;
				ab.show();
				ab.setHomeButtonEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				break;
			case 2: // hidden
				ab.hide();
				break;
		}
	}

	@Override
	public void setTitle(String title) {
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(title);
		}
	}
}
