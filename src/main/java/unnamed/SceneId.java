/*
 * The screen the equipment screen was opened over; the Inventory opens over it.
 */
package unnamed;

public final class SceneId
{
	public static BaseScreen instance;
}
