package genetics.apps.framework.data.internal.distributed.rights;

/** A network of friends whose members may use features of this installation
 * 
 * Networks are keys of the rights map: two networks are equal when their id and type match,
 * whatever their name, so a network read back from the config or named by a caller (which
 * knows only the id) finds the rights set for it.
 */
public class Network {

	/** Kinds of networks, stored in the config by their id */
	public enum Type {
		Lighthouse(1),
		Manual(2),
		TFC(3);

		private final int id;

		Type(int id)
		{
			this.id=id;
		}

		public int getID()
		{
			return id;
		}

		/**
		 * An unknown id falls back to Manual
		 */
		public static Type fromID(int id)
		{
			for (Type type:values())
				if (type.getID()==id)
					return type;
			return Manual;
		}
	}

	private final String name;
	private final String id;
	private final Type type;

	public Network(String name,String id,Type type)
	{
		this.name=name;
		this.id=id;
		this.type=type;
	}

	public String getName() {
		return name;
	}

	public String getID() {
		return id;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Only TFC networks know whether a caller is a direct friend or a friend of a friend
	 */
	public boolean supportsFriendsOfFriends()
	{
		return type==Type.TFC;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		Network other = (Network) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return type == other.type;
	}
}
