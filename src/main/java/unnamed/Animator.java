/*
 * Offset holder of a marquee-scrolled text line: value is added to the text x, step is the
 * direction (+1 or -1). EquipmentScreen.advanceScroll moves it once per frame.
 */
package unnamed;

public final class Animator {

    public int value;
    public int step;

    public Animator(int value, int step) {
        this.value = value;
        this.step = step;
    }
}
