/*
 * Lets the user unlock by typing a PIN. When the view is created it reads a salt and a stored hash
 * from two private files written with Java serialization. Each keystroke or OK tap hashes the salt
 * plus the input with CalculateSHA1 and compares the result to the stored string. A match runs
 * unlockApp, which acts on the host activity's extras, sets the UnlockActivity finish flag to
 * UNLOCKED, disables CaptureHomeKeyActivity and lets the activity pause again. The views are
 * looked up in onResume, so onCreateView must run first.
 */
package com.talretor.iceunlock.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.ICEUnlockMainActivity;
import com.talretor.iceunlock.NoPauseAllowedActivity;
import com.talretor.iceunlock.R;
import com.talretor.iceunlock.UnlockActivity;
import com.talretor.iceunlock.util.CalculateSHA1;
import com.talretor.iceunlock.util.LockStateManager;
import com.talretor.iceunlock.util.StartEnrollWizard;
import com.talretor.iceunlock.wizardroid.pinwizard.PINWizard;
import com.talretor.iceunlock.util.EnrolledFingerprintDetails;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class PINOverrideFragment extends Fragment {

	/**
	 * Boolean extra keys read by checkExtras; each acts only when it is present and true.
	 */
	public static final String DELETE_PIN = "delete_pin";
	public static final String START_PIN_WIZARD = "start_pin_wizard";
    public static final String TAG = "PINOverrideFragment";
    private Activity mActivity;
    private EditText mEt;
    private File mPINFile;
	private TextView mTv;
	private View mView;
	private InputMethodManager imm;
	private TextWatcher mOnEditTextChanged;
	private Button mOkButton;
	private String mHashedPIN;
	/**
	 * Both stay null when their file cannot be read.
	 */
	private String mSalt = null;
	private String mPIN = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	mActivity = getActivity();

    	// finish() does not return from this method, so a missing file still reaches the reads
    	// below, which fail into the IOException catch.
    	File saltFile = mActivity.getFileStreamPath("salt_filename");
		if (!saltFile.exists()) {
			Log.d(TAG, saltFile + " does not exist.");
			mActivity.finish();
		}

		mPINFile = mActivity.getFileStreamPath("pin_filename");
		if (!mPINFile.exists()) {
			Log.d(TAG, mPINFile + " does not exist.");
			mActivity.finish();
		}

		try {
			FileInputStream fis = mActivity.openFileInput("salt_filename");
			InputStream buffer = new BufferedInputStream(fis);
			// The file holds one serialized String; closing the object stream in finally also
			// closes the buffered and file streams beneath it.
			ObjectInputStream input = new ObjectInputStream(buffer);
			try {
				mSalt = (String) input.readObject();
			} finally {
				input.close();
			}
	    } catch(ClassNotFoundException ex){
	      Log.e(TAG, "Cannot restore mSalt, class not found. " + ex);
	    } catch(IOException iox){
	      Log.e(TAG, "Cannot perform input of saltFile. " + iox);
	    }
		
		try {
			FileInputStream fis = mActivity.openFileInput("pin_filename");
			InputStream buffer = new BufferedInputStream(fis);
			ObjectInputStream input = new ObjectInputStream(buffer);
			try {
				mPIN = (String) input.readObject();
			} finally {
				input.close();
			}
	    } catch(ClassNotFoundException ex){
	      Log.e(TAG, "Cannot restore PINFile, class not found. " + ex);
	    } catch(IOException iox){
	      Log.e(TAG, "Cannot perform input of PINFile. " + iox);
	    }
		
	    // Inflated without attaching; the fragment manager adds the returned view to the
	    // container.
	    mView = inflater.inflate(R.layout.pin_layout, container, false);
	    
        return mView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	    mTv = (TextView) mView.findViewById(R.id.pin_textView);
	    mTv.setGravity(Gravity.CENTER_HORIZONTAL);
	    mTv.setText(getResources().getString(R.string.pin_enter_text) + "\n" + getResources().getString(R.string.pin_press_ok_text));
	    mEt = (EditText) mView.findViewById(R.id.pin_editText);
	    // The watcher of an earlier resume goes, so the PIN is checked once
	    mEt.removeTextChangedListener(mOnEditTextChanged);
	    // Builds a new watcher into mOnEditTextChanged; this must come after the old watcher is
	    // removed and before the new one is added.
	    addTextChangedListener();
	    mEt.setGravity(Gravity.CENTER);
	    mEt.addTextChangedListener(mOnEditTextChanged);
	    mEt.requestFocus();
	    imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard.
	    imm.showSoftInput(mEt, InputMethodManager.SHOW_IMPLICIT);
	    mOkButton = (Button) mView.findViewById(R.id.buttonContinue);
	    mOkButton.setText(getResources().getString(R.string.dialog_ok));
	    mOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A wrong PIN clears the field, which fires the watcher with length 0 and disables
				// OK again.
				if (comparePINs()) {
					unlockApp();
				} else {
					mEt.setText("");
					Toast.makeText(getActivity(), "Incorrect PIN.", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    Button cancelButton = (Button) mView.findViewById(R.id.buttonCancel);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow();
				// Hides the keyboard, then hands the cancel to the host activity's back handling.
				mActivity.onBackPressed();
			}
	    });
	}
	
	/**
	 * Puts the salt before the input, so salt "ab" with input "1234" hashes "ab1234". The hash is
	 * compared with equals, so the stored value must match CalculateSHA1's exact output text.
	 */
	public boolean comparePINs() {
	    Editable editable = mEt.getText();
	    String inputPIN = editable.toString();
		try {
			mHashedPIN = CalculateSHA1.makeSHA1(mSalt + inputPIN);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mHashedPIN.equals(mPIN);
	}
	
	private void unlockApp() {
		// Check parent activity's extras
		checkExtras();
        // Hide the soft keyboard
        hideSoftInputFromWindow();
		// inform all components of unlocked state
        LockStateManager.getInstance().setFinishUnlockActivity(mActivity, EnumLockState.UNLOCKED);
        // Disable the CaptureHomeKeyActivity
    	UnlockActivity.disableCaptureHomeKeyActivity(mActivity, false);
    	// Allow the activity to pause and finish() normally
		NoPauseAllowedActivity.getbAllowPause().set(true);
		// When the template was upgraded, the dialog is shown instead of finishing, and the
		// activity stays open behind it.
		if (EnrolledFingerprintDetails.getInstance().getTemplateUpgraded(mActivity)) {
			// Show the template upgraded dialog
			TemplateUpgradedDialogFragment tudf = new TemplateUpgradedDialogFragment();
			tudf.show(getFragmentManager(), "PINOverrideFragment");
		} else {
	        mActivity.finish();
		}
	}
	
	/**
	 * Each key is checked on its own, so one intent can trigger several actions. The first two
	 * keys act on presence alone, while START_PIN_WIZARD and DELETE_PIN also need a true value.
	 */
	public void checkExtras() {
		Bundle b = mActivity.getIntent().getExtras();
		if (b != null) {
		if (b.containsKey("beginEnrollActivity")) {
			StartEnrollWizard.startEnrollWizard(mActivity);
		}
		if (b.containsKey("deleteEnrolledFingerprint")) {
			// Deletes the enrolled template file if it exists, then restarts the main activity in
			// a cleared task.
			File enrolledFingerprintFile = new File(mActivity.getFilesDir(), "enrolled_template.bin");
			if (enrolledFingerprintFile.exists()) {
				enrolledFingerprintFile.delete();
			}
			startICEunlockActivity();
		}
		if (b.containsKey(START_PIN_WIZARD) && b.getBoolean(START_PIN_WIZARD)) {
			Intent i = new Intent(getActivity(), PINWizard.class);
			startActivity(i);
		}
		// The PIN file is deleted only when it still exists, and this host activity then finishes.
		if (b.containsKey(DELETE_PIN) && b.getBoolean(DELETE_PIN) && mPINFile.exists()) {
			mPINFile.delete();
			mActivity.finish();
		}
		}
	}

	private void startICEunlockActivity() {
		// NEW_TASK together with CLEAR_TASK removes the task's current activities, so the main
		// screen starts as the only one.
		Intent i = new Intent(mActivity, ICEUnlockMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
	
    public void addTextChangedListener() {
    	// All three callbacks recheck the length, but only afterTextChanged compares PINs, so a
    	// full match unlocks without pressing OK.
    	mOnEditTextChanged = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkLength(s.length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				checkLength(s.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkLength(s.length());
				if (comparePINs()) {
//					If the PINs match, unlock the app
					unlockApp();
				}
			}
		};
    }
    
	/**
	 * OK is enabled only at four or more characters: length 3 disables it and length 4 enables it.
	 * The zero branch has the same effect as the under-four branch.
	 */
	public void checkLength(int length) {
		if (length == 0) {
    		mOkButton.setEnabled(false);
    	} else if (length < 4) {
    		mOkButton.setEnabled(false);
    	} else {
    		mOkButton.setEnabled(true);
    	}
	}
	
	private void hideSoftInputFromWindow() {
        // Uses the EditText's window token; flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);
	}
}
