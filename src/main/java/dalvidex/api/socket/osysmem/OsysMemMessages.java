/*
 * Parses line-based replies from the memory server into per-user value arrays stored in each
 * Memory's usersvalues table, and returns events for change notifications. A VAL_MEM_BASE line is
 * handled at once. A VAL_MEM or MOD_VAL line opens a block that is buffered until a line exactly
 * equal to "}" and is then parsed as a whole. A finished VAL_MEM block marks the reply complete
 * and yields no events, and a finished MOD_VAL block yields index events plus one whole-array
 * event. The buffering state is static, so all instances share it. Each traiterMessage call resets
 * the completion flag, so litReponseComplete must be read right after that call.
 */
package dalvidex.api.socket.osysmem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import dalvidex.api.DalviDexData;
import dalvidex.api.event.DalviDexEvent;
import dalvidex.api.event.DalviDexMemoryEvent;
import dalvidex.api.event.DalviDexMemoryIndexEvent;
import dalvidex.api.memories.Memory;

public class OsysMemMessages
{

	/**
	 * Static: every instance shares one open block, so lines from two connections handled together
	 * would mix into the same buffer.
	 */
	private static boolean isConcatMessage = false;
	private static StringBuffer concatMessage;
	private boolean _reponseComplete = false;
	private DalviDexData data;

	public OsysMemMessages(DalviDexData data)
	{
		this.data = data;
	}

	public DalviDexEvent[] traiterMessage(String message)
	{
		DalviDexEvent[] events = null;
		_reponseComplete = false;
		
		if (message != null)
		{		
			// Inside a block, every line is appended with its newline, and only a line exactly
			// equal to "}" closes the block.
			if (isConcatMessage)
			{
				if (concatMessage == null)
					concatMessage = new StringBuffer();
				concatMessage.append(message + "\n");
				if (message.equals("}"))
				{
					isConcatMessage = false;
					// The closing line is part of the buffer, so the block text starts with its
					// header line, and that header picks the parser.
					if (concatMessage.toString().toLowerCase().startsWith("val_mem"))
					{
						_reponseComplete = true; // Réponse à CONT GET ou REQ ADD
						traiterValMem(concatMessage.toString()); 
					}
					else if (concatMessage.toString().toLowerCase().startsWith("mod_val"))
						events = traiterModVal(concatMessage.toString());
					concatMessage = new StringBuffer();
				}
			}
			else
			{
				// Must be tested before "val_mem" because it shares that prefix. For example,
				// "VAL_MEM_BASE 12@ID 3@ID x" is handled at once, while "VAL_MEM 12@ID 3@ID" opens
				// a block.
				if (message.toLowerCase().startsWith("val_mem_base")){
					traiterValMemBase(message); 
				} else if (message.toLowerCase().startsWith("val_mem") || message.toLowerCase().startsWith("mod_val"))
				{
					isConcatMessage = true;
					concatMessage = new StringBuffer();
					concatMessage.append(message + "\n");
				}
			}
		}
		
		return events;
	}
	
	public boolean litReponseComplete()
	{		
		return _reponseComplete;
	}

	private void traiterValMemBase(String message)
	{
		try
		{
			String[] params = message.split(" ");
			// For example, "12@ID" becomes the key "12".
			String memory_id = params[1].replace("@ID", "");
			String user_id = params[2].replace("@ID", "");
			String memory_value_1 = params[3];
			if (memory_value_1.equals("[]"))
				memory_value_1 = "";

			Memory memory = data.getMemoryById(memory_id);

			if (memory != null)
			{
				Hashtable<String, String[]> hashtable = memory.getUsersvalues();
				String[] memory_values = hashtable.get(user_id);
				if (memory_values != null && memory_values.length > 0)
					memory_values[0] = memory_value_1;					
				hashtable.put(user_id, memory_values);
			}
		} catch (Exception e)
		{
			e.printStackTrace();			
		}
	}

