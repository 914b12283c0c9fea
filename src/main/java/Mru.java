/*
 * Keeps a list of recently used file names as menu items inside a JMenu, always followed by a
 * separator and a clear item. The entries live both in the private list and in the menu, and every
 * method that changes the list updates the menu too when one is attached. Clicking an entry
 * forwards the event to the single action listener set by the caller, and the clear item empties
 * the list. The clear item is kept enabled only while entries exist.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class Mru {

    public Mru() {
        clearMenuItem.setEnabled(false);
        clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearMenuItem_actionPerformed(e);
            }
        });
    }

    /**
     * Detaches all entries, separator and clear item from the old menu, then appends them to the
     * new one, so they sit after any items the new menu already has.
     */
    public void setMenu(JMenu arg) {
        if (menu != null) {
            menu.remove(clearMenuItem);
            menu.remove(separator);
            for (int i = 0; i < getCount(); i++) {
                menu.remove(getItem(i));
            }
        }

        menu = arg;

        if (menu != null) {
            for (int i = 0; i < getCount(); i++) {
                menu.add(getItem(i));
            }
            menu.add(separator);
            menu.add(clearMenuItem);
        }
    }

    public int getCount() {
        return list.size();
    }

    public JMenuItem getItem(int index) {
        return (JMenuItem) list.get(index);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int arg) {
        maxCount = arg;
    }

    public void add(String fileName) {
        // Appends only while below maxCount; once full, further names are dropped rather than
        // replacing older ones.
        if (getCount() >= maxCount) return;
        JMenuItem menuItem = createMenuItem(fileName);
        list.add(menuItem);
        if (menu != null) {
            // Inserts before the last two menu items, which setMenu made the separator and clear
            // item.
            menu.add(menuItem, menu.getItemCount() - 2);
        }
        clearMenuItem.setEnabled(true);
    }

    public void addToTop(String fileName) {
        // Trims from the end until at most maxCount-1 entries remain, e.g. with maxCount 4 and 4
        // entries index 3 is dropped, making room for the new one.
        for (int i = getCount() - 1; i >= maxCount - 1 && i >= 0; --i) {
            if (menu != null) {
                menu.remove(getItem(i));
            }
            list.remove(i);
        }
        // False only when maxCount is zero or less, in which case the list has just been emptied
        // and nothing is added. Names are not checked for duplicates.
        if (getCount() < maxCount) {
            JMenuItem menuItem = createMenuItem(fileName);
            list.add(0, menuItem);
            if (menu != null) {
                // Index 0 is the top of the whole menu, so entries stay at its head only if the
                // menu has no items of its own before them.
                menu.add(menuItem, 0);
            }
        }
        clearMenuItem.setEnabled(getCount() > 0);
    }

    protected JMenuItem createMenuItem(String fileName) {
        JMenuItem menuItem = new JMenuItem(fileName);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });
        return menuItem;
    }

    /**
     * The event comes from the clicked item, whose text is the file name; with no listener set,
     * clicks do nothing.
     */
    protected void menuItem_actionPerformed(ActionEvent e) {
        if (actionListener != null) actionListener.actionPerformed(e);
    }

    public void remove(int index) {
        JMenuItem menuItem = getItem(index);
        list.remove(index);
        if (menu != null) {
            menu.remove(menuItem);
            if (getCount() == 0) clearMenuItem.setEnabled(false);
        }
    }

    /**
     * Removes the entry if present; an item not in the list leaves the list unchanged.
     */
    public void remove(JMenuItem menuItem) {
        list.remove(menuItem);
        if (menu != null) menu.remove(menuItem);
        clearMenuItem.setEnabled(getCount() > 0);
    }

    public void setClearMenuItemText(String arg) {
        clearMenuItem.setText(arg);
    }

    public void setActionListener(ActionListener arg) {
        actionListener = arg;
    }

    public void clear() {
        if (menu != null) {
            // Each entry is taken out of the menu before the list is cleared, because the list is
            // what finds them.
            for (int i = getCount() - 1; i >= 0; --i) {
                menu.remove(getItem(i));
            }
        }
        list.clear();
        clearMenuItem.setEnabled(false);
    }

    private void clearMenuItem_actionPerformed(ActionEvent e) {
        clear();
    }

    private final JSeparator separator = new JSeparator();
    private JMenu menu = null;
    private final JMenuItem clearMenuItem = new JMenuItem();
    private final ArrayList list = new ArrayList();
    private int maxCount = 4;
    private ActionListener actionListener = null;
}
