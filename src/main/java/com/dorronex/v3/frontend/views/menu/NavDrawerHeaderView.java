/*
 * Horizontal drawer header that shows the current server's name and icon and offers a popup menu
 * for switching servers. setServers replaces the stored list, rebuilds the popup using each
 * server's list index as its item id, and shows either the selected server or an empty state. A
 * tap opens the popup only when more than one server is stored; picking an entry maps the item id
 * back to the list, updates the display and calls the registered ItemSelectedListener.
 */
package com.dorronex.v3.frontend.views.menu;

import app.session.ConnectionInfo;

import com.dorronex.v3.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerHeaderView
        extends LinearLayout
{

    private ImageView icon;
    private TextView titleView;
    private ImageView dropdownArrow;
    private PopupMenu popupMenu;
    /**
     * Popup item ids are indexes into this list, so it must change only together with the popup
     * menu.
     */
    private List servers = new ArrayList();
    /**
     * Until a listener is set, a popup pick only updates the header display.
     */
    private ItemSelectedListener itemSelectedListener = null;

    public NavDrawerHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void showEmptyState()
    {
        // Placeholder shown before setServers runs and whenever the list is empty.
        icon.setImageResource(R.drawable.ic_tablet);
        titleView.setText(getContext().getString(R.string.title_unk_server));
        dropdownArrow.setVisibility(View.INVISIBLE);
    }

    private void showSelected(ConnectionInfo info)
    {
        titleView.setText(info.name);
        // A host of bt selects the Bluetooth icon; any other host uses the tablet icon.
        if( info.host.equals("bt") )
            icon.setImageResource(R.drawable.ic_bluetooth);
        else
            icon.setImageResource(R.drawable.ic_tablet);
    }

    private void populateMenu()
    {
        // A single server leaves nothing to switch to, so the arrow is hidden and no items are
        // added; three servers give items 0, 1 and 2 in list order.
        if( servers.size() > 1 )
        {
            dropdownArrow.setVisibility(View.VISIBLE);
            for( int i = 0; i < servers.size(); ++i )
                popupMenu.getMenu().add(0, i, i, ((ConnectionInfo)servers.get(i)).name);
        }
        else
            dropdownArrow.setVisibility(View.INVISIBLE);
    }

    public void init()
    {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.nav_drawer_header, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        dropdownArrow = (ImageView) findViewById(R.id.drop_arrow);
        // The popup is anchored to the header itself.
        popupMenu = new PopupMenu(getContext(), this);
        setupListeners();
        showEmptyState();
        setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {

            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
            {
                View content = findViewById(R.id.contentLayout);
                // Top padding equals the system window top inset, so the header content sits below
                // the status bar.
                content.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }

        });
    }

    public void setServers(List servers, ConnectionInfo selected)
    {
        this.servers.clear();
        // Clearing the popup with the list stops repeated calls from appending duplicate items
        // whose ids no longer match positions.
        popupMenu.getMenu().clear();
        this.servers.addAll(servers);
        if(this.servers.isEmpty())
        {
            showEmptyState();
            return;
        } else
        {
            populateMenu();
            showSelected(selected);
            return;
        }
    }

    public void setupListeners()
    {
        // super is used because this class's own setOnClickListener ignores its argument.
        super.setOnClickListener(new OnClickListener() {

            public void onClick(View v)
            {
                if(servers.size() > 1)
                    popupMenu.show();
            }

        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // populateMenu set item ids to list positions, so the id indexes servers directly.
                ConnectionInfo serverId = (ConnectionInfo) servers.get(menuItem.getItemId());
                showSelected(serverId);
                if(itemSelectedListener != null)
                    itemSelectedListener.onItemSelected(serverId);
                return true;
            }

        });
    }

    /**
     * Left empty so outside code cannot replace the tap handler set in setupListeners.
     */
    public void setOnClickListener(OnClickListener l)
    {
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener)
    {
        itemSelectedListener = listener;
    }

    public static interface ItemSelectedListener
    {

        public abstract void onItemSelected(ConnectionInfo connectionInfo);
    }

}
