/*
 * One row of LevelSelectScreen: the level's number and name, its entry price in xu (minReq) and
 * in luong (maxReq), -1 where the level cannot be paid that way, and the best score shown below.
 */
package unnamed;

public final class Level
{
	public int number;
	public String name;
	public int minReq = -1;
	public int maxReq = -1;
	public int best;
}