	/**
	 * Scans the block lines for the header ids, INDEX_MAX, VAL_DEFAULT and VAL entries. The
	 * else-if order matters because "val_mem" and "val_default" both also start with "val".
	 */
	private void traiterValMem(String message)
	{
		String memory_id = null;
		String user_id = null;
		String memory_value_1 = null;
		String val_defaut = "";
		int index_max = 0;
		
		String[] parties = message.split("\n");
		for (int i = 0; i < parties.length; i++)
		{
			if (parties[i].toLowerCase().startsWith("val_mem"))
			{
				String[] ids = parties[i].split(" ");
				if (ids.length >= 3)
				{
					memory_id = ids[1].replace("@ID", "");
					user_id = ids[2].replace("@ID", "");
				}
			}
			else if (parties[i].toLowerCase().startsWith("index_max"))
			{
				String[] splitIndex = parties[i].split(" ");
				// A negative size is clamped to 0, which then selects the default-value branch.
				index_max = Math.max(0, Integer.parseInt(splitIndex[1]));
			}
			else if (parties[i].toLowerCase().startsWith("val_default"))
			{
				String[] splitValDefaut = parties[i].split(" ");
				val_defaut = splitValDefaut[1];
				if (val_defaut.equals("[]"))
					val_defaut = "";
			}
			else if (parties[i].toLowerCase().startsWith("val")){
				String[] ids = parties[i].split(" ");
				// A VAL line with fewer than three words throws ArrayIndexOutOfBoundsException.
				// Nothing catches it in this class, so it propagates out of traiterMessage.
				memory_value_1 = ids[2];
			}
		}
		
		Memory memory = data.getMemoryById(memory_id);
		if (memory != null)
		{
			String[] memory_values = memory.getUsersvalues().get(user_id);
			// With no INDEX_MAX, or a size of 0, the array becomes the single default value and
			// all VAL lines are ignored.
			if (index_max == 0)
			{
				memory_values = new String[1];
				memory_values[0] = val_defaut;
			}
			else
			{
				// Resizing keeps the existing values. For example, with a stored length of 3,
				// INDEX_MAX 5 copies three values and adds two nulls, and INDEX_MAX 2 keeps the
				// first two.
				if (memory_values == null)
					memory_values = new String[index_max];
				else
					if (index_max > memory_values.length)
					{
						String[] new_memory_values = new String[index_max];
						for (int i = 0; i < memory_values.length; i++)
							new_memory_values[i] = memory_values[i];
						memory_values = new_memory_values;
					}
					else
						if (index_max < memory_values.length)
						{
							String[] new_memory_values = new String[index_max];
							for (int i = 0; i < new_memory_values.length; i++)
								new_memory_values[i] = memory_values[i];
							memory_values = new_memory_values;
						}
				if (memory_values == null)
					memory_values = new String[index_max];
				for (int i = 0; i < parties.length; i++)
				{
					// The trailing space excludes the header and VAL_DEFAULT lines.
					if (parties[i].toLowerCase().startsWith("val "))
					{
						// Recherche valeur complète si espace à l'intérieur
						int pos_debut_valeur = parties[i].indexOf("[");
						int pos_fin_valeur = parties[i].indexOf("]");
						if (pos_debut_valeur >= 0 && pos_fin_valeur >= 0)
						{
							String valeur = parties[i].substring(pos_debut_valeur, pos_fin_valeur + 1);
							String new_valeur = valeur.replace(" ", "&espace");
							new_valeur = new_valeur.replace("[", "");
							new_valeur = new_valeur.replace("]", "");
							parties[i] = parties[i].replace(valeur, new_valeur);
						}
						String[] paramsVal = parties[i].split(" ", -1); // -1 : garde la valeur vide de "[]"
						if (paramsVal.length >= 3)
						{
							// VAL indexes are 1-based. With INDEX_MAX 3, "VAL 3 x" stores into
							// slot 2, while "VAL 4 x" or "VAL 0 x" is dropped.
							int index = Integer.parseInt(paramsVal[1]);
							index--;
							if (index >= 0 && index < memory_values.length)
							{
								String valeur = paramsVal[2];
								valeur = valeur.replace("&espace", " "); 
								if (valeur.equals("[]"))
									valeur = "";
								memory_values[index] = valeur;
							}
						}
					}
				}
			}
			Hashtable<String, String[]> hashtable = memory.getUsersvalues();
			// The new or resized array replaces the stored one, so arrays already handed out are
			// no longer updated.
			hashtable.put(user_id, memory_values);
			memory_value_1 = memory_values[0]; // 1er valeur du spot courant
		}
	}
	
