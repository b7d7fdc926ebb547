/*
 * Holds one shared string: getInstance creates the object on first call and returns that same
 * instance afterwards.
 */
package com.selribex.srt.model;

public class Vdata {
	
	private String vdata;

	private static Vdata instance = null;  
	
	public static Vdata getInstance() {  
        if (instance == null) {  
            instance = new Vdata();  
        }
          
        return instance;  
    }

	public String getVdata() {
		return vdata;
	}

	public void setVdata(String data) {
		vdata = data;
	}
		
}
