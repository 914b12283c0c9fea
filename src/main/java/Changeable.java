/**
 * Told when the user changes what a panel shows.
 */
public interface Changeable {
    /**
     * Carries no details of the change.
     */
    void changed();
}
