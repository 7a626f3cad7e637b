/*
 * Counts records under a Firebase database reference by building a FirebaseUI recycler adapter
 * over it and returning the adapter's item count. The adapter maps each child to RequestClass and
 * inflates request rows, but its count is read immediately after construction, with no
 * startListening call in this method.
 */
package com.lorbelix.a3qarat.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelix.a3qarat.Datas.RequestClass;
import com.lorbelix.a3qarat.Fragments.OneFragment;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class get_count {

    public static int getCount(DatabaseReference databaseReference, String node, String ad_for_type){
        FirebaseRecyclerOptions<RequestClass> options =
                new FirebaseRecyclerOptions.Builder<RequestClass>()
                        .setQuery(databaseReference, RequestClass.class)
                        .build();

        FirebaseRecyclerAdapter<RequestClass,OneFragment.viewHolder> adapter = new FirebaseRecyclerAdapter<RequestClass,OneFragment.viewHolder>(options){

            @Override
            public OneFragment.viewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // attachToRoot is false because the RecyclerView attaches the row view itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_row,viewGroup,false);
                return new OneFragment.viewHolder(view);
            }


            // Nothing is bound, so these holders never show model data.
            @Override
            protected void onBindViewHolder(OneFragment.viewHolder holder, int i, RequestClass model) {

            }

        };

        return adapter.getItemCount();
    }

}
