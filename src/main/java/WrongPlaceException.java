/**
 * Checked exception that carries nothing beyond what Exception provides.
 */
@SuppressWarnings("serial")
public class WrongPlaceException extends Exception {
}
