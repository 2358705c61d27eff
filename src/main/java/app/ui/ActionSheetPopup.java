/*
 * Shows a full-screen dimmed popup that lists labelled items under an optional title and reports
 * the tapped row to a subclass. The constructor inflates the layout and wires the listeners once.
 * setItems must run before a row can be tapped, because the click handler reads the list stored
 * there. Each show call builds a new PopupWindow, and every close path dismisses whichever window
 * was built last. Tapping a row closes the popup before onItemSelected runs. A tap on the root
 * content view or on cancel closes it with no callback.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.R;

import java.util.ArrayList;

public abstract class ActionSheetPopup extends BasePopup {

    TextView cancelButton;
    ListView listView;
    TextView titleText;

    /**
     * The same list reference is handed to the adapter, so a row position is also an index into
     * this list.
     */
    ArrayList<ListValueItem> items;
    ActionSheetAdapter adapter;

    public ActionSheetPopup(Context context) {
        super(context);
        setContentLayout(R.layout.pop_action_sheet);
        bindViews();
    }

    private void bindViews() {
        cancelButton = getContentView().findViewById(R.id.uc_pop_action_sheet_btnCancel);
        listView = getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        titleText = getContentView().findViewById(R.id.uc_pop_action_sheet_tvTitle);

        BasePopup.applyTextStyle(getContext(), cancelButton);

        // Registered here, before any items exist; the handler reads items only when a row is
        // tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListValueItem item = items.get(position);
                // The popup is closed before the subclass callback, so anything the callback opens
                // appears after this window is gone.
                dismiss();
                onItemSelected(position, item);
            }
        });

        // Catches taps that land on the root layout itself rather than on a child view that
        // handles its own clicks.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Null before the first show, so calling dismiss early does nothing.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public abstract void onItemSelected(int index, ListValueItem item);

    /**
     * Each call builds a new adapter over the given list. The list is held by reference, not
     * copied.
     */
    public void setItems(ArrayList<ListValueItem> items) {
        this.items = items;
        adapter = new ActionSheetAdapter(getContext(), items);
        listView.setAdapter(adapter);
    }

    @Override
    public void show(View view) {
        showWithTitle(view, null);
    }

    public void showWithTitle(View view, String title) {
        // MATCH_PARENT in both dimensions lets the 200-alpha black backdrop cover the whole screen
        // behind the sheet.
        this.popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // A null or empty title hides the title view. Otherwise it is shown.
        if (title == null || title.isEmpty()) {
            this.titleText.setVisibility(View.GONE);
            return;
        }
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText(title);
    }

    static class ActionSheetAdapter extends BaseAdapter {
        private Context context;
        private int selectedIndex = -1;
        private ArrayList<ListValueItem> items;

        public ActionSheetAdapter(Context context, ArrayList<ListValueItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ListValueItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused, and only a missing row is inflated. The text style is
            // reapplied on every bind.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_item_action_sheet, null);
            }
            TextView textView = view.findViewById(R.id.list_item_action_sheet_textView);
            BasePopup.applyTextStyle(this.context, textView);
            ListValueItem item = getItem(position);
            // For a null entry the label is not set, so a recycled row keeps the text it already
            // had.
            if (item != null) {
                textView.setText(item.label);
            }
            return view;
        }
    }
}
