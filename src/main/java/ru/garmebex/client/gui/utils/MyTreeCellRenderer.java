/*
 * Tree cell renderer that lets callers describe node text without subclassing. The text comes
 * either from [class, format, property names] triples filled in through Commons BeanUtils, or from
 * a map from class to a function of (renderer, value). The static render methods hold this logic
 * and are shared with MyListCellRenderer. The default renderer paints first, and the computed text
 * replaces its label only when it is non-empty.
 */
package ru.garmebex.client.gui.utils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

    private final List<List<Object>> params;
    private final Map<Class, BiFunction<Object, Object, String>> biFuncs;

    public MyTreeCellRenderer(List<List<Object>> params) {
        this.params = params;
        this.biFuncs = null;
    }

    public MyTreeCellRenderer(Map<Class, Function<Object, String>> funcs) {
        this.params = null;
        this.biFuncs = funcs == null ? null : funcs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> (r,o)->e.getValue().apply(o)));
    }

    public MyTreeCellRenderer(Map<Class, BiFunction<Object, Object, String>> biFuncs, boolean tmp) {
        this.params = null;
        this.biFuncs = biFuncs;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // Called first, so selection colours, icon and default text are already set; a function
        // that then sets an icon on this renderer, as ExecutionContextValuesWrapper.getNameAndDraw
        // does, overrides the default icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every node in a tree that uses this renderer must be a DefaultMutableTreeNode, such as
        // MyTreeNode, or this cast fails.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

        Object userObject = node.getUserObject();
        String render = params != null ? render(params, userObject) : render(biFuncs, userObject, this);

        if (StringUtils.isNotEmpty(render)) {
            setText(render);
        }
        return this;
    }

    /**
     * Every triple whose class matches the value is applied, and the last match wins; triples not
     * of size 3 are skipped, and no match gives null. Example: [Foo.class, "%s (%s)", [name, id]]
     * on a Foo with name a and id 7 gives "a (7)". An unreadable property is printed as an empty
     * string.
     */
    public static String render(List<List<Object>> params, Object value) {
        String result = null;
        if (CollectionUtils.isNotEmpty(params)) {
            for (List<Object> paramList : params) {
                if (!CollectionUtils.isEmpty(paramList) && paramList.size() == 3) {
                    Class<?> cls = (Class) paramList.get(0);
                    String printf = (String) paramList.get(1);
                    List<String> propertyNames = (List<String>) paramList.get(2);

                    if (cls.isInstance(value)) {
                        if(CollectionUtils.isNotEmpty(propertyNames)){
                            List<Object> propertyValues = new ArrayList<>();
                            propertyNames.forEach(name -> {
                                try {
                                    propertyValues.add(BeanUtilsBean.getInstance().getPropertyUtils().getProperty(value, name));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    propertyValues.add("");
                                }
                            });
                            result = String.format(printf, propertyValues.toArray());
                        }else {
                            result = printf;
                        }
                    }
                }
            }
        } else {
            result = value.toString();
        }
        return result;
    }

    /**
     * Applies the functions whose class matches the value until one returns non-null; findAny
     * fixes no order between several matching classes. A null or empty map falls back to toString.
     */
    public static String render(Map<Class, BiFunction<Object, Object, String>> biFuncs, Object value, Object cellRender) {
        String result = null;

        if (MapUtils.isNotEmpty(biFuncs)) {
            result = biFuncs.entrySet().stream()
                    .filter(e -> e.getKey().isInstance(value))
                    .map(e -> e.getValue().apply(cellRender, value))
                    .filter(Objects::nonNull)
                    .findAny()
                    .orElse(null);
        } else {
            result = value.toString();
        }
        return result;
    }
}
