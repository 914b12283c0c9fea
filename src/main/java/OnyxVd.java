/**
 * Loads global state, then creates and shows the main window.
 */
public class OnyxVd {

    public static void main(String[] args) {
        Global.load();
        Global.mainFrame = new MainFrame();
        Global.mainFrame.setVisible(true);
    }
}
