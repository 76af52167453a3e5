/*
 * Parses name=value command-line arguments into static fields, publishes them as Spring property
 * sources, and then starts one of three front ends chosen by --type: a GUI context (the default),
 * a Spring Shell text shell, or a JLine console loop that hands each line to a custom command
 * registry. main installs a global uncaught-exception logger and routes System.out and System.err
 * to SLF4J before calling start. start resets every static field first, then parses the arguments.
 * The property sources and the profile are added before the context is refreshed, because beans
 * read them during refresh. Text mode ends the JVM with the shell's exit code, while console mode
 * reads lines in an endless loop that only an exception or System.exit leaves.
 */
package ru.garmebex.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.jline.builtins.CommandRegistry;
import org.jline.reader.LineReader;
import org.jline.reader.MaskingCallback;
import org.jline.reader.ParsedLine;
import org.jline.reader.Parser;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.shell.core.ExitShellRequest;
import org.springframework.shell.core.JLineShellComponent;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.configuration.MainConsoleConfiguration;
import ru.garmebex.client.configuration.MainGuiConfiguration;
import ru.garmebex.client.configuration.MainTextConfiguration;
import ru.garmebex.client.console.CustomCommandRegistry;
import ru.garmebex.client.console.UpdateChecker;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

/**
 * Приложение - клиент (консоль)
 * Запуск контейнера и консоли
 */
public class Main {

    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    /**
     * Selected front end: 0 is the GUI, 1 the Spring Shell text mode, 2 the JLine console.
     */
    private static int type;
    private static String serverAddress;
    /**
     * Boxed so that null can mean no --port was given; in that case no port property is added.
     */
    private static Integer servicePort;
    private static String login;
    private static String password;
    /**
     * Host and port are used only to build the services URL that goes into the internal property
     * source.
     */
    private static String marketIp;
    private static int marketPort;
    /**
     * Starts from start's parameter, may be overridden by --stopServerOnExit, and is published as
     * the stop-server-on-close property.
     */
    private static boolean needCallSystemStop;
    /**
     * Defaults to true, and true activates the rmi profile.
     */
    private static boolean isClient;
    private static String dirDataClient;

    public static void main(String[] args) throws Exception {
        // Installed first so that a failure in any thread, including one during context startup,
        // is logged rather than left to the default stack trace on stderr.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> logger.error("Uncaught error '{}' in thread '{}'", e.getMessage(), t, e));
        SysOutOverSLF4J.registerLoggingSystem("org.apache.logging.slf4j.Log4jLogger");
        // From here on, writes to System.out and System.err, including the help text printed by
        // start, go to SLF4J loggers rather than straight to the console.
        SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();
        final AnnotationConfigApplicationContext cac = new AnnotationConfigApplicationContext();
        start(cac, args, false);
        // This is where the GUI context gets its hook, once start has returned; the text and
        // console branches register their own hooks inside start, because they never return
        // normally.
        cac.registerShutdownHook();
    }

