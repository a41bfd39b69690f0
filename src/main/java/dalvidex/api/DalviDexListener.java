package dalvidex.api;

/**
 * DalviDexListener (interface)
 * 
 * Receives DalviDex events.
 */
public interface DalviDexListener {

	/**
	 * onOpenConsole
	 * 
	 * Description: Permet d'ouvrir une page web
	 * 
	 * @param url
	 *            est le chemin de la page web
	 */
	public void onOpenConsole(String url);

	/**
	 * onCloseConsole
	 * 
	 * Description: Permet de fermer des pages web ouvertes
	 * 
	 * @param cursor
	 *            est le numero de la console
	 */
	public void onCloseConsole(String cursor);

	/**
	 * onDisconnect
	 * 
	 * Description: Permet de signaler une deconnexion
	 */
	public void onDisconnect();

	/**
	 * onChangeMemory
	 * 
	 * Description: Permet de signaler que la valeur d'une memoire a change
	 * 
	 * @param name
	 *            nom de la memoire
	 * @param value
	 *            valeur de la memoire
	 */
	public void onChangeMemory(String name, String[] value);

	/**
	 * onChangeMemoryIndex
	 * 
	 * Description: Permet de signaler que la valeur d'une memoire a change a un index donne
	 * 
	 * @param name
	 *            nom de la memoire
	 * @param value
	 *            valeur de la memoire
	 * @param index
	 *            index de la valeur
	 */
	public void onChangeMemoryIndex(String name, String value, int index);

}
