/*
 * Builds a single-choice dialog from the items' labels, with the checked item preselected. On a
 * tap it dismisses the dialog first and then passes the chosen item to the listener. Nothing is
 * shown until show() is called.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

/** A dialog listing items by label, the checked one marked; picking an item closes it and hands it on. */
public class ListSelectPopup {
    public interface ItemSelectListener {
        void onItemSelected(ListValueItem item);
    }

    private final Context context;
    private final ArrayList<ListValueItem> items;
    private final ItemSelectListener listener;

    public ListSelectPopup(Context context, ArrayList<ListValueItem> items, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[items.size()];
        // Stays -1 when no item is checked, so the dialog opens with no row selected. If several
        // are checked the last wins: flags false, true, true give 2.
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).label;
            if (items.get(i).checked) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context).setSingleChoiceItems(labels, checked, (dialog, which) -> {
            dialog.dismiss();
            // which is the tapped row's index, and it lines up with items because labels was
            // filled in the same order.
            listener.onItemSelected(items.get(which));
        }).show();
    }
}
