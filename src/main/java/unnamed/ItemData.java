/*
 * Text tables; row 7 holds the rank-list titles, indexed by the rank type.
 */
package unnamed;

public final class ItemData
{
	public static String[][] textTable = {
		{}, {}, {}, {}, {}, {}, {},
		{"CAO TH\u1ee6", "DANH D\u1ef0", "\u0110\u1ea0I GIA"}
	};
}
