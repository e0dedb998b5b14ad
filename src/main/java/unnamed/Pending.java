package unnamed;

/**
 * Set while the fight plays something the next server message must wait for (a shell in flight);
 * the reader thread polls it in Ahi.fireWait and auto play pauses while it is set.
 */
public final class Pending {
    public static boolean busy;
}
