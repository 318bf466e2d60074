/*
 * Makes each id a random UUID string, so ids are unique with overwhelming probability.
 */
package nz.ac.renreren.cs.ig.core.services.defaults;

import java.util.UUID;

import nz.ac.renreren.cs.ig.core.services.UIDGenerator;

public class DefaultUIDGenerator implements UIDGenerator {

    @Override
    public String nextUID() {
        return UUID.randomUUID().toString();
    }
}
