/* Stand-in for the library ru.seits.projects.LinearDB (no registry serves it), written from the client's callers. */
package ru.seits.projects.lineardb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Entities of T kept as records in the file &lt;name&gt;.ldb of a folder. A record holds the format
 * version it was written in, the entity's id and version time, an index slot of the length that
 * format gives, and the entity's bytes. Records are read back with the format they were written
 * in, so entities of an older format stay readable. The DB gives new entities their ids.
 */
public class DB<T> {
    private final File file;
    private final int formatVersion;
    private final BiFunction<Integer, byte[], T> deserializer;
    private final BiFunction<Integer, T, byte[]> serializer;
    private final Function<T, Long> idGetter;
    private final BiConsumer<T, Long> idSetter;
    private final Function<T, Long> versionGetter;
    private final BiConsumer<T, Long> versionSetter;
    private final Function<Integer, Integer> indexLength;
    private final BiFunction<Integer, List<?>, byte[]> indexEncoder;
    private final BiFunction<Integer, T, List<?>> indexExtractor;
    private final Map<Long, Record> records = new LinkedHashMap<>();

    private static final class Record {
        private final int ver;
        private final long time;
        private final byte[] index;
        private final byte[] data;

        private Record(int ver, long time, byte[] index, byte[] data) {
            this.ver = ver;
            this.time = time;
            this.index = index;
            this.data = data;
        }
    }

    /**
     * The index decoder is taken for the readers of the index slot; this store itself has none.
     */
    public DB(File directory, String name, int formatVersion,
              BiFunction<Integer, byte[], T> deserializer, BiFunction<Integer, T, byte[]> serializer,
              Function<T, Long> idGetter, BiConsumer<T, Long> idSetter,
              Function<T, Long> versionGetter, BiConsumer<T, Long> versionSetter,
              Function<Integer, Integer> indexLength,
              BiFunction<Integer, byte[], List<?>> indexDecoder,
              BiFunction<Integer, List<?>, byte[]> indexEncoder,
              BiFunction<Integer, T, List<?>> indexExtractor) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("no folder " + directory);
        }
        this.file = new File(directory, name + ".ldb");
        this.formatVersion = formatVersion;
        this.deserializer = deserializer;
        this.serializer = serializer;
        this.idGetter = idGetter;
        this.idSetter = idSetter;
        this.versionGetter = versionGetter;
        this.versionSetter = versionSetter;
        this.indexLength = indexLength;
        this.indexEncoder = indexEncoder;
        this.indexExtractor = indexExtractor;
    }

    /**
     * Reads the file, if there is one; a later record of an id replaces an earlier one.
     */
    public void open() throws IOException {
        records.clear();
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            while (true) {
                final int ver;
                try {
                    ver = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                final long id = in.readLong();
                final long time = in.readLong();
                final byte[] index = in.readNBytes(indexLength.apply(ver));
                final byte[] data = in.readNBytes(in.readInt());
                records.put(id, new Record(ver, time, index, data));
            }
        }
    }

    /**
     * Every entity that can be read; one that its deserializer gives up on is left out.
     */
    public List<T> getAll() {
        final List<T> result = new ArrayList<>();
        records.forEach((id, record) -> {
            final T entity = deserializer.apply(record.ver, record.data);
            if (entity != null) {
                idSetter.accept(entity, id);
                versionSetter.accept(entity, record.time);
                result.add(entity);
            }
        });
        return result;
    }

    /**
     * Stores each entity under its id, giving a new id to one that has none, and writes the file.
     */
    public void save(Collection<T> items) {
        long lastId = records.keySet().stream().mapToLong(Long::longValue).max().orElse(0L);
        for (T item : items) {
            if (idGetter.apply(item) == null) {
                idSetter.accept(item, ++lastId);
            }
            Long time = versionGetter.apply(item);
            if (time == null) {
                time = System.currentTimeMillis();
                versionSetter.accept(item, time);
            }
            final List<?> indexValues = indexExtractor.apply(formatVersion, item);
            final byte[] index = indexValues != null ? indexEncoder.apply(formatVersion, indexValues) : new byte[indexLength.apply(formatVersion)];
            final byte[] data = serializer.apply(formatVersion, item);
            if (data == null) {
                throw new IllegalArgumentException("entity " + idGetter.apply(item) + " can not be written");
            }
            records.put(idGetter.apply(item), new Record(formatVersion, time, index, data));
        }
        try {
            write();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (Map.Entry<Long, Record> e : records.entrySet()) {
                out.writeInt(e.getValue().ver);
                out.writeLong(e.getKey());
                out.writeLong(e.getValue().time);
                out.write(e.getValue().index);
                out.writeInt(e.getValue().data.length);
                out.write(e.getValue().data);
            }
        }
        final File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), bytes.toByteArray());
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public void close() {
        records.clear();
    }
}
