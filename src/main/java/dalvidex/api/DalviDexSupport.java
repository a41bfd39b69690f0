/*
 * Process-wide registry of DalviDexListener objects that fans out memory, memory-index, disconnect
 * and console open/close notifications. getInstance creates the single shared instance on first
 * call and returns it afterwards. Each setEvent method calls the matching callback directly on
 * every registered listener, in the order they were added, on the caller's thread.
 */
package dalvidex.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DalviDexSupport implements Serializable
{
    List<DalviDexListener>  listenersDalviDex          = new ArrayList<DalviDexListener>();
    
    private static DalviDexSupport instance;
    
    public static DalviDexSupport getInstance() {
        if (null == instance) {
            instance = new DalviDexSupport();
        }
        return instance;        
    }

    private DalviDexSupport() {
        super();
    }

    /**
     * Adding a listener that is already registered (by equals) does nothing, so each listener
     * appears in the list at most once.
     */
    public void addDalviDexListener(DalviDexListener listener) {
        if (!listenersDalviDex.contains(listener))
            listenersDalviDex.add(listener);
    }
    
    public void removeDalviDexListener(DalviDexListener listener) {
        if (listenersDalviDex.contains(listener))
            listenersDalviDex.remove(listener);
    }
    
    
    
    public void setEventChangeMemory(String nom,String[] valeur) {
    	// A callback that adds or removes listeners makes the ArrayList iterator throw
    	// ConcurrentModificationException. An exception thrown by one listener stops delivery to
    	// the listeners after it.
    	for( DalviDexListener listener : listenersDalviDex ) {
            listener.onChangeMemory(nom, valeur);
        }
    }
    
    public void setEventChangeMemoryIndex(String nom, String valeur, int index) {
    	for( DalviDexListener listener : listenersDalviDex ) {
    		listener.onChangeMemoryIndex(nom, valeur, index);
    	}
    }
    
    public void setEventDisconnect() {
    	for( DalviDexListener listener : listenersDalviDex ) {
    		listener.onDisconnect();
    	}
    }
    
    public void setEventOpenConsole(String nom) {
    	for( DalviDexListener listener : listenersDalviDex ) {
    		listener.onOpenConsole(nom);
    	}
    }
    
    public void setEventCloseConsole(String nom) {
    	for( DalviDexListener listener : listenersDalviDex ) {
    		listener.onCloseConsole(nom);
    	}
    }
}
