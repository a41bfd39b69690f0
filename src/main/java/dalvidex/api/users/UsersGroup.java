/*
 * Holds one user group's id, name and list of User objects. getUserList returns the list field
 * itself, so the group is filled through it.
 */
package dalvidex.api.users;

import java.util.ArrayList;
import java.util.List;

/**
 * UsersGroup (class)
 * 
 * A group of users of the user list.
 */
public class UsersGroup
{

    private String id;

    private String nom;

    private List<User> userList = new ArrayList<User>();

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

    public List<User> getUserList() {
        return userList;
    }

}
