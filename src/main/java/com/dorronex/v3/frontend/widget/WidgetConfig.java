package com.dorronex.v3.frontend.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Utility.SpinnerItem;
import com.dorronex.v3.backend.core.BackendConnection;
import com.dorronex.v3.backend.core.RemoteSession;
import com.dorronex.v3.backend.core.SessionListener;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.serialization.BinaryDecoder;
import com.dorronex.v3.backend.serialization.ControlSerializer;
import com.dorronex.v3.frontend.Analytics;
import com.dorronex.v3.frontend.UpgradePrompt;
import com.dorronex.v3.frontend.editor2.Editor2Activity;
import com.dorronex.v3.frontend.editor2.types.EditorType;
import com.dorronex.v3.frontend.views.ThemeUtil;
import com.dorronex.v3.licensing.LicenseUtil;
import com.dorronex.v3.util.Base64Util;

import java.util.ArrayList;

/**
 * Lets the user pick, create, edit, import, export and save the layout of a home-screen widget.
 * onCreate reads the launch extras into appWidgetId, isNewWidget and configMode, then fills the
 * spinner with an optional new-widget entry plus one entry per stored widget. Selecting an entry
 * sets appWidgetId, and loadSelected loads or builds the WidgetData held in widget and redraws the
 * preview. The editor returns a changed root control through onActivityResult. save writes widget
 * through WidgetStore, sets the activity result and refreshes the home-screen widget.
 */
