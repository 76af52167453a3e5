/*
 * Drives the store window and the main window through Swing. It finds components by name, clicks
 * them, and polls with awaitTrue until lists and tables show the expected text, because the
 * store's data arrives asynchronously. The tests cover browsing and filtering, installing a module
 * and applications (the paid one only once its licence is granted), two-factor sign-in, keeping
 * the sign-in across a restart, filtering store profiles, update offers and the file tree's menu
 * actions. The helpers at the end select a tree node and fire its popup menu, pick a file in an
 * open file chooser, and fill in the sign-in fields.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.gui.utils.PageableList;
import ru.garmebex.client.gui.utils.PopupMouseAdapter;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.remote.api.dto.FileDTO;

/**
 * The store window and what the main window does with the store.
 */
class StoreFormTest extends StoreTestSupport {

    @Test
    void browseAndSearchTheStoreAndSeeAnItemsVersions() {
        final Window store = openStore();
        final JList<?> applications = find(store, JList.class, "storeApplications");
        awaitTrue(() -> "hello,hello-pro".equals(items(applications)));
        final JTextField filter = find(store, JTextField.class, "storeApplicationsFilter");
        onEdt(() -> filter.setText("pro"));
        // The filter applies only when Find is clicked; of the two applications only hello-pro
        // contains "pro".
        click(find(store, JButton.class, "storeApplicationsFind"));
        awaitTrue(() -> "hello-pro".equals(items(applications)));
        // Selecting an item loads its versions into the versions list, which is polled next.
        onEdt(() -> applications.setSelectedIndex(0));
        final JList<?> versions = find(store, JList.class, "storeApplicationsVersions");
        awaitTrue(() -> "1.0.0".equals(items(versions)));
        final JList<?> modules = find(store, JList.class, "storeModules");
        awaitTrue(() -> "basic,greeter".equals(items(modules)));
    }

    @Test
    void installAModuleThenAnApplicationAndAPaidOneOnlyWithItsLicence() throws Exception {
        // Signing in goes through the service directly, not through the window's fields.
        store().login("anna", "secret");
        final Window store = openStore();
        // List item 0 is the first module, and the modules table then shows it as PrintValue
        // 1.0.0.
        install(store, "storeModules", 0);
        final JTable modules = table("modules");
        final JTable applications = table("applications");
        awaitTrue(() -> rows(modules).contains("PrintValue 1.0.0"));
        // Item 1 is the paid application, with no licence yet. Once the install window closes, the
        // table must not list it.
        install(store, "storeApplications", 1);
        awaitInstalled();
        assertFalse(onEdt(() -> rows(applications)).contains("hello-pro"));
        // Installing hello first provides the parent that the paid application needs.
        install(store, "storeApplications", 0);
        awaitTrue(() -> rows(applications).contains("hello 1.0.0"));
        // After the licence is granted, the same install of item 1 succeeds.
        web.grantLicence(1, true, 2);
        install(store, "storeApplications", 1);
        awaitTrue(() -> rows(applications).contains("hello-pro 1.0.0"));
    }

    @Test
    void signInWithTheTwoFactorPhraseThenOut() {
        final Window store = openStore();
        final JLabel user = find(store, JLabel.class, "user");
        awaitTrue(() -> "Not signed in".equals(user.getText()));
        // signIn always types the password "secret"; this login then gets a dialog asking for the
        // two-factor phrase.
        signIn(store, "boris");
        answer("The two-factor phrase:", "42");
        awaitTrue(() -> "Signed in as boris".equals(user.getText()));
        click(find(store, JButton.class, "signOut"));
        awaitTrue(() -> "Not signed in".equals(user.getText()));
    }

    @Test
    void theSignInIsKeptForTheNextStart() throws IOException {
        final Window store = openStore();
        signIn(store, "anna");
        final JLabel user = find(store, JLabel.class, "user");
        awaitTrue(() -> "Signed in as anna".equals(user.getText()));
        // Closing the context and opening the GUI again acts as a restart. The new context's store
        // service must report signed in without signing in again.
        context.close();
        openGui();
        // await keeps polling while the lambda returns null, so false is mapped to null.
        await(() -> store().isAuth() ? true : null);
    }

    @Test
    void pickAStoreUserProfileToSeeTheirApplications() throws Exception {
        store().login("anna", "secret");
        final Window store = openStore();
        final JList<?> profiles = find(store, JList.class, "profiles");
        // The profiles list sits inside a PageableList, whose parent also holds that list's filter
        // field and Find button.
        final Container users = SwingUtilities.getAncestorOfClass(PageableList.class, profiles).getParent();
        awaitTrue(() -> "anna,boris".equals(items(profiles)));
        final JTextField filter = first(users, JTextField.class);
        onEdt(() -> filter.setText("ann"));
        click(users, "Find");
        awaitTrue(() -> "anna".equals(items(profiles)));
        final JList<?> applications = find(store, JList.class, "storeApplications");
        awaitTrue(() -> "hello,hello-pro".equals(items(applications)));
        onEdt(() -> profiles.setSelectedIndex(0));
        // After a profile is picked, the applications list must hold only that profile's
        // application and be showing.
        awaitTrue(() -> "hello".equals(items(applications)) && applications.isShowing());
    }

