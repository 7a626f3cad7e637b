package com.lorbelix.a3qarat.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a list of strings in a ListView, rows alternating between two colours (even rows first).
 * The list is kept by reference: rows the caller adds after setList() appear before the next
 * frame is drawn, without any notify call.
 */
public class alternateColorList {
    private ListView listView;
    private ArrayList<String> list;
    private Context context;
    private int evenColor;
    private int oddColor;
    /**
     * The row count the ListView was last told about; the ListView must never see the list grow
     * without a notify.
     */
    private int count;

    /**
     * Colours are "#RRGGBB" or "#AARRGGBB" strings.
     */
    public alternateColorList(ListView listView, ArrayList<String> list, Context context, String evenColor, String oddColor) {
        this.listView = listView;
        this.list = list;
        this.context = context;
        this.evenColor = Color.parseColor(evenColor);
        this.oddColor = Color.parseColor(oddColor);
    }

    public void setList() {
        count = list.size();
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null)
                    row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
                row.setText(list.get(position));
                row.setBackgroundColor(position % 2 == 0 ? evenColor : oddColor);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (count == list.size())
                    return true;
                // Rows were added since the last pass: lay the list out again before drawing.
                count = list.size();
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }
}