public class WidgetConfig extends ActionBarActivity 
implements AdapterView.OnItemSelectedListener, SessionListener {

	public static final String EXTRA_CONFIG = "config";
	
	/**
	 * Id of the entry currently picked in the spinner; -1 when the launch intent had no
	 * EXTRA_APPWIDGET_ID.
	 */
	private int appWidgetId;
	/**
	 * Id from the launch intent. A new widget keeps this id even after another stored widget is
	 * picked as the import source.
	 */
	private int originalWidgetId;
    private Spinner selector;
	private ArrayList spinnerItems;
    private CheckBox editableBox;
	private AppWidgetManager widgetManager;
	/**
	 * True only when the launch extras contained EXTRA_APPWIDGET_ID.
	 */
	private boolean isNewWidget;
	/**
	 * Read from EXTRA_CONFIG and false when it is missing. In this mode no new-widget entry is
	 * added, and save reports RESULT_CANCELED.
	 */
	private boolean configMode;

    private ArrayList sessionRemotes;
	private RemoteSession session;
	private BackendConnection connector;
	
	WidgetData widget;
	
	@Override
	public void onCreate(Bundle bundle) {
		ThemeUtil.applyTheme((Activity) this);
		super.onCreate(bundle);
		setContentView(R.layout.widget_config);
		ThemeUtil.setupActionBar(this);
		
		widgetManager = AppWidgetManager.getInstance(this);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				originalWidgetId = appWidgetId;
				isNewWidget = true;
			} else {
				appWidgetId = -1;
				originalWidgetId = appWidgetId;
				isNewWidget = false;
			}

			if (extras.containsKey(EXTRA_CONFIG)) {
				configMode = extras.getBoolean(EXTRA_CONFIG);
			} else {
				configMode = false;
			}
		} else {
			appWidgetId = -1;
			originalWidgetId = appWidgetId;
			isNewWidget = false;
		}

		widget = null;
		
		spinnerItems = new ArrayList();
		
		// When added, the new-widget entry is always at position 0, which loadSelected relies on
		// to choose the default layout.
		if (isNewWidget && !configMode) {
			String text = String.format("%s (ID: %d)", 
					this.getString(R.string.widget_config_new), appWidgetId);
			
			spinnerItems.add(new SpinnerItem(text, Integer.toString(appWidgetId)));
		}
		
        String text;
        int selected = 0;
        
		for(Integer id : (ArrayList<Integer>)WidgetStore.getWidgetIds(this)) {
			// Stored widgets are labelled as import sources when creating a new widget, and as
			// widgets to edit otherwise.
			text = ((isNewWidget && !configMode) ?
					this.getString(R.string.widget_config_import) : 
						this.getString(R.string.widget_config_edit_widget)) 
						+ " " + Integer.toString(id);
			
            // Records the index the matching entry is about to take. For example, with no
            // new-widget entry and stored ids 3 and 7, launching with id 7 gives selected = 1.
            if (id.intValue() == appWidgetId)
                selected = spinnerItems.size();
            
			spinnerItems.add(new SpinnerItem(text, Integer.toString(id)));
		}

        editableBox = (CheckBox)findViewById(R.id.editable);
        editableBox.setOnCheckedChangeListener(
                new EditableChangeListener(this));
        
		selector = (Spinner)findViewById(R.id.select);
		selector.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, spinnerItems));
		selector.setOnItemSelectedListener(this);
        selector.setSelection(selected);

		findViewById(R.id.edit).setOnClickListener(
                new EditClickListener(this));
		findViewById(R.id.importz).setOnClickListener(
                new ImportClickListener(this));
		findViewById(R.id.exportz).setOnClickListener(
                new ExportClickListener(this));
		
		// Putting the wallpaper behind the preview may throw SecurityException; in that case the
		// layout's own background stays.
		try {
			WallpaperManager wallpaperManager = 
					WallpaperManager.getInstance(this);
			findViewById(R.id.background).setBackgroundDrawable(
					wallpaperManager.getDrawable());
		}
		catch(SecurityException ignored) {
			
		}
		
		// Reporting OK with the incoming id up front means any finish that sets no other result
		// still returns OK.
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, intent);
		
		connector = new BackendConnection(this);
		
		i().f(true);
		i().c(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.trackScreen(this, "Widgets");
		
		// Connected on every resume and disconnected in onPause.
		connector.connect(this);
		
		// Without the full version, the upgrade prompt is shown and the activity ends with
		// RESULT_CANCELED. Otherwise an empty spinner triggers a notice dialog.
		if (!LicenseUtil.isFullVersion(this)) {
			UpgradePrompt.show((Context) this);
			cancel();
		} else if (spinnerItems.size() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.widget_config_none_added);
			dialog.setPositiveButton(R.string.button_ok, new OkListener(this));
			dialog.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		connector.disconnect();
	}
	
	@Override
	public void onBackPressed() {
		// Only a new widget asks for confirmation. An existing one finishes at once and keeps
		// whatever result was set last.
		if (isNewWidget) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.changes_not_saved);
			dialog.setNegativeButton(R.string.button_cancel, 
					new CancelListener(this));
			dialog.setPositiveButton(R.string.button_ok, 
					new DiscardListener(this));
			dialog.show();
		} else {
			this.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {	
		if (resultCode == RESULT_OK) {
			// The editor's control arrives serialized under "control" and replaces the layout root
			// only when a layout is loaded. The preview is redrawn whatever the result code.
			Control control = (Control)BinaryDecoder.deserialize(intent.getByteArrayExtra("control"), Control.class);
			
			if (widget != null && widget.layout != null)
				widget.layout.Default = control;
		}
		
		updatePreview();
	}
	
	@Override
	public void onSessionChanged(RemoteSession session) {
		this.session = session;

        this.sessionRemotes = session.getRemotes();
	}
	
	@Override
	public void onSessionRemoved(RemoteSession session) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.widget, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.menu_save:
			save();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		
		return returnValue;
	}
	
	// Builds a grid of rows x cols buttons
	protected Layout buildLayout(int cols, int rows) {
		
		// The root holds one frame per row, and each frame holds cols children. For example,
		// buildLayout(3, 2) gives 2 frames of 3 children each.
		Control control = new Control();
		control.Type = (byte) 20;
		control.Children  = new ControlList();
		
		Control child;
		
		for (int i = 0; i < rows; i++) {
			Control frame = new Control();
			frame.Type = (byte) 21;
			frame.Children = new ControlList();
			
			for (int j = 0; j < cols; j++) {
				child = new Control();
				child.Type = (byte) 3;
				child.Icon = (byte) 56;
				frame.Children.add(child);
			}
			
			control.Children.add(frame);
		}
		
		Layout layout = new Layout();
		layout.Default = control;
		
		return layout;
	}
	
	/**
	 * The frame is cleared on every call, so it stays empty while no widget is loaded.
	 */
	final void updatePreview() {
		FrameLayout frame = (FrameLayout)findViewById(R.id.preview);
		
		frame.removeAllViews();
		
		if (widget != null)	{
			WidgetPreviewBuilder view = new WidgetPreviewBuilder(this, widget);
			
			frame.addView(view.build().apply(this, null));
		}
	}
	
	final void openEditor() {
        // Only a loaded layout with a root control is sent. The editor's reply comes back in
        // onActivityResult with request code 0.
        if (widget != null
            && widget.layout != null
            && widget.layout.Default != null) {

		byte[] data = ControlSerializer.serialize(widget.layout.Default);
 
		startActivityForResult(new Intent(this, Editor2Activity.class)
				.putExtra("control", data)
				.putExtra("type", EditorType.WIDGET), 0);
        }
	}
	
	/**
	 * For a new widget, a fresh editable WidgetData is made with a timestamp name and the launch
	 * id. Position 0 gives the single-cell default layout, while any other entry copies only the
	 * layout of the stored widget with the selected id. Otherwise the stored widget is loaded as
	 * it is. A failed load leaves widget null, shows a toast and empties the preview.
	 */
	private void loadSelected() {
		if (isNewWidget && !configMode) {
			widget = new WidgetData();
			widget.editable = true;
			widget.name = String.format("Widget_%d", System.currentTimeMillis());
			widget.widgetId = originalWidgetId;
			
			if (selector.getSelectedItemPosition() == 0) {
				widget.layout = defaultLayout();
			} else {
				WidgetData stored = WidgetStore.load(this, appWidgetId);
				if (stored != null) {
					widget.layout = stored.layout;
				} else {
					widget = null;
				}
			}

            editableBox.setChecked(true);
		} else {
			widget = WidgetStore.load(this, appWidgetId);
		}
		
		if (widget != null) {
			editableBox.setChecked(widget.editable);
		} else {
			Toast.makeText(this, R.string.widget_config_load_error, 
					Toast.LENGTH_LONG).show();
		}
		
		updatePreview();
	}
	
	/**
	 * For a new widget, the selected id may belong to the import source, so it is reset to the
	 * launch id before saving. The home-screen widget is refreshed with the saved data after
	 * finish has been called.
	 */
	private void save() {
		if (isNewWidget && !configMode) {
			appWidgetId = originalWidgetId;
		}
		
		if (widget != null) {
			widget.widgetId = appWidgetId;
            widget.editable = editableBox.isChecked();
			WidgetStore.save(this, widget);
		}
		
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		if (!configMode) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		
		finish();
		WidgetProvider.updateWidget(this, widgetManager, appWidgetId);
	}
	
	final void cancel() {
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Exports the whole layout as Base64 text through a plain-text ACTION_SEND intent.
	 */
	final void share() {
		if (widget != null) {
			byte[] data = ControlSerializer.serialize(widget.layout);
			String text = Base64Util.encode(data, 2);
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
			intent.setType("text/plain");
			startActivity(intent);
		}
	}
	
	/**
	 * The OK button passes the text field to ImportDialogListener. Cancel has no listener and just
	 * closes the dialog. Nothing opens while no widget is loaded.
	 */
	final void showImportDialog() {
		if (widget != null) {
			EditText text = new EditText(this);
			
			text.setSingleLine(false);
			text.setGravity(Gravity.TOP | Gravity.LEFT);
			
			LinearLayout layout = new LinearLayout(this);
			layout.setPadding(10, 0, 10, 0);
			layout.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 500));
			
			DialogInterface.OnClickListener okListener =
					new ImportDialogListener(this, text);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Import Widget");
			dialog.setMessage("Paste widget definition below:");
			dialog.setView(layout);
			dialog.setPositiveButton(R.string.button_ok, okListener);
			dialog.setNegativeButton(R.string.button_cancel, null);
			dialog.show(); 
		}
	}
	
	/**
	 * A single cell: one frame holding one child.
	 */
	protected Layout defaultLayout() {
		return buildLayout(1, 1);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// For the new-widget entry, this parses back the launch id.
		appWidgetId = Integer.parseInt(((SpinnerItem)selector.getSelectedItem()).id);
		
		loadSelected();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
		
	}
}
