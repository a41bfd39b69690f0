package dalvidex.api;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.connection.DalviDexConnectionException;
import dalvidex.api.memories.Memory;
import dalvidex.api.socket.SocketSender;
import dalvidex.api.users.User;
import dalvidex.api.users.UsersGroup;

/**
 * DalviDexManager (class)
 * 
 * Manages the connection to the DalviDex server and access to its memories
 * and scenarios.
 */
public class DalviDexManager implements Serializable {

	public static final String VERSION = "1.0.2";

	DalviDexSupport dalviDexSupport = DalviDexSupport.getInstance();
	private boolean connected = false;

	private String hostname = "localhost";
	private int serverPort = 5060;
	private int memoryPort = 5050;
	private int quartisWebPort = 5070;

	private SocketSender socketSender;

	private DalviDexData data;

	/**
	 * No-args constructor
	 */
	public DalviDexManager() {
		this.data = new DalviDexData();
	}

	/**
	 * Constructor with server name and ports.
	 * 
	 * @param p_nameServer
	 * @param p_portSrv
	 * @param p_portMem
	 * @param p_portConsole
	 */
	@SuppressWarnings("static-access")
	public DalviDexManager(String p_nameServer, int p_portSrv, int p_portMem, int p_portConsole) {
		this.hostname = p_nameServer;
		this.serverPort = p_portSrv;
		this.memoryPort = p_portMem;
		this.quartisWebPort = p_portConsole;
		this.data = new DalviDexData();
	}

	/**
	 * Description:
	 * 
	 * Register for receiving DalviDexEvents.
	 * 
	 * @param e
	 */
	public void addDalviDexListener(DalviDexListener e) {
		dalviDexSupport.addDalviDexListener(e);
	}

	/**
	 * Description:
	 * 
	 * Unregister from receiving DalviDexEvents.
	 * 
	 * @param e
	 */
	public void removeDalviDexListener(DalviDexListener e) {
		dalviDexSupport.removeDalviDexListener(e);
	}

	/**
	 * Description:
	 * 
	 * Connection to the DalviDex server.
	 * 
	 * @param p_login
	 * @param p_password
	 * 
	 * @return true if the connection has been established, false otherwise.
	 */
	public boolean connect(String p_login, String p_password) {
		boolean l_valeurRetour = false;

		try {
			// Parameters are stored before any socket opens, because getConsoleDefault and
			// getUserLocale later read the login from them.
			this.data.setParameterConnection(p_login, p_password, this.hostname, String.valueOf(this.serverPort), String.valueOf(this.memoryPort), String.valueOf(this.quartisWebPort));

			// Connection to DalviDex server
			this.socketSender = new SocketSender(data, p_login);
			this.socketSender.start_OsysSrv();
			this.socketSender.start_OsysConsoleWeb();
			this.socketSender.start_OsysMem();
			// The three flags are static, so their values are shared by every manager instance in
			// the process.
			if (DalviDexConnection.connexionConsoleWeb && DalviDexConnection.connexionMem && DalviDexConnection.connexionSrv) {
				// First identification
				this.socketSender.send_IdentifyOsysSrv(p_login, p_password);
				// An ack above 0 means the first identification succeeded; its hex form becomes
				// the user id used as key in the memory value tables.
				if (data.getValeurAck() > 0) {
					User l_user = data.getUserConnect();
					l_user.setId(Integer.toHexString(data.getValeurAck()));
					l_user.setNom(p_login);
					l_user.setMdp(p_password);
					l_valeurRetour = true;

					// Second identification
					this.socketSender.send_IdentifyOsysConsoleWeb(p_login, p_password);

					// Get the memories description
					this.socketSender.send_GetMemoriesXML();

					// Get the users description
					this.socketSender.send_GetUsersXML();

					// Third identification
					this.socketSender.close_OsysConsoleWeb();
					this.socketSender.send_IdentifyOsysMem(p_login, p_password);

					this.socketSender.send_AutomaticAllMemory("0", "0");
				} else {
					// Fermeture de la connection
					this.socketSender.close_OsysConsoleWeb();
					this.socketSender.close_OsysMem();
					this.socketSender.close_OsysSrv();
					return false;
				}
			} else {
				// Fermeture de la connection
				if (DalviDexConnection.connexionConsoleWeb)
					this.socketSender.close_OsysConsoleWeb();
				if (DalviDexConnection.connexionMem)
					this.socketSender.close_OsysMem();
				if (DalviDexConnection.connexionSrv)
					this.socketSender.close_OsysSrv();
				return false;
			}

		} catch (DalviDexConnectionException ex) {
			ex.printStackTrace();
		}
		this.connected = l_valeurRetour;
		return l_valeurRetour;
	}

