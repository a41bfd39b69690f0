/*
 * Wraps a DalviDexManager and checks its isConnected flag before each memory, locale, console and
 * scenario call, throwing DalviDexConnectionException when it is false and otherwise returning the
 * manager's result. The flag is set by a successful connect and cleared by disconnect, so the
 * manager must be connected first.
 */
package dalvidex.api;

import dalvidex.api.connection.DalviDexConnectionException;

/**
 * DalviDexDelegate (class)
 * 
 * Forwards calls to the manager after checking that it is connected.
 */
public class DalviDexDelegate {

	protected DalviDexManager manager;

	public DalviDexDelegate(DalviDexManager manager) {
		super();
		this.manager = manager;
	}

    /**
     * The index is 0-based here: the manager sends index + 1 to the server, so 0 writes slot "1",
     * while writeMemory sends "0".
     */
    public boolean writeMemoryIndex(String name, String value, int index) throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.writeMemoryIndex(name, value, index);
    }

    public boolean writeMemory(String name, String value) throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.writeMemory(name, value);
    }
    
    /**
     * The index is 1-based here: the manager reads values[max(index - 1, 0)], so 0 and 1 both
     * return the first value.
     */
    public String readMemoryIndex(String name, int index) throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.readMemoryIndex(name, index);
    }
    
    public String[] readMemory(String name) throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.readMemory(name);
    }

    public String getUserLocale() throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.getUserLocale();
    }

    public String getConsoleDefault() throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        return manager.getConsoleDefault();
    }

    /**
     * Blocks, polling every 50 ms, until the scenario's end is reported or more than p_timeout ms
     * pass, which raises DalviDexTimeoutException.
     */
    public void executeLpxAndWait(String p_nomScenario, String[] p_parametreScenario, int p_timeout) throws DalviDexConnectionException, DalviDexTimeoutException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        manager.executeLpxAndWait(p_nomScenario, p_parametreScenario, p_timeout);
    }

    public void executeLpx(String p_nomScenario, String[] p_parametreScenario) throws DalviDexConnectionException {
        if(!manager.isConnected())
            throw new DalviDexConnectionException();
        manager.executeLpx(p_nomScenario, p_parametreScenario);
    }
    
    public DalviDexManager getManager() {
		return manager;
	}

	/**
	 * Later calls check the new manager's own connected flag.
	 */
	public void setManager(DalviDexManager manager) {
		this.manager = manager;
	}

}
