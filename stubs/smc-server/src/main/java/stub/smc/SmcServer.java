/*
 * Stand-in for the SMC server, which can't be had: it serves RmiFacade (SmcFacade, from memory)
 * over the socket transport of RmiClientServiceImpl, to clients that log in as user/pass.
 */
package stub.smc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Locale;
import java.util.function.IntConsumer;

import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * Usage: SmcServer [port] (default 40002). The version it reports is the system property
 * smc.version (default 1.0.0).
 */
public class SmcServer implements AutoCloseable {
    public static final String LOGIN = "user";
    public static final String PASSWORD = "pass";

    private final ServerSocket serverSocket;
    private final SmcFacade facade;

    /**
     * onStop gets the exit code of systemFacadeStop, after the answer went out.
     */
    public SmcServer(int port, String version, IntConsumer onStop) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.facade = new SmcFacade(version, code -> {
            close();
            onStop.accept(code);
        });
        // Not a daemon: it keeps the program alive until the server is closed.
        new Thread(this::accept, "smc-accept").start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                final Thread session = new Thread(() -> serve(socket), "smc-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * One client: a call is the method's name, its parameter types and its arguments; the answer
     * is whether it threw, then the exception or the result. Only login may come first.
     */
    private void serve(Socket socket) {
        try (socket;
             ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
             ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
            boolean loggedIn = false;
            while (true) {
                final String name = (String) in.readObject();
                final Class<?>[] types = (Class<?>[]) in.readObject();
                final Object[] args = (Object[]) in.readObject();
                Object result = null;
                Throwable thrown = null;
                Runnable afterAnswer = null;
                try {
                    if (name.equals("login")) {
                        if (!LOGIN.equals(args[0]) || !PASSWORD.equals(args[1])) {
                            throw new SecurityException("wrong login or password");
                        }
                        loggedIn = true;
                        result = Boolean.TRUE;
                    } else if (name.equals("logout")) {
                        loggedIn = false;
                    } else if (!loggedIn) {
                        throw new SecurityException("not logged in");
                    } else {
                        final Method method = RmiFacade.class.getMethod(name, types);
                        if (name.equals("systemFacadeStop")) {
                            afterAnswer = () -> facade.systemFacadeStop((Integer) args[0]);
                        } else {
                            result = method.invoke(facade, args);
                        }
                    }
                } catch (InvocationTargetException e) {
                    thrown = e.getCause();
                } catch (Exception e) {
                    thrown = e;
                }
                out.reset();
                out.writeBoolean(thrown != null);
                out.writeObject(thrown != null ? thrown : result);
                out.flush();
                if (afterAnswer != null) {
                    afterAnswer.run();
                }
                if (name.equals("logout")) {
                    return;
                }
            }
        } catch (SocketException | java.io.EOFException e) {
            // the client went away
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        facade.close();
    }

    public static void main(String[] args) throws IOException {
        Locale.setDefault(Locale.ENGLISH);
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 40002;
        final SmcServer server = new SmcServer(port, System.getProperty("smc.version", "1.0.0"), System::exit);
        System.out.println("SMC stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
