package dalvidex.api.connection;

/**
 * Checked exception with no message or cause; thrown when no connection parameters exist, and by
 * DalviDexDelegate when its manager is not connected.
 */
public class DalviDexConnectionException extends Exception
{
}
