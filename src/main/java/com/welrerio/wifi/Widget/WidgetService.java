/*
 * Supplies the rows of the widget's grid from WidgetStore. The service creates one factory per
 * bound intent and reads the widget id from the intent's data. The factory keeps a copy of that
 * widget's items, refilled on onCreate and onDataSetChanged. For each position it rereads the item
 * by id from the store, so flags saved by the provider show up. Type 1 draws as a device, type 2
 * as a group and other types as scenes, and each row carries its position for the provider's tap
 * handling.
 */
package com.welrerio.wifi.Widget;

import store.WidgetStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import model.WidgetItem;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.R;

import java.io.File;
import java.util.ArrayList;

import settings.AppSettings;

import z1.BitmapUtils;

/**
 * 集合类视图
 */

public class WidgetService extends RemoteViewsService {

    private static final String TAG = WidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(this, intent);
    }

    /**
     * Its widgetStore may be nulled by onDestroy and is fetched again lazily in onDataSetChanged
     * and getViewAt.
     */
    private class GridRemoteViewsFactory implements RemoteViewsFactory {

        private Context context;

        private WidgetStore widgetStore;
        //小部件 表示小部件id
        private int widgetId;

        //小部件 列表
        private ArrayList<WidgetItem> items = new ArrayList<>();


        public GridRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            widgetStore = WidgetStore.getInstance();
            // The intent's data must be present and its scheme-specific part must be a decimal
            // integer, for example "42" yields widget 42; anything else throws here.
            widgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
            Log.i(TAG, "GridRemoteViewsFactory: widgetId:" + widgetId);
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate: ");
            items.clear();
            // items is the factory's own list, so later store changes appear only after
            // onDataSetChanged refills it.
            items.addAll(widgetStore.getItems(widgetId));
        }

        @Override
        public void onDataSetChanged() {
            Log.i(TAG, "onDataSetChanged");
            items.clear();
            // Fetches the store again if onDestroy cleared it.
            if (widgetStore == null) {
                widgetStore = WidgetStore.getInstance();
            }
            items.addAll(widgetStore.getItems(widgetId));
            for (WidgetItem widgetInfo : items) {
                Log.i(TAG, "onDataSetChanged: widgetInfo:" + widgetInfo.toString());
            }
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy: ");
            items.clear();
            widgetStore = null;
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount: " + items.size());
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.i(TAG, "getViewAt: " + position);
            RemoteViews remoteView;
            WidgetItem widgetInfo = items.get(position);
            if (widgetStore == null) {
                widgetStore = WidgetStore.getInstance();
            }
            // Rereading by id picks up flags the provider saved after the last reload; the copied
            // list only fixes the order and count.
            WidgetItem info = widgetStore.findById(widgetInfo.getId());
            if (info.getType() == 1) {
                remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                bindDeviceItem(info, remoteView);
            } else if (info.getType() == 2) {
                remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
                bindOnOffIcon(info, remoteView);
            } else {
                remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item_scene);
                bindSceneItem(info, remoteView);
            }
            // 无论哪个项目，都需要设置公共意图
            Intent fillInIntent = new Intent();
            // The provider's onReceive uses this extra as an index into the widget's stored item
            // list, so the grid position and the store's order have to agree.
            fillInIntent.putExtra("com.welrerio.wifi.Widget.COLLECTION_VIEW_EXTRA", position);
            remoteView.setOnClickFillInIntent(R.id.rl_root, fillInIntent);
            return remoteView;
        }

        /**
         * Online items get the device icon, tinted white when on and gray when off. Offline items
         * get the offline image, and their power flag is ignored.
         */
        private void bindDeviceItem(WidgetItem info, RemoteViews remoteView) {
            // A color of 0 leaves the icon untinted, which is also what offline devices keep.
            int color = 0;
            Log.i(TAG, "initDevice: ");
            if (info.isOnline()) {
                //在线
                remoteView.setImageViewResource(R.id.iv_item_icon, R.drawable.widget_device);
                //获取设备运行状态
                if (info.isOn()) {
                    //亮 正常颜色
                    color = Color.WHITE;
                } else {
                    //灭 灰色
                    color = Color.GRAY;
                }
            } else {
                //离线 默认离线图标
                remoteView.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_poweroffline);
            }
            //设置 ImageView 图像颜色
            remoteView.setInt(R.id.iv_item_icon, "setColorFilter", color);
            //设置 TextView 文本
            remoteView.setTextViewText(R.id.tv_item_name, info.getName());
        }

        /**
         * Groups have no online state: only the on flag matters, with 0 leaving the group icon
         * untinted when on and gray marking off.
         */
        private void bindOnOffIcon(WidgetItem widgetInfo, RemoteViews remoteView) {
            int color = 0;
            remoteView.setImageViewResource(R.id.iv_item_icon, R.drawable.widget_group);
            if (widgetInfo.isOn()) {
                color = 0;
            } else {
                color = Color.GRAY;
            }
            remoteView.setInt(R.id.iv_item_icon, "setColorFilter", color);
            remoteView.setTextViewText(R.id.tv_item_name, widgetInfo.getName());
        }

        private void bindSceneItem(WidgetItem widgetInfo, RemoteViews remoteView) {
            // The custom picture is used only when the item names one, the pictures directory
            // exists, <name>.png is there and AppSettings loads a bitmap. It is then drawn with 16
            // dp rounded corners, and any failed check falls through to bindTextIcon.
            Log.i(TAG, "initScene: ");
            //设置 TextView 文本
            remoteView.setTextViewText(R.id.tv_item_name, widgetInfo.getName());
            if (!TextUtils.isEmpty(widgetInfo.getImageName())) {
                String fileName = widgetInfo.getImageName();
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, fileName + ".png");
                Bitmap bitmap = AppSettings.getInstance().loadBitmap(fileName, dir);

                if (dir != null && file.exists() && bitmap != null) {
                    Bitmap roundBitmap = BitmapUtils.toRoundCorner(bitmap, App.getInstance().dpToPx(16.0F));
                    remoteView.setImageViewBitmap(R.id.iv_custom, roundBitmap);
                    //显示或隐藏
                    remoteView.setViewVisibility(R.id.tv_default, View.GONE);
                    remoteView.setViewVisibility(R.id.iv_custom, View.VISIBLE);
                    return;
                }
            }
            bindTextIcon(widgetInfo, remoteView);
        }

        private void bindTextIcon(WidgetItem widgetInfo, RemoteViews remoteView) {
            //显示或隐藏
            remoteView.setViewVisibility(R.id.tv_default, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_custom, View.GONE);
            // An empty name gives an empty label instead of failing in substring.
            String initial = widgetInfo.getName().length() > 0 ? widgetInfo.getName().substring(0, 1) : "";
            remoteView.setTextViewText(R.id.tv_default, initial);
        }


        //当集合视图在加载中时展现给用户的远程视图
        @Override
        public RemoteViews getLoadingView() {
            // Placeholder row while items load: the offline image, untinted, with no name.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);
            remoteViews.setImageViewResource(R.id.iv_item_icon, R.mipmap.img_btn_poweroffline);
            remoteViews.setInt(R.id.iv_item_icon, "setColorFilter", 0);
            remoteViews.setTextViewText(R.id.tv_item_name, "");
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two row layouts getViewAt uses, widget_grid_item and
            // widget_grid_item_scene.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids and hasStableIds is false, so rows are not matched by
            // identity across reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
