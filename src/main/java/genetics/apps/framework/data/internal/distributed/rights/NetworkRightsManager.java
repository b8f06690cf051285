/*
 * Holds a single instance with two kinds of data. The first is the top-level feature trees
 * collected from VariantDatabaseImpl and DistributedServerImpl. The second is a per-network map
 * that overrides each feature's default access right. canAccessFeature combines the caller's
 * context, the stored or default right and whether the network supports friends of friends. Only
 * getInstance is synchronized; the feature list and rights map are read and written without
 * locking.
 */
package genetics.apps.framework.data.internal.distributed.rights;

import genetics.apps.framework.data.internal.distributed.NetworkCallContext;
import genetics.apps.framework.data.internal.distributed.base.DistributedServerImpl;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stores network features and the access rights on them (for all networks)
 * 
 *
 */
public class NetworkRightsManager {
	
/**
 * Top-level features only, kept sorted by order; their sub-features are reached through the trees.
 */
private List<NetworkFeature> features=new ArrayList<NetworkFeature>();
	
	private static NetworkRightsManager instance;
	
	private NetworkRightsManager()
	{
		// add all features, call only once
		for (NetworkFeature feature:VariantDatabaseImpl.getFeatures())
			addFeature(feature);
		// Added after the database features; the duplicate check keeps the first feature seen for
		// a given ID.
		for (NetworkFeature feature:DistributedServerImpl.getFeatures()) // for the server itself
			addFeature(feature);
		
	}
	
	public void addFeature(NetworkFeature feature)
	{
		// no duplicate
		for (NetworkFeature f:features)
			if (f.getUniqueID().equals(feature.getUniqueID()))
				return;
			
		features.add(feature);
		Collections.sort(features,NetworkFeature.ORDER_COMPARATOR);
	}
	
	public static synchronized NetworkRightsManager getInstance()
	{
		// Lazy creation under the class lock, so concurrent first calls share one instance and the
		// constructor runs once.
		if (NetworkRightsManager.instance==null)
			NetworkRightsManager.instance=new NetworkRightsManager();
		
		return NetworkRightsManager.instance;
			
	}
	
	
	/**
	 * Keyed by Network and then by NetworkFeature, so lookups rely on both types' equals and
	 * hashCode.
	 */
	private Map<Network,Map<NetworkFeature,AccessRight>> rights=new HashMap<Network,Map<NetworkFeature,AccessRight>>();
	
	public AccessRight getAccessRight(NetworkFeature feature,Network network)
	{
		// A missing network or a missing feature entry both fall back to the feature's own default
		// right.
		if (!rights.containsKey(network))
			return feature.getDefaultRights();
		
		if (!rights.get(network).containsKey(feature))
			return feature.getDefaultRights();
		
		return rights.get(network).get(feature);
	}
	
	public void setAccessRights(NetworkFeature feature,Network network,AccessRight right)
	{
		
		// The inner map is created on the first right set for a network, so getNetworks lists a
		// network only after that.
		if (!rights.containsKey(network))
			rights.put(network, new HashMap<NetworkFeature,AccessRight>());
		
		rights.get(network).put(feature, right);
		
	}
	
	/**
	 * 
	 * @param feature
	 * @param network
	 * @param relation
	 * @return If the relation present can access it. 
	 */
	public boolean canRemoteAccessFeature(NetworkFeature feature,Network network,Relationship relation)
	{
		return true;
	}
	
	public List<NetworkFeature> getFeatures()
	{
		// Returns the live list, so changes made by a caller alter the manager's features.
		return features;
	}
	
	public List<NetworkFeature> getAllFeatures()
	{
		// The top-level features come first, then each tree's descendants in the order
		// getAllSubFeatures produces.
		List<NetworkFeature> all=new ArrayList<NetworkFeature>();
		all.addAll(features);
		for (NetworkFeature f:features)
			f.getAllSubFeatures(all);
		
		return all;
	}
	public List<Network> getNetworks()
	{
		return Collections.unmodifiableList(new ArrayList<Network>(rights.keySet()));
	}
	
	public boolean canAccessFeature(NetworkFeature feature, NetworkCallContext context) {
		// An invalid context is refused outright. Otherwise Disabled refuses, and DirectFriends on
		// a friends-of-friends network needs a direct friend. Every other combination is allowed;
		// for example, DirectFriends on a network without friends of friends gives true.
		if (context.isValid())
		{	
			
			// Logs every access check to standard output.
			System.out.println("Test access for "+context.getCaller()+" on network "+context.getSourceNetwork().getName()+" for feature "+feature.getName());
			AccessRight right=getAccessRight(feature, context.getSourceNetwork());
			if (right==AccessRight.Disabled)
				return false;
			else if (context.getSourceNetwork().supportsFriendsOfFriends())
			{
				if (right==AccessRight.DirectFriends)
				{
					return context.isDirectFriend();
				}else
					return true;
			}
			else {
				return true;
			}
		}else 
			return false;
		
		
	}
	
	public NetworkFeature getFeature(String id)
	{
		// Searches each top-level tree depth-first in sorted order; the first feature with the ID
		// wins and null means none matched.
		for (NetworkFeature f:features)
		{
			NetworkFeature match=f.getFeatureByID(id);
			if (match!=null)
				return match;
		}
		
		return null;
		
	}
	

}
