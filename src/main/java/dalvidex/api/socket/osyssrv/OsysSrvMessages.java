/*
 * Sorts each server line by its prefix, tried in the order below. ACK stores its number in
 * DalviDexData, and LPX FIN stores the ended scenario's name. CONSOLE OPEN or CLOSE yields one
 * console event carrying the rest of the line as console id. Any other line gives null.
 */
package dalvidex.api.socket.osyssrv;

import dalvidex.api.DalviDexData;
import dalvidex.api.event.DalviDexConsoleEvent;
import dalvidex.api.event.DalviDexConsoleEvent.ConsoleEventAction;
import dalvidex.api.event.DalviDexEvent;

/**
 * Traitement des lignes reçues sur la connexion serveur.
 */
public class OsysSrvMessages
{

	/**
	 * Each prefix keeps its trailing space, so the value starts right after it and a bare "ACK"
	 * matches nothing.
	 */
	private static final String ACK = "ACK ";
	private static final String LPX_FIN = "LPX FIN ";
	private static final String CONSOLE_OPEN = "CONSOLE OPEN ";
	private static final String CONSOLE_CLOSE = "CONSOLE CLOSE ";

	private DalviDexData data;

	public OsysSrvMessages(DalviDexData data)
	{
		this.data = data;
	}

	/**
	 * Retourne les événements à publier, ou null.
	 */
	public DalviDexEvent[] traiterMessage(String message)
	{
		// Parsed as decimal, so "ACK 27" stores 27; a rest that is not an int throws
		// NumberFormatException.
		if (message.startsWith(ACK))
			data.setValeurAck(Integer.parseInt(message.substring(ACK.length())));
		else if (message.startsWith(LPX_FIN))
			data.setFinScenario(message.substring(LPX_FIN.length()));
		else if (message.startsWith(CONSOLE_OPEN))
			return new DalviDexEvent[] { new DalviDexConsoleEvent(message.substring(CONSOLE_OPEN.length()), ConsoleEventAction.OPEN) };
		else if (message.startsWith(CONSOLE_CLOSE))
			return new DalviDexEvent[] { new DalviDexConsoleEvent(message.substring(CONSOLE_CLOSE.length()), ConsoleEventAction.CLOSE) };
		return null;
	}

}
