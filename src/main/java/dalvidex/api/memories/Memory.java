package dalvidex.api.memories;

import java.util.Hashtable;

/**
 * Memory (class)
 * 
 * A memory of the DalviDex server, as described by the memory list, with its values per user id.
 */
public class Memory
{

    private String id;

    private String nom;

    private String type;

    private String defaut;

    private int nbvalmax;

    private String mode;

    private String visibility;

    /**
     * Values of each user, keyed by the user id (hexadecimal text).
     */
    private Hashtable<String, String[]> usersvalues = new Hashtable<String, String[]>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaut() {
        return defaut;
    }

    public void setDefaut(String defaut) {
        this.defaut = defaut;
    }

    public int getNbvalmax() {
        return nbvalmax;
    }

    public void setNbvalmax(int nbvalmax) {
        this.nbvalmax = nbvalmax;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * Returns the table itself, not a copy, so puts through it are seen by every reader. Hashtable
     * locks each call and throws NullPointerException on a null key or value, so a user id and its
     * value array must both be non-null.
     */
    public Hashtable<String, String[]> getUsersvalues() {
        return usersvalues;
    }

}
