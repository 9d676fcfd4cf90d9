/*
 * Lets the user pick a preset or tune hue, saturation and value sliders for the app's colors,
 * previews them on the sliders, and writes the result to the "net" preferences. A preset moves the
 * hue and saturation bars, and dragging a header or value bar selects preset 0. Slider listeners
 * keep Main.hsvValues in step with the global bars. OK saves every setting; then OK and Back both
 * rebuild Main's header, value and text colors from the stored preferences, retint the action bar
 * icon and reopen Preferences. Cancel reopens Preferences without touching Main, but a hue drag is
 * committed at once, outside OK.
 */
package com.talvovan.speed.meter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

public class Theme_custom extends Activity {

	SharedPreferences prefs;
	/**
	 * Must equal the number of entries in the themes spinner; the white text box selects entry
	 * themeCount-1.
	 */
	static int themeCount = 6;
	int defaultColor = 0xaa000000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences("net", 0);
		this.setContentView(R.layout.settings_theme);
		// Locks the activity to whichever orientation it opened in, so turning the device does not
		// recreate it and drop unsaved slider positions.
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final SeekBar global_hue = (SeekBar)findViewById(R.id.global_hue),
				global_saturation = (SeekBar)findViewById(R.id.global_saturation), 
				global_value = (SeekBar)findViewById(R.id.global_value), 
				header_saturation = (SeekBar)findViewById(R.id.header_saturation),
				header_value = (SeekBar)findViewById(R.id.header_value), 
				val_saturation = (SeekBar)findViewById(R.id.val_saturation),
				val_value = (SeekBar)findViewById(R.id.val_value); 
		final CheckBox gradient = (CheckBox)findViewById(R.id.gradient),
		custom = (CheckBox)findViewById(R.id.custom), whiteText = (CheckBox)findViewById(R.id.whiteText);
		Button ok = (Button)findViewById(R.id.okButton), cancel = (Button)findViewById(R.id.cancelButton);
		final Spinner spinner = (Spinner)findViewById(R.id.themeSpinner); 
		final RelativeLayout t1 = (RelativeLayout)findViewById(R.id.t1),  
		t_header = (RelativeLayout)findViewById(R.id.t_header), 
		t_val = (RelativeLayout)findViewById(R.id.t_val), 
		t_extra = (RelativeLayout)findViewById(R.id.t_extra); 
		Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.sat)).getBitmap();
		BitmapDrawable s = new BitmapDrawable(Main.context.getResources(), bmp);
		global_hue.setProgressDrawable(s);
		
		// Hue is stored as the raw progress, while saturation and value are stored as fractions
		// and scaled back by 100, so a stored 0.75 shows as 75.
		global_hue.setProgress((int)(prefs.getFloat("global_hue", 50)));
		header_saturation.setProgress((int)(prefs.getFloat("header_saturation", 1)*100));
		header_value.setProgress((int)(prefs.getFloat("header_value", 1)*100));
		// No global saturation or value keys are ever saved, so these bars start from the header
		// values.
		global_saturation.setProgress((int)(prefs.getFloat("header_saturation", 1)*100));
		global_value.setProgress((int)(prefs.getFloat("header_value", 1)*100));
		val_saturation.setProgress((int)(prefs.getFloat("values_saturation", 1)*100));
		val_value.setProgress((int)(prefs.getFloat("values_value", 1)*100));
		whiteText.setChecked(prefs.getBoolean("whitetext", false));

		// The gradient box is not restored from preferences, so only its layout state decides
		// this. t_val always starts hidden, whatever the custom box says.
		if(gradient.isChecked())t_header.setVisibility(View.GONE);
		t_val.setVisibility(View.GONE);
		
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		            this, R.array.themes_array, android.R.layout.simple_spinner_item);
		    // Specify the layout to use when the list of choices appears
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // Apply the adapter to the spinner
		    spinner.setAdapter(adapter);
		    
		    spinner.setSelection(prefs.getInt("theme_pos", 0));
		    
		    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    	
		    @Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	// Presets only move hue and global saturation; for example, position 2 gives hue
		    	// 216 and saturation 100. These changes arrive with fromUser false, so s2 neither
		    	// recolors the bar nor saves the hue. Positions past 5 change nothing.
		    	switch(position){
		    	case 0: 
					global_hue.setProgress(50);
					global_saturation.setProgress(100);
					t_header.setVisibility(View.GONE);
					break;
		    	
					case 1: 
						global_hue.setProgress(128);
						global_saturation.setProgress(100);
						t_header.setVisibility(View.GONE);
						break;
		    	
				case 2: 
					global_hue.setProgress(216);
					global_saturation.setProgress(100);
					t_header.setVisibility(View.GONE);
					break;
				case 3: 
					global_hue.setProgress(298);
					global_saturation.setProgress(100);
					t_header.setVisibility(View.GONE);
					break;
				case 4: 
					global_hue.setProgress(5);
					global_saturation.setProgress(50);
					t_header.setVisibility(View.GONE);
					break;
					
				case 5: 
					global_hue.setProgress(170);
					global_saturation.setProgress(100);
					t_header.setVisibility(View.GONE);
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		    });
		    
		    gradient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					 
					// Checking gradient hides both t1 and t_header; unchecking shows them and sets
					// t_val to match the custom box.
					if(arg1)t1.setVisibility(View.GONE);
					else t1.setVisibility(View.VISIBLE);
					
					if(arg1)t_header.setVisibility(View.GONE);
					else{
						t_header.setVisibility(View.VISIBLE);
						if(custom.isChecked()){
							t_val.setVisibility(View.VISIBLE);
						}else{
							t_val.setVisibility(View.GONE);
						}
					}

				}
				
			});
		
		    custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

					if(arg1){
						t_val.setVisibility(View.VISIBLE);
					}else{
						t_val.setVisibility(View.GONE);
					}
					
				}
				
			});
		    
		ok.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				
			SharedPreferences.Editor ed = prefs.edit();

			// Hue is saved as its raw progress, for example 216.0, while the other bars are
			// divided by 100, so 75 becomes 0.75.
			ed.putFloat("global_hue", global_hue.getProgress());
			ed.putFloat("header_saturation", header_saturation.getProgress()/100f);
			ed.putFloat("header_value", header_value.getProgress()/100f);
			ed.putFloat("values_saturation", val_saturation.getProgress()/100f);
			ed.putFloat("values_value", val_value.getProgress()/100f);
			ed.putBoolean("whitetext", whiteText.isChecked());
			ed.putInt("theme_pos", spinner.getSelectedItemPosition());
			// commit writes synchronously, so the reads below already see the new values.
			ed.commit();
			
			Bitmap s;
			
			Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50),
					prefs.getFloat("header_saturation", 1),
					prefs.getFloat("header_value", 1)};
			// Header and value colors both come from the header HSV with Main.alphaValue;
			// Main.hsvValues is then left holding the values HSV.
			Main.headerColor = Color.HSVToColor(Main.alphaValue, Main.hsvValues);
			Main.valueColor = Color.HSVToColor(Main.alphaValue, Main.hsvValues);
			
			Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50),
					prefs.getFloat("values_saturation", 1),
					prefs.getFloat("values_value", 1)};
			if(prefs.getBoolean("whitetext", false))
				Main.textColor = Color.WHITE;
			else
				Main.textColor = Color.BLACK;
			
			s = BitmapFactory.decodeResource(getResources(),R.drawable.speedstats_ico3).copy(Config.ARGB_8888, true);
			
			// The hue shift passed is the stored hue minus 213, so hue 216 passes 3 and the
			// default 50 passes -163.
			Main.tintBitmap(s, (int)(prefs.getFloat("global_hue", 50)-213)
					,prefs.getFloat("header_saturation", 1),
					prefs.getFloat("header_value", 1), s.getWidth(), s.getHeight());
			// getActionBar exists from API 11. Main.context is cast to Activity, so it must be the
			// activity whose icon is being replaced.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				((Activity) Main.context).getActionBar().setIcon(new BitmapDrawable(getResources(),s));		
			
			// Preferences is started explicitly before finishing, so the user lands there from OK,
			// Cancel and Back alike.
			startActivity(new Intent(Theme_custom.this,Preferences.class));
			
			finish();
		}
			    });
		    
		cancel.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				
			startActivity(new Intent(Theme_custom.this,Preferences.class));

			finish();
		}
			    });
		
		whiteText.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Clicking the white text box jumps to the last preset, position
						// themeCount-1 (5), whose hue is 170.
						spinner.setSelection(themeCount-1);
					}
					 
				 });
		
		whiteText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1){
			}
			
		});
		
		// Attached to the three global bars. It previews the dragged color on the bar's background
		// and, on a hue drag, keeps the header bars and Main.hsvValues in step.
		SeekBar.OnSeekBarChangeListener s2 = new SeekBar.OnSeekBarChangeListener(){

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar outerSeekBar, int progress,
					boolean fromUser) {
				
				int mColor = 0;
				// Cleared on every change, so a bar moved by code (fromUser false) loses its
				// preview and only a user drag paints one.
				outerSeekBar.setBackground(null);
				
				if(fromUser){
					int s = outerSeekBar.getId();
					
					if(s == R.id.header_saturation || s == R.id.header_value || s == R.id.global_saturation || s == R.id.global_value  ){
						// The dragged progress replaces saturation or value, and the other comes
						// from the global bar; for example, hue 216 with saturation dragged to 40
						// and value 100 gives {216, 0.4, 1.0}.
						if(s == R.id.header_saturation || s == R.id.global_saturation)
							Main.hsvValues = new float[]{global_hue.getProgress(), ((float) progress)/100, global_value.getProgress()/100f};
						else
							Main.hsvValues = new float[]{global_hue.getProgress(), global_saturation.getProgress()/100f , ((float) progress)/100};
						mColor = Color.HSVToColor(Main.hsvValues);
					}else if(s == R.id.global_hue){
						// Copying the global bars onto the header bars fires s1 with fromUser
						// false, which only refreshes Main.hsvValues.
						header_saturation.setProgress(global_saturation.getProgress());
						header_value.setProgress(global_value.getProgress());
						Main.hsvValues = new float[]{(float) progress, global_saturation.getProgress()/100f, global_value.getProgress()/100f};
						mColor = Color.HSVToColor(Main.hsvValues);
						// The hue is committed on each user drag, so it stays saved even when the
						// screen is left with Cancel.
						SharedPreferences.Editor ed = prefs.edit();
						ed.putFloat("global_hue", global_hue.getProgress());
						ed.commit();
	
					}
	
					if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						outerSeekBar.setBackgroundDrawable(new ColorDrawable(mColor));
					}else{
						outerSeekBar.setBackground(new ColorDrawable(mColor));	
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
		};
		
		// Attached to the value-section bars: a user drag selects preset 0.
		SeekBar.OnSeekBarChangeListener s3 = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar outerSeekBar, int progress,
					boolean fromUser) {
				
				// If the selection actually changes, the spinner listener then applies preset 0,
				// which is hue 50 and saturation 100.
				if(fromUser)spinner.setSelection(0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}

		};
		
		// Attached to the header bars. A user drag selects preset 0, and any change rebuilds
		// Main.hsvValues from the global bars, not from the header bar that moved.
		SeekBar.OnSeekBarChangeListener s1 = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar outerSeekBar, int progress,
					boolean fromUser) {
				
				if(fromUser)spinner.setSelection(0);
				Main.hsvValues = new float[]{global_hue.getProgress(), global_saturation.getProgress()/100f, global_value.getProgress()/100f};
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}

		};
		
		// Seeded from the stored hue and values HSV. The setProgress calls above ran before any
		// listener was attached, so they did not overwrite it.
		Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50),
				prefs.getFloat("values_saturation",1),prefs.getFloat("values_value",1)};
		
	      global_hue.setOnSeekBarChangeListener(s2);
	      global_saturation.setOnSeekBarChangeListener(s2);
	      global_value.setOnSeekBarChangeListener(s2);
	      header_saturation.setOnSeekBarChangeListener(s1);
	      header_value.setOnSeekBarChangeListener(s1);
	      val_saturation.setOnSeekBarChangeListener(s3);
	      val_value.setOnSeekBarChangeListener(s3);
	      val_saturation.setOnSeekBarChangeListener(s3);
	      
		} // end ONCREATE
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		
			// Rebuilds Main's colors and icon from the stored preferences, as OK does after
			// saving. Nothing is saved here, so only slider changes already committed, such as a
			// hue drag, take effect.
			Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50),
					prefs.getFloat("header_saturation", 1),
					prefs.getFloat("header_value", 1)};
			Main.headerColor = Color.HSVToColor(Main.alphaValue, Main.hsvValues);
			Main.valueColor = Color.HSVToColor(Main.alphaValue, Main.hsvValues);
			
			Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50),
					prefs.getFloat("values_saturation", 1),
					prefs.getFloat("values_value", 1)};
			if(prefs.getBoolean("whitetext", false))
				Main.textColor = Color.WHITE;
			else
				Main.textColor = Color.BLACK;
			
			Bitmap tex = BitmapFactory.decodeResource(getResources(),R.drawable.speedstats_ico3).copy(Config.ARGB_8888, true);
			
			Main.tintBitmap(tex, (int)(prefs.getFloat("global_hue", 50)-213)
					,prefs.getFloat("header_saturation", 1),
					prefs.getFloat("header_value", 1), 
					tex.getWidth(), 
					tex.getHeight());
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			((Activity) Main.context).getActionBar().setIcon(new BitmapDrawable(getResources(),tex));		
			
		Intent x = new Intent(Theme_custom.this,Preferences.class);
		startActivity(x);
		// super.onBackPressed finishes this activity after Preferences has been started.
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
