/*
 * Builds a comma-separated list of region-of-interest names, sorted so that numeric
 * chromosome-style names come out in numeric order.
 */
package genetics.lib.tools.report;

import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ReportTools {
	
	public static String createRoIRestrictionText(Set<String> rois){
		List<String> roiNames = new ArrayList<String>(rois);
		Collections.sort(roiNames,new Comparator<String>() {
			
			@Override
			public int  compare(String s1, String s2) {
				// Every "chr" is stripped before parsing; if both remainders parse, they compare
				// numerically, so chr2 precedes chr10 (2 - 10 = -8); otherwise the original
				// strings compare lexically, putting chr1 before chrX.
				String name1 = s1.replaceAll("chr", "");
				String name2 = s2.replaceAll("chr", "");
				
				if(Utils.parseInt(name1, Integer.MIN_VALUE) != Integer.MIN_VALUE && Utils.parseInt(name2, Integer.MIN_VALUE) != Integer.MIN_VALUE)
					return Utils.parseInt(name1, Integer.MIN_VALUE) - Utils.parseInt(name2, Integer.MIN_VALUE);
				else{
					
					return s1.compareTo(s2);
						
				}
				
			}
		});
		
		StringBuilder builder = new StringBuilder();
		// No separator follows the last name; an empty set yields an empty string.
		for(int i=0;i<roiNames.size();i++){
			
			builder.append(roiNames.get(i));
			if(i!=roiNames.size()-1)
				builder.append(", ");
			
		}
		return builder.toString();
	}

}
