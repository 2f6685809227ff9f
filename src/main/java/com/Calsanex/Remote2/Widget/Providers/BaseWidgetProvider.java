/*
 * Draws home-screen widgets from per-widget XML files kept in the private "UrWidgets" directory,
 * and deletes those files once their widgets are gone. onUpdate hands each id to updateWidget.
 * updateWidget first prunes stale files through removeStaleWidgetFiles, then parses that widget's
 * file and walks its rows and buttons. It sets colors, icons, text and click intents on views
 * looked up by generated names, then pushes the result to AppWidgetManager. All three methods rely
 * on the same "UrWidget_<id>.widget" naming, and only files that follow it survive pruning.
 */
package com.Calsanex.Remote2.Widget.Providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.Calsanex.Remote2.Backend.BackendClient;
import com.Calsanex.Remote2.Widget.Config.WidgetConfigEdit;
import com.Calsanex.Remote2.util.AppUtils;
import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private static final String LOG_TAG = "UrBaseWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(LOG_TAG, "Updating widget!");

        // Each id is handled on its own, and updateWidget catches its own failures, so one broken
        // widget file does not stop the others from updating.
        for (int appWidgetId : appWidgetIds) {
            Log.d(LOG_TAG, "Updating widget " + appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // A single try wraps the whole loop, so an exception part-way stops deletion of the
        // remaining ids.
        try {
            for (int appWidgetId : appWidgetIds) {
                // This path must match the one built in updateWidget and the name pattern parsed
                // in removeStaleWidgetFiles.
                File file = new File(context.getDir("UrWidgets", Context.MODE_PRIVATE), "UrWidget_" + appWidgetId + ".widget");
                Log.d(LOG_TAG, "Deleting file " + file.getName());
                file.delete();
            }
        } catch (Exception err) {
            Log.d(LOG_TAG, "Error while deleting widgets...");
            System.out.print(err.getMessage());
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Pruning runs on every update, so files of widgets removed without onDeleted are still
        // cleared on the next redraw.
        removeStaleWidgetFiles(context);

        try {
            // Rows, buttons and icons are only ever made visible here, never hidden, so views
            // absent from the file keep whatever state the layout gives them.
            RemoteViews widget_view = new RemoteViews(context.getPackageName(), LayoutIds.widgetLayout);

            File file = new File(context.getDir("UrWidgets", Context.MODE_PRIVATE), "UrWidget_" + widgetId + ".widget");

            // A missing file throws here and lands in the outer catch, so the widget keeps its
            // previous views.
            FileInputStream fis = new FileInputStream(file);
            Document doc;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(fis);
            } finally {
                // The stream is closed even when parsing throws.
                fis.close();
            }
            // Normalizing merges adjacent text nodes, so getElementText reads an element's whole
            // text from its single first child.
            doc.getDocumentElement().normalize();

            List<PendingIntent> uris = new ArrayList<>();
            List<Integer> button_ids = new ArrayList<>();

            Element widgetColElement = (Element) doc.getElementsByTagName("widget").item(0);
            NodeList rowNodes = widgetColElement.getChildNodes();

            // The row index r is the child's position among all child nodes, text nodes included.
            // For example, the third child node drives "row2", and the same holds for columns.
            for (int r = 0; r < rowNodes.getLength(); r++) {
                NodeList colNodes = rowNodes.item(r).getChildNodes();

                // Views are found by generated name; for r=1, c=2 the lookups are "row1",
                // "button12", "text12" and "image12". getIdentifier returns 0 when no such view
                // exists.
                int id = context.getResources().getIdentifier("row" + r, "id", context.getPackageName());
                widget_view.setViewVisibility(id, View.VISIBLE);

                for (int c = 0; c < colNodes.getLength(); c++) {
                    Node btnNode = colNodes.item(c);
                    NodeList btnChildNodes = btnNode.getChildNodes();

                    int button_id = context.getResources().getIdentifier("button" + r + c, "id", context.getPackageName());

                    widget_view.setViewVisibility(button_id, View.VISIBLE);

                    int text_id = context.getResources().getIdentifier("text" + r + c, "id", context.getPackageName());
                    int icon_id = context.getResources().getIdentifier("image" + r + c, "id", context.getPackageName());

                    // Button position in the upper byte, widget id in the rest
                    int requestID = (r * 12 + c) << 24 | widgetId;

                    try {
                        for (int bc = 0; bc < btnChildNodes.getLength(); bc++) {
                            Node child = btnChildNodes.item(bc);
                            // Whitespace and other non-element children are skipped here, although
                            // they still counted toward r and c.
                            if (child.getNodeType() != Node.ELEMENT_NODE)
                                continue;

                            Element childElement = (Element) child;

                            // Each branch reads its value through getElementText on the whole
                            // button, which returns the first matching descendant. A repeated tag
                            // therefore reuses the first one's value.
                            if (((Element) child).getTagName().equals("color")) {
                                // The color is a decimal int, so a packed ARGB value with alpha
                                // set is written as a negative number.
                                if (AppUtils.supportsBackgroundColor())
                                    widget_view.setInt(button_id, "setBackgroundColor", Integer.parseInt(getElementText("color", (Element) btnNode)));

                            } else if (childElement.getTagName().equals("icon")) {
                                // The value is a drawable resource id. If that drawable is not a
                                // BitmapDrawable, the cast throws and the per-button catch skips
                                // this button's remaining children.
                                int icon = Integer.parseInt(getElementText("icon", (Element) btnNode));

                                widget_view.setImageViewBitmap(icon_id, ((BitmapDrawable) context.getResources().getDrawable(icon)).getBitmap());
                                // Icon and text hide each other, so whichever of the two tags
                                // comes later in the button decides what shows.
                                widget_view.setViewVisibility(icon_id, View.VISIBLE);
                                widget_view.setViewVisibility(text_id, View.GONE);
                            }else if (childElement.getTagName().equals("text")) {
                                String text = getElementText("text", (Element) btnNode);
                                // An empty text element leaves the text and icon visibility
                                // unchanged.
                                if (text != null && text.length() > 0) {
                                    widget_view.setTextViewText(text_id, text);
                                    widget_view.setViewVisibility(text_id, View.VISIBLE);
                                    widget_view.setViewVisibility(icon_id, View.GONE);
                                }
                            } else if (childElement.getTagName().equals("uri")) {
                                String uri = getElementText("uri", (Element) btnNode);
                                // An empty uri leaves the button without a click target, and
                                // processing moves on to the button's next child.
                                if (uri.length() == 0)
                                    continue;

                                Intent commandIntent = new Intent(context, BackendClient.class).putExtra("URI", uri);
                                // Every button intent targets the same service with the same
                                // action, and extras do not count when PendingIntents are matched.
                                // Without a distinct request code, each FLAG_CANCEL_CURRENT call
                                // would replace the previous button's intent. For r=1, c=2 the
                                // code is (14 << 24) | widgetId.
                                PendingIntent pending_intent = PendingIntent.getService(context, requestID, commandIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                                uris.add(pending_intent);
                                button_ids.add(button_id);
                            }
                        }
                    } catch (Exception err) {
                        // Views already set for this button stay set, and the loop continues with
                        // the next button.
                        System.out.print(err.getMessage());
                    }
                }
            }

            // A missing attribute means editable; any value other than "true", ignoring case,
            // turns editing off.
            boolean canEdit = ((Element) widgetColElement).hasAttribute("editable") ? ((Element) widgetColElement).getAttribute("editable").equalsIgnoreCase("true") : true;

            if (canEdit) {
                Intent configIntent = new Intent(context, WidgetConfigEdit.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                // The high byte 0x9C keeps this code apart from button codes, whose high byte is
                // r*12+c. Both schemes assume widgetId fits in the low 24 bits.
                int requestID = 0x9c000000 | widgetId;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                widget_view.setOnClickPendingIntent(com.Calsanex.Remote2.IdRes.editArea, pendingIntent);
                // The edit area gets a translucent black tint with alpha 0x44.
                widget_view.setInt(com.Calsanex.Remote2.IdRes.editArea, "setBackgroundColor", Color.parseColor("#44000000"));
                widget_view.setViewVisibility(com.Calsanex.Remote2.IdRes.editIcon, View.VISIBLE);
            } else {
                widget_view.setViewVisibility(com.Calsanex.Remote2.IdRes.editIcon, View.GONE);
            }


            if (AppUtils.supportsBackgroundColor()) {
                // The indicator turns green while a debugger is attached and is cleared otherwise.
                if (Debug.isDebuggerConnected()) {
                    widget_view.setInt(com.Calsanex.Remote2.IdRes.debugIndicator, "setBackgroundColor", Color.GREEN);
                } else {
                    widget_view.setInt(com.Calsanex.Remote2.IdRes.debugIndicator, "setBackgroundColor", Color.TRANSPARENT);
                }
            }

            // URIs are paired with buttons by list index; each button id is added together with
            // its uri, so the click targets line up.
            for (int i = 0; i < button_ids.size(); i++)
                widget_view.setOnClickPendingIntent(button_ids.get(i), uris.get(i));

            try {
                // A failure in this null update is only logged, so the full update below still
                // runs.
                appWidgetManager.updateAppWidget(widgetId, null);
            }catch(Exception e){
                Log.e(LOG_TAG, "Could not clean widget...");
            }

            appWidgetManager.updateAppWidget(widgetId, widget_view);

        } catch (Exception err) {
            System.out.print(err.getMessage());

            Log.d(LOG_TAG, "Could not update widget " + widgetId, err);
        }
    }

    public static void removeStaleWidgetFiles(Context context) {
        // Ids are gathered from the eight provider classes listed below. A widget whose provider
        // is not in this list has its file deleted on the next update anywhere.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<Integer> activeIds = new ArrayList<>();

        for (Class appWidgetProvder : new Class[]{
                WidgetProvider1x1.class,
                WidgetProvider2x1.class,
                WidgetProvider2x2.class,
                WidgetProvider3x1.class,
                WidgetProvider3x3.class,
                WidgetProvider4x1.class,
                WidgetProvider4x2.class,
                WidgetProvider4x4.class,
        }) {
            for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, appWidgetProvder)))
                activeIds.add(id);
        }

        try {
            File widgetFiles = context.getDir("UrWidgets", Context.MODE_PRIVATE);
            if (widgetFiles != null) {
                // If listFiles returns null, the loop throws and the outer catch logs it, so
                // nothing is pruned.
                for (File file : widgetFiles.listFiles()) {
                    String fileName = file.getName();

                    // Files that do not follow the naming pattern are deleted outright.
                    if (!fileName.startsWith("UrWidget_") || !fileName.endsWith(".widget")) {
                        Log.d(LOG_TAG, "Deleting file " + file.getName());
                        file.delete();
                        continue;
                    }

                    // For example, "UrWidget_42.widget" becomes "42".
                    fileName = fileName.replace("UrWidget_", "").replace(".widget", "");

                    // A name that is not a number keeps -1, which matches no active id, so that
                    // file is deleted too. For example, "UrWidget_abc.widget" is removed.
                    int widgetID = -1;

                    try {
                        widgetID = Integer.parseInt(fileName);
                    } catch (NumberFormatException err) {
                    }

                    // The int is boxed to Integer, so contains compares by value.
                    if (!activeIds.contains(widgetID)) {
                        Log.d(LOG_TAG, "Deleting widget " + widgetID);
                        file.delete();
                    }
                }
            }
        } catch (Exception err) {
            Log.d(LOG_TAG, "Error while deleting widgets...");
            System.out.print(err.getMessage());
        }
    }

    private static String getElementText(String tagName, Element parentElement) {
        // Returns the text of the first matching descendant, or "" for an empty element. It throws
        // when the tag is missing, so one bad button is skipped by the per-button catch.
        Node text = parentElement.getElementsByTagName(tagName).item(0).getChildNodes().item(0);
        return text == null ? "" : text.getNodeValue();
    }
}