	/**
	 * Lines inside a MOD_VAL block are expected to start with one space (" INDEX_MAX", " RAZ", "
	 * VAL "). If any RAZ line is present, the block clears values and its VAL lines are ignored.
	 * Otherwise VAL lines set values. An unknown memory gives an empty array.
	 */
	private DalviDexEvent[] traiterModVal(String message)
	{
		List<DalviDexEvent> list = new ArrayList<DalviDexEvent>();

		String memory_id = null;
		String user_id = null;
		int index_max = 0;
		boolean raz = false;
		int raz_index = 0;

		String[] parties = message.split("\n");
		for (int i = 0; i < parties.length; i++)
		{
			if (parties[i].toLowerCase().startsWith("mod_val"))
			{
				String[] ids = parties[i].split(" ");
				if (ids.length >= 3)
				{
					memory_id = ids[1].replace("@ID", "");
					user_id = ids[2].replace("@ID", "");
				}
			}
			else if (parties[i].toLowerCase().startsWith(" index_max"))
			{
				String parties_i = parties[i].replace(" INDEX_MAX", "INDEX_MAX");
				String[] splitIndex = parties_i.split(" ");
				// Removing the uppercase leading space puts the number at index 1. For example, "
				// INDEX_MAX 4" becomes "INDEX_MAX 4", which gives 4.
				index_max = Math.max(0, Integer.parseInt(splitIndex[1]));
			}
			else if (parties[i].toLowerCase().startsWith(" raz"))
			{
				String parties_i = parties[i].replace(" RAZ", "RAZ");
				String[] splitIndex = parties_i.split(" ");
				// This first pass only detects RAZ. Each RAZ line is parsed again and applied in
				// the second pass.
				raz_index = Integer.parseInt(splitIndex[1]);
				raz = true;
			}
		}

		Memory memory = data.getMemoryById(memory_id);
		if (memory != null)
		{
			String[] memory_values = memory.getUsersvalues().get(user_id);
			// Without an INDEX_MAX line, index_max stays 0. A stored array is then cut to length
			// 0, and every following VAL or RAZ index falls out of range.
			if (memory_values == null)
				memory_values = new String[index_max];
			else
				if (index_max > memory_values.length)
				{
					String[] new_memory_values = new String[index_max];
					for (int i = 0; i < memory_values.length; i++)
						new_memory_values[i] = memory_values[i];
					memory_values = new_memory_values;
				}
				else
					if (index_max < memory_values.length)
					{
						String[] new_memory_values = new String[index_max];
						for (int i = 0; i < new_memory_values.length; i++)
							new_memory_values[i] = memory_values[i];
						memory_values = new_memory_values;
					}
			if (raz)
			{
				for (int i = 0; i < parties.length; i++)
					if (parties[i].toLowerCase().startsWith(" raz"))
					{
						String parties_i = parties[i].replace(" RAZ", "RAZ");
						String[] splitIndex = parties_i.split(" ");
						raz_index = Integer.parseInt(splitIndex[1]);
						// RAZ indexes are 0-based, unlike VAL. " RAZ 0" clears the first slot and
						// emits an index event, while a negative index clears every slot and emits
						// no index events.
						if (raz_index < 0)
						{
							for (int j = 0; j < memory_values.length; j++)
								memory_values[j] = "";
						}
						else
							if (raz_index < memory_values.length)
							{
								memory_values[raz_index] = "";
								list.add(new DalviDexMemoryIndexEvent(memory.getNom(), "", raz_index));
							}
					}

				Hashtable<String, String[]> hashtable = memory.getUsersvalues();
				hashtable.put(user_id, memory_values);
				// The whole-array event always follows any index events from the same block.
				list.add(new DalviDexMemoryEvent(memory.getNom(), memory_values));
			}
			else
			{
				for (int i = 0; i < parties.length; i++)
					if (parties[i].toLowerCase().startsWith(" val "))
					{
						String parties_i = parties[i].replace(" VAL", "VAL");				
						// Recherche valeur complète si espace à l'intérieur
						int pos_debut_valeur = parties_i.indexOf("[");
						int pos_fin_valeur = parties_i.indexOf("]");
						if (pos_debut_valeur >= 0 && pos_fin_valeur >= 0)
						{
							String valeur = parties_i.substring(pos_debut_valeur, pos_fin_valeur + 1);
							String new_valeur = valeur.replace(" ", "&espace");
							new_valeur = new_valeur.replace("[", "");
							new_valeur = new_valeur.replace("]", "");
							parties_i = parties_i.replace(valeur, new_valeur);
						}
						String[] paramsVal = parties_i.split(" ", -1); // -1 : garde la valeur vide de "[]"
						if (paramsVal.length >= 3)
						{
							// This turns the 1-based VAL index into a 0-based slot. " VAL 1 x"
							// fills slot 0, and the index event reports 0.
							int index = Integer.parseInt(paramsVal[1]);
							index--;
							if (index >= 0 && index < memory_values.length)
							{
								String valeur = paramsVal[2];
								valeur =  valeur.replace("&espace", " "); 
								if (valeur.equals("[]"))
									valeur = "";
								memory_values[index] = valeur;
								list.add(new DalviDexMemoryIndexEvent(memory.getNom(), valeur, index));
							}
						}
					}
				Hashtable<String, String[]> hashtable = memory.getUsersvalues();
				hashtable.put(user_id, memory_values);
				list.add(new DalviDexMemoryEvent(memory.getNom(), memory_values));
			}
		}
		// Returns an empty array when the memory is unknown, and OsysMem.publish skips empty
		// arrays.
		return list.toArray(new DalviDexEvent[list.size()]);
	}

}
