/*
 * Models a list row with two text lines and a fixed flag. MultilineArrayAdapter3 shows both lines
 * and gives fixed rows a light green background.
 */
package com.dallevan;

public class MultiLineListviewItem3 {
	String text1 = "";
	String text2 = "";
	/**
	 * Defaults to false, so the two-argument constructor leaves rows unfixed.
	 */
	boolean fixed = false;
	
	public MultiLineListviewItem3(String text1, String text2){
		this.setText1(text1);
		this.setText2(text2);
	}
	
	public MultiLineListviewItem3(String text1, String text2, boolean fixed){
		this.setText1(text1);
		this.setText2(text2);
		this.setFixed(fixed);
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public boolean getFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
}
