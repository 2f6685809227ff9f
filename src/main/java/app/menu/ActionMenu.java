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

    RemoteSession remotes;

    public ActionMenu(Bundle bundle, Context context, RemoteSession remotes) {
        super(context);
        this.remotes = remotes;

        // buildItems reads extras, so it is assigned before init() is called.
        extras = bundle;
        init();
    }

    /**
     * A host equal to "bt", ignoring case, gets the first icon resource. Every other host gets the
     * second.
     */
    private int getIconRes(ConnectionInfo c) {
        int iconId;
        if (c.host.equalsIgnoreCase("bt"))
            iconId = 2131230877;
        else
            iconId = 2131230917;

        return iconId;

    }

    private String getStringRes(int id) {
        return context.getResources().getString(id);
    }

    @Override
    protected SettingsTree buildItems() {


        // Get Remotes List
        ArrayList<ChoiceItem> remoteList = new ArrayList<ChoiceItem>();
        // This local shadows the field of the same name. The session itself is reached through
        // this.remotes below.
        ChoiceItem[] remotes = null;

        // With no session the list stays empty. If the session returns null, a single placeholder
        // item from a string resource is offered instead.
        if (this.remotes != null) {
            ArrayList<Remote> r = this.remotes.getRemotes();

            if (r != null) {
                for (Remote i : r) {
                    remoteList.add(new ChoiceItem(i.Name));
                }
            } else {
                remoteList.add(new ChoiceItem(getStringRes(2131821861)));
            }
        }
        remotes = new ChoiceItem[remoteList.size()];
        remotes = remoteList.toArray(remotes);

        // Get Servers Lists
        ArrayList<ChoiceItem> serverList = new ArrayList<ChoiceItem>();
        ArrayList<ChoiceItem> wolServerList = new ArrayList<ChoiceItem>();

        List<ConnectionInfo> connections = Accounts.getAll(context);

        for (ConnectionInfo i : connections) {
            // Only connections with a non-null, non-empty port are listed under the wol entry,
            // keyed by the port. Every connection goes into serverList, valued by its address.
            if (i.port != null && !i.port.equals(""))
                wolServerList.add(new ChoiceItem(i.port, i.name, getIconRes(i), i.port));
            serverList.add(new ChoiceItem(i.name, i.name, getIconRes(i), i.address));
        }

        // When this is false, the irsend group is left out of the device section.
        boolean business = ConnectionManager.getInstance(context).isBusiness();

        //@formatter:off

        MultiSection ms = new MultiSection(extras, this, getStringRes(2131820773), "actiontype",false)
                .addGroup(getStringRes(2131820766), "remoteaction",new RemoteListSection(extras,this,getStringRes(2131820765),"remoteselect",this.remotes,context,true)
                        .addSetting(new ActionSettings(extras,this,getStringRes(2131820733),"actionselect",this.remotes,context,serverList, true),"remoteselect"))
                .addGroup(getStringRes(2131820760),"openremote",new ListSection(extras,this,getStringRes(2131820765),"remote",true).addRemotes(this.remotes != null ? this.remotes.getRemotes() : new ArrayList<Remote>(), false))
                .addGroup(getStringRes(2131820737),"deviceaction",
                        new MultiSection(extras,this,getStringRes(2131820737),"device",false)
                                .addWithPrefix(getStringRes(2131820776),"wol","wol", new ListSection(extras,this,getStringRes(2131820768),"server",true).addAllItems(wolServerList))
                                .addSimple(getStringRes(2131820745),"keyboard")
                                .addSimple(getStringRes(2131820753),"mouse")
                                .addSimple(getStringRes(2131820775),"vibrate")
                                .addSimple(getStringRes(2131820747),"listen")
                                .addWithPrefix(getStringRes(2131820771), "toast", "toast", new StringItem(extras, this, getStringRes(2131820771),"-1",getStringRes(2131820771)))
                                .addIf((business), getStringRes(2131820744), "irsend", "irsend", new MultiSection(extras, this, getStringRes(2131820741), "irlearnpath", false)
                                        .addGroup(getStringRes(2131820732), "learnir", new BooleanItem(extras, this, getStringRes(2131820746), "-1", "learnir").setEnabled(false))
                                        .addGroup(getStringRes(2131820742), "inputir", new ActionItem(extras, this, getStringRes(2131820743), "-1", "inputir").setEnabled(false))
                                        )
                                .addGroup(getStringRes(2131820770), "tasker", new StringItem(extras, this, getStringRes(2131820770),"-1",""))
                                .addWithPrefix(getStringRes(2131820757), "activity", "activity", new StringItem(extras, this, getStringRes(2131820757),"-1",""))
                                .addWithPrefix(getStringRes(2131820735), "broadcast", "broadcast", new StringItem(extras, this, getStringRes(2131820735),"-1",""))
                                .addWithPrefix(getStringRes(2131820774), "uri", "uri", new StringItem(extras, this, getStringRes(2131820774),"-1",""))
                                .addWithPrefix(getStringRes(2131820758), "openapp", "openapp", new ListSection(extras, this, getStringRes(2131820758),"-1",true).loadItemsAsync(new ListSection.ItemSource()
                                            {
                                                @Override
                                                public ArrayList<ChoiceItem> getItems()
                                                {
                                                    // Passed to loadItemsAsync rather than called here,
                                                    // so the package scan does not run while the tree is
                                                    // built. Each entry is keyed by processName and
                                                    // labelled with the application's loaded label.
                                                    ArrayList<ChoiceItem> temp = new ArrayList<ChoiceItem>();

                                                    PackageManager pm = context.getPackageManager();
                                                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                                                    // Only non-system applications
                                                    for (ApplicationInfo p : packages)
                                                    {
                                                        // Applications with the FLAG_SYSTEM bit set are
                                                        // skipped.
                                                        if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                                        {
                                                            temp.add(new ChoiceItem(p.processName, p.loadLabel(pm).toString()));
                                                        }
                                                    }

                                                    return temp;
                                                }
                                            }
                                    )))
                            .addGroup(getStringRes(2131820736), "changeserver", new ListSection(extras, this, getStringRes(2131820768), "server", false).addAllItems(serverList))
                            .addGroup(getStringRes(2131820759), "openinapp", new ListSection(extras, this, getStringRes(2131820769), "show", false).addItems(new ChoiceItem("Home", getStringRes(2131820740)),new ChoiceItem("Status", getStringRes(2131821476)),new ChoiceItem("Preferences", getStringRes(2131821472)),new ChoiceItem("Servers", getStringRes(2131821475)),new ChoiceItem("Remotes", getStringRes(2131821474))))
                            .addGroup(getStringRes(2131820762),"quickactions",new ListSection(extras,this, getStringRes(2131820762),"qa",false)
                                    .addItems(
                                            new ChoiceItem("start", getStringRes(2131820763)),
                                            new ChoiceItem("stop", getStringRes(2131820764))
                                    )
                    );

        //@formatter:on

        SettingItem[] result = {ms};

        // The whole menu is one root MultiSection keyed "actiontype". Its groups are remoteaction,
        // openremote, deviceaction, changeserver, openinapp and quickactions.
        return new SettingsTree(result);
    }
}
