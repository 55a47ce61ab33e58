import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener
{
	
	public static Graphics s_g;
	public static CPlayer s_player;
	public static Image img_wupinkuaijie = null;
	public static int[ ][ ] jinengkuaijie_Loc = null;//技能快捷加载
	public static CAnimation gamemenuui = null;
	public static CAnimation gamemenuzhizhen = null;
	public static CAnimation worldMap = null;
	public static boolean isWorldMap = false;

	public static final Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int SF_HEIGHT = sf.getHeight( );
	public static int curMapId;
	
    public static int paintGameMenuIndex = 0;

	static int dialog_hit_type = 0;// 弹窗类型
	static int dialog_hit_index = 0;// 弹窗进度
	static int dialog_hit_number = 1;
	public static int _dx, _dy;
	public static int[ ] sprite = new int[ 4 ];
	public static String _str = null;
	public static int _length = 0;
	public static int _ImageIndex = 0;
	public static int _ImageIndexTemp = 0;
	static String[ ] _sdSM = null;
	public static int drawStrY = 0;
	public static int drawStrTime = 0;
	public static int _uiId = 0;
	public static int _uiMoney = 0;
	public static int _uiMaxNumber = 0;
	public static int focus = 0;
	static final int SDIDZB[ ] = { 2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18 };// 显示的商店ID
	static final int SDIDCL[ ] = { 20, 21, 22, 25, 26, 27, 28, 29, 30, 31, 32,
	        33 };// 显示的商店ID

	public static int setForTermI = 0;
	public static int setCursorIndex = 0;
	public static int _worldMapX, _worldMapY, _worldMapW, _worldMapH;
	public static int worldDx, worldDy;


	public static void drawHeroMap( )
	{
		worldMap.setFrame( 0, true );
		s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
		s_g.setColor( 0xff0000 );
		// First pass only fills the current map's cell in red, then stops. The map is drawn over
		// it afterwards.
		for ( setForTermI = 0; setForTermI < worldMapName.length; setForTermI++ )
		{
			worldMap.getFrameSprite( sprite, setForTermI );
			_worldMapX = _dx + 15 + worldDx + sprite[ 0 ]
			        + ( ( sprite[ 2 ] - sf.stringWidth( worldMapName[ setForTermI ] ) ) >> 1 );
			_worldMapY = _dy + 35 + worldDy + sprite[ 1 ]
			        + ( ( sprite[ 3 ] - SF_HEIGHT ) >> 1 );
			if ( setForTermI == curMapId )
			{
				s_g.fillRect( _dx + 15 + worldDx + sprite[ 0 ] + 1, _dy + 35
				        + worldDy + sprite[ 1 ] + 1, sprite[ 2 ] - 2,
				        sprite[ 3 ] - 2 );
				break;
			}
		}
		// isWorldMap is true only while the map itself is drawn.
		isWorldMap = true;
		worldMap.draw( _dx + 15 + worldDx, _dy + 35 + worldDy );
		s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
		s_g.setColor( 0x000000 );
		for ( setForTermI = 0; setForTermI < worldMapName.length; setForTermI++ )
		{
			worldMap.getFrameSprite( sprite, setForTermI );
			_worldMapX = _dx + 15 + worldDx + sprite[ 0 ]
			        + ( ( sprite[ 2 ] - sf.stringWidth( worldMapName[ setForTermI ] ) ) >> 1 );
			_worldMapY = _dy + 35 + worldDy + sprite[ 1 ]
			        + ( ( sprite[ 3 ] - SF_HEIGHT ) >> 1 );
			drawRimString( worldMapName[ setForTermI ], _worldMapX,
			        _worldMapY, 0xffffff, 0x664632 );
			if ( setForTermI == curMapId )
			{
				// Frame 1 marks the current map near its cell's bottom edge. Frame 0 and the clip
				// are set again for the names after it.
				worldMap.setFrame( 1, true );
				worldMap.draw( _dx + 15 + worldDx + sprite[ 0 ]
				        + ( sprite[ 2 ] >> 1 ), _dy + 35 + worldDy
				        + sprite[ 1 ] + sprite[ 3 ] - 18 );
				worldMap.setFrame( 0, true );
				s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
			}
		}
		isWorldMap = false;
			if ( haveKeyHold( 1 ) )
			{
				worldDx += 12;
				// worldDx stays in [-(_worldMapW - 140), 0]. A 300-wide map scrolls from 0 to
				// -160. worldDy uses 110 the same way.
				if ( worldDx > 0 )
					worldDx = 0;
			} else if ( haveKeyHold( 2 ) )
			{
				worldDx -= 12;
				if ( worldDx < -( _worldMapW - 140 ) )
					worldDx = -( _worldMapW - 140 );
			} else if ( haveKeyHold( 4 ) )
			{
				worldDy += 12;
				if ( worldDy > 0 )
					worldDy = 0;
			} else if ( haveKeyHold( 8 ) )
			{
				worldDy -= 12;
				if ( worldDy < -( _worldMapH - 110 ) )
					worldDy = -( _worldMapH - 110 );
			} else if ( haveKeyPressed( 8192 ) )
			{
				setGameState( 11 );
			}
		
	}

	public static void drawHeroShop( )
	{
		gamemenuui.getFrameSprite( sprite, 32 );
		_str = String.valueOf( s_player.s_hero.m_money );
		_length = sprite[ 2 ] + 5;
		drawMenuNumber( _str, _dx + sprite[ 0 ] + _length,
		                _dy + sprite[ 1 ] + 3, 1, 3 );

		for ( setForTermI = 0; setForTermI < 12; setForTermI++ )
		{
			gamemenuui.getFrameSprite( sprite, 16 + setForTermI );
			if ( paintGameMenuIndex == 19 )
			{
				_ImageIndexTemp = CArm.getArmImageId( SDIDZB[ setForTermI ] );
			} else if ( paintGameMenuIndex == 20 )
			{
				_ImageIndexTemp = CArm.getArmImageId( SDIDCL[ setForTermI ] );
			}
			// jinengkuaijie_Loc[0] holds four ints per icon (x, y, w, h) in the img_wupinkuaijie
			// strip, so icon 3 uses entries 12 to 15. Clipping to w by h and shifting the draw by
			// minus x, y shows only that icon; anchor 20 is TOP|LEFT.
			s_g.setClip(
			        _dx + sprite[ 0 ] + 2,
			        _dy + sprite[ 1 ] + 2,
			        jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 2 ],
			        jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 3 ] );
			s_g.drawImage( img_wupinkuaijie, _dx + sprite[ 0 ] + 2
			        - jinengkuaijie_Loc[ 0 ][ _ImageIndexTemp << 2 ], _dy
			        + sprite[ 1 ] + 2
			        - jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 1 ],
			        20 );
		}
		if ( ( focus & 0x01 ) != 0 )
		{
			gamemenuui.getFrameSprite( sprite, 16 + setCursorIndex );
			gamemenuzhizhen.setFrame( 3, false );
			gamemenuzhizhen.draw( _dx + sprite[ 0 ] - 2, _dy + sprite[ 1 ] - 2 );
			gamemenuui.getFrameSprite( sprite, 34 );
			s_g.setClip( _dx + sprite[ 0 ], _dy + sprite[ 1 ], sprite[ 2 ],
			             sprite[ 3 ] );
			if ( paintGameMenuIndex == 19 )
			{
				if ( _sdSM == null )
					_sdSM = getStrings(
					        CArm.getArmStr( SDIDZB[ setCursorIndex ] ),
					        sprite[ 2 ] - 30 );
			} else if ( paintGameMenuIndex == 20 )
			{
				if ( _sdSM == null )
					_sdSM = getStrings(
					        CArm.getArmStr( SDIDCL[ setCursorIndex ] ),
					        sprite[ 2 ] - 30 );
			}
			drawGunDongShuoMingY( _sdSM );
			if ( ( focus & 0x02 ) != 0 )
			{
				// The buy request bit is cleared at once, so one press makes one purchase attempt.
				focus &= ~0x02;
				if ( paintGameMenuIndex == 19 )
				{
					if ( !CArm.getArmIsGrid( ) )
					{
						setRectHit( "背包已满 无法购买", 1 );
						// Each failed check returns before drawRectHit and the key handling, so
						// that frame reads no input.
						return;
					}
					_uiId = SDIDZB[ setCursorIndex ];
					dialog_hit_number = 1;
					dialog_hit_type = 26;
				} else if ( paintGameMenuIndex == 20 )
				{
					_uiId = SDIDCL[ setCursorIndex ];
					dialog_hit_number = 1;
					// A result other than -1 caps the count by getGoodsMaiMax. Otherwise a free
					// bag slot is needed and the count is capped at 99.
					if ( CArm.setArmGoodsNumber( _uiId ) != -1 )
					{
						_uiMaxNumber = CArm.getGoodsMaiMax( _uiId );
						if ( _uiMaxNumber <= 0 )
						{
							setRectHit( "道具已满 无法购买", 1 );
							return;
						}
					} else
					{
						if ( !CArm.getArmIsGrid( ) )
						{
							setRectHit( "背包已满 无法购买", 1 );
							return;
						}
						_uiMaxNumber = 99;
					}
					dialog_hit_type = 25;
				}
				_uiMoney = CArm.getArmMoney( _uiId );
				if ( !CArm.getArmIsMoney( _uiMoney ) )
				{
					setRectHit( "金钱不足 无法购买", 1 );
					return;
				}
				_ImageIndex = CArm.getArmImageId( _uiId );
				// The dialog starts from step 0 before state 8 takes over.
				dialog_hit_index = 0;
				setGameState( 8 );
			}
		}
		drawRectHit( );
		if ( focus == 0 )
		{
			if ( haveKeyPressed( 1 ) )
			{
				// Pages 19 (SDIDZB) and 20 (SDIDCL) wrap into each other.
				paintGameMenuIndex--;
				if ( paintGameMenuIndex < 19 )
					paintGameMenuIndex = 20;
			} else if ( haveKeyPressed( 2 ) )
			{
				paintGameMenuIndex++;
				if ( paintGameMenuIndex > 20 )
					paintGameMenuIndex = 19;
			} else if ( haveKeyPressed( 4352 ) )
			{
				focus |= 0x01;
			} else if ( haveKeyPressed( 8192 ) )
			{
				setGameState( 11 );
			}
		} else if ( ( focus & 0x01 ) != 0 )
		{
			if ( haveKeyPressed( 1 ) )
			{
				// Left and right clamp to 0..11 instead of wrapping.
				setCursorIndex--;
				if ( setCursorIndex < 0 )
					setCursorIndex = 0;
			} else if ( haveKeyPressed( 2 ) )
			{
				setCursorIndex++;
				if ( setCursorIndex > 11 )
					setCursorIndex = 11;
			} else if ( haveKeyPressed( 4 ) )
			{
				// The 12 slots are two rows of 6, so up and down wrap across rows. From slot 2, up
				// gives -4 + 12 = 8; from slot 9, down gives 15 - 12 = 3.
				setCursorIndex -= 6;
				if ( setCursorIndex < 0 )
					setCursorIndex += 12;
			} else if ( haveKeyPressed( 8 ) )
			{
				setCursorIndex += 6;
				if ( setCursorIndex > 11 )
					setCursorIndex -= 12;
			} else if ( haveKeyPressed( 8192 ) )
			{
				setCursorIndex = 0;
				focus &= ~0x01;
			} else if ( haveKeyPressed( 4352 ) )
			{
				focus |= 0x02;
			}
			if ( haveKeyPressed( 8207 ) )// 停止卷动计时
			{
				// The wrapped description is cached in _sdSM. Nulling it makes the next frame
				// rewrap the text for the newly selected slot.
				_sdSM = null;
				drawStrY = 0;
				drawStrTime = 0;
			}
		}
	}
}
