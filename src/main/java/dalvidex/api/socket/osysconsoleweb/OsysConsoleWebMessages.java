/*
 * Turns XML list messages from the console-web socket into memory groups and user groups held in
 * the shared DalviDexData. Every message first goes to processEndInitializationXML. Those starting
 * with "<lst" in any case are then routed by their exact root tag, given an ISO-8859-1 XML
 * prologue, and parsed with DOM. A full memory list clears and rebuilds the group list, a
 * single-group message replaces the group with the same id, and a user list clears and rebuilds
 * the user groups. Parse errors are printed and keep whatever was added before the failure.
 */
package dalvidex.api.socket.osysconsoleweb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import dalvidex.api.DalviDexData;
import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.memories.MemoriesGroup;
import dalvidex.api.memories.Memory;
import dalvidex.api.users.User;
import dalvidex.api.users.UsersGroup;
import dalvidex.api.util.SpecialCharacters;

public class OsysConsoleWebMessages
{

	/**
	 * Shared model that is both read and changed by the builders below.
	 */
	private DalviDexData data;

	public OsysConsoleWebMessages(DalviDexData data)
	{
		this.data = data;
	}

	public void traiterMessage(String message)
	{
		data.processEndInitializationXML(message);

		// This test ignores case but buildDispatch compares tags exactly, so "<LSTMEMGRP>" gets
		// past here, matches no branch and is dropped.
		if (message.toLowerCase().startsWith("<lst"))
			buildDispatch(message);
	}

	public void buildDispatch(String message)
	{
		if (message.startsWith("<lstmemgrp>"))
		{
			// The prologue declares ISO-8859-1, and the parsers encode the string with that same
			// charset, so accented names survive the round trip.
			message = "<?xml version='1.0' encoding='ISO-8859-1'?>" + message;
			buildLstMemories(message);
		}
		else
			if (message.startsWith("<lstmemunseulgrp>"))
			{
				message = "<?xml version='1.0' encoding='ISO-8859-1'?>" + message;
				buildLstMemoriesGrp(message);
			}
			else
				if (message.startsWith("<lstusergrp>"))
				{
					message = "<?xml version='1.0' encoding='ISO-8859-1'?>" + message;
					buildLstUsers(message);
				}
	}

	private void buildLstMemories(String message)
	{
		// The list is cleared before parsing, so a parse error leaves it empty or holding only the
		// groups read before the error.
		data.getMemoriesGroupList().clear();
		buildLstMemoriesDom(message, data, false);
	}

	private void buildLstMemoriesGrp(String message)
	{
		buildLstMemoriesDom(message, data, true);
	}

