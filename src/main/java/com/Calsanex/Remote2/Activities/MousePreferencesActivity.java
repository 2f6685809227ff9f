/*
 * Builds the mouse settings screen in code and installs it on create and on every resume, so each
 * return to the activity shows a freshly built screen. Four check boxes persist booleans under
 * their keys. Three keyless entries only pass their clicks to the MousePreferenceClick listeners,
 * each of which is given this activity.
 */
package com.Calsanex.Remote2.Activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.Calsanex.Remote2.StringIds;

public class MousePreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ActivityHelper.applyTheme(this);

		super.onCreate(savedInstanceState);

		// onResume runs right after onCreate, so on first launch the screen is built twice and the
		// second build replaces the first.
		refreshScreen();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Show the screen
		refreshScreen();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/* Utilities ============================================================ */

	private void refreshScreen() {
		PreferenceScreen screen = buildScreen();
		setPreferenceScreen(screen);
	}

	private PreferenceScreen buildScreen() {

		PreferenceScreen screen = getPreferenceManager()
				.createPreferenceScreen(this);

		//Mouse Fast
		CheckBoxPreference mouseFast = new CheckBoxPreference(this);
		// Each key names where the checked state is stored in the preference manager's shared
		// preferences; setDefaultValue applies only while that key has no stored value.
		mouseFast.setKey("mouse_fast");
		mouseFast.setTitle(StringIds.mouse_fast_title);
		mouseFast.setSummary(StringIds.mouse_fast_summary);
		mouseFast.setDefaultValue(true);
		screen.addPreference(mouseFast);

		final CheckBoxPreference multiTouch = new CheckBoxPreference(this);
		multiTouch.setKey("mouse_multitouch");
		multiTouch.setTitle(StringIds.mouse_multitouch_title);
		multiTouch.setSummary(StringIds.mouse_multitouch_summary);
		multiTouch.setDefaultValue(true);
		screen.addPreference(multiTouch);

		final CheckBoxPreference mouseSwitch = new CheckBoxPreference(this);
		mouseSwitch.setKey("mouse_switch");
		mouseSwitch.setTitle(StringIds.mouse_switch_title);
		mouseSwitch.setSummary(StringIds.mouse_switch_summary);
		mouseSwitch.setDefaultValue(false);
		screen.addPreference(mouseSwitch);

		// Invert scroll
		final CheckBoxPreference invScroll = new CheckBoxPreference(this);
		invScroll.setKey("invert_scroll");
		invScroll.setTitle(StringIds.invert_scroll_title);
		invScroll.setSummary(StringIds.invert_scroll_summary);
		invScroll.setDefaultValue(false);
		screen.addPreference(invScroll);

		// With no key set, this entry stores nothing; its behaviour comes entirely from its click
		// listener.
		Preference preferenceA = new Preference(this);
		preferenceA.setTitle(StringIds.mouse_click_title);
		preferenceA.setSummary(StringIds.mouse_click_summary);

		preferenceA.setOnPreferenceClickListener(new MousePreferenceClickA(this));
		screen.addPreference(preferenceA);

		Preference first2 = new Preference(this);
		first2.setTitle(StringIds.first_click_title);
		first2.setSummary(StringIds.first_click_summary);

		first2.setOnPreferenceClickListener(new MousePreferenceClickB(this));
		screen.addPreference(first2);

		Preference threeFinger = new Preference(this);
		threeFinger.setTitle(StringIds.three_finger_title);
		threeFinger.setSummary(StringIds.three_finger_summary);

		threeFinger.setOnPreferenceClickListener(new MousePreferenceClickC(this));
		screen.addPreference(threeFinger);

		// Items appear in the order they were added: the four check boxes first, then the three
		// click entries.
		return screen;
	}

}