    private static void start(final AnnotationConfigApplicationContext cac, final String[] args, final boolean needCallSystemStop) throws Exception {

        // Each static field is reset so that a repeated call does not inherit values from an
        // earlier run.
        type = 0;
        serverAddress = null;
        servicePort = null;
        login = null;
        password = null;
        marketIp = "service.example";
        marketPort = 443;
        Main.needCallSystemStop = needCallSystemStop;
        isClient = true;
        dirDataClient = null;

        // Only name=value arguments are parsed, and unknown names are ignored. A name given twice
        // makes Collectors.toMap throw IllegalStateException. The value is all after the first
        // "=": "--x=" gives "" and "--x=a=b" gives "a=b".
        if ((args != null) && (args.length > 0)) {
            Arrays.stream(args).filter(s -> s.contains("="))
                .collect(Collectors.toMap(s -> s.split("=", 2)[0].trim(), s -> s.split("=", 2)[1].trim()))
                .forEach((k, v) -> {
                    switch (k) {
                        case "--server":
                            serverAddress = v.trim();
                            break;
                        case "--port":
                            // A non-numeric value makes Integer.valueOf throw
                            // NumberFormatException, which escapes start before any context is
                            // built.
                            servicePort = Integer.valueOf(v.trim());
                            break;
                        case "--login":
                            login = v.trim();
                            break;
                        case "--password":
                            password = v.trim();
                            break;
                        case "--locale":
                            // Changes the JVM-wide default locale, which later ResourceBundle
                            // lookups use, for example the console prompt and the welcome text.
                            Locale.setDefault(new Locale(v.trim()));
                            break;
                        case "--type":
                            // Any other value, gui included, leaves type at 0.
                            if (v.equalsIgnoreCase("text")) {
                                type = 1;
                            } else if (v.equalsIgnoreCase("console")) {
                                type = 2;
                            }
                            break;
                        case "--stopServerOnExit":
                            // parseBoolean returns true only for "true" in any case, so "yes" or
                            // "1" give false.
                            Main.needCallSystemStop = Boolean.parseBoolean(v.trim());
                            break;
                        case "--client":
                            Main.isClient = Boolean.parseBoolean(v.trim());
                            break;
                        case "--dirDataClient":
                            Main.dirDataClient = v.trim();
                            break;
                    }
                });

            // The word help has no "=", so the parsing above drops it. It is recognised only as
            // the sole argument, and start then returns without building any context.
            if ((args.length == 1) && (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("/?"))) {
                System.out.println("Params (pairs of name=value): ");
                System.out.println("\t--server\tserver ip or name. default is localhost.");
                System.out.println("\t--port\t\tserver port. default is 40002.");
                System.out.println("\t--login\t\tlogin for connect to server. default is user.");
                System.out.println("\t--password\tpassword for connect to server. default is pass.");
                System.out.println("\t--locale\t\tlocale name, example: ru, en.");
                System.out.println("\t--type\t\ttype of client: gui, text or console. default is gui.");
                System.out.println("\t--stopServerOnExit\t\tis need stop server if stop client. default is false.");
                System.out.println("\t--guiTreeRoot\t\tis need for set default root (as chroot in unix). default is false.");
                System.out.println("\t--client\t\trun as client and connect to server.");
                System.out.println("\t--dirDataClient\t\tclient data directory. default is data/client.");
                return;
            }
        }

        // Only options actually supplied are put in, so an absent option leaves its property
        // undefined in this source.
        final Map<String, Object> rmiMap = new HashMap<>();
        if (serverAddress != null) {
            rmiMap.put(InternalConfiguration.SERVER_ADDRESS_MANUAL, serverAddress);
        }
        if (servicePort != null) {
            rmiMap.put(InternalConfiguration.SERVER_PORT_MANUAL, String.valueOf(servicePort));
        }
        if (login != null) {
            rmiMap.put(InternalConfiguration.SERVER_LOGIN_MANUAL, login);
        }
        if (password != null) {
            rmiMap.put(InternalConfiguration.SERVER_PASSWORD_MANUAL, password);
        }
        if (dirDataClient != null) {
            rmiMap.put(InternalConfiguration.DIRECTORY_DATA_CLIENT_MANUAL, dirDataClient);
        }
        // Builds the https base URL from marketIp and marketPort, ending with a trailing slash.
        rmiMap.put(InternalConfiguration.URL_SERVER_SERVICES, String.format("https://%s:%d/", marketIp, marketPort));
        // addLast gives these sources the lowest precedence, so a same-named property from a
        // source registered earlier takes priority.
        cac.getEnvironment().getPropertySources().addLast(new MapPropertySource("internalConfig", rmiMap));
        cac.getEnvironment().getPropertySources().addLast(new MapPropertySource("mainConfig",
                Map.of(
                        InternalConfiguration.STOP_SERVER_ON_CLOSE, String.valueOf(Main.needCallSystemStop),
                        InternalConfiguration.IS_CLIENT, String.valueOf(Main.isClient))));
        // The null check is needed because neither Arrays.asList nor Map.of accepts null; the
        // arguments are stored as one List under a single key.
        if (args != null) {
            cac.getEnvironment().getPropertySources().addLast(new MapPropertySource("processArgs",
                    Map.of(InternalConfiguration.PROCESS_ARGS_MANUAL, Arrays.asList(args))));
        }
        // The profile has to be set before refresh for beans tied to the rmi profile to take part
        // in the context.
        if (Main.isClient) {
            cac.getEnvironment().setActiveProfiles("rmi");
        }

        switch (type) {
            case 0: {
                // In GUI mode start returns right after refresh, and main then registers the
                // shutdown hook.
                cac.register(MainGuiConfiguration.class);
                cac.refresh();
                break;
            }

            case 1: {
                //register the MainTextConfiguration class.
                MainTextConfiguration.args = args;
                cac.register(MainTextConfiguration.class);
                cac.refresh();
                System.setProperty("jline.terminal", "none");
                cac.registerShutdownHook();

                final JLineShellComponent shell = cac.getBean(JLineShellComponent.class);
                shell.start();
                // Blocks until the shell finishes.
                shell.waitForComplete();

                ExitShellRequest exitShellRequest = shell.getExitShellRequest();
                // A missing exit request is treated as a normal exit.
                if (exitShellRequest == null) {
                    exitShellRequest = ExitShellRequest.NORMAL_EXIT;
                }
                // Ends the JVM, so the break below is never reached; the shutdown hook registered
                // above closes the context.
                System.exit(exitShellRequest.getExitCode());
                break;
            }

            case 2: {
                // register the MainConsoleConfiguration class.
                MainConsoleConfiguration.args = args;
                cac.register(MainConsoleConfiguration.class);
                cac.refresh();
                cac.registerShutdownHook();

                final LineReader reader = cac.getBean(LineReader.class);
                final CustomCommandRegistry customCommandRegistry = cac.getBean(CustomCommandRegistry.class);

                final Parser parser = reader.getParser();
                // The session wraps the reader's terminal and is passed to every command that the
                // registry executes.
                final CommandRegistry.CommandSession session = new CommandRegistry.CommandSession(reader.getTerminal());
                final Terminal terminal = session.terminal();
                // The prompt text comes from the console resource bundle for the default locale
                // and is rendered in bold as ANSI codes for this terminal.
                final String prompt = new AttributedStringBuilder().style(AttributedStyle.BOLD).append(ResourceBundle.getBundle("console").getString("prompt")).style(AttributedStyle.DEFAULT).toAnsi(terminal);
                terminal.writer().println(new AttributedStringBuilder().style(AttributedStyle.BOLD).append(ResourceBundle.getBundle("console").getString("welcome.help")).style(AttributedStyle.DEFAULT).toAnsi(terminal));
                terminal.flush();

                // check for update
                final UpdateChecker updateChecker = cac.getBean(UpdateChecker.class);
                // When check returns true, the process pauses one second and exits with code 0
                // instead of entering the read loop.
                if (updateChecker.check(terminal, reader)) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {}
                    System.exit(0);
                    return;
                }

                while (true) {
                    // The cast selects the readLine overload that takes a MaskingCallback. The
                    // null extras mean no right prompt, no masking and an empty starting buffer.
                    // JLine throws here on Ctrl-C or end of input, and that ends the loop and
                    // start.
                    String line = reader.readLine(prompt, null, (MaskingCallback) null, null);
                    line = line.trim();

                    final ParsedLine pl = parser.parse(line, 0);
                    final String[] argv = pl.words().subList(1, pl.words().size()).toArray(new String[0]);
                    final String cmd = parser.getCommand(pl.word());

                    // An unknown command is skipped without any message, and the prompt is shown
                    // again.
                    if (customCommandRegistry.hasCommand(cmd)) {
                        customCommandRegistry.execute(session, cmd, argv);
                    }
                }
            }
        }
    }
}
