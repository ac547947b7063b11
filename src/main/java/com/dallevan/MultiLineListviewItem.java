package com.dallevan;

/**
 * One selectable PID row: its code (the PID index), name, whether it is checked and whether the
 * vehicle supports it.
 */
public class MultiLineListviewItem {
	int code = 0;
	String text = "";
	boolean checked = false;
	boolean aviable = false;
	
	public MultiLineListviewItem(int code, String text, boolean checked, boolean aviable){
		this.code = code;
		this.text = text;
		this.checked = checked;
		this.aviable = aviable;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getAviable() {
		return aviable;
	}
}
