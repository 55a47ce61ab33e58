//粒子组
public class ParticleGroup {
	public final int gMax = 50;
	/**
	 * Fixed pool of 50 reused particles; a dead particle is a free slot.
	 */
	public Particle[] group = new Particle[gMax] ; 
	public ParticleGroup(){
		int i = 0;
		for(i = 0; i<gMax; i++)
			group[i] = new Particle();
	}
	/**
	 * After this call the group must not be used again, because every method indexes `group`.
	 */
	public void free(){
		for(int i = 0; i<gMax; i++)
			group[i] = null;
		group = null;
	}
	
	/**
	 * 添加一个粒子
	 * 
	 * @param _anim
	 * 粒子动画
	 * @param _isRoleUse
	 * 是否是用户
	 * @param _posX
	 * 粒子位置
	 * @param _Vx
	 * 粒子速度
	 * @return
	 * 粒子
	 */	
	public Particle addParticle( CActor _actor, CAnimation _anim,
			boolean _isRoleUse, int _attack, int _posX, int _posY, int _Vx, int _Vy) {
		int i = 0;
		// Takes the first dead slot and returns null when all 50 are alive.
		for (i=0; i<gMax;i++) {
			if (group[i].isDead) {
				group[i].setParticle(_actor, _anim, _isRoleUse, _attack, _posX, _posY, _Vx, _Vy);
				return group[i];
			}
		}
		return null;
	}
	
	/**
	 * 移除所有粒子
	 *
	 */
	public void removeParticle() {
		for (int i = 0; i < gMax; i++) {
			group[i].isDead = true;
		}
	}
	
	/**
	 * 粒子移动
	 *
	 */
	public void move(){
		int i = 0;
		int j = 0;
		int len = CPlayer.s_actors.length;
		for( i = 0; i<gMax; i++){
			if(group[i].isDead == false){
				if(group[i].isCheck){
					// A particle that does not belong to the player can hurt only actor 0. This
					// happens when its sender has no `attackNpcId`, actor 0's current action
					// passes the `IsActionId` test, and the boxes overlap.
					if(!group[i].isRoleUse &&
							group[i].sendActor.attackNpcId == -1
							&&
							CPlayer.s_actors[0].m_anim.
							IsActionId(CActor.ROLE_DOWN, CActor.ROLE_ATTACK3_RIGHT)
							&& 
							group[i].checkHurt(CPlayer.s_actors[0])){
						CPlayer.s_actors[0].getActorHurt(group[i].sendActor, group[i].attack);
					}else if(group[i].isRoleUse){
						// Player particles test every other actor, starting at index 1. `isCheck`
						// stays set here, so the same particle can hit again on later frames.
						for(j = 1; j < len; j++){
							CActor _actor = CPlayer.s_actors[j];
							if(_actor.attackedNpcId == -1 
									&&
									_actor.isInCamera() 
									&&
									_actor.isVisible() 
									&&
									group[i].checkHurt(_actor)){
								if(_actor.m_anim.IsActionOver(12, 15))
									_actor.getActorHurt(group[i].sendActor, group[i].attack);
							}
						}
					}
				}
				group[i].move();
			}
		}
	}
	
	public void draw(int camX, int camY){
		int  i = 0;
		for (i = 0; i < gMax; i++) {
			if (group[i].isDead == false) {
				group[i].draw(camX, camY);
				// Sender order 42 on animation page 16 adds a vibration at strength 4 while it is
				// drawn.
				if(group[i].sendActor.m_orderId == 42
					&& group[i].m_anim.m_pageIDNow == 16){
					CPlayer.startVibrate(4);
				}
			}
		}
	}
}
