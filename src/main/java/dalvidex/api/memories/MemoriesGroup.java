/*
 * Holds one memory group's id, name and list of Memory objects. getMemoryList hands out the list
 * field itself, so callers add or remove the group's memories through it.
 */
package dalvidex.api.memories;

import java.util.ArrayList;
import java.util.List;

/**
 * MemoriesGroup (class)
 * 
 * A group of memories of the memory list.
 */
public class MemoriesGroup
{

    private String id;

    private String nom;

    private List<Memory> memoryList = new ArrayList<Memory>();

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

    public List<Memory> getMemoryList() {
        return memoryList;
    }

}