	String getConsoleDefault() {
		String l_login = data.getParameterConnection().getLogin();
		List<UsersGroup> l1 = data.getUsersGroupList();
		User l_u1;
		List<User> l_ul1;
		UsersGroup l_ug1;
		Iterator<UsersGroup> l_iter = l1.iterator();
		Iterator<User> l_iter2;
		while (l_iter.hasNext()) {
			l_ug1 = l_iter.next();
			l_ul1 = l_ug1.getUserList();
			l_iter2 = l_ul1.iterator();
			while (l_iter2.hasNext()) {
				l_u1 = l_iter2.next();
				// Logins are matched ignoring case by lower-casing both sides; returns null when
				// no user matches.
				if (l_u1.getNom().toLowerCase().equals(l_login.toLowerCase())) {
					return l_u1.getPagedefaut();
				}
			}
		}
		return null;
	}
	
	String getUserLocale() {
		String l_login = data.getParameterConnection().getLogin();
		List<UsersGroup> l1 = data.getUsersGroupList();
		User l_u1;
		List<User> l_ul1;
		UsersGroup l_ug1;
		Iterator<UsersGroup> l_iter = l1.iterator();
		Iterator<User> l_iter2;
		while (l_iter.hasNext()) {
			l_ug1 = l_iter.next();
			l_ul1 = l_ug1.getUserList();
			l_iter2 = l_ul1.iterator();
			while (l_iter2.hasNext()) {
				l_u1 = l_iter2.next();
				if (l_u1.getNom().toLowerCase().equals(l_login.toLowerCase())) {
					return l_u1.getLanguage();
				}
			}
		}
		return null;
	}
	
	/**
	 * Description:
	 * 
	 * Disconnection of the client from the DalviDex server.
	 */
	public void disconnect(boolean dispatch) {
		// Only the memory and server sockets are closed here; connected is cleared even when no
		// socket was opened.
		if (this.socketSender != null) {
			this.socketSender.close_OsysMem();
			this.socketSender.close_OsysSrv();
		}
		if (dispatch) {
			dalviDexSupport.setEventDisconnect();
		}
		connected = false;
	}

	/**
	 * readMemory (package-private)
	 * 
	 * @param name
	 * @return
	 */
	String[] readMemory(String name) {
		String[] values = data.getMemoryValues(name, data.getUserConnect());

		if (values != null)
			return values;
		else
			return readRemoteMemory(name);
	}

	/**
	 * readMemoryIndex (package-private)
	 * 
	 * @param name
	 * @param index
	 *            1-based index
	 * @return
	 */
	String readMemoryIndex(String name, int index) {
		String[] values;
		// Converts the 1-based index to 0-based and clamps at 0, e.g. 3 gives 2 and both 0 and 1
		// give 0.
		int ind = Math.max(index - 1, 0);

		values = data.getMemoryValues(name, data.getUserConnect());
		if (values != null && ind < values.length) {
			return values[ind];
		} else
			return readRemoteMemoryIndex(name, ind);
	}

	/**
	 * Requests the memory from the server and returns the values of the connected user.
	 * 
	 * @param p_nomMemoire
	 * @return
	 */
	protected String[] readRemoteMemory(String p_nomMemoire) {
		if (p_nomMemoire == null)
			return null;
		Memory memory = data.getMemoryByName(p_nomMemoire);
		if (this.socketSender != null && memory != null) {
			// send_GetMemory returns once the answer (VAL_MEM) has filled the memory's table, or
			// after SocketSender.TIME_OUT without it.
			this.socketSender.send_GetMemory(memory.getId(), "0");
			Hashtable<String, String[]> hashtable = memory.getUsersvalues();
			if (hashtable != null) {
				String[] memory_values = hashtable.get(data.getUserConnect().getId());
				if (memory_values != null) {
					return memory_values;
				}
			}
		}
		return null;
	}

	/**
	 * Requests the memory from the server and returns the value of the connected user
	 * at the given index.
	 * 
	 * @param p_nomMemoire
	 * @param index
	 * @return
	 */
	protected String readRemoteMemoryIndex(String p_nomMemoire, int index) {
		if (p_nomMemoire == null)
			return null;
		Memory memory = data.getMemoryByName(p_nomMemoire);
		if (this.socketSender != null && memory != null) {
			this.socketSender.send_GetMemory(memory.getId(), "0");
			Hashtable<String, String[]> hashtable = memory.getUsersvalues();
			if (hashtable != null) {
				String[] memory_values = hashtable.get(data.getUserConnect().getId());
				if (memory_values != null && index < memory_values.length) {
					String l_val = memory_values[index];
					if (l_val != null)
						return l_val;
				}
			}
		}
		return null;
	}

