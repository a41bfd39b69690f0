package dalvidex.api.socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import dalvidex.api.DalviDexData;

/**
 * Connexion texte vers le serveur DalviDex, construite et lancée comme OsysMem : chaque ligne
 * reçue est remise à traiterMessage, puis l'attente de attendReponse est réveillée. Sert à
 * OsysSrv et OsysConsoleWeb.
 */
public abstract class OsysSocket implements Runnable
{

	private Socket socket;
	private String host;
	private int port;
	private BufferedReader reader;
	private PrintWriter writer;
	private boolean run = true;
	private boolean reception = false;
	protected DalviDexData data;

	public OsysSocket(DalviDexData data, String host, int port)
	{
		this.data = data;
		this.host = host;
		this.port = port;
	}

	/**
	 * Met à jour l'indicateur de cette connexion dans DalviDexConnection.
	 */
	protected abstract void setConnexion(boolean connexion);

	/**
	 * Traite une ligne reçue ; null quand le serveur a fermé la connexion.
	 */
	protected abstract void traiterMessage(String message);

	public boolean connect()
	{
		// Cleared first so the flag stays false when the attempt fails.
		setConnexion(false);
		try
		{
			socket = new Socket(InetAddress.getByName(host), port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream())), true);
		} catch (IOException e)
		{
			System.err.println("Connexion à " + host + ":" + port + " impossible");
			return false;
		}

		// Counted only once all three streams exist. DalviDexData treats the connection as
		// complete at exactly three such calls.
		data.setConnectionDalviDex();
		setConnexion(true);
		return true;
	}

	public boolean isConnected()
	{
		return socket != null && socket.isConnected();
	}

	public boolean send(String message)
	{
		// Cleared before writing so the next attendReponse waits for a line arriving after this
		// send, not one read earlier.
		reception = false;
		writer.println(message);
		return true;
	}

	public void run()
	{
		if (isConnected())
		{
			try
			{
				String message;
				// run is read only after a line or end of stream arrives, so setRun(false) takes
				// effect at the next line.
				do
				{
					message = reader.readLine();
					traiterMessage(message);
					// Wakes the waiter after every line, including the final null, so a closed
					// stream does not leave attendReponse waiting out its delay.
					receptionDonnees();
				} while (message != null && run);
			} catch (Exception e)
			{
				System.err.println("Reception des donnees échouée.");
			} finally
			{
				try
				{
					socket.close();
				} catch (IOException e)
				{
					// Ne rien faire
				}
			}
		}
		// Reached even when the socket never connected, so the flag always ends false.
		setConnexion(false);
	}

	public synchronized void attendReponse(long timeout)
	{
		attendre(this, () -> reception, timeout);
	}

	/**
	 * Attend sur le verrou, que l'appelant tient, que recu soit vrai : le délai borne l'attente
	 * entière, et une interruption y met fin.
	 */
	public static void attendre(Object verrou, BooleanSupplier recu, long timeout)
	{
		long fin = System.currentTimeMillis() + timeout;
		long reste = timeout;
		// The condition is tested before any wait, so an answer already in, or a timeout of 0 or
		// less, returns at once.
		while (!recu.getAsBoolean() && reste > 0)
		{
			try
			{
				// wait releases the lock so receptionDonnees can take it. Called without the lock,
				// it throws IllegalMonitorStateException.
				verrou.wait(reste);
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt(); // Attente annulée
				return;
			}
			reste = fin - System.currentTimeMillis();
		}
	}

	public synchronized void receptionDonnees()
	{
		reception = true;
		notify();
	}

	public boolean isRun()
	{
		return run;
	}

	public void setRun(boolean run)
	{
		this.run = run;
	}

}
