/*
 * Shows MultiLineListviewItem3 rows in the listviewrow3 layout, with two text lines per row. A row
 * whose item is fixed gets the greenlight colour as its background. Recycled views are reused, and
 * every bound field is set again so no earlier row's look carries over.
 */
package com.dallevan;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MultilineArrayAdapter3 extends ArrayAdapter<MultiLineListviewItem3>{
	private ArrayList<MultiLineListviewItem3> items = null;
	Context context = null;
	
	public MultilineArrayAdapter3(Context context, int textViewResourceId, ArrayList<MultiLineListviewItem3> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listviewrow3, null);
            }
            MultiLineListviewItem3 o = items.get(position);
            if (o != null) {
            	// Both branches set the background because a recycled view may still carry another
            	// row's colour. Without the transparent branch, unfixed rows could appear green.
            	if(o.getFixed())
            		v.setBackgroundColor(context.getResources().getColor(R.color.greenlight));
            	else
            		v.setBackgroundColor(Color.TRANSPARENT);
                TextView txt1 = (TextView) v.findViewById(R.id.listViewRowText1);
                txt1.setText(o.getText1());
                TextView txt2 = (TextView) v.findViewById(R.id.listViewRowText2);
                txt2.setText(o.getText2());
            }
            return v;
        }
}
