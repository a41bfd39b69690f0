package dalvidex.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import dalvidex.api.connection.DalviDexParameters;
import dalvidex.api.memories.MemoriesGroup;
import dalvidex.api.memories.Memory;
import dalvidex.api.users.User;
import dalvidex.api.users.UsersGroup;

/**
 * DalviDexData (class)
 * 
 * Holds the memory groups, user groups, connected user and connection state
 * received from the DalviDex server.
 */
public class DalviDexData {

    private List<MemoriesGroup> memoriesGroupList;
    private List<UsersGroup> usersGroupList;
    private int valeurAck = 0;
    private User userConnect;

    final int SCENARIO_LIBRE = 0;
    final int SCENARIO_DEBUT = 1;
    final int SCENARIO_FIN = 2;

    /**
     * Moves LIBRE to DEBUT on setDebutScenario, DEBUT to FIN on a matching setFinScenario, and
     * back to LIBRE when isFinScenario reads FIN.
     */
    private int _etatScenario = SCENARIO_LIBRE;
    private String _scenarioEncours = "";
    /**
     * Counts messages containing "</lst"; initialization is complete only at exactly 2, and a
     * third such message makes getEndInitializationXML false again.
     */
    private int _stateInitializationXML = 0;
    /**
     * Counts calls to setConnectionDalviDex; the connection is reported complete only when
     * this reaches exactly 3, so a fourth call makes getEndConnectionDalviDex false again.
     */
    private int _stateConnectionDalviDex = 0;
    private DalviDexParameters _connectionParameter;

    /**
     * No-args constructor
     */
    public DalviDexData() {
        memoriesGroupList = new ArrayList<MemoriesGroup>();
        usersGroupList = new ArrayList<UsersGroup>();
        userConnect = new User();
    }

    void setParameterConnection(String p_login, String p_password, String p_nameServer, String p_portSrv, String p_portMem, String p_portConsole) {
        _connectionParameter = new DalviDexParameters(p_login, p_password, p_nameServer, p_portSrv, p_portMem, p_portConsole);
    }

    public DalviDexParameters getParameterConnection() {
        return _connectionParameter;
    }

    public void setConnectionDalviDex() {
        _stateConnectionDalviDex++;
    }

