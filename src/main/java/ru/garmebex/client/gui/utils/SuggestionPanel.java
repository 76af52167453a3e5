/*
 * Pops up a list of suggestion strings just below a text component's caret and inserts the chosen
 * one at the caret. The constructor shows the popup at once. Callers then move the selection with
 * moveUp and moveDown, commit it with insertSelection (a double click also runs it) and close it
 * with hide. The static helpers find the word, value or ';'-ended element around a caret offset.
 * Each returns it trimmed, paired with its untrimmed start offset, or null when there is no span.
 */
package ru.garmebex.client.gui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SuggestionPanel {
    private final JTextComponent textComponent;

    private final JList list;
    private final JPopupMenu popupMenu;

    public SuggestionPanel(JTextComponent textComponent, String[] data) throws BadLocationException {
        // The caret's on-screen rectangle is read first; modelToView throws BadLocationException
        // for an offset outside the document, and the constructor passes that on.
        Rectangle viewRect = textComponent.modelToView(textComponent.getCaretPosition());
        Point coordinates = viewRect.getLocation();

        this.textComponent = textComponent;

        this.list = createSuggestionList(data);
        this.popupMenu = new JPopupMenu();
        popupMenu.removeAll();
        popupMenu.setOpaque(false);
        popupMenu.setBorder(null);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setMinimumSize(new Dimension(200, 200));
        scrollPane.setPreferredSize(new Dimension(200, 200));
        scrollPane.setViewportView(list);
        popupMenu.add(scrollPane, BorderLayout.CENTER);
        // The popup opens at the caret's left edge and at least 20 pixels below its top;
        // getBaseline returns -1 when there is no baseline, and the max turns that into 20.
        popupMenu.show(textComponent, coordinates.x, coordinates.y + Math.max(20, textComponent.getBaseline(0, 0)));
    }

    public void hide() {
        popupMenu.setVisible(false);
    }

    public boolean isVisible() {
        return popupMenu.isVisible();
    }

    private JList createSuggestionList(String[] data) {
        JList<String> list = new JList(data);
        list.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first entry is preselected so insertSelection has a value before any move; with an
        // empty array nothing is selected.
        list.setSelectedIndex(0);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    insertSelection();
                }
            }
        });
        return list;
    }

    /**
     * Walks back from the character before the caret, first past whitespace, then to a ';' or '='.
     * At ';' it returns the text from after it up to the caret. At '=' it keeps going back to the
     * previous whitespace, so the span starts at the '=' itself. Example: "a; key" with caret 6
     * gives ("key", 2); "a; key = val" with caret 12 gives ("= val", 7). Index 0 is never tested,
     * so with no ';' or '=' the span starts at 0.
     */
    public static Map.Entry<String, Integer> getLastWordAndStartPosition(JTextComponent textComponent, int caretPosition) {
        String text = textComponent.getText();
        int positionToCheck = Math.max(0, caretPosition - 1);

        // skip splitter
        while (positionToCheck > 0 && Character.isWhitespace(text.charAt(positionToCheck))) {
            positionToCheck--;
        }

        // find first splitter or equals
        while (positionToCheck > 0) {
            if (text.charAt(positionToCheck) == ';') {
                return caretPosition > positionToCheck ? Map.entry(text.substring(positionToCheck + 1, caretPosition).trim(), positionToCheck + 1) : null;
            }

            if (text.charAt(positionToCheck) == '=') {
                break;
            }
            positionToCheck--;
        }

        while (positionToCheck > 0) {
            if (Character.isWhitespace(text.charAt(positionToCheck))) {
                positionToCheck++;
                break;
            }
            positionToCheck--;
        }

        // The caret is clamped to the text length for substring; the start is reported before
        // trimming, so it may point at leading spaces.
        int end = caretPosition;
        int textLength = text.length();
        if (end > textLength) {
            end = textLength;
        }

        return positionToCheck < end ? Map.entry(text.substring(positionToCheck, end).trim(), positionToCheck) : null;
    }

    /**
     * Extends both ways from the caret: back to just after '=', '{', '"', ',' or a newline, and
     * forward up to '}', '"', ',' or a newline. Example: "x = abc, y" with caret 6 gives start 3
     * and end 7, so ("abc", 3). A caret right after whitespace gives null.
     */
    public static Map.Entry<String, Integer> getLastValueAndStartPosition(JTextComponent textComponent, int caretPosition) {
        String text = textComponent.getText();
        int positionToCheck = Math.max(0, caretPosition - 1);

        if (Character.isWhitespace(text.charAt(positionToCheck))) {
            return null;
        }

        while (positionToCheck > 0) {
            char ch = text.charAt(positionToCheck);
            if (ch == '=' || ch == '{' || ch == '"' || ch == ',' || ch == '\n') {
                positionToCheck++;
                break;
            }
            positionToCheck--;
        }

        int end = caretPosition;
        int textLength = text.length();
        while (end < textLength) {
            char ch = text.charAt(end);
            if (ch == '}' || ch == '"' || ch == ',' || ch == '\n') {
                break;
            }
            end++;
        }
        if (end > textLength) {
            end = textLength;
        }

        return positionToCheck < end ? Map.entry(text.substring(positionToCheck, end).trim(), positionToCheck) : null;
    }

    /**
     * Returns the element around the caret with its closing ';'. The start is just after the
     * nearest ';' before the caret (or 0), moved past newlines but never beyond the caret, so a
     * caret right after a ';' picks the following element.
     */
    public static Map.Entry<String, Integer> getCurrentElementOrPrevAndStartPosition(JTextComponent textComponent, int caretPosition) {
        char elementSplitter = ';';
        String text = textComponent.getText();
        int positionToCheck = Math.max(0, caretPosition - 1);

        int textLength = text.length();
        while (positionToCheck > 0) {
            if (text.charAt(positionToCheck) == elementSplitter) {
                positionToCheck++;
                while (positionToCheck < caretPosition && text.charAt(positionToCheck) == '\n') {
                    positionToCheck++;
                }
                break;
            }
            positionToCheck--;
        }

        int end = caretPosition;
        while (end < textLength) {
            if (text.charAt(end) == '\n') { // allow in between elements
                // A newline ends the element only if everything from start to it is blank;
                // otherwise the element spans lines, e.g. "a;\nb\nc;" with caret 4 gives ("b\nc;",
                // 3).
                if (!text.substring(positionToCheck, end).isBlank()) {
                    end++;
                    continue;
                }
            } else if (text.charAt(end) != elementSplitter) {
                end++;
                continue;
            }
            break;
        }
        // Steps past the stopping ';' or newline to include it; at the end of the text the clamp
        // applies, and a caret after a trailing ';' then yields null.
        end++;

        if (end > textLength) {
            end = textLength;
        }

        return positionToCheck < end ? Map.entry(text.substring(positionToCheck, end).trim(), positionToCheck) : null;
    }

    /**
     * Inserts the selected string at the caret without removing any typed prefix, then hides the
     * popup; with no selection nothing changes and the popup stays open. Every path returns false.
     */
    public boolean insertSelection() {
        if (list.getSelectedValue() != null) {
            String word = (String) list.getSelectedValue();
            try {
                textComponent.getDocument().insertString(textComponent.getCaretPosition(), word, null);
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
            hide();
        }
        return false;
    }

    public void moveUp() {
        // Both moves are clamped to the list bounds; from no selection (-1) either one selects
        // entry 0.
        int index = Math.max(list.getSelectedIndex() - 1, 0);
        selectIndex(index);
    }

    public void moveDown() {
        int index = Math.min(list.getSelectedIndex() + 1, list.getModel().getSize() - 1);
        selectIndex(index);
    }

    private void selectIndex(int index) {
        // The caret is saved before the selection changes and restored through invokeLater, after
        // events already queued on the event thread, so the text caret ends where it was.
        int currPos = textComponent.getCaretPosition();
        list.setSelectedIndex(index);
        SwingUtilities.invokeLater(() -> textComponent.setCaretPosition(currPos));
    }
}
