/*
 * Builds the settings tree for choosing an action, drawing on the current remote session, the
 * saved connections and the installed apps. buildItems first collects remote names and two server
 * lists from Accounts. It then assembles one top-level MultiSection keyed "actiontype", whose
 * groups cover remote actions, opening a remote, device actions, changing server, opening a screen
 * in the app and quick actions. Every item is built with the same extras bundle and with this
 * screen.
 */
package app.menu;

import app.accounts.Accounts;

import app.model.ChoiceItem;
import app.session.ConnectionInfo;
import app.session.RemoteSession;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.R;

import connection.ConnectionManager;

import remote.ui.ActionItem;
import remote.ui.ActionSettings;
import remote.ui.BooleanItem;
import remote.ui.ListSection;
import remote.ui.MultiSection;
import remote.ui.RemoteListSection;
import remote.ui.SettingItem;
import remote.ui.StringItem;

import settings.SettingsScreen;
import settings.SettingsTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for choosing an action.
 */
public class ActionMenu extends SettingsScreen {

    /**
     * Session that supplies the remotes; it may be null, and then the remote pickers receive an
     * empty list.
     */
    RemoteSession remotes;

    /**
     * The session and the bundle are stored before init() is called, so both fields are already
     * set when it runs; buildItems reads both of them.
     */
    public ActionMenu(Bundle bundle, Context context, RemoteSession remotes) {
        super(context);
        this.remotes = remotes;

        extras = bundle;
        init();
    }

    /**
     * The icon is chosen from the host string alone. A host equal to "bt" in any letter case, such
     * as "BT", gets the bluetooth icon, and every other host gets the network icon.
     */
    private int getIconRes(ConnectionInfo c) {
        int iconId;
        if (c.host.equalsIgnoreCase("bt"))
            iconId = R.drawable.action_server_bluetooth;
        else
            iconId = R.drawable.action_server_network;

        return iconId;

    }

    /**
     * Resolves a string resource through this screen's context; every label in the tree goes
     * through it.
     */
    private String getStringRes(int id) {
        return context.getResources().getString(id);
    }

