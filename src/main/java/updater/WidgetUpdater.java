package updater;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.welrerio.wifi.R;
import com.welrerio.wifi.Widget.WidgetService;

/** Draws a home-screen widget: its grid of cells (from WidgetService) and its loading indicator. */
public final class WidgetUpdater {
    /** The broadcast a tapped cell sends to the provider; the cell adds its index. */
    public static final String COLLECTION_VIEW_ACTION = "com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION";

    private WidgetUpdater() {
    }

    /**
     * The widget's views: the grid fed by WidgetService (the widget id is the data URI's
     * scheme-specific part, so each widget gets its own factory) and the tap template that sends
     * COLLECTION_VIEW_ACTION with the widget id to the provider.
     */
    public static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context, Class<?> provider) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent adapter = new Intent(context, WidgetService.class);
        adapter.setData(Uri.fromParts("widget", String.valueOf(appWidgetId), null));
        views.setRemoteAdapter(R.id.gv, adapter);
        Intent tap = new Intent(context, provider);
        tap.setAction(COLLECTION_VIEW_ACTION);
        tap.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setPendingIntentTemplate(R.id.gv, PendingIntent.getBroadcast(context, appWidgetId, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void showLoading(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        setLoading(appWidgetManager, appWidgetId, context, View.VISIBLE);
    }

    public static void hideLoading(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        setLoading(appWidgetManager, appWidgetId, context, View.GONE);
    }

    private static void setLoading(AppWidgetManager appWidgetManager, int appWidgetId, Context context, int visibility) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(R.id.pb_loading, visibility);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
}
