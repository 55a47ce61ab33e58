import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class CGame extends Canvas implements Runnable , PlayerListener {

	public static int UNIT_TIMER = 60;		
	public static Graphics s_g;

	
	public static CAnimation[] face_ani = null;
    public static int face_index = 1;

    static final int SPLASHR = 16;
    static final int SPLASHHALFR = 8;

    public static String[] TXT_LOADHIT = {
        "关闭音乐可提高速度","相应装备可提升主角战斗力"
    };
    
	public static String  curScene;
	public static String  curMap;
	public static boolean isPlayBg = false;
	public static int[] timeTotal = new int[3];
	public static boolean[] isHaveRecord = new boolean[3];
	public static String[] recordMap = new String[3];
	public static String[] _recordScene = new String[3];
	public static String[] _recordMap = new String[3];


    static int id = 0;

   
    public static int _width;

    
    public static int[] sprite = new int[4];
	static char ch;
	
	static int len;
	static int loadingIndex;
	static String s_loading = null;
	static String[] s_loadHit = null;	
	
	public static boolean isKeyLock = false;
	static boolean isOldKeyLock = false;
	static int oldScriptGameState = 0;
	
	public static int s_fastCurrentKey = 0;	
	static boolean isScriptKeyStart = false;
	static int _s_pressedKey = 0;

	final static String[] scriptKeyName ={"ok","5","up","down","left","right","2","8","4","6","0","1","3","7","9","*","#","leftpad","rightpad"};
	final static int[] scriptKeyValue ={256,256,4,8,1,2,4,8,1,2,
		16,128,2048,512,1024,32,64,4096,8192
	};
	static int scriptKey = 0;
	
	static void loadFinish()
    {
		isKeyLock = false;
		setGameState( 38 );
	}
	
	//自动存档
	static boolean isWinTimer = false;
	static String WinTimeCommand = null;
    static int winTimeC = 0;
    static int winTimeT = 0;
    static boolean isSave = true;
    /**
     * 1000 / 60 = 16 calls of runWinTimer per decrement of winTimeT.
     */
    final static int winTimeInterval = 1000 / UNIT_TIMER ;
    
    static void runWinTimer()
    {
    	if(isWinTimer)
        {
    		winTimeC++;
            if(winTimeC >= winTimeInterval)
            {
                winTimeC = 0;
                winTimeT--;
            }
            // The command runs once winTimeT goes below zero, so a start value of 5 still shows 0
            // before it fires.
            if(winTimeT<0)
            {
                isWinTimer = false;
                isSave = true;
                CPlayer.loadCommandList(1,WinTimeCommand );
            }
        }
    }

    static void drawWinTimer()
    {
        if(isWinTimer && CPlayer.s_hero.m_anim.IsActionId(CActor.ROLE_DOWN,CActor.ROLE_WALK_RIGHT))
        {
        	// Positions carry 8 fractional bits, hence >> 8 before the camera is subtracted.
        	CPlayer.drawfightNumber(String.valueOf(winTimeT),(CPlayer.s_hero.m_posX >> 8) - CPlayer.s_camX - 10 ,(CPlayer.s_hero.m_posY >> 8) - CPlayer.s_camY - 50,2);
        }

    }
    
	static void gotoNextLevel(String nextScene,String nextMap)
    {

    	curScene = nextScene;
    	curMap = nextMap;
    	getSceneMapIndex();
    	setGameState(42);
    	
    	
    	stopSound();
    	isPlayBg = true;

        // Picks a random loading hint and wraps it at 210 pixels.
        loadingIndex = Math.abs(CPlayer.rand.nextInt()) % TXT_LOADHIT.length;
        s_loading = TXT_LOADHIT[loadingIndex];
        s_loadHit = getStrings(s_loading,210);
    }
	
	
	//自动按键
	static boolean isScriptAutoKey = false;
	final static int scriptKeyIntervals = 18;
    static int[] scriptKeyTime = null;
    static int[] scriptKeyPressed = null;
    static int scriptKeyRunIndex = 0;
    
   
    static int getParamKey(String param)
    {
    	int i = 0;
    	final int len = scriptKeyName.length;
    	for(i = 0;i<len;i++)
    	{
    		// Unknown names return 0, which adds no key. "ok" and "5" share 256, and each
    		// direction shares its bit with its digit key.
    		if(param.compareTo(scriptKeyName[i]) == 0)
    			return scriptKeyValue[i];
    	}
    	return 0;
    	
    }
    
    static void runScriptKey()
    {
    	if(isScriptAutoKey)
        {
            // A counter starting at 0 reaches scriptKeyIntervals on the 19th call, and only then
            // is its key injected.
            if(scriptKeyTime[scriptKeyRunIndex]++ >= scriptKeyIntervals)
            {
            	clearKey();
                s_fastCurrentKey |= scriptKeyPressed[scriptKeyRunIndex];
                
                scriptKeyRunIndex ++;
                // After the last key, the key lock and the game state saved when the script began
                // are restored.
                if(scriptKeyRunIndex >= scriptKeyPressed.length)
                {
                    isScriptAutoKey = false;
                    setScriptState(3);
                    s_fastCurrentKey = 0;
                    isKeyLock = isOldKeyLock;
                    setGameState(oldScriptGameState);
                }
            }

        }
    	
    }
    
    static void checkScriptKey()
    {
    	// The wait ends only when a key in the scriptKey mask is pressed while the hero is in one
    	// of the two given actions.
    	if(isScriptKeyStart && (_s_pressedKey & scriptKey) != 0)
		{
			if(CPlayer.s_hero.m_anim.IsActionId(CActor.ROLE_DOWN,CActor.ROLE_RIGHT))
			{
				setScriptState(3);
				isScriptKeyStart = false;
				isKeyLock = isOldKeyLock;
				
				_s_pressedKey = 0;
				setGameState(oldScriptGameState);
			}
		}
    	
    }

	//跳过开头的@c、@f、@m控制符，返回其后的位置
	public static int nextStrIndex(String s,int index)
	{
		// Skips every control code starting at index, then steps over one ordinary character and
		// returns the index after it. For "@c1AB" from 0 it skips to 3 and returns 4. A code is
		// recognised only with at least three characters left. -1 means index was already at the
		// end.
		_len = s.length();
	    if (index >= _len)
	    {
	        return -1;
	    }
	    int i = index;
	    while (i < _len)
	    {
	        if (i <= _len - 3)
	        {
	            if (s.charAt(i) == '@')
	            {
	                ch = s.charAt(i + 1);
	                if ((ch == 'c') || (ch == 'f')||(ch == 'm'))
	                {
	                    if(ch == 'm')
	                        i += 2;
	                    else
	                        i += 3;
	                    continue;
	                }
	            }
	        }
	        i++;
	        break;
	    }
	    if (i > _len)
	    {
	        return -1;
	    }
	    return i;
	}
	
	//按宽度w拆分文本行，@c为颜色，@m为头像
    public static String[] getStrings(String s,int w)
    {

    	
    	        // Splits by pixel width using s_g's font. Control codes stay in the returned lines
    	        // so drawString can act on them. @m widths come from face_ani[1], which must be
    	        // loaded. The begin, end, lineWidth and _len statics are shared with drawString,
    	        // so the two must not interleave.
    	        begin = 0;
    	        end = 0;
    	        lineWidth = 0;
    	        _len = s.length();
    	        Vector vS = new Vector(80);
    	        int i = 0;
    	        while(i<_len)
    	        {
    	            if(i<=(_len-3) && s.charAt(i) == '@' && ((ch = s.charAt(i+1)) == 'c'||ch == 'm'))
    	            {
    	                    if(ch == 'm')
    	                    {
    	                        ch = s.charAt(i+2);
    	                        id = ch - '0';
    	                        face_ani[1].setFrame(id, true);
    	                        face_ani[1].getFrameSprite(sprite, 0);
    	                        lineWidth += sprite[2];
    	                     }


    	                    i+=3;
    	                    if(lineWidth >= w)
    	                    {
    	                        end = i;
    	                        vS.addElement(new String(s.substring(begin, end)));
    	                        begin = i;
    	                        lineWidth = 0;
    	                    }
    	            }
    	            else {
    	                ch = s.charAt(i);

    	                _width =  s_g.getFont().charWidth(ch);
    	                lineWidth += _width;
    	                if(lineWidth>=w||ch == '\n'||(ch == '\\'&&i<(_len-1)&&s.charAt(i+1) == 'n'))
    	                {
    	                    // The character that reaches w is left out of this line and starts the
    	                    // next one, so lineWidth restarts at its width. A real newline, or the
    	                    // two characters backslash and n, is dropped instead.
    	                    end = i;
    	                    vS.addElement(new String(s.substring(begin, end)));
    	                    begin = i;
    	                    if(ch == '\n')
    	                    {
    	                        begin++;
    	                    }
    	                    if(ch == '\\'&&i<(_len-1)&&s.charAt(i+1) == 'n')
    	                    {
    	                        begin+=2;
    	                        i++;
    	                    }

    	                    if(lineWidth>=w)
    	                        lineWidth = _width;
    	                    else lineWidth = 0;
    	                }
    	                i++;
    	            }
    	        }

    	        if(begin<_len)
    	        vS.addElement(new String(s.substring(begin,_len)));
    	        // save this array in 'String'
    	        String[] strs = new String[vS.size()];
    	        for(i = 0; i< vS.size(); i++) {
    	            strs[i] = (String)vS.elementAt(i);
    	        }
    	        return strs;
    	    }

    
    
    static int lineWidth;    
    static int begin;
    static int end;
    static int _len;
    

    
	static int _lineWidth = 0;
	static int _tmpCx;
	static int _tmpCy;
	static int _tmpCw;
	static int _tmpCh;

	public static void drawString(String s,int x,int y) {

		        len = s.length();
		        end = 0;
		        begin = 0;
		        lineWidth = 0;
		        _lineWidth = 0;

		        int j = 0;
		        while(j<len)
		        {
		            // lineWidth is the x offset where the pending run begins, and _lineWidth is
		            // the width up to j. Text before a code is drawn before the code changes the
		            // colour or inserts a face.
		            if(j<=(len-3) && s.charAt(j) == '@' && ((ch = s.charAt(j+1)) == 'c'||ch == 'f'||ch == 'm'))
		            {
		                    end =j;

		                    if(j>0 && (end-begin) > 0)
		                    {
		                        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
		                        s_g.drawSubstring(s, begin,(end-begin),x + lineWidth,y,20);
		                        lineWidth = _lineWidth;
		                    }
		                    
		                    if(ch == 'm')
		                    {
		                        ch = s.charAt(j+2);
		                        id = ch - '0';
		                        // The clip is saved and restored around the face draw, so whatever
		                        // clip that draw leaves does not apply to later text.
		                        _tmpCx = s_g.getClipX();
		        				_tmpCy = s_g.getClipY();
		        				_tmpCw = s_g.getClipWidth();
		        				_tmpCh = s_g.getClipHeight();
		        				
		        				
		                        face_ani[face_index].setFrame(id, false);
		                        face_ani[face_index].draw(x + lineWidth, y);
		                        face_ani[face_index].getFrameCol(sprite);
		                        // Each @m in one call uses the next face_ani slot. face_index is
		                        // never reset here.
		                        face_index++;
		                       
		                        _lineWidth += sprite[2];
		                        lineWidth = _lineWidth;

		                        s_g.setClip(_tmpCx,_tmpCy,_tmpCw,_tmpCh);
		                    }

		                    else if(ch == 'c')
		                    {
		                        ch = s.charAt(j+2);

		                        // Only digits 0 to 3 change the colour, and the choice is mirrored
		                        // into CPlayer.curcolor.
		                        if(ch == '0') {
		                            s_g.setColor(0xf2ff1a);
		                            CPlayer.curcolor = 0xf2ff1a;
		                        }
		                        else if(ch == '1') {
		                            s_g.setColor(0x6aff1a);
		                            CPlayer.curcolor = 0x6aff1a;
		                        }
		                        else if(ch == '2') {
		                            s_g.setColor(0xff2858);
		                            CPlayer.curcolor = 0xff2858;
		                        }
		                        else if(ch == '3') {
		                            s_g.setColor(0xffffff);
		                            CPlayer.curcolor = 0xffffff;
		                        }

		                    }

		                    // @f codes are consumed here without drawing anything.
		                    j+=3;
		                    begin =j;
		                    continue;
		            }
		            _lineWidth += s_g.getFont().charWidth(s.charAt(j));
		            j++;
		        }

		        if(begin<len){
		            s_g.drawSubstring(s, begin,(len-begin),x + lineWidth, y,20);
		        }

		    }
	

	
    static public CAnimationData loadAnimationData(String anim_file)
    {
        try {
        	// Any failure returns null, so callers must check the result.
        	LZCompress dis = new LZCompress(anim_file);
        	
            CAnimationData ad = new CAnimationData();

            ad.load(dis);
            dis.close();
            dis = null;
            System.gc();
            
            return ad;
        } catch (Exception e) {
            System.out.println("load animation " + anim_file + " error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return null;
        }
    }
    
    static int splashDir = 0;
    static boolean splashStart = false;
    static boolean isDrawSplash = false;
    static int _splashr = 0;
    final static int _splashNx = 15;
    final static int _splashNy = 20;
    
    //dir 扩散 大于0  ，  消失  小于0
    public static void setSplash(int dir)
    {
    	setScriptState(4);
    	splashDir = dir;
    	
    	// A positive dir grows from empty. Any other value shrinks from full black.
    	if(splashDir >0)
    		_splashr = 0;
    	else 
    		_splashr = SPLASHHALFR;
    	
    	splashStart = true;
    	
    	isDrawSplash = true;
    }
    
    public static void paintSplash()
    {
    	if(isDrawSplash)
    	{
    		isKeyLock = true;
    		s_g.setClip(0,0,240,320);
        	int i = 0,j = 0;
        	s_g.setColor( 0 );
        	
    	    if( splashStart )
    	    {   	
    	    	// Growing runs the radius from 1 to 8 and then holds a black screen. Shrinking
    	    	// runs from 8 down to 0, then stops drawing and unlocks keys.
    	    	if(splashDir >0)
    	    	{
    	    		if( ++_splashr > SPLASHHALFR )
    	    		{
    	    			_splashr = SPLASHHALFR;
    	    			splashStart = false;
    	    			
    	    			setScriptState( 3 ); 
    	    		}
    	    	}
    	    	else
    	    	{
    	    		if( --_splashr < 0 )
    	    		{
    	    			_splashr = 0;
    	    			splashStart = false;
    	    			isDrawSplash = false;
    	    			isKeyLock = false;
    	    		}
    	    	}	    	    	
    	    }
    	    
    	    // The screen is a 15 by 20 grid of 16-pixel cells. Each cell gets a black square of
    	    // side 2*_splashr centred on it, so radius 8 covers the whole 240 by 320 area and is
    	    // drawn as one rectangle.
    	    if( _splashr == SPLASHHALFR )
                s_g.fillRect(0,0,240,320);
    	    else if(_splashr != 0)
    	    { 	    	
    	    	for( i = 0; i < _splashNy; i++ )
    	    	{
    	    		for( j = 0; j < _splashNx; j++ )
    	    		{
    	    			s_g.fillRect( SPLASHHALFR + j * (SPLASHR ) - _splashr,SPLASHHALFR + i * (SPLASHR ) - _splashr,(_splashr << 1),(_splashr << 1) );
    	    		}
    	    	}
    	    	
    	    	
    	    }
    	}
    	
    }
    
    /**********读取存档***********/
    
	static RecordStore rs = null;

	public static void openRecordStore(String recordName)
	{
		try
		{
			// Creates the store if it does not exist. On failure rs keeps its old value.
			rs = RecordStore.openRecordStore(recordName, true);
		} catch (Exception e)
		{
			System.out.println("Open RecordStore is failed..");
		}
	}

	public static void closeRecordStore()
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
				rs = null;
			}
		} catch (Exception ex)
		{
			System.out.println("Close RecordStore is failed..");
		}
	}
	
	public static void saveTimeRecord(boolean isSave,int rIndex)
	{
		openRecordStore("ARPG");
		saveTime(isSave,rIndex);
		closeRecordStore();
	}
	
	//isSave为true时写入第rIndex个存档，否则读取全部存档
	public static void saveTime(boolean isSave,int rIndex)
	{
		// bufIndex is a shared static cursor that writeInt and readInt also advance. rs must
		// already be open. Any failure, including a null rs, only prints a message.
		int i = 0;
		bufIndex = 0;
		byte[] _b = null;
		try
		{
			boolean _isHaveRecord = (rs.getNumRecords() > 0);
			if (isSave)
			{
				// When a record already exists, the whole 3000-byte buffer is read back first so
				// that the other two slots survive this write. Without one, only their flag bytes
				// are cleared.
				if (_isHaveRecord)
				{
					rs.getRecord(1, buf, 0);
				}
				else
				{	
					for (i = 0; i < 3; i++)
					{
						bufIndex = i * BUFFER_SIZE_ONE;
						
						buf[bufIndex] = 0;
					}
				}
				// Each of the three save slots owns BUFFER_SIZE_ONE bytes: a flag byte (1 = used),
				// a length byte and the UTF-8 scene name, a length byte and the UTF-8 map name,
				// then timeTotal as a 4-byte big-endian int. Slot 2 starts at byte 2000.
				bufIndex = rIndex*BUFFER_SIZE_ONE;
				
				buf[bufIndex++] = 1;
				
				_b = curScene.getBytes("UTF-8");
				
				buf[bufIndex++] = (byte) (_b.length & 0xFF);
				
				System.arraycopy(_b, 0, buf, bufIndex, _b.length);
				bufIndex+= _b.length;
				
				_b = curMap.getBytes("UTF-8");
				
				buf[bufIndex++] = (byte) (_b.length & 0xFF);
				
				System.arraycopy(_b, 0, buf, bufIndex, _b.length);
				bufIndex+=_b.length;
				
				writeInt(buf,timeTotal[rIndex]);
				
				if (_isHaveRecord)
				{
					rs.setRecord(1, buf, 0, buf.length);
				}
				else
				{
					rs.addRecord(buf, 0, buf.length);
				}

				
				recordMap[rIndex] = worldMapName[getSceneMapIndex()];
			}
			else
			{
				if (_isHaveRecord)
				{
					rs.getRecord(1, buf, 0);
					for (i = 0; i < 3; i++)
					{
						// This literal must stay equal to BUFFER_SIZE_ONE, which the write path
						// uses.
						bufIndex = 1000*i;
						if(buf[bufIndex++] == 1)
						{
							// The length byte is read as a signed byte. Scene and map names must
							// encode to at most 127 bytes, or this allocation throws and the whole
							// load ends in the catch.
							_b = new byte[buf[bufIndex++]];
							System.arraycopy(buf, bufIndex, _b, 0, _b.length);
							
							// curScene and curMap are set to this slot before the parameterless
							// getSceneMapIndex() call below, in the same order the save path uses.
							curScene = _recordScene[i] = new String(_b,0,_b.length,"UTF-8");
							bufIndex+= _b.length;
							
							_b = new byte[buf[bufIndex++]];
							System.arraycopy(buf, bufIndex, _b, 0, _b.length);
							
							curMap = _recordMap[i] = new String(_b,0,_b.length,"UTF-8");
							bufIndex+= _b.length;
							
							//自定义int
							timeTotal[i] = readInt(buf);
							
							isHaveRecord[i] = true;
							recordMap[i] = worldMapName[getSceneMapIndex()];
									
						}
						else
						{
							timeTotal[i] = 0;
							isHaveRecord[i] = false;
							recordMap[i] = "<记录空>";
				
						}						
						
					}
					// The loop leaves the last used slot in curScene and curMap. They are cleared
					// here and then set only from slot rIndex, so they stay null when that slot is
					// empty.
					curScene = null;
					curMap = null;
					
					if(isHaveRecord[rIndex])
					{
						curScene = _recordScene[rIndex];
    					curMap = _recordMap[rIndex];
    					getSceneMapIndex();
					}
						
				}
				else
				{
					for (i = 0; i < 3; i++)
					{
						timeTotal[i] = 0;
						isHaveRecord[i] = false;
						recordMap[i] = "<记录空>";
			
					}
				}
				
			}


		} catch (Exception e)
		{
			System.out.println("Read or write time record is error............................................................");
		}
	}
	
	static void writeShort(byte[] b,int data)
	{
		b[bufIndex++] = (byte) ( (data >> 8) & 0xFF ); 
		b[bufIndex++] = (byte) ( data & 0xFF ); 	
		
	}
	
	static void writeInt(byte[] b,int data)
	{
		b[bufIndex++] = (byte) ( (data >> 24) & 0xFF ); 
		b[bufIndex++] = (byte) ( (data >> 16) & 0xFF ); 
		b[bufIndex++] = (byte) ( (data >> 8) & 0xFF ); 
		b[bufIndex++] = (byte) ( data & 0xFF ); 	
			
	}
	
	static int readShort(byte[] b)
	{
		_v = ((b[bufIndex]&0xFF) << 8) | (b[bufIndex + 1] &0xFF);
		bufIndex += 2;
		return _v;
	}
	
	static int _v = -1;
	
	static int readInt(byte[] b)
	{
		_v = ((b[bufIndex]&0xFF) << 24) | ((b[bufIndex + 1] &0xFF) << 16) | 
		((b[bufIndex + 2] &0xFF) << 8) | (b[bufIndex + 3] &0xFF);
		bufIndex += 4;
		return _v;
	}
	
	public static final int BUFFER_SIZE_ONE = 1000;
	public static final int BUFFER_SIZE = 3000;
	public static byte[] buf = new byte[BUFFER_SIZE];
	static int bufIndex = 0;
	
}
