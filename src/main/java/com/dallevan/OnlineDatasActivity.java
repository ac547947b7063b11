/*
 * Lets the user pick which PIDs to read. Each PID from Global.obd becomes an unchecked row that is
 * enabled only when the PID is available. Checkbox clicks update the row model. Accept replaces
 * the ELM327's read list with the checked codes and opens ShowOnlineDatasActivity.
 */
package com.dallevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dallevan.bluetooth.ELM327.PID;

import java.util.ArrayList;

public class OnlineDatasActivity extends Activity {
	MultilineArrayAdapter adapter;
    ListView lwDatas = null;
    ArrayList<MultiLineListviewItem> datas = new ArrayList<MultiLineListviewItem>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_datas);
        int cont=0;
        for(PID data:Global.obd.getPids().getItems()){
			// The code is the PID's index in getItems(), so getCheckeds returns indexes that
			// addPidToRead receives.
			datas.add(new MultiLineListviewItem(cont,data.getName(),false,data.getAviable()));
			cont++;
		}        
        adapter = new MultilineArrayAdapter(this,R.layout.listviewdatasrow,datas);
        lwDatas = (ListView)findViewById(R.id.lwDatas);
        lwDatas.setAdapter(adapter);
    }
    
	public void onCheckPIDClick(View view) {
		CheckBox cb = (CheckBox) view;
		int value=(Integer)view.getTag();
		MultiLineListviewItem item=adapter.getItem(value);
		item.setChecked(cb.isChecked());
	}

    public void onClickAccept(View view) {
    	// Clearing first keeps selections from earlier visits from piling up in the read list.
    	Global.obd.clearPidsToRead();
    	for(Integer i:adapter.getCheckeds())
    		Global.obd.addPidToRead(i);
    	Intent i = new Intent(this, ShowOnlineDatasActivity.class);
    	startActivity(i);
    }
    
    public void onClickReturn(View view) {
    	finish();
    }

}
