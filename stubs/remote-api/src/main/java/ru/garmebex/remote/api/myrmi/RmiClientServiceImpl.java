/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.myrmi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.Socket;
import java.util.Locale;

/**
 * Carries the calls of T to host:port over one socket, with Java serialization. A call is written
 * as the method's name, its parameter types and its arguments; the answer is a flag that tells a
 * thrown exception from a result, then the exception or the result. On connect the login method is
 * called with the login, the password and the locale; shutdown calls the logout method.
 */
public class RmiClientServiceImpl<T> implements RmiClientService<T> {
    private final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;
    private final String logoutMethodName;
    private final T proxy;

    public RmiClientServiceImpl(Class<T> iface, String host, Integer port, String loginMethodName, String logoutMethodName,
                                String login, String password, Locale locale) {
        this.logoutMethodName = logoutMethodName;
        try {
            this.socket = new Socket(host, port);
            // A call is small and waits for its answer: it should not wait for more to send.
            this.socket.setTcpNoDelay(true);
            this.out = new ObjectOutputStream(socket.getOutputStream());
            this.out.flush();
            this.in = new ObjectInputStream(socket.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        call(loginMethodName, new Class<?>[]{String.class, String.class, Locale.class}, new Object[]{login, password, locale});
        this.proxy = iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, method, args) -> invoke(method, args)));
    }

    private Object invoke(Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "proxy of " + socket.getRemoteSocketAddress();
            }
        }
        return call(method.getName(), method.getParameterTypes(), args != null ? args : new Object[0]);
    }

    private synchronized Object call(String methodName, Class<?>[] types, Object[] args) {
        final boolean failed;
        final Object answer;
        try {
            // Objects are written afresh on every call, whatever was sent before.
            out.reset();
            out.writeObject(methodName);
            out.writeObject(types);
            out.writeObject(args);
            out.flush();
            failed = in.readBoolean();
            answer = in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (failed) {
            if (answer instanceof RuntimeException) {
                throw (RuntimeException) answer;
            }
            if (answer instanceof Error) {
                throw (Error) answer;
            }
            throw new UndeclaredThrowableException((Throwable) answer);
        }
        return answer;
    }

    @Override
    public T getInterface() {
        return proxy;
    }

    @Override
    public void shutdown() {
        try {
            call(logoutMethodName, new Class<?>[0], new Object[0]);
        } catch (RuntimeException ignored) {
            // the server may be gone already
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
