/*
 * Runs the main screen. The data, errors and freeze-frame buttons start disabled and the label
 * reads "No Conectado". Pressing connect shows a blocking progress dialog, builds the shared
 * ELM327 through Global and registers this activity as its listener. When the adapter reports its
 * status, status 1 shows the protocol, enables the three buttons and disables connect. Any other
 * status shows an error and tears the connection down. Destroying the activity closes the
 * connection and ends the process.
 */
package com.dallevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevan.bluetooth.ELM327.IELM327Listener;

public class DalleVanActivity extends Activity implements IELM327Listener{
	/**
	 * Created in onClickConnect and dismissed in OnELMStatusChanged.
	 */
	private ProgressDialog pd = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		// These stay disabled until OnELMStatusChanged reports status 1.
		Button btn=(Button)findViewById(R.id.btnDatas);
		btn.setEnabled(false);
		btn=(Button)findViewById(R.id.btnErrors);
		btn.setEnabled(false);
		btn=(Button)findViewById(R.id.btnFreezeFrame);
		btn.setEnabled(false);
		TextView lbl=(TextView)findViewById(R.id.lblInformacion);
		lbl.setText("No Conectado");        		
    }
    
    public void onClickDatas(View view) {
    	Intent i = new Intent(this, OnlineDatasActivity.class);
    	startActivity(i);
    }
    
    public void onClickConnect(View view) {
    	pd = ProgressDialog.show(this, "Procesando", "Conectando...", true, false);
    	TextView lbl=(TextView)findViewById(R.id.lblInformacion);
		lbl.setText("Conectando...");
		Global.Initialize(this);
		// The listener is registered after Initialize because Initialize may replace Global.obd
		// with a new instance.
		Global.obd.addListener(this);
    }

    public void onClickFreezeFrame(View view) {
    	Intent i = new Intent(this, FreezeFrameActivity.class);
    	startActivity(i);
    }
    
    public void onClickErrors(View view) {
    	Intent i = new Intent(this, ShowErrorsActivity.class);
    	startActivity(i);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	Global.Finalize();
    	System.exit(0);
    	finish();
    }

	@Override
	public void OnValueChanged(int index, double val, String units) {
	}

	@Override
	public void OnELMStatusChanged(final int status) {
		// Moves the work to the UI thread, where the dialog and the views may be changed.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				pd.dismiss();
				TextView lbl=(TextView)findViewById(R.id.lblInformacion);
				if(status==1){
					lbl.setText(Global.obd.getProtocol());
					Button btn=(Button)findViewById(R.id.btnDatas);
					btn.setEnabled(true);
					btn=(Button)findViewById(R.id.btnErrors);
					btn.setEnabled(true);
					btn=(Button)findViewById(R.id.btnFreezeFrame);
					btn.setEnabled(true);
					btn=(Button)findViewById(R.id.btnConnect);
					btn.setEnabled(false);
				}else{
					lbl.setText("Error al conectar");
					// Finalize does nothing unless the connection reports itself connected.
					Global.Finalize();
				}
			}			
		});
	}    
}
