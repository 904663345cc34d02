/*
 * Holds one couple's wedding date, names, password and id as instance fields. The chosen songs
 * live in static fields that the whole process shares: hupaEnterChoice, hupaExitChoice,
 * slowChoice, backgroundSongList and danceSongList. Download and Download2 fill these static
 * fields from server JSON. The three single choices are replaced on each write, while the two
 * lists only grow through add calls. Static fields are not part of Java serialization, so
 * serializing a Couples object carries only the per-couple fields and coupleChoices, not these
 * song selections.
 */
package com.quatevik.musicbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Couples implements Serializable{
	private static final long serialVersionUID = 1L;
	private String weddingDateDay;
	private String weddingDateMounth;
	private String weddingDateYear;
	
	private String couplePassword;
	
	private String id;
	private String groomFirstName;
	private String brideFirstName;
	private String groomFamilyName;
	private String brideFamilyName;
	
	

	/**
	 * Both constructors leave this null, so addSong and removeSong work only after
	 * setCoupleChoices has supplied a list.
	 */
	private List<Song> coupleChoices;
	

	/**
	 * Static, so one value is shared by every Couples object. Download and Download2 overwrite it
	 * for each matching row they parse, leaving the last row's song.
	 */
	public static Song hupaEnterChoice;
	public static Song hupaExitChoice;
	public static Song slowChoice;
	
	/**
	 * Created once when the class loads and never cleared here. Each download run appends to it,
	 * so running the same download twice lists its songs twice.
	 */
	public static ArrayList <Song> backgroundSongList = new ArrayList<Song>();
	public static ArrayList <Song> danceSongList = new ArrayList<Song>();

public Couples(String weddingDateDay,String weddingDateMounth,String weddingDateYear,String couplePassword,String id,String groomFirstName,String brideFirstName,String groomFamilyName,String brideFamilyName){
	this.weddingDateDay=weddingDateDay;
	this.weddingDateMounth=weddingDateMounth;
	this.weddingDateYear=weddingDateYear;
	this.couplePassword=couplePassword;
	
	this.id=id;
	this.groomFirstName=groomFirstName;
	this.brideFirstName=brideFirstName;
	this.groomFamilyName=groomFamilyName;
	this.brideFamilyName=brideFamilyName;
	
	
}

/**
 * Leaves every field null, including coupleChoices.
 */
public Couples(){
	
}

public String getWeddingDateDay() {
		return weddingDateDay;
	}


	public void setWeddingDateDay(String weddingDateDay) {
		this.weddingDateDay = weddingDateDay;
	}


	public String getWeddingDateMounth() {
		return weddingDateMounth;
	}


	public void setWeddingDateMounth(String weddingDateMounth) {
		this.weddingDateMounth = weddingDateMounth;
	}


	public String getWeddingDateYear() {
		return weddingDateYear;
	}


	public void setWeddingDateYear(String weddingDateYear) {
		this.weddingDateYear = weddingDateYear;
	}


	public String getCouplePassword() {
		return couplePassword;
	}


	public void setCouplePassword(String couplePassword) {
		this.couplePassword = couplePassword;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getGroomFirstName() {
		return groomFirstName;
	}


	public void setGroomFirstName(String groomFirstName) {
		this.groomFirstName = groomFirstName;
	}


	public String getBrideFirstName() {
		return brideFirstName;
	}


	public void setBrideFirstName(String brideFirstName) {
		this.brideFirstName = brideFirstName;
	}


	public String getGroomFamilyName() {
		return groomFamilyName;
	}


	public void setGroomFamilyName(String groomFamilyName) {
		this.groomFamilyName = groomFamilyName;
	}


	public String getBrideFamilyName() {
		return brideFamilyName;
	}


	public void setBrideFamilyName(String brideFamilyName) {
		this.brideFamilyName = brideFamilyName;
	}
    

	public List<Song> getCoupleChoices() {
		return coupleChoices;
	}

	public void setCoupleChoices(List<Song> coupleChoices) {
		this.coupleChoices = coupleChoices;
	}

	public static Song getHupaEnterChoice() {
		return hupaEnterChoice;
	}

	public static void setHupaEnterChoice(Song hupaEnterChoice) {
		Couples.hupaEnterChoice = hupaEnterChoice;
	}

	public static Song getHupaExitChoice() {
		return hupaExitChoice;
	}

	public static void setHupaExitChoice(Song hupaExitChoice) {
		Couples.hupaExitChoice = hupaExitChoice;
	}

	public static Song getSlowChoice() {
		return slowChoice;
	}

	public static void setSlowChoice(Song slowChoice) {
		Couples.slowChoice = slowChoice;
	}

	public void addSong(Song song){
		this.coupleChoices.add(song);
	}

	/**
	 * Removes the first element equal to song, as List.remove(Object) does; if none matches, the
	 * list is unchanged.
	 */
	public void removeSong (Song song){
		this.coupleChoices.remove(song);
	}

	public static ArrayList<Song> getBackgroundSongList() {
		return backgroundSongList;
	}

	/**
	 * Replaces the shared list reference, so code still holding the list from an earlier
	 * getBackgroundSongList call keeps the old one.
	 */
	public static void setBackgroundSongList(ArrayList<Song> backgroundSongList) {
		Couples.backgroundSongList = backgroundSongList;
	}
	public static void addToBackgroundSongList(Song backgroumdSong) {
		Couples.backgroundSongList.add(backgroumdSong);
	}

	public static ArrayList<Song> getDanceSongList() {
		return danceSongList;
	}

	public static void setDanceSongList(ArrayList<Song> danceSongList) {
		Couples.danceSongList = danceSongList;
	}
	 /**
	  * Although this is an instance method, it writes the static list, so the Couples object it is
	  * called on makes no difference.
	  */
	 public void addToDanceSongList(Song danceL) {
		 Couples.danceSongList.add(danceL);
		}
}
