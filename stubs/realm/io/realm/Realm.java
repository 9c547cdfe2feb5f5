// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.realm.annotations.PrimaryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An in-memory object store, one table (a list of stored objects) per class name, saved to
 * "default.realm" in the app's files dir with Java serialization on every commit. Stored objects
 * are the app's own instances, so changing a field on one inside a transaction changes the store.
 */
public final class Realm {
    private static File storeFile;
    private static HashMap<String, ArrayList<Object>> tables = new HashMap<String, ArrayList<Object>>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();
    private static final Map<Class<?>, Field> PRIMARY_KEYS = new HashMap<Class<?>, Field>();

    private Realm() {
    }

    /** Opens the store in context.getFilesDir(), replacing the in-memory store with the saved one. */
    public static void init(Context context) {
        File dir = context.getFilesDir();
        dir.mkdirs();
        storeFile = new File(dir, "default.realm");
        tables = load(storeFile);
    }

    public static Realm getDefaultInstance() {
        if (storeFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm();
    }

    /** Nothing to release: results stay readable after close. */
    public void close() {
    }

    public void beginTransaction() {
    }

    /** Saves the whole store to its file. */
    public void commitTransaction() {
        save();
    }

    public <E> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<E>(cls);
    }

    /** Upserts obj (and the keyed objects it links to) and returns the stored instance. */
    @SuppressWarnings("unchecked")
    public <E> E copyToRealmOrUpdate(E obj) {
        return (E) upsert(obj, new IdentityHashMap<Object, Object>());
    }

    /** A deep copy of obj that is not stored, so changing it leaves the store as it is. */
    @SuppressWarnings("unchecked")
    public <E> E copyFromRealm(E obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
            return (E) read(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not copy " + obj, e);
        }
    }

    public void insertOrUpdate(Object obj) {
        copyToRealmOrUpdate(obj);
    }

    public void insertOrUpdate(Collection<?> objs) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<Object, Object>();
        for (Object obj : objs) {
            upsert(obj, done);
        }
    }

    /** Reads a JSON array with a plain Gson and upserts each element. Closes the stream. */
    public <E> void createAllFromJson(Class<E> cls, InputStream in) {
        Gson gson = new Gson();
        JsonArray array;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            array = gson.fromJson(reader, JsonArray.class);
        } catch (IOException e) {
            throw new RuntimeException("Could not read JSON for " + cls.getName(), e);
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<Object, Object>();
        for (JsonElement element : array) {
            upsert(gson.fromJson(element, cls), done);
        }
    }

    // ---------------------------------------------------------------- store internals

    /** The rows of cls's table. */
    static List<Object> rows(Class<?> cls) {
        ArrayList<Object> table = tables.get(cls.getName());
        if (table == null) {
            table = new ArrayList<Object>();
            tables.put(cls.getName(), table);
        }
        return table;
    }

    /** Removes obj from its table by identity and marks it invalid; true if it was stored. */
    static boolean delete(Object obj) {
        if (obj == null || !removeIdentity(rows(obj.getClass()), obj)) {
            return false;
        }
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).realmDeleted = true;
        }
        return true;
    }

    private static boolean removeIdentity(List<Object> table, Object obj) {
        for (Iterator<Object> it = table.iterator(); it.hasNext(); ) {
            if (it.next() == obj) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Stores obj under its primary key: an already stored object with that key is updated in place
     * and returned, otherwise obj itself becomes the stored one. Linked keyed objects are upserted
     * first; unkeyed ones stay inline. done maps each visited object to its stored instance.
     */
    private static Object upsert(Object obj, Map<Object, Object> done) {
        if (obj == null) {
            return null;
        }
        Object seen = done.get(obj);
        if (seen != null) {
            return seen;
        }
        List<Object> table = rows(obj.getClass());
        Field pk = primaryKey(obj.getClass());
        Object stored = null;
        if (pk != null) {
            Object key = get(pk, obj);
            for (Object row : table) {
                if (key == null ? get(pk, row) == null : key.equals(get(pk, row))) {
                    stored = row;
                    break;
                }
            }
        } else {
            for (Object row : table) {
                if (row == obj) {
                    stored = row;
                    break;
                }
            }
        }
        done.put(obj, stored != null ? stored : obj);
        linkFields(obj, done);
        if (stored == null) {
            table.add(obj);
            if (obj instanceof RealmObject) {
                ((RealmObject) obj).realmDeleted = false;
            }
            return obj;
        }
        if (stored != obj) {
            for (Field f : fields(obj.getClass())) {
                set(f, stored, get(f, obj));
            }
        }
        return stored;
    }

    /** Replaces keyed objects in obj's fields and RealmList fields by their stored instances. */
    private static void linkFields(Object obj, Map<Object, Object> done) {
        for (Field f : fields(obj.getClass())) {
            Object value = get(f, obj);
            if (value instanceof RealmObject) {
                Object linked = link(value, done);
                if (linked != value) {
                    set(f, obj, linked);
                }
            } else if (value instanceof RealmList) {
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object element = list.get(i);
                    if (element instanceof RealmObject) {
                        Object linked = link(element, done);
                        if (linked != element) {
                            list.set(i, linked);
                        }
                    }
                }
            }
        }
    }

    private static Object link(Object value, Map<Object, Object> done) {
        if (primaryKey(value.getClass()) != null) {
            return upsert(value, done);
        }
        if (!done.containsKey(value)) {
            done.put(value, value);
            linkFields(value, done);
        }
        return value;
    }

    // ---------------------------------------------------------------- reflection

    /** Non-static, non-transient fields of cls and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list == null) {
            list = new ArrayList<Field>();
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class;
                    c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            FIELDS.put(cls, list);
        }
        return list;
    }

    /** The field named name in cls or a superclass. */
    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in " + cls.getName());
    }

    private static Field primaryKey(Class<?> cls) {
        if (!PRIMARY_KEYS.containsKey(cls)) {
            Field pk = null;
            for (Field f : fields(cls)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    pk = f;
                    break;
                }
            }
            PRIMARY_KEYS.put(cls, pk); // null: cls has no primary key
        }
        return PRIMARY_KEYS.get(cls);
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- file

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<Object>> load(File file) {
        if (!file.isFile()) {
            return new HashMap<String, ArrayList<Object>>();
        }
        try {
            return (HashMap<String, ArrayList<Object>>) read(new BufferedInputStream(new FileInputStream(file)));
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    /** Reads one serialized object, resolving the app's classes with this class's loader. Closes in. */
    private static Object read(InputStream in) throws IOException, ClassNotFoundException {
        final ClassLoader loader = Realm.class.getClassLoader();
        try (ObjectInputStream objects = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            return objects.readObject();
        }
    }

    private static void save() {
        if (storeFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(storeFile)))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new RuntimeException("Could not save " + storeFile, e);
        }
    }
}
