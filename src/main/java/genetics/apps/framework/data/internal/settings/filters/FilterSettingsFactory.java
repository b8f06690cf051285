/*
 * Chooses the XML format for saved filter settings. Each File overload passes the file's absolute
 * path to its String counterpart, so both give the same result. Writers and readers come back
 * typed only as the two interfaces. Building a reader can throw IO, parser-configuration or SAX
 * errors, which the methods pass on to the caller.
 */
package genetics.apps.framework.data.internal.settings.filters;

import genetics.apps.framework.data.internal.settings.filters.xml.FilterReaderXML;
import genetics.apps.framework.data.internal.settings.filters.xml.FilterWriterXML;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FilterSettingsFactory {

	public static FilterWriter createWriter(File saveFile) {
		return createWriter(saveFile.getAbsolutePath());
	}
	
	public static FilterWriter createWriter(String saveFile) {
		return new FilterWriterXML(saveFile);
	}
	
	public static FilterReader createReader(File file) throws IOException, ParserConfigurationException, SAXException {
		return createReader(file.getAbsolutePath());
	}
	
	public static FilterReader createReader(String file) throws IOException, ParserConfigurationException, SAXException {
		return new FilterReaderXML(file);
	}
}
