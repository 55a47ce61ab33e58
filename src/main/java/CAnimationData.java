/*
 * Reads a binary animation description from an LZCompress stream and draws its frames onto
 * CGame.s_g. load fills parallel tables: image names with cache ids from CPlayer, color shape
 * modules, per-image rectangle modules, per-frame part lists with optional collision and attack
 * boxes, and per-action frame sequences. CAnimation keeps the playback position and passes a frame
 * index to draw, getFrameSprite and the box lookups. draw and getFrameSprite work through static
 * scratch fields shared by every instance, so two threads calling them at once would overwrite
 * each other's values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CAnimationData
{
	public void load(LZCompress in) throws Exception
	{
		int i = 0, j = 0, k = 0;

		// Skips a 4-byte header; the next byte is the image count, and a count of zero or less
		// leaves all image tables null.
		in.skip(4);

		i = in.readByte();

		if (i > 0)
		{
			// img refers to CPlayer's image array, which draw indexes with the cache ids stored in
			// m_imageId.
			img = CPlayer.spriteImages;
			m_imageName = new String[i];
			m_imageId = new int[i];
			for (i = 0; i < m_imageName.length; i++)
			{
				m_imageName[i] = in.readUTF();
				m_imageId[i] = CPlayer.loadCacheImage("/" + m_imageName[i]);
			}
		}
		else
		{
			img = null;
			m_imageId = null;
			m_imageName = null;
		}

		count = in.readUnsignedShort();
		m_colorModules = new int[count * 3];
		m_colorValue = new int[count];
		for (i = 0; i < count; i++)
		{
			// Each color module is three shorts (shape bits, width, height) and a color int later
			// passed to setColor.
			m_colorModules[3 * i + 0] = (short)(in.readShort() & 0xffff);
			m_colorModules[3 * i + 1] = (short)(in.readShort() & 0xffff);
			m_colorModules[3 * i + 2] = (short)(in.readShort() & 0xffff);
			m_colorValue[i] = in.readInt();
		}

		//模块方框
		count = (in.readUnsignedShort());
		m_modules = new int[count][];
		for (i = 0; i < count; i++)
		{
			// Each image has its own group of rectangles, four shorts apiece: x, y, width, height
			// within that image.
			_count = (short)(in.readShort() & 0xffff);

			m_modules[i] = new int[_count * 4];
			for (j = 0; j < _count; j++)
			{
				m_modules[i][4 * j] = (short)(in.readShort() & 0xffff);
				m_modules[i][4 * j + 1] = (short)(in.readShort() & 0xffff);
				m_modules[i][4 * j + 2] = (short)(in.readShort() & 0xffff);
				m_modules[i][4 * j + 3] = (short)(in.readShort() & 0xffff);
			}
		}

		//sprites
		count = in.readUnsignedShort();
		m_colData = new int[count * 4];
		m_attData = new int[count * 4];
		m_sprites = new int[count][];
		m_spritesType = new byte[count][];
		m_spritesId = new int[count][];
		for (i = 0; i < count; i++)
		{
			// Bit 0x80 means a collision box follows the parts and 0x40 an attack box; a box that
			// is absent stays at zero.
			bytes = in.readByte();

			num = in.readShort();
			m_spritesType[i] = new byte[num];
			m_spritesId[i] = new int[num];
			m_sprites[i] = new int[num * 3];

			for (j = 0; j < num; j++)
			{
				// Part type 0 names a color module; a type n above 0 names a rectangle of image
				// n-1. The three shorts that follow are the flip flags and the x and y offsets.
				m_spritesType[i][j] = (byte)(in.readByte() & 0xff);
				m_spritesId[i][j] = (short)(in.readShort() & 0xffff);

				for (k = 0; k < 3; k++)
					m_sprites[i][j * 3 + k] = (short)(in.readShort() & 0xffff);
			}

			if ((bytes & 0x80) != 0)
				for (j = 0; j < 4; j++)
					m_colData[(i << 2) + j] = (short)(in.readShort() & 0xffff);

			if ((bytes & 0x40) != 0)
				for (j = 0; j < 4; j++)
					m_attData[(i << 2) + j] = (short)(in.readShort() & 0xffff);
		}

		//Frames
		count = in.readUnsignedShort();
		m_nFrame = new byte[count];
		m_frames = new int[count][];

		m_mechModelID = new byte[count];
		m_mechModel = new int[count * 4];
		for (i = 0; i < count; i++)
		{
			// Each action gives its page count as one byte, then duration pairs, then a model id
			// and four shorts.
			num = in.readByte();
			m_nFrame[i] = (byte) num;
			m_frames[i] = new int[num * 2];
			for (j = 0; j < num; j++)
			{
				m_frames[i][j << 1] = (short) in.readShort();
				m_frames[i][(j << 1) + 1] = (short) in.readShort();
			}
			m_mechModelID[i] = (byte) (in.readByte());
			for (j = 0; j < 4; j++)
				m_mechModel[i * 4 + j] = (short) (in.readShort());
		}
	}

	/**
	 * Hands every cached id back to CPlayer; loadImage must run before the next draw, since it
	 * stores the ids the cache returns anew.
	 */
	public void freeImage()
	{
		int i = 0;

		if (m_imageId == null)
			return;

		for (i = 0; i < m_imageId.length; i++)
			CPlayer.freeCacheImage(m_imageId[i]);
	}

	public void loadImage()
	{
		int i = 0;

		if (m_imageId == null)
			return;

		for (i = 0; i < m_imageName.length; i++)
			m_imageId[i] = CPlayer.loadCacheImage("/" + m_imageName[i]);
	}

	public int getFrame(int actionID, int frameID)
	{
		return (m_frames[actionID][frameID << 1] & 0xffff);
	}

	public void draw(int screenX, int screenY, int frameIndex)
	{
		// On the world map parts are clipped to the current clip; otherwise to a fixed 240 by 320
		// area.
		if (CGame.isWorldMap)
		{
			clpX = CGame.s_g.getClipX();
			clpY = CGame.s_g.getClipY();
			clpW = CGame.s_g.getClipWidth();
			clpH = CGame.s_g.getClipHeight();
		}
		else
		{
			clpX = 0;
			clpY = 0;
			clpW = 240;
			clpH = 320;
		}

		s = m_sprites[frameIndex];
		sType = m_spritesType[frameIndex];
		sId = m_spritesId[frameIndex];

		int i = 0, tempIndex = 0;

		for (i = 0; i < s.length; i += 3)
		{
			tempIndex = (i / 3);

			if (sType[tempIndex] == 0)
			{
				// Color parts ignore the flip short and use origin 0, so posX - modX below equals
				// posX.
				modID = (sId[tempIndex] & 0xffff) * 3;
				flag = 0;
				modX = 0;
				modY = 0;
				modW = m_colorModules[modID + 1];
				modH = m_colorModules[modID + 2];
			}
			else
			{
				modID = (sId[tempIndex] & 0xffff) << 2;
				flag = s[i] & 0xffff;
				modX = m_modules[sType[tempIndex] - 1][modID];
				modY = m_modules[sType[tempIndex] - 1][modID + 1];
				modW = m_modules[sType[tempIndex] - 1][modID + 2];
				modH = m_modules[sType[tempIndex] - 1][modID + 3];
			}
			
			posX = screenX;
			posY = screenY;

			posX += (s[i + 1]);
			posY += (s[i + 2]);

			// Bit 4 rotates the part a quarter turn, swapping width and height; flips shift the
			// position so the part still covers the same box. Example: flag 1, modW 16, offset 10
			// gives posX = screenX - 6.
			if ((flag & 4) != 0)
			{
				if ((flag & 1) == 0)
					posX -= modH;

				if ((flag & 2) != 0)
					posY -= modW;

				clipW = modH;
				clipH = modW;
			}
			else
			{
				if ((flag & 1) != 0)
					posX -= modW;

				if ((flag & 2) != 0)
					posY -= modH;

				clipW = modW;
				clipH = modH;
			}

			// Converts the flags to MIDP Sprite transform values for drawRegion, such as 1 to
			// TRANS_MIRROR (2) and 3 to TRANS_ROT180 (3); values above 7 draw unflipped.
			switch (flag)
			{
				case 1:
					flag = 2;
					break;
				case 2:
					flag = 1;
					break;
				case 3:
					flag = 3;
					break;
				case 4:
					flag = 5;
					break;
				case 5:
					flag = 4;
					break;
				case 6:
					flag = 7;
					break;
				case 7:
					flag = 6;
					break;
				default:
					flag = 0;
					break;
			}

			if (sType[tempIndex] > 0)
			{
				imgW = img[m_imageId[sType[tempIndex] - 1]].getWidth();
				imgH = img[m_imageId[sType[tempIndex] - 1]].getHeight();

				// Trims the rectangle to the image so drawRegion is never asked for pixels outside
				// it; a part left with no area is skipped.
				if (modX + modW > imgW)
					modW = imgW - modX;

				if (modY + modH > imgH)
					modH = imgH - modY;

				if (modW <= 0 || modH <= 0)
				{
					continue;
				}
			}

			// Draws only parts that overlap the clip area, with the clip narrowed to their
			// intersection.
			if (posY <= clpY + clpH && posY + clipH >= clpY && posX <= clpX + clpW && posX + clipW >= clpX)
			{
				_clpX0 = (posX < clpX ? clpX : posX);
				_clpY0 = (posY < clpY ? clpY : posY);
				_clpX1 = (posX + clipW < clpX + clpW ? posX + clipW : clpX + clpW);
				_clpY1 = (posY + clipH < clpY + clpH ? posY + clipH : clpY + clpH);

				CGame.s_g.setClip(_clpX0, _clpY0, _clpX1 - _clpX0, _clpY1 - _clpY0);

				if (sType[tempIndex] == 0)
				{
					CGame.s_g.setColor(m_colorValue[sId[tempIndex]]);

					// Only the first set shape bit is drawn, checked in the order of the SHAPE_
					// constants; a module with no bit set draws nothing.
					if ((m_colorModules[modID] & (1 << 0)) != 0)
						CGame.s_g.drawLine(posX - modX, posY - modY, posX - modX + m_colorModules[modID + 1] - 1, posY - modY + m_colorModules[modID + 2] - 1);
					else if ((m_colorModules[modID] & (1 << 1)) != 0)
						CGame.s_g.drawRect(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1);
					else if ((m_colorModules[modID] & (1 << 2)) != 0)
						CGame.s_g.drawArc(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1, 0, 360);
					else if ((m_colorModules[modID] & (1 << 3)) != 0)
						CGame.s_g.drawRoundRect(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1, 4, 4);
					else if ((m_colorModules[modID] & (1 << 4)) != 0)
						CGame.s_g.fillRect(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1);
					else if ((m_colorModules[modID] & (1 << 5)) != 0)
						CGame.s_g.fillArc(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1, 0, 360);
					else if ((m_colorModules[modID] & (1 << 6)) != 0)
						CGame.s_g.fillRoundRect(posX - modX, posY - modY, m_colorModules[modID + 1] - 1, m_colorModules[modID + 2] - 1, 4, 4);
				}
				else
				{
					// Unflipped parts draw the whole image shifted by the module origin and rely
					// on the clip to cut it.
					if (flag == 0)
						CGame.s_g.drawImage(img[m_imageId[sType[tempIndex] - 1]], posX - modX, posY - modY, Graphics.TOP | Graphics.LEFT);
					else
						CGame.s_g.drawRegion(img[m_imageId[sType[tempIndex] - 1]], modX, modY, modW, modH, flag, posX, posY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Restores the area clip for whatever is drawn next.
		CGame.s_g.setClip(clpX, clpY, clpW, clpH);
	}

	static int[] sprite = new int[4];
	static int[] s = null;
	static int[] sId = null;
	static byte[] sType = null;

	/**
	 * Computes, for part id of a frame, the same position and rotated size as draw, relative to
	 * origin 0,0 and without trimming to the image, and writes x, y, width and height into
	 * _sprite.
	 */
	void getFrameSprite(int[] _sprite, int frameIndex, int id)
	{
		s = m_sprites[frameIndex];
		sId = m_spritesId[frameIndex];
		sType = m_spritesType[frameIndex];

		if (sType[id] == 0)
		{
			modID = (sId[id] & 0xffff) * 3;
			flag = 0;
			modW = m_colorModules[modID + 1];
			modH = m_colorModules[modID + 2];
		}
		else
		{
			modID = (sId[id] & 0xffff) << 2;
			flag = s[id * 3] & 0xffff;
			modW = m_modules[sType[id] - 1][modID + 2];
			modH = m_modules[sType[id] - 1][modID + 3];
		}

		posX = (0);
		posY = (0);

		posX += (s[id * 3 + 1]);
		posY += (s[id * 3 + 2]);

		if ((flag & 4) != 0)
		{
			if ((flag & 1) == 0)
				posX -= modH;

			if ((flag & 2) != 0)
				posY -= modW;

			clipW = modH;
			clipH = modW;
		}
		else
		{
			if ((flag & 1) != 0)
				posX -= modW;

			if ((flag & 2) != 0)
				posY -= modH;

			clipW = modW;
			clipH = modH;
		}

		_sprite[0] = posX;
		_sprite[1] = posY;
		_sprite[2] = clipW;
		_sprite[3] = clipH;
	}

	/**
	 * Copies the four collision values of frame index into _frameCol.
	 */
	void getFrameCol(int[] _frameCol, int index)
	{
		_frameCol[0] = (m_colData[(index << 2) + 0]);
		_frameCol[1] = m_colData[(index << 2) + 1];
		_frameCol[2] = m_colData[(index << 2) + 2];
		_frameCol[3] = m_colData[(index << 2) + 3];
	}
	
	Image[]				img = null;
	String[]			m_imageName;
	int[]				m_imageId;
	int[]	m_colorModules;
	int[]				m_colorValue;
	int[][]				m_modules;
	int[]				m_colData;
	int[]				m_attData; 
	int[][]	m_sprites;
	byte[][]			m_spritesType;
	int[][]				m_spritesId;
	byte[]				m_nFrame;
	int[][]				m_frames;
	byte[]				m_mechModelID;
	int[]				m_mechModel;

	/**
	 * Static counters used by load while parsing.
	 */
	public static int count = 0, _count = 0, num = 0, bytes = 0;

	/**
	 * Shape bits tested in draw against the first value of a color module.
	 */
	public static final int	SHAPE_LINE = 0x01;
	public static final int	SHAPE_RECT = 0x02;
	public static final int	SHAPE_ARC = 0x04;
	public static final int	SHAPE_ARC_RECT = 0x08;
	public static final int	SHAPE_FILL_RECT = 0x10;
	public static final int	SHAPE_FILL_ARC = 0x20;
	public static final int	SHAPE_FILL_ARC_RECT = 0x40;

	//shared variable
	static int imgW, imgH;
	static int modID, flag, modX, modY, modW, modH, clipW, clipH, posX, posY;
	static int clpX, clpY, clpW, clpH;
	static int _clpX0, _clpY0, _clpX1, _clpY1;
}
