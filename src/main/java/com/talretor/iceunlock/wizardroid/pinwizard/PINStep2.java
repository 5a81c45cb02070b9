package com.talretor.iceunlock.wizardroid.pinwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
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

import com.talretor.iceunlock.R;
import com.talretor.iceunlock.util.CalculateSHA1;
import com.talretor.onyx.wizardroid.ContextVariable;
import com.talretor.onyx.wizardroid.WizardStep;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 2nd Screen: confirming PIN.
 */
public class PINStep2 extends WizardStep {
    private static final String TAG = "PINStep2";

    public static final String PIN_FILENAME = "pin_filename";
    public static final String SALT_FILENAME = "salt_filename";

    private View mView;

    private String salt = null;
    @ContextVariable
    private String confirmPIN = null;
    @ContextVariable
    private String pin;

    private TextWatcher mOnEditTextChanged;
    private EditText mEt;
    private Button mOkButton;
    private TextView mTv;

    private Activity mActivity;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState ) {
        mView = inflater.inflate( R.layout.pin_layout, container, false );
        mActivity = getActivity();

        return mView;
    }

    /**
     * Sets up the views and the OK and Cancel button listeners.
     */
    @Override
    public void onResume() {

        super.onResume();

        mTv = (TextView) mView.findViewById(R.id.pin_textView);
        mTv.setText(this.getResources().getString(R.string.pin_confirm_text) + " \n" +
                this.getResources().getString(R.string.pin_press_ok_text));

        mEt = (EditText) mView.findViewById(R.id.pin_editText);
        mEt.removeTextChangedListener(mOnEditTextChanged);
        addTextChangedListener();
        mEt.setGravity(Gravity.CENTER);
        mEt.addTextChangedListener(mOnEditTextChanged);
        // Auto-display the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEt, InputMethodManager.SHOW_IMPLICIT);

        mOkButton = (Button) mView.findViewById(R.id.buttonContinue);
        mOkButton.setText(this.getResources().getString(R.string.dialog_ok));

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable editable = mEt.getText();
                confirmPIN = editable.toString();

                if (pin.equals( confirmPIN ) ) {
                    savePIN();

                    done();
                } else {

                    // Feedback to the user if the PINs don't match.
                    mEt.setText( "" );
                    Toast.makeText( getActivity(), "PINs do not match.", Toast.LENGTH_LONG).show();
                }

            }
        });

        Button cancelButton = (Button) mView.findViewById(R.id.buttonCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

    } // End onResume()

    /**
     * Add listener to the EditText so we know when to enable the OK Button
     */
    public void addTextChangedListener() {
        mOnEditTextChanged = new TextWatcher() {

            @Override public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                checkLength( s.length( ) );
            }

            @Override public void afterTextChanged(Editable s) {
                checkLength( s.length( ) );
            }

            @Override public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                checkLength( s.length( ) );

            }
        };
    }

    /**
     * Check the length of the String in the EditText.
     * If < 4, then disable the OK Button.
     *
     * @param l     length to compare
     */
    public void checkLength( int l ) {
        if ( l == 0 ) {
            mOkButton.setEnabled(false);
        }
        else if ( l < 4 ) {
            mOkButton.setEnabled(false);
        }
        else {
            mOkButton.setEnabled(true);
        }
    }

    /**
     * Create a salt file to be used with the password when validating.
     *
     * @return String salt
     */
    private String createSalt( ) {
        Context context = getActivity();
        // Generate salt
        salt = Integer.toString( ( new SecureRandom() ).nextInt() );

        File outputFile = new File( context.getFilesDir( ), SALT_FILENAME );
        if( outputFile.exists( ) ) {
            outputFile.delete( );
        }

        // An internal file: it is written whether or not external storage is mounted
        try {
            // Create the file if it doesn't exist.
            FileOutputStream fos = context.openFileOutput( SALT_FILENAME, Context.MODE_PRIVATE );
            OutputStream buffer = new BufferedOutputStream( fos );
            ObjectOutputStream output = new ObjectOutputStream( buffer );

            try {
                output.writeObject( salt );
            } finally {
                output.close( );
            }
        } catch( IOException ex ) {
            Log.e( TAG, ex.getMessage( ) );
        }

        // Return the salt for later use.
        return salt;
    }

    /**
     * Save the PIN in the file so that it can be loaded up later
     * for unlocking the app.
     */
    private void savePIN() {
        Context context = getActivity();

        // Generate salt
        salt = createSalt( );

        // Hash the salted PIN
        try {

            pin = CalculateSHA1.makeSHA1( salt + pin );

        } catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace( );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace( );
        }

        // Delete old PIN file if it exists
        File outputFile = new File( context.getFilesDir( ), PIN_FILENAME );
        if( outputFile.exists( ) ) {
            outputFile.delete();
        }

        // An internal file: it is written whether or not external storage is mounted
        try {
            // create obj stream
            FileOutputStream fos = context.openFileOutput(
                    PIN_FILENAME, Context.MODE_PRIVATE );
            OutputStream buffer = new BufferedOutputStream( fos );
            ObjectOutputStream output = new ObjectOutputStream( buffer );

            try {
                output.writeObject( pin );
            } finally {
                output.close( );
            }
        } catch( IOException ex ) {
            Log.e( TAG, ex.getMessage( ) );
        }
    } // End savePIN()

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    } // End isExternalStorageWritable()

    /**
     * Starts Google Analytics tracking for this step.
     */
    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance( mActivity ).activityStart( mActivity );
    }

    /**
     * Stops Google Analytics tracking for this step.
     */
    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance( mActivity ).activityStop( mActivity );
    }

} // End Class