	/**
	 * writeMemoryIndex (package-private)
	 * 
	 * @param name
	 * @param value
	 * @param index
	 * @return
	 */
	boolean writeMemoryIndex(String name, String value, int index) {
		Memory memory = data.getMemoryByName(name);
		if (this.socketSender != null && memory != null) {
			// The server receives index + 1, e.g. index 0 is sent as "1"; "0" is sent by
			// writeMemory for the whole memory.
			return this.socketSender.send_SetMemory(memory.getId(), value, String.valueOf(index + 1), "0");
		}
		return false;
	}

	/**
	 * writeMemory (package-private)
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	boolean writeMemory(String name, String value) {
		Memory memory = data.getMemoryByName(name);
		if (this.socketSender != null && memory != null) {
			return this.socketSender.send_SetMemory(memory.getId(), value, "0", "0");
		} else
			return false;
	}

	/**
	 * executeLpx (package-private)
	 * 
	 * Description: Lancement du LPX.
	 * 
	 * @param p_nomScenario
	 *            scenario devant etre execute.
	 * @param p_parametreScenario
	 *            definit la liste des param(s) passes au lpx. Les params sont
	 *            joints sous la forme suivante : REF1|REF2|REF3|REF4|...
	 */
	void executeLpx(String p_nomScenario, String[] p_parametreScenario) {
		String l_parametreScenario = "";
		if (p_parametreScenario != null) {
			for (int i = 0; i < p_parametreScenario.length; i++) {
				if (p_parametreScenario[i] != null) {
					// A null first entry leaves the text empty, so the next entry begins with "|",
					// e.g. {null, "A"} gives "|A"; a null later entry is skipped.
					if (i == 0)
						l_parametreScenario = p_parametreScenario[i];
					else
						l_parametreScenario = l_parametreScenario + "|" + p_parametreScenario[i];
				}
			}
		}
		if (this.socketSender != null) {
			this.socketSender.send_ExecuteScenario("0", p_nomScenario, "0", l_parametreScenario);
		}
	}

	/**
	 * executeLpxAndWait (package-private)
	 * 
	 * Description: Execution d'un LPX et traitement de la fin d'execution.
	 * 
	 * @param p_nomScenario
	 * @param p_parametreScenario
	 * @param p_timeout
	 *            delai maximal d'attente en millisecondes
	 * 
	 * @throws DalviDexTimeoutException
	 *             si le scenario n'est pas termine avant le delai
	 */
	void executeLpxAndWait(String p_nomScenario, String[] p_parametreScenario, int p_timeout) throws DalviDexTimeoutException {
		String l_parametreScenario = "";
		if (p_parametreScenario != null) {
			for (int i = 0; i < p_parametreScenario.length; i++) {
				if (p_parametreScenario[i] != null) {
					if (i == 0)
						l_parametreScenario = p_parametreScenario[i];
					else
						l_parametreScenario = l_parametreScenario + "|" + p_parametreScenario[i];
				}
			}
		}
		if (this.socketSender != null) {
			// The scenario is marked started before the request is sent, so an end that arrives
			// quickly is not lost.
			this.data.setDebutScenario(p_nomScenario);
			this.socketSender.send_ExecuteScenario("0", p_nomScenario, "0", l_parametreScenario);
			boolean l_stop = false;
			int l_time = 0;
			while (!l_stop) {
				l_stop = this.data.isFinScenario();
				if (!l_stop) {
					try {
						Thread.sleep(50);
						l_time = l_time + 50;
						// The timeout counts only sleep steps, e.g. 1000 ms throws after the 21st
						// step at 1050 ms; an interruption is printed and waiting continues.
						if (l_time > p_timeout) {
							l_stop = true;
							throw new DalviDexTimeoutException();
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getMemoryPort() {
		return memoryPort;
	}

	public void setMemoryPort(int memoryPort) {
		this.memoryPort = memoryPort;
	}

	public int getQuartisWebPort() {
		return quartisWebPort;
	}

	public void setQuartisWebPort(int quartisWebPort) {
		this.quartisWebPort = quartisWebPort;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
