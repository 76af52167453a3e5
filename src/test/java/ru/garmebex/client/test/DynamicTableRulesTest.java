/*
 * Checks how GuiUtils fills a JTable from JSON records against a list of configured fields, and
 * how it reads a table row back into an ObjectElement. Every test uses the shared FIELDS pair, Id
 * (hidden) then Name, in that order. Each test builds a fresh table, fills it through initTable or
 * addElements, and inspects the DefaultTableModel's data vector directly.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.client.gui.dynamic.DynamicFormConfigurationField;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.utils.JsonConverter;
import ru.garmebex.smc.utils.ModuleUtils;

/**
 * How the dynamic tables put records into their columns and read rows back.
 */
class DynamicTableRulesTest {
    /**
     * Two fields, built from JSON; only Id carries the HIDDEN subtype, which the tests use to show
     * that a hidden field still gets a column.
     */
    static final List<DynamicFormConfigurationField> FIELDS = ModuleUtils.convertFromObjectArray(JsonConverter.fromJson(
            "[{\"name\": \"Id\", \"objFieldName\": \"id\", \"subType\": \"HIDDEN\"}, {\"name\": \"Name\", \"objFieldName\": \"name\"}]"),
            DynamicFormConfigurationField.class, true, true);

    /**
     * Reads just the first two column names, matching the two entries of FIELDS.
     */
    static List<Object> header(JTable table) {
        return List.of(table.getModel().getColumnName(0), table.getModel().getColumnName(1));
    }

    @Test
    void everyFieldHasItsColumnUnderItsNameHiddenOnesToo() {
        final JTable table = new JTable(new DefaultTableModel());
        GuiUtils.initTable(table, JsonConverter.fromJson("[{\"name\": \"Anna\", \"id\": 7}]"), true, FIELDS);
        assertEquals(List.of("Id", "Name"), header(table));
        // The numeric id 7 comes back as the string "7", so the cells hold text rather than the
        // record's number.
        assertEquals(List.of("7", "Anna"), ((DefaultTableModel) table.getModel()).getDataVector().get(0));
        // no records: the columns still are the fields'
        GuiUtils.initTable(table, null, true, FIELDS);
        // A null record list still leaves the header built from FIELDS.
        assertEquals(List.of("Id", "Name"), header(table));
    }

    @Test
    void aFieldThatARecordLacksLeavesItsCellEmptyAndTheOthersInTheirColumns() {
        final JTable table = new JTable(new DefaultTableModel());
        GuiUtils.initTable(table, JsonConverter.fromJson("[{\"name\": \"Anna\"}]"), true, FIELDS);
        // Arrays.asList is used because List.of rejects the null that a missing id leaves in the
        // first cell.
        assertEquals(Arrays.asList(null, "Anna"), ((DefaultTableModel) table.getModel()).getDataVector().get(0));
        // rows added to the table likewise
        GuiUtils.addElements(table, JsonConverter.fromJson("[{\"name\": \"Boris\"}]"), FIELDS);
        // The added record lands at row index 1, after the one initTable put in.
        assertEquals(Arrays.asList(null, "Boris"), ((DefaultTableModel) table.getModel()).getDataVector().get(1));
    }

    @Test
    void aNullShownAsNullGoesBackAsNull() {
        final JTable table = new JTable(new DefaultTableModel());
        GuiUtils.initTable(table, JsonConverter.fromJson("[{\"id\": 7, \"name\": null}]"), true, FIELDS);
        // Field names and types are given by position, so "7" in the Id column is converted by
        // ObjectType.LONG into 7L, and the Name cell by STRING.
        final ObjectElement row = new GuiUtils(null, null, null, null, null, null, null, null, null).getObjectElementFromTableRow(
                ((DefaultTableModel) table.getModel()).getDataVector().get(0), List.of("id", "name"), List.of(ObjectType.LONG, ObjectType.STRING));
        assertEquals(7L, row.getFields().get(0).getValue());
        // The null name shown in the cell comes back as a null value, not as text.
        assertNull(row.getFields().get(1).getValue());
    }
}
