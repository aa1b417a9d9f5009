import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates MoreGameScreen and its ScreenRenderer canvas, then drives the frames,
 * one MoreGameScreen.tick() and repaint every MoreGameScreen.frameDelay ms.
 */
public class CMIDlet extends MIDlet implements Runnable {
    public static CMIDlet instance;
    private ScreenRenderer renderer;
    private volatile boolean running;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after pauseApp; the screens and the frame thread are made once.
        if (renderer != null) return;
        new MoreGameScreen();
        renderer = new ScreenRenderer();
        Display.getDisplay(this).setCurrent(renderer);
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            MoreGameScreen.tick();
            renderer.repaint();
            renderer.serviceRepaints();
            try {
                Thread.sleep(MoreGameScreen.frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** Stops the frames and ends the MIDlet. */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
