/*
 * Installs the example contacts application and opens its window from the main window's
 * applications list; the window's kind and fields follow the configuration's description, which
 * two tests replace with their own JSON. Records reach the window through an EXECUTE command sent
 * for the configuration, and what a window action sends is read back from the configuration's
 * recent commands. installContacts sets cfg and ec, which sendContacts and sent need, so it must
 * run first.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionMessageDTO;

/**
 * An application's own window, opened from the main window's list of applications, as its
 * configuration's description says.
 */
class DynamicFormsTest extends GuiTestSupport {
    ModuleConfigurationDTO cfg;
    ExecutionContextDTO ec;

    /**
     * Installs the example contacts application, with another description when one is given.
     */
    void installContacts(String description) throws IOException {
        // Takes the application's first start context and its configuration.
        ec = install(EXAMPLE_DATA.resolve("applications/contacts.smca")).getExecutionContextsForStart().get(0);
        cfg = ec.getConfiguration();
        // With null, the description from the example application is kept.
        if (description != null) {
            cfg.setDescription(description);
            rmiFacade.moduleConfigurationFacadeUpdate(cfg);
        }
    }

    /**
     * Opens the application's window from the main window.
     */
    Window open(String window) {
        click(main, "Refresh");
        final JTable applications = find(main, JTable.class, "applications");
        // Waits until the refreshed list has a row before selecting the first one.
        awaitTrue(() -> applications.getRowCount() > 0);
        onEdt(() -> applications.setRowSelectionInterval(0, 0));
        click(find(main, JButton.class, "open"));
        return window(window);
    }

    /**
     * A client sends the configuration two contacts, which it keeps.
     */
    void sendContacts() {
        // One EXECUTE command whose data is a single array of two contact records.
        rmiFacade.systemFacadeExecute(cfg, ec, CommandType.EXECUTE, List.of(new ObjectArray(List.of(
                contact(1L, "Anna", "111"), contact(2L, "Boris", "222")), ObjectType.OBJECT_ELEMENT)));
    }

    static ObjectElement contact(long id, String name, String phone) {
        final ObjectElement e = new ObjectElement();
        // The id field is typed LONG; name and phone are given without a type.
        e.getFields().add(new ObjectField("id", ObjectType.LONG, id));
        e.getFields().add(new ObjectField("name", name));
        e.getFields().add(new ObjectField("phone", phone));
        return e;
    }

    /**
     * The values of the configuration's command that an action of that value ran.
     */
    List<Object> sent(String action) {
        // Searches the configuration's last 10 commands, taking the values of each one's first
        // process action, and returns the first list whose first value is the action's value;
        // await repeats the search until one is found. Callers read the record array at index 1.
        return await(() -> rmiFacade.commandFacadeFindLast(cfg, 10).stream()
                .map(c -> c.getProcessActions().get(0).getDataList().stream().map(ProcessActionMessageDTO::getValue).collect(Collectors.toList()))
                .filter(v -> !v.isEmpty() && action.equals(v.get(0))).findFirst().orElse(null));
    }

    static List<String> column(JTable table, int column) {
        // The cells are read on the event thread and cast to String.
        return onEdt(() -> {
            final List<String> values = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                values.add((String) table.getValueAt(i, column));
            }
            return values;
        });
    }

    @Test
    void aTableShowsTheRecordsAndFindsThem() throws IOException {
        installContacts(null);
        sendContacts();
        final Window window = open("dynamicDataList");
        final JTable table = find(window, JTable.class, "table");
        awaitTrue(() -> table.getRowCount() == 2);
        assertEquals(List.of("Anna", "Boris"), column(table, 0));

        final JTextField search = find(window, JTextField.class, "search");
        onEdt(() -> search.setText("Bor"));
        // Find with Bor leaves only Boris.
        click(window, "Find");
        awaitTrue(() -> table.getRowCount() == 1);
        assertEquals(List.of("Boris"), column(table, 0));
    }

    @Test
    void aRecordIsEditedInAFormAndSavedByAnAction() throws IOException {
        // One TABLE with a Save action whose value is save; the id field is HIDDEN, so the table's
        // column 0 is Name and column 1 is Phone.
        installContacts("""
                [{"type": "TABLE", "title": "Contacts", "actions": [{"name": "Save", "ecParamValue": "save"}],
                  "fields": [{"name": "Id", "objFieldName": "id", "subType": "HIDDEN"}, {"name": "Name", "objFieldName": "name"},
                             {"name": "Phone", "objFieldName": "phone"}]}]
                """);
        sendContacts();
        final Window window = open("dynamicDataList");
        final JTable table = find(window, JTable.class, "table");
        awaitTrue(() -> table.getRowCount() == 2);
        // the hidden id is not shown
        assertEquals(List.of("Anna", "Boris"), column(table, 0));
        assertEquals(List.of("111", "222"), column(table, 1));

        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Edit");
        final Window form = window("dynamicForm");
        final JTextField phone = find(form, JTextField.class, "phone");
        onEdt(() -> phone.setText("999"));
        // OK on the form writes 999 into the table's first row before anything is sent.
        click(form, "OK");
        awaitTrue(() -> "999".equals(table.getValueAt(0, 1)));

        click(window, "Save");
        // Save first asks for confirmation.
        click(dialog("Are you sure?"), "OK");
        // The first record of the sent array is Anna's, with id 1 and the edited phone.
        final ObjectElement saved = (ObjectElement) ((ObjectArray) sent("save").get(1)).get(0);
        assertEquals(1L, saved.findFieldIgnoreCase("id").get().getValue());
        assertEquals("999", saved.findFieldIgnoreCase("phone").get().getValue());
        // then the records are read again
        awaitTrue(() -> table.getSelectedRow() < 0);
    }

    @Test
    void aFormSendsItsRecordWithAnAction() throws IOException {
        // One FORM with a Send action whose value is send; known is a CHECK field, so the form
        // shows a check box.
        installContacts("""
                [{"type": "FORM", "title": "Contact", "actions": [{"name": "Send", "ecParamValue": "send"}],
                  "fields": [{"name": "Name", "objFieldName": "name"}, {"name": "Known", "objFieldName": "known", "subType": "CHECK"}]}]
                """);
        final Window form = open("dynamicForm");
        final JTextField name = find(form, JTextField.class, "name");
        final JCheckBox known = find(form, JCheckBox.class, "known");
        onEdt(() -> {
            name.setText("Vera");
            known.setSelected(true);
        });
        click(form, "Send");
        final ObjectElement sent = (ObjectElement) ((ObjectArray) sent("send").get(1)).get(0);
        assertEquals("Vera", sent.findFieldIgnoreCase("name").get().getValue());
        // The check box is sent as the Boolean true.
        assertEquals(true, sent.findFieldIgnoreCase("known").get().getValue());
        // then the form shows the record of the answer
        awaitTrue(() -> name.getParent() == null);
        final JTextField shown = find(form, JTextField.class, "name");
        assertEquals("Vera", onEdt(() -> shown.getText()));
    }
}
