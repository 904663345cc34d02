/*
 * Makes separate RadioButtons act as one exclusive group. Each registered button's listener
 * unchecks every button, checks the clicked one, stores its number in nomOfSong and sets isChoice.
 */
package com.quatevik.musicbox;

import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class GRadioGroup  {
	List<RadioButton> radios = new ArrayList<RadioButton>();
	/**
	 * Stays -1 until a button is clicked.
	 */
	int nomOfSong=-1;
	boolean isChoice =false;

	public GRadioGroup(View activity,int ... radiosIDs) {
		for(int radioButtonID : radiosIDs)
		{
			RadioButton rb= (RadioButton)activity.findViewById(radioButtonID);
			if(rb!=null)
			{
				radios.add(rb);  
				// The constructors number buttons by registration index, while addButton takes the
				// caller's number.
				rb.setOnClickListener(onClick(radios.indexOf(rb)));
			}
		}
	}
	public GRadioGroup(RadioButton ...radios)
	{
		for(RadioButton rb : radios)
		{
			this.radios.add(rb);
			rb.setOnClickListener(onClick(this.radios.indexOf(rb)));
		}
	}
	public void addButton(RadioButton rb,int nomOfSong)
	{
		radios.add(rb);
		rb.setOnClickListener(onClick(nomOfSong));

	}	
	public int getNomOfSong(){
		return nomOfSong;
	}
	View.OnClickListener onClick(final int nomOfSong)
	{
		return new View.OnClickListener(){

			public void onClick(View v) {
				isChoice =true;
				GRadioGroup.this.nomOfSong = nomOfSong;
				for(RadioButton rb : radios)
				{
					rb.setChecked(false);
				}
				if(v instanceof RadioButton)
				{
					RadioButton rb=(RadioButton)v;
					rb.setChecked(true);

				}

			}	};

	}
}