    /**
     * getEndConnectionDalviDex
     * -----------------------------------------------------------------------------------------------
     * Description: Verification de la connection de DalviDex.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : /
     * Sortie(s) : boolean - True : DalviDex est connecte.
     * : False : DalviDex n'est pas connecte.
     * @return
     */
    public boolean getEndConnectionDalviDex() {
        if (this._stateConnectionDalviDex == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any message containing "</lst" anywhere counts, so two list endings in one message still add
     * only 1; a null message throws NullPointerException.
     */
    public void processEndInitializationXML(String p_message) {
        if (p_message.indexOf("</lst") != -1) {
            _stateInitializationXML++;
        }
    }

    public boolean getEndInitializationXML() {
        if (_stateInitializationXML == 2) {
            return true;
        } else {
            return false;
        }
    }

    public void setDebutScenario(String p_nomScenario) {
        _scenarioEncours = p_nomScenario;
        _etatScenario = SCENARIO_DEBUT;
    }

    /**
     * The name is compared ignoring case, and an end for any other scenario is ignored; a new
     * setDebutScenario replaces the watched name.
     */
    public void setFinScenario(String p_nomScenario) {
        if (p_nomScenario.equalsIgnoreCase(_scenarioEncours)) {
            _etatScenario = SCENARIO_FIN;
        }
    }

    /**
     * isFinScenario
     * -----------------------------------------------------------------------------------------------
     * Description: fin d'execution des scenarios
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : /
     * Sortie(s) : Retourne un boolean. - true : Fin du scenario.
     * : - false : Scenario en cours d'execution.
     * @return
     */
    public boolean isFinScenario() {
        if (_etatScenario == SCENARIO_FIN) {
            _etatScenario = SCENARIO_LIBRE;
            return true;
        } else {
            return false;
        }
    }

    /**
     * getMemoryValues
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche dans la liste la memoire et retourne ses valeurs.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : nom : nom de la memoire recherchee
     * : user : utilisateur dont on lit les valeurs
     * Sortie(s) : String[] - contient toutes les donnees de la memoire
     * @param nom
     * @param user
     * @return
     */
    public String[] getMemoryValues(String nom, User user) {
        String[] memoryValue = null;
        MemoriesGroup memoriesGroup;
        Memory memory;
        List<Memory> memoryList;

        for (int i = 0; i < this.memoriesGroupList.size(); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            memoryList = memoriesGroup.getMemoryList();
            for (int j = 0; j < memoryList.size(); j++) {
                memory = memoryList.get(j);
                if (memory.getNom().equals(nom)) {
                    // The per-user table is keyed by user id, which connect sets to the hex text
                    // of the ack value, e.g. ack 26 gives key "1a".
                    memoryValue = memory.getUsersvalues().get(user.getId());
                }
            }
        }
        return memoryValue;
    }

    /**
     * Method that takes the data received and creates the document of memories
     * for the connected user
     *
     * @return document memories
     */
    public synchronized Document getMemoriesDocument() {
        if (userConnect != null) {
            return getMemoriesDocument(userConnect);
        } else {
            return null;
        }
    }

    /**
     * Returns null only if the parser cannot be configured; the stack trace is printed and no
     * exception reaches the caller.
     */
    public synchronized Document getMemoriesDocument(User user) {
        Document document = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            document = builder.newDocument();

            Node root = document.createElement("memories");
            document.appendChild(root);

            MemoriesGroup memoriesGroup;
            Memory memory;
            List<Memory> memoryList;
            String[] values;

            for (int i = 0; i < this.memoriesGroupList.size(); i++) {
                Element memoryGroupNode = document.createElement("memory-group");
                root.appendChild(memoryGroupNode);

                memoriesGroup = this.memoriesGroupList.get(i);
                memoryGroupNode.setAttribute("id", memoriesGroup.getId());
                memoryGroupNode.setAttribute("name", memoriesGroup.getNom());
                memoryList = memoriesGroup.getMemoryList();

                for (int j = 0; j < memoryList.size(); j++) {
                    Element memoryNode = document.createElement("memory");
                    memoryGroupNode.appendChild(memoryNode);
                    memory = memoryList.get(j);

                    memoryNode.setAttribute("id", memory.getId());
                    memoryNode.setAttribute("name", memory.getNom());
                    memoryNode.setAttribute("default", memory.getDefaut());
                    memoryNode.setAttribute("mode", memory.getMode());
                    memoryNode.setAttribute("type", memory.getType());
                    memoryNode.setAttribute("visibility", memory.getVisibility());
                    memoryNode.setAttribute("max-values", String.valueOf(memory.getNbvalmax()));

                    // getting the memory values for the specified user
                    values = memory.getUsersvalues().get(user.getId());
                    // A user with no stored values gets a single value, the memory's default, so
                    // every memory element has at least one value child.
                    if (values == null) {
                        values = new String[]{memory.getDefaut()};
                    }

                    for (int k = 0; k < values.length; k++) {
                        Element memoryValueNode = document.createElement("value");
                        memoryNode.appendChild(memoryValueNode);
                        // Value indexes written here are 0-based, e.g. three values give indexes
                        // 0, 1 and 2.
                        memoryValueNode.setAttribute("index", String.valueOf(k));
                        memoryValueNode.setTextContent(values[k]);
                    }
                }
            }

        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }

        return document;
    }

    /**
     * Method that takes the data received and returns the memories of the connected
     * user and their respective values (hash map)
     *
     * @return map of memory names to values
     */
    public synchronized Map<String, String[]> getMemoriesMap() {
        return getMemoriesMap(userConnect);
    }

    /**
     * Memory names are map keys, so when two groups hold a memory with the same name the later one
     * replaces the earlier entry.
     */
    public synchronized Map<String, String[]> getMemoriesMap(User user) {
        Map<String, String[]> map = new HashMap<String, String[]>();

        MemoriesGroup memoriesGroup;
        Memory memory;
        List<Memory> memoryList;
        String[] values;
        String name;

        for (int i = 0; i < this.memoriesGroupList.size(); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            memoryList = memoriesGroup.getMemoryList();
            for (int j = 0; j < memoryList.size(); j++) {
                memory = memoryList.get(j);
                name = memory.getNom();
                values = memory.getUsersvalues().get(user.getId());
                if (values == null) {
                    values = new String[]{memory.getDefaut()};
                }
                map.put(name, values);
            }
        }

        return map;
    }

    /**
     * getNextAllMemory
     * -----------------------------------------------------------------------------------------------
     * Description: Retourne la memoire a la position donnee, tous groupes confondus.
     * ------------------------------------------------------------------------------------------------
     * @param p_index
     * @return
     */
    public Memory getNextAllMemory(int p_index) {
        MemoriesGroup memoriesGroup;
        int l_indice = 0;
        List<Memory> memoryList;

        for (int i = 0; i < this.memoriesGroupList.size(); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            memoryList = memoriesGroup.getMemoryList();
            for (int j = 0; j < memoryList.size(); j++) {
                if (l_indice == p_index) {
                    return memoryList.get(j);
                }
                l_indice++;
            }
        }
        return null;
    }

    /**
     * getMemoryByName
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche une memoire dans la liste et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : nom : nom de la memoire recherchee
     * Sortie(s) : Memory - contient toutes les donnees de la memoire
     * @param nom
     * @return
     */
    public Memory getMemoryByName(String nom) {
        Memory memory_return = null;
        MemoriesGroup memoriesGroup;
        Memory memory;
        List<Memory> memoryList;

        for (int i = 0; i < this.memoriesGroupList.size(); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            memoryList = memoriesGroup.getMemoryList();
            for (int j = 0; j < memoryList.size(); j++) {
                memory = memoryList.get(j);
                if (memory.getNom().equals(nom)) {
                    memory_return = memory;
                    return memory_return;
                }
            }
        }
        return memory_return;
    }

    /**
     * getMemoryByGrp
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche une memoire dans un groupe et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : nom : nom de la memoire recherchee
     * : nomGrp : nom du groupe de memoire
     * Sortie(s) : Memory - contient toutes les donnees de la memoire
     * @param nom
     * @param nomGrp
     * @return
     */
    public Memory getMemoryByGrp(String nom, String nomGrp) {
        Memory memory_return = null;
        MemoriesGroup memoriesGroup;
        Memory memory;
        List<Memory> memoryList;
        boolean l_trouve = false;
        // Only the first group with the given name is searched to the end; a later group with the
        // same name is searched only if the first holds no such memory.
        for (int i = 0; (i < this.memoriesGroupList.size() && !l_trouve); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            if (memoriesGroup.getNom().equals(nomGrp)) {
                memoryList = memoriesGroup.getMemoryList();
                for (int j = 0; (j < memoryList.size() && !l_trouve); j++) {
                    memory = memoryList.get(j);
                    if (memory.getNom().equals(nom)) {
                        memory_return = memory;
                        l_trouve = true;
                    }
                }
            }
        }
        return memory_return;
    }

    /**
     * getMemoryById
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche une memoire dans la liste et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : id : id de la memoire
     * Sortie(s) : Memory - contient toutes les donnees de la memoire
     * @param id
     * @return
     */
    public Memory getMemoryById(String id) {
        // Keeps scanning after a match, so with duplicate ids the last memory found is returned.
        Memory memory_return = null;
        MemoriesGroup memoriesGroup;
        Memory memory;
        List<Memory> memoryList;
        for (int i = 0; i < this.memoriesGroupList.size(); i++) {
            memoriesGroup = this.memoriesGroupList.get(i);
            memoryList = memoriesGroup.getMemoryList();
            for (int j = 0; j < memoryList.size(); j++) {
                memory = memoryList.get(j);
                if (memory.getId().equals(id)) {
                    memory_return = memory;
                }
            }
        }
        return memory_return;
    }

    /**
     * getMemoriesGroup
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche un group de memoire dans la liste et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : id : id du group de memoire recherche
     * Sortie(s) : MemoriesGroup - contient toutes les donnees du group de memoire
     * @param id
     * @return
     */
    public MemoriesGroup getMemoriesGroup(String id) {
        MemoriesGroup mg = null, mg_compar;

        if (this.memoriesGroupList != null) {
            for (int i = 0; i < this.memoriesGroupList.size(); i++) {
                mg_compar = this.memoriesGroupList.get(i);
                if (mg_compar.getId().equals(id)) {
                    // Keeps scanning after a match, so with duplicate ids the last group is
                    // returned.
                    mg = mg_compar;
                }
            }
        }
        return mg;
    }

    /**
     * getUserById
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche un user dans la liste et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : id : id de l'user
     * Sortie(s) : User - contient toutes les donnees de l'user
     * @param id
     * @return
     */
    public User getUserById(String id) {
        User user_return = null;
        UsersGroup usersGroup;
        User user;
        List<User> userList;
        for (int i = 0; i < this.usersGroupList.size(); i++) {
            usersGroup = this.usersGroupList.get(i);
            userList = usersGroup.getUserList();
            for (int j = 0; j < userList.size(); j++) {
                user = userList.get(j);
                if (user.getId().equals(id)) {
                    // Keeps scanning after a match, so with duplicate ids the last user found is
                    // returned.
                    user_return = user;
                }
            }
        }
        return user_return;
    }

    /**
     * getUsersGroup
     * -----------------------------------------------------------------------------------------------
     * Description: Recherche un group d'user dans la liste et retourne ses donnees.
     * -----------------------------------------------------------------------------------------------
     * Entree(s) : id : id du group d'user recherche
     * Sortie(s) : UsersGroup - contient toutes les donnees du group d'user
     * @param id
     * @return
     */
    public UsersGroup getUsersGroup(String id) {
        UsersGroup ug = null, ug_compar;

        if (this.usersGroupList != null) {
            for (int i = 0; i < this.usersGroupList.size(); i++) {
                ug_compar = this.usersGroupList.get(i);
                if (ug_compar.getId().equals(id)) {
                    ug = ug_compar;
                }
            }
        }
        return ug;
    }

    public List<MemoriesGroup> getMemoriesGroupList() {
        return memoriesGroupList;
    }

    public void setMemoriesGroupList(List<MemoriesGroup> memoriesGroupList) {
        this.memoriesGroupList = memoriesGroupList;
    }

    public List<UsersGroup> getUsersGroupList() {
        return usersGroupList;
    }

    public void setUsersGroupList(List<UsersGroup> usersGroupList) {
        this.usersGroupList = usersGroupList;
    }

    public int getValeurAck() {
        return valeurAck;
    }

    public void setValeurAck(int valeurAck) {
        this.valeurAck = valeurAck;
    }

    public User getUserConnect() {
        return userConnect;
    }

    public void setUserConnect(User userConnect) {
        this.userConnect = userConnect;
    }

}
