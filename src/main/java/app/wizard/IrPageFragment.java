/*
 * A wizard page for learning an infrared code. It finds the child IR fragment declared in its
 * layout, registers itself as that fragment's result listener, and shows the child's progress
 * indicator when share is true. When a result arrives with a non-null code, the code's string form
 * becomes the setting's value and is committed; a null code leaves the setting unchanged.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.frontend.views.infrared.IRFragment;
import com.dorronex.v3.R;

import irevents.ResultCallback;
import host.PageFragmentCallbacks;
import ir.IrCode;
import remote.ui.SettingItem;

public class IrPageFragment extends Fragment implements ResultCallback {
    private String key;
    private PageFragmentCallbacks callbacks;
    private SettingItem page;
    private Context context;
    /**
     * Read from the arguments in onCreate and used only to set the child's progress visibility.
     */
    private boolean share;

    public static IrPageFragment newInstance(String key, boolean share) {
        Bundle args = new Bundle();
        IrPageFragment fragment = new IrPageFragment();
        args.putString("key", key);
        // Read back in onCreate. The share flag defaults to false if absent.
        args.putBoolean("share", share);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement PageFragmentCallbacks. The context is also kept, but onCreateView replaces it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        key = args.getString("key");
        share = args.getBoolean("share", false);

        // Requires onAttach to have set callbacks first.
        page = callbacks.getSetting(key);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_ir_learn_page, container, false);
        ((TextView) view.findViewById(android.R.id.title)).setText(R.string.wizard_ir_learn_title);

        // The child is looked up by the id in the inflated layout; if the fragment there is not an
        // IRFragment, the cast throws ClassCastException.
        IRFragment fragment = IRFragment.class.cast(getChildFragmentManager().findFragmentById(R.id.wizard_ir_fragment));
        // After this, the child reports results through onResult.
        fragment.setListener(this);
        fragment.setProgressVisible(share);

        context = inflater.getContext();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        callbacks = null;
    }


    @Override
    public void onResult(IrCode code, String result) {
        // Only the code is used; the result string is not read here.
        if (code != null) {
            page.setValue(code.toString());
            page.commit();
        }
    }
}
