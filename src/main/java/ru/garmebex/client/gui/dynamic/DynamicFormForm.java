/*
 * Builds a window that edits one record as a dynamic form configuration lays it out, then either
 * hands the edited record to a caller or runs an action with it. The constructor creates the frame
 * first, then calls showRecord, which fills a two-column grid with a label and editor per field
 * and, in step, fills values with one supplier per field. run calls those suppliers in order to
 * build a fresh record. On the remote path, the answer comes back on the scheduled executor, and
 * showRecord runs again on the event thread, rebuilding both the grid and values together.
 */
package ru.garmebex.client.gui.dynamic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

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
 * One record of a dynamic form: a row for each field that is not hidden, edited as its sub-type
 * says, and a button for each action (OK when there is none). Hidden fields go back as they came.
 * With a consumer, a button hands the record to it and closes the window; without, it runs the
 * action with the record and shows the first record of the answer.
 */
public class DynamicFormForm {
    private final GuiUtils guiUtils;
    private final ScheduledExecutorService scheduledExecutorService;
    private final ExecutionContextDTO executionContextDTO;
    /**
     * When null, buttons run their action remotely instead of handing the record over.
     */
    private final Consumer<ObjectElement> consumer;
    /**
     * Never null: a configuration without fields gives an empty list, so showRecord adds no rows.
     */
    private final List<DynamicFormConfigurationField> fields;
    /**
     * Two columns, so each addRow call fills exactly one row: a label cell and an editor cell.
     */
    private final JPanel panelFields;
    /**
     * The record's fields as the form holds them now, in the order of the configured fields.
     */
    private final List<Supplier<ObjectField>> values = new ArrayList<>();
    /**
     * Packed and centered by the constructor but not made visible; the caller shows it.
     */
    public final JFrame frame;

    public DynamicFormForm(JFrame mainFrame, RmiFacade rmiFacade, GuiUtils guiUtils, MessageSource messageSource,
                           ScheduledExecutorService scheduledExecutorService, DynamicFormConfiguration dynamicFormConfiguration,
                           ExecutionContextDTO executionContextDTO, Consumer<ObjectElement> consumer, ObjectElement objectElement) {
        this.guiUtils = guiUtils;
        this.scheduledExecutorService = scheduledExecutorService;
        this.executionContextDTO = executionContextDTO;
        this.consumer = consumer;
        this.fields = dynamicFormConfiguration.getFields() != null ? dynamicFormConfiguration.getFields() : List.of();

        frame = new JFrame();
        frame.setName("dynamicForm");
        if (dynamicFormConfiguration.getTitle() != null) {
            frame.setTitle(dynamicFormConfiguration.getTitle());
        }
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        if (dynamicFormConfiguration.getLabel() != null) {
            panel.add(new JLabel(dynamicFormConfiguration.getLabel()), BorderLayout.NORTH);
        }
        panelFields = new JPanel(new GridLayout(0, 2, 5, 5));
        panel.add(panelFields, BorderLayout.CENTER);
        // Runs after frame exists, because the BYTES editor is built with frame as its parent, and
        // before pack, so the window is sized to the rows.
        showRecord(objectElement);

        JPanel buttons = new JPanel(new FlowLayout());
        // With no actions configured, a list holding one null gives a single OK button whose run
        // receives a null action.
        List<DynamicFormConfigurationAction> actions = dynamicFormConfiguration.getActions().isEmpty()
                ? Collections.singletonList(null) : dynamicFormConfiguration.getActions();
        for (DynamicFormConfigurationAction action : actions) {
            JButton button = new JButton(action != null ? action.getName() : messageSource.getMessage("button.ok", null, LocaleContextHolder.getLocale()));
            button.addActionListener(e -> run(action));
            buttons.add(button);
        }
        panel.add(buttons, BorderLayout.SOUTH);

        frame.setContentPane(panel);
        // Closing disposes only this window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        // A null reference centers the window on the screen.
        frame.setLocationRelativeTo(null);
    }

