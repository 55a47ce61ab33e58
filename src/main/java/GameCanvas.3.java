/*
 * Provides the screen-drawing helpers for a 320x240 game canvas: getting the game ready to load,
 * drawing digits and number text from glyph sheets, formatting a timer, and running a centered
 * menu panel whose stat page shows and edits the player's values. All state sits in static fields
 * that every method shares. The scratch fields (drawX, drawY, glyphIndex, loopIndex, textLeft) are
 * overwritten by each text routine, so callers must not count on their values between calls.
 * drawScreen lays the panel out from the active menu's frame, fills its cells, then reads keys and
 * either changes stats or hands off to another menu routine chosen by the sequence index.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static Graphics graphics;
	public static SceneManager sceneManager;
	public static Image bufferImage = null;
	private static Image fightImage = null;
	public static int[][] frameMetrics = null;
	private static Image digitImage = null;
	private static int[][] digitMetrics = null;
	private static Image[] numberImages = null;
	private static int[][][] animFrames = null;
	private static Sprite cachedSprite = null;
	public static int[] numFightIds = null;
	public static int[][][] frameData = null;
	public static Image skillMaskImage = null;
	public static int[][] skillMaskData = null;
	private static Sprite loadingSprite = null;
	private static Image loadingImage = null;
	public static Sprite activeMenu = null;
	private static Sprite cursor = null;
	public static Sprite popupSprite = null;
	public static boolean enabled = false;
	public static int gameMode = 1;
	public static int defaultWidth = 104;

	/**
	 * Computed once when the class loads, from the small plain system font.
	 */
	public static final int fontHeight=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

	/**
	 * Snapshot of the three stats and free points taken before allocation starts. The stat page
	 * never lowers a stat below its snapshot value, and cancel restores all four.
	 */
	private static int savedFirst = 0;
	private static int savedSecond = 0;
	private static int savedThird = 0;
	private static int savedBonus = 0;
	private static boolean dialogDone = false; 
	public static int loadedSlot = -1;
	public static int tick;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static boolean repaintNeeded = true;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int baseHealth = 0;
	public static int attack = 0;
	public static int baseDefense = 0;
	public static int baseSpeed = 0;
	public static int baseMagic = 0;
	public static int baseLuck = 0;
	public static int[] slotIds = new int[6];
	public static int[] slotCounts = new int[6];
	public static int pointerX = 0;
	public static int pointerY = 0;
	public static int pointerDownX = 0;
	public static int pointerDownY = 0;
	public static int pointerState = 0;
	public static boolean pointerPressed;
	
	/**
	 * Set to 23 and 0 just before the stat page switches to scene 8 to confirm allocated points.
	 */
	private static int pendingAction=0;
	private static int actionParam=0;
	
	/**
	 * Bit flags for drawNumber. When both are set, the plain-number bit wins and the timer bit is
	 * ignored.
	 */
	private static int STR_FLAG_NUMBER				=1;
	private static int STR_FLAG_TIMER					=1<<1;

	/**
	 * Milliseconds per hour, minute and second, in the order the timer prints its fields.
	 */
	private static int [] TIME_UNITS = {1000*60*60,60*1000,1000};
	
	private static int timeIndex=0 ;
	private static int clockHour ;
	private static String clockText;

	private static int originX;
	private static int originY;
	public static int panelWidth;
	public static int panelHeight;
	public static int[] panelBounds = null;
	public static boolean needsReset = false;
	public static int[] cellBounds = null;
	private static String label=null;
	private static int labelWidth=0;
	
	// bit 0: allocated stat points wait for confirmation
	private static int actionFlags=0;

	private static int equippedTitle = 8;

	private static char curChar;
	private static int textLeft;
	private static int drawX;
	private static int drawY;
	private static int glyphIndex;
	private static int loopIndex;
	private static int loopEnd;
	private static int randomIndex;
	private static String [] tipLines = null;
	private static int cursorIndex = 0;

	/**
	 * Releases the cached sprite and clears the scene cache, then reloads var.s and recomputes
	 * stats. When no save slot was loaded (loadedSlot < 0), it also applies start.s on top. It
	 * then loads the loading animation and image, switches to scene 41, starts loading and picks a
	 * random tip.
	 */
	private static void prepareLoading() {
		if (cachedSprite != null) {
			cachedSprite.release();
			cachedSprite = null;
		}
		System.gc();
		SceneManager.clearCache();
		sceneManager.reset();
		SceneManager.loadFile(0, "var.s");
		applyLoadedData();
		updateStats();
		if (loadedSlot < 0) {
			SceneManager.loadFile(0, "start.s");
			applyLoadedData();
		}
		loadingSprite = new Sprite(loadAnimation("/ani/load.bin"));
		loadingImage = loadImage("/load.png");
		setScene(41);
		beginLoading();
		dialogDone = true;
		randomIndex = Math.abs(SceneManager.random.nextInt()) % tips.length;
		// Wraps the chosen tip to a 260-pixel width for display during loading.
		tipLines = wrapText(tips[randomIndex], 260);
	}

	// Glyph metrics hold four values per glyph: x, y, width, height in the source image.
	private static void drawDigits(String s) {
		// For each character, ':' uses glyph 10 with 3 pixels before it and 2 after; a digit uses
		// its own index with 1 pixel before it. drawX is left past the last glyph, so the repeated
		// calls from drawNumber line up one after another.
		for (int i = 0, count = 0; i < (textLeft = s.length()); i++) {				
			if ((curChar = s.charAt(i)) == ':') {
				glyphIndex=10;
				drawX += 3;
			}
			else {
				glyphIndex=curChar-(int)'0';
				drawX += 1;
			}
			// Clipping to the glyph's width and height, then shifting the whole sheet by the
			// glyph's source x and y, copies just that glyph to (drawX, drawY).
			graphics.setClip(drawX, drawY, digitMetrics[0][(glyphIndex << 2) + 2], digitMetrics[0][(glyphIndex << 2) + 3]);
			graphics.drawImage(digitImage, drawX - digitMetrics[0][(glyphIndex << 2)], drawY - digitMetrics[0][(glyphIndex << 2) + 1], Graphics.TOP | Graphics.LEFT);
			drawX += digitMetrics[0][(glyphIndex << 2) + 2];
			if (glyphIndex == 10) {
				drawX += 2;
			}
		}
	}

	/**
	 * Draws n at (posX, posY) as plain digits or as an H:M:S timer, depending on drawFlag. Trace
	 * of the timer for n = 3723000: 3723000 / 3600000 = 1 gives "01:", remainder 123000; 123000 /
	 * 60000 = 2 gives "02:", remainder 3000; 3000 / 1000 = 3 gives "03". The result is "01:02:03".
	 * A field that comes out zero prints "00:", or "00" for seconds.
	 */
	private static void drawNumber(final int drawFlag, int posX, int posY, int n) {
		drawX = posX;
		drawY = posY;
		String s = String.valueOf(n);
		textLeft = s.length();
		if (!((drawFlag & STR_FLAG_NUMBER) != 0)) {
			if(((drawFlag & STR_FLAG_TIMER) != 0)) {
				if (textLeft > 0) {
					// Taking the value modulo 216000000 ms (60 hours) keeps the hour field below
					// 60.
					timeIndex = Integer.valueOf(s).intValue()%216000000;
					for (int counter = 0; counter < 3; counter++) {
						if ((clockHour = timeIndex / TIME_UNITS[counter]) > 0) {
							if (clockHour >= 10) {
								clockText=(String.valueOf(clockHour));
							}
							else {
								clockText = ("0" + String.valueOf(clockHour));
							}
							if (counter < 2) {
								clockText=(clockText + ":");
							} 
							drawDigits(clockText);
							timeIndex %= TIME_UNITS[counter];
						} 
						else {
							if (counter == 2) {
								drawDigits("00");
							} else {
								drawDigits("00:");
							}
						}
					}
				}
			}
		} else {
			if (textLeft > 0) {
				drawDigits(s);
			}
		}
	}

	/**
	 * Redraws map, scene and HUD under the panel. These calls sit between restoreState and
	 * resetState.
	 */
	private static void resetScreen() {
		restoreState();
		SceneManager.drawMap();
		SceneManager.drawScene();
		SceneManager.drawHud();
		resetState();
	}
	
	private static void drawScreen() {
		if(activeMenu==null) return;
		
		// A one-shot request: the background is rebuilt on the next frame and the flag is then
		// cleared.
		if (needsReset) {
			resetScreen();
			needsReset = false;
		}
		
		// cursorY acts both as the menu sequence to show and as the page id tested below.
		activeMenu.setSequence(cursorY, false);
		panelBounds=activeMenu.getFrameBounds();
		panelWidth=panelBounds[2]-panelBounds[0];
		panelHeight=panelBounds[3]-panelBounds[1];
		// Centers the panel on 320x240. For example, a 200x160 panel gets origin (60, 40).
		originX=(320-panelWidth)>>1;
		originY=(240-panelHeight)>>1;
		activeMenu.drawAndAdvance(originX,originY);
		
		if(cursorY==8){
			cellBounds=activeMenu.getCellBounds(48);
			label=String.valueOf(SceneManager.player.firstStat);
			// Centers the label in its cell, using glyph 0's width for every character. A 40-pixel
			// cell with a two-character label of 6-pixel glyphs gives (40 - 12) >> 1 = 14.
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(49);
			label=String.valueOf(SceneManager.player.secondStat);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(50);
			label=String.valueOf(SceneManager.player.thirdStat);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(45);
			label=String.valueOf(attack);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(46);
			label=String.valueOf(baseDefense);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(47);
			label=String.valueOf(baseSpeed);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(51);
			label=String.valueOf(SceneManager.player.statPoints);
			labelWidth=(cellBounds[2]-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]+2, +1, 2);
			
			cellBounds=activeMenu.getCellBounds(36);
			label=SceneManager.player.hp+"/"+baseMagic;
			labelWidth=(cellBounds[2]-label.length()*animFrames[3][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]-8, +1, 3);
			graphics.setColor(0);
			// Blacks out the empty part of a 58-pixel bar from its right end. With hp 30 and
			// baseMagic 120, 58 * 90 / 120 = 43 pixels are filled, starting 16 pixels into the
			// cell.
			labelWidth=58*(baseMagic-SceneManager.player.hp)/baseMagic;
			graphics.fillRect(originX+cellBounds[0]+1+58-labelWidth, originY+cellBounds[1]+1, labelWidth, 5);
			
			cellBounds=activeMenu.getCellBounds(37);
			label=SceneManager.player.mp+"/"+baseLuck;
			labelWidth=(cellBounds[2]-label.length()*animFrames[3][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+labelWidth,originY+cellBounds[1]-8, +1, 3);
			graphics.setColor(0);
			labelWidth= 58*(baseLuck-SceneManager.player.mp)/baseLuck;
			graphics.fillRect(originX+cellBounds[0]+1+58-labelWidth, originY+cellBounds[1]+1, labelWidth, 5);
			
			cellBounds=activeMenu.getCellBounds(20);
			label=String.valueOf(SceneManager.player.level);
			// The level is centered in a fixed 31-pixel area to the right of cell 20.
			labelWidth=(31-label.length()*animFrames[2][0][2])>>1;
			drawSpriteText(label, originX+cellBounds[0]+cellBounds[2]+labelWidth,originY+cellBounds[1]+4, +1, 2);

			cellBounds=activeMenu.getCellBounds(21);
			// Centers the frame equippedTitle from table 2 of fightImage in a 31-pixel area to the
			// right of cell 21.
			labelWidth=(31-frameMetrics[2][(equippedTitle<<2)+2])>>1;
			graphics.setClip(originX + cellBounds[0]+cellBounds[2]+labelWidth, originY + cellBounds[1]-6,
					frameMetrics[2][(equippedTitle<<2)+2], frameMetrics[2][(equippedTitle<<2)+3]);
			graphics.drawImage(fightImage, originX + cellBounds[0]+cellBounds[2]+labelWidth-frameMetrics[2][(equippedTitle<<2)], originY + cellBounds[1]-6-frameMetrics[2][(equippedTitle<<2)+1], Graphics.TOP | Graphics.LEFT);
			// Restores the full-screen clip so later drawing is not cut to the last glyph.
			graphics.setClip(0, 0, 320, 240);
			// Cells 59 to 61 hold the three stat rows, and the cursor marks the one at
			// cursorIndex.
			cellBounds=activeMenu.getCellBounds(59+cursorIndex);
			cursor.setSequence(1,false);
			cursor.drawAndAdvance(originX+cellBounds[0]-5, originY+cellBounds[1]);

			// Confirmation was requested by a key in an earlier frame and is acted on here once,
			// which moves to scene 8.
			if ((actionFlags & 1) != 0) {
				actionFlags &= (~1);
				actionParam = 0;
				pendingAction = 23;
				setScene(8);
			}

			drawMessageBox();
			
			// Keys 4 and 8 move cursorIndex through 0 to 2, wrapping at both ends.
			if(isKeyPressed (4)){
				cursorIndex--;
				if(cursorIndex<0)cursorIndex=2;
			}
			else if(isKeyPressed(8)){
				cursorIndex++;
				if(cursorIndex>2)cursorIndex=0;				
			}
			else if(isKeyPressed(1)){
				// Called with 0 only while the stat is above its snapshot, so a stat cannot drop
				// below where it started.
				if(cursorIndex==0 && SceneManager.player.firstStat> savedFirst){ 
					adjustFirstStat(0);
				}else if(cursorIndex==1 && SceneManager.player.secondStat> savedSecond){
					adjustSecondStat(0);
				}else if(cursorIndex==2 && SceneManager.player.thirdStat> savedThird){
					adjustThirdStat(0);
				}
			}else if(isKeyPressed(2)){
				// Called with 1 only while free points remain.
				if(SceneManager.player.statPoints>0){
					if(cursorIndex==0){				
						adjustFirstStat(1);
					}else if(cursorIndex==1){
						adjustSecondStat(1);
					}else if(cursorIndex==2){
						adjustThirdStat(1);
					}
				}			
			}else if (isKeyPressed(8192)){
				// Cancel puts back the snapshot and recomputes attack, defense and speed, then
				// leaves for scene 11. The method returns at once so nothing more is drawn for
				// this page.
				SceneManager.player.firstStat=savedFirst;
				SceneManager.player.secondStat=savedSecond;
				SceneManager.player.thirdStat=savedThird;
				SceneManager.player.statPoints= savedBonus;				
				updateAttack();
				updateDefense();
				updateSpeed();
				setScene(11);				
				return;
			}else if(isKeyPressed(4352)){
				// Confirmation is requested only when the free points differ from the snapshot,
				// meaning something was spent.
				if(SceneManager.player.statPoints != savedBonus ){
					actionFlags|=1;			
				}
 			}
		}
	
		else if(cursorY==9 || cursorY==31||cursorY==29||cursorY==28){
			// Every other page id is handed to its own update routine. Ids that match no branch
			// only draw the panel.
			updateNameMenu();
		}else if(cursorY==10||cursorY==30){
			updateKeypadMenu();
		}else if(cursorY==11||cursorY==24){
			updateSexMenu();
		}else if(cursorY==12){
			updateCharSelectMenu();
		}else if((cursorY>12 && cursorY<18) || (cursorY>20 && cursorY<24) ){
			updateGeneralMenu();			
		}else if(cursorY==18){
			updateConfigMenu();
		}else if(cursorY==19||cursorY==20){
			updateSoundMenu();
		}
	}

	/**
	 * Drawing the text four times, offset by one pixel in each direction in the outline color, and
	 * then once in the main color gives a one-pixel outline.
	 */
	private static void drawOutlinedString(String text, int x, int y, int color, int outlineColor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(color);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * With column +1, draws left to right starting at textX. With column -1, it walks from the
	 * last character and moves drawX left before each glyph, so textX becomes the right edge.
	 * column must be +1 or -1. The glyph map is '/' to 10, '%' to 11, '+' or '-' to 12, and digits
	 * to their own value. font selects both the sheet in numberImages and its metrics in
	 * animFrames.
	 */
	static void drawSpriteText(String string, int textX, int textY, int column,int font) {
		textLeft = string.length();
		drawX = textX;
		drawY = textY;
		if (column == +1) {
			loopIndex = 0;
			loopEnd = textLeft;
		}
		else if (column == -1) {
			loopIndex = textLeft - 1;
			loopEnd = -1;
		}
		while (loopIndex != loopEnd) {
			if ((curChar = string.charAt(loopIndex)) == '/') {
				glyphIndex=10;
			}
		else if (curChar == '%') {
			glyphIndex=11;
		}
		else if (curChar == '+' || curChar == '-') {
			glyphIndex=12;
		} 
			else {
				glyphIndex=curChar-(int)'0';
			}
			if (column == -1) {
				drawX += column * (int) animFrames[font][0][(glyphIndex << 2) + 2];
			}
			graphics.setClip(drawX, drawY,animFrames[font][0][(glyphIndex << 2) + 2],
					animFrames[font][0][(glyphIndex << 2) + 3]);
			graphics.drawImage(numberImages[font], drawX-animFrames[font][0][(glyphIndex<<2)], drawY-animFrames[font][0][(glyphIndex<<2)+1], Graphics.TOP | Graphics.LEFT);
			if (column == +1) {
				drawX += column * (int) animFrames[font][0][(glyphIndex << 2) + 2];
			}
			loopIndex += column;
		}
		// Resets the clip left by the last glyph.
		graphics.setClip(0, 0, 320, 240);
	}
	
	/**
	 * Releases each image id listed in numFightIds through SceneManager and drops the frame data
	 * and skill mask references. numFightIds itself is kept.
	 */
	public static void releaseResources() {
		if (numFightIds != null) {
			for (int j, i = 0, len = numFightIds.length; i < len; i++) {
				j = numFightIds[i];
				SceneManager.releaseImage(j);
			}
		}
		frameData = null;
		skillMaskImage = null;
		skillMaskData = null;
	}
	
}
