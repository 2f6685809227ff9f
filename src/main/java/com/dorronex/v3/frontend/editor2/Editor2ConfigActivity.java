/*
 * Hosts the editor for one control that arrives as serialized bytes. onCreate decodes the control,
 * places it as the only child of a panel in a new Layout, draws a preview, and passes the view and
 * colour lists to the editor class that matches the control's Type. The public setup and bind
 * methods attach listeners that write straight into the shared control field and then redraw
 * through rebuildPreview. Action rows go out to the URI wizard activity with request code 1 and
 * come back through onActivityResult. Saving serializes the control into the result intent;
 * cancelling finishes without setting a result.
 */
package com.dorronex.v3.frontend.editor2;

import features.Features;

import app.ui.BuilderHost;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import app.util.IconEntry;
import app.util.IconUtils;
import app.util.ThemeEntry;
import app.util.AppUtil;

import app.utils.DialogHelper;

import serialization.BinaryDecoder;
import serialization.BinarySerializer;

import actions.ControlBinding;

import theme.ActivityTheme;

import styles.DarkStyle;
import styles.DefaultStyle;
import styles.LightStyle;
import styles.StyleHelper;

import editors.ButtonEditor;
import editors.ListEditor;
import editors.PanelEditor;
import editors.ScrollEditor;

import adapters.ColorAdapter;
import adapters.IconAdapter;

import dialogs.IconPickerDialog;

import watchers.ColorTextWatcher;
import watchers.IdTextWatcher;
import watchers.WeightTextWatcher;

import theming.ThemeSettings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.ControlList;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Theme;
import com.dorronex.v3.R;

import java.util.ArrayList;

public class Editor2ConfigActivity extends AppCompatActivity implements BuilderHost {
    /**
     * Intent extra key for the view type. Not to be confused with
     * {@link Control}'s type.
     */
    public static String EXTRA_TYPE = "type";

    /**
     * Lists filled side by side from AppUtil.themeColors in onCreate, so index i of a values list
     * and index i of its labels list describe the same theme entry; the values lists feed the
     * colour spinners.
     */
    ArrayList<String> darkValues, darkLabels, lightValues, lightLabels;

    /**
     * Icon entries in IconUtils.ICONS order; showIconPicker builds its adapter from this list, so
     * a picked position maps straight back to an entry here.
     */
    ArrayList<IconEntry> iconItems;
    ArrayList<String> iconLabels;

    /**
     * Holds the item last picked in any colour spinner. Every selection overwrites it, and it is
     * then compared with "custom" and "default".
     */
    protected String selectedColor = "#7ab252";
    protected IconEntry selectedItem;
    /**
     * Kept across selections so that a repeated choice of the custom weight entry removes the
     * previous watcher before adding a new one, leaving a single watcher on the input.
     */
    private WeightTextWatcher weightWatcher;
    /**
     * View type read from EXTRA_TYPE, 0 when the extra is missing; it is compared with style ids
     * to pick the style helper and the preview build method.
     */
    int type;
    /**
     * Filled from intent extras in onCreate and passed unchanged to every preview rebuild.
     */
    TabColors stateColors;
    StyleHelper styleHelper;
    /**
     * Owns the wrapping panel whose only child is the same object as the control field, so any
     * edit made through control appears in the next rebuilt preview.
     */
    Layout layout;
    Control control;

    /**
     * Replaces the DefaultStyle set in onCreate only when type equals the dark or light style id,
     * and the dark case also tints the container background. Any other type keeps DefaultStyle. It
     * must run after setContentView because it looks up the container view.
     */
    private void selectHelper(int type){
        if(type == new DarkStyle().getStyleId()){
            styleHelper = new DarkStyle();
            LinearLayout root = (LinearLayout) findViewById(R.id.editor2_container);
            root.setBackgroundColor(Color.parseColor("#cc000000"));
        } else if (type == new LightStyle().getStyleId()) {
            styleHelper = new LightStyle();
        }
    }

