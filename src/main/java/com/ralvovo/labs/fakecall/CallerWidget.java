/*
 * Home-screen widget whose icon mirrors the "pref_key_set_caller_scheduled" preference. When
 * tapped, it toggles the scheduled call through ConfigCallActivity and redraws every instance. A
 * tap sends ACTION_WIDGET_TOGGLE_CALL back to this provider; ACTION_WIDGET_UPDATE_ICON only
 * redraws.
 */
package com.ralvovo.labs.fakecall;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Home-screen widget: its icon shows whether a call is scheduled, and a tap schedules or cancels
 * the call with the saved fields. ACTION_WIDGET_UPDATE_ICON refreshes every instance.
 */
public class CallerWidget extends AppWidgetProvider {
    static final String ACTION_WIDGET_UPDATE_ICON = "ACTION_WIDGET_UPDATE_ICON";
    static final String ACTION_WIDGET_TOGGLE_CALL = "ACTION_WIDGET_TOGGLE_CALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass turns the framework's widget broadcasts into onUpdate calls; custom
        // actions pass through to the checks below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("CallerWidget", "onReceive: " + action);
        if (ACTION_WIDGET_TOGGLE_CALL.equals(action)) {
            // Toggling runs before the redraw so onUpdate reads the new scheduled flag.
            ConfigCallActivity.toggleCall(context, true);
        }
        if (ACTION_WIDGET_TOGGLE_CALL.equals(action) || ACTION_WIDGET_UPDATE_ICON.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Asking for all ids of this provider redraws every placed widget, not only the tapped
            // one.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, CallerWidget.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // A missing preference reads as not scheduled and shows the idle icon.
        boolean callIsScheduled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_set_caller_scheduled", false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.caller_widget);
        views.setImageViewResource(R.id.widget_icon, callIsScheduled ? R.drawable.widget_call_scheduled : R.drawable.widget_call_idle);
        Intent toggleIntent = new Intent(context, CallerWidget.class);
        toggleIntent.setAction(ACTION_WIDGET_TOGGLE_CALL);
        // Every instance gets the same tap broadcast, which comes back to onReceive above.
        views.setOnClickPendingIntent(R.id.widget_icon, PendingIntent.getBroadcast(context, 0, toggleIntent, 0));
        manager.updateAppWidget(appWidgetIds, views);
    }
}
