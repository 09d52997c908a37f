/*
 * Entry MIDlet: startApp builds one BridgeCanvas on its first call and shows it. The static
 * instance lets getDisplay reach the Display. exitGame quits the canvas before the MIDlet reports
 * itself destroyed.
 */
package ValteNia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet for ValteNia.
 * 游戏入口
 */
public class CatMID extends MIDlet{
	public CatMID(){
		instance = this;
	}
	
	public void destroyApp(boolean unconditional){
	}
	
	/**
	 * 获取游戏Display
	 * @return 当前MIDlet的Display
	 */
	static Display getDisplay(){
		return Display.getDisplay(instance);
	}
	
	public void pauseApp(){
	}
	
	/**
	 * 退出游戏
	 */
	public static void exitGame() {
		gameCanvas.quitGame();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	/**
	 * 开始游戏
	 */
	public void startApp(){
		// Because of the null check, a later startApp call reuses the existing canvas instead of
		// building a second one.
		if (gameCanvas==null){
			gameCanvas = new BridgeCanvas(this);
			gameCanvas.showScreen(gameCanvas);
		}
	}
	
	static BridgeCanvas gameCanvas = null;
	static CatMID instance;

}
