/*
 * Turns quick-action settings into RemoteViews for the notification, the widget and the config
 * preview. buildViews is the shared builder behind the three public variants. It sets up the edit
 * button, then fills backgroundView with one button per control of the layout, or with a red error
 * cell when there is no layout. Each button's tap is a broadcast to BackendReceiver that carries
 * the control's action URI.
 */
package com.dorronex.v3.frontend.quickactions;

import app.util.AppUtil;
import app.util.IconUtils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.Calsanex.Remote.R;
import com.dorronex.v3.backend.core.BackendReceiver;
import com.dorronex.v3.backend.data.Control;

public class QuickActionsViews {

    private Context context;
    private QuickActionsStore.QuickActionSettings settings;

    public QuickActionsViews(Context context, QuickActionsStore.QuickActionSettings settings) {
        this.context = context;
        this.settings = settings;
    }


    /**
     * Any other control shape adds nothing and leaves backgroundView empty.
     */
    private void addControlViews(RemoteViews parentView, Control control) {
        // only a grid (20) whose first child is a row (21) of buttons is rendered
        if (control.Type.byteValue() == 20 && control.Children.size() != 0) {

            Control cell = control.Children.get(0);

            if (cell.Type.byteValue() != 21) {
                return;
            }

            int id = 0;
            for (Control button : cell.Children) {

                RemoteViews buttonView = new RemoteViews(context.getPackageName(), R.layout.view_notification_button);

                // Without a color, the background is transparent (0) and the icon is tinted with
                // the textColor resource. With a color, the icon is rendered by renderIcon without
                // a tint.
                if (button.Color != null) {
                    buttonView.setInt(R.id.backgroundView, "setBackgroundColor", AppUtil.parseColor(button.Color));
                } else {
                    buttonView.setInt(R.id.backgroundView, "setBackgroundColor", 0);
                }

                if (button.Icon != null) {
                    if (button.Color != null) {
                        buttonView.setImageViewBitmap(R.id.button_icon, IconUtils.renderIcon(context, button.Icon));
                    } else {
                        buttonView.setImageViewBitmap(R.id.button_icon, IconUtils.renderIconWithColor(context, button.Icon, ContextCompat.getColor(context, R.color.textColor)));
                    }
                }
                if (button.OnTap != null) {

                    String uri = button.OnTap.URI;

                    // The action suffix and the request code both come from the button's position.
                    // PendingIntents whose intents differ only in extras count as the same, so
                    // FLAG_UPDATE_CURRENT would otherwise give every button the last URI. The
                    // third button gets action ...TAP_2 and request code 2, and buttons without
                    // OnTap still advance id.
                    Intent intent = new Intent(context, BackendReceiver.class)
                            .putExtra("URI", uri);
                    intent.setAction("com.Calsanex.Remote.QUICK_ACTIONS_TAP_" + id);
                    PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    buttonView.setOnClickPendingIntent(R.id.button_icon, pi);
                }

                parentView.addView(R.id.backgroundView, buttonView);
                id++;
            }
        }
    }

    public RemoteViews buildNormalViews() {
        return buildViews(false, false);
    }

    public RemoteViews buildCompactViews(boolean errorFix) {
        return buildViews(errorFix, false);
    }


    /**
     * errorFix keeps the edit button visible but attaches no click intent, while noEditButton
     * hides the button.
     */
    public RemoteViews buildViews(boolean errorFix, boolean noEditButton) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.view_quick_actions);
        result.removeAllViews(R.id.backgroundView);

        result.setViewVisibility(R.id.page_edit_button, (!noEditButton && settings.editButton) ? View.VISIBLE : View.GONE);
        if (!noEditButton && settings.editButton && !errorFix) {
            result.setOnClickPendingIntent(R.id.page_edit_button, createEditIntent());
        }
        // Execution reaches the code after these checks only when the layout or its default
        // control is null.
        if (settings.layout == null);
        else {
            if (settings.layout.Default == null);
            else {
                addControlViews(result, settings.layout.Default);
                return result;
            }
        }
        RemoteViews errorRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_button);
        errorRemoteViews.setViewVisibility(R.id.error_msg_control, View.VISIBLE);
        errorRemoteViews.setTextViewText(R.id.error_msg_control, "null");
        // An opaque red background with the text "null" marks a missing layout.
        errorRemoteViews.setInt(R.id.backgroundView, "setBackgroundColor", 0xffff0000);
        result.addView(R.id.backgroundView, errorRemoteViews);
        return result;

    }

    public RemoteViews buildExpandedViews() {
        return buildViews(false, true);
    }

    /**
     * Uses request code 0 and a fixed action, so every call yields the same PendingIntent, updated
     * in place.
     */
    public PendingIntent createEditIntent()
    {
        Intent intent = new Intent(context, QuickActionsConfigActivity.class);
        intent.setAction("com.Calsanex.Remote.QUICK_ACTIONS_EDIT");

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
