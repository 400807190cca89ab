// Stand-in for Realm's DynamicRealm (Realm 0.x API), handed to migrations.
package io.realm;

public class DynamicRealm {
}
