package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talretor.iceunlocklibrary.R;
import com.talretor.iceunlocklibrary.iab.util.IabHelper;
import com.talretor.iceunlocklibrary.iab.util.IabResult;
import com.talretor.iceunlocklibrary.iab.util.Inventory;
import com.talretor.iceunlocklibrary.iab.util.Purchase;

public class IabHelperUtil {

  private final static String TAG = "IabHelperUtil";

  private Context mContext;
  private IabHelper mHelper;

  public IabHelperUtil(Context context) {
    this.mContext = context;
    if (mHelper==null) setupIabHelper();
  }

  private void setupIabHelper() {

    String base64EncodedPublicKey = GooglePlayPublicKey.getBase64EncodedPublicKey();

    Log.d(TAG, "Creating IAB helper.");
    mHelper = new IabHelper(this.mContext, base64EncodedPublicKey);

    // enable debug logging (for a production application, you should set this to false).
    mHelper.enableDebugLogging(false);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    Log.d(TAG, "Starting setup.");
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished.");

        if (!result.isSuccess()) {
          // There was a problem setting up billing.
          BillingUtility.complain(mContext, "Problem setting up in-app billing: " + result);
          return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");
        mHelper.queryInventoryAsync(mGotInventoryListener);
      }
    });
  }

  public IabHelper getIabHelper() {
    if (mHelper==null) setupIabHelper();
    return mHelper;
  }

  // Listener that's called when we finish querying the items and subscriptions we own
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      Log.d(TAG, "Query inventory finished.");

      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null) return;

      // Is it a failure?
      if (result.isFailure()) {
        BillingUtility.complain(mContext, "Failed to query inventory: " + result);
        return;
      }

      Log.d(TAG, "Query inventory was successful.");

      /*
       * Check for items we own. Notice that for each purchase, we check
       * the developer payload to see if it's correct! See
       * verifyDeveloperPayload().
       */

      // Do we have the premium upgrade?
      Purchase premiumPurchase = inventory.getPurchase("premium_upgrade");
      setPremiumStatus(premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

      Log.d(TAG, "Initial inventory query finished.");
    }
  };

  private boolean verifyDeveloperPayload(Purchase p) {
    p.getDeveloperPayload();
    // TODO: Verify the payload.
    return true;
  }

  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null) return;

      if (result.isFailure()) {
        BillingUtility.complain(mContext, "Error purchasing: " + result);
        setPremiumStatus(false);
        return;
      }
      if (!verifyDeveloperPayload(purchase)) {
        BillingUtility.complain(mContext, "Error purchasing. Authenticity verification failed.");
        setPremiumStatus(false);
        return;
      }

      Log.d(TAG, "Purchase successful.");

      if (purchase.getSku().equals("premium_upgrade")) {
        // bought the premium upgrade!
        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
        BillingUtility.alert(mContext, "Thank you for upgrading to premium status!");
        setPremiumStatus(true);
      }
    }
  };

  public IabHelper.OnIabPurchaseFinishedListener getPurchasedFinishedListener() {
    return mPurchaseFinishedListener;
  }

  public void setPremiumStatus(final boolean premiumStatus) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
    editor.putBoolean(mContext.getResources().getString(R.string.pref_premium_upgrade),premiumStatus);
    editor.commit();
    Log.d(TAG,"Saved data: is user Premium = " + premiumStatus);
    setDisplayPremiumUpgradeButton(!premiumStatus);
  }

  public boolean getPremiumStatus() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    return sp.getBoolean(mContext.getResources().getString(R.string.pref_premium_upgrade), false);
  }

  private void setDisplayPremiumUpgradeButton(final boolean displayUpgradeButton) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
    editor.putBoolean(mContext.getResources().getString(R.string.pref_display_premium_upgrade),displayUpgradeButton);
    editor.commit();
    Log.d(TAG,"setDisplayPremiumUpgradeButton = " + displayUpgradeButton);
  }

  public boolean getDisplayPremiumUpgradeButton() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    return sp.getBoolean(mContext.getResources().getString(R.string.pref_display_premium_upgrade), false);
  }

}
