package com.talretor.iceunlock.wizardroid.pinwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talretor.iceunlock.R;
import com.talretor.onyx.wizardroid.ContextVariable;
import com.talretor.onyx.wizardroid.WizardStep;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * 1st step - display entry of PIN.
 */
public class PINStep1 extends WizardStep {

    private View mView;
    @ContextVariable
    public final static String PIN = "PIN";
    @ContextVariable
    private String pin = null;

    private TextWatcher mOnEditTextChanged;
    private EditText mEt;
    private TextView mTv;
    private Button mContinueButton;

    private Activity mActivity;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
    final Bundle savedInstanceState ) {
        mView = inflater.inflate( R.layout.pin_layout, container, false );
        mActivity = getActivity();

        return mView;
    }

    /**
     * Sets up the views and the Continue and Cancel button listeners.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTv = (TextView) mView.findViewById( R.id.pin_textView );
        mTv.setText( this.getResources().getString( R.string.pin_select_your_pin ) );
        mTv.setGravity( Gravity.CENTER_HORIZONTAL );

        mEt = (EditText) mView.findViewById( R.id.pin_editText );
        mEt.removeTextChangedListener( mOnEditTextChanged );
        addTextChangedListener();
        mEt.setGravity( Gravity.CENTER );
        mEt.addTextChangedListener( mOnEditTextChanged );
        // Auto-display the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput( mEt, InputMethodManager.SHOW_IMPLICIT );

        mContinueButton = (Button) mView.findViewById( R.id.buttonContinue );

        mContinueButton.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {

                /**
                 * Grab that pin and save it in our context!
                 */
                Editable editable = mEt.getText();
                pin = editable.toString();

                done();
            }
        } );

        Button cancelButton = (Button) mView.findViewById( R.id.buttonCancel );

        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( final View v ) {
                getActivity().finish();
            }
        } );

    } // End onResume()

    /**
     * Add listener to the EditText so we know when to enable the Continue Button
     */
    public void addTextChangedListener() {
        mOnEditTextChanged = new TextWatcher() {

            @Override public void onTextChanged( CharSequence s, int start, int before, int count ) {
                checkLength( s.length() );
            }

            @Override public void afterTextChanged( Editable s ) {
                checkLength( s.length() );
            }

            @Override public void beforeTextChanged( CharSequence s, int start, int count,
            int after ) {
                checkLength( s.length() );

            }
        };
    }

    /**
     * Check the length of the String in the EditText.
     * If < 4, then disable the Continue button
     *
     * @param l     length to compare
     */
    public void checkLength( int l ) {
        if ( l == 0 ) {
            mTv.setText( this.getResources().getString( R.string.pin_select_your_pin ) );
            mContinueButton.setEnabled( false );
        }
        else if ( l < 4 ) { // If Pin < four digits. Minimum 4 digit pin for the lock screen.
            mTv.setText( "Please enter at least 4 numbers." );
            mContinueButton.setEnabled( false );
        }
        else {
            mTv.setText( this.getResources().getString( R.string.pin_press_continue_text ) );
            mContinueButton.setEnabled( true );
        }
    } // End checkLength()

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
