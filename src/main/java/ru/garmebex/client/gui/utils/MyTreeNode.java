/*
 * Tree node whose children are filled in on demand. It shows a "Loading..." placeholder until
 * loadChildren runs a caller-supplied consumer once, and clear resets it so that the next load
 * runs again.
 */
package ru.garmebex.client.gui.utils;

import java.util.function.Consumer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MyTreeNode extends DefaultMutableTreeNode{
    private boolean loaded;

    public MyTreeNode(Object userObject, boolean allowChildren) {
        super();
        setAllowsChildren(allowChildren);
        clear();
        setUserObject(userObject);
    }

    @Override
    public boolean isLeaf() {
        return false; //always expandable, children are loaded lazily
    }

    public void loadChildren(DefaultTreeModel model, Consumer<DefaultMutableTreeNode> consumer) {
        if (loaded) return;
        removeAllChildren();

        consumer.accept(this);

        // Set only after the consumer returns, so if the consumer throws, the next call loads
        // again.
        this.loaded = true;
        if(model != null) {
            // Without this event, the tree view would keep showing the removed placeholder.
            model.nodeStructureChanged(this);
        }
    }

    /**
     * Removes the children and, if children are allowed, adds a loading placeholder
     */
    public void clear() {
        removeAllChildren();
        this.loaded = false;
        if (this.getAllowsChildren()) {
            this.add(new DefaultMutableTreeNode("Loading...", false));
        }
    }
}
