/*
 * Sends usage statistics, error messages, exception stack traces and feature-usage records to a
 * remote server. Each call builds a GET URL from the base URL in Config plus a path and query
 * parameters, then hands it to Cache.pingUrl on a newly started thread, so callers do not wait on
 * the network. Bug and feature reports are skipped until setBugFile or setFeatureFile supplies a
 * non-empty path, so those setters must run first. Stats and feature values are base64-encoded
 * through Utils before URL encoding; error and exception values are only URL-encoded.
 */
package genetics.lib.tools;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class OnlineLogger {

	/**
	 * While empty, logError and logException send nothing remotely, because both check isEmpty
	 * before starting a thread.
	 */
	private static String bugFile = "";
	private static String featureFile = "";

	public static void setBugFile(String file) {
		bugFile = file;
	}

	public static void setFeatureFile(String file) {
		featureFile = file;
	}

	/**
	 * The prefix match ignores case, so "DevOne_x" lowercases to "devone_x" and matches, and no
	 * stats are sent. A null who would throw a NullPointerException here.
	 */
	private static boolean isDeveloper(String who) {
		return who.toLowerCase().startsWith("devone") || who.toLowerCase().startsWith("devtwo") || who.toLowerCase().startsWith("devthree");
	}

	/**
	 * The calling thread only runs the developer check and starts the worker; any exception inside
	 * the worker becomes a warning instead of reaching the caller.
	 */
	public static void sendUserStats(final String file, final String who) {
		if (isDeveloper(who)) return;
		Runnable remoteLogger = new Runnable() {
			@Override
			public void run() {
				try {
					String url = Config.getPhenosystemsURL();
					url += file;
					url += "?version=" + URLEncoder.encode(Utils.base64Encode("6.632", true), "UTF-8");
					url += "&arch=" + URLEncoder.encode(Utils.base64Encode(Utils.getArchitecture(), true), "UTF-8");
					url += "&java=" + URLEncoder.encode(Utils.base64Encode(Utils.getJavaVersion(), true), "UTF-8");

					// When who is empty the parameter is left out entirely rather than sent with
					// an empty value.
					if (!who.isEmpty())
						url += "&who=" + URLEncoder.encode(Utils.base64Encode(who, true), "UTF-8");

					url += "&os=" + URLEncoder.encode(Utils.base64Encode(Utils.getOS(), true), "UTF-8");

					// Maximum heap in MiB by integer division: 536870912 bytes / 1024 / 1024 gives
					// "512".
					url += "&ram=" + URLEncoder.encode(Utils.base64Encode("" + Runtime.getRuntime().maxMemory() / 1024 / 1024, true), "UTF-8");

					Cache.pingUrl(url);
				} catch (Exception e) {
					Utils.warning("Could not contact stat server");
				}
			}
		};
		new Thread(remoteLogger, "Online stats").start();
	}

	/**
	 * Every message is logged locally even when bugFile is empty; only the remote submission
	 * depends on it. The errors array is read later on the worker thread, so changing it after
	 * this returns changes what is sent.
	 */
	public static void logError(final String... errors) {
		for (String error : errors)
			Utils.log(error);

		if (!bugFile.isEmpty()) {
			Runnable exceptionSubmitter = new Runnable() {
				// Query names for at most ten messages; with 12 messages the index reaches 10, the
				// loop breaks, and the last two are dropped.
				private final String[] LINE_NAMES = { "first", "second", "third", "fourth", "fifth", "six", "seven", "eight", "nine", "ten" };

				@Override
				public void run() {
					try {
						String url = Config.getPhenosystemsURL();
						url += bugFile;
						url += "?head=" + URLEncoder.encode("Custom error -- 6.632", "UTF-8");

						int index = 0;
						for (String message : errors) {
							if (index >= LINE_NAMES.length) break;
							url += "&" + LINE_NAMES[index] + "=" + URLEncoder.encode(message, "UTF-8");
							++index;
						}

						Cache.pingUrl(url);
					} catch (Exception e) {
					}
				}
			};
			new Thread(exceptionSubmitter, "Exception logger").start();
		}
	}

	/**
	 * Unlike logError, nothing is logged locally. Only the first ten frames are sent, each guarded
	 * by the trace length, so a three-frame trace yields only first, second and third.
	 */
	public static void logException(final Throwable e) {
		if (!bugFile.isEmpty()) {
			Runnable exceptionSubmitter = new Runnable() {
				@Override
				public void run() {
					try {
						String url = Config.getPhenosystemsURL();
						url += bugFile;
						url += "?head=" + URLEncoder.encode(e.getClass().getName() + " " + e.getMessage() + " -- " + "6.632", "UTF-8");

						if (e.getStackTrace().length > 0)
							url += "&first=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[0]), "UTF-8");

						if (e.getStackTrace().length > 1)
							url += "&second=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[1]), "UTF-8");

						if (e.getStackTrace().length > 2)
							url += "&third=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[2]), "UTF-8");

						if (e.getStackTrace().length > 3)
							url += "&fourth=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[3]), "UTF-8");

						if (e.getStackTrace().length > 4)
							url += "&fifth=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[4]), "UTF-8");

						if (e.getStackTrace().length > 5)
							url += "&six=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[5]), "UTF-8");

						if (e.getStackTrace().length > 6)
							url += "&seven=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[6]), "UTF-8");

						if (e.getStackTrace().length > 7)
							url += "&eight=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[7]), "UTF-8");

						if (e.getStackTrace().length > 8)
							url += "&nine=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[8]), "UTF-8");

						if (e.getStackTrace().length > 9)
							url += "&ten=" + URLEncoder.encode(OnlineLogger.getStackLine(e.getStackTrace()[9]), "UTF-8");

						Cache.pingUrl(url);
					} catch (Exception ee) {
						// Errors are caught as well as exceptions, so a failed report ends the
						// worker thread with a local log entry instead of an uncaught throwable.
						Utils.logException(ee, false);
					} catch (Error ee) {
						Utils.logException(ee, false);
					}
				}
			};
			new Thread(exceptionSubmitter, "Exception logger").start();
		}
	}

	/**
	 * Passes an immutable empty map, so the options loop adds nothing.
	 */
	public static void logFeature(String who, String feature, long time) {
		logFeature(who, feature, time, Collections.<String, String> emptyMap());
	}

	public static void logFeature(final String who, final String feature, final long time, final Map<String, String> options) {
		// In developer builds, or while featureFile is empty, nothing is sent and the info line is
		// not logged, because that line is inside the worker.
		if (!Config.BUILD.isDeveloperBuild() && !featureFile.isEmpty()) {
			Runnable featureSubmitter = new Runnable() {
				@Override
				public void run() {
					try {
						String url = Config.getPhenosystemsURL();

						url += featureFile;
						url += "?w=" + URLEncoder.encode(Utils.base64Encode(who, true), "UTF-8");
						url += "&v=" + URLEncoder.encode(Utils.base64Encode("6.632", true), "UTF-8");
						url += "&a=" + URLEncoder.encode(Utils.base64Encode(feature, true), "UTF-8");

						url += "&t=" + URLEncoder.encode(Utils.base64Encode("" + time, true), "UTF-8");

						// Options are joined as key=value pairs separated by tabs, in the map's
						// iteration order; {a=1, b=2} iterated a then b gives "a=1\tb=2". The time
						// is logged in seconds, so 1500 shows as 1.5s.
						String optionsCompacted = "";
						for (String key : options.keySet()) {
							if (!optionsCompacted.isEmpty()) optionsCompacted += "\t";
							optionsCompacted += key + "=" + options.get(key);
						}
						Utils.info(feature + "\t" + optionsCompacted + " time " + (time / 1000.0) + "s");
						url += "&f=" + URLEncoder.encode(Utils.base64Encode(optionsCompacted, true), "UTF-8");

						// PublicDemo is tested before isDemoBuild, so it gets "pub" even if it
						// also counts as a demo build.
						String type = "release";
						if (Config.BUILD.isDeveloperBuild()) {
							type = "dev";
						} else if (Config.BUILD == Config.BuilType.PublicDemo) {
							type = "pub";
						} else if (Config.BUILD.isDemoBuild()) {
							type = "demo";
						}
						url += "&r=" + URLEncoder.encode(Utils.base64Encode(type, true), "UTF-8");
						Cache.pingUrl(url);
					} catch (Exception e) {
					}
				}
			};
			new Thread(featureSubmitter, "Feature log").start();
		}
	}

	/**
	 * Formats a frame as class:method line, for example "a.B:run 42".
	 */
	private static String getStackLine(StackTraceElement element) {
		return element.getClassName() + ":" + element.getMethodName() + " " + element.getLineNumber();
	}
}
