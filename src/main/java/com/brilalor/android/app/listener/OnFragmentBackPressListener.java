package com.brilalor.android.app.listener;

/**
 * Interface for fragment to handle back key press
 * 
 */
public interface OnFragmentBackPressListener {

	/**
	 * This function is called when back press key from device is pressed
	 */
	public void onFragmentBackPress();
}
