/*
 * Shows DatasOnLineListviewItem rows in the listviewshowdatasrow layout, with the item text on the
 * left and its value on the right. Recycled row views are reused instead of being inflated again.
 */
package com.dallevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DatasOnLineArrayAdapter extends ArrayAdapter<DatasOnLineListviewItem>{
	/**
	 * Holds the same list given to super, so getView reads the items the adapter was built with.
	 */
	private ArrayList<DatasOnLineListviewItem> items = null;
	Context context = null;
	
	public DatasOnLineArrayAdapter(Context context, int textViewResourceId, ArrayList<DatasOnLineListviewItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listviewshowdatasrow, null);
            }
            DatasOnLineListviewItem o = items.get(position);
            if (o != null) {
            	String text = o.getText();
        	    // Caps the label at 20 characters. A 25-character name shows its first 20
        	    // characters plus "...", giving 23, while a name of exactly 20 is left as is.
        	    if (text.length()>20)
        	    	text = text.substring(0,20)+"...";
                TextView txt = (TextView) v.findViewById(R.id.listViewRowText);
                txt.setText(text);
                TextView txt1 = (TextView) v.findViewById(R.id.listViewRowValue);
                txt1.setText(o.getValue());
            }
            
            return v;
        }

}
