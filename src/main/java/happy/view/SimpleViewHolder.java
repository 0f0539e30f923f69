/*
 * Wraps an item view for RecyclerView; create and the constructor only hand the view to
 * RecyclerView.ViewHolder and keep no other state.
 */
package happy.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public static SimpleViewHolder create(Context context, View itemView) {
        return new SimpleViewHolder(context, itemView);
    }

    public SimpleViewHolder(Context context, View itemView) {
        super(itemView);
        new SparseArray<View>();
    }

}
