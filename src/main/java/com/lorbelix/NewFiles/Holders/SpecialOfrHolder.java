/*
 * Binds one property-offer row from an OfferClass. It fills the title, the owner name, the price,
 * up to four optional detail lines, the location and a relative date, and loads the first image
 * with Picasso. Detail texts are written before hide_empty_TV reads them, so that call must stay
 * last among them. setData also changes the passed OfferClass: null detail fields become empty
 * strings, and a null latitude turns both coordinates into the string null.
 */
package com.lorbelix.NewFiles.Holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpecialOfrHolder extends RecyclerView.ViewHolder {
    LinearLayout offer_layout;
    ImageView image;
    // تعريف التكست فيوا
    TextView aqarTypeTV, dateTV, locationTV,
            userNameTV, priceTV, priceTypeTV, row_offer_additional_data3_TV,
            row_offer_additional_data4_TV, row_offer_additional_data1_TV, row_offer_additional_data2_TV;
    TextView max_price_TV;
    public SpecialOfrHolder(View itemView) {

        super(itemView);
        initViews();
    }
    private void initViews() {
        offer_layout=itemView.findViewById(R.id.offer_layout);
        image = itemView.findViewById(R.id.view_offer_image);
        aqarTypeTV = itemView.findViewById(R.id.row_offer_aqar_type_TV);
        dateTV = itemView.findViewById(R.id.row_offer_date_TV);
        locationTV = itemView.findViewById(R.id.row_offer_location_TV);
        userNameTV = itemView.findViewById(R.id.row_offer_user_name_TV);
        priceTV = itemView.findViewById(R.id.row_offer_price_TV);
        priceTypeTV = itemView.findViewById(R.id.price_type_tv);
        row_offer_additional_data3_TV = itemView.findViewById(R.id.row_offer_additional_data3_TV);
        row_offer_additional_data4_TV = itemView.findViewById(R.id.row_offer_additional_data4_TV);
        row_offer_additional_data1_TV =  itemView.findViewById(R.id.row_offer_additional_data1_TV);
        row_offer_additional_data2_TV =  itemView.findViewById(R.id.row_offer_additional_data2_TV);
        max_price_TV=itemView.findViewById(R.id.max_price_TV);
    }

    public void setData(OfferClass oc){

        setImage(oc);
        aqarTypeTV.setText(oc.offer_3qar_type);
        get_name(oc.user_name, oc.uid,itemView.getContext());

        // The title is Number, a dash, then building_type when the offer type matches that one
        // value and building_type is set, otherwise offer_3qar_type, then the fixed prefix joined
        // to offer_type. For example, Number 7 gives a title that begins "7- ".
        if (oc.offer_3qar_type.equals("عمارة، بيت") && oc.building_type != null) {
            aqarTypeTV.setText(oc.Number+"- "+ oc.building_type + " لل" + oc.offer_type);
        } else
            aqarTypeTV.setText(oc.Number+"- "+ oc.offer_3qar_type + " لل" + oc.offer_type);
        set_Price(oc);

        // These three fields are joined with spaces into one line, so nulls are replaced first to
        // keep the word null out of the text.
        if (oc.layers_count == null)
            oc.layers_count = "";
        if (oc.offer_sell_qasab == null)
            oc.offer_sell_qasab = "";
        if (oc.ground_own == null)
            oc.ground_own = "";
        row_offer_additional_data1_TV.setText(oc.layers_count+" "+oc.offer_sell_qasab+" "+oc.ground_own);

        // A missing field empties its text, so a recycled row keeps nothing of an earlier offer,
        // and hide_empty_TV then decides what stays visible.
        if (oc.departments_count != null) {
            row_offer_additional_data2_TV.setText(oc.departments_count + " شقق");
        } else
            row_offer_additional_data2_TV.setText("");
        if (oc.markets_count != null) {
            row_offer_additional_data3_TV.setText(oc.markets_count + " محلات");
        } else
            row_offer_additional_data3_TV.setText("");
        if (oc.street_width != null) {
            row_offer_additional_data4_TV.setText("شارع " + oc.street_width);
        } else
            row_offer_additional_data4_TV.setText("");

        locationTV.setText(oc.offer_location);

        // oc.date must hold a numeric string; Long.valueOf throws NumberFormatException on
        // anything else, including null.
        String date = Utils.differentTimeFormat(Long.valueOf(oc.date));
        dateTV.setText("" + date);
        hide_empty_TV();


        // Only a null latitude triggers this, and longitude is then overwritten whatever it held.
        // The change is made on the shared object, so later readers of oc see the string "null".
        if(oc.latitude==null){
            oc.latitude="null";
            oc.longitude="null";
        }
    }
    // بعض الاحيان تكون التكست فيوز فارغة مثل لايوجد عدد طوابق او عدد المحلات فـ هنا اشوف ايش فيهم فارغ واخفيه
    public void hide_empty_TV() {

        if (row_offer_additional_data1_TV.getText().toString().equals(""))
            row_offer_additional_data1_TV.setVisibility(View.GONE);
        else
            row_offer_additional_data1_TV.setVisibility(View.VISIBLE);
        if (row_offer_additional_data2_TV.getText().toString().equals(""))
            row_offer_additional_data2_TV.setVisibility(View.GONE);
        else
            row_offer_additional_data2_TV.setVisibility(View.VISIBLE);
        if (row_offer_additional_data3_TV.getText().toString().equals(""))
            row_offer_additional_data3_TV.setVisibility(View.GONE);
        else
            row_offer_additional_data3_TV.setVisibility(View.VISIBLE);
        if (row_offer_additional_data4_TV.getText().toString().equals(""))
            row_offer_additional_data4_TV.setVisibility(View.GONE);
        else
            row_offer_additional_data4_TV.setVisibility(View.VISIBLE);

    }
    private void setImage(OfferClass oc) {
        // A recycled row drops the earlier offer's picture and any load of it still on its way.
        Picasso.with(itemView.getContext()).cancelRequest(image);
        image.setImageDrawable(null);
        if (oc.images != null) {
            // Shows only the first value of the images map, in whatever order values() yields;
            // with no images the view stays empty.
            ArrayList<String> list = new ArrayList<>(oc.images.values());
            if (list.size() > 0)
                Picasso.with(itemView.getContext()).load(list.get(0)).into(image);
        }
    }
    // سعر البيع او الايجار حسب نوع العرض
    public void set_Price(OfferClass oc) {

        if (oc.offer_type.equals("بيع")) {
            priceTV.setText(oc.offer_sell_price);
            priceTypeTV.setText(oc.offer_sell_coin);
        } else {
            priceTV.setText(oc.offer_rent_price);
            priceTypeTV.setText(oc.offer_rent_coin);
        }
    }
    /**
     * The listener is attached only for a real uid, not the "undefined_uid" placeholder. A tap
     * opens userMa3red with that uid under the extra key "uid", started from the bound context.
     * uid must not be null.
     */
    public void get_name(final String userName, final String uid, Context context) {
        userNameTV = itemView.findViewById(R.id.row_offer_user_name_TV);
        userNameTV.setText(userName);

        if (!uid.equals("undefined_uid")) {
            userNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, userMa3red.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }
            });
        }
    }
}