    /** Bind onclick to "clear" button for given binding */
    private void bindClearButton(final ControlBinding binding)
    {
        // binding.flags is the clear button's view id. A click removes the handler of binding.kind
        // from control, then hides that button and the binding.column view.
        findViewById(binding.flags).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ControlBinding.clearHandler(control, binding.kind);
                findViewById(binding.flags).setVisibility(View.GONE);
                findViewById(binding.column).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.editor2_config_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.editor2_config_save:
                // Save new state of control
                saveAndReturn();
                break;

            case R.id.editor2_cancel:
                // Cancel editing - Discard pending changes.
                cancelEditing();
                break;
        }
        // Returns true for every item, including ids not handled above, so the selection is always
        // reported as consumed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Called ahead of super.onCreate, while applyDecor waits until the content view has been
        // set.
        ActivityTheme.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor2_config);
        ActivityTheme.applyDecor(this);

        // The edited control sits inside a Type 20 panel with a fresh child list, so the layout's
        // Default root holds exactly one child: the control.
        layout = new Layout();
        Control panel = new Control();
        panel.Type = (byte) 20;
        panel.Children = new ControlList();

        Intent intent = getIntent();

        // Get the control
        byte[] controlData = intent.getByteArrayExtra("control");

        // Get View type
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        // DefaultStyle is set first so styleHelper is never null when selectHelper matches neither
        // style id.
        styleHelper = new DefaultStyle();
        selectHelper(type);

        // Deserialize to control object
        Control control = (Control) BinaryDecoder.decode(controlData, Control.class);

        // The local variable shadows the field and is copied into it here. Every listener reads
        // the field, so this must happen before the editor calls below attach any listener.
        this.control = control;
        panel.Children.add(control);
        layout.Default = panel;

        // Each of the four ints is 0 when its extra is missing. The keys differ from the fields
        // they fill: normal sets darkColor, active sets lightColor, focus sets textColor and color
        // sets dividerColor.
        TabColors stateColor = new TabColors();
        stateColor.darkColor = intent.getIntExtra("normal",0);
        stateColor.lightColor = intent.getIntExtra("active",0);
        stateColor.textColor = intent.getIntExtra("focus", 0);
        stateColor.dividerColor = intent.getIntExtra("color", 0);
        stateColors = stateColor;

        // Display the control
        rebuildPreview(layout, stateColors);

        // Populate values for color spinners
        darkValues = new ArrayList<String>();
        darkLabels = new ArrayList<String>();
        lightValues = new ArrayList<String>();
        lightLabels = new ArrayList<String>();

        // Populate values for the icon picker
        iconItems = new ArrayList<IconEntry>();
        iconLabels = new ArrayList<String>();

        // A single pass fills both the dark and light lists, so both stay index-aligned with
        // AppUtil.themeColors and with their own label lists.
        for (ThemeEntry theme : AppUtil.themeColors)
        {
            darkValues.add(theme.dark);
            darkLabels.add(getString(R.string.editor2_dark_prefix) + " " + theme.name);

            lightValues.add(theme.light);
            lightLabels.add(getString(R.string.editor2_light_prefix) + " " + theme.name);
        }

        // Populate values for the icon picker
        for (IconEntry icon : IconUtils.ICONS)
        {
            iconItems.add(icon);
            iconLabels.add(getString(R.string.editor2_light_prefix) + " " + icon.name);
        }

        // Show the extra row when the style supports it
        if (styleHelper.hasExtras())
            findViewById(R.id.editor2_extras).setVisibility(View.VISIBLE);

        // Setup and populate the editor UI matching the control's type
        if (control.Type == 3) {
            // Only Types 3, 4, 21 and 20 open an editor. Any other Type leaves just the preview,
            // plus the extras row when the style has one.
            ButtonEditor.show(this, getWindow().getDecorView().getRootView(), control, lightValues, darkValues, styleHelper);
        }
        else if (control.Type == 4) {
            ListEditor.show(this, getWindow().getDecorView().getRootView(), control, lightValues, darkValues, styleHelper);
        }
        else if (control.Type == 21) {
            ScrollEditor.show(this, getWindow().getDecorView().getRootView(), control, lightValues, darkValues, styleHelper);
        }
        else if (control.Type == 20) {
            PanelEditor.show(this, getWindow().getDecorView().getRootView(), control, lightValues, darkValues, styleHelper);
        }
    }

    /**
     * Called from ThemeEditClickListener with the inflated dialog view; for types other than 3, 4,
     * 20 and 21 it returns before touching any row. Each row gets the light or dark colour list
     * and the current colour from control.Light or control.Dark, or null when that theme is
     * missing. Handler kinds come in light and dark pairs: light=true uses kinds 3, 5 and 9 with
     * theme byte 0, and light=false uses 4, 6 and 10 with theme byte 1.
     */
    final void populateSpinners(View view, Byte type, boolean light)
    {
        byte typeValue = type;
        if (typeValue != 3 && typeValue != 4 && typeValue != 20 && typeValue != 21)
        {
            return;
        }

        // Colors of the theme being edited
        Theme theme = light ? control.Light : control.Dark;

        // Type 4 sets up the normal color row an extra time
        if (typeValue == 4)
        {
            view.findViewById(R.id.colors_normal_row).setVisibility(View.VISIBLE);
            setupColorSpinner(view,
                    R.id.colors_normal_spinner,
                    R.id.colors_normal_custom,
                    R.id.colors_normal_input,
                    light ? (byte) 3 : (byte) 4,
                    light ? lightValues : darkValues,
                    theme != null ? theme.Normal : null,
                    light ? (byte) 0 : (byte) 1);
        }

        // Setup and populate normal color row
        view.findViewById(R.id.colors_normal_row).setVisibility(View.VISIBLE);
        setupColorSpinner(view,
                R.id.colors_normal_spinner,
                R.id.colors_normal_custom,
                R.id.colors_normal_input,
                light ? (byte) 3 : (byte) 4,
                light ? lightValues : darkValues,
                theme != null ? theme.Normal : null,
                light ? (byte) 0 : (byte) 1);

        // Setup and populate active color row
        view.findViewById(R.id.colors_active_row).setVisibility(View.VISIBLE);
        setupColorSpinner(view,
                R.id.colors_active_spinner,
                R.id.colors_active_custom,
                R.id.colors_active_input,
                light ? (byte) 5 : (byte) 6,
                light ? lightValues : darkValues,
                theme != null ? theme.Focus : null,
                light ? (byte) 0 : (byte) 1);

        // Setup and populate color row
        view.findViewById(R.id.colors_color_row).setVisibility(View.VISIBLE);
        setupColorSpinner(view,
                R.id.colors_color_spinner,
                R.id.colors_color_custom,
                R.id.colors_color_input,
                light ? (byte) 9 : (byte) 10,
                light ? lightValues : darkValues,
                theme != null ? theme.Color : null,
                light ? (byte) 0 : (byte) 1);

        // Type 3 has no further row
        if (typeValue != 3)
        {
            // Reached for types 4, 20 and 21 only, because type 3 is excluded here and every other
            // type returned at the top.
            view.findViewById(R.id.colors_extra_row).setVisibility(View.VISIBLE);
            setupColorSpinner(view,
                    R.id.colors_extra_spinner,
                    R.id.colors_extra_custom,
                    R.id.colors_extra_input,
                    light ? (byte) 9 : (byte) 10,
                    light ? lightValues : darkValues,
                    theme != null ? theme.Color : null,
                    light ? (byte) 0 : (byte) 1);
        }
    }


    /**
     * Display friendly name of action in the given text box.
     */
    private void showActionName(Action action, int actionName, int actionContainer)
    {
        // Does nothing when there is no action or no name, so it never hides a container that is
        // already shown.
        if (action != null && action.Name != null)
        {
            // Display the text box
            findViewById(actionContainer).setVisibility(View.VISIBLE);

            // Display the name in the text box
            ((TextView) findViewById(actionName)).setText(action.Name);
        }
    }

    @Override
    public void applyControlColors(Control control, TabColors colors) {

    }

    /**
     * Display the current state of the control.
     */
    private void rebuildPreview(Layout layout, TabColors colors)
    {
        // The container is shown on every rebuild, including the first one from onCreate.
        findViewById(R.id.editor2_container).setVisibility(View.VISIBLE);

        // A new view is built from the whole layout on each call rather than the old one being
        // updated; every listener in this class calls this after it changes control.
        LayoutBuilder builder = new LayoutBuilder(this, "");
        View preview = null;

        // The dark style id switches to buildLayoutWithPalette, and every other type uses
        // buildLayoutWithColors; both receive the same TabColors.
        if(type != new DarkStyle().getStyleId())
            preview = builder.buildLayoutWithColors(layout, colors);
        else
            preview = builder.buildLayoutWithPalette(layout, colors);

        ((LinearLayout) findViewById(R.id.editor2_container)).removeAllViews();

        // The old preview has already been removed, so a null build leaves the container empty.
        if (preview != null)
        {
            // Display the preview
            ((LinearLayout) findViewById(R.id.editor2_container)).addView(preview);
        }
    }

    /**
     * Let the user pick an icon for the control.
     */
    public void showIconPicker(final int resetButton)
    {
        // resetButton is the view id revealed once an icon is chosen. Picking an item stores its
        // code in control.Icon, closes the dialog and redraws; cancelling only dismisses, so
        // control.Icon keeps its value.
        final IconAdapter adapter = new IconAdapter(this, R.layout.item_editor2_icon, R.id.editor2_icon_name, iconItems);
        final IconPickerDialog dialog = new IconPickerDialog(this);

        dialog.bindAdapter(adapter, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedItem = adapter.getItem(position);
                control.Icon = selectedItem.code;
                dialog.dismiss();
                rebuildPreview(layout, stateColors);
                findViewById(resetButton).setVisibility(View.VISIBLE);
            }
        });

        dialog.setTitle(R.string.editor2_icon_title);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Save and return to the caller activity.
     */
    protected void saveAndReturn()
    {
        // The whole edited control is serialized again under the same "control" key that onCreate
        // read, so the caller gets back every change made here in one value.
        Intent intent = new Intent();
        intent.putExtra("control", BinarySerializer.toBytes(control));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Discard changes and return to the caller.
     */
    protected void cancelEditing()
    {
        // No result is set, so the caller receives RESULT_CANCELED. The bytes it sent were decoded
        // into a separate object here, so its own copy is unchanged.
        finish();
    }

    @Override
    public void runAction(String message, Action action, boolean isSound)
    {
    }

    @Override
    public Activity getContext()
    {
        return this;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The check runs on every resume, not only at creation. When it fails, the subscription
        // screen starts and this editor closes without a result.
        if (!Features.isEnabled(this)) {
            DialogHelper.startSubscriptionActivity(this);
            this.finish();
        }

    }

    /**
     * Setup and populate button for each given control binding.
     */
    public void bindActionRow(final ControlBinding binding)
    {
        // Shows the row. When an action is already bound, it also shows the clear button
        // (binding.flags), binding.column and the action URI in binding.span. It then wires the
        // wizard button, whose view id is binding.index, and the clear button.
        findViewById(binding.row).setVisibility(View.VISIBLE);

        if (binding.action != null)
        {
            findViewById(binding.flags).setVisibility(View.VISIBLE);
            findViewById(binding.column).setVisibility(View.VISIBLE);

            // Display the name in the text box
            ((TextView) findViewById(binding.span)).setText(binding.action.URI);
        }

        Button wizardButton = (Button) findViewById(binding.index);
        bindWizardButton(wizardButton, binding);
        bindClearButton(binding);
    }

    /** Bind onclick event to wizard button */
    private void bindWizardButton(final Button button, final ControlBinding binding)
    {
        // Runs after bindActionRow has written the URI, so a non-null action Name replaces that
        // text in binding.span.
        showActionName(binding.action, binding.span, binding.column);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The binding is flattened to an int array so it can travel in the intent and be
                // rebuilt in onActivityResult; the current handler's URI is sent along as "uri".
                Intent activity = new Intent(getApplicationContext(),
                        Editor2URIWizardActivity.class);
                activity.putExtra("actiondesc", binding.toArray());
                activity.putExtra("uri", ControlBinding.getHandler(control, binding.kind).URI);
                // Request code 1 matches the only code that onActivityResult handles.
                startActivityForResult(activity, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or empty results change nothing. The binding is rebuilt from the "actiondesc"
        // array in the result with a null action, and only its kind and view ids are used below.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            if (requestCode == 1)
            {
                // Extract the URI string from the intent
                String result = data.getStringExtra("uri");

                // Extract the ControlBinding object and initialize with what the
                // activity passed
                ControlBinding binding = new ControlBinding(data.getIntArrayExtra("actiondesc"),
                        null);

                // Create an action object for the URI to display:
                Action action = new Action(result);

                // Add a new ControlHandler to the control handlers collection
                ControlBinding.setHandler(control, binding.kind, action);

                // Now that is set - find and show the "Clear" button:
                findViewById(binding.flags).setVisibility(View.VISIBLE);
                findViewById(binding.column).setVisibility(View.VISIBLE);
                findViewById(binding.span).setVisibility(View.VISIBLE);

                // Display the action as a friendly string on the label:
                ((TextView) findViewById(binding.span)).setText(result);
            }
        }
    }

    /**
     * row is the EditText's view id, and isCustomControlId chooses whether the box shows and edits
     * control.ID or control.Text. The stored value is set before the watcher is attached, so the
     * watcher never sees that first setText.
     */
    public void bindTextField(final int row, final boolean isCustomControlId)
    {
        // Get hold of the text box for the control's ID or text
        final EditText hotspotCustomIdInput = ((EditText) findViewById(row));

        // If the row is regarding the control's ID
        if (isCustomControlId)
        {
            // Get the user's input
            String customId = control.ID;

            // If the user input is available
            if (customId != null)
            {
                // Display it
                hotspotCustomIdInput.setText(customId);
            }
        }
        // Otherwise the row is regarding the control's text
        else
        {
            // Get the user's input
            String text = control.Text;

            // If user's input is present
            if (text != null)
            {
                // Display it
                hotspotCustomIdInput.setText(text);
            }
        }

        // Bind watcher
        hotspotCustomIdInput.addTextChangedListener(new IdTextWatcher(hotspotCustomIdInput,
                control, this, isCustomControlId));
    }
    

    
    /**
     * Spinner positions 0, 1 and 2 map to Gravity CENTER, LEFT and RIGHT, stored as bytes; these
     * constants are small enough to fit. The starting selection is set after the listener and only
     * for LEFT or RIGHT, so any other value, including null, leaves position 0.
     */
    public void setupTextAlignSpinner()
    {
        Spinner textAlign = (Spinner) findViewById(R.id.editor2_text_align);
        textAlign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        control.TextAlign = (byte) Gravity.CENTER;
                        break;

                    case 1:
                        control.TextAlign = (byte) Gravity.LEFT;
                        break;

                    case 2:
                        control.TextAlign = (byte) Gravity.RIGHT;
                        break;
                }

                // Display the new control state
                rebuildPreview(layout, stateColors);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        if (control.TextAlign != null && control.TextAlign == Gravity.LEFT)
        {
            ((Spinner) findViewById(R.id.editor2_text_align)).setSelection(1);
        }
        else if (control.TextAlign != null && control.TextAlign == Gravity.RIGHT)
        {
            ((Spinner) findViewById(R.id.editor2_text_align)).setSelection(2);
        }
    }


    /**
     * editButton opens the colour dialog through ThemeEditClickListener, whose OK handler reveals
     * removeButton again. removeButton is shown at once only if this row's theme already exists.
     * Clicking it sets that theme to null, redraws and hides the button.
     */
    public void setupThemeOverrideRow(int editButton, final int removeButton,
                                      final boolean isLightTheme)
    {
        findViewById(editButton).setOnClickListener(
                new ThemeEditClickListener(this, isLightTheme, removeButton));

        if ((control.Light != null && isLightTheme) || (control.Dark != null && !isLightTheme))
        {
            findViewById(removeButton).setVisibility(View.VISIBLE);
        }

        findViewById(removeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isLightTheme)
                {
                    control.Light = null;
                }
                else
                {
                    control.Dark = null;
                }

                refreshPreview();
                findViewById(removeButton).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Display new control state
     */
    public void refreshPreview()
    {
        rebuildPreview(layout, stateColors);
    }

    /**
     * Positions 0, 1 and 2 map to View.VISIBLE, INVISIBLE and GONE, stored as bytes. Only
     * INVISIBLE or GONE move the starting selection; any other value, including null, leaves
     * position 0.
     */
    public void setupVisibilitySpinner()
    {
        Spinner visibility = (Spinner) findViewById(R.id.editor2_visibility);

        visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {

                switch (position)
                {
                    case 0:
                        control.Visibility = (byte) View.VISIBLE;
                        break;

                    case 1:
                        control.Visibility = (byte) View.INVISIBLE;
                        break;

                    case 2:
                        control.Visibility = (byte) View.GONE;
                        break;
                }

                // Display the new control state
                rebuildPreview(layout, stateColors);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        if (control.Visibility != null && control.Visibility == View.INVISIBLE)
        {
            ((Spinner) findViewById(R.id.editor2_visibility)).setSelection(1);
        }
        else if (control.Visibility != null && control.Visibility == View.GONE)
        {
            ((Spinner) findViewById(R.id.editor2_visibility)).setSelection(2);
        }
    }

    /**
     * Position 0 clears Weight, 1 sets it to 0 and 2 reveals the custom input. The starting
     * selection follows the stored Weight: 0 gives position 1, any other non-null value gives
     * position 2, and null keeps position 0.
     */
    public void setupWeightSpinner()
    {
        // Setup weight spinner
        Spinner weight = (Spinner) findViewById(R.id.editor2_weight);
        weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // The custom row is hidden on every pick, so moving away from position 2 hides it
                // again; only case 2 shows it back.
                View weightCustom = findViewById(R.id.editor2_weight_custom);
                weightCustom.setVisibility(View.GONE);

                switch (position)
                {
                    case 0:
                        control.Weight = null;
                        break;

                    case 1:
                        control.Weight = 0;
                        break;

                    case 2:
                        findViewById(R.id.editor2_weight_custom).setVisibility(View.VISIBLE);
                        EditText input = ((EditText) findViewById(R.id.editor2_weight_input));
                        // The old watcher is removed before setText, so filling the box with the
                        // stored weight does not trigger it, and repeated picks of position 2 do
                        // not stack watchers.
                        if (weightWatcher != null)
                        {
                            input.removeTextChangedListener(weightWatcher);
                        }

                        // If we already have a custom weight set
                        if (control.Weight != null)
                        {
                            // Display it
                            input.setText(control.Weight.toString());
                        }

                        // Bind the edit watcher
                        weightWatcher = new WeightTextWatcher(input, control, Editor2ConfigActivity.this);
                        input.addTextChangedListener(weightWatcher);
                        break;
                }

                // Display the new control state
                rebuildPreview(layout, stateColors);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        // Set currently selected weight if there is one
        if (control.Weight != null && control.Weight == 0)
        {
            ((Spinner) findViewById(R.id.editor2_weight)).setSelection(1);
        }
        else if (control.Weight != null && control.Weight != 0)
        {
            ((Spinner) findViewById(R.id.editor2_weight)).setSelection(2);
        }
    }

    /**
     * Load color information from handler and mark its spinner selection.
     */
    public void setupColorSpinner(final View rootView, final int spinner,
                                   final int customRow, final int customText,
                                   final byte handlerKind, ArrayList<String> colorsList, final String handlerColor,
                                   final byte theme)
    {
        // Each call builds its own ColorAdapter over colorsList with handlerColor marked.
        // handlerKind decides which colour ThemeSettings.applyColor or ColorTextWatcher writes,
        // and theme 0 or 1 decides whether control.Light or control.Dark is created when missing.
        // handlerColor is the value at setup time; later picks do not refresh it.
        final Spinner colorSpinner = ((Spinner) rootView.findViewById(spinner));

        final SpinnerAdapter adapter = new ColorAdapter(this,
                R.layout.item_editor2_color, R.id.editor2_color_swatch,
                R.id.editor2_color_name, colorsList, handlerColor);

        colorSpinner.setAdapter(adapter);
        // Start on the current colour, so the selection the spinner reports first keeps it.
        colorSpinner.setSelection(((ColorAdapter) adapter).getPosition(handlerColor));

        // When the user selects a spinner's item
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Each spinner's listener keeps its own watcher, so choosing custom again replaces the
            // watcher instead of adding another.
            private ColorTextWatcher colorWatcher;

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                selectedColor = (String) adapter.getItem(position);

                // The items "custom" and "default" are matched ignoring case; any other item is
                // treated as a colour value.
                if (selectedColor.equalsIgnoreCase("custom"))
                {
                    // Display custom text box
                    rootView.findViewById(customRow).setVisibility(View.VISIBLE);
                    EditText customColor = (EditText) rootView.findViewById(customText);
                    if (colorWatcher != null)
                    {
                        customColor.removeTextChangedListener(colorWatcher);
                    }
                    // The old watcher is already detached, so refilling the box with the
                    // setup-time colour does not write to control.
                    customColor.setText(handlerColor);

                    // Bind the watcher
                    colorWatcher = new ColorTextWatcher(customColor, handlerKind, control,
                            Editor2ConfigActivity.this);
                    customColor.addTextChangedListener(colorWatcher);
                }
                else
                {
                    // "default" clears the color
                    String color = !selectedColor.equalsIgnoreCase("default") ? selectedColor : null;

                    // Create the edited theme if it is missing
                    if (control.Light == null && theme == 0)
                    {
                        // Only the theme this spinner edits is created. For example, theme 0 with
                        // control.Light null creates Light, while an existing theme is kept with
                        // its other colours.
                        control.Light = new Theme();
                    }
                    else if (control.Dark == null && theme == 1)
                    {
                        control.Dark = new Theme();
                    }

                    // Set new handler color
                    ThemeSettings.applyColor(handlerKind, control, color);

                    // Hide custom text box
                    rootView.findViewById(customRow).setVisibility(View.GONE);
                }

                // Display the new control state
                rebuildPreview(layout, stateColors);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
    }
}
