package dalvidex.api.connection;

/**
 * Checked exception with no message or cause; thrown when no connection parameters exist.
 */
public class DalviDexConnectionException extends Exception
{
}
