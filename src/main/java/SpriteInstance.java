/**
 * A pooled, short-lived animated sprite. start copies an animation and sets a position and
 * velocity in 8.8 fixed point, update advances the action and moves the sprite, and render draws
 * it and decides when it ends. finished doubles as the free flag that SpritePool looks for, and
 * only render sets it, so an instance must be rendered to be recycled. requestStop turns on a
 * scene flash that is turned off when the instance finishes, and collidesWith tests this sprite's
 * attack box against a fighter's body box for their current frames.
 */
public final class SpriteInstance
{
  private int posX;
  private int posY;
  private int velocityX;
  private int velocityY;
  private Animation2 animation          = null;
  public  Fighter    actor          = null;
  /**
   * True while the instance is free, so a new instance starts out available to the pool.
   */
  boolean finished       = true;
  private int frameCounter;
  /**
   * When positive, the number of render calls before finishing; zero or less means the sprite runs
   * until its action ends.
   */
  private int duration         = 20;
  boolean started        = true;
  public  boolean    looping        = false;
  public  int        speed          = 0;
  private boolean    stopRequested  = false;
  private int tickCount    = 0;

  // Shared scratch values used by render, advanceFrame and collidesWith.
  private static int frameX;
  private static int frameY;
  private static int flags = 0;
  private static int ownFrameOffset;
  private static int actorFrameOffset;
  private static short[] frameRects;
  private static short[] otherFrameRects;
  private static int overlapWidth;
  private static int overlapHeight;

  public final void start(Fighter actor, Animation2 anim, boolean looping, int speed, int posX, int posY, int velocityX, int velocityY)
  {
    this.actor = actor;
    this.animation = null;
    this.animation = anim.copy();

    this.looping = looping;
    this.speed = speed;

    // Clearing finished keeps the pool from handing this instance out again until render ends it.
    this.finished = false;
    this.started = true;

    this.posX = posX;
    this.posY = posY;
    this.velocityX = velocityX;
    this.velocityY = velocityY;

    this.frameCounter = 0;
    this.tickCount = 0;
    this.stopRequested = false;
  }

  public final void setDuration(int duration)
  {
    this.duration = duration;
  }

  public final void requestStop()
  {
    SceneManager.enableFlash();
    this.stopRequested = true;
  }

  public final void update()
  {
    if (this.finished)
      return;

    SceneManager.setShake(0);

    advanceFrame(this.animation.action, false);

    // Velocity is in 1/256 of a pixel, so a value of 256 moves one pixel per update.
    this.posX += this.velocityX;
    this.posY += this.velocityY;
  }

  public final void render(int cameraX, int cameraY)
  {
    if (this.finished)
      return;

    // positions are stored in 8.8 fixed point
    SpriteInstance.frameX = (this.posX >> 8) - cameraX;
    SpriteInstance.frameY = (this.posY >> 8) - cameraY;

    this.animation.draw(SpriteInstance.frameX, SpriteInstance.frameY);

    // With duration 20 the sprite ends on the 21st render; with duration 0 it ends once the
    // animation reports its current action done.
    if (this.duration > 0 && ++this.frameCounter > this.duration || this.duration <= 0 && this.animation.isActionDone(this.animation.action, this.animation.action))
    {
      this.finished = true;
      // The flash is turned off here only for a stop requested through requestStop.
      if (this.stopRequested)
      {
        this.stopRequested = false;
        SceneManager.disableFlash();
      }
    }
  }

  public final void advanceFrame(int frame, boolean reverse)
  {
    // When setAction returns false, the velocity is left alone.
    if (!this.animation.setAction(frame, reverse))
      return;
    // A velocity given to start, or one already taken from action data, is kept.
    if (this.velocityX != 0 || this.velocityY != 0)
      return;

    // take the velocity from the action data when none was given
    SpriteInstance.flags = this.animation.data.actionFlags[this.animation.action];
    // Flag bit 1 takes the x velocity from actionVelocity[action*4] and bit 2 takes the y velocity
    // from index action*4+1, so action 3 uses entries 12 and 13.
    if ((SpriteInstance.flags & 1) != 0)
      this.velocityX = this.animation.data.actionVelocity[this.animation.action << 2];
    if ((SpriteInstance.flags & 2) != 0)
      this.velocityY = this.animation.data.actionVelocity[(this.animation.action << 2) + 1];
  }

  final boolean collidesWith(Fighter other)
  {
    // Each frame has four shorts per box, read as left, top, right and bottom, offset from the
    // pixel position.
    SpriteInstance.ownFrameOffset = this.animation.frame << 2;
    SpriteInstance.actorFrameOffset = other.animation.frame << 2;
    SpriteInstance.frameRects = this.animation.data.attackBoxes;
    SpriteInstance.otherFrameRects = other.animation.data.bodyBoxes;

    // A box with zero or negative width or height means no hit for this frame.
    if (SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 2] - SpriteInstance.frameRects[SpriteInstance.ownFrameOffset] <= 0 ||
        SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 3] - SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 1] <= 0)
      return false;
    if (SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 2] - SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset] <= 0 ||
        SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 3] - SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 1] <= 0)
      return false;

    // The overlap limit is the width of whichever box starts further left; the same rule gives the
    // height on the next line.
    SpriteInstance.overlapWidth  = (this.posX >> 8) + SpriteInstance.frameRects[SpriteInstance.ownFrameOffset] < (other.posX >> 8) + SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset] ? SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 2] - SpriteInstance.frameRects[SpriteInstance.ownFrameOffset] : SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 2] - SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset];
    SpriteInstance.overlapHeight = (this.posY >> 8) + SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 1] < (other.posY >> 8) + SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 1] ? SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 3] - SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 1] : SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 3] - SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 1];

    // Example: with its own box's left edge at 100 and 20 wide, and the other's at 115, |115 -
    // 100| = 15 <= 20, so x overlaps; touching edges count as overlap.
    return Math.abs((other.posX >> 8) + SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset] - ((this.posX >> 8) + SpriteInstance.frameRects[SpriteInstance.ownFrameOffset]))     <= SpriteInstance.overlapWidth &&
           Math.abs((other.posY >> 8) + SpriteInstance.otherFrameRects[SpriteInstance.actorFrameOffset + 1] - ((this.posY >> 8) + SpriteInstance.frameRects[SpriteInstance.ownFrameOffset + 1])) <= SpriteInstance.overlapHeight;
  }
}
