/**
 * Playback state for one action of a CAnimationData, which instances may share. copy shares the
 * data but starts with fresh state.
 */
public class CAnimation
{
	public CAnimation(CAnimationData aniData)
	{
		m_aniData = aniData;
	}

	public CAnimation copy()
	{
		return new CAnimation(m_aniData);
	}

	public void freeImage()
	{
		m_aniData.freeImage();
	}

	public void loadImage()
	{
		m_aniData.loadImage();
	}

	public void draw(int screenX, int screenY)
	{
		m_aniData.draw(screenX, screenY, m_frameIndex);

		if (m_actionOver)
			return;

		// m_frames holds pairs per page: [page*2] is the frame index, [page*2+1] its duration. The
		// post-increment compares the old count, so a page of duration 2 is shown for three calls
		// (counts 0, 1 and 2) before moving on.
		if ((m_durNow++) >= m_aniData.m_frames[m_currActionID][(m_pageIDNow << 1) + 1])
		{
			m_pageIDNow++;

			// Past the last page the action stops on its final page rather than looping, and later
			// calls return early.
			if (m_pageIDNow > m_aniData.m_nFrame[m_currActionID] - 1)
			{
				m_pageIDNow = m_aniData.m_nFrame[m_currActionID] - 1;
				m_actionOver = true;
			}

			m_frameIndex = m_aniData.m_frames[m_currActionID][m_pageIDNow << 1] & 0xffff;
			m_durNow = 0;
		}
	}

	/**
	 * Advances exactly as draw does but without drawing, so calling both for the same tick
	 * advances the action twice.
	 */
	public void moveFrame()
	{
		if (m_actionOver)
			return;

		if ((m_durNow++) >= m_aniData.m_frames[m_currActionID][(m_pageIDNow << 1) + 1])
		{
			m_pageIDNow++;

			if (m_pageIDNow > m_aniData.m_nFrame[m_currActionID] - 1)
			{
				m_pageIDNow = m_aniData.m_nFrame[m_currActionID] - 1;
				m_actionOver = true;
			}

			m_frameIndex = m_aniData.m_frames[m_currActionID][m_pageIDNow << 1] & 0xffff;
			m_durNow = 0;
		}
	}

	/**
	 * Reads the index from the current page, not from the cached m_frameIndex.
	 */
	int getFrameIndex()
	{
		return (m_aniData.m_frames[m_currActionID][m_pageIDNow << 1] & 0xffff);
	}

	public boolean setFrame(int actionID, boolean mustChange)
	{
		// Repeating the running action is ignored unless mustChange is set; a finished action is
		// always restarted from page 0.
		if (actionID == m_currActionID && m_actionOver == false && mustChange == false)
			return false;

		m_actionOver = false;
		m_currActionID = actionID;
		m_pageIDNow = 0;
		m_durNow = 0;
		m_frameIndex = m_aniData.m_frames[m_currActionID][m_pageIDNow << 1] & 0xffff;
		return true;
	}

	public void getFrameSprite(int[] sprite, int id)
	{
		m_aniData.getFrameSprite(sprite, m_frameIndex, id);
	}

	public void getFrameCol(int[] frameCol)
	{
		// m_colData stores four values per frame, so frame 3 uses entries 12 to 15.
		frameCol[0] = m_aniData.m_colData[(m_frameIndex << 2) + 0];
		frameCol[1] = m_aniData.m_colData[(m_frameIndex << 2) + 1];
		frameCol[2] = m_aniData.m_colData[(m_frameIndex << 2) + 2];
		frameCol[3] = m_aniData.m_colData[(m_frameIndex << 2) + 3];
	}

	public int					m_pageIDNow;
	public short				m_durNow;
	public int					m_frameIndex;
	public int					m_currActionID;
	public boolean			m_actionOver;
	CAnimationData		m_aniData = null;

	static boolean _flag = false;
	/**
	 * True when the current action lies outside [startId, endId], or lies inside and has finished.
	 * The static _flag is shared by every instance.
	 */
	public boolean IsActionOver(int startId, int endId)
	{
		_flag = (m_currActionID >= startId) && (m_currActionID <= endId);
		return (_flag) && (m_actionOver) || (!_flag);
	}

	/**
	 * Unlike IsActionOver, an action outside the range gives false.
	 */
	public boolean IsLastActionOver(int startId, int endId)
	{
		return (m_currActionID >= startId) 
			&& (m_currActionID <= endId) 
			&& (m_actionOver);
	}

	public boolean IsActionId(int startId, int endId)
	{
		return (m_currActionID >= startId) && (m_currActionID <= endId);
	}
}