    @Override
    protected SettingsTree buildItems() {


        // Get Remotes List
        ArrayList<ChoiceItem> remoteList = new ArrayList<ChoiceItem>();
        // This local array shadows the remotes field, so the code below reaches the session
        // through this.remotes.
        ChoiceItem[] remotes = null;

        // There are three outcomes. With no session the list stays empty. If the session returns a
        // null list, one placeholder item with the no-remotes text is added. Otherwise there is
        // one item per remote name, which gives zero items for an empty list.
        if (this.remotes != null) {
            ArrayList<Remote> r = this.remotes.getRemotes();

            if (r != null) {
                for (Remote i : r) {
                    remoteList.add(new ChoiceItem(i.Name));
                }
            } else {
                remoteList.add(new ChoiceItem(getStringRes(R.string.action_no_remotes)));
            }
        }
        // Copies the collected items into an array of exactly the list's size.
        remotes = new ChoiceItem[remoteList.size()];
        remotes = remoteList.toArray(remotes);

        // Get Servers Lists
        ArrayList<ChoiceItem> serverList = new ArrayList<ChoiceItem>();
        ArrayList<ChoiceItem> wolServerList = new ArrayList<ChoiceItem>();

        // Every saved connection adds an entry to serverList, but only connections with a
        // non-null, non-empty port also add one to wolServerList. For example, two connections
        // where only one has port "9" give two server entries and one WOL entry.
        List<ConnectionInfo> connections = Accounts.getAll(context);

        for (ConnectionInfo i : connections) {
            // Checking for null before equals avoids a NullPointerException for connections that
            // have no port.
            if (i.port != null && !i.port.equals(""))
                wolServerList.add(new ChoiceItem(i.port, i.name, getIconRes(i), i.port));
            // Server entries carry the connection address as their last argument, while WOL
            // entries carry the port.
            serverList.add(new ChoiceItem(i.name, i.name, getIconRes(i), i.address));
        }

        // This flag decides, through addIf, whether the IR send entry is added, together with its
        // learn and input sub-options.
        boolean business = ConnectionManager.getInstance(context).isBusiness();

        //@formatter:off

        MultiSection ms = new MultiSection(extras, this, getStringRes(R.string.action_type), "actiontype",false)
                .addGroup(getStringRes(R.string.action_remote_action), "remoteaction",new RemoteListSection(extras,this,getStringRes(R.string.action_remote),"remoteselect",this.remotes,context,true)
                        .addSetting(new ActionSettings(extras,this,getStringRes(R.string.action_action),"actionselect",this.remotes,context,serverList, true),"remoteselect"))
                .addGroup(getStringRes(R.string.action_open_remote),"openremote",new ListSection(extras,this,getStringRes(R.string.action_remote),"remote",true).addRemotes(this.remotes != null ? this.remotes.getRemotes() : new ArrayList<Remote>(), false))
                .addGroup(getStringRes(R.string.action_device_action),"deviceaction",
                        new MultiSection(extras,this,getStringRes(R.string.action_device_action),"device",false)
                                .addWithPrefix(getStringRes(R.string.action_wol),"wol","wol", new ListSection(extras,this,getStringRes(R.string.action_server),"server",true).addAllItems(wolServerList))
                                .addSimple(getStringRes(R.string.action_keyboard),"keyboard")
                                .addSimple(getStringRes(R.string.action_mouse),"mouse")
                                .addSimple(getStringRes(R.string.action_vibrate),"vibrate")
                                .addSimple(getStringRes(R.string.action_listen),"listen")
                                .addWithPrefix(getStringRes(R.string.action_toast), "toast", "toast", new StringItem(extras, this, getStringRes(R.string.action_toast),"-1",getStringRes(R.string.action_toast)))
                                .addIf((business), getStringRes(R.string.action_ir_send), "irsend", "irsend", new MultiSection(extras, this, getStringRes(R.string.action_ir_source), "irlearnpath", false)
                                        .addGroup(getStringRes(R.string.action_learn_ir), "learnir", new BooleanItem(extras, this, getStringRes(R.string.action_learn_code), "-1", "learnir").setEnabled(false))
                                        .addGroup(getStringRes(R.string.action_input_ir), "inputir", new ActionItem(extras, this, getStringRes(R.string.action_ir_code), "-1", "inputir").setEnabled(false))
                                        )
                                .addGroup(getStringRes(R.string.action_tasker), "tasker", new StringItem(extras, this, getStringRes(R.string.action_tasker),"-1",""))
                                .addWithPrefix(getStringRes(R.string.action_activity), "activity", "activity", new StringItem(extras, this, getStringRes(R.string.action_activity),"-1",""))
                                .addWithPrefix(getStringRes(R.string.action_broadcast), "broadcast", "broadcast", new StringItem(extras, this, getStringRes(R.string.action_broadcast),"-1",""))
                                .addWithPrefix(getStringRes(R.string.action_uri), "uri", "uri", new StringItem(extras, this, getStringRes(R.string.action_uri),"-1",""))
                                .addWithPrefix(getStringRes(R.string.action_open_app), "openapp", "openapp", new ListSection(extras, this, getStringRes(R.string.action_open_app),"-1",true).loadItemsAsync(new ListSection.ItemSource()
                                            {
                                                @Override
                                                public ArrayList<ChoiceItem> getItems()
                                                {
                                                    // Builds the open-app choices afresh from the
                                                    // package manager each time getItems is called.
                                                    ArrayList<ChoiceItem> temp = new ArrayList<ChoiceItem>();

                                                    PackageManager pm = context.getPackageManager();
                                                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                                                    // Only non-system applications
                                                    for (ApplicationInfo p : packages)
                                                    {
                                                        // Skips any package whose flags include FLAG_SYSTEM,
                                                        // so only user-installed apps are offered.
                                                        if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                                        {
                                                            // Pairs each app's process name with the label
                                                            // loaded for it from the package manager.
                                                            temp.add(new ChoiceItem(p.processName, p.loadLabel(pm).toString()));
                                                        }
                                                    }

                                                    return temp;
                                                }
                                            }
                                    )))
                            .addGroup(getStringRes(R.string.action_change_server), "changeserver", new ListSection(extras, this, getStringRes(R.string.action_server), "server", false).addAllItems(serverList))
                            .addGroup(getStringRes(R.string.action_open_in_app), "openinapp", new ListSection(extras, this, getStringRes(R.string.action_screen), "show", false).addItems(new ChoiceItem("Home", getStringRes(R.string.action_show_home)),new ChoiceItem("Status", getStringRes(R.string.action_show_status)),new ChoiceItem("Preferences", getStringRes(R.string.action_show_preferences)),new ChoiceItem("Servers", getStringRes(R.string.action_show_servers)),new ChoiceItem("Remotes", getStringRes(R.string.action_show_remotes))))
                            .addGroup(getStringRes(R.string.action_quick_actions),"quickactions",new ListSection(extras,this, getStringRes(R.string.action_quick_actions),"qa",false)
                                    .addItems(
                                            new ChoiceItem("start", getStringRes(R.string.action_qa_start)),
                                            new ChoiceItem("stop", getStringRes(R.string.action_qa_stop))
                                    )
                    );

        //@formatter:on

        SettingItem[] result = {ms};

        // The tree has exactly one root, the action-type section; every other choice hangs beneath
        // it.
        return new SettingsTree(result);
    }
}
