// Stand-in for Realm's RealmObject (Realm 0.x API): the base of the objects the stand-in Realm stores.
package io.realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    transient Realm realm;

    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("not in a realm");
        }
        realm.remove(this);
        realm = null;
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (E) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("can't copy " + object, e);
        }
    }
}
