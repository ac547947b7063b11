/*
 * Keeps one static ELM327 shared by every activity. Initialize always ends with a fresh,
 * initialized instance and closes a connected one first, while Finalize clears the reference only
 * when connected.
 */
package com.dallevan;

import android.content.Context;

import com.dallevan.bluetooth.ELM327.ELM327;

public class Global {
	
	public static ELM327 obd;
	
	public Global(){
	}
	
	public static void Initialize(Context context){
		if(obd==null || !obd.isConnected()){
			obd = new ELM327();
			obd.Initialize(context);
		}else if(obd.isConnected()){
			obd.Finalize();
			obd = new ELM327();
			obd.Initialize(context);
		}
	}

	public void Reinicialize(){
		obd.reconnect();
	}

	public static void Finalize(){
		if(obd!=null&&obd.isConnected()){
			obd.Finalize();
			obd=null;
		}
	}
}
