/*
 * Renders each list cell as a new JTextArea, so the text may span several lines, with a light blue
 * background when selected and white otherwise. The text comes from the static render methods of
 * MyTreeCellRenderer, driven either by format triples or by per-class functions.
 */
package ru.garmebex.client.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

public class MyListCellRenderer extends DefaultListCellRenderer {

    private final List<List<Object>> params;
    private final Map<Class, BiFunction<Object, Object, String>> biFuncs;
    private static final Color selectedColor = new Color(184,207,229);

    public MyListCellRenderer(List<List<Object>> params) {
        this.params = params;
        this.biFuncs = null;
    }

    /**
     * Each Function is wrapped in a BiFunction that ignores the renderer argument, so both map
     * forms go through the same render path.
     */
    public MyListCellRenderer(Map<Class, Function<Object, String>> funcs) {
        this.params = null;
        this.biFuncs = funcs == null ? null : funcs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> (r,o)->e.getValue().apply(o)));
    }

    /**
     * The boolean separates this overload from the Function-map constructor, because both map
     * parameters have the same erasure.
     */
    public MyListCellRenderer(Map<Class, BiFunction<Object, Object, String>> biFuncs, boolean tmp) {
        this.params = null;
        this.biFuncs = biFuncs;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String render = params != null ? MyTreeCellRenderer.render(params, value) : MyTreeCellRenderer.render(biFuncs, value, this);

        JTextArea ta = new JTextArea();
        if (StringUtils.isNotEmpty(render)) {
            ta.setText(render);
        }
        ta.setBackground(isSelected ? selectedColor : Color.WHITE);
        return ta;
    }
}
