package com.Calsanex.Remote2.Activities;

import android.content.DialogInterface;

import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;

/**
 * The shortcut picker's choice: the shortcut for the remote at that row.
 */
class ShortcutSelectListener implements DialogInterface.OnClickListener {

	private final ShortcutActivity activity;
	private final ArrayList remotes;

	ShortcutSelectListener(ShortcutActivity activity, ArrayList remotes) {
		this.activity = activity;
		this.remotes = remotes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.createShortcut((Remote) remotes.get(which));
	}
}
