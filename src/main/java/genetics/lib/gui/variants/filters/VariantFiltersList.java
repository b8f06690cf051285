/*
 * Keeps a column of filter rows in step with the project's filter list, with one blank row always
 * last in the list for entering a new filter. The list position of a row is also its index in the
 * project's filters, so rows are added and removed in both places together. Rows report edits
 * through filterChanged, which writes them to the project, adds a new blank row or drops a cleared
 * row. The setup flag makes filterChanged ignore events while rows are being built. Every change
 * ends by calling the listener with this list.
 */
package genetics.lib.gui.variants.filters;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.interfaces.DataUpdatedListener;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.variants.VariantFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * VariantFiltersList is a panel that contains variable number of @VisualVariantFilter.
 *
 */
@SuppressWarnings("serial")
public class VariantFiltersList extends JPanel implements VariantFilterChangeListener
{	
	/**
	 * The last element is the blank row; its panel component sits at index 0, so it shows at the
	 * top.
	 */
	private final List<VisualVariantFilter> filters;
	private DataUpdatedListener<VariantFiltersList> listener;
	private Project project;
	private Chromosome chromosome;
	private RegionsOfInterestCollectionXML roi;
	private final KnownVariants knownVariants;
	private final VisualVariantFilter.FilterEnvironment environment;
	private Set<String> activeRegions;
	
	/**
	 * While false, filterChanged ignores notifications, so rows being built do not write to the
	 * project.
	 */
	private boolean setup = false;
	private final boolean advancedOptions;
	private final boolean experimentalOptions;
	private final boolean hasInteractome;
	
