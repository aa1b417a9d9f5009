/*
 * Runs CMIDlet in MicroEmulator's headless launcher from a JAD written for each test, then checks
 * MoreGameScreen's static fields and what a paint draws. Each test begins with start, which ends
 * any earlier instance and resets the screen's statics before launching. settle, key and the await
 * helpers wait on the event thread or poll, so asserts see what the frame loop and key handling
 * did. Recorder takes the place of Graphics so drawn strings and images can be counted, and
 * messages collects emulator notices, which awaitPlatformRequest scans for the URL a
 * platformRequest passes on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the MIDlet in MicroEmulator from JAD properties and follows its screens and keys. */
public class MoreGameTest {
    /**
     * The URL a blank midlet-url must leave in place; blankMidletUrlKeepsTheDefaultUrl expects the
     * requested URL to end with it.
     */
    private static final String DEFAULT_URL = "http://moregames.example/gamecms/go/jpgd";
    /**
     * Shared by all tests and cleared in start; the listener adds to it from emulator threads.
     */
    private static final List<String> messages = new ArrayList<String>();

    static {
        // Registered once at class load, so every emulator message lands here as "title: text".
        Message.addListener((level, title, text, throwable) -> messages.add(title + ": " + text));
    }

    /** Records what a paint draws: strings, and images with the clip's x at the time. */
    static class Recorder extends Graphics {
        final List<String> strings = new ArrayList<String>();
        final List<Object[]> images = new ArrayList<Object[]>();
        /**
         * clipX keeps the x of the latest setClip, so each drawImage records the clip it was drawn
         * under.
         */
        int clipX, color;

        public void drawString(String s, int x, int y, int anchor) { strings.add(s.trim()); }
        public void drawImage(Image img, int x, int y, int anchor) { images.add(new Object[] {img, x, clipX}); }
        public void setClip(int x, int y, int w, int h) { clipX = x; }
        public void setColor(int rgb) { color = rgb; }
        public int getColor() { return color; }
        public void fillRect(int x, int y, int w, int h) { }
        public void setFont(Font font) { }

        int count(Image img) {
            int n = 0;
            for (Object[] i : images) if (i[0] == img) n++;
            return n;
        }

        /** Stars drawn at their clip's x show the star image's left frame, the lit star. */
        int litStars() {
            int n = 0;
            // i[1] and i[2] are boxed Integers, so equals compares values: a star drawn at x 40
            // under a clip at x 40 counts as lit, and one drawn at any other x does not.
            for (Object[] i : images) if (i[0] == MoreGameScreen.starImage && i[1].equals(i[2])) n++;
            return n;
        }
    }

