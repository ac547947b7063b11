package com.dallevan.bluetooth.ELM327;

/**
 * Fields are package-private, so classes in this package can read and write them without the
 * accessors.
 */
public class PID {
	String name = "";
	boolean aviable = false;
	double value = 0;
	String units = "";
	
	/**
	 * Name of the PID
	 * @param name
	 */
	public PID(String name)
	{
		this.name = name;
		this.aviable = false;
		this.value = 0;
		this.units = "";
	}
	
	/**
	 * Name of the PID
	 * Units
	 * @param name
	 * @param units
	 */
	public PID(String name, String units)
	{
		this.name = name;
		this.units = units;
		this.aviable = false;
		this.value = 0;
	}
	
	/**
	 * Name of the PID
	 * Units
	 * Aviable
	 * Value
	 * @param name
	 * @param units
	 * @param aviable
	 * @param value
	 */
	public PID(String name, String units, boolean aviable, double value)
	{
		this.name = name;
		this.aviable = aviable;
		this.value = value;
		this.units = units;
	}
	
	/**
	 * Only 1 marks the PID available; 0 or any other number clears it.
	 */
	public void setAviable(int aviable){
		this.aviable = aviable == 1 ? true : false;
	}
	
	public boolean getAviable(){
		return this.aviable;
	}
	
	public String getName() {
		return name;
	}

	public void setValue(double value){
		this.value = value;
	}
	
	public double getValue(){
		return this.value;
	}
	
	public String getUnits() {
		return units;
	}
}
