/*
 * Activity for setting up the quick actions layout. It loads the stored settings, or builds a
 * default with three media controls, and shows the enabled and editable flags as two checkboxes
 * next to a live preview. Editing serializes the layout's root control into the editor activity.
 * On return, the decoded result replaces that root, and skipLoad stops onResume from reloading the
 * stored settings over it. Saving copies the checkbox states back, stores the settings, refreshes
 * the quick actions and closes. The back key asks for confirmation.
 */
package com.dorronex.v3.frontend.quickactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.core.BackendConnection;
import com.dorronex.v3.backend.core.RemoteSession;
import com.dorronex.v3.backend.core.SessionListener;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.serialization.BinaryDecoder;
import com.dorronex.v3.backend.serialization.ControlSerializer;
import com.dorronex.v3.frontend.Analytics;
import com.dorronex.v3.frontend.QuickActionsRefresher;
import com.dorronex.v3.frontend.UpgradePrompt;
import com.dorronex.v3.frontend.editor2.Editor2Activity;
import com.dorronex.v3.frontend.editor2.config.EditorTypes;
import com.dorronex.v3.frontend.views.ActivityStyler;
import com.dorronex.v3.licensing.LicenseUtil;

public class QuickActionsConfig extends ActionBarActivity implements SessionListener
{
	private BackendConnection backendMonitor;

	QuickActionsSettings actionConfig;

	private RemoteSession connectionState;
	private CheckBox enableCheckBox;
	private CheckBox editableCheckBox;

	/**
	 * Android calls onActivityResult before onResume, so setting this there keeps the edited,
	 * still unsaved settings from being overwritten by loadConfig. onResume then resets it.
	 */
	private boolean skipLoad;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ActivityStyler.beforeCreate((Activity) this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_actions_config);
		ActivityStyler.afterSetContentView(this);

		enableCheckBox = (CheckBox) findViewById(R.id.enable);
		enableCheckBox.setOnCheckedChangeListener(new EnableCheckedListener(this));

		editableCheckBox = (CheckBox) findViewById(R.id.editable);
		editableCheckBox.setOnCheckedChangeListener(new EditableCheckedListener(this));

		backendMonitor = new BackendConnection(this);

		findViewById(R.id.edit).setOnClickListener(new EditClickListener(this));


		// If reading the wallpaper throws SecurityException, the background is simply left as it
		// is.
		try
		{
			WallpaperManager wpm = WallpaperManager.getInstance(this);

			View root = findViewById(R.id.background);
			//noinspection deprecation
			root.setBackgroundDrawable(wpm.getDrawable());
		} catch (SecurityException ignored)
		{
		}

		i().f(true);
		i().c(true);

