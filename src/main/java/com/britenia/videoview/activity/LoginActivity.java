/*
 * Collects account, password, store and server, logs in through the API model, and on success
 * saves server and store to shared preferences before opening MainActivity. Once storage
 * permissions are granted, onResume sees a saved store and skips straight to MainActivity. A check
 * button asks the server whether this device is already registered. A long press on it launches a
 * separate VPN app. Network addresses are shown in a log view, and test builds prefill the form
 * once per process.
 */
package com.britenia.videoview.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.api.Callback;
import com.britenia.videoview.api.IApiModel;
import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.RegisterInfo;
import com.britenia.videoview.manager.TimeManager;
import com.britenia.videoview.widget.MessageException;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;

public class LoginActivity extends AppCompatActivity {

	private static final String TAG = "LoginActivity";

	private static final int REQUEST_CODE = 317;
	/**
	 * Static, so it outlives a single activity instance and the test prefill runs once per
	 * process.
	 */
	private static boolean isFirst = true;

	private SharedPreferences mSp;
	private final String[] mExternalPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	private int mPermissionCount = 0;
	private long mResumeTick = 0L;
	private long mBackTick = 0L;

	private EditText etAccount;
	private EditText etPassword;
	private EditText etStore;
	private EditText etServer;
	private TextView tvTest;

	private IApiModel mApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mSp = BaseApp.getSharedPreferences();
		// The API calls below use this server, so it is set from preferences before any request.
		Constant.setServer(mSp.getString(Constant.KEY_SERVER, Constant.DEFAULT_SERVER));

		initViews();

		initNetworkInfo();

		if (isFirst && BaseApp.isTest()) {
			isFirst = false;
			initTest();
		}

		mApi = ApiModel.getInstance();

