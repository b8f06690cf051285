/*
 * Ordered access levels for a network feature, each with a display label and a numeric ID used to
 * store and restore the choice.
 */
package genetics.apps.framework.data.internal.distributed.rights;

public enum AccessRight {
	Disabled("Disabled",0),
	DirectFriends("Direct friends only",1),
	Everybody("All friends",2);

	private final String name;
	private final int id;
	
	AccessRight(String name,int id)
	{
		this.name=name;
		this.id=id;
	}
	
	public static AccessRight fromID(int id)
	{
		// Linear search over the constants; an unknown ID such as 5 or -1 yields Disabled rather
		// than an error.
		for (AccessRight right:values())
			if (right.getID()==id)
				return right;
		// just disabled
		return Disabled;
	}
	public int getID()
	{
		return id;
	}
	
	/**
	 * Returns the display label, for example "All friends" for Everybody, not the constant name.
	 */
	public String toString()
	{
		return name;
	}
}
