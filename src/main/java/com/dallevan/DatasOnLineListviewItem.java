package com.dallevan;

/**
 * One row of live values: the PID index, its name and its value with units. ShowOnlineDatasActivity
 * sets value directly when a new reading arrives.
 */
public class DatasOnLineListviewItem {
	int index = 0;
	String text = "";
	String value = "";
	
	public DatasOnLineListviewItem(int index, String text, String value){
		this.index = index;
		this.text = text;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
