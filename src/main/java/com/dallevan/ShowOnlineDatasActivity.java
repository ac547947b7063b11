/*
 * Shows live values for the PIDs marked to read in the shared OBD object, and updates each row as
 * values arrive through the listener callback. onCreate builds one row per selected PID, registers
 * the screen as a listener, and opens a progress dialog only if a row exists. The first value that
 * arrives closes that dialog. Returning clears the selection, and onDestroy unregisters the
 * listener.
 */
package com.dallevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dallevan.bluetooth.ELM327.IELM327Listener;
import com.dallevan.bluetooth.ELM327.PID;

import java.util.ArrayList;

public class ShowOnlineDatasActivity extends Activity implements IELM327Listener
{
	/**
	 * One row per selected PID; each row's index is that PID's position in getPids().getItems(),
	 * which is how OnValueChanged finds it.
	 */
	ArrayList<DatasOnLineListviewItem> 	datas 								= new ArrayList<DatasOnLineListviewItem>();
	ListView 							lwDatas 							= null;
	DatasOnLineArrayAdapter				lwAdapter;
	private ProgressDialog				pd									= null;

	
	/******************************************************************************
	 * 
	 * onCreate: Evento que se lanza al crearse la actividad
	 * 
	 * @param savedInstanceState: 
	 * 
	*******************************************************************************/	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Carga el layout y los elementos visuales
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_online_datas);

    	// Crea el list view
    	int cont = -1;
    	// cont starts at -1 so the first increment gives position 0; for example, the third PID
    	// gets cont 2 and is listed only if the PIDs to read contain 2.
    	boolean anyselected = false;
		for(PID data : Global.obd.getPids().getItems())
		{
			cont++;
			if(Global.obd.getPidsToRead().contains(cont))
			{
				datas.add(new DatasOnLineListviewItem(cont, data.getName(), data.getValue() + " " + data.getUnits()));
				anyselected = true;
			}
		}

		this.lwDatas 		= (ListView)findViewById(R.id.lwShowDatas);
	    lwAdapter 			= new DatasOnLineArrayAdapter(this, R.layout.listviewshowdatasrow, datas);
	    lwDatas.setAdapter(this.lwAdapter);

        // Configura los escuchadores de eventos
        Global.obd.addListener(this);

		// Abre el dialogo de progreso
		if (anyselected)
		{
			// Shown only when a row exists, because only a value callback dismisses it and without
			// rows the screen would stay blocked.
			pd = ProgressDialog.show
			(
				ShowOnlineDatasActivity.this, "Procesando", "Leyendo datos en línea...", true, 
				false
			);
		}
    }

	/*******************************************************************************************************************************
	 * 
	 * OnValueChanged
	 * 
	 * @param index
	 * @param val
	 * @param units
	 * 
	*******************************************************************************************************************************/	
	@Override
	public void OnValueChanged(final int index, final double val, final String units)
	{
		// Rows and the adapter are changed on the UI thread, where the list reads them.
		runOnUiThread (
				new Runnable() {

					@Override
					public void run() {
						// pd stays null when nothing was selected.
						if (pd != null)
							pd.dismiss();
						
						// Every row with a matching index gets val and units joined by a space, so
						// 12.5 and "V" give "12.5 V".
						for(DatasOnLineListviewItem item : datas)
							if(item.getIndex() == index)
								item.value = val + " " + units;
							
						// Refresca el listbox
						lwAdapter.notifyDataSetChanged();
						lwDatas.invalidateViews();
					}
				}
				);
	}

	/*******************************************************************************************************************************
	 * 
	 * OnELMStatusChanged
	 * 
	 * @param status
	 * 
	*******************************************************************************************************************************/	
	@Override
	public void OnELMStatusChanged(int status)
	{
	}

	/******************************************************************************
	 * 
	 * onDestroy: the shared OBD object no longer holds the closed screen
	 * 
	*******************************************************************************/
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The shared OBD object stops calling back into this closed screen.
		Global.obd.removeListener(this);
	}

	/******************************************************************************
	 * 
	 * onClickReturn
	 * 
	 * @param view
	 * 
	*******************************************************************************/
	public void onClickReturn(View view)
	{
		// Borra los pids a leer
		Global.obd.clearPidsToRead();

        // Vuelve a la pantalla principal
		finish();
	}		
}
