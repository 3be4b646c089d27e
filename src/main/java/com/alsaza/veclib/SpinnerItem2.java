/*
 * Holds an ID and a display name for a spinner choice, plus two optional extra strings; the
 * two-argument constructor leaves both extras null.
 */
package com.alsaza.veclib;

public class SpinnerItem2 {
	private String ID;
	private String Name;
	private String sEx1,sEx2;
	public SpinnerItem2(String sID,String sName){
		this.ID=sID;
		this.Name=sName;
	}
	public SpinnerItem2(String sID, String sName, String sEx1, String sEx2){
		this.ID=sID;
		this.Name=sName;
		this.sEx1=sEx1;
		this.sEx2=sEx2;
	}
	public String GetID() {
		return ID;
	}
	public void SetID(String iD) {
		this.ID = iD;
	}
	public String GetName() {
		return Name;
	}
	public void SetName(String name) {
		this.Name = name;
	}
	public String GetEx1(){
		return sEx1;
	}
	public void SetEx1(String ex){
		sEx1=ex;
	}
	public String GetEx2(){
		return sEx2;
	}
	public void SetEx2(String ex){
		sEx2=ex;
	}

}
