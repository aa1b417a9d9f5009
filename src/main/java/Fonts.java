import javax.microedition.lcdui.Font;

/** The font the screens draw their text with. */
public class Fonts {
    public static Font font = Font.getDefaultFont();
}
