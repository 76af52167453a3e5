/*
 * Part of the stand-in for the SMC server, which can't be had: its export file.
 */
package stub.smc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an exported container or application file holds, as JSON: containers (parents first),
 * their configurations with settings and variables, execution contexts, context sources and
 * applications, by the ids they had when exported, and the module definitions they use.
 */
final class SmcPackage {
    static final class Container {
        long id;
        Long parent;
        String name;
        boolean enable;
    }

    static final class Configuration {
        long id;
        long container;
        String module;
        String name;
        String description;
        boolean enable;
        Map<String, String> settings = new LinkedHashMap<>();
        Map<String, String> variables = new LinkedHashMap<>();
    }

    static final class Context {
        long id;
        long configuration;
        String name;
        String type;
        boolean enable;
        String trigger;
        List<Long> children = new ArrayList<>();
        List<Long> managed = new ArrayList<>();
        List<Long> next = new ArrayList<>();
    }

    static final class Source {
        long context;
        String type;
        Long configuration;
        Long sourceContext;
    }

    static final class AppSetting {
        long configuration;
        String setting;
        String variable;
    }

    static final class Application {
        String name;
        String ver;
        String author;
        String contacts;
        String homePage;
        String license;
        String parent;
        long container;
        List<Long> postInstall = new ArrayList<>();
        List<Long> start = new ArrayList<>();
        List<Long> preStop = new ArrayList<>();
        List<Long> preRemove = new ArrayList<>();
        List<AppSetting> settings = new ArrayList<>();
    }

    List<Container> containers = new ArrayList<>();
    List<Configuration> configurations = new ArrayList<>();
    List<Context> contexts = new ArrayList<>();
    List<Source> sources = new ArrayList<>();
    List<Application> applications = new ArrayList<>();
    List<String> modules = new ArrayList<>();
}
