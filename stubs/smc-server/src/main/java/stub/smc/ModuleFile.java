/*
 * Part of the stand-in for the SMC server, which can't be had: the module files it installs.
 */
package stub.smc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionTypeDTO;
import ru.garmebex.remote.api.enumeration.ProviderType;

/**
 * A module file is a zip whose entry module.properties describes the module definitions it holds:
 * <pre>
 * definitions=PrintValue,Socket      the definitions (without it, one, named as installed)
 * requires=Cron                      definitions of other module files that these need
 * ver, author, contacts, homePage, categories (comma-separated), provider, license[.lang]
 * X.description[.lang]               a definition's description
 * X.settings=value,type              its settings, in order
 * X.setting.type=STRING              a setting's default value (none: empty)
 * X.types=main:0:0:1                 its kinds of execution context, each
 *                                    type:maxManagedContexts:maxManagedConfigurations:maxSources
 *                                    (none: one kind without a type and without limits, -1)
 * </pre>
 */
final class ModuleFile {
    static final String DESCRIPTOR = "module.properties";

    final byte[] bytes;
    final List<String> definitions;
    final List<String> requires;
    private final Properties descriptor = new Properties();

    ModuleFile(byte[] bytes, String name) throws IOException {
        this.bytes = bytes;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null && !entry.getName().equals(DESCRIPTOR)) {
                zip.closeEntry();
            }
            if (entry == null) {
                throw new IllegalArgumentException("not a module file: no " + DESCRIPTOR);
            }
            descriptor.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
        }
        this.definitions = list(descriptor.getProperty("definitions", name));
        this.requires = list(descriptor.getProperty("requires", ""));
    }

    private static List<String> list(String text) {
        return new ArrayList<>(new LinkedHashSet<>(Arrays.asList(text.trim().isEmpty() ? new String[0] : text.trim().split("\\s*,\\s*"))));
    }

    ModuleDefinitionDTO definition(String name) {
        final ModuleDefinitionDTO dto = new ModuleDefinitionDTO(name, descriptor.getProperty("ver", "1.0.0"),
                descriptor.getProperty("author", ""), descriptor.getProperty("contacts", ""), descriptor.getProperty("homePage", ""));
        dto.setCategories(new LinkedHashSet<>(list(descriptor.getProperty("categories", ""))));
        dto.setProvider(ProviderType.parse2(descriptor.getProperty("provider")));
        return dto;
    }

    List<String> settings(String definition) {
        return list(descriptor.getProperty(definition + ".settings", ""));
    }

    String defaultValue(String definition, String setting) {
        return descriptor.getProperty(definition + ".setting." + setting, "");
    }

    List<ModuleDefinitionTypeDTO> types(String definition) {
        final List<ModuleDefinitionTypeDTO> types = new ArrayList<>();
        for (String type : list(descriptor.getProperty(definition + ".types", ":-1:-1:-1"))) {
            final String[] p = type.split(":", -1);
            types.add(new ModuleDefinitionTypeDTO(p[0].isEmpty() ? null : p[0], Integer.valueOf(p[1]), Integer.valueOf(p[2]), Integer.valueOf(p[3])));
        }
        return types;
    }

    /**
     * The text of the key in the language, else the key's own; null when there is none.
     */
    String text(String key, String lang) {
        return descriptor.getProperty(key + "." + lang, descriptor.getProperty(key));
    }
}
