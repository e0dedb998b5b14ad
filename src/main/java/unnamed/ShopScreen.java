/*
 * Base for popup screens drawn over the screen they were opened from. onEnter stores that screen
 * and starts the panel a screen width to the left so it slides in. paint draws the underlying
 * screen first, and update keeps it animating. When transitioning is set, the panel slides out,
 * and after 5 frames the current screen is cleared and the previous one is shown again.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class ShopScreen extends BaseScreen
{
    public int menuX;
    public int menuY;
    public int width;
    public int height;
    public int cols = 4;
    public String title;
	public boolean transitioning;
	private int frameCounter;
	
    public final void layout()
    {
        // Each column adds 32 px to a 56 px base, so 4 columns give 184.
        width = (cols << 5) + 56;
    }

    public void paint(Graphics g)
    {
    	previousScreen.paint(g);
    	g.translate(slideX, 0);
    	BaseScreen.drawTitle(g, menuY, cols, height, title);
    }
    public final void paintBase(Graphics g){
    	super.paint(g);
    }

    public void update(){
    	animateSlide();
    	previousScreen.update();
    	if(transitioning){
    		slideTarget = -GameCanvas.width;
    		frameCounter++;
    		if(frameCounter == 5){
    			frameCounter = 0;
    			transitioning = false;
    			GameCanvas.currentScreen = null;
    			previousScreen.onShow();
    		}
    	}
    }
    public void onEnter(BaseScreen prev){
    	previousScreen = prev;
    	slideX = -GameCanvas.width;
    	slideTarget = 0;
    	super.onShow();
    }

}
