/*
 * First-run flow that shows setup pages in a ViewFlipper, drops pages whose pending flags in
 * AppSettings say they no longer apply, and hands navigation to listener objects built with this
 * activity. updateButtons relabels the primary and secondary buttons from the id of the page the
 * flipper currently shows. A result arriving with requestCode moves to the next page once at least
 * one server exists. finishSetup applies the launch setting, clears the pending flags, opens
 * MainActivity and closes this screen.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Calsanex.Remote2.AppSettings;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.connection.ConnectionHelper;
import com.Calsanex.Remote2.ui.Analytics;
import com.Calsanex.Remote2.util.AppUtils;

public class WelcomeActivity extends Activity {

	/**
	 * onActivityResult ignores results that carry any other code.
	 */
	final int requestCode = 1;

	int pageIndex = 0;

	ViewFlipper flipper;

	Button secondaryButton;
	Button primaryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The ActivityHelper hooks bracket setup: one runs before super.onCreate, the other right
		// after setContentView.
		ActivityHelper.beforeCreate(this);

		super.onCreate(savedInstanceState);

		Analytics.attach((Context) this);

		setContentView(LayoutIds.welcome);

		ActivityHelper.afterSetContentView(this);

		if (!AppUtils.isStandardEdition())
			((TextView) findViewById(IdRes.welcomeTitle)).setText(StringIds.welcomeTitleAlternate);

		flipper = (ViewFlipper) findViewById(IdRes.welcomeFlipper);
		secondaryButton = (Button) findViewById(IdRes.welcomeNext);
		primaryButton = (Button) findViewById(IdRes.welcomePrimary);

		// Once the intro is no longer pending, the alternate intro text replaces the default one.
		if (!AppSettings.isIntroPending(this))
			((TextView) findViewById(IdRes.welcomeIntroText)).setText(StringIds.introTextAlternate);

		((TextView) findViewById(IdRes.welcomeLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(IdRes.welcomeFooterText)).setMovementMethod(LinkMovementMethod.getInstance());

		primaryButton.setOnClickListener(this.primaryListener);
		secondaryButton.setOnClickListener(this.nextListener);
		findViewById(IdRes.welcomeNext).setOnClickListener(this.nextListener);
		findViewById(IdRes.welcomeHelp).setOnClickListener(this.helpListener);
		findViewById(IdRes.welcomeSkip).setOnClickListener(this.skipListener);
		findViewById(IdRes.welcomeConnectButton).setOnClickListener(this.connectListener);
		findViewById(IdRes.welcomeConnectLink).setOnClickListener(this.connectListener);
		findViewById(IdRes.welcomeSettings).setOnClickListener(this.settingsListener);
		findViewById(IdRes.welcomeAbout).setOnClickListener(this.aboutListener);

		// Both connect entry points are hidden when connecting is unavailable; their listeners
		// stay attached.
		if (!ConnectionHelper.isConnectAvailable(this)) {
			findViewById(IdRes.welcomeConnectLink).setVisibility(View.GONE);
			findViewById(IdRes.welcomeConnectButton).setVisibility(View.GONE);
		}

		((TextView) findViewById(IdRes.welcomeInfoText)).setText(String.format(getString(StringIds.infoFormat), getString(StringIds.infoTitle),
				getString(StringIds.infoDetail)));

		// Drop the pages that no longer apply
		if (AppSettings.getServers(this).size() > 0) {
			// A saved server makes the server page unnecessary; all removals happen before
			// updateButtons, so its last-child check sees the final page list.
			flipper.removeView(findViewById(IdRes.serverPage));
		}

		if (!AppSettings.isChoicePagePending(this)) {
			flipper.removeView(findViewById(IdRes.choicePage));
		}

		if (!AppSettings.isInfoPagePending(this)) {
			flipper.removeView(findViewById(IdRes.infoPage));
		}

		if (!AppSettings.isTipPagePending(this)) {
			flipper.removeView(findViewById(IdRes.tipPage));
		}

		if (!AppSettings.isNotePagePending(this)) {
			flipper.removeView(findViewById(IdRes.notePage));
		}

		updateButtons();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == this.requestCode) {
			// Advances by calling nextListener directly with a null view, and only once a server
			// exists; otherwise the current page stays.
			if (AppSettings.getServers(this).size() > 0)
				this.nextListener.onClick(null);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Analytics.detach();
	}

	/**
	 * Field initializers run before onCreate, so each listener holds this activity from
	 * construction.
	 */
	View.OnClickListener nextListener = new WelcomeNextListener(this);

	View.OnClickListener primaryListener = new WelcomePrimaryListener(this);

	View.OnClickListener helpListener = new WelcomeHelpListener(this);

	View.OnClickListener skipListener = new WelcomeSkipListener(this);

	View.OnClickListener connectListener = new WelcomeConnectListener(this);

	View.OnClickListener settingsListener = new WelcomeSettingsListener(this);

	View.OnClickListener aboutListener = new WelcomeAboutListener(this);

	/**
	 * Clears the intro, setup, page and welcome pending flags before starting MainActivity, then
	 * finishes so this screen leaves the back stack.
	 */
	final void finishSetup() {
		AppUtils.applyLaunchSetting(this, AppSettings.getLaunchSetting(this));
		AppSettings.clearIntroPending(this);
		AppSettings.clearSetupPending(this);
		AppSettings.clearChoicePagePending(this);
		AppSettings.clearInfoPagePending(this);
		AppSettings.clearTipPagePending(this);
		AppSettings.clearNotePagePending(this);
		AppSettings.clearWelcomePending(this);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Choice and finish pages get fixed labels; any other page shows the primary button, and its
	 * secondary label depends on being the flipper's last child: with pages A, B, C, none of them
	 * choice or finish, C gets lastPageLabel and A and B get nextLabel.
	 */
	final void updateButtons() {
		int currentId = flipper.getCurrentView().getId();

		if (currentId == IdRes.choicePage) {
			primaryButton.setVisibility(View.VISIBLE);
			primaryButton.setText(StringIds.choicePrimaryLabel);
			secondaryButton.setText(StringIds.choiceSecondaryLabel);
		} else if (currentId == IdRes.finishPage) {
			primaryButton.setVisibility(View.GONE);
			secondaryButton.setText(StringIds.finishLabel);
		} else {
			primaryButton.setVisibility(View.VISIBLE);
			primaryButton.setText(StringIds.primaryLabel);
			if (currentId == flipper.getChildAt(flipper.getChildCount() - 1).getId()) {
				secondaryButton.setText(StringIds.lastPageLabel);
			} else {
				secondaryButton.setText(StringIds.nextLabel);
			}
		}
	}

}
