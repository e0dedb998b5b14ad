/*
 * Holds a single compile-time boolean switch, AUTO, fixed at true.
 */
package unnamed;

/** Build-time switch. */
public final class AhiCfg {
    /**
     * Java inlines this constant into the classes that read it, so changing it requires
     * recompiling them.
     */
    public static final boolean AUTO = true;
}