	public VariantFiltersList(DataUpdatedListener<VariantFiltersList> listener, Project project, KnownVariants knownVariants, 
			                  Chromosome chromosome, RegionsOfInterestCollectionXML roi,
			                  VisualVariantFilter.FilterEnvironment environment, boolean advancedOptions, boolean experimentalOptions, boolean hasInteractome)
	{
		this.advancedOptions = advancedOptions;
		this.experimentalOptions = experimentalOptions;
		this.hasInteractome = hasInteractome;
		
		this.listener = listener;
		this.project = project;
		this.chromosome = chromosome;
		this.roi = roi;	
		this.knownVariants = knownVariants;
		this.environment = environment;
		
		filters = new ArrayList<>();		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		addEmptyFilter();
		
		setup = true;
	}
	
	
	public void loadFilters()
	{
		setupFilters(project.getRawFilters());
	}
	
	
	/**
	 * Rebuilds the rows and then adds each valid, available filter to the project, whose filters
	 * setupFilters has just cleared.
	 */
	public void setFilters(List<VariantFilter> filters)
	{
		setupFilters(filters);
		
		for (VariantFilter filter : filters)
			if (filter.getType() != VariantFilter.FilterType.Invalid && (VariantFilter.isFilterAvailable(filter.getType(), environment, advancedOptions, experimentalOptions)))
				project.addFilter(filter);
	}
	
	
	private void setupFilters(List<VariantFilter> newFilters)
	{
		setup = false;
		// The copy is taken before project filters are removed, so the loop below works from the
		// list as it was passed in.
		List<VariantFilter> filtersCopy = new ArrayList<>(newFilters);
		
		// Each pass removes the first row, whose index is 0, so project filter 0 is removed each
		// time until only the blank row is left.
		while (filters.size() > 1)
		{
			VisualVariantFilter filter = filters.get(0);
			int index = getFilterIndex(filter);
			project.removeFilter(index);
			remove(filter);
			
			filters.remove(filter);
		}
								
		for (int i = 0; i < filtersCopy.size(); i++)
		{
			VariantFilter filter = filtersCopy.get(i);			
			filter.setRoI(roi);
			filter.setKnownVariants(knownVariants);

			// Filters of invalid or unavailable type get no row.
			if (filter.getType() != VariantFilter.FilterType.Invalid && (VariantFilter.isFilterAvailable(filter.getType(), environment, advancedOptions, experimentalOptions)))
			{
				VisualVariantFilter newFilter = new VisualVariantFilter(this, filter, chromosome.getGenomeAssembly(), environment, advancedOptions, experimentalOptions, hasInteractome);
				newFilter.setActiveRoI(activeRegions);
				
				// Inserting before the last element keeps the blank row last, so positions still
				// match project indexes.
				filters.add(filters.size() - 1, newFilter);
				add(newFilter);
			}
		}
		
		setup = true;
		revalidate();
		
		if (listener != null)
			listener.dataUpdated(this);
	}
	
	
	private void addEmptyFilter()
	{
		VisualVariantFilter filter = new VisualVariantFilter(this, roi, knownVariants, chromosome, environment, advancedOptions, experimentalOptions, hasInteractome);
		filter.setActiveRoI(activeRegions);
		filters.add(filter);
		// Panel index 0 puts the new blank row above the others.
		add(filter, 0);
	}
	
	
	/**
	 * Compares by identity, so the position of this exact row is returned, or -1 if it is not in
	 * the list.
	 */
	private int getFilterIndex(VisualVariantFilter filter)
	{
		for (int i = 0; i < filters.size(); i++)
		{
			if (filter == filters.get(i))
				return i;
		}
		
		return -1;
	}
	
	
	@Override
	public void filterChanged(VisualVariantFilter filter)
	{	
		if (setup)
		{
			if (filter.isValidType())
			{
				// Filling in the blank row makes it a real filter, so a new blank row is added.
				if (!isTopFilterEmpty())
					addEmptyFilter();
				
				int index = getFilterIndex(filter);
				if (index >= 0)
				{				
					// A null result is taken to mean this row has no project filter yet, so one is
					// created and appended.
					VariantFilter filterConfig = project.getFilter(index);	
					if (filterConfig == null)
					{
						filterConfig = new VariantFilter(knownVariants, chromosome);
						project.addFilter(filterConfig);
					}
					else	
					{
						filterConfig.setChromosome(chromosome);
						filterConfig.setKnownVariants(knownVariants);
					}
					
					filterConfig.setType(filter.getType());
					filterConfig.setComparison(filter.getComparison());
					filterConfig.setValue(filter.getValue());
					filterConfig.setInteractionSteps(filter.getInteractionSteps());
					// The project is saved after each change of a valid row.
					project.saveProject();
				}
			}
			else
				if (!isTopFilter(filter))
				{
					int index = getFilterIndex(filter);
					project.removeFilter(index);
					
					remove(filter);
					filters.remove(filter);
				}
			
			if (listener != null)
				listener.dataUpdated(this);
		}
	}
	
	
	private boolean isTopFilter(VisualVariantFilter filter)
	{
		if (filters.size() == 0)
			return false;
		
		return filters.get(filters.size() - 1) == filter;
	}
	
	
	private boolean isTopFilterEmpty()
	{
		// Assumes the list is never empty; the constructor adds the blank row first.
		return !filters.get(filters.size() - 1).isValidType();
	}
	
	
	public List<VisualVariantFilter> getVisualFilters()
	{
		// Returns the live list, blank row included.
		return filters;
	}
		
	
	/**
	 * Returns a sorted copy, lowest importance value first; the live list keeps its order, and the
	 * blank row is included.
	 */
	public List<VisualVariantFilter> getOptimizedFilters()
	{
		List<VisualVariantFilter> temp = new ArrayList<>(filters);		
		Collections.sort(temp, 
		                 new Comparator<VisualVariantFilter>() 
		                 { 
		                	@Override 
		                 	public int compare(VisualVariantFilter o1, VisualVariantFilter o2) 
		                 	{ 
		                		 return o1.getFilter().getType().getImportance() - o2.getFilter().getType().getImportance();
		                     }});
		
		return temp;
	}
	
	
	/**
	 * Leaves out rows of invalid type, such as the blank row.
	 */
	public List<VariantFilter> getFilters()
	{
		List<VariantFilter> filtersRaw = new ArrayList<>();
		for (VisualVariantFilter filter : filters)
			if (filter.getFilter().getType() != VariantFilter.FilterType.Invalid)
				filtersRaw.add(filter.getFilter());
		
		return filtersRaw;
	}
	
	
	public void setListener(DataUpdatedListener<VariantFiltersList> listener)
	{
		this.listener = listener;
	}
	
	
	/**
	 * The regions are kept so rows built later get them too.
	 */
	public void setActiveRoI(Set<String> activeRegions)
	{
		this.activeRegions = activeRegions;
		
		for (VisualVariantFilter filter : filters)
			filter.setActiveRoI(activeRegions);
	}
}
