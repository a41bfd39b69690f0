/*
 * Holds the six connection settings (host, three ports, login, password) as strings. They are
 * filled either by the six-argument constructor or by initialize from command-line style
 * arguments. Ports stay unparsed here; SocketSender turns them into ints with Integer.parseInt.
 */
package dalvidex.api.connection;

public class DalviDexParameters
{

    /**
     * Each argument must start with one of these prefixes followed by exactly one separator
     * character, which initialize skips with length() + 1.
     */
    public static final String QUARTIS_TOOLS_SERVER_PARAMETER   = "_qt-server";
    public static final String QUARTIS_TOOLS_SRV_PORT_PARAMETER = "_qt-srv-port";
    public static final String QUARTIS_TOOLS_MEM_PORT_PARAMETER = "_qt-mem-port";
    public static final String QUARTIS_TOOLS_WEB_PORT_PARAMETER = "_qt-web-port";
    public static final String QUARTIS_TOOLS_LOGIN_PARAMETER    = "_qt-login";
    public static final String QUARTIS_TOOLS_PASSWORD_PARAMETER = "_qt-password";

    private String             login;

    private String             password;

    private String             hostname;

    private String             portSrv;

    private String             portMem;

    private String             portConsole;

    public DalviDexParameters() {
        super();
    }

    /**
     * The argument order differs from the field names: p_nameServer goes to hostname.
     */
    public DalviDexParameters(String p_login, String p_password, String p_nameServer,
            String p_portSrv, String p_portMem, String p_portConsole) {
        super();
        login = p_login;
        password = p_password;
        hostname = p_nameServer;
        portSrv = p_portSrv;
        portMem = p_portMem;
        portConsole = p_portConsole;
    }

    /**
     * Arguments matching no prefix are ignored, and a later argument for the same setting
     * overrides an earlier one. Prefixes are tested in order with startsWith, so a new prefix that
     * begins with an existing one must be tested before it. Settings not given keep their current
     * value, which is null after the no-argument constructor.
     */
    public void initialize(String[] args)
    {
        for (String arg : args)
        {
            if (arg.startsWith(QUARTIS_TOOLS_SERVER_PARAMETER)) {
                // E.g. "_qt-server=myhost" skips 10 + 1 characters and sets hostname to "myhost";
                // any single separator character works the same way.
                setHostname(arg.substring(QUARTIS_TOOLS_SERVER_PARAMETER.length() + 1));
            } else if (arg.startsWith(QUARTIS_TOOLS_SRV_PORT_PARAMETER)) {
                setPortSrv(arg.substring(QUARTIS_TOOLS_SRV_PORT_PARAMETER.length() + 1));
            }

            else if (arg.startsWith(QUARTIS_TOOLS_MEM_PORT_PARAMETER)) {
                setPortMem(arg.substring(QUARTIS_TOOLS_MEM_PORT_PARAMETER.length() + 1));
            }

            else if (arg.startsWith(QUARTIS_TOOLS_WEB_PORT_PARAMETER)) {
                setPortConsole(arg.substring(QUARTIS_TOOLS_WEB_PORT_PARAMETER.length() + 1));
            }

            else if (arg.startsWith(QUARTIS_TOOLS_LOGIN_PARAMETER)) {
                setLogin(arg.substring(QUARTIS_TOOLS_LOGIN_PARAMETER.length() + 1));
            }

            else if (arg.startsWith(QUARTIS_TOOLS_PASSWORD_PARAMETER)) {
                setPassword(arg.substring(QUARTIS_TOOLS_PASSWORD_PARAMETER.length() + 1));
            }

        }
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortConsole() {
        return portConsole;
    }

    public void setPortConsole(String portConsole) {
        this.portConsole = portConsole;
    }

    public String getPortMem() {
        return portMem;
    }

    public void setPortMem(String portMem) {
        this.portMem = portMem;
    }

    public String getPortSrv() {
        return portSrv;
    }

    public void setPortSrv(String portSrv) {
        this.portSrv = portSrv;
    }

}
