import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WuLin extends MIDlet
{
  public static WuLin instance     = null;
  public static GameCanvas2 gameScreen = null;
  private static GameCanvas gameCanvas  = null;

  public WuLin()
  {
    instance = this;
  }

  public void startApp()
  {
    // Only the first start builds the screens; a later start, after pauseApp, just resumes the
    // existing screen.
    if (gameScreen == null)
    {
      gameScreen = new GameCanvas2();

      gameCanvas = new GameCanvas(instance, gameScreen, 176, 208);

      Display.getDisplay(this).setCurrent(gameCanvas);
    }
    else
    {
      gameScreen.showNotify();
    }
  }

  public void pauseApp()
  {
    // Relies on startApp having run, since gameScreen stays null until then.
    gameScreen.hideNotify();
    notifyPaused();
  }

  public void destroyApp(boolean unconditional)
  {
    Display display = Display.getDisplay(this);
    display.setCurrent(null);
    notifyDestroyed();
  }
}
