/*
 * Lists OfferClass items with two row layouts chosen per item, both filled by
 * SpecialOfrHolder.setData. An offer gets the special layout only when its Type is "SPECIAL" and
 * its HLUntil lies after the moment the adapter was created. Tapping a row opens
 * offer_view_my_offer for the signed-in user's own offer and offer_view otherwise, passing the
 * offer as the "offer" extra.
 */
package com.lorbelix.a3qarat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Holders.SpecialOfrHolder;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Date;

public class OffersAdapter extends RecyclerView.Adapter<SpecialOfrHolder> {

    private ArrayList<OfferClass>  offers;
    private Context context;
    /**
     * Captured once at construction, so an offer whose HLUntil passes while this adapter lives
     * keeps the special layout until a new adapter is made.
     */
    long now =new Date().getTime();


    public OffersAdapter(ArrayList<OfferClass> offers, Context context) {
        this.offers = offers;
        this.context = context;
    }

    @NonNull
    @Override
    public SpecialOfrHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Type 0 from getItemViewType gets offer_row; any other value gets row_special_ofr.
        if (viewType==0) {
             itemView = LayoutInflater.from(context)
                    .inflate(R.layout.offer_row, parent, false);
        }
        else{
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.row_special_ofr, parent, false);

        }
        return new SpecialOfrHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull SpecialOfrHolder holder, int position) {

         // The listener is replaced on each bind, so a recycled row opens the offer it now shows.
         final OfferClass ofr=offers.get(position);
        holder.setData(ofr);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_offer(ofr);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Example: Type "SPECIAL" with HLUntil left at 0 gets type 0, the regular layout; the
        // match on "SPECIAL" is case-sensitive.
        if (offers.get(position).Type.equals("SPECIAL")&&offers.get(position).HLUntil>now ){
            return 1;
        }
        else
             return 0;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
    public void view_offer(OfferClass oc){

        Intent i;
        // if offer is the current user's offer open in offer_view_my_offer activity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getUid().contains(oc.uid)) {
            i = new Intent(context, offer_view_my_offer.class);
        } else {
             i = new Intent(context, offer_view.class);

        }
        // OfferClass implements Serializable, so this resolves to the Serializable overload of
        // putExtra.
        i.putExtra("offer", oc);
        context.startActivity(i);
    }

}
