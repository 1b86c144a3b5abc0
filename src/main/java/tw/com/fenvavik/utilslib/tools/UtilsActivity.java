/*
 * Static helpers that launch or close an Activity, optionally pass a Bundle as extras, apply
 * enter/exit animation resources and may finish the caller. Every shorter overload fills in
 * defaults (no Bundle, no finish, the platform fade pair) and delegates down to one of three full
 * methods: the plain start, the animated startAnim, or startActivityAnimResult. The animated paths
 * call overridePendingTransition right after startActivity or finish, which is where Android
 * expects it. The caller's own finish always comes last, so the new screen is already requested
 * before the current one closes.
 */
package tw.com.fenvavik.utilslib.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.fenvavik.utilslib.R;

/**
 * 只有呼叫到 Activity 動畫 的函式會呼叫{@link android.app.Activity#overridePendingTransition(int, int)} <br/>
 * 其他函式 <b>沒</b>有呼叫 {@link android.app.Activity#overridePendingTransition(int, int)}
 */
public final class UtilsActivity {

	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static.
	 */
	private UtilsActivity() {
	}

	public static void start(Activity activity, Class<?> goClass) {
		start(activity, goClass, null);
	}

	public static void start(Activity activity, Class<?> goClass, boolean isFinish) {
		start(activity, goClass, null, isFinish);
	}

	public static void start(Activity activity, Class<?> goClass, Bundle data) {
		start(activity, goClass, data, false);
	}

	/**
	 * This is the base of the non-animated overloads and never calls overridePendingTransition, so
	 * the system's default transition applies. A null Bundle just means no extras are copied into
	 * the Intent.
	 */
	public static void start(Activity activity, Class<?> goClass, Bundle data, boolean isFinish) {
		Intent intent;
		intent = new Intent(activity, goClass);
		if (data != null)
			intent.putExtras(data);

		activity.startActivity(intent);
		// The caller is finished only after startActivity has been issued. For example, start(a,
		// B.class, true) opens B and then closes a, so a is gone from the back stack.
		if (isFinish)
			activity.finish();
	}

	public static void startNoAnim(Activity activity, Class<?> goClass) {
		startNoAnim(activity, goClass, null, false);
	}

	public static void startNoAnim(Activity activity, Class<?> goClass, boolean isFinish) {
		startNoAnim(activity, goClass, null, isFinish);
	}

	public static void startNoAnim(Activity activity, Class<?> goClass, Bundle data) {
		startNoAnim(activity, goClass, data, false);
	}

	/**
	 * Passing 0 for both IDs to overridePendingTransition asks the platform to show no animation,
	 * unlike start, which keeps the default one.
	 */
	public static void startNoAnim(Activity activity, Class<?> goClass, Bundle data, boolean isFinish) {
		startAnim(activity, goClass, 0, 0, data, isFinish);
	}

	public static void startToRight(Activity activity, Class<?> goClass) {
		startToRight(activity, goClass, null);
	}

	public static void startToRight(Activity activity, Class<?> goClass, boolean isFinish) {
		startToRight(activity, goClass, null, isFinish);
	}

	public static void startToRight(Activity activity, Class<?> goClass, Bundle data) {
		startToRight(activity, goClass, data, false);
	}

	/**
	 * The library's own push_right pair, with the in animation applied to the new Activity and the
	 * out animation to the current one.
	 */
	public static void startToRight(Activity activity, Class<?> goClass, Bundle data, boolean isFinish) {
		startAnim(activity, goClass, R.anim.push_right_in, R.anim.push_right_out, data, isFinish);
	}

	public static void startToLeft(Activity activity, Class<?> goClass) {
		startToLeft(activity, goClass, null);
	}

	public static void startToLeft(Activity activity, Class<?> goClass, boolean isFinish) {
		startToLeft(activity, goClass, null, isFinish);
	}

	public static void startToLeft(Activity activity, Class<?> goClass, Bundle data) {
		startToLeft(activity, goClass, data, false);
	}

	public static void startToLeft(Activity activity, Class<?> goClass, Bundle data, boolean isFinish) {
		startAnim(activity, goClass, R.anim.push_left_in, R.anim.push_left_out, data, isFinish);
	}

	public static void startAnim(Activity activity, Class<?> goClass) {
		startAnim(activity, goClass, null);
	}

	public static void startAnim(Activity activity, Class<?> goClass, boolean isFinish) {
		startAnim(activity, goClass, null, isFinish);
	}

	public static void startAnim(Activity activity, Class<?> goClass, Bundle data) {
		startAnim(activity, goClass, data, false);
	}

	/**
	 * Without explicit IDs, the animated overloads fall back to the platform fade_in/fade_out
	 * pair.
	 */
	public static void startAnim(Activity activity, Class<?> goClass, Bundle data, boolean isFinish) {
		startAnim(activity, goClass, android.R.anim.fade_in, android.R.anim.fade_out, data, isFinish);
	}

	public static void startAnim(Activity activity, Class<?> goClass, int inAnimID, int outAnimID, Bundle data) {
		startAnim(activity, goClass, inAnimID, outAnimID, data, false);
	}

	/**
	 * Same as the six-argument startAnim with isFinish fixed to true.
	 */
	public static void startActivityAnimFinish(Activity activity, Class<?> goClass, int inAnimID, int outAnimID, Bundle data) {
		startAnim(activity, goClass, inAnimID, outAnimID, data, true);
	}

	/**
	 * The full animated start that all start-with-animation overloads end in.
	 */
	public static void startAnim(Activity activity, Class<?> goClass, int inAnimID, int outAnimID, Bundle data,
	                             boolean isFinish) {
		Intent intent;
		intent = new Intent(activity, goClass);
		if (data != null)
			intent.putExtras(data);

		activity.startActivity(intent);
		// overridePendingTransition affects the transition that was just requested, so it must
		// come after startActivity and before any other transition is started.
		activity.overridePendingTransition(inAnimID, outAnimID);
		if (isFinish)
			activity.finish();
	}

	public static void animFinish(Activity activity) {
		animFinish(activity, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void finishToRight(Activity activity) {
		animFinish(activity, R.anim.push_right_in, R.anim.push_right_out);
	}

	public static void finishToLeft(Activity activity) {
		animFinish(activity, R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The order is reversed compared with starting: finish is requested first and the override
	 * then applies to that closing transition.
	 */
	public static void animFinish(Activity activity, int inAnimID, int outAnimID) {
		activity.finish();
		activity.overridePendingTransition(inAnimID, outAnimID);
	}

	public static void startActivityAnimResult(Activity activity, Class<?> goClass, int requestCode) {
		startActivityAnimResult(activity, goClass, null, requestCode);
	}

	public static void startActivityAnimResult(Activity activity, Class<?> goClass, Bundle data, int requestCode) {
		startActivityAnimResult(activity, goClass, android.R.anim.fade_in, android.R.anim.fade_out, data, requestCode);
	}

	public static void startActivityAnimResult(Activity activity, Class<?> goClass, int inAnimID, int outAnimID,
	                                           int requestCode) {
		startActivityAnimResult(activity, goClass, inAnimID, outAnimID, null, requestCode);
	}

	/**
	 * This launches for a result and delivers requestCode back to the caller's onActivityResult.
	 * It has no isFinish option, because the caller must stay alive to receive the result.
	 */
	public static void startActivityAnimResult(Activity activity, Class<?> goClass, int inAnimID, int outAnimID,
	                                           Bundle data, int requestCode) {
		Intent intent;
		intent = new Intent(activity, goClass);
		if (data != null)
			intent.putExtras(data);

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(inAnimID, outAnimID);
	}
}
