/*
 * Configures a home-screen widget by choosing a layout, previewing it and saving it to WidgetStore
 * under a widget id. onCreate reads the launch extras and fills the spinner with an optional
 * new-widget entry plus one entry per stored widget id, then preselects the current one. Each
 * selection calls loadWidget, which fills widgetConfig. The edit and import buttons and the
 * editable checkbox change widgetConfig and then rebuild the preview through refreshPreview; share
 * only reads it. Saving writes the config, returns the widget id to the caller and asks
 * UnifiedWidgetProvider to redraw that widget. onResume checks the feature unlock and that entries
 * exist, and binds the backend connection that onPause unbinds.
 */
package com.dorronex.v3.frontend.widget;

import editor.EditorTypes;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import features.Features;
import app.utils.DialogHelper;
import remote.RemoteEntry;
import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import theme.ActivityTheme;
import app.util.IconUtils;

import serialization.BinaryDecoder;
import serialization.BinarySerializer;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.frontend.editor2.Editor2Activity;

import java.util.ArrayList;
import java.util.Locale;

public class WidgetConfigActivity extends AppCompatActivity implements BackendListener, AdapterView.OnItemSelectedListener
{
    private Spinner widgetSpinner;
    private CheckBox enabledBox;
    /**
     * entries backs the spinner and is filled once in onCreate; remotes comes from the backend
     * when it attaches.
     */
    private ArrayList entries, remotes;

    private AppWidgetManager appWidgetManager;
    private BackendConnection backendConnector;
    private RemoteSession backend;

    /**
     * Stays null until a load succeeds, or becomes null after a failed load; every action that
     * uses it checks for null first.
     */
    private WidgetStore.WidgetConfig widgetConfig;
    /**
     * hasWidgetId is true when the launch extras carry an app widget id; configMode comes from the
     * boolean "config" extra and is false when that extra is absent.
     */
    private boolean configMode, hasWidgetId;
    /**
     * initialWidgetId keeps the id the activity was launched with, or -1 without one, while
     * widgetId follows the spinner selection.
     */
    private int widgetId, initialWidgetId;

