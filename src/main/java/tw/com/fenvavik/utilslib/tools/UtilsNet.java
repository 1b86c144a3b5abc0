/*
 * Reads local network state and classifies the active connection. It lists interfaces that report
 * a hardware address, picks the first non-loopback IPv4 or IPv6 address from them, looks up MAC
 * addresses by interface name and resolves host names on a worker thread. Connection checks go
 * through ConnectivityManager, with separate paths on either side of the Utils.minSdkVersion(23)
 * check. getIPAddress builds on getNetworkInterfaces, and getMacAddress(Context, String) falls
 * back to getMacAddress(String), which uses getNetworkInterfaceByName. Failures are logged or
 * swallowed and come back as null, an empty list or an empty string instead of exceptions.
 */
package tw.com.fenvavik.utilslib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Patterns;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

/**
 * Network 網路相關 Utils
 */
public final class UtilsNet {

	private static final String	TAG	= UtilsNet.class.getSimpleName();

	/**
	 * Interface names for the name parameter of getMacAddress and getNetworkInterfaceByName.
	 */
	public static final String NETWORK_NAME_WIFI = "wlan0";
	public static final String NETWORK_NAME_ETHERNET = "eth0";
	/**
	 * Six hex pairs split by ':' or '-'. Each separator is matched on its own, so mixed input such
	 * as "AA:bb-CC:dd:EE:ff" also passes.
	 */
	private static final String fPatternMac = "([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})";

	/**
	 * NULL means there is no active network or no capabilities for it. UNKNOWN means a network is
	 * active but matches none of the listed transports.
	 */
	public enum NetworkType {
		ETHERNET,
		WIFI,
		CELLULAR,
		UNKNOWN,
		NULL
	}

	private UtilsNet() {
	}

	public static List<NetworkInterface> getNetworkInterfaces() {
		List<NetworkInterface> output = new ArrayList<>();

		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();

			if (nis != null) {
				while (nis.hasMoreElements()) {
					NetworkInterface ni = nis.nextElement();
					// Only interfaces with a hardware address are kept, so getIPAddress never
					// scans interfaces without one.
					if (ni.getHardwareAddress() != null) {
						output.add(ni);
					}
				}
			} else {
				// Caught by the RuntimeException handler just below, so a null enumeration yields
				// the empty list. That handler also ends the loop early on any runtime error and
				// returns what was gathered so far.
				throw new RuntimeException("There is no network interface.");
			}
		} catch (RuntimeException ignore) {
		} catch (SocketException e) {
			Log.w(TAG, "getNetworkInterfaces(), e: " + e);
		}

