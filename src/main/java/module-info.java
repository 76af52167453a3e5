/**
 * Declares the client as an open module, so every package is open to reflection at run time and
 * frameworks such as Spring and JAXB can reach non-public members. It requires the desktop, SQL
 * and XML binding platform modules, Spring with Spring Shell, JLine, logging, HTTP client and
 * utility libraries, and the project's own API modules.
 */
open module ru.garmebex.client {
    requires java.desktop;
    requires java.sql;
    requires java.annotation;
    requires jdk.unsupported;
    requires java.xml.bind;
    requires com.sun.xml.bind;
    requires spring.beans;
    requires spring.core;
    requires spring.context;
    requires spring.shell;
    requires swingx;
    requires jline.reader;
    requires jline.terminal;
    requires jline.builtins;
    requires org.json;
    requires org.apache.logging.log4j;
    requires org.slf4j;
    requires org.aspectj.weaver;
    requires sysout.over.slf4j;
    requires javax.inject;
    requires org.apache.commons.collections4;
    requires commons.beanutils;
    requires org.apache.commons.io;
    requires org.apache.commons.lang3;
    requires com.google.gson;

    requires org.apache.httpcomponents.httpcore;
    requires org.apache.httpcomponents.httpclient;
    requires org.apache.httpcomponents.httpmime;

    requires ru.garmebex.api;
    requires ru.garmebex.utils;

    requires ru.seits.projects.LinearDB;
    requires ru.garmebex.remote.api;

    // Only this package can be compiled against by other modules; all other packages are not
    // exported, though the open module still allows reflective access to them.
    exports ru.garmebex.client.gui.dynamic;
}
