/*
 * A transient overlay kept in FightScreen.effects: painted and updated once per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Effect {

    void paint(Graphics g);

    void update();
}
