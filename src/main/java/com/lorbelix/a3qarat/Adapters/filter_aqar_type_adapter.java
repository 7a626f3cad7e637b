/*
 * Shows each string of itemsData as a fading-in row and reports the tapped string to
 * filterInterface.Aqar_type_filter.
 */
package com.lorbelix.a3qarat.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Interfaces.filte_interface;
import com.lorbelix.a3qarat.R;

import java.util.List;

public class filter_aqar_type_adapter extends RecyclerView.Adapter<filter_aqar_type_adapter.ViewHolder> {
    /**
     * Static, so every instance shares the list and context; building a second adapter replaces
     * what the first one reads.
     */
    static List<String> itemsData;
    static Context context;
    public int lastPosition = -1;
    filte_interface filterInterface;
    public filter_aqar_type_adapter(List<String> itemsData, Context context, filte_interface filterInterface) {
        this.itemsData = itemsData;
        this.context  = context;
        this.filterInterface =filterInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the row is attached later by RecyclerView, and its root's layout_
        // attributes are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fliter, null);
        return new filter_aqar_type_adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        setFadeAnimation(holder.itemView);
        holder.row_filter_TV.setText(itemsData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads itemsData at the position captured when bound, so it reports whatever
                // string sits at that index at tap time.
                filterInterface.Aqar_type_filter(itemsData.get(position));
            }
        });


    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * Static nested, so it keeps no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView row_filter_TV;

        public ViewHolder(View view){
            super(view);
            row_filter_TV = view.findViewById(R.id.row_filter_TV);

        }

    }
    /**
     * Fades from transparent to opaque over 1500 ms on every bind.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1500);
        view.startAnimation(anim);

    }
}
