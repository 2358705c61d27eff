/*
 * Shows the list given to setColors plus one trailing add item, so the last position is always the
 * add item. Item views are plain TextViews built in code and sized in dp. Each tap or long press
 * goes to the listener set through setListener; with no listener set, they do nothing.
 */
package adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A palette as a row of swatches followed by a "+" item: a tap on a swatch edits it, a long
 * press deletes it, a tap on "+" adds a colour (each through the listener).
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.Holder> {
    /**
     * There are two view types: a swatch for each colour position, and the single add item after
     * the swatches.
     */
    private static final int TYPE_COLOR = 0;
    private static final int TYPE_ADD = 1;

    public interface ColorAdapterListener {
        void onAddColor();

        void onEditColor(int index);

        void onDeleteColor(MusicColor color);
    }

    /**
     * Starts empty, so before setColors only the add item shows. setColors keeps the caller's list
     * object itself, so later changes to that list appear only after another notify.
     */
    private List<MusicColor> colors = new ArrayList<>();
    private ColorAdapterListener listener;

    public void setColors(List<MusicColor> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public void setListener(ColorAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < colors.size() ? TYPE_COLOR : TYPE_ADD;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 40 dp to pixels. At density 2.0 this is 80 px, and size / 8 gives a 10 px
        // margin on each side.
        int size = Math.round(40 * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        if (viewType == TYPE_ADD) {
            view.setText("+");
            view.setTextSize(24);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onAddColor();
            });
            return;
        }
        MusicColor color = colors.get(position);
        holder.itemView.setBackgroundColor(color.getRGB());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the view is bound, so it stays
            // correct after items move without a rebind.
            if (listener != null) listener.onEditColor(holder.getAdapterPosition());
        });
        // The long press passes the colour object bound here. It returns true so the press is
        // consumed and no click follows.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onDeleteColor(color);
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