		skipLoad = false;

	}

	@Override
	public void onResume()
	{
		super.onResume();

		Analytics.trackScreen(this, "Quick Actions");

		// Attached on every resume and detached in onPause, so the listener is only registered
		// while the activity is in the foreground.
		backendMonitor.attach((SessionListener) this);
		if (!skipLoad)
			loadConfig();
		skipLoad = false;

		// Checked after loading, so a locked app still builds the screen but then shows the
		// upgrade prompt and closes.
		if (!LicenseUtil.isUnlocked(this))
		{
			UpgradePrompt.show((Context) this);
			finish();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		backendMonitor.detach();
	}

	@Override
	public void onBackPressed()
	{
		// Create dialog asking are you sure?
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.changes_not_saved);

		builder.setNegativeButton(R.string.button_cancel, new BackCancelListener(this));
		builder.setPositiveButton(R.string.button_ok, new BackConfirmListener(this));

		// super.onBackPressed is not called, so the back key alone never closes the activity; what
		// happens next is left to the dialog's listeners.
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Set for every result, including cancel, so returning from the editor never reloads the
		// stored settings.
		skipLoad = true;

		// Apply layout to config
		if (resultCode == RESULT_OK)
		{
			// Reads the same "control" key that openEditor sends. The result is dropped if there
			// are no settings or no layout to put it in.
			final Control layout = (Control) BinaryDecoder.decode(data.getByteArrayExtra("control"),
					Control.class);

			if (actionConfig != null && actionConfig.layout != null)
			{
				actionConfig.layout.Default = layout;
			}
		}

		// Runs even when the editor was cancelled, so the preview always matches actionConfig.
		refreshPreview();
	}

	/**
	 * Connection events need no handling here.
	 */
	@Override
	public void onConnectionOpened(RemoteSession session)
	{
	}

	@Override
	public void onConnectionClosed(RemoteSession session)
	{
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quick_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true; other items use the superclass result.
		boolean result = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_save:
				saveConfig();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}


	/**
	 * Builds a screen control (type 20) holding one container (type 21), which holds three type-3
	 * controls. Their taps send play/pause, volume up and volume down media intents.
	 */
	private Layout createDefaultLayout()
	{

		Control playPause = new Control();
		playPause.Type = (byte) 3;
		playPause.Icon = 0x1E;
		playPause.OnTap = new Action("ur://intent/remote:Unified.Media/action:play_pause");

		Control volUp = new Control();
		volUp.Type = (byte) 3;
		volUp.Icon = 0x0C;
		volUp.OnTap = new Action("ur://intent/remote:Unified.Media/action:volume_up");

		Control volDown = new Control();
		volDown.Type = (byte) 3;
		volDown.Icon = 0x0D;
		volDown.OnTap = new Action("ur://intent/remote:Unified.Media/action:volume_down");


		Control container = new Control();
		container.Type = (byte) 21;
		container.Children = new ControlList();
		container.Children.add(playPause);
		container.Children.add(volUp);
		container.Children.add(volDown);

		Control screen = new Control();
		screen.Type = (byte) 20;
		screen.Children = new ControlList();
		screen.Children.add(container);

		Layout l = new Layout();
		l.Default = screen;

		return l;
	}

	final void refreshPreview()
	{
		// Generate preview with current layout
		FrameLayout fl = (FrameLayout) findViewById(R.id.preview);

		// Removing the old views first keeps exactly one preview in the frame.
		fl.removeAllViews();

		fl.addView(new QuickActionsViewBuilder(this, actionConfig).build(true).apply(this, null));
	}

	final void openEditor()
	{
		// Without a root control there is nothing to edit, so the editor is not opened.
		if (actionConfig == null || actionConfig.layout == null || actionConfig.layout.Default == null)
		{
			return;
		}

		// Launch the editor
		byte[] db = ControlSerializer.serialize(actionConfig.layout.Default);

		// Request code 0; onActivityResult does not check it and treats any result as coming from
		// the editor.
		startActivityForResult(new Intent(this, Editor2Activity.class)
						.putExtra("control", db)
						.putExtra("type", EditorTypes.QUICK_ACTIONS)
				, 0);
	}

	private void loadConfig()
	{
		// Load the stored config.
		// if null then use the default layout

		actionConfig = QuickActionsStore.load( this );
		if(actionConfig == null)
		{
			actionConfig = new QuickActionsSettings();
			actionConfig.editable = true;
			actionConfig.enabled = true;
			// For example, 1000 milliseconds gives "QuickActions__1000": the format adds one
			// underscore after the prefix, which already ends in one.
			actionConfig.id = String.format( "%s_%d", "QuickActions_", System.currentTimeMillis() );
			actionConfig.layout = createDefaultLayout();
		}

		enableCheckBox.setChecked(actionConfig.enabled);
		editableCheckBox.setChecked(actionConfig.editable);

		refreshPreview();
	}

	private void saveConfig()
	{
		// The checkbox states go back into the settings only here, at save time.
		actionConfig.enabled = enableCheckBox.isChecked();
		actionConfig.editable = editableCheckBox.isChecked();

		QuickActionsStore.save( this, actionConfig );

		// The quick actions are refreshed after storing, so they use the saved settings, and then
		// the activity closes.
		QuickActionsRefresher.refresh(this);
		finish();
	}
}
