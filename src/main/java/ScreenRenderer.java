import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's full-screen canvas: paints MoreGameScreen and, once the intro has handed over
 * to state 2, the exit-confirm screen or the "more games" page, and takes their soft keys.
 */
public class ScreenRenderer extends Canvas {
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    public ScreenRenderer() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.setFont(Fonts.font);
        MoreGameScreen.paintWithOverlay(g);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
    }

    public static void setState(byte state) {
        MoreGameScreen.state = state;
    }

    public static void paintOverlay(Graphics g) {
        if (MoreGameScreen.state == 2) MoreGameScreen.paintScreen(g);
    }

    /** Starts the intro over from the logo; the "more games" image loads again when shown. */
    public static void restart() {
        MoreGameScreen.frameCount = 0;
        MoreGameScreen.releaseImage();
    }

    protected void keyPressed(int keyCode) {
        if (MoreGameScreen.state != 2) return;
        if (MoreGameScreen.moreGameMode) {
            // 确认 at the left soft key, 退出 at the right.
            if (keyCode == KEY_SOFT_LEFT) {
                try {
                    CMIDlet.instance.platformRequest(MoreGameScreen.moreGameUrl);
                } catch (ConnectionNotFoundException e) {
                }
                CMIDlet.instance.exit();
            } else if (keyCode == KEY_SOFT_RIGHT) {
                CMIDlet.instance.exit();
            }
        } else if (keyCode == KEY_SOFT_RIGHT) {
            // 是 at the right soft key, 否 at the left.
            MoreGameScreen.moreGameMode = true;
        } else if (keyCode == KEY_SOFT_LEFT) {
            MoreGameScreen.reload();
        }
    }

    protected void hideNotify() {
        MoreGameScreen.hidden = true;
    }

    protected void showNotify() {
        MoreGameScreen.hidden = false;
    }
}
