/*
 * Panel that shows a JTable one page at a time, with the same first, previous, next and last
 * navigation as PageableList, but each row is a list of cell values and the column names come from
 * fields. The total is read from countGetter once, in the constructor, and no public refresh
 * exists, so the page count stays fixed for the life of the panel. Each page change calls
 * valueGetter with (offset, limit) and installs a new table model.
 */
package ru.garmebex.client.gui.utils;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PageableSimpleTable extends JPanel {
    private final List<String> fields;
    private final int rowsPerPage;
    private final BiFunction<Integer, Integer, List<List<Object>>> valueGetter;

    private final JTable table;

    private final JButton btnNext;
    private final JButton btnPrevious;
    private final JButton btnFirst;
    private final JButton btnLast;
    private final JLabel txtPageNumber;

    private Integer currentPage;
    private Integer totalPage;

    public PageableSimpleTable(String buttonsPosition, List<String> fields, int rowsPerPage, Supplier<Integer> countGetter, BiFunction<Integer, Integer, List<List<Object>>> valueGetter) {
        if(buttonsPosition == null){
            buttonsPosition = BorderLayout.NORTH;
        }
        this.fields = fields;
        this.rowsPerPage = rowsPerPage;
        this.valueGetter = valueGetter;
        currentPage = 1;
        table = new JTable();
        // Uses the same rounding as PageableList: 61 rows at 30 per page gives 3 pages, and 0 rows
        // gives 1.
        totalPage = Math.max(1, (int) Math.ceil(countGetter.get().doubleValue() / rowsPerPage));
        btnFirst = new JButton("<<");
        btnPrevious = new JButton("<");
        btnNext = new JButton(">");
        btnLast = new JButton(">>");
        txtPageNumber = new JLabel();

        btnFirst.addActionListener(e -> {
            currentPage = 1;
            initDefaultValue();
        });

        btnPrevious.addActionListener(e -> {
            if (currentPage > 1) {
                currentPage--;
                initDefaultValue();
            }
        });

        btnNext.addActionListener((e -> {
            if (currentPage < totalPage) {
                currentPage++;

                initDefaultValue();
            }
        }));

        btnLast.addActionListener(e -> {
            currentPage = totalPage;
            initDefaultValue();
        });


        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnFirst);
        buttonPanel.add(btnPrevious);
        buttonPanel.add(txtPageNumber);
        buttonPanel.add(btnNext);
        buttonPanel.add(btnLast);

        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttonPanel, buttonsPosition);

        initDefaultValue();
    }

    /**
     * Updates the button states and the label, then fetches the current page and replaces the
     * whole model; the constructor's last call fills page 1.
     */
    private void initDefaultValue() {

        if(currentPage == 1){
            btnFirst.setEnabled(false);
            btnPrevious.setEnabled(false);
        }else{
            btnFirst.setEnabled(true);
            btnPrevious.setEnabled(true);
        }

        // equals compares the Integer values, so large page numbers are compared by value and not
        // by reference.
        if(currentPage.equals(totalPage)){
            btnNext.setEnabled(false);
            btnLast.setEnabled(false);
        }else{
            btnNext.setEnabled(true);
            btnLast.setEnabled(true);
        }

        txtPageNumber.setText(String.format("%d / %d", currentPage, totalPage));

        // The offset is (currentPage - 1) * rowsPerPage, so page 2 at 30 rows starts at row 30.
        // DefaultTableModel sizes each row to the column count, so a row shorter than fields is
        // padded with nulls and a longer row is cut.
        table.setModel(
                new DefaultTableModel(
                        new Vector<>(

                                valueGetter.apply((currentPage - 1) * rowsPerPage, rowsPerPage)
                                        .stream().map(Vector::new).collect(Collectors.toList()))
                        ,
                        new Vector<>(fields)
                )
        );
    }
}
