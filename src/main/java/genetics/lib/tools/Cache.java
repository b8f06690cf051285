/*
 * Resolves a path or URL to a local File, downloading http, https and ftp resources into a cache
 * folder under names hashed from the file ID, and reusing copies younger than CACHE_MAX_AGE
 * seconds. setCacheFolder picks the folder and starts a background thread that records hashes of
 * existing file paths in hashCache. mayBeCached uses that table to skip disk checks for files that
 * cannot be there, and treats every file as possibly cached while the table is null. Downloads go
 * through getConnection (timeouts, proxy, basic authentication, user agent), follow one redirect
 * and are written by copy with optional progress; failures are logged and rethrown as a generic
 * IOException.
 */
package genetics.lib.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

public class Cache {

	public static class CacheConfig {
	}

	/**
	 * Set at class load, which can create folders on disk.
	 */
	private static String cacheLocation = getDefaultCacheFolder();

	/**
	 * Compared against seconds: 60*60*40*24 = 3456000 seconds, which is 40 days.
	 */
	private static final long CACHE_MAX_AGE = 60 * 60 * 40 * 24;

	public static volatile boolean useCache = true;

	/**
	 * Entry i is true if some cached file's path hashes to i; collisions only give false
	 * positives, so a true entry still needs an exists() check. Shared by the init thread and
	 * getLocalFile under the Cache.class lock.
	 */
	private static volatile boolean[] hashCache = null;

	private static synchronized boolean mayBeCached(File file) {
		return hashCache == null || hashCache[getCachedFileHash(file)];
	}

	public static String getDefaultCacheFolder() {
		String defaultCache = Utils.getBaseFolder() + "cache";

		if (!isUseableCacheFolder(defaultCache)) {
			// Falls back to a folder under java.io.tmpdir when the base cache folder cannot be
			// created or is not a readable and writable directory.
			defaultCache = System.getProperty("java.io.tmpdir") + File.separatorChar + "GensearchNGSCache";

			File temp = new File(defaultCache);
			if (!temp.exists()) {
				temp.mkdirs();
			}
		}
		return defaultCache;
	}

	public static String getCacheFolder() {
		return cacheLocation;
	}

	private static boolean isUseableCacheFolder(String folder) {
		File temp = new File(folder);
		// Checking a folder also creates it as a side effect.
		if (!temp.exists()) {
			temp.mkdirs();
		}

		if (!temp.isDirectory() || !temp.canWrite() || !temp.canRead()) {
			return false;
		}

		return true;
	}

