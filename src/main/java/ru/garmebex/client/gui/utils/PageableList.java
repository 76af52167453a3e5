/*
 * Panel that shows a JList one page at a time, with first, previous, next and last buttons and a
 * "page / total" label. The caller supplies the total count and a fetcher called with (offset,
 * limit), and pages are numbered from 1. updateAll recounts and goes back to page 1, while
 * updateValues and the buttons refetch only the current page against the last known total. The
 * constructor ends with updateAll, so both suppliers are called during construction.
 */
package ru.garmebex.client.gui.utils;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class PageableList<T> extends JPanel {
    private final int rowsPerPage;
    private final Supplier<Integer> countGetter;
    /**
     * Called as (offset, limit): page 3 with 30 rows per page asks for (60, 30).
     */
    private final BiFunction<Integer, Integer, List<T>> valueGetter;

    private final JList<T> list;

    private final JButton btnNext;
    private final JButton btnPrevious;
    private final JButton btnFirst;
    private final JButton btnLast;
    private final JLabel txtPageNumber;

    private Integer pageNumber;
    private Integer totalPage;

    public PageableList(String buttonsPosition, int rowsPerPage, Supplier<Integer> countGetter, BiFunction<Integer, Integer, List<T>> valueGetter, ListCellRenderer listCellRenderer) {
        if(buttonsPosition == null){
            buttonsPosition = BorderLayout.NORTH;
        }
        this.rowsPerPage = rowsPerPage;
        this.countGetter = countGetter;
        this.valueGetter = valueGetter;
        list = new JList<>();
        list.setCellRenderer(listCellRenderer);
        list.setModel(new DefaultListModel<>());

        btnFirst = new JButton("<<");
        btnPrevious = new JButton("<");
        btnNext = new JButton(">");
        btnLast = new JButton(">>");
        txtPageNumber = new JLabel();

        btnFirst.addActionListener(e -> {
            pageNumber = 1;
            updateValues();
        });

        btnPrevious.addActionListener(e -> {
            if (pageNumber > 1) {
                pageNumber--;
                updateValues();
            }
        });

        btnNext.addActionListener((e -> {
            if (pageNumber < totalPage) {
                pageNumber++;
                updateValues();
            }
        }));

        btnLast.addActionListener(e -> {
            pageNumber = totalPage;
            updateValues();
        });


        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnFirst);
        buttonPanel.add(btnPrevious);
        buttonPanel.add(txtPageNumber);
        buttonPanel.add(btnNext);
        buttonPanel.add(btnLast);

        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttonPanel, buttonsPosition);

        updateAll();
    }

    public JList<T> getList() {
        return list;
    }

    public void updateAll(){
        pageNumber = 1;
        // Gives at least one page even for an empty result: 65 rows at 30 per page gives
        // ceil(2.17) = 3, and 0 rows gives 1.
        totalPage = Math.max(1, (int) Math.ceil(countGetter.get().doubleValue() / rowsPerPage));
        updateValues();
    }

    public void updateValues() {

        // On a single page, all four buttons end up disabled.
        if(pageNumber == 1){
            btnFirst.setEnabled(false);
            btnPrevious.setEnabled(false);
        }else{
            btnFirst.setEnabled(true);
            btnPrevious.setEnabled(true);
        }

        // equals compares the Integer values; == here would compare object references.
        if(pageNumber.equals(totalPage)){
            btnNext.setEnabled(false);
            btnLast.setEnabled(false);
        }else{
            btnNext.setEnabled(true);
            btnLast.setEnabled(true);
        }

        txtPageNumber.setText(String.format("%d / %d", pageNumber, totalPage));
        // The cast relies on the DefaultListModel set in the constructor; setting a different
        // model through getList would make it fail.
        DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
        model.clear();
        model.addAll(valueGetter.apply((pageNumber - 1) * rowsPerPage, rowsPerPage));
    }
}
