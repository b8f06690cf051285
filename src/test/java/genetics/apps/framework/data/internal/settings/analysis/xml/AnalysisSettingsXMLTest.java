/*
 * Tests that AnalysisSettingsXMLWriter stores the gene model source, the gene file and the minimum
 * CNV difference alongside the per-tool options, and that AnalysisSettingsXMLReader reads all
 * three back from the same file once the writer is closed.
 */
package genetics.apps.framework.data.internal.settings.analysis.xml;

import static org.junit.Assert.assertEquals;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.lib.resources.geneinfo.GenesFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalysisSettingsXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void geneModelGeneFileAndCNVDifferenceAreReadBackBesideOptions() throws Exception {
		File file = tmp.newFile("settings.xml");
		AnalysisSettingsXMLWriter writer = new AnalysisSettingsXMLWriter(file);
		// One tool key mapped to a single integer option with value 8, so the file also holds an
		// options section next to the three values checked.
		Map<String, List<ConfigOption>> options = Collections.singletonMap("caller",
				Arrays.asList(new ConfigOption("Minimum coverage", "-cov", ConfigOption.Type.INTEGER, 8)));
		writer.setOptions(options);
		writer.setGeneModel(GenesFactory.Genesource.Manual, "/data/genes.gtf");
		writer.setMinCNVDifference(0.35);
		// The writer is closed before the reader opens the file, so everything set above is in the
		// file when it is read.
		writer.close();

		AnalysisSettingsXMLReader reader = new AnalysisSettingsXMLReader(file.getPath());
		assertEquals(GenesFactory.Genesource.Manual, reader.getGeneModel());
		assertEquals("/data/genes.gtf", reader.getGeneFile());
		// A zero delta: 0.35 must come back as exactly the same double.
		assertEquals(0.35, reader.getMinCNVDifference(), 0);
	}
}
