/*
 * Configures the quick-actions notification with four check boxes, a live preview and an editor
 * for the button layout. onResume loads the stored settings, or builds defaults, into the shared
 * settings field. Each box writes its flag into settings and redraws the preview through
 * QuickActionsViews. The edit button serializes the layout for Editor2Activity, and
 * onActivityResult decodes the returned control into settings; resultPending then stops the next
 * onResume from reloading over it. Saving from the menu stores settings, updates the widget and
 * wear service, and closes the screen, while back asks before discarding changes.
 */
package com.dorronex.v3.frontend.quickactions;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;

import app.util2.Prefs;

import app.utils.DialogHelper;

import editor.EditorTypes;

import features.Features;

import theme.ActivityTheme;

import serialization.BinaryDecoder;
import serialization.BinarySerializer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.frontend.editor2.Editor2Activity;
import com.dorronex.v3.wear.WearHandheldService;

import java.util.Locale;

public class QuickActionsConfigActivity extends AppCompatActivity implements BackendListener {


    private CheckBox showCheck;
    private CheckBox editButtonCheck;
    private CheckBox dismissCheck;
    private CheckBox expandCheck;
    private BackendConnection connection;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    /**
     * Builds the layout in the shape QuickActionsViews renders: a type 20 grid whose first child
     * is a type 21 row. Here the row holds three type 3 buttons whose taps send the play/pause,
     * volume up and volume down intent URIs.
     */
    private Layout buildDefaultLayout() {

        Control playPause = new Control();
        playPause.Type = (byte) 3;
        playPause.Icon = (byte) 30;
        playPause.OnTap = new Action("ur://intent/remote:Unified.Media/action:play_pause");

        Control volUp = new Control();
        volUp.Type = (byte) 3;
        volUp.Icon = (byte) 12;
        volUp.OnTap = new Action("ur://intent/remote:Unified.Media/action:volume_up");

        Control volDown = new Control();
        volDown.Type = (byte) 3;
        volDown.Icon = (byte) 13;
        volDown.OnTap = new Action("ur://intent/remote:Unified.Media/action:volume_down");

        Control row = new Control();
        row.Type = (byte) 21;

        row.Children = new ControlList();
        row.Children.add(playPause);
        row.Children.add(volUp);
        row.Children.add(volDown);

        Control grid = new Control();
        grid.Type = (byte) 20;
        grid.Children = new ControlList();
        grid.Children.add(row);

        Layout result = new Layout();
        result.Default = grid;
        return result;
    }

    private void openEditor()
    {

        // Nothing opens until loadSettings has produced settings that include a default control.
        if (this.settings == null || this.settings.layout == null || this.settings.layout.Default == null)
            return;

        Control control = this.settings.layout.Default;
        // The control travels as bytes in the "control" extra, and onActivityResult reads the
        // edited control back from the same key.
        byte[] data = BinarySerializer.toBytes(control);

        // Start activity
        Intent editorIntent = new Intent(this, Editor2Activity.class);
        editorIntent.putExtra("control", data);
        editorIntent.putExtra("type", EditorTypes.CONTROL);
        startActivityForResult(editorIntent, 0);
    }

    /**
     * Null until the first onResume, which is why the check box listeners and refreshPreview test
     * for it.
     */
    private QuickActionsStore.QuickActionSettings settings;