	/**
	 * unSeulGrp false appends every group as is, while true first removes any stored group with
	 * the same converted id.
	 */
	private void buildLstMemoriesDom(String message, DalviDexData qtd, boolean unSeulGrp)
	{
		ByteArrayInputStream inputStream = null;
		try
		{
			inputStream = new ByteArrayInputStream(message.getBytes(StandardCharsets.ISO_8859_1)); // encodage du prologue

			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			// Refus des DOCTYPE (entités externes)
			docBuildFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder parser = docBuildFactory.newDocumentBuilder();
			Document document = parser.parse(inputStream);
			Element racine = document.getDocumentElement();
			// getElementsByTagName matches "grp" at any depth, not only direct children of the
			// root.
			NodeList xml_memoriesGroups = racine.getElementsByTagName("grp");
			for (int i = 0; i < xml_memoriesGroups.getLength(); i++)
			{
				Element xml_memoriesGroup = (Element) xml_memoriesGroups.item(i);
				MemoriesGroup memoriesGroup = new MemoriesGroup();
				// A missing "id" attribute gives "" and Integer.parseInt throws
				// NumberFormatException, which none of the catches below handle, so it propagates
				// out of traiterMessage.
				int int_grp_id = Integer.parseInt(xml_memoriesGroup.getAttribute("id"));
				memoriesGroup.setId(SpecialCharacters.toHexa(int_grp_id));
				memoriesGroup.setNom(xml_memoriesGroup.getAttribute("nom"));
				NodeList xml_memories = xml_memoriesGroup.getElementsByTagName("memoire");
				for (int j = 0; j < xml_memories.getLength(); j++)
				{
					Element xml_memory = (Element) xml_memories.item(j);
					Memory memory = new Memory();
					int int_memory_id = Integer.parseInt(xml_memory.getAttribute("id"));
					memory.setId(SpecialCharacters.toHexa(int_memory_id));
					memory.setNom(xml_memory.getAttribute("nom"));
					memory.setType(xml_memory.getAttribute("type"));
					memory.setDefaut(xml_memory.getAttribute("defaut"));
					memory.setNbvalmax(Integer.parseInt(xml_memory.getAttribute(
							"nbvalmax")));
					memory.setMode(xml_memory.getAttribute(
							"mode"));
					memory.setVisibility(xml_memory.getAttribute(
							"visibility"));
					memoriesGroup.getMemoryList().add(memory);
				}
				// Cas où ajout d'un groupe de mémoire externe
				if (unSeulGrp)
				{
					// Suppression du group si existe déjà
					MemoriesGroup l_memGrp = qtd.getMemoriesGroup(SpecialCharacters.toHexa(int_grp_id));
					if (l_memGrp != null)
						qtd.getMemoriesGroupList().remove(l_memGrp);
				}
				// Without unSeulGrp, two "grp" elements with the same id in one message are both
				// kept.
				qtd.getMemoriesGroupList().add(memoriesGroup);
				
			}
			// Set only when the whole list has been read without an exception.
			DalviDexConnection.recupDonneesMem = true;
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (inputStream != null)
				try
				{
					inputStream.close();
				} catch (IOException e)
				{ // ne rien faire
				}
			inputStream = null;
		}
	}

	private void buildLstUsers(String message)
	{
		ByteArrayInputStream inputStream = null;
		try
		{
			inputStream = new ByteArrayInputStream(message.getBytes(StandardCharsets.ISO_8859_1)); // encodage du prologue

			// Clearing happens before parsing, so a failed parse leaves the user groups empty or
			// partly filled.
			data.getUsersGroupList().clear();
			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			// Refus des DOCTYPE (entités externes)
			docBuildFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder parser = docBuildFactory.newDocumentBuilder();
			Document document = parser.parse(inputStream);
			Element racine = document.getDocumentElement();
			NodeList xml_usersGroups = racine.getElementsByTagName("grp");
			for (int i = 0; i < xml_usersGroups.getLength(); i++)
			{
				Element xml_usersGroup = (Element) xml_usersGroups.item(i);
				UsersGroup usersGroup = new UsersGroup();
				// Same rule as for memory groups: a missing or non-numeric "id" throws an
				// unchecked NumberFormatException past these catches.
				int int_grp_id = Integer.parseInt(xml_usersGroup.getAttribute("id"));
				usersGroup.setId(SpecialCharacters.toHexa(int_grp_id));
				usersGroup.setNom(xml_usersGroup.getAttribute("nom"));
				// Users are read from "user" elements nested anywhere under this group.
				NodeList xml_users = xml_usersGroup.getElementsByTagName("user");
				for (int j = 0; j < xml_users.getLength(); j++)
				{
					Element xml_user = (Element) xml_users.item(j);
					User user = new User();
					int int_user_id = Integer.parseInt(xml_user.getAttribute("id"));
					user.setId(SpecialCharacters.toHexa(int_user_id));
					user.setNom(xml_user.getAttribute("nom"));
					user.setMdp(xml_user.getAttribute("mdp"));
					user.setHost(xml_user.getAttribute("host"));
					user.setMail(xml_user.getAttribute("mail"));
					user.setPagedefaut(xml_user.getAttribute("pagedefaut"));
					user.setLanguage(xml_user.getAttribute("langue"));
					usersGroup.getUserList().add(user);
				}
				data.getUsersGroupList().add(usersGroup);
			}
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (inputStream != null)
				try
				{
					inputStream.close();
				} catch (IOException e)
				{ // ne rien faire
				}
			inputStream = null;
		}
	}

}
