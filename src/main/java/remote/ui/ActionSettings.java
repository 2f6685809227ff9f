/*
 * Setting section for choosing an action of the remote picked in its parent RemoteListSection, and
 * for building the extra fields that action needs. loadLayout reads the parent's remote id,
 * fetches that layout from the RemoteSession and fills options; the list fragment reads these rows
 * through getItem and getItemCount. buildItems walks the same layout, finds the chosen action and
 * turns each extra key into a child setting of matching type, or records a raw IR code. commit
 * clears the children, registers this item and refreshes the children.
 */
package remote.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Extra;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.R;

import features.Features;

import app.model.ChoiceItem;
import app.session.RemoteSession;
import app.wizard.ChoiceDialogFragment;
import app.wizard.ChoiceListFragment;

import app.keys.KeyNames;

import app.settings.SettingEntry;
import app.settings.SettingList;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionSettings extends ListSection {
    protected Context context;
    protected ChoiceListFragment childFragment;
    /**
     * The extra fields built for the chosen action; findItem searches them and collectItems
     * flattens them after this section.
     */
    protected SettingList childItems = new SettingList();
    /**
     * The ChoiceItem rows shown in the list fragment, rebuilt by every loadLayout call.
     */
    protected ArrayList options = new ArrayList<>();
    /**
     * This is the caller's own list, so the Active Server entry that buildItems may insert at
     * index 0 is also visible to the caller.
     */
    protected ArrayList servers;
    protected RemoteSession remoteData;
    protected Layout layout;
    protected boolean loaded = false;
    private String irCode = null;

    public ActionSettings(Bundle bundle, SettingsStore store, String label, String group, RemoteSession session,
                          Context appContext, ArrayList serverList, boolean expanded) {
        super(bundle, store, label, group, expanded);
        context = appContext;
        remoteData = session;
        servers = serverList;
    }

    /**
     * Turns underscores into spaces and upper-cases the first character, e.g. "volume_up" gives
     * "Volume up". An empty string makes substring(0, 1) throw, so callers must pass a non-empty
     * name.
     */
    private String capitalize(String s) {
        s = s.replace("_", " ");
        String first = s.substring(0, 1).toUpperCase();
        return first + s.substring(1);
    }

    /**
     * Rebuilds childItems from scratch. layout must already be set by loadLayout. With the feature
     * enabled the action is matched on Help, otherwise on Name.
     */
    public void buildItems() {
        childItems.clear();
        irCode = null;
        for (Action action : layout.Actions) {
            if (action != null) {
                // The loop does not stop at the first match, so every action that matches the
                // current value adds its extras.
                if ((action.Help != null && action.Help.equals(getValue()) && Features.isEnabled(context)) || (action.Name != null && action.Name.equals(getValue()) && !Features.isEnabled(context))) {
                    if (action.Extras != null) {
                        Iterator iterator2 = action.Extras.Values.iterator();
                        while (iterator2.hasNext()) {
                            Extra extra = (Extra) iterator2.next();
                            // The else branch runs only when the feature is enabled and the action
                            // has exactly one extra whose key is null; in every other case a
                            // null-keyed extra is skipped just below.
                            if (extra.Key != null || action.Extras.Values.size() != 1 || !Features.isEnabled(context)) {
                                if (extra.Key == null) {
                                    continue;
                                }
                                // Keys have the form label or label:type, e.g. "speed:number"
                                // gives the label "Speed" and a NumberItem. Keys with two or more
                                // colons are skipped, and ":" alone splits into an empty array and
                                // is skipped too.
                                String[] parts = extra.Key.split(":");
                                if (parts.length > 0) {
                                    // A key that starts with a colon, such as ":number", has an
                                    // empty first part and gets the localized default label.
                                    String labelName = parts[0].length() > 0 ? Character.toUpperCase(parts[0].charAt(0)) + parts[0].substring(1) : context.getResources().getString(R.string.action_extra_value);
                                    if (parts.length == 1) {
                                        // Each child's key is "extras" plus the full extra key,
                                        // and the extra's Value goes into the hint slot of the new
                                        // item.
                                        childItems.add(new StringItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value));
                                    } else {
                                        if (parts.length != 2) {
                                            continue;
                                        }
                                        // Plural type names give a MultiValueItem and singular
                                        // names give a single-choice item. "enums" must be tested
                                        // before "enum", because "enum" is a prefix of it.
                                        if (parts[1].toLowerCase().equals("numbers")) {
                                            childItems.add(new MultiValueItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, ChoiceDialogFragment.ChoiceType.Number));
                                        } else if (parts[1].toLowerCase().equals("number")) {
                                            childItems.add(new NumberItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value));
                                        } else if (parts[1].toLowerCase().startsWith("enums")) {
                                            // Drops the first six characters (the type name plus
                                            // one opening character) and the last character, so
                                            // "enums(low,high)" yields "low,high". A type string
                                            // shorter than seven characters makes substring throw.
                                            String substring = parts[1].substring(6, parts[1].length() - 1);
                                            ChoiceItem[] fromKeys = ChoiceItem.fromKeys(substring.split(","));
                                            MultiValueItem multiValueItem = new MultiValueItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, ChoiceDialogFragment.ChoiceType.Single);
                                            childItems.add(multiValueItem.addValueItems(fromKeys));
                                        } else if (parts[1].toLowerCase().startsWith("enum")) {
                                            // Same slicing with a five-character skip, so
                                            // "enum(a,b)" yields "a,b".
                                            String substring = parts[1].substring(5, parts[1].length() - 1);
                                            ChoiceItem[] fromKeys = ChoiceItem.fromKeys(substring.split(","));
                                            childItems.add(new ListSection(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, true).addItems(fromKeys));
                                        } else if (parts[1].toLowerCase().equals("keys")) {
                                            // The offered key names depend on the session's
                                            // platform string.
                                            String[] fromKeys = KeyNames.forRemote(remoteData.getPlatform());
                                            childItems.add(new MultiValueItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, ChoiceDialogFragment.ChoiceType.Single).addValueItems(ChoiceItem.fromKeys(fromKeys)));
                                        } else if (parts[1].toLowerCase().equals("key")) {
                                            childItems.add(new ListSection(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, true).addItems(ChoiceItem.fromKeys(KeyNames.forRemote(remoteData.getPlatform()))));
                                        } else if (parts[1].toLowerCase().equals("buttons")) {
                                            childItems.add(new MultiValueItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, ChoiceDialogFragment.ChoiceType.Single).addValueItems(ChoiceItem.fromKeys(KeyNames.BUTTONS)));
                                        } else if (parts[1].toLowerCase().equals("button")) {
                                            // Unlike the "key" case, this ListSection is created
                                            // collapsed (expanded is false).
                                            childItems.add(new ListSection(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, false).addItems(ChoiceItem.fromKeys(KeyNames.BUTTONS)));
                                        } else if (parts[1].toLowerCase().equals("strings")) {
                                            childItems.add(new MultiValueItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value, ChoiceDialogFragment.ChoiceType.String));
                                        } else if (parts[1].toLowerCase().equals("string")) {
                                            childItems.add(new StringItem(getBundle(), store, labelName, "extras" + extra.Key, extra.Value));
                                        }
                                    }
                                }
                            } else {
                                // A single unnamed extra carries the IR code
                                setValue("@ircode");
                                // irCode belongs to this ActionSettings and is cleared each time
                                // the items are rebuilt.
                                irCode = action.Extras.Values.get(0).Value;
                            }
                        }
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }
        // When no extras were built, the platform is unknown and the feature is off, a disabled
        // placeholder StringItem keyed "extras" is shown instead.
        if (childItems.size() == 0 && remoteData.getPlatform().equals("unknown") && !Features.isEnabled(context)) {
            childItems.add(new StringItem(getBundle(), store, context.getResources().getString(R.string.action_extras), "extras", "").setEnabled(false));
        }
        // Checking index 0 keeps repeated buildItems calls from inserting a second Active Server
        // entry; the entry is added already selected.
        if (!(servers.size() > 0 && servers.get(0).equals("Active Server")) && !Features.isEnabled(context)) {
            servers.add(0, new ChoiceItem("Active Server", context.getResources().getString(R.string.action_active_server)).setSelected(true));
        }

        // The server chooser is added after the extras, so it is always the last child.
        if (!Features.isEnabled(context)) {
            childItems.add(new ListSection(getBundle(), store, context.getResources().getString(R.string.action_server), "server", false).addAllItems(servers));
        }

        store.save();
    }

    /**
     * Only actions with Help become options, labelled with their capitalized Name. On the unknown
     * platform every action name is also gathered, but those names are used only when no action
     * had Help. A null layout leaves options empty, which isValid treats as valid.
     */
    public void loadLayout() {
        options.clear();
        // The parent must be a RemoteListSection, as set by RemoteListSection.addSetting; any
        // other parent makes this cast throw.
        String remoteId = ((RemoteListSection) getParent()).getRemoteId();
        this.layout = this.remoteData.getLayout(remoteId);
        if (this.layout != null && this.layout.Actions != null) {
            ArrayList choiceItemArrayList = new ArrayList();
            for (Action action : this.layout.Actions) {
                if (remoteData.getPlatform().equals("unknown")) {
                    choiceItemArrayList.add(new ChoiceItem(action.Name));
                }
                if (action.Help != null) {
                    options.add(new ChoiceItem(action.Name, capitalize(action.Name), action.Help));
                }
            }
            if (options.size() == 0) {
                options.addAll(choiceItemArrayList);
            }
        }
        // An open list fragment is told to re-read the new options; before createFragment runs,
        // the field is null and this step is skipped.
        if (childFragment != null) {
            childFragment.reloadItems();
        }
    }

    @Override
    public void refresh() {
        loadLayout();
    }

    @Override
    public Fragment createFragment() {
        // The layout is loaded before the fragment is created, so options are already current by
        // then.
        loadLayout();
        return childFragment = ChoiceListFragment.newSingleInstance(getKey(), expanded);
    }

    @Override
    public SettingItem findItem(String key) {
        // This section's own full key is matched first, and then the built extras are searched.
        if (getKey().equals(key)) {
            return this;
        }
        return childItems.find(key);
    }

    @Override
    public void collectItems(ArrayList list) {
        super.collectItems(list);
        if (childItems.size() != 0) {
            childItems.collectItems(list);
        }
    }

    @Override
    public void addEntries(ArrayList list) {
        list.add(new SettingEntry(getTitle(), getValue(), getKey()));
        // This entry appears only when the chosen action of this instance stored a code.
        if (irCode != null) {
            list.add(new SettingEntry("Extra", irCode, "_extras"));
        }
    }

    @Override
    public boolean isValid() {
        // With no options the section is valid whatever its value; otherwise any non-null,
        // non-empty value passes the final check.
        String value = getValue();
        if (options.size() == 0) {
            return true;
        }
        for (int i = 0; i < options.size(); ++i) {
            if (options.get(i).equals(value)) {
                return true;
            }
        }
        return getValue() != null && !TextUtils.isEmpty(getValue());
    }

    @Override
    public void commit() {
        // Children are cleared before this item is registered, so values left from a previously
        // chosen action do not carry over; each child's refresh runs only after the commit.
        for (SettingItem currentItem : childItems) {
            currentItem.setValue("");
        }
        super.commit();

        for (SettingItem currentItem : childItems) {
            currentItem.refresh();
        }
    }

    @Override
    public ChoiceItem getItem(int index) {
        // Rows come from options, not from the inherited items list.
        return (ChoiceItem) options.get(index);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
