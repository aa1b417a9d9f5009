import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Loads the images packed under /bin/ in the jar. */
public class ImageLoader {
    /** Loads /bin/{name}.png. Every caller passes false for flag, which changes nothing. */
    public static Image load(String name, boolean flag) throws IOException {
        return Image.createImage("/bin/" + name + ".png");
    }
}
