/*
 * Checks the paging widgets with in-memory suppliers: a PageableList and a PageableSimpleTable
 * each take a row count supplier and an (offset, limit) page function, and the test reads the page
 * label and the page buttons of the built component. One test gives the list a renderer that maps
 * a type to its text, and one checks where SuggestionPanel finds the word being typed. The list's
 * model is read on the event thread.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.gui.utils.MyListCellRenderer;
import ru.garmebex.client.gui.utils.PageableList;
import ru.garmebex.client.gui.utils.PageableSimpleTable;
import ru.garmebex.client.gui.utils.SuggestionPanel;
import ru.garmebex.client.store.dto.JSON_Application;

/**
 * The paging of the store's lists and tables, their rows' texts, and where a suggestion's word
 * starts.
 */
class PagingTest {

    @Test
    void aListTurnsItsPagesAndAnEmptyOneIsOnePage() {
        final List<String> rows = new ArrayList<>();
        // The count comes from rows::size, and each page is a subList cut off at the list's end.
        // With three rows and two per page, the second page is offset 2, limit 2, so subList(2,
        // min(3, 4)) = ["c"].
        final PageableList<String> list = new PageableList<>(null, 2, rows::size,
                (offset, limit) -> rows.subList(offset, Math.min(rows.size(), offset + limit)), new DefaultListCellRenderer());
        // With no rows the label still reads one of one, so an empty list counts as a single page,
        // not zero pages.
        assertEquals("1 / 1", StoreTestSupport.first(list, JLabel.class).getText());
        assertFalse(button(list, ">>").isEnabled());
        rows.addAll(List.of("a", "b", "c"));
        // updateAll reads the count again: three rows at two a page give two pages.
        list.updateAll();
        assertEquals("1 / 2", StoreTestSupport.first(list, JLabel.class).getText());
        GuiTestSupport.click(list, ">>");
        // After ">>" the model holds the second page, whose only element is "c".
        GuiTestSupport.onEdt(() -> assertEquals("c", list.getList().getModel().getElementAt(0)));
        assertEquals("2 / 2", StoreTestSupport.first(list, JLabel.class).getText());
    }

    @Test
    void aStoreItemWithoutANameIsAnEmptyRowAndTheOthersStillShow() {
        final JSON_Application named = new JSON_Application();
        named.setNAME("hello");
        // The second item has no name, so the renderer's function gives null for it. The expected
        // "hello," shows that it renders as an empty text while the named item before it still
        // shows.
        final PageableList<JSON_Application> list = new PageableList<>(null, 2, () -> 2, (offset, limit) -> List.of(named, new JSON_Application()),
                new MyListCellRenderer(Map.of(JSON_Application.class, o -> ((JSON_Application) o).getNAME())));
        GuiTestSupport.onEdt(() -> assertEquals("hello,", StoreTestSupport.items(list.getList())));
    }

    @Test
    void anEmptyTableIsOnePage() {
        // The count is 0, yet the label expects one page and the ">" button is disabled.
        final PageableSimpleTable table = new PageableSimpleTable(null, List.of("name"), 10, () -> 0, (offset, limit) -> List.of());
        assertEquals("1 / 1", StoreTestSupport.first(table, JLabel.class).getText());
        assertFalse(button(table, ">").isEnabled());
    }

    @Test
    void aSuggestedWordStartsAfterTheSemicolon() {
        // In "a;key" with the caret at 5 (the end), the word runs from just after the semicolon:
        // "key", starting at index 2.
        assertEquals(Map.entry("key", 2), SuggestionPanel.getLastWordAndStartPosition(new JTextField("a;key"), 5));
    }

    /**
     * Returns the first button in the tree below root whose text equals the given text, or null
     * when there is none.
     */
    private static AbstractButton button(java.awt.Container root, String text) {
        return GuiTestSupport.search(root, AbstractButton.class, b -> text.equals(((AbstractButton) b).getText())).orElse(null);
    }
}
