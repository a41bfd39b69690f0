/*
 * Checked exception with no message, cause or extra state.
 */
package dalvidex.api;

public class DalviDexTimeoutException extends Exception
{
}
