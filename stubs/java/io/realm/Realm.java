// Stand-in for Realm (Realm 0.x API): keeps the objects of a configuration in a file, written at each commit.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    /** the objects of each file, shared by its open instances; read again once all are closed */
    private static final Map<File, List<RealmObject>> stores = new HashMap<File, List<RealmObject>>();
    private static final Map<File, Integer> openCounts = new HashMap<File, Integer>();

    private final RealmConfiguration configuration;
    final List<RealmObject> objects;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, List<RealmObject> objects) {
        this.configuration = configuration;
        this.objects = objects;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    @SuppressWarnings("unchecked")
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("no default configuration");
        }
        synchronized (stores) {
            List<RealmObject> objects = stores.get(defaultConfiguration.file);
            if (objects == null) {
                objects = new ArrayList<RealmObject>();
                if (defaultConfiguration.file.exists()) {
                    try {
                        ObjectInputStream in = new ObjectInputStream(new FileInputStream(defaultConfiguration.file));
                        objects = (List<RealmObject>) in.readObject();
                        in.close();
                    } catch (Exception e) {
                        throw new IllegalStateException("can't read " + defaultConfiguration.file, e);
                    }
                }
                stores.put(defaultConfiguration.file, objects);
            }
            Integer count = openCounts.get(defaultConfiguration.file);
            openCounts.put(defaultConfiguration.file, count == null ? 1 : count + 1);
            // Each call makes a new instance and rebinds every stored object to it, whereas Realm
            // reuses one reference-counted instance per thread and keeps objects bound to the
            // instance they came from.
            Realm realm = new Realm(defaultConfiguration, objects);
            for (RealmObject object : objects) {
                object.realm = realm;
            }
            return realm;
        }
    }

    public void close() {
        synchronized (stores) {
            int count = openCounts.get(configuration.file) - 1;
            openCounts.put(configuration.file, count);
            if (count == 0) {
                stores.remove(configuration.file);
            }
        }
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("not in a transaction");
        }
        inTransaction = false;
        synchronized (stores) {
            try {
                // The whole list is written with Java serialization, not Realm's file format;
                // writes made in a transaction are seen by other instances before the commit and
                // are kept if it never commits, whereas Realm only shows committed writes.
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file));
                out.writeObject(objects);
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException("can't write " + configuration.file, e);
            }
        }
    }

    /** stores a copy of the object and returns the copy */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("not in a transaction");
        }
        E copy = RealmObject.copy(object);
        copy.realm = this;
        objects.add(copy);
        return copy;
    }

    /** copies of the objects, detached from the realm */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<E>();
        for (E object : realmObjects) {
            copies.add(RealmObject.copy(object));
        }
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    void remove(RealmObject object) {
        if (!inTransaction) {
            throw new IllegalStateException("not in a transaction");
        }
        objects.remove(object);
    }
}
