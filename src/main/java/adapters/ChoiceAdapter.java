package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.ChoiceItem;
import app.model.PageItem;
import app.util.IconUtils;
import app.wizard.ChoiceDialogFragment;

import com.dorronex.v3.R;
import com.dorronex.v3.frontend.editor2.wizard.ui.Views.SingleChoiceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the action wizard's lists. Made for a SingleChoiceView it shows ChoiceItems (label,
 * description, icon, selection). Made with a row layout and an activity it shows the values of a
 * multi-value page (PageItems): tapping a row edits that value, the arrows move it up or down.
 */
public class ChoiceAdapter extends BaseAdapter
{
	private final Context context;
	private final List items;
	private final SingleChoiceView choiceView;
	private final int pageLayout;
	private final Activity activity;

	private int selected = -1;
	private ListView listView;

	public ChoiceAdapter(Context context, List<ChoiceItem> items, SingleChoiceView choiceView)
	{
		this.context = context;
		this.items = items;
		this.choiceView = choiceView;
		this.pageLayout = 0;
		this.activity = null;
	}

	public ChoiceAdapter(Context context, int layout, ArrayList items, Activity activity)
	{
		this.context = context;
		this.items = items;
		this.choiceView = null;
		this.pageLayout = layout;
		this.activity = activity;
	}

	/**
	 * Marks the row as the chosen one.
	 */
	public void select(int position)
	{
		selected = position;

		if (listView != null)
			listView.setItemChecked(position, true);

		notifyDataSetChanged();
	}

	public void clearSelection()
	{
		selected = -1;

		if (listView != null)
			listView.clearChoices();

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public ChoiceItem getItem(int position)
	{
		Object item = items.get(position);
		return item instanceof ChoiceItem ? (ChoiceItem) item : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (parent instanceof ListView)
			listView = (ListView) parent;

		if (activity != null)
			return getPageView(position, convertView, parent);

		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.view_choice_item, parent, false);
		ChoiceItem item = (ChoiceItem) items.get(position);

		((TextView) view.findViewById(R.id.choice_label)).setText(item.label);

		TextView description = (TextView) view.findViewById(R.id.choice_description);
		description.setText(item.description);
		description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);

		ImageView icon = (ImageView) view.findViewById(R.id.choice_icon);
		if (item.data != null)
		{
			icon.setImageDrawable(IconUtils.decodeDrawable(context, item.data));
			icon.setVisibility(View.VISIBLE);
		}
		else if (item.kind != 0)
		{
			icon.setImageResource(item.kind);
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}

		view.setActivated(position == selected || (listView != null && listView.isItemChecked(position)));

		return view;
	}

	private View getPageView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(pageLayout, parent, false);
		final PageItem item = (PageItem) items.get(position);

		item.label = (TextView) view.findViewById(R.id.value_item_title);
		item.upButton = view.findViewById(R.id.value_item_up);
		item.downButton = view.findViewById(R.id.value_item_down);

		item.label.setText(item.title);
		item.upButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		item.downButton.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.INVISIBLE);

		item.upButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				move(position, position - 1);
			}
		});

		item.downButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				move(position, position + 1);
			}
		});

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChoiceDialogFragment.showEditDialog(item.source, activity, item.position, item.items,
						(ArrayList) items, ChoiceAdapter.this, position);
			}
		});

		return view;
	}

	/**
	 * Swaps two values of a multi-value page, in the list shown and in the page's stored values.
	 */
	private void move(int from, int to)
	{
		if (to < 0 || to >= items.size())
			return;

		PageItem item = (PageItem) items.get(from);

		Collections.swap(items, from, to);
		Collections.swap(item.items, from, to);

		item.source.setValues(item.items);
		item.source.commit();

		notifyDataSetChanged();
	}
}
