/*
 * Adapts a list the caller owns for a list widget. Once per adapter, it picks either a plain row
 * or a single-choice row. Each item's position doubles as its id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

/** A list of ListValueItems by label; when selectable, the checked item shows its mark. */
public class ValueListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ListValueItem> items;
    private final boolean selectable;

    public ValueListAdapter(Context context, ArrayList<ListValueItem> items, boolean selectable) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be reused as it is, because selectable never changes, so every row
        // of one adapter comes from the same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(selectable
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, parent, false);
        }
        ListValueItem item = items.get(position);
        ((TextView) convertView).setText(item.label);
        // Only the single-choice layout has a CheckedTextView as its root. Both layouts have
        // TextView roots, which the cast above relies on.
        if (selectable) {
            ((CheckedTextView) convertView).setChecked(item.checked);
        }
        return convertView;
    }
}
