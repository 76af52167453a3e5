/*
 * Shows the installed modules in a read-only table, with one button to refresh them and one to
 * publish the selected module. updateLocal and update first have CacheElementService refresh its
 * data, then read the module list back from CfgCache and pass it to show. show replaces the list
 * and the table rows together on the event thread. publishSelected relies on that pairing: row i
 * of the table is element i of the modules list.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;

/**
 * The installed modules.
 */
public class ModulesMyForm {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public final JPanel panel;
    private final GuiUtils guiUtils;
    private final CfgCache cache;
    private final CacheElementService cacheElementService;
    private final JTable table;
    private final DefaultTableModel model;
    /**
     * The list the table rows were built from, in the same order. Only show writes it, on the
     * event thread, and volatile makes the latest list visible to any reader. It starts empty, so
     * publishing before anything is loaded does nothing.
     */
    private volatile List<ModuleDefinitionDTO> modules = List.of();

    public ModulesMyForm(GuiUtils guiUtils, CfgCache cache, CacheElementService cacheElementService, MessageSource messageSource) {
        this.guiUtils = guiUtils;
        this.cache = cache;
        this.cacheElementService = cacheElementService;

        // Column headers are looked up once, in the locale current when the form is built. The
        // anonymous subclass blocks in-place editing, so the table only displays.
        model = new DefaultTableModel(new Object[]{
                messageSource.getMessage("column.name", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("column.version", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("column.author", null, LocaleContextHolder.getLocale())}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(model);
        table.setName("modules");
        // Single selection because publish acts on exactly one row, the one getSelectedRow
        // returns.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton buttonRefresh = new JButton(messageSource.getMessage("button.refresh", null, LocaleContextHolder.getLocale()));
        buttonRefresh.addActionListener(e -> guiUtils.updateAllModules());
        JButton buttonPublish = new JButton(messageSource.getMessage("button.publish", null, LocaleContextHolder.getLocale()));
        buttonPublish.setName("publish");
        buttonPublish.addActionListener(e -> publishSelected());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(buttonRefresh);
        buttons.add(buttonPublish);

        panel = new JPanel(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Publishes the selected module's version to the store, as a version of the store's module of
     * its name; the store refuses a version it has.
     */
    private void publishSelected() {
        // getSelectedRow gives -1 with no selection, and the size bound keeps the index inside the
        // modules list. The two nulls are passed to uploadModule as they are.
        int row = table.getSelectedRow();
        if (row >= 0 && row < modules.size()) {
            guiUtils.uploadModule(panel, modules.get(row), null, null);
        }
    }

    /**
     * Reads the installed modules again; force merges them into the local catalogue even if that
     * was done a moment ago.
     */
    public void updateLocal(boolean force) {
        // A failure in the refresh or the cache read is only logged, and the table keeps showing
        // the previous list.
        try {
            cacheElementService.updateLocalModules(force);
            show(cache.getModuleDefinitions());
        } catch (Exception e) {
            logger.warn("error", e);
        }
    }

    /**
     * Reads the installed modules and what the store knows of them.
     */
    public void update() {
        try {
            // Same flow as updateLocal, but the refresh goes through updateOwnModules with false
            // instead of updateLocalModules.
            cacheElementService.updateOwnModules(false);
            show(cache.getModuleDefinitions());
        } catch (Exception e) {
            logger.warn("error", e);
        }
    }

    private void show(List<ModuleDefinitionDTO> list) {
        // Callers may run off the event thread, so the field and the model change inside
        // invokeLater. setRowCount(0) empties the table before each module is added as name,
        // version and author, matching the column order set in the constructor.
        SwingUtilities.invokeLater(() -> {
            modules = list;
            model.setRowCount(0);
            list.forEach(m -> model.addRow(new Object[]{m.getName(), m.getVer(), m.getAuthor()}));
        });
    }
}
