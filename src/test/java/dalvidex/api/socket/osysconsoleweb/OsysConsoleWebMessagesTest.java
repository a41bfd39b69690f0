/*
 * Feeds list messages straight to OsysConsoleWebMessages and reads back DalviDexData. Decimal ids
 * become hexadecimal, a full memory list replaces all groups, and a one-group message replaces
 * only the group with its id. Initialization counts exactly two lists.
 */
package dalvidex.api.socket.osysconsoleweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvidex.api.DalviDexData;
import dalvidex.api.memories.Memory;
import dalvidex.api.users.User;

public class OsysConsoleWebMessagesTest {

    private final DalviDexData data = new DalviDexData();
    private final OsysConsoleWebMessages messages = new OsysConsoleWebMessages(data);

    @Test
    public void listsFillTheGroupsWithHexadecimalIds() {
        messages.traiterMessage("<lstmemgrp><grp id=\"1\" nom=\"G\"><memoire id=\"26\" nom=\"M\" type=\"t\" defaut=\"D\" "
                + "nbvalmax=\"4\" mode=\"rw\" visibility=\"public\"/></grp><grp id=\"17\" nom=\"H\"/></lstmemgrp>");
        // Only the memory list has arrived so far; the flag needs the user list too.
        assertFalse(data.getEndInitializationXML());
        messages.traiterMessage("<lstusergrp><grp id=\"2\" nom=\"U\"><user id=\"27\" nom=\"op\" mdp=\"x\" host=\"\" mail=\"\" "
                + "pagedefaut=\"p.html\" langue=\"en\"/></grp></lstusergrp>");
        assertTrue(data.getEndInitializationXML());

        // Memory id 26 is stored as "1a" and group id 17 as "11".
        Memory m = data.getMemoryById("1a");
        assertEquals("M", m.getNom());
        assertEquals("D", m.getDefaut());
        assertEquals(4, m.getNbvalmax());
        assertEquals("rw", m.getMode());
        assertEquals("H", data.getMemoriesGroup("11").getNom());
        // User id 27 is stored as "1b", and langue fills language.
        User u = data.getUserById("1b");
        assertEquals("op", u.getNom());
        assertEquals("p.html", u.getPagedefaut());
        assertEquals("en", u.getLanguage());
        assertEquals("U", data.getUsersGroup("2").getNom());

        messages.traiterMessage("<lstmemgrp><grp id=\"3\" nom=\"K\"/></lstmemgrp>");
        // A new full list drops the earlier two groups, leaving only K.
        assertEquals(1, data.getMemoriesGroupList().size());
        assertFalse("a third list ends the initialization count", data.getEndInitializationXML());
    }

    @Test
    public void accentedNamesAreKept() {
        messages.traiterMessage("<lstmemgrp><grp id=\"1\" nom=\"Réglages\"><memoire id=\"26\" nom=\"TEMPÉRATURE\" type=\"\" defaut=\"\" "
                + "nbvalmax=\"1\" mode=\"\" visibility=\"\"/></grp></lstmemgrp>");
        messages.traiterMessage("<lstusergrp><grp id=\"2\" nom=\"U\"><user id=\"27\" nom=\"opérateur\" mdp=\"\" host=\"\" mail=\"\" "
                + "pagedefaut=\"\" langue=\"fr\"/></grp></lstusergrp>");
        // Accented names are kept as given, so look-up by accented name and group works.
        assertEquals("1a", data.getMemoryByGrp("TEMPÉRATURE", "Réglages").getId());
        assertEquals("opérateur", data.getUserById("1b").getNom());
    }

    @Test
    public void oneGroupReplacesItsOldSelf() {
        messages.traiterMessage("<lstmemgrp><grp id=\"1\" nom=\"G\"><memoire id=\"26\" nom=\"M\" type=\"\" defaut=\"\" "
                + "nbvalmax=\"1\" mode=\"\" visibility=\"\"/></grp><grp id=\"2\" nom=\"H\"/></lstmemgrp>");
        messages.traiterMessage("<lstmemunseulgrp><grp id=\"1\" nom=\"G\"><memoire id=\"27\" nom=\"N\" type=\"\" defaut=\"\" "
                + "nbvalmax=\"1\" mode=\"\" visibility=\"\"/></grp></lstmemunseulgrp>");
        assertEquals(2, data.getMemoriesGroupList().size());
        // M left with the old group 1. The new group 1 goes to the end of the list, after H, and
        // holds N.
        assertNull(data.getMemoryByName("M"));
        assertEquals("G", data.getMemoriesGroupList().get(1).getNom());
        assertEquals("N", data.getMemoryByGrp("N", "G").getNom());
        messages.traiterMessage("<lstmemunseulgrp></lstmemunseulgrp>");
        // A one-group message with no group leaves the list as it was.
        assertEquals(2, data.getMemoriesGroupList().size());
    }
}