		// Until both permissions are granted, onResume returns early and no auto-login happens.
		if (!hasPermissions()) {
			requestPermissions(mExternalPermissions,REQUEST_CODE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!hasPermissions()) return;

		// The API success paths below all save a non-null store, including the empty string from
		// the check dialog, so any saved value sends the user on. goMain finishes this activity.
		if (mSp.getString(Constant.KEY_STORE, null) != null) {
			goMain(null, null);
		}

		if (mResumeTick == 0) {
			mResumeTick = Utils.elapsedTime();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE) return;

		boolean isDenied = false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				isDenied = true;
				break;
			}
		}

		if (isDenied) {
			// Counts denied rounds: denials one and two re-ask, and the third shows a toast. That
			// makes three prompts in all, counting the one from onCreate.
			if (++mPermissionCount < 3){
				requestPermissions(mExternalPermissions, REQUEST_CODE);
			}else{
				showToast(R.string.app_no_external_permissions);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Second back press within the timeout exits.
		if(!Utils.checkTimeout(mBackTick, 3000L)) {
			finish();
		}else{
			mBackTick = Utils.elapsedTime();
			showToast(R.string.app_exit);
		}
	}

	/**
	 * Prefill data for testing.
	 */
	private void initTest() {
		etStore.setText("9999");
		etAccount.setText("test.user");
		etPassword.setText("PASSWORD_PLACEHOLDER");
		etServer.setText(Constant.DEFAULT_SERVER);
	}

	/**
	 * Both permissions must be granted; a single missing one returns false.
	 */
	private boolean hasPermissions() {
		for (String permission : mExternalPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void initViews(){
		etAccount = findViewById(R.id.et_account);
		etPassword = findViewById(R.id.et_password);
		etStore = findViewById(R.id.et_store);
		etServer = findViewById(R.id.et_server);
		tvTest = findViewById(R.id.tv_log);

		View tvSend = findViewById(R.id.tv_send);
		tvSend.setOnClickListener(view -> onClickSend());

		View tvCheck = findViewById(R.id.tv_check);
		tvCheck.setOnClickListener(view -> onClickCheck());
		tvCheck.setOnLongClickListener(view -> {
			try {
				// Null when the VPN package is not installed, in which case nothing happens.
				// NEW_TASK starts the app in its own task.
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Constant.PACKAGE_NAME_VPN);
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchIntent);
				}
			} catch (Exception e) {
				LogUtils.w(TAG,"Launch vpn failed - " + e);
			}
			// Returning true consumes the long click, so the short-click check does not also run.
			return true;
		});
	 }

	private void initNetworkInfo() {
		String testLog = "wifiIp = " + getWifiIp() + "\n" +
				"wifi = " + BaseApp.getWifiMac() + "\n" +
				"eth = " + BaseApp.getEthMac();
		LogUtils.d(TAG, "log: " + testLog);
		tvTest.setText(testLog);
	}

	private String getWifiIp() {
		String hostAddress = null;
		try {
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			int ip = wifiManager.getConnectionInfo().getIpAddress();

			//Convert little-endian to big-endian if needed
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				ip = Integer.reverseBytes(ip);
			}

			// BigInteger writes the most significant byte first, the order
			// InetAddress.getByAddress reads.
			byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

			hostAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
		} catch (UnknownHostException ex) {
			LogUtils.e(TAG,"Unable to get host address.");
		}
		return hostAddress;
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void onClickSend(){

		// Login needs both MAC addresses, so it stops here with a toast if either is missing.
		if(!checkMac()) return;

		String account;
		String pwd;
		String store;
		String server;
		// Fields are checked in order, so only the first blank one is reported.
		try {
			account = getInput(etAccount, R.string.login_account);
			pwd = getInput(etPassword, R.string.login_password);
			store = getInput(etStore, R.string.login_store);
			server = getInput(etServer, R.string.login_server);
		} catch (MessageException e) {
			showToast(e.getMessage());
			return;
		}

		RegisterInfo info = new RegisterInfo(account, pwd, store, server);

		mApi.login(info, new Callback<IBasicResult>() {

			@Override
			public void onSuccess(IBasicResult result) {
				// Exactly one record with err 0 or 4 counts as success. Errors 1 to 3 are only
				// logged and then fall through to the toast below, as does a record count other
				// than one.
				if(result.getRecords() == 1) {
					switch (result.getErr()) {
						case 0:
						case 4:
							goMain(server, store);
							return;
						case 1:
							LogUtils.w(TAG, "parameter is missing.");
							break;
						case 2:
							LogUtils.w(TAG, "Account or password incorrect.");
							break;
						case 3:
							LogUtils.w(TAG, "Invalid store code.");
							break;
						default:
							break;
					}
				}else{
					LogUtils.w(TAG, "Not the only sign in.");
				}

				// Reached on every non-success path, using the send-failure string as the fallback
				// argument.
				showToast(result.getDesc(getString(R.string.app_send_fail)));
			}

			@Override
			public void onError(Exception e) {
				LogUtils.w(TAG, "login() failed - " + e);
				String msg = e.getMessage();
				// Shows the exception message if there is one, otherwise the generic exception
				// text.
				showToast(msg != null ? msg : getString(R.string.app_exception));
			}
		});
	}

	private boolean checkMac(){
		// The Ethernet address is checked first, so if both are missing only its toast appears.
		if (BaseApp.getEthMac() == null) {
			showToast(R.string.login_no_eth);
			return false;
		}
		if (BaseApp.getWifiMac() == null) {
			showToast(R.string.login_no_wifi);
			return false;
		}

		return true;
	}

	private void onClickCheck() {

		if (!checkMac()) return;

		String server;
		try {
			server = getInput(etServer, R.string.login_server);
		} catch (MessageException e) {
			showToast(e.getMessage());
			return;
		}

		mApi.checkRegister(server, new Callback<IBasicResult>() {
			@Override
			public void onSuccess(IBasicResult result) {
				// Err 0 means the server already knows this device. Confirming calls goMain with
				// an empty store, which still counts as saved for later auto-login.
				if (result.getErr() == 0) {
					result.getDescs().add("1");

					new AlertDialog.Builder(LoginActivity.this)
							.setMessage(R.string.login_already_exists)
							.setPositiveButton(R.string.ok, (dialogInterface, i) -> goMain(server,""))
							.setNegativeButton(R.string.cancel, null)
							.show();
				}else{
					showToast(R.string.login_not_yet);
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtils.w(TAG, "checkRegister() failed - " + e);
				showToast(R.string.app_exception);
			}
		});
	}

	/**
	 * Check input is empty or not.
	 *
	 * @param et     input
	 * @param hintId Hint id
	 * @return Result
	 */
	private String getInput(EditText et, int hintId) throws MessageException {
		String output = et.getText().toString();
		// isBlank also rejects whitespace-only input, but the value is returned untrimmed.
		if (output.isBlank()) {
			throw new MessageException(getString(R.string.login_empty_input, getString(hintId)));
		}
		return output;
	}

	private void goMain(String server, String store) {

		// A null server means the call came from onResume with values already stored, so nothing
		// is rewritten.
		if (server != null) {//Save first
			mSp.edit().putString(Constant.KEY_SERVER, server).putString(Constant.KEY_STORE, store).apply();
			Constant.setServer(server);
		}

		TimeManager.getInstance();

		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the login screen, so back from MainActivity does not return here.
		finish();
	}
}
