package com.dallevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evnevel.connection.Connection;
import com.dallevan.bluetooth.ELM327.IELM327Listener;
import com.dallevan.bluetooth.ELM327.PID;
import com.dallevan.server.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists diagnostic trouble codes read through Global.obd, each with a description when one can be
 * fetched. It registers as an ELM327 listener, but its listener callbacks do nothing; the reads
 * are run by the Task classes.
 */
public class ShowErrorsActivity extends Activity implements IELM327Listener 
{
	Context context;
	
	Connection 									conn 								= null;
	/**
	 * Backs lwAdapter. Stored codes (flag true) and mode 7 codes (flag false) share this list,
	 * with the stored codes first.
	 */
	ArrayList<MultiLineListviewItem3> 			datas 								= new ArrayList<MultiLineListviewItem3>();
	ListView 									lwDatas 							= null;
	MultilineArrayAdapter3						lwAdapter;
	
	/**
	 * Filled only by pintaErrors3 and pintaErrors4, the reads done after deletion.
	 */
	ArrayList<MultiLineListviewItem3> 			datas2 								= new ArrayList<MultiLineListviewItem3>();
	ListView 									lwDatas2 							= null;
	MultilineArrayAdapter3						lwAdapter2;
	
	ArrayList<MultiLineListviewItem2> 			datas3								= new ArrayList<MultiLineListviewItem2>();
	ListView 									lwDatas3 							= null;
	MultilineArrayAdapter2						lwAdapter3;
	
	private ProgressDialog						pd									= null;
	private List<Integer> 						pidRead 							= new ArrayList<Integer>();

	private List<PID> 							pids 								= new ArrayList<PID>();
	

