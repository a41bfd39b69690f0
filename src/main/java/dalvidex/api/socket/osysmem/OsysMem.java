/*
 * TCP client for the memory server. connect opens the socket, wraps it in a line reader and an
 * auto-flushing writer, and sets DalviDexConnection.connexionMem. run is meant to execute on its
 * own thread after connect: it reads lines, unescapes them with escapeHexa, hands them to
 * OsysMemMessages, publishes the resulting events, then wakes any waiter. send clears the
 * reception flags before writing, so a following attendReponse or attendReponseComplete blocks
 * until the reader thread reports a new line or a finished reply. When the loop ends, the reader,
 * writer and socket are closed and connexionMem is cleared.
 */
package dalvidex.api.socket.osysmem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import dalvidex.api.DalviDexData;
import dalvidex.api.DalviDexSupport;
import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.event.DalviDexEvent;
import dalvidex.api.event.DalviDexMemoryEvent;
import dalvidex.api.event.DalviDexMemoryIndexEvent;
import dalvidex.api.socket.OsysSocket;
import dalvidex.api.util.SpecialCharacters;

public class OsysMem implements Runnable
{

	private Socket socket;
	private String host;
	private int port;
	private InetAddress address;
	private BufferedReader reader;
	private PrintWriter writer;
	/**
	 * Checked only after each line is handled, so clearing it stops the loop once the next
	 * readLine returns.
	 */
	private boolean run = true;
	private OsysMemMessages omm;
	/**
	 * Set by the reader thread after every line and cleared by send.
	 */
	private boolean reception = false;
	/**
	 * Set when the parser reports a finished VAL_MEM block, and cleared only by send.
	 */
	private boolean _reponseComplete = false;
	private DalviDexData data;

	public OsysMem(DalviDexData data, String host, int port)
	{
		this.data     = data;
		this.host     = host;
		this.port     = port;
		this.omm      = new OsysMemMessages(data);
	}

	public boolean connect()
	{
		// Stays false unless both the name lookup and the socket creation succeed.
		DalviDexConnection.connexionMem = false;
		try
		{
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e)
		{
			System.err.println("Couldn't get Internet address: Unknown host");
			return false;
		}

		try
		{
			socket = new Socket(address, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush is on, so each println is sent at once.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream())), true);
		} catch (IOException e)
		{
			System.err.println("Couldn't create new DatagramSocket");
			return false;
		}

		data.setConnectionDalviDex();
		DalviDexConnection.connexionMem = true;

		return true;
	}

	public boolean isConnected()
	{
		// Socket.isConnected stays true after the socket is closed, so this reports that a
		// connection was made, not that it is still open.
		return socket != null && socket.isConnected();
	}

	public boolean send(String message)
	{
		reception = false;
		_reponseComplete = false;
		// PrintWriter does not throw on I/O errors, so this method returns true whatever happens
		// to the write.
		writer.println(message);
		return true;
	}

	public void run()
	{
		if (isConnected())
		{
			try
			{
				do
				{
					String message = reader.readLine();
					if (message == null) // Connexion fermée par le serveur
						break;
					// Remplacement des caractères spéciaux
					message = SpecialCharacters.escapeHexa(message);
					DalviDexEvent[] events = omm.traiterMessage(message);
					// The flag is never reset here, so once set it stays true for later lines
					// until the next send.
					if (omm.litReponseComplete())
						_reponseComplete = true;
					if (events != null && events.length > 0) // Des événements sont apparus on les publies
						publish(events);
					// Runs after every line, even ones the parser ignores, so attendReponse wakes
					// on any incoming line.
					receptionDonnees();
				} while (run);
			} catch (Exception e)
			{
				System.err.println("Reception des donnees mémoires échoués.");
			} finally
			{
				if (reader != null)
					try
					{
						reader.close();
					} catch (IOException e)
					{
						// Ne rien faire
					}
				if (writer != null)
					writer.close();
				if (socket != null)
					try
					{
						socket.close();
					} catch (IOException e)
					{
						// Ne rien faire
					}
			}
			DalviDexConnection.connexionMem = false;
		}
		else
		{
			System.out.println("Connexion à OsysMem impossible !");
			DalviDexConnection.connexionMem = false;
		}
	}

	/**
	 * Only memory and memory-index events are forwarded, and any other event type is skipped.
	 */
	protected void publish(DalviDexEvent[] events)
	{
		for (DalviDexEvent event : events)
		{
			if (event instanceof DalviDexMemoryEvent)
			{
				DalviDexMemoryEvent memoryEvent = (DalviDexMemoryEvent) event;
				DalviDexSupport.getInstance().setEventChangeMemory(memoryEvent.getMemoryName(), 
						memoryEvent.getMemoryValues());
			}
			else if (event instanceof DalviDexMemoryIndexEvent)
			{
				DalviDexMemoryIndexEvent memoryEvent = (DalviDexMemoryIndexEvent) event;
				DalviDexSupport.getInstance().setEventChangeMemoryIndex(memoryEvent.getMemoryName(), 
						memoryEvent.getMemoryValue(), memoryEvent.getMemoryIndex());
			}
		}
	}

	public synchronized void attendReponse()
	{
		// Waits on this object's monitor. receptionDonnees sets reception and calls notify, which
		// is the only wake-up the reader thread sends.
		while (!reception)
		{
			try
			{
				// En attente
				wait();
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt(); // Attente annulée
				return;
			}
		}
	}

	public synchronized void attendReponse(long timeout)
	{
		OsysSocket.attendre(this, () -> reception, timeout);
	}

	public synchronized void attendReponseComplete()
	{
		// The reader thread sets _reponseComplete just before calling receptionDonnees, so that
		// method's notify also wakes this loop.
		while (!_reponseComplete)
		{
			try
			{
				// En attente
				wait();
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt(); // Attente annulée
				return;
			}
		}
	}

	public synchronized void attendReponseComplete(long timeout)
	{
		OsysSocket.attendre(this, () -> _reponseComplete, timeout);
	}

	public synchronized void receptionDonnees()
	{
		reception = true;
		// notify wakes a single waiter, so with several threads waiting, the others stay blocked
		// until a later line arrives.
		notify();
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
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
