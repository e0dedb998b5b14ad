/*
 * A group (clan): its id, used to page its member list, and its name.
 */
package unnamed;

public final class GroupInfo
{
	public int id;
	public String name = "";
}
