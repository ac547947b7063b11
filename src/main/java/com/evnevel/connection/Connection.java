/*
 * Reports network state through the ConnectivityManager. Both queries return false on any
 * exception, which includes the case where no network is active and getActiveNetworkInfo returns
 * null.
 */
package com.evnevel.connection;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection implements IConnectionStatusNotificator {
    ConnectivityManager cm;
	
	public Connection(Activity act){
		cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);		
	}
	
	public boolean isConnected(){
		boolean connected=false;
		try{
			NetworkInfo info = cm.getActiveNetworkInfo();
			connected=info.isConnected();
		}catch(Exception e){
			connected = false;			
		}
		return connected;
	}
	
	public boolean isConnectedByWifi(){
		boolean connected=false;
		try{
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only the network type is compared, so this does not check that the Wi-Fi link is
			// actually connected.
			connected=(info.getType()==ConnectivityManager.TYPE_WIFI);
		}catch(Exception e){
			connected = false;			
		}
		return connected;
	}

}