    /** Starts CMIDlet as a phone would, in a fresh VM: the screen's statics as at class load. */
    static ScreenRenderer start(String... jadLines) throws Exception {
        // destroyApp clears running so the earlier frame thread leaves its loop; the sleep gives
        // it time to wake and stop before the statics are reset.
        if (CMIDlet.instance != null) {
            CMIDlet.instance.destroyApp(true);
            Thread.sleep(200);
        }
        // These values match the state at class load, so each test starts as in a fresh VM;
        // releaseImage drops an image an earlier test loaded.
        MoreGameScreen.frameCount = MoreGameScreen.pageIndex = MoreGameScreen.starCount = 0;
        MoreGameScreen.moreGameMode = MoreGameScreen.hidden = false;
        MoreGameScreen.releaseImage();
        messages.clear();
        File jad = File.createTempFile("moregame", ".jad");
        jad.deleteOnExit();
        // Each argument becomes one JAD line; the trailing newline ends the last one.
        Files.write(jad.toPath(), (String.join("\n", jadLines) + "\n").getBytes("UTF-8"));
        // The 320 by 240 screen matches the rectangle fillScreen fills, and the system class
        // loader finds CMIDlet on the test classpath.
        Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "CMIDlet"});
        // Lets startApp's setCurrent be handled before getCurrent is read.
        settle();
        return (ScreenRenderer) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    /** Waits until the event thread has handled everything queued so far. */
    static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the countdown shows they were
        // handled; the 10-second limit fails the test instead of hanging it.
        Display.getDisplay(CMIDlet.instance).callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(CMIDlet.instance).getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    /** Presses a key that should end the MIDlet and waits until the phone has closed it. */
    static void keyToEnd(int keyCode) throws Exception {
        MIDlet midlet = CMIDlet.instance;
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        // Polls up to 100 times 50 ms, about 5 s, for the emulator to switch away after
        // notifyDestroyed.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(50);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    static void awaitExitConfirm() throws Exception {
        // Waits up to 300 times 50 ms, about 15 s, for the frame thread to reach state 2, then
        // settles so pending paints finish.
        for (int i = 0; i < 300 && MoreGameScreen.state != 2; i++) Thread.sleep(50);
        assertEquals(2, MoreGameScreen.state);
        settle();
    }

    static Recorder paint(ScreenRenderer canvas) {
        Recorder g = new Recorder();
        // Calls paint directly, outside the emulator, so every draw call reaches the Recorder.
        canvas.paint(g);
        return g;
    }

    static String awaitPlatformRequest() throws Exception {
        for (int i = 0; i < 100; i++) {
            // Iterates a copy because the listener may add while scanning; after about 5 s with no
            // match it returns null.
            for (String m : new ArrayList<String>(messages)) if (m.contains("handle the following URL")) return m;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void startReadsJadPropertiesAndLoadsImages() throws Exception {
        // The file's text holds its own newlines, so it is passed as a single line.
        start(new String(Files.readAllBytes(new File("MoreGame.jad").toPath()), "UTF-8"));
        assertEquals(messages.toString(), 0, messages.size());
        assertEquals(4, MoreGameScreen.starCount);
        assertEquals("http://wap.portal.example/games", MoreGameScreen.moreGameUrl);
        assertNotNull(MoreGameScreen.starImage);
        assertNotNull(MoreGameScreen.gameLogoImage);
        assertNotNull(MoreGameScreen.background);
        assertNotNull(MoreGameScreen.logo51Image);
        assertNotNull(MoreGameScreen.logo52Image);
        for (Image logo : MoreGameScreen.logoImages) assertNotNull(logo);
    }

    @Test
    public void introShowsLogoWithLitStarsAsMidletStarSaysOrLogoAlone() throws Exception {
        ScreenRenderer canvas = start("midlet-star: 2");
        // Stopping the frame thread keeps state and frameCount at the logo while painting.
        CMIDlet.instance.destroyApp(true);
        Recorder g = paint(canvas);
        assertEquals(MoreGameScreen.STATE_LOGO, MoreGameScreen.state);
        assertEquals(1, g.count(MoreGameScreen.gameLogoImage));
        // With midlet-star 2, five stars are drawn and two of them show the lit frame.
        assertEquals(5, g.count(MoreGameScreen.starImage));
        assertEquals(2, g.litStars());

        canvas = start("midlet-url: http://wap.portal.example/games");
        CMIDlet.instance.destroyApp(true);
        g = paint(canvas);
        // Without midlet-star, starCount stays 0, no stars are drawn, and the last image sits at x
        // 160, half the 320 width.
        assertEquals(0, g.count(MoreGameScreen.starImage));
        assertEquals(1, g.count(MoreGameScreen.logoImages[2]));
        assertEquals(160, g.images.get(g.images.size() - 1)[1]);
    }

    @Test
    public void animationHandsOverToExitConfirmWithImagesUnloaded() throws Exception {
        ScreenRenderer canvas = start("midlet-star: 3");
        awaitExitConfirm();
        // Reaching state 2 releases the intro images, so the confirm screen draws text only.
        assertNull(MoreGameScreen.logoImages);
        assertNull(MoreGameScreen.starImage);
        assertNull(MoreGameScreen.background);
        Recorder g = paint(canvas);
        assertTrue(g.strings.contains("确认退出"));
        assertTrue(g.strings.contains("是"));
        assertTrue(g.strings.contains("否"));
        assertEquals(0, g.images.size());
    }

    @Test
    public void exitConfirmYesOpensMoreGamesAndNoReplaysTheIntro() throws Exception {
        ScreenRenderer canvas = start("midlet-star: 3");
        awaitExitConfirm();
        // Right soft key, 是, switches to the more-games page.
        key(-7);
        assertTrue(MoreGameScreen.moreGameMode);
        Recorder g = paint(canvas);
        assertEquals(1, g.count(MoreGameScreen.moreGameImage));
        assertTrue(g.strings.contains("确认"));
        assertTrue(g.strings.contains("退出"));

        start("midlet-star: 3");
        awaitExitConfirm();
        // Left soft key, 否, calls reload; frameCount below 20 and the reloaded images show the
        // intro started over.
        key(-6);
        assertFalse(MoreGameScreen.moreGameMode);
        assertEquals(MoreGameScreen.STATE_LOGO, MoreGameScreen.state);
        assertTrue(MoreGameScreen.frameCount < 20);
        assertNotNull(MoreGameScreen.starImage);
        assertNotNull(MoreGameScreen.logoImages[5]);
        assertNull(MoreGameScreen.moreGameImage);
    }

    @Test
    public void moreGamesConfirmRequestsTheUrlAndExitEnds() throws Exception {
        start("midlet-url: http://wap.portal.example/games");
        awaitExitConfirm();
        key(-7);
        // Left soft key on the more-games page requests the URL and then exits.
        keyToEnd(-6);
        assertTrue(awaitPlatformRequest().endsWith("http://wap.portal.example/games"));

        start("midlet-star: 1");
        awaitExitConfirm();
        key(-7);
        // Right soft key exits without a request, so no URL message appears.
        keyToEnd(-7);
        assertNull(awaitPlatformRequest());
    }

    @Test
    public void nothingIsPaintedWhileHidden() throws Exception {
        ScreenRenderer canvas = start("midlet-star: 3");
        awaitExitConfirm();
        // Showing a Form takes the canvas off screen; settling twice lets hideNotify run before
        // hidden is checked.
        Display.getDisplay(CMIDlet.instance).setCurrent(new Form("other"));
        settle();
        settle();
        assertTrue(MoreGameScreen.hidden);
        // While hidden, a paint draws no strings.
        assertEquals(0, paint(canvas).strings.size());
        Display.getDisplay(CMIDlet.instance).setCurrent(canvas);
        settle();
        assertFalse(MoreGameScreen.hidden);
        assertSame(canvas, Display.getDisplay(CMIDlet.instance).getCurrent());
    }

    @Test
    public void blankMidletUrlKeepsTheDefaultUrl() throws Exception {
        // The midlet-url line has an empty value, which must leave the default URL.
        start("midlet-url: ", "midlet-star: 3");
        awaitExitConfirm();
        key(-7);
        keyToEnd(-6);
        assertTrue(awaitPlatformRequest().endsWith(DEFAULT_URL));
    }

    @Test
    public void nonNumericMidletStarStartsWithTheLogoAlone() throws Exception {
        ScreenRenderer canvas = start("midlet-star: abc");
        CMIDlet.instance.destroyApp(true);
        // A non-numeric midlet-star reports nothing and leaves starCount at 0, so only the logo is
        // drawn.
        assertEquals(messages.toString(), 0, messages.size());
        assertEquals(0, MoreGameScreen.starCount);
        Recorder g = paint(canvas);
        assertEquals(1, g.count(MoreGameScreen.gameLogoImage));
        assertEquals(0, g.count(MoreGameScreen.starImage));
    }
}
