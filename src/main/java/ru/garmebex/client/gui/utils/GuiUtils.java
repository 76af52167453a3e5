/*
 * Static methods measure and draw text, fill language and country pickers, and move ObjectArray
 * data into and out of DefaultTableModel tables, showing a null value as the text NULL and reading
 * it back as null. An instance holds the remote facade, store and cache services and optional
 * designer, applications and modules forms registered after construction; a call that delegates to
 * an unset form skips that form or returns null. Update and install checks ask the user in dialogs
 * and download on background threads behind a progress window, while dynamic-form actions run
 * remote commands and poll for their result.
 */
package ru.garmebex.client.gui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.api.enumeration.SourceType;
import ru.garmebex.api.enumeration.ValueType;
import ru.garmebex.client.gui.ApplicationsMyForm;
import ru.garmebex.client.gui.ConsoleChatForm;
import ru.garmebex.client.gui.DesignerForm;
import ru.garmebex.client.gui.ModulesMyForm;
import ru.garmebex.client.gui.PathChooserForm;
import ru.garmebex.client.gui.StoreForm;
import ru.garmebex.client.gui.designer.shape.Application;
import ru.garmebex.client.gui.designer.shape.Configuration;
import ru.garmebex.client.gui.designer.shape.Container;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.dynamic.DynamicDataListForm;
import ru.garmebex.client.gui.dynamic.DynamicFormConfiguration;
import ru.garmebex.client.gui.dynamic.DynamicFormConfigurationAction;
import ru.garmebex.client.gui.dynamic.DynamicFormConfigurationField;
import ru.garmebex.client.gui.dynamic.DynamicFormForm;
import ru.garmebex.client.settings.ApplicationCacheElement;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.ModuleCacheElement;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_Module;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.store.dto.JSON_UserProfile;
import ru.garmebex.client.store.dto.JSON_VersionComment;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.update.JSON_VersionInfo;
import ru.garmebex.client.update.UpdateService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.client.utils.JsonConverter;
import ru.garmebex.client.utils.UpdateUtil;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.CommandDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionMessageDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;
import ru.garmebex.smc.utils.ModuleUtils;

/**
 * Instances carry state through the registered forms, the lazily filled icon and image maps and
 * lastVerCheck; the static helpers need no instance at all.
 */
public class GuiUtils {

    // сигнализирует о том что необходим перезапуск
    public final static int EXIT_CODE_RESTART = 100;

    /**
     * Keys into the icon map that getIcon fills; the IMAGE_ constants key the separate byte map of
     * getImage, so equal strings in the two groups never collide.
     */
    public static final String ICON_APPLICATION = "APPLICATION";
    public static final String ICON_MODULE = "MODULE";
    public static final String ICON_FILE_CONFIG = "FILE_CONFIG";
    public static final String ICON_FILE_EXECUTION_CONTEXT = "FILE_EXECUTION_CONTEXT";
    public static final String ICON_FILE_MANAGED_CONFIGURATION = "FILE_MANAGED_CONFIGURATION";
    public static final String ICON_FILE_MANAGED_EXECUTION_CONTEXT = "FILE_MANAGED_EXECUTION_CONTEXT";
    public static final String ICON_FILE_SOURCE = "FILE_SOURCE";
    public static final String ICON_FILE_SETTING = "FILE_SETTING";
    public static final String IMAGE_FILE_CONTAINER = "FILE_CONTAINER";
    public static final String IMAGE_FILE_CONFIGURATION = "FILE_CONFIGURATION";
    public static final String IMAGE_FILE_APPLICATION = "FILE_APPLICATION";
    public static final String IMAGE_FILE_EXECUTION_CONTEXT = "FILE_EXECUTION_CONTEXT";
    public static final String IMAGE_FILE_MANAGED_CONFIGURATION = "FILE_MANAGED_CONFIGURATION";
    public static final String IMAGE_FILE_MANAGED_EXECUTION_CONTEXT = "FILE_MANAGED_EXECUTION_CONTEXT";
    public static final String IMAGE_FILE_SOURCE = "FILE_SOURCE";
    public static final String ICON_FILE_VARIABLE = "FILE_VARIABLE";
    public static final String ICON_ELEMENT_CONTAINER = "ELEMENT_CONTAINER";
    public static final String ICON_ELEMENT_CFG = "ELEMENT_CFG";
    public static final String ICON_ELEMENT_EC = "ELEMENT_EC";
    public static final String ICON_ELEMENT_MANAGED_EC = "ELEMENT_MANAGED_EC";
    public static final String ICON_ELEMENT_MANAGED_CFG = "ELEMENT_MANAGED_CFG";
    public static final String ICON_ELEMENT_SOURCE = "ELEMENT_SOURCE";
    public static final String ICON_SHAPE_ELLIPSE = "SHAPE_ELLIPSE";
    public static final String ICON_SHAPE_LINE = "SHAPE_LINE";
    public static final String ICON_SHAPE_LINE_ARROW = "SHAPE_LINE_ARROW";
    public static final String ICON_SHAPE_RECTANGLE = "SHAPE_RECTANGLE";
    public static final String ICON_SHAPE_RHOMB = "SHAPE_RHOMB";
    public static final String ICON_SHAPE_FILE = "SHAPE_FILE";
    public static final String ICON_SEARCH = "SEARCH";
    public static final String ICON_QUESTION = "QUESTION";
    public static final String ICON_SETTINGS2 = "SETTINGS2";
    public static final String ICON_INSTALL = "INSTALL";
    public static final String ICON_STAIRS = "STAIRS";
    public static final String ICON_STAIRS_DOWN = "STAIRS_DOWN";

    private static final Logger logger = LoggerFactory.getLogger(GuiUtils.class);
    private final RmiFacade rmiFacade;
    private final SettingService settingService;
    private final StoreService storeService;
    private final MessageSource messageSource;
    private final CacheElementService cacheElementService;
    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * Filled on the first getIcon call and keyed by the ICON_ constants; getIcons hands out this
     * same map.
     */
    private final Map<String, ImageIcon> icons;
    /**
     * Raw PNG bytes filled on the first getImage call and keyed by the IMAGE_ constants.
     */
    private final Map<String, byte[]> images;
    /**
     * Reloaded by updateApplications, updateModules and their All variants, and read for the
     * installed applications and modules that the store update checks compare against.
     */
    private final CfgCache cache;
    /**
     * Handed to UpdateUtil.update when the user accepts a system or client update.
     */
    private final String directoryClientUpdates;
    private final List<String> args;

    /**
     * Registered through setDesignerForm; while it is null, every designer method here skips its
     * work or returns null.
     */
    private DesignerForm designerForm;

    /**
     * Outcome of the last system check. The key pair tells whether a newer server version and a
     * newer client version were found, and the value pair holds the server and client version info
     * to show. It stays null until a check sets it.
     */
    private Map.Entry<Map.Entry<Boolean, Boolean>, Map.Entry<JSON_VersionInfo, JSON_VersionInfo>> lastVerCheck;

    /**
     * Registered by its setter; the application refresh methods, stopAll and getHttpClientBuilder
     * skip it while it is null.
     */
    private ApplicationsMyForm applicationsMyForm;

    /**
     * Registered by its setter; while it is null, updateModules and updateAllModules only reload
     * the cache.
     */
    private ModulesMyForm modulesMyForm;

    /**
     * A null args list becomes an empty immutable list. The icon and image maps start empty and
     * all three forms start unset, so the delegating methods have no effect until the setters are
     * called.
     */
    public GuiUtils(RmiFacade rmiFacade, SettingService settingService, StoreService storeService,
                    MessageSource messageSource, CacheElementService cacheElementService,
                    ScheduledExecutorService scheduledExecutorService, CfgCache cache,
                    String directoryClientUpdates, List<String> args) {
        this.rmiFacade = rmiFacade;
        this.settingService = settingService;
        this.storeService = storeService;
        this.messageSource = messageSource;
        this.cacheElementService = cacheElementService;
        this.scheduledExecutorService = scheduledExecutorService;
        this.directoryClientUpdates = directoryClientUpdates;
        this.args = args != null ? args : List.of();
        this.icons = new HashMap<>();
        this.images = new HashMap<>();
        this.cache = cache;
        this.lastVerCheck = null;
        this.designerForm = null;
        this.applicationsMyForm = null;
        this.modulesMyForm = null;
    }

    /**
     * Draws the source stretched to exactly w by h pixels with bilinear filtering onto a
     * transparent ARGB image; the aspect ratio is not kept, so a 100x50 source scaled to 32x32 is
     * squeezed sideways. A zero or negative size makes the BufferedImage constructor throw
     * IllegalArgumentException.
     */
    public static Image getScaledImage(Image srcImg, int w, int h) {
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        // Disposing releases the graphics context; the pixels already drawn stay in the image.
        g2.dispose();

        return resizedImg;
    }