    @Test
    void installNewerVersionsFromTheStoreOrPutThemOff() throws Exception {
        // Installs hello at 0.9.0, older than the store's 1.0.0, so an update is offered.
        installLocally("0.9.0");
        final CacheElementService cache = context.getBean(CacheElementService.class);
        // As the applications' timer does once its pause of five minutes is over.
        cache.updateLocalApplications(true);
        store().login("anna", "secret");
        final JTable applications = table("applications");
        // Refresh reloads the table from the refreshed cache.
        click(panelOf(applications), "Refresh");
        awaitTrue(() -> rows(applications).contains("hello 0.9.0"));
        // what the store knows of its other applications comes with their icons
        awaitTrue(() -> cache.findOrGetApplication(2L, false).map(a -> a.getIcon() != null).orElse(false));
        click(find(main, JMenuItem.class, "installedUpdates"));
        // Answering No puts off the update: 1.0.0 is stored as the version at which offers stop,
        // and the next offer is then accepted with Yes.
        click(dialog("hello 1.0.0"), "No");
        awaitTrue(() -> "1.0.0".equals(cache.getLocalApplications().get(0).getMinVerForNotifyExclude()));
        click(find(main, JMenuItem.class, "installedUpdates"));
        click(dialog("hello 1.0.0"), "Yes");
        awaitTrue(() -> rows(applications).contains("hello 1.0.0"));
    }

    @Test
    void workTheFilesOfAStoreItem() throws Exception {
        store().login("anna", "secret");
        final Window store = openStore();
        final JList<?> applications = find(store, JList.class, "storeApplications");
        awaitTrue(() -> "hello,hello-pro".equals(items(applications)));
        onEdt(() -> applications.setSelectedIndex(0));
        click(find(store, JButton.class, "storeApplicationsFiles"));
        final JTree tree = first(window("storeFiles"), JTree.class);
        awaitTrue(() -> "_dev,_private,readme.txt".equals(files(tree)));

        menu(tree, "", "New file");
        answer("Name:", "notes.txt");
        awaitTrue(() -> "_dev,_private,notes.txt,readme.txt".equals(files(tree)));
        menu(tree, "notes.txt", "Rename");
        answer("New name:", "todo.txt");
        awaitTrue(() -> "_dev,_private,readme.txt,todo.txt".equals(files(tree)));
        menu(tree, "todo.txt", "Delete");
        click(dialog("Delete /todo.txt?"), "OK");
        awaitTrue(() -> "_dev,_private,readme.txt".equals(files(tree)));

        final Path upload = Files.writeString(dir.resolve("upload.txt"), "uploaded");
        menu(tree, "", "Upload");
        choose(upload.toFile());
        awaitTrue(() -> "_dev,_private,readme.txt,upload.txt".equals(files(tree)));
        final Path downloads = Files.createDirectory(dir.resolve("downloads"));
        menu(tree, "upload.txt", "Download");
        choose(downloads.toFile());
        await(() -> Files.exists(downloads.resolve("upload.txt")) ? true : null);
        assertEquals("uploaded", Files.readString(downloads.resolve("upload.txt")));
    }

    private static String files(JTree tree) {
        final TreeNode root = (TreeNode) tree.getModel().getRoot();
        // The root's direct children are named, sorted and joined, so the tree's own order does
        // not matter.
        return IntStream.range(0, root.getChildCount()).mapToObj(i -> ((FileDTO) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()).getName())
                .sorted().collect(Collectors.joining(","));
    }

    /**
     * Selects the file at the top of the tree (none: the root) and picks the item of its menu.
     */
    private static void menu(JTree tree, String file, String item) {
        onEdt(() -> {
            final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            // An empty name selects the root; otherwise the first direct child with that name is
            // selected, and orElseThrow fails if none has it.
            tree.setSelectionPath(new TreePath(file.isEmpty() ? root.getPath() : Collections.list(root.children()).stream()
                    .map(n -> (DefaultMutableTreeNode) n).filter(n -> ((FileDTO) n.getUserObject()).getName().equals(file))
                    .findFirst().orElseThrow().getPath()));
            // The last argument marks the press as a popup trigger. Only PopupMouseAdapter
            // listeners receive it, and they open the selected node's menu.
            final MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true);
            Arrays.stream(tree.getMouseListeners()).filter(l -> l instanceof PopupMouseAdapter).forEach(l -> l.mousePressed(press));
        });
        // Once onEdt returns, the open popup is the first element of the menu selection path, and
        // its item is clicked by text.
        click((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], item);
    }

    /**
     * Picks the file in the file chooser that is open.
     */
    private static void choose(File file) {
        // Polls until a showing dialog contains a JFileChooser; search yields an Optional, which
        // is flattened to find the first match.
        final JFileChooser chooser = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> search(w, JFileChooser.class, c -> true)).flatMap(java.util.Optional::stream).findFirst().orElse(null));
        onEdt(() -> {
            // Selecting the file and then approving acts as the user's choice. For Download the
            // chosen file is a folder.
            chooser.setSelectedFiles(new File[]{file});
            chooser.approveSelection();
        });
    }

    private void signIn(Window store, String login) {
        final JTextField textFieldLogin = find(store, JTextField.class, "login");
        final JPasswordField password = find(store, JPasswordField.class, "password");
        onEdt(() -> {
            textFieldLogin.setText(login);
            password.setText("secret");
        });
        click(find(store, JButton.class, "signIn"));
    }

    /**
     * Selects the item of the list and installs its newest version.
     */
    private static void install(Window store, String list, int item) {
        final JList<?> items = find(store, JList.class, list);
        final JList<?> versions = find(store, JList.class, list + "Versions");
        onEdt(() -> items.setSelectedIndex(item));
        // Installing waits until the versions list has at least one entry, then clicks the list's
        // Install button.
        await(() -> versions.getModel().getSize() > 0 ? true : null);
        click(find(store, JButton.class, list + "Install"));
    }
}
