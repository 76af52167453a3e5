package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * A window to edit a text. Save hands the text to onSave off the event thread, and the window
 * stays open; a read-only text can not be changed or saved. Without a title the window has the
 * editor's own.
 */
public class TextEditForm {
    public final JFrame frame;

    public TextEditForm(MessageSource messageSource, String text, boolean readOnly, ScheduledExecutorService scheduledExecutorService,
                        String title, Consumer<String> onSave) {
        frame = new JFrame(title != null ? title : messageSource.getMessage("window.text.edit.name", null, LocaleContextHolder.getLocale()));
        frame.setName("textEdit");

        JTextArea textArea = new JTextArea(text);
        textArea.setName("text");
        textArea.setEditable(!readOnly);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(640, 480));

        JButton buttonSave = new JButton(messageSource.getMessage("button.save", null, LocaleContextHolder.getLocale()));
        buttonSave.setEnabled(!readOnly);
        buttonSave.addActionListener(e -> {
            String value = textArea.getText();
            scheduledExecutorService.execute(() -> onSave.accept(value));
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(buttonSave);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
    }
}
