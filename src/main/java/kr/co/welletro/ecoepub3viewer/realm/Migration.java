/*
 * Realm migration for schema version 1. migrate changes nothing for any pair of old and new
 * versions.
 */
package kr.co.welletro.ecoepub3viewer.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    public static final int REALM_SCHEMA_VERSION = 1;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
