/*
 * Tests the parser of memory-port lines by feeding it text and checking both the events it returns
 * and the values it stores in the shared data. A VAL_MEM block fills a memory and marks a read
 * answer complete only at its closing brace. MOD_VAL blocks resize or change the memory and emit
 * per-index and whole-memory events. RAZ clears one value or all of them, and VAL_MEM_BASE
 * replaces only the first value.
 */
package dalvidex.api.socket.osysmem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dalvidex.api.DalviDexData;
import dalvidex.api.event.DalviDexEvent;
import dalvidex.api.event.DalviDexMemoryEvent;
import dalvidex.api.event.DalviDexMemoryIndexEvent;
import dalvidex.api.socket.osysconsoleweb.OsysConsoleWebMessages;

public class OsysMemMessagesTest {

    /**
     * Both parsers share this data, so the memory registered by the constructor is the one that
     * later lines update.
     */
    private final DalviDexData data = new DalviDexData();
    private final OsysMemMessages messages = new OsysMemMessages(data);

    public OsysMemMessagesTest() {
        // Registers memory id 26, named "M", so that "@ID1a" in later lines finds it (1a is 26 in
        // hexadecimal).
        new OsysConsoleWebMessages(data).traiterMessage("<lstmemgrp><grp id=\"1\" nom=\"G\"><memoire id=\"26\" nom=\"M\" "
                + "type=\"\" defaut=\"D\" nbvalmax=\"4\" mode=\"\" visibility=\"\"/></grp></lstmemgrp>");
    }

    /** Feeds the lines; returns the events, as "M[i]=v" and "M=[...]". */
    private List<String> recevoir(String... lignes) {
        List<String> evenements = new ArrayList<String>();
        for (String ligne : lignes) {
            DalviDexEvent[] events = messages.traiterMessage(ligne);
            // A null array from traiterMessage adds nothing, so an unknown memory yields an empty
            // list.
            for (int i = 0; events != null && i < events.length; i++)
                if (events[i] instanceof DalviDexMemoryIndexEvent) {
                    DalviDexMemoryIndexEvent e = (DalviDexMemoryIndexEvent) events[i];
                    evenements.add(e.getMemoryName() + "[" + e.getMemoryIndex() + "]=" + e.getMemoryValue());
                } else
                    evenements.add(((DalviDexMemoryEvent) events[i]).getMemoryName() + "=" + String.join(",", ((DalviDexMemoryEvent) events[i]).getMemoryValues()));
        }
        return evenements;
    }

    private String[] valeurs() {
        // Reads back the stored values of memory 26 for user "5", the @ID5 of each line.
        return data.getMemoryById("1a").getUsersvalues().get("5");
    }

    @Test
    public void valMemReadsIndexMaxDefaultAndBracketedValues() {
        recevoir("VAL_MEM @ID1a @ID5", "INDEX_MAX 3", "VAL_DEFAULT D", "VAL 1 [a b]", "VAL 2 []");
        // Still incomplete because the closing brace has not arrived yet.
        assertFalse(messages.litReponseComplete());
        recevoir("VAL 3 [c]", "}");
        assertTrue(messages.litReponseComplete());
        assertArrayEquals(new String[] {"a b", "", "c"}, valeurs());
        recevoir("VAL_MEM @ID1a @ID5", "INDEX_MAX 0", "VAL_DEFAULT D", "}");
        // With INDEX_MAX 0 the memory keeps the one default value.
        assertArrayEquals(new String[] {"D"}, valeurs());
        recevoir("ECHO ");
        // An ECHO line clears the completion flag again.
        assertFalse(messages.litReponseComplete());
    }

    @Test
    public void modValGrowsOrShrinksTheMemoryAndTellsEachValue() {
        recevoir("VAL_MEM @ID1a @ID5", "INDEX_MAX 2", "VAL_DEFAULT D", "VAL 1 [a]", "VAL 2 [b]", "}");
        // VAL 3 and VAL 4 are reported as M[2] and M[3], so event indexes are one less than VAL
        // indexes, and the memory grows from 2 to 4 values.
        assertEquals(List.of("M[2]=", "M[3]=x y", "M=a,b,,x y"), recevoir("MOD_VAL @ID1a @ID5", " INDEX_MAX 4", " VAL 3 []", " VAL 4 [x y]", "}"));
        assertFalse("a MOD_VAL is no answer to CONT GET", messages.litReponseComplete());
        // With no VAL lines only the whole-memory event comes, and INDEX_MAX 1 drops "b".
        assertEquals(List.of("M=a"), recevoir("MOD_VAL @ID1a @ID5", " INDEX_MAX 1", "}"));
        assertEquals(List.of(), recevoir("MOD_VAL @ID99 @ID5", " INDEX_MAX 1", " VAL 1 [z]", "}"));
    }

    @Test
    public void razClearsOneValueOrAll() {
        recevoir("VAL_MEM @ID1a @ID5", "INDEX_MAX 3", "VAL_DEFAULT D", "VAL 1 [a]", "VAL 2 [b]", "VAL 3 [c]", "}");
        // RAZ 1 blanks the value reported as M[1], which is "b".
        assertEquals(List.of("M[1]=", "M=a,,c"), recevoir("MOD_VAL @ID1a @ID5", " INDEX_MAX 3", " RAZ 1", "}"));
        // RAZ -1 blanks all three values, giving three empty strings.
        assertEquals(List.of("M=,,"), recevoir("MOD_VAL @ID1a @ID5", " INDEX_MAX 3", " RAZ -1", "}"));
    }

    @Test
    public void valMemBaseReplacesTheFirstValue() {
        recevoir("VAL_MEM @ID1a @ID5", "INDEX_MAX 2", "VAL_DEFAULT D", "VAL 1 [a]", "VAL 2 [b]", "}");
        recevoir("VAL_MEM_BASE @ID1a @ID5 z");
        assertArrayEquals(new String[] {"z", "b"}, valeurs());
    }
}
