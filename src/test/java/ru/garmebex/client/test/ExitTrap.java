package ru.garmebex.client.test;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException, keeping the code, so that a test can see the
 * program end without ending itself.
 */
@SuppressWarnings("removal")
final class ExitTrap extends SecurityManager implements AutoCloseable {
    volatile Integer code;

    ExitTrap() {
        System.setSecurityManager(this);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        code = status;
        throw new SecurityException("exit " + status);
    }

    @Override
    public void close() {
        System.setSecurityManager(null);
    }
}
