package genetics.lib.tools;

import genetics.lib.tools.compressed.CompressedFileInputStreamFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import com.google.common.io.ByteStreams;

/**
 * File helpers: existence checks, copying and renaming, unique names, compressed input and files
 * that are either on disk or bundled as class path resources.
 */
public class FileTools {

	public static boolean exists(String file) {
		return file != null && new File(file).exists();
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	/**
	 * Creates an empty file, and its folders if needed. An existing file is emptied.
	 */
	public static void createFile(String file) throws IOException {
		File target = new File(file);
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Could not create folder " + parent.getAbsolutePath());
		}
		new FileOutputStream(target).close();
	}

	/**
	 * Deletes the file if it exists.
	 *
	 * @return <code>true</code> if no file is left at that place
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		return file.delete();
	}

	/**
	 * Moves source to target, replacing target if it exists. A failure is logged.
	 *
	 * @return <code>true</code> if the file was moved
	 */
	public static boolean renameFile(String source, String target) {
		try {
			Files.move(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Utils.logException(e);
			return false;
		}
	}

	/**
	 * Copies source to target, replacing target if it exists. A failure is logged.
	 *
	 * @return <code>true</code> if the file was copied
	 */
	public static boolean copyFile(String source, String target) {
		try {
			Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Utils.logException(e);
			return false;
		}
	}

	/**
	 * Finds a file name that is not taken yet: base + ending if that does not exist, otherwise
	 * base + "_1" + ending, base + "_2" + ending and so on.
	 *
	 * @param base path without the ending, e.g. "/data/BRCA1"
	 * @param ending e.g. ".bed"
	 * @return the path of the free file; the file itself is not created
	 */
	public static String findUniqueFile(String base, String ending) {
		String file = base + ending;
		int counter = 1;
		while (exists(file)) {
			file = base + "_" + counter + ending;
			counter++;
		}
		return file;
	}

	/**
	 * Finds a file name that is taken in none of the folders: name + ending, or else name + "_1" +
	 * ending, name + "_2" + ending and so on.
	 *
	 * @param folders folders to check; a null entry is skipped
	 * @param name file name without the ending
	 * @param ending e.g. ".var"
	 * @return the free file in the first usable folder; the file itself is not created
	 * @throws IOException if no folder is given
	 */
	public static String findUniqueFile(List<String> folders, String name, String ending) throws IOException {
		String target = null;
		for (String folder : folders) {
			if (folder != null) {
				target = folder;
				break;
			}
		}
		if (target == null) {
			throw new IOException("No folder to create " + name + ending + " in");
		}

		String fileName = name + ending;
		int counter = 1;
		while (isTaken(folders, fileName)) {
			fileName = name + "_" + counter + ending;
			counter++;
		}
		return new File(target, fileName).getPath();
	}

	private static boolean isTaken(List<String> folders, String fileName) {
		for (String folder : folders) {
			if (folder != null && new File(folder, fileName).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param file path of the file
	 * @param endings endings such as ".txt", compared without regard to case
	 * @return <code>true</code> if the file ends with one of the endings
	 */
	public static boolean hasFileEnding(String file, List<String> endings) {
		String name = file.toLowerCase();
		for (String ending : endings) {
			if (name.endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the file may be run. A file that exists but lacks the permission is given it
	 * first, for example a start script that was unpacked without it.
	 */
	public static boolean isExecutable(File file) {
		if (!file.exists()) {
			return false;
		}
		if (!file.canExecute()) {
			file.setExecutable(true);
		}
		return file.canExecute();
	}

	/**
	 * Opens the file for reading. Files ending in gz, tar.gz, zip or bz2 are decompressed while
	 * reading.
	 */
	public static InputStream createInputStream(File file) throws IOException {
		if (CompressedFileInputStreamFactory.isCompressedFile(file)) {
			if (!file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			InputStream stream = CompressedFileInputStreamFactory.getStream(file);
			if (stream == null) {
				throw new IOException("Could not open compressed file " + file.getAbsolutePath());
			}
			return stream;
		}
		return new FileInputStream(file);
	}

	/**
	 * Opens a file on disk (decompressed if needed, see {@link #createInputStream(File)}), or else
	 * the class path resource of that name.
	 */
	public static InputStream getFileInputStream(String file) throws IOException {
		File local = new File(file);
		if (local.exists()) {
			return createInputStream(local);
		}
		InputStream resource = FileTools.class.getResourceAsStream(toResourceName(file));
		if (resource == null) {
			throw new FileNotFoundException(file);
		}
		return resource;
	}

	/**
	 * Finds a bundled file: the class path resource of that name, or else a file of that name
	 * relative to the working folder.
	 *
	 * @param name e.g. "/configs/genePlugins.txt"
	 * @return the location, or <code>null</code> if there is no such file
	 */
	public static URL getFileUrl(String name) {
		URL url = FileTools.class.getResource(toResourceName(name));
		if (url != null) {
			return url;
		}
		File local = new File(name.startsWith("/") ? name.substring(1) : name);
		if (!local.exists()) {
			local = new File(name);
		}
		if (local.exists()) {
			try {
				return local.toURI().toURL();
			} catch (MalformedURLException e) {
				Utils.logException(e);
			}
		}
		return null;
	}

	/**
	 * Reads a whole text file as UTF-8. The name may be a path on disk or a class path resource
	 * such as "/report.css".
	 *
	 * @return the content, or "" if the file can not be read (the error is logged)
	 */
	public static String readFileAsString(String file) {
		try {
			InputStream in;
			File local = new File(file);
			if (local.exists()) {
				in = new FileInputStream(local);
			} else {
				URL url = getFileUrl(file);
				if (url == null) {
					throw new FileNotFoundException(file);
				}
				in = url.openStream();
			}
			try {
				return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Utils.logException(e);
			return "";
		}
	}

	/**
	 * Returns the file itself for a local path, and a downloaded copy for an http, https or ftp
	 * address. Compressed files stay compressed.
	 */
	public static File getLocalOrRemoteFile(String file) throws IOException {
		return Cache.getLocalFile(file, file, false, false, false, false, "");
	}

	/**
	 * Unpacks a gz, tar.gz, zip or bz2 file (for zip and tar.gz the first entry).
	 *
	 * @param source the compressed file; it is kept
	 * @param dest where to write the content; <code>null</code> for a new temp file
	 * @return the unpacked file
	 */
	public static File decompress(File source, File dest) throws IOException {
		if (dest == null) {
			String name = source.getName();
			for (String ending : new String[] { ".tar.gz", ".gz", ".zip", ".bz2" }) {
				if (name.endsWith(ending)) {
					name = name.substring(0, name.length() - ending.length());
					break;
				}
			}
			String prefix = name;
			String suffix = ".tmp";
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				prefix = name.substring(0, dot);
				suffix = name.substring(dot);
			}
			if (prefix.length() < 3) {
				prefix += "___";
			}
			dest = File.createTempFile(prefix, suffix);
		}

		InputStream in = createInputStream(source);
		OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(dest));
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			ByteStreams.copy(new BufferedInputStream(in), out);
		} finally {
			in.close();
			out.close();
		}
		return dest;
	}

	private static String toResourceName(String name) {
		return name.startsWith("/") ? name : "/" + name;
	}
}
