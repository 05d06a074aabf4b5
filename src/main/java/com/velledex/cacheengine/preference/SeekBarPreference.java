package com.velledex.cacheengine.preference;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;

import app.resources.LayoutRes;
import app.core.res.StyleableRes;
import app.resources.ViewIds;

/**
 * Class is a dialog preference which shows a seek bar with minimum and maximum values given
 * by the preference attributes.
 */
public class SeekBarPreference extends DialogPreference {
  
  /**
   * The seek bar itself runs from 0 to max - min; min is added back when reading it. For example,
   * min 20 and max 100 give a bar of 0..80, and bar position 30 means a value of 50.
   */
  private int max;
  private int min;
  private int progress;
  private CharSequence progressTextSuffix;
  
  private TextView progressText;
  private SeekBar seekBar;
  
  public SeekBarPreference(Context context) {
    this(context, null);
  }
  
  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    /* Obtain attributes */
    Theme currentTheme = context.getTheme();
    TypedArray a = currentTheme.obtainStyledAttributes(
        attrs,
        StyleableRes.SeekBarPreferenceCustom,
        0,
        0);
    
    try {      
      // The lower bound comes from the global config unless the XML sets one; max defaults to 100.
      setMin(a.getInteger(StyleableRes.SeekBarPreferenceCustom_min, MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentMin()));
      setMax(a.getInteger(StyleableRes.SeekBarPreferenceCustom_max, 100));
      setProgressTextSuffix(a.getString(StyleableRes.SeekBarPreferenceCustom_progressTextSuffix));
    } finally {
      // A TypedArray must be recycled once read, even if reading one of the attributes throws.
      a.recycle();
    }
    
    /* Dialog configuration */
    setDialogLayoutResource(LayoutRes.seekbar_preference);
    setPositiveButtonText(LocalizedTextConfig.get(CustomizableStrings.promptButtonOK.name()));
    setNegativeButtonText(LocalizedTextConfig.get(CustomizableStrings.promptButtonCancel.name()));
    
    
    // Removes the default dialog icon
    setDialogIcon(null);    
  }
  
  /**
   * Getter for the maximum value property;
   * @return {@code maximum} property.
   */
  public int getMax() {
    return max;
  }

  /**
   * Getter for the minimum value property;
   * @return {@code minimum} property.
   */
  public int getMin() {
    return min;
  }

  /**
   * Getter for the progress property;
   * @return {@code progress} property.
   */
  public int getProgress() {
    return progress;
  }
  
  // Loads the persisted progress, falling back to the given value
  public void restoreProgress(int progress) {
    // Only the in-memory value is set here. Nothing is persisted and no listeners are notified.
    this.progress = getPersistedInt(progress);
  }
  
  public void setMax(int max) {
    this.max = max;
  }

  public void setMin(int min) {
    this.min = min;
  }

  /**
   * Sets the dialog and ensures progress is within range 
   * @param newProgress  User selected value
   */
  public void setProgress(int newProgress) {
    // Ensure progress is within a valid range
    newProgress = Math.max(Math.min(newProgress, max), min);
    // Unchanged values are skipped, so re-setting the same progress neither writes storage nor
    // redraws.
    if (newProgress != progress) {
      progress = newProgress;
      persistInt(progress);
      notifyChanged();
    }
  };
  
  /* ===============================================================
   * Overridden methods
   * =============================================================== */
  
  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    
    /* Set the message */
    TextView messageText = (TextView) view.findViewById(ViewIds.text_dialog_message);
    messageText.setText(getDialogMessage());
    
    /* Display text for the progress value */
    progressText = ((TextView) view.findViewById(ViewIds.text_progress));
    
    /* Listen for change in progress */    
    seekBar = (SeekBar) view.findViewById(ViewIds.seek_bar);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {              
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {                
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar reports an offset from min, so min is added back to show the real value. A null
        // suffix shows the number alone.
        String t = String.valueOf(progress + getMin());
        progressText.setText(progressTextSuffix == null 
            ?  t 
            :  t.concat(progressTextSuffix.toString()));   
      }
    });

    /* Adjust the range and current value of the progress seek bar */
    seekBar.setMax(getMax() - getMin());
    // Progress is not clamped here. A value below min gives a negative offset, which the seek bar
    // handles in its own way.
    seekBar.setProgress(progress - min);

  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Replace old value if user elected to
    if(positiveResult) {      
      // The bar position is an offset, so min is added to turn it back into the stored value.
      int newProgress = seekBar.getProgress() + min; 
      // Set the new progress only if the listener returns true, indicating 
      // that the new value should be committed to storage
      if(callChangeListener(newProgress)) {
        // setProgress clamps the value to [min, max] and persists it only if it differs.
        setProgress(newProgress);
      }
    }    
  }
  
  /**
   * With no default in XML, 0 is used, and setProgress later raises it to min.
   */
  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    // Base class expects Integer for default value
    return a.getInt(index, 0);
  }
    
  @Override
  protected void onRestoreInstanceState(Parcelable state){
    // An exact class match is required. A subclass or foreign state falls through to the parent
    // unchanged.
    if (state != null && state.getClass().equals(SavedState.class)) {
      // Restore the state
        SavedState myState = (SavedState)state;
        setMin(myState.min);
        setMax(myState.max);
        // min and max are set first so that setProgress clamps against the saved range, not the
        // current one.
        setProgress(myState.progress);
        
        // Restore the superclass's state if any
        super.onRestoreInstanceState(myState.getSuperState());
        
        return;
   }

   // Call parent class in case there is something to restore
   super.onRestoreInstanceState(state);

  }
  
  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    final SavedState myState = new SavedState(superState);
    
    myState.min = getMin();
    myState.max = getMax();
    myState.progress = getProgress();
    return myState;
    
  }
  
  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
     // If restoring, show the previous progress; otherwise use the default value
     progress = restoreValue ?
         getPersistedInt(0) :
           (Integer)defaultValue;
  }
  
  public void setProgressTextSuffix(CharSequence progressTextSuffix) {
    this.progressTextSuffix = progressTextSuffix;
  }
  
  /**
   * Sets the progress from the persisted value, using the given value as fallback.
   * 
   * @param defaultValue fallback progress, used only if it is an Integer
   */
  @Override
  public void setDefaultValue(Object defaultValue) {
    // Any non-Integer default, including null, is ignored and progress is left as it was.
    if (defaultValue instanceof Integer) {
      // Set the default value
      restoreProgress((Integer) defaultValue);
    }
  }
  
  public static class SavedState extends BaseSavedState{        
    private int min;
    private int max;
    private int progress;

    public SavedState(final Parcelable superState) {
      super(superState);
    }
    
    public SavedState(Parcel source){
       super(source);

       // Get values from the Parcel back
       this.min = source.readInt();
       this.max = source.readInt();
       this.progress = source.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags){
      // Call the superclass
      super.writeToParcel(dest, flags);
      // Write values to the Parcel
      dest.writeInt(this.min);
      dest.writeInt(this.max);
      dest.writeInt(this.progress);
      
    }
    
    /**
     * Creates saved states from a Parcel. 
     */
     public static final Parcelable.Creator<SavedState> CREATOR =
        new Parcelable.Creator<SavedState>(){
          @Override
          public SavedState createFromParcel(Parcel source){
             return new SavedState(source);
          }
          @Override
          public SavedState[] newArray(int size){
             return new SavedState[size];
          }
        };      
  }       
}
