/*
 * Drives SocketSender by hand. connecter sets the parameters, starts the three sockets, identifies
 * on SRV and WEB, asks WEB for the memory and user lists, then identifies on MEM. The tests then
 * send single requests and check DalviDexData's look-ups, its value map and the memory document
 * built from the answers.
 */
package dalvidex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalvidex.api.memories.MemoriesGroup;
import dalvidex.api.memories.Memory;
import dalvidex.api.socket.SocketSender;

/**
 * SocketSender used on its own, and the look-ups over the DalviDexData that its answers fill.
 */
public class SocketSenderTest extends DalviDexTestCase {

    private final DalviDexData data = new DalviDexData();
    private SocketSender sender;

    private void connecter() throws Exception {
        data.setParameterConnection("administrateur", null, "localhost", "" + ports[0], "" + ports[1], "" + ports[2]);
        sender = new SocketSender(data, "administrateur");
        sender.start_OsysSrv();
        sender.start_OsysConsoleWeb();
        sender.start_OsysMem();
        sender.send_IdentifyOsysSrv("administrateur", null);
        sender.send_IdentifyOsysConsoleWeb("administrateur", null);
        sender.send_GetMemoriesXML();
        sender.send_GetUsersXML();
        sender.send_IdentifyOsysMem("administrateur", null);
    }

    @Test
    public void directRequests() throws Exception {
        connecter();
        // Three connections and both lists are in, so both end flags hold right after connecter.
        assertTrue(data.getEndConnectionDalviDex());
        assertTrue(data.getEndInitializationXML());

        sender.send_EchoOsysSrv("a");
        sender.send_EchoOsysMem("b");
        sender.send_EchoOsysConsoleWeb("c");
        attendre(() -> recu("SRV < ECHO a") && recu("MEM < ECHO b") && recu("WEB < ECHO c"));

        MemoriesGroup robot = data.getMemoriesGroup("1");
        assertTrue(sender.send_GetGrpMemoriesXML("Robot", true));
        // Regrouping Robot replaces group 1 with a new object, detected by identity, while the
        // group count stays at 2.
        attendre(() -> data.getMemoriesGroup("1") != robot);
        assertEquals(2, data.getMemoriesGroupList().size());

        assertTrue(sender.send_GetScenariosXML());
        attendre(() -> recu("WEB < LST_LPX"));

        assertTrue(sender.send_AutomaticInformation("1b", "0"));
        // AXES (id 1b) now holds its three values under user id 1a.
        assertArrayEquals(new String[] {"10", "20 mm", "30"}, data.getMemoryById("1b").getUsersvalues().get("1a"));
    }

    @Test
    public void lookUpsAndSnapshotOverWhatTheAnswersFilled() throws Exception {
        connecter();
        assertTrue(sender.send_GetMemory("1b", "0"));
        // The connected user's id is the ACK number in hexadecimal (26 would become "1a"), which
        // matches the keys of the value table.
        data.getUserConnect().setId(Integer.toHexString(data.getValeurAck()));

        Memory axes = data.getMemoryByName("AXES");
        assertSame(axes, data.getMemoryById("1b"));
        assertSame(axes, data.getMemoryByGrp("AXES", "Robot"));
        assertNull(data.getMemoryByGrp("AXES", "Atelier"));
        // Counted over all memories of all groups: with four memories, position 2 is MESSAGE and 4
        // is past the end.
        assertSame(data.getMemoryByName("MESSAGE"), data.getNextAllMemory(2));
        assertNull(data.getNextAllMemory(4));
        assertEquals("operateur", data.getUserById("1b").getNom());
        assertEquals("Atelier", data.getUsersGroup("2").getNom());
        assertArrayEquals(new String[] {"10", "20 mm", "30"}, data.getMemoryValues("AXES", data.getUserConnect()));

        Map<String, String[]> memoires = data.getMemoriesMap();
        assertEquals(4, memoires.size());
        assertArrayEquals(new String[] {"10", "20 mm", "30"}, memoires.get("AXES"));
        // POSITION holds no values, so the map gives its default.
        assertArrayEquals(new String[] {"REPOS"}, memoires.get("POSITION"));

        NodeList memory = data.getMemoriesDocument().getElementsByTagName("memory");
        assertEquals(4, memory.getLength());
        Element axesNode = (Element) memory.item(1);
        assertEquals("AXES", axesNode.getAttribute("name"));
        // Each memory element carries its name and max-values and sits inside its group's element.
        assertEquals("6", axesNode.getAttribute("max-values"));
        assertEquals("Robot", ((Element) axesNode.getParentNode()).getAttribute("name"));
        NodeList values = axesNode.getElementsByTagName("value");
        assertEquals(3, values.getLength());
        // Value elements carry their zero-based index, so the third AXES value, 30, has index 2.
        assertEquals("2", ((Element) values.item(2)).getAttribute("index"));
        assertEquals("30", values.item(2).getTextContent());
        assertEquals("REPOS", ((Element) memory.item(0)).getElementsByTagName("value").item(0).getTextContent());
    }
}
