/*
 * Runs a splash sequence and an exit or "more games" prompt on a fixed 320x240 screen, keeping all
 * state in static fields. loadImages reads the star and link properties, loads the sprites and
 * sets the logo state. paintState then shows the game logo with a star rating until frameCount
 * reaches 20, switches to the animation state and steps through the frames table row by row. After
 * the last row it frees the sprites and sets ScreenRenderer state 2. paintScreen separately draws
 * either the promotional page or a yes/no exit prompt, and reload starts the sequence again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MoreGameScreen {
    /**
     * Loaded on first use by paintScreen and dropped by releaseImage, so the next paintScreen call
     * loads it again.
     */
    public static Image moreGameImage = null;

    /**
     * Reads the same two properties as loadImages, but stores the star value in starCount, which
     * paintStars uses to decide how many stars are lit.
     */
    public MoreGameScreen() {
		moreGameUrl = CMIDlet.instance.getAppProperty("midlet-url");
		if( moreGameUrl==null || moreGameUrl.trim().length()==0 ){
			moreGameUrl = "http://moregames.example/gamecms/go/jpgd";
		}
		// A missing property makes Integer.parseInt throw NumberFormatException, which is
		// swallowed; starCount then stays 0 and paintStars shows only the centred logo.
		try{
			starCount=Integer.parseInt(CMIDlet.instance.getAppProperty("midlet-star"));
		}catch(Exception e){
			
		}
        System.out.println("m_iStar:" + starCount);
        loadImages();
    }
    
    /**
     * When set, paintScreen still loads its image but draws nothing.
     */
    public static boolean hidden = false;
    /**
     * Chooses in paintScreen between the promotional page (true) and the exit prompt (false).
     */
    public static boolean moreGameMode = false;
    public static short margin =5;
    private static final short MAIN_FRAME_BLOCK_X = 160;
    private static final byte MAIN_FRAME_BLOCK_Y = 120; 
    /**
     * paintScreen halves this, so the middle promotional line sits at y 107 and the other two sit
     * 29 px above and below it.
     */
    public static int textBaseY = 214;
    public static final int STATE_INIT = 0x00;
    public static final int STATE_LOGO = 0x01;
    public static final int STATE_ANIMATION = 0x03;
    /**
     * Both tick() and the animation branch of paintState increment this; paintLogo resets it to 0
     * when it leaves the logo state.
     */
    public static int frameCount = 0;
    public static int pageIndex = 0;

    private static int starSpacing;
    /**
     * Number of lit stars out of five; 0 hides the stars altogether.
     */
    public static int starCount = 0;
    public static String moreGameUrl = "http://moregames.example/gamecms/go/jpgd";
    /**
     * Holds STATE_INIT, STATE_LOGO, STATE_ANIMATION or 2, which paintState treats as finished;
     * only the logo and animation states draw anything beyond the black fill.
     */
    public static byte state;
    private static final byte LOGO_MAX_COUNT = 6;
    public static Image[] logoImages;
    public static Image starImage;
    public static int starTotal = 3;
    public static Image gameLogoImage;
    public static Image background, logo51Image, logo52Image;
    static {
        state = STATE_INIT;
    }

    public static int frameDelay = 30;
    /**
     * Centre x of the three animation columns; loadImages overwrites them with 67, 160 and 253
     * once every image has loaded.
     */
    public static int[] columnX = {
    		35, 88, 140
    };
    /**
     * Vertical offsets that paintFrame adds to MAIN_FRAME_BLOCK_Y for ordinary logos, so 16 draws
     * 16 px below the frame centre and -3 draws 3 px above it.
     */
    public static int[] offsets = {
        16,
        14,
        5,
        1, -3, -2,
        2
    };
    /**
     * Evaluates to 18, 15, -2 and 0. For logo index 5, these values in frames select an image
     * rather than an offset.
     */
    public static int[] iconTypes = {offsets[0] + 2, offsets[1] + 1, -2, 0};
    // Each row: logo index (-1 = empty) and vertical offset for each of the three columns, then extra values
    public static int[][] frames = {
    	{2, offsets[6], 0, offsets[6], 1, offsets[6], 300},
        {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
        {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
        {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
        {-1, iconTypes[0], -1, iconTypes[0], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[0], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[1], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[2], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[3], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[0], -1, iconTypes[0], frameDelay},
        {-1, iconTypes[0], 5, iconTypes[1], 5, iconTypes[0], frameDelay, 1}, 
        {-1, iconTypes[0], 5, iconTypes[2], 5, iconTypes[1], frameDelay},
        {5, iconTypes[0], 5, iconTypes[3], 5, iconTypes[2], frameDelay},
        {5, iconTypes[1], 5, iconTypes[0], 5, iconTypes[3], frameDelay},
        {5, iconTypes[2], 5, iconTypes[1], 5, iconTypes[0], frameDelay},
        {5, iconTypes[3], 5, iconTypes[2], 5, iconTypes[1], frameDelay},
        {5, iconTypes[0], 5, iconTypes[3], 5, iconTypes[2], frameDelay},
        {5, iconTypes[1], 5, iconTypes[0], 5, iconTypes[3], frameDelay},
        {5, iconTypes[2], 2, offsets[0], 5, iconTypes[0], frameDelay},
        {5, iconTypes[3], 2, offsets[1], 5, iconTypes[1], frameDelay},
        {5, iconTypes[0], 2, offsets[2], 5, iconTypes[2], frameDelay},
        {5, iconTypes[1], 2, offsets[3], 5, iconTypes[3], frameDelay},
        {5, iconTypes[2], 2, offsets[4], 5, iconTypes[0], frameDelay},
        {5, iconTypes[3], 2, offsets[5], 5, iconTypes[1], frameDelay},
        {3, offsets[0], 2, offsets[6], 5, iconTypes[2], frameDelay},
        {3, offsets[1], 2, offsets[6], 5, iconTypes[3], frameDelay},
        {3, offsets[2], 2, offsets[6], 5, iconTypes[0], frameDelay},
        {3, offsets[3], 2, offsets[6], 5, iconTypes[1], frameDelay},
        {3, offsets[4], 2, offsets[6], 5, iconTypes[2], frameDelay},
        {3, offsets[5], 2, offsets[6], 5, iconTypes[3], frameDelay},
        {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[6], 2, offsets[6], 3, offsets[6], 800}
    };

    public static final void paintScreen(Graphics graphics) {
		try{
			// An IOException leaves moreGameImage null, and the next call tries the load again.
			if(moreGameImage==null) moreGameImage=Image.createImage("/bin/sp/moreGame.png");
		}catch(IOException e){
			
		}
    	if(hidden) return;
    	
	    graphics.setClip(0, 0, 320, 240);
	    ScreenRenderer.fillScreen(graphics, 0);
	    
	    // Promotional page: the image is centred, three outlined lines sit at y 78, 107 and 136,
	    // confirm is at the bottom left and exit at the bottom right.
	    if(moreGameMode){
	    	graphics.drawImage(moreGameImage,  320/2, 240/2, Graphics.HCENTER|Graphics.VCENTER);
	    	
	    	
	    	graphics.setColor(0xffffff);
	    	drawOutlinedText(graphics, " 更多精彩游戏", 320/2, textBaseY/2-20-9, Graphics.HCENTER|Graphics.TOP, 0xff0000, 0xffffff);
	    	drawOutlinedText(graphics, "尽在游戏频道", 320/2, textBaseY/2, Graphics.HCENTER|Graphics.TOP, 0xff0000, 0xffffff);
	    	drawOutlinedText(graphics, " wap.portal.example", 320/2, textBaseY/2+20+9, Graphics.HCENTER|Graphics.TOP, 0xff0000, 0xffffff);

		    drawShadowedText(graphics, "确认", margin, 240-margin, 0, 0xff0000, Graphics.BOTTOM|Graphics.LEFT);
		    drawShadowedText(graphics, "退出", 320-margin, 240-margin, 0, 0x00ff00, Graphics.BOTTOM|Graphics.RIGHT);
	    	return ;
	    }
	    // Exit prompt: yes is on the right and no on the left, the reverse of the confirm/exit
	    // placement above.
	    ScreenRenderer.fillScreen(graphics, 0);
    	drawShadowedText(graphics, "确认退出", 320/2, 240/2, 0, 0xFFFFFF, Graphics.BOTTOM|Graphics.HCENTER);

	    drawShadowedText(graphics, "是", 320-margin, 240-margin, 0, 0xff0000, Graphics.BOTTOM|Graphics.RIGHT);
	    drawShadowedText(graphics, "否", margin, 240-margin, 0, 0x00ff00, Graphics.BOTTOM|Graphics.LEFT);
    }
    
	
    public static final void releaseImage(){
    	moreGameImage=null;
    }

	public static final void drawOutlinedText(Graphics g, String str, int x, int y,  
			int anchor, int inside, int outside) {
    	// Read as x,y pairs: one pixel right, left, down and up.
    	final int[] outlineOffsets =  new int[] {1, 0, -1, 0,  0, 1, 0, -1 };
    	// x == -1 centers the text horizontally
    	if(x==-1) x=(320-Fonts.font.stringWidth(str))/2;
    	// A negative outside colour skips the outline and draws only the inner text.
    	if (outside >= 0) {
    		
			g.setColor(outside);
	    	// The body advances i a second time through ++i, so each pass uses one pair and four
	    	// outline copies are drawn.
	    	for (int i = 0; i < outlineOffsets.length; i++) 
	        	g.drawString(str,  x + outlineOffsets[i], y + outlineOffsets[++i], anchor);
	    }
	    g.setColor(inside);
	    g.drawString(str, x, y, anchor);
	}
    
    public static final void paintState(Graphics graphics)
    {
        ScreenRenderer.fillScreen(graphics, 0);
        switch(state)
        {
        case STATE_ANIMATION:
            paintFrame(graphics);
            // The && short-circuits, so pageIndex only advances once frameCount exceeds 16 and row
            // 0 stays up until then. After that each paint moves one row, and stepping past the
            // last row frees the images and sets ScreenRenderer state 2.
            if(frameCount++ > 0x10 && ++pageIndex >= frames.length)
            {
                unloadImages();
                ScreenRenderer.setState((byte) 2);
            }
            break;

        case STATE_LOGO:
            paintLogo(graphics);
            break;

        case 2:
        	break;
        }
    }

    public static final void paintLogo(Graphics graphics)
    {
        // The logo is centred within the top 120 px.
        graphics.drawImage(gameLogoImage, (320 - gameLogoImage.getWidth()) >> 1,(120 - gameLogoImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
        paintStars(graphics, starTotal);
        // In this state only tick() raises frameCount, so the logo stays for 20 ticks; resetting
        // it gives the animation branch a count starting at 0.
        if(frameCount >= 0x14)
        {
            frameCount = 0;
            state = STATE_ANIMATION;
        }
    }

    public static final void paintFrame(final Graphics g) {
    	// Horizontal nudge applied only to logo51 and logo52: one pixel left in columns 1 and 2.
    	final int[] xOffsets = {  0, -1, -1};
    	
        g.drawImage(background, MAIN_FRAME_BLOCK_X, MAIN_FRAME_BLOCK_Y, 
                Graphics.HCENTER | Graphics.VCENTER);

        int x;
    	for (int i = 0; i < 3; i++) {
            // Logo index -1 leaves that column empty.
            if (frames[pageIndex][i * 2] == -1) continue;
    		x = columnX[i];

			// Indices 3 and 4 are pinned to the left and right columns whichever slot of the row
			// they sit in.
			if (frames[pageIndex][i * 2] == 3) {
				x = columnX[0];
			} else if (frames[pageIndex][i * 2] == 4) {
				x = columnX[2];
			}
    		
    		// logo index 5 switches between the logo51, logo5 and logo52 images
    		if (frames[pageIndex][i * 2] == 5) {
    			// For logo 5 the second value picks the image: 18 draws logo51, 15 draws
    			// logoImages[5], -2 draws logo52 and 0 draws nothing. All are drawn at the frame
    			// centre y, with no offset.
    			if (frames[pageIndex][i * 2 + 1] == iconTypes[0]) {
		            g.drawImage(logo51Image, x + xOffsets[i], 
		        			MAIN_FRAME_BLOCK_Y, Graphics.HCENTER | Graphics.VCENTER);
    			} else if (frames[pageIndex][i * 2 + 1] == iconTypes[1]) {
		            g.drawImage(logoImages[frames[pageIndex][i * 2]], x, 
		        			MAIN_FRAME_BLOCK_Y, Graphics.HCENTER | Graphics.VCENTER);
    			} else if (frames[pageIndex][i * 2 + 1] == iconTypes[2]) {
		            g.drawImage(logo52Image, x + xOffsets[i], 
		        			MAIN_FRAME_BLOCK_Y, Graphics.HCENTER | Graphics.VCENTER);
    			}
    		} else {
        		// For example, {2, 5, ...} puts logoImages[2] at the column x and y 125.
        		g.drawImage(logoImages[frames[pageIndex][i * 2]], x, 
            			MAIN_FRAME_BLOCK_Y + frames[pageIndex][i * 2 + 1], 
    	                Graphics.HCENTER | Graphics.VCENTER);
    		}
    	}
    }
    
    public static final void paintStars(Graphics g, int count) {
		// Width of one frame of the two-frame star image.
		final int w = (starImage.getWidth() >> 1);
    	// Centres logo 2 plus five star frames: with a 100 px logo and 16 px frames, startX =
    	// (320-100-80)/2 = 70, the first star is at 70+2+100 = 172 and each next star is 18 px
    	// further.
    	final int startX = (320 - logoImages[2].getWidth() - w * 5)/2;
		final int startY = MAIN_FRAME_BLOCK_Y + (logoImages[2].getHeight() >> 1);
		if(starCount==0){
			g.drawImage(logoImages[2], 320/2, startY, Graphics.HCENTER|Graphics.VCENTER);
		}else{
			g.drawImage(logoImages[2], startX, startY, Graphics.VCENTER|Graphics.LEFT);
			// Stars below starCount show frame 0 and the rest show frame 1, so starCount 3 lights
			// stars 0-2.
			for (int i = 0; i < 5; i++) 
				drawStar(startX + starSpacing + logoImages[2].getWidth() + 
						i * (starSpacing + w), startY-2-5, (i >= starCount)?w:0, 0, g);
		}
    }
    
	// The star image holds two frames side by side; frameX selects which one is shown
	private static void drawStar(int x, int y, int frameX, int frameY, Graphics g) {
		// Clipping to one frame width hides the other half, and shifting the image left by frameX
		// brings the second frame into view.
		g.setClip(x, y, starImage.getWidth() >> 1, starImage.getHeight());
		g.drawImage(starImage, x - frameX, y - frameY, Graphics.TOP | Graphics.LEFT);
		// Resets to the full screen rather than to the previous clip.
		g.setClip(0, 0, 320, 240);
	}
	
    public static final void loadImages(){
    	String property=null;
		if ((property= CMIDlet.instance.getAppProperty("midlet-url")) != null && property.trim().length()!=0) {
			moreGameUrl = property;
		}
		if ((property= CMIDlet.instance.getAppProperty("midlet-star")) != null) {
			try{
				starTotal = Integer.parseInt(property);
			}catch(Exception e){
			}
		}
        // Set before the loads, so the state is LOGO even if a load throws.
        state = STATE_LOGO;
		try{
	        starImage = ImageLoader.load("sp/star", false);
	        gameLogoImage = ImageLoader.load("sp/gameLogo", false);
	        background = ImageLoader.load("sp/bg", false);
	        logo51Image = ImageLoader.load("sp/logo51", false);
	        logo52Image = ImageLoader.load("sp/logo52", false);
	        // sp/logo0 to sp/logo5 fill indices 0-5, which the frames rows refer to.
	        logoImages = new Image[LOGO_MAX_COUNT];
	        for(int i = 0; i < logoImages.length; i++)
	        {
	            logoImages[i] = ImageLoader.load("sp/logo" + i, false);
	        }
        // These lines sit inside the try, so this layout applies only when every image loaded;
        // otherwise the defaults stay.
        columnX[1] = 320*2/4; 
        columnX[0] = 67;
        columnX[2] = 253;
        starSpacing = 2;
        }catch(Exception e){
        	
        }
    }

    public static final void unloadImages(){
        gameLogoImage = null;
        starImage = null;
        background = null;
        logo51Image = null;
        logo52Image = null;
        for(int i = 0; i < logoImages.length; i++){
            logoImages[i] = null;
        }
        // paintFrame and paintStars need loadImages again after this; reload does that.
        logoImages = null;
        // Resetting pageIndex makes a restart begin at row 0; frameCount is not reset here.
        pageIndex = 0;
        try {
			// Blocks the calling thread for 600 ms; when reached through paintState, that thread
			// is the one painting.
			Thread.sleep(600);
		} catch (InterruptedException e) {			
		}
    }

    public static final void tick(){
        frameCount++;
    }

    public static final void paintWithOverlay(Graphics graphics)
    {
        // paintState fills black over this, and the overlay is drawn last, on top.
        ScreenRenderer.fillScreen(graphics, 0xffffff);
        paintState(graphics);
        ScreenRenderer.paintOverlay(graphics);
    }
	public static final void reload() {
		loadImages();
		// loadImages has already set state back to STATE_LOGO before ScreenRenderer restarts.
		ScreenRenderer.restart();
	}
    
	/**
	 * Parameter order differs from drawOutlinedText: outline colour, then fill colour, then
	 * anchor.
	 */
	public static final void drawShadowedText(Graphics g, String str, int x, int y, 
			int outside, int inside, int anchor) {
		int color = g.getColor();
		g.setColor(outside);
	    g.drawString(str,  x - 1, y, anchor);
	    g.drawString(str,  x + 1, y, anchor);
	    g.drawString(str,  x, y - 1, anchor);
	    g.drawString(str,  x, y + 1, anchor);
	    g.setColor(inside);
	    g.drawString(str, x, y, anchor);
	    // Restores the caller's colour, which drawOutlinedText does not do.
	    g.setColor(color);
	}

}