    /**
     * This is the Yes handler of the rationale dialog. The prompted flag is set whether or not the
     * user then grants the permission.
     */
    private void requestNotificationPermission(DialogInterface dialogInterface, int i) {

        Prefs.markNotificationsPrompted(this);

        permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);

    }

    /**
     * Updates the widget whether or not the permission was granted.
     */
    private void onPermissionResult(Boolean isGranted) {
        QuickActionsWidget.update(getApplicationContext());
    }

    private void loadSettings() {
        settings = QuickActionsStore.load(getApplicationContext());

        if (settings == null) {
            settings = new QuickActionsStore.QuickActionSettings();

            settings.editButton = true;
            settings.show = true;
            settings.dismiss = false;
            settings.expand = false;
            // At a millisecond time of 12345, the id is "QuickActions__12345": the prefix's own
            // underscore plus the one in the format give two underscores.
            settings.id = String.format(Locale.US, "%s_%d", "QuickActions_", System.currentTimeMillis());


            settings.layout = buildDefaultLayout();
        }

        // setChecked fires a listener only when the state changes. Those listeners write the same
        // value back and redraw, and the explicit refreshPreview below covers the case where no
        // box changed.
        showCheck.setChecked(settings.show);
        editButtonCheck.setChecked(settings.editButton);
        dismissCheck.setChecked(settings.dismiss);
        expandCheck.setChecked(settings.expand);

        refreshPreview();
    }

    private void refreshPreview() {

        // The locked edit button is checked in onCreate, before loadSettings has run.
        if (settings == null)
            return;

        FrameLayout frame = findViewById(R.id.notification_frame);
        frame.removeAllViews();

        QuickActionsViews views = new QuickActionsViews(getApplicationContext(), settings);
        // From API 24 the preview uses the expanded views, which hide the edit button. Older
        // versions use compact views with errorFix, which show the edit button without attaching
        // its click intent.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // apply inflates the RemoteViews into a real view for the frame, with no parent.
            frame.addView(views.buildExpandedViews().apply(getApplicationContext(), null));
        } else {
            frame.addView(views.buildCompactViews(true).apply(getApplicationContext(), null));
        }
    }

    private void saveSettings() {

        // Takes the current box states as the final values before persisting.
        settings.show = showCheck.isChecked();
        settings.editButton = editButtonCheck.isChecked();
        settings.dismiss = dismissCheck.isChecked();
        settings.expand = expandCheck.isChecked();

        QuickActionsStore.save(getApplicationContext(), settings);
        QuickActionsWidget.update(getApplicationContext());
        WearHandheldService.sendUpdate(getApplicationContext());
        // The screen closes only after the store, the widget and the wear service have been
        // updated.
        finish();
    }
    
    private void maybeRequestPermission() {
        // This is only called from onCreate on API 33 and above, so this outer check always passes
        // there. The dialog appears only when POST_NOTIFICATIONS is not granted and Prefs reports
        // no earlier prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                if (!Prefs.isPromptNotifications(this)) {


                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(R.string.Notifications)
                            .setMessage(R.string.allow_notification_permission_for_remote_quickactions)
                            .setPositiveButton(R.string.Yes, this::requestNotificationPermission)
                            .show();
                }
            }
        }
    }

    /**
     * Set by onActivityResult, which Android calls before onResume when returning from the editor.
     * onResume reads it and then clears it.
     */
    private boolean resultPending;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        resultPending = true;

        // On cancel the layout is left unchanged and only the preview is redrawn.
        if( resultCode == RESULT_OK) {

            byte[] m = data.getByteArrayExtra("control");
            Control control = (Control) BinaryDecoder.decode(m, Control.class);
            if( settings != null && settings.layout != null) {
                settings.layout.Default = control;
            }
        }
        refreshPreview();
    }

    /**
     * Back always asks first: Yes closes without saving and No keeps the screen open. The toolbar
     * home item closes without asking.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.unsaved_changes_lose);

        alertDialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void onBackendAttached(RemoteSession session) {

    }

    @Override
    public void onBackendDetached(RemoteSession session) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_quickactions_config);

        ActivityTheme.applyDecor(this);

        showCheck = findViewById(R.id.show_check);
        showCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( settings != null )
                    settings.show = b;
                refreshPreview();
            }
        });

        editButtonCheck = findViewById(R.id.edit_button_check);
        editButtonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( settings != null)
                    settings.editButton = b;
                refreshPreview();
            }
        });

        // From API 24 the preview hides the edit button, so this box is locked checked with an
        // explanatory label. Its listener runs here while settings is still null.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            editButtonCheck.setEnabled(false);
            editButtonCheck.setChecked(true);
            editButtonCheck.setText("Maximize the notification to show Edit button");
        }

        dismissCheck = findViewById(R.id.dismiss_check);
        dismissCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( settings != null )
                    settings.dismiss = b;
                refreshPreview();
            }
        });

        expandCheck = findViewById(R.id.expand_check);
        expandCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( settings != null )
                    settings.expand = b;
                refreshPreview();
            }
        });

        connection = new BackendConnection(this);

        findViewById(R.id.page_edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor();
            }
        });

        ActivityTheme.applyPostCreate(this);

        // Starts false so that the first onResume loads settings.
        resultPending = false;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            maybeRequestPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.ov_tabpager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.save_button:
                saveSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with connection.bind in onResume, so the backend is bound only while the screen is
        // in the foreground.
        connection.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.track(this, AnalyticsEvent.QUICKACTIONS);
        connection.bind(this);

        // Skipped right after the editor returns, so the edited layout survives. Otherwise the
        // stored settings are reloaded each time the screen resumes, which replaces unsaved box
        // changes.
        if( !resultPending) {
            loadSettings();
        }
        resultPending = false;

        // Settings are loaded before the license check. An unlicensed user is sent to the
        // subscription screen and this screen closes.
        if (!Features.isLicensed(this)) {
            DialogHelper.startSubscriptionActivity(this);
            finish();
        }
    }
}
