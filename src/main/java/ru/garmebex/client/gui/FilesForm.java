/*
 * Shows a remote file tree in a Swing JTree and lets the user browse, download, upload, edit,
 * create, rename and delete entries through a context menu. Every remote operation goes through
 * the private FileDao interface. One public constructor backs it with RmiFacade calls for a
 * module's work directory, the other with StoreService calls for a store item, and both delegate
 * to the private constructor that builds the UI and wires the menus. A tree selection listener
 * keeps currentNode, currentPath and currentPathFolder in step, and the menu actions read them.
 * After each change updateModel relists the root's first level from fileDao.dir, while deeper
 * levels load when a folder node expands.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.gui.utils.MyTreeCellRenderer;
import ru.garmebex.client.gui.utils.MyTreeNode;
import ru.garmebex.client.gui.utils.PopupMouseAdapter;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.remote.api.dto.FileDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

public class FilesForm {

    /**
     * File extensions, matched in lower case, for which the Edit item is enabled; for any other
     * extension the item is shown but disabled.
     */
    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "txt", "ini", "log", "csv", "xml", "json", "java", "html", "css", "js", "md", "sh", "sql"
    ));
    /**
     * Separator used to build and split every remote path, whatever the local platform uses.
     */
    private static final String PATH_SEPARATOR = "/";
    /**
     * Formats modification times for the tree labels; the UTC zone is needed because an Instant
     * carries no zone of its own, and formatting date fields from one without a zone fails.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final JFrame mainFrame;
    private final FileDao fileDao;
    private final MessageSource messageSource;
    /**
     * Only passed on to the text editor window opened by the Edit item; this class schedules
     * nothing itself.
     */
    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * True for the StoreService backend, whose getPath returns null and whose uploadFromUrl does
     * nothing, so the clipboard items are disabled and the upload-from-URL items hidden.
     */
    private final boolean isStore;
    /**
     * The form's own window, or null when createFrame is false; dialogs use it as owner and fall
     * back to mainFrame when it is null.
     */
    public JFrame frame;
    public JPanel panel;
    private JTree tree;
    private DefaultTreeModel treeModel;
    /**
     * Node selected last, or null; cleared on every selection change.
     */
    private DefaultMutableTreeNode currentNode;
    /**
     * Slash-joined path of the selected node from the root, for example "/dir/a.txt"; null
     * whenever currentNode is null.
     */
    private String currentPath;
    /**
     * Remote folder that new or uploaded entries go into; several actions set it to "/" when it is
     * null, and the value then stays until the next selection change.
     */
    private String currentPathFolder;

    /**
     * Backs the form with a module's remote work directory: each FileDao method forwards to
     * RmiFacade with moduleConfigurationDTO, and byte transfers go through the client FileUtils
     * helpers. createFrame decides whether the form gets its own window.
     */
    public FilesForm(
            JFrame mainFrame,
            GuiUtils guiUtils,
            RmiFacade rmiFacade,
            ModuleConfigurationDTO moduleConfigurationDTO,
            MessageSource messageSource,
            ScheduledExecutorService scheduledExecutorService,
            boolean createFrame
    ) {
        // isStore is false here, so the clipboard and upload-from-URL items stay available.
        this(mainFrame, messageSource, scheduledExecutorService, createFrame, false,
                new FileDao() {
                    @Override
                    public List<FileDTO> dir(String path) throws IOException {
                        return rmiFacade.moduleConfigurationFacadeDirFolder(moduleConfigurationDTO, path);
                    }

                    @Override
                    public String getPath(String path) {
                        return rmiFacade.moduleConfigurationGetWorkDirectory(moduleConfigurationDTO, path);
                    }

                    @Override
                    public void download(File file, String path) throws IOException {
                        ru.garmebex.client.utils.FileUtils.downloadToFile(
                                rmiFacade,
                                rmiFacade.moduleConfigurationFacadeDownloadFileInWorkDirectory(moduleConfigurationDTO, path),
                                file
                        );
                    }

                    @Override
                    public byte[] downloadToBytes(String path) throws IOException {
                        return ru.garmebex.client.utils.FileUtils.downloadToBytes(
                                rmiFacade,
                                rmiFacade.moduleConfigurationFacadeDownloadFileInWorkDirectory(moduleConfigurationDTO, path)
                        );
                    }

                    @Override
                    public void upload(File file, String pathToFolder, String fileName) throws IOException {
                        // The local file is first handed to FileUtils.uploadFromFile, and what
                        // that returns is passed as the content argument of the facade's upload
                        // call.
                        rmiFacade.moduleConfigurationFacadeUploadFileInWorkDirectory(
                                moduleConfigurationDTO,
                                pathToFolder,
                                fileName,
                                ru.garmebex.client.utils.FileUtils.uploadFromFile(rmiFacade, file)
                        );
                    }

                    @Override
                    public void uploadFromBytes(byte[] data, String pathToFolder, String fileName) throws IOException {
                        rmiFacade.moduleConfigurationFacadeUploadFileInWorkDirectory(
                                moduleConfigurationDTO,
                                pathToFolder,
                                fileName,
                                ru.garmebex.client.utils.FileUtils.uploadFromBytes(rmiFacade, data));
                    }

                    @Override
                    public void remove(String path) {
                        rmiFacade.moduleConfigurationFacadeRemoveFileInWorkDirectory(moduleConfigurationDTO, path);
                    }

                    @Override
                    public void uploadFromUrl(String pathToFolder, String fileName) throws Exception {
                        // The second argument is the text typed in uploadFileFromUrl; it is null
                        // when that dialog is cancelled, and then nothing is fetched.
                        if (fileName == null)
                            return;

                        // The typed text and target folder go to BathInstallationForm.downloadFile
                        // together with the facade, the module configuration and the HTTP client
                        // builder from guiUtils.
                        BathInstallationForm.downloadFile(
                                rmiFacade,
                                moduleConfigurationDTO,
                                null,
                                pathToFolder,
                                fileName,
                                guiUtils.getHttpClientBuilder(),
                                null,
                                null
                        );
                    }

                    @Override
                    public void createFile(String path) throws Exception {
                        rmiFacade.moduleConfigurationFacadeCreateFileInWorkDirectory(moduleConfigurationDTO, path);
                    }

                    @Override
                    public void createFolder(String path) throws Exception {
                        rmiFacade.moduleConfigurationFacadeCreateFolderInWorkDirectory(moduleConfigurationDTO, path);
                    }

                    @Override
                    public void rename(String path, String dstPath) throws Exception {
                        rmiFacade.moduleConfigurationFacadeRenameFileInWorkDirectory(moduleConfigurationDTO, path, dstPath);
                    }
                }
        );
    }

    /**
     * Backs the form with the files of the store item with the given id; isApp is passed unchanged
     * to every StoreService call. The form always gets its own window and isStore is true.
     */
    public FilesForm(JFrame mainFrame,
                     StoreService storeService,
                     long id,
                     boolean isApp,
                     MessageSource messageSource,
                     ScheduledExecutorService scheduledExecutorService) {
        this(mainFrame, messageSource, scheduledExecutorService, true, true,
                new FileDao() {
                    @Override
                    public List<FileDTO> dir(String path) throws IOException, JsonException, URISyntaxException {
                        // Converts store entries to FileDTO: lastModified milliseconds become an
                        // Instant, and the directory flag is the negation of getFile().
                        return storeService.getFileList(id, isApp, path).stream().map(f ->
                                new FileDTO(
                                        f.getName(),
                                        Instant.ofEpochMilli(f.getLastModified()),
                                        f.getLength(),
                                        !f.getFile()
                                )
                        ).collect(Collectors.toList());
                    }

                    @Override
                    public String getPath(String path) {
                        // The store has no path to show, so both clipboard items are disabled for
                        // this backend.
                        return null;
                    }

                    @Override
                    public void download(File file, String path) throws IOException, JsonException, URISyntaxException {
                        // Loads the whole file into memory and then writes it, replacing any
                        // earlier content of the target.
                        byte[] bytes = storeService.fileDownload(id, isApp, path);
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(bytes);
                        }
                    }

                    @Override
                    public byte[] downloadToBytes(String path) throws IOException, JsonException, URISyntaxException {
                        return storeService.fileDownload(id, isApp, path);
                    }

                    @Override
                    public void upload(File file, String pathToFolder, String fileName) throws IOException, JsonException {
                        byte[] data = Files.readAllBytes(file.toPath());
                        // Joins folder and name with exactly one slash: "/dir" and "/dir/" both
                        // give "/dir/a.txt" for "a.txt".
                        String path = pathToFolder.endsWith("/") ? pathToFolder + fileName : pathToFolder + "/" + fileName;
                        storeService.uploadFile(id, isApp, path, data);
                    }

                    @Override
                    public void uploadFromBytes(byte[] data, String pathToFolder, String fileName) throws IOException, JsonException {
                        String path = pathToFolder.endsWith("/") ? pathToFolder + fileName : pathToFolder + "/" + fileName;
                        storeService.uploadFile(id, isApp, path, data);
                    }

                    @Override
                    public void remove(String path) throws JsonException, IOException, URISyntaxException {
                        storeService.fileDelete(id, isApp, path);
                    }

                    // Does nothing for the store; the items that call it are hidden when isStore
                    // is true.
                    @Override
                    public void uploadFromUrl(String pathToFolder, String fileName) throws Exception {
                        // NOP
                    }

                    @Override
                    public void createFile(String path) throws Exception {
                        // The last flag is true for a file; createFolder below passes false.
                        storeService.fileCreate(id, isApp, path, true);
                    }

                    @Override
                    public void createFolder(String path) throws Exception {
                        storeService.fileCreate(id, isApp, path, false);
                    }

                    @Override
                    public void rename(String path, String dstPath) throws Exception {
                        storeService.rename(id, isApp, path, dstPath);
                    }
                }
        );
    }

    /**
     * Stores the dependencies, builds the tree and panel, wraps them in a window when createFrame
     * is true, and wires the menus and loads the first level only when fileDao and messageSource
     * are both present. main passes a null messageSource, so its window shows just the root.
     */
    private FilesForm(
            JFrame mainFrame,
            MessageSource messageSource,
            ScheduledExecutorService scheduledExecutorService,
            boolean createFrame,
            boolean isStore,
            FileDao fileDao
    ) {
        this.mainFrame = mainFrame;
        this.fileDao = fileDao;
        this.messageSource = messageSource;
        this.scheduledExecutorService = scheduledExecutorService;
        this.isStore = isStore;
        currentNode = null;
        currentPath = null;
        currentPathFolder = null;

        $$$setupUI$$$();

        // Without a MessageSource the title falls back to "Window".
        frame = createFrame ? new JFrame(messageSource != null ? messageSource.getMessage("window.files.form.name", null, LocaleContextHolder.getLocale()) : "Window") : null;

        $$$setupUI$$$();

        if (frame != null) {
            frame.setContentPane(this.panel);
        }
        if (fileDao != null && messageSource != null) {
            init();
        }

        if (frame != null) {
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setMinimumSize(new Dimension(300, 100));
            // pack sizes the window to its content before setLocationRelativeTo(null) centres it
            // on the screen.
            frame.pack();
            frame.setLocationRelativeTo(null);

            // Escape closes the window while it has focus, disposing it just as the close button
            // does.
            frame.getRootPane().registerKeyboardAction(e -> frame.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * Opens the form standalone with no backend data or messages; init is skipped because
     * messageSource is null, so only the root node shows.
     */
    public static void main(String[] args) {
        FilesForm filesForm = new FilesForm(null, null, null, null, null, null, true);
        filesForm.frame.setVisible(true);
    }

    /**
     * Loads the first tree level, keeps the selection fields in step and builds two popup menus:
     * one for the root or an empty selection, one for every other node. Items are created once;
     * the mouse handler at the end only changes which of them are visible before showing a menu.
     */
    private void init() {
        updateModel();

        // The selection sets three fields that every action reads. currentPathFolder is the folder
        // that new or uploaded entries go into. If the last segment contains a dot, the entry
        // counts as a file and its parent is used: "/dir/a.txt" gives "/dir", and "/a.txt" gives
        // "/". Any other name, including a file without an extension, counts as a folder and is
        // its own target. A reload of the tree clears the selection, and with it the three fields.
        tree.addTreeSelectionListener(e -> {
            // Cleared first so that an empty selection returns with no field left over from the
            // previous node.
            currentPath = null;
            currentPathFolder = null;
            currentNode = null;
            if (tree.getSelectionPath() == null) {
                return;
            }
            currentNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
            currentPath = getPath(currentNode);
            int i = currentPath.lastIndexOf(PATH_SEPARATOR);
            currentPathFolder = currentPath;
            if (i >= 0 && currentPath.substring(i).contains(".")) {
                currentPathFolder = i > 0 ? currentPath.substring(0, i) : "/";
            }
        });

        // popupMenuRoot serves the root and no selection, popupMenuElement every other node. Items
        // whose visibility changes per node get their own variables; the rest reuse mi.
        JPopupMenu popupMenuRoot = new JPopupMenu();
        JPopupMenu popupMenuElement = new JPopupMenu();
        JMenuItem mi;
        JMenuItem miUpdate;
        JMenuItem miUpload;
        JMenuItem miUploadChanges;
        JMenuItem miUploadGit;
        JMenuItem miUploadUrl;
        JMenuItem miUploadUrlRoot;
        JMenuItem miEdit;

        mi = new JMenuItem(messageSource.getMessage("menu.download", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            downloadFiles(false);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.download.changes", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            downloadFiles(true);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.upload", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            uploadFiles(false, false);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.upload.changes", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            uploadFiles(true, false);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.upload.git", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            uploadFiles(true, true);
        });
        popupMenuRoot.add(mi);

        miUploadUrlRoot = new JMenuItem(messageSource.getMessage("menu.upload.url", null, LocaleContextHolder.getLocale()));
        miUploadUrlRoot.addActionListener(e -> {
            uploadFileFromUrl();
        });
        popupMenuRoot.add(miUploadUrlRoot);

        mi = new JMenuItem(messageSource.getMessage("menu.path.copy.to.clipboard", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            // Passes null instead of the selection, so the root item copies what the backend gives
            // for no path; a null or empty answer leaves the clipboard unchanged.
            String path = fileDao.getPath(null);
            if (path == null || path.isEmpty()) {
                return;
            }
            StringSelection stringSelection = new StringSelection(path);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);
        });
        // The store backend's getPath returns null, so the item is disabled rather than doing
        // nothing.
        if (isStore) {
            mi.setEnabled(false);
        }
        popupMenuRoot.add(mi);


        mi = new JMenuItem(messageSource.getMessage("button.create.file", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            createFile(true);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("button.create.folder", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            createFile(false);
        });
        popupMenuRoot.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.download", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            downloadFiles(false);
        });
        popupMenuElement.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.download.changes", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            downloadFiles(true);
        });
        popupMenuElement.add(mi);

        // Replaces the selected file with one chosen locally while keeping the remote name:
        // remove, then upload into currentPathFolder. Both calls share one try, so a failed remove
        // skips the upload; the tree is reloaded only when a file was chosen.
        miUpdate = new JMenuItem(messageSource.getMessage("menu.update", null, LocaleContextHolder.getLocale()));
        miUpdate.addActionListener(e -> {
            if (currentNode == null)
                return;

            // A folder path is refused with an exception that propagates out of the listener, not
            // with a dialog.
            if (currentPath.endsWith(PATH_SEPARATOR)) {
                throw new RuntimeException("current path is folder");
            }

            // FileDialog is modal, so setVisible(true) blocks until the user picks or cancels;
            // getFiles then yields an empty array on cancel. The owner is the form's own window if
            // any, else the main frame.
            FileDialog dialog = new FileDialog(frame != null ? frame : mainFrame, messageSource.getMessage("form.file.title.update", null, LocaleContextHolder.getLocale()));
            dialog.setMultipleMode(false);
            dialog.setVisible(true);
            File[] files = dialog.getFiles();
            dialog.dispose();
            if (files != null && files.length > 0) {
                File f = files[0];
                try {
                    fileDao.remove(currentPath);
                    // Uploads under the node's name rather than the chosen file's, so the remote
                    // entry keeps its name.
                    fileDao.upload(f, currentPathFolder, ((FileDTO) currentNode.getUserObject()).getName());
                } catch (Exception e1) {
                    logger.warn("error", e1);
                }
                updateModel();
            }
        });

        popupMenuElement.add(miUpdate);

        miUpload = new JMenuItem(messageSource.getMessage("menu.upload", null, LocaleContextHolder.getLocale()));
        miUpload.addActionListener(e -> {
            uploadFiles(false, false);
        });
        popupMenuElement.add(miUpload);

        miUploadChanges = new JMenuItem(messageSource.getMessage("menu.upload.changes", null, LocaleContextHolder.getLocale()));
        miUploadChanges.addActionListener(e -> {
            uploadFiles(true, false);
        });
        popupMenuElement.add(miUploadChanges);

        miUploadGit = new JMenuItem(messageSource.getMessage("menu.upload.git", null, LocaleContextHolder.getLocale()));
        miUploadGit.addActionListener(e -> {
            uploadFiles(true, true);
        });
        popupMenuElement.add(miUploadGit);

        miUploadUrl = new JMenuItem(messageSource.getMessage("menu.upload.url", null, LocaleContextHolder.getLocale()));
        miUploadUrl.addActionListener(e -> uploadFileFromUrl());
        popupMenuElement.add(miUploadUrl);

        mi = new JMenuItem(messageSource.getMessage("button.create.file", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            createFile(true);
        });
        popupMenuElement.add(mi);

        mi = new JMenuItem(messageSource.getMessage("button.create.folder", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            createFile(false);
        });
        popupMenuElement.add(mi);

        mi = new JMenuItem(messageSource.getMessage("button.rename", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            rename();
        });
        popupMenuElement.add(mi);

        mi = new JMenuItem(messageSource.getMessage("button.delete", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> deleteFile());
        popupMenuElement.add(mi);

        mi = new JMenuItem(messageSource.getMessage("menu.path.copy.to.clipboard", null, LocaleContextHolder.getLocale()));
        mi.addActionListener(e -> {
            // Passes the selected path, unlike the root item which passes null.
            String path = fileDao.getPath(currentPath);
            if (path == null || path.isEmpty()) {
                return;
            }
            StringSelection stringSelection = new StringSelection(path);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);
        });
        if (isStore) {
            mi.setEnabled(false);
        }
        popupMenuElement.add(mi);

        miEdit = new JMenuItem(messageSource.getMessage("menu.edit", null, LocaleContextHolder.getLocale()));
        miEdit.addActionListener(e -> {
            if (currentPath == null || currentPath.isEmpty()) {
                return;
            }
            try {
                // The full content is downloaded before the editor opens; a failure here is logged
                // and no editor appears.
                byte[] bytes = fileDao.downloadToBytes(currentPath);
                // The file is the one selected now, whatever is selected when the text is saved.
                String path = currentPath;
                String pathFolder = currentPathFolder;
                String name = ((FileDTO) currentNode.getUserObject()).getName();
                // new String(bytes) decodes with the platform default charset, and the save
                // callback encodes with the same default through getBytes(). Each save removes the
                // old file and uploads the text under the captured folder and name.
                TextEditForm form = new TextEditForm(
                        messageSource,
                        new String(bytes),
                        false,
                        scheduledExecutorService,
                        null,
                        s -> {
                            try {
                                fileDao.remove(path);
                                fileDao.uploadFromBytes(s.getBytes(), pathFolder, name);
                            } catch (Exception e1) {
                                logger.warn("error", e1);
                            }
                        }
                );
                form.frame.setVisible(true);
            } catch (Exception e1) {
                logger.warn("error", e1);
            }
        });
        popupMenuElement.add(miEdit);

        // Picks the menu from the selection fields. The root or no selection gets the root menu. A
        // folder, detected as currentPathFolder equal to currentPath, shows the upload items and
        // hides Update and Edit; a file shows Update and Edit, hides the upload items, and enables
        // Edit only for a listed text extension.
        tree.addMouseListener(new PopupMouseAdapter(e -> {
            // The null check comes first because currentPath is null whenever currentNode is; the
            // root's own path is "/".
            if (currentNode == null || currentPath.trim().equals(PATH_SEPARATOR)) {
                miUploadUrlRoot.setVisible(!isStore);
                popupMenuRoot.show((JComponent) e.getSource(), e.getX(), e.getY());
            } else {
                if (StringUtils.equals(currentPathFolder, currentPath)) {
                    miUpdate.setVisible(false);
                    miUpload.setVisible(true);
                    miUploadChanges.setVisible(true);
                    miUploadGit.setVisible(true);
                    miUploadUrl.setVisible(!isStore);
                    miEdit.setVisible(false);
                } else {
                    miUpdate.setVisible(true);
                    miUpload.setVisible(false);
                    miUploadChanges.setVisible(false);
                    miUploadGit.setVisible(false);
                    miUploadUrl.setVisible(false);
                    miEdit.setVisible(true);
                    // The extension is lower-cased before the lookup, so upper-case extensions
                    // also enable Edit.
                    miEdit.setEnabled(TEXT_EXTENSIONS.contains(ru.garmebex.client.utils.FileUtils.getFileExtension(currentPath).toLowerCase()));
                }
                popupMenuElement.show((JComponent) e.getSource(), e.getX(), e.getY());
            }
        }));

    }

    /**
     * Asks for a name and creates a file or folder of that name in currentPathFolder, then reloads
     * the tree. A cancelled or blank name, or one containing either slash, does nothing, so the
     * entry always lands directly in the target folder. Backend errors are only logged.
     */
    private void createFile(boolean isFile) {
        // The preset text is the localized default name for a file or for a folder.
        String name = (String) JOptionPane.showInputDialog(
                mainFrame,
                messageSource.getMessage("file.create.text", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("window.file.create", null, LocaleContextHolder.getLocale()),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                isFile ? messageSource.getMessage("string.file.name.new", null, LocaleContextHolder.getLocale()) : messageSource.getMessage("string.folder.name.new", null, LocaleContextHolder.getLocale())
        );
        if (name == null || name.isBlank() || name.contains(PATH_SEPARATOR) || name.contains("\\")) {
            return;
        }
        if (currentPathFolder == null) {
            currentPathFolder = PATH_SEPARATOR;
        }
        // Adds a slash only when needed: folder "/" with "new.txt" gives "/new.txt", folder "/dir"
        // gives "/dir/new.txt".
        String path = currentPathFolder + (!currentPathFolder.endsWith(PATH_SEPARATOR) ? PATH_SEPARATOR : "") + name;

        try {
            if (isFile) {
                fileDao.createFile(path);
            } else {
                fileDao.createFolder(path);
            }
        } catch (Exception e1) {
            logger.warn("error", e1);
        }

        updateModel();
    }

    /**
     * Renames or moves the selected entry. A plain name stays in the entry's parent folder; text
     * containing either slash is passed on as the destination unchanged. The root cannot be
     * renamed. Errors are logged and the tree is reloaded either way.
     */
    private void rename() {
        if (currentNode == null)
            return;

        if (currentPath.equals(PATH_SEPARATOR)) {
            return;
        }
        String dstPath = (String) JOptionPane.showInputDialog(
                mainFrame,
                messageSource.getMessage("file.rename.text", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("window.file.rename", null, LocaleContextHolder.getLocale()),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                ((FileDTO) currentNode.getUserObject()).getName()
        );
        if (dstPath == null || dstPath.isBlank()) {
            return;
        }
        if (currentPathFolder == null) {
            currentPathFolder = PATH_SEPARATOR;
        }
        if (!dstPath.contains(PATH_SEPARATOR) && !dstPath.contains("\\")) {
            String folder = currentPathFolder;
            // For a folder, currentPathFolder is the folder itself, so its parent is found by
            // cutting at the last slash: "/a/b" renamed to "c" gives "/a/c". For "/b" the cut
            // leaves an empty string and the join below gives "/c". For a file currentPathFolder
            // already is the parent: "/a/x.txt" to "y.txt" gives "/a/y.txt".
            if (currentPathFolder.equals(currentPath)) {
                folder = currentPathFolder.substring(0, currentPathFolder.lastIndexOf(PATH_SEPARATOR));
            }
            dstPath = folder + (!folder.endsWith(PATH_SEPARATOR) ? PATH_SEPARATOR : "") + dstPath;
        }

        try {
            fileDao.rename(currentPath, dstPath);
        } catch (Exception e1) {
            logger.warn("error", e1);
        }

        updateModel();
    }

    /**
     * Removes currentPath after an OK/Cancel confirmation that shows the path; a cancelled or
     * closed dialog removes nothing. It is called from the element menu only, which appears only
     * for a selected node other than the root. Errors are logged and the tree reloads.
     */
    private void deleteFile() {
        if (JOptionPane.showConfirmDialog(
                mainFrame,
                messageSource.getMessage("window.confirm.message.remove", new Object[]{currentPath}, LocaleContextHolder.getLocale()),
                messageSource.getMessage("window.confirm.title", null, LocaleContextHolder.getLocale()),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
        ) {
            return;
        }

        try {
            fileDao.remove(currentPath);
        } catch (Exception e1) {
            logger.warn("error", e1);
        }
        updateModel();
    }

    /**
     * Asks for input and hands it with the target folder to fileDao.uploadFromUrl, then reloads.
     * It returns at once when nothing is selected, so from the root menu it acts only once the
     * root itself is selected, which makes the folder "/". A cancelled dialog passes null, which
     * the RMI backend ignores. Backend failures are rethrown unchecked on the event thread.
     */
    private void uploadFileFromUrl() {
        if (currentPathFolder == null)
            return;

        String result = JOptionPane.showInputDialog(
                mainFrame,
                messageSource.getMessage("file.upload.url.help", null, LocaleContextHolder.getLocale()),
                messageSource.getMessage("menu.upload.url", null, LocaleContextHolder.getLocale()),
                JOptionPane.QUESTION_MESSAGE
        );

        try {
            fileDao.uploadFromUrl(currentPathFolder, result);
            updateModel();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }


    }

    /**
     * Collects FileDTO names from the node up to the root, reverses them and joins with slashes.
     * The root's name "/" yields a doubled slash that the last replace folds: "/", "dir", "a.txt"
     * join to "//dir/a.txt" and become "/dir/a.txt"; the root alone gives "/". Backslashes are
     * turned into slashes first. Every node on the way must hold a FileDTO, or the cast fails.
     */
    private String getPath(DefaultMutableTreeNode node) {
        List<String> path = new ArrayList<>();
        do {
            path.add(((FileDTO) node.getUserObject()).getName());
            node = (DefaultMutableTreeNode) node.getParent();
        } while (node != null);
        Collections.reverse(path);
        String result = String.join(PATH_SEPARATOR, path);
        result = result.replaceAll("\\\\", PATH_SEPARATOR);
        result = result.replaceAll("//", PATH_SEPARATOR);
        return result;
    }

    /**
     * Drops everything below the root and lists it again, so expanded folders collapse. reload
     * tells the JTree that the structure under the root changed; without it the view would keep
     * showing removed nodes.
     */
    private void updateModel() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        root.removeAllChildren();
        try {
            addChilds(root);
        } catch (Exception e) {
            logger.warn("error", e);
        }
        treeModel.reload(root);
    }

    /**
     * Lists the folder at the node's path and appends one child per entry: an expandable
     * MyTreeNode for a folder, a plain leaf node for a file. Under the root it also adds
     * "_private" and "_dev" folder nodes when the listing lacks them, so both appear whenever the
     * root listing succeeds. A listing failure is swallowed and leaves the node with the children
     * added so far.
     */
    private void addChilds(DefaultMutableTreeNode o) {
        if (o == null) {
            return;
        }
        try {
            List<FileDTO> fileDTOS = fileDao.dir(getPath(o));
            fileDTOS.forEach(f -> {
                if (f.isDirectory()) {
                    o.add(new MyTreeNode(f, true));
                } else {
                    addObjectNode(o, f);
                }
            });

            if (o.isRoot()) {
                // These placeholder nodes carry the current time and size 0 and exist only in the
                // tree; no backend call creates them here.
                fileDTOS.stream().filter(f -> f.isDirectory() && f.getName().equals("_private")).findFirst().ifPresentOrElse(ignore -> {
                }, () -> {
                    o.add(new MyTreeNode(new FileDTO("_private", Instant.now(), 0L, true), true));
                });
                fileDTOS.stream().filter(f -> f.isDirectory() && f.getName().equals("_dev")).findFirst().ifPresentOrElse(ignore -> {
                }, () -> {
                    o.add(new MyTreeNode(new FileDTO("_dev", Instant.now(), 0L, true), true));
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Finds or creates a chain of plain nodes labelled with the leading names and adds the last
     * name as a leaf: ["a", "b", "c"] finds or adds "a" under parent, then "b" under it, then a
     * new leaf "c". Existing children match only when their user object equals the name string.
     * The list must not be empty, or get(0) throws.
     */
    private DefaultMutableTreeNode addObjectNode(DefaultMutableTreeNode parent, List<String> names) {
        String name = names.get(0);
        if (names.size() > 1) {
            DefaultMutableTreeNode child = null;
            Enumeration<TreeNode> enumeration = parent.children();
            while (enumeration.hasMoreElements()) {
                child = (DefaultMutableTreeNode) enumeration.nextElement();
                // child is reset to null after each non-match, so after the loop it is null unless
                // a match broke out.
                if (name.equals(child.getUserObject())) {
                    break;
                }

                child = null;
            }

            if (child == null) {
                child = new DefaultMutableTreeNode(name);
                parent.add(child);
            }

            return addObjectNode(child, names.subList(1, names.size()));
        } else {
            return addObjectNode(parent, name);
        }
    }

    /**
     * Wraps the object in a new node appended as the parent's last child and returns that node.
     */
    private DefaultMutableTreeNode addObjectNode(DefaultMutableTreeNode parent, Object object) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(object);
        parent.add(child);
        return child;
    }

    /**
     * Creates the tree with a root holding a FileDTO named "/" and no time, allows one selection
     * at a time, sets the label renderer and installs lazy loading. Folders render as "name -
     * time", the time left empty when unknown, as for the root; files as "name - size - time".
     */
    private void createUIComponents() {
        tree = new JTree(new DefaultMutableTreeNode(new FileDTO("/", null, 0L, true)));
        treeModel = (DefaultTreeModel) tree.getModel();
        tree.setCellRenderer(new MyTreeCellRenderer(Map.of(
                FileDTO.class, (r, o) -> {
                    FileDTO f = (FileDTO) o;
                    // Only the folder branch checks for a null time, so file entries must carry
                    // one or formatting fails.
                    return f.isDirectory() ? String.format("%s - %s", f.getName(), f.getLastModified() != null ? formatter.format(f.getLastModified()) : "") : String.format("%s - %d - %s", f.getName(), f.getSize(), formatter.format(f.getLastModified()));
                }
        ), true));

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        // children are loaded lazily on expand and dropped on collapse
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                TreePath path = event.getPath();
                // Only MyTreeNode folders load on expand, with addChilds filling the node through
                // the model; the root is a plain node and is filled by updateModel.
                if (path.getLastPathComponent() instanceof MyTreeNode) {
                    MyTreeNode node = (MyTreeNode) path.getLastPathComponent();
                    node.loadChildren(treeModel, o -> {
                                addChilds(o);
                            }
                    );
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                TreePath path = event.getPath();
                if (path.getLastPathComponent() instanceof MyTreeNode) {
                    MyTreeNode node = (MyTreeNode) path.getLastPathComponent();
                    node.clear();
                }
            }
        });
    }

    /**
     * Uploads local files and folders picked in a multi-select chooser into currentPathFolder.
     * Folders are walked recursively and recreated below the target, their own name included.
     * onlyChanges skips files whose remote copy is at least as new and the same size; asGit also
     * skips paths matched by the chosen folder's .gitignore. The look and feel is switched to the
     * system one for the chooser and restored in finally, even on failure.
     */
    private void uploadFiles(boolean onlyChanges, boolean asGit) {
        // With no selection the files go to the root.
        if (currentPathFolder == null) {
            currentPathFolder = PATH_SEPARATOR;
        }
        // Saved so that finally can restore it; the chooser is built after the switch so it uses
        // the system look.
        LookAndFeel originalLookAndFeel = UIManager.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(true);
            fileChooser.setDialogTitle(messageSource.getMessage("form.file.title.upload", null, LocaleContextHolder.getLocale()));

            if (fileChooser.showOpenDialog(frame != null ? frame : mainFrame) == JFileChooser.APPROVE_OPTION) {
                File[] files = fileChooser.getSelectedFiles();

                // Each chosen entry has its own try, so a failure is logged and the other entries
                // still upload.
                for (File f : files) {
                    try {
                        // Cache from remote folder path to that folder's listing keyed by name,
                        // built per chosen entry; uploadPrv fills it for subfolders, so each
                        // folder is listed at most once. Two entries with one name make toMap
                        // throw, which ends that entry.
                        Map<String, Map<String, FileDTO>> fileMap = new HashMap<>();
                        if (onlyChanges) {
                            fileMap.put(currentPathFolder, fileDao.dir(currentPathFolder).stream().collect(Collectors.toMap(FileDTO::getName, f2 -> f2)));
                        }

                        if (f.isDirectory()) {
                            File fileIgnore = new File(f, ".gitignore");
                            // With asGit the chosen folder must hold a .gitignore, or readAllLines
                            // throws and the folder is skipped. Each line becomes a regex: dots
                            // escaped, "**" as ".*?", a single "*" as one or more non-slash
                            // characters. A line ending in "/" matches any path containing it,
                            // contents included; other lines must match the whole tail after some
                            // slash. "build/" gives ".*?/build/.*" and "*.log" gives
                            // ".*?/[^/]+\.log". Lines that fail to compile are dropped.
                            List<Pattern> ignorePatterns = asGit ? Files.readAllLines(Path.of(fileIgnore.getAbsolutePath()))
                                    .stream()
                                    .map(s -> {
                                        try {
                                            s = s.trim().replace(".", "\\.");

                                            if (s.contains("**")) {
                                                s = s.replace("**", ".*?");
                                            } else {
                                                s = s.replace("*", "[^/]+");
                                            }
                                            return s.endsWith("/") ? Pattern.compile(".*?" + (s.startsWith("/") ? s : "/" + s) + ".*") : Pattern.compile(".*?/" + s.trim());
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    })
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toList()) : List.of();
                            // Relative paths start at the chosen folder's parent, so they include
                            // the folder's own name. Choosing "/work/app" with the root as target
                            // sends "/work/app/src/A.java" to folder "app/src"; with target "/dir"
                            // it goes to "/dir/app/src".
                            Path parentPath = f.toPath();
                            Path parentPathForRelative = parentPath.getParent();
                            // Only visitFile is overridden, so every directory is entered and
                            // empty local folders create nothing remotely.
                            Files.walkFileTree(parentPath, new SimpleFileVisitor<>() {
                                @Override
                                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                                    Path relativePath = parentPathForRelative.relativize(file);
                                    Path parent = relativePath.getParent();
                                    String s = file.getFileName().toString();
                                    String currentPathFolderTmp = FilesForm.this.currentPathFolder;
                                    if (parent != null) {
                                        if (FilesForm.this.currentPathFolder == null || FilesForm.this.currentPathFolder.equals(PATH_SEPARATOR)) {
                                            currentPathFolderTmp = parent.toString();
                                        } else {
                                            currentPathFolderTmp = Path.of(FilesForm.this.currentPathFolder, parent.toString()).toString();
                                        }
                                    }
                                    // Path.toString uses the platform separator, so backslashes
                                    // are turned into slashes before the path reaches the backend.
                                    currentPathFolderTmp = currentPathFolderTmp.replaceAll("\\\\", PATH_SEPARATOR);
                                    if (!s.isBlank()) {
                                        try {
                                            File fileTarget = file.toFile();
                                            // Patterns are matched against this full canonical
                                            // local path with forward slashes, not against the
                                            // part below the chosen folder.
                                            String canonicalPath = fileTarget.getCanonicalPath().replace("\\", PATH_SEPARATOR);
                                            if (asGit) {
                                                Pattern pattern = ignorePatterns.stream().filter(p -> p.matcher(canonicalPath).matches()).findAny().orElse(null);
                                                if (pattern != null) {
                                                    // SKIP_SIBLINGS returned from visitFile stops the
                                                    // walk of the current directory, so the rest of an
                                                    // ignored folder is not visited; a file pattern
                                                    // skips only this file.
                                                    if (pattern.pattern().endsWith("/.*")) {
                                                        return FileVisitResult.SKIP_SIBLINGS;
                                                    } else {
                                                        return FileVisitResult.CONTINUE;
                                                    }
                                                }
                                            }
                                            // A failure for one file is logged and the walk
                                            // continues with the next.
                                            uploadPrv(fileTarget, onlyChanges, fileMap, currentPathFolderTmp);
                                        } catch (Exception e) {
                                            logger.warn("error", e);
                                        }
                                    }
                                    return FileVisitResult.CONTINUE;
                                }
                            });
                        } else {
                            // A single chosen file goes straight into the target folder under its
                            // own name.
                            uploadPrv(f, onlyChanges, fileMap, currentPathFolder);
                        }
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                }

                // Reloaded once after all chosen entries, and only when the dialog was approved.
                updateModel();
            }
        } catch (Exception e) {
            logger.warn("error", e);
        } finally {
            try {
                UIManager.setLookAndFeel(originalLookAndFeel);
            } catch (Exception e) {
                logger.warn("error", e);
            }
        }
    }

    /**
     * Uploads one local file into a remote folder under its own name. With onlyChanges the
     * folder's listing is fetched once and cached in fileMap, and the upload runs only when the
     * remote entry is missing, has no time, is older or differs in size. Remote 1000 ms and 20
     * bytes against local 1500 ms and 20 bytes uploads; local 900 ms and 20 bytes does not.
     */
    private void uploadPrv(File fileCur, boolean onlyChanges, Map<String, Map<String, FileDTO>> fileMap, String currentPathFolderTmp) throws Exception {
        boolean needUpload = true;
        if (onlyChanges && fileMap != null) {
            if (!fileMap.containsKey(currentPathFolderTmp)) {
                fileMap.put(currentPathFolderTmp, fileDao.dir(currentPathFolderTmp).stream().collect(Collectors.toMap(FileDTO::getName, f -> f)));
            }
            FileDTO fileDTO = fileMap.get(currentPathFolderTmp).get(fileCur.getName());
            needUpload = fileDTO == null || fileDTO.getLastModified() == null || fileDTO.getLastModified().toEpochMilli() < fileCur.lastModified() || fileDTO.getSize() != fileCur.length();
        }
        if (needUpload) {
            fileDao.upload(fileCur, currentPathFolderTmp, fileCur.getName());
        }
    }

    /**
     * Asks for a local directory and downloads the selected node into it. A folder is recreated as
     * a subfolder of the same name inside the chosen directory; a file lands in it under its
     * remote name. The look and feel switch works as in uploadFiles.
     */
    private void downloadFiles(boolean onlyChanges) {
        if (currentNode == null)
            return;

        FileDTO userObject = (FileDTO) currentNode.getUserObject();
        LookAndFeel originalLookAndFeel = UIManager.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle(messageSource.getMessage("form.file.title.download", null, LocaleContextHolder.getLocale()));

            if (fileChooser.showOpenDialog(frame != null ? frame : mainFrame) == JFileChooser.APPROVE_OPTION) {
                File f1 = fileChooser.getSelectedFile();
                // Choosing "/home/u/dl" for folder "src" targets "/home/u/dl/src"; for a file the
                // chosen directory itself is passed on and the recursive method appends the name.
                File target = userObject.isDirectory() ? new File(f1, userObject.getName()) : f1;
                // A name that would resolve outside the chosen directory, such as "..", is logged
                // and skipped.
                if (!isWithin(f1, target)) {
                    logger.warn("skip {}", userObject.getName());
                    return;
                }
                downloadFiles(target, currentPath, userObject, onlyChanges);
            }
        } catch (Exception ex) {
            logger.warn("error", ex);
        } finally {
            try {
                UIManager.setLookAndFeel(originalLookAndFeel);
            } catch (Exception ex) {
                logger.warn("error", ex);
            }
        }
    }

    /**
     * Downloads one remote entry to a local target. A folder is created when absent and each
     * listed child is fetched recursively, the remote path extended by a slash and the child's
     * name. A file is fetched unless onlyChanges finds the local copy at least as new and the same
     * size. Errors are logged and end only the branch they occur in.
     */
    private void downloadFiles(File f, String path, FileDTO fileDTO, boolean onlyChanges) {
        if (f == null || path == null) {
            return;
        }
        try {
            if (fileDTO.isDirectory()) {
                File folder = f;
                if (!folder.exists()) {
                    folder.mkdirs();
                    // The remote time is copied only onto a newly made folder; a null time here
                    // throws and ends this branch.
                    folder.setLastModified(fileDTO.getLastModified().toEpochMilli());
                }
                fileDao.dir(path).forEach(f2 -> {
                    File child = new File(folder, f2.getName());
                    // Each child name is checked against the folder, so an entry such as ".."
                    // cannot write outside it.
                    if (!isWithin(folder, child)) {
                        logger.warn("skip {}", f2.getName());
                        return;
                    }
                    downloadFiles(child, path + PATH_SEPARATOR + f2.getName(), f2, onlyChanges);
                });
            } else {
                boolean needDownload = true;
                if (onlyChanges) {
                    // For a chosen directory the file of that name inside it is compared. A missing
                    // local file reports time 0 and length 0, so it is always fetched when the
                    // remote time is positive.
                    File local = f.isDirectory() ? new File(f, fileDTO.getName()) : f;
                    needDownload = fileDTO.getLastModified() == null || fileDTO.getLastModified().toEpochMilli() > local.lastModified() || fileDTO.getSize() != local.length();
                }
                if (needDownload) {
                    // When the target is a directory, as for a top-level file, the file goes
                    // inside it under its remote name, checked again with isWithin.
                    if (f.isDirectory()) {
                        File dir = f;
                        f = new File(dir, fileDTO.getName());
                        if (!isWithin(dir, f)) {
                            logger.warn("skip {}", fileDTO.getName());
                            return;
                        }
                    }
                    // An existing local file is deleted before the download writes a fresh copy.
                    if (f.isFile() && f.exists()) {
                        f.delete();
                    }
                    fileDao.download(f, path);
                    // Copies the remote time so a later changes-only download sees the file as
                    // current; a file entry with no time throws here after the download.
                    f.setLastModified(fileDTO.getLastModified().toEpochMilli());
                }
            }

        } catch (Exception e1) {
            logger.warn("error", e1);
        }
    }

    /**
     * True when target's canonical path equals base or lies below it; canonical form resolves "."
     * and "..", and for existing files symbolic links, before the compare. Path.startsWith
     * compares whole name elements, so "/dl2" is not within "/dl". An I/O error while resolving
     * counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Puts the JTree from createUIComponents into a scroll pane that fills the panel's centre; it
     * must run before the constructor sets panel as the window's content.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, BorderLayout.CENTER);
        scrollPane1.setViewportView(tree);
    }

    /**
     * Returns the panel so that a caller without the form's own window can embed it.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    /**
     * Backend operations the form needs, implemented once in each public constructor. Paths are
     * slash-separated from the root "/"; the upload methods take a target folder and a name, the
     * rest a full path.
     */
    private interface FileDao {
        List<FileDTO> dir(String path) throws Exception;

        /**
         * Text the clipboard items copy; a null or empty result means nothing is copied.
         */
        String getPath(String path);

        void download(File file, String path) throws Exception;

        byte[] downloadToBytes(String path) throws Exception;

        void upload(File file, String pathToFolder, String fileName) throws Exception;

        void uploadFromBytes(byte[] data, String pathToFolder, String fileName) throws Exception;

        void remove(String path) throws JsonException, IOException, URISyntaxException;

        void uploadFromUrl(String pathToFolder, String fileName) throws Exception;

        void createFile(String path) throws Exception;

        void createFolder(String path) throws Exception;

        void rename(String path, String dstPath) throws Exception;
    }

}
