package app.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.R;

/**
 * Hosts a single ListView. The adapter and click listener may be supplied before or after the list
 * view has been looked up, so both are kept in fields.
 */
public class MenuFragment extends Fragment{
    private ListView listView;
    private Activity activity;

    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    // Creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();

        // Clears anything already in the container. The inflated view is not attached here
        // (attachToRoot is false).
        if (container != null) 
			container.removeAllViews();
		return inflater.inflate(R.layout.menu_fragment, container, false);
	}

    /**
     * Before the list view is looked up, the values are only stored, and onStart applies them later.
     */
    public void setAdapterAndClickListener(ListAdapter adapter,
            AdapterView.OnItemClickListener itemClickListener) {
        this.adapter = adapter;
        this.itemClickListener = itemClickListener;
        if (this.listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requires the view returned by getView() to contain a ListView with id R.id.list.
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
