/*
 * Shows the freeze frame read from the ELM327. A progress dialog appears, and Task1 fetches the
 * frame on a worker thread. When the frame has a DTC code, Task1 also asks Server for that code's
 * description. On the UI thread, pintaDatos fills the list with one row per PID and puts the code
 * and description in the header. Otherwise it shows a not-found message, and it dismisses the
 * dialog in either case.
 */
package com.dallevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.bluetooth.ELM327.FreezeFrame;
import com.dallevan.bluetooth.ELM327.PID;
import com.dallevan.server.Server;

import java.util.ArrayList;

public class FreezeFrameActivity extends Activity {
    DatasOnLineArrayAdapter lwAdapter;
    ArrayList<DatasOnLineListviewItem> datas = new ArrayList<DatasOnLineListviewItem>();
    ListView lwDatas = null;
    private ProgressDialog pd = null;
    
    /**
     * Replaced by the frame that Task1 fetches, so pintaDatos must only run after doInBackground
     * finishes.
     */
    FreezeFrame freeze_frame = new FreezeFrame();
    /**
     * Stays empty when the frame has no DTC code.
     */
    String dtcDescription = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freeze_frame);
        pd = ProgressDialog.show(FreezeFrameActivity.this, "Procesando", "Leyendo datos estáticos...", true, false);
        new Task1().execute();
    }
    
    private void pintaDatos(){
    	TextView tw = (TextView)findViewById(R.id.txtFreezeFrameDTC);
    	// An empty DTC code is treated as no freeze frame being stored.
    	if(!freeze_frame.getDtcCode().equals("")){
    		int cont=0;
    		for(PID data:freeze_frame.getPids()){
    			// The value and units are joined with a space, so a value of 2.5 with units "V"
    			// shows "2.5 V". The variable cont numbers the rows from 0.
    			datas.add(new DatasOnLineListviewItem(cont,data.getName(),Double.toString(data.getValue())+" "+data.getUnits()));
    			cont++;
    		}
       		lwDatas = (ListView)findViewById(R.id.lwShowDatas);
	    	lwAdapter = new DatasOnLineArrayAdapter(this,R.layout.listviewshowdatasrow,datas);
			lwDatas.setAdapter(lwAdapter);
			tw.setText(freeze_frame.getDtcCode()+" - "+dtcDescription);
		}else
			tw.setText("No se han encontrado datos estáticos.");
    	pd.dismiss();
    }
    
    public void onClickReturn(View view) {
		finish();
    }
    
    /**
     * doInBackground runs on a worker thread, keeping the adapter and server calls off the UI
     * thread, and onPostExecute runs back on the UI thread.
     */
    private class Task1 extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			freeze_frame = Global.obd.getFreezeFrame();
			// consulta la descripción del código
			if(!freeze_frame.getDtcCode().equals(""))
				dtcDescription = Server.getErrorCodeDescription(freeze_frame.getDtcCode());			
			return null;				
		}

		@Override
		protected void onPostExecute(Object result) {
			pintaDatos();
		}    	
    }

}
