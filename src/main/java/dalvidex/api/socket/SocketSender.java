/*
 * Opens and drives three text-command connections, OsysSrv, OsysConsoleWeb and OsysMem, built in
 * the constructor from the DalviDexParameters held by the DalviDexData. Each connection connects
 * at once, but its worker thread only starts when the matching start_ method is called. The send_
 * methods build one command line by string concatenation and send it on one connection. Some then
 * block in attendReponse or attendReponseComplete with TIME_OUT, and the others return right after
 * sending.
 */
package dalvidex.api.socket;

import dalvidex.api.DalviDexData;
import dalvidex.api.DalviDexManager;
import dalvidex.api.connection.DalviDexConnectionException;
import dalvidex.api.connection.DalviDexParameters;
import dalvidex.api.socket.osysconsoleweb.OsysConsoleWeb;
import dalvidex.api.socket.osysmem.OsysMem;
import dalvidex.api.socket.osyssrv.OsysSrv;

public class SocketSender {
	
	/**
	 * Single wait limit passed to every attendReponse and attendReponseComplete call in this
	 * class.
	 */
	public static final int TIME_OUT = 20000;
	
	private Thread osysSrvThread;
	private OsysSrv osysSrv;
	
	private Thread osysMemThread;
	private OsysMem osysMem;
	
    private Thread osysConsoleWebThread;
    private OsysConsoleWeb osysConsoleWeb;
    
    private String login;
    private DalviDexData data;

	/**
	 * Connects in the order Srv, ConsoleWeb, Mem. A missing or non-numeric port string makes
	 * Integer.parseInt throw NumberFormatException. login must be non-null because it is
	 * upper-cased for thread names: login "ab" gives "AB-SRV", "AB-WEB" and "AB-MEM".
	 */
	public SocketSender(DalviDexData data, String login) throws DalviDexConnectionException
	{
		this.data = data;
		this.login = login;
		
        DalviDexParameters cp = data.getParameterConnection();
        if(cp != null) {
	        osysSrv = new OsysSrv(data, cp.getHostname(),Integer.parseInt(cp.getPortSrv()));
	        osysSrv.connect();
	        osysSrvThread = new Thread(osysSrv,login.toUpperCase() + "-SRV");
            osysSrvThread.setDaemon(true);
            
	        osysConsoleWeb = new OsysConsoleWeb(data, cp.getHostname(),Integer.parseInt(cp.getPortConsole()));
	        osysConsoleWeb.connect();
	        osysConsoleWebThread = new Thread(osysConsoleWeb,login.toUpperCase() + "-WEB");
	        osysConsoleWebThread.setDaemon(true);
	        
	        osysMem = new OsysMem(data, cp.getHostname(),Integer.parseInt(cp.getPortMem()));
	        osysMem.connect();
	        osysMemThread = new Thread(osysMem,login.toUpperCase() + "-MEM");
            osysMemThread.setDaemon(true);
        }
        else {
        	throw new DalviDexConnectionException();
        }
	}
	
	/**
	 * Each start_ method may run only once, because a second call starts the same Thread object
	 * again and throws IllegalThreadStateException.
	 */
	public void start_OsysSrv()
	{
		osysSrv.setRun(true);
		osysSrvThread.start();
	}

	public void start_OsysMem()
	{
		osysMem.setRun(true);
		osysMemThread.start();
	}

	public void start_OsysConsoleWeb()
	{
		osysConsoleWeb.setRun(true);
		osysConsoleWebThread.start();
	}
	
	/**
	 * The run flag is cleared first and then a bare ECHO is sent on the same connection. The
	 * method does not wait for the thread to end.
	 */
	public void close_OsysSrv()
	{
		osysSrv.setRun(false);
		osysSrv.send("ECHO ");
	}

	public void close_OsysMem()
	{
		osysMem.setRun(false);
		osysMem.send("ECHO ");
	}
	
	public void close_OsysConsoleWeb()
	{
		osysConsoleWeb.setRun(false);
		osysConsoleWeb.send("ECHO ");
	}
	
	public void send_EchoOsysSrv(String message)
	{
		osysSrv.send("ECHO " + message);
	}
	
