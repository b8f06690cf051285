/*
 * Builds a tree of network features. Each child is linked back to its parent, and each node's
 * child list is kept sorted by its order value. ID lookup walks the tree depth-first. Every
 * feature starts with Disabled as its default right. equals and hashCode include the whole parent
 * chain, so a feature's identity depends on where it sits in the tree.
 */
package genetics.apps.framework.data.internal.distributed.rights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetworkFeature {

	private List<NetworkFeature> subFeatures=new ArrayList<NetworkFeature>();
	private NetworkFeature parentFeature;
	private final String uniqueID;
	private final String name;
	private final String description;
	private final int order;
	private AccessRight defaultRights=AccessRight.Disabled;
	
	public NetworkFeature(String uniqueID,String name,String description,int order)
	{
		this.name=name;
		this.description=description;
		this.uniqueID=uniqueID;
		this.order=order;
	}
	
	public void addSubFeature(NetworkFeature f)
	{
		assert (f!=null);
		this.subFeatures.add(f);
		f.parentFeature=this;
		// The list is re-sorted after each add and not checked for duplicates, so adding the same
		// feature twice lists it twice.
		Collections.sort(subFeatures,ORDER_COMPARATOR);
	}
	
	public String getName()
	{
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getUniqueID() {
		return uniqueID;
	}
	
	public NetworkFeature getParent() {
		return parentFeature;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public List<NetworkFeature> getSubFeatures() {
		 return Collections.unmodifiableList(subFeatures);
		
	}
	
	/**
	 * Appends all direct children first, then recurses into each child. For A with children B
	 * (child D) and C, the list receives B, C, D.
	 */
	public void getAllSubFeatures(List<NetworkFeature> all)
	{
		all.addAll(subFeatures);
		for (NetworkFeature sub:subFeatures)
		{
			sub.getAllSubFeatures(all);
		}
	}
	
	public AccessRight getDefaultRights() {
		return defaultRights;
	}
	
	public void setDefaultAccessRights(AccessRight right)
	{
		assert (right!=null);
		this.defaultRights=right;
		
	}
	
	public NetworkFeature getFeatureByID(String id)
	{
		// Checks this node before its children, in sorted order; the first match wins and null
		// means no node in this subtree has the ID.
		if (this.getUniqueID().equals(id))
			return this;
		
		for (NetworkFeature sub:subFeatures)
		{
			NetworkFeature match=sub.getFeatureByID(id);
			if (match!=null)
				return match;
		}
		
		return null;
	}

	/** Sorts depending on the order of features
	 * 
	 */
	public static final Comparator<NetworkFeature> ORDER_COMPARATOR=new Comparator<NetworkFeature>(){

		@Override
		public int compare(NetworkFeature o1, NetworkFeature o2) {
			// Orders 1 and 3 give -2, so order 1 sorts first. The subtraction overflows and
			// reverses the result when values lie more than Integer.MAX_VALUE apart.
			return o1.getOrder()-o2.getOrder();
		}
		
	};
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The parent's hash is folded in recursively, so the hash changes when addSubFeature sets
		// a parent. Attach a feature to its tree before using it as a map key.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((parentFeature == null) ? 0 : parentFeature.hashCode());
		result = prime * result
				+ ((uniqueID == null) ? 0 : uniqueID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NetworkFeature other = (NetworkFeature) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		// Parents are compared recursively up to the root; description, order and default rights
		// play no part in equality.
		if (parentFeature == null) {
			if (other.parentFeature != null)
				return false;
		} else if (!parentFeature.equals(other.parentFeature))
			return false;
		if (uniqueID == null) {
			if (other.uniqueID != null)
				return false;
		} else if (!uniqueID.equals(other.uniqueID))
			return false;
		return true;
	}

		
	public String toString()
	{
		return name;
	}
	
	
}
