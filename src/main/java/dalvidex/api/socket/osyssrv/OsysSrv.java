/*
 * Turns the server connection's lines into listener notifications. OsysSrvMessages parses each
 * line into events or null. publish hands console events to DalviDexSupport as an open or a close,
 * and hands disconnection events on as a disconnect. When the read loop gets null because the
 * server closed the connection, a disconnection is published only while isRun is still true, so a
 * close the client asked for through setRun(false) stays silent.
 */
package dalvidex.api.socket.osyssrv;

import dalvidex.api.DalviDexData;
import dalvidex.api.DalviDexSupport;
import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.event.DalviDexConnectionEvent;
import dalvidex.api.event.DalviDexConnectionEvent.ConnectionEventAction;
import dalvidex.api.event.DalviDexConsoleEvent;
import dalvidex.api.event.DalviDexConsoleEvent.ConsoleEventAction;
import dalvidex.api.event.DalviDexEvent;
import dalvidex.api.socket.OsysSocket;

/**
 * Connexion serveur : identification, scénarios et demandes de console.
 */
public class OsysSrv extends OsysSocket
{

	private OsysSrvMessages osm;

	public OsysSrv(DalviDexData data, String host, int port)
	{
		super(data, host, port);
		this.osm = new OsysSrvMessages(data);
	}

	protected void setConnexion(boolean connexion)
	{
		DalviDexConnection.connexionSrv = connexion;
	}

	protected void traiterMessage(String message)
	{
		if (message != null)
			publish(osm.traiterMessage(message));
		else if (isRun()) // Connexion fermée par le serveur alors que le client la voulait encore
			publish(new DalviDexEvent[] { new DalviDexConnectionEvent(ConnectionEventAction.DISCONNECTED) });
	}

	protected void publish(DalviDexEvent[] events)
	{
		// Null is what OsysSrvMessages returns for lines that only update DalviDexData, such as
		// ACK.
		if (events == null)
			return;
		for (DalviDexEvent event : events)
		{
			if (event instanceof DalviDexConsoleEvent)
			{
				DalviDexConsoleEvent consoleEvent = (DalviDexConsoleEvent) event;
				// Any action other than OPEN is taken as a close.
				if (consoleEvent.getAction() == ConsoleEventAction.OPEN)
					DalviDexSupport.getInstance().setEventOpenConsole(consoleEvent.getConsoleID());
				else
					DalviDexSupport.getInstance().setEventCloseConsole(consoleEvent.getConsoleID());
			}
			else if (event instanceof DalviDexConnectionEvent
					&& ((DalviDexConnectionEvent) event).getAction() == ConnectionEventAction.DISCONNECTED)
			{
				DalviDexSupport.getInstance().setEventDisconnect();
			}
		}
	}

}
