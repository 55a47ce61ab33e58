/*
 * MIDlet entry point: on first start it creates the game and a 176x208 splash canvas and shows it,
 * and on later starts or pauses it forwards showNotify and hideNotify to the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WuLin extends MIDlet
{
  public static WuLin s_inst     = null;
  public static CGame s_cGame = null;
  private static SplashScreen gameCanvas  = null;

  public WuLin()
  {
    s_inst = this;
  }

  public void startApp()
  {
    // A non-null s_cGame marks a resume, which only notifies the game instead of rebuilding it.
    if (s_cGame == null)
    {
      s_cGame = new CGame();

      gameCanvas = new SplashScreen(s_inst, s_cGame, 176, 208);

      Display.getDisplay(this).setCurrent(gameCanvas);
    }
    else
    {
      s_cGame.showNotify();
    }
  }

  public void pauseApp()
  {
    // Relies on startApp having run, since s_cGame stays null until then.
    s_cGame.hideNotify();
    notifyPaused();
  }

  public void destroyApp(boolean unconditional)
  {
    Display display = Display.getDisplay(this);
    display.setCurrent(null);
    notifyDestroyed();
  }
}
