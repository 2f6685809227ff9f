/*
 * Builds a configuration screen where the user arranges a home-screen widget as rows of buttons,
 * each with a color, icon, optional text and a URI. The grid is rebuilt in onItemSelected whenever
 * the spinner changes: it is loaded from a saved "UrWidget_<id>.widget" XML file or filled by the
 * subclass through populateEmpty. The two text fields write straight into the currently selected
 * button, so the button views themselves hold the layout's state. saveWidget reads the rows back
 * into XML, writes the file under the widget id, sets the activity result and asks
 * BaseWidgetProvider to redraw the widget.
 */
package com.Calsanex.Remote2.Widget.Config;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Calsanex.Remote2.Activities.ActivityHelper;
import com.Calsanex.Remote2.Activities.ShareUriActivity;
import com.Calsanex.Remote2.DrawableRes;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.MenuIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Common.Dimens;
import com.Calsanex.Remote2.Connection.ConnectionHelper;
import com.Calsanex.Remote2.Tracking.Analytics;
import com.Calsanex.Remote2.Utils.ActionHelper;
import com.Calsanex.Remote2.Utils.AppUtils;
import com.Calsanex.Remote2.Utils.IntEntry;
import com.Calsanex.Remote2.Utils.ListItem;
import com.Calsanex.Remote2.Utils.SoundHelper;
import com.Calsanex.Remote2.Utils.UriEntry;
import com.Calsanex.Remote2.Widget.Controls.ColorAdapter;
import com.Calsanex.Remote2.Widget.Controls.DialogBuilder;
import com.Calsanex.Remote2.Widget.Controls.UriAdapter;
import com.Calsanex.Remote2.Widget.Controls.WidgetButton;
import com.Calsanex.Remote2.Widget.Providers.BaseWidgetProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract base activity; subclasses supply only populateEmpty, and a WidgetConfigEdit instance
 * switches the screen into edit mode.
 */
public abstract class WidgetConfig extends Activity implements OnClickListener, OnItemSelectedListener, OnLongClickListener {
	/**
	 * Content rows in display order; saveWidget walks only these, so the header row, which is
	 * never added here, is never saved.
	 */
	private ArrayList<LinearLayout> rows;
	private int widgetId;
	private AppWidgetManager appWidgetManager;
	private LinearLayout rowContainer;
	/**
	 * Only the user's content buttons (type 0), in creation order; the header and per-row add
	 * buttons are not in this list, so selectButton never dims them.
	 */
	private ArrayList<WidgetButton> buttons;

	private Spinner widgetSpinner;

	TextView uriField;

	/**
	 * Button edited by the two text fields; null means no target, and a color picked then becomes
	 * the default for new buttons.
	 */
	WidgetButton selectedButton;

	EditText textField;

	/**
	 * Parallel lists: index i of the values matches index i of the labels, two entries per
	 * UriEntry (primary, then secondary).
	 */
	ArrayList<String> uriValues, uriLabels;
	/**
	 * Filled the same way from SoundHelper.intEntries; showColorDialog offers these values as its
	 * color choices.
	 */
	ArrayList<Integer> intValues;
	ArrayList<String> intLabels;

	private CheckBox editableCheckBox;

	/**
	 * True only for a WidgetConfigEdit instance; it removes the "new widget" spinner entry and
	 * makes saving report RESULT_CANCELED.
	 */
	private boolean editMode;

	private ArrayList<ListItem> spinnerItems;

	/**
	 * Id the activity was launched for, kept so that choosing "new widget" again after loading a
	 * file restores it.
	 */
	private int originalWidgetId;

	private final int padding = 8;

	/**
	 * Color of newly added buttons; showColorDialog replaces it when no button is selected.
	 */
	String defaultColor = "#7ab252";

