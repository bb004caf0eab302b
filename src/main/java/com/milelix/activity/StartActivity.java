package com.milelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

/**
 * The SDK's login screen: loads the app config, then logs the account in and answers the login
 * listener. It closes once the listener has been answered.
 */
public class StartActivity extends Activity {
	private static final String TAG = "StartActivity";
	private static StartActivity mShowing;

	private final Handler mHandler = new Handler();
	private EditText mAccount;
	private EditText mPassword;
	private Button mLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowing = this;

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(32, 32, 32, 32);
		mAccount = new EditText(this);
		mAccount.setHint("Account");
		mAccount.setSingleLine();
		mPassword = new EditText(this);
		mPassword.setHint("Password");
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mLogin = new Button(this);
		mLogin.setText("Login");
		mLogin.setEnabled(false);
		mLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login(mAccount.getText().toString(), mPassword.getText().toString());
			}
		});
		form.addView(mAccount);
		form.addView(mPassword);
		form.addView(mLogin);
		setContentView(form);

		Funmilyframework.isFinish = false;
		Funmilyframework.isError = false;
		Funmilyframework.GetWebConfig(this, this);
		WaitConfig();
	}

	/**
	 * Checks the config request's flags every 100 ms: onLoadingComplete once it has loaded, the
	 * error to the listener if it failed.
	 */
	private void WaitConfig() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (Funmilyframework.isFinish) {
					mLogin.setEnabled(true);
					Funmilyframework._loginlistener.onLoadingComplete();
				} else if (Funmilyframework.isError) {
					ErrorHandle();
					finish();
				} else {
					mHandler.postDelayed(this, 100);
				}
			}
		}, 100);
	}

	private void Login(final String account, final String password) {
		mLogin.setEnabled(false);
		new Thread() {
			public void run() {
				final String error = Passport.Login(account, password);
				runOnUiThread(new Runnable() {
					public void run() {
						mLogin.setEnabled(true);
						if (error != null) {
							toast(error, StartActivity.this);
						} else if (FParame.SingleServerMode) {
							FParame._LoginData.put("sid", "0");
							Passport.GetOpenIdDo();
						} else {
							Funmilyframework.sendServerList();
							finish();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Closes the login screen, if one is showing.
	 */
	public static void Done() {
		if (mShowing != null) {
			mShowing.finish();
			mShowing = null;
		}
	}

	public static void toast(final String message, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reports FParame.ErrorString to the login listener, or logs it when none is registered.
	 */
	public static void ErrorHandle() {
		if (Funmilyframework._loginlistener != null) {
			Funmilyframework.OnLoginError(FParame.ErrorString);
		} else {
			Log.e(TAG, FParame.ErrorString);
		}
	}
}
