/*
 * Shows one setting item, looked up by a key passed in the fragment arguments, inside a StringView
 * inflated from a layout. The host context must implement PageFragmentCallbacks: onAttach stores
 * it, onCreate fetches the item through it, and onCreateView binds that item to the view.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.editor2.wizard.ui.Views.StringView;

import host.PageFragmentCallbacks;
import remote.ui.SettingItem;

/**
 * Shows one page, found by the key argument, in a StringView.
 */
public class StringFragment
	extends Fragment
{
	/**
	 * Bundle key that newInstance writes the page key under and onCreate reads it from.
	 */
	private static final String KEY_ARG = "key";
	
	private PageFragmentCallbacks pageCallbacks;
	
	private SettingItem page;
	
	private String pageKey;
	
	public static StringFragment newInstance(String key)
	{
		Bundle args = new Bundle();
		args.putString(KEY_ARG, key);
		
		StringFragment frag = new StringFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The key comes from the arguments set by newInstance.
		pageKey = getArguments().getString(KEY_ARG);
		// pageCallbacks is set in onAttach, which runs before onCreate. After onDetach it is null
		// again.
		page = pageCallbacks.getSetting(pageKey);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.wizard_string_page, container, false);
		
		final StringView view = (StringView) rootView.findViewById(R.id.view);
		// page was fetched in onCreate, which runs before onCreateView.
		view.bind(page, -1);
		
		return rootView;
	}
	
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		
		// Checking here makes a host without the interface fail as soon as it attaches.
		if (!(activity instanceof PageFragmentCallbacks))
		{
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}
		
		pageCallbacks = (PageFragmentCallbacks) activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		pageCallbacks = null;
	}
	
}