    private void showRecord(ObjectElement element) {
        // Clearing both the panel and values keeps them aligned with the configured fields when a
        // reply record replaces the shown one.
        panelFields.removeAll();
        values.clear();
        for (DynamicFormConfigurationField field : fields) {
            String name = field.getRealObjFieldName();
            // Looks the field up by its real object name, ignoring case; a null record leaves
            // every editor empty.
            Optional<ObjectField> objectField = element != null ? element.findFieldIgnoreCase(name) : Optional.empty();
            Object value = objectField.map(ObjectField::getValue).orElse(null);
            // A field missing from the record is treated as a STRING.
            ObjectType type = objectField.map(ObjectField::getType).orElse(ObjectType.STRING);
            switch (field.getSubType()) {
                case HIDDEN:
                    // No row is shown; the original field object is sent back unchanged. If the
                    // record lacks the field, nothing is added, so run omits it.
                    objectField.ifPresent(f -> values.add(() -> f));
                    break;
                case CHECK: {
                    // Checked only when the value's text parses as true, ignoring case: "TRUE" is
                    // checked, while "1" or "yes" is not.
                    JCheckBox checkBox = new JCheckBox("", value != null && Boolean.parseBoolean(value.toString()));
                    addRow(field, checkBox, checkBox);
                    // Always returned as BOOLEAN, whatever type the field had.
                    values.add(() -> new ObjectField(name, ObjectType.BOOLEAN, checkBox.isSelected()));
                    break;
                }
                case BYTES: {
                    // The one-element array is passed to genBytesField and read again by the
                    // supplier when run calls it, so whatever is in slot 0 at that moment is sent.
                    byte[][] bytes = {value instanceof byte[] ? (byte[]) value : null};
                    addRow(field, guiUtils.genBytesField(frame, null, bytes, null), null);
                    values.add(() -> new ObjectField(name, ObjectType.BYTES, bytes[0]));
                    break;
                }
                case BYTES_STR:
                    addText(field, ObjectType.BYTES,
                            new JTextField(value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : "", 20), null);
                    break;
                case TEXT: {
                    JTextArea textArea = new JTextArea(value != null ? value.toString() : "", 4, 20);
                    // The scroll pane fills the grid cell, while the text area inside it is named
                    // and read.
                    addText(field, type, textArea, new JScrollPane(textArea));
                    break;
                }
                default:
                    // Covers AUTO and any sub-type without its own case, keeping the field's own
                    // type.
                    addText(field, type, new JTextField(value != null ? value.toString() : "", 20), null);
            }
        }
        // Needed because rows may change after the window is already shown, when a reply record
        // arrives.
        panelFields.revalidate();
        panelFields.repaint();
    }

    /**
     * A text editor of the field; its text goes back as a value of the type.
     */
    private void addText(DynamicFormConfigurationField field, ObjectType type, JTextComponent text, Component editor) {
        // The wrapper, if any, is what is displayed; the text component is what gets the name and
        // is read.
        addRow(field, editor != null ? editor : text, text);
        // The text is read and converted only when run calls the supplier, so the value reflects
        // the latest edits.
        values.add(() -> new ObjectField(field.getRealObjFieldName(), type,
                GuiUtils.createObjectVariableFromString(ModuleUtils.convertTo(type), text.getText())));
    }

    private void addRow(DynamicFormConfigurationField field, Component editor, Component named) {
        if (named != null) {
            // Gives the editor the record field's name, so it can be found by name; the label
            // shows the display name.
            named.setName(field.getRealObjFieldName());
        }
        panelFields.add(new JLabel(field.getName()));
        panelFields.add(editor);
    }

    private void run(DynamicFormConfigurationAction action) {
        ObjectElement element = new ObjectElement();
        // Suppliers run in the order of the configured fields; hidden fields contribute their
        // original objects.
        values.forEach(v -> element.getFields().add(v.get()));
        // On the consumer path, no remote call is made.
        if (consumer != null) {
            consumer.accept(element);
            frame.dispose();
            return;
        }
        // The answer may take long, so it is awaited off the event thread.
        scheduledExecutorService.execute(() -> guiUtils.executeAndGetDataOrShowError(frame, executionContextDTO, action, List.of(new ObjectArray(element)))
                .stream()
                .filter(ModuleUtils::isObjectArray)
                .map(ModuleUtils::getObjectArray)
                .filter(a -> ModuleUtils.isArrayContainObjectElements(a) && a.size() > 0)
                .findFirst()
                .ifPresent(a -> SwingUtilities.invokeLater(() -> showRecord((ObjectElement) a.get(0)))));
    }
}
