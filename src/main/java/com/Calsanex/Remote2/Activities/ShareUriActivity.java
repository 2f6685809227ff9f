package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.StringIds;
import com.Calsanex.Remote2.Backend.BackendClient;
import com.Calsanex.Remote2.Backend.BackendListener;
import com.Calsanex.Remote2.Backend.Server;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remote;
import com.Calsanex.Remote2.common.ServerEditor;
import com.Calsanex.Remote2.license.ConnectionHelper;
import com.Calsanex.Remote2.ui.ActionHelper;
import com.Calsanex.Remote2.ui.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ShareUriActivity extends Activity implements OnItemSelectedListener, BackendListener {

	public static final String URI_EXTRA = "URI";
	/**
	 * Boolean intent extra read in onCreate; when it is true, isDialog is set.
	 */
	public static final String DIALOG_EXTRA = "Dialog";
	
	boolean isDialog = false;
	
	EditText uriField;
	
	/**
	 * Backing lists for the four spinner adapters; index 0 of each starts as a placeholder
	 * ListItem with a null value, which updateUri and onItemSelected treat as no selection.
	 */
	ArrayList accountItems, typeItems, remoteItems, itemItems;
	Spinner accountSpinner, typeSpinner, remoteSpinner, itemSpinner;
	EditText key1Field, key2Field, key3Field, key4Field;
	EditText value1Field, value2Field, value3Field, value4Field;
	/**
	 * Set by onClientReady and null until the backend delivers a client.
	 */
	BackendClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.share_uri);
		ActivityHelper.afterSetContent(this);
		 
		// A missing intent or a missing extra both leave isDialog false.
		if(getIntent() != null && getIntent().getBooleanExtra(DIALOG_EXTRA, false))
			isDialog = true;
		
		uriField = (EditText) findViewById(IdRes.uri_text);

		key1Field = (EditText) findViewById(IdRes.key1);
		key2Field = (EditText) findViewById(IdRes.key2);
		key3Field = (EditText) findViewById(IdRes.key3);
		key4Field = (EditText) findViewById(IdRes.key4);
		value1Field = (EditText) findViewById(IdRes.value1);
		value2Field = (EditText) findViewById(IdRes.value2);
		value3Field = (EditText) findViewById(IdRes.value3);
		value4Field = (EditText) findViewById(IdRes.value4);
	
		// Each key field and its value field get a watcher with the same pair number, 1 to 4.
		key1Field.addTextChangedListener(new UriTextWatcher(this, 1));
		key2Field.addTextChangedListener(new UriTextWatcher(this, 2));
		key3Field.addTextChangedListener(new UriTextWatcher(this, 3));
		key4Field.addTextChangedListener(new UriTextWatcher(this, 4));
		value1Field.addTextChangedListener(new UriTextWatcher(this, 1));
		value2Field.addTextChangedListener(new UriTextWatcher(this, 2));
		value3Field.addTextChangedListener(new UriTextWatcher(this, 3));
		value4Field.addTextChangedListener(new UriTextWatcher(this, 4));
		
		findViewById(IdRes.share_button).setOnClickListener(new ShareClickListener(this));
		findViewById(IdRes.close_button).setOnClickListener(new CloseClickListener(this));
		
		// Each ListItem pairs a display string with the value that updateUri writes into the link;
		// the lowercase values here are compared case-insensitively in onItemSelected.
		typeItems = new ArrayList();
		typeItems.add(new ListItem(getString(StringIds.select_type), null));
		typeItems.add(new ListItem(getString(StringIds.type_remote), "remote"));
		typeItems.add(new ListItem(getString(StringIds.type_device), "device"));
		typeItems.add(new ListItem(getString(StringIds.type_server), "server"));

		typeSpinner = (Spinner) findViewById(IdRes.type_spinner);
		typeSpinner.setAdapter(new ArrayAdapter<ListItem>(this, LayoutIds.spinner_item, typeItems));
		typeSpinner.setOnItemSelectedListener(this);
		typeSpinner.setVisibility(View.VISIBLE);
		
		remoteItems = new ArrayList();
		remoteItems.add(new ListItem(getString(StringIds.select_remote), null));
		remoteSpinner = (Spinner) findViewById(IdRes.remote_spinner);
		remoteSpinner.setAdapter(new ArrayAdapter<ListItem>(this, LayoutIds.spinner_item, remoteItems));
		remoteSpinner.setOnItemSelectedListener(this);
		// The remote and action spinners start hidden and appear only once the type spinner picks
		// a type that uses them.
		remoteSpinner.setVisibility(View.GONE);
				
		itemItems = new ArrayList();
		itemItems.add(new ListItem(getString(StringIds.select_action), null));
		itemSpinner = (Spinner) findViewById(IdRes.item_spinner);
		itemSpinner.setAdapter(new ArrayAdapter<ListItem>(this, LayoutIds.spinner_item, itemItems));
		itemSpinner.setOnItemSelectedListener(this);
		itemSpinner.setVisibility(View.GONE);
		
		accountItems = new ArrayList();
		accountItems.add(new ListItem(getString(StringIds.select_server), null));
		// Server names serve as both label and value, so the chosen name becomes the part before
		// '@' in the link.
		List<Server> servers = ServerEditor.loadServers(this);
		for(Server s : servers)
			accountItems.add(new ListItem(s.name, s.name));
		accountSpinner = (Spinner) findViewById(IdRes.account_spinner);
		accountSpinner.setAdapter(new ArrayAdapter<ListItem>(this, LayoutIds.spinner_item, accountItems));
		accountSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackendClient.attach(this);
		// The license check runs on every resume, after attaching, so an unlicensed user is sent
		// away even when returning to this screen.
		if (!ConnectionHelper.isLicensed(this)) {
			ActionHelper.showNotAllowed(this);
			finish();
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		BackendClient.detach(this);
	}

	@Override
	public void onClientReady(BackendClient backendClient) {
		this.client = backendClient;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		
		// The type selection is read every time because the remote-spinner branch below also
		// depends on it.
		ListItem type = (ListItem)typeSpinner.getSelectedItem();
		ListItem item = (ListItem)parent.getSelectedItem();
		
		if(parent == typeSpinner) {
			// Position 0 is the placeholder with a null value, so it is handled before any
			// comparison on type.value.
			if(position == 0) {
				
				remoteSpinner.setVisibility(View.GONE);
				remoteItems.clear();
				
				itemSpinner.setVisibility(View.GONE);
				itemItems.clear();
				
			} else if(type.value.equalsIgnoreCase("remote")) {
				
				remoteItems.clear();
				remoteItems.add(new ListItem(getString(StringIds.select_remote), null));
				
				if(client != null && client.getRemotes() != null) {
					// Remote IDs, not names, become the values, so the link carries the ID; for
					// example, a remote named Living Room with ID 42 adds /42.
					for(Remote r : (ArrayList<Remote>) client.getRemotes())
						remoteItems.add(new ListItem(r.Name, r.ID));
				} else {
					// Reached when no backend client has arrived yet or it has no remote list.
					ActionHelper.showNoRemotes(this, false);
				}
			
				itemSpinner.setVisibility(View.GONE);
				itemItems.clear();
				
				remoteSpinner.setVisibility(View.VISIBLE);
				// Resetting to the placeholder makes the user pick again after the type changes.
				remoteSpinner.setSelection(0);
				
			} else if(type.value.equalsIgnoreCase("device")) {
				remoteItems.clear();
				remoteSpinner.setVisibility(View.GONE);
				
				itemItems.clear();
				itemItems.add(new ListItem(getString(StringIds.select_action), null));
				// Device actions are a fixed list, and their display text is literal rather than a
				// string resource.
				itemItems.add(new ListItem("Wake On LAN", "wol"));
				itemItems.add(new ListItem("Keyboard", "keyboard"));
				itemItems.add(new ListItem("Mouse", "mouse"));
				itemItems.add(new ListItem("Vibrate", "vibrate"));
				itemItems.add(new ListItem("Listen", "listen"));
				itemItems.add(new ListItem("Toast", "toast"));
				itemSpinner.setVisibility(View.VISIBLE);
				itemSpinner.setSelection(0);
			} else if(type.value.equalsIgnoreCase("server")) {
				remoteItems.clear();
				remoteSpinner.setVisibility(View.GONE);
				
				itemItems.clear();
				itemItems.add(new ListItem(getString(StringIds.select_server_action), null));
				// Server actions use the same text as label and value.
				for(CharSequence s : ServerEditor.getServerActions(this)) {
					itemItems.add(new ListItem(s.toString(), s.toString()));
				}
				itemSpinner.setVisibility(View.VISIBLE);
				itemSpinner.setSelection(0);
			}
				
		} else if(parent == remoteSpinner) {
			if(position == 0) {

				itemSpinner.setVisibility(View.GONE);
				itemItems.clear();
			} else if(type.value.equalsIgnoreCase("Remote")) {
				
				itemItems.clear();
				itemItems.add(new ListItem(getString(StringIds.select_action), null));
				if(client != null) {
					// item is the chosen remote; its value is the remote ID used to look up its
					// layout.
					Layout remote = client.getLayout(item.value); 
					if(remote != null && remote.Actions != null) {
						for(Action a : (Iterable<Action>) remote.Actions) 
							itemItems.add(new ListItem(a.Name, a.Name));
					}
				}
				itemSpinner.setVisibility(View.VISIBLE);
				itemSpinner.setSelection(0);
			}
		} else if(parent == itemSpinner) {
			
		} else if(parent == accountSpinner) {
				
		}
		((ArrayAdapter) remoteSpinner.getAdapter()).notifyDataSetChanged();
		((ArrayAdapter) itemSpinner.getAdapter()).notifyDataSetChanged();
		// Runs for every spinner selection, including account and action changes that alter no
		// list, after the adapters are told their lists changed.
		updateUri();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {

	}

	final void updateUri() {
		
		String uri = "ur://";
		
		if(accountSpinner.getSelectedItemPosition() > 0 && accountSpinner.getSelectedItem() != null)
			uri += ((ListItem) accountSpinner.getSelectedItem()).value + "@";
		 
		if(typeSpinner.getSelectedItemPosition() > 0 && typeSpinner.getSelectedItem() != null) {
			uri += ((ListItem) typeSpinner.getSelectedItem()).value;
		}
		
		if(remoteSpinner.getSelectedItemPosition() > 0 && remoteSpinner.getSelectedItem() != null) {
			uri += "/" + ((ListItem) remoteSpinner.getSelectedItem()).value;
		}
	
		if(itemSpinner.getSelectedItemPosition() > 0 && itemSpinner.getSelectedItem() != null) {
			uri += "/" + ((ListItem) itemSpinner.getSelectedItem()).value;
		}
		uri += buildQuery();
		uriField.setText(uri);
	}
	
	/**
	 * Pairs are added in order 1 to 4, but only where the value field is non-empty; a key with no
	 * value adds nothing. Example: only value2 '5' and value4 'x' filled, with blank keys, gives
	 * ?2=5&4=x.
	 */
	private String buildQuery() {
		
		String ret = "";
		
		if(!value1Field.getText().toString().equals("")) {
			ret += "?"+paramValue(key1Field, 1) +"="+paramValue(value1Field, 1);
		}
		
		// The first parameter present starts the query with "?"
		if(!value2Field.getText().toString().equals("")) {
			ret += (ret.length() == 0 ? "?" : "&")+paramValue(key2Field, 2) + "="+paramValue(value2Field, 2);
		}
	
		if(!value3Field.getText().toString().equals("")) {
			ret += (ret.length() == 0 ? "?" : "&")+paramValue(key3Field, 3) + "="+paramValue(value3Field, 3);
		}
	
		if(!value4Field.getText().toString().equals("")) {
			ret += (ret.length() == 0 ? "?" : "&")+paramValue(key4Field, 4) + "="+paramValue(value4Field, 4);
		}
		
		return ret;
	}
	
	/**
	 * Trims the text, uses the pair number when nothing is left, and percent-encodes the result
	 * with Uri.encode. So the key 'my key' becomes my%20key, and a blank key in pair 3 becomes 3.
	 * It is also applied to values, so a value of only spaces becomes the pair number.
	 */
	private String paramValue(EditText v, int pos) {
		String key = v.getText().toString().trim();
		if(key.length() == 0)
			key = Integer.toString(pos);
		return Uri.encode(key);
	}

	/**
	 * Selects the placeholder, then removes every entry after index 0 and keeps the placeholder
	 * itself.
	 */
	private void resetSpinner(Spinner spinner, ArrayList items) {
		spinner.setSelection(0);
		while(items.size() > 1) {
			items.remove(1);
			
		}
	}
}
