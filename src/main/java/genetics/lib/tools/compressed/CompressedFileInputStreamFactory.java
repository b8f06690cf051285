/*
 * Opens tar.gz, gz, zip and bz2 files as plain input streams chosen by file-name suffix, and
 * answers size and entry-count questions about them. Only tar.gz gets archive-aware handling in
 * hasMultipleFiles and fileSize; the other formats fall back to false and the on-disk length. The
 * stream factories print or log errors and return null instead of throwing, so callers must check
 * for null and close the returned stream themselves.
 */
package genetics.lib.tools.compressed;

import genetics.lib.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class CompressedFileInputStreamFactory {

	public static boolean isCompressedFile(File file){
		String fileName = file.getName();
		// A .gz suffix also covers every tar.gz name, so the first test only adds names ending
		// "tar.gz" without a dot before it.
		return fileName.endsWith("tar.gz") || fileName.endsWith(".gz") || fileName.endsWith(".zip") || fileName.endsWith(".bz2");
	}
	
	/**
	 * Counts every tar entry; non-tar.gz files, and any error while reading, which is logged, give
	 * false.
	 */
	public static boolean hasMultipleFiles(File file) {
		if(file.getName().endsWith("tar.gz")) {
			try {
				TarInputStream tis = openTarGz(file);
				try {
					int files = 0;
					while(tis.getNextEntry() != null) {
						files++;
					}
					return files>1;
				} finally {
					tis.close();
				}
			}catch (Exception e) {
				Utils.logException(e);
			}
		}
		return false;
	}
	
	public static long fileSize(File file){
		String fileName = file.getName();
		if(fileName.endsWith("tar.gz")) {
			return tarGzSize(file);
		}
		return file.length();
	}
	
	/**
	 * Returns the declared size of the first tar entry; an empty archive or an IO error falls back
	 * to the compressed file's length on disk.
	 */
	private static long tarGzSize(File file) {
		try {
			TarInputStream tis = openTarGz(file);
			try {
				TarEntry entry = tis.getNextEntry();
				long length = file.length();
				if(entry != null) {
					length = entry.getSize();
				}
				return length;
			} finally {
				tis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.length();
	}
	
	
	/**
	 * tar.gz must be tested before .gz, since that suffix matches tar.gz names too; an
	 * unrecognised suffix returns null.
	 */
	public static InputStream getStream(File file) {
		String fileName = file.getName();
		if(fileName.endsWith("tar.gz")) {
			return createTarGZInputStream(file);
		} 
		if(fileName.endsWith(".gz")) {
			return createGZInputStream(file);
		} 
		if(fileName.endsWith(".zip")) {
			return createZipInputStream(file);
		}
		if(fileName.endsWith(".bz2")) {
			return createBZ2InputStream(file);
		}
		return null;
	}
	
	private static InputStream createZipInputStream(File file) {
		try{
			final ZipFile zip = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			
			// Only the first entry is returned; an empty zip throws here, closes the file and yields null.
			final InputStream in;
			try {
				in = zip.getInputStream(entries.nextElement());
			} catch (Exception e) {
				zip.close();
				throw e;
			}
			// Closing the returned stream also closes the ZipFile, so the caller has to close it
			// to release the file.
			return new FilterInputStream(in) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						zip.close();
					}
				}
			};

		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * The file stream is closed if the gzip header cannot be read, so a bad file leaves no handle
	 * open.
	 */
	private static TarInputStream openTarGz(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return new TarInputStream(new GZIPInputStream(fis));
		} catch (IOException e) {
			fis.close();
			throw e;
		}
	}

	private static InputStream createTarGZInputStream(File file) {
		try {
			TarInputStream tis = openTarGz(file);
			try {
				// Moves the stream to the first entry so reads start at that entry's content.
				tis.getNextEntry();
			} catch (IOException e) {
				tis.close();
				throw e;
			}
			return tis;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private static InputStream createGZInputStream(File file) {
		try{
			// Reads through a 64 KiB gzip buffer.
			return new GZIPInputStream(new FileInputStream(file), 65536);
		} catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static InputStream createBZ2InputStream(File file) {
		try{
			return new BZip2CompressorInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return null;
	}


}
