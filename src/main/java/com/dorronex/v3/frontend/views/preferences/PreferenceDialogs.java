/*
 * Static helpers behind the settings rows: each show method builds an AlertDialog, preselects the
 * stored value where it can, and writes the user's pick through Prefs or straight to the default
 * SharedPreferences. Layout, orientation and theme picks also post a ConfigurationChangedEvent on
 * the default EventBus, which PreferencesActivity answers by recreating itself. The remaining
 * helpers read and write the same default SharedPreferences, and PreferenceToggleListener adapts
 * setBooleanPref to a row's checked-change callback.
 */
package com.dorronex.v3.frontend.views.preferences;

import app.listitems.SelectableItem;
import app.util2.Prefs;

import org.greenrobot.eventbus.EventBus;
import app.events.ConfigurationChangedEvent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.R;

import java.util.Iterator;
import java.util.List;

public abstract class PreferenceDialogs {

    /**
     * Only OK saves, so closing the dialog any other way keeps the old sensitivity.
     */
    public static void showSensitivityDialog(Context context) {
        int theSensitivity = Prefs.getMouseSensitivity(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_preference_seekbar, null);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.preference_seekbar);
        final TextView textView = (TextView) view.findViewById(R.id.preference_seekbar_label);

        // Progress is set while the bar still has its default maximum, and setMax then clamps it;
        // a stored 14 would show as 10.
        seekBar.setProgress(theSensitivity);
        seekBar.setMax(10);
        textView.setText(R.string.pref_dialog_sensitivity_label);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_sensitivity_title);
        builder.setView(view);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                int newSensitivity = seekBar.getProgress();
                Prefs.setMouseSensitivity(context, newSensitivity);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Edits the stored scroll sensitivity through three positions: the stored 0 to 10 is read into
     * a bucket, and one fixed value per bucket is written back.
     */
    public static void showTimeoutDialog(Context context) {
        int delay = Prefs.getMouseScrollSensitivity(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_preference_seekbar, null);
        int progress = delay;
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.preference_seekbar);
        final TextView textView = (TextView) view.findViewById(R.id.preference_seekbar_label);

        // Stored 0 to 6 become position 0, 7 and 8 become 1, and 9 and 10 become 2. Any other
        // value keeps progress equal to the stored number and is clamped by setMax below, so 12
        // shows as 2 and a negative value as 0.
        switch (delay) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                progress = 0;
                break;
            case 7:
            case 8:
                progress = 1;
                break;
            case 9:
            case 10:
                progress = 2;
                break;
        }
        seekBar.setProgress(progress);
        seekBar.setMax(2);
        textView.setText(R.string.pref_dialog_scroll_label);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_scroll_title);
        builder.setView(view);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                int newDelay = seekBar.getProgress();
                // Positions map back as 2 to 9 and 1 to 7, and 0 stays 0. A stored 8 opens at
                // position 1 and is saved as 7 on OK, so confirming without moving the bar can
                // still change the value.
                switch (newDelay) {
                    case 2:
                        newDelay = 9;
                        break;
                    case 1:
                        newDelay = 7;
                        break;
                }
                Prefs.setMouseScrollSensitivity(context, newDelay);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A tap on an entry saves and closes at once; there is no OK button.
     */
    public static void showScrollSpeedDialog(Context context) {
        int delay = Prefs.getMouseDelay(context);
        int itemToSelect = 0;

        // Only an exact 25 or 50 selects the second or third entry; any other stored delay,
        // including 0, preselects the first.
        if (delay == 25) {
            itemToSelect = 1;
        } else if (delay == 50) {
            itemToSelect = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_mouse_delay_title);
        builder.setSingleChoiceItems(R.array.pref_mouse_delay_entries, itemToSelect,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index order must match R.array.pref_mouse_delay_entries: entry 0 stores
                        // 0, entry 1 stores 25 and entry 2 stores 50. An entries array longer than
                        // three would index past this one.
                        final int delays[] = { 0, 25, 50 };
                        int newDelay = delays[which];

                        Prefs.setMouseDelay(context, newDelay);
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The value is read through Prefs but written under the raw remotes_list key, and the order of
     * values must follow R.array.pref_remotes_view_entries.
     */
    public static void showRemotesViewDialog(Context context) {
        // check saved value
        final String[] values = {
                "all_remotes",
                "most_used_remotes",
                "recent_remotes"
        };
        final String value = Prefs.getRemotesList(context);

        // A stored value that is not in values, or no value at all, leaves the first entry
        // preselected.
        int current = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                current = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_remotes_view_title);
        builder.setSingleChoiceItems(R.array.pref_remotes_view_entries, current,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStringPref(context, "remotes_list",
                                values[which]);
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Follows the same pattern for list or grid layout, and also posts a ConfigurationChangedEvent
     * after storing, so a subscribed screen can rebuild.
     */
    public static void showRemotesLayoutDialog(Context context) {
        final String[] values = {
                "list",
                "grid"
        };
        final String value = Prefs.getRemotes(context);

        int current = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                current = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_remotes_layout_title);
        builder.setSingleChoiceItems(R.array.pref_remotes_layout_entries, current,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStringPref(context, "remotes", values[which]);
                        dialog.dismiss();

                        // Posted after the write, which apply makes visible in memory at once, so
                        // a subscriber that rebuilds reads the new layout.
                        EventBus.getDefault().post(new ConfigurationChangedEvent());
                    }
                });
        builder.show();
    }

    /**
     * Uses a plain item list, so nothing is preselected; any tap stores the matching value and
     * posts a ConfigurationChangedEvent.
     */
    public static void showOrientationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_orientation_title);
        builder.setItems(R.array.pref_orientation_entries,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index order follows R.array.pref_orientation_entries: 0 none, 1
                        // landscape, 2 portrait, 3 natural.
                        final String[] values = new String[]{
                                "none",
                                "landscape",
                                "portrait",
                                "natural",
                        };
                        String value = values[which];
                        setStringPref(context, "orientation", value);
                        dialog.dismiss();

                        EventBus.getDefault().post(new ConfigurationChangedEvent());
                    }
                });
        builder.show();
    }

    public static void showThemeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_dialog_theme_title);
        builder.setItems(R.array.pref_theme_entries,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 stores light and 1 stores dark, in the order of
                        // R.array.pref_theme_entries.
                        final String values[] = new String[]{
                                "light",
                                "dark",
                        };
                        String theme = values[which];
                        setStringPref(context, "theme", theme);
                        dialog.dismiss();

                        EventBus.getDefault().post(new ConfigurationChangedEvent());
                    }
                });
        builder.show();
    }

    /**
     * Returns dVal when the key is absent from the default SharedPreferences.
     */
    public static String getStringPref(Context context, String key, String dVal) {
        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPre.getString(key, dVal);
    }

    /**
     * Matching ignores case, so a stored Dark also counts; a value that is neither light nor dark
     * makes both checks false.
     */
    public static boolean isDarkTheme(Context context) {
        return Prefs.getTheme(context).equalsIgnoreCase("dark");
    }

    public static boolean isLightTheme(Context context) {
        return Prefs.getTheme(context).equalsIgnoreCase("light");
    }

    /**
     * Any string is written despite the parameter name; apply updates memory at once and saves to
     * disk in the background.
     */
    public static void setStringPref(Context context, String key, String theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, theme).apply();
    }

    public static void setBooleanPref(Context context, String key, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, isChecked).apply();
    }

    /**
     * Adds the remote's ID unless an entry equal to it ignoring case is already there, in which
     * case nothing is written. With abc stored, an item whose ID is ABC returns early.
     */
    public static void addRemoteId(Context context, Remote item) {
        List selectedRemotes = Prefs.getSelectedRemotes(context);
        for (Iterator<String> iterator = selectedRemotes.iterator(); iterator.hasNext(); ) {
            String remoteId = iterator.next();
            if (remoteId.equalsIgnoreCase(item.ID)) {
                return;
            }
        }
        selectedRemotes.add(item.ID);
        Prefs.setSelectedRemotes(context, selectedRemotes);
    }

    /**
     * Turns a row's checked change into setBooleanPref under the given key, using the context it
     * was built with.
     */
    public static class PreferenceToggleListener implements SelectableItem.OnCheckedChangeListener {
        String key;
        Context context;

        public PreferenceToggleListener(Context context, String key) {
            this.key = key;
            this.context = context;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            setBooleanPref(context, key, isChecked);
        }
    }
}
