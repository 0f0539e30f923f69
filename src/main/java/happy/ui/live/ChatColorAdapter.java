/*
 * Shows chat colors as round swatches and tracks at most one selected position. Each item holds an
 * index, which convert resolves to a color entity through BaseConfigNew. Convert paints the
 * swatch, shows the check mark on the selected row and stores the color entity as the row's tag.
 * The click handler reads that tag back, so a row can only be selected after it has been bound.
 * Tapping a new swatch reports its color to the listener, and tapping the selected one again
 * clears the selection and reports null.
 */
package happy.ui.live;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.ChatColor;
import happy.util.BaseConfigNew;
import happy.util.CommonUtil;

import java.util.List;

public class ChatColorAdapter extends BaseQuickAdapter<ChatColor.ColorIndex, BaseViewHolder> {
    private OnColorSelectedListener listener;

    /**
     * -1 means no swatch is selected, so no row shows the check mark.
     */
    private int selectedP = -1;

    public ChatColorAdapter(@Nullable List<ChatColor.ColorIndex> data) {
        super(R.layout.item_chat_color, data);

        //设置监听
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getTag() == null) return;

                // A new selection rebinds every row, because the row that was selected before must
                // also hide its check mark.
                if (position != selectedP) {
                    selectedP = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onColorSelected((ChatColor.Colors) view.getTag());
                    }

                } else {
                    // A second tap on the selected swatch deselects it, and only that row needs to
                    // be rebound.
                    selectedP = -1;
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onColorSelected(null);
                    }
                }

            }
        });
    }

    /**
     * Reuses the drawable it is given, or creates one. The color string must be in a format
     * Color.parseColor accepts. The 2 px outline uses a darker shade of the same color.
     */
    private GradientDrawable getColorDrawable(GradientDrawable gradientDrawable, String color) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
        }
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadius(16);
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setStroke(2, CommonUtil.darkenColor(Color.parseColor(color)));

        return gradientDrawable;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatColor.ColorIndex item) {

        View view = helper.getView(R.id.item_color);
        Drawable background = view.getBackground();
        // The row's existing GradientDrawable is recolored instead of a new one being made on
        // every bind.
        GradientDrawable drawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;

        ChatColor.Colors color = BaseConfigNew.getChatColorByIndex(mContext, item.index);

        view.setBackground(getColorDrawable(drawable, color.color));

        if (selectedP == helper.getLayoutPosition()) {
            helper.setVisible(R.id.item_color_ok, true);
        } else {
            helper.setVisible(R.id.item_color_ok, false);
        }

        // The click handler reads this tag and casts it back to ChatColor.Colors.
        helper.itemView.setTag(color);
    }

    public interface OnColorSelectedListener {
        /**
         * 选择完颜色就返回颜色实体
         */
        void onColorSelected(ChatColor.Colors color);
    }
}
