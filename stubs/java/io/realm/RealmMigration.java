// Stand-in for Realm's RealmMigration (Realm 0.x API).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