		return output;
	}

	public static NetworkInterface getNetworkInterfaceByName(String name) {
		try {
			return NetworkInterface.getByName(name);
		} catch (SocketException ignore) {
			return null;
		}
	}

	/**
	 * Get IP address from first non-localhost interface
	 *
	 * @param incIPv4
	 *            true=IPv4 false=IPv6
	 * @return address or null
	 */
	public static String getIPAddress(boolean incIPv4) {
		for (NetworkInterface ni : getNetworkInterfaces()) {
			try {
				if (ni.isUp()) {
					Enumeration<InetAddress> addrs = ni.getInetAddresses();

					while (addrs.hasMoreElements()) {
						InetAddress inetAddress = addrs.nextElement();

						if (inetAddress.isLoopbackAddress()) continue;
						String address = inetAddress.getHostAddress();

						if (Utils.isEmpty(address)) {
							continue;
						}

						// A colon marks IPv6, since dotted IPv4 text never contains one.
						boolean typeIsIPv4 = (address.indexOf(':') < 0);

						if (incIPv4) {
							if (typeIsIPv4) {
								return address;
							}
						} else {
							if (!typeIsIPv4) {
								// Example: "fe80::1%wlan0" returns "FE80::1"; an address without
								// '%' is only upper-cased.
								int delim = address.indexOf('%'); // drop zone suffix
								return ((delim < 0) ? address.toUpperCase() : address.substring(0, delim).toUpperCase());
							}
						}
					}
				}

			} catch (SocketException e) {
				// A failing isUp() skips only this interface; the scan goes on with the next one.
				Log.w(TAG, "getIPAddress(" + ni.getName() + "), e: " + e);
			}
		}

		return null;
	}

	/**
	 * by domain get ip
	 *
	 * @param domain
	 *            domain
	 * @return getHostAddress or null
	 */
	public static String getDomainAddress(String domain) {

		try {
			// 在背景執行緒解析網域
			ExecutorService exec = Executors.newCachedThreadPool();

			Future<String> fs = exec.submit(() -> {
				try {
					return InetAddress.getByName(domain).getHostAddress();
				} catch (UnknownHostException e) {
					Log.w(TAG, "getDomainAddress(" + domain + "), e: " + e);
					return null;
				}
			});
			// The pool ends its thread once the lookup is done.
			exec.shutdown();

			// Blocks the caller until the lookup ends. An unknown host makes the task itself
			// return null rather than throw.
			return fs.get();
		} catch (InterruptedException | ExecutionException e) {
			Log.w(TAG, "getDomainAddress(" + domain + "), e: " + e);
		}

		return null;
	}

	/**
	 * 取得 MAC Address<br>
	 * *注意: 先嘗試由系統屬性取值, 當沒有時再改由網路介面取得。
	 *
	 * @param ctx Android ActivityContext
	 *
	 * @param name 網路介面名稱, 例如 eth0, wlan0
	 */
	public static String getMacAddress(Context ctx, String name) {
		// A non-empty value from Utils.tryGetSystemProperty, looked up with the interface name,
		// wins over reading the interface.
		String output = Utils.tryGetSystemProperty(ctx.getApplicationContext(), name);

		if (!Utils.isEmpty(output)) {
			return output;
		}

		return getMacAddress(name);
	}

	/**
	 * 取得 MAC Address<br>
	 *
	 * @param name 網路介面名稱, 例如 eth0, wlan0
	 */
	public static String getMacAddress(String name) {
		try {
			NetworkInterface networkInterface = getNetworkInterfaceByName(name);

			if (networkInterface == null) {
				// Routed into the catch below, so an unknown name logs and returns null.
				throw new RuntimeException("NetworkInterface name[" + name + "] not found.");
			}

			return Utils.toString(networkInterface.getHardwareAddress(), ":");
		} catch (Exception e) {
			Log.w(TAG, "getMacAddress(), e: " + e);
		}

		return null;
	}

	/**
	 * 是否有網路連接
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager connMgr = getConnManager(ctx);

		boolean output;

		if (Utils.minSdkVersion(23)) {
			Network network = connMgr.getActiveNetwork();
			if (network == null) {
				return false;
			}

			NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
			if (capabilities == null) {
				return false;
			}

			// Only cellular, Wi-Fi and Ethernet count. An active network with any other transport,
			// such as Bluetooth, gives false.
			output = (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
				|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
				|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
		} else {
			NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
			// Counts a network that is still connecting as connected.
			output = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		}

		return output;
	}

	public static NetworkType getNetworkType(Context ctx) {
		ConnectivityManager connMgr = getConnManager(ctx);

		NetworkType output;

		if (Utils.minSdkVersion(23)) {

			Network network = connMgr.getActiveNetwork();
			if (network == null) {
				return NetworkType.NULL;
			}

			NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
			if (capabilities == null) {
				return NetworkType.NULL;
			}

			// Checked in this order, so a network reporting both Ethernet and Wi-Fi transports is
			// classed as ETHERNET.
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				return NetworkType.ETHERNET;
			}

			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return NetworkType.WIFI;
			}

			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
				return NetworkType.CELLULAR;
			}

			return NetworkType.UNKNOWN;
		} else {
			NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
			if (activeNetworkInfo == null) {
				return NetworkType.NULL;
			}

			// Maps the legacy type constants; any other type, such as TYPE_BLUETOOTH, becomes
			// UNKNOWN.
			switch (activeNetworkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					output = NetworkType.CELLULAR;
					break;
				case ConnectivityManager.TYPE_WIFI:
					output = NetworkType.WIFI;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					output = NetworkType.ETHERNET;
					break;
				default:
					output = NetworkType.UNKNOWN;
			}
		}

		return output;
	}

	public static ConnectivityManager getConnManager(Context ctx) {
		return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static WifiManager getWifiManager(Context ctx) {
		// Taken from the application context so that the WifiManager does not hold on to an
		// Activity.
		return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static String convertAddr2String(InetAddress address) {
		return address.toString().replace("/", "");
	}

	/**
	 * isVaildIP
	 */
	public static boolean isValidIP(String theIP) {
		return !Utils.isEmpty(theIP) && Patterns.IP_ADDRESS.matcher(theIP).matches();
	}

	/**
	 * isVaildPort
	 *
	 * @param port 有效範圍 0 ~ 65535
	 */
	public static boolean isValidPort(int port) {
		// The range is 0 to 65535 inclusive: 65535 passes, while 65536 and -1 fail.
		return port >= 0 && port < 65536;
	}

	/**
	 * isValidMacAddress
	 *
	 * @param address mac address value
	 */
	 public static boolean isValidMacAddr(String address) {
		return !Utils.isEmpty((address))
			&& Pattern.matches(fPatternMac, address);
	}

	public static String urlEncode(String url) {
		String encode = "";

		try {
			if (!Utils.isEmpty(url)) {
				// Form encoding turns "a b/c" into "a+b%2Fc". Input that Utils.isEmpty rejects, or
				// a failure, returns "" rather than null.
				encode = URLEncoder.encode(url, "UTF-8");
			}
		} catch (Exception e) {
			Log.w(TAG, "urlEncode(), e: " + e);
		}

		return encode;
	}

	public static String urlDecoder(String url) {
		String decode = "";

		try {
			if (!Utils.isEmpty(url)) {
				// Reverses urlEncode, so "a+b%2Fc" gives "a b/c". A bad escape such as "%zz"
				// throws IllegalArgumentException, which is logged and leaves "".
				decode = URLDecoder.decode(url, "UTF-8");
			}
		} catch (Exception e) {
			Log.w(TAG, "urlDecoder(), e: " + e);
		}

		return decode;
	}
}