	public void send_EchoOsysMem(String message)
	{
		osysMem.send("ECHO " + message);
	}
	
	public void send_EchoOsysConsoleWeb(String message)
	{
		osysConsoleWeb.send("ECHO " + message);
	}
	
	public void send_IdentifyOsysSrv(String login, String password)
	{
		if(login == null) login = "";
		if(password == null) password = "";
		if(password.equals("")) password = "[]";
		
		osysSrv.send("USER @ID0 " + password + " " + login + " QUARTIS_WEB " + DalviDexManager.VERSION);
		osysSrv.attendReponse(TIME_OUT);
	}
	
	public void send_IdentifyOsysMem(String login, String password)
	{
		if(login == null) login = "";
		if(password == null) password = "";
		if(password.equals("")) password = "[]";
		
		osysMem.send("USER @ID0 " + password + " " + login + " QUARTIS_WEB " + DalviDexManager.VERSION);
		osysMem.attendReponse(TIME_OUT);
	}
	
	public void send_IdentifyOsysConsoleWeb(String login, String password)
	{
		if(login == null) login = "";
		if(password == null) password = "";
		if(password.equals("")) password = "[]";
		
		// Unlike the other two identify methods, this command carries no version.
		osysConsoleWeb.send("USER @ID0 " + password + " " + login + " QUARTIS_WEB");
		osysConsoleWeb.attendReponse(TIME_OUT);
	}
	
	public boolean send_SetMemory(String memory_id, String memory_value, String memory_index, String user_id)
	{
		try {
			if(memory_value == null) memory_value = "";
			memory_value = "[" + memory_value + "]";
			
			String message = "CONTBAS SET @ID" + memory_id + " @ID" + user_id + " @ID" + user_id + " " + memory_index + " " + memory_value + " " + (System.currentTimeMillis() / 1000L); 
			osysMem.send(message);
			osysMem.attendReponse(TIME_OUT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Waits with attendReponseComplete rather than attendReponse. The user id appears twice, as in
	 * every memory command here.
	 */
	public boolean send_GetMemory(String memory_id, String user_id)
	{
		try {
			String message = "CONT GET @ID" + memory_id + " @ID" + user_id + " @ID" + user_id; 
			osysMem.send(message);
			osysMem.attendReponseComplete(TIME_OUT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends without waiting for any reply, unlike send_AutomaticInformation.
	 */
	public boolean send_AutomaticAllMemory(String memory_id, String user_id)
	{
		try {
			String message = "REQ ALL ADD @ID" + memory_id + " @ID" + user_id + " @ID" + user_id; 
			osysMem.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean send_AutomaticInformation(String memory_id, String user_id)
	{
		try {
			String message = "REQ ADD @ID" + memory_id + " @ID" + user_id + " @ID" + user_id;
			osysMem.send(message);
			osysMem.attendReponseComplete(TIME_OUT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
    }
	
	public boolean send_ExecuteScenario(String scenario_id, String scenario_name, String user_id, String parametres)
	{
		try {
			String message = "LPX LPX EXEC @ID" + scenario_id + " " + scenario_name + " [" + parametres + "] C @ID" + user_id; 
			osysSrv.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean send_GetMemoriesXML()
	{
		try {
			String message = "LST_MEM";
			osysConsoleWeb.send(message);
			osysConsoleWeb.attendReponse(TIME_OUT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * With unSeulGrp true the command is "LST_GRP_MEM name"; with false, " 1" is appended. No
     * reply is awaited.
     */
    public boolean send_GetGrpMemoriesXML(String nomGrpMem, boolean unSeulGrp)
    {
        try {
            String message;
            if(unSeulGrp) {
                message = "LST_GRP_MEM " + nomGrpMem;
                
            } else {
            	message = "LST_GRP_MEM " + nomGrpMem + " 1";
            }
            
            osysConsoleWeb.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean send_GetUsersXML()
	{
		try {
			String message = "LST_USER";
			osysConsoleWeb.send(message);
			osysConsoleWeb.attendReponse(TIME_OUT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only LST_MEM and LST_USER wait for a reply; this list request returns right after sending.
	 */
	public boolean send_GetScenariosXML()
	{
		try {
			String message = "LST_LPX";
			osysConsoleWeb.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