	int defaultIcon = DrawableRes.default_button_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);
		Analytics.start(this);
		setContentView(LayoutIds.widget_config);
        ActivityHelper.afterContentView(this);
		
		this.appWidgetManager = AppWidgetManager.getInstance(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Without extras widgetId stays 0, so the file name and the result would both use id 0.
		if (extras != null) {
			this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			originalWidgetId = widgetId;
		}

		if (this instanceof WidgetConfigEdit) {
			editMode = true;
		} else {
			editMode = false;
		}

		rowContainer = (LinearLayout) findViewById(IdRes.widget_rows);

		uriField = (EditText) findViewById(IdRes.uri_text);

		buttons = new ArrayList<WidgetButton>();
		rows = new ArrayList<LinearLayout>();

		textField = (EditText) findViewById(IdRes.button_text);
		editableCheckBox = (CheckBox) findViewById(IdRes.editable_check);

		uriValues = new ArrayList<String>();
		uriLabels = new ArrayList<String>();

		// Each entry yields two list items, so N entries give 2N URIs; showUriDialog indexes
		// uriValues directly by the dialog position.
		for (UriEntry uriEntry : SoundHelper.uriEntries) {
			uriValues.add(uriEntry.primaryUri);
			uriLabels.add(getString(StringIds.label_primary) + " " + uriEntry.label);
			uriValues.add(uriEntry.secondaryUri);
			uriLabels.add(getString(StringIds.label_secondary) + " " + uriEntry.label);
		}

		intValues = new ArrayList<Integer>();
		intLabels = new ArrayList<String>();

		for (IntEntry intEntry : SoundHelper.intEntries) {
			intValues.add(intEntry.primaryValue);
			intLabels.add(getString(StringIds.label_primary) + " " + intEntry.label);
			intValues.add(intEntry.secondaryValue);
			intLabels.add(getString(StringIds.label_secondary) + " " + intEntry.label);
		}

		// Both watchers copy every edit into the selected button at once; nothing else writes the
		// field values back before saving.
		uriField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (selectedButton != null) {
					selectedButton.setUri(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		textField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (selectedButton != null) {
					selectedButton.setButtonText(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(IdRes.color_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showColorDialog();
			}
		});

		findViewById(IdRes.uri_list_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showUriDialog();
			}
		});

		findViewById(IdRes.uri_pick_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchUriPicker();
			}
		});

		findViewById(IdRes.save_button).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				saveWidget();
			}
		});

		// Without an options menu the same save and cancel actions are reached through an
		// on-screen button bar.
		if (!AppUtils.usesOptionsMenu()) {
			findViewById(IdRes.button_bar).setVisibility(View.VISIBLE);

			findViewById(IdRes.save_button).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					saveWidget();
				}
			});
			findViewById(IdRes.cancel_button).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					cancelWidget();
				}
			});
		}

		BaseWidgetProvider.removeStaleWidgetFiles(this);

		spinnerItems = new ArrayList<ListItem>();

		// In create mode position 0 is the "new widget" entry with a null value; onItemSelected
		// relies on that position to skip parsing.
		if (!editMode) {
			ListItem newItem = new ListItem(getString(StringIds.new_widget), null);
			spinnerItems.add(newItem);
		}

		int existingWidgetIndex = 0;

		File dir = getDir("UrWidgets", MODE_PRIVATE);
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith("UrWidget_");
			}
		});
		// Files sort by path string in descending order, so "UrWidget_9" comes before
		// "UrWidget_12" because the comparison is by characters, not numbers.
		Arrays.sort(files, Collections.reverseOrder());

		for (File file : files) {
			String fileName = file.getName().replace("UrWidget_", "").replace(".widget", "");
			String label = "Widget: " + fileName + " (" + new Date(file.lastModified()).toString() + ")";
			// Remembers where the launching widget's own file lands; if none matches, index 0 is
			// used, which is "new widget" in create mode or the first file in edit mode.
			if (fileName.equals(Integer.toString(widgetId))) {
				existingWidgetIndex = spinnerItems.size();
			}
			spinnerItems.add(new ListItem(label, fileName));
		}

		widgetSpinner = (Spinner) findViewById(IdRes.widget_spinner);
		ArrayAdapter<ListItem> arrayAdapter = new ArrayAdapter<ListItem>(this, LayoutIds.spinner_item, spinnerItems);
		widgetSpinner.setAdapter(arrayAdapter);
		// Selecting an item calls onItemSelected, which builds the first grid, so the listener set
		// below must be in place by then.
		widgetSpinner.setSelection(existingWidgetIndex);
		widgetSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen is closed whenever it comes to the front without a connection.
		if (!ConnectionHelper.isConnected(this)) {
			ActionHelper.handleDisconnected(this);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code is not checked; any successful result with a "URI" extra fills the
		// field, and the text watcher passes it on to the selected button.
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String uri = intent.getStringExtra("URI");

				uriField.setText(uri);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Analytics.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		// Returning false shows no menu; onCreate shows the button bar in that case instead.
		if (AppUtils.usesOptionsMenu()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.widget_config, menu);
			result = true;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == IdRes.menu_save) {
			saveWidget();
		} else if (itemId == IdRes.menu_cancel) {
			cancelWidget();
		}

		return true;
	}

	final void showColorDialog() {
		final ColorAdapter colorAdapter = new ColorAdapter(this, LayoutIds.color_item, IdRes.item_text, intValues);
		final DialogBuilder colorDialogBuilder = new DialogBuilder(this);
		colorDialogBuilder.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no button selected, an ARGB int such as 0xFF7AB252 becomes "#ff7ab252",
				// which Color.parseColor accepts as #AARRGGBB in addNewButton.
				int color = (Integer) colorAdapter.getItem(which);
				if (selectedButton == null) {
					defaultColor = "#" + Integer.toHexString(color);
				} else {
					selectedButton.setBackgroundColor(color);
				}

				colorDialogBuilder.dismiss();
			}
		});

		colorDialogBuilder.setTitle(StringIds.title_color);
		colorDialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				colorDialogBuilder.dismiss();
			}
		});

		colorDialogBuilder.show();
	}

	final void showUriDialog() {
		// The URI list is shown only when the feature check passes; otherwise a toast is shown and
		// nothing changes.
		if (!AppUtils.isFeatureEnabled()) {
			Toast.makeText(this, getString(StringIds.feature_unavailable), Toast.LENGTH_LONG).show();
		} else {
			// Set up the dialog
			final UriAdapter uriAdapter = new UriAdapter(this, LayoutIds.uri_item, IdRes.item_text, uriValues);

			final DialogBuilder uriDialogBuilder = new DialogBuilder(this);
			uriDialogBuilder.setAdapter(uriAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Adapter position maps straight into uriValues, so the adapter must be built
					// from that same list.
					String uri = uriValues.get(which);

					uriField.setText(uri);
					uriDialogBuilder.dismiss();
				}
			});

			uriDialogBuilder.setTitle(StringIds.title_uri);
			uriDialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					uriDialogBuilder.dismiss();
				}
			});

			uriDialogBuilder.show();
		}
	}

	final void launchUriPicker() {
		Intent intent = new Intent(getApplicationContext(), ShareUriActivity.class);
		intent.putExtra("Dialog", true);
		// The result comes back through onActivityResult, which places the picked URI in the
		// field.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		rowContainer.removeAllViews();

		buttons.clear();
		rows.clear();

		// Cleared before the fields are reset, so the resets below are not copied into a button
		// from the previous grid.
		selectedButton = null;

		// addNewButton takes its URI from this field, so every button created while building the
		// grid starts with this value until loading overwrites it.
		uriField.setText("ur://remote/media/play pause");
		textField.setText("");
		editableCheckBox.setChecked(true);

		// Any entry other than "new widget" carries a file id in its value; parsing it retargets
		// widgetId, so a later save overwrites that file.
		if (editMode || position != 0) {
			ListItem listItem = (ListItem) widgetSpinner.getSelectedItem();
			widgetId = Integer.parseInt(listItem.value);

			loadWidget(rowContainer);
		} else {
			widgetId = originalWidgetId;
			populateEmpty(rowContainer);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	final void saveWidget() {
		try {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);

			xmlSerializer.startTag("", "widget");
			xmlSerializer.attribute("", "editable", editableCheckBox.isChecked() ? "true" : "false");
			// Rows already removed by onLongClick are not in the list; the null check skips empty
			// slots.
			for (LinearLayout row : rows) {
				if (row != null) {
					xmlSerializer.startTag("", "row");

					for (int j = 0; j < row.getChildCount(); ++j) {
						WidgetButton button = (WidgetButton) row.getChildAt(j);

						int buttonId = button.getType();

						// Only type 0 content buttons are written; the trailing add button (type
						// -2) in each row is skipped. Child elements go out in the order color,
						// icon, uri, text, which loadWidget relies on.
						if (buttonId == 0) {
							xmlSerializer.startTag("", "button");
							xmlSerializer.startTag("", "color");
							xmlSerializer.text("" + button.getColor());
							xmlSerializer.endTag("", "color");

							xmlSerializer.startTag("", "icon");
							xmlSerializer.text("" + button.getIcon());
							xmlSerializer.endTag("", "icon");

							xmlSerializer.startTag("", "uri");
							xmlSerializer.text("" + button.getUri());
							xmlSerializer.endTag("", "uri");

							xmlSerializer.startTag("", "text");
							xmlSerializer.text(button.getButtonText());
							xmlSerializer.endTag("", "text");

							xmlSerializer.endTag("", "button");
						}
					}

					xmlSerializer.endTag("", "row");
				}
			}
			xmlSerializer.endTag("", "widget");
			xmlSerializer.endDocument();

			// The file is named after the current widgetId, which may be a loaded file's id rather
			// than the launching widget's id.
			File file = new File(getDir("UrWidgets", Context.MODE_PRIVATE), "UrWidget_" + widgetId + ".widget");
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(writer.toString().getBytes());
			stream.close();
		} catch (Exception e) {
			// On any failure the activity stays open with no result set and no widget update.
			Toast.makeText(this, "Could not save widget...", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}

		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// RESULT_OK is reported only when a new widget was created from the "new widget" entry;
		// edits and saves over another file report RESULT_CANCELED, still carrying the id.
		if (editMode || widgetSpinner.getSelectedItemPosition() != 0) {
			setResult(RESULT_CANCELED, result);
		} else {
			setResult(RESULT_OK, result);
		}

		finish();

		// The redraw runs after finish(); finish only schedules the close, so this call still runs
		// with the file already written.
		BaseWidgetProvider.updateWidget(this, appWidgetManager, widgetId);
	}

	/**
	 * Nothing is written; the launching widget id is returned with RESULT_CANCELED.
	 */
	final void cancelWidget() {
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_CANCELED, result);
		finish();
	}

	/**
	 * Rebuilds the grid from the saved XML: one addRow per row node with as many new buttons as
	 * that node has children, then fills those buttons in order. Any error ends the load quietly
	 * with whatever grid was built so far.
	 */
	protected void loadWidget(LinearLayout layout) {
		int selectedButtonIndex = 0;
		try {
			File file = new File(getDir("UrWidgets", Context.MODE_PRIVATE), "UrWidget_" + widgetId + ".widget");

			FileInputStream stream = new FileInputStream(file);

			Document document;
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			} finally {
				stream.close();
			}
			document.getDocumentElement().normalize();

			Element remote = (Element) document.getElementsByTagName("widget").item(0);
			NodeList rows = remote.getChildNodes();
			// A file without the attribute loads as editable.
			editableCheckBox.setChecked(true);
			if (remote.hasAttribute("editable")) {
				boolean editable = remote.getAttribute("editable").equalsIgnoreCase("true");
				editableCheckBox.setChecked(editable);
			}

			addHeaderRow(layout);

			for (int i = 0; i < rows.getLength(); i++) {
				Node row = rows.item(i);
				NodeList buttons = row.getChildNodes();

				// addRow appends the row's buttons to this.buttons, and since onItemSelected
				// cleared that list, selectedButtonIndex walks them in the same order as the XML
				// children.
				addRow(layout, buttons.getLength());

				for (int j = 0; j < buttons.getLength(); j++) {
					Node button = buttons.item(j);
					NodeList buttonValues = button.getChildNodes();
					WidgetButton widgetButton = this.buttons.get(selectedButtonIndex++);
					try {
						for (int k = 0; k < buttonValues.getLength(); k++) {
							Node nodeValue = buttonValues.item(k);
							if (nodeValue.getNodeType() == Node.ELEMENT_NODE) {
								Element element = (Element) nodeValue;
								if (element.getTagName().equals("color")) {
									String content = getElementText("color", (Element) button);
									int value = Integer.parseInt(content);
									widgetButton.setBackgroundColor(value);
								} else if (element.getTagName().equals("icon")) {
									String content = getElementText("icon", (Element) button);
									int value = Integer.parseInt(content);

									widgetButton.setIcon(value);
									widgetButton.setShowIcon(true);
								} else if (element.getTagName().equals("text")) {
									String content = getElementText("text", (Element) button);

									if (content != null && content.length() > 0) {
										widgetButton.setButtonText(content);
										widgetButton.setShowIcon(false);
									}
								} else if (element.getTagName().equals("uri")) {
									String uri = getElementText("uri", (Element) button);
									widgetButton.setUri(uri);
								}
							}
						}
					} catch (Exception ex) {
						System.out.print(ex.getMessage());
					}

					// Selecting each button as it loads leaves the last loaded button selected and
					// shown in the URI field.
					selectButton(widgetButton);
				}
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}

	// Inserts the view before the last child, so the trailing control stays at the end
	private void addViewBeforeLast(LinearLayout layout, View view) {
		// Works for both rows and the row container: the row's add button and the container's
		// header row stay last because every later child is inserted before them.
		if (layout.getChildCount() == 0) {
			layout.addView(view);
		} else {
			layout.addView(view, layout.getChildCount() - 1);
		}
	}

	/**
	 * Makes a control button (negative type: -1, -2 or -3) in grey with the add icon; it is added
	 * to the layout but not to the buttons list.
	 */
	private void addButton(LinearLayout layout, boolean fixed, int buttonId) {
		WidgetButton buttonInfo = new WidgetButton(this, buttonId);
		buttonInfo.setLayoutParams(createButtonParams(fixed));
		buttonInfo.setBackgroundColor(Color.parseColor("#cccccc"));
		buttonInfo.setIcon(DrawableRes.add_icon);
		buttonInfo.setOnClickListener(this);
		buttonInfo.setOnLongClickListener(this);
		buttonInfo.setPadding(padding, padding, padding, padding);
		layout.addView(buttonInfo);
	}

	/**
	 * Creates a type 0 content button from the current defaults and the URI field, then selects
	 * it, which points both text fields at it.
	 */
	private void addNewButton(LinearLayout layout) {
		WidgetButton buttonInfo = new WidgetButton(this, 0);
		buttonInfo.setLayoutParams(createButtonParams(true));
		buttonInfo.setBackgroundColor(Color.parseColor(defaultColor));
		buttonInfo.setIcon(defaultIcon);
		buttonInfo.setOnClickListener(this);
		buttonInfo.setOnLongClickListener(this);
		buttonInfo.setUri(uriField.getText().toString());
		buttonInfo.setPadding(padding, padding, padding, padding);
		buttonInfo.setMinimumHeight(Dimens.buttonMinHeight);

		// Inserted before the row's trailing add button, so the add button stays rightmost.
		addViewBeforeLast(layout, buttonInfo);

		buttons.add(buttonInfo);

		selectButton(buttonInfo);
	}

	/**
	 * Each row starts with its type -2 add button; the content buttons added after it are placed
	 * ahead of it, so the add button ends up last.
	 */
	protected void addRow(LinearLayout layout, int buttonCount) {
		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setLayoutParams(createRowParams());
		addButton(innerLayout, false, -2);

		for (int i = 0; i < buttonCount; i++) {
			addNewButton(innerLayout);
		}

		// In the container the header row is the last child, so content rows are placed above it
		// in the order they are added.
		addViewBeforeLast(layout, innerLayout);

		rows.add(innerLayout);
	}

	/**
	 * The header row holds the type -1 add-row button and the type -3 add-column button; it is
	 * appended with addView so it becomes the trailing child.
	 */
	protected void addHeaderRow(LinearLayout layout) {
		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setLayoutParams(createRowParams());
		addButton(innerLayout, true, -1);
		addButton(innerLayout, false, -3);
		layout.addView(innerLayout);
	}

	/**
	 * Builds an empty grid, for example rowCount 2 and buttonCount 3 gives two rows of three
	 * content buttons above the header row.
	 */
	protected void addRows(LinearLayout layout, int rowCount, int buttonCount) {
		addHeaderRow(layout);

		for (int i = 0; i < rowCount; i++) {
			addRow(layout, buttonCount);
		}
	}

	private LinearLayout.LayoutParams createButtonParams(boolean fixed) {
		LinearLayout.LayoutParams params;

		if (fixed) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1;
		} else {
			// Non-fixed buttons get a fixed 80-pixel width, while fixed ones share the row width
			// by weight.
			params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.FILL_PARENT);
		}

		params.setMargins(4, 4, 4, 4);

		return params;
	}

	private LinearLayout.LayoutParams createRowParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		params.setMargins(0, 0, 0, 0);

		return params;
	}

	/**
	 * The selected button is drawn opaque (255) and every other content button faded to 50; the
	 * URI field is then set, and the watcher writes the same URI back to the button.
	 */
	private void selectButton(WidgetButton buttonInfo) {
		for (WidgetButton button : buttons) {
			button.setAlphaLevel(50);
		}

		buttonInfo.setAlphaLevel(255);

		selectedButton = buttonInfo;
		uriField.setText(selectedButton.getUri());
	}

	@Override
	public void onClick(View view) {
		if (view instanceof WidgetButton) {
			WidgetButton button = (WidgetButton) view;

			switch (button.getType()) {
			// Adds one content button to every child of the container except the last, which is
			// the header row; rows that already hold 13 children (12 content buttons plus the add
			// button) are skipped with one warning.
			case -3:
				LinearLayout parentRow = (LinearLayout) button.getParent().getParent();
				boolean warnTooMany = false;

				for (int i = 0; i < parentRow.getChildCount() - 1; i++) {
					LinearLayout row = (LinearLayout) parentRow.getChildAt(i);
					if (row.getChildCount() < 13) {
						addNewButton(row);
					} else {
						warnTooMany = true;
					}
				}

				if (warnTooMany) {
					Toast.makeText(this, "Too many buttons...", Toast.LENGTH_SHORT).show();
				}

				break;

			// The limit counts the row's add button, so a row holds at most 12 content buttons.
			case -2:
				LinearLayout row = (LinearLayout) button.getParent();
				if (row.getChildCount() < 13) {
					addNewButton(row);
				} else {
					Toast.makeText(this, "Too many buttons...", Toast.LENGTH_SHORT).show();
				}

				break;

			// The header row's parent is the row container; its child count includes the header,
			// so at most 12 content rows can exist.
			case -1:
				LinearLayout container = (LinearLayout) button.getParent().getParent();
				if (container.getChildCount() < 13) {
					addRow(container, 1);
				} else {
					Toast.makeText(this, "Too many rows...", Toast.LENGTH_SHORT).show();
				}

				break;

			// The text field is set as well here, so typing edits this button's text; selectButton
			// alone sets only the URI field.
			default:
				selectButton(button);
				uriField.setText(button.getUri());
				textField.setText(button.getButtonText());

				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean result = false;

		if (view instanceof WidgetButton) {
			WidgetButton button = (WidgetButton) view;

			// Control buttons are not removed; returning false lets the normal click handling run
			// for them.
			if (button.getType() != 0) {
				return false;
			}

			LinearLayout buttonRow = (LinearLayout) view.getParent();
			buttonRow.removeView(button);

			buttons.remove(button);
			selectedButton = null;

			// A row left with one child holds only its add button, so the whole row is removed
			// from the screen and from rows.
			if (buttonRow.getChildCount() <= 1) {
				LinearLayout rowContainer = (LinearLayout) buttonRow.getParent();
				rowContainer.removeView(buttonRow);

				rows.remove(buttonRow);
			} else {
				// Child 0 is the row's first remaining content button, since the add button is
				// always the last child.
				selectButton((WidgetButton) buttonRow.getChildAt(0));
			}

			result = true;
		}

		return result;
	}

	/**
	 * Reads the text of the first descendant element with the given name; callers in loadWidget
	 * pass the button element.
	 */
	private static String getElementText(String name, Element element) {
		NodeList buttonList = element.getElementsByTagName(name);
		Element buttonElement = (Element) buttonList.item(0);
		// An element with no text has no child node, so an empty string is returned for it.
		NodeList textList = buttonElement.getChildNodes();
		Node textNode = textList.item(0);
		return textNode == null ? "" : textNode.getNodeValue();

	}

	/**
	 * Called from onItemSelected when "new widget" is chosen; it must build the starting grid into
	 * the given layout, for example through addRows.
	 */
	abstract void populateEmpty(LinearLayout layout);
}
