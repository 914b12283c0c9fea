/**
 * Entry point: calls Global.load, then builds the main frame, stores it in Global.mainFrame and
 * shows it.
 */
public class OnyxVdPicture {
	// main
    public static void main(String[] args) {
    	Global.load();
        Global.mainFrame = new MainFrame();
        Global.mainFrame.setVisible(true);
    }
}
