/*
 * Holds a stop time and a list of MaxCount limits, and can copy itself through clone.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

public class Restrict implements Cloneable{
	private String stoptime;
	private ArrayList<MaxCount> max;

	public String getStoptime() {
		return stoptime;
	}
	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}
	/**
	 * This is a shallow copy from Object.clone, so the copy shares the same max list and an edit
	 * through either object shows in both. It returns null only if cloning throws.
	 */
	public Restrict clone() {
		Restrict clone = null;
        try {        	
        	clone =  (Restrict)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}  
        return clone;     
    }
	public ArrayList<MaxCount> getMax() {
		return max;
	}
	public void setMax(ArrayList<MaxCount> max) {
		this.max = max;
	}
	
}
