package genetics.apps.framework.data.internal.distributed.rights;

/** Types of relationships available in the distributed framework
 * 
 *
 */
public enum Relationship {
	/* Directly connected to you */
	DirectFriend,
	/* Indirectly connected to you */
	IndirectFriend,
	/* Nobody knows */
	Unknown
}
