/*
 * Four public static flags shared by the whole process, all false until some code sets them.
 */
package dalvidex.api.connection;

public class DalviDexConnection
{
	public static boolean connexionSrv = false;
	public static boolean connexionMem = false;
	public static boolean connexionConsoleWeb = false;
	public static boolean recupDonneesMem = false;
}
