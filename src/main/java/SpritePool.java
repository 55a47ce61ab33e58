/**
 * Keeps 50 preallocated SpriteInstance objects and hands out the first finished one, restarted
 * with the given arguments; an instance returns to the pool once its render marks it finished.
 */
public final class SpritePool
{
  public SpriteInstance[] pool = new SpriteInstance[50];

  public SpritePool()
  {
    for (int i = 0; i < 50; i++)
    {
      this.pool[i] = new SpriteInstance();
    }
  }

  public final SpriteInstance acquire(Fighter actor, Animation2 anim, boolean looping, int speed, int posX, int posY, int velocityX, int velocityY)
  {
    // The search starts from index 0 each time, so low indices are reused first, and a null result
    // must be handled by the caller.
    for (int i = 0; i < 50; i++)
    {
      if (this.pool[i].finished)
      {
        this.pool[i].start(actor, anim, looping, speed, posX, posY, velocityX, velocityY);
        return this.pool[i];
      }
    }
    // every instance is in use
    return null;
  }
}
