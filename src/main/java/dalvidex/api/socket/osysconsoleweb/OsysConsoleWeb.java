/*
 * Links the web console connection to OsysSocket's read loop. Each non-null line goes to an
 * OsysConsoleWebMessages sharing the same DalviDexData, and DalviDexConnection.connexionConsoleWeb
 * follows the connection's state. The null line of a closed connection is dropped.
 */
package dalvidex.api.socket.osysconsoleweb;

import dalvidex.api.DalviDexData;
import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.socket.OsysSocket;

/**
 * Connexion console web : listes des mémoires et des utilisateurs, chacune sur une ligne.
 */
public class OsysConsoleWeb extends OsysSocket
{

	private OsysConsoleWebMessages ocwm;

	public OsysConsoleWeb(DalviDexData data, String host, int port)
	{
		super(data, host, port);
		this.ocwm = new OsysConsoleWebMessages(data);
	}

	protected void setConnexion(boolean connexion)
	{
		DalviDexConnection.connexionConsoleWeb = connexion;
	}

	protected void traiterMessage(String message)
	{
		if (message != null)
			ocwm.traiterMessage(message);
	}

}
