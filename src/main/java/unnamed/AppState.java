/*
 * State of the signed-in session that the lists read: the player's group (clan).
 */
package unnamed;

public final class AppState
{
	public static AppState current = new AppState();

	public GroupInfo group = new GroupInfo();
}