    /**
     * Reports cancellation for the current widgetId and closes the activity.
     */
    private void returnCancelled()
    {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void shareWidget()
    {
        if(widgetConfig == null)
            return;

        // NO_WRAP keeps the Base64 text on one line, so the shared text can be pasted back whole
        // into importWidget.
        String encoded = Base64.encodeToString(
            BinarySerializer.toBytes(widgetConfig.layout), Base64.NO_WRAP);

        // Send as text message to any application that supports it
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, encoded);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void importWidget()
    {
        if(widgetConfig == null)
            return;

        final EditText input = new EditText(this);
        input.setSingleLine(false);
        input.setGravity(Gravity.TOP | Gravity.LEFT);

        final LinearLayout layout = new LinearLayout(this);
        layout.setPadding(10, 0, 10, 0);

        // Make the input take up half of the screen height
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: on a display 1920 pixels tall, the input is (int)(0.5*1920) = 960 pixels high.
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.5*size.y)));


        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String value = input.getText().toString();

                // Binary Base64 is tried first. Any failure, including a bad Base64 string or a
                // decode error (a null layout), falls back to parsing the raw text with
                // WidgetLayouts.parseLayout.
                try
                {
                    byte[] data = Base64.decode(value, Base64.NO_WRAP);
                    widgetConfig.layout = (Layout) BinaryDecoder.decode(data, Layout.class);
                }
                catch(Exception invalid)
                {
                    widgetConfig.layout = null;
                }

                if (widgetConfig.layout == null)
                    widgetConfig.layout = WidgetLayouts.parseLayout(value, WidgetConfigActivity.this);

                // The preview is rebuilt from whatever layout the two parse attempts leave.
                refreshPreview();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Import Widget");
        builder.setMessage("Paste widget definition below:");
        builder.setView(layout);

        builder.setPositiveButton(R.string.ok, clickListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void editLayout()
    {
        // Only the Default control goes to the editor, serialized under "control"; the edited
        // result comes back through onActivityResult with request code 0.
        if(widgetConfig != null && widgetConfig.layout != null && widgetConfig.layout.Default != null)
        {
            byte[] widgetControl = BinarySerializer.toBytes(widgetConfig.layout.Default);
            Intent editorIntent = new Intent(this, Editor2Activity.class)
                    .putExtra("control", widgetControl)
                    .putExtra("type", EditorTypes.DEFAULT);

            startActivityForResult(editorIntent, 0);
        }
    }

    private void loadWidget()
    {
        // New-widget mode, where the activity was launched for a widget id and not in config mode.
        if(hasWidgetId && !configMode)
        {
            widgetConfig = new WidgetStore.WidgetConfig();
            widgetConfig.editable = true;
            // The remote id is built from the current time in milliseconds with the US locale, so
            // its digits are plain ASCII.
            widgetConfig.remoteId = String.format(Locale.US, "Widget_%d", System.currentTimeMillis());
            widgetConfig.widgetId = initialWidgetId;

            // Use default layout if not using an existing widget
            if(widgetSpinner.getSelectedItemPosition() == 0)
                widgetConfig.layout = createDefaultLayout();
            else
            {
                WidgetStore.WidgetConfig stored = WidgetStore.getConfig(getApplicationContext(), widgetId);
                if(stored != null)
                    widgetConfig.layout = stored.layout;
                else
                    widgetConfig = null;
            }

            // The new config starts editable, and this setChecked shows that on the box. The
            // setChecked below then keeps it true.
            enabledBox.setChecked(true);
        }
        else
        {
            // Edit mode: the stored config for the selected id is used as it is and may be null.
            widgetConfig = WidgetStore.getConfig(getApplicationContext(), widgetId);
        }

        if(widgetConfig != null)
            enabledBox.setChecked(widgetConfig.editable);
        else
            Toast.makeText(this, R.string.widget_config_error, Toast.LENGTH_LONG).show();

        refreshPreview();
    }

    private void refreshPreview()
    {
        // Create the preview from the config
        ViewGroup container = (FrameLayout)findViewById(R.id.preview_layout);
        // Clearing first keeps exactly one preview; with no config, the area stays empty.
        container.removeAllViews();

        if(widgetConfig != null)
        {
            WidgetViewBuilder builder = new WidgetViewBuilder(getApplicationContext(), widgetConfig);
            // The builder's output is applied with the application context to make a View that the
            // preview container can host.
            View widget = builder.build().apply(getApplicationContext(), null);
            container.addView(widget);
        }
    }

    private void saveAndFinish()
    {
        // Default to given widget id
        if(hasWidgetId && !configMode)
            widgetId = initialWidgetId;

        // Reconfigure the existing widget
        if(widgetConfig != null)
        {
            widgetConfig.widgetId = widgetId;
            // The checkbox state is copied once more at save time, although its listener already
            // keeps editable in step.
            widgetConfig.editable = enabledBox.isChecked();

            WidgetStore.saveConfig(getApplicationContext(), widgetConfig);
        }

        // Finally, return control to the launcher
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Config mode answers RESULT_CANCELED; the config has already been saved above in either
        // mode.
        if(!configMode)
            setResult(RESULT_OK, resultValue);
        else
            setResult(RESULT_CANCELED, resultValue);

        // finish does not end this method, so the widget update below still runs with the saved
        // id.
        finish();

        // Refresh the widget
        UnifiedWidgetProvider.updateWidget(getApplicationContext(), appWidgetManager, widgetId);
    }

    protected Layout createDefaultLayout()
    {
        return createLayout(1, 1);
    }

    /**
     * Builds a grid: a root control of Type 20 holding height rows of Type 21, each row holding
     * width cells of Type 3 with Icon 56. Example: createLayout(2, 3) gives 3 rows of 2 cells, 6
     * cells in all, and createDefaultLayout gives a single cell.
     */
    protected Layout createLayout(int width, int height)
    {
        int y, x;

        // Set up the control grid to contain enough rows and columns
        Control root = new Control();
        root.Type = (byte) 20;
        root.Children = new ControlList();

        for(y = 0; y < height; y++)
        {
            Control row = new Control();
            row.Type = (byte) 21;
            row.Children = new ControlList();
            root.Children.add(row);

            for(x = 0; x < width; x++)
            {
                Control column = new Control();
                column.Type = (byte) 3;
                column.Icon = (byte) 56;
                row.Children.add(column);
            }
        }

        Layout layout = new Layout();
        layout.Default = root;
        return layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful edit is applied; on cancel the preview is simply rebuilt from the
        // unchanged config.
        if(resultCode == RESULT_OK)
        {
            byte[] data_control = data.getByteArrayExtra("control");
            Control control = (Control) BinaryDecoder.decode(data_control, Control.class);

            // The decoded control replaces Default only while a layout is still loaded.
            if(widgetConfig != null && widgetConfig.layout != null)
                widgetConfig.layout.Default = control;
        }

        refreshPreview();
    }

    @Override
    public void onBackPressed()
    {
        // With a widget id the user must confirm, and OK returns RESULT_CANCELED for that widget.
        // Without one, the activity finishes with the RESULT_OK default set in onCreate.
        if(hasWidgetId)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.abort_widget);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // do nothing
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    returnCancelled();
                }
            });

            builder.show();
        }
        else
            finish();
    }

    @Override
    public void onBackendAttached(RemoteSession service)
    {
        backend = service;
        // remotes is read from the session once, on attach; the detach callback leaves it as it
        // is.
        remotes = backend.getRemotes();
    }

    @Override
    public void onBackendDetached(RemoteSession service)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configure_widget);

        ActivityTheme.applyDecor(this);

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // find the appwidget id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras, configMode keeps its field default of false.
        if(extras != null)
        {
            if(extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
            {
                // Both ids start equal; only widgetId moves with later spinner selections.
                widgetId = initialWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                hasWidgetId = true;
            }
            else
            {
                widgetId = initialWidgetId = -1;
                hasWidgetId = false;
            }

            if(extras.containsKey("config"))
                configMode = extras.getBoolean("config");
            else
                configMode = false;
        }
        else
        {
            widgetId = initialWidgetId = -1;
            hasWidgetId = false;
        }

        widgetConfig = null;

        // Load remotes
        entries = new ArrayList();

        // Added before the stored ids so that it sits at position 0, which loadWidget treats as
        // the new widget.
        if(hasWidgetId && !configMode)
        {
            String name = String.format(Locale.US, "%s (ID: %d)", getString(R.string.new_widget), widgetId);
            entries.add(new RemoteEntry(name, Integer.toString(widgetId)));
        }

        int selection = 0;
        // Example: editing with widgetId 7 and stored ids 3 and 7 gives the entries "Edit 3" and
        // "Edit 7", with selection 1.
        for(int id : WidgetStore.listWidgetIds(getApplicationContext()))
        {
            int titleId = hasWidgetId && !configMode ? R.string.copy_widget : R.string.edit_widget;
            String name = getString(titleId) + " " + Integer.toString(id);

            if(id == widgetId)
                selection = entries.size();

            entries.add(new RemoteEntry(name, Integer.toString(id)));
        }

        enabledBox = (CheckBox)findViewById(R.id.enabled_checkbox);
        // Toggling keeps widgetConfig.editable in step with the box and redraws the preview.
        enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                if(widgetConfig != null)
                    widgetConfig.editable = checked;

                refreshPreview();
            }
        });

        // Create the spinner used to select a remote
        widgetSpinner = (Spinner)findViewById(R.id.widget_spinner);
        widgetSpinner.setAdapter(new ArrayAdapter(
            this, R.layout.remote_spinner_item, entries));
        widgetSpinner.setOnItemSelectedListener(this);
        // With the listener already set, this initial selection reaches onItemSelected, which
        // performs the first loadWidget.
        widgetSpinner.setSelection(selection);

        // Redirect widget edit button
        findViewById(R.id.edit_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editLayout();
            }
        });

        findViewById(R.id.import_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                importWidget();
            }
        });

        findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Share the widget using an intent
                shareWidget();
            }
        });

        // Set the wallpaper for this activity
        try
        {
            // The wallpaper becomes the screen background; getDrawable can throw a
            // SecurityException without the needed permission. Any failure is only logged, and the
            // default background stays.
            WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
            Drawable wallpaper = manager.getDrawable();
            IconUtils.setBackgroundDrawable(findViewById(R.id.mainLayout), wallpaper);
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch(Exception | LinkageError e)
        {
            e.printStackTrace();
        }

        // Report the widget id as the default result
        intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id is the default result, so leaving through finish keeps it
        // unless a later setResult replaces it.
        setResult(RESULT_OK, intent);

        // Created once here; it is bound in onResume and unbound in onPause.
        backendConnector = new BackendConnection(this);
        ActivityTheme.applyPostCreate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        RemoteEntry entry = (RemoteEntry)widgetSpinner.getSelectedItem();

        // Each entry's id, the new-widget entry's included, is a widget id held as text, so
        // parseInt gives the id to load.
        widgetId = Integer.parseInt(entry.id);
        loadWidget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case R.id.action_save:
                saveAndFinish();
                return true;

            case android.R.id.home:
                // Home closes without saving, and the result is whatever was last set: RESULT_OK
                // from onCreate unless something changed it.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();

        backendConnector.unbind();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.track(this, AnalyticsEvent.WIDGETS);

        // Bound on every resume to match the unbind in onPause.
        backendConnector.bind(this);

        // A locked feature opens the subscription screen and returns a cancelled result before any
        // configuration can happen.
        if (!Features.isUnlocked(this)) {
            DialogHelper.startSubscriptionActivity(this);
            returnCancelled();
        }
        else if (this.entries.size() == 0) {
            // Nothing to configure, bail
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.widgets_need_remotes_before);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }
}
