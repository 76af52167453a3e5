/*
 * Builds a window with a search bar for the search type, the record table and a row of buttons,
 * and fills the table on construction. Records are fetched on the executor and shown back on the
 * event thread, which also sets the field names and types that reading a selected row relies on,
 * so a row is read back correctly only after a load has shown. Row values travel by column
 * position: model column i holds field names[i].
 */
package ru.garmebex.client.gui.dynamic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.smc.utils.ModuleUtils;

/**
 * The records of a TABLE or TABLE_WITH_SEARCH dynamic form: the execution context is asked for
 * them, with the search text for TABLE_WITH_SEARCH, and the first record array of its answer is
 * shown. Hidden fields stay in the table's model, so that they go back with a row, but are not
 * shown. An action's button runs it on the selected row, after a confirmation, and then reads the
 * records again; Edit opens the row in a form whose OK puts the edited record back into the row;
 * Add puts in an empty row.
 */
public class DynamicDataListForm {
    private final GuiUtils guiUtils;
    private final ScheduledExecutorService scheduledExecutorService;
    private final DynamicFormConfiguration dynamicFormConfiguration;
    private final ExecutionContextDTO executionContextDTO;
    private final JTable table;
    /**
     * Null unless the form is TABLE_WITH_SEARCH; load sends its text only when it exists.
     */
    private final JTextField textSearch;
    /**
     * The record fields of the table's columns, and their types as the first record has them.
     */
    private List<String> names = List.of();
    private List<ObjectType> columnTypes = List.of();
    public final JFrame frame;

