package org.lorlaza.jewelroad.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;
import com.vungle.publisher.VunglePub;

import java.io.IOException;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.lorlaza.billingutils.util.IabHelper;
import org.lorlaza.billingutils.util.IabResult;
import org.lorlaza.billingutils.util.Inventory;
import org.lorlaza.billingutils.util.Purchase;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.ExceptionUtil;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.MyUncaughtExceptionHandler;
import org.lorlaza.jewelroad.util.SQLiteHelper;

public abstract class LoggedSimpleBaseGameActivity extends SimpleBaseGameActivity implements
		GameHelper.GameHelperListener, IConstants {
	/**
	 * Created in onCreate and set to null in onDestroy; the setup and inventory callbacks test for
	 * null so results that arrive after disposal are ignored.
	 */
	IabHelper iabHelper;
	Logger LOG = new Logger(LoggedSimpleBaseGameActivity.class);
	protected GameHelper mHelper;
	/**
	 * Read only when getGameHelper first constructs the helper, so changing it afterwards has no
	 * effect.
	 */
	protected int mRequestedClients = 1;
	protected boolean mDebugLog = false;

	@Override
	protected final void onCreateResources() throws IOException {
		// A failure while loading resources is logged and swallowed, so the engine goes on to
		// create the scene anyway.
		try {
			onMyCreateResources();
		} catch (Throwable t) {
			ExceptionUtil.logThrowable(t, this, getSqLiteHelper());
		}
	}

	protected abstract void onMyCreateResources() throws IOException;

	@Override
	protected final Scene onCreateScene() {
		Scene ret = null;
		try {
			ret = onMyCreateScene();
		} catch (Throwable t) {
			ExceptionUtil.logThrowable(t, this, getSqLiteHelper());
		}
		// Returns null to the engine when the subclass throws.
		return ret;
	}

	protected abstract Scene onMyCreateScene();

	@Override
	public final EngineOptions onCreateEngineOptions() {
		EngineOptions ret = null;
		try {
			ret = onMyCreateEngineOptions();
		} catch (Throwable t) {
			ExceptionUtil.logThrowable(t, this, getSqLiteHelper());
		}
		return ret;
	}

	@Override
	public synchronized void onResumeGame() {
		try {
			super.onResumeGame();
		} catch (Throwable t) {
			ExceptionUtil.logThrowable(t, this, getSqLiteHelper());
		}
	}

	protected abstract EngineOptions onMyCreateEngineOptions();

	@Override
	public synchronized void onResume() {
		// Posted to the UI thread, so the black decor background may be applied after the rest of
		// this method has run.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().getDecorView().setBackgroundColor(0xff000000);
			}
		});
		try {
			Log.i("mydebug ", "Calling myOnResume");
			// The subclass hook runs before super.onResume and the Vungle resume; if it throws,
			// both of those are skipped because they share this try block.
			myOnResume();
			Log.i("mydebug ", "Calling myOnResume finished");
			super.onResume();
			VunglePub.getInstance().onResume();
		} catch (Throwable t) {
			ExceptionUtil.logThrowable(t, this, getSqLiteHelper());
		}
	}

	protected abstract void myOnResume();

	/**
	 * Lazily built once. A stored "signOut" gives 0 auto sign-in attempts and no connect on start.
	 * "signIn", a missing value or any other value gives 1 attempt and connect on start.
	 */
	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this, mRequestedClients);
			String lastLoginAction = SQLiteHelper.getCurrentInstance().queryData()
					.get(DbParam.DB_PARAM_LAST_LOGIN_ACTION);
			if ("signIn".equals(lastLoginAction)) {
				mHelper.setMaxAutoSignInAttempts(1);
				mHelper.setConnectOnStart(true);
			} else if ("signOut".equals(lastLoginAction)) {
				mHelper.setMaxAutoSignInAttempts(0);
				mHelper.setConnectOnStart(false);
			} else {
				mHelper.setMaxAutoSignInAttempts(1);
				mHelper.setConnectOnStart(true);
			}
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			if (mHelper == null) {
				getGameHelper();
			}
			// setup must run before onStart, which calls mHelper.onStart; that is why the helper
			// is ensured here.
			mHelper.setup(this);

			String base64EncodedPublicKey = getMyAppKey();

			iabHelper = new IabHelper(this, base64EncodedPublicKey);
			iabHelper.enableDebugLogging(true);

			Log.d("BaseGameActivity", "Starting setup.");
			// Asynchronous. On failure, or if the helper was disposed in the meantime, the
			// callback stops without querying inventory, so the no-ads flag keeps its previous
			// stored value.
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("BaseGameActivity", "Setup finished.");

					if (!result.isSuccess()) {
						LOG.e("Problem setting up in-app billing: " + result);
						return;
					}

					if (iabHelper == null) {
						return;
					}

					Log.d("BaseGameActivity", "Setup successful. Querying inventory.");
					iabHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, getSqLiteHelper());
		}
	}

	private String getMyAppKey() {
		// Joins a fixed prefix with the short suffix from getKeyParts into the key passed to
		// IabHelper.
		return new StringBuilder().append("BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER").append(getKeyParts()).toString();
	}

	private String getKeyParts() {
		String keyPart1 = "D"; 
		// One character is taken from the enum constant's name, so renaming that constant changes
		// the resulting key.
		String keyPart2 = String.valueOf(DbParam.IAP_PURCHASE_NO_ADS_OWNED.name().charAt(1));
		String keyPart3 = "QAB";
		return keyPart1+keyPart2+keyPart3;
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LOG.i("Retrieving purchase inventory from Server... clear DB Value first. ");
			// The stored flag is deleted before any check, so a null helper or a failed query
			// leaves the flag absent rather than stale.
			SQLiteHelper.getCurrentInstance().deleteValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED);
			if (iabHelper == null) {
				LOG.i("IAP Purchase: IABHelper is null - returning. sorry");
				return;
			}
			if (result.isFailure()) {
				LOG.i("IAP Purchase: Failure while retrieving inventory. Details: " + result.getResponse() + " "
						+ result.getMessage());
				return;
			}

			// does the user own the no-ads purchase?
			boolean mIsNoAdsPaid = inventory.hasPurchase("jewel_road_no_ads");
			if (mIsNoAdsPaid == true) {
				LOG.i("IAP Purchase: Inventory read Success! Inventory owns purchase jewel_road_no_ads, setting DB value to true.");
				SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED, "true");
			} else {
				LOG.i("IAP Purchase: Inventory read Success! Inventory DOES NOT own purchase jewel_road_no_ads, setting DB value to false.");
				SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED, "false");								
				LOG.i("IAP Purchase: Will put remove Ads button now if we are on correct screen.");
				// Only a user without the purchase triggers the button hook; owners get the "true"
				// flag and nothing is shown.
				putRemoveAdsButtonOnScreenAsync();
			}
		}
	};

	/**
	 * Default does nothing; subclasses override it to place the button on their screen.
	 */
	protected void putRemoveAdsButtonOnScreenAsync() {}

	protected void startPurchaseNoAdsIap() {
		String payload = "";
		try {
			// Clears IabHelper's in-progress async flag so launchPurchaseFlow is not refused; if
			// clearing throws, the error is logged and the flow is still launched.
			iabHelper.flagEndAsync();
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, SQLiteHelper.getCurrentInstance());
		}
		LOG.i("IAP Purchase: Launching purchase flow for IAP jewel_road_no_ads");
		// Request code 10001. The result returns through onActivityResult, which hands it to
		// iabHelper.handleActivityResult and so to mPurchaseFinishedListener.
		iabHelper.launchPurchaseFlow(this, "jewel_road_no_ads", 10001, mPurchaseFinishedListener, payload);
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LOG.i("IAP Purchase: Purchase flow finished! Result: " + result.getResponse() + " " + result.getMessage() + ", purchase: " + purchase);
			if (mHelper == null) {
				return;
			}
			try {
				iabHelper.flagEndAsync();
			} catch (Exception e) {
				ExceptionUtil.logThrowable(e, LoggedSimpleBaseGameActivity.this, SQLiteHelper.getCurrentInstance());
			}

			if (result.isFailure()) {
				LOG.i("IAP Purchase: Purchase failed, will show error message to user.");
				// Response -1005 shows no dialog; any other failure code shows an error dialog on
				// the UI thread. Both cases return before verification.
				switch (result.getResponse()) {
				case -1005: {
					// no message for this response
					break;
				}
				default: {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder alert = new AlertDialog.Builder(LoggedSimpleBaseGameActivity.this);
							alert.setTitle("Error");
							alert.setMessage("Purchase cannot be performed. Reason: " + result.getResponse() + " '"
									+ result.getMessage() + "'");
							alert.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							AlertDialog alertDialog = alert.show();
							TextView messageview = (TextView) alertDialog.findViewById(android.R.id.message);
							// The message view is looked up after show(), once the dialog's views
							// exist, and its text is set to size 16.
							messageview.setTextSize(16);
						}
					});
				}
				}
				return;
			} else {
				// On a non-failure result an already-owned response also hides the button;
				// processing then continues to payload verification.
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					removeRemoveAdsButtonFromScreen();
				}
			}
			// As written, verifyDeveloperPayload returns true, so non-failure results go on to the
			// isSuccess branch.
			if (!verifyDeveloperPayload(purchase)) {
				LOG.i("IAP Purchase: Purchase could not be verified. Showing message to user.");
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder alert = new AlertDialog.Builder(LoggedSimpleBaseGameActivity.this);
						alert.setTitle("Error");
						alert.setMessage("Purchase cannot be verified.");
						alert.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						AlertDialog alertDialog = alert.show();
						TextView messageview = (TextView) alertDialog.findViewById(android.R.id.message);
						messageview.setTextSize(16);
					}
				});
				LOG.e("Error purchasing. Authenticity verification failed.");
			} else if (result.isSuccess()) {
				LOG.i("IAP Purchase: Purchase finished! " + purchase.getSku());
				LOG.i("IAP Purchase: will remove the Purchase button if we are on correct screen for that.");
				removeRemoveAdsButtonFromScreen();
			}
		}
	};

	protected void removeRemoveAdsButtonFromScreen() {}

	/**
	 * Reads the developer payload but ignores it and returns true for every purchase passed in.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	protected void onStart() {
		try {
			super.onStart();
			// Turns GameHelper debug logging on at every start, replacing the false default of
			// mDebugLog.
			enableDebugLog(true);
			mHelper.onStart(this);
			// Installs a process-wide default uncaught exception handler, replaced with a new
			// instance on every start.
			Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, getSqLiteHelper());
		}
	}

	protected void onStop() {
		try {
			super.onStop();
			mHelper.onStop();
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, getSqLiteHelper());
		}
	}

	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		try {
			// The billing helper gets the result first, and super sees it only if billing did not
			// consume it. The game helper always receives it, whatever billing did.
			if (!iabHelper.handleActivityResult(requestCode, responseCode, intent)) {
				super.onActivityResult(requestCode, responseCode, intent);
			}
			mHelper.onActivityResult(requestCode, responseCode, intent);
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, getSqLiteHelper());
		}
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected void enableDebugLog(boolean enabled) {
		// This will cause GameHelper to write logs out to LogCat
		mDebugLog = enabled;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}

	protected abstract SQLiteHelper getSqLiteHelper();

	protected void onDestroy() {
		try {
			super.onDestroy();
			LOG.i("Destroying helper.");
			if (iabHelper != null) {
				// Disposed after super.onDestroy and then set to null, so billing callbacks that
				// arrive later return early.
				iabHelper.dispose();
				iabHelper = null;
			}
		} catch (Exception e) {
			ExceptionUtil.logThrowable(e, this, getSqLiteHelper());
		}
	}
}
