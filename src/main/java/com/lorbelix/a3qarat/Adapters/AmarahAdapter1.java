/*
 * Shows one row per AdditionalInfoClass entry, each with up to four radio choices and an optional
 * text field, and collects what the user picks or types into selections, keyed by the row's
 * title_en. onBindViewHolder sets texts and visibility first, then RG_getChecked restores and
 * listens for the radio choice, then get_ET_text restores and listens for typed text. Every radio
 * change and every non-empty text change writes into selections and passes it to
 * myInterface.amarahSelections. A choice and a typed value for the same title share one entry, so
 * the later one replaces the earlier.
 */
package com.lorbelix.a3qarat.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.a3qarat.Datas.AdditionalInfoClass;
import com.lorbelix.a3qarat.Interfaces.MyInterface;
import com.lorbelix.a3qarat.R;

import java.util.HashMap;

/**
 * Adapter for the additional info DATA (EditText-Radiobuttons...)*/
public class AmarahAdapter1  extends RecyclerView.Adapter<AmarahAdapter1.ViewHolder> {



    /**
     * Each adapter keeps its own data, context and callback.
     */
    AdditionalInfoClass[] itemsData;
    Context context;
    MyInterface myInterface;
    /**
     * Maps each row's title_en to its chosen radio text or typed text; a new adapter starts empty.
     */
    HashMap<String,String> selections= new HashMap<>();
    /**
     * itemsData must not be null, since getItemCount reads its length; context must be set before
     * the first bind because RB_settext loads the font through it.
     */
    public AmarahAdapter1(AdditionalInfoClass[] itemsData, Context context, MyInterface myInterface) {

        this.itemsData= itemsData;
        this.context= context;
        this.myInterface= myInterface;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null root the row is not attached here and its root's layout_ attributes are not
        // applied; RecyclerView attaches the row later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_row_amarah, null);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The fade restarts on every bind, so a recycled row scrolling back in fades in again.
        setFadeAnimation(viewHolder.itemView);
        // Texts and visibility go first, because RG_getChecked only restores a choice on a visible
        // button.
        viewHolder.RB_settext(viewHolder.offer_amarah_radio_btn1,itemsData[position].RB1) ;
        viewHolder.RB_settext(viewHolder.offer_amarah_radio_btn2,itemsData[position].RB2) ;
        viewHolder.RB_settext(viewHolder.offer_amarah_radio_btn3,itemsData[position].RB3) ;
        viewHolder.RB_settext(viewHolder.offer_amarah_radio_btn4,itemsData[position].RB4) ;
        viewHolder.offer_amarah_title_TV.setText(itemsData[position].title);
        // A recycled holder drops its earlier listeners and shows this row's own choice and text.
        viewHolder.RG_getChecked(itemsData[position].title_en);
        // Runs after RG_getChecked, since it reads the checked id to tell whether the stored value
        // came from a radio choice or from typing.
        viewHolder.get_ET_text(itemsData[position].ET_hint,itemsData[position].title_en);

    }

    @Override
    public int getItemCount() {
        return  itemsData.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

         RadioButton offer_amarah_radio_btn1, offer_amarah_radio_btn2,offer_amarah_radio_btn3
                 ,offer_amarah_radio_btn4;
         RadioGroup offer_amarah_radio_group;
         TextView offer_amarah_title_TV;
         EditText offer_amarah_ET4;
         /**
          * Holds the watcher added by the latest bind, so the next bind of this holder can remove
          * it.
          */
         TextWatcher watcher;

        public ViewHolder(View  itemView) {
            super(itemView);
            offer_amarah_radio_btn1 = itemView.findViewById(R.id.offer_amarah_radio_btn1);
            offer_amarah_radio_btn2 = itemView.findViewById(R.id.offer_amarah_radio_btn2);
            offer_amarah_radio_btn3 = itemView.findViewById(R.id.offer_amarah_radio_btn3);
            offer_amarah_radio_btn4 = itemView.findViewById(R.id.offer_amarah_radio_btn4);
            offer_amarah_radio_group = itemView.findViewById(R.id.offer_amarah_radio_group);
            offer_amarah_title_TV = itemView.findViewById(R.id.offer_amarah_title_TV);
            offer_amarah_ET4 = itemView.findViewById(R.id.offer_amarah_ET4);
        }


        public void RB_settext(RadioButton rb,String text) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DroidKufi_Regular.ttf");
            rb.setText(text);
            rb.setTypeface(typeface);
            // Empty text gives GONE rather than INVISIBLE, so a row with two choices takes no
            // space for the other two buttons.
            if (rb.getText().equals("")) {
                rb.setVisibility(View.GONE);
            } else {
                rb.setVisibility(View.VISIBLE);
            }
        }
        /**
         * An empty hint hides the field.
         */
        public void get_ET_text(String ETstring,String title){
            // ETstring must not be null here, so a row without a text field needs "" as its hint.
            if (ETstring.equals("")) {
                offer_amarah_ET4.setVisibility(View.GONE);
            } else {
                offer_amarah_ET4.setVisibility(View.VISIBLE);
                offer_amarah_ET4.setHint(ETstring);
            }
            // The watcher of an earlier bind is replaced, so a typed value is stored under this
            // row's title only; the text shown is this row's typed value, if no choice holds it.
            offer_amarah_ET4.removeTextChangedListener(watcher);
            // Example: stored "Two" with button "Two" checked gives an id other than -1, so the
            // field is emptied; a typed value matching no button is shown; with no entry, get
            // returns null and the field shows no text.
            offer_amarah_ET4.setText(offer_amarah_radio_group.getCheckedRadioButtonId() == -1 ? selections.get(title) : "");
            // Added after setText, so restoring the stored value neither stores it again nor
            // triggers the callback.
            offer_amarah_ET4.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // An emptied field stores nothing, so the map keeps the last non-empty value
                    // for that title.
                    if (!s.toString().equals("")){
                        selections.put(title,s.toString());
                        myInterface.amarahSelections(selections);

                    }
                }
            });

            }



            /**
             * The listener replaces any earlier one; the row's stored choice, if any, is checked
             * before it is set.
             */
            public void RG_getChecked(String title) {
                // Removed first so clearCheck and the restore loop neither write into selections
                // nor call the callback; clearCheck would otherwise report id -1, for which
                // findViewById finds no button.
                offer_amarah_radio_group.setOnCheckedChangeListener(null);
                offer_amarah_radio_group.clearCheck();
                for (int i = 0; i < offer_amarah_radio_group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) offer_amarah_radio_group.getChildAt(i);
                    // Example: stored "Two" with buttons "One", "Two" and two hidden empty ones
                    // checks only "Two"; a typed value equal to a visible button's text also
                    // checks that button.
                    if (rb.getVisibility() == View.VISIBLE && rb.getText().toString().equals(selections.get(title)))
                        rb.setChecked(true);
                }
                offer_amarah_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        final RadioButton selectedRBtn = (RadioButton) itemView.findViewById(checkedId);
                        selections.put(title, selectedRBtn.getText().toString());
                        // The whole map of this adapter is passed, not only this row's entry.
                        myInterface.amarahSelections(selections);
                    }
                });
            }

    }
    /**
     * Alpha goes from 0 to 1 over 1500 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1500);
        view.startAnimation(anim);
    }

}
