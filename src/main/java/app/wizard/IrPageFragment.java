package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.frontend.views.infrared.IRFragment;

import capture.ResultCallback;
import host.PageFragmentCallbacks;
import ir.IrCode;
import remote.ui.SettingItem;

/**
 * Page that receives a captured IR code through onResult and stores it as the setting's value.
 */
public class IrPageFragment extends Fragment implements ResultCallback {
    private String key;
    private PageFragmentCallbacks callbacks;
    private SettingItem page;
    private Context context;
    private boolean share;

    public static IrPageFragment newInstance(String key, boolean share) {
        Bundle args = new Bundle();
        IrPageFragment fragment = new IrPageFragment();
        args.putString("key", key);
        // Read back in W0. The share flag defaults to false if absent.
        args.putBoolean("share", share);

        fragment.i2(args);
        return fragment;
    }

    /**
     * The host must implement PageFragmentCallbacks. The context is also kept, but a1 replaces it.
     */
    @Override
    public void T0(Context context) {
        super.T0(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) context;
        this.context = context;
    }

    @Override
    public void W0(Bundle savedInstanceState) {
        super.W0(savedInstanceState);
        Bundle args = T();
        key = args.getString("key");
        share = args.getBoolean("share", false);

        page = callbacks.getSetting(key);
    }


    @Override
    public View a1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493088, container, false);
        ((TextView) view.findViewById(android.R.id.title)).setText(2131821875);

        // The child capture fragment sends results back to this page. share decides whether its
        // progress indicator shows.
        IRFragment fragment = IRFragment.class.cast(U().g0(2131296550));
        fragment.setListener(this);
        fragment.setProgressVisible(share);

        // Replaces the context kept at attach with the inflater's context.
        context = inflater.getContext();
        return view;
    }

    @Override
    public void e1() {
        super.e1();
        callbacks = null;
    }


    /**
     * A null code leaves the stored value untouched. The result string is not used.
     */
    @Override
    public void onResult(IrCode code, String result) {
        if (code != null) {
            page.setValue(code.toString());
            page.commit();
        }
    }
}