    public DynamicDataListForm(JFrame mainFrame, RmiFacade rmiFacade, GuiUtils guiUtils, MessageSource messageSource,
                               ScheduledExecutorService scheduledExecutorService, DynamicFormConfiguration dynamicFormConfiguration,
                               ExecutionContextDTO executionContextDTO) {
        this.guiUtils = guiUtils;
        this.scheduledExecutorService = scheduledExecutorService;
        this.dynamicFormConfiguration = dynamicFormConfiguration;
        this.executionContextDTO = executionContextDTO;

        frame = new JFrame();
        frame.setName("dynamicDataList");
        if (dynamicFormConfiguration.getTitle() != null) {
            frame.setTitle(dynamicFormConfiguration.getTitle());
        }
        table = new JTable(new DefaultTableModel());
        table.setName("table");
        // One selected row is what actions and Edit read.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (dynamicFormConfiguration.getLabel() != null) {
            panelTop.add(new JLabel(dynamicFormConfiguration.getLabel()));
        }
        if (dynamicFormConfiguration.getType() == DynamicFormConfigurationType.TABLE_WITH_SEARCH) {
            textSearch = new JTextField(20);
            textSearch.setName("search");
            panelTop.add(textSearch);
            JButton buttonFind = new JButton(getMessage(messageSource, "button.find"));
            buttonFind.addActionListener(e -> load());
            panelTop.add(buttonFind);
        } else {
            textSearch = null;
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (DynamicFormConfigurationAction action : dynamicFormConfiguration.getActions()) {
            JButton button = new JButton(action.getName());
            button.addActionListener(e -> runAction(action));
            buttons.add(button);
        }
        JButton button = new JButton(getMessage(messageSource, "button.edit"));
        button.addActionListener(e -> edit());
        buttons.add(button);
        button = new JButton(getMessage(messageSource, "button.add"));
        // The row gets as many cells as the model has columns, hidden ones included, since hiding
        // only takes columns out of the view.
        button.addActionListener(e -> guiUtils.addNewRowInTable(table, table.getModel().getColumnCount()));
        buttons.add(button);
        button = new JButton(getMessage(messageSource, "button.refresh"));
        button.addActionListener(e -> load());
        buttons.add(button);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(panelTop, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        frame.setContentPane(panel);
        // Closing disposes only this window, not the application.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        // Loaded last, as the answer is put into the table built above.
        load();
    }

    private static String getMessage(MessageSource messageSource, String key) {
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    /**
     * Asks for the records off the event thread, as the answer may take long.
     */
    private void load() {
        // The search text is read here, before the work leaves this thread; without a search field
        // no value is sent.
        List<Object> values = textSearch != null ? List.of(textSearch.getText()) : List.of();
        scheduledExecutorService.execute(() -> {
            // Errors are shown by the utility; only the first object array of the answer is kept,
            // and records stay null when there is none.
            ObjectArray records = guiUtils.executeAndGetDataOrShowError(frame, executionContextDTO, null, values).stream()
                    .filter(ModuleUtils::isObjectArray)
                    .map(ModuleUtils::getObjectArray)
                    .findFirst().orElse(null);
            // Swing components are only touched on the event thread.
            SwingUtilities.invokeLater(() -> show(records));
        });
    }

    private void show(ObjectArray records) {
        List<DynamicFormConfigurationField> fields = dynamicFormConfiguration.getFields();
        GuiUtils.initTable(table, records, true, fields);
        names = GuiUtils.getObjFieldNames(records, fields, true);
        // Types come from the first record, matched by name ignoring case, with STRING for a field
        // it lacks; with no records, or records that are not object elements, the list is empty.
        columnTypes = records != null && records.size() > 0 && ModuleUtils.isArrayContainObjectElements(records)
                ? names.stream().map(n -> ((ObjectElement) records.get(0)).findFieldIgnoreCase(n).map(ObjectField::getType).orElse(ObjectType.STRING))
                .collect(Collectors.toList())
                : List.of();
        if (fields != null) {
            // JTable.removeColumn takes the column out of the view only, so hidden values stay in
            // the model and go back with the row; JTable.getColumn throws IllegalArgumentException
            // when no column has the field's name as identifier.
            fields.stream().filter(f -> f.getSubType() == DynamicFormConfigurationFieldSubType.HIDDEN)
                    .forEach(f -> table.removeColumn(table.getColumn(f.getName())));
        }
    }

    /**
     * The selected row as a record, or null when none is selected.
     */
    private ObjectElement getSelectedRecord() {
        if (table.isEditing()) {
            // Ends an edit in progress so the value typed into a cell reaches the model before the
            // row is read.
            table.getCellEditor().stopCellEditing();
        }
        if (table.getSelectedRow() < 0) {
            return null;
        }
        // The model row, hidden cells included, is paired with names and columnTypes by position.
        return guiUtils.getObjectElementFromTableRow(((DefaultTableModel) table.getModel()).getDataVector().get(table.getSelectedRow()),
                names, columnTypes);
    }

    private void runAction(DynamicFormConfigurationAction action) {
        ObjectElement record = getSelectedRecord();
        if (record == null) {
            // Without a selected row the button does nothing.
            return;
        }
        scheduledExecutorService.execute(() -> {
            guiUtils.startDynamicFormActionSimple(frame, executionContextDTO, action, record);
            // Reloads after the action so the table shows its effect.
            load();
        });
    }

    private void edit() {
        ObjectElement record = getSelectedRecord();
        if (record == null) {
            return;
        }
        // The row is kept now, so the edited record goes back to it even if the selection changes
        // while the form is open.
        int row = table.getSelectedRow();
        // A plain FORM with this list's title and fields, opened on the selected record.
        DynamicFormConfiguration form = new DynamicFormConfiguration();
        form.setType(DynamicFormConfigurationType.FORM);
        form.setTitle(dynamicFormConfiguration.getTitle());
        form.setFields(dynamicFormConfiguration.getFields());
        guiUtils.startDynamicForm(frame, executionContextDTO, null, false, form, edited -> {
            for (int i = 0; i < names.size(); i++) {
                int column = i;
                // Column i is a model column, so hidden fields are written back too; a field
                // missing from the edited record leaves its cell as it is, and a null value is
                // stored as the text NULL.
                edited.findFieldIgnoreCase(names.get(i)).ifPresent(f ->
                        table.getModel().setValueAt(f.getValue() != null ? f.getValue().toString() : "NULL", row, column));
            }
        }, record);
    }
}
