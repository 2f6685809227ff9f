/*
 * Shows the choices of one wizard page, found by its key, as a single-choice view. The factory
 * methods store the key and the selection options both in the arguments bundle and in the
 * constructor. onCreate reads them back from the bundle, gets the page from the host activity and
 * copies the page's choices into a list. onCreateView gives that list to the view. Later,
 * refreshChoices refills the same list in place and tells the view. The host must implement
 * PageFragmentCallbacks, and the page must be a ChoicePage.
 */
package com.dorronex.v3.frontend.editor2.wizard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Calsanex.Remote.R;
import com.dorronex.v3.frontend.code.parser.CodeParser;
import com.dorronex.v3.frontend.editor2.wizard.model.page.ChoicePage;
import com.dorronex.v3.frontend.editor2.wizard.model.page.CodePage;
import com.dorronex.v3.frontend.editor2.wizard.model.page.Page;
import com.dorronex.v3.frontend.editor2.wizard.ui.PageFragmentCallbacks;
import com.dorronex.v3.frontend.editor2.wizard.ui.Views.SingleChoiceView;
import com.dorronex.v3.frontend.editor2.wizard.ui.items.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragment
	extends Fragment
{
	protected static final String KEY_ARG = "key";
	private static final String AUTO_SELECT_ARG = "autoSelect";
	private static final String SELECTED_INDEX_ARG = "selectedIndex";
	private static final String ALLOW_DESELECT_ARG = "allowDeselect";
	
	protected PageFragmentCallbacks pageCallbacks;
	
	protected Page page;
	
	protected String pageKey;
	
	protected List choices;
	
	protected SingleChoiceView choiceView;
	
	/**
	 * Default is -1, which is also what newInstanceWithDefault passes when no index is given.
	 */
	protected int selectedIndex = -1;
	protected boolean autoSelect = false;
	protected boolean allowDeselect = true;
	
	public SingleChoiceFragment()
	{
	}
	
	/**
	 * Android re-creates fragments with the no-argument constructor, so after re-creation these
	 * values come back only from the arguments bundle that onCreate reads.
	 */
	public SingleChoiceFragment(boolean autoSelect, int selectedIndex, boolean allowDeselect)
	{
		this.autoSelect = autoSelect;
		this.allowDeselect = allowDeselect;
		this.selectedIndex = selectedIndex;
	}

	public static SingleChoiceFragment newInstance(String key, int selectedIndex, boolean allowDeselect)
	{
		// Always auto-selects, unlike newInstanceOptional.
		return newInstanceFull(key, true, selectedIndex, allowDeselect);
	}
	
	public static SingleChoiceFragment newInstanceRequired(String key, boolean allowDeselect)
	{
		// Required means auto-select with index -1. Optional, below, is the same but without
		// auto-select.
		return newInstanceWithDefault(key, true, allowDeselect);
	}
	
	public static SingleChoiceFragment newInstanceOptional(String key, boolean allowDeselect)
	{
		return newInstanceWithDefault(key, false, allowDeselect);
	}
	
	public static SingleChoiceFragment newInstanceWithDefault(String key, boolean selectFirstByDefault, boolean allowDeselect)
	{
		return newInstanceFull(key, selectFirstByDefault, -1, allowDeselect);
	}
	
	public static SingleChoiceFragment newInstanceFull(String key, boolean autoSelect, int selectedIndex, boolean allowDeselect)
	{
		Bundle args = new Bundle();
		args.putString(KEY_ARG, key);
		args.putBoolean(AUTO_SELECT_ARG, autoSelect);
		args.putInt(SELECTED_INDEX_ARG, selectedIndex);
		args.putBoolean(ALLOW_DESELECT_ARG, allowDeselect);
		
		SingleChoiceFragment frag = new SingleChoiceFragment(autoSelect, selectedIndex, allowDeselect);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		pageKey = getArguments().getString(KEY_ARG);
		// Each default is the current field value, so a missing bundle entry keeps what the
		// constructor set.
		autoSelect = getArguments().getBoolean(AUTO_SELECT_ARG, autoSelect);
		selectedIndex = getArguments().getInt(SELECTED_INDEX_ARG, selectedIndex);
		allowDeselect = getArguments().getBoolean(ALLOW_DESELECT_ARG, allowDeselect);
		// pageCallbacks is set in onAttach, which Android runs before onCreate. The cast below
		// throws ClassCastException if the page is not a ChoicePage.
		page = pageCallbacks.getPage(pageKey);
		
		ChoicePage choiceProvider = (ChoicePage) page;
		// Owned by this fragment. refreshChoices clears and refills this same object instead of
		// replacing it.
		choices = new ArrayList();
		
		for (int i = 0; i < choiceProvider.getChoiceCount(); i++)
		{
			choices.add(choiceProvider.getChoice(i));
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.wizard_fragment_page, container, false);
		
		choiceView = (SingleChoiceView) rootView.findViewById(R.id.view);
		
		// init must run before applySelection, which only takes effect when autoSelect is true.
		choiceView.init(choices, page, selectedIndex, allowDeselect);
		
		if (autoSelect)
			choiceView.applySelection();
		
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if (!(activity instanceof PageFragmentCallbacks))
		{
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}
		
		pageCallbacks = (PageFragmentCallbacks) activity;
	}
	
	public void refreshChoices()
	{
		ChoicePage choiceProvider = (ChoicePage) page;
		
		// Refilled in place from the page's current choices, so the list object given to the view
		// in onCreateView stays the same.
		choices.clear();
		for (int i = 0; i < choiceProvider.getChoiceCount(); i++)
		{
			choices.add(choiceProvider.getChoice(i));
		}
		
		// With zero choices, the noitemstv view is shown; otherwise it is hidden.
		if(choices.isEmpty())
		{
			choiceView.findViewById(R.id.noitemstv).setVisibility(View.VISIBLE);
		}
		else
		{
			choiceView.findViewById(R.id.noitemstv).setVisibility(View.GONE);
		}
		
		// For code pages only, each choice's data is parsed and its code is logged under the tag
		// URCODE. The cast assumes every choice is a ChoiceItem.
		if(page instanceof CodePage)
		{
			for(ChoiceItem cc : (List<ChoiceItem>) choices)
			{
				Log.d("URCODE", new CodeParser(cc.data).parse().getCode());
			}
		}
		
		choiceView.notifyChoicesChanged();
	}
	
	public void clearSelection()
	{
		// Needs onCreateView to have run, because choiceView is only set there; refreshView below
		// checks for that case.
		choiceView.clearSelection();
	}
	
	public void refreshView()
	{
		if(choiceView != null)
			choiceView.applySelection();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		pageCallbacks = null;
	}
	
}
