/*
 * Checks how GuiUtils.convertStringToValues splits multi-line chat text into typed values,
 * including JSON arrays of records, using a GuiUtils built with every dependency null.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.client.gui.utils.GuiUtils;

/**
 * How a text typed into a chat becomes the values sent.
 */
class ChatValuesTest {
    final GuiUtils guiUtils = new GuiUtils(null, null, null, null, null, null, null, null, null);

    @Test
    void eachLineStartsAValueAndTextRunsToTheNextValueThatIsNotText() {
        // Expects 5 as a Long and true as a Boolean. The two code lines join into one text,
        // "cfg=a/b" stays separate, and the three JSON lines form one array.
        final List<Object> values = guiUtils.convertStringToValues("5\ntrue\nif (x) {\nbreak;\ncfg=a/b\n[{\n\"a\": 1\n}]", false);
        assertEquals(List.of(5L, true, "if (x) {\nbreak;", "cfg=a/b"), values.subList(0, 4));
        assertEquals(1, ((ObjectArray) values.get(4)).size());
        // Five values in all, so the JSON lines are not split into separate values.
        assertEquals(5, values.size());
    }

    @Test
    void aNullInAJsonArrayStaysNull() {
        final ObjectArray records = (ObjectArray) guiUtils.convertStringToValues("[{\n\"tags\": [null, \"b\"]\n}]", false).get(0);
        final ObjectArray tags = (ObjectArray) ((ObjectElement) records.get(0)).getFields().get(0).getValue();
        // The JSON null stays a real null, not the text "null".
        assertNull(tags.get(0));
        assertEquals("b", tags.get(1));
    }
}
