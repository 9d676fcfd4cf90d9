/*
 * A TextView that lowers its text size one pixel at a time until the text fits its width, plus a
 * static helper that restores saved counters from two backup files. When a flag in the default
 * preferences is set, loadBackup reads todayFile into "nettime" and dateFile into "netdate",
 * replacing the latter. It uses a stream limited to map and boxed value classes. On any failure it
 * checks the counters in "net" and either clears the service's network flags and sets a usage
 * flag, or turns the restore flag off. Text changes, size changes and measurement all lead to
 * resizing.
 */
package com.talvovan.speed.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.talvovan.speed.meter.activation.PreferenceKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AutoResizeTextView extends TextView {
/**
 * Must be set before loadBackup. A null file makes the FileInputStream constructor throw, and the
 * catch handles that like any other failure.
 */
static File todayFile;
static File dateFile;
	@SuppressWarnings("unchecked")
	

public static void loadBackup(Context context){
	// The flag defaults to true, so the restore is tried on every call until the catch turns it
	// off.
	if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(new String(PreferenceKeys.backupCheckKey), true)){
			try {ObjectInputStream backup1;
				backup1 = openBackup(todayFile);
				SharedPreferences nettime = context.getSharedPreferences("nettime", Context.MODE_PRIVATE);
				Editor editor = nettime.edit();
				Map<String, ?> entries = (Map<String, ?>) backup1.readObject();
				for (Map.Entry<String, ?> entry : entries.entrySet()) {
					Object v = entry.getValue();
					String key = entry.getKey();
					if (v instanceof Boolean)
						editor.putBoolean(key, ((Boolean) v).booleanValue());
					else if (v instanceof Float)
						editor.putFloat(key, ((Float) v).floatValue());
					else if (v instanceof Integer)
						editor.putInt(key, ((Integer) v).intValue());
					else if (v instanceof Long)
						editor.putLong(key, ((Long) v).longValue());
					else if (v instanceof String)
						editor.putString(key, ((String) v));
				}
				// "nettime" is committed before date.dat is opened, so a failure on the second
				// file still leaves the first one restored.
				editor.commit();
				backup1.close();
				backup1 = null;
				
				backup1 = openBackup(dateFile);
				SharedPreferences nettimedate = context.getSharedPreferences("netdate", Context.MODE_PRIVATE);
				Editor editor1 = nettimedate.edit();
				editor1.clear();
				Map<String, ?> entries1 = (Map<String, ?>) backup1.readObject();
				for (Map.Entry<String, ?> entry : entries1.entrySet()) {
					Object v = entry.getValue();
					String key = entry.getKey();
					if (v instanceof Boolean)
						editor1.putBoolean(key, ((Boolean) v).booleanValue());
					else if (v instanceof Float)
						editor1.putFloat(key, ((Float) v).floatValue());
					
					else if (v instanceof Integer)
						editor1.putInt(key, ((Integer) v).intValue());
					else if (v instanceof Long)
						editor1.putLong(key, ((Long) v).longValue());
					else if (v instanceof String)
						editor1.putString(key, ((String) v));
				}
				editor1.commit();
				backup1.close();
				backup1 = null;
			} catch (Exception e1) {
				// Any failure leads here, including a missing file. The counters decide the
				// outcome only when today1 or today2 is above 20000000. In that case an invalid
				// AppIdentity clears both network flags and stores 1 under the usage key. A valid
				// one turns the restore flag off, so later calls skip the restore.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences nettime1 = context.getSharedPreferences("net", Context.MODE_PRIVATE);
				if(nettime1.getFloat("today2", 0) > 20000000 || nettime1.getFloat("today1", 0) > 20000000){
				if(!AppIdentity.isValid(context)){
					SpeedMeterService.onMobile = false;
					SpeedMeterService.onWifi = false;
					nettime1.edit().putInt(new String(PreferenceKeys.usageFlagKey),1).commit();
				}
				else{
					pref.edit().putBoolean(new String(PreferenceKeys.backupCheckKey), false).commit();
				}
				}
				
			}
		}
	// Set on every call, whether the restore ran, succeeded or failed.
	SpeedMeterService.lastSpeedSum = 56;
}

	/**
	 * Resolves only the listed map, set and boxed classes. Any other class fails the read with
	 * InvalidClassException.
	 */
	private static ObjectInputStream openBackup(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!Arrays.asList("java.util.HashMap", "java.util.HashSet", "java.lang.Number",
						"java.lang.Boolean", "java.lang.Float", "java.lang.Integer",
						"java.lang.Long", "java.lang.String").contains(name)) {
					throw new InvalidClassException(name, "Unexpected class in backup");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	// Minimum text size for this text view
	private float minTextSize;

	// Maximum text size for this text view
	private float maxTextSize;
	/**
	 * The size from XML or the theme, in pixels, becomes the largest size tried, and 6 px is the
	 * floor.
	 */
	private void init(){
		maxTextSize = getTextSize();
		minTextSize = 6f;
	}
	
	public float getMaxTextSize() {
		return maxTextSize;
	}

	public float getMinTextSize() {
		return minTextSize;
	}
	
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Does nothing while the width is 0 or less, as before layout. Otherwise it starts at
	 * maxTextSize and steps down 1 px while the text is wider than the width minus horizontal
	 * padding. For example, with max 20 and text that first fits at 17, it tries 20, 19, 18 and
	 * 17, then stops. The result never goes below minTextSize.
	 */
	private void resizeText(String text , int width) {
		
		if (width > 0) {// If the width is known

	        int availableWidth = width - getPaddingLeft() - getPaddingRight(); // This defines how much is there for the text

	        float trySize = maxTextSize; // Start with the max size.
	        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	        
	        // Decrease the trySize until it fits
	        while ((trySize > minTextSize) && (getPaint().measureText(text) > availableWidth)) {
	            // Each new size is applied before the next check, because getPaint() measures with
	            // the current text size.
	            trySize -= 1;
	            if (trySize <= minTextSize) {
	            	trySize = minTextSize;
	            	break;
	            }
	            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	        }
	        
	        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	    }
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		// getWidth() is 0 before the first layout, so early text changes are left to onSizeChanged
		// and onMeasure.
		resizeText(text.toString(),getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// Only a width change is handled, since only the width affects whether the text fits.
		if(w != oldw)
			resizeText(getText().toString() , w);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec ,  int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec size may be an upper bound rather than the final width, so the text is fitted
		// to that bound.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
        
        resizeText(getText().toString(), width);
	}
	
	/**
	 * The new bound takes effect at the next resize; calling this does not resize the text.
	 */
	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}
	
	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}
	
	 public void jasi2169teamuret(){}
}