	/******************************************************************************
	 * 
	 * onCreate
	 * 
	 * @param savedInstanceState
	 * 
	*******************************************************************************/	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Carga el layout y los elementos visuales
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_errors);
        
        // Crea el list view  
		this.lwDatas 		= (ListView)findViewById(R.id.lwShowDatas);
	    // The adapter wraps datas itself, so changes to datas appear once notifyDataSetChanged is
	    // called.
	    lwAdapter 			= new MultilineArrayAdapter3(this, R.layout.listviewrow3, datas);
	    lwDatas.setAdapter(this.lwAdapter);
        
		// Only used to decide whether descriptions for the first list are looked up.
		this.conn = new Connection(this);
		context = this;
	
        // Configura los escuchadores de eventos
        Global.obd.addListener(this);

        // Abre el dialogo de progreso
		pd = ProgressDialog.show
		(
			ShowErrorsActivity.this, "Procesando", "Leyendo errores...", true, 
			false
		); 
        
        // Lanza la lectura de errores
		 new Task1().execute();		
    }
    
	/*******************************************************************************************************************************
	 * 
	 * OnValueChanged
	 * 
	 * @param pid
	 * @param val
	 * @param units
	 * 
	*******************************************************************************************************************************/    
	@Override
	public void OnValueChanged(int pid, double val, String units)
	{
	}
	
	/*******************************************************************************************************************************
	 * 
	 * onFinishGetPIDs
	 * 
	*******************************************************************************************************************************/    
	private void onFinishGetPIDs()
	{
	}

	/*******************************************************************************************************************************
	 * 
	 * pintaErrors1: Pinta los errores
	 * 
	*******************************************************************************************************************************/    
	private void pintaErrors1(List<String> errors)
	{
		// Runs from Task1.doInBackground, on a background thread. The rows are built here and replace
		// datas on the UI thread, where the list reads it, so a repeated read does not list the
		// stored codes twice.
		String description;
		final ArrayList<MultiLineListviewItem3> items = new ArrayList<MultiLineListviewItem3>();
		
		// Recorre la lista de errores pintando el nombre y la descripción
		for (String strError : errors)
		{
			// Reset on every pass so a failed or skipped lookup shows the default text instead of
			// the previous code's description.
			description = Server.NO_DESCRIPTION;
			// La descripción solo se consulta si hay conexión
			try { if (conn.isConnected()) description = Server.getErrorCodeDescription(strError);}  catch (Exception e) {}
			items.add(new MultiLineListviewItem3(strError, description,true));
		}
		
		// Refresca el listbox
		runOnUiThread
		(
			new Runnable() 
			{			    
			    @Override
			    public void run() 
			    {
			    	// Borra los datos existentes
			    	datas.clear();
			    	datas.addAll(items);
			    	lwAdapter.notifyDataSetChanged();
			    	lwDatas.invalidateViews();
			    }
			}
		);
	}
	
	/*******************************************************************************************************************************
	 * 
	 * pintaErrors2: Pinta los errores modo 7
	 * 
	*******************************************************************************************************************************/    
	private void pintaErrors2(List<String> errors)
	{
		// Runs from Task2, after Task1 has finished. It does not clear datas, so mode 7 codes are
		// appended below the stored codes, on the UI thread.
		String description;
		final ArrayList<MultiLineListviewItem3> items = new ArrayList<MultiLineListviewItem3>();
		
		// Recorre la lista de errores pintando el nombre y la descripción
		for (String strError : errors)
		{
			// Entries containing "NO DATA" are skipped rather than shown as codes.
			if (strError.contains("NO DATA"))
				continue;
			
			description = Server.NO_DESCRIPTION;
			// La descripción solo se consulta si hay conexión
			try { if (conn.isConnected()) description = Server.getErrorCodeDescription(strError);} catch (Exception e) {}
			// false marks the row as a mode 7 code; pintaErrors1 passes true.
			items.add(new MultiLineListviewItem3(strError, description,false));
		}
		
		// Refresca el listbox
		runOnUiThread
		(
			new Runnable() 
			{			    
			    @Override
			    public void run() 
			    {
			    	datas.addAll(items);
			    	lwAdapter.notifyDataSetChanged();
			    	lwDatas.invalidateViews();
			    }
			}
		);
	}

	private void pintaErrors3(List<String> errors)
	{
		// Same as pintaErrors1 but for datas2 and lwAdapter2.
		String description;
		final ArrayList<MultiLineListviewItem3> items = new ArrayList<MultiLineListviewItem3>();
		
		// Recorre la lista de errores pintando el nombre y la descripción
		for (String strError : errors)
		{
			if (strError.contains("NO DATA"))
				continue;

			description = Server.NO_DESCRIPTION;
			// The lookup is tried without checking conn; any exception leaves the default text.
			try { description = Server.getErrorCodeDescription(strError);}  catch (Exception e) {}
			items.add(new MultiLineListviewItem3(strError, description,true));			
		}
		
		// Refresca el listbox
		runOnUiThread
		(
			new Runnable() 
			{			    
			    @Override
			    public void run() 
			    {
			    	// Borra los datos existentes
			    	datas2.clear();
			    	datas2.addAll(items);
			    	lwAdapter2.notifyDataSetChanged();
			    	lwDatas2.invalidateViews();
			    }
			}
		);
	}

	/*******************************************************************************************************************************
	 * 
	 * pintaErrors4: Pinta los errores modo 7
	 * 
	*******************************************************************************************************************************/    
	private void pintaErrors4(List<String> errors)
	{
		// Appends to datas2, on the UI thread, after pintaErrors3 has cleared it, and keeps entries
		// containing "NO DATA".
		String description;
		final ArrayList<MultiLineListviewItem3> items = new ArrayList<MultiLineListviewItem3>();
		
		// Recorre la lista de errores pintando el nombre y la descripción
		for (String strError : errors)
		{
			description = Server.NO_DESCRIPTION;
			try { description = Server.getErrorCodeDescription(strError);} catch (Exception e) {}
			items.add(new MultiLineListviewItem3(strError, description,false));
		}
		
		// Refresca el listbox
		runOnUiThread
		(
			new Runnable() 
			{			    
			    @Override
			    public void run() 
			    {
			    	datas2.addAll(items);
			    	lwAdapter2.notifyDataSetChanged();
			    	lwDatas2.invalidateViews();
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
        // Vuelve a la pantalla principal
		finish();
	}
	
	/******************************************************************************
	 * 
	 * onClickDeleteErrors
	 * 
	 * @param view
	 * 
	*******************************************************************************/
	public void onClickDeleteErrors(View view)
	{
        // Pide confirmación
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Codes are deleted only after this confirmation. The prompt asks for the engine off and
		// the ignition on.
		builder.setMessage("Apague el motor y deje el contacto encendido antes de borrar los errores. \u00bfEst\u00e1 seguro de borrar los errores?")
		.setTitle("EvneVel")
		.setCancelable(false)
		.setPositiveButton("S\u00ed", 
				new DialogInterface.OnClickListener()
				{
					// Runs on the UI thread, so deleteErrors is called there. Only datas is
					// cleared, and codes are not read again, so the list stays empty until
					// onClickUpdate.
					public void onClick(DialogInterface dialog, int id)
					{
				        // Borra los errores del obd
						Global.obd.deleteErrors();
						
				        // Borra los errores de la memoria
						datas.clear();
						
				        // Refresca el listbox
						lwAdapter.notifyDataSetChanged();
						lwDatas.invalidateViews();
					}
				}
		)
		.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			// No does nothing; with setCancelable(false) the two buttons are the only way to close
			// the dialog.
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/******************************************************************************
	 * 
	 * onClickUpdate
	 * 
	 * @param view
	 * 
	*******************************************************************************/
	public void onClickUpdate(View view)
	{
        // Abre el dialogo de progreso
		pd = ProgressDialog.show
		(
			ShowErrorsActivity.this, "Procesando", "Leyendo errores...", true, 
			false
		); 
        
		// The dialog opened here is dismissed by Task2 at the end of the chain.
		new Task1().execute();
	}
	
	/**
	 * Reads stored codes. Its onPostExecute starts Task2, so the mode 7 read begins only after
	 * pintaErrors1 has cleared and filled datas; otherwise mode 7 rows could be cleared or end up
	 * first.
	 */
	private class Task1 extends AsyncTask 
	{
		 protected void onPostExecute(Object result) 
		 {
				// onPostExecute runs on the UI thread, so the open dialog can be updated here.
				pd.setMessage("Leyendo errores modo 7...");
				new Task2().execute();
		  }
		
		 protected Object doInBackground(Object... params) 
		 {
			List<String> errors;
			
			// Lee los errores del obd
			errors = Global.obd.getErrorCodes();

			// Los pinta
			pintaErrors1(errors);	
				
			return null;
		  }
		}

		
	/**
	 * Last step of the chain started by Task1; closes the progress dialog once mode 7 codes are
	 * listed.
	 */
	private class Task2 extends AsyncTask 
	{
		 protected void onPostExecute(Object result) 
		 {
			// Finaliza el dialogo de progreso
			pd.dismiss();
		  }
		
		 protected Object doInBackground(Object... params) 
		 {
				final List<String> errors;
				
				// Lee los errores modo 7 del obd
				errors = Global.obd.getErrorCodesMode7();					

				// Los pinta
				pintaErrors2(errors);
				
			return null;
		  }
		}

	/**
	 * Read for the list after deletion. Starting Task4 from onPostExecute makes pintaErrors3 clear
	 * datas2 before pintaErrors4 appends.
	 */
	private class Task3 extends AsyncTask 
	{
		 protected void onPostExecute(Object result) 
		 {
				pd.setMessage("Leyendo errores modo 7 despu\u00e9s de borrado...");
				new Task4().execute();
		  }
		
		 protected Object doInBackground(Object... params) 
		 {
				final List<String> errors;
				
				// Lee los errores luego del borrado
				errors = Global.obd.getErrorCodes();					

				// Los pinta
				pintaErrors3(errors);
				
			return null;
		  }
		}
	
	/**
	 * Its onPostExecute is empty, so it does not dismiss pd.
	 */
	private class Task4 extends AsyncTask 
	{
		 protected void onPostExecute(Object result) 
		 {
		  }
		
		 protected Object doInBackground(Object... params) 
		 {
				final List<String> errors;
				
				// Lee los errores modo 7 luego del borrado
				errors = Global.obd.getErrorCodesMode7();					

				// Los pinta
				pintaErrors4(errors);
				
			return null;
		  }
		}
			
}
