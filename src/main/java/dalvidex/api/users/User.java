/*
 * Plain holder for one user, as read from the user list or set for the connected user. id holds
 * the hexadecimal form of the number the list gives, so a listed id 27 is stored as "1b".
 */
package dalvidex.api.users;

/**
 * User (class)
 * 
 * A user of the DalviDex server, as described by the user list, or the connected user.
 */
public class User
{

    private String id;

    private String nom;

    private String mdp;

    private String host;

    private String mail;

    private String pagedefaut;

    /**
     * Filled from the list's langue attribute, so a user listed with langue "en" reads back "en".
     */
    private String language;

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

    public void setMdp(String mdp) {
        this.mdp = mdp;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPagedefaut() {
        return pagedefaut;
    }

    public void setPagedefaut(String pagedefaut) {
        this.pagedefaut = pagedefaut;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
