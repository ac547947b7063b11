/*
 * Shows MultiLineListviewItem rows as a label with a checkbox. An item that is not available gets
 * grey text and a disabled checkbox, while an available one shows black text. Each checkbox
 * mirrors the item's checked flag and carries its row position as a tag, so a click handler can
 * find the item. getCheckeds then gathers the codes of every checked item.
 */
package com.dallevan;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class MultilineArrayAdapter extends ArrayAdapter<MultiLineListviewItem>{
	private ArrayList<MultiLineListviewItem> items = null;
	Context context = null;
	
	public MultilineArrayAdapter(Context context, int textViewResourceId, ArrayList<MultiLineListviewItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listviewrow, null);
        }
        MultiLineListviewItem o = items.get(position);
        if (o != null) {
            TextView txt = (TextView) v.findViewById(R.id.listViewRowText);
            txt.setText(o.getText());
            // The colour is set in both branches because a recycled view may still carry the other
            // colour.
            if(o.getAviable())
            	txt.setTextColor(Color.BLACK);
            else
            	txt.setTextColor(Color.GRAY);
            CheckBox cb = (CheckBox) v.findViewById(R.id.listViewCheckBox);
            cb.setEnabled(o.getAviable());
            // The checkbox is set from the model on every bind, so a recycled row does not show
            // another item's state.
            cb.setChecked(o.getChecked());
            // OnlineDatasActivity.onCheckPIDClick reads this tag to find the item to update.
            cb.setTag(position);
        }
        return v;
    }
    
    /**
     * Returns item codes, not positions, in list order, and returns an empty list when nothing is
     * checked. With items coded 0, 1 and 2 and only the last checked, the result is [2].
     */
    public ArrayList<Integer> getCheckeds(){
    	ArrayList<Integer> checkeds = new ArrayList<Integer>();
    	for(MultiLineListviewItem item:items){
    		if(item.getChecked())
    			checkeds.add(item.getCode());
    	}
    	return checkeds;
    }

}
