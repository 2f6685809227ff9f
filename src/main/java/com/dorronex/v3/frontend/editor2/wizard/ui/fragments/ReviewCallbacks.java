package com.dorronex.v3.frontend.editor2.wizard.ui.fragments;

import settings.SettingsScreen;

/**
 * Implemented by the activity that shows ReviewFragment: the wizard's pages, and opening one.
 */
interface ReviewCallbacks
{
	SettingsScreen getWizardModel();

	void onEditPage(String key);
}
