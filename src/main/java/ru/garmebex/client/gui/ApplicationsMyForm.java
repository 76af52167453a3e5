/*
 * Builds a panel with a read-only table of the installed applications (name, version, whether each
 * works) and buttons that act on the selected row. A scheduled task calls updateLocal right away
 * and then again after each period. updateLocal and update first refresh the cache, then show asks
 * the facade, one application at a time, whether each works. show then swaps the rows and the list
 * field together on the event thread, so a row index always maps to its application. stopTimer
 * ends the scheduled refreshes.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * The installed applications, with whether each works, refreshed by a timer; an application's own
 * window opens from here, and the designer shows or exports one.
 */
public class ApplicationsMyForm {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public final JPanel panel;
    private final JFrame mainFrame;
    private final GuiUtils guiUtils;
    private final RmiFacade rmiFacade;
    private final CfgCache cache;
    private final CacheElementService cacheElementService;
    private final HttpClientBuilder httpClientBuilder;
    private final Runnable openDesigner;
    private final JTable table;
    private final DefaultTableModel model;
    private final ScheduledFuture<?> timer;
    /**
     * The applications in table order, so row i is applications.get(i). It starts empty so
     * selection checks work before the first refresh.
     */
    private volatile List<ApplicationDTO> applications;

    public ApplicationsMyForm(JFrame mainFrame, GuiUtils guiUtils, RmiFacade rmiFacade, CfgCache cache, CacheElementService cacheElementService,
                              MessageSource messageSource, HttpClientBuilder httpClientBuilder,
                              ScheduledExecutorService scheduledExecutorService, long timerPeriod, Runnable openDesigner) {
        this.mainFrame = mainFrame;
        this.guiUtils = guiUtils;
        this.rmiFacade = rmiFacade;
        this.cache = cache;
        this.cacheElementService = cacheElementService;
        this.httpClientBuilder = httpClientBuilder;
        this.openDesigner = openDesigner;
        this.applications = List.of();

        // The table starts with zero rows, and the overridden isCellEditable keeps every cell
        // read-only.
        model = new DefaultTableModel(new Object[]{
                messageSource.getMessage("column.name", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("column.version", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("column.working", null, LocaleContextHolder.getLocale())}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(model);
        table.setName("applications");
        // Single selection means withSelected always sees one row or none.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton buttonOpen = new JButton(messageSource.getMessage("button.open", null, LocaleContextHolder.getLocale()));
        buttonOpen.setName("open");
        // Does nothing when no row is selected.
        buttonOpen.addActionListener(e -> withSelected(a -> guiUtils.startDynamicWindow(mainFrame, null, a, false)));
        JButton buttonRefresh = new JButton(messageSource.getMessage("button.refresh", null, LocaleContextHolder.getLocale()));
        // Refresh goes through guiUtils rather than through this form's update or updateLocal.
        buttonRefresh.addActionListener(e -> guiUtils.updateAllApplications());
        JButton buttonPublish = new JButton(messageSource.getMessage("button.publish", null, LocaleContextHolder.getLocale()));
        buttonPublish.setName("publish");
        buttonPublish.addActionListener(e -> publishSelected());
        JButton buttonDesigner = new JButton(messageSource.getMessage("button.designer", null, LocaleContextHolder.getLocale()));
        buttonDesigner.setName("designer");
        buttonDesigner.addActionListener(e -> inDesigner(guiUtils::designerGoToApplication));
        JButton buttonStartContext = new JButton(messageSource.getMessage("button.designer.start", null, LocaleContextHolder.getLocale()));
        buttonStartContext.setName("startContext");
        buttonStartContext.addActionListener(e -> inDesigner(a -> {
            // the context whose window Open shows
            if (!a.getExecutionContextsForStart().isEmpty()) {
                // Index size - 1 picks the last context: with three contexts, the one at index 2.
                guiUtils.designerGoToExecutionContext(a.getExecutionContextsForStart().get(a.getExecutionContextsForStart().size() - 1));
            }
        }));
        JButton buttonExport = new JButton(messageSource.getMessage("button.export", null, LocaleContextHolder.getLocale()));
        buttonExport.setName("export");
        buttonExport.addActionListener(e -> inDesigner(guiUtils::exportApplication));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(buttonOpen);
        buttons.add(buttonRefresh);
        buttons.add(buttonPublish);
        buttons.add(buttonDesigner);
        buttons.add(buttonStartContext);
        buttons.add(buttonExport);

        panel = new JPanel(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        // The initial delay of 0 runs the first refresh at once on the executor's thread. With a
        // fixed delay, each run starts timerPeriod ms after the previous one ends, so slow facade
        // calls never overlap. updateLocal catches its exceptions, so one failed refresh does not
        // stop the schedule.
        timer = scheduledExecutorService.scheduleWithFixedDelay(() -> updateLocal(false), 0, timerPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * Hands on the selected application, when one is.
     */
    private void withSelected(Consumer<ApplicationDTO> action) {
        int row = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected; the size check also guards against a
        // row with no matching list entry.
        if (row >= 0 && row < applications.size()) {
            action.accept(applications.get(row));
        }
    }

    /**
     * Publishes the selected application's version to the store, as the version of the store's
     * application it came from; the store refuses a version it has.
     */
    private void publishSelected() {
        withSelected(a -> guiUtils.uploadApp(panel, a, null, null));
    }

    /**
     * Opens the designer, when it is not open, and hands it the selected application.
     */
    private void inDesigner(Consumer<ApplicationDTO> action) {
        withSelected(a -> {
            // The designer is opened before the action so the action works on an open window.
            openDesigner.run();
            action.accept(a);
        });
    }

    /**
     * Reads the installed applications again; force merges them into the local catalogue even if
     * that was done a moment ago.
     */
    public void updateLocal(boolean force) {
        try {
            // The cache is refreshed before it is read, so show gets the merged list.
            cacheElementService.updateLocalApplications(force);
            show(cache.getApplications());
        } catch (Exception e) {
            // On failure the table keeps its previous rows.
            logger.warn("error", e);
        }
    }

    /**
     * Reads the installed applications and what the store knows of them.
     */
    public void update() {
        try {
            // Unlike updateLocal, this refreshes through updateOwnApplications, with false passed.
            cacheElementService.updateOwnApplications(false);
            show(cache.getApplications());
        } catch (Exception e) {
            logger.warn("error", e);
        }
    }

    private void show(List<ApplicationDTO> list) {
        // The facade's working-state query runs once per application on the calling thread, before
        // anything touches the table on the event thread.
        Object[][] rows = list.stream()
                .map(a -> new Object[]{a.getName(), a.getVer(), rmiFacade.applicationFacadeIsWork(a)})
                .toArray(Object[][]::new);
        SwingUtilities.invokeLater(() -> {
            // The selection is saved first because setRowCount(0) clears it. It is restored by
            // index, so a reordered list may select a different application. Row 4 selected with
            // only 3 new rows leaves nothing selected.
            int selected = table.getSelectedRow();
            applications = list;
            model.setRowCount(0);
            for (Object[] row : rows) {
                model.addRow(row);
            }
            if (selected >= 0 && selected < rows.length) {
                table.setRowSelectionInterval(selected, selected);
            }
        });
    }

    public void stopTimer() {
        // false lets a refresh that is already running finish instead of interrupting it.
        timer.cancel(false);
    }

    public HttpClientBuilder getHttpClientBuilder() {
        return httpClientBuilder;
    }
}
