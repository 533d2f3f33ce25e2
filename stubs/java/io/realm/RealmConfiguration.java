package io.realm;

/**
 * Stand-in for Realm's configuration (in-memory Realm, see Realm). Only the name matters: each
 * name is one in-memory database for the life of the process.
 */
public class RealmConfiguration {
    final String mName;

    private RealmConfiguration(String name) {
        mName = name;
    }

    public static class Builder {
        private String mName = "default.realm";

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
