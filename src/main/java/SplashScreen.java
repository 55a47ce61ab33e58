import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends Canvas implements Runnable {

    // -screen geometry-
    private int width;
    private int height;

    // -display / midlet-
    private MIDlet      midlet;
    private Displayable nextDisplayable;

    // ---------------------------------------------------------------------------
    // Screen state
    //   -1  = uninitialised
    //    0  = logo
    //    1  = logo with the sound prompt
    //    2  = intro animation
    // ---------------------------------------------------------------------------
    private static int screenState = -1;

    // -sound choice and run phases-
    private static boolean soundOn          = false;
    private static boolean running          = true;
    private static boolean firstRun         = true;
    private static boolean waitingForInput  = false;

    // -resource folder for the prompt, sound and intro animation assets-
    private String resourcePath = "/logo";

    private static byte screenCount = 5;

    private static boolean logoVisible = true;

    // -logo images-
    private Image logoImage       = null;   // /logocm.png
    private Image soundPromptImage = null; // {resourcePath}/soundAsk.png

    // -touch regions for the sound prompt-
    // Each entry: {x, y, width, height}
    // [0] = YES button region, [1] = NO button region
    private static final int[][] buttonRects = {
        {  0, 295, 48, 25 },
        { 192, 295, 48, 25 }
    };

    // -key codes for YES / NO-
    private int yesKey;   // left soft key
    private int noKey;    // right soft key

    // -animation thread-
    private volatile Thread animThread;

    // -timing for frame-rate cap-
    private long lastFrameTime = 0L;
    private static int frameDelay = 40;

    // -intro animation state-
    private Image lightImage       = null;  // logo51.png
    private Image darkImage        = null;  // logo52.png
    private Image backgroundImage  = null;  // {resourcePath}/bg.png
    private Image[] spriteImages   = null;  // {resourcePath}/logo<N>.png  N=0..5
    private static int frameIndex  = 0;    // current row of animTable
    private Player player          = null;

    // -x positions of the three sprites on narrow / wide screens-
    private int[] xPositions    = { 35, 88, 140 };
    private int[] xPositionsAlt = { 65, 118, 170 };

    // -y offsets used in animTable; animValues also select the overlay images-
    private int[] offsets    = { 16, 14, 5, 1, -3, -2, 2 };
    private int[] animValues = { 18, 15, -2, 0 };

    // -animation frame table-
    // Column layout:  [imageA, yA, imageB, yB, imageC, yC, delayMs]
    // An image index of -1 skips the sprite; 5 draws an overlay chosen by its y value.
    private int[][] animTable = {
        /*00*/ { 2, offsets[6], 0, offsets[6],   1, offsets[6],   500 },
        /*01*/ { 2, offsets[2], 0, offsets[2],   1, offsets[2],    40 },
        /*02*/ { 2, offsets[1], 0, offsets[1],   1, offsets[1],    40 },
        /*03*/ { 2, offsets[0], 0, offsets[0],   1, offsets[0],    40, 2 },
        /*04*/ {-1, animValues[0], -1, animValues[0], -1, animValues[0], 40 },
        /*05*/ {-1, animValues[0], 5, animValues[0], -1, animValues[0],   40 },
        /*06*/ {-1, animValues[0], 5, animValues[1], -1, animValues[0],   40 },
        /*07*/ {-1, animValues[0], 5, animValues[2], -1, animValues[0],   40 },
        /*08*/ {-1, animValues[0], 5, animValues[3], -1, animValues[0],   40 },
        /*09*/ {-1, animValues[0], 5, animValues[0], -1, animValues[0],   40 },
        /*10*/ {-1, animValues[0], 5, animValues[1],  5, animValues[0],   40, 1 },
        /*11*/ {-1, animValues[0], 5, animValues[2],  5, animValues[1],   40 },
        /*12*/ { 5, animValues[0], 5, animValues[3],  5, animValues[2],   40 },
        /*13*/ { 5, animValues[1], 5, animValues[0],  5, animValues[3],   40 },
        /*14*/ { 5, animValues[2], 5, animValues[1],  5, animValues[0],   40 },
        /*15*/ { 5, animValues[3], 5, animValues[2],  5, animValues[1],   40 },
        /*16*/ { 5, animValues[0], 5, animValues[3],  5, animValues[2],   40 },
        /*17*/ { 5, animValues[1], 5, animValues[0],  5, animValues[3],   40 },
        /*18*/ { 5, animValues[2], 2, offsets[0],     5, animValues[0],   40 },
        /*19*/ { 5, animValues[3], 2, offsets[1],     5, animValues[1],   40 },
        /*20*/ { 5, animValues[0], 2, offsets[2],     5, animValues[2],   40 },
        /*21*/ { 5, animValues[1], 2, offsets[3],     5, animValues[3],   40 },
        /*22*/ { 5, animValues[2], 2, offsets[4],     5, animValues[0],   40 },
        /*23*/ { 5, animValues[3], 2, offsets[5],     5, animValues[1],   40 },
        /*24*/ { 3, offsets[0],    2, offsets[6],     5, animValues[2],   40 },
        /*25*/ { 3, offsets[1],    2, offsets[6],     5, animValues[3],   40 },
        /*26*/ { 3, offsets[2],    2, offsets[6],     5, animValues[0],   40 },
        /*27*/ { 3, offsets[3],    2, offsets[6],     5, animValues[1],   40 },
        /*28*/ { 3, offsets[4],    2, offsets[6],     5, animValues[2],   40 },
        /*29*/ { 3, offsets[5],    2, offsets[6],     5, animValues[3],   40 },
        /*30*/ { 4, offsets[0],    2, offsets[6],     3, offsets[6],      40 },
        /*31*/ { 4, offsets[1],    2, offsets[6],     3, offsets[6],      40 },
        /*32*/ { 4, offsets[2],    2, offsets[6],     3, offsets[6],      40 },
        /*33*/ { 4, offsets[6],    2, offsets[6],     3, offsets[6],    1000 },
    };

    public SplashScreen(MIDlet midlet, Displayable nextDisplayable, int unusedA, int unusedB) {
        int[] unusedOffsets = {16, 12, 2, -8, -12};
        setFullScreenMode(true);
        this.midlet = midlet;
        this.nextDisplayable = nextDisplayable;
        this.width  = 240;
        this.height = 320;

        // -key codes-
        int noKey  = -7;   // right soft key
        int yesKey = -6;   // left soft key

        this.yesKey = yesKey;
        this.noKey  = noKey;

        // -load sound -
        try {
            this.player = Manager.createPlayer(
                getClass().getResourceAsStream(this.resourcePath + "/sound1.mid"),
                "audio/midi"
            );
            this.player.realize();
            this.player.setLoopCount(1);
        } catch (Exception e) {
            // sound loading is non-fatal
        }

        // -show this canvas-
        Display.getDisplay(this.midlet).setCurrent(this);

        // -start animation thread-
        this.animThread = new Thread(this);
        this.animThread.start();

        // -set initial screen state-
        setScreen(0);
    }

    // Only changes the state when the new value differs from the current one.
    private static void setScreen(int screen) {
        if (screenState != screen) {
            screenState = screen;
        }
    }

    // Tests the touch position against each button rect and fires the matching key.
    @Override
    protected final void pointerPressed(int x, int y) {
        int hit = -1;
        for (int i = 0; i < buttonRects.length; i++) {
            int rx = buttonRects[i][0];
            int ry = buttonRects[i][1];
            int rw = buttonRects[i][2];
            int rh = buttonRects[i][3];
            boolean inside = (x > rx) && (x < rx + rw)
                          && (y > ry) && (y < ry + rh);
            if (inside) {
                hit = i;
                break;
            }
        }
        switch (hit) {
            case 0: keyPressed(this.yesKey); break;
            case 1: keyPressed(this.noKey);  break;
        }
    }

    public final void keyPressed(int keyCode) {
        if (waitingForInput) {
            if (keyCode == this.yesKey) {
                soundOn         = true;
                running         = true;
                waitingForInput = false;
                CGame.music = true;
            } else if (keyCode == this.noKey) {
                soundOn         = false;
                running         = true;
                waitingForInput = false;
                CGame.music = false;
            }
            if (keyCode == this.yesKey || keyCode == this.noKey) {
                setScreen(2);
                logoImage       = null;
                soundPromptImage = null;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // intentionally empty
    }

    @Override
    public final void paint(Graphics g) {

        // -opaque black fill-
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        switch (screenState) {

            // States 0 and 1 share the logo drawing.
            case 0:
            case 1: {
                // Draw the main logo (logocm.png) horizontally centred at top
                if (loadLogo()) {
                    int lx = (this.width / 2) - (logoImage.getWidth() / 2);
                    g.drawImage(logoImage, lx, 0, 0); // Graphics.TOP|Graphics.LEFT = 0
                } else {
                    setScreen(1);
                }

                if (!logoVisible) {
                    setScreen(2);
                    logoImage = null;
                    return;
                } else {
                    if (screenState == 1) {
                        // -draw sound prompt on top of the logo-
                        if (loadPromptImage()) {
                            // sound prompt image (soundAsk.png) — anchored at bottom-left
                            g.drawImage(soundPromptImage, 0, this.height,
                                        Graphics.BOTTOM | Graphics.LEFT); // 36
                        } else {
                            // text fallback: "Enable music?" with yes / no labels
                            g.setColor(255, 255, 255);
                            g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50",
                                         this.width / 2, this.height - 25,
                                         Graphics.BOTTOM | Graphics.HCENTER); // 33
                            g.drawString("\u662f", 1, this.height - 1,
                                         Graphics.BOTTOM | Graphics.LEFT); // 36
                            g.drawString("\u5426", this.width - 1, this.height - 1,
                                         Graphics.BOTTOM | Graphics.RIGHT); // 40
                        }
                    }
                    // state 0: nothing extra to draw (logo already drawn above)
                }
                break;
            }

            case 2: {
                // -load intro resources, then draw the current animation frame-
                if (!loadGameImages()) {
                    running = false;
                    break;
                }

                if (running) {
                    g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.drawImage(backgroundImage, 30, 55, 0); // Graphics.TOP|Graphics.LEFT

                    // -three sprites per frame-
                    for (int row = 0; row < 3; row++) {
                        // Skip slots where the animTable entry is -1 (empty slot)
                        if (animTable[frameIndex][row << 1] == -1) continue;

                        // -select x for this slot-
                        int x;

                        if (this.width < 240) {
                            x = xPositions[row];
                        } else {
                            x = xPositionsAlt[row];
                        }

                        // images 3 and 4 always use the first / last column
                        if (animTable[frameIndex][row << 1] == 3) {
                            x = (this.width < 240) ? xPositions[0] : xPositionsAlt[0];
                        } else if (animTable[frameIndex][row << 1] == 4) {
                            x = (this.width < 240) ? xPositions[2] : xPositionsAlt[2];
                        }

                        // image index 5: the y value selects which overlay to draw
                        if (animTable[frameIndex][row << 1] == 5) {
                            int[] xOff = {0, -1, -1};
                            int selector = animTable[frameIndex][(row << 1) + 1];
                            if (selector == animValues[0]) {
                                g.drawImage(lightImage, x + xOff[row], 128,
                                            Graphics.TOP | Graphics.HCENTER); // 17
                            } else if (selector == animValues[1]) {
                                g.drawImage(spriteImages[animTable[frameIndex][row << 1]],
                                            x, 150, Graphics.HCENTER | Graphics.VCENTER); // 3
                            } else if (selector == animValues[2]) {
                                g.drawImage(darkImage, x + xOff[row], 127,
                                            Graphics.TOP | Graphics.HCENTER); // 17
                            }
                        } else {
                            // -normal sprite frame with its y offset-
                            g.drawImage(spriteImages[animTable[frameIndex][row << 1]],
                                        x,
                                        animTable[frameIndex][(row << 1) + 1] + 100 + 50,
                                        Graphics.HCENTER | Graphics.VCENTER); // 3
                        }
                    }
                }
                break;
            }

        }

    }

    private synchronized void stopThread() {
        if (animThread != null) {
            animThread = null;
        }
    }

    // Drives the logo delay, the wait for the sound choice and the intro animation.
    @Override
    public final void run() {
        try {
            // -phase 1: 2-second logo display (first run only)-
            if (firstRun) {
                repaint();
                serviceRepaints();     // force immediate paint call
                Thread.sleep(2000L);
                setScreen(1);
                firstRun        = false;
                waitingForInput = true;
            }

            // -phase 2: wait for YES / NO key press-
            while (waitingForInput) {
                repaint();
                serviceRepaints();
                Thread.sleep(200L);
            }

            // -phase 3: intro animation-
            while (running) {

                // -start/stop sound on the first frame-
                if (frameIndex == 0) {
                    try {
                        if (soundOn) {
                            if (this.player != null) {
                                this.player.start();
                            }
                        } else {
                            this.player.close();
                            this.player = null;
                        }
                    } catch (Exception e) {
                        // sound errors are non-fatal
                    }
                }

                // draw current animation frame
                repaint();
                serviceRepaints();

                // frame hold duration
                Thread.sleep(animTable[frameIndex][6]);
                frameIndex++;

                // -frame-rate cap: pad to at least frameDelay ms between frames-
                if (lastFrameTime != 0L) {
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                }
                lastFrameTime = System.currentTimeMillis();

                // -end of animation-
                if (frameIndex >= animTable.length) {
                    running = false;
                }
            }

        } catch (Exception e) {
            return;
        } finally {
            stopThread();
            // switch to the game's main canvas
            Display.getDisplay(midlet).setCurrent(nextDisplayable);
            WuLin.s_cGame.start();
            releaseGameImages();
            releaseResources();
        }
    }

    /**
     * Load logocm.png.  Call before using logoImage.
     */
    private boolean loadLogo() {
        try {
            if (logoImage == null) {
                logoImage = Image.createImage("/logocm.png");
            }
            return true;
        } catch (IOException ex) {
            logoImage = null;
            System.out.println(new StringBuffer().append("asd").append(ex).toString());
            return false;
        }
    }

    /**
     * Load soundAsk.png.  Call before using soundPromptImage.
     */
    private boolean loadPromptImage() {
        try {
            if (soundPromptImage == null) {
                soundPromptImage = Image.createImage(
                        new StringBuffer().append(this.resourcePath).append("/soundAsk.png").toString());
            }
            return true;
        } catch (IOException ex) {
            soundPromptImage = null;
            return false;
        }
    }

    /**
     * Load all images needed by the intro animation.
     */
    private boolean loadGameImages() {
        try {
            // background
            if (backgroundImage == null) {
                backgroundImage = Image.createImage(resourcePath + "/bg.png");
            }

            // sprite animation frames 0–5
            if (spriteImages == null) {
                spriteImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    spriteImages[i] = Image.createImage(
                            resourcePath + "/logo" + i + ".png"
                    );
                }
            }

            if (lightImage == null) {
                lightImage = Image.createImage(resourcePath + "/logo51.png");
            }

            if (darkImage == null) {
                darkImage = Image.createImage(resourcePath + "/logo52.png");
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Drops the prompt and intro images and the player. */
    private void releaseGameImages() {
        soundPromptImage = null;
        backgroundImage  = null;
        lightImage       = null;
        darkImage        = null;
        if (this.player != null) {
            this.player.close();
        }
        this.player      = null;
    }

    /** Drops every reference held by the splash screen. */
    private void releaseResources() {
        midlet           = null;
        nextDisplayable  = null;
        soundPromptImage = null;
        resourcePath     = null;
        logoImage        = null;
        backgroundImage  = null;
        if (spriteImages != null) {
            for (byte i = 0; i < spriteImages.length; i++){ spriteImages[i] = null;}
        }
        lightImage       = null;
        darkImage        = null;
        this.player      = null;
    }
}
