/*
 * Shows one review list built from the entries of every wizard page and passes taps to the host
 * activity so it can open that page for editing. When attached, it takes the wizard model from the
 * host, becomes the model's listener and builds the list once. Each later register call from the
 * model rebuilds it the same way. A rebuild has every page append its entries to a fresh list,
 * swaps that list in, and then invalidates the adapter's data.
 */
package com.dorronex.v3.frontend.editor2.wizard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.Calsanex.Remote.R;
import app.settings.SettingEntry;
import app.settings.SettingsStore;
import settings.SettingsScreen;
import remote.ui.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the review items of every wizard page in page order, and opens a page for editing when
 * its item is tapped.
 */
public class ReviewFragment
	extends ListFragment
	implements SettingsStore
{
	/**
	 * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
	 */
	private ReviewCallbacks callbacks;
	private SettingsScreen wizard;
	private ReviewAdapter adapter;
	/**
	 * Replaced as a whole on each rebuild rather than changed in place, so a click always indexes
	 * the latest full list.
	 */
	List reviewItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		adapter = new ReviewAdapter(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	
		
		final View rootView = inflater.inflate(R.layout.wizard_fragment_page, container, false);
		
		TextView tv = (TextView) rootView.findViewById(android.R.id.title);
		tv.setText(R.string.editor2_wizard_review);
		tv.setTextColor(getResources().getColor(R.color.review_green));
		
		ListView lv = (ListView) rootView.findViewById(android.R.id.list);
		
		// ListFragment links the adapter to the view with id android.R.id.list, so the inflated
		// layout must contain it.
		setListAdapter(adapter);
		
		lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if (!(activity instanceof ReviewCallbacks))
		{
			throw new ClassCastException("Activity must implement fragment's callbacks");
		}
		
		callbacks = (ReviewCallbacks) activity;
		
		wizard = callbacks.getWizardModel();
		wizard.setListener(this);
		
		// Android calls onAttach before onCreate, so this first build runs while adapter is still
		// null.
		save();
	}
	
	@Override
	public void save()
	{
		register(null);
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		callbacks = null;
		
		// The model keeps a reference to this fragment until the listener is unset, and it would
		// keep calling register after detach.
		wizard.setListener(null);
		
	}
	
	@Override
	public void register(SettingItem updatedPage)
	{
		
		ArrayList reviewItems = new ArrayList();
		
		for (final SettingItem page : wizard.getPages())
		{
			page.addEntries(reviewItems);
		}
		
		this.reviewItems = reviewItems;
		// Needed because the first build, from onAttach, happens before onCreate creates the
		// adapter.
		if (adapter != null)
		{
			adapter.notifyDataSetInvalidated();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The position indexes reviewItems directly, so the adapter must show items in this same
		// order.
		callbacks.onEditPage(((SettingEntry) reviewItems.get(position)).key);
	}
	
}
