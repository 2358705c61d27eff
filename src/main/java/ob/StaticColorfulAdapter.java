/*
 * Shows the presets held by the ListAdapter as rows of their colours, followed by one extra row
 * for creating a preset. The create row sits at the position equal to the preset count. Taps are
 * passed to StaticColorfulViewModel as events and are not handled here.
 */
package ob;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import com.welrerio.wifi.R;
import com.welrerio.wifi.view.GradientSettingView;

import ja.StaticColorfulViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The presets, each drawn as its colours (a tap applies it, its menu button edits or deletes it),
 * and after them a row to create one, directly or from a picture.
 */
public class StaticColorfulAdapter extends ListAdapter<StaticColorful, RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;

    private final StaticColorfulViewModel viewModel;

    public StaticColorfulAdapter(StaticColorfulViewModel viewModel) {
        super(new DiffUtil.ItemCallback<StaticColorful>() {
            @Override
            public boolean areItemsTheSame(@NonNull StaticColorful oldItem, @NonNull StaticColorful newItem) {
                // Rows match by preset id, so an updated preset keeps its row.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull StaticColorful oldItem, @NonNull StaticColorful newItem) {
                // Contents count as equal only when they are the same object, so a replaced preset
                // always rebinds, even if its fields are equal.
                return oldItem == newItem;
            }
        });
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        // This is one more than the preset count, to make room for the create row, so an empty
        // list still shows that row at position 0.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three presets, positions 0 to 2 are presets and position 3 is the create row.
        return position < super.getItemCount() ? TYPE_ITEM : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.item_static_colorful : R.layout.item_static_colorful_add;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The create row holds no item data, so its buttons are wired once. btn_add passes true
        // (create directly) and btn_add_picture passes false (create from a picture).
        if (viewType == TYPE_ADD) {
            view.findViewById(R.id.btn_add).setOnClickListener(v -> viewModel.onAddClick(true));
            view.findViewById(R.id.btn_add_picture).setOnClickListener(v -> viewModel.onAddClick(false));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            // The create row has nothing to bind.
            return;
        }
        StaticColorful colorful = getItem(position);
        GradientSettingView colorsView = holder.itemView.findViewById(R.id.colorful_view);
        List<GradientSettingView.ColorItem> items = new ArrayList<>();
        for (StaticColorfulColor color : colorful.getColors()) {
            items.add(new GradientSettingView.ColorItem(color.getColor(), color.getPosition()));
        }
        colorsView.setGradientMode(colorful.isGradual());
        colorsView.setGradientColors(items);
        // Listeners are reset on every bind, so a recycled view forwards the preset it shows now.
        holder.itemView.setOnClickListener(v -> viewModel.onItemClick(colorful));
        holder.itemView.findViewById(R.id.btn_more).setOnClickListener(v -> viewModel.onItemMenuClick(colorful));
    }
}
