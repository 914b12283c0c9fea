/**
 * Loads global settings, then builds the main window, stores it in Global and shows it.
 */
public class OnyxVdFasteners {
    static MainFrame mainFrame = null;

    public static void main(String[] args) {
        Global.load();
        mainFrame = new MainFrame();
        Global.mainFrame = mainFrame;
        mainFrame.setVisible(true);
    }
}
