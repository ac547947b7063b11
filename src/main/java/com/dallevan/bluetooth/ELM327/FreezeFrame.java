/*
 * Groups one DTC code, empty until set, with the PID readings recorded for it, kept in the order
 * they are added.
 */
package com.dallevan.bluetooth.ELM327;

import java.util.ArrayList;
import java.util.List;

public class FreezeFrame {

	private String dtc_code = "";
	private List<PID> pids;
	
	public FreezeFrame(){
		pids = new ArrayList<PID>();
	}
	
	public String getDtcCode() {
		return dtc_code;
	}

	public void setDtcCode(String dtc_code) {
		this.dtc_code = dtc_code;
	}
	
	/**
	 * Returns the list itself, so caller edits change this frame.
	 */
	public List<PID> getPids() {
		return pids;
	}
	
	public void addPID(PID pid) {
		this.pids.add(pid);
	}
}