    /**
     * An ImageIcon gives back its own image without copying. Any other icon is painted at its own
     * size onto an image compatible with the default screen, which the two-argument
     * createCompatibleImage makes opaque, so transparent parts of the icon are not kept.
     */
    public static Image iconToImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        } else {
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            BufferedImage image = gc.createCompatibleImage(w, h);
            Graphics2D g = image.createGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
            return image;
        }
    }

    /**
     * Shows an undecorated window centred on the screen, holding a title label, a bar ranging from
     * min to max and a status label, then runs func on a new thread with the bar and the status
     * label. The window is hidden when func returns or throws, and it is disposed later on the
     * event thread. Callers can join the returned thread to wait for the work; func runs off the
     * event thread.
     */
    public static Thread launchWithProgressBar(String label, int min, int max, BiConsumer<JProgressBar, JLabel> func) {
        JFrame frameProgressBar = new JFrame();
        frameProgressBar.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout());
        JProgressBar bar = new JProgressBar(min, max);
        panel.add(bar, BorderLayout.CENTER);
        panel.add(new JLabel(label), BorderLayout.NORTH);
        // A single space gives the status line a text height in the packed layout before any
        // status is set.
        JLabel labelStatus = new JLabel(" ");
        panel.add(labelStatus, BorderLayout.SOUTH);
        frameProgressBar.setUndecorated(true);
        frameProgressBar.add(panel);
        frameProgressBar.pack();
        frameProgressBar.setVisible(true);
        // Centres the packed window: a 300x60 window on a 1920x1080 screen lands at (810, 510).
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        frameProgressBar.setLocation(dim.width / 2 - frameProgressBar.getSize().width / 2,
                dim.height / 2 - frameProgressBar.getSize().height / 2);

        Thread thread = new Thread(() -> {
            try {
                frameProgressBar.requestFocus();
                func.accept(bar, labelStatus);
            } finally {
                // Sits in finally so the window also disappears when func throws; the exception
                // still ends the thread.
                frameProgressBar.setVisible(false);
                SwingUtilities.invokeLater(frameProgressBar::dispose);
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Height is the line count times the font's line height, and width is the widest line, both
     * measured with the current font. String.split drops trailing empty parts, so a text ending in
     * a newline does not count an extra line; for ab and cdef on two lines with a 15-pixel line
     * height, the result is the width of cdef by 30.
     */
    public static Point getStringSize(Graphics g, String text) {
        int lineHeight = g.getFontMetrics().getHeight();
        String[] split = text.split("\n");
        int height = split.length * lineHeight;
        int width = Arrays.stream(text.split("\n")).mapToInt(s -> g.getFontMetrics().stringWidth(s)).max().orElse(0);
        return new Point(width, height);
    }

    /**
     * y is advanced before each line is drawn, so it marks the top of the block and not the first
     * baseline: with y at 10 and a 15-pixel line height, the baselines fall at 25, 40 and so on.
     */
    public static void drawString(Graphics g, String text, int x, int y) {
        int lineHeight = g.getFontMetrics().getHeight();
        for (String line : text.split("\n")) {
            g.drawString(line, x, y += lineHeight);
        }
    }

    /**
     * Adds one Locale per ISO language code, sorted by its name in the default locale, and selects
     * the entry for the default locale's language; if no code matches, the selection is null. The
     * renderer is given the displayLanguage property to show.
     */
    public static void initLanguages(JComboBox<Locale> comboBox) {
        String langCodeCurrent = Locale.getDefault().getLanguage();
        Locale locale = null;

        String[] codes = Locale.getISOLanguages();
        List<Locale> lst = new ArrayList<>(codes.length + 1);
        for (String code : codes) {
            Locale obj = new Locale(code);
            if (Objects.equals(langCodeCurrent, code)) {
                locale = obj;
            }
            lst.add(obj);
        }
        lst.sort(Comparator.comparing(Locale::getDisplayLanguage));
        lst.forEach(comboBox::addItem);
        comboBox.setSelectedItem(locale);
        comboBox.setRenderer(new MyListCellRenderer(List.of(List.of(Locale.class, "%s", List.of("displayLanguage")))));
    }

    /**
     * Shows text read-only in an 800x600 scrolling area inside a modal information dialog. With
     * lineWrap set, long lines wrap at word boundaries instead of scrolling sideways.
     */
    public static void showText(Component component, String title, String text, boolean lineWrap) {
        JTextArea textArea = new JTextArea();
        textArea.setEnabled(true);
        textArea.setEditable(false);
        if (lineWrap) {
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
        }
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(textArea);
        scrollPane.setMinimumSize(new Dimension(800, 600));
        scrollPane.setPreferredSize(new Dimension(800, 600));
        textArea.setText(text);
        JOptionPane.showMessageDialog(component, scrollPane, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Reads the whole document from offset 0 to its current length, and falls back to getText if
     * the document rejects that range.
     */
    public static String getTextAll(JTextComponent component) {
        try {
            return component.getDocument().getText(0, component.getDocument().getLength());
        } catch (BadLocationException e) {
            return component.getText();
        }
    }

    /**
     * Clears the old highlights at once, then on the event thread matches value as a multiline
     * regular expression against text, paints each match green in h and passes the end offsets of
     * the matches to func. A blank value only clears. An invalid pattern throws
     * PatternSyntaxException inside that later task, not to the caller. Offsets refer to text, so
     * text must equal the highlighted component's content for the marks to line up.
     */
    public static void findInText(String value, String text, Highlighter h, Consumer<List<Integer>> func) {
        if (h != null) {
            h.removeAllHighlights();
        }

        if (StringUtils.isBlank(value)) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            Pattern pattern = Pattern.compile(value, Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(text);
            Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(Color.GREEN);
            List<Integer> findLst = new LinkedList<>();
            int start;
            int end;
            while (matcher.find())
                try {
                    start = matcher.start();
                    end = matcher.end();
                    if (h != null) {
                        h.addHighlight(start, end, painter);
                    }
                    // Only end offsets are kept, in match order: value ab against text abxab
                    // yields [2, 5].
                    findLst.add(end);
                } catch (BadLocationException e) {
                    // A match that the highlighter's document cannot hold ends the whole task, so
                    // func is not called.
                    throw new RuntimeException(e.getMessage(), e);
                }
            if (func != null) {
                func.accept(findLst);
            }
        });
    }

    /**
     * Adds the offset of every ancestor, following parentId through shapes until an id is null or
     * not in the map. A point (5, 5) inside a shape at (10, 20), whose parent sits at (100, 0) and
     * has no parent of its own, comes out at (115, 25). The parent ids must not form a cycle, or
     * the walk never ends.
     */
    public static Point getAbsolutePosition(Point point, Long parentId, Map<Long, ShapeDTO> shapes) {
        int x = point.x;
        int y = point.y;
        ShapeDTO shapeNext;
        while (parentId != null && (shapeNext = shapes.get(parentId)) != null) {
            x += shapeNext.getPoint().x;
            y += shapeNext.getPoint().y;
            parentId = shapeNext.getParentId();
        }
        return new Point(x, y);
    }

    /**
     * Fills the box with one country-only Locale per ISO country code, sorted by display name, and
     * selects the default locale's country. Without a country, English falls back to US and any
     * other language uses its own code upper-cased, so language de looks for DE; a code that
     * matches no country leaves US selected. The renderer shows displayCountry.
     */
    public static void initCountries(JComboBox<Locale> comboBoxRegCountry) {
        String countryCodeCurrent = Locale.getDefault().getCountry();
        String codeUS = "US";
        if (countryCodeCurrent.isEmpty()) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                countryCodeCurrent = codeUS;
            } else {
                countryCodeCurrent = Locale.getDefault().getLanguage().toUpperCase();
            }
        }
        Locale locale = null;

        String[] codes = Locale.getISOCountries();
        Locale objUS = null;
        List<Locale> countries = new ArrayList<>(codes.length + 1);
        for (String code : codes) {
            Locale obj = new Locale("", code);
            countries.add(obj);
            if (locale == null && code.equals(countryCodeCurrent)) {
                locale = obj;
            }
            if (objUS == null && code.equals(codeUS)) {
                objUS = obj;
            }
        }
        countries.sort(Comparator.comparing(Locale::getDisplayCountry));
        countries.forEach(comboBoxRegCountry::addItem);
        comboBoxRegCountry.setSelectedItem(locale != null ? locale : objUS);
        comboBoxRegCountry.setRenderer(new MyListCellRenderer(List.of(List.of(Locale.class, "%s", List.of("displayCountry")))));
    }

    /**
     * Fills the table model and returns the column count, or 0 when nothing was loaded. Values are
     * looked up case-insensitively. A field absent in an element leaves its cell empty (null), so
     * the later values stay in their columns. Null values are shown as "NULL". Hidden fields get
     * columns too, so that their values go back with a row; the form hides them from view.
     */
    public static int initTable(JTable table, ObjectArray objectArray, boolean loadAllFields, List<DynamicFormConfigurationField> fields) {
        if (table == null) {
            return 0;
        }
        List<String> objFieldNames = getObjFieldNames(objectArray, fields, loadAllFields);
        // Headers take the configured display names, while cells are looked up by the real field
        // names in objFieldNames. Both lists come from fields in the same order, so header i
        // belongs to value i of each row.
        List<String> headers = fields != null ? fields.stream().map(DynamicFormConfigurationField::getName).collect(Collectors.toList()) : objFieldNames;
        int countValuesInTable = 0;
        // Only a non-empty array of elements fills rows. The count set here is the number of
        // columns, which addNewRowInTable takes as the width of a new blank row.
        if (objectArray != null && objectArray.size() != 0 && objectArray.getType() == ObjectType.OBJECT_ELEMENT) {
            countValuesInTable = objFieldNames.size();
            Vector<Vector<String>> data = new Vector<>(objectArray.size() + 1);
            for (int i = 0; i < objectArray.size(); i++) {
                final ObjectElement objectElement = (ObjectElement) objectArray.get(i);
                data.add(objFieldNames.stream()
                        .map(s -> objectElement.findFieldIgnoreCase(s).map(f -> f.getValue() != null ? f.getValue().toString() : "NULL").orElse(null))
                        .collect(Collectors.toCollection(Vector::new)));
            }
            ((DefaultTableModel) table.getModel()).setDataVector(data, new Vector<>(headers));
        } else {
            ((DefaultTableModel) table.getModel()).setDataVector(new Vector<>(), new Vector<>(objFieldNames == null ? List.of("name", "value") : headers));
        }
        // Stays 0 for a missing, empty or non-element array even when field columns were set up,
        // which tells callers that no rows were loaded.
        return countValuesInTable;
    }

    public RmiFacade getRmiFacade() {
        return rmiFacade;
    }

    public void setDesignerForm(DesignerForm designerForm) {
        this.designerForm = designerForm;
    }

    public void setApplicationsMyForm(ApplicationsMyForm applicationsMyForm) {
        this.applicationsMyForm = applicationsMyForm;
    }

    public void setModulesMyForm(ModulesMyForm modulesMyForm) {
        this.modulesMyForm = modulesMyForm;
    }

    /**
     * Clears the designer's current container at once and queues the designer's redraw on the
     * event thread.
     */
    public void updateDesigner() {
        if (designerForm != null) {
            designerForm.setCurrentContainerDTO(null);
            EventQueue.invokeLater(() -> designerForm.update(false));
        }
    }

    /**
     * Reloads the cached applications and then has the applications form refresh its local view;
     * updateAllApplications differs only in calling the form's full update.
     */
    public void updateApplications() {
        cache.updateApplications();
        if (applicationsMyForm != null) {
            applicationsMyForm.updateLocal(false);
        }
    }

    public void updateAllApplications() {
        cache.updateApplications();
        if (applicationsMyForm != null) {
            applicationsMyForm.update();
        }
    }

    /**
     * The module definitions in the cache are reloaded first, and then the modules form, if one is
     * set, refreshes its local view.
     */
    public void updateModules() {
        getCache().updateModuleDefinitions();
        if (modulesMyForm != null) {
            modulesMyForm.updateLocal(false);
        }
    }

    public void updateAllModules() {
        getCache().updateModuleDefinitions();
        if (modulesMyForm != null) {
            modulesMyForm.update();
        }
    }

    /**
     * Loads every icon from the classpath on the first call and serves the map afterwards; an
     * unknown name returns null. ICON_MODULE and ICON_FILE_CONFIG share the same picture file.
     */
    public ImageIcon getIcon(String iconName) {
        if (icons.isEmpty()) {
            icons.put(ICON_APPLICATION, new ImageIcon(getClass().getResource("/img/application.png")));
            icons.put(ICON_MODULE, new ImageIcon(getClass().getResource("/img/file-config.png")));
            icons.put(ICON_FILE_CONFIG, new ImageIcon(getClass().getResource("/img/file-config.png")));
            icons.put(ICON_FILE_EXECUTION_CONTEXT, new ImageIcon(getClass().getResource("/img/file-execution-context.png")));
            icons.put(ICON_FILE_MANAGED_CONFIGURATION, new ImageIcon(getClass().getResource("/img/file-managed-configuration.png")));
            icons.put(ICON_FILE_MANAGED_EXECUTION_CONTEXT, new ImageIcon(getClass().getResource("/img/file-managed-execution-context.png")));
            icons.put(ICON_FILE_SOURCE, new ImageIcon(getClass().getResource("/img/file-source.png")));
            icons.put(ICON_FILE_SETTING, new ImageIcon(getClass().getResource("/img/settings.png")));
            icons.put(ICON_FILE_VARIABLE, new ImageIcon(getClass().getResource("/img/variable.png")));
            icons.put(ICON_ELEMENT_CONTAINER, new ImageIcon(getClass().getResource("/img/element-container.png")));
            icons.put(ICON_ELEMENT_CFG, new ImageIcon(getClass().getResource("/img/element-configuration.png")));
            icons.put(ICON_ELEMENT_EC, new ImageIcon(getClass().getResource("/img/element-execution-context.png")));
            icons.put(ICON_ELEMENT_MANAGED_EC, new ImageIcon(getClass().getResource("/img/element-managed-execution-context.png")));
            icons.put(ICON_ELEMENT_MANAGED_CFG, new ImageIcon(getClass().getResource("/img/element-managed-configuration.png")));
            icons.put(ICON_ELEMENT_SOURCE, new ImageIcon(getClass().getResource("/img/element-source.png")));
            icons.put(ICON_SHAPE_RECTANGLE, new ImageIcon(getClass().getResource("/img/shape-rectangle.png")));
            icons.put(ICON_SHAPE_LINE, new ImageIcon(getClass().getResource("/img/shape-line.png")));
            icons.put(ICON_SHAPE_LINE_ARROW, new ImageIcon(getClass().getResource("/img/shape-line-2.png")));
            icons.put(ICON_SHAPE_ELLIPSE, new ImageIcon(getClass().getResource("/img/shape-ellipse.png")));
            icons.put(ICON_SHAPE_RHOMB, new ImageIcon(getClass().getResource("/img/shape-rhomb.png")));
            icons.put(ICON_SHAPE_FILE, new ImageIcon(getClass().getResource("/img/file.png")));
            icons.put(ICON_SEARCH, new ImageIcon(getClass().getResource("/img/search.png")));
            icons.put(ICON_QUESTION, new ImageIcon(getClass().getResource("/buttons/question.png")));
            icons.put(ICON_SETTINGS2, new ImageIcon(getClass().getResource("/buttons/settings.png")));
            icons.put(ICON_INSTALL, new ImageIcon(getClass().getResource("/buttons/install.png")));
            icons.put(ICON_STAIRS, new ImageIcon(getClass().getResource("/buttons/stairs.png")));
            icons.put(ICON_STAIRS_DOWN, new ImageIcon(getClass().getResource("/buttons/stairs-down.png")));
        }
        return icons.get(iconName);
    }

    /**
     * Reads the PNG resources into byte arrays on the first call. An IOException becomes a
     * RuntimeException, and the entries already put stay in the map, so a later call finds the map
     * non-empty and does not read again. The stored array itself is returned, so writing into it
     * changes it for every later caller.
     */
    public byte[] getImage(String imageName) {
        if (images.isEmpty()) {
            try {
                images.put(IMAGE_FILE_CONTAINER, IOUtils.toByteArray(getClass().getResource("/img/element-container.png")));
                images.put(IMAGE_FILE_CONFIGURATION, IOUtils.toByteArray(getClass().getResource("/img/element-configuration.png")));
                images.put(IMAGE_FILE_APPLICATION, IOUtils.toByteArray(getClass().getResource("/img/application.png")));
                images.put(IMAGE_FILE_EXECUTION_CONTEXT, IOUtils.toByteArray(getClass().getResource("/img/file-execution-context.png")));
                images.put(IMAGE_FILE_MANAGED_CONFIGURATION, IOUtils.toByteArray(getClass().getResource("/img/file-managed-configuration.png")));
                images.put(IMAGE_FILE_MANAGED_EXECUTION_CONTEXT, IOUtils.toByteArray(getClass().getResource("/img/file-managed-execution-context.png")));
                images.put(IMAGE_FILE_SOURCE, IOUtils.toByteArray(getClass().getResource("/img/file-source.png")));
            } catch (IOException e) {
                throw new RuntimeException("load image error", e);
            }
        }
        return images.get(imageName);
    }

    public Map.Entry<Map.Entry<Boolean, Boolean>, Map.Entry<JSON_VersionInfo, JSON_VersionInfo>> getLastVerCheck() {
        return lastVerCheck;
    }

    public void setLastVerCheck(Map.Entry<Map.Entry<Boolean, Boolean>, Map.Entry<JSON_VersionInfo, JSON_VersionInfo>> lastVerCheck) {
        this.lastVerCheck = lastVerCheck;
    }

    /**
     * Passes every argument through to the designer and returns its wrapper, or null when no
     * designer is registered.
     */
    public ExecutionContextValuesWrapper getInstanceExecutionContextValuesWrapper(ContainerDTO containerDTO,
                                                                                  ModuleConfigurationDTO moduleConfigurationDTO,
                                                                                  ExecutionContextDTO executionContextDTO,
                                                                                  ContextSourceDTO contextSourceDTO,
                                                                                  String header) {
        if (designerForm != null) {
            return designerForm.getInstanceExecutionContextValuesWrapper(containerDTO, moduleConfigurationDTO, executionContextDTO, contextSourceDTO, header);
        }
        return null;
    }

    public void designerAddElement(Object obj) {
        if (designerForm != null) {
            designerForm.addElement(obj);
        }
    }

    /**
     * Like updateDesigner, the refresh is queued on the event thread and not run on the caller's
     * thread.
     */
    public void designerRefreshCurrentElement() {
        if (designerForm != null) {
            EventQueue.invokeLater(() -> designerForm.refreshCurrentElement());
        }
    }

    public void designerGoToApplication(ApplicationDTO a) {
        if (designerForm != null) {
            designerForm.goToApplication(a);
        }
    }

    public void designerGoToContainer(ContainerDTO c) {
        if (designerForm != null) {
            designerForm.goToContainer(c);
        }
    }

    public void designerGoToExecutionContext(ExecutionContextDTO c) {
        if (designerForm != null) {
            designerForm.goToExecutionContext(c);
        }
    }

    public void designerUpdateSelectionByCanvas() {
        if (designerForm != null) {
            designerForm.updateSelectionByCanvas();
        }
    }

    /**
     * Returns the designer's new container, or null without a designer, so callers must allow for
     * a null result.
     */
    public ContainerDTO designerCreateContainer(boolean useForm, ContainerDTO parent, String name, Consumer<Container> func) {
        if (designerForm != null) {
            return designerForm.createContainer(useForm, parent, name, func);
        }
        return null;
    }

    public void designerCreateConfiguration(Consumer<Configuration> func) {
        if (designerForm != null) {
            designerForm.createConfiguration(func);
        }
    }

    public ApplicationDTO designerCreateApplication(boolean useForm, ApplicationDTO parent, ContainerDTO container, String name, String author, String contacts, Consumer<Application> func) {
        if (designerForm != null) {
            return designerForm.createApplication(useForm, parent, container, name, author, contacts, func);
        }
        return null;
    }

    /**
     * Opens the file-open dialog over the designer's frame with no preset name, and returns the
     * chosen file, or null on cancel or without a designer.
     */
    public File designerLoadFile() {
        if (designerForm != null) {
            return loadFile(designerForm.frame, "form.import.from", null);
        }
        return null;
    }

    /**
     * Hands out the live map, not a copy; it stays empty until getImage has been called once.
     */
    public Map<String, byte[]> getImages() {
        return images;
    }

    /**
     * The live icon map, which stays empty until getIcon has been called once.
     */
    public Map<String, ImageIcon> getIcons() {
        return icons;
    }

    /**
     * Shuts the client down in order: it stops the designer's and the applications form's timers,
     * asks the remote system to stop with exitCodeServer when one is given, closes the Spring
     * context, waits one second and calls System.exit with code. It does not return normally.
     */
    public void stopAll(ConfigurableApplicationContext applicationContext, int code, Integer exitCodeServer) {
        logger.info("Stopping client code={}.", code);

        if (designerForm != null) {
            designerForm.stopTimerCommand();
        }
        if (applicationsMyForm != null) {
            applicationsMyForm.stopTimer();
        }
        if (exitCodeServer != null) {
            rmiFacade.systemFacadeStop(exitCodeServer);
        }
        if (applicationContext != null) {
            applicationContext.close();
        }

        // Delays the exit by one second after the stop calls; an interrupt just ends the wait
        // early.
        try {
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
        System.exit(code);
    }

    /**
     * Returns name itself if it is free, and otherwise the first of name1, name2 and so on that is
     * not in names. With names [a, a1] and name a, both a and a1 are taken, so a2 comes back.
     * name0 is never tried, and a null or empty list returns name unchanged.
     */
    public String genFirstFreeName(List<String> names, String name) {
        if (CollectionUtils.isEmpty(names)) {
            return name;
        }
        String nameTmp = name;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (i > 0) {
                nameTmp = name + i;
            }
            if (!names.contains(nameTmp)) {
                return nameTmp;
            }
        }
        return name;
    }

    public void designerMoveShapeTo(Container container, Shape shape) {
        if (designerForm != null) {
            designerForm.moveShapeTo(container, shape);
        }
    }

    public void designerAddConfigToConfig(Configuration src, Configuration dst) {
        if (designerForm != null) {
            designerForm.addConfigToConfig(src, dst);
        }
    }

    /**
     * Returns the designer's list as given; without a designer the result is null and not an empty
     * list.
     */
    public List<Shape> designerGetShapes() {
        if (designerForm != null) {
            return designerForm.getShapes();
        }
        return null;
    }

    public CfgCache getCache() {
        return cache;
    }

    /**
     * Asks whether to install the versions found for the system (isClient false) or the client
     * (isClient true), and on Yes returns what UpdateUtil.update returns. It returns null when no
     * dialog was shown or the user answered No or Cancel. No stores lastVersionInfo's version as
     * the notify exclusion, so the same version is not offered again unless forced; Cancel changes
     * nothing. The dialog appears only when newVersions is non-empty and, unless forced, the
     * newest version compares above the stored exclusion.
     */
    private Boolean update(JFrame frame, UpdateService updateService, List<JSON_VersionInfo> newVersions, JSON_VersionInfo lastVersionInfo, boolean force, boolean isClient) throws IOException, URISyntaxException {
        if (!newVersions.isEmpty() && lastVersionInfo != null &&
                (force || VersionUtils.versionCompare(lastVersionInfo.getVersion(), isClient ? settingService.getMinClientVersionForNotifyExclude() : settingService.getMinServerVersionForNotifyExclude()) > 0)) {
            JPanel panelTmp = new JPanel();
            JTextArea textArea = new JTextArea(UpdateUtil.buildInfo(messageSource, newVersions, isClient));
            JScrollPane jScrollPane = new JScrollPane(textArea);
            jScrollPane.setPreferredSize(new Dimension(400, 200));
            panelTmp.add(jScrollPane);
            int confirmDialog = JOptionPane.showConfirmDialog(frame, panelTmp,
                    messageSource.getMessage(isClient ? "info.new.version.client.title" : "info.new.version.title", null, LocaleContextHolder.getLocale()),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (confirmDialog == JOptionPane.YES_OPTION) {
                return UpdateUtil.update(rmiFacade, updateService, newVersions, isClient, directoryClientUpdates);
            }
            if (confirmDialog == JOptionPane.NO_OPTION) {
                if (isClient) {
                    settingService.setMinClientVersionForNotifyExclude(lastVersionInfo.getVersion());
                } else {
                    settingService.setMinServerVersionForNotifyExclude(lastVersionInfo.getVersion());
                }
            }
        }
        return null;
    }

    /**
     * Checks the remote system's version first and the client's second, records the outcome in
     * lastVerCheck and, after a successful update, offers a restart. Without force, it skips the
     * update service when the stored last-update time lies within the past 24 hours, recording
     * that nothing newer was found along with the running versions.
     */
    public void checkAndUpdateSystem(JFrame frame, UpdateService updateService, ConfigurableApplicationContext applicationContext, String systemVersion, String clientVersion, boolean force) throws IOException, URISyntaxException {
        if (!force) {
            Long serverVersionLastTimeUpdate = settingService.getServerVersionLastTimeUpdate();
            // A stored time from 3 hours ago is larger than now minus one day, so the check is
            // skipped; a time from 30 hours ago lets it run.
            if (serverVersionLastTimeUpdate > Instant.now().minus(1, ChronoUnit.DAYS).toEpochMilli()) {
                setLastVerCheck(Map.entry(Map.entry(false, false),
                        new AbstractMap.SimpleEntry<>(new JSON_VersionInfo(systemVersion), new JSON_VersionInfo(clientVersion))));
                return;
            }
        }
        // Resets the stored server exclusion to the running version each time the check runs, so
        // an earlier No for the server lasts only until the next check that is not skipped; the
        // client exclusion is left alone.
        settingService.setMinServerVersionForNotifyExclude(systemVersion);

        List<JSON_VersionInfo> lastVersions = updateService.getLastVersions(false);

        // Keeps the versions that UpdateUtil.check accepts against the running version. The last
        // kept entry, in the service's list order, becomes the version that is offered and
        // recorded.
        List<JSON_VersionInfo> newVersions = lastVersions.stream().filter(v -> UpdateUtil.check(v, systemVersion)).filter(Objects::nonNull).collect(Collectors.toList());
        JSON_VersionInfo lastVersionInfo = !newVersions.isEmpty() ? newVersions.get(newVersions.size() - 1) : null;
        Boolean updateResultServer = update(frame, updateService, newVersions, lastVersionInfo, force, false);

        List<JSON_VersionInfo> lastVersionsClient = updateService.getLastVersions(true);
        List<JSON_VersionInfo> newVersionsClient = lastVersionsClient.stream().filter(v -> UpdateUtil.check(v, clientVersion)).filter(Objects::nonNull).collect(Collectors.toList());
        JSON_VersionInfo lastVersionInfoClient = !newVersionsClient.isEmpty() ? newVersionsClient.get(newVersionsClient.size() - 1) : null;
        Boolean updateResultClient = update(frame, updateService, newVersionsClient, lastVersionInfoClient, force, true);

        // The flags tell whether a newer server or client version was found. Each version info
        // falls back to the last listed version when none is newer, and to null when the service
        // listed none.
        setLastVerCheck(Map.entry(Map.entry(lastVersionInfo != null, lastVersionInfoClient != null),
                new AbstractMap.SimpleEntry<>(
                        lastVersionInfo != null ? lastVersionInfo : (!lastVersions.isEmpty() ? lastVersions.get(lastVersions.size() - 1) : null),
                        lastVersionInfoClient != null ? lastVersionInfoClient : (!lastVersionsClient.isEmpty() ? lastVersionsClient.get(lastVersionsClient.size() - 1) : null))));

        // Precedence groups this as (server non-null and true) or (client non-null and true). A
        // success offers a restart with EXIT_CODE_RESTART, and the server is asked to restart as
        // well only when the server was updated. Without any success, a false result for either
        // part shows the update error instead.
        if (updateResultServer != null && updateResultServer || (updateResultClient != null && updateResultClient)) {
            if (JOptionPane.showConfirmDialog(frame, messageSource.getMessage("info.new.version.update.success", null, LocaleContextHolder.getLocale()),
                    messageSource.getMessage("info.new.version.title", null, LocaleContextHolder.getLocale()), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                stopAll(applicationContext, EXIT_CODE_RESTART, updateResultServer != null && updateResultServer ? EXIT_CODE_RESTART : null);
            }
        } else if (updateResultServer != null || updateResultClient != null) {
            JOptionPane.showMessageDialog(frame, messageSource.getMessage("info.new.version.update.error", null, LocaleContextHolder.getLocale()));
        }
    }

    /**
     * Keeps installed applications whose cache entry, found by system id, has no market id. An
     * application with no cache entry appears in neither this list nor the one from getUploadApps.
     */
    public List<ApplicationDTO> getNotUploadApps(List<ApplicationDTO> installedApps) {
        return installedApps.stream().filter(applicationDTO ->
                        cacheElementService.findApplicationOneBySystemId(applicationDTO.getId()).filter(s -> s.getMarketId() == null).isPresent())
                .collect(Collectors.toList());
    }

    /**
     * Modules are matched to cache entries by name; a module with no entry appears in neither this
     * list nor the one from getUploadModules.
     */
    public List<ModuleDefinitionDTO> getNotUploadModules(List<ModuleDefinitionDTO> installedModules) {
        return installedModules.stream().filter(moduleDTO ->
                        cacheElementService.findOrGetModule(moduleDTO.getName(), false).filter(s -> s.getMarketId() == null).isPresent())
                .collect(Collectors.toList());
    }

    /**
     * Counterpart of getNotUploadApps: it keeps the applications whose cache entry carries a
     * market id.
     */
    public List<ApplicationDTO> getUploadApps(List<ApplicationDTO> installedApps) {
        return installedApps.stream().filter(applicationDTO ->
                        cacheElementService.findApplicationOneBySystemId(applicationDTO.getId()).filter(s -> s.getMarketId() != null).isPresent())
                .collect(Collectors.toList());
    }

    public List<ModuleDefinitionDTO> getUploadModules(List<ModuleDefinitionDTO> installedModules) {
        return installedModules.stream().filter(moduleDTO ->
                        cacheElementService.findOrGetModule(moduleDTO.getName(), false).filter(s -> s.getMarketId() != null).isPresent())
                .collect(Collectors.toList());
    }

    /**
     * Finds, for each installed module with a market id, the newest store version worth offering.
     * The local module list is refreshed, and the store is asked once for the latest versions of
     * all market ids for the remote system's OS and architecture; any failure there is logged and
     * yields an empty map. A candidate must have the same market id, compare above the installed
     * version and carry the same version extension, and among those the most recently created one
     * wins.
     */
    private Map<ModuleDefinitionDTO, JSON_ModuleVersion> getNewModuleUpdates(boolean force) {
        cacheElementService.updateLocalModules(false);
        List<ModuleCacheElement> settings = cacheElementService.getLocalModules();
        List<JSON_ModuleVersion> moduleVerListAll;
        try {
            List<Long> ids = settings.stream().map(ModuleCacheElement::getMarketId).filter(Objects::nonNull).collect(Collectors.toList());
            moduleVerListAll = !ids.isEmpty() ? storeService.findModuleVerLast(ids, rmiFacade.systemFacadeGetOs(), rmiFacade.systemFacadeGetArch()) : List.of();
        } catch (Exception e) {
            logger.warn("error", e);
            return Map.of();
        }

        // Settings entries are matched where the module uuid equals the definition's name; a
        // module with no entry or no candidate maps to null and is dropped.
        return getUploadModules(cache.getModuleDefinitions()).stream().map(m -> settings.stream().filter(s -> Objects.equals(s.getUuid(), m.getName())).findFirst().map(s -> {
            String ext = VersionUtils.getExt(m.getVer());
            List<JSON_ModuleVersion> verList = moduleVerListAll.stream()
                    .filter(v -> Objects.equals(v.getMODULE_ID(), s.getMarketId()))
                    .filter(v -> VersionUtils.versionCompare(v.getVERS(), m.getVer()) > 0)
                    .filter(v -> VersionUtils.getExt(v.getVERS()).equals(ext))
                    .sorted(Comparator.comparing(JSON_ModuleVersion::getCREATED))
                    .collect(Collectors.toList());
            return verList.isEmpty() ? null : Map.entry(m, verList.get(verList.size() - 1));
        }).orElse(null)).filter(Objects::nonNull).filter(e -> {
            // Without force, a candidate must compare above the stored notify-exclusion version,
            // or above the installed version when none is stored; with force, only the installed
            // version counts, which the step above already ensured.
            String minVer = force ? e.getKey().getVer() : settings.stream().filter(o -> Objects.equals(o.getMarketId(), e.getValue().getMODULE_ID())).findFirst().map(ModuleCacheElement::getMinVerForNotifyExclude).orElse(e.getKey().getVer());
            return minVer == null || VersionUtils.versionCompare(e.getValue().getVERS(), minVer) > 0;
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Same selection as getNewModuleUpdates, for applications: settings entries are matched by
     * system id rather than uuid, and the store query is not narrowed by OS or architecture.
     */
    private Map<ApplicationDTO, JSON_ApplicationVersion> getNewAppUpdates(boolean force) {
        cacheElementService.updateLocalApplications(false);
        List<ApplicationCacheElement> settings = cacheElementService.getLocalApplications();
        List<JSON_ApplicationVersion> appVerListAll;
        try {
            List<Long> ids = settings.stream().map(ApplicationCacheElement::getMarketId).filter(Objects::nonNull).collect(Collectors.toList());
            appVerListAll = !ids.isEmpty() ? storeService.findAppVerLast(ids) : List.of();
        } catch (Exception e) {
            logger.warn("error", e);
            return Map.of();
        }

        return getUploadApps(cache.getApplications()).stream().map(a -> settings.stream().filter(s -> Objects.equals(s.getSystemId(), a.getId())).findFirst().map(s -> {
            String ext = VersionUtils.getExt(a.getVer());
            List<JSON_ApplicationVersion> verList = appVerListAll.stream()
                    .filter(v -> Objects.equals(v.getAPPLICATION_ID(), s.getMarketId()))
                    .filter(v -> VersionUtils.versionCompare(v.getVERS(), a.getVer()) > 0)
                    .filter(v -> VersionUtils.getExt(v.getVERS()).equals(ext))
                    .sorted(Comparator.comparing(JSON_ApplicationVersion::getCREATED))
                    .collect(Collectors.toList());
            return verList.isEmpty() ? null : Map.entry(a, verList.get(verList.size() - 1));
        }).orElse(null)).filter(Objects::nonNull).filter(e -> {
            String minVer = force ? e.getKey().getVer() : settings.stream().filter(o -> Objects.equals(o.getMarketId(), e.getValue().getAPPLICATION_ID())).findFirst().map(ApplicationCacheElement::getMinVerForNotifyExclude).orElse(e.getKey().getVer());
            return minVer == null || VersionUtils.versionCompare(e.getValue().getVERS(), minVer) > 0;
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Installs one store application version on a background thread behind a five-step progress
     * window and returns that thread. A missing login or license only logs and ends the work.
     * Otherwise the version is downloaded, a running installed copy passed as applicationDTO is
     * stopped first, and StoreForm.install gets the bar, the status label and newName. Afterwards
     * the store and local caches, the applications form and the designer are refreshed, and func
     * receives the new application. Any exception is logged and, unless silent, reported in a
     * dialog.
     */
    public Thread installApp(JPanel panel, JSON_Application application, JSON_ApplicationVersion version, boolean silent, ApplicationDTO applicationDTO, String newName, Consumer<ApplicationDTO> func) {
        return launchWithProgressBar(application.getNAME(), 0, 5, (bar, labelStatus) -> {
            try {
                bar.setValue(0);
                labelStatus.setText(messageSource.getMessage("window.status.bar.status.check", null, LocaleContextHolder.getLocale()));
                if (storeService.getUserOwn() == null) {
                    logger.warn("user not logged in");
                    return;
                }
                if (!cacheElementService.checkOrAddAppFreeLic(storeService.getUserOwn().getID(), application)) {
                    logger.warn("no license");
                    return;
                }
                bar.setValue(bar.getValue() + 1);

                labelStatus.setText(messageSource.getMessage("window.status.bar.status.download", null, LocaleContextHolder.getLocale()));
                byte[] bytes = storeService.downloadAppVer(version.getID());

                if (applicationDTO != null) {
                    bar.setValue(bar.getValue() + 1);
                    labelStatus.setText(messageSource.getMessage("window.status.bar.status.stop.app", null, LocaleContextHolder.getLocale()));
                    try {
                        // A failure to stop the old copy is only logged, and installation goes on.
                        rmiFacade.applicationFacadeStopAll(applicationDTO, false);
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                }

                ApplicationDTO applicationDTONew = StoreForm.install(rmiFacade, panel, bytes, application.getID(), application.getPARENT_ID(),
                        this, messageSource, storeService, bar, labelStatus, true, silent, false, cacheElementService, newName);

                bar.setValue(bar.getValue() + 1);
                cacheElementService.updateApplications(List.of(application), false);
                cacheElementService.updateLocalApplications(true);

                updateApplications();
                updateDesigner();

                if (func != null) {
                    func.accept(applicationDTONew);
                }
            } catch (Exception e) {
                logger.warn("error", e);
                if (!silent) {
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.application.download", null, LocaleContextHolder.getLocale()));
                }
            }
        });
    }

    /**
     * Module counterpart of installApp with a three-step bar. After the login and license checks,
     * the version is downloaded and loaded through StoreForm.loadModule, then the module caches
     * and the modules form are refreshed and func receives the new definition. Errors are logged
     * at error level and shown unless silent.
     */
    public Thread installModule(JPanel panel, JSON_Module module, JSON_ModuleVersion moduleVersion, boolean silent, ModuleDefinitionDTO moduleDefinitionDTO, Consumer<ModuleDefinitionDTO> func) {
        return launchWithProgressBar(module.getUUID(), 0, 3, (bar, labelStatus) -> {
            try {
                bar.setValue(0);
                labelStatus.setText(messageSource.getMessage("window.status.bar.status.check", null, LocaleContextHolder.getLocale()));
                if (storeService.getUserOwn() == null) {
                    logger.warn("user not logged in");
                    return;
                }
                if (!cacheElementService.checkOrAddModuleFreeLic(storeService.getUserOwn().getID(), module)) {
                    logger.warn("no license");
                    return;
                }
                bar.setValue(bar.getValue() + 1);

                labelStatus.setText(messageSource.getMessage("window.status.bar.status.download", null, LocaleContextHolder.getLocale()));
                byte[] bytes = storeService.downloadModuleVer(moduleVersion.getID());

                // Joins uuid and version with a hyphen: uuid m1 and version 2.0 give m1-2.0.smcm.
                String fileName = module.getUUID() + "-" + moduleVersion.getVERS() + ".smcm";
                ModuleDefinitionDTO moduleDefinitionDTONew = StoreForm.loadModule(rmiFacade, panel, fileName, bytes, module.getID(), this, messageSource, storeService,
                        true, silent, false, bar, labelStatus, cacheElementService);

                bar.setValue(bar.getValue() + 1);
                cacheElementService.updateModules(List.of(module), false);
                cacheElementService.updateLocalModules(true);

                updateModules();

                if (func != null) {
                    func.accept(moduleDefinitionDTONew);
                }
            } catch (Exception e) {
                logger.error("error", e);
                if (!silent) {
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.module.download", null, LocaleContextHolder.getLocale()));
                }
            }
        });
    }

    /**
     * Offers newer store versions of installed modules and applications in one dialog, and only
     * for an authenticated store user. Yes installs every listed module and then every listed
     * application, silently and one at a time. No passes the offered versions to
     * updateModuleVersions and updateApplicationVersions, and Cancel does nothing.
     */
    public void checkAndInstall(JPanel panel, boolean checkApps, boolean checkModules, boolean force) {
        if (!storeService.isAuth()) {
            return;
        }

        // A kind that is not checked contributes an empty map and adds nothing to the dialog.
        Map<ModuleDefinitionDTO, JSON_ModuleVersion> newModuleUpdates = checkModules ? getNewModuleUpdates(force) : Map.of();
        Map<ApplicationDTO, JSON_ApplicationVersion> newAppUpdates = checkApps ? getNewAppUpdates(force) : Map.of();

        if (!newModuleUpdates.isEmpty() || !newAppUpdates.isEmpty()) {
            JPanel panelTmp = new JPanel();
            panelTmp.setLayout(new BoxLayout(panelTmp, BoxLayout.Y_AXIS));
            JLabel jlabel = new JLabel(messageSource.getMessage("dialog.install.new.versions", null, LocaleContextHolder.getLocale()));
            panelTmp.add(jlabel);

            if (!newAppUpdates.isEmpty()) {
                jlabel = new JLabel(messageSource.getMessage("field.applications", null, LocaleContextHolder.getLocale()));
                panelTmp.add(jlabel);

                JTextArea textArea = new JTextArea();
                textArea.setText(newAppUpdates.entrySet().stream()
                        .map(e -> e.getKey().getName() + " " + e.getValue().getVERS()).collect(Collectors.joining("\n")));
                textArea.setEditable(false);
                JScrollPane scrollPane = new JScrollPane();
                scrollPane.setViewportView(textArea);
                panelTmp.add(scrollPane);
            }

            if (!newModuleUpdates.isEmpty()) {
                jlabel = new JLabel(messageSource.getMessage("field.modules", null, LocaleContextHolder.getLocale()));
                panelTmp.add(jlabel);

                JTextArea textArea2 = new JTextArea();
                textArea2.setText(newModuleUpdates.entrySet().stream()
                        .map(e -> e.getKey().getName() + " " + e.getValue().getVERS()).collect(Collectors.joining("\n")));
                textArea2.setEditable(false);
                JScrollPane scrollPane2 = new JScrollPane();
                scrollPane2.setViewportView(textArea2);
                panelTmp.add(scrollPane2);
            }

            int confirmDialog = JOptionPane.showConfirmDialog(panel, panelTmp,
                    messageSource.getMessage("window.install.name", null, LocaleContextHolder.getLocale()), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (confirmDialog == JOptionPane.YES_OPTION) {
                newModuleUpdates.forEach((k, v) -> {
                    try {
                        // The store data is rebuilt from the cached module that has the same
                        // market id. If none is cached, get throws NoSuchElementException, which
                        // the catch logs before going on to the next module.
                        Thread thread = installModule(panel, cacheElementService.findOrGetModule(v.getMODULE_ID(), false).map(cacheElementService::convert).get(),
                                v, true, k, null);

                        // Waits for the install thread in 100 ms steps, at most 6000 of them, so
                        // one install can hold this caller for up to 10 minutes before the next
                        // one starts. An interrupt becomes a RuntimeException, which the outer
                        // catch logs.
                        int i = 0;
                        while (thread.isAlive() && i < 60 * 100) {
                            try {
                                Thread.sleep(100);
                                i++;
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("error while install module", e);
                    }
                });
                newAppUpdates.forEach((k, v) -> {
                    try {
                        // Same lookup and wait for applications; no new name and no callback are
                        // passed.
                        Thread thread = installApp(panel, cacheElementService.findOrGetApplication(v.getAPPLICATION_ID(), false).map(cacheElementService::convert).get(),
                                v, true, k, null, null);

                        int i = 0;
                        while (thread.isAlive() && i < 60 * 100) {
                            try {
                                Thread.sleep(100);
                                i++;
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("error while install app", e);
                    }
                });
            } else if (confirmDialog == JOptionPane.NO_OPTION) {
                cacheElementService.updateModuleVersions(new ArrayList<>(newModuleUpdates.values()));
                cacheElementService.updateApplicationVersions(new ArrayList<>(newAppUpdates.values()));
            }
        }
    }

    public PathChooserForm getPathChooserForm() {
        if (designerForm != null) {
            return designerForm.getPathChooserForm();
        }
        return null;
    }

    public PathChooserForm getPathChooserSettingsForm() {
        if (designerForm != null) {
            return designerForm.getPathChooserSettingsForm();
        }
        return null;
    }

    /**
     * Runs runnable on a new thread while a helper thread watches the store for a two-factor
     * check. The helper polls the TFA state once a second; when it turns on, the helper asks for
     * the phrase until secTFACheck accepts it, the state ends, or the user gives no answer. If a
     * TFA exchange is already under way, runnable is not run at all. Returns the outer thread.
     */
    public Thread checkTfa(JPanel panel, Runnable runnable) {
        Thread result = new Thread(() -> {
            // A one-slot array lets both lambdas share the stop flag, because captured locals must
            // be effectively final. The flag is set once runnable returns or throws, so prompts
            // appear only while runnable is still running: polling stops at its next check, and
            // the prompt loop ends after the current answer.
            final boolean[] needStop = new boolean[1];
            Thread thread = new Thread(() -> {
                try {
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                    } while (!storeService.secTFAState() && !needStop[0]);
                    if (needStop[0]) {
                        return;
                    }
                    logger.info("checkTfa");
                    do {
                        String phrase = JOptionPane.showInputDialog(
                                panel,
                                messageSource.getMessage("label.user.tfa.phrase.enter", null, LocaleContextHolder.getLocale()),
                                "2FA",
                                JOptionPane.QUESTION_MESSAGE);
                        // An empty answer or a closed dialog, which returns null, calls
                        // secTFACancel and ends the helper.
                        if (phrase != null && !phrase.isEmpty()) {
                            if (storeService.secTFACheck(phrase)) {
                                break;
                            } else {
                                // A rejected phrase shows a warning, and the loop asks again while
                                // the store still reports the exchange as active.
                                JOptionPane.showMessageDialog(panel,
                                        messageSource.getMessage("error.user.tfa", null, LocaleContextHolder.getLocale()),
                                        messageSource.getMessage("window.warn", null, LocaleContextHolder.getLocale()), JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            storeService.secTFACancel();
                            needStop[0] = true;
                        }
                    } while (!needStop[0] && storeService.secTFAState());
                } catch (Exception ex) {
                    logger.warn("error", ex);
                }
            });
            try {
                if (!storeService.secTFAState()) {
                    thread.start();
                    // Exceptions from runnable are dropped by the empty catch, and the finally
                    // still stops the helper.
                    runnable.run();
                } else {
                    logger.warn("tfa already in progress");
                }
            } catch (Exception ignored) {
            } finally {
                needStop[0] = true;
            }
        });
        result.start();
        return result;
    }

    /**
     * Adds a search field with a Find button and a paged profile list to panelTmp, and returns the
     * list inside it. The count and page suppliers read the search text on each call, and give 0
     * or an empty list when not authenticated or on any error. Find reloads through updateAll.
     * Profiles show nick name and description, with null parts shown as empty text.
     */
    public JList<JSON_UserProfile> addProfileList(JPanel panelTmp) {
        JPanel panel = new JPanel();
        JTextField textFieldFind = new JTextField("");
        textFieldFind.setColumns(14);
        panel.add(textFieldFind);
        PageableList<JSON_UserProfile> listPanel = new PageableList<>(BorderLayout.SOUTH, 10,
                () -> {
                    try {
                        return storeService.isAuth() ? storeService.getProfileListCount(textFieldFind.getText()).intValue() : 0;
                    } catch (Exception e) {
                        return 0;
                    }
                }, (cur, count) -> {
            try {
                return storeService.isAuth() ? storeService.getProfileList(textFieldFind.getText(), cur, count) : List.of();
            } catch (Exception e) {
                return List.of();
            }
        },
                new MyListCellRenderer(Map.of(JSON_UserProfile.class, o -> {
                    JSON_UserProfile obj = (JSON_UserProfile) o;
                    return String.format("%s %s", StringUtils.defaultString(obj.getNICK_NAME(), ""), StringUtils.defaultString(obj.getDESCRIPTION(), ""));
                })));

        JButton buttonFind = new JButton(messageSource.getMessage("button.find", null, LocaleContextHolder.getLocale()));
        buttonFind.addActionListener(e -> listPanel.updateAll());
        panel.add(buttonFind);
        panelTmp.add(panel);
        panelTmp.add(listPanel);
        return listPanel.getList();
    }

    /**
     * Returns an empty list backed by a mutable DefaultListModel, with the same
     * nick-and-description rendering as addProfileList.
     */
    public JList<JSON_UserProfile> createProfileList() {
        JList<JSON_UserProfile> jList = new JList<>();
        jList.setModel(new DefaultListModel<>());
        jList.setCellRenderer(new MyListCellRenderer(Map.of(JSON_UserProfile.class, o -> {
                    JSON_UserProfile obj = (JSON_UserProfile) o;
                    return String.format("%s %s", StringUtils.defaultString(obj.getNICK_NAME(), ""),
                            StringUtils.defaultString(obj.getDESCRIPTION(), ""));
                }))
        );
        return jList;
    }

    /**
     * Uploads the installed version of an application to the store after the user adds comments
     * per language. It returns at once for a null application, for a version already listed with a
     * store id, or when the application has no cache entry or no market id. On OK, the exported
     * application bytes and the comments are sent. A successful upload records the version in the
     * cache, shows a message and calls consumer with null; a failed upload or an error shows a
     * message instead.
     */
    public void uploadApp(JPanel panel, ApplicationDTO applicationDTO, List<JSON_ApplicationVersion> versions, Consumer<JSON_ApplicationVersion> consumer) {
        // versions may be null, which skips the duplicate check; listed entries without an id do
        // not count as uploaded.
        if (applicationDTO == null || (versions != null && versions.stream()
                .anyMatch(v -> v.getID() != null && Objects.equals(v.getVERS(), applicationDTO.getVer())))) {
            return;
        }
        ApplicationCacheElement cacheElement = cacheElementService.findApplicationOneBySystemId(applicationDTO.getId()).orElse(null);
        if (cacheElement == null || cacheElement.getMarketId() == null) {
            return;
        }

        JPanel panelTmp = new JPanel();
        panelTmp.setLayout(new BoxLayout(panelTmp, BoxLayout.Y_AXIS));
        JLabel jlabel = new JLabel(messageSource.getMessage("dialog.upload.application", new Object[]{applicationDTO.getName(), applicationDTO.getVer()}, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JList<Map.Entry<String, String>> jList = new JList<>();
        jList.setModel(new DefaultListModel<>());
        jList.setCellRenderer(new MyListCellRenderer(List.of(List.of(Map.Entry.class, "%s", List.of("key")))));
        DefaultListModel<Map.Entry<String, String>> model = (DefaultListModel<Map.Entry<String, String>>) jList.getModel();
        JScrollPane spList = new JScrollPane();
        spList.setViewportView(jList);
        panelTmp.add(spList);

        jlabel = new JLabel(messageSource.getMessage("field.lang", null, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JComboBox<Locale> jComboBox = new JComboBox<>();
        initLanguages(jComboBox);
        panelTmp.add(jComboBox);

        jlabel = new JLabel(messageSource.getMessage("field.comment", null, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JTextArea textArea = new JTextArea("");
        JScrollPane spText = new JScrollPane();
        spText.setViewportView(textArea);
        spText.setPreferredSize(new Dimension(200, 50));
        panelTmp.add(spText);

        JButton button = new JButton(messageSource.getMessage("button.add", null, LocaleContextHolder.getLocale()));
        // Each press appends a (language code, comment) pair and clears the text. The same
        // language can be added more than once, and an empty comment is kept as well.
        button.addActionListener(e -> {
            model.addElement(Map.entry(((Locale) jComboBox.getSelectedItem()).getLanguage(), textArea.getText()));
            textArea.setText("");
        });
        panelTmp.add(button);

        if (JOptionPane.showConfirmDialog(panel, panelTmp, messageSource.getMessage("window.info", null, LocaleContextHolder.getLocale()), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            try {
                // Comments are sent in the order they were added.
                JSON_VersionComment[] comments = new JSON_VersionComment[model.size()];
                for (int i = 0; i < model.size(); i++) {
                    Map.Entry<String, String> entry = model.get(i);
                    comments[i] = new JSON_VersionComment(entry.getKey(), entry.getValue());
                }

                boolean result = storeService.uploadAppVer(cacheElement.getMarketId(), applicationDTO.getVer(),
                        FileUtils.downloadToBytes(rmiFacade, rmiFacade.applicationFacadeExportApplication(applicationDTO)),
                        comments
                );
                if (result) {
                    cacheElementService.findOrGetApplication(cache.getApplicationPath(applicationDTO), true).map(cacheElementService::convert).ifPresent(a -> {
                        JSON_ApplicationVersion version = new JSON_ApplicationVersion();
                        version.setAPPLICATION_ID(a.getID());
                        version.setVERS(applicationDTO.getVer());
                        cacheElementService.updateApplicationVersions(List.of(version));
                    });
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("dialog.upload.application.success", null, LocaleContextHolder.getLocale()));
                    if (consumer != null) {
                        consumer.accept(null);
                    }
                } else {
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.application.upload", null, LocaleContextHolder.getLocale()));
                }
            } catch (JsonException e) {
                logger.warn("error", e);
                JOptionPane.showMessageDialog(panel, String.format("%d: %s", e.getCode(), e.getMessage()));
            } catch (Exception e) {
                logger.warn("error", e);
                JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.application.upload", null, LocaleContextHolder.getLocale()));
            }
        }
    }

    /**
     * Module counterpart of uploadApp. A listed version counts as already uploaded only when
     * version, OS, architecture and provider all match the definition, so the same version for
     * another platform can still be uploaded. The cache entry is found by module name, and the
     * bytes come from the remote module data.
     */
    public void uploadModule(JPanel panel, ModuleDefinitionDTO moduleDTO, List<JSON_ModuleVersion> versions, Consumer<JSON_ModuleVersion> consumer) {
        if (moduleDTO == null || (versions != null && versions.stream()
                .anyMatch(v -> v.getID() != null &&
                        Objects.equals(v.getVERS(), moduleDTO.getVer()) &&
                        Objects.equals(v.getOSAsType(), moduleDTO.getOs()) &&
                        Objects.equals(v.getARCHAsType(), moduleDTO.getArch()) &&
                        Objects.equals(v.getPROVIDERAsType(), moduleDTO.getProvider())))) {
            return;
        }

        ModuleCacheElement cacheElement = cacheElementService.findOrGetModule(moduleDTO.getName(), true).orElse(null);
        if (cacheElement == null || cacheElement.getMarketId() == null) {
            return;
        }

        JPanel panelTmp = new JPanel();
        panelTmp.setLayout(new BoxLayout(panelTmp, BoxLayout.Y_AXIS));
        JLabel jlabel = new JLabel(messageSource.getMessage("dialog.upload.module", new Object[]{moduleDTO.getName(), moduleDTO.getVer()}, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JList<Map.Entry<String, String>> jList = new JList<>();
        jList.setModel(new DefaultListModel<>());
        jList.setCellRenderer(new MyListCellRenderer(List.of(List.of(Map.Entry.class, "%s", List.of("key")))));
        DefaultListModel<Map.Entry<String, String>> model = (DefaultListModel<Map.Entry<String, String>>) jList.getModel();
        JScrollPane spList = new JScrollPane();
        spList.setViewportView(jList);
        panelTmp.add(spList);

        jlabel = new JLabel(messageSource.getMessage("field.lang", null, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JComboBox<Locale> jComboBox = new JComboBox<>();
        initLanguages(jComboBox);
        panelTmp.add(jComboBox);

        jlabel = new JLabel(messageSource.getMessage("field.comment", null, LocaleContextHolder.getLocale()));
        panelTmp.add(jlabel);
        JTextArea textArea = new JTextArea("");
        JScrollPane spText = new JScrollPane();
        spText.setViewportView(textArea);
        spText.setPreferredSize(new Dimension(200, 50));
        panelTmp.add(spText);

        JButton button = new JButton(messageSource.getMessage("button.add", null, LocaleContextHolder.getLocale()));
        button.addActionListener(e -> {
            model.addElement(Map.entry(((Locale) jComboBox.getSelectedItem()).getLanguage(), textArea.getText()));
            textArea.setText("");
        });
        panelTmp.add(button);

        if (JOptionPane.showConfirmDialog(panel, panelTmp, messageSource.getMessage("window.info", null, LocaleContextHolder.getLocale()), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            try {
                JSON_VersionComment[] comments = new JSON_VersionComment[model.size()];
                for (int i = 0; i < model.size(); i++) {
                    Map.Entry<String, String> entry = model.get(i);
                    comments[i] = new JSON_VersionComment(entry.getKey(), entry.getValue());
                }

                boolean result = storeService.uploadModuleVer(cacheElement.getMarketId(), moduleDTO.getVer(),
                        FileUtils.downloadToBytes(rmiFacade, rmiFacade.moduleDefinitionGetData(moduleDTO)),
                        comments
                );
                if (result) {
                    cacheElementService.findOrGetModule(moduleDTO.getName(), true).map(cacheElementService::convert).ifPresent(a -> {
                        JSON_ModuleVersion version = new JSON_ModuleVersion();
                        version.setMODULE_ID(a.getID());
                        version.setVERS(moduleDTO.getVer());
                        cacheElementService.updateModuleVersions(List.of(version));
                    });
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("dialog.upload.module.success", null, LocaleContextHolder.getLocale()));
                    if (consumer != null) {
                        consumer.accept(null);
                    }
                } else {
                    JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.module.upload", null, LocaleContextHolder.getLocale()));
                }
            } catch (JsonException e) {
                logger.warn("error", e);
                JOptionPane.showMessageDialog(panel, String.format("%d: %s", e.getCode(), e.getMessage()));
            } catch (Exception e) {
                logger.warn("error", e);
                JOptionPane.showMessageDialog(panel, messageSource.getMessage("error.module.upload", null, LocaleContextHolder.getLocale()));
            }
        }
    }

    public ContainerDTO getDesignerCurrentContainerDTO() {
        if (designerForm != null) {
            return designerForm.getCurrentContainerDTO();
        }
        return null;
    }

    public String getDesignerCurrentContainerPath() {
        if (designerForm != null) {
            return designerForm.getCurrentContainerPath();
        }
        return null;
    }

    public void resetDesignerConstructorButton() {
        if (designerForm != null) {
            designerForm.resetConstructorButton();
        }
    }

    /**
     * Shows a modal open dialog titled by the message key, with type passed in as the preset file
     * name. Returns the first chosen file, or null on cancel.
     */
    public File loadFile(JFrame frame, String messageCode, String type) {
        FileDialog dialog = new FileDialog(frame, messageSource.getMessage(messageCode, null, LocaleContextHolder.getLocale()));
        dialog.setFile(type);
        dialog.setVisible(true);
        File[] files = dialog.getFiles();
        return files != null && files.length > 0 ? files[0] : null;
    }

    /**
     * Returns the directory plus the chosen name, adding the extension when the name lacks it:
     * report with extension json becomes report.json, and report.json stays as it is. Cancel
     * returns null, and nothing is written here.
     */
    public File saveFile(JFrame frame, String messageCode, String defaultFileName, String extension) {
        FileDialog dialog = new FileDialog(frame, messageSource.getMessage(messageCode, null, LocaleContextHolder.getLocale()), FileDialog.SAVE);
        if (defaultFileName != null) {
            dialog.setFile(defaultFileName);
        }
        dialog.setVisible(true);
        if (dialog.getFile() == null) {
            return null;
        }
        String fileName = dialog.getDirectory() + dialog.getFile();
        if (extension != null && !fileName.endsWith("." + extension)) {
            fileName += "." + extension;
        }
        return new File(fileName);
    }

    /**
     * Returns null until the applications form is registered.
     */
    public HttpClientBuilder getHttpClientBuilder() {
        return applicationsMyForm != null ? applicationsMyForm.getHttpClientBuilder() : null;
    }

    /**
     * Shows the localized text for messageSourceKey, wrapped at words in a 640x280 read-only area,
     * inside a modal help dialog.
     */
    public void showHelp(JFrame frame, String messageSourceKey) {
        JTextArea textArea = new JTextArea(messageSource.getMessage(messageSourceKey, null, LocaleContextHolder.getLocale()));
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setPreferredSize(new Dimension(640, 280));
        jScrollPane.setViewportView(textArea);
        JOptionPane.showMessageDialog(frame, jScrollPane,
                messageSource.getMessage("window.help", null, LocaleContextHolder.getLocale()), JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Same layout as showHelp for a literal message; isError chooses both the title key and the
     * dialog icon.
     */
    public void showWarning(JFrame frame, String message, boolean isError) {
        JTextArea textArea = new JTextArea(message);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setPreferredSize(new Dimension(640, 280));
        jScrollPane.setViewportView(textArea);
        JOptionPane.showMessageDialog(frame, jScrollPane,
                messageSource.getMessage(isError ? "window.error" : "window.warn", null, LocaleContextHolder.getLocale()),
                isError ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

    public void exportApplication(ApplicationDTO application) {
        if (designerForm != null) {
            designerForm.exportApplication(application);
        }
    }

    /**
     * Byte values go to a file the user picks, ObjectArray values go to the clipboard as JSON, and
     * any other value goes as its string form. Without a message, value's string form is copied;
     * with neither, nothing happens.
     */
    public void copyValueToBuffer(JFrame frame, ProcessActionMessageDTO processActionMessageDTO, Object value) {
        if (processActionMessageDTO != null) {
            if (ValueType.BYTES.equals(processActionMessageDTO.getType())) {
                final File file = saveFile(frame, "form.save.to", null, null);
                if (file == null) {
                    return;
                }

                // A null or empty byte value leaves an empty file: any existing file is deleted
                // and created again with zero length. Write errors are only logged.
                if (processActionMessageDTO.getValue() != null && ((byte[]) processActionMessageDTO.getValue()).length > 0) {
                    try {
                        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, (byte[]) processActionMessageDTO.getValue());
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                } else {
                    try {
                        file.delete();
                        file.createNewFile();
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                }
            } else if (ValueType.OBJECT_ARRAY.equals(processActionMessageDTO.getType())) {
                final String str = JsonConverter.toJson((ObjectArray) processActionMessageDTO.getValue());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(str), null);
            } else {
                final String str = processActionMessageDTO.getValue().toString();
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(str), null);
            }
        } else if (value != null) {
            final String str = value.toString();
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(str), null);
        }
    }

    /**
     * Opens the dynamic window for an execution context or, when none is given, for the last of
     * the application's start contexts. It does nothing unless some context source is a CALLER
     * source, either at top level or among the children of the first MULTIPART source. The
     * window's configuration is the first ObjectArray parsed from the configuration's description,
     * converted to DynamicFormConfiguration entries; without one, a default
     * DynamicFormConfiguration is used, and only the first entry counts.
     */
    public void startDynamicWindow(JFrame mainFrame, ExecutionContextDTO executionContextDTO, ApplicationDTO dto, boolean onTop) {
        if (executionContextDTO == null && dto != null && !dto.getExecutionContextsForStart().isEmpty()) {
            executionContextDTO = dto.getExecutionContextsForStart().get(dto.getExecutionContextsForStart().size() - 1);
        }
        if (executionContextDTO == null) {
            return;
        }

        List<ContextSourceDTO> contextSourceDTOS = cache.find(executionContextDTO).getContextSources(executionContextDTO);
        // Optional.isEmpty is true when there is no MULTIPART source or its children hold no
        // CALLER, so with no top-level CALLER either, the method returns.
        if (contextSourceDTOS.stream().noneMatch(s -> s.getSourceType() == SourceType.CALLER) &&
                (contextSourceDTOS.stream().filter(s -> s.getSourceType() == SourceType.MULTIPART)
                        .findFirst()
                        .map(ContextSourceDTO::getChilds)
                        .filter(l -> l.stream().anyMatch(s -> s.getSourceType() == SourceType.CALLER)).isEmpty())) {
            return;
        }

        ModuleConfigurationDTO cfg = cache.find(executionContextDTO).findCfg(executionContextDTO.getConfiguration().getId());
        // findCfgs is false, so cfg= and ec= lines in the description stay text and start no
        // remote lookups.
        List<Object> values = convertStringToValues(cfg.getDescription(), false);
        List<DynamicFormConfiguration> configs = values.stream()
                .filter(v -> v instanceof ObjectArray)
                .findFirst()
                .map(v -> ModuleUtils.convertFromObjectArray((ObjectArray) v, DynamicFormConfiguration.class, true, true))
                .filter(l -> !l.isEmpty())
                .orElse(List.of(new DynamicFormConfiguration()));
        DynamicFormConfiguration dynamicFormConfiguration = configs.get(0);
        startDynamicForm(mainFrame, executionContextDTO, dto, onTop, dynamicFormConfiguration, null, null);
    }

    /**
     * Builds the window that matches the configuration's type, keeps it above other windows when
     * onTop is set, and shows it; TABLE and TABLE_WITH_SEARCH share the data-list form. consumer
     * and objectElement reach only the FORM window, and a type without a case opens nothing.
     */
    public void startDynamicForm(JFrame mainFrame, ExecutionContextDTO executionContextDTO, ApplicationDTO applicationDTO, boolean onTop, DynamicFormConfiguration dynamicFormConfiguration,
                                 Consumer<ObjectElement> consumer, ObjectElement objectElement) {
        switch (dynamicFormConfiguration.getType()) {
            case CHAT: {
                ConsoleChatForm form = new ConsoleChatForm(mainFrame, rmiFacade, this, messageSource,
                        applicationDTO, executionContextDTO, dynamicFormConfiguration);
                if (onTop) {
                    form.frame.setAlwaysOnTop(true);
                }
                form.frame.setVisible(true);
                break;
            }
            case FORM: {
                DynamicFormForm form = new DynamicFormForm(mainFrame, rmiFacade, this, messageSource,
                        scheduledExecutorService, dynamicFormConfiguration, executionContextDTO, consumer, objectElement);
                if (onTop) {
                    form.frame.setAlwaysOnTop(true);
                }
                form.frame.setVisible(true);
                break;
            }
            case TABLE_WITH_SEARCH:
            case TABLE: {
                DynamicDataListForm form = new DynamicDataListForm(mainFrame, rmiFacade, this, messageSource,
                        scheduledExecutorService, dynamicFormConfiguration, executionContextDTO);
                if (onTop) {
                    form.frame.setAlwaysOnTop(true);
                }
                form.frame.setVisible(true);
                break;
            }
        }
    }

    /**
     * Asks for confirmation, then runs the action with the element wrapped in a one-element
     * ObjectArray. The returned messages are not used here, and the RuntimeException thrown for an
     * error reaches the caller.
     */
    public void startDynamicFormActionSimple(JFrame mainFrame, ExecutionContextDTO executionContextDTO, DynamicFormConfigurationAction action, ObjectElement objectElement) {
        if (JOptionPane.showConfirmDialog(mainFrame,
                messageSource.getMessage("form.confirm.message.are.you.sure", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("window.confirm.name", null, LocaleContextHolder.getLocale()), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            executeAndGetDataOrShowError(mainFrame, executionContextDTO, action, List.of(new ObjectArray(objectElement)));
        }
    }

    /**
     * Executes the context's configuration on the remote side with values, then polls until
     * commandFacadeGetFullById returns the command and extracts its data or error messages. With
     * an action, its ecParamValue, or its name when that is null, goes before the values, so an
     * action named save with values [x] sends [save, x]. Polling runs every 500 ms up to 100
     * times, about 50 seconds; if it runs out, the result is an empty list.
     */
    public List<ProcessActionMessageDTO> executeAndGetDataOrShowError(JFrame mainFrame, ExecutionContextDTO executionContextDTO, DynamicFormConfigurationAction action, List<Object> values) {
        if (values == null) {
            values = List.of();
        }
        if (action != null) {
            ArrayList<Object> valuesNew = new ArrayList<>();
            valuesNew.add(action.getEcParamValue() != null ? action.getEcParamValue() : action.getName());
            valuesNew.addAll(values);
            values = valuesNew;
        }

        CommandDTO currentCommandDTO = rmiFacade.systemFacadeExecute(
                rmiFacade.moduleConfigurationFacadeFind(executionContextDTO.getConfiguration().getId()),
                executionContextDTO,
                CommandType.EXECUTE,
                values
        );
        List<ProcessActionMessageDTO> processActionMessageDTOS = null;
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                //ignore
            }
            CommandDTO commandDTO = rmiFacade.commandFacadeGetFullById(currentCommandDTO.getConfiguration(), currentCommandDTO.getPosition());
            if (commandDTO != null) {
                processActionMessageDTOS = ConsoleChatForm.getDataOrErrorMessagesFromLastCommand(List.of(commandDTO)).orElse(List.of());
                break;
            }
        }
        if (processActionMessageDTOS == null) {
            processActionMessageDTOS = List.of();
        }
        // Error messages are joined with single spaces into one line for both the dialog and the
        // exception text.
        final String errMsg = processActionMessageDTOS.stream()
                .filter(ConsoleChatForm::isError)
                .map(ModuleUtils::toString)
                .collect(Collectors.joining(" "));
        if (!errMsg.isBlank()) {
            JOptionPane.showMessageDialog(mainFrame,
                    messageSource.getMessage("error.action", new Object[]{errMsg}, LocaleContextHolder.getLocale()),
                    messageSource.getMessage("window.warn", null, LocaleContextHolder.getLocale()), JOptionPane.WARNING_MESSAGE);
            // Thrown after the dialog closes, so the caller's flow stops; the text names the
            // action and the errors.
            throw new RuntimeException(String.format("action error %s %s", action != null ? action.getName() : "", errMsg));
        }
        return processActionMessageDTOS;
    }

    /**
     * Turns multi-line text into typed values line by line: JSON blocks, numbers, triple-quoted
     * strings, booleans and, with findCfgs, cfg= and ec= references looked up remotely. A line
     * that fits none of these is joined with the lines that follow into one string, up to a line
     * that starts a JSON block, a triple quote, cfg= or ec=. Blank results and failed lines are
     * skipped, so the list can be shorter than the number of entries written.
     */
    public List<Object> convertStringToValues(String text, boolean findCfgs) {
        List<Object> result = new ArrayList<>();
        String[] split = text.split("\n");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            String v = s.trim();
            Object value = null;
            try {
                // Searching from the end makes the block reach the last later line that ends in }
                // or }]. Only lines after the opening one count, so a one-line object with no such
                // later line is read as text below.
                if (v.startsWith("{") || v.startsWith("[{")) {
                    int lastLine = -1;
                    for (int j = split.length - 1; j > i; j--) {
                        String v2 = split[j].trim();
                        if (v2.endsWith("}") || v2.endsWith("}]")) {
                            lastLine = j;
                            break;
                        }
                    }
                    if (lastLine != -1) {
                        // A parse error is logged by the catch and drops only this line; the lines
                        // that follow are then read one by one.
                        value = JsonConverter.fromJson(Arrays.stream(split).skip(i).limit(lastLine - i + 1).collect(Collectors.joining("\n")));
                        i = lastLine;
                    }
                } else if (NumberUtils.isCreatable(v)) {
                    if (v.contains(".") || v.contains(",")) {
                        value = NumberUtils.toDouble(v);
                    } else {
                        value = NumberUtils.toLong(v);
                    }
                } else if (v.startsWith("\"\"\"")) {
                    int lastLine = -1;
                    for (int j = split.length - 1; j > i; j--) {
                        String v2 = split[j].trim();
                        if (v2.endsWith("\"\"\"")) {
                            lastLine = j;
                            break;
                        }
                    }
                    if (lastLine != -1) {
                        String str = Arrays.stream(split).skip(i).limit(lastLine - i + 1).collect(Collectors.joining("\n"));
                        str = str.substring(3);
                        str = str.substring(0, str.length() - 3);
                        value = str;
                        i = lastLine;
                    }
                } else if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
                    value = Boolean.parseBoolean(v);
                } else if (findCfgs && v.startsWith("cfg=")) {
                    // If the lookup returns null, value stays null and the line is read as text
                    // below.
                    value = rmiFacade.moduleConfigurationFacadeFindByPath(null, v.substring(4));
                } else if (findCfgs && v.startsWith("ec=")) {
                    value = rmiFacade.executionContextFacadeFindByPath(null, v.substring(3));
                }
                // Plain text also takes in later number and boolean lines: hello, world and 42 on
                // three lines become one string of all three lines. cfg= and ec= lines end the run
                // even when findCfgs is false.
                if (value == null) {
                    int lastLine = split.length;
                    for (int j = i + 1; j < split.length; j++) {
                        String v2 = split[j].trim();
                        if (v2.startsWith("{") || v2.startsWith("[{") || v2.startsWith("\"\"\"") || v2.startsWith("cfg=") || v2.startsWith("ec=")) {
                            lastLine = j;
                            break;
                        }
                    }
                    value = Arrays.stream(split).skip(i).limit((lastLine - i)).collect(Collectors.joining("\n"));
                    // The outer loop resumes after the run.
                    i = lastLine - 1;
                    // A run made only of blank lines yields no value.
                    if (value.toString().isBlank()) {
                        value = null;
                    }
                }
            } catch (Exception e) {
                logger.warn("Error", e);
            }
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Adds a row of countValuesInTable empty strings below the selected row, or at the end when
     * nothing or the last row is selected; with 0 or fewer columns nothing is added. With 3 rows
     * and row 0 selected, the new row becomes row 1.
     */
    public void addNewRowInTable(JTable table, int countValuesInTable) {
        DefaultTableModel modelTable = (DefaultTableModel) table.getModel();
        if (countValuesInTable > 0) {
            Vector<String> row = Stream.iterate(0, n -> n + 1)
                    .limit(countValuesInTable)
                    .map(unused -> "")
                    .collect(Collectors.toCollection(Vector::new));
            if (table.getSelectedRow() != -1 && table.getSelectedRow() + 1 < modelTable.getRowCount()) {
                modelTable.insertRow(table.getSelectedRow() + 1, row);
            } else {
                modelTable.addRow(row);
            }
        }
    }

    /**
     * Turns every table row back into an ObjectElement. With fields, column i takes the real name
     * of field i, which matches the columns initTable built from the same fields; otherwise the
     * table's own column names are used. columnTypes types the leading cells of each row.
     */
    public ObjectArray getObjectArrayFromTable(JTable table, List<DynamicFormConfigurationField> fields, List<ObjectType> columnTypes) {
        List<String> columnNames = new ArrayList<>();
        DefaultTableModel modelTable = (DefaultTableModel) table.getModel();
        if (fields != null) {
            fields.forEach(f -> columnNames.add(f.getRealObjFieldName()));
        } else {
            for (int i = 0; i < modelTable.getColumnCount(); i++) {
                columnNames.add(modelTable.getColumnName(i));
            }
        }

        return new ObjectArray(modelTable.getDataVector().stream()
                .map(v -> getObjectElementFromTableRow(v, columnNames, columnTypes))
                .collect(Collectors.toList()), ObjectType.OBJECT_ELEMENT);
    }

    /**
     * A cell holding exactly "NULL", as the tables show a null value, becomes a null value.
     * Columns beyond columnTypes stay plain strings. columnNames must have at least as many
     * entries as the row has cells.
     */
    public ObjectElement getObjectElementFromTableRow(Vector<?> v, List<String> columnNames, List<ObjectType> columnTypes) {
        ObjectElement objectElement = new ObjectElement();
        for (int i = 0; i < v.size(); i++) {
            String columnName = columnNames.get(i);

            // Cells must be strings or null; any other cell type makes this cast throw
            // ClassCastException.
            String valueStr = (String) v.get(i);
            valueStr = !Objects.equals(valueStr, "NULL") ? valueStr : null;
            if (columnTypes.size() > i) {
                // A typed cell is converted through the ValueType mapped from its ObjectType, and
                // unreadable text can throw from createObjectVariableFromString.
                objectElement.getFields().add(new ObjectField(columnName, columnTypes.get(i),
                        createObjectVariableFromString(ModuleUtils.convertTo(columnTypes.get(i)), valueStr)));
            } else {
                objectElement.getFields().add(new ObjectField(columnName, valueStr));
            }
        }
        return objectElement;
    }

    /**
     * Parses str into the Java type for type. A null str gives null, and for every type except
     * STRING a blank str gives null as well. The NumberUtils conversions return 0 for text they
     * cannot read, so INTEGER with abc gives 0, while BigInteger, BigDecimal, Base64 and JSON
     * errors are rethrown inside a RuntimeException that names type and str. BOOLEAN follows
     * BooleanUtils, so yes and on give true and other text gives false; a type not listed gives
     * null.
     */
    public static Object createObjectVariableFromString(ValueType type, String str) {
        Object result = null;
        if (str == null) {
            return result;
        }
        try {
            switch (type) {
                case STRING:
                    result = str;
                    break;
                case BYTE:
                    result = !str.isBlank() ? NumberUtils.toByte(str) : null;
                    break;
                case SHORT:
                    result = !str.isBlank() ? NumberUtils.toShort(str) : null;
                    break;
                case INTEGER:
                    result = !str.isBlank() ? NumberUtils.toInt(str) : null;
                    break;
                case LONG:
                    result = !str.isBlank() ? NumberUtils.toLong(str) : null;
                    break;
                case BIG_INTEGER:
                    result = !str.isBlank() ? new BigInteger(str) : null;
                    break;
                case FLOAT:
                    result = !str.isBlank() ? NumberUtils.toFloat(str) : null;
                    break;
                case DOUBLE:
                    result = !str.isBlank() ? NumberUtils.toDouble(str) : null;
                    break;
                case BIG_DECIMAL:
                    result = !str.isBlank() ? new BigDecimal(str) : null;
                    break;
                case BYTES:
                    result = !str.isBlank() ? Base64.getDecoder().decode(str) : null;
                    break;
                case BOOLEAN:
                    result = !str.isBlank() ? BooleanUtils.toBoolean(str) : null;
                    break;
                case OBJECT_ARRAY:
                    result = !str.isBlank() ? JsonConverter.fromJson(str) : null;
                    break;
            }
        } catch (Exception e) {
            throw new RuntimeException(String.format("Error create objects from string type=%s, str=%s", type, str), e);
        }
        return result;
    }

    /**
     * With fields, it returns the real names of the fields, hidden ones included, in field order
     * and without reordering. Otherwise it returns an empty list for a null, empty or non-element
     * array, and else the first element's names, or the union over all elements in first-seen
     * order when loadAllFields is set.
     */
    public static List<String> getObjFieldNames(ObjectArray objectArray, List<DynamicFormConfigurationField> fields, boolean loadAllFields) {
        if (fields == null && (objectArray == null || objectArray.getType() != ObjectType.OBJECT_ELEMENT || objectArray.size() == 0)) {
            return List.of();
        }

        List<String> objFieldNames = fields != null ?
                fields.stream().map(DynamicFormConfigurationField::getRealObjFieldName).collect(Collectors.toList()) : null;
        if (objFieldNames == null) {
            if (loadAllFields) {
                objFieldNames = Stream.iterate(0, i -> i + 1).limit(objectArray.size())
                        .map(n -> (ObjectElement) objectArray.get(n))
                        .flatMap(e -> e.getFields().stream().map(ObjectField::getName))
                        .distinct()
                        .collect(Collectors.toList());
            } else {
                objFieldNames = ((ObjectElement) objectArray.get(0)).getFields().stream()
                        .map(ObjectField::getName)
                        .collect(Collectors.toList());
            }
            // An element with no fields still gets two columns, name and value.
            if (objFieldNames.isEmpty()) {
                objFieldNames = List.of("name", "value");
            } else {
                // Known key columns move to the front in this fixed order, and the rest keep their
                // order: value, NAME, id and extra become id, NAME, value and extra. Matching is
                // case-sensitive, so a column named Id stays where it is.
                List<String> headersPrimary = List.of("id", "ID", "name", "NAME", "key", "KEY");
                List<String> headersNew = new ArrayList<>(objFieldNames.size() + 1);
                List<String> headersTmp = objFieldNames;
                headersPrimary.forEach(h -> {
                    if (headersTmp.remove(h)) {
                        headersNew.add(h);
                    }
                });
                headersNew.addAll(objFieldNames);
                objFieldNames = headersNew;
            }
        }
        return objFieldNames;
    }

    /**
     * Appends the elements of objectArray as rows, looking cells up by the first element's field
     * names or by the real names from fields, as initTable does, and returns how many rows were
     * built. With a selected row that is not the last, each row goes in directly below it, so
     * later rows land above earlier ones. When no column names result, the rows are built and
     * counted but not added.
     */
    public static int addElements(JTable table, ObjectArray objectArray, List<DynamicFormConfigurationField> fields) {
        if (table == null || objectArray == null) {
            return 0;
        }

        List<String> objFieldNames = getObjFieldNames(objectArray, fields, false);

        final int countValuesInTable = objFieldNames.size();
        Vector<Vector<String>> data = new Vector<>(objectArray.size() + 1);
        for (int i = 0; i < objectArray.size(); i++) {
            final ObjectElement objectElement = (ObjectElement) objectArray.get(i);
            data.add(objFieldNames.stream()
                    .map(s -> objectElement.findFieldIgnoreCase(s).map(f -> f.getValue() != null ? f.getValue().toString() : "NULL").orElse(null))
                    .collect(Collectors.toCollection(Vector::new)));
        }
        DefaultTableModel modelTable = (DefaultTableModel) table.getModel();
        if (countValuesInTable > 0) {
            data.forEach(row -> {
                if (table.getSelectedRow() != -1 && table.getSelectedRow() + 1 < modelTable.getRowCount()) {
                    modelTable.insertRow(table.getSelectedRow() + 1, row);
                } else {
                    modelTable.addRow(row);
                }
            });
        }
        return data.size();
    }

    /**
     * A null array, or bytes that hold no image, clear the icon. A read error is logged and the old
     * icon is kept.
     */
    public static void loadImage(JLabel image, byte[] bytes) {
        if (bytes == null) {
            image.setIcon(null);
            return;
        }
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
            BufferedImage read = ImageIO.read(bis);
            image.setIcon(read != null ? new ImageIcon(read) : null);
        } catch (IOException e) {
            logger.warn("error", e);
        }
    }

    /**
     * Builds a byte-value editor: a label with the current size in bytes, a download button that
     * saves bytes[0] to a chosen file, an upload button that reads a chosen file into bytes[0],
     * and an optional 50x50 image preview. bytes is a one-slot holder, so the caller reads the
     * edited value back from bytes[0]; it must not be null. Returns innerPanel, or a new JPanel
     * when none is given.
     */
    public Component genBytesField(JFrame mainFrame, JPanel innerPanel, byte[][] bytes, JLabel image) {
        Objects.requireNonNull(bytes);

        if (innerPanel == null) {
            innerPanel = new JPanel();
        }
        // Both a null value and an empty one show as 0.
        JLabel jLabel = new JLabel(bytes[0] != null ? String.valueOf(bytes[0].length) : "0");
        innerPanel.add(jLabel);
        JButton jButton = new JButton();
        jButton.setText(messageSource.getMessage("button.download", null, LocaleContextHolder.getLocale()));
        jButton.addActionListener(e -> {
            FileDialog downloadDialog = new FileDialog(mainFrame, messageSource.getMessage("form.file.title.download", null, LocaleContextHolder.getLocale()), FileDialog.SAVE);
            downloadDialog.setVisible(true);
            if (downloadDialog.getFile() == null) {
                return;
            }
            String fileName = downloadDialog.getDirectory() + downloadDialog.getFile();
            File file = new File(fileName);

            try {
                // A write error is only logged, and the user gets no message.
                org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes[0]);
            } catch (Exception e1) {
                logger.warn("error", e1);
            }
        });
        innerPanel.add(jButton);
        jButton = new JButton();
        jButton.setText(messageSource.getMessage("button.upload", null, LocaleContextHolder.getLocale()));
        jButton.addActionListener(e -> {
            FileDialog dialog = new FileDialog(mainFrame, messageSource.getMessage("form.file.title.upload", null, LocaleContextHolder.getLocale()));
            dialog.setVisible(true);
            File[] files = dialog.getFiles();
            if (files != null && files.length > 0) {
                try {
                    // The preview is refreshed only when an image label was given; a file that is
                    // not an image clears it through loadImage.
                    bytes[0] = org.apache.commons.io.FileUtils.readFileToByteArray(files[0]);
                    if (image != null) {
                        loadImage(image, bytes[0]);
                    }
                    jLabel.setText(bytes[0] != null ? String.valueOf(bytes[0].length) : "0");
                } catch (Exception e1) {
                    logger.warn("error", e1);
                }
            }
        });
        innerPanel.add(jButton);
        if (image != null) {
            image.setSize(new Dimension(50, 50));
            innerPanel.add(image);
        }
        return innerPanel;
    }

}
