//粒子
public class Particle {
	//粒子的位置
	public int m_posX;
	public int m_posY;
	/**
	 * Velocity in the same 1/256-pixel units as the position, which `draw` shifts right by 8.
	 */
	public int m_vX;
	public int m_vY;
	public CActor sendActor = null;
	// 粒子的动画
	public CAnimation m_anim = null;
	boolean isDead = true; 
	/**
	 * Frames drawn so far, compared against `maxTime`; a `maxTime` of zero or less means the
	 * particle lives until its action ends.
	 */
	int time ;
	int maxTime = 20;
	boolean isCheck = true;
	public boolean isRoleUse = false;
	public int attack = 0;
	public boolean isBackLight = false;
	public int vibValue = 0;
	/**
	 * Revives a pooled particle and copies the animation so each particle keeps its own frame
	 * state. `maxTime` is not reset, so it keeps its last value (20 by default).
	 */
	public void setParticle(CActor actor, CAnimation _anim,
			boolean _isRoleUse, int _attack, int _posX, int _posY, int _Vx, int _Vy){
		sendActor = actor;
		m_anim = null;
		m_anim =  _anim.copy();
		isRoleUse = _isRoleUse;
		attack = _attack;
		isDead = false;
		isCheck = true;
		m_posX = _posX;
		m_posY = _posY;
		m_vX = _Vx;
		m_vY = _Vy;
		time = 0;
		vibValue = 0;
		isBackLight = false;
	}
	
	public void setMaxTime(int _time){
		maxTime = _time;
	}
	
	/**
	 * Marks the light so that the particle's death turns it off again.
	 */
	public void setLight(){
		CPlayer.startLight();
		isBackLight = true;
	}
	
	/**
	 * 移动
	 * */
	public void move (){
		if(isDead )
			return;
		// Vibration is restarted on every move with `vibValue`, and `draw` stops it only when
		// `vibValue` is positive.
		CPlayer.startVibrate(vibValue);
		setAction(m_anim.m_currActionID, false);
		m_posX += m_vX;
		m_posY += m_vY;
	}
	
	static int _camX;
	static int _camY;
	/**
	 * 绘制
	 * */
	public void draw(int camX, int camY){
		if(isDead)
			return;
		
		_camX = (m_posX >> 8) - camX;
		_camY = (m_posY >> 8) - camY;
		m_anim.draw(_camX, _camY);
		// Lifetime advances in `draw`, not in `move`. With `maxTime` 20, the particle dies on its
		// 21st drawn frame.
		if(maxTime > 0 && ++time > maxTime){
			isDead = true;
			if(isBackLight){
				isBackLight = false;
				CPlayer.stopLight();
			}
			if(vibValue > 0){
				vibValue = 0;
				CPlayer.stopVibrate();
			}
		}
		else if(maxTime <= 0 && 
				m_anim.IsActionOver(
				m_anim.m_currActionID, m_anim.m_currActionID)){
			isDead = true;
			if(isBackLight){
				isBackLight = false;
				CPlayer.stopLight();
			}
			if(vibValue > 0){
				vibValue = 0;
				CPlayer.stopVibrate();
			}
		}
	}

	static int _mechId = 0;
	/**
	 * 设置动画动作
	 * */
	public void setAction (int actionID, boolean mustChange){
		// If `setFrame` reports no change, the velocity is left alone. A particle with zero
		// velocity takes its speed from the action's movement table: 4 entries per action, bit 1
		// of the model ID selects entry 0 for x, and bit 2 selects entry 1 for y.
		if(!m_anim.setFrame(actionID, mustChange))
			return;

		if(m_vX == 0 && m_vY == 0){
			_mechId = m_anim.m_aniData.m_mechModelID[m_anim.m_currActionID];
			if ((_mechId & 1) != 0)
				m_vX = m_anim.m_aniData.m_mechModel[
	                          (m_anim.m_currActionID << 2)];
			if ((_mechId & 2) != 0)
				m_vY = m_anim.m_aniData.m_mechModel[
	                          (m_anim.m_currActionID << 2 )+ 1];
		}
	}
	
	static int selfId;
	static int otherId;
	static int[] selfCol;
	static int[] otherCol;
	static int w;
	static int h;
	/**
	 * Frame boxes are stored as 4 ints per frame: left, top, right, bottom. This particle's attack
	 * box is tested against the actor's collision box, and the static fields are scratch values
	 * overwritten on every call.
	 */
	boolean checkHurt(CActor actor){	
	
		selfId = (m_anim.m_frameIndex << 2);
		otherId = (actor.m_anim.m_frameIndex << 2);
		selfCol = m_anim.m_aniData.m_attData;
		otherCol = actor.m_anim.m_aniData.m_colData;
	
		// A box with zero or negative width or height never hits.
		if (selfCol[selfId + 2] - selfCol[selfId] <= 0
				|| selfCol[selfId + 3] - selfCol[selfId + 1] <= 0)
			return false;
			if (otherCol[otherId + 2] - otherCol[otherId] <= 0
					|| otherCol[otherId + 3] - otherCol[otherId + 1] <= 0)
				return false;

			// The boxes overlap when the gap between their left edges is within the width of the
			// box that starts further left. For example, a self box at 100 of width 20 and another
			// at 110 give |10| <= 20, which is a hit; height is tested the same way.
			w = (((m_posX >> 8) + selfCol[selfId + 0] 
				< (actor.m_posX >> 8) + otherCol[otherId + 0])
				? (selfCol[selfId + 2] - selfCol[selfId + 0])
				: (otherCol[otherId + 2] - otherCol[otherId + 0]));
			h = ((m_posY >> 8) + selfCol[selfId + 1] < (actor.m_posY >> 8)
				+ otherCol[otherId + 1] ? selfCol[selfId + 3] - selfCol[selfId + 1]
				: otherCol[otherId + 3] - otherCol[otherId + 1]);

			if (Math.abs((actor.m_posX >> 8) + otherCol[otherId + 0] 
				- ((m_posX >> 8) + selfCol[selfId + 0])) <= w 
				&& Math.abs((actor.m_posY >> 8) + otherCol[otherId + 1] 
				- ((m_posY >> 8) + selfCol[selfId + 1])) <= h) {
			return true;
		} else {
			return false;
		}
		
	}
}
