/*
 * Builds the general settings list: entries that open the remote-view, theme, layout and
 * orientation dialogs, a remote selection screen, a recorder visibility picker, and switches for
 * haptic, fullscreen and, on tablets only, the tablet menu. Three entries are added through
 * addButtonItemUnless with the license state. The fullscreen and tablet menu switches save their
 * key and then post ConfigurationChangedEvent, which GeneralPreferencesActivity answers by
 * recreating. RemoteVisibilityClickListener shows a multi-choice dialog of the backend's visible
 * remotes and saves the chosen ids as one semicolon-joined string preference.
 */
package com.dorronex.v3.frontend.views.preferences;

import analytics.AnalyticsEvent;
import app.events.ConfigurationChangedEvent;
import app.events.RemotesDialogShownEvent;
import org.greenrobot.eventbus.EventBus;
import features.Features;
import app.listitems.SelectableItem;
import theme.ActivityTheme;
import app.util.AppUtil;
import app.util2.Prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.select.SelectActivity;

import java.util.ArrayList;
import java.util.List;

public class GeneralPreferencesFragment
        extends BasePreferencesFragment
{

    @Override
    protected AnalyticsEvent getSettingsPage() {
        return AnalyticsEvent.SETTINGS_GENERAL;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_preferences;
    }

    public void populateItems(List items)
    {
        // Read once per list build and passed to each addButtonItemUnless call.
        boolean licensed = Features.isLicensed(activity);

        addItem(items).setTitleResId(R.string.select_remote_views).subtitleResId(R.string.select_remote_views_desc).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                PreferenceDialogs.showRemotesViewDialog(activity);
            }
        });

        addButtonItemUnless(licensed, items).setTitleResId(R.string.theme_title).subtitleResId(R.string.theme_desc).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                PreferenceDialogs.showThemeDialog(activity);
            }
        });

        addItem(items).setTitleResId(R.string.remote_layout).subtitleResId(R.string.remote_layout_desc).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                PreferenceDialogs.showRemotesLayoutDialog(activity);
            }
        });

        addButtonItemUnless(licensed, items).setTitleResId(R.string.remote_select).subtitleResId(R.string.remote_select_desc).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                Intent selectIntent = new Intent(activity, SelectActivity.class);
                startActivity(selectIntent);
            }
        });

        // The recorder entry edits the switch preference with a non-inverted selection, so the
        // stored ids are the checked remotes.
        addButtonItemUnless(licensed, items).setTitleResId(R.string.pref_remotes_recorder_title).subtitleResId(R.string.pref_remotes_recorder_desc).setClickListener(new RemoteVisibilityClickListener("switch", "", R.string.pref_remotes_recorder, false));

        addItem(items).setTitleResId(R.string.preferences_title_orientation).subtitleResId(R.string.preferences_description_orientation).setClickListener(new SelectableItem.OnItemClickListener() {
            @Override
            public void onItemClick(SelectableItem item) {
                PreferenceDialogs.showOrientationDialog(activity);
            }
        });

        addItem(items).setTitleResId(R.string.preferences_title_haptic)
                .subtitleResId(R.string.preferences_description_haptic)
                .asCheckable(Prefs.isHaptic(activity))
                .alignRight()
                .setCheckedListener(new PreferenceDialogs.PreferenceToggleListener(activity, "haptic"));

        addItem(items).setTitleResId(R.string.preferences_title_fullscreen)
                .subtitleResId(R.string.preferences_description_fullscreen)
                .asCheckable(Prefs.isFullscreen(activity))
                .alignRight()
                .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        (new PreferenceDialogs.PreferenceToggleListener(activity, "fullscreen")).onCheckedChanged(isChecked);
                        // Posted after the save so the recreated activity reads the new value.
                        EventBus.getDefault().post(new ConfigurationChangedEvent());
                    }
                });

        // The tablet menu switch exists only on tablets, matching the tablet check in
        // BaseDrawerActivity.onCreate.
        if (ActivityTheme.isTablet(activity)) {
            addItem(items).setTitleResId(R.string.tabt_menu)
                    .subtitleResId(R.string.tabt_menu_desc)
                    .asCheckable(Prefs.isTabletShowMenu(activity))
                    .alignRight()
                    .setCheckedListener(new SelectableItem.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean value) {
                            (new PreferenceDialogs.PreferenceToggleListener(activity, "tablet_show_menu")).onCheckedChanged(value);
                            EventBus.getDefault().post(new ConfigurationChangedEvent());
                        }
                    });
        }
    }

    /**
     * Opens a multi-choice dialog over the backend's remotes and writes the result back to one
     * string preference. Only remotes that Features marks visible and that are not hidden are
     * listed; ids of other remotes already in the preference are left untouched on save.
     */
    class RemoteVisibilityClickListener implements SelectableItem.OnItemClickListener {

        String prefKey;
        String defaultValue;
        int titleRes;
        /**
         * When true the preference stores the unchecked remotes: a listed remote shows checked
         * exactly when its id is absent.
         */
        boolean inverted;

        private GeneralPreferencesFragment getOuter()
        {
            return GeneralPreferencesFragment.this;
        }

        public RemoteVisibilityClickListener(String prefKey, String defaultValue, int titleRes, boolean inverted) {
            this.prefKey = prefKey;
            this.defaultValue = defaultValue;
            this.titleRes = titleRes;
            this.inverted = inverted;
        }

        @Override
        public void onItemClick(SelectableItem item) {
            final ArrayList remotes = backend.getRemotes();

            // A null or empty remote list shows a toast instead of a dialog.
            if (remotes != null && remotes.size() != 0){

                final String visiblePref = PreferenceDialogs.getStringPref(activity, prefKey, defaultValue);
                // Stored ids are split on semicolons into the list that OK later edits and joins
                // back.
                final List selectedIds = AppUtil.toList(visiblePref.split(";"));
                List names = new ArrayList();
                final ArrayList ids = new ArrayList();
                List checked = new ArrayList();

                for (Remote r : (ArrayList<Remote>) remotes) {
                    if (Features.isRemoteVisible(activity, r.ID)) {
                        if (r.Hidden == null || !r.Hidden) {
                            names.add(r.Name);
                            ids.add(r.ID);
                            if (!inverted)
                                checked.add(selectedIds.contains(r.ID));
                            else
                                checked.add(!selectedIds.contains(r.ID));
                        }
                    }
                }

                // names, ids and checked are filled in the same loop, so index i refers to the
                // same remote in all three.
                CharSequence[] namesArray = new CharSequence[names.size()];
                names.toArray(namesArray);

                final boolean[] checkedArray = new boolean[checked.size()];
                for (int i = 0; i < checkedArray.length; i++) {
                    checkedArray[i] = (Boolean) checked.get(i);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(titleRes);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example, not inverted, stored a;b, remotes a, b, c listed: the user
                        // unchecks a and checks c, so a is removed and c added, giving b;c.
                        for (int i = 0; i < checkedArray.length; i++) {
                            boolean checkedState = checkedArray[i];
                            String id = ((CharSequence) ids.get(i)).toString();

                            if (!inverted) {
                                if (checkedState) {
                                    if (!selectedIds.contains(id))
                                        selectedIds.add(id);
                                } else {
                                    if (selectedIds.contains(id))
                                        selectedIds.remove(id);
                                }
                            }
                            else {
                                // Inverted mode mirrors the rule: an unchecked remote is added and
                                // a checked one removed.
                                if (!checkedState) {
                                    if (!selectedIds.contains(id))
                                        selectedIds.add(id);
                                } else {
                                    if (selectedIds.contains(id))
                                        selectedIds.remove(id);
                                }
                            }
                        }
                        PreferenceDialogs.setStringPref(getOuter().activity, prefKey, AppUtil.join(AppUtil.toArray(selectedIds), ";"));
                    }
                });

                // Cancel writes nothing; the edited checkedArray is discarded with this dialog.
                builder.setNegativeButton(R.string.cancel, null);
                builder.setNeutralButton(R.string.select_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first entry decides the direction: if it is unchecked every entry
                        // becomes checked, otherwise every entry becomes unchecked.
                        if (checkedArray.length > 0) {
                            boolean checkAll = !checkedArray[0];
                            for (int i = 0; i < checkedArray.length; i++) {
                                checkedArray[i] = checkAll;
                            }
                        }
                        // Reopen the dialog so it shows the new selection
                        dialog.dismiss();
                        // The builder still holds checkedArray, so the reopened dialog shows the
                        // updated selection and OK saves it.
                        builder.show();
                    }
                });

                // The dialog is given checkedArray itself, and each tap also writes into it,
                // keeping it in step with the shown checks.
                builder.setMultiChoiceItems(namesArray, checkedArray, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedArray[which] = isChecked;
                    }
                });

                builder.show();

                // Posted each time the dialog is opened, after it is shown.
                EventBus.getDefault().post(new RemotesDialogShownEvent());
            } else {
                showToast(R.string.no_remotes_found, false);
            }
        }
    }

}