	public static void setCacheFolder(final String folder) {

		// A null or empty folder silently selects the default; an unusable folder selects it with
		// a warning.
		if (folder == null || folder.isEmpty()) {
			cacheLocation = getDefaultCacheFolder();
		} else if (!isUseableCacheFolder(folder)) {
			cacheLocation = getDefaultCacheFolder();
			Utils.warning("Invalid cache location specified, fall back to default");
		} else {
			cacheLocation = folder;
		}

		// The index is built in the background, so until the thread finishes hashCache may be null
		// or hold only older entries.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// check what's in the cache
				long start = System.currentTimeMillis();
				boolean[] cache = new boolean[(int) Math.pow(2, 16)];

				File cacheFolder = new File(cacheLocation);
				int counter = 0;

				File[] list = cacheFolder.listFiles();

				if (list != null) {

					for (File file : list) {
						cache[getCachedFileHash(file)] = true;
						counter++;
					}
				}

				synchronized (Cache.class) {
					boolean[] old = hashCache;
					// Merging with the old table keeps entries that getLocalFile added during the
					// scan.
					if (old != null) {
						for (int i = 0; i < cache.length; i++) {
							cache[i] |= old[i];
						}
					}
					hashCache = cache;
				}
				Utils.log("Init cache in " + ((System.currentTimeMillis() - start) / 1000.0) + "s " + cacheLocation
						+ ", file count : " + counter);
			}
		}, "Cache init thread");

		t.start();

	}

	private static short getCachedFileHash(File file) {
		// Masking keeps the low 15 bits, giving an index from 0 to 32767; for example, a hashCode
		// of -1 gives 32767.
		short hash = (short) (file.getAbsolutePath().hashCode() & 0x7FFF);
		if (hash < 0) {
			hash *= -1;
		}
		return hash;
	}

	public static long getCacheSize() {
		File cache = new File(cacheLocation);

		if (FileTools.exists(cache)) {
			long size = 0;
			File[] list = cache.listFiles();
			// Only direct children of the cache folder are counted.
			for (File file : list) {
				size += file.length();
			}
			return size;
		}

		return 0;
	}

	public static void deleteCache() {
		File cache = new File(cacheLocation);

		if (FileTools.exists(cache)) {
			// Deletes the direct children first, then the folder itself.
			File[] list = cache.listFiles();
			for (File file : list) {
				file.delete();
			}
			cache.delete();
		}
	}

	public static String getCacheName(String file, String sourceName, boolean unzip) {
		// Hashing the two halves separately yields two 32-bit numbers, so different IDs are less
		// likely to map to one name. For example, "abcd" gives the hashes of "ab" and "cd".
		int hash1 = file.substring(0, file.length() / 2).hashCode();
		int hash2 = file.substring(file.length() / 2).hashCode();

		String cacheName = cacheLocation + File.separatorChar + sourceName + hash1 + "-" + hash2;

		// When the file is not unzipped, the extension after the last '.' is kept, for example
		// ".gz" for "data.vcf.gz".
		if (!unzip) {
			int endPoint = file.lastIndexOf(".");
			if (endPoint >= 0) {
				cacheName = cacheName + file.substring(endPoint);
			}
		}
		return cacheName;
	}

	public static void deleteCache(String file, String sourceName, boolean unzip) {
		String name = getCacheName(file, sourceName, unzip);
		FileTools.deleteFile(new File(name));
	}

	public static void deleteCache(String file, String sourceName) {
		deleteCache(file, sourceName, true);
	}

	public static File getLocalFile(String file, boolean cache, boolean onlyCache, String sourceName)
			throws IOException {
		return getLocalFile(file, cache, onlyCache, false, sourceName);
	}

	public static File getLocalFile(String file, boolean cache, boolean onlyCache, boolean isArchive, String sourceName)
			throws IOException {

		return getLocalFile(file, file, cache, onlyCache, isArchive, true, sourceName);
	}

	public static File getLocalFile(String file, String fileId, boolean cache, boolean onlyCache, boolean isArchive,
			boolean unzip, String sourceName) throws IOException {

		if (file == null) {
			throw new IOException("File to download was null");
		}

		// Anything without an http, https or ftp scheme is taken as a local path; if unzip is set
		// and it ends in zip or gz, the decompressed file is returned.
		if (!file.startsWith("https://") && !file.startsWith("http://") && !file.startsWith("ftp://")) {

			if (unzip && (file.endsWith("zip") || file.endsWith("gz"))) {
				return FileTools.decompress(new File(file), null);

			} else {
				return new File(file);
			}
		}

		else if (!cache) {
			// Without caching, getFile downloads to a temporary file.
			return getFile(file, null, unzip, null);
		}

		String fileName = getCacheName(fileId, sourceName, unzip);
		File cachedFile = new File(fileName);

		// useCache false forces a download; mayBeCached can rule a file out without touching the
		// disk.
		boolean fileExists = useCache && mayBeCached(cachedFile)
				&& cachedFile.exists();

		if (fileExists) {
			// Archives never expire. Other files compare whole seconds: a file modified 41 days
			// ago is 3542400 s old, which is at least 3456000, so it is stale.
			if (isArchive || System.currentTimeMillis() / 1000 - cachedFile.lastModified() / 1000 < CACHE_MAX_AGE) {
				return cachedFile;
			}
		}
		// With onlyCache, a missing or stale file gives null instead of a download.
		if (onlyCache) {
			return null;
		}

		File download = null;
		if (fileExists) {
			// A stale copy is refreshed through a temporary file and a rename, so it is replaced
			// only after a download that does not throw.
			File temp = getFile(file, File.createTempFile("cache", "ngs"), unzip, null);
			if (temp != null) {
				FileTools.renameFile(temp.getAbsolutePath(), cachedFile.getAbsolutePath());
			}
			download = cachedFile;
		} else {
			File cacheDirectory = new File(cacheLocation);
			if (!cacheDirectory.exists()) {
				// mkdir creates only the last folder level.
				cacheDirectory.mkdir();
				Utils.warning("create cache folder");
			}

			download = getFile(file, cachedFile, unzip, null);
		}

		if (download != null) {
			// Records the new file so later mayBeCached calls see it without a rescan.
			synchronized (Cache.class) {
				if (hashCache != null) {
					hashCache[getCachedFileHash(download)] = true;
				}
			}
		}

		return download;
	}

	/**
	 * Progress is reported only when length is positive; for example, 512 of 2048 bytes reports
	 * 25. Both streams are closed at the end.
	 */
	public static void copy(InputStream in, OutputStream out, DownloadProgressListener listener, int length)
			throws IOException {
		int read = 0;
		byte[] buffer = new byte[1024];
		int total = 0;
		while ((read = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, read);

			if (listener != null && length > 0) {
				total += read;
				double val = (double) total / (double) length;
				listener.updateDownloadProgress((int) (val * 100));
			}
		}
		out.close();
		in.close();
	}

	public static Proxy getDefaultProxy() {
		try {
			// Turns on system proxy lookup for the whole JVM, then asks the default selector for a
			// fixed http URI. It returns the first proxy with an address, so direct entries are
			// skipped, and null when none is found or on error.
			System.setProperty("java.net.useSystemProxies", "true");
			List<Proxy> l = ProxySelector.getDefault().select(new URI("http://www.google.com/"));
			Iterator<Proxy> iter = l.iterator();
			while (iter.hasNext()) {
				Proxy proxy = iter.next();
				if (proxy.address() != null) {
					return proxy;
				}
			}
			return null;
		} catch (Exception e) {
			Utils.logException(e);
		}
		return null;
	}

	public static File getFile(String remote, File dest, DownloadProgressListener listener) throws IOException {
		return getFile(remote, dest, true, listener);
	}

	public static void pingUrl(String remote) throws IOException {
		// Opens and closes the input stream to test reachability; any failure surfaces as
		// IOException.
		URLConnection con = getConnection(remote);
		con.connect();

		con.getInputStream().close();
	}

	public static Proxy getProxy(String remote) {
		Proxy proxy = Proxy.NO_PROXY;

		// A proxy is used only when enabled in Config with a non-empty host and an http URL or
		// null; proxyType 0 is HTTP, 1 is SOCKS, and any other value leaves NO_PROXY.
		if (Config.useProxy && (remote == null || remote.startsWith("http")) && !Config.proxyHost.isEmpty()) {

			SocketAddress addr = new InetSocketAddress(Config.proxyHost, Config.proxyPort);

			if (Config.proxyType == 0) {
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			} else if (Config.proxyType == 1) {
				proxy = new Proxy(Proxy.Type.SOCKS, addr);
			}
		}
		return proxy;
	}

	private static URLConnection getConnection(String remote) throws IOException {
		URL url = new URL(remote);

		URLConnection con = url.openConnection(getProxy(remote));

		// Connect timeout is 5 s and read timeout 30 s.
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		con.setUseCaches(false);

		// credentials given before an '@' that precedes the first '.' are sent as basic authentication
		if (remote.contains("@") && remote.indexOf("@") < remote.indexOf(".")) {

			String login = remote.substring(0, remote.indexOf("@"));

			// Remove any folder structure potentially present before the `@`
			while (login.contains("/") && login.indexOf("/") + 1 < login.length()) {
				int index = login.indexOf("/") + 1;
				if (index < login.length()) {
					login = login.substring(index);
				}
			}

			// Needs a colon and at least three characters, such as "a:b".
			if (login.contains(":") && login.length() >= 3) {
				String encoding = Utils.base64Encode(login, false);
				con.setRequestProperty("Authorization", "Basic " + encoding);
			}
		}

		if (remote.startsWith("http")) {
			// The User-Agent header is set only for http and https.
			con.setRequestProperty("User-Agent", "JavaAPI");
		}
		return con;
	}

	public static File getFile(String remote, File dest, boolean unzip, DownloadProgressListener listener)
			throws IOException {

		URL url = null;
		String error = "";
		try {
			// When zipped, the data goes to a temporary file first and is then decompressed into
			// dest.
			boolean zipped = unzip && (remote.endsWith("zip") || remote.endsWith("gz"));
			url = new URL(remote);

			File local = dest;

			// The temporary name comes from the last path segment: "/files/data.txt" gives prefix
			// "data" and suffix ".txt"; without a dot it is "viewer" and "temp".
			if (dest == null || zipped) {
				String query = url.getPath();
				// TODO maybe use some kind of regex to also catch for
				// example 'file.cgi?asdf.gz' or just default to .tmp?
				query = query.substring(query.lastIndexOf("/") + 1);

				String prefix = "viewer", suffix = "temp";

				if (query.indexOf(".") != -1) {
					prefix = query.substring(0, query.lastIndexOf("."));
					suffix = query.substring(query.lastIndexOf("."));
				}
				if (zipped && !suffix.endsWith("zip") && !suffix.endsWith("gz")) {
					if (remote.endsWith("zip")) {
						suffix += ".zip";
					} else if (remote.endsWith("gz")) {
						suffix += ".gz";
					}
				}

				local = File.createTempFile(prefix, suffix);

				// Without decompression or a given dest, the temporary file itself is the result.
				if (dest == null && !zipped) {
					dest = local;
				}
			}

			URLConnection con = getConnection(remote);

			// Only one redirect (301, 302 or 303) is followed, using the Location header; the new
			// target is not checked again.
			if (con instanceof HttpURLConnection) {
				int responseCode = ((HttpURLConnection) con).getResponseCode();
				boolean redirect = false;

				if (responseCode != HttpURLConnection.HTTP_OK) {
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM
							|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
						redirect = true;
					}
				}

				if (redirect) {
					String newUrl = ((HttpURLConnection) con).getHeaderField("Location");
					con = getConnection(newUrl);
				}
			}
			con.connect();

			InputStream in = con.getInputStream();

			OutputStream out = null;
			try {
				out = new FileOutputStream(local);

				// getContentLength is -1 when unknown, which turns progress reporting off.
				copy(new BufferedInputStream(in), new BufferedOutputStream(out), listener, con.getContentLength());
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}

			if (zipped) {
				return FileTools.decompress(local, dest);
			} else if (dest != null && dest.length() == 0) {
				dest.delete();
				dest = null;
			}
			return dest;

		} catch (UnknownHostException e) {
			// Each handler only records or logs the error; all of them fall through to the cleanup
			// and the final throw.
			error = "Host not found " + url.getHost();
			Utils.warning(error);
		} catch (MalformedURLException e) {
			Utils.logException(e);
		} catch (SocketTimeoutException e) {
			error = "Socket timeout " + remote;
			Utils.warning(error);
			// Timeouts against the configured service URL are only warned about; others are also
			// logged as exceptions.
			if (!remote.startsWith(Config.getPhenosystemsURL())) {
				Utils.logException(e, false);
				Utils.logException(new Exception(e.getMessage() + " " + remote));
			}
		} catch (SocketException e) {
			// match all socket errors (closed, timeout, refused,
			// etc)
			error = "Socket exception " + e.getMessage();
			Utils.info(error);
		}

		catch (IOException e) {
			// Errors for the configured service URL or for hosts containing "rest." are logged
			// with the flag false; refused connections get a firewall hint.
			if (remote.startsWith(Config.getPhenosystemsURL()) || remote.contains("rest.")) {
				if (url != null) {
					Utils.warning("IO exception on " + url.getHost());
					Utils.logException(e, false);
				} else {
					Utils.warning("IO exception on acme URL");
					Utils.logException(e, false);
				}
			} else {

				if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
					Utils.logException(e, false);
					Utils.warning("Could not open " + remote + ", check firewall settings");
				} else {
					Utils.logException(e);
				}
			}
		}

		// Removes a partly written dest, such as a half-downloaded cache file.
		if (dest != null) {
			dest.delete();
		}

		throw new IOException("Error while getting file " + error);
	}
}
