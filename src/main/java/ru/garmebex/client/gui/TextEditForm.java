package ru.garmebex.client.gui;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import javax.swing.JFrame;

import org.springframework.context.MessageSource;

// SKELETON: the signatures the rest of the GUI uses; the designer issue writes it.
public class TextEditForm {
    public JFrame frame;

    public TextEditForm(MessageSource messageSource, String text, boolean readOnly, ScheduledExecutorService scheduledExecutorService,
                        String title, Consumer<String> onSave) {
        throw new UnsupportedOperationException("SKELETON");
    }
}
