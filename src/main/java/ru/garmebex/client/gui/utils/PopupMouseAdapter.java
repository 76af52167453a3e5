package ru.garmebex.client.gui.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Mouse listener that passes popup-trigger events to a callback, for example to show a context
 * menu.
 */
public class PopupMouseAdapter extends MouseAdapter {
    private final Consumer<MouseEvent> func;

    public PopupMouseAdapter(Consumer<MouseEvent> func) {
        this.func = func;
    }

    /**
     * Both press and release are checked because platforms differ on which of them is the popup
     * trigger.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (e.isPopupTrigger()) {
            func.accept(e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (e.isPopupTrigger()) {
            func.accept(e);
        }
    }
}
